/*
 * Shopping-cart tab, showing a cart web page in a WebView together with the cart item count in
 * MainActivity's badge. loadUrl sets the cookie, shows the web page and schedules runCs, which
 * replaces the page with an error view if loading has not reached 100 percent in time. Callers
 * must cancel a pending runCs before reloading; onPause also cancels it. The title bar's edit and
 * finish buttons call JavaScript functions in the page, and pull-to-refresh or the error view's
 * refresh button reload both the page and the count.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.object.ShoppingCartData;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;

import org.json.JSONObject;

public class OrderFragment extends Fragment {

	Handler handler = new Handler();
	Handler handlerCs = new Handler();
	private WebView webView;
	private ProgressBar bar;
	private LinearLayout finish;
	private LinearLayout edit;
	TextView num;
	RelativeLayout errPage;
	TextView errTitle;
	TextView errRefresh;
	private WebViewBean webViewBean;
	int nums = 0;
	View view;
	private String url = "";
	Runnable runCs;
	SwipeRefreshLayout webSwipe;
	private LogUtils log = LogUtils.hLog();

	int i = 1;

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The title-bar buttons and the badge belong to MainActivity and are reached through its
		// static field, so this view needs that activity to have been created.
		view = inflater.inflate(R.layout.order_main, null);
		url = "http://www.shop.example/mobile/pages/mobile/public/shopCar.jsp";
		finish = (LinearLayout) MainActivity.mainActivity
				.findViewById(R.id.main_finish);
		edit = (LinearLayout) MainActivity.mainActivity
				.findViewById(R.id.main_ed);
		finish.setVisibility(View.GONE);
		edit.setVisibility(View.VISIBLE);
		webView = (WebView) view.findViewById(R.id.order_webview);
		bar = (ProgressBar) view.findViewById(R.id.order_bar);
		num = (TextView) MainActivity.mainActivity.findViewById(R.id.order_nun);
		errPage = (RelativeLayout) view.findViewById(R.id.err_page_order);
		errTitle = (TextView) view.findViewById(R.id.refresh_msg_order);
		errRefresh = (TextView) view.findViewById(R.id.refresh_order);
		// WebViewBean is handed the page views and the URL; its error and success callbacks route
		// to this fragment's showErrPage and showWebPage.
		webViewBean = new WebViewBean(getActivity(), finish, edit, webView, bar,
				url) {

			@Override
			public void showErrPage(int i) {

				OrderFragment.this.showErrPage(i);
			}

			@Override
			public void showWebPage() {

				OrderFragment.this.showWebPage();
			}

			@Override
			public void isBackResult(boolean isResult) {

			}

			@Override
			public void oWindowBack() {
			}

		};

		runCs = new Runnable() {

			@Override
			public void run() {

				// Anything below 100 percent when the delay ends counts as a stalled load and
				// shows error type 1.
				if (webView.getProgress() < 100) {
					showErrPage(1);
				}

			}
		};

		// Edit and finish call the page's shopcartEdit and shopcartFinish JavaScript functions
		// through javascript: URLs.
		edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:shopcartEdit()");
			}
		});
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.loadUrl("javascript:shopcartFinish()");
			}
		});
		webSwipe = (SwipeRefreshLayout) view.findViewById(R.id.order_swipe);
		webSwipe.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		webSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// The count and the page are reloaded together; the timeout check is cancelled
				// first so that the one loadUrl schedules is the only one pending.
				initHttp();
				handlerCs.removeCallbacks(runCs);
				loadUrl();
				// The spinner stops at once instead of waiting for the page to finish loading.
				webSwipe.setRefreshing(false);

			}
		});
		// The count is fetched once here, and again in onResume.
		initHttp();
		errRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handlerCs.removeCallbacks(runCs);
				loadUrl();

			}
		});

		return view;
	}

	/**
	 * Same cart-count request as MainActivity's, including the cached response path; failures
	 * change nothing.
	 */
	private void initHttp() {
		HttpUtils.asyncGet("http://www.shop.example/mobile/shop/shoppingCart/getShopcartItemCount4App.do", null,
				new MaAsyncHttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject jsonObject) {
						successHttp(jsonObject);

					}

					@Override
					protected void onCacheLoaded(JSONObject jsonObject) {
						successHttp(jsonObject);

					}

					@Override
					protected void onFailure(int errorCode, String errorMsg) {
					}

				});
	}

	private void successHttp(JSONObject jsonObject) {
		log.i("JSONObject jsonObject", jsonObject.toString());
		ShoppingCartData shoppingCartData = ShoppingCartData
				.parseShoppingCartData(jsonObject);
		// The badge changes only when the response is marked successful. Example: 0 hides it, 42
		// shows "42" and 120 shows "99+".
		if (shoppingCartData.isSuccess) {
			nums = shoppingCartData.nums;
			if (nums == 0) {
				num.setVisibility(View.GONE);
			} else {

				num.setVisibility(View.VISIBLE);
				if (nums > 99) {
					num.setText("99+");
				} else {
					num.setText(nums + "");
				}
			}
		}
	}

	private void loadUrl() {
		// The cookie for the URL is set before loading, so the page request carries it.
		HttpUtils.setCookie(url);

		// Any earlier error view is cleared before the new load starts.
		showWebPage();
		webView.loadUrl(url);
		// Constants.RSFRESH_TIME, 30 s, before runCs checks the progress.
		handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);
	}

	/**
	 * Stops loading and swaps the web area for the error view; type 1 uses the timeout text
	 * err_11, and any other value uses err_12.
	 */
	private void showErrPage(int i) {
		webView.stopLoading();
		if (i == 1) {
			errTitle.setText(getString(R.string.err_11));
		} else {
			errTitle.setText(getString(R.string.err_12));
		}

		errPage.setVisibility(View.VISIBLE);
		((LinearLayout) view.findViewById(R.id.web_page_order))
				.setVisibility(View.GONE);
	}

	/**
	 * Reverses showErrPage by hiding the error view and showing the web area.
	 */
	private void showWebPage() {
		errPage.setVisibility(View.GONE);
		((LinearLayout) view.findViewById(R.id.web_page_order))
				.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		log.e("onResume", "orderon----Resume");
		// The page and count reload on every resume, so the cart reflects changes made elsewhere.
		loadUrl();
		initHttp();
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume loads the page again and restarts the check.
		handlerCs.removeCallbacks(runCs);
	}

}
