/*
 * Shows one user's timeline list for a user id and list type passed in the launching intent, and
 * pages through items held by the shared DynamicManager. onCreate checks the extras, builds the
 * title bar and pull-to-refresh list, then requests the first page; results come back as messages
 * to onMsg2, which sets counter and pushes it to the adapter as its row count. getView reads each
 * row from DynamicManager by position. When the last page was full, counter carries one extra
 * load-more row; scrolling that row into view requests the next page. Row buttons set
 * selectedItem, which the popup menu, vote and share handlers then act on.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.capture.ActivityAlbum;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Row clicks go to onItemClick below, which opens the tapped item; popup-menu clicks use a
 * separate listener registered in initListView.
 */
public class Activity_NewProfile extends Activity_CategoryBase implements AdapterView.OnItemClickListener {
	private DynamicManager dynamicManager = null;
	private View footerContainer = null;
	private View headerContainer = null;
	private View navigationBar = null;
	/**
	 * Set to 35 in onCreate; onMsg2 drops every message unless lastPageIndex equals it, and
	 * onResume marks 35 as the active page type.
	 */
	private int pageId = 0;
	private View toolBar = null;
	/**
	 * Page size of 20; a counter that is a non-zero multiple of it means the last page came back
	 * full, so another page may exist.
	 */
	private static final int pageSize = KasUtil.parseInt("20");
	private EfficientAdapter listAdapter = null;
	/**
	 * Table name of the shared dynamic DB manager, saved in onPause so onResume can switch back if
	 * another screen changed it meanwhile.
	 */
	private String orgDBTable = null;
	private String userId = null;
	// 动态列表类型 (com.jalvebex.video.profiletype)
	private String profileType = null;
	private RelativeLayout shotLayout = null;
	private RelativeLayout albumLayout = null;
    private PullToRefreshListView listView = null;
    /**
     * True during a pull-to-refresh; the START message then leaves the row count alone, and the
     * completion handlers call onRefreshComplete and clear it.
     */
    private boolean isRefreshing = false;
    /**
     * Item last touched through a row button; vote results, share callbacks and the popup menu all
     * read it.
     */
    private TimeLineItem selectedItem = null;
    /**
     * True when the shown user id matches the stored own id; only then are the per-type refresh
     * flags in CON_DYNAMIC_REFRESH_MAP consulted.
     */
    private boolean isOwnProfile = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	context = this;
        super.onCreate(savedInstanceState);
        // When the app is not initialised, the activity closes without setting a layout.
        if(!VideoBoxApp.mbInited)
        {
        	finish();
        }
        else
        {
        	dynamicManager = DynamicManager.getInstance();
        	setContentView(R.layout.new_profile_page);
        	//获取传过来的参数
        	Bundle bundle = getIntent().getExtras();
        	String strTitle = getString(R.string.str_capture_video);
        	if(bundle != null)
        	{
        		strTitle = bundle.getString("com.jalvebex.video.videotitle");
        		userId = bundle.getString("com.jalvebex.video.userid");
        		profileType = bundle.getString("com.jalvebex.video.profiletype");
        	}
        	// Both a user id and a list type are required; with either missing or empty the
        	// activity finishes and none of the views are set up.
        	if ((userId == null) || (userId.length() == 0) ||(profileType == null)||(profileType.length() == 0))
        	{
        		KasLog.warn("Activity_NewProfile","invalild param!");
        		finish();
        	}
        	else
        	{
                isOwnProfile = userId.equals(SharedPreference_Manager.getInstance().getUserId());
                pageId = 35;
                headerImage = (ImageView)findViewById(R.id.iv_empty);
				headerImage.setOnClickListener(new View.OnClickListener() 
				{
	                @Override
	                public void onClick(View v) {
						refresh();
					}
				});
				statusText = (TextView)findViewById(R.id.tv_empty);
				loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
				// Created here when absent because the vote-complete handler writes to this map
				// without a null check.
				if (KasConfigManager.getInstance().CON_JI_LIKE_MAP == null) {
					KasConfigManager.getInstance().CON_JI_LIKE_MAP = new HashMap<String, Boolean>();
				}
				initTitleBar(strTitle);
				initListView();
				// The list and adapter must exist before loading, since the message handlers call
				// refreshCount and listView.
				loadDynamicList(userId, profileType);
        	}
        }
    }
    
    private void initListView()
    {
        // Tapping this entry opens the share-shot screen with the share menu title.
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.rl_shoting);
        layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,Activity_ShareShot.class);
				Bundle data = new Bundle();
				String strTitle = context.getString(R.string.str_menu_shareshot);
		        data.putString("com.jalvebex.video.videotitle", strTitle);
		        intent.putExtras(data);
		        startActivity(intent);
			}
		});
		shotLayout = layout;
        // Tapping this entry opens the album screen on the capture directory.
        layout = (RelativeLayout)findViewById(R.id.rl_allpic);
        layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(context, ActivityAlbum.class);
				Bundle b = new Bundle();
				b.putString("picture_folder_path", ShotManager.captureDir);
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		albumLayout = layout;
    	//list item
        listView = (PullToRefreshListView) findViewById(R.id.list);
    	listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(findViewById(R.id.rl_empty));
    	showStatus(false, null);
        listView.setNextFocusUpId(android.R.id.list);
        // reset the adapter and listeners before setting new ones
        counter = 0;
    	listAdapter = null;
    	listView.setDataAdapter((BaseAdapter) null);
    	listView.setOnItemClickListener(null);
    	listView.setOnScrollListener(null);
    	listAdapter  = new EfficientAdapter(context);
        listView.setDataAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				onListScrollState(view, scrollState);
			}
			
			public void onScroll(AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount) 
			{
				final int lastInScreen =  firstVisibleItem + visibleItemCount;
				// Fires when the extra load-more row is on screen. With 20 items,
				// incrementCounter makes count 21; once rows up to index 20 are visible, (21-1) %
				// 20 == 0 and the next page is requested. isLoadingNextPage blocks repeat requests
				// while scrolling.
				if (lastInScreen > (counter - 1) && counter > 1 //Include loading next page
							&& counter < Integer.MAX_VALUE
							&& hasMoreData
							&& (counter-1) % pageSize == 0
							&& !isLoadingMore) // Need new load.
						{
							isLoadingMore = true;
							KasLog.debug("Activity_NewProfile","=====next page node counter:" + counter);
							loadNextPage();
						}
			}
		});
        // Pull-to-refresh sets isRefreshing first, so the START message does not touch counter
        // while the old rows stay visible.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() 
			{
				isRefreshing = true;
				refresh();
			}
		});
        //弹出菜单的监听器
        showPopupMenu(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
            {
            	popupWindow.dismiss();
            	// Works on the item chosen when the menu was opened; if none is set, the click
            	// does nothing.
            	TimeLineItem item = selectedItem;
            	if(item == null)
            	{
            		return ;
            	}
            	// The menu built in menuClickListener skips entries, so a position does not map to
            	// a table index; the clicked label is matched against POPUP_MENU_ITEMS (label at
            	// o[0], Integer id at o[1]) to find the action: 1 profile, 2 reply, 3 vote bad, 4
            	// forward.
            	PopupListAdapter adpt = (PopupListAdapter)parent.getAdapter();
            	String strTitle = adpt.getNames().get(position);
            	for(Object[] o : KasGlobalDef.POPUP_MENU_ITEMS)
            	{
            		if(o[0].equals(strTitle))
            		{
            			int id1 = (Integer)o[1];
            			switch(id1)
            			{
            			case 1:
            				//to profile page
            				KasUtil.startUserProfile(context,item.user.userId);
            				break;
            			case 2:
            				//reply
            				replyItem(item);
            				break;
            			case 3:
            				//vote bad
            				voteItem(item, false);
            				break;
            			case 4:
            				//forward
            				shareTimeLineItem(item,Activity_NewProfile.class);
            				break;
            			default:
            				break;
            			}
            		}
            	}
            }});
    }
    @Override
    protected void initTitleBar(String strTitle)
    {
    	super.initTitleBar(strTitle);
		// The left button is hidden, and the right title button becomes a refresh button calling
		// refresh.
		leftButton.setVisibility(View.INVISIBLE);
		Button button = (Button) findViewById(R.id.btn_title_right);
		button.setBackgroundResource(R.drawable.btn_refresh_select);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
    }
    /**
     * 有截图时显示分享截图入口，否则隐藏
     */
    private void updateShotVisibility() 
    {
		// A null or empty screenshot list hides the share-shot entry.
		ArrayList<String> list = ShotManager.getInstance().getAllShotPaths();
		if(list != null && list.size() > 0)
		{
			shotLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			shotLayout.setVisibility(View.GONE);
		}
	}
    /**
	 * refresh the list count
	 */
	private void refreshCount(int newCount)	{
		// Does nothing before the adapter exists or after releaseViews cleared it.
		if (listAdapter != null) {
			listAdapter.setCount(newCount);
			listAdapter.notifyDataSetChanged();
		}
	}
	/**
     * 请求动态列表数据
     * @param uid
     * @param type 
     */
    private void loadDynamicList(String uid, final String type)
    {
		// Offline, the empty status shows and the row count drops to zero; logged out, a login
		// notice shows and its id is stored as the header image's tag.
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager mm = LoginManager.getInstance();
			if(mm != null)
			{
				if(!mm.isLogin())
				{
					showStatus(true, getString(R.string.str_inbox_login_notify));
					headerImage.setTag(R.string.str_inbox_login_notify);
				}
				else
				{
					// hasCache is true only for the own profile when this type's flag is set; the
					// flag is then reset to false so the forced load happens once. A type with no
					// key gets no entry added.
					boolean hasCache = (KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP != null) && isOwnProfile && KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.containsKey(profileType)
							&& KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.get(profileType);
					if((KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP != null) && isOwnProfile && KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.containsKey(profileType))
					{
						KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.put(profileType, false);
					}
					DynamicManager.getInstance().loadProfileDynamic(uid, type, null,hasCache);
				}
			}
		}
		else
		{
			showStatus(true, context.getString(R.string.s_no_available_network));
			counter = 0;
			refreshCount(counter);
		}
    }
    /**
     * 请求下一页数据
     */
    private void loadNextPage()
    {
		// On each failure path the load-more row is removed and isLoadingMore cleared, so
		// scrolling can trigger a new attempt.
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager mm = LoginManager.getInstance();
			if(mm != null)
			{
				if(!mm.isLogin())
				{
					// With rows shown, only the count is corrected; with none, the login notice is
					// shown instead.
					if(counter > 0)
					{
						//correct the real count
						if(isLoadingMore)
						{
							// Drops the load-more row added by incrementCounter, since no next
							// page will arrive.
							counter--;
						}
						refreshCount(counter);
					}
					else
					{
						showStatus(true, context.getString(R.string.str_inbox_login_notify));
					}
					isLoadingMore = false;
					Toast.makeText(context, R.string.STR_LOGIN_NOTIFY, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// counter includes the load-more row, so counter-2 is the last real item; with
					// counter 21 this reads item 19, whose pageId is passed as the cursor for the
					// next page.
					TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(counter-2);
					if(item == null)
					{
						KasLog.warn("Activity_NewProfile", "getTimeLineItem is null! miCount -1 = " + (counter-1));
					}
					else
					{
						String strPageID = item.pageId;
						DynamicManager.getInstance().loadProfileDynamicNextPage(userId,profileType, strPageID);
					}
				}
			}
		}
		else
		{
			// Same count correction as the logged-out branch, using the no-network message.
			if(counter > 0)
			{
				//correct the real count
				if(isLoadingMore)
				{
					counter--;
				}
				refreshCount(counter);
			}
			else
			{
				showStatus(true, context.getString(R.string.s_no_available_network));
			}
			isLoadingMore = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
    }
    
    /**
     * 刷新页面
     */
    private void refresh()
    {
    	// Ignored while a load is running; a logged-out user is sent to login instead of loading,
    	// and the offline toast appears only in the foreground.
    	if(!isLoadingInProgress)
    	{
    		if(KasUtil.isNetworkAvailable())
    		{
				LoginManager mm = LoginManager.getInstance();
				if((mm != null) && !mm.isLogin())  //跳转登陆页面
				{
					mm.login(false, 0, this);
				}
				else
				{
	    			DynamicManager.getInstance().loadProfileDynamic(userId, profileType, null,true);
				}
    		}
    		else
    		{
    			if(!inBackground)
    				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
    		}
    	}
    }
    @Override
	protected void onPause() 
	{
		super.onPause();
		// The table name is kept only when the activity is merely pausing, not closing.
		if(!isFinishing())
		{
			orgDBTable = DynamicManager.getInstance().getDBManager().getTableName();
		}
	}
    /**
     * 主要负责处理当页面弹起时候的数据刷新
     */
    @Override 
	protected void onResume() 
	{
    	super.onResume();
    	setPageType(35);
    	// Only the own profile checks the refresh flag; loadDynamicList then clears it.
    	if(!isOwnProfile)
    	{}else{
    	boolean hasCache = (KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP != null) && KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.containsKey(profileType)
				&&KasConfigManager.getInstance().CON_DYNAMIC_REFRESH_MAP.get(profileType);// modify的动态强制刷新
		if(hasCache)
		{ 		
			loadDynamicList(userId,profileType);
		}}
		// If another screen switched the shared DB manager to a different table, the saved one is
		// restored and the cursor requeried so rows match this list.
		if(orgDBTable != null)
		{
			DBManager_Dynamic dbm = (DBManager_Dynamic)DynamicManager.getInstance().getDBManager();
			String strTable = dbm.getTableName();
			KasLog.debug("Activity_NewProfile", "mOrgDBTable = " + orgDBTable + "  curTable = " + strTable);
			if(!orgDBTable.equals(strTable))
			{
				dbm.setTableName(orgDBTable);
				DynamicManager.getInstance().requery();
			}
		}
		// For type "4" the album entry shows only on the own profile and the share-shot entry
		// depends on stored screenshots; for every other type both are hidden.
		if(profileType != null && profileType.equals("4")){
			if(null!= userId && userId.compareTo(SharedPreference_Manager.getInstance().getUserId()) != 0){
				albumLayout.setVisibility(View.GONE);
			}
			else{
				albumLayout.setVisibility(View.VISIBLE);
			}
			updateShotVisibility();
		}else{
			albumLayout.setVisibility(View.GONE);
			shotLayout.setVisibility(View.GONE);
		}
    	kasAnalyse.logSimpleEvent("VIEW_NewProfile");
	}
    @Override
	protected void onDestroy() 
	{
    	KasLog.info("Activity_NewProfile", "onDestroy() <-----");
		// View references are dropped before the base teardown runs, and the adapter is detached
		// from the list.
		releaseViews();
		super.onDestroy();
		KasLog.info("Activity_NewProfile", "onDestroy() ----->");
	}
   /**
    * 释放资源
    */
    private void releaseViews()
	{
    	headerImage = null;
    	statusText = null;
    	loadingProgress = null;
    	headerContainer = null;
    	leftButton = null;
    	footerContainer = null;
    	navigationBar = null;
    	toolBar = null;
    	listAdapter = null;
    	orgDBTable = null;
    	userId = null;
    	profileType = null;
    	shotLayout = null;
    	albumLayout = null;
    	if(listView != null)
    	{
    		listView.setDataAdapter((BaseAdapter) null);
    		listView = null;
    	}
    	isRefreshing = false;
    	selectedItem = null;
	}
    /**
     * 处理事件
     */
	@Override
	public void onMsg2(IMsg msg)
	{
		int type = 0;
		KasLog.debug("Activity_NewProfile","onMsg type: " + msg.getType());
		// Messages meant for another page are dropped, so shared broadcasts do not change this
		// list while another page is active.
		if(lastPageIndex != pageId)
		{
			return ;
		}
		switch (msg.getType()) 
		{
		case TYPE_USERMANAGER_LOGIN:
			// On login success isOwnProfile is recomputed from the logged-in id and the list is
			// reloaded.
			if(msg.getArg1() == 0)	//登录成功
			{
				UserManager um = LoginManager.getInstance().getUserManager();
				if(um != null)
				{
					String strID = String.valueOf(um.getUserId());
					isOwnProfile = userId.equals(strID);
					loadDynamicList(userId,profileType);
				}
			}
			break;
		case TYPE_VOTETIMELINE_START:
			// isSubmitting blocks further votes and replies until the completion message arrives.
			isSubmitting = true;
			break;
		case TYPE_VOTETIMELINE_COMPLETE:
			type = msg.getArg1();
			String[] strInfo = null;
			if(msg.getObject() != null)
			{
				strInfo = (String[])msg.getObject();
			}
			isSubmitting = false; //vote completed
			
			if (type == 0) // 投票成功
			{
				//检查点赞和踩的数量是否已经服务器上一致，不一致则更新
				if((strInfo != null) && (selectedItem != null))
				{
					// strInfo holds the server's good and bad counts; only when they differ is the
					// item updated, written to the current table, marked liked under
					// "itemId_itemType", requeried and redrawn.
					if(!(selectedItem.goodCount.equals(strInfo[0]) && selectedItem.badCount.equals(strInfo[1])))
					{
						KasLog.info("Activity_NewProfile", "good="+strInfo[0] + "  bad=" + strInfo[1]);
						selectedItem.goodCount = strInfo[0];
						selectedItem.badCount = strInfo[1];
						String strTableName = DBManager_Dynamic.getInstance().getTableName();
						((DBManager_Dynamic)DBManager_Dynamic.getInstance()).updateTimeLine(selectedItem,strTableName);
						KasConfigManager.getInstance().CON_JI_LIKE_MAP.put(""+selectedItem.itemId+"_"+selectedItem.itemType, true);
						DynamicManager.getInstance().requery();
						listAdapter.notifyDataSetChanged();
					}
					else
					{
						KasLog.warn("Activity_NewProfile", "same value");
					}
				}
			} 
			else if (type == 4120) //已经投过票
			{
				// Code 4120 also marks the item as liked; the toast shows only when the activity
				// is in the foreground.
				KasConfigManager.getInstance().CON_JI_LIKE_MAP.put(""+selectedItem.itemId+"_"+selectedItem.itemType, true);
				if(!inBackground)
                    Toast.makeText( context,R.string.STR_VOTED , Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				if(!inBackground)
                    Toast.makeText( context,R.string.s_network_busy , Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_REPLYCOMMENT_COMPLETE:
			super.onMsg2(msg);
			type = msg.getArg1();
			if (type == 0) //评论回复成功
			{
				Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_UPDATESNSACCESSINFO:
			if(shareHelper != null)
			{
				// Both SNS callbacks pass the selected item's share content to the share helper.
				shareHelper.onUpdateAccessInfo(msg, 0, 0, null, selectedItem.shareContent);
			}
			break;
		case TYPE_BONDWEIBO:
			if(shareHelper != null)
			{
				shareHelper.onBindWeibo(msg, 0, 0, null, selectedItem.shareContent);
			}
			break;
		case TYPE_SNSSHARE_COMPLETE:
	    	if(shareHelper != null)
			{
				shareHelper.onShareComplete(msg,Activity_NewProfile.class);
			}
			break;
		case TYPE_GETPROFILEDYNAMICLIST_START:  //开始获取信息时被调用
			// Skipped during pull-to-refresh so existing rows stay. Otherwise counter takes the
			// start count; with 20, incrementCounter makes it 21 and the last row shows a spinner.
			if(!isRefreshing)
			{
				isLoadingInProgress = true;
				isLoadingInProgress = true;
				showLoading(isLoadingInProgress);
				counter = msg.getArg1();
				/** add a loading more item in the list    */
				incrementCounter();
				refreshCount(counter);
			}
			break;
		case TYPE_GETPROFILEDYNAMICLIST_DB_READY:
			type = msg.getArg2();
			if(type == 0)
			{
				// On success arg1 is the number of rows read from the database; a running
				// load-more first removes its extra row.
				int iDataCount = msg.getArg1();
				if(counter > 0 && isLoadingMore)
				{
					//correct the real count
					--counter;
				}
				if(iDataCount > 0) // data from the DB
				{
					DynamicManager.getInstance().requery();
				}
				else //no data
				{
					// With no rows, any refresh is ended and a count of zero shows the empty
					// message.
					if(isRefreshing)
					{
						listView.onRefreshComplete();
						isRefreshing = false;
					}
					if(counter <= 0)  /** empty message   **/
					{
						showStatus(true, context.getString(R.string.s_no_friend_dynamic));
						counter = 0;
					}
					refreshCount(counter);
					isLoadingInProgress = false;
				}
			}
			else
			{
				// Any non-zero code in arg2 empties the list and shows the empty message.
				if(isRefreshing)
				{
					listView.onRefreshComplete();
					isRefreshing = false;
				}
				showStatus(true, context.getString(R.string.s_no_friend_dynamic));
				counter = 0;
				refreshCount(counter);
				isLoadingInProgress = false;
			}
			isLoadingMore = false;
			isLoadingInProgress = false;
			// Both loading flags are cleared whatever the outcome, so the spinner always hides
			// here.
			showLoading(isLoadingInProgress | isLoadingMore);
			break;
		case TYPE_GETPROFILEDYNAMICLIST_COMPLETE:
			isLoadingInProgress = false;
			showLoading(isLoadingInProgress);
			type = msg.getArg2();
			if (type == 0) // loading data success
			{
				// The message's count replaces the local count. incrementCounter may then add the
				// load-more row.
				counter = msg.getArg1();
				// With arg1 45, counter stays 45 and hasMoreData becomes false; with 40 it becomes
				// 41, adding the load-more row. Zero or less shows the no-video status.
				if(counter <= 0)
				{
					KasLog.info("Activity_NewProfile","=====no video");
					showStatus(true, getString(R.string.s_no_video));
				}
				else
				{
					showStatus(false, null);
					KasLog.info("Activity_NewProfile","=====counter:" + counter);
					incrementCounter();
				}
				KasLog.debug("Activity_NewProfile", "check search, end search");
				refreshCount(counter);
			}
			else //error
			{
				// On error the row count is left as it was and only the network-busy status is
				// shown.
				KasLog.warn("Activity_NewProfile", "getShotList error " + type);
				showStatus(true, getString(R.string.s_network_busy));
			}
			if(isRefreshing)
			{
				listView.onRefreshComplete();
				isRefreshing = false;
			}
			isLoadingInProgress = false;
			break;
		default:
			super.onMsg2(msg);
		    break;
		}
	}
	/**
	 * 点击时打开对应的动态
	 */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
    	// Position 0 is the pull-to-refresh header, so data rows are offset by one when read from
    	// DynamicManager.
    	if(position == 0) //listView's header view pos
    	{
    		KasLog.warn("Activity_NewProfile", "onItemClick PullToRefreshListView headView");
    	}
    	else
    	{
    		TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(position-1);
    		KasUtil.openTimeLineItem(context,item);
    	}
	}

    /**
     * 对动态投票（赞或踩）
     */
    private void voteItem(TimeLineItem item, boolean isGood) 
    {
		// A second vote while one is pending is logged and dropped.
		if (isSubmitting)
		{
			KasLog.warn("Activity_NewProfile", "waiting vote");
		}
		else
		{
			KasUtil.voteTimeLine(this, isGood, item.itemId, item.itemType);
		}
	}
    /**
     * 评论某个视频的事件
     */
	private void replyItem(TimeLineItem item) 
	{
		// Ignored while a submission is pending; a logged-out user gets a login with argument 128.
		// The comment box is prefilled with the reply label, the author's nickname and a colon,
		// with empty content.
		if(!isSubmitting)
		{
    		if(KasUtil.isNetworkAvailable())
    		{
				LoginManager mm = LoginManager.getInstance();
				if(mm != null)
				{
					if(!mm.isLogin())
					{
						mm.login(false, 128, context);
					}
					else if(item != null)
					{
						String strTo = context.getString(R.string.STR_REPLY) + item.user.nickName + ":";
        				String strContent = null;
    					addComment(item.itemId,item.itemType,null,strContent,strTo);
					}
				}
    		}
    		else
    		{
    			if(!inBackground)
    				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
    		}
		}
	}
	/**
	 * 更新是否需要加载下一页
	 */
	 @Override
	protected void incrementCounter() 
	{
		// 20 becomes 21 with hasMoreData true; 0 or 45 stay unchanged with hasMoreData false. The
		// MAX_VALUE check keeps the increment from overflowing.
		if(counter < Integer.MAX_VALUE 
				&& (counter % pageSize) == 0
				&& counter > 0)
		{
			++counter;
			KasLog.info("Activity_NewProfile","+++++counter:" + counter);
			hasMoreData = true;
		}
		else
		{
			hasMoreData = false;
		}
	}
	 @Override
	 protected void onNewIntent(Intent intent)
	 {
		 super.onNewIntent(intent);
	 }
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		 super.onActivityResult(requestCode, resultCode, data);
	 }
	 /**
	  * The row count is set from outside through setCount rather than from the data; getItem and
	  * getItemId both return the position, and row data is fetched from DynamicManager per
	  * position.
	  */
	 protected final class EfficientAdapter extends BaseAdapter 
		{
			private LayoutInflater inflater = null;
			private int itemCount = 0;
			private DynamicAdapterTool adapterTool = null;
			public EfficientAdapter(Context context) 
			{
				inflater = LayoutInflater.from(context);
				adapterTool = new DynamicAdapterTool(context);
			}
			public int getCount() {
				return itemCount;
			}
			public void setCount(int count) {
				itemCount = count;
			}
			public Object getItem(int position) {
				return position;
			}
			
			public long getItemId(int position) {
				return position;
			}     
			/**
			 * Reads the row position from the view's tag and selects that item. The forward entry
			 * (id 4) appears only for types 2, 4, 102 and 202; the profile entry (id 1) is dropped
			 * for the user's own items or an empty author id.
			 */
			private View.OnClickListener menuClickListener = new View.OnClickListener(){
				
				@Override
				public void onClick(View v) {
					ArrayList<String> list = new ArrayList<String>();
					Integer position = (Integer)v.getTag();
					selectedItem = DynamicManager.getInstance().getTimeLineItem(position);
					//只有这几类动态显示转发按钮
            		boolean bCanForward = ((selectedItem.itemType != null) &&
            				(selectedItem.itemType.equals("2")
            				|| selectedItem.itemType.equals("4")
            				|| selectedItem.itemType.equals("102") 
            				|| selectedItem.itemType.equals("202")));
            		//如果是自己发的消息，则不显示跳转到用户中心按钮
            		boolean bShowProfile = (selectedItem.user.userId != null) && (selectedItem.user.userId.length() > 0)
            				&& !selectedItem.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
					for(Object[] o : KasGlobalDef.POPUP_MENU_ITEMS)
					{
						if((!bCanForward && o[1].equals(4))
								|| (!bShowProfile && o[1].equals(1)))
						{
							continue;
						}
						list.add((String)o[0]);
					}
            		togglePopup(v, 0, 0, list);  
				}
			};
			/**
			 * Tapping the forward area shares the item at the tagged position.
			 */
			private View.OnClickListener shareClickListener = new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Integer position = (Integer)v.getTag();
					TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(position);
					KasUtil.shareTimeLineItem(context, item);
				}
			};

			public View getView(int position, View convertView, ViewGroup parent) 
			{
				DynamicAdapterTool.ViewHolder holder;
	            // Listeners are attached only when a row is first inflated; recycled rows get
	            // their holder back from the view's tag.
	            if (convertView == null) 
	            {
					holder = new DynamicAdapterTool.ViewHolder();
					convertView = inflater.inflate(R.layout.dynamic_page_newlist_item, null);
					adapterTool.initHolder(holder, convertView);
					holder.goodView.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							Integer position = (Integer)v.getTag();
							selectedItem = DynamicManager.getInstance().getTimeLineItem(position);
							voteItem(selectedItem, true);
						}});
					// Opens the forwarding user's timeline, only when that user and id are
					// present.
					holder.forwardLayout.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							Integer position = (Integer)v.getTag();
							TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(position);
							if(item != null && item.forwardUser != null && item.forwardUser.userId != null)
							{
								Intent intent = new Intent();
								intent.setClass(context, Activity_UserInfoDynamic.class);
								intent.putExtra("com.jalvebex.video.userid", item.forwardUser.userId);
								context.startActivity(intent);
							}
						}});
					holder.moreView.setOnClickListener(menuClickListener);
					holder.forwardLayout.setOnClickListener(shareClickListener);
				} 
	            else 
	            {
	            	holder = (DynamicAdapterTool.ViewHolder) convertView.getTag();
				}
	            bindHolder(holder, position);
				return convertView;
			}
		
			/**
			 * Bind holder with data.
			 */
			protected void bindHolder(DynamicAdapterTool.ViewHolder holder, final int position) {
				// The last row is the load-more row when more data is expected and itemCount-1 is
				// a multiple of 20; with itemCount 21, position 20 shows the spinner and hides the
				// item layout.
				boolean isLoadingRow = (position > 0) 
						&& (position == itemCount-1)
						&& (position < Integer.MAX_VALUE)
						&& (hasMoreData)
						&& ((itemCount-1) % pageSize) == 0;
				if(isLoadingRow) 
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlView.setVisibility(View.VISIBLE);
					holder.dynamicLayout.setVisibility(View.GONE);
					holder.itemLayout.setPadding(0, 0, 0, 0);
				}
				else
				{
	    			// Every other row is filled from the item at the same position in
	    			// DynamicManager.
	    			TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(position);
	    			adapterTool.bindData(holder, position, item);
				}
			}
		}
}
