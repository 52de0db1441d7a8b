/*
 * Password change screen: it loads the same Modify index data only to show mobile, and the login
 * button sends oldpassword and password to the Modifypwd update action, with isfinish set to true
 * before the button is wired.
 */
package km.hongsite.com.member;

import android.os.Bundle;

public class Modifypwd extends Common {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modifypwd);
        this.mContext = Modifypwd.this;
        this.textFields = new String[][] {
           {"mobile","string"}
        };
        this.isfinish = true;
        String[] fields = {"oldpassword","password"};
        btnListen("login", fields, "Modifypwd", "update_json&ischeck=1", "after_submit");
        getList(Config.getAjaxUrl("Modify", "index_json&ischeck=1"), "after_setview");
    }
}
