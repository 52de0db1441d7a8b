/*
 * Profile edit screen: the Modify index request passed to getList fills username, truename,
 * nickname, addtime and remark, and the login button submits only truename and nickname with the
 * Modify update action.
 */
package km.hongsite.com.member;

import android.os.Bundle;

public class Modify extends Common {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify);
        this.mContext = Modify.this;
        this.textFields = new String[][] {
           {"username","string"},
           {"truename","string"},
           {"nickname","string"},
           {"addtime","time"},
           {"remark","string"}
        };
        
        String[] fields = {"truename","nickname"};
        btnListen("login", fields, "Modify", "update_json&ischeck=1", "after_submit");
        getList(Config.getAjaxUrl("Modify", "index_json&ischeck=1"), "after_setview");
    }

}
