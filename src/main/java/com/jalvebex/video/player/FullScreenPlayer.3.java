package com.jalvebex.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.events.EventManager;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.VerticalSeekBarVolumn;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import com.jalvebex.video.widget.barrage.emoji.EmojiViewPager;

/**
 * 全屏显示播放器
 */
public class FullScreenPlayer  extends PlayerViewBase implements View.OnClickListener,View.OnLongClickListener,
		View.OnTouchListener,SeekBar.OnSeekBarChangeListener,RecognizerDialogListener,HttpThumbnailViewDispRunnable.IDispThumbnail
{
	/*播放视频的类型*/
	private enum VideoFileType {NORMAL,HTTP,RTSP}
	public VideoFileType videoFileType = VideoFileType.HTTP;
	
	private ImageButton barrageEnableButton = null;
	private TextView currentTimeView = null;
	private TextView totalTimeView =null;
	private int bufferingPercent = 0;           //播放缓冲的百分比
	private View bottomView = null;             //底部控制条
	private View bottomBar = null;
	private View reviewView = null;            //评论控件
	private boolean isLocked = false;           //是否锁屏
	private Button unlockButton = null;
	
	private float brightness = 0;
	private EditText reviewEditText = null;
	/*评论*/
	private String reviewText = null;
	private int commentType = 0;
	
	private KasEditorDialog editorDialog = null;
	
	/**
	 * These are index-1 defaults until loadBarrageSettings replaces them from preferences.
	 */
	protected long barrageDuration = Barrage.speeds[1];
	protected int barrageDensity = Barrage.modes[1];
	private Barrage barrageView = null;
	private boolean barrageEnabled = true;
	private KasCaptureView captureView = null;
	private View mMaskView = null;
	private float mSpeedRatio = 0;
	private TopicItem topicItem = null;
	
	private int captureCount = 0;
	private BarrageSettingPop barrageSettingPop = null;
	private EmojiViewPager emojiPager = null;
	
	/**
	 * This is the delay in ms before message 1 is sent after playback is set up.
	 */
	private static int autoHideDelay = 5000;
	private static int controlHideDelay = 3000;
	/**
	 * This is the delay in ms before the unlock button hides again.
	 */
	private static int controlHideDelay2 = 3000;     //锁屏按钮自动隐藏时间
	private static int longHideDelay = 30000;
	
	private String title = "Title";
	
	private long mStartTime = 0;
	
	/*亮度调节，保存window和params*/
	private Window window = null;
	private WindowManager.LayoutParams windowParams = null;
	
	/*音量控制，保存audioManager*/
	private AudioManager audioManager = null;
	/**
	 * This holds an entry of Barrage.textSizes, and onTextSizeChanged writes here too.
	 */
	private String barrageColor = Barrage.textSizes[1];
	/**
	 * This holds an entry of Barrage.colors, and onColorChanged writes here too.
	 */
	private String barrageSpeed = Barrage.colors[0];
	
	private class BrightnessOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener{
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
				
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			KasLog.error("FullScreenPlayer","progress:"+progress);
			// Progress maps to brightness in tenths, e.g. 7 gives 0.7. The result is clamped to
			// 0.05..1, so 0 gives 0.05 and the screen never goes fully dark.
			brightness = progress / 10.0f;
			
			if(brightness < 0.05f)
				brightness = 0.05f;
			else if(brightness > 1)
				brightness = 1f;
			
			windowParams.screenBrightness = brightness;  
			// Changing windowParams alone has no effect. The window only applies the new
			// brightness once the params are set back.
			window.setAttributes(windowParams);
		}
		
	}
	
	private class VloumnOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener{
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
				
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) 
		{

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			// Flag 0 changes the music stream volume without showing the system volume panel or
			// playing a sound.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToStreamIndex(progress), 0);
			updateMuteIcon(progress <= 0);
		}
		
	}
    
	public FullScreenPlayer(Context context){
		super(context);
		// context must be set before init(), which reads this.context throughout.
		this.context = context;
		init(context);
	}
	
	/**
	 * 初始化，解析xml文件
	 * @param context
	 */
	private void init(Context context)
	{
		KasLog.debug("FullScreenPlayer", "FullScreenPlayer init");
		super.initConfig();
		
		// Inflating with attachToRoot true makes the layout children of this view. Every later
		// findViewById here depends on this.
		LayoutInflater.from(this.context).inflate(R.layout.fullscreenplayer, this, true);
		/*加载播放器*/
		player = PlayEngineMgr.getInstance(this.context).getPlayer();
		player.setCallback(this); 
		lastUrl = MsgManager.getInstance().addCallback(this);		
		
		// The event manager is created lazily on the shared config object and reused by later
		// instances.
		if(KasConfigManager.getInstance().eventManager == null)
			KasConfigManager.getInstance().eventManager = new EventManager();
		//启动事件监听器
		KasConfigManager.getInstance().eventManager.startEvent(this.context, 4);
		videoOffset = SharedPreference_Manager.getInstance().getPlayOffset();
		barrageEnabled = SharedPreference_Manager.getInstance().barrageEnabled;
		videoFileType = VideoFileType.HTTP;
		updateScreenSize();
		updateTouchAreas();
		loadBarrageTexts();
		
		topicAdapter = PlayEngineMgr.getInstance(this.context).getTopicAdapter();
		channelType = topicAdapter.getChannelType();
		topicItem = topicAdapter.getTopicItem();
		sensorManager = topicAdapter.getSensorManager();
		sensorListener = topicAdapter.getSensorListener();
		channelItem = topicAdapter.getChannelItem();
		shareHelper = topicAdapter.getShareHelper();
		int currentPlayPosition = topicAdapter.getPlayIndex();
		// An index past the end of players is reset to 0, both here and in the adapter. players
		// must not be empty, or get(0) fails.
		if(currentPlayPosition >= topicItem.players.size())
		{
			currentPlayPosition = 0;
			topicAdapter.setPlayIndex(0);
		}
		title = topicItem.players.get(currentPlayPosition).title;
		validSource = hasValidSource(topicItem.players.get(currentPlayPosition));
		// A separate player is created only for a valid source whose engine is neither TYPE_SOHU
		// nor TYPE_DEF.
		if(validSource && player.getPlayerType() != Player_Base.PlayerType.TYPE_SOHU && player.getPlayerType() != Player_Base.PlayerType.TYPE_DEF){
			createPlayer();
		}
		createSurfaceLayout(validSource);
		//加载弹幕设置
		loadBarrageSettings();
		
		findViews();
		updateProgress();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);  
		VerticalSeekBarVolumn mSeekBar = (VerticalSeekBarVolumn) this.findViewById(R.id.volumn_seekbar);
		mSeekBar.setOnVerticalSeekBarChangeListener(new VloumnOnSeekBarChangeListener());
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		// 设置音量：
		mSeekBar.setProgress(volumeToProgress(currentVolume));
		updateMuteIcon(volumeToProgress(currentVolume) <= 0);
		//获取系统的亮度和window和window的参数!
		window = ((Activity)this.context).getWindow();
		windowParams = window.getAttributes();
		// This keeps the window's brightness as it was before the saved brightness is applied
		// below.
		mSpeedRatio = windowParams.screenBrightness;

		windowParams.screenBrightness = SharedPreference_Manager.getInstance().getBrightness(this.context);
		// A stored value under 0.05, negative included, falls back to 0.5 instead of being used as
		// is.
		if(windowParams.screenBrightness < 0.05f)
			windowParams.screenBrightness = 0.5f;
		brightness = windowParams.screenBrightness;
		VerticalSeekBarVolumn mSeekBarBright = (VerticalSeekBarVolumn) this.findViewById(R.id.brightness_seekbar);
		mSeekBarBright.setOnVerticalSeekBarChangeListener(new BrightnessOnSeekBarChangeListener());
		// The seek bar works in tenths of brightness, so 0.5 becomes 5. The cast truncates, so
		// 0.75 becomes 7.
		mSeekBarBright.setProgress((int)(10 * windowParams.screenBrightness));
		
		gestureDetector = new GestureDetector(this.context,new MyOnGestureListener());

		setLoadingVisible(false);
		// If the engine is still buffering, playback is not restarted. Instead, message 20 is
		// posted to check again after 200 ms.
		if(player.isBuffering())
		{
			setBufferingVisible(true);
			handler.sendEmptyMessageDelayed(20, 200);
			
		}else{
			topicAdapter.ignoreFullScreen = false;
			this.playTopicItem(topicItem.players.get(currentPlayPosition));
		}
		updateControls();
		silent = false;
		bindActionButtons();
		updateSkipButtons(validSource);
		shareToSns();
	}

	private void loadBarrageTexts() {
		SharedPreference_Manager spm = SharedPreference_Manager.getInstance();  
		// Stored indices must lie within the Barrage arrays, or the lookup throws.
		barrageSpeed = Barrage.colors[spm.getBarrageColorIndex()];
		barrageColor = Barrage.textSizes[spm.getBarrageTextSizeIndex()];
	}

	//播放器状态回调函数
	/**
	 * OnBufferChanged接口，通知调用者播放的缓存百分比
	 * @param bufferingPos		缓存百分比
	 */
	@Override
	public void onBufferChanged(int bufferingPos) { 
		// The bar is only repainted when the percentage actually changes.
		if(bufferingPos != bufferingPercent)
		{
			bufferingPercent = bufferingPos;
			KasLog.info("FullScreenPlayer","OnBufferingback:"+bufferingPercent);
			setSecondaryProgressPercent(bufferingPercent);
		}
	}
	
	/**
	 * OnError接口，对播放器的出错进行回调
	 * @param errorCode		出错原因
	 */
	@Override
	public void onError(KasGlobalDef.VideoPlayerError errorCode) 
	{
		KasLog.error("FullScreenPlayer","OnErrorAppeared ="+errorCode);
		// The adapter flags are cleared before moving on, so the next item starts from a
		// not-prepared state.
		topicAdapter.isPlaying = false;
		topicAdapter.isPrepared = false;
		topicAdapter.ignoreFullScreen = false;
		reportPlayerError(errorCode);
		View v = findViewById(R.id.loadingview);
		if(v.getVisibility() == View.VISIBLE)
			setLoadingVisible(false);
		setBufferingVisible(false);
		playNext();
	}
   
	@Override
	protected void onPlayFinished()
	{
		if (playProgress != null) 
		{
			KasLog.verbose("FullScreenPlayer", "m_ProgressBar set progress 0 ");
			playProgress.setProgress(0);
			playProgress.setSecondaryProgress(0);
			playProgress.setEnabled(false);
			if (surfaceView != null) 
			{
				if (currentTimeView != null) 
				{
					currentTimeView.setText("00:00");
					totalTimeView.setText("00:00");
				} 
			}
		}
		playNext();
	}

	@Override
	protected void onPlayPaused()
	{
		setSecondaryProgressPercent(0);
		if (playProgress != null) 
		{
			KasLog.verbose("FullScreenPlayer", "m_ProgressBar set progress 0 ");
			playProgress.setProgress(0);
			playProgress.setSecondaryProgress(0);
			playProgress.setEnabled(false);
			if (player != null) {
				if (currentTimeView != null) {
					currentTimeView.setText("00:00");
					totalTimeView.setText("00:00");
				} 
			}
		}
		if(handler != null)
		{
			// These cancel the timers that setupPlayback schedules (2, 12 and 1), so the control
			// bar stays shown while paused.
			handler.removeMessages(2);
			handler.removeMessages(12);
			handler.removeMessages(1);
			setControlBarVisible(true);
		}
		if (player != null ) {
			player.onPlayEnd();
		}
		updatePlayButton(false, true);
		// A pause always leaves the screen unlocked. The pending unlock-button hide (message 11)
		// is cancelled and the button is hidden.
		isLocked = false;
		updateBarrageButton();
		hideHint();
		handler.removeMessages(11);
		if (unlockButton != null)
			unlockButton.setVisibility(View.GONE);
	}
	
    final void showBarrageSettings() {
		// The popup is built once and reused. Its listener writes straight into the barrage fields
		// used by later barrages.
		if (this.barrageSettingPop == null) {
			this.barrageSettingPop = new BarrageSettingPop(this.context, new BarrageSettingPop.IBarrageSettingChangedListener(){
				@Override
				public void onTextSizeChanged(String size) {
					barrageColor = size;
				}
				@Override
				public void onColorChanged(String color) {
					barrageSpeed = color;
				}
				@Override
				public void onDelayChanged(long delay) {
					barrageDuration = delay;
				}
				@Override
				public void onModeChanged(int mode) {
					barrageDensity = mode;
				}
			});
		}
		setControlBarVisible(false);
		this.barrageSettingPop.show(this, true);
	}

	
    private void setupPlayback() {
		VideoNode video = buildVideoNode();
		if (video != null)
			prePosition = (int) KasUtil.getSavedPosition(video);
		
		// A saved position is kept only when it equals the player's current position. Otherwise a
		// valid source restarts from 0, and an invalid one continues from wherever the player
		// already is.
		if(prePosition != player.getCurrentPosition())
		{
			if(validSource)
			{
				prePosition = 0;
			}
			else
			{
				prePosition = player.getCurrentPosition();
			}
		}
		showLoadingView(false, true);
		topicAdapter.isPlaying = false;
		topicAdapter.isPrepared = true;
		totalTimeView.setText(KasUtil.formatTime(prePosition, false));
		if(this.videoFileType != VideoFileType.RTSP && player.getBufferPercent() > 0)
		{
			// dragScale is the smaller of getBufferPercent() and the configured max seek time
			// turned into milliseconds. For example, 90000 and a 60 second limit give 60000. RTSP
			// sources, and players that report 0, get no seek bar at all.
			dragScale = Math.min(player.getBufferPercent(), KasUtil.toSeconds(SharedPreference_Manager.getInstance().getMaxSeekTime()) * 1000);
			playProgress.setEnabled(true);
			findViewById(R.id.rl_seekbar).setVisibility(View.VISIBLE);
		}
		else
		{
			dragScale = 0;
			findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
		}
		startPlayback(this.sourceTag);
		if(!silent)
		{
			int bufferPercent = player.getBufferPercent();
			// The resume seek runs only when mStartTime lies strictly between 0 and
			// getBufferPercent(). It is then cleared, so it runs once.
			if (mStartTime > 0 && bufferPercent > 0 && mStartTime < bufferPercent)
			{//返回上次播放的时间(进度)
				kasAnalyse.setEnabled(true);
				player.seekTo((int)mStartTime);
				mStartTime = 0;
			}
			// Without a sensor, each timer message is removed before it is posted so that repeated
			// prepares never queue duplicates. Message 1 fires after autoHideDelay, which is 5000
			// ms.
			if(!this.hasSensor)
			{
				onSurfaceChanged();		
				if(!this.player.isPlaying())
					this.player.pause();
				mStartTime = 0;
				updatePlayButton(true, false);
				if (this.handler != null)
				{
					this.handler.removeMessages(2);
					this.handler.sendEmptyMessageDelayed(2, 200);
					this.handler.removeMessages(12);
					this.handler.sendEmptyMessageDelayed(12, 1000);
					this.handler.removeMessages(1);
					this.handler.sendEmptyMessageDelayed(1, autoHideDelay);
				}
			}
			else
			{
				if(this.player.isPlaying())
					this.player.stop();
				
				updatePlayButton(false, true);
			}
			this.setBufferingVisible(false);
			this.setControlBarVisible(true);
			this.updateControls();
		}
		else
		{
			// In silent mode, none of the playback UI is touched and the item is marked as not
			// prepared.
			topicAdapter.isPrepared = false;
		}
		// The barrage button stays hidden while the capture or review panel is open.
		if (this.barrageEnableButton.isEnabled()) {
			if ((captureView != null && captureView.getVisibility() == View.VISIBLE)
					|| (reviewView != null && reviewView.getVisibility() == View.VISIBLE))
				this.barrageEnableButton.setVisibility(View.GONE);
			else
				this.barrageEnableButton.setVisibility(View.VISIBLE);
		}
	}

    /**
     * 加载弹幕设置
     */
	private void loadBarrageSettings() {
		SharedPreference_Manager preference = SharedPreference_Manager.getInstance();
		barrageSpeed = Barrage.colors[preference.getBarrageColorIndex()];
		barrageColor = Barrage.textSizes[preference.getBarrageTextSizeIndex()];
		barrageDuration = Barrage.speeds[preference.getBarrageSpeedIndex()];
		barrageDensity = Barrage.modes[preference.getBarrageModeIndex()];
		// This needs the layout to be inflated already, which init does before calling here.
		barrageView = (Barrage) findViewById(R.id.vp_barrage);
	}
	
    @Override
    public void onClick(View v) {  
    	if (isLocked) {
    		switch (v.getId()) {
    		case R.id.btn_lockscreen:
    		case R.id.btn_lock:
				toggleScreenLock(false);
				unlockButton.setVisibility(View.GONE);
				break;
			default:
				// While a multi-shot burst is running (captureCount > 0), taps do not bring up the
				// unlock button.
				if (captureCount == 0){
					unlockButton.setVisibility(View.VISIBLE);
				}
				// Removing message 11 before posting it restarts the 3000 ms hide timer on every
				// tap instead of stacking timers.
				handler.removeMessages(11);
				handler.sendEmptyMessageDelayed(11, controlHideDelay2);
				break;
    		}
    	}
    	else {
            unlockButton.setVisibility(View.GONE);
            switch (v.getId()) {
            case R.id.btn_download:// 更新
                startApkDownload();
                break;
            case R.id.btn_shot:// 拍照
                captureScreenshot();
                break;
            case R.id.btn_multi_shot:// 连拍
                // A burst starts only when no capture is running. The screen is locked first, so
                // taps during the burst only bring up the unlock button.
                if (captureCount == 0)
                {
                    setControlBarVisible(false);
                    captureView.setCaptureVisible(false);
                    this.toggleScreenLock(true);
                    if (mMaskView == null) {
                        ViewStub mMaskViewStub = (ViewStub) this.findViewById(R.id.vs_multishot_toast);
                        mMaskViewStub.inflate();
                        mMaskViewStub.setVisibility(View.VISIBLE);
                        // After inflate() the stub forwards setVisibility to the inflated view.
                        // That is why keeping the stub in mMaskView still works for later show
                        // calls.
                        mMaskView = mMaskViewStub;
                    } else {
                        mMaskView.setVisibility(View.VISIBLE);
                    }
                    captureWithDelay(0);
                }
                break;
            case R.id.iv_back_landscape:
                releaseP2P2(false);
                break;
            case R.id.btn_lock:
                this.toggleScreenLock(false);
                break;
            case R.id.btn_menu:
                showPopupMenu(v, -150, -30);
                break;
            case R.id.btn_barrage:
                this.toggleBarrage();
                break;
            case R.id.btn_capture_view:
                // The capture panel is only available once playback is prepared, and it is created
                // on first use.
                if (this.topicAdapter.isPrepared) {
                    if (this.captureView == null)
                        this.initCaptureView();

                    if (this.captureView != null) {
                        if (this.captureView.getVisibility() == View.VISIBLE)
                            this.captureView.setCaptureVisible(false);
                        else
                            this.captureView.refresh();
                    }
                }
                break;
            case R.id.btn_backward:
                // One dialog serves both backward and forward. Its listeners are replaced on every
                // show, so OK always goes in the direction just chosen.
                if (editorDialog == null) {
                    editorDialog = new KasEditorDialog(this.context);
                }

                if (!editorDialog.isShowing()) {
                    hideFloatView();
                    editorDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
                        @Override
                        public void onOkClick(View v) {
                            editorDialog.dismiss();
                            playPrevious();
                        }
                    });
                    editorDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {
                        }
                    });
                    editorDialog.setTitle(this.context
                            .getString(R.string.str_dialog_tip_title));
                    editorDialog.showMessage(this.context
                            .getString(R.string.STR_PLAY_PREVIDEO));
                    editorDialog.show2();
                }
                break;
            case R.id.btn_forward:
                if (editorDialog == null) {
                    editorDialog = new KasEditorDialog(this.context);
                }

                if (!editorDialog.isShowing()) {
                    hideFloatView();
                    editorDialog.setOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
                        @Override
                        public void onOkClick(View v) {
                            editorDialog.dismiss();
                            playNext();
                        }
                    });
                    editorDialog.setCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
                        @Override
                        public void onCancelClick(View v) {
                        }
                    });
                    editorDialog.setTitle(this.context
                            .getString(R.string.str_dialog_tip_title));
                    editorDialog.showMessage(this.context
                            .getString(R.string.STR_PLAY_NEXTVIDEO));
                    editorDialog.show2();
                }
                break;
            case R.id.btn_orientation:
                releaseP2P2(false);
                break;
            case R.id.btn_review:
                if ((reviewView != null) && (reviewView.getVisibility() == View.VISIBLE)) {
                    reviewView.setVisibility(View.GONE);
                    barrageEnableButton.setVisibility(View.VISIBLE);
                    // The bottom bar follows the control bar's current visibility instead of being
                    // forced visible.
                    bottomBar.setVisibility(bottomView.getVisibility());
                } else {
                    showReview();
                }
                break;
            case R.id.btn_review_cancel:
                if (reviewView.getVisibility() == View.VISIBLE) {
                    reviewView.setVisibility(View.GONE);
                    if ((captureView != null) && (captureView.getVisibility() == View.VISIBLE)) {
                        barrageEnableButton.setVisibility(View.GONE);
                    } else {
                        barrageEnableButton.setVisibility(View.VISIBLE);
                    }
                    bottomBar.setVisibility(bottomView.getVisibility());
                    KasUtil.hideSoftInput((Activity) this.context);
                }
                restorePlayState(this.hasSensor);
                break;
            case R.id.btn_submit_l:
                reviewText = this.reviewEditText.getText().toString();
                if (reviewText != null) {
                    reviewText = reviewText.trim();
                }
                reviewText = KasUtil.filterText(reviewText);
                // With barrage on, any non-empty text is accepted. With barrage off, text must be
                // at least 4 characters after trimming and filtering. Toasts are suppressed while
                // silent.
                if (barrageEnabled) {
                    if (reviewText.length() <= 0) {
                        if (!this.silent)
                            Toast.makeText(this.context,
                                    R.string.review_submit_empty,
                                    Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else if (reviewText.length() < 4) {
                    if (!this.silent)
                        Toast.makeText(this.context, R.string.STR_LENTH_SHORT,
                                Toast.LENGTH_SHORT).show();
                    break;
                }
                KasUtil.hideSoftInput((Activity) this.context);
                if (KasUtil.isNetworkAvailable()) {
                    LoginManager loginManager = LoginManager.getInstance();
                    // The comment is tagged with the playback second, so 2500 ms gives 2. Second 0
                    // is stored as 1, so a position under 1000 ms still gives a nonzero tag.
                    this.commentType = this.player.getCurrentPosition() / 1000;
                    if (this.commentType == 0) {
                        this.commentType = 1;
                    }
                    if (loginManager != null) {
                        // If the user is not logged in, the handler starts login and leaves
                        // without clearing the text or closing the panel. This lets the typed
                        // review survive the login step.
                        if (!loginManager.isLoggedIn()) {
                            loginManager.login(false, 126, this.context);
                            break;
                        } else {
                            submitReview();
                        }
                    }
                    this.reviewEditText.setText(null);
                    this.restorePlayState(this.hasSensor);
                    if (v.getId() == R.id.btn_submit_l) {
                        this.reviewView.setVisibility(View.GONE);
                        if ((captureView != null) && (captureView.getVisibility() == View.VISIBLE)) {
                            barrageEnableButton.setVisibility(View.GONE);
                        } else {
                            barrageEnableButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    Toast.makeText(this.context,
                            this.context.getString(R.string.s_no_available_network),
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_audio_l:
                // Playback is paused before speech input starts.
                this.pausePlayer(true);
                this.startSpeechRecognition();
                break;
            }
    	}
	}
    
    private void showReview() {
    	// The review stub is inflated only once. initReviewViews then sets up the review fields.
    	if(reviewView == null)
		{
			ViewStub reviewViewStub = (ViewStub)this.findViewById(R.id.vs_review);
			reviewViewStub.inflate();
			this.initReviewViews();
		}
    	reviewView.setVisibility(View.VISIBLE);
		reviewEditText.requestFocus();
		if(!EmojiManager.getInstance().isEmojiShown())
			toggleKeyboard();
		bottomBar.setVisibility(View.GONE);
		barrageEnableButton.setVisibility(View.INVISIBLE);
		if(!EmojiManager.getInstance().isEmojiShown())
			toggleKeyboard();
		if(emojiPager != null && emojiPager.getPanelVisibility() == View.VISIBLE)
		{
			// The panel height is only known after layout. This one-shot listener records it and
			// then hides the panel.
			emojiPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        // API levels below 16 only have the older remove method.
                        if (Build.VERSION.SDK_INT < 16)
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        else
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    emojiPager.setPanelHeight(emojiPager.getHeight());
                    emojiPager.setVisibility(View.GONE);
				}});
		}
		pausePlayer(false);
    }
    
}
