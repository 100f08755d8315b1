/*
 * Parses a login reply into static fields: isError, errMsg and the raw items of the data array.
 */
package com.valvalio.mobile.b2bclient.object;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginBean {

	public  static boolean isError;
	public  static String errMsg;
	public  static  List data = new ArrayList(); 

	public  LoginBean() {

	}


	/**
	 * Returns a new, empty instance; the results live in the static fields, which every call
	 * overwrites for all readers. data is replaced each time, and a missing array leaves it empty.
	 */
	public  static LoginBean parseLoginBean(String json){
		LoginBean login = new LoginBean();
		try {
			JSONObject jb = new JSONObject(json);
			isError = jb.optBoolean("isError");
			errMsg= jb.optString("errMsg");
			JSONArray array = jb.optJSONArray("data");
			data = new ArrayList();
			for (int i = 0; array != null && i < array.length(); i++) {
				data.add(array.opt(i));
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}
		return login;

	}

}
