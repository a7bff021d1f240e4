package com.dorvotra.powerapp;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.MainActivity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.utils.DialogUtils;
import com.hjq.permissions.XXPermissions;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Starts windows the way Android would, for the start and the tests. */
public class Windows {
    /** Runs the launcher, follows it to the root window and lets the first page load. */
    public static WindowActivity startRoot() {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        return start(shadowOf(launcher).getNextStartedActivity());
    }

    /** Starts the window that an intent asks for and runs its main looper past the first load. */
    public static WindowActivity start(Intent intent) {
        resetLoading();
        ActivityController<WindowActivity> controller = Robolectric.buildActivity(WindowActivity.class, intent).setup();
        idle(250);
        return controller.get();
    }

    /** DialogUtils keeps its dialog in a static, which would outlive the last test's Android. */
    public static void resetLoading() {
        ReflectionHelpers.setStaticField(DialogUtils.class, "sDialog", null);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The permission request that a window has open, once the looper has added it. */
    public static XXPermissions.PermissionFragment asking(WindowActivity window) {
        idle(10);
        return (XXPermissions.PermissionFragment) window.getFragmentManager().findFragmentByTag(XXPermissions.FRAGMENT_TAG);
    }

    public static WebView root(WindowActivity window) {
        return window.getWebView("root");
    }
}
