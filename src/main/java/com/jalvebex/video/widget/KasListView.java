/*
 * List view that measures itself at the full height of all its items, with the scrolling cache
 * turned off in each constructor.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class KasListView extends ListView{

	public KasListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScrollingCacheEnabled(false);
	}

	public KasListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScrollingCacheEnabled(false);
	}

	public KasListView(Context context) {
		super(context);
		setScrollingCacheEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    // The shifted bound fits a MeasureSpec's size bits and is large enough for every item.
	    int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
	            MeasureSpec.AT_MOST);
	    super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
