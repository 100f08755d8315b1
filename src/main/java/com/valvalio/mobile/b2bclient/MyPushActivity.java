/*
 * Settings screen with two on/off switches for push notifications, stored as booleans in the
 * "push" preferences file under KEY_IS_PUSH and KEY_IS_ACC_PUSH. onCreate restores each switch
 * from storage and registers this activity as the click listener for both. onClick then saves the
 * tapped switch's current state.
 */
package com.valvalio.mobile.b2bclient;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.valvalio.mobile.b2bclient.view.SwitchView;

public class MyPushActivity extends MyBaseActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public SharedPreferences prefs;
    public SwitchView pushSwitch;
    public SwitchView accSwitch;
    /**
     * The body passes the literal "push" rather than this constant, so both must be renamed
     * together.
     */
    public static final String PREF_NAME = "push";
    public static final String KEY_IS_PUSH = "isPush";
    public static final String KEY_IS_ACC_PUSH = "isAccPush";

    @Override
    public void onClick(View v) {
        // The case is picked by the clicked view's id; a click from any other view falls through
        // and commits nothing.
        prefs = getSharedPreferences("push", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        switch (v.getId()) {
            case R.id.push_switch:
                if (pushSwitch.isOpened()) {
                    Log.e("onCheckedChanged", "onCheckedChanged---push_switch--true");
                    editor.putBoolean(KEY_IS_PUSH, true);
                } else {
                    Log.e("onCheckedChanged", "onCheckedChanged---push_switch--false");
                    editor.putBoolean(KEY_IS_PUSH, false);
                }
                // commit writes synchronously and returns only once the value is stored, unlike
                // apply.
                editor.commit();
                break;
            case R.id.push_acc_switch:
                if (accSwitch.isOpened()) {
                    Log.e("onCheckedChanged", "onCheckedChanged---push_acc_switch--true");
                    editor.putBoolean(KEY_IS_ACC_PUSH, true);
                } else {
                    Log.e("onCheckedChanged", "onCheckedChanged---push_acc_switch--false");
                    editor.putBoolean(KEY_IS_ACC_PUSH, false);
                }
                editor.commit();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push);
        backLayout = (LinearLayout)findViewById(R.id.push_back);
        pushSwitch = (SwitchView)findViewById(R.id.push_switch);
        accSwitch = (SwitchView)findViewById(R.id.push_acc_switch);
        prefs = getSharedPreferences("push", MODE_PRIVATE);
        // Defaults to true, so before any tap has saved a value both switches show as on.
        boolean isPush = prefs.getBoolean(KEY_IS_PUSH, true);
        boolean isAccPush = prefs.getBoolean(KEY_IS_ACC_PUSH, true);
        pushSwitch.setOpened(isPush);
        accSwitch.setOpened(isAccPush);
        pushSwitch.setOnClickListener(this);
        accSwitch.setOnClickListener(this);

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
