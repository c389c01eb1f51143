/*
 * Robolectric tests of platform helpers on a started MainActivity. They cover the shortcut
 * reminder's schedule and its launcher broadcasts, and RequestListenerHelper passing each call to
 * every listener. They also check LayoutUtils sizes on a fixed screen, and DialogHelper's rules:
 * one alert at a time, cancelling loading dialogs and a percent progress dialog. ShadowSystemClock
 * moves time, so reminder intervals are checked in whole days without waiting.
 */
package com.lannoria.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.lannoria.Host;
import com.lannoria.basic.MainActivity;
import com.lannoria.platform.common.DialogHelper;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.RequestListenerHelper;
import com.lannoria.platform.exception.ZenException;
import com.lannoria.util.LayoutUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = Host.start();
	}

	private static void days(int days) {
		// Moves the Robolectric clock forward; the shortcut checks below see the new time.
		ShadowSystemClock.advanceBy(Duration.ofDays(days));
	}

	private void confirmLatestAlert() {
		// Clicks the latest alert's positive button and runs the looper so its handler finishes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
	}

	@Test
	public void shortcutRemindsAfter4PowNDaysAndNeverOnceInstalled() {
		assertTrue(new ShortcutHelper(activity).needToRemind());
		new ShortcutHelper(activity).showRemindDialog(MainActivity.class, android.R.drawable.sym_def_app_icon);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Intervals count from the last reminder shown: after the first, 3 days is too early and 4
		// is due; after the second, 15 is too early and 16 is due.
		days(3);
		assertFalse(new ShortcutHelper(activity).needToRemind());
		days(1);
		assertTrue(new ShortcutHelper(activity).needToRemind());

		new ShortcutHelper(activity).showRemindDialog(MainActivity.class, android.R.drawable.sym_def_app_icon);
		days(15);
		assertFalse(new ShortcutHelper(activity).needToRemind());
		days(1);
		assertTrue(new ShortcutHelper(activity).needToRemind());

		// Confirming installs the shortcut, after which no reminder is due, even 1000 days later.
		confirmLatestAlert();
		days(1000);
		assertFalse(new ShortcutHelper(activity).needToRemind());
	}

	@Test
	public void shortcutInstallAndUninstallBroadcastToLauncher() {
		new ShortcutHelper(activity).showRemindDialog(MainActivity.class, android.R.drawable.sym_def_app_icon);
		confirmLatestAlert();
		new ShortcutHelper(activity).uninstallShortcut(MainActivity.class);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Among the broadcasts, the install intent is second to last and the uninstall intent is
		// last.
		Intent install = sent.get(sent.size() - 2);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		assertEquals("兰诺莉亚", install.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(MainActivity.class.getName(),
				install.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT).getComponent().getClassName());
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE));
		// The extra is read with a default of true, so false proves the helper set it.
		assertFalse(install.getBooleanExtra("duplicate", true));
		Intent uninstall = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.UNINSTALL_SHORTCUT", uninstall.getAction());
		assertEquals("兰诺莉亚", uninstall.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		activity.getApplicationInfo().labelRes = 0;
		activity.getApplicationInfo().nonLocalizedLabel = "";
		// With an empty app label, install only shows a toast and sends no broadcast, so the count
		// stays the same.
		new ShortcutHelper(activity).installShortcut(MainActivity.class, android.R.drawable.sym_def_app_icon);
		assertTrue(ShadowToast.showedToast("获取应用名称失败, 无法创建快捷方式"));
		assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void requestListenerHelperCallsEveryListenerInOrder() {
		List<String> calls = new ArrayList<String>();
		RequestListenerHelper helper = new RequestListenerHelper();
		RequestListener first = listener("first", calls);
		helper.addRequestListener(first);
		helper.addRequestListener(listener("second", calls));
		helper.onComplete("ok");
		helper.onError(new ZenException("bad"));
		assertTrue(helper.removeRequestListener(first));
		helper.onComplete("again");
		// Listeners are called in the order they were added, for completion and error alike; a
		// removed listener gets no later calls.
		assertEquals(List.of("first ok", "second ok", "first bad", "second bad", "second again"), calls);
	}

	private static RequestListener listener(String name, List<String> calls) {
		return new RequestListener() {
			public void onComplete(String response) {
				calls.add(name + " " + response);
			}

			public void onError(ZenException e) {
				calls.add(name + " " + e.getMessage());
			}
		};
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-mdpi")
	public void layoutUtilsSizesFromDisplay() {
		View view = new View(activity);
		assertArrayEquals(new int[] { 456, 342 }, LayoutUtils.resizeView(activity, view));
		assertArrayEquals(new int[] { 615, 436 }, LayoutUtils.resizeLargeView(activity, view));
		assertNotNull(LayoutUtils.getAppIcon(activity));
	}

	@Test
	public void dialogHelperRules() {
		List<String> calls = new ArrayList<String>();
		DialogHelper.showDialog(activity, "一", "第一个", "确定", "取消", null, (d, which) -> calls.add(
				"negative, showing " + ((AlertDialog) d).isShowing()));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		DialogHelper.showDialog(activity, "二", "第二个", null);
		// While the first alert shows, a second showDialog shows nothing new, so the latest alert
		// is still the first.
		assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.idle();
		// The negative listener sees isShowing false, so it runs after the dialog has been
		// dismissed.
		assertEquals(List.of("negative, showing false"), calls);

		DialogHelper.showLoading(activity, "加载中", (DialogInterface.OnCancelListener) d -> calls.add("cancelled"));
		DialogHelper.hideLoading();
		Host.idle();
		// hideLoading cancels the loading dialog rather than only dismissing it, so the cancel
		// listener runs.
		assertEquals("cancelled", calls.get(1));

		DialogHelper.showLoadingPercent(activity, "正在下载...");
		ProgressDialog percent = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(100, percent.getMax());
		DialogHelper.updateProgress(50);
		// The percent dialog's maximum is 100, and updateProgress sets the value directly: 50
		// shows as 50.
		assertEquals(50, percent.getProgress());
	}
}
