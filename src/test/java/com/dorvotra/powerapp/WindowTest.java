/*
 * Exercises WindowActivity's window features through its pexWindow service and its WebView
 * clients. These cover opening and closing windows, pop-up WebViews, history, keys, bars, toasts,
 * JavaScript dialogs, the file chooser, lifecycle scripts and swipe-back. Many PowerWindow calls
 * post their work, so tests call idle before asserting, and answers sent to a page are read as
 * that WebView's last loaded URL. Relative page names load under AppDefine.BASE_PATH, while full
 * http URLs load unchanged.
 */
package com.dorvotra.powerapp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerWindow;
import com.dorvotra.powerapp.service.toast.WebReloadView;
import com.dorvotra.powerapp.utils.Utils;
import com.dorvotra.yygljar.R;
import com.hjq.permissions.XXPermissions;
import com.lee.pullrefresh.ui.PullToRefreshWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.dorvotra.powerapp.Windows.idle;
import static com.dorvotra.powerapp.Windows.root;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WindowTest {
    /**
     * Prefix that relative page names gain when loaded; for example, "pop.html?a=1" becomes BASE +
     * "pop.html?a=1".
     */
    private static final String BASE = AppDefine.BASE_PATH;

    /**
     * Runs before every test so that loading state from one test does not reach the next.
     */
    @Before
    public void fresh() {
        Windows.resetLoading();
    }

    private static PowerWindow pex(WindowActivity w) {
        return (PowerWindow) shadowOf(root(w)).getJavascriptInterface("pexWindow");
    }

    private static String last(WebView v) {
        return shadowOf(v).getLastLoadedUrl();
    }

    /**
     * Builds the same kind of intent a window is opened with, carrying its id and page URL as
     * extras.
     */
    private static Intent intent(String id, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), WindowActivity.class)
                .putExtra(AppDefine.WINID, id).putExtra(AppDefine.WINURL, url);
    }

    @Test
    public void openCloseAndNotify() {
        ActivityController<WindowActivity> first = Robolectric.buildActivity(WindowActivity.class, intent("root", "index.html")).setup();
        WindowActivity root = first.get();
        // With these animation arguments, the expected enter transition is R.anim.in_top.
        pex(root).open(1, "detail", "detail.html", 3, 0);
        idle(1);
        Intent intent = shadowOf(root).getNextStartedActivity();
        assertEquals("detail", intent.getStringExtra(AppDefine.WINID));
        assertEquals(R.anim.in_top, shadowOf(root).getPendingTransitionEnterAnimationResourceId());
        WindowActivity detail = Windows.start(intent);
        assertEquals(BASE + "detail.html", last(root(detail)));
        // close picks the window by service id; 2 is the detail page, which registered after the
        // root's 1.
        pex(root).close(2, 0);
        assertTrue(detail.isFinishing());
        // The first root is destroyed so that the next startRoot builds a fresh root.
        first.pause().stop().destroy();

        PowerStorage storage = (PowerStorage) shadowOf(root(detail)).getJavascriptInterface("pexStorage");
        // A stored notify param makes the next root window open a "jpush" window with that page.
        // The second start opens nothing, so the param is used only once.
        storage.setItem(2, "POWER_NOTIFY_MESSAGE_PARAM", "msg.html");
        intent = shadowOf(Windows.startRoot()).getNextStartedActivity();
        assertEquals("jpush", intent.getStringExtra(AppDefine.WINID));
        assertEquals("msg.html", intent.getStringExtra(AppDefine.WINURL));
        assertNull(shadowOf(Windows.startRoot()).getNextStartedActivity());
    }

    @Test
    public void popWindows() {
        WindowActivity w = Windows.startRoot();
        PowerWindow pex = pex(w);
        // Each pop-up sits in a box inside the window's layer, and the x, y, width and height
        // arguments become that box's margins and size.
        pex.openPopWnd(1, "pop", "pop.html?a=1", 10, 20, 300, 400);
        pex.openPopWnd(1, "other", "http://127.0.0.1/o", 0, 0, 50, 50);
        idle(1);
        WebView pop = w.getWebView("pop");
        View box = (View) pop.getParent();
        // The box appears first and the page loads later: nothing is loaded after idle(1), and the
        // URL is there after idle(100).
        assertNull(last(pop));
        idle(100);
        assertEquals(BASE + "pop.html?a=1", last(pop));
        assertEquals("http://127.0.0.1/o", last(w.getWebView("other")));
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(400, lp.height);

        // Resizing edits the same layout params. Hiding makes the box INVISIBLE instead of
        // removing it.
        pex.resizePopWnd(1, "pop", 5, 6, 70, 80);
        pex.hidePopWnd(1, "pop");
        idle(10);
        lp = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(6, lp.topMargin);
        assertEquals(70, lp.width);
        assertEquals(View.INVISIBLE, box.getVisibility());
        ViewGroup layer = (ViewGroup) box.getParent();
        // At index 0 the pop box lies below "other". bringPopWndToFront moves it to the top (index
        // 1) and makes it visible again.
        assertEquals(0, layer.indexOfChild(box));
        pex.bringPopWndToFront(1, "pop");
        // execScript runs a script in the named WebView by loading it as a javascript: URL.
        pex.execScript(1, "pop", "go()");
        idle(10);
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals(1, layer.indexOfChild(box));
        assertEquals("javascript:go()", last(pop));

        pex.changeUrl(1, "pop", "b.html");
        idle(10);
        assertEquals(BASE + "b.html", last(pop));
        // A second close of the same id must be tolerated. Afterwards the box is gone from the
        // layer and the id no longer resolves, while "root" still addresses the main WebView.
        pex.closePopWnd(1, "pop");
        pex.closePopWnd(1, "pop");
        pex.execScript(1, "root", "x()");
        idle(10);
        assertNull(w.getWebView("pop"));
        assertEquals(-1, layer.indexOfChild(box));
        assertEquals("javascript:x()", last(root(w)));
        // The activity's own execScript also targets the root WebView.
        w.execScript("go('http://127.0.0.1/x')");
        idle(10);
        assertEquals("javascript:go('http://127.0.0.1/x')", last(root(w)));
    }

    @Test
    public void history() {
        WindowActivity w = Windows.startRoot();
        WebView v = root(w);
        // With a.html and then b.html in history, step -1 from the current entry resolves to
        // a.html.
        shadowOf(v).pushEntryToHistory(BASE + "a.html");
        shadowOf(v).pushEntryToHistory(BASE + "b.html");
        PowerWindow pex = pex(w);
        pex.openPopWnd(1, "asker", "asker.html", 0, 0, 10, 10);
        idle(200);
        WebView asker = w.getWebView("asker");
        // The answer goes to the calling page (sid 2, the asker pop) as a PowerWindow.onHisUrl
        // script, not to root.
        pex.getHisUrl(2, "root", -1);
        idle(1);
        assertEquals("javascript:javascript:PowerWindow.onHisUrl('" + BASE + "a.html');", last(asker));
        // One step forward from the newest entry is not possible, so the answer is false.
        pex.canGoBackOrForward(2, "root", 1);
        idle(1);
        assertEquals("javascript:javascript:PowerWindow.onCanGoBackOrForward(false);", last(asker));
        // -1 calls goBack and 1 calls goForward, each exactly once.
        pex.goBackOrForward(1, "root", -1);
        idle(10);
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        pex.goBackOrForward(1, "root", 1);
        idle(10);
        assertEquals(1, shadowOf(v).getGoForwardInvocations());
    }

    @Test
    public void keys() {
        // For a non-root window on an external https page, back steps back in WebView history and
        // onKeyDown returns false, leaving the window open.
        ActivityController<WindowActivity> c = Robolectric.buildActivity(WindowActivity.class, intent("d", "https://ybj.qinghai.gov.cn/a")).setup();
        WindowActivity d = c.get();
        shadowOf(root(d)).pushEntryToHistory("https://ybj.qinghai.gov.cn/a");
        shadowOf(root(d)).pushEntryToHistory("https://ybj.qinghai.gov.cn/b");
        assertFalse(press(d, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(root(d)).getGoBackInvocations());
        assertFalse(d.isFinishing());
        c.pause().stop().destroy();

        WindowActivity w = Windows.startRoot();
        PowerWindow pex = pex(w);
        // With reporting on, menu reaches the page as onKeyPressed(1) and back as onKeyPressed(0).
        // Turning back reporting off restores normal back handling.
        pex.setReportKey(2, 1, 1);
        press(w, KeyEvent.KEYCODE_MENU);
        assertEquals("javascript:window._PowerWindow.onKeyPressed(1)", last(root(w)));
        pex.setReportKey(2, 0, 1);
        press(w, KeyEvent.KEYCODE_BACK);
        assertEquals("javascript:window._PowerWindow.onKeyPressed(0)", last(root(w)));
        pex.setReportKey(2, 0, 0);
        // On root, the first back press only shows the press-again-to-exit toast. The second press
        // finishes the window and calls System.exit, which the security manager turns into an
        // exception.
        press(w, KeyEvent.KEYCODE_BACK);
        idle(1);
        assertEquals("再按一次返回退出系统", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(java.security.Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            press(w, KeyEvent.KEYCODE_BACK);
            fail();
        } catch (SecurityException e) {
            assertTrue(w.isFinishing());
        } finally {
            System.setSecurityManager(sm);
        }
    }

    /**
     * Calls onKeyDown directly, so the result is the activity's own return value.
     */
    private static boolean press(WindowActivity w, int key) {
        return w.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    @Test
    public void bars() {
        // Colours arrive as extras: the title-bar colour also colours the status bar, and the
        // window starts with the light-status-bar flag set.
        Intent i = intent("t", "t.html").putExtra(AppDefine.WIN_TITLE_BAR_COLOR, "#FF0000").putExtra(AppDefine.WIN_PRO_COLOR, "#00FF00");
        WindowActivity w = Windows.start(i);
        View decor = w.getWindow().getDecorView();
        assertEquals(Color.RED, w.getWindow().getStatusBarColor());
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        PowerWindow pex = pex(w);
        // setStatusBarDarkTheme with 0 clears the light-status-bar flag, and with 1 sets it again.
        pex.setStatusBarDarkTheme(1, 0);
        idle(1);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        pex.setStatusBarDarkTheme(1, 1);
        idle(1);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        WebView v = root(w);
        v.loadUrl("http://127.0.0.1/t");
        // Progress below 100 shows a progress bar as the WebView's last child, drawn in the
        // WIN_PRO_COLOR green.
        shadowOf(v).getWebChromeClient().onProgressChanged(v, 50);
        ProgressBar bar = (ProgressBar) v.getChildAt(v.getChildCount() - 1);
        ClipDrawable clip = (ClipDrawable) bar.getProgressDrawable();
        assertEquals(Color.GREEN, ((ColorDrawable) clip.getDrawable()).getColor());

        ViewGroup title = (ViewGroup) w.getmLayout().getChildAt(0);
        // The title bar starts GONE. setStateBarVis shows it and pushes the WebView's container
        // down by 45dp.
        assertEquals(View.GONE, title.getVisibility());
        pex.setStateBarVis(1);
        idle(1);
        assertEquals(View.VISIBLE, title.getVisibility());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) v.getParent()).getLayoutParams();
        assertEquals(Utils.diptopx(45), lp.topMargin);
        shadowOf(v).pushEntryToHistory("http://127.0.0.1/s");
        shadowOf(v).pushEntryToHistory("http://127.0.0.1/t");
        // The title bar's first child acts as a back button: it goes back while history allows and
        // finishes the window otherwise.
        title.getChildAt(0).performClick();
        assertEquals(1, shadowOf(v).getGoBackInvocations());
        shadowOf(v).setCanGoBack(false);
        title.getChildAt(0).performClick();
        assertTrue(w.isFinishing());
    }

    /**
     * Progress 0 shows the loading dialog, and cancelling it should attach a WebReloadView to the
     * WebView. The helper returns that view, or null if none was added.
     */
    private static WebReloadView cancelLoading(WebView v) {
        shadowOf(v).getWebChromeClient().onProgressChanged(v, 0);
        idle(1);
        ShadowDialog.getLatestDialog().cancel();
        idle(1);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (v.getChildAt(i) instanceof WebReloadView) return (WebReloadView) v.getChildAt(i);
        }
        return null;
    }

    @Test
    public void toasts() {
        WindowActivity w = Windows.startRoot();
        // The toast is cancelled once its 500 ms duration has passed.
        pex(w).toast(1, 0, "hi", 500);
        idle(1);
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(ShadowToast.getLatestToast()).isCancelled());
        idle(500);
        assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());

        WebView v = root(w);
        // Loading with a known history URL gives the reload button a page to reload.
        v.loadDataWithBaseURL(null, "", "text/html", null, "http://127.0.0.1/p");
        WebChromeClient c = shadowOf(v).getWebChromeClient();
        c.onProgressChanged(v, 0);
        idle(1);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        c.onProgressChanged(v, 100);
        idle(1);
        assertFalse(d.isShowing());

        WebReloadView bar = cancelLoading(v);
        // The three reload-view buttons differ: imageButton1 only removes the view, txt_reload
        // removes it and reloads the page, and imageButton2 finishes the window.
        bar.findViewById(R.id.imageButton1).performClick();
        assertEquals(-1, v.indexOfChild(bar));
        bar = cancelLoading(v);
        bar.findViewById(R.id.txt_reload).performClick();
        assertEquals(-1, v.indexOfChild(bar));
        assertEquals("http://127.0.0.1/p", last(v));
        cancelLoading(v).findViewById(R.id.imageButton2).performClick();
        assertTrue(w.isFinishing());
    }

    @Test
    public void jsDialogs() {
        WindowActivity w = Windows.startRoot();
        WebView v = root(w);
        WebChromeClient c = shadowOf(v).getWebChromeClient();
        List<JsResult> confirmed = new ArrayList<>();
        // Each JsResult adds itself to confirmed when confirmed, so only results that were
        // cancelled stay out of the list.
        JsResult alert = new JsResult(confirmed::add), no = new JsResult(confirmed::add), yes = new JsResult(confirmed::add);
        assertTrue(c.onJsAlert(v, "", "hello", alert));
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("hello", shadowOf(a).getMessage());
        a.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(c.onJsConfirm(v, "", "sure?", no));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        c.onJsConfirm(v, "", "sure?", yes);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(Arrays.asList(alert, yes), confirmed);
        // The negative button cancels, so only alert and yes were confirmed, in that order.
        assertTrue(shadowOf(no).wasCancelled());
        JsResult back = new JsResult(confirmed::add);
        c.onJsConfirm(v, "", "sure?", back);
        // Dismissing a confirm dialog without pressing a button must also cancel its JsResult.
        ShadowDialog.getLatestDialog().cancel();
        idle(1);
        assertTrue(shadowOf(back).wasCancelled());
    }

    /**
     * Shadow that makes parseResult return the data URI from the result intent, so the test
     * decides what the chooser yields.
     */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class Picker {
        @Implementation
        protected static Uri[] parseResult(int code, Intent data) {
            return new Uri[]{data.getData()};
        }
    }

    @Test
    @Config(shadows = Picker.class)
    public void fileChooser() throws Exception {
        WindowActivity w = Windows.startRoot();
        WebView v = root(w);
        WebChromeClient c = shadowOf(v).getWebChromeClient();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = u -> got[0] = u;
        List<Uri[]> refused = new ArrayList<>();
        // With no permissions the chooser asks for three; denying all of them passes null to the
        // callback.
        c.onShowFileChooser(v, refused::add, null);
        XXPermissions.PermissionFragment f0 = Windows.asking(w);
        f0.onRequestPermissionsResult(f0.getRequestCode(), f0.getRequestedPermissions(), new int[]{-1, -1, -1});
        assertEquals(Collections.singletonList(null), refused);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Once permissions are granted, the chooser starts for request code 100 with a camera
        // intent among its initial intents.
        assertTrue(c.onShowFileChooser(v, cb, null));
        ShadowActivity.IntentForResult f = shadowOf(w).getNextStartedActivityForResult();
        assertEquals(100, f.requestCode);
        File photo = photo(f.intent);
        assertTrue(photo.createNewFile());
        Uri pick = Uri.parse("content://media/1");
        // A picked content URI is returned, and the photo file prepared for the camera is deleted.
        shadowOf(w).receiveResult(f.intent, Activity.RESULT_OK, new Intent().setData(pick));
        assertArrayEquals(new Uri[]{pick}, got[0]);
        assertFalse(photo.exists());

        c.onShowFileChooser(v, cb, null);
        f = shadowOf(w).getNextStartedActivityForResult();
        photo = photo(f.intent);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(1);
        }
        // With no result data but a non-empty photo file, the result is the photo's file URI.
        shadowOf(w).receiveResult(f.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, got[0]);
    }

    /**
     * The camera intent is the chooser's first initial intent, and its EXTRA_OUTPUT names the
     * photo file.
     */
    private static File photo(Intent chooser) {
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        return new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
    }

    @Test
    public void resumePauseAndPull() {
        ActivityController<WindowActivity> c = Robolectric.buildActivity(WindowActivity.class, intent("p", "p.html")).setup();
        idle(250);
        WebView v = root(c.get());
        // Pause and resume are passed to the page as onPause and onResume scripts.
        c.pause();
        assertEquals("javascript:window._PowerWindow.onPause()", last(v));
        c.resume();
        assertEquals("javascript:window._PowerWindow.onResume()", last(v));

        PullToRefreshWebView pull = (PullToRefreshWebView) v.getParent();
        // Dragging down half the height from near the top starts a pull refresh, and
        // resetPullState with "down" ends it.
        drag(pull, 250, 10, 250, 10 + pull.getHeight() / 2);
        assertTrue(pull.isPullRefreshing());
        pex(c.get()).resetPullState(1, "root", "down");
        idle(1);
        assertFalse(pull.isPullRefreshing());
    }

    /**
     * Sends a down, one move at the midpoint, and an up, 10 ms apart.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void swipeBack() {
        WindowActivity w = Windows.startRoot();
        View layout = w.getSwipeBackLayout();
        // The root window ignores an edge swipe, while a window opened from it is finished by the
        // same swipe.
        drag(layout, 5, 100, layout.getWidth() / 2f, 100);
        assertFalse(w.isFinishing());
        pex(w).open(1, "d", "d.html", 0, 0);
        idle(1);
        WindowActivity d = Windows.start(shadowOf(w).getNextStartedActivity());
        layout = d.getSwipeBackLayout();
        drag(layout, 5, 100, layout.getWidth() / 2f, 100);
        assertTrue(d.isFinishing());
    }
}
