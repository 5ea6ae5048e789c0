/*
 * Preference screen for codec, Wi-Fi-only and subtitle options, with links to About and Help and a
 * manual update check. Clicks are matched by preference title against string resources, and
 * checkbox states are copied into Inst's config and written with SettingConfig.save. A version
 * check shows a progress dialog; UpdateListenerImpl closes it and forwards the result code and
 * response to updateHandler, which shows the update dialog or a toast. The activity also listens
 * on the message pump, so a successful login with param 101 opens SettingFriends.
 */
package com.jalvebex.video;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.autoupgrade.NotificationUpdate;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.autoupgrade.UpdateResponse;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;

/**
 * 设置：关于，帮助
 */
public class Setting extends PreferenceActivity implements IMsgCallback
{
	private ProgressDialog progressDialog = null;
	private String platformId = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The preferences name must be set before the XML is inflated so the checkbox states are
		// read from and stored in that file.
		getPreferenceManager().setSharedPreferencesName("com_jalvebex_videoshow_prefs");
		addPreferencesFromResource(R.xml.preferences);
		// The message pump is created if the engine has not made one yet. This activity is
		// registered so login results reach onMsg, until onDestroy unregisters it.
		if(AppEngine.msgPump == null)
			AppEngine.msgPump = MsgPump.getInstance("Android");
		// The returned id is kept so onDestroy can unregister this exact callback.
		platformId = AppEngine.msgPump.registerCallback(this);
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AppEngine.msgPump.unregisterCallback(platformId);
	}
	@Override
	public void onMessage(IMsg msg)
	{
		if(msg.getType() == IMsg.TYPE.TYPE_USERMANAGER_LOGIN)
		{
			if(msg.getResult() == 0)
			{
				// Only successful logins are handled, and only param 101 leads anywhere; other
				// params are ignored.
				switch(msg.getParam())
				{
				case 101://登录成功后去获取好友列表
					{
						Intent intent = new Intent(this, SettingFriends.class);
						this.startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		}
	}
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference)
	{
		// Matching is case-insensitive against localized string resources, so a preference whose
		// title no longer equals one of these strings reaches no branch.
		String title = preference.getTitle().toString();
		if (title.equalsIgnoreCase(getString(R.string.setting_onlyuseswcodec))) 
		{
			// The cast assumes this preference is a CheckBoxPreference; its checked state goes
			// into config and is saved at once.
			boolean b_useSWCodec = ((CheckBoxPreference)preference).isChecked();
			Inst.getInstance().config.onlyUseSwCodec = b_useSWCodec;
			SettingConfig.getInstance().save();
		}
		else if (title.equalsIgnoreCase(getString(R.string.setting_wifionly))) 
		{
			boolean b_useWifiOnly = ((CheckBoxPreference)preference).isChecked();
			Inst.getInstance().config.onlyWifi = b_useWifiOnly;
			SettingConfig.getInstance().save();
		}
		else if (title.equalsIgnoreCase(getString(R.string.setting_showsubtitle))) 
		{
			boolean b_showSubtitle = ((CheckBoxPreference)preference).isChecked();
			Inst.getInstance().config.showSubtitle = b_showSubtitle;
			SettingConfig.getInstance().save();
		}
		else if (title.equalsIgnoreCase(getString(R.string.s_about)))
		{
			Intent intent = new Intent(this, About.class);
			this.startActivity(intent);
		}
		else if (title.equalsIgnoreCase(getString(R.string.setting_option_help)))
		{
			Intent intent = new Intent(this, Help.class);
			this.startActivity(intent);
		}
		else if(title.equalsIgnoreCase(getString(R.string.check_version)))
		{
			// A check runs only with Wi-Fi or mobile data connected; otherwise a toast reports
			// there is no network.
			if (Inst.getInstance().config.wifiConnected
					|| Inst.getInstance().config.mobileConnected)
			{
				UpdateManager mgr = UpdateManager.getInstance();
				// A missing manager or a check already running shows the now_update toast instead
				// of starting a second check.
				if(null != mgr &&!mgr.isChecking())//正在检测不重复检测
				{
					// The listener is set and the dialog shown before checkUpdate, so any result
					// can find the dialog and dismiss it.
					mgr.setListener(new UpdateListenerImpl(this.getApplicationContext()));
					showProgressDialog();
					mgr.checkUpdate(true);
				}
				else
				{
					Toast.makeText(this, R.string.now_update, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.s_no_wifi, Toast.LENGTH_LONG).show();
			}
		}
		// Returning false leaves the default preference handling in place for every click.
		return false;
	}
	class UpdateListenerImpl extends NotificationUpdate
	{
		public UpdateListenerImpl(Context context)
		{
			super(context);
		}
		@Override
		public void onUpdateFinished(int msgCode, UpdateResponse response)
		{
			// 关闭显示的检测对话框
			if (null != Setting.this.progressDialog
					&& Setting.this.progressDialog.isShowing())
			{
				// The dialog may already be gone if back cancelled it, hence the isShowing check.
				Setting.this.progressDialog.dismiss();
			}
			// The result goes through updateHandler, which runs it on the thread that created this
			// activity, where the dialog and toasts are shown.
			Message msg = new Message();
			msg.what = msgCode;
			msg.obj = response;
			updateHandler.sendMessage(msg);
		}
	}
	private Handler updateHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			// Code 0 must carry an UpdateResponse and opens the update dialog; 1 and 2 show the
			// no-update and error toasts; other codes are ignored.
			case 0:
				if (null != msg.obj && msg.obj instanceof UpdateResponse)
				{
					UpdateResponse response = (UpdateResponse)msg.obj;
					if(null != response)
					{
						showUpdateDialog(response.getVersion(), response.getChangeLog());
					}
				}
				break;
			case 1:
				Toast.makeText(Setting.this, R.string.no_update,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				Toast.makeText(Setting.this, R.string.update_error,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 显示检测对话框
	 */
	private void showProgressDialog()
	{
		this.progressDialog = new ProgressDialog(this);
		this.progressDialog.setMessage(getString(R.string.check_version));
		// 设置对话框属性
		this.progressDialog.setCancelable(true);
		// Back would otherwise just close the cancelable dialog; this listener also cancels the
		// running check.
		this.progressDialog.setOnKeyListener(new OnBackKeyListener());
		// 显示对话框
		this.progressDialog.show();
	}
	class OnBackKeyListener implements DialogInterface.OnKeyListener
	{
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			boolean result = false;
			//处理按下后退键的事件
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				if(null != Setting.this.progressDialog && Setting.this.progressDialog.isShowing())
				{
					Setting.this.progressDialog.dismiss();
					UpdateManager.getInstance().cancelCheck();
					// Consuming the key keeps the dialog's own back handling from running after
					// the dismissal.
					result = true;
				}
			}
			return result;
		}
	}
	/**
	 * 显示更新对话框
	 * @param strNewVersion 新版本
	 * @param strChangeLog 更新内容
	 */
	private void showUpdateDialog(final String strNewVersion, String strChangeLog)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.update_dialog_title);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.update_dialog, null);
		if(null != view)
		{
			TextView textVersion = (TextView)view.findViewById(R.id.text_update_title);
			if(null != textVersion)
			{
				textVersion.setText(getString(R.string.update_dialog_msg, strNewVersion));
			}
			TextView textChangeLog = (TextView)view.findViewById(R.id.text_update_change_log);
			if(null != textChangeLog && null != strChangeLog)
			{
				textChangeLog.setText(strChangeLog);
			}
			CheckBox cb_update_no_longer = (CheckBox)view.findViewById(R.id.cb_update);
			if(null != cb_update_no_longer)
			{
				// The layout's checkbox is hidden on this screen, leaving only the version line
				// and change log.
				cb_update_no_longer.setVisibility(View.GONE);
			}
			builder.setView(view);
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				}
			});
			builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					if(null != UpdateManager.getInstance())
					{
						// The download starts only when the SD card is available; otherwise a
						// toast asks for one. Cancel does nothing beyond closing the dialog.
						if (Inst.getInstance().config.sdcardAvailable)
						{
							UpdateManager.getInstance().startUpdate();
						}
						else
						{
							Toast.makeText(Setting.this, R.string.str_insert_sdcard, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			builder.show();
		}
	}
}
