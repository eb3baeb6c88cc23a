// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;

import java.lang.ref.WeakReference;

/**
 * Draws each data set as straight segments between neighbouring entries (a NaN value leaves a
 * gap) into a chart-sized bitmap, which is then drawn onto the view; the chart releases the
 * bitmap when it is detached.
 */
public class LineChartRenderer extends DataRenderer {
    public BarLineChartBase mChart;
    public Paint mCirclePaintInner;
    public WeakReference<Bitmap> mDrawBitmap;
    public Canvas mBitmapCanvas;
    public Bitmap.Config mBitmapConfig = Bitmap.Config.ARGB_8888;
    public Path cubicPath = new Path();
    public Path cubicFillPath = new Path();
    public float[] mLineBuffer = new float[4];
    public Path mHighlightLinePath = new Path();

    public LineChartRenderer(com.github.mikephil.charting.utils.ViewPortHandler viewPortHandler) {
        super(viewPortHandler);
    }

    @Override
    public void drawData(Canvas c) {
        int width = (int) mViewPortHandler.getChartWidth();
        int height = (int) mViewPortHandler.getChartHeight();
        LineData data = mChart.getLineData();
        if (width <= 0 || height <= 0 || data == null) return;
        Bitmap bitmap = mDrawBitmap == null ? null : mDrawBitmap.get();
        if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height || mBitmapCanvas == null) {
            bitmap = Bitmap.createBitmap(width, height, mBitmapConfig);
            mDrawBitmap = new WeakReference<>(bitmap);
            mBitmapCanvas = new Canvas(bitmap);
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawDataSet(mBitmapCanvas, set);
        }
        c.drawBitmap(bitmap, 0f, 0f, mRenderPaint);
    }

    protected void drawDataSet(Canvas c, LineDataSet set) {
        Transformer trans = mChart.getTransformer(set.getAxisDependency());
        float phaseY = mAnimator == null ? 1f : mAnimator.getPhaseY();
        mRenderPaint.setStyle(Paint.Style.STROKE);
        mRenderPaint.setStrokeCap(Paint.Cap.ROUND);
        mRenderPaint.setColor(set.getColor());
        mRenderPaint.setStrokeWidth(Utils.convertDpToPixel(set.getLineWidth()));
        Entry previous = null;
        // Only straight segments are drawn and only the Y phase of the animator is applied, unlike
        // the library, which can draw a cubic path and also uses the X phase to limit the drawn
        // entries.
        for (Entry e : set.getYVals()) {
            if (Float.isNaN(e.getVal())) {
                previous = null;
                continue;
            }
            if (previous != null) {
                mLineBuffer[0] = previous.getXIndex();
                mLineBuffer[1] = previous.getVal() * phaseY;
                mLineBuffer[2] = e.getXIndex();
                mLineBuffer[3] = e.getVal() * phaseY;
                trans.pointValuesToPixel(mLineBuffer);
                c.drawLines(mLineBuffer, mRenderPaint);
            }
            previous = e;
        }
        if (set.isDrawFilledEnabled() || set.isDrawCirclesEnabled() || set.isDrawValuesEnabled()) drawExtras(c, set, trans, phaseY);
    }

    /** The area under the line (a translucent fill), a dot at each value and the value's text above it. */
    protected void drawExtras(Canvas c, LineDataSet set, Transformer trans, float phaseY) {
        cubicFillPath.reset();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(set.getValueTextColor());
        paint.setTextSize(Utils.convertDpToPixel(9f));
        paint.setTextAlign(Paint.Align.CENTER);
        float[] pt = new float[2];
        float firstX = Float.NaN, lastX = 0f;
        for (Entry e : set.getYVals()) {
            if (Float.isNaN(e.getVal())) continue;
            pt[0] = e.getXIndex();
            pt[1] = e.getVal() * phaseY;
            trans.pointValuesToPixel(pt);
            if (Float.isNaN(firstX)) {
                firstX = pt[0];
                cubicFillPath.moveTo(pt[0], mViewPortHandler.contentBottom());
            }
            cubicFillPath.lineTo(pt[0], pt[1]);
            lastX = pt[0];
            if (set.isDrawCirclesEnabled()) c.drawCircle(pt[0], pt[1], Utils.convertDpToPixel(2.5f), mRenderPaint);
            // Values are printed rounded to whole numbers, where the library formats them with the
            // data set's value formatter; circles are plain dots with no hole, so
            // mCirclePaintInner is unused.
            if (set.isDrawValuesEnabled()) c.drawText(String.valueOf(Math.round(e.getVal())), pt[0], pt[1] - Utils.convertDpToPixel(5f), paint);
        }
        if (set.isDrawFilledEnabled() && !Float.isNaN(firstX)) {
            cubicFillPath.lineTo(lastX, mViewPortHandler.contentBottom());
            cubicFillPath.close();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            fill.setColor(set.getColor());
            // The fill goes down to the content bottom with alpha 60, while the library fills to
            // its fill formatter's line with the set's fill alpha, 85 by default.
            fill.setAlpha(60);
            c.drawPath(cubicFillPath, fill);
        }
    }

    @Override
    public void drawHighlighted(Canvas c, int xIndex) {
        float[] pts = {xIndex, 0f};
        mChart.getTransformer(com.github.mikephil.charting.components.YAxis.AxisDependency.LEFT).pointValuesToPixel(pts);
        mHighlightLinePath.reset();
        // Only a vertical line is drawn; the library by default also draws a horizontal highlight
        // line at the entry's value.
        mHighlightLinePath.moveTo(pts[0], mViewPortHandler.contentTop());
        mHighlightLinePath.lineTo(pts[0], mViewPortHandler.contentBottom());
        c.drawPath(mHighlightLinePath, mHighlightPaint);
    }
}
