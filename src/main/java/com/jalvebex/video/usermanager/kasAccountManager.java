/*
 * Static helpers over Android's AccountManager for accounts of the type named by
 * R.string.ACCOUNT_TYPE, treating the first such account as the app's account.
 */
package com.jalvebex.video.usermanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.jalvebex.video.R;

public class kasAccountManager
{
	public static Account getAccount(Context context)
	{
		Account account = null;
		if(context != null)
		{
			AccountManager accountManager = AccountManager.get(context);
			// If several accounts of this type exist, only the first returned is used; none, or a
			// null context, gives null.
			Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.ACCOUNT_TYPE));
			if(accounts.length > 0)
			{
				account = accounts[0];
			}
		}
		return account;
	}
	public static String getPassword2(Context context, Account account) 
	{
		String password = null;
		if(context != null && account != null)
		{
			AccountManager accountManager = AccountManager.get(context);
			password = accountManager.getPassword(account);
		}
		return password;
	}
	
	/**
	 * Makes name/password this app's one account: the account there was is removed and the new
	 * one added with its password.
	 */
	public static void replaceAccount(Context context, String name, String password)
	{
		// A null context or a null or empty name changes nothing; a null password is passed on as
		// it is.
		if(context == null || name == null || name.length() == 0)
			return;
		AccountManager accountManager = AccountManager.get(context);
		Account old = getAccount(context);
		if(old != null)
		{
			// With the same name only the password is updated and the account itself stays; with
			// another name the old account is removed and one with the new name is added.
			if(old.name.equals(name))
			{
				accountManager.setPassword(old, password);
				return;
			}
			removeAccount2(context, old);
		}
		accountManager.addAccountExplicitly(new Account(name, context.getString(R.string.ACCOUNT_TYPE)), password, null);
	}

	public static void removeAccount2(Context context, Account account) 
	{
		if(context != null && account != null)
		{
			AccountManager.get(context).removeAccount(account, null, null);
		}
	}
	
}
