/*
 * A RelativeLayout panel lists recently played videos, with MyAdapter turning each VideoNode into
 * a row showing its title and a resume-position label built by formatTime. Three static listener
 * classes each hold a PlayHistory reference and act through its context field. One opens
 * Activity_History with the history menu title as an extra, one only closes the panel, and one
 * plays the tapped entry. Every listener ends by calling hide, which animates and removes the
 * panel only while visible is true.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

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
			// A null list counts as zero rows, so an adapter with no data draws nothing instead of
			// throwing.
			return videoNodes != null ? videoNodes.size() : 0;
		}

		@Override
		public Object getItem(int i)
		{
			// Returns the position itself, not the VideoNode, so item clicks fetch nodes through
			// getVideoNodes instead.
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
			// A row is inflated only when no recycled view is passed in; the ViewHolder kept as
			// its tag avoids repeated findViewById calls.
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
			// Positions past the end of the list, or a null node, leave a recycled row showing its
			// previous text.
			if (i < videoNodes.size())
			{
				VideoNode node = videoNodes.get(i);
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
		// The position is in milliseconds: 125000 becomes 125 s, so min 2 and second 5, giving
		// "02:05" inside str_play_to. Anything under 60 s uses str_play_to_ex with no time, and
		// minutes are not wrapped into hours, so 75 minutes prints as "75:..".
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
		// Once hidden, visible is false, so repeated calls do not restart the animation.
		if (visible)
		{
			startAnimation(hideAnimation);
			setVisibility(View.GONE);
			visible = false;
		}
	}

	static class OpenHistoryListener
		implements android.view.View.OnClickListener
	{

		PlayHistory playHistory;

		@Override
		public void onClick(View v)
		{
			Bundle extras = new Bundle();
			Intent intent = new Intent(playHistory.context, Activity_History.class);
			extras.putString("com.jalvebex.video.videotitle", playHistory.context.getString(R.string.str_menu_history));
			intent.putExtras(extras);
			playHistory.context.startActivity(intent);
			playHistory.hide();
		}
	}

	static class HideListener
		implements android.view.View.OnClickListener
	{

		PlayHistory playHistory;

		@Override
		public void onClick(View v)
		{
			playHistory.hide();
		}
	}

	static class PlayItemListener
		implements android.widget.AdapterView.OnItemClickListener
	{

		PlayHistory playHistory;

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
		{
			// The cast assumes the clicked list uses MyAdapter; any other adapter would throw
			// ClassCastException.
			ArrayList<VideoNode> nodes = ((PlayHistory.MyAdapter)adapterview.getAdapter()).getVideoNodes();
			if (nodes != null && nodes.size() > i)
			{
				VideoNode node = nodes.get(i);
				// A node with a non-empty path plays as a local file; a null or empty path sends
				// it to online playback.
				if (node != null)
					if (node.mstrPath != null && node.mstrPath.length() > 0)
						KasUtil.playLocalVideo(playHistory.context, node, 9);
					else
						KasUtil.playOnlineVideo(playHistory.context, node, 1);
			}
			// The panel closes even when the position was out of range or the node was null.
			playHistory.hide();
		}
	}


}
