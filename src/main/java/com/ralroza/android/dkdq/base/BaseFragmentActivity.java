/*
 * Base for FragmentActivity screens: each instance joins MyApplication's activity list on create
 * and leaves it on destroy, so finishActivity can close it by class name.
 */
package com.ralroza.android.dkdq.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.addActivity(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal runs after super.onDestroy, so the list can hold the activity during teardown.
        MyApplication.removeActivity(this);
    }
}
