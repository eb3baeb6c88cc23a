// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineDataSet {
    private final String label;
    private final List<Entry> yVals;
    private int color = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float lineWidthDp = 2f;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private float yMin = Float.NaN;
    private float yMax = Float.NaN;
    private boolean drawFilled;
    /**
     * Circles and values start switched off here, while MPAndroidChart draws both by default.
     */
    private boolean drawCircles;
    private boolean drawValues;

    public LineDataSet(String label, List<Entry> yVals) {
        this.label = label;
        this.yVals = yVals;
        calcMinMax(0, yVals.size() - 1);
    }

    public String getLabel() { return label; }

    public List<Entry> getYVals() { return yVals; }

    public int getEntryCount() { return yVals.size(); }

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public int getValueTextColor() { return valueTextColor; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public float getLineWidth() { return lineWidthDp; }

    public boolean isDrawFilledEnabled() { return drawFilled; }

    public void setDrawFilled(boolean enabled) { drawFilled = enabled; }

    public boolean isDrawCirclesEnabled() { return drawCircles; }

    public void setDrawCircles(boolean enabled) { drawCircles = enabled; }

    public boolean isDrawValuesEnabled() { return drawValues; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    public YAxis.AxisDependency getAxisDependency() { return axisDependency; }

    public void setAxisDependency(YAxis.AxisDependency d) { axisDependency = d; }

    /** Min and max over entries start..end (inclusive), NaN values skipped. */
    public void calcMinMax(int start, int end) {
        yMin = Float.NaN;
        yMax = Float.NaN;
        for (int i = Math.max(0, start); i <= end && i < yVals.size(); i++) {
            float v = yVals.get(i).getVal();
            if (Float.isNaN(v)) continue;
            if (Float.isNaN(yMin) || v < yMin) yMin = v;
            if (Float.isNaN(yMax) || v > yMax) yMax = v;
        }
    }

    public float getYMin() { return yMin; }

    public float getYMax() { return yMax; }

    /** The entry at xIndex, or null. */
    public Entry getEntryForXIndex(int xIndex) {
        // This stub scans linearly and gives null when no entry has exactly this x index; the
        // library's binary search returns the entry at the closest x index instead.
        for (Entry e : yVals) if (e.getXIndex() == xIndex) return e;
        return null;
    }
}
