/*
 * Converts dp to pixels with the display density, rounding half up: 9dp at density 1.5 gives
 * (int)(13.5 + 0.5) = 14.
 */
package com.lannoria.util;

import android.content.Context;

public class Util {

	/**
	 * dp转换为px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
