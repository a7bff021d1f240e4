/*
 * Drives the JavaScript-facing service objects of a root window through their Java methods, and
 * checks the intents they start, the values they return and the scripts they send back to the
 * page. Each test fetches a service by its JavaScript interface name from the root WebView, and
 * the first lookup starts that root window lazily. Results that go to the page are read as the
 * WebView's last loaded URL, since these services answer by loading a javascript: callback. The
 * download test runs a local HTTP server on a free port.
 */
package com.dorvotra.powerapp;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerStorage;
import com.dorvotra.powerapp.service.PowerVpn;
import com.dorvotra.powerapp.service.PowerWidgetOne;
import com.dorvotra.powerapp.utils.DialogUtils;
import com.dorvotra.yygljar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.security.Permission;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * Root window shared by the helpers. It is set by the first svc call or directly by a test,
     * and page and started both read it.
     */
    private WindowActivity w;

    /**
     * The cast is unchecked: the caller's target type decides the service class, so a wrong name
     * only fails at the assignment with a ClassCastException.
     */
    private <T> T svc(String name) {
        if (w == null) {
            w = Windows.startRoot();
        }
        return (T) shadowOf(Windows.root(w)).getJavascriptInterface(name);
    }

    /**
     * Idles first because the services post their callbacks, so the last loaded URL is only
     * current after queued work has had time to run.
     */
    private String page() {
        Windows.idle(50);
        return shadowOf(Windows.root(w)).getLastLoadedUrl();
    }

    /**
     * Each call takes the next started intent off the window's queue, so tests must read the
     * intents in the order they were started.
     */
    private Intent started() {
        return shadowOf(w).getNextStartedActivity();
    }

    @Test
    public void storage() throws Exception {
        PowerStorage s = svc("pexStorage");
        s.setItem(1, "a", "1");
        s.setItem(1, "b", "2");
        // Removing b leaves a and f under scope 1, which is why the count below is 2.
        s.removeItem(1, "b");
        s.setBoolItem(1, "f", false);
        assertEquals("1", s.getItem(1, "a"));
        assertEquals(2, s.getItemCount(1));
        assertFalse(s.getBoolItem(1, "f"));
        // A key that was never set reads as true, so the boolean default is true.
        assertTrue(s.getBoolItem(1, "none"));
        // WebView only exposes methods carrying @JavascriptInterface to page script, so losing
        // either annotation would hide that method from the page.
        assertNotNull(PowerStorage.class.getMethod("getBoolItem", int.class, String.class).getAnnotation(JavascriptInterface.class));
        assertNotNull(PowerStorage.class.getMethod("setBoolItem", int.class, String.class, boolean.class).getAnnotation(JavascriptInterface.class));
        // Values are stored in the PowerAppBS shared preferences under the plain key, without the
        // scope number.
        assertEquals("1", RuntimeEnvironment.getApplication().getSharedPreferences("PowerAppBS", 0).getString("a", null));
        s.clear(1);
        assertEquals(0, s.getItemCount(1));
    }

    @Test
    public void widgetStarts() throws Exception {
        PowerWidgetOne x = svc("pexWidgetOne");
        assertEquals("1", x.openSysSetting(1));
        assertEquals(Settings.ACTION_SETTINGS, started().getAction());
        x.dial(1, "123");
        assertEquals("tel:123", started().getDataString());
        // With an empty number, sendSms falls back to a typed SMS intent that carries the body in
        // sms_body. With a number, it uses an smsto: URI instead.
        x.sendSms(1, "", "hi");
        Intent i = started();
        assertEquals("vnd.android-dir/mms-sms", i.getType());
        assertEquals("hi", i.getStringExtra("sms_body"));
        x.sendSms(1, "123", "hi");
        assertEquals("smsto:123", started().getDataString());
        x.openUrl(1, "http://a.b/");
        assertEquals("http://a.b/", started().getDataString());
        // reboot is expected to start MainActivity again.
        x.reboot(1);
        assertEquals("com.dorvotra.powerapp.activity.MainActivity", started().getComponent().getClassName());
        File apk = new File(w.getFilesDir(), "a.apk");
        apk.createNewFile();
        // The APK under filesDir must be shared as a content URI through the app's FileProvider,
        // with the package-archive MIME type.
        x.installApp(1, apk.getPath());
        i = started();
        assertEquals("content://com.dorvotra.yygljar.fileprovider/files/a.apk", i.getDataString());
        assertEquals("application/vnd.android.package-archive", i.getType());
    }

    @Test
    public void widgetValues() throws Exception {
        PowerWidgetOne x = svc("pexWidgetOne");
        assertEquals("1", x.getPlatform(1));
        NotificationManager nm = (NotificationManager) w.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications count as enabled until the shadow NotificationManager is told otherwise;
        // after that the answer flips from "1" to "0".
        assertEquals("1", x.isPushEnabled(1));
        shadowOf(nm).setNotificationsEnabled(false);
        assertEquals("0", x.isPushEnabled(1));
        // The device ID must be 36 characters long, the same on every call, and stored under
        // USER_DEVICE_ID in the storage service.
        String id = x.getDeviceID(1);
        assertEquals(36, id.length());
        assertEquals(id, x.getDeviceID(1));
        assertEquals(id, ((PowerStorage) svc("pexStorage")).getItem(1, "USER_DEVICE_ID"));
        File base = new File(Environment.getExternalStorageDirectory(), "dorvotra/h");
        // getBasePath puts the name under dorvotra on external storage, creates that directory,
        // and returns it with a trailing slash.
        assertEquals(base + "/", x.getBasePath(1, "h"));
        assertTrue(base.isDirectory());
        // Run mode 0 gives an empty app base path and run mode 1 gives filesDir/run/. The mode is
        // static, so the finally block restores 0 for the tests that follow.
        assertEquals("", x.getAppBasePath(1));
        AppDefine.setmRunMode(1);
        try {
            assertEquals(new File(w.getFilesDir(), "run") + "/", x.getAppBasePath(1));
        } finally {
            AppDefine.setmRunMode(0);
        }
        File zip = new File(w.getFilesDir(), "z.zip");
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("d/t.txt"));
            z.write('x');
        }
        // unzip returns 1 and extracts entries under filesDir, keeping subdirectories such as d/.
        assertEquals(1, x.unzip(1, zip.getPath()));
        assertEquals(1, new File(w.getFilesDir(), "d/t.txt").length());
        // Truncating the archive to zero bytes leaves it unreadable as a zip, and unzip then
        // returns 0.
        new FileOutputStream(zip).close();
        assertEquals(0, x.unzip(1, zip.getPath()));
    }

    @Test
    public void exit() {
        PowerWidgetOne x = svc("pexWidgetOne");
        // A second root window lets the test check that exit finishes every open window, not only
        // the service's own.
        WindowActivity other = Windows.startRoot();
        SecurityManager old = System.getSecurityManager();
        // The replacement security manager turns System.exit into a SecurityException, so the test
        // JVM keeps running and the message shows the status was 0. Allowing every other
        // permission lets the rest of the test run normally.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {}
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            x.exit(1);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(old);
        }
        assertTrue(w.isFinishing() && other.isFinishing());
    }

    /**
     * Grants storage permissions first, then blanks the root page so an earlier callback cannot
     * match. It then polls for up to five seconds until onDownloadRet appears in the loaded URL.
     */
    private String download(String url, File f) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PowerDownloader d = svc("pexDownloader");
        Windows.root(w).loadUrl("about:blank");
        // 7 is the caller id, and it comes back in the callback as onDownloadRet(7,...).
        d.download(1, 7, url, f.getPath(), "tip", true);
        long end = System.currentTimeMillis() + 5000;
        while (!page().contains("onDownloadRet") && System.currentTimeMillis() < end) ;
        return page();
    }

    @Test
    public void download() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = new byte[50000];
        server.createContext("/f", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "new/dir/f.bin");
            // Success reports '1', creates the missing new/dir parents and writes all 50000 bytes.
            // It also leaves the progress dialog at 100 and dismissed.
            assertTrue(download(url + "/f", f).endsWith("PowerNet.onDownloadRet(7,'1');"));
            assertEquals(body.length, f.length());
            ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
            assertEquals(100, d.getProgress());
            assertFalse(d.isShowing());
            // A path the server does not serve reports '2'.
            assertTrue(download(url + "/none", f).endsWith("PowerNet.onDownloadRet(7,'2');"));
        } finally {
            server.stop(0);
        }
        // After the server has stopped the connection fails, and the result is '2' again.
        assertTrue(download(url + "/f", new File(w.getFilesDir(), "g")).endsWith("PowerNet.onDownloadRet(7,'2');"));
        // A negative third argument to MathUtils.div must be rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MathUtils.div(1, 2, -1));
    }

    @Test
    public void update() {
        PowerUpdate u = svc("pexUpdate");
        // The version name and code come back as callback scripts, not as return values.
        u.getCurVersionName(1);
        assertTrue(page().endsWith("PowerUpdate.onStateVersionName('1.0.0');"));
        u.getCurVersionCode(1);
        assertTrue(page().endsWith("PowerUpdate.onStateVersionCode('1');"));
    }

    @Test
    public void share() {
        PowerShare s = svc("pexShare");
        // The title becomes the subject, the text and link are joined with a newline, and the send
        // intent is wrapped in a chooser.
        s.share(1, "http://t/", "Head", "Text", "http://l/", "");
        Intent c = started();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Head", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text\nhttp://l/", send.getStringExtra(Intent.EXTRA_TEXT));
        // Under tests the SDK's signature check fails, so only its logged failure message is
        // checked.
        s.launchMiniProgram(1);
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(l -> l.msg.equals("sendReq failed for wechat app signature check failed")));
    }

    @Test
    public void vpn() {
        PowerVpn v = svc("pexVpn");
        // login answers '1' for a host:port address with a user name; an empty address or an empty
        // user gives '0'.
        v.login(1, "10.0.0.1:443", "u", "p");
        assertTrue(page().endsWith("PowerVpn.onLoginRet('1');"));
        v.login(1, "", "u", "p");
        assertTrue(page().endsWith("PowerVpn.onLoginRet('0');"));
        v.login(1, "10.0.0.1:443", "", "p");
        assertTrue(page().endsWith("PowerVpn.onLoginRet('0');"));
        v.logout(1);
        assertTrue(page().endsWith("PowerVpn.onLogoutRet('1');"));
    }

    @Test
    public void noProxy() {
        // The JVM-wide proxy properties must stay unset, so HTTP calls such as the download test's
        // connect straight to 127.0.0.1.
        assertNull(System.getProperty("http.proxyHost"));
        assertNull(System.getProperty("https.proxyHost"));
    }

    @Test
    public void loadingDialog() {
        // Starting the root window shows the loading dialog, and the static setTitleMessage must
        // change the text of that showing dialog.
        w = Windows.startRoot();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        DialogUtils.setTitleMessage("m");
        assertEquals("m", ((TextView) d.findViewById(R.id.tv_message)).getText().toString());
    }
}
