/*
 * Stand-in for the XXPermissions library, which no registry here serves.
 * Builder that collects permission names and requests the missing ones from Android through
 * a headless Fragment (tag "XXPermissions"), then reports granted and denied lists.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public final class XXPermissions {
    public static final String FRAGMENT_TAG = "XXPermissions";

    private static int sNextRequestCode = 1;

    private final Activity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (permission != null && !mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        return this;
    }

    public void request(OnPermission callback) {
        final List<String> asked = new ArrayList<>(mPermissions);
        List<String> missing = new ArrayList<>();
        for (String permission : asked) {
            if (mActivity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.hasPermission(asked, true);
            return;
        }
        final PermissionFragment fragment = new PermissionFragment();
        fragment.mAsked = asked;
        fragment.mMissing = missing.toArray(new String[0]);
        fragment.mCallback = callback;
        synchronized (XXPermissions.class) {
            fragment.mRequestCode = sNextRequestCode++;
            if (sNextRequestCode > 0xff) {
                sNextRequestCode = 1;
            }
        }
        // Fragment transactions must run on the main thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentManager manager = mActivity.getFragmentManager();
                manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
        });
    }

    /** Headless fragment that asks Android for the missing permissions and hands back the result. */
    public static class PermissionFragment extends Fragment {
        private List<String> mAsked;
        private String[] mMissing;
        private OnPermission mCallback;
        private int mRequestCode;

        public PermissionFragment() {
        }

        public int getRequestCode() {
            return mRequestCode;
        }

        public String[] getRequestedPermissions() {
            return mMissing == null ? new String[0] : mMissing.clone();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (mCallback == null) {
                // Recreated by the system without a caller: nothing to report to.
                // The add transaction is still running here, so the removal is queued.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(mMissing, mRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != mRequestCode || mCallback == null) {
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String permission : mAsked) {
                if (!Arrays.asList(mMissing).contains(permission)
                        || isGrantedNow(permission, permissions, grantResults)) {
                    granted.add(permission);
                } else {
                    denied.add(permission);
                }
            }
            OnPermission callback = mCallback;
            mCallback = null;
            if (denied.isEmpty()) {
                callback.hasPermission(granted, true);
            } else {
                if (!granted.isEmpty()) {
                    callback.hasPermission(granted, false);
                }
                // quick is always false here, while XXPermissions passes true for a permission
                // denied for good, so callers never meet that case through this stub.
                callback.noPermission(denied, false);
            }
            FragmentManager manager = getFragmentManager();
            if (manager != null) {
                manager.beginTransaction().remove(this).commitNowAllowingStateLoss();
            }
        }

        private static boolean isGrantedNow(String permission, String[] permissions, int[] results) {
            if (permissions == null || results == null) {
                return false;
            }
            for (int i = 0; i < permissions.length && i < results.length; i++) {
                if (permission.equals(permissions[i])) {
                    return results[i] == PackageManager.PERMISSION_GRANTED;
                }
            }
            return false;
        }
    }
}
