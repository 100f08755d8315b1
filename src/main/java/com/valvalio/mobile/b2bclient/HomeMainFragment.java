/*
 * Builds a store home screen: a pull-to-refresh page with an auto-advancing banner pager and
 * indicator dots, a flipping news ticker, eight fixed category shortcuts, five star product slots,
 * six newArr product slots and a horizontal product strip. onCreateView first finds the widgets
 * and draws every section from empty data as placeholders, then loadData fetches the home-page
 * JSON. Both a cached copy and a fresh response pass through successHttp, which stores the parsed
 * lists in fields and redraws every section from them. Banner auto-advance is a single Runnable
 * reposted on a shared Handler; startPlay, the page-change listener and onDestroyView each cancel
 * it before rescheduling or stopping it. The view lookup must run before the slot wrappers are
 * built, and the swipe layout must exist before any network callback arrives.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valvalio.mobile.b2bclient.object.HomeData;
import com.valvalio.mobile.b2bclient.object.NewsBean;
import com.valvalio.mobile.b2bclient.object.PhoneInfoBean;
import com.valvalio.mobile.b2bclient.object.ViewpagerBean;
import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.ConnectUtils;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.NumUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every widget field is bound from the one view inflated in onCreateView, so all of them stay null
 * until that method has run.
 */
public class HomeMainFragment extends Fragment {
    private List<ImageView> list;
    ViewFlipper mFlipper;

    /**
     * Milliseconds between automatic banner page changes, used by startPlay and again when the
     * pager comes to rest after a user swipe.
     */
    static final int PAGER_TIME = 3000;
    /**
     * Set true by startPlay; while it is false the task still reposts itself and only skips the
     * page change.
     */
    private boolean isAutoPlay = false;
    private ViewPager viewPager;
    View view;
    /**
     * Application context, used for loading animations and as the strip adapter's extra context;
     * it is not tied to the fragment's activity.
     */
    Context context = B2BApplication.getContext();
    List<ViewpagerBean> ViewpagerData;
    /**
     * Widget groups for the five star slots; phoneListMain appends five groups on each call, and
     * phoneListJson reads indices 0 to 4 only.
     */
    List<PhoneInfoView> phoneInfoView = new ArrayList<>();
    /**
     * Widget groups for the six newArr slots; newPhoneListMain appends six groups on each call,
     * and newPhoneListJson reads indices 0 to 5 only.
     */
    List<PhoneInfoView> newPhoneInfoView = new ArrayList<>();
    ViewPagerAdapter viewPagerAdapter;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs the
     * fragment; it carries only the banner task.
     */
    Handler mHandler = new Handler();
    LinearLayout dot;
    private SwipeRefreshLayout swipe;
    /**
     * One indicator per banner page, index-aligned with pager positions so onPageSelected can
     * highlight a dot by page position.
     */
    private List<ImageView> iv_dots = new ArrayList<>();
    private int prePosition = 0;
    private int delayTime;

    private LinearLayout homeQ1Layout, homeQ2Layout, homeQ3Layout, homeQ4Layout, homeQ5Layout,
            homeQ6Layout, homeQ7Layout, homeQ8Layout;
    private RecyclerView recyclerView;
    /**
     * Items for the horizontal strip; null until the first successful response, and passed
     * unchanged to a new adapter on every redraw.
     */
    private List<PhoneInfoBean> rList;
    TextView homePhoneName0, homePhoneName1, homePhoneName2, homePhoneName3, homePhoneName4,
            homePhoneName5, homePhoneName6, homePhoneName7, homePhoneName8, homePhoneName9, homePhoneName10;
    TextView homePhonePrice0, homePhonePrice1, homePhonePrice2, homePhonePrice3, homePhonePrice4,
            homePhonePrice5, homePhonePrice6, homePhonePrice7, homePhonePrice8, homePhonePrice9, homePhonePrice10;
    ImageView homePhonePtoto0ImageView, homePhonePtoto1ImageView, homePhonePtoto2ImageView, homePhonePtoto3ImageView, homePhonePtoto4ImageView,
            homePhonePtoto5, homePhonePtoto6,
            homePhonePtoto7, homePhonePtoto8, homePhonePtoto9, homePhonePtoto10;
    private LinearLayout text;

    /**
     * News items for the flipper; null or empty shows the fallback text view instead.
     */
    private List<NewsBean> newsList;
    /**
     * Items for the five star slots; null until a successful response.
     */
    List<PhoneInfoBean> starLayoutList;
    /**
     * Items for the six newArr slots; null until a successful response.
     */
    List<PhoneInfoBean> newArrLayoutList;

    private LinearLayout phoneInfo0Layout;
    private LinearLayout phoneInfo1Layout;
    private LinearLayout phoneInfo2Layout;
    private LinearLayout phoneInfo3Layout;
    private LinearLayout phoneInfo4Layout;
    private LinearLayout phoneInfo5Layout;
    private LinearLayout phoneInfo6Layout;
    private LinearLayout phoneInfo7Layout;
    private LinearLayout phoneInfo8Layout;
    private LinearLayout phoneInfo9Layout;
    private LinearLayout phoneInfo10Layout;

    /**
     * Click targets for the five star slots, built once in onCreateView; phoneLayoutOnClick reads
     * indices 0 to 4 and depends on phoneInfo having filled them.
     */
    List<PhoneInfo> phoneInfos = new ArrayList<>();
    /**
     * Click targets for the six newArr slots, filled by newPhoneInfo; phoneLayoutOnClick reads
     * indices 0 to 5.
     */
    List<PhoneInfo> newPhoneInfos = new ArrayList<>();

    private LogUtils log = LogUtils.hLog();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the container passed in supplies no layout params here;
        // the returned view is attached by the fragment framework.
        view = inflater.inflate(R.layout.home_main, null);
        viewPager = (ViewPager) view.findViewById(R.id.home_viewpager);
        mFlipper = (ViewFlipper) view.findViewById(R.id.view_flipper);
        dot = (LinearLayout) view.findViewById(R.id.home_dot);
        // bindView must come before phoneInfo and newPhoneInfo, which copy the layout fields it
        // sets; before it runs those fields are null.
        bindView();
        phoneInfo();
        newPhoneInfo();
        // The swipe layout is found here, before loadData, because every network callback calls
        // swipe.setRefreshing.
        initSwipe();
        initRecyclerView();
        // Created before initDot, which installs this adapter on the pager.
        viewPagerAdapter = new ViewPagerAdapter(getActivity());
        // On this first pass every data list is null, so initDot builds no dots, the flipper shows
        // its fallback text and every product slot shows the placeholder.
        initDot();
        LoadViewFlipper();
        phoneListMain();
        newPhoneListMain();
        LoadRecyclerView();
        phoneLayoutOnClick();
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        // The request is started last, so every widget and adapter exists by the time successHttp
        // runs.
        loadData();
        return view;
    }

    /**
     * Fetches the home-page JSON. The handler may deliver a cached copy through onCacheLoaded and
     * later the network result through onSuccess; both go through successHttp, so the screen can
     * be redrawn twice for one call.
     */
    private void loadData() {
        HttpUtils.asyncGet("http://www.b2bmall.example/mobile/item/itemFilter/toHomePage.do", null, new MaAsyncHttpResponseHandler() {
            @Override
            protected String cacheUrl() {
                return "http://www.b2bmall.example/mobile/item/itemFilter/toHomePage.do";
            }

            @Override
            protected void onCacheLoaded(JSONObject jsonObject) {
                successHttp(jsonObject);
            }

            @Override
            protected void onSuccess(JSONObject jsonObject) {
                successHttp(jsonObject);
                swipe.setRefreshing(false);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // On failure the content already drawn stays on screen; only the spinner is
                // stopped.
                log.i("HttpUtils.asyncGet", "失败");
                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Wires clicks on the 5 star and 6 newArr slot layouts. A slot whose item exists and has a
     * non-null itemName gets the overload taking that item's url and the goods_detailed title.
     * Slots past the list end, items with a null name, and every slot when the list is null get
     * the overload that takes only the layout. Example: three named star items wire slots 0 to 2
     * to their urls, and slots 3 and 4 without a url.
     */
    private void phoneLayoutOnClick() {
        String name;
        if (starLayoutList != null) {
            // The bound of 5 is fixed, so phoneInfos must hold at least five entries or get(i)
            // throws IndexOutOfBoundsException.
            for (int i = 0; i < 5; i++) {
                if (i < starLayoutList.size()) {
                    if (starLayoutList.get(i).itemName != null) {
                        name = getString(R.string.goods_detailed);
                        ActivityUtils.onTextClickListener(getActivity(), phoneInfos.get(i).linearLayout, starLayoutList.get(i).url, name);
                    } else {
                        ActivityUtils.onTextClickListener(getActivity(), phoneInfos.get(i).linearLayout);
                    }
                } else {
                    ActivityUtils.onTextClickListener(getActivity(), phoneInfos.get(i).linearLayout);
                }
            }
        } else {
            for (int i = 0; i < 5; i++) {
                ActivityUtils.onTextClickListener(getActivity(), phoneInfos.get(i).linearLayout);
            }
        }
        if (newArrLayoutList != null) {
            // Six slots, matching the six layouts wrapped by newPhoneInfo.
            for (int i = 0; i < 6; i++) {
                if (i < newArrLayoutList.size()) {
                    if (newArrLayoutList.get(i).itemName != null) {
                        name = getString(R.string.goods_detailed);
                        ActivityUtils.onTextClickListener(getActivity(), newPhoneInfos.get(i).linearLayout, newArrLayoutList.get(i).url, name);
                    } else {
                        ActivityUtils.onTextClickListener(getActivity(), newPhoneInfos.get(i).linearLayout);
                    }
                } else {
                    ActivityUtils.onTextClickListener(getActivity(), newPhoneInfos.get(i).linearLayout);
                }
            }
        } else {
            for (int i = 0; i < 6; i++) {
                ActivityUtils.onTextClickListener(getActivity(), newPhoneInfos.get(i).linearLayout);
            }
        }
    }

    /**
     * Configures pull-to-refresh with four spinner colours and a refresh action that reloads the
     * data.
     */
    private void initSwipe() {
        swipe = (SwipeRefreshLayout) view.findViewById(R.id.swipe);
        swipe.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
                // The spinner is scheduled to stop 2000 ms later whether or not the request has
                // finished, so a slow network does not keep it spinning past two seconds; a later
                // callback then calls setRefreshing(false) again.
                B2BApplication.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipe.setRefreshing(false);
                    }
                }, 2000);
            }
        });
    }

    /**
     * Builds a horizontal list over rList. A new adapter is made on each call, so a redraw
     * replaces the list rather than updating it; on the first pass rList is null and the adapter
     * receives null.
     */
    private void LoadRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerAdapter mAdapter = new RecyclerAdapter(getActivity(), rList, context);
        recyclerView.setAdapter(mAdapter);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
    }

    /**
     * Fills the news ticker. A null or empty newsList shows the tv_vf fallback and hides the
     * flipper. Otherwise one single-line TextView is added per news item, and the flipper cycles
     * through them every 3000 ms with push-up animations.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void LoadViewFlipper() {
        if (newsList == null) {
            log.i("newsList", "newsListnull");
            view.findViewById(R.id.tv_vf).setVisibility(View.VISIBLE);
            mFlipper.setVisibility(View.GONE);
        } else if (newsList.size() == 0) {
            view.findViewById(R.id.tv_vf).setVisibility(View.VISIBLE);
            mFlipper.setVisibility(View.GONE);
        } else {
            mFlipper.setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_vf).setVisibility(View.GONE);
            // Removes the views from the previous load so a second load does not duplicate the
            // titles.
            mFlipper.removeAllViews();
            for (int i = 0; i < newsList.size(); i++) {
                TextView textViewNews = new TextView(B2BApplication.getContext());
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

                textViewNews.setSingleLine();
                textViewNews.setGravity(Gravity.CENTER_VERTICAL);
                textViewNews.setEllipsize(TextUtils.TruncateAt.END);
                // One line of at most 18 ems, cut with an ending ellipsis, so long titles are
                // shortened instead of wrapping.
                textViewNews.setMaxEms(18);
                textViewNews.setTextSize(15);
                textViewNews.setTextColor(B2BApplication.getContext().getResources().getColor(R.color.color_black));
                textViewNews.setText(newsList.get(i).policyTitle.toString());
                mFlipper.addView(textViewNews, params);
                // Copy of the loop index for the anonymous listener, which can only capture
                // effectively final locals; the click reads newsList when it happens, so it sees
                // whatever list the field holds at that moment.
                final int finalI = i;
                textViewNews.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebviewActivity.class);
                        intent.putExtra("title", newsList.get(finalI).policyTitle.toString());
                        intent.putExtra("url", newsList.get(finalI).url.toString());
                        startActivity(intent);
                    }
                });
            }
            mFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));   //动画进入效果
            mFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out)); //动画出去效果
            mFlipper.setAutoStart(true);
            mFlipper.setFlipInterval(3000); //设置时间间隔执行
            mFlipper.startFlipping(); //开始执行
        }
    }

    /**
     * Entry point for both cached and fresh responses. It returns early when the fragment is no
     * longer added, since getString and getActivity need a live host. When isSuccess is set, it
     * stores the five parsed lists, gives the banner list to the adapter and redraws every
     * section. Otherwise it only shows errMsg in a toast and leaves the screen as it was.
     */
    public void successHttp(JSONObject jsonObject) {
        log.i("HttpUtils.asyncGet", "成功");
        if (!isAdded()) {
            return;
        }
        HomeData homeData = HomeData.parseHomeData(jsonObject);
        if (homeData.isSuccess) {
            setViewpagerData(homeData.centerAdvertiseList);   //广告条
            setNewsList(homeData.policiesList);               //新闻条
            setStarLayoutList(homeData.starLayoutListList);   //推荐商品
            setNewArrLayoutList(homeData.newArrLayoutListList);
            setrList(homeData.qwLayoutListList);
            // ViewpagerData and the adapter receive the same list object, and initDot sizes the
            // dots from ViewpagerData.
            viewPagerAdapter.setList(homeData.centerAdvertiseList);
            viewPagerAdapter.notifyDataSetChanged();
            phoneListMain();
            newPhoneListMain();
            phoneLayoutOnClick();
            LoadViewFlipper();
            LoadRecyclerView();
            // initDot rebuilds the dots, restarts the auto-advance timer and installs the adapter
            // again.
            initDot();
            // Runs after the redraws; it looks up the same view objects again and registers the
            // eight category listeners again.
            bindView();
            log.i("HttpUtils.asyncGet", "成功");
        } else {
            ToastUtils.showToast(B2BApplication.getContext(), homeData.errMsg);
        }
    }

    /**
     * Rebuilds the banner indicators and pager wiring for the current ViewpagerData, treating a
     * null list as zero pages. Example: three banners give three dots, with dot 0 focused, dots 1
     * and 2 blurred, and the timer restarted.
     */
    private void initDot() {
        int size;
        if (ViewpagerData != null) {
            size = ViewpagerData.size();
        } else {
            size = 0;
        }
        // Old dots are removed from both the layout and iv_dots, so the two stay the same length
        // after a reload.
        dot.removeAllViews();
        iv_dots.clear();
        for (int i = 0; i < size; i++) {
            ImageView iv_dot = new ImageView(B2BApplication.getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, one on each side of every dot.
            params.leftMargin = 1;
            params.rightMargin = 1;
            dot.addView(iv_dot, params);
            iv_dots.add(iv_dot);
        }
        // Restarts the auto-advance timer even when there are no pages; the task then keeps
        // reposting itself over an empty pager.
        startPlay();
        for (int i = 0; i < size; i++) {
            if (i == 0) {
                iv_dots.get(i).setImageResource(R.drawable.dot_focus);
            } else {
                iv_dots.get(i).setImageResource(R.drawable.dot_blur);
            }
        }
        // While a finger moves on the banner, pull-to-refresh is turned off so a sideways drag is
        // not read as a refresh gesture; it is turned back on at release or cancel. Returning
        // false lets the pager still handle every touch.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        swipe.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        swipe.setEnabled(true);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Drops the listeners added by earlier calls, so each page change is not handled once per
        // reload.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Focuses the dot whose index equals the selected page and blurs all the others.
                for (int i = 0; i < iv_dots.size(); i++) {
                    if (i == position) {
                        iv_dots.get(i).setImageResource(R.drawable.dot_focus);
                    } else {
                        iv_dots.get(i).setImageResource(R.drawable.dot_blur);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
                        // Cancelling the task while the user drags stops it from moving the page
                        // under the finger; it is rescheduled once the pager is idle.
                        mHandler.removeCallbacks(task);
                        break;
                    case ViewPager.SCROLL_STATE_SETTLING:// 界面切换中
                        break;
                    case ViewPager.SCROLL_STATE_IDLE:// 滑动结束，即切换完毕或者加载完毕
                        // Removes first so only one task is pending, then waits a full PAGER_TIME
                        // from the end of the swipe.
                        mHandler.removeCallbacks(task);
                        mHandler.postDelayed(task, PAGER_TIME);
                        break;
                }
            }
        });
        // Keeps up to size pages on each side of the current one alive off-screen, so swiping
        // across the banners does not tear pages down.
        viewPager.setOffscreenPageLimit(size);
        viewPager.setAdapter(viewPagerAdapter);
    }

    public void setNewsList(List<NewsBean> dataList) {
        this.newsList = dataList;
    }

    /**
     * Cancels any pending task before posting a new one, so repeated calls do not leave two timers
     * advancing the pager.
     */
    private void startPlay() {
        mHandler.removeCallbacks(task);
        isAutoPlay = true;
        mHandler.postDelayed(task, PAGER_TIME);
    }

    /**
     * Auto-advance step run on mHandler every PAGER_TIME ms. It moves to the next page and wraps
     * to 0 at the end, jumping back to 0 without smooth scrolling. Example: with 4 pages and page
     * 3 showing, 3 + 1 = 4 reaches the count, so page becomes 0; with zero pages, 0 + 1 >= 0 also
     * gives 0. Every branch reposts the task, so it keeps running until removeCallbacks stops it.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (isAutoPlay) {
                int page = viewPager.getCurrentItem() + 1;

                if (page >= viewPagerAdapter.getCount()) {
                    page = 0;
                }
                if (page == 0) {
                    viewPager.setCurrentItem(page, false);
                    mHandler.postDelayed(task, PAGER_TIME);
                } else {
                    viewPager.setCurrentItem(page);
                    mHandler.postDelayed(task, PAGER_TIME);
                }
            } else {
                mHandler.postDelayed(task, PAGER_TIME);
            }
        }
    };

    /**
     * Looks up every fixed widget in the inflated view, then wires the eight category shortcuts to
     * fixed search or list URLs. Each shortcut opens with the GOOD_SEARCH type and a title taken
     * from string resources.
     */
    private void bindView() {
        homeQ1Layout = (LinearLayout) view.findViewById(R.id.home_q_1);
        homeQ2Layout = (LinearLayout) view.findViewById(R.id.home_q_2);
        homeQ3Layout = (LinearLayout) view.findViewById(R.id.home_q_3);
        homeQ4Layout = (LinearLayout) view.findViewById(R.id.home_q_4);
        homeQ5Layout = (LinearLayout) view.findViewById(R.id.home_q_5);
        homeQ6Layout = (LinearLayout) view.findViewById(R.id.home_q_6);
        homeQ7Layout = (LinearLayout) view.findViewById(R.id.home_q_7);
        homeQ8Layout = (LinearLayout) view.findViewById(R.id.home_q_8);

        // Names 0 to 4 belong to the star slots; names 5 to 10 map to the new_name ids 0 to 5 of
        // the newArr slots, and prices and photos follow the same split.
        homePhoneName0 = (TextView) view.findViewById(R.id.home_phone_name_0);
        homePhoneName1 = (TextView) view.findViewById(R.id.home_phone_name_1);
        homePhoneName2 = (TextView) view.findViewById(R.id.home_phone_name_2);
        homePhoneName3 = (TextView) view.findViewById(R.id.home_phone_name_3);
        homePhoneName4 = (TextView) view.findViewById(R.id.home_phone_name_4);
        homePhoneName5 = (TextView) view.findViewById(R.id.home_phone_new_name_0);
        homePhoneName6 = (TextView) view.findViewById(R.id.home_phone_new_name_1);
        homePhoneName7 = (TextView) view.findViewById(R.id.home_phone_new_name_2);
        homePhoneName8 = (TextView) view.findViewById(R.id.home_phone_new_name_3);
        homePhoneName9 = (TextView) view.findViewById(R.id.home_phone_new_name_4);
        homePhoneName10 = (TextView) view.findViewById(R.id.home_phone_new_name_5);
        homePhonePrice0 = (TextView) view.findViewById(R.id.home_phone_price_0);
        homePhonePrice1 = (TextView) view.findViewById(R.id.home_phone_price_1);
        homePhonePrice2 = (TextView) view.findViewById(R.id.home_phone_price_2);
        homePhonePrice3 = (TextView) view.findViewById(R.id.home_phone_price_3);
        homePhonePrice4 = (TextView) view.findViewById(R.id.home_phone_price_4);
        homePhonePrice5 = (TextView) view.findViewById(R.id.home_phone_new_price_0);
        homePhonePrice6 = (TextView) view.findViewById(R.id.home_phone_new_price_1);
        homePhonePrice7 = (TextView) view.findViewById(R.id.home_phone_new_price_2);
        homePhonePrice8 = (TextView) view.findViewById(R.id.home_phone_new_price_3);
        homePhonePrice9 = (TextView) view.findViewById(R.id.home_phone_new_price_4);
        homePhonePrice10 = (TextView) view.findViewById(R.id.home_phone_new_price_5);

        homePhonePtoto0ImageView = (ImageView) view.findViewById(R.id.home_phone_photo_0);
        homePhonePtoto1ImageView = (ImageView) view.findViewById(R.id.home_phone_photo_1);
        homePhonePtoto2ImageView = (ImageView) view.findViewById(R.id.home_phone_photo_2);
        homePhonePtoto3ImageView = (ImageView) view.findViewById(R.id.home_phone_photo_3);
        homePhonePtoto4ImageView = (ImageView) view.findViewById(R.id.home_phone_photo_4);
        homePhonePtoto5 = (ImageView) view.findViewById(R.id.home_phone_new_photo_0);
        homePhonePtoto6 = (ImageView) view.findViewById(R.id.home_phone_new_photo_1);
        homePhonePtoto7 = (ImageView) view.findViewById(R.id.home_phone_new_photo_2);
        homePhonePtoto8 = (ImageView) view.findViewById(R.id.home_phone_new_photo_3);
        homePhonePtoto9 = (ImageView) view.findViewById(R.id.home_phone_new_photo_4);
        homePhonePtoto10 = (ImageView) view.findViewById(R.id.home_phone_new_photo_5);

        // Click containers: 0 to 4 for the star slots and 5 to 10 for the newArr slots, paired up
        // by phoneInfo and newPhoneInfo.
        phoneInfo0Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_0);
        phoneInfo1Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_1);
        phoneInfo2Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_2);
        phoneInfo3Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_3);
        phoneInfo4Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_4);
        phoneInfo5Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_5);
        phoneInfo6Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_6);
        phoneInfo7Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_7);
        phoneInfo8Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_8);
        phoneInfo9Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_9);
        phoneInfo10Layout = (LinearLayout) view.findViewById(R.id.l_home_phone_10);
        text = (LinearLayout) view.findViewById(R.id.edit_);

        ActivityUtils.onTextClickListener(getActivity(), homeQ1Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/searchResult.jsp?mchtType=1", getString(R.string.home_1), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ2Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/searchResult.jsp?mchtType=4", getString(R.string.home_2), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ3Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp?catlogId=10196", getString(R.string.home_3), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ4Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp?filterCond=brand_10030", getString(R.string.home_4), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ5Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp?catlogId=10001", getString(R.string.home_5), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ6Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp?catlogId=10185", getString(R.string.home_6), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ7Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp?catlogId=10182", getString(R.string.home_7), Constants.GOOD_SEARCH);
        ActivityUtils.onTextClickListener(getActivity(), homeQ8Layout, "http://www.b2bmall.example/mobile/pages/mobile/item/itemList.jsp", getString(R.string.home_8), Constants.GOOD_SEARCH);
    }

    /**
     * Groups the five star image, name and price widgets into PhoneInfoView objects, appends them
     * to phoneInfoView and fills them from starLayoutList.
     */
    private void phoneListMain() {
        PhoneInfoView pInfoView = new PhoneInfoView();
        pInfoView.imageV = homePhonePtoto0ImageView;
        pInfoView.textName = homePhoneName0;
        pInfoView.textPrcie = homePhonePrice0;
        PhoneInfoView pInfoView1 = new PhoneInfoView();
        pInfoView1.imageV = homePhonePtoto1ImageView;
        pInfoView1.textName = homePhoneName1;
        pInfoView1.textPrcie = homePhonePrice1;
        PhoneInfoView pInfoView2 = new PhoneInfoView();
        pInfoView2.imageV = homePhonePtoto2ImageView;
        pInfoView2.textName = homePhoneName2;
        pInfoView2.textPrcie = homePhonePrice2;
        PhoneInfoView pInfoView3 = new PhoneInfoView();
        pInfoView3.imageV = homePhonePtoto3ImageView;
        pInfoView3.textName = homePhoneName3;
        pInfoView3.textPrcie = homePhonePrice3;
        PhoneInfoView pInfoView4 = new PhoneInfoView();
        pInfoView4.imageV = homePhonePtoto4ImageView;
        pInfoView4.textName = homePhoneName4;
        pInfoView4.textPrcie = homePhonePrice4;
        phoneInfoView.add(pInfoView);
        phoneInfoView.add(pInfoView1);
        phoneInfoView.add(pInfoView2);
        phoneInfoView.add(pInfoView3);
        phoneInfoView.add(pInfoView4);
        // phoneListJson reads indices 0 to 4, which are the groups from the first call; their
        // widgets are the same view objects that bindView finds again.
        phoneListJson(starLayoutList, phoneInfoView);
    }

    /**
     * Does the same grouping for the six newArr widgets and fills them from newArrLayoutList.
     */
    private void newPhoneListMain() {
        PhoneInfoView pInfoView5 = new PhoneInfoView();
        pInfoView5.imageV = homePhonePtoto5;
        pInfoView5.textName = homePhoneName5;
        pInfoView5.textPrcie = homePhonePrice5;
        PhoneInfoView pInfoView6 = new PhoneInfoView();
        pInfoView6.imageV = homePhonePtoto6;
        pInfoView6.textName = homePhoneName6;
        pInfoView6.textPrcie = homePhonePrice6;
        PhoneInfoView pInfoView7 = new PhoneInfoView();
        pInfoView7.imageV = homePhonePtoto7;
        pInfoView7.textName = homePhoneName7;
        pInfoView7.textPrcie = homePhonePrice7;
        PhoneInfoView pInfoView8 = new PhoneInfoView();
        pInfoView8.imageV = homePhonePtoto8;
        pInfoView8.textName = homePhoneName8;
        pInfoView8.textPrcie = homePhonePrice8;
        PhoneInfoView pInfoView9 = new PhoneInfoView();
        pInfoView9.imageV = homePhonePtoto9;
        pInfoView9.textName = homePhoneName9;
        pInfoView9.textPrcie = homePhonePrice9;
        PhoneInfoView pInfoView10 = new PhoneInfoView();
        pInfoView10.imageV = homePhonePtoto10;
        pInfoView10.textName = homePhoneName10;
        pInfoView10.textPrcie = homePhonePrice10;
        newPhoneInfoView.add(pInfoView5);
        newPhoneInfoView.add(pInfoView6);
        newPhoneInfoView.add(pInfoView7);
        newPhoneInfoView.add(pInfoView8);
        newPhoneInfoView.add(pInfoView9);
        newPhoneInfoView.add(pInfoView10);
        newPhoneListJson(newArrLayoutList, newPhoneInfoView);
    }


    /**
     * These setters only store the list; nothing is redrawn until successHttp calls the matching
     * load methods.
     */
    public void setViewpagerData(List<ViewpagerBean> list) {
        this.ViewpagerData = list;
    }

    public void setNewArrLayoutList(List<PhoneInfoBean> list) {
        this.newArrLayoutList = list;
    }

    public void setrList(List<PhoneInfoBean> rList) {
        this.rList = rList;
    }

    public void setStarLayoutList(List<PhoneInfoBean> list) {
        this.starLayoutList = list;
    }

    /**
     * Fills the five star slots. With a null list every slot gets defaultpic, the centred await
     * text and an empty price. Otherwise each slot inside the list shows its item's image, name
     * and price, falling back to defaultpic, await or an empty price for any null field; slots
     * past the list end get the placeholder. Example: two items fill slots 0 and 1, and slots 2 to
     * 4 show placeholders.
     */
    private void phoneListJson(List<PhoneInfoBean> items, List<PhoneInfoView> views) {
        if (items == null) {
            for (int i = 0; i < 5; i++) {
                views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                views.get(i).textName.setGravity(Gravity.CENTER);
                views.get(i).textName.setText(getString(R.string.await));
                views.get(i).textPrcie.setText("");
            }
        } else {
            for (int i = 0; i < 5; i++) {
                if (i < items.size()) {
                    if (items.get(i).picUrl != null) {
                        ImageLoaderUtils.displayImage(items.get(i).picUrl, views.get(i).imageV, true);
                    } else {
                        views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                    }
                    if (items.get(i).itemName != null) {
                        views.get(i).textName.setText(items.get(i).itemName.toString());
                    } else {
                        views.get(i).textName.setText(getString(R.string.await));
                    }
                    // The price text is the yuan string followed by NumUtils.formatFloatNumber of
                    // prctrmPrice; TextUtils.isEmpty treats both null and empty as no price.
                    if (!TextUtils.isEmpty(items.get(i).prctrmPrice)) {
                        views.get(i).textPrcie.setText(B2BApplication.getContext().getString(R.string.yuan) + NumUtils.formatFloatNumber(items.get(i).prctrmPrice));
                    } else {
                        views.get(i).textPrcie.setText("");
                    }
                } else {
                    views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                    views.get(i).textName.setText(getString(R.string.await));
                    // Gravity set here is not reset when the slot is filled later, so a slot once
                    // shown as a placeholder keeps centred name text.
                    views.get(i).textName.setGravity(Gravity.CENTER);
                    views.get(i).textPrcie.setText("");
                }
            }
        }
    }

    /**
     * Six-slot counterpart for the newArr slots. Unlike phoneListJson, it centres the name only
     * horizontally, and it also does so for an existing item whose itemName is null.
     */
    private void newPhoneListJson(List<PhoneInfoBean> items, List<PhoneInfoView> views) {
        if (items == null) {
            for (int i = 0; i < 6; i++) {
                views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                views.get(i).textName.setText(getString(R.string.await));
                views.get(i).textName.setGravity(Gravity.CENTER_HORIZONTAL);
                views.get(i).textPrcie.setText("");
            }
        } else {
            for (int i = 0; i < 6; i++) {
                if (i < items.size()) {
                    if (items.get(i).picUrl != null) {
                        ImageLoaderUtils.displayImage(items.get(i).picUrl, views.get(i).imageV, true);
                    } else {
                        views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                    }
                    if (items.get(i).itemName != null) {
                        views.get(i).textName.setText(items.get(i).itemName.toString());
                    } else {
                        views.get(i).textName.setText(getString(R.string.await));
                        views.get(i).textName.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    if (!TextUtils.isEmpty(items.get(i).prctrmPrice)) {
                        views.get(i).textPrcie.setText(B2BApplication.getContext().getString(R.string.yuan) + NumUtils.formatFloatNumber(items.get(i).prctrmPrice));
                    } else {
                        views.get(i).textPrcie.setText("");
                    }
                } else {
                    views.get(i).imageV.setImageResource(R.drawable.defaultpic);
                    views.get(i).textName.setText(getString(R.string.await));
                    views.get(i).textName.setGravity(Gravity.CENTER_HORIZONTAL);
                    views.get(i).textPrcie.setText("");
                }
            }
        }
    }

    /**
     * Wraps the five star click containers in PhoneInfo objects. It reads fields set by bindView,
     * so it must run after bindView.
     */
    private void phoneInfo() {
        PhoneInfo p0 = new PhoneInfo();
        p0.linearLayout = phoneInfo0Layout;
        phoneInfos.add(p0);
        PhoneInfo p1 = new PhoneInfo();
        p1.linearLayout = phoneInfo1Layout;
        phoneInfos.add(p1);
        PhoneInfo p2 = new PhoneInfo();
        p2.linearLayout = phoneInfo2Layout;
        phoneInfos.add(p2);
        PhoneInfo p3 = new PhoneInfo();
        p3.linearLayout = phoneInfo3Layout;
        phoneInfos.add(p3);
        PhoneInfo p4 = new PhoneInfo();
        p4.linearLayout = phoneInfo4Layout;
        phoneInfos.add(p4);
    }

    /**
     * Wraps containers 5 to 10, in slot order, as the six newArr click targets.
     */
    private void newPhoneInfo() {
        PhoneInfo p0 = new PhoneInfo();
        p0.linearLayout = phoneInfo5Layout;
        newPhoneInfos.add(p0);
        PhoneInfo p1 = new PhoneInfo();
        p1.linearLayout = phoneInfo6Layout;
        newPhoneInfos.add(p1);
        PhoneInfo p2 = new PhoneInfo();
        p2.linearLayout = phoneInfo7Layout;
        newPhoneInfos.add(p2);
        PhoneInfo p3 = new PhoneInfo();
        p3.linearLayout = phoneInfo8Layout;
        newPhoneInfos.add(p3);
        PhoneInfo p4 = new PhoneInfo();
        p4.linearLayout = phoneInfo9Layout;
        newPhoneInfos.add(p4);
        PhoneInfo p5 = new PhoneInfo();
        p5.linearLayout = phoneInfo10Layout;
        newPhoneInfos.add(p5);
    }

    /**
     * Reports the page to Baidu mobile statistics and shows or hides the no-network banner. That
     * banner lives in MainActivity's layout and is reached through its static mainActivity
     * reference.
     */
    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (ConnectUtils.isConnect(B2BApplication.getContext())) {
            MainActivity.mainActivity.findViewById(R.id.network).setVisibility(View.GONE);
        } else {
            MainActivity.mainActivity.findViewById(R.id.network).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Paired with StatService.onResume so the statistics library can measure the time spent on
     * this page.
     */
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * Stops the banner timer; without this, the self-reposting task would keep running and calling
     * the old ViewPager after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mHandler.removeCallbacks(task);
    }
}
