package com.jalvebex.video.ui;

import android.content.DialogInterface;

class Activity_CategoryBase$20 implements DialogInterface.OnClickListener
{
	/**
	 * Empty on purpose: the dialog closes on its own, so this button acts as cancel.
	 */
	public void onClick(DialogInterface dialog, int which) 
	{
		//关闭当前对话框， 并不触发任何事情， 相当于取消
		//do nothing
	}
}
