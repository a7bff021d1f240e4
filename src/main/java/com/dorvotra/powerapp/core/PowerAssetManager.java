/*
 * Returns the app's private run directory, creating it if needed, with a trailing separator.
 */
package com.dorvotra.powerapp.core;

import android.content.Context;

import java.io.File;

public class PowerAssetManager {
    /**
     * 运行目录：应用私有目录下的run
     */
    public static String getRunDir(Context context) {
        File dir = new File(context.getFilesDir(), "run");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
