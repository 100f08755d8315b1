/*
 * Stand-in for the HeBao IPOS SDK (stubs/, see README). No payment can be made here: the order
 * comes back unpaid, as a message to the caller's handler.
 */
package com.hisun.b2c.api.core;

import android.app.Activity;
import android.os.Handler;

public class IPOSUtils {
	public IPOSUtils(Activity activity) {
	}

	public void iPay(String requestXml, int what, Handler handler) {
		handler.obtainMessage(what, "<RESULT>FAIL</RESULT><INFO>订单未支付</INFO>").sendToTarget();
	}
}
