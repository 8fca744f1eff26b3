/*
 * IntentService that handles one intent at a time on its worker thread. It streams the APK from
 * the intent's "url" extra into update.apk under getFilesDir(), then opens the package installer
 * on that file through a content URI. intent() builds the start intent that UpdateDialog and
 * NotificationHelper use. A download error is only logged, and no installer is started.
 */
package com.example.android.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK at the intent's url into the app's files and hands it to the installer through
 * UpdateApkFileProvider.
 */
public class DownloadService extends IntentService {

    private static final String EXTRA_URL = "url";

    public DownloadService() {
        super("DownloadService");
    }

    static Intent intent(Context context, String apkUrl) {
        return new Intent(context, DownloadService.class).putExtra(EXTRA_URL, apkUrl);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A fixed file name, so each download overwrites the previous one.
        File apk = new File(getFilesDir(), "update.apk");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(intent.getStringExtra(EXTRA_URL)).openConnection();
            // Both streams close at the end of this block, even on error; the copy moves up to
            // 8192 bytes per read until read returns -1.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            // Returns before the installer step, so a failed download never reaches it.
            Log.e("UpdateChecker", "download error");
            return;
        } finally {
            if (connection != null) {
                // Disconnects on success and failure alike.
                connection.disconnect();
            }
        }
        // The authority is the package name plus ".fileprovider" and has to match the provider
        // registered for the app; the content URI lets another app read a file in private storage.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apk);
        // NEW_TASK is needed to start an activity from a Service context, and the read grant lets
        // the installer open the content URI.
        startActivity(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }
}
