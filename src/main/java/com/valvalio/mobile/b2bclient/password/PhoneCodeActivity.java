package com.valvalio.mobile.b2bclient.password;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.valvalio.mobile.b2bclient.utils.MaUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

/**
 * Second step of password reset: the user enters the SMS code for the phone and userId passed in
 * the intent, and the screen checks it with the server. A three-minute countdown starts at once
 * and locks the resend button. Resending restarts the countdown and asks for a new code, and a
 * failed resend request ends the countdown early. The next button checks that the code is digits
 * only and posts it with the userId; a successful reply whose data flag is not "-2" opens
 * NewPassActivity with the same userId and closes this screen.
 */
public class PhoneCodeActivity extends MyBaseActivity {
    public TextView titleView;
    public TextView codeButton;
    public EditText codeInput;
    public TextView nextButton;
    public LinearLayout backLayout;
    
    public String phone;
    public String userId;
    public String inputCode;
    /**
     * Rebuilt on every tick to hold the countdown label.
     */
    public SpannableString ss2;
    /**
     * Shared by the resend button, the resend failure handler and onDestroy, which all start, end
     * or cancel this one timer.
     */
    public CountDownTimer countDownTimer;
    public LogUtils logger = LogUtils.hLog();
    
    private void updateNextButton(boolean enabled) {
        if (enabled) {
            nextButton.setBackgroundResource(R.drawable.a3_03);
        } else {
            nextButton.setBackgroundResource(R.color.color_send);
        }
        nextButton.setEnabled(enabled);
    }
    
    private void closePage() {
        finish();
    }
    
    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_code_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TranslucentStatusUtils.setTranslucentStatus(true, this);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // enable status bar tint
        tintManager.setStatusBarTintEnabled(true);
        // set a custom status bar drawable
        tintManager.setStatusBarTintResource(R.color.color_background);
        
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        userId = intent.getStringExtra("userId");
        
        TextView number = (TextView) findViewById(R.id.phone_number);
        String phoneHide = MaUtils.getDisplayMobileNo(phone);
        number.setText("验证码已发送至" + phoneHide + "，请注意查收短信！");
        codeButton = (TextView) findViewById(R.id._code);
        codeInput = (EditText) findViewById(R.id.num_code);
        nextButton = (TextView) findViewById(R.id.send_next);
        backLayout = (LinearLayout) findViewById(R.id._back);
        titleView = (TextView) findViewById(R.id._title);
        titleView.setText("验证手机号");
        // Uses the phone keypad for entering the code.
        codeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        updateNextButton(false);
        //倒计时3分钟
        countDownTimer = new CountDownTimer(3 * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Makes the resend button unclickable on each tick, so it can only be used after
                // onFinish.
                codeButton.setClickable(false);
                codeButton.setBackgroundResource(R.drawable.a02_03);
                codeButton.setTextColor(Color.parseColor("#909090"));
                // For example, 125400 ms left gives 125, so the label reads "重新发送 (125s)". The
                // span starts at index 6, just after "重新发送 (", and ends before "s)", so only the
                // digits are coloured.
                ss2 = new SpannableString("重新发送 (" + millisUntilFinished / 1000 + "s)");
                ForegroundColorSpan fc2 = new ForegroundColorSpan(0x99E40177);
                ss2.setSpan(fc2, 6, ss2.length() - 2,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                codeButton.setText(ss2);
            }
            @Override
            public void onFinish() {
                // Restores the send label, white text and background, and makes the button
                // clickable again.
                codeButton.setText("发送验证码");
                codeButton.setClickable(true);
                codeButton.setTextColor(Color.parseColor("#FFFFFF"));
                codeButton.setBackgroundResource(R.drawable.a01_03);
            }
        };
        // Started as soon as the page is created, so the resend button is locked for the first
        // three minutes.
        countDownTimer.start();
        codeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新开启验证码倒计时，默认3分钟
                countDownTimer.start();
                //发送验证码
                RequestParams reqParamsReq = new RequestParams();
                reqParamsReq.put("phoneNum", phone);
                // Sends the phone number with reSendPhoneFlag 1 to request a new code.
                reqParamsReq.put("reSendPhoneFlag", 1);
                HttpUtils
                        .asyncGet("http://www.portal.example/mobile/user/sec/findByPhone",
                                reqParamsReq, new MaAsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(JSONObject response) {
                                    }
                                    
                                    @Override
                                    public void onFailure(int statusCode, String responseString) {
                                        // cancel does not call onFinish, so it is called here to
                                        // unlock the resend button at once when the request fails.
                                        countDownTimer.cancel();
                                        countDownTimer.onFinish();
                                    }
                                });
                
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
                if (s.length() > 0) {
                    updateNextButton(true);
                } else {
                    updateNextButton(false);
                }
                // Strips spaces. setText runs this watcher again with the cleaned text, and
                // setSelection moves the cursor back to the end.
                if (s.toString().contains(" ")) {
                    codeInput.setText(s.toString().replace(" ", ""));
                    codeInput.setSelection(codeInput.length());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            
            }
        });
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled to block double submits. On the two rejection paths it stays disabled
                // until the text changes and the watcher enables it again.
                updateNextButton(false);
                inputCode = codeInput.getText().toString();
                if ("".equals(inputCode.replace(" ", ""))) {
                    ToastUtils.showToast(PhoneCodeActivity.this,
                            getString(R.string.name_phone_toast2));
                    codeInput.setText("");
                } else if (!inputCode.matches("[0-9]+")) {
                    ToastUtils.showToast(PhoneCodeActivity.this,
                            getString(R.string.name_phone_toast2));
                } else {
                    KeyboardUtils.colseJP(PhoneCodeActivity.this);
                    DialogUtils.showProgressDialog(PhoneCodeActivity.this, R.string.dialog);
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("userId", userId);
                    requestParams.put("phoneValidateCode", inputCode);
                    HttpUtils.asyncPost(
                            "http://www.portal.example/mobile/user/sec/checkPhoneValidateCode",
                            requestParams, new MaAsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    updateNextButton(true);
                                    logger.i("onSuccess(JSONObject", response.toString());
                                    DialogUtils.cancelProgressDialog();
                                    if (response.optBoolean("isSuccess")) {
                                        JSONObject dataObj = response.optJSONObject("data");
                                        // A "-2" flag in the data object means the code was
                                        // refused; its errorMsg is shown and the user stays on
                                        // this page.
                                        if ("-2".equals(dataObj.optString("flag"))) {
                                            String errorMsg = dataObj.optString("errorMsg");
                                            ToastUtils.showToast(PhoneCodeActivity.this,
                                                    errorMsg);
                                        } else {
                                            // 傳入更改新密碼的界面
                                            Intent intentChg = new Intent(PhoneCodeActivity.this,
                                                    NewPassActivity.class);
                                            // Passes the same userId on, so the next screen can
                                            // post it with the new password.
                                            intentChg.putExtra("userId", userId);
                                            startActivity(intentChg);
                                            finish();
                                        }
                                    } else {
                                        String errMsg = response.optString("errMsg");
                                        ToastUtils.showToast(PhoneCodeActivity.this,
                                                errMsg);
                                    }
                                    DialogUtils.cancelProgressDialog();
                                }
                                
                                @Override
                                public void onFailure(int statusCode, String responseString) {
                                    // A failed request only re-enables the button and closes the
                                    // dialog; no message is shown.
                                    updateNextButton(true);
                                    DialogUtils.cancelProgressDialog();
                                }
                            });
                }
            }
        });
        
        backLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closePage();
            }
        });
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from updating views after the activity is destroyed.
        countDownTimer.cancel();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes on the back key; the event is then still passed to the superclass handler.
            closePage();
        }
        return super.onKeyDown(keyCode, event);
    }
    
}
