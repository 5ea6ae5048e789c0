package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * The scroll view of a profile page. Pulled down at its top, its header view (the large head
 * image) stretches with the pull; on release it goes back to its own height.
 */
public class PersonalScrollView extends ScrollView
{
	/** The header grows by a half of the pull distance. */
	private static final float	RESISTANCE	= 0.5f;

	private View				headerView;
	private int					headerHeight;
	private float				startY		= -1;

	public PersonalScrollView(Context context)
	{
		super(context);
	}

	public PersonalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setHeaderView(View header)
	{
		headerView = header;
	}

	public void setHeadView(View header)
	{
		setHeaderView(header);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (headerView != null && headerView.getLayoutParams() != null)
		{
			switch (ev.getAction())
			{
				case MotionEvent.ACTION_MOVE:
					if (getScrollY() == 0)
					{
						if (startY < 0)
						{
							startY = ev.getY();
							headerHeight = headerView.getHeight();
						}
						float pull = ev.getY() - startY;
						if (pull > 0)
						{
							headerView.getLayoutParams().height = headerHeight + (int) (pull * RESISTANCE);
							headerView.requestLayout();
							return true;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (startY >= 0 && headerHeight > 0)
					{
						headerView.getLayoutParams().height = headerHeight;
						headerView.requestLayout();
					}
					startY = -1;
					break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
