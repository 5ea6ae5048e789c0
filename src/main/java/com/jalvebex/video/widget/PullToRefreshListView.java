package com.jalvebex.video.widget;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * 下拉刷新列表: a ListView with a hidden header row. Pulling the list down from its top shows the
 * header; releasing past the threshold starts a refresh and calls OnRefreshListener.onRefresh.
 * refreshComplete / onRefreshComplete hides the header again.
 */
public class PullToRefreshListView extends ListView
{
	static final int	RELEASE_TO_REFRESH_STATUS	= 0;
	static final int	PULL_TO_REFRESH_STATUS		= 1;
	static final int	REFRESHING_STATUS			= 2;
	static final int	DONE_STATUS					= 3;

	/** Pull distances are halved, so the finger travels twice the header height. */
	private static final int	RATIO	= 2;

	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	/** The refresh callback under its other name; it is an OnRefreshListener. */
	public interface IPTRListener extends OnRefreshListener
	{
	}

	/** An adapter whose pinned rows stay drawn at the top while the rows under them scroll. */
	public interface PullPinnedSectionListAdapter extends ListAdapter
	{
		public boolean isPinnedItem(int position);

		public View getPinnedItemView(int position);
	}

	private ViewGroup			header;
	private TextView			tipText, timeText;
	private ProgressBar			progressBar;
	private ImageView			arrowIcon;
	private int					arrowDownId	= R.drawable.arrow_down;
	private int					arrowUpId	= 0;
	private OnRefreshListener	listener;
	private boolean				isPulling;
	private boolean				headerMoved;				// this gesture moved the header
	private int					startY;
	private int					pullThreshold;
	private int					refreshState	= DONE_STATUS;
	private PullPinnedSectionListAdapter	pinnedAdapter;

	public PullToRefreshListView(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.online_refresh_head, this, false);
		tipText = (TextView) header.findViewById(R.id.head_tipsTextView);
		timeText = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
		arrowIcon = (ImageView) header.findViewById(R.id.head_arrowImageView);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pullThreshold = header.getMeasuredHeight();
		addHeaderView(header, null, false);
		updateHeader();
	}

	public void setRefreshListener(OnRefreshListener l)
	{
		listener = l;
	}

	public void setOnRefreshListener(OnRefreshListener l)
	{
		setRefreshListener(l);
	}

	@Override
	public void setAdapter(ListAdapter adapter)
	{
		pinnedAdapter = adapter instanceof PullPinnedSectionListAdapter ? (PullPinnedSectionListAdapter) adapter : null;
		super.setAdapter(adapter);
	}

	public void setRefreshAdapter(ListAdapter adapter)
	{
		setAdapter(adapter);
	}

	public void setListAdapter(ListAdapter adapter)
	{
		setAdapter(adapter);
	}

	public void setDataAdapter(ListAdapter adapter)
	{
		setAdapter(adapter);
	}

	/** Images for the pull state (arrow down) and the release state (arrow up). */
	public void setArrowImages(int downId, int upId)
	{
		arrowDownId = downId;
		arrowUpId = upId;
		updateHeader();
	}

	public View getHeaderView()
	{
		return header;
	}

	/** Adds a header row below the refresh header. */
	public void addHeaderViewTracked(View v, Object data, boolean isSelectable)
	{
		addHeaderView(v, data, isSelectable);
	}

	public boolean isRefreshing()
	{
		return refreshState == REFRESHING_STATUS;
	}

	/** Ends a refresh: the header hides and shows the time of this refresh. */
	/** true shows the list refreshing, as after a pull; false ends a refresh that is running. */
	public void setRefreshing(boolean refreshing)
	{
		if (refreshing)
		{
			refreshState = REFRESHING_STATUS;
			updateHeader();
		}
		else if (refreshState == REFRESHING_STATUS)
		{
			refreshComplete();
		}
	}

	public void refreshComplete()
	{
		refreshState = DONE_STATUS;
		String now = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
		timeText.setText(getContext().getString(R.string.refreshed_time, now));
		updateHeader();
	}

	public void onRefreshComplete()
	{
		refreshComplete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int y = (int) event.getY();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				headerMoved = false;
				if (getFirstVisiblePosition() == 0)
				{
					isPulling = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isPulling && getFirstVisiblePosition() == 0)
				{
					isPulling = true;
					startY = y;
				}
				if (isPulling && refreshState != REFRESHING_STATUS)
				{
					int distance = (y - startY) / RATIO;
					int state = distance <= 0 ? DONE_STATUS
							: (distance >= pullThreshold ? RELEASE_TO_REFRESH_STATUS : PULL_TO_REFRESH_STATUS);
					if (state != refreshState)
					{
						refreshState = state;
						updateHeader();
					}
					if (state != DONE_STATUS)
					{
						setSelection(0);
						header.setPadding(0, distance - pullThreshold, 0, 0);
						headerMoved = true;
						// The list must not scroll while the header is being pulled.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only a release past the threshold refreshes; a short pull or a cancelled
				// gesture hides the header again.
				if (refreshState == PULL_TO_REFRESH_STATUS
						|| (refreshState == RELEASE_TO_REFRESH_STATUS && event.getAction() == MotionEvent.ACTION_CANCEL))
				{
					refreshState = DONE_STATUS;
					updateHeader();
				}
				else if (refreshState == RELEASE_TO_REFRESH_STATUS)
				{
					refreshState = REFRESHING_STATUS;
					updateHeader();
					if (listener != null)
						listener.onRefresh();
				}
				isPulling = false;
				if (headerMoved)
				{
					// A pull is no tap: the list gets a cancel, so no row is clicked.
					headerMoved = false;
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	private void updateHeader()
	{
		switch (refreshState)
		{
			case RELEASE_TO_REFRESH_STATUS:
				showArrow(true);
				tipText.setText(R.string.release_to_refresh);
				break;
			case PULL_TO_REFRESH_STATUS:
				showArrow(false);
				tipText.setText(R.string.pulldown_to_refresh);
				break;
			case REFRESHING_STATUS:
				header.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowIcon.setVisibility(View.GONE);
				tipText.setText(R.string.refreshing);
				break;
			default:
				header.setPadding(0, -pullThreshold, 0, 0);
				showArrow(false);
				tipText.setText(R.string.pulldown_to_refresh);
				break;
		}
	}

	private void showArrow(boolean up)
	{
		progressBar.setVisibility(View.GONE);
		arrowIcon.setVisibility(View.VISIBLE);
		if (arrowUpId == 0)
		{
			arrowIcon.setImageResource(arrowDownId);
			arrowIcon.setRotation(up ? 180 : 0);
		}
		else arrowIcon.setImageResource(up ? arrowUpId : arrowDownId);
	}

	/** Draws the pinned row that the first visible row belongs to over the top of the list. */
	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (pinnedAdapter == null || getChildCount() == 0 || refreshState != DONE_STATUS)
			return;
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		int position = first;
		while (position >= 0 && !pinnedAdapter.isPinnedItem(position))
			position--;
		if (position < 0 || (position == first && getChildAt(0).getTop() >= 0))
			return;
		View pinned = pinnedAdapter.getPinnedItemView(position);
		if (pinned == null)
			return;
		pinned.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pinned.layout(0, 0, pinned.getMeasuredWidth(), pinned.getMeasuredHeight());
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop());
		pinned.draw(canvas);
		canvas.restore();
	}
}
