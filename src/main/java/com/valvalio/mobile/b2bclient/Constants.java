/*
 * Compile-time constants shared across the client: endpoint and page URLs formed by joining DOMAIN
 * with a path, a few bare relative paths, fully qualified activity class names, marker strings,
 * client type tags, a request code and timings. Every field is static final with a
 * constant-expression initializer, so javac inlines the values into the classes that use them, and
 * changing one means recompiling those classes.
 */
package com.valvalio.mobile.b2bclient;

public class  Constants {
	//更新版本
	public static final String GET_VERSSION="http://www.mall.example/mobile/common/version/b2b-android.do";
	//域名
	public static final String DOMAIN = "https://www.mall.example/mobile/";

	/**
	 * This value has no trailing slash. windowOpen prepends it to relative page URLs, so "/a.jsp"
	 * joins cleanly, but "a.jsp" would be appended with no separator.
	 */
	public static final String DOMAIN1 = "https://www.mall.example";

	/**
	 * Relative path with no DOMAIN prefix, unlike most entries here, so callers have to join it
	 * themselves.
	 */
	public static final String URL_SHOPPINGCHAR="mobile/public/shopCar.jsp";


	//跳转地址：
	public static final String URL_HOME = DOMAIN+"item/itemFilter/toHomePage.do";

	//抢购
	public static final String URL_ROBBERY = DOMAIN+"activity/rushBuying/rushBuyingList";
	//个人中心
	public static final String URL_USER_ALL_ORDER = DOMAIN+"pages/mobile/order/orderList.jsp?index=0";
	/**
	 * The three order-list URLs differ only in the index parameter: 0, 1 and 2.
	 */
	public static final String URL_USER_WAIT_PAY = DOMAIN+"pages/mobile/order/orderList.jsp?index=1";
	public static final String URL_USER_WAIT_RECEIVE = DOMAIN+"pages/mobile/order/orderList.jsp?index=2";
	public static final String URL_USER_ADRESS_RECEIVE = DOMAIN+"user/userinfo/queryUserReceiver";
	public static final String URL_USER_FEEDBACK = DOMAIN+"pages/mobile/public/advice.jsp";
	public static final String URL_USER_ABOUT = DOMAIN+"pages/mobile/public/about.jsp";

	/**
	 * Ends in "=" so that callers can append an ID. URL_HOME_QW, URL_HOME_XP and URL_HOME_MX are
	 * identical strings.
	 */
	public static final String URL_HOME_QW = DOMAIN+"pages/mobile/item/itemDetail.jsp?skuId=";
	public static final String URL_HOME_ZC = DOMAIN+"policy/policyqry/forward2PolicyInfo?policyId=";
	public static final String URL_HOME_XP = DOMAIN+"pages/mobile/item/itemDetail.jsp?skuId=";
	public static final String URL_HOME_MX = DOMAIN+"pages/mobile/item/itemDetail.jsp?skuId=";

	/**
	 * H1 to H8 point at list or search pages with fixed filter parameters; H8 has no filter at
	 * all.
	 */
	public static final String URL_HOME_H1 = DOMAIN+"pages/mobile/item/searchResult.jsp?mchtType=1";
	public static final String URL_HOME_H2 = DOMAIN+"pages/mobile/item/searchResult.jsp?mchtType=4";
	public static final String URL_HOME_H3 = DOMAIN+"pages/mobile/item/itemList.jsp?catlogId=10196";
	public static final String URL_HOME_H4 = DOMAIN+"pages/mobile/item/itemList.jsp?filterCond=brand_10030";
	public static final String URL_HOME_H5 = DOMAIN+"pages/mobile/item/itemList.jsp?catlogId=10001";
	public static final String URL_HOME_H6 = DOMAIN+"pages/mobile/item/itemList.jsp?catlogId=10185";
	public static final String URL_HOME_H7 = DOMAIN+"pages/mobile/item/itemList.jsp?catlogId=10182";
	public static final String URL_HOME_H8 = DOMAIN+"pages/mobile/item/itemList.jsp";
	//搜索栏
	//搜索订单
	public static final String URL_SEARCH_ORDER = DOMAIN+"pages/mobile/order/orderSearch.jsp?orderCodeOrItemName=";
	//搜索商品
	public static final String URL_SEARCH_RESULT = DOMAIN+"pages/mobile/item/searchResult.jsp?skuName=";
	//购物车
	public static final String URL_SHOPCAR = DOMAIN+"pages/mobile/public/shopCar.jsp";
	//刷新订单：
	public static final String URL_REFRESH_ORDER = "pages/mobile/order/orderList";
	//跳转订单详情
	public static final String URL_REFRESH_1 = "trade/queryUserOrderDetail";
	/**
	 * Like URL_REFRESH_1, these are bare paths with no DOMAIN prefix and no .do suffix.
	 */
	public static final String URL_REFRESH_2 = "trade/queryDeliverryOrder4P";
	public static final String URL_REFRESH_3 = "trade/queryShipOrderLogistics";

	//查询购物车数量：
	public static final String URL_SHOP_CART = DOMAIN+"shop/shoppingCart/getShopcartItemCount4App.do";

	//支付宝
	public static final String URL_ALIPAY = DOMAIN+"userCenter/pay/initPayParam.do";
	public static final String URL_WXALIPAY = DOMAIN+"userCenter/pay/initSjzfParam.do";

	//登录
	public static final String LOGIN = DOMAIN+"user/sec/login.do";

	//退出登录
	public static final String LOGIN_OUT = DOMAIN+"user/sec/logout.do";

	//用户信息
	public static final String USER = DOMAIN+"user/userinfo/queryUserInfo.do";

	//跳转Maintivity
	public static final String MainActivity = "com.valvalio.mobile.b2bclient.MainActivity";

	//跳转Searchivity
	public static final String SearchActivity = "com.valvalio.mobile.b2bclient.SearchActivity";

	//跳转SearchOrderActivity
	public static final String SearchOrderActivity = "com.valvalio.mobile.b2bclient.SearchOrderActivity";
        
	//跳转Setivity
	public static final String SetActivity = "com.valvalio.mobile.b2bclient.SetActivity";

	//跳转loginAtivity
	public static final String LoginActivity = "com.valvalio.mobile.b2bclient.LoginActivity";
	/**
	 * These markers are plain strings rather than View visibility ints, so they have to be
	 * compared with equals.
	 */
	public static final String ORDER_SEARCH="sss";
	public static final String GOOD_SEARCH="searchH";
	//Visible
	public static final String VISIBLE = "sss";
	//Invisible
	public static final String INVISIBLE = "invisi";
    //gone
	public static final String GONE = "gone";
	
	//跳转到WebviewAtivity
	public static final String WebviewActivity = "com.valvalio.mobile.b2bclient.WebviewActivity";
	
	//获取版本
	
	public static final String VERSION_URL = DOMAIN+"common/version/getAppVersion.do";
	
	//客户端类型－－手机安卓客户端

	public static final String CLIENT_TYPE_ANDROID_PH="AND_PH";
	
	//客户端类型－－H5

	public static final String CLIENT_TYPE_ANDROID_H5="AND_H5";
	/**
	 * Request code that windowOpen passes to startActivityForResult when it opens WebviewActivity.
	 */
	public final static int REQUEST_CODE1 = 1;
	
	public static final String INTERFACE_CFG = "";

      public static final int SWIPE_TIME=1000;

	/**
	 * Written as a product, so the stored value is 30000.
	 */
	public static final int RSFRESH_TIME=30*1000;

	//http时候，采用的字符集编码
	public static final String charsetName = "utf-8";
	
}
