package com.jalvebex.video.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A row of the adapter's views that a finger scrolls sideways. The adapter is changed only through
 * manipulateAdapter; views that an expand adds fade in.
 */
public class AnimationHorizontalListView extends HorizontalScrollView
{
	private final LinearLayout row;
	private BaseAdapter adapter = null;
	private AdapterView.OnItemClickListener itemClickListener = null;

	public interface Manipulator<T extends BaseAdapter>
	{
		void manipulate(T toManipulate);
	}

	public AnimationHorizontalListView(Context context)
	{
		super(context);
		addView(row = new LinearLayout(context));
	}

	public AnimationHorizontalListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		addView(row = new LinearLayout(context));
	}

	public void bindAdapter(BaseAdapter adapter)
	{
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged()
			{
				layoutItems();
			}
		});
		layoutItems();
	}

	@SuppressWarnings("unchecked")
	public <T extends BaseAdapter> void manipulateAdapter(Manipulator<T> manipulator)
	{
		if (adapter != null) {
			manipulator.manipulate((T) adapter);
			layoutItems();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		itemClickListener = listener;
	}

	private void layoutItems()
	{
		int before = row.getChildCount();
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, this);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if (itemClickListener != null) {
						itemClickListener.onItemClick(null, v, position, adapter.getItemId(position));
					}
				}
			});
			row.addView(item);
			if (i >= before) {
				AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(200);
				item.startAnimation(fadeIn);
			}
		}
	}
}
