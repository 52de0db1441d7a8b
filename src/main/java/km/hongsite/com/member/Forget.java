/*
 * Password-recovery screen. The login button URL-encodes the username, password and mobileCode
 * fields and passes them to update with a forget_json action and after_login as the callback name.
 * The et_sendcode view calls sendcode with the forget variant of the send-code action, and
 * back_button closes the activity. btnsendcode is an inherited field assigned here.
 */
package km.hongsite.com.member;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Forget extends Common {
    private TextView back_button;
    //声明按钮对象
    private Button login_button;
    protected String[][] textArr={
            {"today","price"},{"yestoday","price"},{"year","price"},{"lastyear","price"},
            {"today_bf","string"},{"yestoday_bf","string"},{"year_bf","string"},{"lastyear_bf","string"},
            {"username","string"},{"truename","string"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget);
        // mContext has to be set before any click arrives, because the login handler passes
        // Forget.this.mContext to toUrlEncodedString.
        this.mContext = Forget.this;
        login_button = (Button) findViewById(R.id.login);
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two keys come from Config constants and the third, mobileCode, is literal; all
                // three go to toUrlEncodedString together with the context.
                String[] fields = {Config.form_username, Config.form_password,"mobileCode"};
                String post_data = Common.toUrlEncodedString(Forget.this.mContext, fields);
                update(Config.getAjaxUrl("Login", "forget_json&isandroid=1&ischeck=1&isxcx=1"), post_data, "after_login");
            }
        });
        //获取按钮
        btnsendcode = (TextView) findViewById(R.id.et_sendcode);
        //设置事件监听
        btnsendcode.setOnClickListener(new View.OnClickListener() {
            //设置点击事件
            @Override
            public void onClick(View v) {
                sendcode("sendcode_forget_json&isandroid=1");
            }
        });
        back_button = (TextView) findViewById(R.id.back_button);
        //设置事件监听
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() only closes this screen and returns to whatever activity started it.
                finish();
            }
        });
    }
}
