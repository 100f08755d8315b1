/*
 * Hides the soft keyboard of an activity's window, whichever view has focus, by using the decor
 * view's window token.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
	/**
	 * 收起键盘
	 */
	public static void colseJP(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
		}
	}
}
