/*
 * Sends numeric command codes to LannoRiaPlatformJNI.action, as the native game does, and checks
 * the replies and side effects on a started MainActivity. Query codes answer a string at once:
 * version, channel, device id, network state and Wi-Fi flag, OS version, screen size, model and
 * time. Effect codes vibrate, open a browser, toast, copy text, log an event or show dialogs, and
 * most of them act only once the main looper runs. Other tests cover the exit flow through the
 * channel's quit screen, the platform's two-button dialog, and the web dialogs' back key and
 * JavaScript "dismiss" bridge.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.testsdk.R;
import com.lannoria.Host;
import com.lannoria.basic.MainActivity;
import com.lannoria.sdk.Config;
import com.lannoria.sdk.ZenWebMarketDialog;
import com.qihoopay.insdk.matrix.Matrix;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		// Host.start resets statics, then builds, resumes and idles MainActivity, so each test
		// begins with the platform set up.
		activity = Host.start();
	}

	@Test
	public void actionAnswersTheGame() {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		assertEquals("100", LannoRiaPlatformJNI.action(9, null));
		assertEquals("365you", LannoRiaPlatformJNI.action(11, null));
		assertEquals(Config.imei, LannoRiaPlatformJNI.action(10, null));
		assertEquals("connected", LannoRiaPlatformJNI.action(13, null));
		// Code 22 answers "0" on the default connection and "1" once Host.network makes a
		// connected Wi-Fi network active.
		assertEquals("0", LannoRiaPlatformJNI.action(22, null));
		Host.network(ConnectivityManager.TYPE_WIFI);
		assertEquals("1", LannoRiaPlatformJNI.action(22, null));
		assertEquals(Build.VERSION.RELEASE, LannoRiaPlatformJNI.action(20, null));
		assertEquals(dm.widthPixels + "x" + dm.heightPixels, LannoRiaPlatformJNI.action(21, null));
		assertEquals(Build.MODEL, LannoRiaPlatformJNI.action(100, null));
		// Code 7 must answer the current time in milliseconds exactly as the Robolectric clock
		// gives it.
		assertEquals(String.valueOf(ShadowSystem.currentTimeMillis()), LannoRiaPlatformJNI.action(7, null));
		// For code 8 only a non-empty reply is checked.
		assertFalse(LannoRiaPlatformJNI.action(8, null).isEmpty());
	}

	@Test
	public void actionWithoutContextAnswersEmpty() {
		// With the platform's context cleared, a query answers the empty string instead of
		// failing.
		LannoRiaPlatform.getInstance().setContext(null);
		assertEquals("", LannoRiaPlatformJNI.action(9, null));
	}

	@Test
	public void actionEffects() {
		LannoRiaPlatformJNI.action(3, null);
		// Code 3 vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		LannoRiaPlatformJNI.action(12, "http://localhost/news");
		// Codes 12 and 16 both open the given address with ACTION_VIEW; the intent is waited for
		// rather than read at once.
		assertEquals("http://localhost/news", Host.waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());
		LannoRiaPlatformJNI.action(16, "http://localhost/more");
		assertEquals("http://localhost/more", Host.waitForStarted(i -> Intent.ACTION_VIEW.equals(i.getAction())).getDataString());

		LannoRiaPlatformJNI.action(4, "你好");
		LannoRiaPlatformJNI.action(1, "礼包码");
		LannoRiaPlatformJNI.action(23, "level_up");
		LannoRiaPlatformJNI.action(555, "x");
		// These commands are posted to the platform handler, with the code as the message's what;
		// 555 is checked before Host.idle, which would run and remove it.
		assertTrue(LannoRiaPlatform.getInstance().getHandler().hasMessages(555));
		Host.idle();
		// After idling, the posted commands have run: 4 toasts its text, 1 puts its text on the
		// clipboard and 23 appears in the last entry logged under the checked tag.
		assertTrue(ShadowToast.showedToast("你好"));
		assertEquals("礼包码", ((android.text.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg.contains("level_up"));

		LannoRiaPlatformJNI.action(2, "http://localhost/market");
		Host.idle();
		Dialog market = ShadowDialog.getLatestDialog();
		assertTrue(market instanceof ZenWebMarketDialog);
		// The WebView is read from a private field, since only the screen shows which page loaded.
		assertEquals("http://localhost/market", shadowOf((WebView) Host.field(market, "mWebView")).getLastLoadedUrl());
	}

	@Test
	public void exitOpensQuitScreenAndFinishesUnlessWhichIsZero() {
		// With the answer for screen 9 set to which 0, exit leaves the activity running; once the
		// answer is reset to null, the next exit finishes it.
		Matrix.setAnswer(9, "{\"which\":0}");
		LannoRiaPlatformJNI.action(6, null);
		Host.waitForScreen(9);
		Host.idle();
		assertFalse(activity.isFinishing());
		Matrix.setAnswer(9, null);

		LannoRiaPlatformJNI.action(6, null);
		Host.waitForScreen(9);
		// Finishing may come from another thread, so it is awaited.
		Host.waitFor(() -> activity.isFinishing());
	}

	private Dialog platformDialog(View.OnClickListener positive, View.OnClickListener negative, boolean doubleButtons) {
		// Title, HTML content, sub-content, hint, two listeners and the two-button flag; the
		// dialog appears only after the looper runs.
		LannoRiaPlatform.getInstance().showDialog("标题", "<b>内容</b>", "副内容", "提示", positive, negative, doubleButtons);
		Host.idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void platformDialogShowsTextsAndRunsButtonListenersThenCloses() {
		List<String> clicks = new ArrayList<String>();
		Dialog dialog = platformDialog(v -> clicks.add("positive"), v -> clicks.add("negative"), true);
		assertEquals("标题", ((TextView) dialog.findViewById(R.id.ys_tv_title)).getText().toString());
		// The HTML is rendered, so the view holds the text without the bold tags.
		assertEquals("内容", ((TextView) dialog.findViewById(R.id.ys_tv_top)).getText().toString());
		assertEquals("副内容", ((TextView) dialog.findViewById(R.id.ys_tv_subtop)).getText().toString());
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.ys_tv_bottom)).getText().toString());
		dialog.findViewById(R.id.ys_btn_positive).performClick();
		assertFalse(dialog.isShowing());

		dialog = platformDialog(v -> clicks.add("positive"), v -> clicks.add("negative"), true);
		dialog.findViewById(R.id.ys_btn_negative).performClick();
		assertFalse(dialog.isShowing());
		// Each button runs its own listener and then closes the dialog; the order of the clicks
		// shows which listener ran.
		assertEquals(List.of("positive", "negative"), clicks);

		dialog = platformDialog(null, null, false);
		// With doubleButtons false, the negative button and ys_v_tmp are hidden, and the positive
		// button still closes the dialog with null listeners.
		assertEquals(View.GONE, dialog.findViewById(R.id.ys_btn_negative).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.ys_v_tmp).getVisibility());
		dialog.findViewById(R.id.ys_btn_positive).performClick();
		assertFalse(dialog.isShowing());
	}

	/** Back as the device sends it: key down, then key up. */
	private static void pressBack(Dialog dialog) {
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** The page in a WebView with JavaScript and "dismiss"; back goes back, then closes; the page closes. */
	private void assertWebDialog(Dialog dialog, String url) throws Exception {
		WebView webView = Host.field(dialog, "mWebView");
		ShadowWebView page = shadowOf(webView);
		assertEquals(url, page.getLastLoadedUrl());
		assertTrue(webView.getSettings().getJavaScriptEnabled());

		page.setCanGoBack(true);
		pressBack(dialog);
		// One goBack for a down-and-up pair shows that back acts once, not on both events.
		assertEquals(1, page.getGoBackInvocations());
		assertTrue(dialog.isShowing());
		page.setCanGoBack(false);
		pressBack(dialog);
		assertFalse(dialog.isShowing());

		// Shown again so the JavaScript path is checked on an open dialog.
		dialog.show();
		Object dismiss = page.getJavascriptInterface("dismiss");
		java.lang.reflect.Method click = dismiss.getClass().getMethod("clickOnAndroid");
		assertTrue(click.isAnnotationPresent(JavascriptInterface.class)); // exposed to pages from SDK 17
		click.setAccessible(true);
		Thread bridge = new Thread(() -> { // the page calls on a thread of the WebView's own
			try {
				click.invoke(dismiss);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		bridge.start();
		bridge.join();
		// join waits for the bridge thread, and idling runs whatever it posted; the dialog must
		// then be closed with no WebView warning about being called on the wrong thread.
		Host.idle();
		assertFalse(dialog.isShowing());
		assertFalse(ShadowLog.getLogsForTag("WebView").stream().anyMatch(log -> log.msg.contains("called on thread")));
	}

	@Test
	public void webDialogsShowThePageAndClose() throws Exception {
		LannoRiaPlatformJNI.action(17, null);
		Host.idle();
		// Code 17 opens the game page dialog for game 30002, and code 2 opens the market dialog at
		// the given address; both must follow the same web dialog rules.
		assertWebDialog(ShadowDialog.getLatestDialog(), "http://www.gameportal.example/template/default/wap/30002.html");

		LannoRiaPlatformJNI.action(2, "http://localhost/market");
		Host.idle();
		assertWebDialog(ShadowDialog.getLatestDialog(), "http://localhost/market");
	}

	@Test
	public void gamePageOnlyFor30002() {
		// Any other game id makes code 17 show no dialog.
		Config.gameId = "30001";
		LannoRiaPlatformJNI.action(17, null);
		Host.idle();
		assertNull(ShadowDialog.getLatestDialog());
	}
}
