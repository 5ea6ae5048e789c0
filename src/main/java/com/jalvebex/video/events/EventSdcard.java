/*
 * Mirrors external storage mount state into the shared KasConfigManager flags and posts
 * availability messages. A mount sets cacheEnabled and hasSdCard to true and sends the available
 * message; an unmount sets both to false and sends the not-available message. Scanner and eject
 * broadcasts are received but change nothing. Registration follows the same pattern as the other
 * listeners: one receiver bound to one context until unregistered with that context.
 */
package com.jalvebex.video.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

/**
 * Receiver for sdcard changed events. Sdcard may be mounted/unmounted
 *
 */
public class EventSdcard
{
	public EventSdcard()
	{
	}
	
	public void release()
	{
		receiver = null;
		context = null;
	}
	
	/**
	 * Registers the receiver.
	 */
	public void register(Context ctx)
	{
		if(!registered)
		{
			this.context = ctx;
			registered = true;
			receiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					String strAction = intent.getAction();
					// Only mount and unmount lead to any effect.
					if(strAction.equals(Intent.ACTION_MEDIA_MOUNTED))
					{
						KasLog.info("EventSdcard:", "ACTION_MEDIA_MOUNTED");
						onMediaMounted();
					}
					else if(strAction.equals(Intent.ACTION_MEDIA_UNMOUNTED))
					{
						KasLog.info("EventSdcard:", "ACTION_MEDIA_UNMOUNTED");
						onMediaUnmounted();
					}
					else if(strAction.equals(Intent.ACTION_MEDIA_SCANNER_STARTED))
					{
						// not handled
					}
					else if(strAction.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
					{
						// not handled
					}
					else if(strAction.equals(Intent.ACTION_MEDIA_EJECT))
					{
						// not handled
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
			intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			// Media broadcasts carry a file URI as data, and a filter without a data scheme does
			// not match intents that have data, so without this line none of these actions would
			// arrive.
			intentFilter.addDataScheme("file");
			
			ctx.registerReceiver(receiver, intentFilter);
		}
	}
	
	/**
	 * Unregisters the receiver.
	 */
	public void unregister(Context ctx)
	{
		// Short-circuiting on registered keeps a null context from being dereferenced.
		if(registered&&context.equals(ctx))
		{
			registered = false;
			try
			{
				ctx.unregisterReceiver(receiver);
			}
			catch (Exception e) 
			{
				// Restoring the flag lets a later unregister try again.
				registered = true;
			}
		}
	}
	
	/**
	 * Called if Sdcard is mounted.
	 */
	private void onMediaMounted()
	{
		// Config flags are set before the message is sent, so message handlers already see the
		// card as present with caching on.
		KasConfigManager.getInstance().cacheEnabled = true;
		KasConfigManager.getInstance().hasSdCard = true;
		Msg msg = new Msg(IMsg.TYPE.EVENT_SDCARD_AVALAIBLE,0,0,null);
		MsgManager.getInstance().sendMessage(msg);
	}
	
	/**
	 * Called if Sdcard is unmounted.
	 */
	private void onMediaUnmounted()
	{
		// Caching is switched off together with the card flag, and both are cleared before the
		// message goes out.
		KasConfigManager.getInstance().cacheEnabled = false;
		KasConfigManager.getInstance().hasSdCard = false;
		Msg msg = new Msg(IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE,0,0,null);
		MsgManager.getInstance().sendMessage(msg);
	}
	
	private BroadcastReceiver receiver = null;
	private boolean registered = false;//是否已注册
	private Context context = null; //已注册的context
}
