/*
 * Records where each gesture starts. Once a drag turns sideways, it stops the refresh layout from
 * intercepting for the rest of that gesture.
 */
package com.valvalio.mobile.b2bclient.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves sideways drags to its child and reacts to vertical pulls only.
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
	private final int touchSlop;
	private float startX;
	private float startY;
	private boolean sideways;

	public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = event.getX();
				startY = event.getY();
				sideways = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - startX);
				// With a touch slop of 16, a move of dx=20 and dy=5 counts as sideways; once set,
				// the flag holds until the next ACTION_DOWN.
				if (sideways || (dx > touchSlop && dx > Math.abs(event.getY() - startY))) {
					sideways = true;
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
