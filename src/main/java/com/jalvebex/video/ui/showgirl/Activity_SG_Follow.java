/*
 * Shows the signed-in user's followed rooms in a pull-to-refresh list and lets each room be
 * unfollowed. Loads are requested from ShowGirlManager, and their progress comes back as messages
 * to onMsg2. Those messages set the shared counter, hasMoreData, isDestroyed and isPaused state,
 * which decides how many rows the adapter reports and whether its last row is a "loading more"
 * row. Row content is read on demand from DBManager_ShowGirl by position. isPaused is raised when
 * a list load starts and lowered on completion, empty result or error; refreshList does nothing
 * while it is raised.
 */
package com.jalvebex.video.ui.showgirl;

import android.content.Context;
import android.graphics.Color;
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

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.ui.Activity_CategoryBase;
import com.jalvebex.video.uimanager.ShowGirlManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.ViewHolder;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;

public class Activity_SG_Follow extends Activity_CategoryBase implements AdapterView.OnItemClickListener{
	/**
	 * Set true by the unsubscribe start message and false by the complete message; while true,
	 * further unfollow taps are ignored.
	 */
	private boolean				isRequesting	=false;
	/**
	 * True only during a pull-down refresh; it keeps the full-screen loading indicator hidden on
	 * load start and tells the completion paths to call refreshComplete on the list.
	 */
	private boolean				isRefreshing	=false;//是否是下拉刷新
	/**
	 * Holds no data itself, only a row count set through updateAdapterCount.
	 */
	private WatcherAdapter		adapter		=null;// 关注列表适配器
	private PullToRefreshListView listView	=null;
	/** 界面创建**/
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context=this;
		setContentView(R.layout.activity_show_girl_watch_layout);
		// If the application has not finished initialising, the activity closes without building
		// any views.
		if(!VideoBoxApp.mbInited)
		{
			finish();
		}
		else
		{
			initViews();
			checkNetworkAndLoad();
		}
	}

	// --------------------------------------------------------
	/** 检查网络情况，决定获取数据 **/
	// --------------------------------------------------------
	private void checkNetworkAndLoad()
	{
		if (KasUtil.isNetworkAvailable())
		{
			// With no LoginManager instance nothing is loaded and no status is shown.
			LoginManager mLoginManager = LoginManager.getInstance();
			if (mLoginManager != null)
			{
				if (!mLoginManager.isLoggedIn())
				{
					// When not logged in, the notice is shown instead of loading, and the image is
					// tagged with the same string id; tapping it goes through refreshList.
					showStatus(true,getString(R.string.str_inbox_login_notify));
					headerImage.setTag(R.string.str_inbox_login_notify);
				}
				else
				{
					ShowGirlManager.getInstance().loadFollowList();
				}
			}
		}
		else
		{
			showStatus(true,getString(R.string.s_no_available_network));
			// Zero rows makes the empty view, which carries the network message, visible.
			counter = 0;
			updateAdapterCount(counter);
		}
	}
	// --------------------------------------------------------
	/** 初始化界面 **/
	// --------------------------------------------------------
	private void initViews()
	{
		// 顶端栏
		initTitleBar(getResources().getString(R.string.show_girl_follow));
		leftButton.setVisibility(View.INVISIBLE);
		//失败时提示图片
		headerImage = (ImageView) this.findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries through refreshList, which is ignored while a load
		// is pending.
		headerImage.setOnClickListener(new android.view.View.OnClickListener()
		{
			public void onClick(View v)
			{
				refreshList();
			}
		});
		//数据错误提示
		statusText = (TextView) findViewById(R.id.tv_empty);
		//加载提示
		loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
		listView=(PullToRefreshListView)findViewById(R.id.list);
		listView.setVisibility(View.VISIBLE);
		View emptyView = findViewById(R.id.rl_empty);
		// The empty view appears whenever the adapter count is zero, so a counter of zero is what
		// lets status messages show.
		listView.setEmptyView(emptyView);
		showStatus(false, null);
		listView.setNextFocusUpId(android.R.id.list);
		adapter = new WatcherAdapter(context);
		listView.setRefreshAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				setScrollState(view, scrollState);
			}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Each scroll callback that finds the list at its end sets hasMoreData and
				// requests the next page.
				if (isAtListEnd(view))
				{
					// load the next page
					hasMoreData = true;
					KasLog.debug("Activity_SG_Follow","=====next page node count:" + counter);
					loadNextPage();
				}
			}
		});
		listView.setRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			public void onRefresh()
			{
				isRefreshing = true;// 重新刷新数据
				refreshList();
			}
		});
	}
	// --------------------------------------------------------
	/**加载下一页数据 **/
	// --------------------------------------------------------
	private void loadNextPage()
	{
		if (KasUtil.isNetworkAvailable())
		{
			ShowGirlManager.getInstance().loadFollowNextPage();
		}
		else
		{
			// Offline with rows showing, the trailing loading row is dropped and isDestroyed is
			// set so getView stops drawing one; e.g. counter 21 (20 rooms plus the loading row)
			// becomes 20. With no rows, the empty view shows the network message instead.
			if (counter > 0)
			{
				// onScroll sets hasMoreData just before this call, so the loading row, while it is
				// still counted at the end, is taken off once.
				if (hasMoreData && !isDestroyed)
				{// 加载没有成功，去掉“加载中”项
					counter--;
					isDestroyed = true;
				}
				updateAdapterCount(counter);
			}
			else
			{
				showStatus(true, context.getString(R.string.s_no_available_network));
			}
			hasMoreData = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	// --------------------------------------------------------
	/**刷新列表**/
	// --------------------------------------------------------
	private void refreshList()
	{
		// isPaused is true from a list-load start message until its result or error arrives, so
		// refreshes requested during a load are dropped.
		if (isPaused)
		{
			return;
		}
		if (KasUtil.isNetworkAvailable())
		{
			ShowGirlManager.getInstance().refreshFollowList();
		}
		else
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	// --------------------------------------------------------
	/**更新数据显示**/
	// --------------------------------------------------------
	private void updateAdapterCount(int count1)
	{
		if (adapter != null)
		{
			// The count must be set before notifyDataSetChanged so the list re-reads the new size.
			adapter.setCount(count1);
			adapter.notifyDataSetChanged();
		}
	}

	// --------------------------------------------------------
	/**数据Adapter**/
	// --------------------------------------------------------
	private class WatcherAdapter extends BaseAdapter
	{
		/**
		 * Number of rows reported to the list, including the trailing loading row when one is
		 * shown.
		 */
		private int count=0;
		private LayoutInflater inflater = null;

		public WatcherAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		public void setCount(int count1)
		{
			count=count1;
		}
		@Override
		public int getCount()
		{
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent)
		{
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.show_girl_watch_item_layout, null);
			}
			if (!isDestroyed)
			{
				boolean isloading = false;
				// The last row of a list longer than one row becomes the loading row unless
				// isDestroyed is set; e.g. count 21 makes position 20 the loading row. The result
				// is stored in the shared isLoadingMore field.
				if ((position > 0) && (position == count - 1) && (position < Integer.MAX_VALUE))
				{
					isloading = true;
				}
				isLoadingMore = isloading;
			}
			else
			{
				isLoadingMore = false;
			}
			if (isLoadingMore)
			{
				ViewHolder.findView(convertView, R.id.item_loading).setVisibility(View.VISIBLE);
				ViewHolder.findView(convertView, R.id.item_content).setVisibility(View.GONE);
			}
			else
			{
				ViewHolder.findView(convertView, R.id.item_loading).setVisibility(View.GONE);
				ViewHolder.findView(convertView, R.id.item_content).setVisibility(View.VISIBLE);
			}
			// Rooms are fetched by adapter position on every bind; a null room leaves a recycled
			// view's previous content and listener in place.
			final RoomInfo room=((DBManager_ShowGirl) DBManager_ShowGirl.getInstance()).getRoom(position, true);
			if(room!=null)
			{
				//头像
				HttpThumbnailView thumbnail = (HttpThumbnailView) ViewHolder.findView(convertView,R.id.icon);
				thumbnail.loadView(room.thumbnailUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, KasUtil.getThumbnailPath(room.thumbnailUrl), null,null, R.drawable.default_thumbnail);
				//名称
				((TextView) ViewHolder.findView(convertView,R.id.tv_name)).setText(room.name);
				//在线/离线
				TextView tv_time = ((TextView) ViewHolder.findView(convertView,R.id.tv_time));
				// Status 0 shows the online text in orange; any other value shows the offline text
				// in grey.
				tv_time.setText(room.status==0?getString(R.string.show_girl_follow_online):getString(R.string.show_girl_follow_offline));
				tv_time.setTextColor(room.status==0?Color.parseColor("#ff6c00"):getResources().getColor(R.color.small_grey_color));
				//等级
				((TextView) ViewHolder.findView(convertView,R.id.tv_level)).setText(String.valueOf(room.level));
				//取消关注
				((Button) ViewHolder.findView(convertView,R.id.btn_cancel)).setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(KasUtil.isNetworkAvailable())
						{
							// While a previous unfollow is in flight the tap is ignored; if the
							// user is not logged in, the login flow starts instead of the
							// unsubscribe.
							if(!isRequesting)
							{
								LoginManager mLoginManager = LoginManager.getInstance();
								if (mLoginManager != null)
								{
									if (!mLoginManager.isLoggedIn())
									{
										mLoginManager.login(false, 0, context);
									}
									else
									{
										ShowGirlManager.getInstance().setSubscribe(false, room.roomType,room.roomId);
									}
								}
							}
						}
						else
						{
							 Toast.makeText(Activity_SG_Follow.this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// Position 0 is skipped and the other positions are shifted down by one before lookup, so
		// position 3 opens room index 2.
		if(position>0)
		{
			RoomInfo room = ((DBManager_ShowGirl) DBManager_ShowGirl.getInstance()).getRoom(position-1, true);
			if(room!=null)
				ShowGirlUtil.openShowGirl(context, room);
		}
	}
	// --------------------------------------------------------
	/** 网络通知 **/
	// --------------------------------------------------------
	@Override
	public void onMsg2(IMsg msg)
	{
		switch (msg.getType())
		{
			// The blocking dialog and isRequesting bracket the unfollow request, and the complete
			// message reloads the list whatever its code.
			case TYPE_UNSUBSCRIBESG_START:
				showProgress(getString(R.string.show_girl_follow_wait));
				isRequesting=true;
				break;
			case TYPE_UNSUBSCRIBESG_COMPLETE:
				dismissProgressFor(getString(R.string.show_girl_follow_wait));
				isRequesting=false;
				refreshList();
				break;
			case TYPE_GETSGFOLLOWLIST_START:
				isPaused = true;
				// The message code becomes counter before any rows are shown.
				counter=msg.getCode();
				if(!isRefreshing)
				{
					isLoadingInProgress = true;
					showLoading(isLoadingInProgress);
					updateAdapterCount(counter);
				}
				break;
			case TYPE_GETSGFOLLOWLIST_DB_READY:
			{
				// Extra 0 means success; any other value goes to handleError.
				if(msg.getExtra()==0)
				{
					int videonode = msg.getCode();
					isDestroyed = false;
					if (videonode > 0)
					{
						// A positive node count on a later page first removes the loading row from
						// counter, then ShowGirlManager.query is called; counter is not set to the
						// new total here.
						if (counter > 0 && hasMoreData)
						{// 不是第一次加载时，删除“加载中”项
							counter--;
						}
						ShowGirlManager.getInstance().query();
					}
					else
					{
						// With no new nodes, isDestroyed stops the loading row when rows are
						// already shown, and the no-data status appears when there are none. The
						// load ends here, so the refresh and pause state are cleared.
						if (counter > 0)
						{
							isDestroyed = true;
							showStatus(false, null);
						}
						else
						{
							String str = getString(R.string.STR_NO_DATA);
							showStatus(true, str);
						}
						if (isRefreshing)
						{// 刷新
							listView.refreshComplete();
							isRefreshing = false;
						}
						isPaused = false;
						updateAdapterCount(counter);
					}
					hasMoreData = false;
					showLoading(hasMoreData);
				}
				else
					handleError(msg);
			}
				break;
			case TYPE_GETSGFOLLOWLIST_COMPLETE:
				isLoadingInProgress = false;
				showLoading(isLoadingInProgress);
				if(msg.getExtra()==0)
				{
					hasMoreData = false;
					this.counter = msg.getCode();// node总数
					if (this.counter <= 0)
					{
						KasLog.info("Activity_SG_Follow","=====no video");
						String str = getString(R.string.STR_NO_DATA);
						showStatus(true, str);
					}
					else
					{
						if(!isDestroyed)
						{
							// A page of 20 or more adds one row for the loading item; fewer means
							// the end was reached, and isDestroyed hides that row. E.g. code 20
							// gives counter 21, while code 7 stays 7 with no loading row.
							if(this.counter >= KasUtil.parseInt("20"))
								this.counter++;// 显示“加载更多”项
							else
								isDestroyed = true;
						}
	
						showStatus(false, null);
						KasLog.info("Activity_SG_Follow","=====count:" + this.counter);
					}
					KasLog.debug("Activity_SG_Follow","check search, end search");
					updateAdapterCount(this.counter);
					if (isRefreshing)
					{// 刷新
						listView.refreshComplete();
						isRefreshing = false;
					}
					isPaused = false;
				}
				else
				{
					handleError(msg);
				}
				break;
			default:
				break;
		}
	}
	// --------------------------------------------------------
	/** 显示错误信息 **/
	// --------------------------------------------------------
	private void handleError(IMsg msg)
	{
		// With nothing listed, the error shows in the empty view: a String payload verbatim, one
		// of the listed codes as busy or no-Wi-Fi depending on the connectivity flags, and
		// anything else as no data.
		if (counter <= 0)
		{
			Object data = msg.getData();
			if (data != null && data instanceof String)
			{
				String errMsg = (String) data;
				showStatus(true, errMsg);
			}
			else if (msg.getExtra() == 504 
					|| msg.getExtra() == 503 
					|| msg.getExtra() == 501 
					|| msg.getExtra() == 502
					|| msg.getExtra() == 1001) 
			{
				if (KasConfigManager.getInstance().wifiConnected || KasConfigManager.getInstance().mobileConnected)
				{
					showStatus(true, getString(R.string.s_network_busy));
				}
				else
				{
					showStatus(true, getString(R.string.s_no_wifi));
				}
			}
			else
			{
				showStatus(true, getString(R.string.STR_NO_DATA));
			}
		}
		else
		{// 加载更多错误
			// A failed next page keeps the existing rows, shows a toast unless the activity is in
			// the background, and moves the selection one row up from the first visible position.
			KasLog.debug("Activity_SG_Follow","next page time out");
			if (!inBackground) 
			{
				Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			}
			int position = listView.getFirstVisiblePosition();
			listView.setSelection(position - 1);
			hasMoreData = false;
			isLoadingInProgress = false;
		}
		// Every error path ends the refresh animation and clears isPaused so that refreshList
		// works again.
		if (isRefreshing)
		{// 刷新
			listView.refreshComplete();
			isRefreshing = false;
		}
		isPaused = false;
	}
}
