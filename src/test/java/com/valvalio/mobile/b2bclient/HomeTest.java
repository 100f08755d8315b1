/*
 * Robolectric tests of the home screen against the MallServer from server(), made anew before each
 * test. The first test checks that server data fills the banners, news, item slots and list, also
 * with the server down and on pull-to-refresh. The second checks that a destroyed screen stops its
 * banners and copes with a late answer. The third checks that entries open their pages, and the
 * fourth how HomeData parses partial answers.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvalio.mobile.b2bclient.object.HomeData;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
	}

	private MainActivity filledHome() throws Exception {
		return filledHome(Robolectric.buildActivity(MainActivity.class).setup());
	}

	private MainActivity filledHome(ActivityController<MainActivity> main) throws Exception {
		final MainActivity activity = main.get();
		// The screen counts as filled once the first phone slot shows the server's first phone
		// name.
		until(() -> "星辰 X10 手机 8+256G".equals(text(activity, R.id.home_phone_name_0).getText().toString()));
		return activity;
	}

	private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
		// SwipeRefreshLayout keeps its refresh listener in the private field mListener; calling it
		// directly runs a refresh without simulating a drag.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	@Test
	public void serverDataFillsTheHomePageAlsoFromCacheAndOnRefresh() throws Exception {
		MainActivity activity = filledHome();
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.home_viewpager)).getAdapter().getCount());
		// One dot per banner, matching the three pages.
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.home_dot)).getChildCount());
		ViewFlipper news = activity.findViewById(R.id.view_flipper);
		assertEquals("春节期间物流安排通知", ((TextView) news.getChildAt(0)).getText().toString());
		assertEquals(2, news.getChildCount());
		assertEquals("¥459.50", text(activity, R.id.home_phone_price_3).getText().toString());
		assertEquals("蓝牙音箱 Mini", text(activity, R.id.home_phone_new_name_3).getText().toString());
		// The third new arrival shows no price, and slots beyond the items given show the await
		// text with an empty price.
		assertEquals("", text(activity, R.id.home_phone_new_price_3).getText().toString());
		assertEquals(activity.getString(R.string.await), text(activity, R.id.home_phone_new_name_4).getText().toString());
		assertEquals("", text(activity, R.id.home_phone_new_price_5).getText().toString());
		assertEquals(3, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

		// With the server down, a second MainActivity must still show the same phone name.
		server.down = true;
		filledHome();

		server.down = false;
		// Counted before the pull, so the wait below needs exactly one more home request.
		final int before = requests(server, "toHomePage.do");
		pullToRefresh(activity.findViewById(R.id.swipe));
		until(() -> requests(server, "toHomePage.do") == before + 1);
	}

	/** Once the screen is gone the banners stop turning and a late answer is dropped. */
	@Test
	public void leftHomeStopsItsBannersAndDropsALateAnswer() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = filledHome(main);
		ViewPager banners = activity.findViewById(R.id.home_viewpager);
		SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe);
		// Destroying the screen must stop the banner timer: ten seconds of idle main-looper time
		// leave the current page unchanged.
		main.pause().stop().destroy();
		int shown = banners.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(shown, banners.getCurrentItem());

		final int before = requests(server, "toHomePage.do");
		pullToRefresh(swipe);
		// Refreshing through the destroyed screen's layout still sends a request; the sleep lets
		// its answer come back, and the test passes as long as handling it after idle() throws
		// nothing.
		until(() -> requests(server, "toHomePage.do") > before);
		Thread.sleep(300);
		idle();
	}

	private Intent click(MainActivity activity, View view) {
		view.performClick();
		return next(activity);
	}

	@Test
	public void homeEntriesItemsBannersNewsAndSearchOpenTheirPages() throws Exception {
		MainActivity activity = filledHome();
		Intent page = click(activity, activity.findViewById(R.id.home_q_3));
		assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
		// An entry tap carries the list url, the entry's title string and the search extra
		// "searchH".
		assertTrue(page.getStringExtra("url").endsWith("itemList.jsp?catlogId=10196"));
		assertEquals(activity.getString(R.string.home_3), page.getStringExtra("title"));
		assertEquals("searchH", page.getStringExtra("search"));

		page = click(activity, activity.findViewById(R.id.l_home_phone_1));
		assertTrue(page.getStringExtra("url").endsWith("itemDetail.jsp?skuId=20004"));
		assertEquals(activity.getString(R.string.goods_detailed), page.getStringExtra("title"));
		// Slot 10 has no item, so its tap starts nothing and click returns null.
		assertNull(click(activity, activity.findViewById(R.id.l_home_phone_10)));

		RecyclerView row = activity.findViewById(R.id.recyclerView);
		assertTrue(click(activity, row.getChildAt(1)).getStringExtra("url").endsWith("skuId=20002"));

		ViewPager banners = activity.findViewById(R.id.home_viewpager);
		assertTrue(click(activity, banners.getChildAt(0)).getStringExtra("url")
				.endsWith("/mobile/pages/mobile/item/itemDetail.jsp?skuId=20001"));
		// The third banner is disabled, so it cannot be tapped.
		assertFalse(banners.getChildAt(2).isEnabled());

		ViewFlipper news = activity.findViewById(R.id.view_flipper);
		assertTrue(click(activity, news.getChildAt(1)).getStringExtra("url").endsWith("forward2PolicyInfo?policyId=502"));

		// The search box opens SearchActivity rather than a web page.
		assertEquals(SearchActivity.class.getName(),
				click(activity, activity.findViewById(R.id.edit_)).getComponent().getClassName());
	}

	/** HomeData: the first three lists are required in order, the last two may be missing. */
	@Test
	public void homeDataParseOfMissingParts() throws Exception {
		HomeData none = HomeData.parseHomeData(new JSONObject("{isSuccess:true}"));
		assertTrue(none.isSuccess);
		assertTrue(none.centerAdvertiseList.isEmpty());

		HomeData noPolicies = HomeData.parseHomeData(new JSONObject(
				"{isSuccess:true,data:{httpServPath:'p/',centerAdvertise:[{adPicFile:'a.png'}],qwLayoutList:[{skuId:1}]}}"));
		// Picture paths are prefixed with httpServPath.
		assertEquals("p/a.png", noPolicies.centerAdvertiseList.get(0).adPicFile);
		// Without policies the parse stops before qwLayoutList, so that list stays empty even
		// though it is present.
		assertTrue(noPolicies.qwLayoutListList.isEmpty());

		HomeData noOptional = HomeData.parseHomeData(new JSONObject(
				"{isSuccess:true,data:{centerAdvertise:[],policies:[{policyId:7}],qwLayoutList:[{skuId:9}]}}"));
		assertTrue(noOptional.policiesList.get(0).url.endsWith("policyId=7"));
		assertTrue(noOptional.qwLayoutListList.get(0).url.endsWith("skuId=9"));
		// The two optional lists, missing here, come back empty rather than null.
		assertTrue(noOptional.starLayoutListList.isEmpty() && noOptional.newArrLayoutListList.isEmpty());

		HomeData refused = HomeData.parseHomeData(new JSONObject("{isSuccess:false,errMsg:'busy'}"));
		assertFalse(refused.isSuccess);
		assertEquals("busy", refused.errMsg);
	}
}
