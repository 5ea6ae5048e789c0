package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pull-to-refresh list of the profile list screen, whose ad rows come from the list's own
 * adapter; pulling, refreshing and its OnRefreshListener are PullToRefreshListView's.
 */
public class PullToRefreshListViewWithAd extends PullToRefreshListView
{
	public PullToRefreshListViewWithAd(Context context)
	{
		super(context);
	}

	public PullToRefreshListViewWithAd(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PullToRefreshListViewWithAd(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
