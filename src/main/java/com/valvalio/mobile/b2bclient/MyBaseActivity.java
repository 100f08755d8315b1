/*
 * Base activity that reports each resume and pause to StatService and prints a line to standard
 * output; MainActivity extends it.
 */
package com.valvalio.mobile.b2bclient;

import android.support.v7.app.AppCompatActivity;

import com.baidu.mobstat.StatService;

public class MyBaseActivity extends AppCompatActivity {



    @Override
    public void onResume() {
        super.onResume();
        System.out.println("FragmentDemoActivity-->onResume");

        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        System.out.println("FragmentDemoActivity-->onPause");
        StatService.onPause(this);
    }

}
