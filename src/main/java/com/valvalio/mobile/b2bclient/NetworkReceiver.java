/*
 * Handles connectivity broadcasts by reading the wifi and mobile states and showing or hiding
 * MainActivity's no-network banner. Each branch posts its view change through B2BApplication.post
 * and acts only while ActivityUtils reports MainActivity as the running activity. It reaches the
 * banner through the static MainActivity.mainActivity and keeps it in networkLayout for later
 * broadcasts. Only mobile connected hides the banner, only wifi connected hides it, and neither
 * connected shows it. When both are connected, no branch matches and the banner is left as it is.
 */
package com.valvalio.mobile.b2bclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.mobile.b2bclient.utils.ActivityUtils;
import com.valvalio.mobile.b2bclient.utils.ConnectUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;

/**
 * 用户网络状态变化广播接收者
 */
public class NetworkReceiver extends BroadcastReceiver {
    /**
     * networkLayout caches the banner per receiver instance after the first lookup, so later runs
     * skip findViewById.
     */
    LogUtils log = LogUtils.hLog();
    NetworkInfo.State wifiState = null;
    NetworkInfo.State mobileState = null;
    LinearLayout networkLayout;

    @Override
    public void onReceive(final Context context, Intent intent) {
        log.e("onReceive", ActivityUtils.getRunningActivityName());
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // A device without a cellular radio has no mobile network info: its mobile state counts as
        // disconnected.
        mobileState = mobile != null ? mobile.getState() : NetworkInfo.State.DISCONNECTED;
        final Intent intent2 = new Intent(context, MainActivity.class);
        //仅移动网络已连接，wifi未连接
        if (null != wifiState && null != mobileState && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED == mobileState) {


            // Hides the banner only if it is currently visible; it is left as it is otherwise.
            B2BApplication.post(new Runnable() {

                @Override
                public void run() {
                    // Views change only while MainActivity is the running activity. The check
                    // compares its full class name, Constants.MainActivity, so renaming or moving
                    // that class stops these updates.
                    if (Constants.MainActivity.equals(ActivityUtils.getRunningActivityName())) {
                        if (networkLayout == null) {
                            networkLayout = (LinearLayout) MainActivity.mainActivity.findViewById(R.id.network);
                        }

                        if (networkLayout.getVisibility() == View.VISIBLE) {
                            networkLayout.setVisibility(View.GONE);
                        }

                    }
                }
            });
            context.startService(intent2);


        } else if (null != wifiState && null != mobileState && NetworkInfo.State.CONNECTED == wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {
            // With only wifi connected, the banner is hidden the same way as in the mobile-only
            // case.
            B2BApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (Constants.MainActivity.equals(ActivityUtils.getRunningActivityName())) {
                        if (networkLayout == null) {
                            networkLayout = (LinearLayout) MainActivity.mainActivity.findViewById(R.id.network);
                        }

                        if (networkLayout.getVisibility() == View.VISIBLE) {
                            networkLayout.setVisibility(View.GONE);
                        }

                    }
                }
            });

        } else if (null != wifiState && null != mobileState && NetworkInfo.State.CONNECTED != wifiState
                && NetworkInfo.State.CONNECTED != mobileState) {

            // With neither network connected, the banner is shown, and only if it is currently
            // hidden.
            B2BApplication.post(new Runnable() {

                @Override
                public void run() {
                    if (Constants.MainActivity.equals(ActivityUtils.getRunningActivityName())) {
                        if (networkLayout == null) {
                            networkLayout = (LinearLayout) MainActivity.mainActivity.findViewById(R.id.network);
                        }

                        if (networkLayout.getVisibility() == View.GONE) {
                            networkLayout.setVisibility(View.VISIBLE);
                        }

                    }
                }
            });

            // The log line holds the running activity's name, whether or not it was MainActivity.
            log.e("onReceive", ActivityUtils.getRunningActivityName() + "手机没有任何网络");

            context.startService(intent2);

        }
    }

    //根据网络连接状态显示或隐藏网络提示
    private void onNetwork() {
        // Sets the banner directly from ConnectUtils.isConnect, with no running-activity check and
        // no caching.
        LinearLayout networkLayout = (LinearLayout) MainActivity.mainActivity.findViewById(R.id.network);
        if (ConnectUtils.isConnect(B2BApplication.getContext())) {
            networkLayout.setVisibility(View.GONE);
        } else {
            networkLayout.setVisibility(View.VISIBLE);
        }
    }
}
