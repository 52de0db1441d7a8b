/*
 * Base activity for server-backed paged lists: a subclass sets the module name, tab titles, field
 * table and detail class in its constructor, and onCreate builds the list, tabs and search bar
 * from them. Each load runs an HTTP GET on a worker thread and hands the body to a main-thread
 * Handler. That Handler passes it to onResponse, which turns each JSON row into a map typed by the
 * field table and appends it to listitemList. onAfter then rebuilds the adapter over that shared
 * list and opens the detail activity on click. curPageIndex, totalPage, code and keywords are
 * shared state read by every load.
 */
package km.hongsite.com.member;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePage extends AppCompatActivity {

    /**
     * Page to request next; reset to 1 by refreshList and raised by each load-more.
     */
    protected int curPageIndex =1;
    /**
     * Ceiling of total over pageSize from the last successful response; load-more stops once
     * curPageIndex passes it.
     */
    protected int totalPage = 1;
    /**
     * Replaced on every response by its perpage value, so this starting value only matters before
     * the first response.
     */
    protected int pageSize = 20;
    protected int position = 1;
    protected Context mContext;
    /**
     * Second element of the selected tab's titles row, sent as the code part of every request URL.
     */
    protected String code = "";
    /**
     * Updated on every keystroke but only submitted searches trigger a refresh; a pull-to-refresh
     * also sends whatever text is current.
     */
    protected String keywords = "";
    protected boolean issearch = false;
    protected boolean istabs = false;
    protected String modulename = "";
    protected String jumpurl = "";
    protected boolean TYPE_MOBAN=false;
    protected ArrayList<Map<String, Object>> listitemList;
    protected RecyclerAdapter<Map<String, Object>> mAdapter;
    protected WRecyclerView mRecyclerView;
    private ProgressDialog progressDialog;
    protected LinearLayout nodata_layout;
    protected SwipeRefreshLayout swipe_container;
    protected String[][] titles; //一个选项卡：名称 接口的字段
    protected String[][] fields; //arraylist里面：显示字段 字段类型 函数
    protected String[][] fields_nums;//选项卡序号，字段名

    protected static final String TYPE_STRING = "string";
    protected static final String TYPE_PRICE = "price";
    protected static final String TYPE_FUNCTION = "function";
    protected static final String TYPE_TIMESTAMP = "timestamp";
    protected SearchView mSearchView;
    protected TabLayout mTabLayout;

    private static String TAG = "";

    /**
     * Keyed by the third element of a function-type fields row; filled through registerFunction.
     */
    protected final Map<String, FunctionProcessor> functionMap = new HashMap<>();

    /**
     * Converts one raw string value of a function-type field into the value stored in the row map.
     */
    public interface FunctionProcessor {
        Object process(String rawValue);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置布局文件
        setContentView(R.layout.basepage);
        // Subclass constructors run before onCreate, so issearch, istabs, titles and fields are
        // already set when the steps below read them.
        mContext = this;
        TAG = getClass().getSimpleName();
        mSearchView = (SearchView) findViewById(R.id.searchView);
        initViews();//查找所有控件
        initSwipeRefreshView();//初始化下拉刷新
        // initDatas sends the first request of a page without tabs, so the views it touches must
        // already be found by the two calls above.
        initDatas();
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Every titles row is added as a tab even when istabs is false, so code still
                // comes from the selected tab while the bar is hidden.
                if (titles.length>0) {
                    for (int i = 0; i < titles.length; i++) {
                        String[] tabs = titles[i];
                        if (i == tab.getPosition()) {
                            BasePage.this.code = tabs[1];//将code存储
                        }
                    }
                    // Refreshes to page 1 with the new code.
                    refreshList();
                }
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                //执行搜索操作，如调用你的查询方法并更新列表显示
                keywords=query;
                refreshList();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                keywords=newText;
                return false;
            }
        });
        // Adding the first tab selects it, and the listener above sends the first request with
        // that tab's code; all tabs are there when the response arrives, as setTabText needs.
        if(titles.length>0){
            // Caipin, for example, adds three tabs; the first addTab selects "所有", sets code to
            // "all" and loads page 1.
            for (String[] tab : titles) {
                mTabLayout.addTab(mTabLayout.newTab().setText(tab[0]));
            }
        }
        if(!issearch){
            mSearchView.setVisibility(View.GONE);
        }
        if(!istabs){
            mTabLayout.setVisibility(View.GONE);
        }
        // Pushes the tab bar 40dp down so it sits below the search view.
        if(issearch){
            int marginTopPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mTabLayout.getLayoutParams();
            params.setMargins(0, marginTopPx, 0, 0);
            mTabLayout.setLayoutParams(params);
        }
    }

/****************************************方法部分**********************************************/


    // 解析服务器响应数据并生成列表，子类可重写
    protected void onResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            showListFail("服务器返回空数据");
            return;
        }
        // JSON格式的服务器响应数据转为java对象并写入界面
        try {
            if (response == null || "".equals(response) || "{}".equals(response)) {
                showListFail("数据内容为空");
            } else {
                // 获取json数据中的对象data, status
                JSONObject object = new JSONObject(response);
                // Each pair is a tab index and a response key; the key's value, or "0" when
                // absent, becomes the tab's second label.
                if(fields_nums.length>0){
                    for (String[] field_nums : fields_nums) {
                        int num = Integer.parseInt(field_nums[0]);
                        String field = field_nums[1];
                        setTabText(num, object.optString(field, "0"));
                    }
                }

                // 获取data数据，即获得对应的数据内容
                pageSize = object.optInt("perpage", 20);
                if (object.getInt("status") == 1) {
                    JSONArray listArray = object.getJSONArray("data");
                    // 获取总记录数
                    int totalRecords = object.getInt("total");
                    // Ceiling division: total 45 with perpage 20 gives (45 + 19) / 20 = 3 pages.
                    totalPage = (totalRecords + pageSize - 1) / pageSize;
                    if (listArray.length() < 1) {
                        showListFail("数据内容为空");
                    } else {
                        ArrayList<Map<String, Object>> tempList = new ArrayList<>();
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject item = listArray.getJSONObject(i);
                            Map<String, Object> data = new HashMap<>();

                            // 统一处理各字段
                            for (String[] field : fields) {
                                String key = field[0];
                                // A row with one element, or an empty type, is stored as a plain
                                // string.
                                String type = field.length > 1 ? field[1] : TYPE_STRING;
                                if (type.equals("")) {
                                    type = TYPE_STRING;
                                }
                                // A failure in one field stores "N/A" for that key only; the rest
                                // of the row is still built.
                                try {
                                    switch (type) {
                                        case TYPE_TIMESTAMP:  // 时间戳转换
                                            // getLong throws when the key is absent, so a missing
                                            // timestamp shows "N/A".
                                            data.put(key, formatTime(item.getLong(key)));
                                            break;

                                        case TYPE_PRICE: {  // 价格格式化（分→元）
                                            double priceInCents = item.optDouble(key, 0);
                                            // For example 1999 becomes "19.99"; a missing key
                                            // gives "0.00".
                                            data.put(key, String.format("%.2f", priceInCents / 100.0)); // Keep two decimal places
                                            break;
                                        }
                                        case TYPE_FUNCTION: {  // 函数处理
                                            // Without a function name the key is never put, so the
                                            // bound TextView keeps its layout text.
                                            if (field.length > 2) {
                                                String funcName = field[2];
                                                data.put(key, processFunction(funcName, item.optString(key, "")));
                                            }
                                            break;
                                        }
                                        default:  // 默认字符串
                                            data.put(key, item.optString(key, ""));
                                            break;
                                    }
                                } catch (Exception e) {
                                    data.put(key, "N/A");  // 异常处理
                                }
                            }
                            // 预留扩展字段位置（可在子类中重写处理）
                            processNestedData(item, data);
                            tempList.add(data);
                        }
                        showList(tempList);
                    }
                } else {
                    showListFail("数据内容为空");
                }
            }
        } catch (JSONException e) {
            Toast.makeText(mContext, "服务器数据解析异常！", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(mContext, "服务器数据解析异常！", Toast.LENGTH_SHORT).show();
        }
    }

    // 处理嵌套数据，子类可重写此方法
    protected void processNestedData(JSONObject item, Map<String, Object> target) throws JSONException {
        // 默认不处理，子类按需重写
    }
    /**
     * An unregistered name passes the raw string through unchanged; a processor that throws yields
     * "N/A" and a log entry.
     */
    private Object processFunction(String funcName, String rawValue) {
        try {
            FunctionProcessor processor = functionMap.get(funcName);
            return processor != null ? processor.process(rawValue) : rawValue;
        } catch (Exception e) {
            Log.e("FunctionProcess", "执行函数[" + funcName + "]失败", e);
            return "N/A";
        }
    }

    protected interface JsonTask {
        void execute() throws JSONException;
    }
    // 注册自定义处理函数的方法
    protected void registerFunction(String key, FunctionProcessor processor) {
        functionMap.put(key, processor);
    }

    /**
     * Only appends to the shared list; the view sees the new rows because onAfter rebuilds the
     * adapter after each response.
     */
    protected void showList(List<Map<String, Object>> newItems) {
        if (curPageIndex == 1) {
            listitemList.clear();
        }
        if (newItems != null && newItems.size() > 0) {
            // 切换是显示数据内容还是显示“暂无数据”
            switchNoDataVisible(false);
            listitemList.addAll(newItems);
            mRecyclerView.setSelected(true);
        }
    }

    /**
     * On later pages a failure leaves the rows already shown in place; msg is not displayed.
     */
    protected void showListFail(String msg) {
        if (curPageIndex == 1) {
            // 切换是显示数据内容还是显示“暂无数据”
            switchNoDataVisible(true);
        }
    }

    // 切换是显示数据内容还是显示“暂无数据”
    protected void switchNoDataVisible(boolean isVisible) {
        if (isVisible) {
            nodata_layout.setVisibility(View.VISIBLE);
            swipe_container.setVisibility(View.GONE);
        } else {
            // Only swaps back when the empty view is showing, so repeated calls with false do
            // nothing.
            if (nodata_layout.getVisibility() == View.VISIBLE) {
                nodata_layout.setVisibility(View.GONE);
                swipe_container.setVisibility(View.VISIBLE);
            }
        }
    }

    private void getBackDataList(int mCurPageIndex, int pageSize) {
        //当前页数据量
        int previousItemCount = listitemList.size();
        // 展示加载进度图标
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage("数据加载中，请稍后。。。");
            progressDialog.show();
        }
        new Thread(new Runnable() {
            // Field initializers run when the Runnable is constructed on the calling thread, so
            // this Handler binds to that thread's looper and handleMessage may touch views.
            Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == 18) {
                        // 关闭动画
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        // 获取响应信息
                        Bundle data = msg.getData();
                        // The key "status" holds the whole response body, not a status value.
                        String result = data.getString("status");
                        int previousItemCount = data.getInt("previousItemCount",0);
                        try {
                            JSONObject json = new JSONObject(result);
                            String msgs = json.optString("msgs", "");
                            if (TextUtils.isEmpty(msgs)) {
                                msgs = "数据加载完成";
                            }
                            // Throws when status is missing or not a number ("1" counts); this is
                            // caught below as a request failure. Like status 0, a failure stops the
                            // spinners and registers the listeners, so the list can be pulled again.
                            int status = json.getInt("status");
                            if (status == 0) {
                                showListFail(msgs);
                                stopRefreshAndLoading();
                                initEvents();
                                return;
                            }
                            // Only warns; onResponse still runs, and its own catch handles the
                            // missing keys.
                            if (!json.has("data") || !json.has("total")) {
                                Toast.makeText(mContext, "无data或total数据", Toast.LENGTH_SHORT).show();
                            }
                            onResponse(result);
                            onAfter();
                            stopRefreshAndLoading();
                            initEvents();// init事件监听
                            // The adapter is replaced in onAfter, which resets the scroll, so
                            // later pages jump back to where the old rows ended.
                            if(mCurPageIndex>1)
                                mRecyclerView.scrollToPosition(previousItemCount);
                        } catch (JSONException e) {
                            Toast.makeText(mContext, "数据请求失败", Toast.LENGTH_SHORT).show();
                            stopRefreshAndLoading();
                            initEvents();
                        }
                    }
                }
            };

            // 执行子线程
            @Override
            public void run() {
                // Each load builds its own URL, so two loads running at once do not share one.
                String ajaxurl = Config.geturl(modulename, Integer.toString(mCurPageIndex), code);
                // Percent-encoded (UTF-8), so spaces, & and non-ASCII text make a valid request line.
                ajaxurl+="&keyword="+Uri.encode(keywords);
                Log.d("ajaxurl",ajaxurl);
                String cookies = FileUtil.readFile(mContext, Config.cookiename);
                if(cookies==null)cookies="";
                String result = HttpUtils.sendGet(ajaxurl,cookies);
                Message msg = new Message();
                msg.what = 18;
                Bundle data = new Bundle();
                data.putString("status", result);
                data.putInt("previousItemCount",previousItemCount);
                msg.setData(data);
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Called after every response, so pull-to-refresh and load-more do nothing until the first
     * request finishes; each call replaces the previous listeners.
     */
    protected void initEvents() {
        swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {   //下拉刷新
            @Override
            public void onRefresh() {
                refreshList();//下拉刷新是获取一个新列表
            }
        });
        mRecyclerView.setWRecyclerListener(new WRecyclerView.WRecyclerViewListener() {
            @Override
            public void onLoadMore() {
                Log.w(TAG + "class=", "onLoadMore-正在加载");
                // Incremented before the check, so past the last page the index keeps rising with
                // each further pull-up: with 3 pages, tries reach 4, 5 and so on, until
                // refreshList resets it.
                BasePage.this.curPageIndex += 1;
                if (BasePage.this.curPageIndex <= totalPage) {
                    initListData();
                } else {
                    Toast.makeText(mContext, "我也是有底线滴", Toast.LENGTH_SHORT).show();
                    stopRefreshAndLoading();
                }
            }
        });
    }

    protected void refreshList() {//刷新第一页
        // Load-more stays off until onAfter sees how many rows page 1 returned.
        mRecyclerView.setPullLoadEnable(false);
        mRecyclerView.setPullRefresh(true);
        curPageIndex = 1;
        position = 1;
        // Cleared here as well as in showList, so the old rows are gone even if the request fails.
        listitemList.clear();
        initListData();
    }

    /**
     * 停止上拉刷新
     */
    protected void stopRefreshAndLoading() {
        if (swipe_container.isRefreshing()) {
            swipe_container.setRefreshing(false);
        }
        if (mRecyclerView.ismPullLoading()) {
            mRecyclerView.stopLoadMore();
        }
        mRecyclerView.setPullRefresh(false);
    }

    private void onAfter() {
        // A first page shorter than pageSize, such as 12 rows of 20, means there is nothing more
        // to load.
        if (curPageIndex == 1) {
            if (listitemList.size() < pageSize) {
                mRecyclerView.setPullLoadEnable(false);
            } else {
                mRecyclerView.setPullLoadEnable(true);
            }
        }
        // "Caipin" gives the layout name "caipin"; an unknown name falls back to the orders
        // layout.
        String layoutName = modulename.toLowerCase(); // 将模块名转换为小写（XML文件通常使用小写命名）

        // 动态加载列表项布局
        int sourceid = getItemLayoutId(layoutName);
        mAdapter = new RecyclerAdapter<Map<String, Object>>(BasePage.this, listitemList, sourceid) {
            @Override
            protected void bindData(ViewHolder holder, Map<String, Object> item, int position) {
                // 统一绑定TextView数据
                for (String[] field : fields) {
                    String key = field[0];
                    // 视图ID格式为 "tv_" + 字段名
                    int resId = getResources().getIdentifier("tv_" + key, "id", getPackageName());
                    if (resId != 0) { // 资源存在才绑定
                        bindText(holder, resId, item.get(key));
                    }
                }
            }

            private void bindText(ViewHolder holder, int viewId, Object value) {
                if (holder == null) return; // 空视图保护
                TextView tv = (TextView) holder.getView(viewId);
                if (tv != null && value != null) { // 双重空值检查
                    tv.setText(value.toString());
                }
            }

        };
        mAdapter.setOnItemClickListener(new RecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast works because the id field, left as the default type, is stored as a
                // string; a row missing id gives null.
                String id = (String)listitemList.get(position).get("id");
                if(!TextUtils.isEmpty(jumpurl)){
                    String packageName = mContext.getPackageName();
                    // For Caipin this is the package name followed by ".CaipinDetail", and the
                    // row's id travels as the "id" extra.
                    String fullClassName = packageName + "." + jumpurl;

                    Intent intent = new Intent();
                    intent.setClassName(packageName, fullClassName);

                    intent.putExtra("id", id);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "无法打开页面", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }
    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog's window is not left attached after the activity ends.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
    private void initDatas() {
        position = 1;
        curPageIndex = 1;
        mAdapter=null;
        // Created before any request so showList and the adapter always have a list to work on.
        listitemList = new ArrayList<Map<String, Object>>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager); // 设置布局管理器
        // With tabs, selecting the first one loads page 1, so a request here would be a second.
        if (titles.length == 0) {
            initListData();//初始化动作末尾执行一次
        }
    }

    private void initListData() {
        getBackDataList(curPageIndex, pageSize);
    }

    // 查找所有控件（示例：列表、空数据布局、下拉刷新）
    private void initViews() {
        mRecyclerView = (WRecyclerView) findViewById(R.id.recycler_view);
        nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
    }

    // 初始化下拉刷新
    private void initSwipeRefreshView() {
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.list_swiperefreshlayout);
        swipe_container.setColorSchemeResources(R.color.swiperefresh_color_1,
                R.color.swiperefresh_color_2, R.color.swiperefresh_color_3,
                R.color.swiperefresh_color_4);
        swipe_container.setProgressViewOffset(true, 0, dip2px(mContext, 10));
        int martop = 0;
        // The list moves 40dp down for each visible bar: 40 for search or tabs alone, 80 for both.
        if(issearch||istabs){
            martop = 40;
            if(issearch&&istabs)martop = 80;
            int marginTopPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, martop, getResources().getDisplayMetrics());
            // 设置上边距
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) swipe_container.getLayoutParams();
            params.setMargins(0, marginTopPx, 0, 0);
            swipe_container.setLayoutParams(params);
        }
    }
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5, truncated to 28.
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * 动态获取列表项布局资源ID
     * @param layoutName 布局文件名称（不带扩展名的小写格式）
     * @return 布局资源ID，若不存在则返回默认布局 R.layout.orders
     */
    protected int getItemLayoutId(String layoutName) {
        Resources res = getResources();
        String pkgName = getPackageName();
        int layoutId = res.getIdentifier(
                layoutName,      // 布局名称（例如："orders"）
                "layout",        // 资源类型（固定值）
                pkgName          // 应用包名
        );
        if (layoutId == 0) {
            return R.layout.orders;
        }
        return layoutId;
    }
    protected void setTabText(int position,String value){
        // Throws when position has no tab, for example when a fields_nums index is at or beyond
        // the number of titles. The old view is removed first, since TabLayout would otherwise
        // keep it above the new one.
        mTabLayout.getTabAt(position).setCustomView(null).setCustomView(makeTabViewText(position,value));
    }
    /**
     * The top label repeats the tab's title from titles, so position must also be a valid titles
     * index.
     */
    protected View makeTabViewText(int position,String value) {
        View tabView = LayoutInflater.from(mContext).inflate(R.layout.tab_text_value, null);
        TextView textView = tabView.findViewById(R.id.textview);
        TextView textView_value = tabView.findViewById(R.id.textview_value);

        textView.setText(titles[position][0]);
        textView_value.setText(value);
        textView_value.setTextColor(getResources().getColor(R.color.white)); // 设置文字颜色

        return tabView;
    }
    protected String formatTime(long timestamp){
        String timeFormat = "yyyy-MM-dd HH:mm";
        return formatTime(timestamp,timeFormat);
    }
    protected String formatTime(long timestamp,String timeFormat){
        // 时间戳（秒）转换为日期格式
        SimpleDateFormat sdf = new SimpleDateFormat(timeFormat);
        // The timestamp is in seconds and Date takes milliseconds; output uses the device's
        // default time zone.
        return sdf.format(new Date(timestamp * 1000));
    }
}
