// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Draws a chart's data and its highlight; the chart sets up the paints. */
public abstract class DataRenderer {
    protected final ViewPortHandler mViewPortHandler;
    public ChartAnimator mAnimator;
    public Paint mRenderPaint;
    public Paint mHighlightPaint;
    public Paint mValuePaint;

    public DataRenderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public abstract void drawData(Canvas c);

    /** Marks the given x index. */
    public abstract void drawHighlighted(Canvas c, int xIndex);
}
