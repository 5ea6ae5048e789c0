/*
 * Plays the timeline item whose index is stored in the clicked view's tag, using the context of
 * the adapter's fragment, which must be set before any click.
 */
package com.jalvebex.video;

import android.view.View;

import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.utils.KasUtil;

class ItemActionClickListener implements View.OnClickListener
{
	View_Base.DynamicAdapter adapter = null;
	@Override
	public void onClick(View v) 
	{
		int index = (Integer)v.getTag();
		TimeLineItem  item = DynamicManager.getInstance().getTimeLineItem(index);
		KasUtil.playItem(adapter.fragment.context, item);
	}

}
