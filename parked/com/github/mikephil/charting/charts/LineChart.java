package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;

import app.core.N_2;

import g3.H_2;

import java.util.ArrayList;

import n1.A_2;

import o1.E_2;
import o1.F_2;

import s1.C_2;

import v1.G_2;

import w1.D_2;

/**
 * Line chart whose constructor builds its legend, axes, renderers, highlighter and touch handling;
 * several of these keep a reference back to this chart.
 */
public class LineChart extends A_2 implements C_2 {

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        a = false;
        b = null;
        c = true;
        d = true;
        e = 0.9f;
        i = "Description";
        k = true;
        o = "No chart data available.";
        v_3 = 0.0F;
        w = 0.0F;
        x = 0.0F;
        y = 0.0F;
        z = false;
        B = true;
        D = new ArrayList<>();
        E = false;
        setWillNotDraw(false);
        u = new m1.A_2();
        // Called with the context before any w1.C_2.b call in this constructor; keep it ahead of
        // them.
        w1.C_2.d(getContext());
        f = new q1.A_2(1);
        t = new D_2();

        o1.C_2 legend = new o1.C_2();
        // These raw values are replaced just below by w1.C_2.b results, so only the later
        // assignments take effect.
        legend.g = 8.0F;
        legend.h = 6.0F;
        legend.i = 0.0F;
        legend.j = 5.0F;
        legend.k = 3.0F;
        legend.l = 0.0F;
        // Empty arrays rather than null, so the legend starts with zero entries.
        legend.m = new w1.A_2[0];
        legend.n = new Boolean[0];
        legend.g = w1.C_2.b(8.0F);
        legend.h = w1.C_2.b(6.0F);
        legend.i = w1.C_2.b(0.0F);
        legend.j = w1.C_2.b(5.0F);
        legend.c = w1.C_2.b(10.0F);
        legend.k = w1.C_2.b(3.0F);
        legend.a = w1.C_2.b(5.0F);
        legend.b = w1.C_2.b(3.0F);
        l = legend;

        v1.C_2 legendRenderer = new v1.C_2(t);
        legendRenderer.e = legend;
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendRenderer.c = labelPaint;
        labelPaint.setTextSize(w1.C_2.b(9.0F));
        labelPaint.setTextAlign(Paint.Align.LEFT);
        Paint formPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        legendRenderer.d = formPaint;
        formPaint.setStyle(Paint.Style.FILL);
        formPaint.setStrokeWidth(3.0F);
        q = legendRenderer;

        E_2 xAxis = new E_2();
        xAxis.k = new ArrayList<>();
        xAxis.l = 1;
        xAxis.m = 1;
        xAxis.n = 4;
        xAxis.o = 1;
        xAxis.p = new H_2();
        xAxis.q = 1;
        xAxis.b = w1.C_2.b(4.0F);
        this.j = xAxis;

        g = new Paint(Paint.ANTI_ALIAS_FLAG);
        g.setColor(Color.BLACK);
        g.setTextAlign(Paint.Align.RIGHT);
        g.setTextSize(w1.C_2.b(9.0F));
        h = new Paint(Paint.ANTI_ALIAS_FLAG);
        h.setColor(Color.rgb(247, 189, 51));
        h.setTextAlign(Paint.Align.CENTER);
        h.setTextSize(w1.C_2.b(12.0F));
        new Paint(4);
        W = new F_2(1);
        a0 = new F_2(2);
        // d0 and e0 are separate objects over the same t; d0 pairs with W and the x-axis renderer,
        // e0 with a0.
        d0 = new N_2(t);
        e0 = new N_2(t);

        b0 = new G_2(
                t,
                W,
                d0
        );

        c0 = new G_2(
                t,
                a0,
                e0
        );

        v1.F_2 xAxisRenderer = new v1.F_2(t, d0);
        new Path();
        xAxisRenderer.g = j;
        xAxisRenderer.e.setColor(Color.BLACK);
        xAxisRenderer.e.setTextAlign(Paint.Align.CENTER);
        xAxisRenderer.e.setTextSize(w1.C_2.b(10.0F));
        f0 = xAxisRenderer;

        r1.A_2 chartHighlighter = new r1.A_2();
        chartHighlighter.Ɋ = this;
        setHighlighter(chartHighlighter);
        Matrix matrix = t.Ɋ;
        u1.A_2 touchListener = new u1.A_2();
        touchListener.a = 0;
        touchListener.d = this;
        GestureDetector gestureDetector = new GestureDetector(
                getContext(),
                touchListener
        );

        touchListener.c = gestureDetector;
        touchListener.e = new Matrix();
        touchListener.f = new Matrix();
        touchListener.g = new PointF();
        touchListener.h = new PointF();
        touchListener.i = 1.0F;
        touchListener.j = 1.0F;
        touchListener.k = 1.0F;
        touchListener.m = 0L;
        touchListener.n = new PointF();
        touchListener.o = new PointF();
        // Replaces the matrix set above with t.Ɋ, so the touch listener and t share one Matrix
        // instance.
        touchListener.e = matrix;
        touchListener.p = w1.C_2.b(3.0F);
        touchListener.q = w1.C_2.b(3.5F);
        n = touchListener;
        Q = new Paint();
        Q.setStyle(Paint.Style.FILL);
        Q.setColor(Color.rgb(240, 240, 240));
        R = new Paint();
        R.setStyle(Paint.Style.STROKE);
        // -16777216 is 0xFF000000, opaque black.
        R.setColor(-16777216);
        R.setStrokeWidth(w1.C_2.b(1.0F));

        v1.D_2 renderer = new v1.D_2(t);
        renderer.c = u;
        renderer.d = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.d.setStyle(Paint.Style.FILL);
        new Paint(4);
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.f = textPaint;
        textPaint.setColor(Color.rgb(63, 63, 63));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(w1.C_2.b(9.0F));
        Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.e = strokePaint;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2.0F);
        strokePaint.setColor(Color.rgb(255, 187, 115));
        renderer.g = new Path();
        renderer.l = Bitmap.Config.ARGB_8888;
        renderer.m = new Path();
        new Path();
        renderer.n = new float[4];
        renderer.o = new Path();
        renderer.h = this;
        Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        renderer.i = fillPaint;
        fillPaint.setStyle(Paint.Style.FILL);
        // -1 is 0xFFFFFFFF, opaque white.
        fillPaint.setColor(-1);
        r = renderer;

        F = 100;
        G = false;
        H = null;
        I = null;
        J = false;
        K = true;
        L = true;
        M = false;
        N = true;
        O = true;
        P = true;
        S = false;
        T = false;
        U = 15.0F;
        V = false;
        g0 = new RectF();
    }

    @Override
    public final void g() {

        if (G) {
            ((p1.A_2)b).Ɋ(getLowestVisibleXIndex(), getHighestVisibleXIndex());
        }

        // Index of the last x entry: 12 entries give 11, and none give -1.
        j.h = ((p1.A_2)b).h.size() - 1;
        // Span between j.h and j.i; for example, 11 and 0 give 11.
        j.j = Math.abs(j.h - j.i);

        W.Ɋ(((p1.A_2)b).c, ((p1.A_2)b).b);
        a0.Ɋ(((p1.A_2)b).e, ((p1.A_2)b).d);

        // A single x value makes the span 0; when ((p1.C_2)b).f is above 0, the span is widened to
        // 1.
        if (j.j == 0.0F && ((p1.C_2)b).f > 0) {
            j.j = 1.0F;
        }
    }

    @Override
    public p1.C_2 getLineData() {
        return (p1.C_2)b;
    }

    @Override
    public final void onDetachedFromWindow() {

        if (r != null  &&  r instanceof v1.D_2) {

            v1.D_2 lcr = (v1.D_2) r;
            // k is unbound from its bitmap before the bitmap in j is recycled.
            if (lcr.k != null) {
                lcr.k.setBitmap(null);
                lcr.k = null;
            }

            if (lcr.j != null) {
                ((Bitmap) lcr.j.get()).recycle();
                // The reference is cleared and both fields are left null, so code after detaching
                // must allow for their absence.
                lcr.j.clear();
                lcr.j = null;
            }
        }

        // The superclass detach runs last, after the renderer's bitmaps are released.
        super.onDetachedFromWindow();
    }
}
