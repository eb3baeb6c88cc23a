// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.animation;

/** Animation phases; this chart does not animate, so both stay at 1 (fully drawn). */
public class ChartAnimator {
    protected float mPhaseY = 1f;

    public float getPhaseY() { return mPhaseY; }
}
