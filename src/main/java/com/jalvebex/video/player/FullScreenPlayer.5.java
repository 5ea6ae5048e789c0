package com.jalvebex.video.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.floating.FloatingListener;
import com.jalvebex.video.ui.floating.ViewFloating;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;
import com.jalvebex.video.utils.SohuAPKDownloadMgr;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.KasEditorDialog;
import com.jalvebex.video.widget.KasFloatView;
import com.jalvebex.video.widget.KasListViewDialog;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.OnScreenHint;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.BarrageSettingPop;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;
import java.util.ArrayList;

/**
 * 全屏播放
 *
 */
public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RecognizerDialogListener,
		HttpThumbnailViewDispRunnable.IDispThumbnail
{
    private static final String TAG = "FullScreenPlayer";
    
    private String title = "Title";
    
    private Window window = null;
    private WindowManager.LayoutParams windowParams = null;
    private AudioManager audioManager = null;
    //用户实际查看视频的时间
	private long mLastTouchTime = 0;
	private long mLastUpdateTime = 0;
	
	//弹幕相关
	final static int DEFAULT_DURATION_INDEX	= 1;
	final static int DEFAULT_DENSITY_INDEX	= 1;
    protected long barrageDuration = Barrage.DURATIONS[DEFAULT_DURATION_INDEX];
    protected int barrageDensity = Barrage.DENSITIES[DEFAULT_DENSITY_INDEX];
    
    //是否是http/rtsp播放
    private enum VideoFileType{ NORMAL, HTTP, RTSP}
    public VideoFileType videoFileType = VideoFileType.HTTP;
    
  	private static int controlHideDelay2 = 3000;
  	
  	private ImageButton barrageButton = null;
  	private ImageButton forwardButton = null;
  	private ImageButton backwardButton = null;
  	private ImageButton barrageEnableButton = null;
  	private ImageButton playPauseButton = null;
  	private MarqueeTextView titleView = null;
  	private TextView currentTimeView = null;
  	private TextView totalTimeView = null;
  	private Button rateButton = null;
  	
  	private Rect leftTouchArea = null;
  	private Rect mBoundsRect = null;
  	
  	private View bottomView = null;
  	private View bottomBar = null;
  	private View reviewView = null;
  	
  	private boolean isLocked = false;
  	private OnScreenHint hintView = null;
  	private Button unlockButton = null;
  	private float brightness = 0;
  	
  	private EditText reviewEditText = null;
  	private KasEditorDialog editorDialog = null;
  	private KasListViewDialog mSourceDialog = null;
  	private KasListViewDialog episodeListDialog = null;
  	
  	private Barrage barrageView = null;
  	private boolean barrageEnabled = true;
  	
  	//语音识别框
	private RecognizerDialog mVoiceDialog = null;
	PopupWindow popupWindow = null;
	private PopupListAdapter mPopupAdapter = null;
	ArrayList<vpMenuItem> menuItems = null;
	private KasCaptureView captureView = null;
  	private ViewFloating floatingView = null;
  	private KasFloatView floatView = null;
	private float mSpeedRatio = 0;
	
	private TopicItem topicItem = null;
	private int captureCount = 0;
	private BarrageSettingPop barrageSettingPop = null;
    
    private int volumeToProgress(int index){
    	int progress;
    	// Maps the stream volume to a 0..10 scale using integer division. Index 7 with a maximum
    	// of 15 gives 70 / 15 = 4.
    	progress = index * 10 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    	KasLog.debug(TAG, "index:"+index + " progress"+progress);
    	return progress;
    }

  //监听电池信息
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	onBatteryChanged(intent);
	    }
	};
	
    public void bindActionButtons()
    {
    	KasLog.debug(TAG, "onResume");
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns the current
		// battery state right away. The indicator is filled in without waiting for the next
		// change.
		Intent intent = context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		onBatteryChanged(intent);
    	updatePlayButton(!hasSensor && !topicAdapter.isStopped,  hasSensor || topicAdapter.isStopped);
		mLastUpdateTime = System.currentTimeMillis();
		if (surfaceLayout != null) {
			surfaceLayout.showLoading(usePlayerTracks);
		}
		// silent is set by pauseActivity, so this resume path runs only after a pause. Playback
		// restarts only if it was prepared and not paused by pausePlayer(true). Otherwise, a new
		// URI load is requested unless the adapter is stopped or already loading.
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
		// A capture sequence that was interrupted part way, with 1 to 19 shots taken, resumes
		// after 100 ms.
		if (captureCount > 0 && captureCount < 20) {
			captureWithDelay(100);
		}
    }


    @Override
	public void releaseP2pTask() {
    	  KasLog.debug(TAG, "release()<----");
    	    if (topicAdapter != null && topicAdapter.getController() != null) {
    	    	topicAdapter.getController().stop(usePlayerTracks);
    	    }
    		// pauseActivity must run before the stats thread below starts, because it moves the
    		// current session time into mLastTouchTime.
    		pauseActivity(false);
    	    
    	    if (barrageView != null) {
    	    	barrageView.releaseHandler();
    	    	barrageView = null;
			}
    	    saveHistory();
    	    // Every pending handler message is dropped before the handler is nulled. Later calls
    	    // check handler for null before using it.
    	    if (handler != null) {
    	    	handler.removeMessages(3);
    	    	handler.removeMessages(2);
    	    	handler.removeMessages(1);
    	    	handler.removeMessages(5);
    	    	handler.removeMessages(6);
    	    	handler.removeMessages(8);
    	    	handler.removeMessages(10);
    	    	handler.removeMessages(11);
    	    	handler.removeMessages(12);
    	    	handler.removeMessages(9);
    	    	handler.removeMessages(13);
    	    	handler.removeMessages(17);
    	    	handler.removeMessages(18);
    	    	handler.removeMessages(21);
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
			// The window brightness is set before window and windowParams are cleared further
			// down. It must stay ahead of those lines.
			windowParams.screenBrightness = mSpeedRatio;
			window.setAttributes(windowParams);
			
			// Preferences and play statistics are written on a background thread so that teardown
			// does not block on storage. Brightness is saved only when it is within 0.05..1.
			new Thread(new Runnable(){

				@Override
				public void run() {
					//保存亮度设置
					if (brightness >= 0.05f && brightness<=1) {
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

			SharedPreference_Manager.getInstance().barrageEnabled = barrageEnabled;
    		resetProgressViews();
    		KasConfigManager.getInstance().eventManager.onEvent(context, 4);
    		gestureDetector = null;
    		window = null;
    		windowParams = null;
    		audioManager = null;
    		EmojiManager.getInstance().release();
    		// clearViews runs last because resetProgressViews above still updates playProgress and
    		// the time views.
    		clearViews();
    	    KasLog.debug(TAG, "release()---->");
    }
    
    @Override
	protected void findViews()
    {
        KasLog.debug(TAG,"initView");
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
    	if(barrageEnableButton == null || forwardButton == null || backwardButton == null)
    	{
    		return;
    	}
    	if (topicItem != null) {
    		int ndex = topicAdapter.getCurrentIndex();
    		int count = topicItem.players.size();
    		// An index outside the player list leaves every control unchanged.
    		if (ndex < count) {
    			TopicPlayItem o = topicItem.players.get(ndex);
        		// Player types "3" and "2" have no barrage. For those, the toggle is disabled and
        		// hidden.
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
  		// The enabled state that updateControls set on barrageEnableButton decides whether the
  		// barrage controls are shown at all.
  		if(barrageEnableButton.isEnabled())
    	{
    		int ndex = topicAdapter.getCurrentIndex();
    		if (ndex < topicItem.players.size()) {
    			if (barrageView != null) {
            		barrageView.setVisibility(barrageEnabled ? View.VISIBLE:View.GONE);
            		TopicPlayItem o = topicItem.players.get(ndex);
            		// The barrage restarts for the current player's id and type each time the
            		// controls are refreshed.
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
    
    /**
     * Progress is disabled before it is zeroed, so the user cannot drag it while it resets. Times
     * show 00:00 only when playProgress exists.
     */
    private void resetProgressViews()
    {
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
		KasLog.info(TAG, "finish");
		// This is a lighter teardown than releaseP2pTask. History is saved and pending progress
		// updates are dropped, but the handler and views stay alive.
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
		// Every event is consumed, because this method always returns true. When prepared is true,
		// touches are ignored entirely.
		if (!prepared) {
			if (ev.getAction()==MotionEvent.ACTION_DOWN) {
				if (isLocked) {
					// While a capture is in progress (captureCount > 0), the unlock button stays
					// hidden.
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
				// While locked, a release re-arms message 11 for controlHideDelay2 ms (3000). Only
				// the newest touch's timer stays pending.
				if (isLocked) {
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
  	
  				if (handler != null) {
  					// After a normal tap, messages 5 and 6 are posted with a one second delay.
  					handler.sendEmptyMessageDelayed(5, 1000);
  					handler.sendEmptyMessageDelayed(6, 1000);
				}
  				// The seek target is the current position plus pendingSeek, clamped to
  				// 0..duration. At 60000 ms, a pendingSeek of -90000 gives 0. At 60000 ms, +30000
  				// against a duration of 80000 gives 80000.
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
						// Removing message 13 before sending it leaves only one seek request
						// queued, even when several releases arrive quickly.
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
    	View brightnessView = findViewById(R.id.brightness_view);
    	if (brightnessView != null) {
    		// Brightness and volume overlays are mutually exclusive. Showing one hides the other.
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
    	boolean bIn = false;
    	int x = 0;
    	int y = 0;
    	// Before updateTouchAreas has run, no touch counts as inside.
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
    	if (leftTouchArea == null) {
			// The outer fifths of the video are the side gesture zones. At a width of 1280, the
			// left zone is 0..256 and the right zone is 1024..1280. Both span the full height.
			// They are tested against raw screen coordinates.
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
    	silent = true;
    	if (bStop && barrageView!=null) {
    		barrageView.pause();
		}
		hideFloatView();
    	//用户所用时间
    	long time = System.currentTimeMillis();
    	// Adds the time since the last resume to the viewing total. mLastUpdateTime is then zeroed
    	// so a second pause adds nothing more. A resume at 10000 and a pause at 25000 add 15000
    	// ms. The time > mLastUpdateTime check skips clocks that went backwards.
    	if (mLastUpdateTime>0 && time>mLastUpdateTime) {
    		mLastTouchTime += time - mLastUpdateTime;
    		mLastUpdateTime = 0;
		}
    	if (handler != null) {
			handler.removeMessages(2);
			handler.removeMessages(12);
			handler.removeMessages(9);
			handler.removeMessages(1);
		}
    	// The receiver is unregistered and nulled, which keeps a repeated pause from unregistering
    	// it twice.
    	if (batteryReceiver != null) {
			context.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
		}
    	if (surfaceView!=null && surfaceView.getVisibility() == View.VISIBLE) {
    		surfaceView.setVisibility(View.GONE);
		}
    	// The play button is shown as stopped only when playback was actually running. The player
    	// is suspended in every case.
    	if (player.isPlaying()) {
    		if (handler != null) {
				handler.removeMessages(2);
				handler.removeMessages(12);
			}
    		updatePlayButton(false, false);
		}
		((kasPlayer)player).suspend();
    }
    
    @Override
	public void onMsg2(IMsg msg)
    {
    	KasLog.debug(TAG, ">>>>>>>>>>receive onMsg:"+msg.getType());
		int erroCode = msg.getCode();
		int extra = msg.getExtra();
		// the switch table maps each message type to its case number
		switch (msgTypeSwitchTable()[msg.getType().ordinal()]) {
		case 1:
			onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		case 7:
		{
			if (surfaceLayout != null) {
				surfaceLayout.hideLoading(usePlayerTracks);
			}
			// A loading-finished message pauses playback unless the player is already paused and
			// the adapter is stopped.
			if (player.isPaused() && topicAdapter.isStopped) {
				break;
			}else {
				pausePlayer(true);
			}
		}
		break;
		case 8:
			if (surfaceLayout != null && !surfaceLayout.isLoadingShown()
					&& surfaceView.getVisibility() == View.VISIBLE) {
				surfaceLayout.showLoading(usePlayerTracks);
			}
			break;
		case 40:
		{
		    KasLog.debug(TAG, ">>>>>>>>>>>>TYPE_USERMANAGER_LOGIN,requestCode="+extra);
			// Only a successful login with request code 126 submits the pending review. It then
			// resumes playback if pausePlayer(true) had paused it.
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
			// Upload results are ignored while paused. On success, a share popup is created unless
			// one is already showing.
			if (!silent) {
				int nr = msg.getExtra();
				if (nr == 0) {
					Toast.makeText(context, R.string.str_upload_success, Toast.LENGTH_SHORT).show();
					Object obj1 = msg.getData();
					if (obj1 != null && obj1 instanceof ShotManager.completeinfo) {
						ShotManager.completeinfo ci2 = (ShotManager.completeinfo) obj1;
						KasLog.debug(TAG, "share webulr="+ ci2.webUrl);
						if (floatingView != null && floatingView.isShowing()) {
						}else {
							floatingView = new ViewFloating(new FloatingListener(){

								@Override
								public void onShotComplete(ShotManager.completeinfo ci) {
									if (shareHelper != null && ci != null && ci.shotInfos!=null && ci.shotInfos.size()>0 && ci.webUrl!=null) {
										ShotInfo info = ci.shotInfos.get(0);
										if (info!=null) {
											hideFloatView();
											shareHelper.share(null, null, ci.webUrl, info.localPath, null,info.imageUrl,true, null);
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
			// The emoji panel opens only when extra is 0 and the data string is "0". Every other
			// message closes it.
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
    	// A null or blank tag is ignored, and the current sourceTag is kept.
    	if (sourceTag == null || sourceTag.trim().length()<=0) {
			return;
		}
		this.sourceTag = sourceTag;
    	if (rateButton != null && rateButton.getVisibility()==View.VISIBLE && player!=null) {
    	    //清晰度按钮的背景改变
            if(sourceTag.compareToIgnoreCase("high") == 0)
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_high_select);
            }
            else if(sourceTag.compareToIgnoreCase("super") == 0)
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_super_select);
            }
            else
            {
                rateButton.setBackgroundResource(R.drawable.btn_rate_middle_select);
            }     		
    		
    		int count = 0;
    		if (usePlayerTracks) {
    			if (player.getTracks() != null) {
    				count = player.getTracks().size();
				}
    		}else if (videoInfo!=null && videoInfo.rateList!=null) {
    			count = videoInfo.rateList.size();
    		}
    		// The rate button is enabled only when there is more than one source and the player is
    		// prepared. Sources come from the player tracks or from the rate list, depending on
    		// usePlayerTracks.
    		if (count>1 && player.isPrepared()) {
    			rateButton.setEnabled(true);
    		}else {
    			rateButton.setEnabled(false);
    		}
    	}
    }
    
    public void startPlayback(boolean switchTrack)
    {
    	// Messages 2 and 12 are removed and then sent again, so each has exactly one instance
    	// queued.
    	if (handler != null) {
    		handler.removeMessages(2);
    		handler.sendEmptyMessage(2);
        	handler.removeMessages(12);
        	handler.sendEmptyMessage(12);
    	}
    	if (!player.isPlaying()) {
    		player.start();
		}
    	
    	if (switchTrack) {
    		// hasSensor marks a pause made through pausePlayer(true). startPlayback(true) clears
    		// it.
    		hasSensor = false;
		}
		updatePlayButton(true, true);
    }
    
    /**
     * 暂停播放
     */
    public void pausePlayer(boolean switchTrack)
    {
		// While hasSensor is set, a pause request does nothing, so a second pause cannot change
		// the button state.
		if (!hasSensor) {
			if (handler != null) {
				handler.removeMessages(2);
				handler.removeMessages(12);
			}
			if (player.isPlaying()) {
				player.pause();
			}
			
			if (switchTrack) {
				hasSensor = true;
				updatePlayButton(false, true);
			}else {
				updatePlayButton(false, false);
			}
		}
    }

}
