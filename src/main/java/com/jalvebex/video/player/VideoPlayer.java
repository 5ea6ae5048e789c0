/*
 * Runs a full-screen video playback screen. It reads a play request from the launching intent and
 * resolves a playable address: a local file, an online address parsed from a page, or a P2P/HTTP
 * download task. It then picks a play engine and a drawing surface, and drives playback through
 * one main-thread Handler. The engine reports back through engineCallback, while address parsing,
 * album lookups, login and share results arrive through onMsg2 from the message center; on success
 * these paths reach startLoadingVideo, which posts PLAY_START, and PLAY_START waits for
 * surfaceReady before giving videoUri to the engine. Shared flags such as preparingVideo,
 * videoReady, userPaused, playbackCompleted, needSourceFetch and playError decide which steps may
 * run again. The Handler is set to null in onDestroy, so most posting code checks it for null
 * first, and setupSurface needs setupPlayerUi to have run because it calls into playerUi.
 */
package com.jalvebex.video.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.NetworkKernel.api.NetworkEngine.KasTaskNode;
import com.jalvebex.NetworkKernel.api.Task.ExceptionStopReason;
import com.jalvebex.NetworkKernel.api.Task.State;
import com.jalvebex.NetworkKernel.api.Task.TaskInformation;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.KasGlobalDef.VideoPlayerError;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_LocalVideo;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.KasUri;
import com.jalvebex.video.datastruct.PlayItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.events.EventManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.kasbanner.kasBannerMgr;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.playengine.Player_Base.PlayerType;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Ex;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Ex.VideoFileType;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Landscape;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Landscape.OnLandscapeUIPlayerListener;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.sns.VideoInfo.VideoSource;
import com.jalvebex.video.ui.Activity_CategoryBase;
import com.jalvebex.video.ui.floating.FloatingListener;
import com.jalvebex.video.ui.floating.ViewFloating;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.usermanager.WeiboManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.videoparser.VideoParser;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.KasListViewDialog.OnKasCheckBoxClickListener;
import com.jalvebex.video.widget.KasListViewDialog.OnKasItemClickListener;
import com.jalvebex.video.widget.KasShare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Implements SurfaceHolder.Callback so the SurfaceView path in setupSurface can register this
 * activity for surface events, and IMsgCallback so onMsg2 receives broadcasts once onCreate has
 * registered it with MsgManager; finish removes that registration again.
 */
public class VideoPlayer extends FragmentActivity
	implements SurfaceHolder.Callback,IMsgCallback
{
	//Handler消息
	private static final int PLAY_CHK = 2;			//刷新播放进度
	private static final int PLAY_START = 3;		//启动播放
	private static final int SWITCH_ENGINE = 7;		//切换播放内核
	private static final int START_PLAY = 8;		//视频准备完毕
	private static final int DIPPER_CHK = 12;		//定时检查
	private static final int PLAY_INIT = 15;		//调整播放窗口
	private static final int DOWNLOAD_INFO = 17;	//刷新下载信息

	//任务状态标志
	private static final int TASK_DOWNLOAD = 0x1;
	/**
	 * Bit flags OR-ed into KasTaskNode.mState. TASK_OPEN_FROM_PLAYER marks a task that this screen
	 * attached to, so releaseP2p knows to clear the mark. TASK_DOWNLOAD is tested to learn whether
	 * the task was already downloading before playback began.
	 */
	private static final int TASK_OPEN_FROM_PLAYER = 0x10;

	private static final String TAG = KasLog.identity("VideoPlayer");
	/**
	 * Window in milliseconds for the double-press back confirmation in onKeyDown; a second press
	 * within this many milliseconds of the first exits.
	 */
	private static int exitPressInterval = 2000;
	/**
	 * Read by replayOrFinish: true keeps the screen open and calls onPlayEnd on the engine, false
	 * finishes the activity. It is static, so one value is shared by every instance of this
	 * screen.
	 */
	public static boolean needReplay = true;	//播放完毕后是否停留在播放页
	/**
	 * Set true in onPause and false in onResume; onVideoPrepared2 uses it to avoid starting
	 * playback while the screen is in the background.
	 */
	private boolean paused;						//播放页是否处于后台
	private String	title = "Title";			//title for this play
	private int		pageNumber = 0;				//判断从哪个页面进入的视频播放页
	private VideoNode videoNode = null;         //当前播放的视频节点
	/**
	 * Position the engine should seek to once prepared. It is loaded from history or the intent,
	 * refreshed from playPosition before any reload, and set back to 0 after the seek or when
	 * playback starts without one.
	 */
	private long	resumePosition = 0;			//播放的起始位置
	private Uri		videoUri = null;			//路径，可以是本地路径，也可以是网络路径
	/**
	 * Sum of foreground wall-clock time in milliseconds. onPause adds to it, and the statistics
	 * thread in onDestroy records it as local or online play time.
	 */
	private long	playedDuration = 0;			//在该视频播放了多长时间
	/**
	 * Timestamp set in onResume and reset to 0 in onPause, so a second onPause without a resume in
	 * between adds nothing.
	 */
	private long	resumeTime = 0;				//启动时间点
	private PlayerParser playerParser = null;	//获取视频播放流程类
	private int		playType = 1;				//播放分类
	private PlayItem playItem = null;			//当前播放选集信息
	private PlayerType playerType = PlayerType.TYPE_SYS; 	//播放器类型
	public VideoPlayer_Ex.VideoFileType fileType = VideoFileType.HTTP; 				//文件类型,是在线还是本地
	private View	videoView = null;
	private Player_Base  playEngine = null;		//播放内核
	/**
	 * Set by surfaceCreated or onSurfaceTextureAvailable and cleared when the surface is
	 * destroyed. PLAY_START and PLAY_INIT keep re-posting themselves until it is true.
	 */
	private boolean surfaceReady = false;		//surface是否已创建
	/**
	 * Starts true and becomes false once an earlier video view has been torn down.
	 * changeOrientation uses it to choose between a relayout through PLAY_INIT and showing the
	 * cover.
	 */
	private boolean needRefreshView = true;		//是否需要重新刷该类型surfaceview
	/**
	 * While true, onTouchEvent consumes every touch so the control layer never sees it.
	 */
	private boolean	advertInPlayback = false;	//正在播放广告
	private OtherSourceAdapter sourceAdapter;	//其他播放源适配管理类
	private VideoPlayer_Ex playerUi = null;		//播放控制界面
	private long playPosition = 0;				//当前播放位置
	/**
	 * True from requestVideoSource until a matching successful TYPE_GETVIDEOSOURCE reply. While
	 * set, onResume and the replay paths do not call startLoadingVideo, and TYPE_GETVIDEOSOURCE
	 * replies are accepted only in this state.
	 */
	public boolean needSourceFetch = false;		//是否需要在线已分析视频真实播放地址
	protected String msgRegistrationKey = null; //消息中心Key
	/**
	 * Size of the playing area in pixels, set by changeOrientation or read from the root view when
	 * still zero in the surface callbacks; setVideoViewLayout fits the video into it.
	 */
	public int playAreaHeight = 0;
	public int playAreaWidth = 0;
	/**
	 * Last buffering percent received; onBufferingUpdate ignores repeats of the same value.
	 */
	private int bufferingState = 0;				//缓冲状态
	/**
	 * True only after a user-initiated pause. pausePlayback does nothing while it is set, and
	 * onResume and onVideoPrepared2 do not restart playback while it is set.
	 */
	private boolean userPaused = false;			//用户是否暂停视频
	/**
	 * Guards startLoadingVideo against re-entry. Every path that wants to load again (retry,
	 * source switch, engine switch) first sets it false.
	 */
	private boolean preparingVideo = false;		//用户正在准备播放视频
	private boolean videoReady = false;			//是否准备播放视频
	private boolean playbackCompleted = false;	//是否播放完毕
	private int episodeCount = 0;				//专辑总集数
	private VideoInfo videoInfo = null;			//在线分析后Cache解析的数据
	private String currentQuality = null;		//当前播放清晰度
	/**
	 * Time of the last back press that showed the exit hint, compared with exitPressInterval in
	 * onKeyDown.
	 */
	private long lastExitPressTime = 0;			//上次判断按退出键的时间
	/**
	 * Set by showPlayErrorRetry. The next play/pause or retry action clears it and calls
	 * retryPlayback instead of resuming, and onResume will not reload while it is set.
	 */
	private boolean playError = false;			//播放异常跳出视频播放页
	private int screenLongSide = 0;				//屏幕长边
	private int screenShortSide = 0;			//屏幕短边
	/**
	 * Orientation to show: 0 landscape, 1 portrait. Passed to changeOrientation.
	 */
	private int orientation = 0;				//播放方向 0横屏 1竖屏
	private KasShare share = null; 				//分享管理类
	private ViewFloating floatingView = null; 	//浮动窗
	protected KasListViewDialog sourceDialog = null;	//清晰度选择框
	private KasTaskNode p2pTaskNode = null;		//P2P任务节点数据
	/**
	 * Recorded when the player attaches to or creates a download task. releaseP2p stops the task
	 * afterwards only if it was not downloading before playback.
	 */
	private boolean taskNotDownloading = false;	//在播放前任务是否处于未下载状态
	private View playContainer = null;
	/**
	 * Consumed in onSurfaceTextureAvailable, which performs the deferred switchEngineOnError call
	 * once the TextureView's surface exists.
	 */
	private boolean engineSwitchPending = false;	//texture surface not yet available for the engine switch

	/**
	 * Every playback timer and step runs here on the thread that created the activity. The
	 * surrounding try/catch swallows any exception, so a failing step is logged and the loop
	 * simply stops rather than crashing the screen.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	try
        	{
	            switch (msg.what)
	            {
	            case PLAY_INIT:  //调整播放窗口
	            	// Removing pending copies first collapses repeated PLAY_INIT posts into a
	            	// single poll. The poll repeats every 100 ms until a surface exists.
	            	handler.removeMessages(PLAY_INIT);
	            	if(surfaceReady)
	            	{
	            		setVideoViewLayout();
	            	}
	            	else
	            	{
	            		handler.sendEmptyMessageDelayed(PLAY_INIT, 100);
	            	}
		            break;
	            case PLAY_CHK:	//处理播放进度模块
	            	// Progress polling continues only while the engine is playing. Once playback
	            	// stops the loop ends, and resumePlayback, onBufferingEnd or onVideoPrepared2
	            	// restart it.
	            	if (playEngine.isPlaying())
					{
						long pos = playEngine.getCurrentPosition();
						// The UI seek bar and barrage are updated only when the position actually
						// moved, which avoids redundant redraws while the stream is stalled.
						if(playPosition != pos)
						{
							if(playerUi != null)
							{
								playerUi.seekTo((int) pos);
								playerUi.syncBarrage((int) pos);
							}
							playPosition = pos;
						}
						// Aligns the next tick with the next whole second of media time. For
						// example, pos 12300 gives 12300 % 1000 = 300, so 1000 - 300 = 700 ms. For
						// pos 12800 the remainder gives 200, which is raised to 500, so ticks
						// never come faster than every 500 ms.
						pos = 1000 - pos % 1000;
						pos = pos < 500 ? 500 : pos;
						if (handler != null)
							sendEmptyMessageDelayed(PLAY_CHK, pos);
					}
	            	break;
	            case SWITCH_ENGINE:
	            	switchPlayEngine();
	            	break;
	            case DIPPER_CHK:
	            	if (playEngine.isPlaying())
	            	{
	            		// While the position is still 0, the check polls every 2 seconds. Once
	            		// playback has moved, it runs periodicCheck and then waits 300000 ms, five
	            		// minutes, before the next run.
	            		if (playPosition == 0)
	            		{
	            			removeMessages(DIPPER_CHK);
	            			if (handler != null)
	            				sendEmptyMessageDelayed(DIPPER_CHK, 2000);
	            			break;
	            		}
	            		periodicCheck();
	            		removeMessages(DIPPER_CHK);
	            		if (handler != null)
	            			sendEmptyMessageDelayed(DIPPER_CHK, 300000);
	            	}
	            	break;
	            case PLAY_START:  //获取视频真实播放地址后启动播放
	            	if (playerUi != null) playerUi.hideLoading();
	            	// The engine needs a display target before start, so without a surface this
	            	// step re-posts itself every 200 ms until surfaceReady turns true.
	            	if(surfaceReady)
	            	{
	            		playEngine.reportQos();
	            		// QoS reporting is started only for online (HTTP) playback with a known
	            		// node. It marks memory download only when the task config value equals
	            		// "true".
	            		if (fileType == VideoFileType.HTTP && videoNode != null)
	    				{
	            			boolean dlByMem = false;
	            			if(p2pTaskNode != null && p2pTaskNode.mTask != null)
	            			{
	            				dlByMem = p2pTaskNode.mTask.getConfig("memory-download").equals("true")? true:false;
	            			}
	            			playEngine.startQos(videoNode.mAlbumID, videoNode.mVideoID, videoNode.author, videoNode.mstrSdiOnServer,
	            				currentQuality, videoNode.mstrRemotePageUri, dlByMem,null,null);
	    				}
	            		// Order matters: the URI is set first, then the data source with the
	            		// chosen quality, then any per-video player options, and only then start.
	            		playEngine.setVideoUri(videoUri);
						playEngine.setDataSource(currentQuality);
						
						VideoInfo info = videoInfo;
						// Player options from the parsed VideoInfo are applied only when the list
						// is non-empty; local playback without a parsed VideoInfo skips this step.
						if(null != info && null != info.playerOptions && 0 < info.playerOptions.size())
						{
							((kasPlayer)playEngine).setPlayerOptions(info.playerOptions);
						}
						
						playEngine.start();
	            	}
	            	else
	            	{
	            		if (handler != null)
	    					sendEmptyMessageDelayed(PLAY_START, 200);
	            	}
	            	break;
	            case START_PLAY:
	            	// Drops duplicates so onVideoPrepared2 runs once even when onPreparedPlayback
	            	// fires more than once.
	            	removeMessages(START_PLAY);
	            	onVideoPrepared2();
	            	break;
	            case DOWNLOAD_INFO:	//显示下载大小、速度等信息
	            	// Refreshes the floating download readout every 2 seconds. It stops re-posting
	            	// once the task reports download completed; a RuntimeException from the task
	            	// is ignored and also ends the loop.
	            	removeMessages(DOWNLOAD_INFO);
	            	if (p2pTaskNode != null && p2pTaskNode.mTask != null)
	            	{
	            		try
	            		{
	            			TaskInformation info = p2pTaskNode.mTask.getTaskInformation();
	            			if (playerUi != null && playerUi.isFloatVisible() && info != null)
	            			{
	            				StringBuilder builder = new StringBuilder();
	            				// The size line appears in debug builds or when the task's file
	            				// type is "2" or "3"; other tasks show only speed or the completed
	            				// text.
	            				if (KasLog.isDebug() || p2pTaskNode.mFileType.equals("3")
	            						|| p2pTaskNode.mFileType.equals("2"))
	            				{
	            					builder.append(getString(R.string.str_p2p_size));
	            					builder.append(KasUtil.formatSize(info.getSize()));
	            					builder.append("\n");
	            				}
	            				if (info.getIsDownloadCompleted())
	            				{
	            					builder.append(getString(R.string.str_buf_complete));
	            				}
	            				else
	            				{
	            					builder.append(getString(R.string.str_buf_speed));
	            					builder.append(KasUtil.formatSize(info.getDownloadSpeed()) + "/S");
	            				}
	            				if (KasLog.isDebug())
	            				{
	            					builder.append("\n");
	            					builder.append(getString(R.string.str_connection_count));
	            					builder.append(info.getConnectionCount());
	            				}
	            				playerUi.showFloatView(builder.toString());
	            			}
	            			if (!info.getIsDownloadCompleted())
	            			{
	            				// Speed and connection count are fed to the engine on each
	            				// refresh, and the refresh continues while the download is
	            				// incomplete.
	            				playEngine.updateDownloadStats(info.getDownloadSpeed(), info.getConnectionCount());
	            				if (handler != null)
	            					sendEmptyMessageDelayed(DOWNLOAD_INFO, 2000);
	            			}
	            		}
	            		catch (RuntimeException e)
	            		{
	            		}
	            	}
	            	break;
	            default:
	                break;
	            }
        	}
        	catch (Exception e)
        	{
        		e.printStackTrace();
        	}
        }

    };

	/** What the play engine reports, handed to this screen's handlers below. */
	private final IPlayerCallback engineCallback = new IPlayerCallback()
	{
		// Adapter from the engine's callback interface to this activity's handlers;
		// createPlayEngine installs it on every engine it creates.
		public void onSurfaceChanged() { setVideoViewLayout(); }
		public void onBufferChanged(int percent) { onBufferingUpdate(percent); }
		// the engine reports 1: the video ended on its own
		public void onPlayStateChanged(int state) { onCompletePlayback(state); }
		public void onPrepared(boolean statusOK) { onPreparedPlayback(statusOK); }
		public void onError(VideoPlayerError error) { onErrorAppeared(error); }
		// The engine's start and stop notifications drive the buffering UI and analytics, not the
		// play state; onPlayStart pauses the UI's own animations until onPlayStop.
		public void onPlayStart() { onBufferingStart(); }
		public void onPlayStop() { onBufferingEnd(); }
		// The engine's resume, stop and destroy notifications all lead to the same refresh of the
		// play/pause state in the UI.
		public void onResume() { VideoPlayer.this.onPlayStateChanged(); }
		public void onStop() { VideoPlayer.this.onPlayStateChanged(); }
		public void onDestroy() { VideoPlayer.this.onPlayStateChanged(); }
	};

	//根据视频宽高和显示比例调整播放窗口
	public void setVideoViewLayout()
	{
		// Computes the video view size in two stages. The video is scaled down to fit the play
		// area keeping its aspect ratio (fitWidth x fitHeight), then the selected display ratio
		// decides the final layout size. For example, a 1920x800 video in a 1280x720 area fits to
		// 1280x533 (1280*800/1920 = 533 by integer division).
		KasLog.debug(TAG, ">>>>>>>>>SetVideoViewLayout<<<<<<<<<<<<<<<<");
		if (videoView != null)
		{
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
			int videoWidth = playEngine.getVideoWidth();
			int videoHeight = playEngine.getVideoHeight();

			// The placeholder image is hidden as soon as the engine reports a real width;
			// onVideoPrepared2 shows it again when no width is known, for example for audio-only
			// content.
			View v = findViewById(R.id.AppImageView);
			if (videoWidth > 0 && v.getVisibility() != View.GONE)
				v.setVisibility(View.GONE);

			KasLog.info(TAG, String.format("width = %d,height = %d;mPlayAreaWidth=%d, mPlayAreaHeight=%d",videoWidth, videoHeight,playAreaWidth, playAreaHeight));
			//防止显示变形
			int sf_width = playAreaWidth;
			int sf_height = playAreaHeight;
			// An unknown video size falls back to the play area itself, so fit then equals the
			// area and every ratio mode fills it.
			if (videoWidth <= 0 || videoHeight <= 0)
			{
				videoWidth = playAreaWidth;
				videoHeight = playAreaHeight;
			}
			int fitWidth;
			int fitHeight;
			int scaledWidth = 0;
			int scaledHeight = 0;
			// Videos are only ever scaled down here. A 640x360 video in a 1280x720 area keeps fit
			// 640x360, and only ratio 1 stretches it up.
			if (videoWidth != 0 && videoHeight != 0 &&
					(videoWidth > sf_width || videoHeight > sf_height))
			{
				// If the height at full width would exceed the area, the height is the limit; the
				// inner checks handle rounding that would push the other side past the area.
				if (sf_width * videoHeight / videoWidth > sf_height)
				{
					fitWidth = sf_height * videoWidth / videoHeight;
					if (fitWidth > sf_width)
					{
						fitHeight = sf_width * videoHeight / videoWidth;
						fitWidth = sf_width;
					}
					else
						fitHeight = sf_height;
				}
				else
				{
					fitHeight = sf_width * videoHeight / videoWidth;
					if (fitHeight > sf_height)
					{
						fitWidth = sf_height * videoWidth / videoHeight;
						fitHeight = sf_height;
					}
					else
						fitWidth = sf_width;
				}
				scaledHeight = fitHeight;
				scaledWidth = fitWidth;
			}
			else
			{
				fitHeight = videoHeight;
				fitWidth = videoWidth;
			}

			// The ratio comes from the live UI when it exists, else from the saved preference.
			// Value 1 fills while keeping the aspect ratio, value 2 keeps the original size if it
			// fits, and any other value stretches to the whole area.
			int selectRatio = 0;
			if(null != playerUi)
			{
				selectRatio = playerUi.getSelectedIndex();
			} else {
				selectRatio = SharedPreference_Manager.getInstance().getDisplayRatio();
			}
			
			if (selectRatio == 1)  //按比例填充
			{
				// Continuing the example, ratio 1 with fit 1280x533 gives 1280*533/1280 = 533, not
				// above 720, so the layout is 1280x533. With fit 640x360 the same step gives
				// 1280*360/640 = 720, so the layout grows to 1280x720.
				if (fitWidth != 0 && fitHeight != 0)
				{
					if (sf_width * fitHeight / fitWidth > sf_height)
					{
						int crop_w = sf_height * fitWidth / fitHeight;
						if(crop_w > sf_width)
							sf_height = sf_width * fitHeight / fitWidth;
						else
							sf_width = crop_w;
					}
					else
					{
						int crop_h = sf_width * fitHeight / fitWidth;
						if(crop_h > sf_height)
							sf_width = sf_height * fitWidth / fitHeight;
						else
							sf_height = crop_h;
					}
				}
				else
				{
					sf_height = scaledHeight;
					sf_width = scaledWidth;
				}

				lp.height = sf_height;
				lp.width = sf_width;
			}
			else if (selectRatio == 2)	//origin
			{
				// Ratio 2 shows the fitted size unchanged when it already fits the area; the else
				// branch shrinks it with the same arithmetic as ratio 1.
				if (fitWidth <= sf_width && fitHeight <= sf_height)
				{
					lp.height = fitHeight;
					lp.width = fitWidth;
				}
				else
				{
					//如果原始比例大于显示界面,按比例缩小
					if (sf_width * fitHeight / fitWidth > sf_height)
					{
						int crop_w = sf_height * fitWidth / fitHeight;
						if(crop_w > sf_width)
							sf_height = sf_width * fitHeight / fitWidth;
						else
							sf_width = crop_w;
					}
					else
					{
						int crop_h = sf_width * fitHeight / fitWidth;
						if(crop_h > sf_height)
							sf_width = sf_height * fitWidth / fitHeight;
						else
							sf_height = crop_h;
					}

					lp.height = sf_height;
					lp.width = sf_width;
				}
			}
			else  //full screen
			{
				// Full-screen mode ignores the aspect ratio and uses the whole play area.
				lp.height = playAreaHeight;
				lp.width = playAreaWidth;
			}
			KasLog.debug(TAG, "SetVideoViewLayout out <<<< w:" + lp.width + " h:" + lp.height);
			//设置显示层的实际显示宽高
			if (playEngine != null)
				playEngine.setViewport(0, 0, fitWidth, fitHeight);
			videoView.setLayoutParams(lp);
		}
	}

	public void onPlayStateChanged()
	{
		// Refreshes the landscape banner, then the UI play state as (hasEngine, isPlaying,
		// isPaused). Without an engine it reports (false, true, false).
		if (playerUi!=null && playerUi instanceof VideoPlayer_Landscape)
			((VideoPlayer_Landscape) playerUi).showBanner(false, videoNode);
		if(playerUi != null)
		{
			if (playEngine != null)
				playerUi.setPlayState(true,playEngine.isPlaying(), playEngine.isPaused());
			else
				playerUi.setPlayState(false,true, false);
		}
	}

	public void onPlayerEvent()
	{

	}

	public void onRefreshBanner()
	{
		if (playerUi!=null && playerUi instanceof VideoPlayer_Landscape)
			((VideoPlayer_Landscape) playerUi).showBanner(false, videoNode);
	}

	public void onCompletePlayback(int bAuto)	//播放完毕回调方法
	{
		// bAuto 1 comes from the engine when a video ends; 2 is what this class passes itself
		// before loading another video. Both reset readiness and position before the branch.
		KasLog.debug(TAG, "-----OnCompletePlayback");
		videoReady = false;
		playbackCompleted = true;
		playPosition = 0;
		preparingVideo = false;
		if(playerUi != null)
			playerUi.onCommentSent(bAuto,videoNode);
		
		switch (bAuto)
		{
		case 1:
			// Auto-advance needs the continue-play preference and an index in 0..episodeCount-2.
			// With 10 episodes, index 8 plays the next one, while index 9 falls through to
			// replayOrFinish.
			if(SharedPreference_Manager.getInstance().continuePlay 
					&& playItem.videoIndex >= 0 
					&& playItem.videoIndex < episodeCount - 1)
				playNextAfterComplete();
			else
				replayOrFinish();	
			break;

		case 2:
			replayOrFinish();
			break;

		default:
			break;
		}
	}

	/**
	 * Completion-time entry point to playNext, which routes by pageNumber.
	 */
	private void playNextAfterComplete()
	{
		playNext();
	}
	
	private void replayOrFinish()
	{
	  	// Stopping the progress and periodic timers before onPlayEnd keeps PLAY_CHK from updating
	  	// the seek bar of an ended video.
	  	KasLog.error(TAG,"manualBroadcast <----------------- mbNeedReplay = " + VideoPlayer.needReplay);
	  	if(VideoPlayer.needReplay)
	  	{
        	if(handler != null)
        	{
	        	handler.removeMessages(PLAY_CHK);
				handler.removeMessages(DIPPER_CHK);
        	}
        	if(playEngine != null)
				playEngine.onPlayEnd();
	  	}
	  	else
	  		finish();
	}

	public void onBufferingUpdate(int percent)
	{
		// Only changed percentages reach the landscape UI's buffer bar, so repeated engine reports
		// of the same value cost nothing.
		if(bufferingState != percent)
		{
			bufferingState = percent;
			KasLog.info(TAG, "OnBufferingback:" + percent);
			if (playerUi!=null && playerUi instanceof VideoPlayer_Landscape)
				((VideoPlayer_Landscape) playerUi).updateBufferProgress(percent);
		}
	}

	/**
	 * Runs from START_PLAY once the engine is prepared. It marks the video ready, lays out the
	 * view, refreshes the quality label, then either starts the timers and shows controls, or,
	 * when the screen is in the background, marks the video not ready so that onResume reloads it.
	 */
	public void onVideoPrepared2()
	{
		KasLog.debug(TAG,"onVideoPrepared()<----");
		preparingVideo = false;
		videoReady = true;
		if(playerUi != null)
			playerUi.setVideoReady(videoReady);
		
		setVideoViewLayout();
		setCurrentQuality(currentQuality);
		if(playEngine.getVideoWidth() <= 0)
		{
			findViewById(R.id.AppImageView).setVisibility(View.VISIBLE);
		}

		if(!paused)
		{
			int percent = playEngine.getBufferPercent();
			// The pending resume position is applied once and then cleared, so a later prepare of
			// the same video starts where the engine is.
			if(resumePosition > 0 && percent > 0 && resumePosition < percent)
			{
				kasAnalyse.setEnabled(true);
				playEngine.seekTo((int) resumePosition);
				resumePosition = 0;
			}

			if(!userPaused)
			{
				// Issues the same engine call that resumePlayback uses; pausePlayback instead
				// calls stop().
				if(!playEngine.isPlaying())
					playEngine.pause();
				// The system engine on a local file with no video width is treated as a failed
				// decode: SWITCH_ENGINE is posted and the method returns before any timer or
				// control change.
				if(playerType != PlayerType.TYPE_KAS &&
						fileType == VideoFileType.NORMAL &&
						playEngine.getVideoWidth() <= 0)
				{
					if (handler != null)
					{
						handler.removeMessages(SWITCH_ENGINE);
						handler.sendEmptyMessage(SWITCH_ENGINE);
					}
					return;
				}
				else
				{
					resumePosition = 0;
				}
				
				if(playerUi != null)
				{
					playerUi.showControls(true,false);
				}
				if (handler != null)
				{
					// Progress polling starts 200 ms after prepare and the periodic check after 1
					// second; both are removed first so that a repeated prepare does not stack
					// timers.
					handler.removeMessages(PLAY_CHK);
					handler.sendEmptyMessageDelayed(PLAY_CHK, 200);
					handler.removeMessages(DIPPER_CHK);
					handler.sendEmptyMessageDelayed(DIPPER_CHK,1000);
				}
			}
			else
			{
				if(playerUi != null)
					playerUi.showControls(false,true);
			}
            if(playerUi != null)
            {
            	playerUi.switchOrientation(false);
            	// The episode/duration area is not refreshed while the landscape web source list
            	// is on screen, so its contents are left as they are.
            	if(!isLandscapeListShowing())
            		playerUi.setDuration(pageNumber,playItem.videoIndex,playType,episodeCount);
            }
		}
		else //播放页已经退出，或者切到后台
		{
			// Leaving videoReady false makes onResume reload through startLoadingVideo instead of
			// resuming a decoder that may have been torn down.
			if(playerUi != null)
				playerUi.setVideoReady(false);
			videoReady = false;
		}

		if(playerUi != null)
		{
			if(playEngine != null)
				playerUi.setProgress2(playEngine.getCurrentPosition(),playEngine.getCurrentPosition(),playEngine.getBufferPercent());
			playerUi.setFileType(fileType);
		}

		// A feedback record is sent for local files with a known video ID: always when the
		// debugEnabled flag is off, otherwise only when the attached task's download has
		// completed.
		if(VideoPlayer_Ex.VideoFileType.NORMAL == fileType && videoNode != null && videoNode.mVideoID != 0)
		{
			String stat = getStatType();
			if(!KasGlobalDef.debugEnabled)
			{
				SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,"1",
						"2",null,null,null,stat,null);
			}
			else if(p2pTaskNode != null && p2pTaskNode.mTask != null)
			{
				try {
					if(p2pTaskNode.mTask.getTaskInformation().getIsDownloadCompleted())
						SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,"1",
								"2",null,null,null,stat,null);
				} catch (RuntimeException e) {
				}
			}
		}
		
		KasLog.debug(TAG,"onVideoPrepared()---->");
	}

	public void onPreparedPlayback(boolean bAdvert)
	{
		// A true flag is treated as advertising: touches are swallowed and the video is marked
		// ready without posting START_PLAY. A false flag posts START_PLAY, delayed 200 ms in the
		// system-engine local-file case with no width yet, so that width has a chance to arrive.
		KasLog.info(TAG, "OnPreparedPlayback mbAdvertInPlayback = " + bAdvert);
		if(handler != null)
		{
			advertInPlayback = bAdvert;
			if(bAdvert && playerUi != null)
			{
				playerUi.switchOrientation(false);
				if(playerUi instanceof VideoPlayer_Landscape)
					((VideoPlayer_Landscape)playerUi).setControlBarVisible(true);
				preparingVideo = false;
				videoReady = true;
			}
			else
			{
				handler.removeMessages(START_PLAY);
				if(playerType != PlayerType.TYPE_KAS &&
						fileType == VideoFileType.NORMAL &&
						playEngine.getVideoWidth() <= 0)
				{
					handler.sendEmptyMessageDelayed(START_PLAY, 200);
				}
				else
				{
					handler.sendEmptyMessage(START_PLAY);
				}
			}
		}
	}
	
	public void onErrorAppeared(VideoPlayerError errorType)
	{
		KasLog.error(TAG,"OnErrorAppeared");
		// EXCEPTION_ERROR on the system engine never shows an error; it posts SWITCH_ENGINE and
		// returns. Errors with a retry toast set playError so the next play action calls
		// retryPlayback, while the plain-toast errors leave playError unchanged.
		switch (errorType)
		{
		case EXCEPTION_ERROR:
			if (playerType == PlayerType.TYPE_SYS)	//系统播放器出错时切换到kas播放器
			{
				if (handler != null)
				{
					handler.removeMessages(SWITCH_ENGINE);
					handler.sendEmptyMessage(SWITCH_ENGINE);
				}
				return;
			}
			//文件错误
			kasAnalyse.reportPlayError("can_not_play");
			showPlayErrorRetry(getString(R.string.str_videoplayer_cannot_play_content));
			break;
		case STORAGE_UNENOUGH_ERROR:
			kasAnalyse.reportPlayError("no_enough_buf");
			showPlayErrorRetry(getString(R.string.str_storage_unenough_for_buffer));
			break;
		case UNSUPPORT_FILE_ERROR:
			kasAnalyse.reportPlayError("not_support");
			showErrorToast(getString(R.string.app_name), getString(R.string.str_unsupport_file));
			break;
		case STREAMING_TIMEOUT_ERROR:
			kasAnalyse.reportPlayError("timeout");
			showPlayErrorRetry(getString(R.string.str_streaming_timeout));
			break;
		case STREAMING_SERVER_ERROR:
			kasAnalyse.reportPlayError("server_error");
			showPlayErrorRetry(getString(R.string.str_streaming_server_error));
			break;
		case GETVIDEOSOURCE_ERROR:
			kasAnalyse.reportPlayError("get_source");
			showErrorToast(getString(R.string.app_name), getString(R.string.str_getvideosource_failed));
			break;

		default:
			break;
		}
		// Shows the paused look only when an error has left playback stopped for retry.
		if(playerUi != null)
			playerUi.setPausedState(playError);
	}

	private void reportPlaybackStat()
	{
		// Nothing is sent for playType 2, the value set when the intent's scheme is kasvideo. HTTP
		// playback reports with the current quality; local playback reports only for a known video
		// ID, under the same debugEnabled and completed-download rule as onVideoPrepared2.
		if(playType != 2 && videoNode != null)
		{
			String stat = getStatType();
			if(fileType == VideoFileType.HTTP)
			{
				SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,
						"4","1",null,null,null,stat,currentQuality);
			}
			else if(videoNode.mVideoID != 0)
			{
				if(!KasGlobalDef.debugEnabled)
				{
					SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,
							"4","3",null,null,null,stat,null);
				}
				else if(p2pTaskNode != null && p2pTaskNode.mTask != null)
				{
					try {
						if(p2pTaskNode.mTask.getTaskInformation().getIsDownloadCompleted())
							SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,
									"4","3",null,null,null,stat,null);
					} catch (RuntimeException e) {
					}
				}
			}
		}
	}
	
	private void showErrorToast(String obj, String txt)
	{
		// The stat report always goes out, but the toast is suppressed while the landscape web
		// source list is showing so it does not cover the list.
		reportPlaybackStat();
		if(!isLandscapeListShowing())
			Toast.makeText(VideoPlayer.this, txt, Toast.LENGTH_LONG).show();
	}

	//出现播放异常时，显示重播Toast
	private void showPlayErrorRetry(String txt)
	{
		// A non-user pause leaves userPaused false, so once playError is cleared a retry can still
		// resume playback.
		pausePlayback(false);
		if(playerUi != null)
		{
			playerUi.showControls(false,true);
		}
		reportPlaybackStat();
		if(!isLandscapeListShowing())
			Toast.makeText(VideoPlayer.this,txt + ","
				+ getString(R.string.STR_TRY_AGAIN), Toast.LENGTH_LONG).show();
		playError = true;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// During an advert every touch is consumed here; otherwise the control layer decides, and
		// the activity default runs only when no UI exists.
		if (advertInPlayback)
			return true;
		else if (playerUi!=null)
			return playerUi.onTouchEvent(event);
		else
			return super.onTouchEvent(event);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Returning to this activity, for example after an external share step, lets the share
		// helper continue any pending action.
		super.onNewIntent(intent);
		if(share != null)
			share.resumePendingAction();
	}

	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		KasLog.debug(TAG, "VideoPlayer onCreate");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = this.getIntent();
		// Only an ACTION_VIEW intent with data is accepted; anything else finishes at once, before
		// any engine or UI is created.
		if(intent != null && intent.getAction() != null && intent.getAction().compareTo(Intent.ACTION_VIEW) == 0)
			videoUri = intent.getData();
		else
		{
			KasLog.error(TAG, "intent is null!");
			finish();
			return;
		}
		if (videoUri == null)
		{
			KasLog.error(TAG, "m_uri is null!");
			finish();
			return;
		}
		String stringUri = videoUri.toString();
		KasLog.info(TAG, "intent.getData=" + stringUri);
		playerParser = new PlayerParser();
		String strScheme = videoUri.getScheme();
		// A kasvideo URI marks an external launch: playType becomes 2 and event 2 is started,
		// which onDestroy stops again for that play type.
		if( strScheme != null && strScheme.equals("kasvideo"))
		{
			//直接打开使用另一种方式
			playType = 2;
			KasUtil.setLaunchedFromApp(false);
			title = Uri.decode(stringUri);
			if(KasConfigManager.getInstance().eventManager == null)
				KasConfigManager.getInstance().eventManager = new EventManager();
			KasConfigManager.getInstance().eventManager.startEvent(this,2);
		}

		if(playType != 2)
		{
			// For in-app launches, an application that has not been initialised (for example after
			// the process was recreated by the system) cannot serve the request, so the screen
			// closes.
			if(!VideoBoxApp.mbInited)
			{
				KasLog.error(TAG, "recycle by system!");
				finish();
				return;
			}

			playItem = intent.getParcelableExtra("com.jalvebex.video.playitem");
			if(playItem == null  && playType != 2)
				playItem = new PlayItem();

			title = intent.getStringExtra("com.jalvebex.video.videotitle");
			playType = intent.getIntExtra("com.jalvebex.video.type",1);
			
			// Play type 3 carries its own resume position in the intent; the history lookup below
			// then leaves resumePosition alone.
			if(playType == 3)
			{
				resumePosition = intent.getLongExtra("com.jalvebex.video.resumepos", 0);
			}
		}
		else
		{
			//根据数据来填充playItem
			String strSetID = getIntent().getData().getHost();
			if(strSetID == null)
			{
				finish();
				return;
			}
			KasUri kasuri = KasUri.parse(strSetID);
			String albumid = kasuri.getParam("albumid");
			String videoid = kasuri.getParam("videoid");
			String index = kasuri.getParam("videoindex");
			String itemtype = kasuri.getParam("itemtype");
			if(itemtype == null || (albumid == null && videoid == null) )
			{
				KasLog.error(TAG, "invalid param!");
				finish();
				return;
			}

			playItem = new PlayItem();
			playItem.videoIndex = KasUtil.toInt(index);
			playItem.itemType = itemtype;		//根据类型填充专辑或者videoid
			playItem.playMode = 1;
			if(playItem.itemType.equals("1"))
				playItem.id = albumid;
			else
				playItem.id = videoid;
		}
		KasLog.debug(TAG, playItem.toString());

		if (stringUri.startsWith("rtsp://"))
			fileType = VideoFileType.RTSP;
		else if (stringUri.startsWith("http://"))
			fileType = VideoFileType.HTTP;
		else if (stringUri.startsWith("file://") || stringUri.startsWith("content://"))
			fileType = VideoFileType.NORMAL;
		else
			fileType = VideoFileType.HTTP;
		// Registering before any request is made ensures the TYPE_PLAYER_GET_VIDEO and
		// TYPE_GETVIDEOSOURCE replies reach onMsg2.
		msgRegistrationKey = MsgManager.getInstance().addCallback(this);
		createPlayEngine();
		if (VideoFileType.HTTP == fileType)
		{
			if(playType != 2)
			{
				// For album items the saved history also restores the episode index, and the saved
				// position is used unless playType 3 already supplied one.
				DBManager_History.ResumeInfo info = playerParser.getResumeInfo(
					playItem.id, playItem.itemType);
				if (info != null)
				{
					if(playItem.itemType.equals("1"))
						playItem.videoIndex = info.area;
					if(playType != 3)
						resumePosition = info.resumePosition;
				}
			}
			// get play address
			playerParser.requestVideoNode(playItem.id, playItem.itemType,playItem.sdi, playItem.videoIndex, 1);
			playerType = PlayerType.TYPE_KAS;
		}
		else
		{
			KasLog.verbose(TAG, "local video");
			String path = intent.getStringExtra("com.jalvebex.video.path");
			pageNumber = intent.getIntExtra("com.jalvebex.video.pagenumber",0);
			String strThum = null;
			// The node is looked up in a different database per pageNumber: 2 local videos, 3
			// downloads, 9 history. Any other value leaves videoNode null, so nothing starts from
			// this block.
			if (pageNumber == 2)
			{
				videoNode = ((DBManager_LocalVideo)DBManager_LocalVideo.getInstance()).getNodeByPath(path);
				if (videoNode!=null)
				{
					playItem.videoIndex = ((DBManager_LocalVideo)DBManager_LocalVideo.getInstance()).indexOfPath(videoNode.mstrPath);
					videoNode.mstrThumbUri = "myvideo:"+playItem.videoIndex;
				}
				episodeCount = ((DBManager_LocalVideo)DBManager_LocalVideo.getInstance()).getCount();
			}
			else if (pageNumber == 3)
			{
				videoNode = ((DBManager_Download)DBManager_Download.getInstance()).getNodeByPath(path);
				if(videoNode != null)
				{
					if(videoNode.mAlbumID > 0)
					{
						// res[0] is the episode count and res[1] this video's index within its
						// album; they are read only for nodes that belong to an album.
						Integer[] res = ((DBManager_Download)DBManager_Download.getInstance()).getPositionInfoByVid(videoNode.mAlbumID,videoNode.mVideoID);
						episodeCount = res[0];
						playItem.videoIndex = res[1];
						KasLog.debug(TAG, "mActualCount=" +episodeCount + "  mVideoIndex=" + playItem.videoIndex);
					}
					strThum = videoNode.mstrRemotePlayUri;
				}
			}
			else if (pageNumber == 9)
			{
				// History entries with a positive video ID are replaced by the download record for
				// the same path, which also moves the thumbnail source to its remote play URI.
				videoNode = ((DBManager_History)DBManager_History.getInstance()).getNodeByPath(path);
				strThum = videoNode != null ? videoNode.mstrRemotePageUri : null;
				if(videoNode != null && videoNode.mVideoID > 0)
				{
					videoNode = ((DBManager_Download)DBManager_Download.getInstance()).getNodeByPath(path);
					if(videoNode != null)
						strThum = videoNode.mstrRemotePlayUri;
				}
			}
			if (videoNode!=null)
			{
				if(videoNode.mstrSdiOnServer != null && playItem.sdi == null)
				{
					playItem.sdi = videoNode.mstrSdiOnServer;
					playItem.webUri = videoNode.mstrWebUri;
					playItem.pageUri = videoNode.mstrRemotePageUri;
				}
				// Source type 1 plays through a P2P task or straight from the local path; source
				// type 0 plays through an HTTP task or straight from the path; any other value
				// loads the node but starts nothing here.
				int sourceFrom = KasUtil.getSourceType(videoNode.mstrRemotePageUri);
				if(1 == sourceFrom)
				{
					// Task playback needs the debugEnabled flag and a usable channel name; the
					// literal string "null" counts as missing.
					if(KasGlobalDef.debugEnabled
						&& videoNode.channelName != null
						&& videoNode.channelName.length() > 0
						&& !videoNode.channelName.equals("null"))
					{
						playerType = PlayerType.TYPE_KAS;
						playP2pTask(true,true);
					}
					else	//直接播本地
					{
						VideoInfo detail = new VideoInfo();
						detail.playUrl = videoNode.mstrPath;
						detail.multiDuration = videoNode.mstrMultiDuration;
						detail.duration = String.valueOf(videoNode.mlDuration);
						detail.title = "";
						videoUri = Uri.parse(KasXMLParser.getPlayUrl(detail));
						chooseEngine(videoUri);
						startLoadingVideo();
					}
				}
				else if(0 == sourceFrom)
				{
					if(KasUtil.getPlayerType(fileType,videoNode) != PlayerType.TYPE_SOHU
						&& KasGlobalDef.debugEnabled
						&& videoNode.channelName != null
						&& videoNode.channelName.length() > 0
						&& !videoNode.channelName.equals("null")
						&& strThum != null)
					{
						ArrayList<String> urls = null;
						if(KasGlobalDef.debugEnabled)
						{
							urls = new ArrayList<String>();
						}
						VideoInfo detail = new VideoInfo();
						detail.playUrl = strThum;
						detail.multiDuration = videoNode.mstrMultiDuration;
						detail.duration = String.valueOf(videoNode.mlDuration);
						detail.title = "";
						KasXMLParser.buildPlayUrl(detail, urls, null);
						
						playerType = PlayerType.TYPE_KAS;
						playHttpTask(urls,detail,true,videoNode.channelName,true, videoNode.sourceSite);
					}
					else	//直接播本地
					{
						VideoInfo detail = new VideoInfo();
						detail.playUrl = videoNode.mstrPath;
						detail.multiDuration = videoNode.mstrMultiDuration;
						detail.duration = String.valueOf(videoNode.mlDuration);
						detail.title = "";
						videoUri = Uri.parse(KasXMLParser.getPlayUrl(detail));
						chooseEngine(videoUri);
						startLoadingVideo();
					}
				}
			}
			// The resume position is always re-read from the node for local playback, overriding
			// any value set earlier in this method.
			resumePosition = KasUtil.getResumePosition(videoNode);
		}

		// With a known site ID the engine type is re-chosen. The engine is rebuilt only when the
		// track-option engine type is needed and the current engine is neither that type nor
		// TYPE_DEF.
		if(playItem.sdi != null){
			playerType = KasUtil.getPlayerType(fileType,videoNode);
            if(playerType == PlayerType.TYPE_SOHU && playEngine.getPlayerType() != PlayerType.TYPE_SOHU && playEngine.getPlayerType() != PlayerType.TYPE_DEF)
			{
				createPlayEngine();
			}
		}

		// Playback always opens in landscape; changeOrientation builds the UI, sizes the container
		// and creates the surface.
		orientation = 0;
		changeOrientation(orientation,false);
        
		// Local playback already has its node, so the title and episode area are filled now;
		// online playback fills them when TYPE_PLAYER_GET_VIDEO arrives.
		if ( VideoFileType.HTTP != fileType )
		{
			if(playerUi != null)
				playerUi.setDuration(pageNumber,playItem.videoIndex,playType,episodeCount);
			updateTitle();
		}

		// Event 4 started here is stopped in onDestroy.
		if(KasConfigManager.getInstance().eventManager == null)
			KasConfigManager.getInstance().eventManager = new EventManager();
		KasConfigManager.getInstance().eventManager.startEvent(this,4);
		
		kasAnalyse.reportPlayType(Integer.toString(playType));
				
		syncSnsUser();
    }

    @Override
    protected void onResume()
    {
		KasLog.debug(TAG, "onResume");
		paused = false;
		if (playType != 2)
			Activity_CategoryBase.setPageType(17);
		// Starts the foreground timer that onPause adds to playedDuration.
		resumeTime = System.currentTimeMillis();
		if(videoView != null)
			videoView.setVisibility(View.VISIBLE);
		// Non-system engines either resume a prepared video or reload one that is not ready. The
		// system engine always reloads, using the position saved in onPause, unless playback
		// ended, failed, or is still waiting for an address.
		if (playEngine.getPlayerType() != PlayerType.TYPE_SYS)
		{
			if (videoReady)
			{
				if(!userPaused)
					resumePlayback(true);
			}
			else if(playEngine.getPlayerType() != PlayerType.TYPE_DEF &&
				!playbackCompleted && !playError && !needSourceFetch)
				startLoadingVideo();
		}
		else
		{
			if(fileType == VideoFileType.HTTP &&
				!userPaused && playerUi != null)
			{
				// For HTTP on the system engine the UI is put in its loading layout before the
				// reload.
				playerUi.switchOrientation(true);
			}
			if (!playbackCompleted && !playError && !needSourceFetch)
				startLoadingVideo();
		}
		if(playerUi != null)
			playerUi.allowToast();
		kasAnalyse.startTimedEvent("player");
		super.onResume();
		kasBannerMgr.getInstance().resumeBanners(this);
    }

	@Override
    protected void onDestroy()
    {
    	KasLog.error(TAG, "onDestroy");
        // All seven message types are removed and the handler is nulled, so later posts from
        // null-checked paths are dropped after destruction.
        if(handler != null)
        {
			handler.removeMessages(PLAY_START);
			handler.removeMessages(PLAY_CHK);
			handler.removeMessages(SWITCH_ENGINE);
			handler.removeMessages(START_PLAY);
			handler.removeMessages(DIPPER_CHK);
			handler.removeMessages(PLAY_INIT);
			handler.removeMessages(DOWNLOAD_INFO);
        	handler = null;
        }

        if (playerParser != null)
		{
        	playerParser.release();
        	playerParser = null;
		}

        if(share != null)
        {
        	share.dismissDialogs();
        	share = null;
        }
        if(floatingView != null)
        {
        	floatingView.dismiss();
        	floatingView = null;
        }
        // The UI is released before the engine and task, since the UI was constructed with a
        // reference to playEngine.
        releasePlayerUi();
        //在子线程中统计播放次数和时长
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(fileType == VideoFileType.NORMAL)
		    	{
		    		KasXMLParser.getInstance().addLocalTimes(1);
		    		KasXMLParser.getInstance().addLocalValue(playedDuration);
		    		KasXMLParser.getInstance().updatePlayInfoXml();
		    	}
				else if(fileType == VideoFileType.HTTP
		    		|| fileType == VideoFileType.RTSP)
		    	{
		    		KasXMLParser.getInstance().addOnlineTimes(1);
		    		KasXMLParser.getInstance().addOnlineValue(playedDuration);
		    		KasXMLParser.getInstance().updatePlayInfoXml();
		    	}
			}
		}).start();
    	// The task is released asynchronously here so that removing a temporary play task does not
    	// block teardown.
    	releaseP2p(true);
		stopPlayback();
		if (playEngine != null)
		{
			// The engine is destroyed through its manager, which also supplied it in
			// createPlayEngine.
			PlayEngineMgr.destroy();
			playEngine = null;
		}

		if (KasConfigManager.getInstance().eventManager != null)
		{
			KasConfigManager.getInstance().eventManager.stopEvent(this,4);
			if (playType == 2)
				KasConfigManager.getInstance().eventManager.stopEvent(this,2);
		}
		videoNode = null;
		kasBannerMgr.getInstance().removeBanners(this);
		super.onDestroy();
		System.gc();
    }

	private void releasePlayerUi()
	{
		if(playerUi != null)
		{
			playerUi.release();
			playerUi = null;
		}
	}

    /*
     * 停止播放
     */
	private void stopPlayback()
	{
		// Ends playback on the engine, stops both polling timers and tells the UI to stop.
		KasLog.debug(TAG, "doStop() <-----");
		if(playEngine != null)
			playEngine.onPlayEnd();

		if (handler != null)
		{
			handler.removeMessages(PLAY_CHK);
			handler.removeMessages(DIPPER_CHK);
		}
		if(playerUi != null)
			playerUi.stopPlayback();
		KasLog.debug(TAG, "doStop() ----->");
	}

	@Override
	public void finish()
	{
		KasLog.info(TAG, "finish <----------");
		// History is saved only for nodes with miRecord 0 whose author is not "2" or "3", and only
		// if the video got ready or finished; the same test appears before episode switches in
		// onMsg2.
		if (videoNode != null && videoNode.miRecord == 0
			&& (videoNode.author == null
				|| (videoNode.author != null
					&& !videoNode.author.equalsIgnoreCase("3")
					&& !videoNode.author.equalsIgnoreCase("2"))))
		{
			if(videoReady || playbackCompleted)
				saveHistory();
		}
		if (handler != null)
		{
			handler.removeMessages(PLAY_CHK);
			handler.removeMessages(DIPPER_CHK);
		}
		// Unregistering here means no further onMsg2 calls arrive once the screen is closing.
		if(msgRegistrationKey != null) {
            MsgManager.getInstance().removeCallback(msgRegistrationKey);
            msgRegistrationKey = null;
        }
		super.finish();
		KasLog.info(TAG, "finish ---------->");
	}
	
    @Override
    protected void onPause()
    {
    	KasLog.debug(TAG, "onPause");
    	paused = true;
    	long endTime = System.currentTimeMillis();
    	// Example: resumed at t=10000 and paused at t=70000 adds 60000 ms. Resetting resumeTime to
    	// 0 stops a second onPause from counting the same span again.
    	if(resumeTime > 0 && endTime > resumeTime)
    	{
    		playedDuration +=  endTime - resumeTime;
    		resumeTime = 0;
    	}
    	// The KAS engine's view is hidden while in the background; onResume makes it visible
    	// again.
    	if(videoView != null && (playEngine != null && playEngine.getPlayerType() == PlayerType.TYPE_KAS) )
    		videoView.setVisibility(View.GONE);
    	if(playerUi != null)
    		playerUi.suppressToast();
    	if(playEngine != null)
        {
			((kasPlayer) playEngine).onPause();
			// For these two engine types the current position is kept as the resume point and
			// preparation is reset, so onResume reloads from there.
			if(playEngine.getPlayerType() == PlayerType.TYPE_SOHU ||
					playEngine.getPlayerType() == PlayerType.TYPE_SYS)
			{
				preparingVideo = false;
				resumePosition = playPosition;
			}
        }
	    if (handler != null)
        {
        	handler.removeMessages(PLAY_CHK);
			handler.removeMessages(DIPPER_CHK);
        }
		kasAnalyse.stopTimedEvent("player");
        super.onPause();
        kasBannerMgr.getInstance().pauseBanners(this);
    }

	@Override
	public void onMsg2(IMsg msg)	//广播接口
	{
		// Any exception from a message is swallowed, so one bad broadcast cannot crash the player.
		try
		{
			KasLog.debug(TAG, ">>>>>>>>>>receive onMsg:" + msg.getType());
			switch (msg.getType())
			{
			case EVENT_SDCARD_NOTAVALAIBLE:
				// A lost SD card goes through the generic error path, which on the system engine
				// switches engines instead of showing an error.
				onErrorAppeared(VideoPlayerError.EXCEPTION_ERROR);
				break;
			case EVENT_NETWORK_AVALIABLE:
				//网络恢复后继续下载
				if(KasGlobalDef.debugEnabled 
					&& videoNode != null 
					&& videoNode.mVideoID > 0 
					&& !playbackCompleted)
				{
					int sourceFrom = KasUtil.getSourceType(videoNode.mstrRemotePageUri);
					boolean startTask = false;
					if(p2pTaskNode != null)
					{
						if(p2pTaskNode.mSavePath.equals(KasGlobalDef.tempPlayFile))
							startTask = false;
						else
							startTask = true;
					}
					preparingVideo = false;
					if(playerUi != null)
						playerUi.setVideoReady(false);
					videoReady = false;
					resumePosition = playPosition;
					if(1 == sourceFrom)
					{
						playP2pTask(false,startTask);
					}
					else if(0 == sourceFrom)
					{
						if(startTask)
						{
							ArrayList<String> urls = null;
							if(KasGlobalDef.debugEnabled)
							{
								urls = new ArrayList<String>();
							}
							VideoInfo detail = new VideoInfo();
							detail.playUrl = videoNode.mstrRemotePlayUri;
							detail.multiDuration = videoNode.mstrMultiDuration;
							detail.duration = String.valueOf(videoNode.mlDuration);
							detail.title = "";
							KasXMLParser.buildPlayUrl(detail, urls, null);
							
							playHttpTask(urls,detail,true,videoNode.channelName,true, videoNode.sourceSite);
						}
						else if(videoInfo != null)
						{
							ArrayList<String> urls = null;
							if(KasGlobalDef.debugEnabled)
							{
								urls = new ArrayList<String>();
							}
							VideoInfo detail = videoInfo;
							KasXMLParser.buildPlayUrl(detail, urls, null);
							
							// This reuses the parsed VideoInfo and does not release the current
							// task first (releasePrevious is false).
							playHttpTask(urls,detail,false,videoNode.channelName,startTask, videoNode.sourceSite);					
						}
						else
						{
							requestVideoSource(videoNode);
						}
					}
				}
				break;
			case EVENT_NETWORK_NOTAVALIABLE:
				if(handler != null)
					handler.removeMessages(DOWNLOAD_INFO);
				break;
			case EVENT_SCREEN_OFF:
				if (videoView != null)
					videoView.setVisibility(View.GONE);
				// The screen-off pause is skipped only when both the engine and this screen report
				// completion; a non-user pause keeps userPaused false so resume works afterwards.
				if(!playEngine.isCompleted() || !playbackCompleted)
					pausePlayback(true);
				break;
			case EVENT_SCREEN_ON:
				if (videoView != null)
				{
					if(videoView.getVisibility() != View.VISIBLE)
						videoView.setVisibility(View.VISIBLE);
				}
				break;
			case TYPE_GETVIDEOSOURCE:	//解析视频播放地址消息
				// Replies are accepted only while an address is being awaited and when the extra
				// is 2, the value requestVideoSource passes to VideoParser.
				if(needSourceFetch && msg.getExtra() == 2)
				{
					VideoNode node = videoNode;
					if( node == null || node.mstrRemotePageUri == null)
					{
						KasLog.error(TAG, "node == null");
						new AlertDialog.Builder(this).setCancelable(false).setIcon(R.drawable.alert_dialog_icon)
						.setTitle(getString(R.string.str_dialog_tip_title))
						.setMessage(getString(R.string.STR_VIDEO_PULL_OFF))
						.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								VideoPlayer.this.finish();
							}
						}).create().show();
						break;
					}
					VideoInfo detail = (VideoInfo) msg.getData();
					// The server's answer (SNS_GetVideoPlayURL) names the video itemId and its address uri.
					if (detail != null && (detail.videoId == null || detail.videoId.length() == 0))
						detail.videoId = detail.itemId;
					if (detail != null && (detail.playUrl == null || detail.playUrl.length() == 0))
						detail.playUrl = detail.uri;
					// A reply for a different video ID is ignored, so a late answer for an earlier
					// video cannot replace the current one.
					if(detail != null && node.mVideoID == KasUtil.toInt(detail.videoId))
					{
						if(msg.getCode() == 0)	//成功
						{
							KasLog.info(TAG, "page: " + detail.pageUri);
							KasLog.info(TAG, "play: " + detail.playUrl);
							KasLog.info(TAG, "stat: " + detail.stat);
							KasLog.info(TAG, "duration:" + detail.multiDuration);
							KasLog.info(TAG, "sdi:" + detail.sdi + " site=" + detail.site);
							KasLog.info(TAG, "mstrRemotePageUri:" + node.mstrRemotePageUri);
							String stat = getStatType();
							SNSManager.getInstance().sendDetailedFeedback(node.mVideoID, node.mAlbumID,node.mstrSdiOnServer,
									"1","0",null,null,null,stat,detail.quality);
							ArrayList<String> urls = null;
							if(KasGlobalDef.debugEnabled)
							{
								urls = new ArrayList<String>();
							}
							String url = KasXMLParser.buildPlayUrl(detail, urls, null);
							// The parsed address and segment durations are stored on the node.
							// videoInfo keeps the whole reply for the quality dialog, network
							// recovery and PLAY_START's player options.
							node.mstrRemotePlayUri = detail.playUrl;
							node.mstrMultiDuration = detail.multiDuration;
							needSourceFetch = false;
							videoInfo = detail;
							// The track-option engine type takes the quality saved in preferences;
							// other engines use the quality in the reply, if any.
							if(playerType == PlayerType.TYPE_SOHU)
								setCurrentQuality(SharedPreference_Manager.getInstance().chooseSource);
							else if(detail.quality != null)
								setCurrentQuality(detail.quality);
							
							// Nodes whose author is "2" or "3" play in a loop.
							if(playEngine != null && videoNode.author != null && (videoNode.author.equals("2") || videoNode.author.equals("3")))
								playEngine.setLooping(true);
							
							// The track-option engine type and any non-task case play the built
							// URL directly; a task is used only with the debugEnabled flag, a node
							// playtype other than 2 and an author other than "3".
							if(playerType == PlayerType.TYPE_SOHU)
							{
								if(url != null)
								{
									videoUri = Uri.parse(url);
									startLoadingVideo();
								}
							}
							else if(KasGlobalDef.debugEnabled && node.mPlaytype != 2
									&& node.author != null && !node.author.equals("3"))
							{
								playHttpTask(urls,detail,true,null,false,null);
							}
							else //直接播放解析出的地址
							{
								if(url != null)
								{
									videoUri = Uri.parse(url);
									startLoadingVideo();
								}
							}
						}
						else
						{
							// On failure, play mode 2 forces the web source list and the failure
							// is reported with the reply's quality.
							KasLog.error(TAG, "msg.getHPara() != 0");
							playItem.playMode = 2;	//强制切换到在线播放
							if(playerUi != null)
								playerUi.setControlsVisible(true);
							showOtherSourceList(false);
							Toast.makeText(this, "获取播放地址失败，切换到网页播放", Toast.LENGTH_LONG).show();
							kasAnalyse.reportPlayError("get_source");
							String stat = getStatType();
							SNSManager.getInstance().sendDetailedFeedback(node.mVideoID, node.mAlbumID,node.mstrSdiOnServer,
								"1","1",null,null,null,stat,detail.quality);
						}
					}
				}
				break;
			case TYPE_USERMANAGER_LOGIN:	//登陆通知	回调
				KasLog.debug(TAG, ">>>>>>>>>>>>TYPE_USERMANAGER_LOGIN,requestCode="+msg.getExtra());
				if(msg.getCode() == 0)
				{
					syncSnsUser();
					// Branches on the extra: 126 refreshes the comment list, 127 shares with the
					// Integer carried in data. Any successful login first refreshes the user's
					// privileges.
					switch(msg.getExtra())
					{
					case 126:			//发表评论
						if(playerUi != null)
							playerUi.refreshComments(videoNode);
						break;
					//当登陆成功后，同时也是点了分享按钮
					case 127:
						{
							int type = (Integer) msg.getData();
							if(share != null)
								share.shareToSns(type,videoNode.mAlbumID, videoNode.mVideoID, "0",null);
						}
						break;
					default:
						break;
					}
				}
				else
					KasLog.error(TAG, "login failed");
				break;
			case TYPE_UPDATESNSACCESSINFO://获取授权信息回调
				if(share != null && videoNode != null)
				{
					int vid = videoNode.mVideoID;
					// The share type sent is "0" when the item type is missing or "1", otherwise
					// the item type itself.
					String type = (playItem.itemType == null || playItem.itemType.equals("1")) ? "0" : playItem.itemType;
					share.onUpdateAccessInfoComplete(msg,videoNode.mAlbumID, vid,type,null);
				}
				break;
			case TYPE_BONDWEIBO://绑定微博回调
				if(share != null && videoNode != null)
				{
					int vid = videoNode.mVideoID;
					String type = (playItem.itemType == null || playItem.itemType.equals("1")) ? "0" : playItem.itemType;
					share.onBindComplete(msg,videoNode.mAlbumID, vid,type,null);
				}
				break;
			case TYPE_SNSSHARE_COMPLETE:  //分享完毕回调
				if(share != null)
					share.onShareComplete(msg,VideoPlayer.class);
				break;
			case TYPE_PLAYER_GET_VIDEO:	//获取专辑对应的视频数据
				// A non-zero extra or missing data means the node lookup failed, and only the
				// error toast is shown.
				if (msg.getExtra() != 0 || msg.getData() == null)
				{
					showErrorToast(getString(R.string.app_name), getString(R.string.str_getvideosource_failed));
				}
				else
				{
					PlayerParser.ParserNode data = (PlayerParser.ParserNode) msg.getData();
					int code = msg.getCode();
					VideoNode node = data.videoNode;
					// Codes 2 and 3 switch episodes: history is saved for the old node, the old
					// one is reset through onCompletePlayback(2), then the index moves back for 2
					// and forward for 3.
					if(code == 2 || code == 3)
					{
						if (videoNode != null && videoNode.miRecord == 0
							&& (videoNode.author == null
								|| (videoNode.author != null
									&& !videoNode.author.equalsIgnoreCase("3")
									&& !videoNode.author.equalsIgnoreCase("2"))))
						{
							if(videoReady || playbackCompleted)
								saveHistory();
						}
						onCompletePlayback(2);
						if (code == 3)
						{
							playItem.videoIndex++;
						}
						else
						{
							playItem.videoIndex--;
						}
					}

					// The old site ID is kept so matchSource can carry the same source over to the
					// new episode when it offers one.
					String oldsdi = null;
					if(videoNode != null && videoNode.mstrSdiOnServer != null)
						oldsdi = videoNode.mstrSdiOnServer;
					videoNode = node;
					if (videoNode.mAlbumID <= 0)
						videoNode.mAlbumID = KasUtil.toInt(playItem.albumId);
					// Code 4 and playType 3 keep the current resume position; every other reply
					// takes the position saved for the new node.
					if (code != 4 && playType != 3)
						resumePosition = KasUtil.getResumePosition(node);
					// The episode count comes from the album info when found, else from the
					// album's history record; it stays unchanged when neither exists.
					AlbumInfo album = null;
					if (data.itemType.equals("1"))
						album = AlbumManager.getInstance().getAlbumInfo(videoNode.mAlbumID);
					else if (((null != playItem.albumId) && (0 < playItem.albumId.length())))
						album = AlbumManager.getInstance().getAlbumInfo(KasUtil.toInt(playItem.albumId));
					else
						album = AlbumVideoManager.getInstance().getAlbumInfo(videoNode.mVideoID);

					if (album != null)
						episodeCount = KasUtil.toInt(album.totalCount);
					else if (videoNode.mAlbumID > 0)
					{
						DBManager_History.ResumeInfo info = playerParser.getResumeInfo(String.valueOf(videoNode.mAlbumID), "1");
						if (info != null)
							episodeCount = info.totalNum;
					}
					videoNode.mActualNum = episodeCount;
					if (videoNode.sources != null && videoNode.sources.size() > 1)
					{
						// With several sources, the one matching the requested site ID and page
						// URI is applied; if more than one matches, the last match wins.
						for (SourceInfo sInfo : videoNode.sources)
						{
							if (sInfo.pageUri != null && playItem.pageUri != null)
							{
								String sdi = playItem.sdi;
								if(sInfo.sdi.equalsIgnoreCase(sdi) && sInfo.pageUri.compareToIgnoreCase(playItem.pageUri) == 0)
								{
									videoNode.mstrSdiOnServer = sInfo.sdi;
									videoNode.mstrWebUri = sInfo.siteName;
									videoNode.mstrRemotePageUri = sInfo.pageUri;
									try
									{
										videoNode.mH5Duration = Integer.parseInt(sInfo.h5Duration);
									}
									catch(NumberFormatException e)
									{
										videoNode.mH5Duration = 0;
									}
									videoNode.mH5weburl = sInfo.h5WebUrl;
									videoNode.mPlaytype = KasUtil.toInt(sInfo.playType);
								}
							}
						}
					}
					matchSource(oldsdi,videoNode);
					
					if(videoNode.mstrSdiOnServer != null && playItem.sdi == null)
					{
						playItem.sdi = videoNode.mstrSdiOnServer;
						playItem.webUri = videoNode.mstrWebUri;
						playItem.pageUri = videoNode.mstrRemotePageUri;
					}
					
					switchPlayerTypeIfNeeded();
					
					if(playerUi != null)
					{
						playerUi.playNode(videoNode);
					}
					updateTitle();
					// Stale addresses are cleared so that no control can play the previous
					// episode's stream while the new address is resolved.
					videoNode.mstrRemotePlayUri = null;
					if (sourceAdapter != null)
					{
						sourceAdapter.setSelectedPosition(0);
						sourceAdapter.setSources(videoNode.sources);
					}
					KasLog.verbose(TAG, "videoId = " + videoNode.mVideoID);
					videoUri = Uri.parse("");	//重置Uri,防止没地址时误操作
					if(playerUi != null)
						playerUi.setDuration(pageNumber,playItem.videoIndex,playType,episodeCount);
					// Playtype 2 nodes cannot play in the player and open the web source list
					// instead, leaving the controls hidden.
					if (videoNode.mPlaytype == 2)
					{
						playItem.playMode = 2;
						if(playerUi != null)
							playerUi.setControlsVisible(false);
						showOtherSourceList(false);
						break;
					}
					if(playerUi != null)
					{
						playerUi.setControlsVisible(true);
						playerUi.setCoverVisible(videoNode, true);
					}
					int sourceFrom = KasUtil.getSourceType(videoNode.mstrRemotePageUri);
					if(1 == sourceFrom)
					{
						playP2pTask(true,false);
					}
					else if(0 == sourceFrom)
					{
						releaseP2p(true);
						
						// On the first load (code 1), a page URI passed in the intent replaces the
						// node's own.
						if(code == 1)
						{
							String u = getIntent().getStringExtra("com.jalvebex.video.uri");
							if(u != null && u.length() != 0)
								videoNode.mstrRemotePageUri = u;
						}
						requestVideoSource(videoNode);
					}
					else
					{
						// Unsupported source types only show a notice when play mode is 1; type 3
						// gets its own text.
						if(playItem.playMode == 1)
						{
							String strTitle = getString(R.string.str_not_support_p2p);
							if(sourceFrom == 3)
								strTitle = getString(R.string.str_not_support_p2p_sys);
							if(playerUi != null)
								playerUi.playUrl(strTitle, false);
						}
					}
				}
				break;
			case TYPE_UPLOAD_COMPLETE:	//上传微屏
				// Upload results are ignored while in the background. A floating panel is created
				// only when none is already showing, and its callback shares the first shot's
				// image and text.
				if(paused)
					break;
				if(msg.getExtra() == 0)
				{
					Toast.makeText(this, R.string.str_upload_success, Toast.LENGTH_SHORT).show();
					Object obj = msg.getData();
					if(obj != null && obj instanceof ShotManager.completeinfo)
					{
						ShotManager.completeinfo item = (ShotManager.completeinfo)obj;
						String url = item.webUrl;//通用Url 所有第三方都分享它
						KasLog.debug(TAG, "share webulr="+url);
						if(!(floatingView != null && floatingView.isShowing()))
						{
							//显示悬浮窗
							floatingView = new ViewFloating(new FloatingListener() {

								@Override
								public void onShotComplete(ShotManager.completeinfo result) {
									if(share == null)
										share = new KasShare(VideoPlayer.this,VideoPlayer.class);
									if(result != null && result.shots != null && result.shots.size() > 0
										&& result.webUrl != null)
									{
										ShotInfo one = result.shots.get(0);
										if(one != null)
										{
											if(playerUi != null)
												playerUi.closeFloatView();
											share.shareContent(null,null, result.webUrl, one.imageUrl, null, one.content, true,null);
										}
									}
								}
								
							},item);
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.str_upload_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			case TYPE_GETPRIVALIGE_COMPLETE:
				{
					boolean allowed = false;
					// Barrage input is enabled only when the extra is 0 and the returned flag is
					// the string "0".
					if (msg.getExtra() == 0 && msg.getData() != null)
					{
						String strFlag = (String)msg.getData();
						if (strFlag.equals("0"))
							allowed = true;
					}
					if(playerUi != null)
						((VideoPlayer_Landscape)playerUi).setBarrageInputEnabled(allowed);
				}
				break;
			default:
				break;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	//播放P2P任务
	private void playP2pTask(boolean releasePrevious,boolean playdownload)
	{
		// Reuses the task already registered under the video ID string in the engine's task map;
		// otherwise it creates a download task (added to the map) or a play-only task (not added).
		// Stopped incomplete or first-added tasks are started, then the task's URI is loaded and
		// the download readout begins after 1 second.
		KasLog.debug(TAG, "playP2P()<----playdownload="+playdownload);
		if(releasePrevious && p2pTaskNode != null)
			releaseP2p(false);
		
		KasUtil.reloadConfig();
	
		String strTag = String.valueOf(videoNode.mVideoID);
		HashMap<String,KasTaskNode> taskMap = KasConfigManager.networkEngine.getTaskMap();
		if(taskMap != null && taskMap.containsKey(strTag))
		{
			p2pTaskNode = taskMap.get(strTag);
			KasLog.debug(TAG, "play node is already in download list, state=" + p2pTaskNode.mState);
			p2pTaskNode.mState |= TASK_OPEN_FROM_PLAYER;
			taskMap.put(strTag,p2pTaskNode);
			
			// Remembers whether the task was already downloading, so releaseP2p leaves a user
			// download running after playback.
			if( (p2pTaskNode.mState & TASK_DOWNLOAD) == TASK_DOWNLOAD )
				taskNotDownloading = false;
			else
				taskNotDownloading = true;
		}
		else
		{
			if(playdownload)
			{
				KasLog.debug(TAG, "play a new download task");
				boolean save = true;
				// Saving is switched off when the node's path does not contain the video ID. For
				// example, ID "123" with path ".../456.mp4" creates the task with save false.
				if(videoNode.mstrPath != null && !videoNode.mstrPath.contains(strTag))
					save = false;
				p2pTaskNode = KasUtil.createP2pTask(strTag,videoNode.mstrRemotePageUri,!playdownload,save);
				if(p2pTaskNode != null)
				{
					p2pTaskNode.mState |= TASK_OPEN_FROM_PLAYER;
					KasConfigManager.networkEngine.getTaskMap().put(strTag, p2pTaskNode);
					taskNotDownloading = true;
				}
			}
			else
			{
				KasLog.debug(TAG, "play a new play task");
				p2pTaskNode = KasUtil.createP2pTask(strTag,videoNode.mstrRemotePageUri,!playdownload,true);
			}
			SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,"1",
					"0",null,null,null,"1",null);
		}
		if(p2pTaskNode != null)
		{
			try
			{
				TaskInformation info = p2pTaskNode.mTask.getTaskInformation();
				State aa = info.getState();
				if (aa == State.FirstAddStopped)
				{
					p2pTaskNode.mTask.start();
				}
				else if (aa == State.Stopped)
				{
					if (!info.getIsDownloadCompleted())
					{
						p2pTaskNode.mTask.start();
					}
				}
				// Playback reads from the task's own URI, not from any remote address.
				videoUri = KasUtil.getTaskPlayUri(p2pTaskNode);
				startLoadingVideo();
				handler.sendEmptyMessageDelayed(DOWNLOAD_INFO,1000);
				// The notice appears only for play-only tasks.
				if(!playdownload)
					Toast.makeText(this, R.string.str_p2p_notify, Toast.LENGTH_LONG).show();
			}
			catch (RuntimeException e)
			{
				KasLog.error(TAG, e.toString());
			}
		}
		else
		{
			showErrorToast(getString(R.string.app_name), getString(R.string.str_getvideosource_failed));
			KasLog.error(TAG, "create task fail!");
		}
		KasLog.debug(TAG, "playP2P()---->");
	}

	private void playHttpTask(ArrayList<String> urls,VideoInfo ci,boolean releasePrevious,
			String ChannelName,boolean playdownload, String sourceSite)
	{
		KasLog.debug(TAG, "playHttp()<----playdownd="+playdownload);
		if(releasePrevious && p2pTaskNode != null)
			releaseP2p(false);
		
		KasUtil.reloadConfig();
		
		String strTag = String.valueOf(videoNode.mVideoID);
		HashMap<String,KasTaskNode> taskMap = KasConfigManager.networkEngine.getTaskMap();
		if(taskMap != null && taskMap.containsKey(strTag))
		{
			p2pTaskNode = taskMap.get(strTag);
			KasLog.debug(TAG, "play node is already in download list, state=" + p2pTaskNode.mState);
			p2pTaskNode.mState |= TASK_OPEN_FROM_PLAYER;
			taskMap.put(strTag,p2pTaskNode);
			
			if( (p2pTaskNode.mState & TASK_DOWNLOAD) == TASK_DOWNLOAD )
				taskNotDownloading = false;
			else
				taskNotDownloading = true;
		}
		else
		{
			String title = videoNode.mstrTitle;
			if(playdownload)
			{
				KasLog.debug(TAG, "play a new download task");
				boolean save = true;
				if(videoNode.mstrPath != null && !videoNode.mstrPath.contains(strTag))
					save = false;
				p2pTaskNode = KasUtil.createHttpTask(String.valueOf(videoNode.mVideoID),urls, title, !playdownload,
						ChannelName,sourceSite, save,ci.playerOptions);
				if(p2pTaskNode != null)
				{
					p2pTaskNode.mState |= TASK_OPEN_FROM_PLAYER;
					KasConfigManager.networkEngine.getTaskMap().put(strTag, p2pTaskNode);
					taskNotDownloading = true;
				}
			}
			else
			{
				KasLog.debug(TAG, "play a new play task");
				title += ci.quality;
				p2pTaskNode = KasUtil.createHttpTask(String.valueOf(videoNode.mVideoID),urls, title, !playdownload,
						ChannelName,sourceSite, true,ci.playerOptions);
				
			}
		}
		if(p2pTaskNode != null)
		{
			try
			{
				TaskInformation info = p2pTaskNode.mTask.getTaskInformation();
				State aa = info.getState();
				if (aa == State.FirstAddStopped)
				{
					p2pTaskNode.mTask.start();
				}
				else if (aa == State.Stopped)
				{
					if (!info.getIsDownloadCompleted())
					{
						p2pTaskNode.mTask.start();
					}
				}
				String u = KasXMLParser.buildPlayUrl(ci, null, p2pTaskNode);
				KasLog.debug(TAG, "play uri=" + u);
				// No URL means nothing is loaded and the readout is not started.
				if(u != null)
				{
					videoUri =  Uri.parse(u);
					startLoadingVideo();
					handler.sendEmptyMessageDelayed(DOWNLOAD_INFO,1000);
				}
			}
			catch (RuntimeException e)
			{
				KasLog.error(TAG, e.toString());
			}
		}
		else
		{
			showErrorToast(getString(R.string.app_name), getString(R.string.str_getvideosource_failed));
			KasLog.error(TAG, "create task fail!");
		}
		KasLog.debug(TAG, "playHttp()---->");
	}

    private void setCurrentQuality(String quality)//切换清晰度
    {
		// The count shown beside the quality name comes from the engine's track options for the
		// track-option engine type, else from the parsed source list; it stays 0 when neither
		// exists.
		currentQuality = quality;
		if(playerUi != null)
		{
			int count = 0;
			if (playerType == PlayerType.TYPE_SOHU)
			{
				if(playEngine.getTrackOptions() != null)
					count = playEngine.getTrackOptions().size();
			}
			else if(videoInfo != null && videoInfo.sources != null)
				count = videoInfo.sources.size();
			playerUi.setSourceName(currentQuality, count);
		}
    }

	private boolean updateTitle()
	{
		// Returns true only when a site suffix was added. For title "Ep 1" with web URI "site",
		// the result is "Ep 1" followed by the left bracket resource, the source name, " site" and
		// the right bracket resource.
		boolean ret = true;
		String appendTitle = "";
		if (videoNode != null)
		{
			if (null != videoNode.mH5weburl && videoNode.mH5weburl.length()>0)
				appendTitle = getString(R.string.str_brackets_left)+getString(KasUtil.getSourceNameRes(videoNode.mstrSdiOnServer))+" "+videoNode.mH5weburl+getString(R.string.str_brackets_right);
			else if (null != videoNode.mstrWebUri && videoNode.mstrWebUri.length()>0)//加上网站名称
				appendTitle = getString(R.string.str_brackets_left)+getString(KasUtil.getSourceNameRes(videoNode.mstrSdiOnServer))+" "+videoNode.mstrWebUri+getString(R.string.str_brackets_right);
			else
				ret = false;
			title = videoNode.mstrTitle+appendTitle;
		}
		else
			ret = false;
		if(playerUi != null)
			playerUi.setVideoUrl(title, ret);
		return ret;
	}

	public void resumePlayback(boolean bInitiatively)
	{
   		// Restarts both polling timers at once instead of waiting for a delay. A user-initiated
   		// resume also clears userPaused and unlocks the chat.
   		if(handler != null)
   		{
   			handler.removeMessages(PLAY_CHK);
			handler.sendEmptyMessage(PLAY_CHK);
			handler.removeMessages(DIPPER_CHK);
			handler.sendEmptyMessage(DIPPER_CHK);
   		}
   		playEngine.pause();
   		if(bInitiatively)
   			userPaused = false;
       	if (playerUi != null)
       	{
       		if(bInitiatively)
       			playerUi.setChatLocked(false);
       		playerUi.showControls(true,false);
       	}
	}

	public void pausePlayback(boolean bInitiatively)
   	{
   		// Does nothing while a user pause is already in force, so a later system pause does not
   		// override the user's paused controls. The engine is stopped only if it is actually
   		// playing.
   		if(!userPaused)
   		{
			if(handler != null)
			{
				handler.removeMessages(PLAY_CHK);
				handler.removeMessages(DIPPER_CHK);
			}
			if(playEngine.isPlaying())
				playEngine.stop();
   			if(bInitiatively)
				userPaused = true;
	       	if (playerUi != null)
	       	{
	       		if(bInitiatively)
	       		{
	       			playerUi.setChatLocked(true);
	       			playerUi.showControls(false,true);
	       		}
	       		else
	       		{
	       			playerUi.showControls(false,false);
	       		}
	       	}
   		}
   	}

	private void requestVideoSource(VideoNode node)
	{
		// Starts address parsing with tag 2, which onMsg2 requires on the reply. needSourceFetch
		// blocks reloads until then, and videoInfo is cleared so that old qualities are not
		// offered.
		if ( node == null)
			return;
		if(playerUi != null)
			playerUi.switchOrientation(true);
		KasLog.debug(TAG, "node.mstrRemotePageUri:" + node.mstrRemotePageUri);
		KasLog.debug(TAG, "node.mstrSdiOnServer:" + node.mstrSdiOnServer);
		KasLog.debug(TAG, "node.mstrHd:" + node.mstrHd);
		VideoParser.startParse(node, 2);	//开启解析
		needSourceFetch = true;
		videoInfo = null;	//重置信息
		KasLog.error(TAG, "Need GetVideoSource!!!");
	}

	private void startLoadingVideo()
   	{
		KasLog.info(TAG, "startLoadingVideo <---------------------------------- mbVideoReady = "
			+ videoReady +  " mbPrepareingVideo = " + preparingVideo);
   	    // Does nothing while a load is in progress; without a node only the UI is notified. Note
   	    // that the web-mode return leaves preparingVideo true, so callers that load again must
   	    // reset it first.
   	    if (!preparingVideo)
        {
   	    	if(playerUi != null)
   	    		playerUi.onVideoStart(videoNode);
            if(videoNode != null)
            {
				preparingVideo = true;
				playbackCompleted = false;
				if (handler != null)
				{
					// A play mode other than 1 or 2 is derived from the node: playtype 0 gives 1,
					// playtype 1 gives 2, and playtype 2 always forces 2.
					if((playItem.playMode != 2) && (playItem.playMode != 1))
					{
						if(videoNode.mPlaytype == 0)
							playItem.playMode = 1;
						else if(videoNode.mPlaytype == 1)
							playItem.playMode = 2;
					}

					if (videoNode.mPlaytype == 2)//play h5 url
					{
						playItem.playMode = 2;
						if(playerUi != null)
							playerUi.setControlsVisible(false);
					}
					else
					{
						if(playerUi != null)
							playerUi.setControlsVisible(true);
					}
					// Play mode 2 never posts PLAY_START; the web source list is shown instead,
					// opened as a media list when the node's playtype is 0 or 1.
					if (playItem.playMode == 2)//启动在线播放
					{
						showOtherSourceList((videoNode.mPlaytype == 1 || videoNode.mPlaytype == 0));
						return;
					}

					handler.sendEmptyMessage(PLAY_START);
				}
            }
        }
   	}

	public void onBufferingStart()
	{
		// Freezes the UI's progress animation; HTTP playback also records when buffering began,
		// with site and quality.
		KasLog.debug(TAG, "onBufferingStart");
		if(playerUi != null)
			playerUi.pause();
		if (fileType == VideoFileType.HTTP && videoNode != null)
		{
			kasAnalyse.startBuffering(videoNode.mstrSdiOnServer,currentQuality);
		}
	}

	public void onBufferingEnd()
	{
		// Restarts progress polling at once so the seek bar catches up after a stall.
		if (playerUi != null)
		{
			playerUi.resume();
			if (playEngine != null)
				playerUi.setPlayState(true,playEngine.isPlaying(),playEngine.isPaused());
			else
				playerUi.setPlayState(false,true,false);
		}
		if(handler != null)
		{
			handler.removeMessages(PLAY_CHK);
			handler.sendEmptyMessage(PLAY_CHK);
		}

		if (fileType == VideoFileType.HTTP && videoNode != null)
			kasAnalyse.endBuffering();
	}
	
	private int getRootViewWidth()
	{
		// Measures the current player container, falling back to the layout's root view; 0 when
		// neither exists yet.
		View root = null;
		if(playContainer == null)
			root = findViewById(R.id.video_root_view);
		else
			root = playContainer;
		return root != null ? root.getWidth() : 0;
	}
	
	private int getRootViewHeight()
	{
		View root = null;
		if(playContainer == null)
			root = findViewById(R.id.video_root_view);
		else
			root = playContainer;
		return root != null ? root.getHeight() : 0;
	}
	
	private void periodicCheck()
	{
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		// 控制层键值处理
		if (playerUi.onKeyDown(keyCode, event))
			return true;

		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// With the double-press preference on, a press more than 2000 ms after the last
				// one shows a hint instead of exiting. For example, presses at 0 and 1500 exit,
				// while presses at 0 and 2500 show the hint twice.
				if(SharedPreference_Manager.getInstance().playExitNotify) //设置里选择按两次退出键才退出
				{
					if(System.currentTimeMillis() - lastExitPressTime > exitPressInterval)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.STR_VP_EIXT), Toast.LENGTH_SHORT).show();
						lastExitPressTime = System.currentTimeMillis();
						break;
					}
				}
				finish();
				break;
			default:
				return super.onKeyDown(keyCode, event);

		}
		return true;
    }

	private void playPrevious()
	{
		// Local and downloaded lists step through their databases; everything else asks the parser
		// for the neighbouring episode of the album, falling back to the item's album ID when the
		// item is not itself an album.
		if (2 == pageNumber)
			playLocalVideo(false);
		else if(3 == pageNumber && VideoFileType.NORMAL == fileType)
			playDownloadVideo(false);
		else
		{
			//如果正在播放专辑，走单选集和切换专辑接口
			String id = playItem.itemType.equals("1") ? playItem.id : playItem.albumId;
			playerParser.requestVideoNode(id, "1", null, playItem.videoIndex, 2);
		}
	}

	private void playNext()
	{
		if (2 == pageNumber)
			playLocalVideo(true);
		else if(3 == pageNumber && VideoFileType.NORMAL == fileType)
			playDownloadVideo(true);
		else
		{
			//如果正在播放专辑，走单选集和切换专辑接口
			String id = playItem.itemType.equals("1") ? playItem.id : playItem.albumId;
			playerParser.requestVideoNode(id, "1", null, playItem.videoIndex, 3);
		}
	}

	private void playDownloadVideo(boolean next)
	{
		// Steps to the neighbouring download of the same album. History is saved for the old node,
		// which is reset through onCompletePlayback(2) before the new one replaces it, and the
		// author is forced to "0".
		if (videoNode == null)
			return;
		DBManager_Download dm = (DBManager_Download) DBManager_Download.getInstance();
		VideoNode node = null;
		if(next)
			node = dm.getNextNodeAfterVid(videoNode.mAlbumID,videoNode.mVideoID);
		else
			node = dm.getPreviousNodeBeforeVid(videoNode.mAlbumID,videoNode.mVideoID);
		if(node != null)
		{
			if(videoReady || playbackCompleted)
				saveHistory();
			if(next)
				playItem.videoIndex++;
			else
				playItem.videoIndex--;
			onCompletePlayback(2);
			videoNode = node;
			videoNode.author = "0";
			resumePosition = KasUtil.getResumePosition(node);
			updateTitle();
			if(playerUi != null)
				playerUi.addBarrage(videoNode);
			int sourceFrom = KasUtil.getSourceType(videoNode.mstrRemotePageUri);
			playerType = KasUtil.getPlayerType(fileType,videoNode);
			// A download without a stored remote play URI is played as a one-episode list, through
			// a P2P task or fresh address parsing depending on its source type.
			if(playerType != PlayerType.TYPE_SOHU
					&& (videoNode.mstrRemotePlayUri == null || videoNode.mstrRemotePlayUri.length() == 0))
			{
				episodeCount = 1;//切换下一个，无下载地址
				videoNode.mstrRemotePlayUri = null;
				KasLog.verbose(TAG, "videoId = " + videoNode.mVideoID);
				videoUri = Uri.parse("");	//重置Uri,防止没地址时误操作
				if(1 == sourceFrom)
				{
					playP2pTask(true,true);
				}
				else if(0 == sourceFrom)
				{
					releaseP2p(true);
					requestVideoSource(videoNode);
				}
			}
			else if(1 == sourceFrom)
			{
				if(KasGlobalDef.debugEnabled && videoNode.channelName != null && videoNode.channelName.length() > 0)
				{
					playP2pTask(true,true);
				}
				else
				{
					VideoInfo detail = new VideoInfo();
					detail.playUrl = videoNode.mstrPath;
					detail.multiDuration = videoNode.mstrMultiDuration;
					detail.duration = String.valueOf(videoNode.mlDuration);
					detail.title = "";
					videoUri = Uri.parse(KasXMLParser.getPlayUrl(detail));
					startLoadingVideo();
				}
			}
			else if(0 == sourceFrom)
			{
				if(playerType != PlayerType.TYPE_SOHU && KasGlobalDef.debugEnabled
						&& videoNode.channelName != null && videoNode.channelName.length() > 0)
				{
					ArrayList<String> urls = new ArrayList<String>();
					VideoInfo detail = new VideoInfo();
					detail.playUrl = videoNode.mstrRemotePlayUri;
					detail.multiDuration = videoNode.mstrMultiDuration;
					detail.duration = String.valueOf(videoNode.mlDuration);
					detail.title = "";
					KasXMLParser.buildPlayUrl(detail, urls, null);
					if(urls.size() > 0)
						playHttpTask(urls,detail,true,videoNode.channelName,true, videoNode.sourceSite);
				}
				else
				{
					VideoInfo detail = new VideoInfo();
					detail.playUrl = videoNode.mstrPath;
					detail.multiDuration = videoNode.mstrMultiDuration;
					detail.duration = String.valueOf(videoNode.mlDuration);
					detail.title = "";
					videoUri = Uri.parse(KasXMLParser.getPlayUrl(detail));
					PlayerType type = playerType;
					chooseEngine(videoUri);
					startLoadingVideo();
					// If chooseEngine changed the engine type, the surface is rebuilt for it and
					// the view made visible again.
					if(type != playerType)
					{
						preparingVideo = false;
						setupSurface(playerType);
						videoView.setVisibility(View.VISIBLE);
					}
				}
			}
			// When the engine type is unchanged, the old frame is painted black instead of
			// rebuilding the surface.
			if (!switchPlayerTypeIfNeeded())
			{
				clearSurface();
			}
			// Forward is enabled for an index in 0..episodeCount-2 and backward for an index above
			// 0 with more than one episode. With 5 episodes at index 0, forward is on and backward
			// is off.
			if(playerUi != null && playerUi instanceof VideoPlayer_Landscape)
			{
				((VideoPlayer_Landscape)playerUi).setVideoNode(videoNode);
				((VideoPlayer_Landscape)playerUi).setForwardEnabled(playItem.videoIndex >= 0 && playItem.videoIndex < episodeCount - 1);
				((VideoPlayer_Landscape)playerUi).setBackwardEnabled(episodeCount <=1 || playItem.videoIndex <= 0 ? false:true);
				((VideoPlayer_Landscape)playerUi).updateDownloadButton(videoNode);
			}
		}
	}

	private void playLocalVideo(boolean next)
	{
		// Steps through the local video list by path, playing the neighbour file directly through
		// a file URI.
		if (videoNode == null)
			return;
		DBManager_LocalVideo dm = (DBManager_LocalVideo) DBManager_LocalVideo.getInstance();
		VideoNode node = null;
		if(next)
			node = dm.getNextNode(videoNode.mstrPath);
		else
			node = dm.getPrevNode(videoNode.mstrPath);
		if (node != null)
		{
			if(videoReady || playbackCompleted)
				saveHistory();
			videoUri = Uri.fromFile(new File(node.mstrPath));
			if(next)
				playItem.videoIndex++;
			else
				playItem.videoIndex--;
			onCompletePlayback(2);
			videoNode = node;
			videoNode.mstrThumbUri = "myvideo:"+playItem.videoIndex;
			resumePosition = KasUtil.getResumePosition(node);
			if (!switchPlayerTypeIfNeeded())
			{
				clearSurface();
			}
			updateTitle();
			startLoadingVideo();
			// Forward is off only at the last index. With 5 videos at index 4 it is off; backward
			// is off at index 0.
			if (playerUi!=null && playerUi instanceof VideoPlayer_Landscape)
			{
				((VideoPlayer_Landscape)playerUi).setForwardEnabled((playItem.videoIndex != episodeCount-1));
				((VideoPlayer_Landscape)playerUi).setBackwardEnabled((playItem.videoIndex == 0 ? false:true));
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The landscape UI can consume notification keys; repeated MENU presses from a held key
		// are swallowed.
		if(playerUi != null && playerUi instanceof VideoPlayer_Landscape
				&& ((VideoPlayer_Landscape)playerUi).handleNotifyKey(event))
			return true;
		if(event.getRepeatCount() > 0 && event.getKeyCode() == KeyEvent.KEYCODE_MENU )
		{
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void saveHistory()
	{
		//保存播放历史
		DBManager_History db = (DBManager_History) HistoryVideoManager.getInstance().getDatabase();
		// The current episode index, and the album ID when the node lacks one, are written to the
		// node before saving with the current position.
		videoNode.mVideoIndex = playItem.videoIndex;
		if(videoNode.mAlbumID == 0)
		{
			videoNode.mAlbumID = KasUtil.toInt(playItem.albumId);
		}
		db.saveResume(videoNode,playPosition);
	}
	
	 //视频播放失败时调用该方法恢复播放
	private void retryPlayback(Uri uri)
	{
		// If the task stopped incomplete with a disk, file-creation or memory error, only the
		// matching toast is shown and nothing reloads. Other stop reasons restart the task, and
		// playback reloads from the current position with an optional new URI.
		boolean bError = true;
		if(p2pTaskNode != null && p2pTaskNode.mTask != null)
		{
			try
			{
				TaskInformation info = p2pTaskNode.mTask.getTaskInformation();
				if (info.getState() == State.Stopped && !info.getIsDownloadCompleted())	//出现故障原因及相应提示信息
				{
					ExceptionStopReason ex = info.getLastError();
	
					if (ex == ExceptionStopReason.DiskIOError)
					{
						Toast.makeText(this,R.string.str_playerror_discioerror, Toast.LENGTH_SHORT).show();
					}
					else if (ex == ExceptionStopReason.DiskIsFullError)
					{
						Toast.makeText(this,R.string.str_playerror_discfull, Toast.LENGTH_SHORT).show();
					}
					else if (ex == ExceptionStopReason.FileCreateError)
					{
						Toast.makeText(this,R.string.str_playerror_filecreate, Toast.LENGTH_SHORT).show();
					}
					else if (ex == ExceptionStopReason.OutOfMemoryError)
					{
						Toast.makeText(this,R.string.str_playerror_oom, Toast.LENGTH_SHORT).show();
					}
					else
					{
						bError = false;
					}
	
					if (bError)
						return;
					p2pTaskNode.mTask.start();
				}
			}
			catch (RuntimeException e)
			{
	
			}
		}
		if(uri != null)
			videoUri = uri;//提供重新获取playurl的接口
		preparingVideo = false;
		if(playerUi != null)
			playerUi.setVideoReady(false);
		videoReady = false;
		resumePosition = playPosition;
		startLoadingVideo();
	}

	public void showSourceMenu()
	{
		// The list is built from the node's sources. A positive stored selection is kept,
		// otherwise the first source whose site ID matches the current one is selected. With
		// sources [a, b, c] on site b the selection becomes 1.
		if(playerUi != null)
			playerUi.closeFloatView();
		if(sourceAdapter == null)
		{
			sourceAdapter = new OtherSourceAdapter(this);
			sourceAdapter.setSelectedPosition(0);
			sourceAdapter.setSources(videoNode.sources);
		}
		ArrayList<String> elements = new ArrayList<String>();
		int count = sourceAdapter.getCount();
		int selPos = (0 != sourceAdapter.getSelectedPosition()) &&
				sourceAdapter.getSelectedPosition() > 0 ? sourceAdapter.getSelectedPosition() : 0;
		for (int i = 0; i < count; i++)
		{
			SourceInfo item = (SourceInfo)sourceAdapter.getItem(i);
			elements.add(getString(KasUtil.getSourceNameRes(item.sdi)) + " " + item.siteName);
			selPos = selPos == 0 && videoNode.mstrSdiOnServer.equals(item.sdi) ? i : selPos;
		}
		sourceAdapter.setSelectedPosition(selPos);
		// The dialog is reused between calls. Its item click switches source only when the pick
		// differs, then drops the dialog so the next call builds it again.
		if(sourceChoiceDialog == null)
		{
			sourceChoiceDialog = new KasListViewDialog(this);
			sourceChoiceDialog.setItemClickListener(new OnKasItemClickListener(){
				@Override
				public void onItemClick3(DialogInterface dialog, View v, int which)
				{
					dialog.dismiss();
					if((which != sourceAdapter.getSelectedPosition()))
					{
						sourceAdapter.setSelectedPosition(which);
						switchSource(which);
					}
					sourceChoiceDialog = null;
				}
			});
			sourceChoiceDialog.setCheckBoxClickListener(new OnKasCheckBoxClickListener(){
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View v,
						int which, boolean isChecked)
				{
					dialog.dismiss();
					if (which != sourceAdapter.getSelectedPosition() &&
							sourceAdapter!= null &&
							sourceAdapter.getCount() > which)
					{
						sourceAdapter.setSelectedPosition(which);
						switchSource(which);
						sourceChoiceDialog = null;
					}
				}
			});
		}
		// The dialog is half the play area wide: 1280 >> 1 = 640.
		sourceChoiceDialog.setDialogWidth(playAreaWidth >> 1);
		sourceChoiceDialog.setSelectedPosition(selPos);
		sourceChoiceDialog.setFolderNames(elements, 0);
		sourceChoiceDialog.setTitle(getString(R.string.STR_MENU_SOURCES));
		sourceChoiceDialog.show();
	}
	
	private void switchToSource(int which, String quality)//切换清晰度
	{
		// The track-option engine type only records the quality and saves it to preferences. Other
		// engines need more than one parsed source, an index in range and a quality that differs;
		// playback then restarts from the current position, through a new task when debugEnabled
		// is on, else through the direct URL.
		if(quality != null)
		{
			if(playerType == PlayerType.TYPE_SOHU)
			{
				setCurrentQuality(quality);
				SharedPreference_Manager.getInstance().chooseSource = currentQuality;
				SharedPreference_Manager.getInstance().save();
			}
			else if(videoInfo != null && videoInfo.sources.size() > 1
							&& which < videoInfo.sources.size())
			{
				VideoSource source = videoInfo.sources.get(which);
				if(!currentQuality.equals(source.quality))
				{
					//切换清晰度
					setCurrentQuality(source.quality);
					SharedPreference_Manager.getInstance().chooseSource = currentQuality;
					SharedPreference_Manager.getInstance().save();
					String stat = getStatType();
					SNSManager.getInstance().sendDetailedFeedback(videoNode.mVideoID, videoNode.mAlbumID,videoNode.mstrSdiOnServer,"1",
											"100",null,null,null,stat,currentQuality);
					
					ArrayList<String> urls = null;
					if(KasGlobalDef.debugEnabled)
					{
						urls = new ArrayList<String>();
					}
					String url = KasXMLParser.getPlayUrlFromSource(source, urls, null);
					if(KasGlobalDef.debugEnabled)
					{   
						preparingVideo = false;
						if(playerUi != null)
							playerUi.setVideoReady(false);
						videoReady = false;
						resumePosition = playPosition;
						
						VideoInfo detail = new VideoInfo();
						detail.playUrl = source.playUrl;
						detail.multiDuration = source.multiDuration;
						detail.title = source.title;
						detail.quality = source.quality;
						detail.playerOptions = videoInfo.playerOptions;
						playHttpTask(urls,detail,true,null,false, null);
					}
					else if(url != null)
					{
						videoUri = Uri.parse(url);
						preparingVideo = false;
						if(playerUi != null)
							playerUi.setVideoReady(false);
						videoReady = false;
						resumePosition = playPosition;
						startLoadingVideo();
					}
				}
			}
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the social login helper so its authorisation flow can finish.
        WeiboManager.dispatchActivityResult(requestCode, resultCode, data);
    }

	//切换横竖屏 type: 0横屏 1竖屏
	private void changeOrientation(int type, boolean force)
	{
		// Rebuilds the player for the new orientation: the old video view is removed, the UI is
		// created for the type, the window flags are set, and the container is sized. Portrait
		// uses the short side and 3/4 of it (short side 720 gives 720x540); landscape uses long x
		// short, for example 1280x720.
		if(playerUi != null)
			playerUi.suppressToast();
		if(videoView != null && playContainer != null)
		{
			RelativeLayout root =(RelativeLayout)playContainer;
			videoView.setVisibility(View.GONE);
			root.removeView(videoView);
			videoView = null;
			needRefreshView = false;
		}
		
		setupPlayerUi(type);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if(1 == type)
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			measureScreen();
			RelativeLayout root =(RelativeLayout)playContainer;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
			int height = screenShortSide * 3 / 4;//现在按照4:3比例填充

			lp.width = screenShortSide;
			lp.height = height;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			root.setLayoutParams(lp);

			playAreaWidth = lp.width;
			playAreaHeight = lp.height;
		}
		else
		{
			// API levels above 8 allow sensor landscape, so either landscape direction follows the
			// device.
			if(Build.VERSION.SDK_INT > 8)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(params);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			measureScreen();
			RelativeLayout root =(RelativeLayout)playContainer;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) root.getLayoutParams();
			lp.width = screenLongSide;
			lp.height = screenShortSide;
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			root.setLayoutParams(lp);
			playAreaWidth = lp.width;
			playAreaHeight = lp.height;
		}
		
		// The surface is created after the UI because setupSurface adds the view into the
		// container that the UI provides.
		setupSurface(playerType);
		
		refreshPlayerUi();
		// When an old view was replaced, a relayout is posted for the new surface; on first
		// creation the cover is shown instead.
		if(playerUi != null && !needRefreshView)
			playerUi.allowToast();
		if(!needRefreshView)
			handler.sendEmptyMessage(PLAY_INIT);
		else if(playerUi != null)
			playerUi.setCoverVisible(videoNode,playerUi instanceof VideoPlayer_Landscape);
	}
	
	private void setupPlayerUi(int type)
	{
		// Skips rebuilding when the current UI already matches the requested orientation. A
		// replaced UI passes on its display-ratio index and its info-loaded state; without one,
		// the ratio comes from preferences.
		boolean skip = playerUi != null 
				&& ((playerUi instanceof VideoPlayer_Landscape 
			&& type == 0) 
				|| (!(playerUi instanceof VideoPlayer_Landscape) 
				&& type == 1));
		if(skip)
			return;
		int selectedIndex = -1;
		boolean custom = false;
		boolean hadPlayerUi = false;
		if(playerUi != null)
		{
			custom = playerUi.isInfoLoaded();
			selectedIndex = playerUi.getSelectedIndex();
			playerUi.release();
			playerUi = null;
			hadPlayerUi = true;
		}
		else
			selectedIndex = SharedPreference_Manager.getInstance().getDisplayRatio();
			
		if(type == 0)
		{
			// The landscape UI receives the engine directly and reports user actions back through
			// the listener below.
			playerUi = new VideoPlayer_Landscape(this, null, playEngine);
			playerUi.setPlayerListener(new OnLandscapeUIPlayerListener() {
				@Override
				public void onSourceSelected(int what) //切换视频源
				{
					sourceAdapter.setFocusedPosition(what);
					switchSource(what);
				}

				@Override
				public void onSwitchToOtherSource()	//切换到其他点播源
				{
					switchToOtherSource();
				}

				@Override
				public void onSwitchToPortrait()	//切换到竖屏
				{
					orientation = 1;
					changeOrientation(1,true);
				}

				@Override
				public void onPlayPrevious()	//上一集/上一节目
				{
					playPrevious();
				}

				@Override
				public void onPlayNext()	//下一集/下一节目
				{
					playNext();
				}

				@Override
				public void onShowOtherSources(boolean on)	//切换到其他视频源
				{
					showOtherSourceList(on);
				}

				@Override
				public void onPlayPause()	//播放暂停
				{
					// Playing pauses for the user. A failed video retries, a completed one reloads
					// unless an address is still being fetched, and anything else resumes.
					if (playEngine.isPlaying())
						pausePlayback(true);
					else
					{
						if(playError)
						{
							playError = false;
							retryPlayback(videoUri);
						}
						else if(playEngine.isCompleted())
						{
							KasLog.error(TAG,"replay this video...");
							if(!needSourceFetch)
								startLoadingVideo();
						}
						else
							resumePlayback(true);
					}
				}

				@Override
				public void onRatioChanged(int type) // 切换图像比例
				{
					setVideoViewLayout();
				}

				@Override
				public void onRetry() //重新获取或重新播放
				{
					retryOrReplay();
				}

				@Override
				public void onResumeUi(boolean bInitiatively)
				{
					// These two UI hooks only start or stop the polling timers; engine state is
					// left to the UI.
					if(handler != null)
					{
			   			handler.removeMessages(PLAY_CHK);
						handler.sendEmptyMessage(PLAY_CHK);
						handler.removeMessages(DIPPER_CHK);
						handler.sendEmptyMessage(DIPPER_CHK);
			   		}
					if(bInitiatively)
						userPaused = false;
				}

				@Override
				public void onPauseUi(boolean bInitiatively)
				{
					if(handler != null)
					{
						handler.removeMessages(PLAY_CHK);
						handler.removeMessages(DIPPER_CHK);
					}
				}

				@Override
				public void onShowQualityDialog()
				{
					showSourceDialog();
				}
				
			});
		}

		// The new UI becomes the whole content view, and its container becomes playContainer for
		// setupSurface and the root-size queries.
		playerUi.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(playerUi);

        playContainer = playerUi.getContainer();
        playerUi.setSelectedIndex(selectedIndex);
        // A rebuilt UI skips the loading state and restores its earlier layout mode; a first UI
        // starts in the loading state.
        if(hadPlayerUi)
        {
        	playerUi.setLoadingState(false);
        	playerUi.switchOrientation(custom);
        }
        else
        	playerUi.setLoadingState(true);
	}
    
	private void retryOrReplay()
	{
		// Same decision as the listener's play/pause action, except that a replay here also clears
		// userPaused.
		if(playError)	//出现故障重新播放
		{
			playError = false;
			retryPlayback(videoUri);
		}
		else if(playEngine.isCompleted())
		{
			userPaused = false;
			KasLog.error(TAG,"replay this video...");
			if(!needSourceFetch)
				startLoadingVideo();
		}
		else
		{
			resumePlayback(true);
		}
	}

	private void refreshPlayerUi()
	{
		// Pushes current state into a new or refreshed UI. toggleLock(true) decides whether
		// progress and duration are restored or the UI's player is stopped.
		if(playerUi != null)
		{
			if(videoNode != null)
				playerUi.setVideoNode(videoNode);
			playerUi.setVideoSize(playAreaWidth,playAreaHeight);
			playerUi.setVideoReady(videoReady);
			playerUi.setVideoUrl(title, false);
			
			if(playerUi.toggleLock(true))
			{
				if(playEngine != null)
					playerUi.setProgress2(playEngine.getCurrentPosition(),playEngine.getCurrentPosition(),playEngine.getBufferPercent());
				
            	playerUi.setDuration(pageNumber, playItem.videoIndex, playType, episodeCount);
			}
			else
				playerUi.stopPlayer();
			
			playerUi.setDataSource(fileType,videoUri);
			playerUi.setPaused(playError);
			if(currentQuality != null)
			{
	            setCurrentQuality(currentQuality);
			}
			if(playerUi instanceof VideoPlayer_Landscape)
			{
				((VideoPlayer_Landscape)playerUi)
						.initBrightness(getWindow(),
						SharedPreference_Manager.getInstance().getBrightness(getApplicationContext()));
			}
		}
	}

	private void showOtherSourceList(boolean media)
	{
		// The web source list appears only for online playback with a node, in landscape, not
		// already open, and when the node has sources; with no sources the video is reported as
		// removed.
		if (fileType == VideoFileType.NORMAL)	//本地播放，不用切换源
			return;

		if(videoNode == null)
			return;

		if(playerUi != null && !(playerUi instanceof VideoPlayer_Landscape))
			return;

		if( isLandscapeListShowing() )	//取消重复弹窗口
			return;

		if (videoNode.sources == null || videoNode.sources.size() <= 0)
		{
			Toast.makeText(VideoPlayer.this,R.string.STR_VIDEO_PULL_OFF, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if(playerUi != null)
			playerUi.closeFloatView();
		if (playEngine != null)
		{
			((kasPlayer) playEngine).onPause();
		}
		// Playback is paused as a user pause, so the engine stays paused while the list is open.
		pausePlayback(true);
		if (sourceAdapter == null)
			sourceAdapter = new OtherSourceAdapter(this);
		// Without a focused entry, the first source whose site name appears in the title gets the
		// focus.
		if (sourceAdapter.getFocusedPosition() < 0)
		{
        	for (int i = 0; i < sourceAdapter.getCount(); i++)
        	{
        		SourceInfo info = (SourceInfo)sourceAdapter.getItem(i);
        		if (title.contains(info.siteName))
        		{
        			sourceAdapter.setFocusedPosition(i);
        			break;
        		}
        	}
		}

		if(playerUi != null && playerUi instanceof VideoPlayer_Landscape)
			((VideoPlayer_Landscape)playerUi).showWebPlayer(media, videoNode, sourceAdapter);

		if (null != sourceAdapter)
		{
			sourceAdapter.notifyDataSetChanged();
		}
	}
	
	private void switchToOtherSource()
	{
		// Leaving the web list returns to in-player mode. A newly focused source reloads;
		// otherwise a not-yet-ready video gets PLAY_START. The method then resumes as if by the
		// user.
		if(playerUi != null)
			playerUi.setDuration(pageNumber, playItem.videoIndex, playType, episodeCount);
		if(playItem.playMode == 2)	//在线切换到本地
			playItem.playMode = 1;
		if( sourceAdapter != null && sourceAdapter.getSelectedPosition() != sourceAdapter.getFocusedPosition() &&
				sourceAdapter.getFocusedPosition() >=0)
		{
			sourceAdapter.setSelectedPosition(sourceAdapter.getFocusedPosition());
			reloadCurrentSource();
		}
		else if(handler != null && !videoReady)
		{
			handler.sendEmptyMessage(PLAY_START);
		}
		else if(playerUi != null)
			playerUi.setLoadingState(false);
		resumePlayback(true);
	}
	
	private void reloadCurrentSource()
	{
		// Resets the current video, rebuilds or clears the surface as the engine type requires,
		// then reloads by source type: 1 through a P2P task, 0 through address parsing.
		onCompletePlayback(2);
		if (!switchPlayerTypeIfNeeded())
		{
			clearSurface();
		}
		updateTitle();
		int sourceFrom = KasUtil.getSourceType(videoNode.mstrRemotePageUri);
		if(1 == sourceFrom)
		{
			playP2pTask(true,false);
		}
		else if(0 == sourceFrom)
		{
			requestVideoSource(videoNode);
		}
		else
		{
			if(playItem.playMode == 1)
			{
				String strTitle = getString(R.string.str_not_support_p2p);
				if(sourceFrom == 3)
					strTitle = getString(R.string.str_not_support_p2p_sys);
				if(playerUi != null)
					playerUi.playUrl(strTitle, false);
			}
		}
	}

	private void switchSource(int which)
	{
		// The chosen source's fields are copied onto the node; an unparsable h5Duration such as ""
		// or "abc" becomes 0.
		SourceInfo info = (SourceInfo)sourceAdapter.getItem(which);
		
		videoNode.mstrSdiOnServer = info.sdi;
		videoNode.mstrWebUri = info.siteName;
		videoNode.mstrRemotePageUri = info.pageUri;
		try
		{
			videoNode.mH5Duration = Integer.parseInt(info.h5Duration);
		}
		catch(NumberFormatException e)
		{
			videoNode.mH5Duration = 0;
		}
		videoNode.mH5weburl = info.h5WebUrl;
		videoNode.mPlaytype = KasUtil.toInt(info.playType);

		// While the web list is open only the UI is updated; otherwise the new source is loaded at
		// once.
		if(playerUi != null && playerUi instanceof VideoPlayer_Landscape
				&& ((VideoPlayer_Landscape)playerUi).isWebPlayerShowing())
		{
			((VideoPlayer_Landscape)playerUi).setVideoNode(videoNode);
			if(videoNode.mPlaytype == 2)
				playerUi.setControlsVisible(false);
			else
				playerUi.setControlsVisible(true);
		}
		else
			reloadCurrentSource();
		if(playerUi != null && playerUi instanceof VideoPlayer_Landscape)
			((VideoPlayer_Landscape)playerUi).updateDownloadButton(videoNode);
	}
	
	//找到适合屏幕宽高，用于视频播放窗口
	private void measureScreen()
	{
		// Sorts the screen size into long and short sides regardless of current rotation; a
		// 720x1280 report gives long 1280, short 720.
		Point point = KasUtil.getScreenSize(this);
		int w = point.x;
		int h = point.y;
		//保证大的在前面，小的在后面
		screenLongSide = w;
		screenShortSide = h;
		if(screenLongSide < screenShortSide)
		{
			screenLongSide = h;
			screenShortSide = w;
		}
		KasLog.debug(TAG, "orientation="+orientation+" w="+screenLongSide+" h="+screenShortSide);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Analytics is attached on start and its session restarted on stop, pairing with the timed
		// event kept in onResume and onPause.
		kasAnalyse.attach(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		kasAnalyse.restartSession(this);
	}
	
	private boolean isLandscapeListShowing()
	{
		// True while the landscape UI's web source list is on screen; several toasts and UI
		// refreshes are suppressed then.
		return (playerUi != null && playerUi instanceof VideoPlayer_Landscape)
			&& ((VideoPlayer_Landscape)playerUi).isWebPlayerShowing();
	}
	
	private void releaseP2p(boolean aSync)
	{
		// A task on the temporary play file is removed, on a new thread or inline. A download task
		// is kept and only loses the player mark, and it is stopped only if it was not downloading
		// before playback. For example, state 0x11 becomes 0x01, or 0x00 with a stop.
		KasLog.debug(TAG, "releaseP2P()<----async="+aSync);
		if (p2pTaskNode != null)
		{
			try
			{
				if(p2pTaskNode.mSavePath.equals(KasGlobalDef.tempPlayFile))
				{
					KasLog.debug(TAG, "try to release play node");
					if(aSync)
					{
						(new Thread(new releaseP2PRunnable(p2pTaskNode))).start();
						p2pTaskNode = null;
					}
					else
					{
						KasLog.debug(TAG, "remove task sync");
						if(p2pTaskNode.mTask != null)
							p2pTaskNode.mTask.remove(true, false);
						p2pTaskNode.release();
						p2pTaskNode = null;
					}
				}
				else
				{
					HashMap<String,KasTaskNode> taskMap = KasConfigManager.networkEngine.getTaskMap();
					KasTaskNode node = taskMap.get(p2pTaskNode.mTag);
					if( (node.mState & TASK_OPEN_FROM_PLAYER) == TASK_OPEN_FROM_PLAYER )
					{
						node.mState &= ~TASK_OPEN_FROM_PLAYER;
						if(taskNotDownloading)	//在播放前任务就是停止状态，此时开始下载的任务由播放器关闭
						{
							KasLog.debug(TAG, "task is not downloading, stop it");
							if(node.mTask != null)
							{
								node.mState &= ~TASK_DOWNLOAD;
								node.mTask.stop();
							}
						}
						else
						{
							KasLog.debug(TAG, "task is downloading, DO NOT STOP");
						}
						taskMap.put(node.mTag, node);
					}
				}
			}
			catch (Exception e)
			{
			}
		}
		KasLog.debug(TAG, "releaseP2P()---->");
	}

	//*********************************************
	//Surface回调接口
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The play area is read from the root view only when changeOrientation has not already set
		// it.
		if(playAreaHeight == 0 || playAreaWidth == 0)
		{
			playAreaWidth = getRootViewWidth();
			playAreaHeight = getRootViewHeight();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		if(playAreaHeight == 0 || playAreaWidth == 0)
		{
			playAreaWidth = getRootViewWidth();
			playAreaHeight = getRootViewHeight();
		}
		// The holder goes to the engine before surfaceReady is raised, so a PLAY_START poll never
		// starts without a display.
		if(playEngine != null)
		{
			playEngine.setDisplay(holder);
		}
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Lowering the flag first makes PLAY_START wait again until a new surface exists.
		surfaceReady = false;
		if(playEngine != null)
			playEngine.setDisplayTarget(null);
	}
	//*********************************************
	private String getStatType()
	{
		// Returns "1" for source types other than 0; for type 0 it returns "2" when the author is
		// "2" or "3", "0" for other authors, and null when the author is missing.
		String stat = null;
		if(videoNode != null || videoNode.mVideoID <= 0)
		{
			if(KasUtil.getSourceType(videoNode.mstrRemotePageUri) == 0)//云分析
			{
				if(videoNode.author != null)
				{
					if(videoNode.author.equals("2") || videoNode.author.equals("3"))
						stat = "2";
					else
						stat = "0";
				}
			}
			else
				stat = "1";
		}
    	return stat;
	}

	//清空画面为黑色
	private void clearSurface()
	{
		// Only the SurfaceView path with the KAS engine is painted. The canvas is locked, filled
		// black and always posted in finally when it was obtained.
		if(!KasGlobalDef.Version.enabled
			&& playEngine != null
			&& playEngine.getPlayerType() == PlayerType.TYPE_KAS
			&& videoView != null)
    	{
	        SurfaceHolder holder = ((SurfaceView)videoView).getHolder();
	        Canvas c = null;
	        synchronized (holder)
	        {
	            try
	            {
	                c = holder.lockCanvas();
	                if(c != null)
	                	c.drawColor(Color.BLACK);
	            }
	            catch(Exception e)
	            {
	            	e.printStackTrace();
	            }
	            finally
	            {
	                if(c != null)
	                	holder.unlockCanvasAndPost(c);
	            }
	        }
    	}
	}

    /**
     * 根据Uri来匹配各种播放引擎
     */
    private void chooseEngine(Uri uri)
    {
		KasLog.debug (TAG, "checkEngine");
		String scheme = null;
		if(uri.toString().startsWith("/"))
		{
			uri = Uri.fromFile(new File(uri.toString()));
		}
		scheme = uri.toString();
		if (scheme.startsWith("rtsp://"))
			playerType = PlayerType.TYPE_SYS;
		else if (scheme.startsWith("http://"))
			playerType = PlayerType.TYPE_KAS;
		else if (scheme.startsWith("playlist://file://"))
			playerType = PlayerType.TYPE_KAS;
		else if (scheme.startsWith("file://") || scheme.startsWith("content://"))
		{
			if(!SharedPreference_Manager.getInstance().useSystemPlayer)
				playerType = PlayerType.TYPE_KAS;
			else
				playerType = PlayerType.TYPE_SYS;
		}
		else
			playerType = PlayerType.TYPE_KAS;
    }
    
    //重新创建播放显示层
	@SuppressLint("NewApi")
	private void setupSurface(PlayerType type)
    {
		// Any old view is removed first. When Version.enabled is set a TextureView is used, with
		// its own listener; otherwise a SurfaceView is used with this activity as callback. The
		// new view goes in at index 0 so it is drawn below the control overlays.
		RelativeLayout root =(RelativeLayout)(playContainer == null ? findViewById(R.id.video_root_view) : playContainer);
    	if(videoView != null)
    	{
    		videoView.setVisibility(View.GONE);
    		root.removeView(videoView);
    		videoView = null;
    		needRefreshView = false;
    	}
		if(KasGlobalDef.Version.enabled)
		{
			TextureView view = new TextureView(this);
			view.setSurfaceTextureListener(new KasSurfaceTextureListener());
			view.setKeepScreenOn(true);
			videoView = view;
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            videoView.setLayoutParams(lp);    			
			root.addView(view,0);
			if(playEngine != null)
				playEngine.setTextureView(view);
			if(playEngine != null)
				playEngine.setDisplayTarget(null);
		}
		else
		{
			videoView = new SurfaceView(this);
        	SurfaceView view = (SurfaceView)videoView;
        	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			view.setLayoutParams(lp);
        	root.addView(view,0);
        	view.getHolder().addCallback(this);
			// The KAS engine draws into a normal surface, optionally 32-bit when the use32bit
			// preference is set; other engines get a push-buffer surface.
			if (type == PlayerType.TYPE_KAS)
            {
				view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
				if(SharedPreference_Manager.getInstance().use32bit)
					view.getHolder().setFormat(PixelFormat.RGBA_8888);
            }
			else
			{
				view.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
    	
        // Apart from playType 2, the UI is resumed and its barrage re-synced to the engine
        // position, which requires playerUi to exist here.
        if(playType != 2)
        {
            playerUi.resume();
            playerUi.playNodeAt(videoNode);
            playerUi.syncBarrage(playEngine.getCurrentPosition());
        }
    }

    //播放出错时切换到kas播放内核
	@SuppressLint("NewApi")
	private void switchPlayEngine()
    {
    	KasLog.debug(TAG, "TryChangePlayEngine()<----");
   		// Forces the KAS engine and rebuilds the surface. If a TextureView's surface does not
   		// exist yet, the switch is deferred until onSurfaceTextureAvailable.
   		if(!paused)
   			Toast.makeText(this, R.string.switch_enginemode, Toast.LENGTH_SHORT).show();
        playerType = PlayerType.TYPE_KAS;
        preparingVideo = false;	//重置准备播放标志
        setupSurface(playerType);
		if(playerType != PlayerType.TYPE_SOHU)
        {
			if(KasGlobalDef.Version.enabled)
			{
				SurfaceTexture texture = ((TextureView)videoView).getSurfaceTexture();
				if(texture != null)
					((kasPlayer)playEngine).switchEngineOnError(new Surface(texture));
				else
					engineSwitchPending = true;
			}
			else
				((kasPlayer)playEngine).switchEngineOnError(((SurfaceView)videoView).getHolder());
        }
		KasLog.debug(TAG, "TryChangePlayEngine()---->");
    }
    
	private boolean switchPlayerTypeIfNeeded()	//原播放类型和现在不一致切播放内核
	{
		// Returns true when the node needs a different engine type, after the engine is recreated
		// and a new visible surface is built; false leaves both in place.
		KasLog.debug(TAG, "switchSohuSurface()<----");
        PlayerType type = KasUtil.getPlayerType(fileType,videoNode);
        if(playerType != type)
        {
        	playerType = type;
        	createPlayEngine();
            preparingVideo = false;
            setupSurface(playerType);
            videoView.setVisibility(View.VISIBLE);
        	KasLog.debug(TAG, "switchSohuSurface()true---->");
        	return true;
        }
        else
        {
        	KasLog.debug(TAG, "switchSohuSurface()false---->");
			return false;
        }
 	}

	private void createPlayEngine()
	{
		// The old engine is released before a new one is fetched, and every engine made here
		// reports to engineCallback.
		if(playEngine != null)
		{
    		playEngine.release();
    		playEngine = null;
		}
		playEngine = PlayEngineMgr.getInstance(this).getPlayer();
        playEngine.setCallback(engineCallback);
	}
	
	//切换视频后沿用原来的播放源
	private void matchSource(String oldsdi,VideoNode node)
    {
    	// Keeps the previous site across episodes. With old "a" and a new node on "b" with sources
    	// [b, a], source a is applied; nothing changes when the IDs match or the node has fewer
    	// than two sources.
    	if(oldsdi != null && node != null && node.mstrSdiOnServer != null)
    	{
	    	if(oldsdi.equals(node.mstrSdiOnServer))//相同不处理
	    		return;
	    	if(node.sources == null || node.sources.size() <=1)//没有源信息 不处理
	    		return;
	    	Iterator<SourceInfo> iter = node.sources.iterator();
	    	while(iter.hasNext())
	    	{
	    		SourceInfo item = iter.next();
	    		if(item.sdi != null && item.sdi.equals(oldsdi))
			    {
	    			applySource(item,node);
	    			break;
			    }
	    	}
    	}
    }
	
    private void applySource(SourceInfo item,VideoNode node)
    {
    	// Copies one source onto the node; an unparsable h5Duration becomes 0.
    	node.mstrSdiOnServer = item.sdi;
		node.mstrWebUri = item.siteName;
		node.mstrRemotePageUri = item.pageUri;
		try
		{
			node.mH5Duration = Integer.parseInt(item.h5Duration);
		}
		catch(NumberFormatException e)
		{
			node.mH5Duration = 0;
		}
		node.mH5weburl = item.h5WebUrl;
		node.mPlaytype = KasUtil.toInt(item.playType);
    }
    
	//获取用户参数
	private void syncSnsUser()
	{
		LoginManager manager = LoginManager.getInstance();
		// Privileges are requested only for a logged-in user.
		if (manager != null && manager.isLoggedIn())
		{
			SNSManager.getInstance().getPrivalige2(String.valueOf(manager.getUserManager().getUserId()));
		}
	}
	
	public KasShare getShareHelper()
	{
		// Created on first use; onDestroy dismisses its dialogs and drops it.
		if(share == null)
			share = new KasShare(this,VideoPlayer.class);
		return share;
	}
	
	/**
	 * Dialog for choosing among the node's sources, built in showSourceMenu and dropped after a
	 * choice.
	 */
	private KasListViewDialog sourceChoiceDialog = null;	//播放源选择框

	//使用自定义适配器显示视频源列表
	public class OtherSourceAdapter extends BaseAdapter
	{
		/**
		 * Keeps a selected position (the source in use) and a focused position (the highlight in
		 * the list), both -1 until set.
		 */
		private ArrayList<SourceInfo> sourceList = null;
		private int selectedPosition = -1;
		private int focusedPosition = -1;
		private Context context;
		private LayoutInflater inflater;

		public OtherSourceAdapter(Context context)
		{
			this.context = context;	
			inflater = LayoutInflater.from(context);
		}

		public void setSources(ArrayList<SourceInfo> sources)
		{
			this.sourceList = sources;
		}

		@Override
		public int getCount()
		{
			return sourceList != null ? sourceList.size() : 0;
		}

		/**
		 * Selecting also moves the focus, but focus only accepts positions inside the current
		 * list, so selecting 0 before setSources leaves the focus unchanged.
		 */
		public void setSelectedPosition(int postion)
		{
			selectedPosition = postion;
			setFocusedPosition(selectedPosition);
		}

		public void setFocusedPosition(int position)
		{
			if (position >=0 && position < this.getCount())
			{
				if(this.focusedPosition != position)
				{
					this.focusedPosition = position;
				}
			}
		}

		public int getFocusedPosition()
		{
			return this.focusedPosition;
		}

		public int getSelectedPosition()
		{
			return selectedPosition;
		}

		/**
		 * Returns null when no list is set; a position outside the list throws from the list
		 * itself.
		 */
		@Override
		public Object getItem(int position)
		{
			return sourceList == null ? null : sourceList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are reused through a ViewHolder kept in the view tag. Every row shows the current
		 * node's title with that source's site, and the icon is hidden when no icon resource
		 * exists (resource 0).
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.source_list_item, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
				holder.sourceView = (TextView) convertView.findViewById(R.id.tv_source);
				holder.iconView = (ImageView) convertView.findViewById(R.id.iv_source_icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			SourceInfo item = sourceList.get(position);
			holder.titleView.setText(videoNode.mstrTitle);
			holder.sourceView.setText(item.siteName);
			int resId = KasUtil.getSourceIconRes(item.sdi);
			if (resId == 0)
			{
				holder.iconView.setVisibility(View.GONE);
			}
			else
			{
				holder.iconView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(resId);
			}
			return convertView;
		}

		private class ViewHolder
		{
			TextView titleView;
			TextView sourceView;
			ImageView iconView;
		}
	}
	
	//清晰度选择
	private void showSourceDialog()
	{
		// Builds quality labels. For the track-option engine type the keys decide one, two or
		// three labels, and curPos starts at 1. For others the parsed sources map to labels,
		// unknown qualities show as middle, and curPos is the first match with the current
		// quality. For example, [middle, high, super] with current "high" gives 1.
		ArrayList<String> elements = new ArrayList<String>();
		int curPos = 1;
		if (playEngine.getPlayerType() == PlayerType.TYPE_SOHU)
		{
			HashMap<String,Integer> name2Subtitle = playEngine.getTrackOptions();
			if (name2Subtitle == null)
			{
				elements.add(getString(R.string.STR_SOURCE_MIDDLE));
				curPos = 0;
			}
			else if (name2Subtitle.containsKey("super"))
			{
				elements.add(getString(R.string.STR_SOURCE_MIDDLE));
				elements.add(getString(R.string.STR_SOURCE_HIGH));
				elements.add(getString(R.string.STR_SOURCE_SUPER));
				if(currentQuality.equals("super"))
					curPos = 2;
				else if(!currentQuality.equals("high"))
					curPos = 0;
			}
			else if (!name2Subtitle.containsKey("high"))
			{
				elements.add(getString(R.string.STR_SOURCE_MIDDLE));
				curPos = 0;
			}
			else
			{
				elements.add(getString(R.string.STR_SOURCE_MIDDLE));
				elements.add(getString(R.string.STR_SOURCE_HIGH));
				if (!currentQuality.equals("high"))
					curPos = 0;
			}
		}
		else
		{
			if(videoInfo == null || videoInfo.sources == null || videoInfo.sources.size() == 0)
				return;
			int count = videoInfo.sources.size();
			curPos = -1;
			if(count == 0)
			{
				elements.add(getString(R.string.STR_SOURCE_MIDDLE));
				curPos = 0;
			}
			else
			{
				for(int i=0;i<count;i++)
				{
					if("middle".equals(videoInfo.sources.get(i).quality))
						elements.add(getString(R.string.STR_SOURCE_MIDDLE));
					else if("high".equals(videoInfo.sources.get(i).quality))
						elements.add(getString(R.string.STR_SOURCE_HIGH));
					else if("super".equals(videoInfo.sources.get(i).quality))
						elements.add(getString(R.string.STR_SOURCE_SUPER));
					else
						elements.add(getString(R.string.STR_SOURCE_MIDDLE));
					curPos = curPos < 0 && videoInfo.sources.get(i).quality.equals(currentQuality) ? i : curPos;
				}
			}
		}

		if(sourceDialog == null)
		{
			sourceDialog = new KasListViewDialog(this);
			sourceDialog.setItemClickListener(new OnKasItemClickListener() {
		        @Override
		        public void onItemClick3(DialogInterface dialog,
		                View v, int which)
		        {
		        	KasLog.debug(TAG, "choose source dialog 1");
		            dialog.dismiss();
					String quality = null;
					if (playEngine.getPlayerType() == PlayerType.TYPE_SOHU)
					{
						if (which == 0)
							quality = "middle";
						else if (which == 1)
							quality = "high";
						else
							quality = "super";
						// The choice maps to a track index; nothing happens when it equals the
						// engine's getAudioSessionId value, otherwise it is passed to
						// onBufferUpdate.
						int bufpos = playEngine.getTrackOptions().get(quality);
						if (bufpos == playEngine.getAudioSessionId())
							return;
						playEngine.onBufferUpdate(bufpos);
					}
					else
					{
						// Picks beyond the parsed source list are ignored.
						if (which >= videoInfo.sources.size())
							return;

						quality = videoInfo.sources.get(which).quality;
					}
					if(playerUi != null)
						((VideoPlayer_Landscape)playerUi).setControlBarVisible(true);
					switchToSource(which, quality);
		        }
		    });
			sourceDialog.setCheckBoxClickListener(new OnKasCheckBoxClickListener(){
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View v,
						int which, boolean isChecked)
				{
					KasLog.debug(TAG, "choose source dialog 2");
					dialog.dismiss();
					String quality = null;
					if (playEngine.getPlayerType() == PlayerType.TYPE_SOHU)
					{
						if (which == 0)
							quality = "middle";
						else if (which == 1)
							quality = "high";
						else
							quality = "super";
						int bufpos = playEngine.getTrackOptions().get(quality);
						if(bufpos == playEngine.getAudioSessionId())
							return;
						playEngine.onBufferUpdate(bufpos);
					}
					else
					{
						if(which >= videoInfo.sources.size())
							return;

						quality = videoInfo.sources.get(which).quality;
					}

					if(playerUi != null)
						((VideoPlayer_Landscape)playerUi).setControlBarVisible(true);
					switchToSource(which, quality);
				}
				
			});
		}
		sourceDialog.setDialogWidth(playAreaWidth>>1);
		// No matching quality falls back to the first row.
		sourceDialog.setSelectedPosition(curPos < 0?0:curPos);
		sourceDialog.setFolderNames(elements, 0);
		sourceDialog.setTitle(getString(R.string.STR_PLAY_SOURCE));
		sourceDialog.show();
	}
    
    /**
     * The TextureView counterpart of the SurfaceHolder callbacks: it gives the engine a Surface,
     * performs any deferred engine switch, and raises or lowers surfaceReady.
     */
    @SuppressLint("NewApi")
	private class KasSurfaceTextureListener implements TextureView.SurfaceTextureListener
    {
    	@Override
    	public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    	{
    		if(playAreaHeight == 0 || playAreaWidth == 0)
    		{
    			playAreaWidth = getRootViewWidth();
    			playAreaHeight = getRootViewHeight();
    		}
    		if(playEngine != null)
    		{
    			Surface surface = new Surface(surfaceTexture);
    			playEngine.setSurface(surface);
    			if(engineSwitchPending)
    			{
    				engineSwitchPending = false;
    				((kasPlayer)playEngine).switchEngineOnError(surface);
    			}
    		}
			surfaceReady = true;
    	}

    	@Override
    	public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    	{
    		if(playAreaHeight == 0 || playAreaWidth == 0)
    		{
    			playAreaWidth = getRootViewWidth();
    			playAreaHeight = getRootViewHeight();
    		}
    	}

    	@Override
    	public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    	{
    		// Returning true lets the TextureView release the SurfaceTexture itself once the
    		// engine has dropped its surface.
    		surfaceReady = false;
    		if(playEngine != null)
        	{
    			playEngine.setSurface(null);
        	}
    		return true;
    	}

    	@Override
    	public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    	{
    		
    	}

    }
    
    //在子线程中释放P2P任务
    private class releaseP2PRunnable implements Runnable
    {
    	/**
    	 * Holds its own reference to the task so removal can finish off the main thread after the
    	 * activity has cleared its field; exceptions during removal are ignored.
    	 */
    	KasTaskNode taskNode = null;
    	public releaseP2PRunnable(KasTaskNode node)
    	{
    		taskNode = node;
    	}
    	
    	@Override
    	public void run()
    	{
    		try {
    			if(taskNode != null)
    			{
    				if(taskNode.mTask != null)
    					taskNode.mTask.remove(true, false);
    				taskNode.release();
    				taskNode = null;
    			}
    		} catch (Exception e) {
    			
    		}
    	}
    }
}
