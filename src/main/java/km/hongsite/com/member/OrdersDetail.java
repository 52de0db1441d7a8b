/*
 * Shows one order with its line items: the id extra goes into the Orders edit request given to
 * getList, whose response reaches after_edit, which feeds it to after_setview for the header
 * fields and to after_detail for the item rows.
 */
package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

public class OrdersDetail extends Common {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ordersdetail);
        this.mContext = OrdersDetail.this;
        listView = (ListView)findViewById(R.id.listView);
        textFields = new String[][] {
           {"title","string"},
           {"addtime","time"},
           {"setttime","time"},
           {"price","price","2"},
           {"youhui","price","2"},
           {"allprice","price","2"}
        };
        // Fields for each line item, kept separate from textFields, which describe the order
        // header.
        detailFields = new String[][] {
            {"title","string"},
            {"xjprice","price","2"},
            {"quantity","price","0","0"}
        };
        detailsourceid = "item";
        Intent intent = getIntent();
        String billId = intent.getStringExtra("id");
        getList(Config.getAjaxUrl("Orders", "edit&ischeck=1&id="+billId), "after_edit");
    }

    public void after_edit(String str){
        // Logs the raw response under the tag after_edit before either handler runs.
        Log.d("after_edit",str);
        // The header is filled before the item list, and both receive the same unchanged response
        // string.
        after_setview(str);
        after_detail(str);
    }
}
