/*
 * Asks the server whether a newer app build exists and, if so, shows an update dialog. versionCode
 * sends an async GET with the fixed app code. It compares the returned appVersion with the
 * installed version code and calls versionDialog only when the server's is higher; request
 * failures are ignored. The dialog opens the download URL in a viewer app, and for a mandatory
 * update any way of closing it ends the process.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.B2BApplication;
import com.valvalio.mobile.b2bclient.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class UpgradeUtils {
	private static LogUtils log = LogUtils.hLog();

	/**
	 * Holds the last appVersion read from the server and stays 0 until a successful check.
	 */
	static int appVersion = 0;

	public static void versionCode(final Activity mActivity) {
		RequestParams params = new RequestParams();
		params.put("appCode", "B2B-Android");

		HttpUtils.asyncGet( "https://www.appvendor.example/mobile/common/version/getAppVersion.do", params, new MaAsyncHttpResponseHandler() {
            @Override
		    protected void onSuccess(JSONObject jsonObject) {
				log.i("versionCode", jsonObject.toString());
		    	 // optBoolean gives false for a missing flag, so a reply without isSuccess shows
		    	 // nothing.
		    	 if (jsonObject.optBoolean("isSuccess")) {
		    		 JSONObject data = jsonObject.optJSONObject("data");
		    		 final String url = data.optString("url");
		    		 appVersion = data.optInt("appVersion");
		    		 String dscp = data.optString("dscp");
                     // must marks the update as mandatory: it selects the exit label and makes
                     // every dismissal end the process.
                     final boolean must = data.optBoolean("must");

                     // Only a server version strictly above B2BApplication.getVersionCode() shows
                     // the dialog; equal or lower versions show nothing.
                     if (appVersion > B2BApplication.getVersionCode() ) {
		    			 versionDialog(mActivity, url, must, dscp);
		    		 }
		    	 }
			}

            @Override
		    protected void onFailure(int errorCode, String errorMessage) {
		    }
		});
	}
    private static void versionDialog(final Activity mActivity, final String url, final boolean must, String dscp) {
        final MaterialDialog materialDialog = new MaterialDialog(mActivity);
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_exit_message, null);
        TextView dialog_message_title1 = (TextView) contentView.findViewById(R.id.dialog_message_title1);
        dialog_message_title1.setVisibility(View.VISIBLE);
        TextView dialog_message_title = (TextView) contentView.findViewById(R.id.dialog_message_title);
        dialog_message_title1.setText("发现新版本，是否更新？");
        dialog_message_title.setTextSize(14);
        dialog_message_title.setText(dscp);
        materialDialog.setContentView(contentView);

        materialDialog.setPositiveButton(R.string.update, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reply is discarded, so the download page opens whether or not the request
                // succeeds.
                HttpUtils.asyncGet("https://www.appvendor.example/mobile/common/version/b2b-android.do", null, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                });
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));

                try {
                	//浏览器更新
                	mActivity.startActivity(intent);
                } catch (Exception e) {
                	//浏览器打开
                	intent.setData(Uri.parse(url));
                	mActivity.startActivity(intent);
                }
                materialDialog.dismiss();
                // For a mandatory update, the process ends with code 1 once the URL has been
                // handed off.
                if(must) {
                	System.exit(1);
                }
            }
        }).setNegativeButton(must?R.string.exit:R.string.after_say, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                materialDialog.dismiss();
                if(must) {
                    System.exit(1);
                }
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This also covers dismissals that come from neither button, so with must set, no
                // path leaves the app running on the old build.
                if(must) {
                    System.exit(1);
                }
            }
        }).show();
    }

    static void UpgradeVersion() {
    }
    
}
