// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * Chart view with a left and right y axis, x labels below, a legend on top and a marker on the
 * highlighted x index (chosen by touch or highlightValue).
 */
public class BarLineChartBase extends View {
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private LineData data;
    private String description;
    private MarkerView marker;
    private int highlighted = -1;
    private OnChartValueSelectedListener selectionListener;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private float minOffsetDp = 8f;

    public BarLineChartBase(Context context) { this(context, null); }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public Legend getLegend() { return legend; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public LineData getData() { return data; }

    public LineData getLineData() { return data; }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
        invalidate();
    }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public void setMarkerView(MarkerView marker) { this.marker = marker; }

    /** Checks the data again; a data set with more entries than x labels is an error. */
    public void notifyDataSetChanged() {
        if (data == null) return;
        data.notifyDataChanged();
        for (LineDataSet s : data.getDataSets()) {
            if (s.getEntryCount() > data.getXValCount()) {
                throw new IllegalArgumentException("One or more of the DataSet Entry arrays are longer than the x-values array of this Data object: "
                        + s.getLabel() + " has " + s.getEntryCount() + " entries for " + data.getXValCount() + " x values.");
            }
        }
        if (highlighted >= data.getXValCount()) highlighted = -1;
    }

    /** Highlights the given x index (negative clears it). */
    public void highlightValue(int xIndex) {
        highlighted = data == null || xIndex >= data.getXValCount() ? -1 : xIndex;
        invalidate();
    }

    public int getHighlightedXIndex() { return highlighted; }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectionListener = l; }

    /** With dragging off, only a tap moves the highlight, not a moving finger. */
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }

    public boolean isDragEnabled() { return dragEnabled; }

    /** This chart never zooms; the flag is only kept for callers that read it back. */
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }

    public boolean isScaleEnabled() { return scaleEnabled; }

    /** Space (dp) kept free around the plot. */
    public void setMinOffset(float dp) {
        minOffsetDp = dp;
        invalidate();
    }

    public int getLowestVisibleXIndex() { return 0; }

    public int getHighestVisibleXIndex() { return data == null ? 0 : Math.max(0, data.getXValCount() - 1); }

    private float dp(float v) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    /** {min, max, step} for an axis: its data sets' range, the custom bounds, then a round step. */
    private float[] range(YAxis axis) {
        float min = Float.NaN, max = Float.NaN;
        for (LineDataSet s : data.getDataSets()) {
            if (s.getAxisDependency() != axis.getAxisDependency() || Float.isNaN(s.getYMin())) continue;
            min = Float.isNaN(min) ? s.getYMin() : Math.min(min, s.getYMin());
            max = Float.isNaN(max) ? s.getYMax() : Math.max(max, s.getYMax());
        }
        if (!Float.isNaN(axis.getCustomMin())) min = axis.getCustomMin();
        if (!Float.isNaN(axis.getCustomMax())) max = axis.getCustomMax();
        if (Float.isNaN(min)) min = 0f;
        if (Float.isNaN(max) || max < min) max = min + 1f;
        if (max == min) {
            min -= 1f;
            max += 1f;
        }
        double raw = (max - min) / 5.0;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double step = magnitude;
        for (double m : new double[]{1, 2, 5, 10}) {
            step = m * magnitude;
            if (step >= raw) break;
        }
        step = Math.max(step, axis.getGranularity());
        if (Float.isNaN(axis.getCustomMin())) min = (float) (Math.floor(min / step) * step);
        if (Float.isNaN(axis.getCustomMax())) max = (float) (Math.ceil(max / step) * step);
        return new float[]{min, max, (float) step};
    }

    private float labelWidth(YAxis axis, float[] r) {
        if (!axis.isEnabled()) return 0f;
        textPaint.setTextSize(dp(axis.getTextSize()));
        float w = 0f;
        for (float v = r[0]; v <= r[1] + r[2] / 2; v += r[2]) w = Math.max(w, textPaint.measureText(axis.label(v)));
        return w + dp(6);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getXValCount() == 0) return;
        float[] left = range(axisLeft);
        float[] right = range(axisRight);
        float top = dp(minOffsetDp) + (legend.isEnabled() ? dp(legend.getTextSize()) + dp(8) : 0f);
        float bottom = getHeight() - dp(minOffsetDp) - (xAxis.isEnabled() ? dp(xAxis.getTextSize()) + dp(6) : 0f);
        float x0 = plotLeft(left);
        float x1 = plotRight(right);
        if (x1 <= x0 || bottom <= top) return;
        int count = data.getXValCount();
        float dx = count > 1 ? (x1 - x0) / (count - 1) : 0f;

        drawAxisLabels(canvas, axisLeft, left, x0 - dp(3), Paint.Align.RIGHT, top, bottom);
        drawAxisLabels(canvas, axisRight, right, x1 + dp(3), Paint.Align.LEFT, top, bottom);

        if (xAxis.isEnabled()) {
            textPaint.setTextSize(dp(xAxis.getTextSize()));
            textPaint.setColor(xAxis.getTextColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            float widest = 0f;
            for (String s : data.getXVals()) widest = Math.max(widest, textPaint.measureText(s));
            int every = Math.max(1, (int) Math.ceil((widest + dp(8)) / Math.max(dx, 1f)));
            for (int i = 0; i < count; i += every) {
                canvas.drawText(data.getXVals().get(i), x0 + i * dx, getHeight() - dp(8), textPaint);
            }
        }

        for (LineDataSet s : data.getDataSets()) {
            float[] r = s.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            linePaint.setColor(s.getColor());
            linePaint.setStrokeWidth(dp(s.getLineWidth()));
            path.reset();
            boolean drawing = false;
            for (Entry e : s.getYVals()) {
                if (Float.isNaN(e.getVal())) {
                    drawing = false;
                    continue;
                }
                float x = x0 + e.getXIndex() * dx;
                float y = bottom - (e.getVal() - r[0]) / (r[1] - r[0]) * (bottom - top);
                if (drawing) path.lineTo(x, y);
                else path.moveTo(x, y);
                drawing = true;
            }
            canvas.drawPath(path, linePaint);
        }

        if (legend.isEnabled()) drawLegend(canvas, x0);

        if (highlighted >= 0 && !data.getDataSets().isEmpty()) {
            float x = x0 + highlighted * dx;
            linePaint.setColor(axisLeft.getTextColor());
            linePaint.setStrokeWidth(dp(1));
            canvas.drawLine(x, top, x, bottom, linePaint);
            LineDataSet first = data.getDataSets().get(0);
            Entry e = first.getEntryForXIndex(highlighted);
            if (marker != null && e != null && !Float.isNaN(e.getVal())) {
                float[] r = first.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
                marker.refreshContent(e);
                marker.draw(canvas, x, bottom - (e.getVal() - r[0]) / (r[1] - r[0]) * (bottom - top));
            }
        }
    }

    private float plotLeft(float[] leftRange) {
        return getPaddingLeft() + Math.max(dp(minOffsetDp), labelWidth(axisLeft, leftRange));
    }

    private float plotRight(float[] rightRange) {
        return getWidth() - getPaddingRight() - Math.max(dp(minOffsetDp), labelWidth(axisRight, rightRange));
    }

    private void drawAxisLabels(Canvas canvas, YAxis axis, float[] r, float x, Paint.Align align, float top, float bottom) {
        if (!axis.isEnabled()) return;
        textPaint.setTextSize(dp(axis.getTextSize()));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(align);
        for (float v = r[0]; v <= r[1] + r[2] / 2; v += r[2]) {
            float y = bottom - (v - r[0]) / (r[1] - r[0]) * (bottom - top);
            canvas.drawText(axis.label(v), x, y + textPaint.getTextSize() / 3, textPaint);
        }
    }

    private void drawLegend(Canvas canvas, float x) {
        textPaint.setTextSize(dp(legend.getTextSize()));
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        float y = dp(8) + textPaint.getTextSize();
        for (LineDataSet s : data.getDataSets()) {
            if (s.getLabel() == null || s.getLabel().isEmpty()) continue;
            linePaint.setColor(s.getColor());
            linePaint.setStrokeWidth(dp(3));
            canvas.drawLine(x, y - textPaint.getTextSize() / 3, x + dp(12), y - textPaint.getTextSize() / 3, linePaint);
            canvas.drawText(s.getLabel(), x + dp(16), y, textPaint);
            x += dp(28) + textPaint.measureText(s.getLabel());
        }
    }

    /** A touch highlights the nearest x index. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.getXValCount() == 0) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || (action == MotionEvent.ACTION_MOVE && dragEnabled)) {
            getParent().requestDisallowInterceptTouchEvent(true);
            float x0 = plotLeft(range(axisLeft));
            float x1 = plotRight(range(axisRight));
            int count = data.getXValCount();
            float dx = count > 1 ? (x1 - x0) / (count - 1) : 1f;
            int index = Math.max(0, Math.min(count - 1, Math.round((event.getX() - x0) / dx)));
            if (index != highlighted) {
                highlightValue(index);
                notifySelection();
            }
            return true;
        }
        if (action == MotionEvent.ACTION_UP) performClick();
        return true;
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private void notifySelection() {
        if (selectionListener == null) return;
        Entry e = highlighted < 0 || data.getDataSets().isEmpty() ? null : data.getDataSets().get(0).getEntryForXIndex(highlighted);
        if (e == null) selectionListener.onNothingSelected();
        else selectionListener.onValueSelected(e, 0);
    }
}
