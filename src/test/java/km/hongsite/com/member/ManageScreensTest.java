package km.hongsite.com.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringJoiner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-13: the dish, table, member, order, record and shop screens, one test each. */
@RunWith(RobolectricTestRunner.class)
public class ManageScreensTest {
    @Rule
    public final TestServer server = new TestServer();

    static final long T = 1700000000L;
    static final String TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(T * 1000));
    // the orders row layout, which Caipin and Orders rows use
    static final int[] ORDER_ROW = {R.id.tv_id, R.id.tv_title, R.id.tv_shopname, R.id.tv_price, R.id.tv_addtime};

    /** A JSON object of key/value pairs; strings are quoted unless they hold an array or object. */
    static String o(Object... kv) {
        StringJoiner s = new StringJoiner(",", "{", "}");
        for (int i = 0; i < kv.length; i += 2) {
            String v = String.valueOf(kv[i + 1]);
            s.add("\"" + kv[i] + "\":" + (kv[i + 1] instanceof String && !v.matches("[\\[{].*") ? "\"" + v + "\"" : v));
        }
        return s.toString();
    }

    static String page(int total, int perpage, String... rows) {
        return o("status", 1, "total", total, "perpage", perpage, "data", "[" + String.join(",", rows) + "]");
    }

    static <A extends Activity> A start(Class<A> type, Intent intent) {
        A a = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.settle();
        return a;
    }

    static String texts(View v, int... ids) {
        StringJoiner s = new StringJoiner("|");
        for (int id : ids) {
            s.add(((TextView) v.findViewById(id)).getText());
        }
        return s.toString();
    }

    static String row(BasePage a, int position, int... ids) {
        return texts(a.mRecyclerView.findViewHolderForAdapterPosition(position).itemView, ids);
    }

    /** The values of every view in tab 0 that shows one. */
    static String tabValues(BasePage a) {
        ViewGroup tab = (ViewGroup) a.mTabLayout.getTabAt(0).getCustomView().getParent();
        StringJoiner s = new StringJoiner("|");
        for (int i = 0; i < tab.getChildCount(); i++) {
            TextView value = tab.getChildAt(i).findViewById(R.id.textview_value);
            if (value != null) {
                s.add(value.getText());
            }
        }
        return s.toString();
    }

    static int rows(BasePage a) {
        return a.mRecyclerView.getAdapter().getItemCount();
    }

    /** Taps a list row; returns the activity it started, or null. */
    static Intent tap(BasePage a, int position) {
        a.mRecyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** p|code|keyword of the last list request of the module. */
    static String sent(TestServer server, String module) {
        TestServer.Request r = server.last(module, "index");
        return r.query.get("p") + "|" + r.query.get("code") + "|" + r.query.get("keyword");
    }

    static void search(BasePage a, String keyword) {
        a.mSearchView.setQuery(keyword, true);
        TestServer.settle();
    }

    /** Taps save, checks the question and confirms; returns the posted form, sorted. */
    String save(Activity a, String module) {
        a.findViewById(R.id.btnmain).performClick();
        assertEquals("确定提交吗？", MainActivityTest.dialog());
        MainActivityTest.confirm();
        TestServer.settle();
        return MainActivityTest.form(server.last(module, "update_json"));
    }

    @Test
    public void dishListShowsRowsTotalSearchesAndOpensDetail() {
        server.reply("Caipin", "index", page(25, 20, o("id", "1", "title", "宫保鸡丁", "addtime", T, "price", 1250, "shopname", "一店"),
                o("id", "2", "title", "鱼香肉丝", "addtime", T, "price", 999, "shopname", "二店")));
        Caipin a = start(Caipin.class, null);
        assertEquals(1, server.count("Caipin", "index"));
        // no "caipin" layout: the rows use the orders layout
        assertEquals("1|宫保鸡丁|一店|12.50|" + TIME, row(a, 0, ORDER_ROW));
        assertEquals("2|鱼香肉丝|二店|9.99|" + TIME, row(a, 1, ORDER_ROW));
        assertEquals("25", tabValues(a));
        Intent next = tap(a, 1);
        assertEquals(CaipinDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        server.reply("Caipin", "index", page(1, 20, o("id", "3", "title", "宫保虾球", "addtime", T, "price", 3000)));
        search(a, "宫保 鸡丁");
        assertEquals("1|all|宫保 鸡丁", sent(server, "Caipin"));
        assertEquals(1, rows(a));
        assertEquals("3|宫保虾球||30.00|" + TIME, row(a, 0, ORDER_ROW));
        assertEquals("1", tabValues(a));
    }

    @Test
    public void dishDetailShowsDishAndOptionsAndSaveReportsFailure() {
        server.reply("Caipin", "edit", o("status", 1, "data", o("id", "7", "title", "宫保  鸡丁", "addtime", T, "price", 1250, "yprice", 1500, "zekou", 95),
                "zflist", "[" + o("title", "加辣", "price", 100) + "," + o("title", "大份", "price", 500) + "]"));
        CaipinDetail a = start(CaipinDetail.class, new Intent().putExtra("id", "7"));
        assertEquals("7", server.last("Caipin", "edit").query.get("id"));
        // the two spaces show as one, as the field renders HTML
        assertEquals("7|宫保 鸡丁|12.50|15.00|0.95|" + TIME, texts(a.getWindow().getDecorView(), R.id.settext_id, R.id.settext_title,
                R.id.settext_price, R.id.settext_yprice, R.id.settext_zekou, R.id.settext_addtime));
        ListView list = a.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("加辣|1.00", texts(list.getAdapter().getView(0, null, list), R.id.title, R.id.price));
        assertEquals("大份|5.00", texts(list.getAdapter().getView(1, null, list), R.id.title, R.id.price));

        MainActivityTest.type(a, "title=宫保鸡丁 大");
        server.reply("Caipin", "update_json", o("status", 0, "msg", "价格不能为空"));
        assertEquals("{id=7, price=12.50, title=宫保鸡丁 大, yprice=15.00, zekou=0.95}", save(a, "Caipin"));
        assertEquals("价格不能为空", MainActivityTest.dialog());
    }

    @Test
    public void tablesListOpensDetailAndSaves() {
        server.reply("Desk", "index", page(2, 20, o("id", "1", "title", "A1", "cname", "大厅", "numb", "4"),
                o("id", "2", "title", "B2", "cname", "包间", "numb", "10")));
        Desk a = start(Desk.class, null);
        int[] cells = {R.id.tv_id, R.id.tv_title, R.id.tv_cname, R.id.tv_numb};
        assertEquals("1|A1|大厅|4", row(a, 0, cells));
        assertEquals("2|B2|包间|10", row(a, 1, cells));

        server.reply("Desk", "edit", o("status", 1, "data", o("id", "2", "title", "B2", "cname", "包间", "numb", "10")));
        DeskDetail d = start(DeskDetail.class, tap(a, 1));
        assertEquals("2", server.last("Desk", "edit").query.get("id"));
        assertEquals("2|10|B2|包间", texts(d.getWindow().getDecorView(), R.id.settext_id, R.id.settext_numb, R.id.settext_title, R.id.settext_cname));
        MainActivityTest.type(d, "numb=12");
        server.reply("Desk", "update_json", o("status", 1, "msg", "保存成功"));
        assertEquals("{id=2, numb=12, title=B2}", save(d, "Desk"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void membersSearchOpenDetailAndSave() {
        String zhang = o("id", "5", "mobile", "13900000001", "truename", "张三", "addtime", T, "balance", 1234, "zekou", 95);
        server.reply("Huiyuan", "index", page(2, 20, zhang, o("id", "6", "mobile", "13900000002", "truename", "李四", "addtime", T, "balance", 0)));
        Huiyuan a = start(Huiyuan.class, null);
        int[] cells = {R.id.tv_id, R.id.tv_mobile, R.id.tv_truename, R.id.tv_addtime, R.id.tv_balance};
        assertEquals("6|13900000002|李四|" + TIME + "|0.00", row(a, 1, cells));
        server.reply("Huiyuan", "index", page(1, 20, zhang));
        search(a, "张");
        assertEquals("1|all|张", sent(server, "Huiyuan"));
        assertEquals(1, rows(a));
        assertEquals("5|13900000001|张三|" + TIME + "|12.34", row(a, 0, cells));

        server.reply("Huiyuan", "edit", o("status", 1, "data", zhang));
        HuiyuanDetail d = start(HuiyuanDetail.class, tap(a, 0));
        assertEquals("5|13900000001|张三|0.95|" + TIME + "|12.34", texts(d.getWindow().getDecorView(), R.id.settext_id,
                R.id.settext_mobile, R.id.settext_truename, R.id.settext_zekou, R.id.settext_addtime, R.id.settext_balance));
        d.findViewById(R.id.btnmain).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestServer.settle();
        assertEquals(0, server.count("Huiyuan", "update_json"));
        MainActivityTest.type(d, "truename=张三丰");
        server.reply("Huiyuan", "update_json", o("status", 0, "nologin", 1, "msg", "请先登录"));
        assertEquals("{id=5, mobile=13900000001, truename=张三丰, zekou=0.95}", save(d, "Huiyuan"));
        assertEquals(Login.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ordersTabsReloadWithTheirCodeAndDetailShowsItems() {
        server.reply("Orders", "index", page(2, 20, o("id", "1", "title", "A01", "shopname", "一店", "price", 2500, "addtime", T),
                o("id", "2", "title", "A02", "shopname", "一店", "price", 3000, "addtime", T)));
        Orders a = start(Orders.class, null);
        assertEquals("2|A02|一店|30.00|" + TIME, row(a, 1, ORDER_ROW));
        server.reply("Orders", "index", page(1, 20, o("id", "2", "title", "A02", "shopname", "一店", "price", 3000, "addtime", T)));
        a.mTabLayout.getTabAt(1).select();
        TestServer.settle();
        assertEquals("1|waitPay|", sent(server, "Orders"));
        assertEquals(1, rows(a));
        a.mTabLayout.getTabAt(2).select();
        TestServer.settle();
        assertEquals("1|success|", sent(server, "Orders"));

        server.reply("Orders", "edit", o("status", 1, "data", o("id", "2", "title", "A02", "addtime", T, "setttime", T, "price", 3000, "youhui", 500, "allprice", 2500),
                "detail", "[" + o("title", "米饭", "xjprice", 200, "quantity", 2) + "," + o("title", "鱼汤", "xjprice", 2800, "quantity", 1) + "]"));
        OrdersDetail d = start(OrdersDetail.class, tap(a, 0));
        assertEquals("2", server.last("Orders", "edit").query.get("id"));
        assertEquals("A02|" + TIME + "|" + TIME + "|30.00|5.00|25.00", texts(d.getWindow().getDecorView(), R.id.settext_title,
                R.id.settext_addtime, R.id.settext_setttime, R.id.settext_price, R.id.settext_youhui, R.id.settext_allprice));
        ListView list = d.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("米饭|2.00|2", texts(list.getAdapter().getView(0, null, list), R.id.title, R.id.xjprice, R.id.quantity));
        assertEquals("鱼汤|28.00|1", texts(list.getAdapter().getView(1, null, list), R.id.title, R.id.xjprice, R.id.quantity));
    }

    @Test
    public void recordsListOpensDetail() {
        server.reply("Record", "index", page(2, 20, o("id", "1", "price", 10000, "bank", "工商银行", "bankcode", "6222", "addtime", T),
                o("id", "2", "price", 5050, "bank", "建设银行", "bankcode", "6227", "addtime", T)));
        Record a = start(Record.class, null);
        int[] cells = {R.id.tv_id, R.id.tv_price, R.id.tv_bank, R.id.tv_bankcode, R.id.tv_addtime};
        assertEquals("1|100.00|工商银行|6222|" + TIME, row(a, 0, cells));
        assertEquals("2|50.50|建设银行|6227|" + TIME, row(a, 1, cells));

        server.reply("Record", "edit", o("status", 1, "data", o("id", "2", "price", 5050, "bank", "建设银行", "bankcode", "6227", "addtime", T, "remark", "第一行\\n第二行")));
        RecordDetail d = start(RecordDetail.class, tap(a, 1));
        assertEquals("2", server.last("Record", "edit").query.get("id"));
        assertEquals("50.50|建设银行|6227|" + TIME + "|第一行\n第二行", texts(d.getWindow().getDecorView(), R.id.settext_price,
                R.id.settext_bank, R.id.settext_bankcode, R.id.settext_addtime, R.id.settext_remark));
    }

    @Test
    public void shopsSearchAndTabsGoTogether() {
        server.reply("Shop", "index", page(2, 20, o("id", "1", "mobile", "13800000001", "addtime", T, "address", "北京路1号", "shopname", "一店", "syqday", "30"),
                o("id", "2", "mobile", "13800000002", "addtime", T, "address", "人民路2号", "shopname", "二店", "syqday", "0")));
        Shop a = start(Shop.class, null);
        int[] cells = {R.id.tv_id, R.id.tv_mobile, R.id.tv_addtime, R.id.tv_address, R.id.tv_shopname, R.id.tv_syqday};
        assertEquals("2|13800000002|" + TIME + "|人民路2号|二店|0", row(a, 1, cells));
        search(a, "一店");
        assertEquals("1|all|一店", sent(server, "Shop"));
        a.mTabLayout.getTabAt(2).select();
        TestServer.settle();
        assertEquals("1|stat0|一店", sent(server, "Shop"));
        a.mTabLayout.getTabAt(1).select();
        TestServer.settle();
        assertEquals("1|stat1|一店", sent(server, "Shop"));
        // shops have no detail screen
        assertNull(tap(a, 0));
    }
}
