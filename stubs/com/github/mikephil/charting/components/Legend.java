// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.utils.FSize;

/** Form and spacing sizes in pixels; the renderer stores each label's size and the needed width. */
public class Legend extends ComponentBase {
    public float mFormSize = 8f;
    public float mXEntrySpace = 6f;
    public float mYEntrySpace = 0f;
    public float mFormToTextSpace = 5f;
    public float mStackSpace = 3f;
    public float mNeededWidth = 0f;
    public FSize[] mCalculatedLabelSizes = new FSize[0];
    public Boolean[] mCalculatedLabelBreakPoints = new Boolean[0];
}
