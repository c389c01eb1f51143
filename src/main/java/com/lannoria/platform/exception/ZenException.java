/*
 * Checked exception that carries an integer error code with its message; the one-argument
 * constructor uses ZenDefine.FAILED_CODE. BaseHelper.handleException turns it into the game's JSON
 * error.
 */
package com.lannoria.platform.exception;

import com.lannoria.platform.ZenDefine;

/**
 * 平台异常, 带错误码和错误信息
 */
public class ZenException extends Exception {
	private static final long serialVersionUID = 1L;
	private int errorCode;

	public ZenException(String msg) {
		this(ZenDefine.FAILED_CODE, msg);
	}

	public ZenException(int code, String msg) {
		super(msg);
		errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ZenException[" + errorCode + "]: " + getMessage();
	}
}
