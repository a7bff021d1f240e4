/*
 * Robolectric tests that call the camera, video, fingerprint and location services through the
 * objects injected into the root WebView. Each test checks the JavaScript answer as the last URL
 * that WebView loaded. Device results are faked with Robolectric shadows: started activities get
 * results through receiveResult, and fingerprint and location are driven through the shadow
 * fingerprint manager, geocoder and location manager. setUp starts a fresh root window for each
 * test.
 */
package com.dorvotra.powerapp;

import static android.Manifest.permission.*;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.service.PowerCamera;
import com.dorvotra.powerapp.service.PowerFingerprint;
import com.dorvotra.powerapp.service.PowerLocation;
import com.dorvotra.powerapp.service.PowerVideo;
import com.hjq.permissions.XXPermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private WindowActivity w;
    private WebView web;

    @Before
    public void setUp() {
        w = Windows.startRoot();
        web = Windows.root(w);
    }

    @SuppressWarnings("unchecked")
    private <T> T pex(String name) {
        return (T) shadowOf(web).getJavascriptInterface(name);
    }

    private String page() {
        // Idles first so posted answers reach the WebView before its last loaded URL is read.
        Windows.idle(10);
        return shadowOf(web).getLastLoadedUrl();
    }

    private Intent answer(int code, Intent data) {
        // Takes the activity the service started for a result and feeds it code and data. It
        // returns the started Intent so the test can check its action and output.
        Intent asked = shadowOf(w).getNextStartedActivityForResult().intent;
        shadowOf(w).receiveResult(asked, code, data);
        return asked;
    }

    private static String out(Intent asked) {
        // The file path the service placed in EXTRA_OUTPUT, which is also the path it answers
        // with.
        return ((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    @Test
    public void photo() {
        // Sid 1 is the first sid ServiceManager.addWebView hands out.
        this.<PowerCamera>pex("pexCamera").takePhoto(1);
        Intent asked = answer(RESULT_OK, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        assertEquals("javascript:javascript:PowerCamera.onPhotoRet('" + out(asked) + "');", page());
    }

    @Test
    public void crop() throws Exception {
        this.<PowerCamera>pex("pexCamera").cutImage(1, "/sdcard/a.jpg", 80, 60);
        IntentForResult asked = shadowOf(w).getNextStartedActivityForResult();
        // Writes one byte so the crop file has non-zero length; with no file, the answer would be
        // an empty string.
        Files.write(Paths.get(out(asked.intent)), new byte[]{1});
        shadowOf(w).receiveResult(asked.intent, RESULT_OK, null);
        assertEquals("javascript:javascript:PowerCamera.onImgCutRet('" + out(asked.intent) + "');", page());
    }

    @Test
    public void album() {
        this.<PowerCamera>pex("pexCamera").openAlbum(1);
        answer(RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));
        assertEquals("javascript:javascript:PowerCamera.onAlbumRet('content://media/7');", page());
    }

    @Test
    public void qrScan() {
        this.<PowerCamera>pex("pexCamera").qrScan(1);
        Intent asked = answer(RESULT_OK, new Intent().putExtra("SCAN_RESULT", "hi"));
        assertEquals("com.google.zxing.client.android.SCAN", asked.getAction());
        assertEquals("javascript:javascript:PowerCamera.onQrScanRet('hi');", page());
    }

    @Test
    public void cameraCancelled() {
        PowerCamera camera = pex("pexCamera");
        camera.cutImage(1, "/sdcard/a.jpg", 80, 60);
        // A cancelled result brings no crop file, no data and no SCAN_RESULT, so each of the three
        // answers is an empty string.
        answer(RESULT_CANCELED, null);
        assertEquals("javascript:javascript:PowerCamera.onImgCutRet('');", page());
        camera.openAlbum(1);
        answer(RESULT_CANCELED, null);
        assertEquals("javascript:javascript:PowerCamera.onAlbumRet('');", page());
        camera.qrScan(1);
        answer(RESULT_CANCELED, null);
        assertEquals("javascript:javascript:PowerCamera.onQrScanRet('');", page());
    }

    @Test
    public void video() {
        this.<PowerVideo>pex("pexVideo").recordVideo(1);
        answer(RESULT_OK, new Intent().setData(Uri.parse("content://media/9")));
        assertEquals("javascript:javascript:PowerVideo.onVideoRet('content://media/9');", page());
    }

    private ShadowFingerprintManager finger(boolean hardware, int fingers) {
        // Turns on the fingerprint feature and sets hardware presence and the enrolled count on
        // the shadow manager, then returns it so the test can drive authentication.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fm.setIsHardwareDetected(hardware);
        fm.setDefaultFingerprints(fingers);
        return fm;
    }

    @Test
    public void fingerprint() {
        // With all three permissions granted, login goes straight to authentication, and success
        // is expected as code 2.
        shadowOf(app).grantPermissions(USE_FINGERPRINT, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ShadowFingerprintManager fm = finger(true, 1);
        this.<PowerFingerprint>pex("pexFingerprint").login(1);
        fm.authenticationSucceeds();
        assertEquals("javascript:fingerCallBack(2)", page());
    }

    @Test
    public void fingerprintBranches() {
        PowerFingerprint fp = pex("pexFingerprint");
        fp.login(1);
        // No permission is granted yet, so login asks through an XXPermissions fragment. Denying
        // all three (-1 is PERMISSION_DENIED) is expected to answer code 6.
        XXPermissions.PermissionFragment f = Windows.asking(w);
        f.onRequestPermissionsResult(f.getRequestCode(), f.getRequestedPermissions(), new int[]{-1, -1, -1});
        assertEquals("javascript:fingerCallBack(6)", page());
        shadowOf(app).grantPermissions(USE_FINGERPRINT);
        finger(true, 1);
        // Loading a blank page resets the last URL, so the assert below shows whether anything was
        // answered.
        web.loadUrl("about:blank");
        fp.login(1);
        f = Windows.asking(w);
        // With only USE_FINGERPRINT granted, the remaining two are denied. No answer is expected,
        // and a successful touch afterwards still gives 2.
        f.onRequestPermissionsResult(f.getRequestCode(), f.getRequestedPermissions(), new int[]{-1, -1});
        assertEquals("about:blank", page());
        finger(true, 1).authenticationSucceeds();
        assertEquals("javascript:fingerCallBack(2)", page());

        shadowOf(app).grantPermissions(USE_FINGERPRINT, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        // With everything granted, the expected codes are 5 without hardware, 4 with no enrolled
        // fingers, 3 on a failed touch and 0 on a lockout error.
        ShadowFingerprintManager fm = finger(false, 1);
        fp.login(1);
        assertEquals("javascript:fingerCallBack(5)", page());
        finger(true, 0);
        fp.login(1);
        assertEquals("javascript:fingerCallBack(4)", page());
        finger(true, 1);
        fp.login(1);
        fm.authenticationFails();
        assertEquals("javascript:fingerCallBack(3)", page());
        // pendingCallback is the shadow's static field that holds the callback login registered;
        // it is read by reflection to inject errors.
        FingerprintManager.AuthenticationCallback cb = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        cb.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        assertEquals("javascript:fingerCallBack(0)", page());
        fp.login(1);
        cb = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        // cancel is expected to clear the pending callback. An error delivered afterwards to the
        // old callback must leave the page unchanged.
        fp.cancel();
        assertNull(ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback"));
        web.loadUrl("about:blank");
        cb.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "cancelled");
        assertEquals("about:blank", page());
    }

    private void fix(PowerLocation loc, double lat, double lng, String addr) {
        // Sets the geocoder's reply to one address with the given line and a fixed locality and
        // postal code, then simulates a GPS fix at lat, lng stamped with the current elapsed time.
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, addr);
        a.setLocality("Shenzhen");
        a.setPostalCode("518000");
        // The geocoder is reached by reflection through the mGeocoder field of the service's
        // location client.
        Shadow.<ShadowGeocoder>extract(ReflectionHelpers.getField(loc.mLocationClient, "mGeocoder")).setFromLocation(Collections.singletonList(a));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
    }

    @Test
    public void location() {
        PowerLocation loc = pex("pexLocation");
        loc.openLocation(1);
        XXPermissions.PermissionFragment f = Windows.asking(w);
        // Grants exactly what the fragment asked for and answers with zeros, which means
        // PERMISSION_GRANTED for each.
        shadowOf(app).grantPermissions(f.getRequestedPermissions());
        f.onRequestPermissionsResult(f.getRequestCode(), f.getRequestedPermissions(), new int[f.getRequestedPermissions().length]);
        fix(loc, 22.5, 114.1, "Main St 1");
        assertEquals("javascript:javascript:PowerGPS.onChange(22.5,114.1,'Main St 1','Shenzhen','518000');", page());
    }

    /**
     * Builds the expected answer from the coordinates and address part, appending the fixed
     * locality and postal code.
     */
    private static String gps(String v) {
        return "javascript:javascript:PowerGPS.onChange(" + v + ",'Shenzhen','518000');";
    }

    @Test
    public void locationStops() {
        // Granted up front, so openLocation starts without a permission request.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        PowerLocation loc = pex("pexLocation");
        loc.openLocation(1);
        fix(loc, 1, 2, "a");
        // Coordinates print as doubles, so 1 and 2 appear as 1.0,2.0.
        assertEquals(gps("1.0,2.0,'a'"), page());
        // A second fix right after the first is expected not to be reported.
        fix(loc, 3, 4, "b");
        assertEquals(gps("1.0,2.0,'a'"), page());
        // After idling 3000, the same new fix is reported.
        Windows.idle(3000);
        fix(loc, 3, 4, "b");
        assertEquals(gps("3.0,4.0,'b'"), page());
        // After closeLocation, no fix is reported, even after idling.
        loc.closeLocation(1);
        Windows.idle(3000);
        fix(loc, 5, 6, "c");
        assertEquals(gps("3.0,4.0,'b'"), page());
        // Reopening reports the next fix at once.
        loc.openLocation(1);
        fix(loc, 7, 8, "d");
        assertEquals(gps("7.0,8.0,'d'"), page());
        // Calling openLocation again while open is expected to report no later fix, even after
        // idling.
        loc.openLocation(1);
        Windows.idle(3000);
        fix(loc, 9, 9, "e");
        assertEquals(gps("7.0,8.0,'d'"), page());
    }
}
