/*
 * Creates a folder together with any missing parent folders.
 */
package com.raldebex.oaedu.utils.file;

import java.io.File;

public class FileHelper {
	public static void createDirectory(String path) {
		new File(path).mkdirs();
	}
}
