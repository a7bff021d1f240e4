/*
 * Process-wide static settings: the base path for bundled HTML pages, a server host and port, a
 * run-mode integer, and key names for window title bar color, progress color, id and URL.
 */
package com.dorvotra.powerapp;

public class AppDefine
{
    //基础路径
    public static String BASE_PATH = "file:///android_asset/html/";

    //服务器地址
    public static String IP = "203.0.113.10:81";

    //运行模式
    private static int mRunMode;

    //状态栏颜色
    public static final String WIN_TITLE_BAR_COLOR = "window_title_bar_color";

    //进度条颜色
    public static final String WIN_PRO_COLOR = "window_progress_color";

    //窗体ID
    public static final String WINID = "winid";

    //窗体URL
    public static final String WINURL = "winurl";

    /**
     * Every later reader sees the new path, since the field is static and shared by the whole
     * process.
     */
    public static void setBasePath(String basePath) {
        BASE_PATH = basePath;
    }

    public static int getmRunMode() {
        return mRunMode;
    }

    public static void setmRunMode(int mRunMode) {
        AppDefine.mRunMode = mRunMode;
    }
}
