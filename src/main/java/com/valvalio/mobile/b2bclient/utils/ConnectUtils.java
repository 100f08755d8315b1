package com.valvalio.mobile.b2bclient.utils;

import android.content.Context;

public class ConnectUtils {
	/**
	 * Whether the device has a connected network.
	 */
	public static boolean isConnect(Context context) {
		return NetworkUtils.isNetworkAvailable(context);
	}
}
