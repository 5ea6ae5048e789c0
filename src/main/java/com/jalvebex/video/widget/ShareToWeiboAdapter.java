package com.jalvebex.video.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * The rows of the share dialog: each target's icon and name. A value of 1 marks a target ready to
 * share to; any other value (an account not bound yet) shows the row dimmed, and picking it starts
 * the binding first.
 */
public class ShareToWeiboAdapter extends BaseAdapter
{
	private final LayoutInflater	inflater;
	private final String[]			names;
	private final int[]				imageResIDs;
	private int[]					values;

	public ShareToWeiboAdapter(Context context, String[] names, int[] imageResIDs, int[] values)
	{
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.imageResIDs = imageResIDs;
		this.values = values;
	}

	/** The states change when an account is bound; the rows are redrawn. */
	public void setValues(int[] values)
	{
		this.values = values;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return names == null ? 0 : names.length;
	}

	@Override
	public Object getItem(int position)
	{
		return names[position];
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
			convertView = inflater.inflate(R.layout.share_to_weibo_item, parent, false);
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_icon);
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		if (imageResIDs != null && position < imageResIDs.length)
			icon.setImageResource(imageResIDs[position]);
		name.setText(names[position]);
		boolean ready = values != null && position < values.length && values[position] == 1;
		convertView.setAlpha(ready ? 1f : 0.5f);
		return convertView;
	}
}
