/*
 * Statistics screen that prepares the first table layout on create and requests the Tongji
 * module's index_json data. The reply is handled by after_index, which is named as a string. When
 * the reply has status 1, after_index fills two bar charts from comma-separated label and value
 * strings. It also fills tableLayout1 with monthlist cells through TableDataFiller. setupChart
 * parses the strings and picks a single-series or multi-series chart from the number of value
 * strings.
 */
package km.hongsite.com.member;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.TableLayout;

import com.github.mikephil.charting.charts.BarChart;

import org.json.JSONException;
import org.json.JSONObject;

public class Tongji extends Common   {
    private TableLayout tableLayout1;
    private TableLayout tableLayout2;
    private TableLayout tableLayout3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tongji);
        mContext = this;
        tableLayout1 = (TableLayout) findViewById(R.id.tablelayout1);
        tableLayout1.setStretchAllColumns(true);
        tableLayout1.setGravity(Gravity.CENTER_VERTICAL);
        getList(Config.getAjaxUrl("Tongji", "index_json"), "after_index");
    }

    protected void after_index(String result) {
        Log.d("after_index", result);
        try {
            JSONObject json = new JSONObject(result);
            // getInt throws if status is missing, and any status other than 1 leaves the screen
            // unchanged.
            int status = json.getInt("status");
            if (status == 1) {
            	Drawable drawable = getResources().getDrawable(R.drawable.line);
                // Both charts share the ipstr labels and each has one value series, so setupChart
                // takes its single-bar path.
                setupChart(R.id.bar_price, json.getString("ipstr"), new String[]{json.getString("orddata")}, R.color.z1);
            	setupChart(R.id.bar_lirun, json.getString("ipstr"), new String[]{json.getString("lirun")}, R.color.z1);
            	// Font size is 12, side padding 10, top padding 5 and bottom padding 10.
            	TableDataFiller tableDataFiller = new TableDataFiller(mContext, 12, 10, 5, 10, drawable);
            	tableDataFiller.fillTableFromJson(json, tableLayout1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setupChart(int chartId, String labelsStr, String[] valuesStrs, int... colorRes) {
        BarChart chart = (BarChart) findViewById(chartId);
        BarChartHelper helper = new BarChartHelper(chart);
        String[] labels = parseStringArray(labelsStr);

        // Falls back to default_color when no color resource is passed.
        if (valuesStrs.length == 1) {
            // 单柱子
            helper.setSingleBarData(
                labels,
                parseFloatArray(valuesStrs[0]),
                colorRes.length > 0 ? colorRes[0] : R.color.default_color
            );
        } else {
            // 多柱子
            float[][] values = new float[valuesStrs.length][];
            for (int i = 0; i < valuesStrs.length; i++) {
                values[i] = parseFloatArray(valuesStrs[i]);
            }
            helper.setDoubleBarData(labels, values, colorRes);
        }
    }
    private String[] parseStringArray(String str) {
        // Empty or null input gives an empty array, and "1,2" gives ["1","2"].
        return TextUtils.isEmpty(str) ? new String[0] : str.split(",");
    }

    private float[] parseFloatArray(String str) {
        String[] parts = parseStringArray(str);
        float[] result = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Empty or non-numeric parts, as in "1,,2", throw a NumberFormatException, which the
            // JSONException handler in after_index does not catch.
            result[i] = Float.parseFloat(parts[i]);
        }
        return result;
    }
}
