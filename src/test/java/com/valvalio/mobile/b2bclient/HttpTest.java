/*
 * Checks the app's HTTP layer against a MallServer started for each test: asynchronous GET and
 * POST through HttpUtils, the blocking doPost, and how MaAsyncHttpResponseHandler sorts a raw body
 * into success, failure or cache. The first test goes over the network and polls the main looper
 * with until, because answers arrive from other threads. The second feeds bodies straight into the
 * handler's byte-level onSuccess and needs no server. The static cacheUrl ties successive Answer
 * objects to one cache entry, so one Answer stores a body and a freshly built one reads it back.
 */
package com.valvalio.mobile.b2bclient;

import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import mallserver.MallServer;

import static com.valvalio.mobile.b2bclient.Host.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private MallServer server;

	@Before
	public void setUp() throws Exception {
		server = server();
		// Reset for every test so no cache url is left over from an earlier test, since JUnit does
		// not fix the order of tests.
		cacheUrl = null;
	}

	/** The cache url of the next Answer: the handler asks for it before a subclass's fields are set. */
	private static String cacheUrl;

	/** Records what reaches the app's handler. */
	private static class Answer extends MaAsyncHttpResponseHandler {
		/**
		 * None of these fields has an initialiser. The handler's constructor can call
		 * onCacheLoaded before the subclass is set up, and an initialiser would then wipe the
		 * value.
		 */
		JSONObject success, cached;
		Integer errorCode;
		String errorMessage;

		@Override
		protected String cacheUrl() {
			return cacheUrl;
		}

		@Override
		protected void onCacheLoaded(JSONObject jsonObject) {
			cached = jsonObject;
		}

		@Override
		protected void onSuccess(JSONObject response) {
			success = response;
		}

		@Override
		protected void onFailure(int errorCode, String errorMessage) {
			this.errorCode = errorCode;
			this.errorMessage = errorMessage;
		}

		/**
		 * Cached data does not count as an answer, so until waits for the network result itself.
		 */
		boolean answered() {
			return success != null || errorCode != null;
		}

		/**
		 * Runs the base handler's own byte-array onSuccess with status 200 and no headers, so the
		 * body goes through the same parsing a real answer gets.
		 */
		Answer body(String body) {
			onSuccess(200, null, body.getBytes(StandardCharsets.UTF_8));
			return this;
		}
	}

	@Test
	public void serverAnswersReachTheHandlerAndRequestsCarryTheCookie() throws Exception {
		final Answer answer = new Answer();
		HttpUtils.asyncGet(Constants.URL_HOME, null, answer);
		until(answer::answered);
		assertTrue(answer.success.optBoolean("isSuccess"));
		String request = lastRequest(server, "toHomePage.do");
		// Device id, client type and version are joined with ';' and no space, and the cookie sits
		// at the very end of what the server recorded.
		assertTrue(request, request.endsWith("Cookie: deviceId=" + B2BApplication.getId()
				+ ";clientType=AND_PH;clientVersion=" + B2BApplication.getVersionName()));

		final Answer missing = new Answer();
		// An unknown path comes back as errorCode -2, which is distinct from the -1 that an
		// unparseable body gets below.
		HttpUtils.asyncPost("http://www.mall.example/mobile/no/such.do", null, missing);
		until(missing::answered);
		assertEquals(Integer.valueOf(-2), missing.errorCode);

		// doPost blocks and returns the raw body, so no looper polling is needed here, and these
		// credentials are refused.
		assertTrue(HttpUtils.doPost(Constants.LOGIN, "dealer01", "123456").contains("\"isSuccess\":false"));
	}

	/** Arrays come wrapped, a nonzero errcode fails, non-JSON fails with the body, answers are cached. */
	@Test
	public void handlerSortsAnswersAndCachesGoodOnes() {
		// A top-level array, even with surrounding spaces, is wrapped in an object under
		// INTERNAL_JSONARRAY so that it reaches onSuccess as a JSONObject.
		Answer array = new Answer().body(" [1,2] ");
		assertEquals(2, array.success.optJSONArray(MaAsyncHttpResponseHandler.INTERNAL_JSONARRAY).length());

		// A nonzero errcode turns a parseable body into onFailure with errcode and errmsg. The
		// unquoted keys work because org.json parses leniently.
		Answer refused = new Answer().body("{errcode:5,errmsg:'busy'}");
		assertEquals(Integer.valueOf(5), refused.errorCode);
		assertEquals("busy", refused.errorMessage);
		assertEquals(1, new Answer().body("{errcode:0,a:1}").success.optInt("a"));

		// A body that is not JSON goes to onFailure with -1 and the raw body as its message.
		Answer text = new Answer().body("<html>");
		assertEquals(Integer.valueOf(-1), text.errorCode);
		assertEquals("<html>", text.errorMessage);

		// Each url starts with no cache: the first Answer finds nothing, the one that handles
		// {a:1} stores it, and the next one built loads it while it is being constructed.
		cacheUrl = "http://www.mall.example/mobile/u1";
		assertNull(new Answer().cached);
		new Answer().body("{a:1}");
		assertEquals(1, new Answer().cached.optInt("a"));
		cacheUrl = "http://www.mall.example/mobile/u2";
		// An array is cached in its wrapped form, so it is read back under INTERNAL_JSONARRAY.
		new Answer().body("[3]");
		assertEquals(3, new Answer().cached.optJSONArray(MaAsyncHttpResponseHandler.INTERNAL_JSONARRAY).optInt(0));
		cacheUrl = "http://www.mall.example/mobile/u3";
		// A refused answer is not stored, so the next Answer for u3 still finds nothing.
		new Answer().body("{errcode:7}");
		assertNull(new Answer().cached);
	}
}
