/*
 * Holds a process-wide Context in a static field, which XHttpClient reads for cookies and posts.
 */
package com.raldebex.oaedu.utils;

import android.content.Context;

public class Global {
	public static Context mContext;

	public synchronized static void setApplicationContext(Context mContext) {
		Global.mContext = mContext;

	}
	public static Context getApplicationContext() {
		return mContext;
	};
}
