package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine and the native game are not in this
 * repository): init() puts a plain view where the engine's surface would be.
 */
public class Cocos2dxActivity extends Activity {

	public void init() {
		// Unlike the engine's init, no GL renderer or render thread is started.
		View surface = new View(this);
		surface.setBackgroundColor(Color.BLACK);
		setContentView(surface);
		Log.i("Cocos2dxActivity", "engine init: surface in place");
	}
}
