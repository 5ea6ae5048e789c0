/*
 * Shows a timeline of dynamic items in a pull-to-refresh list whose rows are read by index from
 * DynamicManager. Loading is asynchronous. requestDynamic, refreshList and loadNextPage ask
 * DynamicManager for data, or fall back to the local dynamic database, and results arrive as
 * messages in onMsg2. onMsg2 sets the inherited counter, adds a footer row after a full page and
 * pushes the count into the adapter. The adapter knows only a row count and fetches each
 * TimeLineItem by position when binding. Row buttons store selectedItem, which the popup actions,
 * the vote result and the share callbacks then read.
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
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.DynamicAdapterTool;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class Activity_FriendDynamic extends Activity_CategoryBase{
	private PullToRefreshListView listView8 = null;
	/**
	 * Database key captured in onPause; onResume uses it to point the shared DBManager_Dynamic
	 * back at this screen's data.
	 */
	private String savedAccount = null;
	private DynamicAdapter adapter6 = null;
	/**
	 * Set by a row's more or like button; the popup action handler, the vote result and the share
	 * callbacks all act on it, so it must be set before those run.
	 */
	private TimeLineItem selectedItem = null;
	private Button rightButton2 = null;
	/**
	 * Rows per server page; a count that is a whole multiple of this marks a full page that may
	 * have more after it, which drives both the footer row and the next-page trigger.
	 */
	private final static int pageSize2 = KasUtil.toInt("20");
	/**
	 * True while a user pull-to-refresh is in flight; the load handlers use it to skip the START
	 * handling and to call refreshComplete and clear it when loading ends.
	 */
	private boolean refreshing;
	
	private final View.OnClickListener rightButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.ab_align_right:
                	openMyDynamic();
                    break;
                default:break;
            }
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		setContentView(R.layout.activity_friend_dynamic_page);
		initViews();
		
		Intent i = getIntent();
		// The flag is passed on as DynamicManager's refresh argument when the user is online and
		// logged in.
		boolean mbRefresh = i.getBooleanExtra("com.jalvebex.video.refresh", false);
		loadList(mbRefresh);
	}
    
   	private void initViews(){
   		headerImage  = (ImageView)findViewById(R.id.iv_empty);
   		statusText = (TextView)findViewById(R.id.tv_empty);
   		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);

   		listView8 = (PullToRefreshListView)findViewById(R.id.dynamic_list);
   		listView8.setEmptyView(findViewById(R.id.empty_view));
   		adapter6 = new DynamicAdapter(context);
   		listView8.setRefreshAdapter(adapter6);
   		listView8.setEmptyView(findViewById(R.id.rl_empty));
   		
   		listView8.setRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before refreshList so the START message handler leaves counter and the
				// visible rows alone during a pull-to-refresh.
				refreshing = true;
				refreshList();
			}
   		});
   		
   		listView8.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setScrollState(view, scrollState);
			}
			@Override
			public void onScroll(AbsListView view, final int firstVisibleItem,
					final int visibleItemCount, final int totalItemCount)
			{
				final int lastItem = counter - 1;
				// Fires only when the footer row is on screen: with a page size of 20 and counter
				// 21 (20 items plus the footer), lastItem is 20, 20 % 20 is 0 and batchReached is
				// true, so reaching row 20 loads the next page. hasMoreData is set first so later
				// scroll events do not request again.
				if(firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE && batchReached && lastItem % pageSize2 == 0 && !hasMoreData){
					hasMoreData = true;
					loadNextPage();
				}
			}
   		});
   		
   		listView8.setOnItemClickListener(itemClickListener2);
   		// Created here if absent because the vote handlers in onMsg2 put into this map without a
   		// null check.
   		if (KasConfigManager.getInstance().switchMap == null) {
			KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
		}
   		
   		// Handles a choice in the popup built by moreClickListener; selectedItem was set by that
   		// click, and a null item ends the action.
   		showPopupMenu( new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popupWindow.dismiss();
				TimeLineItem item = selectedItem;
				if (item == null) {
					return;
				}
				final PopupListAdapter adapter = (PopupListAdapter)parent.getAdapter();
				final String s = adapter.getNames().get(position);
				// Actions are matched by the displayed name (entry 0) and dispatched on the
				// numeric code (entry 1): 1 opens the profile, 2 replies, 3 votes the line down,
				// 4 shares.
				for (final Object[] i : KasGlobalDef.commentActions) {
					if (i[0].equals(s)) {
						switch ((Integer) i[1]) {
							case 1:
								KasUtil.openUserProfile(context, item.user.userId);
								break;
								
							case 2:
								replyItem(item);
								break;
								
							case 3:
								openItemDetail(item, false);
								break;
								
							case 4:
								shareItem(item);
								break;
						}
					}
				}
			}
		} );
   		initTitleBar();
   	}
   	
   	private void initTitleBar(){
   		countText = (TextView)findViewById(R.id.tv_title);
   		countText.setOnClickListener(backClickListener);
   		countText.setText(getResources().getString(R.string.friend_dynamic_title));
   		// The null check makes the right button setup run only the first time.
   		if(rightButton2 == null){
   			findViewById(R.id.ab_divider).setVisibility(View.VISIBLE);
   			rightButton2 = (Button)findViewById(R.id.ab_align_right);
   			rightButton2.setVisibility(View.VISIBLE);
   			rightButton2.setText(R.string.my_self_dynamic_title);
   			rightButton2.setOnClickListener(rightButtonClickListener);
   		}
   	}
   	
   	private void openMyDynamic(){
   		// Offline shows a toast unless the screen is in the background; logged out starts login;
   		// otherwise opens the profile for the logged-in user's id.
   		if(KasUtil.isNetworkAvailable()){
   			LoginManager loginManager = LoginManager.getInstance();
   			if(loginManager != null){
   				if(!loginManager.isLoggedIn()){
   					loginManager.login(false, 0, context);
   				}else{
   					UserManager userManager = loginManager.getUserManager();
   					if(userManager == null)
   					{
   						KasLog.error("View_Dynamic", "UserManager is null!");
   					}else{
   						String account = String.valueOf(userManager.getUserId());
   						KasUtil.openProfile(context, account, (Bundle) null);
   					}
   				}
   			}
   		}else{
   			if(!inBackground)
   				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
   		}
   	}
   	
   	private void shareItem(TimeLineItem item){
		if(KasUtil.isNetworkAvailable()){
			LoginManager loginManager = LoginManager.getInstance();
			if(loginManager != null){
				if(!loginManager.isLoggedIn()){
					loginManager.login(false, 0, context);
				}else{
					// Items without text are refused with a toast.
					if(item == null || item.content == null || item.content.length() <= 0){
						Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
					}else{
						if(shareHelper==null)
							shareHelper = new KasShare(context, Activity_FriendDynamic.class);
						String tn = null;
						String cid = null;
						boolean isAuthor = false;
						// Types 2, 102 and 202 take the thumbnail and id from the video, type 4
						// from the picture (formatted for the thumbnail, raw for the id); other
						// types share with both left null.
						if(item.type != null && (item.type.equals("2") || item.type.equals("4")
								|| item.type.equals("102") ||  item.type.equals("202"))){
							if(item.type.equals("2") || item.type.equals("102") || item.type.equals("202")){
								if(item.video != null){
									tn = item.video.thumbnailUrl;
									cid = item.video.imageUrl;
								}
							}else{
								// A type 4 item with status "-2" is refused.
								if(item.status != null && item.status.equals("-2")){
									Toast.makeText(context, R.string.str_notsupport_opt, Toast.LENGTH_SHORT).show();
									return;
								}
								if(item.picture != null){
									tn = KasUtil.formatUrl(item.picture.url);
									cid = item.picture.url;
								}
							}
						}
						if(item.user != null && item.user.userId != null){
							// Marks the share as the user's own when the item's author matches the
							// stored account.
							isAuthor = item.user.userId.equals(SharedPreference_Manager.getInstance().getAccount());
						}
						shareHelper.setShareContent(item.id, item.type, item.content, item.title, null, tn, isAuthor, true, cid);
					}
				}
			}
		}else{
			if(!inBackground)
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
   	
   	private void replyItem(TimeLineItem item){
   		// The checks run in order: dirty data, no network, not logged in (login request code 128),
   		// then a null item; each ends the method.
   		if(isDataDirty)
   			return;
   		if(!KasUtil.isNetworkAvailable()){
   			if(!inBackground)
   				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
   			return;
   		}
   		LoginManager loginManager = LoginManager.getInstance();
   		if (loginManager != null) {
   			if (!loginManager.isLoggedIn()) {
   				loginManager.login(false, 128, context);
   				return;
   			}
   			
   			if (item == null) 
				return;
			// The dialog hint is the reply label followed by the author's name and a colon.
			final String hint = new StringBuilder(context.getString(R.string.STR_REPLY)).append(item.user.name).append(":").toString();
   			KasUtil.openReplyDialog(context, item.id, item.type, null, null, hint);
   		}
   	}
   	
	@Override
	protected void onResume() {
		super.onResume();
		// The shared DBManager_Dynamic key may be switched by another screen while this one is
		// paused; if it changed, restore this screen's key and re-query so rows read by position
		// come from this list again.
		if(savedAccount != null && savedAccount.length()>0){
			String tempaccount = ((DBManager_Dynamic)DBManager_Dynamic.getInstance()).getCurrentAccount();
			if(tempaccount != null){
				if(!tempaccount.equals(savedAccount)){
					((DBManager_Dynamic)DBManager_Dynamic.getInstance()).setDynamicKey(savedAccount);
					DynamicManager.getInstance().query();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		savedAccount =  ((DBManager_Dynamic)DBManager_Dynamic.getInstance()).getCurrentAccount();
	}
   	
   	private void loadList(boolean refresh){
		requestDynamic(refresh);
    	kasAnalyse.logSimpleEvent("VIEW_DynamicGroup");
	}

    private void requestDynamic(boolean refresh){
    	String uid = null;
    	// Online and logged in fetches from DynamicManager; offline or logged out falls back to
    	// cached rows and shows a status text only when there are none.
    	if(KasUtil.isNetworkAvailable()){
			LoginManager loginManager = LoginManager.getInstance();
			if(loginManager != null){
				if(!loginManager.isLoggedIn()){
					if(!loadCachedDynamic())
						showStatus(true, getString(R.string.str_inbox_login_notify));
				}else{
					uid = SharedPreference_Manager.getInstance().getAccount();
					DynamicManager.getInstance().loadDynamicList(uid, null, refresh);
				}
			}
		}else{
			if(!loadCachedDynamic())
				showStatus(true, context.getString(R.string.s_no_available_network));
		}
    }
    
    private boolean loadCachedDynamic() {
		String uid = SharedPreference_Manager.getInstance().getAccount();
		// The table name comes from the stored account, so an empty account means no cache.
		if (uid == null || uid.length() == 0) {
			return false;
		}
		String tablename = DBManager_Dynamic.getDynamicTable(uid);
		DBManager_Dynamic dbManager = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
		if (dbManager.hasRows(tablename)) {
			dbManager.setDynamicKey(tablename);
			int count = dbManager.getCurrentCount();
			// Posts the same completion message a fetch would, carrying the row count, so onMsg2
			// shows the cached rows through its normal success path.
			Msg msg = new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE, count, 0,	null);
			MsgManager.getInstance().sendMessage(msg);
			return true;
		}
		return false;
	}
    
    /**
     * The adapter holds only a row count, so this is how list size changes reach the screen; rows
     * are read from DynamicManager when bound.
     */
    public void updateCount(int size){
    	if (adapter6 != null) {
			adapter6.setCount(size);
			adapter6.notifyDataSetChanged();
		}
    }
    
    @Override
    public void onMsg2(IMsg msg){
    	KasLog.info("View_Dynamic", "onMsg type" + msg.getType());
		switch (msg.getType()) {
			case TYPE_VOTETIMELINE_START:
				// While set, openItemDetail refuses new votes until the COMPLETE message clears
				// it.
				isNetworkReady = true;
				break;
			case TYPE_VOTETIMELINE_COMPLETE:{
					// The data holds the new good and bad counts in that order. When they differ
					// from selectedItem's, they are written to the item and its table, the item's
					// id_type key is flagged in switchMap, and the list is re-queried and redrawn.
					int iRet = msg.getCode();
					String[] ret = null;
					if(msg.getData() != null){
						ret = (String[])msg.getData();
					}
					isNetworkReady = false;
					if (iRet == 0) {
						if (ret != null && selectedItem != null) {
							if(selectedItem.goodCount.equals(ret[0]) && selectedItem.badCount.equals(ret[1])){
								KasLog.error("View_Dynamic", "same value");
							}else{
								KasLog.debug("View_Dynamic", "good="+ret[0] + "  bad="+ret[1]);
								selectedItem.goodCount = ret[0];
								selectedItem.badCount = ret[1];
								String tablename =  DBManager_Dynamic.getInstance().getCurrentAccount();
								((DBManager_Dynamic)DBManager_Dynamic.getInstance()).updateTimeLine(selectedItem, tablename);
								KasConfigManager.getInstance().switchMap.put(
										selectedItem.id + "_"
												+ selectedItem.type, true);
								DynamicManager.getInstance().query();
								adapter6.notifyDataSetChanged();
							}
						}
					} else if (iRet == 4120) {
						// already voted
						KasConfigManager.getInstance().switchMap.put(selectedItem.id + "_" + selectedItem.type,
								true);
						if (!inBackground) {
							Toast.makeText(context, R.string.STR_VOTED,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if (!inBackground){
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
				}break;
			// Reply messages are left to the base activity.
			case TYPE_REPLYCOMMENT_START:
			case TYPE_REPLYCOMMENT_COMPLETE:
				super.onMsg2(msg);
				break;
			// These share callbacks pass selectedItem's content, so they rely on the item picked
			// before sharing.
			case TYPE_UPDATESNSACCESSINFO:
				if(shareHelper != null)
					shareHelper.onUpdateAccessInfoComplete(msg, 0, 0, null, selectedItem.content);
				break;
			case TYPE_SNSSHARE_COMPLETE:
				if(shareHelper != null)
					shareHelper.onShareComplete(msg, Activity_FriendDynamic.class);
				break;
			case TYPE_BONDWEIBO:
				if(shareHelper != null)
					shareHelper.onBindComplete(msg, 0, 0, null, selectedItem.content);
				break;
			case TYPE_FORWARD_START:
				Toast.makeText(context, R.string.str_forward_start, Toast.LENGTH_SHORT).show();
				break;
			case TYPE_FORWARD_COMPLETE:
				if(msg.getExtra() == 0){
					Toast.makeText(context, R.string.str_forward_success, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, R.string.str_forward_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_GETDYNAMICLIST_START:{
				// Ignored during pull-to-refresh. Otherwise the code becomes counter: zero shows
				// the loading view, and a non-zero value is shown at once, with a footer row added
				// for a full page. isPaused blocks refreshList until loading ends.
				if(!refreshing){
					isPaused = true;
					counter = msg.getCode();
					if(counter == 0){// first time
						showLoading(true);
					}else{
						incrementCounter();
						updateCount(counter);
					}
				}	
			}break;
			case TYPE_GETDYNAMICLIST_DB_READY:{ 
				// read cache
				if(msg.getExtra() == 0){
					int iTemp = msg.getCode();
					if(counter > 0 && hasMoreData)
						counter --;
					if(iTemp > 0){
						DynamicManager.getInstance().query();
					}else{
						if(refreshing){
							listView8.refreshComplete();
							refreshing = false;
						}	
						if(counter > 0)
							updateCount(counter);
						else 
							showStatus(true, getString(R.string.s_no_friend_dynamic));
						isPaused = false;
						hasMoreData = false;
						isLoadingInProgress = false;
					}
				}else{
					// Any other extra ends loading the same way without dropping the footer row.
					if(counter > 0)
						updateCount(counter);
					else 
						showStatus(true, getString(R.string.s_no_friend_dynamic));
					isPaused = false;
					if(refreshing){
						listView8.refreshComplete();
						refreshing = false;
					}
					hasMoreData = false;
					isLoadingInProgress = false;
				}
			}break;
			case TYPE_GETDYNAMICLIST_COMPLETE:{
				// Extra 0 is success and the code is the row count; with a page size of 20, code
				// 40 becomes counter 41 with a footer, while code 35 stays 35 with none.
				int iTemp = msg.getExtra();
				hasMoreData = false;
				isLoadingInProgress = false;
				if (iTemp == 0) {
					counter = msg.getCode();
					if (counter <= 0) {
						KasLog.debug("View_Dynamic", "=====no video");
						showStatus(true, getString(R.string.s_no_friend_dynamic));
					}
					else{
						showStatus(false, null);
						KasLog.debug("View_Dynamic", "=====count:" + counter);
						incrementCounter();
					}
					if(KasConfigManager.getInstance().valueMap != null && KasConfigManager.getInstance().valueMap.containsKey("6"))
						KasConfigManager.getInstance().valueMap.put("6", "0");
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));
					KasLog.info("View_Dynamic", "check search, end search");
					updateCount(counter);
					if(refreshing){
						listView8.refreshComplete();
						refreshing = false;
					}
					isPaused = false;
				}
				else {
					handleLoadFailure(msg);
				}
			}break;
			default:break;
		}
    }
    
    private void handleLoadFailure(IMsg msg){
		// With no rows yet, the failure replaces the list with a status. Codes 501 to 504 show
		// network busy when a wifi or mobile link is flagged and no-wifi otherwise; any other code
		// shows the empty text.
		if (counter <= 0) {
			int extra = msg.getExtra();
			// network error codes
			if(extra == 504 || extra == 503
					|| extra == 501 || extra == 502){
				if(KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected){
					showStatus(true, getString(R.string.s_network_busy));
				}else{
					showStatus(true, getString(R.string.s_no_wifi));
				}
			}else
				showStatus(true, getString(R.string.s_no_friend_dynamic));
		} else {
			KasLog.info("View_Dynamic", "next page time out");
			if(!inBackground)
				Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			// With rows already shown, only the next page failed: the list scrolls back one row
			// off the footer, and hasMoreData is cleared so reaching the footer again retries.
			int selection = listView8.getFirstVisiblePosition();
			listView8.setSelection(selection - 1);
			hasMoreData = false;
			isPaused = false;
		}

		if(refreshing){
			listView8.refreshComplete();
			refreshing = false;
		}
		isPaused = false;
    }

    /**
	 * 返回刷新,设置刷新界面
	 */
	public void  refreshList(){
		// Does nothing while isPaused is set by a load in progress; logged out or offline end the
		// pull animation at once.
		if(!isPaused){
		  	if(KasUtil.isNetworkAvailable()){
				LoginManager loginManager = LoginManager.getInstance();
				if(loginManager != null){
					if(!loginManager.isLoggedIn()){
						if(refreshing){
							listView8.refreshComplete();
							refreshing = false;
						}
						loginManager.login(false, 0, context);
					}else{
						String tableName = SharedPreference_Manager.getInstance().getAccount();
						DynamicManager.getInstance().loadDynamicList(tableName, null, true);
					}
				}
			}else{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				if(refreshing){
					listView8.refreshComplete();
					refreshing = false;
				}
			}	
		} 
	}
	/**
	 * 取下一页数据
	 */
	public void  loadNextPage(){
		String uid = null;
		if(KasUtil.isNetworkAvailable()){
			LoginManager loginManager = LoginManager.getInstance();
			if(loginManager != null){
				if(!loginManager.isLoggedIn()){
					// Logged out drops the footer row if a page was pending and keeps the current
					// rows, or shows the login prompt when there are none.
					if(counter > 0){
						if(hasMoreData)
							counter--;
						updateCount(counter);
					}else
						showStatus(true, context.getString(R.string.str_inbox_login_notify));
					hasMoreData = false;
					Toast.makeText(context, R.string.STR_LOGIN_NOTIFY, Toast.LENGTH_SHORT).show();
				}else{
					uid = SharedPreference_Manager.getInstance().getAccount();
					// counter includes the footer row, so counter - 2 is the last real item;
					// counter 21 reads item 19, whose timeLineId is the cursor for the next page.
					TimeLineItem temp = DynamicManager.getInstance().getTimeLineItem(counter - 2);
					if (temp == null) {
						KasLog.error("View_Dynamic",
								"getTimeLineItem is null! miCount -1 = "
										+ (counter - 1));
					} else {
						String pmileid = temp.timeLineId;
						DynamicManager.getInstance().nextPage3(uid, pmileid);
					}
				}
			}
		}else{
			if(counter > 0){
				if(hasMoreData)
					counter--;
				updateCount(counter);
			}else
				showStatus(true, context.getString(R.string.s_no_available_network));
			hasMoreData = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	// a full page gets one extra row for the "load more" footer
	@Override
	protected void incrementCounter(){
		// With a page size of 20, counter 40 becomes 41 with batchReached true; 35 or 0 stay as
		// they are with batchReached false, so no footer is shown or requested.
		if(counter < Integer.MAX_VALUE && counter % pageSize2 == 0 && counter > 0){
			counter += 1;
			KasLog.debug("View_Dynamic", "+++++count:" + counter);
			batchReached = true;
		}else{
			KasLog.debug("View_Dynamic","already last page");
			batchReached = false;
		}	
	}
	
   	private void openItemDetail(TimeLineItem item, boolean bGood) { 
		// The vote START and COMPLETE messages set and clear isNetworkReady, so a second vote is
		// refused while one is pending. bGood true opens the detail page; false calls voteTimeline
		// with false for the item's line id and type.
		if (!isNetworkReady && item != null) {
			if (bGood)
				KasUtil.openDetailPage(context, bGood, item.id, item.type);
			else
				KasUtil.voteTimeline(context, false, item.lineId, item.lineType);
		} else {
			KasLog.error("View_Dynamic", "waiting vote");
		}
	}
   	
	/**
	 * Holds only a row count set through updateCount; getItem and getItemId return the position,
	 * and each row's data is fetched from DynamicManager by position when bound.
	 */
	public final class DynamicAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private DynamicAdapterTool adapterTool = null;
		private int count = 0;

		public DynamicAdapter(Context context) {
			this.inflater = LayoutInflater.from(context);
			adapterTool = new DynamicAdapterTool(context);
		}

		@Override
		public int getCount() {
			return count;
		}
		
		public void setCount(int count){
			this.count = count;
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
			DynamicAdapterTool.ViewHolder holder = null;
			// Listeners are attached only when a row is first inflated, and they read the row
			// index from the clicked view's tag when clicked.
			if (convertView == null) {
				holder = new DynamicAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.dynamic_page_newlist_item, null);
				adapterTool.bindViews(holder, convertView);
				holder.emptyImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshList();
					}
				});
				holder.goodView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						selectedItem = DynamicManager.getInstance().getTimeLineItem(pos);
						openItemDetail(selectedItem, true);
					}
				});
				holder.forwardLayout.findViewById(R.id.tv_forward).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int pos = (Integer) v.getTag();
						TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(pos);
						if(item != null && item.forwardUser != null && item.forwardUser.userId != null){
							KasUtil.openProfile(context, item.forwardUser.userId , (Bundle) null);
						}
					}
				});
				holder.moreView.setOnClickListener(moreClickListener);
				holder.thumbnail.setOnClickListener(detailClickListener);
			} else {
				// A recycled row gets its holder back from the view's tag.
				holder = (DynamicAdapterTool.ViewHolder)convertView.getTag();
			}

			bindItem(holder, position);
			return convertView;
		}

		protected void bindItem(DynamicAdapterTool.ViewHolder holder, int position) {
			// The last row is the footer only after a full page: with count 21, position 20
			// qualifies since 20 % 20 is 0; with count 35, no row does. The footer shows the
			// loading bar and hides the item body.
			isLoadingMore = (position > 0) && (position == count - 1) && (position < Integer.MAX_VALUE) 
					&& batchReached && ((count - 1) % pageSize2 == 0);
			if (isLoadingMore) {
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlView.setVisibility(View.VISIBLE);
				holder.dynamicLayout.setVisibility(View.GONE);
				holder.itemLayout.setPadding(0, 0, 0, 0);
			} else {
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlView.setVisibility(View.GONE);
				holder.emptyLayout.setVisibility(View.GONE);
				final TimeLineItem timeLineItem = DynamicManager.getInstance().getTimeLineItem(position);
				adapterTool.bindDynamic(holder, position, timeLineItem);
			}
		}
		
		private View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				selectedItem = DynamicManager.getInstance().getTimeLineItem(pos);
				// Share (code 4) is offered only for types 2, 4, 102 and 202. The profile action
				// (code 1) is offered only when the author has an id other than the stored
				// account.
				boolean notShowShare = !(selectedItem.type != null && (selectedItem.type.equals("2")
						|| selectedItem.type.equals("4") || selectedItem.type.equals("102")
						|| selectedItem.type.equals("202")));
				boolean notShowUserProfile = selectedItem.user.userId == null || selectedItem.user.userId.length() <= 0 || selectedItem.user.userId.equals(SharedPreference_Manager.getInstance().getAccount());
				ArrayList<String> list = new ArrayList<String>();
				int length = KasGlobalDef.commentActions.length;
				for(int i = 0; i < length; i++){
					if(notShowShare && KasGlobalDef.commentActions[i][1].equals(4))
						continue;
					if(notShowUserProfile && KasGlobalDef.commentActions[i][1].equals(1))
						continue;
					list.add((String)KasGlobalDef.commentActions[i][0]);
				}
				togglePopup(v, 0, 0, list);
			}
		};
		
		private View.OnClickListener detailClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				TimeLineItem item = DynamicManager.getInstance().getTimeLineItem(pos);
				KasUtil.playTimeLineItem(context, item);
			}
		};
	}
	
	protected AdapterView.OnItemClickListener itemClickListener2 = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions run one ahead of timeline indices, so position 1 opens item 0.
			TimeLineItem li = DynamicManager.getInstance().getTimeLineItem(position - 1);
			KasUtil.openDynamicDetail(context, li);
		}
	};
}
