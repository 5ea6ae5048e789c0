/*
 * Lists the rooms the user's friends are currently in, requested through
 * SNSManager.requestFriendRooms and delivered back as a TYPE_GETFRIENDROOMS_COMPLETE message to
 * onMsg2. loadData starts a request, onMsg2 stores the returned ProfileItem in profile and sets
 * the adapter's row count, and FriendAdapter then reads each row from profile.rooms by position.
 * The refreshing flag links a pull-to-refresh gesture to the response or early exit that ends it,
 * which then calls onRefreshComplete. showEmptyView swaps the list for an icon and message when
 * the user is logged out, offline or has no rooms.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.FriendManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasJoinRoomDialog;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.UserHeadIcon;

import org.jivesoftware.smack.util.StringUtils;

public class Activity_FriendWatching extends Activity_CategoryBase implements
		PullToRefreshListView.OnRefreshListener
{
	private static final String TAG = KasLog
			.makeLogTag("Activity_FriendWatching");
	/**
	 * Rows in one page, parsed from "20"; the adapter uses it to decide when the last row becomes
	 * a "load more" row.
	 */
	private static final int PAGE_SIZE = KasUtil.parseInt("20");

	private FriendAdapter adapter = null;
	private PullToRefreshListView listView = null;
	/**
	 * Set between a pull-to-refresh gesture and the response or early exit that ends it; while
	 * set, loadData leaves the current rows and empty view as they are instead of showing the
	 * loading spinner.
	 */
	private boolean refreshing = false;
	/**
	 * Latest accepted response; its rooms list backs every adapter row, so it must hold at least
	 * as many rooms as the adapter count.
	 */
	private ProfileItem profile = null;
	/**
	 * Time in milliseconds of the last handled row click, used to drop repeated taps.
	 */
	private long lastItemClickTime = 0;

	/**
	 * Attached to each row's member-count view, whose tag getView sets to that row's RoomInfo;
	 * tapping it opens the join dialog for that room.
	 */
	private View.OnClickListener roomClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RoomInfo info = (RoomInfo) v.getTag();
			if (info != null) {
				(new KasJoinRoomDialog(context, info, null)).show();
			}
		}
	};

	/**
	 * 入口
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendbar_group);
		if (!VideoBoxApp.mbInited)
		{
			//程序未初始化则直接退出
			finish();
			return;
		}
		// context is assigned before initViews because the adapter, the list listeners and the
		// string lookups in loadData all read it.
		context = this;
		selectedIndex = 45;
		initViews();
		loadData();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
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
		setPageType(45);
		kasAnalyse.logSimpleEvent("VIEW_FriendGroup");
	}
	
	/**
	 * 初始化布局
	 */
	private void initViews()
	{
		initTitleBar(getString(R.string.str_friend_chat));
		leftButton.setVisibility(View.INVISIBLE);
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		listView = (PullToRefreshListView) findViewById(R.id.friendbar_list);
		adapter = new FriendAdapter(context);
		listView.setListAdapter(adapter);
		listView.setEmptyView(findViewById(R.id.rl_empty));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				// Clicked positions are one ahead of profile.rooms indexes, so position 0 is
				// ignored and, for example, position 3 opens the user of rooms[2].
				final int index = pos - 1;
				if (index >= 0 && profile != null)
				{
					long tNow = System.currentTimeMillis();
					//时间间隔太小的连续点击不做处理
					if ((tNow - lastItemClickTime) > 800)
					{
						// Only clicks more than 800 ms after the last handled one get here; a tap
						// 500 ms after the previous is dropped, one at 900 ms is handled and
						// becomes the new reference time.
						lastItemClickTime = tNow;
						// Smack's parseName keeps only the user part of the room's jid, which the
						// profile screen receives as its user id extra.
						String uid = StringUtils.parseName(profile.rooms.get(index).jid);
						if (uid != null)
						{
							Intent intent = new Intent();
							intent.setClass(context, Activity_UserInfoDynamic.class);
							intent.putExtra("com.jalvebex.video.userid",
									uid);

							context.startActivity(intent);
						}
					}
				}

			}
		});
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			/**
			 * 下拉重新刷新 
			 */
			public void onRefresh() {
				// Marks this load as a pull refresh so loadData keeps the current rows visible and
				// the response path closes the refresh indicator.
				refreshing = true;
				loadData();
			}
		});
	}
	
	private void loadData()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager login = LoginManager.getInstance();
			if(login!=null)
			{
				//判断用户是否已经登陆
				if (!login.isLoggedIn())
				{
					showEmptyView(true,context.getString(R.string.str_inbox_login_notify));
					// The count is cleared so no rows show behind the login prompt, and any
					// running pull refresh is closed because no request will answer it.
					counter = 0;
					setFriendCount(counter);
					finishRefresh();
					return;
				}
				if (!refreshing) {
					showEmptyView(false, null);
					showLoading(true);
					setFriendCount(0);
				}
				SNSManager snsManager = SNSManager.getInstance();
				// Only sends the request; the result arrives later in onMsg2.
				snsManager.requestFriendRooms(null, 1);
			}
		}
		else
		{
			showEmptyView(true,context.getString(R.string.s_no_available_network));
			counter = 0;
			setFriendCount(counter);
			finishRefresh();
		}
	}
	
	private void finishRefresh()
	{
		// Acts only while a pull refresh is pending, so a second call after the indicator is
		// closed does nothing.
		if (refreshing)
		{
			refreshing = false;
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	public void onRefresh()
	{
		// This path asks FriendManager to refresh instead of SNSManager and does not set
		// refreshing, so onMsg2 will not close the indicator for it.
		listView.setRefreshing(true);
		fetchFriends();
	}
	
	/**
	 * 获取好友观看的房间
	 */
	private void fetchFriends()
	{
		//已在请求中则不再发送
		if (isLoadingInProgress)
			return;
		if (KasUtil.isNetworkAvailable()) {
			LoginManager login = LoginManager.getInstance();
			// A null LoginManager is treated like a logged-in user here, so the refresh still goes
			// ahead.
			if(login==null || login.isLoggedIn()){
				FriendManager manager = FriendManager.getInstance();
				manager.refreshFriendRooms();
			}
		} else if (inBackground == false) {
			Toast.makeText(this, getString(R.string.s_no_available_network),
					Toast.LENGTH_SHORT).show();
			if (listView.isRefreshing()) {
				listView.onRefreshComplete();
				listView.setRefreshing(false);
			}
		}
	}
	
	public void setFriendCount(int count)
	{
		if (adapter != null)
		{
			// The row count is kept apart from profile; callers pass 0 or profile.rooms.size(), so
			// getView never indexes past the room list.
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	/**
	 * 消息处理
	 */
	public void onMsg2(IMsg imsg)
	{
		KasLog.debug(TAG,"onMsg type" + imsg.getType());
		switch (imsg.getType())
		{
		case TYPE_GETFRIENDROOMS_COMPLETE:
			// The loading spinner is hidden for every outcome of this message.
			showLoading(false);
			if (imsg.getResult() == 0)
			{
				Object obj = imsg.getData();
				if (obj != null)
				{
					ProfileItem spi = (ProfileItem) obj;
					// A response for another request type or with a nonzero result code leaves the
					// views, count and profile unchanged; only the pull-refresh indicator is
					// closed.
					if (!spi.requestType.equals("10001") || !spi.resultCode.equals("0"))
					{
						finishRefresh();
						break;
					}
					profile = spi;
					// An empty room list shows the empty view and clears the count.
					if (profile.resultCode.equals("0")
							&& profile.rooms.size() > 0)
					{
						showEmptyView(false,null);
						setFriendCount(profile.rooms.size());
					}
					else
					{
						showEmptyView(true,context.getString(R.string.STR_NO_VIDEOBAR));
						setFriendCount(0);
					}
				}
				else//没有房间
				{
					showEmptyView(true,context.getString(R.string.STR_NO_VIDEOBAR));
					setFriendCount(0);
				}
			}
			else
			{
				showEmptyView(true,context.getString(R.string.STR_NO_VIDEOBAR));
				setFriendCount(0);
			}
			// Closes a pending pull refresh after every response that reaches this point, the same
			// way finishRefresh does.
			if (refreshing)
			{
				refreshing = false;
				listView.onRefreshComplete();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 背景图片显示
	 */
	public void showEmptyView(boolean flag,String strTips)
	{
		// The tip text picks the icon and tap action by case-insensitive comparison with known
		// strings: both offline tips make the icon unclickable, the login tip starts a login on
		// tap, and any other tip reloads the data on tap. A null tip keeps the previous text and
		// icon.
		if(flag)
		{
			headerImage.setVisibility(View.VISIBLE);
			if(strTips!=null)
			{
				statusText.setText(strTips);
				if (strTips.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if (strTips.compareToIgnoreCase(context
						.getString(R.string.s_no_available_network)) == 0)
				{
					headerImage.setClickable(false);
					headerImage.setImageResource(R.drawable.no_wifi_busy_icon);
				}
				else if (strTips.compareToIgnoreCase(context
						.getString(R.string.str_inbox_login_notify)) == 0)
				{
					headerImage.setClickable(true);
					headerImage.setImageResource(R.drawable.no_login_icon);
					headerImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LoginManager login = LoginManager.getInstance();
							if(login !=null)
							{
								//判断用户是否已经登陆
								if (!login.isLoggedIn())
									login.login(false,132,context);
							}
						}
					});
				}
				else
				{
					headerImage.setImageResource(R.drawable.no_video_icon);
					headerImage.setClickable(true);
					headerImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							loadData();		
						}
					});
				}
			}
			statusText.setVisibility(View.VISIBLE);
		}
		else{
			headerImage.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
		}
		// The loading spinner is hidden in both branches, so showing the empty view or the list
		// ends any loading display.
		loadingProgress.setVisibility(View.GONE);
	}

	private final class FriendAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		/**
		 * Number of rows reported to the list; changed only through setCount.
		 */
		private int count = 0;
		public FriendAdapter(Context ctx)
		{
			inflater = LayoutInflater.from(ctx);
		}
		public void setCount(int c)
		{
			count = c;
		}
		@Override
		public int getCount()
		{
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
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.friend_watch_list_item, null);
				holder.loadingBar = (ProgressBar) convertView
						.findViewById(R.id.pb_loading);
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_vb_name);
				holder.headIcon = (UserHeadIcon) convertView.findViewById(R.id.iv_head_icon);
				holder.descView = (TextView) convertView.findViewById(R.id.tv_vb_dec);
				holder.roomCountView = (TextView) convertView.findViewById(R.id.tv_vb_room_count);
				holder.roomCountView.setOnClickListener(roomClickListener);
				holder.timeView = (TextView) convertView.findViewById(R.id.tv_vb_time);
				holder.background = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			//显示更多的控件
				boolean showMore;
				int listNum = count - 1;
				// Example: with PAGE_SIZE at 20 and count 21, listNum is 20 and 20 % 20 is 0, so
				// when batchReached is set the row at position 20 shows the loading bar and text
				// instead of a room; with count 20, listNum is 19 and every row shows a room.
				if (position > 0 && position == count - 1
						&& position < Integer.MAX_VALUE && batchReached
						&& listNum % PAGE_SIZE == 0)
				{
					showMore = true;
				}
				else
				{
					showMore = false;
				}

				if (showMore)
				{
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.ctrlText.setVisibility(View.VISIBLE);
					holder.background.setPadding(0, 0, 0, 0);
				} 
				else
				{
					holder.loadingBar.setVisibility(View.GONE);
					holder.ctrlText.setVisibility(View.GONE);
					
					// Padding is set on every bind because a recycled view may have had it cleared
					// to zero as a "load more" row.
					int padding = getResources().getDimensionPixelSize(R.dimen.main_page_margin);
					holder.background.setPadding(padding, padding, padding, 0);
					
					if (profile != null)
					{
						RoomInfo item = profile.rooms.get(position);
						if (item != null) 
						{
							holder.nameView.setText(item.name);
							String gender = item.gender;
							int resid = R.drawable.myinfo_default_icon;
							// Every branch sets the name's right drawable, so a recycled row never
							// keeps the previous gender icon; only "f" also switches the fallback
							// head image to the female default.
							if(gender!=null && gender.equalsIgnoreCase("f")){
								holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
								resid = R.drawable.myinfo_default_icon_f;
							}else if(gender!=null&&gender.equalsIgnoreCase("m")){
								holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
							}else
							{
								holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							}
							// The head icon loads from headUrl with this cache path, and shows
							// resid as its fallback image.
							String head = KasUtil.getCachePath(item.headUrl);
							holder.headIcon.loadView(item.headUrl,
									(HttpThumbnailViewDispRunnable.IDispThumbnail) context, head, null, null, resid);
							holder.headIcon.setUserId(StringUtils.parseName(item.jid));
							holder.roomCountView.setVisibility(View.VISIBLE);
							// The count view carries this room as its tag so roomClickListener
							// knows which room to join.
							holder.roomCountView.setTag(item);
							// For example, memberCount 3 and maxMembers 10 give "3/10", which is
							// placed into the str_member_count format.
							String count = item.memberCount+"/"+item.maxMembers;
							holder.roomCountView.setText(String.format(context.getResources().getString(R.string.str_member_count), count));
							holder.descView.setText(item.detail.description);
							// item.time is in seconds and is multiplied up to milliseconds, so
							// "1000" becomes 1,000,000 before formatting.
							long t = KasUtil.parseInt(item.time) * 1000L;
							String timeStr = KasUtil.formatTime(t);
							holder.timeView.setText(timeStr);
						}
					}
				}
			return convertView;
		}

		/**
		 * Holds a row's child views, found once when the row is inflated and reused through the
		 * view's tag.
		 */
		private class ViewHolder
		{
			UserHeadIcon headIcon;
			TextView descView;
			TextView roomCountView;
			TextView nameView;
			RelativeLayout background;
			ProgressBar loadingBar;
			TextView ctrlText;
			TextView timeView;
		}
	}
}
