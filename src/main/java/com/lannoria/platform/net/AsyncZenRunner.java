/*
 * Each request runs NetworkManager.openUrl on a new thread, so the listener's callbacks run on
 * that background thread. A null listener means the result is discarded.
 */
package com.lannoria.platform.net;

import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.exception.ZenException;

public class AsyncZenRunner {

	public static void request(final String url, final NetworkParameters params,
			final String httpMethod, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					String resp = NetworkManager.openUrl(url, httpMethod, params);
					if (listener != null)
						listener.onComplete(resp);
				} catch (ZenException e) {
					if (listener != null)
						listener.onError(e);
				}
			}
		}.start();
	}

}
