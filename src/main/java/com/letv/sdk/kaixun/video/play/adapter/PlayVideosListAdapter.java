/*
 * List adapter that shows each video of the inherited item list by name and highlights the one
 * whose id equals selectedId. Items must be Video objects. Each recycled row keeps its TextView in
 * the tag, so rebinding skips findViewById.
 */
package com.letv.sdk.kaixun.video.play.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.utils.UIs;

/**
 * 播放界面列表视图的adapter
 * 
 *
 */
public class PlayVideosListAdapter extends LetvBaseAdapter {
	
	/**
	 * Id of the video to highlight. Rows pick up a new value only when the list rebinds them.
	 */
	private long selectedId;

	public PlayVideosListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		Video video = (Video) getItem(position);
		
		if (convertView == null) {
			convertView = UIs.inflate3(context, R.layout.player_listview_item, parent, false);
			textView = (TextView) convertView.findViewById(R.id.player_movie_item_txt);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		
		textView.setText(video.getName());

		if (selectedId == video.getVideoId()) {
			textView.setSelected(true);
		} else {
			textView.setSelected(false);
		}

		return convertView;
	}

	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}
}
