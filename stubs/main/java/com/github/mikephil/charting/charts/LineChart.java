/* Stand-in for MPAndroidChart, which no registry here serves: the members this app calls only. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * A plain line chart: each series of its data is drawn as straight segments over the whole x range
 * of the data, scaled between the min and max of the y axis it depends on, with the axes' end
 * labels. Touch, zoom, scrolling and animation are not part of this stand-in.
 */
public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(20f);
        paint.setStrokeWidth(2f);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public LineData getData() {
        return data;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Draws the lines at once; MPAndroidChart instead reveals them along x over the given
     * duration.
     */
    public void animateX(int durationMillis) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setMaxVisibleValueCount(int count) {
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
    }

    public void setVisibleXRangeMinimum(float minXRange) {
    }

    public void moveViewToX(float xValue) {
    }

    public void zoom(float scaleX, float scaleY, float x, float y) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data the stub leaves the view blank, where MPAndroidChart draws its no-data
        // text.
        if (data == null) {
            return;
        }
        // The plotted x range always comes from the entries, so x axis minimum and maximum
        // settings have no effect here, unlike in MPAndroidChart.
        float minX = Float.MAX_VALUE;
        float maxX = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
            }
        }
        if (minX > maxX) {
            return;
        }
        float text = paint.getTextSize();
        float left = text * 5;
        float right = getWidth() - text * 5;
        float top = text;
        float bottom = getHeight() - text * 2;
        float width = Math.max(maxX - minX, 1f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(xAxis.getTextColor());
        canvas.drawRect(left, top, right, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        drawLabel(canvas, xAxis, minX, left, getHeight() - text / 2);
        drawLabel(canvas, xAxis, maxX, right - text * 2, getHeight() - text / 2);
        drawLabel(canvas, axisLeft, axisLeft.getAxisMaximum(), 0, top + text / 2);
        drawLabel(canvas, axisLeft, axisLeft.getAxisMinimum(), 0, bottom);
        drawLabel(canvas, axisRight, axisRight.getAxisMaximum(), right + text / 4, top + text / 2);
        drawLabel(canvas, axisRight, axisRight.getAxisMinimum(), right + text / 4, bottom);
        // The stub puts the description at the plot's top left; MPAndroidChart places it at the
        // bottom right by default.
        if (description != null) {
            canvas.drawText(description, left, top + text, paint);
        }

        paint.setStyle(Paint.Style.STROKE);
        for (LineDataSet set : data.getDataSets()) {
            YAxis axis = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? axisRight : axisLeft;
            float height = Math.max(axis.getAxisMaximum() - axis.getAxisMinimum(), Float.MIN_VALUE);
            Path path = new Path();
            boolean first = true;
            for (Entry entry : set.getEntries()) {
                float y = Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), entry.getY()));
                float px = left + (entry.getX() - minX) / width * (right - left);
                float py = bottom - (y - axis.getAxisMinimum()) / height * (bottom - top);
                if (first) {
                    path.moveTo(px, py);
                    first = false;
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
    }

    private void drawLabel(Canvas canvas, AxisBase axis, float value, float x, float y) {
        paint.setColor(axis.getTextColor());
        canvas.drawText(axis.getFormattedLabel(value), x, y, paint);
    }
}
