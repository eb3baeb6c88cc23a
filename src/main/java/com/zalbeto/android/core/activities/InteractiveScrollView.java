/*
 * A ScrollView that calls its listener on each scroll change while the last child's bottom lies
 * under 50 pixels below the visible bottom, so it can fire many times near the end.
 */
package com.zalbeto.android.core.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    public OnBottomReachedListener mListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Needs at least one child; with none, getChildAt(-1) gives null and the next line throws.
        View view = getChildAt(getChildCount() - 1);
        // Child bottom 2000, height 800, scrollY 1160 gives diff 40, which triggers the listener.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        // if diff is smaller than 50, notify the listener that the bottom is reached
        if (diff < 50 && mListener != null) {
            mListener.onBottomReached();
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }


    public interface OnBottomReachedListener {
        public void onBottomReached();
    }
}
