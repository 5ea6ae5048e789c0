/*
 * Dialog button handler that clears the shared config's showNetworkPrompt flag, then asks the
 * activity to play the video node given at construction.
 */
package com.jalvebex.video.ui;

import android.content.DialogInterface;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.datastruct.VideoNode;

class Activity_CategoryBase$17 implements DialogInterface.OnClickListener
{
	Activity_CategoryBase ctx;
	public Activity_CategoryBase$17(Activity_CategoryBase context, VideoNode node)
	{
		ctx = context;
		this.node = node;
	}
	private VideoNode node;
	public void onClick(DialogInterface dialog, int which)
	{
		// The flag is cleared before playVideo runs, so that call already sees it as false.
		KasConfigManager.getInstance().showNetworkPrompt = 	false;
		ctx.playVideo(node);
	}
}
