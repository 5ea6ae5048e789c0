/*
 * Drives an expandable episode list. Each group is one page of pageSize videos, labelled by its
 * range, and its children come from videoLists, keyed by page number starting at 1. In list mode
 * each child row shows one video name; otherwise each child row holds up to four episode numbers.
 * The caller sets totalCount, pageSize, videoLists, listMode and selectedId, then refreshes the
 * view. An expanded group whose page is not yet in videoLists shows a progress bar. Clicks go to
 * the OnItemSelectedListener with the group, the child row and the clicked video.
 */
package com.letv.sdk.kaixun.video.play.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.bean.VideoList;
import com.letv.sdk.kaixun.video.play.utils.LetvFunction;
import com.letv.sdk.kaixun.video.play.utils.UIs;

import java.util.HashMap;

/**
 * 播放界面列表的适配器
 *
 */
public class PlayExpandableAdapter extends BaseExpandableListAdapter {
	private Context context;
	private int pageSize;
	private int totalCount;
	private long selectedId;
	/**
	 * Pages of videos keyed by 1-based page number, so group 0 reads key 1. A missing key means
	 * that page has not arrived, and the group reports no children.
	 */
	public HashMap<Integer,VideoList> videoLists;
	
	private OnItemSelectedListener listener;
	
	private boolean listMode;

	public PlayExpandableAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getGroupCount() {
		// Returns no groups until both totalCount and pageSize are set, which also keeps a zero
		// page size from reaching getPageCount.
		if (totalCount == 0 || pageSize == 0) return 0;
		return LetvFunction.getPageCount(totalCount, pageSize);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (videoLists == null || videoLists.size() == 0) return 0;
		VideoList videos = videoLists.get(groupPosition + 1);
		if (videos == null) return 0;
		int size = videos.size();
		// In grid mode the page's videos are split into rows of four, matching the stride
		// getChildView uses when it fills each row.
		return listMode ? size : LetvFunction.getPageCount(size, 4);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupPosition;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return pageSize * groupPosition + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/************************************************** 父视图 *********************************************************************/

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = UIs.inflate4(context, R.layout.media_epsiodes_list_selecter, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
			holder.progressBar = (ProgressBar)  convertView.findViewById(R.id.play_epsiode_progress);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		// Group labels are 1-based and clamped to totalCount. With pageSize 20 and totalCount 45,
		// group 2 reads 41-45 rather than 41-60.
		int start = pageSize * groupPosition + 1;
		int end = pageSize * (groupPosition + 1);
		end = end > totalCount ? totalCount : end;
		holder.titleText.setText(new StringBuilder().append(start).append("-").append(end).toString());
		
		// An expanded group with no children is a page still loading. The spinner stays until
		// videoLists gains that page and the group view is rebuilt.
		if (isExpanded && getChildrenCount(groupPosition) == 0) {
			//展开&没结果的一组
			//显示进度
			holder.progressBar.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.GONE);
		}
		
		if(!isExpanded) {
			holder.arrow.setBackgroundResource(R.drawable.arrow_up);
		} else {
			holder.arrow.setBackgroundResource(R.drawable.arrow_down);
		}
		
		return convertView;
	}

	/************************************************** 子视图 *********************************************************************/

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final TextView[] textViews;
		
		Object tag = null;
		
		// The recycled view's tag shows which layout it holds: a TextView tag marks a list row and
		// a ChildViewHolder tag marks a grid row. A row from the other mode fails its instanceof
		// check and is inflated afresh.
		if (convertView != null) {
			tag = convertView.getTag();
		}
		
		if (listMode) {
			//====================== 列表模式 =================================
			final Video video = videoLists.get(groupPosition + 1).get(childPosition);
			final TextView textView;
			if ( tag != null && tag instanceof TextView) {
				textView = (TextView) tag;
			} else {
				convertView = UIs.inflate3(context, R.layout.player_listview_item, parent, false);
				textView = (TextView) convertView.findViewById(R.id.player_movie_item_txt);
				convertView.setTag(textView);
			}
			
			textView.setText(video.getName());
			// A new listener is set on every bind, so a recycled row reports the video it shows
			// now, not the one it held before.
			textView.setOnClickListener(new View.OnClickListener() {
				int groupPos = groupPosition, childPos = childPosition;
				Video clickedVideo = video;
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemSelected(groupPos, childPos, clickedVideo);
					}
				}
			});
			
			if (selectedId == video.getVideoId()) {
				textView.setSelected(true);
			} else {
				textView.setSelected(false);
			}
		} else {
			// ======================== 选集模式 ================================================
			
			final ChildViewHolder holder;
			if (tag != null && tag instanceof ChildViewHolder) {
				holder = (ChildViewHolder) convertView.getTag();
			} else {
				convertView = UIs.inflate3(context, R.layout.player_expand_child_grid_item, parent, false);
				holder = new ChildViewHolder();
				holder.textViews[0] = (TextView) convertView.findViewById(R.id.player_episode_item_txt01);
				holder.textViews[1] = (TextView) convertView.findViewById(R.id.player_episode_item_txt02);
				holder.textViews[2] = (TextView) convertView.findViewById(R.id.player_episode_item_txt03);
				holder.textViews[3] = (TextView) convertView.findViewById(R.id.player_episode_item_txt04);
				convertView.setTag(holder);
			}
			
			textViews = holder.textViews;
			VideoList videos = videoLists.get(groupPosition + 1);
			
			for (int i = 0; i < 4; i++) {
				// Slot i of row childPosition shows video childPosition * 4 + i. For example, row
				// 2 holds indexes 8 to 11; with 10 videos, its last two slots are hidden.
				int index = childPosition * 4 + i;
				if (index < videos.size()) {
					
					final Video video = videos.get(index);
					textViews[i].setText(String.valueOf(video.getEpisode()));
					
					if(selectedId == video.getVideoId()) {
						textViews[i].setSelected(true);
					} else {
						textViews[i].setSelected(false);
					}
					
					textViews[i].setOnClickListener(new View.OnClickListener() {
						int groupPos = groupPosition, childPos = childPosition;
						Video clickedVideo = video;
						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onItemSelected(groupPos, childPos, clickedVideo);
							}
						}
					});
					
					textViews[i].setVisibility(View.VISIBLE);
				} else {
					// Clearing the listener stops a hidden, recycled slot from reporting the video
					// it showed earlier.
					textViews[i].setVisibility(View.GONE);
					textViews[i].setOnClickListener(null);
				}
			}
		}
		
		return convertView;
	}

	
	/************************************************** 父视图viewHolder *********************************************************************/
	public final class GroupViewHolder {
		public TextView titleText;
		public ProgressBar progressBar;
		public ImageView arrow;
	}

	/************************************************** 子视图viewHolder *********************************************************************/
	public final class ChildViewHolder {
		public TextView[] textViews = new TextView[4];
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public void setSelectedId(long selectedId) {
		this.selectedId = selectedId;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public void setListMode(boolean listMode) {
		this.listMode = listMode;
	}
	
	/**
	 * 播放界面点击回调
	 *
	 */
	public interface OnItemSelectedListener {
		
		/**
		 * childPosition is the row index. In grid mode all four videos of a row share it, so the
		 * Video argument tells which one was clicked.
		 */
		void onItemSelected(int groupPosition, int childPosition, Video video);
		
	}

	/**
	 * The map is kept by reference, so pages the caller adds to it later appear once the adapter
	 * is refreshed.
	 */
	public void setVideoLists(HashMap<Integer, VideoList> videoLists) {
		this.videoLists = videoLists;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}
}
