package com.ralroza.android.dkdq.base;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Created lazily by addActivity, so it stays null until the first activity registers.
     */
    private static ArrayList<Activity> activities;
    private static MyApplication instance;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Umeng analytics setup
        com.umeng.analytics.MobclickAgent.setDebugMode(false);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
    }

    /**
     * Set in onCreate, so this returns null before the Application has been created.
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static void addActivity(Activity activity) {

        if (activities == null) {
            activities = new ArrayList<>();
        }
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Call only after an activity has registered, since the list is null before that. Matches
     * exact class names under the view package, and finished activities stay listed until destroyed.
     */
    public static void finishActivity(String name) {
        for (int i = 0; i < activities.size(); i++) {
            if (activities.get(i).getClass().getName().equals("com.ralroza.android.dkdq.view." + name)) {
                activities.get(i).finish();
            }
        }
    }
}
