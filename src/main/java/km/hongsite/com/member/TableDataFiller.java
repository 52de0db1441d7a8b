/*
 * Turns a JSON list of [html, type] pairs into rows of centered text cells inside a TableLayout.
 * For each pair it pulls the font color and plain text out of the html and formats the text by
 * type: scaled to 万, cents to two decimals, seconds to a date, or left as is. It then wraps the
 * result in a font tag again and renders it as a TextView. Cells are grouped four to a TableRow,
 * and every row gets the shared background drawable. Font size and padding come from the
 * constructor and apply to every cell.
 */
package km.hongsite.com.member;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TableDataFiller {
    private Context mContext;
    private int fontsize;
    private int paddingSide;
    private int paddingTop;
    private int paddingBottom;
    private Drawable drawable;
    public TableDataFiller(Context context,int fontsize,int paddingSide,int paddingTop,int paddingBottom,Drawable drawable) {
        this.mContext = context;
        this.fontsize = fontsize;
        this.paddingSide = paddingSide;
        this.paddingTop = paddingTop;
        this.paddingBottom = paddingBottom;
        this.drawable = drawable;
    }
    /**
     * The input must hold a monthlist array; otherwise getJSONArray throws a JSONException to the
     * caller.
     */
    public void fillTableFromJson(JSONObject json, TableLayout tableLayout1) throws JSONException {
                JSONArray monthlist = json.getJSONArray("monthlist");
                fillTable(monthlist, tableLayout1);
    }

    /**
     * Each element must itself be an array with the html string at index 0 and the type at index
     * 1; any other shape throws a JSONException.
     */
    private void fillTable(JSONArray resultlist, TableLayout tableLayout) throws JSONException {
        List<TextView> textViews=new   ArrayList <TextView> ();
        for (int i = 0; i < resultlist.length(); i++) {
            JSONArray result = resultlist.getJSONArray(i);
            String text = result.getString(0);
            String type = result.getString(1);
            String[] results = extractColorAndText(text);
            // These defaults apply only when extraction threw. If the html has no color attribute,
            // extraction still succeeds but returns a null color, and the tag gets color="null".
            String color = "#000000";
            String subtext = "0";
            if (results != null) {
                color = results[0];
                subtext = results[1]; 
            }
            String formattedText;
            // The empty type and any unknown type both leave the text unformatted.
            switch (type) {
                case "wan": // 只进行万元格式化
                    // Non-numeric text makes Double.valueOf throw a NumberFormatException, which
                    // propagates out of fillTable.
                    formattedText = "<font color=\"" + color + "\">" + formatWan(Double.valueOf(subtext)) + "</font>";
                    break;
                case "price": // 除以100并保留两位小数
                    // For example, text 12345 becomes 123.45. This format uses the default locale,
                    // unlike formatWan.
                    formattedText = "<font color=\"" + color + "\">" + String.format("%.2f", Double.valueOf(subtext)/100)  + "</font>";
                    break;    
                case "time": // 只进行日期格式化
                    // The text must be whole seconds since the epoch, because Long.valueOf rejects
                    // decimals.
                    formattedText = "<font color=\"" + color + "\">" + formatTime(Long.valueOf(subtext)) + "</font>";
                    break;
                case "": // 不进行格式化
                	formattedText = "<font color=\"" + color + "\">" + subtext + "</font>";
                    break;
                default: // 无格式处理  
                    formattedText = "<font color=\"" + color + "\">" + subtext + "</font>";
            }
            TextView textView = createTextView(formattedText);  
            textViews.add(textView);  
        }
        // For example, ten cells give rows of 4, 4 and 2, so the last row is only partly filled.
        for (int i = 0; i < textViews.size(); i += 4) {  
            TableRow row = createTableRow();
            row.setWeightSum(1.0f);
            row.setGravity(Gravity.CENTER);
            int endIndex = Math.min(i + 4, textViews.size());  
            for (int j = i; j < endIndex; j++) {  
                row.addView(textViews.get(j));  
            }  
            tableLayout.addView(row);  
        }  
    }
    
    /**
     * 将数值格式化为万元单位，保留两位小数
     */
    private String formatWan(double value) {
            // For example, 25000000 divided by 1000000 gives 25.00万.
            return String.format(Locale.CHINA, "%.2f万", value / 1000000);
    }
    
    
    /**
     * 将秒级时间戳格式化为 yyyy-MM-dd HH:mm
     * @param timestamp 时间戳，单位为秒
     * @return 格式化后的日期字符串
     */
    protected String formatTime(long timestamp) {
    	String dateFormat="yyyy-MM-dd HH:mm";
    	return formatTime(timestamp,dateFormat);
    }
    
    /**
     * 将秒级时间戳按指定格式格式化
     * @param timestamp 时间戳，单位为秒
     * @param dateFormat 输出日期格式
     * @return 格式化后的日期字符串
     */
    protected String formatTime(long timestamp,String dateFormat) {
    	// A new formatter is built on each call, using the default time zone and locale.
    	SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        // Seconds are turned into milliseconds in long arithmetic, so 1700000000 becomes
        // 1700000000000.
        return sdf.format(new Date(timestamp*1000));
    }

    private TableRow createTableRow() {
        TableRow row = new TableRow(mContext);
        row.setBackground(drawable);
        return row;
    }

    private TextView createTextView(String text) {
        TextView textView = new TextView(mContext);
        // The text is parsed as html so that the font tag sets the cell's color.
        textView.setText(Html.fromHtml(text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontsize);
        textView.setPadding(paddingSide,paddingTop,paddingSide,paddingBottom);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }

    /**
     * Returns [color, trimmed plain text], or null if parsing throws. The color is null when no
     * color attribute is found.
     */
    public static String[] extractColorAndText(String html) {
        try {
            String color = extractColor(html);
            Spanned spanned = Html.fromHtml(html);
            String text = spanned.toString().trim();
            return new String[]{color, text};
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String extractColor(String html) {
        // Accepts single or double quotes around either a # value or a word, and only the first
        // match counts. For example, <font color='#ff0000'> yields #ff0000.
        Pattern pattern = Pattern.compile("color\\s*=\\s*[\"'](#\\w+|\\w+)[\"']");
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
