/*
 * Screen that offers sending or receiving. The send button opens a list dialog whose rows come
 * from menuOptions, and the chosen row's id picks which browsing screen opens in share mode. The
 * receive button opens Activity_Receive when a stored authorization code exists and starts a login
 * otherwise. On SDK level 8 or lower it only shows a toast. The dialog is built once, kept in a
 * field and released in onDestroy.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MsgDlgAdapter;

/**
 * 
 * @Description 发送、接收选择的上页
 *
 */
public class Activity_Select extends Activity
{
	/**
	 * Each row pairs a menu id with its label resource. The dialog lists labels in array order,
	 * and the click handler maps the clicked index back through column 0, so an id and its label
	 * must stay on the same row.
	 */
	private static final Integer[][]	menuOptions			= 
				{
						{2011, R.string.str_menu_local},					//本地视频
						{2012, R.string.str_menu_download},					//下载视频
						{2013, R.string.str_menu_capture},					//视频截图
				};
	private KasListViewDialog			dialog	 	= null;
	private MsgDlgAdapter	adapter			= null;
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendselect);
		
		final TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(R.string.popmenu_send);
		mTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		Button sendBtn = (Button)findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showOperationDialog();
			}
		});
		
		Button recvBtn = (Button)findViewById(R.id.btn_receive);
		recvBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// SDK levels up to 8 get only a toast; for example, level 8 is refused, while
				// level 9 goes on to the authorization check.
				if (android.os.Build.VERSION.SDK_INT <= 8)
				{
					Toast.makeText(Activity_Select.this, R.string.str_unsupport_send, Toast.LENGTH_SHORT).show();
				}
				else
				{
					String authorizationCode = SharedPreference_Manager.getInstance().getAuthorizationCode();
					// A null or empty code counts as not authorized and leads to the login branch.
					if (authorizationCode != null && authorizationCode.length() > 0)
					{
                        Intent i = new Intent(Activity_Select.this, Activity_Receive.class);
                        startActivity(i);
					}
					else
					{
                        LoginManager loginManager = LoginManager.getInstance();
                        if (loginManager != null)
                        {
                            loginManager.login(false, 0, Activity_Select.this);
                        }
					}
				}
			}
		});
	}

	private void showOperationDialog()
	{
		// Built only on the first call, with one option per menuOptions row, so later calls reuse
		// the same dialog and adapter.
		if (dialog == null)
		{
			dialog = new KasListViewDialog(this);
			dialog.setTitle(getString(R.string.str_choose_oper));

			int size = menuOptions.length;
			String[] options = new String[size];
			for(int index = 0; index < size; index++)
			{
				options[index] = getString(menuOptions[index][1]);
			}
			adapter = new MsgDlgAdapter(this, options);
			dialog.setAdapter(adapter);
			dialog.setDivider(R.drawable.dialog_divider);
			dialog.setOnCancelButtonClickListener((KasListViewDialog.OnCancelButtonClickListener)null);
		}
		
		// Set again on every call, outside the one-time setup, so each show carries a fresh
		// listener.
		dialog.setOnKasItemClickListener(new KasListViewDialog.OnKasItemClickListener()
		{
			@Override
			public void onItemClick(DialogInterface dialog, View v, int which)
			{
				// The which value is the row index; for example, 1 reads id 2012 and opens
				// Activity_InBox with view type 2. Ids 2011 and 2013 open Activity_LocalVideo with
				// page 2 or 11 and the matching title.
				switch(menuOptions[which][0])
				{
					case 2011:
					{
						Intent local = new Intent(Activity_Select.this, Activity_LocalVideo.class); 
						local.putExtra("com.jalvebex.video.pagenumber", 2);
						local.putExtra("com.jalvebex.video.videotitle", getString(R.string.str_menu_local));
						local.putExtra("com.jalvebex.video.isshare", true);
						startActivity(local);
						break;
					}
					case 2012:
					{
						Intent inBox = new Intent(Activity_Select.this, Activity_InBox.class);
						inBox.putExtra("com.jalvebex.video.viewtype", 2);
						inBox.putExtra("com.jalvebex.video.isshare", true);
						startActivity(inBox);
						break;
					}
					case 2013:
					{
						Intent local = new Intent(Activity_Select.this, Activity_LocalVideo.class); 
						local.putExtra("com.jalvebex.video.pagenumber", 11);
						local.putExtra("com.jalvebex.video.videotitle", getString(R.string.str_menu_capture));
						local.putExtra("com.jalvebex.video.isshare", true);
						startActivity(local);
						break;
					}
				}
				// The listener's dialog parameter shadows the field, so the qualified name is
				// needed to dismiss the cached dialog.
				Activity_Select.this.dialog.dismiss();
			}
		});
		dialog.show();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
        // The cached dialog is released along with the activity, and the field is cleared
        // afterwards.
        if (dialog != null)
        {
            dialog.release();
            dialog = null;
        }
	}
}
