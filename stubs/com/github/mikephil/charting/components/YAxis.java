// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency dependency;
    private ValueFormatter valueFormatter;
    private float granularity = 0f;
    private float customMin = Float.NaN;
    private float customMax = Float.NaN;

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

    public String label(float value) {
        return valueFormatter != null ? valueFormatter.format(value) : String.valueOf(value);
    }
}
