/*
 * Exercises MainActivity's four tabs: frames, titles and colours, the cart badge fed by the
 * server's count, and the connectivity banner. It also covers the web tabs' cookies, error pages,
 * 30-second load timeouts and page script calls, and the account tab filled from queryUserInfo.do.
 * Badge and account tests first sign in through Host.signIn so the app's later requests share that
 * session. They then resume the screen or load data and poll the main looper. Timeout tests move
 * the looper clock forward with idleFor instead of waiting in real time.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	/**
	 * Compared with a TextView's current text colour, this resolved colour tells the selected tab
	 * apart from the rest.
	 */
	private int color(int id) {
		return RuntimeEnvironment.getApplication().getResources().getColor(id);
	}

	@Test
	public void eachTabShowsItsFrameTitleAndColours() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home frame f0 starts out shown with the title bar hidden, and the home label has the
		// selected colour.
		assertTrue(shown(activity.findViewById(R.id.f0)));
		assertFalse(shown(activity.findViewById(R.id.main_title)));
		assertEquals(color(R.color.color_mian_c), text(activity, R.id.f_home).getCurrentTextColor());

		// Each row holds the tab button, its frame, its label and the expected title string.
		int[][] tabs = {{R.id.ff_robbery, R.id.f1, R.id.f_robbery, R.string.main_robbery1},
				{R.id.ff_order, R.id.f2, R.id.f_order, R.string.main_shop},
				{R.id.ff_user, R.id.f3, R.id.f_user, R.string.user_title_text}};
		for (int[] tab : tabs) {
			activity.findViewById(tab[0]).performClick();
			idle();
			assertTrue(shown(activity.findViewById(tab[1])));
			assertFalse(shown(activity.findViewById(R.id.f0)));
			assertEquals(activity.getString(tab[3]), text(activity, R.id.m).getText().toString());
			assertEquals(color(R.color.color_mian_c), text(activity, tab[2]).getCurrentTextColor());
			assertEquals(color(R.color.color_mian), text(activity, R.id.f_home).getCurrentTextColor());
			// The settings button is shown only while the account tab f3 is current.
			assertEquals(tab[1] == R.id.f3, shown(activity.findViewById(R.id.main_title_set)));
		}
		// After the loop the account tab is current, so the settings button is visible and opens
		// SetActivity.
		activity.findViewById(R.id.main_title_set).performClick();
		assertEquals(SetActivity.class.getName(), next(activity).getComponent().getClassName());
	}

	/**
	 * Signs in as the given account, then pauses and resumes the screen so it asks for the cart
	 * count again. A null count means the badge must end up hidden; otherwise it must be shown
	 * with exactly that text.
	 */
	private TextView badgeAfterSignIn(ActivityController<MainActivity> main, String account, final String count) throws Exception {
		signIn(account);
		main.pause().resume();
		final TextView badge = text(main.get(), R.id.order_nun);
		until(() -> count == null ? !shown(badge) : shown(badge) && badge.getText().toString().equals(count));
		return badge;
	}

	/** 0 hides the badge, 1 to 99 show the count, more shows 99+. */
	@Test
	public void cartBadgeFollowsTheServersCount() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// These three accounts cover a plain count, the 99+ cap and a hidden badge.
		badgeAfterSignIn(main, "dealer01", "3");
		badgeAfterSignIn(main, "dealer03", "99+");
		badgeAfterSignIn(main, "dealer02", null);
	}

	/** Signed out, the main screen applies the refused count (hiding the badge); the cart tab leaves it. */
	@Test
	public void refusedCountHidesOnMainButNotOnCartTab() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TextView badge = badgeAfterSignIn(main, "dealer01", "3");
		// Signed out, switching to the cart tab sends two count requests. Waiting for both, then
		// sleeping and idling, lets both refusals be handled before the test checks that the badge
		// is still shown.
		signIn(null);
		final int before = requests(server, "getShopcartItemCount4App");
		main.get().findViewById(R.id.ff_order).performClick();
		until(() -> requests(server, "getShopcartItemCount4App") >= before + 2);
		Thread.sleep(300);
		idle();
		assertTrue(shown(badge));
		// Resuming the main screen while signed out makes its refused count hide the badge.
		badgeAfterSignIn(main, null, null);
	}

	@Test
	public void networkBannerFollowsConnectivity() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// There is no active network when the screen is built, so the banner is shown from the
		// start.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(shown(activity.findViewById(R.id.network)));

		// Wi-Fi up and mobile down: one connected type is enough to hide the banner once the
		// connectivity broadcast is handled.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(shown(activity.findViewById(R.id.network)));

		// With both types down, the next broadcast shows the banner again.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertTrue(shown(activity.findViewById(R.id.network)));

		// A device without a cellular radio has no mobile network info.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// Even with the mobile info null, the check must still find Wi-Fi connected and hide the
		// banner.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertFalse(shown(activity.findViewById(R.id.network)));
	}

	@Test
	public void robberyTabLoadsWithCookieTimesOutAndReloads() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.ff_robbery).performClick();
		idle();
		WebView web = activity.findViewById(R.id.robbery_webview);
		String url = "https://www.shop.example/mobile/activity/rushBuying/rushBuyingList";
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// This web tab gets the AND_H5 client type as a cookie, while native requests send AND_PH
		// in their header.
		assertTrue(cookies(url).contains("clientType=AND_H5"));

		// Thirty seconds without the page finishing triggers the timeout, which shows the error
		// page with err_11.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(shown(activity.findViewById(R.id.err_page_robbery)));
		assertEquals(activity.getString(R.string.err_11), text(activity, R.id.refresh_msg_robbery).getText().toString());
		// Refresh hides the error page and shows the web page again.
		activity.findViewById(R.id.refresh_robbery).performClick();
		assertTrue(shown(activity.findViewById(R.id.web_page_robbery)));
		assertFalse(shown(activity.findViewById(R.id.err_page_robbery)));
	}

	/** Each load of a tab's page has its own 30 s check, and none runs once the screen is gone. */
	@Test
	public void tabTimeoutsFollowTheLatestLoadAndEndWithTheScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();
		activity.findViewById(R.id.ff_robbery).performClick();
		idle();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		WebView web = activity.findViewById(R.id.robbery_webview);
		// An error at 20 s followed by a refresh starts a new load. At 35 s in total the page is
		// still shown, so the first load's 30 s check did not fire against the new load.
		looper.idleFor(Duration.ofSeconds(20));
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "x");
		activity.findViewById(R.id.refresh_robbery).performClick();
		looper.idleFor(Duration.ofSeconds(15));
		assertTrue(shown(activity.findViewById(R.id.web_page_robbery)));

		// The cart tab loads, then a pause and resume comes at 20 s. At 35 s its page is still
		// shown, so the timeout goes by the latest load.
		activity.findViewById(R.id.ff_order).performClick();
		idle();
		looper.idleFor(Duration.ofSeconds(20));
		main.pause().resume();
		looper.idleFor(Duration.ofSeconds(15));
		assertTrue(shown(activity.findViewById(R.id.web_page_order)));

		// This refresh schedules a new check just before the screen is destroyed. Running 30 s of
		// looper time afterwards must raise nothing for the test to pass.
		activity.findViewById(R.id.refresh_robbery).performClick();
		main.pause().stop().destroy();
		looper.idleFor(Duration.ofSeconds(30));
	}

	@Test
	public void cartTabCallsPageScriptsAndSwapsButtons() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.ff_order).performClick();
		idle();
		WebView web = activity.findViewById(R.id.order_webview);
		assertEquals("http://www.shop.example/mobile/pages/mobile/public/shopCar.jsp", shadowOf(web).getLastLoadedUrl());
		assertTrue(shown(activity.findViewById(R.id.main_ed)));

		// Edit calls shopcartEdit in the page, and the page answers through the bridge's editOver.
		// The idle lets the button swap run before it is checked.
		activity.findViewById(R.id.main_ed).performClick();
		assertEquals("javascript:shopcartEdit()", shadowOf(web).getLastLoadedUrl());
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(web).getJavascriptInterface("bridge");
		bridge.editOver();
		idle();
		assertTrue(shown(activity.findViewById(R.id.main_finish)));
		assertFalse(shown(activity.findViewById(R.id.main_ed)));
		activity.findViewById(R.id.main_finish).performClick();
		assertEquals("javascript:shopcartFinish()", shadowOf(web).getLastLoadedUrl());
		bridge.finishOver();
		idle();
		assertTrue(shown(activity.findViewById(R.id.main_ed)));

		// On the cart tab the error page with err_12 appears at once, without moving the clock
		// forward.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", "x");
		assertTrue(shown(activity.findViewById(R.id.err_page_order)));
		assertEquals(activity.getString(R.string.err_12), text(activity, R.id.refresh_msg_order).getText().toString());
		activity.findViewById(R.id.refresh_order).performClick();
		assertTrue(shown(activity.findViewById(R.id.web_page_order)));
	}

	@Test
	public void accountTabShowsTheDealerAndOpensEntries() throws Exception {
		// The test signs in before the screen is built, so the account tab's first load is made
		// with that session.
		signIn("dealer01");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = main.get();
		activity.findViewById(R.id.ff_user).performClick();
		until(() -> "华东数码专营店".equals(text(activity, R.id.user_user_name).getText().toString()));
		// User info is fetched with a GET over https.
		assertTrue(lastRequest(server, "queryUserInfo.do").startsWith("https GET"));
		assertEquals("金牌经销商", text(activity, R.id.user_user_level).getText());
		assertEquals("2", text(activity, R.id.dot_1).getText().toString());
		assertEquals("1", text(activity, R.id.dot_2).getText().toString());
		assertEquals("¥5000.00", text(activity, R.id.acc_basic).getText().toString());
		assertEquals("¥320.50", text(activity, R.id.acc_rebate).getText().toString());
		assertEquals("¥88.00", text(activity, R.id.acc_sti).getText().toString());
		assertEquals("1280", text(activity, R.id.points).getText().toString());

		// Each entry opens WebviewActivity with a url that ends in its own page path.
		int[] entries = {R.id.order_pay_wait, R.id.address_manage, R.id.suggest, R.id.about};
		String[] pages = {"order/orderList.jsp?index=1", "userinfo/queryUserReceiver", "public/advice.jsp", "public/about.jsp"};
		for (int i = 0; i < entries.length; i++) {
			activity.findViewById(entries[i]).performClick();
			Intent page = next(activity);
			assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
			assertTrue(page.getStringExtra("url").endsWith(pages[i]));
		}

		signIn(null);
		UserMainFragment user = (UserMainFragment) activity.getFragmentManager().findFragmentByTag("fUser");
		// Signed out, loadData's refused answer shows the sign-in toast.
		user.loadData();
		untilToast("请先登录");

		// An answer that comes after the screen is gone is dropped.
		signIn("dealer01");
		// The fragment is still held after destroy, and its request still reaches the server. The
		// sleep and idle let the late answer be handled, and the test passes only if that raises
		// nothing.
		main.pause().stop().destroy();
		final int asked = requests(server, "queryUserInfo.do");
		user.loadData();
		until(() -> requests(server, "queryUserInfo.do") > asked);
		Thread.sleep(300);
		idle();
	}
}
