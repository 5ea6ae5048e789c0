/*
 * Wraps the TelephonyManager obtained from a Context and returns the subscriber ID, or null when
 * that service lookup returned null.
 */
package com.jalvebex.video.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
	private TelephonyManager telephony = null;
	
	public SIMCardInfo(Context ctx) {
		telephony = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getSubscriberId() {
		String id = null;
		if (telephony != null) {
			id = telephony.getSubscriberId();  //获取IMSI
		}
		return id;
	}

}
