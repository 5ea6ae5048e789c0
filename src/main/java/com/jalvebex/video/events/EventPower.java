/*
 * Turns screen-off and screen-on broadcasts into app messages of the matching event type, posted
 * through the MsgManager singleton. register attaches one receiver to a context, unregister
 * detaches it only for that same context, and release drops the receiver and context.
 */
package com.jalvebex.video.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

/**
 * Receiver for power change events.
 */
public class EventPower 
{
	public EventPower()
	{
	}
	
	public void release()
	{
		receiver = null;
		context = null;
	}
	
	/**
	 * Registers the receiver
	 */
	public void register(Context ctx)
	{
		// While registered, further register calls keep the first receiver and context.
		if(!registered)
		{
			context = ctx;
			registered = true;
			receiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					// Logged at error level for every broadcast this receiver gets.
					KasLog.error("EventPower", "EventPower, receive power event");
					String strAction = intent.getAction();
					IMsg.TYPE nType = null;
					Msg msg = null;
					// Both branches send a message with zero arguments and no payload; only the
					// type differs.
					if(strAction.equals(Intent.ACTION_SCREEN_OFF))//Screen off 
					{
						nType = IMsg.TYPE.EVENT_SCREEN_OFF;		
						msg = new Msg(nType,0,0,null);
						MsgManager.getInstance().sendMessage(msg);									
					}
					else if(strAction.equals(Intent.ACTION_SCREEN_ON))//Screen on 
					{
						nType = IMsg.TYPE.EVENT_SCREEN_ON;
						msg = new Msg(nType,0,0,null);
						MsgManager.getInstance().sendMessage(msg);	
					}
				}
			};
			// The filter admits just these two actions, so onReceive never sees any other.
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			ctx.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * Unregisters the receiver
	 */
	public void unregister(Context ctx)
	{
		if(registered&&context.equals(ctx))
		{
			registered = false;
			try
			{
				ctx.unregisterReceiver(receiver);
			}
			catch (Exception e) 
			{
				// Unlike the other listeners here, a failed unregister leaves the flag cleared, so
				// later unregister calls will not try again.
				e.printStackTrace();
			}
		}
	}
	
	private BroadcastReceiver receiver = null;
	private boolean registered = false;//是否已注册
	private Context context = null; //已注册的context
}
