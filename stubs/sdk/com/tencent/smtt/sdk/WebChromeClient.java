/*
 * Stand-in for the X5 engine's WebChromeClient (stubs/, see README): the callbacks the app overrides.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {
	public void onProgressChanged(WebView view, int newProgress) {
	}

	public void onReceivedTitle(WebView view, String title) {
	}
}
