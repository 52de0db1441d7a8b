// Stand-in for UpdateAppUtils, written for this project: only the members the app calls.
package listener;

public interface UpdateDownloadListener {
    void onStart();
    void onDownload(int progress);
    void onFinish();
    void onError(Throwable t);
}
