/*
 * Reports whether external storage is mounted and gives its root folder path for building file
 * paths.
 */
package com.raldebex.oaedu.utils.file;

import android.os.Environment;

public class CommonUtil {
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** The external storage folder, ending in "/". */
	public static String getRootFilePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	}
}
