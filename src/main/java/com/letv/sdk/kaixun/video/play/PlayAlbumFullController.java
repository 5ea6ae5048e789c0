/*
 * Drives the full-screen playback overlay. It binds the views of a controller layout and relays
 * button, seek and volume gestures to the inherited callBack or to the owning PlayAlbumController.
 * It also shows playback, network, battery, clock, favorite and download state in those views.
 * Visibility follows a three-second auto-hide timer on hideHandler, which most interactions
 * restart and which an open side panel suspends. The episode and introduction panels read their
 * paging data straight from PlayAlbumController fields, so construction, which stores that
 * controller and then runs initViews, must come before any other call.
 */
package com.letv.sdk.kaixun.video.play;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.letv.ads.util.LogInfo;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.kaixun.video.BDVideoPartner;
import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.adapter.PlayExpandableAdapter;
import com.letv.sdk.kaixun.video.play.adapter.PlayVideosGridAdapter;
import com.letv.sdk.kaixun.video.play.adapter.PlayVideosListAdapter;
import com.letv.sdk.kaixun.video.play.async.ApkDownloadAsyncTask;
import com.letv.sdk.kaixun.video.play.async.LetvHttpAsyncTask;
import com.letv.sdk.kaixun.video.play.bean.AlbumNew;
import com.letv.sdk.kaixun.video.play.bean.SdkDownloadBean;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.bean.VideoList;
import com.letv.sdk.kaixun.video.play.dao.PreferencesManager;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.impl.LetvWebViewActivity;
import com.letv.sdk.kaixun.video.play.parse.SdkDownloadParser;
import com.letv.sdk.kaixun.video.play.utils.LetvFunction;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.utils.NetWorkTypeUtils;
import com.letv.sdk.kaixun.video.play.utils.UIs;
import com.letv.sdk.kaixun.video.play.view.LetvExpandableListView;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 全屏状态下附加在Activity上的控制界面，负责显示和隐藏。
 */
public class PlayAlbumFullController extends BasePlayController
{
	private Context context;
	/**
	 * Static, so every instance and getPlayController share the controller most recently passed to
	 * a constructor.
	 */
	private static PlayAlbumController playController;
	private View controllerView;

	private View backView;
	private TextView titleText;
	private ImageView netIcon;
	private ImageView batteryIcon;
	private TextView timeText;

	private View leftSide;
	private View downloadView;
	private TextView downloadText;
	private ImageView downloadIcon;
	/**
	 * Assigned only true, and only by onDownloadStateLoaded; updateTitleAndDownload and
	 * updateAlbum pass it to setLeftSideHidden.
	 */
	private boolean downloadPending; // 已禁止下载状态

	private View favoriteView;
	private ImageView favoriteIcon;

	private View rightSide, contentPanel, videosPanel;
	private LetvExpandableListView expandableList;
	private ListView episodeListView;
	private GridView episodeGridView;
	private View introPanel;
	private View barContainer;
	private ImageView videosBar, introBar;
	/** 高清/流畅按钮的弹出tip */
	private View lowOrHighPopup;
	/** 高清/流畅按钮的弹出tip中的流畅文字 */
	private TextView lowText;
	/** 高清/流畅按钮的弹出tip中的超清文字 */
	private TextView highText;
	/** 高清/流畅按钮的弹出tip中的当前文字 */
	private TextView hdText;
	/** DLNA */
	private TextView dlnaText;
	private TextView mletvText;
	private View hdLayout;
	private View forwardButton;
	private View rewindButton;
	private ImageView playButton;
	private SeekBar progressSeekBar;
	private View skipBeginView;
	private View skipEndView;
	private ImageView soundIcon;
	private SeekBar soundSeekBar;
	private TextView progressText;
	private View bottomView;
	/**
	 * Written only by setRightSideFlag.
	 */
	boolean locked;

	private PlayExpandableAdapter expandAdapter;
	private PlayVideosListAdapter listAdapter;
	private PlayVideosGridAdapter gridAdapter;

	/**
	 * Bound to the Looper of the thread that constructs this object, so construction needs a
	 * Looper thread, normally the UI thread. Any delivered message hides the overlay;
	 * resetHideTimer and cancelHideTimer post and remove message code 1.
	 */
	private Handler hideHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			hidePanel();
			return false;
		}
	});

	/**
	 * The controller is stored before initViews because initViews and initViewState dereference
	 * playController at once.
	 */
	public PlayAlbumFullController(PlayAlbumController controller, View view)
	{
		playController = controller;
		context = view.getContext();
		initViews(view);
	}

	/**
	 * Returns the static reference, so it reflects the last constructed instance, or null before
	 * any construction.
	 */
	public static PlayAlbumController getPlayController()
	{
		return playController;
	}

	/**
	 * consume touch events so they do not pass through
	 */
	private View.OnTouchListener touchBlocker = new View.OnTouchListener()
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			return true;
		}
	};

	/**
	 * progress bar drag listener, for seek to some time
	 */
	private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener()
	{
		// The seek is sent only when the finger lifts, so dragging only updates the label; the
		// hide timer is paused for the drag and restarted here.
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.seekTo(seekBar.getProgress());
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			cancelHideTimer();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Seek bar values are multiplied by 1000 before formatting, so progress 90 with max
			// 1800 formats 90000 and 1800000.
			progressText.setText(LetvUtil.formatTime(progress * 1000) + " / " + LetvUtil.formatTime(seekBar.getMax() * 1000));
		}
	};

	/**
	 * sound drag listener
	 */
	private SeekBar.OnSeekBarChangeListener soundListener = new SeekBar.OnSeekBarChangeListener()
	{
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			resetHideTimer();
		}

		public void onStartTrackingTouch(SeekBar seekBar)
		{
			cancelHideTimer();
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Only user drags change the volume; programmatic setProgress calls from
			// setVolumeProgress pass through without effect.
			if (fromUser)
			{
				resetHideTimer();
				int setVolumeVlue = 0;
				int max = seekBar.getMax();
				// setVolume returns a value that replaces the seek bar max when it differs;
				// updateVolume still uses the old max read above to pick the icon.
				setVolumeVlue = playController.setVolume(progress, false);
				updateVolume(progress, max);
				if (max != setVolumeVlue)
				{
					seekBar.setMax(setVolumeVlue);
				}
			}
		}
	};

	/**
	 * Installed by setPlayingState, so a tap while playing pauses; pauseClickListener below does
	 * the reverse.
	 */
	private View.OnClickListener playClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onPauseClick();
			}
		}
	};

	private View.OnClickListener pauseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onPlayClick();
			}
		}
	};

	private View.OnClickListener collectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onFavorite();
			}
		}
	};

	private View.OnClickListener cancelCollectClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onFavoriteCancel();
			}
		}
	};

	private View.OnClickListener downloadClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onDownloadClick();
			}
		}
	};

	private View.OnClickListener backClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onExit();
			}
		}
	};

	private View.OnClickListener forwardClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onForwardClick();
			}
		}
	};

	private View.OnClickListener rewindClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			resetHideTimer();
			if (callBack != null)
			{
				callBack.onRewindClick();
			}
		}
	};

	private View.OnClickListener hdClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			resetHideTimer();
			if (lowOrHighPopup.getVisibility() == View.VISIBLE)
			{
				lowOrHighPopup.setVisibility(View.GONE);
			}
			else
			{
				// The popup is placed over the definition label: the left margin is the sum of
				// both views' left offsets, and the top margin is the screen height minus the
				// layout top, the label height and the popup height. getMeasuredHeight is valid
				// because initViewState measured the popup.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)lowOrHighPopup.getLayoutParams();
				layoutParams.leftMargin = hdLayout.getLeft() + hdText.getLeft();
				layoutParams.topMargin = UIs.getScreenHeight() - (hdLayout.getTop() + hdText.getHeight() + lowOrHighPopup.getMeasuredHeight());
				lowOrHighPopup.setLayoutParams(layoutParams);
				lowOrHighPopup.requestLayout();
				lowOrHighPopup.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Three cases. A closed panel opens on the episodes tab after refreshing the list; an open
	 * panel showing the introduction switches tabs; an open panel showing episodes closes. The
	 * hide timer stays cancelled while the panel is open and restarts when it closes.
	 */
	private View.OnClickListener videosBarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// 如果剧集面板没有显示,则显示它
			if (contentPanel.getVisibility() == View.VISIBLE)
			{
				// 如果剧集面板已经显示,判断剧集面板现在显示的内容和当前是否一致
				if (videosPanel.getVisibility() == View.VISIBLE)
				{
					// 如果面板已经显示,标签按钮再按一下则隐藏面板
					contentPanel.setVisibility(View.GONE);
					videosBar.setSelected(false);
					introBar.setSelected(false);
					resetHideTimer();
				}
				else
				{
					videosPanel.setVisibility(View.VISIBLE);
					videosBar.setSelected(true);
					introPanel.setVisibility(View.GONE);
					introBar.setSelected(false);
					cancelHideTimer();
				}
			}
			else
			{
				// The partner event fires only when the panel opens from closed, not on a tab
				// switch.
				if (playController.partnerCallback != null)
				{
					playController.partnerCallback.onEvent(BDVideoPartner.eventType, "EVENT_GET_EPISOLDE",
							playController.videoInfo);
				}
				refreshEpisodeList();
				cancelHideTimer();
				contentPanel.setVisibility(View.VISIBLE);
				videosPanel.setVisibility(View.VISIBLE);
				videosBar.setSelected(true);
				introPanel.setVisibility(View.GONE);
				introBar.setSelected(false);
			}
		}
	};

	/**
	 * Mirror of videosBarClickListener for the introduction tab, except that it restarts the hide
	 * timer first and sends no partner event. When the panel ends up open, the later cancel calls
	 * undo that restart.
	 */
	private View.OnClickListener introBarClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			resetHideTimer();
			// 如果剧集面板没有显示,则显示它
			if (contentPanel.getVisibility() == View.VISIBLE)
			{
				// 如果剧集面板已经显示,判断剧集面板现在显示的内容和当前是否一致
				if (introPanel.getVisibility() == View.VISIBLE)
				{
					// 如果面板已经显示,标签按钮再按一下则隐藏面板
					contentPanel.setVisibility(View.GONE);
					videosBar.setSelected(false);
					introBar.setSelected(false);
					resetHideTimer();
				}
				else
				{
					videosPanel.setVisibility(View.GONE);
					videosBar.setSelected(false);
					introPanel.setVisibility(View.VISIBLE);
					introBar.setSelected(true);
					cancelHideTimer();
				}
			}
			else
			{
				cancelHideTimer();
				contentPanel.setVisibility(View.VISIBLE);
				videosPanel.setVisibility(View.GONE);
				videosBar.setSelected(false);
				introPanel.setVisibility(View.VISIBLE);
				introBar.setSelected(true);
			}
		}
	};

	private View.OnClickListener nextClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View arg0)
		{
			if (callBack != null)
			{
				callBack.onNextClick();
			}
		}
	};

	private View.OnClickListener aboutClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			LetvWebViewActivity.launch(playController.getActivity(), "http://m.video.example/",
					playController.getActivity().getResources().getString(R.string.moreaboutusactivity_webtitle));
		}
	};

	/**
	 * Acts only when switching away from high quality. The choice is saved in preferences, the
	 * popup and labels are recolored, and playController.initViews() is called to apply it.
	 */
	private View.OnClickListener lowDefClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (lowOrHighPopup != null)
			{
				lowOrHighPopup.setVisibility(View.GONE);
			}
			if (playController.isHighQuality)
			{
				playController.isHighQuality = false;
				PreferencesManager.getInstance().setPlayHd(false);
				lowOrHighPopup.setBackgroundResource(R.drawable.player_low_bg);
				lowText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ff00a0e9));
				highText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ffadadad));
				hdText.setText(lowText.getText());
				playController.initViews();
			}
		}
	};
	/**
	 * Counterpart of lowDefClickListener; tapping the definition already in use only closes the
	 * popup.
	 */
	private View.OnClickListener highDefClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (lowOrHighPopup != null)
			{
				lowOrHighPopup.setVisibility(View.GONE);
			}
			if (!playController.isHighQuality)
			{
				playController.isHighQuality = true;
				PreferencesManager.getInstance().setPlayHd(true);
				lowOrHighPopup.setBackgroundResource(R.drawable.player_high_bg);
				highText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ff00a0e9));
				lowText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ffadadad));
				hdText.setText(highText.getText());
				playController.initViews();
			}
		}
	};

	private void initViews(View v)
	{
		// LetvSdk receives the activity before any view lookup.
		LetvSdk.getInstance().setContext(playController.getActivity());
		controllerView = v.findViewById(R.id.detailplay_full_controller);

		// 顶部标签
		backView = v.findViewById(R.id.full_back);
		titleText = (TextView)v.findViewById(R.id.full_title);
		netIcon = (ImageView)v.findViewById(R.id.full_net);
		batteryIcon = (ImageView)v.findViewById(R.id.full_battery);
		timeText = (TextView)v.findViewById(R.id.full_time);
		leftSide = v.findViewById(R.id.full_left);
		downloadView = v.findViewById(R.id.full_download);
		downloadText = (TextView)v.findViewById(R.id.full_download_text);
		downloadIcon = (ImageView)v.findViewById(R.id.full_download_img);
		favoriteView = v.findViewById(R.id.full_favorite);
		favoriteIcon = (ImageView)v.findViewById(R.id.full_favorite_img);
		rightSide = v.findViewById(R.id.full_right);

		// 右侧剧集列表和简介
		contentPanel = v.findViewById(R.id.full_content);
		videosPanel = v.findViewById(R.id.full_content_videos);
		expandableList = (LetvExpandableListView)v.findViewById(R.id.episode_expandable);
		episodeListView = (ListView)v.findViewById(R.id.episode_listview);
		episodeGridView = (GridView)v.findViewById(R.id.episode_gridview);
		introPanel = v.findViewById(R.id.full_content_introduction);

		// 右侧剧集,简介 切换按钮
		barContainer = v.findViewById(R.id.full_bar);
		videosBar = (ImageView)v.findViewById(R.id.full_videos_bar);
		videosBar.setOnClickListener(videosBarClickListener);
		introBar = (ImageView)v.findViewById(R.id.full_introduction_bar);
		lowOrHighPopup = v.findViewById(R.id.full_loworhigh);
		lowText = (TextView)v.findViewById(R.id.full_low_text);
		highText = (TextView)v.findViewById(R.id.full_high_text);
		hdText = (TextView)v.findViewById(R.id.full_hd);
		dlnaText = (TextView)v.findViewById(R.id.dlna);
		mletvText = (TextView)v.findViewById(R.id.full_mletv);
		hdLayout = v.findViewById(R.id.full_hd_layout);

		// 底部操作条:快进 快退 播放 暂停 进度条 声音 进度文字
		forwardButton = v.findViewById(R.id.full_forward);
		rewindButton = v.findViewById(R.id.full_rewind);
		playButton = (ImageView)v.findViewById(R.id.full_play);

		progressSeekBar = (SeekBar)v.findViewById(R.id.full_play_seekbar);
		skipBeginView = v.findViewById(R.id.full_play_skip_begin);
		skipEndView = v.findViewById(R.id.full_play_skip_end);
		soundIcon = (ImageView)v.findViewById(R.id.full_sound_icon);
		soundSeekBar = (SeekBar)v.findViewById(R.id.full_sound_seekbar);
		progressText = (TextView)v.findViewById(R.id.full_progress_text);

		bottomView = v.findViewById(R.id.full_bottom);

		// The title starts as videoUrl when that is non-empty; updateTitleAndDownload later
		// replaces it with the video name or clears it.
		if (playController.videoUrl != null && !playController.videoUrl.equals(""))
		{
			titleText.setText(playController.videoUrl);
		}

		initViewState();

		updateTime();
	}

	private void initViewState()
	{
		// Puts the overlay into its idle state: both side columns hidden, the seek bar disabled
		// until setProgressInfo supplies a duration, and the DLNA entry hidden with no listener.
		new RequestDownloadStateTask(context).cancel2();
		leftSide.setVisibility(View.GONE);
		rightSide.setVisibility(View.GONE);

		// 绑定返回按钮
		backView.setOnClickListener(backClickListener);

		lowOrHighPopup.setOnTouchListener(touchBlocker);
		// Measuring with unspecified size gives the popup a non-zero measured height before it is
		// first shown; hdClickListener relies on that.
		lowOrHighPopup.measure(0, 0);
		// The label starts from the current quality flag; updateDefinitionButtons recomputes it on
		// every setProgressInfo.
		hdText.setText((playController.isHighQuality) ? PreferencesManager.getInstance().getNormalPlayZh(
				playController.activity) : PreferencesManager.getInstance().getLowPlayZh(playController.activity));
		hdText.setVisibility(View.VISIBLE);

		// 绑定button
		soundSeekBar.setOnSeekBarChangeListener(soundListener);

		bottomView.setOnTouchListener(touchBlocker);
		progressSeekBar.setEnabled(false);

		// 隐藏DLNA
		dlnaText.setVisibility(View.GONE);
		dlnaText.setOnClickListener(null);
	}

	/** 显示控制栏 */
	public void showController()
	{
		// Enabling happens even while locked, so later toggles and setControllerVisible still act;
		// only the visibility and the timer depend on the lock.
		setEnabled(true);
		if (!playController.isLocked())
		{
			controllerView.setVisibility(View.VISIBLE);
			resetHideTimer();
		}
	}

	public void hidePanel()
	{
		// Run by the hide timer. Besides hiding the overlay it closes any open side panel and
		// clears both tab selections, so the next show starts with the panel closed.
		controllerView.setVisibility(View.GONE);
		cancelHideTimer();
		if (contentPanel.getVisibility() == View.VISIBLE)
		{
			contentPanel.setVisibility(View.GONE);
			introPanel.setVisibility(View.GONE);
			videosPanel.setVisibility(View.GONE);
			introBar.setSelected(false);
			videosBar.setSelected(false);
		}
	}

	/** 隐藏清晰度按钮 */
	public void hideHdLayout()
	{
		hdLayout.setVisibility(View.INVISIBLE);
	}

	/** 显示清晰度按钮 */
	public void showHdLayout()
	{
		hdLayout.setVisibility(View.VISIBLE);
	}

	/** 隐藏下载 */
	public void hideDownload()
	{
		downloadView.setVisibility(View.GONE);
		downloadIcon.setVisibility(View.GONE);
		downloadText.setVisibility(View.GONE);
		leftSide.setVisibility(View.GONE);
	}

	/** 显示下载 */
	public void showDownload()
	{
		downloadView.setVisibility(View.VISIBLE);
		downloadIcon.setVisibility(View.VISIBLE);
		downloadText.setVisibility(View.VISIBLE);
		leftSide.setVisibility(View.VISIBLE);
	}

	/** 切换控制栏显示状态,返回当前是否显示 */
	public boolean toggleController()
	{
		// Returns true only when this call made the overlay visible; when disabled nothing changes
		// and false is returned.
		boolean isControllerShowing = false;
		if (isEnabled())
		{
			if (controllerView.getVisibility() == View.VISIBLE)
			{
				controllerView.setVisibility(View.GONE);
				System.out.println("1");
				cancelHideTimer();
				if (contentPanel.getVisibility() == View.VISIBLE)
				{
					contentPanel.setVisibility(View.GONE);
					introPanel.setVisibility(View.GONE);
					videosPanel.setVisibility(View.GONE);
					introBar.setSelected(false);
					videosBar.setSelected(false);
				}
			}
			else
			{
				controllerView.setVisibility(View.VISIBLE);
				resetHideTimer();
				isControllerShowing = true;
			}
		}
		return isControllerShowing;
	}

	/** 设置控制栏是否显示 */
	public void setControllerVisible(boolean isShow)
	{
		// Unlike toggleController, hiding here leaves an open side panel as it is.
		if (isEnabled())
		{
			if (isShow)
			{
				controllerView.setVisibility(View.VISIBLE);
				resetHideTimer();
			}
			else
			{
				controllerView.setVisibility(View.GONE);
				System.out.println("2");
				cancelHideTimer();
			}
		}
	}

	public void setProgressInfo(int totalLength, int progress, int buffering)
	{
		// The length, progress and buffering share the seek bar units. Skip markers and definition
		// buttons are recomputed each call, and the listener and enabled state are restored last
		// to undo resetPlayControls.
		progressSeekBar.setMax(totalLength);
		progressSeekBar.setProgress(progress);
		progressSeekBar.setSecondaryProgress(buffering);
		progressText.setText(LetvUtil.formatTime(progress * 1000) + " / " + LetvUtil.formatTime(totalLength * 1000));
		updateSeekMarkers();
		updateDefinitionButtons();
		// 恢复进度条监听和可用状态
		progressSeekBar.setOnSeekBarChangeListener(progressListener);
		progressSeekBar.setEnabled(true);
	}

	public void setProgress(int progress, int buffering)
	{
		// Per-tick update: it leaves the label, the markers and the enabled state alone.
		progressSeekBar.setProgress(progress);
		progressSeekBar.setSecondaryProgress(buffering);
	}

	public void setPlayingState()
	{
		// Forward and rewind are wired only here, so they stay inert after resetPlayControls until
		// playback is reported again.
		playButton.setImageResource(R.drawable.play_controller_pause_btn);
		playButton.setOnClickListener(playClickListener);
		forwardButton.setOnClickListener(forwardClickListener);
		rewindButton.setOnClickListener(rewindClickListener);
	}

	public void setPausedState()
	{
		// Only the play button changes; forward and rewind keep whatever listeners they had.
		playButton.setImageResource(R.drawable.play_controller_play_btn);
		playButton.setOnClickListener(pauseClickListener);
	}

	public void resetPlayControls()
	{
		// 禁用播放按钮
		playButton.setOnClickListener(null);
		playButton.setImageResource(R.drawable.play_controller_play_btn_selected);
		// 禁用前进后退按钮
		forwardButton.setOnClickListener(null);
		rewindButton.setOnClickListener(null);
		skipBeginView.setVisibility(View.GONE);
		skipEndView.setVisibility(View.GONE);
		// 禁用清晰度切换
		hdText.setOnClickListener(null);
		// 禁用并重置进度条
		progressSeekBar.setOnSeekBarChangeListener(null);
		progressSeekBar.setEnabled(false);
		progressSeekBar.setProgress(0);
		progressSeekBar.setSecondaryProgress(0);
	}

	public void resetForVideo()
	{
		// Also empties the introduction and drops the episode adapters, so the next
		// refreshEpisodeList builds fresh ones.
		resetPlayControls();
		// 重置介绍页和剧集列表
		IntroductionBuilder.clearIntroduction(introPanel);
		clearEpisodeViews();
	}

	public void showIntroduction()
	{
		// Content is bound from the current album on each call; the tab listener is attached only
		// here, so the introduction tab does nothing before the first call.
		barContainer.setVisibility(View.VISIBLE);
		introBar.setVisibility(View.VISIBLE);
		IntroductionBuilder.bindAlbumInfo(playController.getAlbum(), introPanel);
		introBar.setOnClickListener(introBarClickListener);
	}

	public void clearEpisodeViews()
	{
		// Nulling the adapters sends refreshEpisodeList down its creation branch on the next call.
		expandAdapter = null;
		listAdapter = null;
		gridAdapter = null;
		expandableList.removeAllViewsInLayout();
		episodeListView.removeAllViewsInLayout();
		episodeGridView.removeAllViewsInLayout();
		expandableList.setVisibility(View.GONE);
		episodeListView.setVisibility(View.GONE);
		episodeGridView.setVisibility(View.GONE);
	}

	public void showEpisodesIfNeeded()
	{
		// Only the getQuality values 5, 2 and 11 show the episodes tab; any other value, or no
		// current video, leaves the bar as it was.
		Video current = playController.getCurrentVideo();
		if (current != null)
		{
			int category = current.getQuality();
			switch (category)
			{
				case 5:
				case 2:
				case 11:
					barContainer.setVisibility(View.VISIBLE);
					videosBar.setVisibility(View.VISIBLE);
					videosBar.setOnClickListener(videosBarClickListener);
					refreshEpisodeList();
					break;
			}
		}
	}

	/**
	 * 绑定剧集列表的显示
	 */
	private void refreshEpisodeList()
	{
		// Returns early without a cache or a current video. When the total exceeds the page size,
		// episodes appear as expandable groups, one per page. Otherwise the current page goes to a
		// list when isPaidAlbum is set and to a grid when it is not. Each adapter is built once,
		// and later calls only refresh its data and selection.
		if (playController.videoListCache == null || playController.getCurrentVideo() == null)
		{
			return;
		}
		barContainer.setVisibility(View.VISIBLE);
		videosBar.setVisibility(View.VISIBLE);
		videosBar.setOnClickListener(videosBarClickListener);
		// filterType serves as the total episode count that decides paging; with pageSize 50, a
		// total of 120 uses the expandable view and 40 does not.
		final int totalVideos = playController.filterType;
		final int pageSize = playController.pageSize;
		final int currentShowingPage = playController.pageIndex;
		final Video current = playController.getCurrentVideo();
		final HashMap<Integer, VideoList> pages = playController.videoListCache;
		final boolean isAlbumVideo = playController.isPaidAlbum;
		if (totalVideos > pageSize)
		{
			// 分页显示模式下
			if (expandAdapter == null)
			{
				expandAdapter = new PlayExpandableAdapter(playController.getActivity());
				expandAdapter.setVideoLists(pages);
				expandAdapter.setTotalCount(totalVideos);
				expandAdapter.setPageSize(pageSize);
				expandAdapter.setListMode(isAlbumVideo);
				expandAdapter.setSelectedId(current.getVideoId());
				expandableList.setAdapter(expandAdapter);
				episodeListView.setVisibility(View.GONE);
				episodeGridView.setVisibility(View.GONE);
				expandableList.setVisibility(View.VISIBLE);
				// Pages are 1-based keys of videoListCache while groups are 0-based, so page 3
				// maps to group 2; onGroupClick converts back with +1.
				expandableList.expandGroup(currentShowingPage - 1);
				expandableList.setSelectedChild(currentShowingPage - 1, pages.get(currentShowingPage).indexOf(current), true);
				expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
				{
					@Override
					public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
					{
						resetHideTimer();
						// When selecting the page succeeds, the whole binding is rerun through
						// showEpisodesIfNeeded; returning false keeps the list's own expand and
						// collapse handling.
						if (playController.selectPage(groupPosition + 1))
						{
							showEpisodesIfNeeded();
						}
						return false;
					}
				});
				expandAdapter.setOnItemSelectedListener(new PlayExpandableAdapter.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(int groupPostion, int childPosition, Video newSelected)
					{
						resetHideTimer();
						playController.playVideo(newSelected);
					}
				});
			}
			else
			{
				expandAdapter.setVideoLists(pages);
				expandAdapter.setTotalCount(totalVideos);
				expandAdapter.setPageSize(pageSize);
				expandAdapter.setListMode(isAlbumVideo);
				expandAdapter.setSelectedId(current.getVideoId());
				expandAdapter.notifyDataSetChanged();
				// In list mode the child position is the index within the page; otherwise it is
				// derived from that index through LetvFunction.getPageCount with 4, minus one.
				expandableList.setSelectedChild(
						currentShowingPage - 1,
						isAlbumVideo ? pages.get(currentShowingPage).indexOf(current) : LetvFunction.getPageCount(
								pages.get(currentShowingPage).indexOf(current) + 1, 4) - 1, true);
			}
		}
		else
		{
			// 非分页显示模式下
			VideoList latestDataPraser = pages.get(currentShowingPage);
			// Without the current page in the cache there is nothing to bind, and the views stay
			// as they were.
			if (latestDataPraser == null)
			{
				return;
			}
			if (isAlbumVideo)
			{
				if (listAdapter == null)
				{
					listAdapter = new PlayVideosListAdapter(playController.getActivity());
					listAdapter.setSelectedId(current.getVideoId());
					listAdapter.setItems(latestDataPraser);
					episodeListView.setAdapter(listAdapter);
					episodeListView.setSelection(latestDataPraser.indexOf(current));
					episodeListView.setVisibility(View.VISIBLE);
					episodeGridView.setVisibility(View.GONE);
					expandableList.setVisibility(View.GONE);
					episodeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							resetHideTimer();
							// The clicked item is read from the cache at click time, using the
							// pageIndex current then, not the list bound when the adapter was
							// built.
							Video selectedVideo = playController.videoListCache.get(playController.pageIndex).get(position);
							playController.playVideo(selectedVideo);
						}
					});
				}
				else
				{
					listAdapter.setSelectedId(current.getVideoId());
					listAdapter.setItems(latestDataPraser);
					listAdapter.notifyDataSetChanged();
					episodeListView.setSelection(latestDataPraser.indexOf(current));
				}
			}
			else
			{
				if (gridAdapter == null)
				{
					gridAdapter = new PlayVideosGridAdapter(playController.getActivity());
					gridAdapter.setSelectedId(current.getVideoId());
					gridAdapter.setItems(latestDataPraser);
					episodeGridView.setAdapter(gridAdapter);
					episodeGridView.setSelection(latestDataPraser.indexOf(current));
					episodeListView.setVisibility(View.GONE);
					episodeGridView.setVisibility(View.VISIBLE);
					expandableList.setVisibility(View.GONE);
					episodeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id)
						{
							resetHideTimer();
							Video selectedVideo = playController.videoListCache.get(playController.pageIndex).get(position);
							playController.playVideo(selectedVideo);
						}
					});
				}
				else
				{
					gridAdapter.setSelectedId(current.getVideoId());
					gridAdapter.setItems(latestDataPraser);
					gridAdapter.notifyDataSetChanged();
					episodeGridView.setSelection(latestDataPraser.indexOf(current));
				}
			}
		}
	}

	private void updateSeekMarkers()
	{
		// Places the begin and end markers over the seek bar when skipping is enabled in
		// preferences. Each offset is the value times the screen width divided by the current
		// video's getFileSize. For example, trialStart 300 with width 1920 and size 3600 gives a
		// left margin of 160 pixels. A value of zero or less hides its marker.
		if (skipBeginView == null || skipEndView == null)
		{
			return;
		}
		if (PreferencesManager.getInstance().isSkip(playController.getActivity()))
		{
			long trialStart = playController.trialStart, trialEnd = playController.trialEnd;
			if (trialStart > 0)
			{
				int trialStartMarginLeft = (int)(trialStart * UIs.getScreenWidth() * 1.0 / playController.getCurrentVideo()
						.getFileSize());
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)skipBeginView.getLayoutParams();
				layoutParams.leftMargin = trialStartMarginLeft;
				skipBeginView.setLayoutParams(layoutParams);
				skipBeginView.setVisibility(View.VISIBLE);
			}
			else
			{
				skipBeginView.setVisibility(View.GONE);
			}
			if (trialEnd > 0)
			{
				int trialEndMarginLeft = (int)(UIs.getScreenWidth() * trialEnd * 1.0 / playController.getCurrentVideo().getFileSize());
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)skipEndView.getLayoutParams();
				layoutParams.leftMargin = trialEndMarginLeft;
				skipEndView.setLayoutParams(layoutParams);
				skipEndView.setVisibility(View.VISIBLE);
			}
			else
			{
				skipEndView.setVisibility(View.GONE);
			}
		}
		else
		{
			skipBeginView.setVisibility(View.GONE);
			skipEndView.setVisibility(View.GONE);
		}
	}

	private void updateDefinitionButtons()
	{
		// The label is always made visible, but it opens the popup only when both hasHdStream and
		// hasSuperHdStream are set; otherwise it is disabled. The highlighted entry and the popup
		// background follow isHighQuality.
		boolean hasHd = playController.hasHdStream;
		boolean hasSuperHd = playController.hasSuperHdStream;
		boolean isHigh = playController.isHighQuality;
		String normalName = PreferencesManager.getInstance().getNormalPlayZh(playController.activity);
		String lowName = PreferencesManager.getInstance().getLowPlayZh(playController.activity);
		hdText.setText((isHigh) ? normalName : lowName);
		if (hasHd && hasSuperHd)
		{
			hdText.setEnabled(true);
			hdText.setOnClickListener(hdClickListener);
			highText.setText(normalName);
			lowText.setText(lowName);
			if (isHigh)
			{
				lowOrHighPopup.setBackgroundResource(R.drawable.player_high_bg);
				highText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ff00a0e9));
				lowText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ffadadad));
			}
			else
			{
				lowOrHighPopup.setBackgroundResource(R.drawable.player_low_bg);
				lowText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ff00a0e9));
				highText.setTextColor(playController.getActivity().getResources().getColor(R.color.letv_color_ffadadad));
			}
			lowText.setOnClickListener(lowDefClickListener);
			highText.setOnClickListener(highDefClickListener);
		}
		else
		{
			hdText.setEnabled(false);
		}
		hdText.setVisibility(View.VISIBLE);
	}

	public void updateTime()
	{
		// Reads the wall clock once per call; the label does not tick on its own, so callers must
		// call again to keep the minutes current.
		if (timeText.getVisibility() != View.VISIBLE)
		{
			timeText.setVisibility(View.VISIBLE);
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minuteOfHour = calendar.get(Calendar.MINUTE);
		timeText.setText(LetvUtil.padZero(String.valueOf(hourOfDay)) + ":" + LetvUtil.padZero(String.valueOf(minuteOfHour)));
	}

	boolean warnedMobile = false;

	public void updateNetworkIcon(String info)
	{
		// Picks the icon from NetWorkTypeUtils codes 0 to 3; any other code keeps the previous
		// icon. The toast and the mobile data warning also depend on the info argument and on
		// warnedMobile.
		if (netIcon.getVisibility() != View.VISIBLE)
		{
			netIcon.setVisibility(View.VISIBLE);
		}
		switch (NetWorkTypeUtils.getNetworkTypeCode())
		{
			case 0:
				netIcon.setImageResource(R.drawable.net_no);
				if (info != null && info.equals(""))
				{
					UIs.showShortToast("网络已断开");
				}
				break;
			case 1:
				netIcon.setImageResource(R.drawable.net_wifi);
				break;
			case 2:
				netIcon.setImageResource(R.drawable.net_2g);
				if (!warnedMobile && info != null && info.equals(""))
				{
					showMobileDataWarning();
				}
				break;
			case 3:
				netIcon.setImageResource(R.drawable.net_3g);
				if (!warnedMobile && info != null && info.equals(""))
				{
					showMobileDataWarning();
				}
				break;
			default:
				break;
		}
	}

	public void showMobileDataWarning()
	{
		// Pauses through the controller, then sets the button's paused look and listener directly,
		// so the next tap resumes through onPlayClick.
		playController.onPauseClick();
		playButton.setImageResource(R.drawable.play_controller_play_btn);
		playButton.setOnClickListener(pauseClickListener);
		UIs.showShortToast("当前为非WIFI网络，继续播放将消耗流量");
	}

	public void updateBattery(int batteryStatus, int batteryLevel)
	{
		// A charging status overrides the level. Otherwise the level picks one of five icons in
		// steps of 20: 65 gives battery4 and 19 gives battery1, while a negative level leaves the
		// icon unchanged.
		if (this.batteryIcon.getVisibility() != View.VISIBLE)
		{
			this.batteryIcon.setVisibility(View.VISIBLE);
		}
		boolean isCharging = false;
		switch (batteryStatus)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING:
				isCharging = true;
				break;
			default:
				break;
		}
		if (isCharging)
		{
			this.batteryIcon.setImageResource(R.drawable.battery_charge);
		}
		else if (batteryLevel >= 80)
		{
			this.batteryIcon.setImageResource(R.drawable.battery5);
		}
		else if (batteryLevel >= 60)
		{
			this.batteryIcon.setImageResource(R.drawable.battery4);
		}
		else if (batteryLevel >= 40)
		{
			this.batteryIcon.setImageResource(R.drawable.battery3);
		}
		else if (batteryLevel >= 20)
		{
			this.batteryIcon.setImageResource(R.drawable.battery2);
		}
		else if (batteryLevel >= 0)
		{
			this.batteryIcon.setImageResource(R.drawable.battery1);
		}
	}

	/**
	 * 根据当前音量更新声音图标
	 */
	public void updateVolume(int currentVolume, int maxVolume)
	{
		// Skipped when the view was not found. The thresholds use integer division: with max 15,
		// volume 10 and up shows three bars, 5 to 9 two, 1 to 4 one and 0 none; max 16 gives the
		// same cut-offs.
		if (soundIcon == null)
		{
			return;
		}
		if (currentVolume >= (maxVolume / 3) * 2)
		{
			soundIcon.setImageResource(R.drawable.sound_three);
		}
		else if (currentVolume >= maxVolume / 3)
		{
			soundIcon.setImageResource(R.drawable.sound_two);
		}
		else if (currentVolume > 0)
		{
			soundIcon.setImageResource(R.drawable.sound_one);
		}
		else
		{
			soundIcon.setImageResource(R.drawable.sound_zero);
		}
	}

	public void onDownloadStateLoaded(SdkDownloadBean sBean)
	{
		// A non-empty path starts an APK download and leaves the download entry untouched.
		// Otherwise a getProgress of 1 shows the entry, and any other value hides it and sets
		// downloadPending. A null bean is only logged.
		if (downloadView != null)
		{
			if (sBean == null)
			{
				LogInfo.log("playerdev", "--->>> sBean is null,set download status failed...");
			}
			else
			{
				if (sBean.getPath() != null && !"".equals(sBean.getPath()))
				{
					LogInfo.log("playerdev", "--->>> go to download apk..." + sBean.getPath());
					ApkDownloadAsyncTask.startDownload(playController.getActivity(), sBean.getPath(), null);
				}
				else
				{
					if (sBean.getProgress() == 1)
					{
						showDownload();
					}
					else
					{
						hideDownload();
						downloadPending = true;
					}
				}
			}
		}
	}

	public void setDownloadState(int state)
	{
		// State 0 enables the button, 2 disables it, and 1 leaves it as it was; any other value is
		// ignored.
		if (state == 0)
		{
			downloadIcon.setImageResource(R.drawable.play_controller_download);
			downloadText.setText("下载");
			downloadView.setOnClickListener(downloadClickListener);
		}
		else if (state == 1)
		{
			// 状态 1 不做处理
		}
		else if (state == 2)
		{
			downloadIcon.setImageResource(R.drawable.play_controller_download_disable);
			downloadText.setText("下载");
			downloadView.setOnClickListener(null);
		}
	}

	public void setFavoriteState(int state)
	{
		// State 0 lets a tap add a favorite, 1 lets it cancel one, and 2 shows a neutral icon with
		// no listener.
		if (state == 0)
		{
			favoriteIcon.setImageResource(R.drawable.play_controller_collect);
			favoriteView.setOnClickListener(collectClickListener);
		}
		else if (state == 1)
		{
			favoriteIcon.setImageResource(R.drawable.play_controller_collect_selected);
			favoriteView.setOnClickListener(cancelCollectClickListener);
		}
		else if (state == 2)
		{
			favoriteIcon.setImageResource(R.drawable.play_controller_collect_normal);
			favoriteView.setOnClickListener(null);
		}
	}

	public void onCurrentIndexChanged(int currentPathRank)
	{

	}

	public void setVolumeProgress(int maxVolume, int currentVolume)
	{
		// Max is set before progress so the seek bar does not clamp a value above the old max.
		// This change does not reach setVolume, because soundListener acts only on user input.
		soundSeekBar.setMax(maxVolume);
		soundSeekBar.setProgress(currentVolume);
		updateVolume(currentVolume, maxVolume);
	}

	public void updateTitleAndDownload(AlbumNew mAlbum, Video curVideo)
	{
		// With no video, the title is cleared and download disabled. Otherwise the left side first
		// follows downloadPending; without an album, the favorite state comes from the video id
		// and the left side is then made visible whatever downloadPending said.
		if (curVideo == null)
		{
			titleText.setText(null);
			downloadIcon.setImageResource(R.drawable.play_controller_download_disable);
			downloadView.setOnClickListener(null);
		}
		else
		{
			titleText.setText(curVideo.getName());
			if (curVideo.isVipOnly())
			{
				onCurrentIndexChanged(2);
			}
			else
			{
				onCurrentIndexChanged(0);
			}
			setLeftSideHidden(downloadPending);
			if (mAlbum == null)
			{
				if (LetvFunction.isCollected(curVideo.getVideoId()))
				{
					setFavoriteState(1);
				}
				else
				{
					setFavoriteState(0);
				}
				leftSide.setVisibility(View.VISIBLE);
			}
		}
	}

	public void updateAlbum(AlbumNew mAlbum)
	{
		// With no album, favorites are disabled; otherwise the introduction is bound and the
		// favorite state follows the album id. In both cases the left side follows
		// downloadPending.
		if (mAlbum == null)
		{
			setFavoriteState(2);
		}
		else
		{
			showIntroduction();
			if (LetvFunction.isCollected(mAlbum.getId()))
			{
				setFavoriteState(1);
			}
			else
			{
				setFavoriteState(0);
			}
		}
		setLeftSideHidden(downloadPending);
	}

	public void setLeftSideHidden(boolean hidden)
	{
		LogInfo.log("playerdev_local", "--->>>leftSide status: " + hidden);
		// INVISIBLE rather than GONE keeps the column's space in the layout.
		if (hidden)
		{
			leftSide.setVisibility(View.INVISIBLE);
		}
		else
		{
			leftSide.setVisibility(View.VISIBLE);
		}
	}

	private void resetHideTimer()
	{
		// Removing before posting keeps at most one hide pending, so each call restarts a full
		// three-second countdown; when disabled, nothing is scheduled.
		if (isEnabled())
		{
			hideHandler.removeMessages(1);
			hideHandler.sendEmptyMessageDelayed(1, 3000);
		}
	}

	private void cancelHideTimer()
	{
		// Runs regardless of the enabled state.
		hideHandler.removeMessages(1);
	}

	public void updateFavorite(AlbumNew mAlbum, Video curVideo, boolean isFavorite)
	{
		// Sets only the download state: 2 unless the video can download and isFavorite is true,
		// then 1 if it is already downloaded and 0 if not.
		if (curVideo.canDownload() && isFavorite)
		{
			if (LetvFunction.isDownloaded(curVideo.getVideoId()))
			{
				setDownloadState(1);
			}
			else
			{
				setDownloadState(0);
			}
		}
		else
		{
			setDownloadState(2);
		}
	}

	public void setRightSideFlag(boolean flag)
	{
		// The right side is hidden whatever the flag is; the flag is only stored in locked.
		locked = flag;
		rightSide.setVisibility(View.GONE);
	}

	public class RequestDownloadStateTask extends LetvHttpAsyncTask<SdkDownloadBean>
	{
		/**
		 * Fetches the SDK download configuration and hands the parsed bean to
		 * onDownloadStateLoaded.
		 */
		public RequestDownloadStateTask(Context context)
		{
			super(context);
		}

		@Override
		public LetvDataHull<SdkDownloadBean> requestData()
		{
			LetvDataHull<SdkDownloadBean> downDataHull = LetvHttpApi.getSdkConfig(0, new SdkDownloadParser());
			return downDataHull;
		}

		@Override
		public void onResult(int flag, SdkDownloadBean content)
		{
			// The flag is not checked; every result, null content included, ends in
			// onDownloadStateLoaded, which handles null.
			onDownloadStateLoaded(content);
		}
	}
}
