/*
 * Robolectric tests of paying through the channel SDK that Matrix answers, with ShadowPlatformJNI
 * collecting what reaches the game. setUp logs in against a local GameServer and waits for the
 * sign-in screen, so each test starts with a user whose id and token the pay screen must carry.
 * Pay from the game, the buy dialog of action 24 and a market page's JavaScript bridge all lead to
 * the pay screen (function code 2). Matrix answers it with a cancel unless a test sets another
 * answer, which tearDown resets.
 */
package com.lannoria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.testsdk.R;
import com.lannoria.Host;
import com.lannoria.ShadowPlatformJNI;
import com.lannoria.basic.MainActivity;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.LannoRiaPlatform.ZenHandler;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.qihoopay.insdk.matrix.Matrix;

import gameserver.GameServer;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformJNI.class)
public class PayTest {
	/**
	 * price 6 times goodscount 3 gives the 18 yuan shown in the buy dialog, and 18 × 100 gives the
	 * amount 1800 sent to the pay screen.
	 */
	private static final String PAY_INFO = "{\"goodsid\":1001,\"goodscount\":3,\"goodsname\":\"金币\","
			+ "\"goodsdesc\":\"一袋金币\",\"goodsfile\":\"\",\"goodtype\":1,\"coin\":0,\"price\":6}";
	private MainActivity activity;
	private GameServer server;
	private JSONObject user;

	@Before
	public void setUp() throws Exception {
		// loginBacks is static, so a callback left from an earlier test could otherwise end the
		// wait at once.
		ShadowPlatformJNI.loginBacks.clear();
		activity = Host.start();
		// Version 100 and the folder "." matter only to update paths; here the server serves login
		// and pay orders.
		server = Host.server("100", false, 0, new File("."));
		LannoRiaPlatformJNI.login(true);
		Host.waitFor(() -> !ShadowPlatformJNI.loginBacks.isEmpty());
		// Each entry is a status digit and a space before the user JSON (see LoginTest), so
		// substring(2) leaves the JSON.
		user = new JSONObject(ShadowPlatformJNI.loginBacks.get(0).substring(2));
		Host.waitForScreen(1);
	}

	@After
	public void tearDown() {
		server.stop();
		// Null brings back Matrix's default pay answer for the next test.
		Matrix.setAnswer(2, null);
	}

	private void waitForToast(String text) {
		Host.waitFor(() -> ShadowToast.showedToast(text));
	}

	private void assertPayScreen() {
		Intent pay = Host.waitForScreen(2);
		// 1800 is 6 × 3 × 100 from PAY_INFO.
		assertEquals("1800", pay.getStringExtra("amount"));
		assertEquals("金币", pay.getStringExtra("product_name"));
		assertEquals("1001", pay.getStringExtra("product_id"));
		assertTrue(pay.getStringExtra("notify_uri").endsWith("/wap/paycom/notify"));
		// GameServer issues order ids from a counter started at the current time in milliseconds,
		// so they are decimal digits.
		assertTrue(pay.getStringExtra("app_order_id").matches("\\d+"));
		// The token and id must be the ones from the login answer.
		assertEquals(user.optString("access_token"), pay.getStringExtra("access_token"));
		assertEquals(user.optString("id"), pay.getStringExtra("qihoo_user_id"));
		// Matrix's default pay answer is error_code -1, which shows the cancel toast.
		waitForToast("支付取消");
	}

	@Test
	public void payFromGameOpensPayScreenWithOrder() {
		LannoRiaPlatformJNI.pay(PAY_INFO);
		assertPayScreen();
	}

	private Dialog fastBuyDialog() {
		LannoRiaPlatformJNI.action(24, PAY_INFO);
		Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BuyDialog);
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void fastBuyShowsBuyDialogWhoseConfirmPays() {
		Dialog dialog = fastBuyDialog();
		assertEquals("金币 x 3", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("18元", ((TextView) dialog.findViewById(R.id.tv_fee)).getText().toString());
		assertEquals("一袋金币", ((TextView) dialog.findViewById(R.id.tv_description)).getText().toString());
		// PAY_INFO has coin 0, and the coin line is expected to be hidden.
		assertEquals(View.INVISIBLE, dialog.findViewById(R.id.tv_coin).getVisibility());
		assertTrue(((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString().contains("资费为18元"));

		// Confirming closes the dialog and goes on to the same pay screen as pay from the game.
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(dialog.isShowing());
		assertPayScreen();
	}

	@Test
	public void buyDialogCloseOnlyCloses() {
		Dialog dialog = fastBuyDialog();
		dialog.findViewById(R.id.btn_finish).performClick();
		assertFalse(dialog.isShowing());
		Host.idle();
		// Closing must start no pay screen.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	private ZenWebMarketDialog.DismissJavaScriptInterface marketPage(String pageUrl) {
		ZenWebMarketDialog dialog = new ZenWebMarketDialog(activity, com.lannoria.sdk.Config.webServer + "/market");
		dialog.show();
		WebView webView = Host.field(dialog, "mWebView");
		ShadowWebView page = shadowOf(webView);
		// The page URL reported here decides whether the bridge accepts a pay call. One under the
		// dialog's address is accepted; another origin is refused (next two tests).
		page.getWebViewClient().onPageStarted(webView, pageUrl, null);
		return (ZenWebMarketDialog.DismissJavaScriptInterface) page.getJavascriptInterface("dismiss");
	}

	@Test
	public void marketPageOfDialogsOriginPays() {
		marketPage(com.lannoria.sdk.Config.webServer + "/market/goods").onAndroidPay(PAY_INFO);
		assertPayScreen();
	}

	@Test
	public void marketPageOfOtherOriginIsRefused() {
		marketPage("http://elsewhere.example/market").onAndroidPay(PAY_INFO);
		// Refusal means no make-order message is queued on the platform handler.
		assertFalse(LannoRiaPlatform.getInstance().getHandler().hasMessages(ZenHandler.ZENHANDLER_MAKE_ORDER));
	}

	@Test
	public void payCallbackCodesShowTheirToasts() {
		// error_code -2 adds error_msg to the toast; 7, which has no toast of its own here, gives
		// the data format error toast.
		String[][] answers = { { "{\"error_code\":0}", "支付成功" }, { "{\"error_code\":1}", "支付失败" },
				{ "{\"error_code\":-1}", "支付取消" },
				{ "{\"error_code\":-2,\"error_msg\":\"余额不足\"}", "支付失败（-2）：余额不足" },
				{ "{\"error_code\":7}", "数据格式错误" } };
		for (String[] answer : answers) {
			// Set before each pay; the loop leaves its last answer, which tearDown clears.
			Matrix.setAnswer(2, answer[0]);
			LannoRiaPlatformJNI.pay(PAY_INFO);
			Host.waitForScreen(2);
			waitForToast(answer[1]);
		}
	}

	@Test
	public void serverRet0ShowsItsDataAndPayInfoThatIsNoJsonIsRefused() {
		// Without userId, the test expects the toast to be the data of GameServer's ret 0 answer
		// for an empty uid.
		LoginUserInfo.getInstance().userId = null;
		LannoRiaPlatformJNI.pay(PAY_INFO);
		waitForToast("用户未登录");

		// A payload that is not JSON is refused, with different toasts from pay and from action
		// 24.
		LannoRiaPlatformJNI.pay("no json");
		waitForToast("支付请求信息有误");
		LannoRiaPlatformJNI.action(24, "no json");
		waitForToast("支付信息有误，请您稍后重试");
	}
}
