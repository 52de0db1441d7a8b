/*
 * Drives the app's screens under Robolectric against the local TestServer rule. Each test first
 * stores canned JSON with server.reply for the module and action a screen will call, then starts
 * the screen and calls settle so the worker threads finish and their posted replies reach the
 * views. Checks then read the view text, the chart and table contents, and the requests the server
 * recorded. A reply must be stored before the request that needs it fires; any other request gets
 * the server's status 0 answer.
 */
package km.hongsite.com.member;

import static km.hongsite.com.member.MainActivityTest.*;
import static km.hongsite.com.member.TestServer.settle;
import static km.hongsite.com.member.ToolsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** Smc, Tongji, Modify, Modifypwd, upload, and Common's view and submit rules. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * A new server for each test, so replies and recorded requests never carry over and
     * Config.serverurl points at this test's port.
     */
    @Rule
    public final TestServer server = new TestServer();

    @Test
    public void smcShowsServerText() {
        // The screen shows data.data from the Index/smc_json reply in settext_data.
        server.reply("Index", "smc_json", "{\"status\":1,\"data\":{\"data\":\"短信余额120条\"}}");
        assertEquals("短信余额120条", texts(settle(start(Smc.class)), R.id.settext_data));
    }

    @Test
    public void tongjiDrawsBothChartsAndTheMonthTable() {
        // Each month cell is a two-element JSON array: a font-wrapped value, then its type.
        String cell = "[\"<font color=\\\"#333333\\\">%s</font>\",\"%s\"]";
        StringBuilder month = new StringBuilder();
        // Each space-separated token splits at its first colon into value and type. For example,
        // "12345:price" gives 12345 and price, and "2026-05:" keeps an empty type because the
        // limit of 2 keeps trailing empties.
        for (String c : "2026-05: 12345:price 7: -150:price 2026-04: 0:price 0: 99:price".split(" ")) {
            String[] p = c.split(":", 2);
            month.append(month.length() > 0 ? "," : "").append(String.format(cell, p[0], p[1]));
        }
        // ipstr gives the shared x labels, and orddata and lirun are the comma lists for the two
        // charts.
        server.reply("Tongji", "index_json", "{\"status\":1,\"ipstr\":\"05-01,05-02,05-03\",\"orddata\":\"12.5,0,30\","
                + "\"lirun\":\"2,-1,7.25\",\"monthlist\":[" + month + "]}");
        Tongji t = settle(start(Tongji.class));
        assertEquals("05-01:12.5 05-02:0.0 05-03:30.0 |", chart(t.findViewById(R.id.bar_price)));
        assertEquals("05-01:2.0 05-02:-1.0 05-03:7.25 |", chart(t.findViewById(R.id.bar_lirun)));
        // Eight cells fill two rows of four. Price values show hundredths, so 12345 gives 123.45,
        // -150 gives -1.50 and 99 gives 0.99. Cells with an empty type appear unchanged.
        assertEquals("2026-05 123.45 7 -1.50 |2026-04 0.00 0 0.99 |", rows(t.findViewById(R.id.tablelayout1)));
    }

    @Test
    public void modifyShowsProfileAndSavesNamesAfterConfirming() {
        // addtime is in seconds, so the expected text is built with the same pattern in the JVM's
        // default zone.
        server.reply("Modify", "index_json", "{\"status\":1,\"data\":{\"username\":\"13800000000\",\"truename\":\"张三\","
                + "\"nickname\":\"小张\",\"addtime\":1700000000,\"remark\":\"老客户\"}}");
        Modify m = settle(start(Modify.class));
        assertEquals("13800000000|张三|小张|" + date("yyyy-MM-dd HH:mm", 1700000000) + "|老客户", texts(m,
                R.id.settext_username, R.id.settext_truename, R.id.settext_nickname, R.id.settext_addtime, R.id.settext_remark));
        type(m, "truename=李四");
        click(m, R.id.login);
        // Submitting only opens a confirmation dialog; nothing is sent yet.
        assertEquals("确定提交吗？", dialog());
        // The update reply is stored before confirm, because the request goes out only after
        // confirming.
        server.reply("Modify", "update_json", "{\"status\":1,\"msg\":\"修改成功\"}");
        confirm();
        settle(m);
        // Only nickname and truename are posted, with truename carrying the typed value.
        assertEquals("{nickname=小张, truename=李四}", form(server.last("Modify", "update_json")));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // A successful profile save stays on the screen.
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void passwordChangeReturnsHome() {
        // The password screen takes its mobile number from the Modify/index_json reply.
        server.reply("Modify", "index_json", "{\"status\":1,\"data\":{\"mobile\":\"13800000000\"}}");
        // Logging in first means the update request must carry COOKIE, which is checked below.
        login();
        Modifypwd p = settle(start(Modifypwd.class));
        assertEquals("13800000000", texts(p, R.id.settext_mobile));
        type(p, "oldpassword=123456", "password=654321");
        server.reply("Modifypwd", "update_json", "{\"status\":1,\"msg\":\"密码已修改\"}");
        click(p, R.id.login);
        confirm();
        settle(p);
        assertEquals("{oldpassword=123456, password=654321}", form(server.last("Modifypwd", "update_json")));
        assertEquals(COOKIE, server.last("Modifypwd", "update_json").cookie);
        // After a successful password change the next started screen is MainActivity.
        started(p, MainActivity.class);
    }

    @Test
    public void sendFileUploadsAndHandsTheReplyToTheNamedCallback() {
        login();
        Smc s = settle(start(Smc.class));
        // The file is written into the app's files directory so sendFile can read it back by its
        // absolute path.
        FileUtil.saveFile(s, "photo bytes", "a.jpg");
        server.reply("Upload", "img_json", "{\"status\":1,\"data\":{\"data\":\"已上传\"}}");
        // The last argument names the screen method that receives the upload reply; here
        // after_setview fills settext_data.
        s.sendFile(Config.getAjaxUrl("Upload", "img_json"), FileUtil.getAppFilesDir(s) + "/a.jpg", "after_setview");
        settle(s);
        TestServer.Request r = server.last("Upload", "img_json");
        assertEquals(COOKIE, r.cookie);
        // (?s) lets . span line breaks; the file part must hold the exact bytes between the blank
        // line and the closing CRLF. The body is the failure message.
        assertTrue(r.form.get("multipart"), r.form.get("multipart").matches("(?s).*name=\"file\"; filename=\"a.jpg\".*\r\n\r\nphoto bytes\r\n.*"));
        assertEquals("已上传", texts(s, R.id.settext_data));
    }

    @Test
    public void setviewFormatsEachTypeAndSkipsMissingViews() {
        MainActivity a = settle(start(MainActivity.class));
        // Each row is a field name, an optional type and its arguments. The nosuch row has no view
        // and must be skipped without failing.
        a.textFields = new String[][] {{"nosuch"}, {"today", "price", "2"}, {"yestoday", "price", "1", "1000"},
            {"month", "wan"}, {"lastmonth", "time", "yyyy/MM/dd"}, {"mobile", "time"}, {"shopname"}, {"id", "price", "0", "0"}};
        a.after_setview("{\"status\":1,\"data\":{\"today\":12345,\"yestoday\":12345,\"month\":25000000,"
                + "\"lastmonth\":1700000000,\"mobile\":0,\"shopname\":\"A\\nB\",\"id\":7}}");
        // today 12345 gives 123.45; yestoday 12345 with 1 and 1000 gives 12.3; month 25000000
        // gives 25.00万; mobile time 0 gives empty text; shopname keeps its newline; id gives 7.
        assertEquals("123.45|12.3|25.00万|" + date("yyyy/MM/dd", 1700000000) + "||A\nB|7", texts(a, R.id.settext_today,
                R.id.settext_yestoday, R.id.settext_month, R.id.settext_lastmonth, R.id.settext_mobile,
                R.id.settext_shopname, R.id.settext_id));
    }

    @Test
    public void afterSubmitBranches() {
        Modify m = settle(start(Modify.class));
        // An empty reply produces no toast or dialog.
        m.after_submit("");
        assertNull(ShadowToast.getTextOfLatestToast());
        // A status 0 reply without msg still shows a dialog, with the fallback text.
        m.after_submit("{\"status\":0}");
        assertEquals("操作失败", dialog());
        // A reply with nologin sends the user to the Login screen.
        m.after_submit("{\"status\":0,\"nologin\":1,\"msg\":\"请先登录\"}");
        started(m, Login.class);
    }
}
