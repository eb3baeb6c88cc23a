// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;

/** Told when a touch highlights an entry, or clears the highlight. */
public interface OnChartValueSelectedListener {
    default void onValueSelected(Entry e, int dataSetIndex) {}

    default void onNothingSelected() {}
}
