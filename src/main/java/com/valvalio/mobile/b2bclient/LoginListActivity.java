/*
 * Lets the user pick a province, either before first use or later to switch, from an
 * alphabetically sorted list with sticky letter headers and a side letter index. onCreate reads
 * the saved merchant id and province from the "saveName" preferences. With no saved id the screen
 * runs in first-time mode, with no back button and no current-province row; otherwise it shows the
 * current choice. The fixed province list is copied into ProvinceItem objects, sorted and handed
 * to ProvinceAdapter, which tracks the tapped selection. Confirming stores the chosen id and
 * province in preferences and AppConfig, then opens MainActivity and finishes.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.view.QuickIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.AppConfig;
import data.ProvinceAdapter;
import data.ProvinceItem;

import decoration.DividerDecoration;
import decoration.StickyHeaderDecoration;

public class LoginListActivity extends MyBaseActivity {
    public RecyclerView recyclerView;
    public ProvinceAdapter adapter;
    public QuickIndexBar quickIndexBar;
    public LinearLayout provinceLayout;
    public LinearLayout backLayout;
    public TextView sureText;
    public TextView selectedProvinceText;
    public TextView titleText;
    public LinearLayoutManager layoutManager;
    public SharedPreferences prefs;
    public String mchtId;
    public String province;
    public LogUtils logger;
    /**
     * Built during field initialisation, before the constructor body runs; each entry pairs a
     * display name with a code string passed on to ProvinceItem.
     */
    public ArrayList<Province> provinces = createProvinceList();
    /**
     * Filled and sorted in onCreate; the letter listener searches this list for the first item
     * whose pinyin starts with a tapped letter.
     */
    public List<ProvinceItem> sortedProvinces = new ArrayList<ProvinceItem>();

    /**
     * A non-static inner class, so instances need an enclosing LoginListActivity, which
     * createProvinceList supplies.
     */
    public class Province {
        public boolean checked = false;
        public String name;
        public String code;

        public Province(String name, String code) {
            super();
            this.name = name;
            this.code = code;
        }
    }

    public LoginListActivity() {
        super();
        logger = LogUtils.hLog();
    }

    private ArrayList<Province> createProvinceList() {
        ArrayList<Province> select = new ArrayList<Province>();
        select.add(new Province("北京", "10941"));
        select.add(new Province("天津", "10081"));
        select.add(new Province("上海", "10401"));
        select.add(new Province("安徽", "10861"));
        select.add(new Province("福建", "35"));
        select.add(new Province("甘肃", "10262"));
        select.add(new Province("广西", "10161"));
        select.add(new Province("广东", "11368"));
        select.add(new Province("贵州", "10063"));
        select.add(new Province("河北", "13"));
        select.add(new Province("河南", "10341"));
        select.add(new Province("海南", "10021"));
        select.add(new Province("黑龙江", "10261"));
        select.add(new Province("湖南", "10461"));
        select.add(new Province("吉林", "10142"));
        select.add(new Province("江苏", "10804"));
        select.add(new Province("辽宁", "10521"));
        select.add(new Province("江西", "10841"));
        select.add(new Province("新疆", "10582"));
        select.add(new Province("内蒙古", "10041"));
        select.add(new Province("宁夏", "10042"));
        select.add(new Province("青海", "11002"));
        select.add(new Province("山东", "37"));
        select.add(new Province("山西", "10481"));
        select.add(new Province("陕西", "10121"));
        select.add(new Province("四川", "10141"));
        select.add(new Province("西藏", "11001"));
        select.add(new Province("浙江", "10781"));
        select.add(new Province("湖北", "10421"));
        select.add(new Province("冲重庆市重庆市", "10661"));
        select.add(new Province("总部", "10801"));
        return select;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_list_main);
        recyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        quickIndexBar = (QuickIndexBar) findViewById(R.id.qib);
        titleText = (TextView) findViewById(R.id._title);
        selectedProvinceText = (TextView) findViewById(R.id.selecte_province_textview);
        provinceLayout = (LinearLayout) findViewById(R.id.selecte_LinearLayout);
        backLayout = (LinearLayout) findViewById(R.id._back);
        sureText = (TextView) findViewById(R.id._sure);
		prefs = getSharedPreferences("saveName", MODE_PRIVATE);
		mchtId = prefs.getString("noLoginMchtId", null);
		province = prefs.getString("noLoginProvince", null);
		//判断是否是点击切省份，如果是，则展示当前省份
		if (mchtId == null) {
			titleText.setText("选择所在省份");
			provinceLayout.setVisibility(View.GONE);
			// INVISIBLE rather than GONE matters here: the confirm handler checks for exactly
			// INVISIBLE to detect first-time mode.
			backLayout.setVisibility(View.INVISIBLE);
		} else {
			titleText.setText("省份选择");
			backLayout.setVisibility(View.VISIBLE);
			provinceLayout.setVisibility(View.VISIBLE);
			// A saved name longer than four characters shows as 重庆. For example, the
			// seven-character entry 冲重庆市重庆市 displays as 重庆, while every other name in the list is
			// at most three characters and shows as saved.
			if (province.length() > 4) {
				selectedProvinceText.setText("重庆");
			} else {
				selectedProvinceText.setText(province);
			}
		}
		for (int i = 0; i < provinces.size(); i++) {
			ProvinceItem province = new ProvinceItem(provinces.get(i).name,
					provinces.get(i).code);
			sortedProvinces.add(province);
		}
		// Collections.sort needs ProvinceItem to be Comparable and sorts by its natural order,
		// which is what puts items sharing a first letter side by side under one header.
		Collections.sort(sortedProvinces);
		DividerDecoration divider = new DividerDecoration.Builder(this)
				.sizeResId(R.dimen.default_divider_height)
				.paddingResId(R.dimen.default_divider_padding)
				.colorResId(R.color.color_click)
				.build();
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.addItemDecoration(divider);
		adapter = new ProvinceAdapter(this, sortedProvinces);
		StickyHeaderDecoration decoration = new StickyHeaderDecoration(adapter);
		recyclerView.setAdapter(adapter);
		// Inserted at decoration index 1, after the divider at index 0, so the sticky headers are
		// drawn after the dividers.
		recyclerView.addItemDecoration(decoration, 1);
		// 设置QuickIndexBar的监听事件
		quickIndexBar
				.setOnLetterChangeListener(new QuickIndexBar.OnLetterChangeListener() {
					@Override
					public void onLetterChange(String letter) {
						// 在获取到事件监听后，将集合滚动到指定item
						for (int i = 0; i < sortedProvinces.size(); i++) {
							// The check is case-sensitive: the index bar's letter must match the
							// first pinyin character exactly. If no province matches, the loop
							// ends without scrolling, so the list stays where it is.
							if (letter
									.equals(""
											+ sortedProvinces.get(i).pinyin
													.charAt(0))) {
								int position = adapter
										.getPositionForLetter(sortedProvinces.get(i).pinyin.charAt(0));
								// 在获取到后将集合滚动到指定位置
								if (position != -1) {
									// An offset of 0 puts the letter's first item at the very top
									// of the list.
									layoutManager.scrollToPositionWithOffset(
											position, 0);
								}
								// Stop at the first match, since later items with the same letter
								// would pass the same char and get the same position.
								break;
							}
						}
					}

					@Override
					public void onLetterCleared() {

					}
				});
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sureText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				SharedPreferences.Editor editor = prefs.edit();
				// No new tap in the adapter. In first-time mode the user is prompted and nothing
				// is stored. In switch mode the previously saved id and province are written back
				// unchanged.
				if (adapter.getSelectedMchtId() == null) {
					if (backLayout.getVisibility() == View.INVISIBLE) {
						ToastUtils.showToast(LoginListActivity.this,
								"请先选择省份");
						editor.apply();
						return;
					}
					logger.i("getNum","adapter.getNum()=--=null"
							+ mchtId + province);
					editor.putString("noLoginMchtId", mchtId);
					editor.putString("noLoginProvince", province);
					// The choice is stored in AppConfig's static fields as well as in preferences.
					AppConfig.mchtId = mchtId;
					AppConfig.province = province;
				} else {
					logger.i("getNum","adapter.getNum()"
							+ adapter.getSelectedMchtId()
							+ adapter.getSelectedProvince());
					editor.putString("noLoginMchtId",
							adapter.getSelectedMchtId());
					editor.putString("noLoginProvince",
							adapter.getSelectedProvince());
					AppConfig.mchtId = adapter.getSelectedMchtId();
					AppConfig.province = adapter.getSelectedProvince();
				}
				intent.setClass(LoginListActivity.this, MainActivity.class);
				// If MainActivity is already in the task, the activities above it are cleared
				// rather than a new one being stacked on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Set to 1 on every successful confirm; it is not read in this file.
				editor.putInt("noLoginNumber", 1);
				editor.apply();
				startActivity(intent);
				finish();
			}
		});

    }

    /**
     * Delegates unchanged, so the system back key still closes the screen in first-time mode,
     * where the on-screen back row is hidden.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
