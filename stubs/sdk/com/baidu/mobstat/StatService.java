/*
 * Stand-in for the analytics SDK (stubs/, see README): the app reports its screens and pages
 * here; nothing is collected or sent.
 */
package com.baidu.mobstat;

import android.app.Fragment;
import android.content.Context;
import android.webkit.WebView;

public class StatService {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onResume(Fragment fragment) {
	}

	public static void onPause(Fragment fragment) {
	}

	public static void bindJSInterface(Context context, WebView webView) {
	}
}
