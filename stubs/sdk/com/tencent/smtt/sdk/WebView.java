/*
 * Stand-in for the X5 browser engine's WebView (stubs/, see README): a FrameLayout that hands the
 * work to the platform's android.webkit.WebView inside it, and passes itself back to the clients.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

/**
 * Unlike the X5 WebView, this stub has no goBack, reload or addJavascriptInterface.
 */
public class WebView extends FrameLayout {
	private final android.webkit.WebView engine;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		engine = new android.webkit.WebView(context);
		addView(engine, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(engine.getSettings());
		}
		return settings;
	}

	public void loadUrl(String url) {
		engine.loadUrl(url);
	}

	public void loadUrl(String url, Map<String, String> extraHeaders) {
		engine.loadUrl(url, extraHeaders);
	}

	public void setWebViewClient(final WebViewClient client) {
		// Only these four page callbacks reach the app's client in this stub; the X5 WebView also
		// passes on others, such as onReceivedSslError and shouldInterceptRequest.
		engine.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		engine.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onReceivedTitle(android.webkit.WebView view, String title) {
				client.onReceivedTitle(WebView.this, title);
			}
		});
	}
}
