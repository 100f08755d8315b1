/*
 * Starts an Alipay SDK payment for a prepared order string and reacts to its result. pay runs the
 * blocking PayTask call on a new thread, then posts the raw result string to mHandler, which runs
 * on the looper of the thread that built this object. The handler parses the string with PayResult
 * and re-enables MaClick.isClick. On status "9000" it opens WebviewActivity with the result page
 * for strOrderIds and finishes the activity; otherwise it only shows a toast.
 */
package com.valvalio.mobile.b2bclient.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valvalio.mobile.b2bclient.R;
import com.valvalio.mobile.b2bclient.WebviewActivity;
import com.valvalio.mobile.b2bclient.object.MaClick;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.alipay.sdk.app.PayTask;

public class AlipayTest {
	
	/**
	 * Must be called on a thread with a Looper, normally the UI thread, because mHandler is
	 * created with the no-argument Handler constructor during field initialisation.
	 */
	public AlipayTest(Activity activity,String payInfo,String strOrderIds){
		this.activity=activity;
		this.payInfo=payInfo;
		this.strOrderIds=strOrderIds;
	}

	Activity activity;
	private String payInfo;
	private String strOrderIds;
	
	/** 支付处理 标识*/
	private static final int SDK_PAY_FLAG = 1; 
	LogUtils log=LogUtils.hLog();
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// Set before any status check, so the flag is restored for success, pending and
				// failure alike.
				MaClick.isClick=true;
				PayResult payResult = new PayResult(
						(String) msg.obj);
				 log.e("payResult",payResult.toString());

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿下列出的信息进行验签。
				String resultInfo = payResult.getResult();
				 log.e("resultInfo",resultInfo.toString());
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					ToastUtils.showToast(activity, "支付成功");
					Intent intent = new Intent();
					intent.setClass(activity,WebviewActivity.class);
					intent.putExtra("title", activity.getString(R.string.pay_success));
					intent.putExtra("url", "http://www.shop.example/mobile/userCenter/pay/toOnlinePayResult?strOrderIds="+strOrderIds);
					activity.startActivity(intent);
					// Calling finish after startActivity removes the payment screen from the back
					// stack once the result page is shown.
					activity.finish();
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtils.showToast(activity, "支付结果确认中");
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ToastUtils.showToast(activity, "支付失败");

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {
		log.e("payInfo",payInfo.toString());
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(activity);
				// Blocks until the Alipay flow returns, which is why pay runs it on a separate
				// thread.
				String result = alipay.pay(payInfo,true);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// Hands the result back to the handler's thread, because the toasts and
				// startActivity in handleMessage touch the UI.
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
