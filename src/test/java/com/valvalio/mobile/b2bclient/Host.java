package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.MD5Utils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mallserver.MallServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the mall server stand-in, the main looper, toasts, dialogs and sign-in. */
final class Host {
	static MallServer server() throws Exception {
		MallServer server = MallServer.start();
		server.down = false;
		return server;
	}

	/** How many requests the server received whose line contains the text. */
	static int requests(MallServer server, String part) {
		int n = 0;
		for (String request : server.requests.toArray(new String[0])) {
			n += request.contains(part) ? 1 : 0;
		}
		return n;
	}

	/** The last request the server received whose line contains the text, or "". */
	static String lastRequest(MallServer server, String part) {
		String last = "";
		for (String request : server.requests.toArray(new String[0])) {
			last = request.contains(part) ? request : last;
		}
		return last;
	}

	/** The cookies the web views send to the url, each as name=value. */
	static List<String> cookies(String url) {
		return Arrays.asList(CookieManager.getInstance().getCookie(url).split("; ?"));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; network answers come from other threads. */
	static void until(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 400; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	static void untilToast(final String text) throws Exception {
		until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Signs this device in at the server (or out, with a null account), as the app's requests do. */
	static void signIn(String account) throws Exception {
		final boolean[] done = {false};
		MaAsyncHttpResponseHandler handler = new MaAsyncHttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject response) {
				done[0] = true;
			}

			@Override
			protected void onFailure(int errorCode, String errorMessage) {
				done[0] = true;
			}
		};
		if (account == null) {
			HttpUtils.asyncGet(Constants.LOGIN_OUT, null, handler);
		} else {
			RequestParams params = new RequestParams();
			params.put("userAccount", account);
			params.put("password", MD5Utils.stringMD5("123456"));
			HttpUtils.asyncPost(Constants.LOGIN, params, handler);
		}
		until(() -> done[0]);
	}

	static TextView text(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** The message of the latest dialog, and a click on its confirm or cancel button. */
	static String answerDialog(boolean confirm) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.dialog_message_title)).getText().toString();
		dialog.findViewById(confirm ? R.id.material_dialog_positive : R.id.material_dialog_negative).performClick();
		return message;
	}

	static NetworkInfo network(int type, boolean connected) {
		return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
