/*
 * Screen for receiving shared items. It takes the process-wide ShareWrapper from KasConfigManager,
 * starting it on first use, registers network, user and receive listeners, and calls
 * enterServerMode(false). User events decide which sender is accepted and post messages to a
 * Handler that switches between the waiting layout and the file list or shows tip dialogs. Receive
 * callbacks go straight to the inherited addShareRecords, onTransmitResult and updateProgress.
 * Discovery and sharing follow onResume and onPause, and onDestroy detaches every listener, idles
 * the wrapper and drops queued messages.
 */
package com.jalvebex.video.ui;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.ShareItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.RemoteFileStore;
import com.jalvebex.video.widget.KasEditorDialog;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.network.base.AbstractServerListener;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * @Description 接收用户的上页
 * 
 */
public class Activity_Receive extends Activity_ShareBase
{
	/**
	 * Shown only while the file list is hidden, and setFileListVisible always flips the two in
	 * opposition.
	 */
	private RelativeLayout waitLayout = null;
	private ListView senderList = null;
	/**
	 * Holds the a values of accepted users. It is created in onCreate, cleared by message 8 and
	 * nulled in onDestroy.
	 */
	private Set<String> remoteUsers = null;

	/**
	 * Each of the three callbacks only forwards to an inherited method, so record, result and
	 * progress handling all live in Activity_ShareBase.
	 */
	private IShareReceiveListener shareReceiveListener = new IShareReceiveListener()
	{
		@Override
		public void a(Collection<ShareRecord> records)
		{
			addShareRecords(records);
		}

		@Override
		public void a(ShareRecord sr, boolean success, TransmitException error, boolean isMetaTransmitResult)
		{
			onTransmitResult(sr, success, error, isMetaTransmitResult);
		}

		@Override
		public void a(ShareRecord sr, long alreadyByte, long totalByte)
		{
			updateProgress(sr, alreadyByte, totalByte);
		}
	};

	private INetworkStatusListener networkStatusListener = new AbstractServerListener()
	{
		@Override
		public void onServerStateChanged(boolean connected)
		{
			KasLog.info("Activity_Receive", "state = " + connected);
		}
	};

	private IUserListener userListener = new IUserListener()
	{
		@Override
		public void a(UserEventType type, UserInfo oldUser)
		{
			//do nothing
		}

		@Override
		public void b(UserEventType type, UserInfo newUser)
		{
			KasLog.info("Activity_Receive", "on remote user change -> " + newUser);

			// When d is false, that user's a is removed, and once no user is left, message 4 is
			// posted, which shows the file list.
			if (newUser.d == false)
			{
				remoteUsers.remove(newUser.a);
				if (remoteUsers.isEmpty())
				{
					Message msg = handler.obtainMessage(4);
					handler.sendMessage(msg);
				}
			}
			else
			{
				// While sharing, a user whose i is not "com.jalvebex.video" only raises the message
				// 6 tip, which names newUser.b.
				if(sharing && !newUser.i.equals("com.jalvebex.video"))
				{
					Message msg = handler.obtainMessage(6);
					msg.obj = newUser.b;
					handler.sendMessage(msg);
				}
				else
				{
					// A user is accepted only on an ONLINE event with h true and only while
					// remoteUsers is empty. At most one sender is held at a time, and a second
					// user coming online while one is held gets no accept call and no message.
					if (type == UserEventType.ONLINE && newUser.h == true)
					{
						if (remoteUsers.size() < 1)
						{
							if (remoteUsers.contains(newUser.a) == false)
							{
								shareWrapper.setUserAccepted(newUser.a, true);
								remoteUsers.add(newUser.a);
							}
							Message msg = handler.obtainMessage(4);
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receive);
		// Message codes: 1 hides the file list, 4 shows it, 5 reloads the adapter from shareItems,
		// 6 shows a tip naming the user from msg.obj, and 8 clears remoteUsers and shows a finish
		// dialog whose OK or cancel closes the activity.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
					case 1:
						setFileListVisible(false);
						break;
					case 4:
						setFileListVisible(true);
						break;
					case 5:
						// Skipped until both the adapter and shareItems are set. The save-path
						// label is refreshed before the new items are bound.
						if(adapter != null && shareItems != null)
						{
							updatePathEdit();
							adapter.setItems(shareItems);
							adapter.notifyDataSetChanged();
						}
						break;
					case 6:
						String strTip = String.format(getString(R.string.str_not_from_kas), (String) msg.obj);
						final KasEditorDialog newMsgDialog = new KasEditorDialog(Activity_Receive.this);
						newMsgDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View view)
							{
								newMsgDialog.dismiss();
							}
						});
						newMsgDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
						newMsgDialog.setMessage(strTip);
						newMsgDialog.show();
						break;
					case 8:
						if(remoteUsers != null)
						{
							remoteUsers.clear();
						}
						final KasEditorDialog receiveDialog = new KasEditorDialog(Activity_Receive.this);
						receiveDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							@Override
							public void onOkClick(View view)
							{
								receiveDialog.dismiss();
								finish();
							}
						});
						receiveDialog.setOnCancelListener(new KasEditorDialog.OnKasEditorCancelListener()
						{
							@Override
							public void onCancel(DialogInterface view)
							{
								finish();
							}
						});
						receiveDialog.setTitle(getResources().getString(R.string.str_dialog_tip_title));
						receiveDialog.setMessage(getString(R.string.str_receive_finish));
						receiveDialog.show();
						break;
				}
			}
		};

		// The wrapper is shared through KasConfigManager, so only a receiver that finds it unset
		// starts it and creates the RemoteFileStore, and later ones reuse the same instance.
		if (KasConfigManager.getInstance().shareWrapper == null)
		{
			ShareWrapper.dispatchDataCollection(this);
			String deviceName = SharedPreference_Manager.getInstance().getDeviceName();
			// A null or empty stored device name falls back to the build model; for example, model
			// "ABC" registers as "_kAs_ABC".
			if (deviceName == null || deviceName.length() == 0)
			{
				deviceName = android.os.Build.MODEL;

			}
			ShareWrapper.start(getApplicationContext(), "_kAs_" + deviceName, 3, true);
			KasConfigManager.getInstance().shareWrapper = ShareWrapper.getInstance();
			shareWrapper = KasConfigManager.getInstance().shareWrapper;

			KasConfigManager.getInstance().remoteFileStore = new RemoteFileStore(this);
			shareWrapper.setRemoteFileStore(KasConfigManager.getInstance().remoteFileStore);
		}
		else
		{
			shareWrapper = KasConfigManager.getInstance().shareWrapper;
		}

		final TextView mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(R.string.str_receive);
		mTitle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		waitLayout = (RelativeLayout) findViewById(R.id.rl_wait);
		senderList = (ListView) findViewById(R.id.lv_sender);

		//list item adapter
		adapter = new FileAdapter(this);
		senderList.setAdapter(adapter);

		senderList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				//弹出是否删除/取消发送框
				ShareItem item = adapter.getItems().get(position);
				// Finished items open nothing, and only an unfinished item brings up the operation
				// menu for its position.
				if (item != null && !item.isFinished())
				{
					showOperationMenu(Activity_Receive.this, position);
				}
			}
		});
		// Created before userListener is registered just below, so the set already exists when the
		// first user event arrives.
		remoteUsers = new HashSet<String>();

		// Every listener added here has a matching remove in onDestroy, and any new registration
		// needs one there too.
		shareWrapper.addNetworkListener(networkStatusListener);
		shareWrapper.addUserListener(userListener);
		shareWrapper.enterServerMode(false);
		shareWrapper.addReceiveListener(shareReceiveListener);

		// Clears the stored new-icon flag, then broadcasts a refresh so the icon display picks up
		// the change.
		SharedPreference_Manager.getInstance().setShowNewIcon(this, false);

		MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_REFRESH_NEW_ICON, 0, 0, null));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Removing every message code this Handler handles keeps queued work, such as a dialog or
		// a view toggle, from running after the activity is torn down.
		if (handler != null)
		{
			handler.removeMessages(1);
			handler.removeMessages(4);
			handler.removeMessages(5);
			handler.removeMessages(6);
			handler.removeMessages(8);
			handler = null;
		}

		if (shareWrapper != null)
		{
			// Only this activity's reference is cleared afterwards. The wrapper stays in
			// KasConfigManager, and the next onCreate reuses it.
			shareWrapper.setIdleMode();
			shareWrapper.removeNetworkListener(networkStatusListener);
			shareWrapper.removeUserListener(userListener);
			shareWrapper.removeReceiveListener(shareReceiveListener);

			shareWrapper = null;
		}

		if(remoteUsers != null)
		{
			remoteUsers.clear();
			remoteUsers = null;
		}
	}
	@Override
	protected void onResume()
	{
		kasAnalyse.startTimedEvent("Receive_View");
		super.onResume();
		// Paired with onPause, which calls pauseShare and stopDiscovery, so sharing and discovery
		// run only while this screen is in the foreground.
		if (shareWrapper != null)
		{
			shareWrapper.resumeShare();
			shareWrapper.startDiscovery();
		}
	}
	@Override
	protected void onPause()
	{
		kasAnalyse.stopTimedEvent("Receive_View");
		super.onPause();
		if (shareWrapper != null)
		{
			shareWrapper.pauseShare();
			shareWrapper.stopDiscovery();
		}
	}

	/**
	 * 设置文件列表界面可见与不可见
	 * 
	 * @param visible
	 *            true-设置可见,false-设置不可见
	 */
	private void setFileListVisible(boolean visible)
	{
		if (visible)
		{
			findViewById(R.id.ll_file).setVisibility(View.VISIBLE);
			// Showing the list also refreshes the save-path label, so it matches the current first
			// item.
			updatePathEdit();

			waitLayout.setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.ll_file).setVisibility(View.GONE);

			waitLayout.setVisibility(View.VISIBLE);
		}
	}

	private void updatePathEdit()
	{
		//目标路径
		if(shareItems != null && shareItems.get(0) != null)
		{
			findViewById(R.id.rl_pathedit).setVisibility(View.VISIBLE);
			//更改label显示保存路径
			TextView descrp = (TextView)findViewById(R.id.tv_descrp_title);
			descrp.setVisibility(View.VISIBLE);
			// A non-null download path on the first item picks the download-folder text; otherwise
			// the label names RemoteFileStore.saveDir.
			if(shareItems.get(0).getDownloadPath() != null)
			{
				descrp.setText(getString(R.string.str_save_file_download));
			}
			else
			{
				descrp.setText(String.format(getString(R.string.str_save_file_local), RemoteFileStore.saveDir));
			}
		}
		else
		{
			findViewById(R.id.rl_pathedit).setVisibility(View.GONE);
		}
	}
}
