/*
 * Base fragment that reports page views to the analytics agent, starting a page on resume and
 * ending it on pause, keyed by the subclass's full class name.
 */
package com.ralroza.android.dkdq.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {


    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Umeng analytics tracking
        com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getName());
    }

}
