// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.data;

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

    public void setValueTextColor(int color) {
        for (LineDataSet s : dataSets) s.setValueTextColor(color);
    }
}
