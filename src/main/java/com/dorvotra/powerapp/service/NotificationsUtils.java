/*
 * Reports whether notifications are enabled for this app, using NotificationManagerCompat.
 */
package com.dorvotra.powerapp.service;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationsUtils {
    //是否允许通知
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
