/*
 * Converts dp to pixels by delegating to Utils.dip2px.
 */
package com.melvetra.yuemeclient.util;

import android.content.Context;

/**
 * dp与px的换算
 */
public class DipPxUtil {

	public static int dip2px(Context context, float dpValue) {
		return Utils.dip2px(context, dpValue);
	}
}
