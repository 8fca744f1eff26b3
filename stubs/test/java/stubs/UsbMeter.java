/*
 * Stand-in for the UM25C USB meter, a device: it pairs itself with Robolectric's Bluetooth adapter
 * and talks to the app over Robolectric's shared RFCOMM socket. Test scope only.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the app's two-byte ASCII commands and applies them as the meter does. Like the meter's own
 * main loop, it takes in the commands that arrive within one cycle before it answers a poll ("f0")
 * with one 130-byte frame of its state. Each poll counts as one second of measuring.
 */
public class UsbMeter implements Runnable {
    public static final String ADDRESS = "00:11:22:33:44:55";
    public static final String NAME = "UM25C";
    private static final int PAGES = 6;
    private static final int CYCLE_MILLIS = 200;

    public final BluetoothDevice device;
    /** Every command received, in order. */
    public final List<String> received = new CopyOnWriteArrayList<>();

    // The meter's state; a test may set what it measures and its model word.
    public volatile int model = 2504;
    public volatile int millivolts = 5123;
    public volatile int tenthMilliamps = 12345;
    public volatile int celsius = 25;
    public volatile int dPlus = 270;
    public volatile int dMinus = 265;
    public volatile int chargeMode = 1;
    public volatile int group;
    public volatile int page;
    public volatile boolean rotated;
    public volatile int brightness = 5;
    public volatile int screenOffMinutes = 9;
    /** Recording starts above this current, in 0.01 A. */
    public volatile int cutoff = 10;
    public final double[] groupMah = new double[10];
    public final double[] groupMwh = new double[10];
    public volatile double recordMah;
    public volatile double recordMwh;
    public volatile int recordSeconds;

    private final BluetoothSocket socket;

    /** Pairs the meter with the enabled adapter and starts listening on the app's socket. */
    public UsbMeter() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Thread thread = new Thread(this, "UsbMeter");
        thread.setDaemon(true);
        thread.start();
    }

    /** Drops the link, as when the meter is switched off. */
    public void switchOff() throws IOException {
        shadowOf(socket).getInputStreamFeeder().close();
    }

    @Override
    public void run() {
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        byte[] command = new byte[2];
        try {
            while (true) {
                while (in.available() < 2) {
                    Thread.sleep(5);
                }
                Thread.sleep(CYCLE_MILLIS);
                boolean polled = false;
                while (in.available() >= 2) {
                    in.readFully(command);
                    polled |= apply(new String(command, StandardCharsets.US_ASCII));
                }
                if (polled) {
                    measureOneSecond();
                    out.write(frame());
                    out.flush();
                }
            }
        } catch (IOException | InterruptedException e) {
            // the link is gone
        }
    }

    /** Applies one command; true for a poll. */
    private boolean apply(String command) {
        received.add(command);
        char op = command.charAt(0);
        int arg = Character.digit(command.charAt(1), 16);
        switch (op) {
            case 'f':
                if (arg == 1) page = (page + 1) % PAGES;
                if (arg == 2) rotated = !rotated;
                if (arg == 3) page = (page + PAGES - 1) % PAGES;
                if (arg == 4) {
                    groupMah[group] = 0;
                    groupMwh[group] = 0;
                }
                return arg == 0;
            case 'A':
                group = arg;
                break;
            case 'B':
                cutoff = arg;
                break;
            case 'C':
                cutoff = 16 + arg;
                break;
            case 'D':
                brightness = arg;
                break;
            case 'E':
                screenOffMinutes = arg;
                break;
        }
        return false;
    }

    private int milliwatts() {
        return (int) ((long) millivolts * tenthMilliamps / 10000);
    }

    private void measureOneSecond() {
        double mah = tenthMilliamps / 10.0 / 3600;
        double mwh = milliwatts() / 3600.0;
        groupMah[group] += mah;
        groupMwh[group] += mwh;
        if (tenthMilliamps / 100 > cutoff) {
            recordSeconds++;
            recordMah += mah;
            recordMwh += mwh;
        }
    }

    /** One frame at the offsets the app decodes. */
    private byte[] frame() {
        byte[] f = new byte[130];
        put(f, 0, 2, model);
        put(f, 2, 2, millivolts);
        put(f, 4, 2, tenthMilliamps);
        put(f, 6, 4, milliwatts());
        put(f, 10, 2, celsius);
        put(f, 12, 2, celsius * 9 / 5 + 32);
        put(f, 14, 2, group);
        for (int g = 0; g < 10; g++) {
            put(f, 16 + g * 8, 4, (int) groupMah[g]);
            put(f, 20 + g * 8, 4, (int) groupMwh[g]);
        }
        put(f, 96, 2, dPlus);
        put(f, 98, 2, dMinus);
        put(f, 100, 2, chargeMode);
        put(f, 102, 4, (int) recordMah);
        put(f, 106, 4, (int) recordMwh);
        put(f, 110, 2, cutoff);
        put(f, 112, 4, recordSeconds);
        put(f, 118, 2, screenOffMinutes);
        put(f, 120, 2, brightness);
        put(f, 122, 4, tenthMilliamps == 0 ? 9999999 : (int) ((long) millivolts * 100 / tenthMilliamps));
        put(f, 126, 2, page);
        return f;
    }

    private static void put(byte[] frame, int offset, int length, int value) {
        for (int i = length - 1; i >= 0; i--, value >>>= 8) {
            frame[offset + i] = (byte) value;
        }
    }
}
