/*
 * Grid view that measures itself at the full height of all its rows instead of scrolling within a
 * limited height.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class KasGridView extends GridView
{

	public KasGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KasGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KasGridView(Context context) {
		super(context);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The shift keeps the size inside the bits a MeasureSpec leaves beside its mode.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	            MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
