/*
 * Connects the widgets of one online category page to adapters and listeners supplied by an
 * Activity_CategoryBase: a pull-to-refresh list, an optional filter panel with an expandable
 * search list, an ad banner, a subscribe card and a header gallery. init must run first, and most
 * other methods read the fields it fills and return early when a widget or adapter is null or
 * filtering is off. The owning activity drives the list through onLoadStart, onLoadFinished and
 * onLoadFailed, which pass a numeric loading state to the shared EfficientAdapter. release drops
 * the held references and releases the ad view.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.post.kasAdView;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.framebar.KasAndroidGallery;

/**
 *@Description: 
 * 所有在线分类界面的父类,包含了各个控件和事件
 *	
 */
public class View_Online extends View_AbsBase
{
	/**
	 * Row adapter built from the category activity's inner class in init; once release nulls it,
	 * the three load-state methods do nothing.
	 */
	private Activity_CategoryBase.EfficientAdapter		adapter = null;
	/**
	 * Created only when filtering is enabled, so it stays null otherwise.
	 */
	private Activity_CategoryBase.ExpandableListAdapter	expandableAdapter = null;
	private Activity_CategoryBase	categoryActivity = null;
	
	private RelativeLayout 		filterLayout = null;
	private RelativeLayout		topClassifyLayout = null;
	private RelativeLayout		bottomClassifyLayout = null;
	
	private ImageView			onlineEmptyImage = null;
	private TextView			onlineEmptyText = null;
	private ProgressBar			loadingBar = null;
	
	private ExpandableListView 	searchList = null;
	/**
	 * Fixed by init; when false, the filter widgets are never looked up and stay null, which is
	 * why every filter method returns early on it.
	 */
	private boolean				filterEnabled = false;
	private kasAdView			adView = null;

	private ViewGroup	subscribeLayout = null;

	private KasAndroidGallery	headGallery = null;
	private Activity_CategoryBase.SubGalleryAdapter	subGalleryAdapter = null;
	
	/**
	 * Holds "0" when init received a null or "0" position; it picks which activity method the
	 * empty image calls to reload and whether the ad shows its bottom background.
	 */
	private String	onlineType = null;
	/** 本页数据已存入数据库，列表从数据库读取 */
	private boolean	dataReady = false;
	/**
	 * 构造函数，不能直接初始化
	 */
	protected View_Online(){		
	}
	
	/**
	 * 初始化
	 * @param context 相关的context
	 * @param category 对应的分类的activity
	 * @param parentView 相关的父view，一个view对应一个显示
	 * @param bFilterEnabled 是否有筛选功能
	 * @param postion 指示哪个界面,"0" 对应 Activity_Online
	 */
	protected void init(Context context,Activity_CategoryBase category,View parentView,boolean bFilterEnabled,String postion)
	{
		// If any argument is null, init leaves every field unset, and the later null checks and
		// the false filterEnabled make most methods no-ops.
		if((context == null) || (category == null) || (parentView == null))
			return;
		// A null position is treated like "0", so isOnline returns true in that case.
		if(postion == null  || postion.equals("0")){
			postion = "0";
		}
		onlineType = postion;
		filterEnabled = bFilterEnabled;
		this.context = context;
		this.categoryActivity = category;
		// listView, emptyImage, emptyText, progressBar and context are not declared here; they
		// come from View_AbsBase.
		listView = (PullToRefreshListView) parentView.findViewById(android.R.id.list);
		listView.setScrollingCacheEnabled(false);
		emptyImage = (ImageView) parentView.findViewById(R.id.iv_empty);
		emptyImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Without a network only a toast is shown and no reload starts.
				if(KasUtil.isNetworkAvailable())
				{
					// The cast requires categoryActivity to be an Activity_Online when the type is
					// "0" and an Activity_NewOnline otherwise; any other subclass throws
					// ClassCastException on tap.
					if(onlineType.equals("0")){
						((Activity_Online)categoryActivity).reloadData();
					}else{
						((Activity_NewOnline)categoryActivity).refreshData();
					}
				}
				else
					Toast.makeText(View_Online.this.context,
								   View_Online.this.context.getResources().getString(R.string.s_no_available_network),
								   Toast.LENGTH_SHORT).show();
			}
		});
		emptyText = (TextView) parentView.findViewById(R.id.tv_empty);
		progressBar = (ProgressBar) parentView.findViewById(R.id.pv_loading);
		if(filterEnabled)
		{
			filterLayout = (RelativeLayout) parentView.findViewById(R.id.rl_filter);
			bottomClassifyLayout = (RelativeLayout) parentView.findViewById(R.id.rl_classify_bottom);
			topClassifyLayout = (RelativeLayout) parentView.findViewById(R.id.rl_classify_top);
			RelativeLayout filterEmpty = (RelativeLayout) parentView.findViewById(R.id.rl_filter_empty);
			onlineEmptyImage = (ImageView)parentView.findViewById(R.id.iv_online_empty);
			onlineEmptyText = (TextView)parentView.findViewById(R.id.tv_online_empty);
			loadingBar = (ProgressBar)parentView.findViewById(R.id.pv_online_loading);
			searchList = (ExpandableListView)parentView.findViewById(R.id.el_search);
			// The ExpandableListView shows this layout whenever the expandable adapter reports no
			// groups.
			searchList.setEmptyView(filterEmpty);
			expandableAdapter = category.new ExpandableListAdapter(this.context);
			searchList.setAdapter(expandableAdapter);
			// Passing null removes the default expand arrow from the group rows.
			searchList.setGroupIndicator(null);
		}
		adapter = category.new EfficientAdapter(this.context);
		adView = (kasAdView)parentView.findViewById(R.id.kasad);
		if(adView != null)
		{
			int listDivider = this.context.getResources().getDimensionPixelSize(R.dimen.list_divider);
			int mainPageMargin = this.context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
			// Padding is main_page_margin on the left and right, list_divider on top and 0 at the
			// bottom.
			adView.setAdPadding(mainPageMargin, listDivider, mainPageMargin, 0);
			adView.setShowBottomBg(postion.equals("0"));
			// The ad stays hidden until showAd or setAdVisible makes it visible.
			adView.setVisibility(View.GONE);
		}
		
		// updateSubscribeView later casts this view's layout params to LinearLayout.LayoutParams,
		// so its parent in the layout must be a LinearLayout.
		this.subscribeLayout = (LinearLayout) parentView.findViewById(R.id.kasSubscribe);
		
		this.headGallery = (KasAndroidGallery) parentView.findViewById(R.id.head_gallery);
		if (headGallery != null) {
			this.subGalleryAdapter = category.new SubGalleryAdapter(this.context);
			this.headGallery.setAdapter(this.subGalleryAdapter);
			this.headGallery.setOnItemClickListener(category.itemClickListener);
			// The gallery starts hidden; showHeadGallery shows it only for a positive count.
			this.headGallery.setVisibility(View.GONE);
		}
		
		listView.setListAdapter(adapter);
		listView.setEmptyView(
			parentView.findViewById(R.id.rl_empty));
		// The activity must implement the item-click, scroll and refresh listener interfaces,
		// otherwise these casts throw.
		listView.setOnItemClickListener((AdapterView.OnItemClickListener)categoryActivity);
		listView.setOnScrollListener((AbsListView.OnScrollListener)categoryActivity);
		listView.setOnRefreshListener((PullToRefreshListView.OnRefreshListener)categoryActivity);
	}
	
	/**
	 * 在主界面显示广告
	 * 
	 * @param adPosition 广告位置
	 * @param viewPager 触摸广告时需要同步状态的ViewPager
	 */
	public void showAd(String adPosition, final KasViewPager viewPager)
	{
		if(adView != null)
		{
			// Skips entirely while adView.isLoading() reports true, so the ad source is set only
			// when that check is false.
			if(!adView.isLoading())
			{
				adView.setVisibility(View.VISIBLE);
				adView.setAdSource(adPosition, null, new View.OnTouchListener(){

					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						if(adView != null && viewPager != null)
						{
							// While a finger is down, pager interception is turned off so swipes
							// on the ad do not page, and the ad is paused; up and cancel both undo
							// this, so a gesture taken over by a parent does not leave the pager
							// locked.
							if(event.getAction() == MotionEvent.ACTION_DOWN)
							{
								viewPager.setInterceptDisabled(true);
								adView.setPaused(true);
							}
							else if(MotionEvent.ACTION_UP == event.getAction())
							{
								adView.setPaused(false);
								viewPager.setInterceptDisabled(false);
							}
							else if(MotionEvent.ACTION_CANCEL == event.getAction())
							{
								adView.setPaused(false);
								viewPager.setInterceptDisabled(false);
							}
						}
						// Returning false leaves the events unconsumed, so the ad view still
						// handles them itself.
						return false;
					}
					
				});
			}
		}
	}

	public void updateSubscribeView(int orientation) {
		boolean hasData = false;
		DBManager_OnlineVideo database = (DBManager_OnlineVideo) OnlineVideoManager.getInstance().getDatabase();
		// The subscribe entry is the channel item at index 0 of the online-video database; when it
		// is null the card's visibility is left unchanged.
		ChannelItem subChannelItem = database.getChannelItem(0);
		if (subChannelItem != null) {
			// Only a showFlag exactly equal to "1" counts as data; null or any other value hides
			// the card.
			if (subChannelItem.showFlag != null && subChannelItem.showFlag.equals("1")) {
				hasData = true;
			}
			if(this.subscribeLayout != null){
				if (hasData) {
					bindSubscribeItem(this.subscribeLayout, subChannelItem);
					
					// Top, left and right margins become dynamic_margin; the bottom margin keeps
					// its existing value.
					LinearLayout.LayoutParams subscribeLayoutParams = (LinearLayout.LayoutParams) subscribeLayout.getLayoutParams();
					int padding = (int)this.context.getResources().getDimension(R.dimen.dynamic_margin);
					subscribeLayoutParams.topMargin = padding;
					subscribeLayoutParams.leftMargin = padding;
					subscribeLayoutParams.rightMargin = padding;
					subscribeLayout.setLayoutParams(subscribeLayoutParams);
					this.subscribeLayout.setVisibility(View.VISIBLE);
				}else if(!hasData){
					this.subscribeLayout.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void bindSubscribeItem(View subscribeLayout, ChannelItem subscribeItem) {
		// A null item or a title that is empty after trimming hides the card and skips binding.
		if(subscribeItem == null || subscribeItem.title ==null 
				|| "".equals(subscribeItem.title.trim())){
			subscribeLayout.setVisibility(View.GONE);
			return;
		}
		// The item is stored as the tag so the click listener reads whichever item was bound last
		// instead of capturing one.
		subscribeLayout.setTag(subscribeItem);
		subscribeLayout.setVisibility(View.VISIBLE);
		subscribeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getTag() != null && (v.getTag() instanceof ChannelItem)) {
					KasUtil.openChannel(context, ((ChannelItem)v.getTag()).id, (Bundle) null);
				}
			}
		});

		TextView subscribeTitle = (TextView)subscribeLayout.findViewById(R.id.tv_subscribe_title);
		subscribeTitle.setText(subscribeItem.title);
		
		String viewCount = "";
		// A play count that is null, blank, or parses to 0 or less is shown as "0"; otherwise it
		// goes through formatCount. The share text is appended right after it, so both counts end
		// up in one TextView.
		if( subscribeItem.playCount == null || subscribeItem.playCount.trim().equals("") || KasUtil.toInt(subscribeItem.playCount) <= 0){
			viewCount += (context.getString(R.string.dymanic_subscribe_play_n, "0"));
		}else {
			viewCount += (context.getString(R.string.dymanic_subscribe_play_n, KasUtil.formatCount(subscribeItem.playCount)));
		}
		
		if(subscribeItem.shareCount == null || subscribeItem.shareCount.trim().equals("") || KasUtil.toInt(subscribeItem.shareCount) <= 0){
			viewCount +=(context.getString(R.string.dymanic_subscribe_share_n, "0"));
		}else {
			viewCount +=(context.getString(R.string.dymanic_subscribe_share_n, KasUtil.formatCount(subscribeItem.shareCount)));
		}
		
		TextView subscribeCount = (TextView)subscribeLayout.findViewById(R.id.tv_subscribe_count);
		subscribeCount.setText(viewCount);

		
		HttpThumbnailView subscribeHeadView = (HttpThumbnailView) subscribeLayout.findViewById(R.id.subscribe_head_icon);
		String iconUrl = subscribeItem.iconUrl;
		// The icon URL is turned into a cache key for the thumbnail loader, and
		// default_channel_icon is the fallback image; the context must implement IDispThumbnail
		// for the cast to succeed.
		String key = KasUtil.getCacheKey(iconUrl);
		
		subscribeHeadView.loadView(iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) this.context, key, null, null, R.drawable.default_channel_icon);
	}
	public void setAdVisible(boolean bShow)
	{
		// Acts only when the ad view exists and isLoading() is true; otherwise its visibility is
		// left as it is.
		if(adView != null && adView.isLoading())
		{
			if(bShow)
				adView.setVisibility(View.VISIBLE);
			else
				adView.setVisibility(View.GONE);
		}
	}
	
	public void showHeadGallery(int galleryCount) {
		// A count of 0 or less hides the gallery; a positive count shows it and refreshes the
		// adapter with that count.
		if (this.headGallery != null && galleryCount > 0) {
			this.headGallery.setVisibility(View.VISIBLE);
			this.subGalleryAdapter.setCount(galleryCount);
			this.subGalleryAdapter.notifyDataSetChanged();
		} else if (this.headGallery != null) {
			this.headGallery.setVisibility(View.GONE);
		}
	}
	
	public boolean isHeadGalleryVisible() {
		return (this.headGallery != null && this.headGallery.getVisibility() == View.VISIBLE);
	}
	
	public void scrollHeadGallery(int focus) {
		if (this.headGallery != null) {
			// Passes the focus index to the gallery; does nothing when the layout has no gallery.
			this.headGallery.onScroll2Screen(focus);
		}
	}
	
	@Override
	protected void release()
	{
		if(listView != null)
			listView = null;
		adapter = null;
		context = null;
		categoryActivity = null;
		if(adView != null)
		{
			// The ad view is released before its reference is dropped.
			adView.release();
			adView = null;
		}
		emptyImage = null;
		emptyText = null;
		progressBar = null;
		filterLayout = null;
		topClassifyLayout = null;
		bottomClassifyLayout = null;
		onlineEmptyImage = null;
		onlineEmptyText = null;
		loadingBar = null;
		searchList = null;
	}
	
	///////////////函数////////////////////////
	
	/**
	 * 在ListView显示前调用这个函数，需要给出数据的上限和状态
	 * @param nCount 数据的上限
	 */
	public void onLoadStart(int nCount)
	{
		if(adapter != null)
		{
			// State 0 starts loading, with nCount as the item upper bound; onLoadFinished passes 2
			// with the item list and onLoadFailed passes 1.
			adapter.setLoading(0, null);
			adapter.setItemCount(nCount);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 在ListView的数据加载完成后调用这个函数
	 * @param itemList 要显示的数据
	 */
	public void onLoadFinished(String itemList)
	{
		if(adapter != null)
		{
			adapter.setLoading(2, itemList);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 在ListView的数据加载失败后调用这个函数
	 */
	public void onLoadFailed()
	{
		if(adapter != null)
		{
			adapter.setLoading(1, null);
			adapter.notifyDataSetChanged();
			// Hiding the ad through setAdVisible only takes effect while the ad is loading.
			setAdVisible(false);
		}
	}
	
	public void showFilterEmpty(boolean bShow,String strTip)
	{
		if(filterEnabled == false)
			return;
		if(bShow)
		{
			onlineEmptyImage.setVisibility(View.VISIBLE);
			if(strTip != null)
			{
				onlineEmptyText.setText(strTip);
				// When the tip matches the no-wifi string, ignoring case, the main empty image
				// stops taking taps and shows the no-wifi icon, so tapping it no longer triggers a
				// reload.
				if(strTip.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
				{
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.no_wifi_busy_icon);		
				}
			}
			onlineEmptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			onlineEmptyImage.setVisibility(View.GONE);
			onlineEmptyText.setVisibility(View.GONE);
		}
		// The filter loading bar is hidden in both branches.
		loadingBar.setVisibility(View.GONE);
	}
	
	public void showFilterLoading(boolean bShow)
	{
		if(filterEnabled == false)
			return;
		// A false argument changes nothing; the loading state is cleared by showFilterEmpty.
		if(bShow)
		{
			onlineEmptyImage.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			onlineEmptyText.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
			onlineEmptyText.setVisibility(View.VISIBLE);
		}
	}
	
	public void setFilterByChannel(boolean bFilterByChannel)
	{
		if(filterEnabled == false)
			return;
		// The top and bottom classify bars are mutually exclusive: filtering by channel shows the
		// top bar, otherwise the bottom one.
		if(bFilterByChannel)
		{
			if(topClassifyLayout != null)
				topClassifyLayout.setVisibility(View.VISIBLE);
			if(bottomClassifyLayout != null)
				bottomClassifyLayout.setVisibility(View.GONE);
		}
		else
		{
			if(topClassifyLayout != null)
				topClassifyLayout.setVisibility(View.GONE);
			if(bottomClassifyLayout != null)
				bottomClassifyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void setFilterText(String strFilter)
	{
		if(filterEnabled == false)
			return;
		// The same text goes to both bars; a null text leaves both unchanged.
		if(strFilter != null && topClassifyLayout != null)
		{
			TextView tv = (TextView)topClassifyLayout.findViewById(R.id.tv_top_search_center);
			tv.setText(strFilter);
		}
		if(strFilter != null && bottomClassifyLayout != null)
		{
			TextView tv = (TextView)bottomClassifyLayout.findViewById(R.id.tv_bottom_search_center);
			tv.setText(strFilter);
		}
	}
	
	public void showFilterLayout(boolean bShow)
	{
		if(filterEnabled == false)
			return;
		if(filterLayout != null)
		{
			if(bShow)
				filterLayout.setVisibility(View.VISIBLE);
			else
				filterLayout.setVisibility(View.GONE);
		}
	}
	
	public boolean isFilterLayoutVisible()
	{
		if(filterEnabled == false)
			return false;
		if(filterLayout != null && filterLayout.getVisibility() == View.VISIBLE)
			return true;
		return false;
	}
	
	public void expandAllGroups()
	{
		if(filterEnabled == false)	return;
		int count = 0;
		if(searchList != null && expandableAdapter != null)
		{
			// Expands groups 0 to count-1, using the adapter's group count at call time; groups
			// added later stay collapsed.
			count = expandableAdapter.getGroupCount();
			for(int index=0;index<count;index++)
			{
				searchList.expandGroup(index);
			}
		}
	}
	
	public void setFilterUpperLimit(int nUpper,boolean bRefresh)
	{
		if(filterEnabled)
		{
			if(expandableAdapter != null)
				expandableAdapter.setGroupCount(nUpper);
			// With bRefresh false the new group count is stored but the list is not redrawn until
			// a later notify.
			if(bRefresh)
				expandableAdapter.notifyDataSetChanged();
		}
	}
	/** 列表已有条目在显示 */
	public boolean isListShown()
	{
		// True only when the list exists, is visible and its adapter has at least one row.
		return listView != null && listView.getVisibility() == View.VISIBLE && adapter != null && adapter.getCount() > 0;
	}

	/** "0" 对应 Activity_Online */
	public boolean isOnline()
	{
		return "0".equals(onlineType);
	}
	public void setDataReady(boolean ready)
	{
		// The only place dataReady changes, and release does not reset it.
		dataReady = ready;
	}

	/** 列表条目从数据库读取 */
	public boolean isDbMode()
	{
		return dataReady;
	}
}
