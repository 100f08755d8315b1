/*
 * Static helpers for moving between screens. init registers lifecycle callbacks that keep the
 * class name of the resumed activity in one static field, and getRunningActivityName reads that
 * field. The field stays null until init has run and a screen has resumed. The click helpers bind
 * a view so that a tap starts WebviewActivity with url and title extras; the five-argument form
 * also adds a search extra. The open helpers start a screen at once.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvalio.mobile.b2bclient.WebviewActivity;

/**
 * 页面跳转
 */
public class ActivityUtils {
	/**
	 * Written on resume and cleared on pause by the callbacks below; read only through
	 * getRunningActivityName.
	 */
	private static String runningActivityName;

	/**
	 * Follows which screen is in front, for getRunningActivityName.
	 */
	public static void init(Application application) {
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				runningActivityName = activity.getClass().getName();
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Only the recorded class may clear the name, so a pause that arrives after
				// another screen has resumed leaves the newer name in place; two open instances of
				// one class share one name.
				if (activity.getClass().getName().equals(runningActivityName)) {
					runningActivityName = null;
				}
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	/**
	 * The full class name of the screen in front, or "" when none is.
	 */
	public static String getRunningActivityName() {
		return runningActivityName == null ? "" : runningActivityName;
	}

	/**
	 * A slot with no item: a tap opens nothing.
	 */
	public static void onTextClickListener(Activity activity, View view) {
		view.setOnClickListener(null);
	}

	public static void onTextClickListener(Activity activity, View view, String url, String title) {
		// Passes a null search, so the search extra is put with no value.
		onTextClickListener(activity, view, url, title, null);
	}

	public static void onTextClickListener(final Activity activity, View view, final String url,
			final String title, final String search) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(webIntent(activity, url, title).putExtra("search", search));
			}
		});
	}

	public static void openWebActivity(Activity activity, String url, String title) {
		activity.startActivity(webIntent(activity, url, title));
	}

	public static void openActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	private static Intent webIntent(Activity activity, String url, String title) {
		return new Intent(activity, WebviewActivity.class).putExtra("url", url).putExtra("title", title);
	}
}
