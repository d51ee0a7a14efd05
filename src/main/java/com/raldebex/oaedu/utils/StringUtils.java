package com.raldebex.oaedu.utils;

import java.util.regex.Pattern;

public class StringUtils {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * True for null, blank text and "null", which optString gives for a JSON null.
	 */
	public static boolean isEmpty2(String s) {
		return s == null || s.trim().length() == 0 || s.equals("null");
	}

	public static boolean isEmail(String s) {
		return s != null && EMAIL.matcher(s).matches();
	}

	/**
	 * The extension of a file path with its dot, such as ".jpg"; "" when the path has none.
	 */
	public static String getImageSuffix(String path) {
		if (isEmpty2(path)) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		return dot > path.lastIndexOf('/') ? path.substring(dot) : "";
	}
}
