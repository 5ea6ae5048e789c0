// Stand-in for Tencent's QQ open SDK Tencent: QQ sign-in and sharing are an outside service that is not here, so no
// session is ever made and every sign-in or share reports an error to its listener; nothing is sent.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent
{
	/** error code reported for every request: the QQ service cannot be reached */
	public static final int ERROR_NO_SERVICE = -1;

	private final String appId;

	private Tencent(String appId)
	{
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context)
	{
		return new Tencent(appId);
	}

	/** Never true: no sign-in completes. */
	public boolean isSessionValid()
	{
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener)
	{
		fail(listener, "login", scope);
	}

	public void reAuth(Activity activity, String scope, IUiListener listener)
	{
		fail(listener, "reAuth", scope);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener)
	{
		fail(listener, "shareToQQ", params.getString("targetUrl"));
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener)
	{
		fail(listener, "shareToQzone", params.getString("targetUrl"));
	}

	private void fail(IUiListener listener, String request, String detail)
	{
		listener.onError(new UiError(ERROR_NO_SERVICE, "QQ service not available (app " + appId + ")", request + ": " + detail));
	}
}
