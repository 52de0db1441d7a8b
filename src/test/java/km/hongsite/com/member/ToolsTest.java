/*
 * Tests the app's helper classes directly on Robolectric's application, without the server or any
 * screen. The static helpers date, chart and rows turn app output into flat strings, and
 * ScreensTest reuses them. The chart tests read the data a BarChart holds rather than pixels, so
 * they also check that the data fits the axis. The location test drives ShadowLocationManager and
 * the looper by hand, and the file and table tests compare against text built from today's date
 * and the default time zone.
 */
package km.hongsite.com.member;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.SimpleDateFormat;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** BarChartHelper, LocationHelper, FileUtil, TableDataFiller and ViewIdMapper. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * All files, system services and permissions in these tests go through this one application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Seconds are turned into milliseconds and formatted in the default zone and locale, matching
     * what the app is expected to show.
     */
    static String date(String pattern, long seconds) {
        return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
    }

    /** Each series as "label:value" per bar, the label being the axis label nearest the bar. */
    static String chart(BarChart c) {
        XAxis x = c.getXAxis();
        // Half the bar width, used to check that each bar lies wholly inside the axis range.
        float half = c.getData().getBarWidth() / 2;
        StringBuilder sb = new StringBuilder();
        for (IBarDataSet set : c.getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                // The left and right edges of the bar must fall within the axis minimum and
                // maximum.
                assertTrue("off the axis: " + e, e.getX() - half >= x.getAxisMinimum() && e.getX() + half <= x.getAxisMaximum());
                // x is rounded to the nearest integer before formatting, so each bar takes the
                // label of the nearest axis index.
                sb.append(x.getValueFormatter().getFormattedValue(Math.round(e.getX()), x)).append(':').append(e.getY()).append(' ');
            }
            // A bar marks the end of each series, including an empty one.
            sb.append('|');
        }
        return sb.toString();
    }

    /**
     * Cells are joined with spaces, and a bar ends each row. Every child must be a TableRow of
     * TextViews, or the casts fail.
     */
    static String rows(TableLayout t) {
        StringBuilder sb = new StringBuilder();
        for (int r = 0; r < t.getChildCount(); r++) {
            TableRow row = (TableRow) t.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                sb.append(((TextView) row.getChildAt(c)).getText()).append(' ');
            }
            sb.append('|');
        }
        return sb.toString();
    }

    @Test
    public void barChartHelperDrawsSingleAndGroupedSeriesAndChecksSizes() {
        BarChart c = new BarChart(app);
        BarChartHelper h = new BarChartHelper(c);
        String[] labels = {"一", "二", "三"};
        h.setSingleBarData(labels, new float[] {1, 2, 3}, R.color.z1);
        assertEquals("一:1.0 二:2.0 三:3.0 |", chart(c));
        // The series colour is the resolved colour value, not the resource id.
        assertEquals(ContextCompat.getColor(app, R.color.z1), c.getData().getDataSets().get(0).getColor());
        // The grouped call replaces the single-series data on the same chart.
        h.setDoubleBarData(labels, new float[][] {{1, 2, 3}, {4, 5, 6}}, new int[] {R.color.z1, R.color.default_color});
        assertEquals("一:1.0 二:2.0 三:3.0 |一:4.0 二:5.0 三:6.0 |", chart(c));
        assertEquals(ContextCompat.getColor(app, R.color.default_color), c.getData().getDataSets().get(1).getColor());
        // Held so the failing calls below can be shown to leave the chart's data untouched.
        BarData kept = c.getData();
        // Two values for three labels must be rejected.
        assertThrows(IllegalArgumentException.class, () -> h.setSingleBarData(labels, new float[] {1, 2}, R.color.z1));
        assertThrows(IllegalArgumentException.class,
                () -> h.setDoubleBarData(labels, new float[][] {{1, 2, 3}}, new int[] {R.color.z1, R.color.z1}));
        assertThrows(IllegalArgumentException.class,
                () -> h.setDoubleBarData(labels, new float[][] {{1, 2, 3}, {4, 5}}, new int[] {R.color.z1, R.color.z1}));
        // Every rejected call threw before replacing the chart data.
        assertSame(kept, c.getData());
    }

    @Test
    public void locationNeedsPermissionThenGivesBestLastKnownAndTheNextFix() {
        List<String> got = new ArrayList<>();
        LocationHelper.LocationCallback callback = new LocationHelper.LocationCallback() {
            public void onLocationReceived(Location l) {
                got.add(l.getProvider() + l.getAccuracy());
            }

            public void onLocationError(String error) {
                got.add(error);
            }
        };
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled("network", true);
        // The two last-known fixes differ only in accuracy: gps 50 and network 10.
        lm.setLastKnownLocation("gps", fix("gps", 50));
        lm.setLastKnownLocation("network", fix("network", 10));
        // Without permission, only the error callback runs, and no update listener is registered.
        new LocationHelper(app).getCurrentLocation(callback);
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new LocationHelper(app).getCurrentLocation(callback);
        // The new gps fix reaches the listener registered by the second request only once the
        // looper runs.
        lm.simulateLocation(fix("gps", 5));
        shadowOf(Looper.getMainLooper()).idle();
        // The expected order is the permission error, then the last-known fix with the smaller
        // accuracy value, network 10, then the fresh gps 5 fix.
        assertEquals("[Location permission denied, network10.0, gps5.0]", got.toString());
        // The listener is removed after the first fix, so no later fixes arrive.
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
        // with both providers off and no fix known, the caller hears so instead of waiting
        for (String provider : new String[] {"gps", "network", "passive"}) {
            lm.setProviderEnabled(provider, false);
            // Last-known fixes are cleared as well, so no old fix can be delivered instead of the
            // error.
            lm.setLastKnownLocation(provider, null);
        }
        new LocationHelper(app).getCurrentLocation(callback);
        assertEquals("[Location permission denied, network10.0, gps5.0, Location services disabled]", got.toString());
    }

    /**
     * The fix has only a provider and an accuracy; the test reads nothing else.
     */
    private static Location fix(String provider, float accuracy) {
        Location l = new Location(provider);
        l.setAccuracy(accuracy);
        return l;
    }

    @Test
    public void fileUtilSavesReadsListsAndDeletes() {
        FileUtil.saveFile(app, "first", "a.txt");
        FileUtil.saveFile(app, "a longer first text", "b.txt");
        // A shorter text written over a longer one must leave none of the old bytes behind; b.txt
        // reads back as "second".
        FileUtil.saveFile(app, "second", "b.txt");
        // A missing file reads as empty text, which leaves the trailing space after the second
        // file's text.
        assertEquals("first second ", FileUtil.readFile(app, "a.txt") + " " + FileUtil.readFile(app, "b.txt") + " "
                + FileUtil.readFile(app, "none.txt"));
        String dir = FileUtil.getAppFilesDir(app).getAbsolutePath();
        // Listed entries carry the modification day as yy-MM-dd, compared with today.
        String today = new SimpleDateFormat("yy-MM-dd").format(new Date());
        // Entries are separated by @@@, each being path|||name|||date. A null directory lists the
        // app files directory itself.
        String[] listed = FileUtil.getFileListInfo(app, null).split("@@@");
        // Sorted because the listing order is not fixed.
        Arrays.sort(listed);
        assertEquals(dir + "/a.txt|||a.txt|||" + today + "," + dir + "/b.txt|||b.txt|||" + today, String.join(",", listed));
        assertTrue(FileUtil.deleteFile(app, "a.txt"));
        // Deleting the same file a second time reports false.
        assertFalse(FileUtil.deleteFile(app, "a.txt"));
        assertEquals(dir + "/b.txt|||b.txt|||" + today, FileUtil.getFileListInfo(app, null));
        // A subdirectory that does not exist lists as empty text.
        assertEquals("", FileUtil.getFileListInfo(app, "nodir"));
    }

    @Test
    public void tableFillerFormatsByTypeFourCellsARow() throws Exception {
        TableLayout t = new TableLayout(app);
        // The cells test the types: 25000000 as wan, 12345 as price, 1700000000 as time, an HTML
        // entity with an empty type, and a tag with an unknown type.
        new TableDataFiller(app, 12, 10, 5, 10, null).fillTableFromJson(new JSONObject("{\"monthlist\":["
                + "[\"<font color='#FF0000'>25000000</font>\",\"wan\"],[\"<font color='#00FF00'>12345</font>\",\"price\"],"
                + "[\"1700000000\",\"time\"],[\"a&amp;b\",\"\"],[\"<b>x</b>\",\"other\"]]}"), t);
        // Five cells fill one row of four and a second row of one. The entity is decoded to a&b,
        // and the tags are stripped to x.
        assertEquals("25.00万 123.45 " + date("yyyy-MM-dd HH:mm", 1700000000) + " a&b |x |", rows(t));
        TextView first = (TextView) ((TableRow) t.getChildAt(0)).getChildAt(0);
        // The font colour of the first cell survives as a red ForegroundColorSpan over its text.
        assertEquals(0xFFFF0000, ((Spanned) first.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());
    }

    @Test
    public void viewIdMapperTurnsCamelCaseIntoSnakeCaseIds() {
        // ETSendcode shows a run of capitals turning into et_. The noSuchView row, the empty row
        // and the null row must all be dropped without error.
        String[][] fields = {{"backButton"}, {"ETSendcode"}, {"settextTodayNums"}, {"login"}, {"noSuchView"}, {}, null};
        Map<String, Integer> ids = ViewIdMapper.autoMap(app, fields, R.layout.item);
        // A TreeMap gives the keys a fixed order for the comparison.
        assertEquals("{ETSendcode=" + R.id.et_sendcode + ", backButton=" + R.id.back_button + ", login=" + R.id.login
                + ", settextTodayNums=" + R.id.settext_today_nums + "}", new java.util.TreeMap<>(ids).toString());
        // Layout id 0 yields an empty map rather than an error.
        assertTrue(ViewIdMapper.autoMap(app, fields, 0).isEmpty());
    }
}
