/*
 * Robolectric shadow that replaces the game's two native callbacks. Each call is logged and then
 * added as "result text" to a static list that tests read. The lists are copy-on-write, so the
 * app's own threads can add to them while the test thread reads. Nothing here clears them.
 */
package com.lannoria;

import android.util.Log;

import com.lannoria.platform.LannoRiaPlatformJNI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Captures what reaches the native game. */
@Implements(LannoRiaPlatformJNI.class)
public class ShadowPlatformJNI {
	public static final List<String> loginBacks = new CopyOnWriteArrayList<String>();
	public static final List<String> payBacks = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void onLoginBack(int result, String accessToken) {
		Log.i("LannoRiaPlatformJNI", "onLoginBack(" + result + ", " + accessToken + ")");
		// Joined with one space, so result 0 with token abc is stored as "0 abc", and a null token
		// appears as "null".
		loginBacks.add(result + " " + accessToken);
	}

	@Implementation
	protected static void onPayBack(int result, String payResult) {
		Log.i("LannoRiaPlatformJNI", "onPayBack(" + result + ", " + payResult + ")");
		payBacks.add(result + " " + payResult);
	}
}
