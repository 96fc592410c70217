/*
 * Checks how the app reacts to JPush broadcasts, the message icon and UpdateService under
 * Robolectric. Before each test, launchToMain resets the static AppConfig.count, starts the stub
 * backend, launches the app and routes on to Main. push sends a broadcast to the manifest receiver
 * and runs the looper. opened sends NOTIFICATION_OPENED and delivers the started intent to the
 * running Main, asserting Main is reused. download starts UpdateService and steps the main looper,
 * collecting each distinct notification text until the expected final text appears.
 */
package com.ralroza.android.dkdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroza.android.dkdq.base.AppConfig;
import com.ralroza.android.dkdq.service.UpdateService;
import com.ralroza.android.dkdq.view.HomeFragment;
import com.ralroza.android.dkdq.view.MainActivity;
import com.ralroza.android.dkdq.view.MoneyFragment;
import com.ralroza.android.dkdq.view.MouthFragment;
import com.ralroza.android.dkdq.view.QuestionsActivity;
import com.ralroza.android.dkdq.view.WebDetilesActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

/** Push, the message centre and the download service. */
@RunWith(RobolectricTestRunner.class)
public class PushDownloadTest {

    /**
     * The backend's base url from resources, prefixed to the paths pushes and pages carry.
     */
    private final String base = AppRunner.app().getString(R.string.base_url);
    private MainActivity main;

    @Before
    public void launchToMain() throws Exception {
        AppConfig.count = 0; // a static: earlier tests in this JVM may have left a count
        AppRunner.backend();
        AppRunner.launch();
        // Main, reached through the launch flow, as the tests' running activity.
        main = (MainActivity) AppRunner.routeOn(true);
    }

    /** What the push service does: a broadcast to the app's manifest receiver, then the looper runs it. */
    private static void push(String action, String extras) {
        // The category is the app's package name; the JSON extras and an alert text travel as
        // JPush's extras.
        Intent intent = new Intent(action).addCategory(AppRunner.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras).putExtra(JPushInterface.EXTRA_ALERT, "新消息");
        AppRunner.app().sendBroadcast(intent);
        // Runs the queued receiver on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int newsIcon() {
        ImageView news = main.findViewById(R.id.IvNews);
        // The resource id the news icon was created from: red while a message is counted.
        return shadowOf(news.getDrawable()).getCreatedFromResId();
    }

    private Fragment shown(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment not hidden, or null when every fragment is hidden.
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** Main as the opened push reaches it, with those extras: the running Main, not a second one. */
    private MainActivity opened(String extras) throws Exception {
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        // The receiver starts Main with the same extras under the "extras" key.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(extras, intent.getStringExtra("extras"));
        // Delivered as a new intent; AppRunner.deliver must return the same Main, not a second
        // one.
        assertSame(main, AppRunner.deliver(main, intent));
        return main;
    }

    @Test
    public void pushWithMessageTurnsTheNewsIconRedAndOpeningItShowsDiscover() throws Exception {
        // is_msg 1 adds one to the count and turns the icon red.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":1}");
        assertEquals(1, AppConfig.count);
        assertEquals(R.mipmap.home_btn_news_red, newsIcon());

        // Type 7 clears the count and switches Main to Discover.
        MainActivity opened = opened("{\"type\":7}");
        assertEquals(0, AppConfig.count);
        assertEquals(R.mipmap.home_btn_news, newsIcon());
        assertTrue(shown(opened) instanceof MouthFragment);
    }

    @Test
    public void newsIconOpensTheMessageCentreAndClearsTheCount() throws Exception {
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":1}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":1}");
        assertEquals(2, AppConfig.count);
        // Tapping the news icon clears the count at once and starts the message centre.
        main.findViewById(R.id.IvNews).performClick();
        assertEquals(0, AppConfig.count);
        assertEquals(R.mipmap.home_btn_news, newsIcon());
        Activity centre = AppRunner.start(AppRunner.nextStarted());
        assertEquals(QuestionsActivity.class, centre.getClass());
        assertEquals(base + "page/msg", shadowOf((WebView) centre.findViewById(R.id.WvWeb)).getLastLoadedUrl());
    }

    @Test
    public void openedPushTypesLandWhereMainSendsThem() throws Exception {
        // Each type starts a different screen: 2 a web screen with the url, 3 the browser, 4 the
        // loan page built from org, 6 the message centre after clearing the count, and 8 the Money
        // tab.
        opened("{\"type\":2,\"url\":\"" + base + "page/two\"}");
        Intent web = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "page/two", web.getStringExtra("url"));

        opened("{\"type\":3,\"url\":\"" + base + "page/three\"}");
        Intent browser = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "page/three", browser.getDataString());

        opened("{\"type\":4,\"org\":{\"ground_url\":\"" + base + "page/four\",\"platform_name\":\"闪电借\"}}");
        Intent loan = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(WebDetilesActivity.class.getName(), loan.getComponent().getClassName());
        assertEquals(base + "page/four", loan.getStringExtra("url"));
        assertEquals("闪电借", loan.getStringExtra("title"));

        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":1}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":1}");
        opened("{\"type\":6}");
        assertEquals(0, AppConfig.count);
        assertEquals(R.mipmap.home_btn_news, newsIcon());
        Intent centre = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(QuestionsActivity.class.getName(), centre.getComponent().getClassName());
        assertEquals(base + "page/msg", centre.getStringExtra("url"));

        assertTrue(shown(opened("{\"type\":8}")) instanceof MoneyFragment);
    }

    @Test
    public void otherActionsAndBadExtrasChangeNothing() throws Exception {
        // Actions other than a received notification, is_msg 0, missing fields and text that is
        // not JSON all leave the count at 0 and start nothing.
        push(JPushInterface.ACTION_REGISTRATION_ID, "{\"is_msg\":1}");
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"is_msg\":1}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"is_msg\":0}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{}");
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json");
        assertEquals(0, AppConfig.count);
        assertEquals(R.mipmap.home_btn_news, newsIcon());
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());

        // opened with no count left does not go below 0; unknown or broken extras stay on Home
        for (String extras : new String[]{"{\"type\":5}", "{\"type\":4}", "{}", "not json"}) {
            MainActivity opened = opened(extras);
            assertTrue(shown(opened) instanceof HomeFragment);
            assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        }
        assertEquals(0, AppConfig.count);
    }

    @Test
    public void downloadServiceSavesTheApkWithProgressThenOffersTheInstall() throws Exception {
        Intent start = SplashAdH5Test.apkDownload(base + "file/app.apk");
        Locale locale = Locale.getDefault();
        // Under a locale that writes decimals with a comma, the percent text must still read "0%"
        // and "100%".
        Locale.setDefault(Locale.GERMANY); // a device whose numbers take a decimal comma
        List<String> shown;
        try {
            shown = download(start, "下载成功，点击安装");
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(shown.toString(), shown.contains("正在下载 0%") && shown.contains("正在下载 100%"));
        assertEquals(AppRunner.app().getString(R.string.app), notification().extras.getString(Notification.EXTRA_TITLE));
        Intent install = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install is started from a service, which needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0); // started from the service
        assertEquals(AppRunner.app().getPackageName() + ".fileProvider", install.getData().getAuthority());
        // The saved file must be 256 × 1024 = 262144 bytes, the size the backend serves.
        assertEquals(256 * 1024, new File(AppConfig.ROOT_DIR + "app/", install.getData().getLastPathSegment()).length());
    }

    @Test
    public void downloadOfABadUrlEndsInTheFailureNotification() throws Exception {
        // A missing file ends in the failure notification, and no install is offered.
        download(SplashAdH5Test.apkDownload(base + "file/none.apk"), "下载失败");
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    /** Runs UpdateService on the intent until the notification says last; what it showed on the way. */
    private List<String> download(Intent start, String last) throws Exception {
        // AppConfig.ROOT_DIR is fixed when first loaded; Robolectric gives each test a new external
        // storage folder, a device has one: point it back at the folder ROOT_DIR names
        ShadowEnvironment.setExternalStorageDirectory(new File(AppConfig.ROOT_DIR).getParentFile().toPath());
        // Created, then started once with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        List<String> shown = new ArrayList<>();
        // At most 500 rounds: each runs one looper task or sleeps 10 ms, so an idle looper gives
        // up after about 5 seconds.
        for (int i = 0; i < 500 && !shown.contains(last); i++) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                Thread.sleep(10);
            }
            Notification n = notification();
            // A custom notification view is inflated to read its title and percent; otherwise
            // EXTRA_TEXT is used, and String.valueOf makes a missing text "null".
            String text = n == null ? null : n.contentView != null ? texts(n.contentView.apply(AppRunner.app(), null))
                    : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            // Each text is kept once, in the order first seen.
            if (text != null && !shown.contains(text)) {
                shown.add(text);
            }
        }
        assertTrue(shown.toString(), shown.contains(last));
        return shown;
    }

    private static Notification notification() {
        // The notification the service posted under id 0, or null before it posts one.
        return shadowOf((NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    private static String texts(View view) {
        // Title and percent joined by a space, matching strings such as "正在下载 0%".
        return ((TextView) view.findViewById(R.id.notificationTitle)).getText() + " "
                + ((TextView) view.findViewById(R.id.notificationPercent)).getText();
    }
}
