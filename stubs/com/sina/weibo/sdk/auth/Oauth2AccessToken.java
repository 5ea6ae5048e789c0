// Stand-in for the Sina Weibo SDK's Oauth2AccessToken: the token of a Weibo sign-in, read from the answer's fields.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken
{
	private final String token;
	private final String uid;
	private final long expiresTime;

	private Oauth2AccessToken(String token, String uid, long expiresTime)
	{
		this.token = token;
		this.uid = uid;
		this.expiresTime = expiresTime;
	}

	/**
	 * Reads access_token, uid and expires_in (seconds from now) from the answer; a missing or malformed expires_in
	 * gives an expired token.
	 */
	public static Oauth2AccessToken parseAccessToken(Bundle values)
	{
		long expires = 0;
		String expiresIn = values.getString("expires_in");
		if (!TextUtils.isEmpty(expiresIn))
		{
			try
			{
				expires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
			}
			catch (NumberFormatException e)
			{
				expires = 0;
			}
		}
		return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"), expires);
	}

	public boolean isSessionValid()
	{
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken()
	{
		return token;
	}

	public String getUid()
	{
		return uid;
	}

	/** when the token expires, in milliseconds since the epoch */
	public long getExpiresTime()
	{
		return expiresTime;
	}
}
