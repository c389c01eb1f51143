/*
 * Base for channel SDK adapters, which must call init before anything else. init stores the
 * context and fills the static channel, sub-channel, debug and version fields, which all instances
 * share. Subclasses supply login, logout, update, pay and exit, each of the callback ones
 * reporting through a RequestListener.
 */
package com.lannoria.platform.common;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class ThirdSdkAdapter {
	public static boolean isPrintLogo;
	public static String channel;
	public static String subChannel;
	public static String versionName;
	protected Context mContext;

	public void init(Context context, final RequestListener listener) {
		mContext = context;
		channel = BaseHelper.getMetaValue(mContext, "channel");
		subChannel = BaseHelper.getMetaValue(mContext, "sub_channel");
		isPrintLogo = isDebugMode();
		getVersionName();
	}

	public abstract void login(boolean autoLogin, RequestListener requestListener);

	public abstract void logout(boolean isBackToLogin, RequestListener listener);

	public abstract boolean update();

	public abstract void pay(String orderInfo, RequestListener requestListener);

	public abstract void exit();

	private void getVersionName() {
		PackageInfo pinfo = BaseHelper.getPackageInfo(mContext);
		// Dots are stripped from the version name, so "1.2.3" becomes "123", and missing package
		// info gives "0".
		if (pinfo != null)
			versionName = pinfo.versionName.replace(".", "");
		else
			versionName = "0";
	}

	private boolean isDebugMode() {
		Properties p = new Properties();
		boolean isDebugMode;
		try {
			InputStream in = mContext.getAssets().open("build.properties");
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// This runs even when the asset cannot be read, so a missing file or key gives false,
			// and any value other than "true" (ignoring case) is also false.
			isDebugMode = Boolean.parseBoolean(p.getProperty("zen_debug", "false"));
		}
		return isDebugMode;
	}

}
