/*
 * Stand-in for the XXPermissions library, which no registry here serves.
 * Callback told which of the requested permissions were granted and which were denied.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermission {
    /** Some or all permissions were granted; isAll is true when none was denied. */
    void hasPermission(List<String> granted, boolean isAll);

    /** Some permissions were denied; quick is always false in this stand-in. */
    void noPermission(List<String> denied, boolean quick);
}
