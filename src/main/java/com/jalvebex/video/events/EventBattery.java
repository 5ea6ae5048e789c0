/*
 * Tracks the latest battery level and charging status from battery-changed broadcasts in a
 * BatteryInfo owned by the instance. The constructor seeds that info with -1 and an unknown
 * status. register attaches one receiver to a context, unregister detaches it only for that same
 * context, and release drops the receiver, the info and the context. Once released, the instance
 * cannot register again because register needs the info to exist.
 */
package com.jalvebex.video.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Receiver for battery events/changes
 */
public class EventBattery
{
	public static class BatteryInfo
	{
		public int level;
		public int status;
	};
	
	/**
	 * Creates the receiver
	 */
	public EventBattery()
	{
		batteryInfo = new BatteryInfo();
		// -1 means no reading yet, the same default the receiver uses when a broadcast lacks the
		// level extra.
		batteryInfo.level = -1;
		batteryInfo.status = BatteryManager.BATTERY_STATUS_UNKNOWN;
	}
	
	public void release()
	{
		receiver = null;
		batteryInfo = null;
		context = null;
	}
	
	/**
	 * Registers the receiver
	 */
	public void register(Context ctx)
	{
		// A released instance has a null batteryInfo, so this guard also blocks registering after
		// release.
		if(!registered&&(batteryInfo!=null))
		{
			registered = true;
			context = ctx;
			receiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					int status,level;
					
					level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,BatteryManager.BATTERY_STATUS_UNKNOWN);
					// The receiver can still fire after release has nulled the info, so the null
					// check is needed before writing.
					if(batteryInfo!=null)
					{
						if((level!=batteryInfo.level)||(status!=batteryInfo.status))
						{
							batteryInfo.level = level;
							batteryInfo.status = status;
						}
					}
				}
			};
			IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			ctx.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregisters the receiver
	 */
	public void unregister(Context ctx)
	{
		// Short-circuiting on registered keeps context from being dereferenced before any register
		// call; a context other than the one used to register is ignored.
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
	
	private BroadcastReceiver receiver = null;
	private boolean registered = false;//是否已注册
	private BatteryInfo batteryInfo = null;
	private Context context = null;
}
