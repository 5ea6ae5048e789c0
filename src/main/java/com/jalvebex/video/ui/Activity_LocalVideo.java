/*
 * Shows the videos stored in a local database table as an expandable list of groups, either the
 * my-video page (type 2, table_videos) or the camera page (type 11, table_camera), chosen from the
 * intent's page number. onCreate sets up the page and list, and onResume decides whether to start
 * a folder scan through Scanner_Manager or only query MyVideoManager. Scan and query results come
 * back as messages to onMsgReceived, which rebuilds the groups and the list. A flat node index
 * ties the list's children, the MyVideoManager nodes and the multi-select state list together. The
 * scan flags, item counts and selection state are shared with Activity_MyVideoBase.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.scanner.Scanner_Manager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.MyVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.widget.HttpThumbnailView;

import java.io.File;
import java.util.ArrayList;

/*
 * Activity_LocalVideo displays the local videos, for the my-video page and the camera page.
 */
public class Activity_LocalVideo extends Activity_MyVideoBase
{
	public static final String TAG = KasLog.makeTag("Activity_LocalVideo");
	/**
	 * Set from a stored preference on the my-video page; needsScan returns it for type 2, and a
	 * scan finishing or being cancelled clears it.
	 */
	private boolean myVideoScanPending = false;
	private boolean cameraScanPending = false;
	/**
	 * True until the first scan on the camera page finishes or is cancelled; while it is true and
	 * no rescan was asked for, the scan-start and progress messages are ignored, so the list shows
	 * stored results instead of a scanning state.
	 */
	private boolean cameraFirstLoad = true;
	private float touchDownX = 0;
	private float touchDownY = 0;
	private long touchDownTime = 0;
	/**
	 * Set by onPause when a scan was stopped partway, so onResume restarts it.
	 */
	private boolean needRescan = false;
	private TextView dateText = null;
	private RelativeLayout dateLayout = null;
	private int firstVisibleItem = 0;
	/**
	 * Number of list rows that are not on screen, set on each scroll callback.
	 */
	private int scrollDelta = 0;
	private ExpandableListView expandableList = null;

	/**
	 * Runs a delayed scan; onResume posts message 1 one second after starting a database query on
	 * the camera page, so the stored list shows before the scan begins.
	 */
	private Handler scanHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					ArrayList<String> folderList = getScanFolders(getPageType());
					Scanner_Manager.startScan(getApplicationContext(), folderList);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// context is assigned before super.onCreate, so base-class setup that reads it already
		// sees this activity.
		context = this;
		super.onCreate(savedInstanceState);
		// When the app has not finished its own setup, the activity closes at once and none of the
		// views are built.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.myvideo_page);
		expandableList = getExpandableListView();

		shareMode = getIntent().getBooleanExtra("com.jalvebex.video.isshare", false);
		sortMethod = SharedPreference_Manager.getInstance().getFileSortMethod();
		// Only sort method 0 turns MyVideoManager on; any other stored value turns it off.
		if (sortMethod == 0)
		{
			MyVideoManager.getInstance().setEnabled(true);
		}
		else
		{
			MyVideoManager.getInstance().setEnabled(false);
		}
		// initPageType runs first because initViews picks the title from the page type, and
		// initListeners uses the views that initViews finds.
		initPageType();
		initViews();
		initListeners();
		initData();
		expandableList.setEmptyView(findViewById(R.id.rl_empty));
		adapter = new ExpandableListAdapter(this);
		setListAdapter(adapter);
		expandableList.setGroupIndicator(null);
		registerForContextMenu(expandableList);
		expandableList.setNextFocusUpId(android.R.id.list);
		// Share mode opens straight into multi-select; the selection list stays empty until a
		// query result gives the item count.
		if (shareMode)
		{
			setMultiSelectMode(true);
		}
	}

	@Override
	public void onGroupExpand(int groupPosition)
	{
		super.onGroupExpand(groupPosition);
	}

	/**
	 * check the child item is clicked
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
	{
		// Each child holds a flat index, used both as the position in selectedStates and as the
		// MyVideoManager node number.
		int nIndex = groups.get(groupPosition).children.get(childPosition).index;
		if (multiSelectMode)
		{
			// Taps on an index beyond the selection list (for example before results arrive) are
			// ignored.
			if (selectedStates != null && selectedStates.size() > nIndex)
			{
				boolean state = selectedStates.get(nIndex);
				if (state)// select ---> unselect
				{
					selectedStates.set(nIndex, false);
				}
				else
				// unselect-->select
				{
					selectedStates.set(nIndex, true);
				}
				adapter.notifyDataSetChanged();
				onSelectionChanged();
			}
		}
		else
		{
			VideoNode node = MyVideoManager.getInstance().getNode(nIndex);
			if (pageType == 11)
			{
				// On the camera page the play request is held back while the path recorded for
				// this index differs from the node's path, with a waiting-for-scan toast unless
				// toastShown is set.
				if (scanPaths != null && node != null && !scanPaths.get(nIndex).equals(node.path))
				{
					if (!toastShown)
					{
						Toast.makeText(this, getString(R.string.STR_WAITING_SCAN), Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			}
			KasUtil.playVideo(context, node, pageType);

		}
		return false;
	}

	private void initViews()
	{
		dateText = (TextView) findViewById(R.id.local_camera_show_date_text);
		dateLayout = (RelativeLayout) findViewById(R.id.local_camera_show_date);
		Drawable waterMark = getResources().getDrawable(R.drawable.popup_bg);
		// An alpha of 160 out of 255 makes the date popup background partly see-through.
		waterMark.setAlpha(160);
		dateLayout.setBackgroundDrawable(waterMark);
		emptyImage = (ImageView) findViewById(R.id.iv_empty);
		searchButton = (Button) findViewById(R.id.btn_search);
		titleLoading = (ProgressBar) findViewById(R.id.pb_title_loading);
		emptyText = (TextView) findViewById(R.id.tv_empty);
		loadingView = (ProgressBar) findViewById(R.id.pv_loading);
		backButton = (Button) findViewById(R.id.btn_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setFocusable(true);
		Bundle bundle = getIntent().getExtras();
		// Any extras bundle sets the title from its title string; the page-type title is used only
		// when the intent has no extras at all.
		if (bundle != null)
		{
			titleView.setText(bundle.getString("com.jalvebex.video.videotitle"));
		}
		else
		{
			if (getPageType() == 11)
			{
				titleView.setText(getString(R.string.str_menu_capture));
			}
			else
			{
				titleView.setText(getString(R.string.str_menu_local));
			}
		}
		selectAllView = (TextView) findViewById(R.id.tv_select_all);
		selectAllView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				toggleSelectAll();
			}
		});
		TextView sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				sendSelected();
			}
		});
	}

	private void toggleSelectAll()
	{
		// Does nothing when there is nothing to select; otherwise it flips allSelected, swaps the
		// button label and icon to match, and writes the new value into every entry.
		if (selectedStates != null && selectedStates.size() > 0)
		{
			int newLen = selectedStates.size();
			allSelected = !allSelected;
			if (allSelected)
			{
				selectAllView.setText(getString(R.string.str_multiple_deselect_all));
				selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_deselect_all, 0, 0);
			}
			else
			{
				selectAllView.setText(getString(R.string.str_multiple_select_all));
				selectAllView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_mul_select_all, 0, 0);
			}
			for (int i = 0; i < newLen; i++)
			{
				selectedStates.set(i, allSelected);
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the view references when the activity is destroyed; backButton, titleView and
	 * selectAllView keep theirs.
	 */
	private void releaseViews()
	{
		dateText = null;
		dateLayout = null;
		emptyImage = null;
		searchButton = null;
		titleLoading = null;
		emptyText = null;
		loadingView = null;
	}

	private void initListeners()
	{
		searchButton.setOnClickListener(searchClickListener);
		emptyImage.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The empty image opens the add-video screen only when the empty text is the
				// add-video prompt, which onMsgReceived shows just on the my-video page.
				if (emptyText.getText().toString().equalsIgnoreCase(getString(R.string.s_add_video)))
				{
					KasUtil.openAddVideo(Activity_LocalVideo.this);
				}
			}
		});
		backButton.setOnClickListener(backClickListener);
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Returning true marks group clicks as handled, so the list never collapses or
				// expands a group on tap and the groups expanded after each query stay open.
				return true;
			}
		});
		expandableList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				Activity_LocalVideo.this.firstVisibleItem = firstVisibleItem;
				// Example: 40 rows in all with 8 on screen gives 32.
				scrollDelta = totalItemCount - visibleItemCount;
				dateText.setText(scrollDate);
			}

			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				switch (scrollState)
				{
					// Thumbnail loading is paused while the finger drags the list and resumed once
					// scrolling stops, when the date popup is also hidden.
					case SCROLL_STATE_IDLE:
						dateText.setVisibility(View.GONE);
						dateLayout.setVisibility(View.GONE);
						HttpThumbnailView.resumeThread();
						break;
					case SCROLL_STATE_TOUCH_SCROLL:
						HttpThumbnailView.pauseThread();
						break;
					case SCROLL_STATE_FLING:
						if (getPageType() == 11 && firstVisibleItem > 2)
						{
						}
						break;
				}
			}
		});
		expandableList.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// A touch-down pauses thumbnail loading and stores where and when the touch began,
				// for the checks on touch-up.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					touchDownX = event.getX();
					touchDownY = event.getY();
					touchDownTime = event.getEventTime();
					HttpThumbnailView.pauseThread();
				}
				if (MotionEvent.ACTION_UP == event.getAction())
				{
					long upTime = event.getEventTime();
					long timeDiff = upTime - touchDownTime;
					float xDiff = KasUtil.abs(event.getX() - touchDownX);
					float yDiff = KasUtil.abs(event.getY() - touchDownY);
					// Loading resumes after a press held longer than 200 ms, or after a short tap
					// that moved at most 1 pixel on each axis; a quick swipe (say 150 ms and 30
					// pixels) leaves it paused until the scroll state turns idle.
					if (timeDiff > 200)
					{
						HttpThumbnailView.resumeThread();
					}
					else
					{
						if (xDiff <= 1 && yDiff <= 1)
						{
							HttpThumbnailView.resumeThread();
						}
					}
				}
				// Returning false lets the list go on handling the touch as usual.
				return false;
			}
		});
	}

	/**
	 * set the page type to MyVideoPage or CameraPage
	 */
	private void initPageType()
	{
		Intent newintent = getIntent();
		// Without an intent or the page-number extra, the page defaults to my-video (2).
		int type = 2;
		if (newintent != null)
		{
			type = newintent.getIntExtra("com.jalvebex.video.pagenumber", 2);
		}
		setPageType(type);
		Button menuButton;
		switch (getPageType())
		{
			case 2:
				KasLog.info(TAG, "Current page is MyVideoPage");
				MyVideoManager.getInstance().getDatabase().setTable("table_videos");
				// The stored rescan flag is read once and cleared right away; when it is set, the
				// thumbnail folder is also emptied before the scan.
				myVideoScanPending = SharedPreference_Manager.getInstance().isMyVideoRescanNeeded();
				if (myVideoScanPending)
				{
					clearThumbnailCache();
					SharedPreference_Manager.getInstance().setMyVideoRescanNeeded(false);
				}
				menuButton = (Button) findViewById(R.id.btn_titlemenu);
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ArrayList<String> menu = new ArrayList<String>();
						int length = popMenuItems.length;
						// The my-video menu lists the first column of every popMenuItems row,
						// leaving out only the send entry when sending is turned off.
						for (int i = 0; i < length; i++)
						{
							String temp = (String) popMenuItems[i][0];
							if (temp.equals(getString(R.string.popmenu_send)))
							{
								if (!KasUtil.isSendEnabled())
								{
									continue;
								}
							}
							menu.add(temp);
						}
						showPopupMenu(v, 0, 0, menu);
					}
				});
				break;
			case 11:
				KasLog.info(TAG, "Current page is CameraPage");
				cameraScanPending = SharedPreference_Manager.getInstance().isCameraRescanNeeded();
				if (cameraScanPending)
				{
					SharedPreference_Manager.getInstance().setCameraRescanNeeded(false);
				}
				cameraFirstLoad = true;
				// scanPaths is created only on the camera page, which is why every other use of it
				// checks the page type or for null.
				scanPaths = new SparseArray<String>();
				MyVideoManager.getInstance().getDatabase().setTable("table_camera");
				menuButton = (Button) findViewById(R.id.btn_titlemenu);
				// The camera menu button is shown only when sending is on, since its menu holds
				// nothing else.
				menuButton.setVisibility(KasUtil.isSendEnabled() ? View.VISIBLE : View.GONE);
				menuButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						ArrayList<String> menu = new ArrayList<String>();
						int length = popMenuItems.length;
						// The loop stops at the first send entry, so the camera menu has at most
						// that one item.
						for (int i = 0; i < length; i++)
						{
							String temp = (String) popMenuItems[i][0];
							if (temp.equals(getString(R.string.popmenu_send)))
							{
								if (KasUtil.isSendEnabled())
								{
									menu.add(temp);
									break;
								}
							}
						}
						showPopupMenu(v, 0, 0, menu);
					}
				});
				break;
		}
		return;
	}

	@Override
	protected void onPause()
	{
		// The camera page does not save its scroll position, so it keeps the last saved value.
		if (getPageType() != 11)
		{
			savedListPosition = firstVisibleItem;
		}
		// A running scan is stopped when the page leaves the screen; needRescan makes onResume
		// start it again.
		if (scanInProgress)
		{
			needRescan = true;
			Scanner_Manager.stopScan();
		}
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resetting toastShown lets the waiting-for-scan toast show again after the page returns.
		toastShown = false;
		KasLog.debug(TAG, "onResume()------setSelection----" + savedListPosition);
		expandableList.setSelection(savedListPosition);
		// Restarting a stopped scan; startScan is skipped when the scanner is already running, but
		// the page shows the scanning state either way.
		if (needRescan)
		{
			needRescan = false;
			if (!Scanner_Manager.isScanning)
			{
				ArrayList<String> folderList = getScanFolders(getPageType());
				Scanner_Manager.startScan(getApplicationContext(), folderList);
			}
			scanInProgress = true;
			updateScanState(scanInProgress);
			// Zero counts with a data-changed call empty the shown list until the scan results
			// arrive as a query result.
			itemCount = 0;
			groupCount = 0;
			if (adapter != null)
			{
				adapter.notifyDataSetChanged();
			}
		}
		else
		{
			hideScanText();
			ArrayList<String> folderList = getScanFolders(getPageType());
			if (needsScan() && folderList.size() > 0)
			{
				// First camera visit with no rescan asked for: stored rows are queried and shown
				// first, with the title spinner, and the scan is posted to run one second later
				// through scanHandler.
				if (pageType == 11 && !cameraScanPending && cameraFirstLoad)
				{
					scanPaths.clear();
					MyVideoManager.getInstance().startQuery(null, 4, 0);
					setLoadingVisible(true);
					scanHandler.sendEmptyMessageDelayed(1, 1000);
				}
				else
				{
					KasLog.info(TAG, "Media scan start...");
					Scanner_Manager.startScan(getApplicationContext(), folderList);
					scanInProgress = true;
					updateScanState(scanInProgress);
					itemCount = 0;
					groupCount = 0;
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
			}
			else if (KasConfigManager.getInstance().isInitialized != SharedPreference_Manager.getInstance().getSavedInitialized())
			{
				SharedPreference_Manager.getInstance().setSavedInitialized(KasConfigManager.getInstance().isInitialized);
				Scanner_Manager.startScan(getApplicationContext(), folderList);
				scanInProgress = true;
				updateScanState(scanInProgress);
				itemCount = 0;
				groupCount = 0;
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else
			{
				// A scan already running elsewhere is shown as scanning; otherwise the stored rows
				// are queried, clearing the camera path map first.
				if (Scanner_Manager.isScanning)
				{
					scanInProgress = true;
					updateScanState(scanInProgress);
					itemCount = 0;
					groupCount = 0;
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					if (pageType == 11)
					{
						scanPaths.clear();
					}
					MyVideoManager.getInstance().startQuery(null, 4, 0);
				}
			}
		}
		HttpThumbnailView.resumeThread();
		kasAnalyse.logSimpleEvent("VIEW_LocalVideo");
	}

	@Override
	protected void onDestroy()
	{
		KasLog.warn(TAG, "onDestroy()");
		needRescan = false;
		// Nulling the adapter makes the message handlers skip their list refresh if messages still
		// arrive.
		adapter = null;
		if (expandableList != null)
		{
			unregisterForContextMenu(expandableList);
			expandableList = null;
		}
		releaseViews();
		pendingHolder = null;
		MyVideoManager.getInstance().close();
		if (scanPaths != null)
		{
			scanPaths.clear();
			scanPaths = null;
		}
		// The sort method is saved back to preferences when the page closes.
		SharedPreference_Manager.getInstance().setFileSortMethod(sortMethod);
		super.onDestroy();
	}

	/**
	 * add the context menu item
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.str_dialog_options);
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);
		// Long-pressing a group header adds no items, so only the header title is set.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP)
		{
			KasLog.info(TAG, "==============Click Group View=============");
		}
		else
		{
			// The item ids 1, 5, 4 and 7 here are the cases handled in onContextItemSelected.
			menu.add(0, 1, 0, R.string.popmenu_play);
			menu.add(0, 5, 0, R.string.popmenu_delete);
			menu.add(0, 4, 0, R.string.popmenu_information);
			if (KasUtil.isSendEnabled())
			{
				menu.add(0, 7, 0, R.string.popmenu_send);
			}
		}
	}

	/**
	 * the context menu item is clicked
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();
		int group = ExpandableListView.getPackedPositionGroup(info.packedPosition);
		int child = ExpandableListView.getPackedPositionChild(info.packedPosition);
		// The packed position is turned into a group and child, then into the same flat node index
		// used by onChildClick.
		int nIndex = groups.get(group).children.get(child).index;
		VideoNode node = MyVideoManager.getInstance().getNode(nIndex);
		switch (id)
		{
			case 1:
				KasUtil.playVideo(this, node, pageType);
				break;
			case 3:
				break;
			case 4:
				KasUtil.showVideoInfo(this, node, nIndex, 2);
				break;
			case 5:
				KasUtil.deleteVideo(this, MyVideoManager.getInstance(), nIndex);
				break;
			case 7:
				sendNode(node);
				break;
			default:
				return super.onContextItemSelected(item);
		}
		return true;
	}

	private void sendSelected()
	{
		// Sending needs at least one selection entry; otherwise the none-selected toast shows.
		if (selectedStates != null && selectedStates.size() > 0)
		{
			LoginManager m = LoginManager.getInstance();
			// When there is no LoginManager nothing happens and no toast is shown.
			if (m != null)
			{
				boolean isLogged = m.isLoggedIn();
				if (isLogged)
				{
					if (KasConfigManager.getInstance().videoList == null)
					{
						KasConfigManager.getInstance().videoList = new ArrayList<VideoNode>();
					}
					// The list of chosen nodes is kept in the config manager's videoList, cleared
					// and refilled each time, before Activity_Send is started with the page type.
					KasConfigManager.getInstance().videoList.clear();
					int len = selectedStates.size();
					for (int j = 0; j < len; j++)
					{
						boolean state = selectedStates.get(j);
						if (state)
						{
							VideoNode node = MyVideoManager.getInstance().getNode(j);
							KasLog.debug(TAG, "send file: " + node.path);
							KasConfigManager.getInstance().videoList.add(node);
						}
					}
					if (KasConfigManager.getInstance().videoList.size() == 0)
					{
						Toast.makeText(this, getString(R.string.str_multiple_select_none), Toast.LENGTH_SHORT).show();
					}
					else
					{
						Intent intent = new Intent(this, Activity_Send.class);
						intent.putExtra("com.jalvebex.video.pagenumber", getPageType());
						startActivity(intent);
					}
				}
				else
				{
					// A user who is not logged in gets a joining toast and a login request; the
					// send must then be tried again.
					Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
					m.login(false, 0, context);
				}
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.str_multiple_select_none), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onMsgReceived(IMsg msg)
	{
		switch (msg.getType())
		{
			// Either change in SD card availability rescans the page's folders and broadcasts a
			// scan-start message with code 0.
			case EVENT_SDCARD_NOTAVALAIBLE:
			case EVENT_SDCARD_AVALAIBLE:
				ArrayList<String> folderList = getScanFolders(getPageType());
				Scanner_Manager.startScan(getApplicationContext(), folderList);
				MsgManager.getInstance().send(new Msg(IMsg.TYPE.TYPE_SCAN_START, 0, 0, Integer.valueOf(0)));
				break;
			case TYPE_START_SEARCH_MYVIDEO:
				// Ignored during the first camera load, for the same reason as the scan-start
				// case.
				if (pageType == 11 && !cameraScanPending && cameraFirstLoad)
				{
					break;
				}
				scanInProgress = true;
				updateScanState(scanInProgress);
				break;
			case TYPE_SEARCH_MYVIDEO_COMPLETED:
				// The title spinner stays on during the first camera load, through the query that
				// runs before the delayed scan.
				if (!cameraFirstLoad)
				{
					setLoadingVisible(false);
				}
				// The message code carries the number of rows found by the query.
				itemCount = msg.getCode();
				if (itemCount <= 0)
				{
					if (getPageType() == 11)
					{
						showEmptyState(true, getString(R.string.s_no_video));
					}
					else
					{
						showEmptyState(true, getString(R.string.s_add_video));
					}
				}
				else
				{
					showEmptyState(false, null);
					// In multi-select with an empty selection list (share mode entered before
					// results), one false entry per item is added and the multi-select bar
					// replaces the menu button.
					if (multiSelectMode && selectedStates.size() == 0)
					{
						for (int i = 0; i < itemCount; i++)
						{
							selectedStates.add(i, false);
						}
						findViewById(R.id.ll_multiple).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_titlemenu).setVisibility(View.GONE);
					}
				}
				// The count is written to the my-video or camera field of the XML store and saved.
				if (pageType == 2)
				{
					KasXMLParser.getInstance().setMyVideoCount(itemCount);
				}
				else
				{
					KasXMLParser.getInstance().setCameraCount(itemCount);
				}
				KasXMLParser.getInstance().save();
				// Groups are rebuilt from scratch, so child indexes always match the latest query.
				groups = new ArrayList<>();
				groupCount = 0;
				groupCount = MyVideoManager.getInstance().groupNodes(itemCount, groups);

				KasLog.info(TAG, "miCount:" + itemCount);
				scanInProgress = false;
				updateScanState(scanInProgress);
				if (adapter != null)
				{
					// Every group is expanded because group clicks are consumed and cannot open
					// them.
					for (int j = 0; j < adapter.getGroupCount(); j++)
					{
						expandableList.expandGroup(j);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			case TYPE_REMOVE_MYVIDEO:
				if (pageType == 11)
				{
					scanPaths.clear();
				}
				MyVideoManager.getInstance().startQuery(null, 4, 0);
				break;
			case TYPE_SCAN_START:
				if (pageType == 11 && !cameraScanPending && cameraFirstLoad)
				{
					break;
				}
				scanInProgress = true;
				updateScanState(scanInProgress);
				itemCount = 0;
				groupCount = 0;
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				break;
			case TYPE_SCAN_PORGRESS:
				if (pageType == 11 && !cameraScanPending && cameraFirstLoad)
				{
					break;
				}
				String data2 = (String) msg.getData();
				showScanText(data2);
				break;
			case TYPE_SCAN_FINISH:
			case TYPE_SCAN_CANCELED:
				// Finishing or cancelling the first camera scan ends the first-load state, so
				// later scan messages are handled as usual.
				if (pageType == 11 && !cameraScanPending && cameraFirstLoad)
				{
					cameraFirstLoad = false;
				}
				// The pending flag is cleared and the stored rows are queried again to show the
				// scan results.
				setPageScanned(false);
				hideScanText();
				if (pageType == 11)
				{
					scanPaths.clear();
				}
				MyVideoManager.getInstance().startQuery(null, 4, 0);
				break;
			case TYPE_USERMANAGER_LOGIN:
				if (msg.getId() == 0)
				{
					KasLog.info(TAG, "login success");
				}
				else
				{
					KasLog.warn(TAG, "login failed");
				}
				break;
			default:
				break;
		}
	}

	private void hideScanText()
	{
		TextView tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_scan.setVisibility(View.GONE);
	}

	private void showScanText(String text)
	{
		TextView tv_scan = (TextView) findViewById(R.id.tv_scan);
		tv_scan.setVisibility(View.VISIBLE);
		tv_scan.setText(text);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	private void setPageScanned(boolean scan)
	{
		// Only page types 2 and 11 have a flag; other values change nothing.
		if (pageType == 2)
		{
			myVideoScanPending = scan;
		}
		else if (pageType == 11)
		{
			cameraScanPending = scan;
		}
	}

	private boolean needsScan()
	{
		if (pageType == 2)
		{
			return myVideoScanPending;
		}
		else
		{
			// The camera page also needs a scan on its first load, even with no stored request.
			return cameraScanPending || cameraFirstLoad;
		}
	}

	private void clearThumbnailCache()
	{
		KasLog.warn(TAG, "removeMyVideoThumbnail");
		File dir = new File(KasGlobalDef.THUMBNAIL_PATH);
		if (dir.exists())
		{
			File[] files = dir.listFiles();
			if (files != null && files.length > 0)
			{
				// Only the folder's direct entries are deleted before removing it; the folder is
				// then created again either way.
				for (int i = 0; i < files.length; i++)
					files[i].delete();
			}
			dir.delete();
		}
		dir.mkdirs();
	}

	private void setLoadingVisible(boolean show)
	{
		if (show)
		{
			titleLoading.setVisibility(View.VISIBLE);
		}
		else
		{
			titleLoading.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setMultiSelectMode(boolean show)
	{
		// Calls that do not change the mode do nothing, so the selection is not wiped.
		if (show != multiSelectMode)
		{
			if (selectedStates == null)
			{
				selectedStates = new ArrayList<Boolean>();
			}
			selectedStates.clear();
			multiSelectMode = show;
			if (show)
			{
				// With no items yet the bar stays hidden; onMsgReceived fills the list and shows
				// it when results arrive.
				if (itemCount > 0)
				{
					for (int i = 0; i < itemCount; i++)
					{
						selectedStates.add(i, false);
					}
					findViewById(R.id.ll_multiple).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_titlemenu).setVisibility(View.GONE);
				}
			}
			else
			{
				findViewById(R.id.ll_multiple).setVisibility(View.GONE);
				findViewById(R.id.btn_titlemenu).setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
