/*
 * Builds the account screen: it inflates the layout, wires its rows to open web pages, and fills
 * the name, level, pending-order badges, balances and points from the first UserInfoObject of a
 * fetched list. Each onResume calls loadData, which requests user info asynchronously. On success,
 * successHttp parses the response into UserData, stores its list in the list field and calls
 * initUser again on the saved view. initUser also runs during onCreateView with whatever list is
 * already held, which is null on first creation, so the screen shows zero balances until the first
 * response arrives. Pull-to-refresh only clears its spinner after a delay; new data is fetched on
 * resume.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.alipay.AlipayTest;
import com.valvalio.mobile.b2bclient.object.UserData;
import com.valvalio.mobile.b2bclient.object.UserInfoObject;
import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.NumUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.baidu.mobstat.StatService;

import java.util.List;

import org.json.JSONObject;

public class UserMainFragment extends Fragment{

	private LinearLayout manageAdress;
	// 建议
	private LinearLayout suggest;
	// 关于
	private LinearLayout about;
	/**
	 * Order shortcut rows. Each opens WebviewActivity on the order list page with a different
	 * index value: pay-wait 1, receive-wait 2, all orders 0.
	 */
	private RelativeLayout payWait, receWait, allOrder;
	private TextView accBasic, accRebate, accSti;
	private SwipeRefreshLayout swipeRefreshLayout;
	private TextView userName, level, points, dot1, dot2;
	/**
	 * Root view kept so successHttp can refill the same widgets after an asynchronous response.
	 */
	View view;
	/**
	 * Last user info list from the server. It outlives view recreation, so a rebuilt view is
	 * filled from it at once.
	 */
	List<UserInfoObject> list = null;
	AlipayTest alipayTest;
	private LogUtils log = LogUtils.hLog();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.user_main, null);
		payWait = (RelativeLayout) view.findViewById(R.id.order_pay_wait);
		receWait = (RelativeLayout) view.findViewById(R.id.order_receive_wait);
		allOrder = (RelativeLayout) view.findViewById(R.id.order_order_wait);
		// Fills the header from the held list, or with zero balances when it is null.
		initUser(view, list);
		manageAdress = (LinearLayout) view.findViewById(R.id.address_manage);
		suggest = (LinearLayout) view.findViewById(R.id.suggest);
		about = (LinearLayout) view.findViewById(R.id.about);
		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_user);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
				android.R.color.holo_red_light, android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// The refresh callback does not fetch anything; it only hides the spinner 2000 ms later
		// through B2BApplication.postDelayed. loadData also clears the spinner when its response
		// or failure arrives.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				B2BApplication.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 2000);
			}
		});
		payWait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebviewActivity.class);
				// Extras read by WebviewActivity are a search flag, the page to load and the
				// title; the other two order rows send the same keys.
				intent.putExtra("search", "search");
				intent.putExtra("url", "http://www.shop.example/mobile/pages/mobile/order/orderList.jsp?index=1");
				intent.putExtra("title", getString(R.string.user_order_text));
				startActivity(intent);
			}
		});
		receWait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebviewActivity.class);
				intent.putExtra("search", "search");
				intent.putExtra("url", "http://www.shop.example/mobile/pages/mobile/order/orderList.jsp?index=2");
				intent.putExtra("title", getString(R.string.user_order_text));
				startActivity(intent);
			}
		});
		allOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), WebviewActivity.class);
				intent.putExtra("search", "search");
				intent.putExtra("url", "http://www.shop.example/mobile/pages/mobile/order/orderList.jsp?index=0");
				intent.putExtra("title", getString(R.string.user_order_text));
				startActivity(intent);
			}
		});
		// The address, feedback and about rows open their pages through
		// ActivityUtils.openWebActivity with a page and a title string.
		manageAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openWebActivity(getActivity(),
						"http://www.shop.example/mobile/user/userinfo/queryUserReceiver",
						getString(R.string.user_receive_address1));
			}
		});
		suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openWebActivity(getActivity(),
						"http://www.shop.example/mobile/pages/mobile/public/advice.jsp",
						getString(R.string.user_feedback));
			}
		});
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityUtils.openWebActivity(getActivity(), "http://www.shop.example/mobile/pages/mobile/public/about.jsp", getString(R.string.user_about));
			}
		});

		return view;
	}

	/**
	 * Looks up the header widgets from the given view on every call, then fills them from
	 * list.get(0) when the list is non-null. Otherwise only the three balances and the points are
	 * reset to zero, and the name, level and badges keep their current contents.
	 */
	private void initUser(View view, List<UserInfoObject> list) {
		userName = (TextView) view.findViewById(R.id.user_user_name);
		level = (TextView) view.findViewById(R.id.user_user_level);
		dot1 = (TextView) view.findViewById(R.id.dot_1);
		dot2 = (TextView) view.findViewById(R.id.dot_2);
		accBasic = (TextView) view.findViewById(R.id.acc_basic);
		accRebate = (TextView) view.findViewById(R.id.acc_rebate);
		accSti = (TextView) view.findViewById(R.id.acc_sti);
		points = (TextView) view.findViewById(R.id.points);
		if(list != null && list.get(0).toString() != null){
			UserInfoObject info = list.get(0);
						/* 用户账户数据 */
			String base, restore, reward;
			userName.setText(info.dealerName);
			level.setText(info.dealerLervel);
			int d1 = info.waitPayCount;
			// Badge rule: counts above 99 show "99+", zero hides the badge, and anything else
			// shows the number. For example, 150 gives "99+", 0 hides the badge and 7 shows "7".
			// The receive badge below follows the same rule.
			if(d1 > 99){
				dot1.setText("99+");
				dot1.setVisibility(View.VISIBLE);
			} else {
				if(d1 == 0){
					dot1.setVisibility(View.GONE);
				} else {
					dot1.setText("" + d1);
					dot1.setVisibility(View.VISIBLE);
				}
			}
			int d2 = info.waitReceiveCount;
			if(d2 > 99){
				dot2.setText("99+");
				dot2.setVisibility(View.VISIBLE);
			} else {
				if(d2 == 0){
					dot2.setVisibility(View.GONE);
				} else {
					dot2.setText("" + d2);
					dot2.setVisibility(View.VISIBLE);
				}
			}
			// Each balance is formatted by NumUtils and then prefixed with the yuan string
			// resource.
			base = NumUtils.formatFloatNumber(info.baseBlance);
			restore = NumUtils.formatFloatNumber(info.restoreBlance);
			reward = NumUtils.formatFloatNumber(info.rewardBlance);
			accBasic.setText(getString(R.string.yuan) + base);
			accRebate.setText(getString(R.string.yuan) + restore);
			accSti.setText(getString(R.string.yuan) + reward);
			points.setText(info.dealerPoint + "");
		} else {
			accBasic.setText(getString(R.string.yuan) + "0.00");
			accRebate.setText(getString(R.string.yuan) + "0.00");
			accSti.setText(getString(R.string.yuan) + "0.00");
			points.setText("0");
		}

	}

	public void loadData() {
		log.i("a", "aaaa");
		// Requests user info with no parameters. Both callbacks stop the refresh spinner, and only
		// a successful response updates the screen.
		HttpUtils.asyncGet("https://www.shop.example/mobile/user/userinfo/queryUserInfo.do", null, new MaAsyncHttpResponseHandler() {
			@Override
			protected void onSuccess(JSONObject jsonObject) {
				successHttp(jsonObject);
				swipeRefreshLayout.setRefreshing(false);
			}
			@Override
			protected void onFailure(int errorCode, String errorMsg) {
				log.i("HttpUtils.asyncGet", "失败");

				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void successHttp(JSONObject jsonObject) {
		// The response can arrive after the fragment is detached, and getString in initUser needs
		// an attached fragment, so the result is dropped in that case.
		if (!isAdded()) {
			return;
		}
		UserData userData = UserData.parseUserData(jsonObject);
		if(userData.isSuccess){
			this.list = userData.userDatas;
			initUser(view, list);
		} else {
			// A parsed response with isSuccess false shows its errMsg as a toast and leaves the
			// screen unchanged.
			ToastUtils.showToast(B2BApplication.getContext(), userData.errMsg);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Baidu statistics page tracking is paired: onResume here and onPause in onPause.
		StatService.onResume(this);
		log.i("onResume", "user----Resume");
		// Refetches on every resume, so returning to this fragment refreshes the data.
		loadData();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
