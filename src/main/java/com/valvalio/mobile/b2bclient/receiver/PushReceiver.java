/*
 * Handles push broadcasts by reading the integer "action" extra. For action 10001 it decodes the
 * "payload" byte array to a string, logs it, and forwards it to PushMessageHandler.handleMessage.
 * All other actions are ignored.
 */
package com.valvalio.mobile.b2bclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import push.PushMessageHandler;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

public class PushReceiver extends BroadcastReceiver {
	
	public static StringBuilder logBuilder = new StringBuilder();
	public LogUtils logger = LogUtils.hLog();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
        case 10001:                                                          // 获取透传(payload)数据
        	this.handlePayload(context,bundle);
            break;
        default:
            break;
		}	
	}
	
	private void handlePayload(Context context,Bundle bundle){
		byte [] bytes = bundle.getByteArray("payload");
		bundle.getString("taskid");
		bundle.getString("messageid");
		// A broadcast without a payload does nothing.
		if (bytes != null) {
			// The bytes are decoded with the platform default charset.
			String data = new String(bytes);
			logger.e("PushReceiver", data + "-----");
			PushMessageHandler.handleMessage(context, data);
		}
	}
}
