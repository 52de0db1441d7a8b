// Stand-in for UpdateAppUtils, written for this project: only the members the app calls.
package model;

public class UpdateConfig {
    private String apkSavePath;
    private String apkSaveName;

    // Wi-Fi check, MD5 check and notification icon are not used by this stand-in.
    public void setCheckWifi(boolean checkWifi) { }
    public void setNeedCheckMd5(boolean needCheckMd5) { }
    public void setNotifyImgRes(int res) { }
    public void setApkSavePath(String path) { apkSavePath = path; }
    public String getApkSavePath() { return apkSavePath; }
    public void setApkSaveName(String name) { apkSaveName = name; }
    public String getApkSaveName() { return apkSaveName; }
}
