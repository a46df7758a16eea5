/*
 * RelativeLayout whose height is forced from its measured width at the ratio
 * referenceHeight:referenceWidth, 360:600 unless setPercent changes it.
 */
package app.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class RatioLayout extends RelativeLayout {
	
	private int referenceWidth = 600;
	private int referenceHeight = 360;
	
	public RatioLayout(Context context) {
		super(context);
	}
	
	public RatioLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RatioLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only the ratio matters: (16, 9) and (1600, 900) give the same height.
	 */
	public void setPercent(int width, int height) {
		referenceWidth = width;
		referenceHeight = height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// This pass only learns the available width; the children are measured in the super call
		// below.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		
		// height follows the measured width at referenceHeight / referenceWidth
		final int height = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth() * referenceHeight / referenceWidth,
				View.MeasureSpec.EXACTLY);
		
		// A 1080 px width at 600:360 gives an exact height of 1080 × 360 / 600 = 648; integer
		// division truncates, and referenceWidth must not be 0.
		super.onMeasure(widthMeasureSpec, height);
	}
}
