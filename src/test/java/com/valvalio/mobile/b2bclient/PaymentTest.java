/*
 * Drives the payment links of WebviewActivity under Robolectric against a local MallServer. Each
 * test opens the online-pay page signed in as dealer01, hands a pay-scheme link to the page's
 * WebViewClient, and then checks the server request, the toast or dialog shown, and any activity
 * started next. The static PaidPayTask.paid flag decides whether a payment ends paid: tests that
 * expect success set it, and tearDown resets it. A last test checks PayResult parsing on its own.
 */
package com.valvalio.mobile.b2bclient;

import android.content.Intent;
import android.webkit.WebView;

import com.valvalio.mobile.b2bclient.alipay.PayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private MallServer server;
	private WebviewActivity activity;
	private WebView web;

	@Before
	public void setUp() throws Exception {
		server = server();
		signIn("dealer01");
		Intent intent = new Intent().putExtra("title", "在线支付")
				.putExtra("url", "http://www.b2bshop.example/mobile/userCenter/pay/toOnlinePay?strOrderIds=O10001");
		activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		web = activity.findViewById(R.id.webView_main);
	}

	@After
	public void tearDown() {
		// The flag is static, so it outlives this test instance; the reset keeps a paid run from
		// carrying into later tests.
		PaidPayTask.paid = false;
	}

	/**
	 * Stands in for a tap by asking the page's WebViewClient whether to override the link, the
	 * hook a WebView calls before it navigates.
	 */
	private void tap(String link) {
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
	}

	@Test
	public void alipayLinkFetchesParametersAndEndsUnpaid() throws Exception {
		tap("ali_pay://pay?payOrgId=ALIPAY&amount=1999.00&strOrderIds=O10001");
		untilToast("支付失败");
		// The init request must carry every query parameter of the tapped link.
		String request = lastRequest(server, "https POST /mobile/userCenter/pay/initPayParam.do");
		for (String param : new String[] {"payOrgId=ALIPAY", "amount=1999.00", "strOrderIds=O10001"}) {
			assertTrue(request.contains(param));
		}
		// An unpaid result starts nothing and stays on this page.
		assertNull(next(activity));
	}

	@Test
	public void paidAlipayOpensThePayResultPage() throws Exception {
		PaidPayTask.paid = true;
		// Two order ids joined by a comma must reach the result page's url unchanged.
		tap("ali_pay://pay?payOrgId=ALIPAY&amount=4597.00&strOrderIds=O10001,O10002");
		untilToast("支付成功");
		Intent result = next(activity);
		assertEquals(activity.getString(R.string.pay_success), result.getStringExtra("title"));
		assertTrue(result.getStringExtra("url").endsWith("toOnlinePayResult?strOrderIds=O10001,O10002"));
		// The pay page closes itself once it has handed over to the result page.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void refusedPayParametersShowTheServersMessage() throws Exception {
		tap("ali_pay://pay?payOrgId=ALIPAY&amount=899.00&strOrderIds=O10003");
		// The server refuses these parameters, and the refusal is shown as a dialog carrying the
		// server's message.
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("订单O10003不存在或已支付", answerDialog(true));
		tap("hebaopay://pay?payOrgId=HEBAO&amount=1.00&strOrderIds=O10001");
		// The earlier dialog stays the latest one after it is answered, so the wait also requires
		// a dialog that is showing.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("支付金额与订单金额不符", answerDialog(true));
	}

	@Test
	public void heBaoLinkEndsUnpaidAndOtherLinksNeedANewerVersion() throws Exception {
		tap("hebaopay://pay?payOrgId=HEBAO&amount=1999.00&strOrderIds=O10001");
		untilToast("支付失败");
		assertTrue(lastRequest(server, "https POST /mobile/userCenter/pay/initSjzfParam.do").contains("payOrgId=HEBAO"));

		tap("wxpay://pay?payOrgId=WX&amount=1999.00&strOrderIds=O10001");
		// An unsupported scheme is answered at once with a toast, so no wait is needed.
		assertEquals("当前版本不支持此功能，请升级至最新版本后使用！", ShadowToast.getTextOfLatestToast());
	}

	/** PayResult: the three parts, which may hold braces and semicolons; a missing part reads "". */
	@Test
	public void payResultParsesTheRawAnswer() {
		PayResult result = new PayResult("resultStatus={9000};result={a={1};b=\"x;y\"};memo={ok}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("a={1};b=\"x;y\"", result.getResult());
		// toString always writes memo before result, whatever order the input used.
		assertEquals("resultStatus={9000};memo={ok};result={a={1};b=\"x;y\"}", result.toString());
		PayResult partial = new PayResult("memo={取消};resultStatus={6001}");
		assertEquals("6001", partial.getResultStatus());
		assertEquals("", partial.getResult());
	}
}
