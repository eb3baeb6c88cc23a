// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** Draws the x labels below the content rectangle, skipping labels that would overlap. */
public class XAxisRenderer extends AxisRenderer {
    public XAxis mXAxis;

    public XAxisRenderer(ViewPortHandler viewPortHandler, Transformer trans) {
        super(viewPortHandler, trans);
    }

    /** Stores the labels and measures the widest one (label width and height in pixels). */
    public void computeAxis(List<String> xValues) {
        mXAxis.mValues = xValues;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        float widest = 0f;
        for (int i = 0; i < xValues.size(); i++) widest = Math.max(widest, mAxisLabelPaint.measureText(text(i)));
        mXAxis.mLabelWidth = Math.max(1, Math.round(widest));
        mXAxis.mLabelHeight = Math.max(1, Math.round(mAxisLabelPaint.getTextSize()));
    }

    /** The modulus leaves mSpaceBetweenLabels characters between two drawn labels. */
    public void computeModulus() {
        float perIndex = mViewPortHandler.getContentRect().width() / Math.max(mXAxis.mAxisRange, 1f);
        float space = mXAxis.mSpaceBetweenLabels * mAxisLabelPaint.measureText("h");
        mXAxis.mAxisLabelModulus = Math.max(1, (int) Math.ceil((mXAxis.mLabelWidth + space) / Math.max(perIndex, 1f)));
    }

    private String text(int index) {
        XAxisValueFormatter f = mXAxis.getValueFormatter();
        String original = mXAxis.mValues.get(index);
        return f == null ? original : f.getXValue(original, index);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) return;
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        float y = mViewPortHandler.contentBottom() + mXAxis.mYOffset + mXAxis.mLabelHeight;
        float[] pts = new float[2];
        for (int i = 0; i < mXAxis.mValues.size(); i += mXAxis.mAxisLabelModulus) {
            pts[0] = i;
            pts[1] = 0f;
            mTrans.pointValuesToPixel(pts);
            c.drawText(text(i), pts[0], y, mAxisLabelPaint);
        }
    }

    /** Height below the content rectangle the labels need. */
    public float getRequiredHeight() {
        return mXAxis.isEnabled() ? mXAxis.mLabelHeight + mXAxis.mYOffset + Utils.convertDpToPixel(2f) : 0f;
    }
}
