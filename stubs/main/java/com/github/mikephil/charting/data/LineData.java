/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The series that a LineChart draws. */
public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /** Values are never drawn by the stand-in. */
    public void setDrawValues(boolean enabled) {
    }
}
