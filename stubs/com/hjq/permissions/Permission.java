/*
 * Stand-in for the XXPermissions library, which no registry here serves.
 * Permission name constants (the android.Manifest.permission values) and groups of them.
 */
package com.hjq.permissions;

import android.Manifest;

public final class Permission {
    public static final String CAMERA = Manifest.permission.CAMERA;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Permission() {
    }

    public static final class Group {
        public static final String[] STORAGE = new String[] {
                READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE };

        private Group() {
        }
    }
}
