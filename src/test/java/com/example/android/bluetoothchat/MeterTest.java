/*
 * Robolectric tests that connect the app to a UsbMeter through the real picker flow and then drive
 * it tick by tick. Each test starts from connect() or a bare start(), changes meter fields, and
 * checks the readouts, the chart, the exported sheet or the commands the meter received.
 * fragmentField reads the fragment's private fields by reflection where the screen doesn't show a
 * result.
 */
package com.example.android.bluetoothchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import stubs.UsbMeter;

public class MeterTest extends AppHarness {

    @Test
    public void deviceListShowsPairedAndFoundDevicesAndConnects() throws Exception {
        meter = new UsbMeter();
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.devices);
        // The paired meter is listed as its name, a newline and its address.
        assertEquals("UM25C\n" + UsbMeter.ADDRESS, devices.getAdapter().getItem(0));
        list.findViewById(R.id.button_scan).performClick();
        BluetoothDevice found = ShadowBluetoothDevice.newInstance("AA:BB:CC:DD:EE:FF");
        // An unbonded device from a scan broadcast becomes the second row.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, devices.getAdapter().getCount());
        // Leaving without a tap keeps the RESULT_CANCELED set in onCreate.
        list.onBackPressed();
        assertEquals(DeviceListActivity.RESULT_CANCELED, shadowOf(list).getResultCode());

        connect();
        // After the picker flow the app toasts the connected device's name.
        assertEquals("Connected to UM25C", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameFillsReadoutsAndEachRecordedTickAddsAChartPoint() throws Exception {
        connect();
        // Meter values are set before the ticks, so the polled frames carry them.
        meter.groupMah[0] = 1500;
        meter.groupMwh[0] = 7600;
        meter.recordMah = 1234;
        meter.recordMwh = 123456;
        tick();
        tick();
        assertEquals("05.123V", text(R.id.textViewUdata));
        assertEquals("1.2345A", text(R.id.textViewIdata));
        assertEquals("06.324W", text(R.id.textViewPdata));
        assertEquals("0004.1Ω", text(R.id.textViewRdata));
        assertEquals("25℃/77℉", text(R.id.temper2));
        assertEquals("0", text(R.id.textViewArrdata));
        assertEquals("01500mAh", text(R.id.mAH));
        assertEquals("07603mWh", text(R.id.mWH));
        assertEquals("01234mAh", text(R.id.value_mAh));
        // recordMwh 123456 is expected as 99999mWh, so this readout shows no more than five
        // digits.
        assertEquals("99999mWh", text(R.id.value_mWh));
        assertEquals("00:00:03", text(R.id.textViewMdata));
        assertEquals("2.70V", text(R.id.usb1_value));
        assertEquals("2.65V", text(R.id.usb2_value));
        assertEquals("QC2.0    ", text(R.id.charge_mode));
        assertEquals("0.10A", text(R.id.textViewSetI));

        LineChart chart = activity.findViewById(R.id.lineChart);
        List<Entry> volts = chart.getData().getDataSets().get(0).getEntries();
        // Two ticks chart one point and two more ticks add two, so after the first tick each tick
        // adds one point.
        assertEquals(1, volts.size());
        assertEquals(5.123f, volts.get(0).getY(), 1e-6);
        // 12000 mV shows as 12 V on the third point.
        meter.millivolts = 12000;
        tick();
        tick();
        volts = chart.getData().getDataSets().get(0).getEntries();
        assertEquals(3, volts.size());
        assertEquals(12f, volts.get(2).getY(), 1e-6);
        // Dataset 1 holds the current, still 1.2345 A.
        assertEquals(1.2345f, chart.getData().getDataSets().get(1).getEntries().get(2).getY(), 1e-6);
    }

    @Test
    public void outOfRangeReadingsKeepTheLastAcceptedOnesAndShortFramesChangeNothing() throws Exception {
        connect();
        tick();
        // With millivolts at 3000 and tenthMilliamps at 50000 the readouts keep the values from
        // the previous tick.
        meter.millivolts = 3000;
        meter.tenthMilliamps = 50000;
        tick();
        assertEquals("05.123V", text(R.id.textViewUdata));
        assertEquals("1.2345A", text(R.id.textViewIdata));

        Handler handler = (Handler) fragmentField("mHandler");
        // The fragment's handler gets a what-2 message whose length 127 differs from FRAME_LENGTH,
        // and the readout is expected to stay as it was.
        handler.obtainMessage(2, 127, -1, new byte[130]).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05.123V", text(R.id.textViewUdata));
    }

    @Test
    public void buttonsSendPageRotateAndClearOnlyOnOk() throws Exception {
        connect();
        // Next sends f1 and moves the meter to page 1; Group sends f3 and brings it back to page
        // 0.
        click(R.id.buttonNext);
        assertSent("f1");
        assertEquals(1, meter.page);
        click(R.id.buttonRotate);
        assertSent("f2");
        assertTrue(meter.rotated);
        click(R.id.buttonGroup);
        assertSent("f3");
        assertEquals(0, meter.page);

        meter.groupMah[0] = 100;
        click(R.id.buttonClear);
        // The first dialog's positive button sends nothing: f3 is still the command before f4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.buttonClear);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The clearing action sits on the negative button, which is labelled OK.
        assertEquals("OK", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertSent("f4");
        assertEquals("f3", meter.received.get(meter.received.size() - 2));
        // groupMah[0] was set to 100 and is expected to be zero after the clear.
        assertEquals(0, meter.groupMah[0], 0);
    }

    @Test
    public void groupSpinnerAndSeekBarsSetTheMeter() throws Exception {
        connect();
        Spinner groups = activity.findViewById(R.id.spinner2);
        // Position 4 sends A3 and sets the meter to group 3.
        groups.setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertSent("A3");
        assertEquals(3, meter.group);
        groups.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Each release sends one command: brightness 2 as D2, and 7 screen-off minutes as E7.
        release(R.id.seek1, 2);
        assertSent("D2");
        assertEquals(2, meter.brightness);
        assertEquals("2", text(R.id.id_tv1));
        release(R.id.seek2, 7);
        assertSent("E7");
        assertEquals(7, meter.screenOffMinutes);
        // The cutoff bar sends Bc for 12 and C9 for 25, and 25 reads as 0.25A.
        release(R.id.seek_setI, 12);
        assertSent("Bc");
        assertEquals(12, meter.cutoff);
        release(R.id.seek_setI, 25);
        assertSent("C9");
        assertEquals(25, meter.cutoff);
        assertEquals("0.25A", text(R.id.textViewSetI));
        assertEquals(6, meter.received.size());
    }

    private void release(int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        bar.setProgress(progress);
        // setProgress never calls onStopTrackingTouch, so the release is invoked by hand as a
        // lifting finger would trigger it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void commandsWhileNotConnectedToastAndSendNothing() throws Exception {
        meter = new UsbMeter();
        start();
        assertEquals("not connected", subtitle());
        click(R.id.buttonNext);
        // Both commands are refused; the latest toast is not_connected and the meter receives
        // nothing.
        release(R.id.seek1, 3);
        assertEquals(activity.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        assertTrue(meter.received.isEmpty());
    }

    @Test
    public void lostConnectionStopsThePolls() throws Exception {
        connect();
        tick();
        // The meter cutting the link ends the read loop, which is expected to toast and bring the
        // subtitle back to not connected.
        meter.switchOff();
        waitFor(() -> "not connected".equals(subtitle()));
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
        int sent = meter.received.size();
        // Three seconds of looper time with no new command and no new toast show that polling
        // stopped with the connection.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("Device connection was lost", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, meter.received.size());
    }

    @Test
    public void exportWritesOneRowPerRecordedSample() throws Exception {
        File file = new File("/mnt/sdcard/UM25C.xls");
        // Removes a sheet from an earlier run so this one is freshly written.
        file.delete();
        connect();
        tick();
        tick();
        tick();
        click(R.id.filebutton);
        assertEquals("UM25C.xls generated successfully", ShadowToast.getTextOfLatestToast());
        Sheet sheet = Workbook.getWorkbook(file).getSheet("UM25");
        assertEquals("Voltage-Current", sheet.getCell(0, 0).getContents());
        assertEquals("Voltage(V)", sheet.getCell(1, 1).getContents());
        // A title row, a header row and two data rows: three ticks give two samples, one fewer
        // than the ticks, as with the chart points.
        assertEquals(4, sheet.getRows());
        for (int row = 2; row < 4; row++) {
            // Column 0 holds the time, 1 and 2 volts and amps, 3 and 4 the usb1 and usb2 values,
            // and 5 the date.
            assertTrue(sheet.getCell(0, row).getContents().matches("\\d\\d:\\d\\d:\\d\\d"));
            assertEquals(5.123, ((jxl.NumberCell) sheet.getCell(1, row)).getValue(), 1e-9);
            assertEquals(1.2345, ((jxl.NumberCell) sheet.getCell(2, row)).getValue(), 1e-9);
            assertEquals(2.7, ((jxl.NumberCell) sheet.getCell(3, row)).getValue(), 1e-9);
            assertEquals(2.65, ((jxl.NumberCell) sheet.getCell(4, row)).getValue(), 1e-9);
            assertTrue(sheet.getCell(5, row).getContents().matches("\\d{4}-\\d\\d-\\d\\d"));
        }
    }

    @Test
    public void genuineMeterPassesTheProbesAndAnyOtherModelIsFlagged() throws Exception {
        connect();
        // With model 2505, once f0 commands are filtered out, the meter receives E0, E9, E0, E9,
        // then Bb, Ba, Bb, Ba over 23 ticks.
        meter.model = 2505;
        for (int second = 0; second < 23; second++) {
            tick();
        }
        assertEquals(List.of("E0", "E9", "E0", "E9", "Bb", "Ba", "Bb", "Ba"),
                meter.received.stream().filter(c -> !c.equals("f0")).collect(java.util.stream.Collectors.toList()));
        // Wrong_flag_h stays false for 2505 and turns true after one tick with 2504.
        assertEquals(false, fragmentField("Wrong_flag_h"));
        meter.model = 2504;
        tick();
        assertEquals(true, fragmentField("Wrong_flag_h"));
    }

    private Object fragmentField(String name) throws Exception {
        // Reads a private field of the fragment that MainActivity put at android.R.id.content.
        Field field = BluetoothChatFragment.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
