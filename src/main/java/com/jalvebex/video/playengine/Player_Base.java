/*
 * Abstract base for playback engines: it holds the state the engines share (uri, video size,
 * prepare and buffer flags, callback, display targets, QoS record) and maps convenience names onto
 * the abstract methods. open sets the uri, builds a TimeWrap from the head and tail skips, and
 * starts a handler that polls every 500 ms; once a playing position counts as at the end, it calls
 * onPlayEnd, tells the callback with state 1 and stops polling. setVideoUri and release both stop
 * the polling; release also drops the callback and calls the subclass's releaseResources. The qos
 * methods forward to a Qos record only while startQos has one open.
 */
package com.jalvebex.video.playengine;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.TextureView;

import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.log.Qos;
import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.util.HashMap;

/**
* @ClassName: Player_Base
* @Description: 所有类型的player的基类
*/
public abstract class Player_Base
{
	private final String TAG="Player_Base";
	public enum PlayerType
	{
		TYPE_DEF,
		TYPE_SYS,
		TYPE_KAS,
		TYPE_SOHU
	};
	protected Context context = null;
	protected Uri videoUri=null;//视频地址
	protected String dataSource=null;
	protected int videoWidth=0;
	protected int videoHeight=0;
	protected boolean prepared=false;
	protected boolean autoPlay=true;
	protected boolean buffering=false;
	protected int seekPosition=0;
	protected int bufferPercent=0;
	protected boolean looping=false;
	/** Engine state: playback ended, or paused by stop(). */
	protected boolean bIsCompleted=false;
	protected boolean bIsPaused=false;
	protected IPlayerCallback callback=null;
	protected Object display=null;
	protected Surface surface=null;
	/**
	 * Non-null only from open until the next reset or release; its presence is what keeps the
	 * polling loop going.
	 */
	protected TimeWrap seekState=null;
	protected Qos qos=null;
	/**
	 * Created in open with the no-argument Handler constructor, so it binds to the calling
	 * thread's Looper and open must run on a thread that has one.
	 */
	private Player_handler handler=null;
	protected TextureView textureView=null;
	protected boolean segmentMode=false;
	protected int downloadSpeed=0;
	protected int downloadConnections=0;
	public Player_Base(Context context)
	{
		this.context=context;
	}
	//! implements these methods
	public abstract void setViewport(int x, int y, int width, int height);
	public abstract void seekTo(int pos);
	public abstract PlayerType getPlayerType();
	public abstract void start();
	public abstract void pause();
	public abstract void stop();
	public abstract void onPlayEnd();
	protected abstract void releaseResources();
	public abstract boolean isPlaying();
	public abstract boolean isPaused();
	public abstract boolean isCompleted();
	public abstract boolean isBuffering();
	public abstract int getCurrentPosition();
	//! not necessary implemented, please override the functions in sub-class
	public String getDecoderName(){return null;}
	/** Saves the frame at the current position as a picture; its path, or null when not done. */
	public String getPathName(){return null;}
	public int getBufferPercent(){return bufferPercent;}
	public int getDuration(){return -1;}
	public void onBufferUpdate(int bufferPercent){}
	public int getAudioSessionId(){return -1;}
	public HashMap<String,Integer> getTrackOptions(){return null;};
	/** The qualities the engine can switch between. */
	public HashMap<String,Integer> getTracks(){return getTrackOptions();}
	/** Saves the current frame as a picture; its path, or null. */
	public String takeSnapshot(){return getPathName();}
	/** Plays on after stop() (in these engines pause() is the call that plays). */
	public void resume(){pause();}
	/** Opens the uri set by setVideoUri; the result comes through the callback. */
	public void prepare(){start();}
	public boolean isPrepared(){return prepared;}
	/** Not prepared: ended, released, or not opened yet. */
	public boolean isStopped(){return !prepared;}
	public int getLoadingPercent(){return getBufferPercent();}
	public void setPlayerCallback(IPlayerCallback cb){setCallback(cb);}
	public void setDisplayTarget(Object display){setDisplay(display);}
	/** The item is played as a list of segments. */
	public void setSegmentMode(boolean segmentMode){this.segmentMode=segmentMode;}
	/** Speed and connections of the download that feeds the player. */
	public void updateDownloadStats(int speed, int connections)
	{
		downloadSpeed=speed;
		downloadConnections=connections;
	}
	
	public void setDataSource(String dataSource)
	{
		this.dataSource=dataSource;
	}
	public void setVideoUri(Uri uri)
	{
		// Resetting first clears every field, including looping and seekState, so a null uri
		// leaves the player with no uri at all.
		resetState();
		if(uri!=null)
		{
			if(uri.toString().startsWith("/"))
				videoUri=Uri.fromFile(new File(uri.toString()));
			else
				videoUri=uri;
		}
	}
	
	public void open(Uri uri, int headSkip, int tailSkip)
	{
		setVideoUri(uri);
		// Must come after setVideoUri, because resetState sets seekState to null.
		seekState = new TimeWrap(headSkip, tailSkip);
		if (handler == null)
        {
            // resetState has just set the handler to null, so each open builds a new handler.
            handler = new Player_handler();
        }
        // Message 1 starts the end-of-play polling loop.
        handler.sendEmptyMessage(1);
	}
	
	public void setLooping(boolean looping)
	{
		this.looping=looping;
	}
	
	private void resetState()
	{
		KasLog.info(TAG, "release");
		videoUri=null;
		videoWidth=0;
		videoHeight=0;
		prepared=false;
		autoPlay=true;
		buffering=false;
		seekPosition=0;
		bufferPercent=0;
		looping=false;
		// Removing the pending poll and dropping the handler ends any loop started by an earlier
		// open.
		if (handler != null)
        {
            handler.removeMessages(1);
            handler = null;
        }
        seekState = null;
	}
	/**
	 * Unlike resetState, this keeps videoUri and the video size but drops the callback, then lets
	 * the subclass free its engine.
	 */
	public void release()
	{
		KasLog.info(TAG, "release");
		callback=null;
		prepared=false;
		autoPlay=true;
		buffering=false;
		seekState=null;
		if (handler != null)
        {
            handler.removeMessages(1);
        }
        handler = null;
		releaseResources();
	}
	public void setCallback(IPlayerCallback cb)
	{
		KasLog.verbose(TAG, "setOnActivityCallBack");
		this.callback=cb;
	}
	public void setDisplay(Object display)
	{
		this.display=display;
	}
	public void setSurface(Surface surface)
	{
		this.surface=surface;
	}
	public void setTextureView(TextureView textureView)
	{
		this.textureView=textureView;
	}
	public int getVideoWidth()
	{
		return videoWidth;
	}
	public int getVideoHeight()
	{
		return videoHeight;
	}
	//! QoS相关
	public void reportQos()
	{
		if(qos!=null)
		{
			// The record is reported with the current position and buffer percent, then dropped,
			// so a second call does nothing.
			qos.reportEnd(getCurrentPosition(),getBufferPercent());
			qos=null;
		}
	}
	public void startQos(int vid,int albumType,String albumid,String ptitle,String sourceid,String albumtype,boolean isDown,String url,String m)
	{
		// An open record is reported before being replaced, so starting a new one never loses the
		// old one.
		if(qos!=null)
			reportQos();
		qos=new Qos("0",vid,albumType,albumid,ptitle,sourceid,albumtype,isDown,url,m);
	}
	/**
	 * This and the qos methods below do nothing unless startQos has opened a record that reportQos
	 * has not yet closed.
	 */
	public void qosPause()
	{
		if(qos!=null)
			qos.markSegmentStart();
	}
	public void qosResume()
	{
		if(qos!=null)
			qos.markSegmentEnd();
	}
	public void qosBeginPlay()
	{
		if(qos!=null)
			qos.markStart();
	}
	public void qosEndPlay()
	{
		if(qos!=null)
			qos.markReady();
	}
	public void setQosResolution(int width,int height)
	{
		if(qos!=null)
			qos.recordSpeed(width, height);
	}
	public void qosBeginBuffer()
	{
		if(qos!=null)
			qos.markBuffering();
	}
	public void qosEndBuffer()
	{
		if(qos!=null)
			qos.markBufferingEnd();
	}
	private class Player_handler extends Handler {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    // The end check runs only while playing; a paused player keeps polling without
                    // checking.
                    if (isPlaying())
                    {
                        int position = getCurrentPosition();
                        if (seekState != null && seekState.isAtEnd(position))
                        {
                            onPlayEnd();
                            if(callback!=null)
                                callback.onPlayStateChanged(1);
                            // Breaking here skips the reschedule, so polling stops once the end
                            // has been reported.
                            break;
                        }
                    }

                    if (seekState != null)
                    {
                        // Reschedules every 500 ms as long as seekState exists; resetState and
                        // release both remove the pending message.
                        sendEmptyMessageDelayed(1, 500);
                    }
                    break;
            }
        }
    }
}
