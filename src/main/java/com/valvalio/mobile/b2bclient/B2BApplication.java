/*
 * Application subclass that keeps itself, a main-thread Handler and a background Handler in static
 * fields, so the static helpers work from anywhere once onCreate has run. Before onCreate runs,
 * getContext returns null and post throws. onCreate also starts a thread with its own Looper for
 * nonUiHandler, initialises ImageLoaderUtils and ActivityUtils, and fills id from the secure
 * settings ID. The remaining helpers read package version data or derive a device identifier from
 * several sources in turn.
 */
package com.valvalio.mobile.b2bclient;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.utils.NetworkUtils;

public class B2BApplication extends Application {

	private static B2BApplication mContext;
	private static Handler mHandler;
	public static Handler nonUiHandler;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// onCreate runs on the main thread, so this Handler binds to the main looper, and post,
		// postDelayed and removeCallbacks all act on UI-thread work.
		mHandler = new Handler();
		/** * 初始化非UI线程 **/
		new Thread() {
			public void run() {
				// Looper.prepare has to come before the Handler is created on this thread. loop
				// never returns, so the thread lives as long as the process. nonUiHandler is only
				// set once this thread gets to run, not when onCreate returns.
				Looper.prepare();
				nonUiHandler = new Handler();
				Looper.loop();
			}
		}.start();
		
		ImageLoaderUtils.init(this);
		ActivityUtils.init(this);
		if (id == null) {
			id = Settings.Secure.getString(getContext().getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
	}
	public static void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	public static void removeCallbacks(Runnable r) {
		mHandler.removeCallbacks(r);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getId() {
		return getClientId();
	}
	/***
	 * 获取版本号
	 */
	public static String getVersionName() {
		String versionName = "1";
		try {
			PackageManager pm = B2BApplication.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getContext()
					.getPackageName(), 0);
			versionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/***
	 * 获取版本Code
	 * 
	 */
	public static int getVersionCode() {
		// 200 is returned only if the package lookup throws NameNotFoundException; getVersionName
		// falls back to "1" in the same way.
		int code = 200;
		try {
			PackageManager pm = B2BApplication.getContext().getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(getContext()
					.getPackageName(), 0);
			code = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Tries the secure settings ID first, then the MAC address, then the telephony device ID, and
	 * rejects each listed placeholder using a case-insensitive comparison. For example, an empty
	 * settings ID with MAC "aa:bb:cc:dd:ee:ff" gives "M_aa:bb:cc:dd:ee:ff", while a usable
	 * settings ID is returned with no prefix. Any exception gives an empty string.
	 */
	public static String getClientId() {
		String clientId = "";
		try {

			clientId = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(clientId)
					|| clientId.equalsIgnoreCase("DEFACE")) {
				clientId = NetworkUtils.getLocalMacAddress(mContext);
				if (TextUtils.isEmpty(clientId)
						|| clientId.equalsIgnoreCase("DEFACE")
						|| clientId.equalsIgnoreCase("00:00:00:00:00:00")) {

					clientId = getDeviceIMEI();
					if (!TextUtils.isEmpty(clientId)
							&& !clientId.equalsIgnoreCase("DEFACE")
							&& !clientId.startsWith("0000000000")) {

						clientId = "I_" + clientId;
					}
				} else {
					clientId = "M_" + clientId;
				}
			}

		} catch (Exception e) {

			clientId = "";
		}

		return clientId;
	}

	private static String id;

	/**
	 * 获取IMEI号，IMEI（International Mobile Equipment Identity）是国际移动设备身份码的缩写，
	 * 国际移动装备辨识码，是由15位数字组成的”电子串号”，它与每台手机一一对应 而且该码是全世界唯一的
	 */
	public static String getDeviceIMEI() {
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String id = null;
		if (tm != null) {
			id = tm.getDeviceId();
		}
		return id;
	}
}
