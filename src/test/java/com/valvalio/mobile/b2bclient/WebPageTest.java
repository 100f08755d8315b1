/*
 * Tests the in-app web pages, WebviewActivity and MyWebviewActivity, against a local MallServer.
 * Pages are opened by an intent carrying url, title and an optional search flag. The tests then
 * drive each page through the WebView shadow's client callbacks and through the
 * JavaScriptInterface registered as "bridge", as page script would. They cover url resolution and
 * the cookie, which bars a url shows, back handling, the load timeout and retry, bridge calls, and
 * the x5 page's header, progress, title and pay-result hand-off.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.valvalio.mobile.b2bclient.view.ProgressWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
	@Before
	public void setUp() throws Exception {
		server();
	}

	/**
	 * setup() runs the activity through create and resume, so the first load has already been
	 * issued when this returns.
	 */
	private ActivityController<WebviewActivity> page(String url, String search) {
		Intent intent = new Intent().putExtra("url", url).putExtra("title", "页面").putExtra("search", search);
		return Robolectric.buildActivity(WebviewActivity.class, intent).setup();
	}

	private static WebView web(Activity activity) {
		return activity.findViewById(R.id.webView_main);
	}

	private static void back(Activity activity) {
		// onKeyDown is called directly with a back key event, so the activity's own back handling
		// runs.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void webPageLoadsWithCookieShowsItsBarsAndWalksBack() {
		WebviewActivity activity = page("/mobile/pages/mobile/order/orderList.jsp?index=0", "searchH").get();
		// A relative url is resolved against the configured host over http.
		String url = "http://www.mall.example/mobile/pages/mobile/order/orderList.jsp?index=0";
		assertEquals(url, shadowOf(web(activity)).getLastLoadedUrl());
		// The device id is set as a cookie for the page's url.
		assertTrue(cookies(url).contains("deviceId=" + B2BApplication.getId()));
		assertEquals("页面", text(activity, R.id.web_title).getText().toString());
		// The "searchH" flag shows both search buttons, while the menu button web_d stays hidden
		// on this page.
		assertTrue(shown(activity.findViewById(R.id.web_seach)));
		assertTrue(shown(activity.findViewById(R.id.web_seach_order)));
		assertFalse(shown(activity.findViewById(R.id.web_d)));
		// Pull-to-refresh is on here, and off on the detail page below.
		assertTrue(((SwipeRefreshLayout) activity.findViewById(R.id.web_swipe)).isEnabled());

		// When the WebView has history, back goes back inside it; without history, the activity
		// finishes.
		shadowOf(web(activity)).setCanGoBack(true);
		back(activity);
		assertEquals(1, shadowOf(web(activity)).getGoBackInvocations());
		shadowOf(web(activity)).setCanGoBack(false);
		back(activity);
		assertTrue(activity.isFinishing());
	}

	/** A request that is not the page's own fails. */
	private static WebResourceRequest part(final String url) {
		// isForMainFrame returning false marks this as a sub-resource; the other fields are fixed
		// values.
		return new WebResourceRequest() {
			public Uri getUrl() {
				return Uri.parse(url);
			}

			public boolean isForMainFrame() {
				return false;
			}

			public boolean isRedirect() {
				return false;
			}

			public boolean hasGesture() {
				return false;
			}

			public String getMethod() {
				return "GET";
			}

			public Map<String, String> getRequestHeaders() {
				return Collections.emptyMap();
			}
		};
	}

	@Test
	public void detailPageShowsTheMenuTimesOutAndRetries() {
		ActivityController<WebviewActivity> controller = page("http://www.mall.example/mobile/pages/mobile/item/itemDetail.jsp?skuId=1", null);
		WebviewActivity activity = controller.get();
		// Detail pages show the menu button, hide search and turn off pull-to-refresh.
		assertTrue(shown(activity.findViewById(R.id.web_d)));
		assertFalse(shown(activity.findViewById(R.id.web_seach)));
		assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.web_swipe)).isEnabled());

		WebView web = web(activity);
		// An error on a sub-resource must not replace the page with the error view.
		shadowOf(web).getWebViewClient().onReceivedError(web, part("http://www.mall.example/favicon.ico"), new WebResourceError() {
			public int getErrorCode() {
				return WebViewClient.ERROR_FILE_NOT_FOUND;
			}

			public CharSequence getDescription() {
				return "not found";
			}
		});
		assertTrue(shown(activity.findViewById(R.id.web_page)));

		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		looper.idleFor(Duration.ofSeconds(20));
		((JavaScriptInterface) shadowOf(web).getJavascriptInterface("bridge")).setWindowBackResult(true);
		// Pausing and resuming with a back result set reloads the page.
		controller.pause().resume();
		looper.idleFor(Duration.ofSeconds(15));
		assertTrue(shown(activity.findViewById(R.id.web_page)));
		// Fifteen more seconds bring the error page with the err_11 message.
		looper.idleFor(Duration.ofSeconds(15));
		assertTrue(shown(activity.findViewById(R.id.err_page)));
		assertEquals(activity.getString(R.string.err_11), text(activity, R.id.refresh_msg).getText().toString());
		// Refresh swaps the error page for the web page again.
		activity.findViewById(R.id.refresh).performClick();
		assertTrue(shown(activity.findViewById(R.id.web_page)));
	}

	/** A page's leave-confirm is asked first; the pay pages go back to the order list. */
	@Test
	public void backAsksThePagesConfirmAndPayPagesGoToOrders() {
		WebviewActivity activity = page("http://www.mall.example/mobile/pages/mobile/public/advice.jsp", null).get();
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web(activity)).getJavascriptInterface("bridge");
		// Once the page has registered a leave-confirm, back shows it as a dialog and the activity
		// finishes only after it is accepted.
		bridge.setWindowBackConfirm("提示", "意见尚未提交，确定离开？");
		back(activity);
		assertFalse(activity.isFinishing());
		assertEquals("意见尚未提交，确定离开？", answerDialog(true));
		assertTrue(activity.isFinishing());

		activity = page("http://www.shop.example/mobile/userCenter/pay/toOnlinePayResult?strOrderIds=O1", null).get();
		// The pay result page hides its back button.
		assertFalse(shown(activity.findViewById(R.id.webview_back)));
		// Back from the pay result page opens the order list, index 0, in a new WebviewActivity
		// and closes this one.
		back(activity);
		Intent orders = next(activity);
		assertEquals(WebviewActivity.class.getName(), orders.getComponent().getClassName());
		assertTrue(orders.getStringExtra("url").endsWith("order/orderList.jsp?index=0"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pageBridgeOpensClosesToastsLoadsAndConfirms() throws Exception {
		ActivityController<WebviewActivity> controller = page("http://www.mall.example/mobile/pages/mobile/public/advice.jsp", null);
		WebviewActivity activity = controller.get();
		WebView web = web(activity);
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("bridge");

		// Each bridge call is followed by idle(), so any work it posts to the main thread runs
		// before the check.
		bridge.windowOpen("/mobile/pages/mobile/item/itemList.jsp", "列表");
		idle();
		Intent opened = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The relative path becomes an https url on the page's host, and the new page is opened
		// for a result.
		assertEquals("https://www.mall.example/mobile/pages/mobile/item/itemList.jsp", opened.getStringExtra("url"));
		assertEquals("列表", opened.getStringExtra("title"));

		bridge.toast("已加入购物车");
		idle();
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());

		bridge.showLoading();
		idle();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog && loading.isShowing());
		bridge.hideLoading();
		idle();
		// The loading dialog does not close immediately, so 300 ms of looper time let the hide
		// finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(loading.isShowing());

		final boolean[] confirmed = {false};
		// onJsConfirm shows the page's message in a native dialog; accepting it completes the
		// JsResult, which the receiver records.
		shadowOf(web).getWebChromeClient().onJsConfirm(web, "u", "确定删除该商品？", new JsResult(new JsResult.ResultReceiver() {
			@Override
			public void onJsResultComplete(JsResult result) {
				confirmed[0] = true;
			}
		}));
		assertEquals("确定删除该商品？", answerDialog(true));
		assertTrue(confirmed[0]);

		// Resuming with a back result set reloads the page's own url, replacing what was loaded in
		// the meantime.
		web.loadUrl("about:blank");
		bridge.setWindowBackResult(true);
		controller.pause().resume();
		assertEquals("http://www.mall.example/mobile/pages/mobile/public/advice.jsp", shadowOf(web).getLastLoadedUrl());

		// windowBack(true) finishes with RESULT_OK and isResult set in the result intent.
		bridge.windowBack(true);
		idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isResult", false));
	}

	@Test
	public void x5PageLoadsWithItsHeaderTakesTheTitleAndHandsOverPayResults() {
		Intent intent = new Intent().putExtra("url", "http://www.shop.example/mobile/pages/h5/credit/index.jsp");
		MyWebviewActivity activity = Robolectric.buildActivity(MyWebviewActivity.class, intent).setup().get();
		ProgressWebView x5 = activity.findViewById(R.id.webView_main);
		// The x5 view holds a platform WebView as child 0 and a ProgressBar as child 1.
		WebView engine = (WebView) ((ViewGroup) x5).getChildAt(0);
		assertEquals("http://www.shop.example/mobile/pages/h5/credit/index.jsp", shadowOf(engine).getLastLoadedUrl());
		// The load sends X-Requested-With as an empty header.
		assertEquals("", shadowOf(engine).getLastAdditionalHttpHeaders().get("X-Requested-With"));

		shadowOf(engine).getWebChromeClient().onProgressChanged(engine, 40);
		ProgressBar progress = (ProgressBar) ((ViewGroup) x5).getChildAt(1);
		assertEquals(40, progress.getProgress());
		// The first title received becomes the bar's title, and later titles leave it unchanged.
		shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, "信贷中心");
		assertEquals("信贷中心", text(activity, R.id.web_title).getText().toString());
		shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, "其他");
		assertEquals("信贷中心", text(activity, R.id.web_title).getText().toString());

		String result = "http://www.shop.example/mobile/userCenter/pay/toOnlinePayResult?strOrderIds=O1";
		// Finishing on the pay result url hands that url to a WebviewActivity and closes this
		// page.
		shadowOf(engine).getWebViewClient().onPageFinished(engine, result);
		Intent next = next(activity);
		assertEquals(WebviewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(result, next.getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}
}
