/*
 * Shows the detail page of an online album. On first resume it searches the album by the id and
 * item type from the launching intent and asks for its comments. It then fills the header, the
 * episode list and the video bar as AlbumManager, CommentManager and SNSManager report back
 * through onMsg2. Every message is ignored unless this page's type (stateCode) is the current page
 * index, so pages sharing these singleton managers do not act on each other's results. The album
 * and comment database tables in use are saved on pause and, if they changed meanwhile, restored
 * on resume with a reload of the matching manager.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.ChatItem;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.OnScreenHint;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 在线专辑详情页面
 * 
 */
public class Activity_OnlineAlbum extends Activity_AlbumBase
{
	private HashMap<Integer, Boolean> downloadMap = null;
	private boolean fromNotification = false;
	private ArrayList<String> names = null;
	private boolean pendingCommentRefresh = false;
	/**
	 * Page type of this screen: registered with setPageType in onResume and compared with
	 * lastPageIndex at the top of onMsg2.
	 */
	private int stateCode = 0;
	private TextView videoBarCountText = null;
	private View videoBarLayout = null;
	/**
	 * Whether this album id is flagged in KasConfigManager.albumFlags; read once in onCreate,
	 * keyed by the id's decimal string.
	 */
	private boolean voted = false;
	private static final String TAG = KasLog.getTag("Activity_OnlineAlbum");
	
	/**
	 * 离开页面时专辑使用的数据库表名,回到页面时还原
	 */
	private String mOrgDBTable = null;
	
	/**
	 * 离开页面时评论使用的数据库表名,回到页面时还原
	 */
	private String mOrgCommentDBTable = null;
	
	/**
	 * 刷新前评论总数
	 */
	private int mCommentCountBeforeRefresh = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.d(TAG, "onCreate() <-----");
		context = this;
		super.onCreate(savedInstanceState);
		// If the application is not initialised the page closes at once, and none of the fields
		// below are set up.
		if(!VideoBoxApp.mbInited)
		{
			finish();
		}
		else
		{
			Intent in = getIntent();
			// Only this exact intent action marks the page as opened from a notification, which
			// later changes what onPause and finish do.
			if(in != null && in.getAction() != null && in.getAction().equals("com.jalvebex.video.intent.notification"))
			{
				fromNotification = true;
			}
			KasLog.i(TAG, "action=" + in.getAction() + "  mbFromNotification=" + fromNotification);
			videoManager = AlbumManager.getInstance();
			activityClass = Activity_OnlineAlbum.class;
			stateCode = 8;
			descending = false;
			albumFlag2 = in.getStringExtra("com.jalvebex.video.itemtype");
			albumId = KasUtil.parseInt(in.getStringExtra("com.jalvebex.video.itemid"));
			// Both the item type and a non-zero parsed id are required; for example, an id extra
			// that parses to 0 closes the page instead of loading an empty album.
			if((albumFlag2 != null) && (albumId != 0))
			{
				mapDataByPage = new HashMap<Integer, ArrayList<MapData>>();
				// 加载布局文件
				setContentView(R.layout.albumvideosummary_page);
				names = new ArrayList<String>();
				voted = false;
				// The flag map is created lazily so the containsKey lookup below never runs on
				// null.
				if(KasConfigManager.getInstance().albumFlags == null)
					KasConfigManager.getInstance().albumFlags = new HashMap<String, Boolean>();
				if(KasConfigManager.getInstance().albumFlags.containsKey(String.valueOf(albumId)))
					voted = KasConfigManager.getInstance().albumFlags.get(String.valueOf(albumId));

				// Play and download share one rule: with pulling off (pull state 0) only a toast
				// is shown. Otherwise an album of type "1" or with more than one video opens the
				// selection dialog, and a single-video album acts directly on video node 0.
				playClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (AlbumManager.getInstance().getPullState() == 0)
						{
							Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
							return;
						}
						// stateFlag records play (true) versus download (false), so the
						// search-complete handler can reopen the selection dialog in the same
						// mode.
						stateFlag = true;
						if(albumInfo.type.compareToIgnoreCase("1") == 0 || KasUtil.parseInt(albumInfo.videoCount) > 1)
							showSelectionDialog(context, true);
						else
						{
							VideoNode videoNode = AlbumManager.getInstance().getVideoNode(0);
							if(videoNode != null)
							{
								KasUtil.playVideo(context, String.valueOf(videoNode.mVideoID),String.valueOf(videoNode.sourceId), videoNode.mstrTitle, videoNode.mstrRemotePlayUri, 0);
							}
						}
					}
				};

				downloadClickListener = new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (AlbumManager.getInstance().getPullState() == 0)
						{
							Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
							return;
						}
						stateFlag = false;
						if(albumInfo.type.compareToIgnoreCase("1") == 0 || KasUtil.parseInt(albumInfo.videoCount) > 1)
							showSelectionDialog(context, false);
						else
						{
							downloadVideo(0, AlbumManager.getInstance());
						}
					}
				};

				initViews();
				KasLog.d(TAG, "onCreate() ----->"); 
			}
			else
				finish();
		}
	}

	// 加载视图数据
	@Override
	protected void initViews()
	{
		super.initViews();
		// The album adapter is wrapped in a MultiAdapter, and refreshAdapter and showStatus later
		// act on this same albumAdapter instance.
		albumAdapter = new AlbumAdapter(this);
		multiAdapter = new Activity_CategoryBase.MultiAdapter();
		multiAdapter.addAdapter(albumAdapter);
		initHeaderView();
		videoBarLayout = findViewById(R.id.rl_videobar_item);
		videoBarCountText = (TextView) findViewById(R.id.tv_videobar_item_count);
		videoBarLayout.setVisibility(View.VISIBLE);
		// Tapping the header image re-runs the page-1 search; without network a toast appears only
		// while the page is not paused.
		headerImage.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(KasUtil.isNetworkAvailable())
					AlbumManager.getInstance().searchPage(1);
				else
				{
					if (!isPaused)
					{
						Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	@Override
	protected boolean initSummaryHead()
	{
		// Share buttons are set up before the base check, so they are prepared even when the base
		// header setup returns false.
		initShareButtons();
		if(super.initSummaryHead())
		{
			HttpThumbnailView summaryBg = (HttpThumbnailView)findViewById(R.id.online_album_cover_thumbnail);
			summaryBg.loadView(albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)context, albumInfo.thumbPath, null ,null, R.drawable.summary_thumb_bg);
			summaryBg.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (AlbumManager.getInstance().getPullState() == 0)
					{
						Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
						return;
					}
					KasUtil.playAlbum(context, albumInfo.albumId, albumInfo.type);
				}
			});
			TextView tv = (TextView)findViewById(R.id.tv_resumeplay);
	        tv.setOnClickListener(new View.OnClickListener()
	        {
				@Override
				public void onClick(View v)
				{
					if (AlbumManager.getInstance().getPullState() == 0)
					{
						Toast.makeText(context, R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
						return;
					}
					KasUtil.playAlbum(context, albumInfo.albumId, albumInfo.type);
				}
			});
			refreshHeaderLines();
		}
		// Returns true whatever the base call returned, so callers cannot tell whether the cover
		// and resume handlers were attached.
		return true;
	}
	/*
	 * 离开页面时记录当前使用的数据库表,回到页面时还原
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Table names are saved only when the page is merely paused; a finishing page has nothing
		// to restore.
		if(!isFinishing()){
			mOrgDBTable = ((DBManager_Album) AlbumManager.getInstance().getDBManager()).getCurrentTable();
			mOrgCommentDBTable = ((DBManager_Comment) CommentManager.getInstance().getDBManager()).getCurrentTable();
		}
		else
		{
			// A page opened from a notification that is closing sends the user back to the main
			// screen rather than leaving an empty task.
			if(fromNotification)
			{
				KasUtil.backToMain(context);
			}
		}
		// Stops the timed analytics event started at the end of onResume, so each visible period
		// is timed once.
		kasAnalyse.stopTimedEvent("AlbumDetail");
	}

	/*
	 * 回到页面时刷新数据并还原数据库表
	 */
	@Override
	protected void onResume()
	{
		// A null albumInfo means the album was never loaded; a later resume only refreshes the
		// resume button and the room request.
		if(albumInfo == null)
		{
			if(KasUtil.isNetworkAvailable())
			{
				// No album info yet, so this is the first load; page 1 is searched for this
				// content id, and its comments are asked for.
				AlbumManager.getInstance().searchAlbums(Integer.valueOf(albumId).toString(), albumFlag2, null, 1);
				CommentManager.getInstance().loadTimeLine(String.valueOf(albumId), albumFlag2, true);
			}
			else
			{
				// Without network the list shows state 2 with the no-network text and the adapter
				// is emptied by setting the count to 0.
				setListState(2, getString(R.string.s_no_available_network));
				albumCount = 0;
				refreshAdapter(albumCount);
			}
		}
		else
		{
			updateResumeButton();
			updateDownloadButtonText();
		}
		// 处理待刷新的评论
		if (pendingCommentRefresh)
		{
			// The flag is cleared before the reload so one pending request causes exactly one
			// comment reload.
			pendingCommentRefresh = false;
			CommentManager.getInstance().reload();
		}
		super.onResume();
		setBottomBarVisibility(8);
		// onMsg2 handles messages only while the page type is this page's, as the other album pages set it
		setPageType(stateCode);
		// 切换为专辑数据库
		if (mOrgDBTable != null)
		{
			// Restores the album table saved in onPause only when it differs from the current one,
			// and reloads so the list matches the restored table.
			DBManager_Album manager = (DBManager_Album) AlbumManager.getInstance().getDBManager();
			String curTable = manager.getCurrentTable();
			KasLog.d(TAG, "mOrgDBTable = " + mOrgDBTable + "  curTable = " + curTable);
			if (!mOrgDBTable.equals(curTable))
			{
				manager.setCurrentTable(mOrgDBTable);
				AlbumManager.getInstance().reload();
			}
		}
		// 切换为专辑对应的评论数据库
		if (mOrgCommentDBTable != null)
		{
			DBManager_Comment manager = (DBManager_Comment) CommentManager.getInstance().getDBManager();
			String curTable = manager.getCurrentTable();
			KasLog.d(TAG, "mOrgCommentDBTable = " + mOrgCommentDBTable + "  curTable = " + curTable);
			if (!mOrgCommentDBTable.equals(curTable))
			{
				manager.setCurrentTable(mOrgCommentDBTable);
				CommentManager.getInstance().reload();
			}
		}
		// Pairs with stopTimedEvent in onPause.
		kasAnalyse.startTimedEvent("AlbumDetail");
	}

	/*
	 * 释放主面板的资料
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		albumAdapter = null;
		// 释放详情页的资源
		releaseViews();
		// Removing message 1 stops a delayed hint cancel from running after destruction; the
		// handler is then dropped.
		if (mHandler != null)
		{
			mHandler.removeMessages(1);
			mHandler = null;
		}
	}

	/*
	 * 关闭页面,从通知进入时同时关闭主页面
	 */
	@Override
	public void finish()
	{
		super.finish();
		KasLog.i(TAG, "finish mbFromNotification=" + fromNotification);
		// From a notification, closing this page also closes the main activity.
		if(fromNotification)
		{
			((VideoBoxApp)KasConfigManager.app).finishMainActivity(8);
		}
	}

	/*
	 * 消息处理者
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are dropped entirely while another page type is current, including those the
		// default branch would pass to the base class.
		if (stateCode != lastPageIndex)
			return;
		switch (msg.getType())
		{
			case EVENT_NETWORK_AVALIABLE:
				// 接收网络消息
				AlbumManager.getInstance().searchAlbums(Integer.valueOf(albumId).toString(), albumFlag2, null, 1);
				break;
			case TYPE_ALBUM_VIDEO_SEARCH_START:
				// 搜索开始消息
				loading = true;
				albumCount = msg.getId();
				// When the count fills whole pages one extra item is added for the plus row; with
				// a page size of 20, a count of 40 becomes 41 while 35 stays 35. The MAX_VALUE
				// check keeps the increment from overflowing.
				if(albumCount < Integer.MAX_VALUE && albumCount % pageSize == 0 && albumCount > 0)
				{//添加一个itemView用来现实+号
					albumCount++;
					KasLog.i(TAG, "staRT SEARCH+++++count:" + albumCount);
				}
				// While the selection dialog is open, the loading state goes into the dialog and
				// its list is cleared; otherwise the page list shows state 1.
				if (dialog != null && dialog.isShowing())
				{
					submitVote(true);
					if (contentAdapter != null)
					{
						contentAdapter.setCount(0);
						contentAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					setListState(1, (String) null);
				}
				break;
			case TYPE_ALBUM_VIDEO_SEARCH_DB_READY:
				//检索缓存中内容
 				int len = msg.getId();
 				// Takes one off the count when more results were flagged, so the count seen by the
 				// following steps is one lower.
 				if (albumCount > 0 && hasMore)
				{
					albumCount--;
				}
				// Cached rows exist, so the manager reloads from them; the page setup below runs
				// only when the cache is empty.
				if (len > 0)
				{
					AlbumManager.getInstance().reload();
				}
				else
				{
					if (dialog != null && dialog.isShowing())
					{
						showNoVideoHint(true, getString(R.string.s_no_video_found));
					}
					else
					{
						setListState(0, (String) null);
						albumAdapter.showStatus(0, null);
						KasLog.i(TAG, "=====count:" + albumCount);
						if(albumInfo == null)
						{
							//初始化专辑信息
							initSummaryHead();
						}
						else
						{
							// An existing albumInfo is replaced by the manager's copy for this id;
							// if none is found, handling stops without rebuilding the header.
							albumInfo = AlbumManager.getInstance().getAlbumInfo(albumId);
							if(albumInfo == null)
							{
								break;
							}
							initSummaryHead();
						}
						// Still no album information after the header setup means nothing can be
						// shown, so the list switches to the not-found state.
						if (albumInfo == null)
						{
							setListState(2, getString(R.string.s_no_video_found));
							break;
						}
						// The album's comment count is kept as the baseline for counting new
						// comments when the comment list completes.
						if(albumInfo != null && albumInfo.commentCount != null)
							mCommentCountBeforeRefresh = KasUtil.parseInt(albumInfo.commentCount);
						newAddedCommentCount = 0;
						contentLayout.setVisibility(View.VISIBLE);
						CommentManager.getInstance().reload();
						updateDownloadButtonText();
						sendSnsRecord(String.valueOf(albumId), albumFlag2);
					}
					loading = false;
				}
				break;
			case TYPE_ALBUM_VIDEO_SEARCH_COMPLETE:
				//检索完成
				if (msg.getArg() == 0)
				{
					albumCount = msg.getId();
					if (dialog != null && dialog.isShowing())
					{
						submitVote(false);
						if (albumCount <= 0)
						{
							showNoVideoHint(true, getString(R.string.s_no_video_found));
						}
						else
						{
							showNoVideoHint(false, null);
							showSelectionDialog(context, stateFlag);
						}
					}
					// Decides the page list state apart from the dialog: zero or fewer results
					// shows not-found, otherwise the header and comments are refreshed.
					if (albumCount <= 0)
					{
						KasLog.i(TAG, "=====no video");
						setListState(2, getString(R.string.s_no_video_found));
					}
					else
					{
						setListState(0, (String) null);
						albumAdapter.showStatus(0, null);
						KasLog.i(TAG, "=====count:" + albumCount);
						if(albumInfo == null)
						{
							//初始化专辑信息
							initSummaryHead();
						}
						else
						{
							albumInfo = AlbumManager.getInstance().getAlbumInfo(albumId);
							if(albumInfo == null)
							{
								break;
							}
							initSummaryHead();
						}
						if(albumInfo != null && albumInfo.commentCount != null)
							mCommentCountBeforeRefresh = KasUtil.parseInt(albumInfo.commentCount);
						newAddedCommentCount = 0;
						CommentManager.getInstance().reload();
					}
					contentLayout.setVisibility(View.VISIBLE);
					updateDownloadButtonText();
					sendSnsRecord(String.valueOf(albumId), albumFlag2);
					loading = false;
				}
				else
				{
					// A non-zero arg marks a failed album search; the true flag tells handleError
					// the failure is the album search, not the comment list.
					handleError(msg, true);
				}
				break;
			case TYPE_GET_COMMENT_LIST_START:
				loading = true;
				albumCount = msg.getId();
				// Same plus-row rule as the album search: a count filling whole pages gets one
				// extra item before the adapter is refreshed.
				if(albumCount < Integer.MAX_VALUE && albumCount % pageSize == 0 && albumCount > 0)
				{//添加一个itemView用来现实+号
					albumCount++;
					KasLog.i(TAG, "staRT SEARCH+++++count:" + albumCount);
				}
				refreshAdapter(albumCount);
				break;
			case TYPE_GET_COMMENT_LIST_DB_READY:
				int le = msg.getId();
				if (albumCount > 0 && hasMore)
				{
					albumCount--;
				}
				// Cached comments trigger a reload; with none, a positive count still refreshes
				// the adapter and zero shows the no-comment status.
				if (le > 0)
				{
					CommentManager.getInstance().reload();
				}
				else
				{
					if (albumCount > 0)
					{
						refreshAdapter(albumCount);
					}
					else
					{
						albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
					}
				}
				hasMore = false;
				break;
			case TYPE_GET_COMMENT_LIST_COMPLETE:
				//评论检索完成
				if (msg.getArg() == 0)
				{
					// hasMore starts false, becomes true once comments exist, and falls back to
					// false when the count equals the count before refresh.
					hasMore = false;
					albumCount = msg.getId();
					if (albumCount <= 0)
					{
						KasLog.i(TAG, "=====no comment");
						albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
						loading = false;
						break;
					}
					else
					{
						setListState(0, (String) null);
						KasLog.i(TAG, "=====count:" + albumCount);
					}
					hasMore = true;
					CommentInfo comments = CommentManager.getInstance().getComment(albumId);
					if(comments != null)
					{
						// The comment info's time field is parsed as the new total; with a
						// baseline of 12 and a total of 15, newAddedCommentCount becomes 3, and
						// any total of 12 or less gives 0.
						int newCount = KasUtil.parseInt(comments.time);
						// 计算新增评论数
						if (newCount > mCommentCountBeforeRefresh)
						{
							newAddedCommentCount = newCount - mCommentCountBeforeRefresh;
							KasLog.d(TAG, "newAddedCommentCount = " + newAddedCommentCount);
						}
						else
						{
							newAddedCommentCount = 0;
						}
					}
					if(albumInfo != null)
					{
						// A count equal to the saved baseline means nothing new arrived, so no
						// plus row is added; otherwise the whole-page rule may add one.
						if(albumCount == mCommentCountBeforeRefresh)
							hasMore = false;
						else if(albumCount < Integer.MAX_VALUE && albumCount % pageSize == 0 && albumCount > 0)
						{//添加一个itemView用来现实+号
							albumCount++;
							KasLog.i(TAG, "+++++count:" + albumCount);
						}
					}
					KasLog.d(TAG, "check search, end search");
					refreshAdapter(albumCount);
					loading = false;
				}
				else
				{
					handleError(msg, false);
				}
				break;
			case TYPE_GETROOMS_COMPLETE:
				Object obj = msg.getData();
				if(obj != null)
				{
					roomList = (ArrayList<RoomInfo>)obj;
					// Only the first room's count is shown; an empty list or missing data shows
					// the not-connected text.
					if(roomList != null && roomList.size() > 0)
					{
						RoomInfo info = roomList.get(0);
						videoBarCountText.setText(String.format(getResources().getString(R.string.str_videobar_count), info.count));
					}
					else
					{
						videoBarCountText.setText(getString(R.string.str_videobar_not_connect));
					}
				}
				else
				{
					videoBarCountText.setText(getString(R.string.str_videobar_not_connect));
				}
				break;
			case TYPE_TYPE_GETDATABYID_COMPLETE:
				ChatItem item = (ChatItem)msg.getData();
				if(msg.getArg() == 0 && item != null)
				{//返回成功
					// Results for another content id are ignored, while a failure or missing item
					// clears the count text.
					if(item!= null && String.valueOf(albumId).equals(item.contentId))
					{
						showVideoBarCount(item);
					}
				}
				else
				{
					showVideoBarCount((ChatItem)null);
				}
				break;
			default:
				super.onMsg2(msg);
				break;
		}
	}
	
	/**
	 * 在选集对话框中显示加载中状态
	 * 
	 * @param load
	 *            true - 显示加载中
	 */
	private void submitVote(boolean load)
	{
		// Only the true case changes views; after a search completes, showNoVideoHint is called
		// next and hides the loading bar.
		if (loadingBar != null)
		{
			if (load)
			{
				backImage.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				emptyText.setText(getString(R.string.str_dialog_loading_content));
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 在选集对话框中显示或隐藏无视频提示
	 * 
	 * @param show
	 *            true - 显示 false - 隐藏
	 * @param text
	 *            提示文字,为null时不修改
	 */
	private void showNoVideoHint(boolean show, String text)
	{
		if (show)
		{
			backImage.setVisibility(View.VISIBLE);
			if (text != null)
			{
				emptyText.setText(text);
			}
			emptyText.setVisibility(View.VISIBLE);
		}
		else
		{
			backImage.setVisibility(View.GONE);
			emptyText.setVisibility(View.GONE);
		}
		// The loading bar is hidden in both cases, since showing or hiding the hint both mean
		// loading has ended.
		loadingBar.setVisibility(View.GONE);
	}
	
	/**
	 * 刷新数据
	 */
	@Override
	protected void refreshList()
	{
		// 正在搜索,不再搜
		if(loading)
			return;
		// 没网不搜
		if (!KasUtil.isNetworkAvailable())
		{
			if (!isPaused)
			{
				Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
			return;
		}
		// Skips the request while a search is already running, so searches never overlap;
		// otherwise searches the current page, and asks the comments again.
		AlbumManager.getInstance().searchPage(currentPage);
		CommentManager.getInstance().refresh2(1);
	}
	
	@Override
	protected void showOnScreenHint(String url)
	{
		// Removing a pending cancel first means each call restarts the two-second timer; hints
		// shown at 0 ms and 1500 ms close at 3500 ms.
		mHandler.removeMessages(1);
		if(screenHint == null)
			screenHint = OnScreenHint.makeText(this, url);
		else
		{
			screenHint.cancel();
			screenHint.setText(url);
		}
		screenHint.show();
		// Message 1 in mHandler cancels the hint after the delay.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}
	
	/**
	 * Runs on the thread that created the activity: what 1 cancels the on-screen hint, what 2
	 * loads the current page from AlbumManager, and other codes are ignored.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
        	    case 1:
					removeMessages(1);
					if(screenHint != null)
						screenHint.cancel();
        	    	break;
        	    case 2:
        	    	removeMessages(2);
        	    	AlbumManager.getInstance().loadPage(currentPage);
        	    	break;
        	    default:
        	    	break;
			}
		}
    };
	
    @Override
    protected void onNewIntent(Intent intent)
    {
    	super.onNewIntent(intent);
    }
    
    private void updateDownloadButtonText()
    {
    	// Despite the name, this only asks SNSManager for this album's rooms; the reply arrives as
    	// TYPE_GETROOMS_COMPLETE and sets the video bar text.
    	SNSManager.getInstance().requestRooms(Integer.toString(albumId));
    }
    
    protected void showVideoBarCount(ChatItem item)
    {
    	// 优先显示礼物数,其次显示房间数
    	TextView t = (TextView)findViewById(R.id.tv_videobar_item_count);
    	if(t != null)
    	{
    		if(item == null)
    		{
    			t.setText("");
    		}
    		else
    		{
    			// Gift count takes priority over room count; when both are zero or less the text
    			// is cleared.
    			if(item.giftCount > 0)
    			{
    				t.setText(String.format(getString(R.string.str_videobar_count), item.giftCount));
    			}
    			else if(item.roomCount > 0)
    			{
    				t.setText(String.format(getString(R.string.str_videobar_roomcount), item.roomCount));
    			}
    			else
    			{
    				t.setText("");
    			}
    		}
    	}
    }
}
