/*
 * Walks through resetting a forgotten password across SendCodeActivity, PhoneCodeActivity and
 * NewPassActivity, then logs in with the new password. Each screen's next started intent is used
 * to build the following screen. MallServer keeps every text message in its sms list as the phone
 * number, a space and the code, and lastCode reads that list to type the right code and a wrong
 * one. Two more tests check the local strength rule for new passwords and the server's refusal to
 * set a password when no code was checked.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.valvalio.mobile.b2bclient.password.NewPassActivity;
import com.valvalio.mobile.b2bclient.password.PhoneCodeActivity;
import com.valvalio.mobile.b2bclient.password.SendCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Scans every message and keeps the code of the last one sent to this phone, or returns null
	 * if there was none.
	 */
	private String lastCode(String phone) {
		String code = null;
		for (String sms : server.sms.toArray(new String[0])) {
			code = sms.startsWith(phone + " ") ? sms.substring(phone.length() + 1) : code;
		}
		return code;
	}

	@Test
	public void forgottenPasswordIsResetThroughThePhone() throws Exception {
		final SendCodeActivity send = Robolectric.buildActivity(SendCodeActivity.class).setup().get();
		// A letter in the number is refused locally, before any request is sent.
		type(send, R.id.num_code, "1360000333a");
		send.findViewById(R.id.send_next).performClick();
		assertEquals(send.getString(R.string.name_phone_toast1), ShadowToast.getTextOfLatestToast());
		// A well-formed number that is not registered is refused by the server.
		type(send, R.id.num_code, "13000000000");
		send.findViewById(R.id.send_next).performClick();
		untilToast("该手机号未注册");
		type(send, R.id.num_code, "15555555555");
		send.findViewById(R.id.send_next).performClick();
		until(send::isFinishing);
		Intent codeScreen = next(send);
		// The code screen receives the user id that the server found for the number.
		assertEquals("10004", codeScreen.getStringExtra("userId"));

		final PhoneCodeActivity code = Robolectric.buildActivity(PhoneCodeActivity.class, codeScreen).setup().get();
		// The number is shown with its middle four digits hidden.
		assertEquals("验证码已发送至155****5555，请注意查收短信！", text(code, R.id.phone_number).getText().toString());
		// The resend button counts down. Three minutes of looper time runs the countdown out and
		// restores the send label.
		assertTrue(text(code, R.id._code).getText().toString().startsWith("重新发送 ("));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals("发送验证码", text(code, R.id._code).getText().toString());
		// Pressing resend sends a new message, so the code is read only after the message count
		// grows.
		final int sent = server.sms.size();
		code.findViewById(R.id._code).performClick();
		until(() -> server.sms.size() > sent);
		String right = lastCode("15555555555");
		// Changing only the first digit yields a code that is certain to differ from the right
		// one.
		String wrong = (right.charAt(0) == '9' ? "0" : "9") + right.substring(1);
		type(code, R.id.num_code, wrong);
		code.findViewById(R.id.send_next).performClick();
		untilToast("验证码错误");
		type(code, R.id.num_code, right);
		code.findViewById(R.id.send_next).performClick();
		until(code::isFinishing);

		// The new-password screen is built from the intent the code screen started.
		final NewPassActivity pass = Robolectric.buildActivity(NewPassActivity.class, next(code)).setup().get();
		type(pass, R.id.new_pass, "abc12345");
		pass.findViewById(R.id.send_next).performClick();
		untilToast("设置成功");
		assertTrue(pass.isFinishing());
		// The password change is sent as an https POST.
		assertTrue(lastRequest(server, "modifyPassword").startsWith("https POST"));

		// Logging in as dealer04 with the new password shows the change took effect on the server.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_userName, "dealer04");
		type(login, R.id.login_password, "abc12345");
		login.findViewById(R.id.login_login).performClick();
		until(login::isFinishing);
	}

	/** New password: 8 to 20 characters, not all digits, letters or symbols. */
	@Test
	public void newPasswordRuleRefusesWeakPasswords() {
		// userId is passed directly, so the send and code screens are skipped.
		NewPassActivity pass = Robolectric.buildActivity(NewPassActivity.class,
				new Intent().putExtra("userId", "10002")).setup().get();
		int before = requests(server, "modifyPassword");
		// These cover too short (6 and 7 characters), all digits, all letters, all symbols and too
		// long (21 characters).
		for (String weak : new String[] {"ab1234", "abc1234", "12345678", "abcdefgh", "!@#$^&*(", "abc123456789012345678"}) {
			type(pass, R.id.new_pass, weak);
			int toasts = ShadowToast.shownToastCount();
			pass.findViewById(R.id.send_next).performClick();
			// Counting toasts shows each click raised exactly one, so a toast left over from an
			// earlier click cannot make the check pass.
			assertEquals(weak, toasts + 1, ShadowToast.shownToastCount());
			assertEquals(weak, pass.getString(R.string.pass_toast_1), ShadowToast.getTextOfLatestToast());
		}
		// No weak password was ever sent to the server.
		assertEquals(before, requests(server, "modifyPassword"));
	}

	/** Without a checked code the server refuses to set a password. */
	@Test
	public void passwordIsNotSetWithoutACheckedCode() throws Exception {
		// This password passes the local rule, so the refusal can only come from the server, and
		// the screen stays open.
		NewPassActivity pass = Robolectric.buildActivity(NewPassActivity.class,
				new Intent().putExtra("userId", "10002")).setup().get();
		type(pass, R.id.new_pass, "abc12345");
		pass.findViewById(R.id.send_next).performClick();
		untilToast("请先验证手机号");
		assertFalse(pass.isFinishing());
	}
}
