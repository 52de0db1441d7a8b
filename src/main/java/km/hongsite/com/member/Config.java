/*
 * Holds the server base address, the cookie file name and JSON and form key names, and builds the
 * API URLs that the request methods call.
 */
package km.hongsite.com.member;

public class Config {
   
    public static String serverurl="http://member-server.example/";
    public static String cookiename="member-server.example.member_cookie.txt";
   
    public static String cookiefield = "member";
    public static int location_version=1001;
   public  static String cookie_uname="username";
    public static String cookie_encmd5="encmd5";
    public static String form_username="username";
    public static String form_password="password";

    public static String geturl(String modulename,String p,String code) {
        return serverurl+"api/index.php?s="+modulename+"&a=index&issj=1&p="+p+"&code="+code+"&isandroid=1";
    }
    /**
     * For example, getAjaxUrl("Login", "send") gives serverurl +
     * "api/index.php?s=Login&a=send&isandroid=1".
     */
    public static String getAjaxUrl(String module, String action) {
        return serverurl + "api/index.php?s=" + module+ "&a=" + action+"&isandroid=1";
    }
}
