/*
 * Builds the app's modal dialogs. One is a confirm/cancel prompt that reports the chosen button
 * through ResultListener. The other is a single shared progress dialog kept in the static pDialog:
 * showProgressDialog replaces it, and cancelProgressDialog closes it after a short delay. Call
 * these from a thread with a Looper, normally the UI thread.
 */
package com.valvalio.mobile.b2bclient.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.R;

public class DialogUtils {
    public static void showMessage(Context context, String title, String text, final ResultListener resultListener) {
		final MaterialDialog materialDialog = new MaterialDialog(context);
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_message, null);
		TextView dialog_message_title1 = (TextView) contentView.findViewById(R.id.dialog_message_title1);
		TextView dialog_message_title = (TextView) contentView.findViewById(R.id.dialog_message_title);
		dialog_message_title1.setText("提示");
		// The title argument becomes the body text, and the header line always gets the fixed
		// string set just above.
		dialog_message_title.setText(title);
		materialDialog.setContentView(contentView);
		
		materialDialog.setPositiveButton(R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The listener is told true for confirm and false for cancel before the dialog
            	// closes, so it must not be null.
            	resultListener.onResult(true);
                materialDialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	resultListener.onResult(false);
                materialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).show();
	}
    
	public static ProgressDialog pDialog;
	
	public static void showProgressDialog(Activity mActivity, int ResId) {
		// Only one progress dialog is tracked, so an earlier one is cancelled here instead of
		// being left on screen.
		if (pDialog != null) {
			pDialog.cancel();
		}
		pDialog = new ProgressDialog(mActivity);
		pDialog .setTitle(null);
		pDialog .setMessage(mActivity.getString(ResId));
		pDialog.setCanceledOnTouchOutside(false);
		pDialog .show();
	}

	public static void cancelProgressDialog() {
		(new Handler()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// pDialog is read when the 300 ms delay ends, so a dialog shown during that window
				// is the one that gets cancelled.
				if (pDialog != null) {
					pDialog.cancel();
				}
			}
		}, 300);
		
	}

    public interface ResultListener {
    	void onResult(boolean result);
    }
}
