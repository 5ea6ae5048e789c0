/*
 * Dialog button handler that plays the video node captured at construction through the owning
 * activity, leaving the network prompt flag unchanged.
 */
package com.jalvebex.video.ui;

import android.content.DialogInterface;

import com.jalvebex.video.datastruct.VideoNode;

class Activity_CategoryBase$19 implements DialogInterface.OnClickListener
{
	Activity_CategoryBase ctx;
	public Activity_CategoryBase$19(Activity_CategoryBase context, VideoNode node)
	{
		ctx = context;
		this.node = node;
	}
	private VideoNode node;
	public void onClick(DialogInterface dialog, int which)
	{
		ctx.playVideo(node);
	}
}
