// Stand-in for MPAndroidChart 2.x (not served here): a small line chart that draws its data sets
// as polylines on a Canvas.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.utils.Utils;

/** Offsets and text size are in pixels; setTextSize takes dp. */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;
    public float mXOffset = Utils.convertDpToPixel(5f);
    public float mYOffset = Utils.convertDpToPixel(5f);
    public float mTextSize = Utils.convertDpToPixel(10f);

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public int getTextColor() { return textColor; }

    public void setTextColor(int color) { textColor = color; }

    /** The text size in pixels. */
    public float getTextSize() { return mTextSize; }

    /** Sets the text size in dp (6 to 24). */
    public void setTextSize(float dp) { mTextSize = Utils.convertDpToPixel(Math.max(6f, Math.min(24f, dp))); }
}
