// Stand-in for Tencent's QQ open SDK Tencent: the QQ service and its app are not here, so a sign-in answers as the
// service does when the device's QQ user allows it (ret 0, a token made for this request, the user's openid (one user
// per app id) and its lifetime in seconds), and a share answers done once it has a title and a link; after
// cancelNextRequest() the next request is cancelled instead. Nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent
{
	/** error code of a share that lacks what the service needs */
	public static final int ERROR_PARAM = -6;
	/** how long a token lasts, in seconds */
	public static final long EXPIRES_IN = 7776000;
	private static int requests;
	private static boolean cancelNext;

	private final String appId;
	private long expiresAt;

	private Tencent(String appId)
	{
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	/** The user cancels the next request. */
	public static synchronized void cancelNextRequest()
	{
		cancelNext = true;
	}

	private static synchronized int next()
	{
		int request = cancelNext ? 0 : ++requests;
		cancelNext = false;
		return request;
	}

	/** True while the token of this instance's last sign-in lasts. */
	public boolean isSessionValid()
	{
		return System.currentTimeMillis() < expiresAt;
	}

	public void login(Activity activity, String scope, IUiListener listener)
	{
		int request = next();
		if (request == 0)
		{
			listener.onCancel();
			return;
		}
		String openId = String.format("%08X", appId.hashCode());
		expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000L;
		listener.onComplete(answer("openid", openId, "access_token", openId + Long.toHexString(System.currentTimeMillis()) + request,
				"expires_in", String.valueOf(EXPIRES_IN)));
	}

	public void reAuth(Activity activity, String scope, IUiListener listener)
	{
		login(activity, scope, listener);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		share(params.getString("title"), params.getString("targetUrl"), listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener)
	{
		share(params.getString("title"), params.getString("targetUrl"), listener);
	}

	private void share(String title, String targetUrl, IUiListener listener)
	{
		if (next() == 0)
			listener.onCancel();
		else if (title == null || title.length() == 0 || targetUrl == null || targetUrl.length() == 0)
			listener.onError(new UiError(ERROR_PARAM, "title and targetUrl are needed", "app " + appId));
		else
			listener.onComplete(answer());
	}

	/** ret 0 and the given names and values */
	private static JSONObject answer(String... fields)
	{
		JSONObject answer = new JSONObject();
		try
		{
			answer.put("ret", 0);
			for (int i = 0; i + 1 < fields.length; i += 2)
				answer.put(fields[i], fields[i + 1]);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return answer;
	}
}
