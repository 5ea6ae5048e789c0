package com.jalvebex.video.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;

import java.util.ArrayList;

/**
 * Popup listing recently played videos. hide() is the only method shown that clears the visible
 * flag.
 */
public class PlayHistory extends RelativeLayout
{
	private TranslateAnimation hideAnimation;
	Context						context;
	private boolean				visible;				// 是否正在显示

	protected PlayHistory()
	{
		super(null);
	}

	class MyAdapter extends BaseAdapter
	{
		private LayoutInflater		inflater;
		ArrayList<VideoNode>		videoNodes;

		public ArrayList<VideoNode> getVideoNodes()
		{
			return videoNodes;
		}

		@Override
		public int getCount()
		{
			// A null list counts as empty.
			return videoNodes != null ? videoNodes.size() : 0;
		}

		@Override
		public Object getItem(int i)
		{
			// Returns the position, not the VideoNode. Click handling reads the node from
			// getVideoNodes() instead.
			return i;
		}

		@Override
		public long getItemId(int i)
		{
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup)
		{
			ViewHolder holder;
			if (view == null)
			{
				if (inflater == null)
					inflater = LayoutInflater.from(viewgroup.getContext());
				view = inflater.inflate(R.layout.play_history_item, null);
				holder = new ViewHolder();
				holder.title = (TextView) view.findViewById(R.id.tv_name);
				holder.desc = (TextView) view.findViewById(R.id.tv_desc);
				view.setTag(holder);
			} else
			{
				holder = (ViewHolder) view.getTag();

			}
			if (i < videoNodes.size())
			{
				VideoNode node = videoNodes.get(i);
				// A null node leaves a recycled row showing its previous text.
				if (node != null)
				{
					holder.title.setText(node.mstrTitle);
					String strDesc = formatTime((int) node.mVideoResumePos);
					holder.desc.setText(strDesc);
				}
			}
			return view;
		}

		private class ViewHolder
		{
			TextView	title;
			TextView	desc;
		}
	}

	private String formatTime(int time)
	{
		// Input is in milliseconds. 125000 gives "02:05". Minutes never wrap into hours, so
		// 3725000 gives "62:05". Anything under one minute uses str_play_to_ex with no time.
		time /= 1000;
		int second = time % 60;
		int min = time / 60;
		String strTime = "";
		if (min == 0)
			strTime = context.getString(R.string.str_play_to_ex);
		else
		{
			strTime = (min < 10 ? "0" + min : min + "") + ":" + (second < 10 ? "0" + second : second);
			strTime = String.format(context.getString(R.string.str_play_to), strTime);
		}
		return strTime;
	}

	public void hide()
	{
		// Calls made while already hidden do nothing, so the animation is not restarted.
		if (visible)
		{
			startAnimation(hideAnimation);
			setVisibility(View.GONE);
			visible = false;
		}
	}


}
