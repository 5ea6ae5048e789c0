package com.jalvebex.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.events.EventManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.kasbanner.kasBannerView;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.ui.floating.FloatingListener;
import com.jalvebex.video.ui.floating.ViewFloating;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.utils.SohuAPKDownloadMgr;
import com.jalvebex.video.widget.HttpThumbnailView;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasFloatView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.VerticalSeekBarVolumn;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.KasBarrageSettingView;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;
import com.jalvebex.video.widget.barrage.emoji.CircleIndicator;
import com.jalvebex.video.widget.barrage.emoji.EmojiFragment;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import com.jalvebex.video.widget.barrage.emoji.EmojiViewPager;
import com.jalvebex.video.widget.barrage.emoji.Emojicon;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 全屏显示播放器
 * This is the full-screen player view. It routes touch, seek bar and voice input, and drives all
 * timed UI work through message codes on one handler.
 * Full-screen player view: control bar, buffering and loading indicators, volume keys, battery and
 * clock, screen lock, barrage toggle, episode navigation and source switching.
 * Landscape full-screen player view: quality switching, comment and barrage submission, voice
 * input, the emoji panel and the legal statement.
 * One instance handles click, long-click, touch, seek bar, recognizer dialog and IDispThumbnail
 * callbacks.
 */
public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener,
		RecognizerDialogListener, HttpThumbnailViewDispRunnable.IDispThumbnail
{
	/**
	 * One row of the overflow popup menu. showPopupMenu rebuilds menuItems from these rows each
	 * time it opens, and PopupListAdapter reads each row's mName and enabled flag by list
	 * position. The type is set in the constructor; the field's initial value TYPE_VIDEO_SOURCE2
	 * is replaced there.
	 */
	class vpMenuItem
	{
		public vpMenuItem( MENU_TYPE type )
		{
			mType = type;
		}

		public String mName = null;
		/**
		 * PopupListAdapter.isEnabled returns this flag, and getView greys the row out when it is
		 * false. Rows built in showPopupMenu keep the default of true.
		 */
		public boolean enabled = true;
		public MENU_TYPE mType = MENU_TYPE.TYPE_VIDEO_SOURCE2;
	}
	private static int[] sTipIndexes;
	private String title = "Title";
	/**
	 * Milliseconds before handler code 1 hides the control bar. It is re-armed after playback
	 * setup, after a seek commits in code 13, when a single tap shows the bars, and on taps inside
	 * either bar. The controls therefore stay up five seconds after the last such event.
	 */
	private static int autoHideDelay = 5000;
	/**
	 * How long a hint shown through showHint with needHide stays on screen before handler code 10
	 * hides it.
	 */
	private static int controlHideDelay = 3 * 1000;
	/**
	 * How long the unlock button stays visible after a touch, click or back key while the screen
	 * is locked. When this runs out, code 11 (MSG_SHOWCPTIPS) hides the button.
	 */
	private static int controlHideDelay2 = 3 * 1000;
	/**
	 * Period of the battery and clock refresh. The MSG_BATTERY case re-posts itself with this
	 * delay, so the clock text updates every 30 seconds.
	 */
	private static int longHideDelay = 30 * 1000;
	private OtherSourceAdapter otherSourceAdapter;
	/**
	 * Position in milliseconds to return to after the URI changes. playUri and the debug branch of
	 * switchSource copy prePosition into it. setupPlayback seeks there when the value is positive
	 * and below the player's buffer percent value, then resets it to zero.
	 */
	private long mStartTime = 0;
	private Window window = null;
	private WindowManager.LayoutParams windowParams = null;
	private AudioManager audioManager = null;
	/**
	 * Milliseconds this screen has spent in the foreground. pauseActivity adds each finished
	 * stretch, and the release thread records the total as local or online play time depending on
	 * videoFileType.
	 */
	private long mLastTouchTime = 0;
	/**
	 * Start of the current foreground stretch, set in bindActionButtons. pauseActivity consumes it
	 * and sets it back to zero, so a second pause in a row adds nothing.
	 */
	private long mLastUpdateTime = 0;
    private String barrageColor =Barrage.colors[0];
	private String barrageSpeed = Barrage.colors[0];
	/**
	 * Style of barrages sent from this screen, together with barrageColor and barrageTextSize.
	 * loadBarrageSettings fills these from saved indexes and the two settings listeners overwrite
	 * them. submitReview packs all four into the comment's style JSON and into the local barrage.
	 */
	protected long barrageDuration = Barrage.speeds[1];
	protected int barrageDensity = Barrage.modes[1];
	/**
	 * Null until a message handled by case 270 in onMsg2 arrives, then a Boolean telling whether
	 * the emoji panel may open. The emoji button treats null as closed, and initReviewViews
	 * applies a stored value once the review panel exists.
	 */
	private Object emojiPanelOpen = null;
	/**
	 * Kind of stream being played. It selects which play-time counter the release thread
	 * increments, hides the legal statement and the quality button for NORMAL, limits QoS and
	 * buffering analytics to HTTP, and keeps RTSP out of seeking. init sets HTTP.
	 */
	private enum VideoFileType
	{
		NORMAL,
		HTTP,
		RTSP
	}
	public VideoFileType videoFileType = VideoFileType.HTTP;
	/**
	 * Mirrors whether bottomView and bottomBar are shown. setControlBarVisible acts only when the
	 * requested state differs from this value, and single taps read it to decide whether to show
	 * or hide the controls.
	 */
	private boolean controlBarShowing = false;
	private boolean mIsLocked = false;
	private ImageButton barrageButton = null;
	private ImageButton forwardButton = null;
	private ImageButton backwardButton = null;
	private ImageButton barrageEnableButton = null;
	private ImageButton playPauseButton = null;
	private ImageButton btnNext = null;
	private ImageButton mBtnSend = null;
	private MarqueeTextView titleView = null;
	private TextView currentTimeView = null;
	private TextView totalTimeView = null;
	private Button rateButton = null;
	/**
	 * Touch zones in raw screen coordinates, rebuilt by updateTouchAreas. leftTouchArea is the
	 * left fifth of the landscape screen and mBoundsRect the right fifth. A vertical drag that
	 * starts in the left zone changes volume; one that starts in the right zone changes
	 * brightness.
	 */
	private Rect leftTouchArea = null;
	private Rect mBoundsRect = null;
	private Button btnSkip = null;
	/**
	 * Values from the last seek bar callback. onProgressChanged returns early when both repeat, so
	 * duplicate notifications do not rewrite the time labels.
	 */
	private int lastProgress = 0;
	private boolean lastFromUser = false;
	private int bufferingPercent = 0;
	private View bottomView = null;
	private View bottomBar = null;
	private View reviewView = null;
	/**
	 * Whether the buffering spinner is on. setBufferingVisible changes views only when the request
	 * differs from this value, and the play controls read it to decide whether to show the pause
	 * layout.
	 */
	private boolean bufferingUiVisible = false;
	/**
	 * Latest battery level from the broadcast, and the drawable chosen for it. onBatteryChanged
	 * sets both, and the MSG_BATTERY case puts the icon on screen.
	 */
	private int batteryLevel = 0;
	private int batteryIconId = -1;
	/**
	 * Screen lock state. Only toggleScreenLock flips it, and onPlayPaused clears it directly.
	 * While it is true, touches, the back key and clicks other than the two lock buttons only
	 * bring back the unlock button.
	 */
	private boolean isLocked = false;
	private OnScreenHint hintView = null;
	private Button unlockButton = null;
	/**
	 * Brightness applied to the window. The brightness seek bar listener keeps it between 0.05 and
	 * 1, and the release thread saves it when it is within that range.
	 */
	private float brightness = 0;
	private EditText reviewEditText = null;
	private String reviewText = null;
	/**
	 * Playback second attached to a comment, taken when the user submits. It is never below 1. It
	 * is sent with the comment and passed along with the local barrage.
	 */
	private int commentType = 0;
	private KasEditorDialog editorDialog = null;
	private KasListViewDialog mSourceDialog = null;
	private KasListViewDialog episodeListDialog = null;
	private Barrage barrageView = null;
	/**
	 * Whether barrages are shown. init loads it from preferences and toggleBarrage flips it.
	 * releaseP2pTask writes it back to both the preferences file and the in-memory showBarrage
	 * copy.
	 */
	private boolean barrageEnabled = true;
	private RecognizerDialog mVoiceDialog = null;
	/**
	 * When true, the play button and the replay image reopen playUri through playUri() instead of
	 * resuming the player, and the flag is cleared.
	 */
	private boolean mIsVoiceActive = false;
	PopupWindow popupWindow = null;
	private PopupListAdapter mPopupAdapter = null;
	/**
	 * Rows of the overflow popup, shared with PopupListAdapter. The adapter's count must match the
	 * list size because isEnabled indexes the list directly.
	 */
	ArrayList<vpMenuItem> menuItems = null;
	private KasCaptureView captureView = null;
	private Button mBtnCapture = null;
	private Button mBtnReport = null;
	private LinearLayout bottomLayout = null;
	private View mMaskView = null;
	private ViewFloating viewFloating = null;
	private KasFloatView floatView = null;
	/**
	 * Whether the P2P download window should show text. The MSG_SHOWFLOATVIEW poll only displays
	 * text while this is true. hideFloatView clears it when a window exists, and toggleFloatView
	 * flips it.
	 */
	private boolean floatViewShowing = true;
	/**
	 * Window brightness as it was before init applied the saved value. releaseP2pTask writes it
	 * back, so leaving full screen restores the earlier brightness.
	 */
	private float mSpeedRatio = 0.0f;
	private TopicItem topicItem = null;
	/**
	 * Time of the last accepted single screenshot. captureScreenshot uses it to refuse shots taken
	 * 500 ms or less apart.
	 */
	private long lastCaptureTime = 0;
	/**
	 * Number of shots taken so far in a burst; 0 means no burst is running. The burst continues
	 * while the count is between 1 and 19. While the count is non-zero, touches and clicks do not
	 * re-show the unlock button.
	 */
	private int captureCount = 0;
	private BarrageSettingPop barrageSettingPop = null;
	private View emojiContainer = null;
	private EmojiViewPager emojiViewPager = null;
	private KasBarrageSettingView barrageSettingView = null;
	/**
	 * Receives battery broadcasts. bindActionButtons registers it; pauseActivity unregisters it
	 * and sets the field to null, so the unregister runs at most once.
	 */
	private BroadcastReceiver batteryReceiver= new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			onBatteryChanged( intent );
		}
	};
	private KasListViewDialog listDialog = null;
	private TextView legalView = null;
	private boolean validSource = false;//当前条目有可直接播放的源
	private boolean usePlayerTracks = false;//清晰度取自播放器的音视频轨道
	/**
	 * When true, choosing a quality in switchSource only records and saves the tag, and
	 * toggleScreenLock keeps the player controls disabled even after unlocking.
	 */
	private boolean directSourceMode = false;
	private Uri playingUri = null;
	private ImageButton reviewButton = null;
	private ImageButton orientationButton = null;
	private ImageButton captureButton = null;
	private boolean orientationLocked = false;
	private TextView seekTimeView = null;
	private TextView seekRelativeTimeView = null;
	private int playDuration = 0;
	private static int[] msgTypeSwitch = null;
	/** Each message type's case number in onMsg2: its position in IMsg.TYPE, from 1. */
	private static int[] msgTypeSwitchTable()
	{
		// The table is built on first use. Case k in onMsg2 stands for the IMsg.TYPE constant at
		// ordinal k - 1, so a type with ordinal 6 reaches case 7. The table length follows the
		// enum, so every type has an entry.
		if (msgTypeSwitch == null)
		{
			int[] table = new int[IMsg.TYPE.values().length];
			for (int i = 0; i < table.length; i++)
				table[i] = i + 1;
			msgTypeSwitch = table;
		}
		return msgTypeSwitch;
	}
	/** 评论框关闭后，之前在播放则继续播放 */
	private void restorePlayState(boolean wasPlaying)
	{
		if (wasPlaying)
			startPlayback(true);
	}
	private void applyTitle(String text)
	{
		// titleView is null until initViews runs. An earlier call only updates the field, and
		// initViews later displays it.
		title = text;
		if (titleView != null)
			titleView.setText(title);
	}
	private void selectSourceTag(String tag)
	{
		// Only records the tag. It neither restarts playback nor saves the tag, which is why
		// switchSource saves lastSourceTag right after calling it.
		sourceTag = tag;
	}
	/** 播放"更多来源"中选中的来源 */
	private void selectSource(int position)
	{
		SourceInfo item = (SourceInfo) sourceAdapter.getItem(position);
		// Entries without a URL are ignored. Otherwise playUri restarts the stream from the new
		// address, with prePosition carried over as the resume point.
		if (item != null && item.url != null && item.url.length() > 0)
			playUri(Uri.parse(item.url));
	}
	/**
	 * Click handler of the quality button (rateButton, wired in initViews). It opens the quality
	 * dialog built in showSourceSelector.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			FullScreenPlayer.this.showSourceSelector();
		}
	};
	// Limits the review input length, warning the user when it is exceeded
	private TextWatcher mInputWatcher = new TextWatcher()
	{
		// Text seen just before the latest edit. afterTextChanged measures its length with
		// EmojiManager's counting rather than the raw character count.
		private CharSequence beforeText;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			beforeText = s;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			EditText editText = FullScreenPlayer.this.reviewEditText;
			int max = 50;
			int textLength = EmojiManager.getInstance().getTextLength(beforeText);

			// Over the limit of 50: a toast states the maximum, EmojiManager.deleteBackward trims
			// the field, and setTextKeepState reapplies the editable while keeping its selection.
			if (textLength > max) {
				String hint = String.format(context.getString(R.string.STR_MAX_INPUT), max);
				Toast.makeText(context, hint, Toast.LENGTH_SHORT).show();
				EmojiManager.deleteBackward(reviewEditText);

				editText.setTextKeepState(s);
			}
		}
	};
	private EmojiViewPager emojiPager = null;
	/**
	 * Brightness seek bar listener. Progress runs from 0 to 10 and becomes progress / 10 on the
	 * window, clamped to 0.05..1. For example, progress 7 gives 0.7, and progress 0 gives 0.05
	 * rather than 0, so the screen never goes fully dark.
	 */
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
			brightness = progress / 10.0f;
			
			if(brightness < 0.05f)
				brightness = 0.05f;
			else if(brightness > 1)
				brightness = 1f;
			
			// Applied at once by writing the shared windowParams back to the window. Both fields
			// must still be set, since releaseP2pTask nulls them.
			windowParams.screenBrightness = brightness;  
			window.setAttributes(windowParams);
		}
		
	}
	/**
	 * Volume seek bar listener. volumeToStreamIndex turns each progress step from 0 to 10 into a
	 * music stream index, which is applied with flag 0 (no system volume UI). Progress 0 switches
	 * the icon to mute.
	 */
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
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeToStreamIndex(progress), 0);
			updateMuteIcon(progress <= 0);
		}
		
	}
	public FullScreenPlayer(Context context){
		// The context must be an Activity, because init casts it to reach the window. Once the
		// review panel is inflated it must also be a FragmentActivity, because initEmojiPanel
		// casts it to get the fragment manager.
		super(context);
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
		// The order below matters. The layout must be inflated before any findViewById call.
		// topicItem must be set before findViews, because initViews reads the current play item.
		// window and windowParams must be set before the brightness seek bar reports progress.
		super.initConfig();
		
		LayoutInflater.from(this.context).inflate(R.layout.fullscreenplayer, this, true);
		/*加载播放器*/
		player = PlayEngineMgr.getInstance(this.context).getPlayer();
		player.setCallback(this); 
		// Registers for MsgManager messages, which arrive in onMsg2. The returned key is kept in
		// lastUrl so that releaseP2pTask and releaseP2P2 can unregister.
		lastUrl = MsgManager.getInstance().addCallback(this);		
		
		// The event manager is shared through KasConfigManager and created on first use.
		// releaseP2pTask stops the same event id, 4.
		if(KasConfigManager.getInstance().eventManager == null)
			KasConfigManager.getInstance().eventManager = new EventManager();
		//启动事件监听器
		KasConfigManager.getInstance().eventManager.startEvent(this.context, 4);
		videoOffset = SharedPreference_Manager.getInstance().getPlayOffset();
		barrageEnabled = SharedPreference_Manager.getInstance().showBarrage;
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
		// A stored index out of range falls back to the first item. With three players and a saved
		// index of 5, playback starts at 0 and the adapter is updated to match.
		if(currentPlayPosition >= topicItem.players.size())
		{
			currentPlayPosition = 0;
			topicAdapter.setPlayIndex(0);
		}
		title = topicItem.players.get(currentPlayPosition).title;
		validSource = hasValidSource(topicItem.players.get(currentPlayPosition));
		// A separate player is created only when the item has a directly playable source and the
		// current player is neither of the two excluded types.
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
		// The seek bar starts from the current stream volume. With a maximum of 15, volume 7
		// becomes progress 70 / 15 = 4.
		int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
		// 设置音量：
		mSeekBar.setProgress(volumeToProgress(currentVolume));
		updateMuteIcon(volumeToProgress(currentVolume) <= 0);
		//获取系统的亮度和window和window的参数!
		window = ((Activity)this.context).getWindow();
		windowParams = window.getAttributes();
		// The window's own brightness is kept so release can restore it. The saved brightness is
		// then applied, with any value below 0.05 replaced by 0.5.
		mSpeedRatio = windowParams.screenBrightness;

		windowParams.screenBrightness = SharedPreference_Manager.getInstance().getBrightness(this.context);
		if(windowParams.screenBrightness < 0.05f)
			windowParams.screenBrightness = 0.5f;
		brightness = windowParams.screenBrightness;
		VerticalSeekBarVolumn mSeekBarBright = (VerticalSeekBarVolumn) this.findViewById(R.id.brightness_seekbar);
		mSeekBarBright.setOnVerticalSeekBarChangeListener(new BrightnessOnSeekBarChangeListener());
		// Seek bar progress is ten times the brightness, truncated: 0.5 becomes 5 and 0.47 becomes
		// 4.
		mSeekBarBright.setProgress((int)(10 * windowParams.screenBrightness));
		
		gestureDetector = new GestureDetector(this.context,new MyOnGestureListener());

		setLoadingVisible(false);
		// A player that is already buffering keeps going: the spinner is shown and code 20
		// finishes setup once the surface is ready. Otherwise the current item is opened afresh.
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
		// Runs the resume path once to register the battery receiver, set the play button and
		// start the foreground timer. silent was set to false just before, so this path restarts
		// nothing.
		bindActionButtons();
		updateSkipButtons(validSource);
		shareToSns();
	}
	private void loadBarrageTexts() {
		// Loads only color and text size; loadBarrageSettings also loads speed and density. The
		// saved indexes must lie within the Barrage arrays.
		SharedPreference_Manager spm = SharedPreference_Manager.getInstance();  
		barrageColor = Barrage.colors[spm.getBarrageColorIndex()];
		barrageTextSize = Barrage.textSizes[spm.getBarrageTextSizeIndex()];
	}
	//播放器状态回调函数
	/**
	 * OnBufferChanged接口，通知调用者播放的缓存百分比
	 * @param bufferingPos		缓存百分比
	 */
	@Override
	public void onBufferChanged(int bufferingPos) { 
		// Only changes are forwarded. The percentage is drawn as secondary progress on the seek
		// bar's 0 to 1000 scale.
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
		// Clearing the adapter flags makes later checks treat the item as not prepared. Capture
		// and screen lock stay off until setupPlayback or code 20 marks an item prepared again.
		topicAdapter.isPlaying = false;
		topicAdapter.isPrepared = false;
		topicAdapter.ignoreFullScreen = false;
		reportPlayerError(errorCode);
		View v = findViewById(R.id.loadingview);
		if(v.getVisibility() == View.VISIBLE)
			setLoadingVisible(false);
		setBufferingVisible(false);
		// An error skips to the next episode. On the last episode, playNext stops the player and
		// reports the end of the playlist to the adapter.
		playNext();
	}
	@Override
	protected void onPlayFinished()
	{
		// Resets the bar and both time labels to zero and disables seeking before moving on, so
		// the next item starts from a clean display.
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
		// Cancels the progress tick (2), the slow status cycle (12) and auto-hide (1), then shows
		// the control bar so it stays up while playback is stopped.
		if(handler != null)
		{
			handler.removeMessages(2);
			handler.removeMessages(12);
			handler.removeMessages(1);
			setControlBarVisible(true);
		}
		if (player != null ) {
			player.onPlayEnd();
		}
		// Shows the play icon and the pause layout. It drops the lock without going through
		// toggleScreenLock, so no hint or player-control update occurs, and hides the unlock
		// button along with any queued hide for it.
		updatePlayButton(false, true);
		isLocked = false;
		updateBarrageButton();
		hideHint();
		handler.removeMessages(11);
		if (unlockButton != null)
			unlockButton.setVisibility(View.GONE);
	}
    final void showBarrageSettings() {
		// The popup is created once. Its listener writes the same style fields that submitReview
		// reads, so a change applies to the next barrage sent. The control bar is hidden before
		// the popup opens.
		if (this.barrageSettingPop == null) {
			this.barrageSettingPop = new BarrageSettingPop(this.context, new BarrageSettingPop.IBarrageSettingChangedListener(){
				@Override
				public void onTextSizeChanged(String size) {
					barrageTextSize = size;
				}
				@Override
				public void onColorChanged(String color) {
					barrageColor = color;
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
		// Reached through handler code 8, which onPrepared(false) posts. The saved history
		// position is read first. If it differs from the player's position, a directly playable
		// source restarts at 0 and any other source keeps the player's position.
		VideoNode video = buildVideoNode();
		if (video != null)
			prePosition = (int) KasUtil.getSavedPosition(video);
		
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
		// The duration label shows the start position until the progress tick replaces it with the
		// real duration.
		totalTimeView.setText(KasUtil.formatTime(prePosition, false));
		// Seeking is enabled only for non-RTSP streams that report a buffer percent above zero,
		// and dragScale is then capped by the configured maximum seek time. Otherwise seeking is
		// disabled and the seek bar row is hidden.
		if(this.videoFileType != VideoFileType.RTSP && player.getBufferPercent() > 0)
		{
			dragScale = Math.min(player.getBufferPercent(), KasUtil.toSeconds(SharedPreference_Manager.getInstance().getMaxSeekTime()) * 1000);
			playProgress.setEnabled(true);
			findViewById(R.id.rl_seekbar).setVisibility(View.VISIBLE);
		}
		else
		{
			dragScale = 0;
			findViewById(R.id.rl_seekbar).setVisibility(View.GONE);
		}
		// This overload only records the quality tag and updates the quality button; playback
		// itself resumes below.
		startPlayback(this.sourceTag);
		if(!silent)
		{
			int bufferPercent = player.getBufferPercent();
			// Returns to the position carried over from before a URI change, with analytics
			// enabled for this seek. The value is then cleared so it is applied only once.
			if (mStartTime > 0 && bufferPercent > 0 && mStartTime < bufferPercent)
			{//返回上次播放的时间(进度)
				kasAnalyse.setEnabled(true);
				player.seekTo((int)mStartTime);
				mStartTime = 0;
			}
			// hasSensor is false: the surface is laid out, the button is set to its playing state,
			// the progress tick starts after 200 ms, the slow status cycle after 1 s, and
			// control-bar auto-hide after autoHideDelay.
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
				// hasSensor was set before setup finished, so the player is stopped and the pause
				// layout is shown instead of playing.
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
			// While in the background the item is marked not prepared, so bindActionButtons
			// reopens the URI on return instead of resuming.
			topicAdapter.isPrepared = false;
		}
		// When the comment button is usable, it is hidden while the capture view or the review
		// panel is open and shown otherwise.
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
		// Style indexes come from preferences and index into the Barrage arrays. barrageView can
		// be found here because init inflates the layout first.
		SharedPreference_Manager preference = SharedPreference_Manager.getInstance();
		barrageColor = Barrage.colors[preference.getBarrageColorIndex()];
		barrageTextSize = Barrage.textSizes[preference.getBarrageTextSizeIndex()];
		barrageDuration = Barrage.speeds[preference.getBarrageSpeedIndex()];
		barrageDensity = Barrage.modes[preference.getBarrageModeIndex()];
		barrageView = (Barrage) findViewById(R.id.vp_barrage);
	}
    @Override
    public void onClick(View v) {  
    	// While locked, only the two lock buttons act. Any other click re-shows the unlock button
    	// (unless a burst is running) and restarts its hide timer.
    	if (isLocked) {
    		switch (v.getId()) {
    		case R.id.btn_lockscreen:
    		case R.id.btn_lock:
				toggleScreenLock(false);
				unlockButton.setVisibility(View.GONE);
				break;
			default:
				if (captureCount == 0){
					unlockButton.setVisibility(View.VISIBLE);
				}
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
                // A burst starts only when none is running. The controls are hidden, the screen is
                // locked without an unlock button, and the mask is shown. After inflation a
                // ViewStub forwards setVisibility to the inflated view, so the stub itself serves
                // as the mask handle.
                if (captureCount == 0)
                {
                    setControlBarVisible(false);
                    captureView.setCaptureVisible(false);
                    this.toggleScreenLock(true);
                    if (mMaskView == null) {
                        ViewStub mMaskViewStub = (ViewStub) this.findViewById(R.id.vs_multishot_toast);
                        mMaskViewStub.inflate();
                        mMaskViewStub.setVisibility(View.VISIBLE);
                        mMaskView = mMaskViewStub;
                    } else {
                        mMaskView.setVisibility(View.VISIBLE);
                    }
                    // The first shot is taken at once; handler code 22 drives the rest.
                    captureWithDelay(0);
                }
                break;
            case R.id.iv_back_landscape:
                // Both the back button and the orientation button leave full screen through
                // releaseP2P2(false).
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
                // The capture view is inflated on first use, and only once playback is prepared. A
                // press while it is showing hides it; otherwise it is refreshed.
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
                // One confirmation dialog serves both previous and next. Its listeners are
                // replaced every time it opens, so OK runs the action of the button last pressed.
                // The cancel listener does nothing.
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
                    // bottomBar is set to match bottomView, so after the panel closes the top bar
                    // follows the control bar's current state.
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
                // Resumes through startPlayback(true) only when hasSensor is true, and that call
                // also clears hasSensor.
                restorePlayState(this.hasSensor);
                break;
            case R.id.btn_submit_l:
                // The text is trimmed and filtered. With barrages on, any non-empty text is
                // accepted; with barrages off, at least 4 characters are required.
                reviewText = this.reviewEditText.getText().toString();
                if (reviewText != null) {
                    reviewText = reviewText.trim();
                }
                reviewText = KasUtil.filterText(reviewText);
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
                    // The comment is stamped with the current playback second and never 0: 999 ms
                    // becomes 1 and 65400 ms becomes 65.
                    this.commentType = this.player.getCurrentPosition() / 1000;
                    if (this.commentType == 0) {
                        this.commentType = 1;
                    }
                    if (loginManager != null) {
                        // If the user is not logged in, a login with request code 126 starts and
                        // the text stays in the box. onMsg2 submits the comment when a login
                        // result with that code and error code 0 arrives.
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
                // Pauses and sets hasSensor before opening speech input.
                this.pausePlayer(true);
                this.startSpeechRecognition();
                break;
            }
    	}
	}
    private void showReview() {
    	// The review panel is inflated and wired once; later calls only show it.
    	if(reviewView == null)
		{
			ViewStub reviewViewStub = (ViewStub)this.findViewById(R.id.vs_review);
			reviewViewStub.inflate();
			this.initReviewViews();
		}
    	reviewView.setVisibility(View.VISIBLE);
		reviewEditText.requestFocus();
		// The soft keyboard is toggled only when the emoji panel is not showing.
		if(!EmojiManager.getInstance().isEmojiShown())
			toggleKeyboard();
		bottomBar.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the comment button's space in the layout.
		barrageEnableButton.setVisibility(View.INVISIBLE);
		// If the emoji pager is visible, its height is recorded after the next layout pass for its
		// slide animation, and the pager is then hidden. The listener removes itself using the
		// method name that matches the SDK level, since only the older name exists before level
		// 16.
		if(emojiPager != null && emojiPager.getVisibility() == View.VISIBLE)
		{
			emojiPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                    if (viewTreeObserver != null) {
                        if (Build.VERSION.SDK_INT < 16)
                            viewTreeObserver.removeGlobalOnLayoutListener(this);
                        else
                            viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                    emojiPager.setTranslationHeight(emojiPager.getHeight());
                    emojiPager.setVisibility(View.GONE);
				}});
		}
		// Pauses without setting hasSensor.
		pausePlayer(false);
    }
	private boolean mIsTracking = false;
	private void captureScreenshot() {
		// A single screenshot needs a prepared item and more than 500 ms since the last accepted
		// shot. After an accepted shot at t=1000, a tap at t=1400 has a gap of 400 and is refused.
		// lastCaptureTime stays at 1000, so a tap at 1600 is accepted.
		if(!topicAdapter.isPrepared){
			return;
		}
		long currentTime = System.currentTimeMillis() ;
		if (0 != lastCaptureTime) {
			long time = currentTime - lastCaptureTime ;
			//两次截图间隔需超过0.5s
			if (time > 500) {
				lastCaptureTime = currentTime ;
			}else{
				showHint(getResources().getString(R.string.str_too_fast), true);
				return  ;
			}
		}else{
			lastCaptureTime = currentTime ;
		}
		// The capture view's count state decides the outcome. 0 takes a shot; 2, 3, 4 and 5 each
		// show their own toast, and 2 also refreshes the view.
		int iState = captureView.getShotCount();
		if ( iState == 2 ) {
			captureView.refresh();
			Toast.makeText(context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
		} else if (iState==3) {
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
		} else if (iState==0){
			// The player is paused around the snapshot and resumed only if it was playing, so a
			// paused video stays paused.
			boolean playing = player.isPlaying();
			if ( playing ) {
				player.pause();
			}
			long time = player.getCurrentPosition();
			String path = player.takeSnapshot();
			if ( playing ) {
				player.resume();
			}
			if (path==null||path.length()==0) {
				Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
				return;
			}
			// The shot is recorded against the item at the current index, with its playback time.
			// Code 21 then refreshes the gallery and scrolls it to the newest shot.
			TopicPlayItem playerItem = topicItem.players.get(topicAdapter.getCurrentIndex());
			ShotInfo info = new ShotInfo();
			info.status = 0;
			info.sourceType = playerItem.source;
			info.filePath = path;
			info.playTime = time;
			info.url = playerItem.url;
			info.topicId = topicItem.id ;
			info.mChannelID = channelItem.id ;
			KasLog.debug("FullScreenPlayer", "addcapture topicid="+info.topicId+" channelid="+info.mChannelID);
			ShotManager.getInstance().addShot(info);//加入待分享列表
			Message msg = handler.obtainMessage(21);
			handler.sendMessage(msg);
		} else if (iState == 4) {
			Toast.makeText(context, R.string.str_wait_share, Toast.LENGTH_SHORT).show();
		} else if (iState == 5) {
			Toast.makeText(context, R.string.str_capture_nospace, Toast.LENGTH_SHORT).show();
		}
	}
	private void captureWithDelay( int delay ) {
		// One step of a burst. If the item is not prepared, or the count state is non-zero, the
		// burst ends: the mask is hidden, the count is reset and the screen is unlocked.
		if(!topicAdapter.isPrepared){
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			return;
		}
		int iState = captureView.getShotCount();
		if ( iState == 2 ) {
			captureView.refresh();
			Toast.makeText(context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			if (isLocked) {
				toggleScreenLock(false) ;
			}
		} else if (iState==3) {
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			if (isLocked) {
				toggleScreenLock(false) ;
			}
		} else if (iState==0){
			// In the background only a first shot is taken and no follow-up is posted, so the
			// burst halts; bindActionButtons restarts it while the count is between 1 and 19. The
			// delay is 0 after the first shot and 100 ms after later ones.
			if (!silent||0==captureCount) {
				takeCaptureShot() ;
				handler.sendEmptyMessageDelayed(22, delay);
			}
		} else if (iState == 4) {
			Toast.makeText(context, R.string.str_wait_share, Toast.LENGTH_SHORT).show();
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			if (isLocked) {
				toggleScreenLock(false) ;
			}
		} else if (iState==5){
			Toast.makeText(context, R.string.str_capture_nospace, Toast.LENGTH_SHORT).show();
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			if (isLocked) {
				toggleScreenLock(false) ;
			}
		}
	}
	private void takeCaptureShot() {
		// A paused player is resumed for the burst unless the screen is in the background. A
		// completed player ends the burst.
		if (player.isPaused() && !silent) {
			player.resume();
		} else if (player.isCompleted()) {
			captureCount = 0 ;
			return ;
		}
		// The count rises before the snapshot. A failed snapshot resets it to 0, so the next code
		// 22 ends the burst.
		captureCount ++ ;
		long time = player.getCurrentPosition();
		String path = player.takeSnapshot();
		if (path==null || path.length()==0) {
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
			captureCount = 0 ;
			return;
		}
		TopicPlayItem playerItem = topicItem.players.get(topicAdapter.getCurrentIndex());
		ShotInfo info = new ShotInfo();
		info.status = 0;
		info.sourceType = playerItem.source;
		info.filePath = path;
		info.playTime = time;
		info.url = playerItem.url;
		info.topicId = topicItem.id ;
		info.mChannelID = channelItem.id ;
		ShotManager.getInstance().addShot(info);//加入待分享列表
		// The mask shows 20 - count + 1: 20 after the first shot, 1 after the twentieth.
		if (mMaskView != null) {
			((TextView)findViewById(R.id.tv_shot_toast)).setText(String.valueOf(20-captureCount+1));
		}
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {//视频播放界面的各种触摸事件
		// While locked, every touch is consumed and only revives the unlock button. When unlocked,
		// the view id selects the button logic below, and only ACTION_DOWN is reported as
		// consumed; for other actions the view's own touch handling also runs.
		boolean result = true;
		//查看是否已经锁定，一种显示，一种响应
		if(isLocked){
			//显示解锁按钮，稍后自动隐藏
			if (captureCount == 0) {
				unlockButton.setVisibility(View.VISIBLE) ;
			}
			handler.removeMessages(11);
			handler.sendEmptyMessageDelayed(11, controlHideDelay2);
		}else{
			//控制栏上的相关按钮点击响应
			if(unlockButton!=null){
				unlockButton.setVisibility(View.GONE);
			}
			switch (view.getId()) {			
				case R.id.but_play_pausel: {
					//点击播放和暂停按钮
					if(event.getAction() == MotionEvent.ACTION_DOWN ){
						// 按下播放暂停按钮
						int iresID = -1;
						// Press on play/pause. While playing, it pauses with hasSensor set and
						// shows the banner. Otherwise it reopens after voice input, replays a
						// completed video, or resumes.
						if (player.isPlaying()) {//当前正在播放
							iresID = R.drawable.btn_pause_down;
							pausePlayer(true);
							updateBanner(true);
						} else {//当前已经是暂停
							if (mIsVoiceActive) {
								mIsVoiceActive = false;
								//重新开始播放
								playUri( playUri );
				        		hideHint();
							} else if ( player.isCompleted() ) {
								KasLog.error("FullScreenPlayer", "replay this video...");
								if (videoFileType == VideoFileType.HTTP){
									setBufferingVisible(true);
								}
								if (!useSavedUrl) {
									onPlayUriChanged();
								}
							} else {
								startPlayback(true);
							}
							iresID = R.drawable.btn_play_down;
						}
						
						if(-1 != iresID)
							playPauseButton.setImageResource(iresID);
					}else if(1 == event.getAction() ){
						if (player.isPlaying()) {
							updatePlayButton(true,false);
						} else {
							if (player.isCompleted()) {
								updatePlayButton(false,false);
							} else {
								if (!bufferingUiVisible) {
									updatePlayButton(false,true);
								} else {
									updatePlayButton(false,false);
								}
							}
						}
					}
					break;
				}
				case R.id.btn_play_expand: {
					ImageButton button = (ImageButton) view;
					// The press shows the pressed image of the mode that the release will switch
					// to.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (videoOffset == 0) {
							button.setImageResource(R.drawable.btn_org_l);
						} else if(videoOffset ==1 ){
							button.setImageResource(R.drawable.btn_expand_l);
						} else if(videoOffset ==2 ){
							button.setImageResource(R.drawable.btn_shrink_l);
						}
					} else if(1 == event.getAction() ){
						//放开控制栏播放界面显示屏幕大小按钮
						if (videoOffset == 0) {//显示原始大小
							videoOffset = 2;
							onSurfaceChanged();
							button.setImageResource(R.drawable.btn_org_n);
						} else if (videoOffset == 1) {//显示为屏幕大小
							videoOffset = 0;
							onSurfaceChanged();//设置播放界面显示窗大小
							button.setImageResource(R.drawable.btn_expand_n);
						} else if (videoOffset == 2) {//显示为剪切大小
							videoOffset = 1;
							onSurfaceChanged();
							button.setImageResource(R.drawable.btn_shrink_n);
						}
					}else if (3 == event.getAction()) {
						button.setImageResource(R.drawable.btn_shrink_n);
					}
					break;
				}
				case R.id.iv_go_on_play:{
					//点击并重播按钮
					if(event.getAction() == 1 ){	
						ImageView playButton = (ImageView)view;
						if (mIsVoiceActive) {
							mIsVoiceActive = false;
		        			//重新开始播放
							playUri( playUri );
			        		hideHint();
			        		updatePlayButton(false,!bufferingUiVisible);
						} else {
							if (player.isCompleted()) {        				
								KasLog.error("FullScreenPlayer", "replay this video...");
		
								if (videoFileType == VideoFileType.HTTP) {
									setBufferingVisible(true);
								}
								if (!useSavedUrl) {
									onPlayUriChanged();
								} 
								updatePlayButton(false,!bufferingUiVisible);
							}else{
								startPlayback(true);
							}
						}
						playButton.setImageResource(R.drawable.channel_item_re_play_n);
					}else if (event.getAction() == MotionEvent.ACTION_DOWN ){
						ImageView playButton = (ImageView)view;
						playButton.setImageResource(R.drawable.channel_item_re_play_p);
					}
					break;
				}
				default:
					break;
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN ) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		//进度条开始调节
		KasLog.info("FullScreenPlayer", "onStartTrackingTouch");
		// Both samples start at the current position, so the relative label starts at 0. Auto-hide
		// is cancelled for the drag, and the time labels and control bar are shown.
		mIsTracking = true;
		if (handler != null) {
			sampleDuration = player.getCurrentPosition();
			sampleTime = sampleDuration;
			handler.removeMessages(1);
			loadingText.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.VISIBLE);
			setControlBarVisible(true);
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		//进度条进度变化
		if (surfaceView == null )
			return;
		// Repeated callbacks are ignored.
		if (lastProgress == progress && lastFromUser==fromUser) {
			return ;
		}
		lastProgress = progress ;
		lastFromUser = fromUser ;
		if (fromUser) {
			// 只有调节进度条时才响应
			if ( mIsTracking ) {
				// Progress is on a 0 to 1000 scale. For a 600000 ms video, progress 250 gives 600
				// * 250 = 150000 ms. The duration is divided by 1000 first, so its remainder is
				// dropped.
				sampleTime = player.getDuration() / 1000 * progress;
			}
			totalTimeView.setText(KasUtil.formatTime((int)sampleTime, false));
			loadingText.setText(KasUtil.formatTime((int)sampleTime, false));
			// The relative label shows the signed difference between the target and the position
			// at drag start.
			statusText.setText(KasUtil.formatTime((int)sampleTime - sampleDuration, true));
		}
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		//拖动进度条结束
		KasLog.debug("FullScreenPlayer", "onStopTrackingTouch");
		if (handler != null) {
			if ( mIsTracking ) {
				mIsTracking = false;
			}
			// The seek itself runs in handler code 13. Any earlier pending copy is removed, so
			// only the final position is applied.
			handler.removeMessages(13);
			handler.sendEmptyMessage(13);
		}
	}
	@Override
	protected void initPlayer() {
		// A Handler built without a Looper binds to the creating thread's Looper, so every code
		// below runs on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1: {
					// 自动隐藏界面中的各种控制界面
					if (surfaceView != null) {
						setControlBarVisible(false);
						if (popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
			        	}
					}
					break;
				}
				case 2:{
					//更新播放进度
					if (player.isPlaying()) {
						// Each tick refreshes progress only if the position moved and feeds the
						// barrage view the current second. It then re-posts itself for the next
						// whole second, but never sooner than 500 ms: at 12300 ms the wait is 700,
						// and at 12800 ms it is 500. Ticking stops once the player is not playing.
						int offset = player.getCurrentPosition() ;
						if (prePosition != offset) {
							updateProgress();
							prePosition = offset ;
						}
						if (barrageEnabled && barrageView!=null && barrageView.getVisibility() == View.VISIBLE) {
							barrageView.loadComments(offset/1000);
						}
						int left = 1000-offset%1000;
						if (left < 500) {
							left = 500;
						}
						if (handler != null) {
							sendEmptyMessageDelayed(2, left);
						}
					}
					break;
				}
				case 3:{
					//播放器打开指定视频源
					if ( surfaceLayout!= null && !surfaceLayout.isReady() ) {
						if (handler != null) {
							sendEmptyMessageDelayed(3, 200);
						}
						break;
					}
					setLoadingVisible(false);
					
					player.reportQos();
					// An out-of-range index falls back to the first item, as in init.
					int index = topicAdapter.getCurrentIndex();
					if (index >= topicItem.players.size()) {
						topicAdapter.setCurrentIndex(0);
						index = 0 ;
					}
					TopicPlayItem item = topicItem.players.get(index);
					if ( item != null ) {
						if (videoFileType == VideoFileType.HTTP) {
							// QoS reporting starts only for HTTP streams. The P2P flag is true
							// when the adapter's download task has memory-download set to true.
							boolean bP2P = false;
							if ((topicAdapter.taskNode != null) && (topicAdapter.taskNode.mTask != null) && topicAdapter.taskNode.mTask.getConfig("memory-download").equals("true") ) {
								bP2P = true;
							}else{
								bP2P = false;
							}
							player.startQos(0, KasUtil.toInt(item.source), item.url, item.title, sourceTag, item.quality,bP2P,(channelItem==null)?null:channelItem.id,topicItem.id);
						}
						// A clip range is used when endTime is non-zero and greater than
						// startTime. startTime 30 and endTime 90 open the URI from 30000 to 90000
						// ms; otherwise the whole URI is set.
						int start = KasUtil.toInt(item.startTime) ;
						int end = KasUtil.toInt(item.endTime) ;
						if ( end!=0 && start < end ) {
							player.open(playUri,start*1000,end*1000);
						} else {
							player.setVideoUri(playUri);
						}
					} else {
						player.setVideoUri(playUri);
					}
					player.setDataSource(sourceTag);
					VideoInfo info = topicAdapter.getVideoInfo() ;
					// Extra player options are applied only when present, and applying them casts
					// the player to kasPlayer.
					if (info!=null && info.playerOptions!=null && info.playerOptions.size()>0) {
						kasPlayer p = (kasPlayer)player;
						p.setPlayerOptions(info.playerOptions);
					}
					//开始播放视频
					player.start();

					break;
				}
				case MSG_HIDEVOLUME:{
					hideVolumeControl(true);
					break;
				}
				case 6:{
					hideBrightnessControl(true);
					break;
				}
				case 8:{
					// Setup after a prepare report runs once, even if several code 8 messages were
					// queued.
					removeMessages(8) ;
					setupPlayback() ;
					break;
				}
				case MSG_BATTERY:{
					// The battery cycle removes its own pending copies before re-posting, so only
					// one refresh is queued at a time.
					updateBatteryView();
					removeMessages(MSG_BATTERY);
					if (handler != null) {
						sendEmptyMessageDelayed(MSG_BATTERY, longHideDelay);
					}
					break;
				}
				case 10:
					hideHint() ;
					break ;
				case 11:{
					//隐藏lock控制栏
					removeMessages(11);
					if(unlockButton!=null){
						unlockButton.setVisibility(View.GONE);
					}
					break;
				}
				case 12:{
					// While playing, this polls every 2 s until prePosition is non-zero, then runs
					// resetStatusPanel and re-arms every 300 s.
					if (player.isPlaying()) {
						if (prePosition == 0) {
							removeMessages(12);
							if (handler != null) {
								sendEmptyMessageDelayed(12, 2000);
							}
						} else {
							resetStatusPanel();
							removeMessages(12);
							if (handler != null) {
								sendEmptyMessageDelayed(12, 300*1000);
							}
						}
					}
					break;
				}
				case 13:{
					//进度条拖动结束后定位到该点
					if (surfaceView != null) {
						// A user seek runs with analytics disabled and re-arms auto-hide. The seek
						// labels are then hidden, and playback resumes if hasSensor is false and
						// the item is prepared.
						kasAnalyse.setEnabled(false);
						player.seekTo((int)sampleTime);
						removeMessages(1) ;
						sendEmptyMessageDelayed(1, autoHideDelay) ;
					}
					loadingText.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					if (!hasSensor && topicAdapter.isPrepared) {
						startPlayback(false);
					}
					break;
				}
				case MSG_SHOWFLOATVIEW:{
					//显示P2P下载信息
					removeMessages(MSG_SHOWFLOATVIEW);
					// Polls the download task every 2 s until it reports completion. While
					// floatViewShowing is true, the float window shows the size and either the
					// speed or completion. Speed and connection count go to QoS. A
					// RuntimeException ends the cycle without a re-post.
					if ((topicAdapter != null) && (topicAdapter.taskNode != null) && (topicAdapter.taskNode.mTask != null)) {
						try {
							Task.TaskInformation info = topicAdapter.taskNode.mTask.getTaskInformation();
							if (floatViewShowing && info != null) {
								StringBuilder sb = new StringBuilder();
								sb.append(context.getString(R.string.str_p2p_size));
								sb.append(KasUtil.formatSize(info.getSize()));
								sb.append("\n");
								if (info.getIsDownloadCompleted()) {
									sb.append(context.getString(R.string.str_buf_complete));
								} else {
									sb.append(context.getString(R.string.str_buf_speed));
									sb.append(KasUtil.formatSize((long) info.getDownloadSpeed()) + "/S");
								}
								showFloatMessage(sb.toString());
							}
							
							if (info == null || !info.getIsDownloadCompleted()) {
								if( player!=null && info != null){
									player.setQosResolution( info.getDownloadSpeed() , info.getConnectionCount() ) ;
								}
								if (handler != null) {
									sendEmptyMessageDelayed(MSG_SHOWFLOATVIEW, 2*1000);
								}
							}
						} catch (RuntimeException e) {
						}
					}
					break;
				}
				case 20:{
					// Finishes setup for a player that was already buffering. It retries every 100
					// ms until the surface is ready, then marks the item prepared, takes the title
					// from the video info, starts P2P polling when a task exists, and resumes.
					removeMessages(20);
					if (surfaceLayout == null) {
						break;
					}
					if ( !surfaceLayout.isReady() ) {
						sendEmptyMessageDelayed(20, 100);
						break;
					}
					setBufferingVisible(false);
					onSurfaceChanged();
					// The drag range is the smaller of the duration and the configured maximum
					// duration times 1000.
					dragScale = Math.min(player.getDuration(), KasUtil.toInt(SharedPreference_Manager.getInstance().getMaxDuration())*1000);
					topicAdapter.isPrepared = true ;
					videoInfo = topicAdapter.getVideoInfo() ;
					if ( videoInfo!=null ) {
						applyTitle( videoInfo.title );
					}
					if ((topicAdapter != null) && (topicAdapter.taskNode != null) && (topicAdapter.taskNode.mTask != null)) {
						handler.sendEmptyMessage(MSG_SHOWFLOATVIEW);
					}
					startPlayback(false);
					break ;
				}
				case MSG_SHOWPERCENT:{
					TextView tv = (TextView) findViewById(R.id.LoadingPercent);
					// Runs only while the percent label is visible. The value is clamped to 0..99,
					// so 100 shows as 99 and a negative value as 0. It re-polls every 200 ms until
					// setBufferingVisible(false) removes it.
					if ((tv == null) || (tv.getVisibility() != View.VISIBLE)) {
						break;
					}
					int percent = 0;
					if ( player != null ) {
						percent = player.getBufferPercent();
					}
					if ( percent<0 ) {
						percent = 0 ;
					} 
					if (percent>=100) {
						percent = 99 ;
					}
					tv.setText(context.getString(R.string.str_buffer_percent) + ":" + percent + "%");
					sendEmptyMessageDelayed(MSG_SHOWPERCENT, 200);
					break;
				}
				case 21: {
					removeMessages(21) ;
					captureView.refresh();
					captureView.scrollGalleryToEnd();
					break;
				}
				case 22: {
					removeMessages(22) ;
					// Burst continuation: at counts 1 to 19, another shot follows 100 ms later. At
					// 20 or 0 the burst ends; the lock is lifted, the gallery refreshed and the
					// mask hidden. A full burst therefore takes 20 shots.
					if (captureCount > 0 && captureCount < 20) {
						captureWithDelay(100);
					} else {
						if (isLocked) {
							toggleScreenLock(false) ;
						}
						captureCount = 0;
						captureView.refresh();
						captureView.scrollGalleryToEnd();
						mMaskView.setVisibility(View.GONE);
					}
					break ;
				}
				case MSG_REMOVEBARRAGE:{
					//弹幕开关
					barrageView.setVisibility(barrageEnabled?View.VISIBLE:View.GONE);
					break;
				}
				default:
					break;
			}
			}
		};
	}
    private static final String TAG = "FullScreenPlayer";
	//弹幕相关
	final static int DEFAULT_DURATION_INDEX	= 1;
	final static int DEFAULT_DENSITY_INDEX	= 1;
  	/**
  	 * Upload-result float window created in onMsg2. It is not replaced while showing, and
  	 * releaseP2pTask dismisses it.
  	 */
  	private ViewFloating floatingView = null;
    private int volumeToProgress(int index){
    	int progress;
    	// Maps a stream index to the 0..10 seek scale with integer division: index 7 of a maximum
    	// of 15 gives 70 / 15 = 4, and volumeToStreamIndex maps progress 4 to 6.
    	progress = index * 10 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	KasLog.debug(TAG, "index:"+index + " progress"+progress);
    	return progress;
    }
    public void bindActionButtons()
    {
    	KasLog.debug(TAG, "onResume");
		// Registering for the sticky battery broadcast returns the current battery intent at once.
		// It is handled immediately, so the icon is set before the first change arrives.
		Intent intent = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		onBatteryChanged(intent);
    	// The play icon shows a playing state only when neither hasSensor nor the adapter's
    	// stopped flag is set; otherwise the pause layout is shown.
    	updatePlayButton(!hasSensor && !topicAdapter.isStopped,  hasSensor || topicAdapter.isStopped);
		mLastUpdateTime = System.currentTimeMillis();
		if (surfaceLayout != null) {
			surfaceLayout.showLoading(usePlayerTracks);
		}
		// Returning from the background: a prepared item resumes unless hasSensor is set.
		// Otherwise the URI is reopened, unless the adapter is stopped or still loading. Barrages
		// resume when they are shown.
		if (silent) {
    		if (topicAdapter.isPrepared) {
    			if (!hasSensor) {
    				startPlayback(true);
				}
			}else if(!topicAdapter.isStopped && !topicAdapter.isLoading){
	        	onPlayUriChanged();
	        }
    		if (barrageEnabled && barrageView!=null && barrageView.getVisibility() == View.VISIBLE) {
    			barrageView.resume();
			}
		}
		silent = false;
		// A burst that halted in the background continues from where it stopped.
		if (captureCount > 0 && captureCount < 20) {
			captureWithDelay(100);
		}
    }
    @Override
	public void releaseP2pTask() {
    	  KasLog.debug(TAG, "release()<----");
    	    // Teardown order: the controller is stopped, the pause path runs (unregistering the
    	    // battery receiver and hiding the surface), the barrage handler is released, and
    	    // history is saved, all before the message handler goes away.
    	    if (topicAdapter != null && topicAdapter.getController() != null) {
    	    	topicAdapter.getController().stop(usePlayerTracks);
    	    }
    		pauseActivity(false);
    	    
    	    if (barrageView != null) {
    	    	barrageView.releaseHandler();
    	    	barrageView = null;
			}
    	    saveHistory();
    	    if (handler != null) {
    	    	// Pending codes are removed before the handler is nulled. Callers that check the
    	    	// handler for null then skip posting after release.
    	    	handler.removeMessages(3);
    	    	handler.removeMessages(2);
    	    	handler.removeMessages(1);
    	    	handler.removeMessages(MSG_HIDEVOLUME);
    	    	handler.removeMessages(6);
    	    	handler.removeMessages(8);
    	    	handler.removeMessages(10);
    	    	handler.removeMessages(11);
    	    	handler.removeMessages(12);
    	    	handler.removeMessages(MSG_BATTERY);
    	    	handler.removeMessages(13);
    	    	handler.removeMessages(MSG_SHOWFLOATVIEW);
    	    	handler.removeMessages(MSG_SHOWPERCENT);
    	    	handler.removeMessages(21);
    	    	handler.removeMessages(20);
    	    	handler.removeMessages(22);
    	    	handler = null;
    	    }
    	    if (lastUrl != null) {
    	    	MsgManager.getInstance().removeCallback(lastUrl);
    	    	lastUrl = null;
    	    }
    	    if (editorDialog != null) {
				editorDialog.release();
				editorDialog = null;
			}
    	    if (floatingView != null) {
    	    	floatingView.dismiss();
    	    	floatingView = null;
			}
    	    if (mSourceDialog != null) {
    	    	mSourceDialog.release();
    	    	mSourceDialog = null;
			}
    	    if (episodeListDialog != null) {
    	    	episodeListDialog.release();
        	    episodeListDialog = null;
			}
    	    if (menuItems != null) {
				menuItems.clear();
				menuItems = null;
			}
    	    if (hintView != null) {
    	    	hintView.cancel();
    	    	hintView = null;
			}
    	    if(floatView != null)
	    	{
    	    	floatView.hide();
    	    	floatView = null;
	    	}
    	    SohuAPKDownloadMgr.getInstance().release();
			// The window gets back the brightness it had before init.
			windowParams.screenBrightness = mSpeedRatio;
			window.setAttributes(windowParams);
			
			// Settings and play-time statistics are written on a separate thread. It reads
			// brightness, barrageEnabled, videoOffset and mLastTouchTime from the fields when it
			// runs.
			new Thread(new Runnable(){

				@Override
				public void run() {
					//保存亮度设置
					if (brightness >= 0.05f && brightness<=1) {
						// Only a brightness between 0.05 and 1 is saved.
						SharedPreference_Manager.getInstance().saveBrightness(context, brightness);
					}
					SharedPreference_Manager.getInstance().saveBarrageEnabled(barrageEnabled);
					//保存偏移值
					SharedPreference_Manager.getInstance().saveVideoOffset(videoOffset);
	        	    //记录本地和在线分别播放多长时间
	        	    if (videoFileType == VideoFileType.NORMAL) {
	        	        KasXMLParser.getInstance().addLocalTimes(1);
	        	        KasXMLParser.getInstance().addLocalValue(mLastTouchTime);
	        	        KasXMLParser.getInstance().updatePlayInfoXml();
	        	    }else if (videoFileType == VideoFileType.HTTP || videoFileType == VideoFileType.RTSP) {
	        	        KasXMLParser.getInstance().addOnlineTimes(1);
	        	        KasXMLParser.getInstance().addOnlineValue(mLastTouchTime);
	        	        KasXMLParser.getInstance().updatePlayInfoXml();
	        	    }
					
				}
				
			}).start();

			SharedPreference_Manager.getInstance().showBarrage = barrageEnabled;
    		// After these lines window, windowParams, audioManager and the views are null, so the
    		// seek bar listeners and view methods must not run afterwards.
    		resetProgressViews();
    		KasConfigManager.getInstance().eventManager.stopEvent(context, 4);
    		gestureDetector = null;
    		window = null;
    		windowParams = null;
    		audioManager = null;
    		EmojiManager.getInstance().release();
    		clearViews();
    	    KasLog.debug(TAG, "release()---->");
    }
    @Override
	protected void findViews()
    {
        KasLog.debug(TAG,"initView");
        // Order: base views first, then the legal statement (which shows the loading view), the
        // control views, the popup and the shot buttons. The unlock button must be found before
        // any lock handling runs.
        super.findViews();
        initLegalStatement();

        initViews();
        
        initPopupWindow();
        
        initShotButtons();
        
        unlockButton = (Button)findViewById(R.id.btn_lockscreen);
        unlockButton.setOnClickListener(this);
        
      //初始化视频暂停播放按钮
        pauseLayout = (LinearLayout)findViewById(R.id.ll_video_pause);
        ImageView caiView = (ImageView)findViewById(R.id.iv_cai);
        caiView.setVisibility(View.VISIBLE);
      //初始化继续播放按钮
        ((ImageView)findViewById(R.id.iv_go_on_play)).setOnTouchListener(this);
    }
    private void clearViews(){
    	// Drops view references after release. The capture view clears its selection, and an open
    	// barrage settings popup is dismissed.
    	unlockButton = null;
    	bottomView = null;
    	bottomBar = null;
    	reviewView = null;
    	reviewEditText=null;
    	playPauseButton = null;
    	forwardButton = null;
    	backwardButton = null;
    	barrageEnableButton = null;
    	playProgress = null;
    	currentTimeView = null;
    	totalTimeView = null;
    	loadingText = null;
    	statusText = null;
    	pauseLayout = null;
    	titleView = null;
    	mVoiceDialog = null;
    	popupWindow = null;
    	mPopupAdapter = null;
    	if (captureView!=null) {
    		captureView.clearSelection();
    		captureView = null;
		}
    	if (barrageSettingPop != null) {
			if (barrageSettingPop.isShowing()) {
				barrageSettingPop.dismiss();
			}
			barrageSettingPop = null;
		}
    }
    private void updateControls(){
    	// Returns early until the control views exist.
    	if(barrageEnableButton == null || forwardButton == null || backwardButton == null)
    	{
    		return;
    	}
    	if (topicItem != null) {
    		int ndex = topicAdapter.getCurrentIndex();
    		int count = topicItem.players.size();
    		if (ndex < count) {
    			TopicPlayItem o = topicItem.players.get(ndex);
        		// Items of type "2" or "3" get a disabled, hidden comment button. Other types
        		// enable it and show it once the item is prepared.
        		if(o.type.equalsIgnoreCase("3") || o.type.equals("2"))
        		{
        			barrageEnableButton.setEnabled(false);
        			barrageEnableButton.setVisibility(View.GONE);
        		}
        		else
        		{
        			barrageEnableButton.setEnabled(true);
        			if (topicAdapter.isPrepared) {
        				barrageEnableButton.setVisibility(View.VISIBLE);
					}
        		}
        		//更新播放上下首按钮状态
        		forwardButton.setEnabled((ndex>=0 && ndex<--count));
        		backwardButton.setEnabled(ndex>0);//非第一个视频
        		// Quality 1 hides the quality button. The TV icon shows only for a prepared item
        		// whose channel id is 1221.
        		if (KasUtil.toInt(o.quality)==1) {
        			rateButton.setVisibility(View.GONE);
        		}
        		if ( topicAdapter != null && topicAdapter.isPrepared && o.channelId != null &&o.channelId.equals(String.valueOf(1221))) {
        			findViewById(R.id.iv_tvicon).setVisibility(View.VISIBLE);
        		}else {
        			findViewById(R.id.iv_tvicon).setVisibility(View.GONE);
				}
    		}
		} else {
			forwardButton.setEnabled(false);
    		backwardButton.setEnabled(false);
		}
    	updateBarrageButton();
    }
  //更新弹幕相关显示
  	private void updateBarrageButton()
  	{
  		// Works from the enabled state set by updateControls. When enabled, barrage visibility
  		// follows barrageEnabled and the barrage view restarts for the current item; when
  		// disabled, both buttons are hidden.
  		if(barrageEnableButton.isEnabled())
    	{
    		int ndex = topicAdapter.getCurrentIndex();
    		if (ndex < topicItem.players.size()) {
    			if (barrageView != null) {
            		barrageView.setVisibility(barrageEnabled ? View.VISIBLE:View.GONE);
            		TopicPlayItem o = topicItem.players.get(ndex);
            		barrageView.start(o.id, o.type);
    			}
    			barrageButton.setVisibility(View.VISIBLE);
    			if (barrageEnabled) {
    				barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
    				barrageEnableButton.setVisibility(View.VISIBLE);
    			}else {
    				barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
    				barrageEnableButton.setVisibility(View.GONE);
    			}
    		}
    	}
    	else
    	{
    		barrageButton.setVisibility(View.GONE);
    		barrageEnableButton.setVisibility(View.GONE);
    	}
  	}
    private void resetProgressViews()
    {
    	// Puts the progress display back to zero and stops the tick and the slow status cycle,
    	// leaving the handler itself alive.
    	KasLog.debug(TAG, "doStop() <-----");
		if (playProgress != null) {
			playProgress.setEnabled(false);
		}
		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(12);
		}
		updatePlayButton(false, false);
		if (playProgress != null) {
			playProgress.setProgress(0);
			playProgress.setSecondaryProgress(0);
			if (currentTimeView != null) {
				currentTimeView.setText("00:00");
			}
			if (totalTimeView != null) {
				totalTimeView.setText("00:00");
			}
		}
		KasLog.debug(TAG, "doStop() ----->");
    }
    public void releaseP2P2(boolean b)
    {
		// Exit path from full screen: history is saved, the ticks stop, the MsgManager callback is
		// removed, and the adapter finishes. Unlike releaseP2pTask, this keeps the handler and
		// views.
		KasLog.info(TAG, "finish");
		saveHistory();
		if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(12);
		}
		if (lastUrl != null) {
			MsgManager.getInstance().removeCallback(lastUrl);
			lastUrl = null;
		}
		
    	if (topicAdapter != null) {
    		topicAdapter.finish(b);
		}
    }
    // This is where touch events that are not caught by the media controller
    // arrive, like taps.
    @Override
	public boolean onTouchEvent(MotionEvent ev)
    {
		// All handling runs only while prepared is false; otherwise events are consumed unchanged.
		// DOWN and MOVE are swallowed, without reaching the gesture detector, while the screen is
		// locked, the touch falls inside the capture view, or the review panel is open.
		if (!prepared) {
			if (ev.getAction()==MotionEvent.ACTION_DOWN) {
				if (isLocked) {
					if (captureCount == 0) {
						unlockButton.setVisibility(View.VISIBLE);
					}
					return true;
				}else if (isInCaptureView(ev)) {
					return true;
				}else if(reviewView!=null && reviewView.getVisibility() == View.VISIBLE){
					return true;
				}
			}else if (ev.getAction()==MotionEvent.ACTION_MOVE) {
				if (isLocked || isInCaptureView(ev)) {
					return true;
				}else if(reviewView!=null && reviewView.getVisibility() == View.VISIBLE){
					return true;
				}
			}else if (ev.getAction()==MotionEvent.ACTION_UP) {
				if (isLocked) {
					// Lifting the finger while locked restarts the unlock button's hide timer.
					handler.removeMessages(11);
					handler.sendEmptyMessageDelayed(11, controlHideDelay2);
					return true;
				}
				if (isInCaptureView(ev)) {
					return true;
				}
				else	if(reviewView!=null && reviewView.getVisibility() == View.VISIBLE){
					return true;
				}
				
				if (unlockButton!=null) {
					unlockButton.setVisibility(View.GONE);
				}
  	
  				// The volume and brightness panels hide 1 s after the finger lifts.
  				if (handler != null) {
  					handler.sendEmptyMessageDelayed(MSG_HIDEVOLUME, 1000);
  					handler.sendEmptyMessageDelayed(6, 1000);
				}
  				// A horizontal drag is committed on release. pendingSeek is added to the current
  				// position and clamped to 0..duration, so 50000 + (-70000) gives 0. Code 13 then
  				// performs the seek.
  				if (userSeeking) {
  					userSeeking = false;
  					int curPos = player.getCurrentPosition();
  					curPos += pendingSeek;
  					if (curPos < 0) {
  						curPos = 0;
					}
  					curPos = Math.min(player.getDuration(), curPos);
					sampleTime = curPos;
					if (handler != null) {
						handler.removeMessages(13);
						handler.sendEmptyMessage(13);
					}
					pendingSeek = 0;
				}
			}
			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(ev);
			}
		}
    	return true;
    }
    private void hideBrightnessControl(boolean bHide){
    	KasLog.debug(TAG, "hideBrightnessControl");
    	// Showing the brightness panel hides the volume panel, so at most one of them is up.
    	View brightnessView = findViewById(R.id.brightness_view);
    	if (brightnessView != null) {
    		if (bHide) {
    			brightnessView.setVisibility(View.GONE);
			}else if(!brightnessView.isShown()){
				brightnessView.setVisibility(View.VISIBLE);
				View volumnView = findViewById(R.id.volumn_view);
				if (volumnView.getVisibility() == View.VISIBLE) {
					volumnView.setVisibility(View.GONE);
				}
			}
		}
    }
    private boolean isInRightArea(MotionEvent ev)
    {
    	// Tests the raw screen position against the right fifth built in updateTouchAreas. Returns
    	// false before that rectangle exists.
    	boolean bIn = false;
    	int x = 0;
    	int y = 0;
    	if (mBoundsRect == null) {
    		bIn = false;
		}else {
			x = (int) ev.getRawX();
	    	y = (int) ev.getRawY();
	    	bIn = mBoundsRect.contains(x, y);
		}
    	return bIn;
    }
    private void updateTouchAreas(){
    	// The zones follow the landscape size from updateScreenSize. On a 1920 x 1080 screen the
    	// left zone spans x 0..384 and the right zone 1536..1920, both at full height.
    	if (leftTouchArea == null) {
			leftTouchArea = new Rect(0, 0, videoWidth/5, videoHeight);
		}else {
			leftTouchArea.set(0, 0, videoWidth/5, videoHeight);
		}
    	if (mBoundsRect == null) {
    		mBoundsRect = new Rect(videoWidth*4/5, 0, videoWidth, videoHeight);
		}else {
			mBoundsRect.set(videoWidth*4/5, 0, videoWidth, videoHeight);
		}
    }
    private void hideVolumeControl(boolean bHide){
    	KasLog.debug(TAG, "hideVolumeControl");
    	// Mirror of hideBrightnessControl: showing the volume panel hides the brightness panel.
    	View volumnView = findViewById(R.id.volumn_view);
    	if (volumnView != null) {
    		if (bHide) {
    			volumnView.setVisibility(View.GONE);
			}else if(!volumnView.isShown()){
				volumnView.setVisibility(View.VISIBLE);
				View brightnessView = findViewById(R.id.brightness_view);
				if (brightnessView.getVisibility() == View.VISIBLE) {
					brightnessView.setVisibility(View.GONE);
				}
			}
		}
    }
    private boolean isInLeftArea(MotionEvent ev){
    	// Same test as isInRightArea, for the left fifth.
    	boolean bIn = false;
    	int x = 0;
    	int y = 0;
    	if (leftTouchArea == null) {
    		bIn = false;
		}else {
			x = (int) ev.getRawX();
	    	y = (int) ev.getRawY();
	    	bIn = leftTouchArea.contains(x, y);
		}
    	return bIn;
    }
    private boolean isInCaptureView(MotionEvent ev){
    	// Builds the rectangle from the capture view's left, top, right and bottom and tests raw
    	// screen coordinates against it. Returns false while that view is missing or not visible.
    	boolean bIn = false;
    	int x = 0;
    	int y = 0;
    	View view = findViewById(R.id.captureview);
    	if (view != null && view.getVisibility()==View.VISIBLE) {
    		Rect mBoundsRect = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			x = (int) ev.getRawX();
	    	y = (int) ev.getRawY();
	    	bIn = mBoundsRect.contains(x, y);
		}
    	return bIn;
    }
    public void pauseActivity(boolean bStop)
    {
    	KasLog.debug(TAG, "onPause");
    	// silent marks the screen as being in the background. setupPlayback and burst capture
    	// check it, and bindActionButtons uses it to decide what to restart.
    	silent = true;
    	if (bStop && barrageView!=null) {
    		barrageView.pause();
		}
		hideFloatView();
    	//用户所用时间
    	long time = System.currentTimeMillis();
    	// Adds the finished foreground stretch: with mLastUpdateTime at 10000 and the time now
    	// 70000, 60000 ms are added and the start is reset to 0.
    	if (mLastUpdateTime>0 && time>mLastUpdateTime) {
    		mLastTouchTime += time - mLastUpdateTime;
    		mLastUpdateTime = 0;
		}
    	if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(12);
			handler.removeMessages(MSG_BATTERY);
			handler.removeMessages(1);
		}
    	// The receiver is unregistered and nulled, so repeated pauses do not unregister it twice.
    	if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
		}
    	if (surfaceView!=null && surfaceView.getVisibility() == View.VISIBLE) {
    		surfaceView.setVisibility(View.GONE);
		}
    	if (player.isPlaying()) {
    		if (handler != null) {
				handler.removeMessages(2);
				handler.removeMessages(12);
			}
    		updatePlayButton(false, false);
		}
		((kasPlayer)player).onPause();
    }
    @Override
	public void onMsg2(IMsg msg)
    {
    	KasLog.debug(TAG, ">>>>>>>>>>receive onMsg:"+msg.getType());
		// Code and extra are read once. For login results, extra carries the request code (126
		// when the login came from review submission).
		int erroCode = msg.getCode();
		int extra = msg.getExtra();
		// the switch table maps each message type to its case number
		switch (msgTypeSwitchTable()[msg.getType().ordinal()]) {
		// Case numbers are the message type's ordinal plus 1. This case reports a generic player
		// error through onError.
		case 1:
			onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		case 7:
		{
			// Hides the loading indicator and pauses with hasSensor set, unless the player is
			// already paused and the adapter stopped.
			if (surfaceLayout != null) {
				surfaceLayout.hideLoading(usePlayerTracks);
			}
			if (player.isPaused() && topicAdapter.isStopped) {
				break;
			}else {
				pausePlayer(true);
			}
		}
		break;
		case 8:
			// Shows the loading indicator only when it is not already shown and the surface is
			// visible.
			if (surfaceLayout != null && !surfaceLayout.isLoadingShown()
					&& surfaceView.getVisibility() == View.VISIBLE) {
				surfaceLayout.showLoading(usePlayerTracks);
			}
			break;
		case 40:
		{
		    KasLog.debug(TAG, ">>>>>>>>>>>>TYPE_USERMANAGER_LOGIN,requestCode="+extra);
			// Error code 0 means success. Share rights are fetched again, and for request 126 the
			// pending review is submitted, with playback resuming when hasSensor is set.
			if (erroCode == 0)
			{
				onLoginSucceeded();
				switch (extra)
				{
				case 126:
					submitReview();
					if (hasSensor) {
						startPlayback(true);
					}
					break;
				default:
					break;
				}
			}else {
				KasLog.error(TAG, "login failed");
			}
		}
		break;
		case 170: 
			// Upload results are shown only in the foreground, and extra 0 means success. With
			// completion data, a float window is created unless one is already showing, and its
			// callback opens the repost dialog for the first shot.
			if (!silent) {
				int nr = msg.getExtra();
				if (nr == 0) {
					Toast.makeText(context, R.string.str_upload_success, Toast.LENGTH_SHORT).show();
					Object data = msg.getData();
					if (data != null && data instanceof ShotManager.completeinfo) {
						ShotManager.completeinfo ci2 = (ShotManager.completeinfo) data;
						KasLog.debug(TAG, "share webulr="+ ci2.webUrl);
						if (floatingView != null && floatingView.isShowing()) {
						}else {
							floatingView = new ViewFloating(new FloatingListener(){

								@Override
								public void onShotComplete(ShotManager.completeinfo ci) {
									if (shareHelper != null && ci != null && ci.shots!=null && ci.shots.size()>0 && ci.webUrl!=null) {
										ShotInfo info = ci.shots.get(0);
										if (info!=null) {
											hideFloatView();
											shareHelper.showRepostDialog(null, null, ci.webUrl, info.title, null,info.imageUrl,true, null);
										}
									}
								}
								
							}, ci2);
						}
					}
				}else {
					Toast.makeText(context, R.string.str_upload_fail, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case 270:
		{
			boolean audio = false;
			// The emoji panel is marked open only for extra 0 with data "0"; anything else marks
			// it closed.
			if (msg.getExtra()==0) {
				if (msg.getData() != null)
				{
					String indx = (String) msg.getData();
					if (indx.equals("0")) {
						audio = true;
					}
				}
			}
			setEmojiPanelOpen(audio);
		}
		break;
		default:
			super.onMsg2(msg);
			break;
		}
    }
    private void doNothing() {}
    @Override
	protected void startPlayback(String sourceTag)
    {
    	// Blank tags are ignored and leave sourceTag unchanged.
    	if (sourceTag == null || sourceTag.trim().length()<=0) {
			return;
		}
		this.sourceTag = sourceTag;
    	// The quality button reflects the tag, compared case-insensitively: high and super get
    	// their own style, and any other tag gets the middle one. The button is enabled only when
    	// the player is prepared and more than one quality exists, counted from the player's
    	// tracks when usePlayerTracks is set and from videoInfo.rateList otherwise.
    	if (rateButton != null && rateButton.getVisibility()==View.VISIBLE && player!=null) {
    	    //清晰度按钮的背景改变
            if(sourceTag.compareToIgnoreCase("high") == 0)
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_high_select);
                rateButton.setText(R.string.STR_SOURCE_HIGH);
            }
            else if(sourceTag.compareToIgnoreCase("super") == 0)
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_super_select);
                rateButton.setText(R.string.STR_SOURCE_SUPER);
            }
            else
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_middle_select);
                rateButton.setText(R.string.STR_SOURCE_MIDDLE);
            }     		
    		
    		int count = 0;
    		if (usePlayerTracks) {
    			if (player.getTracks() != null) {
    				count = player.getTracks().size();
				}
    		}else if (videoInfo!=null && videoInfo.rateList!=null) {
    			count = videoInfo.rateList.size();
    		}
    		if (count>1 && player.isPrepared()) {
    			rateButton.setEnabled(true);
    		}else {
    			rateButton.setEnabled(false);
    		}
    	}
    }
    public void startPlayback(boolean switchTrack)
    {
    	// Restarts the progress tick and the slow status cycle immediately; the tick then keeps
    	// itself going while playing.
    	if (handler != null) {
    		handler.removeMessages(2);
    		handler.sendEmptyMessage(2);
        	handler.removeMessages(12);
        	handler.sendEmptyMessage(12);
    	}
    	if (!player.isPlaying()) {
    		player.resume();
		}
    	
    	// true clears hasSensor; false resumes but leaves hasSensor as it is.
    	if (switchTrack) {
    		hasSensor = false;
		}
		updatePlayButton(true, true);
    }
    /**
     * 暂停播放
     */
    public void pausePlayer(boolean switchTrack)
    {
		// Does nothing while hasSensor is set. With true it sets hasSensor and shows the pause
		// layout; with false it stops playback with the pause layout hidden.
		if (!hasSensor) {
			if (handler != null) {
				handler.removeMessages(2);
				handler.removeMessages(12);
			}
			if (player.isPlaying()) {
				player.stop();
			}
			
			if (switchTrack) {
				hasSensor = true;
				updatePlayButton(false, true);
			}else {
				updatePlayButton(false, false);
			}
		}
    }
	/**
	 * Names for some handler codes: 1 hides the control bar, 2 is the progress tick, 3 opens the
	 * URI, 5 hides the volume panel, 8 runs setupPlayback, 9 refreshes battery and clock, 11 hides
	 * the unlock button, 17 polls P2P statistics, 18 polls the buffer percent, and 23 applies
	 * barrage visibility. Other codes appear as plain numbers.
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
	private KasListViewDialog mMoreDialog = null;
	private OtherSourceAdapter sourceAdapter;
	/** 更新播放按钮及播放暂停 */
	private void updatePlayButton(boolean play, boolean bufferEnd)
	{
		//若已播放，仍为初始播放按钮，则需置为暂停按钮
		KasLog.debug(TAG, "updatePlayButtonStatus:" + play);
		// true shows the pause icon and hides the pause layout. false shows the play icon and
		// shows the pause layout only when bufferEnd is true.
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
				// For channel types 48 and 49, four buttons of the pause layout are hidden.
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
		// Showing the loading view hides the buffering spinner and percent; hiding it leaves them
		// as they are. bufferingUiVisible is not changed here.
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
		// Nothing changes while the loading view is up, or when the state already matches. The
		// percent label and its 200 ms poll start only after the first successful prepare.
		boolean loading = (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE);
		//loading 时不需要显示buffer
		if (!loading)
		{
			if (bufferingUiVisible != visible)
			{
				if (visible)
				{
					findViewById(R.id.LoadingProgressBar).setVisibility(View.VISIBLE);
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
		// Any change cancels a pending auto-hide. While the loading view is shown, a request to
		// show is refused: both bars and the review panel are hidden and the state is recorded as
		// hidden. The top bar stays hidden while the review panel is open.
		if (controlBarShowing != visible)
		{
			handler.removeMessages(MSG_REFRESH);
			if (visible)
			{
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
		// Skipped while locked or while the user drags a seek gesture, so the bar does not jump
		// under the finger.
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
		// A NullPointerException from views that are not yet found is caught, and the update is
		// skipped.
		try
		{
			if (player != null)
			{
				position = player.getCurrentPosition();
				duration = player.getDuration();
			}

			// duration / 1000 is the number of milliseconds per step on the 0..1000 scale.
			// Durations of 1000 ms or less are skipped, which keeps the divisor above zero. A
			// 600000 ms video at 150000 ms gives 150000 / 600 = 250.
			if (duration > 1000)
			{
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
		// Percent to the 0..1000 scale: 37 becomes 370.
		playProgress.setSecondaryProgress((percent * 1000) / 100);
	}
	@Override
	protected void onPlayUriChanged()
	{
		// isStarting prevents opening twice: a second call does nothing until onPrepared(true) or
		// playUri clears the flag. The opening itself runs in code 3, delayed 2.5 s while both the
		// loading view and the legal statement are shown.
		if (!topicAdapter.isStarting)
		{
			setBufferingVisible(true);
			topicAdapter.isStarting = true;
			topicAdapter.playFinished = false;
			if (handler != null)
			{
				if (findViewById(R.id.loadingview).getVisibility() == View.VISIBLE)
				{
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
		// Buffering has started: the spinner shows, code 1 hides the control bar, and the play
		// icon is shown. For HTTP, buffering time for the current item is reported to analytics.
		setBufferingVisible(true);
		if (handler != null)
		{
			handler.removeMessages(MSG_REFRESH);
			handler.sendEmptyMessage(MSG_REFRESH);
		}
		updatePlayButton(false,false);

		// Assumes getCurrentIndex is a valid index into topicItem.players. An out-of-range index
		// throws.
		TopicPlayItem playItem = topicItem.players.get(topicAdapter.getCurrentIndex());
		if (videoFileType == VideoFileType.HTTP && playItem != null)
		{
			kasAnalyse.startBuffering(playItem.videoId, sourceTag);
		}
	}
	@Override
	public void onPrepared(boolean isSupported)
	{
		// The flag is true while an advert plays. Otherwise the ready report posts one MSG_PLAYERROR,
		// whose handler starts playback; earlier pending ones are removed first, so only one is queued.
		prepared = isSupported;
		if (isSupported)
		{
			// Prepared successfully: the loading view, comment button, control bar and spinner are
			// hidden and the pause icon is shown. The adapter is marked as started and as having
			// prepared at least once.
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
		// Buffering has ended. The spinner goes away if the player is playing, the button reflects
		// the player's playing and paused states, and the progress tick (code 2) starts.
		showLoadingView(false, false);
		if (player != null)
		{
			if(player.isPlaying())
			{
				setBufferingVisible(false);
			}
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
		TopicPlayItem playItem = topicItem.players.get(topicAdapter.getCurrentIndex());
		if (videoFileType == VideoFileType.HTTP && playItem != null)
		{
			kasAnalyse.endBuffering();
		}
	}
	private int volumeToStreamIndex(int progress)
	{
		// Clamps to 0..10 and scales to the stream maximum. With a maximum of 15, progress 4 gives
		// 15 * 4 / 10 = 6, and progress 12 gives 15.
		if (progress <= 0)//为0
		{
			progress = 0;
		}
		else if (progress >= 10)
		{
			progress = 10;
		}
		int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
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
		// Only battery-change intents are used, and charging takes priority. Otherwise a level
		// above 89 shows battery5, above 49 battery4, above 29 battery3, above 14 battery2, and
		// anything lower battery1, so 50 shows battery4 and 49 shows battery3.
		if (action != null && action.equals(Intent.ACTION_BATTERY_CHANGED))
		{
			batteryLevel = intent.getIntExtra("level", 0);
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
			// The refresh is posted only once the bars exist. The handler must already exist at
			// this point, because it is not null-checked.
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
		// Time of day in 24-hour HH:mm form, using the default locale and time zone, for example
		// 21:05.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(System.currentTimeMillis()));
	}
	private void resetStatusPanel()
	{
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returns true for handled keys: volume, menu, back, and camera when the capture view
		// could be created.
		boolean processed = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				// The volume keys move the volume seek bar one step of ten, clamped to 0..10, so
				// level 10 plus up stays 10. The panel hides 2 s after the last key.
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
				if (volume <= 0)
				{
					volume = 0;
				}
				else if (volume > 10)
				{
					volume = 10;
				}
				((VerticalSeekBarVolumn) findViewById(R.id.volumn_seekbar)).setProgress(volume);
				handler.removeMessages(MSG_HIDEVOLUME);
				handler.sendEmptyMessageDelayed(MSG_HIDEVOLUME, 2000);
				processed = true;
				break;

			case KeyEvent.KEYCODE_MENU:
				processed = true;
				break;
			case KeyEvent.KEYCODE_BACK:
				// Back while locked only revives the unlock button. With the review panel open, it
				// closes the panel and resumes. Otherwise it leaves full screen.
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
					// startPlayback(hasSensor) resumes and clears hasSensor when it was set.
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
				// Camera key: creates the capture view if needed, then takes a shot when the view
				// is showing and refreshes it otherwise.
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
		// Nothing happens until the item is prepared.
		if (topicAdapter.isPrepared)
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
				// forceLock, used by burst capture, locks without showing the unlock button; a
				// normal lock shows it and starts its hide timer. Locking disables the seek bar
				// and hides the comment button, the capture view and the shot buttons.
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
			// The flag flips after the UI work. A new lock is reported to analytics, and the
			// player controls stay disabled while locked or in direct source mode.
			isLocked = !isLocked;
			if (isLocked) kasAnalyse.reportPlayLock();
			if (topicAdapter != null && topicAdapter.getPlayerControl() != null)
			{
				topicAdapter.getPlayerControl().setControlsDisabled(isLocked||directSourceMode);
			}
		}
	}
	/** 弹幕开关 */
	private void toggleBarrage()
	{
		barrageEnabled = !barrageEnabled;
		// The feedback sends "0" when barrages are now on and "1" when they are off.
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
		// Turning on shows the view at once. Turning off resets the view, and MSG_REMOVEBARRAGE
		// hides it on a later handler turn.
		if (null != barrageView)
		{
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
		// Turning on posts MSG_SHOWFLOATVIEW, which restarts the statistics poll. Turning off
		// hides the window.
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
		// The float window is created once, and its close button hides it and clears
		// floatViewShowing. Showing text sets floatViewShowing to true.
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
		// floatViewShowing is cleared only when a window exists. The P2P poll keeps running but
		// stops showing text.
		if (null != floatView)
		{
			floatView.hide();
			floatViewShowing = false;
		}
	}
	/** 播放上一集 */
	private void playPrevious()
	{
		// History is saved before the index changes, so the outgoing item's position is stored. At
		// index 0 nothing else happens.
		saveHistory();//保存历史
		int voteIndex = topicAdapter.getCurrentIndex();
		if (voteIndex > 0)
		{
			voteIndex--;
			topicAdapter.setCurrentIndex(voteIndex);
			// The adapter index moves first. Controls, title and barrage source are updated before
			// the item plays.
			onPlayStateChanged(2);
			pauseLayout.setVisibility(View.GONE);
			updateControls();
			TopicPlayItem item = topicItem.players.get(voteIndex);
			title = item.title;
			titleView.setText(title);
			if (null != barrageView)
			{
				barrageView.updateSource(String.valueOf(item.id), item.barrageId);
			}
			playTopicItem(item);
		}
	}
	/** 播放下一集 */
	private void playNext()
	{
		saveHistory();
		int voteIndex = topicAdapter.getCurrentIndex();
		// Advances while a next item exists: with 3 items, index 1 moves to 2, while index 2 stops
		// the player and reports the end of the playlist.
		if (voteIndex >=0 &&voteIndex < topicItem.players.size() - 1)
		{
			voteIndex++;
			topicAdapter.setCurrentIndex(voteIndex);
			onPlayStateChanged(2);
			pauseLayout.setVisibility(View.GONE);
			updateControls();
			TopicPlayItem item = topicItem.players.get(voteIndex);
			title = item.title;
			titleView.setText(title);
			if (null != barrageView)
			{
				barrageView.updateSource(String.valueOf(item.id), item.barrageId);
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
		// Null is ignored. The spinner and the loading view are shown before the base class starts
		// the item.
		if (item != null)
		{
			setBufferingVisible(true);
			showLoadingView(true,true);
			super.playTopicItem(item);
		}
	}
	/**
	 * A null uri keeps the previous playUri.
	 */
	private void playUri(Uri uri)
	{
		if (uri != null)
		{
			playUri = uri;
		}

		// Clearing isStarting lets onPlayUriChanged proceed. Clearing hasPrepared keeps the
		// percent label off during this first buffering. prePosition becomes the resume point.
		topicAdapter.isStarting = false;
		topicAdapter.hasPrepared = false;
		mStartTime = prePosition;
		onPlayUriChanged();
	}
	/** 切换播放源选择窗 */
	final void showSourceDialog()
	{
		hideFloatView();
		// Each row shows the source's type name and its own name. The preselected row is the last
		// source whose name appears in the title, or row 0 if none does.
		ArrayList<String> moreData = new ArrayList<String>();
		int sourceSize = sourceAdapter.getCount();
		int j = 0;
		for (int i = 0; i < sourceSize; i++)
		{
			SourceInfo item = (SourceInfo) sourceAdapter.getItem(i);
			moreData.add(context.getString(KasUtil.getSourceNameId(item.sourceType)) + " " + item.name);
			if (title.contains(item.name))
			{
				j = i;
			}
		}
		// The dialog and its listeners are created once. Its width is half the landscape width.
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
		mMoreDialog.setDialogWidth((videoWidth >> 1));
		mMoreDialog.setSelectedPosition(j);
		mMoreDialog.setFolderNames(moreData, 0);
		mMoreDialog.setTitle(context.getString(R.string.STR_MENU_SOURCES));
		mMoreDialog.show();
	}
	/** 切换不同的播放源 */
	private void switchSource(int index, String quality)
	{
		// A null quality does nothing. In direct source mode the tag is only recorded and saved.
		// Otherwise a switch needs more than one source, an index within range, and a tag
		// different from the current one.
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
						if(topicItem!=null&&voteIndex>=0&&voteIndex<topicItem.players.size())
						{
						final TopicPlayItem playItem = topicItem.players.get(voteIndex);
						// The switch is reported along with the current item's ids, its type and
						// the chosen quality.
						String type = getSourceType(playItem);
						SNSManager.getInstance().sendDetailedFeedback(KasUtil.parseId(playItem.id), 0, playItem.videoId, "1", "100", null,channelItem == null ? null : channelItem.id,topicItem.id,type,quality);
						}
						ArrayList<String> list = null;
						// With debugEnabled, the source's URL list is collected and the item plays
						// through playHttp2, using a VideoInfo that copies site, format, link and
						// extras. Otherwise the resolved URL opens through playUri from the saved
						// position.
						if (KasGlobalDef.debugEnabled) list = new ArrayList<String>();
						String url = KasXMLParser.getPlayUrlFromSource(source, list, null);
						if (url != null)
						{
							if (KasGlobalDef.debugEnabled)
							{
								if(topicItem!=null&&voteIndex>=0&&voteIndex<topicItem.players.size())
								{
								topicAdapter.isStarting = false;
								topicAdapter.hasPrepared = false;
								mStartTime = prePosition;
								VideoInfo info = new VideoInfo();
								info.site = source.site;
								info.format = source.format;
								info.link = source.link;
								info.extras = videoInfo.extras;
								playHttp2(topicItem.players.get(voteIndex), list, info, true);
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
    private String barrageTextSize =Barrage.textSizes[1];
    private TextView durationView = null;
    private TextView positionView = null;
    private Button downloadButton = null;
    private View topView = null;
    private Button mBtnMultiShot = null;
    private LinearLayout shotLayout = null;
    final void showSourceSelector()
    {
        // Needs video info with a source list. It builds one label per quality and works out which
        // row matches sourceTag.
        if (videoInfo == null || videoInfo.sources == null) { return; }

        hideFloatView();
        ArrayList<String> items = new ArrayList<String>();
        int pos = -1;

        // sohu视频的source信息与其它的不同
        if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
        {
            // For this player type, labels come from the track option keys. No map gives middle
            // only; a super key gives middle, high and super; no high key gives middle only;
            // anything else gives middle and high. The current row follows sourceTag.
            HashMap<String, Integer> trackList = player.getTrackOptions();
            if (trackList == null)
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else if (trackList.containsKey("super"))
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                items.add(context.getString(R.string.STR_SOURCE_HIGH));
                items.add(context.getString(R.string.STR_SOURCE_SUPER));
                if (sourceTag.equals("super"))
                    pos = 2;
                else if (sourceTag.equals("high"))
                    pos = 1;
                else
                    pos = 0;
            }
            else if (!trackList.containsKey("high"))
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                items.add(context.getString(R.string.STR_SOURCE_HIGH));
                if (sourceTag.equals("high"))
                    pos = 1;
                else
                    pos = 0;
            }
        }
        else
        {
            int l = videoInfo.sources.size();
            if (l == 0)
            {
                items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                pos = 0;
            }
            else
            {
                // For other players there is one row per source, labelled by its quality, with
                // unknown qualities shown as middle. The selected row is the first source whose
                // quality equals sourceTag, or row 0 when none does.
                for (int i = 0; i < l; i++)
                {
                    if ("middle".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_MIDDLE));
                    else if ("high".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_HIGH));
                    else if ("super".equals(videoInfo.sources.get(i).quality))
                        items.add(context.getString(R.string.STR_SOURCE_SUPER));
                    else
                        items.add(context.getString(R.string.STR_SOURCE_MIDDLE));

                    if (pos < 0 && (videoInfo.sources.get(i).quality.equals(sourceTag)))
                        pos = i;
                }
            }
        }

        if (mSourceDialog == null)
        {
            mSourceDialog = new KasListViewDialog(context);
            mSourceDialog.setItemClickListener(new KasListViewDialog.OnKasItemClickListener()
            {
                @Override
                public void onItemClick3(DialogInterface dialog, View view, int position)
                {
                    // For the player type checked here, rows 0, 1 and 2 stand for middle, high and
                    // super, and the matching track id is applied unless it is missing or already
                    // current. For other types, the row's source quality is used. The control bar
                    // is then hidden through code 1 and switchSource runs.
                    dialog.dismiss();
                    // switch source here
                    String src = null;
                    if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
                    {
                        if (position == 0)
                            src = "middle";
                        else if (position == 1)
                            src = "high";
                        else
                            src = "super";

                        HashMap<String, Integer> tracks = player.getTrackOptions();
                        Integer aID = (tracks == null) ? null : tracks.get(src);
                        if (aID == null || aID == player.getAudioSessionId()) return;
                        player.onBufferUpdate(aID);
                    }
                    else
                    {
                        if (position >= videoInfo.sources.size()) return;
                        src = videoInfo.sources.get(position).quality;
                    }
                    if (handler != null)
                    {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                    switchSource(position, src);
                }
            });

            mSourceDialog.setCheckBoxClickListener(new KasListViewDialog.OnKasCheckBoxClickListener()
            {

                @Override
                public void onCheckBoxClick(DialogInterface dialog, View view, int position, boolean isChecked)
                {
                    // Same mapping as the item click, except that the track id is read directly
                    // from the option map.
                    dialog.dismiss();
                    // switch source here
                    String src = null;
                    if (player.getPlayerType() == Player_Base.PlayerType.TYPE_SOHU)
                    {
                        if (position == 0)
                            src = "middle";
                        else if (position == 1)
                            src = "high";
                        else
                            src = "super";

                        int aID = player.getTrackOptions().get(src);
                        if (aID == player.getAudioSessionId()) return;
                        player.onBufferUpdate(aID);
                    }
                    else
                    {
                        if (position >= videoInfo.sources.size()) return;
                        src = videoInfo.sources.get(position).quality;
                    }
                    if (handler != null)
                    {
                        handler.removeMessages(1);
                        handler.sendEmptyMessage(1);
                    }
                    switchSource(position, src);
                }

            });
        }
        mSourceDialog.setDialogWidth(videoWidth >> 1);
        mSourceDialog.setSelectedPosition(pos < 0 ? 0 : pos);
        mSourceDialog.setFolderNames(items, 0);
        mSourceDialog.setTitle(context.getString(R.string.STR_PLAY_SOURCE));
        mSourceDialog.show();
    }
    private void submitReview()
    {
        // Removes control characters, keeping tab, line feed and carriage return (0x09, 0x0A and
        // 0x0D), which the character ranges leave out.
        if (reviewText != null)
            reviewText = reviewText.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");

        TopicPlayItem currentPlayItem = topicItem.players.get(topicAdapter.getCurrentIndex());
        String playStatus = currentPlayItem.status;

        // The comment is sent only when the item's status is "0" or "1", together with its style
        // as JSON and its playback second.
        if (playStatus != null && (playStatus.equals("1") || playStatus.equals("0"))) {
            String json = SNS_GetPlayComments.buildStyleJson(barrageTextSize, barrageColor, barrageDensity, barrageDuration);
            CommentManager.getInstance().addComment(currentPlayItem.id, "0", reviewText, commentType, json);
        }

        // With barrages on, the box is cleared and the comment appears at once as the user's own
        // barrage.
        if (barrageEnabled)
        {
            reviewEditText.setText("");
            if (barrageView != null && barrageView.getVisibility() == View.VISIBLE)
            {
                TextStyle textStyle = new TextStyle();
                // under the names Barrage reads: text in background, size in font, mode in lineSpacing
                textStyle.background = reviewText;

                textStyle.color =barrageColor;
                textStyle.font = barrageTextSize;
                textStyle.duration =barrageDuration;
                textStyle.lineSpacing = barrageDensity;

                barrageView.postDanmaku(commentType, textStyle);
            }
        }
    }
    /**
     * 开始语音识别
     */
    private void startSpeechRecognition()
    {
        hideFloatView();
        // The recognizer dialog is created once, and its results arrive in onResults.
        if (mVoiceDialog == null)
        {
            // 创建RecognizerDialog对象
            mVoiceDialog = new RecognizerDialog(context, "appid=YOUR_APP_ID");
            mVoiceDialog.setListener(this);
            mVoiceDialog.setEngine("sms", null, null);
            mVoiceDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        }

        // 显示识别对话框
        mVoiceDialog.show();
    }
    @Override
    public void onEnd(SpeechError error)
    {

    }
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
    {
        // Joins the text of every result in a batch, appends it to the review box, and moves the
        // cursor to the end. Each batch is appended as it arrives.
        StringBuilder buf = new StringBuilder();
        for (RecognizerResult result : results)
        {
            buf.append(result.text);
        }
        reviewEditText.append(buf);
        reviewEditText.setSelection(reviewEditText.length());
    }
    @Override
    public void display(HttpThumbnailView view)
    {
        // Runs the thumbnail display on the handler's thread. After release the handler is null
        // and the request is dropped.
        Handler h = handler;
        if (h != null)
        {
            HttpThumbnailViewDispRunnable runnable = new HttpThumbnailViewDispRunnable(view);
            h.post(runnable);
        }
    }
    private void initLegalStatement()
    {
        // Hidden for NORMAL files; otherwise the text is underlined through HTML and a click opens
        // the statement dialog. The method ends by showing the loading view, which init hides
        // again after findViews.
        legalView = (TextView) findViewById(R.id.tv_legal);
        if (videoFileType == VideoFileType.NORMAL) legalView.setVisibility(View.GONE);

        String str = context.getString(R.string.str_legal_statement);
        legalView.setText(Html.fromHtml("<u>" + str + "</u>"));
        legalView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showLegalDialog();
            }
        });

        placeholder();
        setLoadingVisible(true);
    }
    private void showLegalDialog()
    {
        // A new dialog is built on each click. Its left button is hidden and the right one closes
        // it.
        final Dialog b = new Dialog(context, R.style.Theme_Dialog_Alert);
        View v = LayoutInflater.from(context).inflate(R.layout.legal_statement_dialog, null);
        b.setContentView(v);

        TextView tv = (TextView) v.findViewById(R.id.tv_content);
        tv.setText(getResources().getString(R.string.str_legal_play));

        Button btnLeft = (Button) v.findViewById(R.id.btn_left);
        btnLeft.setVisibility(View.GONE);

        Button btnRight = (Button) v.findViewById(R.id.btn_right);
        btnRight.setText(context.getString(R.string.str_ok));
        btnRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                b.dismiss();
            }
        });

        if (!b. isShowing())
        {
            hideFloatView();
            b. show();
        }
    }
    private void initViews()
    {
        // 播放控制界面
        bottomView = findViewById(R.id.bottomview);
        topView = findViewById(R.id.topview);
        // the bar that shows and hides with bottomView (battery and time sit in it)
        bottomBar = topView;
        // Both bars start hidden.
        bottomView.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);

        // 退出全屏
        findViewById(R.id.iv_back_landscape).setOnClickListener(FullScreenPlayer.this);
        barrageButton = (ImageButton) findViewById(R.id.btn_barrage);
        barrageButton.setOnClickListener(FullScreenPlayer.this);

        // 快退快进按钮
        backwardButton = (ImageButton) findViewById(R.id.btn_backward);
        backwardButton.setOnClickListener(FullScreenPlayer.this);
        forwardButton = (ImageButton) findViewById(R.id.btn_forward);
        forwardButton.setOnClickListener(FullScreenPlayer.this);

        // 评论按钮
        reviewButton = (ImageButton) findViewById(R.id.btn_review);
        reviewButton.setOnClickListener(FullScreenPlayer.this);
        reviewButton.setOnLongClickListener(FullScreenPlayer.this);
        // the comment button shows only while comments are on and the item takes them
        barrageEnableButton = reviewButton;

        // 横屏竖屏切换
        orientationButton = (ImageButton) findViewById(R.id.btn_orientation);
        orientationButton.setOnClickListener(FullScreenPlayer.this);
        // Orientation switching is enabled unless orientationLocked is set.
        orientationButton.setEnabled(!orientationLocked);

        // 截图
        captureButton = (ImageButton) findViewById(R.id.btn_capture_view);
        captureButton.setOnClickListener(FullScreenPlayer.this);

        // 播放/暂停
        playPauseButton = (ImageButton) findViewById(R.id.but_play_pausel);
        playPauseButton.setOnTouchListener(this);

        // 视频放大缩小
        ImageButton video_expand = (ImageButton) findViewById(R.id.btn_play_expand);
        video_expand.setOnTouchListener(this);
        // The initial size icon matches the saved videoOffset.
        if (videoOffset == 0)
        {
            video_expand.setImageResource(R.drawable.btn_expand_n);
        }
        else if (videoOffset == 1)
        {
            video_expand.setImageResource(R.drawable.btn_shrink_n);
        }
        else if (videoOffset == 2)
        {
            video_expand.setImageResource(R.drawable.btn_org_n);
        }

        // 标题
        titleView = (MarqueeTextView) findViewById(R.id.tv_title);
        titleView.setText(title);

        // 进度条
        playProgress = (ProgressBar) findViewById(R.id.progressBarl);
        if (playProgress != null)
        {
            if (playProgress instanceof SeekBar)
            {
                SeekBar seeker = (SeekBar) playProgress;
                seeker.setOnSeekBarChangeListener(this);
            }
            // A 0..1000 scale, which updateProgress, the seek bar listeners and the gesture seek
            // all assume.
            playProgress.setMax(1000);

            TopicPlayItem currentPlayItem = topicItem.players.get(topicAdapter.getCurrentIndex());
            // Items with status "2" or "3" cannot be seeked.
            if (currentPlayItem != null && currentPlayItem.status != null && (currentPlayItem.status.equals("3") || currentPlayItem.status.equals("2")))
            {
                playProgress.setEnabled(false);
            }
            else
            {
                playProgress.setEnabled(true);
            }
        }

        durationView = (TextView) findViewById(R.id.tv_time_duration);
        positionView = (TextView) findViewById(R.id.tv_time_pos);
        // the time views that the playback code writes
        totalTimeView = durationView;
        currentTimeView = positionView;

        // The seek time labels double as loadingText and statusText, which the drag and gesture
        // code show while seeking.
        loadingText = seekTimeView = (TextView) findViewById(R.id.time_seekbar);
        statusText = seekRelativeTimeView = (TextView) findViewById(R.id.time_seekbar_relative);

        rateButton = (Button) findViewById(R.id.btn_rate);
        rateButton.setOnClickListener(mClickListener);
        if (videoFileType == VideoFileType.NORMAL) rateButton.setVisibility(View.GONE);

        // 菜单按钮
        findViewById(R.id.btn_menu).setOnClickListener(FullScreenPlayer.this);
        findViewById(R.id.btn_menu).setVisibility(View.VISIBLE);

        // 屏幕锁定
        findViewById(R.id.btn_lock).setOnClickListener(FullScreenPlayer.this);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(FullScreenPlayer.this);
    }
    private void initReviewViews()
    {
        // Runs once, after the review stub is inflated.
        findViewById(R.id.btn_submit_l).setOnClickListener(this);
        findViewById(R.id.btn_audio_l).setOnClickListener(this);
        findViewById(R.id.btn_review_cancel).setOnClickListener(this);
        reviewView = findViewById(R.id.rl_review);
        reviewEditText = (EditText) findViewById(R.id.et_review_l);
        // IME_FLAG_NO_FULLSCREEN keeps the keyboard from switching to full-screen text entry in
        // landscape.
        reviewEditText.setImeOptions(reviewEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        reviewEditText.addTextChangedListener(mInputWatcher);
        reviewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // The keyboard's send action submits just like the submit button. Returning false
                // leaves the default editor handling in place.
                if (EditorInfo.IME_ACTION_SEND == actionId)
                {
                    // 单击发送按钮
                    onClick(findViewById(R.id.btn_submit_l));
                }
                return false;
            }
        });

        barrageSettingView = (KasBarrageSettingView) findViewById(R.id.barrage_setting);
        // Changes made in this settings panel write the same style fields that the popup writes.
        barrageSettingView.setChangeListener(new BarrageSettingPop.IBarrageSettingChangedListener()
        {

            @Override
            public void onTextSizeChanged(String value)
            {
                barrageTextSize =value;
            }

            @Override
            public void onColorChanged(String value)
            {
                barrageColor =value;
            }

            @Override
            public void onDelayChanged(long value)
            {
                barrageDuration = value;

            }

            @Override
            public void onModeChanged(int value)
            {
                barrageDensity = value;
            }
        });

        initEmojiPanel();
        // An emoji state received before the panel existed is applied now.
        if (emojiPanelOpen != null) setEmojiPanelOpen(((Boolean) emojiPanelOpen).booleanValue());
    }
    private void setEmojiPanelOpen(boolean isOpen)
    {
        Button b = (Button) findViewById(R.id.btn_emoji);

        // The state is stored even when the views are missing, so initReviewViews can apply it
        // later. Both branches pass the same value to the settings view.
        this.emojiPanelOpen = isOpen;

        if (b == null || barrageSettingView == null) return;

        if (isOpen)
        {
            barrageSettingView.setGravityEnabled(isOpen);
        }
        else
        {
            barrageSettingView.setGravityEnabled(isOpen);
        }
    }
    private void initEmojiPanel()
    {
        emojiPager = (EmojiViewPager) findViewById(R.id.emoji_viewPager);
        final CircleIndicator b = (CircleIndicator) findViewById(R.id.circle_indicator);
        // Needs a FragmentActivity context. The backspace emoji deletes through EmojiManager, and
        // any other emoji is inserted through it.
        emojiPager.setupFragments(((FragmentActivity) context).getSupportFragmentManager(), new EmojiFragment.OnEmojiconClickedListener()
        {
            @Override
            public void onEmojiconClicked(Emojicon emojicon)
            {
                if (emojicon == null) return;

                if ("backspace".equals(emojicon.getValue())) {
                    EmojiManager.deleteBackward(reviewEditText);
                } else {
                    EmojiManager.inputEmoji(reviewEditText, emojicon);
                }
            }
        });
        b.setViewPager(emojiPager);

        final Button button = (Button) findViewById(R.id.btn_emoji);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // While the panel is marked closed, a toast whose text depends on login state is
                // shown and nothing is toggled.
                if (emojiPanelOpen == null || !((Boolean) emojiPanelOpen).booleanValue())
                {
                    LoginManager loginManager = LoginManager.getInstance();
                    if (loginManager != null)
                    {
                        if (!loginManager.isLoggedIn())
                        {
                            Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(context, R.string.str_level_too_low, Toast.LENGTH_LONG).show();
                        }
                    }
                    return;
                }

                EmojiManager manager = EmojiManager.getInstance();
                // Swaps between the emoji pager and the barrage settings view, changing the button
                // image and the keyboard to match.
                if (manager.isEmojiShown())
                {
                    v.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
                    manager.setEmojiShown(false);
                    if (null != emojiPager)
                    {
                        emojiPager.slideOut();
                        b.hideIndicator();
                    }
                    if (null != barrageSettingView)
                    {
                        barrageSettingView.slideIn();
                    }
                    toggleKeyboard();
                }
                else
                {
                    v.setBackgroundResource(R.drawable.btn_videoplayer_review_keyboard);
                    manager.setEmojiShown(true);
                    if (null != emojiPager)
                    {
                        emojiPager.slideIn();
                        b.showIndicator();
                    }
                    if (null != barrageSettingView)
                    {
                        barrageSettingView.slideOut();
                    }
                    hideKeyboard();
                }
            }
        });

        // 隐藏表情面版，修改按钮样式
        reviewEditText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the text box while emojis are showing closes the pager and brings back
                // the settings view.
                if (EmojiManager.getInstance().isEmojiShown())
                {
                    if (EmojiManager.getInstance().isEmojiShown())
                    {
                        button.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
                        EmojiManager.getInstance().setEmojiShown(false);
                        if (null != emojiPager)
                        {
                            emojiPager.slideOut();
                            b.hideIndicator();
                        }
                        if (null != barrageSettingView)
                        {
                            barrageSettingView.slideIn();
                        }
                    }
                }
            }
        });
    }
    private void hideKeyboard()
    {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        if (reviewEditText != null)
            imm.hideSoftInputFromWindow(reviewEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
    private void toggleKeyboard()
    {
        InputMethodManager imm = ((InputMethodManager) context.getSystemService(android.content.Context.INPUT_METHOD_SERVICE));
        // Toggles only while the input method is active and the review box exists.
        if (imm.isActive() && reviewEditText != null)
        {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void initShotButtons()
    {
        mBtnCapture = (Button) findViewById(R.id.btn_shot);
        mBtnMultiShot = (Button) findViewById(R.id.btn_multi_shot);
        shotLayout = (LinearLayout) findViewById(R.id.ll_shot);
        // The shot button row is the bottomLayout that the capture view shows and hides.
        bottomLayout = shotLayout;
        mBtnCapture.setOnClickListener(this);
        mBtnMultiShot.setOnClickListener(this);

    }
    private static int timeoutDelay = 30000;
    private long timestamp = 0L;
    //banner
    private View bannerStub = null;
    private void initCaptureView() {
        // Inflated once. The listeners hide the comment button and show the shot buttons while
        // capture is enabled, pause with hasSensor set when a capture dialog opens, and hide the
        // float window when a gallery item is clicked.
        if (captureView == null) {
            ViewStub stub = (ViewStub) findViewById(R.id.vs_capture);
            stub.inflate();
            captureView = (KasCaptureView) findViewById(R.id.captureview);
            captureView.setOnCaptureViewChangedListener(new KasCaptureView.onCaptureViewChangedListener() {

                @Override
                public void onCaptureViewChanged(boolean enabled) {
                    if (enabled){
                        barrageEnableButton.setVisibility(View.GONE);
                        bottomLayout.setVisibility(View.VISIBLE);
                    }else{
                        if (reviewView != null && reviewView.getVisibility() == View.VISIBLE) {
                            barrageEnableButton.setVisibility(View.GONE);
                        } else {
                            barrageEnableButton.setVisibility(View.VISIBLE);
                        }
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
            captureView.setOnShowDlgListener(new KasCaptureView.onShowDlgListener() {

                @Override
                public void onDialogShow() {
                    pausePlayer(true);
                }

                @Override
                public void onDialogDismiss() {
                }
            });
            captureView.setOnGalleryItemClickListener(new KasCaptureView.onGalleryItemClickListener() {

                @Override
                public void onGalleryItemClick() {
                    hideFloatView();
                }
            });
        }
    }
    private void ignoreInt(int i){
    }
    private void initPopupWindow()
    {
        View contentView = LayoutInflater.from(context).inflate(R.layout.friend_popup, null);
        ListView listView = (ListView)contentView.findViewById(R.id.popup_list);
        mPopupAdapter = new PopupListAdapter(context);
        listView.setAdapter(mPopupAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                popupWindow.dismiss();
            }
        });
        // The list starts empty, and showPopupMenu sets the count each time it opens. A row click
        // only closes the popup.
        mPopupAdapter.setCount(0);
        int w = getResources().getDimensionPixelSize(R.dimen.popup_window_w);
        popupWindow = new PopupWindow(contentView, w, WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background set, so a touch outside closes it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.white));
        popupWindow.update();
    }
    @SuppressWarnings("deprecation")
    private void showPopupMenu(View anchorView,int menuWidth,int menuHeight) 
    {
        // A press while the popup is open closes it. Otherwise the rows are built: more sources
        // when more than one exists, subscribe or unsubscribe depending on whether playUrl is "1",
        // and P2P info when the URL's P2P flag is 1 or debugging is on.
        if(popupWindow != null)
        {            
            if (!popupWindow.isShowing())
            {
                if (menuItems == null)
                    menuItems = new ArrayList<vpMenuItem>();
                else
                    menuItems.clear();
                TopicPlayItem play = topicItem.players.get(topicAdapter.getCurrentIndex());
                if (sourceAdapter != null && sourceAdapter.getCount() > 1){
                    vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_VIDEO_SOURCE2);
                    item1.mName = context.getString(R.string.STR_MENU_SOURCES);
                    menuItems.add(item1);
                }
                if (channelItem != null && playUrl != null){
                    vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_SUBSCRIBE);
                    if (playUrl.equalsIgnoreCase("1"))
                        item1.mName = context.getString(R.string.str_unsubscribe);
                    else
                        item1.mName = context.getString(R.string.str_subscribe);
                    menuItems.add(item1);
                }
                if (play != null)
                {
                    if (KasUtil.getP2pFlag(play.url) == 1 || KasGlobalDef.debugEnabled){
                        vpMenuItem item1 = new vpMenuItem(MENU_TYPE.TYPE_P2P_INFO);
                        if (floatViewShowing)
                            item1.mName = context.getString(R.string.str_p2p_info_close);
                        else
                            item1.mName = context.getString(R.string.str_p2p_info_open);
                        menuItems.add(item1);
                    }
                }
                // The popup opens only when it has rows, placed at the top right just below the
                // anchor.
                if (menuItems != null && menuItems.size() > 0)
                {
                    mPopupAdapter.setCount(menuItems.size());
                    mPopupAdapter.notifyDataSetChanged();
                    int[] location = new int[2];
                    anchorView.getLocationOnScreen(location);
                    popupWindow.showAtLocation(anchorView, Gravity.TOP|Gravity.RIGHT, 0, location[1] + anchorView.getHeight());
                }
            }
            else
                popupWindow.dismiss();
        }
    }
    @Override
    public boolean onLongClick(View view) {
        boolean handled = true;
        // Long-pressing the comment button closes an open review panel. Otherwise it opens the
        // panel, pauses with hasSensor set, and starts voice input.
        switch (view.getId()) {
        case R.id.btn_review:
            if (reviewView != null && reviewView.getVisibility() == View.VISIBLE)
            {
                reviewView.setVisibility(View.GONE);
                barrageEnableButton.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(bottomView.getVisibility());
            }
            else
            {
                showReview();
                pausePlayer(true);
                startSpeechRecognition();
            }
            break;  
        default:
            handled = false;
            break;
        }
        return handled;
    }
    @SuppressWarnings("deprecation")
    private void updateScreenSize(){
        // The size is normalised to landscape: a 1080 x 1920 report becomes videoWidth 1920 and
        // videoHeight 1080.
        Point p = KasUtil.getScreenSize(context);
        int w = p.x;
        int h = p.y;
        videoWidth = w;
        videoHeight = h;
        if (w < h)
        {
            videoWidth = h;
            videoHeight = w;
        }
        KasLog.debug("FullScreenPlayer", " w=" + videoWidth + " h=" + videoHeight);
    }
    private void showHint(String hint,boolean needHide){
        // One hint view is reused. Any pending hide is cancelled first, so a new hint gets its
        // full display time.
        if (handler != null)
            handler.removeMessages(10);
        if (hintView == null){
            hintView = OnScreenHint.makeText(context, hint);
        }else{
            hintView.setText2(hint);
        }
        hintView.show();
        if (needHide && handler != null)
            handler.sendEmptyMessageDelayed(10, controlHideDelay);
    }
    private void hideHint() {
        if (handler != null)
            handler.removeMessages(10);
        if (hintView != null) {
            hintView.hide();
        }
    }
    private void updateBanner(boolean isInit){
        // The banner stub is inflated once. true shows the ad for the current item's image; false
        // or an out-of-range index hides it.
        if (bannerStub == null)
        {
            ViewStub stub = (ViewStub)findViewById(R.id.vs_banner);
            stub.inflate();
            stub.setVisibility(View.VISIBLE);
            bannerStub = stub;
        }
        if (isInit)
        {
            int i = topicAdapter.getCurrentIndex();
            if (i >= 0 && i < topicItem.players.size())
            {
                TopicPlayItem play = topicItem.players.get(i);
                kasBannerView bannerView = (kasBannerView)findViewById(R.id.banner_view);
                bannerView.showAd(play.image, null, play.id);
                bannerStub.setVisibility(View.VISIBLE);
            }
            else
            {
                bannerStub.setVisibility(View.GONE);
            }
        }
        else
        {
            bannerStub.setVisibility(View.GONE);
        }
    }
    @Override
    public void onResume(){
        // Returning to the screen hides the banner and re-derives the play button through
        // onPlayStop, which also starts the progress tick.
        super.onResume();
        updateBanner(false);
        onPlayStop();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        updateBanner(false);
    }
    private void updateSkipButtons(boolean showSkip){
        // Returns early until both buttons are set. While skip is shown, next is disabled.
        if (btnSkip == null || btnNext == null)
            return;
        if (showSkip) {
            btnSkip.setVisibility(View.VISIBLE);
            btnNext.setEnabled(false);
        } else {
            btnSkip.setVisibility(View.GONE);
            btnNext.setEnabled(true);
        }
    }
    private void startApkDownload(){
        SohuAPKDownloadMgr.getInstance().startDownload(context);
    }
    /** 登录成功后，取新用户的分享权限（与进入时相同） */
    private void onLoginSucceeded() {
        shareToSns();
    }
    /** Called where the legal statement's setup ends; nothing more is set up there. */
    private void placeholder() {
    }
    private void shareToSns() {
        // For a logged-in user, the share privilege is fetched for that user's id.
        LoginManager mgr = LoginManager.getInstance();
        if (mgr != null && mgr.isLoggedIn()) {
            SNSManager.getInstance().getPrivalige2(String.valueOf(mgr.getUserManager().getUserId()));
        }
    }
    enum MENU_TYPE {
        TYPE_VIDEO_SOURCE2,
        TYPE_VIDEO_RATE,
        TYPE_P2P_INFO,
        TYPE_SUBSCRIBE,
        TYPE_BARRAGE_SETTING
    }
    /**
     * Adapter over menuItems. The count is set explicitly and getItem returns the position, so the
     * count and menuItems must agree.
     */
    private final class PopupListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int count = 0;

        public PopupListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setCount(int c) {
            count = c;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            return menuItems.get(position).enabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup gourp) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (menuItems != null && position < menuItems.size()) {
                vpMenuItem item = menuItems.get(position);
                holder.title.setText(item.mName);
                if (!item.enabled) {
                    convertView.setEnabled(false);
                    holder.title
                            .setTextColor(getResources().getColor(R.color.textdisable));
                } else {
                    holder.title
                            .setTextColor(getResources().getColor(R.color.textnormal));
                    convertView.setEnabled(true);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title;
        }
    }
    private class OtherSourceAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<SourceInfo> sources;

        @Override
        public int getCount() {
            // Zero rows until a source list is set.
            return sources != null ? sources.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sources == null ? null : sources.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.source_list_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.source = (TextView) convertView.findViewById(R.id.tv_source);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_source_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            SourceInfo item = sources.get(position);
            holder.source.setText(item.name);
            int res = KasUtil.getSourceIcon(item.type);
            if (res == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(res);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView source;
            ImageView icon;
        }
    }
    private class MyOnGestureListener implements GestureDetector.OnGestureListener
    {
        /**
         * Gesture modes: 0 until decided, 1 volume, 2 brightness, 3 seek. The first scroll beyond
         * 5 px picks the mode, and startProgress records the matching bar's progress at that
         * moment; onDown and a tap reset the mode.
         */
        private final int volumeMode = 1;
        private final int brightnessMode = 2;
        private final int touchThreshold = 5;
        private int mode = 0;
        private int startProgress = 0;
        @Override
        public boolean onDown(MotionEvent e) {
            mode = 0;
            startProgress = 0;
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            KasLog.debug("FullScreenPlayer","[onScroll]");
            // Scrolls whose start or current point lies below the landscape height are ignored.
            // Upward movement gives a positive moveDistanceY.
            if (e1 == null || e2== null||e1.getRawY() > videoHeight || e2.getRawY() > videoHeight)//非正常区域
                return false;
            int moveDistanceY = (int)(e1.getRawY() - e2.getRawY());
            int moveDistanceX = (int)(e2.getRawX() - e1.getRawX());
            if (mode == 0)
            {
                // A mostly vertical drag selects volume in the left zone or brightness in the
                // right zone. A mostly horizontal drag on a video with a known duration selects
                // seeking.
                if (Math.abs(moveDistanceY) > touchThreshold && Math.abs(moveDistanceX) < Math.abs(moveDistanceY))
                {
                    if (isInLeftArea(e1))//left area
                    {
                        hideVolumeControl(false);
                        VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
                        mode = volumeMode;
                        startProgress = seekBar.getProgress();
                    }
                    else if (isInRightArea(e1))//right area
                    {
                        hideBrightnessControl(false);
                        VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
                        mode = brightnessMode;
                        startProgress = seekBar.getProgress();
                    }
                }
                if (mode == 0 && player.getDuration() > 0 && Math.abs(moveDistanceY) < Math.abs(moveDistanceX) && Math.abs(moveDistanceX) > touchThreshold){
                    userSeeking = true;
                    mode = 3;
                    startProgress = playProgress.getProgress();
                }
            }
            else if(mode == volumeMode)
            {
                VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
                hideVolumeControl(false);
                // The bar's height spans the full 10 steps: on a 400 px bar, 120 px upward adds
                // 120 * 10 / 400 = 3.
                int h = seekBar.getHeight();
                if (h > 0) {
                    seekBar.setProgress(startProgress
                            + (moveDistanceY * 10 / h));
                }
            }
            else if (mode == brightnessMode)
            {
                VerticalSeekBarVolumn seekBar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
                hideBrightnessControl(false);
                int h = seekBar.getHeight();
                if (h > 0) {
                    seekBar.setProgress(startProgress + moveDistanceY
                            * 10
                            / h);
                }
            } else if (mode == 3){
                // The drag becomes a time offset, clamped so the target stays within 0..duration:
                // at 10000 ms, an offset of -15000 is cut to -10000. The labels and the bar show
                // the target, and the seek itself runs when the finger lifts.
                pendingSeek = scaleDelta(moveDistanceX);
                if (pendingSeek != 0) {
                    int cp = player.getCurrentPosition();
                    int D = player.getDuration();
                    int np = pendingSeek + cp;
                    if (np < 0) {
                        np = 0;
                        pendingSeek = 0 - cp;
                    } else if (np > D) {
                        np = D;
                        pendingSeek = D - cp;
                    }
                    loadingText.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.VISIBLE);
                    loadingText.setText(KasUtil.formatTime(np, false));
                    statusText.setText(KasUtil.formatTime(pendingSeek, true));
                    totalTimeView.setText(KasUtil.formatTime(np, false));
                    if (D > 1000){
                        np /= (D / 1000);
                        playProgress.setProgress(np);
                    }
                }
            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            KasLog.debug("FullScreenPlayer","[onSingleTapUp]");
            if (FullScreenPlayer.this.handler == null)
                return false;
            // Compares raw coordinates with the bars' layout bounds. A tap inside either bar
            // re-arms auto-hide. A tap in the band between the top bar's bottom and bottomView's
            // top toggles the controls. If the bar was never laid out (all bounds 0), any tap
            // toggles them.
            int rawX = (int) e.getRawX();
            int rawY = (int) e.getRawY();
            View bView = bottomView;
            View bBar = bottomBar;
            int bBarLeft = bBar.getLeft();
            int bBarRight = bBar.getRight();
            int bBarTop = bBar.getTop();
            int bBarBottom = bBar.getBottom();
            int bViewLeft = bView.getLeft();
            int bViewRight = bView.getRight();
            int bViewTop = bView.getTop();
            int bViewBottom = bView.getBottom();
            if ((rawX >= bViewLeft && rawX <= bViewRight &&
                    rawY <= bViewBottom && rawY >= bViewTop) ||
                    (rawX >= bBarLeft && rawX <= bBarRight &&
                    rawY <= bBarBottom && rawY >= bBarTop)) {
                handler.removeMessages(1);
                handler.sendEmptyMessageDelayed(1, autoHideDelay);
            } else if (rawX > bBarLeft && rawX < bBarRight
                    && rawY > bBarBottom && rawY < bViewTop) {
                if (controlBarShowing) {
                    setControlBarVisible(false);
                } else {
                    setControlBarVisible(true);
                    // message to hide the controls later.
                    handler.sendEmptyMessageDelayed(1, autoHideDelay);
                }
            } else if (bBarLeft == 0 && bBarRight == 0 && bBarTop == 0 && bBarBottom == 0)
            {//未创建控制栏
                if (controlBarShowing) {
                    setControlBarVisible(false);
                } else {
                    setControlBarVisible(true);
                    // message to hide the controls later.
                    handler.sendEmptyMessageDelayed(1, autoHideDelay);
                }
            }
            mode = 0;
            return false;
        }
    }
}
