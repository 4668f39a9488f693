/*
 * Eager singleton that reports whether external storage is mounted and gives its path.
 */
package com.taltalia.eyehd.utils;

import android.os.Environment;

public class SdCard {
	private static SdCard instance = new SdCard();

	private SdCard() {

	}

	public static SdCard getInstance() {
		return instance;
	}

	public boolean isAvailable() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public String getSdCardPath() {
		String path = null;
		if (isAvailable()) {
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		// Null when storage is not mounted, so callers must check it.
		return path;
	}
}
