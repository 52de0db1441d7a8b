// Stand-in for MPAndroidChart, written for this project: only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

public interface IBarDataSet {
    int getColor();
    int getEntryCount();
    BarEntry getEntryForIndex(int index);
}
