/*
 * Configures the shared BasePage as a searchable, tabbed order list with all, waitPay and success
 * filters, rows of id, title, shopname, price and addtime, and OrdersDetail as the detail screen.
 * It also registers a getstat processor that turns a status string into a display label.
 */
package km.hongsite.com.member;

public class Orders extends BasePage {
    public Orders() {
        this.TYPE_MOBAN = false;
        this.issearch = true;
        this.istabs = true;
        this.titles = new String[][]{
                {"所有","all"},
                {"未结算","waitPay"},
                {"已结算","success"}
        };
        modulename = "Orders";
        this.jumpurl = "OrdersDetail";
        this.registerFunction("getstat", new FunctionProcessor() {
            @Override
            public Object process(String val) {
                // A null value becomes the empty string first, because switching on a null String
                // throws; it then falls to the default label, as does any value other than "0" or
                // "1".
                switch (val != null ? val : "") {
                    case "0":
                        return "未支付";
                    case "1":
                        return "已支付";
                    default:
                        return "未知状态";
                }
            }
        });
        this.fields = new String[][]{
                {"id"},
                {"title"},
                {"shopname"},
                {"price","price"},
                {"addtime","timestamp"},
        };
        this.fields_nums = new String[][]{
                {"0","total"}
        };
    }

    public String getstat(String val){
        if(val==null){return null;}
        return val.toUpperCase();
    }
}
