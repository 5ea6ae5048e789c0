/*
 * Shows one topic's detail screen: the topic and its channel as a list header, its play items,
 * vote counts and shot thumbnails, and a paged list of comments below. Loading starts in onCreate,
 * or when the empty-state image is tapped, by asking SNSManager for the topic and CommentManager
 * for comments; every result comes back as a message to onMsg2, which acts only while mRequestType
 * equals the base class's lastPageIndex. Comments are stored in DBManager_Comment's current table,
 * and CommentAdapter keeps just a row count and a display mode, reading each row from that table
 * by position. The inherited counter field carries the comment row count from one timeline message
 * to the next, including one extra row for a loading footer when more pages may exist. When
 * GSensorListener reports a rotation, a FullScreenPlayer is added over the layout, and it is
 * removed again on the way back to portrait.
 */
package com.jalvebex.video.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.GSensorListener;
import com.jalvebex.video.utils.GSensorListener.ScreenChangeListener;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.CommentAdapterTool;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.PullToRefreshListView;
import com.jalvebex.video.widget.PullToRefreshListView.OnRefreshListener;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own click, scroll, item-click and pull-to-refresh listener. Clicks on the
 * title, the input box and the up and down counts are handled in onClick. Reaching the list end
 * loads the next comment page, and a pull reloads the comments from the start.
 */
public class Activity_TopicDetail extends Activity_CategoryBase implements
		OnClickListener, OnScrollListener, OnItemClickListener, OnRefreshListener
{
	private ChannelManager mChannelMgr = null;
	private boolean mLoadFailed = false;
	/**
	 * Set when a timeline load ends with no further rows: a DB_READY with zero rows, or a COMPLETE
	 * with fewer than 20. While it is set, getView shows no loading footer.
	 */
	private boolean mNoMoreData = false;
	private int mRequestType = 0;
	/**
	 * getView recomputes this for each row it binds. It is true when that row is the last one at a
	 * position above 0 and more data may follow. onResume reloads the comment list while it is
	 * set.
	 */
	private boolean mShowLoadingFooter = false;
	private View mTitleBar = null;
	private static final String TAG = "Activity_TopicDetail";
	private PullToRefreshListView 	mCommentListView = null;	
	private TextView 				mInputView = null;
	private TextView				mUpView = null;
	private TextView				mDownView = null;
	private TextView				mForwardView = null;
	private RelativeLayout			mDownBar = null;
	private View					mHeaderView = null;
	private CommentAdapter			mCommentAdapter = null;
	ChannelItem 					mChannelItem = null;
	private TopicAdapterTool		mTopicTool = null;
	/**
	 * False from TYPE_TOPICTIMELINE_START until the timeline completes or fails. While it is
	 * false, bindTopic shows the loading row (mode 1) instead of comments.
	 */
	private boolean					mTimelineFinished = false;
	/**
	 * Guards refreshComments so that only one refresh runs at a time. It is cleared wherever the
	 * pull-to-refresh indicator is closed.
	 */
	private boolean					mRefreshing = false;
	/**
	 * Created by bindTopicHolder. updateSubscribeState reads its subscribeView, so it must not run
	 * before the topic has been bound.
	 */
	private TopicAdapterTool.ViewHolder	mTopicHolder;
	private String					mTopicId = null;
	private String					mChannelId = null;

	/**
	 * Adapter position of the comment whose more button was last released, taken from that
	 * button's tag.
	 */
	int								mSelectedCommentPos = 0;
	/**
	 * The comment being voted on. voteComment sets it, and TYPE_VOTETIMELINE_COMPLETE writes the
	 * new counts back into it.
	 */
	private TimeLineItem			mSelectedComment = null;
	/**
	 * Name of the DBManager_Comment table that was current when this screen paused. onResume
	 * switches back to it if another screen changed the current table in the meantime.
	 */
	private String					mOrgDBTable = null;
	/**
	 * True between TYPE_SUBSCRIBE_START and TYPE_SUBSCRIBE_COMPLETE; toggleSubscribe ignores taps
	 * while it is set.
	 */
	private boolean					mSubscribing = false;
	private GSensorListener			mGSensorListener = null;
	private FullScreenPlayer		mFullScreenPlayer = null;
	private LinearLayout			mVideoListLayout = null;
	/**
	 * One title view per play item, in the same order as topic.playItems, so an index into either
	 * list names the same video.
	 */
	private List<TextView>			mVideoTitle = null;
	/**
	 * Index of the play item marked with the playing icon; -1 means none is marked.
	 */
	private int						mPlayingIndex = -1;
	/**
	 * Index into topic.playItems that buildVideoNode reads. The more button of a video row sets
	 * it.
	 */
	int								mSelectedIndex = -1;
	/**
	 * Ensures sendFeedback goes out at most once for each instance of this screen, whichever play
	 * control is used first.
	 */
	private boolean					mFeedback = false;
	/**
	 * Topic type taken from the intent; it is sent with the feedback request and defaults to "0".
	 */
	private String					mTopicType = "0";
	private CommentAdapterTool		mCommentTool = null;
	//用于区分popupwindow点击事件
	public enum PopupWindowType
	{
		TIMELINE,
		MORE
	};
	/**
	 * Tells the popup click listener which menu is open. The comment more button sets it to
	 * TIMELINE before it opens the popup.
	 */
	public PopupWindowType		mPopupType = PopupWindowType.TIMELINE;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mChannelMgr = ChannelManager.getInstance();
		context = this;
		// The activity finishes before any layout is set if the application's global state has not
		// been initialised.
		if(!VideoBoxApp.mbInited)
		{
			KasLog.d(TAG, "recycle by system!");
			this.finish();
			return;
		}
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		setContentView(R.layout.column_detail_layout);
		// handleMessage acts only while this request type equals lastPageIndex. onResume sets
		// it again so messages reach this screen after returning from another one.
		mRequestType = 46;
		// initViews must come before initData. initData can call showStatus, which uses
		// mCommentListView and headerImage, and both are looked up in initViews.
		initViews();		
		showPopupMenu(new PopupItemClickListener(this));
        initData();
	}
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(mTopicTool!=null)
		{
			mTopicTool.onPause();
		}
		// Records the current comment table so that onResume can tell whether another screen
		// switched it while this one was hidden.
		mOrgDBTable = DBManager_Comment.getInstance().getCurrentTable();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(46);
		if(mTopicTool != null)
		{
			mTopicTool.onResume();
		}
		// mOrgDBTable is null until the first onPause, so on the first resume this block is
		// skipped.
		if(mOrgDBTable != null)
		{
			String curTable = DBManager_Comment.getInstance().getCurrentTable();
			KasLog.v(TAG, "mOrgDBTable = "+mOrgDBTable+"  curTable = "+curTable);
			if(!mOrgDBTable.equals(curTable))
			{
				DBManager_Comment.getInstance().setCurrentTable(mOrgDBTable);
				CommentManager.getInstance().reloadList();
			}
			else if(mRefreshing)
			{
				//刷新
				CommentManager.getInstance().reloadList();
			}
		}
		// A visible loading footer means a page load may still have been shown as pending when the
		// screen was left, so the list is reloaded from the database.
		if(mShowLoadingFooter && mChannelMgr != null)
		{
			CommentManager.getInstance().reloadList();
		}
	}
	private void initViews()
	{		
		this.setTitle(getResources().getString(R.string.str_column_detail_title));
		mTitleBar = findViewById(R.id.rl_title);
		mTitleBar.setVisibility(View.GONE);
		initEmptyViews();
		mInputView = (TextView)findViewById(R.id.tv_input);
		mInputView.setOnClickListener(this);
		mDownView = (TextView)findViewById(R.id.tv_down);
		mDownView.setOnClickListener(this);
		mUpView = (TextView)findViewById(R.id.tv_up);
		mUpView.setOnClickListener(this);
		mCommentListView = (PullToRefreshListView)findViewById(android.R.id.list);
		mDownBar = (RelativeLayout) findViewById(R.id.rl_down);
		mDownBar.setVisibility(View.GONE);
		// The header is inflated before setCommentTotal, which writes into a view inside it.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.column_detail_head_layout,null);
		setCommentTotal("0");
		mCommentListView.setVisibility(View.GONE);
		//设置下拉刷新
		mCommentListView.setOnRefreshListener(this);
		mCommentListView.setOnScrollListener(this);
		mCommentListView.setOnItemClickListener(this);
		// The header is added before setAdapter, which ListView required on older Android
		// versions.
		mCommentListView.addHeaderView(mHeaderView);
		mCommentAdapter = new CommentAdapter(context);
		mCommentListView.setAdapter(mCommentAdapter);
		findViewById(R.id.tv_title).setOnClickListener(this);
		mVideoListLayout = (LinearLayout)mHeaderView.findViewById(R.id.ll_video_list_content);
		
		// Tapping the empty-state image repeats the same request sequence as initData. showStatus
		// later installs an equivalent listener of its own.
		setRetryListener(new Runnable()
		{
			@Override
			public void run()
			{
				if(KasUtil.isNetworkAvailable())
				{
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START, 0, 0, null));
					SNSManager.getInstance().requestTopic(mChannelId, mTopicId, false);	
					CommentManager.getInstance().refreshTopicComments(mChannelId, mTopicId);
					// Marks the first comment page as loading, so that TYPE_TOPICTIMELINE_DB_READY
					// can adjust counter for the footer row.
					isLoadingInProgress = true;
				}
				else
				{
					showStatus(true, getString(R.string.s_no_wifi));					
				}
			}
		});

		//转发
		mForwardView = (TextView) findViewById(R.id.tv_forward);
		mForwardView.setVisibility(View.VISIBLE);
		mForwardView.setText(getString(R.string.popmenu_liveshare));
		mForwardView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Nothing is shared until TYPE_TOPICWITHCHANNEL_COMPLETE has stored the channel
				// item.
				if(shareHelper != null && mChannelItem != null)
				{
					// The topic type is sent encoded; the picture is the topic's.
					String topicType = KasUtil.encodeText(mChannelItem.topic.mode);
					shareHelper.share(mChannelItem.id, mChannelItem.topic.id, "200", 
							mChannelItem.topic.shareWebUrl, mChannelItem.topic.title,mChannelItem.topic.desc,topicType,
							mChannelItem.topic.imageUrl);
				}
			}
		});
	}
	/**
	 * Copies the fields of the play item at mSelectedIndex, together with its topic and channel,
	 * into a VideoNode for playVideo. The caller must make sure that mChannelItem is loaded and
	 * that mSelectedIndex is within topic.playItems.
	 */
	final VideoNode buildVideoNode()
	{
		VideoNode video = new VideoNode();
		TopicItem topicItem = mChannelItem.topic;
		TopicPlayItem playItem = topicItem.playItems.get(mSelectedIndex);
		video.sourceUrl = playItem.sourceUrl;
		video.thumbnailUrl = playItem.thumbnailUrl;
		video.videoType = playItem.videoType;
		video.shareUrl = playItem.shareUrl;
		video.mVideoID = KasUtil.toInt(playItem.id);
		video.itemTitle = playItem.name;
		video.itemType = playItem.title;
		video.videoType = playItem.videoType;
		// The source type here is the same "200" that the share, shot and comment calls in this
		// activity pass.
		video.sourceType = "200";
		video.topicId = KasUtil.toInt(topicItem.id);
		video.topicType = topicItem.mode;
		video.topicTitle = topicItem.title;
		video.videoIndex = mSelectedIndex;
		video.sourceId = this.mChannelId;
		return video;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// While a full-screen player exists, it receives every key event, including back, and its
		// return value is used.
		if(mFullScreenPlayer != null)
			return mFullScreenPlayer.onKeyDown(keyCode, event);
		else
			return super.onKeyDown(keyCode, event);
	}
	private void initEmptyViews()
	{
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
	}
	
	private void initData()
	{
		//读取插入的channelId，topicId
		mChannelId = getIntent().getStringExtra("com.jalvebex.video.channelid");
		mTopicId = getIntent().getStringExtra("com.jalvebex.video.topicid");
		// Both ids are required, because every request this screen makes needs them; without them
		// the activity closes.
		if(mChannelId == null || mChannelId.length() <= 0 || mTopicId == null||mTopicId.length()<=0)
		{
			finish();
			return;
		}
		// A missing or blank topic type is replaced by "0".
		mTopicType = getIntent().getStringExtra("com.jalvebex.video.topictype");
		if(mTopicType == null || mTopicType.trim().length() == 0)
			mTopicType = "0";
		if(shareHelper == null)
			shareHelper = new KasShare(context, Activity_TopicDetail.class);
		// The tool gets the same page type, 46, that this screen registers in onResume, and it
		// shares the same share helper.
		mTopicTool = new TopicAdapterTool(context, 46, null, shareHelper);
		// On a rotation, the sensor listener calls applyFullScreen to add or remove the
		// full-screen player.
		mGSensorListener = new GSensorListener(context, new ScreenChangeListener()
		{
			@Override
			public void onScreenChanged(boolean bToLand)
			{
				applyFullScreen(bToLand);
			}
		});
		mTopicTool.setSensorListener(mGSensorListener);
		// Three steps happen together: a START message shows the loading state, then the topic
		// request and the first comment page are requested. Offline, the status view shows the
		// no-wifi text instead.
		if(KasUtil.isNetworkAvailable())
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START, 0, 0, null));
			SNSManager.getInstance().requestTopic(mChannelId, mTopicId, false);
			CommentManager.getInstance().refreshTopicComments(mChannelId, mTopicId);
			isLoadingInProgress = true;
		}
		else
		{
			showStatus(true, getString(R.string.s_no_wifi));
		}
		// getView calls mCommentTool, so it must exist before the adapter reports any row.
		mCommentTool = new CommentAdapterTool(this);
	}
	private void setCommentTotal(String total)
	{
		// The total is passed through KasUtil.formatCount and placed into the header's format
		// string.
		if(mHeaderView != null && context != null)
				((TextView)mHeaderView.findViewById(R.id.tv_comment_total_count)).setText(
						 String.format(getResources().getString(R.string.str_column_detail_comment_total), KasUtil.formatCount(total)));
	}
	private void releaseViews()
	{
		if(mTopicTool != null)
		{
			mTopicTool.release();
		}
		mTopicTool = null;
		if(mCommentListView != null)
		{
			// Removing the listeners stops scroll, refresh and item callbacks from reaching this
			// destroyed activity.
			mCommentListView.setOnScrollListener(null);
			mCommentListView.setOnRefreshListener(null);
			mCommentListView.setOnItemClickListener(null);
		}
		mCommentListView = null;	
		
		mInputView = null;
		mUpView = null;
		mDownView = null;
		mDownBar = null;
		mHeaderView = null;
		mCommentAdapter = null;
		mChannelItem = null;
		mTopicHolder = null;
		// The title views and header rows belong to the topic's play items, so they are cleared
		// along with the header.
		if(mVideoTitle != null)
		{
			mVideoTitle.clear();
			mVideoTitle = null;
		}
		if(mVideoListLayout != null)
		{
			mVideoListLayout.removeAllViews();
			mVideoListLayout = null;
		}
	}

	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages for other pages are ignored entirely. That includes super.onMsg2, which runs
		// only when this screen's request type matches.
		if(mRequestType == lastPageIndex)
		{
			super.onMsg2(msg);
			switch(msg.getType())
			{				
				case TYPE_USERMANAGER_LOGIN:
					if(msg.getResult()==0)
					{
						switch(msg.getErrorCode())
						{
							case 150:
								//登录成功直接执行微博分享
								int userid = (Integer)msg.getData();
								// The share after login uses the loaded channel item. It happens
								// only while mTopicTool exists, which is until onDestroy.
								if(shareHelper != null)
								{
									if(mTopicTool != null)
									{
										ChannelItem channelItem = mChannelItem;
										if(channelItem != null)
										{
											shareHelper.share(userid,
													KasUtil.toInt(channelItem.id), 
													KasUtil.toInt(channelItem.topic.id), 
													"200", 
													channelItem.topic.shareWebUrl);
										}
									}
								}
								break;
						}
					}
					break;
				case TYPE_VOTETIMELINE_START:
					isSubmitting = true;
					break;
				case TYPE_VOTETIMELINE_COMPLETE:
				{
					// On success the data is a String array whose entries are the good count at
					// index 0 and the bad count at index 1.
					int t = msg.getResult();
					String[] votes = null;
					if(msg.getData()!=null)
					{
						votes = (String[])msg.getData();
					}
					isSubmitting = false;
					if(t==0 )
					{
						if(votes!=null && mSelectedComment != null)
						{
							// If the counts match the stored row, nothing is written. For example,
							// stored "3"/"1" with votes {"4","1"} updates the row in the current
							// table, notifies CommentManager and the adapter, and marks the item
							// as voted.
							if(mSelectedComment.goodCount.equals(votes[0]) && mSelectedComment.badCount.equals(votes[1]))
							{
								KasLog.d(TAG, "same value");
							}
							else
							{
								KasLog.i(TAG, "good="+votes[0]+"  bad="+votes[1]);
								mSelectedComment.goodCount = votes[0];
								mSelectedComment.badCount = votes[1];
								String table = DBManager_Comment.getInstance().getCurrentTable();
								((DBManager_Comment)DBManager_Comment.getInstance()).updateComment(mSelectedComment, table);
								CommentManager.getInstance().notifyChanged();	
								mCommentAdapter.notifyDataSetChanged();
								// The voted flag is keyed as itemId + "_" + itemType.
								KasConfigManager.getInstance().votedMap.put(mSelectedComment.itemId+"_"+mSelectedComment.itemType, true);
							}
						}
					}
					else if(t == 4120)
					{
						// For result code 4120 the comment is marked as voted and the STR_VOTED
						// toast is shown; its stored counts stay unchanged.
						KasConfigManager.getInstance().votedMap.put(mSelectedComment.itemId+"_"+mSelectedComment.itemType, true);
						Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();					
					}
					else
					{
						Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case TYPE_REPLYCOMMENT_COMPLETE:
					int result = msg.getResult();
					if(result==0)
					{
						Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS, Toast.LENGTH_SHORT).show();					
					}
					break;
				case TYPE_UPDATESNSACCESSINFO:
					if(mTopicTool != null)
					{
						ChannelItem channelItem = mChannelItem;
						if(channelItem != null)
						{
							forwardToShareWithFlag(msg, KasUtil.toInt(channelItem.id), KasUtil.toInt(channelItem.topic.id), "200", channelItem.topic.shareWebUrl);
						}
					}
					break;
				case TYPE_BONDWEIBO:
					if(mTopicTool != null)
					{
						ChannelItem channelItem = mChannelItem;
						if(channelItem != null)
						{
							forwardToShare(msg, KasUtil.toInt(channelItem.id), KasUtil.toInt(channelItem.topic.id), "200", channelItem.topic.shareWebUrl);
						}
					}
					break;
				case TYPE_SNSSHARE_COMPLETE:
					forwardToShareClass(msg,Activity_TopicDetail.class);
					break;
				case TYPE_SHOTMAINLIST_COMPLETE:
					// Before the result is checked, the arrow icon is shown. It is hidden again
					// only when at least one shot thumbnail is displayed; in every other case the
					// whole shot row (ll_shote) is hidden.
					ShotListItem shotList = (ShotListItem)msg.getData();
					ImageView arrowIcon = (ImageView)findViewById(R.id.iv_arrow_icon);
					if(arrowIcon != null)
						arrowIcon.setVisibility(View.VISIBLE);
					if(msg.getErrorCode() == 0&&shotList!=null)
					{
						if(shotList!=null&&shotList.shots!=null&&shotList.shots.size()>0)
						{
							showShotInfo(shotList);
							if(arrowIcon != null)
								arrowIcon.setVisibility(View.GONE);
						}
						else
						{
							mHeaderView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
							
						}
					}
					else
					{
						mHeaderView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
					}
					break;
				case TYPE_SUBSCRIBE_START:
					mSubscribing = true;
					Toast.makeText(context, R.string.STR_HOLD_ON, Toast.LENGTH_SHORT).show();
					break;
				case TYPE_SUBSCRIBE_COMPLETE:
				{
					mSubscribing = false;
					if(msg.getErrorCode() == 0)
					{
						Toast.makeText(context, R.string.STR_ACTION_SUCCESS, Toast.LENGTH_SHORT).show();
						// The code (arg1) 1 means subscribed, as SNS_Channel.parseSubscribe sends it. The state is stored
						// as "1" or "0", saved, and returned to the caller as result code 151 with the issubscribed extra.
						int result2 = msg.getArg1();
						// The subscribe view is redrawn first. Then the state is stored in the
						// channel item, written to the topic and channel records, and returned to
						// the caller.
						updateSubscribeState(result2 == 1);
						if(result2 == 1)
						{
							mChannelItem.isSubscribed = "1";
						}
						else
						{
							mChannelItem.isSubscribed = "0";
						}
						((DBManager_Topic)DBManager_Topic.getInstance()).updateTopicAndChannel(mChannelItem, false);
						((DBManager_Topic)DBManager_Topic.getInstance()).updateChannel(mChannelItem);
						// Setting the result does not finish the screen. The caller receives it
						// when the user leaves.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("com.jalvebex.video.issubscribed", mChannelItem.isSubscribed);
						setResult(151, resultIntent);
					}
					else
					{
						Toast.makeText(context, R.string.str_opt_fail, Toast.LENGTH_SHORT).show();
					}
					break;
				}
				case TYPE_ADDTOPICCOMMENT_START:
					isSubmitting = true;
					showProgress(context.getString(R.string.STR_ADDING));
					break;
				case TYPE_ADDTOPICCOMMENT_COMPLETE:	
				{
					// The progress dialog is dismissed by its text, which must match the text
					// shown at TYPE_ADDTOPICCOMMENT_START.
					isSubmitting = false;
					dismissProgressFor(context.getString(R.string.STR_ADDING));
					int error = msg.getErrorCode();
					// After a successful post, the comment list is reloaded from the first page.
					// Every error code leads to a toast, and only while the screen is in the
					// foreground.
					if(error == 0)
					{
						refreshComments();
					}
					else if(error==4337)
					{
						//屏蔽词
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT).show();
						}
					}
					else if(error == 4336||error == 4341)
					{
						//黑名单
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT).show();
						}
					}
					else if(error==1363)
					{
						//已经评论过了
						if(!inBackground)
						{
							Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT).show();
						}
					}
					else if(error== 1364)
					{
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if(!inBackground)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				case TYPE_UPDOWNTOPIC_COMPLETE:
				{
					if(msg.getErrorCode() == 0)
					{
						// The data is expected to be an Integer array with up at index 0 and down
						// at index 1. Data of any other type only produces the success toast.
						Object obj = msg.getData();
						Integer[] votes = null;
						if(obj != null)
						{
							if(obj instanceof Integer[])
								votes = (Integer[])obj;
						}
						Toast.makeText(context, R.string.STR_VOTE_SUCCESS, Toast.LENGTH_SHORT).show();
						if(votes != null)
						{
							// The new counts are stored as strings in the topic and written back
							// before the counts at the bottom of the screen are redrawn.
							int up = votes[0];
							int down = votes[1];
							if(mChannelItem != null)
							{
								mChannelItem.topic.downCount = String.valueOf(down);
								mChannelItem.topic.upCount = String.valueOf(up);
								((DBManager_Topic)DBManager_Topic.getInstance()).updateTopicAndChannel(mChannelItem, false);
							}
							updateVoteCounts();
						}						
					}
					break;
				}
				case TYPE_TOPICTIMELINE_START:
					KasLog.i(TAG,"======TYPE_TOPICTIMELINE_START");
					// A new timeline load begins: the list state is marked as loading, and counter
					// takes the count carried by the start message.
					mTimelineFinished = false;
					counter = msg.getCount();
					break;
				case TYPE_TOPICTIMELINE_DB_READY:
				{
					KasLog.i(TAG,"TYPE_TOPICTIMELINE_DB_READY");
					if(msg.getErrorCode() == 0)
					{
						// iSearchCount is the number of rows the database step produced for this
						// page.
						int iSearchCount =  msg.getCount();	
						mNoMoreData = false;
						if(iSearchCount > 0)//有数据
						{	
							// If counter already includes the footer row that
							// TYPE_TOPICTIMELINE_COMPLETE added, that row is taken off while the
							// next page loads. For example, counter 21 (20 comments plus the
							// footer) becomes 20 before the list is reloaded.
							if(counter > 0 && isLoadingInProgress)
							{
								counter-=1;//去掉最后一条
							}
							CommentManager.getInstance().reloadList();
						}
						else//没有数据
						{
							// No new rows: the load is over. Rows already shown stay in place; if
							// none were loaded, the no-comments message is shown.
							mTimelineFinished = true;
							mNoMoreData = true;
							if(counter > 0)//原来有数据
							{
								KasLog.i(TAG, "iSearchCount == 0 NO DATA any more");
								refreshCommentList(counter);
							}
							else//没数据
							{
								mCommentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
							}
							if(mRefreshing)
							{
								mCommentListView.onRefreshComplete();
								mRefreshing= false;
							}
						}
						isLoadingInProgress = false;
					}
					else
					{
						handleLoadError(msg);
					}
					break;
				}
				case TYPE_TOPICTIMELINE_COMPLETE:
				{
					KasLog.i(TAG,"TYPE_TOPICTIMELINE_COMPLETE");
					if(msg.getErrorCode() == 0)
					{
						// counter becomes the comment count reported for this load. The branches
						// below then decide whether a footer row is added.
						isLoadingInProgress = false;
						counter = msg.getCount();
						if(counter <= 0)
						{
							KasLog.i(TAG, "=====no comment");
							mCommentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
						else
						{
							KasLog.i(TAG, "=====count:"+counter);
							mCommentAdapter.showState(0, null);
							if(!mNoMoreData)
							{
								// A full page of 20 or more means another page may exist, so one
								// extra row is added for the loading footer. For example, 20
								// comments give 21 rows, with the footer at position 20. A shorter
								// page, such as 7, means there is no more data.
								if(counter >= KasUtil.toInt("20"))
								{
									counter+=1;
								}
								else
								{
									mNoMoreData = true;
									KasLog.i(TAG, "END SEARCH");
								}
							}
							refreshCommentList(counter);
						}
					}
					else
					{
						handleLoadError(msg);
					}
					if(mRefreshing)
					{
						mCommentListView.onRefreshComplete();
						mRefreshing = false;
					}
					mTimelineFinished = true;
					break;
				}
				case TYPE_TOPICWITHCHANNEL_START:
					showLoading(true);
					break;
				case TYPE_TOPICWITHCHANNEL_COMPLETE:
				{
					if(msg.getErrorCode() == 0)
					{
						if(msg.getData() != null)
						{
							// Status view hidden, list shown: the message data is the loaded
							// ChannelItem, which bindTopic then binds into the header and the
							// lists.
							showStatus(false, null);
							mChannelItem = (ChannelItem)msg.getData();
							bindTopic();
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
					break;
				}
				default:
					break;
			}
		}
	}
	protected void showShotInfo(ShotListItem shotList) 
	{
		// Fills the shot row with the formatted shot count and the thumbnails of the first three
		// shots. Shots beyond the third have no view and are skipped.
		MarqueeTextView tvshotCount = (MarqueeTextView)findViewById(R.id.tv_shotvideo_count);
		if(tvshotCount!=null)
		{
			if(shotList==null)
				tvshotCount.setText("");
			else
			{
				// A count that is zero, negative or unparsable leaves the text blank.
				if(KasUtil.toInt(shotList.count)>0)
				{
					tvshotCount.setText(KasUtil.formatCount(shotList.count));
				}
				else
				{
					tvshotCount.setText("");
				}
				if(shotList.shots!=null&&shotList.shots.size()>0)
				{
					int size = shotList.shots.size();
					for(int i=0; i<size; i++)
					{
						switch(i)
						{
						case 0:
							HttpThumbnailView pic_icon_1 = (HttpThumbnailView) findViewById(R.id.pic_icon_1);
							pic_icon_1.setVisibility(View.VISIBLE);
							if (null != pic_icon_1) {
								ShotInfo si = shotList.shots.get(i);
								if (null != si) {										
									String sIconUrl = si.thumbUrl;
									String key = KasUtil.getThumbnailKey(sIconUrl);
									// The activity (context) is cast to IDispThumbnail to receive
									// the loaded image. The thumbnail cache key comes from the
									// image URL.
									pic_icon_1.loadView(sIconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, key,null, null,R.drawable.default_thumbnail);
								}
							}
							break;
						case 1:
							HttpThumbnailView pic_icon_2 = (HttpThumbnailView) findViewById(R.id.pic_icon_2);
							pic_icon_2.setVisibility(View.VISIBLE);
							if (null != pic_icon_2) 
							{
								ShotInfo si = shotList.shots.get(i);
								if (null != si) 
								{										
									String sIconUrl = si.thumbUrl;
									String key = KasUtil.getThumbnailKey(sIconUrl);
									pic_icon_2.loadView(sIconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, key,null, null,R.drawable.default_thumbnail);
								}
							}
							break;
						case 2:
							HttpThumbnailView pic_icon_3 = (HttpThumbnailView) findViewById(R.id.pic_icon_3);
							pic_icon_3.setVisibility(View.VISIBLE);
							if (null != pic_icon_3)
							{
								ShotInfo si = shotList.shots.get(i);
								if (null != si) 
								{										
									String sIconUrl = si.thumbUrl;
									String key = KasUtil.getThumbnailKey(sIconUrl);
									pic_icon_3.loadView(sIconUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, key,null, null,R.drawable.default_thumbnail);
								}
							}
							break;
						}
					}											
				}
			}
		}
	}
	private void bindTopic()
	{
		// Binds the header, requests the item info and the shot list (answered by
		// TYPE_SHOTMAINLIST_COMPLETE), and stores the topic.
		bindTopicHolder();
		if(mChannelItem != null)
		{
			SNSManager.getInstance().requestItemInfo(mChannelItem.topic.id, "200");
			SNSManager.getInstance().getShotList(mChannelItem.topic.id, "200");
			((DBManager_Topic)DBManager_Topic.getInstance()).insertTopicTransaction(mChannelItem.topic); // the row the player's stored play list reads (loadPlayingTopic), as Activity_OnlineVideoDetail keeps it
		}
		// The comments may arrive before or after the topic. While they are still loading, the
		// loading row is shown. If they already arrived, the rows in counter are shown; otherwise
		// the no-comments message appears.
		if(!mTimelineFinished && mCommentAdapter != null)
		{
			mCommentAdapter.showState(1, null);
		}
		else if(counter > 0)
		{
			refreshCommentList(counter);
		}
		else
		{
			if(mCommentAdapter != null)
			{
				mCommentAdapter.showState(2, getString(R.string.STR_NO_COMMENT_FOUND));
			}
		}
		
		// Tapping the shot row opens the shot album for this topic, with item type "200" and the
		// topic title.
		RelativeLayout rlShotvideoItem = (RelativeLayout)mHeaderView.findViewById(R.id.rl_shotvideo_item);
		rlShotvideoItem.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent intent = new Intent(context,Activity_ShotAlbumVideo.class);
				intent.putExtra("com.jalvebex.video.itemid", mChannelItem.topic.id);
				intent.putExtra("com.jalvebex.video.itemtype", "200");
				intent.putExtra("com.jalvebex.video.videotitle", mChannelItem.topic.title);
				context.startActivity(intent);
			}
		});
	}
	/** The empty image repeats the first load when tapped. */
	private void setRetryListener(final Runnable retry)
	{
		if(headerImage != null)
		{
			headerImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					retry.run();
				}
			});
		}
	}
	@Override
	protected void showStatus(boolean show, String text)
	{
		// Besides the base status view, the comment list is hidden while a status is shown and
		// shown again when it is cleared.
		super.showStatus(show, text);
		if(show)
		{
			mCommentListView.setVisibility(View.GONE);
		}
		else
		{
			mCommentListView.setVisibility(View.VISIBLE);
		}
		// Each call installs a retry on the empty-state image. The retry sends the same START
		// message, topic request and comment request as initData; offline, it shows the no-wifi
		// status again.
		headerImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				if(KasUtil.isNetworkAvailable())
				{
					MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START, 0, 0, null));
					SNSManager.getInstance().requestTopic(mChannelId, mTopicId, false);			
					CommentManager.getInstance().refreshTopicComments(mChannelId, mTopicId);
					isLoadingInProgress = true;
				}
				else
				{
					showStatus(true, getString(R.string.s_no_wifi));		
				}
			}
		});
	}
	private void bindTopicHolder()
	{
		if(mChannelItem != null)
		{
			// A new holder is bound to the existing header view each time a topic arrives, and the
			// tool fills it from the channel item.
			mTopicHolder = new TopicAdapterTool.ViewHolder();
			mTopicTool.bindHeader(mTopicHolder, mHeaderView);
			mTopicTool.bind(mTopicHolder, mChannelItem, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
			
			// After a play request, the title and the play image both rebind the header so that it
			// shows the new state, then send the one-time feedback.
			mTopicHolder.titleView.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					mTopicTool.handleClick(v, null, mChannelItem);
					mTopicTool.bind(mTopicHolder, mChannelItem, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
					if(!mFeedback)
					{
						mFeedback = true;
						SNSManager.getInstance().sendFeedback(mChannelId, mTopicId, "0", mTopicType);
						KasLog.i(TAG, "feedback cid="+mChannelId+"  tid="+mTopicId+"  ttype="+mTopicType);
					}
				}
			});
			ImageView videoImgae = (ImageView) mHeaderView.findViewById(R.id.iv_click_play);
			videoImgae.setVisibility(View.VISIBLE);
			videoImgae.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					mTopicTool.handleClick(mTopicHolder.titleView,null, mChannelItem);
					mTopicTool.bind(mTopicHolder, mChannelItem, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
					if(!mFeedback)
					{
						mFeedback = true;
						SNSManager.getInstance().sendFeedback(mChannelId, mTopicId, "0", mTopicType);
						KasLog.i(TAG, "feedback cid="+mChannelId+"  tid="+mTopicId+"  ttype="+mTopicType);
					}
				}
			});
			// The comment count view is reused as a subscribe toggle, and then hidden right away.
			mTopicHolder.commentCountView = (TextView)mHeaderView.findViewById(R.id.tv_comment_count);
			mTopicHolder.commentCountView.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					toggleSubscribe(!mChannelItem.isSubscribed.equals("1"));
				}
			});
			// The subscribe state and vote counts need mTopicHolder's views and the down bar. The
			// video list needs mVideoListLayout from initViews.
			mTopicHolder.commentCountView.setVisibility(View.GONE);
			TextView tvEditor = (TextView)mHeaderView.findViewById(R.id.tv_editor_comment);
			if(mChannelItem.topic.desc.trim().length() > 0)
			{
				tvEditor.setVisibility(View.VISIBLE);
				tvEditor.setText(String.format(getResources().getString(R.string.topic_detail_desc), mChannelItem.topic.desc));
			}
			updateSubscribeState(mChannelItem.isSubscribed.equals("1"));
			updateVoteCounts();
			buildVideoList();
		}
	}
	private void buildVideoList()
	{
		// Nothing is built when the topic has no play items. The video list layout then keeps its
		// layout-defined visibility.
		if(mChannelItem == null || mChannelItem.topic == null || mChannelItem.topic.playItems == null || mChannelItem.topic.playItems.size() <=0)
			return; 
		mVideoListLayout.setVisibility(View.VISIBLE);
		// Each play item adds two children to the layout: its row, then a 1-pixel divider. Each
		// row's tag is the item's index.
		mVideoTitle = new ArrayList<TextView>(mChannelItem.topic.playItems.size());
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i=0;i<mChannelItem.topic.playItems.size();i++)
		{
			View item = inflater.inflate(R.layout.video_play_status_layout, null);
			TextView tv = (TextView)item.findViewById(R.id.tv_title);
			item.findViewById(R.id.ib_video_source).setVisibility(View.GONE);
			tv.setBackgroundResource(R.drawable.topic_detail_video_item_selector);
			tv.setTextColor(getResources().getColor(R.color.channel_item_text_nomal));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.channel_item_desc_text));
			Drawable drawable = context.getResources().getDrawable(R.drawable.topic_detail_video_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv.setCompoundDrawables(drawable, null, null, null);
			tv.setText(mChannelItem.topic.playItems.get(i).title);
			tv.setClickable(true);
			// The title plays the tagged item in the header player unless it is already the
			// playing index, then rebinds the header.
			tv.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					int id = (Integer)v.getTag();
					if(id != mPlayingIndex)
					{
						mTopicTool.playVideo(id,mTopicHolder.titleView,mChannelItem);
						mTopicTool.bind(mTopicHolder, mChannelItem, Integer.MAX_VALUE, 0, Integer.MAX_VALUE);
						if(!mFeedback)
						{
							mFeedback = true;
							SNSManager.getInstance().sendFeedback(mChannelId, mTopicId, "0", mTopicType);
							KasLog.i(TAG, "feedback cid="+mChannelId+"  tid="+mTopicId+"  ttype="+mTopicType);
						}
					}		
				}
			});
			tv.setTag(i);
			mVideoTitle.add(tv);
					
			// The more button sets mSelectedIndex from its tag and plays the item through the base
			// class's playVideo, using a VideoNode built from it.
			final ImageButton ib = (ImageButton) item.findViewById(R.id.ib_more);
			ib.setOnClickListener(new OnClickListener()
			{				
				@Override
				public void onClick(View v)
				{
					mSelectedIndex = (Integer)v.getTag();
					if(mChannelItem!=null && mChannelItem.topic.playItems!=null
								&& mSelectedIndex >= 0
								&& mChannelItem.topic.playItems.size()>mSelectedIndex)
					{
						VideoNode node = buildVideoNode();
						playVideo(node);
					}
				}
			});
			ib.setTag(i);
			mVideoListLayout.addView(item);
			ImageView iv = new ImageView(this);
			iv.setBackgroundColor(getResources().getColor(R.color.background));
			mVideoListLayout.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
		}
	}
	public void setPlayingIndex(int index)
	{
		// Moves the playing icon from the old row to the new one. For example, going from 0 to 2
		// restores row 0's plain icon and gives row 2 the playing icon. An index of -1 clears the
		// mark.
		if(index != mPlayingIndex)
		{
			// An index past the last row is ignored, and mPlayingIndex stays as it was.
			if(mVideoTitle != null && index<=mVideoTitle.size()-1 && context!=null)
			{
				if(mPlayingIndex>=0)
				{
					Drawable drawable = context.getResources().getDrawable(R.drawable.topic_detail_video_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mVideoTitle.get(mPlayingIndex).setCompoundDrawables(drawable, null, null, null);
				}
				if(index>=0)
				{
					Drawable drawable = context.getResources().getDrawable(R.drawable.topic_detail_video_playing_icon);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mVideoTitle.get(index).setCompoundDrawables(drawable, null, null, null);
				}
				mPlayingIndex = index;
			}
		}
	}
	private void toggleSubscribe(boolean bSubscribe)
	{
		// The request is skipped until the topic has loaded and while a previous subscribe request
		// is pending. KasUtil.setSubscribed sends it, and the result comes back as the SUBSCRIBE
		// messages.
		if(mChannelItem != null && !mSubscribing)
		{
			KasUtil.setSubscribed(Activity_TopicDetail.this, mChannelId, bSubscribe);
		}
	}
	private void updateSubscribeState(boolean subscribed)
	{
		if(mChannelItem != null)
		{
			// The view is first reset to the tappable subscribe look. Then, if the channel is
			// subscribed, it is disabled and shows the already-subscribed text, so it cannot be
			// used to unsubscribe.
			Drawable drawable = context.getResources().getDrawable(R.drawable.channel_subscribe_entrance_icon);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			mTopicHolder.subscribeView.setCompoundDrawables(drawable, null, null, null);
			mTopicHolder.subscribeView.setTextColor(context.getResources().getColor(R.color.channel_item_text_nomal));
			mTopicHolder.subscribeView.setText(context.getResources().getString(R.string.str_subscribe));
			if(subscribed)
			{
				mTopicHolder.subscribeView.setClickable(false);
				mTopicHolder.subscribeView.setEnabled(false);
				mTopicHolder.subscribeView.setCompoundDrawables(null, null, null, null);
				mTopicHolder.subscribeView.setTextColor(context.getResources().getColor(R.color.channel_item_subcribe_text));
				mTopicHolder.subscribeView.setText(context.getResources().getString(R.string.str_subscribe_already));
			}
		}
	}
	private void updateVoteCounts()
	{		
		// Blank counts are stored back as "0" before they are formatted, so later reads of the
		// topic see a number.
		mDownBar.setVisibility(View.VISIBLE);
		if(mChannelItem.topic.downCount.trim().equals(""))
			mChannelItem.topic.downCount = "0";
		if(mChannelItem.topic.upCount.trim().equals(""))
			mChannelItem.topic.upCount = "0";
		mDownView.setText(KasUtil.formatCount(mChannelItem.topic.downCount));
		mUpView.setText(KasUtil.formatCount(mChannelItem.topic.upCount));
	}
	private void handleLoadError(IMsg msg)
	{
		// With no rows shown (counter <= 0), the failure appears as the list's message row. A
		// string in the message data is used first; otherwise the error code selects the text.
		if(counter <= 0)
		{
			Object data = msg.getData();
			if(data != null && data instanceof String)
			{
				mCommentAdapter.showState(2, (String)data);
			}
			else
			{
				// For these five codes the text depends on connectivity: no-wifi when neither wifi
				// nor mobile is available, network-busy otherwise. Any other code shows the
				// no-data text.
				if(msg.getErrorCode() == 504
						|| msg.getErrorCode() == 503
						|| msg.getErrorCode() == 501
						|| msg.getErrorCode() == 502
						|| msg.getErrorCode() == 1001)
				{
					if(!KasConfigManager.getInstance().wifiAvailable && !KasConfigManager.getInstance().mobileAvailable)
					{
						mCommentAdapter.showState(2, getString(R.string.s_no_wifi));
					}
					else
					{
						mCommentAdapter.showState(2, getString(R.string.s_network_busy));
					}
				}
				else
				{
					mCommentAdapter.showState(2, getString(R.string.STR_NO_DATA));
				}
			}
		}
		else
		{		
			KasLog.v(TAG, "next page time out");
			if(!inBackground)
			Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			// When a later page fails, the rows already loaded stay in place. The list is moved to
			// one row before the first visible position, and a new load may start.
			int index = mCommentListView.getFirstVisiblePosition();
			mCommentListView.setSelection(index -1);
			isLoadingInProgress = false;
			mLoadFailed = false;
		}
		// Whichever branch ran, the pull indicator is closed and the timeline is marked finished,
		// so bindTopic stops showing the loading row.
		if(mRefreshing)
		{
			mCommentListView.onRefreshComplete();
			mRefreshing = false;
		}
		mTimelineFinished = true;
	}
	private void refreshCommentList(int count)
	{
		KasLog.i(TAG, "=============refreshListView count="+count);
		if(mCommentAdapter != null)
		{
			// Without a loaded topic the list shows no rows, whatever count is passed.
			if(mChannelItem == null)
			{
				mCommentAdapter.setItemCount(0);
				mCommentAdapter.notifyDataSetChanged();				
			}
			else
			{
				if(count > 0)
				{
					mCommentAdapter.setMode(0);
					
					// The header total comes from the database count for this topic with type
					// "200", not from count. That keeps the footer row out of the total.
					int totalCount = ((DBManager_Comment)DBManager_Comment.getInstance()).getCommentCount(mTopicId, "200");
					setCommentTotal(String.valueOf(totalCount));
				}
				else
				{
					setCommentTotal("0");
				}
				// setItemCount does not notify the list by itself, which is why
				// notifyDataSetChanged follows.
				mCommentAdapter.setItemCount(count);
				mCommentAdapter.notifyDataSetChanged();
			}
		}		
	}
	
	private void refreshComments()
	{
		// Used by pull-to-refresh and after a comment is posted. While a refresh is running,
		// further calls do nothing.
		if(!mRefreshing)
		{
			mRefreshing = true;
			if(KasUtil.isNetworkAvailable())
			{
				CommentManager.getInstance().refreshTopicComments(mChannelId, mTopicId);
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				// Offline, the refresh ends at once: the pull indicator is closed and the
				// data-dirty flag is cleared.
				isDataDirty = false;
				mCommentListView.onRefreshComplete();
				mRefreshing = false;
			}
		}
	}
	
	void voteComment(int pos, boolean bGoodBtn)
	{
		// isSubmitting is set by TYPE_VOTETIMELINE_START and cleared on completion, so only one
		// vote is pending at a time.
		if(isSubmitting)
		{
			KasLog.d(TAG, "waiting vote");
			return;
		}
		// pos is the comment's row index in the current table, the same index getView uses.
		mSelectedComment = ((DBManager_Comment)DBManager_Comment.getInstance()).getComment(pos);
		if(mSelectedComment != null)
			KasUtil.voteTimeline(context, bGoodBtn, mSelectedComment.lineId, mSelectedComment.lineType);
	}
	
	void replyToComment(TimeLineItem comment)
	{
		if(comment != null)
		{
			if(KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if(lm!=null)
				{
					// A user who is not logged in is sent to login and the reply is dropped; after
					// login the reply must be started again.
					if(!lm.isLoggedIn())
					{					
						lm.login(false,128, context);
						return;
					}
					else
					{
						// The reply text opens with the STR_REPLY string, the author's nickname
						// and a colon, and it is addressed to that comment's line id and type.
						String replyText = context.getString(R.string.STR_REPLY)+comment.user.nickName+":";
						//表示评论一个评论
						addComment(comment.lineId,comment.lineType, null, null,replyText);
					}
				}
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}			
		}
	}
	
	/**
	 * Adapter that holds only a row count and a mode and reads comment rows from DBManager_Comment
	 * by position. Mode 0 binds comments, mode 1 shows a loading row that fills the space below
	 * the header, and mode 2 shows a message row.
	 */
	public class CommentAdapter extends BaseAdapter
	{
		/**
		 * Number of list rows. In mode 0 it can include one footer row more than the comments.
		 */
		private int			mItemCount = 0;
		/**
		 * Display mode; its values are listed on the class.
		 */
		private int 		mMode = 0;
		private String 		mEmptyText = null; // show sth. in message view
		private LayoutInflater mInflater = LayoutInflater.from(context);
		public CommentAdapter(Context c)
		{
		
		}

		
		
		/**
		 * The caller must call notifyDataSetChanged afterwards.
		 */
		public void setItemCount(int count)
		{
			mItemCount = count;
		}
		
		/**
		 * Switches to a single state row with the given text and redraws. mode 1 is loading, 2 is
		 * a message; text may be null.
		 */
		public void showState(int mode, String text)
		{
			mMode = mode;
			mEmptyText = text;
			mItemCount = 1;
			notifyDataSetChanged();
		}
		
		public void setMode(int mode)
		{
			mMode = mode;
		}
		
		public int getMode()
		{
			return mMode;
		}
		
		@Override
		public int getCount()
		{
			return mItemCount;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows are identified by position alone; the row data comes from the database in
			// getView.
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
			CommentAdapterTool.ViewHolder holder;
			// A new row is built through mCommentTool; its up-vote listener and more-button touch
			// listener are attached once and read the position from the view's tag. Reused rows
			// get their holder back from the view's tag.
			if(convertView == null)
			{
				holder = new CommentAdapterTool.ViewHolder();
                convertView = mInflater.inflate(R.layout.albumpage_list_item, null);
                mCommentTool.initHolder(holder, convertView);
                
                // The up button's tag carries the comment position that voteComment looks up.
                holder.upButton.setOnClickListener(new OnClickListener()
				{					
					@Override
					public void onClick(View v)
					{
			            int pos = (Integer)v.getTag();
			            voteComment(pos, true);
					}
				});
                // mMoreTouchLsner is shared by every row; on release it reads the position from
                // the touched view's tag.
                holder.moreTouch.setOnTouchListener(mMoreTouchLsner);	
                holder.emptyLayout.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 
    					1, (int)getResources().getDimension(R.dimen.channel_item_padding), 
    					(int)getResources().getDimension(R.dimen.channel_item_padding));
			}
			else
			{
				holder = (CommentAdapterTool.ViewHolder)convertView.getTag();		
			}
			//是否显示footer
			if(mNoMoreData)
				mShowLoadingFooter = false;
			else
				mShowLoadingFooter = (position > 0) && (position == mItemCount-1);
			// mShowLoadingFooter was set just above. For example, with mItemCount 21 and more data
			// possible, position 20 becomes the footer while positions 0–19 are comments. A
			// single-row state list has no footer, because its only row is at position 0.
			if(mShowLoadingFooter)
			{
				//底部
				holder.loadingItem.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 
						1, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);

				holder.loadingItem.setVisibility(View.VISIBLE);
				holder.loadingItem.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				holder.loadingItem.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
			}
			else if(mMode == 0)
			{
				// The comment is read by position from the current table. The last row gets bottom
				// padding; every other row has none.
				TimeLineItem timelineItem = ((DBManager_Comment)DBManager_Comment.getInstance()).getComment(position);
				mCommentTool.bindItem(holder, position, timelineItem);
				if(position == mItemCount-1)
            	{
					holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 
							1, (int)getResources().getDimension(R.dimen.channel_item_padding), 
							(int)getResources().getDimension(R.dimen.channel_item_padding));
            	}
            	else
            	{
            		holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.channel_item_padding), 
            				1, (int)getResources().getDimension(R.dimen.channel_item_padding), 0);
            	}
			}
			else if(2 == mMode)
			{
				// The message row uses a fixed height. When text is given, it replaces the empty
				// icon.
				holder.loadingItem.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();
				lp.height = (int) getResources().getDimension(R.dimen.comment_empty_height);
				holder.emptyLayout.setLayoutParams(lp);
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.loadingIcon.setVisibility(View.GONE);
				holder.emptyIcon.setVisibility(View.VISIBLE);
				holder.messageView.setVisibility(View.VISIBLE);
				if(mEmptyText!=null)
				{
					holder.messageView.setText(mEmptyText);
					holder.emptyIcon.setVisibility(View.GONE);
				}
			}
			else if(1 == mMode)
			{
				holder.loadingItem.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				// The loading row fills the space from the header's bottom to the list's bottom.
				// For example, a list bottom of 1200 px and a header bottom of 800 px give a 400
				// px row.
				int headerHeight = mHeaderView.getBottom();
				int listHeight = mCommentListView.getBottom();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.emptyLayout.getLayoutParams();
				lp.height = listHeight - headerHeight;
				holder.emptyLayout.setLayoutParams(lp);
				holder.emptyLayout.setVisibility(View.VISIBLE);
				holder.loadingIcon.setVisibility(View.VISIBLE);
				holder.emptyIcon.setVisibility(View.GONE);
				holder.messageView.setVisibility(View.VISIBLE);
				holder.messageView.setText(getString(R.string.str_dialog_loading_content));
			}
			return convertView;
		}
	}	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		KasLog.i(TAG, "==============onScrollStateChanged");
		onListScrollState(view, scrollState);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// isAtListEnd comes from the base class. The loading flag is set before the request so
		// that DB_READY drops the footer row.
		if(isAtListEnd(view))
        {
			isLoadingInProgress = true;
            loadMoreComments();
        }
	}
	private void loadMoreComments()
	{
		// Offline, the footer row is taken off counter if it was counted, and the rows already
		// loaded stay shown; with no rows, the no-network message is shown instead.
		if(KasUtil.isNetworkAvailable())
		{
			CommentManager.getInstance().loadNextComments(mChannelId, mTopicId);
		}
		else
		{
			if(counter > 0)
			{
				if(isLoadingInProgress)
					counter-=1;

				refreshCommentList(counter);
			}
			else
			{
				mCommentAdapter.showState(2,context.getString(R.string.s_no_available_network));
			}
			isLoadingInProgress = false;
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onRefresh()
	{
		refreshComments();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// The first comment sits at list position 2, so positions 0 and 1 are skipped and position
		// 5, for example, opens row 3. State rows (modes 1 and 2) are not clickable.
		if(position > 1 && mCommentAdapter.getMode() == 0)
		{
			// The clicked comment opens in Activity_DynamicDetail, identified by its line id and
			// type.
			TimeLineItem timelineItem = ((DBManager_Comment)DBManager_Comment.getInstance()).getComment(position-2);
			if(timelineItem != null)
			{
				Intent intent = new Intent(context, Activity_DynamicDetail.class);
				intent.putExtra("com.jalvebex.video.itemid", timelineItem.lineId);
				intent.putExtra("com.jalvebex.video.itemtype",timelineItem.lineType);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Views are released after the base class's teardown.
		releaseViews();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.tv_title:
				finish();
				break;
			case R.id.tv_input:
				// These actions need the topic tool from initData and act on the loaded channel
				// item.
				mTopicTool.openInput(mChannelItem);
				break;
			case R.id.tv_down:
				mTopicTool.vote(mChannelItem, false);
				break;
			case R.id.tv_up:
				mTopicTool.vote(mChannelItem, true);
				break;
			default:
				break;
		}
	}

	private void applyFullScreen(boolean bToLand)
	{
		// The full-screen player is added to this layout and removed from it again.
		ViewGroup layout = (ViewGroup)findViewById(R.id.rl_topic_detail);
		// The direction comes from the current configuration orientation, not from bToLand:
		// portrait switches to full screen, anything else returns.
		if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			//竖屏变横屏
			KasLog.i(TAG, "switch to landscape");
			mTopicTool.setFullScreen(true);
			Point p = KasUtil.getScreenSize(context);
			int screenWidth = p.x;
			int screenHeight = p.y;
			// The player takes the longer screen side as its width. For example, 720 x 1280
			// becomes 1280 x 720.
			if(screenWidth<screenHeight)
			{
				int t = screenWidth;
				screenWidth = screenHeight;
				screenHeight = t;
			}
			// The display is detached from the shared player engine before the video moves to a
			// different surface.
			PlayEngineMgr.getInstance(context).getPlayer().setDisplay((SurfaceHolder)null);
			RelativeLayout.LayoutParams lpFullScreen = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
			// Any existing full-screen player is removed first, so at most one is attached.
			if(mFullScreenPlayer != null)
			{
				layout.removeView(mFullScreenPlayer);
				mFullScreenPlayer.releaseP2pTask();
				mFullScreenPlayer = null;
				mTopicTool.setFullScreenPlayer(null);
			}
			mTopicTool.setVideoVisible(false);
			mTopicTool.onPause();
			mFullScreenPlayer = new FullScreenPlayer(context);
			mFullScreenPlayer.setLayoutParams(lpFullScreen);
			mTopicTool.setFullScreenPlayer(mFullScreenPlayer);
			mTopicTool.enterFullScreen();
			layout.addView(mFullScreenPlayer);
		}
		else
		{
			//横屏变竖屏
			if(mFullScreenPlayer != null)
			{
				KasLog.i(TAG, "switch to portrait");
				mTopicTool.setFullScreen(false);
				// Only acts if a full-screen player exists. It detaches the display, removes the
				// player, then returns playback to the header through exitFullScreen and onResume.
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay((SurfaceHolder)null);
				layout.removeView(mFullScreenPlayer);
				mFullScreenPlayer.releaseP2pTask();
				mFullScreenPlayer = null;
				mTopicTool.setFullScreenPlayer(null);
				mTopicTool.exitFullScreen();
				mTopicTool.onResume();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Shared touch listener for each comment's more button. It swaps between the pressed and
	 * normal images and opens the comment menu on release.
	 */
	private OnTouchListener mMoreTouchLsner = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
				// Returning true on ACTION_DOWN is what makes the later MOVE, CANCEL and UP events
				// reach this listener.
				case MotionEvent.ACTION_DOWN:
					((ImageView)v).setImageResource(R.drawable.dy_item_more_p);
					return true;
				case MotionEvent.ACTION_MOVE:
					break;
				case MotionEvent.ACTION_CANCEL:
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					break;
				case MotionEvent.ACTION_UP:
				{
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					//点击更多按钮
		            mSelectedCommentPos = (Integer)v.getTag();
		            // Marks the popup as the comment menu for PopupItemClickListener, which was
		            // installed in onCreate.
		            mPopupType = PopupWindowType.TIMELINE;
		            ArrayList<String> menuNameArray = new ArrayList<String>();
		            TimeLineItem item = null;
		            if(mSelectedCommentPos>=0)
		            	item = ((DBManager_Comment)DBManager_Comment.getInstance()).getComment(mSelectedCommentPos);
		            // A comment counts as someone else's only if it has a non-empty user id that
		            // differs from the stored user id.
		            boolean bIsOthersComment = item.user.userId != null && 
									item.user.userId.length() > 0 &&
									!item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
		            int moreMenuCnt = KasGlobalDef.moreMenuItems.length;
			        for(int i=0; i<moreMenuCnt; i++)
			        {
			        	// Menu entries whose flag at index 1 equals 1 appear only for others'
			        	// comments. For one's own comment, or one without a user id, they are left
			        	// out.
			        	if(!bIsOthersComment && KasGlobalDef.moreMenuItems[i][1].equals(1))
			        	{
			        		continue;
			        	}
			        	menuNameArray.add((String)KasGlobalDef.moreMenuItems[i][0]);
			        }
		            // The popup opens at the touched button with the entries gathered above.
		            togglePopup(v, 0, 0, menuNameArray);
					break;
				}
			}
			return false;
		}
	};
}
