// Stand-in for UpdateAppUtils, written for this project: only the members the app calls.
// update() only downloads the APK on a worker thread: no dialog, no notification, no Wi-Fi or
// MD5 check and no install (those need a device). Listeners may be called from that thread.
package update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import listener.Md5CheckResultListener;
import listener.UpdateDownloadListener;
import model.UiConfig;
import model.UpdateConfig;

public class UpdateAppUtils {
    private static UpdateAppUtils instance;

    private String apkUrl;
    private UpdateConfig updateConfig;
    private UpdateDownloadListener downloadListener;

    public static synchronized UpdateAppUtils getInstance() {
        if (instance == null) {
            instance = new UpdateAppUtils();
        }
        return instance;
    }

    public UpdateAppUtils apkUrl(String url) { apkUrl = url; return this; }
    public UpdateAppUtils updateConfig(UpdateConfig config) { updateConfig = config; return this; }
    public UpdateAppUtils setUpdateDownloadListener(UpdateDownloadListener l) { downloadListener = l; return this; }
    // Title, content, UI config and MD5 listener belong to the dialog and MD5 check, which are left out.
    public UpdateAppUtils updateTitle(String t) { return this; }
    public UpdateAppUtils updateContent(String c) { return this; }
    public UpdateAppUtils uiConfig(UiConfig config) { return this; }
    public UpdateAppUtils setMd5CheckResultListener(Md5CheckResultListener l) { return this; }

    /** Downloads apkUrl to new File(apkSavePath, apkSaveName) on a worker thread. */
    public void update() {
        final String url = apkUrl;
        final UpdateConfig config = updateConfig;
        final UpdateDownloadListener l = downloadListener;
        new Thread(() -> {
            try {
                download(url, apkFile(config), l);
            } catch (Exception e) {
                if (l != null) {
                    l.onError(e);
                }
                return;
            }
            if (l != null) {
                l.onFinish();
            }
        }, "apk-download").start();
    }

    public void deleteInstalledApk() {
        if (updateConfig != null && updateConfig.getApkSaveName() != null) {
            apkFile(updateConfig).delete();
        }
    }

    private static File apkFile(UpdateConfig config) {
        return new File(config.getApkSavePath(), config.getApkSaveName());
    }

    private static void download(String url, File file, UpdateDownloadListener l) throws IOException {
        if (l != null) {
            l.onStart();
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            long total = conn.getContentLength();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int last = -1;
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    if (l != null && percent > last) {
                        last = percent;
                        l.onDownload(percent);
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
