package com.jalvebex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tabs of a ViewPager: one title per page (the adapter's page titles), a line under the
 * current one that follows the scrolling, and a tap on a tab opens its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView
{
	private final LinearLayout				tabs;
	private final Paint						indicatorPaint	= new Paint();
	private ViewPager						pager;
	private ViewPager.OnPageChangeListener	delegate;
	private int								currentPosition;
	private float							currentOffset;

	public PagerSlidingTabStrip(Context context)
	{
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabs = new LinearLayout(context);
		tabs.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorPaint.setColor(Color.rgb(0xFF, 0x66, 0x00));
	}

	public void setIndicatorColor(int color)
	{
		indicatorPaint.setColor(color);
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l)
	{
		delegate = l;
	}

	public void setViewPager(ViewPager viewPager)
	{
		pager = viewPager;
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float offset, int offsetPixels)
			{
				currentPosition = position;
				currentOffset = offset;
				scrollToTab(position, offset);
				invalidate();
				if (delegate != null)
					delegate.onPageScrolled(position, offset, offsetPixels);
			}

			@Override
			public void onPageSelected(int position)
			{
				currentPosition = position;
				currentOffset = 0;
				invalidate();
				if (delegate != null)
					delegate.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				if (delegate != null)
					delegate.onPageScrollStateChanged(state);
			}
		});
		notifyDataSetChanged();
	}

	/** Makes one tab per page of the pager's adapter. */
	public void notifyDataSetChanged()
	{
		tabs.removeAllViews();
		int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
		for (int i = 0; i < count; i++)
		{
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			tab.setText(title == null ? String.valueOf(i + 1) : title);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			int pad = (int) (12 * getResources().getDisplayMetrics().density);
			tab.setPadding(pad, 0, pad, 0);
			tab.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		currentPosition = pager.getCurrentItem();
		invalidate();
	}

	private void scrollToTab(int position, float offset)
	{
		View tab = tabs.getChildAt(position);
		if (tab != null)
			scrollTo(tab.getLeft() + (int) (offset * tab.getWidth()) - getWidth() / 3, 0);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		View tab = tabs.getChildAt(currentPosition);
		if (tab == null)
			return;
		float left = tab.getLeft(), right = tab.getRight();
		View next = tabs.getChildAt(currentPosition + 1);
		if (next != null && currentOffset > 0)
		{
			left += (next.getLeft() - left) * currentOffset;
			right += (next.getRight() - right) * currentOffset;
		}
		float height = 3 * getResources().getDisplayMetrics().density;
		canvas.drawRect(left, getHeight() - height, right, getHeight(), indicatorPaint);
	}
}
