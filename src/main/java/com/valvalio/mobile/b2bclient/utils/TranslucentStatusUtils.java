/*
 * Turns the translucent status bar window flag on or off, so content can be laid out beneath the
 * status bar.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Activity;
import android.view.WindowManager;

public class TranslucentStatusUtils {
	public static void setTranslucentStatus(boolean on, Activity activity) {
		if (on) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
