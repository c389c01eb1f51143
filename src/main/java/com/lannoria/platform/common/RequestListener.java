package com.lannoria.platform.common;

import com.lannoria.platform.exception.ZenException;

/**
 * 网络请求接口
 * 
 */
public interface RequestListener {

	/**
	 * 请求完成时的回调
	 * 
	 * @param response
	 *            请求结果
	 */
	public void onComplete(String response);

	/**
	 * 请求失败时的回调
	 * 
	 * @param e
	 *            抛出ZenException
	 */
	public void onError(ZenException e);

}
