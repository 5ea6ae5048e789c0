/*
 * Shows the rooms linked to one item, given by a type and an id passed in the intent, as an
 * expandable list with a public group and a private group. onCreate checks the extras and builds
 * the views, then requestRooms asks SNSManager.getRooms2 for rooms using the current gender
 * filter. The result arrives later in onMsg2, where it is split into two VideoBarInfo groups held
 * in mGroupArray. setGroupCount then tells MyAdapter how many of those groups to draw and expands
 * them. mGroupArray, mFilterIndex and mLoading are shared by the message handler, the adapter and
 * the refresh paths. Tapping a room needs a network and a login, and then either opens a join
 * dialog or the owner's profile.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasJoinRoomDialog;
import com.jalvebex.video.widget.PullToRefreshExpandableListView;
import com.jalvebex.video.widget.UserHeadIcon;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 视频吧详细信息页
 * 
 */
public class Activity_VideoBarDetail extends Activity_CategoryBase implements AbsListView.OnScrollListener, PullToRefreshExpandableListView.OnRefreshListener
{
	/**
	 * Only handleLoadError touches this flag in this class, and it only sets it to false.
	 */
	private boolean pendingRequest = false;
	/**
	 * Set to 22 in onCreate. onMsg2 drops every message unless this equals the inherited
	 * lastPageIndex, and onResume passes the same 22 to setPageType.
	 */
	private int stateCode = 0;
	private static final String TAG = KasLog.makeTag("Activity_VideoBarDetail");
	private MyAdapter mAdapter = null;
	private ImageView iv_Empty = null;//空提示图片
	private TextView tv_Empty = null;//空提示文字
	private ProgressBar pv_Loading = null;//正在载入图片
	private PullToRefreshExpandableListView myList = null;
	private ArrayList<VideoBarInfo> mGroupArray = null;//视频吧信息
	private ArrayList<RoomInfo> mRoomArray = null;//房间信息列表
	private String opType;//操作类型
	private int opId;//内容ID
	/**
	 * Also set right after the first request, so a room tap within 800 ms of opening the page is
	 * ignored.
	 */
	private long lastClickTime = 0;//上次点击的时间，防止用户高速点击
	/**
	 * True only from onRefresh until the next rooms result or error arrives. While it is true,
	 * requestRooms keeps the current rows on screen instead of clearing them and showing the
	 * spinner.
	 */
	private boolean mLoading = false;//是否处于下拉刷新加载状态
	/**
	 * Built in the same order as mFilterOptions, so a popup position can be used directly as
	 * mFilterIndex.
	 */
	private ArrayList<String> mFilterNames = new ArrayList<String>();
	/**
	 * Index into both mFilterOptions and mFilterNames. initView resets it to the row whose code is
	 * null.
	 */
	private int mFilterIndex = 0;
	/**
	 * Each row pairs a label with the gender code sent to getRooms2: null means no filter,
	 * otherwise "f" or "m". Because this is a static initializer, KasConfigManager.app must
	 * already be set when the class is first loaded.
	 */
	private static final Object[][] mFilterOptions = {
			{KasConfigManager.app.getString(R.string.str_see_all), null},
			{KasConfigManager.app.getString(R.string.str_only_see_female), "f"},
			{KasConfigManager.app.getString(R.string.str_only_see_male), "m"}};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobar_detail_page);
		// If the app is not initialised, the page closes before reading extras or building views.
		if (!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		
		opType = getIntent().getStringExtra("com.jalvebex.video.itemtype");
		opId = KasUtil.parseInt(getIntent().getStringExtra("com.jalvebex.video.itemid"));
		// Both extras are required. A missing type, or an id that KasUtil.parseInt turns into 0,
		// closes the page.
		if (opType == null || opId == 0)
		{
			finish();
			return;
		}
		
		// Must be set before initView, because the adapter, the listeners and the thumbnail loader
		// all use context.
		context = this;
		stateCode = 22;
		initView();
		if (KasUtil.isNetworkAvailable())
		{
			requestRooms();
			lastClickTime = System.currentTimeMillis();
		}
		else
		{
			// Offline at start: the page shows the no-network message and the adapter is set to
			// zero groups, so nothing indexes mGroupArray while it is still null.
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			setGroupCount(counter);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (mAdapter != null)
		{
			mAdapter = null;
		}
		if (mRoomArray != null)
		{
			mRoomArray.clear();
			mRoomArray = null;
		}
		if (mFilterNames != null)
		{
			mFilterNames.clear();
			mFilterNames = null;
		}
		if (mGroupArray != null)
		{
			mGroupArray.clear();
			mGroupArray = null;
		}
		iv_Empty = null;
		tv_Empty = null;
		pv_Loading = null;
		myList = null;
		opType = null;
		opId = 0;
		lastClickTime = 0;
		mLoading = false;
		mFilterIndex = 0;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume, using the same page code as stateCode, so onMsg2 accepts messages
		// only while this page is the current one.
		setPageType(22);
		kasAnalyse.logSimpleEvent("VIEW_VideoBarDetail");
	}
	
	private void initView()
	{
		initTitleBar(getResources().getString(R.string.str_videobar));
		leftButton.setVisibility(View.INVISIBLE);	
		Button refreshBtn = (Button) findViewById(R.id.btn_refresh);
		findViewById(R.id.iv_title_line).setVisibility(View.VISIBLE);
		// The title-bar refresh button reloads with the current filter. It only shows a toast when
		// offline.
		refreshBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable())
				{
					requestRooms();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		refreshBtn.setVisibility(View.VISIBLE);
		myList = (PullToRefreshExpandableListView) this.findViewById(R.id.list);
		iv_Empty = (ImageView) findViewById(R.id.iv_empty);
		tv_Empty = (TextView) findViewById(R.id.tv_empty);
		pv_Loading = (ProgressBar) findViewById(R.id.pv_loading);
		// The adapter starts with zero groups. It reads mGroupArray directly, so its group count
		// must never exceed that list's size; setGroupCount is the only place that changes it.
		mAdapter = new MyAdapter(context);
		myList.setAdapter(mAdapter);
		myList.setEmptyView(this.findViewById(R.id.rl_empty));
		myList.setOnScrollListener(this);
		// Returning true consumes group clicks, so a tap cannot collapse a group; together with
		// expandAllGroups this keeps every group open.
		myList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
		myList.setGroupIndicator(null);
		myList.setNextFocusUpId(android.R.id.list);
		// Order of checks: network, then logged in, then the 800 ms debounce, and only then
		// dispatch on the room type.
		myList.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				if (KasUtil.isNetworkAvailable())
				{
					LoginManager lm = LoginManager.getInstance();
					if (lm == null)
					{
						return false;
					}
					if (!lm.isLoggedIn())
					{
						Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
						// When not logged in, the login flow starts with code 130 and the click is
						// consumed without opening anything.
						lm.login(false, 130, context);
						return true;
					}
					else
					{
						long currentTime = System.currentTimeMillis();
						// 忽略过快的重复点击
						if (currentTime - lastClickTime > 800)
						{
							lastClickTime = currentTime;
						}
						else
						{
							return false;
						}
						// Group 0 is the public group and group 1 the private group, exactly as
						// onMsg2 builds them.
						RoomInfo vInfo = mGroupArray.get(groupPosition).rooms.get(childPosition);
						// Type "0" opens the join dialog. Any other type opens the owner's
						// profile, using the username part of the room jid as returned by Smack's
						// StringUtils.parseName.
						if(vInfo.type.equalsIgnoreCase("0"))
						{
							//加入公共视频吧
							new KasJoinRoomDialog(context, vInfo, null).show4();
						}
						else
						{
							String userId = StringUtils.parseName(vInfo.jid);
							if (userId != null)
							{
								Intent it = new Intent();
								it.setClass(context, Activity_UserInfo.class);
								it.putExtra("com.jalvebex.video.userid", userId);
								context.startActivity(it);
							}
						}
					}
				}
				return false;
			}
		});
		myList.setOnRefreshListener(this);		
		
		//弹出选择条
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mFilterIndex = position;
				popupWindow.dismiss();
				requestRooms();
			}
		});
		
		// 初始化过滤选择条目
		for (int i = 0; i < mFilterOptions.length; i++)
		{
			mFilterNames.add((String) mFilterOptions[i][0]);
		}
		// Picks the last row whose code is null. In the current table only row 0 has a null code,
		// so the default is "see all".
		for (int i = 0; i < mFilterOptions.length; i++)
		{
			if (mFilterOptions[i][1] == null)
			{
				mFilterIndex = i;
			}
		}
	}
	
	/**
	 * Counts from mGroupArray rather than from the adapter, so it does nothing while mGroupArray
	 * is null. setGroupCount calls it after every count change.
	 */
	private void expandAllGroups()
	{
		int groupCount = (mGroupArray == null) ? 0 : mGroupArray.size();
		for (int i = 0; i < groupCount; i++)
		{
			myList.expandGroup(i);
		}
	}
	
	/**
	 * 读取下页信息
	 */
	private void loadNextPage()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if (lm != null && !lm.isLoggedIn())
			{
				
			}
		}
		else
		{
			// The offline toast is skipped while the inherited isPaused flag is set.
			if (!isPaused)
			{
				Toast.makeText(this, this.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages that arrive while another page is current are ignored entirely, including rooms
		// results.
		if (stateCode != lastPageIndex)
		{
			return;
		}
		switch (msg.getType())
		{
			case TYPE_USERMANAGER_LOGIN:
			{
				KasLog.debug(TAG, "onMsg TYPE_USERMANAGER_LOGIN");
				// An id of 0 means success; both branches only log.
				if (msg.getId() == 0)// 成功
				{
					KasLog.info(TAG, "login success2");
					msg.getArg();
				}
				else
				{
					KasLog.error(TAG, "login failed");
				}
			}
				break;
			case TYPE_GETROOMS_COMPLETE:
			{
				// An arg of 0 means the request succeeded. The data is then expected to be an
				// ArrayList of RoomInfo and is cast without a check.
				if (msg.getArg() == 0)
				{
					Object tmp = msg.getData();
					if (tmp != null)
					{
						mRoomArray = (ArrayList<RoomInfo>) tmp;
						if (mRoomArray != null && mRoomArray.size() > 0)
						{
							int count = mRoomArray.size();
							ArrayList<VideoBarInfo> groupList = new ArrayList<VideoBarInfo>();
							// Two groups are always built, public first and private second, even
							// when one of them is empty. getGroupView hides the header of an empty
							// group.
							VideoBarInfo rGroup = new VideoBarInfo();
							VideoBarInfo vGroup = new VideoBarInfo();
							rGroup.title = getString(R.string.str_public_videobar);
							vGroup.title = getString(R.string.str_private_videobar);
							for (int index = 0; index < count; index++)
							{
								RoomInfo vInfo = mRoomArray.get(index);
								// Only type "0" is public. Type "1" and every other value go to
								// the private group.
								if (vInfo.type.equalsIgnoreCase("0"))
								{
									rGroup.rooms.add(vInfo);
								}
								else if (vInfo.type.equalsIgnoreCase("1"))
								{
									vGroup.rooms.add(vInfo);
								}
								else
								{
									vGroup.rooms.add(vInfo);
								}
							}
							groupList.add(rGroup);
							groupList.add(vGroup);
							this.mGroupArray = groupList;
							if (mGroupArray != null && mGroupArray.size() > 0)
							{
								// Passes 2 here, because groupList always holds the two groups
								// built above.
								setGroupCount(mGroupArray.size());
							}
							else
							{
								showStatus(true, getString(R.string.STR_NO_VIDEOBAR));
								counter = 0;
								setGroupCount(counter);
							}
						}
						else
						{
							// Empty result with "see all": counter becomes 0 and the list empties.
							// With a gender filter, say "f", counter takes the old group count (2)
							// and both room lists are cleared. The private header, which still
							// holds the filter bar, stays visible so the user can change the
							// filter.
							showStatus(true, context.getString(R.string.STR_NO_VIDEOBAR));
							// 视频吧列表为null,group返回0
							if (mFilterOptions[mFilterIndex][1] == null)
							{
								counter = 0;
							}
							else
							{
								counter = mGroupArray.size();
								for (int index = 0; index < counter; index++)
								{
									mGroupArray.get(index).rooms.clear();//清空其他过滤条件下刚保存的数据
								}
							}
							setGroupCount(counter);
						}
					}
				}
				else
				{// 加载出错
					// handleLoadError decides between a full-page status message and a toast,
					// based on counter.
					handleLoadError(msg);
				}
				// Runs after both success and error for a rooms result, so a pending
				// pull-to-refresh always ends here.
				if (mLoading)
				{
					mLoading = false;
					myList.onRefreshComplete();
				}
			}
				break;
			default:
				break;
		}
	}
	
	private void handleLoadError(IMsg msg)
	{
		//加载出错，如果没有节点信息，则将界面显示为空白，显示空界面提示
		if (counter <= 0)// 视频吧列表为null,group返回0
		{
			// Ids 501 to 504 show "no wifi" when neither wifi nor mobile is connected, and
			// "network busy" otherwise. Any other id shows the no-video message.
			if (msg.getId() == 504 || msg.getId() == 503 || msg.getId() == 501 || msg.getId() == 502)
			{
				if ((!KasConfigManager.getInstance().wifiConnected) && (!KasConfigManager.getInstance().mobileConnected))
				{
					showStatus(true, getString(R.string.s_no_wifi));
				}
				else
				{
					showStatus(true, getString(R.string.s_network_busy));
				}
			}
			else
			{
				showStatus(true, getString(R.string.s_no_video));
			}
			
		}
		else
		{
			KasLog.debug(TAG, "next page time out");
			if (!isPaused)
			{
				Toast.makeText(this, this.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
			if (myList != null)
			{
				// Moves the selection one row up from the first visible row, for example from 5 to
				// 4, and clears the load flags so a later scroll can try again.
				int sel = myList.getFirstVisiblePosition();
				myList.setSelection(sel - 1);
			}
			isLoadingMore = false;
			pendingRequest = false;
		}
	}
	
	/**
	 * Acts only when show is true. Hiding the spinner is left to showStatus, which hides it on
	 * every call.
	 */
	@Override
	protected void showLoading(boolean show)
	{
		if (pv_Loading != null && show)
		{
			iv_Empty.setVisibility(View.GONE);
			pv_Loading.setVisibility(View.VISIBLE);
			tv_Empty.setText(KasConfigManager.app.getString(R.string.str_dialog_loading_content));
			tv_Empty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Each call with a non-null message replaces the empty image's click listener. A null message
	 * keeps the previous text and listener.
	 */
	@Override
	protected void showStatus(boolean show, String msg)
	{
		if (show)
		{
			iv_Empty.setVisibility(View.VISIBLE);
			if (msg != null)
			{
				tv_Empty.setText(msg);
				// The login prompt text is matched ignoring case. For that prompt, the image
				// starts login with code 134 instead of retrying the request.
				if (msg.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
				{
					iv_Empty.setClickable(true);
					iv_Empty.setImageResource(R.drawable.ic_gallery_empty_login);
					iv_Empty.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							LoginManager lm = LoginManager.getInstance();
							if (lm != null && !lm.isLoggedIn())
							{
								lm.login(false, 134, Activity_VideoBarDetail.this);
							}
							
						}
					});
				}
				else
				{
					iv_Empty.setClickable(true);
					iv_Empty.setImageResource(R.drawable.ic_gallery_empty);
					iv_Empty.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
							if (KasUtil.isNetworkAvailable())
							{
								requestRooms();
							}
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
			tv_Empty.setVisibility(View.VISIBLE);
		}
		else
		{
			iv_Empty.setVisibility(View.GONE);
			tv_Empty.setVisibility(View.GONE);
		}
		// Runs for both show and hide, which is why requestRooms calls this first and showLoading
		// second; the other order would hide the spinner it had just shown.
		pv_Loading.setVisibility(View.GONE);
	}
	
	/**
	 * Called by the activity code; the count it passes must match mGroupArray's size, or be 0.
	 */
	public void setGroupCount(int count)
	{
		if (mAdapter != null)
		{
			mAdapter.setGroupCount(count);
			mAdapter.notifyDataSetChanged();
		}
		expandAllGroups();
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// count is the last position. Example: if pageSize were 20 and counter 21, count is 20 and
		// 20 % 20 is 0, so scrolling past row 20 with batchReached set starts loadNextPage once.
		// isLoadingMore blocks repeats until it is cleared.
		int count = counter - 1;
		//判断是否有下页
		if ((firstVisibleItem + visibleItemCount) > (counter - 1) && counter > 1 && counter < Integer.MAX_VALUE
				&& batchReached && ((count % pageSize) == 0) && !isLoadingMore)
		{
			isLoadingMore = true;
			KasLog.debug(TAG, "=====next page node count:" + counter);
			loadNextPage();
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// Scroll state handling is left entirely to the inherited onListScrollState.
		this.onListScrollState(view, scrollState);
	}
	
	/**
	 * 请求视频吧列表
	 */
	private void requestRooms()
	{
		// During a pull-to-refresh the rows stay visible. Otherwise the status is hidden, the
		// spinner shown and the adapter emptied, so no stale rows appear while the request runs.
		if (!mLoading)
		{
			showStatus(false, null);
			showLoading(true);
			setGroupCount(0);
		}
		// The id is sent as a string, and the gender code is null for no filter. The reply comes
		// back through onMsg2 as TYPE_GETROOMS_COMPLETE. Callers check the network before calling
		// this.
		SNSManager.getInstance().getRooms2(String.valueOf(opId), opType, (String) mFilterOptions[mFilterIndex][1]);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The menu key is consumed here, so the base class never receives it.
			case KeyEvent.KEYCODE_MENU:
			{
				
				return true;
			}
			default:
			{
				return (super.onKeyDown(keyCode, event));
			}
		}
	}
	
	/**
	 * 下拉刷新视频吧列表
	 */
	@Override
	public void onRefresh()
	{
		if (KasUtil.isNetworkAvailable())
		{
			// mLoading is set before requestRooms so the current rows stay on screen; onMsg2
			// clears it and ends the refresh.
			mLoading = true;
			// 请求视频吧列表
			requestRooms();
		}
		else
		{
			mLoading = false;
			showStatus(true, getString(R.string.s_no_available_network));
			counter = 0;
			setGroupCount(counter);
			// Offline: the refresh ends at once because no request is sent.
			myList.onRefreshComplete();
		}
	}
	
	/**
	 * 视频吧列表的Adapter
	 * 
	 */
	protected final class MyAdapter extends BaseExpandableListAdapter
	{
		private int groupCount = 0;
		private int itemCount = 0;
		private LayoutInflater inflater;
		
		public MyAdapter(Context context)
		{
			Activity_VideoBarDetail.this.context = context;
			inflater = LayoutInflater.from(Activity_VideoBarDetail.this.context);
		}
		
		@Override
		public int getGroupCount()
		{
			return groupCount;
		}
		
		public void setGroupCount(int groupCount)
		{
			this.groupCount = groupCount;
		}
		
		@Override
		public int getChildrenCount(int groupPosition)
		{
			// Throws if mGroupArray is null while groupCount is above 0, which is why groupCount
			// stays 0 until onMsg2 builds the groups.
			return mGroupArray.get(groupPosition).rooms.size();
		}
		
		@Override
		public Object getGroup(int groupPosition)
		{
			// getGroup and getChild return fixed values; the code here never reads them, and the
			// views build from mGroupArray instead.
			return 2;
		}
		
		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return "";
		}
		
		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}
		
		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			return childPosition;
		}
		
		@Override
		public boolean hasStableIds()
		{
			// Ids are positions, which change whenever the data reloads, so they are not stable.
			return false;
		}
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.myvideo_groupview, null);
				holder = new ViewHolder();
				holder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.local_groupview_layout);
				holder.groupPic = (ImageView) convertView.findViewById(R.id.local_groupview_pic);
				holder.groupText = (TextView) convertView.findViewById(R.id.local_groupview_content);
				holder.filterLayout = (RelativeLayout) convertView.findViewById(R.id.rl_videobar_filter);
				holder.filterText = (TextView) convertView.findViewById(R.id.tv_videobar_filter);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Groups are told apart by title: the private group is the one whose title equals the
			// str_private_videobar string.
			String groupTitle = mGroupArray.get(groupPosition).title;
			if (groupTitle != null && groupTitle.length() > 0)
			{
				holder.groupText.setText(groupTitle);
			}
			else
			{
				holder.groupText.setText("");
			}
			// An empty group hides its header, except the private group while a gender filter is
			// set. For example, under "m" with only public rooms returned, the private header and
			// its filter bar still show, so the user can switch back.
			if (mGroupArray.get(groupPosition).rooms.size() <= 0 && !(getString(R.string.str_private_videobar).equals(groupTitle) && mFilterOptions[mFilterIndex][1] != null))
			{
				// 如果没有数据，不显示
				holder.groupPic.setVisibility(View.GONE);
				convertView.findViewById(R.id.rl_group).setVisibility(View.GONE);
			}
			else
			{
				holder.groupPic.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.rl_group).setVisibility(View.VISIBLE);
				//性别过滤条仅仅在私有视频吧栏中显示
				if (getString(R.string.str_private_videobar).equals(groupTitle))
				{
					holder.filterLayout.setVisibility(View.VISIBLE);
					String filterName = mFilterNames.get(mFilterIndex);
					if (filterName != null)
					{
						holder.filterText.setText(filterName);
					}
					// The listener is set again on every bind. It opens the popup over the filter
					// bar with the names in mFilterNames.
					holder.filterLayout.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							togglePopup(view, 0, 0, mFilterNames);
						}
					});
				}
				else
				{
					holder.filterLayout.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
		
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.videobar_detail_list_item, null);
				holder = new ViewHolder();
				holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_vb_name);
				holder.headIcon = (UserHeadIcon) convertView.findViewById(R.id.iv_head_icon);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_vb_item);
				holder.descText = (TextView) convertView.findViewById(R.id.tv_vb_dec);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_vb_count);
				holder.lineImage = (ImageView) convertView.findViewById(R.id.iv_vb_line);
				holder.roomCountText = (TextView) convertView.findViewById(R.id.tv_vb_room_count);
				// Set once, when the view is inflated. The RoomInfo the listener needs comes from
				// the tag that each bind replaces.
				holder.roomCountText.setOnClickListener(joinClickListener);
				holder.timeText = (TextView) convertView.findViewById(R.id.tv_vb_time);
				holder.dividerImage = (ImageView) convertView.findViewById(R.id.iv_vb_divider);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			int count = getChildrenCount(groupPosition) - 1;
			// Overwrites the inherited isLoadingMore on every child bind. It is true only for the
			// last child at a position above 0, with batchReached set and (children - 1) divisible
			// by pageSize. For example, 21 children with a pageSize of 20 make child 20 a loading
			// row instead of a room.
			isLoadingMore = ((childPosition > 0) && (childPosition == getChildrenCount(groupPosition) - 1) && (childPosition < Integer.MAX_VALUE) && batchReached && ((count % pageSize) == 0));
			
			if (isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.ctrlText.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.ctrlText.setVisibility(View.GONE);
				
				RoomInfo vInfo = mGroupArray.get(groupPosition).rooms.get(childPosition);
				if (vInfo != null)
				{
					// Public rooms show a member badge, no gender mark, the fixed public icon and
					// a head icon that cannot be clicked.
					if(vInfo.type.equalsIgnoreCase("0"))
					{
						holder.itemLayout.setVisibility(View.VISIBLE);
						holder.roomCountText.setVisibility(View.GONE);
						holder.lineImage.setVisibility(View.GONE);
						holder.countText.setVisibility(View.VISIBLE);
						String title = vInfo.name;
						holder.nameText.setText(title);
						holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//不显示性别
						holder.descText.setVisibility(View.VISIBLE);
						holder.descText.setText(vInfo.description);
						String curCount = vInfo.memberCount;
						// Missing counts become "0". The badge shows full when both strings are
						// equal: "8/8" and a missing "0/0" both show full, "5/8" shows empty.
						if (curCount == null || curCount.length() == 0)
						{
							curCount = "0";
						}
						String totalCount = vInfo.maxMemberCount;
						if (totalCount == null || totalCount.length() == 0)
						{
							totalCount = "0";
						}
						String count1 = curCount + "/" + totalCount;
						if (curCount.equalsIgnoreCase(totalCount))
						{
							holder.countText.setBackgroundResource(R.drawable.room_full_icon);
						}
						else
						{
							holder.countText.setBackgroundResource(R.drawable.room_empty_icon);						
						}
						holder.countText.setText(String.format(getResources().getString(R.string.str_member_count), count1));
						
						String time = "";
						if (vInfo.time != null && vInfo.time.length() > 0)
						{
							// The time is in seconds. Multiplying by 1000L makes the product a
							// long, so 120 becomes 120000 ms without int overflow.
							time = KasUtil.formatTime(KasUtil.parseInt(vInfo.time) * 1000L);
						}
						holder.timeText.setText(time);
						holder.headIcon.setClickable(false);
						// context is cast to IDispThumbnail, so the activity must implement it or
						// a ClassCastException is thrown.
						holder.headIcon.loadView(null, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, null, null, null, R.drawable.videobar_public_icon);
					}
					else
					{
						holder.itemLayout.setVisibility(View.VISIBLE);
						holder.roomCountText.setVisibility(View.VISIBLE);
						holder.lineImage.setVisibility(View.VISIBLE);
						holder.countText.setVisibility(View.GONE);
						holder.nameText.setText(vInfo.name);
						String sex = vInfo.gender;
						int defaultIcon = R.drawable.myinfo_default_icon;
						// Only "f" changes the default avatar. "m" keeps the generic icon and only
						// adds the gender mark.
						if (sex != null && sex.equalsIgnoreCase("f"))
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
							defaultIcon = R.drawable.myinfo_default_icon_f;
						}
						else if (sex != null && sex.equalsIgnoreCase("m"))
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
						}
						else
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						holder.descText.setText(vInfo.mainVideo.title);
						holder.descText.setVisibility(View.VISIBLE);
						String largePhotoUrl = KasUtil.getLargeIconUrl(vInfo.iconUrl);
						// Passes both the icon URL and its large-photo variant, then sets the
						// owner's username on the head icon.
						holder.headIcon.loadView(vInfo.iconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, largePhotoUrl, null, null, defaultIcon);
						holder.headIcon.setClickable(true);
						String u = StringUtils.parseName(vInfo.jid);
						holder.headIcon.setUserId(u);
						
						String curCount = vInfo.memberCount;
						if (curCount == null || curCount.length() == 0)
						{
							curCount = "0";
						}
						String totalCount = vInfo.maxMemberCount;
						if (totalCount == null || totalCount.length() == 0)
						{
							totalCount = "0";
						}
						String count1 = curCount + "/" + totalCount;
						holder.roomCountText.setText(String.format(getResources().getString(R.string.str_member_count), count1));
						//为了在加入视频吧事件中得到参与信息
						holder.roomCountText.setTag(vInfo);
						String time = "";
						if (vInfo.time != null && vInfo.time.length() > 0)
						{
							time = KasUtil.formatTime(KasUtil.parseInt(vInfo.time) * 1000L);
						}
						holder.timeText.setText(time);
					}
				}
			}
			return convertView;
		}
		
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			// Children must be selectable, otherwise onChildClick is not reached.
			return true;
		}
		
		/**
		 * One holder class serves both layouts; a group view fills only the group fields and a
		 * child view only the child fields.
		 */
		class ViewHolder
		{
			ProgressBar loadingBar = null;//正在加载信息
			TextView ctrlText = null;//控制文字
			
			ImageView groupPic = null;
			TextView groupText = null;
			RelativeLayout groupLayout = null;
			TextView filterText = null;//过滤条件的文字性别限制
			RelativeLayout filterLayout = null;//过滤条件
			
			RelativeLayout itemLayout = null;
			UserHeadIcon headIcon = null;
			TextView nameText = null;//视频吧名称
			TextView descText = null;//视频吧描述
			TextView timeText = null;//视频吧时间
			TextView countText = null;//视频吧会员数目
			ImageView lineImage = null;//分割线
			TextView roomCountText = null;//房间会员数目
			ImageView dividerImage = null;//分割线
		}
	}
	
	/**
	 * Shared by the member-count text of every private room row. It reads the row's RoomInfo from
	 * the view tag and, unlike a row tap, has no debounce.
	 */
	private View.OnClickListener joinClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager lm =  LoginManager.getInstance();
				if (lm == null)
				{
					return;
				}
				if (lm.isLoggedIn())
				{             
					RoomInfo ri = (RoomInfo) v.getTag();
					if (ri != null)
					{
						new KasJoinRoomDialog(context, ri, null).show4();
					}
				}
				else
				{
					Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
					// Not logged in: starts login with the same code 130 as a row tap, without
					// opening the dialog.
					lm.login(false, 130, context);
				}
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 视频吧组节点信息
	 * 
	 */
	public class VideoBarInfo
	{
		public String title = null;//组标题
		public ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();//视频吧列表
	}
	
	public class VideoBarChildList
	{
	}
}
