/*
 * Tests the update flow end to end against an UpdateServer that serves a temporary folder over
 * HTTPS. Each test first writes a version JSON with publish(), then either starts the app and
 * waits for its check to finish (startApp) or calls UpdateChecker.checkForNotification directly,
 * and checks the dialogs, notifications and intents that follow. The server is built and started
 * before each test and stopped after it, so every test sees a fresh folder and the JVM's proxy
 * settings are restored between tests.
 */
package com.example.android.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.example.android.bluetoothchat.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import stubs.UpdateServer;

public class UpdateTest extends AppHarness {
    /**
     * Written into the JSON's url field; the notification's intent must carry it unchanged. Its
     * host is the name UpdateServer's certificate is made for, so the HTTPS request is accepted.
     */
    private static final String APK_URL = "https://updates.example/apk/um25c.apk";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The download test compares the saved update.apk with these bytes byte for byte, so they need
     * not form a real package.
     */
    private final byte[] apk = "PK\3\4 not really an apk".getBytes(StandardCharsets.US_ASCII);

    @Before
    public void serve() throws Exception {
        // UpdateServer maps a request path onto this root folder, so a file at apk/um25c.apk
        // answers the /apk/um25c.apk path of APK_URL.
        File dir = folder.newFolder("apk");
        Files.write(new File(dir, "um25c.apk").toPath(), apk);
        server = new UpdateServer(folder.getRoot());
        server.start();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    /**
     * Replaces the JSON served at /apk/um25c.json; a second call in the same test overwrites the
     * first, which sameVersionOrIncompleteJsonShowsNothing relies on.
     */
    private void publish(String json) throws Exception {
        Files.write(new File(folder.getRoot(), "apk/um25c.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The callers pick versionCode against the installed one: the current code plus one for a
     * newer release, the current code itself for no update.
     */
    private static String json(int versionCode) {
        return "{\"updateMessage\":\"Faster polls\",\"url\":\"" + APK_URL + "\",\"versionCode\":" + versionCode
                + ",\"versionName\":\"2.3.0\"}";
    }

    /** Starts the app, which checks for an update, and waits until the check is done. */
    private AlertDialog startApp() {
        start();
        // ProgressDialog is itself an AlertDialog, so the instanceof test is what tells the
        // check's progress dialog from the update dialog. The wait ends once a different dialog is
        // latest or the progress dialog is gone. If no dialog has been shown at all, the latest
        // dialog is null, the condition holds at once and null is returned.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        // A latest dialog that is still the progress dialog means the check ended without showing
        // an update dialog, which is reported as null.
        return latest instanceof ProgressDialog ? null : latest;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void newerVersionShowsDialogAndNotificationWhoseTapDownloads() throws Exception {
        // One above the installed version code, so the served release counts as newer.
        publish(json(AppUtils.getVersionCode(app) + 1));
        AlertDialog dialog = startApp();
        assertEquals("New version 2.3.0", shadowOf(dialog).getTitle().toString());
        assertEquals("Faster polls", shadowOf(dialog).getMessage().toString());
        assertEquals(1, notifications().size());
        // The notification's PendingIntent is read back through its shadow to get the Intent that
        // a tap would send.
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(DownloadService.class.getName(), tap.getComponent().getClassName());
        assertEquals(APK_URL, tap.getStringExtra("url"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click only queues its work on the main looper; idling it runs that work so the
        // service start is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric records a started service without running it, so the test builds
        // DownloadService itself and calls onHandleIntent on this thread, which makes the download
        // finish before the asserts.
        DownloadService service = Robolectric.buildService(DownloadService.class, download).create().get();
        service.onHandleIntent(download);
        assertArrayEquals(apk, Files.readAllBytes(new File(app.getFilesDir(), "update.apk").toPath()));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered through the app's FileProvider authority, and the read-permission
        // flag checked next is what lets the installer open that content URI.
        assertEquals("com.example.um25c.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void notificationCheckPostsOnlyTheNotification() throws Exception {
        publish(json(AppUtils.getVersionCode(app) + 1));
        // Unlike startApp, this path is expected to post the notification alone, so the test waits
        // for it and then checks that no dialog appeared.
        UpdateChecker.checkForNotification(app);
        waitFor(() -> !notifications().isEmpty());
        assertEquals(1, notifications().size());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void sameVersionOrIncompleteJsonShowsNothing() throws Exception {
        publish(json(AppUtils.getVersionCode(app)));
        assertEquals(null, startApp());
        // A JSON without url and versionName must also show nothing, even though it carries
        // versionCode 99.
        publish("{\"updateMessage\":\"Faster polls\",\"versionCode\":99}");
        assertEquals(null, startApp());
        assertTrue(notifications().isEmpty());
    }
}
