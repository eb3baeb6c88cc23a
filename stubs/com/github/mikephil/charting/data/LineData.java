// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public class LineData {
    private final List<String> xVals;
    private final List<LineDataSet> dataSets;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public List<String> getXVals() { return xVals; }

    public int getXValCount() { return xVals.size(); }

    public List<LineDataSet> getDataSets() { return dataSets; }

    public int getDataSetCount() { return dataSets.size(); }

    /** Recomputes every data set's range after its entries changed. */
    public void notifyDataChanged() {
        for (LineDataSet s : dataSets) s.calcMinMax(0, s.getEntryCount() - 1);
    }

    /** Entries over all data sets. */
    public int getYValCount() {
        int count = 0;
        for (LineDataSet s : dataSets) count += s.getEntryCount();
        return count;
    }

    /** Recomputes the data sets' range over the entries start..end only. */
    public void calcMinMax(int start, int end) {
        for (LineDataSet s : dataSets) s.calcMinMax(start, end);
    }

    /** The smallest value of the data sets on the given axis, NaN if none. */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.NaN;
        for (LineDataSet s : dataSets) {
            if (s.getAxisDependency() != axis || Float.isNaN(s.getYMin())) continue;
            min = Float.isNaN(min) ? s.getYMin() : Math.min(min, s.getYMin());
        }
        return min;
    }

    /** The largest value of the data sets on the given axis, NaN if none. */
    public float getYMax(YAxis.AxisDependency axis) {
        float max = Float.NaN;
        for (LineDataSet s : dataSets) {
            if (s.getAxisDependency() != axis || Float.isNaN(s.getYMax())) continue;
            max = Float.isNaN(max) ? s.getYMax() : Math.max(max, s.getYMax());
        }
        return max;
    }

    public void setValueTextColor(int color) {
        for (LineDataSet s : dataSets) s.setValueTextColor(color);
    }
}
