/*
 * Stand-in for the X5 engine's WebSettings (stubs/, see README): each setting is handed to the
 * platform WebView's settings.
 */
package com.tencent.smtt.sdk;

/**
 * Only the setters the app calls exist in this stub; the X5 WebSettings also has others, such as
 * setUserAgentString and setTextZoom, and getters such as getUserAgentString.
 */
public class WebSettings {
	public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;

	public enum LayoutAlgorithm {
		NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
	}

	private final android.webkit.WebSettings settings;

	WebSettings(android.webkit.WebSettings settings) {
		this.settings = settings;
	}

	public void setCacheMode(int mode) {
		settings.setCacheMode(mode);
	}

	public void setLayoutAlgorithm(LayoutAlgorithm algorithm) {
		settings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(algorithm.name()));
	}

	public void setDefaultTextEncodingName(String encoding) {
		settings.setDefaultTextEncodingName(encoding);
	}

	public void setLoadWithOverviewMode(boolean flag) {
		settings.setLoadWithOverviewMode(flag);
	}

	public void setSaveFormData(boolean flag) {
		settings.setSaveFormData(flag);
	}

	public void setSupportZoom(boolean flag) {
		settings.setSupportZoom(flag);
	}

	public void setBuiltInZoomControls(boolean flag) {
		settings.setBuiltInZoomControls(flag);
	}

	public void setDisplayZoomControls(boolean flag) {
		settings.setDisplayZoomControls(flag);
	}

	public void setUseWideViewPort(boolean flag) {
		settings.setUseWideViewPort(flag);
	}

	public void setSavePassword(boolean flag) {
		settings.setSavePassword(flag);
	}

	public void setGeolocationEnabled(boolean flag) {
		settings.setGeolocationEnabled(flag);
	}

	public void setDomStorageEnabled(boolean flag) {
		settings.setDomStorageEnabled(flag);
	}

	public void setJavaScriptEnabled(boolean flag) {
		settings.setJavaScriptEnabled(flag);
	}

	public void setAppCacheEnabled(boolean flag) {
		settings.setAppCacheEnabled(flag);
	}

	public void setSupportMultipleWindows(boolean flag) {
		settings.setSupportMultipleWindows(flag);
	}

	public void setAllowFileAccess(boolean flag) {
		settings.setAllowFileAccess(flag);
	}

	public void setAllowFileAccessFromFileURLs(boolean flag) {
		settings.setAllowFileAccessFromFileURLs(flag);
	}

	public void setAllowUniversalAccessFromFileURLs(boolean flag) {
		settings.setAllowUniversalAccessFromFileURLs(flag);
	}

	public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
		settings.setJavaScriptCanOpenWindowsAutomatically(flag);
	}

	public void setLoadsImagesAutomatically(boolean flag) {
		settings.setLoadsImagesAutomatically(flag);
	}
}
