package com.lannoria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lannoria.basic.MainActivity;
import com.lannoria.sdk.Config;

import gameserver.GameServer;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The app as the host starts it, the game server stand-in, and waiting for the app's threads. */
public class Host {

	private static final List<Integer> screens = new ArrayList<Integer>();

	public static MainActivity start() {
		screens.clear();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
		idle();
		return activity;
	}

	public static GameServer server(String newestVer, boolean forced, int auto, File apkDir) throws IOException {
		return new GameServer(URI.create(Config.webServer).getPort(), newestVer, forced, auto, apkDir);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the app answers from threads of its own. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.nanoTime() < end);
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the app has opened the channel SDK's screen of that function_code. */
	public static void waitForScreen(MainActivity activity, int functionCode) {
		waitFor(() -> {
			Intent started;
			while ((started = shadowOf(activity).getNextStartedActivity()) != null)
				screens.add(started.getIntExtra("function_code", 0));
			return screens.remove((Integer) functionCode);
		});
	}
}
