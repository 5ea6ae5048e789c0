/*
 * A TextView that always reports itself focused, so a marquee ellipsize keeps scrolling without
 * holding real focus.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
 

	public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MarqueeTextView(Context context) {
		super(context);
	}
	@Override
	public boolean isFocused() {
		return true;
	}
}
