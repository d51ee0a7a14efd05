/*
 * Encodes a bitmap as PNG bytes; PNG is lossless, so the quality 100 has no effect.
 */
package com.raldebex.oaedu.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ViewToolsUtils {
	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
