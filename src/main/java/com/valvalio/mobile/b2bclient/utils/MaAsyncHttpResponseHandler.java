/*
 * Turns raw loopj HTTP callbacks into JSON callbacks and can cache the last good response on disk.
 * A reply starting with '[' is wrapped in an object under INTERNAL_JSONARRAY. An object with a
 * nonzero errcode goes to onFailure(errcode, errmsg), parse errors go to onFailure(-1, body), and
 * transport failures go to onFailure(-2, message plus body). A subclass that returns a key from
 * cacheUrl gets the cached copy through onCacheLoaded during construction, and each successful
 * reply overwrites that file.
 */
package com.valvalio.mobile.b2bclient.utils;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.apache.commons.io.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析json数据
 *
 */
public abstract class MaAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private LogUtils log = LogUtils.hLog();
	
	private static final String KEY_ERRCODE = "errcode";
	private static final String KEY_ERRMSG = "errmsg";

	protected abstract void onSuccess(JSONObject response);

	protected abstract void onFailure(int errorCode, String errorMessage);

	/**
	 * cacheUrl() runs inside this constructor, before subclass field initializers, so an override
	 * must not rely on subclass instance fields.
	 */
	public MaAsyncHttpResponseHandler() {
		String cacheUrl = cacheUrl();
		if (cacheUrl != null) {
			cacheFilePath = getCacheFilePath();
			File f = new File(cacheFilePath);
			if (f.exists() == true) {
				try {
					String result = FileUtils.readFileToString(f, "utf-8");
					if (result.startsWith("[")) {
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = new JSONObject();
						jsonObject.put(INTERNAL_JSONARRAY, jsonArray);
						onCacheLoaded(jsonObject);
					} else {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has(KEY_ERRCODE)) {
							int errorCode = jsonObject.getInt(KEY_ERRCODE);
							// A cached error reply is skipped instead of being delivered.
							if ( errorCode != 0 ) {
								return;
							}
						}
						onCacheLoaded(jsonObject);
					}
				} catch (Exception e) {
					// ignore the exception.
					e.printStackTrace();
				}
			}
		}
	}

    @Override
    public void onSuccess(int statusCode, Header[] headers,
    		byte[] responseBody) {
    	String result = "";
		if (responseBody != null) {
			// The body is trimmed so leading whitespace cannot hide the '[' check. A null body
			// becomes an empty string, which fails to parse and yields -1.
			result = new String(responseBody).trim();
		}
		try {
			if (result.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(result);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(INTERNAL_JSONARRAY, jsonArray);
				
				onSuccess(jsonObject);
			} else {
				JSONObject jsonObject = new JSONObject(result);
				
				if (jsonObject.has(KEY_ERRCODE)) {
					int errorCode = jsonObject.getInt(KEY_ERRCODE);
					if ( errorCode != 0 ) {
						 String errorMsg = null;
						if (jsonObject.has(KEY_ERRMSG)) {
							errorMsg = jsonObject.getString(KEY_ERRMSG);
						}
						onFailure(errorCode, errorMsg);
						return;
					}
				}
				onSuccess(jsonObject);
			}
			// The cache is written only after onSuccess has returned, so error replies and
			// unparsable bodies never reach the file. Write errors are ignored.
			try {
				if (cacheFilePath != null) {
					FileUtils.writeStringToFile(new File(cacheFilePath), result, "utf-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// ignore all the exception.
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onFailure(-1, result);
		}
    }

    @Override
    public void onFailure(int statusCode, Header[] headers,
    		byte[] responseBody, Throwable error) {
    	String result = "";
		if (responseBody != null) {
			result = new String(responseBody);
		}
		log.i("", "ssssssssssssss onFailure "+result);
    	onFailure(-2, error.getMessage()+"\n"+result);
    }
    @Override
    public void onRetry(int retryNo) {
    	super.onRetry(retryNo);
    }

	/******************* for cache ***************/

	private String cacheFilePath = null;

	protected String cacheUrl() {
		return null;
	}

	protected void onCacheLoaded(JSONObject jsonObject) {
	}

	private String getCacheFilePath() {
		String cacheUrl = cacheUrl();
		// A cache key k maps to <cacheDir>/fc/rl_<k.hashCode()>, so two keys with the same hash
		// share one file.
		return (cacheUrl != null) ? MaUtils.getCacheDir() + "rl_" + cacheUrl.hashCode() : null;
	}

	public static final String INTERNAL_JSONARRAY = "INTERNAL_JSONARRAY";
}
