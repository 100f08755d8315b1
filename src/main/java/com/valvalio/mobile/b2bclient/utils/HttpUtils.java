/*
 * Sends the app's HTTP requests in two styles. doGet, doPost, login and getBitMap block on
 * HttpURLConnection, so they must run off the UI thread. asyncGet and asyncPost build a fresh
 * AsyncHttpClient for each call, with a device Cookie header and the persisted cookie store.
 * setCookie gives the WebView the same device fields under a different client type. The blocking
 * helpers report failure mainly through their return value (an empty string, null or 0) instead of
 * throwing.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valvalio.mobile.b2bclient.B2BApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 发送网络请求
 * 
 */
public class HttpUtils {
	private static LogUtils log = LogUtils.hLog();
	
	static String id;
	{
		log.i("ANDROID_ID", "ANDROID_ID"+id);
	}

	public static String doGet(String url) {
		// This stays empty when the status is not 200 or any step throws, so callers cannot tell
		// an empty body from a failure.
		String resultData = "";
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(6 * 1000);
			conn.connect();
			// 可以根据ResponseCode判断连接是否成功
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// 返回值
				InputStream in = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(in);
				BufferedReader bufferReader = new BufferedReader(isr);
				String inputLine;
				while ((inputLine = bufferReader.readLine()) != null) {
					// Lines are joined without separators, so line breaks in the body are lost.
					resultData += inputLine;
				}
				bufferReader.close();
				log.i("", resultData + "=======返回数据-=======");
			}
			conn.disconnect();
		} catch (Exception e) {

			e.printStackTrace();

		}
		return resultData;
	}

	/**
	 * POST方式发送数据
	 */
	public static String doPost(String url, String name, String pass) {
        // Blocking form POST. Both fields are URL-encoded as UTF-8, and the body is fully written
        // and closed before the response is read. Returns the response lines joined, or null on
        // an exception.
        String line = null;
        String result = null;
		try {
			URL postUrl = new URL(url);

			HttpURLConnection connection = (HttpURLConnection) postUrl
					.openConnection();

			connection.setDoOutput(true);

			connection.setDoInput(true);

			connection.setRequestMethod("POST");

			connection.setUseCaches(false);

			connection.setInstanceFollowRedirects(true);

			connection.connect();

			DataOutputStream out = new DataOutputStream(

			connection.getOutputStream());
			// 多参数,以键值对形式
			String content = "userName=" + URLEncoder.encode(name, "UTF-8");

			content += ("&pswd=" + URLEncoder.encode(pass, "UTF-8"));

			out.writeBytes(content);

			out.flush();

			out.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(

			connection.getInputStream()));
            result = "";
			while ((line = reader.readLine()) != null) {

				System.out.println(line);
				result += line;
			}

			reader.close();

			connection.disconnect();
            return result;
		}  catch (Exception e) {
			e.printStackTrace();
		}
        return result;
	}
	
	/**
	 * Returns the raw HTTP status code of a GET, or 0 if connecting or reading the status throws.
	 * The body is never read.
	 */
	public static Integer login(String url) {
		Integer integer = 0;
		try {
			URL mUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
			conn.setUseCaches(false);
			conn.setConnectTimeout(6 * 1000);
			conn.connect();
			// 可以根据ResponseCode判断连接是否成功
			int code = conn.getResponseCode();
			integer = code;
			conn.disconnect();
		} catch (Exception e) {

			e.printStackTrace();

		}
		return integer;
	}
	
	public static Bitmap getBitMap(Context c, String url) {
        URL myFileUrl = null;
        Bitmap bitmap = null;
        try {
            myFileUrl = new URL(url);
        } catch (MalformedURLException e) {
            log.i("", "Bitmap加载url异常url==" + url);
            return  bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
        	int length = conn.getContentLength();
         	// Decoding happens only when the server sends a Content-Length. For -1, such as a
         	// chunked reply, the method returns null. The body is copied into imgData in 512-byte
         	// chunks, with destPos tracking the write offset.
         	if (length != -1) {
        		byte[] imgData = new byte[length];
        		byte[] temp = new byte[512];
        		int readLen = 0;
        		int destPos = 0;
        		while ((readLen = is.read(temp)) > 0) {
        			System.arraycopy(temp, 0, imgData, destPos, readLen);
        			destPos += readLen;
        		}
                bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        	}
        	is.close();
        	conn.disconnect();
        } catch (IOException e) {
        	log.i("", "Bitmap异常");
        }
        return bitmap;
    }

	public static void asyncGet(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		if (params != null) {
			log.i("url", "asyncGet"+url + "\n"+params.toString());
		} else {
			log.i("", "asyncGet"+url);
		}
		// A new client per call means no shared connection state, and the 20 s timeout and the
		// headers apply only to this request.
		AsyncHttpClient client = new AsyncHttpClient();
		client.removeAllHeaders();
		client.setTimeout(20000);
		// This is sent as one Cookie header of the form
		// deviceId=<id>;clientType=AND_PH;clientVersion=<name>, alongside cookies from the
		// persistent store.
		String cookie = "deviceId="+ B2BApplication.getId()+
				";clientType=AND_PH;" +
				"clientVersion="+B2BApplication.getVersionName();
		client.addHeader("Cookie", cookie);
        // The persistent store keeps cookies set by the server across calls and app restarts.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(B2BApplication.getContext());
        client.setCookieStore(myCookieStore);
		client.get(url, params, responseHandler);
	}

    /**
     * Uses the same logging, timeout, header and cookie-store setup as asyncGet; only the HTTP
     * method differs.
     */
    public static void asyncPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        if (params != null) {
            log.i("asyncPost", "asyncPost "+url + "\n"+params.toString());
        } else {
            log.i("asyncPost", "asyncPost "+url);
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.removeAllHeaders();
        client.setTimeout(20000);
        String cookie = "deviceId="+ B2BApplication.getId()+
                ";clientType=AND_PH;" +
                "clientVersion="+B2BApplication.getVersionName();
        client.addHeader("Cookie", cookie);
        log.i("addHeader", "ssssssssssss "+cookie);
        PersistentCookieStore myCookieStore = new PersistentCookieStore(B2BApplication.getContext());
        client.setCookieStore(myCookieStore);
        client.post(url, params, responseHandler);
    }
	/**
	 * For the WebView. Session cookies are cleared first, then deviceId, clientType (AND_H5) and
	 * clientVersion are set as one name=value cookie each.
	 */
	public static void setCookie(String url) {
		CookieSyncManager.createInstance(B2BApplication.getContext());
		CookieManager manager1 = CookieManager.getInstance();
		manager1.setAcceptCookie(true);
		// Session cookies are cleared first, so only persistent cookies survive before the three
		// device fields are added again.
		manager1.removeSessionCookie();
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("deviceId", B2BApplication.getId());
		headers.put("clientType", "AND_H5");
		headers.put("clientVersion", B2BApplication.getVersionName());
		log.e("cookie", headers.toString());
		// Each entry is set on its own because CookieManager.setCookie takes one name=value pair
		// per call. HashMap order is not fixed, which does not matter here.
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			manager1.setCookie(url, entry.getKey() + "=" + entry.getValue());
		}
		// sync pushes the cookies to storage, so a WebView loaded right after sees them.
		CookieSyncManager.getInstance().sync(); // 同步Cookie
	}
	
}
