/*
 * Drives both login screens under Robolectric against MallServer. The native LoginActivity covers
 * field checks, the server login, remembered credentials and the app-version prompt. The web-based
 * login.LoginActivity covers its cookie, error page, timeout and back button. The shared
 * preferences file saveName holds the remembered account, and a stored put of yes makes either
 * screen finish at once and start MainActivity. The system property mall.appVersion changes the
 * version the server reports, so it is cleared before every test.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.valvalio.mobile.b2bclient.utils.MD5Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		// A system property set in one test stays in the JVM for the next, so it must be cleared
		// here.
		System.clearProperty("mall.appVersion");
	}

	/**
	 * Builds a fresh screen on every call, fills both fields and taps login. The field checks and
	 * the request all start from that click, so the caller polls for any server answer.
	 */
	private LoginActivity typeAndLogin(String name, String password) {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.login_userName)).setText(name);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_login).performClick();
		return activity;
	}

	/**
	 * This is the same file the app writes to; nName, nPass and put are the keys these tests read.
	 */
	private SharedPreferences saved() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("saveName", Context.MODE_PRIVATE);
	}

	@Test
	public void goodLoginOpensMainAndIsSaved() throws Exception {
		// MallServer records each request as scheme, method and path. Counting before and after
		// the login shows exactly one login POST was sent.
		String login = "https POST /mobile/user/sec/login.do";
		int posted = requests(server, login);
		LoginActivity activity = typeAndLogin("dealer01", "123456");
		until(activity::isFinishing);
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertEquals("dealer01", saved().getString("nName", null));
		// The password is stored as the same MD5 hash that goes in the request body, never as the
		// typed text.
		assertEquals(MD5Utils.stringMD5("123456"), saved().getString("nPass", null));
		assertEquals("yes", saved().getString("put", null));
		assertEquals(posted + 1, requests(server, login));
		assertTrue(lastRequest(server, login).contains("password=" + MD5Utils.stringMD5("123456")));
	}

	@Test
	public void badInputRefusalsAndNoServerEachToast() throws Exception {
		// A name or password made only of spaces is refused before any request is sent, so the
		// toast is already there right after the click.
		Activity activity = typeAndLogin(" ", "123456");
		assertEquals(activity.getString(R.string.name_toast), ShadowToast.getTextOfLatestToast());
		typeAndLogin("dealer01", " ");
		assertEquals(activity.getString(R.string.pass_toast), ShadowToast.getTextOfLatestToast());
		// A 6-character password is accepted elsewhere, while 5 and 21 characters both get the
		// same pass_toast_long toast.
		typeAndLogin("dealer01", "12345");
		assertEquals(activity.getString(R.string.pass_toast_long), ShadowToast.getTextOfLatestToast());
		typeAndLogin("dealer01", "123456789012345678901");
		assertEquals(activity.getString(R.string.pass_toast_long), ShadowToast.getTextOfLatestToast());

		// A wrong password does reach the server. After the refusal toast the login button is
		// enabled again and nothing is saved.
		activity = typeAndLogin("dealer01", "654321");
		untilToast("用户名或密码错误");
		assertTrue(activity.findViewById(R.id.login_login).isEnabled());
		assertNull(saved().getString("put", null));

		// With the server down the request fails and the err_toast_cs toast is shown.
		server.down = true;
		typeAndLogin("dealer01", "123456");
		untilToast(activity.getString(R.string.err_toast_cs));
	}

	@Test
	public void savedLoginGoesStraightToMain() {
		// commit is used rather than apply, so the value is written before the screen reads it
		// during setup.
		saved().edit().putString("put", "yes").commit();
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	@Test
	public void newerVersionOpensUpdateDialogSameDoesNot() throws Exception {
		final int before = requests(server, "getAppVersion.do");
		// A normal start asks getAppVersion.do. The sleep and idle give a late answer time to post
		// a dialog before the test checks that none appeared.
		Robolectric.buildActivity(LoginActivity.class).setup();
		until(() -> requests(server, "getAppVersion.do") > before);
		Thread.sleep(300);
		idle();
		assertNull(ShadowDialog.getLatestDialog());

		// With mall.appVersion set, the server reports a newer version, and its answer opens the
		// update dialog with a title and release notes.
		System.setProperty("mall.appVersion", "201");
		Robolectric.buildActivity(LoginActivity.class).setup();
		until(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本，是否更新？", text(dialog.findViewById(R.id.dialog_message_title1)));
		assertEquals("1. 首页改版\n2. 修复已知问题", text(dialog.findViewById(R.id.dialog_message_title)));
	}

	private static String text(View view) {
		return ((android.widget.TextView) view).getText().toString();
	}

	@Test
	public void webLoginLoadsWithCookieShowsErrorPageAndGoesBackAsTold() throws Exception {
		// With isBack and isBackMain both set, the back button is visible and leads to
		// MainActivity.
		Intent intent = new Intent().putExtra("isBack", true).putExtra("isBackMain", true);
		com.valvalio.mobile.b2bclient.login.LoginActivity activity = Robolectric.buildActivity(
				com.valvalio.mobile.b2bclient.login.LoginActivity.class, intent).setup().get();
		WebView webView = activity.findViewById(R.id.webView_main);
		String url = "https://www.portal.example/mobile/pages/h5/main/login.jsp";
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// The deviceId cookie is already set for the url when the page loads.
		assertTrue(cookies(url).contains("deviceId=" + B2BApplication.getId()));

		// Error -2 switches to the error page with err_12. The page is only checked after 600 ms
		// of looper time has passed.
		shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
		assertTrue(shown(activity.findViewById(R.id.err_page)));
		assertEquals(activity.getString(R.string.err_12), text(activity.findViewById(R.id.refresh_msg)));
		// Refresh shows the web page again. If nothing finishes loading, after 30 s of looper time
		// the timeout message err_11 is shown.
		activity.findViewById(R.id.refresh).performClick();
		assertTrue(shown(activity.findViewById(R.id.web_page)));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
		assertEquals(activity.getString(R.string.err_11), text(activity.findViewById(R.id.refresh_msg)));

		assertTrue(shown(activity.findViewById(R.id.login_back)));
		activity.findViewById(R.id.login_back).performClick();
		assertEquals(MainActivity.class.getName(), next(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// With a remembered login and no extras, the web screen finishes at once and the back
		// button stays hidden.
		saved().edit().putString("put", "yes").commit();
		activity = Robolectric.buildActivity(com.valvalio.mobile.b2bclient.login.LoginActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertFalse(shown(activity.findViewById(R.id.login_back)));
	}
}
