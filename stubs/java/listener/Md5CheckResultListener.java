// Stand-in for UpdateAppUtils, written for this project: only the members the app calls.
package listener;

public interface Md5CheckResultListener {
    void onResult(boolean result);
}
