/*
 * Runs third-party sign-in with the Sina Weibo and Tencent QQ SDKs and stores the resulting
 * credentials through SharedPreference_Manager. loginSina starts SSO through an SsoHandler, whose
 * answer arrives only after the hosting activity forwards its result to dispatchActivityResult.
 * SinaAuthListener then saves uid, token and expiry and reopens the requesting activity. loginQq
 * logs in or re-authorises with QQ, saves openid, token and expiry, and then calls bondWeibo,
 * loginBySns or updateSnsAccessInfo on LoginManager according to authType. All state lives in the
 * singleton, so a second sign-in overwrites the context, activity class and handler of the first.
 */
package com.jalvebex.video.usermanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiboManager{
	
	private SsoHandler ssoHandler = null;
	private Tencent tencent = null;
	private Class<?> activityClass = null;
	private Context context = null;
	private static WeiboManager instance = null;
	/**
	 * Set from loginQq's weiboType and read by the QQ listener when the answer arrives; values
	 * other than 2, 3, 5, 6, 8 and 9 only save the credentials.
	 */
	private int authType = 0;
	
	
	public static WeiboManager getInstance()
	{
		if(null == instance) instance = new WeiboManager();
		return instance;
	}
	
	public static void dispatchActivityResult(int requestCode, int resultCode, Intent data){
		// Both handlers receive every result; handleSsoResult acts only while a Sina authorization
		// is pending.
		getInstance().handleSsoResult(requestCode, resultCode, data);
		getInstance().handleOtherResult(requestCode, resultCode, data);
	}
	
	public void reset(){
		
	}
	
	/**
	 * Replaces the singleton, so later getInstance and dispatchActivityResult calls use the given
	 * object.
	 */
	public static void setInstance(WeiboManager wm){
		instance = wm;
	}
	
	public void handleOtherResult(int requestCode, int resultCode, Intent data){
	}
	
	public void handleSsoResult(int requestCode, int resultCode, Intent data){
		if (ssoHandler != null) {
        	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            // Cleared after one callback so that a later activity result is not passed to an
            // authorization that has already finished.
            ssoHandler = null;
        }
	}

	/* 
	 * 新浪微博授权
	 */
	/** Sign-in through Sina and QQ under the names the share box calls (loginSina, loginQq). */
	public void authorizeSina(Context c, Class<?> cls)
	{
		loginSina(c, cls);
	}

	public void authorize(Context c, int weiboType, int requestCode)
	{
		loginQq(c, weiboType, requestCode);
	}

	public void loginSina(Context c, Class<?> cls)
	{
		// Context and class are kept for SinaAuthListener, which shows toasts on the context and
		// starts the class on success. The context must be an Activity, because SsoHandler
		// receives it cast.
		this.context = c;
		activityClass = cls;
		WeiboAuth mWeiboAuth = new WeiboAuth(context, "YOUR_SINA_APP_KEY", "http://video.example",  
	            "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		ssoHandler = new SsoHandler((Activity)context, mWeiboAuth );
		ssoHandler.authorize(new SinaAuthListener());
	}

	/* 
	 * QQ微博授权
	 */
	public void loginQq(Context c, int weiboType, final int requestCode)
	{
		this.context = c;
		this.authType = weiboType;
		if(tencent == null)
		{
			// Created once with the application context and then reused, so the session check
			// below can see an earlier QQ login.
			tencent = Tencent.createInstance("YOUR_QQ_APP_ID", KasConfigManager.application.getApplicationContext());
		}
		IUiListener uiListener = new IUiListener() {
			@Override
			public void onError(UiError arg0) {
				KasLog.error("WeiboManager", "qq login fail, ERROR_RET = "+arg0.errorCode +" "+ arg0.errorDetail +" "+ arg0.errorMessage);
				Toast.makeText(context, R.string.STR_UPDATE_SNSFAIL, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(Object obj) {
				if(null == obj) return;
				JSONObject jsonObj = (JSONObject) obj;
				String openId = null;
				String accessToken = null;
				String expires_in = null;
				try {
					
					// A non-zero ret leaves all three values null, as does a JSONException thrown
					// before all of them are read; both cases end in the failure toast below.
					if(jsonObj.getInt("ret")==0){
						accessToken = jsonObj.getString("access_token");
						expires_in = jsonObj.getString("expires_in");
						openId = jsonObj.getString("openid");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(openId == null || accessToken == null || expires_in == null)
				{
					Toast.makeText(context, R.string.STR_UPDATE_SNSFAIL, Toast.LENGTH_SHORT).show();
					return;
				}
				// The stored array is updated in place at indexes 0 to 2 (openid, token, expiry),
				// so it must have at least three slots.
				String[] sns_info = SharedPreference_Manager.getInstance().getQqAuth();
				sns_info[0] = openId;
				sns_info[1] = accessToken;
				sns_info[2] = expires_in;
				SharedPreference_Manager.getInstance().setQqAuth(sns_info, null);
				LoginManager loginManager = LoginManager.getInstance(); 
				// Without a LoginManager the credentials stay saved and nothing else happens.
				// Otherwise authType picks the call: 5 and 6 call bondWeibo with 2 and -1, 2 and 3
				// call loginBySns with 2 and -1, and 8 and 9 call updateSnsAccessInfo with 2 and
				// -1.
				if(loginManager != null)
				{
					//绑定
					if(5 == authType)
					{
						loginManager.bondWeibo(SNSManager.getInstance().getToken(), 
								2, openId, accessToken,expires_in, 0);
					}
					//解绑
					else if(6 == authType)
					{
						loginManager.bondWeibo(SNSManager.getInstance().getToken(), 
								-1, openId, accessToken, expires_in,0);
					}
					//注册
					else if(2 == authType)
					{
						loginManager.loginBySns(true, requestCode, context,  2);
					}
					//登录
					else if(3 == authType)
					{
						loginManager.loginBySns(true, requestCode, context,  -1);
					}
					//仅更新sns accessinfo
					else if(8 == authType)
					{
						loginManager.updateSnsAccessInfo(SNSManager.getInstance().getToken(),2,accessToken, openId, 0);
					}
					//取消授权
					else if(9 == authType)
					{
						loginManager.updateSnsAccessInfo(SNSManager.getInstance().getToken(),-1,accessToken, openId, 0);
					}
				}
			}

			@Override
			public void onCancel() {
				KasLog.error("WeiboManager", "onCancel");
			}
			
		};
		
		// A QQ session that is still valid is re-authorised rather than logged in afresh; both
		// paths report to the same listener.
		if(tencent.isSessionValid()){
			tencent.reAuth(
					(Activity)context, 
					"get_user_info,add_share,add_topic,get_fanslist,get_idollist,get_info,add_t,add_pic_t", 
					uiListener);
		}else{
			tencent.login(
					(Activity)context, 
					"get_user_info,add_share,add_topic,get_fanslist,get_idollist,get_info,add_t,add_pic_t", 
					uiListener);
		}
	}

	
	/**
	 * 微博认证授权回调类。
	 * SSO 授权时，需要在 handleSsoResult 中调用
	 * {@link SsoHandler#authorizeCallBack} 后，该回调才会被执行。
	 * 授权成功后，保存 access_token、expires_in、uid 等信息。
	 */
	private class SinaAuthListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				String token = mAccessToken.getToken();
				// The expiry is stored as getExpiresTime returns it, written as a decimal string,
				// whereas QQ stores expires_in as received.
				String expires_in = String.valueOf(mAccessToken.getExpiresTime());
				String uid = mAccessToken.getUid();
				KasLog.info("WeiboManager", "expires_in: " + expires_in +"uid: "+uid);
				//保存信息到本地
				String[] sns_info = SharedPreference_Manager.getInstance().getSinaAuth();
				// Index 0 holds the uid, 1 the token and 2 the expiry, the same layout as the QQ
				// entry.
				sns_info[0] = uid;
				sns_info[1] = token;
				sns_info[2] = expires_in;
				SharedPreference_Manager.getInstance().setSinaAuth(sns_info, null);
				
				onTokenObtained(token, expires_in);
				Toast.makeText(context, R.string.str_auth_success, Toast.LENGTH_SHORT).show();
				
				// On success, opens the activity class that was passed to loginSina: the asking page, on top, takes it
				// (onNewIntent), also where it is not single-top (a Downloads page opens copies of itself).
				Intent i = new Intent();
				i.setClass(context, activityClass);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(i);
			} else {
				// When the parsed token is not valid, the failure toast shows, with the code from
				// the bundle appended only when one is present.
				String code = values.getString("code");
				String message = context.getString(R.string.str_auth_failed);
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
			Toast.makeText(context, context.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			
		}
	}

	/**
	 * Token 已经获取到之后的处理函数。
	 */
	private void onTokenObtained(String token, String weiboType) {
	}
	
}
