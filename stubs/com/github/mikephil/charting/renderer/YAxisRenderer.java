// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** Works out round label values for a y axis and draws them beside the content rectangle. */
public class YAxisRenderer extends AxisRenderer {
    protected final YAxis mYAxis;

    public YAxisRenderer(ViewPortHandler viewPortHandler, YAxis yAxis, Transformer trans) {
        super(viewPortHandler, trans);
        mYAxis = yAxis;
    }

    /**
     * About five labels on a 1/2/5 step (at least the granularity); bounds that are not custom
     * are rounded out to the step.
     */
    public void computeAxis(float yMin, float yMax) {
        double raw = (yMax - yMin) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double m : new double[]{1, 2, 5, 10}) {
            step = m * magnitude;
            if (step >= raw) break;
        }
        step = Math.max(step, mYAxis.getGranularity());
        float min = Float.isNaN(mYAxis.getCustomMin()) ? (float) (Math.floor(yMin / step) * step) : yMin;
        float max = Float.isNaN(mYAxis.getCustomMax()) ? (float) (Math.ceil(yMax / step) * step) : yMax;
        mYAxis.mAxisMinimum = min;
        mYAxis.mAxisMaximum = max;
        mYAxis.mAxisRange = Math.abs(max - min);
        int count = (int) Math.floor((max - min) / step + 0.5) + 1;
        mYAxis.mEntries = new float[count];
        for (int i = 0; i < count; i++) mYAxis.mEntries[i] = (float) (min + i * step);
        mYAxis.mEntryCount = count;
    }

    private String label(float value, ValueFormatter fallback) {
        return mYAxis.getValueFormatter() == null && fallback != null ? fallback.format(value) : mYAxis.label(value);
    }

    /** Width the labels need, with a small gap to the content. */
    public float getRequiredWidth(ValueFormatter fallback) {
        if (!mYAxis.isEnabled()) return 0f;
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        float w = 0f;
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            w = Math.max(w, mAxisLabelPaint.measureText(label(mYAxis.mEntries[i], fallback)));
        }
        return w + Utils.convertDpToPixel(6f);
    }

    /** Draws the labels, left of the content for the left axis and right of it for the right one. */
    public void renderAxisLabels(Canvas c, ValueFormatter fallback) {
        if (!mYAxis.isEnabled()) return;
        boolean left = mYAxis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float gap = Utils.convertDpToPixel(3f);
        float x = left ? mViewPortHandler.contentLeft() - gap : mViewPortHandler.contentRight() + gap;
        mAxisLabelPaint.setTextSize(mYAxis.getTextSize());
        mAxisLabelPaint.setColor(mYAxis.getTextColor());
        mAxisLabelPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float[] pts = new float[2];
        for (int i = 0; i < mYAxis.mEntryCount; i++) {
            pts[0] = 0f;
            pts[1] = mYAxis.mEntries[i];
            mTrans.pointValuesToPixel(pts);
            c.drawText(label(mYAxis.mEntries[i], fallback), x, pts[1] + mAxisLabelPaint.getTextSize() / 3, mAxisLabelPaint);
        }
    }
}
