// Stand-in for MPAndroidChart, written for this project: only the members the app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private String noDataText = "No chart data available.";
    private BarData data;
    private float phaseY = 1f;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // No panning, zooming, borders or description here, so those four setters keep nothing.
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setDrawBorders(boolean enabled) { }
    public void setDescription(Description desc) { }
    public void setNoDataText(String text) { noDataText = text; }
    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public BarData getData() { return data; }
    public void setData(BarData data) { this.data = data; invalidate(); }

    /** Grows the bars from zero to full height over millis. */
    public void animateY(int millis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(millis);
        animator.addUpdateListener(a -> {
            phaseY = (Float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float textSize = 12f * getResources().getDisplayMetrics().density;
        paint.setTextSize(textSize);
        float yMax = 0f;
        int count = 0;
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++, count++) {
                    yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
                }
            }
        }
        if (count == 0) {
            paint.setColor(0xFF000000);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        // The x range is the axis minimum..maximum (the app always sets both).
        float min = xAxis.getAxisMinimum();
        float max = xAxis.getAxisMaximum();
        if (!(max > min)) {
            return;
        }
        float scale = getWidth() / (max - min);
        float half = data.getBarWidth() / 2f;
        float bottom = getHeight() - 4f * textSize;
        float unit = yMax > 0f ? bottom / yMax * phaseY : 0f;
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // Negative values draw as zero-height bars here, where MPAndroidChart draws them
                // down from the zero line.
                canvas.drawRect((e.getX() - half - min) * scale, bottom - Math.max(0f, e.getY()) * unit,
                        (e.getX() + half - min) * scale, bottom, paint);
            }
        }
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        if (!xAxis.isEnabled() || formatter == null) {
            return;
        }
        // One label per granularity step in [min, max], under the bars, turned by the rotation angle.
        float angle = xAxis.getLabelRotationAngle();
        float step = xAxis.getGranularity() > 0f ? xAxis.getGranularity() : 1f;
        paint.setColor(xAxis.getTextColor());
        paint.setTextAlign(angle < 0f ? Paint.Align.RIGHT : angle > 0f ? Paint.Align.LEFT : Paint.Align.CENTER);
        for (float x = (float) Math.ceil(min / step) * step; x <= max; x += step) {
            canvas.save();
            canvas.translate((x - min) * scale, bottom + textSize);
            canvas.rotate(angle);
            canvas.drawText(formatter.getFormattedValue(x, xAxis), 0f, 0f, paint);
            canvas.restore();
        }
    }
}
