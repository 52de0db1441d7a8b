/*
 * Shows one Desk record and lets it be edited: the id extra from the launching Intent is appended
 * to an edit request handed to getList with after_setview, and btnmain is wired through btnListen
 * to send id, numb and title.
 */
package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;

public class DeskDetail extends Common {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.desk_detail);
        this.mContext = DeskDetail.this;
        textFields = new String[][] {
            {"id"},
            {"numb"},
            {"title"},
            {"cname"}
        };
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        getList(Config.getAjaxUrl("Desk", "edit&ischeck=1&id="+id), "after_setview");
        String[] fields = {"id","numb","title"};
        // Only id, numb and title are submitted; cname is loaded for display but never sent back.
        btnListen("btnmain", fields, "Desk", "update_json&ischeck=1", "after_submit");
    }

}
