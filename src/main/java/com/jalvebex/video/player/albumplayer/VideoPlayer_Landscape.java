/*
 * Builds and drives the landscape playback controls laid over a video surface. These are
 * auto-hiding top and bottom bars, swipe control of volume, brightness and position, a screen
 * lock, single and burst screenshots, a barrage input with emoji and voice, a web player overlay
 * and a popup menu. One Handler, uiHandler, carries all timed work: hiding bars, hints and the
 * lock button, the clock refresh, load-percent polling, committing seeks and stepping bursts. Most
 * callers remove a message before sending it again, so only the latest timer counts. Touches pass
 * through onTouchEvent, which filters the locked, capture and review states before the
 * GestureDetector. onScroll picks one mode per drag, and ACTION_UP commits a drag seek. Shared
 * fields such as screenLocked, shotCount, chatLocked and bufferSize tie these paths together, and
 * release() must come last because it nulls uiHandler and most views.
 */
package com.jalvebex.video.player.albumplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.kasbanner.kasBannerView;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.SohuAPKDownloadMgr;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasShare;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.PlayNotify;
import com.jalvebex.video.widget.VerticalSeekBarVolumn;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.KasBarrageSettingView;
import com.jalvebex.video.widget.barrage.emoji.CircleIndicator;
import com.jalvebex.video.widget.barrage.emoji.EmojiFragment;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import com.jalvebex.video.widget.barrage.emoji.EmojiViewPager;
import com.jalvebex.video.widget.barrage.emoji.Emojicon;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoPlayer_Landscape extends VideoPlayer_Ex implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RecognizerDialogListener
{
	private static final String TAG = KasLog.identity("VideoPlayer_Landscape");
	
	/**
	 * Milliseconds between showing or touching the bars and the MSG_HIDE_CONTROL_BAR message that
	 * hides them again; the seek bar, taps and updateSeekBarVisibility all restart this same
	 * delay.
	 */
	private static int	controlBarHideDelay = 5000;
	private static int	hintDelay = 3000;					//锁屏按钮自动隐藏的时间
	private static int	clockUpdateDelay = 30000;			//系统时间与电量的刷新间隔

	/**
	 * Message codes handled by uiHandler. Timers are cancelled by removing a code before
	 * re-sending it, so every value must stay distinct.
	 */
	private static final int MSG_HIDE_CONTROL_BAR = 1;
	private static final int MSG_HIDE_FLAG_VOLUMN = 5;
	private static final int MSG_HIDE_FLAG_BRIGHTNESS = 6;
	private static final int MSG_UPDATE_SYS_CLOCK = 9;
	private static final int MSG_HIDE_WAIT_PROGRESS = 10;
	private static final int MSG_HIDE_SCREEN_HINT = 11;
	private static final int MSG_PROGRESS_SEEKTO = 13;
	private static final int MSG_SHOW_LOAD_PERCENT = 18;
	private static final int MSG_HIDE_WEBPLAYER = 20;
	private static final int MSG_SHOW_SHOT = 21;
	private static final int MSG_SHOW_SHOT_SAVEFILE = 22;
	private static final int MSG_SHOW_BARRAGE_VIEW = 23;

	/**
	 * Kept as a field so updateProgress can read its scroll mode and leave the progress bar alone
	 * while a finger drag is seeking.
	 */
	private MyOnGestureListener	gestureListener;
	/**
	 * Stores the engine and then builds all views. vsv, the video surface, may be null, in which
	 * case no surface is added to the container.
	 */
	public VideoPlayer_Landscape(Context context, ViewGroup vsv, Player_Base player) {
		super(context);
		this.player = player;
		init(context, vsv);
	}
	
	/**
	 * Inflates the root layout into this view. Each lookup is null-guarded, so fields already set
	 * are kept rather than found again.
	 */
	public void init(Context context, ViewGroup vsv) {
		inflate(context, R.layout.videoplayer_root_view_l, this);
		if (null == container) {
			container = (RelativeLayout) findViewById(R.id.video_root_view);
		}
		if (null != vsv) {
			parentView = vsv;
			RelativeLayout.LayoutParams vsvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			vsv.setLayoutParams(vsvParams);
			// Index 0 puts the surface first among the container's children, so the controls
			// declared in the layout draw above it.
			container.addView(vsv, 0);
		}
		if (null == webPlayerContainer) {
			webPlayerContainer = (RelativeLayout) findViewById(R.id.rl_webView);
		}
		
		// The popup and its adapter must exist before btn_menu can be clicked, because
		// togglePopupMenu returns early when menuPopup is null.
		initPopupMenu();
		//法律声明与网页切换控件
		initHeaderViews();
		//音量、亮度与手势
		initBrightnessVolume();
		// The review button has two entry points: a click opens the input, and a long click
		// toggles it and also starts voice input.
		if (null == reviewButton) {
			reviewButton = (ImageButton) findViewById(R.id.btn_review);
		}
		reviewButton.setOnClickListener(this);
		reviewButton.setOnLongClickListener(this);
		//截图按钮
		initShotButtons();
		//锁屏按钮
		initLockButton();
		// The resume button listens for touches rather than clicks; onTouch swaps its pressed
		// image on ACTION_DOWN and acts on ACTION_UP.
		if (null == actionButton) {
			actionButton = (ImageButton) findViewById(R.id.resumebutton);
			actionButton.setOnTouchListener(this);
		}
		//顶部菜单栏
		initTopBar();
		//底部控制栏
		initBottomBar();
		initBarrage();
	}

	/**
	 * The legal link is underlined through an HTML span. The cover image forwards its click as
	 * onTitleClick(false), which the listener's default maps to onShowOtherSources.
	 */
	private void initHeaderViews()
	{
		if (null == titleView)
		{
			titleView = (TextView) findViewById(R.id.tv_legal);
			titleView.setText(Html.fromHtml("<u>" + context.getString(R.string.str_legal_statement) + "</u>"));
			titleView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showLegalStatement();
				}
			});
		}
		if (null == coverView)
		{
			coverView = (ImageView) findViewById(R.id.iv_switch_web);
			coverView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (null != uiListener)
					{
						uiListener.onTitleClick(false);
					}
				}
			});
		}
	}

	/**
	 * Maps four saved preference indexes through Barrage's lookup arrays, so each stored index
	 * must lie inside its array. textSize takes its value from Barrage.modes.
	 */
	@Override
	public void initBarrage()
	{
		SharedPreference_Manager spm = SharedPreference_Manager.getInstance();
		textColor = Barrage.colors[spm.getBarrageColorIndex()];
		textFont = Barrage.textSizes[spm.getBarrageTextSizeIndex()];
		textSpeed = Barrage.speeds[spm.getBarrageSpeedIndex()];
		textSize = Barrage.modes[spm.getBarrageModeIndex()];
		barrageEnabled = SharedPreference_Manager.getInstance().showBarrage;
		barrage = (Barrage) findViewById(R.id.vp_barrage);
	}

	private void initLockButton()
	{
		if (null == lockButton)
		{
			lockButton = (Button) findViewById(R.id.btn_lockscreen);
			lockButton.setOnClickListener(this);
		}
	}

	private void initShotButtons()
	{
		shotButton = (Button) findViewById(R.id.btn_shot);
		multiShotButton = (Button) findViewById(R.id.btn_multi_shot);
		shotLayout = (LinearLayout) findViewById(R.id.ll_shot);
		shotButton.setOnClickListener(this);
		multiShotButton.setOnClickListener(this);
	}

	/**
	 * Inflates the capture view from its ViewStub on first use, triggered by the camera key or the
	 * capture button. Its change listener keeps the review button and the shot buttons apart:
	 * while the capture view shows, the review button is hidden and shotLayout is shown.
	 */
	private void initCaptureView()
	{
		if (null == captureView)
		{
			((ViewStub) findViewById(R.id.vs_capture)).inflate();
			captureView = (KasCaptureView) findViewById(R.id.captureview);
			captureView.setOnCaptureViewChangedListener(new KasCaptureView.onCaptureViewChangedListener()
			{
				@Override
				public void onCaptureViewChanged(boolean shown)
				{
					if (shown)
					{
						reviewButton.setVisibility(GONE);
						shotLayout.setVisibility(VISIBLE);
					} else
					{
						// When the capture view closes, the review button comes back only if the
						// barrage input is not open, since showReview hides it for the input's
						// lifetime.
						if (isReviewShowing())
						{
							reviewButton.setVisibility(GONE);
						} else
						{
							reviewButton.setVisibility(VISIBLE);
						}
						shotLayout.setVisibility(GONE);
					}
				}
			});
			// Opening a capture dialog enters capture mode with chatLocked set. The voice paths,
			// hideReview and onSendComment later call exitCaptureMode(true) to clear it.
			captureView.setOnShowDlgListener(new KasCaptureView.onShowDlgListener()
			{
				@Override
				public void onDialogShow()
				{
					enterCaptureMode(true);
				}

				@Override
				public void onDialogDismiss()
				{
				}
			});
			// Selecting a gallery item closes the floating views through the base class's
			// closeFloatView.
			captureView.setOnGalleryItemClickListener(new KasCaptureView.onGalleryItemClickListener()
			{
				@Override
				public void onGalleryItemClick()
				{
					closeFloatView();
				}
			});
		}
	}

	/**
	 * Host for the web player. Its visibility is what isWebPlayerShowing reports, and tapping is
	 * ignored while it is visible.
	 */
	private ViewGroup webPlayerContainer = null;
	/**
	 * Created lazily by createWebPlayer and destroyed by hideWebPlayer or releaseWebPlayer; null
	 * whenever no web player exists.
	 */
	private KasWebPlayer webPlayer = null;
	//弹幕发送相关
	private ImageButton reviewButton = null;
	private View reviewLayout = null;
	private EditText reviewEditText = null;
	KasShare shareHelper = null;

	private AudioManager audioManager = null;
	/**
	 * The left and right fifths of the screen, where vertical drags control volume and brightness.
	 * They stay null until setScreenSize runs, so those drags do nothing before then.
	 */
	private Rect leftTouchZone = null;
	private Rect rightTouchZone = null;
	/**
	 * Window brightness as a fraction. release() saves it only when it lies within 0.05 to 1.0.
	 */
	private float screenBrightness = 0;
	private Window window = null;
	private WindowManager.LayoutParams windowParams = null;
	private OnLandscapeUIPlayerListener uiListener = null;

	private View bottomView = null, topView = null;
	private ImageButton barrageButton = null, orientationButton = null, forwardButton = null, backwardButton = null, playPauseButton = null, expandButton = null;
	private KasEditorDialog editorDialog = null;
	private MarqueeTextView titleView2 = null;
	private Button rateButton = null;
	private Button menuButton = null, downloadButton = null;
	
	private int batteryLevel = 0;
	/**
	 * Stays -1 until the first battery broadcast picks a drawable; updateSysClock applies whatever
	 * value it holds.
	 */
	private int batteryIconRes = -1;
	private ProgressBar progressBar = null;
	private TextView durationText = null, positionText = null;
	/**
	 * The last progress and fromUser pair seen, so onProgressChanged acts only when one of them
	 * changes.
	 */
	private int seekProgress = 0;
	/**
	 * seekTracking is true between onStartTrackingTouch and onStopTrackingTouch on the seek bar.
	 * While it is true, updateProgress leaves the bar alone and onProgressChanged recomputes
	 * lastPosition.
	 */
	private boolean seekFromUser = false,seekTracking = false;
	
	private ImageButton captureButton = null;
	private KasCaptureView captureView = null;
	private Button shotButton = null;
	private Button multiShotButton = null;
	private LinearLayout shotLayout = null;
	private View multiShotToast = null;
	//上次截图的时间，用于限制截图频率
	private long lastShotTime = 0;

	/**
	 * While true, clicks and touches only reveal the lock button. toggleScreenLock flips it only
	 * when a video is ready, and resetForReplay clears it directly.
	 */
	private boolean screenLocked = false;
	private boolean pausedOnLock = false;//锁屏时是否已暂停
	/**
	 * Mirrors the bar visibility last applied by setControlBarVisible, which returns early when
	 * asked for the state it already has.
	 */
	private boolean controlBarShown = false;
	/**
	 * Set when a horizontal drag enters MODE_PROGRESS. ACTION_UP in onTouchEvent sees it, commits
	 * the seek and clears it.
	 */
	private boolean seekTrackingOnTouch = false;
	private Button lockButton = null;

	/**
	 * The guide overlay, inflated once by showPlayNotify. While it is visible, scroll gestures are
	 * ignored and handleNotifyKey routes keys to it.
	 */
	private View notifyView = null;
	/**
	 * Holds the banner ViewStub reference once inflated, so showBanner inflates it only once.
	 */
	private View bannerView = null;

	//弹幕显示隐藏
    private EmojiViewPager emojiPager = null;
    private KasBarrageSettingView barrageSettingView = null;
	//菜单弹出窗
    PopupWindow menuPopup = null;
    /**
     * Its row count is set explicitly from menuItems each time the popup opens, so the adapter and
     * the list must change together.
     */
    private PopupListAdapter menuAdapter = null;
    ArrayList<vpMenuItem> menuItems = null;
    /**
     * Null until setBarrageInputEnabled first runs, then a Boolean. The emoji button treats null
     * like false and shows the login or level toast.
     */
    private Object barrageOn = null;//弹幕输入是否可用
        
    private int shotCount=0;		//连拍次数
    /**
     * A burst keeps capturing while 0 < shotCount < 20. Reaching 20, or stopMultiShot resetting
     * the count to 0, ends it at the next MSG_SHOW_SHOT_SAVEFILE.
     */
    private final static int MAX_SHOT_COUNT = 20;
    /**
     * Scroll modes for MyOnGestureListener. A drag picks one mode once and keeps it until the next
     * onDown.
     */
    private final static int MODE_NONE = 0;
    private final static int MODE_VOLUME = 1;
    private final static int MODE_BRIGHTNESS = 2;
    /**
     * Pixels a drag must travel on its main axis before any scroll mode is chosen.
     */
    private final static int SCROLL_THRESHOLD = 5;
    private final static int MODE_PROGRESS = 3;

	/**
	 * Each case runs inside a catch-all, so an exception from a view or the player ends only that
	 * message and the queue keeps running.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
					// The menu popup is closed together with the bars, so it is not left anchored
					// to a hidden button.
					case MSG_HIDE_CONTROL_BAR:
						setControlBarVisible(false);
						if (null != menuPopup && menuPopup.isShowing())
						{
							menuPopup.dismiss();
						}
						break;
					case MSG_HIDE_FLAG_VOLUMN:
						setVolumeViewHidden(true);
						break;
					case MSG_HIDE_FLAG_BRIGHTNESS:
						setBrightnessViewHidden(true);
						break;
					// Reschedules itself every clockUpdateDelay milliseconds. Removing first keeps
					// a single pending refresh, and once release() has nulled the field the loop
					// stops.
					case MSG_UPDATE_SYS_CLOCK:
						updateSysClock();
						removeMessages(MSG_UPDATE_SYS_CLOCK);
						if (null != uiHandler)
						{
							sendEmptyMessageDelayed(MSG_UPDATE_SYS_CLOCK, clockUpdateDelay);
						}
						break;
					case MSG_HIDE_WAIT_PROGRESS:
						hideHint();
						break;
					case MSG_HIDE_SCREEN_HINT:
						removeMessages(MSG_HIDE_SCREEN_HINT);
						if (null != lockButton)
						{
							lockButton.setVisibility(GONE);
						}
						break;
					// Commits the position held in lastPosition and hides the drag readouts.
					// Normal playing state returns only when chatLocked is false and a video is
					// ready.
					case MSG_PROGRESS_SEEKTO:
						percentText.setVisibility(GONE);
						hintText.setVisibility(GONE);
						if (null != player)
						{
							kasAnalyse.reportSeek(false);
							player.seekTo((int) lastPosition);
						}
						if (!chatLocked && videoReady)
						{
							exitCaptureMode(false);
						}
						break;
					// Polls the engine every 200 ms while the percent label is visible and stops
					// once it is hidden. The value is clamped to 0..99: -5 shows 0% and 100 shows
					// 99%, so 100% never appears while loading.
					case MSG_SHOW_LOAD_PERCENT:
					{
						TextView percentView = (TextView) findViewById(R.id.LoadingPercent);
						if (null != percentView && percentView.getVisibility() == VISIBLE)
						{
							int percent = null != player ? player.getLoadingPercent() : 0;
							if (percent < 0)
							{
								percent = 0;
							}
							if (percent >= 100)
							{
								percent = 99;
							}
							percentView.setText(context.getString(R.string.str_buffer_percent) + ":" + percent + "%");
							sendEmptyMessageDelayed(MSG_SHOW_LOAD_PERCENT, 200);
						}
						break;
					}
					// Sent by showWebPlayer for the banner case. It does nothing if the web player
					// was already closed.
					case MSG_HIDE_WEBPLAYER:
						if (isWebPlayerShowing())
						{
							hideWebPlayer();
						}
						break;
					// Shows and refreshes the gallery after a single shot from captureShot.
					case MSG_SHOW_SHOT:
						removeMessages(MSG_SHOW_SHOT);
						captureView.show();
						captureView.refresh();
						break;
					// Drives a burst after each frame is saved. With shotCount 19 the next capture
					// follows in 100 ms; with 20 the burst ends by unlocking, resetting the count,
					// showing the gallery and hiding the countdown.
					case MSG_SHOW_SHOT_SAVEFILE:
						removeMessages(MSG_SHOW_SHOT_SAVEFILE);
						//连拍未结束，继续下一张
						if (shotCount > 0 && shotCount < MAX_SHOT_COUNT)
						{
							takeMultiShot(100);
							break;
						}
						if (screenLocked)
						{
							toggleScreenLock(false);
						}
						shotCount = 0;
						captureView.show();
						captureView.refresh();
						multiShotToast.setVisibility(GONE);
						break;
					// Posted by toggleBarrage when the barrage is switched off, so the view is
					// hidden after clear() instead of in the same call.
					case MSG_SHOW_BARRAGE_VIEW:
						barrage.setVisibility(barrageEnabled ? VISIBLE : GONE);
						break;
					default:
						break;
				}
			} catch (Exception ex)
			{
			}
		}
	};

    /**
     * Entry kinds for the popup menu. togglePopupMenu builds entries of three of these kinds:
     * sources, share and P2P info.
     */
    enum MENU_TYPE{
    	TYPE_VIDEO_SOURCE2,//视频源
    	TYPE_VIDEO_RATE,//清晰度
    	TYPE_CHANGE_SCREEN_ORIENTATION,//屏幕朝向
    	TYPE_SHARE_TO_WEIBO,//直播分享
    	TYPE_P2P_INFO,//P2P debug信息
    }

    /**
     * 封装item的信息
     */
    class vpMenuItem
    {
    	/**
    	 * A row with enabled false is drawn in the disabled colour, and the adapter reports it as
    	 * not enabled, so the list does not deliver clicks for it.
    	 */
    	public String title = null;
    	public boolean enabled = true;
    	public MENU_TYPE type = MENU_TYPE.TYPE_VIDEO_SOURCE2;
    	public vpMenuItem(MENU_TYPE lType){
    		type = lType;
    	}
    }
	/**
	 * Takes its row count from setItemCount rather than from menuItems, so togglePopupMenu must
	 * set the count after filling the list. getItem and getItemId both return the position.
	 */
	private final class PopupListAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;
		private int itemCount = 0;
        public PopupListAdapter(Context context)
        {
            inflater = LayoutInflater.from(context);
        }
        public void setItemCount(int count)
        {
        	itemCount = count;
        }
		@Override
		public int getCount() {
			return itemCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reads menuItems directly, relying on the count having been set from the same list's
		 * size.
		 */
		@Override
		public boolean isEnabled(int position)
		{
	    	vpMenuItem item = menuItems.get(position);
	    	return item.enabled;
		}
		/**
		 * Reuses recycled rows through a ViewHolder. The enabled state and colour are set on every
		 * bind, because a recycled row may carry the other state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.friend_pop_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(holder);
            } else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            
            if(null!=menuItems && position<menuItems.size()){
            	vpMenuItem item = menuItems.get(position);
                holder.nameView.setText(item.title);
            	if(!item.enabled){
                    convertView.setEnabled(false);
                	holder.nameView.setTextColor(getResources().getColor(R.color.textdisable));
            	}else{
            		holder.nameView.setTextColor(getResources().getColor(R.color.textnormal));
                    convertView.setEnabled(true);
            	}
            }
            return convertView;
		}
        private class ViewHolder
        {
            TextView nameView;
        }
	}

    /**
     * Tests the touch's raw screen coordinates against the capture view's layout bounds within its
     * parent. It returns false whenever the view is absent or not visible.
     */
    private boolean isInCaptureView(MotionEvent event)
    {
        View view=findViewById(R.id.captureview);
		boolean isVisiable =  null!=view && VISIBLE == view.getVisibility();
        if (isVisiable) {
			Rect rect=new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()); 
			if (rect.contains((int)event.getRawX(),(int)event.getRawY())) {
				return true;
			}
        }
        return false;
    }
	
	/**
	 * Back is consumed while locked, which also reveals the lock button, or when it closes the
	 * review input. Volume keys step the 0..10 volume bar, and the camera key opens the gallery
	 * first and shoots on the next press. Anything not consumed goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		int progress = 0;
		boolean ret = false;
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				if (checkScreenLocked())
				{
					return true;
				} else if (isReviewShowing())
				{
					hideReview();
					return true;
				}
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				setVolumeViewHidden(false);
				// The volume bar is stepped rather than the stream directly. For example, 10 plus
				// an up key gives 11, clamped back to 10, and setProgress then fires the listener
				// that sets the stream volume.
				progress = ((VerticalSeekBarVolumn) findViewById(R.id.volumn_seekbar)).getProgress();
				if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					progress--;
				} else
				{
					progress++;
				}
				if (progress <= 0)
				{
					progress = 0;
				} else if (progress > 10)
				{
					progress = 10;
				}
				((VerticalSeekBarVolumn) findViewById(R.id.volumn_seekbar)).setProgress(progress);
				//按键调节音量后，音量指示控件延时2秒隐藏
				uiHandler.removeMessages(MSG_HIDE_FLAG_VOLUMN);
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FLAG_VOLUMN, 2000);
				ret = true;
				break;
			case KeyEvent.KEYCODE_CAMERA:
				ret = true;
				// The camera key acts only with a ready video and playState 0. It still returns
				// true otherwise, so the key is consumed even when nothing happens.
				if (videoReady && playState == 0)
				{
					if(null==captureView){
						initCaptureView();
					}
					if(null!=captureView){
				        if(captureView.getVisibility()==VISIBLE){
				        	captureShot();
				        }else{
				        	captureView.show();
				        }
					} else {
						ret = false;
					}
				}
				break;
		}
		if (!ret)
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
		
	/**
	 * Only the review button has a long-click action. Opening the input this way also starts the
	 * voice dialog.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		boolean ret = false;
		switch (v.getId())
		{
			case R.id.btn_review:
				if (isReviewShowing())
				{
					hideReview();
				} else
				{
					showReview();
					showVoiceInput();
				}
				ret = true;
				break;
		}
		return ret;
	}
	
	/**
	 * Listeners that are not of the landscape type are ignored and leave uiListener unchanged,
	 * possibly null. For that reason every callback site null-checks it.
	 */
	@Override
	public void setPlayerListener(VideoPlayer_Ex.OnUIPlayerListener listener)
	{
		if (listener instanceof OnLandscapeUIPlayerListener)
		{
			uiListener = (OnLandscapeUIPlayerListener) listener;
		}
	}
		
	@Override
	public void onClick(View v)
	{
		// While locked, only the two lock buttons act, and they unlock. Any other click reveals
		// the lock button for hintDelay, unless a burst is saving frames.
		if (screenLocked) {
			//锁屏按钮解锁屏幕
			if (v.getId() == R.id.btn_lockscreen || v.getId() == R.id.btn_lock) {
				toggleScreenLock(false);
				lockButton.setVisibility(GONE);
				return;
			} else {
				//如果正在截屏保存，则不显示锁屏按钮
				if (0==shotCount) {
					lockButton.setVisibility(VISIBLE);
				}
				uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SCREEN_HINT, hintDelay);
			}
		}
		else{
			lockButton.setVisibility(GONE);
	        switch (v.getId()) {
			case R.id.tv_title:
				if(null!=uiListener){
					uiListener.onTitleClick(false);
				}
				break;
			case R.id.btn_download:
				startApkDownload();
				break;
			case R.id.btn_shot:
				captureShot();
				break;
			// A burst starts only when none is running. It hides the bars and the gallery, then
			// locks with bPause true so the lock button stays hidden. It shows the countdown and
			// captures the first frame at once with delay 0.
			case R.id.btn_multi_shot:
				if (0==shotCount)
				{
					//从控制条模式转到截屏模式
					setControlBarVisible(false);

					captureView.setVisible(false);
					toggleScreenLock(true);
					if(null==multiShotToast){
				        ViewStub stub = (ViewStub) findViewById(R.id.vs_multishot_toast);
				        stub.inflate();
				        stub.setVisibility(VISIBLE);
				        multiShotToast = stub;
				    }else{
				    	multiShotToast.setVisibility(VISIBLE);
				    }
					//开始连拍
					takeMultiShot(0);
				}
				break;
		case R.id.iv_back_landscape:
			finishActivity();
			break;
			case R.id.btn_lock:
				toggleScreenLock(false);
				break;
			case R.id.btn_menu:
				togglePopupMenu(v, -150, -30);
				break;
			case R.id.btn_barrage:
				toggleBarrage();
				break;
			case R.id.btn_capture_view:
				if(null==captureView){
					initCaptureView();
				}
				if(null!=captureView){
			        if(captureView.getVisibility()==VISIBLE){
			        	captureView.setVisible(false);
			        }else{
			        	captureView.show();
			        }
				}
				break;
			// Stepping to the previous item asks for confirmation first. The dialog is shared with
			// the forward button, so both listeners are installed afresh on every open.
			case R.id.btn_backward:
				//弹出提醒给用户
	    		if(null==editorDialog){
	    			editorDialog = new KasEditorDialog(context);
	    		}
				// While the dialog is already showing, repeated clicks are ignored.
				if(!editorDialog.isDialogShowing()){
					closeFloatView();
					editorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
						@Override
						public void onOkClick(View v) {
							//关闭dialog
							editorDialog.dismissDialog();
							if(null!=uiListener){
								uiListener.onBackwardConfirmed();
							}
						}
					});
					editorDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
						@Override
						public void onCancelClick(View v) {
							editorDialog.dismissDialog();
						}
					});
		    		editorDialog.setDialogTitle(context.getString(R.string.str_dialog_tip_title));
		    		editorDialog.setDialogMessage(context.getString(R.string.STR_PLAY_PREVIDEO));
		    		editorDialog.showDialog();
				}
				break;
			case R.id.btn_forward:
	    		if(null==editorDialog){
	    			editorDialog = new KasEditorDialog(context);
	    		}
				if(!editorDialog.isDialogShowing()){
					closeFloatView();
					editorDialog.setOnOkClickListener(new KasEditorDialog.OnKasEditorOkClickListener() {
						@Override
						public void onOkClick(View v) {
							//关闭dialog
							editorDialog.dismissDialog();
				    		if(null!=uiListener){
				    			uiListener.onForwardConfirmed();
				    		}
						}
					});
					editorDialog.setOnCancelClickListener(new KasEditorDialog.OnKasEditorCancelClickListener() {
						@Override
						public void onCancelClick(View v) {
							editorDialog.dismissDialog();
						}
					});
		    		editorDialog.setDialogTitle(context.getString(R.string.str_dialog_tip_title));
		    		editorDialog.setDialogMessage(context.getString(R.string.STR_PLAY_NEXTVIDEO));
		    		editorDialog.showDialog();
				}
				break;
			case R.id.btn_rate:
				requestRate();
				break;
			case R.id.btn_orientation:
    			if(null!=uiListener&& videoReady){
    				uiListener.onOrientationClick();
    			}
				break;
			case R.id.btn_review:
				if(!isReviewShowing()){
					showReview();
				}
				break;
			case R.id.btn_review_cancel:
				hideReview();
				hideSoftInput();
				break;
			// The input closes only when submitComment reports success, so text that failed to
			// send stays in the field.
			case R.id.btn_submit_l:
				if (submitComment(reviewEditText))
				{
					hideReview();
				}
				break;
			case R.id.btn_audio_l:
				showVoiceInput();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Shows the playing state, which hides the resume button, and reports the change to the
	 * listener. chatLocked is cleared only when bshow is true.
	 */
	private void exitCaptureMode(boolean bshow){
		if(bshow){
			chatLocked = false;
		}
		setPlayingState(true, false);
		if(null!=uiListener){
			uiListener.onControlBarChanged(bshow);
		}
	}
	
	/**
	 * With bShot true, sets chatLocked and shows the resume button with its play icon. With false,
	 * used when opening the input, it shows the play icon without the resume button and leaves
	 * chatLocked unchanged.
	 */
	private void enterCaptureMode(boolean bShot){
		if(bShot){
			chatLocked = true;
		}
		if(bShot){
			setPlayingState(false, true);
		}else{
			setPlayingState(false, false);
		}
		if(null!=uiListener){
			uiListener.onCaptureModeChanged(bShot);
		}
	}
    
	/**
	 * 公用的设置barrageButton的资源显示方法
	 */
	private void updateBarrageButton(boolean bopen){
		// The barrage button is re-enabled when it first becomes visible, undoing
		// hideBarrageButtons. The review button follows the open or closed state.
		if(barrageButton.getVisibility()!=VISIBLE){
			barrageButton.setVisibility(VISIBLE);
			barrageButton.setEnabled(true);
		}
		if(bopen){
			barrageButton.setImageResource(R.drawable.btn_barrage_open_select);
			reviewButton.setVisibility(VISIBLE);
		}else{
			barrageButton.setImageResource(R.drawable.btn_barrage_close_select);
			reviewButton.setVisibility(GONE);
		}
	}
    
	/**
	 * When review is allowed, shows the barrage according to the saved switch and points it at the
	 * node's id and author; otherwise both barrage buttons are hidden.
	 */
	@Override
	public void playNodeAt(VideoNode vNode){
		boolean breview = isReviewEnabled(videoReady);
		if(breview){
			if(null!=barrage && null!=vNode){
				barrage.setVisibility(barrageEnabled ? VISIBLE : GONE);
				barrage.updateSource(String.valueOf(vNode.mVideoID),vNode.author);
			}
			updateBarrageButton(barrageEnabled);
		}else{
			hideBarrageButtons();
		}
	}
	
	/**
	 * Flips the switch and reports "0" for on or "1" for off. It then clears the barrage and shows
	 * a hint with the new state.
	 */
	private void toggleBarrage(){
		barrageEnabled=barrageEnabled?false:true;
		SNSManager.getInstance().sendDetailedFeedback(0, 0, null, "101", barrageEnabled?"0":"1", null, null, null, null,null);
		updateBarrageButton(barrageEnabled);
		if(null!=barrage){
			if(barrageEnabled){
				barrage.setVisibility(VISIBLE);
			}
			barrage.clear();
			if(!barrageEnabled){
			    uiHandler.sendEmptyMessage(MSG_SHOW_BARRAGE_VIEW);
			}
		}
		showHint(context.getString(barrageEnabled?R.string.STR_VP_BARRAGE_OPEN:R.string.STR_VP_BARRAGE_CLOSE), true);
	}
	
	/**
	 * Captures one frame, rejecting shots closer than 500 ms. For example, with shots at 1000 and
	 * 1400 the second is refused with a hint; one at 1600 is accepted and becomes the new
	 * reference. The first shot only records its time.
	 */
	private void captureShot(){
		//截屏
		if(videoReady){
			long now = System.currentTimeMillis();
			if (0 == lastShotTime) {
				lastShotTime = now;
			}
			else {
				if (now - lastShotTime <= 500) {
					showHint(context.getString(R.string.str_too_fast), true);
					return;
				}
				else {
					lastShotTime = now;
				}
			}	        	
        	// A return of 0 means a frame was taken and is then recorded. A return of 2 also opens
        	// the gallery with its toast, and 3 or 4 show their own toasts only.
        	int cRet = captureView.capture();
        	if (2 == cRet) {
        		captureView.show();
        		Toast.makeText(context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
        	}
        	else if (3 == cRet) {
        		Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
        	}
        	else if(0==cRet){
        		// When the engine is playing, the position and file path are read between stop()
        		// and pause().
        		boolean bPause=player.isPlaying();
        		if(bPause){
        			player.stop();
        		}
        		long mDuration=player.getCurrentPosition();
        		String savePath=player.getPathName();
        		if(bPause){
					player.pause();
				}
        		// An empty or missing path counts as a failed save. Otherwise the shot is stored
        		// with the node's ids, author and play time, and the gallery is shown.
        		if(null!=savePath && savePath.length()!=0){
        			ShotInfo sInfo=new ShotInfo();
        			sInfo.albumId = String.valueOf(videoNode.mAlbumID);
        			sInfo.videoId = String.valueOf(videoNode.mVideoID);
        			sInfo.filePath = savePath;
        			sInfo.playTime = mDuration;
        			sInfo.author = videoNode.author;
        			ShotManager.getInstance().addShot(sInfo);
        			uiHandler.sendEmptyMessage(MSG_SHOW_SHOT);
        		}else{
        			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
        		}
        	} else if (4 == cRet) {
        		Toast.makeText(context, R.string.str_wait_share, Toast.LENGTH_SHORT).show();
        	}
		}
	}
	
	/**
	 * Resetting the count to 0 makes the next MSG_SHOW_SHOT_SAVEFILE end the burst.
	 */
	public void stopMultiShot(){
		if (null!=multiShotToast) {
			if(multiShotToast.getVisibility()==VISIBLE){
				multiShotToast.setVisibility(GONE);
			}
		}
		shotCount=0;
	}

	/**
	 * The countdown shows MAX_SHOT_COUNT - shotCount + 1. After the first saved frame the count is
	 * 1 and it shows 20; after the twentieth it shows 1.
	 */
	public void onShotSaved() {
		shotCount++;
		if (null!=multiShotToast) {
			TextView tv = (TextView)findViewById(R.id.tv_shot_toast);
			tv.setText(String.valueOf(MAX_SHOT_COUNT-shotCount+1));
		}
	}
	
	/**
	 * Hides the review button without changing its enabled state, along with both bars and both
	 * indicators. setControlBarVisible calls this itself while the loading view is visible.
	 */
	public void hideAllControls(){
		updateReviewButton(videoReady, false, false);
		setControlBarVisible(false);
		setBrightnessViewHidden(true);
		setVolumeViewHidden(true);
	}

	/**
	 * 隐藏(销毁)WebPlayer
	 */
	private void hideWebPlayer(){
		// Cancels the auto-hide, tells the listener, destroys the web player and returns the
		// native container to view.
		if (null!=uiHandler) {
			uiHandler.removeMessages(MSG_HIDE_WEBPLAYER);
		}
		if(null!=uiListener){
			uiListener.onWebPlayerHidden();
		}
		if(null!=webPlayer){
			webPlayerContainer.removeView(webPlayer);
			webPlayer.release();
			webPlayer = null;
		}
		webPlayerContainer.setVisibility(GONE);
		container.setVisibility(VISIBLE);
	}

	/**
	 * The status code selects which buttons are offered. Values 2, 3 and 9 have their own
	 * branches, and every other value falls to the default. After the switch, every path refreshes
	 * the barrage through playNodeAt and recomputes the TV icon.
	 */
	@Override
	public void onLoadEnd(int statusCode, int index, int type, int count)
	{
		switch (statusCode)
		{
			case 2:
				updateReviewButton(videoReady, false, true);
				hideMenuButton();
				hideRateButton();
				setCaptureEnabled(videoReady, false);
				updateEpisodeButtons(index, type, count);
				break;
			case 3:
				if (fileType == VideoFileType.HTTP)
				{
					updateReviewButton(videoReady, true, true);
					updateEpisodeButtons(index, type, count);
				} else
				{
					// For files other than HTTP, review is allowed only when the node has a
					// positive id, and its author is then set to "0". Episode stepping is disabled
					// first and then recomputed from index, type and count.
					if (null != videoNode && videoNode.mVideoID > 0)
					{
						videoNode.author = "0";
						updateReviewButton(videoReady, true, true);
					} else
					{
						updateReviewButton(videoReady, false, true);
					}
					setForwardEnabled(false);
					setBackwardEnabled(false);
					updateEpisodeButtons(index, type, count);
					updateDownloadButton(videoNode);
				}
				break;
			case 9:
				if (videoNode != null && videoNode.mstrWebUri != null && !videoNode.mstrWebUri.equals(""))
				{
					updateReviewButton(videoReady, true, true);
					setCaptureEnabled(videoReady, true);
				} else
				{
					updateReviewButton(videoReady, false, true);
					setCaptureEnabled(videoReady, false);
				}
				setForwardEnabled(false);
				setBackwardEnabled(false);
				break;
			default:
				if (videoNode != null)
				{
					if (videoNode.liveType != 0)
					{
						setForwardEnabled(false);
						setBackwardEnabled(false);
						updateReviewButton(videoReady, false, true);
					} else
					{
						if (videoNode.author.equalsIgnoreCase("3") || videoNode.author.equals("2"))
						{
							updateReviewButton(videoReady, false, true);
						} else
						{
							updateReviewButton(videoReady, true, true);
						}
						if (videoNode.mstrWebUri != null && !videoNode.mstrWebUri.equals(""))
						{
							updateEpisodeButtons(index, type, count);
						} else
						{
							setForwardEnabled(false);
							setBackwardEnabled(false);
						}
					}
				} else
				{
					setForwardEnabled(false);
					setBackwardEnabled(false);
				}
				break;
		}
		// A remote page whose parsed source type is 1 never offers the rate button, whichever
		// branch ran above.
		if (null != videoNode && KasUtil.parseSourceType(videoNode.mstrRemotePageUri) == 1)
		{
			hideRateButton();
		}
		playNodeAt(videoNode);
		// The TV icon shows only for a ready video whose mstrSdiOnServer equals the fixed id
		// string.
		boolean showHuctv = videoReady && null != videoNode && null != videoNode.mstrSdiOnServer && videoNode.mstrSdiOnServer.equals(String.valueOf(1221));
		findViewById(R.id.iv_tvicon).setVisibility(showHuctv ? VISIBLE : GONE);

	}
	
	/**
	 * Episode stepping applies only when type is 1 and there is more than one item. With count 5:
	 * index 0 enables only forward, index 4 enables only back, and index -1 enables neither.
	 */
	private void updateEpisodeButtons(int index, int type, int count)
	{
		//点播，而且多集
		if (count > 1 && type == 1)
		{
			setBackwardEnabled(index > 0);
			setForwardEnabled(!(index < 0 || index >= count - 1));
		} else
		{
			setForwardEnabled(false);
			setBackwardEnabled(false);
		}
	}
	
	/**
	 * Closes floating views, shows the play icon, pauses the web player and stops the clock and
	 * auto-hide timers. It also pauses the barrage.
	 */
	@Override
	public void onPause()
	{
		KasLog.debug(TAG, "onPause");
		super.onPause();
		closeFloatView();
		//恢复控制条
		setPlayingState(false, false);
		if (isWebPlayerShowing() && webPlayer != null)
		{
			webPlayer.pause();
		}
		//unregister receiver
		if (null != batteryReceiver && batteryRegistered)
		{
			// Unregistering is guarded by batteryRegistered, because the platform throws when a
			// receiver that is not registered is unregistered.
			context.unregisterReceiver(batteryReceiver);
			batteryRegistered = false;
		}
		if (null != uiHandler)
		{
			uiHandler.removeMessages(MSG_UPDATE_SYS_CLOCK);
			uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
		}

		if (barrage != null)
		{
			barrage.pause();
		}

	}

	/**
	 * When chatLocked, commentSent and paused are all false, the playing state returns. Otherwise
	 * the play icon shows, with the resume button only while the loading view is hidden.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		boolean bShowHint = !chatLocked && !commentSent && !paused;
		setPlayingState(bShowHint, bShowHint || findViewById(R.id.loadingview).getVisibility() == VISIBLE ? false : true);
		if (null != batteryReceiver)
		{
			batteryRegistered = true;
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the latest
			// battery state, which fills the icon at once.
			onBatteryChanged(context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		}
		if (isWebPlayerShowing() && webPlayer != null)
		{
			webPlayer.resume();
		}
		// A burst that was interrupted resumes 100 ms after returning.
		if (shotCount > 0 && shotCount < MAX_SHOT_COUNT)
		{
			takeMultiShot(100);
		}

		// The engine is cast to kasPlayer to ask whether it is the system player. The barrage
		// resumes only with a different engine, when no comment is pending, the player is not
		// paused and the barrage is switched on.
		boolean isSystemPlayer = player != null ? ((kasPlayer) player).isSystemPlayer() : false;
		if (null != barrage && !isSystemPlayer && !commentSent && !paused && barrageEnabled)
		{
			barrage.resume();
		}

	}

	/**
	 * Clears commentSent, so the next onResume may return to the playing state.
	 */
	@Override
	public void onNodeStopped(VideoNode node)
	{
		super.onNodeStopped(node);
		commentSent = false;
	}

	/**
	 * Applies the icon chosen by onBatteryChanged and the current time to the top bar.
	 */
	private void updateSysClock()
	{
		((ImageView) findViewById(R.id.ivbattery)).setImageResource(batteryIconRes);
		String showText = getTimeText();
		((TextView) findViewById(R.id.systime_battery)).setText(showText);
	}

	/**
	 * Formats the current time as 24-hour HH:mm, for example 09:05.
	 */
	@SuppressLint("SimpleDateFormat")
	private String getTimeText()
	{
		SimpleDateFormat dateFmt = new SimpleDateFormat("HH:mm");
		return dateFmt.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * Picks a battery drawable. Charging always uses the charging icon. Otherwise 95 gives
	 * battery5, 50 gives battery4, 30 gives battery3, 15 gives battery2 and 14 gives battery1.
	 */
	private void onBatteryChanged(Intent intent)
	{
		String action = intent.getAction();
		if (null != action && action.equals(Intent.ACTION_BATTERY_CHANGED))
		{
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int pluggedStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
			batteryLevel = level;
			if (pluggedStatus != 0)
			{
				batteryIconRes = R.drawable.battery_charging;
			} else
			{
				if (level > 89)
					batteryIconRes = R.drawable.battery5;
				else if (level > 49)
					batteryIconRes = R.drawable.battery4;
				else if (level > 29)
					batteryIconRes = R.drawable.battery3;
				else if (level > 14)
					batteryIconRes = R.drawable.battery2;
				else
					batteryIconRes = R.drawable.battery1;
			}
			// The clock is refreshed only once topView exists; onResume can deliver a broadcast
			// before or after the bars are built.
			if (null != topView)
			{
				uiHandler.sendEmptyMessage(MSG_UPDATE_SYS_CLOCK);
			}
			KasLog.info("BatteryReceiver", "######Current Battery=" + level + "%" + " imgid=" + batteryIconRes);
		}
	}

    /**
     * Tracks registration so onPause unregisters only what onResume registered.
     */
    private boolean batteryRegistered = false;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			onBatteryChanged(intent);
		}
	};
	
	/**
	 * True only when the host exists and is VISIBLE. createWebPlayer leaves it INVISIBLE until
	 * showWebPlayer reveals it.
	 */
	public boolean isWebPlayerShowing(){
		return null!=webPlayerContainer && VISIBLE==webPlayerContainer.getVisibility();
	}
	
	/**
	 * Hides the native container and creates the web player once, then hands it the node. With
	 * bShowBannerView it closes itself after mH5Duration seconds, for example 5 gives 5000 ms, or
	 * after 3000 ms when that value is not positive.
	 */
	public void showWebPlayer(boolean bShowBannerView, VideoNode vNode, VideoPlayer.OtherSourceAdapter madapter)
	{
		if (null != uiHandler)
		{
			uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
		}
		hideHint();
		container.setVisibility(GONE);
		if(null==webPlayer){
			createWebPlayer(vNode, madapter);
			webPlayer.setControlsVisible(controlsVisible);
		}
		webPlayer.setVideoNode(vNode);
		if(VISIBLE!=webPlayerContainer.getVisibility()){
			webPlayerContainer.setVisibility(VISIBLE);
		}

		// Any earlier auto-hide is cancelled first, so only the newest timer closes the web
		// player.
		if (bShowBannerView && null != uiHandler) {
			uiHandler.removeMessages(MSG_HIDE_WEBPLAYER);
		    //默认3秒后自动隐藏
			if (null!=vNode && vNode.mH5Duration > 0) {
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_WEBPLAYER, vNode.mH5Duration * 1000);
			}
			else {
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_WEBPLAYER, 3000);
			}
		}

	}

	@Override
	public void setControlsVisible(boolean binit) {
		super.setControlsVisible(binit);
		if(null!=webPlayer){
			webPlayer.setControlsVisible(binit);
		}
	}

	/**
	 * Builds the web player and wires its callbacks. Back finishes the activity, switch hides the
	 * web player, a touch cancels the auto-hide, and a source choice goes to the listener.
	 */
	private void createWebPlayer(VideoNode vNode, VideoPlayer.OtherSourceAdapter madapter){
		if(null==webPlayer){
			
			webPlayer = new KasWebPlayer(context, vNode, new KasWebPlayer.OnWebPlayerControlListener() {
				
				@Override
				public void onBackClick(View v) {
					//返回点击
					finishActivity();
				}

				@Override
				public void onSwitchClick(View v) {
					hideWebPlayer();
				}

				@Override
				public void onWebViewTouched() {
					if (null!=uiHandler) {
						uiHandler.removeMessages(MSG_HIDE_WEBPLAYER);
					}
				}

				@Override
				 public void onOtherSourceSelected(int index) {
					//其他版本点击
					if(null!=uiListener){
						uiListener.onOtherSourceSelected(index);
					}
				 }
			}, this);
		}
		webPlayer.setOtherSourceAdapter(madapter);
		// The player is added only to an empty host, so a second call does not add it twice.
		if(webPlayerContainer.getChildCount()<=0){
			webPlayerContainer.addView(webPlayer);
		}
		// Left INVISIBLE so isWebPlayerShowing stays false until showWebPlayer sets VISIBLE.
		webPlayerContainer.setVisibility(INVISIBLE);

	}
	/**
	 * A null node leaves videoNode unchanged but is still passed on when the web player is
	 * showing.
	 */
	public void updateWebPlayerNode(VideoNode node){
		if (node != null) {
			videoNode = node;
		}
		if(null!=webPlayer && isWebPlayerShowing()){
			webPlayer.setVideoNode(node);
		}
	}
	
	/**
	 * True only when the review input has been inflated and is visible.
	 */
	public boolean isReviewShowing()
	{
		boolean ret = false;
		ret = (null != reviewLayout && VISIBLE == reviewLayout.getVisibility()) ? true : false;
		return ret;
	}

	//显示弹幕输入框
	private void showReview()
	{
		// The input is inflated from its ViewStub on first open, and initReviewViews then finds
		// and wires its views.
		if(null==reviewLayout){
	        ViewStub stub = (ViewStub) findViewById(R.id.vs_review);
	        stub.inflate();
			initReviewViews();
	    }
		// The review button and top bar stay hidden while the input is open. hideReview restores
		// the top bar from the bottom bar's visibility.
		reviewButton.setVisibility(GONE);
		topView.setVisibility(GONE);
		reviewLayout.setVisibility(VISIBLE);
		reviewEditText.requestFocus();
        // The keyboard is requested only when the emoji panel is not the active input.
        if(!EmojiManager.getInstance().isEmojiShown()){
        	showSoftInput();
        }
        // On first open the pager's slide distance is still 0. After the first layout the listener
        // records the pager height as that distance and hides the pager, removing itself with the
        // method name the platform level supports.
        if (null != emojiPager && emojiPager.getTranslationHeight() == 0) {
        	emojiPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        		@SuppressLint("NewApi")
        		@Override
        		public void onGlobalLayout() {
        			ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        			if (viewTreeObserver != null) {
        				if (Build.VERSION.SDK_INT < 16) {
        					viewTreeObserver.removeGlobalOnLayoutListener(this);
        				} else {
        					viewTreeObserver.removeOnGlobalLayoutListener(this);
        				}
        			}
        			emojiPager.setTranslationHeight(emojiPager.getHeight());
        			emojiPager.setVisibility(GONE);
        		}
        	});
        }
		// Shows the play icon without the resume button while typing; chatLocked is left as it
		// was.
		enterCaptureMode(false);
	}
	
	//隐藏弹幕发送框
	private void hideReview()
	{
		// The review button returns only when the gallery is closed and review is allowed.
		// exitCaptureMode(chatLocked) clears chatLocked only if it was set.
		if (null != reviewLayout) {
			reviewLayout.setVisibility(GONE);
		}
		if (null!=captureView && VISIBLE==captureView.getVisibility()) {
			reviewButton.setVisibility(GONE);
		}
		else if(isReviewEnabled(videoReady)){ 
			reviewButton.setVisibility(VISIBLE);
		}
		// The top bar copies the bottom bar, so both bars stay in step after the input closes.
		topView.setVisibility(bottomView.getVisibility());
		exitCaptureMode(chatLocked);
	}

	/**
	 * Created on demand and set to null after each session ends, so the next voice input builds a
	 * new dialog.
	 */
	private RecognizerDialog voiceDialog=null;
	/**
	 * Configures the recognizer on first use at a 16 kHz sample rate. If capture mode was locked,
	 * it is left as the dialog opens.
	 */
	private void showVoiceInput()
	{
		if(null==voiceDialog){
			voiceDialog=new RecognizerDialog(context,"appid=YOUR_APP_ID");//创建Dialog
			voiceDialog.setListener(this);
			voiceDialog.setEngine("sms", null, null);
			voiceDialog.setSampleRate(SpeechConfig.RATE.rate16k);
		}
		if(!voiceDialog.isShowing()){
			voiceDialog.show();
			if (chatLocked) {
				exitCaptureMode(true);
			}
		}
	}

	/**
	 * The recognizer finished or failed; the dialog is dismissed and discarded either way.
	 */
	@Override
	public void onEnd(SpeechError error) {
		if(null!=voiceDialog){
			voiceDialog.dismiss();
			voiceDialog=null;
			if(chatLocked){
				exitCaptureMode(true);
			}
		}
	}

	/**
	 * Joins all result pieces and appends them at the end of the field. For example, "hello" then
	 * " there" gives "hello there", with the cursor moved after it. On the final batch the dialog
	 * is closed.
	 */
	@Override
	public void onResults(ArrayList<RecognizerResult> results, boolean end) 
	{
		//把识别结果插入输入框
		StringBuilder ret= new StringBuilder();
		for (RecognizerResult recognizerResult : results)
		{
			ret.append(recognizerResult.text);
		}
		if(null!=reviewEditText){
			reviewEditText.append(ret);
			reviewEditText.setSelection(reviewEditText.length());//设置光标焦点
		}
		if(end && null!=voiceDialog){
			voiceDialog.dismiss();
			voiceDialog = null;
			if(chatLocked){
				exitCaptureMode(true);
			}
		}
	}

	/**
	 * Takes one burst frame. Without a ready video the burst is cancelled. Returns 2, 3 and 4 show
	 * their toast, reset the count, hide the countdown and unlock.
	 */
	private void takeMultiShot(int delay) {
		if (!videoReady) {
			//视频未就绪时，取消连拍模式
			if (null!=multiShotToast) {
				multiShotToast.setVisibility(GONE);
			}
			shotCount = 0;
			return;
		}
		// Assumes captureView exists; the burst is started from shotLayout, which is shown only
		// while the capture view is visible.
		int cRet = captureView.capture();
        if (2 == cRet) {
    		captureView.show();
    		Toast.makeText(context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
			if (null!=multiShotToast) {
				multiShotToast.setVisibility(GONE);
			}
			shotCount = 0;
			if (screenLocked) {
				toggleScreenLock(false);
			}
    	}
    	else if (3 == cRet) {
    		Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
			if (null!=multiShotToast) {
				multiShotToast.setVisibility(GONE);
			}
			shotCount = 0;
			if (screenLocked) {
				toggleScreenLock(false);
			}
    	}
    	else if(0==cRet){
			// A frame is saved and the next step scheduled unless pausedOnLock is set after the
			// first frame; in that case nothing is scheduled and the burst waits.
			if (!pausedOnLock || 0 == shotCount) {
				saveMultiShot();
				uiHandler.sendEmptyMessageDelayed(MSG_SHOW_SHOT_SAVEFILE, delay);
			}
    	} else if (4 == cRet) {
    		Toast.makeText(context, R.string.str_wait_share, Toast.LENGTH_SHORT).show();
			if (null!=multiShotToast) {
				multiShotToast.setVisibility(GONE);
			}
			shotCount = 0;
			if (screenLocked) {
				toggleScreenLock(false);
			}
    	}
	}

	/**
	 * Records one burst frame. A completed player ends the burst, and so does an empty save path.
	 */
	private void saveMultiShot() {
		// When the engine reports paused and pausedOnLock is false, pause() is called again before
		// the position is read.
		if (player.isPaused() && !pausedOnLock) {
			player.pause();
		} else if (player.isCompleted()) {
			stopMultiShot();
			return;
		}
		long mDuration=player.getCurrentPosition();
		String savePath=player.getPathName();
		if(null!=savePath && savePath.length()!=0){
			ShotInfo sInfo=new ShotInfo();
		    sInfo.albumId = String.valueOf(videoNode.mAlbumID);
			sInfo.videoId = String.valueOf(videoNode.mVideoID);
			sInfo.filePath = savePath;
			sInfo.playTime = mDuration;
			sInfo.author = videoNode.author;
			ShotManager.getInstance().addShot(sInfo);
			//截屏成功
			onShotSaved();
		}else{
			//截屏失败
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
			stopMultiShot();
		}
	}

	/**
	 * Does nothing until a video is ready. Locking shows a hint, disables seeking and hides the
	 * review, gallery and shot views. The lock button shows only when bPause is false and
	 * disappears after hintDelay.
	 */
	private void toggleScreenLock(boolean bPause) {
		if (videoReady)
		{
			if (screenLocked)
			{
				showHint(context.getString(R.string.STR_VP_SCREEN_UNLOCK), true);
				lockButton.setVisibility(GONE);
				uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
				progressBar.setEnabled(true);
				if (reviewButton.isEnabled())
				{
					updateReviewButton(videoReady, true, false);
				}
			} else
			{
				showHint(context.getString(R.string.STR_VP_SCREEN_LOCK), true);
				if (bPause)
				{
					lockButton.setVisibility(GONE);
				} else
				{
					lockButton.setVisibility(VISIBLE);
				}
				uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SCREEN_HINT, hintDelay);
				progressBar.setEnabled(false);
				updateReviewButton(videoReady, false, false);
				if(null!=captureView){
					captureView.setVisibility(GONE);
				}
				if(null!=shotLayout){
					shotLayout.setVisibility(GONE);
				}
			}
			// The flag flips only after the views are updated, so the branch above reads the old
			// state. Each lock, not unlock, is reported.
			screenLocked = !screenLocked;
			if (screenLocked)
			{
				kasAnalyse.reportPlayLock(); 
			}
		}
	}

	/**
	 * Returns the resulting visibility. A request for the current state changes nothing and leaves
	 * the timers alone.
	 */
	@Override
	public boolean setControlBarVisible(boolean bVisible)
	{
		KasLog.debug(TAG, "controlBarVisible:" + bVisible + " misCtrlBarShowing = " + controlBarShown);
		boolean ret = false;
		if (controlBarShown == bVisible)
		{
			ret = controlBarShown;
		} else
		{
			if (null != uiHandler)
			{
				uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
			}
			if (bVisible)
			{
				// Bars are refused while the loading view is visible; every control is hidden
				// instead and the unchanged state is returned.
				if (findViewById(R.id.loadingview).getVisibility() == VISIBLE)
				{
					hideAllControls();
					return controlBarShown;
				}
				bottomView.setVisibility(VISIBLE);
				if (isReviewShowing())
				{
					topView.setVisibility(GONE);
				} else
				{
					topView.setVisibility(VISIBLE);
				}

				if (uiHider != null && !uiHider.isVisible())
				{
					uiHider.show();
				}
				// Recording the show time lets onSingleTapUp ignore a hide tap within 1 s when
				// uiHider is present.
				lastSeekTime = System.currentTimeMillis();
				if (null != uiHandler)
				{
					uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, controlBarHideDelay);
				}
			} else
			{
				bottomView.setVisibility(GONE);
				topView.setVisibility(GONE);
				if (uiHider != null)
				{
					uiHider.hide();
				}
			}
			controlBarShown = bVisible;
			ret = controlBarShown;
		}
		return ret;
	}

	/**
	 * Recomputes the volume and brightness zones. With w = 1920 the left zone spans x 0..384, the
	 * right zone 1536..1920, and both span the full height.
	 */
	@Override
	public void setScreenSize(int w, int h)
	{
		super.setScreenSize(w, h);
		if (null == leftTouchZone)
		{
			leftTouchZone = new Rect(0, 0, w / 5, h);
		} else
		{
			leftTouchZone.set(0, 0, w / 5, h);
		}
		if (null == rightTouchZone)
		{
			rightTouchZone = new Rect(w * 4 / 5, 0, w, h);
		} else
		{
			rightTouchZone.set(w * 4 / 5, 0, w, h);
		}
	}
	
	/**
	 * False until setScreenSize has created the zone. The test uses raw screen coordinates.
	 */
	private boolean isInLeftZone(MotionEvent event)
	{
		boolean ret = false;
		if (null == leftTouchZone)
		{
			return ret;
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		ret = leftTouchZone.contains(x, y);
		return ret;
	}

	/**
	 * Showing the volume indicator hides the brightness one, and setBrightnessViewHidden does the
	 * reverse, so at most one is visible. The isShown check skips views already on screen.
	 */
	private void setVolumeViewHidden(boolean bHide)
	{
		View v = findViewById(R.id.volumn_view);
		if (null != v)
		{
			if (bHide)
			{
				v.setVisibility(GONE);
			} else if (!v.isShown())
			{
				v.setVisibility(VISIBLE);
				View v1 = findViewById(R.id.brightness_view);
				if (v1.getVisibility() == VISIBLE)
				{
					v1.setVisibility(GONE);
				}
			}
		}
	}

	private boolean isInRightZone(MotionEvent event)
	{
		boolean ret = false;
		if (null == rightTouchZone)
		{
			return ret;
		}
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		ret = rightTouchZone.contains(x, y);
		return ret;
	}

	private void setBrightnessViewHidden(boolean bHide)
	{
		View v = findViewById(R.id.brightness_view);
		if (null != v)
		{
			if (bHide)
			{
				v.setVisibility(GONE);
			} else if (!v.isShown())
			{
				v.setVisibility(VISIBLE);
				View v1 = findViewById(R.id.volumn_view);
				if (v1.getVisibility() == VISIBLE)
				{
					v1.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * Events are filtered before gesture detection. Locked screens and touches on the gallery or
	 * the open input are consumed without reaching the detector.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		switch (event.getAction()) {		    
    	    case MotionEvent.ACTION_DOWN:
    	    	// While locked, a touch reveals the lock button unless a burst is saving, and
    	    	// ACTION_UP restarts its hide timer.
    	    	if (screenLocked) {
					if (0 == shotCount) {
						lockButton.setVisibility(VISIBLE);
					}
					return true;
				}
    	    	// Touches on the visible gallery or inside the open input are consumed here, so no
    	    	// swipe acts behind them.
    	    	if(isInCaptureView(event)){
    	    		return true;
    	    	}
    	    	else if(null!=reviewLayout && VISIBLE == reviewLayout.getVisibility()){
    	    		return true;
    	    	}
    	        break;
    	    case MotionEvent.ACTION_UP:
    	    	if (screenLocked) {
    				uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
    				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SCREEN_HINT, hintDelay);
    	    		return true;
    	    	}
    	    	if(isInCaptureView(event)){
    	    		return true;
    	    	}else if(null!=reviewLayout && VISIBLE == reviewLayout.getVisibility()){
    	    		return true;
    	    	}
				lockButton.setVisibility(GONE);
				if (uiHandler != null) {
					uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FLAG_VOLUMN, 1000);
					uiHandler.sendEmptyMessageDelayed(MSG_HIDE_FLAG_BRIGHTNESS, 1000);
				}
				// Commits a drag seek. For example, with position 60000, offset bufferSize 15000
				// and end point bufferPercent 70000, the target 75000 is clamped to 70000 and sent
				// through MSG_PROGRESS_SEEKTO; the offset is then reset to 0.
				if(seekTrackingOnTouch){
    				seekTrackingOnTouch=false;
    				int pos = player.getCurrentPosition();
    				pos = Math.max(0, pos + bufferSize);
    				lastPosition = Math.min(bufferPercent, pos);
    				if (null!=uiHandler) {
    					uiHandler.removeMessages(MSG_PROGRESS_SEEKTO);
    				    uiHandler.sendEmptyMessage(MSG_PROGRESS_SEEKTO);
    				}
    				bufferSize=0;
				}
				break;
    	    case MotionEvent.ACTION_MOVE:
    	    	if (screenLocked) {
    				return true;
    			}
    	    	if(isInCaptureView(event)){
    	    		return true;
    	    	}else if(null!=reviewLayout && VISIBLE == reviewLayout.getVisibility()){
    	    		return true;
    	    	}
                break;
		}
		
		// All other events go to the detector, and its result becomes this method's return value.
		ret = gestureDetector.onTouchEvent(event);
		return ret;
	}

	/**
	 * Turns drags into volume, brightness or position changes. scrollMode is chosen once per drag
	 * and reset by onDown and after a tap.
	 */
	private class MyOnGestureListener implements GestureDetector.OnGestureListener {
		private int scrollMode = MODE_NONE;
		private int scrollStartProgress = 0;

		/**
		 * Each new touch starts with no mode and a start progress of 0.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			scrollMode = MODE_NONE;
			scrollStartProgress = 0;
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
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (null == e1 || null == e2) {
				return false;
			}
	
			// 底部工具条
			if (e1.getRawY() > getBottomBarTop() || e2.getRawY() > getBottomBarTop()) {
				// Drags that start or end below the bottom bar's top belong to the bar itself.
				return false;
			}
			// 引导页显示时不允许滑动控制
			if (null!=notifyView
					&& VISIBLE == notifyView.getVisibility()) {
				return false;
			}
	
			// verticalDis is positive when the finger moves up and horizontalDis positive when it
			// moves right, both measured from the touch-down point.
			int verticalDis = (int)(e1.getRawY() - e2.getRawY());
			int horizontalDis = (int)(e2.getRawX() - e1.getRawX());
			// A mostly vertical drag over 5 px picks volume in the left zone or brightness in the
			// right zone. A mostly horizontal drag over 5 px picks progress, but only when
			// seekScale is positive, that is, when a duration is known.
			if (MODE_NONE == scrollMode) {
				if (Math.abs(verticalDis) > SCROLL_THRESHOLD &&
					Math.abs(horizontalDis) < Math.abs(verticalDis)) {
					if (isInLeftZone(e1)) {
						setVolumeViewHidden(false);
						VerticalSeekBarVolumn bar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
						scrollMode = MODE_VOLUME;
						scrollStartProgress = bar.getProgress();
					}
					else if (isInRightZone(e1)) {
						setBrightnessViewHidden(false);
						VerticalSeekBarVolumn bar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
						scrollMode = MODE_BRIGHTNESS;
						scrollStartProgress = bar.getProgress();
					}
				}
				if (MODE_NONE == scrollMode && seekScale > 0 && Math.abs(verticalDis) < Math.abs(horizontalDis) && Math.abs(horizontalDis) > SCROLL_THRESHOLD) {
					seekTrackingOnTouch=true;
					scrollMode = MODE_PROGRESS;
					scrollStartProgress = progressBar.getProgress();
				}
			}
			else if (MODE_VOLUME == scrollMode) {
				VerticalSeekBarVolumn bar = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
				setVolumeViewHidden(false);
				int barHeight = bar.getHeight();
				if (barHeight > 0) {
					// The bar moves 10 steps per full bar height. For example, with barHeight 400,
					// a 120 px upward drag and start 4: 120*10/400 = 3, so the bar goes to 7.
					int p = verticalDis * 10 / barHeight + scrollStartProgress;
					bar.setProgress(p);
				}
			}
			else if (MODE_BRIGHTNESS == scrollMode) {
				VerticalSeekBarVolumn bar = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);
				setBrightnessViewHidden(false);
				int barHeight = bar.getHeight();
				if (barHeight > 0) {
					int p = verticalDis * 10 / barHeight + scrollStartProgress;
					bar.setProgress(p);
				}
			}
			else if (MODE_PROGRESS == scrollMode) {
				// Turns the horizontal distance into an offset with calcSeekOffset and clamps the
				// target into 0..bufferPercent. For example, with position 10000 and offset
				// -15000, the offset becomes -10000 and the target 0.
				bufferSize = calcSeekOffset(horizontalDis);
				if(bufferSize!=0){
					int currentPos = player.getCurrentPosition();
					int curBufferSize=currentPos+bufferSize;
					if(curBufferSize<0){
						bufferSize=0-currentPos;
						curBufferSize=0;
					}else if(curBufferSize>bufferPercent){
						curBufferSize=bufferPercent;
						bufferSize=bufferPercent-currentPos;
					}
					percentText.setVisibility(VISIBLE);
					hintText.setVisibility(VISIBLE);
					percentText.setText(KasUtil.formatTime(curBufferSize, false));
					hintText.setText(KasUtil.formatTime(bufferSize, true));
					positionText.setText(KasUtil.formatTime(curBufferSize, false));
					if (bufferPercent > 1000) {
						// The bar has 1000 steps. With end point 120000 each step is 120 ms, so
						// target 60000 gives 500. End points of 1000 or less leave the bar
						// unchanged.
						int progress = curBufferSize / (bufferPercent / 1000);
						progressBar.setProgress(progress);
					}
				}
			}
			
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		/**
		 * Taps on either bar restart the hide timer. Taps between the bars toggle them, and so
		 * does any tap when the top bar's bounds are all zero.
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			KasLog.debug(TAG, "[onSingleTapUp]");
			if (null == uiHandler) {
				return false;
			}
			if (isWebPlayerShowing()) {
				return false;
			}
			
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			int topLeft = 0, topRight = 0, topTop = 0, topBottom = 0;		
			int bottomLeft = 0, bottomRight = 0,bottomTop = 0,bottomBottom=0;
			View controlView = bottomView;
			View headerView = topView;
			topLeft = headerView.getLeft();
			topRight = headerView.getRight();
			topTop = headerView.getTop();
			topBottom = headerView.getBottom();
			bottomLeft = controlView.getLeft();
			bottomRight = controlView.getRight();
			bottomTop=controlView.getTop();
			bottomBottom=controlView.getBottom();
			// The hit tests compare raw screen coordinates with each bar's layout bounds inside
			// its parent.
			if ((x >= bottomLeft && x <= bottomRight && y <= bottomBottom && y >= bottomTop)
					|| (x >= topLeft && x <= topRight && y <= topBottom && y >= topTop)
					) {
				// 点击了顶部或底部工具栏，重新计时隐藏
				uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, controlBarHideDelay);
			}
			else if ((	x>topLeft && x<topRight && y>topBottom && y<bottomTop)
					|| (topLeft==0 && topRight==0 && topTop==0 && topBottom==0)
					) {
				//点击两个工具栏之间的区域时切换控制条的显示与隐藏
				long now = System.currentTimeMillis();
				// With uiHider present, hiding is ignored within 1 s of the last show, which
				// setControlBarVisible records in lastSeekTime.
				if (controlBarShown) {
					if (uiHider != null) {
						if (now - lastSeekTime > 1000) {
							setControlBarVisible(false);
						}
					} else
					{
						setControlBarVisible(false);
					}
				} else
				{
					setControlBarVisible(true);
					uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, controlBarHideDelay);
				}
			}
			
			scrollMode = MODE_NONE;
			return false;
		}
		
		/**
		 * Read by updateProgress so the bar is not overwritten while a progress drag is in
		 * progress.
		 */
		protected int getScrollMode()
		{
			return scrollMode;
		}
	}
	
    /**
     * Maps the 0..10 bar onto the stream's range. With a maximum of 15, progress 7 gives 15*7/10 =
     * 10.
     */
    private int volumeFromProgress(int progress)
	{
		if (progress <= 0)
		{
			progress = 0;
		} else if (progress >= 10)
		{
			progress = 10;
		}
		return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / 10;
	}
	/**
	 * The inverse scale, rounding down: index 10 with a maximum of 15 gives 100/15 = 6.
	 */
	private int progressFromVolume(int index)
	{
		int progress = (index * 10) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		KasLog.debug(TAG, "index:" + index + " progress" + progress);
		return progress;
	}
	
	private void setMuteFlag(boolean isMute)
	{
		if (isMute)
		{
			findViewById(R.id.flag_volumn).setBackgroundResource(R.drawable.mute);
		} else
		{
			findViewById(R.id.flag_volumn).setBackgroundResource(R.drawable.volumn);
		}
	}
	
    /**
     * Every change, whether from the user or from setProgress, is written to the music stream.
     * Flags 0 means the system volume panel is not shown, and the mute icon shows at 0.
     */
    private class VloumnOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener
    {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		{
			audioManager.setStreamVolume(
					AudioManager.STREAM_MUSIC, 
					volumeFromProgress(progress),
					0);
			setMuteFlag(progress<=0);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}		
	}
    
    /**
     * Needs initBrightness first, because window and windowParams are set there.
     */
    private class BrightnessOnSeekBarChangeListener implements VerticalSeekBarVolumn.OnSeekBarChangeListener
    {
    	@Override
    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
    	{
    		// Progress is divided by 10 and clamped to 0.05..1. For example, 0 gives 0.05 so the
    		// screen never goes fully dark, and 7 gives 0.7.
    		screenBrightness = progress / 10f;
			if (screenBrightness < 0.05f) {
				screenBrightness = 0.05f;
			}
			else if (screenBrightness > 1f) {
				screenBrightness = 1f;
			}
    		
			windowParams.screenBrightness = screenBrightness;
    		window.setAttributes(windowParams);
    	}
    	@Override
    	public void onStartTrackingTouch(SeekBar seekBar) {
    	}
    	@Override
    	public void onStopTrackingTouch(SeekBar seekBar) {
    	}		
    }
	
	/**
	 * Starts the volume bar at the current music stream volume, finds the drag readouts and builds
	 * the gesture detector once.
	 */
	private void initBrightnessVolume(){
		KasLog.error(TAG, "initBrightVolumn mGestureDetector");
		VerticalSeekBarVolumn sb = (VerticalSeekBarVolumn)findViewById(R.id.volumn_seekbar);
		sb.setOnSeekBarChangeListener(new VloumnOnSeekBarChangeListener());
		//获取AudioManager
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int cur = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		sb.setProgress(progressFromVolume(cur));
		setMuteFlag(progressFromVolume(cur)<=0);
				
		sb = (VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar);		
    	sb.setOnSeekBarChangeListener(new BrightnessOnSeekBarChangeListener());
    	percentText = (TextView) findViewById(R.id.time_seekbar);
		hintText = (TextView) findViewById(R.id.time_seekbar_relative);
		if (null == gestureDetector){
			gestureListener = new MyOnGestureListener();
			gestureDetector = new GestureDetector(context, gestureListener);
		}
	}
	
	/**
	 * 初始化亮度
	 * @param win
	 * @param defBrightness 大于0时直接使用，否则读取保存的亮度
	 */
	public void initBrightness(Window win, float defBrightness){
		// The first call keeps win; later calls reuse the stored window and ignore win. Only the
		// first call moves the slider.
		boolean firstInit = false;
		if (null == window) {
			window = win;
			firstInit = true;
		}
		
		windowParams = window.getAttributes();
		if (defBrightness > 0f) {
			windowParams.screenBrightness = defBrightness;
		}
		else {
			windowParams.screenBrightness = SharedPreference_Manager.getInstance().getBrightness(context.getApplicationContext());
		}
		
		// Values below 0.05, including a negative one, are replaced by 0.5. For example, a saved
		// 0.02 yields 0.5 and a slider position of 5.
		if (windowParams.screenBrightness < 0.05f) {
			windowParams.screenBrightness = 0.5f;
		}
		screenBrightness = windowParams.screenBrightness;
		
		if (firstInit) {
			//第一次进入播放初始化进度条
			((VerticalSeekBarVolumn)findViewById(R.id.brightness_seekbar)).setProgress((int)(10*screenBrightness));
		}
	}
	
	/**
	 * Wires the input's buttons, keyboard and barrage settings. It runs once, right after the stub
	 * is inflated.
	 */
	private void initReviewViews()
	{
		findViewById(R.id.btn_submit_l).setOnClickListener(this);
		findViewById(R.id.btn_audio_l).setOnClickListener(this);
		findViewById(R.id.btn_review_cancel).setOnClickListener(this);

		if(null==reviewLayout){
			reviewLayout = findViewById(R.id.rl_review);
		}
		if(null==reviewEditText){
			reviewEditText = (EditText) findViewById(R.id.et_review_l);
		}
		// Stops the keyboard from taking over the whole screen in landscape.
		reviewEditText.setImeOptions(reviewEditText.getImeOptions()|EditorInfo.IME_FLAG_NO_FULLSCREEN);
		reviewEditText.addTextChangedListener(reviewTextWatcher);
        reviewEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's send action is routed through onClick as if the submit button was
				// pressed. Returning false lets the keyboard handle the action as well.
				if (EditorInfo.IME_ACTION_SEND == actionId) {
					VideoPlayer_Landscape.this.onClick(findViewById(R.id.btn_submit_l));
				}
				return false;
			}
		});

		
		// Each barrage setting change goes straight to the matching base-class setter, so the
		// overlay picks it up at once.
		barrageSettingView = (KasBarrageSettingView)findViewById(R.id.barrage_setting);
		barrageSettingView.setChangeListener(new BarrageSettingPop.IBarrageSettingChangedListener() {
			
			@Override
			public void onTextSizeChanged(String selsectItem) {
				setTextFont(selsectItem);
			}
			
			@Override
			public void onColorChanged(String selsectItem) {
				setTextColor(selsectItem);
			}
			
			@Override
			public void onDelayChanged(long selectItem) {
				setTextSpeed(selectItem);
			}
			
			@Override
			public void onModeChanged(int selectModeIndex) {
				setTextSize(selectModeIndex);
			}
		});
		
		// Emoji views need the fragment manager, so they are built only when the context is the
		// VideoPlayer activity.
		if (context instanceof VideoPlayer){
			initEmojiViews();
		}
		// Applies an enabled state that arrived before the input existed.
		if(null!=barrageOn){
			setBarrageInputEnabled((Boolean)barrageOn);
		}
	}

	/**
	 * Builds the emoji pager and its indicator. The emoji button switches between keyboard and
	 * emoji panel, sliding the settings panel the opposite way each time.
	 */
	private void initEmojiViews(){
		emojiPager = (EmojiViewPager)findViewById(R.id.emoji_viewPager);
		final CircleIndicator indicator = (CircleIndicator) findViewById(R.id.circle_indicator);
		emojiPager.setupFragments(((FragmentActivity)context).getSupportFragmentManager(), new EmojiFragment.OnEmojiconClickedListener() {
			
			@Override
			public void onEmojiconClicked(Emojicon emojicon) {
				if (emojicon != null) {
						// The "backspace" entry deletes one unit before the cursor; any other
						// entry is inserted.
						if ("backspace".equals(emojicon.getValue())) {
							EmojiManager.deleteBackward(reviewEditText);
						} else {
							EmojiManager.inputEmoji(reviewEditText, emojicon);
						}
				}
			}
		});
		indicator.setViewPager(emojiPager);
		
		final Button button = (Button)findViewById(R.id.btn_emoji);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // With input disabled, or not yet known, the button only explains why: one toast
                // when not logged in, another when logged in.
                if (barrageOn!=null && (Boolean)barrageOn) {
					final EmojiManager manager = EmojiManager.getInstance();
					if (manager.isEmojiShown()) {
						v.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
						manager.setEmojiShown(false);
						if (null!=emojiPager) {
							emojiPager.slideOut();
							indicator.hideIndicator();
						}
						if (null!=barrageSettingView) {
							barrageSettingView.slideIn();
						}
						showSoftInput();
					}
					else {
						v.setBackgroundResource(R.drawable.btn_videoplayer_review_keyboard);
						manager.setEmojiShown(true);
						if (null!=emojiPager) {
							emojiPager.slideIn();
							indicator.showIndicator();
						}
						if (null!=barrageSettingView) {
							barrageSettingView.slideOut();
						}
						hideSoftInput();
					}
					
				} else {
					LoginManager manager = LoginManager.getInstance();
					if (manager!=null)
					{
						if (!manager.isLoggedIn()) {
							Toast.makeText(context, R.string.STR_JOINING_TOAST, Toast.LENGTH_SHORT).show();
						}
						else {
							Toast.makeText(context, R.string.str_level_too_low, Toast.LENGTH_LONG).show();									
						}
					}
				}
			}
		});
		
		// Tapping the text field while the emoji panel is up switches back to the keyboard state.
		reviewEditText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (EmojiManager.getInstance().isEmojiShown()) {
					if (EmojiManager.getInstance().isEmojiShown()) {
						button.setBackgroundResource(R.drawable.btn_videoplayer_review_emoji);
						EmojiManager.getInstance().setEmojiShown(false);
						if (null!=emojiPager) {
							emojiPager.slideOut();
							indicator.hideIndicator();
						}
						if (null!=barrageSettingView) {
							barrageSettingView.slideIn();
						}
					}
				}
			}
		});
	}
	
	/**
	 * @param enable 是否能使用
	 */
	public void setBarrageInputEnabled(boolean enable){
		// The state is stored even before the input is inflated; initReviewViews applies it later.
		// Both branches pass the same value to the settings view.
		Button button = (Button)findViewById(R.id.btn_emoji);
		barrageOn = enable;
		if (null!=button && null!=barrageSettingView) {
            if (enable) {
				barrageSettingView.setGravityEnabled(enable);
            }
            else {
				barrageSettingView.setGravityEnabled(enable);
			}
		}
	}
	
	/**
	 * HIDE_NOT_ALWAYS hides the keyboard unless the user opened it explicitly.
	 */
	private void hideSoftInput(){
	   InputMethodManager imm= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	   if(null!=reviewEditText){
		   imm.hideSoftInputFromWindow(reviewEditText.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	   }
	}
	/**
	 * Uses toggleSoftInput, so the keyboard's new state depends on whether it was already showing.
	 */
	private void showSoftInput(){
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    // Nothing happens until the input field exists and the input method is active.
	    if(imm.isActive() && null!=reviewEditText){
	        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY | InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	/**
	 * Wires the title, back, rate, menu, download and lock controls of the top bar. The menu
	 * button starts visible, and onLoadEnd may hide it.
	 */
	private void initTopBar()
	{
		topView = findViewById(R.id.topview);
		findViewById(R.id.iv_back_landscape).setOnClickListener(this);
		titleView2 = (MarqueeTextView) findViewById(R.id.tv_title);
		titleView2.setOnClickListener(this);
		if (null == rateButton)
		{
			rateButton = (Button) findViewById(R.id.btn_rate);
			rateButton.setOnClickListener(this);
		}
		if (null == menuButton)
		{
			menuButton = (Button) findViewById(R.id.btn_menu);
			menuButton.setOnClickListener(this);
			menuButton.setVisibility(VISIBLE);
		}
		if (null == downloadButton)
		{
			downloadButton = (Button) findViewById(R.id.btn_download);
			downloadButton.setOnClickListener(this);
		}
		//锁屏按钮
		findViewById(R.id.btn_lock).setOnClickListener(this);
	}
		
	/**
	 * Wires the bottom bar: seek bar, time labels, barrage, episode, capture, play and ratio
	 * buttons.
	 */
	private void initBottomBar(){
	    bottomView = findViewById(R.id.bottomview);
	    if (null==progressBar) {
	    	progressBar = (ProgressBar)findViewById(R.id.progressBarl);
			if(progressBar instanceof SeekBar){
				((SeekBar) progressBar).setOnSeekBarChangeListener(this);
			}
			// The bar uses 1000 steps and starts disabled; setPlayTimes enables it once a duration
			// is known.
			progressBar.setMax(1000);
			progressBar.setEnabled(false);
		}
	    durationText = (TextView) findViewById(R.id.tv_time_duration);
		positionText = (TextView) findViewById(R.id.tv_time_pos);
	    if (null==barrageButton) {
	    	barrageButton = (ImageButton)findViewById(R.id.btn_barrage);
			barrageButton.setOnClickListener(this);
		}
	    if (null==backwardButton) {
	    	backwardButton = (ImageButton)findViewById(R.id.btn_backward);
			backwardButton.setOnClickListener(this);
		}
	    if (null==forwardButton) {
	    	forwardButton = (ImageButton)findViewById(R.id.btn_forward);
			forwardButton.setOnClickListener(this);
		}
		if (null==orientationButton) {
			orientationButton = (ImageButton)findViewById(R.id.btn_orientation);
		}
	    if (null==captureButton) {
			captureButton = (ImageButton)findViewById(R.id.btn_capture_view);
			captureButton.setOnClickListener(this);
		}
	    if (null==playPauseButton) {
	    	playPauseButton = (ImageButton)findViewById(R.id.but_play_pausel);
			playPauseButton.setOnTouchListener(this);
		}
	    if (null==expandButton) {
			expandButton = (ImageButton)findViewById(R.id.btn_play_expand);
			expandButton.setOnTouchListener(this);
		}
	}
	
	/**
	 * Shows the ratio icon for the given index: 0 expand, 1 shrink, 2 original.
	 */
	@Override
    public void setSelectedIndex(int nIndex)
	{
		super.setSelectedIndex(nIndex);
        if (0==nIndex)
        {
	        expandButton.setImageResource(R.drawable.btn_expand_n);
        }
        else if (1==nIndex)
        {
	        expandButton.setImageResource(R.drawable.btn_shrink_n);
        }
        else if (2==nIndex)
        {
	        expandButton.setImageResource(R.drawable.btn_org_n);
        }
	}

	/**
	 * Cancels pending messages and then nulls uiHandler, which ends the clock loop and makes later
	 * null-checked callers skip. Settings are saved, then views are dropped, so this view must not
	 * be used afterwards.
	 */
	@Override
	public void release()
	{
		KasLog.error(TAG, "unInit <----------");
		super.release();

		if (null != uiHandler)
		{
			uiHandler.removeMessages(MSG_PROGRESS_SEEKTO);
			uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
			uiHandler.removeMessages(MSG_HIDE_FLAG_VOLUMN);
			uiHandler.removeMessages(MSG_HIDE_FLAG_BRIGHTNESS);
			uiHandler.removeMessages(MSG_HIDE_WAIT_PROGRESS);
			uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
			uiHandler.removeMessages(MSG_SHOW_SHOT);
			uiHandler.removeMessages(MSG_UPDATE_SYS_CLOCK);
			uiHandler.removeMessages(MSG_SHOW_LOAD_PERCENT);
			uiHandler.removeMessages(MSG_HIDE_WEBPLAYER);
			uiHandler = null;
		}
		if (batteryReceiver != null)
		{
			batteryReceiver = null;
		}
		if (null != menuItems)
		{
			menuItems.clear();
			menuItems = null;
		}
		SohuAPKDownloadMgr.getInstance().release();
		
		//保存弹幕开关、亮度与画面比例到SharedPreference
		new Thread(new Runnable() {			
			@Override
			public void run() {
				//弹幕开关
				if (barrageEnabled != SharedPreference_Manager.getInstance().showBarrage) {
					SharedPreference_Manager.getInstance().setBarrageEnabled(barrageEnabled);
				}
				//亮度选择
				if (screenBrightness >= 0.05f && screenBrightness <= 1.0f) {
					SharedPreference_Manager.getInstance().saveBrightness(context.getApplicationContext(), screenBrightness);
				}
				if (selectedIndex != SharedPreference_Manager.getInstance().getSavedIndex()) {
					SharedPreference_Manager.getInstance().saveIndex(selectedIndex);
				}
			}
		}).start();
		
		// Views are dropped only after the thread is started, because the thread reads only fields
		// and the singleton.
		releaseGesture();
		releaseLockButton();
		releaseWebPlayer();
	    releaseReviewViews();
		releaseCaptureViews();
	    releaseTopBar();
	    releaseBottomBar();
	    notifyView = null;
	    EmojiManager.getInstance().release();
		KasLog.error(TAG, "unInit ---------->");
	}

	private void releaseBottomBar(){
		durationText = null;
	    positionText = null;
	    progressBar = null;
	    playPauseButton = null;
	    forwardButton = null;
	    backwardButton = null;
	    barrageButton = null;
	    if (null!=editorDialog) {
	    	editorDialog.releaseDialog();
	    	editorDialog = null;
		}
	    bottomView = null;
	}
	private void releaseTopBar(){
		titleView2 = null;
	    rateButton = null;
	    percentText = null;
	    hintText = null;
	    topView = null;
	}
	
	private void releaseCaptureViews(){
		if (null!=captureView) {
			captureView.release();
			captureView = null;
		}
		if (null!=shotLayout) {
			shotLayout.removeAllViews();
			shotLayout = null;
		}
	}
	
    private void releaseGesture(){
	    gestureDetector=null;
	    gestureListener=null;
	    audioManager=null;
    }
    
    /**
     * The host is nulled only when a web player existed, after the player has been removed from
     * it.
     */
    private void releaseWebPlayer() {
    	if (null!=webPlayer) {
    		if (null!=webPlayerContainer) {
    			webPlayerContainer.removeView(webPlayer);
    			webPlayerContainer = null;
            }
			webPlayer.release();
			webPlayer = null;
    	}
	}
    
    private void releaseLockButton() {
    	lockButton = null;
	}
    
	/**
	 * Detaches the text watcher and editor listener before dropping the field.
	 */
	private void releaseReviewViews(){
		if (null!=reviewEditText) {
			reviewEditText.removeTextChangedListener(reviewTextWatcher);
			reviewEditText.setOnEditorActionListener(null);
			reviewEditText=null;
		}
		reviewLayout = null;
        reviewButton = null;
        voiceDialog = null;
	}
	
	//限制弹幕输入长度，超出时删除最后输入的内容
	private final TextWatcher reviewTextWatcher = new TextWatcher() {
        // Holds the CharSequence passed to beforeTextChanged, which afterTextChanged measures.
        private CharSequence previousText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
			previousText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			EditText editText = reviewEditText;
			// Length is measured by EmojiManager rather than String.length(). Above 50, a toast
			// names the limit and one unit before the cursor is deleted.
			final int beforeEmojis = EmojiManager.getInstance().getTextLength(previousText);
			if (beforeEmojis > 50) {
	            String str = String.format(context.getString(R.string.STR_MAX_INPUT), Integer.valueOf(50));
				Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
				EmojiManager.deleteBackward(reviewEditText);
				editText.setTextKeepState(s);
				
			}
		}	
	};
	
	/**
	 * Locked screens consume every touch. Only ACTION_DOWN returns true, which keeps the following
	 * events of the gesture coming to the button.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		boolean ret = true;
		if (checkScreenLocked())
		{
			//已锁屏
			return true;
		}
		switch (v.getId())
		{
			case R.id.btn_play_expand:
				ImageButton button = (ImageButton) v;
				switch (event.getAction())
				{
					// The pressed image previews the next state: 0 shows the original icon, 1 the
					// expand icon and 2 the shrink icon.
					case MotionEvent.ACTION_DOWN:
						if (selectedIndex == 0)
						{
							button.setImageResource(R.drawable.btn_org_l);
						} else if (selectedIndex == 1)
						{
							button.setImageResource(R.drawable.btn_expand_l);
						} else if (selectedIndex == 2)
						{
							button.setImageResource(R.drawable.btn_shrink_l);
						}
						break;
					// Releasing cycles 0 to 2 to 1 to 0 and reports the new index to the listener.
					case MotionEvent.ACTION_UP:
						if (selectedIndex == 0)
						{
							selectedIndex = 2;
							button.setImageResource(R.drawable.btn_org_n);
						} else if (selectedIndex == 1)
						{
							selectedIndex = 0;
							button.setImageResource(R.drawable.btn_expand_n);
						} else if (selectedIndex == 2)
						{
							selectedIndex = 1;
							button.setImageResource(R.drawable.btn_shrink_n);
						}

						if (null != uiListener)
						{
							uiListener.onExpandChanged(selectedIndex);
						}
						break;
					// A cancelled press restores the icon for the unchanged index.
					case MotionEvent.ACTION_CANCEL:
						button.setImageResource(selectedIndex == 0 ? R.drawable.btn_expand_n : (selectedIndex == 2 ? R.drawable.btn_org_n : R.drawable.btn_shrink_n));
						break;
				}
				break;
			case R.id.but_play_pausel:
				switch (event.getAction())
				{
					// The listener hears the press first. If paused, paused is cleared; a
					// completed HTTP video shows loading before replaying.
					case MotionEvent.ACTION_DOWN:
						if (null != uiListener)
						{
							uiListener.onPlayPressed();
						}
						int resId = -1;
						if (player.isPlaying())
						{
							resId = R.drawable.btn_pause_down;
						} else
						{
							if (paused)
							{
								paused = false;
								hideHint();
							} else if (player.isCompleted())
							{
								KasLog.error(TAG, "replay this video...");
								if (fileType == VideoFileType.HTTP)
								{
									setLoading(true);
								}
							}
							resId = R.drawable.btn_play_down;
						}
						if (-1 != resId)
						{
							setPlayPauseImage(resId);
						}
						break;
					// The release reflects what the engine now reports: playing, completed, or
					// otherwise paused. The banner shows only in the paused case with a ready
					// video.
					case MotionEvent.ACTION_UP:
						if (player.isPlaying())
						{
							setPlayingState(true, false);
						} else if (player.isCompleted())
						{
							setPlayingState(false, false);
						} else
						{
							//视频信息获取前，不显示暂停动画
							setPlayingState(false, !infoLoaded);
							if (videoReady)
							{
								showBanner(true, videoNode);
							}
						}
						break;
				}
				break;
			// Releasing the resume button asks the listener to retry. It also clears paused, or
			// for a completed video clears chatLocked and shows loading for HTTP.
			case R.id.resumebutton:
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					if (null != uiListener)
					{
						uiListener.onResumeClicked();
					}
					if (paused)
					{
						paused = false;
						hideHint();
						setPlayingState(false, !infoLoaded);
					} else if (null != player && player.isCompleted())
					{
						chatLocked = false;
						if (fileType == VideoFileType.HTTP)
						{
							setLoading(true);
						}
						setPlayingState(false, !infoLoaded);
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					actionButton.setBackgroundResource(R.drawable.resume_down);
				}
				break;
			default:
				break;
		}
		// The return value depends only on the action, whichever control was touched.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			ret = true;
		} else
		{
			ret = false;
		}
		return ret;
	}

	/**
	 * Shows or hides the banner. A node with a non-empty mstrPath, or a null node, always hides
	 * it.
	 */
	public void showBanner(boolean bShow, VideoNode vNode)
	{
		boolean bIsHtml5Url = true;
		if (vNode != null)
		{
			// With a node given, the banner is considered only when its mstrPath is empty.
			bIsHtml5Url = (vNode.mstrPath != null && vNode.mstrPath.length() > 0) ? true : false;
		}
		if (bIsHtml5Url)
		{
			if (bannerView != null)
			{
				bannerView.setVisibility(GONE);
			}
		} else
		{
			if (bannerView == null) {
				ViewStub stub = (ViewStub) findViewById(R.id.vs_banner);
				stub.inflate();
				stub.setVisibility(VISIBLE);
				bannerView = stub;
			}
			// The ad is loaded for videoNode, the field, rather than the vNode parameter.
			if (bShow)
			{
				if (videoNode != null)
				{
					kasBannerView baView = (kasBannerView) findViewById(R.id.banner_view);
					baView.showAd(videoNode.mstrSdiOnServer, String.valueOf(videoNode.mAlbumID), String.valueOf(videoNode.mVideoID));
					bannerView.setVisibility(VISIBLE);
				} else
				{
					bannerView.setVisibility(GONE);
				}
			} else
			{
				bannerView.setVisibility(GONE);
			}
		}
	}

	/**
	 * -1 means no image and is ignored, as is a call after the button was released.
	 */
	public void setPlayPauseImage(int stateId){
		if (-1 != stateId && null != playPauseButton) {
			playPauseButton.setImageResource(stateId);
		}
	}
	/**
	 * Capture is enabled only when both flags are true.
	 */
	public void setCaptureEnabled(boolean bReview, boolean bShot){
		if (null != captureButton) {
			if(bReview && bShot){
				captureButton.setEnabled(true);
			}else{
				captureButton.setEnabled(false);
			}
		}
	}
	public void hideMenuButton(){
		if (null != menuButton)
		{
			menuButton.setVisibility(GONE);
		}
	}
	public void hideBarrageButtons(){
		if (null != barrageButton)
		{
			barrageButton.setVisibility(GONE);
		}
		if (null != reviewButton)
		{
			reviewButton.setVisibility(GONE);
		}
	}

	/**
	 * forceRedraw underlines the title through HTML; otherwise the plain text is shown.
	 */
	@Override
	public void setTitleText(String title, boolean forceRedraw)
	{
		if (forceRedraw)
		{
			if (null != titleView2)
			{
				titleView2.setText(Html.fromHtml("<u>" + title + "</u>"));
			}
		} else
		{
			if (null != titleView2)
			{
				titleView2.setText(title);
			}
		}
	}
	
	/**
	 * Acts only when the progress or the user flag changes. While the bar is dragged, lastPosition
	 * is (end / 1000) * progress: with end 120500, progress 500 gives 120 * 500 = 60000.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		KasLog.debug(TAG, "onProgressChanged");
		if(seekProgress!=progress || seekFromUser!=fromUser){
    	    seekProgress=progress;
    	    seekFromUser=fromUser;
            if (fromUser) {
            	if(seekTracking){
                	// Only a drag with the thumb held updates lastPosition; other user changes
                	// refresh the readouts with the earlier value.
                	lastPosition = (player.getBufferPercent() / 1000) * progress;
            	}
                positionText.setText(KasUtil.formatTime(player.getCurrentPosition(), false));
                percentText.setText(KasUtil.formatTime((int)lastPosition, false));
                // The relative readout is lastPosition minus startTime, which onStartTrackingTouch
                // sets to the position at drag start.
                hintText.setText(KasUtil.formatTime((int)lastPosition - startTime, true));
            }
		}
	}

	/**
	 * Pauses the auto-hide while dragging and shows the absolute and relative readouts.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		seekTracking = true;
		if (null != uiHandler)
		{
			startTime = player.getCurrentPosition();
			uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
			percentText.setVisibility(VISIBLE);
			hintText.setVisibility(VISIBLE);
			setControlBarVisible(true);
		}
	}

	/**
	 * Commits the seek at once and restarts the hide timer.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (null != uiHandler)
		{
			if (seekTracking)
			{
				seekTracking = false;
			}
			uiHandler.removeMessages(MSG_PROGRESS_SEEKTO);
			uiHandler.sendEmptyMessage(MSG_PROGRESS_SEEKTO);
			//拖动结束后重新计时隐藏控制条
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, controlBarHideDelay);
		}
	}
	/**
	 * Stores the start, current and end points; the end point goes into bufferPercent.
	 */
	@Override
	public void setPlayTimes(int startPoint, int currentPoint, int endPoint) {
		startTime = startPoint;
		lastPosition = currentPoint;
		bufferPercent=endPoint;//总时长
        if(bufferPercent>0){
  		  // The drag step is the seek-step setting in seconds, times 1000, capped by the end
  		  // point. For example, a 10 s step with end 5000 gives 5000. With no end point, seekScale
  		  // stays 0 and progress drags are off.
  		  seekScale = Math.min(bufferPercent, KasUtil.parseSeconds(SharedPreference_Manager.getInstance().getSeekStepSetting())*1000);
  		  progressBar.setEnabled(screenLocked ? false : true);
        }else{
			seekScale=0;
		}
	}
	  /**
	   * Skipped while the seek bar or a gesture is seeking, so the engine's position does not
	   * fight the user's drag.
	   */
	  @Override
		public void updateProgress(int newPosition) 
		{
	      //手势拖动进度时不更新进度条
	      if (!seekTracking && (null==gestureListener || MODE_PROGRESS != gestureListener.getScrollMode())) 
	      {
    		  // With end 90000 each step is 90 ms, so position 45000 gives 500. End points of 1000
    		  // or less leave the bar but still update the labels.
    		  if (bufferPercent > 1000) {
    			  int progress = newPosition / (bufferPercent / 1000);
    			  if (null!=progressBar) {
    				  progressBar.setProgress(progress);  
    			  }
    		  }
    		  positionText.setText(KasUtil.formatTime(newPosition, false));
    		  durationText.setText(KasUtil.formatTime(bufferPercent, false));
	      }
		}
		/**
		 * Zeroes both progress layers, disables seeking and resets the labels to 00:00.
		 */
		@Override
		public void resetProgress() {
			if (null != progressBar) 
			{
				KasLog.verbose(TAG, "m_ProgressBar set progress 0 ");
				progressBar.setProgress(0);
				progressBar.setSecondaryProgress(0);
				progressBar.setEnabled(false);
				if (null != durationText) {
					durationText.setText("00:00");  
				}
				if (null != positionText) {
					positionText.setText("00:00");
				}
			}
		}
		  
	/** Where the bottom bar starts on the screen; drags that begin below it are the bar's own. */
	private int getBottomBarTop() {
		// A hidden bar returns Integer.MAX_VALUE, so no drag counts as starting below it.
		if (null == bottomView || VISIBLE != bottomView.getVisibility()) {
			return Integer.MAX_VALUE;
		}
		int[] location = new int[2];
		bottomView.getLocationOnScreen(location);
		return location[1];
	}

	// VideoPlayer_Ex's calls, handed to this view's own methods.
	@Override
	public void setProgress2(int milliseconds, int sec, int secMax) {
		// The first argument fills both startTime and the displayed position, while sec becomes
		// lastPosition and secMax the end point.
		setPlayTimes(milliseconds, sec, secMax);
		updateProgress(milliseconds);
	}
	/** The episode buttons: back from the second item on, forward up to the last but one. */
	@Override
	public void setDuration(int milliseconds, int second, int playable, int secMax) {
		// With secMax 3, second 0 enables only forward, second 1 both, and second 2 only back.
		setBackwardEnabled(second > 0);
		setForwardEnabled(second < secMax - 1);
	}
	@Override
	public void playUrl(String strUrl, boolean bShowP2PVideo) {
		setTitleText(strUrl, false);
	}
	@Override
	public void setVideoUrl(String strVideoUrl, boolean bNotNeedLogin) {
		setTitleText(strVideoUrl, false);
	}
	@Override
	public void showControls(boolean bShow, boolean bForceHide) {
		setControlBarVisible(bShow);
	}
	@Override
	public void setPlayState(boolean isShow, boolean showP2P, boolean bForceHide) {
		updatePlayState(isShow, showP2P, bForceHide);
	}
	@Override
	public void seekTo(int iPos) {
		updateProgress(iPos);
	}
	/** Lays the controls out again for the screen as it is now. */
	@Override
	public boolean switchOrientation(boolean bResetPlayer) {
		setScreenSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		return true;
	}
	@Override
	public void pause() {
		onPause();
	}
	@Override
	public void resume() {
		onResume();
	}
	@Override
	public void stopPlayer() {
		resetPlayState();
	}
	@Override
	public void setDataSource(VideoFileType fType, Uri uri) {
		setVideoFileType(fType, uri);
	}
	@Override
	public void setFileType(VideoFileType fType) {
		updateSeekBarVisibility(fType);
	}
	/** Locks or unlocks the screen; false while no video is ready, when nothing changes. */
	@Override
	public boolean toggleLock(boolean rotate) {
		// rotate is passed as bPause, so true locks without showing the lock button.
		toggleScreenLock(rotate);
		return videoReady;
	}

	    /**
	     * Shows the play icon without the resume button and clears the progress bar.
	     */
	    private void resetPlayState(){
		   setPlayingState(false, false);
		   resetProgress();
	    }	
	/**
	 * The seek row is hidden for RTSP or when no end point is known. With a ready video and no web
	 * player, the bars show with a fresh hide timer.
	 */
	@Override	  
	public void updateSeekBarVisibility(VideoFileType fileType){
		boolean bshow=(fileType!=VideoFileType.RTSP) && bufferPercent>0;//直播流时不显示进度条
		findViewById(R.id.rl_seekbar).setVisibility(bshow ? VISIBLE : GONE);
		if(!isWebPlayerShowing() && videoReady){
		    setControlBarVisible(true);
			if(null!=uiHandler){
				uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
				uiHandler.sendEmptyMessageDelayed(MSG_HIDE_CONTROL_BAR, controlBarHideDelay);
			}
		}
	}
	  
	/**
	 * NORMAL files hide the rate button and legal link and disable the cover image. Every type
	 * then recomputes the seek row.
	 */
	@Override
	public void setVideoFileType(VideoFileType fileType, Uri videoUri)
	{
		this.fileType = fileType;
		if (fileType == VideoFileType.NORMAL)
		{
			hideRateButton();
			if (null != titleView)
			{
				titleView.setVisibility(GONE);
			}
			if (null != coverView)
			{
				coverView.setEnabled(false);
			}
		}
		boolean bshow = (fileType != VideoFileType.RTSP) && bufferPercent > 0;//直播流时不显示进度条
		findViewById(R.id.rl_seekbar).setVisibility(bshow ? VISIBLE : GONE);
	}

    /**
     * Hides through the handler so the menu popup closes too.
     */
    public void hideControlBarNow(){
    	if(null!=uiHandler){
    		uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
			uiHandler.sendEmptyMessage(MSG_HIDE_CONTROL_BAR);
		}
    }

    public void requestRate(){
    	closeFloatView();
    	if(null!=uiListener){
    		uiListener.onRateRequested();
    	}
    }

    /**
     * Shows the loading indicator and hides the bars at once through the handler.
     */
    @Override
    public void showLoading(){
    	setLoading(true);
    	if(null!=uiHandler){
    		uiHandler.removeMessages(MSG_HIDE_CONTROL_BAR);
			uiHandler.sendEmptyMessage(MSG_HIDE_CONTROL_BAR);
		}
    }

    /**
     * When not ready, the pause icon is shown and the resume button hidden.
     */
    @Override
    public void updatePlayState(boolean bReady, boolean bPlaying, boolean bAnim){
    	if(bReady){
    		if(bPlaying){
    			setLoading(false);
    		}
    		setPlayingState(bPlaying, bAnim);
    	}else{
    		setPlayingState(true, false);
    	}
    }
    
    /**
     * Review is allowed only when the caller's flag is true and the review button exists and is
     * enabled.
     */
    public boolean isReviewEnabled(boolean bReview){
    	return bReview && null!=reviewButton && reviewButton.isEnabled();
    }
    
    /**
     * With init, bShow becomes the button's enabled state, which isReviewEnabled reads later. The
     * button is then shown only if isReviewEnabled(bReview) also holds.
     */
    public void updateReviewButton(boolean bReview,boolean bShow, boolean init){
    	if(null!=reviewButton){
    		if (init) {
				reviewButton.setEnabled(bShow);
			}
			if(!bShow && reviewButton.getVisibility()==VISIBLE){
				//播放结束隐藏弹幕
				reviewButton.setVisibility(GONE);
			}else if(bShow && reviewButton.getVisibility()!=VISIBLE && isReviewEnabled(bReview)){
				reviewButton.setVisibility(VISIBLE);
			}
    	}
    }
    
	/**
	 * Scales a 0..100 percent to the 1000-step bar: 37 gives 370.
	 */
	public void updateBufferProgress(int percent)
	{
		if (null != progressBar)
		{
			progressBar.setSecondaryProgress(percent * 1000 / 100);
		}
	}
	
	/**
	 * Acts only when VideoPlayer.needReplay is set. The lock is cleared directly, with no unlock
	 * hint.
	 */
	public void resetForReplay(VideoNode node) {
		if (VideoPlayer.needReplay) {
			playNodeAt(node);
			setPlayingState(false, true);
			updateBufferProgress(0);
			resetProgress();
			screenLocked = false;
			hideHint();
			uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
			if (null!=lockButton) {
				lockButton.setVisibility(GONE);
			}
		}
	}
	
	/**
	 * True while locked. As a side effect it reveals the lock button, unless a burst is saving,
	 * and restarts its hide timer.
	 */
	public boolean checkScreenLocked(){
		boolean ret = false;
		if (screenLocked) {
			//如果正在截屏保存，则不显示锁屏按钮
			if (0==shotCount) {
				lockButton.setVisibility(VISIBLE);
			}
			uiHandler.removeMessages(MSG_HIDE_SCREEN_HINT);
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_SCREEN_HINT, hintDelay);
			ret = true;
		}
		return ret;
	}
	
	/**
	 * One hint object is reused. With bStable it is hidden after hideDelayMs; without it, it stays
	 * until hideHint.
	 */
	@Override
	public void showHint(String str, boolean bStable)
	{
		if (null != uiHandler)
		{
			uiHandler.removeMessages(MSG_HIDE_WAIT_PROGRESS);
		}
		if (null == screenHint)
		{
			screenHint = OnScreenHint.makeText(context, str);
		} else
		{
			screenHint.setText2(str);

		}
		screenHint.show();
		if (bStable && null != uiHandler)
		{
			uiHandler.sendEmptyMessageDelayed(MSG_HIDE_WAIT_PROGRESS, hideDelayMs);
		}
	}

	public void hideHint()
	{
		if (null != uiHandler)
		{
			uiHandler.removeMessages(MSG_HIDE_WAIT_PROGRESS);
		}
		if (null != screenHint)
		{
			screenHint.cancel();
		}
	}

	/**
	 * Only hides the rate button; nothing here shows it again.
	 */
	public void hideRateButton(){
		if (null != rateButton && rateButton.getVisibility() == VISIBLE)
		{
			rateButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Updates the rate button only while it is visible and a player exists. Names are compared
	 * ignoring case, and anything other than high or super shows the middle label.
	 */
	@Override
    public void setSourceName(String sourceName, int sourceCount)
	{
		super.setSourceName(sourceName, sourceCount);
        if (null != rateButton && rateButton.getVisibility() == View.VISIBLE)
        {
	        if (null != player)
	        {
				if (sourceName.compareToIgnoreCase("high") == 0)
				{
					rateButton.setBackgroundResource(R.drawable.btn_rate_high_select);
					rateButton.setText(R.string.STR_SOURCE_HIGH);
				} else if (sourceName.compareToIgnoreCase("super") == 0)
				{
					rateButton.setBackgroundResource(R.drawable.btn_rate_super_select);
					rateButton.setText(R.string.STR_SOURCE_SUPER);
				} else
				{
					rateButton.setBackgroundResource(R.drawable.btn_rate_middle_select);
					rateButton.setText(R.string.STR_SOURCE_MIDDLE);
				}
	
				// Switching quality is enabled only when there is more than one source and the
				// engine reports buffering.
				if (sourceCount > 1 && player.isBuffering())
				{
					rateButton.setEnabled(true);
				} else
				{
					rateButton.setEnabled(false);
				}
			}
		}
	}

	public void setBackwardEnabled(boolean bEnable)
	{
		if (null != backwardButton)
		{
			backwardButton.setEnabled(bEnable);
		}
	}

	public void setForwardEnabled(boolean bEnable)
	{
		if (null != forwardButton)
		{
			forwardButton.setEnabled(bEnable);
		}
	}
	
	private void startApkDownload()
	{
		SohuAPKDownloadMgr.getInstance().startDownload(context);
	}
	
	/**
	 * The context must be an Activity; the cast fails otherwise.
	 */
	private void finishActivity()
	{
		((Activity)context).finish();
	}
	
	/**
	 * Builds the popup and its list once. Row clicks are forwarded to MenuItemClickListener.
	 */
	private void initPopupMenu()
	{
		View popupView = LayoutInflater.from(context).inflate(R.layout.friend_popup, null);
		ListView mList = (ListView) popupView.findViewById(R.id.popup_list);
		menuAdapter = new PopupListAdapter(context);
		mList.setAdapter(menuAdapter);
		final MenuItemClickListener menuClickListener = new MenuItemClickListener(this);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view, int pos, long id)
			{
				// A click on a stale or out-of-range item is ignored. Valid items run their entry,
				// which closes the popup.
				if (null == menuItems || pos >= menuItems.size())
					return;
				menuClickListener.onItemClick(list, view, pos, id);
			}
		});

		// Starts empty; togglePopupMenu sets the real count each time it opens.
		menuAdapter.setItemCount(0);

		int popupWinWid = context.getResources().getDimensionPixelSize(R.dimen.popup_window_w);
		menuPopup = new PopupWindow(popupView, popupWinWid, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable, so a tap outside closes the popup.
		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		menuPopup.update();
	}

	/**
	 * Rebuilds the entries on each open and closes the popup if it is already showing. Nothing
	 * opens when no entry applies.
	 */
	private void togglePopupMenu(View anchor, int offsetX, int offsetY)
	{
		if (null == menuPopup)
			return;
		if (!menuPopup.isShowing())
		{
			if (null == menuItems)
			{
				menuItems = new ArrayList<vpMenuItem>();
			} else
			{
				menuItems.clear();
			}

			// The sources entry appears only for nodes with more than one source.
			if (null != videoNode && videoNode.sources != null && videoNode.sources.size() > 1)
			{
				//视频源
				vpMenuItem item = new vpMenuItem(MENU_TYPE.TYPE_VIDEO_SOURCE2);
				item.title = context.getString(R.string.STR_MENU_SOURCES);
				menuItems.add(item);
			}
			if (null != videoNode)
			{
				//直播分享
				if (videoNode.mstrWebUri != null && videoNode.mstrWebUri.length() != 0)
				{
					vpMenuItem item = new vpMenuItem(MENU_TYPE.TYPE_SHARE_TO_WEIBO);
					item.title = context.getString(R.string.popmenu_liveshare);
					menuItems.add(item);
				}
				// The P2P entry requires an author other than "2" or "3". It also needs either
				// source type 1 with no local path, or debug mode. Its label depends on whether
				// the floating view is showing.
				if (videoNode.author != null && !videoNode.author.equals("3") && !videoNode.author.equals("2") && ((KasUtil.parseSourceType(videoNode.mstrRemotePageUri) == 1 && (videoNode.mstrPath == null || videoNode.mstrPath.length() == 0)) || KasGlobalDef.debugEnabled))
				{
					vpMenuItem item = new vpMenuItem(MENU_TYPE.TYPE_P2P_INFO);
					boolean b = isFloatVisible();
					if (b)
					{
						item.title = context.getString(R.string.str_p2p_info_close);
					} else
					{
						item.title = context.getString(R.string.str_p2p_info_open);
					}
					menuItems.add(item);
				}
			}
			// The count is set before notifyDataSetChanged so the list and menuItems agree.
			if (null != menuItems && menuItems.size() > 0)
			{
				menuAdapter.setItemCount(menuItems.size());
				menuAdapter.notifyDataSetChanged();
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);

				// Placed at the right edge, just below the anchor. For an anchor at y 40 with
				// height 60, the popup's top lands at 100.
				menuPopup.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight());
			}
		} else
		{
			menuPopup.dismiss();
		}
	}

	public interface OnLandscapeUIPlayerListener extends VideoPlayer_Ex.OnUIPlayerListener
	{
		// What the landscape controls report, handed to the player screen's own handlers.
		default void onWebPlayerHidden() { onSwitchToOtherSource(); }

		default void onOtherSourceSelected(int index) { onSourceSelected(index); }

		default void onTitleClick(boolean bSwitch) { onShowOtherSources(bSwitch); }

		default void onOrientationClick() { onSwitchToPortrait(); }

		default void onExpandChanged(int newState) { onRatioChanged(newState); }

		default void onCaptureModeChanged(boolean bOpenCapture) { onPauseUi(bOpenCapture); }

		default void onControlBarChanged(boolean bOpen) { onResumeUi(bOpen); }

		default void onPlayPressed() { onPlayPause(); }

		default void onResumeClicked() { onRetry(); }

		default void onBackwardConfirmed() { onPlayPrevious(); }

		default void onForwardConfirmed() { onPlayNext(); }

		default void onRateRequested() { onShowQualityDialog(); }
	}

	/**
	 * True when the visible guide took the key. Any exception, such as a failed cast, returns
	 * false.
	 */
	public boolean handleNotifyKey(KeyEvent ke)
	{
		try
		{
			if (null != notifyView && VISIBLE == notifyView.getVisibility())
			{
				((PlayNotify) notifyView).handleKey(ke);
				return true;
			}
		} catch (Exception e)
		{
		}
		return false;
	}

	/**
	 * The node must not be null while the barrage exists, because its id is read here. The method
	 * starts the barrage, hides the resume button, refreshes the download button and notifies the
	 * base class.
	 */
	@Override
	public void playNode(VideoNode node)
	{
		videoNode = node;
		if (null != barrage)
		{
			barrage.start(String.valueOf(node.mVideoID), node.author);
		}
		if (null != actionButton)
		{
			actionButton.setVisibility(GONE);
		}
		updateDownloadButton(videoNode);
		onNodeChanged(node);
	}

	/**
	 * Playing shows the pause image and hides the resume button. Otherwise the play image shows,
	 * with the resume button visible exactly when bAnim is true.
	 */
	@Override
	public void setPlayingState(boolean bPlaying, boolean bAnim)
	{
		if (bPlaying)
		{
			setPlayPauseImage(R.drawable.btn_pause);
			if (null != actionButton)
			{
				actionButton.setVisibility(GONE);
			}
		} else
		{
			setPlayPauseImage(R.drawable.btn_play);
			// Visibility changes only when it differs from bAnim, so a visible button keeps its
			// current image.
			if (null != actionButton && (bAnim != (actionButton.getVisibility() == VISIBLE ? true : false)))
			{
				if (bAnim)
				{
					actionButton.setBackgroundResource(R.drawable.resume);
					actionButton.setVisibility(VISIBLE);
				} else
				{
					actionButton.setVisibility(GONE);
				}
			}
		}
	}

	/**
	 * Status 2 always resets for replay. Status 1 resets only the play state when the hint-on-play
	 * setting is on and forward is enabled, and otherwise resets for replay.
	 */
	@Override
	public void onCommentSent(int statusCode, VideoNode node)
	{
		super.onCommentSent(statusCode, node);
		switch (statusCode)
		{
			case 1:
				// forwardButton is read without a null check, so this must run before release().
				if (SharedPreference_Manager.getInstance().showHintOnPlay && forwardButton.isEnabled())
				{
					resetPlayState();
					break;
				}
				resetForReplay(node);
				break;
			case 2:
				resetForReplay(node);
				break;
			default:
				break;
		}
	}

	/**
	 * Returns the resulting state. Nothing changes while the loading view is visible, and the call
	 * then returns true.
	 */
	@Override
	public boolean setLoading(boolean bLoading)
	{
		// The loading view takes priority over the smaller loading indicator.
		if (VISIBLE == findViewById(R.id.loadingview).getVisibility())
		{
			return true;
		}
		// infoLoaded holds the last state applied here, so repeated calls do nothing. Showing
		// before the video is ready shows an info text; afterwards it starts percent polling.
		if (infoLoaded != bLoading)
		{
			if (bLoading)
			{
				findViewById(R.id.LoadingProgressBar).setVisibility(VISIBLE);
				if (videoReady)
				{
					findViewById(R.id.LoadingPercent).setVisibility(VISIBLE);
					if (null != uiHandler)
					{
						uiHandler.sendEmptyMessage(MSG_SHOW_LOAD_PERCENT);
					}
				} else
				{
					((TextView) findViewById(R.id.LoadingPercent)).setText(context.getString(R.string.str_get_video_info));
					findViewById(R.id.LoadingPercent).setVisibility(VISIBLE);
				}
				setPlayingState(false, false);
			} else
			{
				findViewById(R.id.LoadingProgressBar).setVisibility(GONE);
				findViewById(R.id.LoadingPercent).setVisibility(GONE);
				if (null != uiHandler)
				{
					uiHandler.removeMessages(MSG_SHOW_LOAD_PERCENT);
				}
				if (VISIBLE != findViewById(R.id.loadingview).getVisibility())
				{
					//停止显示加载动画后才显示引导页面
					showPlayNotify();
				}
			}
			infoLoaded = bLoading;
		}
		return infoLoaded;
	}

	/**
	 * Sends the comment through the base class and then leaves a locked capture mode.
	 */
	@Override
	public void onSendComment(VideoNode node)
	{
		sendComment(node);
		
		if (chatLocked)
		{
			exitCaptureMode(true);
		}
	}

	/**
	 * A blocked download source shows the download button and disables capture; any other source
	 * hides the button and enables capture.
	 */
	public void updateDownloadButton(VideoNode gifInfo)
	{
		if (null != downloadButton && null != gifInfo && null != captureButton)
		{
			if (KasUtil.isDownloadBlocked(gifInfo.mstrSdiOnServer))
			{
				downloadButton.setVisibility(View.VISIBLE);
				captureButton.setEnabled(false);
			} else
			{
				downloadButton.setVisibility(View.GONE);
				captureButton.setEnabled(true);
            }
		}
	}

	/**
	 * Shows the guide only while the stored flag is true, then writes false, so it appears once
	 * per installation state.
	 */
	public void showPlayNotify()
	{
		//引导页面只显示一次
		if (SharedPreference_Manager.getInstance().getBoolean(context, "show_play_notify"))
		{
			if (null == notifyView)
			{
				notifyView = findViewById(R.id.vs_notify);
				notifyView = ((ViewStub) notifyView).inflate();
			}
			notifyView.setVisibility(VISIBLE);
			SharedPreference_Manager.getInstance().setBoolean(context, "show_play_notify", false);
		}
	}

}
