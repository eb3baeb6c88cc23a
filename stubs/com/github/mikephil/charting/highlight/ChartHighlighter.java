// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

/** Finds the x index nearest to a touched x pixel. */
public class ChartHighlighter {
    public BarLineChartBase mChart;

    /** The nearest x index, or -1 without data. */
    public int getXIndex(float x) {
        LineData data = mChart.getLineData();
        if (data == null || data.getXValCount() == 0) return -1;
        float[] pts = {x, 0f};
        mChart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pts);
        return Math.max(0, Math.min(data.getXValCount() - 1, Math.round(pts[0])));
    }
}
