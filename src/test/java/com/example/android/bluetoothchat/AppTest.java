/*
 * Robolectric tests of the app without a meter connection. They cover the saved and picked
 * language, missing, off or refused Bluetooth, the menu and about box, a failing export, adapter
 * state broadcasts and two conversion helpers. Each test sets the shadow adapter's enabled flag
 * before start(), because the app's start differs with it.
 */
package com.example.android.bluetoothchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AppTest extends AppHarness {

    private static void bluetooth(boolean on) {
        // Sets the shadow default adapter's enabled flag before the app looks at it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    @Test
    public void startsWithTheSavedLanguage() {
        // commit() writes synchronously, so the saved language is in place before the activity is
        // created.
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE)
                .edit().putString("language", "Deutsch").commit();
        bluetooth(true);
        start();
        assertEquals("Nächste Seite", text(R.id.buttonNext));
        assertEquals("Spannung-Strom-Graph", text(R.id.textViewcurve));
        assertEquals("not connected", subtitle());
    }

    @Test
    public void withoutBluetoothItToastsAndFinishes() {
        // Makes the app see no Bluetooth support at all.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Only create() runs; MainActivity's comment explains that the fragment finishes the
        // activity during it.
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(activity.isFinishing());
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndLeavesWhenRefused() {
        bluetooth(false);
        start();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Refusing the enable request toasts and finishes the activity.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(activity.getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // A fresh start where the request is granted: the app stays open, and a command without a
        // connection only toasts not_connected.
        start();
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        click(R.id.buttonNext);
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickedLanguageRelabelsTheScreenAndIsRestored() {
        bluetooth(true);
        start();
        Spinner languages = activity.findViewById(R.id.spinner);
        // Index 2 picks Russian, going by the labels asserted below; idle() lets the posted
        // selection callback run.
        languages.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("СЛЕД СТРАН-ЦА", text(R.id.buttonNext));
        assertEquals("Напряж:", text(R.id.textViewU));
        assertEquals(" Ток", text(R.id.current));
        assertEquals("9 м", text(R.id.id_tv3));

        // The restart shows the stored choice without touching the spinner.
        start();
        assertEquals("СЛЕД СТРАН-ЦА", text(R.id.buttonNext));
        assertEquals("График Напряжение-Ток", text(R.id.textViewcurve));
    }

    @Test
    public void menuTogglesChineseAndEnglishAndHelpToasts() {
        bluetooth(true);
        start();
        // The first menu click switches the labels to Chinese.
        shadowOf(activity).clickMenuItem(R.id.language);
        assertEquals("下一页", text(R.id.buttonNext));
        assertEquals("电压曲线", text(R.id.voltage));
        // The menu is rebuilt so its icon follows the language; ic_china is expected afterwards.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuItem language = shadowOf(activity).getOptionsMenu().findItem(R.id.language);
        assertEquals(R.drawable.ic_china, shadowOf(language.getIcon()).getCreatedFromResId());
        // Help toasts app_exit while Chinese is shown, and app_exit2 after switching back to
        // English.
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.language);
        assertEquals("Next     page ", text(R.id.buttonNext));
        shadowOf(activity).clickMenuItem(R.id.help);
        assertEquals(activity.getString(R.string.app_exit2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutBoxShowsTheVersionAndOpensTheShop() {
        bluetooth(true);
        start();
        click(R.id.helpbutton);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_exit2), shadowOf(about).getTitle().toString());
        // Only the prefix is checked, so text after the version doesn't matter.
        assertTrue(shadowOf(about).getMessage().toString().startsWith("Version:2.2.0"));
        // The negative button is the one that opens the shop page.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shop = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://shop.example/store", shop.getDataString());
    }

    @Test
    public void failedExportToastsTheFailure() {
        // A directory at the export path makes opening it for writing fail with "(Is a
        // directory)", which the app puts into its toast; the finally removes the directory again.
        File blocked = new File("/mnt/sdcard/UM25C.xls");
        // Clears a file left by an earlier run, so mkdirs can create the directory.
        blocked.delete();
        assertTrue(blocked.mkdirs());
        try {
            bluetooth(true);
            start();
            click(R.id.filebutton);
            assertTrue(ShadowToast.showedToast("Exception:java.io.FileNotFoundException: " + blocked + " (Is a directory)"));
        } finally {
            blocked.delete();
        }
    }

    @Test
    public void stateBroadcastWithoutAStateWarns() {
        bluetooth(true);
        start();
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        // Without the EXTRA_STATE extra the app toasts app_exit.
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.app_exit), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hexAndByteHelpers() {
        // Each pair of hex digits becomes one character: "41" and "42" give "AB".
        assertEquals("AB", BluetoothChatFragment.hexStr2Str("4142"));
        // Each byte becomes two upper-case hex digits and a space; (byte) 0xFF is -1 yet prints as
        // FF.
        assertEquals("0A FF ", new BluetoothChatFragment().bytes2String(new byte[] {0x0A, (byte) 0xFF}));
    }
}
