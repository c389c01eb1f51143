/*
 * Watches DownloadManager broadcasts for the single download id given at construction and finishes
 * an APK update from it. When that download completes with success status, the file path loses its
 * "_temp" part, the file is renamed to match and, unless quiet mode is set, a toast is shown and
 * the package installer opens. A click on the download notification opens the system downloads
 * screen while the download runs, or the installer once it has succeeded. The filePath field
 * changes during the completion step, so a later installApk call uses the renamed path only if
 * this same instance handled that broadcast.
 */
package com.lannoria.platform.update;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.lannoria.platform.common.BaseHelper;

import java.io.File;

@SuppressLint("InlinedApi")
public class UpdateReceiver extends BroadcastReceiver {
	private static final String TAG = "UpdateReceiver";
	/**
	 * Id returned by DownloadManager.enqueue for the update; broadcasts carrying any other id are
	 * ignored.
	 */
	private long downloadID;
	private Context mContext;
	private String filePath;
	/**
	 * When true, no toast is shown and no activity is started; both branches still log.
	 */
	private boolean quietMode;

	public UpdateReceiver(long downloadID, String filePath) {
		this.downloadID = downloadID;
		this.filePath = filePath;
	}
	
	public UpdateReceiver(long downloadID, String filePath, boolean quietMode) {
		this(downloadID, filePath);
		this.quietMode = quietMode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The application context outlives this broadcast and is what installApk and
		// launchDownloads start activities from.
		mContext = context.getApplicationContext();
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		// action_download_complete
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			Bundle extras = intent.getExtras();
			long dnlID = extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
			// The download-complete broadcast fires for every download in the system, so only the
			// matching id continues.
			if (dnlID != downloadID)
				return;
			Log.e(TAG, "download complete!");
			
			// Querying by the one id yields at most one row, which holds the final status.
			Cursor c = dm.query(new DownloadManager.Query().setFilterById(dnlID));
			try {
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					Log.e(TAG, "Download filename is: " + filePath);
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						File temp = new File(filePath);
						// Every "_temp" in the path is removed, for example
						// "/sdcard/game_temp.apk" becomes "/sdcard/game.apk"; the field keeps the
						// new path for installApk.
						filePath = filePath.replace("_temp", "");
						File update = new File(filePath);
						temp.renameTo(update);
						if (!quietMode) {
							BaseHelper.showToast("下载成功，请您体验新的版本", context);
							installApk();
						}
						Log.e(TAG, "Download status is: STATUS_SUCCESSFUL");
					} else {
						if (!quietMode) {
							BaseHelper.showToast("下载未完成", context);
						}
						Log.e(TAG, "Download status is: " + status);
					}
				} else {
					Log.e(TAG, "No status found for completed download!");
				}
			} finally {
				c.close();
			}
		}
		// action_notification_clicked
		else if (intent.getAction().equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
			if (!quietMode) {
				Log.e(TAG, "notification clicked!");
				// The click intent's own extras are not read; the stored id decides which download
				// is checked.
				long id = downloadID;
				Cursor c = dm.query(new DownloadManager.Query().setFilterById(id));
				try {
					if (c.moveToFirst()) {
						int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
						// Any status other than running or successful, such as failed or paused,
						// does nothing on click.
						if (status == DownloadManager.STATUS_RUNNING)
							launchDownloads();
						if (status == DownloadManager.STATUS_SUCCESSFUL)
							installApk();
					} else {
						Log.e(TAG, "No status found for notification clicked!");
					}
				} finally {
					c.close();
				}
				Log.e(TAG, "action_notification_clicked");
			}
		}
	}

	/**
	 * 打开已下载的文件
	 */
	private void installApk() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// A plain file path parses with a null scheme, which is why the fromFile branch below
		// exists.
		Uri u = Uri.parse(filePath);
		if (u.getScheme() == null) {
			// If no scheme was included assume path is to local file on device
			u = Uri.fromFile(new File(filePath));
		}
		// Starting an activity from the application context needs a new task.
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		it.setDataAndType(u, "application/vnd.android.package-archive");
		mContext.startActivity(it);
	}

	/**
	 * 跳转到download app
	 */
	private void launchDownloads() {
		Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Also started from the application context, hence the new-task flag.
		mContext.startActivity(intent);
	}

}
