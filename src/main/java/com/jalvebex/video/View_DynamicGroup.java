/*
 * Shows a pull-to-refresh list of followed users' activity, backed by the DBManager_Dynamic table
 * and filled through DynamicManager. fetchDynamicList starts a network load, or falls back to a
 * cached per-user table, and the results come back as messages to onMessage. onMessage sets
 * scrollState as the row count and pushes it to the adapter through reply. When a load returns a
 * whole multiple of pageSize, updatePageCount adds one extra row. Scrolling onto that row calls
 * loadNextPage, which asks for the page after the last real item. hide and show2 save and restore
 * the shared singleton's current table around the view being hidden.
 */
package com.jalvebex.video;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.ui.Activity_DynamicDetail;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.HashMap;

/*
 * @brief 动态列表视图
 */
public class View_DynamicGroup extends View_Base
{
	// 存储动态列表
	private PullToRefreshListView dynamicList;
	/** 缓存key */
	private String cacheKey;
	
	public View_DynamicGroup(Context context)
	{
		super(context);
		dynamicList = null;
		cacheKey = null;
	}

	@Override
	public void init2(View view) {
		KasLog.debug("View_DynamicGroup", "init() <-----");	
		footerView = view;
		initViews(view);
		KasLog.debug("View_DynamicGroup", "init() ----->");
	}

	/*
	 * @功能: 记录当前的动态表
	 */
	@Override
	public void hide(){
		// The table name is remembered so show2 can switch back if another screen changes the
		// singleton's current table in the meantime.
		DBManager_Dynamic dbManager = (DBManager_Dynamic)DBManager_Dynamic.getInstance();
		cacheKey = dbManager.getCurrentTable();	
	}
	
	/*
	 * @功能: 动态表被切换时恢复并重新查询
	 */
	@Override
	public void show2()
	{
		// Nothing is restored until hide has run at least once. The list is re-queried only when
		// the table really changed.
		if(cacheKey!=null&&cacheKey.length()>0)
		{
			DBManager_Dynamic dbManager = (DBManager_Dynamic)DBManager_Dynamic.getInstance();
			String currentKey = dbManager.getCurrentTable();	
			if(currentKey!=null&&!currentKey.equals(cacheKey))
			{
				((DBManager_Dynamic)DBManager_Dynamic.getInstance()).setCurrentTable(cacheKey);
				DynamicManager.getInstance().query();
			}
		}
	}
	
	private void initViews(View view) {
		emptyImage = (ImageView) view.findViewById(R.id.iv_empty);
		loadingText = (TextView) view.findViewById(R.id.tv_empty);
		loadingBar = (ProgressBar) view.findViewById(R.id.pv_loading);

		dynamicList = (PullToRefreshListView) view.findViewById(R.id.dynamic_list);
		dynamicList.setAdapter(dynamicAdapter = new DynamicAdapter(context));
		dynamicList.setEmptyView(view.findViewById(R.id.rl_empty));
		// errorShown is set here to mark a pull refresh in progress. Later paths use it to end the
		// refresh animation and to skip the loading indicator in TYPE_GETDYNAMICLIST_START.
		dynamicList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				errorShown = true;
				pullRefresh();
			}
		});
		dynamicList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onScrollStateChanged2(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 最后一项用于加载下一页
				int currentPage = scrollState - 1;
				// Fires only when the extra row from updatePageCount exists. For example, with
				// pageSize 20 a full page gives scrollState 21, so currentPage is 20 and 20 % 20
				// == 0. The load then starts once the visible range reaches row 20. resumed guards
				// against starting a second next-page load before the first one ends.
				if ((firstVisibleItem + visibleItemCount) > (scrollState - 1) && scrollState > 1 && (scrollState < Integer.MAX_VALUE) && hasMore && (currentPage % pageSize == 0) && !resumed) {
					resumed = true;
					KasLog.verbose("View_DynamicGroup", "=====next page node count:" + scrollState);
					loadNextPage();
				}
			}
		});
		dynamicList.setOnItemClickListener(itemClickListener);
		// 构建popupwindow---beg
		showPopup(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// The action applies to the item at selectedPosition. Only the report entry,
				// matched by its display text, has an effect.
				popupWindow.dismiss();
				TimeLineItem item = DynamicManager.getInstance().getTimeLine(selectedPosition);
				if (item != null) {
					if (((PopupListAdapter) adapter.getAdapter()).getItems().get(position).equals(context.getString(R.string.str_report))) {
						showReport(item.user.id);
					}
				}
			}
		});
		// The shared albumFlags map is created lazily so later code can write into it without a
		// null check.
		if (KasConfigManager.getInstance().albumFlags == null)
		{
			KasConfigManager.getInstance().albumFlags = new HashMap<String, String>();
		}
		// 构建popupwindow---end
	}
	
	public void onShow(boolean create) {
	    fetchDynamicList(create);
		kasAnalyse.trackPage("VIEW_DynamicGroup");
	}

	/**
	 * 取当前关注的人的动态信息
	 */
	private void fetchDynamicList(boolean force) {
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();			
			if (loginManager != null)
			{
				if(!loginManager.isLoggedIn()) {
					// A logged-out user still sees any table cached for the stored user id. Only
					// without one is the login prompt shown with an empty list.
					if(!loadCachedList())
					{
						showEmptyView(true, context.getString(R.string.str_inbox_login_notify));
						scrollState = 0;
						reply(scrollState);
					}
				}
				else
				{
					// With a null LoginManager nothing is loaded and no empty view is shown.
					DynamicManager.getInstance().loadDynamicList(SharedPreference_Manager.getInstance().getUserId(), null, force);
				}
			}
		}
		else
		{
			if(!loadCachedList())
			{
				showEmptyView(true, context.getString(R.string.s_no_available_network));
				scrollState = 0;
				reply(scrollState);
			}
		}
	}
	
	/**
	 * 加载缓存数据
	 */
	private boolean loadCachedList() {
		boolean cached = false;
		String userId = SharedPreference_Manager.getInstance().getUserId();
		if(userId != null && userId.length() != 0){
			// Each user has their own table, named from the user id. If that table exists, it
			// becomes the current one before counting.
			String currentTab = DBManager_Dynamic.dynamicTableName(userId);
			DBManager_Dynamic dbManager = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
			cached = dbManager.hasTable(currentTab);
			if(cached){
				dbManager.setCurrentTable(currentTab);
				int count = dbManager.queryCount();
				// Arg 0 with the row count as id is the form onMessage treats as a successful
				// load. The cached rows therefore go through the same display path as a network
				// result.
				MsgManager.getInstance().send(new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE, count, 0, null));
			}
		}
		return cached;
	}
	
	@Override
	public void release3() {
		KasLog.debug("View_DynamicGroup", "release() <-----");
		KasLog.debug("View_DynamicGroup", "release() ----->");
	}
	
	/**
	 * 刷新视频显示
	 */
	 public void reply(int count) 
	 {
	 		// Sets how many rows the adapter reports, including the extra load-more row when there
	 		// is one, then redraws the list.
	 		if(dynamicAdapter!=null)
			{
			 	dynamicAdapter.setCount(count);
			 	dynamicAdapter.notifyDataSetChanged();
			}
	 }

	/*
	 * @参数：msg，消息
	 * @功能：此函数接收查询动态列表完成消息 @返回值：无
	 */
	@Override
	public void onMessage(IMsg msg) {
		KasLog.verbose("View_DynamicGroup", "onMsg type" + msg.getType());
		switch (msg.getType()) {
		case TYPE_REPLY_START:
		case TYPE_REPLY_COMPLETE:
		case TYPE_REPLYCOMMENT_START:
		case TYPE_REPLYCOMMENT_COMPLETE:
			super.onMessage(msg);
			break;
		case TYPE_GETDYNAMICLIST_START: {
			// During a pull refresh the list's own refresh header already shows progress, so the
			// loading view and count update are skipped.
			if (!errorShown) {
				initialized = true;
				showLoading(true);
				scrollState = msg.getId();
				updatePageCount();
				reply(scrollState);
			}
			break;
		}
		case TYPE_GETDYNAMICLIST_COMPLETE: {

			// A nonzero arg marks a failed load. The error display then depends on whether rows
			// are already shown.
			if (msg.getArg() == 0) {
				resumed = false;
				refreshFlag = false;
				showLoading(refreshFlag || resumed);
				scrollState = msg.getId();
				if (scrollState <= 0) 
				{
					KasLog.debug("View_DynamicGroup", "=====no video");
					showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
				} 
				else 
				{
					showEmptyView(false, null);
					KasLog.debug("View_DynamicGroup", "=====count:" + scrollState);
					updatePageCount();
				}
				// 清除动态的通知标记
				if(null != KasConfigManager.getInstance().userSettings) {
					KasConfigManager.getInstance().isNotificationOn = false;
					if (KasConfigManager.getInstance().userSettings.containsKey("6")) {
						KasConfigManager.getInstance().userSettings.put("6", "0");
					}
				}
				MsgManager.getInstance().send(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
				KasLog.verbose("View_DynamicGroup", "check search, end search");
				reply(scrollState);
				if (errorShown) {
					dynamicList.onRefreshComplete();
					errorShown = false;
				}
				initialized = false;
			} else {
				handleLoadError(msg);
			}
			break;
		}
		case TYPE_GETDYNAMICLIST_DB_READY: {
			if (msg.getArg() == 0) {				
				int dbCount = msg.getId();
				// When a next-page load was running, the extra load-more row is dropped before
				// deciding what to show.
				if((scrollState > 0)&&resumed)
				{
					scrollState--;
				}
				if (dbCount > 0) 
				{
					// New rows were written, so a re-query is started. The break leaves the switch
					// here, so resumed, refreshFlag and the loading state keep their values until
					// a later message resets them.
					DynamicManager.getInstance().query();
					break;
				}
				else
				{
					if (errorShown)
					{
						dynamicList.onRefreshComplete();
						errorShown = false;
					}
					if (scrollState > 0)
					{
						reply(scrollState);
					}
					else
					{
						showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
						scrollState = 0;
						reply(scrollState);
					}
					initialized = false;
				}
			}
			else
			{
				if (scrollState > 0)
					reply(scrollState);
				else
				{
					showEmptyView(true, context.getString(R.string.s_no_friend_dynamic));
					scrollState = 0;
					reply(scrollState);
				}
				initialized = false;
				if (errorShown)
				{
					dynamicList.onRefreshComplete();
					errorShown = false;
				}				
			}
			resumed = false;
			refreshFlag = false;
			showLoading(refreshFlag || resumed);
			break;
		}	
		default:break;
		}
	}
	
	//消息处理错误
	private void handleLoadError(IMsg msg)
	{
		// With nothing shown, the error goes into the empty view. Ids 501 to 504 give a network
		// message, chosen by the wifi and mobile flags; any other id gives the no-video text.
		if (scrollState <= 0)
		{
			if ((msg.getId() == 504) || (msg.getId() == 503) || (msg.getId() == 501) || (msg.getId() == 502)) {
				if (!KasConfigManager.getInstance().wifiConnected) {
					if(!KasConfigManager.getInstance().mobileConnected){
						showEmptyView(true, context.getString(R.string.s_no_wifi));
					}else{
						showEmptyView(true, context.getString(R.string.s_network_busy));
					}
				} else {
					showEmptyView(true, context.getString(R.string.s_network_busy));
				}
			} else {
				showEmptyView(true, context.getString(R.string.s_no_video));
			}
		} 
		else 
		{
			KasLog.verbose("View_DynamicGroup", "next page time out");
			if(!hidden)
			{
				Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}			
			// On a failed next-page load, the list moves back one row so the load-more row can be
			// scrolled onto again to retry.
			int visCount = dynamicList.getFirstVisiblePosition();
			dynamicList.setSelection(visCount - 1);
			resumed = false;
			refreshFlag = false;
		}
		if (errorShown) {
			dynamicList.onRefreshComplete();
			errorShown = false;
		}
		initialized = false;
	}

	/**
	 * @see 无关注列表的时候显示空视图
	 * @param show 是否显示
	 * @param descText 描述
	 */
	public void showEmptyView(boolean show, String descText) {
		if (show) {
			emptyImage.setVisibility(View.VISIBLE);
			if (descText != null) {
				loadingText.setText(descText);
				// The image and its click action are chosen by comparing descText, ignoring case,
				// with known string resources. The login text makes a tap start a login, and any
				// other text makes a tap retry fetchDynamicList(false). A null descText keeps the
				// previous text and image.
				if (descText.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0) {
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				} else if (descText.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0) {
					emptyImage.setClickable(false);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_nowifi);
				} 
				else if (descText.compareToIgnoreCase(context.getString(R.string.str_inbox_login_notify)) == 0) {
					emptyImage.setClickable(true);
					emptyImage.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginManager loginManager = LoginManager.getInstance();			
							if (loginManager != null)
							{
								if(!loginManager.isLoggedIn()) 
								{
									loginManager.login(false, 145, context);
								}
							}
						}
					});
				}
				else {
					emptyImage.setImageResource(R.drawable.ic_gallery_empty);
					emptyImage.setClickable(true);
					emptyImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							fetchDynamicList(false);
						}
					});
				}
			} 
			loadingText.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
			loadingText.setVisibility(View.GONE);
		}
		// The progress bar is hidden on every call, whether the empty view is shown or hidden.
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * 下拉刷新
	 */
	public void pullRefresh() {
		// initialized is true while a load is running. A pull refresh during that time does
		// nothing, and the refresh header stays until the running load's messages end it.
		if (!initialized) {
			if (KasUtil.isNetworkAvailable()) {
				LoginManager loginManager = LoginManager.getInstance();			
				if (loginManager != null)
				{
					if(!loginManager.isLoggedIn()) {
						Toast.makeText(context, R.string.STR_LOGIN_NOTIFY, Toast.LENGTH_SHORT).show();		
						if (errorShown) {
							dynamicList.onRefreshComplete();
							errorShown = false;
						}
						
					}
					else
					{
						DynamicManager.getInstance().refreshDynamicList();
					}
				}
			} else {
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				if (errorShown) {
					dynamicList.onRefreshComplete();
					errorShown = false;
				}
			}
		}
	}
	
	/**
	 * @see 加载下一页
	 */
	public void loadNextPage() {
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();			
			if (loginManager != null)
			{
				if(!loginManager.isLoggedIn()) {
					if (scrollState > 0) {
						if (resumed) {
							scrollState--;
						}
						reply(scrollState);
					} else {
						showEmptyView(true, context.getString(R.string.str_inbox_login_notify));
					}
					resumed = false;
					Toast.makeText(context, R.string.STR_LOGIN_NOTIFY, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// scrollState counts the extra load-more row, so the last real item is at
					// index scrollState-2. For example, a count of 21 gives index 19, the 20th
					// item. Its updateId is where the next page starts.
					TimeLineItem item = DynamicManager.getInstance().getTimeLine(scrollState-2);
					if(item == null)
					{
						KasLog.warn("View_DynamicGroup","getTimeLineItem is null! miCount -1 = "+(scrollState -1));						
						// Without an anchor item, the load-more row is removed only when a
						// next-page load was in progress.
						if (scrollState > 0 && resumed) {
							scrollState--;
							reply(scrollState);
						}
						resumed = false;
					}
					else
					{
						String updateId = item.updateId;	
						DynamicManager.getInstance().nextPage3(updateId);
					}
				}
			}
		} else {
			// Without network, a list that has rows drops the load-more row if a load was in
			// progress. An empty list gets the no-network empty view instead.
			if (scrollState > 0) {
				if (resumed) {
					scrollState--;
				}
				reply(scrollState);
			} else {
				showEmptyView(true, context.getString(R.string.s_no_available_network));
			}
			resumed = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	
	/**
	 * @see 更新当前话题列表的加载个数
	 */
	private void updatePageCount() {
		// 整页时多留一项用于加载下一页
		if (scrollState < Integer.MAX_VALUE && scrollState % pageSize == 0 && scrollState > 0) 
		{
			// The extra row stands for the possibly unloaded next page. A count below a full
			// multiple means the server returned a short page, so hasMore becomes false.
			scrollState++;
			KasLog.debug("View_DynamicGroup", "+++++count:" + scrollState);
			hasMore = true;
		} 
		else 
		{
			hasMore = false;
		}
	}
	
	/**
	 * 列表项单击监听
	 */
	protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) 
		{
			// Position 0 is the pull-to-refresh header, so data items are offset by one.
			if (position == 0) {
				KasLog.warn("View_DynamicGroup", "onItemClick PullToRefreshListView headView");
			} else {
				TimeLineItem item = DynamicManager.getInstance().getTimeLine(position -1);
				{
					if (item != null)
					{
						// Only types "1" to "4" open the detail screen, with the item id and type
						// passed as extras. Any other type shows a toast.
						if(item.type.equalsIgnoreCase("1") || item.type.equalsIgnoreCase("3") || item.type.equalsIgnoreCase("4") || item.type.equalsIgnoreCase("2"))
						{
							Intent intent = new Intent(context, Activity_DynamicDetail.class);
							intent.putExtra("com.jalvebex.video.itemid", item.id);
							intent.putExtra("com.jalvebex.video.itemtype", item.type);
							context.startActivity(intent);
						}
						else
						{
							Toast.makeText(context, R.string.str_toast_getnewversion, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		}
	};
}
