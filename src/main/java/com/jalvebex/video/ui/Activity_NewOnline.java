/*
 * Shows the online videos of one category as a strip of subcategory tabs above a swipeable pager,
 * with one pull-to-refresh list page per subcategory. onCreate reads the cid, subcid and
 * interfaceflag extras, builds the views and asks OnlineVideoManager for the first batch. The
 * manager's START, DB_READY and COMPLETE messages arrive in onMsg2. They update the shared
 * counter, hasMoreData, isLoadingInProgress and loading flags, and drive whichever View_Online
 * page onlineView currently points to. The first successful COMPLETE loads the subcategory list,
 * builds the pager and scrolls the gallery. After that, gallery taps, page swipes and reaching the
 * end of a list lead to selectCategory, onPageSelected and loadNextPage.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.OnCurrentViewChangedListener;
import com.jalvebex.video.log.LogPath;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

import java.util.ArrayList;

public class Activity_NewOnline extends Activity_CategoryBase implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener,OnCurrentViewChangedListener, PullToRefreshListView.OnRefreshListener
{
	/**
	 * Cleared by the first createItemView call. While it is true, a START message shows the
	 * full-page loading state and COMPLETE schedules the delayed gallery scroll.
	 */
	private boolean	firstInit 			= true;
	/**
	 * Set when a batch starts and cleared on error, on an empty DB_READY and on COMPLETE.
	 * refreshData does nothing while it is set, so refreshes never overlap a running load.
	 */
	private boolean 	loading 			= false;
	/**
	 * Subcategory id, compared with SubCategory.url. Null or blank means the first subcategory.
	 */
	private String 	subCid 				= null;
	private Handler uiHandler			= null;
	 @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		context = this;
    	super.onCreate(savedInstanceState);
    	// If app-wide init has not finished, the activity closes at once and builds no views.
    	if (!VideoBoxApp.mbInited)
    	{
    		finish();
    		return;
    	}
        setContentView(R.layout.online_page);
        // The intent must carry extras; Intent.getExtras returns null otherwise, and the next line
        // would throw.
        Bundle bundle = getIntent().getExtras();
		searchCid = bundle.getString("com.jalvebex.video.cid");
		subCid = bundle.getString("com.jalvebex.video.subcid");
		// Passed to every View_Online page through init; defaults to "0" when absent.
		keyword = bundle.getString("com.jalvebex.video.interfaceflag");
		if (keyword == null)
			keyword = "0";
		KasLog.debug("Activity_NewOnline", "Online CID = " + searchCid+"  subcid="+subCid);
		// onMsg2 processes messages only while selectedIndex equals lastPageIndex.
		selectedIndex = 1;
		videoManager = OnlineVideoManager.getInstance();
        initViews();
        requestVideos(searchCid, subCid);
        // The handler runs on the main looper. Only the COMPLETE branch of onMsg2 posts to it.
        uiHandler	= new Handler(context.getMainLooper())
        {
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
				// Posted 50 ms after the pager is first built, so the gallery scrolls to the
				// preselected subcategory. The gallery null check matters because releaseViews
				// nulls it.
				case 1:
					if(gallery!=null)
						gallery.scrollToPos(currentSubCategoryIndex);
					break;
				}
			}
        };
    }
	 @Override
	protected void onPause() 
	{
		super.onPause();
		kasAnalyse.stopTimedEvent("Category");
	}
	@Override
	protected void onResume()
	{
		// A load-more that was pending when the activity left the foreground is dropped, and the
		// list is reloaded from the manager.
		if(isLoadingMore)
		{
			isLoadingMore = false;
			OnlineVideoManager.getInstance().reload();
		}
		super.onResume();
		// A pull-to-refresh still marked as running also gets a reload so its list is current.
		if(onlineView!=null&&onlineView.isRefreshing())
		{
			OnlineVideoManager.getInstance().reload();
		}
		setPageType(1);
		kasAnalyse.startTimedEvent("Category");
		LogPath.pushPath(106,false);
	}

	@Override
    protected void onDestroy() 
    {
    	KasLog.info("Activity_NewOnline","ondestroy");
    	if(videoManager!=null)
		{
			videoManager.release();
		}
    	// Must run before viewCache and subCategories are cleared, because releaseViews walks both
    	// to release each cached page.
    	releaseViews();
    	if(viewCache!= null)
		{
			viewCache.clear();
			viewCache = null;
		}
		if(subCategories!=null)
		{
			subCategories.clear();
			subCategories = null;
		}		
    	keyword = null;
    	adapter = null;
    	galleryAdapter = null;
    	subCid = null;
		super.onDestroy();
    }
    
	@Override
	public void onMsg2(IMsg m)
	{
		KasLog.debug("Activity_NewOnline", "onMsg type: " + m.getType());
		// Messages that arrive while another page type is active are ignored.
		if(selectedIndex!=lastPageIndex)
		{
			return;
		}
		switch (m.getType())
		{
			case EVENT_NETWORK_AVALIABLE:
				refreshData();
				break;
			case TYPE_NEWCATEGORYITEM_START:
				{
					// The code carries the current item count. During a pull-to-refresh the
					// refresh header already shows progress, so the flags are left alone.
					counter = m.getCode();
					if(onlineView !=null && onlineView.isRefreshing())
					{					
						return ;
					}
					isLoadingInProgress = true;
					loading = true;
					// hasMoreData is false for an initial or refresh load and true for a next-page
					// load, which keeps its footer state. Here isLoadingInProgress|hasMoreData is
					// therefore just true.
					if(!hasMoreData)
					{
						updateCount(counter);
						if (firstInit)
							showLoading(isLoadingInProgress|hasMoreData);
						else if(onlineView !=null && onlineView.isListShown())
						{
							if (counter<=0)	
								hideFooter();
						}
						else
							setFooterLoading(isLoadingInProgress|hasMoreData);
					}
				}
				break;
			case TYPE_NEWCATEGORYITEM_DB_READY:
				if(m.getResult()!=0)
				{
					handleError(m);
				}
				else
				{
					// A positive code means rows were cached. For a next-page load the extra slot
					// added in COMPLETE is removed first, e.g. counter 21 becomes 20, and then the
					// list reloads.
					int c = m.getCode();
					isDestroyed = false;
					if (c > 0)
					{
						if (counter > 0 && hasMoreData == true) counter--;
						OnlineVideoManager.getInstance().reload();
					}
					else
					{
						// No new rows but items already shown: isDestroyed is set and the current
						// count kept. With an empty list, the wording depends on whether a
						// category id was given.
						if (counter > 0)
						{
							isDestroyed = true;
							updateCount(counter);
						}
						else
						{
							if (searchCid != null && searchCid.length() > 0)
								showMessage(true,getString(R.string.s_no_video_found));
							else
								showMessage(true,getString(R.string.s_no_video));
						}
						if(onlineView != null && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
						loading = false;
					}
					// Every successful DB_READY ends the batch and turns off the footer spinner.
					hasMoreData = false;
					isLoadingInProgress = false;
					setFooterLoading(isLoadingInProgress|hasMoreData);
				}
				break;
			case TYPE_NEWCATEGORYITEM_COMPLETE:
				{
					// Loading indicators are cleared before the result is checked, so they go away
					// on errors too.
					hasMoreData = false;
					isLoadingInProgress = false;
					showLoading(isLoadingInProgress|hasMoreData);
					setFooterLoading(isLoadingInProgress|hasMoreData);
					if(m.getResult()!=0)
						handleError(m);
					else
					{
						counter = m.getCode();
						if (counter <= 0)
						{
							KasLog.info("Activity_NewOnline","=====no video");
							if (searchCid != null && searchCid.length() > 0)
								showMessage(true,getString(R.string.s_no_video_found));
							else
								showMessage(true,getString(R.string.s_no_video));
						}
						else
						{
							showMessage(false,null);
							KasLog.info("Activity_NewOnline","=====count:" + counter);
							// Only while isDestroyed is false: when a full page of at least iCount
							// (parsed from "20") items arrived, counter gains one slot, e.g. 20
							// becomes 21. A short page, e.g. 7, leaves counter at 7 and sets
							// isDestroyed.
							if (!isDestroyed)
							{
								int iCount = KasUtil.toInt("20");
								if (counter >= iCount)
									counter++;
								else
									isDestroyed = true;
							 }
							// Subcategories are read from the DB manager only once, on the first
							// successful COMPLETE. If they are absent, break skips the rest of
							// this branch, including updateCount.
							if (subCategories == null)
							{
								subCategories = ((DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDBManager()).getSubCategories(searchCid);
								if (subCategories == null)
								{
									showMessage(true, getString(R.string.s_network_busy));
									break;
								}
								selectedItemIndex = 0;
								currentSubCategoryIndex = 0;
								// A null or blank subCid selects index 0. Otherwise the first
								// subcategory whose url equals subCid is chosen, and index 0 stays
								// when none matches.
								boolean bFirstItem = (subCid == null || subCid.trim()
										.length() == 0); 
								if(bFirstItem)
								{
									currentSubCategoryIndex = selectedItemIndex;
								}
								else if(subCategories != null)
								{
									int nCount = subCategories.size();
									for (int i = 0; i < nCount; i++)
									{
										SubCategory subCategory = subCategories.get(i);
										if(subCategory.url.equals(subCid))
										{
											currentSubCategoryIndex = i;
											break;
										}
									}
								}
								// Builds the pager once and sizes the gallery to the number of
								// subcategories.
								setupPager(subCategories);
								if(subCategories != null)
								{
									gallery.setVisibility(View.VISIBLE);
									galleryAdapter.setCount(subCategories.size());
									galleryAdapter.notifyDataSetChanged();
								}
								if (firstInit)
								{
									uiHandler.sendEmptyMessageDelayed(1, 50);
								}
							}
							// Only the page of the selected subcategory is marked data-ready.
							if ((onlineView!= null)&&currentSubCategoryIndex == selectedItemIndex)
							{
								onlineView.setDataReady(true);
							}
						}
						updateCount(counter);
						loading = false;
						if(onlineView !=null && onlineView.isRefreshing())
						{
							onlineView.onRefreshComplete();
							onlineView.setRefreshing(false);
						}
					}
				}
				break;
			default:
				super.onMsg2(m);
		}
		
	}
	
	/**
	 * Records subCid first so later next-page and refresh calls use it. The last argument is true
	 * only while the subcategory list is still unknown.
	 */
	private void requestVideos(String strCid, String subCid)
	{
		this.subCid	= subCid;
		if (KasUtil.isNetworkAvailable())
		{
			OnlineVideoManager.getInstance().newCategoryItems(strCid, subCid, (subCategories==null));
		}
		else
		{
			// Offline: the message is shown and the count reset to zero instead of sending a
			// request.
			showMessage(true, getString(R.string.s_no_available_network));
			counter = 0;
			updateCount(counter);
		}
	}

		
	/**
	 * Looks for the cached item table of this cid and subcid. If it exists, the table is cleared,
	 * and when the DB manager still reports a positive count it reloads and returns true.
	 * selectCategory then skips the network request.
	 */
	private boolean openPayPage(String strSubCid)
	{
		DBManager_OnlineVideo DBManager_OnlineVideo = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDBManager();
		String	strTag	= DBManager_OnlineVideo.getCategoryItemTableName(searchCid, strSubCid);
		if (DBManager_OnlineVideo.hasTable(strTag))
		{
			DBManager_OnlineVideo.clearTable(strTag);
			if (DBManager_OnlineVideo.getCount()>0)
			{
				videoManager.reload();
				return true;
			}
		}
		return false;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long rowid) 
	{
		// When a page is active its list has a header row at position 0, so positions move down by
		// one; tapping row 3 reads channel item 2. Only items that have a topic open anything.
		if (onlineView != null) 
			position -=1;		
		ChannelItem channelItem = ((DBManager_OnlineVideo)OnlineVideoManager.getInstance().getDBManager()).getChannelItem(position);
		TopicItem topic = null;
		if(channelItem != null)
			topic = channelItem.topic;
		if(topic != null)
		{
			KasUtil.openTopic(context, channelItem.itemId, topic.id, null);
		}
	}

	
	private void initViews()
	{
		headerImage = (ImageView) findViewById(R.id.iv_empty);
		// The empty-state image works as a retry button. Offline, it shows a toast unless the
		// activity is in the background.
		headerImage.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) 
			{
				if(KasUtil.isNetworkAvailable())
					refreshData();
				else if(!inBackground)
				{
					Toast.makeText(context, 
						getString(R.string.s_no_available_network), 
						Toast.LENGTH_SHORT).show();
				}			
			}
		});
		statusText = (TextView) findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		Bundle bundle = getIntent().getExtras();
		String title = bundle.getString("com.jalvebex.video.videotitle");
		initTitleBar(title);
		
		showStatus(false, null);
		counter = 0;
		
		gallery = (KasAndroidGallery) findViewById(R.id.gallery);
		galleryAdapter = new GalleryAdapter(this);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new KasAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(KasAdapterView<?> parent, View view,
					int position, long id) {
				selectCategory(position);
			}
		});
	}
	
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
	{
		// Each end-of-list callback marks a next-page load and asks for the next page.
		if (isAtListEnd(view))
		{
			hasMoreData = true;
			KasLog.debug("Activity_NewOnline", "=====next page node count:" + counter);
			loadNextPage();
		}
	}
	
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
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
		if (gallery != null)
		{
			gallery.setAdapter(null);
			gallery = null;
		}
		if (viewPager != null)
		{
			if(subCategories != null)
			{
				// Pages never instantiated have no viewCache entry, hence the null check.
				for (int i = 0; i < subCategories.size(); i++) 
				{
					View_Online view = (View_Online) viewCache.get(i);
					if(view != null)
						view.release();
				}
			}
			viewPager = null;
		}
	}

	/**
	 * Online, asks for the next page of the current subcategory. Offline with items shown, the
	 * extra slot is removed once, e.g. 21 becomes 20 with isDestroyed set so repeated scrolls
	 * don't decrement again. Offline with an empty list, the no-network status is shown instead.
	 */
	private void loadNextPage()
	{
		if (KasUtil.isNetworkAvailable())
		{
			OnlineVideoManager.getInstance().nextPageNewSubCategory(searchCid, subCid);
		}
		else
		{
			if (counter > 0)
			{
				if (hasMoreData == true && !isDestroyed)
				{
					counter--;
					isDestroyed = true;
				}
				updateCount(counter);
			}
			else
			{
				showStatus(true,getString(R.string.s_no_available_network));
				showMessage(true,getString(R.string.s_no_available_network));
			}
			hasMoreData = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Ignored while a load runs. Before subcategories are known the full request is repeated;
	 * afterwards only the current subcategory is refreshed.
	 */
	public void	refreshData()
	{
		if (!loading)
		{	
			if (subCategories == null)
			{
				requestVideos(searchCid, subCid);
			}
			else
			{
				OnlineVideoManager.getInstance().refreshNewSubCategory(searchCid, subCid);
			}
		}
	}

	@Override
	protected void handleMenuAction(View v, int menuId) 
	{
		if (menuId == R.id.refresh)
		{
			refreshData();
		} 
		else
		{
			super.handleMenuAction(v, menuId);
		}
	}

	
	/**
	 * String data in the message is shown as-is.
	 */
	private void handleError(IMsg m)
	{
		int err = m.getResult();
		String strInfo = null;
		Object obj = m.getData();
		if (obj != null && obj instanceof String)
			strInfo = (String) obj;
		// An empty list gets an error message.
		if (counter <= 0)
		{
			if (strInfo != null)
			{
				showStatus(true, strInfo);
				showMessage(true, strInfo);
			}
			else if (err == 504
					|| err == 503
					|| err == 501
					|| err == 502) 
			{
				if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected) 
				{
					showStatus(true,getString(R.string.s_no_wifi));
					showMessage(true,getString(R.string.s_no_wifi));
				}
				else 
				{
					showStatus(true, getString(R.string.s_network_busy));
					showMessage(true, getString(R.string.s_network_busy));
				}
			} 
			else 
			{
				showStatus(true, getString(R.string.s_no_video));
				showMessage(true, getString(R.string.s_no_video));
			}
		}
		else
		{
			// A non-empty list means a next page failed. The list moves one row up from the first
			// visible row and the next-page flags are cleared.
			KasLog.debug("Activity_NewOnline", "next page time out");
			if (!inBackground) 
			{
				Toast.makeText(this, getString(R.string.s_network_busy),Toast.LENGTH_SHORT).show();
			}
			if (onlineView != null) 
			{
				ListView lv = onlineView.getListView();
				lv.setSelection(lv.getFirstVisiblePosition() - 1);
			}
			hasMoreData = false;
			isLoadingInProgress = false;
		}
		loading = false;
	}
	
	@Override
	public void onViewSelected(View view, int iLastview, int currentview) 
	{ 	
		KasLog.info("Activity_NewOnline", "iLastView="+iLastview+"  currentview="+currentview);
		// Keeps the gallery in step with the pager. get throws if currentview is outside the
		// subcategory list.
		if(iLastview != currentview)
		{
			if (subCategories != null)
			{
				SubCategory subCategory = subCategories.get(currentview);
				if(subCategory != null)
					gallery.onScroll2Screen(currentview);
			}
		}
	}
	
	@Override
	public void onViewUnselected(View view, int iLastview, int currentview) {
		
	}
	
	
	
	private void showFooterText(String text)
	{
		if (onlineView != null)
		{
			onlineView.onLoadFinished(text);
		}
	}
	
	private void hideFooter()
	{
		if (onlineView != null)
		{
			onlineView.showMessage(false, null);
		}
	}
	
	private void setFooterLoading(boolean loading)
	{
		if (onlineView != null)
		{
			onlineView.setLoading(loading);
		}
	}
	
	private void showMessage(boolean show, String text)
	{
		if (onlineView != null)
		{
			// While a list is shown, a visible message goes into the list footer rather than
			// covering the list. With no page yet, it goes to the activity's status area.
			if(onlineView.isListShown()&&show)
			{
				showFooterText(text);
			}
			else
			{
				onlineView.showMessage(show, text);
			}
		}
		else
		{
			showStatus(show, text);
		}
	}
	
	/**
	 * Passes the count to the current page and scrolls that page's head gallery to the current
	 * subcategory.
	 */
	private void updateCount(int count)
	{
		if (onlineView != null)
		{
			onlineView.onLoadStart(count);
		}
		if (onlineView != null)
		{
			onlineView.scrollHeadGallery(currentSubCategoryIndex);
		}
	}
	
	private void setupPager(ArrayList<SubCategory> subCategories)
	{
		// A null or empty list leaves the pager untouched. The adapter is created once and also
		// serves as the page-change listener; later calls only move to the current item.
		if(subCategories == null || subCategories.size() == 0)
			return ;
		if(viewPager == null)
		{			
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_online);						
			OnlineViewPageAdapter viewPageAdapter = new OnlineViewPageAdapter(context, subCategories);
			viewPager.setAdapter(viewPageAdapter);
			viewPager.setOnPageChangeListener(viewPageAdapter);
			viewPager.setVisibility(View.VISIBLE);
		}
		viewPager.setCurrentItem(currentSubCategoryIndex);
	}

	private void selectCategory(int index)
	{
		if(subCategories != null)
		{
			SubCategory subCategory = subCategories.get(index);
			
			if (subCategory != null)
			{
				// Whatever the index, the tapped page becomes onlineView if it is cached. Its ad
				// is shown only when it is the selected item.
				if (viewCache != null)
				{
					View_Online view = (View_Online) viewCache.get(index);
					if (view != null)
					{
						onlineView = view;
						if(index == selectedItemIndex)
							onlineView.showAd(searchCid, viewPager);
					}
				}
				// Data is fetched only when a different subcategory is chosen. Cached data is
				// tried first, then the network, and then the pager moves to it.
				if(index != currentSubCategoryIndex)
				{
					String subCid =subCategory.url;
					boolean bSel = openPayPage(subCid);
					if (!bSel)
					{
						requestVideos(searchCid, subCid);
					}
					this.subCid	= subCid;	
					currentSubCategoryIndex = index;
					viewPager.setCurrentItem(index);
				}				
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) 
	{
		super.onNewIntent(intent);		
	}

	/**
	 * Inflates one subcategory page and hides its title bar. The page is stored in viewCache by
	 * position and as the layout's tag, so destroyItem and releaseViews can find it.
	 */
	private View createItemView(int position,ArrayList<SubCategory> subCategories)
	{
		KasLog.debug("Activity_NewOnline", "initialing Item view and the position is " + position);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.online_view, null);
		View TitleView = layout.findViewById(R.id.rl_classify_top);
		TitleView.setVisibility(View.GONE);
		View_Online viewTemp = new View_Online();
		viewTemp.init(context, this, layout,false,keyword);
		boolean bLoad = false;
		// Only the first page created checks firstInit, whatever its position. It becomes
		// onlineView when it is the current subcategory.
		if (firstInit) 
		{
			bLoad = (selectedItemIndex==position);
			if (currentSubCategoryIndex == position) 
			{
				onlineView = viewTemp;
				updateCount(counter);
			}
			firstInit = !true;
		}
		if(bLoad)
			viewTemp.showAd(searchCid, viewPager);
		layout.setTag(viewTemp);
		viewCache.put(position, viewTemp);
		return layout;
	}
	@Override
	public void onRefresh() 
	{
		// The page is marked refreshing before the request. The START branch of onMsg2 then
		// returns early for it.
		onlineView.setRefreshing(true);
		refreshData();		
	}
	/**
	 * Pager adapter over the subcategory list it was built with; createItemView builds each page.
	 */
	private class OnlineViewPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener
	{
		private ArrayList<SubCategory>	subCategories = null;
		public OnlineViewPageAdapter(Context context,ArrayList<SubCategory> list)
		{
			subCategories = list;
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			((View_Online)((View)object).getTag()).release();
			((KasViewPager) container).removeView((View) object);			
		}

		@Override
		public void finishUpdate(View container) {			
		}

		@Override
		public int getCount() {
			return subCategories != null?subCategories.size():0;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View layout = createItemView(position, subCategories);
			((KasViewPager) container).addView(layout, 0);
			return layout; 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {			
		}

		/**
		 * Returning null means no pager state is saved or restored.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {			
		}

		@Override
		public void onPageScrollStateChanged(int position) {
					
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		@Override
		public void onPageSelected(int arg0) 
		{	
			// Keeps the gallery in step when the user swipes, reading the activity's own
			// subcategory list.
			SubCategory subCategory = Activity_NewOnline.this.subCategories.get(arg0);			
			if(subCategory != null)
				gallery.onScroll2Screen(arg0);
		}
		
	}
}
