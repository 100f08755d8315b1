/*
 * Settings screen that shows the app version and the image cache size, with actions to clear that
 * cache and to log out, each after a confirmation dialog. Logging out first removes the saved
 * login keys from the "saveName" preferences, then requests the server logout. On success it opens
 * LoginActivity and closes this screen and the main activity; on failure it re-enables the button
 * and restores its label so the user can retry.
 */
package com.valvalio.mobile.b2bclient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.DataCleanManagerUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils;
import com.valvalio.mobile.b2bclient.utils.DialogUtils.ResultListener;
import com.valvalio.mobile.b2bclient.utils.HttpUtils;
import com.valvalio.mobile.b2bclient.utils.ImageLoaderUtils;
import com.valvalio.mobile.b2bclient.utils.LogUtils;
import com.valvalio.mobile.b2bclient.utils.MaAsyncHttpResponseHandler;
import com.valvalio.mobile.b2bclient.utils.ToastUtils;
import com.valvalio.mobile.b2bclient.utils.TranslucentStatusUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.json.JSONObject;

public class SetActivity extends MyBaseActivity {
	private LinearLayout setBack = null;
	private TextView cachesize;
	private TextView version;
	private TextView logout;
	private LogUtils log = LogUtils.hLog();
	/**
	 * Set only when logging out.
	 */
	private SharedPreferences sp;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log.i("", "onCreate执行");
		setContentView(R.layout.set_main);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        	TranslucentStatusUtils.setTranslucentStatus(true, this);
		}
        SystemBarTintManager tintManager = new SystemBarTintManager(this);       
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.color_background);
        setBack = (LinearLayout)findViewById(R.id.set_back); 
        cachesize = (TextView)findViewById(R.id.cachesize);
        version = (TextView)findViewById(R.id.version);
        logout = (TextView)findViewById(R.id.logout);
        version.setText(B2BApplication.getVersionName());
        // Empty text if the size cannot be read; see getCacheSize.
        cachesize.setText(getCacheSize());
        setBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        findViewById(R.id.clear_cache).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showMessage(SetActivity.this, getString(R.string.clear_cache), "", new ResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {
							// Deletes the files in the image loader's disk cache folder, then
							// reads the size again for the label.
							DataCleanManagerUtils.deleteFilesByDirectory(ImageLoaderUtils.getDiskCacheFile());//这里删除了imageloader中的缓存
							log.i("cleanInternalCache", getCacheSize());
							cachesize.setText(getCacheSize());		
						}
						
					}
				});
				
				
			}
		});
        logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogUtils.showMessage(SetActivity.this, getString(R.string.exit_login), "", new ResultListener() {
					
					@Override
					public void onResult(boolean result) {
						if (result) {				
							// Disabled while the request runs so a second tap cannot send another
							// logout; both callbacks enable it again.
							logout.setEnabled(false);
							sp = getSharedPreferences("saveName", Context.MODE_PRIVATE); 
		                    Editor editor = sp.edit(); //实例化editor对象
		                    // Saved login data is removed before the server call, so it is gone
		                    // even if the call then fails.
		                    editor.remove("nName");
		                    editor.remove("nPass");
		                    editor.remove("put");
		                    editor.remove("check1");
		                    editor.commit();
		                    // Swaps the label; onFailure puts set_logout back.
		                    logout.setText(getString(R.string.set_logout1));
							HttpUtils.asyncGet("http://www.shop-portal.example/mobile/user/sec/logout.do", null, new MaAsyncHttpResponseHandler() {
								
								@Override
								protected void onSuccess(JSONObject jsonObject) {
									logout.setEnabled(true);
									Intent intent = new Intent();
					                intent.putExtra("skipWelcome", true);
									intent.setClass(SetActivity.this, LoginActivity.class);
									startActivity(intent);
									// Finishing waits 200 ms after starting the login screen, and
									// relies on MainActivity.mainActivity being set.
									B2BApplication.postDelayed(new Runnable() {
										
										@Override
										public void run() {
											finish();
											MainActivity.mainActivity.finish();
										}
									}, 200);
								
								}
								
								@Override
								protected void onFailure(int errorCode, String errorMsg) {	
									logout.setEnabled(true);
									ToastUtils.showToast(getApplication(), getString(R.string.set_logout2));
									logout.setText(getString(R.string.set_logout));
								}
							});
					
						}
						
					}
				});
				
				
				
			}
		});
        
	}

	/**
	 * Formats the disk cache size through DataCleanManagerUtils; any exception is printed and the
	 * empty string is returned instead.
	 */
	private String getCacheSize() {
		String CacheSize = "";
		try {
			CacheSize = DataCleanManagerUtils.getCacheSize(ImageLoaderUtils.getDiskCacheFile());
			log.i("CacheSize", "CacheSize" + CacheSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CacheSize;
	}
}
