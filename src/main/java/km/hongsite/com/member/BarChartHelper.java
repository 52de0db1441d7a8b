/*
 * Wraps an MPAndroidChart BarChart to draw either one series or several grouped series of values
 * against text labels. The constructor applies fixed styling once. Each public setter validates
 * its arrays and builds data sets whose entry x values are label indexes. It then styles the axes
 * with a formatter that maps x back to a label, sets the data, pins the x range to half a unit
 * beyond the first and last index, and animates. Grouped data also passes through
 * configureBarData, which sizes the bars and shifts them into groups.
 */
package km.hongsite.com.member;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarChartHelper {
    /**
     * Width in x units for single-series bars, which sit one unit apart, so 0.6 of each unit is
     * left as a gap.
     */
    private static final float DEFAULT_BAR_WIDTH = 0.4f;
    /**
     * Within a group, the gap between neighbouring bars, as a fraction of the one-unit group
     * width.
     */
    private static final float DEFAULT_BAR_SPACE = 0.05f;
    private static final float DEFAULT_GROUP_SPACE = 0.2f;

    /**
     * Taken from the chart, so the chart must not be null; it is used to resolve color resources.
     */
    private final Context context;
    private final BarChart barChart;

    public BarChartHelper(BarChart barChart) {
        this.context = barChart.getContext();
        this.barChart = barChart;
        initBaseChart();
    }

    /**
     * These settings are never changed by the data setters, so they hold across later data
     * changes.
     */
    private void initBaseChart() {
        barChart.setNoDataText("暂无数据");
        barChart.setDragEnabled(true);
        barChart.setScaleEnabled(false);
        barChart.setDrawBorders(false);

        Description description = new Description();
        description.setEnabled(false);
        barChart.setDescription(description);

        Legend legend = barChart.getLegend();
        legend.setEnabled(false);
    }

    /**
     * Throws IllegalArgumentException unless labels and values have the same length. Entry i gets
     * x = i, so {"A","B","C"} yields bars at 0, 1 and 2 and an axis from -0.5 to 2.5.
     */
    public void setSingleBarData(String[] labels, float[] values, int barColorRes) {
        validateLabelsAndValues(labels, values);

        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new BarEntry(i, values[i]));
        }

        BarDataSet dataSet = createDataSet(entries, barColorRes);
        configureAxes(labels);

        BarData barData = new BarData(dataSet);
        barData.setBarWidth(DEFAULT_BAR_WIDTH);
        barChart.setData(barData);

        adjustXAxisRange(labels.length);
        animateChart();
    }

    /**
     * colorRes is a color resource id resolved through the context; the data set label is empty
     * because the legend is disabled.
     */
    private BarDataSet createDataSet(List<BarEntry> entries, int colorRes) {
        BarDataSet dataSet = new BarDataSet(entries, "");
        dataSet.setColor(ContextCompat.getColor(context, colorRes));
        dataSet.setValueTextSize(12f);
        dataSet.setValueTextColor(ContextCompat.getColor(context, R.color.zxt_text));
        return dataSet;
    }

    private void configureAxes(String[] labels) {
        // X轴配置
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Granularity 1 keeps axis ticks on whole x values, so the formatter receives label
        // indexes.
        xAxis.setGranularity(1f);
        xAxis.setLabelRotationAngle(-60f);
        xAxis.setTextColor(ContextCompat.getColor(context, R.color.zxt_text));
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates toward zero, so -0.5 gives index 0; indexes outside the array
                // get an empty label.
                int index = (int) value;
                return index >= 0 && index < labels.length ? labels[index] : "";
            }
        });
        xAxis.setDrawGridLines(false);

        // Y轴配置
        YAxis leftAxis = barChart.getAxisLeft();
        leftAxis.setTextColor(ContextCompat.getColor(context, R.color.zxt_text));
        leftAxis.setDrawGridLines(true);
        barChart.getAxisRight().setEnabled(false);
    }

    /**
     * 配置分组柱状图数据
     */
    private BarData configureBarData(List<IBarDataSet> dataSets) {
        // With two data sets the width is 0.8 / 2 - 0.05 = 0.35, and 2 × (0.35 + 0.05) + 0.2 = 1.
        final BarData barData = new BarData(dataSets);
        // The bars share what the group space leaves of one unit, so every group is 1 wide.
        barData.setBarWidth((1f - DEFAULT_GROUP_SPACE) / dataSets.size() - DEFAULT_BAR_SPACE);

        // groupBars moves the entries' x values so group i spans i-0.5 to i+0.5, centred on its
        // label at x=i. It runs after setBarWidth because the group layout depends on the bar width.
        barData.groupBars(-0.5f, DEFAULT_GROUP_SPACE, DEFAULT_BAR_SPACE);
        return barData;
    }

    private float calculateStartOffset(int barCountPerGroup) {
        return (barCountPerGroup - 1) * (DEFAULT_BAR_WIDTH + DEFAULT_BAR_SPACE) / 2f;
    }

    /**
     * Row values[i] is one series drawn in colorsRes[i]. Every row must have labels.length
     * entries, so two series over three labels need a 2×3 array.
     */
    public void setDoubleBarData(String[] labels, float[][] values, int[] colorsRes) {
        validateDoubleBarParams(labels, values, colorsRes);

        List<IBarDataSet> dataSets = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            // Entries start at x = 0..n-1; groupBars later rewrites these x values.
            List<BarEntry> entries = createEntries(values[i]);
            dataSets.add(createDataSet(entries, colorsRes[i]));
        }

        configureAxes(labels);
        BarData barData = configureBarData(dataSets);
        barChart.setData(barData);
        // The grouped layout from -0.5 with one-unit groups fills exactly the same -0.5 to n-0.5
        // range as single bars.
        adjustXAxisRange(labels.length);
        animateChart();
    }

    private void adjustGroupedXAxisRange(BarData barData, int groupCount) {
        final float groupWidth = barData.getGroupWidth(DEFAULT_GROUP_SPACE, DEFAULT_BAR_SPACE);
        final float xMin = -(groupWidth * 0.5f);
        final float xMax = groupCount * groupWidth - (groupWidth * 0.5f);

        barChart.getXAxis().setAxisMinimum(xMin);
        barChart.getXAxis().setAxisMaximum(xMax);
    }

    /**
     * Leaves half a unit on each side so the bars at 0 and n-1 are not clipped; four labels give
     * -0.5 to 3.5.
     */
    private void adjustXAxisRange(int labelCount) {
        barChart.getXAxis().setAxisMinimum(-0.5f);
        barChart.getXAxis().setAxisMaximum(labelCount - 0.5f);
    }

    private void animateChart() {
        // Bars grow upward over 1500 ms, and invalidate requests the redraw that shows the new
        // data.
        barChart.animateY(1500);
        barChart.invalidate();
    }

    private List<BarEntry> createEntries(float[] values) {
        List<BarEntry> entries = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            entries.add(new BarEntry(i, values[i]));
        }
        return entries;
    }

    private void validateLabelsAndValues(String[] labels, float[] values) {
        // A null array fails here with NullPointerException.
        if (labels.length != values.length) {
            throw new IllegalArgumentException("Labels and values must be same length");
        }
    }

    private void validateDoubleBarParams(String[] labels, float[][] values, int[] colorsRes) {
        // The number of series is checked first, then each row's length.
        if (values.length != colorsRes.length) {
            throw new IllegalArgumentException("Values and colors must be same length");
        }
        for (float[] vals : values) {
            if (vals.length != labels.length) {
                throw new IllegalArgumentException("All value arrays must match labels length");
            }
        }
    }
}
