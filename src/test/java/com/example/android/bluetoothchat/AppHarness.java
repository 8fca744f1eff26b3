/*
 * Base for the Robolectric tests: start() runs MainActivity through its lifecycle, and connect()
 * walks the device-picker flow by hand, because Robolectric records started activities instead of
 * launching them. Bluetooth threads post to the main looper, so every waiting helper idles that
 * looper in a loop until the expected text or command appears. The activity and meter fields are
 * shared by all helpers and are set by start() and connect().
 */
package com.example.android.bluetoothchat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.UsbMeter;

/** Starts the app as the launcher does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected MainActivity activity;
    protected UsbMeter meter;

    protected MainActivity start() {
        // setup() runs create, start and resume; calling start() again replaces the activity,
        // which tests use as a restart.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity;
    }

    /** Starts the app with the meter paired and connects to it through the Connect button. */
    protected void connect() throws Exception {
        meter = new UsbMeter();
        start();
        click(R.id.bluetoothbutton);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the very intent the app asked for, its first row is tapped, and
        // its result is fed back into MainActivity by hand.
        Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
        shadowOf((ListView) list.findViewById(R.id.devices)).performItemClick(0);
        shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Returns only once the action bar subtitle shows the connection.
        waitFor(() -> "connected to UM25C".equals(subtitle()));
    }

    /** One second passes: the app polls and the meter's answer is shown (it records above cutoff). */
    protected void tick() {
        // The expected time is fixed before time passes; example: recordSeconds 1 makes it wait
        // for "00:00:03".
        String shown = String.format("00:00:%02d", meter.recordSeconds + 2);
        // Advances the looper's clock by one second so the delayed poll messages run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> shown.equals(text(R.id.textViewMdata)));
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Bounded by wall-clock time, 10 s, not by the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Idling runs messages the Bluetooth threads posted, and the short sleep gives those
            // threads time to work before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Runs whatever the click posted before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String text(int id) {
        View view = activity.findViewById(id);
        return ((TextView) view).getText().toString();
    }

    protected String subtitle() {
        CharSequence subtitle = activity.getActionBar().getSubtitle();
        // Null when no subtitle is set.
        return subtitle == null ? null : subtitle.toString();
    }

    /** Waits until the meter got the command, and asserts it was the last one. */
    protected void assertSent(String command) {
        // Example: received [f1, f2] passes assertSent("f2") but fails assertSent("f1"), since f1
        // was sent but not last.
        waitFor(() -> meter.received.contains(command));
        assertEquals(command, meter.received.get(meter.received.size() - 1));
    }
}
