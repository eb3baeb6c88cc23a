// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.formatter;

/** Turns an x label (at its index) into the text drawn below the chart. */
public interface XAxisValueFormatter {
    String getXValue(String original, int index);
}
