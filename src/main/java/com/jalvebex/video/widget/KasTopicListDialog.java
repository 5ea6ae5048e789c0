/*
 * Shows the topic video list in a dialog and loads more pages as the user scrolls. On show it
 * registers with MsgManager, and TopicManager's start, database-ready and complete messages then
 * set totalCount. totalCount drives the adapter's row count, while each row's data is read by
 * position from DBManager_Topic. While the search has not ended, one extra row is appended as a
 * loading-more placeholder, and scrolling onto it asks TopicManager for the next page. Tapping a
 * real row or its play icon passes the topic id to the listener and dismisses the dialog.
 */
package com.jalvebex.video.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.uimanager.BaseVideoManager;
import com.jalvebex.video.uimanager.TopicManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

public class KasTopicListDialog extends KasListViewDialog implements AbsListView.OnScrollListener, 
	IMsgCallback, KasListViewDialog.OnKasItemClickListener
{
	protected KasTopicListDialog()
	{
		super(null);
	}
	private KasOnStartPlayListener listener;
	private String msgCallbackId;
	/**
	 * Set when a bottom scroll starts a page load and cleared once a message or the offline path
	 * finishes it, so onScroll does not request the same page twice.
	 */
	private boolean loadingMore;
	/**
	 * True once no further pages are expected; then no placeholder row is added and every row is
	 * clickable.
	 */
	private boolean searchEnded;
	/**
	 * Written by the adapter for each row it binds, so it reflects the last row bound: true only
	 * when that row is the placeholder.
	 */
	private boolean itemClickBlocked;
	/**
	 * Tracks whether totalCount currently includes the extra placeholder row, so that row is
	 * removed once before new data or the offline fallback.
	 */
	private boolean placeholderShown;
	/**
	 * Row count given to the adapter: the message's topic count, plus one while the placeholder is
	 * shown.
	 */
	private int totalCount;
	private DlgAdapter adapter; 
	private TextView emptyText;
	private ImageView emptyIcon;
	private Context context;
	private View emptyContainer;
	private ProgressBar loadingView;
    private BaseVideoManager videoManager = TopicManager.getInstance();
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        // onScroll fires repeatedly during a scroll; the loadingMore check inside isAtListBottom
        // limits this to one request until a message resets it.
        if(isAtListBottom(view))
        {
        	loadingMore = true;
        	loadNextPage();
        }
    }
    private boolean isAtListBottom(AbsListView listView)
    {
        //已经拉到底部了
        int count = listView.getCount();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        // The list is at its bottom only when the last row is visible, the list holds at least the
        // page-size threshold of rows, more pages may exist and no load is running. A shorter list
        // counts as a complete single page.
        if(count >= KasUtil.toInt("20") && lastVisiblePosition > 0  && !searchEnded 
        		&& lastVisiblePosition == count-1 && !loadingMore)
        	return true;
        return false;
    }
	private void loadNextPage()
	{
		if(KasUtil.isNetworkAvailable())
		{
			TopicManager.getInstance().loadMore();
		}
		else
		{
	    	// Offline, the placeholder is dropped: a totalCount of N+1 that includes it shrinks
	    	// the adapter to N rows. loadingMore is cleared so a later scroll can retry.
	    	if(totalCount > 0)//有数据
			{
	    		if(loadingMore && placeholderShown)
	    		{
	    			--totalCount;
	    			placeholderShown = false;
	    		}
				updateAdapterCount(totalCount);
			}
			else
			{
				showEmptyState(true, context.getString(R.string.s_no_video));
			}
			loadingMore = false;
			/**显示失败信息提示	*/
	    	Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 显示空信息或者视频列表
	 */
	private void showEmptyState(boolean emptys,String errorMsg)
	{
		if(emptyContainer != null)
		{
			// The message picks the icon: the no-wifi and no-network messages show a non-clickable
			// busy icon, and any other message shows the no-video icon, made clickable. A null
			// message keeps the previous text and icon.
			if(emptys)
			{
				emptyIcon.setVisibility(View.VISIBLE);
				getListView().setVisibility(View.GONE);
				if(errorMsg != null)
				{
					emptyText.setText(errorMsg);
					if(errorMsg.compareToIgnoreCase(context.getString(R.string.s_no_wifi)) == 0)
					{/**Wifi不可用	*/
						emptyIcon.setClickable(false);
						emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else if(errorMsg.compareToIgnoreCase(context.getString(R.string.s_no_available_network)) == 0)
					{
						emptyIcon.setClickable(false);
						emptyIcon.setImageResource(R.drawable.no_wifi_busy_icon);
					}
					else
					{/**返回信息包含没有视频信息	*/
						emptyIcon.setImageResource(R.drawable.no_video_icon);
						emptyIcon.setClickable(true);
					}
				}
				emptyText.setVisibility(View.VISIBLE);
			}
			else
			{
				getListView().setVisibility(View.VISIBLE);
				emptyIcon.setVisibility(View.GONE);
				emptyText.setVisibility(View.GONE);
			}
			// The loading spinner is hidden in both branches, so this call also ends any loading
			// state shown by showLoading.
			loadingView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void release()
	{
		// The message callback is unregistered before the views are nulled, so no later message
		// reaches handlers that read these fields.
		super.release();
		//停止接收消息
		unregisterMsgCallback();
		//释放
		context = null;
		emptyIcon = null;
		emptyText = null;
		loadingView = null;
		context = null;
		emptyContainer = null;
		adapter = null;
		listener = null;
	}
	private void updateAdapterCount(int count)
	{
		// A null adapter, as after release, turns count updates into a no-op.
		if(adapter != null)
		{
			adapter.setCount(count);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onMessage(IMsg msg)
	{
		switch(msg.getType())
		{
		// showLoading runs before totalCount is updated, so the spinner appears only if the list
		// was empty before this message.
		case TYPE_TOPICLIST_START:
		{
			/**显示正在加载	*/
			showLoading(true);			
			totalCount = msg.getCount();
			updateAdapterCount(totalCount);
		}
			break;
		case TYPE_TOPICLIST_DB_READY:
		{
			if(msg.getErrorCode() != 0)//出错
			{
				handleError(msg);
			}
			else
			{
				// When data is returned, the placeholder counted for the running page load is
				// removed and the video manager is told the data is ready. When no data is
				// returned but a list already exists, the search is marked ended so the
				// placeholder does not return.
				searchEnded = false;
				int count = msg.getCount();
				if(count > 0)//有数据
		        {
					if( totalCount > 0  && loadingMore)
		        	{
		        		--totalCount;
		        		placeholderShown = false;
		        	}
					videoManager.notifyDataReady();
		        }
				else if(totalCount > 0)//本次数据库没有数据,但是之前有
				{
	            	searchEnded = true;
					updateAdapterCount(totalCount);
				}
				else//本次数据库没有数据
				{
					showEmptyState(true, context.getString(R.string.s_no_video));
				}
            	loadingMore = false;
            	showLoading(false);
			}
		}
			break;
		case TYPE_TOPICLIST_COMPLETE:
		{
			if(msg.getErrorCode() != 0)//出错
			{
				handleError(msg);
			}
			else
			{
				loadingMore = false;
				/**隐藏加载正忙	*/
				showLoading(false);
				// For example, a count at or above the threshold with the search still open
				// becomes count+1 rows, the last one being the loading-more placeholder. A smaller
				// count marks the search ended and shows exactly that many rows.
				totalCount = msg.getCount();
				placeholderShown = false;
                /**判断返回视频个数	*/
                if(totalCount <= 0)
                {
                	KasLog.info("KasListPullToRefreshDialog", "=====no video");
                	showEmptyState(true, context.getString(R.string.s_no_video));
                }
                else
                {
                	showEmptyState(false,null);
                	KasLog.info("KasListPullToRefreshDialog", "=====count:"+totalCount);
                	if(!searchEnded)
		        	{
                		if( totalCount >= KasUtil.toInt("20"))
		        		{
		        			++totalCount;
		        			placeholderShown = true;
		        		}
		        		else
		        		{
		        			searchEnded = true;
		        		}
		        	}
                }
                KasLog.debug("KasListPullToRefreshDialog", "check search, end search");
            	updateAdapterCount(totalCount);
			}
		}
			break;
		default:
			break;
		}		
	}
	private void showLoading(boolean showLoading)
	{
		/**视频加载正忙	*/
		if(loadingView != null)
		{
			if(showLoading)
			{
				if(totalCount == 0)
				{
					emptyIcon.setVisibility(View.GONE);
					loadingView.setVisibility(View.VISIBLE);
					emptyText.setText(context.getString(R.string.str_dialog_loading_content));
					emptyText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private void handleError(IMsg msg)
	{
		// With no rows, a String payload is shown as the message. Codes 501 to 504 and 1001 show
		// no-wifi when neither wifi nor mobile is available, and network-busy otherwise. Any other
		// code shows no-video.
		if( totalCount <= 0)//没有视频，大屏消息显示错误信息
		{
			Object data = msg.getData();
			if(data != null && data instanceof String)
			{
				showEmptyState(true, (String)data);
			}
			else if(msg.getErrorCode() == 504 || msg.getErrorCode() == 503 || msg.getErrorCode() == 501 || msg.getErrorCode() == 502 || msg.getErrorCode() == 1001)
			{
            	if(!KasConfigManager.getInstance().wifiAvailable && !KasConfigManager.getInstance().mobileAvailable)
            	{
            		showEmptyState(true, context.getString(R.string.s_no_wifi));
            	}
            	else
            	{
            		showEmptyState(true, context.getString(R.string.s_network_busy));
            	}
			}
			else
			{
				showEmptyState(true, context.getString(R.string.s_no_video));
			}
		}
		else//有视频要提示错误
		{
			if(isShowing())
				Toast.makeText(context, context.getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			// With rows already shown, the list scrolls back one row from the first visible
			// position and loadingMore is cleared, so reaching the bottom again retries the page.
			int cur = getListView().getFirstVisiblePosition();
			getListView().setSelection(cur-1);
            loadingMore = false;
		}
	}
	@Override
	public void onShow() 
	{
		super.onShow();
		KasLog.debug("KasListPullToRefreshDialog", ">>>>>>>>>>>>>>>dialog show>>>>>>>>>>>>>>>>>>");
		/**添加接收消息	*/
		if(msgCallbackId == null)
			msgCallbackId =  MsgManager.getInstance().registerCallback(this);
	}
	private void unregisterMsgCallback()
	{
		KasLog.debug("KasListPullToRefreshDialog", ">>>>>>>>>>>>>>>unRegisterMsgCallback>>>>>>>>>>>>>>>>>>");
		if(msgCallbackId != null)
		{
			MsgManager.getInstance().unregisterCallback(msgCallbackId);
			msgCallbackId = null;
		}
	}
	/**
	 * 实现KASItem的点击事件
	 */
	@Override
	public void onItemClick(DialogInterface dialog, View view, int position) 
	{
		// While the search is open, the last position is the placeholder and clicks on it are
		// ignored. Position 0 is always accepted, since the adapter never makes row 0 the
		// placeholder. The dialog is dismissed even if the database returns no item.
		if(listener != null && (searchEnded || position <= 0 || position != totalCount - 1))
		{
			TopicItem topicItem = ((DBManager_Topic)DBManager_Topic.getInstance()).getTopicItem(position);
			if(topicItem != null)//通知已经点击的item
				listener.onStartPlay(topicItem.id,position);
			dismiss();//已经点击了视频，就要关闭dialog
		}
	}

    /**
     * 点击了播放视频的回调方法
     */
    public interface KasOnStartPlayListener
    {
        public void onStartPlay(String channelid,int position);
    }
	/**
	 * Holds only a row count: getItem and getItemId return the position itself, and the real data
	 * is fetched from DBManager_Topic for each row as it is bound.
	 */
	private class DlgAdapter extends BaseAdapter
	{
		KasTopicListDialog owner;
		private LayoutInflater inflater;
		private int count;

		public void setCount(int count)
		{
			this.count = count;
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
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder  holder;
			if(convertView == null)
			{
				// ViewHolder is an inner class of the dialog, so it is created through the owner
				// instance; owner and inflater must be set before the first getView call.
				holder = owner.new ViewHolder();
				convertView = inflater.inflate(R.layout.channel_topic_item, null);
				holder.thumbnail = (HttpThumbnailView) convertView.findViewById(R.id.thumbnail);
				holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_item);
				/**控制文本	*/
				holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);
				holder.progressBar  = (ProgressBar)convertView.findViewById(R.id.pb_loading);
				
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_play_vodeo);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			/*判断是否搜索结束,是显示视频信息,否显示加载更多*/
			holder.container.setPadding((int)owner.context.getResources().getDimension(R.dimen.channel_dlg_rl_item_padding), 0, 0, 0);
        	// The last row is the placeholder only while the search is open and it is not row 0.
        	// For example, with count 21 and the search open, position 20 shows the spinner and
        	// control text instead of the item layout.
        	if(owner.searchEnded)
    		{
    			owner.itemClickBlocked = false;
    		}
    		else
    		{
    			//有视频列表的情况下，最后一个位置要显示加载更多
    			owner.itemClickBlocked = (position > 0 && position == count-1) &&  position < Integer.MAX_VALUE;
    		}
        	if(owner.itemClickBlocked)
    		{
        		holder.progressBar.setVisibility(View.VISIBLE);
    			holder.ctrlText.setVisibility(View.VISIBLE);
    			holder.container.setVisibility(View.GONE); 
    			holder.playIcon.setVisibility(View.GONE);
    		}
        	else
        	{
        		holder.progressBar.setVisibility(View.GONE);
    			holder.ctrlText.setVisibility(View.GONE);
    			holder.container.setVisibility(View.VISIBLE); 
    			holder.playIcon.setVisibility(View.VISIBLE);
        	}
        	TopicItem topicItem = null;
        	// Placeholder rows skip the database lookup, so only real rows are bound to topic
        	// data.
        	if(!owner.itemClickBlocked)
        		topicItem = ((DBManager_Topic)DBManager_Topic.getInstance()).getTopicItem(position);
            if(topicItem != null)//绑定数据到视图
        	{
            	holder.nameText.setText(topicItem.name);
    			String url = topicItem.thumbnailUrl;
    			String thumbName = KasUtil.getThumbnailName(url);
    			// The dialog's context is cast to the thumbnail display interface, so the hosting
    			// context must implement it.
    			holder.thumbnail.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail)owner.context, thumbName, null, null, R.drawable.default_thumbnail);

            	final String id = topicItem.id;
            	// The play icon starts playback directly without onItemClick's placeholder check;
            	// placeholder rows never get a topic item, so they never reach this point.
            	holder.playIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) 
					{
						if(owner.listener != null)
							owner.listener.onStartPlay(id,position);
						owner.dismiss();//已经点击了视频，就要关闭dialog
					}
				});
        	}
			return convertView;  
		}
	}
	/**
	 * Cached child views of one row, stored as the row view's tag so that recycled rows skip
	 * findViewById.
	 */
	private class ViewHolder
	{
		HttpThumbnailView thumbnail;
		TextView nameText;
		ImageView playIcon;
		RelativeLayout container;
		TextView ctrlText;
		ProgressBar progressBar;
	}
}
