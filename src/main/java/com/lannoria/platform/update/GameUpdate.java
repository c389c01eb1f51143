/*
 * Asks the user to upgrade through a dialog. On confirmation with external storage mounted, it
 * starts downloading url through the shared FileDownload instance, and the caller's callback
 * receives progress and the result. With forcePatch, declining or lacking storage exits the game
 * through ZenHelper.
 */
package com.lannoria.platform.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.lannoria.platform.ZenHelper;
import com.lannoria.platform.common.BaseHelper;
import com.lannoria.platform.common.DialogHelper;

/**
 * 热更新类，处理热更新相关的逻辑
 */
public class GameUpdate {
    private String fileFullPath = null;

    /**
     * 游戏热更新入口函数
     * @param context Context
     * @param url String，文件地址
     * @param forcePatch boolean，是否强制补丁
     * @param downloadCallback IFileDownloadCallback，更新回调，在回调中热更新文件
     */
    public void update(final Context context, final String url, final boolean forcePatch, final FileDownload.IFileDownloadCallback downloadCallback) {
        String msg;
        String title = "游戏更新";

        if (forcePatch) {
            msg = "检测到游戏有新版本，需要您使用新版本进行游戏";
        } else {
            msg = "检测到游戏有新版本，推荐您使用新版本进行游戏";
        }

        final ZenHelper helper = new ZenHelper(context);

        // A forced dialog is built non-cancelable, so back press cannot dismiss it and only the
        // two buttons close it.
        AlertDialog dlgUpdate = new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton("升级", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    DialogHelper.showLoadingPercent(context, "正在下载...");
                    onDelDownDir();
                    onDownLoad(url, downloadCallback);
                } else {
                    BaseHelper.showToast("您没有SD卡，不能进行升级", context);
                    // Without mounted storage a forced update exits the game, while an optional
                    // one only hides the loading dialog and the game goes on.
                    if (forcePatch) {
                        helper.onGameExit();
                    } else {
                        DialogHelper.hideLoading();
                    }
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                if (forcePatch) {
                    helper.onGameExit();
                } else {
                    dialog.dismiss();
                }
            }
        }).setCancelable(!forcePatch).create();

        dlgUpdate.show();
    }

    /**
     * 下载更新
     * @param url 更新文件的url
     * @param downloadCallback 下载更新回调
     */
    private void onDownLoad(String url, FileDownload.IFileDownloadCallback downloadCallback) {
        // The directory given here takes effect only if this is the first FileDownload.instance
        // call. The task ID returned by Download is not kept.
        FileDownload downloadClient = FileDownload.instance(BaseHelper.getDownloadDirectory());
        downloadClient.Download(url, downloadCallback);
    }

    /**
     * 删除更新目录（未实现）
     */
    private void onDelDownDir() {
    }

    /**
     * 设置文件路径
     * @param fileFullPath 文件路径
     */
    public void setFilePath(String fileFullPath) {
        this.fileFullPath = fileFullPath;
    }

    /**
     * 得到文件路径
     * @return 文件路径
     */
    public String getFilePath() {
        return fileFullPath;
    }
}
