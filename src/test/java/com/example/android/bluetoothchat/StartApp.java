/*
 * Runs the app through AppHarness's connect() and five tick() calls, prints the activity title and
 * subtitle, then prints the resource name and shown text of each listed readout view, and finally
 * renders the whole window to a PNG. A view drawn into a bitmap only yields real pixels because
 * the class runs under Robolectric's NATIVE graphics mode.
 */
package com.example.android.bluetoothchat;

import android.graphics.Bitmap;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The README's start: run with mvn -B test -Dtest=StartApp (not part of the test run). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {

    @Test
    public void run() throws Exception {
        connect();
        for (int second = 0; second < 5; second++) {
            tick();
        }
        int[] readouts = {R.id.textViewUdata, R.id.textViewIdata, R.id.textViewPdata, R.id.textViewRdata,
                R.id.temper2, R.id.textViewArrdata, R.id.mAH, R.id.mWH, R.id.value_mAh, R.id.value_mWh,
                R.id.textViewMdata, R.id.textViewSetI, R.id.usb1_value, R.id.usb2_value, R.id.charge_mode};
        System.out.println(activity.getTitle() + " - " + subtitle());
        for (int id : readouts) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + text(id));
        }

        // Measuring and laying out with EXACTLY specs fixes the window at 1080 by 1920 pixels, the
        // bitmap's own size, whatever size Robolectric gave it, so the full screen fills the PNG.
        View screen = activity.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root;
        // FileOutputStream throws if the target folder does not exist.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved to target/screen.png");
    }
}
