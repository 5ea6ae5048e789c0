// Stand-in for the Xiaomi push SDK's MiPushClient: the push service is outside and not here, so registering and
// unregistering reach no server and no message ever arrives.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public final class MiPushClient
{
	/** the subscribe-to-topic command */
	public static final String a_3 = "subscribe-topic";
	/** the unsubscribe-from-topic command */
	public static final String b_3 = "unsubscribe-topic";

	private MiPushClient()
	{
	}

	public static void registerPush(Context context, String appId, String appKey)
	{
		// no push service to register with
	}

	/** unregisters from push */
	public static void d(Context context)
	{
		// no push service to unregister from
	}
}
