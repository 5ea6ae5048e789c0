/*
 * Follows phone call state through TelephonyManager instead of a broadcast receiver. register
 * looks up the telephony service and creates a KasPhoneStateListener, then subscribes it for call
 * state changes; unregister resubscribes it with LISTEN_NONE, only for the context used to
 * register. Both objects are kept across unregister and register cycles and are dropped only by
 * release. The listener just logs when a call rings or goes off hook.
 */
package com.jalvebex.video.events;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.jalvebex.video.utils.KasLog;

/**
 * Receiver for telephony events on the device: call received etc.
 */
public class EventTelephony 
{
	public EventTelephony()
	{
	}
	
	public void release()
	{
		listener = null;
		telephonyManager = null;
		context = null;
	}
	
	/**
	 * Registers the receiver
	 */
	public void register(Context ctx)
	{
		if(!registered)
		{
			registered = true;
			context = ctx;
			// The manager and listener survive unregister, so a re-register reuses them rather
			// than creating new ones.
			if(telephonyManager==null)
			{
				telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			}
			if(listener==null)
			{
				listener = new KasPhoneStateListener();
			}
			// getSystemService can return null when the service is not available; then nothing is
			// subscribed even though registered is now true.
			if(telephonyManager!=null)
			{
				if(listener!=null)
				{
					telephonyManager.listen(listener, 
							PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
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
			if(telephonyManager!=null)
			{
				if(listener!=null)
				{
					// LISTEN_NONE stops all callbacks to this listener without discarding it.
					telephonyManager.listen(listener, 
								PhoneStateListener.LISTEN_NONE);
				}
			}
		}
	}
	
	public class KasPhoneStateListener extends PhoneStateListener
	{
		public KasPhoneStateListener()
		{
		}
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			switch(state)
			{
				// Ringing falls through to off-hook, so both log the same line; idle reaches the
				// default and does nothing.
				case TelephonyManager.CALL_STATE_RINGING://When your phone is ringing
				case TelephonyManager.CALL_STATE_OFFHOOK://一通电话活动的时候
					 KasLog.debug("EventTelephony:", "RINGING!!!"); 
					 break; 
				default:
					 break; 
			}//end switch 
		}
		
		// checkRoaming
		@Override
		public void onServiceStateChanged(ServiceState state)
		{
			super.onServiceStateChanged(state);
			KasLog.info("EventTelephony:", "checkRoaming mSysConfig.mbRoaming is "+state.getRoaming());
			KasLog.info("EventTelephony:", "onServiceStateChanged");
		}
	}
	
	private KasPhoneStateListener listener = null;
	private TelephonyManager telephonyManager = null;
	private boolean registered = false;//是否已注册
	private Context context = null;//已注册的context
}
