/*
 * The app's main screen, with four tabs whose fragments sit in the stacked containers f0 to f3 and
 * a bottom bar that switches between them. setCurrentPage shows one container, highlights its tab
 * and sets the shared title bar. onCreate stores the activity in the static mainActivity field,
 * which OrderFragment and NetworkReceiver use to reach its views, such as the cart badge and the
 * no-network banner. On each resume it fetches the cart item count into the badge and sets the
 * banner from the current connectivity.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.object.ShoppingCartData;
import com.valvalio.mobile.b2bclient.utils.ConnectUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.valvalio.mobile.b2bclient.utils.UpgradeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

public class MainActivity extends MyBaseActivity {
	SystemBarTintManager tintManager;
	private TextView home;
	LinearLayout edit;
	LinearLayout finish;
	LinearLayout network;
	private TextView robbery;
	private TextView order;
	private TextView user;
	TextView num;
	private TextView homeD;
	private TextView robberyD;
	private TextView orderD;
	private TextView userD;
	LinearLayout set;
	TextView title;

	LinearLayout homeB;
	LinearLayout robberyB;
	LinearLayout orderB;
	LinearLayout userB;
	FrameLayout f0;
	FrameLayout f1;
	FrameLayout f2;
	FrameLayout f3;
	LinearLayout mainTitle;

	private FragmentManager manager;
	FragmentTransaction transaction;
	private LogUtils log = LogUtils.hLog();
	/**
	 * Created once, on the first visit to tab 0, then kept, so the home page survives tab
	 * switches; fUser below works the same way for tab 3.
	 */
	Fragment fHome = null;
	Fragment fRobbery = null;
	Fragment fOrder = null;
	/**
	 * Last cart item count parsed by successHttp.
	 */
	int nums = 0;
	TextView f_home;
	UserMainFragment fUser = null;
	/**
	 * Set in onCreate and never cleared; other classes look up this activity's views through it,
	 * so it must be set before any of them run.
	 */
	public static MainActivity mainActivity = null;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Translucent status is applied only on KitKat and later; the tint manager below then
		// colours the status bar area.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TranslucentStatusUtils.setTranslucentStatus(true, this);
		}
		tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.color_background);
		num = (TextView) findViewById(R.id.order_nun);
		// Assigned before the fragments are created, because OrderFragment's onCreateView reads
		// views through this field.
		mainActivity = this;
		network = (LinearLayout) mainActivity.findViewById(R.id.network);
        // Sets the banner at startup; onResume repeats the check, and NetworkReceiver updates the
        // banner on later changes.
        if (ConnectUtils.isConnect(B2BApplication.getContext())) {
            network.setVisibility(View.GONE);
        } else {
            network.setVisibility(View.VISIBLE);
        }
		home = (TextView) findViewById(R.id.f_home);
		robbery = (TextView) findViewById(R.id.f_robbery);
		order = (TextView) findViewById(R.id.f_order);
		user = (TextView) findViewById(R.id.f_user);
		title = (TextView) findViewById(R.id.m);
		edit = (LinearLayout) findViewById(R.id.main_ed);
		finish = (LinearLayout) findViewById(R.id.main_finish);
		set = (LinearLayout) findViewById(R.id.main_title_set);

		homeD = (TextView) findViewById(R.id.f_home_d);
		robberyD = (TextView) findViewById(R.id.f_robbery_d);
		orderD = (TextView) findViewById(R.id.f_order_d);
		userD = (TextView) findViewById(R.id.f_user_d);
		homeB = (LinearLayout) findViewById(R.id.ff_home);
		robberyB = (LinearLayout) findViewById(R.id.ff_robbery);
		orderB = (LinearLayout) findViewById(R.id.ff_order);
		userB = (LinearLayout) findViewById(R.id.ff_user);
		f0 = (FrameLayout) findViewById(R.id.f0);
		f1 = (FrameLayout) findViewById(R.id.f1);
		f2 = (FrameLayout) findViewById(R.id.f2);
		f3 = (FrameLayout) findViewById(R.id.f3);
		mainTitle = (LinearLayout) findViewById(R.id.main_title);

		bind();
		manager = getFragmentManager();
		transaction = manager.beginTransaction();

		// Tab 0 is shown before the listeners exist, so the screen never opens with every
		// container in its layout state.
		setCurrentPage(0);
		homeB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(0);
			}
		});
		robberyB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(1);
			}
		});
		orderB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(2);
			}
		});
		userB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setCurrentPage(3);
			}
		});
	}

	/**
	 * 加载购物车商品数量
	 */
	private void loadOrderInfo() {
		// Both a fresh response and a cached one go through successHttp, so the badge can show a
		// cached count first; a failure leaves the badge unchanged.
		HttpUtils.asyncGet("http://www.shop.example/mobile/shop/shoppingCart/getShopcartItemCount4App.do", null,
				new MaAsyncHttpResponseHandler() {
					@Override
					protected void onSuccess(JSONObject jsonObject) {
						successHttp(jsonObject);

					}

					@Override
					protected void onFailure(int errorCode, String errorMsg) {
					}

					@Override
					protected void onCacheLoaded(JSONObject jsonObject) {
						successHttp(jsonObject);

					}

				});
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after onCreate has finished, with the activity passed to UpgradeUtils.versionCode.
		UpgradeUtils.versionCode(this);

	}

	/**
	 * Any index other than 0 to 3 only resets all four tabs to grey and changes no container or
	 * title.
	 */
	private void setCurrentPage(int indext) {
		// Every tab is first reset to the grey colour and icon, so only the selected one is
		// highlighted afterwards.
		home.setTextColor(getResources().getColor(R.color.color_mian));
		robbery.setTextColor(getResources().getColor(R.color.color_mian));
		order.setTextColor(getResources().getColor(R.color.color_mian));
		user.setTextColor(getResources().getColor(R.color.color_mian));
		homeD.setBackgroundResource(R.drawable.btom_grey_19);
		robberyD.setBackgroundResource(R.drawable.btom_grey_22);
		orderD.setBackgroundResource(R.drawable.btom_grey_25);
		userD.setBackgroundResource(R.drawable.btom_grey_27);

		// A new RobberyFragment and OrderFragment are built on every call, but only the selected
		// one is committed; tabs 1 and 2 therefore get a fresh fragment, and reload, on each
		// visit.
		fRobbery = new RobberyFragment();
		FragmentTransaction transaction1 = manager.beginTransaction();

		fOrder = new OrderFragment();
		FragmentTransaction transaction2 = manager.beginTransaction();

		if (indext == 0) {
			// The home fragment is added only once; later visits just make f0 visible again.
			if (null == fHome) {
				fHome = new HomeMainFragment();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.f0, fHome, "fHome");
				transaction.addToBackStack("fHome");
				transaction.commit();
			}

			f0.setVisibility(View.VISIBLE);
			// The home tab hides the shared title bar; tabs 1 to 3 show it with their own title
			// text.
			mainTitle.setVisibility(View.GONE);
			f1.setVisibility(View.GONE);
			f2.setVisibility(View.GONE);
			f3.setVisibility(View.GONE);
			home.setTextColor(getResources().getColor(R.color.color_mian_c));
			homeD.setBackgroundResource(R.drawable.btom_blue_19);

		} else if (indext == 1) {
			// Replacing f1 drops any earlier robbery fragment there, and each visit adds one more
			// back-stack entry.
			transaction1.replace(R.id.f1, fRobbery, "fRobbery");
			transaction1.addToBackStack("fRobbery");
			transaction1.commit();

			f0.setVisibility(View.GONE);
			f1.setVisibility(View.VISIBLE);

			f2.setVisibility(View.GONE);
			f3.setVisibility(View.GONE);
			mainTitle.setVisibility(View.VISIBLE);
			// The settings, edit and finish buttons are hidden here; OrderFragment may show edit
			// when its view is created.
			set.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);

			title.setText(getString(R.string.main_robbery1));
			robbery.setTextColor(getResources().getColor(R.color.color_mian_c));
			robberyD.setBackgroundResource(R.drawable.btom_blue_22);
		} else if (indext == 2) {
			transaction2.replace(R.id.f2, fOrder, "fOrder");
			transaction2.addToBackStack("fOrder");
			transaction2.commit();
			f0.setVisibility(View.GONE);
			f1.setVisibility(View.GONE);
			f2.setVisibility(View.VISIBLE);
			f3.setVisibility(View.GONE);
			set.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			title.setText(getString(R.string.main_shop));
			mainTitle.setVisibility(View.VISIBLE);
			order.setTextColor(getResources().getColor(R.color.color_mian_c));
			orderD.setBackgroundResource(R.drawable.btom_blue_25);
		} else if (indext == 3) {

			// The user fragment is created and committed once, then reused on later visits.
			if (null == fUser) {
				fUser = new UserMainFragment();
				FragmentTransaction transaction = manager.beginTransaction();
				transaction.replace(R.id.f3, fUser, "fUser");
				transaction.addToBackStack("fUser");
				transaction.commit();
			}
			// loadData is called on every visit to tab 3, including the first, right after the
			// commit.
			fUser.loadData();
			f0.setVisibility(View.GONE);
			f1.setVisibility(View.GONE);
			f2.setVisibility(View.GONE);
			f3.setVisibility(View.VISIBLE);
			// The settings button in the title bar is shown only on tab 3.
			set.setVisibility(View.VISIBLE);
			edit.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			title.setText(getString(R.string.user_title_text));
			mainTitle.setVisibility(View.VISIBLE);
			user.setTextColor(getResources().getColor(R.color.color_mian_c));
			userD.setBackgroundResource(R.drawable.btom_blue_27);
		}

		// 跳转到设置界面
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on each tab change, and each call replaces the
				// previous one, so one click starts a single SetActivity.
				final Intent intent = new Intent();
				intent.setClass(MainActivity.this, SetActivity.class);
				startActivity(intent);
			}
		});
	}

	private void bind() {

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();

		// The settings item is consumed without doing anything; other items go to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	private void successHttp(JSONObject jsonObject) {
		log.i("JSONObject jsonObject", jsonObject.toString());
		ShoppingCartData shoppingCartData = ShoppingCartData
				.parseShoppingCartData(jsonObject);
		nums = shoppingCartData.nums;
		// Example: a count of 0 hides the badge, 7 shows "7", and 150 shows "99+". Unlike
		// OrderFragment, this version does not check isSuccess first.
		if (nums == 0) {
			num.setVisibility(View.GONE);
		} else {

			num.setVisibility(View.VISIBLE);
			if (nums > 99) {
				num.setText("99+");
			} else {
				num.setText(nums + "");
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		log.e("回调执行", "aaaaaaaaaaaaaaaaaaaaaas");
		// Only logs; Constants.REQUEST_CODE1 gets an extra log line.
		if (requestCode == Constants.REQUEST_CODE1) {
			log.e("回调执行", "bbbbbbbbbbbbbbbbbbb");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the activity itself instead of popping the fragment back-stack entries
			// that setCurrentPage adds.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		log.e("", "onResumeonResumeonResumeonResumeonResume");
		System.out.println("FragmentDemoActivity-->onPause");
		// The count is fetched again on every resume, so changes made in other screens show in the
		// badge.
		loadOrderInfo();

        // Connectivity may have changed while the activity was in the background, so the banner is
        // checked again here.
        if (ConnectUtils.isConnect(B2BApplication.getContext())) {
            network.setVisibility(View.GONE);
        } else {
            network.setVisibility(View.VISIBLE);
        }
	}
}
