/*
 * Robolectric tests of the app's launch routing, splash ad and H5 home, run against the
 * BackendServer stub that AppRunner hands out. Each test sets the backend's online config where it
 * needs to (check, and skipUrl in apkDownload), launches through AppRunner, takes the activity the
 * splash routes to and drives it with clicks, back keys and a shadow WebView. Results are read
 * from Robolectric shadows, from SpUtils storage and from the backend's request log and click
 * counts. Config values are put back in finally blocks, using the old value that config returns,
 * so later launches see the backend's config as it was before.
 */
package com.ralroza.android.dkdq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralroza.android.dkdq.util.SpUtils;
import com.ralroza.android.dkdq.view.AdvertisementActivity;
import com.ralroza.android.dkdq.view.MainActivity;
import com.ralroza.android.dkdq.view.MainWebActivity;
import com.ralroza.stub.BackendServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Set;

/** Launch and its routes, the splash ad and the H5 home. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdH5Test {

    /**
     * The backend whose request log, click counts and online config these tests read and change.
     */
    private final BackendServer backend = AppRunner.backend();
    /**
     * Expected urls are built from this resource, e.g. base + "page/h5" for the H5 home the config
     * names.
     */
    private final String base = AppRunner.app().getString(R.string.base_url);

    /**
     * Makes Robolectric's ConnectivityManager report a connected Wi-Fi network. The ad tests call
     * it before AppRunner.launch.
     */
    private static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * BackendServer.handle logs each POST as method, path and the decoded form map, e.g. "POST
     * /config/activate {user_key=...}", so a prefix match counts device reports. Tests compare a
     * count taken before launching with one taken after, so entries from earlier launches do not
     * matter.
     */
    private long activations() {
        return backend.log().stream().filter(l -> l.startsWith("POST /config/activate")).count();
    }

    @Test
    public void launchOnWifiReportsTheDeviceOnceKeepsConfigAndAdAndOpensTheAd() throws Exception {
        wifi();
        // Read before the first launch so that only this test's reports are counted.
        long before = activations();
        AppRunner.launch();
        assertEquals(AdvertisementActivity.class, AppRunner.routeOn(true).getClass());
        assertEquals(before + 1, activations());
        Context app = AppRunner.app();
        assertEquals("1", SpUtils.getString(app, "check"));
        assertEquals(base + "page/h5", SpUtils.getString(app, "h5Url"));
        assertEquals(base + "page/msg", SpUtils.getString(app, "msg_url"));
        assertEquals("0", SpUtils.getString(app, "other"));
        assertEquals(1, SpUtils.getJson(app, "advertisement").getInt("id"));
        assertFalse(SpUtils.getString(app, "deviceId").isEmpty());

        // a second launch does not report again
        AppRunner.launch();
        // The second launch's first started activity is started directly. The count staying at
        // before + 1 shows that the device kept from the first launch is not reported again.
        assertEquals(AdvertisementActivity.class, AppRunner.start(AppRunner.nextStarted()).getClass());
        assertEquals(before + 1, activations());
    }

    @Test
    public void splashAdTapOpensItsUrlAndReportsBackIsIgnoredCountdownOpensMain() throws Exception {
        wifi();
        AppRunner.launch();
        Activity ad = AppRunner.routeOn(true);
        // Clicks are counted per "click_type/type_id", here type 5 and id 1. The count is read
        // first so that the tap is expected to add exactly one.
        int clicks = backend.clicks(5, 1);
        ImageView image = ad.findViewById(R.id.IvAd);
        // the ad's img as the backend serves it (48 px wide), not the daotu fallback
        assertTrue(AppRunner.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48));

        // the countdown ring's arc is a circle about the ring's centre, as its outline is
        View ring = ad.findViewById(R.id.Cprogressbar);
        // A one-element array lets the anonymous Canvas store the oval it receives, since a
        // captured local must be effectively final. If several arcs are drawn, the last one is
        // kept.
        RectF[] arc = new RectF[1];
        // The Canvas draws into a bitmap of the ring's size, and its drawArc only records the
        // oval, so nothing is painted.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawArc(RectF oval, float start, float sweep, boolean center, Paint paint) {
                arc[0] = new RectF(oval);
            }
        });
        // An exact width-height match means a circle. Its centre must lie within half a pixel of
        // the view's centre, e.g. a 100 px ring gives centerX 50 ± 0.5.
        assertEquals(arc[0].width(), arc[0].height(), 0f);
        assertEquals(ring.getWidth() / 2f, arc[0].centerX(), 0.5f);
        assertEquals(ring.getHeight() / 2f, arc[0].centerY(), 0.5f);

        // While the ad is showing, a back press must not close it.
        back(ad);
        assertFalse(ad.isFinishing());

        image.performClick();
        // Taking this intent from the queue means the later getNextStartedActivity sees the
        // activity started by the countdown, not this one.
        Intent view = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(base + "page/splash", view.getDataString());
        // Polled because the click is reported over HTTP, off the test thread.
        assertTrue(AppRunner.waitFor(() -> backend.clicks(5, 1) == clicks + 1));

        // Advancing the paused main looper by 3 seconds lets the countdown run out and start the
        // next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void h5HomeLoadsTheConfigUrlGoesBackInThePageAndLeavesOnDoubleBack() throws Exception {
        // With check "2" the launch routes to MainWebActivity. The old value is kept to be
        // restored in finally.
        String check = backend.config("check", "2");
        try {
            AppRunner.launch();
            Activity web = AppRunner.routeOn(true);
            assertEquals(MainWebActivity.class, web.getClass());
            WebView page = web.findViewById(R.id.WvMain);
            assertEquals(base + "page/h5", shadowOf(page).getLastLoadedUrl());

            // a link in the page, then back returns to the home page
            shadowOf(page).pushEntryToHistory(base + "page/h5");
            // Passes the url to the page's client as a tapped link would. The next assertion
            // expects the url to be loaded in this same WebView.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "page/next");
            // Gives the page a second history entry, so the first back can go back within the
            // page.
            shadowOf(page).pushEntryToHistory(base + "page/next");
            assertEquals(base + "page/next", shadowOf(page).getLastLoadedUrl());
            back(web);
            assertEquals(1, shadowOf(page).getGoBackInvocations());
            // With the page back at its first entry, back no longer navigates and shows the exit
            // prompt instead. A further back sends the user to the home screen and finishes the
            // activity.
            back(web);
            assertEquals("您确定退出应用？", ShadowToast.getTextOfLatestToast());
            back(web);
            assertTrue(shadowOf(AppRunner.app()).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            assertTrue(web.isFinishing());
        } finally {
            backend.config("check", check);
        }
    }

    @Test
    public void routesByKeptAdThenCheckAlsoWithPhonePermissionDenied() throws Exception {
        String check = backend.config("check", "2");
        try {
            long before = activations();
            // A snapshot of the threads before launch, so that the threads the launch creates can
            // be told apart.
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            AppRunner.launch();
            assertEquals(MainWebActivity.class, AppRunner.routeOn(false).getClass()); // no ad kept, check "2"
            // java.util.Timer names its thread "Timer-" plus a number. Each new one is given a
            // second to end and must then be dead.
            for (Thread thread : Thread.getAllStackTraces().keySet()) { // the splash's timer ends once it has routed
                if (!running.contains(thread) && thread.getName().startsWith("Timer-")) {
                    thread.join(1000);
                    assertFalse(thread.isAlive());
                }
            }
            // The operator is kept as 未知 (unknown) because this test grants no phone permission.
            assertEquals("未知", SpUtils.getString(AppRunner.app(), "operator"));
            backend.config("check", "0");
            AppRunner.launch();
            assertEquals(MainActivity.class, AppRunner.routeOn(false).getClass());
            // Two launches, one report: the device kept from the first launch is not reported
            // again.
            assertEquals(before + 1, activations());

            // a kept ad comes first; a tap on its ring then follows check "2"
            backend.config("check", "2");
            wifi();
            AppRunner.launch();
            // The ad shown here comes from storage, with config check back at "2".
            Activity ad = AppRunner.routeOn(false);
            assertEquals(AdvertisementActivity.class, ad.getClass());
            // A tap on the ring skips the rest of the countdown and goes where check "2" routes.
            ad.findViewById(R.id.Cprogressbar).performClick();
            assertEquals(MainWebActivity.class.getName(), shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
        } finally {
            backend.config("check", check);
        }
    }

    @Test
    public void aKeptAdWithoutImageOrLinkIgnoresTaps() throws Exception {
        // Stored before launch so the app finds a kept ad that has an id but no image or link.
        SpUtils.putJson(AppRunner.app(), "advertisement", new JSONObject().put("id", 3));
        AppRunner.launch();
        Activity ad = AppRunner.routeOn(true);
        assertEquals(AdvertisementActivity.class, ad.getClass());
        ad.findViewById(R.id.IvAd).performClick();
        // A null result means the tap started nothing.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    /** The H5 home on a config whose h5Url is url: storage granted, the service intent it starts. */
    static Intent apkDownload(String url) throws Exception {
        BackendServer backend = AppRunner.backend();
        // Both keys are changed and their old values kept, so the finally block can restore them
        // even when an assertion fails.
        String check = backend.config("check", "2"), skip = backend.config("skipUrl", url);
        try {
            AppRunner.launch();
            Activity web = AppRunner.routeOn(true);
            assertEquals(MainWebActivity.class, web.getClass());
            // Polled until the WebView has loaded url, which shows the H5 home opened it.
            assertTrue(AppRunner.waitFor(() -> url.equals(shadowOf((WebView) web.findViewById(R.id.WvMain)).getLastLoadedUrl())));
            // AndPermission's screen asks for storage; the user grants it
            Activity ask;
            // Starts each queued activity in turn until one has asked for a permission. The
            // screens before it are skipped.
            do {
                ask = AppRunner.start(AppRunner.nextStarted());
            } while (shadowOf(ask).getLastRequestedPermission() == null);
            ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
            assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
            shadowOf(AppRunner.app()).getNextStartedActivity(); // the system's permission dialog
            shadowOf(AppRunner.app()).grantPermissions(request.requestedPermissions);
            // Grants the permission to the shadow app, then delivers a granted result, as the
            // system dialog would. The app then goes on to start its download service.
            ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            // Robolectric gives null here if no service was started.
            return shadowOf(AppRunner.app()).getNextStartedService();
        } finally {
            backend.config("check", check);
            backend.config("skipUrl", skip);
        }
    }

    /**
     * Sends a down event and then an up event, as a real key press does, so back handling reacts
     * whichever of the two it listens to.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
