package com.jalvebex.video.widget;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog the screens build step by step (icon, title, buttons, show), which AlertDialog's
 * own constructor, being protected, does not allow.
 */
public class MyAlertDialog extends AlertDialog
{
	public MyAlertDialog(Context context)
	{
		super(context);
	}
}
