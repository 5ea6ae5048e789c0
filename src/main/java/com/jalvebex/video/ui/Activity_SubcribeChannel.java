/*
 * Shows the signed-in user's subscribed channels as a paged, pull-to-refresh list whose rows are
 * read from DBManager_Channel by index. onCreate reads the user id and refresh flag from the
 * intent, builds the list and asks ChannelManager to sync subscriptions. Progress comes back
 * through onMsg2 as START, DB_READY and COMPLETE messages, which set the row count on
 * ChannelAdapter. The adapter holds only a count: each row looks up its ChannelItem when drawn,
 * and the last row becomes a loading footer while more pages are expected. Base-class fields such
 * as counter, hasMoreData, isDestroyed and isPaused carry paging and busy state between the
 * message handler, the scroll listener and the adapter.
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;

public class Activity_SubcribeChannel extends Activity_CategoryBase implements AdapterView.OnItemClickListener
{
	private static final String TAG="Activity_SubcribeChannel";
	/**
	 * Passed to subscribeChannel; taken from the intent extra and forced true when the config
	 * manager reports an update in progress.
	 */
	private boolean needRefresh = false;
	private String userId = null;
	private PullToRefreshListView listView13 = null;
	/**
	 * True only between a pull gesture and the next COMPLETE, empty DB_READY or error, so
	 * refreshComplete is called on the list only for pull-started loads.
	 */
	private boolean pulledToRefresh = false;
	private ChannelAdapter adapter13 = null;
	/**
	 * Breakpoint read from the channel DB in onPause; onResume re-queries only when the stored
	 * value differs from the current one.
	 */
	private String lastChannelState = null;
	/**
	 * Stays true until the first load finishes, so the onResume that follows onCreate does not
	 * start a second query.
	 */
	private boolean firstResume = true;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		context=this;
		super.onCreate(savedInstanceState);
		// Without app initialization, or without a user id below, the activity closes at once and
		// no view is built.
		if(!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.subscribechannel_page);
		Intent i = getIntent();
        Bundle ex = i.getExtras();
        if( ex != null )
        {
      	  	userId = ex.getString("com.jalvebex.video.userid");
      	  	needRefresh = ex.getBoolean("com.jalvebex.video.refresh");
        }
        if(userId == null)
        {
      	  	finish();
      	  	return;
        }
        if(KasConfigManager.getInstance().updating)
  		{
  			needRefresh = true;
  		}
		// onMsg2 acts only when lastPageIndex equals this value, and onResume sets the page type
		// to the same 47.
		selectedIndex=47;
		initViews();
		loadChannels();
	}
	private void initViews()
	{
		initTitleBar(getResources().getString(R.string.str_subscribe_already));
		countText = (TextView) findViewById(R.id.tv_title);
		leftButton.setVisibility(View.INVISIBLE);
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		// Tapping the empty-state image retries through refreshChannels, which does nothing while
		// a load is marked busy.
		headerImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refreshChannels();
			}
		});
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		
		listView13 = (PullToRefreshListView)findViewById(R.id.list);
		listView13.setVisibility(View.VISIBLE);
		listView13.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false,null);
		listView13.setNextFocusUpId(android.R.id.list);
		counter = 0;
		adapter13 = null;
		// Adapter and listeners are cleared before the new ones are attached, and counter starts
		// at zero so the list is empty until messages arrive.
		listView13.setRefreshAdapter(null);
		listView13.setOnItemClickListener(null);
		listView13.setOnScrollListener(null);
		adapter13 = new ChannelAdapter(context);
		listView13.setRefreshAdapter(adapter13);
		listView13.setOnItemClickListener(this);
		listView13.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				setScrollState(view, scrollState);
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Fires on every scroll callback while the end is visible; hasMoreData is set
				// first so DB_READY and the offline path know a page was requested.
				if(isAtListEnd(view))
				{
					hasMoreData=true;
					KasLog.info(TAG, "=====next page node count:"+counter);
					loadNextPage();
				}
			}
		});
		listView13.setRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				pulledToRefresh = true;
				refreshChannels();
			}
		});
	}
	private void loadChannels()
	{
		// Offline shows the no-network status with an empty list; online but logged out shows a
		// login notice and tags the header image with that string id; only a logged-in user starts
		// the subscription sync.
		if(KasUtil.isNetworkAvailable())
		{
			LoginManager lm = LoginManager.getInstance();
			if(lm != null)
			{
				if(lm.isLoggedIn() == false)
				{
					showStatus(true,getString(R.string.str_inbox_login_notify));
					headerImage.setTag(R.string.str_inbox_login_notify);
				}
				else
					ChannelManager.getInstance().subscribeChannel(userId,needRefresh);
			}
		}
		else
		{
			showStatus(true,getString(R.string.s_no_available_network));
			counter=0;
			updateAdapterCount(counter);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Captured here so onResume can tell whether the channel DB changed while the screen was
		// hidden.
		lastChannelState = DBManager_Channel.getInstance().getLastBreakpoint();
	}

	@Override
	protected void onResume() {
		super.onResume();
		setPageType(47);
		// Refresh logic is skipped until a first load has completed.
		if(firstResume)
			return;
		// A pending config update forces a full refresh; otherwise a changed breakpoint only
		// re-queries.
		if(KasConfigManager.getInstance().updating)
  		{
  			refreshChannels();
  		}
		else if(lastChannelState != null)
		{
			String newBreakPoint = DBManager_Channel.getInstance().getLastBreakpoint();
			if(lastChannelState.equals(newBreakPoint) == false)
				ChannelManager.getInstance().query();
		}
	}

	@Override
	protected void onDestroy() {
		userId=null;
		pulledToRefresh = false;
		if(adapter13 != null)
		{
			adapter13 = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		// Position 0 is not a channel; list position p maps to DB index p-1, so position 3 opens
		// item 2.
		if(position == 0)
			return;
		ChannelItem ci =((DBManager_Channel)DBManager_Channel.getInstance()).getItemAt(position-1);
		if(ci == null)
			return;
	    KasUtil.openChannel(context,ci.id,null);
	}
	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.info(TAG, "onMsg type: "+msg.getType());
		// Messages are ignored unless this page is the current one.
		if(lastPageIndex!=selectedIndex)
			return;
		switch(msg.getType())
		{
		//订阅的channel已经同步完毕且其信息已存入DB
		case TYPE_SUBSCRIBECHANNEL_COMPLETE:
			isLoadingInProgress = false;
			showLoading(isLoadingInProgress);
			// A nonzero extra is an error code; handleLoadError chooses between a full-screen
			// status and a toast.
			if(msg.getExtra() != 0)
			{
				handleLoadError(msg);
				return;
			}
			hasMoreData=false;
			// The message code is the number of channels now available.
			counter = msg.getCode();
			if(counter <= 0)
			{
				KasLog.debug(TAG, "=====no video");
				showStatus(true,getString(R.string.STR_NO_DATA));
			}
			else
			{
				ChannelItem ci =((DBManager_Channel)DBManager_Channel.getInstance()).getItemAt(0);
        		// The title shows the total from the first item, for example "(12)" appended when
        		// itemCount is 12.
        		if(ci != null && ci.itemCount > 0)
        		{
        			String des = getResources().getString(R.string.str_subscribe_already);
        			StringBuilder strBld = new StringBuilder(des);
        			strBld.append("(").append(ci.itemCount).append(")");
        			countText.setText(strBld.toString());
        		}
        		if(KasConfigManager.getInstance().valueMap!=null)
    			{
    				//通知数清空
    				KasConfigManager.getInstance().valueMap.put("10", "0");
    				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY,0,0,null));
    			}
				// A page of at least 20 rows adds one extra row that getView draws as the loading
				// footer, e.g. code 20 gives counter 21 with the footer at position 20; a shorter
				// page sets isDestroyed so no footer is drawn.
				if(isDestroyed == false)
				{
					if(counter >= KasUtil.parseInt("20"))
					{
						++counter;
					}
					else
						isDestroyed = true;
				}
				
				showStatus(false,null);
				KasLog.debug(TAG, "=====count:"+counter);
			}
			KasLog.info(TAG,"check search, end search");
			updateAdapterCount(counter);
			if(pulledToRefresh)
    		{
    			listView13.refreshComplete(); 
    			pulledToRefresh = false;
    		}
			// Clearing isPaused re-enables refreshChannels; updating and firstResume are reset so
			// onResume stops forcing a refresh.
			isPaused = false;
			KasConfigManager.getInstance().updating = false;
			firstResume = false;
			break;
			
		case TYPE_SUBSCRIBECHANNEL_START:
			// isPaused marks the load busy so refreshChannels ignores further requests until
			// completion or error.
			isPaused=true;
			counter = msg.getCode();
			// A pull-started load keeps the list's own refresh indicator and skips the loading
			// view and count update.
			if(pulledToRefresh)
				break;
			isLoadingInProgress = true;
			showLoading(isLoadingInProgress);
			//刷新底部
			updateAdapterCount(counter);
			break;
			
		//以包含的，在DB中显示(message code含有当前可用的记录条数)
		case TYPE_SUBSCRIBECHANNEL_DB_READY:
			if(msg.getExtra() != 0)
			{
				handleLoadError(msg);
				return;
			}
			// When records exist and a next page was requested, the footer row is removed before
			// ChannelManager re-queries, e.g. counter 21 becomes 20.
			int count = msg.getCode();
			isDestroyed = false;
			if(count > 0)
			{
				if(counter > 0 && hasMoreData)
					--counter;
				ChannelManager.getInstance().query();
			}
			else
			{
				// No new records: existing rows stay and the footer is hidden; with nothing loaded
				// at all the empty status is shown and the title loses its count.
				if(counter > 0)
				{
					isDestroyed = true;
					showStatus(false,null);
				}
				else
				{
					showStatus(true,getString(R.string.STR_NO_DATA));
					String des = getResources().getString(R.string.str_subscribe_already);
					countText.setText(des);
				}
				if(KasConfigManager.getInstance().valueMap!=null)
				{
					//通知数清空
					KasConfigManager.getInstance().valueMap.put("10", "0");
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_NOTIFY,0,0,null));
				}
				updateAdapterCount(counter);
				if(pulledToRefresh)
        		{
        			listView13.refreshComplete(); 
        			pulledToRefresh = false;
        		}
				isPaused = false;
				KasConfigManager.getInstance().updating = false;
				firstResume = false;
			}
			// Both branches end with paging off and the loading view hidden.
			hasMoreData=false;
			showLoading(hasMoreData);
			break;
			default:
				break;
		}
	}
	/**
	 * 强制刷新
	 */
	private void refreshChannels()
	{
		// Ignored while a load is in progress; offline only shows a toast and leaves the list as
		// it is.
		if(isPaused == true)
			return;
		if(KasUtil.isNetworkAvailable())
		{
			ChannelManager.getInstance().refreshSubscribeChannel(userId);
		}
		else
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
	}
	private void loadNextPage()
	{
		if(KasUtil.isNetworkAvailable())
		{
			ChannelManager.getInstance().loadNextSubscribePage();
		}
		else
		{
			// Offline at the list end: a showing footer row is removed by lowering counter and
			// setting isDestroyed, e.g. 21 rows become 20; with no rows the no-network status is
			// shown instead.
			if(counter > 0)
			{
				if(hasMoreData && !isDestroyed)
				{
					--counter;
					isDestroyed = true;
				}
				updateAdapterCount(counter);
			}
			else
				showStatus(true,context.getString(R.string.s_no_available_network));
			hasMoreData=false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	
	}
	private void updateAdapterCount(int count)
	{
		// Count changes reach the list only through notifyDataSetChanged; nothing happens before
		// the adapter exists.
		if(adapter13!=null)
		{
			adapter13.setCount(count);
			adapter13.notifyDataSetChanged();
		}
	}
	private void handleLoadError(IMsg msg)
	{
		// With nothing loaded, an error string in the message data becomes the status; otherwise
		// the listed codes give a no-connection or busy message depending on the wifi and mobile
		// flags, and any other code shows the empty-data text.
		if (counter <= 0)
		{
			Object obj = msg.getData();
			if (obj != null && (obj instanceof String))
			{
				showStatus(true, (String) obj);
			}
			else
			{
				// 如果无网络及网络超时
				if (msg.getExtra() == 504
						|| msg.getExtra() == 503
						|| msg.getExtra() == 501
						|| msg.getExtra() == 502
						|| msg.getExtra() == 1001)
				{
					if (!KasConfigManager.getInstance().wifiConnected
							&& !KasConfigManager.getInstance().mobileConnected)
						showStatus(true, getString(R.string.s_no_wifi));
					else
						// 连接超时
						showStatus(true, getString(R.string.s_network_busy));
				}
				else
				{
					showStatus(true, getString(R.string.STR_NO_DATA));
				}
			}
		}
		else
		{
			// With rows already shown, a next-page failure toasts only in the foreground, scrolls
			// back one row from the first visible one, and stops paging.
			KasLog.info(TAG, "next page time out");
			if (inBackground == false)
				Toast.makeText(this, getString(R.string.s_network_busy),Toast.LENGTH_SHORT).show();
			int pos = listView13.getFirstVisiblePosition();
			listView13.setSelection(pos - 1);
			hasMoreData = false;
			isLoadingInProgress = false;
		}
		// Whichever branch ran, a pending pull is closed and the busy flag cleared.
		if(pulledToRefresh)
		{
			listView13.refreshComplete(); 
			pulledToRefresh = false;
		}
		isPaused = false;
	}
	
	/**
	 * 订阅adapter listView (该adapter设置 count值)
	 */
	public final class ChannelAdapter extends BaseAdapter
	{
		/**
		 * Only a row count set by the activity; getItem and getItemId return the position itself,
		 * and channel data is read from DBManager_Channel when a row is drawn.
		 */
		private int count = 0;
		private LayoutInflater mInflater;
		public ChannelAdapter(Context context) 
		{
	           // Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
	    }
		public void setCount(int count)
		{
			this.count = count;
		}
		public int getCount()
		{
			return count;
		}
		public Object getItem(int position)
		{
			return position;
		}
		public long getItemId(int position)
		{
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ChannelViewHolder holder;
			// Views are inflated once per recycled row and their children cached in a holder
			// stored as the view tag.
			if(convertView == null)
			{
				holder=new ChannelViewHolder();
				convertView = mInflater.inflate(R.layout.subscribechannel_page_listview_item, null);
				holder.loadingBar = (ProgressBar)convertView.findViewById(R.id.pb_loading);
				holder.controlText = (TextView)convertView.findViewById(R.id.tv_ctrl);
				holder.textContainer = (RelativeLayout)convertView.findViewById(R.id.rl_textView);
				holder.nameText= (TextView)convertView.findViewById(R.id.tv_name);
				holder.thumbnail = (HttpThumbnailView)convertView.findViewById(R.id.icon);
				holder.timeText= (TextView)convertView.findViewById(R.id.tv_time);
				holder.updateText= (TextView)convertView.findViewById(R.id.tv_update);
				holder.newBadge = convertView.findViewById(R.id.iv_sub_new);
				convertView.setTag(holder);
			}
			else
				holder = (ChannelViewHolder)convertView.getTag();
			// The last row (position count-1, never position 0) becomes the loading footer unless
			// isDestroyed is set; e.g. with count 21, position 20 shows the progress bar and
			// control text instead of channel text.
			if(isDestroyed)
			{
				isLoadingMore = false;
			}
			else
				isLoadingMore = (position>0) && (position == this.count-1) && (position < Integer.MAX_VALUE);
			if(isLoadingMore)
			{
				holder.loadingBar.setVisibility(View.VISIBLE);
				holder.controlText.setVisibility(View.VISIBLE);
				holder.textContainer.setVisibility(View.GONE);
			}
			else
			{
				holder.loadingBar.setVisibility(View.GONE);
				holder.controlText.setVisibility(View.GONE);
				holder.textContainer.setVisibility(View.VISIBLE);
				ChannelItem ci=((DBManager_Channel)DBManager_Channel.getInstance()).getItemAt(position);
				bindView(holder, ci,position);
			}
			return convertView; 
		}
		/**
		 * 装载数据到View中
		 * @param holder
		 * @param ci
		 * @param pos
		 */
		private void bindView(ChannelViewHolder holder, ChannelItem ci,int pos)
		{
			if(holder==null||ci==null||pos<0)
				return;
			holder.nameText.setText(ci.name);
			//图片
			String url = ci.iconUrl;
			String fileName = KasUtil.urlToFileName(url);
			// context is cast to IDispThumbnail, so the activity must implement that interface; a
			// missing icon falls back to default_channel_icon.
			holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName, null,null,R.drawable.default_channel_icon);
			// The line is the formatted update-to text plus ":" and the topic title, and is
			// blanked when the period is empty so recycled rows keep no stale text.
			if(ci.topic.period!=null&&ci.topic.period.length()>0)
			{
				//更新至
				String s = String.format(getResources().getString(R.string.str_channel_updateto),ci.topic.period);
				s+=":"+ci.topic.title;
				holder.timeText.setText(s);
			}
			else
				holder.timeText.setText("");
			// A zero or negative publish time clears the field for the same reason.
			if(ci.topic.publishedTime > 0)
			{
				//更新时间
				String s=KasUtil.formatTime(ci.topic.publishedTime);
				holder.updateText.setText(s);
			}
			else
				holder.updateText.setText("");
			//是否最新更新
  			if(ci.newFlag != null && ci.newFlag.equals("1"))
  				holder.newBadge.setVisibility(View.VISIBLE);
  			else
  				holder.newBadge.setVisibility(View.GONE);
		}
		
		/**
		 * Child views of one row, looked up once in getView and reused on recycling.
		 */
		private class ChannelViewHolder {
			public ProgressBar loadingBar;
			public TextView controlText;
			public RelativeLayout textContainer;
			public HttpThumbnailView thumbnail;
			public TextView nameText;
			public TextView updateText;
			public TextView timeText;
			public View newBadge;
		}
	}
	
}
