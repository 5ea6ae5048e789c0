/*
 * Builds the options popup for one timeline item. The clicked view's tag gives the item's index in
 * DynamicManager, and that item becomes the fragment's selectedItem. The labels from
 * KasGlobalDef.commentActions are then filtered and handed to togglePopup.
 */
package com.jalvebex.video;

import android.view.View;

import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.DynamicManager;

import java.util.ArrayList;

class OptionsMenuClickListener implements View.OnClickListener
{
	View_Base.DynamicAdapter adapter = null;
	OptionsMenuClickListener()
	{
	}

	@Override
	public void onClick(View v)
	{
		int index = (Integer)v.getTag();
		TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(
				index);
		// The popup's click handler in View_Base acts on selectedItem, so it must be set before
		// the popup opens.
		adapter.fragment.selectedItem = item;
		ArrayList<String> actions = new ArrayList<String>();
		int num = 0;
		boolean isHasSwap = false;
		// Only these four item types keep the entry with action code 4, which View_Base's popup
		// handler runs as a share.
		if(item.type != null && (item.type.equals("2") || item.type.equals("4") 
				|| item.type.equals("102") || item.type.equals("202")))
		{
			isHasSwap = true;
		}
		boolean isNotSelf = false;
		// Action code 1 opens the author's page, so it is dropped when the author id is empty or
		// belongs to the signed-in user.
		if(item.user.userId != null && item.user.userId.length() > 0 && !item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
		{
			isNotSelf = true;
		}
		num =  KasGlobalDef.commentActions.length;
		for(int i=0; i<num; i++)
		{
			// 不支持分享的类型不显示分享项
			if(!isHasSwap && KasGlobalDef.commentActions[i][1].equals(4))
			{
				continue;
			}
			// 自己发的动态不显示该项
			if (!isNotSelf && KasGlobalDef.commentActions[i][1].equals(1))
			{
				continue;
			}
			actions.add((String) KasGlobalDef.commentActions[i][0]);
		}
		adapter.fragment.togglePopup(v, 0, 0, actions);
	}
}
