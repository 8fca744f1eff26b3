/*
 * Launcher activity that adds BluetoothChatFragment as the whole content view and then asks
 * UpdateChecker to check for a new version.
 */
package com.example.android.bluetoothchat;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.example.android.update.UpdateChecker;

/**
 * The launcher activity: hosts BluetoothChatFragment under the framework action bar and checks for
 * an update at start.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment from saved state, so adding it
        // again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new BluetoothChatFragment())
                    .commit();
            // The fragment's onCreate runs now, so that when it finishes the activity (no
            // Bluetooth adapter) the activity is never started.
            getSupportFragmentManager().executePendingTransactions();
        }
        // Runs on every creation, including after a configuration change.
        UpdateChecker.checkForDialog(this);
    }
}
