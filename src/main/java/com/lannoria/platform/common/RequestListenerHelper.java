/*
 * Fans each onComplete and onError call out to every registered listener in the order they were
 * added. A listener added twice is called twice, and remove drops only its first registration.
 */
package com.lannoria.platform.common;

import com.lannoria.platform.exception.ZenException;

import java.util.ArrayList;
import java.util.List;

public class RequestListenerHelper implements RequestListener {

	private List<RequestListener> listeners = new ArrayList<RequestListener>();

	public void addRequestListener(RequestListener listener) {
		listeners.add(listener);
	}

	public boolean removeRequestListener(RequestListener listener) {
		return listeners.remove(listener);
	}

	@Override
	public void onComplete(String response) {
		for (RequestListener listener : listeners) {
			listener.onComplete(response);
		}
	}

	@Override
	public void onError(ZenException e) {
		for (RequestListener listener : listeners) {
			listener.onError(e);
		}
	}

}
