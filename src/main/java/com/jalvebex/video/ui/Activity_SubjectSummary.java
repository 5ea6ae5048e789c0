/*
 * Shows one subject, identified by the item id and type extras, as a list with a header: a cover
 * image, a description and two tabs, one for the video list and one for the comment timeline, plus
 * share and favourite buttons. SubjectManager and CommentManager load data in the background and
 * report back through onMsg2, which binds the header, refreshes the matching adapter and carries
 * out the action that was waiting on a sign-in. isPaused is true while a subject load is running,
 * and hasComments is false while a comment load is running. Both flags gate refreshList and the
 * adapter refreshes, and counter holds the row count of whichever load reported last.
 */
package com.jalvebex.video.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.usermanager.UserManager;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.SubjectManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.PullToRefreshListView;

/**
 * Implements OnRefreshListener so that a pull on the list reaches refreshList through onRefresh.
 */
public class Activity_SubjectSummary extends Activity_AlbumBase implements PullToRefreshListView.OnRefreshListener
 {
	/**
	 * Holds the comment input; it is shown only while the comment timeline tab is active.
	 */
	private RelativeLayout reviewLayout3 = null;//留言的外部容器
	private HttpThumbnailView thumbnailView = null;//封面
	/**
	 * Set false on TYPE_SUBDETAIL_START and back to true when the subject load ends or fails, so a
	 * pull cannot start a second subject load in the middle of one.
	 */
	private boolean 	refreshEnabled = true;//是否允许刷新
	/**
	 * Set only by the login follow-up with extra 117, and cleared by every
	 * TYPE_ISFAVORITE_COMPLETE, including failed ones.
	 */
	private boolean 	favourOnAnswer = false;//Favourite tapped signed out: stored after the sign-in if not yet
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		// context and videoManager are set before super.onCreate so they are already in place when
		// the base class's onCreate runs.
		this.context = this;
		this.videoManager = SubjectManager.getInstance();
		super.onCreate(arg0);
		// On this path no layout is set and neither init method runs, so none of the views or
		// adapters exist.
		if (!VideoBoxApp.mbInited)//被系统回收后直接结束
		{
			KasLog.error("Activity_SubjectSummary", "recycle by system!");
			finish();
		}
		else
		{
			setContentView(R.layout.subject_summary_page);
			// initFields must run before initViews, because initViews uses emptyView and both
			// adapters.
			initFields();
			initViews();
		}
	}
	
	/** 
	 * 初始化相关参数
	 */
	private void initFields()
	{
		this.isPaused = false;
		// A true hasComments means no comment load is running; refreshList requires it.
		this.hasComments = true;
		this.activityClass = Activity_SubjectSummary.class;
		this.hasComments = true;
		// Passed to setPageType on every resume.
		this.selectedIndex = 50;//默认页面
		//获取专题头
		emptyView = LayoutInflater.from(this).inflate(R.layout.subject_summary_header, null);
		Intent intent = this.getIntent();
		// An opening from a notification sets isSubmitting, which makes onPause and finish also
		// deal with the main activity.
		if (intent != null && intent.getAction()!= null && intent.getAction().equals("com.jalvebex.video.intent.notification"))
			this.isSubmitting = true;
		//获取id，type
		albumFlag2 = intent.getStringExtra("com.jalvebex.video.itemtype");
		// albumId and albumFlag2 identify the subject in every detail, comment, share and
		// favourite request below.
		albumId = KasUtil.parseInt(intent.getStringExtra("com.jalvebex.video.itemid"));
		// Two adapters share one list: efficientAdapter holds the video list and albumAdapter the
		// comment timeline; switchTab swaps between them.
		this.efficientAdapter = new EfficientAdapter(this);
		this.efficientAdapter.setVideoManager(SubjectManager.getInstance());
		albumAdapter = new AlbumAdapter(this);
		albumAdapter.setStyle(Activity_CategoryBase.ADAPTER_STYLE.STYLE_SUBJECT);
	}
	@Override
	protected void initViews()
	{
		super.initViews();
		// The header goes in before the adapter is set, and the video adapter comes first to match
		// the starting tab chosen in setupTabs.
		listView2.addHeaderView(emptyView);
		listView2.setRefreshAdapter(efficientAdapter);
		//评论的容器
		reviewLayout3 = (RelativeLayout)findViewById(R.id.rl_album_review);
		// Hidden because the video tab is the starting tab.
		reviewLayout3.setVisibility(View.GONE);
		//专题视频封面
		thumbnailView = (HttpThumbnailView)emptyView.findViewById(R.id.thumbnial_image);
		//Tab（视频列表|动态）
		setupTabs();
		//调整专题封面尺寸
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams)thumbnailView.getLayoutParams();
		// The cover spans the screen width at half that height, for example 1080 px wide gives 540
		// px high (the multiply runs before the integer divide).
		params.width = VideoBox.getScreenWidth();
		params.height = VideoBox.getScreenWidth() * 1 / 2;
		thumbnailView.setLayoutParams(params);
		initReviewInput();
		//VideoList按钮监听
		listTouchListener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				Integer pos = (Integer)v.getTag();
				ImageView im = (ImageView)v;
				// Consuming ACTION_DOWN (the return below) is what lets this view receive the
				// later UP or CANCEL events; UP and CANCEL restore the normal image.
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					im.setImageResource(R.drawable.btn_play_dir_pressed);
				}
				else
					if (MotionEvent.ACTION_UP == event.getAction())
					{
						im.setImageResource(R.drawable.btn_play_dir_normal);
						VideoNode node = SubjectManager.getInstance().getVideoNode(pos);//获取视频信息
						if (node != null)
						{
							//缓存的用直接用它来播放
							if(node.status == 0 && node.sources != null && node.sources.size()>0)
							{
								// A playFlag of "1", in any case, sends the node to shareToWeibo
								// instead of playing it.
								boolean bShare = node.playFlag != null && node.playFlag.equalsIgnoreCase("1");
								if(bShare)
									shareToWeibo(String.valueOf(node.mVideoID),node.playFlag);
								else
								{
									KasUtil.playVideo(context, node,0);
								}
							}
							else
								Toast.makeText(context, getString(R.string.str_video_cannotplay), Toast.LENGTH_SHORT).show();
						}
					}
					else
						if (MotionEvent.ACTION_CANCEL == event.getAction())
						{
							im.setImageResource(R.drawable.btn_play_dir_normal);
						}
				if (event.getAction() == MotionEvent.ACTION_DOWN)
					return true;
				return false;
			}
		};
	}
	
	/**
	 * 设置Tab
	 */
	private void setupTabs()
	{
		// The video tab starts as current, so switchTab does nothing for a tap on it until the
		// other tab has been chosen.
		this.currentTab = KAS_TAB.VIDEO_LIST;
		final RadioButton rbVideo = (RadioButton)emptyView.findViewById(R.id.rb_video);
		final RadioButton rbComment = (RadioButton)emptyView.findViewById(R.id.rb_comment);
		final RadioGroup tabGroup = (RadioGroup)emptyView.findViewById(R.id.rg_tab);
		rbVideo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clearing and then checking the group keeps its checked state in step with the
				// tab that switchTab activates.
				tabGroup.clearCheck();
				tabGroup.check(R.id.rb_video);
				switchTab(KAS_TAB.VIDEO_LIST);
			}
		});
		rbComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				tabGroup.clearCheck();
				tabGroup.check(R.id.rb_comment);
				switchTab(KAS_TAB.DYNAMIC);
			}
		});
	}
	
	/**
	 * 切换Tab
	 * @param tabTo 切换到的Tab
	 */
	private void switchTab(KAS_TAB tabTo)
	{
		// A tap on the tab that is already current triggers no reload.
		if (tabTo != currentTab)
		{
			// albumInfo must already be bound by bindSubjectHeader, because its thumbUrl is read
			// here for both tabs.
			String picFilePath = KasUtil.getThumbnailPath(this.albumInfo.thumbUrl);
			switch (tabTo)
			{
				case DYNAMIC:
					// Starts a timeline load whose results arrive as TYPE_ITEMTIMELINE_* messages,
					// shows the loading status on albumAdapter, and reveals the comment input.
					CommentManager.getInstance().loadTimeLine(String.valueOf(albumId), albumFlag2,false);
					albumAdapter.showStatus(1, null);
					listView2.setRefreshAdapter(albumAdapter);
					reviewLayout3.setVisibility(View.VISIBLE);
					// context is this activity, so the cast needs the activity to implement
					// IDispThumbnail.
					thumbnailView.loadView(this.albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)this.context, picFilePath, null, null, R.drawable.default_thumbnail);
					break;
				case VIDEO_LIST:
					// Reloads the subject detail; its results arrive as TYPE_SUBDETAIL_* messages
					// while efficientAdapter shows the loading state.
					SubjectManager.getInstance().loadDetail(String.valueOf(albumId), albumFlag2, false);
					efficientAdapter.setLoading(1, null);
					listView2.setRefreshAdapter(efficientAdapter);
					reviewLayout3.setVisibility(View.GONE);
					thumbnailView.loadView(this.albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)this.context, picFilePath, null, null, R.drawable.default_thumbnail);
					break;
				default:
					break;
			}
			// Recorded only after the new tab's load has started.
			currentTab = tabTo;
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		setPageType(selectedIndex);
		// On the first resume, before any header is bound, a subject load starts with isPaused set
		// to mark it running. Later resumes call stopLoading instead, which queries again for
		// anything that did not finish.
		if (this.albumInfo == null)
		{
			if (KasUtil.isNetworkAvailable())
			{
				this.isPaused = true;
				SubjectManager.getInstance().loadDetail(String.valueOf(albumId), albumFlag2, true);
				setListState(1, (String)null);
			}
			else
				setListState(2, this.getString(R.string.s_no_available_network));
		}
		else
			this.stopLoading();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// For a notification opening, finishing this activity also returns the user to the main
		// screen.
		if (this.isSubmitting && this.isFinishing())
		{
			KasUtil.backToMain(context);
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public void finish()
	{
		super.finish();
		KasLog.debug("Activity_SubjectSummary", "finish mbFromNotification=" + this.isSubmitting);
		// The same notification flag makes finish ask the application to close its main activity
		// with the value 50.
		if (this.isSubmitting)
		{
			((VideoBoxApp)KasConfigManager.application).finishMainActivity(50);
		}
	}
	@Override
	public void onRefresh()
	{
		this.refreshList();
	}
	
	/**
	 * 刷新列表
	 */
	@Override
	protected void refreshList()
	{
		// A refresh runs only when no subject load is running, no comment load is pending and
		// refreshEnabled is true; otherwise the pull indicator is ended at once.
		if (!this.isPaused && this.hasComments && this.refreshEnabled)
		{
			if (KasUtil.isNetworkAvailable())
			{
				// Marks a subject load as running; this is cleared by the TYPE_SUBDETAIL_DB_READY
				// error branch or by TYPE_SUBDETAIL_COMPLETE.
				this.isPaused = true;
				//load专题
				SubjectManager.getInstance().refresh();
				//load评论
				CommentManager.getInstance().refresh2(1);
			}
			else
			{
				// With no network the toast is shown and the pull indicator ended, and no load
				// starts.
				Toast.makeText(context, this.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
				listView2.refreshComplete();
			}
		}
		else
			listView2.refreshComplete();
	}
	
	/***
	 * 重新查询未完成的数据
	 */
	private void stopLoading()
	{
		// Queries the managers again only for loads still marked as running: the subject while
		// isPaused is true, the comments while hasComments is false.
		if (this.isPaused)
			SubjectManager.getInstance().query();
		if (!this.hasComments)
			CommentManager.getInstance().query();
	}
	
	/**
	 * 获取专辑信息后绑定专辑头
	 */
	private void bindSubjectHeader()
	{
		// The pull indicator is ended before the null check, so it stops whether or not subject
		// data arrived.
		this.albumInfo = SubjectManager.getInstance().getAlbumInfo();
		listView2.refreshComplete();
		if (this.albumInfo != null)
		{
			setListState(0, (String)null);
			String picFilePath = KasUtil.getThumbnailPath(this.albumInfo.thumbUrl);
			thumbnailView.loadView(this.albumInfo.thumbUrl, (HttpThumbnailViewDispRunnable.IDispThumbnail)this.context,picFilePath, null, null, R.drawable.default_thumbnail);
			((TextView)emptyView.findViewById(R.id.tv_desc)).setText(this.albumInfo.desc);
			((RadioButton)emptyView.findViewById(R.id.rb_comment)).setText(String.format(getResources().getString(R.string.subject_tab_comment), KasUtil.formatCount(this.albumInfo.commentCount)));
			// A pageType of "6" gives the video list the notice style; any other value, or null,
			// gives the subject style.
			if (this.albumInfo.pageType != null && this.albumInfo.pageType.equals("6") )
			{
				this.efficientAdapter.setStyle(Activity_CategoryBase.ADAPTER_STYLE.STYLE_NOTICE);//公告样式
			}
			else
			{
				this.efficientAdapter.setStyle(Activity_CategoryBase.ADAPTER_STYLE.STYLE_SUBJECT);
			}
			
			// The summary head and share buttons are set up only when albumInfo exists; otherwise
			// the list shows the no-video-found state.
			initSummaryHead();
			initShareButtons();
		}
		else
			this.setListState(2, this.getString(R.string.s_no_video_found));
	}
	
	/***
	 * 初始化分享按钮
	 */
	@Override
	protected void initShareButtons()
	{
		if (this.albumInfo != null)
		{
			//分享
			final Button shareBtn = (Button)findViewById(R.id.btn_share);
			//收藏
			collectButton = (Button)findViewById(R.id.btn_collect);
			String strSrc = null;
			// The share button is shown only when the first source has a non-empty URL, which is
			// the URL the share click passes on.
			if (this.albumInfo.sources !=null && this.albumInfo.sources.size()>0)
				strSrc = this.albumInfo.sources.get(0).url;
			//strSrc 可以分享(URL不为空)
			if (strSrc == null || strSrc.length() == 0 )
				shareBtn.setVisibility(View.GONE);
			else
				shareBtn.setVisibility(View.VISIBLE);
			
			// The collect button is visible when collectState is null, empty or "0", and hidden
			// for any other value.
			if (this.albumInfo.collectState == null || this.albumInfo.collectState.length() == 0 || this.albumInfo.collectState.equals("0"))
			{
				collectButton.setVisibility(View.VISIBLE);
			}
			else
			{
				collectButton.setVisibility(View.GONE);
			}
			shareBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The share helper is created on the first tap and reused after that.
					if (shareHelper == null)
						shareHelper = new KasShare(context,activityClass);
					if (albumInfo != null)
					{
						shareHelper.setShareContent(String.valueOf(albumId),albumFlag2, albumInfo.sources.get(0).url, albumInfo.desc, null, KasUtil.getThumbnailPath(albumInfo.thumbUrl),true,true,albumInfo.thumbUrl);
					}
				}
			});
			collectButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//已经登录
					LoginManager lm = LoginManager.getInstance();
					// For a signed-in user a tap toggles the favourite using the current
					// isFavorite value: it deletes the favourite if set and adds it if not.
					if (lm == null || lm.isLoggedIn())
					{
						//已经收藏直接删除(必须登录后才可以删除)
						if (isFavorite)
						{
							SNSManager.getInstance().delFavorite(albumInfo.itemId, albumInfo.itemType, null);
						}//没有收藏就收藏
						else
						{
							SNSManager.getInstance().addFavorite(KasUtil.parseInt(albumInfo.itemId), albumInfo.itemType, null);
						}
					}
					else
					{
						Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
						// Extra 117 comes back as msg.getExtra() on the login message, and onMsg2
						// then sets favourOnAnswer so the favourite is added only if the server
						// says it is not stored yet.
						lm.login(false, 117, context);
					}
				}
			});
		}
	}
		
	/*
	 * 处理消息
	 */
	@Override
	public void onMsg2(IMsg msg)
	{
		IMsg.TYPE type = msg.getType();
		switch (type)
		{
			case TYPE_USERMANAGER_LOGIN://登录消息的处理
				// A code of 0 means the sign-in succeeded. sendSnsRecord then runs for every
				// action, and the extra names the action that asked for the sign-in: 102 play, 117
				// favourite, 118 comment, 119 reply, 121 pay, 139 selection dialog.
				if (msg.getCode() == 0)
				{
					String id = String.valueOf(albumId);
					sendSnsRecord(id, albumFlag2);
					//如果从来源页面带登录消息过来的
					switch (msg.getExtra())
					{
						case 102:
							playVideoAt(currentSubIndex, pendingManager);
							break;
						case 117://收藏: stored once the sign-in's isFavorite answer (sendSnsRecord above) says it is not yet
							favourOnAnswer = true;
							// The user info request is made only when a user manager is available.
							UserManager um = LoginManager.getInstance().getUserManager();
							if (um != null)
							{
								String userId = String.valueOf(um.getUserId());
								SNSManager.getInstance().requestUserInfo(userId,false);
							}
							break;
						case 118://评论	
							CommentManager.getInstance().addComment2(Integer.valueOf(albumId).toString(), albumFlag2, albumTitle,0,null);
							break;
						case 119://回复
							// commentFlag chooses whether "0" or "1" is passed as the reply's last
							// argument.
							if(!commentFlag)
							{
								CommentManager.getInstance().replyToComment(Integer.valueOf(albumId).toString(), albumFlag2, "0");
							}
							else
							{
								CommentManager.getInstance().replyToComment(Integer.valueOf(albumId).toString(), albumFlag2, "1");
							}
							break;
						case 121://支付
							// 显示提示信息
							showProgress(getResources().getString(R.string.STR_PAY_ENTERING));
							SNSManager.getInstance().getPayUrl(String.valueOf(payStatus));
							break;
						case 139:
							showSelectionDialog(context, false);
							break;	
						default:
							break;
					}
				}
				else
				{
					KasLog.error("Activity_SubjectSummary", "login failed");
				}
				break;
			case TYPE_ITEMTIMELINE_START://mTimeLine start
				// Marks a comment load as running, which blocks refreshList until the load
				// completes or fails.
				this.hasComments = false;
				this.counter = msg.getCode();
				// A positive count that is an exact multiple of pageSize gets one more row; for
				// example, with a pageSize of 20, a count of 40 becomes 41. The MAX_VALUE check
				// keeps the increment from overflowing.
				if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0)
				{
					counter++;
					KasLog.debug("Activity_SubjectSummary", "staRT SEARCH+++++count:" + counter);
				}
				// The adapter is refreshed only when no subject load is running.
				if (!this.isPaused && counter > 0)
					this.refreshAdapter(counter);
				break;
			case TYPE_ITEMTIMELINE_DB_READY://DB 存储完成
				// A non-zero extra means the stored batch failed: the error is shown and the
				// comment load is marked as ended.
				if (msg.getExtra() != 0)
				{
					handleError(msg, false);
					this.hasComments = true;
				}
				else
				{
					//获取加载到的数量
					int count = msg.getCode();
					// counter is reduced by one only once per hasMoreData, which is cleared below
					// after every successful batch.
					if (counter > 0 && this.hasMoreData)
						counter--;
					// A positive count means rows were stored, so the list is queried again. A
					// count of zero ends the load and shows either the counted rows or the
					// no-comment status.
					if (count > 0)
					{
						CommentManager.getInstance().query();
					}
					else
					{
						this.hasComments = true;
						if (!this.isPaused)
						{
							if (counter > 0)
								this.refreshAdapter(counter);
							else
							{
								albumAdapter.showStatus(2, this.getString(R.string.STR_NO_COMMENT_FOUND));
								if (multiAdapter != null)
									multiAdapter.notifyDataSetChanged();
							}
						}
					}
					this.hasMoreData = false;
				}
				break;
			case TYPE_ITEMTIMELINE_COMPLETE://mTimeline 完成
				if (msg.getExtra() == 0)
				{
					this.hasMoreData = false;
					// counter takes the total count from the completion message; zero or below
					// leads to the no-comment status.
					this.counter = msg.getCode();
					if(counter <= 0)
					{
						KasLog.debug("Activity_SubjectSummary", "=====no comment");
						//没有评论
						if (!this.isPaused)
							albumAdapter.showStatus(2, this.getString(R.string.STR_NO_COMMENT_FOUND));
						if (multiAdapter != null)
							multiAdapter.notifyDataSetChanged();
					}
					else
					{
						KasLog.debug("Activity_SubjectSummary", "=====count:" + counter);
						this.hasMore = true;
						int total = 0;
						// total is the server's comment count from the bound header, or 0 if no
						// header is bound yet.
						if (albumInfo != null)
							total = KasUtil.parseInt(albumInfo.commentCount);
						//Count Diff of number between Local DB and Server DB
						int db_total = ((DBManager_Comment)DBManager_Comment.getInstance()).getCommentCount(String.valueOf(this.albumId), this.albumFlag2);
						// Extra rows in the local database count as new comments; for example, 12
						// stored against a server count of 10 gives 2.
						if (db_total > total)
						{
							this.mNewAddedComment = db_total - total;
							KasLog.info("Activity_SubjectSummary", "mNewAddedComment = " + mNewAddedComment);
						}
						else
							this.mNewAddedComment = 0;
						// When the count equals a non-zero total, all comments are loaded and
						// hasMore is false. Otherwise the page-multiple rule adds one row, so with
						// a pageSize of 20 a count of 40 becomes 41.
						if (counter == total && total != 0)
							this.hasMore = false;
						else 
							if (counter < Integer.MAX_VALUE && counter % pageSize == 0 && counter > 0)
							{
								counter++;
								KasLog.debug("Activity_SubjectSummary", "+++++count:" + counter);
							}
						KasLog.info("Activity_SubjectSummary", "check search, end search");
						if (!this.isPaused)
						{
							this.setListState(0, (String)null);
							this.refreshAdapter(counter);
						}
					}
				}
				else
				{
					this.handleError(msg, false);
					this.hasComments = true;
				}
				// The comment load is marked as ended on both the success and the error path.
				this.hasComments = true;
				break;
			case TYPE_VOTETIMELINE_START:
				// isNetworkReady stays true from the start of a vote timeline request until it
				// completes.
				isNetworkReady = true;
				break;
			case TYPE_VOTETIMELINE_COMPLETE:
				//votes[0]: 好评数  votes[1]: 差评数
				int code = msg.getCode();
				String votes[] = null;
				if (msg.getData() != null)
					votes = (String[]) msg.getData();
				isNetworkReady = false;
				if (code == 0)
				{
					if (votes != null && currentTimeLineItem != null)
					{
						// The stored item is updated only when the returned good or bad count
						// differs from the one it holds.
						if (!currentTimeLineItem.goodCount.equals(votes[0]) || !currentTimeLineItem.badCount.equals(votes[1]))
						{
							KasLog.debug("Activity_SubjectSummary", "good=" + votes[0]+"  bad=" +votes[1]);
							currentTimeLineItem.goodCount = votes[0];
							currentTimeLineItem.badCount = votes[1];
							String commentTable = null;
							// A main comment (no parentId) is saved in the default table and the
							// list queried again; a sub-comment is saved in the subject's own
							// table.
							if (currentTimeLineItem.parentId == null)//如果是主评论
							{
								commentTable = DBManager_Comment.getInstance().getDefaultTableName();
								((DBManager_Comment)DBManager_Comment.getInstance()).updateComment(currentTimeLineItem, commentTable);
								CommentManager.getInstance().query();
								albumAdapter.notifyDataSetChanged();
							}
							else//如果是子评论
							{
								commentTable = DBManager_Comment.getTableName(albumInfo.itemId, albumInfo.itemType, false);
								((DBManager_Comment)DBManager_Comment.getInstance()).updateComment(currentTimeLineItem, commentTable);
								albumInfo = SubjectManager.getInstance().getAlbumInfo();
							}
							//更新开关
							KasConfigManager.getInstance().switchMap.put(this.currentTimeLineItem.itemId+"_"+this.currentTimeLineItem.commentId, true);
						}
						else
							KasLog.error("Activity_SubjectSummary", "same value");
					}
				}
				else 
					if (code == 4120)
					{
						// Code 4120 sets the same switch and shows the STR_VOTED toast instead of
						// updating counts.
						KasConfigManager.getInstance().switchMap.put(this.currentTimeLineItem.itemId+"_"+this.currentTimeLineItem.commentId, true);
						if(!inBackground)
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!inBackground)
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}
				break;
			case TYPE_VOTEITEM_START://支持、不支持按钮
				this.loading = true;
				break;
			case TYPE_VOTEITEM_COMPLETE://支持、不支持按钮
				// Handles the result of the item's own vote: a code of 0 parses the good and bad
				// counts and shows them, with the switch keyed by albumId alone.
				int village = msg.getCode();
				String vote[] = null;
				if (msg.getData() != null)
					vote = (String[]) msg.getData();
				this.loading = false;
				if (village == 0)
				{
					if (vote != null)
					{
						this.goodCount = KasUtil.parseInt(vote[0]);
						this.badCount = KasUtil.parseInt(vote[1]);
					}
					KasConfigManager.getInstance().switchMap.put(String.valueOf(this.albumId), true);
					this.showVoteCount(goodCount, badCount);
				}
				else 
					if (village == 4120)
					{
						KasConfigManager.getInstance().switchMap.put(String.valueOf(this.albumId), true);
						if(!inBackground)
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
					}
					else
					{
						if(!inBackground)
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT).show();
					}
				break;
			case TYPE_UPDATESNSACCESSINFO://更新SNS授权信息
				// Share forwarding needs a first source, because its URL is passed on.
				if(this.albumInfo!=null && this.albumInfo.sources != null && this.albumInfo.sources.size()>0)
				{
					this.forwardToShareWithFlag(msg, 0, 0, null,this.albumInfo.sources.get(0).url);
				}
				break;
			case TYPE_BONDWEIBO://绑定微博
				if(this.albumInfo!=null && this.albumInfo.sources != null && this.albumInfo.sources.size()>0)
				{
					this.forwardToShare(msg, 0, 0, null,this.albumInfo.sources.get(0).url);
				}
				break;
			case TYPE_DELUSERCATEGORY_START://删除用户收藏开始
				// The progress shown here is dismissed by TYPE_DELUSERCATEGORY_COMPLETE.
				showProgress(getString(R.string.STR_DELETING));
				break;
			case TYPE_DELUSERCATEGORY_COMPLETE://删除用户收藏结束
				dismissProgressFor(getString(R.string.STR_DELETING));
				int iCode = msg.getCode();
				// After a successful delete, isFavorite is cleared and the button returns to its
				// not-collected background, so the next tap adds the favourite again.
				if (iCode == 0)
				{
					this.putConfigFlag("1", true);
					this.isFavorite = false;
					if (collectButton != null)
						collectButton.setBackgroundResource(R.drawable.ab_collect_selector);
				}
				else
				{
					if (!inBackground)
						showOnScreenHint(getString(R.string.str_del_favorite_fail));
				}
				break;
			case TYPE_SNSSHARE_COMPLETE:
				this.forwardToShareClass(msg, this.activityClass);
				break;
			case TYPE_SUBDETAIL_START://专题详细信息开始
				refreshEnabled = false;
				break;
			case TYPE_SUBDETAIL_DB_READY://专题详细信息返回
				msg.getCode();
				if (msg.getExtra() != 0)
				{
					// The error is shown with a true flag when a subject load was running. Either
					// way the loading flags are then reset so refreshes can run again.
					if (this.isPaused)
						this.handleError(msg, true);
					else
						this.handleError(msg, false);
					this.isPaused = false;
					refreshEnabled = true;
				}
				else
				{
					counter  = msg.getCode();
					if (counter > 0 && this.hasMoreData)
						counter--;
					// A positive count means rows were stored, so the subject is queried again.
					// Otherwise the no-video state is shown and the load ends.
					if (counter > 0)
					{
						SubjectManager.getInstance().query();
					}
					else
					{
						if (counter > 0)
						{
							this.refreshEfficientAdapter(counter);
							this.batchReached = false;
						}
						else
							setListState(2, this.getString(R.string.s_no_video));
						this.isPaused = false;
						refreshEnabled = true;
					}
					this.hasMoreData = false;
				}
				break;
			case TYPE_SUBDETAIL_COMPLETE://专题详细信息结束
				// The header is bound before the extra is checked, so albumInfo is re-read on both
				// the success and the error path.
				this.bindSubjectHeader();
				counter = msg.getCode();
				KasLog.debug("Activity_SubjectSummary","Subject count = "+counter);
				//错误消息处理
				if(msg.getExtra() == 0)
				{
					this.hasMoreData = false;
					//没有视频
					if (counter <= 0)
						efficientAdapter.setLoading(2, this.getString(R.string.s_no_video));
					else
					{
						// incrementCounter runs before the adapter refresh, so the refresh uses
						// the adjusted count.
						this.incrementCounter();
						this.refreshEfficientAdapter(counter);
					}
					//Set SnsRecord
					this.sendSnsRecord(String.valueOf(this.albumId), albumFlag2);
				}
				else
				{
					//Error Handle
					this.handleError(msg, false);
				}
				// The subject load ends here on both paths, which re-enables pull refresh.
				this.isPaused = false;
				refreshEnabled = true;
				// comments that came first, held back while the subject loaded, are listed now (read again: counter is the subject's)
				if (this.hasComments && currentTab == KAS_TAB.DYNAMIC)
					CommentManager.getInstance().query();
				break;
			case TYPE_ISFAVORITE_COMPLETE://是否收藏：回调
				int iError = msg.getExtra();
				if(iError == 0)
				{
					Object obj = msg.getData();
					if(obj!=null && obj instanceof Boolean)
					{
						// A successful answer, whose data is a Boolean, sets isFavorite and the
						// button background. If the favourite button was tapped before the sign-in
						// and the item is not yet a favourite, it is added now.
						isFavorite = (Boolean)obj;
						if (favourOnAnswer && !isFavorite)
							SNSManager.getInstance().addFavorite(albumId, albumFlag2, null);
						if (collectButton != null)
							collectButton.setBackgroundResource(((Boolean)obj).booleanValue()?R.drawable.action_bar_collect_fav:R.drawable.ab_collect_selector);
					}
				}
				// Cleared after every answer, including failed ones, so a later answer cannot add
				// a favourite the user did not ask for.
				favourOnAnswer = false;
				break;
			default:
				// Message types not handled here go to the base class.
				super.onMsg2(msg);
				break;
		}
	}
}
