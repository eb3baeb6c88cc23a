// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats a value with the given number of decimals (used where an axis has no formatter). */
public class DefaultValueFormatter implements ValueFormatter {
    protected final DecimalFormat mFormat;
    protected final int mDecimalDigits;

    public DefaultValueFormatter(int digits) {
        mDecimalDigits = digits;
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            if (i == 0) b.append(".");
            b.append("0");
        }
        mFormat = new DecimalFormat("###,###,###,##0" + b);
    }

    @Override
    public String format(float value) { return mFormat.format(value); }
}
