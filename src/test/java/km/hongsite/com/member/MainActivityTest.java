package km.hongsite.com.member;

import static km.hongsite.com.member.TestServer.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeMap;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final String COOKIE = "hs_member_uname=13800000000;hs_member_upwd=e10adc";
    static final String LOGGED = "{\"status\":1,\"msg\":\"登录成功\",\"username\":\"13800000000\",\"encmd5\":\"e10adc\",\"cookiepre\":\"hs_\"}";
    static final String NOLOGIN = "{\"status\":0,\"nologin\":1,\"msg\":\"请先登录\"}";
    @Rule
    public final TestServer server = new TestServer();

    static void login() {
        FileUtil.saveFile(RuntimeEnvironment.getApplication(), COOKIE, Config.cookiename);
    }

    static <T extends Common> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static Intent started(Activity from, Class<?> screen) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
    }

    static String texts(Activity a, int... ids) {
        return ManageScreensTest.texts(a.getWindow().getDecorView(), ids);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Types "name=value" into each form view settext_name. */
    static void type(Activity a, String... fields) {
        for (String f : fields) {
            String[] kv = f.split("=");
            ((TextView) a.findViewById(a.getResources().getIdentifier("settext_" + kv[0], "id", a.getPackageName()))).setText(kv[1]);
        }
    }

    static String dialog() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String form(TestServer.Request r) {
        return new TreeMap<>(r.form).toString();
    }

    private MainActivity home() {
        login();
        return settle(start(MainActivity.class));
    }

    @Test
    public void homeShowsFiguresInYuanAndEveryBoxReloads() {
        server.reply("Index", "index_json", "{\"status\":1,\"data\":{\"id\":7,\"shopname\":\"红店\",\"mobile\":\"13800000000\","
                + "\"today\":12345,\"yestoday\":99,\"month\":1000050,\"lastmonth\":0,\"today_nums\":3,"
                + "\"yestoday_nums\":1,\"month_nums\":40,\"lastmonth_nums\":0}}");
        MainActivity a = home();
        assertEquals("红店|13800000000|123|1|10001|0|3|1|40|0", texts(a, R.id.settext_shopname, R.id.settext_mobile,
                R.id.settext_today, R.id.settext_yestoday, R.id.settext_month, R.id.settext_lastmonth,
                R.id.settext_today_nums, R.id.settext_yestoday_nums, R.id.settext_month_nums, R.id.settext_lastmonth_nums));
        for (int box : new int[] {R.id.tabbox1, R.id.tabbox2, R.id.tabbox3, R.id.tabbox4}) {
            click(a, box);
        }
        TestServer.waitFor(() -> server.count("Index", "index_json") == 5);
    }

    @Test
    public void startWithoutLoginOpensLoginWhichLogsInAndLoadsHome() {
        server.reply("Index", "index_json", NOLOGIN);
        MainActivity a = settle(start(MainActivity.class));
        assertEquals("", server.last("Index", "index_json").cookie);
        Login login = open(a, Login.class);
        type(login, "username=13800000000", "password=123456");
        server.reply("Login", "login_json", LOGGED);
        server.reply("Index", "index_json", "{\"status\":1,\"data\":{\"shopname\":\"红店\"}}");
        click(login, R.id.login);
        settle(login);
        assertEquals("{password=123456, username=13800000000}", form(server.last("Login", "login_json")));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(COOKIE, FileUtil.readFile(login, Config.cookiename));
        MainActivity again = settle(open(login, MainActivity.class));
        assertEquals(COOKIE, server.last("Index", "index_json").cookie);
        assertEquals("红店", texts(again, R.id.settext_shopname));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        server.reply("Login", "login_json", "{\"status\":0,\"msg\":\"密码错误\"}");
        Login login = start(Login.class);
        click(login, R.id.login);
        settle(login);
        assertEquals("密码错误", dialog());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", FileUtil.readFile(login, Config.cookiename));
    }

    @Test
    public void registerSendsCodeCountsDownAndLogsIn() {
        Login login = start(Login.class);
        click(login, R.id.reg);
        Reg reg = open(login, Reg.class);
        type(reg, "username=13900000000");
        server.reply("Login", "sendcode_reg_json", "{\"status\":1,\"msg\":\"\"}");
        click(reg, R.id.et_sendcode);
        TestServer.waitFor(() -> reg.mTimerTask != null && texts(reg, R.id.et_sendcode).endsWith("秒后重发"));
        reg.mTimerTask.cancel();
        assertEquals("短信发送成功 60秒后重发", ShadowToast.getTextOfLatestToast() + " " + texts(reg, R.id.et_sendcode));
        assertFalse(reg.findViewById(R.id.et_sendcode).isEnabled());
        assertEquals("13900000000", server.last("Login", "sendcode_reg_json").form.get("username"));
        type(reg, "password=pw1", "mobileCode=4321", "salerid=8");
        server.reply("Login", "reg_json", LOGGED);
        click(reg, R.id.login);
        settle(reg);
        assertEquals("{mobileCode=4321, password=pw1, salerid=8, username=13900000000}",
                form(server.last("Login", "reg_json")));
        started(reg, MainActivity.class);
        click(reg, R.id.forget);
        started(reg, Forget.class);
        click(reg, R.id.back_button);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void forgetShowsUnknownNumberThenResetsAndLogsIn() {
        Login login = start(Login.class);
        click(login, R.id.forget);
        Forget f = open(login, Forget.class);
        server.reply("Login", "sendcode_forget_json", "{\"status\":0,\"msg\":\"手机号未注册\"}");
        click(f, R.id.et_sendcode);
        settle(f);
        assertEquals("手机号未注册", dialog());
        assertEquals("发送验证码", texts(f, R.id.et_sendcode));
        type(f, "username=13800000000", "password=new1", "mobileCode=1234");
        server.reply("Login", "forget_json", LOGGED);
        click(f, R.id.login);
        settle(f);
        assertEquals("{mobileCode=1234, password=new1, username=13800000000}", form(server.last("Login", "forget_json")));
        started(f, MainActivity.class);
        click(f, R.id.back_button);
        assertTrue(f.isFinishing());
    }

    @Test
    public void logoutAsksThenDropsCookieAndReloadsToLogin() {
        server.reply("Index", "index_json", "{\"status\":1,\"data\":{}}");
        MainActivity a = home();
        click(a, R.id.logout);
        assertEquals("是否确定退出？", dialog());
        server.reply("Index", "index_json", NOLOGIN);
        confirm();
        settle(a);
        assertEquals("您已退出", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(FileUtil.getAppFilesDir(a), Config.cookiename).exists());
        assertEquals(2, server.count("Index", "index_json"));
        assertEquals("", server.last("Index", "index_json").cookie);
        started(a, Login.class);
    }

    @Test
    public void everyMenuItemOpensItsScreen() {
        MainActivity a = home();
        for (String item : "caipin desk smc record orders huiyuan tongji modifypwd modify shop".split(" ")) {
            a.findViewById(a.getResources().getIdentifier(item, "id", a.getPackageName())).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals("km.hongsite.com.member." + item, next.getComponent().getClassName().toLowerCase());
        }
    }

    @Test
    public void newerVersionDownloadsApkUnderItsUrlName() throws Exception {
        String update = "{\"status\":%1$s,\"msg\":\"\",\"data\":{},\"isupdate\":%1$s,\"version\":%2$s,\"apkUrl\":\"%3$sdownload/%4$s\","
                + "\"title\":\"新版本\",\"content\":\"修复\"}";
        byte[] apk = "APK 1002".getBytes("UTF-8");
        server.replyPath("/download/member-1002.apk", apk);
        server.reply("Index", "index_json", String.format(update, 1, 1001, Config.serverurl, "old.apk"));
        MainActivity a = home();
        // numbers sent as strings count too
        server.reply("Index", "index_json", String.format(update, "\"1\"", "\"1002\"", Config.serverurl, "member-1002.apk?v=2"));
        click(a, R.id.tabbox1);
        File saved = new File(Environment.getExternalStorageDirectory() + "/hstfbmember/", "member-1002.apk");
        TestServer.waitFor(() -> saved.length() == apk.length);
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        for (TestServer.Request r : server.requests) {
            assertFalse(r.path, r.path.endsWith("old.apk"));
        }
    }

    @Test
    public void firstBackPressWarnsAndStays() {
        MainActivity a = home();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            a.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
