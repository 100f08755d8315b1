/*
 * Base bridge object for page scripts in a WebView; JavaScript can call the methods marked
 * @JavascriptInterface. The platform invokes these methods on a background thread, so the concrete
 * methods that do work post it to the supplied Handler before touching the Activity or dialogs.
 * windowOpen starts WebviewActivity for a result, and windowBack(boolean) answers that result and
 * finishes the screen, forming a parent-child round trip. Abstract methods leave screen-specific
 * reactions to subclasses.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;

public abstract class JavaScriptInterface {
	/**
	 * Posted work runs on this Handler's looper thread, not the thread JavaScript called from.
	 */
	final Handler mHandler;
	WebView mWebView;
	Activity mActivity;
	private LogUtils log = LogUtils.hLog();

	public JavaScriptInterface(Activity activity, Handler handler, WebView Webview) {
		mHandler = handler;
		mWebView = Webview;
		mActivity = activity;
	}

	/**
	 * OpenWindow unite function to create a new window
	 **/
	@JavascriptInterface
	public void windowOpen(final String url, final String title) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				// "http" also matches "https". Any other value is treated as a site path, so
				// "/p.jsp" becomes DOMAIN1 + "/p.jsp".
				if(url.startsWith("http")){
					intent.putExtra("url", url);
				}else{
					intent.putExtra("url", Constants.DOMAIN1+url);
				}
				intent.putExtra("title", title);
				intent.setClass(mActivity, WebviewActivity.class);
				log.e("windowOpen", "跳转页面");
				mActivity.startActivityForResult(intent, Constants.REQUEST_CODE1);
			}
		});

	}
	@JavascriptInterface
	public void windowBack() {


	}

	@JavascriptInterface
	public void windowBack(final boolean isResult){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("isResult", isResult);
				// Returns RESULT_OK and isResult to the activity that started this one, for
				// example a page opened by windowOpen with REQUEST_CODE1, and then closes this
				// screen.
				mActivity.setResult(Activity.RESULT_OK, intent);
				mActivity.finish();
			}
		});
	}

	@JavascriptInterface
	public void toast(final String msg) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				log.e("openWindow", msg);
				ToastUtils.showToast(B2BApplication.getContext(), msg);
			}
		});
	}

	@JavascriptInterface
	public void showLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				log.e("openWindow", "showLoading");
				DialogUtils.showProgressDialog(mActivity, R.string.dialog);
			}
		});
	}

	@JavascriptInterface
	public void hideLoading() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				log.e("openWindow", "hideLoading");
				DialogUtils.cancelProgressDialog();
			}
		});
	}

	@JavascriptInterface
	public abstract void editOver();

	@JavascriptInterface
	public abstract void finishOver();

	@JavascriptInterface
	public abstract void setWindowBackConfirm(String titles,String message);

	@JavascriptInterface
	public abstract void updateShopCatCount(int data);
	@JavascriptInterface
	public void setWindowBackResult(boolean isResult){

	}
}
