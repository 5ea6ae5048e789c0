/*
 * Shows one category's list as either rooms (profile type "0") or items (type "1"), chosen by
 * intent extras read once in onCreate. loadList clears the list, shows a spinner and asks
 * SNSManager for data. The answer arrives asynchronously through onMsg2, which keeps the matching
 * ProfileItem in profile and sets the adapter count. MyAdapter then builds rows from that shared
 * profile. Rooms can be filtered by gender from a title-bar popup. Pull-to-refresh, the refresh
 * button, empty-icon taps and resuming after five idle minutes all reload through loadList.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasJoinRoomDialog;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.PullToRefreshListView.OnRefreshListener;
import com.jalvebex.video.widget.UserHeadIcon;

import java.util.ArrayList;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 分类列表
 * 
 */
public class Activity_VideoBar extends Activity_CategoryBase implements OnScrollListener, OnItemClickListener,
		IMsgCallback, OnRefreshListener
{
	/**
	 * Page code set to 21 in onCreate; onMsg2 ignores every message unless this equals the
	 * inherited lastPageIndex.
	 */
	private int stateCode = 0;
	private static final String TAG = KasLog.makeTag("Activity_VideoBar");
	private PullToRefreshListView listView = null;
	private MyAdapter adapter = null;
	private ImageView emptyIcon = null;
	private TextView emptyText = null;
	private ProgressBar loadingBar = null;
	private ProfileItem profile = null;
	private String videoTitle = null;
	private String profileType = null;
	/**
	 * Used for the 800 ms room-tap debounce in onItemClick; it is also stamped after automatic
	 * loads, so a tap right after loading starts is ignored.
	 */
	private long lastClickTime = 0;
	/**
	 * True only while a pull-to-refresh is running; it makes loadList keep the current rows and
	 * makes onMsg2 end the refresh animation.
	 */
	private boolean refreshing = false;
	/**
	 * Stamped when each request is sent; if no network in onCreate it stays 0, so the first
	 * onResume retries the load.
	 */
	private long lastLoadTime = 0;
	/**
	 * Popup labels, filled in the same order as filterOptions so a popup position is directly a
	 * filterIndex.
	 */
	private ArrayList<String> filterNames = new ArrayList<String>();
	private int filterIndex = 0;
	private TextView filterText = null;

	/**
	 * Each row is {popup label, gender code sent with the room request, title-bar label}; a null
	 * code requests all genders. Built once when the class loads, so KasConfigManager.app must
	 * already be set by then.
	 */
	private static final Object[][] filterOptions = new Object[][] {
			{ KasConfigManager.app.getString(R.string.str_see_all), null,
					KasConfigManager.app.getString(R.string.str_see_all) },
			{ KasConfigManager.app.getString(R.string.str_only_see_female), "f",
					KasConfigManager.app.getString(R.string.woman) },
			{ KasConfigManager.app.getString(R.string.str_only_see_male), "m",
					KasConfigManager.app.getString(R.string.man) } };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videobar_page);
		// Without app initialisation the activity closes at once and no views or fields are set
		// up.
		if (!VideoBoxApp.mbInited)
		{
			finish();
		}
		else
		{
			context = this;
			Bundle bundle = this.getIntent().getExtras();
			// profileType must be "0" or "1" for loadList to send any request; other values leave
			// the list empty.
			videoTitle = bundle.getString("com.jalvebex.video.videotitle");
			profileType = bundle.getString("com.jalvebex.video.profiletype");
			this.categoryId = bundle.getString("com.jalvebex.video.cid");
			this.stateCode = 21;
			initViews();
			if (KasUtil.isNetworkAvailable())
			{
				loadList();
				lastClickTime = System.currentTimeMillis();
			}
			else
			{
				showStatus(true, getString(R.string.s_no_available_network));
				// counter is inherited; zeroing it also resets the load-more arithmetic in
				// onScroll.
				this.counter = 0;
				this.setListCount(this.counter);
			}
		}
	}

	/**
	 * 释放成员变量占用的内存
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (adapter != null)
		{
			adapter = null;
		}
		listView = null;
		emptyIcon = null;
		emptyText = null;
		loadingBar = null;
		if (profile != null)
		{
			// The profile is released, not just dropped, before the reference is cleared.
			profile.release();
			profile = null;
		}
		this.videoTitle = null;
		this.profileType = null;
		this.lastClickTime = 0;
		this.lastLoadTime = 0;
		if (filterNames != null)
		{
			filterNames.clear();
			filterNames = null;
		}
		filterIndex = 0;
		filterText = null;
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
		this.setPageType(21);
		// 如果长期没有自动刷新页面，需要定期从服务端回去数据
		if (System.currentTimeMillis() - lastLoadTime > 300000)
		{
			if (KasUtil.isNetworkAvailable())
			{
				loadList();
				lastClickTime = System.currentTimeMillis();
			}
			else
			{
				showStatus(true, getString(R.string.s_no_available_network));
				this.counter = 0;
				this.setListCount(this.counter);
			}
		}
		kasAnalyse.logSimpleEvent("VIEW_VideoBar");
	}

	/**
	 * 初始化view
	 * 
	 */
	private void initViews()
	{
		String title = getResources().getString(R.string.str_videobar);
		// The title comes from the intent extra when present, else the default string.
		if (videoTitle != null)
		{
			title = videoTitle;
		}
		initTitleBar(title);
		leftButton.setVisibility(View.INVISIBLE);
		Button refreshBtn = (Button) this.findViewById(R.id.btn_refresh);
		this.findViewById(R.id.iv_title_line).setVisibility(View.VISIBLE);
		refreshBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (KasUtil.isNetworkAvailable())
				{
					loadList();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getString(R.string.s_no_available_network), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		refreshBtn.setVisibility(View.VISIBLE);

		listView = (PullToRefreshListView) this.findViewById(R.id.list);
		emptyIcon = (ImageView) this.findViewById(R.id.iv_empty);
		emptyText = (TextView) this.findViewById(R.id.tv_empty);
		loadingBar = (ProgressBar) this.findViewById(R.id.pv_loading);
		adapter = new MyAdapter(context);
		listView.setAdapter(adapter);
		listView.setEmptyView(this.findViewById(R.id.rl_empty));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		listView.setOnRefreshListener(this);

		// Only room lists get the gender filter. The loop selects the row whose gender code is
		// null, which in this table is row 0 ("see all").
		if (profileType.equals("0"))
		{
			for (int j = 0; j < filterOptions.length; j++)
			{
				if (filterOptions[j][1] == null)
				{
					filterIndex = j;
				}
			}
			this.findViewById(R.id.iv_title_icon).setVisibility(View.VISIBLE);
			filterText = (TextView) findViewById(R.id.tv_filter);
			filterText.setVisibility(View.VISIBLE);
			filterText.setText((String) filterOptions[filterIndex][2]);
			showPopupMenu(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// filterIndex must change before loadList, which reads
					// filterOptions[filterIndex][1] as the gender code.
					filterIndex = position;
					popupWindow.dismiss();
					loadList();
					filterText.setText((String) filterOptions[filterIndex][2]);
				}
			});
			for (int i = 0; i < filterOptions.length; i++)
			{
				filterNames.add((String) filterOptions[i][0]);
			}
			this.findViewById(R.id.rl_title).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					togglePopup(Activity_VideoBar.this.title, 0, 0, filterNames);
				}
			});
		}
	}

	/**
	 * 网络可用时检查登录状态，否则提示无网络
	 */
	private void checkLogin()
	{
		if (KasUtil.isNetworkAvailable())
		{
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager != null)
			{
				if (!loginManager.isLoggedIn())
				{
				}
			}
		}
		else if (!isPaused)
		{
			Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 处理异步消息
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		// Replies for a page that is not current are dropped, including completion of a pending
		// pull-to-refresh.
		if (this.stateCode == this.lastPageIndex)
		{
			switch (msg.getType())
			{
				case TYPE_USERMANAGER_LOGIN:
				{
					KasLog.logInfo(TAG, "onMsg TYPE_USERMANAGER_LOGIN");
					if (msg.getId() == 0)
					{
						KasLog.logDebug(TAG, "login success2");
						switch (msg.getArg())
						{
							// 133 is the request code passed to login from the empty-state icon,
							// so only that login triggers a reload.
							case 133:
								loadList();
								break;
							default:
								break;
						}
					}
					else
					{
						KasLog.logError(TAG, "login failed");
					}
					break;
				}
				case TYPE_GETCATEGORYBARITEMS_COMPLETE:
				case TYPE_GETROOMBARITEMS_COMPLETE:
				{
					if (msg.getArg() == 0)
					{
						Object o = msg.getData();
						if (o != null)
						{
							ProfileItem tmpProfile = (ProfileItem) o;
							// 不是本页面请求的数据则忽略
							if (!tmpProfile.id.equals(categoryId) || !tmpProfile.type.equals(profileType))
							{
								break;
							}
							// The count comes from rooms for type "0" and from items for type "1",
							// matching what getView reads for each type.
							profile = tmpProfile;
							if (profile.type.equals("0") && profile.rooms.size() > 0)
							{
								showStatus(false, null);
								setListCount(profile.rooms.size());
							}
							else if (profile.type.equals("1") && profile.items.size() > 0)
							{
								showStatus(false, null);
								setListCount(profile.items.size());
							}
							else
							{
								showStatus(true, this.context.getString(R.string.STR_NO_VIDEOBAR));
								setListCount(0);
							}
						}
						else
						{
							showStatus(true, this.context.getString(R.string.STR_NO_VIDEOBAR));
							setListCount(0);
						}
					}
					else
					{
						showStatus(true, this.context.getString(R.string.STR_NO_VIDEOBAR));
						setListCount(0);
					}
					// The refresh animation stops whatever the outcome, but only for
					// pull-to-refresh loads.
					if (refreshing)
					{
						refreshing = false;
						listView.onRefreshComplete();
					}
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * 点击项目
	 * 
	 * @param parent
	 * @param v
	 * @param position
	 * @param id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{
		// Position 0 holds no entry, so the index is shifted by one: a tap at position 3 reads
		// element 2, and a tap at 0 is ignored.
		position = position - 1;
		if (position >= 0)
		{
			if (this.profileType.equals("0"))
			{
				long currentTime = System.currentTimeMillis();
				// Room taps closer than 800 ms to the previous one (or to a load start) are
				// dropped; item taps are not debounced.
				if (currentTime - lastClickTime > 800)
				{
					lastClickTime = currentTime;
					RoomInfo vbi = profile.rooms.get(position);
					// Smack's parseName takes the part before '@', so "u1@host/r" opens the
					// profile of user "u1".
					String userID = StringUtils.parseName(vbi.jid);
					if (userID != null)
					{
						Intent intent = new Intent();
						intent.setClass(context, Activity_UserInfo.class);
						intent.putExtra("com.jalvebex.video.userid", userID);
						context.startActivity(intent);
					}
				}
			}
			else if (this.profileType.equals("1"))
			{
				ItemInfo ii = profile.items.get(position);
				Intent intent = new Intent(context, Activity_VideoBarDetail.class);
				intent.putExtra("com.jalvebex.video.itemid", ii.itemId);
				intent.putExtra("com.jalvebex.video.itemtype", ii.itemType);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void showLoading(boolean show)
	{
		// Only the show case is handled here; showStatus is what hides the spinner.
		if (loadingBar != null)
		{
			if (show)
			{
				emptyIcon.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				emptyText.setText(KasConfigManager.app.getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void showStatus(boolean show, String txt)
	{
		if (show)
		{
			emptyIcon.setVisibility(View.VISIBLE);
			if (txt != null)
			{
				emptyText.setText(txt);
				// When the text is the login prompt (compared case-insensitively), the icon starts
				// a login with code 133 and onMsg2 reloads after success; for any other text a tap
				// reloads the list if the network is up.
				if (txt.compareToIgnoreCase(getString(R.string.str_inbox_login_notify)) == 0)
				{
					emptyIcon.setClickable(true);
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty_login);
					emptyIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							LoginManager loginManager = LoginManager.getInstance();
							if (loginManager != null)
							{
								if (!loginManager.isLoggedIn())
								{
									loginManager.login(false, 133, Activity_VideoBar.this);
								}
							}
						}
					});
				}
				else
				{
					emptyIcon.setClickable(true);
					emptyIcon.setImageResource(R.drawable.ic_gallery_empty);
					emptyIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (KasUtil.isNetworkAvailable())
							{
								loadList();
							}
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.s_no_available_network),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyIcon.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		// Every status change hides the spinner, including after showLoading.
		loadingBar.setVisibility(View.GONE);
	}

	/**
	 * 设置列表项数量并刷新列表
	 * 
	 * @param count
	 */
	public void setListCount(int count)
	{
		// After onDestroy the adapter is null and this does nothing.
		if (adapter != null)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 接口, 在List滚动到尾部的时候，标记加载更多并检查登录状态
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// With a pageSize of 20, counter 21 gives lastCount 20 and 20 % 20 == 0. When the visible
		// rows reach index 20, batchReached is set and no load is running, so isLoadingMore is set
		// and the login check runs.
		int lastCount = counter - 1;
		if ((firstVisibleItem + visibleItemCount > counter - 1) && (counter > 1) && (counter < Integer.MAX_VALUE)
				&& (batchReached) && (0 == lastCount % pageSize) && (!isLoadingMore))
		{
			isLoadingMore = true;
			KasLog.logInfo(TAG, "=====next page node count:" + counter);
			checkLogin();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		onListScrollState(view, scrollState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// The menu key is consumed so the base class never sees it.
			case KeyEvent.KEYCODE_MENU:
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据类型获取视频吧列表
	 */
	private void loadList()
	{
		KasLog.logInfo(TAG, "getList() <-----");
		lastLoadTime = System.currentTimeMillis();
		// During pull-to-refresh the old rows stay visible; otherwise the list is emptied and the
		// loading state is shown.
		if (!refreshing)
		{
			showStatus(false, null);
			showLoading(true);
			setListCount(0);
		}
		if (profileType.equals("1"))
		{
			SNSManager.getInstance().getCategoryBarItems2(categoryId, 1);
		}
		else if (profileType.equals("0"))
		{
			// For "see all" the gender argument is null.
			SNSManager.getInstance().getRoomBarItems2(categoryId, (String) filterOptions[filterIndex][1], 1);
		}
		KasLog.logInfo(TAG, "getList() ----->");
	}

	@Override
	public void onRefresh()
	{
		if (KasUtil.isNetworkAvailable())
		{
			refreshing = true;
			loadList();
		}
		else
		{
			// Without a network the refresh is ended at once, since no reply will arrive to end
			// it.
			refreshing = false;
			listView.onRefreshComplete();
			Toast.makeText(getApplicationContext(), getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The count is set from outside rather than taken from data; rows are read from the outer
	 * profile, so the count must not exceed the size of the list in use.
	 */
	private final class MyAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		private int itemCount = 0;

		public MyAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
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
			// Items are not backed by objects; the position itself is returned.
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
				// profileType is fixed for the activity's lifetime, so a recycled view always has
				// the layout and holder fields for this type.
				if (profileType.equals("1"))
				{
					convertView = inflater.inflate(R.layout.movie_list_item, null);
					holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					holder.control = (TextView) convertView.findViewById(R.id.tv_ctrl);
					holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.icon);
					holder.movieNameText = (TextView) convertView.findViewById(R.id.tv_movie_name);
					holder.movieCountText = (TextView) convertView.findViewById(R.id.tv_movie_count);
				}
				else
				{
					convertView = inflater.inflate(R.layout.videobar_detail_list_item, null);
					holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
					holder.control = (TextView) convertView.findViewById(R.id.tv_ctrl);
					holder.nameText = (TextView) convertView.findViewById(R.id.tv_vb_name);
					holder.headIcon = (UserHeadIcon) convertView.findViewById(R.id.iv_head_icon);
					holder.descText = (TextView) convertView.findViewById(R.id.tv_vb_dec);
					holder.roomCountText = (TextView) convertView.findViewById(R.id.tv_vb_room_count);
					holder.roomCountText.setOnClickListener(joinRoomClickListener);
					holder.timeText = (TextView) convertView.findViewById(R.id.tv_vb_time);
				}
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// 判断是否是列表项，还是显示 更多的控件
			int wholeCount = itemCount - 1;
			// The last row is a load-more placeholder when batchReached is set and itemCount - 1
			// is a multiple of pageSize. For example, itemCount 21 and pageSize 20 give a spinner
			// at position 20. This also overwrites the shared isLoadingMore flag used by onScroll.
			isLoadingMore = (position > 0) && (position == itemCount - 1) && (position < Integer.MAX_VALUE)
					&& (batchReached) && (0 == wholeCount % pageSize);
			if (isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.control.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.control.setVisibility(View.GONE);
				if (profileType.equals("0") && profile != null)
				{
					RoomInfo vbi = profile.rooms.get(position);
					if (vbi != null)
					{
						// The count view in the room layout is hidden for every room row.
						convertView.findViewById(R.id.tv_vb_count).setVisibility(View.GONE);
						holder.nameText.setText(vbi.name);
						String gender = vbi.gender;
						// Only "f" gets the female default avatar; "m" and unknown genders keep
						// the generic icon.
						int defIcon = R.drawable.myinfo_default_icon;
						if (gender != null && gender.equalsIgnoreCase("f"))
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_f, 0);
							defIcon = R.drawable.myinfo_default_icon_f;
						}
						else if (gender != null && gender.equalsIgnoreCase("m"))
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gender_m, 0);
						}
						else
						{
							holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
						String thumbnailKey = KasUtil.getThumbnailKey(vbi.headUrl);
						holder.headIcon.loadView(vbi.headUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,
								thumbnailKey, null, null, defIcon);
						holder.headIcon.setName(StringUtils.parseName(vbi.jid));
						holder.roomCountText.setVisibility(View.VISIBLE);
						holder.roomCountText.setTag(vbi);
						// For example, 3 members of 10 gives "3/10", inserted into the
						// str_member_count format.
						String numStr = vbi.memberCount + "/" + vbi.maxMemberCount;
						holder.roomCountText.setText(String.format(getResources().getString(R.string.str_member_count), numStr));
						holder.descText.setText(vbi.detail.description);
						// The create time is parsed to seconds and multiplied by 1000L, which
						// keeps the product in long, before formatting as milliseconds.
						String time = KasUtil.formatTime(KasUtil.parseSeconds(vbi.createTime) * 1000L);
						holder.timeText.setText(time);
					}
				}
				else if (profileType.equals("1") && profile != null)
				{
					ItemInfo itemInfo = profile.items.get(position);
					if (itemInfo != null)
					{
						holder.movieNameText.setText(itemInfo.name);
						String thumbnailKey = KasUtil.getThumbnailKey(itemInfo.thumbUrl);
						holder.thumbnail.loadView(itemInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,
								thumbnailKey, null, null, R.drawable.default_thumbnail);
						holder.movieCountText.setText(String.format(getString(R.string.str_member_online_view),
								itemInfo.onlineCount));
					}
				}
			}
			return convertView;
		}

		/**
		 * Only the fields for the inflated layout are set; the other type's fields stay null.
		 */
		private class ViewHolder
		{
			ProgressBar loadingBar;
			TextView control;
			HttpThumbnailView thumbnail;
			UserHeadIcon headIcon;
			TextView movieNameText;
			TextView movieCountText;
			TextView nameText;
			TextView descText;
			TextView roomCountText;
			TextView timeText;
		}
	}

	/**
	 * Room-count labels carry their RoomInfo as a tag set in getView; tapping one opens the
	 * join-room dialog for that room.
	 */
	private OnClickListener joinRoomClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			RoomInfo vi = (RoomInfo) v.getTag();
			if (vi != null)
			{
				final KasJoinRoomDialog joinRoomDlg = new KasJoinRoomDialog(context, vi, null);
				joinRoomDlg.showDialog();
			}
		}
	};

}
