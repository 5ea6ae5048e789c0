package com.jalvebex.video.widget.framebar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an Adapter, with the item click, long click, selection
 * and scroll-end callbacks of its galleries.
 */
public abstract class KasAdapterView<T extends Adapter> extends ViewGroup
{
	public static final int	INVALID_POSITION	= -1;

	public interface OnItemClickListener
	{
		public default void onItemClick(KasAdapterView<?> parent, View view, int position, long id)
		{
			onItemClick2(parent, view, position, id);
		}

		/** The click under its other name: implement either one. */
		public default void onItemClick2(KasAdapterView<?> parent, View view, int position, long id)
		{
		}
	}

	public interface OnItemLongClickListener
	{
		public boolean onItemLongClick(KasAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener
	{
		public void onItemSelected(KasAdapterView<?> parent, View view, int position, long id);

		public void onNothingSelected(KasAdapterView<?> parent);
	}

	public interface OnScrollendListener
	{
		public void onScrollEnd();
	}

	protected T							adapter;
	protected OnItemClickListener		itemClickListener;
	protected OnItemLongClickListener	itemLongClickListener;
	protected OnItemSelectedListener	itemSelectedListener;
	protected OnScrollendListener		scrollEndListener;
	protected int						selectedPosition	= INVALID_POSITION;

	private final DataSetObserver		observer			= new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			onDataChanged();
		}

		@Override
		public void onInvalidated()
		{
			onDataChanged();
		}
	};

	public KasAdapterView(Context context)
	{
		super(context);
	}

	public KasAdapterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public T getAdapter()
	{
		return adapter;
	}

	public void setAdapter(T newAdapter)
	{
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		selectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
		onDataChanged();
	}

	/** Builds the children again from the adapter. */
	protected abstract void onDataChanged();

	public int getCount()
	{
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setOnItemClickListener(OnItemClickListener l)
	{
		itemClickListener = l;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener l)
	{
		itemLongClickListener = l;
	}

	public int getSelectedItemPosition()
	{
		return selectedPosition;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener l)
	{
		itemSelectedListener = l;
	}

	public void setOnScrollEndListener(OnScrollendListener l)
	{
		scrollEndListener = l;
	}

	public boolean performItemClick(View view, int position, long id)
	{
		if (itemClickListener == null)
			return false;
		itemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	protected boolean performItemLongClick(View view, int position, long id)
	{
		return itemLongClickListener != null && itemLongClickListener.onItemLongClick(this, view, position, id);
	}

	protected void fireSelected(View view, int position)
	{
		if (itemSelectedListener == null)
			return;
		if (position == INVALID_POSITION)
			itemSelectedListener.onNothingSelected(this);
		else itemSelectedListener.onItemSelected(this, view, position, adapter.getItemId(position));
	}

	protected void fireScrollEnd()
	{
		if (scrollEndListener != null)
			scrollEndListener.onScrollEnd();
	}
}
