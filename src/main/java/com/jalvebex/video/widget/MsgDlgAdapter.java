package com.jalvebex.video.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvebex.video.R;

/**
 * Rows of a menu dialog: one text line per item.
 */
public class MsgDlgAdapter extends BaseAdapter
{
	private final LayoutInflater	inflater;
	private final String[]			items;

	public MsgDlgAdapter(Context context, String[] items)
	{
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount()
	{
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position)
	{
		return items[position];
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
			convertView = inflater.inflate(R.layout.msg_dlg_list_item, parent, false);
		((TextView) convertView.findViewById(R.id.tv_msg_dlg)).setText(items[position]);
		return convertView;
	}
}
