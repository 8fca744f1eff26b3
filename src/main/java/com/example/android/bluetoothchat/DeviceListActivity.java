/*
 * Builds a picker list from the adapter's bonded devices and, on demand, from a discovery scan
 * whose ACTION_FOUND broadcasts arrive through mReceiver. Each row is a device name and address
 * joined by a newline, and a tap cuts the address back off the row's text and returns it. The
 * receiver lives from onCreate to onDestroy, where any scan still running is also cancelled.
 */
package com.example.android.bluetoothchat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Lists the paired devices and, after a scan, the devices found. A tap returns the device's MAC
 * address in EXTRA_DEVICE_ADDRESS with RESULT_OK; leaving without a tap gives RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    /** A MAC address such as 00:11:22:33:AA:BB ends each list entry. */
    private static final int ADDRESS_LENGTH = 17;

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        // Set first, so backing out before any tap reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        mDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.message);
        ListView devices = (ListView) findViewById(R.id.devices);
        devices.setAdapter(mDevicesArrayAdapter);
        devices.setOnItemClickListener(mDeviceClickListener);
        // A scan already running is cancelled, so each press restarts discovery.
        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mBtAdapter.isDiscovering()) {
                    mBtAdapter.cancelDiscovery();
                }
                mBtAdapter.startDiscovery();
            }
        });

        // Found devices arrive as broadcasts for as long as the activity lives.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        // Bonded devices go in first, so they head the list.
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            addDevice(device);
        }
    }

    /** Each entry ends with the address that a tap returns. */
    private void addDevice(BluetoothDevice device) {
        mDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery belongs to the adapter and would keep running after this screen is gone.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The scan is stopped before the address goes back, since a connection attempt
            // follows.
            mBtAdapter.cancelDiscovery();
            String info = ((TextView) v).getText().toString();
            Intent intent = new Intent();
            // Relies on every row ending with the address, as addDevice builds it. Example: a row
            // "UM25C\n" plus a 17-character address is 23 characters long, so substring(6) yields
            // just the address.
            intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - ADDRESS_LENGTH));
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    /** Adds each device that a scan finds and that is not already listed as paired. */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Bonded devices are already listed from onCreate, so they are skipped; a broadcast
            // without a device is ignored.
            if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                addDevice(device);
            }
        }
    };
}
