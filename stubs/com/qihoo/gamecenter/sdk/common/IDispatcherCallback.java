package com.qihoo.gamecenter.sdk.common;

/**
 * Stand-in for the channel SDK's callback: the answer of one SDK call.
 */
public interface IDispatcherCallback {

	void onFinished(String data);
}
