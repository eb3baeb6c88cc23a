// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.formatter;

/** Draws the x labels as given. */
public class DefaultXAxisValueFormatter implements XAxisValueFormatter {
    @Override
    public String getXValue(String original, int index) { return original; }
}
