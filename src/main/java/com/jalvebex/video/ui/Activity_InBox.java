/*
 * Shows the offline download inbox as a list. It has two modes: the top level (albumId 0), where
 * an album's downloads appear as one grouped row, and the episodes of one album, opened as a
 * nested instance of this same screen. Rows are read on demand from the download database by
 * EfficientAdapter. The row count comes from asynchronous searches that searchInbox starts and
 * onMsg2 accepts only when the reply carries the newest search id. Actions from the item dialog,
 * context menu, title popup and multi-select bar end in pause, resume, redownload, play or delete
 * calls on InBoxVideoManager, TaskManager or the download content provider, and most of them
 * broadcast an inbox message that makes onMsg2 query again. A delayed handler task redraws the
 * list 2 seconds after scrolling stops, a resume, a completed search or a task update, and
 * checkedList holds multi-select state parallel to the rows.
 */
package com.jalvebex.video.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.download.DownloadUtils;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MsgDlgAdapter;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;

public class Activity_InBox extends Activity_CategoryBase{
	private static final String TAG = KasLog.identity("Activity_InBox");
	/**
	 * Title-bar popup entries for the top-level page, built once when the class is initialised
	 * from application strings, so KasConfigManager.application must already be set the first time
	 * this class is used.
	 */
	private static final Object[][] localMenuItems = {
		{KasConfigManager.application.getString(R.string.popmenu_mul_choose), 1}, 
    	{KasConfigManager.application.getString(R.string.str_setting_downloda_path), 6}
    };
	/**
	 * Title-bar popup entries for an album page (selectedIndex 4); the popup handler matches
	 * choices by their displayed text, so these strings must stay distinct from one another.
	 */
	private static final Object[][] downloadMenuItems = {
		{KasConfigManager.application.getString(R.string.popmenu_mul_choose), 1}, 
    	{KasConfigManager.application.getString(R.string.popmenu_startall), 4},
    	{KasConfigManager.application.getString(R.string.popmenu_pauseall), 5}
    };
    /**
     * Id of the newest search. Because it is static, every instance of this screen shares it, such
     * as a top-level page and an album page opened over it. searchInbox increments it and onMsg2
     * drops completion messages carrying any other id; for example, after two quick searches with
     * ids 5 and 6, the reply for 5 is ignored.
     */
    private static int searchId = 0;
    protected EfficientAdapter listAdapter;
    /**
     * Row count from the last completed search, or 0 when storage is missing or no account is
     * saved; the adapter count and the size of checkedList are both set from it.
     */
    protected int itemCount = 0;
    /**
     * The album id as a string on an album page and null on the top-level page; passed as the key
     * of every inbox query.
     */
    protected String searchKey = null;
    /**
     * Query view type passed to searchInbox; onResume resets it to 4 each time the page comes
     * back.
     */
    protected int viewType = 4;
    private Handler refreshHandler = new Handler();
    /**
     * Runnable posted by scheduleRefresh; it redraws the list once and clears refreshScheduled, so
     * the next trigger can post it again.
     */
    private HandlerInvocation refreshTask = new HandlerInvocation();
    /**
     * True while refreshTask is posted and has not yet run or been removed; keeps scheduleRefresh
     * from queuing it twice.
     */
    private boolean refreshScheduled = false;
    /**
     * List position saved when a redownload needs a login first; read again when the login success
     * message with extra 104 or 103 arrives.
     */
    private  int pendingLoginPosition;
    /**
     * Position of the row chosen for sharing from the context menu; the later sign-in and share
     * messages in onMsg2 read their node from it.
     */
    private int contextPosition = 0;

	/**
	 * Reverts the download tasks through InBoxVideoManager and then asks messageHandler to rebuild
	 * the entity map; checkShowableState uses it when the full video list has not yet been fetched
	 * from the server.
	 */
	private revertDataThread revertThread = new revertDataThread();
	/**
	 * Greater than 0 when this instance shows one album's episodes; 0 or less for the top-level
	 * page, where rows with their own albumId stand for whole albums.
	 */
	private int albumId = 0;
	private Button titleRightButton = null;
	private Button backButton = null;
	/**
	 * One flag per list row for multi-select, indexed by list position; it is valid only while its
	 * size equals itemCount, which setEditMode and the search-completed branch of onMsg2 maintain.
	 */
	private ArrayList<Boolean> checkedList = null;
	/**
	 * Whether every row is checked; drives the text and icon of the select-all entry.
	 */
	private boolean allSelected = false;
	private TextView selectAllText = null;
	/**
	 * Set while DeleteVideoAsyncTask runs, so the many removal messages it causes do not each
	 * start a new search; onPostExecute clears it and then sends one removal message itself.
	 */
	private boolean deleting = false;
	/**
	 * Estimated total sizes keyed by file-path prefix, filled by bindProgressText so each file's
	 * estimate is computed once; cleared in releaseViews.
	 */
	private HashMap<String, Long>sizeCache = null;
	/**
	 * 0 for normal browsing, 1 for multi-select; taken from the launching intent at first and
	 * changed afterwards only through setEditMode.
	 */
	private int editMode = 0;
	/**
	 * Main-thread handler. Message 1 rebuilds the download entity map after rows are removed or
	 * tasks reverted. Message 2 closes the waiting progress that showWaitingMessage opened one
	 * second earlier.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				//update map
				((DBManager_Download)DBManager_Download.getInstance()).rebuildEntityMap();
				break;
			case 2:
				String strMessage = getString(R.string.str_operate_waiting);
		        dismissProgressFor(strMessage);
				break;
			}
		}
	};
	/**
	 * Shows or hides the empty-list area (icon, message and spinner); the spinner is hidden in
	 * both cases. The message text decides the icon and the click behaviour through a
	 * case-insensitive comparison with resource strings, so callers must pass exactly those
	 * strings. A null message keeps the previous text and icon and only makes them visible.
	 */
	@Override
	public void showStatus(boolean bShow,String strNotify)
	{
		if (bShow)
		{
			headerImage.setVisibility(View.VISIBLE);
			if (strNotify != null)
			{
				statusText.setText(strNotify);
				if (strNotify.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
				{//not logged in, show login
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.no_login_icon);
					// A tap starts a login only while the user is still logged out; the result
					// comes back to onMsg2 as a login message with extra 106, which reruns
					// checkShowableState.
					headerImage.setOnClickListener(new android.view.View.OnClickListener(){
						public void onClick(View v)
						{
							LoginManager Login = LoginManager.getInstance();
							if (Login != null)
							{
								boolean bLoggin = Login.isLoggedIn();
								if (null != Login&& !bLoggin)
								{
									int what = 106;
									Login.login(false, what, context);
								}
							}
						}
					});
				}
				else if( strNotify.compareToIgnoreCase(getString(R.string.s_no_wifi)) == 0)
				{
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
					headerImage.setOnClickListener(new android.view.View.OnClickListener(){
						public void onClick(View v)
						{
						}
					});
				}
				else
				{
					// Any other message, such as no storage or no videos, shows a placeholder icon
					// that does not respond to taps.
					headerImage.setImageResource(R.drawable.no_video_icon);
					headerImage.setClickable(false);
				}
			}
			statusText.setVisibility(View.VISIBLE);
			loadingProgress.setVisibility(View.GONE);
		}
		else
		{
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			loadingProgress.setVisibility(View.GONE);
		}
	}
	/**
	 * Reads the title, albumId and starting edit mode from the extras and chooses between
	 * top-level and album mode. It then wires the title bar, the multi-select bar, the list with
	 * its touch, click and scroll handlers, and the path editor.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		context = this;
		super.onCreate(savedInstanceState);

		// Without an initialised app the activity closes before any layout is set or any view is
		// looked up, so nothing below runs on that path.
		if(!VideoBoxApp.mbInited)
		{
			//kernel not inited, maybe call from statusbar notification
			finish();
			return;
		}
		else
		{
			setContentView(R.layout.inbox_page);
		}
		Intent it = getIntent();
		if((it != null)&&(it.getAction() != null))
		{
			if (it.getAction().equals("com.jalvebex.video.intent.notification"))
			{//call from statusbar notification
				// A launch from the status-bar notification makes onPause bring up the main
				// activity, and makes finish ask the app to close its main activity when this page
				// finishes.
				isSubmitting = true;
			}
		}
		Bundle bundle = it.getExtras();
		videoManager = InBoxVideoManager.getInstance();
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		statusText = (TextView)findViewById(R.id.tv_empty);

		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		String strTitle = getString(R.string.str_offline);
		// Without extras the page keeps the offline title, albumId 0 and editMode 0.
		if(bundle != null){
			strTitle = bundle.getString("com.jalvebex.video.videotitle");
			albumId = bundle.getInt("com.jalvebex.video.albumid");
			editMode = bundle.getInt("com.jalvebex.video.viewtype");
		}
		// An album page queries with its album id as the key and uses page index 4, which gives
		// the download entries in the title popup; the top level uses a null key and page index 3.
		if(albumId > 0){
			searchKey = String.valueOf(albumId);
			selectedIndex = 4;
			findViewById(R.id.iv_shadow).setVisibility(View.GONE);
		}else{
			searchKey = null;
			selectedIndex = 3;
			findViewById(R.id.iv_shadow).setVisibility(View.VISIBLE);
		}
		openPayPage(strTitle);
		
		setupMultipleViews();
		// Touch handler for each row's info icon; the row position comes from the icon's tag,
		// which getView sets on every bind.
		pageTouchListener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Integer position = (Integer)v.getTag();
				ImageView iv=(ImageView)v;
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					iv.setImageResource(R.drawable.btn_info_p);
				}else if(MotionEvent.ACTION_UP==event.getAction()){
					iv.setImageResource(R.drawable.btn_info_n);
					VideoNode node = videoManager.getNode(position);
					if(node == null){
						KasLog.debug(TAG, "------node is null--");
						return true;
					}
					// On the top-level page an album row opens its cloud album when cloudStatus is
					// "200" and otherwise calls shareToQq with the album id and "1"; every other
					// row calls shareToSms with the video id and "0".
					if(albumId <=0 && node.albumId > 0){
						if (node.cloudStatus != null && node.cloudStatus.equals("200"))
						{
							KasUtil.openCloudAlbum(context, node.cloudUrl, String.valueOf(node.albumId), null);
						}
						else
						{
							shareToQq(String.valueOf(node.albumId),"1");
						}
					}else{
						shareToSms(String.valueOf(node.mVideoID),"0");
					}
				}else if(MotionEvent.ACTION_CANCEL==event.getAction()){
					iv.setImageResource(R.drawable.btn_info_n);
				}
				// Returning true only for ACTION_DOWN claims the gesture, which Android requires
				// before the later UP or CANCEL event reaches this listener and restores the
				// normal icon.
				return event.getAction()==MotionEvent.ACTION_DOWN;
			}
			
		};
		listView = (ListView) findViewById(R.id.list);
		// The empty view with the status icon and text replaces the list whenever the adapter
		// count is 0.
		listView.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);		
		// The adapter starts with count 0; rows appear only after a search-completed message sets
		// itemCount.
		listView.setAdapter(listAdapter = new EfficientAdapter(this));
		// In multi-select a tap toggles the row's check. On the top level an album row opens a
		// nested album page and passes the current edit mode. Any other row shows the operation
		// dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				VideoNode node = InBoxVideoManager.getInstance().getNode(position);
				if(node == null)
				{
					KasLog.error(TAG, "node is null");
					return;
				}
				if(editMode == 1){
					// checkedList must hold at least position+1 entries here; setEditMode and the
					// search-completed branch size it to itemCount.
					boolean isChecked = checkedList.get(position);
					checkedList.set(position, !isChecked);
					refreshList();
				}
				else if(albumId <= 0 && node.albumId > 0){
					Intent it = new Intent(Activity_InBox.this,Activity_InBox.class);
					it.putExtra("com.jalvebex.video.albumid", node.albumId);
					it.putExtra("com.jalvebex.video.videotitle", node.albumTitle);
					it.putExtra("com.jalvebex.video.viewtype", editMode);
					startActivity(it);
				}
				else{
					showItemMenu(position, node);
				}
			}
		});

		// The long-press menu is built in onCreateContextMenu; releaseViews unregisters it.
		registerForContextMenu(listView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
		            int totalItemCount) {
		    }
		    public void onScrollStateChanged(AbsListView view, int scrollState) {
		    	setScrollState(view, scrollState);
		    	// Redraws are held back while the list is touched or flung, and one is scheduled 2
		    	// seconds after scrolling stops. For example, a fling that settles at time t
		    	// redraws at t+2s unless the user touches the list again before then.
		    	switch (scrollState) {
		    	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		    		scheduleRefresh();
		    		break;
		    	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		    	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		    		cancelRefresh();
		    		break;
		    	}
		    }
		});
	    ((Button)findViewById(R.id.btn_edit_path)).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				openPathChooser();
			}
	    });
	    RelativeLayout editPathLayout = (RelativeLayout)findViewById(R.id.rl_pathedit);
	    // The download-path row is shown and clickable only on the top-level page.
	    if(albumId > 0){
	    	editPathLayout.setVisibility(View.GONE);
	    }else{
	    	editPathLayout.setVisibility(View.VISIBLE);
			editPathLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openPathChooser();
				}
		    });
	    }
	    listView.setNextFocusUpId(android.R.id.list);
	    // Applies the bar layout for the edit mode taken from the extras, because setEditMode acts
	    // only when the mode changes.
	    updateMultipleUi(editMode);
	};
	
	/**
	 * Sets up the title bar: the count title, the menu button that opens the popup, the popup's
	 * item handler, and the back button of the multi-select bar.
	 */
	private void openPayPage(String title)
	{
		initTitleBar(title);
		countText = (TextView)findViewById(R.id.tv_title);
		leftButton.setVisibility(View.INVISIBLE);
		titleRightButton = (Button)findViewById(R.id.btn_title_right);
		titleRightButton.setBackgroundResource(R.drawable.btn_menu);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) 
			{
				ArrayList<String> listMenu = new ArrayList<String>();
				// Album pages (selectedIndex 4) get start-all and pause-all; the top level gets
				// the download-path entry instead.
				if(selectedIndex == 4){
					int count = downloadMenuItems.length;
					for(int i=0;i<count;i++)
					{
						listMenu.add((String) downloadMenuItems[i][0]);
					}
				}else{
					int count = localMenuItems.length;
					for(int i=0;i<count;i++)
					{
						listMenu.add((String) localMenuItems[i][0]);
					}
				}
				togglePopup(v, 0, 0, listMenu);
			}						
		});
		showPopupMenu(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The choice is identified by its displayed text rather than its position, because
				// the two popups list different entries.
				Activity_CategoryBase.PopupListAdapter adapter = (Activity_CategoryBase.PopupListAdapter)parent.getAdapter();
				String text=adapter.getNames().get(position);
				if (text.equals(getString(R.string.popmenu_mul_choose))) {
					setEditMode(1);
				}
				else if (text.equals(getString(R.string.popmenu_information))) {
					// pendingPosition is an inherited field. An album row on the top level calls
					// shareToQq and other rows call shareToSms, as the info icon does.
					VideoNode node = videoManager.getNode(pendingPosition);
					if(node == null)
					{
						KasLog.debug(TAG, "------node is null--");
						return;
					}
					if(albumId <=0 && node.albumId > 0){
						shareToQq(String.valueOf(node.albumId),"1");
					}else{
						shareToSms(String.valueOf(node.mVideoID),"0");
					}
				}
				else if(text.compareTo(getString(R.string.popmenu_startall)) == 0)
				{
					// Starts every row except those that finished without a client or server
					// error. restartDownload(index, false) may ask about mobile data, so on a
					// mobile-only connection each started row shows its own dialog.
					int count = InBoxVideoManager.getInstance().getCount2();
					for(int index=0;index<count;index++)
					{
						VideoNode node = InBoxVideoManager.getInstance().getNode(index);
						if(DownloadUtils.isSuccessOrError(node.status) && !DownloadUtils.isClientOrServerError(node.status))
						{//already downloaded
							continue;
						}
						restartDownload(index, false);
					}
				}
				else if(text.compareTo(getString(R.string.popmenu_pauseall)) == 0)
				{
					// Pauses every row in turn, then shows one waiting message that closes after a
					// second.
					int count = InBoxVideoManager.getInstance().getCount2();
					for(int index=0;index<count;index++)
					{
						markStopped(index);
					}
					showWaitingMessage();
				}
				else if(text.compareTo(getString(R.string.str_setting_downloda_path)) == 0)
				{
					openPathChooser();
				}
				popupWindow.dismiss();
			}
		 });
		// The back button of the multi-select bar returns to normal browsing; the hardware back
		// key does the same in onKeyDown.
		backButton = (Button)findViewById(R.id.btn_mul_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				setEditMode(0);
			}
		});
	}

	/**
	 * Wires the select-all and delete entries of the multi-select bar.
	 */
	private void setupMultipleViews(){
		selectAllText = (TextView)findViewById(R.id.tv_mul_select_all);
		selectAllText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				toggleSelectAll();
			}
		});
		TextView delete = (TextView)findViewById(R.id.tv_mul_delete);
		delete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				deleteSelected();
			}
		});
	}
	
	/**
	 * Flips allSelected, updates the label and icon, and writes the new value into every entry.
	 * With no rows it returns at once, so the flag is left unchanged.
	 */
	private void toggleSelectAll(){
		if(checkedList == null || checkedList.size() <= 0 ){
			return;
		}
		int count = checkedList.size();
		allSelected = !allSelected;
		if(allSelected){
			selectAllText.setText(getString(R.string.str_multiple_deselect_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
		}else{
			selectAllText.setText(getString(R.string.str_multiple_select_all));
			selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
		}
		for(int i=0;i<count;i++){
			checkedList.set(i, allSelected);
		}
		refreshList();
	}
	
	/**
	 * Counts what the confirmation text reports: an album row on the top level counts all its
	 * downloaded episodes, and any other row counts 1. For example, checked rows 0 (an album with
	 * 3 episodes) and 2 (a single video) give 4. With nothing checked a toast appears instead of
	 * the dialog.
	 */
	private void deleteSelected(){
		if(checkedList == null || checkedList.size() <= 0 ){
			return;
		}
		int count = checkedList.size();
		int delateCount = 0;
		boolean hasSelected = false;
		for(int i=0;i<count;i++){
			if(checkedList.get(i)){
				hasSelected = true;
				int pointCount = getDeleteCount(i);
				delateCount += pointCount;
			}
		}
		if(hasSelected){
			confirmDeleteSelected(this,delateCount);
		}
		else{
			Toast.makeText(context,getString(R.string.str_multiple_select_none),Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Does nothing if the mode is unchanged. Entering multi-select (1) creates itemCount unchecked
	 * entries; leaving it empties the list, so checks never carry over between sessions. The
	 * adapter then redraws, so every row picks up its new check box or icons.
	 */
	private void setEditMode(int type){
		if(type != editMode){
			editMode = type;
			if(checkedList == null){
				checkedList = new ArrayList<Boolean>();
			}
			checkedList.clear();
			if(type == 1 && itemCount >= 0){
				for(int i=0;i<itemCount;i++){
					checkedList.add(i, false);
				}
			}
			updateMultipleUi(type);
			if(listAdapter != null){
				listAdapter.setCount(itemCount);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Mode 1 hides the menu button and the count title and shows the back button and the bottom
	 * bar; any other mode restores the title bar and hides the bottom bar.
	 */
	private void updateMultipleUi(int type){
		if(type == 1){
			titleRightButton.setVisibility(View.GONE);
			backButton.setVisibility(View.VISIBLE);
			countText.setVisibility(View.INVISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.VISIBLE);
			if(type == 1){
				selectAllText.setVisibility(View.VISIBLE);
				findViewById(R.id.tv_mul_delete).setVisibility(View.VISIBLE);
			}else{
				selectAllText.setVisibility(View.GONE);
				findViewById(R.id.tv_mul_delete).setVisibility(View.GONE);
			}
		}else{
			countText.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			titleRightButton.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_multiple).setVisibility(View.GONE);
		}
	}
	
	/**
	 * A finished download plays at once; every other state opens a dialog whose rows are pairs of
	 * an action code and a string resource. showOperationDialog reads the codes as follows: 0
	 * resume, 1 delete with confirmation, 2 redownload with confirmation, 3 pause, 4 delete
	 * without confirmation, 5 play.
	 */
	private void showItemMenu(int position,VideoNode node)
	{
		if(node == null)
		{
			KasLog.error(TAG, "node is null");
			return;
		}
		// Array.newInstance with {n, 2} gives an Integer[n][2]; each branch below fills every cell
		// of the rows it allocates.
		Integer[][] items;
		boolean is1080 = KasUtil.is1080p(node.quality);
		if(DownloadUtils.isStatusOk(node.status))
		{
			downloadItem(position);
		}
		else if(DownloadUtils.isClientOrServerError(node.status))
		{//download failed 
			int[] viewSize = new int[] {3,2};
			items = (Integer[][]) Array.newInstance(Integer.class, viewSize);
			items[0][0] = 0;
			items[0][1] = R.string.popmenu_resume;
			items[1][0] = 1;
			items[1][1] = R.string.popmenu_delete;
			items[2][0] = 2;
			items[2][1] = R.string.popmenu_redownload;
			showOperationDialog(items,position);
		}
		else if(!DownloadUtils.isPaused(node.status))
		{//download not finished
			int size = 0;
			// Rows without a positive video id offer only pause here.
			if(node.mVideoID <= 0){
				int[] viewSize = new int[] {1,2};
				items = (Integer[][]) Array.newInstance(Integer.class, viewSize);
				items[0][0] = 3;
				items[0][1] = R.string.popmenu_pause;
			}
			else{
				// Play is offered during a download only when p2pEnabled is set and the quality is
				// not 1080p; size 3 rather than 2 reserves its row. For example, with p2p on, a
				// non-1080p row gets pause, delete and play, while a 1080p row gets pause and
				// delete.
				if(KasGlobalDef.p2pEnabled && !is1080){
					size = 3;
				}
				else{
					size = 2;
				}
				int[] viewSize = new int[] {size,2};
				items = (Integer[][]) Array.newInstance(Integer.class, viewSize);
				items[0][0] = 3;
				items[0][1] = R.string.popmenu_pause;
				items[1][0] = 4;
				items[1][1] = R.string.popmenu_delete;
				if(KasGlobalDef.p2pEnabled && !is1080){
					items[2][0] = 5;
					items[2][1] = R.string.popmenu_play;
				}
			}
			showOperationDialog(items,position);
		}
		else
		{
			int size = 0;
			// A paused row without a positive video id offers only resume and redownload;
			// otherwise delete is added, and play under the same p2p condition.
			if(node.mVideoID <= 0){
				int[] viewSize = new int[] {2,2};
				items = (Integer[][]) Array.newInstance(Integer.class, viewSize);
				items[0][0] = 0;
				items[0][1] = R.string.popmenu_resume;
				items[1][0] = 2;
				items[1][1] = R.string.popmenu_redownload;
			}
			else{
				if(KasGlobalDef.p2pEnabled && !is1080){
					size = 4;
				}
				else{
					size = 3;
				}
				int[] viewSize = new int[] {size,2};
				items = (Integer[][]) Array.newInstance(Integer.class, viewSize);
				items[0][0] = 0;
				items[0][1] = R.string.popmenu_resume;
				items[1][0] = 4;
				items[1][1] = R.string.popmenu_delete;
				items[2][0] = 2;
				items[2][1] = R.string.popmenu_redownload;
				if(KasGlobalDef.p2pEnabled && !is1080){
					items[3][0] = 5;
					items[3][1] = R.string.popmenu_play;
				}
			}
			showOperationDialog(items,position);
		}
	}
	
	/**
	 * Shows the actions as a list dialog. The tapped dialog row indexes items again to get its
	 * action code, and the captured list position decides which download the action applies to.
	 */
	private void showOperationDialog(final Integer[][] items,final int position){
		final KasListViewDialog dialog = new KasListViewDialog(context);
		dialog.setTitle(getString(R.string.str_choose_oper));
		int count = items.length;
		String[] menuList = new String[count];
		for(int i=0;i<count;i++){
			menuList[i] = getString(items[i][1]);
		}
        dialog.setAdapter(new MsgDlgAdapter(context,menuList));
        dialog.setDividerDrawable(R.drawable.dialog_divider);
        dialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener(){
			@Override
			public void onItemClick(DialogInterface dialogInterface,
					View v, int position1) {
				int action = items[position1][0];
				switch(action){
				case 5:
					downloadItem(position);
					break;
				case 0:
					restartDownload(position, false);
					break;
				case 1:
					confirmDeleteAt(position);
					break;
				case 3:
					markStopped(position);
					showWaitingMessage();
					break;
				case 2:
					confirmStartDownload(position);
					break;
				case 4:
					removeTaskAt(position);
					break;
				}
				dialog.dismiss();
			}
        });
		dialog.show();
	}
	
	/**
	 * Shows the waiting progress and closes it one second later through messageHandler message 2.
	 */
	private void showWaitingMessage(){
		showProgress(getString(R.string.str_operate_waiting));
		messageHandler.sendEmptyMessageDelayed(2, 1000);
	}

	/**
	 * The pending redraw is dropped before pausing. When finishing, views and references are
	 * released, and a page opened from the notification brings up the main activity.
	 */
	@Override
	protected void onPause() 
	{
		cancelRefresh();
		super.onPause();
		if(isFinishing())
		{
			releaseViews();
            if (isSubmitting)
            {
            	KasUtil.showMainActivity(context);
            }
		}
	}
	/**
	 * For a page launched from the notification, finishing also asks the app to finish its main
	 * activity, passing 3.
	 */
	@Override
	public void finish()
	{
    	super.finish();
        if (isSubmitting)
        {
           	((VideoBoxApp)KasConfigManager.application).finishMainActivity(3);
        }
	}
	private void openPathChooser() {
		KasUtil.openFolderChooser(this);
	}
	
	/**
	 * Shows the current download path: a title derived from the path, then the inbox label
	 * followed by the full path.
	 */
	private void updateDescription(){
		String strPath = SharedPreference_Manager.getInstance().getDownloadPath();
		String s = KasUtil.getPathTitle(strPath);
		TextView tv = (TextView)findViewById(R.id.tv_descrp_title);
		tv.setText(s);
		tv = (TextView)findViewById(R.id.tv_description);
		strPath = getResources().getString(R.string.str_inbox_download)+strPath;
		tv.setText(strPath);
	}
	
	/**
	 * Selects page type 4 or 3 to match albumId and refreshes the path text on the top level. It
	 * then schedules a redraw and lets checkShowableState decide whether to search, revert tasks
	 * or ask for a login, all before super.onResume runs.
	 */
	protected void onResume()
	{
		KasLog.info(TAG, "Thread resume, Thread:");
		viewType = 4;
		if(albumId > 0){
			setPageType(4);
		}else{
			setPageType(3);
			updateDescription();
		}
		scheduleRefresh();
		
		checkShowableState();
		
		super.onResume();
		kasAnalyse.logSimpleEvent("VIEW_InBox");
		LogPath.pushPath(111, false);
	}
    /**
     * Drops the multi-select flags before the base teardown.
     */
    @Override
    protected void onDestroy() 
    {
    	KasLog.info(TAG,"InBoxListView destroy");
		if(checkedList != null){
			checkedList.clear();
			checkedList = null;
		}
        super.onDestroy();
    }
    
	/**
	 * Only the top-level page closes InBoxVideoManager; an album page leaves it open.
	 * refreshHandler and refreshTask are set to null, which is why scheduleRefresh and
	 * cancelRefresh check them for null.
	 */
	private void releaseViews()
	{
		if(albumId <= 0){
			InBoxVideoManager.getInstance().close();
		}
		clearViews();
		cancelRefresh();
		refreshHandler = null;
		refreshTask = null;
		listAdapter = null;
		if (listView != null)
		{
			unregisterForContextMenu(listView);
			listView = null;
		}
		if(sizeCache != null){
			sizeCache.clear();
			sizeCache = null;
		}
	}
	
	private void clearViews()
	{
		headerImage = null;
		statusText = null;
		loadingProgress = null;
	}
	
    /**
     * Redownloads at once when the user is logged in. Otherwise it stores the position and starts
     * a login with code 104, and onMsg2 redownloads the stored position when that login succeeds.
     * Nothing happens if there is no LoginManager.
     */
    private void startDownloadItem(int position){
    	LoginManager Login = LoginManager.getInstance();
		if (Login != null){
			if(Login.isLoggedIn())
			{
				KasUtil.redownload(this,InBoxVideoManager.getInstance(),position);
			}
			else
			{
				pendingLoginPosition = position;
				int what = 104;
				Login.login(false, what, context);
			}
		}
	}

	//menu operation
    private void downloadItem(int position){
    	VideoNode node = InBoxVideoManager.getInstance().getNode(position);
    	boolean is1080 = KasUtil.is1080p(node.quality);
        if (KasGlobalDef.p2pEnabled && !is1080)
        {
        	KasUtil.playVideo(this,node,3);
        	return;
        }
        boolean bSuccess = false;
		VideoNode nodePlay = node;
		if (DownloadUtils.isStatusOk(nodePlay.status))
		{
			if (!KasUtil.playVideo(this,nodePlay,3))
				bSuccess = false;
			else
				bSuccess = true;
		}
		else
		{
			if (!KasUtil.playOnline(this,nodePlay,0))
				bSuccess = false;
			else
				bSuccess = true;
		}
		if(!bSuccess) 
		{
			nodePlay.status = 403;
			InBoxVideoManager.getInstance().updateNode(position, nodePlay);
		}
    }
    /**
     * Maps the ids given in onCreateContextMenu to actions: 5 delete with confirmation, 6 delete
     * without confirmation, 7 redownload with confirmation, 11 resume, 10 pause, 2 info, 1 play, 3
     * share, and 9 asks about mobile data before playing. Other ids go to the base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
    	int id = item.getItemId();
    	AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
    	int position = menuInfo.position;
    	switch(id)
    	{
    	
    	case 5:
    		confirmDeleteAt(menuInfo.position);
    		break;
    	case 6:
    		removeTaskAt(menuInfo.position);
    		break;
    	case 7:
    		confirmStartDownload(position);
    		break;
    	case 11:
    		restartDownload(position, false);
    		break;
    	case 9:
    		confirmPlay(position);
    		break;
    	case 10:
    		markStopped(position);
    		showWaitingMessage();
    		break;
    	case 2:
        	KasUtil.showVideoInfo(this,InBoxVideoManager.getInstance().getNode(menuInfo.position),menuInfo.position,3);
    		break;
    	case 1:
    		downloadItem(position);
    		break;
    	case 3:
    		// The share position is remembered because the sign-in and share results arrive later
    		// as messages that read contextPosition.
    		contextPosition = menuInfo.position;
    		VideoNode nodeshare = InBoxVideoManager.getInstance().getNode(contextPosition);
    		if (null != nodeshare)
    		{
    			if (shareHelper == null)
    			{
    				shareHelper = new KasShare(this, Activity_InBox.class);
    			}
    			shareHelper.showShareDialog(nodeshare.albumId, nodeshare.mVideoID, "0", null, nodeshare.name, nodeshare.description, nodeshare.thumbnailUrl);
    		}
    		break;
        default:
        	return super.onContextItemSelected(item);
    	}
    	return true;
    }
    /**
     * An album row on the top level deletes the whole album after confirmation; any other row
     * deletes that single video.
     */
    private void confirmDeleteAt(int index)
    {
    	VideoNode node = InBoxVideoManager.getInstance().getNode(index);
    	if(node != null){
			if(albumId <=0 && node.albumId > 0){
				confirmDeleteItem(this,index);
			}else{
				confirmDeleteVideo(this,InBoxVideoManager.getInstance(),index);
			}
		}
    }
    /**
     * Returns the episode count for an album row on the top level, 1 for any other row, and 0 when
     * there is no node.
     */
    private int getDeleteCount(int index){
    	int count = 0;
    	VideoNode node = InBoxVideoManager.getInstance().getNode(index);
		if(node != null){
			if(albumId <=0 && node.albumId > 0){
				count = ((DBManager_Download)DBManager_Download.getInstance()).getCountByEntity(node.albumId);
			}else{
				count = 1;
			}
		}
		return count;
    }
    /**
     * Deletes a row without asking. It first cancels the row's running download task, if one
     * exists, then removes the node and rebuilds the entity map through messageHandler.
     */
    private void removeTaskAt(int index)
    {
		VideoNode node = InBoxVideoManager.getInstance().getNode(index);
    	if(node != null)
    	{
			// Tasks are keyed by the entity id derived from the node's database id.
			ITask task = TaskManager.getInstance().getTask(KasUtil.getEntityId(node.id), ITask.TASK_TYPE.DOWNLOAD);
			if (task != null)
			{
				// cancel the download task
				String taskID = TaskManager.getInstance().cancelTask(task);
				InBoxVideoManager.getInstance().removeTask(taskID);
			}
			//remove node from videoManager
            InBoxVideoManager.getInstance().removeNodeAt(index);
            messageHandler.sendEmptyMessage(1);
    	}
    	else
		{
			KasLog.error(TAG, "node is null");
		}
    }
    private void confirmStartDownload(final int position)
    {
    	// The prompt appears only when a network is available through mobile data without Wi-Fi.
    	// OK sets KasConfigManager enabled to false and proceeds; Cancel does nothing.
    	if(KasUtil.isNetworkAvailable() == true && KasConfigManager.getInstance().wifiConnected == false && KasConfigManager.getInstance().mobileConnected == true)
		{//wifi not ready , but 3G ready
    		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.str_open_3G_connection))
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					KasConfigManager.getInstance().enabled = false;
					startDownloadItem(position);
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					;//do nothing
				}
			}).create();
			alertDialog.show();
		}
		else
		{
			startDownloadItem(position);
		}
    }
    
    /**
     * Uses the same mobile-data check as confirmStartDownload, but OK plays the row through
     * playVideoAt.
     */
    private void confirmPlay(final int position)
    {
       	if(KasUtil.isNetworkAvailable() == true && KasConfigManager.getInstance().wifiConnected == false && KasConfigManager.getInstance().mobileConnected == true)
		{//wifi not ready , but 3G ready
    		AlertDialog alertDialog = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.str_open_3G_connection))
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					KasConfigManager.getInstance().enabled = false;
					playVideoAt(position,InBoxVideoManager.getInstance());
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					;//do nothing
				}
			}).create();
			alertDialog.show();
		}
		else
		{
			playVideoAt(position,InBoxVideoManager.getInstance());
		}

    }
	/**
	 * A row with status 200 only shows a toast, which is skipped while the app is in the
	 * background. Any other row gets status 194 written into its download provider row, matched by
	 * _id. The TYPE_UPDATE_INBOX message it then sends returns to onMsg2, which queries again so
	 * the new status is drawn.
	 */
	private void markStopped(int position)
	{
		VideoNode node = InBoxVideoManager.getInstance().getNode(position);
		if(null != node)
		{
			if (node.status == 200)
			{//download over
				if(!inBackground){
					Toast.makeText(this, R.string.str_download_hasdownloaded, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{//change the status to pause
				ContentValues values = new ContentValues();
				values.put("status", Integer.valueOf(194));
				KasConfigManager.application.getContentResolver().update(SQLite_Download.CONTENT_URI, values, "_id = " + node.id, null);
			}
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX,0,0,0));
		}
	}
    /**
     * confirmed skips the mobile-data prompt. OK on the prompt calls this method again with
     * confirmed set to true, and Cancel only redraws the list.
     */
    private void restartDownload(final int index, boolean confirmed)
    {
    	if(!confirmed && KasUtil.isNetworkAvailable() == true && KasConfigManager.getInstance().wifiConnected == false && KasConfigManager.getInstance().mobileConnected == true)
		{//wifi not ready , but 3G ready
    		AlertDialog alertDialog = new AlertDialog.Builder(context)
			.setCancelable(false)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(getString(R.string.app_name))
			.setMessage(getString(R.string.str_open_3G_connection))
			.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					KasConfigManager.getInstance().enabled = false;
					restartDownload(index, true);
				}
			})
			.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(listAdapter != null)
					{
				    	listAdapter.setCount(itemCount);
						listAdapter.notifyDataSetChanged();
					}
				}
			}).create();
			alertDialog.show();
		}
		else
		{
	    	VideoNode node = InBoxVideoManager.getInstance().getNode(index);
	    	if (node != null)
			{
	    		ITask task = TaskManager.getInstance().getTask(KasUtil.getEntityId(node.id),ITask.TASK_TYPE.DOWNLOAD);
	    		// A row that already has a task keeps it; only a missing task is created through
	    		// download, and then its status is requested from TaskManager.
	    		if (task == null)
	    		{// there has no such task, add it into task list
	    			task = InBoxVideoManager.getInstance().download(node);
	    			if (null != task)
	    			{
	    				TaskManager.getInstance().getStatus(task);
	    			}
	    		}
	    		// Status 190 is written for every restarted row, whether or not a new task was
	    		// created, and the list is asked to update.
	    		ContentValues values = new ContentValues();
	    		values.put("status", Integer.valueOf(190));
	    		KasConfigManager.application.getContentResolver().update(SQLite_Download.CONTENT_URI, values, "_id = " + node.id, null);
	    		//update the list
	    		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX,0,0,0));
			}
		}
    } 

    /**
     * After confirmation, removes the whole album entity at index and then rebuilds the entity
     * map.
     */
    private void confirmDeleteItem(Context context,final int index){
    	final KasEditorDialog dialog = new KasEditorDialog(context);
    	dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
			@Override
			public void onOkClick(View view) {
				InBoxVideoManager.getInstance().removeEntity(index);
				messageHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
    	});
    	dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener(){
			@Override
			public void onCancelClick(View view) {
			}
    	});
    	dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
    	dialog.showMessage(context.getResources().getString(R.string.str_dialog_delete_message));
    	dialog.showDialog();
    }
    /**
     * count only fills the confirmation text; the deletion itself reads checkedList in
     * DeleteVideoAsyncTask.
     */
    private void confirmDeleteSelected(Context context,int count){
    	final KasEditorDialog dialog = new KasEditorDialog(context);
    	String message = String.format(getString(R.string.str_dialog_delete_select_message), count);
    	dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
			@Override
			public void onOkClick(View view) {
				DeleteVideoAsyncTask task = new DeleteVideoAsyncTask();
				task.execute();
				dialog.dismiss();
			}
    	});
    	dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener(){
			@Override
			public void onCancelClick(View view) {
			}
    	});
    	dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
    	dialog.showMessage(message);
    	dialog.showDialog();
    }
    /**
     * After confirmation, removes the single node at index from the given manager and then
     * rebuilds the entity map.
     */
    private void confirmDeleteVideo(Context context,final BaseVideoManager videoManager,final int index){
    	final KasEditorDialog dialog = new KasEditorDialog(context);
    	dialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener(){
			@Override
			public void onOkClick(View view) {
				videoManager.removeNodeAt(index);
				messageHandler.sendEmptyMessage(1);
				dialog.dismiss();
			}
    	});
    	dialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener(){
			@Override
			public void onCancelClick(View view) {
			}
    	});
    	dialog.setTitle(context.getResources().getString(R.string.str_dialog_warning_title));
    	dialog.showMessage(context.getResources().getString(R.string.str_dialog_delete_message));
    	dialog.showDialog();
    }
    
    /**
     * Builds the long-press menu only in normal browsing; in multi-select no items are added. Item
     * ids match onContextItemSelected, and the group ids 0, 1, 2 and 4 follow the row's state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    	if(editMode == 0){
    		super.onCreateContextMenu(menu, v, menuInfo);
    		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    		VideoNode node = InBoxVideoManager.getInstance().getNode(info.position);
    		if(null == node)
    		{
    			return;
    		}
    		menu.setHeaderTitle(R.string.str_dialog_options);
    		// An album row on the top level offers only the confirmed delete of the whole album.
    		if(albumId <=0 && node.albumId > 0){
    			menu.add(0, 5, 0, R.string.popmenu_delete);
    		}else{
				if(DownloadUtils.isStatusOk(node.status))
				{//downloaded
					menu.add(0, 1, 0, R.string.popmenu_play);
					if( node.mstrWebUri != null && node.mstrWebUri.length() != 0) // its web address, as the list screens' Share asks
					{
						menu.add(0, 3, 0, R.string.popmenu_liveshare);
					}
					menu.add(0, 5, 0, R.string.popmenu_delete);
					menu.add(0, 2, 0, R.string.popmenu_information);
				}
				else if (DownloadUtils.isClientOrServerError(node.status))
				{//download failed
					menu.add(1, 11, 0, R.string.popmenu_resume);
					menu.add(1, 5, 0, R.string.popmenu_delete);
					menu.add(1, 7, 0, R.string.popmenu_redownload);
					menu.add(1, 2, 0, R.string.popmenu_information);
				}
				else
				{
					if (!DownloadUtils.isPaused(node.status))
					{//downloading
						// While a download is running or paused, delete uses id 6, which removes
						// the row without confirmation and cancels its task.
						if(KasGlobalDef.p2pEnabled)
						{
							menu.add(2, 1, 0, R.string.popmenu_play);
						}
						menu.add(2, 10, 0, R.string.popmenu_pause);//stop
						menu.add(2, 6, 0, R.string.popmenu_delete);
						menu.add(2, 2, 0, R.string.popmenu_information);
					}
					else
					{//download paused
						if(KasGlobalDef.p2pEnabled)
						{
							menu.add(4, 1, 0, R.string.popmenu_play);
						}
						menu.add(4, 11, 0, R.string.popmenu_resume);
						menu.add(4, 6, 0, R.string.popmenu_delete);
						menu.add(4, 7, 0, R.string.popmenu_redownload);
						menu.add(4, 2, 0, R.string.popmenu_information);
					}
					// Rows without a positive video id lose that immediate delete entry.
					if(node.mVideoID <= 0){
						 menu.removeItem(6);
					}
				}
    		}
    	}
    }
	/**
	 * A result for request 140 with RESULT_OK and data stores the returned path as the download
	 * path and shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode == 140 && resultCode == RESULT_OK && data != null){
			String path = data.getStringExtra("com.jalvebex.video.Activity_Scan_FolderChooser");
			SharedPreference_Manager.getInstance().setDownloadPath(path);
			updateDescription();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    /**
     * Handles inbox, storage, login and share messages, but only while lastPageIndex equals this
     * page's selectedIndex (3 or 4).
     */
    @Override
	public void onMsg2(IMsg msg)
	{
    	if(lastPageIndex != selectedIndex) return;
		KasLog.info(TAG,"onMsg, currentpage="+lastPageIndex+", do onMsg:"+msg.getType());
		switch(msg.getType())
		{
		// When storage goes away the list is emptied and the no-storage status shown; when it
		// comes back a new search runs with view type 4.
		case EVENT_SDCARD_NOTAVALAIBLE:
			showStatus(true, getString(R.string.s_no_storage));
			itemCount = 0;
			if(listAdapter != null)
			{
		    	listAdapter.setCount(itemCount);
			    listAdapter.notifyDataSetChanged();
			}
			updateDescription();
			break;
		case EVENT_SDCARD_AVALAIBLE:
		    searchInbox(searchKey, 4);
			updateDescription();
			break;
		// Code 0 means the search starts with nothing to show: if a status is already visible, it
		// switches to the no-video icon and text. Any other code hides the status and shows the
		// loading indicator.
		case TYPE_START_SEARCH_INBOX:
		    if(msg.getCode() == 0)
		    {
		    	if(statusText.getVisibility() == View.VISIBLE)
		    	{
		    		headerImage.setVisibility(View.VISIBLE);
		    		headerImage.setImageResource(R.drawable.no_video_icon);
		    		loadingProgress.setVisibility(View.GONE);
		    		statusText.setText(getString(R.string.s_no_video));
		    	}
		    }
		    else
		    {
		    	showStatus(false, null);
				isLoadingInProgress = true;
				showLoading(isLoadingInProgress);
		    }
			break;
		// The message carries the row count in code and the search id in extra; a reply whose id
		// differs from searchId is logged and ignored.
		case TYPE_SEARCH_INBOX_COMPLETED:
			itemCount = msg.getCode();
			int searchID = msg.getExtra();
		    KasLog.error(TAG, "onMsg, currentPage="+lastPageIndex+", miCount="+itemCount);
			if (searchID != searchId)
			{
				KasLog.error(TAG, "searchId not equal, lparam="+searchID+", currentId="+searchId);
				break;
			}
			// An empty result shows no-storage when caching is disabled and no-video otherwise,
			// and cancels any pending redraw; a non-empty result hides the status and schedules a
			// redraw.
			if(itemCount <= 0)
			{
				if(!KasConfigManager.getInstance().cacheEnabled)
				{
					showStatus(true, getString(R.string.s_no_storage));
				}
				else
				{
					showStatus(true, getString(R.string.s_no_video));
				}
				cancelRefresh();
			}
			else
			{
				// The selection list is refilled only when its size differs from the item count, so
				// check marks survive a requery of the same rows; rows added or removed clear them.
				if(checkedList == null){
					checkedList = new ArrayList<Boolean>();
				}
				if(checkedList.size() != itemCount){
					checkedList.clear();
					for(int i=0;i<itemCount;i++){
						checkedList.add(i, false);
					}
				}
				showStatus(false, null);
				scheduleRefresh();
			}
			// For every reply that matches searchId, the loading indicator is hidden and the
			// adapter count is set from itemCount.
			isLoadingInProgress = false;
			showLoading(isLoadingInProgress);
			if(listAdapter != null)
			{
		    	listAdapter.setCount(itemCount);
			    listAdapter.notifyDataSetChanged();
			}
			updateDescription();
			break;
		case TYPE_INSERT_INBOX:
		case TYPE_UPDATE_INBOX:
		case TYPE_REMOVE_INBOXVIDEO:
			// Removal messages are ignored while a batch delete runs; the single message sent from
			// onPostExecute, after deleting is cleared, triggers one search.
			if(msg.getType() == IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO && deleting){
				break;
			}
			searchInbox(searchKey, viewType);
			break;
		case TYPE_UPDATE_INBOX_TASK:
			ITaskCallback.TASKRESULT iTaskResult = (ITaskCallback.TASKRESULT)msg.getData();
			// Progress updates only schedule a delayed redraw; a new search runs only when a task
			// completes or fails.
			if (iTaskResult == ITaskCallback.TASKRESULT.COMPLETE || iTaskResult == ITaskCallback.TASKRESULT.FAIL)
			{
				searchInbox(searchKey, viewType);
			}
			updateDescription();
			scheduleRefresh();
			break;
		case TYPE_USERMANAGER_LOGIN:
            if(msg.getCode() == 0)
            {
            	KasLog.info(TAG, "Login success");
            	// The extra tells which request started the login. 103 saves the node at
            	// pendingLoginPosition and starts and registers its download, 104 redownloads that
            	// position, and 106 (from the status icon) rechecks what to show. 125 shares the
            	// row at contextPosition using the result carried in the data.
            	switch(msg.getExtra())
            	{
		        	case 103:
		        	{
		        		VideoNode node = InBoxVideoManager.getInstance().getNode(pendingLoginPosition);
		        		if (node != null)
		        		{
		        			InBoxVideoManager.getInstance().saveNode(node);

		        			ITask task = InBoxVideoManager.getInstance().download(node);
		        			if (null != task)
		        			{
		        				String entityID = KasUtil.getEntityId(node.id);
		        				TaskManager.getInstance().addTask(entityID,task, ITask.TASK_TYPE.DOWNLOAD);
		        				TaskManager.getInstance().getStatus(task);
		        			}
		        		}
		        		break;
		        	}
		        	case 104:
		        		KasUtil.redownload(context,InBoxVideoManager.getInstance(),pendingLoginPosition);
		        		break;
		        	case 106:
		        		checkShowableState();
		        		break;
		        	case 125:
		        	{
		        		VideoNode node = InBoxVideoManager.getInstance().getNode(contextPosition);
		        		int result = (Integer)msg.getData();
		        		if (shareHelper != null)
		        		{
		        			shareHelper.shareToSns(result, node.albumId, node.mVideoID, "0",null);
		        		}
		        		break;
		        	}
            	}
            } 
            else {
            	KasLog.error(TAG, "login failed");
            }
            break;
        case TYPE_UPDATESNSACCESSINFO:
            {
                VideoNode node = InBoxVideoManager.getInstance().getNode(contextPosition);
                String sns = "0"; // a downloaded row is shared as a video, as in TYPE_BONDWEIBO below
                if(sns != null)
                {
                    // With sns fixed at "0", the forwarded albumid is the node's video id and
                    // videoid is 0.
                    int albumid = node.mVideoID;
                    int videoid = 0;
                    if(sns.equals("1"))
                    {
                        albumid = node.albumId;
                        videoid = node.albumId;
                    }
                    forwardToShareWithFlag(msg, videoid, albumid, sns, null);
                }
            }break;
        case TYPE_BONDWEIBO:
            {
                VideoNode node = InBoxVideoManager.getInstance().getNode(contextPosition);
                String sns = "0"; // a downloaded row is shared as a video, the type its menu's Share (3) and the sign-in's 125 give
                if(sns != null)
                {
                    int albumid = node.mVideoID;
                    int videoid = 0;
                    if(sns.equals("1"))
                    {
                        albumid = node.albumId;
                        videoid = node.albumId;
                    }
                    // Forwards the same ids as above, through forwardToShare instead of
                    // forwardToShareWithFlag.
                    forwardToShare(msg, videoid, albumid, sns, null);
                }
            }break;
        case TYPE_SNSSHARE_COMPLETE:
            forwardToShareClass(msg, Activity_InBox.class);
            break;
		}
		
	}
	/**
	 * Redraws the visible rows with the current itemCount; getView reads each row from the
	 * database again.
	 */
	private void refreshList()
	{
		KasLog.info(TAG,"updateListView");
			
		if(listAdapter != null)
		{
		 	listAdapter.setCount(itemCount);
		    listAdapter.notifyDataSetChanged();
		}
			
	}
    /**
     * Posts refreshTask after 2000 ms unless one is already pending; the flag is set even after
     * releaseViews has cleared the handler.
     */
    private void scheduleRefresh() {
       	if (!refreshScheduled) 
       	{
       		if (refreshHandler != null && refreshTask != null)
       		{
       			refreshHandler.postDelayed(refreshTask, 2000L);
       		}
    		refreshScheduled = true;
    	}	
    }
    /**
     * Removes a pending refreshTask and clears the flag; does nothing when no redraw is scheduled.
     */
    private void cancelRefresh() {
    	if (refreshScheduled) 
    	{
    		if (refreshHandler != null && refreshTask != null)
    		{
    			refreshHandler.removeCallbacks(refreshTask);
    		}
    		refreshScheduled = false;
    	}
    }
    
    
    /**
     * After redrawing, it calls cancelRefresh only to reset refreshScheduled, because the runnable
     * has already left the queue.
     */
    private class HandlerInvocation implements Runnable
    {
    	public void run()
    	{
    		refreshList();
    		cancelRefresh();
    	}
    };

	/**
	 * Decides what the page does on resume or after the status-icon login. When the engine is
	 * running or an account is saved, it searches if all videos have been fetched from the server
	 * and reverts tasks otherwise. With neither, it empties the list and shows the login prompt,
	 * which showStatus turns into a clickable icon.
	 */
	private void checkShowableState()
	{
		KasLog.info(TAG, "[checkInboxShowableState]");
		if(KasConfigManager.getInstance().running)
		{
			if (SharedPreference_Manager.getInstance().hasGetAllVideosFromServer())
			{
				KasLog.info(TAG, "(online viewing), onResume-->hasGetALlVideosFromServer, search from the list");
				showStatus(false, null);
				{
					KasLog.debug(TAG, "mstrSearchKey="+searchKey);
					searchInbox(searchKey, viewType);
				}
			}
			else
			{
				// run is called directly, so revertTasks executes on the calling thread before
				// this method returns.
				if(revertThread.isAlive() == false)
				{
					revertThread.run();
				}
			}
		}
		else
		{
			String sdcard = SharedPreference_Manager.getInstance().getAccount();
			if (sdcard != null && sdcard.length()>0)
			{
				if (SharedPreference_Manager.getInstance().hasGetAllVideosFromServer())
				{//all video info in the list now,search from the video list
					KasLog.info(TAG, "(online viewing), onResume-->hasGetALlVideosFromServer, search from the list");
					showStatus(false, null);
					{
						KasLog.error(TAG, "mstrSearchKey="+searchKey);
						searchInbox(searchKey, viewType);
					}
				}
				else
				{
					if(revertThread.isAlive() == false)
					{
						revertThread.run();
					}
				}
			}
			else
			{
				itemCount = 0;
				if(listAdapter != null)
				{
			    	listAdapter.setCount(itemCount);
				    listAdapter.notifyDataSetChanged();
				}
				KasLog.info(TAG, "(online viewing), onResume-->not login and no account saved and wifi ok, show login first");
				showStatus(true, getString(R.string.str_inbox_login_notify));
			}
		}
	}
	
	/**
	 * Reverts tasks and then has the main-thread handler rebuild the entity map.
	 */
	private class revertDataThread extends Thread
	{	
	    public void run() 
	    {
		   InBoxVideoManager.getInstance().revertTasks();
		   messageHandler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * On the top level the entity map is refreshed before querying. Each call gets a new id, and
	 * onMsg2 accepts only the completion that carries the newest one.
	 */
	private void searchInbox(String searchKey,int viewType)
	{
		if(albumId <= 0){
			((DBManager_Download)DBManager_Download.getInstance()).refreshEntityMap();
		}
    	searchId++;
    	InBoxVideoManager.getInstance().startQuery(searchKey,viewType, searchId);
	}
	
    /**
     * Only forwards to the base class; the existing page keeps its albumId, title and edit mode.
     */
    protected void onNewIntent(Intent intent) 
    {
    	super.onNewIntent(intent);
    }
    
    /**
     * In multi-select the back key leaves that mode and is consumed; otherwise the base class
     * handles it.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean bBackToPre = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode != 0){
			setEditMode(0);
			bBackToPre = true;
		}
		else{
			bBackToPre = super.onKeyDown(keyCode, keyEvent);
		}
		return bBackToPre;
	}
    
	/**
	 * List adapter whose count is set from itemCount rather than from a data list. Each bind loads
	 * its row from the download database by position, so rows show current progress on every
	 * redraw.
	 */
	private final class EfficientAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		private int count = 0;
		/**
		 * Set by bindProgressText when it has written a downloaded/total text, and reset at the
		 * start of bindVideoItem. While it is set, bindSizeText leaves bytesText alone, so the
		 * size call at the end of bindVideoItem does not overwrite the progress text.
		 */
		private boolean bindingAlbumFlag = false;
		public EfficientAdapter(Context context) 
		{
			mInflater = LayoutInflater.from(context);
		}
		/**
		 * The count changes only through this call, so every data change must be followed by
		 * setCount and notifyDataSetChanged.
		 */
		public void setCount(int itemCount)
		{
			count = itemCount;
		}
		@Override
		public int getCount() 
		{
			return count;
		}
		/**
		 * Items are identified only by position; there is no backing object.
		 */
		@Override
		public Object getItem(int position) 
		{
			return position;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}	
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// A new row view gets its holder, default texts and listeners once; recycled views
			// reuse the holder.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.inbox_page_list_item, null);
				holder = new ViewHolder();
				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
				holder.thumbnail.setVisibility(View.INVISIBLE);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.nameText.setText("");
				holder.coverLayout=(RelativeLayout)convertView.findViewById(R.id.rl_cover_duration);
				holder.durationText = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.durationText.setText("");
				
				holder.percentText=(TextView)convertView.findViewById(R.id.tv_percent);
				holder.percentText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.white));
				holder.percentText.setText("");				
				holder.blackCover = (ImageView) convertView.findViewById(R.id.iv_black);
				holder.blackCover.setVisibility(View.GONE);
				
				holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
				holder.statusText.setVisibility(View.GONE);
				holder.bytesText = (TextView) convertView.findViewById(R.id.tv_bytes);
				holder.siteText = (TextView) convertView.findViewById(R.id.tv_site);
				holder.albumIcon = (ImageView) convertView.findViewById(R.id.iv_album);
				holder.infoIcon = (ImageView) convertView.findViewById(R.id.iv_info);
				holder.infoIcon.setOnTouchListener(pageTouchListener);
				
				holder.selectBox = (CheckBox)convertView.findViewById(R.id.iv_multiple_choice);
				// Writes the new state for the row named by the box's tag. In multi-select it then
				// rescans from the start until the first unchecked row to set allSelected; for
				// example, [true, true, false] stops at index 2, so the entry reads select all.
				holder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						int position = (Integer)buttonView.getTag();
						if(checkedList != null && checkedList.size() > 0){
							checkedList.set(position, isChecked);
							if(editMode == 1){
								int count = checkedList.size();
								allSelected = true;
								for(int i=0;i<count;i++){
									allSelected = checkedList.get(i);
									if(!allSelected){
										break;
									}
								}
								if(allSelected){
									selectAllText.setText(getString(R.string.str_multiple_deselect_all));
									selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
								}else{
									selectAllText.setText(getString(R.string.str_multiple_select_all));
									selectAllText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
								}
							}
						}
					}
				});
				holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play);
				holder.p2pLayout=(LinearLayout)convertView.findViewById(R.id.ll_p2p);
				// Video and album thumbnails use different heights; bindVideoItem and
				// bindAlbumItem switch between these two parameter objects.
				holder.videoLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width), (int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_video_height));    
				holder.albumLayoutParams = new RelativeLayout.LayoutParams((int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_width), (int)getResources().getDimension(R.dimen.inbox_page_list_item_icon_album_height));    

				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// State that a recycled view may carry from another row, such as the speed line, is
			// reset before binding.
			holder.p2pLayout.setVisibility(View.GONE);
			holder.infoIcon.setTag(Integer.valueOf(position));
			// Tags are set before the setChecked call below, because setChecked fires the check
			// listener when the state changes, and that listener reads the tag to know which entry
			// to write.
			holder.selectBox.setTag(Integer.valueOf(position));
			
			// Using the album id as the key limits the lookup to that album's rows; null reads the
			// top-level list.
			String key = null;
			if(albumId > 0){
				key = String.valueOf(albumId);
			}
			VideoNode node = ((DBManager_Download)DBManager_Download.getInstance()).loadNodeAt(key, position);
			if(node != null){
				// The resume position from play history feeds the position shown after the
				// downloaded label.
				node.playPosition = ((DBManager_History)DBManager_History.getInstance()).getResumePositionOrDefault(node);
				if(editMode == 1){
					if(checkedList != null && checkedList.size() > position){
						holder.selectBox.setVisibility(View.VISIBLE);
						boolean checked = checkedList.get(position);
						holder.selectBox.setChecked(checked);
						holder.infoIcon.setVisibility(View.GONE);
						holder.playIcon.setVisibility(View.GONE);
					}
				}else{
					holder.selectBox.setVisibility(View.GONE);
					// Album rows on the top level and unfinished downloads show the info icon;
					// finished single videos show the play icon.
					if((albumId <=0 && node.albumId > 0) || !DownloadUtils.isStatusOk(node.status)){
						holder.infoIcon.setVisibility(View.VISIBLE);
						holder.playIcon.setVisibility(View.GONE);
					}else{
						holder.infoIcon.setVisibility(View.GONE);
						holder.playIcon.setVisibility(View.VISIBLE);
					}
				}
					holder.nameText.setMaxLines(2);
					if(node != null)
					{
						// The top level may contain album rows; an album page binds every row as a
						// single video.
						if(albumId <= 0){
							bindAlbumItem(node,holder,position);
						}else{
							bindVideoItem(node,holder,position);
						}
					}
			}
			return convertView;
		}
		/**
		 * Fills a single-video row: the status text and overlay follow the download state, and a
		 * speed line appears only during an active download. Size text and thumbnail are set last.
		 */
		private void bindVideoItem(VideoNode node, ViewHolder holder,int position){
			bindingAlbumFlag = false;
			if (node.name != null && node.name.length() > 0){
				holder.nameText.setText(node.name);
			}
			else{
				holder.nameText.setText(" ");
			}
			holder.nameText.setVisibility(View.VISIBLE);
			holder.albumIcon.setVisibility(View.GONE);
			holder.thumbnail.setLayoutParams(holder.videoLayoutParams);
			holder.blackCover.setLayoutParams(holder.videoLayoutParams);
			// A finished or failed row: a failure shows red text, and a success shows the
			// downloaded label plus the resume position when it is above -1.
			if (DownloadUtils.isSuccessOrError(node.status)) {
				if(DownloadUtils.isClientOrServerError(node.status)){
					holder.statusText.setText(R.string.str_download_failed);
					holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.red));
				}else{
					String str = getString(R.string.str_downloaded);
					if(node.playPosition > -1) str += "/"+formatDuration((int)node.playPosition);
					holder.statusText.setText(str);
					holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.textgray));
				}
				holder.statusText.setVisibility(View.VISIBLE);
				holder.blackCover.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
			}
			else if (DownloadUtils.isPaused(node.status)) {
				// progress is a percentage that KasUtil.getProgress computes from the segment
				// position and byte counts; it also drives the size estimate in bindProgressText.
				int progress=KasUtil.getProgress(node.segmentIndex, node.segmentCount, (int)node.downloadedBytes, (int)node.totalBytes);
				bindProgressText(node,holder,progress);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(R.string.str_download_paused);
				holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.green));
				holder.percentText.setVisibility(View.GONE);
				holder.blackCover.setVisibility(View.GONE);
			}
			else
			{
				int progress=KasUtil.getProgress(node.segmentIndex, node.segmentCount, (int)node.downloadedBytes, (int)node.totalBytes);
				// A running status other than 192 shows the pending label; status 192 shows the
				// downloading label plus a speed line.
				if(node.status != 192)
				{
					holder.statusText.setText(R.string.str_download_pending);
					holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.green));
					holder.statusText.setVisibility(View.VISIBLE);
					holder.percentText.setText(new StringBuilder(String.format("%d", progress)).append("%").toString());
					bindProgressText(node,holder,progress);
					holder.percentText.setVisibility(View.VISIBLE);
					holder.blackCover.setVisibility(View.VISIBLE);
				}
				else{
					holder.percentText.setText(new StringBuilder(String.format("%d", progress)).append("%").toString());
					bindProgressText(node,holder,progress);
					holder.percentText.setVisibility(View.VISIBLE);
					holder.blackCover.setVisibility(View.VISIBLE);
					holder.statusText.setVisibility(View.VISIBLE);
					holder.statusText.setText(R.string.str_downloading);
					holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.green));
					// For site type 1 or with p2pEnabled, the speed comes from the network
					// engine's task keyed by the video id; otherwise it comes from
					// node.downloadSpeed when that is 0 or more.
					if((1 == KasUtil.getSiteType(node.site) || KasGlobalDef.p2pEnabled) && KasConfigManager.networkEngine != null)
					{
						 
						String p2pKey=String.valueOf(node.mVideoID);
						
						HashMap<String, NetworkEngine.KasTaskNode> nodes=KasConfigManager.networkEngine.getTaskMap();
						if(nodes!=null)
						{
							if(nodes.containsKey(p2pKey))
							{
								holder.nameText.setMaxLines(1);
								holder.p2pLayout.setVisibility(View.VISIBLE);
								NetworkEngine.KasTaskNode taskNode=nodes.get(p2pKey);
								if((taskNode!=null)&&(taskNode.mTask!=null))
								{
									// A RuntimeException while reading the task information is
									// swallowed, leaving the speed text from the previous bind.
									try
									{
										Task.TaskInformation taskInformation = taskNode.mTask.getTaskInformation();
										String speed=getString(R.string.str_p2p_speed)+KasUtil.formatSize((long)taskInformation.getDownloadSpeed())+"/S";
										KasLog.debug(TAG, "download speed : "+speed);
										((TextView)holder.p2pLayout.findViewById(R.id.tv_spped)).setText(speed);
									}
									catch(RuntimeException e)
									{
										
									}
								}
							}
						}
					}else{
						if(node.downloadSpeed>=0){
							holder.nameText.setMaxLines(1);
							holder.p2pLayout.setVisibility(View.VISIBLE);
							String speed=getString(R.string.str_p2p_speed)+KasUtil.formatSize((long)node.downloadSpeed)+"/S";
							KasLog.debug(TAG, "download speed : "+speed);
							((TextView)holder.p2pLayout.findViewById(R.id.tv_spped)).setText(speed);
						}
					}
				}
				// A progress of 100 or more overrides the state text with the downloaded label and
				// hides the percentage overlay, whatever the status.
				if(progress >= 100)
				{
					String str = getString(R.string.str_downloaded);
					if(node.playPosition > 0) str += "/"+formatDuration((int)node.playPosition);
					holder.statusText.setText(str);
					holder.statusText.setTextColor(KasConfigManager.application.getResources().getColor(R.color.textgray));
					holder.statusText.setVisibility(View.VISIBLE);
					holder.blackCover.setVisibility(View.GONE);
					holder.percentText.setVisibility(View.GONE);
				}
			}
			// Site type 1 rows hide the duration overlay; other rows show the formatted duration,
			// or a not-available text when duration is 0 or less.
			if(1 == KasUtil.getSiteType(node.site))
			{
				holder.coverLayout.setVisibility(View.GONE);
			}
			else
			{
				if (node.duration <= 0){
					holder.durationText.setText(R.string.str_video_duration_not_available);
				}
				else{
					holder.durationText.setText(KasUtil.formatTime((int)(node.duration)));
				}
				holder.coverLayout.setVisibility(View.VISIBLE);
			}
			bindSizeText(node,holder);
			holder.siteText.setVisibility(View.GONE);
			// The activity is cast to IDispThumbnail, so it must implement that interface.
			holder.thumbnail.loadView(node.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, node.thumbnailPath,null,null,R.drawable.default_thumbnail);
			holder.thumbnail.setVisibility(View.VISIBLE);
		}
		/**
		 * On the top level a node without an album id is bound as a video. An album node shows the
		 * album title, the album thumbnail size, and an episode count read from the download
		 * database.
		 */
		private void bindAlbumItem(VideoNode node,ViewHolder holder,int position){
			if(node.albumId <= 0){
				bindVideoItem(node,holder,position);
			}else{
				if (node.albumTitle != null && node.albumTitle.length() > 0){
					holder.nameText.setText(node.albumTitle);
				}
				else{
					holder.nameText.setText(" ");
				}
				holder.thumbnail.setLayoutParams(holder.albumLayoutParams);
				holder.blackCover.setLayoutParams(holder.albumLayoutParams);
				holder.bytesText.setVisibility(View.GONE);
				holder.albumIcon.setVisibility(View.VISIBLE);
				holder.nameText.setVisibility(View.VISIBLE);
				
				holder.blackCover.setVisibility(View.GONE);
				holder.percentText.setVisibility(View.GONE);
				holder.coverLayout.setVisibility(View.GONE);
				int videoCount = ((DBManager_Download)DBManager_Download.getInstance()).getCountByEntity(node.albumId);
				String str = String.format(getString(R.string.str_album_total_episodes), String.valueOf(videoCount));
				holder.siteText.setText(str);
				holder.siteText.setVisibility(View.VISIBLE);
				holder.statusText.setText("");
				// prefer the album thumbnail when there is one
				String url = node.thumbnailUrl;
				String config = node.thumbnailPath;
				// The album thumbnail's local path is derived from its URL, replacing the video's
				// own path.
				if(node.albumThumbnailUrl != null && node.albumThumbnailUrl.length() > 0)
				{
					url = node.albumThumbnailUrl;
					config = KasUtil.getThumbnailPath(url);
				}
				holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, config,null,null,R.drawable.default_thumbnail);
				holder.thumbnail.setVisibility(View.VISIBLE);
			}
		}
		/**
		 * Writes the file size into bytesText unless bindingAlbumFlag shows a progress text is
		 * already there. When the site is not type 1 and p2p is off, or totalBytes is 0, the size
		 * is read from the file on disk by its path prefix; otherwise totalBytes is formatted.
		 */
		private void bindSizeText(VideoNode node,ViewHolder holder){
			if(!bindingAlbumFlag){
				KasLog.info(TAG, "node.mstrPath = "+node.path);
			if((1 != KasUtil.getSiteType(node.site) && !KasGlobalDef.p2pEnabled) || node.totalBytes == 0){
					if (node.path != null && node.path.length()>0){
						String strFileNamePrefix = KasUtil.getFilePrefix(node.path);
						if(strFileNamePrefix.length() > 0){
							String videoSize = KasUtil.getFileSizeText(strFileNamePrefix);
							// While the download is unfinished the main file may not exist yet, so
							// the size of its .sig companion file is used instead.
							if(videoSize == null && !DownloadUtils.isSuccessOrError(node.status))
							{//downloading
								videoSize = KasUtil.getFileSizeText(strFileNamePrefix+".sig");
							}		
							holder.bytesText.setText(videoSize);
							holder.bytesText.setVisibility(View.VISIBLE);
						}else{
							holder.bytesText.setVisibility(View.GONE);			
						}
					}else{
						holder.bytesText.setText("");		
						holder.bytesText.setVisibility(View.GONE);			
					}
				}else{
					String strBytes = KasUtil.formatSize(node.totalBytes);
					holder.bytesText.setText(strBytes);
					holder.bytesText.setVisibility(View.VISIBLE);
				}
			}
		}
		/**
		 * For site type 1 or p2p the text is downloaded over total bytes, or the plain size once
		 * the two are equal. For other rows a total is estimated and cached per file, and the
		 * amount shown is total*progress/100.
		 */
		private void bindProgressText(VideoNode node,ViewHolder holder,int progress){
			if(1 == KasUtil.getSiteType(node.site) || KasGlobalDef.p2pEnabled){
				if(node.downloadedBytes == node.totalBytes){
					bindSizeText(node,holder);
				}else{
					bindingAlbumFlag = true;
					String strBytes = KasUtil.formatSize(node.downloadedBytes)+"/"+KasUtil.formatSize(node.totalBytes);
					holder.bytesText.setText(strBytes);
					holder.bytesText.setVisibility(View.VISIBLE);
				}
				return;
			}
			holder.bytesText.setText("");
			if(progress >= 100){
				bindSizeText(node,holder);
				return;
			}
			bindingAlbumFlag = true;
			if(sizeCache == null){
				sizeCache = new HashMap<String,Long>();
			}
			String fileName=KasUtil.getFilePrefix(node.path);
			// A cached estimate is reused as it is, so each file's estimate is computed once until
			// sizeCache is cleared.
			long sizeTotal = sizeCache.get(fileName) == null ? 0 : sizeCache.get(fileName);
			if(sizeTotal == 0){
				// Past the first segment the total is extrapolated from the file size: 30,000,000
				// bytes on disk at progress 25 gives 30,000,000*100/25 = 120,000,000. A progress
				// of 0 leaves the total unknown, which also avoids a division by zero.
				if(node.segmentIndex > 1){
					if(fileName != null && fileName.length() > 0)
		    		{
		    			File file = new File(fileName);
		    			long fileSize = KasUtil.getFileSize(file);	
			    		if (fileSize == 0)
			    		{
			    			File TempFile = new File(fileName+".sig");
			    			fileSize = KasUtil.getFileSize(TempFile);	
			    		}
		    			if(fileSize > 0 && progress != 0)
			    		{
		    				sizeTotal = fileSize*100/progress;
		    				sizeCache.put(fileName, sizeTotal);
			    		}
		    		}
				}else{
					// Otherwise a known totalBytes is used, multiplied by segmentCount when that
					// is positive; for example, 10,000,000 with 4 segments gives 40,000,000.
					// Without totalBytes the file-size extrapolation is used.
					if(node.totalBytes > 0){
						sizeTotal = node.totalBytes;
                        if (node.segmentCount > 0)
	                          sizeTotal = node.segmentCount*node.totalBytes;
						sizeCache.put(fileName, sizeTotal);
					}else if(fileName != null && fileName.length() > 0){
						long fileSize = KasUtil.getFileSize(new File(fileName));
						if (fileSize == 0)
						{
							fileSize = KasUtil.getFileSize(new File(fileName+".sig"));
						}
						if(fileSize > 0 && progress != 0){
							sizeTotal = fileSize*100/progress;
							sizeCache.put(fileName, sizeTotal);
						}
					}
				}
			}
			// Shown as the amount so far over the total: a total of 120,000,000 at progress 25
			// shows 30,000,000 first, and a zero amount is written as "0.0MB". With no estimate
			// the text stays the empty string set above.
			if(sizeTotal > 0){
				String strBytes = "";
				long sizFile = sizeTotal*progress/100;
				if(sizFile == 0){
					strBytes = "0.0MB/"+KasUtil.formatSize(sizeTotal);
				}else{
					strBytes = KasUtil.formatSize(sizFile)+"/"+KasUtil.formatSize(sizeTotal);
				}
				holder.bytesText.setText(strBytes);
				holder.bytesText.setVisibility(View.VISIBLE);
				
			}
		}
		/**
		 * Child views of one row, created once per inflated view and reused when the list recycles
		 * it.
		 */
		class ViewHolder
		{
			HttpThumbnailView thumbnail;
			TextView nameText;
			RelativeLayout coverLayout;
			TextView durationText;
			TextView percentText;
			TextView statusText;
			ImageView blackCover;
			TextView bytesText;
			TextView siteText;
			ImageView albumIcon;
			ImageView infoIcon;
			CheckBox selectBox;
			ImageView playIcon;
			LinearLayout p2pLayout;
			RelativeLayout.LayoutParams videoLayoutParams;
			RelativeLayout.LayoutParams albumLayoutParams;
		}
	}
	
	/**
	 * Deletes the checked rows off the main thread behind a progress dialog that cannot be
	 * cancelled, then returns to normal browsing and triggers one search.
	 */
	private class DeleteVideoAsyncTask extends AsyncTask<Object , Object, Object>{  
		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.str_mul_delete_video));
			progressDialog.setCancelable(false);
		}
		@Override
		protected Object doInBackground(Object...params){
			// Set first, so onMsg2 ignores the removal messages that the deletions below cause.
			deleting = true;
			if(checkedList != null && checkedList.size() > 0){
				int count = checkedList.size();
				if(albumId > 0){
					ArrayList<Integer>data = new ArrayList<Integer>();
					// Indexes are visited from last to first, so removing a row cannot shift the
					// positions of checked rows still to be handled. An album page collects them
					// highest first and removes them in one call.
					for(int i=count -1;i>=0;i--){
						if(checkedList.get(i)){
							data.add(Integer.valueOf(i));
						}
					}
					InBoxVideoManager.getInstance().removeItems(data);
				}else{
					// On the top level an album row removes its whole entity, and a single video
					// removes just its node.
					for(int i=count -1;i>=0;i--){
						if(checkedList.get(i)){
							VideoNode node = InBoxVideoManager.getInstance().getNode(i);
							if(node != null){
								if(node.albumId > 0){
									InBoxVideoManager.getInstance().removeEntity(i);
								}else{
									InBoxVideoManager.getInstance().removeNodeAt(i);
								}
							}
						}
					}
				}
			}
			return null;
		}
		/**
		 * Runs on the main thread: clears deleting, closes the progress, leaves multi-select
		 * (which empties checkedList), rebuilds the entity map, and sends the one removal message
		 * that makes onMsg2 search again.
		 */
		@Override
		protected void onPostExecute(Object result){
			deleting = false;
			dismissProgressFor(getString(R.string.str_mul_delete_video));
			setEditMode(0);
			messageHandler.sendEmptyMessage(1);
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REMOVE_INBOXVIDEO,0,0,0));
		}
	}
}
