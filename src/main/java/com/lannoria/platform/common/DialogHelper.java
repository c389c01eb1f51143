/*
 * Static helpers for loading dialogs and alerts, backed by one shared progress-dialog field and
 * one shared alert field. Each showLoading variant stores its new dialog in the field, so
 * updateProgress and hideLoading act on the latest one. The two-button and single-button alerts
 * appear only when the shared alert is not showing, so a request made while one is visible is
 * dropped. showTipsDialog builds its alert separately, and isShowing does not track it.
 */
package com.lannoria.platform.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class DialogHelper {

	private static ProgressDialog progressDialog;
	private static AlertDialog dialog;
	
	public static void showLoading(Context context){
		showLoading(context, "正在加载...");
	}
	
	public static void showLoading(Context context, String tips) {
		showLoading(context, tips, true);
	}
	
	public static void showLoading(Context context, String tips, boolean cancelable) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(cancelable);
        progressDialog.show();
	}
	
	public static void showLoading(Context context, String tips, DialogInterface.OnCancelListener listener) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(listener);
        progressDialog.show();
	}
	
	/**
	 * This is a determinate 0–100 bar that starts at 0 and that updateProgress moves. It cannot be
	 * cancelled, so it stays until hideLoading is called.
	 */
	public static void showLoadingPercent(Context context, String tips) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(tips);
		progressDialog.setIndeterminate(false);
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setCancelable(false);
        progressDialog.show();
	}
	
	public static void updateProgress(int percent){
		// This does nothing before any showLoading call or after hideLoading.
		if(progressDialog != null)
			progressDialog.setProgress(percent);
	}

	public static void hideLoading() {
		if(progressDialog != null) {
			// cancel() also runs an OnCancelListener set through the listener overload, unlike
			// dismiss().
			progressDialog.cancel();
			// Clearing the field makes later updateProgress and hideLoading calls do nothing.
			progressDialog = null;
		}
	}
	
	public static void showDialog(Context context, String strTitle, String strText, OnClickListener listener) {
		// No negative listener is given, so the cancel button only closes the dialog.
		showDialog(context, strTitle, strText, "确 认", "取 消", listener, null);
	}
	
	public static void showTipsDialog(Context context, String strText, OnClickListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("提 示");
		dialog.setMessage(strText);
		dialog.setPositiveButton("确 认", listener);
		dialog.setCancelable(false);
        dialog.show();
	}
	
	/**
	 * 显示两按钮的对话框
	 */
	public static void showDialog(Context context, String strTitle, String strText, String positiveText,
			String negativeText, final OnClickListener positiveListener, final OnClickListener negativeListener) {
		// If an alert is already visible, this request is dropped rather than queued.
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context)  
	                .setTitle(strTitle)  
	                .setMessage(strText)  
	                .setPositiveButton(positiveText, positiveListener)  
	                .setNegativeButton(negativeText, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The dialog closes before the caller's callback runs, and a null
							// negative listener means the button just closes it.
							dialog.dismiss();
		        			if(negativeListener != null)
		        				negativeListener.onClick(dialog, which);
						}  
	                })
	                .create();
			// The alert cannot be cancelled, so the back key and outside taps do not close it;
			// only its buttons do.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * 显示单按钮的对话框
	 */
	public static void showSingleButtonDialog(Context context, String strTitle, String strText,
			String positiveText, final OnClickListener positiveListener) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = new AlertDialog.Builder(context)  
					.setTitle(strTitle)  
					.setMessage(strText)  
					.setPositiveButton(positiveText, positiveListener) 
					.create();
			dialog.setCancelable(false);
			dialog.show(); 
		}
	}
	
	
	
	/**
	 * This reports only alerts from showDialog and showSingleButtonDialog, never tips or loading
	 * dialogs.
	 */
	public static boolean isShowing() {
		if(dialog != null && dialog.isShowing()) {
			return true;
		}
		return false;
	}
}
