package com.qihoopay.insdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the channel SDK (sign-in and billing). Each call answers on the main thread, as a
 * screen's result would, with the answer kept for the intent's function_code: sign-in (1) and
 * switch account (14) a fresh authorization code, pay (2) unpaid, quit (9) the exit choice,
 * anti-addiction (11) an adult, real-name (10) and self check (12) an empty result. Only a
 * test's own call to setAnswer changes an answer.
 */
public class Matrix {
	private static final Map<Integer, String> answers = new HashMap<Integer, String>();

	/** Keeps answer for the function code; null gives the default back. */
	public static void setAnswer(int functionCode, String answer) {
		answers.put(functionCode, answer);
	}

	public static void init(Activity activity, boolean isLandscape, IDispatcherCallback callback) {
		answer(callback, "{\"error_code\":0}");
	}

	public static void invokeActivity(final Context context, final Intent intent, IDispatcherCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				context.startActivity(intent);
			}
		});
		execute(context, intent, callback);
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		String data = answers.get(code);
		answer(callback, data != null ? data : defaultAnswer(code));
	}

	public static void destroy(Context context) {
	}

	private static String defaultAnswer(int code) {
		switch (code) {
		case 1:
		case 14:
			return "{\"errno\":0,\"data\":{\"code\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}}";
		case 2:
			return "{\"error_code\":-1,\"error_msg\":\"用户取消支付\"}";
		case 9:
			return "{\"which\":1,\"label\":\"退出游戏\"}";
		case 11:
			return "{\"error_code\":0,\"content\":{\"ret\":[{\"status\":2}]}}";
		default:
			return "";
		}
	}

	private static void answer(final IDispatcherCallback callback, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onFinished(data);
			}
		});
	}
}
