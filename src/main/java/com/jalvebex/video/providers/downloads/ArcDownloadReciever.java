package com.jalvebex.video.providers.downloads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IMsg;

/**
 * The receiver that an inbox download names as its notification class: when the download
 * provider reports a download of the inbox, the inbox screens read their list again.
 */
public class ArcDownloadReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (AppEngine.msgPump != null)
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, 0));
	}
}
