/*
 * Turns server JSON replies into Alipay payment input. parsePayInfo returns a ready-made data
 * string. parseAlipay copies the fields of the data object into one AlipayBean, and
 * alipayOrderInfo quotes those fields and joins them into a parameter string. Both parsers
 * overwrite the shared static isSuccess and errCode, so these hold only the latest parse.
 */
package com.valvalio.mobile.b2bclient.object;

import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AlipayData {
	static boolean isSuccess;
	static int errCode;
	static String errMsg;
	static LogUtils log=LogUtils.hLog();
	static public String parsePayInfo(JSONObject jsonObject){
		
		log.e("parseAlipay", jsonObject.toString());
		
		isSuccess = jsonObject.optBoolean("isSuccess");
		errCode = jsonObject.optInt("errCode");
		// When isSuccess is false or absent (optBoolean defaults to false), the method returns
		// this empty string instead of data.
		String data = "";
		if (isSuccess) {
			data = jsonObject.optString("data");
			
		} 
		return data;
		
		
	}
	static public List parseAlipay(JSONObject jsonObject){
		
		log.e("parseAlipay", jsonObject.toString());
		List<AlipayBean> list = new ArrayList<AlipayBean>();
		
		isSuccess = jsonObject.optBoolean("isSuccess");
		errCode = jsonObject.optInt("errCode");
		
		if (isSuccess) {
			AlipayBean alipayBean = new AlipayBean();
			// Requires a successful reply to carry data as an object; any field missing from it
			// becomes an empty string through optString.
			JSONObject data = jsonObject.optJSONObject("data");
			
			alipayBean.sign = data.optString("sign");
			alipayBean._input_charset = data.optString("_input_charset");
			alipayBean.notify_url = data.optString("notify_url");
			alipayBean.out_trade_no = data.optString("out_trade_no");
			alipayBean.total_fee = data.optString("total_fee");
			alipayBean.body = data.optString("body");
			
			alipayBean.it_b_pay = data.optString("it_b_pay");
			alipayBean.subject = data.optString("subject");
			alipayBean.sign_type = data.optString("sign_type");
			alipayBean.service = data.optString("service");
			alipayBean.partner = data.optString("partner");
			alipayBean.seller_id = data.optString("seller_id");
			alipayBean.payment_type = data.optString("payment_type");
			
			list.add(alipayBean);
		} else
			log.e("parseAlipay", "jsonObject-null");
		// Holds exactly one bean on success and none on failure.
		return list;
	}
	public static String alipayOrderInfo(List<AlipayBean> list){
		// Requires a non-empty list, such as one from a successful parseAlipay; an empty list
		// makes get(0) throw IndexOutOfBoundsException.
		AlipayBean alipay = list.get(0);

		//加符号，不能少！
		String sign = "\"" + alipay.sign + "\"";
		String _input_charset = "\"" + alipay._input_charset + "\"";
		String notify_url = "\"" + alipay.notify_url + "\"";
		String out_trade_no  = "\"" + alipay.out_trade_no  + "\"";
		String subject = "\"" + alipay.subject + "\"";
		String total_fee = "\"" + alipay.total_fee + "\"";
		String body = "\"" + alipay.body + "\"";
		String it_b_pay = "\"" + alipay.it_b_pay + "\"";
		String sign_type  = "\"" + alipay.sign_type  + "\"";
		String service = "\"" + alipay.service + "\"";
		String partner = "\"" + alipay.partner + "\"";
		String seller_id = "\"" + alipay.seller_id + "\"";
		String payment_type = "\"" + alipay.payment_type + "\"";
		
        RequestParams params = new RequestParams();
        params.add("_input_charset", _input_charset);   
        params.add("body", body);   
        params.add("it_b_pay", it_b_pay);   
        params.add("notify_url", notify_url);  
        params.add("out_trade_no", out_trade_no);   
        params.add("partner", partner);   
        params.add("payment_type", payment_type);   
        params.add("seller_id", seller_id);   
        params.add("service", service);   
        params.add("subject", subject);   
        params.add("total_fee", total_fee);   
        params.add("sign", sign);   
        params.add("sign_type", sign_type); 
        // Returns the RequestParams string form of the thirteen quoted pairs, which callers
        // receive as the order info.
        return params.toString();
		
	}

}
