/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/** One series, drawn as a plain line against the axis it depends on; the label is not shown. */
public class LineDataSet {
    /** The stand-in draws every mode as straight segments. */
    public enum Mode { CUBIC_BEZIER }

    private final List<Entry> entries;
    /**
     * Cyan here; MPAndroidChart's default series colour is a light blue.
     */
    private int color = Color.CYAN;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getEntries() {
        return entries;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    // Circles, value texts and curve smoothing are not drawn by the stand-in.
    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setValueTextColor(int color) {
    }

    public void setMode(Mode mode) {
    }

    public void setCubicIntensity(float intensity) {
    }
}
