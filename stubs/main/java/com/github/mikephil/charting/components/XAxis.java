/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.components;

/** The x axis; the stand-in always draws its labels at the bottom. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { BOTTOM }

    /**
     * Ignored; MPAndroidChart's default position is TOP.
     */
    public void setPosition(XAxisPosition position) {
    }

    public void setAvoidFirstLastClipping(boolean enabled) {
    }
}
