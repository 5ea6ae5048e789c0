/*
 * Shows a ranked channel list for the category id passed in the intent, split into subcategory
 * pages in a KasViewPager with a matching KasAndroidGallery, each page driven by a View_BBoard.
 * Requests go through ChannelManager (loadBillboard, loadNextSubCategory, refreshAllBillboards),
 * and results come back as IMsg events in onMsg2. These update counter, hasMoreData, isDestroyed
 * and isRequesting, then push the count to the current board. The first successful complete
 * message reads the category tree from DBManager_Channel and builds the pager; pages are then
 * created lazily by createPageView and cached in viewCache. List rows are read by position
 * straight from DBManager_Channel. selectedSonMap remembers which child category was picked for
 * each subcategory url, so switching pages can restore that choice.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.datastruct.SonSubCategory;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;
import java.util.HashMap;

/** 榜单 */
public class Activity_Billboard extends Activity_CategoryBase implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener, OnCurrentViewChangedListener,
		PullToRefreshListView.OnRefreshListener
{
	/** title : activity title */
	private TextView titleView = null;
	/** 是否有第一页 */
	private boolean isFirstItem = true;
	/** 是否正在请求数据 */
	private boolean isRequesting = false;
	/** 版块id,子版块id */
	private String subCid = null, sonCid = null;
	/** 子分类列表是否还需要加载 */
	private boolean isSearchPending = false;
	/**
	 * Maps a subcategory url to the url of its selected child category; onDestroy sets it to null,
	 * so each reader checks for null first.
	 */
	private HashMap<String, String> selectedSonMap = new HashMap<String, String>();
	/** 当前选中的view对象 */
	private View_BBoard currentBoard = null;
	/**
	 * Billboard entries from the intent; their titles fill the title popup in the same order, so a
	 * popup position indexes straight into this list.
	 */
	protected ArrayList<MainBillboardFlow> billboardFlows = null;
	/**
	 * Breakpoint captured in onPause when the activity is not finishing; onResume compares it with
	 * the current breakpoint to decide whether to query again.
	 */
	private String savedChannelState = null;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// context is assigned before super.onCreate runs, so it is already set for anything
		// reached during that call.
		context = this;
		super.onCreate(savedInstanceState);
		// If the application has not finished its own initialization, the activity closes before a
		// layout is set.
		if (VideoBoxApp.mbInited == false)
		{
			finish();
			return;
		}
		setContentView(R.layout.billboard_detail_page);
		// get request info
		Intent intent = getIntent();
		// The extras are dereferenced without a null check, so whoever starts this activity must
		// supply them.
		Bundle bundle = intent.getExtras();
		searchCid = bundle.getString("com.jalvebex.video.type");
		billboardFlows = bundle.getParcelableArrayList("com.jalvebex.video.billboardlist");
		// With no category id or an empty billboard list, the activity keeps the bare layout:
		// initViews and loadChannelData are not reached.
		if (searchCid == null || searchCid.length() == 0
				|| billboardFlows == null || billboardFlows.size() < 1)
		{
			return;
		}
		// subCid has not been assigned yet at this point, so the log shows null for it.
		KasLog.i("Activity_Billboard", "Online CID = " + searchCid + "  subcid=" + subCid);
		// The same page index is passed to setPageType in onResume; onMsg2 only handles messages
		// while selectedIndex equals lastPageIndex.
		selectedIndex = 52;
		videoManager = ChannelManager.getInstance();
		initViews();
		// The first load passes null sub and son ids; the first complete message then picks the
		// first subcategory and its first child.
		loadChannelData(searchCid, subCid, sonCid);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The breakpoint is saved only when the activity will come back, so a finishing activity
		// never triggers a re-query.
		if(!isFinishing()){
			savedChannelState = DBManager_Channel.getInstance().getCurrentBreakpoint();
		}
		// Ends the timed event that onResume starts, so each visible period is measured once.
		kasAnalyse.stopTimedEvent("Billboard");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// On the first resume nothing has been saved; later, a changed breakpoint means the shared
		// channel data moved on, so the manager queries again.
		if(savedChannelState != null){
			final String currentChannelState = DBManager_Channel.getInstance().getCurrentBreakpoint();
			if(!savedChannelState.equals(currentChannelState)){
				ChannelManager manager = ChannelManager.getInstance();
				manager.query();
			}
		}
		setPageType(52);
		kasAnalyse.startTimedEvent("Billboard");
		LogPath.pushPath(106, false);
	}

	@Override
	protected void onDestroy()
	{
		KasLog.d("Activity_Billboard", "ondestroy");
		// releaseViews walks viewCache up to subCategories.size(), so it must run before either of
		// them is cleared and set to null below.
		if (videoManager != null)
		{
			videoManager.close();
		}
		releaseViews();
		if (viewCache != null)
		{
			viewCache.clear();
			viewCache = null;
		}
		if(subCategories != null){
			subCategories.clear();
			subCategories = null;
		}
		if(selectedSonMap != null){
			selectedSonMap.clear();
			selectedSonMap = null;
		}
		adapter = null;
		galleryAdapter = null;
		subCid = null;
		sonCid = null;
		super.onDestroy();
	}
	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.i("Activity_Billboard", "onMsg type: " + msg.getType());
		// Messages that arrive while another page index is active are dropped entirely, including
		// the ones that would go to the base class.
		if (selectedIndex == lastPageIndex)
		{
			switch (msg.getType())
			{
			case EVENT_NETWORK_AVALIABLE:
				// refreshData does nothing while isRequesting is true, so a network-available
				// event during a request is ignored.
				refreshData();
				break;
			case TYPE_GETBILLBOARD_START:
				// The message code carries the current item count. When the board is already
				// showing its pull-to-refresh indicator, the other indicators are left untouched.
				counter = msg.getCode();
				if(currentBoard != null && currentBoard.isLoading()){
				}else{
					isLoadingInProgress = true;
					isRequesting = true;
					setNodeCount(counter);
					// isFirstItem stays true until the first page view is created, so before any
					// board exists the activity-level loading view is used.
					if (isFirstItem)
					{
						showLoading(isLoadingInProgress | hasMoreData);
					}
					else if(currentBoard != null && currentBoard.isGalleryVisible())
					{
						if(counter <= 0){
							showEndOfList();
						}
					}
					else{
						setLoadingState(isLoadingInProgress | hasMoreData);
					}
				}
				break;
			case TYPE_GETBILLBOARD_DB_READY:
				// A non-zero extra marks a failure; this branch breaks out early, so hasMoreData
				// and the loading state below are not reset on errors.
				if (msg.getExtra() != 0)
				{
					handleError(msg);
					isRequesting = false;
					if(currentBoard != null && currentBoard.isLoading()){
						currentBoard.refresh();
						currentBoard.setLoading(false);
					}
					break;
				}
				else
				{
					int iRet = msg.getCode();
					isDestroyed = false;
					// New rows were stored. If a next page was pending, the footer row added after
					// a full page is dropped (for example 21 becomes 20) before the manager
					// queries again.
					if (iRet > 0)
					{
						if(counter > 0 && hasMoreData == true){
							counter--;
						}
						ChannelManager manager = ChannelManager.getInstance();
						manager.query();
					}
					else
					{
						// No new rows: with existing rows, isDestroyed stops the load-more footer;
						// with none, the empty message depends on whether a category id is set.
						if(counter > 0){
							isDestroyed = true;
							setNodeCount(counter);
						}
						else
						{
							if (searchCid != null && searchCid.length() > 0)
							{
								showStatus2(true, getString(R.string.s_no_video_found));
							}
							else
							{
								showStatus2(true, getString(R.string.s_no_video));
							}
						}
						if(currentBoard != null && currentBoard.isLoading()){
							currentBoard.refresh();
							currentBoard.setLoading(false);
						}
						isRequesting = false;
					}
				}
				// Reached only on the success path of this message.
				hasMoreData = false;
				setLoadingState(false);
				break;
			case TYPE_GETBILLBOARD_COMPLETE:
				hasMoreData = false;
				showLoading(false);
				setLoadingState(false);
				// A zero extra is success; the code is the number of rows now available.
				if (msg.getExtra() == 0)
				{
					counter = msg.getCode();
					if (counter <= 0)
					{
						KasLog.d("Activity_Billboard", "=====no video");
						if (searchCid != null && searchCid.length() > 0)
						{
							showStatus2(true, getString(R.string.s_no_video_found));
						}
						else
						{
							showStatus2(true, getString(R.string.s_no_video));
						}
					}
					else
					{
						showStatus2(false, null);
						KasLog.d("Activity_Billboard", "=====count:" + counter);
						// When paging is still open, a full page of 20 or more gets one extra row
						// for the load-more footer (20 becomes 21). A shorter page closes paging:
						// 13 stays 13 and isDestroyed becomes true.
						if(!isDestroyed){// 返回数据达到20个时才有下一页
							if(counter >= KasUtil.toInt("20")){
								counter++;
							}
							else{
								isDestroyed = true;
							}
						}
						// The category tree is loaded only once, on the first successful result; a
						// null tree shows the busy message and leaves the switch before
						// isSearchPending is cleared.
						if (subCategories == null)
						{
							DBManager_Channel db = (DBManager_Channel) DBManager_Channel.getInstance();
							subCategories = db.getCategoryTree(searchCid);
							if (subCategories == null)
							{
								showStatus2(true, getString(R.string.s_network_busy));
								break;
							}
							// With a single subcategory there is nothing to choose, so the gallery
							// is hidden.
							if(subCategories.size() == 1){
								gallery.setVisibility(View.GONE);
							}
							else{
								gallery.setVisibility(View.VISIBLE);
							}
							// 没有传入subCid时默认第一个subcategory
							if (subCid == null)
							{
								subCid = subCategories.get(0).url;
							}
							// The first page is selected. sonCid defaults to that subcategory's
							// first child, so later requests carry a concrete child id.
							currentSubCategoryIndex = 0;
							if(sonCid == null && subCategories != null && currentSubCategoryIndex < subCategories.size())
							{
								SubCategory content = subCategories.get(currentSubCategoryIndex);
								if (content != null && content.children != null && content.children.size() > 0){
									sonCid = content.children.get(0).url;
								}
							}
							// Building the pager creates the first page view, which becomes
							// currentBoard; the gallery count is then matched to the number of
							// pages.
							setupCategoryPager(subCategories);
							if (subCategories != null)
							{
								this.galleryAdapter.setCount(subCategories.size());
								this.galleryAdapter.notifyDataSetChanged();
							}
						}else if (isSearchPending && subCategories != null && subCategories.get(currentSubCategoryIndex) != null){
							DBManager_Channel db = (DBManager_Channel) DBManager_Channel.getInstance();
							ArrayList<SonSubCategory> children = db.getSonSubCategories(searchCid, subCategories.get(currentSubCategoryIndex).url);
							if(children != null && children.size() > 0){
								subCategories.get(currentSubCategoryIndex).children = children;
								int childrenSize = children.size();
								currentBoard.updateGallery(childrenSize);
								putSelectedSon(subCategories.get(currentSubCategoryIndex).url,children.get(0).url);
								if(sonCid == null){
									sonCid = children.get(0).url;
								}
							}
						}
					}
					// Cleared after either branch, so the next result does not fetch children
					// again unless loadChannelData sets the flag once more.
					isSearchPending = false;
					KasLog.i("Activity_Billboard", "check search, end search");
					setNodeCount(counter);
				}
				else
				{
					handleError(msg);
				}
				// Both success and error end the request here, and any pull-to-refresh indicator
				// on the board is stopped.
				isRequesting = false;
				if(currentBoard != null && currentBoard.isLoading()){
					currentBoard.refresh();
					currentBoard.setLoading(false);
				}
				break;
			default:
				// Message types not handled here go to Activity_CategoryBase.
				super.onMsg2(msg);
				break;
			}
		}
	}
	private void loadChannelData(String id, String subcid, String sonId)
	{
		// The ids are stored before the request so paging and refresh calls reuse the same sub and
		// son category.
		subCid = subcid;
		sonCid = sonId;
		if (KasUtil.isNetworkAvailable())
		{
			isSearchPending = true;
			// Child categories are requested unless the tree already holds children for subcid,
			// for example after they were fetched earlier for that subcategory.
			if (subCategories != null && subCategories.size() > 0)
			{
				for (SubCategory sub : subCategories)
				{
					if (sub.url.equals(subcid) && sub.children != null && sub.children.size() > 0)
					{
						isSearchPending = false;
						break;
					}
				}
			}
			ChannelManager manager = ChannelManager.getInstance();
			// The fourth argument asks for the category tree only while it has not been loaded
			// yet.
			manager.loadBillboard(id, subcid, sonId, subCategories == null, isSearchPending);
		}
		else
		{
			// Offline, the status text is shown and the board is reset to zero rows.
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			setNodeCount(counter);
		}
	}
	/**
	 * 切换tab可能需要重新查询
	 * return true : 缓存的数据已重新加载. false: 需要重新请求数据;
	 */
	private boolean deleteChannel(String forisubcid, String forisonId)
	{
		// Stores the ids even when false is returned, so the caller's follow-up loadChannelData
		// uses them again.
		subCid = forisubcid;
		sonCid = forisonId;
		DBManager_Channel dbChannel = (DBManager_Channel) ChannelManager.getInstance().getDatabase();
		String sqlTable = DBManager_Channel.billboardTableName(searchCid, subCid, sonCid);
		// The table name is derived from all three ids. If it exists, it is cleared and the row
		// count checked; only a positive count makes videoManager query and return true.
		if (dbChannel.tableExists(sqlTable))
		{
			dbChannel.clearTable(sqlTable);
			int iCount = dbChannel.getRowCount();
			if (iCount > 0)
			{
				videoManager.query();
				return true;
			}
		}
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		DBManager_Channel db = (DBManager_Channel) DBManager_Channel.getInstance();
		// The list position is shifted by one, so position 1 reads database row 0; position 0
		// gives -1.
		ChannelItem item = db.getItemAt(position - 1);
		if (item != null)
		{
			KasUtil.openChannel(context, item.id, (Bundle) null);
		}
	}
	private void initViews()
	{
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		// The empty-state image doubles as a retry button: it refreshes when online and otherwise
		// shows a toast while the activity is in the foreground.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable())
				{
					refreshData();
				}
				else if(inBackground == false)
				{
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		// Reads the same extras bundle as onCreate; the title may be absent, in which case the
		// layout's title text stays.
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("com.jalvebex.video.videotitle");
		initTitleBar(title);
		// init back button
		findViewById(R.id.iv_back_icon).setOnClickListener(backClickListener);
		showStatus(false, null);
		counter = 0;
		gallery = (KasAndroidGallery)findViewById(R.id.gallery_category);
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		// A gallery tap switches the subcategory page through onCategorySelected.
		gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick2(KasAdapterView<?> parent, View view, int position, long id)
			{
				onCategorySelected(position);
			}
		});
	}
	
	@Override
	protected void initTitleBar(String title){
		titleView = (TextView) findViewById(R.id.tv_title_list);
		titleView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The popup is anchored at the left of the title view, offset by its height so it
				// opens just below it.
				togglePopupAt(v, Gravity.LEFT | Gravity.TOP, 0, v.getHeight());
			}
		});
		if (title != null  && title.length() > 0)
		{
			titleView.setText(title);
		}
		// The popup is filled with the billboard titles; buildTitleList returns null when
		// billboardFlows is null.
		ArrayList<String> list = buildTitleList();
		showPopupList(list, billboardItemClickListener);
	}
	
	/**
	 * 构建popMenu需要的数据结构
	 * @return
	 */
	private ArrayList<String> buildTitleList(){
		// One title per billboard entry, in list order, so the popup position matches the
		// billboardFlows index used by billboardItemClickListener.
		if(billboardFlows != null){
			ArrayList<String> list = new ArrayList<String>();
			for (MainBillboardFlow flow : billboardFlows)
			{
				list.add(new String(flow.title));
			}
			return list;
		}else{
			return null;
		}
	}
	
	private AdapterView.OnItemClickListener billboardItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			MainBillboardFlow item = billboardFlows.get(position);
			// Picking the billboard that is already shown (its image equals searchCid) only closes
			// the popup.
			if (item == null || item.image.equals(searchCid))
			{
				popupWindow.dismiss();
				return;
			}
			popupWindow.dismiss();
			// The activity's own intent is reused: putExtras merges the new title and category id
			// into the existing extras, so the billboard list is carried over to the new instance.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("com.jalvebex.video.videotitle", item.title);
			bundle.putString("com.jalvebex.video.type", item.image);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			// finish and startActivity are each followed by overridePendingTransition(0, 0), so
			// the swap to the new billboard has no animation.
			finish();
			overridePendingTransition(0, 0);
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// At the list end, hasMoreData is set before loadNextPage so the result handlers can tell
		// this is a next-page request.
		if (isAtListEnd(view))
		{
			hasMoreData = true;
			KasLog.i("Activity_Billboard", "=====next page node count:" + counter);
			loadNextPage();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Scroll state handling is left to the base class.
		setScrollState(view, scrollState);
	}

	private void releaseViews()
	{
		if (headerImage != null)
		{
			headerImage.setOnClickListener(null);
			headerImage = null;
		}
		statusText = null;
		loadingProgress = null;
		backClickListener = null;
		leftButton = null;
		
		if(gallery != null){
			gallery.setAdapter(null);
			gallery = null;
		}
		// Each cached board for indexes 0 to subCategories.size() - 1 is released before the pager
		// reference is dropped.
		if(viewPager != null){
			if(subCategories != null){
				for(int i=0; i<subCategories.size(); i++){
					View_BBoard board = (View_BBoard)viewCache.get(i);
					if(board != null){
						board.release();
					}
				}
			}
			viewPager = null;
		}
	}

	private void loadNextPage()
	{
		if (KasUtil.isNetworkAvailable())
		{
			ChannelManager manager = ChannelManager.getInstance();
			// The next page is requested for the same category, subcategory and child category as
			// the current list.
			manager.loadNextSubCategory(searchCid, subCid, sonCid);
		}
		else
		{
			// Offline with rows shown, the footer row is dropped once and paging closed (21
			// becomes 20). With no rows, both status views show the no-network text.
			if(counter > 0){
				if(hasMoreData == true && !isDestroyed){
					counter--;
					isDestroyed = true;
				}
				setNodeCount(counter);
			}else{
				showStatus(true, getString(R.string.s_no_available_network));
				showStatus2(true, getString(R.string.s_no_available_network));
			}
			hasMoreData = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	public void refreshData()
	{
		// Skipped while a request is in flight. Before the tree exists it does a full load with no
		// child id; afterwards it refreshes all billboards for the current ids.
		if (isRequesting == false)
		{
			if (subCategories == null)
			{
				loadChannelData(searchCid, subCid, null);
			}
			else
			{
				ChannelManager manager = ChannelManager.getInstance();
				manager.refreshAllBillboards(searchCid, subCid, sonCid);
			}
		}
	}

	// 当网络出错或没有数据时的处理
	private void handleError(IMsg msg)
	{
		// counter at or below zero means nothing is listed yet, so the error replaces the list; a
		// positive counter means a next-page load failed.
		if (counter <= 0)
		{
			if (counter == 0)
			{
				setNodeCount(counter);
			}
			// Codes 501 to 504 are shown as a busy network when wifi or mobile is connected, and
			// as no wifi otherwise; any other code shows the no-video text.
			if (msg.getCode() == 504
					|| msg.getCode() == 503
					|| msg.getCode() == 501
					|| msg.getCode() == 502)
			{
				if (KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected){
					showStatus(true, getString(R.string.s_network_busy));
					showStatus2(true, getString(R.string.s_network_busy));
				}
				else{
					showStatus(true, getString(R.string.s_no_wifi));
					showStatus2(true, getString(R.string.s_no_wifi));
				}
			}
			else
			{
				showStatus(true, getString(R.string.s_no_video));
				showStatus2(true, getString(R.string.s_no_video));
			}
		}
		else
		{// 读下一页时出错
			KasLog.i("Activity_Billboard", "next page time out");
			if(inBackground == false){
				Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
			if(currentBoard != null){
				final ListView listView = currentBoard.getListView();
				// Moves the selection up one row so the list steps back from the footer row that
				// triggered the failed load.
				listView.setSelection(listView.getFirstVisiblePosition() -1);
			}
			hasMoreData = false;
			isLoadingInProgress = false;
		}
	}
	@Override
	public void onViewSelected(View view, int iLastView, int iCurView)
	{
		KasLog.d("Activity_Billboard", "iLastView=" + iLastView + "  currentview=" + iCurView);
		// When the page changes, the gallery is scrolled to match the new page index.
		if(iLastView != iCurView && subCategories != null ){
			SubCategory sub = subCategories.get(iCurView);
			if(sub != null){
				gallery.onScroll2Screen(iCurView);
			}
		}
	}
	@Override
	public void onViewUnselected(View view, int lastView, int iCurView)
	{
	}
	
	private void openPayPage(String str)
	{
		// Shows str in the current board's empty message area.
		if(currentBoard != null){
			currentBoard.showEmptyMessage(str);
		}
	}
	
	private void showEndOfList(){
		if(currentBoard != null){
			currentBoard.showLoadingState();
		}
	}
	
	private void setLoadingState(boolean isShow){
		if(currentBoard != null){
			currentBoard.showLoading(isShow);
		}
	}
	
	private void showStatus2(boolean isShow, String str){
		if(currentBoard != null){
			// A shown message goes to the board's empty message when its gallery is visible,
			// otherwise to its message view; before any board exists, the activity status view is
			// used.
			if(currentBoard.isGalleryVisible() && isShow){
				openPayPage(str);
			}else{
				currentBoard.showMessage(isShow, str);
			}
		}else{
			showStatus(isShow, str);
		}
	}
	
	private void setNodeCount(int count){
		// Does nothing until a board exists; the count passed may include the extra load-more
		// footer row.
		if(currentBoard != null){
			currentBoard.updateItems(count);
		}
	}
	
	private void setupCategoryPager(ArrayList<SubCategory> categoriess){
		if(categoriess == null || categoriess.size() == 0 ){
			return;
		}
		// The pager and its adapter are created only once; the adapter also listens for page
		// changes. Later calls just move to currentSubCategoryIndex.
		if(viewPager == null){
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_category);
			OnlineViewPageAdapter ad = new OnlineViewPageAdapter(context,categoriess);
			viewPager.setAdapter(ad);
			viewPager.setOnPageChangeListener(ad);
			viewPager.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(currentSubCategoryIndex);
	}
	private class OnlineViewPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		/**
		 * The same list object as subCategories, held by reference.
		 */
		private ArrayList<SubCategory> categories = null;
		public OnlineViewPageAdapter(Context context, ArrayList<SubCategory> subcategories)
		{
			categories = subcategories;
		}
		@Override
		public void destroyItem(View container, int position, Object object)
		{
			// The board was stored as the page's tag in createPageView, so it can be released
			// before its view is removed.
			View_BBoard board = (View_BBoard)(((View)object).getTag());
			board.release();
			((KasViewPager) container).removeView((View) object);
		}
		@Override
		public void finishUpdate(View container)
		{	
		}
		@Override
		public int getCount()
		{
			// One page per subcategory.
			return categories != null ? categories.size() : 0;
		}
		@Override
		public Object instantiateItem(View container, int position)
		{
			// createPageView also caches the board in viewCache under this position.
			View view = createPageView(position,categories);
			((KasViewPager) container).addView(view, 0);
			return view;
		}
		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			// instantiateItem returns the page view itself, so identity is the match.
			return view == obj;
		}
		@Override
		public void restoreState(Parcelable p, ClassLoader c)
		{
		}
		@Override
		public Parcelable saveState()
		{
			// No pager state is saved.
			return null;
		}
		@Override
		public void startUpdate(View arg0)
		{
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0)
		{			
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}
		@Override
		public void onPageSelected(int position)
		{
			// Reads the activity's subCategories list rather than this adapter's copy, then
			// scrolls the gallery to the selected page.
			SubCategory content = subCategories.get(position);
			if( content != null){
			
				gallery.onScroll2Screen(position);
			}
		}
		
	}
	
	
	@Override
	protected void onItemClick2(KasAdapterView<?> parent, View view, int position,
			long id){
		// A child-category tap on the current page records the choice, reuses existing rows
		// through deleteChannel when it returns true, and otherwise loads data for that child.
		SubCategory content = subCategories.get(currentSubCategoryIndex);
		if( content != null){
			String subcid = content.url;
			if(content.children != null && content.children.get(position) != null){
				String sonUrl = content.children.get(position).url;
				putSelectedSon(subcid,sonUrl);
				boolean isDeleted = deleteChannel(subcid, sonUrl);
				if(isDeleted == false){
					loadChannelData(searchCid, subcid, sonUrl);
				}
			}
		}
	}
	
	private View createPageView(int position,  ArrayList<SubCategory> categoriess){
		
		KasLog.i("Activity_Billboard", "initialing Item view and the position is " + position);
		LayoutInflater mInflater = LayoutInflater.from(context);    
		// Each page gets its own layout and View_BBoard, with this activity passed to board.init.
		View layout = mInflater.inflate(R.layout.billboard_view, null);		
		View_BBoard board = new View_BBoard();
		board.init(context, this, layout);
		// Only the first page view ever created can become currentBoard here, and only if it is
		// the selected page; the flag flips either way, so later boards are set by
		// onCategorySelected.
		if(isFirstItem){
			if(currentSubCategoryIndex == position){
				currentBoard = board;	
				setNodeCount(counter);
			}				
			isFirstItem = !isFirstItem;
		}
		
		SubCategory category = categoriess.get(position);
		if( category.children != null && category.children.size() > 0){	
			// The first child becomes the default selection unless one is already recorded for
			// this subcategory.
			if(selectedSonMap == null || !selectedSonMap.containsKey(category.url))
			{
				putSelectedSon(category.url,category.children.get(0).url);	
			}
			board.updateGallery(category.children.size());
		}
		// The tag lets destroyItem find the board, and viewCache lets releaseViews and
		// onCategorySelected reach it by position.
		layout.setTag(board);
		viewCache.put(position, board);
		return layout;
	}
	
	/***********************************************************
	 * 适配器
	 ***********************************************************/
	public final class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		/**
		 * Number of rows the list shows, including a possible footer row.
		 */
		private int itemCount = 0;
		/**
		 * State chosen in bindItem, listed in the comment above it.
		 */
		private int loadState = 0;
		private String message = null;

		public EfficientAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Any non-list state shows exactly one row, and the list is notified at once.
		 */
		public void setLoadState(int state, String msg)
		{
			loadState = state;
			message = msg;
			itemCount = 1;
			notifyDataSetChanged();
		}

		/**
		 * Does not notify the list, so callers must call notifyDataSetChanged themselves.
		 */
		public void setItemCount(int iCount)
		{
			itemCount = iCount;
		}

		@Override
		public int getCount()
		{
			return itemCount;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			SubViewHolder holder;
			// Row views are reused: views are looked up once per inflated row and kept in the tag.
			if (convertView == null)
			{
				holder = new SubViewHolder();

				convertView = inflater.inflate(R.layout.classify_subject_list_child_item, null);
				bindViews(holder, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (SubViewHolder) convertView.getTag();
			}

			bindItem(holder, position, convertView);
			return convertView;
		}

		private void bindViews(SubViewHolder holder, View convertView)
		{
			holder.emptyLayout = (RelativeLayout) convertView.findViewById(R.id.ic_emptyview);
			holder.itemLoading = (ProgressBar) convertView.findViewById(R.id.item_loading);
			holder.emptyText = (TextView) convertView.findViewById(R.id.tv_item_empty);
			holder.emptyIcon = (ImageView) convertView.findViewById(R.id.iv_item_empty);
			// The empty-row icon retries through refreshData.
			if (holder.emptyIcon != null)
			{
				holder.emptyIcon.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						refreshData();
					}
				});
			}
			holder.loadingLayout = convertView.findViewById(R.id.ic_loadingview);
			holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
			holder.itemContainer = (RelativeLayout) convertView.findViewById(R.id.ll_item);
			holder.indexText = (TextView) convertView.findViewById(R.id.tv_item_index);
			holder.headIcon = (HttpThumbnailView) convertView.findViewById(R.id.head_icon);
			holder.channelText = (TextView) convertView.findViewById(R.id.tv_channel);
			holder.descText = (TextView) convertView.findViewById(R.id.tv_des);
			holder.moreView = convertView.findViewById(R.id.iv_more);
		}

		// loadState: 0 列表项, 1 加载中, 2 空列表
		private void bindItem(SubViewHolder holder, int position, View convertView)
		{
			// All three sections are hidden first because a reused row keeps the visibility set
			// for its previous position.
			if (holder.itemContainer != null)
			{
				holder.itemContainer.setVisibility(View.GONE);
			}
			if (holder.emptyLayout != null)
			{
				holder.emptyLayout.setVisibility(View.GONE);
			}
			if (holder.loadingLayout != null)
			{
				holder.loadingLayout.setVisibility(View.GONE);
			}
			switch (loadState)
			{
			case 0:
			{
				// While paging is open, the last row (if not the only row) is the load-more
				// footer: with itemCount 21, position 20 shows the spinner; with itemCount 1,
				// position 0 is a normal row.
				if (isDestroyed)
				{
					isLoadingMore = false;
				}
				else
				{
					isLoadingMore = (position > 0 && position == (itemCount - 1) && position < Integer.MAX_VALUE);
				}
				if (isLoadingMore)
				{
					if (holder.loadingLayout != null)
					{
						holder.loadingLayout.setVisibility(View.VISIBLE);
					}
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					if (holder.itemContainer != null)
					{
						holder.itemContainer.setVisibility(View.GONE);
					}
				}
				else
				{
					if (holder.loadingLayout != null)
					{
						holder.loadingLayout.setVisibility(View.GONE);
					}
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					if (holder.itemContainer != null)
					{
						holder.itemContainer.setVisibility(View.VISIBLE);
					}

					// The row spans the screen width minus the item padding on each side.
					if (holder.itemContainer != null)
					{
						ViewGroup.LayoutParams params = holder.itemContainer.getLayoutParams();
						params.height = (int)getResources().getDimension(R.dimen.classify_view_list_item_height); 

						final int w = (int)(context.getResources().getDimension(R.dimen.channel_item_padding));
						params.width= VideoBox.getScreenWidth() - w * 2 ;
						holder.itemContainer.setLayoutParams(params);
					}
					// Row data is read directly from the database at this position.
					ChannelItem item = ((DBManager_Channel) DBManager_Channel.getInstance()).getItemAt(position);
					if (item != null)
					{						
						if (holder.indexText != null)
						{
							// The rank shown is position + 1, so position 0 shows 1.
							holder.indexText.setText(String.valueOf(getItemId(position) + 1));
						}
						if (holder.headIcon != null)
						{
							holder.headIcon.loadView(item.logo, null,KasUtil.getThumbnailKey(item.logo), null, null, R.drawable.default_channel_icon);
						}
						if (holder.channelText != null)
						{
							holder.channelText.setText(item.title);
						}
						if (holder.descText != null)
						{
							holder.descText.setText(item.desc);
						}
						if (holder.moreView != null)
						{
							holder.moreView.setTag(item);
						}
						if (holder.itemContainer != null)
						{
							holder.itemContainer.setTag(item);
						}
					}
				}

				break;
			}
			case 1:
				if (holder.emptyLayout != null)
				{
					holder.emptyLayout.setVisibility(View.VISIBLE);
					if (currentBoard != null && currentBoard.getListView() != null)
					{
						ListView listView = currentBoard.getListView();
						int top = listView.getTop();
						int bottom = listView.getBottom();
						// The loading row is stretched to the list's current height so it fills
						// the visible area; the cast requires a RelativeLayout parent.
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
						params.height = bottom - top;
						holder.emptyLayout.setLayoutParams(params);
					}
					holder.itemLoading.setVisibility(View.VISIBLE);
					holder.emptyText.setVisibility(View.VISIBLE);
					holder.emptyIcon.setVisibility(View.GONE);
					String text = Activity_Billboard.this.getResources().getString(R.string.loading_more);
					holder.emptyText.setText(text);
				}
				break;
			case 2:
				if (holder.emptyLayout != null)
				{
					holder.emptyLayout.setVisibility(View.VISIBLE);
					holder.itemLoading.setVisibility(View.GONE);
					holder.emptyText.setVisibility(View.VISIBLE);
					// The text set by setLoadState is shown with the retry icon visible.
					holder.emptyText.setText(message);
					holder.emptyIcon.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}

		private class SubViewHolder
		{
			/**
			 * Views looked up once per inflated row in bindViews; any of them may be null if the
			 * layout lacks that id.
			 */
			RelativeLayout emptyLayout;
			ViewGroup itemContainer;
			ProgressBar itemLoading, loadingBar;
			ImageView emptyIcon;
			View loadingLayout;
			TextView emptyText, indexText, channelText, descText, ctrlText;
			HttpThumbnailView headIcon;
			View moreView;
		}
	}
	@Override
	public void onRefresh()
	{
		// Marks the board as loading so onMsg2 later calls refresh and setLoading(false) on it;
		// currentBoard must already exist.
		currentBoard.setLoading(true);
		refreshData();
	}
	private String getSelectedSonId(String subId){
		// Returns null after onDestroy or when no child has been picked for subId.
		return selectedSonMap != null ? selectedSonMap.get(subId) : null;
	}
	private void putSelectedSon(String subId, String sonId){
		// Overwrites any earlier choice for subId; does nothing after onDestroy.
		if(selectedSonMap != null){
			if(selectedSonMap.containsKey(subId)){
				selectedSonMap.remove(subId);
			}
			selectedSonMap.put(subId,sonId);
		}
	}
	private void restoreSelection(View_BBoard board){	
		if( subCategories != null && board != null){
			SubCategory content = subCategories.get(currentSubCategoryIndex);
			if( content != null && content.children != null)
			{
				String subSonId = getSelectedSonId(content.url);	
				int iCount = content.children.size();
				// Only a recorded choice is restored. A url that is no longer among the children
				// (compared ignoring case) falls back to index 0.
				if(subSonId != null){
					// 找不到已选的子分类时选中第一个
					int selected = 0;
					for(int i = 0; i < iCount; i++){	
						SonSubCategory children = content.children.get(i);
						if(children != null){
							if(subSonId.equalsIgnoreCase(children.url)){
								selected = i;
								break;
							}
						}
					}
					board.scrollGalleryTo(selected);
				}
			}
		}
	}
	private void onCategorySelected(int pos){
		if (subCategories != null)
		{
			SubCategory content = subCategories.get(pos);
			if (content != null)
			{	
				// currentBoard follows the tapped page only if that page view has already been
				// built and cached.
				if( viewCache != null && viewCache.get(pos) != null){
					currentBoard = (View_BBoard)viewCache.get(pos);
				}
				// Tapping the page that is already selected changes nothing else.
				if(currentSubCategoryIndex != pos)
				{
					currentSubCategoryIndex = pos;
					viewPager.setCurrentItem(pos);
					
					// A subcategory with known children just shows its gallery with the saved
					// selection; otherwise its data is reused through deleteChannel or loaded,
					// using the recorded child id.
					if(content.children != null && content.children.size() > 0)
					{
						int len = content.children.size();
						currentBoard.updateGallery(len);
						restoreSelection(currentBoard);
					}
					else
					{
						String subId = subCategories.get(pos).url;					
						String sonId = getSelectedSonId(subId);
						boolean isDeleted = deleteChannel(subId, sonId);
						if (isDeleted == false)
						{
							loadChannelData(searchCid, subId, sonId);
						}
					}
				}
			}
		}
	}
}
