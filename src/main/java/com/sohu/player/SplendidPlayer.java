/*
 * Adapts an Android MediaPlayer to a native player layer: native code calls the media_* methods,
 * and every outcome goes back through the native TeaSysPlayerNotify as an event code, the ordinal
 * of a TeaSysPlayerUIMessage constant. The usual order is media_init, then media_open. media_open
 * sets the data source and prepares on its own thread. onPrepared then starts playback, which
 * starts a 250 ms position poller. The poller reports progress, infers buffering from a stalled
 * position and sends the ready event. One-shot TimerTasks turn a stuck open, prepare or buffering
 * phase into an error event. The surface, the timers, the error latch and several playback flags
 * are static, so every instance shares them.
 */
package com.sohu.player;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A single object is registered as all seven listeners of the player it creates, so each callback
 * below acts on the mMediaPlayer field rather than on its player argument.
 */
public class SplendidPlayer implements MediaPlayer.OnBufferingUpdateListener,
          MediaPlayer.OnCompletionListener,
          MediaPlayer.OnErrorListener,
          MediaPlayer.OnInfoListener, 
          MediaPlayer.OnPreparedListener,
          MediaPlayer.OnSeekCompleteListener,
          MediaPlayer.OnVideoSizeChangedListener   {
	private static final String TAG = "SplendidPlayer";

	/**
	 * Created by media_init or lazily on the open thread, and set to null by media_close after
	 * release; most accessors catch the resulting exceptions instead of checking for null.
	 */
	MediaPlayer mMediaPlayer = null;
    /**
     * Shared by all instances; set by Uim_Set_Player_Surface, cleared by media_uninit, and
     * attached to the player only during media_open.
     */
    static SurfaceView mSurfaceView;
    /**
     * True only between onPrepared and the next open or close; media_seek_to uses it to choose
     * between a pause-and-seek and a plain seekTo.
     */
    static boolean mbMediaAvailable = false;
    static SplendidPlayer currentInstance;
    /**
     * Each field holds the single pending timeout of its kind, so the matching cancel method can
     * stop it before it fires.
     */
    static TimerTask closeTimerTask;
    static TimerTask preparedTimerTask;
    static TimerTask bufferingTimerTask;
    static Timer closeTimer = new Timer();
    static Timer prepareTimer = new Timer();
    static Timer bufferingTimer = new Timer();
    static boolean mbMediainfo_ok;
    /**
     * Latch for error reports: once set, TeaSysPlayerNotifyJava drops further calls until
     * media_init clears it.
     */
    static boolean jniNotified = false;
    /**
     * False while a seek issued by media_seek_to awaits onSeekComplete, which resumes playback and
     * sets it back to true.
     */
    private static boolean mbAtomicSeek  = true;
    private static boolean mUIReady = false;

	/**
	 * Only the ordinals are used, as event codes shared with native code, so inserting a constant
	 * before an existing one changes the codes native code receives.
	 */
	enum TeaSysPlayerUIMessage {
		TEA_PLAYER_MESSAGE_NONE,
		TEA_PLAYER_MESSAGE_BUFFERING_START,
		TEA_PLAYER_MESSAGE_PAUSE_RESULT,
		TEA_PLAYER_MESSAGE_BUFFERING_PERCENT,
		TEA_PLAYER_MESSAGE_OPEN_SUCCESS,
		TEA_PLAYER_MESSAGE_OPEN_FAILED,
		TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS,
		TEA_PLAYER_MESSAGE_READY_TO_PLAY,
		TEA_PLAYER_MESSAGE_SEEK_THUMBNAIL,
		TEA_PLAYER_MESSAGE_NOTIFICATION,
		TEA_PLAYER_MESSAGE_DISPLAY_FRAME,
		TEA_PLAYER_MESSAGE_CLOSE_SUCCESS,
		TEA_PLAYER_MESSAGE_HW_START_ERR,
		TEA_PLAYER_MESSAGE_END_OF_FILE,
		TEA_PLAYER_MESSAGE_AUTHORIZED,
		TEA_PLAYER_MESSAGE_END,					// add new message before this
	}

	String mediaPath;
	private static final int mInfoVideoSizeChanged = 1;
	private static final int mEventInfo = 200;
    /**
     * Codes follow declaration order: for example READY_TO_PLAY is ordinal 7, so mEventPrepared is
     * 7 and mEventError (OPEN_FAILED) is 5.
     */
    private static final int mEventPrepared = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_READY_TO_PLAY.ordinal();
    private static final int mEventPlayBackComplete = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_END_OF_FILE.ordinal();
	private static final int mEventBufferingUpdate = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_BUFFERING_PERCENT.ordinal();
	private static final int mEventSeekComplete = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_SEEK_THUMBNAIL.ordinal();
	private static final int mEventBufferingStart = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_BUFFERING_START.ordinal();
	private static final int mEventProgressInd = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_MEDIA_CURRENT_POS.ordinal();
	static final int mEventError = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_OPEN_FAILED.ordinal();
	static final int mOpenSuccess = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_OPEN_SUCCESS.ordinal();
	private static final int mCloseSuccess = TeaSysPlayerUIMessage.TEA_PLAYER_MESSAGE_CLOSE_SUCCESS.ordinal();
	/**
	 * Timeouts in milliseconds passed to Timer.schedule: 10 s for setDataSource, 3 s around reset,
	 * 15 s for prepare and 50 s for a buffering stall.
	 */
	private static final int OPEN_TIME_OUT = 10000;
	private static final int CLOSE_TIME_OUT = 3000;
	private static final int PREPARE_TIME_OUT = 15000;
	private static final int FIRST_BUFFERING_TIME_OUT = 35000;
	private static final int BUFFERING_TIME_OUT = 50000;
	/**
	 * False until the poller sees the position advance after a play, seek or close; the first
	 * advance sends the ready event once and sets it true.
	 */
	private static boolean mIsRealPlaying = false;
	private int postionChangedTimes ;
	/**
	 * Each construction makes the new object the static currentInstance and clears the prepared
	 * flag.
	 */
	protected SplendidPlayer (){
		mbMediainfo_ok = false;
		currentInstance = null;
		currentInstance = this;
	}

    /**
     * Position poller created by startPositionTimerTask; mOpenThread is the latest media_open
     * worker, which close, uninit and seek join.
     */
    private Timer mTimer = null;
    private MyTimerTask mTimerTask = null;
    private Thread mOpenThread = null;

    public native static void TeaSysPlayerNotify(int what , int extra1, int extra2);

    // Forwards only the first notification until jniNotified is reset in media_init()
    public static void TeaSysPlayerNotifyJava(int what , int extra1, int extra2) { 
    	if (!jniNotified){
    		jniNotified = true;
    		TeaSysPlayerNotify(what, extra1, extra2);
    	}else{
    		return;
    	}
    }

    /**
     * The stored surface is only attached in media_open, so a surface set after opening does not
     * reach the current player.
     */
    public static void Uim_Set_Player_Surface(SurfaceView mSurfaceView) {
    	DLog.i(TAG, "set Surface Uim_Set_Player_Surface set surface");
        SplendidPlayer.mUIReady = false;
    	SplendidPlayer.mSurfaceView = null;
    	SplendidPlayer.mSurfaceView = mSurfaceView;
    }

    /**
     * Both cancel helpers do nothing when no task is pending, so callers may invoke them
     * repeatedly.
     */
    private void cancelBufferingTimerTask(){
		if (bufferingTimerTask != null){
			bufferingTimerTask.cancel();
			bufferingTimerTask = null;
		}
    }
    private void cancelPreparedTimerTask(){
		if (preparedTimerTask != null){
			preparedTimerTask.cancel();
			preparedTimerTask = null;
		}
    }
    
    /**
     * True between mediaPlayerStartBuffering and mediaPlayerStopBuffering; the timeout task checks
     * it, so a task that fires after buffering ended reports nothing.
     */
    boolean bufferingOnPlaying = false;
    /**
     * Sends buffering-start and replaces any pending buffering timeout. With BUFFERING_TIME_OUT,
     * if the position has not advanced within 50 s, the poller stops and an error with extra2 = 3
     * is reported.
     */
    private void mediaPlayerStartBuffering(int timeout){
    	DLog.i(TAG, "mediaPlayerStartBuffering");
        bufferingOnPlaying = true;
        TeaSysPlayerNotify(mEventBufferingStart, 0,0);
        cancelBufferingTimerTask();
        bufferingTimerTask = new TimerTask(){
			@Override
			public void run() {
		        DLog.i(TAG, "mediaPlayerStartBuffering time out");
				if (bufferingOnPlaying){
					stopPositionTimerTask();
					TeaSysPlayerNotifyJava(mEventError, 0,3);
				}
			}
		};
		bufferingTimer.schedule(bufferingTimerTask,timeout);
    }
    
    /**
     * Brackets the blocking reset in media_close; on timeout the task only logs, it does not abort
     * the close.
     */
    private void mediaPlayerStartCloseTimer(int timeout){
    	closeTimerTask = new TimerTask(){
			@Override
			public void run(){
				DLog.i(TAG, "mediaPlayerStartCloseTimer time out");
			}
		};
		closeTimer.schedule(closeTimerTask,timeout);
    }
    
    /**
     * Ends a stall: cancels the timeout, clears the stall counter and sends the ready event so
     * native code leaves its buffering state.
     */
    private void mediaPlayerStopBuffering(){
    	cancelBufferingTimerTask();
		bufferingOnPlaying = false;
        posEqualLastTimes = 0;
        DLog.i(TAG, "mediaPlayerStopBuffering, mEventPrepared");
        TeaSysPlayerNotify(mEventPrepared, 0, 0);
    }
    private void mediaPlayerStopCloseTimer(){
		if (closeTimerTask != null){
			closeTimerTask.cancel();
			closeTimerTask = null;
		}
    }

    /**
     * Implement MediaPlayer.OnBufferingUpdateListener
     **/
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent){
    	// The percent is only logged; native code receives the buffering event with both extras
    	// zero.
    	DLog.i(TAG, "onBufferingUpdate percent:" + percent);
    	TeaSysPlayerNotify(mEventBufferingUpdate, 0, 0);
    }

    /**
     * Implement MediaPlayer.OnCompletionListener
     **/
    @Override
    public void onCompletion(MediaPlayer player){
    	DLog.i(TAG, "jni_java onCompletion");
    	TeaSysPlayerNotify(mEventPlayBackComplete, 0, 0);
    }

    /**
     * Implement MediaPlayer.OnErrorListener
     **/
    @Override
    public boolean onError(MediaPlayer player, int what, int extra){
    	DLog.i(TAG, "onError jni_java onError what:" + what);
        // Skipped when the player is already gone; otherwise the player is torn down before the
        // error (extra2 = 1) is sent, and the latch keeps only the first report.
        if (mMediaPlayer != null){
        	media_uninit();
        	TeaSysPlayerNotifyJava(mEventError, 0,1);
        }
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer player, int what, int extra){
    	DLog.i(TAG, "onInfo jni_java onInfo what:" + what+ " extra:" + extra) ;
        // Every info code is only logged, and for code 802 the duration is logged too; returning
        // false marks the event as not handled.
        switch (what) {
        case     802:
        {
            DLog.d(TAG, "[onInfo]duration:" + player.getDuration());
            break;
        }
        default:
            break;
    }
    return false;
    }

    /**
     * Implement MediaPlayer.OnPreparedListener
     **/
    @Override
    public void onPrepared(MediaPlayer player){
    	// Cancels the 15 s prepare timeout so it cannot report an error after success, then starts
    	// playback immediately.
    	mbMediainfo_ok = true;

    	mbMediaAvailable = true;
    	cancelPreparedTimerTask();

    	DLog.i(TAG, "onPrepared get duration =" + player.getDuration());
    	media_play();

    }

    /**
     * Implement MediaPlayer.OnSeekCompleteListener
     **/
    @Override
    public void onSeekComplete(MediaPlayer player) {
    	DLog.i(TAG, "onSeekComplete...mbAtomicSeek: " + mbAtomicSeek);
    	// media_seek_to paused the player, so a completed seek from there resumes playback;
    	// clearing mSeek lets the poller report positions again.
    	if (mbAtomicSeek == false){
    		media_play();
    		mbAtomicSeek = true;
    	}
        mSeek = 0;
    }

    /**
     * Implement MediaPlayer.OnVideoSizeChangedListener
     **/
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height){
    }

    /**
     * last is the last position the poller accepted; posEqualLastTimes counts consecutive ticks
     * that found the same position.
     */
    private int last;
    private int posEqualLastTimes = 0;
    /**
     * Each call creates a new Timer thread whose first run is immediate and which repeats every
     * 250 ms, so callers stop the previous poller first, as media_play does.
     */
    private void startPositionTimerTask() {
        DLog.i(TAG, "startPositionTimerTask()");

        mTimer = new Timer();
        mTimerTask = new MyTimerTask();
        mTimer.schedule(mTimerTask, 0, 250);
    }

    /**
     * Runs on the poller's timer thread and only acts while the player reports isPlaying, so a
     * paused player is never seen as stalled.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mMediaPlayer != null) {
              try {
                DLog.i(TAG, "[TimerTask], mMediaPlayer.isPlaying(): " + mMediaPlayer.isPlaying() + " postionChangedTimes:" + postionChangedTimes);
                if (mMediaPlayer.isPlaying()) {
                    int playpos = mMediaPlayer.getCurrentPosition();
                    DLog.i(TAG, "playpos = " + playpos + " duration= " + mMediaPlayer.getDuration() + " last= "+ last +" posEqualLastTimes= " + posEqualLastTimes+ " bufferingOnPlaying: "+bufferingOnPlaying + " mSeek= "+mSeek);
                    // Stall example: the position reaches 4000, then two more ticks read 4000,
                    // giving a count of 1 and then 2 > 1. Buffering starts roughly 500 ms after
                    // the last advance. last != 0 ignores the start, before any position was
                    // accepted.
                    if (((playpos == last) && (last != 0))) {
                        posEqualLastTimes++;
                        // position has stalled: treat as buffering
                        if ( posEqualLastTimes > 1){
                            if (!bufferingOnPlaying) {
                                mediaPlayerStartBuffering(BUFFERING_TIME_OUT);
                                postionChangedTimes = 0;
                            }
                        }
                    }
                    else{
	                    // While a seek is pending, positions are neither reported nor stored in
	                    // last, so the seek target is not mistaken for progress.
	                    if (mSeek == 0) {
	                    	
	                    	// Example: last 4000 and position 4250 give true. After a backward
	                    	// seek to 1000 the result is false for one tick, but last becomes 1000
	                    	// and the next advance counts.
	                    	boolean recovered = (playpos > 0) && ((playpos - last) > 0);
			                boolean notifyPrepared = false;
			                // notifyPrepared stops the same tick from calling
			                // mediaPlayerStopBuffering, which would send the ready event a second
			                // time.
			                if (!mIsRealPlaying && recovered){
			                	notifyPrepared = true;
			                	mIsRealPlaying = true;
		                    	TeaSysPlayerNotify(mEventPrepared, 0,0);
		                        DLog.i(TAG, "[TimerTask], send to jni ready to play");
	                        }

			                if (recovered){
                                postionChangedTimes++;
                                DLog.i(TAG, "[TimerTask], notifyPrepared:" + notifyPrepared );
				                if (bufferingOnPlaying && !notifyPrepared) {
					                mediaPlayerStopBuffering();
					            }
			            	}
			                posEqualLastTimes = 0;
			                last = playpos;
			                // The progress event carries the position in milliseconds in the third
			                // argument.
			                TeaSysPlayerNotify(mEventProgressInd,0,playpos);
		    		    }
            		}
        		}
              }catch (Exception ex){
            	  // Calls on a player released by another thread throw here; the tick is logged
            	  // and skipped, and the timer keeps running.
            	  DLog.e(TAG, "Exception: timer error:" + ex.getMessage());
              }
            }
        }
    }

	/**
	 * Cancels both the task and its timer thread and does nothing when the poller is already
	 * stopped.
	 */
	final void stopPositionTimerTask() {
        if (mTimerTask != null) {
	    	DLog.i(TAG, "stopPositionTimerTask() mTimerTask.cancel()");
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
	    	DLog.i(TAG, "stopPositionTimerTask() mTimer.cancel()");
            mTimer.cancel();
            mTimer = null;
        }
    }


    /**
     * Returns -1 when the player is null or the call throws; getVideoWidth works the same way.
     */
    public int getVideoHeight() {
    	int media_height = -1;
    	try {
    		media_height = mMediaPlayer.getVideoHeight();
    	}catch(Exception ex){
    		DLog.e(TAG, "Exception getVideoHeight()");
    	}

    	DLog.i(TAG, "getVideoHeight media_height: " + media_height);
    	return media_height;
    }

    public int getVideoWidth() {
    	int media_width = -1;
    	try {
    		media_width = mMediaPlayer.getVideoWidth();
    	}catch(Exception ex){
    		DLog.e(TAG, "Exception getVideoWidth()");
    	}
    	DLog.i(TAG, "getVideoWidth media_width: " + media_width);
    	return media_width;
    }

    public int media_get_current_playpos() {
    	int currentposition = -1;
    	try {
    		// Failures are silent here and yield -1, unlike media_get_total_playpos, which also
    		// reports an error.
    		currentposition = mMediaPlayer.getCurrentPosition();
    	} catch (Exception ex) {
    	}
    	
    	return currentposition;
    }
    
    /**
     * Description:
     *		returns total playback length in milliseconds
     **/
    public int media_get_total_playpos() {
    	int duration = -1;
    	try {
    		duration = mMediaPlayer.getDuration();
    	} catch (Exception ex) {
    		DLog.e(TAG, "Exception:"+ ex.toString());
    		TeaSysPlayerNotifyJava(mEventError, 0,0);
    	}

    	DLog.i(TAG, "total playpos media_get_total_playpos duration: " + duration);

    	return duration;
    }
    
    /**
     * The 15 s timeout is armed before the blocking prepare(), and onPrepared, close or uninit
     * cancel it. An IllegalStateException is only logged, other failures send an error, and the
     * result is true in every case.
     */
    public boolean media_prepare() {
	    try {
        	DLog.i(TAG, "media_prepare");
			preparedTimerTask = new TimerTask(){
				@Override
				public void run() {
		        DLog.i(TAG, "media_prepare timeout onError");
   				TeaSysPlayerNotifyJava(mEventError, 0,3);
				}
			};
			prepareTimer.schedule(preparedTimerTask, PREPARE_TIME_OUT);
		    mMediaPlayer.prepare();
        } catch (Exception ex){
        	if (ex instanceof java.lang.IllegalStateException){
        		DLog.e(TAG, "Exception: media_prepare error1 IllegalStateException do nothing");
        	}else{    	
        		DLog.e(TAG, "Exception: media_prepare error2 "+ ex.toString());
        		TeaSysPlayerNotifyJava(mEventError, 0,0);
        	}
    	}
    	return true;
    }
    
    public boolean media_pause() {
    	boolean bSucc = false;
    	DLog.i(TAG, "start media_pause");
    	try {
        	// The poller is stopped before pausing so a frozen position is not taken as a stall;
        	// when not playing, the call succeeds without changing anything.
        	if (mMediaPlayer.isPlaying()) {
                stopPositionTimerTask();
        		mMediaPlayer.pause();
    			DLog.i(TAG, "end media_pause()");
        	}
            bSucc = true;
    	} catch (Exception ex) {
    		TeaSysPlayerNotifyJava(mEventError, 0,0);
        }
    	return bSucc;
    }    
    
    /**
     * Any failure of start tears the player down and sends an error, so callers cannot retry on
     * the same player.
     */
    public boolean media_play() {    	
    	DLog.i(TAG, "media_play");
    	boolean bSucc = false;
        try {
	    	mMediaPlayer.start();
            stopPositionTimerTask();    // keep only one position timer running
            startPositionTimerTask();
            bSucc = true;
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	media_uninit();
	    	TeaSysPlayerNotifyJava(mEventError, 0,0);
	    }
    	return bSucc;
    }

    public int media_set_audio_volume_value(int value) {
	    return 0;
	}

	public int media_get_audio_volume_value() {
		return 0;
	} 
	 
    /**
     * Sends close-success after stopping; the player is kept, so media_close is still needed to
     * release it.
     */
    public boolean media_stop() {
        boolean bSucc = false;
	    DLog.i(TAG, "media_stop");
        try {
        	stopPositionTimerTask();
        	if( mMediaPlayer != null ) mMediaPlayer.stop();
        	DLog.i(TAG, "media_stop: media_close success send");
        	TeaSysPlayerNotify(mCloseSuccess,0,0);
            bSucc = true;
        } catch (Exception ex) {
        }
        return bSucc;
    }    
    
    /**
     * Joins the open thread first so reset does not run alongside setDataSource or prepare. Flags
     * are reset so the next open begins with seek, buffering and ready tracking cleared. The order
     * is reset, then detaching the display, then release. Any exception returns false and leaves
     * mMediaPlayer set.
     */
    public boolean media_close() {
    	DLog.i(TAG, "media_close");
    	boolean bSucc = true;
    	joinOpenThread();
    	cancelBufferingTimerTask();
        cancelPreparedTimerTask();
        try {
            stopPositionTimerTask();
            if (mMediaPlayer != null) {
            	mbMediaAvailable = false;
            	mIsRealPlaying = false;
            	postionChangedTimes = 0;
            	last = 0;
            	mbAtomicSeek = true;
            	mSeek = 0;
            	bufferingOnPlaying = false;
            	mediaPlayerStartCloseTimer(CLOSE_TIME_OUT);
                mMediaPlayer.reset();
                DLog.i(TAG, "media_close, end reset()");
                mediaPlayerStopCloseTimer();
               
                mMediaPlayer.setDisplay(null);
                DLog.i(TAG, "media_close, end setDisplay()");
                mMediaPlayer.release();
                DLog.i(TAG, "media_close, end release()");
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            bSucc = false;
        }
        return bSucc;
    }

    public boolean media_isPlaying() {
    	boolean bSucc = false;
    	try {
    		bSucc = mMediaPlayer.isPlaying();
	    } catch (Exception ex) {
        }

   		return bSucc;
    }

    /**
     * Clears the error latch so a new session can report one error, tears down any previous player
     * and creates a fresh one with every listener registered.
     */
    public boolean media_init() {
	    DLog.i(TAG, "media_init");
	    jniNotified = false;
        media_uninit();

    	mMediaPlayer = new android.media.MediaPlayer();
    	if(mMediaPlayer != null){			
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.setOnInfoListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnSeekCompleteListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.reset();
    	}
    	if (mTimerTask == null) {
			mTimerTask = new MyTimerTask();
		}
    	return true;
    }

    /**
     * Also clears the shared surface, so a surface must be set again before the next open to get a
     * display. media_close runs only when a player exists.
     */
    public boolean media_uninit() {
        boolean bSucc = false;
        joinOpenThread();
        mSurfaceView = null;
        DLog.i(TAG, "media_uninit");
        mSeek = 0;
        cancelBufferingTimerTask();
        cancelPreparedTimerTask();
        try {
            if (mMediaPlayer != null) {
                media_close();
            }
            bSucc = true;
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return bSucc;
    }

    public boolean media_open(final String path) {

    	// Opening runs on its own thread and the method returns true at once. The outcome reaches
    	// native code only through the notifications. Close, uninit and seek wait for the thread.
    	mOpenThread = new Thread(){
    		public void run(){
    		    DLog.i(TAG, "media_open ");
                // Covers an open without media_init or after a close released the player; the
                // listener setup mirrors media_init.
                if (mMediaPlayer == null) {
                   	mMediaPlayer = new android.media.MediaPlayer();
   	         		mMediaPlayer.setOnBufferingUpdateListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnCompletionListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnErrorListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnInfoListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnPreparedListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnSeekCompleteListener(SplendidPlayer.this);
   	         		mMediaPlayer.setOnVideoSizeChangedListener(SplendidPlayer.this);
   	         		mMediaPlayer.reset();
                }

                mbMediainfo_ok = false;
                try {
                        // reports an error if setDataSource does not return in time
                        class OpenTimeoutTask extends TimerTask {
                                @Override
                                public void run() {
                                  DLog.i(TAG, "setDataSource onError");
                                	// onError tears down the player held in the field, since its
                                	// player argument is null here.
                                	onError(null, 0, 0);
                                }
                        }
        		        OpenTimeoutTask opentimeOutTask = new OpenTimeoutTask();
        		        Timer openTimer = new Timer();
        		        openTimer.schedule(opentimeOutTask, OPEN_TIME_OUT );
                        mediaPath = path;
                        try {
                            // Absolute paths are opened as a local file and handed over by
                            // descriptor, which is closed once setDataSource returns; other
                            // strings go to setDataSource unchanged.
                            if (path.startsWith("/")){
                    	       FileInputStream fis = new FileInputStream(new File(path));
                    	       try {
                    	           mMediaPlayer.setDataSource(fis.getFD());
                    	       } finally {
                    	           fis.close();
                    	       }
                            }else{
                    	       mMediaPlayer.setDataSource(path);
                            }
                        } finally {
                            // The open timeout is cancelled once setDataSource has returned or thrown.
                            openTimer.cancel();
                        }
                        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                		mbMediaAvailable = false;
        		        // Visibility 0 is View.VISIBLE; without a visible surface, setDisplay is
        		        // not called.
        		        if (null != mSurfaceView && mSurfaceView.getVisibility() == 0){
                    	   mMediaPlayer.setDisplay(mSurfaceView.getHolder());
        		        }
                        // Open-success is sent before preparing; media_prepare then blocks this
                        // thread until prepare returns or fails.
                        TeaSysPlayerNotify(mOpenSuccess, 0,0);
                		media_prepare();
                } catch (Exception ex) {
                	// Any failure during open tears down the player and sends an error with extra2
                	// = 0.
                	media_uninit();
                	ex.printStackTrace();
                	DLog.e(TAG, "Exception: open fail " + ex.getMessage());
                	TeaSysPlayerNotifyJava(mEventError, 0,0);
                }    
   		    }};
    	mOpenThread.start();
    	return true;
    }

    /**
     * Waits until the thread of the last media_open has finished, unless called on that thread.
     */
    private void joinOpenThread() {
    	// Reads the field once because another media_open may replace it. The field is cleared
    	// only after a completed join, and joining from the open thread itself is skipped to avoid
    	// waiting on itself.
    	Thread openThread = mOpenThread;
    	if (openThread != null && openThread != Thread.currentThread()) {
    		try {
    			openThread.join();
    			mOpenThread = null;
    		} catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }

    /**
     * Target of the pending seek in milliseconds; 0 means no seek is pending.
     */
    int mSeek;
    public int media_seek_to(int ms) {
    	joinOpenThread();
    	DLog.i(TAG, "media_seek_to,"+"mbMediaAvailable:"+mbMediaAvailable+" ms="+ ms+ ", mbAtomicSeek="+mbAtomicSeek + ", mSeek="+mSeek);
    	// A new request is accepted once the last seek completed or while mSeek is 0, otherwise it
    	// is dropped. A seek to 0 ms leaves mSeek at 0, so the next request is still accepted.
    	if (mbAtomicSeek == true || mSeek == 0){
    	    mSeek = ms;
	        mbAtomicSeek = false;
    		// When prepared: pause (stopping the poller), reset ready tracking so the first
    		// advance after the seek sends ready again, and send buffering-start; onSeekComplete
    		// resumes playback. When not prepared, only positive targets reach seekTo.
    		if (mbMediaAvailable) {
    			try {
    				media_pause();
                	mIsRealPlaying = false;
                	postionChangedTimes = 0;
                	mMediaPlayer.seekTo(ms);
    				DLog.i(TAG, "media_seek_to, seekTo()");
    				cancelBufferingTimerTask();
            		bufferingOnPlaying = false;
    	        	TeaSysPlayerNotify(mEventBufferingStart, 0,0);
    			} catch (Exception ex) {
    				DLog.e(TAG, "Exception: seek fiail " + ex.getMessage());
    				mbMediaAvailable = false;
    			}
    		} else if (ms > 0)  {
	    		try {
	    			mMediaPlayer.seekTo(ms);
	    		} catch (Exception ex) {
	    			TeaSysPlayerNotifyJava(mEventError, 0,0);
	    			DLog.e(TAG, "Exception: SplendidPlayer seek error " + ex.getMessage());
	    		}
    		}
	    } else {
	        DLog.i(TAG, "media_seek_to already in seeking");
	    }
	    // Returns 0 whether the seek was issued, dropped or failed.
	    return 0;
    }

    /**
     * Converts a rectangle into margins and size, for example left 100 and right 740 give width
     * 640. The surface's layout params must be RelativeLayout.LayoutParams for the cast to
     * succeed.
     */
    public void media_set_video_display(int left, int top, int right, int bottom, boolean bEnableVideoSurface) {
    	DLog.i(TAG, "video display media_set_video_display left right:" + left+ " " + right);
    	if (SplendidPlayer.mSurfaceView != null) {
    	    RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) (SplendidPlayer.mSurfaceView.getLayoutParams());
    	
	        para.leftMargin = left;
	        para.topMargin = top;
	        para.width = right - left;
	        para.height = bottom - top;

	    mSurfaceView.setLayoutParams(para);
        }
    }
}
