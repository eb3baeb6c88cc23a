/*
 * Shrinks the font of a text view until its current text fits in one line within the view width
 * minus the horizontal padding. The font never grows past the size the view had when it was
 * constructed. Measuring, resizing and text changes all call fitText. fitText measures with a
 * private Paint copied from the view's own, so trial sizes don't change the displayed text.
 */
package pl.bralavia.funnyweather.wear;

import android.content.Context;
import android.graphics.Paint;
import androidx.appcompat.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class AutoFitTextViewWear extends AppCompatTextView {

    private Paint paint;
    /**
     * Size in pixels, captured once at construction. Every fit starts from it, so text that fits
     * again goes back to this size.
     */
    private float originalTextSize;

    public AutoFitTextViewWear(Context context) {
        super(context);
        init();
    }

    public AutoFitTextViewWear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.set(getPaint());
        originalTextSize = getTextSize();
    }

    private void fitText(String text, int textViewWidth) {
        // The width is zero before layout, so early calls from onTextChanged do nothing.
        // onSizeChanged and onMeasure redo the fit later.
        if (textViewWidth > 0 && !text.isEmpty()) {
            int availableWidth = textViewWidth - getPaddingLeft() - getPaddingRight();
            if (availableWidth > 2) {
                // Copied again so that typeface or other paint changes made since init are
                // included in the measurement.
                paint.set(getPaint());
                paint.setTextSize(originalTextSize);

                if (paint.measureText(text) <= availableWidth) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
                } else {
                    // Binary search for the largest size that still fits
                    float min = 2.0F;
                    float max = originalTextSize;
                    float mid;

                    // Each pass halves the gap. From 2 to 40 it takes seven passes to get below
                    // 0.5. min only moves to sizes measured narrower than the width, so it is the
                    // result, with a floor of 2 even if that size still overflows.
                    while (max - min > 0.5F) {
                        mid = (max + min) / 2.0F;
                        paint.setTextSize(mid);

                        if (paint.measureText(text) >= availableWidth) {
                            max = mid;
                        } else {
                            min = mid;
                        }
                    }

                    setTextSize(TypedValue.COMPLEX_UNIT_PX, min);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int parentWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = getMeasuredHeight();

        fitText(getText().toString(), parentWidth);
        // The width comes from the spec's size whatever its mode, while the height keeps what the
        // superclass measured.
        setMeasuredDimension(parentWidth, height);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        fitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            fitText(getText().toString(), w);
        }
    }
}
