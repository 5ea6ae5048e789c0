package com.jalvebex.video.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.jalvebex.video.widget.dslv.DragSortListView;

/**
 * The category editor's list: a DragSortListView (long press and drag to reorder) that also has a
 * status, NORMAL or REMOVE while a row shows its remove button, told to a StatusListener.
 */
public class DragAndDropListView extends DragSortListView
{
	public enum STATUS
	{
		NORMAL, REMOVE
	}

	public interface DropListener
	{
		void onDrop(int from, int to);
	}

	public interface StatusListener
	{
		void onStatusChange(STATUS status);
	}

	private STATUS			status	= STATUS.NORMAL;
	private StatusListener	statusListener;

	public DragAndDropListView(Context context)
	{
		super(context);
	}

	public DragAndDropListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDropListener(final DropListener l)
	{
		setDropListener(l == null ? null : new DragSortListView.DropListener()
		{
			@Override
			public void drop(int from, int to)
			{
				l.onDrop(from, to);
			}
		});
	}

	public void setStatusListener(StatusListener l)
	{
		statusListener = l;
	}

	public STATUS getStatus()
	{
		return status;
	}

	/** The listener hears only real changes. */
	public void setStatus(STATUS newStatus)
	{
		if (newStatus == status)
			return;
		status = newStatus;
		if (statusListener != null)
			statusListener.onStatusChange(status);
	}
}
