/*
 * Stand-in for the ShareSDK library, which no registry here serves.
 * initSDK does nothing: there is no network or account setup.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
