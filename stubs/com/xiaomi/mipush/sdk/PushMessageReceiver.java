// Stand-in for the Xiaomi push SDK's PushMessageReceiver: turns a push broadcast into a message or a command result
// for the app's receiver. With no push service here nothing sends such broadcasts; the extras are this stand-in's own.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver
{
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_ARGUMENTS = "arguments";
	public static final String EXTRA_RESULT_CODE = "result_code";
	public static final String EXTRA_REASON = "reason";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_NOTIFY_TYPE = "notify_type";
	public static final String EXTRA_NOTIFY_ID = "notify_id";
	public static final String EXTRA_NOTIFIED = "notified";

	public abstract void onReceiveMessage(Context context, MiPushMessage message);

	public abstract void onCommandResult(Context context, MiPushCommandMessage message);

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent.hasExtra(EXTRA_COMMAND))
		{
			onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND),
					intent.getStringArrayListExtra(EXTRA_ARGUMENTS), intent.getLongExtra(EXTRA_RESULT_CODE, 0L),
					intent.getStringExtra(EXTRA_REASON)));
		}
		else
		{
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT),
					intent.getIntExtra(EXTRA_NOTIFY_TYPE, 0), intent.getIntExtra(EXTRA_NOTIFY_ID, 0),
					intent.getBooleanExtra(EXTRA_NOTIFIED, false)));
		}
	}
}
