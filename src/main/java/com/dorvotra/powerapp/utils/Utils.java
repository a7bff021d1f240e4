/*
 * Stores the application context from init, which must run before diptopx.
 */
package com.dorvotra.powerapp.utils;

import android.content.Context;

public class Utils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    //dp转px
    public static int diptopx(int dp) {
        // At density 2.75, 10 dp gives 27.5; adding 0.5 makes 28.0, which truncates to 28 px.
        return (int) (dp * sContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
