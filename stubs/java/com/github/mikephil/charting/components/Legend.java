// Stand-in for MPAndroidChart, written for this project: only the members the app calls.
package com.github.mikephil.charting.components;

public class Legend {
    // Nothing draws it here, so the flag is not kept.
    public void setEnabled(boolean enabled) {
    }
}
