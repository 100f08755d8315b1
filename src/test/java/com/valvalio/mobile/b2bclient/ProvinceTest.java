/*
 * Tests the province picker in LoginListActivity and the sorting and letter lookup behind it. Rows
 * are found by reading the activity's sortedProvinces list directly, and the QuickIndexBar is
 * driven with synthetic touches. A choice confirmed with the sure button is saved under
 * noLoginProvince in the saveName preferences and copied into AppConfig.mchtId, and then
 * MainActivity is started. The last test checks ProvinceItem ordering and
 * ProvinceAdapter.getPositionForLetter without an activity.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.view.QuickIndexBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.AppConfig;
import data.ProvinceAdapter;
import data.ProvinceItem;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProvinceTest {
	/**
	 * This is the preferences file the activity writes, so the tests use it both to seed a saved
	 * choice and to read one back.
	 */
	private final SharedPreferences prefs =
			RuntimeEnvironment.getApplication().getSharedPreferences("saveName", Context.MODE_PRIVATE);

	private static void touchLetter(QuickIndexBar bar, char letter) {
		// The bar's height is treated as 26 equal bands from A to Z, and the y value is the centre
		// of the letter's band. On a 260 px bar, 'S' is index 18 and lands at 10 × 18.5 = 185.
		float y = bar.getHeight() / 26f * (letter - 'A' + 0.5f);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make a single tap on that letter.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
	}

	@Test
	public void provincesSortJumpByLetterAndTheChoiceIsSaved() {
		LoginListActivity activity = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		assertEquals("选择所在省份", text(activity, R.id._title).getText().toString());
		activity.findViewById(R.id._sure).performClick();
		// Confirming with nothing chosen shows a toast and keeps the screen open.
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		RecyclerView list = activity.findViewById(R.id.id_recyclerview);
		assertEquals("安徽", activity.sortedProvinces.get(0).name);
		touchLetter((QuickIndexBar) activity.findViewById(R.id.qib), 'S');
		// Pending main-thread work runs first, so the list has scrolled before its first visible
		// row is read.
		idle();
		int first = ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition();
		// The jump lands on the first S row: that row starts with S and the row before it does
		// not. first is above 0 because the list opens with an A province.
		assertEquals('S', activity.sortedProvinces.get(first).pinyin.charAt(0));
		assertNotEquals('S', activity.sortedProvinces.get(first - 1).pinyin.charAt(0));

		list.findViewHolderForAdapterPosition(first).itemView.performClick();
		activity.findViewById(R.id._sure).performClick();
		String chosen = activity.sortedProvinces.get(first).name;
		// The saved value is the row's name, and mchtId becomes the row's code.
		assertEquals(chosen, prefs.getString("noLoginProvince", null));
		assertEquals(activity.sortedProvinces.get(first).code, AppConfig.mchtId);
		Intent main = next(activity);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/** A later visit shows the saved province, a long name as 重庆 (in the list too), and keeps it when none is picked. */
	@Test
	public void laterVisitKeepsTheSavedProvince() {
		// A previous choice is seeded under both keys before the activity starts.
		prefs.edit().putString("noLoginMchtId", "10661").putString("noLoginProvince", "冲重庆市重庆市").commit();
		LoginListActivity activity = Robolectric.buildActivity(LoginListActivity.class).setup().get();
		assertEquals("省份选择", text(activity, R.id._title).getText().toString());
		assertEquals("重庆", text(activity, R.id.selecte_province_textview).getText().toString());
		// This loop finds the saved province's row by its code and relies on that code being in
		// the list.
		int row = 0;
		while (!"10661".equals(activity.sortedProvinces.get(row).code)) {
			row++;
		}
		RecyclerView list = activity.findViewById(R.id.id_recyclerview);
		// A view holder exists only for rows that have been laid out, so the row is scrolled into
		// view and layout runs first.
		list.scrollToPosition(row);
		idle();
		TextView name = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.province_name);
		assertEquals("重庆", name.getText().toString());
		activity.findViewById(R.id._sure).performClick();
		assertEquals("10661", AppConfig.mchtId);
		assertTrue(activity.isFinishing());
	}

	/** Pinyin order without tones, and the first row of each letter. */
	@Test
	public void provincesOrderByPinyinAndFindTheirLetter() {
		List<ProvinceItem> items = new ArrayList<>();
		for (String name : new String[] {"浙江", "北京", "湖南", "河北", "安徽", "湖北"}) {
			items.add(new ProvinceItem(name, name));
		}
		// Sorting uses ProvinceItem's own ordering, which the assertion below shows follows
		// pinyin.
		Collections.sort(items);
		StringBuilder order = new StringBuilder();
		for (ProvinceItem item : items) {
			order.append(item.pinyin).append(' ');
		}
		assertEquals("ANHUI BEIJING HEBEI HUBEI HUNAN ZHEJIANG ", order.toString());
		ProvinceAdapter adapter = new ProvinceAdapter(RuntimeEnvironment.getApplication(), items);
		// Positions index into the sorted list: H first appears at 2 (HEBEI), Z at 5, and a letter
		// with no province gives -1.
		assertEquals(2, adapter.getPositionForLetter('H'));
		assertEquals(5, adapter.getPositionForLetter('Z'));
		assertEquals(-1, adapter.getPositionForLetter('Y'));
	}
}
