/*
 * A search screen with two states: a history state (f1, the keyword history list and the cancel
 * text) and a results state (f2 holding the WebView, and the back button). Pressing search on the
 * keyboard, or tapping a history row, moves the term to the front of the history, saves it in the
 * "save" SharedPreferences, builds a search results URL, and loads it through setUrl and loadUrl.
 * loadUrl restarts a timeout that stops loading and shows the error panel if the page is still
 * unfinished. goneBack and visibleBack switch between the states, and the back key in the results
 * state returns to history instead of leaving. The list field is shared by readHistory,
 * writeHistory, both search paths and the clear button.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.view.NoScrollListview;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class SearchActivity extends MyBaseActivity {

    /**
     * Starts as the order search address with an empty parameter; each search replaces it with a
     * results URL, and the error refresh reloads whatever it holds at that moment.
     */
    String url = "http://www.shop.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=";
    private ImageView cha;
    private TextView goods;
    Handler handler = new Handler();
    private LinearLayout back;
    private LinearLayout f1;
    private LinearLayout f2;
    private WebView webView;
    private TextView cance;
    private TextView clearHistory;
    ProgressBar bar;

    //自定义ListView，设置和ScrollView相适应
    NoScrollListview listView;
    /**
     * In-memory history, newest first, filled by readHistory near the end of onCreate.
     */
    ArrayList<String> list;
    private SearchAdapter searchAdapter;

    RelativeLayout errPage;
    TextView errTitle;
    TextView errRefresh;
    Runnable runCs;
    Handler handlerCs = new Handler();
    private LogUtils log = LogUtils.hLog();//log打印
    WebViewBean webViewBean;
    private EditText editText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search2_main);
        // On KitKat and later the status bar is made translucent; the tint manager then colors the
        // area behind it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            TranslucentStatusUtils.setTranslucentStatus(true, this);


        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_background);
        back = (LinearLayout) findViewById(R.id.search2_back);
        f1 = (LinearLayout) findViewById(R.id.s_f1);
        f2 = (LinearLayout) findViewById(R.id.ss_f2);
        editText = (EditText) findViewById(R.id.search2_edit);
        listView = (NoScrollListview) findViewById(R.id.search2_list);
        // The history placeholder view is shown whenever the list's adapter has no rows.
        listView.setEmptyView(findViewById(R.id.search_5history));
        cance = (TextView) findViewById(R.id.cance2);
        bar = (ProgressBar) findViewById(R.id.pro_bar_s);
        webView = (WebView) findViewById(R.id.web_s);
        cha = (ImageView) findViewById(R.id.iv_backspace);
        goods = (TextView) findViewById(R.id.goods);
        clearHistory = (TextView) findViewById(R.id.clear_histouy2);
        errPage = (RelativeLayout) findViewById(R.id.err_page_search);
        errTitle = (TextView) findViewById(R.id.refresh_msg_search);
        errRefresh = (TextView) findViewById(R.id.refresh_search);

        // The screen opens in the history state.
        goneBack();

        // The bean is built with the url held now, the order search address, before any search
        // changes it.
        initWebview();
        // Stops loading and shows the error page if the page has not finished within the timeout
        runCs = new Runnable() {
            @Override
            public void run() {
                if (webView.getProgress() < 100) {
                    // Stopping the load before showing the error keeps the unfinished page from
                    // completing behind the panel.
                    webView.stopLoading();
                    showErrPage(1);


                }
            }
        };


        cha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");

            }
        });

        cance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();


            }
        });
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneBack();
            }
        });

        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        errRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.e("ssss", "ss");
                // Cancels the old timeout and retries the current url, which posts a new one.
                handlerCs.removeCallbacks(runCs);
                loadUrl(url);
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while there is text; INVISIBLE keeps its space in the
                // layout.
                if (s.length() <= 0) {
                    cha.setVisibility(View.INVISIBLE);

                } else {
                    cha.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_UP keeps the EditText's own touch handling from seeing
                // the release. The code therefore returns to the history state, takes focus and
                // opens the keyboard itself. Other actions return false and pass through.
                boolean b = false;
                
                if (event.getAction() == MotionEvent.ACTION_UP) {

                        goneBack();
                        editText.requestFocus();
                        // 打开键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText, 0);
                    b = true;


                }
             
                return b;
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSearch = false;
                String result;
                // Reacts to the keyboard's search action, or to an Enter key event; the event is
                // null for many editor actions, hence the null check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    result = editText.getText().toString();
                    // r has every space removed, so input of only spaces counts as empty and shows
                    // a toast. For "  red shoe " the URL uses "redshoe", while the history stores
                    // the text as typed.
                    String r = result.replace(" ", "");

                    if ("".equals(r)) {
                        ToastUtils.showToast(B2BApplication.getContext(), "请输入搜索内容");
                    } else {


                        // Drops earlier entries equal to the typed text before writeHistory adds
                        // it at the front, so a repeated term moves up rather than being stored
                        // twice.
                        for (int a = 0; a < list.size(); a++) {

                            if (list.get(a).toString().equals(result)) {
                                list.remove(a);
                            }
                        }
                        writeHistory(result);

                        visibleBack();
                        // Uri.encode percent-encodes the term so it stays a single query value.
                        url = "http://www.shop.example/mobile/pages/mobile/item/searchResult.jsp?skuName="+Uri.encode(r);
                        colseJP();
                        editText.clearFocus();
                        setUrl(url);

                        // A fresh adapter over the updated list; the clear-history text is hidden
                        // when it has no rows.
                        searchAdapter = new SearchAdapter(SearchActivity.this, list);
                        listView.setAdapter(searchAdapter);
                        listView = (NoScrollListview) findViewById(R.id.search2_list);
                        if (searchAdapter.getCount() == 0) {
                            clearHistory.setVisibility(View.GONE);
                        } else {
                            clearHistory.setVisibility(View.VISIBLE);
                        }

                        searchAdapter.notifyDataSetChanged();


                    }
                    // Set for any search or Enter event, even when the input was empty, so the
                    // event is consumed either way.
                    isSearch = true;
                }

                return isSearch;


            }
        });


        //获取历史记录
        list = readHistory();
        searchAdapter = new SearchAdapter(SearchActivity.this, list);
        if (searchAdapter.getCount() == 0) {
            clearHistory.setVisibility(View.GONE);
        } else {
            clearHistory.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(searchAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The term comes from the tapped row's text, not from list by position.
                TextView textView = (TextView) view.findViewById(R.id.search_list_history);
                String result = textView.getText().toString();

                for (int a = 0; a < list.size(); a++) {

                    if (list.get(a).toString().equals(result)) {
                        list.remove(a);
                    }
                }


                writeHistory(result);
                visibleBack();
                // Unlike the keyboard path, this URL uses the history text as stored, spaces
                // included (encoded).
                url = "http://www.shop.example/mobile/pages/mobile/item/searchResult.jsp?skuName="+Uri.encode(result);

                // The edit box shows the chosen term, so the results state says what was searched.
                editText.setText(result);

                colseJP();
                editText.clearFocus();
                setUrl(url);
                searchAdapter = new SearchAdapter(SearchActivity.this, list);
                listView = (NoScrollListview) findViewById(R.id.search2_list);
                if (searchAdapter.getCount() == 0) {
                }
                listView.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
            }
        });

        clearHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showMessage(SearchActivity.this, getString(R.string.history_clear), "", new DialogUtils.ResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            // clear() wipes the whole "save" file, so the keyword set, the ordered
                            // list, the time stamp and any other key in it all go at once.
                            SharedPreferences SAVE = getApplication().getSharedPreferences("save", MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = SAVE.edit();
                            editor1.clear().commit();
                            list.clear();
                            if (searchAdapter.getCount() == 0) {
                                clearHistory.setVisibility(View.GONE);
                            } else {
                                clearHistory.setVisibility(View.VISIBLE);
                            }
                            searchAdapter.notifyDataSetChanged();
                        }
                    }
                });


            }
        });


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goneBack();

            }
        });


    }

    /**
     * With no saved set (first run), this returns an empty list. SharedPreferences makes no
     * promise about set order, so the order comes from the list saved beside the set.
     */
    ArrayList<String> readHistory() {
        ArrayList<String> list = new ArrayList<String>();
        SharedPreferences SAVE = getSharedPreferences("save", MODE_PRIVATE);
        Set<String> keys = SAVE.getStringSet("keywords", null);
        list.addAll(SearchAdapter.savedOrder(SAVE));
        // The unordered set is used only when no ordered list was read.
        if (list.isEmpty() && keys != null)
            list.addAll(keys);
        return list;
    }


    // Puts the search term at the front of the history, keeps at most 15 entries and saves them
    void writeHistory(String wors) {
        // With 15 entries, a new term goes to index 0 and the entry that moved to index 15, the
        // oldest, is removed.
        list.add(0, wors);
        if (list.size() > 15) {
            list.remove(list.size() - 1);
        }

        SharedPreferences SAVE = getSharedPreferences("save", MODE_PRIVATE);
        SharedPreferences.Editor editor = SAVE.edit();
        // The LinkedHashSet drops duplicates, keywordList keeps the order as a JSON array, and
        // keywords_bak holds the save time in milliseconds. commit writes synchronously before
        // returning.
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(list);
        editor.putStringSet("keywords", set);
        editor.putString("keywordList", new JSONArray(list).toString());
        editor.putLong("keywords_bak", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Switches to the history state and hides the error panel; the WebView keeps its page.
     */
    private void goneBack() {
        back.setVisibility(View.GONE);
        f2.setVisibility(View.GONE);
        cance.setVisibility(View.VISIBLE);
        f1.setVisibility(View.VISIBLE);
        goods.setVisibility(View.VISIBLE);
        errPage.setVisibility(View.GONE);

    }

    /**
     * Switches to the results state, the reverse of goneBack.
     */
    private void visibleBack() {
        back.setVisibility(View.VISIBLE);
        f2.setVisibility(View.VISIBLE);
        cance.setVisibility(View.GONE);
        f1.setVisibility(View.GONE);
        goods.setVisibility(View.GONE);

    }

    private void colseJP() {
        //收起键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Using the decor view's window token hides the keyboard whichever view holds focus.
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

    }

    public void initWebview() {

        // Only the error and page callbacks are routed to this activity; isBackResult does
        // nothing.
        webViewBean = new WebViewBean(this, webView, bar, url) {
            @Override
            public void showErrPage(int errType) {
                SearchActivity.this.showErrPage(errType);
            }

            @Override
            public void isBackResult(boolean result) {

            }

            @Override
            public void showWebPage() {
                SearchActivity.this.showWebPage();
            }

        };
    }


    private void setUrl(String url) {
        log.e("webViewurl", url);
        loadUrl(url);

    }

    /**
     * The cookie is set for the field url while u is loaded; every caller passes the field, so the
     * two match. Timeout is Constants.RSFRESH_TIME, 30 s.
     */
    private void loadUrl(String u) {
        HttpUtils.setCookie(url);
        showWebPage();
        webView.loadUrl(u);
        handlerCs.removeCallbacks(runCs);
        handlerCs.postDelayed(runCs, Constants.RSFRESH_TIME);

    }

    /**
     * Hides both f1 and f2, so only the error panel shows. Type 1 is the timeout case posted by
     * runCs.
     */
    private void showErrPage(int errType) {
        if (errType == 1) {
            errTitle.setText(getString(R.string.err_11));
        } else {
            errTitle.setText(getString(R.string.err_12));

        }

        errPage.setVisibility(View.VISIBLE);
        f2.setVisibility(View.GONE);
        f1.setVisibility(View.GONE);
    }

    /**
     * Shows the results container and hides the history area; it does not touch the back button or
     * the cancel text.
     */
    private void showWebPage() {
        errPage.setVisibility(View.GONE);
        f2.setVisibility(View.VISIBLE);
        f1.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // In the results state, back returns to history and consumes the key; otherwise the
            // key gets default handling.
            if (back.getVisibility() == View.VISIBLE) {
                goneBack();
                b = true;
            } else {
                b = super.onKeyDown(keyCode, event);
            }
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing runCs stops a pending timeout from touching the WebView after the activity is
        // destroyed.
        handlerCs.removeCallbacks(runCs);
    }
}
