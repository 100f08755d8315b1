/*
 * Lets the user search orders by keyword, keeping up to 15 recent keywords in private preferences
 * and showing results in a WebView. Two panels take turns: f1 holds the history list and f2 the
 * result page, and goneBack and visibleBack switch between them along with the cancel and back
 * controls. A search, from the keyboard action or a history tap, moves the keyword to the top of
 * the history, rebuilds the url field, sets cookies and loads it through setUrl and loadUrl. Each
 * load arms the runCs timeout, which stops an unfinished page and shows the error panel; refresh
 * and resume reload the same url field.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils.ResultListener;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.view.NoScrollListview;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SearchOrderActivity extends MyBaseActivity {
	private EditText editText = null;
	private TextView clearHistory = null;
	private TextView cance = null;
	ProgressBar bar;
	RelativeLayout errPage;
	TextView errTitle;
	TextView errRefresh;
	private ImageView cha;
	private LinearLayout back = null;
	/**
	 * Base query URL with an empty keyword; each search replaces it with the encoded keyword
	 * appended, and refresh and onResume reload whatever it holds at that time.
	 */
	String url = "http://www.shop-portal.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=";
	private WebView webView;
	private WebViewBean webViewBean;
	Handler handler = new Handler();
	Handler handlerCs = new Handler();
	private SearchAdapter searchAdapter;
	ArrayList<String> list;
	private LinearLayout f1 = null;
	private LinearLayout f2 = null;
	NoScrollListview listView;
	/**
	 * Timeout check posted by loadUrl; if the page has not reached 100% progress when it fires,
	 * the load is stopped and error type 1 is shown.
	 */
	Runnable runCs;
	/**
	 * Set from the WebViewBean's isBackResult callback.
	 */
	boolean isResult=false;
	private LogUtils log = LogUtils.hLog();
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.search2_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	TranslucentStatusUtils.setTranslucentStatus(true, this);
		}
        SystemBarTintManager tintManager = new SystemBarTintManager(this);       
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_background);
        back = (LinearLayout)findViewById(R.id.search2_back);
        f1 = (LinearLayout) findViewById(R.id.s_f1);   
        f2 = (LinearLayout) findViewById(R.id.ss_f2);  
        editText = (EditText) findViewById(R.id.search2_edit);
        listView = (NoScrollListview)findViewById(R.id.search2_list);
        // The history placeholder view takes the list's place whenever the adapter reports no
        // items.
        listView.setEmptyView(findViewById(R.id.search_5history));
        cance = (TextView) findViewById(R.id.cance2);
        bar = (ProgressBar)findViewById(R.id.pro_bar_s);
        webView = (WebView)findViewById(R.id.web_s);
        cha = (ImageView) findViewById(R.id.iv_backspace);
        clearHistory = (TextView) findViewById(R.id.clear_histouy2);
        errPage = (RelativeLayout) findViewById(R.id.err_page_search);
        errTitle = (TextView) findViewById(R.id.refresh_msg_search);
        errRefresh = (TextView) findViewById(R.id.refresh_search);
        
        // Start in history mode: history panel and cancel visible, while the result panel, back
        // control and error page are hidden.
        goneBack();
		// Must run after webView and bar are found, since the bean is built around them and the
		// url field's base value.
		initWebview();
		runCs=new Runnable(){
			@Override
			public void run() {
				// Progress is read when the check fires, so a page that finished in time leaves
				// the screen alone.
				if (webView.getProgress()<100) {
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
			public void onClick(View arg0) {
				log.e("ssss", "ss");
				// Retries the last search by reloading the url field; the cookies from setUrl are
				// not set again here.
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
        // Shows a search key on the keyboard, which the editor action listener below handles.
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH); 
        editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				   // The clear icon shows only while there is text; INVISIBLE keeps its space in
				   // the layout.
				   if (s.length() <= 0) {
					   cha.setVisibility(View.INVISIBLE);
		            } else {
		            	cha.setVisibility(View.VISIBLE);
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
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean b = false;
				// Only the finger-up event is consumed, and returning true skips the view's own
				// touch handling for it, so focus and the keyboard are brought up by hand.
				if (event.getAction() == MotionEvent.ACTION_UP) { 
						goneBack();
						editText.requestFocus();
	                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        	        imm.showSoftInput(editText, 0);
	        	        b = true;
		        	}
				return b;
			}
		});
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener(){  
            @Override  
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)  
            {  
               boolean b = false;
               // Fires for the IME search action or a hardware Enter key; event can be null when
               // the call comes from an IME action, hence the null check.
               if (actionId == EditorInfo.IME_ACTION_SEARCH 
            		   || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            	   String keyWords = editText.getText().toString();
					// Spaces are stripped only for the emptiness test and the URL; history keeps
					// the text as typed, so "ab 12" is saved as "ab 12" but searched as "ab12".
					String s = keyWords.replace(" ", "");
					if ("".equals(s)) {
						ToastUtils.showToast(B2BApplication.getContext(), "请输入搜索内容");
					} else {
						// Drops the earlier copy of this keyword so writeHistory puts it back at
						// the top instead of storing it twice.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).toString().equals(keyWords)) {
								list.remove(i);
							}
						}
						writeHistory(keyWords);
					
						visibleBack();
						url = "http://www.shop-portal.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName="+encodeQuery(s);	
						colseJP();
						editText.clearFocus();
						// setUrl sets the cookies, then starts the load and its timeout.
						setUrl(url);
						// A fresh adapter over the updated list; the clear button is shown only
						// when it has rows.
						searchAdapter = new SearchAdapter(SearchOrderActivity.this, list);
						listView.setAdapter(searchAdapter);
						listView = (NoScrollListview) findViewById(R.id.search2_list);
						if (searchAdapter.getCount() == 0) {
							clearHistory.setVisibility(View.GONE);
						} else {
							clearHistory.setVisibility(View.VISIBLE);
						}
						searchAdapter.notifyDataSetChanged();
					}
					// Any search or Enter action is reported as handled, empty input included;
					// other actions return false.
					b=true;
               }
               return b;  
            }  
         });   
        // list is filled only here, after the listeners above are set; they use it only when they
        // fire later.
        list = readHistory();
        searchAdapter = new SearchAdapter(this, list);
		if (searchAdapter.getCount() == 0) {
			clearHistory.setVisibility(View.GONE);
		} else {
			clearHistory.setVisibility(View.VISIBLE);
		}
		listView.setAdapter(searchAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The keyword is read from the tapped row's text view, not from list by position.
				TextView t = (TextView) view.findViewById(R.id.search_list_history);	
				String keyWords = t.getText().toString();
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).toString().equals(keyWords)) {
						list.remove(i);
					}
				}
				writeHistory(keyWords);
				visibleBack();
				// Unlike the keyboard path, a history keyword is encoded as stored, spaces
				// included.
				url = "http://www.shop-portal.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName="+encodeQuery(keyWords);	
				// Puts the keyword in the box; the text watcher then shows the clear icon.
				editText.setText(keyWords);
				colseJP();
				editText.clearFocus();	
				setUrl(url);
				searchAdapter = new SearchAdapter(SearchOrderActivity.this, list);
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
				DialogUtils.showMessage(SearchOrderActivity.this, getString(R.string.history_clear), "", new ResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {
							// Clears the whole "save2" file, so the set, the ordered list and the
							// timestamp all go.
							SharedPreferences SAVE = getApplication()
									.getSharedPreferences("save2", MODE_PRIVATE);
							Editor editor = SAVE.edit();
							editor.clear();
							editor.commit();
							list.clear();
							if (searchAdapter.getCount() == 0) {
								clearHistory.setVisibility(View.GONE);
							} else {
								clearHistory.setVisibility(View.VISIBLE);
							}
							searchAdapter.notifyDataSetChanged();
							// Hides the clear button whatever the count check above found.
							findViewById(R.id.clear_histouy2).setVisibility(View.GONE);
						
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
	 * Prefers the ordered list from SearchAdapter.savedOrder; only when that yields nothing does
	 * it fall back to the "keywords" set, whose order is not kept. Returns an empty list when
	 * neither has entries.
	 */
	ArrayList<String> readHistory() 
	{
		
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences SAVE = getSharedPreferences("save2", MODE_PRIVATE);  	
		Set<String> tt = SAVE.getStringSet("keywords", null);
		// The set keeps no order; the list saved beside it does.
		list.addAll(SearchAdapter.savedOrder(SAVE));
		if (list.isEmpty() && tt != null) 
		{
			list.addAll(tt);
		}
		return list;
	}
	
	/**
	 * Puts keyWords first and trims to 15 by dropping the oldest: with 15 stored, a new word makes
	 * 16 and the last one is removed. Callers remove any earlier copy first, as this method does
	 * not.
	 */
	void writeHistory(String keyWords) 
	{
		list.add(0, keyWords);
		if (list.size() > 15) 
		{
			list.remove(list.size() - 1);
		}
		
		SharedPreferences SAVE = getSharedPreferences("save2", MODE_PRIVATE);  
		
		Editor editor = SAVE.edit();
		// The LinkedHashSet follows list order while it is built; the JSON array under
		// "keywordList" records that order as well.
		Set<String> tt = new LinkedHashSet<String>();
		tt.addAll(list);
		editor.putStringSet("keywords", tt);
		editor.putString("keywordList", new JSONArray(list).toString());
		// Time of this write in milliseconds.
		editor.putLong("keywords_bak", System.currentTimeMillis());
		
		editor.commit();
	}

	/**
	 * Percent-encodes the value for a query string in UTF-8, turning a space into "+"; every Java
	 * platform supports UTF-8, so the checked exception is rethrown unchecked.
	 */
	private static String encodeQuery(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * History mode; it also hides the error page, so tapping the box or the back control leaves an
	 * error screen.
	 */
	private void goneBack() {
		back.setVisibility(View.GONE);
		f2.setVisibility(View.GONE);
		cance.setVisibility(View.VISIBLE);
		f1.setVisibility(View.VISIBLE);
		errPage.setVisibility(View.GONE);
	}
	
	/**
	 * Result mode; the error page's visibility is left unchanged here.
	 */
	private void visibleBack() {
		back.setVisibility(View.VISIBLE);
		f2.setVisibility(View.VISIBLE);
		cance.setVisibility(View.GONE);
		f1.setVisibility(View.GONE);
	}
	
	/**
	 * Hides the keyboard using the decor view's window token, so it works whichever view holds
	 * focus.
	 */
	private void colseJP() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
	       if (imm != null) {  
	           imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);  
	       }
	}

	/**
	 * Wraps the WebView in a WebViewBean built with the url field's current value, routing its
	 * error and page callbacks to this activity and its back flag into isResult.
	 */
	public void initWebview() {
		webViewBean = new WebViewBean(this, webView, bar, url){
			@Override
			public void showErrPage(int type) {
				SearchOrderActivity.this.showErrPage(type);
			}
			@Override
			public void isBackResult(boolean isBackResult) {
				isResult=isBackResult;
			}
			@Override
			public void showWebPage() {
				SearchOrderActivity.this.showWebPage();
			}
		};
	}
	
	/**
	 * Removes session cookies, then sets deviceId, clientType and clientVersion as cookies for
	 * this URL and syncs before loading; createInstance has to come before
	 * CookieSyncManager.getInstance below.
	 */
	private void setUrl(String url) {
		// 同步cookie
		CookieSyncManager.createInstance(getApplication());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// remove cookie
		cookieManager.removeSessionCookie();
		// reset cookie
		Map<String, String> m = new HashMap<String, String>();
		m.put("deviceId", B2BApplication.getId());//设备唯一标识
		m.put("clientType", "AND_H5");//客户端标识
		m.put("clientVersion", B2BApplication.getVersionName());//当前版本号
		for (Map.Entry<String, String> entry : m.entrySet()) {
			cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
		}
		CookieSyncManager.getInstance().sync();
		log.e("webViewurl", url);
		loadUrl(url);
	}
	
	/**
	 * HttpUtils cookies are set for the url field, not for address; any pending timeout is removed
	 * before a new one is posted, so only one is waiting.
	 */
	private void loadUrl(String address) {
		// 添加cookie
		HttpUtils.setCookie(url);
		showWebPage();
		webView.loadUrl(address);
		handlerCs.removeCallbacks(runCs);
		handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);
	}
	
	/**
	 * Type 1 is the timeout from runCs and gets err_11; any other type, as passed by WebViewBean,
	 * gets err_12. Both panels are hidden so only the error page shows.
	 */
	private void showErrPage(int type) {
		webView.stopLoading();
		if (type==1) {
			errTitle.setText(getString(R.string.err_11));
		}else {
			errTitle.setText(getString(R.string.err_12));
		}
		errPage.setVisibility(View.VISIBLE);
		f2.setVisibility(View.GONE);
		f1.setVisibility(View.GONE);
	}
	
	private void showWebPage() {
		errPage.setVisibility(View.GONE);
		f2.setVisibility(View.VISIBLE);
		f1.setVisibility(View.GONE);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in result mode returns to the history view instead of closing; otherwise the
		// default behaviour runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (back.getVisibility()==View.VISIBLE) {
				goneBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads results on return only when the result panel was showing, which also re-arms the
		// timeout.
		if (f2.getVisibility()==View.VISIBLE) {
			loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a pending timeout so it cannot stop the WebView or change views after the
		// activity is gone.
		handlerCs.removeCallbacks(runCs);
	}
}
