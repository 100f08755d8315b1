package com.valvalio.mobile.b2bclient.utils;

import android.util.Log;

/**
 * Logging: one shared instance; the message may be a String, a boolean or any other value.
 */
public class LogUtils {
	private static final LogUtils instance = new LogUtils();

	public static LogUtils hLog() {
		return instance;
	}

	public void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void e(String tag, Object msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
