// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.listener;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;

/**
 * A tap highlights the nearest x index; a drag (past mDragTriggerDist) moves the highlight along
 * when dragging and highlight-per-drag are on. This chart does not zoom or pan.
 */
public class BarLineChartTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
    public static final int NONE = 0;
    public static final int DRAG = 1;

    public int mTouchMode = NONE;
    public GestureDetector mGestureDetector;
    public BarLineChartBase mChart;
    /**
     * The matrix, pinch-distance and deceleration fields are never read in this stub, whereas
     * MPAndroidChart uses them for zooming, panning and fling deceleration.
     */
    public Matrix mMatrix;
    public Matrix mSavedMatrix;
    public PointF mTouchStartPoint;
    public PointF mTouchPointCenter;
    public float mSavedXDist;
    public float mSavedYDist;
    public float mSavedDist;
    public long mDecelerationLastTime;
    public PointF mDecelerationCurrentPoint;
    public PointF mDecelerationVelocity;
    public float mDragTriggerDist;
    public float mMinScalePointerDistance;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartPoint.set(event.getX(), event.getY());
                mTouchMode = NONE;
                if (v.getParent() != null) v.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the horizontal distance starts a drag here; the library compares the
                // straight-line distance from the start point in both directions.
                if (mTouchMode == NONE && Math.abs(event.getX() - mTouchStartPoint.x) > mDragTriggerDist) {
                    mTouchMode = DRAG;
                }
                if (mTouchMode == DRAG && mChart.isDragEnabled() && mChart.isHighlightPerDragEnabled()) {
                    mChart.performHighlight(mChart.getHighlighter().getXIndex(event.getX()));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchMode == NONE) v.performClick();
                mTouchMode = NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchMode = NONE;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mChart.isHighLightPerTapEnabled()) {
            mChart.performHighlight(mChart.getHighlighter().getXIndex(e.getX()));
        }
        return true;
    }
}
