package com.ralroza.android.dkdq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralroza.stub.BackendServer;
import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

/** Runs the app as Android would under Robolectric: launcher, started activities, the main looper. */
public final class AppRunner {

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<>();

    /** The backend stand-in, on the port of the app's base_url setting. */
    public static BackendServer backend() {
        return BackendServer.start(Uri.parse(app().getString(R.string.base_url)).getPort());
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The activity the manifest names for MAIN/LAUNCHER, resolved through the package manager. */
    public static Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return start(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** As Android hands an intent on: to the running activity when the manifest makes it singleTask, else to a new one. */
    public static Activity deliver(Activity running, Intent intent) throws Exception {
        ActivityInfo info = app().getPackageManager().getActivityInfo(intent.getComponent(), 0);
        if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK || !info.name.equals(running.getClass().getName())) {
            return start(intent);
        }
        controllers.get(running).newIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return running;
    }

    /** Closes the activity as Android does once it is left for good: pause, stop, destroy. */
    public static void destroy(Activity activity) {
        controllers.get(activity).pause().stop().destroy();
    }

    /**
     * Idles the main looper until done says so; real time passes for the worker threads, and the
     * looper's clock moves on with it, as a device's would (Picasso delivers images 200 ms later).
     */
    public static boolean waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return false;
    }

    /**
     * Starts what the app starts next; AndPermission's screens are answered as a user would
     * (granted or denied) until another activity is reached.
     */
    public static Activity routeOn(boolean grant) throws Exception {
        Activity next = start(nextStarted());
        while (next instanceof PermissionActivity) {
            ShadowActivity.PermissionsRequest ask = shadowOf(next).getLastRequestedPermission();
            if (ask != null) {
                shadowOf(app()).getNextStartedActivity(); // the system's permission dialog
                if (grant) {
                    shadowOf(app()).grantPermissions(ask.requestedPermissions);
                }
                int[] results = new int[ask.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                System.out.println("asked: " + String.join(", ", ask.requestedPermissions) + (grant ? " -> granted" : " -> denied"));
                next.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, results);
            }
            next = start(nextStarted());
        }
        return next;
    }

    /** The next activity the app started, waited for. */
    public static Intent nextStarted() throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The texts that the visible text views under root show, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            // every row the list holds, laid out or not
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), out);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
