/*
 * Keeps the wifi and mobile connection flags in KasConfigManager in step with connectivity
 * broadcasts and posts network available or not-available messages when overall connectivity
 * starts or stops. The receiver hands each connectivity change to checkNetwork, which reads fresh
 * NetworkInfo states, updates the flags and compares them with the values saved before the update.
 * Registration follows the same pattern as the other listeners: one receiver per context, removed
 * only with that context.
 */
package com.jalvebex.video.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

/**
 * Receives network events: network became available, unavailable etc.
 */
public class EventWifi
{
	private final static String TAG = KasLog.identity("EventWifi");
	/**
	 * Creates the receiver
	 */
	public EventWifi()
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
		if(!registered)
		{
			registered = true;
			context = ctx;
			receiver = new BroadcastReceiver() 
			{
				@Override
				public void onReceive(Context context, Intent intent) 
				{
					String strAction = intent.getAction();
					if(strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
					{
						// Uses the context the broadcast was delivered with, not the stored one.
						checkNetwork(context);
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			ctx.registerReceiver(receiver, intentFilter);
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
				registered = true;
			}
		}
	}
	
	/**
	 * Called by receiver if there is something known about the current network state
	 * @param ctx
	 */
	private void checkNetwork(Context ctx)
	{
		ConnectivityManager manager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// The old flags are captured before any update so the transitions below can be detected.
		boolean wWifiConnected = KasConfigManager.getInstance().wifiConnected;
		boolean wMobileConnected = KasConfigManager.getInstance().mobileConnected;
		KasLog.debug(TAG,"check network, start");
		// A null NetworkInfo leaves the matching flag as it was.
		if(wifiNetInfo != null)
		{
			KasLog.debug(TAG,"wifiNetInfo.............. state="+wifiNetInfo.getState());
			if(wifiNetInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				KasConfigManager.getInstance().wifiConnected = true;
			}
			else
			{
				KasConfigManager.getInstance().wifiConnected = false;
			}
		}
		
		if(mobNetInfo != null)
		{
			KasLog.debug(TAG,"mobNetInfo.............. state="+mobNetInfo.getState());
			if(mobNetInfo.getState() == NetworkInfo.State.CONNECTED)
			{
				KasConfigManager.getInstance().mobileConnected = true;
			}
			else
			{
				KasConfigManager.getInstance().mobileConnected = false;
			}
		}	
		// The available flags just copy the connected flags.
		KasConfigManager.getInstance().wifiAvailable = KasConfigManager.getInstance().wifiConnected;
		KasConfigManager.getInstance().mobileAvailable = KasConfigManager.getInstance().mobileConnected;
		KasLog.debug(TAG,"check network, wifi state="+KasConfigManager.getInstance().wifiConnected+", mobNet state="+KasConfigManager.getInstance().mobileConnected);
		// Messages mark overall connectivity, not each radio: with wifi changed, coming up reports
		// available only if mobile was down before, and going down reports not available only if
		// mobile is now down too. Example: wifi true to false with mobile false sends not
		// available; wifi false to true with mobile already true sends nothing.
		if(wWifiConnected != KasConfigManager.getInstance().wifiConnected)
		{
			if(KasConfigManager.getInstance().wifiConnected)
			{
				// This test uses the mobile state from before this check, while the wifi-down
				// branch below uses the updated one.
				if(!wMobileConnected)
				{
					KasLog.debug(TAG,"check network, avaiable 111");
					Msg msg = new Msg(IMsg.TYPE.EVENT_NETWORK_AVALIABLE,0,0,null);
					MsgManager.getInstance().sendMessage(msg);
				}
			}
			else
			{
				if(!KasConfigManager.getInstance().mobileConnected)
				{
					KasLog.debug(TAG,"check network, not avaiable 111");
					Msg msg = new Msg(IMsg.TYPE.EVENT_NETWORK_NOTAVALIABLE,0,0,null);
					MsgManager.getInstance().sendMessage(msg);
				}
			}
		}
		else
		{
			// With wifi unchanged, mobile changes matter only while wifi is down. Example: wifi
			// false in both reads and mobile false to true sends available; mobile toggling while
			// wifi stays up sends nothing.
			if( !KasConfigManager.getInstance().wifiConnected)
			{
				if(wMobileConnected != KasConfigManager.getInstance().mobileConnected)
				{
					if(KasConfigManager.getInstance().mobileConnected)
					{
						KasLog.debug(TAG,"check network, avaiable 222");
						Msg msg = new Msg(IMsg.TYPE.EVENT_NETWORK_AVALIABLE,0,0,null);
						MsgManager.getInstance().sendMessage(msg);
					}
					else
					{
						KasLog.debug(TAG,"check network, not avaiable 222");
						Msg msg = new Msg(IMsg.TYPE.EVENT_NETWORK_NOTAVALIABLE,0,0,null);
						MsgManager.getInstance().sendMessage(msg);
					}
				}
			}
		}
	}
	
	private BroadcastReceiver receiver = null;
	/**
	 * Set by register and cleared by unregister, or restored if unregistering throws.
	 */
	private boolean registered = false;//是否已注册
	private Context context = null; //已注册的context
}
