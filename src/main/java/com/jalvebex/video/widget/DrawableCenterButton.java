/*
 * Re-centres a button's compound drawables after each layout that changes its size, so that the
 * icon and the text sit together in the middle instead of the icon being pinned to an edge. Each
 * side's drawable is first moved back to its origin along the main axis. It is then shifted by
 * half the space left over after the measured text and the drawable.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;

public class DrawableCenterButton extends Button
{
	/**
	 * Scratch rectangles reused on every layout to avoid allocation; drawableBounds is overwritten
	 * for each side in turn.
	 */
	private Rect textBounds = new Rect();
	private Rect drawableBounds = new Rect();
	
	public DrawableCenterButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public DrawableCenterButton(Context context)
	{
		this(context, null);
	}
	
	public DrawableCenterButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, android.R.attr.buttonStyle);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Runs only when the view bounds changed, so new text on an unchanged size keeps the old
		// offsets.
		if (changed)
		{
			final CharSequence text = getText();
			if (!TextUtils.isEmpty(text))
			{
				getPaint().getTextBounds(text.toString(), 0, text.length(), textBounds);
			}
			else
			{
				textBounds.setEmpty();
			}
			final int w = getWidth() - (getPaddingLeft() + getPaddingRight());
			final int h = getHeight() - (getPaddingTop() + getPaddingBottom());
			final Drawable[] drawables = getCompoundDrawables();
			if (drawables[0] != null)
			{
				drawables[0].copyBounds(drawableBounds);
				drawableBounds.offsetTo(0, drawableBounds.top);
				// Example: inner width 200, text 80, icon 20, padding offset 0 and drawable
				// padding 4 give (200-100)/2-4 = 46.
				int hOffset = ((w - (textBounds.width() + drawableBounds.width()) + getRightPaddingOffset())/2) - getCompoundDrawablePadding();
				drawableBounds.offset(hOffset, 0);
				drawables[0].setBounds(drawableBounds);
			}
			if (drawables[1] != null)
			{
				drawables[1].copyBounds(drawableBounds);
				drawableBounds.offsetTo(drawableBounds.left, 0);
				// Same centring as the left case, applied vertically with text height for the top
				// drawable.
				int vOffset = ((h - (textBounds.height() + drawableBounds.height()) + getBottomPaddingOffset())/2) - getCompoundDrawablePadding();
				drawableBounds.offset(0, vOffset);
				drawables[1].setBounds(drawableBounds);
			}
			if (drawables[2] != null)
			{
				drawables[2].copyBounds(drawableBounds);
				drawableBounds.offsetTo(0, drawableBounds.top);
				// Mirrors the left case with the sign flipped, moving the drawable toward the
				// text; the same numbers give (100-200)/2+4 = -46.
				int hOffset = ((textBounds.width() + drawableBounds.width() - w + getLeftPaddingOffset())/2) + getCompoundDrawablePadding();
				drawableBounds.offset(hOffset, 0);
				drawables[2].setBounds(drawableBounds);
			}
			if (drawables[3] != null)
			{
				drawables[3].copyBounds(drawableBounds);
				drawableBounds.offsetTo(drawableBounds.left, 0);
				int vOffset = ((textBounds.height() + drawableBounds.height() - h + getTopPaddingOffset())/2) + getCompoundDrawablePadding();
				drawableBounds.offset(0, vOffset);
				drawables[3].setBounds(drawableBounds);			
			}		
		}
	}
}
