package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;

import java.util.ArrayList;

class Activity_AlbumBase$17 implements AdapterView.OnItemClickListener {
	final Activity_AlbumBase activity;


	Activity_AlbumBase$17(Activity_AlbumBase activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The popup is closed first, for every popup type.
		activity.popupWindow.dismiss();
		switch (activity.popupType) {
			case WEB: {
				if (activity.lastTabIndex >= 0) {
					Activity_AlbumBase.Name n = activity.nameList.get(activity.lastTabIndex);
					if (n != null) {
						// Subtitle by source count: count 1 gives position 0 web and position 1
						// fullscreen. Count 2 always gives web. Any other count gives position 0
						// fullscreen and position 1 web.
						if (n.count == 1) {
							if (position == 0) {
								n.subtitle =activity.getString(R.string.str_web);
							} else if (position == 1) {
								n.subtitle = activity.getString(R.string.str_fullscreen);
							}
						} else if (n.count == 2) {
							n.subtitle = activity.getString(R.string.str_web);
						} else {
							if (position == 0) {
								n.subtitle = activity.getString(R.string.str_fullscreen);
							} else if (position == 1) {
								n.subtitle = activity.getString(R.string.str_web);
							}
						}
						// Marks the subtitle as chosen by the user. The SDI case then overrides it
						// only when count is 2.
						n.flag = true;
					}
					activity.contentAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SDI: {// sdi
				if (activity. pendingIndex >= 0) {
					Activity_AlbumBase.Name n = activity.nameList.get(activity.pendingIndex);
					ArrayList<Activity_AlbumBase.MapData> list;
					Activity_AlbumBase.MapData data;

					VideoNode node = activity.videoManager.getNode(activity.getNodePosition(activity.pendingIndex));
					if (n != null) {
						// position indexes node.sources. If it is out of range, n is left as it
						// is, and the list is still refreshed.
						if (node.sources != null && node.sources.size() > position) {
							SourceInfo info = node.sources.get(position);
							n.iconName = info.iconName;
							n.author =info.author;
							n.label = info.label;
							n.date = activity.getShortDateString(info.author);
							try {
								// A count that is not numeric becomes 0 and falls into the
								// fullscreen branch unless flag is set.
								n.count = Integer.parseInt(info.count);
							} catch (NumberFormatException e) {
								n.count = 0;
							}
							if (n.flag) {
								if (n.count == 2) {
									n.subtitle = activity.getString(R.string.str_web);
								}
							} else if (n.count == 2 ||n.count == 1) {
								n.subtitle = activity.getString(R.string.str_web);
							} else {
								n.subtitle = activity.getString(R.string.str_fullscreen);
							}
							//update


							if (activity.mapDataByPage != null) {
								list = activity.mapDataByPage.get(activity.currentPage);
								if (list != null) {
									data = list.get(activity. pendingIndex);
									// State 3 is never changed here. A supported source of type 2
									// or 3 sets 4 or 5. Otherwise, states 4 and 6 go back to 2,
									// and an unsupported source sets 6.
									if (data != null && data.state != 3) {
										if(activity.isSourceSupported(info)) {
											int cn = KasUtil.getSourceType(info.author);
											if (cn == 2) {
												data.state = 4;
											}else if (cn == 3) {
												data.state = 5;
											} else if (data.state == 4 || data.state == 6) {
												data.state = 2;
											}
										} else {
											data.state = 6;
										}
										data.key =n.author;
										list.set( activity.pendingIndex, data);
										activity.mapDataByPage.put(activity.currentPage, list);
									}
								}
							}
						}
						if (activity.contentAdapter != null) {
							activity.contentAdapter.notifyDataSetChanged();
						} else {
							activity. onItemSelected(position);
						}
					}
				}
				break;
			}
			case TIMELINE: {
				activity.handleMenuAction(arg0, position);
				break;
			}
			default:
				break;
		}

		// These are reset after every popup type, so the next popup must set them again.
		activity. lastTabIndex = -1;
		activity. pendingIndex = -1;
		activity.contextPosition = -100;
	}
}
