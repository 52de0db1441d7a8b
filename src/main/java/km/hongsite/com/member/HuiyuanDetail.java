/*
 * Shows and edits one member record: the id extra from the launching Intent goes into the Huiyuan
 * edit request handed to getList with after_setview, and btnmain submits id, mobile, truename and
 * zekou through btnListen.
 */
package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;

public class HuiyuanDetail extends Common {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huiyuan_detail);
        this.mContext = HuiyuanDetail.this;
        textFields = new String[][] {
            {"id","string"},
            {"truename","string"},
            {"addtime","time"},
            {"mobile"},
            {"balance","price","2"},
            {"zekou","price","2"}
        };
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        getList(Config.getAjaxUrl("Huiyuan", "edit&ischeck=1&id="+id), "after_setview");
        // Only these four keys are submitted; addtime and balance are loaded for display but not
        // sent back.
        String[] fields = {"id","mobile","truename","zekou"};
        btnListen("btnmain", fields, "Huiyuan", "update_json&ischeck=1", "after_submit");
    }

}
