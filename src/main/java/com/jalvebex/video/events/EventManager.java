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
		if(battery!=null)
		{
			battery.release();
		}
		
		if(sdcard!=null)
		{
			sdcard.release();
		}
		
		if(telephony!=null)
		{
			telephony.release();
		}
		
		if(power!=null)
		{
			power.release();
		}
		
		if(wifi!=null)
		{
			wifi.release();
		}
		
		battery = null;
		sdcard = null;
		telephony = null;
		power = null;
		wifi = null;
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
					if(battery==null)
					{
						battery = new EventBattery();
					}
					battery.register(context);
					break;
				}
				case 2:
				{
					if(sdcard==null)
					{
						sdcard = new EventSdcard();
					}
					sdcard.register(context);
					break;
				}
				case 3:
				{
					if(telephony==null)
					{
						telephony = new EventTelephony();
					}
					telephony.register(context);
					break;
				}
				case 4:
				{
					if(power==null)
					{
						power = new EventPower();
					}
					power.register(context);
					break;	
				}
				case 5:
				{
					if(wifi==null)
					{
						wifi = new EventWifi();
					}
					wifi.register(context);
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
					if(battery!=null)
					{
						// Unregister must come before release. release clears the context and
						// receiver that unregister needs.
						battery.unregister(context);
						battery.release();
						// Dropped so the next startEvent builds a fresh instance. A released
						// EventBattery refuses to register again.
						battery = null;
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
					}
					break;	
				}
			}
		}
	}

	private EventBattery   battery = null;
	private EventSdcard    sdcard = null;
	private EventTelephony telephony = null;
	private EventPower     power = null;
	private EventWifi      wifi = null;

	
}
