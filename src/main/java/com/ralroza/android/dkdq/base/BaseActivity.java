package com.ralroza.android.dkdq.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Every subclass instance registers with MyApplication in onCreate, after super.onCreate, so
 * finishActivity can later close it by class name, and leaves it in onDestroy.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getName());
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getName());
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

}
