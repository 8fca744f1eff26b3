/*
 * Update helper that looks up this app's own package info by its package name.
 */
package com.example.android.update;

import android.content.Context;
import android.content.pm.PackageManager;

class AppUtils {

    /** The versionCode of the installed app, or 0 when it can't be read. */
    static int getVersionCode(Context context) {
        try {
            // Flags 0 ask for no extra package details; only versionCode is read.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
