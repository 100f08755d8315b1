/*
 * Lets the user set a new password after the phone code check, using the userId passed in the
 * launching intent. The confirm button stays disabled while the field is empty. When tapped, it
 * checks the text, hashes it with MD5Utils and posts the userId, an empty old password, the hash
 * and modifyType 5 to the modify-password endpoint, with a progress dialog shown until a response
 * arrives. On success the screen shows a toast and closes; on a server error it shows the returned
 * errMsg.
 */
package com.valvalio.mobile.b2bclient.password;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.MyBaseActivity;
import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.KeyboardUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MD5Utils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 输入新密码页面
 */
public class NewPassActivity extends MyBaseActivity {
    public TextView codeLabel;
    public EditText passwordInput;
    public TextView sendButton;
    public LinearLayout backLayout;
    public TextView titleView;
    public String newPassword;
    public String userId;
    public LogUtils logger = LogUtils.hLog();
    
    
    /**
     * Changes the background and the enabled state together, so the button always looks the way it
     * behaves.
     */
    private void updateSendButton(boolean enabled) {
        if (enabled) {
            sendButton.setBackgroundResource(R.drawable.a3_03);
        } else {
            sendButton.setBackgroundResource(R.color.color_send);
        }
        sendButton.setEnabled(enabled);
    }
    
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TranslucentStatusUtils.setTranslucentStatus(true, this);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // set a custom status bar drawable
        tintManager.setStatusBarTintResource(R.color.color_background);
        setContentView(R.layout.new_pass_main);
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");
        codeLabel = (TextView) findViewById(R.id._code);//新密码
        passwordInput = (EditText) findViewById(R.id.new_pass);//新密码
        sendButton = (TextView) findViewById(R.id.send_next);//确定
        backLayout = (LinearLayout) findViewById(R.id._back);//返回键
        titleView = (TextView) findViewById(R.id._title);//标题
        titleView.setText("重置密码");
        updateSendButton(false);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                // Any character counts, spaces included; blank input is rejected later in the
                // click handler.
                if (s.length() > 0) {
                    updateSendButton(true);
                } else {
                    updateSendButton(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once to block double submits. If the checks below fail, the button
                // stays disabled until the text changes and the watcher enables it again.
                updateSendButton(false);
                newPassword = passwordInput.getText().toString();
                // Rejected if the text is blank after removing spaces, outside 6 to 20 characters,
                // or fails isPasswordValid. The regex needs at least 8 characters, so "abc123"
                // passes the length test here but is still rejected.
                if ("".equals(newPassword.replace(" ", "")) || newPassword.length() < 6
                        || newPassword.length() > 20 || !isPasswordValid(newPassword)) {
                    ToastUtils.showToast(NewPassActivity.this, getString(R.string.pass_toast_1));
                    
                } else {
                    // Only the MD5 hash is sent; the plain text stays in newPassword.
                    String newEncryptPassword = MD5Utils.stringMD5(newPassword);
                    KeyboardUtils.colseJP(NewPassActivity.this);
                    DialogUtils.showProgressDialog(NewPassActivity.this, R.string.dialog);
                    RequestParams reqParams = new RequestParams();
                    reqParams.put("userId", userId);
                    // No old password is sent, because the user reached this page through the
                    // phone code check rather than by entering the current password.
                    reqParams.put("oldPassword", "");
                    reqParams.put("newPassword", newEncryptPassword);
                    reqParams.put("modifyType", 5);
                    HttpUtils.asyncPost(
                            "https://www.portal.example/mobile/user/sec/modifyPassword",
                            reqParams, new MaAsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // Re-enabled on every response, so the user can retry after an
                                    // error message.
                                    updateSendButton(true);
                                    logger.i("onSuccess(JSONObject", response.toString());
                                    DialogUtils.cancelProgressDialog();
                                    try {
                                        // optBoolean returns false when "isSuccess" is missing, so
                                        // a reply without it is handled as a failure and shows
                                        // errMsg, which is empty if absent.
                                        boolean isSuccess = response.optBoolean("isSuccess");
                                        if (isSuccess) {
                                            ToastUtils.showToast(NewPassActivity.this,
                                                    "设置成功");
                                            NewPassActivity.this.finish();
                                        } else {
                                            String errMsg = response.optString("errMsg");
                                            ToastUtils.showToast(NewPassActivity.this, errMsg);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                
                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    // A failed request re-enables the button, closes the dialog
                                    // and asks the user to try again.
                                    updateSendButton(true);
                                    DialogUtils.cancelProgressDialog();
                                    ToastUtils.showToast(NewPassActivity.this, "设置失败,请重试");
                                }
                            });
                }
            }
        });
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });
    }
    
    private void exitPage() {
        finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on the back key; the event is then still passed to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    private boolean isPasswordValid(String pass) {
        // The three negative lookaheads reject passwords made only of digits, only of ASCII
        // letters, or only of the listed ASCII and full-width symbols; then the whole text must be
        // 8 to 20 characters. For example, "12345678" and "abcdefgh" fail, while "abcd1234"
        // passes.
        String matchStr = "(?!^\\d+$)(?!^[a-zA-Z]+$)(?!^[`~!@#$^&*()=|{}':;',\\[\\].<>/?~！@#￥……&*（）——|{}【】‘；：”“'。，、？]+$)^.{8,20}$";
        Pattern p;
        p = Pattern.compile(matchStr);
        Matcher m = p.matcher(pass);
        logger.i("boolean regExp", m.matches() + "111");
        return m.matches();
        
    }
}
