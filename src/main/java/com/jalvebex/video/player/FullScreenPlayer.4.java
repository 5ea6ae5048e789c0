package com.jalvebex.video.player;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.iflytek.ui.RecognizerDialogListener;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.log.kasAnalyse;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.HttpThumbnailViewDispRunnable;
import com.jalvebex.video.widget.KasCaptureView;
import com.jalvebex.video.widget.barrage.Barrage;

/**
 * This is the full-screen player view. It routes touch, seek bar and voice input, and drives all
 * timed UI work through message codes on one handler.
 */
public class FullScreenPlayer extends PlayerViewBase implements View.OnClickListener, View.OnLongClickListener, 
												View.OnTouchListener, SeekBar.OnSeekBarChangeListener, RecognizerDialogListener ,HttpThumbnailViewDispRunnable.IDispThumbnail{
	private Window window = null;
	protected long barrageDuration = Barrage.speeds[1];
	protected int barrageDensity = Barrage.modes[1];
	
	private enum VideoFileType{
		NORMAL,
		HTTP,
		RTSP
	}
	public VideoFileType videoFileType = VideoFileType.HTTP;
	private boolean mIsTracking = false;
	private ImageButton playPauseButton = null;
 	private TextView totalTimeView = null;

	private int lastProgress = 0;
	private boolean lastFromUser = false;
	private boolean bufferingUiVisible = false;
	
	private boolean isLocked = false;
	private Button unlockButton = null;
	private Barrage barrageView = null;
	private boolean barrageEnabled = true;
	private boolean mIsVoiceActive = false;
	
	PopupWindow popupWindow = null;
	
	private static int autoHideDelay				=5000;//正常状态操作结束，控制条自动收起
	private static int controlHideDelay2			=3000;//锁屏状态，操作后自动收起解锁按钮
	private static int longHideDelay				=30000;//电池电量刷新间隔
	
	private KasCaptureView captureView = null;
	private View mMaskView = null;
	private boolean floatViewShowing = true;
	private TopicItem topicItem = null;
	
	private long lastCaptureTime = 0;
	private void captureScreenshot() {
		if(!playSession.ready){
			return;
		}
		long currentTime = System.currentTimeMillis() ;
		// A zero lastCaptureTime lets the first capture through. A rejected attempt leaves the
		// timestamp alone, so the 500 ms is measured from the last accepted capture.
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
		int iState = captureView.getShotCount();
		// Only state 0 takes a shot. States 2, 3, 4 and 5 show their message, and any other value
		// does nothing.
		if ( iState == 2 ) {
			captureView.refresh();
			Toast.makeText(context, R.string.str_capture_oversize, Toast.LENGTH_SHORT).show();
		} else if (iState==3) {
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
		} else if (iState==0){
			// Playback is paused only around the snapshot and resumed only if it was playing
			// before, so a user pause is kept.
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
			TopicPlayItem playerItem = topicItem.players.get(playSession.getCurrentIndex());
			ShotInfo info = new ShotInfo();
			info.status = "0";
			info.source = playerItem.source;
			info.path = path;
			info.position = time;
			info.url = playerItem.url;
			info.topicId = topicItem.id ;
			info.channelId = channelItem.id ;
			KasLog.debug("FullScreenPlayer", "addcapture topicid="+info.topicId+" channelid="+info.channelId);
			ShotManager.getInstance().addShot(info);//加入待分享列表
			Message msg = handler.obtainMessage(21);
			handler.sendMessage(msg);
		} else if (iState == 4) {
			Toast.makeText(context, R.string.str_wait_share, Toast.LENGTH_SHORT).show();
		} else if (iState == 5) {
			Toast.makeText(context, R.string.str_capture_nospace, Toast.LENGTH_SHORT).show();
		}
	}
	
	private int captureCount = 0;
	private void captureWithDelay( int delay ) {
		if(!playSession.ready){
			mMaskView.setVisibility(View.GONE);
			captureCount = 0 ;
			return;
		}
		// Every failing state also hides the mask, resets the burst count and releases the screen
		// lock, so a burst never leaves the screen locked.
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
			// In silent mode only the first shot of a burst is taken here. A later call with
			// captureCount above 0 neither shoots nor schedules message 22, so the chain stops.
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
		// A paused player is resumed only outside silent mode. A completed video ends the burst
		// before any shot is counted.
		if (player.isPaused() && !silent) {
			player.resume();
		} else if (player.isCompleted()) {
			captureCount = 0 ;
			return ;
		}
		captureCount ++ ;
		long time = player.getCurrentPosition();
		String path = player.takeSnapshot();
		if (path==null || path.length()==0) {
			Toast.makeText(context, R.string.str_fail_createfile, Toast.LENGTH_SHORT).show();
			captureCount = 0 ;
			return;
		}
		TopicPlayItem playerItem = topicItem.players.get(playSession.getCurrentIndex());
		ShotInfo info = new ShotInfo();
		info.status = "0";
		info.source = playerItem.source;
		info.path = path;
		info.position = time;
		info.url = playerItem.url;
		info.topicId = topicItem.id ;
		info.channelId = channelItem.id ;
		ShotManager.getInstance().addShot(info);//加入待分享列表
		// The countdown shows the shots remaining out of 20. captureCount 1 shows 20 and
		// captureCount 20 shows 1.
		if (mMaskView != null) {
			((TextView)findViewById(R.id.tv_shot_toast)).setText(String.valueOf(20-captureCount+1));
		}
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {//视频播放界面的各种触摸事件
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
						if (player.isPlaying()) {//当前正在播放
							iresID = R.drawable.btn_pause_down;
							pausePlayer(true);
							updateBanner(true);
						} else {//当前已经是暂停
							if (mIsVoiceActive) {
								mIsVoiceActive = false;
								//重新开始播放
								openUri( playUri );
				        		hideHint();
							} else if ( player.isCompleted() ) {
								KasLog.error("FullScreenPlayer", "replay this video...");
								if (videoFileType == VideoFileType.HTTP){
									setBufferingVisible(true);
								}
								if (!playSession.reuseUri) {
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
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The display mode cycles 0 → 2 → 1 → 0 on release, and each change
						// resizes the surface.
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
							openUri( playUri );
			        		hideHint();
			        		updatePlayButton(false,!bufferingUiVisible);
						} else {
							if (player.isCompleted()) {        				
								KasLog.error("FullScreenPlayer", "replay this video...");
		
								if (videoFileType == VideoFileType.HTTP) {
									setBufferingVisible(true);
								}
								if (!playSession.reuseUri) {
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
			// ACTION_DOWN is consumed so the later ACTION_UP or ACTION_CANCEL of the same gesture
			// reaches this listener.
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
		mIsTracking = true;
		if (handler != null) {
			// The position at drag start is kept so the status text can show the jump relative to
			// it. For example, 60000 to 90000 shows a 30000 ms offset.
			sampleDuration = player.getCurrentPosition();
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
		// Repeated callbacks with the same progress and source are ignored.
		if (lastProgress == progress && lastFromUser==fromUser) {
			return ;
		}
		lastProgress = progress ;
		lastFromUser = fromUser ;
		if (fromUser) {
			// 只有调节进度条时才响应
			if ( mIsTracking ) {
				// Each progress step is worth duration/1000 ms, and the division happens first.
				// For example, a 120000 ms duration gives 120 per step, so progress 500 seeks to
				// 60000.
				sampleTime = player.getDuration() / 1000 * progress;
			}
			totalTimeView.setText(KasUtil.formatTime((int)sampleTime, false));
			loadingText.setText(KasUtil.formatTime((int)sampleTime, false));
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
			// Any pending seek is dropped first so only one seek to the final sampleTime is
			// queued.
			handler.removeMessages(13);
			handler.sendEmptyMessage(13);
		}
	}

	@Override
	protected void initPlayer() {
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
						int offset = player.getCurrentPosition() ;
						if (prePosition != offset) {
							updateProgress();
							prePosition = offset ;
						}
						if (barrageEnabled && barrageView!=null && barrageView.getVisibility() == View.VISIBLE) {
							barrageView.loadComments(offset/1000);
						}
						// The next tick is aimed at the next whole second of playback, but never
						// sooner than 500 ms. For example, offset 12300 gives 700, while offset
						// 12700 gives 300, which is raised to 500.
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
					int index = playSession.getCurrentIndex();
					// An index past the end of the play list wraps back to the first item.
					if (index >= topicItem.players.size()) {
						playSession.setCurrentIndex(0);
						index = 0 ;
					}
					TopicPlayItem item = topicItem.players.get(index);
					if ( item != null ) {
						if (videoFileType == VideoFileType.HTTP) {
							boolean bP2P = false;
							if ((playSession.p2pSession != null) && (playSession.p2pSession.mTask != null) && playSession.p2pSession.mTask.getConfig("memory-download").equals("true") ) {
								bP2P = true;
							}else{
								bP2P = false;
							}
							player.startQos(0, KasUtil.toInt(item.source), item.url, item.title, sourceTag, item.quality,bP2P,(channelItem==null)?null:channelItem.id,topicItem.id);
						}
						int start = KasUtil.toInt(item.startTime) ;
						int end = KasUtil.toInt(item.endTime) ;
						// A clip range is used only when end is non-zero and after start. Both
						// values are seconds, so start 30 and end 90 open 30000..90000 ms.
						if ( end!=0 && start < end ) {
							player.open(playUri,start*1000,end*1000);
						} else {
							player.setVideoUri(playUri);
						}
					} else {
						player.setVideoUri(playUri);
					}
					player.setDataSource(sourceTag);
					VideoInfo info = playSession.getVideoInfo() ;
					if (info!=null && info.playerOptions!=null && info.playerOptions.size()>0) {
						kasPlayer p = (kasPlayer)player;
						p.setPlayerOptions(info.playerOptions);
					}
					//开始播放视频
					player.start();

					break;
				}
				case 5:{
					hideVolumeControl(true);
					break;
				}
				case 6:{
					hideBrightnessControl(true);
					break;
				}
				case 8:{
					// Removing queued copies keeps setupPlayback to a single run per burst of
					// requests.
					removeMessages(8) ;
					setupPlayback() ;
					break;
				}
				case 9:{
					updateBatteryView();
					// Clearing pending refreshes before rescheduling keeps a single 30000 ms
					// battery timer running.
					removeMessages(9);
					if (handler != null) {
						sendEmptyMessageDelayed(9, longHideDelay);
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
					if (player.isPlaying()) {
						// A zero prePosition means playback has not advanced yet, so the check
						// repeats every 2 s. After that it runs once per 300*1000 ms (5 minutes).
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
						kasAnalyse.setEnabled(false);
						player.seekTo((int)sampleTime);
						removeMessages(1) ;
						sendEmptyMessageDelayed(1, autoHideDelay) ;
					}
					loadingText.setVisibility(View.GONE);
					statusText.setVisibility(View.GONE);
					if (!hasSensor && playSession.ready) {
						startPlayback(false);
					}
					break;
				}
				case 17:{
					//显示P2P下载信息
					removeMessages(17);
					if ((playSession != null) && (playSession.p2pSession != null) && (playSession.p2pSession.mTask != null)) {
						try {
							Task.TaskInformation info = playSession.p2pSession.mTask.getTaskInformation();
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
							
							// Polling every 2 s continues only until the task reports its download
							// complete.
							if (!info.getIsDownloadCompleted()) {
								if( player!=null){
									player.setQosResolution( info.getDownloadSpeed() , info.getConnectionCount() ) ;
								}
								if (handler != null) {
									sendEmptyMessageDelayed(17, 2*1000);
								}
							}
						} catch (RuntimeException e) {
						}
					}
					break;
				}
				case 20:{
					removeMessages(20);
					if (surfaceLayout == null) {
						break;
					}
					// The surface is polled every 100 ms until it is ready. Without a layout the
					// message is dropped.
					if ( !surfaceLayout.isReady() ) {
						sendEmptyMessageDelayed(20, 100);
						break;
					}
					setBufferingVisible(false);
					onSurfaceChanged();
					// The drag range is the shorter of the video duration and the stored maximum,
					// which is given in seconds. For example, duration 600000 with maximum 300
					// gives 300000.
					dragScale = Math.min(player.getDuration(), KasUtil.toInt(SharedPreference_Manager.getInstance().getMaxDuration())*1000);
					// Setting ready here is what allows captureScreenshot and captureWithDelay to
					// proceed.
					playSession.ready = true ;
					videoInfo = playSession.getVideoInfo() ;
					if ( videoInfo!=null ) {
						applyTitle( videoInfo.title );
					}
					if ((playSession != null) && (playSession.p2pSession != null) && (playSession.p2pSession.mTask != null)) {
						handler.sendEmptyMessage(17);
					}
					startPlayback(false);
					break ;
				}
				case 18:{
					TextView tv = (TextView) findViewById(R.id.LoadingPercent);
					// Polling stops once the percent label is missing or hidden.
					if ((tv == null) || (tv.getVisibility() != View.VISIBLE)) {
						break;
					}
					int percent = 0;
					if ( player != null ) {
						percent = player.getBufferPercent();
					}
					// The shown percentage is clamped to 0..99, so 100% is never displayed while
					// the label is visible. It is refreshed every 200 ms.
					if ( percent<0 ) {
						percent = 0 ;
					} 
					if (percent>=100) {
						percent = 99 ;
					}
					tv.setText(context.getString(R.string.str_buffer_percent) + ":" + percent + "%");
					sendEmptyMessageDelayed(18, 200);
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
					// The burst repeats every 100 ms while 0 < captureCount < 20. Any other count
					// ends it, unlocks the screen, clears the count and hides the mask.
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
				case 23:{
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
	
}
