// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x labels below the chart; every mAxisLabelModulus-th label is drawn. */
public class XAxis extends AxisBase {
    public List<String> mValues = new ArrayList<>();
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;
    /** Space between two drawn labels, in characters. */
    public int mSpaceBetweenLabels = 4;
    public int mAxisLabelModulus = 1;
    public XAxisValueFormatter mXAxisValueFormatter;
    public int mYAxisLabelModulus = 1;

    public List<String> getValues() { return mValues; }

    public XAxisValueFormatter getValueFormatter() { return mXAxisValueFormatter; }
}
