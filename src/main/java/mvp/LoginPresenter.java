package mvp;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.Constants;
import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.object.LoginData;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.MD5Utils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The checks and request of the login form: an empty name, an empty password and a password
 * outside 6-20 characters are reported without a request; otherwise the account and the MD5 of
 * the password are posted, and a good login is saved in "saveName" as LoginActivity saves it.
 */
public class LoginPresenter {
	private final Context context;
	private final LoginView view;

	/**
	 * The login button is the screen's to enable again, through LoginView.
	 */
	public LoginPresenter(Context context, LoginView view, TextView loginButton) {
		this.context = context;
		this.view = view;
	}

	public void login(final String name, final String password) {
		if ("".equals(name.replace(" ", ""))) {
			view.onNameInvalid();
		} else if ("".equals(password.replace(" ", ""))) {
			view.onPasswordWrong();
		} else if (password.length() < 6 || password.length() > 20) {
			view.onPasswordTooLong();
		} else {
			view.onLoading();
			RequestParams params = new RequestParams();
			params.put("userAccount", name);
			params.put("password", MD5Utils.stringMD5(password));
			params.put("loginType", 0);
			HttpUtils.asyncPost(Constants.LOGIN, params, new MaAsyncHttpResponseHandler() {
				@Override
				protected void onSuccess(JSONObject jsonObject) {
					view.onRequestEnd();
					LoginData loginData = LoginData.login(jsonObject);
					if (loginData.isSuccess) {
						SharedPreferences.Editor editor = context.getSharedPreferences("saveName", Context.MODE_PRIVATE).edit();
						editor.putString("nName", name);
						editor.putString("nPass", MD5Utils.stringMD5(password));
						editor.putString("put", "yes");
						editor.putString("check1", "yes");
						editor.commit();
						view.onLoginSuccess();
					} else {
						ToastUtils.showToast(context, loginData.errMsg);
					}
				}

				@Override
				protected void onFailure(int errorCode, String errorMsg) {
					view.onRequestEnd();
					ToastUtils.showToast(context, context.getString(R.string.err_toast_cs));
				}
			});
		}
	}
}
