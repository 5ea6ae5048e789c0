/*
 * Shows the play history held by the HistoryVideoManager singleton as a list, and lets the user
 * play an entry, delete one entry or delete several at once. The row count is not read from the
 * manager: it comes from the codes of the history search messages handled in onMsg2, is kept in
 * counter, and is pushed into the adapter before each refresh. Single deletes run through
 * deleteItem, from the row icon or the context menu. In multiple mode, checkedItems holds one flag
 * per row position, and DeleteVideoAsyncTask removes the flagged entries. Both delete paths
 * re-query the history afterwards and also ask SNSManager to delete on the server when the user is
 * logged in and has a stored token.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;

import java.util.ArrayList;

public class Activity_History extends Activity_CategoryBase implements
		AdapterView.OnItemClickListener {

	/**
	 * Its row count is only what setCount last received, so every refresh here calls
	 * setCount(counter) before notifyDataSetChanged.
	 */
	protected EfficientAdapter adapter7 = null;
	/**
	 * One flag per list position, indexed like the manager's nodes; stays null until multiple mode
	 * is first entered, and is refilled with counter false values each time that mode starts.
	 */
	private ArrayList<Boolean> checkedItems = null;
	/**
	 * When true, rows show check boxes instead of delete icons, and item clicks and the context
	 * menu are ignored.
	 */
	private boolean multipleMode = false;
	private Button multiButton=null;
	private Button backButton=null;
	/**
	 * True only while every flag in checkedItems is set; it decides whether the select-all control
	 * reads select all or deselect all.
	 */
	private boolean allSelected = false;
	private TextView selectAllText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// context is assigned before super.onCreate runs, so it is already set while the base
		// class initialises.
		context = this;
		super.onCreate(savedInstanceState);
		// If the application has not finished initialising, the screen closes before any layout is
		// set.
		if (false == VideoBoxApp.mbInited) {
			finish();
			return;
		}
		setContentView(R.layout.history_page);
		Intent i = getIntent();
		Bundle extras = i.getExtras();
		// onMsg2 acts only when lastPageIndex equals this value; onResume sets the same page type.
		selectedIndex = 9;
		videoManager = HistoryVideoManager.getInstance();
		headerImage = ((ImageView) findViewById(R.id.iv_empty));
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = ((ProgressBar) findViewById(R.id.pv_loading));
		String title = getString(R.string.str_menu_history);
		// A title passed in the extras replaces the default history title. Bundle.getString
		// returns null when the key is absent.
		if (null != extras) {
			title = extras.getString("com.jalvebex.video.videotitle");
		}
		openPayPage(title);
		initListView();
		initMultiControls();
	}

	/**
	 * Resets counter to zero and detaches any old adapter and listeners before attaching a fresh
	 * adapter, so the list starts empty until a search message supplies a count.
	 */
	private void initListView() {
		listView = (ListView) findViewById(R.id.list);
		listView.setVisibility(View.VISIBLE);
		listView.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);
		listView.setNextFocusUpId(android.R.id.list);
		counter = 0;
		adapter7 = null;
		listView.setAdapter(null);
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
		adapter7 = new EfficientAdapter(context);
		listView.setAdapter(adapter7);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
	}

	/**
	 * Builds the title bar and wires the two header buttons. The multiple button enters multiple
	 * mode only when at least one row exists; otherwise it shows a toast. The back button always
	 * leaves the mode.
	 */
	private void openPayPage(String strTitle) {
		initTitleBar(strTitle);
		countText = (TextView) findViewById(R.id.tv_title);
		leftButton.setVisibility(View.INVISIBLE);
		multiButton = (Button) findViewById(R.id.btn_mutiple);
		multiButton.setVisibility(View.VISIBLE);
		multiButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				if (counter > 0) {
					setMultipleMode(true);
				} else {
					Toast.makeText(context, R.string.str_toast_history_none,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		backButton = (Button) findViewById(R.id.btn_mul_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				setMultipleMode(false);
			}
		});
	}
	
	private void initMultiControls() {
		selectAllText = ((TextView) findViewById(R.id.tv_mul_select_all));
		selectAllText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				toggleSelectAll();
			}
		});
		
		TextView deleteText = (TextView) findViewById(R.id.tv_mul_delete);
		deleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View vv) {
				deleteSelected();
			}
		});
	}
	
	/**
	 * Flips allSelected, sets every flag to the new value and redraws. For example, flags
	 * [true,false,true] with allSelected false become [true,true,true]. It does nothing while the
	 * list is null or empty, for instance before multiple mode has been entered.
	 */
	private void toggleSelectAll() {
		if (null == this.checkedItems||this.checkedItems.size() <= 0) {
			return;
		}
		int iCount = this.checkedItems.size();
		allSelected = !allSelected;
		if (allSelected) {
			selectAllText.setText(getString(R.string.str_multiple_deselect_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
		} else {
			selectAllText.setText(getString(R.string.str_multiple_select_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
		}
		for (int i=0; i < iCount; i++) {
			this.checkedItems.set(i, allSelected);
		}
		refreshAdapter();
	}
	
	/**
	 * Counts the set flags and asks for confirmation with that number. For example,
	 * [true,false,true] gives 2. If no flag is set, it shows a toast instead.
	 */
	private void deleteSelected() {
		if (null == this.checkedItems||this.checkedItems.size() <= 0) {
			return;
		}
		int iCount = this.checkedItems.size();
		boolean bOneSelected = false;
		int iSelectedCount = 0;
		for (int i=0; i < iCount; i++) {
			if (this.checkedItems.get(i).booleanValue()) {
				bOneSelected = true;
				iSelectedCount++;
			}
		}
		
		if (bOneSelected) {
			showDeleteDialog(this, iSelectedCount);
		} else {
			String strNoSelect = getString(R.string.str_multiple_select_none);
			Toast.makeText(context, strNoSelect, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The selected count is formatted into the warning text. Only OK starts the background delete;
	 * the cancel listener itself does nothing.
	 */
	private void showDeleteDialog(Context context, int aiSelectedCount) {
		final KasEditorDialog dialog = new KasEditorDialog(context);
		String strDesc = String.format(getString(R.string.str_dialog_delete_history), aiSelectedCount);
		dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
			@Override
			public void onOkClick(View v) {
				// The task is started before the dialog is dismissed, and it reads checkedItems as
				// they stand at that moment.
				new DeleteVideoAsyncTask().execute();
				dialog.dismiss();
			}
		});
		dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
			@Override
			public void onCancelClick(View v) {
				return;
			}
		});
		dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
		dialog.showMessage(strDesc);
		dialog.show2();
	}
	
	private void refreshAdapter() {
		if(adapter7 != null)
		{
			adapter7.setCount(counter);
			adapter7.notifyDataSetChanged();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume marks this page type and requests a new history query; the resulting search
		// messages then set counter.
		setPageType(9);
		HistoryVideoManager.getInstance().query();
		kasAnalyse.logSimpleEvent("VIEW_History");
		LogPath.pushPath(112, false);
	}

	@Override
	protected void onDestroy() {
		KasLog.debug("Activity_History", "onDestroy() <-----");
		// The manager is released and the view references and selection state are cleared before
		// super.onDestroy runs.
		HistoryVideoManager.getInstance().release();
		clearViews();
		adapter7=null;
		if(listView != null){
			// Undoes the registerForContextMenu call made in initListView.
			unregisterForContextMenu(listView);
			listView=null;
		}
		if(checkedItems!=null){
			checkedItems.clear();
			checkedItems=null;
		}
		multipleMode=false;
		multiButton=null;
		backButton=null;
		allSelected = false;
		selectAllText=null;
		super.onDestroy();
		KasLog.debug("Activity_History", "onDestroy() ----->");
	}

	private void clearViews() {
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		title = null;
		leftButton = null;
		rightButton = null;
		footerView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 114:
			// For request 114, a result code of 0 (Activity.RESULT_CANCELED) pushes the current
			// counter into the adapter and redraws the rows.
			if (resultCode == 0) {
				KasLog.error("Activity_History", "install cancelled......................");
				if(adapter7 != null)
				{
					adapter7.setCount(counter);
					adapter7.notifyDataSetChanged();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	};
	
	/**
	 * 回调通知函数
	 * 
	 * @param oMsg
	 */
	@Override
	public void onMsg2(IMsg oMsg) {
		// Messages are handled only while lastPageIndex matches this screen's selectedIndex.
		if (lastPageIndex == this.selectedIndex) {
			KasLog.info("Activity_History", "onMsg type: " + oMsg.getType());
			switch (oMsg.getType()) {
			case TYPE_USERMANAGER_LOGIN:
				// A successful login with extra 102 plays the entry at currentSubIndex through
				// videoManager.
				if (oMsg.getCode() == 0) {
					switch (oMsg.getExtra()) {
					case 102:
						playVideoAt(currentSubIndex, videoManager);
						break;
					default:
						break;
					}
				} else {
					KasLog.error("Activity_History", "login failed");
				}
				break;
			case TYPE_PLAY_HISTORY_SEARCH_START:
				isLoadingInProgress = true;
				showLoading(isLoadingInProgress);
				// The start message already carries a row count in its code, so rows are shown
				// while loading continues.
				counter = oMsg.getCode();
				if (adapter7 != null) {
					adapter7.setCount(counter);
					adapter7.notifyDataSetChanged();
				}
				break;
			case TYPE_PLAY_HISTORY_SEARCH_COMPLETE:
				isLoadingInProgress = false;
				showLoading(isLoadingInProgress);
				// The completion code is the final row count. Zero or a negative value shows the
				// no-video status text.
				counter=oMsg.getCode();
				if (counter <= 0) {
					KasLog.debug("Activity_History", "=====no video");
					showStatus(true, getString(R.string.s_no_video));
				}
				else
				{
					showStatus(false, null);
					KasLog.debug("Activity_History", "=====count:" + counter);
				}
				KasLog.info("Activity_History", "check search, end search");
				if(adapter7 != null)
				{
					adapter7.setCount(counter);
					adapter7.notifyDataSetChanged();
				}
				break;
			case TYPE_PLAY_HISTORY_REMOVED:
				// A removal triggers a new query, which sends the search messages above again.
				HistoryVideoManager.getInstance().query();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Looks up a download task keyed by the node's id. No node or no task gives IDLE. A task whose
	 * node has a non-zero mVideoID gives DOWNLOADING; otherwise it gives WAITING. The context menu
	 * offers delete only for IDLE.
	 */
	private DownloadStatus getDownloadStatus(int position) {
		DownloadStatus ds = DownloadStatus.DOWNLOAD_STATUS_IDLE;

		VideoNode vn = HistoryVideoManager.getInstance().getNode(position);
		if (vn != null) {
			ITask task = null;
			task = TaskManager.getInstance().getTask(KasUtil.getTaskKey(vn.miId),ITask.TASK_TYPE.DOWNLOAD);
			if (task != null) {
				if (task.getVideoNode().mVideoID != 0) {
					ds = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
				} else {
					ds = DownloadStatus.DOWNLOAD_STATUS_WAITING;
				}
			}
		}
		return ds;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored in multiple mode, where rows act only as check boxes.
		if(!multipleMode&&position >= 0){
			VideoNode vn = HistoryVideoManager.getInstance().getNode(position);
			if (null != vn) {
				// For channel name "1", a copy found in the download database by server video id
				// plays locally with mode 3, otherwise the entry plays online. Other entries play
				// locally with mode 9 when they have a non-empty path, and online otherwise.
				if (vn.mstrChannelName != null && vn.mstrChannelName.equals("1")) {
					if(((DBManager_Download)DBManager_Download.getInstance()).getNodeByVidOnServer(vn.mVideoID)!=null){
						KasUtil.playLocalVideo(context, vn, 3);
					}else{
						KasUtil.playOnlineVideo(context, vn, 0);
					}
				} else if (vn.mstrPath != null && vn.mstrPath.length() > 0) {
					KasUtil.playLocalVideo(context, vn, 9);
				} else {
					KasUtil.playOnlineVideo(context, vn, 0);
				}
			}
		}
	}

	/**
	 * Items are just their positions. getView fetches each node from videoManager by position, and
	 * the count comes only from setCount.
	 */
	private final class EfficientAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;

		private class ViewHolder {
			HttpThumbnailView thumbnail;
			TextView nameText;
			TextView durationText;
			TextView siteText;
			ProgressBar loadingBar;
			TextView ctrlText;
			ImageView deleteIcon;
			ImageView hdIcon;
			ImageView durationIcon;
			CheckBox checkBox;
		}

		public EfficientAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		
		public void setCount(int number) {
			this.count = number;
		}

		public int getCount() {
			return this.count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Shared by every row's delete icon. The icon's tag holds the row position that getView
		 * set.
		 */
		private View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView iv = (ImageView) v;
				// The delete fires only on release, and a cancelled touch just restores the icon.
				if (MotionEvent.ACTION_DOWN == event.getAction()) {
					iv.setImageResource(R.drawable.btn_delete_pressed);
				} else if (MotionEvent.ACTION_UP == event.getAction()) {
					iv.setImageResource(R.drawable.btn_delete_normal);
					final Integer tag = (Integer) v.getTag();
					if (tag.intValue() >= 0) {
						deleteItem(tag.intValue());
					}
				} else if (MotionEvent.ACTION_CANCEL == event.getAction()) {
					iv.setImageResource(R.drawable.btn_delete_normal);
				}
				// Returning true only for ACTION_DOWN lets the listener receive the rest of the
				// gesture, including the UP that performs the delete.
				return MotionEvent.ACTION_DOWN == event.getAction();
			}
		};

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its holder built only when there is no recycled view.
			// Recycled rows reuse the holder stored in their tag, together with the listeners
			// attached here.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.history_page_list_item, null);
				holder = new ViewHolder();
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.durationText = ((TextView) convertView.findViewById(R.id.tv_duration));
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
				holder.deleteIcon.setOnTouchListener(touchListener);
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
				holder.hdIcon = (ImageView) convertView.findViewById(R.id.iv_hd_icon);
				holder.durationIcon = (ImageView) convertView.findViewById(R.id.iv_duration);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.iv_multiple_choice);
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The position is read from the tag at event time, so a recycled check box
						// writes to the row it is currently showing.
						int iTag = (Integer) buttonView.getTag();
						if (null == checkedItems||checkedItems.size() <= 0) {
							return;
						}
						checkedItems.set(iTag, isChecked);
						int iCount = checkedItems.size();
						boolean isAllSelected = true;
						// The scan stops at the first false flag. For example, [true,true,false]
						// stops at index 2 and leaves allSelected false.
						for (int i=0; i < iCount; i++) {
							isAllSelected = checkedItems.get(i);
							if (!isAllSelected) {
								break;
							}
						}
						allSelected = isAllSelected;
						if (allSelected) {
							selectAllText.setText(getString(R.string.str_multiple_deselect_all));
							selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
						} else {
							selectAllText.setText(getString(R.string.str_multiple_select_all));
							selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			isLoadingMore = false;
			VideoNode vn = null;
			if (!isLoadingMore) {
				vn = videoManager.getNode(position);
			}
			// 加载更多功能
			if (isLoadingMore) {
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_textView).setVisibility(View.GONE);
			} else {
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_textView).setVisibility(View.VISIBLE);
			}

			if (vn != null) {
				// Bind the data efficiently with the holder
				if (vn.mstrPath != null && 0 < vn.mstrPath.length() && vn.mVideoID <= 0) {
					HttpThumbnailView.ViewBundle vb = holder.thumbnail.new ViewBundle();
					vb.sizeView = holder.durationText;
					vb.sizeIcon = holder.durationIcon;
					vb.hdIcon = holder.hdIcon;
					HttpThumbnailView.DataBundle db = holder.thumbnail.createDataBundle(vn);
					holder.thumbnail.loadView(vn.mstrThumbUri, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, vn.mstrThumbPath, vb, db, R.drawable.default_thumbnail);
				} else {
					holder.thumbnail.loadView(vn.mstrThumbUri, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, vn.mstrThumbPath, null, null, R.drawable.default_thumbnail);
					holder.hdIcon.setVisibility(View.GONE);
				}
				holder.nameText.setText(vn.mstrTitle);
				// When the title takes more than one line, the subtitle is limited to one line;
				// otherwise it may use two.
				if(holder.nameText.getLineCount()>1)
					holder.siteText.setMaxLines(1);
				else
					holder.siteText.setMaxLines(2);
				// Both tags are set before setChecked below, because setChecked can fire the check
				// listener, which reads this tag to pick the flag to write.
				holder.checkBox.setTag(position);
				holder.deleteIcon.setTag(position);
				if(multipleMode){
					holder.checkBox.setVisibility(View.VISIBLE);
					// This needs checkedItems to hold at least position+1 flags; setMultipleMode
					// filled it with counter entries when the mode started.
					final boolean checked=checkedItems.get(position);
					holder.checkBox.setChecked(checked);
					holder.deleteIcon.setVisibility(View.GONE);
				} else {
					holder.checkBox.setVisibility(View.GONE);
					holder.deleteIcon.setVisibility(View.VISIBLE);
				}
				// The duration overlay is hidden when the duration is zero or negative.
				if (vn.mlDuration <= 0) {
					convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.GONE);
				} else {
					convertView.findViewById(R.id.rl_cover_duration).setVisibility(View.VISIBLE);
					holder.durationText.setText(KasUtil.formatTime((int) vn.mlDuration));
				}
				// The subtitle shows the saved resume position, not the site.
				String lastTime=formatDuration((int)vn.mVideoResumePos);
				holder.siteText.setText(lastTime);
			}

			// End Loading More
			return convertView;
		}
	}

	/**
	 * The node's id is read before removeNodeAt, because afterwards that position no longer holds
	 * the same node. For a logged-in user with a non-empty token, the id is sent wrapped in
	 * braces, for example 42 becomes "{42}". A new query follows in every case.
	 */
	private void deleteItem(int aiPosition) {
		final String strVideoID = String.valueOf(videoManager.getNode(aiPosition).mVideoID);
		HistoryVideoManager.getInstance().removeNodeAt(aiPosition);
		if(strVideoID.length() > 0 && LoginManager.getInstance().isLoggedIn())
		{
			final String strID = "{" + strVideoID + "}";
			final String strToken = SharedPreference_Manager.getInstance().getToken();
			if (null != strToken && strToken.length() > 0) {
				SNSManager.getInstance().delPlayHistory2(strToken, strID);
			}
		}
		HistoryVideoManager.getInstance().query();
	}

	/**
	 * Deletes every flagged entry off the main thread. It returns a brace-wrapped, comma-separated
	 * id list for the server call in onPostExecute.
	 */
	private class DeleteVideoAsyncTask extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.str_mul_delete_video));
		}

		@Override
		protected Object doInBackground(Object... params) {
			if (null == checkedItems||checkedItems.size() <= 0) {
				return "";
			}
			String strIDs = "";
			int after = checkedItems.size()-1;
			VideoNode node=null;
			String vid="";
			// Walks from the last index down, so removing a node never shifts an index that has
			// not been visited yet. For example, flags [true,false,true] over ids 5,6,7 remove
			// index 2 and then index 0, building "7,5,".
			while(after >= 0){
				if (checkedItems.get(after)) {
					node=videoManager.getNode(after);
					vid += node.mVideoID+",";
					HistoryVideoManager.getInstance().removeNodeAt(after);
				}
				--after;
			}
			int iIDLength = vid.length();
			if (iIDLength > 0) {
				// Drops the trailing comma, turning "7,5," into "7,5" and then into "{7,5}". When
				// nothing was flagged, the result stays "".
				vid = vid.substring(0, iIDLength - 1);
				strIDs = "{" + vid + "}";
			}
			return strIDs;
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissProgressFor(getString(R.string.str_mul_delete_video));
			// Leaving multiple mode clears all flags and restores the normal header before the
			// list is re-queried.
			setMultipleMode(false);
			HistoryVideoManager.getInstance().query();
			if ((null == result) || !(result instanceof String)) {
				return;
			}
			
			String strIDs = (String) result;
			// The server delete is skipped for an empty id list or a logged-out user, and also
			// when no token is stored.
			if ( strIDs == null || strIDs.length() <= 0 || !LoginManager.getInstance().isLoggedIn()) {
				return;
			}
			//删除历史播放
			final String strToken = SharedPreference_Manager.getInstance().getToken();
			if (null != strToken && strToken.length() > 0) {
				SNSManager.getInstance().delPlayHistory2(strToken, strIDs);
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		// In multiple mode, no context menu is built.
		if(!multipleMode)
		{
			super.onCreateContextMenu(menu, v, menuInfo);
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			pendingPosition = info.position;
			// When more data is pending, the last row is excluded by setting pendingPosition to
			// -1.
			if (hasMoreData && pendingPosition == counter - 1 && pendingPosition < (Integer.MAX_VALUE - 1)) {
				pendingPosition = -1;
			}
			if (pendingPosition >= 0) {
				DownloadStatus ds = getDownloadStatus(pendingPosition);
				menu.setHeaderTitle(R.string.str_dialog_options);
				// Delete is offered only for entries that have no download task.
				if (ds == DownloadStatus.DOWNLOAD_STATUS_IDLE) {
					menu.add(0, 1, 0,
							R.string.popmenu_delete);
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case 1:
			// pendingPosition is the row recorded when the menu was built. Item 1 is added only
			// when that position is 0 or greater.
			deleteItem(pendingPosition);
			break;
		default:
			ret = super.onContextItemSelected(item);
			break;
		}

		return ret;
	}
	
	/**
	 * Always clears the flags. Entering the mode adds counter false flags and swaps the header to
	 * the back button and the ll_multiple bar. Leaving restores the title count and the multiple
	 * button. Either way, the adapter is redrawn with the current count.
	 */
	private void setMultipleMode(boolean mode)
	{
		multipleMode=mode;
		if(checkedItems==null)
			checkedItems=new ArrayList<Boolean>();
		checkedItems.clear();
		if(multipleMode)
		{
			multiButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			countText.setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.VISIBLE);
			if (counter >= 0) {
				for (int i = 0; i < counter; i++) {
					checkedItems.add(i, false);
				}
			}
		} else {
			countText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			multiButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.GONE);
		}
		if(adapter7 != null)
		{
			adapter7.setCount(counter);
			adapter7.notifyDataSetChanged();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In multiple mode, Back only leaves the mode and consumes the key; otherwise the base
		// class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && multipleMode) {
			this.setMultipleMode(false);
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
