/*
 * Handles taps in the topic detail screen's popup, branching on the activity's popup type. MORE
 * plays the selected item; TIMELINE applies the tapped action to the selected comment. It reads
 * and then resets selection state held on the activity and dismisses the popup.
 */
package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;

class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final Activity_TopicDetail activity;
	PopupItemClickListener(Activity_TopicDetail panel) {
		activity = panel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (activity.mPopupType) {
			case MORE:
				// The index is bounds-checked here before buildVideoNode reads it.
				if (activity.mChannelItem != null && activity.mChannelItem.topic.playItems != null
						&& activity.mSelectedIndex >= 0
						&& activity.mChannelItem.topic.playItems.size() > activity.mSelectedIndex) {
					VideoNode node = activity.buildVideoNode();
					activity.playVideo(node);
				}
				break;
			case TIMELINE:
				TimeLineItem item = null;
				// A negative position means no comment is selected. Without a comment the handler
				// returns early, leaving the popup open and the selection unchanged.
				if (activity.mSelectedCommentPos >= 0) {
					item = ((DBManager_Comment)DBManager_Comment.getInstance()).getComment(activity.mSelectedCommentPos);
				}
				if(item==null){
					return;
				}
				String label = ((Activity_CategoryBase.PopupListAdapter)parent.getAdapter()).getNames().get(position);
				// Each TIMELINE_OPERATIONS entry pairs a label with an action code, and the tapped
				// label is matched against them: 1 copies the text, 2 replies, 3 votes with false,
				// 4 opens the channel.
				for(Object[] obj : KasGlobalDef.TIMELINE_OPERATIONS){
					if(obj[0].equals(label)){
						switch ((Integer)obj[1]) {
							case 1:
								KasUtil.copyText(activity.context, item.content);
								break;
							case 2:
								activity.replyToComment(item);
								break;
							case 3:
								activity.voteComment(activity.mSelectedCommentPos, false);
								break;
							case 4:
								if (activity.mChannelItem != null) {
									KasUtil.openChannel(activity.context, activity.mChannelItem.id, null);
								}
								break;
							default:
								break;
						}
					}
				}
				break;
			default:
				break;
		}
		// -100 is below zero, so the next TIMELINE tap finds no selection until one is set again.
		activity.mSelectedCommentPos = -100;
		activity.popupWindow.dismiss();
	}
}
