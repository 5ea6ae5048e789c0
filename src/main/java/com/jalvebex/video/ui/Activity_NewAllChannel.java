/*
 * Shows a pull-to-refresh list of channel items for a chosen main category and optional sub
 * category, with a popup grid for picking either category. Loading works by request and callback:
 * loadChannels, loadNextPage and reloadChannels ask ChannelManager for data, and the results come
 * back as messages to onMsg2 (START, DB_READY, COMPLETE). Those messages update the shared fields
 * counter, noMoreData, loading and refreshing and set the list adapter's item count. TopicAdapter
 * reads each row from DBManager_Channel by position and hands binding and playback to
 * TopicAdapterTool; when more data may follow, one extra last row acts as the load-more footer.
 * Orientation changes reported by GSensorListener swap a FullScreenPlayer into the root view, and
 * onPause/onResume keep the database table this page was using.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.utils.GSensorListener;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasGuideDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;

/**
 * Scrolling to the end of the list triggers loading the next page, and pulling down triggers a
 * refresh; both go through ChannelManager and finish in onMsg2.
 */
public class Activity_NewAllChannel extends Activity_CategoryBase implements
		AbsListView.OnScrollListener, PullToRefreshListView.OnRefreshListener {
	/**
	 * Set to 43 in onCreate; onMsg2 ignores every message unless lastPageIndex equals this value.
	 */
	private int activityType = 0;
	private int categoryIndex = 0;
	/**
	 * Key of the selected main category; it is sent with currentSubCategory on every
	 * ChannelManager request.
	 */
	private String currentCategory = null;
	private ChannelManager dataManager = null;
	private View headerView = null;
	/**
	 * Once true, the adapter stops turning the last row into a footer and COMPLETE no longer adds
	 * the extra footer row to counter.
	 */
	private boolean noMoreData = false;
	private boolean pendingRequest = false;

	protected String originalTable;// 离开页面时记录的table，返回时若当前table已变化则切换回来
	private boolean loading = false; // 请求加载数据中（断网或网络未打开则为false）
	private ArrayList<SubCategory> mainCategories;// 顶级类型
	private ArrayList<SubCategory> subCategories;// 二级类型
	private TopicAdapterTool topicTool;
	private Button searchButton; // 搜索
	private String currentSubCategory; // 当前二级类型

	private PullToRefreshListView listView;
	private TopicAdapter adapter;
	/**
	 * Captured from the list's height the first time a non-footer row is bound; status rows are
	 * stretched to this height.
	 */
	private int headerHeight = 0;
	private boolean refreshing = false;// 正在刷新（下拉刷新）
	private PopupAdapter popupAdapter = null; // 类型选择的adapter
	private PopupWindow popupWindow = null; // 类型选择popwindow
	private TextView mainFilterView = null; // 主界面上显示的选择主类型条目
	private TextView subFilterView = null; // 主界面上显示的选择二级类型条目
	private ImageView mainArrow = null;
	private ImageView subArrow = null;
	/**
	 * Records which list the popup last showed; the grid click handler and PopupAdapter use it to
	 * decide whether mainIndex or subIndex applies.
	 */
	private boolean showingSub = false;
	/**
	 * Position of the highlighted main category in the popup; choosing a new main category resets
	 * subIndex to 0.
	 */
	private int mainIndex = 0;
	private int subIndex = 0;
	private GSensorListener sensorListener = null;
	/**
	 * Non-null only while the full-screen player is attached; onKeyDown sends keys to it during
	 * that time.
	 */
	private FullScreenPlayer fullScreenPlayer = null;

	@Override
	protected void onCreate(Bundle arg0) {
		// Assigned before super.onCreate, so the field is already set while the base class's
		// onCreate runs.
		context = this;
		super.onCreate(arg0);
		// If the app is not initialized, the activity finishes without building views, so
		// topicTool and the other view fields stay null.
		if (!VideoBoxApp.mbInited) {
			finish();
		} else {
			getWindow().setFormat(PixelFormat.TRANSPARENT);
			setContentView(R.layout.allchannel_page);

			activityType = 43;
			dataManager = ChannelManager.getInstance();
			// 取 category 表中的第一个主类型作为默认类型
			ArrayList<SubCategory> categories = ((DBManager_Channel) DBManager_Channel
					.getInstance()).getCategories("category");
			String categoryName = null;
			// A null or empty category table leaves categoryName null, and the first request is
			// sent with a null category.
			if (categories != null && categories.size() > 0) {
				categoryName = categories.get(0).key;
			}
			initViews();
			loadChannels(categoryName, null, false);
		}
	}

	/**
	 * A message with what 1 shows the guide dialog; onDestroy removes any pending message of that
	 * kind before dropping the handler.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				new KasGuideDialog(Activity_NewAllChannel.this).showGuide();
			}
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		kasAnalyse.stopTimedEvent("VIEW_AllChannel");
		// The table is recorded only when leaving without finishing, so that onResume can detect
		// whether another screen switched the shared DB manager to a different table.
		if (!isFinishing()) {
			originalTable = ChannelManager.getInstance().getDBManager().getCurrentTable();
		}
		if (topicTool != null) {
			topicTool.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPageType(43);
		kasAnalyse.startTimedEvent("VIEW_AllChannel");

		String curTable = ChannelManager.getInstance().getDBManager().getCurrentTable();
		// On the first resume after onCreate, originalTable is still null, so nothing is reloaded
		// here.
		if (originalTable != null && curTable != null) {
			KasLog.debug("Activity_NewAllChannel", "mOrgDBTable = " + originalTable + "  curTable = "
					+ curTable);
			if (!originalTable.equals(curTable)) {
				// 恢复为离开时的Table
				ChannelManager.getInstance().getDBManager().setCurrentTable(originalTable);
				ChannelManager.getInstance().loadFromDB();

			} else if (refreshing || loading) {
				ChannelManager.getInstance().loadFromDB();
			}
		}
		if (topicTool != null) {
			topicTool.resume();
		}
		LogPath.pushPath(105, false);
	}

	@Override
	protected void onDestroy() {
		KasLog.info("Activity_NewAllChannel", "ondestroy");
		if (messageHandler != null) {
			messageHandler.removeMessages(1);
			messageHandler = null;
		}
		// 释放views
		releaseViews();
		if (mainCategories != null) {
			mainCategories.clear();
			mainCategories = null;
		}
		currentSubCategory = null;
		originalTable = null;
		if (topicTool != null) {
			topicTool.release();
			topicTool = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onMsg2(IMsg msg) {
		KasLog.debug("Activity_NewAllChannel", "onMsg type: " + msg.getType());
		// Messages are handled only while lastPageIndex matches this page's type 43; otherwise
		// they are dropped.
		if (activityType != lastPageIndex) {
			return;
		}
		switch (msg.getType()) {
		case EVENT_NETWORK_AVALIABLE:
			reloadChannels();
			break;
		// 用户登录的消息回调
		case TYPE_USERMANAGER_LOGIN: {
			// Only arg1 0 with arg2 150 is handled. The Integer object is passed to
			// shareAfterLogin together with the ids and title of the item at the playing position,
			// using the fixed type "200".
			if (msg.getArg1() == 0) {
				switch (msg.getArg2()) {
				case 150:
					int message = ((Integer) msg.getObject()).intValue();
					if (shareHelper != null && topicTool != null) {
						ChannelItem item = ((DBManager_Channel) DBManager_Channel
								.getInstance()).getChannelItem(topicTool.getPlayingPosition());
						if (item != null) {
							shareHelper.shareAfterLogin(message, KasUtil.parseInt(item.id),
									KasUtil.parseInt(item.info.id), "200",
									item.info.title);
						}
					}
					break;
				}
			}
			break;
		}
		case TYPE_UPDATESNSACCESSINFO: {
			if (topicTool != null) {
				// The item is looked up by TopicAdapterTool's playing position; when there is no
				// such item, nothing is forwarded.
				ChannelItem item = ((DBManager_Channel) DBManager_Channel.getInstance())
						.getChannelItem(topicTool.getPlayingPosition());
				if (item != null) {
					forwardToShareWithFlag(
							msg,
							KasUtil.parseInt(item.id),
							KasUtil.parseInt(item.info.id), "200",
							item.info.title);
				}
			}
			break;
		}
		case TYPE_BONDWEIBO: {
			if (topicTool != null) {
				ChannelItem item = ((DBManager_Channel) DBManager_Channel.getInstance())
						.getChannelItem(topicTool.getPlayingPosition());
				if (item != null) {
					forwardToShare(
							msg,
							KasUtil.parseInt(item.id),
							KasUtil.parseInt(item.info.id), "200",
							item.info.title);
				}
			}
			break;
		}
		case TYPE_SNSSHARE_COMPLETE: {
			forwardToShareClass(msg,
					Activity_NewAllChannel.class);
			break;
		}

		case TYPE_CHANNELITEM_START: {
			// loading stays true until COMPLETE, an empty DB_READY or an error clears it, and
			// reloadChannels does nothing while it is set. A pull-to-refresh keeps the current
			// rows and skips the spinner.
			loading = true;
			if (!refreshing) {
				showLoading(true); // 普通加载数据、加载下一页数据需要旋转
				counter = msg.getArg1();
				setItemCount(counter);
			}
			break;
		}
		case TYPE_CHANNELITEM_DB_READY: {
			// A non-zero arg2 means the request failed, and handleLoadError resets the flags.
			if (msg.getArg2() != 0) {
				handleLoadError(msg);
			} else {
				// New rows arrived. When they answer a load-more, the footer row counted in
				// counter is removed first (for example 21 becomes 20), then the rows are reloaded
				// from the database while loading stays true.
				int iCount = msg.getArg1();
				noMoreData = false;
				if (iCount > 0) {
					if (counter > 0 && isLoadingMore) {
						counter--;
					}
					dataManager.loadFromDB();
				} else { // no more data or net work not available
					// Zero new rows with rows already shown means the end of the list: noMoreData
					// is set and the count is kept. With nothing shown, the empty state appears
					// instead.
					if (counter > 0) {
						noMoreData = true;
						showStatus(false, null);
						setItemCount(counter);
					} else {
						showStatus(true, getString(R.string.STR_NO_DATA));
					}

					if (refreshing) {
						listView.onRefreshComplete();
						refreshing = false;
					}
					loading = false;
				}
				// Both branches clear the load-more flag and hide the spinner.
				isLoadingMore = false;
				showLoading(isLoadingMore);
			}
			break;
		}
		case TYPE_CHANNELITEM_COMPLETE: {
			if (msg.getArg2() != 0) {
				handleLoadError(msg);
			} else {
				isLoadingMore = false;
				showLoading(isLoadingMore);
				// arg1 is the total number of loaded rows, and counter is reset to it.
				counter = msg.getArg1();
				if (counter <= 0) {
					KasLog.info("Activity_NewAllChannel", "=====no video");
					showStatus(true, getString(R.string.STR_NO_DATA));
				} else {
					// A full page adds a footer row. For example, 20 rows with noMoreData false
					// gives a counter of 21, and that last row triggers the next page. 15 rows
					// sets noMoreData, and the count stays 15.
					if (!noMoreData) {
						if (counter >= KasUtil.parseInt("20")) {
							counter++;
						} else {
							noMoreData = true;
						}
					}
					// Update filter view.(Just load first page channels).
					if (msg.getArg1() <= KasUtil.parseInt("20")) {
						subCategories = ((DBManager_Channel) DBManager_Channel
								.getInstance()).getCategories(DBManager_Channel
								.getCategoryTable(currentCategory));
						if (subCategories != null && subCategories.size() > 0) {
							subFilterView.setText(subCategories.get(subIndex).name);
							subFilterView.setVisibility(View.VISIBLE);
						} else {
							// 如果二级类型没数据，则隐藏
							subFilterView.setVisibility(View.GONE);
						}
						// If no sub category has been chosen, the first key becomes the default,
						// so later next-page and refresh requests carry it.
						if (currentSubCategory == null && subCategories != null
								&& subCategories.size() > 0) {
							currentSubCategory = subCategories.get(0).key;
						}
					}
					// On the first completion the main categories are read, the first one becomes
					// current and the main popup opens. On later completions the sub popup opens,
					// unless it was the last one shown.
					if (mainCategories == null) {
						mainCategories = ((DBManager_Channel) ChannelManager
								.getInstance().getDBManager()).getCategories("category");
						categoryIndex = 0;
						if (mainCategories != null) {
							currentCategory = mainCategories.get(categoryIndex).key;
							mainFilterView.setText(mainCategories.get(mainIndex).name);
							showMainFilter();
						}
					} else {
						if (!showingSub) {
							showSubFilter();
						}
					}
					setItemCount(counter);
				}
				KasLog.debug("Activity_NewAllChannel", "check search, end search");
				// After a successful completion the page accepts reloads again, and any
				// pull-to-refresh indicator is closed.
				loading = false;
				if (refreshing) {
					listView.onRefreshComplete();
					refreshing = false;
				}
			}

			break;
		}
		}
	}

	private void loadChannels(String categoryName, String subCategoryName,
			boolean useMemoryCache) {
		// The category is recorded even when there is no network, so a later retry asks for it.
		this.currentCategory = categoryName;
		// Init channels.
		if (KasUtil.isNetworkAvailable()) {
			ChannelManager.getInstance().requestChannels(categoryName, subCategoryName,
					useMemoryCache);
		} else {
			// With no network the list is emptied by setting the count to 0 and showing the
			// no-network status.
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			setItemCount(counter);
		}
	}

	/**
	 * 若已缓存该类型的数据，则切换到缓存的table并加载。
	 * 
	 * @return 使用了缓存数据时为true
	 */
	private boolean removeChannel(String categoryName, String subCategoryName) {
		// The table name comes from the category and sub-category pair. The method returns true
		// only if that table exists and has rows; an existing empty table is still made current,
		// but the method returns false.
		DBManager_Channel dbm = (DBManager_Channel) ChannelManager.getInstance()
				.getDBManager();
		String originalTable = DBManager_Channel.getSubCategoryTable(categoryName,
				subCategoryName);
		if (dbm.hasTable(originalTable)) {
			dbm.setCurrentTable(originalTable);
			if (dbm.getCount() > 0) {
				dataManager.loadFromDB();
				return true;
			}
		}
		return false;
	}

	/**
	 * Show main category filter list popup.
	 */
	private void showMainFilter() {
		// Does nothing until the main categories have been loaded by the first COMPLETE; the arrow
		// marks which filter is open.
		if (mainCategories != null) {
			mainArrow.setVisibility(View.VISIBLE);
			subArrow.setVisibility(View.GONE);
			showFilterPopup(mainCategories);
			showingSub = false;
		}
	}

	/**
	 * Show sub category filter list popup.
	 */
	private void showSubFilter() {
		// subCategories is filled only from first-page COMPLETE messages, so before then this does
		// nothing.
		if (subCategories != null) {
			subArrow.setVisibility(View.VISIBLE);
			mainArrow.setVisibility(View.GONE);
			showFilterPopup(subCategories);
			showingSub = true;
		}
	}

	private void initViews() {
		// Tapping the empty-state image retries the load, or shows a toast when offline.
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		headerImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (KasUtil.isNetworkAvailable()) {
					reloadChannels();
				} else {
					// The toast is skipped while the activity is in the background.
					if (!inBackground) {
						Toast.makeText(context,
								getString(R.string.s_no_available_network),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);

		// Filter views init.
		initFilterViews();

		// 初始化空界面
		showStatus(false, null);
		counter = 0;
		initPopupWindow();
		searchButton = (Button) findViewById(R.id.btn_title_right);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setBackgroundResource(R.drawable.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 打开搜索页
				Bundle bd = new Bundle();
				Intent intent = new Intent(context, Activity_NewSearch.class);
				bd.putInt("Activity_NewSearch", 1);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) findViewById(android.R.id.list);
		// The drawing cache during scrolling is turned off for this list.
		listView.setScrollingCacheEnabled(false);
		adapter = new TopicAdapter(context);
		listView.setListAdapter(adapter);
		listView.setArrowImages(R.drawable.channel_item_recomment_close,
				R.drawable.channel_item_recomment_open);

		listView.setEmptyView(findViewById(R.id.empty_view));
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);

		/** 分享类 */
		if (shareHelper == null) {
			shareHelper = new KasShare(context,
					Activity_NewAllChannel.class);
		}

		// TopicAdapterTool gets the list, the share helper and page type 43; TopicAdapter hands
		// row binding and playback to it.
		topicTool = new TopicAdapterTool(this, null, 43,
				listView, shareHelper);

		// The sensor callback calls setFullScreen; the tool keeps a reference to the listener.
		sensorListener = new GSensorListener(context,
				new GSensorListener.ScreenChangeListener() {

					@Override
					public void onScreenChanged(boolean full) {
						setFullScreen(full);
					}
				});
		topicTool.setSensorListener(sensorListener);

	}

	private void setFullScreen(boolean full) {
		final ViewGroup mainView = (ViewGroup) findViewById(R.id.ll_root);
		// The branch depends on the current configuration orientation; the full argument is not
		// read in this method.
		int nOrientation = context.getResources().getConfiguration().orientation;
		if (nOrientation == Configuration.ORIENTATION_PORTRAIT) {
			topicTool.setFullScreenMode(true);
			Point pt = KasUtil.getScreenSize(context);
			int iWidth = pt.x;
			int iHeigth = pt.y;
			int realWidth;
			int realHeight;
			// Width and height are made landscape-shaped whatever the screen reports. For example,
			// 720x1280 gives a 1280x720 layout.
			if (iWidth < iHeigth) {
				realWidth = iHeigth;
				realHeight = iWidth;
			} else {
				realWidth = iWidth;
				realHeight = iHeigth;
			}
			// The engine's display is detached before the player views are swapped.
			PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(realWidth, realHeight);
			// 如果Full的控件存在，则删除后再添加一次
			if (fullScreenPlayer != null) {
				mainView.removeView(fullScreenPlayer);
				fullScreenPlayer.releaseP2pTask();
				fullScreenPlayer = null;
				topicTool.setFullScreenPlayer((FullScreenPlayer) null);
			}
			// List playback is paused and auto-play turned off before the full-screen player takes
			// over.
			topicTool.setAutoPlay(false);
			topicTool.pause();

			fullScreenPlayer = new FullScreenPlayer(context);
			fullScreenPlayer.setLayoutParams(lp);
			topicTool.setFullScreenPlayer(fullScreenPlayer);
			// 处理播放的data
			topicTool.enterFullScreen();
			mainView.addView(fullScreenPlayer);
			// 去掉标题和listview 显示
			findViewById(R.id.view_title).setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			// Leaving full screen does anything only if a full-screen player exists. It restores
			// the title and the list, then resumes list playback.
			if (fullScreenPlayer != null) {
				topicTool.setFullScreenMode(false);
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);
				mainView.removeView(fullScreenPlayer);
				fullScreenPlayer.releaseP2pTask();
				fullScreenPlayer = null;
				topicTool.setFullScreenPlayer((FullScreenPlayer) null);
				findViewById(R.id.view_title).setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				topicTool.exitFullScreen();
				topicTool.resume();
			}
		}
	}

	/**
	 * Init main category and sub category's filter view
	 */
	private void initFilterViews() {
		Button back = (Button) findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Init main category filter view.
		mainFilterView = (TextView) findViewById(R.id.tv_filter_main);
		mainFilterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMainFilter();
			}
		});

		// Init sub category filter view.
		subFilterView = (TextView) findViewById(R.id.tv_filter_sub);
		subFilterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSubFilter();
			}
		});
		mainArrow = (ImageView) findViewById(R.id.iv_main_select);
		subArrow = (ImageView) findViewById(R.id.iv_sub_select);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 滑动到底部时加载下一页
		if (isAtListEnd(view)) {
			isLoadingMore = true;
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int id = topicTool.getPlayingPosition();
		int firstPosition = view.getFirstVisiblePosition();
		int lastPosition = view.getLastVisiblePosition();
		// While the playing row is on screen, thumbnail loading is switched off. Otherwise the
		// scroll state sets it as usual.
		if (id >= firstPosition && id <= lastPosition) {
			// While the playing row is visible, thumbnail loading is turned off no matter what the
			// scroll state is.
			HttpThumbnailView.SetHttpThumbnailStatus(false);
		} else {
			setScrollState(view, scrollState);
		}
	}

	private void releaseViews() {
		// Drops the header listener and the view references this page holds from its base class.
		if (headerImage != null) {
			headerImage.setOnClickListener(null);
			headerImage = null;
		}
		statusText = null;
		loadingProgress = null;
		footerView = null;
		headerView = null;
	}

	private void loadNextPage() {
		KasLog.debug("Activity_NewAllChannel", "nextpage start");
		if (KasUtil.isNetworkAvailable()) {
			// The next page is asked for with the current main and sub keys.
			ChannelManager.getInstance().requestNextPage(currentCategory, currentSubCategory);
		} else {
			// Offline during a load-more: the footer row is dropped once (for example 21 becomes
			// 20) and noMoreData stops further attempts. The toast shows in every offline case.
			if (counter > 0) {
				if (isLoadingMore && !noMoreData) {
					counter--;
					noMoreData = true;
				}
				setItemCount(counter);
			} else {
				showStatus(true, context.getString(R.string.s_no_available_network));
			}
			isLoadingMore = false;
			Toast.makeText(context, R.string.s_no_available_network,
					Toast.LENGTH_SHORT).show();
		}
	}

	public void reloadChannels() {
		// Ignored while a load is running. If onRefresh set refreshing just before, the running
		// load's completion closes the refresh indicator.
		if (!loading) {
			if (KasUtil.isNetworkAvailable()) {
				// 网络可用时重新加载
				if (topicTool != null) {
					// Playback stops before a refresh replaces the rows.
					topicTool.stopPlayback();
				}
				ChannelManager.getInstance().requestRefresh(currentCategory, currentSubCategory);
			} else {
				Toast.makeText(context, R.string.s_no_available_network,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void handleMenuAction(View v, int nAction) {
		switch (nAction) {
		// The refresh menu action takes the same path as pull-to-refresh, but without setting
		// refreshing.
		case R.id.refresh:
			reloadChannels();
			break;
		default:
			super.handleMenuAction(v, nAction);
			break;
		}
	}

	private void handleLoadError(IMsg msg) {
		// With no rows shown, the full-page status explains the failure: a String in the message
		// wins. Codes 501 to 504 and 1001 give "busy" or "no wifi" depending on the config flags,
		// and any other code gives "no data".
		if (counter <= 0) {
			Object obj = msg.getObject();
			if (obj != null && obj instanceof String) {
				showStatus(true, (String) obj);
			} else if (msg.getArg2() == 504
					|| msg.getArg2() == 503
					|| msg.getArg2() == 501
					|| msg.getArg2() == 502
					|| msg.getArg2() == 1001) {
				if (KasConfigManager.getInstance().wifiAvailable
						|| KasConfigManager.getInstance().mobileAvailable) {
					showStatus(true, getString(R.string.s_network_busy));
				} else {
					showStatus(true, getString(R.string.s_no_wifi));
				}
			} else {
				showStatus(true, getString(R.string.STR_NO_DATA));
			}
		} else {
			// With rows shown, only a toast appears, and the selection moves one row above the
			// first visible one.
			KasLog.debug("Activity_NewAllChannel", "next page time out");
			if (!inBackground) {
				Toast.makeText(this, getString(R.string.s_network_busy),
						Toast.LENGTH_SHORT).show();
			}
			int nIndex = listView.getFirstVisiblePosition();
			listView.setSelection(nIndex - 1);
			isLoadingMore = false;
			pendingRequest = false;
		}
		// Whatever the failure, the refresh indicator closes and loading is cleared so that
		// reloads work again.
		if (refreshing) {
			listView.onRefreshComplete();
			refreshing = false;
		}
		loading = false;
	}

	/**
	 * 改变adapter列表项的总数
	 */
	private void setItemCount(int count) {
		// The adapter is null until initViews has run.
		if (adapter != null) {
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onRefresh() {
		// Set before reloading so that START keeps the current rows and skips the spinner.
		refreshing = true;
		reloadChannels();
	}

	private void initPopupWindow() {
		View contentView = LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.gridview_popup, null);
		GridView mGridView = (GridView) contentView
				.findViewById(R.id.popup_grid);
		popupAdapter = new PopupAdapter(this);
		mGridView.setAdapter(popupAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a different sub category stops playback; choosing the same one reloads
				// without stopping.
				if (showingSub) {
					if (subIndex != position && topicTool != null) {
						topicTool.stopPlayback();
					}
					subIndex = position;
					SubCategory category = subCategories.get(position);
					currentSubCategory = category.key;
					subFilterView.setText(category.name);
				} else {
					if (mainIndex != position && topicTool != null) {
						topicTool.stopPlayback();
					}
					// A new main category resets the sub selection to the first entry with a null
					// key; the next first-page COMPLETE then fills in the first sub key.
					mainIndex = position;
					subIndex = 0;
					currentSubCategory = null;
					SubCategory category = mainCategories.get(position);
					currentCategory = category.key;
					mainFilterView.setText(category.name);
				}
				// A cached table for the pair is used if it has rows; otherwise the pair is
				// requested from the network.
				if (!removeChannel(currentCategory, currentSubCategory)) {
					// Load channels.
					loadChannels(currentCategory, currentSubCategory, false);
				}
				popupWindow.dismiss();
			}
		});
		RelativeLayout bgLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_bg);
		bgLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup fills the window; tapping its background layout dismisses it.
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置允许在外点击消失
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popup_bg));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Reset title line color.
				mainArrow.setVisibility(View.GONE);
				subArrow.setVisibility(View.GONE);
				findViewById(R.id.iv_title_line)
						.setBackgroundColor(
								getResources().getColor(
										R.color.title_line));
			}
		});
		popupWindow.update();
	}

	/**
	 * Show pop up window.
	 * 
	 * @param categories
	 *            List to show on popup list.
	 */
	private void showFilterPopup(ArrayList<SubCategory> categories) {
		if (categories != null) {
			KasLog.verbose("Activity_NewAllChannel", "showPopWindow size = " + categories.size());
			findViewById(R.id.iv_title_line).setBackgroundColor(
					getResources().getColor(R.color.pop_title_line));
			// The anchor follows showingSub as it was before showMainFilter or showSubFilter
			// updates it.
			TextView anchor = showingSub ? subFilterView : mainFilterView;
			popupAdapter.setCategories(categories);
			// The count is set separately from the list, so both must be updated together here.
			popupAdapter.setCount(categories.size());
			popupAdapter.notifyDataSetChanged();
			popupWindow.showAsDropDown(anchor);
		}
	}

	/**
	 * Category filter popup adapter.
	 */
	private final class PopupAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;
		private ArrayList<SubCategory> categories = null;

		public PopupAdapter(Context mContext) {
			super();
			inflater = LayoutInflater.from(mContext);
		}

		public void setCategories(ArrayList<SubCategory> categories) {
			this.categories = categories;
		}

		public void setCount(int count) {
			this.count = count;
		}

		@Override
		public int getCount() {
			return count;

		}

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
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.pop_grid_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setVisibility(View.VISIBLE);
			if (categories != null) {
				viewHolder.nameView.setText(categories.get(position).name);
			}
			// The highlight index depends on showingSub at the time the row is bound.
			int selectedIndex = showingSub ? subIndex : mainIndex;
			if (selectedIndex == position) {
				viewHolder.nameView.setBackgroundResource(R.drawable.pop_item_bg_p);
				viewHolder.nameView.setTextColor(getResources().getColor(R.color.white));
			} else {
				
				viewHolder.nameView.setBackgroundResource(R.drawable.pop_item_bg_n);
				viewHolder.nameView.setTextColor(getResources().getColor(R.color.new_grey_color));
			}
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
		}
	}

	/**
	 * Category adapter.
	 */
	protected class GalleryAdapter extends BaseAdapter {
		Activity_NewAllChannel activity;
		private int count;
		private LayoutInflater inflater;

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.online_page_gallery_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (activity.mainCategories != null
					&& position < activity.mainCategories.size()) {
				viewHolder.nameView.setText(activity.mainCategories.get(position).name);
			}
			return convertView;
		}

		private class ViewHolder {
			TextView nameView;
		}
	}

	// PullToRefreshListView LIST_ADPATER
	public final class TopicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int count = 0;
		private int displayMode = 0;
		private String statusText = null;// 在displayMode为2时,作为显示在界面上的提示文字

		public TopicAdapter(Context context) {
			super();
			inflater = LayoutInflater.from(context);
		}

		public void setCount(int count) {
			this.count = count;
		}

		public int getCount() {
			return count;

		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final TopicAdapterTool.ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new TopicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.topic_item, null);
				topicTool.initViewHolder(viewHolder, convertView);
				viewHolder.playButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// The clicked view's tag is expected to be a RelativeLayout whose own tag
						// is the row index, and that index selects the channel item to play.
						int vid = (Integer) ((RelativeLayout) v.getTag()).getTag();
						ChannelItem channelItem = ((DBManager_Channel) DBManager_Channel
								.getInstance()).getChannelItem(vid);
						topicTool.onPlayClick(v, TopicAdapter.this, channelItem);
					}
				});
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (TopicAdapterTool.ViewHolder) convertView.getTag();
			}

			// While more data may follow, the last row (position count-1, only when above 0)
			// becomes the footer. For example, with count 21, row 20 is the footer. This writes
			// the activity's shared isLoadingMore flag.
			if (noMoreData) {
				isLoadingMore = false;
			} else {
				isLoadingMore = (position > 0) && (position == count - 1)
						&& (position < Integer.MAX_VALUE);
			}
			View rlText = convertView.findViewById(R.id.rl_textView);
			if (isLoadingMore) {
				viewHolder.footerProgress.setVisibility(View.VISIBLE);
				viewHolder.footerText.setVisibility(View.VISIBLE);
				rlText.setVisibility(View.GONE);
				viewHolder.statusLayout.setVisibility(View.GONE);
			} else {
				viewHolder.footerProgress.setVisibility(View.GONE);
				viewHolder.footerText.setVisibility(View.GONE);
				rlText.setVisibility(View.VISIBLE);

				// The height is captured only once, from the list's height at the first non-footer
				// bind.
				if (headerHeight == 0) {
					headerHeight = listView.getHeight();
				}
				if (displayMode == 0) {
					viewHolder.footerProgress.setVisibility(View.GONE);
					viewHolder.footerText.setVisibility(View.GONE);
					rlText.setVisibility(View.VISIBLE);
					viewHolder.statusLayout.setVisibility(View.GONE);

					ChannelItem channelItem = ((DBManager_Channel) DBManager_Channel
							.getInstance()).getChannelItem(position);
					if (channelItem != null) {
						topicTool.bindItem(viewHolder, channelItem, -1, position,
								-1);
					}
				} else if (2 == displayMode) {
					viewHolder.footerProgress.setVisibility(View.GONE);
					viewHolder.footerText.setVisibility(View.GONE);
					rlText.setVisibility(View.GONE);

					// Status rows are stretched to the captured list height so that they fill the
					// page.
					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewHolder.statusLayout
							.getLayoutParams();
					lParams.height = headerHeight;
					viewHolder.statusLayout.setLayoutParams(lParams);
					viewHolder.statusLayout.setVisibility(View.VISIBLE);
					viewHolder.loadingProgress.setVisibility(View.GONE);
					viewHolder.errorIcon.setVisibility(View.VISIBLE);
					viewHolder.messageView.setVisibility(View.VISIBLE);
					// When custom text is present, the error icon is hidden and only the message
					// shows.
					if (statusText != null) {
						viewHolder.messageView.setText(statusText);
						viewHolder.errorIcon.setVisibility(View.GONE);
					}
				} else if (1 == displayMode) {
					viewHolder.footerProgress.setVisibility(View.GONE);
					viewHolder.footerText.setVisibility(View.GONE);
					rlText.setVisibility(View.GONE);

					RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewHolder.statusLayout
							.getLayoutParams();
					lParams.height = headerHeight;
					viewHolder.statusLayout.setLayoutParams(lParams);
					viewHolder.statusLayout.setVisibility(View.VISIBLE);
					viewHolder.loadingProgress.setVisibility(View.VISIBLE);
					viewHolder.errorIcon.setVisibility(View.GONE);
					viewHolder.messageView.setVisibility(View.VISIBLE);
					viewHolder.messageView.setText(getString(R.string.str_dialog_loading_content));

				}
			}
			// The first row gets an extra top margin, and later rows have no top padding.
			if (position == 0) {
				viewHolder.contentLayout.setPadding(
						(int) context.getResources().getDimension(
								R.dimen.dynamic_margin),
						(int) context.getResources().getDimension(
								R.dimen.dynamic_margin),
						(int) context.getResources().getDimension(
								R.dimen.dynamic_margin),
						(int) context.getResources().getDimension(
								R.dimen.dynamic_padding));
				viewHolder.statusLayout.setPadding(0, context.getResources()
						.getDimensionPixelSize(R.dimen.dynamic_margin), 0, 0);
			} else {
				viewHolder.contentLayout.setPadding((int) context.getResources().getDimension(
						R.dimen.dynamic_margin), 0,
						(int) context.getResources().getDimension(
								R.dimen.dynamic_margin),
						(int) context.getResources().getDimension(
								R.dimen.dynamic_padding));
				viewHolder.statusLayout.setPadding(0, 0, 0, 0);
			}
			return convertView;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While full screen, every key, including back, goes to the full-screen player instead of
		// the activity.
		if (fullScreenPlayer != null) {
			return fullScreenPlayer.onKeyDown(keyCode, event);
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
