/*
 * Robolectric tests of MainActivity startup. With a network, creating the activity and running the
 * main looper loads the game id and channel from configuration and adds exactly one view under the
 * content root. A wake lock is held only between resume and pause. With no active network, a
 * dialog asks the user to set up the network and no view is added.
 */
package com.lannoria.basic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.lannoria.Host;
import com.lannoria.platform.common.ThirdSdkAdapter;
import com.lannoria.sdk.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		// Resets static dialogs and singletons that would otherwise carry over from an earlier
		// test in the same process.
		Host.fresh();
	}

	private static int engineViews(MainActivity activity) {
		// The tests read one child of the content root as the engine view being present and zero
		// as the engine not started.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount();
	}

	@Test
	public void startInitsPlatformThenEngineAndHoldsWakeLockWhileResumed() {
		// Cleared first so the check below proves that create itself loaded the id.
		Config.gameId = null;
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Startup finishes in posted messages, so the looper must run before anything is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("30002", Config.gameId);
		assertEquals("365you", ThirdSdkAdapter.channel);
		assertEquals(1, engineViews(controller.get()));

		controller.start().resume();
		// ShadowPowerManager keeps the latest wake lock created; it must be held after resume and
		// released by pause.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.stop().destroy();
	}

	@Test
	public void offlineShowsNetworkDialogAndEngineDoesNotStart() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what BaseHelper.isConnected reads as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("网络连接失败，请设置网络！", shadowOf(dialog).getMessage().toString());
		assertEquals(0, engineViews(controller.get()));
	}
}
