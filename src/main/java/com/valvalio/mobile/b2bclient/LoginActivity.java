/*
 * Login screen that either skips straight to MainActivity when preferences say credentials were
 * saved, or waits for the login button. A click validates the fields, shows a blocking overlay and
 * posts the account and MD5-hashed password to Constants.LOGIN. On success it stores the name, the
 * hash and the saved flag, then opens MainActivity. On a rejection or a network failure it hides
 * the overlay, re-enables the button and shows a toast. onPostCreate triggers
 * UpgradeUtils.versionCode.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.mobile.b2bclient.object.LoginData;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.KeyboardUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MD5Utils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.utils.UpgradeUtils;
import com.loopj.android.http.RequestParams;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

public class LoginActivity extends MyBaseActivity {

	private LinearLayout back;
	private EditText userName;
	private EditText password;
	private CheckBox check;
	private LinearLayout passCheck;
	private TextView login;
	RelativeLayout bar;
	private SharedPreferences sp = null;
	// 1 手机号 、2手机号、账号 、3手机号、邮箱（对于商密）、4手机号、邮箱、证件（对于个人）
	private int loginType = 0;
	LinearLayout linearLayout;

	boolean skipWelcome;

	/**
	 * Same preferences name that onCreate opens; the keys read and written there are put, nName
	 * and nPass.
	 */
	static final String FILE_NAME = "saveName";
	static String YES = "yes";
	static String NO = "no";

	private SystemBarTintManager tintManager;


	 Handler handler = new Handler();
	 private LogUtils log = LogUtils.hLog();

	 @TargetApi(Build.VERSION_CODES.M)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_main);
		skipWelcome = getIntent().getBooleanExtra("skipWelcome", false);

		// A translucent status bar needs API 19 or later; the tint manager then colours the status
		// bar area.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			TranslucentStatusUtils.setTranslucentStatus(true, this);
		}

		tintManager = new SystemBarTintManager(LoginActivity.this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_background);

		linearLayout= (LinearLayout) findViewById(R.id.LinearLayout1);
		bind();
		sp = getSharedPreferences("saveName", Context.MODE_PRIVATE);
		final String isMemory = sp.getString("put", NO);

		// When the saved "put" value is yes, both fields are filled and MainActivity opens at once
		// with no server call, which finishes this screen.
		if (isMemory.equals(YES)) {
			userName.setText(sp.getString("nName", ""));
			password.setText(sp.getString("nPass", ""));

			String c = "yes";
			if ("yes".equals(c)) {

				check.setChecked(true);
				myStartActivity();

			}
		}

		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button is disabled before login() to stop repeat submits. Every validation
				// and failure path re-enables it, while a successful login finishes the activity.
				login.setEnabled(false);
				login();
			}

		});
	}

	 private String getPass(String pw){
		 return MD5Utils.stringMD5(pw);
	 }

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		UpgradeUtils.versionCode(this);
	}

	private void bind() {
		back = (LinearLayout) findViewById(R.id.login_back);
		userName = (EditText) findViewById(R.id.login_userName);
		password = (EditText) findViewById(R.id.login_password);
		check = (CheckBox) findViewById(R.id.login_checkBox);
		passCheck = (LinearLayout) findViewById(R.id.pass_check);
		login = (TextView) findViewById(R.id.login_login);
		bar = (RelativeLayout) findViewById(R.id.progressBar);
	}

	/**
	 * Checks run in order: blank name, blank password, then length. Only spaces are stripped for
	 * the blank tests, and length is measured on the raw text. So "abc" fails as too short, while
	 * "ab cdef" (7 chars) passes on to the request.
	 */
	private void login() {
		// 收起键盘
		KeyboardUtils.colseJP(this);
		final String name = userName.getText().toString();
		final String pass = password.getText().toString();
		// 如果用户名为空，弹出提示
		if ("".equals(name.replace(" ", ""))) {
			Toast.makeText(LoginActivity.this, getString(R.string.name_toast),
					Toast.LENGTH_SHORT).show();
			login.setEnabled(true);

		}
		// 如果密码为空，弹出提示
		else if ("".equals(pass.replace(" ", ""))) {

			Toast.makeText(LoginActivity.this, getString(R.string.pass_toast),
					Toast.LENGTH_SHORT).show();
			login.setEnabled(true);
		} else if (pass.length() < 6 || pass.length() > 20) {

			Toast.makeText(LoginActivity.this,
					getString(R.string.pass_toast_long), Toast.LENGTH_SHORT)
					.show();
			login.setEnabled(true);
		} else {
			barV();

			RequestParams params = new RequestParams();
			params.put("userAccount", name);
			// Only the MD5 hash from getPass goes to the server, never the typed text.
			params.put("password", getPass(pass));
			params.put("loginType", loginType);
			HttpUtils.asyncPost(Constants.LOGIN, params, new MaAsyncHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObject) {
					log.e("errorMsg", "请求成功");
					LoginData loginData = LoginData.login(jsonObject);
					if (loginData.isSuccess) {
						if (sp == null) {
							sp = getSharedPreferences("mNamePass", Context.MODE_PRIVATE);
						}
						// commit writes synchronously. Setting put to yes makes the next launch
						// skip the form, and the password stored here is the hash, not the typed
						// text.
						SharedPreferences.Editor saveEditor = sp.edit();
						saveEditor.putString("nName", name);
						saveEditor.putString("nPass", getPass(pass));
						saveEditor.putString("put", YES);
						saveEditor.putString("check1","yes");
						saveEditor.commit();
						myStartActivity();

					} else {
						barG();
						login.setEnabled(true);
						String err = loginData.errMsg;
						ToastUtils.showToast(B2BApplication.getContext(), err);
					}

				}
				@Override
				public void onFailure(int errorCode, String errorMsg) {
					// On a transport failure, hide the overlay, re-enable the button and show a
					// generic error instead of a server message.
					barG();
					login.setEnabled(true);
					Toast.makeText(LoginActivity.this,
							getString(R.string.err_toast_cs), Toast.LENGTH_SHORT)
							.show();
					log.e("errorMsg", errorMsg);
				}

				});
		}

	}



	private void myStartActivity() {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, MainActivity.class);
		startActivity(intent);
		// finish removes the login screen from the back stack, so pressing Back in MainActivity
		// does not return here.
		finish();
	}

	private void barV() {
		bar.setVisibility(View.VISIBLE);
		// Setting even a null listener makes the overlay clickable, so it absorbs taps meant for
		// the form beneath while the request runs.
		bar.setOnClickListener(null);
	}

	private void barG() {
		bar.setVisibility(View.GONE);
	}
}
