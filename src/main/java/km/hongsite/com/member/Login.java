package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Login screen, opened by Common.after_setview and after_submit on a nologin reply: posts username
 * and password to login_json, after_login saves the cookie; links to Reg and Forget.
 */
public class Login extends Common {

    private Button login_button;

    private TextView reg;

    private TextView forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = this;
        login_button = (Button) findViewById(R.id.login);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String[] fields = { Config.form_username, Config.form_password };
                String postBody = Common.toUrlEncodedString(mContext, fields);
                String url = Config.getAjaxUrl("Login", "login_json&isandroid=1&ischeck=1&isxcx=1");
                update(url, postBody, "after_login");
            }
        });
        reg = (TextView) findViewById(R.id.reg);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(mContext, Reg.class));
            }
        });
        forget = (TextView) findViewById(R.id.forget);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, Forget.class);
                startActivityForResult(intent, 100);
            }
        });
    }
}
