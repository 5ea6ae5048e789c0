package com.jalvebex.usermanager;

import android.content.Context;

import com.jalvebex.utils.Config;

/** Tells the user service, on a worker thread, that a session has ended. */
public class NotifyLogoutTask
{
	private final UserManagerProvider provider;
	private final String appKey;
	private final String sessionKey;

	public NotifyLogoutTask(Context context, String appKey, String sessionKey)
	{
		this.provider = new UserManagerProvider(context);
		this.appKey = appKey;
		this.sessionKey = sessionKey;
	}

	public void execute()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				UserManager answer = provider.userRequest("logout", "token", sessionKey, "appkey", appKey);
				if (answer == null || answer.getResultCode() != 0)
				{
					Config.Alog.error("NotifyLogoutTask", "logout not confirmed");
				}
			}
		}, "NotifyLogoutTask").start();
	}
}
