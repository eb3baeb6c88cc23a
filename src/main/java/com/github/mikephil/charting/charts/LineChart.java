/*
 * Line chart view whose constructor sets up the whole chart by assigning base-class fields
 * directly. It creates one ViewPortHandler and one ChartAnimator and passes them to the legend
 * renderer, both transformers, the axis renderers and the line renderer; the view port's touch
 * matrix goes to the touch listener. calcMinMax turns mData into axis ranges: the x span comes
 * from the count of x values, and each y axis from its own side's data. onDetachedFromWindow frees
 * the line renderer's bitmap before the base class detaches.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.DefaultXAxisValueFormatter;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.listener.BarLineChartTouchListener;
import com.github.mikephil.charting.renderer.LegendRenderer;
import com.github.mikephil.charting.renderer.LineChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;

public class LineChart extends BarLineChartBase {

    /**
     * Every assignment here runs after super(context, attrs), so it replaces any value the base
     * constructor stored in the same field. Order inside the constructor matters where a later
     * object needs an earlier one, such as the view port, the axes and the animator.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        // No data is set yet; calcMinMax reads mData without a null check, so it must not run
        // before data is assigned.
        mLogEnabled = false;
        mData = null;
        mHighLightPerTapEnabled = true;
        mDragDecelerationEnabled = true;
        mDragDecelerationFrictionCoef = 0.9f;
        mDescription = "Description";
        mTouchEnabled = true;
        mNoDataText = "No chart data available.";
        mExtraTopOffset = 0.0F;
        mExtraRightOffset = 0.0F;
        mExtraBottomOffset = 0.0F;
        mExtraLeftOffset = 0.0F;
        mOffsetsCalculated = false;
        mDrawMarkerViews = true;
        mJobs = new ArrayList<>();
        mUnbind = false;
        // Clears the will-not-draw flag so the framework calls this view's onDraw.
        setWillNotDraw(false);
        // This same animator is later given to the LineChartRenderer, so the chart and its
        // renderer share one animator.
        mAnimator = new ChartAnimator();
        // Called with the context before any Utils.convertDpToPixel call in this constructor; keep it ahead of
        // them.
        Utils.init(getContext());
        mDefaultFormatter = new DefaultValueFormatter(1);
        // The ViewPortHandler created here is passed to the legend renderer, both transformers,
        // both y-axis renderers, the x-axis renderer and the line renderer. Its touch matrix goes
        // to the touch listener.
        mViewPortHandler = new ViewPortHandler();

        Legend legend = new Legend();
        // These raw values are replaced just below by Utils.convertDpToPixel results, so only the later
        // assignments take effect.
        legend.mFormSize = 8.0F;
        legend.mXEntrySpace = 6.0F;
        legend.mYEntrySpace = 0.0F;
        legend.mFormToTextSpace = 5.0F;
        legend.mStackSpace = 3.0F;
        legend.mNeededWidth = 0.0F;
        legend.mCalculatedLabelSizes = new FSize[0];
        legend.mCalculatedLabelBreakPoints = new Boolean[0];
        legend.mFormSize = Utils.convertDpToPixel(8.0F);
        legend.mXEntrySpace = Utils.convertDpToPixel(6.0F);
        legend.mYEntrySpace = Utils.convertDpToPixel(0.0F);
        legend.mFormToTextSpace = Utils.convertDpToPixel(5.0F);
        // Text size and the x and y offsets have no raw assignment above; each is set once,
        // already converted to pixels.
        legend.mTextSize = Utils.convertDpToPixel(10.0F);
        legend.mStackSpace = Utils.convertDpToPixel(3.0F);
        legend.mXOffset = Utils.convertDpToPixel(5.0F);
        legend.mYOffset = Utils.convertDpToPixel(3.0F);
        mLegend = legend;

        // The renderer holds the same Legend instance as mLegend, so settings changed on mLegend
        // are the ones the renderer sees.
        LegendRenderer legendRenderer = new LegendRenderer(mViewPortHandler);
        legendRenderer.mLegend = legend;
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendRenderer.mLegendLabelPaint = labelPaint;
        labelPaint.setTextSize(Utils.convertDpToPixel(9.0F));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendRenderer.mLegendFormPaint = formPaint;
        formPaint.setStyle(Paint.Style.FILL);
        // The form paint's stroke width of 3 is a raw pixel value and is not passed through
        // convertDpToPixel like the sizes above.
        formPaint.setStrokeWidth(3.0F);
        mLegendRenderer = legendRenderer;

        // The x axis starts with an empty value list. Of the sizes set here, only mYOffset is
        // converted from dp; the others keep their raw values.
        XAxis xAxis = new XAxis();
        xAxis.mValues = new ArrayList<>();
        xAxis.mLabelWidth = 1;
        xAxis.mLabelHeight = 1;
        xAxis.mSpaceBetweenLabels = 4;
        xAxis.mAxisLabelModulus = 1;
        xAxis.mXAxisValueFormatter = new DefaultXAxisValueFormatter();
        xAxis.mYAxisLabelModulus = 1;
        xAxis.mYOffset = Utils.convertDpToPixel(4.0F);
        this.mXAxis = xAxis;

        // Description and info text sizes are given in dp and converted, so the text scales with
        // screen density; for example, at density 2 the 12dp info text becomes 24 pixels.
        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(Utils.convertDpToPixel(9.0F));
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.rgb(247, 189, 51));
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(Utils.convertDpToPixel(12.0F));
        new Paint(4);
        // Both y axes must exist before the axis renderers below are built, because each renderer
        // receives its axis object at construction.
        mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
        mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
        // The two transformers are separate objects over the same view port; the left one pairs with
        // mAxisLeft and the x-axis renderer, the right one with mAxisRight.
        mLeftAxisTransformer = new Transformer(mViewPortHandler);
        mRightAxisTransformer = new Transformer(mViewPortHandler);

        mAxisRendererLeft = new YAxisRenderer(
                mViewPortHandler,
                mAxisLeft,
                mLeftAxisTransformer
        );

        mAxisRendererRight = new YAxisRenderer(
                mViewPortHandler,
                mAxisRight,
                mRightAxisTransformer
        );

        XAxisRenderer xAxisRenderer = new XAxisRenderer(mViewPortHandler, mLeftAxisTransformer);
        new Path();
        // The renderer gets the same XAxis object as mXAxis, so the maximum and range that
        // calcMinMax writes into mXAxis are visible to it.
        xAxisRenderer.mXAxis = mXAxis;
        // mAxisLabelPaint is used without a null check, so the XAxisRenderer constructor must
        // already have created it.
        xAxisRenderer.mAxisLabelPaint.setColor(Color.BLACK);
        xAxisRenderer.mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
        xAxisRenderer.mAxisLabelPaint.setTextSize(Utils.convertDpToPixel(10.0F));
        mXAxisRenderer = xAxisRenderer;

        ChartHighlighter chartHighlighter = new ChartHighlighter();
        chartHighlighter.mChart = this;
        setHighlighter(chartHighlighter);
        Matrix matrix = mViewPortHandler.mMatrixTouch;
        BarLineChartTouchListener touchListener = new BarLineChartTouchListener();
        touchListener.mTouchMode = 0;
        touchListener.mChart = this;
        // The touch listener is also the gesture listener of its own GestureDetector, so gestures
        // the detector recognises come back to the same object.
        GestureDetector gestureDetector = new GestureDetector(
                getContext(),
                touchListener
        );

        touchListener.mGestureDetector = gestureDetector;
        touchListener.mMatrix = new Matrix();
        touchListener.mSavedMatrix = new Matrix();
        touchListener.mTouchStartPoint = new PointF();
        touchListener.mTouchPointCenter = new PointF();
        touchListener.mSavedXDist = 1.0F;
        touchListener.mSavedYDist = 1.0F;
        touchListener.mSavedDist = 1.0F;
        touchListener.mDecelerationLastTime = 0L;
        touchListener.mDecelerationCurrentPoint = new PointF();
        touchListener.mDecelerationVelocity = new PointF();
        // Replaces the matrix set above with mMatrixTouch, so the touch listener and the view port share one Matrix
        // instance.
        touchListener.mMatrix = matrix;
        // The drag trigger and minimum pinch distance are dp values converted to pixels; at
        // density 2, for example, 3dp becomes a 6-pixel drag trigger.
        touchListener.mDragTriggerDist = Utils.convertDpToPixel(3.0F);
        touchListener.mMinScalePointerDistance = Utils.convertDpToPixel(3.5F);
        mChartTouchListener = touchListener;
        mGridBackgroundPaint = new Paint();
        mGridBackgroundPaint.setStyle(Paint.Style.FILL);
        mGridBackgroundPaint.setColor(Color.rgb(240, 240, 240));
        mBorderPaint = new Paint();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(-16777216);
        mBorderPaint.setStrokeWidth(Utils.convertDpToPixel(1.0F));

        // The renderer shares mAnimator with the chart and keeps a back-reference to this chart in
        // mChart.
        LineChartRenderer renderer = new LineChartRenderer(mViewPortHandler);
        renderer.mAnimator = mAnimator;
        renderer.mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.mRenderPaint.setStyle(Paint.Style.FILL);
        new Paint(4);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.mValuePaint = textPaint;
        textPaint.setColor(Color.rgb(63, 63, 63));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(Utils.convertDpToPixel(9.0F));
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.mHighlightPaint = strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);
        // The highlight stroke width of 2 is in raw pixels; unlike the text sizes, it is not
        // converted from dp.
        strokePaint.setStrokeWidth(2.0F);
        strokePaint.setColor(Color.rgb(255, 187, 115));
        renderer.cubicPath = new Path();
        renderer.mBitmapConfig = Bitmap.Config.ARGB_8888;
        renderer.cubicFillPath = new Path();
        new Path();
        renderer.mLineBuffer = new float[4];
        renderer.mHighlightLinePath = new Path();
        renderer.mChart = this;
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.mCirclePaintInner = fillPaint;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(-1);
        mRenderer = renderer;

        mMaxVisibleCount = 100;
        // Auto-scaling starts off, so calcMinMax skips the visible-window recalculation until this
        // flag is set.
        mAutoScaleMinMaxEnabled = false;
        mAutoScaleLastLowestVisibleXIndex = null;
        mAutoScaleLastHighestVisibleXIndex = null;
        mPinchZoomEnabled = false;
        mDoubleTapToZoomEnabled = true;
        mHighlightPerDragEnabled = true;
        mClipValuesToContent = false;
        mDragEnabled = true;
        mScaleXEnabled = true;
        mScaleYEnabled = true;
        mDrawGridBackground = false;
        mDrawBorders = false;
        // mMinOffset is stored as 15 without dp conversion, unlike the legend and axis sizes.
        mMinOffset = 15.0F;
        mKeepPositionOnRotation = false;
        mOffsetsBuffer = new RectF();
    }

    /**
     * Sets the axis ranges from mData; every path reads mData, so a null mData throws a
     * NullPointerException.
     */
    @Override
    public final void calcMinMax() {

        // With auto-scaling on, the data recomputes its min and max for the visible index window
        // before the y-axis bounds are read from it.
        if (mAutoScaleMinMaxEnabled) {
            mData.calcMinMax(getLowestVisibleXIndex(), getHighestVisibleXIndex());
        }

        // The x maximum is the last x index: 12 x values give 11, and an empty x list gives -1.
        mXAxis.mAxisMaximum = mData.getXVals().size() - 1;
        // Span between mAxisMaximum and mAxisMinimum; for example, 11 and 0 give 11.
        mXAxis.mAxisRange = Math.abs(mXAxis.mAxisMaximum - mXAxis.mAxisMinimum);

        // Each y axis is sized only from the data bound to its own side.
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));

        // A single x value makes the span 0; when the data has entries, the span is widened to 1.
        if (mXAxis.mAxisRange == 0.0F && mData.getYValCount() > 0) {
            mXAxis.mAxisRange = 1.0F;
        }
    }

    @Override
    public com.github.mikephil.charting.data.LineData getLineData() {
        return getData();
    }

    /**
     * Frees the line renderer's bitmap when the view leaves its window, then calls the base class.
     * Renderers of other types are left alone.
     */
    @Override
    public final void onDetachedFromWindow() {

        if (mRenderer != null  &&  mRenderer instanceof LineChartRenderer) {

            LineChartRenderer lcr = (LineChartRenderer) mRenderer;
            // mBitmapCanvas is unbound from its bitmap before the bitmap in mDrawBitmap is recycled.
            if (lcr.mBitmapCanvas != null) {
                lcr.mBitmapCanvas.setBitmap(null);
                lcr.mBitmapCanvas = null;
            }

            // recycle frees the bitmap's pixel memory; the reference is then cleared and set to
            // null, so no field points at the recycled bitmap.
            if (lcr.mDrawBitmap != null) {
                ((Bitmap) lcr.mDrawBitmap.get()).recycle();
                lcr.mDrawBitmap.clear();
                lcr.mDrawBitmap = null;
            }
        }

        super.onDetachedFromWindow();
    }
}
