/*
 * Shows a user's follow, fans and blacklist relations as three swipeable pull-to-refresh lists.
 * Each row has a popup menu to follow or unfollow, send a private message, or move the user into
 * or out of the blacklist. The first load is posted through handler4 from onCreate and goes to
 * FriendManager. Results come back as MsgManager messages handled in onMsg2, which sets the row
 * count that MyAdapter reads, while each row's data is fetched from FriendManager by position. The
 * counter, hasMoreData, batchReached, baseCount and extraCount fields are shared by onMsg2,
 * onScroll and MyAdapter.getView to decide when a trailing "load more" row appears and when the
 * next page is requested.
 */
package com.jalvebex.video.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Each tab's list sends its scroll, item-click and pull-to-refresh callbacks here through
 * View_Friend.bindViews. Login callbacks requested with code 135 also return to this activity, and
 * list, message and relation results arrive in onMsg2.
 */
public class Activity_Friend extends Activity_CategoryBase implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
/// static
	private static final String TAG = KasLog.identity("Activity_Friend");
	// 每个tab: 标题, tab序号, 关系类型
	private final static Object[][] tabItems = {
		{ KasConfigManager.application.getString(R.string.STR_FOLLOW), 0, 1 },
		{ KasConfigManager.application.getString(R.string.STR_FANS), 1, 2 },
		{ KasConfigManager.application.getString(R.string.STR_BLACKLIST), 2, 4 } };

/// UI
	private Button searchButton = null; // 搜索
	
/// data
	private String userId = null; // userid of friend list
	// 弹出menu内容的adapter2
	private PopupItemListAdapter popupAdapter2 = null;
	// 弹出menu
	PopupWindow popupWindow2 = null;
	// 弹出menu内容
	ArrayList<FriendMenuItem> menuItems = null;
	// 弹出menu对应的数据
	private RelationItem selectedItem = null;
	
/// internal
	private View_Friend currentView = null;
	/**
	 * Holds the FriendManager database table name captured in onPause when the activity is not
	 * finishing, and is compared in onResume. It is never set back to null, so after the first
	 * such pause onResume always takes the table-restore branch rather than the isPaused branch.
	 */
	private String savedTable = null; // 暂存切换前的DBManager_Friend的table
	
	/**
	 * override members
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_page);
		// When the app has not finished initialising, the activity closes at once and initViews
		// and the first load are skipped, so onDestroy can run with no tab views built.
		if (!VideoBoxApp.mbInited) {
			finish();
			return;
		}
		context = this;
		// get user id
		userId = getIntent().getExtras().getString("com.jalvebex.video.userid");
		// onMsg2 compares selectedIndex with lastPageIndex and acts only while they match;
		// onResume passes the same value 20 to setPageType.
		selectedIndex = 20;
		initViews();
		// The first load is posted to handler4 rather than called directly, so loadCurrentList
		// runs on a later pass of the main loop, after onCreate has returned.
		handler4.sendEmptyMessage(1); // 获取初始数据
	}
	
	/**
	 * Releases every cached tab view by page index, then drops the pager, the cache and the
	 * message editor dialog. The null checks cover an activity that finished in onCreate before
	 * initViews built anything.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (viewPager != null) {
			for (int i = 0; i < tabItems.length; i++) {
				View_Friend mvf = (View_Friend) viewCache.get(i);
				if (mvf != null) {
					mvf.release();
				}
			}
			viewPager = null;
		}
		if (viewCache != null) {
			viewCache.clear();
			viewCache = null;
		}
		
		if( editorDialog3 != null )
		{
			editorDialog3.release();
			editorDialog3 = null;
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The table name is saved only when the activity is being hidden, not finished, so
		// onResume can tell whether the shared friend database was pointed at another table in the
		// meantime.
		if (!isFinishing()) {
			savedTable = FriendManager.getInstance().getDatabase().getTableName();
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(20);
		if (savedTable != null) { // 在其他页面设置过DBManager_Friend的table
			DBManager_Friend db = (DBManager_Friend) FriendManager.getInstance().getDatabase();
			String curTable = db.getTableName();
			KasLog.info(TAG, "mOrgDBTable = " + savedTable + "  curTable = " + curTable);
			// Only a table that differs is restored, and a fresh query then runs on the restored
			// table.
			if (!savedTable.equals(curTable)) {
				db.setTableName(savedTable);
				FriendManager.getInstance().query();
			}
		} else if (isPaused) {
			// This branch runs only while savedTable is still null. isPaused is set when a list
			// load starts and cleared when it completes, so if it is still set the list is
			// requeried from the database, or shows the no-data state when the database is empty.
			DBManager_Friend db = (DBManager_Friend) FriendManager.getInstance().getDatabase();
			if (db.hasData()) {
				FriendManager.getInstance().query();
			} else {
				this.showEmptyState(true, this.getString(R.string.STR_NO_DATA));
				// Clearing the flag keeps a later resume from showing the empty state again.
				isPaused = false; // 避免再次查询
			}
		}
		kasAnalyse.logSimpleEvent("VIEW_Friend");
	}
	
	/**
	 * 处理MsgManager发送的消息 该方法执行在ui线程，onPause，onStop等状态下不会被调用
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are dropped unless this page is the selected one (see onCreate). Each list case
		// below also compares currentView's relation type with the message data, so a result for
		// another tab is ignored.
		if (selectedIndex != lastPageIndex) {
			return;
		}
		switch (msg.getType()) {
			case TYPE_GETRELATIONLIST_START:
				counter = msg.getCode(); // 数据条数(进入界面时若数据库有数据则返回数据库数据条数)
				// While a pull-to-refresh is running, the list is not switched to the loading
				// view. A null data value would fail the Integer unboxing below, so it is skipped
				// as well.
				if (currentView.isLoading() || msg.getData() == null) {
					break;
				}
				int type = (Integer) msg.getData();
				if (currentView.getType() != type) {
					break;
				}
				// isPaused marks a load in progress. refreshList ignores pulls until COMPLETE or
				// DB_READY clears it, and onResume requeries if it is still set.
				isPaused = true;
				setLoadingState(true);
				// A count that fills whole pages gets one extra row for the load-more footer. With
				// a pageSize of 20, a counter of 40 becomes 41, while 0 or 35 stay as they are.
				// The MAX_VALUE test keeps the increment from overflowing.
				if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0) {
					counter = counter + 1;
					KasLog.debug(TAG, "staRT SEARCH+++++count:" + counter);
				}
				setListCount(counter);
				break;

			case TYPE_GETRELATIONLIST_COMPLETE:
				if (msg.getData() == null) {
					break;
				}
				int index = (Integer) msg.getData();
				if (currentView.getType() != index) {
					break;
				}
				// Clearing hasMoreData lets onScroll ask for the next page again once the footer
				// comes into view.
				hasMoreData = false;
				isLoadingInProgress = false; // 结束loading状态
				setLoadingState(false);
				// Extra 0 means the request succeeded. Any other value shows the network-busy
				// message and leaves the adapter's row count unchanged.
				if (msg.getExtra() == 0) {
					counter = msg.getCode(); // 查询结果条数
					if (counter <= 0) { // 无数据
						KasLog.debug(TAG, "=====no video");
						showEmptyState(true, getString(R.string.STR_NO_DATA));
					} else { // 有数据
						showEmptyState(false, null);
						KasLog.debug(TAG, "=====count:" + counter);

						// baseCount is taken from the first row's totalCount only while the result
						// is within the limit parsed from the literal; larger results keep the
						// earlier baseCount.
						if (counter <= KasUtil.parseIntSafe("50")) {
							RelationItem item = FriendManager.getInstance().getRelationItem(0);
							if (item != null) {
								baseCount = KasUtil.parseIntSafe(item.totalCount);
							}
						}
						// extraCount is how far the last row's totalCount exceeds baseCount.
						// Example: baseCount 100 and a last row of 103 give extraCount 3, while a
						// last row of 95, or no row at all, gives 0.
						RelationItem item = FriendManager.getInstance().getRelationItem(counter - 1);
						int count = 0;
						if (item != null) {
							count = KasUtil.parseIntSafe(item.totalCount);
						}
						extraCount = count > baseCount ? (count - baseCount) : 0;
						// batchReached enables the footer in MyAdapter.getView and onScroll. It is
						// turned off when counter equals baseCount, so in that case the footer row
						// is neither added nor shown.
						batchReached = true;
						if (counter != baseCount) {
							if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0) {
								counter = counter + 1;
								KasLog.debug(TAG, "+++++count:" + counter);
							}
						} else {
							batchReached = false;
						}
						
						// Showing the fans tab clears the fans badge and the "7" entry of valueMap
						// (the same entry initViews reads for the badge), and sends TYPE_NOTIFY
						// through MsgManager so other listeners see the change.
						if( currentView.getType() == 2 )
						{//直接请求fans，清空固定kv的fans提醒
							setCountText(fansBadge, "0");
							if( KasConfigManager.getInstance().valueMap != null )
							{
								KasConfigManager.getInstance().valueMap.put("7", "0");
								MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));//通知sns fans提醒数量的变换
							}
							
							if( count > 0 )
							{//更新rl_fans的UI
								// Each tab title is rebuilt from the plain resource string, so a
								// repeated update replaces the bracketed count instead of
								// appending a second one.
								String title = getString(R.string.STR_FANS);
								String valueFormated = KasUtil.formatCount(String.valueOf(count));
								title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
								fansTab.setText(title);
							}
							else
							{
								fansTab.setText(R.string.STR_FANS);
							}
						}
						else if( currentView.getType() == 1 )
						{
							if( count > 0 )
							{//更新rl_follow的UI
								String title = getString(R.string.STR_FOLLOW);
								String valueFormated = KasUtil.formatCount(String.valueOf(count));
								title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
								followTab.setText(title);
							}
							else
							{
								followTab.setText(R.string.STR_FOLLOW);
							}
						}
						else if( currentView.getType() == 4 )
						{
							if( count > 0 )
							{//更新rl_black的UI
								String title = getString(R.string.STR_BLACKLIST);
								String valueFormated = KasUtil.formatCount(String.valueOf(count));
								title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
								blacklistTab.setText(title);
							}
							else
							{
								blacklistTab.setText(R.string.STR_BLACKLIST);
							}
						}
					}
					KasLog.info(TAG, "check search, end search");
					// counter may include the footer row added above.
					setListCount(counter);
				} else {
					showEmptyState(true, getString(R.string.s_network_busy));
				}
				// This ends a pull-to-refresh started in onRefresh: refresh() stops the list's
				// refreshing header, and the flag is cleared so a later START message is
				// processed.
				if (currentView.isLoading()) {
					currentView.refresh();
					currentView.setLoading(false);
				}
				isPaused = false;
				break;

			case TYPE_GETRELATIONLIST_DB_READY:
				if (msg.getData() == null) {
					break;
				}
				int type2 = (Integer) msg.getData();
				if (currentView.getType() != type2) {
					break;
				}
				if (msg.getExtra() == 0) {
					int ct = msg.getCode(); // 数据库数据条数
					// If a next-page request set hasMoreData, the footer row counted earlier is
					// removed again; ct is the number of database rows reported with the message.
					if (counter > 0 && hasMoreData) {
						counter = counter - 1;
					}
					// When the database has rows, the data is requeried through
					// FriendManager.query(). Only when it has none does this branch set the count,
					// the empty state and the tab titles here.
					if (ct > 0) {
						FriendManager.getInstance().query();
					} else {
						if (counter > 0) {
							setListCount(counter);
						} else {
							setListCount(counter);
							showEmptyState(true, getString(R.string.STR_NO_DATA));
						}
						isPaused = false;
						// With no database rows, the current tab's title drops back to its plain
						// name; the fans tab also clears its badge, as in COMPLETE.
						if( currentView.getType() == 2 )
						{//直接请求fans，清空固定kv的fans提醒
							setCountText(fansBadge, "0");
							if( KasConfigManager.getInstance().valueMap != null )
							{
								KasConfigManager.getInstance().valueMap.put("7", "0");
								MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY, 0, 0, null));//通知sns fans提醒数量的变换
							}
							fansTab.setText(R.string.STR_FANS);
						}
						else if( currentView.getType() == 1 )
						{
							followTab.setText(R.string.STR_FOLLOW);
						}
						else if( currentView.getType() == 4 )
						{
							blacklistTab.setText(R.string.STR_BLACKLIST);
						}
						if (currentView.isLoading()) {
							currentView.refresh();
							currentView.setLoading(false);
						}
					}
				} else {
					showEmptyState(true, getString(R.string.STR_NO_DATA));
					isPaused = false;
					if (currentView.isLoading()) {
						currentView.refresh();
						currentView.setLoading(false);
					}
				}
				// Cleared on every DB_READY path so that the footer can request a page again.
				hasMoreData = false;
				setLoadingState(false);
				break;

			case TYPE_USERMANAGER_LOGIN:
				if (msg.getCode() == 0) {
					// Extra 135 is the request code passed to login() by the popup menu and by the
					// empty-state icon, so only those logins reload this list. A follow that
					// triggered the login is not repeated.
					switch (msg.getExtra()) {
						case 135:
							if (userId == null) {
								userId = String.valueOf(LoginManager.getInstance().getUserManager().getUserId());
							}
							// This compares with the UserManager id, whereas loadCurrentList
							// compares with the id stored in SharedPreference_Manager.
							isSelf = userId.equals(String.valueOf(LoginManager.getInstance().getUserManager().getUserId()));
							if (isSelf) { // 自己的好友列表
								searchButton.setVisibility(View.VISIBLE);
							}
							FriendManager.getInstance().loadRelationList(userId, currentView.getType(), true);
							break;

						default:
							break;
					}
				} else {
					KasLog.error(TAG, "login failed");
				}
				break;
			
			// These show progress for, and the result of, a private message sent from the popup's
			// editor dialog; on success the keyboard and editor are closed.
			case TYPE_SENDMESSAGE_START:
				showProgress(this.getString(R.string.STR_ADDING));
				break;
			
			case TYPE_SENDMESSAGE_COMPLETE:
				dismissProgressFor(this.getString(R.string.STR_ADDING));
				if (msg.getExtra() == 0) {
					hideKeyboardAndEditor();
					Toast.makeText(context, context.getString(R.string.STR_SEND_MESSAGE_SUCCESS),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, context.getString(R.string.STR_SEND_MESSAGE_FAILED),
							Toast.LENGTH_SHORT).show();
				}
				break;
			
			case TYPE_ENTRIES_PRESENCE_CHANGED:
				// Resetting the same count calls notifyDataSetChanged, which redraws the visible
				// rows.
				this.setListCount(counter);
				break;
			
			case TYPE_ADDFRIEND_COMPLETE:
			case TYPE_DELFRIEND_COMPLETE:
			case TYPE_ADDTOBLACKLIST_COMPLETE:
			case TYPE_DELFROMBLACKLIST_COMPLETE: {
				// A successful add, remove, block or unblock (extra 0) reloads the shown tab from
				// the server so the list reflects the change.
				int success = msg.getExtra();
				if (success == 0) {
					this.loadCurrentList();
				}
			}	break;
			
			default:
				break;
		}
	}
	
	/**
	 * interface OnItemClickListener members
	 * 列表点击事件, 第0项为下拉刷新头
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Position 0 is the pull-to-refresh header, so list position n maps to FriendManager item
		// n-1; a missing item is ignored.
		if( arg2 != 0 )
		{
			RelationItem item = FriendManager.getInstance().getRelationItem(arg2 - 1);
			if (item == null) {
				return;
			}
			String userId = item.userId;
			Bundle extras = null;
			KasUtil.openUserInfo(context, userId, extras);
		} 
	}

	
	/**
	 * interface OnScrollListener members
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// This is the same page test as MyAdapter.getView, so the next page is requested once the
		// footer row comes into view. hasMoreData holds the request until a COMPLETE or DB_READY
		// message clears it (loadMore clears it when it sends none), so repeated scroll callbacks
		// do not ask for the same page twice.
		int temp = counter - 1;
		// Example with pageSize 20: counter 21 (20 rows plus the footer) and extraCount 0 give
		// temp 20, a whole page, so scrolling past row 20 asks for more. With extraCount 3, temp
		// is 24 and no request is made.
		temp = extraCount > 0 ? counter + extraCount : temp;
		if (firstVisibleItem + visibleItemCount > counter - 1 && counter > 1 && counter < Integer.MAX_VALUE
				&& batchReached && temp % pageSize == 0) {
			if (hasMoreData == false) {
				hasMoreData = true;
				KasLog.info(TAG, "=====next page node count:" + counter);
				loadMore();
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// The scroll state is forwarded to the base class's setScrollState.
		setScrollState(view, scrollState);
	}
	
	/**
	 * override members
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key is consumed here so it opens nothing; other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Asks FriendManager for the current tab's relation list, and the results arrive in onMsg2.
	 * Without a network or a login, it sets the empty message and zero rows instead. The relation
	 * type comes from currentView, falling back to the tabItems row for currentTab when no view
	 * has been built yet.
	 */
	private void loadCurrentList() {
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager == null) {
				return;
			}
			if (!loginManager.isLoggedIn()) { // 未登录
				// 未登录提示
				showEmptyState(true, getString(R.string.str_inbox_login_notify));
				setListCount(0);
			} else { // 已登录
				String currentUserId = SharedPreference_Manager.getInstance().getUserId();
				if (userId == null) {
					userId = String.valueOf(loginManager.getUserManager().getUserId());
				}
				isSelf = userId.equals(currentUserId);
				if (isSelf) {
					searchButton.setVisibility(View.VISIBLE);
				}
				// The third element of a tabItems row is the relation type: 1, 2 or 4.
				int type = (Integer) tabItems[currentTab][2];
				type = currentView != null ? currentView.getType() : type;
				FriendManager.getInstance().loadRelationList(userId, type, true);
			}
		} else { // 无网络
			showEmptyState(true, getString(R.string.s_no_available_network));
			counter = 0;
			setListCount(counter);
		}
	}
	
	/**
	 * interface OnRefreshListener members
	 */
	@Override
	public void onRefresh()
	{// 下拉刷新
		// The loading flag is set before refreshList so the header is ended later. If refreshList
		// returns early because a load is running, the flag stays set and the COMPLETE or DB_READY
		// handling ends the header.
		currentView.setLoading(true);
		refreshList();
	}
	/**
	 * A null LoginManager is treated like a logged-in one, as in loadMore, and asks FriendManager
	 * to refresh. When logged out, or when offline in the foreground, it only ends the pull
	 * header.
	 */
	private void refreshList()
	{
		if (isPaused) {
			return;
		}
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager == null || loginManager.isLoggedIn()) {
				FriendManager.getInstance().refresh3();
			} else if (currentView.isLoading()) {
				currentView.refresh();
				currentView.setLoading(false);
			}
		} else if( inBackground == false )
		{// 无网络，且不在后台，提示
			Toast.makeText(this, this.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			if( currentView.isLoading() )
			{
				currentView.refresh();
				currentView.setLoading(false);
			}
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews()
	{
		// header元素
		countText = (TextView) findViewById(R.id.tv_title);
		// The title also acts as a back control: tapping it finishes the activity.
		countText.setText(R.string.str_menu_myfriend);
		countText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();			
			}
		}); 

		// Search opens Activity_NewSearch with mode 2. The button starts hidden and is shown by
		// loadCurrentList or the login message when the list is the user's own.
		searchButton = (Button) findViewById(R.id.btn_title_right);
		searchButton.setBackgroundResource(R.drawable.btn_search);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPage = new Intent();
				intentPage.setClass(context, Activity_NewSearch.class);
				Bundle extras = new Bundle();
				extras.putInt("Activity_NewSearch", 2);
				intentPage.putExtras(extras);
				startActivity(intentPage);
		   	}
		});
		searchButton.setVisibility(View.GONE);
		
		// The adapter receives tabItems and also listens for page changes. Each tab's view comes
		// from createItemView below, which records it in viewCache.
		if( viewPager == null )
		{// 初始化ViewPager及控件
			viewPager = (KasViewPager) findViewById(R.id.ViewFlipper_friend);

			// 加载pagers
			KasPageAdapter pagerAdapter = new KasPageAdapter(context, tabItems);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(pagerAdapter);
			viewPager.setVisibility(View.VISIBLE);
		}
		// The activity starts on the follow tab without animation, matching updateTabSelection(0)
		// at the end.
		currentTab = 0;
		viewPager.setCurrentItem(currentTab, false);
		
		initPopup();
		
		// Initial tab counts come from the row count of each relation table (types 1, 2 and 4) for
		// the stored user id. When a table does not exist yet, the getProvince, getCity and
		// getCompany values of the UserManager are parsed instead, and 0 is kept when logged out.
		int fans = 0;
		int follows = 0;
		int blacks = 0;
		DBManager_Friend db = (DBManager_Friend)DBManager_Friend.getInstance();
		String table = DBManager_Friend.friendTableName(SharedPreference_Manager.getInstance().getUserId(), String.valueOf(1));
		if (db.tableExists(table)) {
			follows = db.getTotalCount(table);
		} else { // 表未生成
			if( LoginManager.getInstance().isLoggedIn() )
			{
				UserManager user = LoginManager.getInstance().getUserManager();
				if( user != null )
					follows = KasUtil.parseIntSafe(user.getProvince());
			}
		}
		table = DBManager_Friend.friendTableName(SharedPreference_Manager.getInstance().getUserId(), String.valueOf(2));
		if (db.tableExists(table)) {
			fans = db.getTotalCount(table);
		} else { // 表未生成
			if( LoginManager.getInstance().isLoggedIn() )
			{
				UserManager user = LoginManager.getInstance().getUserManager();
				if( user != null )
					fans = KasUtil.parseIntSafe(user.getCity());
			}
		}
		table = DBManager_Friend.friendTableName(SharedPreference_Manager.getInstance().getUserId(), String.valueOf(4));
		if (db.tableExists(table)) {
			blacks = db.getTotalCount(table);
		} else { // 表未生成
			if( LoginManager.getInstance().isLoggedIn() )
			{
				UserManager user = LoginManager.getInstance().getUserManager();
				if( user != null )
					blacks = KasUtil.parseIntSafe(user.getCompany());
			}
		}
		followTab = (TextView)findViewById(R.id.btn_follow);
		// The count is appended to the layout's own text, so this is done once here; onMsg2 later
		// rebuilds the titles from the resource strings.
		if( follows > 0 )
		{//更新rl_follow的UI
			String valueFormated = KasUtil.formatCount(String.valueOf(follows));
			String title = followTab.getText().toString();
			title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
			followTab.setText(title);
		}
		// Tapping a tab row only changes the page when that tab is not already selected, and the
		// load is left to the page-change handling.
		findViewById(R.id.rl_follow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!followTab.isSelected()) {
					viewPager.setCurrentItem(0, false);
				}
			}
		});
		fansTab = (TextView)findViewById(R.id.btn_fans);
		if( fans > 0 )
		{//更新rl_fans的UI
			String valueFormated = KasUtil.formatCount(String.valueOf(fans));
			String title = fansTab.getText().toString();
			title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
			fansTab.setText(title);
		}
		findViewById(R.id.rl_fans).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap on the already selected fans tab reloads it, but only when the
				// parsed "7" value of valueMap is not 0.
				int value = KasUtil.parseIntSafe(null != KasConfigManager.getInstance().valueMap ? 
								KasConfigManager.getInstance().valueMap.get("7") : null);
				if (fansTab.isSelected()) {
					if( value != 0 ) {
						selectPage(1);
					}
				} else {
					viewPager.setCurrentItem(1, false);
				}
			}
		});
		blacklistTab = (TextView)findViewById(R.id.btn_blacklist);
		if( blacks > 0 )
		{//更新rl_blacklist的UI
			String valueFormated = KasUtil.formatCount(String.valueOf(blacks));
			String title = blacklistTab.getText().toString();
			title = title + getString(R.string.str_brackets_left) + valueFormated + getString(R.string.str_brackets_right);
			blacklistTab.setText(title);
		}
		findViewById(R.id.rl_blacklist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!blacklistTab.isSelected()) {
					viewPager.setCurrentItem(2, false);
				}
			}
		});
		
		// The fans badge starts from the "7" entry of valueMap. If the entry is absent, the badge
		// keeps its layout state.
		fansBadge = (TextView)findViewById(R.id.tv_fans);
		if (null != KasConfigManager.getInstance().valueMap) {
			Iterator<Map.Entry<String, String>> iter = KasConfigManager.getInstance().valueMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String val = entry.getValue();
				if (entry.getKey().equals("7")) {
					setCountText(fansBadge, val);
				}
			}
		}

		updateTabSelection(0);
	}
	
	/**
	 * Marks exactly one of the three tab labels as selected for page 0, 1 or 2; any other index
	 * leaves the selection untouched.
	 */
	private void updateTabSelection(int currentPage) {
		switch(currentPage) {
			case 0: {
				followTab.setSelected(true);
				fansTab.setSelected(false);
				blacklistTab.setSelected(false);
			}
			break;
			
			case 1: {
				followTab.setSelected(false);
				fansTab.setSelected(true);
				blacklistTab.setSelected(false);
			}
			break;
			
			case 2: {
				followTab.setSelected(false);
				fansTab.setSelected(false);
				blacklistTab.setSelected(true);
			}
			break;
			
			default:
				break;
		}
	}
	
	/**
	 * Shows value as a badge. A null, empty or "0" value hides the view; for example, "12" shows
	 * 12 and "0" hides it.
	 */
	private void setCountText(TextView countTv, String value) {
		if (null == value || value.length() == 0) {
			countTv.setVisibility(View.GONE);
		} else if (value.equals("0")) {
			countTv.setVisibility(View.GONE);
		} else {
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(value);
		}
	}
	
	/**
	 * 关注、粉丝、黑名单tab及粉丝提醒数
	 */
	private TextView followTab = null;
	/**
	 * These are set in initViews; onMsg2 rewrites their text with the loaded counts.
	 */
	private TextView fansTab = null;
	private TextView blacklistTab = null;
	private TextView fansBadge = null;
	/**
	 * Builds the single popup reused for every row: its list is backed by popupAdapter2, which
	 * reads menuItems as filled in by moreClickListener. popupItemClickListener is a field
	 * initialiser, so it is already set when onCreate reaches here. Being focusable and
	 * outside-touchable lets a tap outside close the popup.
	 */
	private void initPopup() {
		// 初始化弹出窗口
		View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_popup, null);
		ListView listView2 = (ListView) popupView.findViewById(R.id.popup_list);
		popupAdapter2 = new PopupItemListAdapter(this);
		listView2.setAdapter(popupAdapter2);
		if(popupItemClickListener != null){
			listView2.setOnItemClickListener(popupItemClickListener);
		}
		int width = context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		popupWindow2 = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow2.setFocusable(true);
		popupWindow2.setOutsideTouchable(true);
		popupWindow2.setBackgroundDrawable(getResources().getDrawable(R.drawable.friend_popup_bg));
		popupWindow2.update();
	}
	
	/**
	 * The action carried by each popup row; popupItemClickListener switches on it.
	 */
	enum FRIEND_MENU_TYPE{
		TYPE_FOLLOW/*关注/取消关注*/, TYPE_PERSONAL_MSG/*发私信*/, TYPE_FUCTION_BLACKLIST/*抛入黑名单/移出黑名单*/
	}
	
	/**
	 * 展示的弹出菜单的数据结构
	 */
	class FriendMenuItem
	{
		public String text = null; // 页面显示的文字
		
		public FRIEND_MENU_TYPE menuType = FRIEND_MENU_TYPE.TYPE_FOLLOW; // 标记菜单类型
		
		public Object extra = null; // 附加数据
		
		public String userId = null; // 用户ID
		
		/**
		 * isFollowing chooses add or remove for TYPE_FOLLOW, and inBlacklist chooses unblock or
		 * block for TYPE_FUCTION_BLACKLIST.
		 */
		public boolean isFollowing = false; // 是否关注标记
		
		public boolean inBlacklist = false;
		
		/**
		 * When empty, this is filled from selectedItem.username before the click handler uses it
		 * in prompts.
		 */
		public String nickname = null;
		
		public FriendMenuItem(FRIEND_MENU_TYPE type) {
			menuType = type;
		}
	}
	
	/**
	 * The row adapter for one tab. It holds only a count set through View_Friend.setItemCount and
	 * reads each row from FriendManager by position, so it shows whatever FriendManager currently
	 * holds.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		/**
		 * This may include one extra footer row beyond the loaded relations.
		 */
		private int itemCount = 0;
		private LayoutInflater inflater = null;
		private int itemWidth = 0;
		private int medalWidth = 0;
		private int medalHeight = 0;
		
		public MyAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			
			// itemWidth is the space left for the name and property icons: screen width minus four
			// page margins and 50dip, then minus the gender, level and more-button widths measured
			// below. Example: a 720px screen, 10px margins and 50dip at 100px give 580 before the
			// icons.
			itemWidth = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.main_page_margin) 
					* 4 - (int)KasUtil.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context);
			// The bitmaps are decoded only to read their sizes and are recycled at once. The medal
			// size is kept for UserPropertyLayout.bind.
			Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
			medalWidth = icon.getWidth();
			medalHeight = icon.getHeight();
			icon.recycle();
			icon = null;
			
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
			int genderWidth = icon.getWidth();
			icon.recycle();
			icon = null;
			
			// lv_1 is looked up by name, and its width is used as the level icon width.
			int id = context.getResources().getIdentifier("lv_1", "drawable", context.getPackageName());
			icon = BitmapFactory.decodeResource(context.getResources(), id);
			int levelWidth = icon.getWidth();
			icon.recycle();
			icon = null;
			
			icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_pop_up_n);
			int moreWidth = icon.getWidth();
			icon.recycle();
			icon = null;
			
			itemWidth = itemWidth - genderWidth - levelWidth - moreWidth;
		}
		
		public void setCount(int count)
		{
			itemCount = count;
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
		
		private class ViewHolder
		{
			ProgressBar loadingBar;
			TextView ctrlText;
			
			RelativeLayout paddingLayout;
			RelativeLayout itemLayout;
			/**
			 * 头像
			 */
			UserHeadIcon avatar;
			/**
			 * 用户名
			 */
			TextView nameText;
			UserPropertyLayout propertyLayout;
			/**
			 * 状态标记
			 */
			ImageView stateIcon;
			/**
			 * 视频名称
			 */
			TextView videoNameText;
			/**
			 * 状态描述
			 */
			TextView videoDetailText;
			/**
			 * 计数
			 */
			TextView countText;
			ImageView moreIcon;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_list_item, null);
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.paddingLayout = (RelativeLayout) convertView.findViewById(R.id.rl_view);
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
				holder.avatar = (UserHeadIcon)convertView.findViewById(R.id.iv_avatar);
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int position = (Integer) v.getTag();
						RelationItem item = FriendManager.getInstance().getRelationItem(position);
						String userId = item.userId;
						Bundle extras = null;
						KasUtil.openUserInfo(context, userId, extras);
					}
				});
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.rl_item);
				holder.stateIcon = (ImageView)convertView.findViewById(R.id.iv_state);
				holder.videoNameText = (TextView)convertView.findViewById(R.id.tv_video_name);
				holder.videoDetailText = (TextView)convertView.findViewById(R.id.tv_video_detail);
				holder.countText = (TextView)convertView.findViewById(R.id.tv_count);
				holder.moreIcon = (ImageView)convertView.findViewById(R.id.iv_item_more);
				holder.moreIcon.setOnClickListener(moreClickListener);
				holder.moreIcon.setVisibility(View.VISIBLE);
				holder.propertyLayout = (UserPropertyLayout)convertView.findViewById(R.id.ll_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// This is the same footer test as in onScroll. With pageSize 20, an itemCount of 21
			// and extraCount 0 give temp 20, so position 20 is drawn as the loading row instead of
			// a relation.
			int temp = itemCount - 1;
			temp = extraCount > 0 ? itemCount + extraCount : temp;
			isLoadingMore = (position > 0) && (position == itemCount - 1) && (position < Integer.MAX_VALUE)
					&& batchReached && temp % pageSize == 0;
			if (isLoadingMore )
			{//需要做加载更多
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				holder.itemLayout.setVisibility(View.GONE);
				holder.paddingLayout.setPadding(0, 0, 0, 0);
			}
			else
			{//默认的list行
				// Views are recycled, so a normal row must restore the visibility and padding that
				// a footer row may have changed.
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				holder.itemLayout.setVisibility(View.VISIBLE);
				int margin = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
				int topbottomMargin = context.getResources().getDimensionPixelSize(R.dimen.main_page_margin);
				// The first row gets a top and a bottom margin and later rows only a bottom
				// margin, so the gap between rows stays one margin.
				if( position == 0 )
					holder.paddingLayout.setPadding(margin, topbottomMargin, margin, topbottomMargin);
				else
					holder.paddingLayout.setPadding(margin, 0, margin, topbottomMargin);
			}
			
			// Row data is requested for every position, the footer included. When FriendManager
			// returns no item, the recycled view keeps its earlier content.
			RelationItem item = FriendManager.getInstance().getRelationItem(position);
			if (null != item) {
				KasLog.debug(TAG, "getview position " + position);
				KasLog.debug(TAG, "getview item mRelationType" + item.relationType);
				// Position tags are read back by moreClickListener and by the avatar listener to
				// look up the same item.
				holder.moreIcon.setTag(position);
				
				if (null != item.nickname && item.nickname.length() > 0) {
					holder.nameText.setText(item.nickname);
				} else {
					holder.nameText.setText(item.username);
				}
				
				int drawableId = 0;
				String gender = item.gender;
				// A gender of "f" in any case picks the female default avatar; anything else, null
				// included, picks the other one.
				if( gender != null && gender.equalsIgnoreCase("f"))
				{
					drawableId = R.drawable.myinfo_default_icon_f;
				}
				else
				{
					drawableId = R.drawable.myinfo_default_icon;
				}
				String head = item.headUrl;
				if( head != null )
				{
					String key = KasUtil.getThumbnailKey(head);
					// The activity is cast to IDispThumbnail to receive the loaded image, so it
					// must implement that interface or the cast throws.
					holder.avatar.loadView(head,(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
										key, null, 
										null, drawableId);
				}
				else		
				{
					holder.avatar.setImageResource(drawableId);
				}
				holder.avatar.setTag(position);
				holder.propertyLayout.bind(holder.nameText, gender, item.rank, itemWidth, medalWidth, medalHeight);

				// relationType 3 adds the mutual-relation icon; both branches show signName as the
				// detail line.
				boolean both = KasUtil.parseIntSafe(item.relationType) == 3;
				if (both) {
					holder.stateIcon.setImageResource(R.drawable.relation_both);
					holder.stateIcon.setVisibility(View.VISIBLE);
					holder.videoNameText.setVisibility(View.GONE);
					holder.countText.setVisibility(View.GONE);
					String summary = item.signName;
					holder.videoDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					holder.videoDetailText.setText(summary);
				} else {
					holder.stateIcon.setVisibility(View.GONE);
					holder.videoNameText.setVisibility(View.GONE);
					holder.countText.setVisibility(View.GONE);
					String summary = item.signName;
					holder.videoDetailText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					holder.videoDetailText.setText(summary);
				}
			}
			return convertView;
		}
	}
	/**
	 * The count is set from menuItems.size() just before the popup is shown, so getView indexes
	 * menuItems within range.
	 */
	protected final class PopupItemListAdapter extends BaseAdapter
	{
		private int itemCount = 0;
		private LayoutInflater inflater = null;
		
		public PopupItemListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		
		public void setCount(int count)
		{
			itemCount = count;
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
		
		private class ViewHolder
		{
			TextView titleText;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			FriendMenuItem pi = menuItems.get(position);
			holder.titleText.setText(pi.text);
			return convertView;
		}
	}
	private AdapterView.OnItemClickListener popupItemClickListener = new AdapterView.OnItemClickListener() {// 弹出菜单点击事件
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Runs the chosen action for selectedItem, the row captured when the popup opened.
			// Every path except the early return for a null LoginManager ends by dismissing the
			// popup.
			final FriendMenuItem item = menuItems.get(position);
			FRIEND_MENU_TYPE menuType = item.menuType;
			switch (menuType) {
				case TYPE_FOLLOW: {// 关注/取消关注
					if (item.nickname == null || item.nickname.length() == 0) {
						item.nickname = selectedItem.username;
					}
					// Following requires a login. When logged out, login() starts with request
					// 135, and onMsg2 then only reloads the list; the friend is not added.
					if (item.isFollowing == false) {
						// 添加好友
						LoginManager loginManager = LoginManager.getInstance();
						if (loginManager == null) {
							return;
						}
						if (loginManager.isLoggedIn()) {// 檢查是否登錄
							updateSnsFollow(item.isFollowing, item.userId);
						} else {
							loginManager.login(false, 135, Activity_Friend.this);
						}
					} else {
						// Unfollowing asks for confirmation first. item is final, so the dialog
						// callback uses the same userId.
						String tip = context.getString(R.string.str_tip_confirm_remove_following_user, item.nickname);
						new AlertDialog.Builder(context)
								.setMessage(tip)
								.setNegativeButton(context.getString(R.string.s_cancel), null)
								.setPositiveButton(context.getString(R.string.s_ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												updateSnsFollow(item.isFollowing, item.userId);
											}
										}).show();
					}
				} break;
				
				case TYPE_PERSONAL_MSG: {// 发私信
					if (item.nickname == null || item.nickname.length() == 0) {
						item.nickname = selectedItem.username;
					}
					// The editor dialog is created once and reused, and onDestroy releases it.
					if (editorDialog3 == null) {
						editorDialog3 = new KasEditorDialog(context, true, true);
					}
					editorDialog3.show(item.nickname, "", new KasEditorDialog.EditorCallBack() {
						@Override
						public void sendCallBack(String result) {
							// An empty message is dropped. A request that cannot be sent is shown at
							// once as a network error.
							if (result == null || result.length() == 0) {
								return;
							}
							if (!KasUtil.isNetworkAvailable()) { // 网络错误
								Toast.makeText(context, getString(R.string.str_error_netengine), Toast.LENGTH_SHORT).show();
								KasLog.error(TAG, "Failed to sendMessage");
								return;
							}
							// The recipient is selectedItem's userId at the moment the user sends,
							// not when the dialog was opened.
							SNSManager.getInstance().sendMessage(selectedItem.userId, result);
						}
						@Override
						public void cancelCallBack() {
						}
					});
				} break;
				
				case TYPE_FUCTION_BLACKLIST: {// 抛入黑名单/移出黑名单
					if (item.nickname == null || item.nickname.length() == 0) {
						item.nickname = selectedItem.username;
					}
					// Block or unblock follows inBlacklist, which moreClickListener sets to true
					// only on the blacklist tab.
					updateSnsBlock(item.inBlacklist, item.userId);
				} break;
				
				default:
					break;
			}
			popupWindow2.dismiss();// 弹窗消失
		}
	};
	/**
	 * onMsg2 reloads the list when a matching add or remove completion reports success.
	 */
	private void updateSnsFollow(boolean isFollowing, String userId) {// 关注/取消关注
		if (isFollowing) {
			SNSManager.getInstance().delFriend(userId);
		} else {
			SNSManager.getInstance().addFriend(userId);
		}
	}
	private void updateSnsBlock(boolean inBlacklist, String userId) {
		if (inBlacklist) {
			SNSManager.getInstance().delFromBlacklist(userId);
		} else {
			SNSManager.getInstance().addToBlacklist(userId);
		}
	}
	/**
	 * 加载更多
	 */
	private void loadMore()
	{
		// Requests the next page, passing extraCount. A null LoginManager counts as logged in;
		// when logged out, no request is sent and no message is shown.
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager == null || loginManager.isLoggedIn()) {
				FriendManager.getInstance().nextPage4(extraCount);
				return;
			}
		} else if( inBackground == false )
		{
			Toast.makeText(this, this.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
		// No request went out, so no message will clear hasMoreData; the footer asks again.
		hasMoreData = false;
	}
	/**
	 * View_Friend.showLoading(false) does nothing; the loading bar is hidden by showMessage
	 * instead.
	 */
	private void setLoadingState(boolean loading) {
		if (currentView != null) {
			currentView.showLoading(loading);
		}
	}
	/**
	 * Falls back to the base class's showStatus when no tab view exists yet.
	 */
	private void showEmptyState(boolean show, String msg) {
		if (currentView != null) {
			currentView.showMessage(show, msg);
		} else {
			this.showStatus(show, msg);
		}
	}
	private void setListCount(int count) {
		if (currentView != null) {
			currentView.setItemCount(count);
		}
	}
	/**
	 * Switches currentView to the cached tab and reloads it; viewCache must already hold an entry
	 * for index.
	 */
	private void selectPage(int index) {
		currentView = (View_Friend) viewCache.get(index);
		updateTabSelection(index);
		loadCurrentList();
	}
	/**
	 * 处理弹出菜单按钮点击事件
	 */
	private View.OnClickListener moreClickListener = new View.OnClickListener() {
		
		// The popup is only available on the user's own lists, and a tap toggles it. Opening
		// rebuilds three items in a fixed order (follow, message, blacklist) from the tapped row.
		// isFollowing is true for relation 1 or 3, and blacklist mode is on when currentView.index
		// is 2.
		@Override
		public void onClick(View v) {
			if ( isSelf == false ) {
				return;
			}
			int position = (Integer)v.getTag();
			boolean inBlacklist = false; // 是否是黑名单
			if( popupWindow2.isShowing() == false )
			{
				if( selectedItem != null )
				{
					// The previously selected item is released before it is replaced.
					selectedItem.release();
					selectedItem = null;
				}
				selectedItem = FriendManager.getInstance().getRelationItem(position);
				KasLog.debug(TAG, "mPopupItem mRelationType " + selectedItem.relationType);
				KasLog.debug(TAG, "mPopupItem mNickname " + selectedItem.nickname);
				KasLog.debug(TAG, "mPopupItem position " + position);
				if (menuItems == null) {
					menuItems = new ArrayList<FriendMenuItem>();
				} else {
					menuItems.clear();
				}
				// 关注/取消关注
				FriendMenuItem itemTemp = new FriendMenuItem(FRIEND_MENU_TYPE.TYPE_FOLLOW);
				int relation = KasUtil.parseIntSafe(selectedItem.relationType);
				boolean isFollowing = relation == 3 || relation == 1;
				inBlacklist = currentView.index == 2;
				itemTemp.isFollowing = isFollowing;
				itemTemp.userId = selectedItem.userId;
				if( isFollowing == false )
					itemTemp.text = getString(R.string.str_useinfo_addfriend);
				else
					itemTemp.text = getString(R.string.str_useinfo_cancelfriend);
				menuItems.add(itemTemp);
				
				// 发私信
				itemTemp = new FriendMenuItem(FRIEND_MENU_TYPE.TYPE_PERSONAL_MSG);
				itemTemp.isFollowing = isFollowing;
				itemTemp.userId = selectedItem.userId;
				itemTemp.text = getString(R.string.str_useinfo_sayhello);
				itemTemp.nickname = selectedItem.nickname;
				menuItems.add(itemTemp);
				
				// 抛入黑名单/移出黑名单
				itemTemp = new FriendMenuItem(FRIEND_MENU_TYPE.TYPE_FUCTION_BLACKLIST);
				itemTemp.isFollowing = isFollowing;
				itemTemp.inBlacklist = inBlacklist;
				itemTemp.userId = selectedItem.userId;
				if ( itemTemp.inBlacklist == false )
					itemTemp.text = getString(R.string.str_add_into_blacklist);
				else
					itemTemp.text = getString(R.string.str_remove_from_blacklist);
				itemTemp.nickname = selectedItem.nickname;
				menuItems.add(itemTemp);
				
				popupAdapter2.setCount(menuItems.size());
				popupAdapter2.notifyDataSetChanged();
				popupWindow2.showAsDropDown(v, 0, 0);
			}else
			{
				popupWindow2.dismiss();
			}
		}
	};
	
	/**
	 * 发消息时的编辑对话框
	 */
	private KasEditorDialog editorDialog3 = null;
	
	/**
	 * 是否为当前登录用户自己的好友列表
	 */
	private boolean isSelf = false;
	
	/**
	 * Builds the view for tab idx from its tabItems row and caches the View_Friend by index for
	 * selectPage and onDestroy; an index past the table returns null. The tab equal to currentTab
	 * becomes currentView.
	 */
	@Override
	protected View createItemView(int idx, Object[][] items) {
		View view = null;
		KasLog.info(TAG, "initItemView position is " + idx);
		if (idx < items.length) {
			view = LayoutInflater.from(context).inflate(R.layout.message_view, null);
			View_Friend fv = new View_Friend(items[idx]);
			if (idx == currentTab) {
				currentView = fv;
			}
			fv.bindViews(context, this, view);
			view.setTag(fv);
			viewCache.put(idx, fv);
		}
		return view;
	}
	
	@Override
	protected void onPageChanged(int idx) {
		// Repeated calls for the current tab are ignored, so a reload happens only on an actual
		// switch.
		if (idx != currentTab) {
			currentTab = idx;
			selectPage(idx);
		}
	}
	
	// 首页数据中第一项的计数
	private int baseCount = 0;
	// 最后一项的计数 - baseCount = extraCount
	private int extraCount = 0;
	
	/**
	 * Holds one tab's list, adapter and empty/loading views, the relation type that onMsg2 matches
	 * against message data, and the pull-to-refresh flag.
	 */
	private class View_Friend extends View_AbsBase {
		private PullToRefreshListView listView7 = null;
		private MyAdapter adapter = null;
		private Context context4 = null;
		private Activity_Friend activity = null;
		private ImageView emptyIcon = null;
		private TextView emptyText3 = null;
		private ProgressBar loadingBar = null;
		/**
		 * The constructor always replaces this with the relation type from the tabItems row.
		 */
		private int type = 3;
		private String title = null;
		private int index = 0;
		//状态标记 loading
		private boolean loading2 = false;

		protected View_Friend(Object[] item) {
			title = (String) item[0];
			index = (Integer) item[1];
			type = (Integer) item[2];
		}

		public int getType() {
			return type;
		}
		
		/**
		 * All three arguments must be non-null; otherwise nothing is bound, and setItemCount and
		 * refresh do nothing because the adapter and list stay null. The list's click, scroll and
		 * refresh callbacks all go to the activity.
		 */
		protected void bindViews(Context context, Activity_Friend activity, View view) {
			if (context != null && activity != null && view != null) {
				this.context4 = context;
				this.activity = activity;
				listView7 = (PullToRefreshListView) view.findViewById(android.R.id.list);
				emptyIcon = (ImageView) view.findViewById(R.id.iv_empty);
				emptyText3 = (TextView) view.findViewById(R.id.tv_empty);
				loadingBar = (ProgressBar) view.findViewById(R.id.pv_loading);
				
				adapter = this.activity.new MyAdapter(this.context4);
				listView7.setRefreshAdapter(adapter);
				listView7.setEmptyView(view.findViewById(R.id.rl_empty));
				listView7.setOnItemClickListener(this.activity);
				listView7.setOnScrollListener(this.activity);
				listView7.setRefreshListener(this.activity);
			}
		}

		/**
		 * Drops the view references; onDestroy calls this for each cached tab.
		 */
		@Override
		protected void release() {
			adapter = null;
			listView7 = null;
			context4 = null;
			activity = null;
			emptyIcon = null;
			emptyText3 = null;
			loadingBar = null;
		}

		/**
		 * Only turning loading on has any effect here.
		 */
		@Override
		protected void showLoading(boolean isLoading) {
			if (loadingBar == null) {
				return;
			}
			if (isLoading) {
				emptyIcon.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				emptyText3.setText(KasConfigManager.application.getString(R.string.str_dialog_loading_content));
				emptyText3.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Two messages change the icon: the no-comment text hides it, and the login notice turns
		 * it into a login button that uses request 135. The loading bar is hidden in every case.
		 */
		@Override
		protected void showMessage(boolean show, String msg) {
			if (show) {
				emptyIcon.setVisibility(View.VISIBLE);
				if (msg != null) {
					emptyText3.setText(msg);
					if (msg.equalsIgnoreCase(getString(R.string.STR_NO_COMMENT_FOUND))) {
						emptyIcon.setVisibility(View.GONE);
					} else if (msg.equalsIgnoreCase(getString(R.string.str_inbox_login_notify))) {
						emptyIcon.setClickable(true);
						emptyIcon.setImageResource(R.drawable.no_login_icon);
						emptyIcon.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LoginManager loginManager = LoginManager.getInstance();
								if (loginManager == null)  {
									return;
								}
								if (!loginManager.isLoggedIn()) {
									loginManager.login(false, 135, Activity_Friend.this);
								}
							}
						});
					}
				}
				emptyText3.setVisibility(View.VISIBLE);
			} else {
				emptyIcon.setVisibility(View.GONE);
				emptyText3.setVisibility(View.GONE);
			}
			loadingBar.setVisibility(View.GONE);
		}
		
		/**
		 * Setting the count redraws the list through notifyDataSetChanged.
		 */
		public void setItemCount(int count) {
			if (adapter != null) {
				adapter.setCount(count);
				adapter.notifyDataSetChanged();
			}
		}

		/**
		 * Ends the pull-to-refresh header of this tab's list.
		 */
		@Override
		public void refresh() {
			if (listView7 != null) {
				listView7.refreshComplete();
			}
		}
		
		/**
		 * This flag is set by onRefresh and cleared wherever a load ends.
		 */
		@Override
		public boolean isLoading() {
			return loading2;
		}
		
		@Override
		public void setLoading(boolean loading) {
			loading2 = loading;
		}
	}
	
/// internal
	private int currentTab = 0;
	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * activity. What 1 loads the current list, and other codes are ignored.
	 */
	private Handler handler4 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					loadCurrentList();
					break;
			
				default:
					break;
			}
		}
	};
}
