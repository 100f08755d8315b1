/*
 * Holds small helpers: one masks a phone number for display, and one gives the app's private cache
 * folder used for response caches.
 */
package com.valvalio.mobile.b2bclient.utils;

import com.valvalio.mobile.b2bclient.B2BApplication;

public class MaUtils {
    
    public static String getDisplayMobileNo(String mobileNo) {
        if (mobileNo != null) {
            int length = mobileNo.length();
            if (length >= 11) {
                // The length is kept: 12345678901 becomes 123****8901. Null or shorter input is
                // returned unchanged.
                mobileNo = mobileNo.substring(0, length - 8) + "****"
                        + mobileNo.substring(length - 4);
            }
        }
        return mobileNo;
    }
    
    public static String getCacheDir() {
    	String fileDir = B2BApplication.getContext().getCacheDir().getAbsolutePath();
    	if (fileDir.endsWith("/") == false) {
    		fileDir = fileDir + "/";
    	}
    	return fileDir + "fc/";
    }

}
