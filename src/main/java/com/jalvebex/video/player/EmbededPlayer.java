/*
 * Drives an inline video player embedded in a list tab: it sizes a 16:9 surface from the screen
 * width and borrows the shared player, sensor listener, gesture overlay and share helper from the
 * topic adapter that PlayEngineMgr holds. Playing an entry runs playIndex, then playTopicItem,
 * then onPlayUriChanged, which posts handler message 3 to open the URI and start the player once
 * the surface is ready; message 8 leads to onPrepared, and message 2 then ticks the progress bar
 * about once a second. Horizontal drags build a pendingSeek offset that message 13 applies on
 * release. State is shared through the adapter flags uriReady, prepared and interrupted, and
 * through hasSensor, which marks a user pause so that later prepares do not resume on their own.
 * After releaseP2pTask the handler is null and no further messages are posted.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.slidingmenu.SlidingMenu;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.FloatBarrage;
import com.jalvebex.video.widget.KasSurfaceLayout;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;

/**
 * 其它Tab中嵌入的播放界面，负责播放和更新UI效果
 */
public final class EmbededPlayer extends PlayerViewBase
{
	/**
	 * Comes from the topic adapter; onTouchEvent turns off its sliding or interception while a
	 * finger is on this player, so a drag here is not taken by the outer container.
	 */
	private View gestureOverlay = null;//手势事件层，外层窗口可以获得此层的手势事件
	/**
	 * Inflated lazily from a ViewStub by prepareBarrage, and only while the showBarrage preference
	 * is on; releaseP2pTask releases it and sets it back to null.
	 */
	private Barrage barrage = null;//新评论悬浮框
	/**
	 * Created on the first showFloatBarrage call that passes its checks, then reused and only
	 * shown or hidden afterwards.
	 */
	private FloatBarrage floatBarrage = null;
	/**
	 * The play item current when pausePlayback ran; refreshBarrageText compares by reference, so
	 * resuming the same item does not reload the barrage source.
	 */
	private TopicPlayItem lastPlayItem = null;
	/**
	 * True when hasValidSource accepts the item; in that mode taps and the play buttons open full
	 * screen instead of toggling inline playback, and no inline video view is created.
	 */
	private boolean mIsVideoView = false;//当前条目是否以视频页面方式播放
	/**
	 * Set by pausePlayback and cleared by bindActionButtons; while set, onPrepared leaves
	 * topicAdapter.prepared false and sendComment shows no toasts.
	 */
	private boolean mbStopped = false;
	/**
	 * Set through setControlsDisabled; while true, onTouchEvent still consumes every touch but
	 * does nothing with it.
	 */
	private boolean mbPrepare = false;
	private TextView mLoadingTextView = null;//拖动时的目标时间
	private TextView mHintTextView = null;//拖动时的相对时间
	/**
	 * Passed as-is to kasAnalyse.startBuffering and player.startQos.
	 */
	private String mTVID = null;
	//外部实现浮动弹幕监听器
	public interface onFloatBarrageClick{
		/**
		 * Called after the floating barrage has hidden itself in response to a tap.
		 */
		public void onClick();
	}
	private onFloatBarrageClick floatBarrageClickListener = null;// 浮动弹幕的点击监听器
	//----------------------------------------------------------------------------
	// internal functions
	//----------------------------------------------------------------------------
	public EmbededPlayer(Context context)
	{
		super(context);
		// mContext is set before init because init, the touch listeners and the toasts all read
		// it.
		mContext=context;
		init(mContext);
	}
	/**
	 * 初始化
	 */
	private void init(Context context)
	{
		initConfig();

		// Keeps the key of this view's MsgManager registration; releaseP2pTask and onDetach remove
		// it and null it, and bindActionButtons registers again when it is null.
		lastUrl = MsgManager.getInstance().addCallback(this);
		//根据屏幕宽度计算播放器的宽和高
		videoWidth = VideoBox.getScreenWidth() - context.getResources().getDimensionPixelSize(R.dimen.channel_item_margin);
		// Integer arithmetic drops the fraction: a width of 700 gives 700 * 9 / 16 = 393.
		videoHeight = videoWidth * 9 / 16;
		// The adapter is dereferenced right away, so PlayEngineMgr must already hold a topic
		// adapter when this view is built.
		topicAdapter = PlayEngineMgr.getInstance(context).getTopicAdapter();
		sensorManager = topicAdapter.getSensorManager();
		sensorListener = topicAdapter.getSensorListener();
		//初始化播放器
		player = PlayEngineMgr.getInstance(context).getPlayer();
		// Makes this view the receiver of the shared player's callbacks; bindActionButtons calls
		// it again to take them back from any other view using the same player.
		player.setCallback(this);
		parser = new PlayerParser();
		// Fed from onTouchEvent; releaseP2pTask sets it to null, after which touches no longer
		// reach the listener.
		gestureDetector = new GestureDetector(context, new MyOnGestureListener());
		gestureOverlay = topicAdapter.getGestureOverlay();
		channelType=topicAdapter.getChannelType();
		shareHelper= topicAdapter.getShareHelper();
		
		LayoutInflater infater = LayoutInflater.from(context);
		// The layout is attached to this view, so findViews, which looks ids up inside it, has to
		// run after this.
		infater.inflate(R.layout.embededplayer, this, true);
		findViews();
	}
	public void setFloatBarrageClickListener(onFloatBarrageClick floatBarrageClickListener)
	{
		this.floatBarrageClickListener = floatBarrageClickListener;
	}
	/**
	 * 初始化项
	 */
	@Override
	protected void findViews()
	{
		// Picks the initial mode from the item at the current index; with no topic item or a
		// negative index the player starts in inline mode.
		TopicItem item = topicAdapter.getTopicItem();
		if(item != null && topicAdapter.getCurrentIndex() >= 0)
			mIsVideoView = hasValidSource(item.players.get(topicAdapter.getCurrentIndex()));
		else
			mIsVideoView = false;
		// The surface is rebuilt for the chosen mode before the sensor listener is told about it,
		// so both agree on video-view versus inline.
		createSurfaceLayout(mIsVideoView);
		if (sensorListener != null)
		{
			sensorListener.setVideoMode(mIsVideoView);
		}
		
		// 预先获取一些界面，用来更新播放状态
		mLoadingTextView = (TextView) this.findViewById(R.id.time_seekbar);
		mHintTextView = (TextView) this.findViewById(R.id.time_seekbar_relative);
		loadingProgress = (ProgressBar) this.findViewById(R.id.pb_playbuf);
		loadingText = (TextView) this.findViewById(R.id.tv_loadingPercent);
		controlLayout = (RelativeLayout) this.findViewById(R.id.rl_pause);
		playProgress = (ProgressBar) this.findViewById(R.id.progressBarl);
		// Progress is kept on a 0..1000 scale; onScroll maps milliseconds onto this same scale.
		playProgress.setMax(1000);

		super.findViews();
		
		// 更新订阅按钮的状态
		updateSubscribeButton();

		if(controlLayout != null)
		{
			// 是否显示底部全屏按钮
			controlLayout.findViewById(R.id.iv_full_screen).setVisibility(mIsVideoView ? View.GONE : View.VISIBLE);
			//点击订阅按钮
			final Button btnSubscribe = (Button) controlLayout.findViewById(R.id.btn_subscribe);
			if (btnSubscribe != null)
			{
				btnSubscribe.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
						ChannelItem playSource = topicAdapter.getChannelItem();
						if(playSource == null)
							return false;
						// A channel counts as subscribed when its state is "1" or ends with "-1";
						// this picks the pressed drawable for the current state.
						boolean bSubscribe = playSource.subscribeState.equals("1") || playSource.subscribeState.endsWith("-1");
						switch (ev.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							// 设置背景状态
							v.setBackgroundResource(bSubscribe ? R.drawable.channel_item_unsubscribe_p
									: R.drawable.channel_item_subscribe_p);
							break;
						// On release the normal drawable comes back and the subscription is
						// flipped: subscribed channels are unsubscribed, all others are
						// subscribed.
						case MotionEvent.ACTION_UP:
							// 恢复背景状态
							v.setBackgroundResource(bSubscribe ? R.drawable.channel_item_unsubscribe_n
									: R.drawable.channel_item_subscribe_n);
							// 已订阅则取消订阅，否则订阅
							if (playSource.subscribeState.equals("1") || playSource.subscribeState.endsWith("-1"))
							{
								KasLog.info("EmbededPlayer", "===========CHANNEL_UNSUBSCRIB======");
								subscribeChannel(playSource.id, false);
							} else
							{
								KasLog.info("EmbededPlayer", "===========CHANNEL_SUBSCRIB======");
								subscribeChannel(playSource.id, true);
							}
							break;
						// Cancel and outside only restore the drawable, so a touch that leaves the
						// button changes no subscription.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							// 恢复背景状态
							v.setBackgroundResource(bSubscribe ? R.drawable.channel_item_unsubscribe_n
									: R.drawable.channel_item_subscribe_n);
							break;
						}
						// Returns false, so the button's own touch handling still gets each event.
						return false;
					}
				});
			}
			//点击全屏按钮
			final ImageView fullScreenButton = (ImageView) controlLayout.findViewById(R.id.iv_full_screen);
			if (fullScreenButton != null)
			{
				fullScreenButton.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
	
						switch (ev.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							fullScreenButton.setImageResource(R.drawable.channel_item_full_screen_p);
							break;
						case MotionEvent.ACTION_UP:
							fullScreenButton.setImageResource(R.drawable.channel_item_full_screen_n);
							// Full screen needs a network; without one only a toast is shown.
							if (KasUtil.isNetworkAvailable())
							{
								// 进入全屏播放
								topicAdapter.fullScreen(false);
							} else
							{
								Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							fullScreenButton.setImageResource(R.drawable.channel_item_full_screen_n);
							break;
						}
						return false;
					}
				});
			}
			//点击继续播放按钮
			final ImageView goOnPlayView = (ImageView) pauseLayout.findViewById(R.id.iv_go_on_play);
			// Channel types 46, 48 and 49 get the play-icon drawables and all others get the
			// re-play drawables; the two listeners otherwise act the same.
			if(channelType == 46 || channelType == 49 || channelType == 48){
				goOnPlayView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
						switch (ev.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							goOnPlayView.setImageResource(R.drawable.channel_play_icon_p);
							break;
						case MotionEvent.ACTION_UP:
							goOnPlayView.setImageResource(R.drawable.channel_play_icon_n);
							// In video-view mode the release opens full screen and skips the
							// inline toggle.
							if (mIsVideoView)
							{
								if (KasUtil.isNetworkAvailable())
								{
									// 进入全屏播放
									topicAdapter.fullScreen(false);
								} else
								{
									Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
								}
								break;
							}
							onPlayToggle();
	
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							goOnPlayView.setImageResource(R.drawable.channel_play_icon_n);
							break;
						}
						return false;
					}
				});
			}else{
				goOnPlayView.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent ev)
					{
						switch (ev.getAction())
						{
						case MotionEvent.ACTION_DOWN:
							goOnPlayView.setImageResource(R.drawable.channel_item_re_play_p);
							break;
						case MotionEvent.ACTION_UP:
							goOnPlayView.setImageResource(R.drawable.channel_item_re_play_n);
							if (mIsVideoView)
							{
								if (KasUtil.isNetworkAvailable())
								{
									// 进入全屏播放
									topicAdapter.fullScreen(false);
								} else
								{
									Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
								}
								break;
							}
							onPlayToggle();
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							goOnPlayView.setImageResource(R.drawable.channel_item_re_play_n);
							break;
						}
						return false;
					}
				});
			}
		}
	}
	/**
	 * Returns the showBarrage preference even when the stub is gone and no barrage could be
	 * inflated; the barrage is inflated once and started with the current item's id and source
	 * when the index is in range.
	 */
	private boolean prepareBarrage()
	{
		boolean show = SharedPreference_Manager.getInstance().showBarrage;
		if(barrage == null && show)
		{
			ViewStub stub = (ViewStub) findViewById(R.id.barrage_view_stub);
			if(stub != null)
			{
				barrage = (Barrage) stub.inflate();
				barrage.setTextScale(0.85f);
				
				int curIndex = topicAdapter.getCurrentIndex();
				TopicItem item = topicAdapter.getTopicItem();
				if (item != null && item.players != null && curIndex < item.players.size())
				{
					TopicPlayItem playItem = item.players.get(curIndex);
					if(playItem != null)
					{
						barrage.start(playItem.id, playItem.source);
					}
				}
			}
		}
		return show;
	}
	
	private void updateBarrage()
	{
		// Message 23 applies the visibility later on the handler; when the preference is off the
		// barrage's content is also reset at once.
		boolean show = prepareBarrage();
		if(barrage != null)
		{
			if (handler != null)
			{
				handler.sendEmptyMessage(23);
			}
			if(!show)
			{
				barrage.reset();
			}
		}
	}
	
	/**
	 * Reactivates the view after pausePlayback or onDetach: it clears the stopped flag, registers
	 * again with MsgManager, takes back the player callback, and shows the control layout only
	 * while the player is not playing.
	 */
	public void bindActionButtons()
	{
		mbStopped = false;
		if (lastUrl == null)
			lastUrl = MsgManager.getInstance().addCallback(this);
		player.setCallback(this);
		if (controlLayout != null)
		{
			controlLayout.setVisibility(player.isPlaying() ? View.GONE : View.VISIBLE);
			if (handler != null)
			{
				// Removing before sending keeps a single progress tick queued, so two loops never
				// run side by side.
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}
		}
		// Only an inline item that has not completed is resumed or restarted here; completed or
		// video-view entries just hide the progress bar.
		if (!player.isCompleted() && !mIsVideoView)
		{
			if (topicAdapter.prepared)
			{
				// hasSensor is set when the user paused through the toggle, so in that case
				// playback is not resumed automatically.
				if(!hasSensor)
				{
					// A prePosition of 0 means no position is known yet, so the saved stop
					// position is fetched and sought to before resuming.
					if(prePosition==0 )
					{
						VideoNode video = buildVideoNode();
						if (video != null)
							prePosition = (int) KasUtil.getStopPosition(video);
						if(prePosition>0)
							player.seekTo(prePosition);	
					}
					resumeOrReplay();
				}

				showFloatBarrage();
			}
			else
			{
				if(!topicAdapter.interrupted && !topicAdapter.exiting)//若当前的列表正在退出，不要播放
					onPlayUriChanged();
				hideFloatBarrage();
			}
		} else
		{
			playProgress.setVisibility(View.GONE);
			hideFloatBarrage();
		}
		loadingProgress.setVisibility(View.GONE);
		updateHintView(false);
		if (barrage != null )
		{
			barrage.resume();
		}
		// refreshBarrageText runs before updateBarrage so a pre-existing barrage switches source
		// before its visibility is set.
		refreshBarrageText();
		updateBarrage();
	}

	/**
	 * 暂停播放。
	 */
	public void pausePlayback()
	{
		// mbStopped makes repeated calls do nothing until bindActionButtons clears the flag.
		if (!mbStopped)
		{
			mbStopped = true;
			if (handler != null)
			{
				handler.removeMessages(2);
			}
			if (player.isPlaying())
			{
				((kasPlayer) player).onPause();
				// Passing false leaves hasSensor unset, so bindActionButtons may later resume this
				// playback on its own.
				releaseP2P2(false);
			}

			if(barrage != null)
			{
				barrage.pause();
				barrage.clear();
			}
			hideFloatBarrage();
			// Recording the item lets refreshBarrageText skip reloading comments when the same
			// item is resumed.
			updateLastPlayItem();
		}
	}
	private void updateLastPlayItem()
	{
		if (topicAdapter != null)
		{
			int curIndex = topicAdapter.getCurrentIndex();
			TopicItem item = topicAdapter.getTopicItem();
			// A negative index is not excluded here, so the current index must be valid whenever
			// topicAdapter has a topic item.
			if (item != null && item.players != null && curIndex < item.players.size())
			{
				TopicPlayItem playItem = item.players.get(curIndex);
				lastPlayItem = playItem;
			}
		}
	}
	/**
	 * 刷新弹幕对应的视频，视频有变化时更新弹幕来源
	 */
	private void refreshBarrageText()
	{
		if(barrage != null)
		{
			int curIndex = topicAdapter.getCurrentIndex();
			TopicItem item = topicAdapter.getTopicItem();
			if (item != null && item.players != null && curIndex < item.players.size())
			{
				TopicPlayItem playItem = item.players.get(curIndex);
				if(playItem != null)
				{
					// The comparison is by reference, so only a different play item object
					// triggers updateSource.
					if(playItem != lastPlayItem)
						barrage.updateSource(String.valueOf(playItem.id), playItem.source);
				}
			}
		}
	}
	/**
	 * 释放播放器
	 */
	@Override
	public void releaseP2pTask()
	{
		// Teardown runs in a fixed order: the barrage is released, history is saved, the base task
		// is released, and then the player loses its display and is ended.
		if(barrage != null)
		{
			barrage.releaseHandler();
			barrage = null;
		}
		saveHistory();
		super.releaseP2pTask();
		player.setDisplay(null);
		player.onPlayEnd();

		if (lastUrl != null)
		{
			MsgManager.getInstance().removeCallback(lastUrl);
			lastUrl = null;
		}
		// With the detector gone, onTouchEvent skips gesture handling; a drag already in progress
		// can still be applied on release.
		gestureDetector = null;
		if (handler != null)
		{
			handler.removeMessages(3);
			handler.removeMessages(13);
			handler.removeMessages(2);
			handler.removeMessages(18);
			// Once handler is null, every post site in this class skips posting because each
			// checks for null.
			handler = null;
		}
		if (parser != null)
		{
			parser.release();
			parser = null;
		}
		//释放传感器
		if(sensorManager!=null&&sensorListener!=null)
		{
			sensorManager.unregister(sensorListener);
		}
		// Clearing it makes the next refreshBarrageText treat any item as new.
		lastPlayItem = null;
		hideFloatBarrage();
	}
	/**
	 * 切换到另一条目前，保存当前条目的进度并释放其播放任务
	 */
	public void releaseView()
	{
		// History is saved before releaseP2P, while the current entry is still the one being
		// played.
		saveHistory();
		releaseP2P();
	}
	/**
	 * 按当前状态刷新界面
	 */
	public void refreshState()
	{
		// Redraws the controls from the current status without changing playback.
		updateStatusView();
	}
	/**
	 * 根据播放项建立VideoNode
	 * 
	 * @return VideoNode
	 */
	private VideoNode buildVideoNode(TopicItem item, int curIndex)
	{
		// Returns null for a null item; when the index is out of range, only the album fields are
		// filled. lastUpdate is always "200".
		VideoNode video = null;
		if (item != null)
		{
			video = new VideoNode();
			if (item.players != null && curIndex < item.players.size())
			{
				TopicPlayItem playItem = item.players.get(curIndex);
				video.mstrWebUri = playItem.webUrl;
				video.mstrRemotePageUri = playItem.pageUrl;
				video.mstrSdiOnServer = playItem.url;
				video.mstrThumbUri = playItem.thumb;
				video.mVideoID = KasUtil.parseInt(playItem.id);
				video.author = playItem.source;
				video.mstrTitle = playItem.title;

				video.mstrSdiOnServer = playItem.url;
				video.mstrThumbUri = playItem.thumb;
			}
			video.lastUpdate = "200";
			video.mAlbumID = KasUtil.parseInt(item.id);
			video.mAlbumThumb = item.image;
			video.mstrAlbumTitle = item.title;
		}
		return video;
	}

	/**
	 * Items of kind 2 are treated as stopped: status becomes complete, playback ends, the sensor
	 * is unregistered and KasUtil.handleStoppedVideo gets the node. Returns true so callers start
	 * nothing; an out-of-range index defaults to kind 1 and returns false.
	 */
	private boolean finishItemIfStopped(TopicItem item, int curIndex)
	{
		if (item != null)
		{
			int kindid = 1;
			if (item.players != null && curIndex < item.players.size())
				kindid = item.players.get(curIndex).kind;
			if (kindid == 2)
			{
				status = CHANNEL_VIDEO_STATUS.STATUS_COMPLETE;
				player.onPlayEnd();
				updateStatusView();

				//释放传感器
				if(sensorManager!=null&&sensorListener!=null)
				{
					sensorManager.unregister(sensorListener);
				}
				KasUtil.handleStoppedVideo(mContext, buildVideoNode(item, curIndex), kindid);
				return true;
			}
		}
		return false;
	}

	/**
	 * Only playType 0 counts as playable inline; a missing list or an out-of-range index returns
	 * false, which makes callers skip ahead with playNextItem.
	 */
	private boolean isDirectlyPlayable(TopicItem item, int curIndex)
	{
		if (item != null && item.players != null && curIndex < item.players.size())
		{
			return item.players.get(curIndex).playType == 0;
		} else
			return false;
	}

	/**
	 * 开始播放
	 */
	public void startPlay()
	{
		// A buffering player means a session already exists, so only the current item is checked
		// again and message 3 is posted after 200 ms; otherwise the channel's topic playlist is
		// loaded from scratch.
		if (player != null)
		{
			channelItem = topicAdapter.getChannelItem();
			if (player.isBuffering())
			{
				KasLog.debug("EmbededPlayer", "player already started, just need switch surfave view!");
				if (!isDirectlyPlayable(topicAdapter.getTopicItem(), topicAdapter.getCurrentIndex()))
				{
					playNextItem();
				} else
				{
					if (!finishItemIfStopped(topicAdapter.getTopicItem(), topicAdapter.getCurrentIndex()))
					{
						// 请将状态设置为正在准备状态
						status = CHANNEL_VIDEO_STATUS.STATUS_PREPARE;
						updateStatusView();
						// 延迟一段时间再启动播放器
						handler.sendEmptyMessageDelayed(3, 200);
					}
				}
			} else
			{
				KasLog.debug("EmbededPlayer", "start a new play");
				// channelItem is read from the adapter just above and dereferenced here, so the
				// adapter must have a channel item when no session exists.
				loadTopicPlayList(channelItem.id, channelItem.topic.id);
			}
		}
	}
	/**
	 * 从当前位置开始播放
	 */
	public void startPlayAtCurrentIndex()
	{
		// Same checks as startPlay, but with no session it plays the adapter's current index
		// instead of loading the playlist again.
		if(player!=null)
		{
			channelItem=topicAdapter.getChannelItem();
			if (player.isBuffering())
			{
				KasLog.debug("EmbededPlayer", "player already started, just need switch surfave view!");
				if (!isDirectlyPlayable(topicAdapter.getTopicItem(), topicAdapter.getCurrentIndex()))
				{
					playNextItem();
				} else
				{
					if (!finishItemIfStopped(topicAdapter.getTopicItem(), topicAdapter.getCurrentIndex()))
					{
						// 请将状态设置为正在准备状态
						status = CHANNEL_VIDEO_STATUS.STATUS_PREPARE;
						updateStatusView();
						// 延迟一段时间再启动播放器
						handler.sendEmptyMessageDelayed(3, 200);
					}
				}
			} else
			{
				KasLog.debug("EmbededPlayer", "start a new play");
				playIndex(topicAdapter.getCurrentIndex());
			}
		}
	}
	/**
	 * 开始/重新播放，由当前播放项和播放状态决定播放情况
	 */
	protected void resumeOrReplay()
	{
		// Restarts from item 0 when no item is selected (index -1) or when the player completed on
		// the last item; for example, with 3 items, index 2 and a completed player, index 0 is
		// played.
		int curIndex=topicAdapter.getCurrentIndex();
		TopicItem item=topicAdapter.getTopicItem();
		if (curIndex == -1 || (player!=null && player.isCompleted() &&
				item!=null && curIndex >= item.players.size() - 1))		// 如果播放过每一项，需要重头播放
		{
			// 重头开始播
			KasLog.debug("EmbededPlayer", "replay from 0");
			topicAdapter.setCurrentIndex(0);
			playIndex(0);
		} else
		{
			status = CHANNEL_VIDEO_STATUS.STATUS_PLAY;
			updateStatusView();
			// Status is set to play before player.pause() is called, and hasSensor is cleared so
			// that later prepares resume instead of staying paused.
			player.pause();
			hasSensor = false;
			if (handler != null)
			{
				handler.removeMessages(2);
				handler.sendEmptyMessage(2);
			}
		}
	}
	/**
	 * Stops the list's playback (the full-screen player calls it when it lets go); true counts as a
	 * user pause, so playback does not resume by itself.
	 */
	public void stop(boolean byUser)
	{
		// releaseP2P2 acts only when no user pause is recorded yet, so a second stop(true) leaves
		// the state unchanged.
		releaseP2P2(byUser);
	}
	/**
	 * While disabled (the full-screen player is locked), touches on this player are ignored.
	 */
	public void setControlsDisabled(boolean disabled)
	{
		mbPrepare = disabled;
	}
	/**
	 * Does nothing while hasSensor is already set; otherwise it stops a playing player, shows the
	 * paused status and ends the progress loop. Then it stores bySensor in hasSensor: onPlayToggle
	 * passes true so playback stays paused, pausePlayback passes false so it may resume.
	 */
	private void releaseP2P2(boolean bySensor)
	{
		if(!hasSensor)
		{
			if(player.isPlaying())
			{
				player.stop();
			}
			status = CHANNEL_VIDEO_STATUS.STATUS_PAUSE;
			updateStatusView();
			if (handler != null)
			{
				handler.removeMessages(2);
			}
			hasSensor = bySensor;
		}
	}
	//----------------------------------------------------------------------------
	// implement functions
	//----------------------------------------------------------------------------
	/**
	 * 缓冲和停止UI更新
	 * @param item	当前播放的项目
	 */
	@Override
	protected void playTopicItem(TopicPlayItem item)
	{
		// A null item does nothing; the status view is only redrawn when the list is visible, but
		// super.playTopicItem runs in either case.
		if(item != null)
		{
			status = CHANNEL_VIDEO_STATUS.STATUS_BUFFER;
			if(topicAdapter.isInView())
				updateStatusView();
			else
			{
				KasLog.debug("EmbededPlayer", "getVideoSource()==========ListView not in view==========");
			}
			super.playTopicItem(item);
		}
	}
	/**
	 * Called to indicate an error in preparing data source; a fatal error occurred.
	 * @param error			The error type
	 */
	@Override
	public void onError(KasGlobalDef.VideoPlayerError error)
	{
		KasLog.error("EmbededPlayer", "onErrorAppeared :" + error);
		// After reporting, onVideoLayoutReset moves on to the next item or marks the list
		// complete.
		reportPlayerError(error);
		onVideoLayoutReset();
	}
	/**
	 * 将要开始缓冲数据
	 */
	@Override
	public void onPlayStart()
	{
		// The progress loop stops while buffering, and onPlayStop restarts it.
		keepLoading = true;
		if(topicAdapter.isInView())
		{
			loadingProgress.setVisibility(View.VISIBLE);
			updateHintView(true);
		}
		else
		{
			KasLog.debug("EmbededPlayer", "onBufferingStart()==========ListView not in view==========");
		}
		if(handler != null)
		{
			handler.removeMessages(2);
		}
		// The current index is used without a range check, so it must point into the players list
		// while buffering is reported.
		TopicPlayItem item = topicAdapter.getTopicItem().players.get(topicAdapter.getCurrentIndex());
		if (item != null)
		{
			kasAnalyse.startBuffering(item.url, mTVID);
		}
	}
	/**
	 * 缓冲完成
	 */
	@Override
	public void onPlayStop()
	{
		keepLoading = false;
		loadingProgress.setVisibility(View.GONE);
		updateHintView(false);
		if (handler != null)
		{
			handler.removeMessages(2);
			// Restarts the one-second progress tick that onPlayStart removed.
			handler.sendEmptyMessage(2);
		}
		TopicPlayItem item = topicAdapter.getTopicItem().players.get(topicAdapter.getCurrentIndex());
		if (item != null)
		{
			kasAnalyse.endBuffering();
		}
	}

	/**
	 * Returns true only when the item changes the mode: the player is rebuilt and the inline video
	 * view is created or removed. Callers then update the sensor mode and the full-screen button;
	 * with no change, only visibility is refreshed.
	 */
	private boolean refreshPlayState(TopicPlayItem item)
	{
		boolean change = false;
		boolean isVideoView = hasValidSource(item);
		if(isVideoView != mIsVideoView)
		{
			mIsVideoView = isVideoView;
			createPlayer();
			if(!mIsVideoView)
			{
				surfaceLayout.createVideoView(player, isVideoView);
				surfaceLayout.setVideoVisible(mIsVideoView);
			}
			else
			{
				surfaceLayout.removeVideoView();
			}
			change = true;
		}
		else
		{
			surfaceLayout.setVideoVisible(mIsVideoView);
		}
		return change;
	}
	public void playIndex(int curIndex)
	{
		KasLog.debug("EmbededPlayer", "embededplay play index=" + curIndex);
		// Cleared so that a position from the previous item is never sought in the new one.
		prePosition = 0;
		if (topicAdapter != null)
		{
			TopicItem item = topicAdapter.getTopicItem();
			if (item != null && item.players != null)
			{
				// Unplayable items call playNextItem, which calls playIndex again, so a run of
				// unplayable items is walked until one plays or the list ends.
				if (!isDirectlyPlayable(item, curIndex))
				{
					playNextItem();
					return;
				} else
				{
					if (!finishItemIfStopped(item, curIndex))
					{
						TopicPlayItem playItem = item.players.get(curIndex);
						if(refreshPlayState(playItem))
						{
							if (sensorListener != null)
							{
								sensorListener.setVideoMode(mIsVideoView);
							}
							controlLayout.findViewById(R.id.iv_full_screen).setVisibility(
									mIsVideoView ? View.GONE : View.VISIBLE);
						}
						// Video-view items do not play inline; they go to full screen, or show a
						// toast without a network.
						if(mIsVideoView)
						{
							if (KasUtil.isNetworkAvailable())
							{
								// 进入全屏播放
								topicAdapter.fullScreen(false);
							} else
							{
								Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							// 获取stop记录
							VideoNode video = buildVideoNode();
							if(video != null)
								prePosition = (int) KasUtil.getStopPosition(video);
							playTopicItem(playItem);
						}
						// An existing barrage only switches source; otherwise updateBarrage may
						// inflate one if the preference is on.
						if(barrage != null)//已经打开弹幕
						{
							barrage.updateSource(String.valueOf(playItem.id), playItem.source);
						}
						else
						{
							updateBarrage();
						}
					}
				}
			}
		}
	}
	//播放结束后，播放下一集
	@Override
	protected void onPlayFinished()
	{
		if(playProgress!=null)
		{
			KasLog.verbose("EmbededPlayer","m_ProgressBar set progress 0 ");
			playProgress.setProgress(0);
			playProgress.setSecondaryProgress(0);
			playProgress.setEnabled(false);
		}
		playNextItem();
	}
	
	//播放暂停
	@Override
	protected void onPlayPaused()
	{
		if(playProgress!=null)
		{
			KasLog.verbose("EmbededPlayer","m_ProgressBar set progress 0 ");
			playProgress.setProgress(0);
			playProgress.setSecondaryProgress(0);
			playProgress.setEnabled(false);
		}
		if(player != null)
		{
			// Pausing ends the player's session and stops the progress loop; onPlayStart and
			// onPrepared start the loop again.
			player.onPlayEnd();
		}
		if (handler != null)
		{
			handler.removeMessages(2);
		}
	}
	private void playNextItem()
	{
		int curIndex=topicAdapter.getCurrentIndex();
		TopicItem item=topicAdapter.getTopicItem();
		// Advances only when a later item exists; with 3 items, index 1 moves to 2, while index 2
		// marks the list complete.
		if(item != null && item.players != null && curIndex >= 0 && curIndex < item.players.size() - 1)
		{
			curIndex++;
			//记录当前播放位置
			topicAdapter.setCurrentIndex(curIndex);
			//更新当前播放状态
			onPlayStateChanged(2);
			//开始播放下一集
			playIndex(curIndex);
		}
		else
		{
			KasLog.debug("EmbededPlayer", "alredy play the last one ");
			KasLog.debug("EmbededPlayer", "======play status=" + player.isCompleted());
			status = CHANNEL_VIDEO_STATUS.STATUS_COMPLETE;
			player.onPlayEnd();
			updateStatusView();
			//释放传感器
			if(sensorManager!=null&&sensorListener!=null)
			{
				sensorManager.unregister(sensorListener);
			}
			//增加提示UI
			if(!isDirectlyPlayable(topicAdapter.getTopicItem(),curIndex))
			{
				Toast.makeText(mContext,getResources().getString(R.string.str_videoplayer_cannot_play_content), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 拖动调整进度，播放暂停/恢复，切换到全屏播放界面
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Always returns true, so this view consumes every touch even while disabled.
		if (!mbPrepare)
		{
			//插件顶层截获手势事件窗口，底层窗口需要忽略该事件
			if(gestureOverlay != null)
			{
				// Outer sliding is turned off on down and back on at up, cancel or outside, so the
				// container does not steal a horizontal drag meant for seeking.
				if(gestureOverlay instanceof SlidingMenu)
				{
					if(MotionEvent.ACTION_DOWN == event.getAction())
					{
						((SlidingMenu)gestureOverlay).setSlidingEnabled(false);
					}
					else if(MotionEvent.ACTION_UP == event.getAction())
					{
						((SlidingMenu)gestureOverlay).setSlidingEnabled(true);
					}
					else if(MotionEvent.ACTION_CANCEL ==event.getAction()||MotionEvent.ACTION_OUTSIDE ==event.getAction())
					{
						((SlidingMenu)gestureOverlay).setSlidingEnabled(true);
					}
				}
				else if(gestureOverlay instanceof KasViewPager)
				{
					KasViewPager myview=((KasViewPager)gestureOverlay);
					if(MotionEvent.ACTION_DOWN == event.getAction())
					{
						myview.setInterceptDisabled(true);
					}
					else if(MotionEvent.ACTION_UP == event.getAction())
					{
						myview.setInterceptDisabled(false);
					}
					else if(MotionEvent.ACTION_CANCEL ==event.getAction()||MotionEvent.ACTION_OUTSIDE ==event.getAction())
					{
						myview.setInterceptDisabled(false);
					}
				}
			}
			if((event.getAction() == MotionEvent.ACTION_UP ||
					event.getAction() == MotionEvent.ACTION_CANCEL ||
					event.getAction() == MotionEvent.ACTION_OUTSIDE) && userSeeking)
			{
				userSeeking = false;
				int dist = 0;
				int maxProgress = 0;
				// Applies the accumulated drag offset on release, clamped to
				// 0..getBufferPercent(). Message 13 then seeks to sampleTime, and pendingSeek is
				// cleared for the next drag.
				dist = Math.max(0, player.getCurrentPosition() + pendingSeek);
				// With position 30000, pendingSeek 20000 and getBufferPercent() 45000, dist
				// becomes min(45000, 50000) = 45000.
				maxProgress = player.getBufferPercent();
				dist = Math.min(maxProgress, dist);
				sampleTime = dist;

				if (handler != null)
				{
					handler.removeMessages(13);
					handler.sendEmptyMessage(13);
				}
				pendingSeek = 0;
			}
			if (gestureDetector != null)
			{
				// The detector also sees the up event after the seek is applied; onDown resets its
				// mode for the next gesture.
				gestureDetector.onTouchEvent(event);
			}
		}
		return true;
	}
	public void onDetach()
	{
		// Detaching hides the surface and drops the MsgManager registration; bindActionButtons
		// registers again.
		if(surfaceLayout!=null)
		{
			surfaceLayout.setVisibility(View.GONE);
			surfaceLayout.hideVideoView(mIsVideoView);
		}
		if(lastUrl!=null)
		{
			MsgManager.getInstance().removeCallback(lastUrl);
			lastUrl=null;
		}
	}
	public void onAttach()
	{
		if(surfaceLayout!=null)
		{
			surfaceLayout.setVisibility(View.VISIBLE);
			surfaceLayout.setVideoVisible(mIsVideoView);
			// The inline video view is rebuilt only in inline mode and only when
			// KasGlobalDef.Version.enabled is set.
			if(!mIsVideoView && KasGlobalDef.Version.enabled)
				surfaceLayout.createVideoView(player, mIsVideoView);
		}
	}
	@Override
	protected void createSurfaceLayout(boolean bVideoView)
	{
		// The previous surface is removed and uninitialised first, so only one surface is ever
		// attached.
		if (surfaceLayout != null)
		{
			removeView(surfaceLayout);
			surfaceLayout.uninitVideoView();
			surfaceLayout = null;
		}
		//创建surfaceLayout并设置参数
		surfaceLayout = new KasSurfaceLayout(this.mContext, player,bVideoView);
		surfaceLayout.setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				videoWidth, videoHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		surfaceLayout.setLayoutParams(params);
		// Index 0 places the surface below the inflated controls, so they draw on top of the
		// video.
		addView(surfaceLayout, 0);
		//初始化surfaceLayout，创建videoView
		surfaceLayout.setPlayer(player);
		surfaceLayout.setPlayAreaConfig(videoOffset, videoWidth, videoHeight);
		// Video-view items get a surface without an inline video view.
		if(!bVideoView)
			surfaceLayout.createVideoView(player, bVideoView);
		surfaceLayout.setVisibility(VISIBLE);
	}
	/**
	 * Reached through handler message 8. prepared is set here but put back to false when the view
	 * was stopped; a negative index returns before status changes and before the float barrage is
	 * shown.
	 */
	private void onPrepared()
	{
		VideoNode video = buildVideoNode();
		if(video != null)
			prePosition = (int) KasUtil.getStopPosition(video);
		showLoadingView(false, true);
		topicAdapter.uriReady = false;
		topicAdapter.prepared = true;
		if(mbStopped)
		{
			// 已停止时不标记为已准备
			topicAdapter.prepared = false;
		}
		else
		{
			if (!hasSensor)
			{
				if (topicAdapter.getCurrentIndex() < 0)
					return;
				
				onSurfaceChanged();
				if(prePosition>0)
					player.seekTo(prePosition);
				player.pause();
				// The drag limit is read in seconds and turned into milliseconds, then capped by
				// getBufferPercent(). If it parses to 0, dragScale is 0 and onScroll never enters
				// seek mode.
				int maxDuration = KasUtil.parseInt(SharedPreference_Manager.getInstance().getTouchseekMax()) * 1000;
				// A setting of "60" gives 60000 ms; with getBufferPercent() at 45000, dragScale is
				// 45000.
				dragScale = Math.min(player.getBufferPercent(), maxDuration);
				loadingProgress.setVisibility(View.GONE);
				updateHintView(false);
				status = CHANNEL_VIDEO_STATUS.STATUS_PLAY;
				if (topicAdapter.isInView())
				{
					updateStatusView();
					showLoadingView(false, true);
				} else
				{
					KasLog.debug("EmbededPlayer", "onPreparedPlayback()==========ListView not in view==========");
				}
				if (handler != null)
				{
					handler.removeMessages(2);
					handler.sendEmptyMessage(2);
				}
			} else
			{
				status = CHANNEL_VIDEO_STATUS.STATUS_PAUSE;
				if (topicAdapter.isInView())
				{
					updateStatusView();
					showLoadingView(false, true);
				}
				// 仍在播放时停止
				if (player.isPlaying())
				{
					player.stop();
				}
			}
		}
		showFloatBarrage();
	}
	@Override
	protected void onPlayUriChanged()
	{//视频uri就绪，可以通知播放
		// Only the first call after uriReady is cleared posts message 3; onPrepared and
		// onVideoLayoutReset clear it again.
		if(topicAdapter.uriReady == false)
		{
			topicAdapter.uriReady = true;
			topicAdapter.interrupted = false;
			if(handler != null)
			{
				handler.sendEmptyMessage(3);
			}
		}
	}
	
	@Override
	protected void onVideoLayoutReset()
	{
		loadingProgress.setVisibility(View.GONE);
		updateHintView(false);
		int curIndex=topicAdapter.getCurrentIndex();
		TopicItem item=topicAdapter.getTopicItem();
		// Moves on only when a later item exists; flags are reset first so the next item is
		// prepared afresh, while at the last item the list is marked complete.
		if(curIndex< item.players.size() - 1)
		{
			topicAdapter.uriReady = false;
			topicAdapter.prepared = false;
			topicAdapter.interrupted = false;
			curIndex++;
			topicAdapter.setCurrentIndex(curIndex);
			playIndex(curIndex);
			playProgress.setProgress(0);
		}
		else
		{
			KasLog.debug("EmbededPlayer","alredy play the last one ");
			player.onPlayEnd();
			status = CHANNEL_VIDEO_STATUS.STATUS_COMPLETE;
			updateStatusView();
			//释放传感器
			if(sensorManager!=null&&sensorListener!=null)
			{
				sensorManager.unregister(sensorListener);
			}
		}
	}

	@Override
	protected void initPlayer()
	{
		// Message codes: 3 opens and starts the URI, 8 ends preparation, 2 is the progress tick,
		// 13 applies a drag seek, 17 polls download stats, 18 refreshes the loading percent and 23
		// applies barrage visibility.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 3:
					{
						int curIndex = topicAdapter.getCurrentIndex();
						TopicItem item = topicAdapter.getTopicItem();
						// Until the surface is ready and the index is valid, the message is posted
						// again every 200 ms.
						if (surfaceLayout.isSurfaceReady() && curIndex >= 0 && item != null &&
								item.players != null && curIndex < item.players.size())
						{
							player.reportQos();
							TopicPlayItem playItem = item.players.get(curIndex);
							if (playItem != null)
							{
								boolean bStartMemCache = false;
								if( topicAdapter.taskNode != null && topicAdapter.taskNode.mTask != null)
								{
									// Only the exact string "true" turns on the memory-cache flag
									// passed to startQos.
									String strMemCache = topicAdapter.taskNode.mTask.getConfig("memory-download");					
									if(strMemCache.equals("true"))
									{
										bStartMemCache = true;
									}
								}
								
								player.startQos(0, KasUtil.parseInt(playItem.id), 
										playItem.source, playItem.url, mTVID,
										playItem.pageUrl,bStartMemCache,
										channelItem == null ? null : channelItem.id, item.id);
								int start = KasUtil.parseInt(playItem.startTime);
								int end = KasUtil.parseInt(playItem.endTime);
								// Start and end are in seconds: "10" and "70" open the range
								// 10000..70000 ms, while an end of 0 or a start at or after the
								// end plays the whole URI.
								if (end == 0 || start >= end)
									player.setVideoUri(playUri);
								else
									player.open(playUri, start * 1000, end * 1000);
							}
							else
							{
								player.setVideoUri(playUri);
							}
	
							
							VideoInfo shareinfo=topicAdapter.getVideoInfo();
							// Share-info player options are applied before start so they hold from
							// the first frame.
							if(shareinfo!=null&&shareinfo.playerOptions!=null&&shareinfo.playerOptions.size()>0)
							{									
								((kasPlayer) player).setPlayerOptions(shareinfo.playerOptions);
							}
							player.start();
						} else
						{
							if (handler != null)
								handler.sendEmptyMessageDelayed(3, 200);
						}
						break;
					}
					case 8:
					{
						removeMessages(8);
						onPrepared();
						break;
					}
					case 2:
					{
						// The tick goes on only while playing; once playback stops it is not
						// posted again until someone sends message 2.
						if (player.isPlaying())
						{
							int pos = player.getCurrentPosition();
							if(prePosition != pos)
							{
								updateProgress();
								//存储当前播放位置
								prePosition = pos;
							}
							//更新评论
							if(barrage != null && barrage.getVisibility() == View.VISIBLE)
								barrage.loadComments(pos/1000);
							// Aligns ticks to second boundaries with at least 500 ms between them:
							// position 12300 waits 700, position 12800 would wait 200 and is
							// raised to 500.
							int delay = 1000 - pos % 1000;
							if (delay < 500)
								delay = 500;
							if (handler != null)
								sendEmptyMessageDelayed(2, delay);
						}
						break;
					}
					case 13:
					{// 拖动播放调整进度
						// After seeking, the drag labels are hidden, and pause() is called when
						// prepared and not user-paused.
						player.seekTo((int) sampleTime);
						if (mHintTextView != null && mLoadingTextView != null)
						{
							mLoadingTextView.setVisibility(View.GONE);
							mHintTextView.setVisibility(View.GONE);
						}
						if (!hasSensor)
						{
							if (topicAdapter.prepared)
							{
								player.pause();
							}
						}
						break;
					}
					case 17:
					{
						// Polls the task every 2 s until its download completes; a
						// RuntimeException ends the polling without a new post.
						removeMessages(17);
						if (topicAdapter != null && topicAdapter.taskNode != null && 
						   (topicAdapter.taskNode.mTask != null))
						{
							try
							{
								Task.TaskInformation taskInfo = topicAdapter.taskNode.mTask.getTaskInformation();
								if (!taskInfo.getIsDownloadCompleted())
								{
									if (player != null)
									{
										player.setQosResolution(taskInfo.getDownloadSpeed(),taskInfo.getConnectionCount());
									}							
									if (handler != null)
										sendEmptyMessageDelayed(17, 2000);
								}
							}
							catch (RuntimeException e )	{ }
						}
						break;
					}
					case 18:
					{
						if (loadingText != null && loadingText.getVisibility() == View.VISIBLE)
						{
							int current = 0;
							if (player != null)
							{
								current = player.getDuration();
							}
							// The value is clamped to 0..99, so the label never reads 100%; a
							// value of 150 shows 99.
							if (current < 0)
								current = 0;
							if (current >= 100)
								current = 99;
							loadingText.setText(mContext.getString(R.string.str_buffer_percent) + ":" + current + "%");
							sendEmptyMessageDelayed(18, 200);
						}
						break;
					}
					case 23:
					{
						boolean show = SharedPreference_Manager.getInstance().showBarrage;
						if(barrage != null)
							barrage.setVisibility(show ? VISIBLE : GONE);
						break;
					}
				}
			}
		};
	}
	public void sendComment(String strText)
	{
		// Blank input is ignored. With the barrage on only empty text is refused; with it off
		// anything shorter than 4 characters is, so "abc" gets the too-short toast.
		if (strText != null && strText.trim().length() != 0)
		{
			strText = KasUtil.filterText(strText.trim());
			boolean isBarrage = SharedPreference_Manager.getInstance().showBarrage;
			if(isBarrage)
			{
				if(strText.length() <= 0)
				{//内容为空时提醒
					if(!mbStopped)
						Toast.makeText(mContext, R.string.review_submit_empty, 0).show();
					return;
				}
			}
			else if(strText.length() < 4)
			{
				if(!mbStopped)
					Toast.makeText(mContext, R.string.STR_LENTH_SHORT, 0).show();
				return;
			}

			if (KasUtil.isNetworkAvailable())
			{
				LoginManager login = LoginManager.getInstance();
				int curPos = player.getCurrentPosition() / 1000;
				// The position is in whole seconds, and 0 is sent as 1.
				if (curPos == 0)
					curPos = 1;
				if (login != null)
				{
					//用户未登陆
					if (!login.isLoggedIn())
					{
						// A logged-out user is sent to login and the input is hidden; nothing is
						// posted.
						login.login(false, 126, mContext);
						topicAdapter.setInputVisible(false);
						return;
					}
					// Removes control characters except tab, line feed and carriage return, which
					// the ranges leave out.
					strText = strText.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");// 过滤控制字符
					TopicPlayItem playItem = topicAdapter.getTopicItem().players.get(topicAdapter.getCurrentIndex());
					
					final String source = playItem.source;
					
					SharedPreference_Manager mSharedPreference_Manager = SharedPreference_Manager.getInstance();
					//获取当前发表弹幕的颜色、大小、模式
					final String textcolor = Barrage.colors[mSharedPreference_Manager.getBarrageColorIndex()];
					String textsize = Barrage.textSizes[mSharedPreference_Manager.getBarrageTextSize()];
					int textmode = Barrage.modes[mSharedPreference_Manager.getBarrageModeIndex()];
					long times = Barrage.speeds[mSharedPreference_Manager.getBarrageSpeedIndex()];
					// The comment goes to the server only for sources "1" and "0"; the local
					// danmaku below is posted whenever the barrage is visible.
					if(source != null && (source.equals("1") || source.equals("0")))
					{
						String textstyle = SNS_GetPlayComments.buildStyleJson(textsize, textcolor, textmode, times);
						CommentManager.getInstance().addComment2(playItem.id, "0", strText, curPos, textstyle);
					}
					if(isBarrage && barrage != null && barrage.getVisibility() == View.VISIBLE)
					{
						TextStyle text = new TextStyle();
						// under the names Barrage reads: text in background, mode in lineSpacing
						text.background = strText;
						text.color = textcolor;
						text.font = textsize;
						text.duration = times;
						text.lineSpacing = textmode;
						barrage.postDanmaku(curPos, text);
					}
				}
				// Playback is resumed after every attempt that reaches the network branch,
				// including a login redirect that already returned above.
				resumeOrReplay();
			}
			else
				Toast.makeText(mContext, mContext.getString(R.string.s_no_available_network), Toast.LENGTH_SHORT).show();
		}
	}
	public void showFloatBarrage()
	{
		boolean isBarrage = SharedPreference_Manager.getInstance().showBarrage;
		// The floating barrage shows only while the preference is on, the item is prepared and the
		// list is not interrupted.
		if(isBarrage && topicAdapter.prepared && !topicAdapter.interrupted)
		{
			if (floatBarrage == null)
			{
				floatBarrage = new FloatBarrage(mContext, new FloatBarrage.onMyClickListener()
				{
					@Override
					public void onClick()
					{
						//隐藏浮动弹幕
						hideFloatBarrage();
						if(floatBarrageClickListener != null)
							floatBarrageClickListener.onClick();
					}
				});
			}
			if(!floatBarrage.isShowing())
				floatBarrage.show();
		}
	}
	/**
	 * Hiding keeps the instance, so the next showFloatBarrage reuses it.
	 */
	public void hideFloatBarrage()
	{
		if (floatBarrage != null)
		{
			floatBarrage.hide();
		}
	}
	
	//手势事件，滑动进度条
	protected class MyOnGestureListener implements GestureDetector.OnGestureListener
	{
		//拖动模式
		private final int seekHorizontalMode = 1;
		private final int seekVerticalMode = 2;
		//修改拖动像数
		private final int seekThreshold = 5;
		/**
		 * 0 means the gesture is undecided and 3 means horizontal seeking.
		 */
		private int scrollMode = 0;
		private int startProgress = 0;
		protected MyOnGestureListener()
		{
			scrollMode = 0;
			startProgress = 0;
		}
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Each new touch clears the mode, so every drag decides again whether it is a seek.
			scrollMode = 0;
			startProgress = 0;
			return false;
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY)
		{
			// Flings are consumed and change nothing.
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e)
		{
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,float distanceX, float distanceY)
		{
			KasLog.debug("EmbededPlayer", "[onScroll]");
			if (e1 == null || e2 == null)
				return false;
			// 判断y轴是否已移动距离
			int y1 = (int) (e1.getRawY() - e2.getRawY());
			// 判断X轴是否已移动距离
			int x1 = (int) (e2.getRawX() - e1.getRawX());
			if(scrollMode == 0)
			{
				// Seeking starts when dragScale is positive, the move is more horizontal than
				// vertical and goes past 5 px: dx 20, dy 3 qualifies, dx 4 does not.
				if(dragScale > 0 && (Math.abs(y1)<Math.abs(x1))&&(Math.abs(x1)>seekThreshold))
				{
					userSeeking = true;
					// 进入水平拖动状态
					scrollMode = 3;
					startProgress = playProgress.getProgress();
				}
			}
			else if(scrollMode == 3)
			{
				//控制播放
				pendingSeek = scaleDelta(x1);
				if (pendingSeek != 0)
				{
					int curPos = player.getCurrentPosition();
					int maxProgress = player.getBufferPercent();
					// The pending offset is clamped so the target stays within
					// 0..getBufferPercent(). For example, curPos 10000 with a delta of -15000
					// gives pendingSeek -10000 and ret 0.
					int ret = curPos + pendingSeek;
					// The clamped offset is stored back into pendingSeek, so the release in
					// onTouchEvent applies the same limited value.
					if (ret < 0)
					{
						pendingSeek = 0 - curPos;
						ret = 0;
					}
					else if (ret > maxProgress)
					{
						pendingSeek = maxProgress - curPos;
						ret = maxProgress;
					}

					// 更新时间和加减时间
					if (mHintTextView != null && mLoadingTextView != null)
					{
						mLoadingTextView.setVisibility(View.VISIBLE);
						mHintTextView.setVisibility(View.VISIBLE);
						mLoadingTextView.setText(KasUtil.formatTime(ret, false));
						mHintTextView.setText(KasUtil.formatTime(pendingSeek, true));
					}
					if (maxProgress > 1000 && playProgress != null)
					{
						// Maps milliseconds onto the 0..1000 bar: a maximum of 45000 gives a scale
						// of 45, so a target of 9000 shows 200.
						int scale = maxProgress / 1000;
						int pi = ret / scale;
						playProgress.setProgress(pi);
					}
				}
			}
			return true;
		}
		@Override
		public void onShowPress(MotionEvent e)
		{
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			KasLog.debug("EmbededPlayer", "[onSingleTapUp]");
			// In video-view mode a tap opens full screen; otherwise it toggles inline playback.
			if (mIsVideoView)
			{
				if (KasUtil.isNetworkAvailable())
				{
					topicAdapter.fullScreen(false);
				} else
				{
					Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
				}
			} else
			{
				onPlayToggle();
			}
			scrollMode = 0;
			return true;
		}
	}
	/**
	 * Needs a network. With a session a playing player is paused as a user pause and a paused one
	 * is resumed; with no session playback restarts from item 0.
	 */
	private void onPlayToggle()
	{
		if (KasUtil.isNetworkAvailable())
		{
			if (player.isBuffering())
			{
				if (player.isPlaying()) // 播放状态
				{
					// 说明当前正在播放，先暂停
					releaseP2P2(true);
				} else
				// 暂停状态
				{
					resumeOrReplay();
				}
			} 
			else
			{
				topicAdapter.setCurrentIndex(0);
				playIndex(0);
			}
		}
		else
		{
			Toast.makeText(mContext, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
}
