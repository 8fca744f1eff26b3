/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.components;

/** A y axis; the stand-in always draws its labels outside the plot. */
public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public void setPosition(YAxisLabelPosition position) {
    }
}
