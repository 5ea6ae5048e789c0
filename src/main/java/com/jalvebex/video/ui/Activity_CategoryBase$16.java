/*
 * Dialog button handler that removes the activity's selected item from its video adapter when
 * present, then refreshes the list.
 */
package com.jalvebex.video.ui;

import android.content.DialogInterface;

class Activity_CategoryBase$16 implements DialogInterface.OnClickListener
{
	Activity_CategoryBase ctx;
	public Activity_CategoryBase$16(Activity_CategoryBase context)
	{
		ctx = context;
	}
	public void onClick(DialogInterface dialog, int which)
	{
		if(ctx.videoAdapter != null)
		{
			// The adapter is told to redraw because the removal alone does not update the list.
			ctx.videoAdapter.removeItem(ctx.selectedItem);
			ctx.videoAdapter.notifyDataSetChanged();
		}
	}
}
