/*
 * Dialog-styled screen that asks for a friend's nickname, checks it, and on success asks
 * SNSManager to create the relation, then closes with RESULT_OK. The OK listener runs three checks
 * in order. First Global.checkNickname checks the format, then it tests whether the text is the
 * logged-in user's own nickname, then whether it is already in the friend list held by Inst. A
 * format error is shown inline and keeps the screen open. The self and duplicate cases raise a
 * modal alert whose button closes the screen.
 */
package com.jalvebex.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.FriendInfo;
import com.jalvebex.video.sns.SNSManager;

public class NewFriend extends ExtendActivitys.Normal
{
	EditText friendNameInput;
	TextView alertView;
	private final static String logTag = Alog.makeTag("Videobox-NewFriend");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features have to be requested before
		// content is set; the icon resource can only be applied after that.
		this.requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.dlg_new_friend);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_dialog_menu_generic);
		
		Button confirmBtn = (Button)findViewById(R.id.btn_ok);
		confirmBtn.setOnClickListener(okClickListener);
		Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(cancelClickListener);
		friendNameInput = (EditText)findViewById(R.id.et_friend_name);
		// Caps typed input at 64 characters, so checkNickname never sees a longer string from this
		// field.
		friendNameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(64)});
		alertView = (TextView)findViewById(R.id.alert_input_friend);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private View.OnClickListener okClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			String nickname = friendNameInput.getText().toString();
			int nErr = Global.checkNickname(nickname);
			// Any nonzero code is an error: its message is written into alertView and the screen
			// stays open for another try.
			if(0 != nErr)
			{
				String strErrMsg = AndroidUtil.getEmailErrorMessage(nErr);
				alertView.setText(strErrMsg);
			}
			else
			{
				if(isOwnSelf(nickname))
				{
					showAlert(getString(R.string.str_setting_add_friend), 
						getString(R.string.str_setting_isownself));
				}
				else if(isFriendExists(nickname))
				{
					showAlert(getString(R.string.str_setting_add_friend), 
						getString(R.string.str_setting_friendisexist));
				}
				else
				{
					// The result is set before finish so the caller sees RESULT_OK; the relation
					// request gets the nickname plus fixed arguments as they stand.
					setResult(Activity.RESULT_OK);
					SNSManager.getInstance().newRelation(nickname, 
									"nickname", 
									"2",
									5);
					finish();
				}
			}
			
		}
	};
	private View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	};
	
	/**
	 * The alert cannot be cancelled by back or an outside tap; its only button dismisses it and
	 * then finishes the whole screen, so the caller gets the default RESULT_CANCELED.
	 */
	public void showAlert(String strTitle, String strAlert)
	{
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle(strTitle)
                .setMessage(strAlert)
                .setPositiveButton(R.string.str_ok, 
                				new DialogInterface.OnClickListener() 
                {
						public void onClick(DialogInterface dialog, int whichButton) 
						{
							dialog.dismiss();
                			finish();
						}
                	})
               .create()
               .show();
	}
	
	private boolean isOwnSelf(String strKey)
	{
		String strEmailNickname = SettingConfig.getInstance().getNickname();
		// The text counts as self only while logged in, and the match is exact and case-sensitive,
		// so "Bob" and "bob" differ.
		if(Inst.getInstance().config.loggedIn && 0 == strKey.compareTo(strEmailNickname))
			return true;
		else
			return false;
	}
	
	private boolean isFriendExists(String strKey)
	{
		// A null list or no match returns false; null entries are skipped, and each friend's email
		// field is compared exactly with the typed text.
		if(null != Inst.getInstance().config.friendList)
		{
			int nSize = Inst.getInstance().config.friendList.size();
			for(int i = 0; i < nSize; i++)
			{
				FriendInfo objFriend = Inst.getInstance().config.friendList.get(i);
				if(null != objFriend && 0 == objFriend.email.compareTo(strKey))
					return true;
			}
		}
		return false;
	}
}
