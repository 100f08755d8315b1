/*
 * Sends a payment order to the IPOS library and handles its callback, although the class is not an
 * Activity itself. pay builds a small XML order from payId with build and passes it to
 * IPOSUtils.iPay along with request code 622890 and handler. For code 622890, a reply containing
 * RESULT shows a success toast, opens the result page for strOrderIds and finishes the activity
 * one second later, while a reply containing INFO shows a failure toast. For 619068 the handler
 * reports cancellation. MaClick.WxIsClick is reset on each callback and when the send throws.
 */
package com.valvalio.mobile.b2bclient.hbpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valvalio.mobile.b2bclient.B2BApplication;
import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.WebviewActivity;
import com.valvalio.mobile.b2bclient.object.MaClick;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.hisun.b2c.api.core.IPOSUtils;

public class WxPayActivity {
	
Activity activity;
	
	String payId;
	String strOrderIds;
	/**
	 * Must run on a thread with a Looper, because handler uses the no-argument Handler constructor
	 * during field initialisation.
	 */
	public WxPayActivity(Activity activity, String payId,String strOrderIds){
		
  
		this.activity=activity;		
		this.payId=payId;
		this.strOrderIds=strOrderIds;
		
	}
	
	/**
	 * Matched by substring and checked before INFO, so any reply text containing SUCCESS counts as
	 * a success.
	 */
	String RESULT="SUCCESS";
	String INFO="INFO";
		
	LogUtils log=LogUtils.hLog();
	
	 private Handler handler = new Handler() {
			
		 @Override
				public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 try{
				 MaClick.WxIsClick=true;
					String strRet = (String) msg.obj;
					log.e("strRet==============",strRet);
					// The raw reply is toasted first, before any status toast for the same
					// message.
					ToastUtils.showToast(activity, strRet);
					System.out.println("strRet==============" + strRet);
					switch (msg.what) {
					case 622890://手机支付返回
						if(strRet.contains(RESULT)){
							ToastUtils.showToast(activity, "支付成功");
							Intent intent = new Intent();
							intent.setClass(activity,WebviewActivity.class);
							intent.putExtra("title", activity.getString(R.string.pay_success));
							intent.putExtra("url", "http://www.shop.example/mobile/userCenter/pay/toOnlinePayResult?strOrderIds="+strOrderIds);
							activity.startActivity(intent);
									
							
							B2BApplication.postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.finish();		
								}
							},1000);
							
							
							
						}else{
							// A reply containing neither RESULT nor INFO gets no status toast,
							// only the raw string shown above.
							if(strRet.contains(INFO)){
								ToastUtils.showToast(activity, "支付失败");
							}
						}						
						break;
					case 619068://用户取消支付
						ToastUtils.showToast(activity, "支付取消");
						break;
					}
			 }catch (Exception e){
					e.printStackTrace();
				}
			}
		};

	private IPOSUtils ipos;

	/**
	 * 用IPOS方式支付,传入末编号的订单号字符串 and handler
	 * 用handler接收与处理支付返回结果
	 */
	public void pay() {
		
		ipos = new IPOSUtils(activity);
		
		try {
			String requestXmlData=build();
			log.e("build",requestXmlData);
			ipos.iPay(requestXmlData,622890, handler);
			
		} catch (Exception e) {
			e.printStackTrace();
			// Restores the flag when building or sending fails, mirroring the reset at the start
			// of handleMessage.
			MaClick.WxIsClick = true;
		}

	}
	
	
/**
 * Builds the order by plain concatenation with payId inserted as-is, so payId 123 yields
 * <ORDER><ORDERSESSION>123</ORDERSESSION><ORDTYP>I</ORDTYP></ORDER>.
 */
public String build() {
		
		StringBuffer bf = new StringBuffer();
		bf.append("<ORDER>");
		bf.append("<ORDERSESSION>");
		bf.append(payId);
		bf.append("</ORDERSESSION>");
		bf.append("<ORDTYP>");
		bf.append("I");
		bf.append("</ORDTYP>");
		bf.append("</ORDER>");
		Log.v("ipos", bf.toString());
		return bf.toString();
	}


}
