package com.ralroza.android.dkdq;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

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
        Activity splash = AppRunner.launch();
        System.out.println("launched: " + splash.getClass().getName());
        Activity reached = AppRunner.start(AppRunner.nextStarted());
        if (!reached.getClass().getName().endsWith("PermissionActivity")) {
            print(reached);
            return;
        }
        ShadowActivity.PermissionsRequest ask = shadowOf(reached).getLastRequestedPermission();
        System.out.println("asked: " + String.join(", ", ask.requestedPermissions) + " -> granted");
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        reached.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        print(AppRunner.start(AppRunner.nextStarted()));
    }

    private static void print(Activity activity) throws Exception {
        AppRunner.waitFor(() -> false);
        System.out.println("reached: " + activity.getClass().getName());
        for (String text : AppRunner.texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
