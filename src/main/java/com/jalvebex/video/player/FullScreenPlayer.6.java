package com.jalvebex.video.player;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasFloatView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.VerticalSeekBarVolumn;
import com.jalvebex.video.widget.barrage.Barrage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen player view: control bar, buffering and loading indicators, volume keys, battery and
 * clock, screen lock, barrage toggle, episode navigation and source switching.
 */
public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	private static final String TAG = "FullScreenPlayer";
	/**
	 * Message codes posted to handler. Each must stay distinct, because removeMessages clears
	 * pending posts by code.
	 */
	private static final int MSG_REFRESH = 1;
	private static final int MSG_STOPLOADING = 2;
	private static final int MSG_STARTLOADING = 3;
	private static final int MSG_HIDEVOLUME = 5;
	private static final int MSG_PLAYERROR = 8;
	private static final int MSG_BATTERY = 9;
	private static final int MSG_SHOWCPTIPS = 11;
	private static final int MSG_SHOWFLOATVIEW = 17;
	private static final int MSG_SHOWPERCENT = 18;
	private static final int MSG_REMOVEBARRAGE = 23;
	private static int controlHideDelay2 = 3000;
	private static int longHideDelay = 30000;
	private String title = "Title";//视频标题
	private long mStartTime = 0L;//视频的起始时间
	private AudioManager audioManager = null;
	protected long barrageDuration = Barrage.speeds[1];//弹幕速度
	protected int barrageDensity = Barrage.modes[1];//弹幕密度
	public VideoFileType videoFileType = VideoFileType.HTTP;
	private boolean controlBarShowing = false;
	private boolean mIsLocked = false;
	private ImageButton barrageButton = null;
	private ImageButton barrageEnableButton = null;
	private ImageButton playPauseButton = null;
	private MarqueeTextView titleView = null;
	private TextView totalTimeView = null;
	private TextView currentTimeView = null;
	private View bottomView = null;
	private View bottomBar = null;
	private View reviewView = null;
	private boolean bufferingUiVisible = false;//缓冲的显示
	private int batteryLevel = 0;//电量
	private int batteryIconId = -1;
	private boolean isLocked = false;
	private Button unlockButton = null;
	private Barrage barrageView = null; //弹幕窗口
	private boolean barrageEnabled = true;
	private KasCaptureView captureView = null;
	private LinearLayout bottomLayout = null;
	private KasFloatView floatView = null;
	private boolean floatViewShowing = true;
	private TopicItem topicItem = null;
	private int captureCount = 0;
	private KasListViewDialog mMoreDialog = null;
	private TextView legalView = null;
	private enum VideoFileType
	{
		NORMAL,
		HTTP,
		RTSP
	}

	private OtherSourceAdapter sourceAdapter;

	/** 更新播放按钮及播放暂停 */
	private void updatePlayButton(boolean play, boolean bufferEnd)
	{
		//若已播放，仍为初始播放按钮，则需置为暂停按钮
		KasLog.debug(TAG, "updatePlayButtonStatus:" + play);
		if (play)
		{
			if (null != playPauseButton)
			{
				playPauseButton.setImageResource(R.drawable.btn_pause);
			}
			if (null != pauseLayout)
			{
				pauseLayout.setVisibility(View.GONE);
			}
		}
		else
		{
			if (null != playPauseButton)
			{
				playPauseButton.setImageResource(R.drawable.btn_play);
			}
			if (null != pauseLayout)
			{
				if (bufferEnd)
				{
					pauseLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					pauseLayout.setVisibility(View.GONE);
				}
				// For channelType 48 or 49 the four action buttons in pauseLayout are always
				// hidden, on every non-playing update.
				if(channelType==49||channelType == 48)//隐藏一些按钮
				{
					pauseLayout.findViewById(R.id.iv_comment_now).setVisibility(View.GONE);
					pauseLayout.findViewById(R.id.iv_ding).setVisibility(View.GONE);
					pauseLayout.findViewById(R.id.iv_share).setVisibility(View.GONE);
					pauseLayout.findViewById(R.id.iv_cai).setVisibility(View.GONE);
				}
			}
		}
	}

	/** 更新 loading、buffering 状态 */
	private void setLoadingVisible(boolean visible)
	{
		if (visible)
		{
			findViewById(R.id.loadingview).setVisibility(View.VISIBLE);
			findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
			findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
		}
		else
		{
			findViewById(R.id.loadingview).setVisibility(View.GONE);
		}
	}
	private void setBufferingVisible(boolean visible)
	{
		KasLog.debug(TAG, "bufferingControlVisible:" + visible + " m_bStreamBufUIVisible = " + bufferingUiVisible);
		// While the loading view is visible, buffering requests are dropped and bufferingUiVisible
		// is left unchanged, so a later call can still apply them.
		boolean loading = (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE);
		//loading 时不需要显示buffer
		if (!loading)
		{
			if (bufferingUiVisible != visible)
			{
				if (visible)
				{
					findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
					// The percentage is shown only after the first successful prepare.
					// MSG_SHOWPERCENT is posted once here and removed when buffering hides.
					if (topicAdapter.hasPrepared)
					{//第一次播放时，不需要显示Buffering的百分比
						findViewById(R.id.LoadingPercent).setVisibility(View.VISIBLE);
						if (handler != null)
						{
							handler.sendEmptyMessage(MSG_SHOWPERCENT);
						}
					}
				}
				else
				{
					findViewById(R.id.LoadingProgressBar).setVisibility(View.GONE);
					findViewById(R.id.LoadingPercent).setVisibility(View.GONE);
					if (handler != null)
					{
						handler.removeMessages(MSG_SHOWPERCENT);
					}
				}
				bufferingUiVisible = visible;
			}
		}
	}

	/** 显示控制条 */
	private void setControlBarVisible(boolean visible)
	{
		KasLog.debug(TAG, "controlBarVisible:" + visible + " misCtrlBarShowing = " + controlBarShowing);
		// Does nothing when the requested state already holds, so repeated calls are cheap and
		// leave MSG_REFRESH alone.
		if (controlBarShowing != visible)
		{
			handler.removeMessages(MSG_REFRESH);
			if (visible)
			{
				// While loading, showing the bar is refused and controlControlBarShowing is kept
				// false, so the next show request is not skipped by the equality check.
				if (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE)
				{
					bottomView.setVisibility(View.GONE);
					bottomBar.setVisibility(View.GONE);
					if (null != reviewView)
					{
						reviewView.setVisibility(View.GONE);
					}
					controlBarShowing = false;
					return;
				}
				bottomView.setVisibility(View.VISIBLE);
				// A visible review view takes the bottom bar's place. Only bottomView is shown
				// then.
				if (null != reviewView && reviewView.getVisibility() == View.VISIBLE)
				{
					bottomBar.setVisibility(View.GONE);
				}
				else
				{
					bottomBar.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				bottomView.setVisibility(View.GONE);
				bottomBar.setVisibility(View.GONE);
			}
			controlBarShowing = visible;
		}
	}

	@Override
	protected void updateProgress()
	{
		if (mIsLocked)
		{
			return;
		}
		if (userSeeking)
		{
			return;
		}

		int position = 0;
		int duration = 0;
		try
		{
			if (player != null)
			{
				position = player.getCurrentPosition();
				duration = player.getDuration();
			}

			// Requiring more than 1000 ms keeps duration / 1000 at least 1, so the division below
			// cannot divide by zero.
			if (duration > 1000)
			{
				// Progress is on a 0..1000 scale. For example, position 30000 and duration 120000
				// give 30000 / 120 = 250.
				int progress = position / (duration / 1000);
				playProgress.setProgress(progress);
				totalTimeView.setText(KasUtil.formatTime(player.getDuration(), false));
				currentTimeView.setText(KasUtil.formatTime(position, false));
			}
		}
		catch (NullPointerException e)
		{
		}
	}

	private void setSecondaryProgressPercent(int percent)
	{
		// Converts a percent to the same 0..1000 scale as the main progress. For example, 45
		// becomes 450.
		playProgress.setSecondaryProgress((percent * 1000) / 100);
	}

	@Override
	protected void onPlayUriChanged()
	{
		// The isStarting guard drops repeat calls until onPrepared clears it. playUri resets it
		// first so a new URI always gets through.
		if (!topicAdapter.isStarting)
		{
			setBufferingVisible(true);
			topicAdapter.isStarting = true;
			topicAdapter.playFinished = false;
			if (handler != null)
			{
				if (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE)
				{
					// While legalView is shown, the start is posted 2500 ms late. Otherwise it is
					// posted at once.
					if (legalView.getVisibility() == View.VISIBLE)
					{
						handler.sendEmptyMessageDelayed(MSG_STARTLOADING, 2500);
					}
					else
					{
						//防止LOADING不消失
						handler.sendEmptyMessage(MSG_STARTLOADING);
					}
				}
				else
				{
					handler.sendEmptyMessage(MSG_STARTLOADING);
				}
			}
		}
	}

	@Override
	public void onPlayStart()
	{
		KasLog.debug(TAG, "onBufferingStart");
		setBufferingVisible(true);
		if (handler != null)
		{
			handler.removeMessages(MSG_REFRESH);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		updatePlayButton(false,false);

		// Assumes getCurrentIndex is a valid index into topicItem.playItems. An out-of-range index
		// throws.
		TopicPlayItem playItem = topicItem.playItems.get(topicAdapter.getCurrentIndex());
		if (videoFileType == VideoFileType.HTTP && playItem != null)
		{
			kasAnalyse.startBuffering(playItem.videoId, sourceTag);
		}
	}

	@Override
	public void onPrepared(boolean isSupported)
	{
		// An unsupported stream posts one MSG_PLAYERROR. Earlier pending ones are removed first,
		// so only one is queued.
		prepared = isSupported;
		if (isSupported)
		{
			showLoadingView(false,false);
			barrageEnableButton.setVisibility(View.GONE);
			setControlBarVisible(false);
			setBufferingVisible(false);
			updatePlayButton(true,false);
			//播放成功
			topicAdapter.isStarting = false;
			topicAdapter.hasPrepared = true;
		}
		else
		{
			if (handler != null)
			{
				handler.removeMessages(MSG_PLAYERROR);
				handler.sendEmptyMessage(MSG_PLAYERROR);
			}
		}
	}

	@Override
	public void onPlayStop()
	{
		showLoadingView(false, false);
		if (player != null)
		{
			if(player.isPlaying())
			{
				setBufferingVisible(false);
			}
			// The pause layout is shown only when the player reports paused. A stop without pause
			// keeps it hidden.
			updatePlayButton(player.isPlaying(), player.isPaused());
		}
		else
		{
			updatePlayButton(true,false);
		}
		if (handler != null)
		{
			handler.removeMessages(MSG_STOPLOADING);
			handler.sendEmptyMessage(MSG_STOPLOADING);
		}
		TopicPlayItem playItem = topicItem.playItems.get(topicAdapter.getCurrentIndex());
		if (videoFileType == VideoFileType.HTTP && playItem != null)
		{
			kasAnalyse.endBuffering();
		}
	}

	/**
	 * Clamps to the 0..10 seek bar range before scaling.
	 */
	private int volumeToStreamIndex(int progress)
	{
		if (progress <= 0)//为0
		{
			progress = 0;
		}
		else if (progress >= 10)
		{
			progress = 10;
		}
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Maps 0..10 onto the device's music stream range, truncating. For example, max 15 and
		// progress 7 give 105 / 10 = 10.
		int index = (maxVolume * progress) / 10;
		KasLog.debug(TAG, "progress:" + progress + " index:" + index);
		return index;
	}
	/** 设置静音图标 */
	private void updateMuteIcon(boolean isMute)
	{
		if (isMute)
		{
			findViewById(R.id.flag_volumn).setBackgroundResource(R.drawable.mute);
		}
		else
		{
			findViewById(R.id.flag_volumn).setBackgroundResource(R.drawable.volumn);
		}
	}
	private void onBatteryChanged(Intent intent)
	{
		String action = intent.getAction();
		if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED))
		{
			batteryLevel = intent.getIntExtra("level", 0);
			// A nonzero "plugged" extra always selects the charging icon, whatever the level.
			if (intent.getIntExtra("plugged", 0) != 0)
			{
				batteryIconId = R.drawable.battery_charging;
			}
			else if (batteryLevel > 89)
			{
				batteryIconId = R.drawable.battery5;
			}
			else if (batteryLevel > 49)
			{
				batteryIconId = R.drawable.battery4;
			}
			else if (batteryLevel > 29)
			{
				batteryIconId = R.drawable.battery3;
			}
			else if (batteryLevel > 14)
			{
				batteryIconId = R.drawable.battery2;
			}
			else
			{
				batteryIconId = R.drawable.battery1;
			}
			// The refresh is posted only once bottomBar exists, since updateBatteryView looks up
			// views inside it.
			if (null != bottomBar)
			{
				handler.sendEmptyMessage(MSG_BATTERY);
			}
			KasLog.info("BatteryReceiver", "######Current Battery=" + batteryLevel + "% imgid=" + batteryIconId);
		}
	}

	/** 更新电池图标和时间 */
	private void updateBatteryView()
	{
		ImageView iv = (ImageView) findViewById(R.id.ivbattery);
		iv.setImageResource(batteryIconId);

		TextView tv = (TextView) findViewById(R.id.systime_battery);
		tv.setText(currentTimeText());
	}


	private String currentTimeText()
	{
		// 24-hour clock, for example "21:05".
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String timeCurrent = format.format(new Date(System.currentTimeMillis()));
		return timeCurrent;
	}


	private void resetStatusPanel()
	{
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean processed = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				hideVolumeControl(false);
				int volume = ((VerticalSeekBarVolumn) findViewById(R.id.volumn_seekbar)).getProgress();
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					volume--;
				}
				else
				{
					volume++;
				}
				// Keeps the key-driven volume inside the seek bar's 0..10 range.
				if (volume <= 0)
				{
					volume = 0;
				}
				else if (volume > 10)
				{
					volume = 10;
				}
				((VerticalSeekBarVolumn) findViewById(R.id.volumn_seekbar)).setProgress(volume);
				// Removing first restarts the 2000 ms hide timer on every key press.
				handler.removeMessages(MSG_HIDEVOLUME);
				handler.sendEmptyMessageDelayed(MSG_HIDEVOLUME, 2000);
				processed = true;
				break;

			case KeyEvent.KEYCODE_MENU:
				processed = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// When locked, Back is consumed. The unlock button reappears only if captureCount
				// is 0, and the tips are rescheduled after controlHideDelay2 (3000 ms).
				if (isLocked)
				{
					if (captureCount == 0)
					{
						unlockButton.setVisibility(View.VISIBLE);
					}
					handler.removeMessages(MSG_SHOWCPTIPS);
					handler.sendEmptyMessageDelayed(MSG_SHOWCPTIPS, controlHideDelay2);
					processed = true;
				}
				else if(null!=reviewView&&reviewView.getVisibility()==View.VISIBLE)
				{
					reviewView.setVisibility(View.GONE);
					if(captureView!=null&&captureView.getVisibility()==View.VISIBLE)
					{
						barrageEnableButton.setVisibility(View.GONE);
					}
					else
					{
						barrageEnableButton.setVisibility(View.VISIBLE);
					}
					bottomBar.setVisibility(bottomView.getVisibility());
					startPlayback(hasSensor);
					processed = true;
				}
				else
				{
					releaseP2P2(false);
					processed=true;
				}
				break;
			case KeyEvent.KEYCODE_CAMERA:
				// The capture view is created on first use. A press while it is hidden only
				// refreshes it; a press while it is visible takes the screenshot.
				if (captureView == null)
				{
					initCaptureView();
				}
				if (captureView != null)
				{
					if (captureView.getVisibility() == View.VISIBLE)
					{
						captureScreenshot();
					}
					else
					{
						captureView.refresh();
					}
					processed = true;
				}
				break;
		}
		return processed;
	}
	/**
	 * 屏幕锁定/解锁
	 * 
	 * @param forceLock
	 *            锁定时不显示解锁按钮
	 */
	private void toggleScreenLock(boolean forceLock)
	{
		// Locking is ignored until the first item has prepared.
		if (topicAdapter.hasPrepared)
		{
			if (isLocked)
			{
				showHint(getResources().getString(R.string.STR_VP_SCREEN_UNLOCK), true);
				unlockButton.setVisibility(View.GONE);
				handler.removeMessages(MSG_SHOWCPTIPS);
				playProgress.setEnabled(true);
				if(null!=barrageEnableButton&&barrageEnableButton.isEnabled())
				{
					barrageEnableButton.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				showHint(getResources().getString(R.string.STR_VP_SCREEN_LOCK), true);
				if (forceLock)
				{
					unlockButton.setVisibility(View.GONE);
				}
				else
				{
					unlockButton.setVisibility(View.VISIBLE);
				}
				handler.removeMessages(MSG_SHOWCPTIPS);
				handler.sendEmptyMessageDelayed(MSG_SHOWCPTIPS, controlHideDelay2);
				playProgress.setEnabled(false);
				if(null!=barrageEnableButton)
				{
					barrageEnableButton.setVisibility(View.GONE);
				}
				if(null!=captureView) captureView.setVisibility(View.GONE);
				if(null!=bottomLayout) bottomLayout.setVisibility(View.GONE);
			}
			isLocked = !isLocked;
			if (isLocked) kasAnalyse.reportPlayLock();
			if (topicAdapter != null && topicAdapter.getPlayerControl() != null)
			{
				// Player controls stay disabled while locked or in directSourceMode, so unlocking
				// alone does not re-enable them in that mode.
				topicAdapter.getPlayerControl().setControlsDisabled(isLocked||directSourceMode);
			}
		}
	}
	/** 弹幕开关 */
	private void toggleBarrage()
	{
		// The feedback value is "0" when the barrage becomes enabled and "1" when it becomes
		// disabled.
		barrageEnabled = !barrageEnabled;
		SNSManager.getInstance().sendDetailedFeedback(0, 0, null, "101", barrageEnabled ? "0" : "1", null, null, null, null, null);
		if (barrageEnabled)
		{
			barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
			barrageEnableButton.setVisibility(View.VISIBLE);
		}
		else
		{
			barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
			barrageEnableButton.setVisibility(View.GONE);
			
		}
		if (null != barrageView)
		{
			// Visibility is set only when enabling. When disabling, the view is reset and removal
			// is left to MSG_REMOVEBARRAGE.
			if (barrageEnabled)
			{
				barrageView.setVisibility(barrageEnabled ? View.VISIBLE : View.GONE);
			}
			barrageView.reset();
			if (!barrageEnabled)
			{
				handler.sendEmptyMessage(MSG_REMOVEBARRAGE);
			}
		}
		showHint(getResources().getString(barrageEnabled ? R.string.STR_VP_BARRAGE_OPEN : R.string.STR_VP_BARRAGE_CLOSE), true);
	}
	//切换浮动窗显示
	final void toggleFloatView()
	{
		floatViewShowing = !floatViewShowing;// 每次点击后状态改变
		if (floatViewShowing)
		{
			handler.sendEmptyMessage(MSG_SHOWFLOATVIEW);
		}
		else
		{
			hideFloatView();
		}
	}
	//显示浮动窗
	private void showFloatMessage(String content)
	{
		if (null == floatView)
		{
			floatView = new KasFloatView(context, new KasFloatView.onCloseListener()
			{
				@Override
				public void onClose()
				{
					hideFloatView();
				}
			});
		}
		// One float view is created lazily and reused. If already shown, only its content changes.
		if (floatView.isShowing())
		{
			floatView.setContent(content);
		}
		else
		{
			floatView.show(content);
		}
		floatViewShowing = true;
	}
	//隐藏浮动窗
	private void hideFloatView()
	{
		if (null != floatView)
		{
			floatView.hide();
			floatViewShowing = false;
		}
	}
	/** 播放上一集 */
	private void playPrevious()
	{
		// History is saved before the index check, so it is saved even at the first item.
		saveHistory();//保存历史
		int voteIndex = topicAdapter.getCurrentIndex();
		if (voteIndex > 0)
		{
			voteIndex--;
			topicAdapter.setCurrentIndex(voteIndex);
			onPlayStateChanged(2);
			pauseLayout.setVisibility(View.GONE);
			updateControls();
			TopicPlayItem item = topicItem.playItems.get(voteIndex);
			title = item.title;
			titleView.setText(title);
			if (null != barrageView)
			{
				barrageView.loadBarrage(String.valueOf(item.id), item.barrageId);
			}
			playTopicItem(item);
		}
	}
	/** 播放下一集 */
	private void playNext()
	{
		saveHistory();
		int voteIndex = topicAdapter.getCurrentIndex();
		// At the last item, or with a negative index, playback stops and the adapter is told the
		// playlist ended.
		if (voteIndex >=0 &&voteIndex < topicItem.playItems.size() - 1)
		{
			voteIndex++;
			topicAdapter.setCurrentIndex(voteIndex);
			onPlayStateChanged(2);
			pauseLayout.setVisibility(View.GONE);
			updateControls();
			TopicPlayItem item = topicItem.playItems.get(voteIndex);
			title = item.title;
			titleView.setText(title);
			if (null != barrageView)
			{
				barrageView.loadBarrage(String.valueOf(item.id), item.barrageId);
			}
			playTopicItem(item);
		}
		else
		{
			player.stop();
			if (topicAdapter != null)
			{
				topicAdapter.onPlaylistEnd();
			}
		}
	}

	@Override
	protected void playTopicItem(TopicPlayItem item)
	{
		if (item != null)
		{
			setBufferingVisible(true);
			showLoadingView(true,true);
			super.playTopicItem(item);
		}
	}

	/**
	 * A null uri keeps the previous playingUri.
	 */
	private void playUri(Uri uri)
	{
		if (uri != null)
		{
			playingUri = uri;
		}

		// Both flags must be cleared before onPlayUriChanged, or its isStarting guard would drop
		// the start.
		topicAdapter.isStarting = false;
		topicAdapter.hasPrepared = false;
		mStartTime = prePosition;
		onPlayUriChanged();
	}

	/** 切换播放源选择窗 */
	final void showSourceDialog()
	{
		hideFloatView();
		ArrayList<String> moreData = new ArrayList<String>();
		int sourceSize = sourceAdapter.getCount();
		int j = 0;
		for (int i = 0; i < sourceSize; i++)
		{
			SourceInfo item = (SourceInfo) sourceAdapter.getItem(i);
			moreData.add(context.getString(KasUtil.getSourceNameId(item.sourceType)) + " " + item.name);
			// Preselects the last source whose name occurs in the title. It stays 0 when none
			// match.
			if (title.contains(item.name))
			{
				j = i;
			}
		}
		// The dialog and its listeners are created once and reused. Only data, width and selection
		// are refreshed each time.
		if (null == mMoreDialog)
		{
			mMoreDialog = new KasListViewDialog(context);
			mMoreDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
			{
				@Override
				public void onItemClick(DialogInterface dialog, View view, int position)
				{
					dialog.dismiss();
					selectSource(position);
				}
			});
			mMoreDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener()
			{
				@Override
				public void onCheckBoxClick(DialogInterface dialog, View v, int position, boolean isChecked)
				{
					dialog.dismiss();
					if (null != sourceAdapter && sourceAdapter.getCount() > position)
					{
						selectSource(position);
					}
				}
			});
		}
		// The dialog is half the video width.
		mMoreDialog.setDialogWidth((videoWidth >> 1));
		mMoreDialog.setSelectedPosition(j);
		mMoreDialog.setFolderNames(moreData, 0);
		mMoreDialog.setTitle(context.getString(R.string.STR_MENU_SOURCES));
		mMoreDialog.show();
	}
	/** 切换不同的播放源 */
	private void switchSource(int index, String quality)
	{
		// A null quality changes nothing.
		if (quality != null)
		{
			if (directSourceMode)
			{
				selectSourceTag(quality);
				SharedPreference_Manager.getInstance().lastSourceTag = sourceTag;
				SharedPreference_Manager.getInstance().save();
			}
			else
			{
				// Switching needs at least two sources and an index within range.
				if (videoInfo != null && videoInfo.sources.size() > 1 && index < videoInfo.sources.size())
				{
					VideoInfo.VideoSource source = videoInfo.sources.get(index);
					//如果相同，则不进行切换
					if (!sourceTag.equals(quality))
					{
						selectSourceTag(quality);
						SharedPreference_Manager.getInstance().lastSourceTag = sourceTag;
						SharedPreference_Manager.getInstance().save();
						final TopicItem topicItem = topicAdapter.getTopicItem();
						final int voteIndex = topicAdapter.getCurrentIndex();
						if(topicItem!=null&&voteIndex>=0&&voteIndex<topicItem.playItems.size())
						{
						final TopicPlayItem playItem = topicItem.playItems.get(voteIndex);
						String type = getSourceType(playItem);
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseId(playItem.id), 0, playItem.videoId, "1", "100", null,channelItem == null ? null : channelItem.id,topicItem.id,type,quality);
						}
						ArrayList<String> list = null;
						// The candidate list is allocated only in debug mode. That path replays
						// via playHttp2 with a VideoInfo built from the chosen source; otherwise
						// the parsed URL is played.
						if (KasGlobalDef.debugEnabled) list = new ArrayList<String>();
						String url = KasXMLParser.getPlayUrlFromSource(source, list, null);
						if (url != null)
						{
							if (KasGlobalDef.debugEnabled)
							{
								if(topicItem!=null&&voteIndex>=0&&voteIndex<topicItem.playItems.size())
								{
								topicAdapter.isStarting = false;
								topicAdapter.hasPrepared = false;
								mStartTime = prePosition;
								VideoInfo info = new VideoInfo();
								info.site = source.site;
								info.format = source.format;
								info.link = source.link;
								info.extras = videoInfo.extras;
								playHttp2(topicItem.playItems.get(voteIndex), list, info, true);
								}
							}
							else
							{
								playUri(Uri.parse(url));
							}
						}
					}
				}
			}
		}
	}
}
