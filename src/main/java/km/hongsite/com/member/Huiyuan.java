/*
 * Configures a searchable, tab-less member list on the shared BasePage: filter titles map labels
 * to keys all, stat1 and stat0, each row shows id, mobile, truename, addtime and balance, and rows
 * open HuiyuanDetail.
 */
package km.hongsite.com.member;

public class Huiyuan extends BasePage{
    public Huiyuan () {
        this.issearch = true;
        this.istabs = false;
        this.titles = new String[][]{
                {"所有","all"},
                {"百度","stat1"},
                {"直客","stat0"}
        };
        modulename = "Huiyuan";
        this.fields = new String[][]{
                {"id"},
                {"mobile"},
                {"truename"},
                {"addtime","timestamp"},
                {"balance","price"},
        };
        this.fields_nums = new String[][]{
                {"0","total"}
        };
        this.jumpurl = "HuiyuanDetail";
    }
}
