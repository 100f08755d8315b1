/*
 * Stand-in for the Alipay SDK's PayTask (stubs/, see README). No payment can be made here: every
 * order comes back unpaid, in the raw answer form the SDK gives.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={4000};memo={订单未支付};result={}";
	}
}
