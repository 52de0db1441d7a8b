/*
 * Registration screen that wires four controls: the send-code link, the submit button, the back
 * link and the forgot-password link. Submit url-encodes the username, password, mobile code and
 * saler id inputs and posts them to the Login module's reg_json action. The reply goes to the
 * after_login callback, which is named as a string. The send-code link asks for a registration
 * verification code. Back closes this screen, and forgot opens Forget.
 */
package km.hongsite.com.member;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class Reg extends Common {

    private Button login_button;

    private TextView back_button;

    private TextView forget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reg);
        mContext = this;
        //绑定发送手机验证码
        btnsendcode = (TextView) findViewById(R.id.et_sendcode);  
        //绑定登陆按钮
        login_button = (Button) findViewById(R.id.login);  
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) { 
                // These are the names of the form inputs whose values make up the post body; two
                // of them come from Config constants.
                String[] fields = { Config.form_username, Config.form_password,"mobileCode","salerid" };  
                String postBody = Common.toUrlEncodedString(mContext, fields);
                //请求数据url
                String url = Config.getAjaxUrl("Login", "reg_json&isandroid=1&ischeck=1&isxcx=1");  
                // The callback is passed by name, so it must match a method reachable from Common.
                update(url,postBody, "after_login");  
            }  
        });        
        //发送验证码监听操作
        btnsendcode.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View arg0) {
                 sendcode("sendcode_reg_json");
             }
        });       
        //绑定返回按钮
        back_button=(TextView) findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) { 
                finish(); 
            }  
        });           
        //绑定忘记密码按钮
        forget = (TextView) findViewById(R.id.forget);  
        forget.setOnClickListener(new View.OnClickListener() {  
            @Override  
            public void onClick(View arg0) {  
                Intent intent = new Intent(mContext, Forget.class);  
                // Forget is started with request code 100, so any result it returns arrives in
                // onActivityResult under that code.
                startActivityForResult(intent, 100);  
            }  
        });  
    }

   
}
