/*
 * Static helpers for the platform layer, with no state of their own beyond the download path
 * constant. handleException turns a ZenException into the JSON error string returned to the game,
 * and log prints only while ThirdSdkAdapter.isPrintLogo is set. Other methods read the network,
 * telephony, display and manifest through the given Context, which must be non-null. The rest
 * handle the download folder on external storage, toasts and browser intents, and MD5 hex digests.
 */
package com.lannoria.platform.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.lannoria.platform.ZenDefine;
import com.lannoria.platform.exception.ZenException;
import com.lannoria.util.LayoutUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台通用工具方法
 */
public class BaseHelper {
	/**
	 * Appended to the external storage root; the slash at each end gives a path like
	 * <root>/LannoRia/download/.
	 */
	private static final String DOWNLOAD_DIR = "/LannoRia/download/";

	/**
	 * 返回给游戏的错误信息, 格式为{"errorCode":..,"errorMsg":..}
	 */
	public static String handleException(ZenException e) {
		JSONObject json = new JSONObject();
		// If a put fails the trace is printed and the partly filled object is still returned;
		// org.json drops a key put with a null value, so a null message leaves errorMsg out.
		try {
			json.put(ZenDefine.ERROR_CODE, e.getErrorCode());
			json.put(ZenDefine.ERROR_MSG, e.getMessage());
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return json.toString();
	}

	public static void log(String tag, String msg) {
		// Messages are dropped unless the flag is true at the time of the call.
		if (ThirdSdkAdapter.isPrintLogo)
			Log.d(tag, msg);
	}

	public static JSONObject string2JSON(String str) {
		try {
			// Returns null instead of throwing when the text is not a JSON object, so callers must
			// check for null.
			return new JSONObject(str);
		} catch (JSONException e) {
			return null;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which the three callers below treat as offline.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnect(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A connected mobile network gives false here, as does no network at all.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getNetworkTypeName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An empty string, not null, when offline.
		return info != null ? info.getTypeName() : "";
	}

	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimOperator();
	}

	/**
	 * 设备标识; 系统不允许读取时返回null
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 下载目录, 以'/'结尾
	 */
	public static String getDownloadDirectory() {
		// Rebuilt from the storage root on every call; nothing is created here.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DOWNLOAD_DIR;
	}

	public static boolean createDownloadDirectory() {
		File dir = new File(getDownloadDirectory());
		// True if the directory already exists or mkdirs creates it with its parents; if a plain
		// file sits at that path, isDirectory and mkdirs both fail and the result is false.
		return dir.isDirectory() || dir.mkdirs();
	}

	public static void deleteFile(File file) {
		// The result of delete is ignored, so a file that cannot be removed is left without
		// notice.
		if (file.exists())
			file.delete();
	}

	public static void showToast(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void gotoBrowsers(String url, Context context) {
		// No new-task flag is added, so the context should be an Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Android stores a numeric android:value as an Integer, and toString turns it back
			// into text, so 30002 comes back as "30002"; null when the key or all meta-data is
			// absent.
			if (ai.metaData != null && ai.metaData.get(key) != null)
				return ai.metaData.get(key).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static PackageInfo getPackageInfo(Context context) {
		return LayoutUtils.getPackageInfo(context);
	}

	public static String getAppName(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm.getApplicationLabel(context.getApplicationInfo()).toString();
	}

	public static String md5(String str) {
		try {
			// Hashes the UTF-8 bytes, then writes each digest byte as two lowercase hex digits,
			// always 32 characters; b & 0xff stops a negative byte such as -1 from printing as
			// ffffffff instead of ff.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java requires every platform to support MD5 and UTF-8, so neither case is expected;
			// both become unchecked so callers need no try.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getOSVer(Context context) {
		return Build.VERSION.RELEASE;
	}

	public static String getScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width first, in pixels for the current orientation: a 480 by 800 display gives
		// "480x800".
		return dm.widthPixels + "x" + dm.heightPixels;
	}
}
