/*
 * Page-facing window service. Most methods look up the caller's WindowActivity by sid and forward
 * to it, so a page can open windows, manage pop windows, drive WebView history and set key and
 * status bar behavior. History queries pass this object as the callback and the sid as the signal,
 * so the answers return to the asking page. It also owns one toast at a time, either a Toast or a
 * progress dialog. Showing a new one closes the old one, a delayed Runnable can auto-close it, and
 * a modal one keeps its window from closing until closeToastNow clears the flag.
 */
package com.dorvotra.powerapp.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.dorvotra.powerapp.AppDefine;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.activity.callback.WebViewOperCallback;
import com.dorvotra.powerapp.core.BaseService;
import com.dorvotra.powerapp.service.toast.ToastCancelCallback;

/**
 * 窗口服务 pexWindow：页面通过它操作窗口、弹出窗口和提示框
 */
public class PowerWindow extends BaseService implements WebViewOperCallback {
    /**
     * Main-looper handler for auto-close timing and for closeToast, so closing runs on the UI
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * At most one of mToast and mToastDialog is set, because every toast first closes the previous
     * one.
     */
    private Toast mToast = null;
    private ProgressDialog mToastDialog = null;
    /**
     * The window locked by a modal toast; closeToastNow releases it.
     */
    private WindowActivity mToastActivity = null;
    /**
     * A single shared instance, so removeCallbacks in closeToastNow can cancel a pending
     * auto-close.
     */
    private final Runnable mCloseToastRunnable = new Runnable() {
        @Override
        public void run() {
            closeToastNow();
        }
    };

    private WindowActivity getWindow(int sid) {
        return (WindowActivity) getActivity(sid);
    }

    //打开窗口 aniId：0、1 右侧进入，3 顶部进入，5 淡入淡出
    @JavascriptInterface
    public void open(int sid, String winId, String url, int aniId, int flag) {
        // Passes null for both the title bar color and the progress color.
        open(sid, winId, url, aniId, flag, null, null);
    }

    //打开窗口，并设置标题栏颜色和进度条颜色
    @JavascriptInterface
    public void open(int sid, String winId, String url, int aniId, int flag, String titleBarColor, String progressColor) {
        // The new window is started from the caller's window, which receives aniId along with the
        // Intent.
        WindowActivity activity = getWindow(sid);
        Intent intent = new Intent(activity, WindowActivity.class);
        intent.putExtra(AppDefine.WINID, winId);
        intent.putExtra(AppDefine.WINURL, url);
        intent.putExtra(AppDefine.WIN_TITLE_BAR_COLOR, titleBarColor);
        intent.putExtra(AppDefine.WIN_PRO_COLOR, progressColor);
        activity.createActivity(intent, aniId);
    }

    @JavascriptInterface
    public void close(int sid, int force) {
        getWindow(sid).close(force);
    }

    @JavascriptInterface
    public void openPopWnd(int sid, String id, String url, int x, int y, int w, int h) {
        getWindow(sid).createPopwnd(id, url, x, y, w, h);
    }

    @JavascriptInterface
    public void resizePopWnd(int sid, String id, int x, int y, int w, int h) {
        getWindow(sid).resizePopWnd(id, x, y, w, h);
    }

    @JavascriptInterface
    public void bringPopWndToFront(int sid, String id) {
        WindowActivity activity = getWindow(sid);
        // id names a WebView inside the caller's window; getWebView resolves it before the view is
        // raised.
        activity.bringWebViewToFront(activity.getWebView(id));
    }

    @JavascriptInterface
    public void hidePopWnd(int sid, String id) {
        WindowActivity activity = getWindow(sid);
        activity.hideWebView(activity.getWebView(id));
    }

    @JavascriptInterface
    public void closePopWnd(int sid, String id) {
        getWindow(sid).closePopWnd(id);
    }

    //在指定ID的WebView中执行脚本
    @JavascriptInterface
    public void execScript(int sid, String webViewId, String script) {
        getWindow(sid).execScript(webViewId, script);
    }

    @JavascriptInterface
    public void changeUrl(int sid, String webViewId, String url) {
        getWindow(sid).changeUrl(webViewId, url);
    }

    //能否前进或后退steps步，结果回调 PowerWindow.onCanGoBackOrForward
    @JavascriptInterface
    public void canGoBackOrForward(int sid, String webViewId, int steps) {
        // Boxes sid as the signal, so onGetWebViewCanGoBack knows which page to answer.
        getWindow(sid).checkWebViewCanGoBack(webViewId, steps, sid, this);
    }

    //steps为1前进，其它后退
    @JavascriptInterface
    public void goBackOrForward(int sid, String webViewId, int steps) {
        getWindow(sid).webViewGoBack(webViewId, steps);
    }

    //获取相隔steps步的历史URL，结果回调 PowerWindow.onHisUrl
    @JavascriptInterface
    public void getHisUrl(int sid, String webViewId, int steps) {
        getWindow(sid).getWebViewHisUrl(webViewId, steps, sid, this);
    }

    @JavascriptInterface
    public void resetPullState(int sid, String webViewId, String type) {
        WindowActivity activity = getWindow(sid);
        activity.resetPullLayout(activity.getWebView(webViewId), type);
    }

    //keyCode 0：返回键，1：菜单键；report 1 上报给页面，其它取消上报
    @JavascriptInterface
    public void setReportKey(int sid, int keyCode, int report) {
        getWindow(sid).setReportKey(keyCode, report);
    }

    @JavascriptInterface
    public void setStateBarVis(int sid) {
        getWindow(sid).setStateBarVis();
    }

    //1 黑色字体，其它白色字体
    @JavascriptInterface
    public void setStatusBarDarkTheme(int sid, int status) {
        getWindow(sid).setStatusBarDarkTheme(status);
    }

    @Override
    public void onGetWebViewCanGoBack(boolean canGo, Object signal) {
        // canGo goes in as a bare JavaScript boolean, for example
        // PowerWindow.onCanGoBackOrForward(true);, while string results are quoted.
        answer((Integer) signal, "PowerWindow.onCanGoBackOrForward(" + canGo + ");");
    }

    @Override
    public void onGetHisUrl(String url, Object signal) {
        // The signal is the sid boxed by getHisUrl; the URL goes in as a quoted string.
        answer((Integer) signal, "PowerWindow.onHisUrl", url);
    }

    //提示框 type：0 文字提示，1 加载中；time毫秒后关闭，0 不自动关闭
    @JavascriptInterface
    public void toast(int sid, int type, String msg, int time) {
        // Page calls are not modal, are cancelable and have no cancel callback.
        toast(sid, getActivity(sid), false, true, type, msg, time, null);
    }

    /**
     * 显示提示框，modal时窗口在提示框关闭前不能关闭；用户取消时回调callback
     */
    public void toast(int sid, final Activity activity, final boolean modal, final boolean cancelable, final int type,
                      final String msg, final int time, final ToastCancelCallback callback) {
        // Runs on the activity's UI thread, because Toast and ProgressDialog must be created there
        // and JavaScript interface calls arrive on another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Closing first keeps one toast at a time and cancels the pending auto-close of
                // the previous one.
                closeToastNow();
                // Type 0 is a plain Toast; any other value shows a progress dialog.
                if (type == 0) {
                    mToast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                    mToast.show();
                } else {
                    mToastDialog = new ProgressDialog(activity);
                    mToastDialog.setMessage(msg);
                    mToastDialog.setCancelable(cancelable);
                    // Touching outside never cancels the dialog; the back key can, but only when
                    // cancelable is true.
                    mToastDialog.setCanceledOnTouchOutside(false);
                    mToastDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // The dismiss in closeToastNow does not trigger this listener, so this
                            // runs only when the user cancels. It clears the state first, then
                            // notifies callback.
                            closeToastNow();
                            if (callback != null) {
                                callback.onCloseToast();
                            }
                        }
                    });
                    mToastDialog.show();
                }
                // Only a WindowActivity can be locked; for any other activity, modal has no
                // effect.
                if (modal && activity instanceof WindowActivity) {
                    mToastActivity = (WindowActivity) activity;
                    mToastActivity.mCanntClose = true;
                }
                // A time of 0 or less keeps the toast until closeToast or a new toast; 3000 closes
                // it 3 seconds later.
                if (time > 0) {
                    mHandler.postDelayed(mCloseToastRunnable, time);
                }
            }
        });
    }

    @JavascriptInterface
    public void closeToast(int sid) {
        // Posted rather than called directly, so closing happens on the main thread whatever
        // thread the page calls from.
        mHandler.post(mCloseToastRunnable);
    }

    private void closeToastNow() {
        // Cancels any scheduled auto-close, so a later toast is not cut short by an old timer.
        mHandler.removeCallbacks(mCloseToastRunnable);
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        if (mToastDialog != null) {
            mToastDialog.dismiss();
            mToastDialog = null;
        }
        if (mToastActivity != null) {
            // Unlocks the window, and finishes it when mCloseAfterToast is set.
            mToastActivity.mCanntClose = false;
            if (mToastActivity.mCloseAfterToast) {
                mToastActivity.finish();
            }
            mToastActivity = null;
        }
    }
}
