/*
 * Abstract RelativeLayout base for a video player view embedded in topic lists. It keeps a
 * playback status and maps each status to the visibility of the loading scene, control layout,
 * progress bar and hint, and reports each change to the topic adapter tool. Items are played
 * either as network-engine tasks or as HTTP pages parsed asynchronously by VideoParser; the parse
 * result comes back as a TYPE_GETVIDEOSOURCE message in onMessage, and every new playUri is handed
 * to onPlayUriChanged, which subclasses override together with initPlayer, startPlayback,
 * onPlayFinished and onPlayPaused. Vote, subscribe and comment actions check the network and login
 * state and then call SNSManager, whose START and COMPLETE messages toggle the matching guard
 * flags. topicAdapter is shared state holding the task node, current position and flags such as
 * hasStarted, hasFinished and isDetached, so it must be set before buttons are bound, messages
 * arrive or playback starts.
 */
package com.jalvebex.video.player;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.ui.Activity_NewOnlineSummary;
import com.jalvebex.video.ui.Activity_OnlineVideoSummery;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.GSensorListener;
import com.jalvebex.video.utils.GSensorManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.videoparser.VideoParser;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.KasSurfaceLayout;
import com.jalvebex.video.widget.TopicAdapterTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Implements both callback interfaces, so one object receives network and SNS messages through
 * onMessage as well as play-engine events.
 */
public abstract class PlayerViewBase extends RelativeLayout implements IMsgCallback, IPlayerCallback
{
	/**
	 * Drives updateStatusView. STATUS_NONE is the only state in which showLoadingView pushes the
	 * play index to the host, and saveHistory does nothing in PREPARE or GETTOPIC.
	 */
	protected enum CHANNEL_VIDEO_STATUS
	{
		STATUS_NONE, 
		STATUS_GETTOPIC,
		STATUS_BUFFER,
		STATUS_PREPARE,
		STATUS_PLAY, 
		STATUS_PAUSE,
		STATUS_COMPLETE
	};
	
	protected Context context = null;
	/**
	 * Replaced by createPlayer, which releases the previous instance first.
	 */
	protected Player_Base player = null;
	/**
	 * Used here only by loadTopicPlayList; when it is null, that method changes the status but
	 * sends no request.
	 */
	protected PlayerParser parser = null;
	//播放和准备
	protected KasSurfaceLayout surfaceLayout = null;
	protected View surfaceView = null;
	//显示
	protected int videoWidth = 0;
	protected int videoHeight = 0;
	protected int videoOffset = 0;
	//操作
	protected KasShare shareHelper = null;
	protected String playUrl = null;
	/**
	 * Guard flags for in-flight SNS requests: onMessage sets each on its START message and clears
	 * it on COMPLETE, and the matching action logs and returns while its flag is true. Two taps
	 * made before START arrives both go through.
	 */
	protected boolean subscribing = false;
	protected boolean commenting = false;
	protected boolean voting = false;
	/**
	 * Holds at most one popup; showVotePopup dismisses the old one before creating a new one, and
	 * the animation listener clears it when the animation ends.
	 */
	protected PopupWindow votePopup = null;
	protected long sampleTime = 0;
	protected long sampleDuration = 0;
	protected int pendingSeek = 0;
	/**
	 * While true, updateProgress leaves the progress bar untouched, so a seek drag is not
	 * overwritten by the player position.
	 */
	protected boolean userSeeking = false;
	//列表
	protected TopicAdapterTool topicAdapter = null;
	//进度
	protected int dragScale = 0;
	/**
	 * Resume position written by saveHistory. onPlayStateChanged sets it to 0 before calling
	 * saveHistory, so a finished video is stored with position 0.
	 */
	protected int prePosition = 0;//记录上一次的播放停止时间
	protected CHANNEL_VIDEO_STATUS status = CHANNEL_VIDEO_STATUS.STATUS_NONE;//当前状态
	/**
	 * Carries posted codes 8 (after prepare), 17 (one second after a task URI is set) and 18
	 * (while the hint shows after hasFinished). Most posts are skipped when it is null; in playP2p
	 * and playHttp2 a null handler throws inside their try blocks and is only logged.
	 */
	protected Handler handler = null;
	protected Uri playUri = null;
	/**
	 * In STATUS_PLAY, keeps the spinner and the hint visible instead of hiding them.
	 */
	protected boolean keepLoading = false;
	/**
	 * Suppresses the vote popup and the toasts raised by SNS result messages.
	 */
	protected boolean silent = false;
	/**
	 * When true, a successful source result starts playback with the URL saved in
	 * SharedPreference_Manager instead of the source tag.
	 */
	protected boolean useSavedUrl = false;
	/**
	 * Last value reported through onPreparedPlayback.
	 */
	protected boolean prepared = false;
	
	//视图
	protected LinearLayout pauseLayout = null;
	protected LinearLayout loadingScene = null;//加载场景view
	protected LinearLayout loadingChannelLayout = null;
	protected LinearLayout loadingTitleLayout = null;
	protected TextView titleText = null;//标题
	protected TextView loadingText = null;
	protected HttpThumbnailView headIcon = null;//频道头像
	protected TextView channelText = null;//频道名称
	protected TextView statusText = null;
	protected ProgressBar loadingProgress = null;
	protected TextView hintText = null;
	protected ProgressBar playProgress = null;
	protected RelativeLayout controlLayout = null;
	
	//手势
	protected GestureDetector gestureDetector = null;
	
	//频道
	protected int channelType = 0;
	/**
	 * Channel whose vote is in flight; the vote COMPLETE handler writes counts into it and is
	 * skipped while it is null.
	 */
	protected ChannelItem voteItem = null;
	/**
	 * While null, updateStatusView and showLoadingView's channel block do nothing.
	 */
	protected ChannelItem channelItem = null;
	
	//播放地址
	protected VideoInfo videoInfo = null;
	//重力感应
	protected GSensorManager sensorManager = null;
	protected GSensorListener sensorListener = null;
	protected boolean hasSensor = false;
	protected String lastUrl = null;
	/**
	 * Passed with the error feedback in reportPlayError.
	 */
	protected String sourceTag = null;
	
	/**
	 * initConfig calls the overridable initPlayer, so a subclass's initPlayer runs before the
	 * subclass's own field initializers and constructor body.
	 */
	public PlayerViewBase(Context context)
	{
		super(context);
		this.context = context;
		initConfig();
	}
	
	protected void initConfig()
	{
		// Creates the shared vote map once. The vote COMPLETE handler calls put on it without a
		// null check, so it must exist before any vote result arrives.
		if(KasConfigManager.getInstance().switchMap==null)
		{
			KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
		}
		//初始化播放器
		initPlayer();
		setBackgroundColor(Color.BLACK);
	}
	
	/*找到view*/
	protected void findViews()
	{
		loadingScene = (LinearLayout)findViewById(R.id.loading_rl_scene);
		loadingChannelLayout = (LinearLayout)findViewById(R.id.loading_ll_channel);
		loadingTitleLayout = (LinearLayout)findViewById(R.id.loading_ll_title);
		titleText = (TextView)findViewById(R.id.loading_tv_title);
		headIcon = (HttpThumbnailView)findViewById(R.id.loading_head_icon);
		channelText = (TextView)findViewById(R.id.loading_tv_channel);
		pauseLayout = (LinearLayout)findViewById(R.id.ll_video_pause);
		// Needs pauseLayout, so it must come after the lookup above.
		bindActionButtons();
	}
	
	/**
	 * 更新订阅按钮状态<br>
	 * @return void
	 */
	protected void updateSubscribeButton()
	{
		// controlLayout must already be set, since it is dereferenced with no check.
		Button sub = (Button)controlLayout.findViewById(R.id.btn_subscribe);
		if (channelType == 39 || channelType == 46)
		{
			sub.setVisibility(View.GONE);
			if (channelType == 46)
			{
				//评论
				controlLayout.findViewById(R.id.iv_comment_now).setVisibility(View.GONE);
				pauseLayout.findViewById(R.id.iv_ding).setVisibility(View.GONE);
				pauseLayout.findViewById(R.id.iv_share).setVisibility(View.GONE);
				pauseLayout.findViewById(R.id.iv_cai).setVisibility(View.GONE);
				((ImageView)pauseLayout.findViewById((R.id.iv_go_on_play))).setImageResource(R.drawable.topic_item_play_select);//暂停
			}
		}
		if (channelType == 49 || channelType == 48)
		{
			sub.setVisibility(View.GONE);
				//评论
			controlLayout.findViewById(R.id.iv_comment_now).setVisibility(View.GONE);
			pauseLayout.findViewById(R.id.iv_ding).setVisibility(View.GONE);
			pauseLayout.findViewById(R.id.iv_share).setVisibility(View.GONE);
			pauseLayout.findViewById(R.id.iv_cai).setVisibility(View.GONE);
			((ImageView)pauseLayout.findViewById((R.id.iv_go_on_play))).setImageResource(R.drawable.topic_item_play_select);//暂停
		}
		// Shows unsubscribe when the state is "1" or ends with "-1", which covers the "1-1", "2-1"
		// and "3-1" values the subscribe COMPLETE handler writes for channel type 13; any other
		// state shows subscribe.
		if (sub.getVisibility()==View.VISIBLE&&channelItem != null)
		{
			ChannelItem channel = channelItem;
			sub.setBackgroundResource(R.drawable.channel_item_subscribe_n);
			sub.setText(R.string.str_subscribe);
			if (channel.subscribeState.equals("1") || channel.subscribeState.endsWith("-1"))
			{
				sub.setBackgroundResource(R.drawable.channel_item_unsubscribe_n);
				sub.setText(R.string.str_unsubscribe);
			}
		}
	}
	

	/**
	 * 缩放进度<br>
	 * @param delta
	 * @return int
	 */
	protected int scaleDelta(int delta)
	{
		int result = 0;
		if(Math.abs(delta)>=videoWidth/100)
		{
			result = (dragScale*delta)/videoWidth;
		}
		return result;
	}
	
	/**
	 * 更新播放进度<br>
	 * @return void
	 */
	protected void updateProgress()
	{
		if (!userSeeking&&playProgress!=null)
		{
			try
			{
				int current = 0;
				int percent = 0;
				if (player != null)
				{
					current = player.getCurrentPosition();
					percent = player.getBufferPercent();
				}
				// The bar moves only when the buffer value exceeds 1000; the position is divided
				// by the integer part of percent/1000. Example: position 90000 and percent 3000
				// give 90000/3 = 30000; percent 1000 or less leaves the bar as it was.
				if (percent > 1000)
				{
					current = current / (percent/1000);
					playProgress.setProgress(current);
				}
			}
			catch (NullPointerException e)
			{
			}
			
		}
	}
	
	protected void loadTopicPlayList(String categoryId,String h2u)
	{
		if (KasUtil.isNetworkAvailable())
		{
			// The status is set and shown before the request, so the topic-loading state appears
			// even if parser is null. When offline, only a toast is shown and the status is
			// unchanged.
			status = CHANNEL_VIDEO_STATUS.STATUS_GETTOPIC;
			updateStatusView();
			if(parser!=null)
			{
				parser.requestTopicPlayList(categoryId,h2u,new PlayerParser.onGetTopicPlayList(){

					@Override
					public void onStart()
					{
						if (loadingProgress != null)
						{
							loadingProgress.setVisibility(View.VISIBLE);
							updateHintView(true);
						}
					}

					@Override
					public void onComplete(boolean success)
					{
						if (topicAdapter != null)
						{
							// Success or failure is passed on to the adapter, which decides what
							// to load next.
							topicAdapter.onTopicListLoaded(success);
						}
					}});
			}
		}
		else
		{
			Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void showLoadingView(boolean show,boolean animate)
	{
		// Picks one of three hide variants for the animated case: 1 turns the scene white and
		// hides the title and channel rows, 2 hides the rows only, and 0 leaves them. A value is
		// drawn even when animate is false and is then unused.
		int index = (new Random()).nextInt(3);
		if (animate)
		{
			//设置动画
			switch (index)
			{
				case 1:
					if (!show)
					{
						loadingScene.setBackgroundColor(Color.WHITE);
						loadingTitleLayout.setVisibility(View.GONE);
						loadingChannelLayout.setVisibility(View.GONE);
					}
					break;
				case 2:
					if (!show)
					{
						loadingTitleLayout.setVisibility(View.GONE);
						loadingChannelLayout.setVisibility(View.GONE);
					}
					break;
				case 0:
				default:
					break;
			}
			Animation anim = null;
			if (show)
			{
				anim = new AlphaAnimation(0.0f, 1.0f);
			}
			else
			{
				anim = new AlphaAnimation(1.0f, 0.0f);
			}
			anim.setDuration(1000);
			// A layout animation runs on the scene's next layout pass rather than at once; the
			// one-second fade comes in when showing and goes out when hiding.
			LayoutAnimationController controller = new LayoutAnimationController(anim, 0);
			loadingScene.setAnimationCacheEnabled(false);
			loadingScene.setLayoutAnimation(controller);
		}
		if (show)
		{
			// Showing always restores a black background and the title row, undoing what a
			// previous hide variant changed.
			loadingScene.setBackgroundColor(Color.BLACK);
			loadingScene.setVisibility(View.VISIBLE);
			loadingTitleLayout.setVisibility(View.VISIBLE);
			if ( channelType== 49 || channelType == 48)
			{
				loadingChannelLayout.setVisibility(View.GONE);
			}
			else
			{
				loadingChannelLayout.setVisibility(View.VISIBLE);
			}
			ChannelItem channel = channelItem;
			if (channel != null)
			{
				String url = channel.iconUrl;
				String desc = channel.name;
				String play = channel.playCount;
				//更新界面显示
				String imgUrl = KasUtil.getIconCachePath(url);
				headIcon.loadView(url, null, imgUrl, null, null, R.drawable.myinfo_default_icon_c);
				channelText.setText(desc+String.format(context.getString(R.string.str_column_loading_count), play));
				//显示title
				TopicItem topic = topicAdapter.getTopicItem();
				int position = topicAdapter.getCurrentPosition();
				if (topic != null && position >= 0 && position < topic.players.size())
				{
					titleText.setText(topic.players.get(position).title);
				}
				else
				{
					titleText.setText("");
				}
			}
		}
		else
		{
			loadingScene.setVisibility(View.GONE);
		}
		// Only on the first show from STATUS_NONE is the current index pushed to the hosting
		// activity (for channel type 46, the topic or video page the tool hands it to). For 49 and 48
		// the context must be that activity type, or the cast fails.
		if (status == CHANNEL_VIDEO_STATUS.STATUS_NONE&&show)
		{
			if (channelType == 46)
			{
				topicAdapter
						.setHostPlayIndex(topicAdapter.getCurrentPosition());
			}
			else
			if (channelType == 49)
			{
				((Activity_NewOnlineSummary) context).setPlayingIndex(topicAdapter
						.getCurrentPosition());
			}
			else
			if (channelType == 48)
			{
				((Activity_OnlineVideoSummery) context).setCurrentIndex(topicAdapter
						.getCurrentPosition());
			}
		}
	}
	
	/**
	 * 更新加载播放视图<br>
	 * @return void
	 */
	public void updateStatusView()
	{
		if (channelItem != null)
		{
			switch (status)
			{
			case STATUS_GETTOPIC:
				loadingProgress.setVisibility(View.VISIBLE);
				controlLayout.setVisibility(View.GONE);
				playProgress.setVisibility(View.GONE);
				updateHintView(true);
				break;
			case STATUS_BUFFER:
				loadingProgress.setVisibility(View.VISIBLE);
				updateHintView(true);
				showLoadingView(true,true);
				if (topicAdapter != null)
				{
					topicAdapter.onStatusBuffer();
				}
				break;
			case STATUS_PREPARE:
				loadingProgress.setVisibility(View.GONE);
				controlLayout.setVisibility(View.GONE);
				// PREPARE and COMPLETE reset the bar to 0, so a new item does not start from the
				// last item's progress.
				playProgress.setProgress(0);
				playProgress.setVisibility(View.GONE);
				showLoadingView(true, false);
				updateHintView(false);
				if (topicAdapter != null)
				{
					topicAdapter.onStatusPrepare();
				}
				break;
			case STATUS_PLAY:
				// 播放
				if (keepLoading)
				{
					loadingProgress.setVisibility(View.VISIBLE);
					updateHintView(true);
				}
				else
				{
					loadingProgress.setVisibility(View.GONE);
					updateHintView(false);
				}
				controlLayout.setVisibility(View.GONE);
				playProgress.setVisibility(View.VISIBLE);
				showLoadingView(false, false);
				if (topicAdapter != null)
				{
					topicAdapter.onStatusPlay();
				}
				break;
			case STATUS_PAUSE:
				// 暂停
				KasLog.debug("PlayerViewBase","===========pause=========");
				loadingProgress.setVisibility(View.GONE);
				controlLayout.setVisibility(View.VISIBLE);
				playProgress.setVisibility(View.VISIBLE);
				showLoadingView(false, false);
				updateHintView(false);
				if (topicAdapter != null)
				{
					topicAdapter.onStatusPause();
				}
				break;
			case STATUS_COMPLETE:
				//播放结束
				loadingProgress.setVisibility(View.GONE);
				controlLayout.setVisibility(View.VISIBLE);
				playProgress.setProgress(0);
				playProgress.setVisibility(View.GONE);
				showLoadingView(false, false);
				updateHintView(false);
				if (topicAdapter != null)
				{
					topicAdapter.onStatusComplete();
				}
				break;
			default:
				break;
			}
			// 订阅按钮状态
			updateSubscribeButton();
		}
	}
	
	/**
	 * Needs hintText; when it is null nothing happens. Showing the hint requires topicAdapter.
	 */
	protected void updateHintView(boolean show)
	{
		if (hintText != null)
		{
			if (show)
			{
				hintText.setVisibility(View.VISIBLE);
				// Once the adapter reports hasFinished, message 18 is posted and the text is left
				// unchanged; otherwise the fetching-info text is shown. Hiding the hint removes
				// any pending 18.
				if(topicAdapter.hasFinished)
				{
					if(handler!=null)
					{
						handler.sendEmptyMessage(18);
					}
				}
				else
				{
					hintText.setText(R.string.str_get_video_info);
				}
			}
			else
			{
				hintText.setVisibility(View.GONE);
				if(handler!=null)
				{
					handler.removeMessages(18);
				}
			}
		}
	}
	
	//显示点赞动画
		protected void showVotePopup(boolean like)
		{
			if (context != null&&!silent)
			{
				KasLog.debug("PlayerViewBase","popup init>>>>>>>>>>>>>>>"+"isUp= "+like);
				LayoutAnimationController controller = null;
				LayoutInflater inflater = LayoutInflater.from(context);
				View view = inflater.inflate(R.layout.comment_pop_push_layout, null);
				LinearLayout layout = (LinearLayout) view.findViewById(R.id.llayout);
				TextView succView = (TextView) view.findViewById(R.id.tv_one);
				if (like)
				{
					//赞
					Animation push = AnimationUtils.loadAnimation(context, R.anim.comment_push_in_up);
					controller = new LayoutAnimationController(push,0);
					succView.setText("+1");
					succView.setTextColor(context.getResources().getColor(R.color.channel_comment_up_1));
				}
				else
				{
					//踩
					Animation push = AnimationUtils.loadAnimation(context, R.anim.comment_push_in_down);
					controller = new LayoutAnimationController(push,0);
					succView.setText("-1");
					succView.setTextColor(context.getResources().getColor(R.color.channel_comment_down_1));
				}
				layout.setLayoutAnimation(controller);
				layout.setLayoutAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						if (votePopup != null)
						{
							votePopup.dismiss();
							votePopup = null;
						}
					}});
				// Dismissing the previous popup first keeps one popup on screen when votes come
				// quickly.
				if (votePopup != null)
				{
					votePopup.dismiss();
					votePopup = null;
				}
				votePopup = new PopupWindow(view, KasUtil.dip2px(48.0f), KasUtil.dip2px(100.0f));
				int x = 0;
				int y = 0;
				if (like)
				{
					//赞
					ImageView ding = (ImageView) pauseLayout.findViewById(R.id.iv_ding);
					// Centres the popup over the icon: x = iconWidth/2 - popupWidth/2. Example: a
					// 40px icon and a 96px popup give x = 20 - 48 = -28. The negative y lifts the
					// popup above the anchor's bottom edge; the down variant sits one icon height
					// lower.
					x = ding.getWidth() / 2 - votePopup.getWidth() / 2;
					y = -votePopup.getHeight() - KasUtil.dip2px(14.0f);
					votePopup.showAsDropDown(ding, x, y);
				}
				else
				{
					//踩
					ImageView cai =(ImageView) pauseLayout.findViewById(R.id.iv_cai);
					x = cai.getWidth() / 2 - votePopup.getWidth() / 2;
					y = -votePopup.getHeight() + cai.getHeight() - KasUtil.dip2px(14.0f);
					votePopup.showAsDropDown(cai, x, y);
				}
			}
		}
		
		/**
		 * Each icon shows its pressed image on DOWN and its normal image on UP, CANCEL or OUTSIDE.
		 * Returning false lets the event continue to the view's own touch handling.
		 */
		private void bindActionButtons()
		{
			final ImageView commentIcon = (ImageView) pauseLayout.findViewById(R.id.iv_comment_now);
			commentIcon.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							commentIcon.setImageResource(R.drawable.channel_item_comment_p);
							break;
						// This case has no break, so it runs on into the CANCEL branch, which sets
						// the same normal image again and then breaks; the up and down icons below
						// work the same way.
						case MotionEvent.ACTION_UP:
							commentIcon.setImageResource(R.drawable.channel_item_comment_n);
							// topicAdapter.getPlayingChannel() must return a channel with a topic;
							// commentChannel reads both without checks.
							ChannelItem playingChannel = topicAdapter.getPlayingChannel();
							commentChannel(playingChannel);
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							commentIcon.setImageResource(R.drawable.channel_item_comment_n);
							break;
						default:
							
					}
					return false;
				}
				
			});
			final ImageView view1 = (ImageView) pauseLayout.findViewById(R.id.iv_ding);
			view1.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							view1.setImageResource(R.drawable.channel_item_ding_p);
							break;
						case MotionEvent.ACTION_UP:
							view1.setImageResource(R.drawable.channel_item_ding_n);
							ChannelItem playingChannel = topicAdapter.getPlayingChannel();
							voteChannel(playingChannel, true);
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							view1.setImageResource(R.drawable.channel_item_ding_n);
							break;
						default:
							
					}
					return false;
				}
				
			});
			final ImageView view2 = (ImageView) pauseLayout.findViewById(R.id.iv_cai);
			view2.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							view2.setImageResource(R.drawable.channel_item_cai_p);
							break;
						case MotionEvent.ACTION_UP:
							view2.setImageResource(R.drawable.channel_item_cai_n);
							ChannelItem playingChannel = topicAdapter.getPlayingChannel();
							voteChannel(playingChannel, false);
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							view2.setImageResource(R.drawable.channel_item_cai_n);
							break;
						default:
							
					}
					return false;
				}
				
			});
			final ImageView view3 = (ImageView) pauseLayout.findViewById(R.id.iv_share);
			view3.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					switch (event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							view3.setImageResource(R.drawable.channel_item_share_p);
							break;
						// Unlike the other icons, this case breaks on its own. The share call
						// needs the playing channel and its topic, and passes "200", the same type
						// code used for topic votes.
						case MotionEvent.ACTION_UP:
							view3.setImageResource(R.drawable.channel_item_share_n);
							if(KasUtil.isNetworkAvailable())
							{
								if (shareHelper != null)
								{
									ChannelItem playingChannel = topicAdapter.getPlayingChannel();
									String imgUrl = KasUtil.getThumbnailCachePath(playingChannel.topic.imageUrl);
									shareHelper.showRepostDialog(playingChannel.id,playingChannel.topic.id,"200",playingChannel.topic.shareUrl,playingChannel.topic.title,playingChannel.topic.content,imgUrl,playingChannel.topic.imageUrl);
								}
							}
							else
							{
								Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT).show();
							}
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_OUTSIDE:
							view3.setImageResource(R.drawable.channel_item_share_n);
							break;
						default:
							
					}
					return false;
				}
				
			});
		}
		
		/**
		 * 投票<br>
		 * like=false为踩 true为点赞
		 * 
		 * @return void
		 */
		public void voteChannel(ChannelItem channel, boolean like)
		{
			if (voting)
			{
				KasLog.error("PlayerViewBase","waiting channel vote");
				return;
			}
			voteItem = channel;
			if (checkVoteLogin(context, channel.id, channel.topic.id, like))
			{
				topicAdapter.setAutoPlay(false);
			}
		}
		
		/**
		 * Returns true only when it opened login; an empty cid or a missing network returns false.
		 * Login source is 148 for channel types 43 and 44, 152 for 13, and 0 otherwise.
		 */
		private boolean checkVoteLogin(Context context, String cid,String h2u, boolean isUp)
		{
			boolean result = false;
			if (cid == null || cid.length() == 0)
			{
				return result;
			}
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if (lm != null)
				{
					if (!lm.isLoggedIn())
					{
						result = true;
						int source = 0;
						if (channelType == 43
								|| channelType == 44)
						{
							source = 148;
						}
						else
						if (channelType == 13)
						{
							source = 152;
						}
						lm.login(false, source, context);
					}
					else
					{
						boolean blup = false;
						String type = null;
						String hash = cid;
						boolean isTopic = false;
						// 话题投票用"200"，频道投票用"100"
						if(h2u!=null&&h2u.length()>0)
						{
							type="200";
							hash=h2u;
							isTopic = true;
						}
						else
						{
							type="100";
						}
						if(KasConfigManager.getInstance().switchMap==null)
						{
							KasConfigManager.getInstance().switchMap = new HashMap<String, Boolean>();
						}
						if (KasConfigManager.getInstance().switchMap.containsKey(hash+"_"+type))
						{
							blup = KasConfigManager.getInstance().switchMap.get(hash+"_"+type);
						}
						if (blup)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							if (isTopic)
							{
								SNSManager.getInstance().updownTopic( isUp,cid,h2u);
							}
							else
							{
								SNSManager.getInstance().updownChannel(isUp,cid);
							}
						}
					}
				}
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT)
						.show();
			}
			return result;
		}
		
		/**
		 * 订阅|取消订阅
		 * 
		 * @param subCategoryId
		 * @param iscancelsubscribe
		 * 
		 * @return void
		 */
		public void subscribeChannel(String subCategoryId, boolean iscancelsubscribe)
		{
			if (subscribing)
			{
				KasLog.error("PlayerViewBase","waiting channel subscribe");
				return;
			}
			topicAdapter.restoreChannel();
			if (checkSubscribeLogin(context, subCategoryId, iscancelsubscribe))
			{
				topicAdapter.setAutoPlay(false);
			}
		}
		
		private boolean checkSubscribeLogin(Context context, String subCategoryId,
				boolean iscancelsubscribe)
		{
			boolean result = false;
			// Only null is refused here; an empty id still reaches SNSManager, unlike the vote and
			// comment paths.
			if (subCategoryId == null)
			{
				return result;
			}
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if (lm != null)
				{
					if (!lm.isLoggedIn())
					{
						result = true;
						int source = 0;
						if (channelType == 43
								|| channelType == 44)
						{
							source = 148;
						}
						else
						if (channelType == 13)
						{
							source = 152;
						}
						lm.login(false, source, context);
					}
					else
					{
						SNSManager.getInstance().setChannelSubscribed(iscancelsubscribe,subCategoryId);
					}
				}
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT)
						.show();
			}
			return result;
		}
		
		/**
		 * 评论<br>
		 * 
		 * @return void
		 */
		public void commentChannel(ChannelItem channel)
		{
			if (commenting)
			{
				KasLog.error("PlayerViewBase","waiting channel comment");
				return;
			}
			showCommentEditor(context, channel.id,channel.topic.id,null);
		}
		
		/**
		 * Opens login when logged out; otherwise opens an editor whose OK button validates and
		 * sends the text. showText replaces the default hint when it is given.
		 */
		private void showCommentEditor(final Context context, String subCategoryId, final String h2u,String showText)
		{
			if (subCategoryId == null || subCategoryId.length() == 0)
			{// 不执行下面逻辑
				return;
			}
			if (KasUtil.isNetworkAvailable())
			{
				LoginManager lm = LoginManager.getInstance();
				if (lm != null)
				{
					if (!lm.isLoggedIn())
					{
						// 进入登录界面
						int source = 0;
						if (channelType == 43
								|| channelType == 44)
						{
							source = 148;
						}
						else
						if (channelType == 13)
						{
							source = 152;
						}
						lm.login(false, source, context);
					}
					else
					{
						final String cid = subCategoryId;
						final KasEditorDialog editor = new KasEditorDialog(context);
						editor.showCancelButton();
						editor.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
							}
						});
						editor.showOkButton();
						editor.setShowInput(true);
						editor.setTitleText(context.getString(R.string.str_review));
						editor.setText(null);
						editor.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener()
						{
							
							@Override
							public void onClick(View v)
							{
								String text = editor.getText();
								// Rejects text shorter than 4 characters after trimming and keeps
								// the dialog open, since close runs only on success. Example: "ab
								// " trims to 2 and shows the length toast. The untrimmed text is
								// what gets sent.
								if (text == null || text.trim().length()==0 || text.trim().length() < 4)
								{
									Toast.makeText(context, R.string.STR_LENTH_SHORT,
											Toast.LENGTH_SHORT).show();
								}
								else
								{
									editor.close();
									if(h2u==null||h2u.length()==0)
									{
										SNSManager.getInstance().addChannelComment(cid,text);
									}
									else
									{
										SNSManager.getInstance().addTopicComment(cid,h2u,text);
									}
								}
							}
						});
						
						if(showText!=null)
						{	
							editor.setHint(showText);
						}
						else
						{
							editor.setHint(context.getString(R.string.str_channelinput_hint));
						}
						editor.showDialog();
					}
				}
			}
			else
			{
				Toast.makeText(context, R.string.s_no_available_network, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
		/**
		 * 上报播放错误<br>
		 * 
		 * @param error
		 * @return void
		 */
		protected void reportPlayerError(KasGlobalDef.VideoPlayerError error)
		{
			TopicItem topic = topicAdapter.getTopicItem();
			int index = topicAdapter.getCurrentPosition();
			if (topic != null && index >= 0 && index < topic.players.size())
			{
				TopicPlayItem item = topic.players.get(index);
				if (item != null)
				{
					String real_flag = getSourceType(item);
					if (error == KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR)
					{
						kasAnalyse.reportPlayError("can_not_play");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source, "4",
								"1", null,(channelItem == null) ? null : channelItem.id, topic.id,real_flag, sourceTag);
					}
					else
					if (error == KasGlobalDef.VideoPlayerError.STORAGE_UNENOUGH_ERROR)
					{
						kasAnalyse.reportPlayError("no_enough_buf");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source, "4",
								"1", null,(channelItem == null) ? null : channelItem.id, topic.id,real_flag, sourceTag);
					}
					else
					if (error == KasGlobalDef.VideoPlayerError.STREAMING_TIMEOUT_ERROR)
					{
						kasAnalyse.reportPlayError("timeout");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source, "4",
								"1", null,(channelItem == null) ? null : channelItem.id, topic.id,real_flag, sourceTag);
					}
					else
					if (error == KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR)
					{
						kasAnalyse.reportPlayError("not_support");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source, "4",
								"1", null,(channelItem == null) ? null : channelItem.id, topic.id,real_flag, sourceTag);
					}
					else
					if (error == KasGlobalDef.VideoPlayerError.STREAMING_SERVER_ERROR)
					{
						kasAnalyse.reportPlayError("server_error");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source, "4",
								"1", null,(channelItem == null) ? null : channelItem.id, topic.id,real_flag, sourceTag);
					}
					else
					if (error == KasGlobalDef.VideoPlayerError.GETVIDEOSOURCE_ERROR)
					{
						kasAnalyse.reportPlayError("get_source");
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id), 0, item.source,
								"1", "1", null,(channelItem == null) ? null : channelItem.id,
								topic.id,real_flag, sourceTag);
					}
				}
			}
		}
		/**************** 播放器回调 start*****************/
		
		public void onVideoSizeChanged()
		{
			if(surfaceLayout!=null)
			{
				surfaceLayout.updateSurfaceLayout(videoOffset, videoWidth, videoHeight);
			}
		}
	
		
		/**
		 * Empty hook reached through onBufferChanged.
		 */
		public void onBufferingUpdate(int percent)
		{
		}
		

		@Override
		public void onPlayStateChanged(int state)
		{
			topicAdapter.hasFinished=false;
			topicAdapter.hasError = true;
			prePosition = 0;
			topicAdapter.hasStarted = false;
			// 1 播放结束，2 暂停
			switch(state)
			{
			case 1:
				saveHistory();
				onPlayFinished();
				break;
			case 2:
				onPlayPaused();
				break;
			default:
				break;
			}
		}

		public void onPreparedPlayback(boolean pre)
		{
			prepared = pre;
			KasLog.verbose("PlayerViewBase","OnPreparedPlayback");
			if(handler!=null)
			{
				// Removing before sending leaves at most one prepare message queued.
				handler.removeMessages(8);
				handler.sendEmptyMessage(8);
			}
		}
		
		/**
		 * Empty in this class, although playTopicItem, playP2p and playHttp2 report failures
		 * through it; a subclass must override it for those failures to show.
		 */
		@Override
		public void onError(KasGlobalDef.VideoPlayerError error)
		{
		}

		public void onSeekStart()
		{
		}

		public void onSeekComplete()
		{
			
		}

		
		// What the play engine reports (IPlayerCallback), handed to the handlers above.
		@Override
		public void onSurfaceChanged()
		{
			onVideoSizeChanged();
		}

		@Override
		public void onBufferChanged(int percent)
		{
			onBufferingUpdate(percent);
		}

		@Override
		public void onPrepared(boolean statusOK)
		{
			onPreparedPlayback(statusOK);
		}

		@Override
		public void onPlayStart()
		{
		}

		@Override
		public void onPlayStop()
		{
		}

		@Override
		public void onStop()
		{
		}

/**************** 播放器回调end ******************/
	
	
/**************** 生命周期 start ******************/
		@Override
		public void onResume()
		{
			// 恢复gsensor监听
			if (sensorManager != null && sensorListener != null)
			{
				sensorManager.register(sensorListener);
			}
		}
		
		/**
		 * Sensor registration is paired with onResume and removed again in onDestroy; each path
		 * requires both the manager and the listener.
		 */
		public void onPause()
		{
			// 移除gsensor监听
			if (sensorManager != null && sensorListener != null)
			{
				sensorManager.unregister(sensorListener);
			}
		}

		@Override
		public void onDestroy()
		{
			// 移除gsensor监听
			if (sensorManager != null && sensorListener != null)
			{
				sensorManager.unregister(sensorListener);
			}
			
		}
/**************** 生命周期 end ******************/	
		/**************** 网络处理 start******************/
		@Override
		public void onMessage(IMsg msg)
		{
			switch (msg.getType())
			{
			// Replays the current item once the network returns: URL type 1 restarts the task
			// without releasing it, and type 0 rebuilds the URL from the stored videoInfo.
			case EVENT_NETWORK_AVALIABLE:
				// 网络可用时重新获取视频源
				TopicItem topic = topicAdapter.getTopicItem();
				int index = topicAdapter.getCurrentPosition();
				if (topic != null && index >= 0 && index < topic.players.size())
				{
					TopicPlayItem playItem = topic.players.get(index);
					int type = KasUtil.getUrlType(playItem.url);
					topicAdapter.hasStarted = false;
					topicAdapter.hasFinished = false;
					if (1 == type)
					{
						playP2p(playItem, false);
					}
					else
					if (0 == type)
					{
						//play由音乐、电影ID转换为真实地址
						ArrayList<String> playUrlList = null;
						// In debug builds the list collects candidate URLs from buildPlayUrl and a
						// download task is played; otherwise the built URL is played directly.
						if(KasGlobalDef.debugEnabled)
						{
							playUrlList = new ArrayList<String>();
						}
						String url = KasXMLParser.buildPlayUrl(videoInfo, playUrlList, null);
						if (KasGlobalDef.debugEnabled)
						{
							playHttp2(playItem, playUrlList, videoInfo, false);
						}
						else
						{
							if (url != null && url.length() > 0)
							{
								playUri = Uri.parse(url);
								onPlayUriChanged();
							}
						}
					}
				}
				break;
			case TYPE_GETVIDEOSOURCE:
				// Accepted only while a parse is pending (isDetached, set by playTopicItem) and
				// arg2 is 2, the mode playTopicItem passes to VideoParser.startParse. The locals
				// declared in the previous case are reassigned here before use.
				if (topicAdapter.isDetached && msg.getArg2() == 2)
				{
					KasLog.info("PlayerViewBase","TYPE_GETVIDEOSOURCE HPare="+msg.getArg1());
					topic = topicAdapter.getTopicItem();
					index = topicAdapter.getCurrentPosition();
					if (topic != null && index >= 0 && index < topic.players.size())
					{
						TopicPlayItem playItem = topic.players.get(index);
						if (playItem != null && playItem.url != null)
						{
							VideoInfo source = (VideoInfo)msg.getData();
							// Drops results whose id differs from the current item, such as a late
							// answer for an item already switched away from.
							if (source != null && playItem.id.equals(source.id))
							{
								String real_flag = getSourceType(playItem);
								int HPare = msg.getArg1();
								// arg1 0 sends success feedback and continues; any other value
								// shows a toast, reports failure and leaves the switch.
								if (HPare == 0)
								{
									SNSManager.getInstance()
	                                .sendDetailedFeedback(KasUtil.parseVideoId(playItem.id),0,playItem.source,"1",
	                                        "0",null,(channelItem == null) ? null : channelItem.id,
	                                        topic.id,real_flag,source.sourceTag);
								}
								else
								{
									KasLog.error("PlayerViewBase","TYPE_GETVIDEOSOURCE error="+HPare);
									Toast.makeText(context, R.string.str_getvideosource_failed,
											Toast.LENGTH_SHORT).show();
									kasAnalyse.reportPlayError("get_source");
									SNSManager
											.getInstance()
											.sendDetailedFeedback(KasUtil.parseVideoId(playItem.id),0, playItem.source,
													"1",
													"1", null,
													(channelItem == null) ? null
															: channelItem.id,
													topic.id,real_flag,source.sourceTag);
									break;
								}
								
								//源修改了，重新设置下
								source.source = playItem.source;
								//play由音乐、电影ID转换为真实地址
								ArrayList<String> playUrlList = null;
								if(KasGlobalDef.debugEnabled)
								{
									 playUrlList = new ArrayList<String>();
								}
								
								String url = KasXMLParser.buildPlayUrl(source, playUrlList, null);
								if (url != null)
								{
									// Clearing isDetached makes further source results ignored
									// until the next parse starts.
									topicAdapter.isDetached = false;
									videoInfo = source;
									topicAdapter.setVideoInfo(videoInfo);
									if (useSavedUrl)
									{
										startPlayback(SharedPreference_Manager.getInstance().savedUrl);
									}
									else if (source.sourceTag != null)
									{
										startPlayback(source.sourceTag);
									}
									// Items of type "2" or "3" switch the player to segment mode
									// before the URI is set.
									if (player != null&&playItem.type!=null&&(playItem.type.equals("2")||playItem.type.equals("3")))
									{
										player.setSegmentMode(true);
									}
									// In debug builds, items other than type "3" go through a
									// download task with the previous task released; all others
									// play the built URL.
									if (KasGlobalDef.debugEnabled&& playItem.type!=null&&!playItem.type.equals("3"))
									{
										playHttp2(playItem, playUrlList, source, true);
									}
									else
									{
										playUri = Uri.parse(url);
										onPlayUriChanged();
									}
								}
								else
								{
									Toast.makeText(context, R.string.str_getvideosource_failed,
											Toast.LENGTH_SHORT).show();
								}
							}
						}
						else
						{
							Toast.makeText(context, R.string.str_getvideosource_failed,
									Toast.LENGTH_SHORT).show();
							KasLog.error("PlayerViewBase","node == null");
						}
					}
				}
				break;
			case TYPE_SUBSCRIBE_START:
				// Types 39 and 46 hide the subscribe button, so their messages are ignored.
				if(channelType!=39&&channelType!=46)
				{
					subscribing = true;
					topicAdapter.setAutoPlay(true);
				}
				break;
			case TYPE_SUBSCRIBE_COMPLETE:
				if(channelType!=39&&channelType!=46)
				{
					subscribing = false;
					topicAdapter.setAutoPlay(true);
					// arg2 0 means success, and arg1 1 means now subscribed. channelItem must be
					// set here, since the channel is used without a check.
					int HPare = msg.getArg2();
					if(HPare ==0)
					{
						HPare =msg.getArg1();
						KasLog.debug("PlayerViewBase","subscribe======"+HPare);
						if (controlLayout != null)
						{
							ChannelItem channel = channelItem;
							Button sub = (Button) controlLayout.findViewById(R.id.btn_subscribe);
							if (HPare == 1)
							{
								//订阅
								sub.setBackgroundResource(R.drawable.channel_item_unsubscribe_n);
								sub.setText(R.string.str_unsubscribe);
								// Channel type 13 keeps the leading digit and appends "-1" for
								// subscribed or "-2" for unsubscribed. Example: "3" or "3-2"
								// becomes "3-1"; a state with no 1, 2 or 3 prefix becomes "1"
								// here. Other types store a plain "1" or "2".
								if (channelType == 13)
								{
									if (channel.subscribeState.startsWith("3"))
									{
										channel.subscribeState = "3-1";
									}
									else
									if (channel.subscribeState.startsWith("2"))
									{
										channel.subscribeState = "2-1";
									}
									else
									if (channel.subscribeState.startsWith("1"))
									{
										channel.subscribeState = "1-1";
									}
									else
									{
										channel.subscribeState = "1";
									}
								}
								else
								{
									channel.subscribeState = "1";
								}
							}
							else
							{
								//没订阅
								sub.setBackgroundResource(R.drawable.channel_item_subscribe_n);
								sub.setText(R.string.str_subscribe);
								if (channelType == 13)
								{
									if (channel.subscribeState.startsWith("3"))
									{
										channel.subscribeState = "3-2";
									}
									else
									if (channel.subscribeState.startsWith("2"))
									{
										channel.subscribeState = "2-2";
									}
									else
									if (channel.subscribeState.startsWith("1"))
									{
										channel.subscribeState = "1-2";
									}
									else
									{
										channel.subscribeState = "2";
									}
								}
								else
								{
									channel.subscribeState = "2";
								}
							}
						}
					}
				}
				break;
			case TYPE_ADDTOPICCOMMENT_START:
				// Type 46 hides the comment icon, so its comment messages are ignored.
				if(channelType != 46)
				{
					commenting = true;
				}
				break;
			case TYPE_ADDTOPICCOMMENT_COMPLETE:
				if (channelType != 46)
				{
					commenting = false;
					// A few specific arg2 codes map to their own toasts, 0 to success, and any
					// other value to the network-busy toast; all are suppressed while silent.
					int HPare = msg.getArg2();
					if (HPare == 0)
					{
						if(!silent)
						{
							Toast.makeText(context, R.string.STR_ACTION_SUCCESS, Toast.LENGTH_SHORT)
						.show();
						}
					}
					else
					if (HPare == 1363)
					{
						if(!silent)
						{
						Toast.makeText(context, R.string.STR_SAME_COMMENT, Toast.LENGTH_SHORT)
						.show();
						}
					}
					else if(HPare==4336 || HPare==4341)
					{
						if(!silent)
						{
							Toast.makeText(context, context.getString(R.string.STR_BLACK_USERID), Toast.LENGTH_SHORT)
							.show();
						}
					}
					else if(HPare==1364)
					{
						if(!silent)
						{
							Toast.makeText(context, context.getString(R.string.STR_LENTH_SHORT), Toast.LENGTH_SHORT)
							.show();
						}
					}
					else if(HPare==4337)
					{
						if(!silent)
						{
							Toast.makeText(context, context.getString(R.string.STR_CONTENT_INVALID), Toast.LENGTH_SHORT)
							.show();
						}
					}
					else
					{
						if(!silent)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT)
						.show();
						}
					}
				}
				break;
			case TYPE_UPDOWNTOPIC_START:
				if(!silent)
				{
					Toast.makeText(context, R.string.STR_HOLD_ON, Toast.LENGTH_SHORT).show();
				}
				// The guard is set here rather than in voteChannel, so voteChannel only blocks
				// after this message has arrived.
				voting = true;
				topicAdapter.setAutoPlay(true);
				break;
			case TYPE_UPDOWNTOPIC_COMPLETE:
				topicAdapter.setAutoPlay(true);
				if (voteItem != null)
				{
					// voting is cleared only inside this block, so a result that arrives with
					// voteItem null leaves the guard set. voteItem is not cleared afterwards.
					voting = false;
					int HPare=msg.getArg2();
					Integer[] ddd = null;
					Object subject = msg.getData();
					// The payload, when present, is an Integer array of up count then down count;
					// it is written to the topic and saved, except for type 46.
					if (subject != null && subject instanceof Integer[])
					{
						ddd = (Integer[]) subject;
					}
					if (HPare == 0)
					{
						int state = msg.getArg1();
						if (!silent)
						{
							showVotePopup(state == 1);
						}
						if (ddd != null&&channelType!=46)
						{
							// 更新赞踩数
							int DingCount = ddd[0];
							int CaiCount = ddd[1];
							voteItem.topic.downCount = String.valueOf(CaiCount);
							voteItem.topic.upCount = String.valueOf(DingCount);
							//更新数据库
							((DBManager_Topic) DBManager_Topic.getInstance()).updateTopicAndChannel(voteItem,false);
						}
						// 顶或踩
						KasConfigManager.getInstance().switchMap.put(voteItem.topic.id+"_"+"200", true);
					}
					else if (HPare == 4120)
					{
						// 已投票
						KasConfigManager.getInstance().switchMap.put(voteItem.topic.id+"_"+"200", true);
						if(!silent)
						{
							Toast.makeText(context, R.string.STR_VOTED, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						if(!silent)
						{
							Toast.makeText(context, R.string.s_network_busy, Toast.LENGTH_SHORT)
							.show();
						}
					}
				}
				break;
			default:
				break;
			}
		}
		
		/********************* 网络处理 end ***************************/
		
		protected void startPlayback(String saveUrl)
		{
			
		}
	
		/**
		 * Hook called every time playUri is replaced; the subclass hands the new URI to the
		 * player.
		 */
		protected void onPlayUriChanged()
		{
			
		}
		//完成播放逻辑
		protected void onPlayFinished()
		{
			
		}
		//完成暂停逻辑
		protected void onPlayPaused()
		{
			
		}
		
		/**
		 * Called from the constructor through initConfig, before subclass fields are initialised.
		 */
		protected void initPlayer()
		{
			
		}
		
		/**
		 * delete=true hands a temporary-file task to a background thread for removal.
		 */
		protected void releaseP2P()
		{
			releaseP2P2(true);
		}

		public void releaseP2pTask()
		{
			releaseP2P();
		}
		
		/**
		 * Type 1 URLs play as engine tasks and release the previous task first. Type 0 starts an
		 * asynchronous page parse whose result comes back through onMessage. Any other type
		 * reports UNSUPPORT_FILE_ERROR.
		 */
		protected void playTopicItem(TopicPlayItem item)
		{
			if (item != null)
			{
				VideoNode webInfo = null;
				KasLog.debug("PlayerViewBase","getvideosource");
				int type = KasUtil.getUrlType(item.url);
				if (1 == type)
				{
					// p2p
					KasLog.debug("PlayerViewBase","play p2p file");
					playP2p(item, true);
				}
				else
				if (0 == type)
				{
					// http
					KasLog.debug("PlayerViewBase","play normal file");
					webInfo = new VideoNode();
					// written under the names VideoParser reads (page key, web address, site, video id)
					webInfo.mstrRemotePageUri = item.pageUrl;
					webInfo.mstrWebUri = item.pageUrl;
					webInfo.mstrRemotePlayUri = item.url;
					webInfo.mstrSdiOnServer = item.source;
					webInfo.mVideoID = KasUtil.parseVideoId(item.id);
					KasLog.debug("PlayerViewBase","getvideosource");
					// Mode 2 comes back as arg2 of TYPE_GETVIDEOSOURCE and is checked there.
					VideoParser.startParse(webInfo, 2);
					// Marks the parse as pending and clears the old source, so only a matching
					// TYPE_GETVIDEOSOURCE can start playback.
					topicAdapter.isDetached = true;
					videoInfo = null;
				}
				else
				{
					//不支持的类型
					KasLog.error("PlayerViewBase","not supported file");
					onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
				}
			}
		}
		
		/**
		 * Reuses an engine task with the item id if one exists, otherwise creates one, then starts
		 * it when needed and publishes its play URI. The previous task is released synchronously
		 * only when release is true.
		 */
		private void playP2p(TopicPlayItem item, boolean release)
		{
			if (topicAdapter == null)
			{
				return;
			}
			KasLog.debug("PlayerViewBase","playp2p()<----");
			if (release && topicAdapter.taskNode != null)
			{
				releaseP2P2(false);
			}
			KasUtil.initPlayCache();
			// 新建播放任务
			String tag = item.id;
			HashMap<String, NetworkEngine.KasTaskNode> mNodeIt = KasConfigManager.networkEngine.getTaskMap();
			if (mNodeIt != null && mNodeIt.containsKey(tag))
			{
				topicAdapter.taskNode = mNodeIt.get(tag);
				KasLog.debug("PlayerViewBase","play node is already in download list, state="+topicAdapter.taskNode.mState);
				// Bit 0x10 marks the task as used for playback, and releaseP2P2 clears it.
				// Example: mState 0x01 becomes 0x11 with isSwitching false, so the task keeps
				// running after playback; mState 0 becomes 0x10 with isSwitching true, so release
				// stops it.
				topicAdapter.taskNode.mState |= 0x10;
				mNodeIt.put(tag, topicAdapter.taskNode);
				if ((topicAdapter.taskNode.mState & 1) == 1)
				{
					topicAdapter.isSwitching = false;
				}
				else
				{
					topicAdapter.isSwitching = true;
				}
			}
			else
			{
				KasLog.debug("PlayerViewBase","play a new play task");
				topicAdapter.taskNode = KasUtil.createP2pTask(tag,item.url,
						true,true);
				//发送创建任务统计
				TopicItem topic = topicAdapter.getTopicItem();
				SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseVideoId(item.id),0,item.source,"1",
					"0",null,(channelItem==null)?null:channelItem.id,
					(topic==null)?null:topic.id,"1",null);
			}
			if (topicAdapter.taskNode != null)
			{
				try
				{
					Task.TaskInformation info = topicAdapter.taskNode.mTask.getTaskInformation();
					Task.State state = info.getState();
					// A task starts when first added, or when stopped and not fully downloaded; a
					// completed stopped task plays from its existing data.
					if (state == Task.State.FirstAddStopped)
					{
						topicAdapter.taskNode.mTask.start();
					}
					else
					if (state == Task.State.Stopped)
					{
						boolean complete = info.getIsDownloadCompleted();
						if (!complete)
						{
							topicAdapter.taskNode.mTask.start();
						}
					}
					playUri = KasUtil.getPlayUri(topicAdapter.taskNode);
					onPlayUriChanged();
					// Message 17 is posted one second after the URI is set; a RuntimeException,
					// including a null handler or task, is logged and playback is not started.
					handler.sendEmptyMessageDelayed(17, 1000);
				}
				catch (RuntimeException e)
				{
					KasLog.error("PlayerViewBase",e.toString());
				}
			}
			else
			{
				onError(KasGlobalDef.VideoPlayerError.GETVIDEOSOURCE_ERROR);
				KasLog.error("PlayerViewBase","create task fail!");
			}
			KasLog.debug("PlayerViewBase","playp2p()---->");
		}
		
		/**
		 * Same flow as playP2p, but a new task is built from the candidate URL list, a base made
		 * of the title plus the source tag, and the source's user agent. source must be non-null
		 * when a task is created.
		 */
		protected void playHttp2(TopicPlayItem item, ArrayList<String> info,VideoInfo source,
				boolean release)
		{
			if (topicAdapter == null)
			{
				return;
			}
			KasLog.debug("PlayerViewBase","playHttp()<----");
			if (release && topicAdapter.taskNode != null)
			{
				releaseP2P2(false);
			}
			KasUtil.initPlayCache();
			// 新建播放任务
			String tag = item.id;
			HashMap<String, NetworkEngine.KasTaskNode> mNodeIt = KasConfigManager.networkEngine.getTaskMap();
			if (mNodeIt != null && mNodeIt.containsKey(tag))
			{
				topicAdapter.taskNode = mNodeIt.get(tag);
				KasLog.debug("PlayerViewBase","play node is already in download list, state="+topicAdapter.taskNode.mState);
				topicAdapter.taskNode.mState |= 0x10;
				mNodeIt.put(tag, topicAdapter.taskNode);
				if ((topicAdapter.taskNode.mState & 1) == 1)
				{
					topicAdapter.isSwitching = false;
				}
				else
				{
					topicAdapter.isSwitching = true;
				}
				
			}
			else
			{
				KasLog.debug("PlayerViewBase","play a new play task");
				String urlBase=item.title+source.sourceTag;
				topicAdapter.taskNode = KasUtil.createHttpTask(item.id,info,urlBase,true,null,null,true,source.userAgent);
			}
			if (topicAdapter.taskNode != null)
			{
				try
				{
					Task.TaskInformation info2 = topicAdapter.taskNode.mTask.getTaskInformation();
					Task.State state = info2.getState();
					if (state == Task.State.FirstAddStopped)
					{
						topicAdapter.taskNode.mTask.start();
					}
					else
					if (state == Task.State.Stopped)
					{
						boolean complete = info2.getIsDownloadCompleted();
						if (!complete)
						{
							topicAdapter.taskNode.mTask.start();
						}
					}
					String url = KasXMLParser.buildPlayUrl(source,null,topicAdapter.taskNode);
					KasLog.debug("PlayerViewBase","play uri="+url);
					// The URI and message 17 are published only for a non-empty URL built from the
					// source and the task node.
					if(url!=null&&url.length()>0)
					{
						playUri = Uri.parse(url);
						onPlayUriChanged();
						handler.sendEmptyMessageDelayed(17, 1000);
					}
				}
				catch (RuntimeException e)
				{
					KasLog.error("PlayerViewBase",e.toString());
				}
			}
			else
			{
				onError(KasGlobalDef.VideoPlayerError.GETVIDEOSOURCE_ERROR);
				KasLog.error("PlayerViewBase","create task fail!");
			}
			KasLog.debug("PlayerViewBase","playHttp()---->");
		}
		
		/**
		 * Keeps its own reference to the node, so the caller can clear topicAdapter.taskNode right
		 * away while removal runs on another thread.
		 */
		private class releaseP2PRunnable implements Runnable
		{
			NetworkEngine.KasTaskNode taskNode = null;
			
			public releaseP2PRunnable(NetworkEngine.KasTaskNode node)
			{
				taskNode = node;
			}
			
			@Override
			public void run()
			{
				if (taskNode != null)
				{
					if (taskNode.mTask != null)
					{
						taskNode.mTask.remove(true, false);
					}
					taskNode.release();
					taskNode = null;
				}
			}
			
		}
		
		/**
		 * Temporary play files belong to playback and are removed, asynchronously when delete is
		 * true. Tasks from the download list keep their data: only the 0x10 mark is cleared, and
		 * the task is stopped with bit 1 cleared when isSwitching is set. Example: 0x11 with
		 * isSwitching false leaves 0x01 running.
		 */
		private void releaseP2P2(boolean delete)
		{
			KasLog.debug("PlayerViewBase","releaseP2P("+delete+")<----");
			if (topicAdapter != null)
			{
				try
				{
					if (topicAdapter.taskNode != null)
					{
						if (topicAdapter.taskNode.mSavePath.equals(KasGlobalDef.tempPlayFile))
						{
							// 说明是临时播放文件
							KasLog.debug("PlayerViewBase","try to release play node");
							if (delete)
							{
								new Thread(new releaseP2PRunnable(topicAdapter.taskNode)).start();
								topicAdapter.taskNode = null;
							}
							else
							{
								if (topicAdapter.taskNode.mTask != null)
								{
									topicAdapter.taskNode.mTask.remove(true, false);
								}
								topicAdapter.taskNode.release();
								topicAdapter.taskNode = null;
							}
						}
						else
						{
							//是已下载的文件
							HashMap<String, NetworkEngine.KasTaskNode> mNodeIt = KasConfigManager.networkEngine.getTaskMap();
							// In this branch topicAdapter.taskNode is not cleared. A
							// RuntimeException, for example from a missing map entry, is swallowed
							// by the catch below.
							NetworkEngine.KasTaskNode mNode = mNodeIt.get(topicAdapter.taskNode.mTag);
							if ((mNode.mState & 0x10) == 0x10)
							{
								mNode.mState &= ~0x10;//释放播放标记
								if (topicAdapter.isSwitching)
								{
									KasLog.debug("PlayerViewBase","task is not downloading, stop it");
									if (mNode.mTask != null)
									{
										mNode.mState &= ~1;
										mNode.mTask.stop();
									}
								}
								else
								{
									KasLog.debug("PlayerViewBase","task is downloading, DO NOT STOP");
								}
								mNodeIt.put(mNode.mTag, mNode);
							}
						}
					}
					
				}
				catch (RuntimeException e)
				{
				}
				KasLog.debug("PlayerViewBase","releaseP2P("+delete+")---->");
			}
		}
		
		public void saveHistory()
		{
			// Skips saving while a topic or item is being prepared, and once the adapter reports
			// the item has started.
			if (status!=CHANNEL_VIDEO_STATUS.STATUS_PREPARE&&status!=CHANNEL_VIDEO_STATUS.STATUS_GETTOPIC&&!topicAdapter.hasStarted)
			{ 
				// 播放开始就不保存数据库了
				KasLog.debug("PlayerViewBase","updateDB and mPrePositon = "+prePosition);
				VideoNode node = buildVideoNode();
				if (node != null)
				{
					if(node.type != null)
					{
						// With the base buildVideoNode only type "0" nodes are returned, so this
						// filter matters only for overrides.
						if(!node.type.equals("2") && !node.type.equals("3"))
						{
							((DBManager_History) HistoryVideoManager.getInstance().getDatabase()).saveResume(
									node, prePosition);
						}
					}
				}
			}
		}
		
		/**
		 * 构造播放记录视频信息<br>
		 * @return VideoNode
		 */
		protected VideoNode buildVideoNode()
		{
			VideoNode node = null;
			if (channelType == 49
					|| channelType == 48)
			{
				if (topicAdapter != null && topicAdapter.getTopicItem() != null
						&& topicAdapter.getTopicItem().players != null)
				{
					if (topicAdapter.getTopicItem().players.size() <= topicAdapter
							.getCurrentPosition())
					{
						return node;
					}
					// 只记录类型为"0"的视频
					if (!topicAdapter.getTopicItem().players.get(
							topicAdapter.getCurrentPosition()).type.equals("0"))
					{
						return node;
					}
					node = new VideoNode();
					node.id = KasUtil.parseVideoId(topicAdapter.getTopicItem().players
							.get(topicAdapter.getCurrentPosition()).id);
					node.type = topicAdapter.getTopicItem().players.get(topicAdapter.getCurrentPosition()).type;
						ArrayList<SourceInfo> sourceInfo = new ArrayList<SourceInfo>();
						SourceInfo source = new SourceInfo();
						source.source = topicAdapter.getTopicItem().players
								.get(topicAdapter.getCurrentPosition()).source;
						sourceInfo.add(source);
						node.sourceList = sourceInfo;
					node.mstrTitle = topicAdapter.getTopicItem().players.get(
							topicAdapter.getCurrentPosition()).title;
					node.duration = topicAdapter.getTopicItem().players.get(
							topicAdapter.getCurrentPosition()).duration;
					node.durationText = KasUtil.formatDuration(node.duration);
					node.mstrRemotePlayUri = topicAdapter.getTopicItem().players
							.get(topicAdapter.getCurrentPosition()).url;

					node.onlineAddr = topicAdapter.getTopicItem().players.get(
							topicAdapter.getCurrentPosition()).pageUrl;
				}
			}
			return node;
		}
		
		/**
		 * 统计播放源类型<br>
		 * @param item
		 * @return String
		 */
		protected String getSourceType(TopicPlayItem item)
		{
			// Returns "1" for any URL type other than 0, including unsupported ones. For type 0 it
			// returns "2" for items of type "2" or "3", "0" for other types, and null when the
			// type is null; a null item also gives null.
			String type = null;
			if(item!=null)
			{
				 if(KasUtil.getUrlType(item.url)==0)
				 {
					 if(item.type!=null)
					 {
						type = ((item.type.equals("3") || item.type.equals("2"))?"2":"0");
					 }
				 }
				 else
				 {
					 type = "1";
				 }
			}
			return type;
		}
		
		protected void onVideoLayoutReset()
		{

		}

		protected boolean hasValidSource(TopicPlayItem item)
		{
			// A null item or a null source counts as invalid without calling KasUtil.
			return item != null && item.source != null ? KasUtil.isValidSource(item.source) : false;
		}

		protected void createSurfaceLayout(boolean isfullScreen)
		{
			// Tears down the previous surface layout first, so only one video surface stays
			// attached.
			if (surfaceLayout != null)
			{
				removeView(surfaceLayout);
				surfaceLayout.uninitVideoView();
				surfaceLayout = null;
			}
			surfaceLayout = new KasSurfaceLayout(context, player, isfullScreen);
			surfaceLayout.setBackgroundColor(Color.BLACK);
			LayoutParams params = new LayoutParams(videoWidth, videoHeight);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			surfaceLayout.setLayoutParams(params);
			// Index 0 puts the surface under the loading and control overlays, which are drawn
			// after it.
			addView(surfaceLayout, 0);
			surfaceLayout.setPlayer(player);
			surfaceLayout.setPlayAreaConfig(videoOffset, videoWidth, videoHeight);
			surfaceLayout.createVideoView(player,isfullScreen);
			surfaceLayout.setVisibility(View.VISIBLE);
			// The video view is read back once the player is set, so player should be created
			// before this call.
			surfaceView = surfaceLayout.getVideoView();
		}

		protected void createPlayer()
		{
			if (player != null)
			{
				// The old player is released before a new one is taken from PlayEngineMgr, and
				// this view is registered for its callbacks.
				player.release();
				player = null;
			}
			player = PlayEngineMgr.getInstance(context).getPlayer();
			player.setPlayerCallback(this);
			if (surfaceLayout != null)
			{
				// Rebinds an existing surface layout, so createPlayer may also run after
				// createSurfaceLayout.
				surfaceLayout.setPlayer(player);
			}
		}
/************************ 播放器封装了surfaceview end *****************************/
	
}
