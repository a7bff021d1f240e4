/*
 * Covers start-up and two lookup registries: the launcher handing off to the root window, finding
 * resource ids by name, and numbering service ids per WebView. The launch test builds the
 * WindowActivity from the intent the launcher actually started, so it follows the real hand-off.
 */
package com.dorvotra.powerapp;

import android.app.Activity;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.MainActivity;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.ServiceManager;
import com.dorvotra.powerapp.sysservice.RService;
import com.dorvotra.powerapp.utils.DialogUtils;
import com.dorvotra.yygljar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensRootWindowWithIndexPageAndServices() {
        // Reset first so the loading-dialog checks below do not depend on what earlier tests left
        // behind.
        Windows.resetLoading();
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launcher finishes itself after starting the window.
        assertTrue(launcher.isFinishing());
        WindowActivity window = Robolectric.buildActivity(WindowActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        WebView webView = Windows.root(window);
        assertEquals("root", window.mWinID);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogUtils);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A reported page load must trigger three things: the window registers its services,
        // closes the loading dialog and sends the session id. All three are checked after idle.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        Windows.idle(250);
        assertEquals("file:///android_asset/html/index.html", shadowOf(webView).getLastLoadedUrl());
        // Every one of these eleven interface names must be registered on the root WebView.
        for (String name : new String[]{"pexWindow", "pexWidgetOne", "pexStorage", "pexCamera", "pexVideo", "pexVpn",
                "pexDownloader", "pexShare", "pexUpdate", "pexFingerprint", "pexLocation"}) {
            assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The page's session id is 1, and it is set by evaluating script in the page.
        assertEquals("window._PowerSid=1;", shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void rServiceFindsIdsByName() {
        RService rService = new RService();
        rService.init(RuntimeEnvironment.getApplication().getPackageName());
        // getRID takes a string of the form "R.<type>.<name>" and returns the generated id, or
        // null when either the type or the name is unknown.
        assertEquals(Integer.valueOf(R.string.httpproxy), rService.getRID("R.string.httpproxy"));
        // This line fixes app_name's generated id as a literal, so it fails if resource ids are
        // regenerated differently.
        assertEquals(Integer.valueOf(0x7f0d0043), rService.getRID("R.string.app_name"));
        assertNull(rService.getRID("R.string.missing"));
        assertNull(rService.getRID("R.nothing.app_name"));
    }

    @Test
    public void sidsStartAtOneAndGoWithTheirWebViewOrActivity() {
        ServiceManager manager = new ServiceManager();
        Activity first = Robolectric.buildActivity(Activity.class).get();
        Activity second = Robolectric.buildActivity(Activity.class).get();
        WebView a = new WebView(first);
        WebView b = new WebView(first);
        WebView c = new WebView(second);
        // Ids are handed out from 1 in registration order, counting across activities.
        assertEquals(1, manager.addWebView(first, a));
        assertEquals(2, manager.addWebView(first, b));
        assertEquals(3, manager.addWebView(second, c));
        assertSame(b, manager.getWebView(2));
        assertSame(second, manager.getActivity(3));
        assertEquals(2, manager.getAllActivity().size());

        // Removing a WebView drops its id. Removing an activity drops the ids of all its WebViews,
        // while the ids of other activities stay.
        manager.removeWebView(a);
        assertNull(manager.getWebView(1));
        assertNull(manager.getActivity(1));
        manager.removeActivity(first);
        assertNull(manager.getWebView(2));
        assertNull(manager.getActivity(2));
        assertSame(c, manager.getWebView(3));
    }
}
