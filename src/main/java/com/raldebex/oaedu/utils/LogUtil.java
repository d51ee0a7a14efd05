/*
 * Writes info logs only in debug builds; release builds drop them.
 */
package com.raldebex.oaedu.utils;

import android.util.Log;

import com.raldebex.oaedu.BuildConfig;

public class LogUtil {
	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}
}
