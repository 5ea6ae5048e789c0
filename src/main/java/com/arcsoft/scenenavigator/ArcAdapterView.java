package com.arcsoft.scenenavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

/**
 * A view group whose children come from an Adapter, with item click, long click and selection
 * callbacks.
 */
public abstract class ArcAdapterView<T extends Adapter> extends ViewGroup
{
	public static final int	INVALID_POSITION	= -1;

	public interface OnItemClickListener
	{
		void onClickItem(ArcAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener
	{
		boolean onLongClickItem(ArcAdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemSelectedListener
	{
		void onSelectItem(ArcAdapterView<?> parent, View view, int position, long id);

		void onSelectNothing(ArcAdapterView<?> parent);
	}

	protected T							adapter;
	protected OnItemClickListener		itemClickListener;
	protected OnItemLongClickListener	itemLongClickListener;
	protected OnItemSelectedListener	itemSelectedListener;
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

	public ArcAdapterView(Context context)
	{
		super(context);
	}

	public ArcAdapterView(Context context, AttributeSet attrs)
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
		selectedPosition = INVALID_POSITION;
		onDataChanged();
	}

	/** Builds the children again from the adapter. */
	protected abstract void onDataChanged();

	public abstract int getFirstVisiblePosition();

	public abstract int getLastVisiblePosition();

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

	public void setOnItemSelectedListener(OnItemSelectedListener l)
	{
		itemSelectedListener = l;
	}

	protected void performClickItem(View view, int position)
	{
		if (itemClickListener != null)
			itemClickListener.onClickItem(this, view, position, adapter.getItemId(position));
	}

	protected boolean performLongClickItem(View view, int position)
	{
		return itemLongClickListener != null
				&& itemLongClickListener.onLongClickItem(this, view, position, adapter.getItemId(position));
	}

	protected void setSelectedItem(int position)
	{
		if (position == selectedPosition)
			return;
		selectedPosition = position;
		if (itemSelectedListener == null)
			return;
		if (position == INVALID_POSITION)
			itemSelectedListener.onSelectNothing(this);
		else itemSelectedListener.onSelectItem(this, getChildAt(position), position, adapter.getItemId(position));
	}
}
