/*
 * An ExpandableListView with a pull-down refresh header, which init measures and hides behind a
 * negative top padding equal to its height. onTouchEvent tracks a drag that starts while the first
 * row is visible. It moves refreshState between DONE, PULL_TO_REFRESH and RELEASE_TO_REFRESH
 * according to half the drag distance, and updateHeader redraws the header for each state.
 * Releasing in RELEASE_TO_REFRESH enters REFRESHING and calls the OnRefreshListener; the owner
 * must then call onRefreshComplete to return to DONE. The scroll callback keeps
 * firstVisiblePosition current between touches.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.utils.KasLog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新列表
 * 
 */
public class PullToRefreshExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener
{
	//Debug
	private static final String TAG=KasLog.identity("PullToRefreshExpandableListView");

	// 刷新的状态值
	private static final int	RELEASE_TO_REFRESH_STATUS	= 0;
	private static final int	PULL_TO_REFRESH_STATUS		= 1;
	private static final int	REFRESHING_STATUS			= 2;
	private static final int	DONE_STATUS					= 3;
	/**
	 * Touch handling skips all pull logic while in this state or in REFRESHING.
	 */
	private static final int	LOADING_STATUS				= 4;	// 此状态下不处理下拉

	// 下拉刷新
	private ViewGroup			header;
	private TextView			tipText, timeText;
	private ProgressBar			progressBar;
	private ImageView			arrowIcon;
	private RotateAnimation		rotateDown, rotateUp;
	private OnRefreshListener	listener;					// 监听事件
	private boolean				isPulling;					// 是否在下拉中
	private int					startY;						// 开始下拉位置
	/**
	 * Set to the header's measured height; it is both the hidden offset and the half-drag distance
	 * needed to arm a refresh.
	 */
	private int					pullThreshold;				// 能下拉的界线值
	/**
	 * Set on entering the release state, so updateHeader plays the reverse arrow rotation when the
	 * drag falls back to the pull state.
	 */
	private boolean				wasReleased;				// 是否从松开刷新状态切换过来
	private int					refreshState;				// 刷新的状态
	private boolean				pullEnabled;				// 是否需要下拉显示
	private int					firstVisiblePosition;		// 当前列表第一条的位置

	protected PullToRefreshExpandableListView()
	{
		super(null);
	}

	public PullToRefreshExpandableListView(Context context)
	{
		super(context);
		init(context);
	}

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	/** Builds the refresh header above the rows, hidden until a pull starts. */
	private void init(Context context)
	{
		header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.online_refresh_head, this, false);
		tipText = (TextView) header.findViewById(R.id.head_tipsTextView);
		timeText = (TextView) header.findViewById(R.id.head_lastUpdatedTextView);
		progressBar = (ProgressBar) header.findViewById(R.id.head_progressBar);
		arrowIcon = (ImageView) header.findViewById(R.id.head_arrowImageView);
		// rotateUp flips the arrow from 0 to -180 degrees around its own center in 250 ms, and
		// fillAfter keeps it flipped; rotateDown turns it back.
		rotateUp = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateUp.setDuration(250);
		rotateUp.setFillAfter(true);
		rotateDown = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateDown.setDuration(250);
		rotateDown.setFillAfter(true);
		// Measured with unspecified specs before any layout pass, so its natural height is known
		// at construction.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		pullThreshold = header.getMeasuredHeight();
		// Added with null data and not selectable, so the header never acts as a clickable list
		// item.
		addHeaderView(header, null, false);
		setOnScrollListener(this);
		// Starting in DONE makes updateHeader apply the negative padding that hides the header.
		refreshState = DONE_STATUS;
		pullEnabled = true;
		updateHeader();
	}

	public void setOnRefreshListener(OnRefreshListener l)
	{
		listener = l;
	}

	/** Ends a refresh: the header hides again and shows the time of this refresh. */
	public void onRefreshComplete()
	{
		refreshState = DONE_STATUS;
		// Formats the local time as month-day hour:minute in the default locale and places it into
		// the refreshed_time string.
		String now = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
		timeText.setText(getContext().getString(R.string.refreshed_time, now));
		updateHeader();
	}

	/**
	 * 设置下拉监听
	 * 
	 */
	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		firstVisiblePosition = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	/**
	 * 处理下拉刷新的手势
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (pullEnabled == true)
		{
			int y = 0;
			switch (event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					// 如果按下时,当前第一条的位置为0,也就是当前正是出于列表的顶部
					// 则可以显示下拉图标
					firstVisiblePosition = getFirstVisiblePosition();
					// A pull starts only if the list is at its top when pressed; startY is the
					// reference for all later drag distances.
					if (firstVisiblePosition == 0 && isPulling == false)
					{
						isPulling = true;
						startY = (int) event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (refreshState != REFRESHING_STATUS
							&& refreshState != LOADING_STATUS)
					{
						// A release short of the threshold snaps back to DONE; an armed release
						// starts refreshing. The first branch sets DONE, so both cannot fire on
						// the same release.
						if (refreshState == PULL_TO_REFRESH_STATUS)
						{
							refreshState = DONE_STATUS;
							updateHeader();
						}
						if (refreshState == RELEASE_TO_REFRESH_STATUS)
						{
							refreshState = REFRESHING_STATUS;
							updateHeader();
							// 通知刷新
							notifyRefresh();
						}
					}
					// Cleared so the next gesture takes a fresh startY.
					isPulling = false;
					wasReleased = false;
					break;
				case MotionEvent.ACTION_MOVE:
					y = (int) event.getY();
					firstVisiblePosition = getFirstVisiblePosition();
					// If the press was not at the top, a move that reaches the top starts the pull
					// here, anchored at the current y.
					if (isPulling == false && firstVisiblePosition == 0)
					{
						isPulling = true;
						startY = y;
					}
					if (refreshState != REFRESHING_STATUS && isPulling == true
							&& refreshState != LOADING_STATUS)
					{
						if (refreshState == RELEASE_TO_REFRESH_STATUS) // 可以放开刷新
						{
							setSelection(0);
							// Drag is halved: with pullThreshold 60, a 100 px drag gives 50 < 60
							// and drops back to pulling, and moving back to or above startY
							// returns to DONE.
							if (((y - startY) / 2 < pullThreshold) && (y - startY) > 0)
							{
								refreshState = PULL_TO_REFRESH_STATUS;
								updateHeader();
							} else if ((y - startY) <= 0)
							{
								refreshState = DONE_STATUS;
								updateHeader();
							}
						}
						if (refreshState == PULL_TO_REFRESH_STATUS)// 在列表顶部时可以下拉
						{
							setSelection(0);
							// With pullThreshold 60, a 120 px drag gives 60 >= 60 and arms the
							// release.
							if (((y - startY) / 2 >= pullThreshold))
							{
								refreshState = RELEASE_TO_REFRESH_STATUS;
								wasReleased = true;
								updateHeader();
							} else if ((y - startY) <= 0)
							{
								refreshState = DONE_STATUS;
								updateHeader();
							}
						}
						// From DONE, any downward movement with the top row visible begins a pull.
						if (refreshState == DONE_STATUS && (y - startY) > 0)
						{ // 可以进入下拉状态
							// 必须在顶部才能进入下拉
							if (firstVisiblePosition == 0)
							{
								refreshState = PULL_TO_REFRESH_STATUS;
								updateHeader();
							}
						}
						// 更新动画位置
						if (refreshState == PULL_TO_REFRESH_STATUS)
						{
							// Padding is half the drag minus the threshold. With threshold 60, no
							// drag gives -60 (hidden), 120 px gives 0 (fully shown), and a longer
							// drag pushes the header below its natural place.
							header.setPadding(0, (y - startY) / 2 + -1 * pullThreshold, 0, 0);
						}
						if (refreshState == RELEASE_TO_REFRESH_STATUS)
						{
							header.setPadding(0, (y - startY) / 2 - pullThreshold, 0, 0);
						}
					}

					break;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture abandons the pull without refreshing; a refresh already
					// running is left untouched.
					if (refreshState == PULL_TO_REFRESH_STATUS
							|| refreshState == RELEASE_TO_REFRESH_STATUS)
					{
						refreshState = DONE_STATUS;
						updateHeader();
					}
					isPulling = false;
					wasReleased = false;

					break;
			}
		}
		// Events always reach the list too, so normal scrolling keeps working; setSelection(0)
		// above keeps the list at its top during a pull.
		return super.onTouchEvent(event);
	}

	/**
	 * 更新header的状态
	 * 
	 */
	private void updateHeader()
	{
		// Only REFRESHING and DONE set the padding here (0 shows the header, -pullThreshold hides
		// it); the pull states get their padding from onTouchEvent.
		switch (refreshState)
		{
			case RELEASE_TO_REFRESH_STATUS:
				arrowIcon.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				arrowIcon.clearAnimation();
				arrowIcon.startAnimation(rotateUp);
				tipText.setText(getContext().getString(R.string.release_to_refresh));
				KasLog.verbose(TAG, "当前状态，松开刷新");
				break;
			case PULL_TO_REFRESH_STATUS:
				progressBar.setVisibility(View.GONE);
				tipText.setVisibility(View.VISIBLE);
				timeText.setVisibility(View.VISIBLE);
				arrowIcon.clearAnimation();
				arrowIcon.setVisibility(View.VISIBLE);
				// 从松开刷新状态切换回来
				if (wasReleased)
				{
					wasReleased = false;
					arrowIcon.clearAnimation();
					arrowIcon.startAnimation(rotateDown);
					tipText.setText(getContext().getString(R.string.pulldown_to_refresh));
				} else tipText.setText(getContext().getString(R.string.pulldown_to_refresh));
				KasLog.verbose(TAG, "当前状态，下拉刷新");
				break;
			case REFRESHING_STATUS:
				header.setPadding(0, 0, 0, 0);
				progressBar.setVisibility(View.VISIBLE);
				arrowIcon.clearAnimation();
				arrowIcon.setVisibility(View.GONE);
				tipText.setText(getContext().getString(R.string.refreshing));
				timeText.setVisibility(View.VISIBLE);
				KasLog.verbose(TAG, "当前状态,正在刷新...");
				break;
			case DONE_STATUS:
				header.setPadding(0, -1 * pullThreshold, 0, 0);
				progressBar.setVisibility(View.GONE);
				arrowIcon.clearAnimation();
				// DONE resets the arrow image to the down arrow for the next pull.
				arrowIcon.setImageResource(R.drawable.arrow_down);
				tipText.setText(getContext().getString(R.string.pulldown_to_refresh));
				timeText.setVisibility(View.VISIBLE);
				KasLog.verbose(TAG, "当前状态，done");
				break;
		}
	}

	/**
	 * 通知监听者刷新数据
	 * 
	 */
	private void notifyRefresh()
	{
		// onRefreshComplete moves the state out of REFRESHING. Without a listener, the header
		// stays in the refreshing state.
		if (listener != null)
		{
			listener.onRefresh();
		}
	}
}
