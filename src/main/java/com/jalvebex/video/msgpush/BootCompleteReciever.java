/*
 * Starts MessageService once the device reports boot completed; other actions are only logged, and
 * any Exception or NoSuchMethodError thrown while checking or starting is swallowed.
 */
package com.jalvebex.video.msgpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.video.utils.KasLog;

public class BootCompleteReciever extends BroadcastReceiver{

	
	
	public void onReceive(Context context, Intent intent) {
		try
		{
			KasLog.debug("BootCompleteReciever", "intent action" + intent.getAction());
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
			{
				KasLog.debug("BootCompleteReciever", "start MessageService");
				Intent serviceIntent = new Intent(context, MessageService.class);
				context.startService(serviceIntent);
			}
						
		}
		catch (Exception e)
		{
			// ignored
		}
		catch (NoSuchMethodError e)
		{
			// ignored
		}
		
	}
}
