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
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.OnScreenHint;

import java.util.HashMap;

/**
 * 手机端各集播放的页面
 */
public class Activity_AlbumVideoSummary extends Activity_AlbumBase
{
	private final static String logTag3 = KasLog.createTag(Activity_AlbumVideoSummary.class.getSimpleName());
	
	private int videoIndex = 0; //播出第几集
	private String albumId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.logInfo(logTag3, "onCreate() <-----");
		context = this;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent != null && intent.getAction() != null && intent.getAction().equals("com.jalvebex.video.intent.notification"))
			fromNotification = true;
		if (!VideoBoxApp.mbInited)
		{	
			finish();
		}
		else
		{
			videoManager = AlbumVideoManager.getInstance();
			shareActivityClass = Activity_AlbumVideoSummary.class;
			state = 14;
			videoIndex = intent.getIntExtra("com.jalvebex.video.videoindex",0);
			lastText = intent.getStringExtra("com.jalvebex.video.sdi");
			sourceId = intent.getStringExtra("com.jalvebex.video.itemtype");
			contentId = KasUtil.parseInt(intent.getStringExtra("com.jalvebex.video.itemid"));
			// The page closes when the item id parses to 0 or the item type is missing.
			if(contentId == 0 || sourceId == null)
			{
				finish();
			}
			else
			{
				albumId = intent.getStringExtra("com.jalvebex.video.albumid");
				setContentView(R.layout.albumvideosummary_page);
				voted = false;
				// The flag map is created lazily. A stored flag for this id overrides the default
				// of false.
				if(KasConfigManager.getInstance().albumFlags ==  null)
					KasConfigManager.getInstance().albumFlags = new HashMap<String, Boolean>();
				if(KasConfigManager.getInstance().albumFlags.containsKey(String.valueOf(contentId)))
				{
					voted = KasConfigManager.getInstance().albumFlags.get(String.valueOf(contentId));
				}
				playClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						KasUtil.playAlbumVideo(context, albumId, String.valueOf(contentId), sourceId, lastText, videoIndex);
					}
				};
				downloadClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						VideoNode node = KasUtil.getNodeAt(albumInfo, videoIndex, albumId);
						downloadNode(node);
					}
				}; 
				initAlbumViews();
				KasLog.logInfo(logTag3, "onCreate() ----->");
			}
		}
	}
	
	@Override
	protected void initAlbumViews()
	{
		super.initAlbumViews();
		emptyView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				if(KasUtil.isNetworkAvailable())
				{
					AlbumVideoManager.getInstance().refresh2(1);
				}
				else if(!isPaused)
				{
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**初始化视频的信息*/
	@Override
	protected boolean initSummaryHeadView2()
	{
		if(super.initSummaryHeadView2())
		{
			updateSnsAccount(String.valueOf(contentId), sourceId);
			HttpThumbnailView localHttpThumbnailView = (HttpThumbnailView) findViewById(R.id.online_album_cover_thumbnail);
			localHttpThumbnailView.loadView(albumInfo.coverUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, albumInfo.coverPath, null, null, R.drawable.summary_thumb_bg);
			localHttpThumbnailView.setOnClickListener(playClickListener);
			TextView tvPlay = (TextView) findViewById(R.id.tv_resumeplay);
			tvPlay.setOnClickListener(playClickListener);
		}
		// This reports true even when the base setup did not run.
		return true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		kasAnalyse.onPageStart("VideoDetail");
		// The app exit runs only when this page is really finishing and was opened from the
		// notification.
		if(isFinishing() && fromNotification)
		{
			KasUtil.onExit(context);
		}
	}
	
	@Override
	protected void onResume()
	{
		// Without album data the page either searches or, when offline, shows the no-network state
		// with a count of zero.
		if(albumInfo == null)
		{
			if(KasUtil.isNetworkAvailable())
				AlbumVideoManager.getInstance().searchAlbumVideos(Integer.valueOf(contentId).toString(),sourceId,lastText);
			else
			{
				showListState(2, getString(R.string.s_no_available_network));
				itemCount = 0;
				showCommentCount(itemCount);
			}
		}
		else
		{
			updateResumeButton();
		}
		if(pendingCommentRefresh)
		{
			// The flag is cleared before querying, so one pending refresh triggers exactly one
			// query.
			pendingCommentRefresh = false;
			CommentManager.getInstance().query();
		}
		super.onResume();
		setPageType(14);
		String name = DBManager_Comment.getTableName(String.valueOf(contentId), null);
		// The comment list is queried again only when this item's topic is cached and differs,
		// ignoring case, from the current topic.
		if(((DBManager_Comment)CommentManager.getInstance().getDbManager()).isTopicCached(name) 
				&& !name.equalsIgnoreCase(CommentManager.getInstance().getDbManager().getCurrentTopic()))
		{
			CommentManager.getInstance().getDbManager().setCurrentTopic(name);
			CommentManager.getInstance().query();
		}
		kasAnalyse.onPageEnd("VideoDetail");
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// When the page was opened from the notification, finishing it also closes the main
		// activity.
		if(fromNotification)
		{
			((VideoBoxApp)KasConfigManager.app).finishMainActivity(14);
		}
	}
	/**在onDestroy方法中释放资源*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseResources();
		if(handler3 != null)
		{
			// This cancels a pending hide so it does not run after the activity is destroyed.
			handler3.removeMessages(1);
			handler3 = null;
		}
	}
	
	/**消息的处理*/
	@Override
	public void onMessage(IMsg msg)
	{
		// Every message is dropped unless this page's state matches expectedState. onCreate sets
		// state to 14.
		if(state == expectedState)
		{
			switch (msg.getType())
			{
			// Search start shows the loading state and then falls through to the comment-start
			// handling.
			case TYPE_ALBUM_VIDEO_SEARCH_START:
				showListState(1, (String) null);
				// fall through
			case TYPE_GET_COMMENT_LIST_START:
				{
					isSearching = true;
					itemCount = msg.getId();
					// The count is bumped by one only when it is a positive exact multiple of
					// pageSize (pageSize 20: 40 becomes 41, 0 and 35 stay). The MAX_VALUE check
					// keeps the increment from wrapping to a negative number.
					if (itemCount < Integer.MAX_VALUE)
					{
						if ((itemCount % pageSize == 0) && (itemCount > 0))
						{
							itemCount++;
							KasLog.logDebug(logTag3, "staRT SEARCH+++++count:" + itemCount);
						}
					}
					showCommentCount(itemCount);
				}
				break;
			case TYPE_GET_COMMENT_LIST_COMPLETE:
			case TYPE_ALBUM_VIDEO_SEARCH_COMPLETE:
				{
					// A non-zero arg is passed to handleLoadError, which is told whether the
					// failure came from the album search.
					if (msg.getArg() == 0)
					{
						decrementPending = false;
						itemCount = msg.getId();
						KasLog.logDebug(logTag3, "onMsg()----------" + itemCount);
						if (itemCount <= 0)
						{
							KasLog.logDebug(logTag3,"=====no comment");
							showListState(0, (String) null);
							albumAdapter.showMessage(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
						else
						{
							showListState(0, (String) null);
							KasLog.logDebug(logTag3,"=====count:" + itemCount);
							reviewLayout.setVisibility(View.VISIBLE);
							if (albumInfo == null)
								initSummaryHeadView2();
							else
							{
								albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(contentId);
								if (albumInfo == null)
								{
									return;
								}
								updateSummaryViews();
							}
							int videoTotal = 0;
							// 判断是否有新增的集数
							if (albumInfo != null)
								videoTotal = KasUtil.parseInt(albumInfo.videoCount);
							CommentInfo mySelfComment = CommentManager.getInstance().getComment(contentId);
							if (mySelfComment != null) // 是否在评论过
							{
								// extraCount is the surplus of the user's own comment count over
								// the album's video count. For example, time "12" and videoCount
								// "10" give 2. It is updated only when such a comment exists.
								int count = KasUtil.parseInt(mySelfComment.time);
								if (count > videoTotal)
								{
									extraCount = count - videoTotal;
									KasLog.logInfo(logTag3, "mNewAddedComment = "+ extraCount);
								}
								else
									extraCount = 0;
							}
							hasMore = true;
							// 是否还有更多
							if (itemCount == videoTotal)
							{
								hasMore = false;
							}
							else if (itemCount < Integer.MAX_VALUE)
							{
								// The same bump as on search start, but it is skipped when the
								// count equals the album's video total, since hasMore is already
								// false then.
								if ((itemCount % pageSize == 0) && (itemCount > 0))
								{
									itemCount++;
									KasLog.logDebug(logTag3, "+++++count:" + itemCount);
								}
							}
							showCommentCount(itemCount);
						}
						KasLog.logInfo(logTag3, "check search, end search");
						isSearching = false;
					}
					else
						handleLoadError(msg,msg.getType() == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_COMPLETE);
				}
				break;
			case TYPE_ALBUM_VIDEO_SEARCH_DB_READY:
				{
					int count = msg.getId();
					// A pending decrement is applied at most once and only to a positive count, so
					// itemCount never drops below zero. The flag is cleared below on every path.
					if(itemCount > 0 && decrementPending)
						itemCount--;
					if (count > 0)
					{
						CommentManager.getInstance().query();
					}
					else
					{
						showListState(0, (String) null);
						reviewLayout.setVisibility(View.VISIBLE);
						if (albumInfo == null)
							initSummaryHeadView2();
						else
							updateSummaryViews();
						isSearching = false;
						handler3.sendEmptyMessage(3);
					}
					decrementPending = false;
				}
				break;
			case TYPE_GET_COMMENT_LIST_DB_READY:
				{
					int count = msg.getId();
					if(itemCount > 0 && decrementPending)
						itemCount--;
					if (count > 0)
					{
						CommentManager.getInstance().query();
					}
					else if(itemCount > 0)
					{
						showCommentCount(itemCount);
					}
					else
					{
						showListState(0, (String) null);
						albumAdapter.showMessage(2, getString(R.string.STR_NO_COMMENT_FOUND));
					}
					decrementPending = false;
				}
				break;
			case EVENT_NETWORK_AVALIABLE:
				AlbumVideoManager.getInstance().searchAlbumVideos(Integer.valueOf(contentId).toString(),sourceId,lastText);
				break;
			default:
				super.onMessage(msg);
				break;
			}
		}
	}
	
	@Override
	protected void refreshData()
	{
		// Refresh requests are ignored while a search is still running.
		if (!isSearching) // 正在搜索，不允许刷新
		{
			if (KasUtil.isNetworkAvailable()) // 有网络，刷新
			{
				AlbumVideoManager.getInstance().refresh2(1);
			}
			else
			{
				if (!isPaused)
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private Handler handler3 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				// This drops any further queued hide requests once the hint is hidden.
				removeMessages(1);
				if(hint != null)
					hint.hide();
				break;
			case 3:
			{
				albumAdapter.showMessage(2, getString(R.string.STR_NO_COMMENT_FOUND));
			}
			break;
			}
		}
	};
	@Override
	protected void openPayUrl(String url)
	{
		// The earlier hide timer is cancelled first so it cannot hide the newly shown text early.
		// The hint is created once and reused after that.
		handler3.removeMessages(1);
        if(hint == null)
        	hint = OnScreenHint.create(this, url);
        else
        {
        	hint.hide();
        	hint.setText(url);
        }
        hint.show();
		// Message 1 hides the hint 2000 ms after it is shown.
		handler3.sendEmptyMessageDelayed(1, 2000);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
}
