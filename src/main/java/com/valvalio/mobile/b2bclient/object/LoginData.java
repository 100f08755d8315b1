/*
 * Copies isSuccess, errCode and errMsg from a login reply into a new LoginData, after logging the
 * reply.
 */
package com.valvalio.mobile.b2bclient.object;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

import org.json.JSONObject;

public class LoginData {
	private static LogUtils log = LogUtils.hLog();


	public boolean isSuccess;
	public int errCode;
	public String errMsg;


	/**
	 * Missing keys yield false, 0 and an empty string.
	 */
	public static LoginData login(JSONObject jsonObject){
		log.e("LoginData",jsonObject.toString());
		LoginData loginData = new LoginData();
		loginData.isSuccess = jsonObject.optBoolean("isSuccess");
		loginData.errMsg = jsonObject.optString("errMsg");
		loginData.errCode = jsonObject.optInt("errCode");
		return loginData;
	}
}
