package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.utils.KasUtil;

/**
 * Dispatches taps in the activity's popup according to its current popupType.
 */
class PopupItemClickListener implements AdapterView.OnItemClickListener {
	final Activity_TopicDetail activity;
	PopupItemClickListener(Activity_TopicDetail panel) {
		activity = panel;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (activity.popupType) {
			case MORE:
				// The index is bounds-checked here before getCurrentVideoNode reads it.
				if (activity.topicData != null && activity.topicData.detail.videoNodes != null
						&& activity.currentVideoIndex >= 0
						&& activity.topicData.detail.videoNodes.size() > activity.currentVideoIndex) {
					VideoNode node = activity.getCurrentVideoNode();
					activity.handleMoreAction(node);
				}
				break;
			case TIMELINE:
				TimeLineItem item = null;
				if (activity.selectedCommentPos >= 0) {
					item = ((DBManager_Comment)DBManager_Comment.getInstance()).getTimeLineItem(activity.selectedCommentPos);
				}
				if(item==null){
					// Returns before the reset below, so the popup stays open and the selected
					// position is kept.
					return;
				}
				String label = (String)((Activity_CategoryBase.PopupListAdapter)parent.getAdapter()).getItems().get(position);
				// The action is found by matching the tapped label text against
				// TIMELINE_OPERATIONS, so labels must match those entries exactly.
				for(Object[] obj : KasGlobalDef.TIMELINE_OPERATIONS){
					if(obj[0].equals(label)){
						switch ((Integer)obj[1]) {
							case 1:
								KasUtil.copyText(activity.context, item.comment.content);
								break;
							case 2:
								activity.replyToComment(item);
								break;
							case 3:
								activity.voteComment(activity.selectedCommentPos, false);
								break;
							case 4:
								activity.startActivityWithItem(item, Activity_KasChannel.class);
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
		// -100 fails the >= 0 check above, so a stale position is never reused for the next popup.
		activity.selectedCommentPos = -100;
		activity.popupWindow.dismiss();
	}
}
