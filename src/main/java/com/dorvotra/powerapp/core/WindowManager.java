/*
 * Process-wide registry of windows keyed by window id; the ConcurrentHashMap lets any thread
 * register.
 */
package com.dorvotra.powerapp.core;

import com.dorvotra.powerapp.activity.WindowActivity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 按窗口ID登记窗口
 */
public class WindowManager {
    private static final WindowManager sInstance = new WindowManager();
    private final ConcurrentHashMap<String, WindowActivity> mWindows = new ConcurrentHashMap<String, WindowActivity>();

    public static WindowManager getInstance() {
        return sInstance;
    }

    public void addWindow(String winId, WindowActivity activity) {
        // Putting an id that is already present replaces the earlier window.
        mWindows.put(winId, activity);
    }
}
