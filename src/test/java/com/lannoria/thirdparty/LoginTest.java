/*
 * Robolectric tests of signing in. Matrix answers the channel SDK's screens, the local GameServer
 * turns an authorization code into a user, and ShadowPlatformJNI records each login callback as a
 * status ("1 " or "0 ") followed by the user JSON. Tests change Matrix's answers for sign-in (1)
 * and anti-addiction (11) to reach the cancel, malformed, failed-auth and real-name paths;
 * tearDown resets both.
 */
package com.lannoria.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannoria.Host;
import com.lannoria.ShadowPlatformJNI;
import com.lannoria.basic.MainActivity;
import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.LannoRiaPlatformJNI;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.exception.ZenException;
import com.lannoria.sdk.LoginUserInfo;
import com.qihoopay.insdk.matrix.Matrix;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPlatformJNI.class)
public class LoginTest {
	private MainActivity activity;
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		// Static across tests, so cleared first.
		ShadowPlatformJNI.loginBacks.clear();
		activity = Host.start();
		server = Host.server("100", false, 0, new File("."));
	}

	@After
	public void tearDown() {
		server.stop();
		for (int code : new int[] { 1, 11 })
			Matrix.setAnswer(code, null);
	}

	@Test
	public void loginFromGameReachesOnLoginBackWithServerUser() throws Exception {
		LannoRiaPlatformJNI.login(true);
		Host.waitFor(() -> !ShadowPlatformJNI.loginBacks.isEmpty());

		String back = ShadowPlatformJNI.loginBacks.get(0);
		// "1 " marks success; the entry itself is the assert's message if it fails.
		assertTrue(back, back.startsWith("1 "));
		JSONObject user = new JSONObject(back.substring(2));
		// GameServer sets id and uin to the same uid.
		assertEquals(user.getString("id"), user.getString("uin"));
		assertEquals(user.getString("userId"), LoginUserInfo.getInstance().userId);
		// GameServer's answer has no channelid or imei, so the client adds both.
		assertEquals("365you", user.getString("channelid"));
		assertTrue(user.has("imei"));
		Host.waitForScreen(1);
		// accountName is "玩家" followed by the uid in GameServer's answer.
		Host.waitFor(() -> ShadowToast.showedToast("欢迎您, " + user.optString("accountName")));
	}

	@Test
	public void loginWithListenerHandsItTheUin() {
		final String[] uin = new String[1];
		LannoRiaPlatform.getInstance().login(true, new RequestListener() {
			@Override
			public void onComplete(String response) {
				uin[0] = response;
			}

			@Override
			public void onError(ZenException e) {
				uin[0] = "error " + e;
			}
		});
		Host.waitFor(() -> uin[0] != null);
		// The listener gets the uin, the same as in the stored user info.
		assertEquals(LoginUserInfo.getInstance().getJsonUserInfo().optString("uin"), uin[0]);
		// GameServer's uid is the first 8 hex digits of the code's MD5 read as a number, at most
		// 4294967295 (from ffffffff), so always decimal digits.
		assertTrue(uin[0].matches("\\d+"));
	}

	@Test
	public void signInCancelledOnAutoLoginOpensQuitScreen() {
		// An empty sign-in answer counts as cancelled: screen 9 follows, the activity finishes,
		// and the game gets no login callback.
		Matrix.setAnswer(1, "");
		LannoRiaPlatformJNI.login(true);
		Host.waitForScreen(1);
		Host.waitForScreen(9);
		Host.waitFor(() -> activity.isFinishing());
		assertTrue(ShadowPlatformJNI.loginBacks.isEmpty());
	}

	@Test
	public void malformedSignInShowsFormatErrorThenServerMsgAndSwitchAccount() {
		// A sign-in answer that is not JSON gives the format error toast, then the switch account
		// screen (14).
		Matrix.setAnswer(1, "not json");
		LannoRiaPlatformJNI.login(true);
		Host.waitForScreen(1);
		Host.waitFor(() -> ShadowToast.showedToast("严重错误！！接口返回数据格式错误！！"));
		Host.waitForScreen(14);
		// That toast is GameServer's ret 0 msg for a missing or empty auth_code. Matrix's default
		// for 14 then gives a fresh code, and login ends with "1 ".
		Host.waitFor(() -> ShadowToast.showedToast("授权码为空, 请重新登录"));
		Host.waitFor(() -> !ShadowPlatformJNI.loginBacks.isEmpty());
		assertTrue(ShadowPlatformJNI.loginBacks.get(0).startsWith("1 "));
	}

	@Test
	public void authWithoutAccountNameToastsAndTellsTheGameOfTheFailure() throws Exception {
		// The game server is stopped so its port, taken from Config.webServer, can serve a login
		// answer with ret 1 but an empty accountName.
		server.stop();
		int port = URI.create(com.lannoria.sdk.Config.webServer).getPort();
		HttpServer auth = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		auth.createContext(GameServer.LOGIN_PATH, ex -> {
			byte[] body = "{\"ret\":1,\"id\":\"7\",\"access_token\":\"t\",\"accountName\":\"\"}"
					.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		auth.start();
		try {
			LannoRiaPlatformJNI.login(true);
			Host.waitFor(() -> ShadowToast.showedToast("qihooId或者accessToken或用户名获取失败"));
			// The failure reaches the game as a "0 " callback.
			assertTrue(ShadowPlatformJNI.loginBacks.get(0).startsWith("0 "));
		} finally {
			auth.stop(0);
		}
	}

	@Test
	public void antiAddictionStatusZeroOpensRealNameScreen() {
		// Status 0, unlike Matrix's default 2, leads after sign-in to the real-name screen (10).
		Matrix.setAnswer(11, "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":0}]}}");
		LannoRiaPlatformJNI.login(true);
		Host.waitForScreen(1);
		Host.waitForScreen(10);
	}
}
