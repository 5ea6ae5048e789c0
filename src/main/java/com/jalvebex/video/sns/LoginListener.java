/*
 * Reacts to login events by updating config and posting messages to AppEngine.msgPump; a success
 * callback counts as a login only when LoginManager reports the user logged in.
 */
package com.jalvebex.video.sns;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.usermanager.LoginManager;

public class LoginListener implements LoginManager.IListener
{

    @Override
    public void onLoginStart()
    {
    	
        
    }

    @Override
    public void onLogout()
    {
    	Inst.getInstance().config.loggedIn = false;
    	
    }

	@Override
	public void onLoginFail(int what)
	{
		// Failure posts the login message with -1 in the position where success puts 0.
		Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN,-1,0,0);
		AppEngine.msgPump.sendMessage(msg);
	}

	@Override
	public void onLoginSuccess(int what)
	{
		String name = null;
		String uid = null;
		LoginManager manager = LoginManager.getInstance();		
		UserManager user;
		// The user id is read even when not logged in, so uid may be set while name stays null.
		if(manager !=null && (user = manager.getUserManager()) != null)
		{
			uid = user.getUserId();
			if(manager.isLoggedIn())
				name = user.getUserName();
		}
		
		if(manager != null && manager.isLoggedIn())
	    {
			// 更新config 
			Inst.getInstance().config.loggedIn = true;
			SettingConfig.getInstance().setUserName(name);
			
			InBoxVideoManager.getInstance().setFiltering(true);
			SNSManager.getInstance().setUserId(uid);
			SNSManager.getInstance().onLoginSucceeded();
			Msg msg = new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN,0,what,0);
			AppEngine.msgPump.sendMessage(msg);
		}
		// Posted on every success callback, logged in or not, with uid possibly null.
		Msg msgStart = new Msg(IMsg.TYPE.TYPE_UPLOADSTATISTICS_START,0,0,uid);
		AppEngine.msgPump.sendMessage(msgStart);
		
	}

    
}
