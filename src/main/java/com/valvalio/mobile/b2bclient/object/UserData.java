/*
 * Parses an account reply into UserData holding one UserInfoObject. On success it copies dealer
 * fields from data and balances from data.account; on failure it copies only errCode into the info
 * object. The info is added to userDatas in both branches unless reading throws first.
 */
package com.valvalio.mobile.b2bclient.object;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserData {
	private static LogUtils log = LogUtils.hLog();


	public boolean isSuccess;
	public int errCode;
	public String errMsg;
	public List<UserInfoObject> userDatas = new ArrayList<UserInfoObject>();


	public static UserData parseUserData(JSONObject jsonObject){
		log.i("UserDataObject",jsonObject.toString());
		UserData UserData = new UserData();
		try {
			UserData.isSuccess = jsonObject.optBoolean("isSuccess");
			UserData.errCode = jsonObject.optInt("errCode");
			UserData.errMsg = jsonObject.optString("errMsg");
			// Created before the branch and added after it, so a reply read without an exception
			// always yields exactly one entry in userDatas.
			UserInfoObject userinfo = new UserInfoObject();
			if (UserData.isSuccess) {

				JSONObject data = jsonObject.optJSONObject("data");
				userinfo.dealerLervel = data.optString("dealerLervel");
				userinfo.waitPayCount = data.optInt("waitPayCount");
				userinfo.waitReceiveCount = data.optInt("waitReceiveCount");
				userinfo.dealerPoint = data.optInt("dealerPoint");
				userinfo.dealerName = data.optString("dealerName");

				// Balances are taken from the nested account object and kept as strings, as given.
				JSONObject account = data.optJSONObject("account");
				userinfo.unReceiptItemCount = account.optString("unReceiptItemCount");
				userinfo.acctBalance = account.optString("acctBalance");
				userinfo.baseBlance = account.optString("baseBlance");
				userinfo.restoreBlance = account.optString("restoreBlance");
				userinfo.rewardBlance = account.optString("rewardBlance");


			}else {
				userinfo.errCode = UserData.errCode;
			}
			UserData.userDatas.add(userinfo);
		} catch (Exception e) {
			// After an exception, userDatas stays empty while the status fields keep what was
			// read.
			e.printStackTrace();
		}
		return UserData;
	}
}
