/*
 * Shows the detail page for one online video item: a 16:9 player area, channel row, title, up-vote
 * count, hot comments and a paged comment list, plus comment, favourite, share, download, vote and
 * barrage controls. readIntent takes the item id and type from the launching Intent, and onResume
 * asks AlbumVideoManager and CommentManager to load the video info and the comment timeline.
 * onMsg2 receives their START, DB_READY and COMPLETE messages, queries the database and binds the
 * detail and the comment list. The list header held in emptyView carries the detail widgets and up
 * to three hot comments, while CommentAdapter draws the rows it reads by position from
 * DBManager_Comment. Shared flags such as counter, listLoaded, isPaused, hasMoreData and
 * hasMoreComments coordinate paging between onMsg2, onScroll and the adapter, and actions that
 * need a login pass a request code to LoginManager that onMsg2 replays after a successful login.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Base;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.EmbededPlayer;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.GSensorListener;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.BarrageTextWatcher;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 资源详情页
 */
public class Activity_OnlineVideoSummery extends Activity_CategoryBase implements View.OnClickListener,AbsListView.OnScrollListener, AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
	private static final String TAG="Activity_OnlineVideoSummery";
	/**
	 * Width of the main thumbnail, set in onCreate to the screen width; thumbHeight keeps it at
	 * 16:9.
	 */
	private int thumbWidth=0;
	private int thumbHeight=0;
	/**
	 * Holder for the main video area inside topicDetailLayout; bindVideoInfo builds a new one on
	 * each bind and releaseViews clears it.
	 */
	private TopicAdapterTool.ViewHolder topicHolder=null;
	private ViewGroup topicDetailLayout = null;
	private ViewGroup shotEntryLayout = null;
	private TextView descView = null;
	private TextView upCountView = null;
	private ImageView collectView=null;
	private ImageView shareView=null;
	private ImageView downloadView=null;
	private EditText commentInput = null;
	private TextView playCountView = null;
	private View expandTagView = null;
	private Button submitButton = null;
    /**
     * Becomes false once the loaded comment count equals the server total in
     * TYPE_ITEMTIMELINE_COMPLETE; onScroll and CommentAdapter then stop offering a next page.
     */
    protected boolean hasMoreComments=true;

	/**
	 * Its item count is the number of comment rows, or 1 while it shows a single loading or error
	 * row.
	 */
	private CommentAdapter commentAdapter=null;
	TopicAdapterTool topicTool=null;

	/**
	 * True once a comment timeline load has finished, with or without success; loadMoreComments
	 * and refreshPage do nothing until then, and TYPE_ITEMTIMELINE_START clears it again.
	 */
	private boolean listLoaded=false;
	/**
	 * True between TYPE_VOTEITEM_START and TYPE_VOTEITEM_COMPLETE; onClick ignores up and down
	 * votes while it is set.
	 */
	protected boolean voting=false;
	/**
	 * Row index of the comment whose more icon was last released; together with clickedHotLine it
	 * tells getClickedLine whether to read hotComments or the comment table.
	 */
	int clickedPosition=0;
	private boolean clickedHotLine=false;
	/**
	 * selectComment sets its uid to mark a hot line, and TYPE_VOTETIMELINE_COMPLETE writes the new
	 * counts back through this object.
	 */
	private TimeLineItem clickItem=null;//for vote up or down

	// for barrage input
	private View barrageView=null;
	private EditText barrageInput=null;
	/**
	 * Table names the album and comment managers used when this page was last left for another
	 * activity; onResume restores them when another page has pointed the shared managers at a
	 * different table.
	 */
	private String orgAlbumTable=null;
	protected String orgCommentTable=null;

	//for sensor
	private GSensorListener sensorListener=null;
	/**
	 * Non-null only while in landscape; onKeyDown then forwards every key to it.
	 */
	private FullScreenPlayer fullScreenPlayer=null;
	
	//topic detail data
	private ArrayList<VideoNode> videoNodes=null;
	/**
	 * First node of videoNodes once video info has loaded; null means the detail has not been
	 * bound, which makes onResume start a full load instead of re-querying.
	 */
	VideoNode currentVideo=null;
	/**
	 * refreshHotLines shows at most three of these in the header.
	 */
	private ArrayList<TimeLineItem> hotComments=null;
	private ChannelItem channelItem = null;
	private List<TextView> titleViews=null;
	private int currentIndex=-1;

	/**
	 * Trimmed text of the last submitted comment, kept so a comment held up by a login can be
	 * posted when TYPE_USERMANAGER_LOGIN arrives.
	 */
	protected String commentText=null;
	/**
	 * Direction of the last video vote, replayed after a login with request code 119.
	 */
	protected boolean voteUp=false;

	protected Class<?> activityClass=null;
	
	/**
	 * Whether the item is in the user's favourites, from TYPE_ISFAVORITE_COMPLETE and the add and
	 * delete results; toggleFavorite deletes when it is true.
	 */
	private boolean favorited=false;
	/**
	 * When true, shareToSns reports playback with the original item id and type read from the
	 * Intent.
	 */
	private boolean fromRecommend=false;
	private String orgItemId=null;
	private String orgItemType=null;
	private int itemId=0;
	private String itemType=null;
	/**
	 * Total comment count at the last TYPE_ITEMTIMELINE_COMPLETE, shown in the new-comments
	 * banner; newCommentCount is how much it grew since the load before, e.g. 50 then 53 gives 3.
	 */
	private int replyCount=0;
	private int newCommentCount=0;
	/**
	 * Cleared by the first bindDetail so the video auto-plays only once for each activity
	 * instance.
	 */
	private boolean firstLoad=true;
	/**
	 * Last configuration orientation seen by the sensor callback; the starting value of -1 makes
	 * the first callback always act.
	 */
	private int lastOrientation=-1;
	private CommentAdapterTool commentTool=null;
	//for popup window tag
	public enum PopupWindowType
	{
		TIMELINE,//for comment 
		MORE};//for video more 
	/**
	 * Set to TIMELINE just before the comment menu opens.
	 */
	public PopupWindowType popupType=PopupWindowType.TIMELINE;
	/**
	 * Shot list delivered by TYPE_SHOTMAINLIST_COMPLETE.
	 */
	private ShotListItem shotListItem=null;

	// plays the video once the detail has been bound for the first time
	private Handler playHandler=new Handler()
	{
		@Override
		public void handleMessage(Message message)
		{
			// Message 1 is posted by bindDetail, so playback starts after the current message has
			// been handled rather than inside the bind itself.
			switch (message.what)
			{
				case 1:
					playVideo(topicHolder.thumbnailView,currentVideo);
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		context=this;
		// mbInited false is logged as a recycle by the system, and the page finishes before any
		// view or manager is used.
		if (!VideoBoxApp.mbInited)
		{
			KasLog.error(TAG, "recycle by system!");
			finish();
			return;
		}
 		getWindow().setFormat(PixelFormat.TRANSPARENT);

		//set content
		setContentView(R.layout.colume_video_detail_layout);
		// 48 is this page's index; onResume passes it to setPageType, and onMsg2 ignores messages
		// unless lastPageIndex equals it.
		selectedIndex=48;
		thumbWidth=VideoBox.getScreenWidth();
		// Integer 16:9 height, e.g. a 1080 pixel width gives 1080*9/16 = 607.
		thumbHeight=thumbWidth*9/16;
		// Views are set up first, then readIntent, which finishes the page when the item id or
		// type is missing.
		initViews();
		readIntent();		
	}
	/**
	 * keeps the table names when switching away, releases the player when finishing
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		if (!isFinishing())//only when switch to other activity
		{
			
			if(topicTool!=null)
				topicTool.onPause();
			// The album and comment managers are shared, so the current table names are recorded
			// here before the next page can repoint them.
			orgAlbumTable=((DBManager_AlbumVideo)AlbumVideoManager.getInstance().getDatabase()).getTableName();
			orgCommentTable=((DBManager_Comment)CommentManager.getInstance().getDatabase()).getTableName();
		}
		else
		{
			// When finishing, the topic tool is released and, if the page was opened through the
			// notification action (isSubmitting), the pending submit is cancelled.
			if(topicTool!=null)
				topicTool.release();
			if (isSubmitting)
			{
				KasUtil.cancelSubmit(context);
			}
		}		
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		setPageType(selectedIndex);
		// No video bound yet: start the first load of video info and of the comment timeline,
		// whose messages arrive in onMsg2; hasMoreData is cleared so onScroll may request later
		// pages.
		if(currentVideo==null)
		{
			if(KasUtil.isNetworkAvailable())
			{
				showLoading(true);
				//load videoinfo
				AlbumVideoManager.getInstance().getVideoInfo(String.valueOf(itemId),true);
				CommentManager.getInstance().loadTimeLine(String.valueOf(itemId),itemType,true);
				hasMoreData=false;
			}
			else
			{
				// Without a network the no-wifi status is shown and the comment list is redrawn
				// with zero rows.
				showStatus(true, getString(R.string.s_no_wifi));
				counter=0;
				refreshCommentList(counter);
			}
		}
		else
		{
			// The detail is already bound, so only the local data is queried again.
			reloadComments();
		}

		if(topicTool!=null)
		{
			topicTool.onResume();
		}		

		// Restores the album table this page used if another activity changed it, then re-queries
		// so the shown data matches this item.
		if(orgAlbumTable!=null)
		{
			DBManager_Base dbAlbum=(DBManager_AlbumVideo) AlbumVideoManager.getInstance().getDatabase();
			String curTable = dbAlbum.getTableName();
			KasLog.info(TAG, "mOrgDBTable = " + orgAlbumTable + "  curTable = " + curTable);
			if (!orgAlbumTable.equals(curTable))
			{
				dbAlbum.setTableName(orgAlbumTable);
				AlbumVideoManager.getInstance().query();
			}
		}
		if(orgCommentTable!=null)
		{
			DBManager_Comment dbComment=(DBManager_Comment) CommentManager.getInstance().getDatabase();
			String curTable = dbComment.getTableName();	
			KasLog.info(TAG, "mOrgCommentDBTable = " + orgCommentTable + "  curTable = " + curTable);
			if (!orgCommentTable.equals(curTable))
			{
				dbComment.setTableName(orgCommentTable);
				CommentManager.getInstance().query();
			}
		}
		
		// A loading-more footer was on screen when the page was left, so the comment query is
		// repeated.
		if(isLoadingMore&&(videoManager!=null))
		{
			CommentManager.getInstance().query();
		}
	}
	
	
    /**
     * 界面恢复/第一次进入页面
     */
    private void reloadComments()
    {
		 // isPaused is true while a video info request is in flight (set by TYPE_VIDEOINFO_START),
		 // and then the album data is queried again; comments are queried only while the list has
		 // not finished loading.
		 if (isPaused) 
		 {
			AlbumVideoManager.getInstance().query();
		 }
		 if(!listLoaded)
			 CommentManager.getInstance().query();
    }
	
	/**
	 * Despite its name it only writes the given title, or an empty string for null, into the title
	 * text view.
	 */
	private void openPayPage(String title)
	{
		if(countText!=null)
			countText.setText(title==null?"":title);
	}

	/**
	 * bind shot button
	 */
	protected void bindShotEntry()
	{
		// Created once; the click opens Activity_ShotAlbumVideo with currentVideo's id, type and
		// title, so a video must be bound by then.
		if(shotEntryLayout==null)
		{
			shotEntryLayout=(RelativeLayout) emptyView.findViewById(R.id.rl_shotvideo_item);
			shotEntryLayout.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v) 
				{
					Intent intent=new Intent(context,Activity_ShotAlbumVideo.class);
					Bundle bundle=new Bundle();
					bundle.putString("com.jalvebex.video.itemid", String.valueOf(currentVideo.itemId));
					bundle.putString("com.jalvebex.video.itemtype", currentVideo.itemType);
					bundle.putString("com.jalvebex.video.videotitle", currentVideo.mstrTitle);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}		
	}
	/**
	 * 	标题初始化函数
	 */
	@Override
	protected void initTitleBar(String title)
	{		
		// Each view is looked up only once; playCountView, expandTagView and upCountView live in
		// the header emptyView, so initViews must inflate that header before calling here.
		if(countText==null)
		countText=(TextView) findViewById(R.id.tv_video_title);
		if(descView==null)
			descView=(TextView) findViewById(R.id.tv_video_desc);
		if(playCountView==null)
		{
			playCountView=(TextView) emptyView.findViewById(R.id.tv_video_play_count);
			playCountView.setText(getString(R.string.str_topic_play_count, 0));
		}
		openPayPage(title);
		if(expandTagView==null)
		{
			expandTagView=emptyView.findViewById(R.id.iv_video_expandtag);
			expandTagView.setVisibility(View.GONE);
		}
 		if(upCountView==null)
 		{
 			upCountView=(TextView) emptyView.findViewById(R.id.tv_up);
 			upCountView.setOnClickListener(this);
 		} 		
		View v = findViewById(R.id.iv_back);
		v.setOnClickListener(backClickListener);
		commentInput=(EditText) findViewById(R.id.et_comment);
		// Non-blank comment text swaps the collect, share and download icons for the submit
		// button, and blank text swaps them back. The watcher reads submitButton, which is
		// assigned just below, before any text change can fire.
		commentInput.addTextChangedListener(new TextWatcher()
		{			
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) 
			{				
			}			
			@Override
			public void beforeTextChanged(CharSequence text, int start, int count,int after) 
			{				
			}			
			@Override
			public void afterTextChanged(Editable editable) 
			{
				if (commentInput.getText().toString().trim().length() > 0) 
				{
					if (submitButton != null) {
						submitButton.setVisibility(View.VISIBLE);
					}
					if(collectView!=null)
						collectView.setVisibility(View.GONE);
					if(shareView!=null)
						shareView.setVisibility(View.GONE);
					if(downloadView!=null)
						downloadView.setVisibility(View.GONE);
				}
				else 
				{
					if (submitButton != null) 
					{
						submitButton.setVisibility(View.GONE);
					}
					if(collectView!=null)
						collectView.setVisibility(View.VISIBLE);
					if(shareView!=null)
						shareView.setVisibility(View.VISIBLE);
					if(downloadView!=null)
						downloadView.setVisibility(View.VISIBLE);
				}
			}
		});
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
		if (collectView == null) 
		{
			collectView=(ImageView) findViewById(R.id.btn_collect);
			collectView.setOnClickListener(this);
		}
		if (shareView == null) 
		{
			shareView=(ImageView) findViewById(R.id.btn_share);
			shareView.setOnClickListener(this);
		}
		if (downloadView == null) 
		{
			downloadView=(ImageView) findViewById(R.id.btn_download);
			downloadView.setOnClickListener(this);
		}
	}	
 	
	/**
	 * 初始化视图结构体
	 */
	private void initViews()
	{
		// topicDetailLayout holds the player area and later becomes the parent of the full-screen
		// player.
		topicDetailLayout=(RelativeLayout) findViewById(R.id.rl_topic_detail);
		initEmptyViews();
		listView2=(PullToRefreshListView) findViewById(android.R.id.list);
		// emptyView is the list header that holds the detail widgets, hot comments and banners; it
		// is not an empty-state view.
		emptyView=LayoutInflater.from(context).inflate(R.layout.column_video_detail_head_layout, null);

		initTitleBar("");
		// With zero it only removes any earlier new-comments banner.
		showNewLineTitle(0);
		// The list stays hidden until showStatus(false) runs after the video info arrives.
		listView2.setVisibility(View.GONE);
		listView2.setOnScrollListener(this);
		listView2.setOnItemClickListener(this);
 		// The header is added before the adapter is set, so it sits above the comment rows.
 		listView2.addHeaderView(emptyView);
 		//bind video detail data 
		commentAdapter=new CommentAdapter(context);
		listView2.setRefreshAdapter(commentAdapter);
		// A pull reloads the video info and the comment timeline through refreshPage.
		listView2.setRefreshListener(new PullToRefreshListView.IPTRListener()
		{			
			@Override
			public void onRefresh() 
			{
				refreshPage();
			}
		});
		// the comment rows' menu, which moreTouchListener fills and shows for the row at clickedPosition
		showPopupMenu(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				popupWindow.dismiss();
				// Resolves the comment from clickedPosition and clickedHotLine, both set when the
				// more icon was released.
				TimeLineItem t=getClickedLine();
				String name=((PopupListAdapter)parent.getAdapter()).getNames().get(position);
				// Menu entries are matched back to commentActions by their display name; the
				// action id in obj[1] picks report (1), reply (2), vote (3) or share (4).
				for(Object[] obj:KasGlobalDef.commentActions)
				{
					if(t!=null&&obj[0].equals(name))
					{
						switch((Integer)obj[1])
						{
						case 1:
							KasUtil.reportUser(context,t.user.userId);
							break;
						case 2:
							replyToComment(t);
							break;
						case 3:
							if(selectComment(clickedPosition,false,clickedHotLine))
								topicTool.setAutoPlay(false);
							break;
						case 4:
							shareTimeLineItem(t,Activity_OnlineVideoSummery.class);
							break;
						}
					}
				}
			}
		});
	}
	/**
	 * Fills a topic holder from the detail layout and stores it as the view's tag. The thumbnail
	 * and its container are forced to thumbWidth by thumbHeight, so the image spans the screen
	 * width at 16:9.
	 */
	public void initHolderViews(TopicAdapterTool.ViewHolder holder,View view)
	{
		holder.convertLayout=(RelativeLayout) view.findViewById(R.id.rl_convertView);
		holder.textLayout=(RelativeLayout) view.findViewById(R.id.rl_textView);
		if(holder.convertLayout!=null)
		{
			holder.loadingBar=(ProgressBar) holder.convertLayout.findViewById(R.id.pb_loading);
			holder.ctrlText=(TextView) holder.convertLayout.findViewById(R.id.tv_ctrl);
		}
		holder.thumbnailView=(HttpThumbnailView) view.findViewById(R.id.icon);
		RelativeLayout.LayoutParams l_params=(RelativeLayout.LayoutParams) holder.thumbnailView.getLayoutParams();
		l_params.width=thumbWidth;
		l_params.height=thumbHeight;
		holder.thumbnailView.setLayoutParams(l_params);
		holder.thumbnailLayout=(RelativeLayout) view.findViewById(R.id.thumbnailLayout);
		RelativeLayout.LayoutParams thumb_params=(RelativeLayout.LayoutParams) holder.thumbnailLayout.getLayoutParams();
		thumb_params.width=thumbWidth;
		thumb_params.height=thumbHeight;
		holder.thumbnailLayout.setLayoutParams(thumb_params);
		holder.coverLayout=(RelativeLayout) view.findViewById(R.id.rl_cover);
		holder.clickPlayIcon=(ImageView) view.findViewById(R.id.iv_click_play);
		holder.nameText=(TextView) view.findViewById(R.id.tv_name);
		holder.descText=(TextView) view.findViewById(R.id.tv_desc);
		holder.flagIcon=(ImageView) view.findViewById(R.id.iv_flag);
		holder.emptyLayout=(RelativeLayout) view.findViewById(R.id.rl_emptyitem);
		holder.emptyIcon=(ImageView) view.findViewById(R.id.iv_emptyitem);
		holder.emptyText=(TextView) view.findViewById(R.id.tv_emptyitem);
		holder.emptyLoading=(ProgressBar) view.findViewById(R.id.pb_emptyloading);
		holder.periodText = (TextView) view.findViewById(R.id.tv_period);
		holder.ownerLayout= (RelativeLayout) view.findViewById(R.id.rl_owner);
		if (holder.ownerLayout != null) 
		{
			holder.headIcon=(HttpThumbnailView) holder.ownerLayout.findViewById(R.id.head_icon);
			holder.channelText=(TextView) holder.ownerLayout.findViewById(R.id.tv_channel);
			holder.countText=(TextView) holder.ownerLayout.findViewById(R.id.tv_count);
			holder.subscribeText=(TextView) holder.ownerLayout.findViewById(R.id.tv_subscribe_entrance);
		}
		holder.bottomLayout= (RelativeLayout) view.findViewById(R.id.rl_bottom);
		holder.commentCountText=(TextView) view.findViewById(R.id.tv_comment_count);
		holder.ksChannelPeriodText = (TextView) view.findViewById(R.id.tv_ks_channel_period);
		view.setTag(holder);
	}
	
	private void bindChannel(TopicAdapterTool.ViewHolder holder,ChannelItem channelItem)
	{
		// The owner row is shown only for a non-blank channel id; otherwise the whole text block
		// is hidden.
		if(channelItem!=null&&channelItem.channelId!=null&&(!channelItem.channelId.trim().equals("")))
		{
			holder.textLayout.setVisibility(View.VISIBLE);
			holder.ownerLayout.setVisibility(View.VISIBLE);
			holder.channelText.setText(channelItem.title);
			String headUrl=channelItem.logo;
			String fileName=KasUtil.getThumbFileName(headUrl);
			holder.headIcon.loadView(headUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName, null, null, R.drawable.default_channel_icon);
			holder.channelText.setTag(channelItem);
			holder.ownerLayout.setTag(channelItem);
			holder.subscribeText.setTag(channelItem);
			Drawable subscribeIcon = context.getResources().getDrawable(R.drawable.channel_subscribe_entrance_icon);
			subscribeIcon.setBounds(0, 0, subscribeIcon.getMinimumWidth(), subscribeIcon.getMinimumHeight());
			holder.subscribeText.setCompoundDrawables(subscribeIcon, null,null, null);
			holder.subscribeText.setTextColor(context.getResources().getColor(R.color.channel_item_text_nomal));
			holder.subscribeText.setText(context.getResources().getString(R.string.str_subscribe));
			holder.subscribeText.setClickable(true);		
			// Subscribe state "1", or any value ending in "-1", shows the already-subscribed label
			// with no icon and turns clicks off; other values keep the clickable subscribe entry
			// set just above.
			if (channelItem.subscribeState.equals("1") || channelItem.subscribeState.endsWith("-1")) 
			{
				holder.subscribeText.setClickable(false);
				holder.subscribeText.setCompoundDrawables(null, null, null,null);
				holder.subscribeText.setTextColor(context.getResources().getColor(R.color.channel_item_subcribe_text));
				holder.subscribeText.setText(context.getResources().getString(R.string.str_subscribe_already));
			}
		}
		else
		{
			holder.textLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows the thumbnail and view count and wires playback; with a null node only the loading and
	 * control views are hidden.
	 */
	private void bindVideo(TopicAdapterTool.ViewHolder holder,VideoNode dynamicInfo)
	{		
		if (holder.loadingBar != null) 
		{
			holder.loadingBar.setVisibility(View.GONE);
		}
		if (holder.ctrlText != null) 
		{
			holder.ctrlText.setVisibility(View.GONE);
		}
		if (dynamicInfo != null) 
		{
			String videoUrl=dynamicInfo.thumbUrl;
			String fileName=dynamicInfo.thumbFileName;
			holder.thumbnailView.loadView(videoUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName, null, null, R.drawable.default_thumbnail);
			holder.thumbnailView.setVisibility(View.VISIBLE);
			holder.nameText.setText(dynamicInfo.mstrTitle);
			// The title is shown in the title bar by bindTitleBarInfo, so the holder's name view
			// stays hidden.
			holder.nameText.setVisibility(View.GONE);
			holder.countText.setVisibility(View.VISIBLE);
			holder.countText.setText(getString(R.string.dymanic_subscribe_play_n,KasUtil.formatCount(String.valueOf(dynamicInfo.viewCount))));
			if (topicHolder.thumbnailLayout != null) 
			{
				topicHolder.thumbnailLayout.setVisibility(View.VISIBLE);
				topicHolder.thumbnailLayout.setTag(0);
			}
			// Thumbnail taps play currentVideo through playVideo, while the play icon plays the
			// node at the topic tool's current position.
			topicHolder.thumbnailView.setOnClickListener(new View.OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					playVideo(topicHolder.thumbnailView,currentVideo);				
				}
			});
			if (topicHolder.clickPlayIcon != null) 
			{
				topicHolder.clickPlayIcon.setTag(topicHolder.thumbnailLayout);
				topicHolder.clickPlayIcon.setVisibility(View.VISIBLE);
				topicHolder.clickPlayIcon.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						topicTool.playTopicAt(topicTool.getCurrentPosition(), v, videoNodes);
					}
				});
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bRet=true;
		// In full screen every key goes to the player; otherwise Back first closes an open barrage
		// input, and any other key takes the default path.
		if(fullScreenPlayer!=null)
			bRet=fullScreenPlayer.onKeyDown(keyCode, event);
		else if ((keyCode == KeyEvent.KEYCODE_BACK)&&barrageView!=null&&barrageView.getVisibility()==View.VISIBLE)
		{
			this.hideBarrageInput(true);
		}
		else
			bRet=super.onKeyDown(keyCode, event);
		return bRet;
	}

	/**
	 * 初始化空间结构
	 */
	private void initEmptyViews()
	{
		headerImage=(ImageView) findViewById(R.id.iv_empty);
		statusText=(TextView) findViewById(R.id.tv_empty);
		loadingProgress=(ProgressBar) findViewById(R.id.pv_loading);
	}
	/**
	 * 获取intent的信息
	 */
	private void readIntent() 
	{
		Intent mIntent = getIntent();
		// The notification action sets isSubmitting, which later makes finish close the main
		// activity and onPause cancel a pending submit.
		if (mIntent != null && mIntent.getAction() != null&& mIntent.getAction().equals("com.jalvebex.video.intent.notification")) 
		{
			isSubmitting = true;
		}
		fromRecommend=mIntent.getBooleanExtra("com.jalvebex.video.fromrecommend", false);
		orgItemId=mIntent.getStringExtra("com.jalvebex.video.orgitemid");
		orgItemType=mIntent.getStringExtra("com.jalvebex.video.orgitemtype");
		activityClass=Activity_OnlineVideoSummery.class;
		itemType=mIntent.getStringExtra("com.jalvebex.video.itemtype");
		videoManager = AlbumVideoManager.getInstance();
		itemId=KasUtil.parseInt(mIntent.getStringExtra("com.jalvebex.video.itemid"));
		// A missing item type, or an id that parses to 0, closes the page instead of building the
		// topic tool.
		if(itemType!=null&&itemId!=0)
		{
			if(shareHelper==null)
			{
				shareHelper = new KasShare(context,activityClass);
			}
			this.topicTool=new TopicAdapterTool(context,selectedIndex,null,shareHelper);
			// The sensor callback acts only when the configuration orientation differs from the
			// last one seen, so repeated callbacks for the same orientation do not rebuild the
			// player.
			sensorListener=new GSensorListener(context,new GSensorListener.ScreenChangeListener() 
			{			
				@Override
				public void onScreenChanged(boolean isPortrait) 
				{
					Configuration cfg = context.getResources().getConfiguration();
					if(lastOrientation!=cfg.orientation)
					{
						lastOrientation=cfg.orientation;
						switchOrientation(isPortrait);
					}				
				}
			});
			topicTool.setSensorListener(sensorListener);
			// Tapping the player's floating barrage control opens the barrage input.
			topicTool.setBarrageClickListener(new EmbededPlayer.onFloatBarrageClick() {
				
				@Override
				public void onClick() {
					showBarrageInput();
				}
			});
			isPaused = false;
			commentTool=new CommentAdapterTool(this);
		}
		else
		{
			finish();
		}
	}
	
	/**
	 * Adds the hot comments title row; its refresh button is INVISIBLE so it keeps its space, and
	 * a click opens the full hot timeline.
	 */
	private void addHotLineTitleView(LinearLayout ll, LayoutInflater inflater, int margin)
	{
		View parent = inflater.inflate(R.layout.line_title, null);
		parent.findViewById(R.id.rl_content).setPadding(margin,0,margin, 0);
		parent.findViewById(R.id.iv_arrow).setVisibility(View.VISIBLE);
		TextView title=(TextView) parent.findViewById(R.id.tv_title);
		Drawable titleIcon = getResources().getDrawable(R.drawable.hot_line_icon);
		titleIcon.setBounds(0, 0, titleIcon.getMinimumWidth(), titleIcon.getMinimumHeight());
		title.setCompoundDrawables(titleIcon, null,null, null);
		parent.findViewById(R.id.btn_refresh).setVisibility(View.INVISIBLE);
		title.setText(getString(R.string.str_hotline));			
		// The tag lets refreshHotLines find and remove this row on the next rebuild.
		parent.setTag("taghotlinetitle");
		parent.setOnClickListener(hotLineTitleClick);
		ll.addView(parent);
	}
	private void refreshHotLines()
	{
		// Falls back to the header itself when it has no ll_hotline container.
		LinearLayout ll=(LinearLayout) emptyView.findViewById(R.id.ll_hotline);
		if(ll==null)
			ll=(LinearLayout) emptyView;
		ll.setVisibility(View.VISIBLE);
		//remove hot lines
		for(int i=0;i<3;)
		{
			// Removes the rows tagged taghotline0 to taghotline2 from an earlier bind, so a rebind
			// does not stack duplicates.
			View v=ll.findViewWithTag("taghotline"+i);
			if(v!=null)
				ll.removeView(v);
			i++;
		}
		//remove hot line title
		View hotLineTitle=ll.findViewWithTag("taghotlinetitle");
		if(hotLineTitle!=null)
		{
			ll.removeView(hotLineTitle);
		}
		View hotLineBottom=ll.findViewWithTag("taghotlinebottom");
		if(hotLineBottom!=null)
		{
			ll.removeView(hotLineBottom);
		}
		//remove line title
		View lineTitle=ll.findViewWithTag("taglinetitle");
		// The new-comments banner goes too; refreshCommentList adds it back through
		// showNewLineTitle when comments exist.
		if(lineTitle!=null)
		{
			ll.removeView(lineTitle);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		int margin=(int) getResources().getDimension(R.dimen.detail_video_margin);
		int replyMarginTop=0;
		int bottomLineSize=1;
		// Nothing is added without a bound video or without hot comments, which leaves the section
		// empty.
		if(currentVideo!=null&&hotComments!=null&&hotComments.size()>0)
		{
			//add hot lines
			int count=Math.min(3, hotComments.size());//Up to three remarks 
			for(int i = 0; i < count; i++)
			{
				if(i==0)
				{
					addHotLineTitleView(ll, inflater, margin);
				}
				View commentLayout=inflater.inflate(R.layout.albumpage_list_item, null);
				commentLayout.findViewById(R.id.ll_loading).setVisibility(View.GONE);
				// Rows are separated by a one-pixel bottom padding, except the last, which gets
				// none.
				commentLayout.findViewById(R.id.rl_dynamic).setPadding(margin,replyMarginTop,margin, i==count-1?0:bottomLineSize);
				CommentAdapterTool.ViewHolder holder=new CommentAdapterTool.ViewHolder();
				commentTool.initHolderViews(holder, commentLayout);
				holder.moreIcon.setOnTouchListener(moreTouchListener);
				holder.replyText.setOnClickListener(new View.OnClickListener() 
				{				
					@Override
					public void onClick(View v) 
					{
						// The position comes from the reply text's tag; both flags true vote on
						// the hot line at that index.
						int pos=(Integer)v.getTag();
						if(selectComment(pos, true,true))
							topicTool.setAutoPlay(false);
					}
				});
				TimeLineItem t=hotComments.get(i);
				commentTool.bindHotLine(holder,i,t);
				holder.moreIcon.setTag(i);
				// The tag marks the row for removal and also carries its index, which
				// hotLineItemClick reads back from the last character.
				commentLayout.setTag("taghotline"+i);
				commentLayout.setOnClickListener(hotLineItemClick);
				ll.addView(commentLayout);
			}//end for
		}
	}
	/**
	 * Needs a bound video for the id and type it passes on.
	 */
	private View.OnClickListener hotLineTitleClick=new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			if(currentVideo!=null)
			{
				Intent intent = new Intent(context, Activity_HotTimeline.class);
				intent.putExtra("com.jalvebex.video.itemid", String.valueOf(currentVideo.itemId));
				intent.putExtra("com.jalvebex.video.itemtype", currentVideo.itemType);
				context.startActivity(intent);
			}			
		}
	};
	
	private View.OnClickListener hotLineItemClick=new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v) 
		{
			Object tag = v.getTag();
			if((tag==null)||(!(tag instanceof String)))
				return;
			String tagStr=((String) v.getTag());
			// Takes the last character of the tag as the index, e.g. "taghotline2" gives 2; one
			// digit is enough because at most three hot lines are added.
			String tempStr=tagStr.substring(tagStr.length()-1,tagStr.length());
			int pos=KasUtil.parseInt(tempStr);
			if(currentVideo!=null&&hotComments!=null&&pos<hotComments.size())
			{
				TimeLineItem item=hotComments.get(pos);
				KasUtil.showTimeLineMenu(context,item);
			}
		}
	};
	private View.OnClickListener refreshClick=new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			loadMoreComments();
		}
	};
	private View.OnTouchListener moreTouchListener = new View.OnTouchListener() 
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			switch (event.getAction()) 
			{
				// Returning true for ACTION_DOWN makes the view receive the rest of the gesture,
				// including the ACTION_UP that opens the menu.
				case MotionEvent.ACTION_DOWN:
	            	((ImageView)v).setImageResource(R.drawable.dy_item_more_p);
					return true;
				case MotionEvent.ACTION_UP:
				{
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					// The icon's tag holds the row index, and isInHeader tells a hot line in the
					// header from a list row.
					clickedPosition = (Integer)v.getTag();
					clickedHotLine = isInHeader(v);
		            ArrayList<String> commentMenuItems = new ArrayList<String>();
					int len = KasGlobalDef.commentActions.length;
					TimeLineItem t=null;
					if(clickedPosition>=0)
						t=getClickedLine();
					if(t!=null)
					{
						// other users' comments may also be reported
						boolean canReport = (t.user.userId!= null && t.user.userId.length() > 0 && !t.user.userId.equals(SharedPreference_Manager.getInstance().getUserId()));
						for (int i = 0; i < len; i++) 
						{
							// Action id 1 (report) is left out when canReport is false, that is
							// for the user's own comment or one without a user id.
							if (canReport || !KasGlobalDef.commentActions[i][1].equals(1))
							{
								commentMenuItems.add((String)KasGlobalDef.commentActions[i][0]);
							}
						}
						popupType=PopupWindowType.TIMELINE;
						togglePopup(v, 0,0, commentMenuItems);
					}
				}
					break;
				case MotionEvent.ACTION_CANCEL:
	            	((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					break;
				default:
					break;
			}
			return false;
		}
	};


	/**
	 * Walks up the parent chain; true only when the view sits inside the header emptyView, where
	 * the hot lines are.
	 */
	private boolean isInHeader(View v)
	{
		ViewParent p=v.getParent();
		while(p!=null)
		{
			if(p==emptyView)
				return true;
			p=p.getParent();
		}
		return false;
	}

	private TimeLineItem getClickedLine()
	{
		// Hot lines come from hotComments with a bounds check; list rows are read from the comment
		// table at that position.
		if(clickedHotLine)
			return (hotComments!=null&&clickedPosition>=0&&clickedPosition<hotComments.size())?hotComments.get(clickedPosition):null;
		return ((DBManager_Comment)DBManager_Comment.getInstance()).getLine(clickedPosition);
	}

	/**
	 * 	加载更多评论
	 */
	private void loadMoreComments()
	{
		// Skipped while video info is loading or the first timeline load is unfinished; otherwise
		// the list shows its loading row and CommentManager.refresh2(1) is requested.
		if (isPaused||!listLoaded)
		{
			return;
		}
		commentAdapter.showState(1,null);
		CommentManager.getInstance().refresh2(1);
    }
	
	/**
	 * 显示时间轴头部条幅
	 */
	private void showNewLineTitle(int totalCount)
	{
		if(emptyView!=null&&context!=null)
		{
			// Any earlier banner is removed first, so a call with 0 just clears it.
			View v=((ViewGroup)emptyView).findViewWithTag("taglinetitle");
			if(v!=null)
			{
				((ViewGroup)emptyView).removeView(v);
			}
			if(totalCount>0)
			{
				LayoutInflater inflater = LayoutInflater.from(this);
				v=inflater.inflate(R.layout.line_title, null);
				int margin=(int) getResources().getDimension(R.dimen.detail_video_margin);
				RelativeLayout r = (RelativeLayout)v.findViewById(R.id.rl_content);
				if(r!=null)
					r.setPadding(margin,0,margin, 0);		
				TextView title=(TextView) v.findViewById(R.id.tv_title);
				Drawable titleIcon = getResources().getDrawable(R.drawable.new_line_icon);
				titleIcon.setBounds(0, 0, titleIcon.getMinimumWidth(), titleIcon.getMinimumHeight());
				title.setCompoundDrawables(titleIcon, null,null, null);			
				TextView line_count=(TextView) v.findViewById(R.id.tv_count);
				Button refresh=(Button) v.findViewById(R.id.btn_refresh);
				line_count.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.VISIBLE);
				title.setText(getString(R.string.str_newline));
				// totalCount only decides whether the banner appears; the number shown in it is
				// replyCount from the last timeline load.
				line_count.setText(String.format(Locale.CHINA,getString(R.string.str_reply_count),KasUtil.formatCount(String.valueOf(replyCount))));
				refresh.setOnClickListener(refreshClick);
				v.setTag("taglinetitle");
				((ViewGroup)emptyView).addView(v);
			}
		}
	}
	
	/**
	 * Detaches the list listeners and drops view references once the activity is destroyed.
	 */
	private void releaseViews()
	{
		topicTool=null;
		if(listView2!=null)
		{
			listView2.setOnScrollListener(null);
			listView2.setRefreshListener((PullToRefreshListView.OnRefreshListener)null);
			listView2.setOnItemClickListener(null);
		}
		listView2=null;
		upCountView=null;
		emptyView=null;
		commentAdapter=null;
		topicHolder=null;
		if(titleViews!=null)
		{
			titleViews.clear();
			titleViews=null;
		}
	}
	
	
	@Override
	public void finish() 
	{
		super.finish();
		KasLog.debug(TAG, "finish mbFromNotification=" + isSubmitting);
        // When opened through the notification action, the page also asks the application to close
        // the main activity.
        if (isSubmitting) 
        {
            ((VideoBoxApp)KasConfigManager.application).finishMainActivity(8);
        }
	}
	
	@Override
	public void onMsg2(IMsg msg)
	{
		KasLog.debug(TAG,"onMsg msg = " + msg.getType() + " getHPara() = " + msg.getCode());
		// Messages are ignored unless lastPageIndex equals this page's index, so events meant for
		// another page do not touch this one.
		if (selectedIndex != lastPageIndex) 
        {
            return;
        }
		switch (msg.getType())
		{
			case TYPE_USERMANAGER_LOGIN:
			{
				// The favourite state is requested again on every login message, successful or
				// not.
				sendSnsRequest(String.valueOf(itemId), itemType);
				if (msg.getCode() == 0)
				{
					// resume the action that asked for the login
					switch (msg.getExtra())
					{
						// Extras match the request codes passed to login: 118 by submitComment,
						// 119 by voteVideo, 128 by replyToComment; 125 shares using the index
						// carried in the message data.
						case 118:
							CommentManager.getInstance().addComment2(Integer.valueOf(itemId).toString(), itemType, commentText, 0, null);
							break;
						// Replays the video vote with "1" for up and "0" for down, taken from
						// voteUp.
						case 119:
							if (!voteUp)
							{
								CommentManager.getInstance().replyToComment(Integer.valueOf(itemId).toString(), itemType, "0");
							}
							else
							{
								CommentManager.getInstance().replyToComment(Integer.valueOf(itemId).toString(), itemType, "1");
							}
							break;
						case 125:
						{
							int shareIndex = (Integer) msg.getData();
							if (shareHelper != null)
							{
								shareHelper.shareTo(shareIndex, itemId, itemId, itemType, null);
							}
						}
							break;
						case 128:
							replyToComment(getClickedLine());
							break;
						default:
							break;
					}
				}
			}
				break;
			// isPaused acts as an in-flight flag here: while video info loads, loadMoreComments
			// and refreshPage do nothing.
			case TYPE_VIDEOINFO_START:
			{
				isPaused=true;//for refresh
			}
				break;
			case TYPE_VIDEOINFO_DB_READY:
			{
				// A positive code triggers a query of the album table; zero or less shows the
				// no-data status and ends the pull-to-refresh.
				if(msg.getCode()>0)
				{
					AlbumVideoManager.getInstance().query();
				}
				else
				{
					showStatus(true, getString(R.string.STR_NO_DATA));
	                listView2.refreshComplete();
				}
			}
				break;
			case TYPE_VIDEOINFO_COMPLETE:
			{
				isPaused = false;
				// Extra 0 is success: nodes, hot comments and channel are read from the database
				// and bound, and an empty node list shows no-data; any other extra shows the
				// network-busy status.
				if (msg.getExtra() == 0)
				{
					showStatus(false,null);
					String id=String.valueOf(itemId);
					DBManager_AlbumVideo dbAlbum=(DBManager_AlbumVideo) DBManager_AlbumVideo.getInstance();
			    	videoNodes=dbAlbum.loadNodes(id);
			    	if(videoNodes!=null&&videoNodes.size()>0)
			    	{
			    		currentVideo=videoNodes.get(0);
			    		DBManager_Comment dbComment=(DBManager_Comment) DBManager_Comment.getInstance();
				    	hotComments=dbComment.getLines(id);
			            channelItem=((DBManager_AlbumVideo) DBManager_AlbumVideo.getInstance()).loadChannel(id);
			            bindDetail();
			    	}
			    	else
			    	{
			    		showStatus(true, getString(R.string.STR_NO_DATA));
			    	}
				}
				else
				{
					showStatus(true, getString(R.string.s_network_busy));
				}
	            // Ends the pull-to-refresh animation on every outcome.
	            listView2.refreshComplete();
			}
				break;
			case TYPE_ITEMTIMELINE_START:
			{
				KasLog.debug(TAG, "======TYPE_TOPICTIMELINE_START");
				listLoaded=false;
				counter = msg.getCode();
				// A full page count gets one extra row for the loading footer, e.g. if pageSize is
				// 10 a count of 20 becomes 21; zero and partial pages stay as they are.
				if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0) 
				{
		 			counter++;
					KasLog.debug(TAG, "staRT SEARCH+++++count:" + counter);
				}
				// The list is redrawn only when video info is not loading and there is at least
				// one row.
				if (!isPaused && counter > 0) 
				{
					refreshCommentList(counter);
				}
			}
				break;
			case TYPE_ITEMTIMELINE_DB_READY: 
			{
				KasLog.debug(TAG, "TYPE_TOPICTIMELINE_DB_READY");
				// A non-zero extra is a failure; handleCommentError shows it and marks the list as
				// loaded.
				if (msg.getExtra() != 0) 
				{
					handleCommentError(msg);
					break;
				}
				int count = msg.getCode();
				// 处理到第几页
				if (counter > 0 && hasMoreData) 
				{
					// hasMoreData means a next page was requested, so the footer row added when
					// the earlier page was full is taken back before recounting.
					counter--;
				}
				// Stored rows trigger a query of the comment table; with none the list is final,
				// and a non-positive counter shows the no-comment row.
				if (count > 0) 
				{
					CommentManager.getInstance().query();
				}
				else 
				{
					listLoaded=true;
					if (!isPaused) 
					{
						refreshCommentList(counter);
						if(counter<=0)
						{
							showNewLineTitle(0);
							commentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
					}
				}
				// Clears the next-page request so onScroll may ask again.
				hasMoreData=false;
			}
				break;
			case TYPE_ITEMTIMELINE_COMPLETE:
			{
				KasLog.debug(TAG, "TYPE_TOPICTIMELINE_COMPLETE msg.getHPara() = " + msg.getCode());
				// Extra 0 is success, and the code is the number of comments now in the table.
				if (msg.getExtra() == 0) 
				{
					hasMoreData=false;
					counter = msg.getCode();
					if (counter <= 0) 
					{
						if (!isPaused) 
						{
							showNewLineTitle(0);
							commentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
					}
					else 
					{
						KasLog.debug(TAG, "=====count:" + counter);
	                    hasMoreComments=true;

	                    DBManager_Comment dbComment=(DBManager_Comment) DBManager_Comment.getInstance();
						int totalCount=dbComment.getTotalCount(String.valueOf(itemId),itemType);
						// newCommentCount is the growth of the server total since the load before,
						// e.g. 50 then 53 gives 3; it stays 0 on the first load, while replyCount
						// is still 0.
						if(replyCount!=0&&totalCount>replyCount)
						{
							newCommentCount=totalCount-replyCount;
							KasLog.info(TAG, "mNewAddedComment = " + newCommentCount);
						}
						else
						{
							newCommentCount=0;
						}
	                    replyCount=totalCount;
	                    
	                    // Paging stops once the count reaches the total; otherwise a full page
	                    // gets the footer row as in TYPE_ITEMTIMELINE_START.
	                    if (counter == replyCount && replyCount != 0) 
	                    {
                    		hasMoreComments = false;
						}
	                    else if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0) 
	                    {
				 			counter++;				
				 			KasLog.debug(TAG, "+++++count:" + counter);
						}
	                    KasLog.info(TAG, "check search, end search");
	                    if (!isPaused) 
	                    {
	    					refreshCommentList(counter);
						}
					}
				}				
				else 
				{
					handleCommentError(msg);
				}
				// Set on every outcome so loadMoreComments and refreshPage work again.
				listLoaded=true;
			}	
				break;
			case TYPE_ADD_COMMENT_START: 
			{
				// isDataDirty blocks submitComment until TYPE_ADD_COMMENT_COMPLETE clears it.
				this.isDataDirty = true;
				showProgress(context.getString(R.string.STR_ADDING));
			}
				break;
			case TYPE_ADD_COMMENT_COMPLETE: 
			{
				this.isDataDirty = false;
                dismissProgressFor(context.getString(R.string.STR_ADDING));
                // The input is cleared whatever the result; code 0 reloads the comments, each
                // listed error code shows its own toast and any other code the network-busy one,
                // and toasts are skipped in the background.
                int code = msg.getExtra();
				if (commentInput != null) {
					commentInput.setText("");
				}
                if (code == 0) 
                {   
                	loadMoreComments();
                }
                else if (code == 1363) 
                {
					if(!inBackground)
						Toast.makeText(context, R.string.STR_SAME_COMMENT,Toast.LENGTH_SHORT).show();
                }
                else if (code == 4336 || code == 4341) 
                {
                	if(!inBackground)
                		Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID),Toast.LENGTH_SHORT).show();
                } 
                else if (code == 1364) 
                {
                    if(!inBackground)
                    	 Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT),Toast.LENGTH_SHORT).show();
                }
                else if (code == 4337)
                {
                	if(!inBackground)
                		Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID),Toast.LENGTH_SHORT).show();
                }
                else
                {
                	if(!inBackground)
                		Toast.makeText(context, R.string.s_network_busy,Toast.LENGTH_SHORT).show();
                }
			}
				break;
			case TYPE_VOTETIMELINE_START: 
			{
				// isNetworkReady stays true while a comment vote is in flight, and selectComment
				// refuses new votes until the completion clears it.
				isNetworkReady=true;
			}
				break;
			case TYPE_VOTETIMELINE_COMPLETE:
			{
				int code = msg.getCode();
				String vResult[] = null;
				if (msg.getData() != null) 
				{
					vResult=(String[]) msg.getData();
				}
				isNetworkReady=false;
				if (code == 0) 
				{
					if (vResult != null && clickItem!=null) 
					{
						// vResult holds the new good and bad counts, and the line is written back
						// only when one changed. A null uid means a list comment (comment table,
						// then re-query), while the taghotline uid set by selectComment means a
						// hot line (hot-line table, then header rebuild).
						if (!clickItem.goodCount.equals(vResult[0]) || !clickItem.badCount.equals(vResult[1])) 
						{
							KasLog.debug(TAG,"good="+vResult[0]+"  bad="+vResult[1]);
							clickItem.goodCount = vResult[0];
							clickItem.badCount = vResult[1];
							KasLog.error(TAG, "mClickItem.mUid = " + clickItem.uid);
							if (clickItem.uid == null) 
							{
								String tableName = DBManager_Comment.getInstance().getTableName();
								((DBManager_Comment)DBManager_Comment.getInstance()).updateLine(clickItem,tableName);
								CommentManager.getInstance().query();
								commentAdapter.notifyDataSetChanged();
							}
							else {// hotline
								String hotLineTable= DBManager_Comment.getHotLineTableName(String.valueOf(itemId),itemType,false);
								DBManager_Comment dbComment=(DBManager_Comment) DBManager_Comment.getInstance();
								dbComment.updateLine(clickItem,hotLineTable);
								hotComments=dbComment.getLines(String.valueOf(itemId));
								refreshHotLines();
							}
							// Marks this comment as voted in the shared switchMap under
							// itemId_commentId; code 4120 marks it too and shows the already-voted
							// toast.
							KasConfigManager.getInstance().switchMap.put(clickItem.itemId + "_"	+ clickItem.commentId, true);
						}
						else 
						{
							KasLog.error(TAG, "same value");
						}
					}
				}
				else if (code == 4120) 
				{
					KasConfigManager.getInstance().switchMap.put(clickItem.itemId + "_" + clickItem.commentId, true);
					Toast.makeText(context, R.string.STR_VOTED,Toast.LENGTH_SHORT).show();
				}
				else 
				{
					Toast.makeText(context, R.string.s_network_busy,Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case TYPE_VOTEITEM_START:
				voting = true;
				break;
			case TYPE_VOTEITEM_COMPLETE:
				voting=false;
				if (msg.getCode() == 0) 
				{
					String[] vResult=(String[])msg.getData();					
					Toast.makeText(context, R.string.STR_VOTE_SUCCESS, Toast.LENGTH_SHORT).show();
					if (vResult != null) 
					{
						// On success the up count from vResult[0] goes into publishDate and the
						// down count from vResult[1] into collectionId; the node is saved, both
						// values are copied to the loaded list and the up count is redrawn.
						String countUp = vResult[0];
						String countDown = vResult[1];
						if (currentVideo != null) 
						{
							currentVideo.collectionId = countDown;
							currentVideo.publishDate = countUp;
							AlbumVideoManager.getInstance().saveVideoNode(currentVideo);
							updateNodeState(0, currentVideo);
						}
						// Marks the item as voted so voteVideo refuses a second vote; code 4120
						// does the same.
						KasConfigManager.getInstance().switchMap.put(String.valueOf(itemId), true);
						bindVoteCounts();
					}
				}
				else 
				{
					if (msg.getCode() == 4120) 
					{
						KasConfigManager.getInstance().switchMap.put(String.valueOf(itemId), true);
						if(!this.inBackground)
							Toast.makeText(context, R.string.STR_VOTED,Toast.LENGTH_SHORT).show();
					}
					else 
					{
						if(!this.inBackground)
							Toast.makeText(context, R.string.s_network_busy,Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case TYPE_REPLYCOMMENT_COMPLETE:
			{
				boolean isAdd = (msg.getType() == IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
				msg.setType(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE);
				super.onMsg2(msg);
				if (msg.getCode() == 0) 
				{
					if (isAdd) 
					{
						if (commentInput != null) 
						{
							commentInput.setText("");
						}
						loadMoreComments();
					} 
					else 
					{
						if(!inBackground)
							Toast.makeText(this, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();
					}
				}
				isDataDirty = false;
			}
				break;
			case TYPE_UPDATESNSACCESSINFO:
			{
				forwardToShareWithFlag(msg, 0, itemId, itemType, null);
			}
				break;
			case TYPE_BONDWEIBO:
			{
				forwardToShare(msg, 0, itemId,itemType, null);
			}
				break;
		    case TYPE_ADDUSERCATEGORY_START:
		    {
				showProgress(getString(R.string.STR_ADDING));
		    }
		    	break;
		    case TYPE_ADDUSERCATEGORY_COMPLETE:
		    {
		    	onAddCategoryResult(msg,itemId,itemType);
		    }
		    	break;
		    case TYPE_SNSSHARE_COMPLETE:
		    {
		    	forwardToShareClass(msg,Activity_OnlineVideoSummery.class);
		    }
		    	break;
			case TYPE_SHOTMAINLIST_COMPLETE:
			{
				shotListItem=(ShotListItem) msg.getData();
				ImageView btnMore=(ImageView) findViewById(R.id.iv_arrow_icon);
				if(btnMore!=null)
					btnMore.setVisibility(View.VISIBLE);
				// The shot strip ll_shote is shown only on success with at least one shot, and
				// then the more arrow made visible above is hidden again.
				if(msg.getExtra()==0&&shotListItem!=null)
				{
					if(shotListItem!=null&&shotListItem.shots!=null&&shotListItem.shots.size()>0)
					{
						emptyView.findViewById(R.id.ll_shote).setVisibility(View.VISIBLE);
						bindShotThumbs(shotListItem);
						if(btnMore!=null)
							btnMore.setVisibility(View.GONE);						
					}
					else
					{
						emptyView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
					}
				}
				else
				{
					emptyView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
				}
			}
				break;
			case TYPE_SHOW_ADDFAV_DLG:
			{
				// The folder picker opens only with a bound video and a non-null category list.
				ArrayList<Category> categorys=loadUserCategories(null);
				if(currentVideo!=null&&categorys!=null)
					showFolderPicker(context,itemId,itemType,categorys,getString(R.string.str_add_favorite));
			}
				break;
			case TYPE_ISFAVORITE_COMPLETE:
			{
				// Extra 0 with a Boolean payload sets favorited and the collect icon; any other
				// result leaves both unchanged.
				if(msg.getExtra()==0)
				{
					Object data = msg.getData();
					if (data != null && data instanceof Boolean)
					{
						favorited=(Boolean) data;
						if(collectView!=null)
							collectView.setImageResource(favorited?R.drawable.detail_btn_like_collect : R.drawable.detail_collect_selector);
					}
				}
			}
				break;
			case TYPE_ADD_FAVORITE_START:
			{
				 showProgress(getString(R.string.str_add_favorite));
			}
				break;
			case TYPE_ADD_FAVORITE_COMPLETE:
			{
				dismissProgressFor(getString(R.string.str_add_favorite));
				if(msg.getCode()==0)
				{
					dismissFolderPicker();
					if(!this.inBackground)
						Toast.makeText(context, context.getString(R.string.str_add_favorite_succeed),Toast.LENGTH_SHORT).show();
					putConfigFlag("1",true);
					favorited=true;
					if(collectView!=null)
						collectView.setImageResource(R.drawable.detail_btn_like_collect);
				}
				else
				{
					if(!this.inBackground)
						Toast.makeText(context, context.getString(R.string.str_add_favorite_fail),Toast.LENGTH_SHORT).show();
				}
			}
				break;
			case TYPE_DEL_FAVORITE_START:
			{
				 showProgress(getString(R.string.STR_DELETING));
			}
				break;
			case TYPE_DEL_FAVORITE_COMPLETE:
			{
				dismissProgressFor(getString(R.string.STR_DELETING));
				if(msg.getCode()==0)
				{		
					putConfigFlag("1",true);
					favorited=false;
					if(collectView!=null)
						collectView.setImageResource(R.drawable.detail_collect_selector);
				}
				else
				{
					if(!this.inBackground)
						Toast.makeText(context, context.getString(R.string.str_del_favorite_fail),Toast.LENGTH_SHORT).show();
				}
			}
				break;
			// Messages not handled here go to Activity_CategoryBase.
			default: 
			{
				super.onMsg2(msg);
			}	
				break;
		}
	}
	/**
	 * Sends a feedback event only when the page was opened from a recommendation, pairing the
	 * original item id and type with this one; playVideo calls it after starting playback.
	 */
	protected void shareToSns()
	{
		if(fromRecommend)
			SNSManager.getInstance().sendSimpleFeedback(orgItemId, orgItemType, String.valueOf(itemId), itemType, null);
	}
	/**
	 * copies the vote counts of the given node to the matching loaded node
	 */
	private void updateNodeState(int state, VideoNode v) 
	{
		// Stops at the first node with the same itemId; a null list or null node leaves everything
		// unchanged.
		if (videoNodes == null || v== null) 
		{
			return ;
		}
		for(VideoNode dbNode:videoNodes)
		{
			if(dbNode.itemId==v.itemId)
			{
				dbNode.publishDate = v.publishDate;
				dbNode.collectionId = v.collectionId;
				return;
			}
		}
	}
	/**
	 * 绑定截图数据
	 * @param shotListItem
	 */
	protected void bindShotThumbs(ShotListItem shotListItem)
	{
		// Needs shotEntryLayout from bindShotEntry; the count is shown only when it parses above
		// zero.
		if(shotEntryLayout!=null)
		{
			MarqueeTextView shotCountView=(MarqueeTextView) shotEntryLayout.findViewById(R.id.tv_shotvideo_count);
			if(shotCountView!=null)
			{
				if(shotListItem==null)
				{
					shotCountView.setText("");
				}
				else
				{
					String count=shotListItem.count;
					if (KasUtil.parseInt(count) > 0) 
					{
						shotCountView.setText(KasUtil.formatCount(count));
					} 
					else 
					{
						shotCountView.setText("");
					}
					if (shotListItem.shots!= null&& shotListItem.shots.size() > 0) 
					{
						int size = shotListItem.shots.size();
						// Only the first three shots are drawn, into pic_icon_1 to pic_icon_3;
						// further shots fall to the default branch and are skipped.
						for (int i = 0; i < size; i++) 
						{
							switch (i) 
							{
								case 0: 
								{
									HttpThumbnailView firstThumbView = (HttpThumbnailView) shotEntryLayout.findViewById(R.id.pic_icon_1);
									firstThumbView.setVisibility(View.VISIBLE);
									if (firstThumbView != null) 
									{
										ShotInfo shotInfo = shotListItem.shots.get(i);
										if (shotInfo != null)
										{
										    String url = shotInfo.thumbUrl;										    
										    String fileName =KasUtil.getShotThumbFileName(url);
											firstThumbView.loadView(url, (HttpThumbnailViewDispRunnable.IDispThumbnail) context,fileName, null,null, R.drawable.default_thumbnail);
										}
									}
									break;
								}
								case 1: 
								{
									HttpThumbnailView secondThumbView = (HttpThumbnailView) shotEntryLayout.findViewById(R.id.pic_icon_2);
									secondThumbView.setVisibility(View.VISIBLE);
									if (secondThumbView != null) 
									{
										ShotInfo shotInfo = shotListItem.shots.get(i);
										if (shotInfo != null) 
										{
										    String url = shotInfo.thumbUrl;
										    String fileName = KasUtil.getShotThumbFileName(url);
											secondThumbView.loadView(url,(HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName, null,null, R.drawable.default_thumbnail);
										}										
									}
									break;
								}
								case 2: 
								{
									HttpThumbnailView thirdThumbView = (HttpThumbnailView) shotEntryLayout.findViewById(R.id.pic_icon_3);
									thirdThumbView.setVisibility(View.VISIBLE);
									if (thirdThumbView != null) 
									{
										ShotInfo shotInfo = shotListItem.shots.get(i);
										if (shotInfo != null) 
										{
										    String url = shotInfo.thumbUrl;										    
										    String fileName = KasUtil.getShotThumbFileName(url);
											thirdThumbView.loadView(url,(HttpThumbnailViewDispRunnable.IDispThumbnail) context, fileName, null,null, R.drawable.default_thumbnail);
										}
										
									}
									break;
								}
								default:
									break;
							}//end switch (i) 
						}
					}
				}
			}
		}
	}
	
	/**
	 * Binds the video area, asks for favourite state and shot data, sets the comment area to
	 * loading, list or no-comment, then wires the shot entry and posts the one-time autoplay.
	 */
	private void bindDetail()
	{
		bindVideoInfo();
		if(currentVideo!=null)
		{
			sendSnsRequest(String.valueOf(itemId), itemType);
			SNSManager.getInstance().getShotVideoData2(String.valueOf(itemId), itemType);
		}
		
		// Until the timeline load finishes the list shows the loading row; after it, counter rows
		// or the no-comment message.
		if(!listLoaded&&commentAdapter!=null)
			commentAdapter.showState(1,null);
		else if(counter>0)
		{
			refreshCommentList(counter);
		}
		else
			if(commentAdapter!=null)
				commentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
		bindShotEntry();
		if(this.firstLoad)
		{
			firstLoad=false;
			playHandler.sendEmptyMessage(1);
		}
	}
	/**
	 * @param id
	 * @param type
	 * send sns request for get favorites.
	 */
	protected void sendSnsRequest(String id,String type)
	{		
		LoginManager manager=LoginManager.getInstance();
		// Only logged-in users are asked, and the answer arrives as TYPE_ISFAVORITE_COMPLETE.
		if(manager!=null&&manager.isLogined())
		{
			SNSManager.getInstance().isFavorite2(id, String.valueOf(manager.getUser().getUserId()),type);
		}
	}


	@Override
	protected void showLoading(boolean force)
	{
		// Acts only when forced and the progress view exists; the list and header image are hidden
		// while loading.
		if(loadingProgress!=null&&force)
		{
            listView2.setVisibility(View.GONE);
            headerImage.setVisibility(View.GONE);
            loadingProgress.setVisibility(View.VISIBLE);
            statusText.setText(getString(R.string.str_dialog_loading_content));
            statusText.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void showStatus(boolean show,String errorMsg)
	{
		super.showStatus(show, errorMsg);
		if(show)
		{
			listView2.setVisibility(View.GONE);
		}
		else
		{
			listView2.setVisibility(View.VISIBLE);
		}
		// Tapping the header image retries both requests when a network is available and otherwise
		// keeps the no-network status; the listener is replaced on each call.
		headerImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
                if(KasUtil.isNetworkAvailable())
        		{
					AlbumVideoManager.getInstance().getVideoInfo(String.valueOf(itemId), false);
					CommentManager.getInstance().loadTimeLine(String.valueOf(itemId), itemType, false);
					hasMoreData=false;
        		}
        		else
        		{
        			showStatus(true, getString(R.string.s_no_wifi));
        		}
			}
		});
	}

	private void playVideo(View parentView, VideoNode v)
	{
		if(v!=null)
		{
			// A bound video with no nodes cannot play and shows a toast; otherwise the topic tool
			// plays the node list from the given view.
			if (videoNodes == null|| videoNodes.size() == 0) 
			{
				Toast.makeText(context, R.string.str_video_cannotplay, Toast.LENGTH_SHORT).show();
			} 
			else 
			{
				topicTool.playTopicAt(parentView, videoNodes);
				shareToSns();
			}
		}
	}
	
	private void bindVideoInfo()
	{
		if(currentVideo==null)
			return;
		// A fresh holder is built on every bind from topicDetailLayout and handed to the topic
		// tool at position 0.
		topicHolder=new TopicAdapterTool.ViewHolder();
		initHolderViews(topicHolder, topicDetailLayout);
		bindVideo(topicHolder, currentVideo);
		topicTool.updateHolder(topicHolder, 0);
		bindTitleBarInfo();
		bindChannel(topicHolder,channelItem);
		bindVoteCounts();
		// The shot entry is hidden on this bind, and refreshHotLines rebuilds the header's hot
		// comment rows.
		hideShotEntry();
		refreshHotLines();
	}
	private void bindTitleBarInfo()
	{
		if (currentVideo != null) 
		{
			openPayPage(currentVideo.mstrTitle);
			// The description is shown only when it has non-blank text.
			if (currentVideo.description != null && currentVideo.description.trim().length() > 0) 
			{
				if (descView != null) 
				{
					descView.setText(currentVideo.description);
					descView.setVisibility(View.VISIBLE);
				}
			}
			else 
			{
				if (descView != null) 
				{
					descView.setVisibility(View.GONE);
				}
			}
			if(playCountView!=null)
				playCountView.setText(getString(R.string.str_topic_play_count, KasUtil.formatCount(String.valueOf(currentVideo.viewCount))));
			// The bottom bar controls are made visible once a video is bound.
			if(commentInput!=null&&commentInput.getVisibility()!=View.VISIBLE)
				commentInput.setVisibility(View.VISIBLE);
			if(collectView!=null&&collectView.getVisibility()!=View.VISIBLE)
				collectView.setVisibility(View.VISIBLE);
			if(shareView!=null&&shareView.getVisibility()!=View.VISIBLE)
				shareView.setVisibility(View.VISIBLE);
			if(downloadView!=null&&downloadView.getVisibility()!=View.VISIBLE)
				downloadView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setCurrentIndex(int currentIndex) 
	{
		if (videoNodes != null && context != null && currentIndex >= 0) 
		{
			// Only indexes from 1 up to the last node retitle the page; index 0, out-of-range
			// values and calls without nodes just store the index.
			if (currentIndex > 0 && currentIndex < videoNodes.size())
			{
				openPayPage(videoNodes.get(currentIndex).mstrTitle);
			}
			this.currentIndex=currentIndex;
		}
		else
		{
			this.currentIndex=currentIndex;
		}
	}
	
	private void bindVoteCounts()
	{
		if (currentVideo != null) 
		{
			// Blank counts become "0" before display; publishDate holds the up-vote count written
			// by TYPE_VOTEITEM_COMPLETE.
			if (currentVideo.publishDate.trim().equals("")) 
			{
				currentVideo.publishDate = "0";
			}
			if (currentVideo.collectionId.trim().equals("")) 
			{
				currentVideo.collectionId = "0";
			}
			upCountView.setText(KasUtil.formatCount(currentVideo.publishDate));
		}
	}
	
	
	
	//handle comment error
		private void handleCommentError(IMsg mi)
		{
				// counter at or below zero means the first page failed: the row shows the string
				// from the message data, a network or no-network text for the listed codes, or
				// no-data, and the banner is removed.
				if (counter <= 0) 
				{
					Object obj = mi.getData();
					if (obj != null && obj instanceof String) 
					{
						commentAdapter.showState(2,(String) obj);
					} 
					else 
					{
						// For these codes the text depends on whether wifi or mobile data is
						// connected.
						if (mi.getExtra() == 504 || mi.getExtra() == 503 || mi.getExtra() == 501 || mi.getExtra() == 502 || mi.getExtra() == 1001)
						{
							if (KasConfigManager.getInstance().wifiConnected|| KasConfigManager.getInstance().mobileConnected) 
							{
								commentAdapter.showState(2,getString(R.string.s_network_busy));
							} 
							else 
							{
								commentAdapter.showState(2,getString(R.string.s_no_wifi));
							}
						}
						else 
						{							
							commentAdapter.showState(2,getString(R.string.STR_NO_DATA));
						}
					}
					showNewLineTitle(0);
				} 
				else 
				{
					// A later page failed: loaded rows stay, the list scrolls back by one row, and
					// the paging flags are reset so scrolling can ask again.
					KasLog.info(TAG, "next page time out");
					if(!inBackground)
						Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
	                int position=listView2.getFirstVisiblePosition();
	                listView2.setSelection(position - 1);
	                hasMoreData = false;
					isLoadingInProgress=false;					
				}
				// Always marks the list as loaded, so the error does not block later refreshes.
				listLoaded=true;
		}
	    /**刷新评论列表
	     * @param count 数量
	     */
	    private void refreshCommentList(int count)
	    {
	    	KasLog.debug(TAG, "=============refreshListView count=" + count);
	        if (commentAdapter != null)
	        {
				// Without a video the list is emptied; otherwise the state becomes normal without
				// a redraw, the banner is updated and count rows are shown.
				if (currentVideo == null) 
				{
					commentAdapter.setItemCount(0);
					commentAdapter.notifyDataSetChanged();
				} 
				else 
				{	
					commentAdapter.setStateSilently(0);
					showNewLineTitle(count);
					commentAdapter.setItemCount(count);
	                commentAdapter.notifyDataSetChanged();
				}
	        }
	    }
	    private boolean selectComment(int pos,boolean needVote,boolean hotLine)
	    {
	    	boolean bRet=true;
	    	// isNetworkReady means another comment vote is pending, so this one is refused and
	    	// false is returned.
	    	if(isNetworkReady)
	    	{
	    		bRet=false;
	    		KasLog.error(TAG, "waiting vote");
	    	}
    		else 
			{
				// The uid tells TYPE_VOTETIMELINE_COMPLETE where the item came from: "taghotline"
				// for hotComments, null for the comment table.
				if(hotLine)
				{
					clickItem=hotComments.get(pos);
					this.clickItem.uid="taghotline";
				}
				else
				{
					clickItem=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(pos);
					this.clickItem.uid=null;
				}
				// Returns the result of voteTimeline, which gets needVote and the line's id and
				// type.
				bRet = KasUtil.voteTimeline(context, needVote,this.clickItem.lineId, this.clickItem.lineType);
				
			}
	    	return bRet;
	    }
	    /**
	     * Returns true only when a login was started (request code 128, replayed by onMsg2); a
	     * null item returns false, and with a network and a logged-in user the reply editor opens.
	     */
	    private boolean replyToComment(TimeLineItem t)
	    {
	    	boolean bRet=false;
			if (t == null) return bRet;
			if (KasUtil.isNetworkAvailable())
			{
	         	LoginManager manager = LoginManager.getInstance();
	        	if (manager != null) 
	        	{
	        		if (!manager.isLogined()) 
	        		{
	        			manager.login(false, 128, context);
	        			return true;
	        		}
	        		// The quote title is the reply label, the commenter's name and a colon.
	        		String quoteTitle = getString(R.string.STR_REPLY)+ t.user.name + ":";
	        		this.shareContent(t.lineId, t.lineType, null, null,quoteTitle);
	        	}
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
	    	return bRet;
	    }
	    
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{
			KasLog.debug(TAG, "==============onScrollStateChanged");
			setScrollState(view, scrollState);
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
		{
			// count is the loaded comment total: counter minus the footer row, or counter plus
			// newCommentCount when new comments came in since the load before.
			int count=counter-1;
			if(newCommentCount>0)
				count=counter+newCommentCount;
				
	        // A next page is requested once the visible range passes the footer, while more
	        // comments exist and the count is a whole number of pages; hasMoreData keeps it to one
	        // request until the timeline messages clear it.
	        if ((firstVisibleItem+visibleItemCount)>(counter-1)&& 
	        		counter>1 &&
	        		counter < Integer.MAX_VALUE 
	        		&& hasMoreComments
	        		&& count % pageSize == 0) 
	        {
                if (!hasMoreData) 
                {
	        		hasMoreData = true;
	        		CommentManager.getInstance().nextPage2(Integer.valueOf(itemId).toString(),newCommentCount);
                }
	        }
		}

		/**
		 * reloads the video info and the comments from the first page
		 */
		private void refreshPage()
		{
			// While video info loads or the first timeline load is unfinished, the pull just ends.
			if (isPaused||!listLoaded)
			{
				listView2.refreshComplete();
			}
			else
			{
				if(KasUtil.isNetworkAvailable())
				{
					// Resets the new-comment growth and reloads video info and the timeline;
					// playback stops for any accepted pull, with or without a network.
					newCommentCount=0;
					AlbumVideoManager.getInstance().refreshVideoInfo();
					CommentManager.getInstance().refresh2(1);					
				}
				else
				{
					Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
					isPaused=false;
					listView2.refreshComplete();
				}
				if(topicTool!=null)
				{
					topicTool.stopPlayback();
				}
			}
		}

		@Override
		public void onRefresh() 
		{
			refreshPage();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
		{
			// two header rows come before the first comment
			if (position > 1 && commentAdapter.getState()==0) 
			{
				TimeLineItem item = ((DBManager_Comment)DBManager_Comment.getInstance()).getLine(position-2);
				KasUtil.showTimeLineMenu(context,item);
			}
		}	
		@Override
		protected void onDestroy() 
		{	
			super.onDestroy();
			releaseViews();
		}
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_share:					
					if(shareHelper!=null&&this.currentVideo!=null)
					{
						shareHelper.showShareDialog(0, itemId, itemType, null, currentVideo.mstrTitle, currentVideo.description, currentVideo.thumbUrl);
					}
					break;
				case R.id.btn_submit:
					submitComment();
					break;
				case R.id.btn_download:
					downloadVideo();
					break;
				// Votes are ignored while a video vote is pending; a true result from voteVideo,
				// meaning a login was started, turns off autoplay.
				case R.id.tv_down:
					//down
					if(!voting)
					{
						this.voteUp=false;
						if(voteVideo(voteUp))
							topicTool.setAutoPlay(false);
					}
					break;
				case R.id.tv_up:
					//up
					if(!voting)
					{
						this.voteUp=true;
						if(voteVideo(voteUp))
							topicTool.setAutoPlay(false);
					}
					break;
				case R.id.btn_collect:
					toggleFavorite();
					break;
				default:
					break;
			}
		}
		/**
		 * Runs the download checks in order: source download flag, cache enabled, any network,
		 * mobile-only network, then free space. Returns 0 only when the download is tried
		 * directly; every dialog path returns -1 whatever the user picks later.
		 */
		protected int downloadVideo()
		{
			int iRet = -1;
			// Free-space limit in millions of bytes; the check below passes 10 * 1000000 =
			// 10,000,000 bytes.
			int freeSpace = 10;			
			if (currentVideo != null)
				currentVideo.useFirstSourceForDownload();
			// A first source whose download flag (sourcedownload, as the video's store keeps it) is not
			// "0" blocks the download. A video without sources goes on to the other checks.
			if(currentVideo!=null&&currentVideo.sources!=null&&currentVideo.sources.size()>0
					&&(!currentVideo.sources.get(0).sourceDownload.equals("0")))
			{
				Toast.makeText(context,getString(R.string.str_video_cannotdownload), Toast.LENGTH_SHORT).show();
			}
			else if (!KasConfigManager.getInstance().cacheEnabled) 
			{
                // In this dialog and the no-network one, OK redraws the list with counter rows
                // through the inherited adapter.
                new AlertDialog.Builder(context)
                .setTitle(R.string.str_dialog_warning_title)
                .setMessage(R.string.str_insert_sdcard)
                .setPositiveButton(R.string.alert_dialog_ok,new DialogInterface.OnClickListener() 
                {
                    public void onClick(DialogInterface dialog,int whichButton)
                    {
                        if (adapter != null) 
                        {
                        	adapter.refresh2(counter);
	        				adapter.notifyDataSetChanged();
                        }
                    }
                })
                .show();
			}
			else if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected) 
			{
                AlertDialog alertDlg = new AlertDialog.Builder(context)
                .setTitle(context.getText(R.string.str_dialog_warning_title))
                .setMessage(context.getText(R.string.r_e_code_undefined))
                .setPositiveButton(R.string.str_ok,new DialogInterface.OnClickListener()
                {
                	
                	public void onClick(DialogInterface dialog,int whichButton)
        			{
                		if (adapter != null) 
        				{
                			adapter.refresh2(counter);
	        				adapter.notifyDataSetChanged();
        				}
        			}
                })
                .create();
                alertDlg.show();
			}
			else if (KasUtil.isMobileNetwork() && ! KasConfigManager.getInstance().wifiConnected && KasConfigManager.getInstance().mobileConnected) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(getString(R.string.str_open_3G_connection));
				builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) 
					{
						// Confirming clears promptMobileNetwork and downloads at once; cancelling
						// only redraws the list.
						KasConfigManager.getInstance().promptMobileNetwork=false;
						tryDownload(currentVideo);
					}
				});
				builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
						if (adapter != null) 
						{
							adapter.refresh2(counter);
	        				adapter.notifyDataSetChanged();
						}
					}
				});
				builder.create().show();
			}
			else if (KasUtil.getFreeSpace(SharedPreference_Manager.getInstance().getStoragePath(), freeSpace * 1000000L) <= 0L) 
			{
				// Low space shows a warning with the limit but still lets the user download.
				KasLog.error(TAG, "Error: Memory full!");
				String msg = String.format(getString(R.string.STR_STORAGE_NOTIFY),freeSpace);
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.alert_dialog_icon);
				builder.setTitle(getString(R.string.app_name));
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which)
					{
						tryDownload(currentVideo);
					}
				});
				builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				});
				builder.create().show();
			} 
			else 
			{
				// A tryDownload result of -1 turns off autoplay.
				if(tryDownload(currentVideo)==-1)
					topicTool.setAutoPlay(false);
				iRet=0;
			}
			return iRet;
		}

		protected void toggleFavorite()
		{
			LoginManager manager=LoginManager.getInstance();
			// A logged-out user is sent to login with request code 117 and autoplay stops;
			// otherwise a favourite is deleted, or the user's favourite categories are requested
			// so it can be added.
			if (manager != null && !manager.isLogined()) 
			{
				Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
				manager.login(false, 117, context);
				topicTool.setAutoPlay(false);
				return;
			}
			if(favorited)
				SNSManager.getInstance().delFavorite(String.valueOf(itemId), itemType,null);
			else
				SNSManager.getInstance().getFavCategory2(SharedPreference_Manager.getInstance().getUserId(),false);
		}
	    
	    private void submitComment() 
	    {
	    	// isDataDirty is set while a comment is being added, so a second submit is dropped.
	    	if(this.isDataDirty)
	    	{
	    		KasLog.error(TAG, "waiting channel comment");
	    		return;
	    	}
			commentText=commentInput.getText().toString();
			if(commentText!=null)
				commentText=commentText.trim();
			// At least four characters are needed after trimming, e.g. "abc" shows the too-short
			// toast.
			if (commentText != null && commentText.length() >= 4)
			{
				KasUtil.hideKeyboard((Activity)context);
				if (KasUtil.isNetworkAvailable()) 
				{
	                LoginManager manager = LoginManager.getInstance();
	                if (manager != null) 
	                {
	                    // A logged-out user gets a login with request code 118, which onMsg2
	                    // replays with the saved commentText.
	                    if (!manager.isLogined()) 
	                    {
	                        manager.login(false, 118, context);
	                        topicTool.setAutoPlay(false);
	                    } 
	                    else 
	                    {
	                    	CommentManager.getInstance().addComment2(Integer.valueOf(itemId).toString(), itemType,commentText,0, null);
	                    }
	                }
				}
				else 
				{
					Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				}
			} 
			else 
			{
				if(!this.inBackground)
					Toast.makeText(context, R.string.STR_LENTH_SHORT, Toast.LENGTH_SHORT).show();
			}

	    }
	    /**
	     * Returns true only when a login was started (code 119), so the caller stops autoplay; an
	     * item already marked voted in switchMap shows a toast and returns false.
	     */
	    private boolean voteVideo(boolean isVoteUp)
	    {
			if (KasUtil.isNetworkAvailable()) 
			{
				LoginManager manager = LoginManager.getInstance();
	            if (manager != null) 
	            {
	                if (!manager.isLogined()) 
	                {
	                	manager.login(false, 119, context);
	                	return true;
	                } 
                	// switchMap is created on demand; its entries come from the vote results in
                	// onMsg2.
                	if(KasConfigManager.getInstance().switchMap==null)
                		KasConfigManager.getInstance().switchMap=new HashMap<String, Boolean>();
                	boolean voted;
                	if (KasConfigManager.getInstance().switchMap.containsKey(String.valueOf(itemId))) 
                    {
                    	voted = KasConfigManager.getInstance().switchMap.get(String.valueOf(itemId));
                    }
                	else
                		voted=false;
                	if (voted) 
                    {
                    	if(!this.inBackground)
                    		Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
                    	return false;
	    			}
    	    		// The video vote is sent through replyToComment with "0" for down and "1" for
    	    		// up.
    	    		if (!isVoteUp) 
    	    		{
    					CommentManager.getInstance().replyToComment(Integer.valueOf(itemId).toString(), itemType,"0");
    				}
    	    		else 
    	    		{
    	    			CommentManager.getInstance().replyToComment(Integer.valueOf(itemId).toString(),itemType,"1");
    				}
	            }
			}
			else 
			{
				if(!this.inBackground)
					Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
			}
			return false;
	    }
	    
		/**
		 * switch screen orientation
		 * @param isPortrait
		 */
		private void switchOrientation(boolean isPortrait)
		{
			// activity hasn't been inited or closed
			if (context == null || topicTool==null) 
			{
				return;
			}
			ViewGroup parent;
			if(topicDetailLayout==null)
			{
				parent=(ViewGroup) findViewById(R.id.rl_topic_detail);
			}
			else
			{
				parent=topicDetailLayout;
			}
			// The check reads the current configuration, not isPortrait: in portrait a landscape
			// full-screen player is built, otherwise an existing one is taken down.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
			{
				KasLog.debug(TAG, "switch to landscape");
				hideBarrageInput(false);
				topicTool.setFullScreen(true);
				// The player takes the long edge as width, e.g. a 1080 by 1920 screen gives a 1920
				// by 1080 player.
				Point p=KasUtil.getScreenSize(context);
				int maxEdge=p.x,minEdge=p.y;
				if(p.x<p.y)
				{
					maxEdge=p.y;
					minEdge=p.x;
				}
				// The display is detached from the play engine before the player view changes.
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxEdge,minEdge);
				// Any earlier full-screen player is removed and its task released first, so at
				// most one is attached.
				if(fullScreenPlayer!=null)
				{
					parent.removeView(fullScreenPlayer);
					fullScreenPlayer.releaseP2pTask();
					fullScreenPlayer=null;
					topicTool.setFullScreenPlayer((FullScreenPlayer)null);
				}
				topicTool.setAutoPlay(false);
				topicTool.onPause();
				fullScreenPlayer=new FullScreenPlayer(context);
				fullScreenPlayer.setLayoutParams(lp);
				topicTool.setFullScreenPlayer(fullScreenPlayer);
				topicTool.pausePlayer();
				parent.addView(fullScreenPlayer);
			} 
			else if (fullScreenPlayer != null) 
			{
				KasLog.debug(TAG, "switch to portrait");
				topicTool.setFullScreen(false);
				// Back in portrait the embedded player resumes and the comment box loses focus.
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);
				fullScreenPlayer.releaseP2pTask();
				parent.removeView(fullScreenPlayer);
				fullScreenPlayer=null;
				topicTool.setFullScreenPlayer((FullScreenPlayer)null);
				topicTool.resumePlayer();//restore play
				topicTool.onResume();
				commentInput.clearFocus();
			}
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
		private void hideShotEntry()
		{
			if(shotEntryLayout!=null)
				shotEntryLayout.setVisibility(View.GONE);
		}
		private void showBarrageInput()
		{
			// The ViewStub is inflated on first use; from then on barrageView refers to the
			// inflated view.
			if(barrageView==null)
			{
				barrageView=(View) findViewById(R.id.vs_barrageinput);
				barrageView=((ViewStub)barrageView).inflate();
				TextView cancleTxt=(TextView) findViewById(R.id.tv_cancel);
				cancleTxt.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						hideBarrageInput(true);
					}
				});
				barrageInput=(EditText) findViewById(R.id.et_barrageinput);
				barrageInput.addTextChangedListener(new BarrageTextWatcher(context,barrageInput).getTextWatcher());
				// The keyboard send action and the send text both call sendBarrage; returning
				// false leaves the default editor handling in place.
				barrageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			         
			         @Override
			         public boolean onEditorAction(TextView v, int actionId,
			                 KeyEvent event)
			         {
			             if (EditorInfo.IME_ACTION_SEND == actionId)
			             {
			                 sendBarrage();
			             }
			             return false;
			         }
			     });
				TextView sendTxt=(TextView) findViewById(R.id.tv_send);
				sendTxt.setOnClickListener(new View.OnClickListener() 
				{					
					@Override
					public void onClick(View v) 
					{
						sendBarrage();
					}
				});
			}
			// Shows the input, hides the title bar and opens the keyboard.
			barrageView.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_online_title).setVisibility(View.GONE);
			KasUtil.showKeyboard(barrageInput);
		}
		private void hideBarrageInput(boolean bResume)
		{
			KasUtil.hideKeyboard(this);
			if(barrageView!=null)
				barrageView.setVisibility(View.GONE);
			findViewById(R.id.ll_online_title).setVisibility(View.VISIBLE);
			// With bResume the topic tool's suspendPlayer is called; switchOrientation hides the
			// input without it.
			if(bResume&&topicTool!=null)
				topicTool.suspendPlayer();
		}
		private void sendBarrage()
		{
			// Passes the typed text to the topic tool's setVideoUrl, then clears the field.
			String s=barrageInput.getText().toString();
			if(topicTool!=null)
				topicTool.setVideoUrl(s);
			barrageInput.setText("");
		}
		/**
		 * Row count and state are set by onMsg2 and the paging code; rows read comments by
		 * position from the comment table, and the last row of a full page becomes the loading
		 * footer.
		 */
		public class CommentAdapter extends BaseAdapter 
		{
			private int itemCount=0;//comment count
			private int state=0;//0 idle, 1 loading, 2 error
			private String stateMessage=null;//text shown in the error state
			private LayoutInflater inflater;
			public CommentAdapter(Context context) 
			{
				inflater = LayoutInflater.from(Activity_OnlineVideoSummery.this.context);
			}
			public void setItemCount(int count)
			{
				this.itemCount=count;
			}
			/**
			 * Switches to a single status row: 1 shows loading, 2 shows the message or a default
			 * icon.
			 */
			public void showState(int state,String msg)
			{
				this.state=state;
				stateMessage=msg;
				itemCount=1;
				notifyDataSetChanged();
			}
			/**
			 * Changes the state without a redraw; refreshCommentList redraws right after setting
			 * the count.
			 */
			public void setStateSilently(int state)
			{
				this.state=state;
			}
			public int getState()
			{
				return state;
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
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) 
			{
				CommentAdapterTool.ViewHolder holder=null;
				// New rows get a holder, reply and more listeners and a white empty layout;
				// recycled rows reuse the holder stored in their tag.
				if(null==convertView)
				{
					holder=new CommentAdapterTool.ViewHolder();
					convertView=inflater.inflate(R.layout.albumpage_list_item, null);
					commentTool.initHolderViews(holder, convertView);
					holder.replyText.setOnClickListener(new View.OnClickListener() 
					{				
						@Override
						public void onClick(View v) 
						{
							int pos=(Integer)v.getTag();
							if(selectComment(pos, true,false))
								topicTool.setAutoPlay(false);
						}
					});
					holder.moreIcon.setOnTouchListener(moreTouchListener);
					holder.emptyLayout.setBackgroundColor(Color.WHITE);
				}
				else
				{
					holder=(CommentAdapterTool.ViewHolder)convertView.getTag();
				}
				// count is the comment total computed as in onScroll, e.g. if pageSize is 10, 21
				// rows give 20, a whole page.
				int count=0;
				if(newCommentCount>0)
					count=itemCount+newCommentCount;
				else
					count=itemCount-1;
				// the last row shows the "loading more" footer while further pages exist
				isLoadingMore=position>0&&position==itemCount-1&&position<Integer.MAX_VALUE&&hasMoreComments&&count%pageSize==0;
				// The footer shows the progress bar and control text and hides the comment
				// content.
				if(isLoadingMore)
				{
					holder.loadingBar.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), 1, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
					holder.loadingBar.setVisibility(View.VISIBLE);
					holder.loadingBar.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
					holder.loadingBar.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
					holder.emptyLayout.setVisibility(View.GONE);
					holder.nameText.setVisibility(View.GONE);
				}
				else
				{
					if(state==0)//normal
					{
						// Normal rows read their comment from the comment table at the adapter
						// position.
						TimeLineItem timeItem=((DBManager_Comment)DBManager_Comment.getInstance()).getLine(position);					
						commentTool.bindComment(holder, position, timeItem);
						
						// The first row has no top padding, and the last row gets a bottom padding
						// of one margin.
						int padding=position==0?0:1;
						if(position==itemCount-1)
						{
							holder.nameText.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), padding, (int)getResources().getDimension(R.dimen.detail_video_margin), (int)getResources().getDimension(R.dimen.detail_video_margin));
						}
						else
						{
							holder.nameText.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), padding, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
						}
						holder.loadingBar.setVisibility(View.GONE);
						holder.emptyLayout.setVisibility(View.GONE);
					}
					else if(2==state)
					{
						holder.loadingBar.setVisibility(View.GONE);
						holder.nameText.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
						// The error row is 220 pixels tall and shows the message in place of the
						// icon when one is set.
						lp.height=220;
						lp.setMargins((int)getResources().getDimension(R.dimen.detail_video_margin), 0, (int)getResources().getDimension(R.dimen.detail_video_margin),0);
						holder.emptyLayout.setLayoutParams(lp);
						holder.emptyLayout.setVisibility(View.VISIBLE);
						holder.emptyLoading.setVisibility(View.GONE);
						holder.emptyIcon.setVisibility(View.VISIBLE);
						holder.emptyText.setVisibility(View.VISIBLE);
						if(stateMessage!=null)
						{
							holder.emptyText.setText(stateMessage);
							holder.emptyIcon.setVisibility(View.GONE);
						}
					}
					else if(1==state)
					{
						holder.loadingBar.setVisibility(View.GONE);
						holder.nameText.setVisibility(View.GONE);
						RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) holder.emptyLayout.getLayoutParams();
						// The loading row is 110 pixels tall, with a spinner and the loading text.
						lp.height=110;
						lp.setMargins((int)getResources().getDimension(R.dimen.detail_video_margin), 0, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
						holder.emptyLayout.setLayoutParams(lp);
						holder.emptyLayout.setVisibility(View.VISIBLE);
						holder.emptyLoading.setVisibility(View.VISIBLE);
						holder.emptyIcon.setVisibility(View.GONE);
						holder.emptyText.setVisibility(View.VISIBLE);
						holder.emptyText.setText(getString(R.string.str_dialog_loading_content));
					}
				}
				return convertView;
			}
			
		}
	    /**
	     * Lists the loaded video nodes except the first, which is the current video.
	     */
	    protected class RelativeAdapter extends BaseAdapter
	    {
			Activity_OnlineVideoSummery activity;
			@Override
			public Object getItem(int position) 
			{
				return getVideoNode(position);
			}

			@Override
			public int getCount() 
			{
				// One row per node after the first, e.g. 4 nodes give 3 rows; getItemId shifts
				// positions by one so row 0 shows node 1.
				return activity.videoNodes==null?0:(activity.videoNodes.size()-1);
			}
			/**
			 * Index 0 and indexes past the last node return null.
			 */
			public VideoNode getVideoNode(int index)
			{
				return (activity.videoNodes!=null&&index<(getCount()+1)&&index!=0)?activity.videoNodes.get(index):null;
				
			}
			@Override
			public long getItemId(int position)
			{
				return position+1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				View v=null;
				ViewHolder holder=null;
				// New rows build a padded horizontal layout with a cropped thumbnail and a 14sp
				// grey title; recycled rows reuse the holder kept in the tag.
				if(convertView==null)
				{
					LinearLayout ll=new LinearLayout(activity.context);
					LinearLayout.LayoutParams llrp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					llrp.gravity=Gravity.CENTER;
					int padding=(int)activity.getResources().getDimension(R.dimen.detail_video_padding);
					ll.setPadding(padding, padding, padding, padding);
					ll.setBackgroundResource(R.drawable.all_bg_shape_select);
					
					HttpThumbnailView thumbView=new HttpThumbnailView(activity.context);
					int thumbWidth=(int) activity.getResources().getDimension(R.dimen.detail_rd_thumbnail_width);
					int thumbHeight=(int) activity.getResources().getDimension(R.dimen.detail_rd_thumbnail_height);
					LinearLayout.LayoutParams thumbLayoutParams=new LinearLayout.LayoutParams(thumbWidth,thumbHeight);
					thumbLayoutParams.rightMargin=padding;
					thumbView.setLayoutParams(thumbLayoutParams);
					thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					ll.addView(thumbView);
					TextView tv=new TextView(activity.context);
					LinearLayout.LayoutParams tv_lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					tv_lp.gravity=Gravity.TOP|Gravity.LEFT;
					tv.setTextColor(activity.getResources().getColor(R.color.new_grey_color));
					tv.setTextSize(14);
					ll.addView(tv);
					holder=new ViewHolder();
					holder.thumbView=thumbView;
					holder.titleView=tv;
					v=ll;
				}
				else
				{
					v=convertView;
					holder=(ViewHolder)v.getTag();
				}
				VideoNode videoNode=getVideoNode((int) getItemId(position));
				holder.titleView.setText(videoNode.mstrTitle);
				holder.thumbView.loadView(videoNode.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) activity.context, videoNode.thumbFileName, null, null, R.drawable.default_thumbnail);
				v.setTag(holder);
				return v;
			}
			class ViewHolder
			{
				TextView titleView;
				HttpThumbnailView thumbView;
			}
	    }
	}
