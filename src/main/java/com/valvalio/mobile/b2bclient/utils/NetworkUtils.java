/*
 * Reports network status and local addresses through the system ConnectivityManager and
 * WifiManager services. getNetworkState returns one of the NETWORN_* codes and prefers Wi-Fi over
 * mobile. getWifiLocalIpAddress reads the Wi-Fi IP and falls back to scanning network interfaces
 * in getLocalApAddress when no Wi-Fi address is known. The helpers without parameters fetch
 * services from the application context.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.valvalio.mobile.b2bclient.B2BApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetworkUtils {
    /**
     * These are the return codes of getNetworkState.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_MOBILE = 2;

    public static int getNetworkState(Context context) {
        int stateCode = NETWORN_NONE;

        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理)
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo.State state = connManager.getNetworkInfo(
                ConnectivityManager.TYPE_WIFI).getState();
        // A connecting link already counts, so Wi-Fi that is still associating wins over an active
        // mobile link.
        if (state == NetworkInfo.State.CONNECTED
                || state == NetworkInfo.State.CONNECTING) {
            stateCode = NETWORN_WIFI;
        } else {
            // 获取网络连接管理的对象
            state = connManager.getNetworkInfo(
                    ConnectivityManager.TYPE_MOBILE).getState();
            if (state == NetworkInfo.State.CONNECTED
                    || state == NetworkInfo.State.CONNECTING) {
                stateCode = NETWORN_MOBILE;
            }
        }
        return stateCode;
    }
    
    // Wi-Fi获取连接后的IP地址
    public static String getWifiLocalIpAddress() {
        String address;
        if (isWifiAvailable()) {
        
            WifiManager wifiManager = (WifiManager) B2BApplication.getContext()
                    .getSystemService(Context.WIFI_SERVICE);
    
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // An IP of 0 means no address is assigned, so the interface scan is tried instead,
            // just as it is when the active network is neither Wi-Fi nor Ethernet.
            if (wifiInfo == null || wifiInfo.getIpAddress() == 0) {
                address = getLocalApAddress();
            } else {
                int intIp = wifiInfo.getIpAddress();
                // The int holds the address low byte first, so 0x0101A8C0 gives 192.168.1.1.
                address = (intIp & 0xFF) + "." + ((intIp >> 8) & 0xFF) + "."
                        + ((intIp >> 16) & 0xFF) + "." + (intIp >> 24 & 0xFF);
            }
        } else {
            address = getLocalApAddress();
        }


        return address;
    }
    
    public static boolean isWifiAvailable() {
        ConnectivityManager connManager = (ConnectivityManager) B2BApplication
                .getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connManager.getActiveNetworkInfo();

        // Ethernet also counts here, so getWifiLocalIpAddress asks WifiManager even on a wired
        // link.
        return netInfo != null
                && (netInfo.getType() == ConnectivityManager.TYPE_WIFI
                || netInfo.getType() == ConnectivityManager.TYPE_ETHERNET);
    }
    
    @SuppressLint("NewApi")
    private static String getLocalApAddress() {
        // 获取本地设备的所有网络接口
        String address = null;
        int currentapiVersion = Build.VERSION.SDK_INT;
        try {
            for ( Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {

                NetworkInterface intf = en.nextElement();
                String intfname = intf.getName().toUpperCase();

                // Names are upper-cased first, so the RMNET and PPP prefixes match in any case.
                // Loopback, rmnet and ppp interfaces are skipped.
                if ( intfname.equalsIgnoreCase("lo") || intfname.startsWith("RMNET") || intfname.startsWith("PPP")) {
                    continue;
                }
                // API9以上跳过没有硬件地址或未启用的接口
                if ( currentapiVersion >= 9 ) {
                    byte[] mac = intf.getHardwareAddress();
                    if ( mac == null || ! intf.isUp() ) {
                        continue;
                    }
                }
                // 循环获取本地设备的该接口网络IP
                for ( Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // The first non-loopback IPv4 address of the first qualifying interface wins;
                    // IPv6 addresses are passed over.
                    if ( !inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address ) {
                        byte[] addr = inetAddress.getAddress();

                        // Masking with 0xFF turns signed bytes into 0 to 255; for example, byte
                        // -64 becomes 192.
                        address = (addr[0] & 0xFF) + "." + (addr[1] & 0xFF) + "."
                                + (addr[2] & 0xFF) + "." + (addr[3] & 0xFF);
                        return address;
                    }
                }
            }

        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
        // Returns null when no interface qualifies or enumeration throws.
        return null;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // Only a connected active network counts. A connecting one does not, unlike in
        // getNetworkState.
        return info != null && info.isConnected();
    }

    public static String getLocalMacAddress(Context mContext) {
        String macAddress = null;
        try {
            WifiManager wifi = (WifiManager) mContext
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            // Any exception here leaves the result null.
            macAddress = info.getMacAddress();
        } catch (Exception e) {
        }
        
        return macAddress;
    }
}
