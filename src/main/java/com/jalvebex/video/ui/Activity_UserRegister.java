/*
 * Runs the account sign-up screen. It checks the typed username, nickname, password and
 * confirmation on a background thread, then calls the provider's register method. Each outcome is
 * posted back to the main thread as a numbered message to RegisterHandler, which moves focus,
 * shows toasts or dialogs, or finishes the activity. Repeated toasts are held back by comparing
 * lastActionTime with lastToastTime. On success the user data is returned to the caller through
 * setResult and stored in Config, SNSManager and the shared preferences.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

public class Activity_UserRegister extends Activity {
	
	/**
	 * Result code from register that gets its own "username exists" toast in message 11 instead of
	 * the generic error toast.
	 */
	private final int usernameExistCode = 1106;
	/**
	 * Id passed to showDialog; onCreateDialog builds the network error dialog only for this value
	 * and returns null for any other id.
	 */
	private final int networkErrorDialogId = 2;
	private UserManagerProvider userProvider = new UserManagerProvider(this);
	
	private EditText usernameEdit = null;
	private EditText passwordEdit = null;
	private EditText passwordConfirmEdit = null;
	private EditText nicknameEdit = null;
	private Button okButton = null;
	private Button backButton = null;
	private CheckBox agreementCheckBox = null;
	private TextView agreementText = null;	
	private RegisterHandler handler = new RegisterHandler();
	private String appKey = null;
	private LinearLayout loadingLayout = null;
	private UserManager userManager = new UserManager();
	private Config config = null;
	private boolean canShowAgreement = true;
	/**
	 * Time of the latest register attempt, set in startRegister; lastToastTime starts at 0, so the
	 * first validation message always produces a toast.
	 */
	private long lastActionTime = 0;
	private long lastToastTime = 0;
	private boolean paused = false;
	/**
	 * Volatile because startRegister sets it on the main thread and the worker thread clears it;
	 * while it is true, further register requests return at once.
	 */
	private volatile boolean registering = false;
	
	private Dialog termsDialog = null;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {			

		super.onCreate(savedInstanceState);
		// Config reads the application context, which exists only once the activity is attached.
		config=new Config(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		KasLog.debug("Activity_UserRegister", "onCreate");
		setContentView(R.layout.um_register);
		bindViews();	
		loadingLayout.setVisibility(View.GONE);

		Bundle bData = this.getIntent().getExtras();
		if (null != bData)
		{
			appKey = bData.getString("appkey");
		}
		
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(R.string.um_title_register);
		tv.setOnClickListener(finishClickListener);
		
		passwordConfirmEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	if (EditorInfo.IME_ACTION_DONE == actionId)
	        	{
		        	startRegister();
	        	}
	            return false;
	        }
	    });
		
		bindClickListeners();
	};
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		KasLog.debug("Activity_UserRegister", "onDestroy");
		
		// Nulling the handler after removing its queued codes makes handleMessage ignore anything
		// already dispatched, and makes the worker thread skip its sends and the register call.
		if(null != handler)
		{
			handler.removeMessages(5);
			handler.removeMessages(6);
			handler.removeMessages(7);
			handler.removeMessages(8);
			handler.removeMessages(9);
			handler.removeMessages(10);
			handler.removeMessages(11);
			handler.removeMessages(12);
			handler.removeMessages(13);
			handler.removeMessages(15);
			handler.removeMessages(16);
			handler.removeMessages(17);
			handler.removeMessages(19);
			handler.removeMessages(20);
			handler.removeMessages(18);
			handler = null;			
			KasLog.debug("Activity_UserRegister", "handler="+handler);
		}
		if (null != termsDialog)
		{
			termsDialog.dismiss();
			termsDialog = null;
		}
		if (null != userProvider)
		{
			userProvider = null;
			KasLog.debug("Activity_UserRegister", "provider="+userProvider);
		}
		if (null != userManager)
		{
			userManager = null;
			KasLog.debug("Activity_UserRegister", "manager="+userManager);
		}
		if (null != config)
		{
			config = null;
		}
	}
	
	@Override
	protected void onResume()
	{
		// Re-enables the terms dialog after the activity comes back, since it may have been left
		// hidden with canShowAgreement still false.
		canShowAgreement = true;
		// While paused, the toast branches still move lastToastTime but show nothing, so a
		// throttled message is dropped rather than delayed.
		paused = false;
		super.onResume();//最后调用
	}
	
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}
	
	private void hideSoftKeyboard() {
		KasLog.error("Activity_UserRegister", "hideSoftKeyborad");
		KasUtil.hideSoftInput(this);
    }
	
	/**
	 * 给各按钮添加事件
	 */
	private void bindClickListeners()
	{
		agreementText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != handler)
				{
					handler.sendMessageDelayed(handler.obtainMessage(5), 50);
				}
			}
		});
	
		
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startRegister();
			}
		});
		
		
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Message 13 only finishes the activity; the 50 ms delay routes it through the
				// handler like every other action.
				if(backButton.isClickable())
				{
					if (null != handler)
					{
						handler.sendMessageDelayed(handler.obtainMessage(13), 50);
					}
				}
			}
		});
	}
	
	private void bindViews()
	{
		usernameEdit = (EditText)findViewById(R.id.um_username);		
		passwordEdit = (EditText)findViewById(R.id.um_password);
		passwordConfirmEdit = (EditText)findViewById(R.id.um_password_confirm);
		nicknameEdit = (EditText)findViewById(R.id.um_nickname);
		okButton = (Button)findViewById(R.id.um_ok_btn);
		backButton = (Button)findViewById(R.id.um_back);
		agreementCheckBox = (CheckBox)findViewById(R.id.um_register_box);
		agreementText = (TextView)findViewById(R.id.um_agreement);	
		loadingLayout = (LinearLayout)findViewById(R.id.um_login_loading);
	}
	
	private void setLoginResult()
	{
		KasLog.error("Activity_UserRegister", "backToLogin----");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// These extras are attached for the caller, but the intent is only used when a token is
		// present; otherwise the result is RESULT_CANCELED with no data.
		bundle.putString("userState", userManager.getUserState());
		bundle.putString("neetPost", userManager.getNeetPost());
		bundle.putString("nickname", userManager.getNickname());
		bundle.putLong("userid", userManager.getUserId());
		intent.putExtras(bundle);
		
		if (null != userManager.getToken())
		{
			setResult(RESULT_OK, intent);
		}
		else
		{
			setResult(RESULT_CANCELED, null);
		}
	}
	
	private View.OnClickListener finishClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Through showDialog the activity builds this dialog once and reuses it; the empty
		// negative-button listener relies on AlertDialog dismissing itself when a button is
		// pressed.
		switch(id) {
		case networkErrorDialogId:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.um_network_error)
			.setMessage(R.string.um_Internet)
			.setIcon(R.drawable.um_indicator_input_error)
			.setNegativeButton(R.string.um_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}
	
	private class RegisterHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Messages delivered after onDestroy nulled the field are dropped, because the views
			// and userManager may already be released.
			if (null == Activity_UserRegister.this.handler)
			{
				return;
			}
			// toasts are shown at most once per 5000 ms of register attempts
			switch(msg.what) {
			case 5: // show terms of use
				// canShowAgreement stops repeated taps from re-showing an open dialog; only the
				// dialog's OK button or onResume sets it back to true.
				if (canShowAgreement)
				{
					showTermsDialog();
					canShowAgreement = false;
				}
				break;
			case 6: // invalid username
				usernameEdit.requestFocus();
				// Example: a toast at time t sets lastToastTime to t. A retry at t+3000 gives
				// 3000, under 5000, so only the focus moves. A retry at t+6000 shows the toast
				// again.
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.um_username_info, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 7: // password length out of range
				passwordEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.um_password_info, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 8: // passwords differ
				passwordConfirmEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.um_password_diff, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 9: // terms not accepted
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.um_service_provision, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 10: // network unavailable
				usernameEdit.requestFocus();
				loadingLayout.setVisibility(View.GONE);
				if (!isFinishing())
					showDialog(networkErrorDialogId);
				break;
			case 11: // register failed
				usernameEdit.requestFocus();
				loadingLayout.setVisibility(View.GONE);
				// userManager holds whatever register returned, so it is null when register
				// returned null.
				if(userManager != null)
				{
					if(lastActionTime-lastToastTime>=5000L)
					{
						if (userManager.getResultCode() == usernameExistCode)
						{
							if (!paused)
							{
								Toast.makeText(Activity_UserRegister.this, R.string.um_register_username_exit, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							LoginManager.showErrorToast(Activity_UserRegister.this, userManager.getResultCode());
						}
						lastToastTime = lastActionTime;
					}
				}
				else
				{
					// In this branch userManager is null, so the 1006 check cannot match and code
					// 9000 goes to showErrorToast.
					if(lastActionTime-lastToastTime>=5000L)
					{
						if(userManager != null && userManager.getResultCode()==1006)
						{
							LoginManager.showErrorToast(Activity_UserRegister.this, userManager.getResultCode());
						}
						else
						{
							LoginManager.showErrorToast(Activity_UserRegister.this, 9000);
						}
						lastToastTime = lastActionTime;
					}
				}
				break;
			case 12: // register succeeded
				// setLoginResult runs before finish so the caller gets the result. Message 12 is
				// sent for result code 0 or 1005; 0 shows the success toast, and 1005 takes the
				// error-toast path while still finishing.
				setLoginResult();
				if (userManager != null && userManager.getResultCode() == 0)
				{
					Toast.makeText(Activity_UserRegister.this, R.string.um_succeed_register, Toast.LENGTH_SHORT).show();							
				}
				else
				{
					LoginManager.showErrorToast(Activity_UserRegister.this, userManager.getResultCode());
				}
				finish();
				break;
			case 13: // back
				finish();
				break;
			case 15: // network error dialog
				if (!isFinishing())
					showDialog(networkErrorDialogId);
				break;
			case 16: // registering
				hideSoftKeyboard();
				// The loading layout stays visible until message 10 or 11 hides it, or message 12
				// finishes the screen.
				loadingLayout.setVisibility(View.VISIBLE);
				break;
			case 17: // invalid password
				passwordEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.um_login_password_invalid, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 18: // empty nickname
				nicknameEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.STR_NICKNAME_NULL, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 19: // nickname too long
				nicknameEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.STR_NICKNAME_TOLONG, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			case 20: // invalid nickname
				nicknameEdit.requestFocus();
				if(lastActionTime-lastToastTime>=5000L)
				{
					if (!paused)
					{
						Toast.makeText(Activity_UserRegister.this, R.string.STR_NICKNAME_ERROR, Toast.LENGTH_SHORT).show();
					}
					lastToastTime = lastActionTime;
				}
				break;
			default:
				break;
			}
		}
	}
	
	private void showTermsDialog()
	{
		// The dialog and its view are built once and kept in termsDialog; later calls only show it
		// again. onDestroy dismisses it.
		if (termsDialog == null)
		{
			termsDialog = new Dialog(this, R.style.Theme_Dialog_Alert);
			//得到打开对话框的View及其控件
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.um_alertview,  null);
			termsDialog.setContentView(view);
			TextView tv = (TextView)view.findViewById(R.id.um_Term_of_use);
			tv.setText(getResources().getText(R.string.um_term_of_use));
			Button btn = (Button)view.findViewById(R.id.um_Term_of_use_ok);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					canShowAgreement = true;
					// Sets canShowAgreement back to true so that the next tap on the agreement
					// text can show the dialog again.
					termsDialog.dismiss();
				}
			});
		}
		termsDialog.show();
	}
	
	private void sendCode(int code)
	{
		// Reads the field once so that onDestroy cannot null it between the null check and the
		// send; a null handler drops the code silently.
		RegisterHandler h = handler;
		if (null != h)
		{
			h.sendMessageDelayed(h.obtainMessage(code), 50);
		}
	}
	
	private void startRegister()
	{
		if (registering)
		{
			return;
		}
		registering = true;
		// Every attempt moves lastActionTime forward, so the 5000 ms toast throttle is measured
		// between attempts, not between messages.
		lastActionTime = System.currentTimeMillis();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Copied to a local because onDestroy may null the field while this thread is
				// running.
				final UserManagerProvider userProvider = Activity_UserRegister.this.userProvider;
				if (userProvider != null)
				{
					// A username passes if it is a valid username of at most 50 trimmed
					// characters, or a non-empty valid account name. Otherwise message 6 is sent.
					if ((userProvider.isValidUsername(usernameEdit.getText().toString().trim()) 
							&& usernameEdit.getText().toString().trim().length()<=50)
							|| (usernameEdit.getText().toString().trim().length() != 0
							&& userProvider.isValidAccountName(usernameEdit.getText().toString().trim())))
					{
						// Checks run in a fixed order: nickname (18, 19, 20), password characters
						// (17), length (7), confirmation (8), terms box (9), network (10). Only
						// the first failure is reported.
						if (validateNickname() != 0)
						{
							int msgCode = validateNickname();
							if (null != handler)
							{
								sendCode(msgCode);
							}
						}
						else if (userProvider.hasInvalidPasswordChars(passwordEdit.getText().toString()))
						{
							if (null != handler)
							{
								sendCode(17);
							}
						}
						else
						{
							// Example: a 5-character password fails with message 7, and so does
							// one of 27 characters; lengths 6 through 26 go on to the confirmation
							// check.
							if (passwordEdit.getText().toString().length()<6 || passwordEdit.getText().toString().length()>26)
							{
								if (null != handler)
								{
									sendCode(7);
								}
							}
							else if (!passwordEdit.getText().toString().equals(passwordConfirmEdit.getText().toString()))
							{
								if (null != handler)
								{
									sendCode(8);
								}
							}
							else if (!agreementCheckBox.isChecked())
							{
								if (null != handler)
								{
									sendCode(9);
								}
							}
							else
							{
								if (!userProvider.isNetworkAvailable())//判断网络不可用
								{
									if (null != handler)
									{
										sendCode(10);
									}
								}
								else
								{
									if (null != handler)
									{
										// Shows the loading layout and hides the keyboard before
										// the blocking register call on this thread.
										sendCode(16);
									}
									UserManager result = null;
									if (null != handler)
									{
										// This replaces userManager with whatever register
										// returns. A null return sends the failure message 11.
										result = userProvider.register(usernameEdit.getText().toString().trim(), 
											passwordEdit.getText().toString().trim(), nicknameEdit.getText().toString().trim(),
											appKey, Config.getClientId(Activity_UserRegister.this), Config.getChannelId(Activity_UserRegister.this));
										// Written from the worker thread and read by the handler
										// on the main thread in messages 11 and 12.
										userManager = result;
									}
									// Both 0 and 1005 count as a registered account; any other
									// code, or a null result, sends message 11.
									if (result != null && (result.getResultCode() == 0 || 1005 == result.getResultCode()))
									{
										if(null != handler)
										{
											// Message 12 waits 50 ms before it is handled, so the
											// Config, SNSManager and preferences updates below are
											// usually finished by the time the handler reads the
											// result.
											sendCode(12);
											Config.setCurrentUser(result);
											SNSManager.getInstance().setToken(result.getToken());
											SharedPreference_Manager.getInstance().setUserId(String.valueOf(result.getUserId()), null);
										}
										// This return skips clearing registering, so further taps
										// are ignored until the activity finishes on message 12.
										return;
									}
									else
									{
										if(null != handler)
										{
											sendCode(11);
										}
									}
								}
							}
						}
					}
					else
					{
						if (null != handler)
						{
							sendCode(6);
						}
					}
				}
				// Reached on every failure path, and when the provider is already null, so the
				// user can try again.
				registering = false;
			}
		}).start();
	}
	
	private int validateNickname()
	{
		// Returns the message code for the first failed nickname rule, or 0 when it passes. Empty
		// and length checks use the trimmed text, while isValidNickname gets the raw text.
		// Example: 31 characters after trimming returns 19.
		String nickname = nicknameEdit.getText().toString();
		if (nickname == null || nickname.trim().length() == 0)
		{
			return 18;
		}
		else if(nickname.trim().length() > 30)
		{
			return 19;
		}
		else if(!KasUtil.isValidNickname(nickname))
		{
			return 20;
		}
		return 0;
	}	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with onStop, so kasAnalyse.attach and kasAnalyse.restartSession are each called
		// once per visible period of the screen.
		kasAnalyse.attach(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		kasAnalyse.restartSession(this);
	}
}
