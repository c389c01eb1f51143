/*
 * Downloads an update APK with the system DownloadManager into a file named like the target but
 * with "_temp.apk" in place of ".apk". It registers an UpdateReceiver given the download ID, that
 * temp path and a quiet flag. update2rd chooses the path. On Wi-Fi with downloadMode 1 and no
 * forced patch, it downloads silently over Wi-Fi only with a hidden notification. Otherwise it
 * shows a dialog and downloads after confirmation. init must run before download or
 * registerReceiver, which read the context, manager and static filePath it sets.
 */
package com.lannoria.platform.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;

import com.lannoria.platform.ZenHelper;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;

import java.io.File;

/**
 * 处理热更新相关的逻辑
 */
@SuppressLint("InlinedApi")
public class UpdateHelper {
    /**
     * One instance is shared by the static update2rd and the listeners it creates.
     */
    private static UpdateHelper sInstance;
    private String apkUrl;
    private DownloadManager manager;
    private long downloadID;
    /**
     * Set by registerReceiver so that unRegisterReceiver unregisters only once per registration.
     */
    private boolean registered;
    private Context context;
    private UpdateReceiver updateReceiver;
    private String fileName;
    /**
     * Static so update2rd can read it directly right after getInstance().init.
     */
    static String filePath;

    /**
     * 初始化方法
     * @param context Context
     * @param name 文件名
     * @param url 文件url
     */
    public void init(Context context, String name, String url) {
        this.context = context;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        fileName = name;
        apkUrl = url;
        // Plain concatenation: name "game.apk" is appended directly to the download directory
        // string.
        setFilePath(BaseHelper.getDownloadDirectory() + fileName);
    }

    public static synchronized UpdateHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UpdateHelper();
        }
        return sInstance;
    }

    /**
     * 执行Download Manager的下载
     */
    public void download() {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));

        // Example: a filePath ending in "game.apk" downloads to "game_temp.apk" in the same
        // directory.
        request.setDestinationUri(Uri.fromFile(new File(filePath.replace(".apk", "_temp.apk"))));
        request.setAllowedOverRoaming(false);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);
        request.setDescription(apkUrl);

        // enqueue returns the ID the receiver is built with, so registration must come after it.
        downloadID = manager.enqueue(request);

        registerReceiver(false);
    }

    @SuppressLint("NewApi")
    public void download(int notificationVisibility) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));

        request.setDestinationUri(Uri.fromFile(new File(filePath.replace(".apk", "_temp.apk"))));
        request.setAllowedOverRoaming(false);
        // Unlike download(), this limits the transfer to Wi-Fi and sets notification visibility.
        // That setting is applied only above API 10 because setNotificationVisibility needs API
        // 11. The receiver is registered as quiet.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/vnd.android.package-archive");
        request.setTitle(fileName);
        request.setDescription(apkUrl);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            request.setNotificationVisibility(notificationVisibility);
        }

        downloadID = manager.enqueue(request);

        registerReceiver(true);
    }

    /**
     * 注册广播接收器
     * @param quiet 是否为静默下载
     */
    public void registerReceiver(boolean quiet) {
        registered = true;

        IntentFilter filter = new IntentFilter();

        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        // A new receiver is built on every registration, capturing the current downloadID and temp
        // path.
        updateReceiver = new UpdateReceiver(downloadID, filePath.replace(".apk", "_temp.apk"), quiet);
        context.registerReceiver(updateReceiver, filter);
    }

    public void unRegisterReceiver() {
        if (registered) {
            context.unregisterReceiver(updateReceiver);

            registered = false;
        }
    }

    public void setFilePath(String path) {
        filePath = path;
    }

    /**
     * 热更新入口
     * @param url 更新文件的url地址，可以直接下载
     * @param fileName 更新文件的文件名
     * @param Msg 提示消息
     * @param forcePatch 是否强制热更新
     * @param context Context
     * @param downloadMode 下载模式
     * 如果当前是Wifi网络、下载模式为1且不要求强制更新，则使用Download Manager在后台静默下载更新文件；
     * 否则弹出对话框提示更新信息：
     *  - 如果游戏要求强制热更新，取消按钮为退出游戏；开始下载后显示等待框，点击退出游戏，并回到手机桌面
     *  - 如果游戏不要求强制热更新，则正常显示暂不升级按钮
     */
    public static void update2rd(String url, String fileName, String Msg, final boolean forcePatch, final Context context, int downloadMode) {
        // Example: on Wi-Fi with mode 1 and forcePatch false, this silent branch runs; mobile
        // data, any other mode or a forced patch goes to the dialog.
        if (BaseHelper.isWifiConnect(context) && (downloadMode == 1) && (!forcePatch)) {
            //wifi 直接下载，不弹出下载通知
            getInstance().init(context, fileName, url);
            File apkFile = new File(filePath);
            // Enqueues only when no regular file is at filePath, so an APK already there blocks a
            // new silent download. Any stale temp file is removed first.
            if (!apkFile.isFile() || !apkFile.exists()) {
                BaseHelper.deleteFile(apkFile);
                BaseHelper.deleteFile(new File(filePath.replace(".apk", "_temp.apk")));
                getInstance().download(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
        } else {//需要用户确认的下载
            String title = "游戏升级";
            String msg;
            String judgeTipMsg = "";
            if (forcePatch) {
                judgeTipMsg = "，下载完成后或者下次进入游戏时会提示您进行安装。\n";
                msg = "游戏有新版本，需要您进行升级" + judgeTipMsg;
            } else {
                judgeTipMsg = "，下载完成后或者下次进入游戏时会提示您进行安装。\n";
                msg = "游戏有新版本，推荐您进行升级" + judgeTipMsg;
            }
            // Off Wi-Fi the message is replaced. judgeTipMsg holds the same text on every branch,
            // and the caller's Msg is appended when the dialog is shown.
            if (!BaseHelper.isWifiConnect(context)) {
                if (forcePatch) {
                    judgeTipMsg = "，下载完成后或者下次进入游戏时会提示您进行安装。\n";
                    msg = "游戏需要升级新版本，建议您到Wifi环境下进行升级" + judgeTipMsg;
                } else {
                    msg = "游戏有新版本，建议您到Wifi环境下进行升级" + judgeTipMsg;
                }
            }

            final ZenHelper helper = new ZenHelper(context);
            OnClickListener okClick = new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    // If the download directory cannot be created, a tips dialog appears instead,
                    // and its button exits the game for a forced patch.
                    if (!BaseHelper.createDownloadDirectory()) {
                        OnClickListener listener = new OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (forcePatch) {
                                    ZenHelper helper = new ZenHelper(context);
                                    helper.onGameExit();
                                } else {
                                    dialog.dismiss();
                                }
                            }

                        };

                        String msg = "很抱歉, 下载出现异常, 建议您清除系统缓存后重试。";
                        DialogHelper.showTipsDialog(context, msg, listener);
                    } else {
                        // Unlike the silent path, old final and temp files are always deleted
                        // here, so confirming starts the download from nothing.
                        getInstance().init(context, fileName, url);

                        BaseHelper.deleteFile(new File(filePath));
                        BaseHelper.deleteFile(new File(filePath.replace(".apk", "_temp.apk")));

                        getInstance().download();

                        if (forcePatch) {
                            // A forced patch shows a loading dialog whose cancel exits the game,
                            // then sends the user to the home screen while the download goes on.
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that
                            // is not an Activity.
                            DialogHelper.showLoading(context, "强制升级中, 点击退出游戏...", new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    ZenHelper helper = new ZenHelper(context);
                                    helper.onGameExit();
                                }

                            });
                            BaseHelper.showToast("新版本后台下载中, 下载完成后会自动通知您, 请不要使用任务管理器结束进程。", context);
                            Intent HomeIntent = new Intent(Intent.ACTION_MAIN);
                            HomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            HomeIntent.addCategory(Intent.CATEGORY_HOME);
                            context.startActivity(HomeIntent);
                        } else {
                            BaseHelper.showToast("新版本开始下载, 可以到桌面的消息通知栏查看下载进度。", context);
                        }
                    }
                }
            };

            OnClickListener cancelClick = new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining a forced patch exits the game; declining an optional one only
                    // shows a toast.
                    if (forcePatch) {
                        BaseHelper.showToast("升级取消, 谢谢您的支持。", context);
                        helper.onGameExit();
                    } else {
                        BaseHelper.showToast("升级取消, 祝您游戏愉快。", context);
                    }
                }
            };

            if (forcePatch) {
                DialogHelper.showDialog(context, title, msg + Msg, "立即升级", "退出游戏", okClick, cancelClick);
            } else {
                DialogHelper.showDialog(context, title, msg + Msg, "立即升级", "暂不升级", okClick, cancelClick);
            }
        }
    }
}
