/*
 * Reads a cart reply: isSuccess and errMsg come from the top level, and nums comes from data only
 * when isSuccess is true.
 */
package com.valvalio.mobile.b2bclient.object;

import com.valvalio.mobile.b2bclient.utils.LogUtils;

import org.json.JSONObject;

public class ShoppingCartData {
	 private static LogUtils log = LogUtils.hLog();
		public boolean isSuccess;
		public String errMsg;
		public int nums;
		
		
		public static ShoppingCartData parseShoppingCartData(JSONObject jsonObject) {
			log.i("parseHomeDatajsonObject",jsonObject.toString());
			ShoppingCartData shoppingCartData = new ShoppingCartData();
			
			try {
				shoppingCartData.isSuccess = jsonObject.optBoolean("isSuccess");
				shoppingCartData.errMsg =jsonObject.optString("errMsg");
				// When this block is skipped or throws, nums stays 0. The exception is printed,
				// and the object is still returned.
				if (shoppingCartData.isSuccess) {
					JSONObject data = jsonObject.optJSONObject("data");
					shoppingCartData.nums = data.optInt("nums");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			return shoppingCartData;
		}
}
