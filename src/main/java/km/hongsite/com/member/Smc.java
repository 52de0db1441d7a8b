/*
 * Shows a single string value by requesting the Index module's smc_json action. The after_setview
 * callback then places the data field into the layout.
 */
package km.hongsite.com.member;

import android.os.Bundle;

public class Smc extends Common {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.smc);
         mContext = this;
         this.textFields=new String[][]{{"data","string"}};
         //请求数据url
         String url = Config.getAjaxUrl("Index", "smc_json&isandroid=1&ischeck=1");
         getList(url, "after_setview");
    }
    
}
