/*
 * Shows one web page in a WebView under a title bar, and decides which toolbar buttons,
 * pull-to-refresh and back-key behaviour apply by substring matches on the target url. onCreate
 * reads the "title" and "url" extras, completes the url, writes client cookies for it, wires the
 * WebViewBean callbacks and starts the first load. Every load goes through loadUrl, which arms a
 * timeout on handlerCs that swaps in the error page if the page is under half loaded; onDestroy
 * cancels that timeout. The back button and the hardware back key both end in onBackKey, which
 * either goes to the order list, steps back in history or finishes, asking for confirmation when
 * webViewBean.wContent is set.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.object.ActDataList;
import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils.ResultListener;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.baidu.mobstat.StatService;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

public class WebviewActivity extends MyBaseActivity {
	
	private SwipeRefreshLayout webSwipe;
	
	private TextView mTitle;
	private LinearLayout back;

	private WebView webView;
	private LinearLayout popup,finish;
	LinearLayout edit,search,searchOrder;
	RelativeLayout errPage;
	LinearLayout webPage;
	TextView errTitle,errRefresh;
	WebViewBean webViewBean;
	String wContent;
	String wTitle;
	
    private String url = "";
    ProgressBar bar;
    private LogUtils log = LogUtils.hLog();
    boolean isResult = false;

    PopupWindow mPopup;
    @Override
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds the content, or the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview_main);
		//判断版本号
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// On KitKat and later the status bar goes translucent, and the tint manager below
			// paints color_background behind it.
			TranslucentStatusUtils.setTranslucentStatus(true,this);
		}
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		//激活状态栏设置
		mTintManager.setStatusBarTintEnabled(true);
		mTintManager.setStatusBarTintResource(R.color.color_background);
		search=(LinearLayout)findViewById(R.id.web_seach);
		searchOrder=(LinearLayout)findViewById(R.id.web_seach_order);
		mTitle = (TextView) findViewById(R.id.web_title);
		back = (LinearLayout) findViewById(R.id.webview_back);
		webView = (WebView) findViewById(R.id.webView_main);
		popup = (LinearLayout)findViewById(R.id.web_d);
		bar = (ProgressBar)findViewById(R.id.pro_bar);
		finish = (LinearLayout)findViewById(R.id.web_finish);
		edit = (LinearLayout)findViewById(R.id.web_ed);
		errPage = (RelativeLayout)findViewById(R.id.err_page);
		errTitle = (TextView)findViewById(R.id.refresh_msg);
		errRefresh = (TextView)findViewById(R.id.refresh);
		webPage = (LinearLayout)findViewById(R.id.web_page);
		StatService.bindJSInterface(this,webView);
		Intent intent = getIntent();
		
		String title = intent.getStringExtra("title");
		url = intent.getStringExtra("url");
		// The "url" extra must be present. A value not starting with "http" is treated as a site
		// path and gets the site root prefixed, so every later contains() check and the cookie see
		// the full address.
		if (!url.startsWith("http")){
			url = "http://www.mall.example"+url;
		}
		//支付结果页隐藏返回按钮
		if (url.contains("userCenter/pay/toOnlinePayResult")){
			back.setVisibility(View.INVISIBLE);
		}else{
			back.setVisibility(View.VISIBLE);
		}
		//参数search决定是否显示搜索框
		String search = intent.getStringExtra("search");
		if (Constants.GOOD_SEARCH.equals(search)) {
			// The local String search shadows the search field here, which is why the click
			// listener further down uses this.search.
			findViewById(R.id.web_seach).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.web_seach).setVisibility(View.GONE);
		}
		//如果当前链接是我的订单那么显示订单查询按钮
		if (url.contains("order/orderList.jsp")) {
			searchOrder.setVisibility(View.VISIBLE);
		}else {
			searchOrder.setVisibility(View.GONE);
		}
		//如果当前链接是产品详情那么显示...键
		if (url.contains("mobile/item/itemDetail")) {
			popup.setVisibility(View.VISIBLE);
		}else {
			popup.setVisibility(View.GONE);
		}
		

		// Runs after the url has been completed and before the first load, so the cookies are
		// stored for the full address and go with the first request.
		setCookie();

		// The anonymous subclass routes WebViewBean's callbacks back into this activity: it
		// switches between the error page and the web page, records isResult and reloads the
		// current url.
		webViewBean = new WebViewBean(WebviewActivity.this,
				(LinearLayout)findViewById(R.id.web_finish), 
				(LinearLayout)findViewById(R.id.web_ed), 
				webView, 
				(ProgressBar)findViewById(R.id.pro_bar),
				url
				) {
			@Override
			public void showErrPage(int i) {
				WebviewActivity.this.showErrPage(i);
			}

			@Override
			public void isBackResult(boolean isBackResult) {
				// onResume reads isResult to decide whether to reload the page.
				isResult = isBackResult;
			}

			@Override
			public void showWebPage() {
				WebviewActivity.this.showWebPage();
			}

			@Override
			public void maLoadUrl() {
				// Reloads through the activity's loadUrl, so the load timeout is re-armed as well.
				loadUrl(url);
			}
		};
		
		mTitle.setText(title);

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackKey();
			}
		});
		this.search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openActivity(WebviewActivity.this, SearchActivity.class);
			}
		});
		searchOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openActivity(WebviewActivity.this, SearchOrderActivity.class);
			}
		});
		//加载超时后进度不足一半则显示错误页
		runCs = new Runnable() {
                              public void run() {
                                     // getProgress runs 0 to 100: at 30 when the window ends the
                                     // error page of type 1 appears, while at 50 or more the page
                                     // stays.
                                     if (webView.getProgress() < 50)
                                            showErrPage(1);
                              }
                       };
		popup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button toggles the popup: a tap while it shows dismisses it, otherwise
				// a new popup is built and shown.
				if (mPopup != null && mPopup.isShowing()) {
					mPopup.dismiss();
				}else {
					showPopupWindow();
				}
			}
		});
		webSwipe = (SwipeRefreshLayout)findViewById(R.id.web_swipe) ;
		// Pull-to-refresh is enabled only for these five url patterns and disabled for every other
		// page.
		if(this.url.contains("trade/queryUserOrderDetail")){
			webSwipe.setEnabled(true);
		}else if(this.url.contains("trade/queryDeliverryOrder4P")){
			webSwipe.setEnabled(true);
		}else if(this.url.contains("pages/mobile/order/orderList")){
			webSwipe.setEnabled(true);
		}else if(this.url.contains("mobile/public/shopCar.jsp")){
			webSwipe.setEnabled(true);
		}else if(this.url.contains("trade/queryShipOrderLogistics")){
			webSwipe.setEnabled(true);
		}else{
			webSwipe.setEnabled(false);
		}
		
		webSwipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		webSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				log.i("webView.getUrl", url);

				// Cancels the pending timeout before reloading. The spinner is cleared at once
				// rather than when the page finishes.
				handlerCs.removeCallbacks(runCs);
				loadUrl(url);
				webSwipe.setRefreshing(false);
			}
		});
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit and finish call shopcartEdit() and shopcartFinish() in the loaded page, so
				// they have an effect only on a page that defines those functions.
				webView.loadUrl("javascript:shopcartEdit()");
			}
		});
		finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				webView.loadUrl("javascript:shopcartFinish()");
			}
		});
		errRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry from the error page: the web page is shown again before the reload, and
				// the reload re-arms the timeout.
				handlerCs.removeCallbacks(runCs);
				showWebPage();
				loadUrl(url);
			}
		});
		if (isResult){
			log.e("", "刷新页面");
			
		}else{
			loadUrl(url);
		}
	}
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void showPopupWindow() {
		View popUpView = getLayoutInflater().inflate(R.layout.popupwindow, null);// 引入窗口配置文件
		RelativeLayout p1 = (RelativeLayout)popUpView.findViewById(R.id.po_1);
		p1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent _Intent = new Intent() ;
				_Intent.setClass(WebviewActivity.this,MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity to the front and closes the activities
				// above it. This one is also finished 200 ms later.
				_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(_Intent);
				//关闭窗体
				B2BApplication.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 200);
			}
		});
		RelativeLayout p2 = (RelativeLayout)popUpView.findViewById(R.id.po_2);
		p2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.openActivity(WebviewActivity.this, SearchActivity.class);
			}
		});
        mPopup = new PopupWindow(popUpView);
        // true 响应外面touch
        mPopup.setOutsideTouchable(false);
        // 确保响应虚拟键
        mPopup.setFocusable(true);
        mPopup.setBackgroundDrawable(new BitmapDrawable());
        // Width and height are raw pixels. The x offset of -260 shifts the 350-wide popup left of
        // the web_ddd anchor.
        mPopup.setWidth(350);
        mPopup.setHeight(240);
        mPopup.showAsDropDown(findViewById(R.id.web_ddd), -260, 0);
    }
	private void setView(){
		ActDataList list = (ActDataList) getIntent().getSerializableExtra("list");
		
		if (list !=null){
			mTitle.setText(list.title !=null?list.title:"");
			url = list.url.toString();
			int search = 8;
			if (list.search != null){
				search = list.search;
			}
			if (search == 8){
				findViewById(R.id.web_seach).setVisibility(View.GONE);
				
				
			}else{
				findViewById(R.id.web_seach).setVisibility(View.VISIBLE);
				LinearLayout titleColor = (LinearLayout)findViewById(R.id.web_titleColor);
				titleColor.setBackgroundResource(R.color.color_black);
			}
		}
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default finish never runs and onBackKey
		// decides.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKey();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void doFinish() {
		this.finish();
	}
	/**
	 * Shared by onCreate, refresh, retry, onResume and WebViewBean's maLoadUrl. The error page is
	 * hidden before each load.
	 */
	public void loadUrl(String mUrl){
		log.e("webViewurl", mUrl);
		showWebPage();
		webView.loadUrl(mUrl);
		// The window is Constants.RSFRESH_TIME, 30 s. Every load restarts it.
		handlerCs.removeCallbacks(runCs);
		handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);
	}
	Handler handlerCs = new Handler();
		Runnable runCs;
		Handler handler = new Handler();
		Timer timer;
	public  void  showErrPage(int i){
		// Stops the load so the page cannot keep drawing behind the error view. Type 1, the
		// timeout case from runCs, gets err_11 and any other value gets err_12.
		webView.stopLoading();
		if (1 == i){
			errTitle.setText(getString(R.string.err_11));
		}else{
			errTitle.setText(getString(R.string.err_12));
			
		}
		errPage.setVisibility(View.VISIBLE);
		webPage.setVisibility(View.GONE);
	}
		public void showWebPage(){
			errPage.setVisibility(View.GONE);
			webPage.setVisibility(View.VISIBLE);
		}
	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
		// onResume also runs right after onCreate. onCreate loads only when isResult is false, so
		// the first display loads once either way.
		if (isResult){
			log.e("", "刷新页面"+url);
			loadUrl(url);
			
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout so runCs cannot touch the views of a destroyed activity.
		handlerCs.removeCallbacks(runCs);
	}
	
	private void onBackKey(){
		//当等于在线支付页面时改变响应策略
    	//如果等于支付结果页直接跳转我的订单
		if (url.contains("userCenter/pay/toOnlinePay?strOrderIds")||url.contains("userCenter/pay/toOnlinePayResult") ) {
			isReturnOrderActivity();
		
		}else {
			// With no wContent, back steps through WebView history and finishes at its start.
			// Otherwise a dialog shows wContent and wTitle, and the activity finishes only when
			// the user confirms.
			if (webViewBean.wContent == null){
				//返回上一层网页
				if (webView.canGoBack()) {
					webView.goBack();
				}else{
					doFinish();
					doFinish();
				}
				
			}else{
				log.e("", "2222");
				DialogUtils.showMessage(WebviewActivity.this, webViewBean.wContent, webViewBean.wTitle, new ResultListener() {
					
					@Override
					public void onResult(boolean isOK) {
						if (isOK)
							doFinish();
						
					}
				});
			}
		}
	}
    //返回我的订单
    private void isReturnOrderActivity(){
		// Same rule as onBackKey: the order list opens at once when there is no wContent,
		// otherwise only after the user confirms the dialog.
		if (webViewBean.wContent == null){
			openOrderActivity();
		}else{
			log.e("", "11111");
			DialogUtils.showMessage(WebviewActivity.this, webViewBean.wContent, webViewBean.wTitle, new ResultListener() {

				@Override
				public void onResult(boolean isOK) {
					if (isOK){
						openOrderActivity();
					}
				}
			});
		}
	}
    /**
     * This opens a fresh instance on the order list and closes this one. That url shows the
     * order-search button and enables refresh. The "search" extra is not Constants.GOOD_SEARCH,
     * so the search bar stays hidden.
     */
    private void openOrderActivity(){
    	Intent intent = new Intent() ;
    	intent.setClass(WebviewActivity.this,WebviewActivity.class);
    	intent.putExtra("search", "search");
    	intent.putExtra("url", "http://www.mall.example/mobile/pages/mobile/order/orderList.jsp?index=0");
    	intent.putExtra("title", getString(R.string.user_order_text));
    	startActivity(intent);
    	doFinish();
    }
	private void setCookie() {
		//cookie处理
		//创建cookie实例
		CookieSyncManager.createInstance(B2BApplication.getContext());
		CookieManager cookieManager = CookieManager.getInstance(); 
		cookieManager.setAcceptCookie(true);  
		// Session cookies are cleared first, so earlier session state does not go with this page's
		// requests.
		cookieManager.removeSessionCookie();
        Map<String, String> headers = new HashMap<>();
        // Each entry becomes one "name=value" cookie on url, for example "clientType=AND_H5".
        headers.put("deviceId", B2BApplication.getId());
        headers.put("clientType", "AND_H5");
        headers.put("clientVersion", B2BApplication.getVersionName());
        log.e("cookie", headers.toString());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            cookieManager.setCookie(url, entry.getKey() + "=" + entry.getValue());
        }
        // Flushes the cookies set above to storage before the first load.
        CookieSyncManager.getInstance().sync(); 
	}
}
