// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends AxisBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private ValueFormatter valueFormatter;
    private float granularity = 0f;
    private float customMin = Float.NaN;
    private float customMax = Float.NaN;
    /** The label values, filled by the axis renderer. */
    public float[] mEntries = new float[0];
    public int mEntryCount;

    public YAxis(AxisDependency dependency) { this.dependency = dependency; }

    public AxisDependency getAxisDependency() { return dependency; }

    public ValueFormatter getValueFormatter() { return valueFormatter; }

    public void setValueFormatter(ValueFormatter f) { valueFormatter = f; }

    public float getGranularity() { return granularity; }

    /** The smallest step between two labels. */
    public void setGranularity(float g) { granularity = g; }

    public void setAxisMinValue(float v) { customMin = v; }

    public void setAxisMaxValue(float v) { customMax = v; }

    public void resetAxisMinValue() { customMin = Float.NaN; }

    public void resetAxisMaxValue() { customMax = Float.NaN; }

    public float getCustomMin() { return customMin; }

    public float getCustomMax() { return customMax; }

    /** Sets the axis range from the data range and the custom bounds (an empty range is widened by 1 each way). */
    public void calculate(float dataMin, float dataMax) {
        float min = Float.isNaN(customMin) ? dataMin : customMin;
        float max = Float.isNaN(customMax) ? dataMax : customMax;
        if (Float.isNaN(min) || Float.isInfinite(min)) min = 0f;
        if (Float.isNaN(max) || Float.isInfinite(max) || max < min) max = min + 1f;
        if (max == min) {
            min -= 1f;
            max += 1f;
        }
        mAxisMinimum = min;
        mAxisMaximum = max;
        mAxisRange = Math.abs(max - min);
    }

    public String label(float value) {
        return valueFormatter != null ? valueFormatter.format(value) : String.valueOf(value);
    }
}
