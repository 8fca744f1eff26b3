/*
 * Starts an update check in one of two modes: checkForDialog shows a progress dialog and then both
 * a dialog and a notification for an update, while checkForNotification runs silently and only
 * notifies. A null context is logged and no check starts.
 */
package com.example.android.update;

import android.content.Context;
import android.util.Log;

public class UpdateChecker {
    public static void checkForDialog(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, 1, true)
                    .execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }

    public static void checkForNotification(Context context) {
        if (context != null) {
            new CheckUpdateTask(context, 2, false)
                    .execute();
        } else {
            Log.e("UpdateChecker", "The arg context is null");
        }
    }
}
