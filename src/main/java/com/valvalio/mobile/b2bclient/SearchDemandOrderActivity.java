/*
 * Runs a demand-order search screen: typed or tapped keywords become a search URL, and the result
 * page loads in a WebView. Past keywords are shown in a history list and stored in
 * SharedPreferences "save2" as one "_"-joined string, newest first. Visibility switching moves the
 * screen between the history, result and error panels. backLayout being visible marks result mode,
 * which the back key and the back bar both leave. Each load sets device and client cookies first
 * and starts a timeout. If the page is below full progress when the timeout fires, the error panel
 * appears.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.view.NoScrollListview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SearchDemandOrderActivity extends MyBaseActivity{
	public Handler mainHandler = new Handler();
	public Handler timeoutHandler = new Handler();
	public EditText searchEdit;
	public NoScrollListview listView;
	public TextView cancelButton;
	public WebView webView;
	public ProgressBar progressBar;
	public LinearLayout backLayout;
    public SearchAdapter adapter; 
    public LinearLayout historyLayout;
    public LinearLayout resultLayout;
    /**
     * Filled by loadHistory in onCreate; saveKeyword, the listeners and the adapters all read or
     * change this one list.
     */
    public ArrayList<String> historyList;
    public TextView clearHistoryButton;
    public RelativeLayout errorLayout;
    public TextView errorMessage;
    public TextView retryButton;
    /**
     * Posted by loadUrl and removed in onDestroy; built in onCreate, so loadUrl must not run
     * before then.
     */
    public Runnable timeoutTask;
    public LogUtils statistics=LogUtils.hLog();
	/**
	 * Replaced by each search with the URL-encoded keyword appended; retry and onResume reload
	 * whatever it holds.
	 */
	public String searchUrl = "http://www.shop.example/mobile/pages/h5/order/orderSearchResult.jsp?orderCodeOrItemName="; 
	public WebViewBean webLoader;
	/**
	 * Code 1 (the timeout's code) picks err_11 and any other code picks err_12; it stops the load,
	 * then hides both other panels.
	 */
	private void showError(int errCode) {
		webView.stopLoading();
		if(errCode==1){
		errorMessage.setText(getString(R.string.err_11));
		}else{
			errorMessage.setText(getString(R.string.err_12));
		}
		errorLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
	}

	private void showResultPanel() {
		errorLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.GONE);
	}
	/**
	 * Shows backLayout and hides cancel; onKeyDown reads backLayout's visibility to tell result
	 * mode from history mode.
	 */
	private void showSearchPanel() {

		backLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.VISIBLE);
		cancelButton.setVisibility(View.GONE);
		historyLayout.setVisibility(View.GONE);
	}
	 
	/**
	 * Uses the decor view's window token, so the keyboard hides whichever view has focus.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        if (imm != null) {  
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
        }  
 	}

	/**
	 * The reverse of showSearchPanel, and it also hides the error panel; used on start, on back
	 * and when the search box is touched.
	 */
	private void showHistoryPanel() {

		backLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.GONE);
		cancelButton.setVisibility(View.VISIBLE);
		historyLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.GONE);
	}

	private void loadUrl(String url) {
		// Cookies go to the searchUrl field rather than the argument; every shown caller passes
		// searchUrl, so both match.
		HttpUtils.setCookie(searchUrl);
		showResultPanel();
		webView.loadUrl(url);
		// show the error page if loading has not finished after 30 seconds
		timeoutHandler.removeCallbacks(timeoutTask);
		timeoutHandler.postDelayed(timeoutTask, Constants.RSFRESH_TIME);
	}
	/**
	 * Session cookies are cleared before the device and client fields are set, one name=value
	 * cookie each.
	 */
	private void loadWithCookies(String url){
	    // The sync manager must exist before sync() at the end, which pushes the three cookies
	    // before the page is requested.
	    CookieSyncManager.createInstance(getApplication());
	 	CookieManager cookieManager = CookieManager.getInstance();
		 cookieManager.setAcceptCookie(true);
		 cookieManager.removeSessionCookie();
		 Map<String,String>  param = new HashMap<String,String>();
		 param.put("deviceId", B2BApplication.getId());
		 param.put("clientType", "AND_H5");
		 param.put("clientVersion", B2BApplication.getVersionName());
		 for (Map.Entry<String, String> entry : param.entrySet()) {
			 cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
		 }
		 CookieSyncManager.getInstance().sync();
		statistics.e("webViewurl", url);
		loadUrl(url);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search2_main);
		backLayout = (LinearLayout) findViewById(R.id.search2_back);
		historyLayout = (LinearLayout) findViewById(R.id.s_f1);
		resultLayout = (LinearLayout) findViewById(R.id.ss_f2);
		searchEdit = (EditText) findViewById(R.id.search2_edit);
        listView = (NoScrollListview) findViewById(R.id.search2_list);
        listView.setEmptyView(findViewById(R.id.search_5history));
        cancelButton = (TextView) findViewById(R.id.cance2);
		progressBar = (ProgressBar) findViewById(R.id.pro_bar_s);
		webView = (WebView) findViewById(R.id.web_s);
		clearHistoryButton=(TextView) findViewById(R.id.clear_histouy2);
		errorLayout = (RelativeLayout) findViewById(R.id.err_page_search);
		errorMessage = (TextView) findViewById(R.id.refresh_msg_search);
		retryButton = (TextView) findViewById(R.id.refresh_search);
		showHistoryPanel();
		initWebLoader();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				// A finished page reports progress 100 and is left alone; otherwise the result
				// panel gives way to error code 1.
				if (webView.getProgress() < 100) {
					webView.stopLoading();
					showError(1);
				}
			}
		};
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				statistics.e("ssss", "ss");
				loadUrl(searchUrl); 
			}
		});
		searchEdit.setHint("需求单号/商品名称");
		searchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryPanel();
			}
		});
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the up event, so the history panel, focus and keyboard
				// are given here rather than by the click listener.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					showHistoryPanel();
					searchEdit.requestFocus();
					InputMethodManager imm = (InputMethodManager) SearchDemandOrderActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(searchEdit, 0);
					return true;
				} else {
					return false;
				}
			}
		});
		
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Accepts the keyboard's search action or a hardware Enter; any other action
				// returns false so the default handling runs.
				if(actionId==EditorInfo.IME_ACTION_SEARCH || (event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)){
					String keyword = searchEdit.getText().toString(); 
					// Spaces are stripped only for the emptiness check and the URL, e.g. " ab c"
					// searches "abc". History still receives the raw text.
					keyword=keyword.replace(" ", "");
					if("".equals(keyword)){
						ToastUtils.showToast(B2BApplication.getContext(), "请输入搜索内容");
						return true;
					}
					// Matching uses the raw text, so the same keyword is not listed twice once
					// saveKeyword puts it back at the front.
					for (int i = 0; i < historyList.size(); i++) {
						if (historyList.get(i).toString().equals(searchEdit.getText().toString())) {
							historyList.remove(i);
						}
					}
					saveKeyword(searchEdit.getText().toString());
					showSearchPanel();
					searchUrl = "http://www.shop.example/mobile/pages/h5/order/intentOrderSearchResult.jsp?orderCodeOrItemName=" + Uri.encode(keyword);
					hideKeyboard();
					searchEdit.clearFocus();
					loadWithCookies(searchUrl);
					// A fresh adapter over the reordered list redraws history, and the clear
					// button is shown only when entries remain.
					adapter = new SearchAdapter(SearchDemandOrderActivity.this, historyList);
                    listView.setAdapter(adapter);
                    listView = (NoScrollListview) SearchDemandOrderActivity.this
							.findViewById(R.id.search2_list);
					
                	if(adapter.getCount()==0){
            			  clearHistoryButton.setVisibility(View.GONE);
            		  }else{
            			  clearHistoryButton.setVisibility(View.VISIBLE);
            		  }
					adapter.notifyDataSetChanged();
					return true;
				}else{
					return false;
				}
			}
		});
		// Loaded after the listeners are set, which is safe because they read the list only when
		// fired later.
		historyList = loadHistory();

		adapter = new SearchAdapter(SearchDemandOrderActivity.this, historyList);
		if(adapter.getCount()==0){
			  clearHistoryButton.setVisibility(View.GONE);
		  }else{
			  clearHistoryButton.setVisibility(View.VISIBLE);
		  }
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The keyword is read from the tapped row's text view. It is then moved to the
				// front and run just like a typed search, with the box filled in.
				String historykey = ((TextView) itemView.findViewById(R.id.search_list_history)).getText().toString();
				for (int i = 0; i < historyList.size(); i++) {
					if (historyList.get(i).toString().equals(historykey)) {
						historyList.remove(i);
					}
				} 
				saveKeyword(historykey);
				showSearchPanel();
				searchUrl = "http://www.shop.example/mobile/pages/h5/order/intentOrderSearchResult.jsp?orderCodeOrItemName=" + Uri.encode(historykey);
				searchEdit.setText(historykey);
				hideKeyboard();
				searchEdit.clearFocus();
				loadWithCookies(searchUrl);
					adapter = new SearchAdapter(SearchDemandOrderActivity.this, historyList);
                    listView.setAdapter(adapter);
                    listView = (NoScrollListview) SearchDemandOrderActivity.this
							.findViewById(R.id.search2_list);
					
                	if(adapter.getCount()==0){
            			  clearHistoryButton.setVisibility(View.GONE);
            		  }else{
            			  clearHistoryButton.setVisibility(View.VISIBLE);
            		  }
					adapter.notifyDataSetChanged();
			}
        });
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showMessage(SearchDemandOrderActivity.this, getString(R.string.history_clear), "", new DialogUtils.ResultListener() {
					
					@Override
					public void onResult(boolean confirm) {
						if(confirm){
							// Clears every key in the "save2" file, the timestamp included, then
							// empties the in-memory list.
							SharedPreferences pref=getApplication().getSharedPreferences("save2", MODE_PRIVATE);
							SharedPreferences.Editor editor=pref.edit();
							editor.clear();
							editor.commit();
							historyList.clear();
							if(adapter.getCount()==0){
								  clearHistoryButton.setVisibility(View.GONE);
							  }else{
								  clearHistoryButton.setVisibility(View.VISIBLE);
							  }
							adapter.notifyDataSetChanged();
							findViewById(R.id.clear_histouy2).setVisibility(View.GONE);
						}
					}
				});
			}
		});
        backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistoryPanel();
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In result mode, back returns to history instead of closing; in history mode the
			// activity handles it as usual.
			if (backLayout.getVisibility() == View.VISIBLE) {
				showHistoryPanel();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Reloads the current search when returning to a visible result, e.g. after another
		// screen; on first start history is showing, so nothing loads.
		if(resultLayout.getVisibility() == View.VISIBLE){
			loadUrl(searchUrl);
		}
	} 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending timeout from touching views after the activity is gone.
		timeoutHandler.removeCallbacks(timeoutTask);
	}
	public void initWebLoader() {
		
		// Routes the loader's error and page-ready callbacks to this activity's panel switching;
		// back results are ignored.
		webLoader = new WebViewBean(this, webView, progressBar, searchUrl) {
			@Override
			public void showErrPage(int errCode) {
				showError(errCode);
			}

			@Override
			public void showWebPage() {
				showResultPanel();
			}

			@Override
			public void isBackResult(boolean result) {
			}
		};
	}
	/**
	 * Splits the stored string on "_"; with nothing stored, the list starts empty.
	 */
	public ArrayList<String> loadHistory() {
		ArrayList<String> res = new ArrayList<String>();
		SharedPreferences pref = getSharedPreferences("save2", MODE_PRIVATE);
		String result = pref.getString("demandOrderkeywords", null);
		if (result != null) {
			String tmp[] = result.split("_");
			for (int i = 0; i < tmp.length; i++) {
				res.add(tmp[i]);
			}
		}
		return res;
	}
	public void saveKeyword(String key) {
		// Newest goes first and the list keeps at most 15, e.g. a 16th entry pushes the oldest off
		// the end.
		historyList.add(0, key);
		if (historyList.size() > 15) {
			historyList.remove(historyList.size()-1);
		}
		SharedPreferences pref = getSharedPreferences("save2", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		String oldString = pref.getString("demandOrderkeywords", "");
		// keywords are stored as one "_"-separated string; drop the oldest and any duplicate of the new key
		if (oldString != "") {
			// With limit 15 the last piece holds the whole remainder, so erasing piece 14 cuts the
			// stored tail. A repeated key frees its own place instead, so nothing is cut then.
			String oldStrings[] = oldString.split("_", 15);
			if (oldStrings.length > 14 && !Arrays.asList(oldStrings).contains(key)) {
				oldString = oldString.substring(0, oldString.length() - oldStrings[14].length());
			}
			for (int i = 0; i < oldStrings.length; i++) {
				if (key.equals(oldStrings[i])) {
					// Removing "_" + key + "_" drops that entry alone and keeps the separators of the others.
					oldString = ("_" + oldString).replace("_" + key + "_", "_").substring(1);
				}
			}
		}
		// Example: stored "a_b_c" and key "b" give "_a_b_c" → "_a_c" → "a_c", so "b_a_c" is
		// written.
		editor.putString("demandOrderkeywords", key + "_" + oldString);
		// Also records the time of this save under a separate key.
		editor.putLong("demandOrderkeywords_bak", System.currentTimeMillis());
		editor.commit();
	}

}
