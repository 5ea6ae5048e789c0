// Stand-in for the Sina Weibo SDK's SsoHandler: the Weibo service and its app are not here, so authorize answers as the
// service does when the device's Weibo user allows the sign-in: a token made for this request, the user's Weibo id
// (one user per app key) and its lifetime in seconds; after cancelNextRequest() the next request is cancelled instead.
// A sign-in result that does come back to the activity is still handed to the listener.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler
{
	/** how long a token lasts, in seconds */
	public static final long EXPIRES_IN = 86400;
	private static int requests;
	private static boolean cancelNext;
	private final WeiboAuth auth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth auth)
	{
		this.auth = auth;
	}

	/** The user cancels the next sign-in. */
	public static synchronized void cancelNextRequest()
	{
		cancelNext = true;
	}

	public void authorize(WeiboAuthListener listener)
	{
		this.listener = listener;
		boolean cancel;
		int request;
		synchronized (SsoHandler.class)
		{
			cancel = cancelNext;
			cancelNext = false;
			request = ++requests;
		}
		if (cancel)
		{
			listener.onCancel();
			return;
		}
		String uid = String.valueOf(auth.getAppKey().hashCode() & 0x7fffffff);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", uid + "." + Long.toHexString(System.currentTimeMillis()) + "." + request);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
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
