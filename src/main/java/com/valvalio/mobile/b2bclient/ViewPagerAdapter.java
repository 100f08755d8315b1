/*
 * Pager adapter that shows one ImageView per ViewpagerBean, loads its picture, and opens
 * WebviewActivity on its adUrl when tapped. The list is static, so calling setList on any instance
 * changes the pages of every instance; getCount treats a null list as zero pages. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged makes the pager destroy and rebuild
 * all pages.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valvalio.mobile.b2bclient.object.ViewpagerBean;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	static List<ViewpagerBean> list;
	LinearLayout dot;
	private LinearLayout ll_point;
	private LogUtils log = LogUtils.hLog();
	private boolean isAutoPlay = false; // 是否可以自动轮播
	private List<ImageView> iv_dots = new ArrayList<ImageView>();
	Activity mActivity;

	public ViewPagerAdapter() {

	}

	/**
	 * The activity supplies the context for the image views and starts the detail page.
	 */
	public ViewPagerAdapter(Activity activity) {

		mActivity = activity;

	}

	public void setList(List<ViewpagerBean> list) {
		this.list = list;

	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public int getCount() {

		return (list != null ? list.size() : 0);

	}

	@Override
	public boolean isViewFromObject(View view, Object object) {

		// 判断instantiateItem(ViewGroup, int)函数所返回来的Key与一个页面视图是否是相同的
		return view == object;

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages are the ImageViews themselves, so the key returned by instantiateItem is the view
		// to remove.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final ViewpagerBean imgData = list.get(position);

		ImageView image = new ImageView(mActivity);

		ImageLoaderUtils.displayImage(imgData.adPicFile, image, true);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		container.addView(image, params);
		 // Ads with adType 2, or with an adUrl containing "##", are disabled, so the click
		 // listener set below does not open anything for them.
		 if(imgData.adType == 2) image.setEnabled(false);
		 if(imgData.adUrl.contains("##")) image.setEnabled(false);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();

				intent.setClass(mActivity, WebviewActivity.class);
				// The title is fixed to product details for every ad; only the URL comes from the
				// bean.
				intent.putExtra("title", "商品详情");
				intent.putExtra("url", imgData.adUrl.toString());
				mActivity.startActivity(intent);

			}
		});
		return image;

	}
}
