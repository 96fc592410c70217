package com.ralroza.android.dkdq;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from the manifest's launcher, grants
 * READ_PHONE_STATE when asked, lets the splash route on and prints where it lands.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppRunner.backend();
        System.out.println("launched: " + AppRunner.launch().getClass().getName());
        Activity reached = AppRunner.routeOn(true);
        AppRunner.waitFor(() -> false);
        System.out.println("reached: " + reached.getClass().getName());
        printBanners(reached.getWindow().getDecorView());
        for (String text : AppRunner.texts(reached.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    /** Banners show images, no text: their count is printed. */
    private static void printBanners(View view) {
        if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null) {
            System.out.println("  [banner: " + ((ViewPager) view).getAdapter().getCount() + " images]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printBanners(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
