/*
 * Posts one update notification whose tap starts DownloadService for the given APK URL through a
 * PendingIntent. On Android O and later it first creates the "update" channel, named after the
 * app, because notifications there need a channel.
 */
package com.example.android.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.example.um25c.R;

class NotificationHelper {

    private static final String CHANNEL_ID = "update";
    private static final int NOTIFICATION_ID = 1;

    private final Context mContext;

    NotificationHelper(Context context) {
        mContext = context;
    }

    /** Posts the update message; a tap downloads and installs apkUrl. */
    void showNotification(String updateMessage, String apkUrl) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id is allowed, so this runs on
            // every call.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        // Request code 0 and the same service intent map to one PendingIntent; FLAG_UPDATE_CURRENT
        // swaps in the latest apkUrl extra instead of keeping the old one.
        PendingIntent download = PendingIntent.getService(mContext, 0,
                DownloadService.intent(mContext, apkUrl), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setSmallIcon(R.drawable.logo)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText(updateMessage)
                .setContentIntent(download)
                .setAutoCancel(true);
        // The fixed id 1 makes a later update notification replace an earlier one rather than
        // stack; auto-cancel removes it once tapped.
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
