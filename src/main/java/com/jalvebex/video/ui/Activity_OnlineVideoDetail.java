/*
 * Shows one online video topic: a header with the embedded player, title, description, episode
 * list, vote count and screenshot row, a pull-to-refresh comment list under it, and a bottom bar
 * for commenting, sharing and downloading. loadIntentData reads the channel and topic ids and asks
 * SNSManager and CommentManager for data. Results come back as messages to onMsg2, which acts only
 * while this page is current. A successful detail reply stores channelItem and runs
 * loadTopicDetail, which binds the header, requests related topics and shots, and posts handler
 * message 1 to start playback once. Downloads go through a selection dialog keyed by page, then
 * DownloadListTask.
 */
package com.jalvebex.video.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.EmbededPlayer;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.ChannelManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.TopicManager;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 视频详情
 */
public class Activity_OnlineVideoDetail extends Activity_CategoryBase implements OnClickListener, OnScrollListener,OnItemClickListener, PullToRefreshListView.OnRefreshListener
{
	/**
	 * Taken from the ChannelManager singleton in onCreate. DownloadListTask hands the chosen
	 * episodes to it, and onResume checks it before reloading comments.
	 */
	private ChannelManager channelManager = null;
	/**
	 * Inflated once in initListView and added as the list header. It holds the title row,
	 * description, episode list, shot row and the comment header view tagged "taglinetitle".
	 */
	private View headerView = null;
	/**
	 * Set when a comment page came back shorter than the page threshold or empty. While it is
	 * true, CommentAdapter stops turning the last row into a load-more spinner.
	 */
	private boolean isLoadEnd = false;
	/**
	 * Cleared together with isLoadingMore when a later comment page fails in handleLoadError.
	 */
	private boolean isWaitingScroll = false;
	/**
	 * Set to 46 in onCreate. onResume passes it to setPageType, and onMsg2 compares it with
	 * lastPageIndex so that messages are handled only while this page is the current one.
	 */
	private int pageType = 0;
	/**
	 * The comment list. It stays hidden until showStatus(false) or showLoading with a bound header
	 * makes it visible.
	 */
	private PullToRefreshListView listView = null;
	/**
	 * Written by CommentAdapter.getView for every row it binds. It is true when the last row bound
	 * was the load-more row, and onResume then reloads the comment list.
	 */
	private boolean showLoadMore = false;
	private TextView titleText = null;
	/**
	 * Built once in bindTopicHeader. While it is null no detail has been bound, and showStatus and
	 * showLoading choose their other branch.
	 */
	private TopicAdapterTool.ViewHolder viewHolder;
	/**
	 * The rl_topic_detail layout. The header views are built into it, and onOrientationChanged
	 * adds and removes the full screen player here.
	 */
	private ViewGroup detailContainer = null;
	/**
	 * Found lazily by initShotView. updateShotView fills up to three thumbnails inside it.
	 */
	private ViewGroup shotItemView = null;
	private TextView descText = null;
	private TextView playCountText = null;
	private TextView upText = null;
	// 底部分享、下载和评论
	private ImageView shareButton = null;
	/**
	 * The bottom comment input. Its text watcher swaps the submit button with the share and
	 * download buttons.
	 */
	private EditText commentEdit = null;
	private ImageView downloadButton = null;
	/**
	 * The trimmed text from the last submitComment call. It is kept so that a login finished under
	 * request code 118 can still post it from onMsg2.
	 */
	private String commentText = null;
	private Button submitButton = null;
	//下拉箭头
	private ImageView expandIcon = null;
	/**
	 * Adapter for the comment rows. Its state also drives the single loading or error row shown in
	 * place of comments.
	 */
	private CommentAdapter commentAdapter = null;

	/**
	 * Detail returned by TYPE_TOPICWITHCHANNEL_COMPLETE. Most UI methods read channelItem.topic,
	 * and it stays null until the first successful reply.
	 */
	private ChannelItem channelItem = null;
	/**
	 * Created in loadIntentData only when both ids are present. It drives the embedded player,
	 * episode playback, topic voting and the waiting state.
	 */
	TopicAdapterTool topicAdapterTool = null;
	//评论是否加载完
	private boolean commentLoadDone = false;
	/**
	 * Set by a pull-to-refresh. Whichever path ends the load calls listView.onRefreshComplete and
	 * clears it.
	 */
	private boolean isRefreshing = false;
	//话题投票进行中
	private boolean isVoting = false;
	/**
	 * Read from the intent, and replaced by setPlayIndex when playback moves on to a related
	 * topic.
	 */
	private String topicId = null;
	private String channelId = null;
	/**
	 * "1" or "0", worked out once by loadTopicDetail and sent with every related-topic request.
	 */
	private String relativeFlag = null;
	//更多菜单使用
	int selectedCommentIndex = 0;
	/**
	 * The comment row being voted on. TYPE_VOTETIMELINE_COMPLETE writes the new good and bad
	 * counts into it and saves it to the current table.
	 */
	private TimeLineItem selectedTimeLine = null;
	/**
	 * The comment table that was current when the page paused. onResume switches back to it if
	 * another screen changed the table in the meantime.
	 */
	private String orgDbTable = null;
	//用来同步状态和屏幕方向
	private GSensorListener sensorListener = null;
	/**
	 * Non-null only while the landscape full screen player is attached. onKeyDown then sends every
	 * key to it.
	 */
	private FullScreenPlayer fullScreenPlayer =  null;
	/**
	 * Related topics read from DBManager_Topic after TYPE_GETRELATIVETOPIC_COMPLETE. setPlayIndex
	 * takes the first one when playback runs past the last episode, then clears the list.
	 */
	private ArrayList<TopicItem> pendingTopics = null;
	//显示单集是否展开
	private LinearLayout episodeListLayout = null;
	/**
	 * One title view per player entry, each tagged with its index, so that setPlayIndex can move
	 * the playing icon between them.
	 */
	private List<TextView> episodeTitleViews = null;
	//当前选中的播放 item
	private int playingIndex = -1;
	/**
	 * Makes loadTopicDetail start playback once per topic. setPlayIndex sets it back to true when
	 * it switches to a related topic.
	 */
	private boolean firstLoad = true;//第一次加载
	/**
	 * Number of new comments read from DBManager_Comment by refreshListView and shown in the
	 * comment header.
	 */
	private int commentCount = 0;
	/**
	 * Inflated from the vs_barrageinput ViewStub on the first showBarrageInput call. Its
	 * visibility decides what the back key does in onKeyDown.
	 */
	private View barrageLayout = null;
	private EditText barrageEdit = null;
	/**
	 * Last configuration orientation seen by the sensor callback. Repeated sensor events with the
	 * same orientation are ignored.
	 */
	private int lastOrientation = -1;
	//动态评论共用类
	private CommentAdapterTool commentAdapterTool = null;
	/**
	 * Tells the shared popup which menu it shows. The comment more button sets TIMELINE before
	 * calling togglePopup.
	 */
	public static enum PopupWindowType {
		TIMELINE, //评论
		MORE//更多
	}
	public PopupWindowType popupType = PopupWindowType.TIMELINE;
	//该视频的动态截图
	protected ShotListItem shotListItem = null;
	/**
	 * The episode download dialog. It is built on the first downloadEpisodes call and reused after
	 * that.
	 */
	private Dialog episodeDialog = null;
	private ContentAdapter contentAdapter = null;
	private TextView dialogTitle = null;
	private ListView episodeListView = null;
	//保存用户的下载选择
	private HashMap<Integer, ArrayList<MapData>> downloadSelection = null;
	/**
	 * Key into downloadSelection for the page the dialog shows. It also picks the row count when
	 * it equals the last page.
	 */
	private int currentPage = 1;
	/**
	 * Message 1 is posted by loadTopicDetail on a topic's first load. Queuing it lets
	 * playCurrentTopic run on the main thread after the header has been bound.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case 1:
				playCurrentTopic();
				break;
			}
		}
	};
	// 评论更多按钮：按下换图，抬起时弹出菜单
	private OnTouchListener moreTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				((ImageView)v).setImageResource(R.drawable.dy_item_more_p);
				return true;
			case MotionEvent.ACTION_UP:
				{
					((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
					// The view's tag is read as the comment index into DBManager_Comment. A
					// negative index leaves item null.
					selectedCommentIndex = (Integer)v.getTag();
					ArrayList<String> list = new ArrayList<String>();
					int length = KasGlobalDef.TIMELINE_POPUP_ITEMS.length;
					TimeLineItem item = null;
					if(selectedCommentIndex >= 0)
					{
						item = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(selectedCommentIndex);
					}
					// 别人的评论显示全部菜单项，自己的评论不显示标记为 1 的项
					boolean isOtherUser = item != null && item.user.userId != null && item.user.userId.length() > 0
							&& !item.user.userId.equals(SharedPreference_Manager.getInstance().getUserId());
					// Each TIMELINE_POPUP_ITEMS row is read as a label and an Integer id. Labels
					// are added in table order, and the popup handler in initListView maps a
					// clicked label back to its id.
					for(int i = 0; i < length; i++)
					{
						if(isOtherUser || !KasGlobalDef.TIMELINE_POPUP_ITEMS[i][1].equals(1))
						{
							list.add((String)KasGlobalDef.TIMELINE_POPUP_ITEMS[i][0]);
						}
					}
					popupType = PopupWindowType.TIMELINE;
					// The popup opens on finger-up, after the icon has been reset, and acts on the
					// comment at selectedCommentIndex.
					togglePopup(v, 0, 0, list);
					break;
				}
			case MotionEvent.ACTION_CANCEL:
				((ImageView)v).setImageResource(R.drawable.dy_item_more_n);
				break;
			}
			// Both the UP and CANCEL cases fall through to return false.
			return false;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// When the app has not been initialised, as after the system recycled the process, the
		// page finishes before a layout is set.
		super.onCreate(savedInstanceState);
		channelManager = ChannelManager.getInstance();
		context = Activity_OnlineVideoDetail.this;
		if(!VideoBoxApp.mbInited){
			KasLog.d("Activity_OnlineVideoDetail","recycle by system!");
			finish();
			return;
		}
		else{
			getWindow().setFormat(PixelFormat.TRANSPARENT);
		}
		// initListView must run before loadIntentData. It creates headerView, listView and
		// commentAdapter, which the message handlers and header binding use later.
		setContentView(R.layout.colume_video_detail_layout);
		pageType = 46;
		initListView();
		loadIntentData();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// When the page is finishing, the player tool is released. Otherwise it is only paused, so
		// onResume can resume it.
		if(this.isFinishing())
		{
			if(topicAdapterTool != null)
			{
				topicAdapterTool.release();
			}
		}
		else
		{
			if(topicAdapterTool != null)
			{
				topicAdapterTool.pause();
			}
		}
		// Remembers the comment table now in use so that onResume can restore it if another page
		// switched tables.
		orgDbTable = DBManager_Comment.getInstance().getCurrentTable();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Registers this page again as the current one, so onMsg2 accepts messages after returning
		// from another page.
		setPageType(pageType);
		if(topicAdapterTool != null)
		{
			topicAdapterTool.resume();
		}
		if(orgDbTable != null)
		{
			String curTable = DBManager_Comment.getInstance().getCurrentTable();
			KasLog.info("Activity_OnlineVideoDetail", "mOrgDBTable = "+orgDbTable+"  curTable = "+curTable);
			// Another page switched the comment table, so the remembered one is made current and
			// the list is reloaded from it.
			if(!orgDbTable.equals(curTable))
			{
				DBManager_Comment.getInstance().switchTable(orgDbTable);
				CommentManager.getInstance().reloadList();
			}
			else if(isRefreshing)
			{
				CommentManager.getInstance().reloadList();
			}
		}
		// The last row bound was the load-more spinner, so the list is reloaded to resolve it.
		if(showLoadMore && channelManager != null)
		{
			CommentManager.getInstance().reloadList();
		}
	}


	private void setTitleText(String title)
	{
		if(titleText != null)
		{
			// A null title is shown as an empty string.
			titleText.setText(title == null ? "" : title);
		}
	}

	@Override
	protected void initTitleBar(String name)
	{
		// Header views are looked up lazily, so a later call only updates the title. The first
		// call comes from initListView with an empty name.
		if(titleText == null)
		{
			titleText = (TextView)headerView.findViewById(R.id.tv_video_title);
		}
		if(descText == null)
		{
			descText = (TextView)headerView.findViewById(R.id.tv_video_desc);
		}
		ViewGroup vg = (RelativeLayout)headerView.findViewById(R.id.rl_title_count);
		if(vg != null)
		{
			// Tapping the title row opens or closes the episode list and swaps the arrow between
			// its pressed and normal images.
			vg.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(episodeListLayout != null && episodeListLayout.getVisibility() == View.VISIBLE)
					{
						episodeListLayout.setVisibility(View.GONE);
						if(expandIcon != null)
						{
							expandIcon.setImageResource(R.drawable.detail_expand_n);
						}
					}
					else if(episodeListLayout != null && episodeListLayout.getVisibility() != View.VISIBLE)
					{
						episodeListLayout.setVisibility(View.VISIBLE);
						if(expandIcon != null)
						{
							expandIcon.setImageResource(R.drawable.detail_expand_p);
						}
					}
				}
			});
			if(playCountText == null)
			{
				playCountText = (TextView)vg.findViewById(R.id.tv_video_play_count);
				// Shows a count of 0 until updateTopicInfo writes the real "(n/total)" label.
				playCountText.setText(getString(R.string.str_channel_play_count, 0));
			}
		}
		setTitleText(name);
		if(expandIcon == null)
		{
			expandIcon = (ImageView)headerView.findViewById(R.id.iv_video_expandtag);
			// The arrow stays hidden until buildEpisodeList finds at least one episode.
			expandIcon.setVisibility(View.GONE);
		}
		episodeListLayout  = (LinearLayout)headerView.findViewById(R.id.ll_video_list_content);
		if(upText == null)
		{
			upText = (TextView)headerView.findViewById(R.id.tv_up);
			upText.setOnClickListener(this);
		}
		// The back button uses the base class's backClickListener.
		findViewById(R.id.iv_back).setOnClickListener(backClickListener);

		commentEdit = (EditText)findViewById(R.id.et_comment);
		commentEdit.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Any non-blank text shows the submit button and hides share and download. Text
				// that is empty or only whitespace brings them back.
				if(commentEdit.getText().toString().trim().length() > 0)
				{
					if(submitButton != null)
					{
						submitButton.setVisibility(View.VISIBLE);
					}
					if(shareButton != null)
					{
						shareButton.setVisibility(View.GONE);
					}
					if(downloadButton != null)
					{
						downloadButton.setVisibility(View.GONE);
					}
				}
				else
				{
					if(submitButton != null)
					{
						submitButton.setVisibility(View.GONE);
					}
					if(shareButton != null)
					{
						shareButton.setVisibility(View.VISIBLE);
					}
					if(downloadButton != null)
					{
						downloadButton.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		submitButton = (Button)findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);
		if(shareButton == null)
		{
			shareButton = (ImageView)findViewById(R.id.btn_share);
			shareButton.setOnClickListener(this);
		}
		if(downloadButton == null)
		{
			downloadButton = (ImageView)findViewById(R.id.btn_download);
			downloadButton.setOnClickListener(this);
		}
	}

	private void initListView()
	{
		// Order matters: the empty view comes first, then the list and header, and initTitleBar
		// runs only after headerView exists because it searches inside it.
		detailContainer = (RelativeLayout)findViewById(R.id.rl_topic_detail);
		initEmptyView();
		listView = (PullToRefreshListView)this.findViewById(android.R.id.list);
		headerView = LayoutInflater.from(context).inflate(R.layout.column_video_detail_head_layout, null);
		initTitleBar("");//标题动态加载
		updateCommentHeader(0);
		// The list stays hidden until a detail or loading state shows it.
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(this);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		commentAdapter = new CommentAdapter(context);
		listView.setRefreshAdapter(commentAdapter);
		// Pull-to-refresh goes through this listener. The class's own onRefresh routes to the same
		// refreshComments.
		listView.setRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				refreshComments();
			}
		});
		// 评论更多菜单：moreTouchListener 填入菜单项并弹出，作用于 selectedCommentIndex 的评论
		showPopupMenu(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The popup closes first. The row is then read again from DBManager_Comment at
				// selectedCommentIndex.
				popupWindow.dismiss();
				TimeLineItem item = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(selectedCommentIndex);
				String name = ((PopupListAdapter)parent.getAdapter()).getNames().get(position);
				for(Object[] obj : KasGlobalDef.TIMELINE_POPUP_ITEMS)
				{
					// The clicked label is matched against the table to recover its id. Nothing
					// happens when the row is gone.
					if(item != null && obj[0].equals(name))
					{
						switch((Integer)obj[1])
						{
						case 1:
							KasUtil.showUserInfo(context, item.user.userId);
							break;
						case 2:
							replyComment(item);
							break;
						case 3:
						// Ids 3 and 5 both vote on the comment, with id 5 passing true as the up
						// flag. The waiting state is cleared only when a vote request actually
						// started.
						case 5:
							if(handleCommentAction(selectedCommentIndex, obj[1].equals(5)))
							{
								topicAdapterTool.setWaiting(false);
							}
							break;
						case 4:
							shareTimeLineItem(item, Activity_OnlineVideoDetail.class);
							break;
						}
					}
				}
			}
		});
	}
	private VideoNode buildVideoNode(int index)
	{
		// Returns null when there is no topic, when the index is outside players, or when the
		// entry has no URI. Otherwise the node copies the entry's play fields plus the topic's id,
		// image and title.
		VideoNode node = new VideoNode();
		TopicItem topic = channelItem.topic;
		if(topic == null)
		{
			node = null;
		}
		else if(index >= 0 && index < topic.players.size())
		{
			TopicPlayItem play = topic.players.get(index);
			if(play == null || play.uri == null || play.uri.length() == 0)
			{
				node = null;
			}
			else
			{
				node.resolution = play.resolution; 
				node.mstrRemotePlayUri = play.uri;
				node.source = play.source;
				node.length = play.length;
				node.itemId = KasUtil.parseInt(play.id);
				node.name = play.name;
				node.mstrTitle = play.title;
				node.source = play.source;
				node.tag = play.tag ;
				node.extra = play.extra ;
				node.downloadFlag = play.downloadFlag ;
				// "200" is the same item type string this page uses for its shot list, share calls
				// and voted keys.
				node.itemType = "200";
				node.topicId = KasUtil.parseInt(topic.id);
				node.imageUrl = topic.imageUrl;
				node.topicTitle = topic.title;
				// The caller's index is stored as given. buildNodeList later replaces it on a
				// copy.
				node.index = index;
				node.channelId = channelId;
			}
		}
		else
		{
			node = null;
		}
		return node;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		// While the full screen player is shown it handles every key, including back.
		if(fullScreenPlayer != null)
		{
			ret = fullScreenPlayer.onKeyDown(keyCode, event);
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK && barrageLayout != null && barrageLayout.getVisibility() == View.VISIBLE)
		{
			hideBarrageInput(true);
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	private void initEmptyView()
	{
		headerImage = (ImageView)findViewById(R.id.iv_empty);
		statusText = (TextView)findViewById(R.id.tv_empty);
		loadingProgress = (ProgressBar)findViewById(R.id.pv_loading);
		if(headerImage != null)
		{
			headerImage.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the empty-state image retries both the detail and the comment
					// requests. Offline, it shows the no-network status again.
					if(KasUtil.isNetworkAvailable())
					{
						MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START, 0, 0,null));
						SNSManager.getInstance().getTopicWithChannel(channelId, topicId, false);
						CommentManager.getInstance().loadTopicTimeline(channelId, topicId, false);
						isLoadingMore = false;
					}
					else
					{
						showStatus(true, getString(R.string.s_no_wifi));
					}
				}
			});
		}
	}
	/**
	 * 读取 intent 中的 id，并请求详情和评论数据
	 */
	 private void loadIntentData()
	 {
		// Both ids must be non-empty, or the page finishes without making any request.
		channelId = getIntent().getStringExtra("com.jalvebex.video.channelid");
		topicId = getIntent().getStringExtra("com.jalvebex.video.topicid");
		if (channelId != null && channelId.length() > 0 && topicId != null && topicId.length() > 0) {
			if (shareHelper == null) {
				shareHelper = new KasShare(context, Activity_OnlineVideoDetail.class);
			}
			if(downloadSelection == null)
			{
				downloadSelection = new HashMap<Integer, ArrayList<MapData>>();
			}
			// The tool gets the same page type, 46, and shares the KasShare helper with this page.
			topicAdapterTool = new TopicAdapterTool(context, 46, null, shareHelper);
			sensorListener = new GSensorListener(context, new GSensorListener.ScreenChangeListener(){
				@Override
				public void onScreenChanged(boolean gSensor) {
					Configuration newConfig = context.getResources().getConfiguration();
					// The sensor may report the same orientation more than once. Only a real
					// change reaches onOrientationChanged.
					if(lastOrientation != newConfig.orientation){
						lastOrientation = newConfig.orientation;
						onOrientationChanged(gSensor);
				    }
				}
			});
			topicAdapterTool.setSensorListener(sensorListener);
			// A tap on the player's floating barrage control opens the barrage input bar.
			topicAdapterTool.setFloatBarrageClick(new EmbededPlayer.onFloatBarrageClick()
			{
				@Override
				public void onClick() {
					showBarrageInput();
				}
			});
			if (KasUtil.isNetworkAvailable()) {
				// The START message goes out first, so onMsg2 shows the loading state before any
				// reply arrives.
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_START, 0, 0,null));
				SNSManager.getInstance().getTopicWithChannel(channelId, topicId, true);
				CommentManager.getInstance().loadTopicTimeline(channelId, topicId, true);
			}
			else {
				showStatus(true, getString(R.string.s_no_wifi));
			}
			commentAdapterTool = new CommentAdapterTool(this);

		} else {
			finish();
		}
	}

	 /**
	  * 读取评论数据
	  */
	 private void reloadComments()
	 {
			// Skipped while a refresh is running or a load has not finished, so two timeline
			// requests never overlap from here. It puts the loading row in place and then asks for
			// a refresh.
			if(!isRefreshing && commentLoadDone)
			{
				commentAdapter.setState(1,null);
				CommentManager.getInstance().refreshTopicTimeline(channelId, topicId);
			}
	 }
	 /**
	  * 更新评论头的新评论数，count 为 0 时只移除旧的评论头
	  * @param count 新评论数
	  */
	private void updateCommentHeader(int count)
	{
		if(headerView != null && context != null)
		{
			// Any existing view tagged "taglinetitle" is removed first, so repeated calls replace
			// the header instead of stacking copies. With count 0 nothing is added back.
			View vMark = ((ViewGroup)headerView).findViewWithTag("taglinetitle");
			// 移除旧的评论头
			if(vMark != null){
				((ViewGroup)headerView).removeView(vMark);
			}
			if(count > 0)
			{
				View viewTitle = LayoutInflater.from(this).inflate(R.layout.line_title, null);
				int padding = (int) getResources().getDimension(R.dimen.detail_video_margin);
				viewTitle.findViewById(R.id.rl_content).setPadding(padding, 0, padding, 0);
				TextView txtTitle = (TextView)viewTitle.findViewById(R.id.tv_title);
				Drawable dw = getResources().getDrawable(R.drawable.new_line_icon);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				txtTitle.setCompoundDrawables(dw, null, null, null);
				TextView tvCount = (TextView)viewTitle.findViewById(R.id.tv_count);
				Button refreshBtn = (Button)viewTitle.findViewById(R.id.btn_refresh);
				tvCount.setVisibility(View.VISIBLE);
				refreshBtn.setVisibility(View.VISIBLE);
				txtTitle.setText(getString(R.string.str_newline));
				// For example, a count of 3 is formatted by KasUtil.formatCount and placed into
				// the str_reply_count pattern.
				tvCount.setText(String.format(Locale.CHINA, getString(R.string.str_reply_count), KasUtil.formatCount(String.valueOf(count))));
				refreshBtn.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						reloadComments();
					}
				});
				viewTitle.setTag("taglinetitle");
				((ViewGroup)headerView).addView(viewTitle);
			}
		}
	}

	 private void releaseViews()
	 {
		// Called from onDestroy. It detaches the list listeners and drops view and data references
		// so the destroyed page does not keep them.
		topicAdapterTool = null;
		if(listView != null)
		{
			listView.setOnScrollListener(null);
			listView.setRefreshListener(null);
			listView.setOnItemClickListener(null);
		}
		listView = null;
		headerView = null;
		commentAdapter = null;
		channelItem = null;
		viewHolder = null;
		if(episodeTitleViews != null)
		{
			episodeTitleViews.clear();
			episodeTitleViews = null;
		}
		if(episodeListLayout != null)
		{
			episodeListLayout.removeAllViews();
			episodeListLayout = null;
		}
	 }

	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are handled only while this page is current. Types not listed fall through to
		// the base class.
		if(pageType==lastPageIndex)//如果是本页面消息
		{
			switch(msg.getType())
			{
				case TYPE_USERMANAGER_LOGIN:
					// arg1 0 means the login succeeded. arg2 carries the request code given to
					// login: 118 posts the saved comment, 128 replies to the selected comment, and
					// 150 continues a share using the data as its type.
					if(msg.getArg1() == 0)
					{
						switch(msg.getArg2())
						{
							case 118:
								SNSManager.getInstance().addTopicComment(channelItem.id, channelItem.topic.id, commentText);
								break;
							case 128:
								TimeLineItem commentItem = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(selectedCommentIndex);
								replyComment(commentItem);
								break;
							case 150:
								int what = (Integer)msg.getData();
								if(shareHelper != null && topicAdapterTool != null)
								{
									ChannelItem curItem  = channelItem;
									if(curItem != null)
									{
										shareHelper.continueShare(what, KasUtil.parseInt(curItem.id), KasUtil.parseInt(curItem.topic.id), "200", curItem.topic.extraUrl);
									}
								}
								break;
						}
					}
					break;
				// Marks a submission in progress. TYPE_VOTETIMELINE_COMPLETE clears it.
				case TYPE_VOTETIMELINE_START:
					isSubmitting = true;
					break;
				case TYPE_VOTETIMELINE_COMPLETE:
					// On success, the data holds the new good and bad counts as two strings.
					boolean isOK = msg.getArg1() == 0;
					String[] json = null;
					if(msg.getData() != null)
					{
						json = (String[])msg.getData();
					}
					isSubmitting = false;
					if(isOK)
					{
						if(json != null)
						{
							if(selectedTimeLine != null)
							{
								// 投票后数字变化了
								if (selectedTimeLine.goodCount.equals(json[0]) && selectedTimeLine.badCount.equals(json[1]))
								{
									KasLog.d("Activity_OnlineVideoDetail", "same value");
									// When the counts did not change, nothing is saved and the
									// handler returns at once.
									return ;
								}
								else
								{
									KasLog.debug("Activity_OnlineVideoDetail", "good="+json[0]+"  bad="+json[1]);
									selectedTimeLine.goodCount = json[0];
									selectedTimeLine.badCount = json[1];
								}
								// The row is saved into the current comment table and the cursor
								// is refreshed, so the adapter shows the new counts.
								String table = DBManager_Comment.getInstance().getCurrentTable();
								((DBManager_Comment)DBManager_Comment.getInstance()).updateLine(selectedTimeLine, table);
								CommentManager.getInstance().refreshCursor();
								commentAdapter.notifyDataSetChanged();
								// Records the comment, keyed as lineId_lineType, as already voted.
								KasConfigManager.getInstance().switchMap.put(selectedTimeLine.lineId + "_" + selectedTimeLine.lineType, true);
							}
						}
					}
					else
					{
						// Error 4120 is handled like a vote that was already counted: the comment
						// is marked voted and STR_VOTED is shown.
						if(msg.getArg1() == 4120)
						{
							KasConfigManager.getInstance().switchMap.put(selectedTimeLine.lineId + "_" + selectedTimeLine.lineType, true);
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case TYPE_REPLYCOMMENT_COMPLETE:
					// The base class handles the reply result first. This page only adds a success
					// toast.
					super.onMsg2(msg);
					if(msg.getArg1() == 0)
					{
						Toast.makeText(context, R.string.STR_REPLY_MESSAGE_SUCCESS,Toast.LENGTH_SHORT).show();
					}
					break;
				case TYPE_UPDATESNSACCESSINFO:
					// Both share flows need the loaded detail. They send the channel id, topic id,
					// type "200" and the topic's extra URL.
					if(topicAdapterTool != null && channelItem != null)
					{
						forwardToShareWithFlag(msg, KasUtil.parseInt(channelItem.id), KasUtil.parseInt(channelItem.topic.id), "200", channelItem.topic.extraUrl);
					}
					break;
				case TYPE_BONDWEIBO:
					if(topicAdapterTool != null && channelItem != null)
					{
						forwardToShare(msg,KasUtil.parseInt(channelItem.id), KasUtil.parseInt(channelItem.topic.id), "200", channelItem.topic.extraUrl);
					}
					break;
				case TYPE_SNSSHARE_COMPLETE://分享完毕
					forwardToShareClass(msg, Activity_OnlineVideoDetail.class);
					break;
				case TYPE_SHOTMAINLIST_COMPLETE:
					// The arrow shows by default. A successful reply with at least one shot shows
					// the shot row and hides the arrow; any other reply hides the shot row.
					shotListItem = (ShotListItem)msg.getData();
					ImageView arrowTag = ((ImageView)findViewById(R.id.iv_arrow_icon));
					if (arrowTag!=null) {
						arrowTag.setVisibility(View.VISIBLE);
					}
					if(msg.getArg2()==0 && shotListItem!=null){
						if(shotListItem!=null && shotListItem.shots != null && shotListItem.shots.size()>0) {
							headerView.findViewById(R.id.ll_shote).setVisibility(View.VISIBLE);
							updateShotView(shotListItem);
							if(arrowTag!=null){
								arrowTag.setVisibility(View.GONE);
							}
						}else{
							headerView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
						}
					}else{
						headerView.findViewById(R.id.ll_shote).setVisibility(View.GONE);
					}
					break;
				case TYPE_SUBSCRIBE_START:
					Toast.makeText(context, R.string.STR_HOLD_ON,Toast.LENGTH_SHORT).show();
					break;
				case TYPE_SUBSCRIBE_COMPLETE:
					// arg2 0 is success. arg1 1 means subscribed and any other value means
					// unsubscribed. The state is stored as "1" or "0", saved twice through
					// DBManager_Topic, and returned to the caller with result code 151.
					if(msg.getArg2() == 0)
					{
						Toast.makeText(context, R.string.STR_ACTION_SUCCESS,Toast.LENGTH_SHORT).show();
						int subcribeType = msg.getArg1();
						updateSubscribeButton(subcribeType == 1);
						if(subcribeType == 1)
						{
							channelItem.isSubscribed = "1";
						}
						else
						{
							channelItem.isSubscribed = "0";
						}
						((DBManager_Topic)DBManager_Topic.getInstance()).updateTopicAndChannel(channelItem, false);
						((DBManager_Topic)DBManager_Topic.getInstance()).saveChannel(channelItem);
						Intent resultIntent = new Intent();
						resultIntent.putExtra("com.jalvebex.video.issubscribed", channelItem.isSubscribed);
						setResult(151, resultIntent);
					}
					else
					{
						Toast.makeText(context, R.string.str_opt_fail,Toast.LENGTH_SHORT).show();
					}
					break;
				case TYPE_ADDTOPICCOMMENT_START:
					// The progress dialog is keyed by the STR_ADDING text. The completion case
					// below dismisses it by the same text.
					isSubmitting = true;
					showProgress(context.getString(R.string.STR_ADDING));
					break;
				case TYPE_ADDTOPICCOMMENT_COMPLETE:
					isSubmitting = false;
					dismissProgressFor(context.getString(R.string.STR_ADDING));
					int response = msg.getArg2();
					// The input is cleared whatever the outcome, including failures.
					if(commentEdit != null)
					{
						commentEdit.setText("");
					}
					if(response == 0)//评论成功
					{
						reloadComments();	// 刷新评论数和最新评论
					}
					else if(response == 1363)
					{
						if(!inBackground)
						{
							Toast.makeText(context, R.string.STR_SAME_COMMENT,Toast.LENGTH_SHORT).show();
						}
					}
					else if(response == 4336||
							response == 4341)
					{
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID),Toast.LENGTH_SHORT).show();
						}
					}
					else if(response == 1364)
					{
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT),Toast.LENGTH_SHORT).show();
						}
					}
					else if(response == 4337)
					{
						if(!inBackground)
						{
							Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID),Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if(!inBackground)
						{
							Toast.makeText(context, R.string.s_network_busy,Toast.LENGTH_SHORT).show();
						}
					}
					break;
				case TYPE_UPDOWNTOPIC_START:
					// The topic vote puts the player tool into its waiting state until the
					// completion message arrives.
					isVoting = true;
					topicAdapterTool.setWaiting(true);
					break;
				case TYPE_UPDOWNTOPIC_COMPLETE:
					topicAdapterTool.setWaiting(false);
					if(channelItem != null)
					{
						isVoting = false;
						int errStatus = msg.getArg2();
						if(errStatus == 0)
						{
							// The data is read as two Integers, votes then totals. Totals go into
							// topic.icon and votes into topic.upCount before the vote label is
							// redrawn.
							Object obj = msg.getData();
							Integer[] data = null;
							if(obj != null && obj instanceof Integer[])
							{
								data = (Integer[])obj;
							}
							Toast.makeText(context, R.string.STR_VOTE_SUCCESS,Toast.LENGTH_SHORT).show();
							if(data != null)
							{
								int votes = data[0];
								int totals = data[1];
								// 详情页数据更新
								if(channelItem != null)
								{
									channelItem.topic.icon = String.valueOf(totals);
									channelItem.topic.upCount = String.valueOf(votes); // the name the store keeps and the net gives
									((DBManager_Topic)DBManager_Topic.getInstance()).updateTopicAndChannel(channelItem, false);
								}
								updateVoteCount();
							}
							// The topic is recorded as voted under the key topic id plus "_200",
							// both on success and on error 4120.
							KasConfigManager.getInstance().switchMap.put(channelItem.topic.id + "_" + "200", true);
						}
						else if(errStatus == 4120)
						{
							KasConfigManager.getInstance().switchMap.put(channelItem.topic.id +  "_" + "200", true);
							if(!inBackground)
							{
								Toast.makeText(context, R.string.STR_VOTED,Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							if(!inBackground)
							{
								Toast.makeText(context, R.string.s_network_busy,Toast.LENGTH_SHORT).show();
							}
						}
					}
					break;
				case TYPE_TOPICTIMELINE_START:
					KasLog.debug("Activity_OnlineVideoDetail","======TYPE_TOPICTIMELINE_START");
					// A new timeline load has begun. arg1 is taken as the starting row count.
					commentLoadDone = false;
					counter = msg.getArg1();
					break;
				case TYPE_TOPICTIMELINE_DB_READY:
					KasLog.debug("Activity_OnlineVideoDetail","TYPE_TOPICTIMELINE_DB_READY");
					int errCode = msg.getArg2();
					// A failed database step goes through handleLoadError.
					if(errCode != 0)
					{
						handleLoadError(msg);
					}
					else
					{
						// arg1 is the number of rows found. When it is positive and a load-more is
						// running, counter drops by one before the list reloads.
						int iSearchCount=msg.getArg1();
						isLoadEnd=false;
						if(iSearchCount>0)
						{
							if(counter>0)
							{
								if(isLoadingMore)
								{
									counter--;
								}
							}
							CommentManager.getInstance().reloadList();
						}
						else
						{
							commentLoadDone = true;
							isLoadEnd=true;
							refreshListView(counter);
							if(counter>0 )
							{
								KasLog.debug("Activity_OnlineVideoDetail", "iSearchCount == 0 NO DATA any more");
							}
							else
							{
								updateCommentHeader(0);
								commentAdapter.setState(2, getString(R.string.STR_NO_COMMENT_FOUND));
							}
							if(isRefreshing)
							{
								listView.onRefreshComplete();
								isRefreshing = false;
							}
						}
						isLoadingMore = false;
					}
					break;
				case TYPE_TOPICTIMELINE_COMPLETE:
					KasLog.debug("Activity_OnlineVideoDetail","TYPE_TOPICTIMELINE_COMPLETE");
					// arg2 0 is success, and arg1 becomes the row count.
					if(msg.getArg2() == 0)
					{
						isLoadingMore = false;
						counter = msg.getArg1();
						if(counter <= 0)
						{
							KasLog.debug("Activity_OnlineVideoDetail", "=====no comment");
							updateCommentHeader(0);	
							commentAdapter.setState(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
						else
						{
							KasLog.debug("Activity_OnlineVideoDetail", "=====count:"+counter);
							if(!isLoadEnd)
							{
								// A full page of at least 20 rows adds one extra row for the
								// load-more spinner. For example, 20 rows give a count of 21 with
								// row 20 as the spinner, while 7 rows end paging and show 7.
								if(counter >=KasUtil.parseInt("20"))
								{
									counter++;
								}
								else
								{
									isLoadEnd=true;
									KasLog.debug("Activity_OnlineVideoDetail", "END SEARCH");
								}
							}
							refreshListView(counter);
						}
					}
					else
					{
						handleLoadError(msg);
					}
					// Any running pull-to-refresh is closed here, whatever the result.
					if(isRefreshing)
					{
						listView.onRefreshComplete();
						isRefreshing = false;
					}
					commentLoadDone = true;
					break;
				//详情
				case TYPE_TOPICWITHCHANNEL_START:
					showLoading(true);
					break;
				case TYPE_TOPICWITHCHANNEL_COMPLETE:
					// A successful reply with data hides the status view, stores the detail and
					// binds it. Null data shows the no-data status, and an error shows network
					// busy.
					if(msg.getArg2() == 0)
					{
						if(msg.getData() != null)
						{
							showStatus(false, null);
							channelItem = (ChannelItem)msg.getData();
							loadTopicDetail();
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
				case TYPE_GETRELATIVETOPIC_COMPLETE:
					if(msg.getArg2() == 0)
					{
						// After a successful related-topic request, the list is read from the
						// local topic store. setPlayIndex consumes it later.
						pendingTopics = ((DBManager_Topic)DBManager_Topic.getInstance()).loadTopics(channelId, topicId);
					}
					break;
				default:
					super.onMsg2(msg);
					break;
			}
		}
	}
	protected void updateShotView(ShotListItem shotListItem)
	{
		// Fills at most three thumbnails, pic_icon_1 to pic_icon_3, from the first three shots,
		// and ignores any shots after that. The count text is shown only when it parses above
		// zero.
		if (shotItemView != null)
		{
			MarqueeTextView shotvideo_count = (MarqueeTextView) shotItemView
					.findViewById(R.id.tv_shotvideo_count);
			if (shotvideo_count != null)
			{
				if (shotListItem == null)
				{
					shotvideo_count.setText("");
				}
				else
				{
					if (KasUtil.parseInt(shotListItem.count) > 0)
					{
						
						shotvideo_count.setText(KasUtil
								.formatCount(shotListItem.count));
					}
					else
					{
						shotvideo_count.setText("");
					}
					if (shotListItem.shots != null
							&& shotListItem.shots.size() > 0)
					{
						int j = shotListItem.shots.size();
						for (int i = 0; i < j; i++)
						{
							switch (i)
							{
								case 0:
								{
									HttpThumbnailView imageView1 = (HttpThumbnailView) shotItemView
											.findViewById(R.id.pic_icon_1);
									imageView1.setVisibility(View.VISIBLE);
									if (imageView1 != null)
									{
										ShotInfo shotItem = shotListItem.shots
												.get(i);
										if (shotItem != null)
										{
											String strImgUrl = shotItem.imageUrl;
											String strLocalFileName = KasUtil
													.getCacheFilePath(strImgUrl);
											// The page itself, held in context, is passed as the
											// thumbnail display callback, and each image is cached
											// under a file path derived from its URL.
											imageView1
													.loadView(
															strImgUrl,
															(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
															strLocalFileName,
															null,
															null,
															R.drawable.default_thumbnail);
										}
									}
								}
									break;
								case 1:
								{
									HttpThumbnailView imageView2 = (HttpThumbnailView) shotItemView
											.findViewById(R.id.pic_icon_2);
									imageView2.setVisibility(View.VISIBLE);
									if (imageView2 != null)
									{
										ShotInfo shotItem = shotListItem.shots
												.get(i);
										if (shotItem != null)
										{
											String strImgUrl = shotItem.imageUrl;
											String strLocalFileName = KasUtil
													.getCacheFilePath(strImgUrl);
											imageView2
													.loadView(
															strImgUrl,
															(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
															strLocalFileName,
															null,
															null,
															R.drawable.default_thumbnail);
										}
									}
								}
									break;
								case 2:
								{
									HttpThumbnailView imageView3 = (HttpThumbnailView) shotItemView
											.findViewById(R.id.pic_icon_3);
									imageView3.setVisibility(View.VISIBLE);
									if (imageView3 != null)
									{
										ShotInfo shotItem = shotListItem.shots
												.get(i);
										if (shotItem != null)
										{
											String strImgUrl = shotItem.imageUrl;
											String strLocalFileName = KasUtil
													.getCacheFilePath(strImgUrl);
											imageView3
													.loadView(
															strImgUrl,
															(HttpThumbnailViewDispRunnable.IDispThumbnail) context,
															strLocalFileName,
															null,
															null,
															R.drawable.default_thumbnail);
										}
									}
								}
									break;
							}
						}
					}
				}
			}
		}
	}
	/**
	 * 加载详情数据
	 * 1、绘制主体部分
	 * 2、抛消息获取其他数据
	 */
	private void loadTopicDetail()
	{
		// 先渲染头部和单集
		bindTopicHeader();
		// Nothing beyond the header binding runs until a detail has arrived.
		if(channelItem != null)
		{
			// 频道与话题的状态一致时为 "1"，否则为 "0"
			if(relativeFlag == null)
			{
				int subscribeState = KasUtil.parseInt(channelItem.mode);
				int channelState = KasUtil.parseInt(channelItem.topic.mode);
				if(channelState == subscribeState)
				{
					relativeFlag = "1";
				}
				else
				{
					relativeFlag = "0";
				}
			}
			// Requests related topics and the shot list, and stores the topic in the local topic
			// table.
			TopicManager.getInstance().loadRelativeTopics(channelId, topicId,relativeFlag, false);
			SNSManager.getInstance().getShotList(channelItem.topic.id,"200");
			((DBManager_Topic)DBManager_Topic.getInstance()).insertTopicTransaction(channelItem.topic);
		}
		// While comments are still loading, the loading row is shown. Otherwise the rows already
		// counted are shown again, or the no-comment row when there are none.
		if(!commentLoadDone && commentAdapter != null)
		{
			commentAdapter.setState(1,null);
		}
		else
		{
			if(counter > 0)
			{
				refreshListView(counter);
			}
			else
			{
				if(commentAdapter != null)
				{
					commentAdapter.setState(2, getString(R.string.STR_NO_COMMENT_FOUND));
				}
			}
		}
		// Playback starts only on the first detail of a topic. Later detail replies, such as a
		// retry, do not replay.
		if(firstLoad)
		{
			firstLoad = false;
			handler.sendEmptyMessage(1);
		}
	 }
	protected void initShotView()
	{
		// The listener is attached once. It reads channelItem when tapped, so it always uses the
		// current topic.
		if (shotItemView == null)
		{
			shotItemView = (RelativeLayout) headerView
					.findViewById(R.id.rl_shotvideo_item);
			shotItemView.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Opens the shot album for this topic with item type "200" and the topic
					// title.
					Intent intent = new Intent(context,Activity_ShotAlbumVideo.class);
					Bundle bundle = new Bundle();
					bundle.putString("com.jalvebex.video.itemid",
							channelItem.topic.id);
					bundle.putString("com.jalvebex.video.itemtype",
							"200");
					bundle.putString("com.jalvebex.video.videotitle",
							channelItem.topic.title);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
		}
	}
	@Override
	protected void showStatus(boolean bShow, String strText)
	{
		super.showStatus(bShow, strText);
		// An error state hides the bound header's content, title and extra rows when a detail
		// exists. Before any detail, it hides the whole list.
		if(bShow)
		{
			if(viewHolder != null)
			{
				if(viewHolder.posterView != null )
				{
					if(viewHolder.contentLayout.getVisibility() == View.VISIBLE)
					{
						viewHolder.contentLayout.setVisibility(View.GONE);
					}
				}
				if(viewHolder.titleLayout != null)
				{
					viewHolder.titleLayout.setVisibility(View.GONE);
				}
				if(viewHolder.titleText != null)
				{
					viewHolder.titleLayout.setVisibility(View.GONE);
				}
				if(viewHolder.extraLayout != null)
				{
					viewHolder.extraLayout.setVisibility(View.GONE);
				}
			}
			else
			{
				if(listView != null)
				{
					listView.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// Clearing the status makes the list visible again if it was hidden.
			if(listView != null && listView.getVisibility() != View.VISIBLE)
			{
				listView.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 绑定头部信息
	 */
	private void bindTopicHeader()
	{
		if(channelItem != null)
		{
			if(headerView != null && headerView.getVisibility() != View.VISIBLE)
			{
				headerView.setVisibility(View.VISIBLE);
			}
			// The first bind builds the player views inside detailContainer and wires both play
			// controls. Later binds only refresh the info, shots, votes and episode list.
			if(viewHolder == null)
			{
				viewHolder = new TopicAdapterTool.ViewHolder();
				topicAdapterTool.initViews(viewHolder, detailContainer);
				topicAdapterTool.bindView(viewHolder, channelItem , 0);
				viewHolder.contentLayout.setVisibility(View.VISIBLE);
				viewHolder.playButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v) 
					{
						playCurrentTopic();
					} 
				});
				if(viewHolder.playIcon != null)
				{
					viewHolder.playIcon.setVisibility(View.VISIBLE);
					viewHolder.playIcon.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							playCurrentTopic();
						}
					});
				}
			}
			updateTopicInfo();
			initShotView();
			updateVoteCount();
			buildEpisodeList();
		}
	}
	private void playCurrentTopic()
	{
		// 播放当前选中的单集，未选中时播放第一集
		if(topicAdapterTool == null || viewHolder == null || channelItem == null)
		{
			return ;
		}
		// An index of -1 or 0 plays the first episode. For example, a playingIndex of 3 plays
		// entry 3 and rebinds the header at entry 3.
		topicAdapterTool.play(viewHolder.playButton, null, channelItem,  playingIndex > 0 ? playingIndex : 0);
		topicAdapterTool.bindView(viewHolder, channelItem, playingIndex > 0 ? playingIndex: 0);
	}
	/**
	 * 更新标题、简介和播放计数
	 */
	private void updateTopicInfo()
	{
		if(channelItem != null)
		{
			setTitleText(channelItem.topic.title);
			// A blank or whitespace-only description hides the description view.
			if(channelItem.topic.desc != null && channelItem.topic.desc.trim().length() > 0)
			{
				if(descText != null)
				{
					descText.setText(channelItem.topic.desc);
					descText.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(descText != null)
				{
					descText.setVisibility(View.GONE);
				}
			}
			if(playCountText != null)
			{
				// Builds "(n/total)" from the playing index. With 12 players and index -1 this
				// gives "(1/12)", and with index 4 it gives "(5/12)". A play count taken from
				// topic.subTitle is appended when it parses above zero.
				StringBuilder sb = new StringBuilder("(");
				sb.append(playingIndex >= 0 ? playingIndex + 1 : 1);
				sb.append("/"+channelItem.topic.players.size()+")");
				if(KasUtil.parseInt(channelItem.topic.subTitle) > 0)
				{
					sb.append(getString(R.string.str_topic_play_count, KasUtil.formatCount(channelItem.topic.subTitle)));
				}
				playCountText.setText(sb.toString());
			}
			// The bottom bar that showLoading hid is shown again once the detail is bound.
			if(commentEdit != null && commentEdit.getVisibility() != View.VISIBLE)
			{
				commentEdit.setVisibility(View.VISIBLE);
			}
			if(shareButton != null && shareButton.getVisibility() != View.VISIBLE)
			{
				shareButton.setVisibility(View.VISIBLE);
			}
			if(downloadButton != null && downloadButton.getVisibility() != View.VISIBLE)
			{
				downloadButton.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * 显示单集列表
	 */
	private void buildEpisodeList()
	{
		// Does nothing when the topic has no players, so the arrow stays hidden.
		if(channelItem == null ||
				channelItem.topic == null ||
				channelItem.topic.players == null ||
				channelItem.topic.players.size() <= 0)
		{
			return;
		}
		if(expandIcon != null)
		{
			expandIcon.setVisibility(View.VISIBLE);
			expandIcon.setImageResource(R.drawable.detail_expand_n);
			findViewById(R.id.rl_title_count).setBackgroundResource(R.drawable.all_bg_shape_select);
		}
		// The list is rebuilt from scratch on each call, replacing any views from an earlier
		// topic.
		if(episodeTitleViews != null)
		{
			episodeTitleViews.clear();
			episodeTitleViews = null;
		}
		episodeTitleViews = new ArrayList<TextView>(channelItem.topic.players.size());
		if(episodeListLayout != null)
		{
			episodeListLayout.removeAllViews();
		}
		LayoutInflater inflater = LayoutInflater.from(this);
		for(int i = 0; i < channelItem.topic.players.size(); i++)
		{
			View view = inflater.inflate(R.layout.video_play_status_layout, null);
			TextView textView = (TextView)view.findViewById(R.id.tv_title);
			textView.setBackgroundResource(R.drawable.topic_detail_video_item_selector);
			textView.setTextColor(getResources().getColor(R.color.channel_item_text_nomal));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.channel_item_desc_text));
			Drawable dw = context.getResources().getDrawable(R.drawable.detail_video_icon);
			dw.setBounds(0, 0, dw.getMinimumWidth(),dw.getMinimumHeight());
			textView.setCompoundDrawables(dw, null, null, null);
			textView.setText(channelItem.topic.players.get(i).title);
			textView.setClickable(true);
			textView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The row's tag is its player index. Tapping the episode already playing does
					// nothing, and any other row is handed to the player tool.
					int tag = (Integer)v.getTag();
					if(tag != playingIndex)
					{
						topicAdapterTool.playEpisode(tag, viewHolder.playButton, channelItem);
					}
				}
			});
			textView.setTag(i);
			episodeTitleViews.add(textView);
			ImageButton btn = (ImageButton)view.findViewById(R.id.ib_more);
			btn.setVisibility(View.GONE);
			ImageButton btn1 = (ImageButton)view.findViewById(R.id.ib_video_source);
			btn1.setVisibility(View.GONE);
			episodeListLayout.addView(view);
			View vMark = new View(this);
			vMark.setBackgroundColor(getResources().getColor(R.color.detail_diliver_grey));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
			// A 1px divider follows each episode row.
			episodeListLayout.addView(vMark, params);
			
		}
		// The rebuilt list starts closed. The title row opens it.
		if(episodeListLayout != null)
		{
			episodeListLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 设置播放集
	 * @param index index
	 */
	public void setPlayIndex(final int index)
	{
		KasLog.d("Activity_OnlineVideoDetail", "setVideoPlayIndex index  = "+index);
		// When the index equals playingIndex, when there are no episode views or context, or when
		// the index is negative or greater than the episode count, the index is only stored. An
		// index equal to the count passes this check.
		if(!(index == playingIndex
				|| episodeTitleViews == null || context == null ||
				index < 0 || index > episodeTitleViews.size()))
		{
			// The previous row gets the normal icon back before a new one is marked.
			if(playingIndex >= 0)
			{
				Drawable dw = context.getResources().getDrawable(R.drawable.detail_video_icon);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				episodeTitleViews.get(playingIndex).setCompoundDrawables(dw, null, null, null);
			}
			// An index equal to the episode count means playback ran past the last episode. For
			// example, with 5 episodes, index 5 moves on to the first pending related topic.
			if(index == episodeTitleViews.size())
			{
				// 拿pendingTopics处理
				if(pendingTopics != null)
				{
					TopicItem topic = pendingTopics.get(0);
					// A topic from the same channel replaces the current topic. Otherwise
					// channelItem is dropped until the new detail arrives.
					if(channelItem.id.equals(topic.channelId))
					{
						channelItem.topic = topic;
					}
					else
					{
						channelItem = null;
					}
					pendingTopics = null;
					// All per-topic state is reset and firstLoad is set, so the new detail starts
					// playing. Detail and comments are then requested for the new ids.
					playingIndex = -1;
					topicId = topic.id;
					channelId = topic.channelId;
					if(topicAdapterTool != null)
					{
						topicAdapterTool.reset();
					}
					firstLoad = true;
					if(KasUtil.isNetworkAvailable())
					{
						showLoading(true);
						SNSManager.getInstance().getTopicWithChannel(channelId, topicId, false);
						CommentManager.getInstance().loadTopicTimeline(channelId, topicId, false);
						isLoadingMore = false;
					}
				}
				else
				{
					// With no related topic to move to, the page goes back to having no episode
					// selected.
					playingIndex = -1;
				}
			}
			else
			{
				// A normal index marks that row as playing and rewrites the count label in the
				// same "(n/total)" form as updateTopicInfo.
				Drawable dw = context.getResources().getDrawable(R.drawable.topic_detail_video_playing_icon);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				episodeTitleViews.get(index).setCompoundDrawables(dw, null,null, null);

				if(playCountText != null)
				{
					StringBuilder sb = new StringBuilder("(");
					sb.append(index >= 0 ? index + 1 : 1);
					sb.append("/"+channelItem.topic.players.size()+")");
					if(KasUtil.parseInt(channelItem.topic.subTitle) > 0)
					{
						sb.append(getString(R.string.str_topic_play_count, KasUtil.formatCount(channelItem.topic.subTitle)));
					}
					playCountText.setText(sb.toString());
				}
				playingIndex = index;
			}
		}
		else
		{
			playingIndex = index;
		}
	}
	@Override
	protected void showLoading(boolean bShow)
	{
		// With a bound detail, as when switching topics, the header stays visible with the title.
		// The list shows its loading row, and the bottom bar is hidden until updateTopicInfo shows
		// it again.
		if(viewHolder != null && channelItem != null)
		{
			topicAdapterTool.bindView(viewHolder, channelItem , 0);
			if(viewHolder.moreLayout != null)
			{
				viewHolder.moreLayout.setVisibility(View.GONE);
			}
			if(viewHolder.titleLayout != null)
			{
				viewHolder.titleLayout.setVisibility(View.VISIBLE);
			}
			if(viewHolder.titleText != null)
			{
				viewHolder.titleText.setText(channelItem.topic.title);
				viewHolder.titleText.setVisibility(View.VISIBLE);
			}
			if(viewHolder.extraLayout != null)
			{
				viewHolder.extraLayout.setVisibility(View.GONE);
			}
			if(listView != null)
			{
				listView.setVisibility(View.VISIBLE);
				commentAdapter.setState(1,null);
			}
			if(commentEdit != null && commentEdit.getVisibility() == View.VISIBLE)
			{
				commentEdit.setVisibility(View.GONE);
			}
			if(shareButton != null && shareButton.getVisibility() == View.VISIBLE)
			{
				shareButton.setVisibility(View.GONE);
			}
			if(downloadButton != null && downloadButton.getVisibility() == View.VISIBLE)
			{
				downloadButton.setVisibility(View.GONE);
			}
		}
		else
		{
			// Before any detail, the base loading view is shown and the list stays hidden.
			if(listView != null)
			{
				super.showLoading(bShow);
				listView.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 判断更新订阅按钮
	 * @param isSubscribe 是否订阅
	 */
	private void updateSubscribeButton(boolean isSubscribe)
	{
		if(channelItem != null)
		{
			// A subscribed channel shows a disabled "already subscribed" label with no icon.
			// Otherwise the button is clickable and shows the subscribe icon.
			if(isSubscribe)
			{
				viewHolder.subscribeButton.setClickable(false);
				viewHolder.subscribeButton.setEnabled(false);
				viewHolder.subscribeButton.setCompoundDrawables(null, null, null, null);
				viewHolder.subscribeButton.setTextColor(context.getResources().getColor(R.color.channel_item_subcribe_text));
				viewHolder.subscribeButton.setText(context.getResources().getString(R.string.str_subscribe_already));
			}
			else
			{
				Drawable dw = context.getResources().getDrawable(R.drawable.channel_subscribe_entrance_icon);
				dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
				viewHolder.subscribeButton.setClickable(true);
				viewHolder.subscribeButton.setEnabled(true);
				viewHolder.subscribeButton.setCompoundDrawables(dw, null, null, null);
				viewHolder.subscribeButton.setTextColor(context.getResources().getColor(R.color.channel_item_text_nomal));
				viewHolder.subscribeButton.setText(context.getResources().getString(R.string.str_subscribe));
			}
		}
	}
	private void updateVoteCount()
	{
		// Blank counts are replaced with "0" in the topic itself, so later formatting and saving
		// see a number.
		if (channelItem.topic.icon.trim().equals("")) {
			channelItem.topic.icon = "0";
		}
		if (channelItem.topic.upCount.trim().equals("")) {
			channelItem.topic.upCount = "0";
		}
		upText.setText(KasUtil.formatCount(channelItem.topic.upCount));
	}

	 //加载出错 
	 private void handleLoadError(IMsg msg)
	 {
		// A counter of 0 or less means the first page failed. String data is shown as the hint.
		// Codes 501 to 504 and 1001 show no-network or network-busy depending on the connectivity
		// flags, and other codes show no-data.
		if (counter<=0) {
			Object pData = msg.getData();
			if (pData != null && pData instanceof String) {
				commentAdapter.setState(2, (String)pData);
			} else {
				int errCode = msg.getArg2();
				if(errCode == 504
						|| errCode == 503
						|| errCode == 501
						|| errCode == 502
						|| errCode == 1001)
				{	
					if (!KasConfigManager.getInstance().wifiConnected && !KasConfigManager.getInstance().mobileConnected) {
						commentAdapter.setState(2, getString(R.string.s_no_wifi));
					}
					else {
						commentAdapter.setState(2, getString(R.string.s_network_busy));
					}
				} 
				else {
					commentAdapter.setState(2, getString(R.string.STR_NO_DATA));
				}
			}
			updateCommentHeader(0);
		}
		else
		{
			// A later page failed: the loaded rows stay, a toast is shown unless in the
			// background, and the list steps back one row from the first visible position.
			KasLog.info("Activity_OnlineVideoDetail", "next page time out");
			if(!inBackground)
				Toast.makeText(this, getString(R.string.s_network_busy), Toast.LENGTH_SHORT).show();
			int tmpCurFocusItem = listView.getFirstVisiblePosition();
			listView.setSelection(tmpCurFocusItem-1);
			isLoadingMore = false;//reset load more status
			isWaitingScroll = false;
		}
		// Every failure ends a running refresh and marks the load as finished, so reloadComments
		// can run again.
		if(isRefreshing)
		{
			listView.onRefreshComplete();
			isRefreshing = false;
		}
		commentLoadDone = true;
	 }
	private void refreshListView(int count)
	{
		KasLog.debug("Activity_OnlineVideoDetail", "=============refreshListView count=" +count);
		// Needs a detail with a non-blank topic id. A count of zero or less leaves the adapter as
		// it is.
		if(commentAdapter != null 	&&
				channelItem != null		&&
				channelItem.topic != null	&&
				channelItem.topic.id.trim().length() != 0)
		{
			if(count > 0)
			{
				// Switches back to comment mode, redraws the new-comment header from the database
				// count, then sets the row count.
				commentAdapter.setMode(0);
				commentCount = ((DBManager_Comment)DBManager_Comment.getInstance()).getNewCommentCount(topicId, "200");
				updateCommentHeader(commentCount);
				commentAdapter.setCount(count);
				commentAdapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * 动态评论列表 投票
	 * @param position index
	 * @param next 是否顶
	 * @return true 处理成功 false 处理失败
	 */
	private boolean handleCommentAction(int position, boolean next)
	{
		// Returns true only when KasUtil.voteTimeline reports that it started. It returns false
		// while a topic vote is running or when the row is missing. Callers then clear the player
		// tool's waiting state.
		boolean result = true;
		if(isVoting)
		{
			KasLog.d("Activity_OnlineVideoDetail", "waiting vote");
			result = false;
		}
		else
		{
			selectedTimeLine = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(position);
			if(selectedTimeLine == null)
			{
				result = false;
			}
			else
			{
				result = KasUtil.voteTimeline(context, next, selectedTimeLine.lineId, selectedTimeLine.lineType);
			}
		}
		return result;
	}
	/**
	 * 回复评论
	 * @param item 被回复的评论
	 */
	private boolean replyComment(TimeLineItem item)
	{
		// Returns true only when it has started a login under request code 128. onMsg2 calls back
		// into this method once that login succeeds. Every other path returns false.
		boolean res = true;
		if(item == null)
		{
			res = false;
		}
		else
		{
			if(KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if(lm != null)
				{
					if(!lm.isLoggedIn())
					{
						lm.login(false, 128, context);
						return true;
					}
					else
					{
						// The reply text starts with STR_REPLY, the author's nickname and a colon,
						// and is passed to addComment for this comment.
						StringBuilder builder = new StringBuilder(context.getString(R.string.STR_REPLY));
						builder.append(item.user.nickName);
						builder.append(":");
						addComment(item.lineId, item.lineType, null, null, builder.toString());
					}
				}
			}
			else
			{
				Toast.makeText(context, context.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
			res = false;
		}
		return res;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		KasLog.debug("Activity_OnlineVideoDetail", "==============onScrollStateChanged");
		// Scroll state handling is left to the base class.
		onListScrollState(view, scrollState);
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		// isAtListEnd comes from the base class. Reaching the end marks a load-more in progress
		// and asks for the next page.
		if(isAtListEnd(view))
		{
			isLoadingMore = true;
			loadNextComments();
		}
	}
	/**
	 * 滑倒底加载下一页
	 */
	private void loadNextComments()
	{
		// Online, the next page is requested and the outcome arrives as timeline messages.
		if(KasUtil.isNetworkAvailable())
		{
			CommentManager.getInstance().loadMoreTopicTimeline(channelId, topicId);
		}
		else
		{
			// Offline with rows already loaded, counter drops by one while a load-more is running
			// and the list is redrawn. Offline with nothing loaded, the error row shows no
			// network.
			if(counter > 0)
			{
				if(isLoadingMore)
				{
					counter --;
				}
				refreshListView(counter);
			}
			else
			{
				commentAdapter.setState(2, context.getString(R.string.s_no_available_network));
			}
			isLoadingMore = false;//如果不是正确的翻页也要清除标志
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 刷新评论
	 */
	private void refreshComments() 
	{
		// A second pull during a refresh only closes the indicator.
		if (isRefreshing) {
			listView.onRefreshComplete();
		} 
		else 
		{
			// The flag is set before the request. Offline, it is cleared at once and the indicator
			// closed.
			isRefreshing = true;
			if (KasUtil.isNetworkAvailable()) {
				CommentManager.getInstance().refreshTopicTimeline(channelId, topicId);
			}
			else {
				Toast.makeText(context, R.string.s_no_available_network,Toast.LENGTH_SHORT).show();
				isRefreshing = false;
				listView.onRefreshComplete();
			}
			// The player tool is reset on every new refresh, online or offline.
			if(topicAdapterTool != null)
			{
				topicAdapterTool.reset();
			}
		}
	}
	@Override
	public void onRefresh()
	{
		refreshComments();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions 0 and 1 are not comment rows here. Comment rows start at 2, so position - 2
		// indexes the comment table. Taps are ignored while the adapter shows a status row.
		if(position > 1 && commentAdapter.getMode() == 0)
		{
			TimeLineItem item = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(position - 2);
			KasUtil.openTimeLine(context, item);
		}
	}
	@Override
	protected void onDestroy()
	{
		// releaseViews runs after the base class's teardown, followed by clearing the download
		// selections.
		super.onDestroy();
		releaseViews();
		if(downloadSelection != null)
		{
			downloadSelection.clear();
			downloadSelection = null;
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
			case R.id.btn_share:
				// Share needs the loaded detail. The local share image path is derived from the
				// topic image URL.
				if (shareHelper != null && channelItem != null) {
					String sharePath = KasUtil.getSharePath(channelItem.topic.imageUrl);
					shareHelper.showPageShareDialog(channelItem.id, channelItem.topic.id, "200", channelItem.topic.extraUrl, channelItem.topic.title, channelItem.topic.desc, sharePath, channelItem.topic.imageUrl);
				}
				break;
			case R.id.btn_submit:
				submitComment();
				break;
			case R.id.btn_download:
				downloadEpisodes();
				break;
			case R.id.tv_down:
				topicAdapterTool.vote(channelItem, false);
				break;
			case R.id.tv_up:
				topicAdapterTool.vote(channelItem, true);
				break;
		}
	}

	/**
	 * 构建当前页的下载选择，默认未选中(2)，再按下载中(3)、P2P 源(4/5)、不支持下载(6)标记
	 */
	protected void buildDownloadSelection(int count)
	{
		if(KasConfigManager.getInstance().groupMap == null)
		{
			KasConfigManager.getInstance().groupMap = new HashMap<Integer, ArrayList<Integer>>();
		}
		ArrayList<Integer> list = null;
		// groupMap holds, per topic id, the ids of episodes already downloading. A missing map is
		// created empty first.
		boolean contains = KasConfigManager.getInstance().groupMap.containsKey(KasUtil.parseInt(topicId));
		if(contains)
		{
			list = KasConfigManager.getInstance().groupMap.get(KasUtil.parseInt(topicId));
		}
		// A page's list is created only once, with every row unselected (2). Rows that match none
		// of the checks below keep their state, so choices already made survive reopening the
		// dialog.
		if(!downloadSelection.containsKey(currentPage))
		{
			ArrayList<MapData> listMap = new ArrayList<MapData>();
			for(int i = 0; i < count; i++)
			{
				listMap.add(new MapData(2));
			}
			downloadSelection.put(currentPage, listMap);
		}
		for(int i = 0; i < count; i++)
		{
			TopicPlayItem play = channelItem.topic.players.get(i);
			if(play != null)
			{
				// Checks run in order: already downloading (3), P2P type 2 (4), P2P type 3 (5),
				// then a non-zero downloadFlag (6). The first match wins.
				if(list != null && list.size() > 0 && list.contains(KasUtil.parseInt(play.id)))//下载中
				{
					ArrayList<MapData> listItem = downloadSelection.get(currentPage);
					if(listItem != null)
					{
						listItem.set(i, new MapData(3));
					}
				}
				else if(KasUtil.getP2pType(play.url) == 2) // p2p支持
				{
					ArrayList<MapData> listItem = downloadSelection.get(currentPage);
					if(listItem != null)
					{
						listItem.set(i, new MapData(4));
					}
				}
				else if(KasUtil.getP2pType(play.url) == 3) // p2p支持
				{
					ArrayList<MapData> listItem = downloadSelection.get(currentPage);
					if(listItem != null)
					{
						listItem.set(i, new MapData(5));
					}
				} 
				else if(play.downloadFlag != 0) // 是否支持下载
				{
					ArrayList<MapData> listItem = downloadSelection.get(currentPage);
					if(listItem != null)
					{
						listItem.set(i, new MapData(6));
					}
				}
			}
		}
		// Brings the select-all box and the confirm label in line with the rebuilt states.
		updateDownloadCheckState();
	}

	private void downloadEpisodes()
	{
		// Does nothing when the topic has no episodes.
		if(channelItem == null ||
				channelItem.topic == null ||
				channelItem.topic.players == null ||
				channelItem.topic.players.size() <= 0)
		{
			return;
		}

		LoginManager lm = LoginManager.getInstance();
		// A logged-out user is sent to log in under request code 139, and the dialog is not
		// opened.
		if(lm != null && !lm.isLoggedIn())
		{
			lm.login(false, 139, context);
			topicAdapterTool.setWaiting(false);
			return;
		}
		final int videoCount = channelItem.topic.players.size();
		// Number of dialog pages. If pageSize were 20, 45 videos would give 2 full pages plus 1,
		// so 3 pages.
		final int pageTotal = videoCount / pageSize + (videoCount % pageSize == 0 ? 0 : 1);
		if(episodeDialog == null)
		{
			episodeDialog = new Dialog(context, R.style.Theme_Dialog_Alert);
			// Cancelling the dialog, like the cancel button, drops every selection.
			episodeDialog.setOnCancelListener(new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					if(downloadSelection != null)
					{
						downloadSelection.clear();
					}
				}
			});
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View theView = inflater.inflate(R.layout.listdialog, (ViewGroup)findViewById(R.id.root));
			dialogTitle = (TextView)theView.findViewById(R.id.tv_dlg_title);
			Button btn_descend = (Button)theView.findViewById(R.id.btn_descend);
			if(btn_descend!=null){
				btn_descend.setVisibility(View.GONE);
			}
			RelativeLayout rl_gallery=(RelativeLayout)theView.findViewById(R.id.rl_gallery);
			rl_gallery.setVisibility(View.GONE);
			Button btnCancel = (Button)theView.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					episodeDialog.dismiss();
					if(downloadSelection != null)
					{
						downloadSelection.clear();
					}
				}
			});
			Button btnConfirm = (Button)theView.findViewById(R.id.btn_confirm);
			btnConfirm.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int nSelectedCount = 0;
					// Counts selected rows (state 1) across all pages. With none selected, a toast
					// is shown and the dialog stays open.
					Iterator<Map.Entry<Integer, ArrayList<MapData>>> iter = downloadSelection.entrySet().iterator();
					while (iter.hasNext())
					{
						Map.Entry<Integer, ArrayList<MapData>> entry = iter.next();
						ArrayList<MapData> list = entry.getValue();
						for(MapData data : list)
						{
							if(data.state == 1)// 已选中
							{
								nSelectedCount++;
							}
						}
					}
					if(nSelectedCount == 0)
					{
						Toast.makeText(context, R.string.str_nodownload_selected, Toast.LENGTH_SHORT).show();
					}
					else
					{
						episodeDialog.dismiss();
						startDownload(downloadSelection, nSelectedCount);
					}
				}
			});

			CheckBox cbAllSelected = (CheckBox)theView.findViewById(R.id.cb_allcheck);
			cbAllSelected.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// Select-all changes only rows in state 1 or 2 on the current page. Rows in
					// states 3 to 6 keep their marks.
					boolean bSelected = ((CheckBox)v).isChecked();
					ArrayList<MapData> list = downloadSelection.get(currentPage);
					if(list == null || list.size() == 0)
					{
						return;
					}
					if(bSelected) //全部选中
					{
						for(int i = 0; i< list.size(); i++)
						{
							MapData data = list.get(i);
							if(data.state != 3 && data.state!=4 && data.state!=5&& data.state!=6){// 可选状态
								data.state = 1;
							}
							list.set(i, data);
						}
						downloadSelection.put(currentPage, list);
					}
					else //不选中
					{
						for(int i = 0; i< list.size(); i++)
						{
							MapData data = list.get(i);
							if(data.state != 3 && data.state!=4 && data.state!=5&& data.state!=6){// 可选状态
								data.state = 2;
							}
							list.set(i, data);
						}
						downloadSelection.put(currentPage, list);
					}
					contentAdapter.notifyDataSetChanged();
					updateDownloadButton();
				}});
			contentAdapter = new ContentAdapter(context);
			episodeListView = (ListView)theView.findViewById(R.id.lv_content);
			episodeListView.setAdapter(contentAdapter);
			RelativeLayout rlayout = (RelativeLayout)theView.findViewById(R.id.rl_empty);
			episodeListView.setEmptyView(rlayout);
			episodeDialog.setContentView(theView);
		}
		// These controls are shown on every opening, and the title gives the total episode count.
		episodeDialog.findViewById(R.id.btn_confirm).setVisibility(View.VISIBLE);
		episodeDialog.findViewById(R.id.cb_allcheck).setVisibility(View.VISIBLE);
		episodeDialog.findViewById(R.id.iv_line).setVisibility(View.VISIBLE);
		episodeDialog.findViewById(R.id.iv_line2).setVisibility(View.VISIBLE);
		dialogTitle.setText(getResources().getString(R.string.str_album_selections_download)+ " " + String.format(getResources().getString(R.string.str_album_total_episodes), channelItem.topic.players.size()));
		episodeListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Ignores rows outside the player list.
				if(channelItem == null ||
						channelItem.topic == null ||
						channelItem.topic.players == null ||
						channelItem.topic.players.size() <= position)
				{
					return;
				}
				ArrayList<MapData> list = downloadSelection.get(currentPage);
				MapData data = list.get(position);
				// Rows in states 6, 3, 4 and 5 cannot be chosen, and each shows its own toast.
				if(data.state == 6) // 不支持下载
				{
					Toast.makeText(context, R.string.str_video_cannotdownload, Toast.LENGTH_SHORT).show();
				}
				else if(data.state == 3) // 已在下载列表
				{
					Toast.makeText(context, R.string.str_double_download_check, Toast.LENGTH_SHORT).show();
				}
				else if(data.state == 4) // P2P支持 不支持选择下载
				{
					Toast.makeText(context, R.string.str_not_support_p2p, Toast.LENGTH_SHORT).show();
				}
				else if(data.state == 5) // P2P辅助进程支持 不支持选择下载
				{
					Toast.makeText(context, R.string.str_not_support_p2p_sys, Toast.LENGTH_SHORT).show();
				}
				else
				{
					// The row's player URL is stored as the preferred source before toggling
					// between selected and unselected.
					data.sourceName = channelItem.topic.players.get(position).url;
					if(data.state == 1)
					{
						data.state = 2;
					}
					else
					{
						data.state = 1;
					}
					list.set(position, data);
					downloadSelection.put(currentPage, list);
					contentAdapter.notifyDataSetChanged();
					updateDownloadCheckState();
				}
			}

		});
		// Every page except the last shows pageSize rows. For example, with 45 videos, pageSize 20
		// and the last page current, 45 - 2 × 20 = 5 rows.
		int current = pageSize;
		if(currentPage == pageTotal)
		{
			current = videoCount-(currentPage-1)*pageSize;
		}
		// States are built before the dialog shows, so the adapter binds rows with states already
		// in place.
		buildDownloadSelection(current);
		if(!episodeDialog.isShowing())
		{
			episodeDialog.show();
		}
		contentAdapter.setCount(current);
		contentAdapter.notifyDataSetChanged();
	}
	protected int startDownload(HashMap<Integer, ArrayList<MapData>> data, int count)
	{
		// Returns 0 only when the confirmation is shown straight away. Every path that first shows
		// a warning returns -1, even if the user then goes on.
		int nRet=-1;
		KasLog.info("Activity_OnlineVideoDetail", "downloadList");
		// Checked in order: cache disabled, then no network at all, then mobile-only with a prompt
		// needed, then free space at the download path.
		if (!KasConfigManager.getInstance().cacheEnabled)
		{
			new AlertDialog.Builder(context).setTitle(R.string.str_dialog_warning_title)
					.setMessage(R.string.str_insert_sdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
		}
		else if (!KasConfigManager.getInstance().wifiConnected
				&& !KasConfigManager.getInstance().mobileConnected)
		{
			new AlertDialog.Builder(context)
					.setTitle(
							context.getText(R.string.str_dialog_warning_title))
					.setMessage(context.getText(R.string.r_e_code_undefined))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog,
										int which)
								{
								}
							}).create().show();
		}
		else if (KasUtil.needMobilePrompt()
				&& !KasConfigManager.getInstance().wifiConnected
				&& KasConfigManager.getInstance().mobileConnected)
		{
			new AlertDialog.Builder(context)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.str_open_3G_connection))
					.setPositiveButton(R.string.str_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
									// Agreeing to download over mobile data clears
									// KasConfigManager's enabled flag, then shows the
									// confirmation.
									KasConfigManager.getInstance().enabled = false;
									showDownloadConfirm(data, count);
								}
							})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog,
										int whichButton)
								{
								}
							}).create().show();// 创建并显示
		}
		else
		{
			long lLeft = KasUtil.getFreeSpace(SharedPreference_Manager.getInstance().getDownloadPath(),
					10000000L);
			// A free-space result of 0 or less shows a storage warning. Its OK button still goes
			// on to the confirmation.
			if (lLeft <= 0)
			{
				KasLog.d("Activity_OnlineVideoDetail", "Error: Memory full!");
				String sDiffRate = String.format(getString(R.string.STR_STORAGE_NOTIFY), 10);
				new AlertDialog.Builder(context)
						.setCancelable(false)
						.setIcon(R.drawable.alert_dialog_icon)
						.setTitle(getString(R.string.app_name))
						.setMessage(sDiffRate)
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
										showDownloadConfirm(data, count);
									}
								})
						.setNegativeButton(R.string.str_cancel,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
											int whichButton)
									{
									}
								}).create().show();// 创建并显示
			}
			else
			{
				showDownloadConfirm(data, count);
				nRet = 0;
			}
		}
		return nRet;
	}
	/**
	 * 显示下载确认
	 * @param data 数据源
	 * @param count 个数
	 */
	protected int showDownloadConfirm(final HashMap<Integer, ArrayList<MapData>> data,final int count)
	{
		// The message states how many episodes will be queued. OK runs DownloadListTask on the
		// whole selection map.
		String downloadMsg = String.format(getString(R.string.str_check_downloadlist), count);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
		.setTitle(this.getText(R.string.str_dialog_warning_title))
		.setMessage(downloadMsg)
		.setPositiveButton(
			R.string.alert_dialog_ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					DownloadListTask task = new DownloadListTask();
					task.execute(data);
				}
			})
		.setNegativeButton(
			R.string.alert_dialog_cancel,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
		builder.show();
		return 0;
	}
	private void updateDownloadCheckState()
	{
		ArrayList<MapData> listMap = downloadSelection.get(currentPage);
		// Counts rows on the current page that are not unselected. For example, states 1, 1, 6, 3
		// check the select-all box, and any row in state 2 unchecks it.
		int nCount = 0;
		for(MapData data : listMap)
		{
			if(data.state != 2)
			{
				nCount++;
			}
		}
		if(nCount == listMap.size())
		{
			CheckBox cbBox = (CheckBox)episodeDialog.findViewById(R.id.cb_allcheck);
			cbBox.setChecked(true);
		}
		else
		{
			CheckBox cbBox = (CheckBox)episodeDialog.findViewById(R.id.cb_allcheck);
			cbBox.setChecked(false);
		}
		updateDownloadButton();
	}
	private void updateDownloadButton()
	{
		// The confirm label shows the selected total across all pages. For example, three selected
		// rows show the download text followed by "(3)".
		int nSelectedCount = 0;
		Iterator<Map.Entry<Integer, ArrayList<MapData>>> iter = downloadSelection.entrySet().iterator();
		while (iter.hasNext())
		{
			Map.Entry<Integer, ArrayList<MapData>> entry = iter.next();
			ArrayList<MapData> list = entry.getValue();
			for(MapData data : list)
			{
				if(data.state == 1)// 已选中
				{
					nSelectedCount++;
				}
			}
		}
		if(nSelectedCount > 0)
		{
			StringBuilder sb = new StringBuilder(getString(R.string.str_download_video));
			sb.append("(");
			sb.append(nSelectedCount);
			sb.append(")");
			Button btnConfirm = (Button)episodeDialog.findViewById(R.id.btn_confirm);
			btnConfirm.setText(sb.toString());
		}
		else
		{
			Button btnConfirm = (Button)episodeDialog.findViewById(R.id.btn_confirm);
			btnConfirm.setText(getString(R.string.str_download_video));
		}
	}
	/**
	 * 屏幕方向变化时切换全屏播放器
	 */
	private void onOrientationChanged(boolean gSensor)
	{
		// Needs the player tool. When detailContainer is null, the container is looked up again by
		// id.
		if(context != null && topicAdapterTool != null)
		{
			ViewGroup group;
			if(detailContainer == null)
			{
				group = (ViewGroup)findViewById(R.id.rl_topic_detail);
			}
			else
			{
				group = detailContainer;
			}
			// The branch taken when the configuration still reads portrait builds the landscape
			// full screen player.
			if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				KasLog.debug("Activity_OnlineVideoDetail", "switch to landscape");
				hideBarrageInput(false);
				topicAdapterTool.setFullScreen(true);
				Point point = KasUtil.getScreenSize(context);
				// The screen size is sorted so the width gets the long side. For example, 1080 ×
				// 1920 gives a 1920 × 1080 player.
				int shortSide = point.x;
				int longSide = point.y;
				if(shortSide >= longSide)
				{
					int tmp = longSide;
					longSide = shortSide;
					shortSide = tmp;
				}
				// The engine's display is detached before the player views are swapped.
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(longSide, shortSide);
				// Any earlier full screen player is removed and released first, so only one is
				// ever attached.
				if(fullScreenPlayer != null)
				{
					group.removeView(fullScreenPlayer);
					fullScreenPlayer.releaseP2pTask();
					fullScreenPlayer = null;
					topicAdapterTool.setFullScreenPlayer((FullScreenPlayer)null);
				}
				// The embedded player is paused, and the full screen player is attached through
				// the tool before it is added to the container.
				topicAdapterTool.setWaiting(false);
				topicAdapterTool.pause();
				fullScreenPlayer = new FullScreenPlayer(context);
				fullScreenPlayer.setLayoutParams(params);
				topicAdapterTool.setFullScreenPlayer(fullScreenPlayer);
				topicAdapterTool.attachFullScreen();
				group.addView(fullScreenPlayer);
			}
			else if(fullScreenPlayer != null)
			{
				// The other orientation, with a full screen player attached, tears it down,
				// detaches it from the tool and resumes the embedded player.
				KasLog.debug("Activity_OnlineVideoDetail", "switch to portrait");
				topicAdapterTool.setFullScreen(false);
				PlayEngineMgr.getInstance(context).getPlayer().setDisplay(null);
				fullScreenPlayer.releaseP2pTask();
				group.removeView(fullScreenPlayer);
				fullScreenPlayer = null;
				topicAdapterTool.setFullScreenPlayer((FullScreenPlayer)null);
				topicAdapterTool.detachFullScreen();
				topicAdapterTool.resume();
				commentEdit.clearFocus();
			}
		}
	}
	private class DownloadListTask extends AsyncTask<Object,Object,Object>{

		@Override
		protected void onPreExecute() 
		{
			// The download button stays disabled until onPostExecute, so it cannot start a second
			// task while this one runs.
			showProgress(getString(R.string.STR_ADDING));
			downloadButton.setEnabled(false);
		}
		@Override
		protected Object doInBackground(Object... params) {
			@SuppressWarnings("unchecked")
			ArrayList<VideoNode> list = buildNodeList((HashMap<Integer, ArrayList<MapData>>)params[0]);
			// Five or fewer nodes are queued one at a time, and larger lists go to downloadAll in
			// one call.
			if (list!=null && list.size()>0) {
				int count=list.size();
				if(count<=5){
					for (int i = 0; i < count; i++) {
						channelManager.download(list.get(i));
					}
				}else{
					channelManager.downloadAll(list);
				}				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			((DBManager_Download)DBManager_Download.getInstance()).rebuildEntityMap();
			if(downloadSelection != null)
			{
				downloadSelection.clear();
			}
			dismissProgressFor(getString(R.string.STR_ADDING));
			downloadButton.setEnabled(true);
			Toast.makeText(getApplicationContext(), R.string.STR_ACTION_SUCCESS,Toast.LENGTH_SHORT).show();
		}
		/**
		 * 构建下载Videonode数组
		 * @param data 下载选择
		 * @return arraylist
		 */
		private ArrayList<VideoNode> buildNodeList(HashMap<Integer, ArrayList<MapData>> data)
		{
			ArrayList<VideoNode> list = new ArrayList<VideoNode>();
			// Page keys are sorted so nodes are queued in page order.
			Object[] keys = data.keySet().toArray();
			Arrays.sort(keys);
			for(int i = 0; i< keys.length; i++)
			{
				ArrayList<MapData> listItem = data.get(((Integer)keys[i]).intValue());
				int count = listItem.size();
				for(int j = 0; j < count; j++)
				{
					MapData mapData = listItem.get(j);
					// Only rows in state 1 are queued.
					if(mapData.state != 1) // 未选中
					{
						continue;
					}
					VideoNode node = buildVideoNode(j);
					if(node != null)
					{
						//下载优先这个播放源
						if(mapData.sourceName != null && mapData.sourceName.length() > 0 )
						{
							if( node.sources != null)
							{
								for(SourceInfo info : node.sources)
								{
									if(info.url.compareToIgnoreCase(mapData.sourceName) == 0)
									{
										node.mstrRemotePlayUri = info.url;
										node.source = info.source;
										node.resolution = info.resolution;
										break;
									}
								}
							}
						}
						// Items already in the download list are skipped, and so are URIs of P2P
						// type 2 or 3.
						if(InBoxVideoManager.getInstance().getDownloadIndex(Integer.valueOf(node.itemId).toString()) > 0)
							continue ;
						int isP2P = KasUtil.getP2pType(node.mstrRemotePlayUri);
						if(isP2P == 2 || isP2P == 3)
						{
							continue ;
						}
						VideoNode node1 = new VideoNode(node);
						// Sets the queued copy's position from its page key and row. Taking the
						// parsed stride as 50, page 2 row 3 gives 1 × 50 + 3 = 53, and page 1 row
						// j gives j.
						node1.index = Math.max(0, ((Integer)keys[i]).intValue() - 1) * KasUtil.parseInt("50") + j;
						list.add(node1);
					}
					else
					{
						continue;
					}
				}
			}
			return list;
		}
	}
	protected class ContentAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;
		/**
		 * Set by downloadEpisodes to the number of rows on the current page.
		 */
		private int count = 0; // 条数

		public ContentAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return count;
		}
		public void setCount(int count)
		{
			this.count = count;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listdialogitem, null);
				holder = new ViewHolder();
				holder.nameText = (TextView)convertView.findViewById(R.id.tv_name);
				// 去除kask播放信息
				convertView.findViewById(R.id.rl_kasplay).setVisibility(View.GONE);
				holder.iconView = (ImageView)convertView.findViewById(R.id.iv_webplay_icon);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.cb_choice);
				// The checkbox is wired once per recycled row. Its tag, set in getView, gives the
				// row it toggles on the current page.
				holder.checkBox.setOnClickListener(new OnClickListener()
				{
					
					@Override
					public void onClick(View v) {
						int position = (Integer)v.getTag();
						ArrayList<MapData> list = downloadSelection.get(currentPage);
						if(list == null || list.size() <= position)
						{
							return;
						}
						else
						{
							MapData data = list.get(position);
							if(data.state == 1)
							{
								data.state = 2;
							}
							else
							{
								data.state = 1;
							}
							list.set(position, data);
							updateDownloadCheckState();
						}
					}
				});
				
				holder.statusIcon = (ImageView)convertView.findViewById(R.id.iv_downloadied);
				holder.choiceLayout = (RelativeLayout)convertView.findViewById(R.id.rl_choice);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// The episode title is set only when the player list covers this position.
			if(channelItem.topic.players != null && channelItem.topic.players.size() > position)
			{
				holder.nameText.setText(channelItem.topic.players.get(position).title);
			}
			holder.choiceLayout.setVisibility(View.VISIBLE);
			ArrayList<MapData> list = downloadSelection.get(currentPage);
			// State 1 shows a checked box and 2 an empty one. States 4, 5 and 6 show the
			// unsupported icon, and any other state (3) shows the downloaded icon.
			if(list != null && list.size() > 0 && position < list.size())
			{
				holder.checkBox.setTag(position);
				MapData data = list.get(position);
				if(data.state == 1)
				{
					// 已选中
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.checkBox.setChecked(true);
				}
				else if(data.state == 2) // 未选中
				{
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.statusIcon.setVisibility(View.GONE);
					holder.checkBox.setChecked(false);
				}
				else if(data.state == 4 ||data.state == 5 || data.state == 6) // 不支持选择下载
				{
					holder.checkBox.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.unsupport_icon);
				}
				else
				{
					holder.checkBox.setVisibility(View.GONE);
					holder.statusIcon.setVisibility(View.VISIBLE);
					holder.statusIcon.setBackgroundResource(R.drawable.downloaded_icon);
				}
			}
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
			lp.leftMargin = 0;
			holder.nameText.setLayoutParams(lp);
			// The source icon is picked from the episode's source, and the icon background is
			// cleared to transparent.
			int resource = KasUtil.getSourceIcon(channelItem.topic.players.get(position).source);
			holder.iconView.setImageResource(resource);
			holder.iconView.setBackgroundColor(0);
			return convertView;
		}
		class ViewHolder
	    {
	    	TextView nameText;
			ImageView iconView;
			CheckBox checkBox;
			ImageView statusIcon;
			RelativeLayout choiceLayout; // 选择框
	    }
	}
	/**
	 * One row's download choice. sourceName holds the player URL chosen in the dialog, which
	 * buildNodeList prefers.
	 */
	class MapData
	{
		public MapData(int nState){
			state=nState;
		}
		/*
		 * 1选中下载 2未选中下载 3已在下载列表 4、5 P2P源 6不支持下载
		 * */
		int state;
		String sourceName;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showBarrageInput()
	{
		// The first call inflates the ViewStub and wires cancel, the keyboard send action and the
		// send button. Every call shows the bar, hides the title bar and opens the keyboard.
		if(barrageLayout == null)
		{
			barrageLayout = findViewById(R.id.vs_barrageinput);
			barrageLayout = ((ViewStub)barrageLayout).inflate();
			((TextView)findViewById(R.id.tv_cancel)).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					hideBarrageInput(true);
				}});
			barrageEdit = (EditText)findViewById(R.id.et_barrageinput);
			barrageEdit.addTextChangedListener(new BarrageTextWatcher(context, barrageEdit).create());
			barrageEdit.setOnEditorActionListener(new TextView.OnEditorActionListener(){

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (EditorInfo.IME_ACTION_SEND == actionId)
		            {
		               sendBarrage();
		            }
		            return false;
				}});
			((TextView)findViewById(R.id.tv_send)).setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					sendBarrage();
				}});
		}
		barrageLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.ll_online_title).setVisibility(View.GONE);
		KasUtil.showKeyboard(barrageEdit);
	}
	private void hideBarrageInput(boolean bChangeOrientation)
	{
		// Rotation passes false, so only the back key and the cancel button tell the player tool
		// the input was hidden.
		KasUtil.hideKeyboard(this);
		if (barrageLayout != null)
		{
			barrageLayout.setVisibility(View.GONE);
		}
		findViewById(R.id.ll_online_title).setVisibility(View.VISIBLE);
		if(bChangeOrientation)
		{
			if (topicAdapterTool != null)
			{
				topicAdapterTool.onBarrageInputHidden();
			}
		}
	}
	private void sendBarrage()
	{
		// The text goes to the player tool, and the field is cleared even when there is no tool.
		String content = barrageEdit.getText().toString();
		if (topicAdapterTool != null)
		{
			topicAdapterTool.sendBarrage(content);
		}
		barrageEdit.setText("");
	}
	/**
	 * 提交评论
	 */
	private void submitComment()
	{
		// Needs the detail and no submission in progress. The trimmed text must have at least 4
		// characters: for example, "ab  " trims to 2 and only shows the too-short toast.
		if (channelItem!=null && !isSubmitting) {
			commentText = commentEdit.getText().toString();
			if (commentText != null) {
				commentText = commentText.trim();
			}
			if (commentText != null && commentText.length()>=4)
			{
				KasUtil.hideKeyboard((Activity)context);
				if(KasUtil.isNetworkAvailable()){
					LoginManager lm=LoginManager.getInstance();
					if(lm != null){
						// A logged-out user logs in under request code 118. The trimmed text is
						// kept in commentText so onMsg2 can post it afterwards.
						if(!lm.isLoggedIn()){
							lm.login(false, 118, context);
							topicAdapterTool.setWaiting(false);
						}else{
							SNSManager.getInstance().addTopicComment(channelItem.id, channelItem.topic.id, commentText);
						}
					}
				}else{
					Toast.makeText(context, R.string.s_no_available_network,Toast.LENGTH_SHORT).show();
				}
			}else{
				if(!inBackground)
					Toast.makeText(context, R.string.STR_LENTH_SHORT,Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 *内部类 评论适配器
	 *
	 */
	public class CommentAdapter extends BaseAdapter
	{
		private int count = 0;//总个数
		private int mode = 0;//模式
		private String hintText = null;//提示
		private LayoutInflater inflater;
		public CommentAdapter(Context con)
		{
			inflater =LayoutInflater.from(context);
		}
		public void setCount(int count)
		{
			this.count = count;
		}
		/**
		 * Switching state forces a single row and redraws, so the status row replaces the
		 * comments. setCount and setMode do not redraw by themselves.
		 */
		public void setState(int state, String hint)
		{
			mode = state;
			hintText = hint;
			count = 1;
			notifyDataSetChanged();
		}
		public void setMode(int state)
		{
			mode = state;
		}
		public int getMode()
		{
			return mode;
		}
		@Override
		public int getCount()
		{
			return count;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			CommentAdapterTool.ViewHolder holder;
			if(convertView == null)
			{
				holder = new CommentAdapterTool.ViewHolder();
				convertView = inflater.inflate(R.layout.albumpage_list_item, null);
				commentAdapterTool.initHolder(holder, convertView);
				holder.goodButton.setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// The good button's tag is read as the comment row, and a started vote
						// clears the player tool's waiting state.
						int position = (Integer)v.getTag();
						if(handleCommentAction(position, true))
						{
							topicAdapterTool.setWaiting(false);
						}
					}
				});
				// Every row's more button shares moreTouchListener, which opens the comment menu.
				holder.moreButton.setOnTouchListener(moreTouchListener);
				holder.statusLayout.setBackgroundColor(0xFFFFFFFF);
			}
			else
			{
				holder = (CommentAdapterTool.ViewHolder)convertView.getTag();
			}
			// Until paging ends, the last row after the first becomes the load-more spinner
			// instead of a comment.
			if(isLoadEnd)
			{
				showLoadMore = false;
			}
			else
			{
				showLoadMore = (position > 0 && position == count - 1);
			}
			// 加载状态
			if(showLoadMore)
			{
				holder.loadMoreLayout.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), 1, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
				holder.loadMoreLayout.setVisibility(View.VISIBLE);
				holder.loadMoreLayout.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
				holder.loadMoreLayout.findViewById(R.id.tv_ctrl).setVisibility(View.VISIBLE);
				holder.statusLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
			}
			else if(mode == 0)// 列表正常模式
			{
				TimeLineItem item = ((DBManager_Comment)DBManager_Comment.getInstance()).getItem(position);
				commentAdapterTool.bindHolder(holder, position, item);
				// The first row has no top padding and later rows have 1px, which leaves a thin
				// gap between comments. The last row also gets bottom padding equal to the margin.
				if(position == 0)
				{
					holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), 0, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
				}
				else
				{
					holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), 1, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
				}
				if(position == count - 1)
				{
					holder.contentLayout.setPadding((int)getResources().getDimension(R.dimen.detail_video_margin), (position == 0 ? 0 : 1),
							(int)getResources().getDimension(R.dimen.detail_video_margin), (int)getResources().getDimension(R.dimen.detail_video_margin));
				}
				holder.contentLayout.setVisibility(View.VISIBLE);
				holder.loadMoreLayout.setVisibility(View.GONE);
				holder.statusLayout.setVisibility(View.GONE);
			}
			else if(2 == mode )// 列表错误模式
			{
				holder.loadMoreLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.statusLayout.getLayoutParams();
				lp.setMargins((int)getResources().getDimension(R.dimen.detail_video_margin), 0, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
				holder.statusLayout.setLayoutParams(lp);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.GONE);
				holder.errorIcon.setVisibility(View.VISIBLE);	//  错误图标
				holder.statusText.setVisibility(View.VISIBLE);
				// A hint replaces the error icon with its text. With no hint, the icon stays and
				// the text view keeps whatever it held before.
				if(hintText != null)
				{
					holder.statusText.setText(hintText);
					holder.errorIcon.setVisibility(View.GONE);
				}
			}
			else if(1 == mode)// 列表加载模式
			{
				holder.loadMoreLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.statusLayout.getLayoutParams();
				lp.setMargins((int)getResources().getDimension(R.dimen.detail_video_margin), 0, (int)getResources().getDimension(R.dimen.detail_video_margin), 0);
				holder.statusLayout.setLayoutParams(lp);
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.statusProgress.setVisibility(View.VISIBLE);
				holder.errorIcon.setVisibility(View.GONE);
				holder.statusText.setVisibility(View.VISIBLE);
				holder.statusText.setText(getString(R.string.str_dialog_loading_content));
			}
			return convertView;
		}
	}
}
