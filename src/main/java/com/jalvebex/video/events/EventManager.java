/*
 * Holds at most one listener object per system event type and remembers the context each one was
 * started with. Type numbers 1 to 5 pick battery, sdcard, telephony, power or wifi; any other
 * number, or a null context, does nothing. startEvent creates the listener lazily and registers
 * it, stopEvent unregisters, releases and forgets one type, and releaseAll does the same for every
 * type. The per-type context fields exist so releaseAll can unregister without being given a
 * context.
 */
package com.jalvebex.video.events;

import android.content.Context;

/**
 * Provide interface for system-based events
 */
public class EventManager
{
	/**
	 * Releases the instance
	 */
	public void releaseAll()
	{
		// Each listener only unregisters when handed the context it registered with, so the
		// recorded context is passed back here.
		if(battery!=null)
		{
			if(batteryContext!=null) battery.unregister(batteryContext);
			// release runs even when no context was recorded, so every created listener drops its
			// references.
			battery.release();
		}
		
		if(sdcard!=null)
		{
			if(sdcardContext!=null) sdcard.unregister(sdcardContext);
			sdcard.release();
		}
		
		if(telephony!=null)
		{
			if(telephonyContext!=null) telephony.unregister(telephonyContext);
			telephony.release();
		}
		
		if(power!=null)
		{
			if(powerContext!=null) power.unregister(powerContext);
			power.release();
		}
		
		if(wifi!=null)
		{
			if(wifiContext!=null) wifi.unregister(wifiContext);
			wifi.release();
		}
		
		// All references are cleared so a later startEvent builds fresh listeners instead of
		// reusing released ones.
		battery = null;
		sdcard = null;
		telephony = null;
		power = null;
		wifi = null;
		batteryContext = null;
		sdcardContext = null;
		telephonyContext = null;
		powerContext = null;
		wifiContext = null;
	}
	/**
	 * Starts new event on the current context
	 * @param context Context where to start event
	 * @param type Type of the event: 1 battery, 2 sdcard, 3 telephony, 4 power, 5 wifi
	 */
	public void startEvent(Context context, int type)
	{
		if(context!=null)
		{
			switch(type)
			{
				case 1:		
				{
					// Repeat starts reuse the same listener; its register ignores the call while
					// it is still registered.
					if(battery==null)
					{
						battery = new EventBattery();
					}
					battery.register(context);
					batteryContext = context;
					break;
				}
				case 2:
				{
					if(sdcard==null)
					{
						sdcard = new EventSdcard();
					}
					sdcard.register(context);
					sdcardContext = context;
					break;
				}
				case 3:
				{
					if(telephony==null)
					{
						telephony = new EventTelephony();
					}
					telephony.register(context);
					telephonyContext = context;
					break;
				}
				case 4:
				{
					if(power==null)
					{
						power = new EventPower();
					}
					power.register(context);
					powerContext = context;
					break;	
				}
				case 5:
				{
					if(wifi==null)
					{
						wifi = new EventWifi();
					}
					wifi.register(context);
					wifiContext = context;
					break;
				}
			}
		}
	}

	/**
	 * Stops the event on the current context
	 * @param type Type of the event
	 */
	public void stopEvent(Context context, int type)
	{
		if(context!=null)
		{
			switch(type)
			{
				case 1:
				{
					// After this the type has no listener, so a later startEvent for it creates a
					// new one.
					if(battery!=null)
					{
						battery.unregister(context);
						battery.release();
						battery = null;
						batteryContext = null;
					}
					break;
				}
				case 2:		
				{
					if(sdcard!=null)
					{
						sdcard.unregister(context);
						sdcard.release();
						sdcard = null;
						sdcardContext = null;
					}
					break;	
				}
				case 3:
				{
					if(telephony!=null)
					{
						telephony.unregister(context);
						telephony.release();
						telephony = null;
						telephonyContext = null;
					}
					break;
				}
				case 4:
				{
					if(power!=null)
					{
						power.unregister(context);
						power.release();
						power = null;
						powerContext = null;
					}
					break;
				}
				case 5:
				{
					if(wifi!=null)
					{
						wifi.unregister(context);
						wifi.release();
						wifi = null;
						wifiContext = null;
					}
					break;	
				}
			}
		}
	}

	/**
	 * Each stays null until its type is first started and returns to null when stopped or
	 * released.
	 */
	private EventBattery   battery = null;
	private EventSdcard    sdcard = null;
	private EventTelephony telephony = null;
	private EventPower     power = null;
	private EventWifi      wifi = null;

	/**
	 * The context each listener was last started with, read back by releaseAll.
	 */
	private Context batteryContext = null;
	private Context sdcardContext = null;
	private Context telephonyContext = null;
	private Context powerContext = null;
	private Context wifiContext = null;

	
}
