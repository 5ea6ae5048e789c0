/*
 * Turns LoginManager callbacks into MsgManager messages, mostly copying retCode and msgWhat into a
 * Msg. TYPE_USERMANAGER_LOGIN carries the state in its second argument: -2 when login starts, 0 on
 * success and -1 otherwise. onLoginFinished also pushes the current user's token to SNSManager,
 * stores the user id and sets KasConfigManager.running on success. It always announces the
 * statistics start.
 */
package com.jalvebex.video.usermanager;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class LoginListener implements LoginManager.IListener
{
	// 开始登录
	@Override
	public void onLogin(int retCode, int msgWhat)
	{
		Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, -2, retCode, msgWhat);
		MsgManager.getInstance().sendMessage(msg);
	}
	@Override
	public void onLoginFinished(int retCode, int msgWhat)
	{
		// Stays null when there is no LoginManager or no current user; the statistics message at
		// the end is sent with it either way.
		String token = null;
		LoginManager loginManager = LoginManager.getInstance();
		if(loginManager != null)
		{
			UserManager user = Config.getCurrentUser();
			if(user != null)
			{
				token = user.getToken();
				// Even without a login, the current user's token is handed to SNSManager so
				// requests go out as a visitor; the user id is saved in both cases.
				if(!loginManager.isLoggedIn())
				{
					KasLog.error("LoginListener", "not login, set visitor token");
					SNSManager.getInstance().setToken(token);
				}
				SharedPreference_Manager.getInstance().setUserId(String.valueOf(user.getUserId()), null);
			}
		}
		//登录成功
		if(loginManager != null && loginManager.isLoggedIn())
		{
			KasConfigManager.getInstance().running = true;
			// msgWhat is how the user signed in (0 an account, 1 Weibo, 2 or -1 QQ), which the login screen and the
			// share box read back
			SharedPreference_Manager.getInstance().setLoginType(msgWhat);
			SNSManager.getInstance().setToken(token);			
			Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, 0, retCode, msgWhat);
			MsgManager.getInstance().sendMessage(msg);
		}
		else
		{
			Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, -1, retCode, msgWhat);
			MsgManager.getInstance().sendMessage(msg);
		}
		//通知统计初始化
		Msg msg = new Msg(IMsg.TYPE.TYPE_UPLOADSTATISTICS_START, 0, 0, token);
		MsgManager.getInstance().sendMessage(msg);
	}
	
	@Override
	public void onLogoutStart() 
	{
	}
	@Override
	public void onLogout()
	{	
		// Only logout clears running; a failed login leaves it as it was.
		KasConfigManager.getInstance().running = false;
	}
	
	@ Override
	public void onUserInfo(int retCode, boolean fromCache)
	{
		// Status 0 tells receivers the user info came from the cache, 1 that it was fetched.
		int status = fromCache ? 0 : 1;
		Msg msg = new Msg(IMsg.TYPE.TYPE_GETUSERINFO, status, retCode, null);
		MsgManager.getInstance().sendMessage(msg);
	}
	
	@ Override
	public void onReconfig(int retCode, int msgWhat)
	{
		Msg msg = new Msg(IMsg.TYPE.TYPE_RECONFIG, msgWhat, retCode, null);
		MsgManager.getInstance().sendMessage(msg);
	}
	
	@Override
	public void onSnsAccessUpdate(int retCode, int msgWhat, int userData) {
		Msg msg = new Msg(IMsg.TYPE.TYPE_UPDATESNSACCESSINFO, msgWhat, retCode, userData);
		MsgManager.getInstance().sendMessage(msg);
	}

	@Override
	public void onBindWeibo(int retCode, int msgWhat,int userData) {
		Msg msg = new Msg(IMsg.TYPE.TYPE_BONDWEIBO, msgWhat, retCode, userData);
		MsgManager.getInstance().sendMessage(msg);
		
	}
	@Override
	public void onRetry(int retCode, int msgWhat)
	{
		Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_RETRY, 0, retCode, msgWhat);
		MsgManager.getInstance().sendMessage(msg);
	}

}
