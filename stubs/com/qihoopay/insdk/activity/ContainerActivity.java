package com.qihoopay.insdk.activity;

import android.app.Activity;

/**
 * Stand-in for the channel SDK's screen host: an empty activity; Matrix gives the screen's answer.
 */
public class ContainerActivity extends Activity {
}
