/*
 * Shows one record in detail by reading the id passed in the launching intent and requesting the
 * Record module's edit action with it. The after_setview callback then fills the textFields it
 * names.
 */
package km.hongsite.com.member;

import android.os.Bundle;

public class RecordDetail extends Common
{

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.record_detail);
        mContext = this;
        //需要显示在textview上的字断的属性
        this.textFields=new String[][]{{"price","price","2"},{"bank"},{"bankcode"},{"addtime","time"},{"remark"}};
        //取传递过来的id值
        String id=getIntent().getStringExtra("id");
        //请求详细数据url
        String url = Config.getAjaxUrl("Record", "edit&ischeck=1&id="+id);
        // A missing id extra is concatenated as the literal text null, so the request is still
        // sent.
        getList(url, "after_setview"); 
    }

    
}
