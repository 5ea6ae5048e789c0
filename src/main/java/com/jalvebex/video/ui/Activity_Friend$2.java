package com.jalvebex.video.ui;

import android.view.View;
import android.widget.AdapterView;

class Activity_Friend$2 implements AdapterView.OnItemClickListener
{
	final Activity_Friend ctx;

	Activity_Friend$2(Activity_Friend myctx)
	{
		ctx = myctx;
	}

	public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
	{
		// pos indexes menuItems directly. The popup is dismissed on every click, even when the
		// item is null or its type is unhandled.
		Activity_Friend.FriendMenuItem tmpItem = (Activity_Friend.FriendMenuItem) ctx.menuItems.get(pos);
		if (tmpItem != null)
		{
			switch (tmpItem.type)
			{
			case TYPE_FOLLOW:
				ctx.changeFollow(tmpItem.following,tmpItem.userId);
				break;
			case TYPE_PERSONAL_MSG:
				ctx.sendPersonalMessage(tmpItem.userId);
				break;
			case TYPE_FUCTION_BLACKLIST:
				ctx.changeBlacklist(tmpItem.blacklisted,tmpItem.userId);
				break;
			default:
				break;
			}
		}
		ctx.menuPopup.dismiss();
	}
}
