/*
 * Shows a short toast through the global application context.
 */
package com.raldebex.oaedu.utils;

import android.widget.Toast;

public class ToastUtil {
	public static void show(String msg) {
		Toast.makeText(Global.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
