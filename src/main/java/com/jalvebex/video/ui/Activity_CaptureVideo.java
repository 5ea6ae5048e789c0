/*
 * Shows a paged list of shot posts for a user, lets them vote or comment on each post, and links
 * to the shot-sharing page and the local capture album. Data comes from the shared ShotListManager
 * singleton: loadShotList or refreshList start a request, and the results come back as messages to
 * onMsg2. That handler sets counter and passes it to EfficientAdapter as the row count. getView
 * then reads each row's item back from ShotListManager by position. Scroll events request the next
 * page once the last counted row comes into view. The vote and comment flows use the
 * voting/replying guards and selectedItem, which onMsg2 clears or uses when the matching COMPLETE
 * message arrives.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.capture.ActivityAlbum;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.uimanager.ShotListManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasReportDialog;
import com.jalvebex.video.widget.UserHeadIcon;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are not kept here; the adapter only holds a count, and every lookup goes to
 * ShotListManager.getShotItem(position). Positions in the list therefore have to match that
 * manager's current data.
 */
public class Activity_CaptureVideo extends Activity_CategoryBase implements AdapterView.OnItemClickListener {
	/**
	 * Computed once in onCreate and applied to both thumbnails each time getView inflates a new
	 * row; both stay 0 until then.
	 */
	private int thumbWidth = 0;
	private int thumbHeight = 0;

	/**
	 * 加载数据的adapter
	 */
	protected EfficientAdapter adapter = null;
	/**
	 * 数据库表名
	 */
	private String orgDbTable = null;
	
	/**
	 * Set from the intent extras, or from the logged-in user after a successful login message.
	 * Null means no user was given, which makes loadShotList show the empty status instead of
	 * requesting.
	 */
	private String userId = null;
	private RelativeLayout shotingLayout = null;
	/**
	 * Both flags are set by the START message and cleared by the COMPLETE message of their
	 * request; while set, vote and replyToShot return without doing anything.
	 */
	private boolean voting = false;
	private boolean replying = false;
	/**
	 * Item captured by vote(); the vote's COMPLETE branch writes the returned good/bad counts into
	 * it and saves it to the database.
	 */
	private ShotListItem selectedItem = null;
	/**
	 * Row whose arrow button opened the popup menu; the popup's click handler looks up the item
	 * with this position. It stays -1 until an arrow is tapped.
	 */
	private int clickedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so context is already set when the base class's onCreate
		// runs.
		context = this;
		super.onCreate(savedInstanceState);
		// If the app has not finished its own setup, the activity closes at once, before any view
		// or manager is touched.
		if (!VideoBoxApp.mbInited) {
			finish();
			return ;
		}
		videoManager = ShotListManager.getInstance();
		setContentView(R.layout.dynamic_capture_page);
		Bundle bundle = getIntent().getExtras();
		
		// Thumbnail width is the screen width minus a converted margin of 59. For example, if the
		// screen is 1080 wide and the conversion gives 177, thumbWidth is 903.
		thumbWidth = VideoBox.getScreenWidth()-(int)KasUtil.applyDimension(1, 59f, context);
		// Keeps an 11:19 height-to-width ratio with integer division: 903*11/19 = 9933/19 = 522.
		thumbHeight = thumbWidth*11/19;
		// onMsg2 ignores every message unless lastPageIndex equals this value, so this page only
		// reacts while it is the active page.
		selectedIndex = 27;

		headerImage = (ImageView) this.findViewById(R.id.iv_empty);
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				refreshList();
			}
		});
		statusText = (TextView) this.findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar) this.findViewById(R.id.pv_loading);
		String t = getString(R.string.str_capture_video);
		// Without extras the title falls back to the capture-video string and userId stays null.
		// With extras, both values come from the bundle.
		if(bundle != null)
		{
			t = bundle.getString("com.jalvebex.video.videotitle");
			userId = bundle.getString("com.jalvebex.video.userid");
		}
		// The shared voted-flag map must exist before vote() or the vote COMPLETE handler read or
		// write it.
		if (KasConfigManager.getInstance().albumFlags == null) {
			KasConfigManager.getInstance().albumFlags = new HashMap<String, Boolean>();
		}
		setupTitleBar(t);
		initViews();
		loadShotList(userId);
	}

	private void initViews() {		
		shotingLayout = (RelativeLayout) findViewById(R.id.rl_shoting);
		shotingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, Activity_ShareShot.class);
				Bundle b = new Bundle();
				b.putString("com.jalvebex.video.videotitle", getString(R.string.str_menu_shareshot));
				i.putExtras(b);
				startActivity(i);
			}
		});
		RelativeLayout allPicLayout = (RelativeLayout) findViewById(R.id.rl_allpic);
		allPicLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {					
				Intent allPicIntent = new Intent(context, ActivityAlbum.class);
				Bundle bundle = new Bundle();
				bundle.putString("picture_folder_path", ShotManager.captureDir);
				allPicIntent.putExtras(bundle);
				startActivity(allPicIntent);
			}

		});

		// The local album entry is shown only when viewing one's own list: either no user id was
		// given or it equals the stored user id.
		if (userId == null || userId.equals(SharedPreference_Manager.getInstance().getUserId())) {
			allPicLayout.setVisibility(View.VISIBLE);					
		} else {
			allPicLayout.setVisibility(View.GONE);
		}

		listView = (ListView) this.findViewById(R.id.list);
		listView.setVisibility(View.VISIBLE);
		
		// The empty view takes over whenever the adapter count is 0. showStatus(false, null) hides
		// any status text left from earlier.
		listView.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false, null);
		
		listView.setNextFocusUpId(android.R.id.list);
		/**
		 * 绑定Adapter
		 */
		counter = 0;
		// Any previous adapter and listeners are detached and counter reset before the new adapter
		// is bound, so the list starts with zero rows.
		adapter = null;
		listView.setAdapter(null);
		listView.setOnItemClickListener(null);
		listView.setOnScrollListener(null);
		adapter = new EfficientAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// The next page is requested when the last counted row comes into view, more than
				// one row is counted, batchReached is set, and counter-1 is a multiple of
				// pageSize. For example, with pageSize 20 and counter 21, loadItem is 20 and 20 %
				// 20 == 0.
				int loadItem = counter - 1;
				if (firstVisibleItem + visibleItemCount > counter - 1
						&& counter > 1
						&& counter < Integer.MAX_VALUE
						&& batchReached) {
					// isLoadingMore stops repeated scroll callbacks from sending more page
					// requests; it is cleared in the DB_READY branch of onMsg2.
					if (loadItem % pageSize == 0 && !isLoadingMore) {
						isLoadingMore = true;
						KasLog.debug("Activity_CaptureVideo", "=====next page node count:" + counter);
						loadNextPage();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onListScrollState(view, scrollState);
			}
		});
		// The popup is shared by all rows; which row opened it is known only through
		// clickedPosition, set by the row's arrow button.
		showPopupMenu(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupWindow.dismiss();	
				// The item is looked up again by position when the menu is chosen; if the data has
				// changed and no item is there, nothing happens.
				ShotListItem listItem = ShotListManager.getInstance().getShotItem(clickedPosition);
				if (listItem == null) {
					return;
				}
				// The chosen command is matched by its visible text; only the report entry has an
				// action, which opens the report dialog for the post's author.
				String cmd = ((PopupListAdapter)parent.getAdapter()).getNames().get(position);
				if (cmd.equals(context.getString(R.string.str_report))) {
					openPayUrl(listItem.userId);
				}
			}
		});
	}
	private void setupTitleBar(String title)
	{
		initTitleBar(title);
		leftButton.setVisibility(View.INVISIBLE);
		Button refresh_bt=(Button)findViewById(R.id.btn_refresh);
		refresh_bt.setVisibility(View.VISIBLE);
		refresh_bt.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				refreshList();
			}
		});
	}
	
	/**
	 * The shoting entry is visible only when ShotManager returns a non-null, non-empty list of
	 * shot paths.
	 */
	private void updateShotingVisibility() {
		ArrayList<String> list = ShotManager.getInstance().getAllShotPaths();
		if (list != null && list.size() > 0) {
			shotingLayout.setVisibility(View.VISIBLE);
		} else {
			shotingLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Does nothing once onDestroy has cleared adapter; otherwise it changes the row count and
	 * redraws the list.
	 */
	private void setItemCount(int count)
	{
		if (null != adapter) {
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载shotlist数据
	 * @param userId 
	 */		 
	private void loadShotList(String userId) 
	{
		// Without a network, the list is emptied and the no-network status shown. If
		// LoginManager.getInstance() returns null, nothing is changed at all.
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager != null) {
				// The tag records which message is showing; tapping headerImage calls refreshList,
				// which starts a login while logged out.
				if (!loginManager.isLoggedIn()) {// 未登录
					showStatus(true, getString(R.string.str_inbox_login_notify));
					headerImage.setTag(Integer.valueOf(R.string.str_inbox_login_notify));
				} else {
					// A non-null userId starts the request, and its results arrive later as onMsg2
					// messages. A null userId shows the no-shot status with zero rows.
					if (userId != null) {
						ShotListManager.getInstance().requestShotList(userId);
					} else {
						showStatus(true, context.getString(R.string.str_no_shot));
						counter = 0;
						setItemCount(counter);
					}
				}
			}
		} else {// 无网络
			showStatus(true, context.getString(R.string.s_no_available_network));
			counter = 0;
			setItemCount(counter);
		}
	}

	/**
	 * 加载下一页
	 */
	private void loadNextPage() {
		ShotListManager.getInstance().nextPage();
	}

	/**
	 * 刷新动态列表
	 */
	private void refreshList() {
		// Refresh is ignored while a load is still running; isLoadingInProgress is set by the
		// START message and cleared by COMPLETE or DB_READY.
		if(isLoadingInProgress) return;
		if (KasUtil.isNetworkAvailable()) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager != null && !loginManager.isLoggedIn()) {
				// Logged out means a login starts instead of a refresh; a successful login arrives
				// as TYPE_USERMANAGER_LOGIN and reloads the list.
				loginManager.login(false, 0, this);
			} else {
				ShotListManager.getInstance().refreshShots();
			}
		} else {// 无网络
			if(!isPaused)
				Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The current table name of the shared database manager is saved only when the activity is
		// pausing rather than finishing, so onResume can compare against it.
		if (!isFinishing()) {
			orgDbTable = ShotListManager.getInstance().getDbManager().getTableName();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(27);
		// 如果返回此页，判断数据库表名是否改变，然后重新查询
		if (orgDbTable != null) {
			// If the table name differs on return, the saved name is set back and the list is
			// queried again, so this page shows rows from its own table.
			DBManager_Shot dbshot = (DBManager_Shot) ShotListManager.getInstance().getDbManager();
			String curTable = dbshot.getTableName();
			KasLog.debug("Activity_CaptureVideo", "mOrgDBTable = " + orgDbTable + "  curTable = " + curTable);
			if (!orgDbTable.equals(curTable)) {
				dbshot.setTableName(orgDbTable);
				ShotListManager.getInstance().query();
			}
		}
		updateShotingVisibility();
		kasAnalyse.logSimpleEvent("VIEW_CaptureVideo");
	}

	@Override
	protected void onDestroy() 
	{
		KasLog.info("Activity_CaptureVideo", "onDestroy() <-----");
		// Views and listeners are dropped and adapter set to null before super.onDestroy;
		// setItemCount checks for the null adapter afterward.
		releaseViews();
		adapter = null;
		
		super.onDestroy();
		KasLog.info("Activity_CaptureVideo", "onDestroy() ----->");
	}

	private void releaseViews()
	{
		headerImage = null;
		statusText = null;
		loadingProgress = null;
		backClickListener = null;
		leftButton = null;
		searchClickListener = null;
		playTouchListener = null;
		downloadTouchListener = null;
	}

	@Override
	public void onMsg2(IMsg msg) {
		// Messages are handled only while this page's index is the active one, so results meant
		// for other pages are ignored.
		if (lastPageIndex != selectedIndex) {
			return;
		}
		String[] result = null;
		KasLog.debug("Activity_CaptureVideo", "onMsg type: " + msg.getType());
		switch (msg.getType()) {
		// The START message already carries a count in its id; this is shown right away, after
		// incrementCounter adjusts it.
		case TYPE_CAPTURE_VIDEO_START:
			isLoadingInProgress = true;
			isSearching = true;
			showLoading(isSearching);
			// counter is replaced by the message id, not added to it.
			counter = msg.getId();
			incrementCounter();
			setItemCount(counter);
			break;
		case TYPE_CAPTURE_VIDEO_COMPLETE:
			isSearching = false;
			showLoading(isSearching);
			int errorcode = msg.getArg();
			// Only error code 0 updates counter. Any other code keeps the old count and shows the
			// network-busy status, but both paths clear isLoadingInProgress.
			if (errorcode == 0) {
				counter = msg.getId();
				if (counter <= 0) {
					KasLog.info("Activity_CaptureVideo", "=====no video");
					showStatus(true, getString(R.string.s_no_video));
				} else {
					showStatus(false, null);
					KasLog.info("Activity_CaptureVideo", "=====count:" + counter);
					incrementCounter();
				}
				KasLog.debug("Activity_CaptureVideo", "check search, "+"end search");
				setItemCount(counter);
			} else {
				KasLog.warn("Activity_CaptureVideo", "getShotList error " + errorcode);
				showStatus(true, getString(R.string.s_network_busy));
			}
			isLoadingInProgress = false;
			break;
		case TYPE_CAPTURE_VIDEO_DB_READY:
			int a0 = msg.getArg();
			if (a0 == 0) {
				int res = msg.getId();
				// If a next-page load was running, counter is first reduced by one. When res is 0,
				// that reduced value becomes the adapter's row count.
				if (counter > 0 && isLoadingMore) {
					counter--;
				}
				// A positive result triggers a new query and leaves isLoadingInProgress set; only
				// the no-result and error paths clear it here.
				if (res > 0) {
					ShotListManager.getInstance().query();
				} else {
					if (counter <= 0) {
						showStatus(true, context.getString(R.string.str_no_shot));
						counter = 0;
					}
					setItemCount(counter);
					isLoadingInProgress = false;
				}
			} else {
				showStatus(true, context.getString(R.string.str_no_shot));
				counter = 0;
				setItemCount(counter);
				isLoadingInProgress = false;
			}
			// Paging and search flags are cleared in every DB_READY case, so the next scroll can
			// request another page.
			isLoadingMore = false;
			isSearching = false;
			showLoading(isSearching|isLoadingMore);
			break;
		case TYPE_REPLY_START:
		case TYPE_VOTETIMELINE_START: // replyToDynamic's vote starts and ends under the timeline vote's names
			voting = true;
			break;
		case TYPE_REPLY_COMPLETE:
		case TYPE_VOTETIMELINE_COMPLETE:
			// For these messages the error code is in the id, and the data, when present, is a
			// String array holding the good count at index 0 and the bad count at index 1.
			int errCode = msg.getId();
			if (msg.getData() != null) {
				result = (String[])msg.getData();			
			}	
			voting = false;
			if (errCode == 0) {
				if (result != null && selectedItem != null) {
					// When the returned counts equal the stored ones, nothing is saved or
					// refreshed. Otherwise the item is updated, saved to the manager's current
					// table, marked as voted, and the list is queried and redrawn.
					if (selectedItem.goodCount.equals(result[0])&& selectedItem.badCount.equals(result[1])) {
						KasLog.warn("Activity_CaptureVideo", "same value");
					} else {
						KasLog.info("Activity_CaptureVideo", "good=" + result[0] + "  bad=" + result[1]);
						selectedItem.goodCount = result[0];
						selectedItem.badCount = result[1];
						// The save uses the table name DBManager_Shot holds at this moment, so it
						// goes into whichever table the list is currently using.
						String tablename = DBManager_Shot.getInstance().getTableName();
						DBManager_Shot.getInstance().saveShotListItem(selectedItem, tablename);	
						KasConfigManager.getInstance().albumFlags.put(selectedItem.shotId + "_"
								+ "4", true);
						ShotListManager.getInstance().query();
						adapter.notifyDataSetChanged();
					}
				}
			} else if (errCode == 4120) {
				// For code 4120 the post is marked as voted in albumFlags, so later taps on it
				// only show the already-voted toast.
				KasConfigManager.getInstance().albumFlags.put(selectedItem.shotId + "_"
						+ "4", true);
				if(!isPaused)
					Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
			} else {
				if(!isPaused)
					Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_REPLYCOMMENT_START:
			replying = true;
			KasUtil.hideSoftInput((Activity) context);
			break;
		case TYPE_REPLYCOMMENT_COMPLETE:
			replying = false;
			// Each reply error code has its own toast, and any other code shows network busy.
			// Unlike the other branches, the success toast is shown even while paused.
			if(msg.getId()==0){
				Toast.makeText(context,R.string.STR_REPLY_MESSAGE_SUCCESS,Toast.LENGTH_SHORT).show();
			}else if(msg.getId()==1363){
				if(!isPaused)
					Toast.makeText(context, R.string.STR_SAME_COMMENT,Toast.LENGTH_SHORT).show();
			}else if(msg.getId()==4336||msg.getId()==4341){
				if(!isPaused)
					Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
			}else if(msg.getId()==1364){
				if(!isPaused)
					Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
			}else if(msg.getId()==4337){
				if(!isPaused)
					Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
			}else{
				if(!isPaused)
					Toast.makeText(context,R.string.s_network_busy,Toast.LENGTH_SHORT).show();
			}
			break;
		case TYPE_USERMANAGER_LOGIN:
			// On a successful login the user id comes from the UserManager, and loading starts
			// again for that user.
			int errorCode = msg.getId();
			if (errorCode == 0) {
				UserManager m = LoginManager.getInstance().getUserManager();
				if (m != null) {
					userId = String.valueOf(m.getUserId());
					loadShotList(userId);
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// The row is found by its list position in ShotListManager; rows with no item or no shotId
		// do nothing.
		ShotListItem listItem = ShotListManager.getInstance().getShotItem(position);
		if (listItem == null) {
			return;
		}
		String shotID =listItem.shotId;
		if (shotID == null) {
			return;
		}
		Intent i= new Intent(context, Activity_DynamicDetail.class);
		i.putExtra("com.jalvebex.video.itemid", shotID);
		// The type string "4" is the same one used in the voted-flag key, in replyToDynamic and in
		// the comment dialog for these posts.
		i.putExtra("com.jalvebex.video.itemtype", "4");
		startActivity(i);
	}

	/**
	 * 投票
	 * @param position
	 * @param action
	 */
	private void vote(int position,boolean action)
	{
		// voting is set by the vote's START and cleared by its COMPLETE, so only one vote
		// request is pending at a time.
		if (voting) {
			KasLog.warn("Activity_CaptureVideo", "waiting vote");
			return ;
		}
		// selectedItem is kept so that the vote's COMPLETE can write the returned counts into this
		// item and save it.
		selectedItem = ShotListManager.getInstance().getShotItem(position);
		// Order of checks: network, then login, then the voted flag; a vote request goes out only
		// when all three pass.
		if (KasUtil.isNetworkAvailable()) {		
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager != null) {
				if (!loginManager.isLoggedIn()) {// 未登录
					loginManager.login(false, 119, context);			
				} else {
					// 是否已经赞过
					boolean flag = KasConfigManager.getInstance().albumFlags.containsKey(
							selectedItem.shotId + "_" + "4")
							? KasConfigManager.getInstance().albumFlags.get(
									selectedItem.shotId + "_" + "4").booleanValue()
							: false;
					// The key is shotId + "_4"; a missing key counts as not voted. For example, a
					// post whose shotId is "123" is looked up under "123_4".
					if (flag) {
						if(!isPaused)
							Toast.makeText(context,R.string.STR_VOTED,Toast.LENGTH_SHORT).show();
					} else {
						// true becomes "1" (good) and false becomes "0" (bad); the reply comes
						// back as the vote START and COMPLETE messages.
						DynamicManager.getInstance().replyToDynamic(selectedItem.shotId, "4", action?"1":"0");
					}
				}
			}
		} else {// 无网络
			if(!isPaused)
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 评论
	 * @param position
	 */
	private void replyToShot(int position)
	{
		// While a comment is still being sent, further taps on reply are ignored until
		// TYPE_REPLYCOMMENT_COMPLETE clears the flag.
		if (replying) {
			return ;
		}
		if (KasUtil.isNetworkAvailable()) {
			ShotListItem item = ShotListManager.getInstance().getShotItem(position);
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager != null) {
				if (!loginManager.isLoggedIn()) {// 未登录
					loginManager.login(false, 128, context);				
				} else {
					if (item != null) {
						String commentid =item.shotId;
						// The comment dialog is opened with the post's shotId and type "4";
						// sending it produces the REPLYCOMMENT START and COMPLETE messages.
						showDynamicCommentDialog(commentid, "4", null, null);
					}
				}
			}
		} else {// 无网络
			if(!isPaused)
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	
	private KasReportDialog reportDialog = null;
	/**
	 * The report dialog is created on first use and reused for every later report.
	 */
	protected void openPayUrl(String userid) {
		if (reportDialog == null) {
			reportDialog = new KasReportDialog(context);
		}
		reportDialog.show(userid);
	}
	
	/**
	 * Adapter
	 */
	private final class EfficientAdapter extends BaseAdapter {
		/**
		 * Row count set only through setCount; it can include one extra footer row for loading
		 * more, so it may exceed the number of real items.
		 */
		private int count = 0;
		/**
		 * A single listener shared by all rows; it reads the row position from the view's tag and
		 * opens the shot detail page only when both shotId and title are present.
		 */
		private View.OnClickListener shotClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int p = (Integer) v.getTag();
				ShotListItem item = ShotListManager.getInstance().getShotItem(p);
				if (item != null) {
					String shotId = item.shotId;
					String title = item.title;
					if (shotId != null && title != null) {
						Intent intent = new Intent(Activity_CaptureVideo.this, Activity_ShotDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("com.jalvebex.video.videotitle", title);
						bundle.putString("com.jalvebex.video.shotid", shotId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}
		};
		private LayoutInflater inflater;	
		/**
		 * Holds the looked-up child views of a row so a recycled row does not call findViewById
		 * for them again.
		 */
		private class ViewHolder {
			ProgressBar loadingBar;//加载更多圈圈
			TextView ctrlText;//加载更多
			RelativeLayout videoLayout;
			RelativeLayout shotLayout;
			UserHeadIcon avatar;
			TextView nameText;
			TextView contentText;
			TextView timeText;
			HttpThumbnailView shotIcon1;
			HttpThumbnailView shotIcon2;
			TextView descText;
			ImageView noTextIcon;
			TextView goodText;
			TextView badText;
			TextView replyText;
			ImageView maskIcon;
			RelativeLayout goodLayout;
			RelativeLayout badLayout;
			RelativeLayout replyLayout;
			Button arrowButton;
		}
		
		public EfficientAdapter(Context context) 
		{
			inflater = LayoutInflater.from(context);
		}
		
		public void setCount(int c)
		{
			count = c;
		}
		@Override
		public int getCount() {	
			return count;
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
			ViewHolder holder;
			// Listeners and thumbnail sizes are set only when a row is inflated. Each listener
			// reads its position from the view's tag, which binding below sets on every call, so a
			// recycled row acts on the item it now shows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dynamic_page_list_item,null);
				holder =new ViewHolder();
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.videoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video);
				holder.shotLayout = (RelativeLayout) convertView.findViewById(R.id.rl_shot);
				holder.shotLayout.setOnClickListener(shotClickListener);
				holder.avatar = (UserHeadIcon) convertView.findViewById(R.id.iv_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_dynamic_name);
				holder.contentText = (TextView) convertView.findViewById(R.id.tv_dynamic_content);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				holder.shotIcon1 = (HttpThumbnailView) convertView.findViewById(R.id.capture_icon1);
				holder.shotIcon2 = (HttpThumbnailView) convertView.findViewById(R.id.capture_icon2);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_dec1);
				holder.noTextIcon = (ImageView) convertView.findViewById(R.id.iv_textnull);
				holder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);				
				holder.goodText = (TextView) convertView.findViewById(R.id.tv_good);
				holder.badText = (TextView) convertView.findViewById(R.id.tv_bad);
				holder.maskIcon = (ImageView) convertView.findViewById(R.id.iv_mask);
				holder.replyLayout = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
				// The reply, good and bad actions each have both a layout and a text view that
				// respond to taps, and both call the same method with the tagged position.
				holder.replyLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int p = (Integer) v.getTag();
						replyToShot(p);	
					}
				});
				holder.replyText = (TextView) convertView.findViewById(R.id.tv_reply);				
				holder.replyText.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						int p = (Integer)v.getTag();
						replyToShot(p);
					}
				});
				
				holder.goodLayout = (RelativeLayout) convertView.findViewById(R.id.rl_good);
				holder.goodLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						int p = (Integer)v.getTag();
						vote(p, true);		
					}
				});
				holder.goodText = (TextView) convertView.findViewById(R.id.tv_good);
				holder.goodText.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						int p = (Integer)v.getTag();
						vote(p, true);
					}
				});
				
				holder.badLayout = (RelativeLayout) convertView.findViewById(R.id.rl_bad);
				holder.badLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {						
						int p = (Integer)v.getTag();
						vote(p, false);		
					}					
				});
				holder.badText = (TextView) convertView.findViewById(R.id.tv_bad);
				holder.badText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {						
						int p = (Integer)v.getTag();
						vote(p, false);
					}
				});
				
				holder.arrowButton = (Button) convertView.findViewById(R.id.btn_arrow);
				// Menu labels are taken from column 0 of each popupMenuItems entry, and the tapped
				// row is stored in clickedPosition for the popup's handler.
				holder.arrowButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						clickedPosition = (Integer) v.getTag();
						ArrayList<String> items = new ArrayList<String>();
						int length = KasGlobalDef.popupMenuItems.length;
						for (int i = 0; i< length; i++) {
							items.add((String)(KasGlobalDef.popupMenuItems[i][0]));
						}
						togglePopup(v, 0, 0, items);
					}});
				
				// The first thumbnail gets the full computed size and the second gets the same
				// width with half the height, for example 903x522 and 903x261.
				RelativeLayout.LayoutParams p1 = (RelativeLayout.LayoutParams) holder.shotIcon1.getLayoutParams();
				p1.height = thumbHeight;
				p1.width = thumbWidth;
				holder.shotIcon1.setLayoutParams(p1);
				RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) holder.shotIcon2.getLayoutParams();
				p2.height = thumbHeight/2;
				p2.width = thumbWidth;
				holder.shotIcon2.setLayoutParams(p2);
				convertView.setTag(holder);
			} else {
				holder =(ViewHolder) convertView.getTag();
			}
			// The last row becomes a loading footer instead of a post when it is not row 0,
			// batchReached is set, and count-1 is a multiple of pageSize. This matches the rule
			// the scroll listener uses to request the next page.
			boolean isLoadMoreRow = position>0  && position == count-1&&position<Integer.MAX_VALUE&&(count-1)%pageSize==0&&batchReached;
			if (isLoadMoreRow) {
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_dynamic).setVisibility(View.GONE);
			} else {
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_dynamic).setVisibility(View.VISIBLE);
				holder.videoLayout.setVisibility(View.GONE);
				holder.shotLayout.setVisibility(View.VISIBLE);
				// A missing item leaves the row's views and tags as they were from their last
				// binding.
				ShotListItem item = ShotListManager.getInstance().getShotItem(position);
				if (item != null) {
					holder.nameText.setText(item.userName);// 昵称
					String gender = item.gender;
					int badge = R.drawable.gender_m;			
					int defaultHeadIconId = R.drawable.myinfo_default_icon;
					// "f", in any case, selects the female badge and default avatar; every other
					// value uses the male ones.
					if (gender.equalsIgnoreCase("f")) {
						badge = R.drawable.gender_f;
						defaultHeadIconId = R.drawable.myinfo_default_icon_f;
					}
					holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, badge,0);
					
					String str = item.headIconUrl;
					String imgKey = KasUtil.getHeadIconPath(str);
					holder.avatar.setUserId(item.userId);
					holder.avatar.loadView(str, (HttpThumbnailViewDispRunnable.IDispThumbnail) Activity_CaptureVideo.this.context, imgKey, null, null,
							defaultHeadIconId);
					
					// A placeholder "1" is put before the title, and an ImageSpan covering index 0
					// to 1 draws it as the shot icon. For example, "Sunset" becomes "1Sunset",
					// shown as the icon followed by Sunset.
					if (item.title != null && item.title.length() > 0) {
						ImageSpan span = new ImageSpan(Activity_CaptureVideo.this.context, R.drawable.dy_shot_icon);
						SpannableString spannableString = new SpannableString("1" + item.title);
						spannableString.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.contentText.setText(spannableString); // 状态
						holder.contentText.setVisibility(View.VISIBLE);
					} else {
						holder.contentText.setVisibility(View.GONE);
					}
					
					// createTime is parsed and then reformatted for display by KasUtil.
					String time = KasUtil.formatDate(KasUtil.parseDate(item.createTime));
					holder.timeText.setText(time);// 时间
					
					// Only the first two shotInfos are shown: the first with its description, the
					// second as a masked thumbnail.
					if (item.shotInfos != null && item.shotInfos.size() > 0) {	//判断有无SHOT，如果有按SHOT的数目分布
						holder.shotLayout.setVisibility(View.VISIBLE);
						int shot_num = item.shotInfos.size();  
						ShotInfo shotInfo = item.shotInfos.get(0);
						// Without a URL on the first shot, both its thumbnail and description are
						// hidden. When the description is empty, the no-text icon is shown
						// instead.
						if (shotInfo != null && shotInfo.pUrl != null && shotInfo.pUrl.length() > 0) {
							holder.descText.setVisibility(View.VISIBLE);
							holder.shotIcon1.setVisibility(View.VISIBLE);
							if (shotInfo.picDesc != null && shotInfo.picDesc.length() > 0) {
								holder.descText.setText(shotInfo.picDesc);
								holder.noTextIcon.setVisibility(View.GONE);
							} else {
								holder.descText.setVisibility(View.GONE);
								holder.noTextIcon.setVisibility(View.VISIBLE);
							}
							str = shotInfo.pUrl;
							imgKey = KasUtil.getThumbnailPath(shotInfo.pUrl);
							holder.shotIcon1.loadView(str,
									(HttpThumbnailViewDispRunnable.IDispThumbnail) Activity_CaptureVideo.this.context, imgKey, null, null, R.drawable.default_icon_big);
						} else {						
							holder.descText.setVisibility(View.GONE);
							holder.shotIcon1.setVisibility(View.GONE);
						}					
						// With a single shot, the second thumbnail, its mask and the no-text icon
						// are hidden.
						if (shot_num > 1) {
							shotInfo = item.shotInfos.get(1);
							if (shotInfo != null && shotInfo.pUrl != null) {
								holder.shotIcon2.setVisibility(View.VISIBLE);
								holder.maskIcon.setVisibility(View.VISIBLE);
								str = shotInfo.pUrl;
								// The cache file name for the second thumbnail comes from the
								// absolute hash of its URL plus a fixed "_kas_half_no_resize.thp"
								// suffix inside thumbnailDir.
								String file_name = KasGlobalDef.thumbnailDir + Math.abs(str.hashCode()) + "_kas_half" + "_no_resize" + ".thp";
								holder.shotIcon2.loadView(shotInfo.pUrl,
										(HttpThumbnailViewDispRunnable.IDispThumbnail) Activity_CaptureVideo.this.context, file_name, null, null,
										R.drawable.default_icon_big);
							}
							
						} else {
							holder.shotIcon2.setVisibility(View.GONE);
							holder.maskIcon.setVisibility(View.GONE);
							holder.noTextIcon.setVisibility(View.GONE);
					
						}
					} else {
						holder.shotLayout.setVisibility(View.GONE);
					}
					holder.shotLayout.setTag(position);
					
					holder.replyText.setVisibility(View.VISIBLE);
					// Counts are stored as strings. When a count parses to more than 0 it is
					// shown; otherwise the action's label is shown in its place.
					if (KasUtil.parseInt(item.replyCount) > 0) {
						holder.replyText.setText(item.replyCount);
					} else {
						holder.replyText.setText(R.string.str_review);
					}
					
					if (KasUtil.parseInt(item.goodCount) > 0) {
						holder.goodText.setText(item.goodCount);
					} else {
						holder.goodText.setText(R.string.str_dy_good);
					}
					
					if (KasUtil.parseInt(item.badCount) > 0) {
						holder.badText.setText(item.badCount);
					} else {
						holder.badText.setText(R.string.str_dy_bad);
					}	
					holder.arrowButton.setVisibility(View.VISIBLE);
					String userid = SharedPreference_Manager.getInstance().getUserId();
					// The menu arrow is hidden on the user's own posts, so the report option is
					// offered only for other users' posts.
					if (userid != null && item.userId.equals(userid)){
						holder.arrowButton.setVisibility(View.GONE);
					}
					// Each tappable view gets the current position so the shared listeners
					// attached at inflation act on this row's item.
					holder.badLayout.setTag(position);
					holder.badText.setTag(position);
					holder.goodLayout.setTag(position);
					holder.goodText.setTag(position);
					holder.replyLayout.setTag(position);
					holder.replyText.setTag(position);
					holder.arrowButton.setTag(position);
				}
			}
			return convertView;
		}
	}	
}
