/*
 * Shows the outbox of videos being shared and lets the user cancel, delete or re-share an entry.
 * onCreate installs the list adapter, registers with the message pump and starts an outbox search.
 * Messages from that search and from later share updates arrive in onMessage, which stores the
 * reported count and refreshes the list. The adapter has no list of its own: each row fetches the
 * node at its position from the outbox manager singleton and draws the state of that node's share
 * task. onDestroy unregisters from the pump and clears the manager's nodes, so the page must be
 * recreated to show them again.
 */
package com.jalvebex.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.OutBoxVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SharesImp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Status extends ExtendActivitys.List implements
		HttpThumbnailViewDispRunnable.IDispThumbnail, IMsgCallback {
	private static final String logTag = Alog.makeTag(Status.class.getSimpleName());
	/**
	 * Set to null in onDestroy; onMessage dereferences it, so it is only safe while the pump
	 * registration is live.
	 */
	public volatile EfficientAdapter adapter = null;
	/**
	 * Row count returned by the adapter's getCount. It is set only from message values, so the
	 * list length follows the manager's reported count rather than a local collection.
	 */
	private int outboxCount = 0;

	ImageView emptyIcon;
	TextView emptyText;
	/**
	 * Bound to the looper of the thread that constructs the activity. Thumbnail results are posted
	 * through it so the view update runs there. It is set to null in onDestroy.
	 */
	Handler handler = new Handler();

	@Override
	public void onThumbnailLoaded(HttpThumbnailView thumb,
			String strThumbnailURL, int nNumTN) {
		// Copies the field to a local so that onDestroy nulling it between the check and the post
		// cannot throw. Thumbnails that load after destroy are dropped.
		final Handler h = handler;
		if (h != null) {
			HttpThumbnailViewDispRunnable disp = new HttpThumbnailViewDispRunnable(
					thumb, strThumbnailURL, nNumTN);
			h.post(disp);
		}
	}

	/**
	 * INVISIBLE rather than GONE, so the placeholder keeps its layout space while hidden.
	 */
	private void setEmptyVisible(boolean visible) {
		if (visible) {
			emptyIcon.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			emptyIcon.setVisibility(View.INVISIBLE);
			emptyText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Token returned by registerCallback. onDestroy needs it to unregister this activity.
	 */
	private String registrationId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.initTitleLayout(savedInstanceState, R.layout.status_page);
		((TextView) findViewById(R.id.left_text))
		.setText(R.string.menu_op_status);
		// The adapter is created before the pump registration, so any message delivered after
		// registration finds a non-null adapter.
		adapter = new EfficientAdapter(this);
		setListAdapter(adapter);
		
		emptyIcon = (ImageView) findViewById(R.id.iv_empty);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		// The list shows rl_empty whenever the adapter count is 0. The icon and text inside it
		// stay hidden until a completed search or insert reports a count of 0 or less.
		getListView().setEmptyView(findViewById(R.id.rl_empty));
		setEmptyVisible(false);
		registerForContextMenu(getListView());
		Alog.info(logTag, "onCreate");
		// If no pump exists yet, one is created here so that registration and the search messages
		// still work.
		if (AppEngine.msgPump == null) {
			Alog.error(logTag, "AppEngine.mMsgPump is null");
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}
		registrationId = AppEngine.msgPump.registerCallback(this);
		// The search is started only after registration, so its start and completed messages reach
		// onMessage.
		OutBoxVideoManager.getInstance().search(null, -1, 0);
		registerForContextMenu(getListView());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops further onMessage calls before the adapter field is cleared.
		AppEngine.msgPump.unregisterCallback(registrationId);
		setListAdapter(null);
		adapter = null;
		handler = null;
		OutBoxVideoManager.getInstance().clearNodes();
		super.onDestroy();
	}

	@Override
	public void onMessage(IMsg msg) {
		// Start-of-search hides the placeholder and takes the count from the message. Completed
		// and insert messages show the placeholder only when the count is 0 or less; for example,
		// a value of 3 hides it and a value of 0 shows it.
		if (msg.getType() == IMsg.TYPE.TYPE_START_SEARCH_OUTBOX) {
			setEmptyVisible(false);
			outboxCount = msg.getValue();
			adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_SEARCH_OUTBOX_COMPLETED
				|| msg.getType() == IMsg.TYPE.TYPE_INSERT_OUTBOX) {
			outboxCount = msg.getValue();
			if(outboxCount <= 0) {
				setEmptyVisible(true);
			} else {
				setEmptyVisible(false);
			}
			adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_UPDATE_OUTBOX_TASK) {
			Alog.info(logTag, "onmsg " + msg.getType());
			// error code reported when the share space is full
			if(msg.getValue()==1550){			
				Toast.makeText(this, getString(R.string.str_share_space_full), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} else if (msg.getType() == IMsg.TYPE.TYPE_REMOVE_OUTBOXVIDEO) {
			// Removal does not change the count directly. It re-runs the search, and the completed
			// message that follows resets outboxCount.
			OutBoxVideoManager.getInstance().search(null, -1, 0);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// These ids match those added in onCreateContextMenu: 1 is delete and 2 is re-share.
		// info.position indexes the manager's nodes in the same way the adapter's rows do.
		switch (item.getItemId()) {
		case 1:
			VideoNode node = OutBoxVideoManager.getInstance()
					.getNode(info.position);
			if (node == null) {
				Alog.error(logTag, "this node is null");
				return true;
			}
			final String savePath = AndroidUtil.getVideoSavePath(node.id);
			ITask shareTask = OutBoxVideoManager.getInstance().getTask(
					savePath, ITask.TASK_TYPE.SHARE);
			// An active share task for this video's save path is cancelled, and the node stays
			// listed. Only when no task exists is the node itself removed.
			if (shareTask != null) {
				OutBoxVideoManager.getInstance().cancelTask(shareTask);
			} else {
				OutBoxVideoManager.getInstance().removeNode(info.position);
			}
			return true;
		case 2:
			VideoNode videoNode = OutBoxVideoManager.getInstance().getNode(
					info.position);
			if (videoNode == null) {
				Alog.error(logTag, "this node is null");
				return true;
			}
			// Works on a copy so the id can be replaced without altering the listed node. For
			// example, a source of "myvideo:42" gives id 42. A suffix that is not a number throws
			// NumberFormatException.
			VideoNode nodeTemp = new VideoNode(videoNode);
			nodeTemp.id = Integer.valueOf(videoNode.source.substring(
					("myvideo:").length()));
			// When the local video has no play path and the config asks for a default thumbnail,
			// the bundled image is copied to rootPath plus "temp/" under a millisecond-based name
			// such as "12345.jpg".
			if (AndroidUtil.getPlayPath(nodeTemp) == null
					&& Inst.getInstance().config.useDefaultThumbnail) {
				InputStream is = getResources().openRawResource(
						R.drawable.default_tn);
				final String tempPathDir = Global.rootPath
						+ "temp/";
				String tempThumbImagePath = tempPathDir
						+ java.lang.Long.toString(System.currentTimeMillis())
						+ ".jpg";
				File dir = new File(tempPathDir);
				if (!dir.exists()) {
					if (!dir.mkdirs()) {
						Alog.error(logTag, "can not make dir:" + tempPathDir);
						// Returning false leaves the menu event unconsumed, and no share is
						// started.
						return false;
					}
				}
				File file = new File(tempThumbImagePath);
				BufferedOutputStream bis = null;
				byte[] data = new byte[1024];
				try {
					file.createNewFile();
					bis = new BufferedOutputStream(new FileOutputStream(file));
					int n;
					// read returns -1 at end of stream, which ends the copy. Each pass writes only
					// the n bytes actually read.
					while ((n = is.read(data, 0, data.length)) >= 0) {
						bis.write(data, 0, n);
					}
					bis.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					try {
						if (bis != null) {
							bis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// The path is stored on the original node, not the copy, because the original is
				// what gets shared.
				videoNode.thumbnailPath = tempThumbImagePath;
			}
			// Shares the original node, with its original id and its sendTo recipients.
			MyVideoManager.getInstance().share(videoNode, videoNode.sendTo, true);
			return true;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Delete is always offered, even when the node lookup returns null.
		menu.setHeaderTitle(R.string.str_dialog_options);
		menu.add(0, 1, 0, R.string.popmenu_delete);
		AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		VideoNode node = OutBoxVideoManager.getInstance().getNode(
				contextInfo.position);
		if (node == null) {
			return;
		}
		ITask task = OutBoxVideoManager.getInstance().getTask(
				AndroidUtil.getVideoSavePath(node.id), ITask.TASK_TYPE.SHARE);
		// Re-share is offered only when no share task is running for the video and its status is
		// not succeeded.
		if (task == null && !SharesImp.isShareSucceeded(node.status)) {
			menu.add(1, 2, 0, R.string.popmenu_reshare);
		}
	}

	/**
	 * getCount comes from outboxCount while rows come from the manager, so the two can disagree. A
	 * row whose node is missing is blanked rather than failing.
	 */
	final class EfficientAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public EfficientAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return outboxCount;
		}

		/**
		 * Returns the position itself, boxed. Callers look up the node through the manager.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			VideoNode node;
			// A new view is inflated and reset to blank defaults once, and its holder is cached in
			// the tag. Recycled views reuse that holder. Each branch below sets the visibility of
			// the status, percent and overlay views, so a recycled row never keeps the previous
			// row's state.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.status_page_list_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView
						.findViewById(R.id.icon);
				holder.thumbnail.setVisibility(View.INVISIBLE);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.nameText.setText("");
				holder.sendToText = (TextView) convertView
						.findViewById(R.id.tv_sendto);
				holder.sendToText.setText("");
				holder.percentText = (TextView) convertView
						.findViewById(R.id.tv_percent);
				holder.percentText.setTextColor(Inst.getInstance().config.context
						.getResources().getColor(R.color.white));
				holder.percentText.setText("");
				holder.blackOverlay = (ImageView) convertView
						.findViewById(R.id.iv_black);
				holder.blackOverlay.setVisibility(View.INVISIBLE);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.statusText.setVisibility(View.INVISIBLE);
				holder.durationText = (TextView) convertView
						.findViewById(R.id.tv_duration);
				holder.durationText.setText("");
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			node = OutBoxVideoManager.getInstance().getNode(position);
			if (node != null) {
				holder.nameText.setText(node.title);
				holder.sendToText.setText(node.sendTo);
				holder.durationText.setText(Global
						.formatDuration((int) node.duration));

				ITask task = OutBoxVideoManager.getInstance().getTask(
						AndroidUtil.getVideoSavePath(node.id),
						ITask.TASK_TYPE.SHARE);
				
				// With a task, progress 0 shows pending, and 1 to 99 shows a percent over the
				// black overlay unless the share state is failed. Without a task, the status alone
				// decides between succeeded and failed.
				if (task != null) {
					// At 100 or more, the row shows succeeded in white whatever the node status
					// says.
					if (task.getProgress() >= 100) {
						holder.statusText
								.setTextColor(Inst.getInstance().config.context
										.getResources().getColor(R.color.white));
						holder.statusText.setText(R.string.str_share_succeed);
						holder.percentText.setVisibility(View.INVISIBLE);
						holder.blackOverlay.setVisibility(View.INVISIBLE);
						holder.statusText.setVisibility(View.VISIBLE);
					} else if (task.getProgress() == 0) {
						holder.statusText.setText(R.string.str_download_pending);
						holder.statusText
								.setTextColor(Inst.getInstance().config.context
										.getResources().getColor(R.color.green));
						holder.statusText.setVisibility(View.VISIBLE);
						holder.percentText.setVisibility(View.INVISIBLE);
						holder.blackOverlay.setVisibility(View.INVISIBLE);
					}else if (task.getProgress() >= 100) {
						holder.statusText
								.setTextColor(Inst.getInstance().config.context
										.getResources().getColor(R.color.white));
						holder.statusText.setText(R.string.str_share_succeed);
						holder.statusText.setVisibility(View.VISIBLE);
						holder.percentText.setVisibility(View.INVISIBLE);
						holder.blackOverlay.setVisibility(View.INVISIBLE);
					} else {
							// A failed status overrides the progress value. Otherwise, a progress
							// of 40 shows "40%" over the black overlay with the status text
							// hidden.
							if(SharesImp.isShareFailed(node.status)){
								holder.statusText.setText(R.string.str_download_failed);
								holder.statusText
										.setTextColor(Inst.getInstance().config.context
												.getResources().getColor(R.color.red));
								holder.statusText.setVisibility(View.VISIBLE);
								holder.percentText.setVisibility(View.INVISIBLE);
								holder.blackOverlay.setVisibility(View.INVISIBLE);
							}else{
							holder.percentText.setText(String.format("%d",
									task.getProgress())+"%");
							holder.percentText.setVisibility(View.VISIBLE);
							holder.blackOverlay.setVisibility(View.VISIBLE);
							holder.statusText.setVisibility(View.INVISIBLE);}
					}
				} else {
					// With no task, only the stored status decides the label. Anything other than
					// succeeded is shown as failed in red.
					if(SharesImp.isShareSucceeded(node.status)){
						holder.statusText.setTextColor(Inst.getInstance().config.context
										.getResources().getColor(R.color.white));
						holder.statusText.setText(R.string.str_share_succeed);
					}else{
						holder.statusText.setText(R.string.str_download_failed);
						holder.statusText
						.setTextColor(Inst.getInstance().config.context
						.getResources().getColor(R.color.red));}
					holder.statusText.setVisibility(View.VISIBLE);
					holder.percentText.setVisibility(View.INVISIBLE);
					holder.blackOverlay.setVisibility(View.INVISIBLE);
				}
				
				// The key is position based, for example "outbox::3". The loaded result comes back
				// through onThumbnailLoaded on this activity.
				holder.thumbnail.setThumbnail("outbox::" + position,
						Status.this);
				holder.thumbnail.setVisibility(View.VISIBLE);
			} else {
				// Position beyond the manager's nodes: every field is cleared and the overlays are
				// hidden.
				holder.nameText.setText("");
				holder.sendToText.setText("");
				holder.durationText.setText("");
				holder.percentText.setVisibility(View.INVISIBLE);
				holder.blackOverlay.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.INVISIBLE);
				holder.thumbnail.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so getView avoids findViewById on recycled rows.
		 */
		class ViewHolder {
			HttpThumbnailView thumbnail;
			TextView nameText;
			TextView sendToText;
			TextView percentText;
			ImageView blackOverlay;
			TextView statusText;
			TextView durationText;
		}
	}
}
