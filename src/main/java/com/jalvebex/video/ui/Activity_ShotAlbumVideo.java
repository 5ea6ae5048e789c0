/*
 * Shows a list of captured videos for one album, chosen by the item id and item type passed in the
 * starting Intent. The list is loaded through the shared ShotListManager, which answers through
 * onMsg2 with start, database-ready and complete messages. Those messages update the inherited
 * counter, and through updateCount they update the row count of the inner adapter. Each row is
 * bound by reading that manager's item at the same position. A press on a row's play button starts
 * the first shot of that row. A tap on a row opens its detail page. A page counts as loaded when
 * the row count, less one, is a multiple of pageSize; scrolling near its end then asks the manager
 * for the next page.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.uimanager.ShotListManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.UserHeadIcon;

/**
 * 专辑视频列表页面
 */
public class Activity_ShotAlbumVideo extends Activity_CategoryBase implements AdapterView.OnItemClickListener
{
	private View listFooterView = null;
	private View listHeaderView = null;
	private ShotListManager listManager = null;
	private int pageType = 0;
	private View titleBarSubView = null;
	private View titleBarView = null;
    /**
     * Row thumbnail size in pixels, set once in onCreate and applied to every newly inflated row.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    protected EfficientAdapter adapter12 = null;
    /**
     * Name of the manager's current database table, saved in onPause so that onResume can switch
     * back to it if another screen changed it.
     */
    private String orgDbTable = null;
    private String itemType = null;
    private String itemId = null;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The context field is set before super.onCreate, so it is already filled in while the
    	// base class runs its own onCreate.
    	context = this;
        super.onCreate(savedInstanceState);
        // If the application has not been initialised, the activity closes before any layout or
        // manager work.
        if (!VideoBoxApp.mbInited)
        {
        	finish();
            return;
        }
        listManager = ShotListManager.getInstance();
        setContentView(R.layout.shot_album_video_page);
        Bundle extra = getIntent().getExtras();
		if (extra != null)
		{
			itemId = extra.getString("com.jalvebex.video.itemid");
			itemType = extra.getString("com.jalvebex.video.itemtype");
		}
		// Both the item id and the item type are needed to ask for the album, so the activity
		// closes if either extra is missing or there are no extras at all.
		if (itemType == null || itemId == null)
		{
			finish();
			return;
		}
        // item size
		thumbWidth = VideoBox.getScreenWidth() - (int)KasUtil.toPixels(TypedValue.COMPLEX_UNIT_DIP, 14.0F, context);
		thumbHeight = thumbWidth * 11 / 19;
        // This page type is matched against lastPageIndex in onMsg2, and onResume passes the same
        // value 32 to setPageType.
        pageType = 32;
        headerImage = (ImageView) findViewById(R.id.iv_empty);
        // The empty-state image works as a retry button and runs the first load again.
        headerImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
            	loadShotList(itemType, itemId);
            }
        });
        statusText = (TextView) findViewById(R.id.tv_empty);
        loadingProgress = (ProgressBar) findViewById(R.id.pv_loading);
        // title bar
        String lable = getString(R.string.str_capture_video);
        // If extras exist, the videotitle extra is used as the title; the capture-video string is
        // used only when there are no extras at all.
        openPayPage((extra != null) ? extra.getString("com.jalvebex.video.videotitle") : lable);
        // list
        setupListView();
        loadShotList(itemType, itemId);
    }
    /** 设置listview */
    private void setupListView()
    {
    	// The old adapter and listeners are removed and counter is reset to 0 before a fresh
    	// adapter is attached, so the list starts with no rows.
    	listView = (ListView) findViewById(R.id.list);
        listView.setVisibility(View.VISIBLE);
        listView.setEmptyView(findViewById(R.id.rl_empty));
        //do not set empty echo
    	showStatus(false,null);
        listView.setNextFocusUpId(android.R.id.list);
        counter = 0;
        adapter12 = null;
        listView.setAdapter(null);
        listView.setOnItemClickListener(null);
        listView.setOnScrollListener(null);
        // setup the adapter
        adapter12 = new EfficientAdapter(context);
        listView.setAdapter(adapter12);
        // wait for user Click
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            	setScrollState(view, scrollState);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // Next-page rule: the row count less one must be a multiple of pageSize, the last
                // rows must be visible, more data must exist and no next page may be loading
                // already. For example, with pageSize 20 and counter 21, num is 20 and 20 % 20 ==
                // 0, so a load starts once firstVisibleItem + visibleItemCount goes past 20.
                int num = counter - 1;
                if(firstVisibleItem + visibleItemCount > (counter - 1))
                {
                    if (counter > 1  && counter < Integer.MAX_VALUE && hasMoreData && num % pageSize == 0 && !isLoadingMore)
                    {
                        // The flag is set before the request, so later scroll callbacks do not ask
                        // for the same page again. It is cleared by the DB_READY message.
                        isLoadingMore = true;
                        KasLog.info(Activity_ShotAlbumVideo.class.getSimpleName(), "=====next page node count:" + counter);
                        loadNextPage();
                    }
                }
            }
        });
    }
    /** 初始化标题栏及事件 */
    private void openPayPage(String title)
    {
    	initTitleBar(title);
    	// The left title button is hidden, and the right title button becomes a refresh button.
    	leftButton.setVisibility(View.INVISIBLE);
    	Button refresh = (Button)findViewById(R.id.btn_title_right);
    	refresh.setBackgroundResource(R.drawable.btn_refresh_select);
    	refresh.setVisibility(View.VISIBLE);
    	refresh.setOnClickListener(new View.OnClickListener()
    	{
			
			@Override
			public void onClick(View v)
			{
				refresh();
			}
		});
    }
    /** 设置列表数量 */
    private void updateCount(int count)
    {
    	// The count is pushed to the adapter and the list is notified, so that getView runs again
    	// for the new range. This does nothing once onDestroy has cleared the adapter.
    	if(adapter12 != null)
    	{
    		adapter12.setCount(count);
    		adapter12.notifyDataSetChanged();
    	}
    }
    /**
     * 加载数据
     */
    private void loadShotList(String type, String id)
    {
        // Without a network, no request is sent. The no-shot status is shown and the list is
        // emptied right away instead of waiting for a message.
        if (KasUtil.isNetworkAvailable())
        {
            ShotListManager.getInstance().getShotAlbumVideo2(type, id);
        }
        else
        {
            showStatus(true, context.getString(R.string.str_no_shot));
            counter = 0;
            updateCount(counter);
        }
    }
    /** 加载下一页 */
    private void loadNextPage()
    {
    	ShotListManager.getInstance().nextPage7();
    }
    /**
     * 如果没有在加载数据，刷新
     */
    private void refresh()
    {
    	// A refresh is ignored while a load is running. If there is no network, a toast is shown
    	// only while the activity is not in the background.
    	if(!isLoadingInProgress)
    	{
    		if (KasUtil.isNetworkAvailable())
            {
            	ShotListManager.getInstance().refresh4();
            }
            else if(!inBackground)
            {
            	Toast.makeText(this, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
            }
    	}
    }
	@Override
	protected void onPause()
	{
		super.onPause();
        // The table is not saved when the activity is finishing, because it will not resume.
        if (!isFinishing())
            orgDbTable = ShotListManager.getInstance().getDatabase().getCurrentTable();
	}
    @Override
    protected void onResume()
    {
        super.onResume();
        setPageType(32);
        if (orgDbTable != null)
        {
            DBManager_Shot manager = (DBManager_Shot) ShotListManager.getInstance().getDatabase();
            String curTable = manager.getCurrentTable();
            KasLog.info(Activity_ShotAlbumVideo.class.getSimpleName(), "mOrgDBTable = " + orgDbTable + "  curTable = " + curTable);
            // If another screen has mounted a different table, the saved table is switched back in
            // and the album query runs again, so the rows match this page.
            if (!orgDbTable.equals(curTable))
            {
                // 如果当前的数据库不是从启动时挂载的数据库需要切换到正确的数据库
                manager.switchTable(orgDbTable);
                ShotListManager.getInstance().queryAlbumVideo();
            }
        }
        kasAnalyse.logSimpleEvent("VIEW_ShotAlbumVideo");
    }
    @Override
    protected void onDestroy()
    {
    	KasLog.debug(Activity_ShotAlbumVideo.class.getSimpleName(), "onDestroy() <-----");
    	// The cached view references are dropped before the base class is destroyed, so the
    	// destroyed layout is no longer kept through these fields.
    	clearViews();
    	adapter12 = null;
        super.onDestroy();
        KasLog.debug(Activity_ShotAlbumVideo.class.getSimpleName(), "onDestroy() ----->");
    }
    /** 释放视图相应资源 */
    private void clearViews()
    {
    	headerImage = null;
		statusText = null;
		loadingProgress = null;
		titleBarView = null;
		leftButton = null;
		titleBarSubView = null;
		listFooterView = null;
		listHeaderView = null;
    }
    /** 消息监听 */
    @Override
    public void onMsg2(IMsg msg)
    {
        // Messages are acted on only while lastPageIndex equals this page's type, so broadcasts
        // meant for other list pages leave this list unchanged.
        if (lastPageIndex == pageType)
        {
        	KasLog.info(Activity_ShotAlbumVideo.class.getSimpleName(), "onMsg type: "+msg.getType());
            switch (msg.getType())
            {
                case TYPE_SHOT_ALBUMVIDEO_START:
                	isLoadingInProgress = true;
                	isLoadingInProgress = true;
                    showLoading(isLoadingInProgress);
                    //started
                	counter = msg.getCode();
                    incrementCounter();
                    updateCount(counter);
                    break;
                case TYPE_SHOT_ALBUMVIDEO_DB_READY:
                	// Extra 0 means the database step succeeded, and the code gives the number of
                	// rows now stored. A positive number runs the album query, whose completion
                	// comes back later as COMPLETE. Zero or less ends loading, and the empty
                	// status appears only if the list has no rows.
                	if (msg.getExtra() == 0)
                    {
                        int tt = msg.getCode();
                        // While a next page is loading, counter is reduced by one before it is
                        // used here.
                        if(counter > 0 && isLoadingMore)
                        	counter--;
                        if(tt > 0)
                        {
                        	ShotListManager.getInstance().queryAlbumVideo();
                        }
                        else
                        {
                        	if(counter <= 0)
                        	{
                        		//没有数据，显示提示
                    			showStatus(true, context.getString(R.string.str_no_shot_pic));
                    			counter = 0;
                        	}
                        	updateCount(counter);
                        	isLoadingInProgress = false;
                        }
                    }
                    else
                    {
                		showStatus(true, context.getString(R.string.str_no_shot_pic));
                		counter = 0;
                		updateCount(counter);
                		isLoadingInProgress = false;
                    }
                	// Both loading flags are cleared whichever branch ran, so that scrolling can
                	// ask for a page again.
                	isLoadingMore= false;
                	isLoadingInProgress = false;
                	showLoading(isLoadingInProgress | isLoadingMore);
                    break;
                case TYPE_SHOT_ALBUMVIDEO_COMPLETE:
            		isLoadingInProgress = false;
                    showLoading(isLoadingInProgress);
                    // On success the message code becomes the new counter. A positive count hides
                    // the status and passes the counter through incrementCounter. Zero or less
                    // shows the no-video status. On failure the rows are kept and a network-busy
                    // status is shown.
                    if(msg.getExtra() == 0)
                    {
                    	counter = msg.getCode();
                        if (counter <= 0)
                        {
                            //no video
                        	KasLog.debug(Activity_ShotAlbumVideo.class.getSimpleName(), "=====no video");
                    		showStatus(true, getString(R.string.str_no_shot_pic));
                        }
                        else
                        {
                        	//show list
                        	showStatus(false,null);
                        	KasLog.debug(Activity_ShotAlbumVideo.class.getSimpleName(), "=====count:" + counter);
                            incrementCounter();
                        }
                        KasLog.info(Activity_ShotAlbumVideo.class.getSimpleName(), "check search, end search");
                        updateCount(counter);
                    }
                    else
                    {
                    	KasLog.error(Activity_ShotAlbumVideo.class.getSimpleName(), "getShotList error " + msg.getExtra());
                        showStatus(true, getString(R.string.s_network_busy));
                    }
                   	isLoadingInProgress = false;    
                    break;
                default:
                    break;
            }
        }
    }
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		//click the item
    	ShotListItem item = ShotListManager.getInstance().getShotListItem(position);
    	// Rows with no manager item, or whose item has no shotId, do nothing on click. Otherwise
    	// the detail page is opened with item type "4" and the item's user id.
    	if (item != null)
        {
    		String nodeid = item.shotId;
    		if(nodeid != null )
    		{
    			Intent intent = new Intent(context, Activity_DynamicDetail.class);
                intent.putExtra("com.jalvebex.video.itemid", nodeid);
                intent.putExtra("com.jalvebex.video.itemtype", "4");//进入详细页面
                intent.putExtra("com.jalvebex.video.userid", item.userId);
                startActivity(intent);
    		}
        }
	}
	/**
	 * Row count comes only from setCount and does not depend on the manager's data. Each row is
	 * filled by position from ShotListManager, and getItem and getItemId both return the position
	 * itself.
	 */
	private final class EfficientAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private int count = 0;

        public EfficientAdapter(Context context)
        {
            // Cache the LayoutInflate to avoid asking for a new one each time.
            inflater = LayoutInflater.from(context);
        }
        public void setCount(int i)
        {
        	count = i;
        }
        /**
         * The number of items in the list is the count set by setCount().
         * 
         * @see android.widget.ListAdapter#getCount()
         */
        public int getCount()
        {
            return count;
        }
        /**
         * Returning the index is sufficient to get at the data.
         * 
         * @see android.widget.ListAdapter#getItem(int)
         */
        public Object getItem(int position)
        {
            // The position is boxed into an Integer. Callers get no ShotListItem from this method.
            return position;
        }
        /**
         * Use the position as the id.
         * 
         * @see android.widget.ListAdapter#getItemId(int)
         */
        public long getItemId(int position)
        {
            return position;
        }
        /**
         * Make a view to hold each row.
         * 
         * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A ViewHolder keeps references to children views to avoid unnecessary calls
            // to findViewById() on each row.
            ViewHolder holder;
            // When convertView is not null, we can reuse it directly, there is no need
            // to reinflate it. We only inflate a new View when the convertView supplied
            // by ListView is null.
            if (convertView == null)
            {
                // Only newly inflated rows get their views looked up, the touch listener set and
                // the thumbnail resized. A reused row takes all of these from its stored holder.
                convertView = inflater.inflate(R.layout.shot_album_video_list_item, null);
                // Creates a ViewHolder and stores references to the child views
                // we want to bind data to.
                holder = new ViewHolder();
                holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
                holder.ctrlText = (TextView) convertView.findViewById(R.id.tv_ctrl);

                holder.avatar = (UserHeadIcon) convertView.findViewById(R.id.iv_avatar);
                holder.playTimeText = (TextView) convertView.findViewById(R.id.tv_playtime);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_shot_content);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.thumbView = (HttpThumbnailView) convertView.findViewById(R.id.shot_icon);
                holder.playButton = (ImageView) convertView.findViewById(R.id.shot_play);
                holder.playButton.setOnTouchListener(touchListener);
                holder.gifFlag = (ImageView) convertView.findViewById(R.id.gif_flag);
                          
                RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams)holder.thumbView.getLayoutParams();
                params.height = thumbHeight;
                params.width = thumbWidth;
                holder.thumbView.setLayoutParams(params);
                // Bind the data efficiently with the holder.
                
                convertView.setTag(holder);
            } 
            else
            {
                // Get the ViewHolder back to get fast access to the TextView
                // and the ImageView.
                holder = (ViewHolder) convertView.getTag();
            }
            // check last
            boolean isLoadMoreRow = (position > 0
                    && (position == (count - 1)) && position < Integer.MAX_VALUE
                    && ((count - 1) % pageSize == 0) && hasMoreData);
            if (isLoadMoreRow)
            {
            	holder.loadingBar.setVisibility(View.VISIBLE);
            	holder.ctrlText.setVisibility(View.VISIBLE);
            	convertView.findViewById(R.id.rl_dynamic).setVisibility(View.GONE);
            }
            else
            {
            	holder.loadingBar.setVisibility(View.GONE);
            	holder.ctrlText.setVisibility(View.GONE);
                convertView.findViewById(R.id.rl_dynamic).setVisibility(View.VISIBLE);
                
                ShotListItem item = ShotListManager.getInstance().getShotListItem(position);
               
            	if(item != null)
            	{
            		
            		// The default avatar is the female icon only when gender is "f", in any letter
            		// case; every other value uses the general icon.
            		int resid = item.gender.equalsIgnoreCase("f")?R.drawable.myinfo_default_icon_f:R.drawable.myinfo_default_icon;
                    String url = item.headIconUrl;
                    String imageFileName = KasUtil.getAvatarCacheName(url);
                    holder.avatar.setUserId(item.userId);
                    holder.avatar.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, imageFileName, null,null, resid);
                    
                    String timestamp = KasUtil.formatDate(KasUtil.toDate(item.createTime));
                    holder.timeText.setText(timestamp);
                    //content
                    String content = item.userName+":";
                    if (item.shotInfos != null && item.shotInfos.size() > 0)
                    {
                    	//第一个Video
                    	ShotInfo shot = item.shotInfos.get(0);
                    	content += "<font color="+getResources().getColor(R.color.textnormal)+">"+shot.picDesc+"</font>";
                    	//thumb
                        if (shot != null && shot.pUrl != null && shot.pUrl.length() > 0)
                        {
                        	// A negative play time hides both the duration and the play button. A
                        	// duration string that ends in the unknown text is blanked, which
                        	// hides the play button but leaves an empty duration label visible.
                        	if(shot.playTime >= 0 ){
                        		//长度
                                String len = KasUtil.formatDuration((int)shot.playTime);
                                if (len.endsWith(getString(R.string.str_unknown)))
                                    len = "";
                        		//play time
                                if (len.length() <= 0)
                                	holder.playButton.setVisibility(View.GONE);
                                else
                                	holder.playButton.setVisibility(View.VISIBLE);
                                
                                holder.playTimeText.setVisibility(View.VISIBLE);
                                holder.playTimeText.setText(len);
                        	}
                        	else{
                        		holder.playTimeText.setVisibility(View.GONE);
                        		holder.playButton.setVisibility(View.GONE);
                        	}
                            // The thumbnail is loaded only when the first shot has a non-empty
                            // picture URL, and it is cached under a name derived from that URL.
                            String imageFileNameThumb = KasUtil.getThumbCacheName(shot.pUrl);
                            holder.thumbView.loadView(shot.pUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, imageFileNameThumb, null,null, R.drawable.default_thumbnail);
                            
                            // show the gif icon when the pic is in 'gif' format
                            if (shot.pSuffix != null && shot.pSuffix.equals("gif"))
                            {
                                holder.gifFlag.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                holder.gifFlag.setVisibility(View.GONE);
                            }
                        }
                    }
                    else
                    {
                        // Rows with no shots show the default thumbnail. Their play button and gif
                        // flag keep whatever state the reused view had.
                        holder.thumbView.setImageResource(R.drawable.default_thumbnail);
                    }
                    holder.contentText.setText(Html.fromHtml(content));
                    //tag
        			holder.playButton.setTag(position);
            	}
            }
            //bind the data
            return convertView;
        }
        /**
         * One listener is shared by every row's play button. It swaps the pressed and normal
         * images, and it plays on ACTION_UP, using the first shot's video id, item type and play
         * time together with the item title.
         */
        View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View view, MotionEvent event)
            {
            	int pos = (Integer)view.getTag();
                ShotListItem item = ShotListManager.getInstance().getShotListItem(pos);
                ImageView playButton = (ImageView)view;
                if(event.getAction() == MotionEvent.ACTION_DOWN)
                {
                	playButton.setImageResource(R.drawable.shot_play_p);
                }
                else if(MotionEvent.ACTION_UP == event.getAction())
                {
                	playButton.setImageResource(R.drawable.shot_play_n);
                    if (item != null && item.shotInfos != null && item.shotInfos.size() > 0)
                    {
                        ShotInfo shot = item.shotInfos.get(0);
                    	KasUtil.playShot(context, shot.videoId, shot.itemType, item.title, shot.playTime);
                    }
                }
                else if(MotionEvent.ACTION_CANCEL == event.getAction())
                {
                	playButton.setImageResource(R.drawable.shot_play_n);
                }
                // Only ACTION_DOWN is consumed. Claiming the down event means the rest of the
                // gesture, including UP or CANCEL, is delivered to this listener.
                return event.getAction() == MotionEvent.ACTION_DOWN;
            }
        };
        /**
         * Holds the child views found once at inflation and is stored as the row's tag, so that
         * reused rows skip findViewById. The rl_dynamic container is still looked up on every
         * bind.
         */
        private class ViewHolder
        {
        	ProgressBar loadingBar;
        	TextView ctrlText;
            UserHeadIcon avatar;
            TextView playTimeText;
            TextView contentText;
            TextView timeText;
            HttpThumbnailView thumbView;
            ImageView playButton;
            ImageView gifFlag;
        }
    }
}
