/*
 * Shows the starting_up layout in a PopupWindow sized to the full display and centred over the
 * given anchor view, then hides it on request. The anchor supplies the window token, so
 * showStartingUp needs it attached; dismissing works only while shown.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

class StartingUp {
	Activity mActivity;
	View mView;
	View view;
	PopupWindow popup;
	ImageView s1,s2;
	
	@SuppressWarnings("deprecation")
	public StartingUp(Activity activity, View v) {
		this.mActivity = activity;
		mView = v;
		view = activity.getLayoutInflater().inflate(R.layout.starting_up, null);
		popup = new PopupWindow(view);
		int w=activity.getWindowManager().getDefaultDisplay().getWidth();
		int h=activity.getWindowManager().getDefaultDisplay().getHeight();
		popup.setWidth(w);
		popup.setHeight(h);
	}

	public void showStartingUp() {
		popup.showAtLocation(mView, Gravity.CENTER, 0, 0);
	}
	
	public void dismissStartingUp(){
		if(popup!=null && popup.isShowing()) {
			popup.dismiss();
		}
	}
	
}
