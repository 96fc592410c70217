/*
 * Starts the app from its manifest launcher against the backend and grants permission requests on
 * the way. It checks that the app reaches Main with its five tab labels and the Home list filled
 * from the server.
 */
package com.ralroza.android.dkdq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralroza.android.dkdq.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherRoutesToMainWithItsTabsAndHomeFilledFromTheBackend() throws Exception {
        AppRunner.backend();
        AppRunner.launch();
        // Grants each permission screen in turn until some other activity is reached.
        Activity main = AppRunner.routeOn(true);
        assertEquals(MainActivity.class, main.getClass());

        // the first hot platform of stubs/server/data.json is the Home list's first row
        assertTrue(AppRunner.waitFor(() -> AppRunner.texts(main.getWindow().getDecorView()).contains("闪电借")));
        // Read again after the wait, so the tab labels are checked on the settled layout.
        List<String> texts = AppRunner.texts(main.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("首页", "定制", "贷款", "发现", "我的")));
    }
}
