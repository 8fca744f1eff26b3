/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** An axis: its range, its label colour and the formatter of its end labels. */
public class AxisBase {
    /**
     * Fixed 0 to 1 until set; MPAndroidChart instead computes an unset axis range from the data.
     */
    private float axisMinimum = 0f;
    private float axisMaximum = 1f;
    private int textColor = Color.BLACK;
    private IAxisValueFormatter valueFormatter;

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMinValue(float min) {
        axisMinimum = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaximum = max;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public String getFormattedLabel(float value) {
        // Without a formatter the stub prints Java's float text, 5.0 for 5, whereas MPAndroidChart
        // falls back to its default decimal formatter.
        return valueFormatter != null ? valueFormatter.getFormattedValue(value, this) : String.valueOf(value);
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    // Grid lines, label counts and spacing are not drawn by the stand-in.
    public void setAxisLineWidth(float width) {
    }

    public void setGranularity(float granularity) {
    }

    public void setGranularityEnabled(boolean enabled) {
    }

    public void setLabelCount(int count) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }
}
