/*
 * Shows a dialog covering 90% of the screen with a JavaScript-enabled WebView that loads the given
 * URL and exposes a bridge object named "dismiss" to pages. A progress dialog appears when each
 * page starts loading and is hidden on finish, error or stop. onPageStarted records the current
 * page URL, and the bridge's pay call forwards payment data to the native layer only when that URL
 * matches the start URL's scheme, host and port. Back navigates WebView history when possible and
 * otherwise closes the dialog, while the page's close call always closes it.
 */
package com.lannoria.sdk;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.common.BaseHelper;

@SuppressLint("SetJavaScriptEnabled")
public class ZenWebMarketDialog extends Dialog {
    public static String ret;

    /**
     * 加载进度Dialog
     */
    private ProgressDialog mProgress;
    private WebView mWebView;
    private LinearLayout content;
    private String mUrl;
    /**
     * Written by the WebView client on the UI thread and read by bridge calls on another thread,
     * hence volatile.
     */
    private volatile String mPageUrl;

    public ZenWebMarketDialog(Context context, String url) {
        super(context);
        mUrl = url;
        BaseHelper.log("WebView", url);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setUpWebView, because the client's page callbacks show and hide it.
        mProgress = new ProgressDialog(getContext());
        mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgress.setMessage("Loading...");
        content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // The title feature must be requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setUpWebView();
        DisplayMetrics dm = getContext().getApplicationContext().getResources().getDisplayMetrics();
        // E.g. a 1080×1920 screen gives a 972×1728 content area.
        addContentView(content, new FrameLayout.LayoutParams(
            (int) (dm.widthPixels * 0.9), (int) (dm.heightPixels * 0.9)));
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new ZenWebViewClient());
        // Pages reach the bridge methods through a global named "dismiss".
        mWebView.addJavascriptInterface(new DismissJavaScriptInterface(), "dismiss");
        mWebView.loadUrl(mUrl);
        FrameLayout.LayoutParams webViewLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(webViewLayoutParams);
        content.addView(mWebView);
    }

    class DismissJavaScriptInterface {
        @JavascriptInterface
        public void payMobile(int type, String data) {
        }

        @JavascriptInterface
        public void paySDK(int type, String data) {
        }

        // 页面在WebView自己的线程调用, 关闭放到主线程
        @JavascriptInterface
        public void clickOnAndroid() {
            // Bridge calls run off the UI thread, so the close is posted to the WebView's thread.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    // Passing false skips history and always closes the dialog.
                    dismissWebView(false);
                }
            });
        }
        
        @JavascriptInterface
        public void onAndroidPay(String payInfo) {
            // The check uses the URL of the page that most recently started loading, not the
            // caller's own frame.
            if (!isSameOrigin(mPageUrl)) {
                BaseHelper.log("WebView", "pay request ignored from " + mPageUrl);
                return;
            }
            LannoRiaPlatformJNI.pay(payInfo);
        }
    }

    private boolean isSameOrigin(String url) {
        if (url == null || mUrl == null) {
            return false;
        }
        Uri base = Uri.parse(mUrl);
        Uri page = Uri.parse(url);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getPort() == page.getPort();
    }

    public class ZenWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgress();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Set on each navigation start, including redirects, so the origin check follows the
            // page now showing.
            mPageUrl = url;
            mProgress.show();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissProgress();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed here, so it never reaches the default dialog handling.
            dismissWebView(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void dismissWebView(boolean isGoBack) {
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        dismissProgress();
        // Only a back-key close with history to return to goes back; every other case dismisses.
        if (mWebView.canGoBack() && isGoBack) {
            mWebView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the progress dialog when this dialog stops, so it is not left showing.
        dismissProgress();
    }

    private void dismissProgress() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }
}
