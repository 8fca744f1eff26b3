/*
 * Shows an AlertDialog offering an update: the title takes the version name, the update button
 * starts DownloadService for the APK URL, and the cancel button only dismisses.
 */
package com.example.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.example.um25c.R;

class UpdateDialog {

    /** Offers the new version; its update button downloads and installs apkUrl. */
    static void show(final Context context, String versionName, String content, final String apkUrl) {
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.android_auto_update_dialog_title, versionName))
                .setMessage(content)
                .setPositiveButton(R.string.android_auto_update_dialog_btn_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The service does the download and install; the dialog closes on either
                        // button.
                        context.startService(DownloadService.intent(context, apkUrl));
                    }
                })
                .setNegativeButton(R.string.android_auto_update_dialog_btn_cancel, null)
                .show();
    }
}
