// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;

/** Maps (x index, value) to pixels inside the content rectangle, for one y axis. */
public class Transformer {
    protected final Matrix mMatrixValueToPx = new Matrix();
    protected final Matrix mMatrixOffset = new Matrix();
    private final Matrix mPixelToValue = new Matrix();
    protected final ViewPortHandler mViewPortHandler;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Scales the x range (deltaX, at least 1) and y range (deltaY) onto the content rectangle. */
    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        float scaleX = mViewPortHandler.getContentRect().width() / Math.max(deltaX, 1f);
        float scaleY = mViewPortHandler.getContentRect().height() / (deltaY == 0f ? 1f : deltaY);
        mMatrixValueToPx.reset();
        mMatrixValueToPx.postTranslate(-xChartMin, -yChartMin);
        mMatrixValueToPx.postScale(scaleX, -scaleY);
    }

    /** Moves the origin to the bottom left corner of the content rectangle. */
    public void prepareMatrixOffset() {
        mMatrixOffset.reset();
        mMatrixOffset.postTranslate(mViewPortHandler.contentLeft(), mViewPortHandler.contentBottom());
    }

    /** Turns pairs of (x, y) values into pixels, in place. */
    public void pointValuesToPixel(float[] pts) {
        mMatrixValueToPx.mapPoints(pts);
        mViewPortHandler.mMatrixTouch.mapPoints(pts);
        mMatrixOffset.mapPoints(pts);
    }

    /** Turns pairs of pixels into (x, y) values, in place. */
    public void pixelsToValue(float[] pixels) {
        mMatrixOffset.invert(mPixelToValue);
        mPixelToValue.mapPoints(pixels);
        mViewPortHandler.mMatrixTouch.invert(mPixelToValue);
        mPixelToValue.mapPoints(pixels);
        mMatrixValueToPx.invert(mPixelToValue);
        mPixelToValue.mapPoints(pixels);
    }
}
