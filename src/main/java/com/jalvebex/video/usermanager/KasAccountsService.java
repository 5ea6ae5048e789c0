/*
 * Bound service that hands the account framework the binder of a lazily created
 * KasAccountAuthenticator; a bind with any other action gets null.
 */
package com.jalvebex.video.usermanager;

import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class KasAccountsService extends Service
{
	private KasAccountAuthenticator authenticator;

	@Override
	public IBinder onBind(Intent intent) 
	{
		IBinder iBinder = null;
		if(AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
		{
			iBinder = getAuthenticator().getIBinder();
		}
		return iBinder;
	}
	
	private KasAccountAuthenticator getAuthenticator()
	{
		// Created on the first authenticator bind and reused for the rest of the service's life.
		if(authenticator == null)
		{
			authenticator = new KasAccountAuthenticator(this);
		}
		return authenticator;
	}

}
