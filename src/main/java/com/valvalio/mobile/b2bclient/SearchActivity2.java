/*
 * Runs an order search screen that switches between a history panel and an in-page results view.
 * Submitting text from the keyboard or tapping a history row moves that term to the front of the
 * stored history, builds the search address from it, sets device cookies and loads the address in
 * the WebView. A delayed task shows an error page if that load has not finished in time. goneBack
 * and visibleBack flip the two panels, and the back key, onResume and the refresh button behave
 * according to which panel is showing. The history list field is shared with the adapter, so edits
 * to it appear after notifyDataSetChanged.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils.ResultListener;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.view.NoScrollListview;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SearchActivity2 extends MyBaseActivity {

	private LinearLayout back, f1, f2;
	private TextView cance, clearHistory;
	private EditText editText;
	NoScrollListview listView;
	private SearchAdapter searchAdapter;
	ArrayList<String> list;
	/**
	 * Search address used by loadUrl, onResume and the refresh button; it starts with an empty
	 * term and is replaced by each search.
	 */
	String url = "http://www.b2b-mall.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=";
	private WebView webView;
	private WebViewBean webViewBean;
	ProgressBar bar;
	RelativeLayout errPage;
	TextView errRefresh;
	TextView errTitle;
	Handler handler = new Handler();
	/**
	 * handlerCs runs runCs, the load timeout, which loadUrl posts and onDestroy removes.
	 */
	Handler handlerCs = new Handler();
	Runnable runCs;
	/**
	 * Set from the WebViewBean's isBackResult callback.
	 */
	boolean isResult = false;
	private LogUtils log = LogUtils.hLog();
	private ImageView cha;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search2_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TranslucentStatusUtils.setTranslucentStatus(true, this);
		}
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);// 状态栏透明需打开此句
		mTintManager.setStatusBarTintResource(R.color.color_background);// 通知栏所需颜色
		back = (LinearLayout) findViewById(R.id.search2_back);
		f1 = (LinearLayout) findViewById(R.id.s_f1);
		f2 = (LinearLayout) findViewById(R.id.ss_f2);
		editText = (EditText) findViewById(R.id.search2_edit);
		listView = (NoScrollListview) findViewById(R.id.search2_list);
		listView.setEmptyView(findViewById(R.id.search_5history));
		cance = (TextView) findViewById(R.id.cance2);
		bar = (ProgressBar) findViewById(R.id.pro_bar_s);
		webView = (WebView) findViewById(R.id.web_s);
		cha = (ImageView) findViewById(R.id.iv_backspace);
		clearHistory = (TextView) findViewById(R.id.clear_histouy2);
		errPage = (RelativeLayout) findViewById(R.id.err_page_search);
		errTitle = (TextView) findViewById(R.id.refresh_msg_search);
		errRefresh = (TextView) findViewById(R.id.refresh_search);
		// Start in history mode so the search field and the saved history show first.
		goneBack();
		// Builds the WebViewBean with the starting address; its callbacks send error and page
		// display back into this activity.
		initWebview();
		runCs = new Runnable() {

			@Override
			public void run() {
				// A load that is still below 100 percent when the timeout fires is stopped and
				// reported as error type 1; a finished load is left alone.
				if (webView.getProgress() < 100) {
					webView.stopLoading();
					showErrPage(1);
				}
			}
		};
		cha.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.setText("");
			}
		});
		cance.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		errRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				log.e("ssss", "ss");
				loadUrl(url);
			}
		});
		editText.setHint(R.string.search_2_hint);
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goneBack();
			}
		});
		editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon shows only while the field holds text, and stays in the layout
				// while hidden.
				if (s.length() > 0) {
					cha.setVisibility(View.VISIBLE);
				} else {
					cha.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		editText.setOnTouchListener(new OnTouchListener() {

			// Returning true on ACTION_UP consumes the tap, so the normal focus and click handling
			// does not run; focus and the keyboard are therefore given here by hand.
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					goneBack();
					editText.requestFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(editText, 0);
					return true;
				}
				return false;
			}
		});
		editText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Handles the keyboard's search action, or Enter from a hardware key when an event
				// is present; returning true stops the editor from acting on it further.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH)
						|| ((event != null)
								&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					String h = editText.getText().toString();
					// Blanks are stripped only to test for emptiness and to form the query, while
					// history keeps the text as typed, so "ab c" is stored as "ab c" but searched
					// as "abc".
					String hist = h.replace(" ", "");
					if ("".equals(hist)) {
						ToastUtils.showToast(B2BApplication.getContext(),
								"请输入搜索内容");
					} else {
						// Dropping an equal entry before writeHistory puts the term back at the
						// front, so a repeated search moves to the top instead of appearing twice.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).toString().equals(h)) {
								list.remove(i);
							}
						}
						writeHistory(h);
						visibleBack();
						// Uri.encode percent-escapes the term, so characters such as & or
						// non-ASCII text stay inside the query value.
						url = "http://www.b2b-mall.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName="
								+ Uri.encode(hist);
						// Hide the keyboard and drop focus so the results view is not covered.
						colseJP();
						editText.clearFocus();
						setUrl(url);
						// A fresh adapter over the same list, with the clear-history link shown
						// only when at least one entry exists.
						searchAdapter = new SearchAdapter(SearchActivity2.this,
								list);
						listView.setAdapter(searchAdapter);
						listView = (NoScrollListview) findViewById(R.id.search2_list);
						if (searchAdapter.getCount() == 0) {
							clearHistory.setVisibility(View.GONE);
						} else {
							clearHistory.setVisibility(View.VISIBLE);
						}
						searchAdapter.notifyDataSetChanged();
					}
					return true;
				}
				return false;
			}
		});
		// Stored history is loaded before the first adapter is built; the adapter holds this list
		// by reference.
		list = readHistory();
		searchAdapter = new SearchAdapter(SearchActivity2.this, list);
		if (searchAdapter.getCount() == 0) {
			clearHistory.setVisibility(View.GONE);
		} else {
			clearHistory.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The term is read back from the row's text view, which getView filled from the
				// list at that position.
				TextView textView = (TextView) view
						.findViewById(R.id.search_list_history);
				String s = textView.getText().toString();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).toString().equals(s)) {
						list.remove(i);
					}
				}
				writeHistory(s);
				visibleBack();
				url = "http://www.b2b-mall.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=" + Uri.encode(s);
				// Puts the chosen term into the field so it matches the results being shown.
				editText.setText(s);
				colseJP();
				editText.clearFocus();
				setUrl(url);
				searchAdapter = new SearchAdapter(SearchActivity2.this, list);
				listView.setAdapter(searchAdapter);
				listView = (NoScrollListview) findViewById(R.id.search2_list);
				if (searchAdapter.getCount() == 0) {
					clearHistory.setVisibility(View.GONE);
				} else {
					clearHistory.setVisibility(View.VISIBLE);
				}
				searchAdapter.notifyDataSetChanged();
			}
		});
		clearHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showMessage(SearchActivity2.this,
						getString(R.string.history_clear), "",
						new ResultListener() {
							@Override
							public void onResult(boolean result) {
								if (result) {
									// Clears every key in the "save2" preferences, including the
									// ordered list and the timestamp, then empties the shared list
									// in place so the adapter reports zero rows.
									SharedPreferences SAVE = getApplication()
											.getSharedPreferences("save2", MODE_PRIVATE);
									Editor editor = SAVE.edit();
									editor.clear();
									editor.commit();
									list.clear();
									if (searchAdapter.getCount() == 0) {
										clearHistory.setVisibility(View.GONE);
									} else {
										clearHistory
												.setVisibility(View.VISIBLE);
									}
									searchAdapter.notifyDataSetChanged();
									findViewById(R.id.clear_histouy2)
											.setVisibility(View.GONE);
								}
							}
						});
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				goneBack();
			}
		});
	}

	/**
	 * Returns an empty list when nothing is stored; the order is that of the list saved beside the
	 * stored set, which keeps none.
	 */
	ArrayList<String> readHistory() {
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences ret = getSharedPreferences("save2", MODE_PRIVATE);
		Set<String> k = ret.getStringSet("keywords", null);
		list.addAll(SearchAdapter.savedOrder(ret));
		// Falls back to the unordered set only when no ordered list was stored.
		if (list.isEmpty() && k != null) {
			list.addAll(k);
		}
		return list;
	}

	void writeHistory(String k) { // 检索历史
		// Newest first; with the cap of 15, adding a 16th entry drops the oldest one at the end.
		list.add(0, k);
		if (list.size() > 15)
			list.remove(list.size() - 1);
		SharedPreferences SAVE = getSharedPreferences("save2", MODE_PRIVATE);
		Editor editor = SAVE.edit();
		// The same entries are saved three ways: as a string set, as a JSON array that keeps the
		// order, and alongside the time of the write.
		Set<String> set = new LinkedHashSet<String>();
		set.addAll(list);
		editor.putStringSet("keywords", set);
		editor.putString("keywordList", new JSONArray(list).toString());
		editor.putLong("keywords_bak", System.currentTimeMillis());
		// commit writes synchronously, so a later readHistory sees the new entry.
		editor.commit();
	}

	/**
	 * History mode: the search panel f1 and the cancel link show, while the results panel f2, the
	 * back button and the error page are hidden.
	 */
	private void goneBack() {
		back.setVisibility(View.GONE);
		f2.setVisibility(View.GONE);
		cance.setVisibility(View.VISIBLE);
		f1.setVisibility(View.VISIBLE);
		errPage.setVisibility(View.GONE);
	}

	/**
	 * Results mode, the reverse of goneBack, except that the error page is left as it is.
	 */
	private void visibleBack() {
		back.setVisibility(View.VISIBLE);
		f2.setVisibility(View.VISIBLE);
		cance.setVisibility(View.GONE);
		f1.setVisibility(View.GONE);
	}

	/**
	 * Hides the soft keyboard through the decor view's window token, whichever view has focus.
	 */
	private void colseJP() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	public void initWebview() {
		webViewBean = new WebViewBean(this, webView, bar, url) {

			@Override
			public void showErrPage(int i) {
				SearchActivity2.this.showErrPage(i);

			}

			@Override
			public void isBackResult(boolean result) {
				isResult = result;
			}

			@Override
			public void showWebPage() {
				SearchActivity2.this.showWebPage();
			}
		};
	}

	/**
	 * Drops session cookies, then sets deviceId, clientType and clientVersion as cookies for the
	 * address and syncs them before loading, so the page request carries them.
	 */
	private void setUrl(String url) {
		CookieSyncManager.createInstance(getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		String deviceId = B2BApplication.getId();
		String versionName = B2BApplication.getVersionName();
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("deviceId", deviceId);
		cookieMap.put("clientType", "AND_H5");
		cookieMap.put("clientVersion", versionName);
		for (Map.Entry<String, String> entry : cookieMap.entrySet()) {
			cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
		}
		CookieSyncManager.getInstance().sync();
		log.e("webViewurl", url);
		loadUrl(url);
	}

	/**
	 * Switches to results mode, starts the load and restarts the timeout; removing the pending
	 * runCs first means only the latest load is timed.
	 */
	private void loadUrl(String u) {
		HttpUtils.setCookie(url);
		showWebPage();
		webView.loadUrl(u);
		handlerCs.removeCallbacks(runCs);
		handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);
	}

	private void showErrPage(int i) {
		webView.stopLoading();
		// Type 1 comes from the timeout; any other type shows the second message.
		if (i == 1) {
			errTitle.setText(getString(R.string.err_11));
		} else {
			errTitle.setText(getString(R.string.err_12));
		}
		errPage.setVisibility(View.VISIBLE);
		f2.setVisibility(View.GONE);
		// Both panels are hidden so only the error page and its refresh link remain.
		f1.setVisibility(View.GONE);
	}

	private void showWebPage() {
		errPage.setVisibility(View.GONE);
		f2.setVisibility(View.VISIBLE);
		f1.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In results mode the back key returns to history instead of closing the screen.
			if (back.getVisibility() == View.VISIBLE) {
				goneBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current search when the screen comes back in results mode.
		if (f2.getVisibility() == View.VISIBLE) {
			loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes a pending timeout so it cannot run after the screen is gone.
		handlerCs.removeCallbacks(runCs);
	}
}
