package com.lannoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.lannoria.basic.MainActivity;
import com.lannoria.platform.common.DialogHelper;
import com.lannoria.platform.update.FileDownload;
import com.lannoria.platform.update.UpdateHelper;
import com.lannoria.sdk.Config;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The app as the host starts it, the game server stand-in, and waiting for the app's threads. */
public class Host {

	/**
	 * Intents already taken from the shadow queue but not yet matched. They are kept so that one
	 * wait does not drop another's intent.
	 */
	private static final List<Intent> started = new ArrayList<Intent>();

	/** As of a new process: no dialog, download or receiver of an earlier run is left. */
	public static void fresh() {
		started.clear();
		// These names must match private static fields of those classes; a rename fails here with
		// an AssertionError.
		setStatic(DialogHelper.class, "dialog", null);
		setStatic(DialogHelper.class, "progressDialog", null);
		setStatic(UpdateHelper.class, "sInstance", null);
		setStatic(FileDownload.class, "_inst", null);
	}

	public static MainActivity start() {
		fresh();
		// Runs the full lifecycle up to resume, then idles so work posted during startup has run.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		idle();
		return activity;
	}

	public static GameServer server(String newestVer, boolean forced, int auto, File apkDir) throws IOException {
		// Listens on the port of Config.webServer so the app's requests reach this server.
		return new GameServer(URI.create(Config.webServer).getPort(), newestVer, forced, auto, apkDir);
	}

	/** The active network, connected, of that ConnectivityManager type. */
	public static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the condition holds, for ten seconds at most; the app answers from
	 * threads of its own. (The clock of this instrumented package is the host's, so steps count.)
	 */
	public static void waitFor(BooleanSupplier condition) {
		// 1000 steps of settle(10) each sleep about 10 ms, which gives the ten-second limit.
		for (int step = 0; !condition.getAsBoolean(); step++) {
			assertTrue("timed out", step < 1000);
			settle(10);
		}
	}

	/** Runs the main looper for a while, for what must not happen. */
	public static void settle(long millis) {
		// settle(10) sleeps twice for 5 ms, with idles between. Values below 5 only idle once at
		// the end.
		for (long step = 0; step < millis; step += 5) {
			idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	/** Waits until the app has started an activity matching the test; its intent. */
	public static Intent waitForStarted(Predicate<Intent> test) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next;
			// Drains every new start, so intents that do not match this test stay available to
			// later calls.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				started.add(next);
			for (Intent intent : started) {
				// Removing the match stops one started intent from satisfying two waits.
				if (test.test(intent) && started.remove(found[0] = intent))
					return true;
			}
			return false;
		});
		return found[0];
	}

	/** Waits until the app has opened the channel SDK's screen of that function_code; its intent. */
	public static Intent waitForScreen(int functionCode) {
		// A missing extra reads as 0, so a functionCode of 0 would match any started activity.
		return waitForStarted(intent -> intent.getIntExtra("function_code", 0) == functionCode);
	}

	/** A private field of the app's object, for what only the screen shows. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			// Looks only at the runtime class itself; fields declared in superclasses are not
			// found.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void setStatic(Class<?> owner, String name, Object value) {
		try {
			Field f = owner.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
