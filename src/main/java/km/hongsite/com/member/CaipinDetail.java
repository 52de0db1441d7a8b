/*
 * Shows one Caipin record opened from the list, whose id arrives as the "id" intent extra set by
 * the list's item click. It passes the edit URL for that id, with the callback name "after_edit",
 * to getList, and names the zflist part with the caipin_item layout for detail rows. btnListen
 * ties btnmain to sending five fields to update_json with the callback name "after_submit".
 */
package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

public class CaipinDetail extends Common {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.caipin_detail);
        mContext = this;
        listView=(ListView) findViewById(R.id.listView);//列表框
        textFields=new String[][]{
                {"id"},{"title","string"},{"addtime","time"},{"price","price","2"},{"yprice","price","2"}
                ,{"zekou","price","2"}
        };
        Intent intent = getIntent();
        String id = intent.getStringExtra("id");
        getList(Config.getAjaxUrl("Caipin","edit&ischeck=1&id="+id),"after_edit");
        detailFields=new String[][]{
                {"title","string"},{"price","price","2"}
        };
        detailfield="zflist";
        detailsourceid="caipin_item";
        String[] fields={"id","price","title","yprice","zekou"};
        btnListen("btnmain",fields,"Caipin","update_json&ischeck=1","after_submit");
    }
    /**
     * Its name is the callback string given to getList above; it fills the views from the
     * response, then loads the detail rows.
     */
    public void after_edit(String result){
        after_setview( result);
        Log.d("after_edit",result);
        after_detail(result);//加载详情
    }
}
