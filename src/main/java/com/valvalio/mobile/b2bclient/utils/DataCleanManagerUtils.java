/*
 * Measures and empties a cache folder: getCacheSize sums file lengths recursively through sizeOf,
 * and deleteFilesByDirectory removes only the folder's direct files.
 */
package com.valvalio.mobile.b2bclient.utils;

import java.io.File;
import java.math.BigDecimal;

public class DataCleanManagerUtils {
	private static final String[] UNITS = {"B", "KB", "MB", "GB"};

	/**
	 * The size of everything under the folder, e.g. "512B", "1.50KB", "2.00MB".
	 */
	public static String getCacheSize(File dir) {
		long size = sizeOf(dir);
		double value = size;
		int unit = 0;
		// Divides by 1024 at most three times, so 1536 bytes becomes 1.5 and prints "1.50KB",
		// while 3072 GB stays "3072.00GB".
		while (value >= 1024 && unit < UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		if (unit == 0) {
			return size + UNITS[0];
		}
		return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + UNITS[unit];
	}

	private static long sizeOf(File file) {
		// Null when the path is not a readable folder; a plain file then counts by its length.
		File[] children = file.listFiles();
		if (children == null) {
			return file.isFile() ? file.length() : 0;
		}
		long size = 0;
		for (File child : children) {
			size += sizeOf(child);
		}
		return size;
	}

	/**
	 * Deletes the files in the folder.
	 */
	public static void deleteFilesByDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
