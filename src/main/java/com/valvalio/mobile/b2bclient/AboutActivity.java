/*
 * Shows the about screen: the current app version, a row that opens the introduction page in the
 * in-app web screen, and a back row that closes the screen. All of it is set up once in onCreate.
 */
package com.valvalio.mobile.b2bclient;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.mobile.b2bclient.utils.ActivityUtils;

public class AboutActivity extends MyBaseActivity {
    public TextView versionText;
    public LinearLayout introLayout;
    public LinearLayout aboutBackLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or every findViewById below returns null.
        setContentView(R.layout.about_main);
        //设置当前版本号
        versionText = (TextView)findViewById(R.id.version);
        versionText.setText(B2BApplication.getVersionName());
        //简介点击监听
        introLayout = (LinearLayout) findViewById(R.id.jianjie);
        introLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The web screen's title comes from a string resource, not from the loaded page.
                ActivityUtils.openWebActivity(AboutActivity.this, "http://www.portal.example/mobile/pages/h5/public/about.jsp", AboutActivity.this.getString(R.string.user_about));
            }
        });
        //点击返回键
        aboutBackLayout = (LinearLayout) findViewById(R.id.about_back);
        aboutBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
