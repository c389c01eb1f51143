/*
 * Hosts the Cocos2d-x game screen and loads the native "game" library once, when the class loads.
 * It ties a shared LannoRiaPlatform instance to this activity's lifecycle. onCreate gives the
 * platform a handler and this activity as context before calling init, whose onComplete then runs
 * this activity's init. Later lifecycle callbacks and activity results are forwarded to the
 * platform after the superclass call.
 */
package com.lannoria.basic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.lannoria.platform.LannoRiaPlatform;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.exception.ZenException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
	
	LannoRiaPlatform platform = null;
	PowerManager powerManager = null;
	PowerManager.WakeLock wakeLock = null;
	
	static {
		System.loadLibrary("game");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platform = LannoRiaPlatform.getInstance();
        // platform.new builds the handler as an inner-class instance bound to this same platform
        // object.
        platform.setHandler(platform.new ZenHandler());
        platform.setContext(MainActivity.this);
        //初始化渠道和平台（建议在onCreate中调用）
        platform.init(new RequestListener(){
			@Override
			public void onError(ZenException error) {
				
			}
			@Override
			public void onComplete(String result) {
				MainActivity.this.init();
				
			}
        });
        
        //不灭屏
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The lock is only created here; onResume acquires it and onPause releases it, so the
        // screen stays on only while the activity is in the foreground.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        wakeLock.acquire();
        platform.onResume();
    }
	
    @Override
    protected void onPause() {
        super.onPause();
        wakeLock.release();
        platform.onPause();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        platform.onStop();
    }
    
    @Override
    protected void onDestroy() {
		super.onDestroy();
		platform.onDestroy();
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		platform.onActivityResult(requestCode, resultCode, data);
	}
}
