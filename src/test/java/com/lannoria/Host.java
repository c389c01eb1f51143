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
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** The app as the host starts it, the game server stand-in, and waiting for the app's threads. */
public class Host {

	private static final List<Intent> screens = new ArrayList<Intent>();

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

	/** Waits until the app has opened the channel SDK's screen of that function_code; its intent. */
	public static Intent waitForScreen(MainActivity activity, int functionCode) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent started;
			while ((started = shadowOf(activity).getNextStartedActivity()) != null)
				screens.add(started);
			for (Intent intent : screens) {
				if (intent.getIntExtra("function_code", 0) == functionCode && screens.remove(found[0] = intent))
					return true;
			}
			return false;
		});
		return found[0];
	}

	/** A private field of the app's object, for what only the screen shows. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
