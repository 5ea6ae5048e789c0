/*
 * Shows the summary page for one episode of an album, with its cover, play and download actions
 * and a comment list below. onCreate reads the intent extras and closes the page if the app is not
 * initialised or the item id or type is missing. onResume starts the album search and the comment
 * timeline load. Their results come back as messages to onMsg2, which updates the shared counter,
 * the list state and the header. handler3 hides the on-screen hint after two seconds and shows the
 * no-comment status. A launch from the notification action sets isSubmitting, which makes pausing
 * while finishing and finish() also wind down the app's main screens.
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
	
	/**
	 * Episode position from the intent extra, defaulting to 0; it is passed to playback and used
	 * to pick the node to download.
	 */
	private int videoIndex = 0; //播出第几集
	private String parentAlbumId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		KasLog.logInfo(logTag3, "onCreate() <-----");
		context = this;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The action is compared only when both the intent and its action are non-null, so a plain
		// launch leaves isSubmitting unchanged.
		if(intent != null && intent.getAction() != null && intent.getAction().equals("com.jalvebex.video.intent.notification"))
			isSubmitting = true;
		if (!VideoBoxApp.mbInited)
		{	
			finish();
		}
		else
		{
			videoManager = AlbumVideoManager.getInstance();
			activityClass = Activity_AlbumVideoSummary.class;
			selectedIndex = 14;
			videoIndex = intent.getIntExtra("com.jalvebex.video.videoindex",0);
			sourceKey = intent.getStringExtra("com.jalvebex.video.sdi");
			albumFlag2 = intent.getStringExtra("com.jalvebex.video.itemtype");
			// An unparsable or absent item id is checked against 0 below, which ends the activity
			// before any layout is set.
			albumId = KasUtil.parseInt(intent.getStringExtra("com.jalvebex.video.itemid"));
			if(albumId == 0 || albumFlag2 == null)
			{
				finish();
			}
			else
			{
				parentAlbumId = intent.getStringExtra("com.jalvebex.video.albumid");
				setContentView(R.layout.albumvideosummary_page);
				voted = false;
				// The map is created on first use so the lookup below never runs on null. Vote
				// state is keyed by the album id as a string, and albums not in the map keep voted
				// false.
				if(KasConfigManager.getInstance().switchMap ==  null)
					KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
				if(KasConfigManager.getInstance().switchMap.containsKey(String.valueOf(albumId)))
				{
					voted = KasConfigManager.getInstance().switchMap.get(String.valueOf(albumId));
				}
				playClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// The listener reads the fields when clicked, so it plays whatever album
						// and episode the page holds at that moment.
						KasUtil.playAlbumVideo(context, parentAlbumId, String.valueOf(albumId), albumFlag2, sourceKey, videoIndex);
					}
				};
				downloadClickListener = new View.OnClickListener()
				{
					public void onClick(View v)
					{
						// albumInfo is read at click time, so the node lookup sees album data that
						// was loaded after onCreate.
						VideoNode node = KasUtil.getNodeAt(albumInfo, videoIndex, parentAlbumId);
						tryDownload(node);
					}
				}; 
				initViews();
				KasLog.logInfo(logTag3, "onCreate() ----->");
			}
		}
	}
	
	@Override
	protected void initViews()
	{
		super.initViews();
		albumAdapter = new AlbumAdapter(this);
		// The album adapter is wrapped in a MultiAdapter.
		multiAdapter = new Activity_CategoryBase.MultiAdapter();
		multiAdapter.addAdapter(albumAdapter);
		initHeaderView();
		emptyView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v)
			{
				// Tapping the empty view retries the album refresh when online; offline it only
				// shows a toast, and none while paused.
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
	protected boolean initSummaryHead()
	{
		// The cover and play label are wired only when the base header setup succeeds, but true is
		// returned either way.
		if(super.initSummaryHead())
		{
			sendSnsRecord(String.valueOf(albumId), albumFlag2);
			HttpThumbnailView coverThumbnail = (HttpThumbnailView) findViewById(R.id.online_album_cover_thumbnail);
			coverThumbnail.loadView(albumInfo.coverUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail) context, albumInfo.coverPath, null, null, R.drawable.summary_thumb_bg);
			coverThumbnail.setOnClickListener(playClickListener);
			TextView tvPlay = (TextView) findViewById(R.id.tv_resumeplay);
			tvPlay.setOnClickListener(playClickListener);
		}
		return true;
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Started here and stopped in onResume, so the timed event covers the time the page spends
		// out of the foreground.
		kasAnalyse.startTimedEvent("VideoDetail");
		if(isFinishing() && isSubmitting)
		{
			KasUtil.onExit(context);
		}
	}
	
	@Override
	protected void onResume()
	{
		// Without album data the page either searches and asks its comments or, when offline, shows
		// the no-network state with a count of zero.
		if(albumInfo == null)
		{
			if(KasUtil.isNetworkAvailable())
			{
				AlbumVideoManager.getInstance().searchAlbumVideos(Integer.valueOf(albumId).toString(),albumFlag2,sourceKey);
				CommentManager.getInstance().loadTimeLine(String.valueOf(albumId), albumFlag2, true);
			}
			else
			{
				setListState(2, getString(R.string.s_no_available_network));
				counter = 0;
				refreshAdapter(counter);
			}
		}
		else
		{
			updateResumeButton();
		}
		// The flag is cleared before the query so the comment list is re-queried only once per
		// request.
		if(needReload)
		{
			needReload = false;
			CommentManager.getInstance().query();
		}
		super.onResume();
		setPageType(selectedIndex);
		String name = DBManager_Comment.getTableName(String.valueOf(albumId), null);
		// The current topic is switched and re-queried only when this album's comment table is
		// cached and differs, ignoring case, from the current topic.
		if(((DBManager_Comment)CommentManager.getInstance().getDbManager()).isTopicCached(name) 
				&& !name.equalsIgnoreCase(CommentManager.getInstance().getDbManager().getCurrentTopic()))
		{
			CommentManager.getInstance().getDbManager().setCurrentTopic(name);
			CommentManager.getInstance().query();
		}
		kasAnalyse.stopTimedEvent("VideoDetail");
	}
	
	@Override
	public void finish()
	{
		super.finish();
		// With isSubmitting set, finishing this page also asks the app to finish its main
		// activity, passing 14, the same value as selectedIndex.
		if(isSubmitting)
		{
			((VideoBoxApp)KasConfigManager.app).finishMainActivity(14);
		}
	}
	/**在onDestroy方法中释放资源*/
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		releaseViews();
		// Pending hide messages are removed before the handler is dropped so none arrive after
		// destroy.
		if(handler3 != null)
		{
			handler3.removeMessages(1);
			handler3 = null;
		}
	}
	
	/**消息的处理*/
	@Override
	public void onMsg2(IMsg msg)
	{
		// Messages are ignored unless this page is the last one shown.
		if(selectedIndex == lastPageIndex)
		{
			switch (msg.getType())
			{
			case TYPE_ALBUM_VIDEO_SEARCH_START:
				// A search start shows the loading state, then shares the counter handling with a
				// comment list start.
				setListState(1, (String) null);
				// fall through
			case TYPE_GET_COMMENT_LIST_START:
				{
					isSearching = true;
					counter = msg.getId();
					if (counter < Integer.MAX_VALUE)
					{
						// A positive multiple of pageSize is raised by one. For example, with
						// pageSize 20 an id of 40 gives the adapter 41 rows.
						if ((counter % pageSize == 0) && (counter > 0))
						{
							counter++;
							KasLog.logDebug(logTag3, "staRT SEARCH+++++count:" + counter);
						}
					}
					refreshAdapter(counter);
				}
				break;
			case TYPE_GET_COMMENT_LIST_COMPLETE:
			case TYPE_ALBUM_VIDEO_SEARCH_COMPLETE:
				{
					// Arg 0 means success. Any other value goes to handleError, told whether it
					// came from the album search.
					if (msg.getArg() == 0)
					{
						isLoadingMore = false;
						counter = msg.getId();
						KasLog.logDebug(logTag3, "onMsg()----------" + counter);
						if (counter <= 0)
						{
							KasLog.logDebug(logTag3,"=====no comment");
							setListState(0, (String) null);
							albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
						}
						else
						{
							setListState(0, (String) null);
							KasLog.logDebug(logTag3,"=====count:" + counter);
							reviewLayout.setVisibility(View.VISIBLE);
							if (albumInfo == null)
							{
								albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(albumId);
								initSummaryHead();
							}
							else
							{
								// Album data is re-read from the manager on every completion. If
								// the manager has none, the method returns without updating the
								// list or clearing isSearching.
								albumInfo = AlbumVideoManager.getInstance().getAlbumInfo(albumId);
								if (albumInfo == null)
								{
									return;
								}
								initSummaryHead();
							}
							int videoTotal = 0;
							// 判断是否有新增的集数
							if (albumInfo != null)
								videoTotal = KasUtil.parseInt(albumInfo.videoCount);
							CommentInfo mySelfComment = CommentManager.getInstance().getComment(albumId);
							if (mySelfComment != null) // 是否在评论过
							{
								// The comment's time field is read as an episode count. With time
								// 12 and videoCount 10, mNewAddedComment becomes 2.
								int count = KasUtil.parseInt(mySelfComment.time);
								if (count > videoTotal)
								{
									mNewAddedComment = count - videoTotal;
									KasLog.logInfo(logTag3, "mNewAddedComment = "+ mNewAddedComment);
								}
								else
									mNewAddedComment = 0;
							}
							hasMore = true;
							// 是否还有更多
							if (counter == videoTotal)
							{
								hasMore = false;
							}
							else if (counter < Integer.MAX_VALUE)
							{
								if ((counter % pageSize == 0) && (counter > 0))
								{
									counter++;
									KasLog.logDebug(logTag3, "+++++count:" + counter);
								}
							}
							refreshAdapter(counter);
						}
						KasLog.logInfo(logTag3, "check search, end search");
						isSearching = false;
					}
					else
						handleError(msg,msg.getType() == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_COMPLETE);
				}
				break;
			case TYPE_ALBUM_VIDEO_SEARCH_DB_READY:
				{
					int count = msg.getId();
					// When loading more, the extra row added earlier is taken back, e.g. 41
					// becomes 40.
					if(counter > 0 && isLoadingMore)
						counter--;
					// Cached rows lead to a comment query. With none, the header is set up and
					// message 3 shows the no-comment status.
					if (count > 0)
					{
						CommentManager.getInstance().query();
					}
					else
					{
						setListState(0, (String) null);
						reviewLayout.setVisibility(View.VISIBLE);
						if (albumInfo == null)
							initSummaryHead();
						else
							initSummaryHead();
						isSearching = false;
						handler3.sendEmptyMessage(3);
					}
					isLoadingMore = false;
				}
				break;
			case TYPE_GET_COMMENT_LIST_DB_READY:
				{
					int count = msg.getId();
					if(counter > 0 && isLoadingMore)
						counter--;
					if (count > 0)
					{
						CommentManager.getInstance().query();
					}
					else if(counter > 0)
					{
						refreshAdapter(counter);
					}
					else
					{
						setListState(0, (String) null);
						albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
					}
					isLoadingMore = false;
				}
				break;
			case EVENT_NETWORK_AVALIABLE:
				// Network coming back restarts the album search with the same id, type and source
				// key.
				AlbumVideoManager.getInstance().searchAlbumVideos(Integer.valueOf(albumId).toString(),albumFlag2,sourceKey);
				break;
			default:
				super.onMsg2(msg);
				break;
			}
		}
	}
	
	@Override
	protected void refreshList()
	{
		// A refresh is ignored while a search is running.
		if (!isSearching) // 正在搜索，不允许刷新
		{
			if (KasUtil.isNetworkAvailable()) // 有网络，刷新
			{
				// searched as the series page (14, as onCreate sets it): refreshAlbum had switched the page
				// to 8, under which the album would be read from AlbumManager; then the comments again
				selectedIndex = 14;
				setPageType(selectedIndex);
				AlbumVideoManager.getInstance().refresh2(1);
				CommentManager.getInstance().refresh2(1);
			}
			else
			{
				if (!isPaused)
					Toast.makeText(context, getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * What 1 hides the on-screen hint and what 3 shows the no-comment status in the album adapter.
	 */
	private Handler handler3 = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				removeMessages(1);
				if(screenHint != null)
					screenHint.hide();
				break;
			case 3:
			{
				albumAdapter.showStatus(2, getString(R.string.STR_NO_COMMENT_FOUND));
			}
			break;
			}
		}
	};
	@Override
	protected void showOnScreenHint(String url)
	{
		// Any pending hide is cancelled and a new one is posted 2000 ms later, so the hint stays
		// up two seconds after the latest call. An existing hint is hidden and reused with the new
		// text.
		handler3.removeMessages(1);
        if(screenHint == null)
        	screenHint = OnScreenHint.create(this, url);
        else
        {
        	screenHint.hide();
        	screenHint.setText(url);
        }
        screenHint.show();
		handler3.sendEmptyMessageDelayed(1, 2000);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
	}
}
