/*
 * Starts or reuses the cached ShareWrapper in client mode, discovers nearby devices and sends the
 * queued videos to the device the user taps. The wrapper's network, user and send listeners post
 * numbered messages to the handler, which switches panels and refreshes the adapters. Discovery
 * fills the receiver list. A tap calls sendData, the remote user's ONLINE event triggers
 * sendFiles, and the file list then shows transfer progress. The wrapper and its RemoteFileStore
 * stay in KasConfigManager for later instances, while onDestroy unregisters this activity's
 * listeners and stops the client.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.ShareItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.RemoteFileStore;
import com.jalvebex.video.widget.KasEditorDialog;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;
import com.lenovo.network.base.AbstractClientListener;
import com.lenovo.network.base.Device;
import com.lenovo.network.base.INetworkStatusListener;
import com.lenovo.sharesdk.ShareWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists nearby devices, then sends every file in KasConfigManager.videoList to the one the user
 * picks. It shows one of three panels at a time: the wait layout, the receiver list or the file
 * list.
 */
public class Activity_Send extends Activity_ShareBase {
	private static final String TAG = "Activity_Send";

	private RelativeLayout waitLayout = null;
	private ListView receiveList = null;
	private ListView fileList = null;
	private ReceiverAdapter receiverAdapter = null;
	private ArrayList<Device> devices = null;

	/**
	 * Index of the visible panel: 0 is the wait layout, 1 the receiver list and 2 the file list.
	 * It starts at 0, so the showPanel(currentState) call at the end of onCreate changes no view
	 * and the layout's own visibility stands.
	 */
	private int currentState = 0;
	/**
	 * Read from the intent extra with a default of 2; only values 3 and 4 make sendFiles attach a
	 * share directory to each record.
	 */
	private int pageNumber = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send);
		// Message codes: 1 shows the wait panel, 2 the receiver list, 3 replaces devices with
		// msg.obj, 4 shows the file list, 5 reloads the file adapter from shareItems, and 7 shows
		// the finish dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					showPanel(0);
					break;
				case 2:
					showPanel(1);
					break;
				case 3:
					// The device list is replaced here rather than in the listener, and it is
					// paired with notifyDataSetChanged because ReceiverAdapter reads devices
					// directly.
					devices.clear();
					devices.addAll((List<Device>) msg.obj);
					receiverAdapter.notifyDataSetChanged();
					break;
				case 4:
					showPanel(2);
					break;
				case 5: {
					if (shareItems != null && adapter != null) {
						adapter.setItems(shareItems);
						adapter.notifyDataSetChanged();
					}
					break;
				}
				case 7:
					// Both OK and cancel close the activity, so the dialog only acknowledges that
					// sending has ended.
					KasEditorDialog dialog = new KasEditorDialog(Activity_Send.this);
					dialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
						@Override
						public void onOkClick(View view) {
							dialog.closeDialog();
							finish();
						}
					});
					dialog.setOnCancelListener(new KasEditorDialog.OnKasEditorCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					dialog.setTitleText(getResources().getString(R.string.str_dialog_tip_title));
					dialog.setMessageText(getString(R.string.str_send_finish));
					dialog.showDialog();
					break;
				}
			}
		};

		String localName = SharedPreference_Manager.getInstance().getUserName();
		// Without a stored user name or at least one queued video, the activity finishes before
		// any wrapper or view setup, leaving shareWrapper, devices and both adapters unassigned.
		if ((null == localName) || (localName.length() == 0)) {
			KasLog.error(TAG, "not login");
			finish();
		} else if ((KasConfigManager.getInstance().videoList == null) || (KasConfigManager.getInstance().videoList.size() == 0)) {
			KasLog.error(TAG, "no share list!");
			finish();
		} else {
			// The wrapper is started only while KasConfigManager holds none, then cached there.
			// The advertised name is prefixed with "_kAs_" and falls back to Build.MODEL when no
			// nickname is set, so a model "Pixel" without a nickname advertises "_kAs_Pixel".
			if (KasConfigManager.getInstance().shareWrapper == null) {
				ShareWrapper.dispatchDataCollection(this);
				String model = SharedPreference_Manager.getInstance().getNickname();
				if ((null == model) || (model.length() == 0)) {
					model = android.os.Build.MODEL;
				}
				ShareWrapper.start(getApplicationContext(), "_kAs_" + model, 3, true);
				KasConfigManager.getInstance().shareWrapper = ShareWrapper.getInstance();
				KasConfigManager.getInstance().remoteFileStore = new RemoteFileStore(this);
				shareWrapper = KasConfigManager.getInstance().shareWrapper;
				shareWrapper.setRemoteFileStore(KasConfigManager.getInstance().remoteFileStore);
			} else {
				shareWrapper = KasConfigManager.getInstance().shareWrapper;
			}
			// Client mode entered here is closed by stopClient in onDestroy.
			shareWrapper.enterClientMode(false);

			pageNumber = getIntent().getIntExtra("com.jalvebex.video.pagenumber", 2);
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(R.string.popmenu_send);
			tv_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			devices = new ArrayList<Device>();
			waitLayout = (RelativeLayout) findViewById(R.id.rl_wait);

			// receive list init
			receiveList = (ListView) findViewById(R.id.lv_receive);
			receiverAdapter = new ReceiverAdapter(this);
			receiveList.setAdapter(receiverAdapter);
			receiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// The position maps straight into devices because the adapter serves that same
					// list. sendData only starts the connection; the files go out later, when
					// userListener sees the remote user come online.
					Device device = devices.get(position);
					if (device != null) {
						String target = device.getId();
						shareWrapper.sendData(target);
						showProgress(getString(R.string.str_connecting));
					}
				}
			});

			// file list init
			fileList = (ListView) findViewById(R.id.lv_files);
			adapter = new FileAdapter(this);
			fileList.setAdapter(adapter);
			fileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Null or completed items ignore taps; any other item opens the operation menu
					// for its position.
					ShareItem item = adapter.getItems().get(position);
					if ((item == null) || item.isCompleted()) {
						return;
					}
					showOperationMenu(Activity_Send.this, position);
				}
			});

			shareWrapper.addUserListener(userListener);
			shareWrapper.addNetworkListener(networkListener);
			shareWrapper.addSendListener(shareSendListener);
			// currentState is still 0 here, so this call leaves the views as inflated.
			showPanel(currentState);
			SharedPreference_Manager.getInstance().setNewFlag(this, false);
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_REFRESH_NEW_ICON, 0, 0, null));
		}
	}

	private INetworkStatusListener networkListener = new AbstractClientListener() {
		@Override
		public void onConnectionChanged(boolean isConnected) {
			KasLog.info(TAG, "onWifiConnected: " + isConnected);
		}

		@Override
		public void onDeviceListChanged(List<Device> deviceList) {
			KasLog.info(TAG, "onScanResult: " + deviceList);
			// An empty scan dismisses the connecting progress and returns to the wait panel.
			if (deviceList.isEmpty()) {
				dismissProgress(getString(R.string.str_connecting));
				handler.sendMessage(handler.obtainMessage(1));
			} else {
				// Once the file panel is showing, scan results are ignored, so the view stays on
				// the transfer.
				if (currentState != 2) {
					ArrayList<Device> found = new ArrayList<Device>();
					for (Device device : deviceList) {
						String nickName = device.getName();
						KasLog.info(TAG, "id=" + device.getId() + "  nickname=" + nickName + " str=" + device.toString());
						// While sharing, only devices whose name carries the "_kAs_" prefix are
						// listed. Otherwise every device is listed and the prefix is only stripped
						// when present, so "_kAs_Pixel" shows as "Pixel".
						if (sharing) {
							if (nickName.startsWith("_kAs_")) {
								device.setName(nickName.substring("_kAs_".length()));
								found.add(device);
							}
						} else {
							if (nickName.startsWith("_kAs_")) {
								device.setName(nickName.substring("_kAs_".length()));
							}
							found.add(device);
						}
					}
					// Message 2 is queued before message 3, so the receiver list becomes visible
					// and then receives the new devices. The list found is handed to the handler
					// instead of writing devices here.
					handler.sendMessage(handler.obtainMessage(2));
					handler.sendMessage(handler.obtainMessage(3, found));
				}
			}
		}

		@Override
		public void onNetworkReset() {
			KasLog.error(TAG, "onScanFailed");
		}
	};

	private IUserListener userListener = new IUserListener() {
		@Override
		public void a(UserEventType eventType, UserInfo info) {

		}

		@Override
		public void b(UserEventType eventType, UserInfo info) {
			KasLog.info(TAG, "on remote user change -> " + info);
			// When info.d is false, the user is only logged as offline. Otherwise, only an ONLINE
			// event sends the files, and other event types are just logged.
			if (!info.d) {
				KasLog.info(TAG, info.b + "offline");
			} else {
				KasLog.info(TAG,
						"type=" + eventType + " appid=" + info.i + " deviceModel=" + info.o + "  appVer="
								+ info.j + "  deviceType" + info.n + "  id=" + info.a);
				if(eventType == UserEventType.ONLINE) {
					KasLog.info(TAG, info.b + "online: user icon:" + info.c);
					sendFiles();
				}
			}
		}
	};

	private IShareSendListener shareSendListener = new IShareSendListener() {
		@Override
		public void a(Collection<ShareRecord> records) {
			// A new batch of records fills the file list and dismisses the connecting progress, as
			// does the byte-count callback below.
			addShareRecords(records);
			dismissProgress(getString(R.string.str_connecting));;
		}

		@Override
		public void a(ShareRecord record, long bytesRead) {
			dismissProgress(getString(R.string.str_connecting));
		}

		@Override
		public void a(ShareRecord record, long bytesRead, long totalSize) {
			updateProgress(record, bytesRead, totalSize);
		}

		@Override
		public void a(ShareRecord record, boolean sending, TransmitException exception) {
			// Both completion and failure go to onTransmitResult with the last argument false.
			onTransmitResult(record, sending, exception, false);
		}
	};

	/**
	 * Builds one send request from all queued videos. The lists pairs, names and dirs grow in
	 * step, one entry per path, and entry i is later applied to item record i, so one record per
	 * pair in the same order is expected back from createItemRecords.
	 */
	private void sendFiles() {
		List<Pair<ContentType, String>> pairs = new ArrayList<Pair<ContentType, String>>();
		List<String> names = new ArrayList<String>();
		List<String> dirs = null;
		// For other pages dirs stays null, which skips setting a share directory on the records.
		if (pageNumber == 3 || pageNumber == 4) {
			dirs = new ArrayList<String>();
		}
		for (int i = 0; i < KasConfigManager.getInstance().videoList.size(); i++) {
			VideoNode videoNode = KasConfigManager.getInstance().videoList.get(i);
			String path = videoNode.filePath;
			KasLog.info(TAG, "send file" + i + ": " + path);
			// filePath may hold several paths joined by "[=]". For example, "a.mp4[=]a.srt" yields
			// two FILE pairs, and both take the node's name.
			String array[] = path.split("\\[\\=\\]");
			try {

				for (String str : array) {
					pairs.add(new Pair<ContentType, String>(ContentType.FILE, str));
					names.add(videoNode.name);
					if (dirs != null) {
						dirs.add(KasUtil.getShareDir(videoNode, SharedPreference_Manager.getInstance().getUserName()));
					}
				}
			} catch (Exception e) {
				KasLog.error(TAG, e.getMessage());
			}
		}
		List<ShareRecord.ItemShareRecord> itemRecords = ShareWrapper.getInstance().createItemRecords(pairs);
		if (itemRecords != null && itemRecords.size() > 0) {
			int size = itemRecords.size();
			for (int i = 0; i < size; i++) {
				ShareRecord.ItemShareRecord record = itemRecords.get(i);
				if (dirs != null) {
					record.a(dirs.get(i));
				}
				// Each record is given the node's name taken from names at the same index.
				record.g().setName(names.get(i));
			}
			shareWrapper.startSend(itemRecords, null);
		}
		// The file panel is shown even when no records were created and nothing was sent.
		handler.sendMessage(handler.obtainMessage(4));
	}

	@Override
	protected void onResume() {
		kasAnalyse.startTimedEvent("Send_View");
		super.onResume();
		// The null check covers an activity that finished early in onCreate without assigning
		// shareWrapper. Sharing and discovery run only between onResume and onPause.
		if(shareWrapper != null) {
			shareWrapper.resumeShare();
			shareWrapper.startDiscovery();
		}
	}

	@Override
	protected void onPause() {
		kasAnalyse.stopTimedEvent("Send_View");
		super.onPause();
		if(shareWrapper != null) {
			shareWrapper.pauseShare();
			shareWrapper.stopDiscovery();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending panel and list messages are dropped and the handler reference cleared. The
		// listeners are then removed before stopClient, so the wrapper holds no callbacks into
		// this activity.
		if (handler != null) {
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.removeMessages(3);
			handler.removeMessages(4);
			handler.removeMessages(5);
			handler = null;
		}
		if (shareWrapper != null) {
			shareWrapper.resetNetwork();
			shareWrapper.removeUserListener(userListener);
			shareWrapper.removeNetworkListener(networkListener);
			shareWrapper.removeSendListener(shareSendListener);
			shareWrapper.stopClient();
			// Clearing this field leaves the instance cached in KasConfigManager in place for the
			// next activity.
			shareWrapper = null;
		}
		if (devices != null) {
			devices.clear();
			devices = null;
		}
	}

	private void showPanel(int panelId) {
		// A request for the panel already showing does nothing. An id outside 0 to 2 still becomes
		// currentState but changes no view.
		if (panelId != currentState) {
			currentState = panelId;
			switch (currentState) {
			case 0: {
				receiveList.setVisibility(View.GONE);
				fileList.setVisibility(View.GONE);
				waitLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 1: {
				receiveList.setVisibility(View.VISIBLE);
				fileList.setVisibility(View.GONE);
				waitLayout.setVisibility(View.GONE);
				break;
			}
			case 2:
				receiveList.setVisibility(View.GONE);
				fileList.setVisibility(View.VISIBLE);
				waitLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////ReceiverAdapter//////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	private class ReceiverAdapter extends BaseAdapter {
		private Context context = null;

		public ReceiverAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// Counts and rows come straight from the activity's devices list, which changes only
			// through handler message 3 followed by notifyDataSetChanged.
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Item ids are the positions themselves.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are inflated once and then recycled. The ViewHolder tag keeps the nickname
			// TextView, so findViewById runs only when a row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.receiver_item, null);
				holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Device device = devices.get(position);
			if (device != null) {
				holder.nicknameView.setText(device.getName());
			}
			return convertView;
		}

		private class ViewHolder {
			public TextView nicknameView;
		}
	}
}
