/*
 * Robolectric launcher that starts the root window and prints what it shows. It prints the window
 * id, the URL the root WebView last loaded, each child of the window layout with its visibility,
 * and which registered services are injected into the page. It asserts nothing.
 */
package com.dorvotra.powerapp;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** The start (not part of the test suite): launcher to the root window, then what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        WindowActivity window = Windows.startRoot();
        WebView webView = Windows.root(window);
        System.out.println("window id: " + window.mWinID);
        System.out.println("root WebView loaded: " + shadowOf(webView).getLastLoadedUrl());
        ViewGroup layout = window.getmLayout();
        // Labels follow child index; children past the fourth print as other.
        String[] names = {"title bar", "root WebView", "pop-window layer", "splash, on top"};
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            System.out.println("view " + i + " (" + (i < names.length ? names[i] : "other") + "): "
                    + (child.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
        StringBuilder services = new StringBuilder();
        for (String name : PowerApplication.getInstance().getServiceManagerInstance().getServices().keySet()) {
            // A service counts only if the WebView has a JavaScript interface under its registered
            // name.
            if (shadowOf(webView).getJavascriptInterface(name) != null) {
                // Adds a comma before every name except the first.
                services.append(services.length() > 0 ? ", " : "").append(name);
            }
        }
        System.out.println("services on the page: " + services);
    }
}
