/*
 * Base activity that sends HTTP requests on worker threads and passes each raw reply to a
 * one-String callback, looked up by name on the current screen, which then binds the JSON to
 * views. getList, update and sendFile read the saved cookie file and call HttpUtils. They post the
 * reply back through a Handler, which dismisses the shared progress dialog and finds the callback
 * with findMethodRecursively. Callbacks such as after_setview and after_detail fill views whose
 * ids are "settext_" plus a field name, or a ListView row layout, formatting values through
 * getvalues. Subclasses must set mContext, plus listView, textFields, detailFields or btnsendcode
 * as their screens use them, before the matching methods run.
 */
package km.hongsite.com.member;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class Common extends AppCompatActivity {
    /**
     * Shared by all three request methods: created only when null, and dismissed and reset to null
     * by whichever response arrives first, so overlapping requests show a single dialog.
     */
    protected ProgressDialog progressDialog;
    /**
     * Used for dialogs, resource lookups and reflective callbacks; must be non-null before any
     * request or binding method runs.
     */
    protected Context mContext;
    protected ListView listView;
    /**
     * Each row is {field, type, pattern, base} and is read by after_setview; the empty default
     * makes its binding loop do nothing.
     */
    protected String[][] textFields=new String[0][];
    /**
     * Same row format as textFields, applied to every list row by after_detail; an empty array
     * makes after_detail return early.
     */
    protected String[][] detailFields=new String[0][];
    protected long exitTime = 0;
    /**
     * Layout resource name for one ListView row, resolved in after_detail; a name that resolves to
     * id 0 stops binding.
     */
    protected String detailsourceid="";
    /**
     * Key of the JSON array holding list rows in the after_detail response.
     */
    protected String detailfield="detail";
    /**
     * When true, a successful after_submit opens MainActivity.
     */
    protected boolean isfinish=false;

    /**
     * Sends a GET to url with the stored cookies on a new thread, then calls the method named fun
     * on mContext with the raw response on the calling thread; reply code 16 tags messages from
     * this method.
     */
    protected void getList(final String url,final String fun) {
        // Reuses an already showing dialog instead of stacking a second one.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在拼命加载中，请稍后。。。");//设置内容
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Cookie string written by after_login; a null result becomes an empty cookie
                // string.
                String cookies = FileUtil.readFile(mContext, Config.cookiename);
                if (cookies == null) {
                    cookies = "";
                }
                // Blocking network call, kept on this worker thread so the UI thread is not held.
                String out = HttpUtils.sendGet(url, cookies);
                Message msg = new Message();
                msg.what = 16;
                Bundle bd = new Bundle();
                bd.putString("status", out);
                bd.putString("fun", fun);
                msg.setData(bd);
                handler.sendMessage(msg);
            }

            // This field initializer runs when the Runnable is constructed on the calling thread,
            // so the Handler binds to that thread's Looper and handleMessage runs there rather
            // than on the worker; the caller must therefore be on a Looper thread such as the UI
            // thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Dismissed before the callback runs, so a callback that starts another
                    // request creates a fresh dialog.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (msg.what == 16) {
                        Bundle bd = msg.getData();
                        String status = bd.getString("status");
                        Log.d("funtions=",fun);
                        String fun = bd.getString("fun");
                        try {
                            // 获取回调方法，方法只接收一个 String 参数
                            Method method = findMethodRecursively(mContext.getClass(), fun, String.class);

                            // getDeclaredMethod also returns non-public methods, which invoke
                            // would reject without this.
                            method.setAccessible(true);

                            // 在 mContext 上调用回调方法，参数为响应内容
                            method.invoke(mContext, status);

                        } catch (NoSuchMethodException e) {
                            // 回调方法不存在
                            Log.w("Handler", "方法不存在: " + fun + ", 错误: " + e.getMessage());
                        } catch (Exception e) {
                            // 其他反射错误 (IllegalAccessException, InvocationTargetException)
                            Log.e("Handler", "反射调用失败", e);
                        }
                    }
                }
            };
        }).

                start();
    }
    /**
     * Callback for a single-record response: nologin 1 opens Login with request code 2, a status
     * of 0 or a missing status leaves the views unchanged, and otherwise each textFields entry is
     * formatted from the data object into its settext_ view. A missing data object throws
     * JSONException, which is only printed.
     */
    public void after_setview(String status){
        Log.d("after_setview", status);
        try {
            JSONObject json = new JSONObject(status);
            // 处理登录状态
            int nologin = json.optInt("nologin", 0);
            if (nologin == 1) {
                Intent intent = new Intent(mContext, Login.class);
                startActivityForResult(intent, 2);
                return;
            }

            int statusCode = json.optInt("status", 0);
            if (statusCode == 0) {
                return;
            }

            JSONObject data = json.getJSONObject("data");

            // 遍历字段配置
            for (String[] info : textFields) {
                String field = info[0];
                Log.e("DataBinding", "字段处理: " + field);

                // price类型：[字段，类型，保留小数位数，除数]；其他类型：[字段，类型，格式化样式]
                String dataType = info.length > 1 ? info[1] : "string";
                int baseValue = 100;
                String formatPattern;
                if (dataType.equals("price")) {
                    formatPattern = info.length > 2 ? info[2] : "0";
                    // A non-numeric fourth element throws NumberFormatException, which the
                    // JSONException catch does not handle.
                    baseValue = info.length > 3 ? Integer.parseInt(info[3]) : 100;
                } else {
                    formatPattern = info.length > 2 ? info[2] : "yyyy-MM-dd HH:mm";
                }

                // 获取视图资源ID
                String fieldId = "settext_" + field;
                // Views are matched by naming convention: field "title" needs id settext_title,
                // and getIdentifier returns 0 when no such id exists.
                int viewId = getResources().getIdentifier(fieldId, "id", getPackageName());
                if (viewId == 0) {
                    Log.e("DataBinding", "未找到资源ID: " + fieldId);
                    continue;
                }

                // 获取视图控件
                View view = findViewById(viewId);
                if (view == null) {
                    Log.e("DataBinding", "视图未找到: " + viewId);
                    continue;
                }

                // 格式化数据
                String formattedValue = getvalues(dataType,field,data,baseValue,formatPattern);

                Log.d("datavalue",data.optString(field));
                // 设置控件值
                if (view instanceof TextView) {
                    // Newlines become <br /> because Html.fromHtml collapses plain newlines; the
                    // value is therefore also interpreted as HTML.
                    String lineBreakStr = formattedValue.replace("\n", "<br />");
                    ((TextView)view).setText(Html.fromHtml(lineBreakStr));
                    // EditText extends TextView, so it enters the outer branch; moving the cursor
                    // to the end lets typing continue after the bound text.
                    if (view instanceof EditText) {  // EditText处理
                        ((EditText)view).setSelection(((EditText)view).getText().length());
                    }
                }
                else if (view instanceof ImageView) {
                    try {
                        // The formatted value must parse as an int resource id; anything else is
                        // logged and the image is left as it was.
                        int resId = Integer.parseInt(formattedValue);
                        ((ImageView)view).setImageResource(resId);
                    } catch (NumberFormatException e) {
                        Log.e("DataBinding", "图片资源ID不合法: " + formattedValue);
                    }
                }
                else {
                    Log.e("DataBinding", "不支持的视图类型: " + view.getClass().getSimpleName());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one JSON field into display text by type: string as is, price via formatPrice, wan via
     * formatWan, and time via formatTime for positive timestamps. Unknown types, and time values
     * of 0 or below, give an empty string. An empty pattern becomes "0", so a price then gets 0
     * decimals; for price the pattern must be an integer string or parseInt throws.
     */
    private String getvalues(String dataType,String field,JSONObject data,int baseValue,String formatPattern){
        String value="";
        if(TextUtils.isEmpty(formatPattern)){
            formatPattern="0";
        }
        Log.d("fields=",field+",viewtype="+formatPattern);
        switch (dataType) {
            case "string":
                value=data.optString(field, "");
                break;
            case "price":
                // optInt yields 0 when the field is absent or cannot be read as a number.
                int priceValue = data.optInt(field,0);
                value=formatPrice(priceValue, Integer.parseInt(formatPattern), baseValue); // 格式化
                break;
            case "wan":
                double dvalue=data.optDouble(field, 0);
                value=formatWan(dvalue);
                break;
            case "time":
                long addtime=data.optLong(field, 0);
                if(addtime>0){
                    value = formatTime(addtime, formatPattern); // 时间格式化
                }
                break;
        }
        return value;
    }
    /**
     * Treats the timestamp as seconds since the epoch: 1700000000 becomes 1700000000000 ms before
     * formatting, using the device's default time zone and locale.
     */
    protected String formatTime(long timestamp, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        return sdf.format(new Date(timestamp * 1000)); // 时间戳转换
    }
    /**
     * Divides by baseValue and prints exactly decimalPlaces digits, rounding half up: value 12345
     * with 2 places and base 100 gives pattern "#0.00" and "123.45", while value 12350 with 0
     * places gives "124". A base of 0 or less skips the division, and negative place counts are
     * treated as 0.
     */
    private String formatPrice(int value, int decimalPlaces, int baseValue) {
        if (decimalPlaces < 0) {
            decimalPlaces = 0;
        }
        StringBuilder pattern = new StringBuilder("#0");
        if (decimalPlaces > 0) {
            pattern.append(".");
            for (int i = 0; i < decimalPlaces; i++) {
                pattern.append("0");
            }
        }
        double result=value;
        if(baseValue>0){
            result =(double) value/baseValue;
        }
        DecimalFormat df = new DecimalFormat(pattern.toString());
        df.setRoundingMode(RoundingMode.HALF_UP); // 四舍五入模式
        return df.format(result);
    }
    /**
     * Divides by 1,000,000 and always shows two decimals with a 万 suffix under the China locale:
     * 2500000 gives "2.50万".
     */
    private String formatWan(double value) {
        return String.format(Locale.CHINA, "%.2f万", value / 1000000.0);
    }
    protected  void savemyfile(String out,String filename){
        FileUtil.saveFile(mContext, out, filename);
    }
    /**
     * Posts the username and mobileCode inputs to the Login module and sends the reply to
     * after_sendcode; the URL becomes serverurl + "api/index.php?s=Login&a=" + action +
     * "&isandroid=1&isxcx=1&isandroid=1".
     */
    protected void sendcode(String action){
        String[] fields={Config.form_username,"mobileCode"};
        String postbody = toUrlEncodedString(mContext, fields);
        update(Config.getAjaxUrl("Login", action+"&isandroid=1&isxcx=1"), postbody, "after_sendcode");
    }
    /**
     * Status 1 shows a success toast and starts the resend countdown. Any other status, including
     * the -1 used when status is absent, shows msg in a dialog. A reply with no status key gets a
     * failure toast and still reaches that dialog.
     */
    protected void after_sendcode(String status) {
        try {
            JSONObject json = new JSONObject(status);
            if (!json.has("status")) {
                Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
            }

            int statusCode = json.optInt("status", -1);
            String message = json.optString("msg", "无错误信息");

            if (statusCode == 1) {
                Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
                usingTimer(); // 启动倒计时
            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle("友情提示")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        } catch (JSONException e) {
           Toast.makeText(this, "响应解析失败" , Toast.LENGTH_SHORT).show();
        }
    }







    //--------------短信定时器----
    private int times = 60;
    /**
     * Holds the most recent countdown task; each usingTimer call replaces it.
     */
    protected TimerTask mTimerTask;
    /**
     * Must be set by the subclass before usingTimer runs, since every tick updates it.
     */
    protected TextView btnsendcode;
    /**
     * Counts down once per second on the UI thread. Tick k shows 60-k seconds with the button
     * disabled. The tick after the one showing 1 sees times at 0, cancels the timer and re-enables
     * the button, about 60 seconds after the start. Each call creates a new Timer but shares
     * times, so a second call during a countdown resets the count and both tasks then decrement
     * it.
     */
    protected void usingTimer() {
        times = 60;
        Timer timer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer threads cannot touch views, so each tick hops to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked before the decrement, so the last number shown is 1 and the next
                        // tick restores the label.
                        if (times < 1) {
                            timer.cancel();
                            btnsendcode.setEnabled(true);
                            btnsendcode.setText("发送验证码");
                        }else{
                            btnsendcode.setEnabled(false);
                            btnsendcode.setText(times + "秒后重发");
                            btnsendcode.setTextColor(getResources().getColor(R.color.black));
                        }
                        times--;
                    }
                });
            }
        };
        // A delay of 0 makes the first tick, showing 60, run at once.
        timer.schedule(mTimerTask, 0, 1000);
    }
    //--------------短信定时器
    protected void update(final String url,final String body,final String fun) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在拼命加载中，请稍后。。。");//设置内容
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cookies = FileUtil.readFile(mContext, Config.cookiename);
                if (cookies == null) {
                    cookies = "";
                }
                String out = HttpUtils.sendPost(url, body, cookies);
                Message msg = new Message();
                msg.what = 18;
                Bundle bd = new Bundle();
                bd.putString("status", out);
                bd.putString("fun", fun);
                msg.setData(bd);
                handler.sendMessage(msg);
            }

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    // Each request method checks only its own code, so a handler never acts on
                    // another method's messages.
                    if (msg.what == 18) {
                        Bundle bd = msg.getData();
                        String status = bd.getString("status");
                                String fun = bd.getString("fun");

                                try {
                                    // 获取回调方法，方法只接收一个 String 参数
                                    Method method = findMethodRecursively(mContext.getClass(), fun, String.class);

                                    method.setAccessible(true);

                                    // 在 mContext 上调用回调方法，参数为响应内容
                                    method.invoke(mContext, status);

                                } catch (NoSuchMethodException e) {
                                    // 回调方法不存在
                                    Log.w("Handler", "方法不存在: " + fun + ", 错误: " + e.getMessage());
                                } catch (Exception e) {
                                    // 其他反射错误 (IllegalAccessException, InvocationTargetException)
                                    Log.e("Handler", "反射调用失败", e);
                                }
                    }
                }
            };
        }).

                start();

    }
    /**
     * Same flow again, using HttpUtils.sendFile with body passed through unchanged and reply code
     * 19.
     */
    protected void sendFile(final String url,final String body,final String fun) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("正在拼命加载中，请稍后。。。");//设置内容
            progressDialog.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String cookies = FileUtil.readFile(mContext, Config.cookiename);
                if (cookies == null) {
                    cookies = "";
                }
                String out = HttpUtils.sendFile(url, body, cookies);
                Message msg = new Message();
                msg.what = 19;
                Bundle bd = new Bundle();
                bd.putString("status", out);
                bd.putString("fun", fun);
                msg.setData(bd);
                handler.sendMessage(msg);
            }

            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (msg.what == 19) {
                        Bundle bd = msg.getData();
                        String status = bd.getString("status");
                        String fun = bd.getString("fun");

                        try {
                            // 获取回调方法，方法只接收一个 String 参数
                            Method method = findMethodRecursively(mContext.getClass(), fun, String.class);

                            method.setAccessible(true);

                            // 在 mContext 上调用回调方法，参数为响应内容
                            method.invoke(mContext, status);

                        } catch (NoSuchMethodException e) {
                            // 回调方法不存在
                            Log.w("Handler", "方法不存在: " + fun + ", 错误: " + e.getMessage());
                        } catch (Exception e) {
                            // 其他反射错误 (IllegalAccessException, InvocationTargetException)
                            Log.e("Handler", "反射调用失败", e);
                        }
                    }
                }
            };
        }).

                start();
    }
    /**
     * Walks from clazz up the superclass chain with getDeclaredMethod, so a callback declared in
     * the screen class or in Common is found, even when private. A subclass method wins over an
     * inherited one with the same signature. The search stops before Object and rethrows the
     * NoSuchMethodException from the last class tried.
     */
    private Method findMethodRecursively(Class<?> clazz, String methodName, Class<?>... parameterTypes) throws NoSuchMethodException {
        try {
            // 尝试在当前类中查找
            return clazz.getDeclaredMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            // 在当前类中找不到，尝试查找父类
            Class<?> superClass = clazz.getSuperclass();
            if (superClass != null && !superClass.equals(Object.class)) {
                // 递归查找父类
                return findMethodRecursively(superClass, methodName, parameterTypes);
            } else {
                // 已经到达 Object 类或者 null，仍然找不到，抛出异常
                throw e;
            }
        }
    }
    /**
     * Checks only mContext's own class, not its superclasses, so methods inherited from Common
     * report false.
     */
    private boolean isMethodExist(String methodName, Class<?>... parameterTypes) {
        try {
            // 尝试获取方法
            mContext.getClass().getDeclaredMethod(methodName, parameterTypes);
            return true; // 方法存在
        } catch (NoSuchMethodException e) {
            return false; // 方法不存在
        }
    }

    /**
     * Reads each field's EditText, whose id is settext_ plus the name, and builds a form body of
     * name=value pairs joined by &, with values trimmed and URL-encoded as UTF-8. For example,
     * username "  bob " and mobileCode "12 34" give "username=bob&mobileCode=12+34". Fields with
     * no matching id or view are skipped, and a non-Activity context returns an empty string.
     */
    protected static String toUrlEncodedString(Context context, String[] fieldNames) {

        // 检查Context是否为Activity
        if (!(context instanceof Activity)) {
            Log.e("FormUtils", "需要Activity上下文");
            return "";
        }

        Activity activity = (Activity) context;
        StringBuilder result = new StringBuilder();

        for (String fieldName : fieldNames) {
            String viewid="settext_"+fieldName;
            try {
                // 动态获取控件ID
                int resId = activity.getResources().getIdentifier(
                        viewid,
                        "id",
                        activity.getPackageName()
                );

                if (resId == 0) {
                    Log.w("FormUtils", "未找到控件: " + viewid);
                    continue;
                }
                Log.d("viewid=",viewid);

                // 查找EditText控件
                EditText editText = (EditText) activity.findViewById(resId);
                if (editText == null) {
                    Log.w("FormUtils", fieldName + "不是EditText");
                    continue;
                }

                // URL编码处理
                String encodedValue = URLEncoder.encode(
                        editText.getText().toString().trim(),
                        "UTF-8"
                );

                // 拼接参数（自动添加&分隔）
                if (result.length() > 0) {
                    // The separator goes before every pair except the first, so there is never a
                    // trailing &.
                    result.append("&");
                }
                result.append(fieldName).append("=").append(encodedValue);

            } catch (UnsupportedEncodingException e) {
                Log.e("FormUtils", "编码错误: " + e.getMessage());
            }
        }

        return result.toString();
    }
    /**
     * On status 1 stores a two-cookie string built from the reply and opens MainActivity with
     * request code 100; any other status shows msg in a dialog. A reply with status 1 but no
     * username, encmd5 or cookiepre key throws JSONException, and only the parse-failure toast
     * appears.
     */
    public void after_login(String status) {
        try {
            JSONObject json = new JSONObject(status);
            if (!json.has("status")) {
                Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
            }

            int statusCode = json.optInt("status", -1);
            String message = json.optString("msg", "无错误信息");

            if (statusCode == 1) {
                String tmp_username = json.getString(Config.cookie_uname);
                String tmp_password = json.getString(Config.cookie_encmd5);
                String cookiepre = json.getString("cookiepre");
                String cookiefield = Config.cookiefield;
                // With cookiepre "ab_" this yields
                // "ab_member_uname=<name>;ab_member_upwd=<value>", the string that every later
                // request reads back from the cookie file.
                String cookstr = cookiepre + cookiefield + "_uname=" + tmp_username + ";" + cookiepre + cookiefield + "_upwd=" + tmp_password;
                FileUtil.saveFile(mContext, cookstr, Config.cookiename);
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, MainActivity.class);
                startActivityForResult(intent, 100);

            } else {
                new AlertDialog.Builder(mContext)
                        .setTitle("友情提示")
                        .setMessage(message)
                        .setPositiveButton("确定", null)
                        .show();
            }
        } catch (JSONException e) {
            Toast.makeText(this, "响应解析失败" , Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds one map per object in the detailfield array, formats each detailFields column with
     * getvalues, and shows the rows in listView using the detailsourceid layout. Having no layout
     * or no fields stops before parsing.
     */
    public void after_detail(String status) {
        int resId = mContext.getResources().getIdentifier(detailsourceid, "layout", mContext.getPackageName());
            // 参数校验
            if (mContext == null || detailFields == null || detailFields.length == 0 || resId==0) {
                Log.e("after_detail", "Invalid params: context, fields, or layout");
                return;
            }
            // 使用自动映射获取 viewIds
            Map<String, Integer> viewMapping = ViewIdMapper.autoMap(mContext, detailFields, resId);
            List<Map<String, String>> data = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(status);
                JSONArray json_data = json.optJSONArray(detailfield);
                // A reply without the array returns before the adapter is replaced, so the old
                // rows stay.
                if (json_data == null) {
                    return;
                }
              int rownum = json_data.length();
              for (int j = 0; j < rownum; j++) {
                JSONObject row = json_data.getJSONObject(j);
                Map<String, String> map = new HashMap<>();

                for (String[] info : detailFields) {
                    String field = info[0];
                    String dataType = info.length > 1 ? info[1] : "string";
                    int baseValue = 100;
                    String formatPattern;
                    if (dataType.equals("price")) {
                        formatPattern = info.length > 2 ? info[2] : "0";
                        baseValue = info.length > 3 ? Integer.parseInt(info[3]) : 100;
                    } else {
                        formatPattern = info.length > 2 ? info[2] : "yyyy-MM-dd HH:mm";
                    }
                    String formattedValue = getvalues(dataType,field,row,baseValue,formatPattern);
                    map.put(field, formattedValue);
                }
                data.add(map);
            }

            // 手动构建 fields 数组（按 detailFields 顺序）
            String[] fields = new String[detailFields.length];
            int[] viewIds = new int[detailFields.length];
            for (int i = 0; i < detailFields.length; i++) {
                String field = detailFields[i][0];
                fields[i] = field;

                // 从 viewMapping 中获取 viewId，并检查是否有效
                Integer viewId = viewMapping.get(field);
                // One unresolved field aborts the whole bind with a toast, since SimpleAdapter
                // needs one view id per column.
                if (viewId == null || viewId == 0) {
                    Toast.makeText(this,"字段 '" + field + "' 对应的视图ID未找到", Toast.LENGTH_SHORT).show();
                    return;
                }
                viewIds[i] = viewId;
            }

            // SimpleAdapter copies the value under fields[i] in each map into the row view with id
            // viewIds[i].
            SimpleAdapter adapter = new SimpleAdapter(this, data, resId, fields, viewIds);
            listView.setAdapter(adapter);

        } catch (JSONException e) {
            Toast.makeText(this, "响应解析失败" , Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wires the button whose id name is btn to a confirm dialog; on 确定 it posts the named fields
     * to module/action through update with callback fun. An absent button, empty fields, or an
     * empty module or action logs an error and attaches nothing.
     */
    protected void btnListen(String btn,String[] fields,String module,String action,String fun){
        int buttonId = mContext.getResources().getIdentifier(btn, "id", mContext.getPackageName());
        if (findViewById(buttonId) == null) {
            Log.e("TAG", "Error: Button with ID " + buttonId + " not found.");
            return;
        }
        if(fields==null || fields.length==0){
            Log.e("TAG", "Error: Fields array cannot be null or empty");
            return;
        }
        if (TextUtils.isEmpty(module) || TextUtils.isEmpty(action)) {
            Log.e("TAG", "Error: Module or action parameters are invalid");
            return;
        }
        View.OnClickListener commonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dialog_title);
                builder.setMessage(R.string.confirm_submission);

                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Field values are read when the user confirms, not when the listener is
                        // attached, so the current input is sent.
                        String postbody = toUrlEncodedString(mContext, fields);
                        update(Config.getAjaxUrl(module, action), postbody, fun);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        };


        findViewById(buttonId).setOnClickListener(commonListener);
    }
    /**
     * Generic reply handler: nologin 1 opens Login with request code 2, and a status of 0 or a
     * missing status shows msg (default 操作失败) in a dialog. Any other status shows msg in a toast
     * and, if isfinish is set, opens MainActivity with request code 100.
     */
    public void after_submit(String out){
        Log.d("after_submit",out);
        try {
            JSONObject json = new JSONObject(out);
            // 处理登录状态
            int nologin = json.optInt("nologin", 0);
            if (nologin == 1) {
                Intent intent = new Intent(mContext, Login.class);
                startActivityForResult(intent, 2);
                return;
            }
            int status = json.optInt("status", 0);
            String msg = json.optString("msg", "操作失败");
            if(status==0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.dialog_title);
                builder.setMessage(msg);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }else{
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                if(isfinish){
                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivityForResult(intent, 100);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
