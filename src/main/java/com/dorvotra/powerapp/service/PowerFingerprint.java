/*
 * Lets a web page run a fingerprint check and reports each outcome back to it by running the page
 * function fingerCallBack with a numeric code. login asks for the fingerprint and storage
 * permissions. On Android 6.0 to 8.1 it uses the platform FingerprintManager, and on 9.0 and later
 * the support-library compat manager; both callback sets emit the same codes. cancel stops
 * whichever attempt that same version range started, and sets a shared flag first so the error the
 * system raises for the cancellation is not reported as a failure. The codes are 0 error, 1 help,
 * 2 success, 3 not recognised, 4 none enrolled, 5 unsupported and 6 permission refused.
 */
package com.dorvotra.powerapp.service;

import android.Manifest;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dorvotra.powerapp.activity.WindowActivity;
import com.dorvotra.powerapp.core.BaseService;

import java.util.List;

//指纹
public class PowerFingerprint extends BaseService {
    /**
     * Activity of the latest login; every callback reads this field when it fires, so results go
     * to the page that called login most recently.
     */
    private WindowActivity mActivity;
    private CancellationSignal cancellationSignal;                  // 9.0以前用的方法
    private android.support.v4.os.CancellationSignal cancellationSignalV4; // v9.0用的方法

    final String Tag = "Fingerprint";

    /**
     * Set by cancel just before it cancels a signal, and cleared by each login that finds its
     * activity; while true, error callbacks send no code 0 to the page.
     */
    private boolean isCancelled = false;

    /**
     * Starts one fingerprint attempt for the page of the given sid. Fresh cancellation signals are
     * made on every call, even when no activity is found, so cancel only reaches the attempt
     * started last. If the sid has no activity, nothing is requested and nothing is reported.
     */
    @JavascriptInterface
    public void login(int sid) {
        WindowActivity activity = (WindowActivity) getActivity(sid);
        cancellationSignal = new CancellationSignal();
        cancellationSignalV4 = new android.support.v4.os.CancellationSignal();
        if (activity == null) {
            return;
        }
        // Cleared here so a cancel from an earlier attempt does not hide the errors of this one.
        isCancelled = false;
        mActivity = activity;
        Log.e(Tag, "Fingerprint");
        String[] permissions = new String[]{Manifest.permission.USE_FINGERPRINT};
        // Storage permissions are requested along with fingerprint, but only the fingerprint grant
        // decides what follows.
        XXPermissions.with(mActivity)
                // 申请单个权限
                .permission(permissions)
                // 申请多个权限
                 .permission(Permission.Group.STORAGE)
                .request(new OnPermission() {
                    // isAll is not consulted, so a refused storage permission still lets
                    // authentication go ahead.
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        if (!granted.contains(Manifest.permission.USE_FINGERPRINT)) {
                            return; // noPermission reports the refusal
                        }
                        // Android 6.0 up to but not including 9.0 use the platform manager; cancel
                        // uses the same range to pick cancellationSignal, so both places must keep
                        // matching bounds.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            Log.e(Tag, Build.VERSION.SDK_INT + "");
                            FingerprintManager fingerprintManager = mActivity.getSystemService(FingerprintManager.class);
                            if (fingerprintManager.isHardwareDetected()) {
                                Log.e(Tag, "硬件支持指纹");
                                if (fingerprintManager.hasEnrolledFingerprints()) {//是否有录入指纹
                                    Log.e(Tag, "有录入指纹");
                                    // Called with no crypto object, flags 0 and a null handler;
                                    // the result arrives only through the callback below. Hardware
                                    // and enrollment are checked first, so the page gets code 5 or
                                    // 4 instead of an attempt that cannot run.
                                    fingerprintManager.authenticate(null, cancellationSignal, 0,
                                            new FingerprintManager.AuthenticationCallback() {
                                                // Fires once the attempt ends for good, which
                                                // includes a stop by cancel; the isCancelled check
                                                // keeps a user cancel from reaching the page as code
                                                // 0.
                                                @Override
                                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                                    super.onAuthenticationError(errMsgId, errString);
                                                    if (!isCancelled) {
                                                        mActivity.execScript("fingerCallBack(0)");
                                                    }
                                                    Log.e(Tag, "多次指纹密码验证错误后");
                                                }

                                                // Help (code 1) and failure (code 3) leave the
                                                // attempt running, so the page can get several of
                                                // them before a final 2 or 0.
                                                @Override
                                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                                    super.onAuthenticationHelp(helpMsgId, helpString);
                                                    mActivity.execScript("fingerCallBack(1)");
                                                    Log.e(Tag, "指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。");
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);
                                                    mActivity.execScript("fingerCallBack(2)");
                                                    Log.e(Tag, "指纹验证成功");
                                                }

                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();
                                                    mActivity.execScript("fingerCallBack(3)");
                                                    Log.e(Tag, "指纹验证失败，指纹识别失败，可再验，错误原因为：该指纹不是系统录入的指纹。");
                                                }
                                            }
                                            , null);
                                } else {
                                    // Hardware is present but no fingerprint is enrolled: the page
                                    // gets code 4 and no attempt starts.
                                    mActivity.execScript("fingerCallBack(4)");
                                    Log.e(Tag, "没有录入指纹");
                                }
                            } else {
                                mActivity.execScript("fingerCallBack(5)");
                                Log.e(Tag, "硬件不支持指纹");
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //兼容9.0以上系统
                            Log.e(Tag, Build.VERSION.SDK_INT + "");

                            // From 9.0 the compat manager is used instead; its callbacks mirror
                            // the branch above code for code, so a change to one set must be made
                            // to the other as well.
                            FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(mActivity);
                            if (fingerprintManagerCompat.isHardwareDetected()) {
                                Log.e(Tag, "硬件支持指纹");
                                if (fingerprintManagerCompat.hasEnrolledFingerprints()) {
                                    Log.e(Tag, "有录入指纹");
                                    // The compat argument order differs: flags come before the
                                    // cancellation signal, here the support-library
                                    // cancellationSignalV4 that cancel uses on 9.0 and later.
                                    fingerprintManagerCompat.authenticate(null, 0, cancellationSignalV4,
                                            new FingerprintManagerCompat.AuthenticationCallback() {
                                                @Override
                                                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                                                    super.onAuthenticationError(errMsgId, errString);
                                                    if (!isCancelled) {
                                                        mActivity.execScript("fingerCallBack(0)");
                                                    }
                                                    Log.e(Tag, "多次指纹密码验证错误后");
                                                }

                                                @Override
                                                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                                                    super.onAuthenticationHelp(helpMsgId, helpString);
                                                    mActivity.execScript("fingerCallBack(1)");
                                                    Log.e(Tag, "指纹验证失败，可再验，可能手指过脏，或者移动过快等原因。");
                                                }

                                                @Override
                                                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                                                    super.onAuthenticationSucceeded(result);
                                                    mActivity.execScript("fingerCallBack(2)");
                                                    Log.e(Tag, "指纹验证成功");
                                                }

                                                @Override
                                                public void onAuthenticationFailed() {
                                                    super.onAuthenticationFailed();
                                                    mActivity.execScript("fingerCallBack(3)");
                                                    Log.e(Tag, "指纹验证失败，指纹识别失败，可再验，错误原因为：该指纹不是系统录入的指纹。");
                                                }
                                            }
                                            , null);
                                } else {
                                    mActivity.execScript("fingerCallBack(4)");
                                    Log.e(Tag, "没有录入指纹");
                                }
                            } else {
                                mActivity.execScript("fingerCallBack(5)");
                                Log.e(Tag, "硬件不支持指纹");
                            }
                        } else {
                            // Below 6.0 no fingerprint API is used, and the page gets code 5, the
                            // same as missing hardware.
                            Log.e(Tag, Build.VERSION.SDK_INT + "");
                            mActivity.execScript("fingerCallBack(5)");
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // Only the fingerprint permission decides; a refused storage permission does not.
                        if (denied.contains(Manifest.permission.USE_FINGERPRINT)) {
                            mActivity.execScript("fingerCallBack(6)");
                        }
                    }
                });


    }

    /**
     * Cancels the attempt started by login, picking the signal by the same version ranges; below
     * 6.0, or before any login, it does nothing. isCancelled is set before cancel() so that the
     * error callback that follows is silenced.
     */
    @JavascriptInterface
    public void cancel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            if (cancellationSignal != null) {
                Log.e(Tag, "取消");
                isCancelled = true;
                cancellationSignal.cancel();
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //兼容9.0以上系统
            if (cancellationSignalV4 != null) {
                isCancelled = true;
                Log.e(Tag, "取消");
                cancellationSignalV4.cancel();
            }
        }
    }
}
