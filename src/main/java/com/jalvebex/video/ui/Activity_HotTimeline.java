/*
 * Shows a pull-to-refresh list of hot timeline entries for one item, whose id and type come from
 * the launching intent. CommentManager does the loading and answers through onMsg2 with start,
 * DB-ready and complete messages; each sets `counter` from the message code and pushes it into the
 * adapter, whose rows are then read from DBManager_Comment by position. Scrolling onto the last
 * row asks for the next page, with `hasMoreData` blocking repeat requests, and pulling down calls
 * refreshComments. Each row's more button opens a popup of actions that act on `selectedPosition`,
 * and the good-count view votes up; vote results are written back to the stored row and redrawn.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.SubCommentView;
import com.jalvebex.video.widget.UserHeadIcon;
import com.jalvebex.video.widget.UserPropertyLayout;

import java.util.ArrayList;

/**
 * Messages reach onMsg2 only while this page is the shown one, and `isPaused` stays true while a
 * load is in flight so refreshes cannot overlap it.
 */
public class Activity_HotTimeline extends Activity_CategoryBase implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	/**
	 * Its row count is never read from the data; refreshList copies `counter` into it.
	 */
	private AlbumAdapter adapter8=null;
	private String itemId=null;
	private String itemType=null;
	private PullToRefreshListView listView9=null;//拖拽listview
	/**
	 * Set by the pull gesture and cleared wherever refreshComplete is called; while it is set,
	 * START messages leave `counter` and the current rows alone.
	 */
	private boolean refreshing=false;
	/**
	 * Row being voted on, kept so VOTETIMELINE_COMPLETE can write the new counts back into it.
	 */
	private TimeLineItem currentItem=null;
	/**
	 * Data index of the row whose more button was last released; -1 means none, and it is reset
	 * after each popup choice.
	 */
	private int selectedPosition=-1;
	@Override
	protected void onCreate(Bundle bundle)
	{
		// Assigned before super.onCreate, so `context` is already set while the base class runs
		// its own setup.
		this.context=this;
		super.onCreate(bundle);
		// The app is not initialised, so the page closes before any layout or request is made.
		if(!VideoBoxApp.mbInited)
		{
			finish();
			return;
		}
		setContentView(R.layout.hottimeline_page);
		itemId=getIntent().getStringExtra("com.jalvebex.video.itemid");
		itemType=getIntent().getStringExtra("com.jalvebex.video.itemtype");
		// Both extras are required because every CommentManager request below passes them.
		if(itemId==null || itemType==null)
		{
			finish();
			return;
		}
		// onMsg2 only acts when lastPageIndex equals this value, and onResume passes the same
		// value to setPageType.
		selectedIndex=34;
		headerImage=(ImageView) findViewById(R.id.iv_empty);
		statusText=(TextView) findViewById(R.id.tv_empty);
		loadingProgress=(ProgressBar) findViewById(R.id.pv_loading);
		openPayPage(getString(R.string.str_hotline));
		initList();
		// Loading only starts here; rows appear later through the messages handled in onMsg2.
		CommentManager.getInstance().loadHotTimeLine(itemId, itemType);
	}
	/**
	 * 初始化实体列表
	 */
	private void initList()
	{
		this.listView9=(PullToRefreshListView)findViewById(R.id.list); 
		listView9.setVisibility(View.VISIBLE);
		listView9.setEmptyView(findViewById(R.id.rl_empty));
		showStatus(false,null);
		// Starting at zero leaves the adapter empty until a START or COMPLETE message supplies a
		// count.
		counter=0;
		adapter8=null;
		adapter8=new AlbumAdapter(context); 
		listView9.setRefreshAdapter(adapter8);
		listView9.setOnItemClickListener(this);
		listView9.setOnScrollListener(this);
		listView9.setRefreshListener(new PullToRefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh() 
			{
				// Set before the request, so the message handlers know to close the pull header
				// when they finish.
				refreshing=true;
				refreshComments();
			}
		});
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				popupWindow.dismiss();
				TimeLineItem item=null;
				// selectedPosition is set by the row touch listener on ACTION_UP, and the row is
				// read again from the database here.
				if(selectedPosition>=0)
				{
					item=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(selectedPosition);
				}
				if(item==null)
				{
					return;
				}
				// The label list can omit entries (view account is dropped for some rows), so the
				// clicked label is matched by name against the first column of commentActions
				// instead of using `position` as an index.
				PopupListAdapter adapter=(PopupListAdapter) parent.getAdapter();
				String name=adapter.getNames().get(position);
				for(Object[] obj:KasGlobalDef.commentActions)
				{
					if(obj[0].equals(name))
					{
						switch((Integer)obj[1])
						{
						case 1://查看帐号
							KasUtil.showUserInfo(context,item.user.userId);
							break;
						case 2://回复
							replyToComment(item);
							break;
						case 3://踩
							// Only the down vote is offered here; the up vote comes from tapping
							// the good count in the row.
							voteComment(selectedPosition,false);
							break;
						case 4://转发
							shareTimeLineItem(item,Activity_HotTimeline.class);
							break;
						}
					}
				}
				selectedPosition=-1;
			}
		});
	}
	/**
	 * 处理标题相关
	 * @param title
	 */
	private void openPayPage(String title)
	{
		// Sets the title and hides the left button, leaving it invisible but still taking up
		// space.
		initTitleBar(title);
		leftButton.setVisibility(View.INVISIBLE);
	}
	private void refreshList()
	{
		// Skipped after onDestroy has cleared the adapter, so late messages cannot touch it.
		if(this.adapter8!=null)
		{
			this.adapter8.setCount(counter);
			this.adapter8.notifyDataSetChanged();
		}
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
		// Makes this page the current one, which enables onMsg2 to process messages.
		setPageType(34);
		kasAnalyse.logSimpleEvent("VIEW_HotTimeline");
	}

	@Override
	protected void onDestroy() {
		KasLog.debug("Activity_HotTimeline","onDestroy() <-----");
		// Clears the base-class view and listener fields before the base onDestroy runs.
		releaseViews();
		adapter8=null;
		listView9=null;
		super.onDestroy();
		KasLog.debug("Activity_HotTimeline","onDestroy() ----->");
	}
	private void releaseViews()
	{
		this.headerImage=null;
		this.statusText=null;
		this.loadingProgress=null;
		this.backClickListener=null;
		this.leftButton=null;
		this.searchClickListener=null;
		this.listTouchListener=null;
		this.galleryTouchListener=null;
	}

	@Override
	public void onMsg2(IMsg info)
	{
		String[] arrItems=null;
		// Messages that arrive while another page is shown are dropped entirely, not queued.
		if (this.lastPageIndex==this.selectedIndex)//正在显示
		{//显示数据
			KasLog.info("Activity_HotTimeline", "onMsg type: "+info.getType());
			switch (info.getType())
			{
			case TYPE_HOTTIMELINE_START:
				// During a pull refresh the old rows stay visible until COMPLETE or DB_READY
				// replaces them.
				if(!refreshing)
				{
					// Marks a load in flight; refreshComments does nothing until a later handler
					// clears it.
					isPaused=true;
					this.counter=info.getCode();
					// The spinner is shown only when the list is empty, so a page load for an
					// existing list does not hide its rows.
					if(this.counter==0)
					{
						showLoading(true);
					}
					incrementCounter();
					refreshList();
				}
				break;
			case TYPE_HOTTIMELINE_DB_READY:
			{
				if(info.getError()!=0)
				{
					handleLoadError(info);
					break;
				}
				int c=info.getCode();
				// With a next-page request outstanding, one row is taken off the count; e.g.
				// counter 21 becomes 20.
				if(counter>0&&hasMoreData==true)
				{
					counter--;
				}
				// A positive code leads to another query, and `isPaused` stays true; zero ends the
				// load and decides between showing the rows and the empty message.
				if(c>0)
				{
					CommentManager.getInstance().queryHotTimeLine();
				}
				else
				{
					isPaused=false;
					if(refreshing)
					{
						listView9.refreshComplete();
						refreshing=false;
					}
					if(counter>0)
					{
						refreshList();
					}
					else
					{
						showStatus(true,getString(R.string.STR_NO_COMMENT_FOUND));
					}
				}
				// Cleared on both paths, so onScroll may request another page.
				hasMoreData=false;
				showLoading(false);
			}				
				break;
			case TYPE_HOTTIMELINE_COMPLETE:
				showLoading(false);
				if(info.getError()==0)
				{
					hasMoreData=false;
					// The code replaces the count outright instead of adding to it.
					this.counter=info.getCode();
					if(this.counter<=0)
					{
						KasLog.debug("Activity_HotTimeline","=====no comment");
						showStatus(true,getString(R.string.STR_NO_COMMENT_FOUND));
						if(refreshing)
						{
							listView9.refreshComplete();
							refreshing=false;
						}
					}
					else 
					{
						showStatus(false,null);
						KasLog.debug("Activity_HotTimeline","=====count:"+this.counter);
						incrementCounter();
						KasLog.info("Activity_HotTimeline", "check search, end search");
						refreshList();
						if(refreshing)
						{
							listView9.refreshComplete();
							refreshing=false;
						}
					}
				}
				else
				{
					handleLoadError(info);
				}
				isPaused=false;
				break;
			case TYPE_VOTETIMELINE_START://赞或踩
				// Marks a vote in flight; voteComment refuses new votes until the complete message
				// clears it.
				isNetworkReady=true;
				break;
			case TYPE_VOTETIMELINE_COMPLETE:
			{//刷新数据库，刷新界面
				// The vote's result code is the message's code, as Activity_DynamicDetail reads it.
				int error=info.getCode();
				if(info.getData()!=null)
				{
					// Expected as two strings, new good count then new bad count.
					arrItems=(String[])info.getData();
				}
				this.isNetworkReady=false;
				if(error==0)
				{
					if(arrItems!=null&&this.currentItem!=null)
					{
						// Identical counts return at once, skipping the database write, the redraw
						// and the switchMap entry.
						if(this.currentItem.goodCount.equals(arrItems[0])&&
								this.currentItem.badCount.equals(arrItems[1]))
						{
							KasLog.error("Activity_HotTimeline", "same value");
							return;
						}
						KasLog.debug("Activity_HotTimeline","good="+arrItems[0]+"  bad="+arrItems[1]);
						this.currentItem.goodCount=arrItems[0];
						this.currentItem.badCount=arrItems[1];
						// The updated row is written to the current comment table and the list is
						// queried again, so later getLine calls return the new counts.
						String bp=DBManager_Comment.getInstance().getTableName();
						((DBManager_Comment)DBManager_Comment.getInstance()).updateLine(this.currentItem, bp);
						CommentManager.getInstance().query();
						adapter8.notifyDataSetChanged();
						// The key joins line id and type, e.g. id 42 and type 1 give "42_1".
						KasConfigManager.getInstance().switchMap.put(currentItem.lineId+"_"+currentItem.lineType, true);
					}
				}
				else if (error==4120)//已经赞或踩
				{
					// Treated like a successful vote in switchMap, but nothing is stored or
					// redrawn.
					KasConfigManager.getInstance().switchMap.put(currentItem.lineId+"_"+currentItem.lineType, true);
					if(!inBackground)
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Any other code only shows the network-busy toast.
					if(!inBackground)
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case TYPE_REPLYCOMMENT_COMPLETE:
				// The base class handles the message first; this branch then adds the success
				// toast.
				super.onMsg2(info);
				if(info.getCode()==0)	// the reply's result is the message's code, as Activity_DynamicDetail reads it
				{
					if(!inBackground)
					{
						Toast.makeText(this, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				super.onMsg2(info);
				break;
			}
		}
	}
	//处理数据请求错误
	private void handleLoadError(IMsg info)
	{
		// An empty list means the error must go in the status view, because there are no rows to
		// keep.
		if(counter<=0)
		{
			// These codes show a network message, chosen by whether wifi or mobile is connected;
			// any other error shows the no-comment text.
			if(info.getError()==504
					||info.getError()==503
					||info.getError()==501
					||info.getError()==502
					||info.getError()==1001)
			{
				if(KasConfigManager.getInstance().wifiConnected
						||KasConfigManager.getInstance().mobileConnected)
				{
					showStatus(true,context.getString(R.string.s_network_busy));
				}
				else
				{
					showStatus(true,context.getString(R.string.s_no_wifi));
				}
			}
			else
			{
				showStatus(true,context.getString(R.string.STR_NO_COMMENT_FOUND));
			}
		}
		else
		{
			// A later page failed while rows are shown: toast, scroll back one row (first visible
			// 10 goes to 9), and clear hasMoreData so scrolling can ask again.
			KasLog.info("Activity_HotTimeline", "next page time out");
			if(!inBackground)
				Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
			int currentID=listView9.getFirstVisiblePosition();
			listView9.setSelection(currentID-1);
			hasMoreData=false;
		}
		// Runs for both branches, so the pull header always closes and refreshes are allowed
		// again.
		if(refreshing)
		{
			listView9.refreshComplete();
			refreshing=false;
		}
		isPaused=false;
	}
	//listitem点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{
		position--;//refresh控件添加一个header
		// The adjusted position is used as-is to read the row from the database.
		TimeLineItem item=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(position);
		KasUtil.showTimeLineDetail(context, item);
	}

	//for OnScrollListener
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// Fires when the last row becomes visible and lastIndex is a multiple of pageSize, the
		// same test getView uses to draw the loading row; e.g. if pageSize were 20, counter 21
		// gives lastIndex 20, which qualifies.
		int lastIndex=counter-1;
		if (((firstVisibleItem+visibleItemCount)>lastIndex)
				&&(counter>1)&&(counter<Integer.MAX_VALUE)
				&&batchReached&&(lastIndex%pageSize)==0&&!hasMoreData)
		{
			// Set before the request, so the many onScroll calls that follow do not send it again.
			hasMoreData=true;
			KasLog.info("Activity_HotTimeline", "=====next page node count:" +counter);
			CommentManager.getInstance().nextHotTimelinePage2(itemId, itemType,0);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
    
	public void refreshComments()
	{
    	// Ignored while a load is in flight; in that case the pull header is not closed here.
    	if(!this.isPaused)
    	{
			if(KasUtil.isNetworkAvailable())
			{
				CommentManager.getInstance().refreshHotTimeLine(itemId, itemType);
			}
			else
			{
				// Without a network no request is sent, so the header must be closed here or it
				// would stay open.
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				if(refreshing)
				{
					listView9.refreshComplete();
					refreshing=false;
				}
			}
    	}
	}
	
	/** 对某条微博的踩、赞投票 */
	private void voteComment(int itemId,boolean isGood)
	{
		// Only one vote may be in flight; `itemId` here is a list position, not the field of the
		// same name.
		if(isNetworkReady)
		{
			KasLog.error("Activity_HotTimeline", "waiting vote");
		}
		else		
		{
			// Kept in currentItem so VOTETIMELINE_COMPLETE can apply the returned counts to this
			// row.
			currentItem=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(itemId);
			if(currentItem!=null)
			{
				KasUtil.voteTimeLine(context, isGood, currentItem.lineId, currentItem.lineType);
			}
		}
	}
	/**
	 * 评论
	 */
	private void replyToComment(TimeLineItem item)
	{
		// Nothing is done while the base class marks its data dirty.
		if(this.isDataDirty||item==null)
		{
			return;
		}
		boolean bNetwork=KasUtil.isNetworkAvailable();
		if(bNetwork)
		{
			LoginManager lm=LoginManager.getInstance();
			if(lm==null)
			{
				return;
			}
			if(!lm.isLoggedIn())//未登录
			{
				// A user who is not logged in is sent to log in, and the reply is not started; the
				// action must be chosen again afterwards.
				lm.login(false, 128,context);
			}
			else
			{//已登录
				// Prefills the text with the reply label, the author name and a colon before the
				// share editor opens.
				String content=getString(R.string.STR_REPLY)+item.user.name+":";
				shareContent(item.lineId, item.lineType,null,null,content);
			}
		}
		else
		{
			if(!this.inBackground)
			{
				Toast.makeText(context, context.getString(R.string.s_no_available_network), 
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	//#####################################################################################
	/**
	 *timeline适配器 
	 */
	public class AlbumAdapter extends BaseAdapter 
	{
		/**
		 * Number of list rows, which can include one trailing loading row; setCount is the only
		 * writer.
		 */
		private int count=0;
		private LayoutInflater inflater;
		private ViewHolder holder;
		/**
		 * Space left for the name next to the avatar, gender icon and level icon, passed to
		 * setUserProperty for each row.
		 */
		private int thumbWidth=0;//用户信息栏可用宽度
		private int medalWidth=0,medalHeight=0;//勋章宽高
		/**
		 * E.g. screen 720, padding 10, avatar 100, gender 20 and level 40 give 720 - 50 - 100 - 20
		 * - 40 = 510.
		 */
		public AlbumAdapter(Context context)
		{
			this.inflater=LayoutInflater.from(Activity_HotTimeline.this.context);
			//最大宽度使用屏幕宽度 - channel_item_padding*5 -头像宽度- 性别宽度-等级宽
			//得到屏幕宽度
			thumbWidth=VideoBox.getScreenWidth()-context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding)*5
					-context.getResources().getDrawable(R.drawable.myinfo_default_icon).getIntrinsicWidth();
			//得到勋章宽度
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_medal);
			// Each bitmap is decoded only to read its size, then recycled at once.
			medalWidth=bmp.getWidth();
			medalHeight=bmp.getHeight();
			bmp.recycle();
			//得到性别宽度
			bmp=BitmapFactory.decodeResource(context.getResources(), R.drawable.gender_m);
			int nGenderWidth=bmp.getWidth();
			bmp.recycle();
			//得到等级宽度
			int id=context.getResources().getIdentifier("lv_"+1, "drawable", context.getPackageName());
			bmp=BitmapFactory.decodeResource(context.getResources(), id);
			int nLevelWidth=bmp.getWidth();
			bmp.recycle();
			thumbWidth=thumbWidth-nGenderWidth-nLevelWidth;
		}
		public void setCount(int count)
		{
			this.count=count;
		}
		@Override
		public int getCount() {
			return count;
		}
		@Override
		public Object getItem(int position) {
			// Rows are not held by the adapter; bindView fetches each one from the database by
			// position.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			if (convertView == null) 
			{
				// Listeners are attached once per inflated view; they read the position from the
				// view's tag at event time, so recycled views act on the row they currently show.
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.albumpage_list_item, null);
				holder.loadingLayout = (RelativeLayout)convertView.findViewById(R.id.ll_loading);
				holder.contentView = (TextView)convertView.findViewById(R.id.tv_dynamic_content);
				holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
				holder.nameView = (TextView)convertView.findViewById(R.id.tv_dynamic_name);
				holder.goodView = (TextView)convertView.findViewById(R.id.tv_good);
				holder.goodView.setClickable(true);
				holder.goodView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int itemId=(Integer)v.getTag();
						voteComment(itemId,true);
					}
				});
				holder.moreView=(ImageView) convertView.findViewById(R.id.iv_more);
				holder.moreView.setOnTouchListener(touchListener);
				holder.headIcon=(UserHeadIcon)convertView.findViewById(R.id.iv_avatar);
				holder.thumbnailView = (HttpThumbnailView)convertView.findViewById(R.id.thumbnail);
				holder.replyLayout=(LinearLayout) convertView.findViewById(R.id.lin_reply);
				holder.contentLayout=(RelativeLayout)convertView.findViewById(R.id.rl_dynamic);
				holder.propertyLayout=(UserPropertyLayout) convertView.findViewById(R.id.ll_icon);
				convertView.setTag(holder);
			}
			else 
			{
				holder = (ViewHolder)convertView.getTag();
			}
			int lastIndex = count-1;
            // Only the last row can become the loading row, and only when count-1 is a multiple of
            // pageSize; e.g. pageSize 20 and count 21 make position 20 the spinner row.
            isLoadingMore = (position>0&&(position==count-1)
    				&&(position<Integer.MAX_VALUE)
    				&&batchReached&&(lastIndex%pageSize)==0);
            if(isLoadingMore)
            {
            	holder.loadingLayout.setVisibility(View.VISIBLE);
            	holder.loadingLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
            	holder.loadingLayout.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
            }
            else
            {
            	holder.loadingLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
	            //需要添加contentlayout的padding
	            int pd=context.getResources().getDimensionPixelSize(R.dimen.channel_item_padding);
	            // Only the first row gets top padding; the other rows omit it.
	            if(position==0)
	            {
	            	holder.contentLayout.setPadding(pd, pd, pd, pd);
	            }
	            else
	            {
	            	holder.contentLayout.setPadding(pd, 0, pd, pd);
	            }
                bindView(holder,position);
            }
			return convertView;
		}
		//三级列表设置TouchListener,达到两点目的,1有触摸事件，2listview有点击事件
		private View.OnTouchListener touchListener=new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_DOWN returns true so that the up or cancel events for the same touch
				// reach this listener.
				boolean result=true;
				switch(event.getAction())
				{
				case MotionEvent.ACTION_DOWN://3三级列表按下时
					((ImageView)v).setImageResource(R.drawable.dy_item_more_p);
					return result;
				case MotionEvent.ACTION_UP://2三级列表抬起时
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					// The touched row is remembered for the popup handler, and the labels are
					// rebuilt on each touch because they depend on the row's author.
					selectedPosition=(Integer) v.getTag();
					ArrayList<String> alNames=new ArrayList<String>();
					int isize=KasGlobalDef.commentActions.length;
					TimeLineItem item=((DBManager_Comment)DBManager_Comment.getInstance())
						.getLine(selectedPosition);
					boolean isBlock=true;//自己的帐号或帐号为空时，屏蔽查看
					if(item!=null&&item.user.userId!=null&&item.user.userId.length()>0
							&&!item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()))
					{
						isBlock=false;
					}
					for(int i=0;i<isize;i++)
					{
						// Blocked rows lose only the view-account action, code 1.
						if(isBlock&&KasGlobalDef.commentActions[i][1].equals(1))
						{
							continue;
						}
						alNames.add((String)KasGlobalDef.commentActions[i][0]);
					}
					togglePopup(v, 0, 0, alNames);
					break;
				case MotionEvent.ACTION_CANCEL://处理手势移到三级列表外
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					break;
				}
				// Up, cancel and any other action return false, so the event is not consumed here.
				return false;
			}
		};
		/**
		 * Caches one row's views in the row's tag so recycled rows skip findViewById.
		 */
		private class ViewHolder
		{
        	RelativeLayout loadingLayout;
        	UserPropertyLayout propertyLayout;
        	RelativeLayout contentLayout;
            TextView contentView;
            TextView timeView;
            TextView nameView;
            TextView goodView;      
            HttpThumbnailView thumbnailView;
            ImageView moreView;
            UserHeadIcon headIcon;
            LinearLayout replyLayout;
		}
		private void bindView(ViewHolder holder,int position) 
		{
			TimeLineItem item=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(position);
			// The tag is set before the null check, so the more button always carries the current
			// position.
			holder.moreView.setTag(position);
			if(item!=null)
			{
				TextView contentView = holder.contentView;
	            TextView timeView = holder.timeView;
	            TextView nameView = holder.nameView;
	            UserHeadIcon headIcon=holder.headIcon;
	            //设置文字
	            TextView goodView = holder.goodView;
	            HttpThumbnailView thumbnailView = holder.thumbnailView;
	            LinearLayout replyLayout=holder.replyLayout;
	            contentView.setText(KasUtil.formatContent(item.content, context, "//@", ":"));
	            timeView.setText(KasUtil.formatTime(KasUtil.parseTime(item.time)));
	            nameView.setText(item.user.name);
	            //设置头像
	            int defaultID=R.drawable.myinfo_default_icon;
	            String gender=item.user.gender;
	            // Only "f" selects the female default icon; any other value, including null, keeps
	            // the male one.
	            if(gender!=null&&gender.equals("f"))
	            {
	            	defaultID=R.drawable.myinfo_default_icon_f;
	            }
	            headIcon.setImageResource(defaultID);
	            headIcon.setClickable(true);
	            headIcon.setUserId(item.user.userId);
	            String url=item.user.avatarUrl;
            	String fileName=KasUtil.getFileName(url);
            	// The cast requires the activity context to implement IDispThumbnail.
            	headIcon.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName,null,null,defaultID);
            	//设置勋章和性别
            	holder.propertyLayout.setUserProperty(nameView, gender, item.user.medal, thumbWidth, medalWidth, medalHeight);
            	//设置赞
				goodView.setText(""+KasUtil.toInt(item.goodCount));
				goodView.setTag(position);
				//设置图片
				if(item.picture==null||item.picture.url==null||item.picture.url.length()<=0)
				{
					// No picture or an empty URL hides the thumbnail, because a recycled row may
					// still show the previous image.
					thumbnailView.setVisibility(View.GONE);
				}
				else
				{
					int width=KasUtil.toInt(item.picture.width);
					int height=KasUtil.toInt(item.picture.height);
					// A zero width or height hides the thumbnail instead of sizing it.
					if(width==0||height==0)
					{
						thumbnailView.setVisibility(View.GONE);
					}
					else
					{
						thumbnailView.setVisibility(View.VISIBLE);
						//设置大小
						Point pt=KasUtil.getThumbnailSize(height, width);
						RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) thumbnailView.getLayoutParams();
						params.height=pt.y;
						params.width=pt.x;
						thumbnailView.setLayoutParams(params);
						//设置图片
			            url=item.picture.url;
		            	fileName=KasUtil.getFileName(url);
		            	thumbnailView.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName,null,null,R.drawable.shot_default_icon);
					}
				}
				//设置回复
				if(item.replies==null||item.replies.size()<=0)
	            {
					replyLayout.setVisibility(View.GONE);
	            }
	            else 
	            {
	            	replyLayout.setVisibility(View.VISIBLE);
	            	// Cleared first because a recycled row still holds the previous entry's reply
	            	// views.
	            	replyLayout.removeAllViews();
					for(CommentItemInfo cii:item.replies)
					{
						SubCommentView subView=new SubCommentView(context, cii,item.lineId,item.lineType);
						replyLayout.addView(subView);
					}
					// The total line is added only when replyCount is above 3, e.g. 5 fills the
					// count format with "5".
					if(KasUtil.toInt(item.replyCount)>3)
					{//如果大于3条，显示所有回复数
						TextView tv=new TextView(context);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
						tv.setTextColor(context.getResources().getColor(R.color.content_color));
						tv.setText(String.format(context.getString(R.string.str_reply_count2), item.replyCount));
						replyLayout.addView(tv);
					}
	            }
			}
		}
	}
}
