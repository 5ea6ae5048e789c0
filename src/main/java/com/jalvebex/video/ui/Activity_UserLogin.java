/*
 * Runs a login screen that accepts an email or phone number with a password, or hands off to Sina
 * and QQ sign-in, and reports the outcome to its caller. Blocking login calls run on worker
 * threads and post numbered messages to LoginHandler with a 50 ms delay: 1 success, 2 server
 * failure, 3 no network, 4 bad username, 5 short password, 6 show loading. With the action
 * "com.jalvebex.view" it serves another app. It then uses the SNS login calls, skips saving the
 * user locally and answers the calling package by broadcast. Success can also arrive through
 * onActivityResult or onMsg2.
 */
package com.jalvebex.video.ui;

import android.accounts.AccountAuthenticatorActivity;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.userinfo.UserInfoProvider;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.net.UnknownHostException;

@SuppressWarnings("deprecation")
public class Activity_UserLogin extends AccountAuthenticatorActivity implements IMsgCallback
{
	/**
	 * Applied in onCreate before initViews calls setContentView, because the platform only accepts
	 * window features before content is set.
	 */
	private final int featureFlag=Window.FEATURE_NO_TITLE;
	private final int softInputMode=WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
	private EditText usernameInput=null;
	private EditText passwordInput=null;
	/**
	 * Built during field setup with the activity as context; attemptLogin rebuilds it if onDestroy
	 * has already released and nulled it.
	 */
	private UserManagerProvider userManagerProvider=new UserManagerProvider(Activity_UserLogin.this);
	/**
	 * Created while the activity is constructed on the main thread, so messages that worker
	 * threads post through send() are handled there.
	 */
	private LoginHandler handler=new LoginHandler();
	private LinearLayout loadingView=null;
	/**
	 * Read from the "appkey" extra; it stays null when absent and is passed as-is to every login
	 * call and to postXML2Server.
	 */
	private String appKey=null;
	/**
	 * Defaults to 0 without extras; forwarded to QQ login and to LoginManager.onActivityCallBack.
	 */
	private int requestCode=0;
	private UserManager userManager=new UserManager();
	private Config config=null;
	private boolean loggedIn=false;
	private long currentTime=0;
	/**
	 * Error and validation toasts only show when at least 5000 ms separate currentTime from this;
	 * e.g. a toast at 7000 and a retry at 10000 gives 3000, so the second toast is suppressed.
	 */
	private long lastToastTime=0;
	private boolean waitingResult=true;
	/**
	 * True between onPause and onResume; success and validation toasts are skipped while set.
	 */
	private boolean paused=false;
	private String[] tokenInfo=null;
	/**
	 * Starts from the stored login type; 0 means account login, and onNewIntent sets 1. It is
	 * reported in onDestroy and gates the username prefill.
	 */
	private int loginModel=SharedPreference_Manager.getInstance().getLoginType();
	private String callbackId=null;//消息反馈
	private boolean fromIntent=false;//是否来自其它App
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Config reads the application context, which exists only once the activity is attached.
		config=new Config(this);
		// Must precede setContentView in initViews, or the no-title feature would be rejected.
		requestWindowFeature(featureFlag);
		getWindow().setSoftInputMode(softInputMode);
		KasLog.debug("Activity_Login", "onCreate");
		Intent intent=getIntent();
		Bundle extras = intent.getExtras();
   		// Without extras appKey stays null and requestCode stays 0.
   		if (extras != null)
   		{
   			appKey=extras.getString("appkey");
   			requestCode=extras.getInt("requestCode");
   		}
   		//接口调用模式
		if(intent.getAction()!=null&& intent.getAction().compareTo("com.jalvebex.view")==0)
		{
			KasLog.debug("Activity_Login", "from intent com.jalvebex.view!");
	   		fromIntent=true;
	   		// Static field, so the action remains set for every later UserManagerProvider in this
	   		// process.
	   		UserManagerProvider.authAction="openauth.login";
	   		// Must run before any login call so LoginManager has a server address.
	   		configAuthServer();
			
			if(isUserLoggedIn())
			{//如果用户已经登录,直接跳转
				KasLog.debug("Activity_Login", "Kas user already logined, just do in backgroud");
				//获取本地登录信息，返回给调用App
				int loginType = SharedPreference_Manager.getInstance().getLoginType();
				Intent i=new Intent();
				i.setAction("com.jalvebex.loginbackgroud");
				i.putExtra("kas_logintype", loginType);
				// Type 0 is account login; the SNS branch maps 1 to the Sina token and both 2 and
				// -1 to the QQ token.
				if(loginType==0)
				{//账户登录
					String account= SharedPreference_Manager.getInstance().getAccount();
					String pwd= SharedPreference_Manager.getInstance().getPassword();
					i.putExtra("kas_account", account);
					i.putExtra("kas_pwd", pwd);
				}
				else
				{//SNS登录
					String[] snsinfo=null;
					switch(loginType)
					{
					case 1:
						snsinfo= SharedPreference_Manager.getInstance().getSinaAuth();
						break;
					case 2:
						snsinfo= SharedPreference_Manager.getInstance().getQqAuth();
						break;
					case -1:
						snsinfo= SharedPreference_Manager.getInstance().getQqAuth();
						break;
					}
					// The stored SNS array is read positionally as user id, token and expiry.
					String userId=snsinfo[0];
					String token=snsinfo[1];
					String expirein=snsinfo[2];
					i.putExtra("kas_userid", userId);
					i.putExtra("kas_token", token);
					i.putExtra("kas_expirein", expirein);
				}
				i.setPackage(getCallingPackage());//只发给调用的App
				// getCallingPackage is null unless the activity was started for a result; then
				// nothing is broadcast, but the activity still finishes.
				if(i.getPackage()!=null)
					sendBroadcast(i);
				finish();
				// Returning here skips callback registration and the views, so callbackId stays
				// null and onDestroy skips removeCallback.
				return;
			}
		}
		callbackId=MsgManager.getInstance().addCallback(this);
		initViews();
	}
	
	/**
	 * 是否登录
	 * @return true:已登录；false：未登录
	 */
	private boolean isUserLoggedIn()
	{
		boolean isLogined=false;
		UserManager um = Config.getUserManager();
	    // Only login state 1 counts; a missing shared user manager means not logged in.
	    if(um!=null&&um.getLoginState()==1)
	    {
			isLogined=true;
	    }
		return isLogined;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		KasLog.debug("Activity_Login", "onDestroy");
		if (callbackId != null)
		{
			MsgManager.getInstance().removeCallback(callbackId);
			callbackId=null;
		}
		// External callers were answered by broadcast, so only in-app callers get LoginManager's
		// callback.
		if(!fromIntent)
			LoginManager.onActivityCallBack(loggedIn,requestCode,loginModel);
		if(handler!=null)
		{
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
			handler.removeMessages(6);
			// Clearing pending messages and nulling the handler makes later send() calls from
			// still-running worker threads do nothing.
			handler=null;
		}
		if(userManagerProvider!=null)
		{
			userManagerProvider.release();
			userManagerProvider=null;
		}
	    if(usernameInput!=null)
	    	usernameInput=null;
	    if(passwordInput!=null)
	    	passwordInput=null;
		if(userManager!=null)
		{
			userManager=null;
		}
		if(config!=null)
		{
			config=null;
		}
	}
	private void hideSoftInput()
	{
		KasUtil.hideSoftKeyboard(Activity_UserLogin.this);
	}

	private void initViews()
	{
		setContentView(R.layout.um_login);
		loadingView=(LinearLayout)findViewById(R.id.um_login_loading);
		loadingView.setVisibility(View.GONE);
		usernameInput = (EditText) findViewById(R.id.um_login_username);
		passwordInput = (EditText) findViewById(R.id.um_login_password);
		TextView tvTitle=(TextView)findViewById(R.id.tv_title);
		tvTitle.setFocusable(true);
		tvTitle.setText(R.string.um_app_name);
		tvTitle.setOnClickListener(finishClickListener);
		String logname=SharedPreference_Manager.getInstance().getAccount();
		//显示历史用户名
		if(logname!=null&&!logname.equals("")&& loginModel==0)
			usernameInput.setText(logname);
		Button loginBt=(Button)findViewById(R.id.um_login);
		loginBt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				attemptLogin();
			}
		});
		//新浪微博登录
		RelativeLayout rlSina=(RelativeLayout)findViewById(R.id.rl_weibo);
		rlSina.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(KasUtil.isNetworkAvailable())
				{
					// onNewIntent reads the stored Sina auth and logs in with it when a new intent
					// reaches this activity.
					WeiboManager.getInstance().loginSina(Activity_UserLogin.this, Activity_UserLogin.class);
				}
				else
				{
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(Activity_UserLogin.this, R.string.s_no_wifi, 0).show();
				}
			}
		});
		//QQ登录
		RelativeLayout rlQQ=(RelativeLayout)findViewById(R.id.rl_qq_weibo);
		rlQQ.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				if(KasUtil.isNetworkAvailable())
				{
					// Passes type 2 and the caller's requestCode; results come back through
					// onActivityResult, which forwards them to WeiboManager.
					WeiboManager.getInstance().loginQq(Activity_UserLogin.this, 2, requestCode);
				}
				else
				{
					Toast.makeText(Activity_UserLogin.this, R.string.s_no_wifi, 0).show();
				}
			}
		});
        
		passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
			{
				// 6 is EditorInfo.IME_ACTION_DONE; returning false still lets the editor's default
				// action run.
				if (6 == id)
				{
					attemptLogin();
				}
				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to WeiboManager first; only request code 129 is also handled here.
		WeiboManager.dispatchActivityResult(requestCode, resultCode, data);//转交WeiboManager处理
		KasLog.debug("Activity_Login", "---onActivityResult---");
		waitingResult=false;
		switch(requestCode)
		{
		case 129:
			try
			{
				if (resultCode == Activity.RESULT_OK)
				{
					loggedIn = true;
					String userState=null;
					String nickname=null;
					// A missing "userid" leaves 0, so um stays null and broadcastUserInfo only
					// logs an error.
					long userId=0;
					String needPost = null;
					//QQ
					if(data!=null)
					{
						Bundle e = data.getExtras();
						if (e != null)
						{
							userState = e.getString("userState");
							// The extra key is read exactly as "neetPost".
							needPost = e.getString("neetPost");
							nickname = e.getString("nickname");
							userId = e.getLong("userid");
						}
					}
					loginModel=0;
					if (needPost != null && needPost.equals("1"))
						postUserInfoToServer();
					UserManager um=null;
					if(0!=userId)
					{
						um=new UserManager();
						um.setUserId(userId);
						um.setNickname(nickname);
					}
					KasLog.debug("Activity_Login", "userState="+userState);
					// Without extras userState is null and this call throws; the catch below
					// finishes the activity. States 0, 2 and 3 finish with RESULT_OK, while state
					// 1 or any other value keeps the screen open.
					if (userState.equals("0"))
					{
						setResult(Activity.RESULT_OK);
						broadcastUserInfo(um);//广播信息
						finish();
					}
					else if (userState.equals("1"))
					{
						waitingResult=true;
					}
					else if (userState.equals("2"))
					{
						setResult(Activity.RESULT_OK);
						broadcastUserInfo(um);//广播信息
						finish();
					}
					else if (userState.equals("3"))
					{
						setResult(Activity.RESULT_OK);
						broadcastUserInfo(um);//广播信息
						finish();
					}
				}
				else if (resultCode == Activity.RESULT_CANCELED)
				{
					waitingResult=true;
				}
				break;
			} 
			catch (Exception e)
			{
				e.printStackTrace();
				finish();
			}
			break;
		}
		
		KasLog.debug("Activity_Login", "---onActivityResult  Finish---");
	}
	
		@Override
		protected void onResume()
		{
			paused=false;
			super.onResume();
		    kasAnalyse.logSimpleEvent("VIEW_UserLogin");
		}
		@Override
		protected void onPause()
		{
			paused=true;
			super.onPause();
		}

	@Override
	protected void onNewIntent(Intent intent)
    {
		super.onNewIntent(intent);
		// Shows the loading view at once; the worker posts message 6 again after 50 ms.
		handler.sendMessage(handler.obtainMessage(6));
		tokenInfo=SharedPreference_Manager.getInstance().getSinaAuth();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				if (handler != null)
					handler.sendMessageDelayed(handler.obtainMessage(6), 50L);
				try
				{
					// Both calls use type 1 with the Sina user id, token and expiry; only
					// UnknownHostException is caught, which leaves the previous userManager in
					// place.
					if(fromIntent)
						userManager = userManagerProvider.loginBySns(1,tokenInfo[0] ,tokenInfo[1] ,tokenInfo[2] ,appKey,Config.getIp(Activity_UserLogin.this),Config.getClientInfo(Activity_UserLogin.this));
					else
						userManager = userManagerProvider.loginByAccount(1,tokenInfo[0] ,tokenInfo[1] ,tokenInfo[2] ,appKey,Config.getIp(Activity_UserLogin.this),Config.getClientInfo(Activity_UserLogin.this));
				} 
				catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
				if (userManager != null &&userManager.getResultCode() == 0)
				{
					if (handler != null)
					{
						// Setting 1 makes LoginHandler case 1 skip the account-only bookkeeping.
						loginModel=1;
						handler.sendMessageDelayed(handler.obtainMessage(1), 50L);
						if(!fromIntent)//自身用户才保存
							Config.saveUserManager(userManager);
					}
				}
				else if (handler != null)
				{
					handler.sendMessageDelayed(handler.obtainMessage(2), 50L);
				}
			}
		}).start();
    }
	
	private void postUserInfoToServer()
	{
		KasLog.error("Activity_Login", "postUserInfoToServer");
		// Fire-and-forget: the upload runs on its own thread and its result is never reported
		// back.
		new Thread(new Runnable()
		{
		    @Override
			public void run()
			{  
		    	UserInfoProvider userInfoProvider=new UserInfoProvider(Activity_UserLogin.this);
		    	userInfoProvider.postXML2Server(0, appKey);
			} 
		 }).start();
	}
	
	private class LoginHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			KasLog.info("Activity_Login" ,"LoginHandler msg = "+msg.what);
			try
			{
				
			switch (msg.what)
			{
			case 1:
				loggedIn = true;
				// Account logins also upload user info when needPost is "1". They record the last
				// login time with the login id, which is null unless login state is 1, and the
				// current login time.
				if(loginModel==0)
				{
					if (userManager.getNeedPost() != null && userManager.getNeedPost().equals("1"))
						postUserInfoToServer();
					String id=null;
					if(userManager!=null&&userManager.getLoginState()==1)
						id=userManager.getLoginId();
					Config.saveLastLoginTime(Activity_UserLogin.this,0,id);
					Config.setLoginTime(System.currentTimeMillis());
					KasLog.debug("Activity_Login", "UserState="+userManager.getUserState());
				}
				if(!paused)
					Toast.makeText(Activity_UserLogin.this, R.string.um_succeed_login, 0).show();
				setResult(Activity.RESULT_OK);
				broadcastUserInfo(userManager);//广播信息
				finish();
				break;
			case 2:
				loadingView.setVisibility(View.GONE);
				if(userManager!=null)
				{
					// The same 5000 ms throttle as the other error toasts; focus still moves even
					// when the toast is suppressed.
					if((currentTime-lastToastTime)>=5000L)
					{
						if(config!=null)
							LoginManager.showErrorToast(Activity_UserLogin.this, userManager.getResultCode());
						lastToastTime=currentTime;
					}
					// Result code 1106 moves focus to the password field; any other code moves it
					// to the username.
					if(1106==userManager.getResultCode())
						passwordInput.requestFocus();
					else
						usernameInput.requestFocus();
				}
				else
				{
					if((currentTime-lastToastTime)>=5000L)
					{
						if(config!=null)
							LoginManager.showErrorToast(Activity_UserLogin.this, 9000);
						lastToastTime=currentTime;
					}
				}
				break;
			case 3:
				loadingView.setVisibility(View.GONE);
				// showDialog on a finishing activity is skipped; id 1 builds the network error
				// dialog in onCreateDialog.
				if (!isFinishing())
				{
					showDialog(1);
				}
				break;
			case 4:
				usernameInput.requestFocus();
				if((currentTime-lastToastTime)>=5000L)
				{
					if(!paused)
						Toast.makeText(Activity_UserLogin.this, R.string.um_username_info, 0).show();
					lastToastTime=currentTime;
				}
				break;
			case 5:
				passwordInput.requestFocus();
				if((currentTime-lastToastTime)>=5000L)
				{
					if(!paused)
						Toast.makeText(Activity_UserLogin.this, R.string.um_password_info, 0).show();
					lastToastTime=currentTime;
				}
				break;
			case 6:
				hideSoftInput();
				loadingView.setVisibility(View.VISIBLE);
				break;
			}
			}
			catch(Exception e)
			{
				// Any exception while handling a message is only logged, leaving the screen as it
				// was.
				e.printStackTrace();
			}
		}

	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		// Only ids 1 and 3 build dialogs; others return null. Their empty button listeners just
		// let the dialog close.
		switch (id)
		{
		case 1:
			dialog = new AlertDialog.Builder(Activity_UserLogin.this).setTitle(R.string.um_network_error)
					.setMessage(R.string.um_Internet).setIcon(R.drawable.um_indicator_input_error).setPositiveButton(R.string.um_confirm,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(Activity_UserLogin.this).setTitle(R.string.um_username_or_password_wrong).setMessage(R.string.um_network_usage).setPositiveButton(R.string.um_confirm,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).create();
			break;
		default:
			break;
		}
		return dialog;
	}
	@Override
	public void onMsg2(IMsg msg)
	{
		switch (msg.getType())
		{
		case TYPE_USERMANAGER_LOGIN:
			KasLog.debug("Activity_Login", ">>>>>>>>>>>>TYPE_USERMANAGER_LOGIN,requestCode="+msg.getExtra());
			// Code 0 means success and the data is the login model as an Integer; the rest mirrors
			// LoginHandler case 1.
			if (0 == msg.getCode())
			{
				loggedIn = true;
				loginModel=(Integer)msg.getData();
				if(loginModel==0)
				{
					if (userManager.getNeedPost() != null && userManager.getNeedPost().equals("1"))
						postUserInfoToServer();
					String id=null;
					if(userManager!=null&&userManager.getLoginState()==1)
						id=userManager.getLoginId();
					Config.saveLastLoginTime(Activity_UserLogin.this,0,id);
					Config.setLoginTime(System.currentTimeMillis());
					KasLog.debug("Activity_Login", "UserState="+userManager.getUserState());
				}
				if(!paused)
					Toast.makeText(Activity_UserLogin.this, R.string.um_succeed_login, 0).show();
				setResult(Activity.RESULT_OK);
				broadcastUserInfo(userManager);//广播信息
				finish();
			}
			else
			{
				//其它模块请求登录失败，对方关闭
				if(msg.getExtra()==144&&msg.getCode()==-1)
					finish();
				KasLog.error("Activity_Login", "login failed");
			}
			break;
		}
	}
	
	
	private void attemptLogin()
	{
		// Stamp used by the 5000 ms toast throttle in LoginHandler.
		currentTime=System.currentTimeMillis();
		KasLog.debug("Activity_Login", "currentTime="+currentTime);
		// Recreated here in case onDestroy released them while the activity is still reachable.
		if(userManagerProvider==null)
			userManagerProvider=new UserManagerProvider(Activity_UserLogin.this);
		if(userManager==null)
			userManager=new UserManager();
		new Thread
		(
			new Runnable()
			{
				@Override
				public void run()
				{
					//用户名须为邮箱或手机号码
					if((userManagerProvider.isValidEmail(usernameInput.getText().toString().trim())&&usernameInput.getText().toString().trim().length()<=50)
							||(usernameInput.getText().toString().trim().length()!=0&&userManagerProvider.isValidPhone(usernameInput.getText().toString().trim())))
					{
						//密码长度最少6位
						if (passwordInput.getText().toString().length()<6)
						{
							send(5);
						}
						else if(!userManagerProvider.isNetworkAvailable())
						{
							send(3);
						}
						else
						{
							// Shows the loading view before the blocking network call.
							send(6);
							try
							{
								if(fromIntent)
									userManager = userManagerProvider.loginBySns(usernameInput.getText().toString().trim() ,passwordInput.getText().toString().trim() ,appKey,Config.getIp(Activity_UserLogin.this),Config.getClientInfo(Activity_UserLogin.this));
								else
									userManager = userManagerProvider.loginByAccount(usernameInput.getText().toString().trim() ,passwordInput.getText().toString().trim() ,appKey,Config.getIp(Activity_UserLogin.this),Config.getClientInfo(Activity_UserLogin.this));
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// A null userManager, left by an exception on a first attempt, or a
							// non-zero result code posts message 2.
							if (userManager != null && userManager.getResultCode() ==0)
							{
								if(handler!=null)
								{
									loginModel=0;
									send(1);
									// Only the app's own users are saved into Config; external
									// callers' accounts are not stored.
									if(!fromIntent)//自身用户才保存
										Config.saveUserManager(userManager);
								}
							}
							else
							{
								send(2);
							}
						}
					}
					else
					{
						send(4);
					}
				}
			}
		).start();
	}

	private void send(int what)
	{
		// Local copy so a concurrent onDestroy nulling the field cannot break the check-then-use.
		LoginHandler h=handler;
		if(h!=null)
			h.sendMessageDelayed(h.obtainMessage(what), 50L);
	}
    
	private void broadcastUserInfo(UserManager um)
	{
		// Only external callers get the profile broadcast; the user id is sent as a string and
		// only to the calling package.
		if(um==null)
			Config.Alog.logError("Activity_Login", "um is null!");
		else if(fromIntent)
		{
		   Intent mIntent=new Intent();
		   mIntent.setAction("com.jalvebex.BROWSER");
		   mIntent.putExtra("kas_gender", um.getGender());//性别
		   mIntent.putExtra("kas_headicon", um.getHeadIcon());
		   mIntent.putExtra("kas_headicon400x400", um.getHeadIcon400());
		   mIntent.putExtra("kas_nickname", um.getNickname());
		   mIntent.putExtra("kas_signature", um.getSignature());
		   mIntent.putExtra("kas_userid", String.valueOf(um.getUserId()));
		   mIntent.putExtra("kas_age", um.getAge());
		   mIntent.putExtra("kas_birthday", um.getBirthday());
		   mIntent.putExtra("kas_city", um.getCity());
		   mIntent.putExtra("kas_token", um.getToken());
		   mIntent.setPackage(getCallingPackage());//只发给调用的App
		   if(mIntent.getPackage()!=null)
			   sendBroadcast(mIntent);
		}
	}
	
	private final View.OnClickListener finishClickListener = new View.OnClickListener() 
	{  
       @Override
		public void onClick(View v)
       {  
    	   // Tapping the title closes the screen, which triggers onDestroy's reporting.
    	   finish();
       }  
	};
	
	/**
	 * 初使化想认证接口
	 */
	private void configAuthServer()
	{
   		// Reads an optional config file from external storage; a missing or unreadable file leaves
   		// fileStr null and selects the default server.
   		String sdCard=Environment.getExternalStorageDirectory().getAbsolutePath()+"/jalvebex/kaixun.kas";
   		File f=new File(sdCard);
   		String fileStr=null;
   		if(f!=null&&f.exists())
   			fileStr=KasUtil.readFile(sdCard);
   		//开发模式或SD配置不存在
   		if(fileStr==null)
   		{
   			fileStr="auth.service.example:80";
   		}
   		else
   		{
   			// The file is split on CRLF and its second line is used only when there are at least
   			// three lines; e.g. "a\r\nb\r\nc" gives "b", while two lines fall back to the default.
   			String str[]=fileStr.split("\r\n");
   			if(str!=null&&str.length>=3)
   				fileStr=str[1];
   			else
   				fileStr="auth.service.example:80";
   		}
   		LoginManager.setAuthServer(fileStr);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics attaches on each start; onStop restarts its session.
		kasAnalyse.attach(this);
	}
	@Override
	protected void onStop()
	{
		super.onStop();
		kasAnalyse.restartSession(this);
	}
}
