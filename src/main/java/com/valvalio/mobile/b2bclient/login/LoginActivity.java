/*
 * Shows the login screen. With useWebMode left true, as it starts, the screen loads a remote login
 * page into a WebView; otherwise it uses native name and password fields, and LoginPresenter
 * reports back through the LoginView callbacks. In web mode, each loadUrl call posts timeoutTask
 * on timeoutHandler, which switches to the error page if the page is still under half loaded. The
 * WebViewBean callbacks reload the page or show the error page after a 500 ms delay. In onCreate,
 * a stored "put" value of "yes" in the "saveName" preferences marks the app as logged in and jumps
 * straight to MainActivity. Intent extras decide whether the back control is shown and whether
 * leaving returns to MainActivity.
 */
package com.valvalio.mobile.b2bclient.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.mobile.b2bclient.B2BApplication;
import com.valvalio.mobile.b2bclient.Constants;
import com.valvalio.mobile.b2bclient.MainActivity;
import com.valvalio.mobile.b2bclient.MyBaseActivity;
import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.WebViewBean;
import com.valvalio.mobile.b2bclient.password.SendCodeActivity;
import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.KeyboardUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.view.VerticalSwipeRefreshLayout;
import com.baidu.mobstat.StatService;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import data.AppConfig;

import mvp.LoginPresenter;
import mvp.LoginView;

/**
 * 登录页面
 */
public class LoginActivity extends MyBaseActivity implements LoginView, OnClickListener {
    public LinearLayout backLayout;
    public TextView loginButton;
    public EditText userNameEdit;
    public EditText passwordEdit;
    public RelativeLayout progressLayout;
    public LinearLayout contentLayout;
    public TextView forgetPasswordView;
    /**
     * Chooses which half of the layout onCreate sets up. While it is true, initViews never runs,
     * so the native fields, loginButton, forgetPasswordView and loginPresenter all stay null.
     */
    public boolean useWebMode = true;
    public LoginPresenter loginPresenter;
    /* webView */
    public RelativeLayout errorPage;
    public TextView refreshButton;
    public TextView refreshMessage;
    public View webPage;
    public WebView webView;
    public ProgressBar webProgressBar;
    public String lastError;
    public String lastMessage;
    public WebViewBean webHelper;
    /**
     * Built once in initWebViews and posted by every loadUrl call. The refresh button removes a
     * pending copy before loading again, so an earlier check cannot fire against the new load.
     */
    public Runnable timeoutTask;

    /**
     * Compared with the "put" entry of the "saveName" preferences; any other stored value,
     * including a missing one read as SAVED_NO, leaves the user on this screen.
     */
    public static String SAVED_YES = "yes";
    public static String SAVED_NO = "no";
    /**
     * Points to the same "saveName" file that initViews reads the remembered user name ("nName")
     * from.
     */
    public SharedPreferences saveNamePrefs = null;//记录登陆后保存的状态

    public int loadState = 0;
    public Handler uiHandler = new Handler();
    public LogUtils logger = LogUtils.hLog();
    /**
     * Set from the "isBackMain" extra. When true, both the back key and the back control clear
     * AppConfig.isLogin and open MainActivity instead of only finishing this screen.
     */
    public boolean backToMain = false;
    public String loginUrl = "https://www.portal.example/mobile/pages/h5/main/login.jsp";

    private void showProgress() {
        // Making the overlay clickable lets it take the taps, so the form underneath cannot be
        // used while a request is running.
        progressLayout.setVisibility(View.VISIBLE);
        progressLayout.setClickable(true);
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    private void initViews() {
        userNameEdit = (EditText) findViewById(R.id.login_userName);
        // Prefills the name field with the remembered "nName" value, or an empty string if none
        // was ever saved.
        String telephone = getSharedPreferences("saveName", MODE_PRIVATE).getString("nName",
                "");
        userNameEdit.setText(telephone);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        loginButton = (TextView) findViewById(R.id.login_login);
        progressLayout = (RelativeLayout) findViewById(R.id.progressBar);
        forgetPasswordView = (TextView) findViewById(R.id.forget_password_textview);
    }

    /**
     * 初始化 webView、错误页及加载超时检测
     */
    private void initWebViews() {
        webPage = findViewById(R.id.web_page);
        errorPage = (RelativeLayout) findViewById(R.id.err_page);
        webView = (WebView) findViewById(R.id.webView_main);
        webProgressBar = (ProgressBar) findViewById(R.id.pro_bar);
        refreshMessage = (TextView) findViewById(R.id.refresh_msg);
        refreshButton = (TextView) findViewById(R.id.refresh);//刷新
        refreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending timeout check first; otherwise a check posted by the earlier
                // load could fire during the new one and show the error page.
                timeoutHandler.removeCallbacks(timeoutTask);
                loadUrl(loginUrl);
            }
        });
        final VerticalSwipeRefreshLayout swipeLayout = (VerticalSwipeRefreshLayout) findViewById(
                R.id.web_swipe);
        // Starts disabled; the isBackResult callback below switches it on or off.
        swipeLayout.setEnabled(false);
        StatService.bindJSInterface(this, webView);
        // Guarded so the helper and its overrides are created only once for this activity
        // instance.
        if (webHelper == null) {
            webHelper = new WebViewBean(this, webView, webProgressBar, loginUrl) {
                @Override
                public void isBackResult(final boolean enabled) {
                    B2BApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            swipeLayout.setEnabled(enabled);
                        }
                    });
                }
                @Override
                public void showWebPage() {
                    // Waits 500 ms before reloading loginUrl. That reload goes through loadUrl, so
                    // it also schedules a new timeout check.
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(loginUrl);
                        }
                    }, 500);
                }
                
                
                @Override
                public void showErrPage(final int errorType) {
                    // Also waits 500 ms, then shows the error page. Type 1 shows the err_11 text
                    // and any other type shows err_12.
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showErrorPage(errorType);
                        }
                    }, 500L);
                }
                
                @Override
                public void maLoadUrl() {
                    loadUrl(loginUrl);
                }

            };
        }
        if (timeoutTask == null) {
            timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // WebView progress runs from 0 to 100. If it is 30 when Constants.RSFRESH_TIME
                    // has passed, the error page replaces the web page; at 80 nothing happens and
                    // the load goes on.
                    if (webView.getProgress() < 50) {
                        //超时未响应
                        showErrorPage(1);
                    }
                }
            };
        }
    }

    /**
     * Although it is declared after initWebViews, this field is set when the object is built, so
     * it already exists when onCreate and the callbacks use it.
     */
    public Handler timeoutHandler = new Handler();

    private void goToMain() {
        logger.i("ssssssssssssssss", AppConfig.isLogin);
        Intent m = new Intent();
        m.setClass(this, MainActivity.class);
        // With CLEAR_TOP, activities above an existing MainActivity in the task are removed; this
        // screen then finishes so back does not return to it.
        m.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(m);
        this.finish();
    }

    @Override
    public void onPasswordTooLong() {
        // onClick disabled the button before asking the presenter, so each rejection callback must
        // enable it again or the user could not retry.
        loginButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.pass_toast_long), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading() {
        // Closes the soft keyboard and covers the form with the progress overlay for as long as
        // the request runs.
        KeyboardUtils.colseJP(this);
        showProgress();
    }

    @Override
    public void onNameInvalid() {
        loginButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.name_toast), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestEnd() {
        // Hides the overlay and re-enables the button whatever the result was.
        hideProgress();
        loginButton.setEnabled(true);
    }

    public void loadUrl(String url) {
        logger.i("webViewurl", url);
        // The order matters: cookies are set for the URL before the request starts, the web page
        // is made visible, and only then is the timeout check scheduled, counting from the start
        // of the load.
        HttpUtils.setCookie(url);
        showWebPage();
        webView.loadUrl(url);
        timeoutHandler.postDelayed(timeoutTask, Constants.RSFRESH_TIME);
    }

    @Override
    public void onPasswordWrong() {
        loginButton.setEnabled(true);
        Toast.makeText(this, getString(R.string.pass_toast), Toast.LENGTH_SHORT).show();
    }

    public void showErrorPage(int errorType) {
        // Stops the load so the page does not keep loading behind the error page.
        webView.stopLoading();
        if (errorType == 1) {
            refreshMessage.setText(getString(R.string.err_11));
        } else {
            refreshMessage.setText(getString(R.string.err_12));
        }
        errorPage.setVisibility(View.VISIBLE);
        webPage.setVisibility(View.GONE);
    }

    public void showWebPage() {
        errorPage.setVisibility(View.GONE);
        webPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_login:
                // Disabled to stop double submits; one of the LoginView callbacks enables it
                // again.
                loginButton.setEnabled(false);
                loginPresenter.login(userNameEdit.getText().toString(), passwordEdit.getText()
                        .toString());
                break;
            case R.id.forget_password_textview:
                ActivityUtils.openActivity(this, SendCodeActivity.class);
                break;
            case R.id.login_back:
                if (backToMain) {
                    // Clears the login flag before going to MainActivity, so the main screen sees
                    // a logged-out state.
                    AppConfig.isLogin = false;
                    goToMain();
                    return;
                }
                finish();
                break;
            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_main);
        contentLayout = (LinearLayout) findViewById(R.id.LinearLayout1);
        // Hides the native form (LinearLayout2) and starts loading the login page at once.
        if (useWebMode) {
            initWebViews();
            findViewById(R.id.LinearLayout2).setVisibility(View.GONE);
            webPage.setVisibility(View.VISIBLE);
            loadUrl(loginUrl);
        } else {
            initViews();
            loginButton.setOnClickListener(this);
            forgetPasswordView.setOnClickListener(this);
            loginPresenter = new LoginPresenter(this, this, loginButton);
        }
        Intent intent = getIntent();
        // The "isBack" extra only controls whether the back control is shown; "isBackMain"
        // controls where it leads.
        boolean isBack = intent.getBooleanExtra("isBack", false);
        backToMain = intent.getBooleanExtra("isBackMain", false);
        backLayout = (LinearLayout) findViewById(R.id.login_back);
        if (isBack) {
            backLayout.setVisibility(View.VISIBLE);
        } else {
            backLayout.setVisibility(View.GONE);
        }
        backLayout.setOnClickListener(this);
        saveNamePrefs = getSharedPreferences("saveName", MODE_PRIVATE);
        // The check runs after the page is set up, so in web mode the load has already started
        // before goToMain finishes this screen.
        if (saveNamePrefs.getString("put", SAVED_NO).equals(SAVED_YES)) {
            //记住密码（非第一次登陆）
            AppConfig.isLogin = true;
            goToMain();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With backToMain, goToMain finishes this activity, and the key event still reaches
            // the superclass handler afterwards.
            if (backToMain) {
                AppConfig.isLogin = false;
                goToMain();
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Translucent status bars need KitKat (API 19) or later; the tint manager below then
        // colours the status bar area with color_background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TranslucentStatusUtils.setTranslucentStatus(true, this);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_background);
    }

    @Override
    public void onLoginSuccess() {
        // Called by the presenter after a successful login; it uses the same route to MainActivity
        // as the auto-login in onCreate.
        goToMain();
    }
}
