/*
 * Shows a web page in the com.tencent.smtt web view, with a title bar and a back button. onCreate
 * reads the "url" and "title" extras, sets the title, then calls initWebView. initWebView
 * configures the view, installs the chrome and page clients, and loads the URL with an empty
 * X-Requested-With header. If no title was passed, the first page title received fills it in. Two
 * URLs are handed off: a finished online-payment-result page reopens in WebviewActivity, and a
 * failed terminal-sales page opens through ACTION_VIEW. In both cases this screen finishes.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.view.ProgressWebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyWebviewActivity extends MyBaseActivity {
    public ProgressWebView webView;
    public TextView titleText;
    /**
     * Always replaced in onCreate by the "url" extra, which is null when the intent does not carry
     * it.
     */
    public String url = "http://www.youth.cn/";
    /**
     * Once non-empty, later page titles no longer change the title bar.
     */
    public String title;
    public WebSettings settings;
    public WebChromeClient chromeClient;

    private void initWebView(String u) {
        webView = (ProgressWebView) this.findViewById(R.id.webView_main);

        webView.setDrawingCacheEnabled(true);


        chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, title);

                // Only fills in a missing title. For example, with no title passed, the first
                // page's title is shown and kept through every later navigation in this view.
                if (TextUtils.isEmpty(title)) {
                    title = s;
                    titleText.setText(s);
                }
            }
        };

        webView.setWebChromeClient(chromeClient);
        settings = webView.getSettings();
        //自适应屏幕
        settings.setLoadWithOverviewMode(false);

        settings.setSaveFormData(true);
        // LOAD_NO_CACHE skips the HTTP cache and always fetches from the network; the app cache is
        // also disabled below.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        settings.setSupportZoom(true);          //支持缩放

        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        webView.requestFocus();
        webView.setFocusable(true);

        //适应内容大小
        settings.setUseWideViewPort(true);

        settings.setSavePassword(true);

        settings.setGeolocationEnabled(true);

        settings.setDomStorageEnabled(true);

        settings.setJavaScriptEnabled(true);

        settings.setAppCacheEnabled(false);

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setSupportMultipleWindows(true); // 多窗口
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        settings.setUseWideViewPort(true);
        // This later call overrides the false set near the top, so overview mode ends up enabled.
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true); // 允许访问文件
        // Pages may use file access, but file: URLs cannot read other files or cross-origin
        // content.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        settings.setDefaultTextEncodingName("utf-8");// 设置编码格式

        settings.setDomStorageEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);

        webView.setDrawingCacheEnabled(true);

        // Runs after every layout pass of the window. It finds views whose text contains "QQ浏览器"
        // and hides the first one, so a label that reappears is hidden again.
        this.getWindow().getDecorView().addOnLayoutChangeListener(new View
                .OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft,
                                       int oldTop, int oldRight, int oldBottom) {
                ArrayList<View> outView = new ArrayList<View>();
                MyWebviewActivity.this.getWindow().getDecorView().findViewsWithText(outView, "QQ浏览器",
                        View.FIND_VIEWS_WITH_TEXT);

                if (outView.size() > 0) {
                    outView.get(0).setVisibility(View.GONE);
                }
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                //=================如果是信贷中心支付结果跳转，单独处理========
                if (s.contains("userCenter/pay/toOnlinePayResult")) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "信贷支付");
                    intent.setClass(MyWebviewActivity.this, WebviewActivity.class);
                    intent.putExtra("url", s);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap
                    bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Only a failed terminal-sales page is handed to an app that handles ACTION_VIEW;
                // any other load error stays in this view.
                if (failingUrl.contains("termSalesWap.html")) {
                    //=====================如果地址是终端销售，那么就跳转到外部浏览器=
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri uri = Uri.parse(failingUrl);
                    intent.setData(uri);
                    view.getContext().startActivity(intent);
                    finish();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {

                // Every link loads inside this same view and is reported as handled, so no
                // navigation is passed to another app.
                webView.loadUrl(s);
                return true;
            }
        });

        //=========================请求头中的X-Requested-With置空=========================
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // These extra headers go only with this first load; links followed later through
        // shouldOverrideUrlLoading call loadUrl without them.
        extraHeaders.put("X-Requested-With", "");


        webView.loadUrl(u, extraHeaders);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_main_new);
        //=============防止键盘遮挡输入框====================
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");

        // titleText must be found before initWebView, because the chrome client writes to it when
        // a page title arrives.
        titleText = (TextView) findViewById(R.id.web_title);
        titleText.setText(title);
        initWebView(url);


        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyWebviewActivity.this.finish();
            }
        });

    }
}
