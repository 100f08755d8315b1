/*
 * Collects a phone number for the forgotten-password flow, looks it up on the server, and on
 * success hands the number and the returned userId to PhoneCodeActivity. onCreate sets the layout
 * and status-bar tint, then wires three controls: a text watcher that toggles the Next button, a
 * Next click handler that validates and posts the number, and the back controls.
 * setNextButtonEnabled keeps the button's look and enabled state in step. The click handler greys
 * the button before posting, and each response callback turns it back on.
 */
package com.valvalio.mobile.b2bclient.password;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.MyBaseActivity;
import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.KeyboardUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

public class SendCodeActivity extends MyBaseActivity {
	public TextView sendNextButton;
	public EditText phoneInput;
	/**
	 * Captured when Next is clicked and reused inside the response callback, so it matches the
	 * number that was actually posted.
	 */
	public String phone;
	public String userId;
	public LinearLayout backLayout;
	public TextView titleView;
	/**
	 * 初始化页面
	 */
	@Override
	public void onCreate(@NonNull Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_code_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TranslucentStatusUtils.setTranslucentStatus(true, SendCodeActivity.this);
		}
		SystemBarTintManager tintManager = new SystemBarTintManager(this);// 初始化控制类
		tintManager.setStatusBarTintEnabled(true);// 设置是否显示状态栏
		tintManager.setStatusBarTintResource(R.color.color_background);// 设置状态栏着色

		phoneInput = (EditText) findViewById(R.id.num_code);
		sendNextButton = (TextView) findViewById(R.id.send_next);
		backLayout = (LinearLayout) findViewById(R.id._back);

		titleView = (TextView) findViewById(R.id._title);
		titleView.setText("忘记密码");

		// The phone keypad limits typing, but pasted text can still contain other characters, so
		// the click handler checks for digits again.
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);
		//禁用
		setNextButtonEnabled(false);

		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The button is enabled only at exactly 11 characters: with 10 it stays grey, the
				// 11th enables it, and a 12th disables it again.
				if (s.length() != 11) {
					//禁用
					setNextButtonEnabled(false);
				} else {
					//启用
					setNextButtonEnabled(true);
				}
				// Replacing the text fires this watcher again with the cleaned value, so the
				// length check reruns without spaces; the cursor is moved to the end because
				// setText resets it.
				if (s.toString().contains(" ")) {
					phoneInput.setText(s.toString().replace(" ", ""));
					phoneInput.setSelection(phoneInput.length());
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		/**
		 *下一步按钮
		 */
		sendNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//把下一步按钮置灰
				setNextButtonEnabled(false);
				phone = phoneInput.getText().toString();
				// Input made only of spaces shows a toast and clears the field; in this branch and
				// the two other rejection branches the button stays grey until the next edit runs
				// the watcher.
				if ("".equals(phone.replace(" ", ""))) {
					ToastUtils.showToast(SendCodeActivity.this, getString(R.string.name_phone_toast));
					phoneInput.setText("");
				} else if (phone.length() != 11) {
					ToastUtils.showToast(SendCodeActivity.this, getString(R.string.name_phone_toast1));
				} else if (phone.matches("[0-9]+")) {
					KeyboardUtils.colseJP(SendCodeActivity.this);// 隐藏软件盘
					DialogUtils.showProgressDialog(SendCodeActivity.this, R.string.dialog);
					RequestParams params = new RequestParams();
					params.put("phoneNum", phone);
					HttpUtils.asyncPost("https://www.b2b-portal.example/mobile/user/sec/findByPhone", params, new MaAsyncHttpResponseHandler() {
						// A network or HTTP failure re-enables Next, dismisses the progress dialog
						// and asks the user to retry.
						@Override
						public void onFailure(int statusCode, String e) {
							//把下一步按钮启用
							setNextButtonEnabled(true);
							DialogUtils.cancelProgressDialog();
							ToastUtils.showToast(SendCodeActivity.this, "发送失败,请重新发送");
						}

						@Override
						public void onSuccess(JSONObject response) {
							//把下一步按钮启用
							setNextButtonEnabled(true);
							try {
								JSONObject data = response.optJSONObject("data");
								// Two responses move on to code entry: isSuccess true, or
								// isSuccess false with data.flag equal to "-4". Finishing
								// afterwards keeps Back from returning to this screen; any other
								// response shows the server's errMsg.
								if (response.optBoolean("isSuccess")) {
									userId = data.optString("userId");
									Intent intent = new Intent(SendCodeActivity.this, PhoneCodeActivity.class);
									intent.putExtra("phone", phone);
									intent.putExtra("userId", userId);
									startActivity(intent);
									finish();
								} else {
									if (data != null && "-4".equals(data.optString("flag"))) {
										userId = data.optString("userId");
										Intent intent = new Intent(SendCodeActivity.this, PhoneCodeActivity.class);
										intent.putExtra("phone", phone);
										intent.putExtra("userId", userId);
										startActivity(intent);
										finish();
									} else {
										String errMsg = response.optString("errMsg");
										ToastUtils.showToast(SendCodeActivity.this, errMsg);
									}
								}
							} catch (Exception e) {
								// 数据解析异常
								e.printStackTrace();
							}
							// Placed after the try/catch so the progress dialog also closes when
							// parsing throws.
							DialogUtils.cancelProgressDialog();
						}
					});
				} else {
					ToastUtils.showToast(SendCodeActivity.this, getString(R.string.name_phone_toast1));
				}
			}
		});

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishScreen();
			}
		});
	}

	/**
	 * The enabled state uses a drawable background and the disabled state a plain colour.
	 */
	private void setNextButtonEnabled(boolean enabled) {
		if(enabled){
			sendNextButton.setBackgroundResource(R.drawable.a3_03);
		}else{
			sendNextButton.setBackgroundResource(R.color.color_send);
		}
		sendNextButton.setEnabled(enabled);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen here, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishScreen();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 调用系统返回键时执行的返回方法
	 */
	private void finishScreen() {
		finish();
	}
}
