/*
 * Shows a borderless dialog whose WebView loads the given URL and fills 90% of the screen width
 * and height. While a page loads, ZenWebViewClient shows a progress dialog and hides it when the
 * page finishes or fails. The back key steps back through the WebView history and closes the
 * dialog once there is none. Page script can call dismiss.clickOnAndroid() to close the dialog at
 * once, and onStop also hides the progress dialog.
 */
package com.lannoria.platform;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannoria.platform.common.BaseHelper;

@SuppressLint("SetJavaScriptEnabled")
public class ZenWebDialog extends Dialog {

	public static String ret;
	private String mUrl;
	private LinearLayout content; // 内容容器
	private ProgressDialog mProgress; // 进度条
	private WebView mWebView;

	public ZenWebDialog(Context context, String url) {
		super(context);
		mUrl = url;
		BaseHelper.log("WebView", url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mProgress = new ProgressDialog(getContext());
		// The progress dialog has not been shown yet, so a window feature can still be requested
		// on it.
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage("Loading...");

		content = new LinearLayout(getContext());
		content.setOrientation(LinearLayout.VERTICAL);

		// Android needs window features requested before any content is added, so this must stay
		// ahead of setUpWebView and addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// 生成webview
		setUpWebView();

		// The size comes from the application's display metrics, truncated to int; for example, a
		// 1080x1920 screen gives a 972x1728 content area.
		DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
		addContentView(content, new FrameLayout.LayoutParams((int) (dm.widthPixels * 0.9),
				(int) (dm.heightPixels * 0.9)));

	}

	/**
	 * Set up the web view.
	 */
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// 允许使用javascript
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new ZenWebViewClient());

		// 添加js接口到webview
		mWebView.addJavascriptInterface(new DismissJavaScriptInterface(), "dismiss");

		// Loading starts here, before the view is attached, and onPageStarted then shows the
		// progress dialog.
		mWebView.loadUrl(mUrl);

		FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(panelParams);

		content.addView(mWebView);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, so the default Dialog cancel on back never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismissWebView(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * With isGoBack true, the dialog goes back one history entry if it can and closes otherwise;
	 * with false it always closes.
	 */
	private void dismissWebView(boolean isGoBack) {
		if (mWebView != null)
			mWebView.stopLoading();
		dismissProgress();
		if (mWebView.canGoBack() && isGoBack) {
			mWebView.goBack();
		} else {
			this.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This keeps the progress dialog from staying on screen after the web dialog has stopped.
		dismissProgress();
	}

	private void dismissProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}

	// 关闭webview用JavaScriptInterface
	class DismissJavaScriptInterface {

		/**
		 * Passes false so the dialog closes even when the WebView has history. The page calls it on
		 * the WebView's own thread, so the WebView is closed on the main thread.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {

			mWebView.post(new Runnable() {
				@Override
				public void run() {
					dismissWebView(false);
				}
			});

		}
	}

	/**
	 * Ties the progress dialog to page loads: it shows at every page start, including history
	 * navigation, and hides on finish or error.
	 */
	public class ZenWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			dismissProgress();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			mProgress.show();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			dismissProgress();
		}

	}

}
