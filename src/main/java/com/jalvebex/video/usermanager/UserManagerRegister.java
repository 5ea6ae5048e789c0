/*
 * Runs the account registration screen: it reads a username, a password, its confirmation and an
 * agreement checkbox, checks them on a background thread and then calls the provider's register
 * method off the UI thread. The worker thread never touches widgets beyond reading text; it
 * reports each outcome by posting a numbered message to RegisterHandler, which runs on the main
 * thread and shows toasts, dialogs or the loading view. On success the handler saves the user,
 * replaces the system account, sets the activity result for the caller and finishes. onDestroy
 * drops pending messages and nulls the handler, so later posts from the worker are skipped.
 */
package com.jalvebex.video.usermanager;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SNSManager;

/**
 * 注册
 */
public class UserManagerRegister extends Activity {
	private EditText usernameInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	private CheckBox agreementCheckBox;
	private Button okButton;
	private Button backButton;
	private Button termsOkButton;
	private TextView agreementText;
	private LinearLayout loadingView;
	private View termsView;

	/**
	 * Dialog id handed to showDialog and matched in onCreateDialog; showDialog creates the dialog
	 * once and reuses it after that.
	 */
	private final int networkErrorDialogId = 2;

	private UserManagerProvider userManagerProvider = new UserManagerProvider(
			this);
	private RegisterHandler registerHandler = new RegisterHandler();
	private UserManager userManager = new UserManager();
	private Config config = new Config(this);
	/**
	 * Guards against stacking terms dialogs: cleared when one is shown, set again by its OK button
	 * or by onResume.
	 */
	private boolean canShowTerms = true;

	private String pendingAccountName = null;

	/**
	 * Time of the latest OK click; the handler compares it with lastToastTime so that at most one
	 * validation toast appears per 5000 ms of clicks.
	 */
	private long clickTime = 0;
	private long lastToastTime = 0;

	/**
	 * Volatile because the UI thread sets it and the worker thread clears it; it keeps a second OK
	 * click from starting a second register thread while one runs.
	 */
	private volatile boolean registering = false;

	private String appKey;

	private CustomDialog termsDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 软键盘不显示
		Config.Alog.info("UserManagerRegister", "onCreate");
		setContentView(R.layout.um_register);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.um_title);
		((TextView) findViewById(R.id.um_title)).setText(R.string.um_app_name);

		bindViews();
		loadingView.setVisibility(View.GONE);
		// get the app key
		Bundle data = this.getIntent().getExtras();
		if (null != data)
			appKey = data.getString("appkey");
		bindListeners();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Config.Alog.info("UserManagerRegister", "onDestroy");
		if (registerHandler != null) {
			// Message codes 5 to 17 are the only ones this activity posts, so removing 5..17 drops
			// every pending UI update before the handler is nulled.
			for (int i = 5; i < 18; i++) {
				registerHandler.removeMessages(i);
			}
			// The worker thread checks for a null handler before each post, so nulling it here
			// stops messages reaching a destroyed activity.
			registerHandler = null;
			Config.Alog.info("UserManagerRegister", "handler=" + registerHandler);
		}
		if (userManagerProvider != null) {
			userManagerProvider = null;
			Config.Alog.info("UserManagerRegister", "provider=" + userManagerProvider);
		}
		if (userManager != null) {
			userManager = null;
			Config.Alog.info("UserManagerRegister", "manager=" + userManager);
		}
		if (config != null) {
			config = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Config.Alog.info("UserManagerRegister", "---onConfigurationChanged---");
		// Reads the activity's own current orientation rather than newConfig, so CustomDialog can
		// call this to style a freshly inflated terms view.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (termsView != null && termsOkButton != null) {

				termsView.setBackgroundResource(R.drawable.um_dialog_bg);
				termsOkButton
						.setBackgroundResource(R.drawable.um_dialog_btn_bg);
			}
		} else // 横屏
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (termsView != null && termsOkButton != null) {
				termsView.setBackgroundResource(R.drawable.um_dialog_bg_land);
				termsOkButton
						.setBackgroundResource(R.drawable.um_dialog_btn_bg_land);
			}

		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onResume() {
		// if the user has registered and has logined, return to home page
		String user = null;

		// If an account already exists, the screen closes at once instead of letting the user
		// register again.
		Account account = kasAccountManager.getAccount(this);
		if (account != null) {

			user = account.name;
			kasAccountManager.getPassword2(this, account);

		}
		if (user != null) {
			this.finish();
		}
		canShowTerms = true;
		super.onResume();
	}

	private void hideSoftKeyboard() {

		Alog.d("UserManagerRegister", "hideSoftKeyborad");
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void bindListeners() {

		agreementText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (registerHandler != null) {
					registerHandler.sendMessageDelayed(
							registerHandler.obtainMessage(5), 50);
				}
			}
		});

		okButton.setOnClickListener(new OnClickListener() {

			public void onClick(final View v) {
				// The flag is cleared only in the worker's finally block, so every exit path,
				// including early returns, re-enables the button.
				if (registering) {
					return;
				}
				registering = true;
				clickTime = System.currentTimeMillis();

				Thread register = new Thread(new Runnable() {

					public void run() {
						try {
						// Copied into a local so onDestroy nulling the field mid-run does not
						// affect the checks below.
						final UserManagerProvider provider = userManagerProvider;
						if (provider != null) {
							// The name passes if it is a valid account name of at most 50
							// characters; otherwise it still passes when it is non-empty and a
							// valid phone number, so a name that fails the first check can succeed
							// through the second.
							if (!provider.isValidAccountName(usernameInput.getText()
									.toString().trim())
									|| usernameInput.getText().toString()
											.trim().length() > 50) {
								if (usernameInput.getText().toString().trim()
										.length() == 0
										|| !provider
												.isValidPhoneNumber(usernameInput.getText()
														.toString().trim())) {
									if (registerHandler != null) {
										registerHandler
												.sendMessageDelayed(
														registerHandler
																.obtainMessage(6),
														50);
									}
									return;
								}
							}

							// When isInvalidPassword is false the password must be 6 to 26
							// characters and equal to the confirmation; when it is true, code 17
							// is posted and registration stops.
							if (!provider.isInvalidPassword(passwordInput.getText()
									.toString())) {
								// Length is measured before trimming, although the password sent
								// to register is trimmed.
								if (passwordInput.getText().toString()
										.length() < 6
										|| passwordInput.getText().toString()
												.length() > 26) {
									if (registerHandler != null) {
										registerHandler
												.sendMessageDelayed(
														registerHandler
																.obtainMessage(7),
														50);
									}

									return;

								}

								if (!passwordInput
										.getText()
										.toString()
										.equals(passwordConfirmInput.getText()
												.toString())) {

									if (registerHandler != null) {
										registerHandler
												.sendMessageDelayed(
														registerHandler
																.obtainMessage(8),
														50);
									}

									return;

								}

							} else {

								if (registerHandler != null) {
									registerHandler.sendMessageDelayed(
											registerHandler.obtainMessage(17),
											50);
								}
									return;
							}

							// check the checkbox
							if (!agreementCheckBox.isChecked()) {
								if (registerHandler != null) {
									registerHandler.sendMessageDelayed(
											registerHandler.obtainMessage(9),
											50);
								}

								return;

							}

							if (!provider.isNetworkAvailable()) {
								if (registerHandler != null) {
									registerHandler.sendMessageDelayed(
											registerHandler.obtainMessage(10),
											50);
								}

								return;
							}

							// Code 16 hides the keyboard and shows the loading view before the
							// blocking register call starts.
							if (registerHandler != null) {
								registerHandler.sendMessageDelayed(
										registerHandler.obtainMessage(16), 50);
							}

							if (registerHandler != null) {
								userManager = provider
										.register(usernameInput
												.getText().toString().trim(),
												passwordInput.getText()
														.toString().trim(),
												appKey, Config
														.getClientInfo(UserManagerRegister.this));
							}

							// Because && binds tighter than ||, this reads as null OR (code is not
							// 0 AND not 1005); a result of 1005 therefore goes on to the success
							// path, code 12.
							if (userManager == null
									|| userManager.getResultCode() != 0
									&& 1005 != userManager
											.getResultCode()) {

								if (registerHandler != null) {
									registerHandler
											.sendMessageDelayed(
													registerHandler
															.obtainMessage(11),
													50);

								}

								return;
							}

							if (registerHandler != null) {
								registerHandler
										.sendMessageDelayed(
												registerHandler
														.obtainMessage(12),
												50);
								// These run right after posting 12, and the message is delivered
								// 50 ms later, so the shared UserManager and token are usually set
								// before the handler saves the user.
								Config.setUserManager(userManager);
								SNSManager.getInstance().setToken(userManager.getToken());
							}
						}
						} finally {
							registering = false;
						}
					}
				});

				register.start();

			}

		});

		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Posts 13 instead of finishing directly, so the finish runs through the same
				// handler queue as the other UI updates.
				if (backButton.isClickable()) {
					if (registerHandler != null) {
						registerHandler.sendMessageDelayed(
								registerHandler.obtainMessage(13), 50);
					}
				}

			}
		});

	}

	private void bindViews() {
		usernameInput = (EditText) findViewById(R.id.um_username);
		passwordInput = (EditText) findViewById(R.id.um_password);
		passwordConfirmInput = (EditText) findViewById(R.id.um_password_confirm);
		okButton = (Button) findViewById(R.id.um_ok_btn);
		backButton = (Button) findViewById(R.id.um_back);
		agreementCheckBox = (CheckBox) findViewById(R.id.um_register_box);
		agreementText = (TextView) findViewById(R.id.um_agreement);
		loadingView = (LinearLayout) findViewById(R.id.um_login_loading);

	}



	/**
	 * Sets the result the calling screen receives: the token, state fields and the trimmed phone
	 * number and password go in the extras, with RESULT_OK only when a token came back, otherwise
	 * RESULT_CANCELED with no data.
	 */
	private void returnToLogin() {
		Config.Alog.debug("UserManagerRegister", "backToLogin----");

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("Token", userManager.getToken());
		bundle.putString("userState", userManager.getUserState());
		bundle.putString("loginState", String.valueOf(userManager.getLoginState()));
		bundle.putString("smsServerphonum", userManager.getSmsServerPhoneNumber());
		bundle.putString("VerifyCode", userManager.getVerifyCode());
		bundle.putString("neetPost", userManager.getNeedPost());
		// To login page
		bundle.putString("phonum", usernameInput.getText().toString().trim());
		bundle.putString("Password", passwordInput.getText().toString().trim());
		intent.putExtras(bundle);
		if (userManager.getToken() != null) {
			UserManagerRegister.this.setResult(RESULT_OK, intent);
		} else {
			UserManagerRegister.this.setResult(RESULT_CANCELED, null);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// The confirm button's listener is empty; an AlertDialog button dismisses the dialog by
		// default, so tapping it just closes it.
		case networkErrorDialogId:
			AlertDialog.Builder builder = new AlertDialog.Builder(
                    UserManagerRegister.this);
			dialog = builder
					.setTitle(R.string.um_network_error)
					.setMessage(R.string.um_Internet)
					.setIcon(R.drawable.um_indicator_input_error)
					.setNegativeButton(R.string.um_confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).create();
			break;

		default:
			break;
		}

		return dialog;
	}

	/**
	 * Terms-of-use popup whose inflated view and OK button are stored in activity fields so
	 * orientation changes can restyle them.
	 */
	class CustomDialog extends Dialog {

		public CustomDialog(Context context) {
			super(context);

		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LayoutInflater inflater = LayoutInflater
                    .from(UserManagerRegister.this);
			// termsView and termsOkButton must be assigned before onConfigurationChanged runs,
			// because that method skips styling while either is null.
			termsView = inflater.inflate(R.layout.um_alertview, null);
			termsOkButton = ((Button) termsView
					.findViewById(R.id.um_Term_of_use_ok));

			Configuration configuration = getApplicationContext()
					.getResources().getConfiguration();
			UserManagerRegister.this.onConfigurationChanged(configuration);

			setContentView(termsView);

			((TextView) findViewById(R.id.um_Term_of_use))
					.setText(getResources().getText(R.string.um_term_of_use));

			termsOkButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					canShowTerms = true;
					dismiss();
				}
			});

		}
	}

	/**
	 * Runs on the main thread that created it and turns each code posted by the register thread
	 * into a UI action; codes 6, 7, 8, 9, 11 and 17 share the 5000 ms toast throttle.
	 */
	private class RegisterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 5:
				// A new dialog is built on every tap, but it is shown only while canShowTerms is
				// true, so repeated taps before OK do not open a second copy.
				termsDialog = new CustomDialog(UserManagerRegister.this);
				if (termsDialog != null && canShowTerms) {

					termsDialog.show();
					canShowTerms = false;
				}

				break;

			case 6:

				usernameInput.requestFocus();

				// Example: a toast shown at click time T sets lastToastTime to T; a click at
				// T+3000 gives 3000 < 5000 and only moves focus, while a click at T+5000 shows the
				// toast again.
				if (clickTime - lastToastTime >= 5000) {
					Toast.makeText(UserManagerRegister.this,
							R.string.um_username_info, Toast.LENGTH_SHORT)
							.show();
					lastToastTime = clickTime;
				}

				break;
			case 7:

				passwordInput.requestFocus();

				if (clickTime - lastToastTime >= 5000) {
					Toast.makeText(UserManagerRegister.this,
							R.string.um_password_info, Toast.LENGTH_SHORT)
							.show();
					lastToastTime = clickTime;
				}

				break;
			case 8:

				passwordConfirmInput.requestFocus();

				if (clickTime - lastToastTime >= 5000) {
					Toast.makeText(UserManagerRegister.this,
							R.string.um_password_diff, Toast.LENGTH_SHORT)
							.show();
					lastToastTime = clickTime;
				}

				break;

			case 9:
				if (clickTime - lastToastTime >= 5000) {
					Toast.makeText(UserManagerRegister.this,
							R.string.um_service_provision, Toast.LENGTH_SHORT)
							.show();
					lastToastTime = clickTime;
				}
				break;
			case 10:

				usernameInput.requestFocus();

				loadingView.setVisibility(View.GONE);

				// showDialog on a finishing activity would attach a window that is being torn
				// down, so it is skipped then.
				if (!UserManagerRegister.this.isFinishing()) {
					showDialog(networkErrorDialogId);
				}
				break;

			case 11:

				usernameInput.requestFocus();
				loadingView.setVisibility(View.GONE);

				if (userManager != null) {
					if (clickTime - lastToastTime >= 5000) {
						// The result code for a taken name gets its own long toast; every other
						// code goes to LoginManager.showErrorToast.
						if (userManager.getResultCode() == usernameExistsCode)
							Toast.makeText(UserManagerRegister.this,
									R.string.um_register_username_exit,
									Toast.LENGTH_LONG).show();
						else
							LoginManager.showErrorToast(
									UserManagerRegister.this,
									userManager.getResultCode());

						lastToastTime = clickTime;
					}
				} else {
					// Reached when register returned null; the fallback code 9000 is passed to
					// LoginManager.showErrorToast.
					if (clickTime - lastToastTime >= 5000) {
						if (userManager != null
								&& userManager.getResultCode() == 1006) {
							LoginManager
									.showErrorToast(UserManagerRegister.this,
											userManager.getResultCode());
						} else {
							LoginManager
									.showErrorToast(UserManagerRegister.this,
											9000);
						}
						lastToastTime = clickTime;
					}
				}

				break;

			case 12:

				if (usernameInput.getText() != null
						&& passwordInput.getText() != null) {
					String phoneNumber = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();
					if (phoneNumber != null && password != null) {
						userManagerProvider.saveUser(phoneNumber.trim(),
								password.trim(), userManager.getToken(),
								userManager.getUserState(), userManager.getVerifyCode());
					}
				}
				// The system account is replaced with the trimmed credentials, which is what
				// onResume checks to close this screen on a later visit.
				kasAccountManager.replaceAccount(UserManagerRegister.this,
                        usernameInput.getText().toString().trim(),

						passwordInput.getText().toString().trim());

				returnToLogin();

				// Code 12 is also posted for result 1005, so success here shows the success toast
				// only for 0 and otherwise passes the code, for example 1005, to
				// LoginManager.showErrorToast before finishing.
				if (userManager != null && userManager.getResultCode() == 0) {

					Toast.makeText(UserManagerRegister.this,
							R.string.um_succeed_register, Toast.LENGTH_SHORT)
							.show();
				} else {

					LoginManager.showErrorToast(UserManagerRegister.this,
							userManager.getResultCode());
				}
				UserManagerRegister.this.finish();

				break;

			case 13:

				UserManagerRegister.this.finish();

				break;

			case 15:

				if (!UserManagerRegister.this.isFinishing()) {
					showDialog(networkErrorDialogId);
				}
				break;

			case 16:

				hideSoftKeyboard();

				loadingView.setVisibility(View.VISIBLE);
				break;

			case 17:

				passwordInput.requestFocus();

				if (clickTime - lastToastTime >= 5000) {
					Toast.makeText(UserManagerRegister.this,
							R.string.um_login_password_wrong,
							Toast.LENGTH_SHORT).show();
					lastToastTime = clickTime;
				}

				break;

			}
		}

	}

	/**
	 * Result code that case 11 compares against to pick the "username exists" message.
	 */
	private final int usernameExistsCode = 1106;

}
