package com.valvalio.mobile.b2bclient.object;

/**
 * The Alipay order parameters AlipayData reads from the server and joins into the order string.
 */
public class AlipayBean {
	public String sign;
	public String _input_charset;
	public String notify_url;
	public String out_trade_no;
	public String total_fee;
	public String body;
	public String it_b_pay;
	public String subject;
	public String sign_type;
	public String service;
	public String partner;
	public String seller_id;
	public String payment_type;
}
