/*
 * Hosts the shop's pages in a WebView and bridges them to native screens and payments. Each
 * constructor stores the views and URL, then calls info(). info() sets the cart toolbar buttons
 * from the URL, configures the WebView, registers a JavaScript object named "bridge", and installs
 * a chrome client for confirm dialogs and progress and a view client that intercepts navigation.
 * On the online-pay page, payment links are parsed into three parameters and posted to a server,
 * whose reply starts an Alipay or a second payment flow; the static MaClick flags block repeat
 * starts until a request fails. Subclasses supply the error page, back-result handling and the
 * reload hook run after an error dialog.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.alipay.AlipayTest;
import com.valvalio.mobile.b2bclient.hbpay.WxPayActivity;
import com.valvalio.mobile.b2bclient.object.AlipayData;
import com.valvalio.mobile.b2bclient.object.MaClick;
import com.valvalio.mobile.b2bclient.utils.ConnectUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.MaterialDialog;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.hisun.b2c.api.core.IPOSUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * Subclasses must implement showErrPage, showWebPage and isBackResult, and may override maLoadUrl,
 * which is empty here.
 */
public abstract class WebViewBean {

    boolean isAlipay = true;
    private LogUtils log = LogUtils.hLog();
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the bean, so beans
     * must be built on a looper thread such as the UI thread; it is handed to the JavaScript
     * bridge.
     */
    Handler handler = new Handler();

    Activity activity;
    String wTitle;
    /**
     * Stays null until the page calls setWindowBackConfirm, which also fills wTitle; no dialog is
     * shown when it is set.
     */
    public String wContent = null;
    IPOSUtils ipos;
    /**
     * finish and edit are assigned only by the six-argument constructor and stay null otherwise.
     */
    public LinearLayout finish;
    public LinearLayout edit;

    WebView webView;
    ProgressBar bar;
    String url;

    /**
     * Leaves every field null and skips info(), so no WebView setup happens through this
     * constructor.
     */
    public WebViewBean() {
    }

    /**
     * finish and edit stay null here; info() runs at once, so url and webView must already be
     * non-null.
     */
    public WebViewBean(Activity mActivity, WebView mWebView, ProgressBar mBar,
                       String mUrl) {

        activity = mActivity;
        webView = mWebView;
        bar = mBar;
        url = mUrl;
        info();
    }

    public WebViewBean(Activity mActivity, LinearLayout mFinish,
                       LinearLayout mEdit, WebView mWebView, ProgressBar mBar, String mUrl) {
        activity = mActivity;
        finish = mFinish;
        edit = mEdit;
        webView = mWebView;
        bar = mBar;
        url = mUrl;
        info();
    }

    /**
     * Runs once per constructed bean; everything it registers closes over this bean's fields, so
     * later changes to activity or webView are seen by the callbacks.
     */
    private void info() {
        // Cart page: finish is hidden and edit shown, so the cart opens in non-editing mode.
        if (url.contains("public/shopCar")) {
            finish.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
        } else if (url.contains("item/searchResult.jsp") || url.contains("order/orderSearch.jsp") || url.contains("rushBuying/rushBuyingList")) {// 保持按钮当前状态

        } else if (finish != null) {
            // Any other page hides both buttons; the null check lets the four-argument constructor
            // reach this branch without buttons.
            finish.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
        }
        WebSettings wetSettings = webView.getSettings();
        wetSettings.setBuiltInZoomControls(false);
        wetSettings.setSupportZoom(false);
        wetSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network and never served from the WebView cache.
        wetSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        wetSettings.setDatabaseEnabled(true);
        String dir = B2BApplication.getContext().getPackageName();
        wetSettings.setDatabasePath("/data/data/" + dir + "/databases");

        // WebView calls these bridge methods on its own background thread, not the UI thread,
        // which is why the methods that change views route the change through B2BApplication.post
        // instead of touching the views directly.
        webView.addJavascriptInterface(new JavaScriptInterface(activity,
                handler, webView) {

            // The page may report a cart count, but this bean ignores it.
            @Override
            @JavascriptInterface
            public void updateShopCatCount(int count) {
            }

            /**
             * 判断关闭确认
             */
            @Override
            @JavascriptInterface
            public void setWindowBackResult(boolean result) {
                log.e("result", String.valueOf(result));
                // The page's answer to the back check goes straight to the subclass.
                isBackResult(result);
            }

            @Override
            @JavascriptInterface
            public void setWindowBackConfirm(String title, String content) {
                log.e("openWindow", "setWindowBackConfirm");
                wTitle = title;
                wContent = content;
            }

            @Override
            @JavascriptInterface
            public void editOver() {
                // editOver and finishOver are mirror images: editOver hides edit and shows finish,
                // finishOver does the reverse.
                B2BApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        edit.setVisibility(View.GONE);
                        finish.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void finishOver() {
                B2BApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        finish.setVisibility(View.GONE);
                        edit.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            @JavascriptInterface
            public void windowBack() {
                // A page-requested back closes the whole hosting activity.
                oWindowBack();
            }
        }, "bridge");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsConfirm(WebView view, String url, String message,
                                       final JsResult result) {
                // Replaces the default confirm box. Returning true means the page's script stays
                // paused until result.confirm() or result.cancel() is called, and outside-touch
                // cancel is turned off so only the two buttons can release it.
                final MaterialDialog materialDialog = new MaterialDialog(activity);
                View view1 = LayoutInflater.from(activity).inflate(
                        R.layout.dialog_exit_message, null);
                TextView textView1 = (TextView) view1.findViewById(R.id.dialog_message_title1);
                TextView textView = (TextView) view1.findViewById(R.id.dialog_message_title);
                textView1.setText("提示");
                textView.setText(message);
                materialDialog.setContentView(view1);
                materialDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.confirm();
                        materialDialog.dismiss();
                    }
                }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        result.cancel();
                        materialDialog.dismiss();
                    }
                }).setCanceledOnTouchOutside(false).show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden; any lower value shows it again if hidden. For example,
                // a new load reporting 10 after a finished page makes the bar visible at 10.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // While offline, the tapped link is only logged; since true is still returned, the
                // WebView stays on the current page.
                if (ConnectUtils
                        .isConnect(B2BApplication.getContext())) {
                    String getUrl = webView.getUrl();
                    log.i("shouldOverrideUrlLoading", url);
                    // The check uses the page currently shown, not the target link, so payment
                    // schemes are handled only when tapped from the online-pay page.
                    if (getUrl.contains("pay/toOnlinePay")) {
                        if (url.contains("_pay://")) {
                            // The flag is cleared once a payment starts, so further taps are
                            // ignored until startAlipay's failure paths set it back to true.
                            if (MaClick.isClick) {
                                String payOrgId = url.substring(url.indexOf("payOrgId=") + 9, url.indexOf("&amount="));
                                String amount = url.substring(url.indexOf("&amount=") + 8, url.indexOf("&strOrderIds="));
                                String strOrderIds = url.substring(url.indexOf("&strOrderIds=") + 13, url.length());
                                log.i("startAlipay", payOrgId + "  " + amount + "    " + strOrderIds);
                                startAlipay(payOrgId, amount, strOrderIds);
                                MaClick.isClick = false;
                            }
                        } else if (url.contains("hebaopay://")) {
                            if (MaClick.WxIsClick) {
                                String payOrgId = url.substring(url.indexOf("payOrgId=") + 9, url.indexOf("&amount="));
                                String amount = url.substring(url.indexOf("&amount=") + 8, url.indexOf("&strOrderIds="));
                                String strOrderIds = url.substring(url.indexOf("&strOrderIds=") + 13, url.length());
                                log.i("startAlipay", payOrgId + "  " + amount + "    " + strOrderIds);
                                wxPay(payOrgId, amount, strOrderIds);
                                MaClick.WxIsClick = false;
                            }
                        } else {
                            // Any other link tapped on the pay page is not loaded; the user only
                            // sees a message asking them to upgrade.
                            ToastUtils.showToast(activity, "当前版本不支持此功能，请升级至最新版本后使用！");
                        }
                    } else {
                        // Ordinary links are loaded into this same WebView, and returning true
                        // stops a second default load.
                        view.loadUrl(url);
                    }
                } else {
                    log.i("shouldOverrideUrlLoading",
                            ConnectUtils.isConnect(B2BApplication.getContext()));
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                log.e("s", "sssssssssssssssssss onReceivedError111 "
                        + errorCode);
                // Blanking the body with script hides the WebView's built-in error text before the
                // subclass shows its own error page.
                webView.loadUrl("javascript:document.body.innerHTML=\"\"");
                showErrPage(2);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                log.e("s", "sssssssssssssssssss onReceivedError222 ");
                // This callback also fires for failed images and scripts; only a failed main
                // document swaps in the error page.
                if (request.isForMainFrame()) {
                    webView.loadUrl("javascript:document.body.innerHTML=\"\"");
                    showErrPage(2);
                }
            }
        });
    }

    /**
     * Type 2 is the value used here for page-load errors.
     */
    public abstract void showErrPage(int type);

    public abstract void showWebPage();

    /**
     * Posts the three parsed values to the payment-init endpoint. On isSuccess the pay info built
     * from the reply goes to AlipayTest together with the order ids; otherwise the server's errMsg
     * is shown in a dialog.
     */
    private void startAlipay(String payOrgId, String amount, final String strOrderIds) {
        RequestParams params = new RequestParams();
        params.add("payOrgId", payOrgId);
        params.add("amount", amount);
        params.add("strOrderIds", strOrderIds);
        log.e("startAlipay", params.toString());
        HttpUtils.asyncPost("https://www.b2bshop.example/mobile/userCenter/pay/initPayParam.do", params, new MaAsyncHttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                boolean isSuccess = jsonObject.optBoolean("isSuccess");
                String errMsg = jsonObject.optString("errMsg");
                log.e("jsonObject", "ssssss" + jsonObject.toString());
                if (isSuccess) {
                    String payInfo = AlipayData.parsePayInfo(jsonObject);
                    log.e("isClick",MaClick.isClick);
                    AlipayTest alipay = new AlipayTest(activity, payInfo, strOrderIds);
                    alipay.pay();
                } else {
                    // Re-arming the flag lets the user tap the payment link again after a refusal.
                    MaClick.isClick = true;
                    showLoding(errMsg);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // A transport failure also re-arms the flag, but shows the user no message.
                MaClick.isClick = true;
            }
        });
    }

    /**
     * Same flow as startAlipay with a different endpoint. The reply's "data" string is passed as
     * the pay id to WxPayActivity, and WxIsClick is re-armed on either failure path.
     */
    private void wxPay(String payOrgId, String amount, final String strOrderIds) {
        RequestParams params = new RequestParams();
        params.add("payOrgId", payOrgId);
        params.add("amount", amount);
        params.add("strOrderIds", strOrderIds);
        HttpUtils.asyncPost("https://www.b2bshop.example/mobile/userCenter/pay/initSjzfParam.do", params, new MaAsyncHttpResponseHandler() {

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                boolean isSuccess = jsonObject.optBoolean("isSuccess");
                final String errMsg = jsonObject.optString("errMsg");
                log.e("jsonObject", "ssssss" + jsonObject.toString());
                if (isSuccess) {
                    String payid = jsonObject.optString("data");
                    log.e("isClick",MaClick.WxIsClick);
                    WxPayActivity wx = new WxPayActivity(activity, payid, strOrderIds);
                    wx.pay();
                } else {
                    MaClick.WxIsClick = true;
                    showLoding(errMsg);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                MaClick.WxIsClick = true;
            }
        });
    }

    /**
     * The activity is finished inside a posted Runnable, because the bridge calls this method from
     * a background thread.
     */
    public void oWindowBack() {
        B2BApplication.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    public abstract void isBackResult(boolean result);

    /**
     * Empty hook; showLoding runs it when its dialog is dismissed.
     */
    public void maLoadUrl() {
    }

    /**
     * Shows errMsg in a dialog with the title hidden. Confirm dismisses it, and every dismissal
     * runs maLoadUrl through the dismiss listener, so a subclass can reload from there.
     */
    public void showLoding(String errMsg) {
        final MaterialDialog materialDialog = new MaterialDialog(activity);
        View view1 = LayoutInflater.from(activity).inflate(
                R.layout.dialog_exit_message, null);
        TextView textView1 = (TextView) view1.findViewById(R.id.dialog_message_title1);
        textView1.setVisibility(View.GONE);
        TextView textView = (TextView) view1.findViewById(R.id.dialog_message_title);
        textView.setText(errMsg);
        materialDialog.setContentView(view1);
        materialDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maLoadUrl();
                materialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        maLoadUrl();
                    }
                }).show();
    }
}
