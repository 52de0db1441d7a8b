package km.hongsite.com.member;

import static km.hongsite.com.member.ManageScreensTest.ORDER_ROW;
import static km.hongsite.com.member.ManageScreensTest.T;
import static km.hongsite.com.member.ManageScreensTest.TIME;
import static km.hongsite.com.member.ManageScreensTest.o;
import static km.hongsite.com.member.ManageScreensTest.page;
import static km.hongsite.com.member.ManageScreensTest.row;
import static km.hongsite.com.member.ManageScreensTest.rows;
import static km.hongsite.com.member.ManageScreensTest.search;
import static km.hongsite.com.member.ManageScreensTest.sent;
import static km.hongsite.com.member.ManageScreensTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules every list screen rests on: field types, paging, refresh and the no-data view. */
@RunWith(RobolectricTestRunner.class)
public class BasePageTest {
    @Rule
    public final TestServer server = new TestServer();

    /** A list screen with function fields, which no app screen has; no tabs, no "fn" layout. */
    public static class Fn extends BasePage {
        public Fn() {
            titles = new String[0][];
            fields_nums = new String[0][];
            modulename = "Fn";
            fields = new String[][]{{"id", ""}, {"title", "function", "cut"}, {"shopname", "function", "none"}, {"price", "price"}, {"addtime", "timestamp"}};
            registerFunction("cut", v -> v.substring(1).toUpperCase());
        }
    }

    /** Rows n..n+count-1. */
    static String[] dishes(int n, int count) {
        String[] rows = new String[count];
        for (int i = 0; i < count; i++) {
            rows[i] = o("id", "" + (n + i), "title", "菜" + (n + i), "addtime", T, "price", 100);
        }
        return rows;
    }

    static boolean noData(BasePage a) {
        return a.nodata_layout.getVisibility() == View.VISIBLE && a.swipe_container.getVisibility() == View.GONE;
    }

    static void scrollToEnd(BasePage a) {
        a.mRecyclerView.scrollBy(0, 100000);
        TestServer.settle();
    }

    /** Pulls the list down, as the refresh gesture does. */
    static void refresh(BasePage a) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.swipe_container)).onRefresh();
        TestServer.settle();
    }

    @Test
    public void fieldTypesFormatEachCellAndABadCellKeepsItsRow() {
        server.reply("Fn", "index", page(2, 20, o("id", "1", "title", "xab", "shopname", "一店", "price", 1999, "addtime", T),
                o("id", "2", "title", "", "shopname", "二店", "addtime", "昨天")));
        Fn a = start(Fn.class, null);
        assertEquals("1|AB|一店|19.99|" + TIME, row(a, 0, ORDER_ROW));
        // the function throws on "", the time is no number and the price is missing
        assertEquals("2|N/A|二店|0.00|N/A", row(a, 1, ORDER_ROW));
    }

    @Test
    public void fullPageLoadsTheNextUpToTheLastAndRefreshGoesBackToPageOne() throws Exception {
        server.reply("Caipin", "index", page(25, 20, dishes(1, 20)));
        Caipin a = start(Caipin.class, null);
        server.reply("Caipin", "index", page(25, 20, dishes(21, 5)));
        scrollToEnd(a);
        assertEquals("2|all|", sent(server, "Caipin"));
        assertEquals(25, rows(a));
        assertEquals("菜21", row(a, 20, R.id.tv_title));

        scrollToEnd(a);
        assertEquals("我也是有底线滴", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests.stream().noneMatch(r -> "3".equals(r.query.get("p"))));

        server.reply("Caipin", "index", page(25, 20, dishes(1, 20)));
        refresh(a);
        assertEquals("1|all|", sent(server, "Caipin"));
        assertEquals(20, rows(a));
        assertEquals("菜1", row(a, 0, R.id.tv_title));
    }

    @Test
    public void noDataViewShowsForAnEmptyOrFailedFirstPageOnly() throws Exception {
        server.reply("Huiyuan", "index", o("status", 0, "msgs", "请先登录"));
        Huiyuan a = start(Huiyuan.class, null);
        assertTrue(noData(a));
        // a failed first page can still be pulled down, and a status sent as a string counts
        server.reply("Huiyuan", "index", page(15, 10, dishes(1, 10)).replace("\"status\":1", "\"status\":\"1\""));
        refresh(a);
        assertFalse(noData(a));

        // perpage 10: ten rows are a full page
        server.reply("Huiyuan", "index", page(15, 10, dishes(1, 10)));
        search(a, "菜");
        assertFalse(noData(a));
        assertEquals(10, rows(a));
        server.reply("Huiyuan", "index", o("status", 0, "msgs", ""));
        scrollToEnd(a);
        assertEquals("2|all|菜", sent(server, "Huiyuan"));
        assertFalse(noData(a));
        assertEquals(10, rows(a));
        assertFalse(a.mRecyclerView.ismPullLoading());

        server.reply("Huiyuan", "index", page(0, 10));
        search(a, "汤");
        assertTrue(noData(a));
    }
}
