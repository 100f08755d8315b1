/*
 * Tests the search screens: SearchActivity for goods, and SearchOrderActivity, SearchActivity2 and
 * SearchDemandOrderActivity for orders. Each search is typed into the edit field and sent with the
 * IME search action. The tests then read the url loaded into the result WebView and the rows of
 * the history list's adapter. Goods history lives in the "save" preferences and order history in
 * "save2" under keywords, shared by both order screens. Demand-order history is a single
 * underscore-joined string in "save2" under demandOrderkeywords.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() throws Exception {
		server();
	}

	/**
	 * Sets the text and then fires the search action, as the keyboard's search key would.
	 */
	private static void search(Activity activity, String words) {
		EditText edit = activity.findViewById(R.id.search2_edit);
		edit.setText(words);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/**
	 * History rows are read straight from the list adapter in display order, so no layout pass is
	 * needed.
	 */
	private static List<String> history(Activity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.search2_list)).getAdapter();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			shown.add((String) adapter.getItem(i));
		}
		return shown;
	}

	private static String loaded(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.web_s)).getLastLoadedUrl();
	}

	private static void pickHistory(Activity activity, int position) {
		ListView list = activity.findViewById(R.id.search2_list);
		// The row view is built from the adapter so the click listener receives a real view; the
		// position is also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A phone's window is in touch mode once the user touches the screen. */
	private static void touchMode(View view) throws Exception {
		// ensureTouchMode is not public, so it is reached by reflection on the view's
		// ViewRootImpl.
		Method ensure = ViewRootImpl.class.getDeclaredMethod("ensureTouchMode", boolean.class);
		ensure.setAccessible(true);
		ensure.invoke(view.getViewRootImpl(), true);
	}

	@Test
	public void goodsSearchShowsResultsAndKeepsHistory() throws Exception {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search(activity, "  ");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(activity, "手机");
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Twenty seconds of main-looper time pass between the two searches, so delayed work queued
		// by then runs.
		looper.idleFor(Duration.ofSeconds(20));
		search(activity, "平板");
		looper.idleFor(Duration.ofSeconds(15));
		// After the second search the result pane is shown and the error page is hidden.
		assertTrue(shown(activity.findViewById(R.id.ss_f2)));
		assertFalse(shown(activity.findViewById(R.id.err_page_search)));
		// The keyword is percent-encoded as UTF-8 in the skuName parameter.
		assertEquals("http://www.shop.example/mobile/pages/mobile/item/searchResult.jsp?skuName=%E5%B9%B3%E6%9D%BF", loaded(activity));
		assertEquals(List.of("平板", "手机"), history(activity));

		EditText edit = activity.findViewById(R.id.search2_edit);
		// The field starts without focus. In touch mode a tap alone must give it focus, as on a
		// phone.
		touchMode(edit);
		assertFalse(edit.hasFocus());
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		edit.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		assertTrue(edit.hasFocus());

		// Picking the older entry runs that search again and moves the entry to the front.
		pickHistory(activity, 1);
		assertEquals("http://www.shop.example/mobile/pages/mobile/item/searchResult.jsp?skuName=%E6%89%8B%E6%9C%BA", loaded(activity));
		assertEquals(List.of("手机", "平板"), history(activity));

		activity.findViewById(R.id.clear_histouy2).performClick();
		// Clearing asks for confirmation first. Accepting empties the list, hides the clear
		// button, and removes the saved set instead of saving an empty one.
		answerDialog(true);
		assertTrue(history(activity).isEmpty());
		assertFalse(shown(activity.findViewById(R.id.clear_histouy2)));
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE)
				.getStringSet("keywords", null));
	}

	/** History: newest first, no repeats, 15 at most. */
	@Test
	public void historyKeepsFifteenNewestWithoutRepeats() {
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Sixteen distinct words are one over the limit of fifteen, so the oldest, 词1, is dropped.
		for (int i = 1; i <= 16; i++) {
			search(activity, "词" + i);
		}
		// Repeating 词10 moves it to the front instead of adding a second copy, which leaves 词16
		// next and 词2 last.
		search(activity, "词10");
		List<String> shown = history(activity);
		assertEquals(15, shown.size());
		assertEquals("词10", shown.get(0));
		assertEquals("词16", shown.get(1));
		assertEquals("词2", shown.get(14));
		assertFalse(shown.contains("词1"));
		assertEquals(15, RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE)
				.getStringSet("keywords", null).size());
	}

	@Test
	public void orderSearchesKeepTheirOwnHistory() {
		SearchOrderActivity orders = Robolectric.buildActivity(SearchOrderActivity.class).setup().get();
		// The space in the keyword is dropped from the url but kept in the history entry.
		search(orders, "O10001 手机");
		assertEquals("http://www.shop-portal.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=O10001%E6%89%8B%E6%9C%BA",
				loaded(orders));
		SearchActivity2 other = Robolectric.buildActivity(SearchActivity2.class).setup().get();
		// A new SearchActivity2 shows the order search just made on the other screen.
		assertEquals(List.of("O10001 手机"), history(other));
		search(other, "O10002");
		assertEquals("http://www.b2b-mall.example/mobile/pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=O10002", loaded(other));
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("save2", Context.MODE_PRIVATE)
				.getStringSet("keywords", null).contains("O10002"));
		// Order searches leave the goods history untouched.
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("save", Context.MODE_PRIVATE)
				.getStringSet("keywords", null));

		search(other, "O1");
		search(other, "O2");
		// A fresh SearchOrderActivity sees the entries from both order screens, newest first.
		assertEquals(List.of("O2", "O1", "O10002", "O10001 手机"),
				history(Robolectric.buildActivity(SearchOrderActivity.class).setup().get()));
	}

	private static String demandHistory() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("save2", Context.MODE_PRIVATE)
				.getString("demandOrderkeywords", null);
	}

	@Test
	public void demandOrderSearchKeepsAJoinedHistory() {
		SearchDemandOrderActivity activity = Robolectric.buildActivity(SearchDemandOrderActivity.class).setup().get();
		search(activity, "X1");
		search(activity, "X2");
		assertEquals("http://www.shop.example/mobile/pages/h5/order/intentOrderSearchResult.jsp?orderCodeOrItemName=X2",
				loaded(activity));
		// Each entry is followed by an underscore and the newest comes first, so two searches give
		// "X2_X1_".
		assertEquals("X2_X1_", demandHistory());
		pickHistory(activity, 1);
		// Picking row 1, which is X1, moves it to the front of the joined string.
		assertEquals("X1_X2_", demandHistory());
		assertEquals(List.of("X1", "X2"),
				history(Robolectric.buildActivity(SearchDemandOrderActivity.class).setup().get()));
	}

	/** The joined history: a repeat moves to the front, 15 at most, other entries left whole. */
	@Test
	public void joinedHistoryDropsRepeatsAndTheOldest() {
		SearchDemandOrderActivity activity = Robolectric.buildActivity(SearchDemandOrderActivity.class).setup().get();
		search(activity, "1");
		search(activity, "21");
		search(activity, "1");
		// The repeated "1" replaces only the whole entry "1", and "21", which also ends in "1_",
		// stays intact.
		assertEquals("1_21_", demandHistory());
		for (int i = 2; i <= 16; i++) {
			search(activity, String.valueOf(i));
		}
		// The searches for 2 through 16 fill the history to fifteen entries, pushing out the two
		// oldest, 21 and 1.
		assertEquals("16_15_14_13_12_11_10_9_8_7_6_5_4_3_2_", demandHistory());
		search(activity, "10");
		// Repeating 10 moves it to the front, and entries sharing its digits, such as 16 and 11,
		// keep their places.
		assertEquals("10_16_15_14_13_12_11_9_8_7_6_5_4_3_2_", demandHistory());
	}
}
