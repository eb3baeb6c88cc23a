package pl.bralavia.funnyweather;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoFitTextViewWear extends TextView
{

	private Paint paint;
	private float originalTextSize;

	public AutoFitTextViewWear(Context context)
	{
		super(context);
		initPaint();
	}
	
	public AutoFitTextViewWear(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	private void initPaint()
    {
		paint = new Paint();
		paint.set(this.getPaint());
		originalTextSize = this.getTextSize(); 
	}

	// Attempts to resize the current text so that it fits within the 
	// actual width of textview (taking into account padding)
	private void fitText(final String text, final int textViewWidth)
	{
		if (textViewWidth <= 0 || text.isEmpty())
			return;

		int targetWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
		if (targetWidth <= 2)
			return;

		// Reset the paint to the original text size
		paint.set(this.getPaint());
		paint.setTextSize(originalTextSize);

		// Measure the text
		if (paint.measureText(text) <= targetWidth){
			setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			return;
		}
		
		// do quick binary search to get best textSize
		float currentSize;
		float nextTry = originalTextSize;
		float bestSize = 2;

		while(nextTry - bestSize > 0.5f){
			currentSize = (nextTry + bestSize)/2;
			paint.setTextSize(currentSize);
			float measuredWidth = paint.measureText(text);
			if(measuredWidth >= targetWidth)
				nextTry = currentSize;
			else
				bestSize = currentSize;
		}
		//best size is bestSize, set it
		setTextSize(TypedValue.COMPLEX_UNIT_PX, bestSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec,  heightMeasureSpec);
		int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
		int height = getMeasuredHeight();
		fitText(this.getText().toString(), parentWidth);
		this.setMeasuredDimension(parentWidth, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		if (w != oldw || h != oldh)
		{
			fitText(this.getText().toString(), w);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		fitText(text.toString(), getWidth());
	}
}
