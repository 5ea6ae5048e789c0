/*
 * A RelativeLayout that takes its width from the parent and forces its height to 88/152 of that
 * width, whatever its children would prefer.
 */
package com.jalvebex.video.ui.capture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CaptureGridItemLayout extends RelativeLayout
{
	
	public CaptureGridItemLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public CaptureGridItemLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	public CaptureGridItemLayout(Context context)
	{
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		//父容器的宽高
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		//让item的高为宽的88/152
		int width = getMeasuredWidth();
		getMeasuredHeight();
		int childSize = width;
		
		int childWidthSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
		// E.g. a width of 304 px gives 304 * 88 / 152 = 176 px; integer division rounds down.
		int childHeightSpec = MeasureSpec.makeMeasureSpec(childSize * 88 / 152, MeasureSpec.EXACTLY);
		// Exact specs make the base layout measure children within this fixed box and keep the
		// final size at it.
		super.onMeasure(childWidthSpec, childHeightSpec);
	}
	
}
