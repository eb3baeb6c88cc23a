// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.DataRenderer;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

/**
 * Chart view with a left and right y axis, x labels below, a legend on top and a marker on the
 * highlighted x index (chosen by touch or highlightValue). The subclass's constructor builds the
 * parts (axes, transformers, renderers, highlighter, touch listener); this class lays them out
 * and draws through them.
 */
public abstract class BarLineChartBase extends View {
    protected boolean mLogEnabled;
    protected LineData mData;
    protected boolean mHighLightPerTapEnabled;
    protected boolean mDragDecelerationEnabled;
    protected float mDragDecelerationFrictionCoef;
    /** Formats y labels of an axis without its own formatter. */
    protected DefaultValueFormatter mDefaultFormatter;
    protected Paint mDescPaint;
    protected Paint mInfoPaint;
    protected String mDescription;
    protected XAxis mXAxis;
    protected boolean mTouchEnabled;
    protected Legend mLegend;
    protected OnChartValueSelectedListener mSelectionListener;
    protected BarLineChartTouchListener mChartTouchListener;
    protected String mNoDataText;
    protected LegendRenderer mLegendRenderer;
    protected DataRenderer mRenderer;
    protected ChartHighlighter mHighlighter;
    protected ViewPortHandler mViewPortHandler;
    protected ChartAnimator mAnimator;
    protected float mExtraTopOffset;
    protected float mExtraRightOffset;
    protected float mExtraBottomOffset;
    protected float mExtraLeftOffset;
    protected boolean mOffsetsCalculated;
    protected MarkerView mMarkerView;
    protected boolean mDrawMarkerViews;
    protected ArrayList<Runnable> mJobs;
    protected boolean mUnbind;

    protected int mMaxVisibleCount;
    protected boolean mAutoScaleMinMaxEnabled;
    protected Integer mAutoScaleLastLowestVisibleXIndex;
    protected Integer mAutoScaleLastHighestVisibleXIndex;
    protected boolean mPinchZoomEnabled;
    protected boolean mDoubleTapToZoomEnabled;
    protected boolean mHighlightPerDragEnabled;
    /** Clips the lines to the content rectangle. */
    protected boolean mClipValuesToContent;
    protected boolean mDragEnabled;
    protected boolean mScaleXEnabled;
    protected boolean mScaleYEnabled;
    protected Paint mGridBackgroundPaint;
    protected Paint mBorderPaint;
    protected boolean mDrawGridBackground;
    protected boolean mDrawBorders;
    /** Space (dp) kept free around the content. */
    protected float mMinOffset;
    protected boolean mKeepPositionOnRotation;
    protected YAxis mAxisLeft;
    protected YAxis mAxisRight;
    protected YAxisRenderer mAxisRendererLeft;
    protected YAxisRenderer mAxisRendererRight;
    protected Transformer mLeftAxisTransformer;
    protected Transformer mRightAxisTransformer;
    protected XAxisRenderer mXAxisRenderer;
    /** Offsets (left, top, right, bottom) of the content rectangle from the last layout. */
    protected RectF mOffsetsBuffer;

    private int highlighted = -1;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Legend getLegend() { return mLegend; }

    public XAxis getXAxis() { return mXAxis; }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public LineData getData() { return mData; }

    public LineData getLineData() { return mData; }

    public void setData(LineData data) {
        mData = data;
        mOffsetsCalculated = false;
        notifyDataSetChanged();
        invalidate();
    }

    public String getDescription() { return mDescription; }

    public void setDescription(String description) { mDescription = description; }

    public void setMarkerView(MarkerView marker) { mMarkerView = marker; }

    public void setHighlighter(ChartHighlighter highlighter) { mHighlighter = highlighter; }

    public ChartHighlighter getHighlighter() { return mHighlighter; }

    public Transformer getTransformer(YAxis.AxisDependency which) {
        return which == YAxis.AxisDependency.LEFT ? mLeftAxisTransformer : mRightAxisTransformer;
    }

    /** Checks the data again; a data set with more entries than x labels is an error. */
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mData.notifyDataChanged();
        for (LineDataSet s : mData.getDataSets()) {
            if (s.getEntryCount() > mData.getXValCount()) {
                throw new IllegalArgumentException("One or more of the DataSet Entry arrays are longer than the x-values array of this Data object: "
                        + s.getLabel() + " has " + s.getEntryCount() + " entries for " + mData.getXValCount() + " x values.");
            }
        }
        calcMinMax();
        if (highlighted >= mData.getXValCount()) highlighted = -1;
    }

    /** Sets the x range from the labels and each y axis' range from its data sets. */
    protected void calcMinMax() {
        if (mAutoScaleMinMaxEnabled) mData.calcMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex());
        mXAxis.mAxisMaximum = mData.getXVals().size() - 1;
        mXAxis.mAxisRange = Math.abs(mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    /** Highlights the given x index (negative clears it). */
    public void highlightValue(int xIndex) {
        highlighted = mData == null || xIndex >= mData.getXValCount() ? -1 : xIndex;
        invalidate();
    }

    /** Highlights the x index a touch chose and tells the selection listener if it changed. */
    public void performHighlight(int xIndex) {
        if (xIndex == highlighted) return;
        highlightValue(xIndex);
        if (mSelectionListener == null) return;
        Entry e = highlighted < 0 || mData.getDataSets().isEmpty() ? null : mData.getDataSets().get(0).getEntryForXIndex(highlighted);
        if (e == null) mSelectionListener.onNothingSelected();
        else mSelectionListener.onValueSelected(e, 0);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { mSelectionListener = l; }

    public boolean isHighLightPerTapEnabled() { return mHighLightPerTapEnabled; }

    public boolean isHighlightPerDragEnabled() { return mHighlightPerDragEnabled; }

    /** With dragging off, only a tap moves the highlight, not a moving finger. */
    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public boolean isDragEnabled() { return mDragEnabled; }

    /** This chart never zooms; the flags are only kept for callers that read them back. */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    /** Space (dp) kept free around the content. */
    public void setMinOffset(float dp) {
        mMinOffset = dp;
        invalidate();
    }

    public int getLowestVisibleXIndex() { return 0; }

    public int getHighestVisibleXIndex() { return mData == null ? 0 : Math.max(0, mData.getXValCount() - 1); }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mViewPortHandler.setChartDimens(w, h);
        mOffsetsCalculated = false;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Lays out the content rectangle around legend, axis labels and the minimum offset. */
    protected void calculateOffsets() {
        mAxisRendererLeft.computeAxis(mAxisLeft.mAxisMinimum, mAxisLeft.mAxisMaximum);
        mAxisRendererRight.computeAxis(mAxisRight.mAxisMinimum, mAxisRight.mAxisMaximum);
        mLegendRenderer.computeLegend(mData);
        mXAxisRenderer.computeAxis(mData.getXVals());
        float min = Utils.convertDpToPixel(mMinOffset);
        float left = Math.max(min, mAxisRendererLeft.getRequiredWidth(mDefaultFormatter) + Utils.convertDpToPixel(mExtraLeftOffset));
        float right = Math.max(min, mAxisRendererRight.getRequiredWidth(mDefaultFormatter) + Utils.convertDpToPixel(mExtraRightOffset));
        float top = Math.max(min, mLegendRenderer.getRequiredHeight() + Utils.convertDpToPixel(mExtraTopOffset));
        float bottom = Math.max(min, mXAxisRenderer.getRequiredHeight() + Utils.convertDpToPixel(mExtraBottomOffset));
        mOffsetsBuffer.set(left + getPaddingLeft(), top + getPaddingTop(), right + getPaddingRight(), bottom + getPaddingBottom());
        mViewPortHandler.restrainViewPort(mOffsetsBuffer.left, mOffsetsBuffer.top, mOffsetsBuffer.right, mOffsetsBuffer.bottom);
        mLeftAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisLeft.mAxisRange, mAxisLeft.mAxisMinimum);
        mRightAxisTransformer.prepareMatrixValuePx(mXAxis.mAxisMinimum, mXAxis.mAxisRange, mAxisRight.mAxisRange, mAxisRight.mAxisMinimum);
        mLeftAxisTransformer.prepareMatrixOffset();
        mRightAxisTransformer.prepareMatrixOffset();
        mXAxisRenderer.computeModulus();
        mOffsetsCalculated = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getXValCount() == 0) {
            if (!TextUtils.isEmpty(mNoDataText)) {
                mInfoPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
            }
            return;
        }
        if (!mViewPortHandler.hasChartDimens()) return;
        // Axis bounds may have changed since setData, so the ranges and layout are redone per draw.
        calcMinMax();
        calculateOffsets();
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0f || content.height() <= 0f) return;

        if (mDrawGridBackground) canvas.drawRect(content, mGridBackgroundPaint);
        if (mDrawBorders) canvas.drawRect(content, mBorderPaint);
        mXAxisRenderer.renderAxisLabels(canvas);
        mAxisRendererLeft.renderAxisLabels(canvas, mDefaultFormatter);
        mAxisRendererRight.renderAxisLabels(canvas, mDefaultFormatter);

        int save = canvas.save();
        if (mClipValuesToContent) canvas.clipRect(content);
        mRenderer.drawData(canvas);
        canvas.restoreToCount(save);

        if (highlighted >= 0 && !mData.getDataSets().isEmpty()) {
            mRenderer.drawHighlighted(canvas, highlighted);
            LineDataSet first = mData.getDataSets().get(0);
            Entry e = first.getEntryForXIndex(highlighted);
            if (mDrawMarkerViews && mMarkerView != null && e != null && !Float.isNaN(e.getVal())) {
                float[] pts = {e.getXIndex(), e.getVal()};
                getTransformer(first.getAxisDependency()).pointValuesToPixel(pts);
                mMarkerView.refreshContent(e);
                mMarkerView.draw(canvas, pts[0], pts[1]);
            }
        }

        mLegendRenderer.renderLegend(canvas, mData);

        if (!TextUtils.isEmpty(mDescription)) {
            canvas.drawText(mDescription, getWidth() - mOffsetsBuffer.right - 10f,
                    getHeight() - mOffsetsBuffer.bottom - 10f, mDescPaint);
        }
    }

    /** Touches go to the chart touch listener while touch is enabled and there is data. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mChartTouchListener == null || mData == null || !mTouchEnabled) return false;
        return mChartTouchListener.onTouch(this, event);
    }

    @Override
    public boolean performClick() { return super.performClick(); }
}
