// Stand-in for the Sina Weibo SDK's SsoHandler: Weibo sign-in goes through the Weibo app, an outside service that is
// not here, so authorize reports a WeiboException to its listener; a sign-in result that does come back to the
// activity is still handed to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class SsoHandler
{
	private final Activity activity;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth)
	{
		this.activity = activity;
	}

	public void authorize(WeiboAuthListener listener)
	{
		this.listener = listener;
		listener.onWeiboException(new WeiboException("Weibo sign-in not available in " + activity.getClass().getSimpleName()));
	}

	/** An OK result carries the answer's fields as extras; anything else is a cancel. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data)
	{
		if (listener == null)
		{
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null)
		{
			listener.onComplete(data.getExtras());
		}
		else
		{
			listener.onCancel();
		}
	}
}
