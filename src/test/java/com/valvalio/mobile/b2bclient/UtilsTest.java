/*
 * Checks static helpers in NumUtils, MaUtils, NetworkUtils and B2BApplication, using plain inputs
 * and network states set on the Robolectric ConnectivityManager shadow. The number cases pin
 * rounding and padding to two places, and the mobile cases pin masking of four digits. The network
 * cases show which connection type wins when both are up, and the id cases show the fallback when
 * the Android ID is unset.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valvalio.mobile.b2bclient.utils.MaUtils;
import com.valvalio.mobile.b2bclient.utils.NetworkUtils;
import com.valvalio.mobile.b2bclient.utils.NumUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.valvalio.mobile.b2bclient.Host.network;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/** Number formats and masked mobile numbers. */
	@Test
	public void numbersAndMobileNumbersAreFormatted() {
		// Values are given two decimal places: 2.345 is rounded to 2.35, and shorter values are
		// padded, so 19.9 becomes 19.90.
		assertEquals("2.35", NumUtils.formatFloatNumber("2.345"));
		assertEquals("19.90", NumUtils.formatFloatNumber("19.9"));
		assertEquals("1234.50", NumUtils.formatFloatNumber(1234.5));
		assertEquals("0.50", NumUtils.formatFloatNumber(0.5));
		assertEquals("0.00", NumUtils.formatFloatNumber(0.0));
		// A null Double gives an empty string rather than an exception.
		assertEquals("", NumUtils.formatFloatNumber((Double) null));
		// The four digits before the last four are masked. For 13 digits the leading 86138 is
		// kept, and a seven-digit number comes back unchanged.
		assertEquals("138****5678", MaUtils.getDisplayMobileNo("13812345678"));
		assertEquals("86138****5678", MaUtils.getDisplayMobileNo("8613812345678"));
		assertEquals("1381234", MaUtils.getDisplayMobileNo("1381234"));
		assertNull(MaUtils.getDisplayMobileNo(null));
		assertTrue(MaUtils.getCacheDir().endsWith("/fc/"));
	}

	/** Network state, device id and version. */
	@Test
	public void networkStateDeviceIdAndVersion() {
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
		// With only mobile connected, the state is mobile.
		assertEquals(NetworkUtils.NETWORN_MOBILE, NetworkUtils.getNetworkState(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
		// With both connected, wifi wins.
		assertEquals(NetworkUtils.NETWORN_WIFI, NetworkUtils.getNetworkState(app));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));
		assertEquals(NetworkUtils.NETWORN_NONE, NetworkUtils.getNetworkState(app));

		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
		// An active wifi network makes both checks true, and no active network makes both false.
		assertTrue(NetworkUtils.isNetworkAvailable(app) && NetworkUtils.isWifiAvailable());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtils.isNetworkAvailable(app) || NetworkUtils.isWifiAvailable());

		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3");
		// The Android ID is used when one is set.
		assertEquals("a1b2c3", B2BApplication.getId());
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, null);
		// Without an Android ID, the id falls back to a value starting with M_ or I_.
		assertTrue(B2BApplication.getId().startsWith("M_") || B2BApplication.getId().startsWith("I_"));
		assertEquals("2.0.0", B2BApplication.getVersionName());
		assertEquals(200, B2BApplication.getVersionCode());
	}
}
