/*
 * Authenticator that Android's account framework calls for this app: a request to add an account
 * is answered with an intent that opens the login screen, and the other operations return null.
 */
package com.jalvebex.video.usermanager;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.video.ui.Activity_UserLogin;

public class KasAccountAuthenticator extends AbstractAccountAuthenticator
{
	private Context context;
	
	public KasAccountAuthenticator(Context context) 
	{
		super(context);
		// Kept so that addAccount can build the login intent.
		this.context = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle bundle)
			throws NetworkErrorException 
	{
		Bundle result = new Bundle();
		// Returning KEY_INTENT makes AccountManager start this activity instead of creating the
		// account here. The response travels inside the intent so the login screen can report the
		// outcome to the original caller.
		Intent intent = new Intent(context, Activity_UserLogin.class);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		// These extras, including requestCode 105, reach the login screen exactly as set here.
		intent.putExtra("appkey", "LMVideo");
		intent.putExtra("requestCode", 105);
		intent.putExtra("externaladdaccount", true);
		result.putParcelable(AccountManager.KEY_INTENT, intent);
		return result;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle bundle) 
	{
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) 
	{
		return null;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle bundle)
			throws NetworkErrorException 
	{
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) 
	{
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException 
	{
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle bundle) 
	{
		return null;
	}

}
