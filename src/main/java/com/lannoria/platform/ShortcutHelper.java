/*
 * Tracks home-screen shortcut prompts in a private preferences file: whether the user was asked,
 * how often, when last, and whether a shortcut was made. It adds or removes the shortcut through
 * launcher broadcasts. The constructor loads that state once, and needToRemind decides from it.
 * showRemindDialog counts the prompt and saves it. Confirming the dialog installs the shortcut,
 * marks it installed and saves again.
 */
package com.lannoria.platform;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;

public class ShortcutHelper {

	private static final String SHORTCUT_CONFIG = "shortcut_config";
	private static final String REMINDED = "reminded";
	private static final String INSTALLED = "installed";
	private static final String REMIND_TIMES = "remind_times";
	private static final String LAST_REMIND_TIME = "last_remind_time";

	private SharedPreferences preferences;
	/**
	 * One day in milliseconds (86,400,000), the unit for the wait in needToRemind.
	 */
	private static final long DAY_TIME = 24 * 60 * 60 * 1000;

	private static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";
	private String appName;
	private Context context;
	private boolean reminded;
	private int remind_times;
	private long last_remind_time;
	private boolean installed;

	public ShortcutHelper(Context context) {
		this.context = context;
		this.appName = getAppName();
		preferences = context.getSharedPreferences(SHORTCUT_CONFIG, Context.MODE_PRIVATE);
		reminded = preferences.getBoolean(REMINDED, false);
		installed = preferences.getBoolean(INSTALLED, false);
		remind_times = preferences.getInt(REMIND_TIMES, 0);
		// last_remind_time is read only here; saveRemindStatus stores the current time in
		// preferences but not in this field, so within one helper needToRemind measures from the
		// value loaded at construction.
		last_remind_time = preferences.getLong(LAST_REMIND_TIME, 0);
	}

	/**
	 * 返回获取应用程序的名称
	 */
	public String getAppName() {
		PackageManager packageManager = context.getPackageManager();
		String name = packageManager.getApplicationLabel(
				context.getApplicationInfo()).toString();
		return name;
	}

	/**
	 * 安装快捷方式
	 */
	public void installShortcut(Class<?> cls, int resourceId) {
		// Without a label the shortcut would have no name, so a toast is shown and nothing is
		// broadcast.
		if (TextUtils.isEmpty(appName)) {
			BaseHelper.showToast("获取应用名称失败, 无法创建快捷方式", context);
		} else {
			Intent shortcutIntent = new Intent(context.getApplicationContext(), cls);
			shortcutIntent.setAction(Intent.ACTION_MAIN);

			Intent demoShortcut = new Intent();
			demoShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			demoShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
			// Set to false to ask the launcher not to add a second icon when one with this name
			// already exists.
			demoShortcut.putExtra(EXTRA_SHORTCUT_DUPLICATE, false);
			demoShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context.getApplicationContext(), resourceId));
			demoShortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
			context.getApplicationContext().sendBroadcast(demoShortcut);
		}
	}

	/**
	 * 卸载快捷方式
	 */
	public void uninstallShortcut(Class<?> cls) {
		Intent shortcutIntent = new Intent(context.getApplicationContext(), cls);
		shortcutIntent.setAction(Intent.ACTION_MAIN);

		Intent demoShortcut = new Intent();
		demoShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		// Removal names the same target intent and app name that were used at install time.
		demoShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);

		demoShortcut.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
		context.getApplicationContext().sendBroadcast(demoShortcut);
	}

	/**
	 * 保存提示信息
	 */
	public void saveRemindStatus() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(LAST_REMIND_TIME, System.currentTimeMillis());
		editor.putInt(REMIND_TIMES, remind_times);
		editor.putBoolean(REMINDED, reminded);
		editor.putBoolean(INSTALLED, installed);
		editor.commit();
	}

	/**
	 * 提示用户没有游戏快捷方式
	 */
	public void showRemindDialog(final Class<?> cls, final int resouceId) {
		// The count rises when the dialog opens, not on confirm, so declining still lengthens the
		// next wait.
		reminded = true;
		remind_times++;
		String strTitle = "提示";
		String strText = "是否创建游戏快捷方式";
		DialogHelper.showDialog(context, strTitle, strText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						installShortcut(cls, resouceId);
						installed = true;
						saveRemindStatus();
					}
				});
		// Runs right after the dialog is shown, before any click; the confirm saves again once
		// installed.
		saveRemindStatus();
	}

	/**
	 * 校验快捷方式的提示是否需要启动
	 */
	public boolean needToRemind() {
		// This branch fires only before the first prompt, since showRemindDialog sets reminded to
		// true and nothing sets it back to false.
		if ((!reminded) && remind_times < 3) {
			return true;
		}else if(!installed){
			//间隔为 4^n 天, n 为remind_times
			long time_diff = (long) (Math.pow(4, remind_times) * DAY_TIME);
			long deleyTime = System.currentTimeMillis() - last_remind_time;
			if (deleyTime >= time_diff) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
