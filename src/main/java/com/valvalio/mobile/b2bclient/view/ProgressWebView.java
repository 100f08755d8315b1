/*
 * The bar is a child view of the web view. Every chrome client given is wrapped, so each progress
 * update reaches the bar before it is passed on.
 */
package com.valvalio.mobile.b2bclient.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * An X5 WebView with a thin progress bar along its top that follows the page load.
 */
public class ProgressWebView extends WebView {
	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// Full width and 6 pixels tall; setMax(100) above matches the 0 to 100 progress values.
		addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 6));
		// Installs the wrapper at once, so the bar follows loads even if no client is ever set.
		setWebChromeClient(new WebChromeClient());
	}

	@Override
	public void setWebChromeClient(final WebChromeClient client) {
		super.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Hidden once loading completes; any lower value shows it again.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				client.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				client.onReceivedTitle(view, title);
			}
		});
	}
}
