/*
 * Hosts a WebView that loads one fixed page, with a progress bar and an error panel that replaces
 * the page container. The WebViewBean gets the WebView, bar and url, and reports back through
 * overrides that call this fragment's showErrPage and showWebPage. Every load goes through
 * loadUrl, which restarts a timeout Runnable on handlerCs; if the page is not fully loaded when it
 * fires, error type 1 is shown. The error panel's refresh text reloads. onDestroyView removes any
 * pending timeout.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;

public class RobberyFragment extends Fragment {
    View view;

    Handler handler = new Handler();
    SwipeRefreshLayout webSwipe;
    private WebViewBean webViewBean;
    private WebView webView;
    private ProgressBar bar;
    String url = "";
    RelativeLayout errPage;
    TextView errTitle;
    TextView errRefresh;
    Runnable runCs;
    /**
     * Posts only the timeout runCs, so removeCallbacks on it cancels any pending timeout.
     */
    Handler handlerCs = new Handler();
    private LogUtils log = LogUtils.hLog();//log打印

    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.robbery_main, null);
        url = "https://www.shop.example/mobile/activity/rushBuying/rushBuyingList";

        webView = (WebView) view.findViewById(R.id.robbery_webview);

        bar = (ProgressBar) view.findViewById(R.id.robbery_bar);

        errPage = (RelativeLayout) view.findViewById(R.id.err_page_robbery);
        errTitle = (TextView) view.findViewById(R.id.refresh_msg_robbery);
        errRefresh = (TextView) view.findViewById(R.id.refresh_robbery);
        // Only the error and page callbacks are routed to this fragment; isBackResult and
        // oWindowBack do nothing here.
        webViewBean = new WebViewBean(getActivity(), webView, bar, url) {
            @Override
            public void showErrPage(int errType) {
                RobberyFragment.this.showErrPage(errType);
            }

            @Override
            public void isBackResult(boolean result) {

            }

            @Override
            public void showWebPage() {
                RobberyFragment.this.showWebPage();
            }

            @Override
            public void oWindowBack() {

            }
        };

        // Shows the error page if loading has not finished within the timeout
        runCs = new Runnable() {
            @Override
            public void run() {
                // A progress of 100 means the load finished; any lower value when the timeout
                // fires counts as a failure, but the load itself is not stopped here.
                if (webView.getProgress() < 100) {
                    showErrPage(1);

                }
            }
        };


        // Runs before the swipe layout is looked up, which works because loadUrl does not touch
        // webSwipe.
        loadUrl();
        webSwipe = (SwipeRefreshLayout) view.findViewById(R.id.robbery_swipe);
        // While the layout is disabled, a pull does not trigger the onRefresh below.
        webSwipe.setEnabled(false);
        webSwipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        webSwipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                log.i("webView.getUrl", webView.getUrl());

                // Cancels the pending timeout before reloading, so a timeout from the old load
                // cannot show the error page over the new one.
                handlerCs.removeCallbacks(runCs);

                loadUrl();
                // Stops the swipe spinner at once; the WebView and its bar show the reload
                // progress instead.
                webSwipe.setRefreshing(false);
            }
        });

        errRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the error panel right away on tap, then reloads the same fixed url.
                showWebPage();
                log.e("ssss", "ss");
                loadUrl();
            }
        });

        return view;
    }

    /**
     * The cookie is set before the request so the load carries it. The web page is shown first so
     * an earlier error page is hidden. The timeout starts last, replacing a pending one:
     * Constants.RSFRESH_TIME is 30 s.
     */
    private void loadUrl() {
        HttpUtils.setCookie(url);
        showWebPage();
        webView.loadUrl(url);
        handlerCs.removeCallbacks(runCs);
        handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);

    }

    /**
     * Type 1 is the timeout case posted by runCs; any other value gets the second message. The
     * page container is hidden so only the panel shows.
     */
    private void showErrPage(int errType) {
        if (errType == 1) {
            errTitle.setText(getString(R.string.err_11));
        } else {
            errTitle.setText(getString(R.string.err_12));

        }

        errPage.setVisibility(View.VISIBLE);
        view.findViewById(R.id.web_page_robbery).setVisibility(View.GONE);
    }

    /**
     * Reverses showErrPage: hides the panel and shows the page container.
     */
    private void showWebPage() {
        errPage.setVisibility(View.GONE);
        view.findViewById(R.id.web_page_robbery).setVisibility(View.VISIBLE);
    }

    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing runCs when the view goes away stops it from reading the WebView or changing
        // panel views after the layout is torn down.
        handlerCs.removeCallbacks(runCs);
    }

}
