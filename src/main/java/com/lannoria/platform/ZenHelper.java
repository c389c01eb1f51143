/*
 * Wraps a Context for device actions such as vibration, the clipboard and web dialogs, and for the
 * local side of updates: naming the APK, finding it in the download directory and prompting to
 * install it. showInstallDialog ties these together; on a forced update it shows a loading dialog
 * whose cancel exits the game through onGameExit.
 */
package com.lannoria.platform;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;
import com.lannoria.platform.update.UpdateHelper;

import java.io.File;

public class ZenHelper {
	static final String TAG = "ZenHelper";
	
	Context mContext=null;
	public ZenHelper(Context context){
		mContext = context;
	}
	
	/**
	 * 震动
	 */
	public void vibrate(){
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if(vibrator!=null){
			vibrator.vibrate(500);
		}
	}
	
	/**
	 * 复制到剪贴板
	 * @param content
	 */
	@SuppressWarnings("deprecation")
	public void setClipboard(String content){
		// Uses the legacy android.text ClipboardManager, which holds plain text.
		ClipboardManager clipboardManager=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		if(clipboardManager!=null){
			clipboardManager.setText(content);
		}
	}
	
	/**
	 * 显示WebView
	 * @param url
	 */
	public void showWebView(String url){
		// A null or empty url shows no dialog.
		if(!TextUtils.isEmpty(url)){
			ZenWebDialog dialog=new ZenWebDialog(mContext, url);
			dialog.show();
		}
	}
	
    //统一出口,用于游戏执行完各种操作、需要退出时使用
    public void onGameExit(){
    	//退出当前activity
    	((Activity)mContext).finish();
    	// mContext must be an Activity for the cast above; the process is killed right after
    	// finish, so no later code or lifecycle callback in this process can be relied on.
    	android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * E.g. app name Demo, channel c1 and version 1.2 give Demo_LannoRia_c1_1.2.apk; the same name
     * is used to look up, download and install the file.
     */
    public String buildApkName(String newVer, String channel) {
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(BaseHelper.getAppName(mContext))
    	  .append('_').append("LannoRia")
    	  .append('_').append(channel)
    	  .append('_').append(newVer).append(".apk");
    	BaseHelper.log(TAG, buffer.toString());
    	return buffer.toString();
    }

    public boolean isApkExists(String apkName) {
    	// The name is appended directly to the download directory string, so that string needs its
    	// trailing separator for the file to be found.
    	String apkPath = BaseHelper.getDownloadDirectory() + apkName;
    	File file = new File(apkPath);
    	return file.exists();
    }

    public void installApk(String apkName) {
        String path = BaseHelper.getDownloadDirectory() + apkName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A plain file path parses with no scheme and is turned into a file Uri; a path that
        // already has a scheme is used as it is.
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
          uri = Uri.fromFile(new File(path));
        }
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    public void showInstallDialog(final String apkName, final String url, String tips, final boolean isForceUpdate, final int downloadMode){
		// downloadMode 1 gives a single install button; any other value adds a cancel button that
		// dismisses the dialog and hands the download to UpdateHelper again, using url.
		if (downloadMode == 1) {
			DialogHelper.showSingleButtonDialog(mContext, "新版来袭！",
					"海量话费券、游戏豆、实物奖励大放送！快与小伙伴们一起来体验吧！", "马上体验",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							installApk(apkName);
							// On a forced update a loading dialog stays up after the installer
							// starts, and cancelling it exits the game instead of returning to it.
							if (isForceUpdate) {
								DialogHelper.showLoading(mContext,
										"正在为您升级游戏, 晚点再来吧...",
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												new ZenHelper(mContext)
														.onGameExit();
											}
										});
							}
						}
					});
		} else {
			DialogHelper.showDialog(mContext, "温馨提示",
					"全面的账号保护, 新版游戏话费翻倍送，一起来吧！",
					"确 认", "取 消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							installApk(apkName);
							if (isForceUpdate) {
								DialogHelper.showLoading(mContext,
										"强制升级中, 点击退出游戏...",
										new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												new ZenHelper(mContext)
														.onGameExit();
											}
										});
							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							UpdateHelper.update2rd(url, apkName, tips,
									isForceUpdate, mContext, downloadMode);
						}
					});
		}
    }
}
