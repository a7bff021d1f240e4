/*
 * Stand-in for the ShareSDK library, which no registry here serves.
 * initSDK only remembers the application context; there is no network or account setup.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private static Context sContext;

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }
}
