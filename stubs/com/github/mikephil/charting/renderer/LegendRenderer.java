// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.FSize;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** One line of entries above the content: a coloured form, then the data set's label. */
public class LegendRenderer {
    protected final ViewPortHandler mViewPortHandler;
    public Legend mLegend;
    public Paint mLegendLabelPaint;
    public Paint mLegendFormPaint;

    public LegendRenderer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    /** Measures every data set's label; data sets without a label get no entry (null size). */
    public void computeLegend(LineData data) {
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        int n = data.getDataSetCount();
        mLegend.mCalculatedLabelSizes = new FSize[n];
        mLegend.mCalculatedLabelBreakPoints = new Boolean[n];
        float width = 0f;
        for (int i = 0; i < n; i++) {
            String label = data.getDataSets().get(i).getLabel();
            mLegend.mCalculatedLabelBreakPoints[i] = false;
            if (label == null || label.isEmpty()) continue;
            FSize size = new FSize(mLegendLabelPaint.measureText(label), mLegendLabelPaint.getTextSize());
            mLegend.mCalculatedLabelSizes[i] = size;
            if (width > 0f) width += mLegend.mXEntrySpace;
            width += mLegend.mFormSize + mLegend.mFormToTextSpace + size.width;
        }
        mLegend.mNeededWidth = width;
    }

    /** Height the legend takes above the content (0 when disabled). */
    public float getRequiredHeight() {
        return mLegend.isEnabled() ? mLegend.getTextSize() + 2 * mLegend.mYOffset : 0f;
    }

    public void renderLegend(Canvas c, LineData data) {
        if (!mLegend.isEnabled()) return;
        mLegendLabelPaint.setTextSize(mLegend.getTextSize());
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        float x = mViewPortHandler.contentLeft() + mLegend.mXOffset;
        float baseline = mLegend.mYOffset + mLegendLabelPaint.getTextSize();
        float formY = baseline - mLegendLabelPaint.getTextSize() / 3;
        for (int i = 0; i < data.getDataSetCount() && i < mLegend.mCalculatedLabelSizes.length; i++) {
            FSize size = mLegend.mCalculatedLabelSizes[i];
            if (size == null) continue;
            LineDataSet set = data.getDataSets().get(i);
            mLegendFormPaint.setColor(set.getColor());
            c.drawRect(x, formY - mLegend.mFormSize / 2, x + mLegend.mFormSize, formY + mLegend.mFormSize / 2, mLegendFormPaint);
            x += mLegend.mFormSize + mLegend.mFormToTextSpace;
            c.drawText(set.getLabel(), x, baseline, mLegendLabelPaint);
            x += size.width + mLegend.mXEntrySpace;
        }
    }
}
