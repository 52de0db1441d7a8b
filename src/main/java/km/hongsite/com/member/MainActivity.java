/*
 * Home dashboard of the member app. onCreate sets the display fields, asks for storage and
 * location permissions on API 23 and later, binds the @AutoBind menu items through ViewBinder,
 * gives the logout item a confirm dialog, makes four tab boxes reload, then loads data. Each load
 * passes the index_json request to getList with after_index, which hands the same response first
 * to after_setview and then to after_checkversion, which looks in it for a newer app version to
 * download. A two-press back gesture exits the app, and results for request codes 1 and 2 reload
 * the dashboard.
 */
package km.hongsite.com.member;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.MalformedURLException;
import java.net.URL;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;

import model.UiConfig;
import model.UpdateConfig;

import org.json.JSONException;
import org.json.JSONObject;

import update.UpdateAppUtils;

public class MainActivity extends Common {
    /**
     * Each annotated field pairs a menu item with a target activity class; the fields are not
     * assigned anywhere else in this class.
     */
    @AutoBind(targetActivity = Caipin.class)private ItemView m_Caipin;
    @AutoBind(targetActivity = Desk.class)private ItemView m_Desk;
    @AutoBind(targetActivity = Smc.class)private ItemView m_Smc;
    @AutoBind(targetActivity = Record.class)private ItemView m_Record;
    @AutoBind(targetActivity = Orders.class)private ItemView m_Orders;
    @AutoBind(targetActivity = Huiyuan.class)private ItemView m_Huiyuan;
    @AutoBind(targetActivity = Tongji.class)private ItemView m_Tongji;
    @AutoBind(targetActivity = Modifypwd.class)private ItemView m_Modifypwd;
    @AutoBind(targetActivity = Modify.class)private ItemView m_Modify;
    @AutoBind(targetActivity = Shop.class)private ItemView m_Shop;
    /**
     * Besides its target class this item sets idSuffix; onCreate also gives it an item click
     * listener that opens the exit dialog.
     */
    @AutoBind(idSuffix = "logout",targetActivity = VoidActivity.class)private ItemView m_Logout;
    private LinearLayout tabbox1;
    private LinearLayout tabbox2;
    private LinearLayout tabbox3;
    private LinearLayout tabbox4;
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private final int PERMISSION_REQUEST = 0xA00;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mContext = MainActivity.this;

        // Pairs each key expected in the index response with a display type, string or price; it
        // is set before the first load is started.
        this.textFields = new String[][] {
            {"shopname","string"},
            {"mobile","string"},
            {"today","price"},
            {"yestoday","price"},
            {"month","price"},
            {"lastmonth","price"},
            {"today_nums","string"},
            {"yestoday_nums","string"},
            {"month_nums","string"},
            {"lastmonth_nums","string"},
            {"id","string"}
        };
        // Runtime permissions exist only from API 23 (M); older versions grant them at install, so
        // nothing is requested there.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            // The answer arrives later in onRequestPermissionsResult under PERMISSION_REQUEST; the
            // first load below does not wait for it.
            ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
            },PERMISSION_REQUEST);
        }

        // The annotated fields are only filled by this call, so it has to come before m_Logout is
        // used just below.
        ViewBinder.bind(this);

        m_Logout.setItemClickListener(new ItemView.itemClickListener(){
            @Override
            public void itemClick(String info){
                showExitDialog(mContext);
            }
        });
        tabbox1=(LinearLayout) findViewById(R.id.tabbox1);
        tabbox2=(LinearLayout) findViewById(R.id.tabbox2);
        tabbox3=(LinearLayout) findViewById(R.id.tabbox3);
        tabbox4=(LinearLayout) findViewById(R.id.tabbox4);
        setupClickListeners();
        // The first load starts right away, without waiting for the permission dialog to be
        // answered.
        loaddata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // 监听返回键点击代码
        if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN){
            // exitTime is inherited; a first press, or one more than 2000 ms after the last, only
            // shows a hint and stamps the time. Presses at 0 ms and 1500 ms exit, while presses at
            // 0 ms and 2500 ms just show the hint twice.
            if(System.currentTimeMillis() - exitTime > 2000) {
                Toast.makeText(this.mContext,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                exitTime=System.currentTimeMillis();
            } else {
                // finishAffinity closes every activity in this task, then System.exit ends the
                // process as well.
                finishAffinity();
                System.exit(0);
            }
            // Returning true consumes the back press, so the default finish never runs on this
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupClickListeners() {
        // One shared listener: tapping any of the four tab boxes reloads the same index data.
        View.OnClickListener reloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loaddata();
            }
        };
        tabbox1.setOnClickListener(reloadListener);
        tabbox2.setOnClickListener(reloadListener);
        tabbox3.setOnClickListener(reloadListener);
        tabbox4.setOnClickListener(reloadListener);
    }
    protected void loaddata(){
        // The callback string matches the public method after_index below.
        getList(Config.getAjaxUrl("Index","index_json"),"after_index");
    }

    public void after_index(String result){
        // Order matters: the view fields are handled first, then the version check, which also
        // dismisses any progressDialog still showing.
        after_setview(result);
        after_checkversion(result);
    }

    private void showExitDialog(Context context) {
        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("友情提示");
        builder.setMessage("是否确定退出？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which)
            {
                // Logging out deletes the file named Config.cookiename from the app files
                // directory and reloads the dashboard; the activity itself stays open.
                FileUtil.deleteFile(mContext, Config.cookiename);
                Toast.makeText(mContext,"您已退出",Toast.LENGTH_SHORT).show();
                loaddata();
            }
        });
        // The builder dismisses the dialog on either button, so this empty listener just closes
        // it.
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog,int which)
            {
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 and 2 both reload the dashboard when a started screen returns, whatever
        // its resultCode.
        switch(requestCode) {
            case 1:
                loaddata();
                break;
            case 2:
                loaddata();
                break;
            case 3:
                String str = "";
                str += data.getStringExtra("result").trim();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if(requestCode == PERMISSION_REQUEST && grantResults != null && permissions != null){
            for (int i=0; i<grantResults.length; i++) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void after_checkversion(String str) {
        try {
            // Dismissed before parsing, so a JSON error still leaves no progress dialog on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Each key below is read with get or getInt, which throw JSONException when the key is
            // missing; the catch then skips the whole update check.
            JSONObject json = new JSONObject(str);
            String msg = (String)json.get("msg");
            int status = json.getInt("status");
            int isupdate = json.getInt("isupdate");
            int serversion = json.getInt("version");
            String apkurl = (String)json.get("apkUrl");
            String uptitle = (String)json.get("title");
            String upcontent = (String)json.get("content");
            // An update starts only when isupdate is 1 and the server version is strictly greater
            // than Config.location_version; server 12 against local 12 does nothing, 13 against 12
            // proceeds.
            if(isupdate==1 && serversion>Config.location_version){
                UpdateAppUtils.getInstance().deleteInstalledApk();
                UpdateConfig updateConfig = new UpdateConfig();
                updateConfig.setCheckWifi(true);
                updateConfig.setNeedCheckMd5(false);
                updateConfig.setNotifyImgRes(R.drawable.ic_logo);
                // The package is saved to a folder on shared external storage, under the last path
                // segment of apkurl as worked out by getFileNameFromURL.
                updateConfig.setApkSavePath(Environment.getExternalStorageDirectory()+"/hstfbmember/");
                updateConfig.setApkSaveName(getFileNameFromURL(apkurl));
                UiConfig uiConfig = new UiConfig();
                uiConfig.setUiType("PLENTIFUL");
                UpdateAppUtils.getInstance()
                .apkUrl(apkurl)
                .updateTitle(uptitle)
                .updateContent(upcontent)
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .setMd5CheckResultListener(
                    new Md5CheckResultListener() {
                        @Override
                        public void onResult(boolean result) {}
                    }
                )
                .setUpdateDownloadListener(new UpdateDownloadListener() {
                    @Override
                    public void onStart() {}
                    @Override
                    public void onDownload(int progress){}
                    @Override
                    public void onFinish(){
                    }
                    @Override
                    public void onError(Throwable t){}
                })
                .update();
            }
        }catch(JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Takes the text after the last '/' of the URL path, with the query and fragment already left
     * out by getPath; a path /dl/app.apk followed by ?v=3 gives app.apk. A path ending in '/'
     * gives an empty string, and an unparsable URL gives null.
     */
    public static String getFileNameFromURL(String urlString) {
        try {
            // 创建URL对象
            URL url = new URL(urlString);

            // 获取整个路径
            String path = url.getPath();

            // 提取文件名（去除查询参数）
            return path.substring(path.lastIndexOf('/') + 1);
        } catch (MalformedURLException e) {
            System.err.println("无效的 URL: " + e.getMessage());
            return null;
        }
    }

}
