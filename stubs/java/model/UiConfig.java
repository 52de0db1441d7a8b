// Stand-in for UpdateAppUtils, written for this project: only the members the app calls.
package model;

public class UiConfig {
    // There is no dialog here, so the UI type is not kept.
    public void setUiType(String uiType) {
    }
}
