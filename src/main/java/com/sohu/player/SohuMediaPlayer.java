/*
 * Wraps a native video decoder library behind one player object. A static block loads the native
 * codec library on x86 or on ARMv8 or NEON-capable ARMv6 CPUs, and getInstance() creates the
 * single instance together with its Handler. Callers then go through init(), setDataSource(),
 * setDisplay(), prepare() or prepareAsync(), play(), pause(), seekTo(), stop() and release().
 * Native code reports progress through the static RecvMessage(), which posts a Message;
 * handleMessage() moves the static State through the PlayerState values and forwards events to the
 * listener. The surface callback, the seek Timer thread and the async-open thread all read and
 * write the same State and flags, so stop() must come before release().
 */
package com.sohu.player;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Handler.Callback so that the Handler built in the constructor delivers native events
 * to handleMessage() on the thread that first called getInstance().
 */
public class SohuMediaPlayer implements Handler.Callback {
	private static final String TAG = "SohuMediaPlayerSDK";
	// 清晰度类型

	public static final int FF_UNKOWN_DEF_VIDEO = 0;
	/**
	 * Definition levels, used as the defType of an item, as in testPreloadVideos().
	 */
	public static final int FF_SMOOTH_DEF_VIDEO = 1;
	public static final int FF_HIGH_DEF_VIDEO = 2;
	public static final int FF_SUPER_DEF_VIDEO = 3;

	public static final int FF_LIVE_DEF_VIDEO = 4;// 流畅直播
	public static final int FF_LOCAL_DEF_VIDEO = 5;// 本地播放

	// 黑名单标识
	private static final int BACKLIST_VALUE_ON = -1;// 在黑名单内
	/**
	 * mBackListValue holds one of these; when it is ON, setDataSource() forces software decoding.
	 */
	private static final int BACKLIST_VALUE_DEFAULT = 0;// 不在黑名单

	// 黑名单标识
	private static class BackListType {
		private static final int OnValue = -1;
		private static final int DefaultValue = 0;
	}

	// 播放器类型
	private static class PlayerType {
		/**
		 * Decoder kinds passed to SelectPlayerType() and reported back in arg1 of
		 * TEA_MSG_CURRENT_PLAYER_TYPE; isHardwareDecodePlay() counts both HARDWARE_MC_PLAYER and
		 * HARDWARE_PLAYER as hardware decoding.
		 */
		private static final int UNKNOWN_PLAYER = 0;
		private static final int HARDWARE_MC_PLAYER = 1;
		private static final int HARDWARE_PLAYER = 2;
		private static final int SYSTEM_PLAYER = 4;
		private static final int SOFTWARE_PLAYER = 8;
	}

	private static class OnMainThreadCallType {
		/**
		 * The only type handleMessage() checks before passing TEA_MSG_ON_MAIN_THREAD_CALL_METHOD
		 * back; it also makes the next player-type report hand the surface to native code again.
		 */
		private static final int CALL_PLAY_NEXT = 1;
	}

	// 播放器消息类型
	private static class TEA_PLAYER_MSG {
		/**
		 * Codes carried in Message.what as posted by RecvMessage(); they must equal the mesType
		 * values the native side sends.
		 */
		private static final int TEA_MSG_BUFFRING_START = 1;// 开始缓冲
		private static final int TEA_MSG_OPEN_ERR = 5;// 打开文件失败，播放结束
		private static final int TEA_MSG_OPEN_SUCCESS = 4;// 打开文件成功
		private static final int TEA_MSG_WILL_PLAY = 7;// 可以播放了
		private static final int TEA_MSG_BUF_PERCENT = 3;// 缓冲百分比
		private static final int TEA_MSG_CURRENT_POS = 6;// 当前播放位置
		private static final int TEA_MSG_PLAY_END = 13;// 播放结束
		private static final int TEA_MSG_NETWORK_NOTIFICATION = 9;// 网络通知
		private static final int TEA_MSG_SURFACE_CHANGE = 14;// surface变化
		private static final int TEA_MSG_CURRENT_PLAYER_TYPE = 15;// surface类型变化
		private static final int TEA_MSG_QOS_ANALYSIS = 16;// 卡顿分析报告
		private static final int TEA_PLAYER_LIVE_MEDIA_HW_JUMP = 17;// 跳出硬解
		private static final int TEA_MSG_OPEN_LOCAL_FAILED = 18;// 打开本地失败
		private static final int TEA_MSG_REPORT_DECODER_STATUS = 19;// 硬解初始化和播放状态信息
		private static final int TEA_MSG_ON_MAIN_THREAD_CALL_METHOD = 31;// 在UI线程调用onMainThreadCallMethod函数
	}

	// 播放器状态
	private static class PlayerState {
		/**
		 * The order of these values matters because checks use ranges: close() acts from OPENING
		 * through PLAY_ERR, release() refuses from OPENED through PLAY_ERR, and doSeek() acts from
		 * SEEKING through PLAY_ERR.
		 */
		private static final int UNINITED = 0;
		private static final int INITED = 1;
		private static final int OPENING = 2;
		private static final int OPENED = 3;
		private static final int SEEKING = 4;
		private static final int PAUSING_FOR_BUFFER = 5;
		private static final int PAUSED = 6;
		private static final int WILL_PLAY = 7;// 可以播放了
		private static final int PLAYING = 8;
		private static final int PLAY_END = 9;
		private static final int PLAY_ERR = 10;
		private static final int CLOSED = 11;
	}

	/**
	 * 1、用来展示实时视频的UI控件
	 */
	private SurfaceView mPlayView;

	boolean mPlayViewHasBeenCreated = false;
	/**
	 * True when the surface still has to be handed to native code: close(true) sets it, and so
	 * does OnSurfaceViewReady() while no player type is known. It is cleared once
	 * SurfaceViewReady() runs or the surface is destroyed.
	 */
	boolean mPlayViewHasBeenDefered = false;
	/**
	 * When true, open() builds a render thread and renderer, and the surface callbacks forward to
	 * that thread; it is false unless set elsewhere.
	 */
	boolean mEnableGLRender;
	SohuRenderThread mRenderThread;
	private ValsaRoRender mRender;
	IDisplayCallback mDisplayCallback = null;

	/**
	 * 2、视频流的唯一标识
	 */
	private String mUrl;

	/**
	 * 3、起始播放的位置，单位：ms
	 */
	private int mStartPos;

	/**
	 * 4、总的播放时长，单位：ms
	 */
	private int mDuration;

	/**
	 * 5、当前视频宽度（分辨率）
	 */
	private int mVideoWidth;
	/**
	 * 6、当前视频高度（分辨率）
	 */
	private int mVideoHeight;

	/**
	 * 当前播放位置
	 */
	private int mCurrentPos;

	/**
	 * 7、State to store the current state of SohuMediaPlayer
	 */
	private static int State = PlayerState.UNINITED;

	/**
	 * Receives every playback event from handleMessage(); while it is null, open errors leave
	 * State at OPENED instead of PLAY_ERR.
	 */
	private SohuMediaPlayerListener mListener;
	/**
	 * Static so that the static RecvMessage() can reach it; it is replaced each time the
	 * constructor runs.
	 */
	private static Handler myHandler;
	/**
	 * Set by the static block from the CPU checks and the library load, and can be overridden with
	 * setSupportSohuPlayer().
	 */
	private static boolean isSupportSohuPlayer = false;
	private static boolean useCacheServer = false;

	// 缓存服务器内的私钥
	private int m_set_key_value_num = 0;
	/**
	 * Up to three "key: value" strings collected by SetHttpPrivKeyValue() and sent to native code
	 * in OnSurfaceViewReady(), which then resets the count to zero.
	 */
	private String m_private_key1;
	private String m_private_key2;
	private String m_private_key3;
	// 用户UserAgent
	private String m_private_user_agent;

	/**
	 * Updated from TEA_MSG_CURRENT_PLAYER_TYPE and reset to UNKNOWN_PLAYER by close().
	 * OnSurfaceViewReady() defers the ready signal while it is UNKNOWN_PLAYER, and
	 * TEA_MSG_OPEN_SUCCESS reads media info only for the hardware and software types.
	 */
	private int mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;
	private int mBackListValue = BACKLIST_VALUE_DEFAULT;

	private static Timer mSeekTimer;
	/**
	 * Latest target from seekTo(); the timer task reads it when it fires, so rapid seeks collapse
	 * into the last one.
	 */
	private static int mLastSec;
	private MyTimerTask mTimerTask;
	SohuMediaPlayerItem playerItem;

	/**
	 * The async open thread. It stays non-null from prepareAsync() until joinPrepareThread()
	 * clears it, which blocks any second prepareAsync() meanwhile.
	 */
	private static Thread prepareAsyncId = null;
	private static final String PrepareAsyncOpenThreadName = "prepare_async_open";

	/**
	 * Runs on the Timer thread, not the handler thread. It seeks to the latest mLastSec, then,
	 * unless a later seekTo has scheduled a newer task on it, cancels and clears the shared timer so
	 * the next seekTo creates a new one.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			doSeek(mLastSec);
			// Timer.cancel() inside the running task lets this run finish and drops later tasks,
			// and a cancelled Timer cannot schedule again, so the field is nulled for seekTo() to
			// create a new one.
			if (mTimerTask == this) {
				mSeekTimer.cancel();
				mSeekTimer = null;
			}
		}
	}

	static {
		// Runs once, on first use of the class; waitForResult() finishes before any library name
		// or path is read from SDKUpdateLib.
		SohuDecPlayerLib.getInstance().waitForResult();
		String decoder_name = "tea_codecs";
		// The decoder name gets SDKUpdateLib's prefix and suffix; ".so" is added only for the
		// full-path System.load(), because System.loadLibrary() applies platform naming itself.
		decoder_name = SDKUpdateLib.getLibPrefix() + decoder_name
				+ SDKUpdateLib.getLibSuffix();
		String engine_name = "tea_engine";
		engine_name = SDKUpdateLib.getLibPrefix() + engine_name
				+ SDKUpdateLib.getLibSuffix();
		try {
			// x86 is marked supported before loading, while ARM needs ARMv8, or ARMv6 with NEON;
			// other ARM CPUs skip the load entirely.
			if (SDKUpdateLib.isX86()) {
				isSupportSohuPlayer = true;
				if ((SDKUpdateLib.getLibPath() != null)
						&& SDKUpdateLib.getLibPath().length() > 0) {
					System.load(SDKUpdateLib.getLibPath() + File.separator
							+ decoder_name + ".so");
				} else {
					System.loadLibrary(decoder_name);
				}
			} else {
				
				CPUInfo cpuInfo = CPUInfo.getInstance();
				if ( cpuInfo.isARMv8() || ( cpuInfo.isARMv6() && cpuInfo.isSupportNEON() )  )
				{
					DLog.i(TAG, "cpuInfo.isARMv8()" + cpuInfo.isARMv8());
					DLog.i(TAG, "cpuInfo.isARMv6()" + cpuInfo.isARMv6());
					isSupportSohuPlayer = true;
					DLog.i(TAG, "isNEON==true");
				}
				else {
					DLog.i(TAG, "isNEON==false");
					isSupportSohuPlayer = false;
					DLog.i(TAG, "isarmv6==false");
				}

				if (isSupportSohuPlayer) {
					DLog.i(TAG, "loading tea_codecs");
					DLog.i(TAG, "loading new jar:" + SDKUpdateLib.getLibPath());
					if ((SDKUpdateLib.getLibPath() != null)
							&& (SDKUpdateLib.getLibPath().length() > 0)) {
						DLog.i(TAG, "load so for rawso");
						System.load(SDKUpdateLib.getLibPath() + File.separator
								+ decoder_name + ".so");
					} else {
						DLog.i(TAG, "loadLibrary so no rawso");
						System.loadLibrary(decoder_name);
					}
					DLog.i(TAG, "load so end");
				}
				DLog.i(TAG, "isSupportSohuPlayer:" + isSupportSohuPlayer);
			}
		} catch (UnsatisfiedLinkError ex) {
			DLog.i(TAG, "UnsatisfiedLinkError e.toString():" + ex.toString());
			DLog.i(TAG, "UnsatisfiedLinkError e.getMessage():" + ex.getMessage());
			isSupportSohuPlayer = false;
		} catch (Exception e) {
			DLog.i(TAG, "Exception:" + e.toString());
			isSupportSohuPlayer = false;
		}
	}

	private boolean openMovieCache(String url, String clientStr,
			String password, String username, int cFrame, int VFrame, int speedBuffer) {
		return OpenMovieCache(url, clientStr, password, username, cFrame, VFrame, 0);
	}

	/**
	 * Marks that setUserDecodeType() received no valid value; only 0 and 1 are kept.
	 */
	private final int UserNotSetDecodeType = -1;
	private int mUserDecodeType = UserNotSetDecodeType;

	/**
	 * Native entry points into the library loaded in the static block; calling one after that load
	 * failed throws UnsatisfiedLinkError.
	 */
	private static native int GetDownloadSpeed();

	private static native int GetAudiotrackSessionID();

	private static native int GetMovieDuration();

	private static native int GetMovieHeight();

	private static native int GetMovieWidth();

	private static native boolean MoviePlayerCreate(int SDKversion,
			String modelName, int width, int height);

	private static native boolean OpenMovieCache(String url, String clientStr,
			String password, String username, int cFrame, int sFrame, int speedBuffer);

	private static native boolean OpenMovie(Object playerItem);

	private static native boolean ReleaseMovie();

	private static native boolean MoviePlayerRelease();

	private static native boolean PauseMovie();

	private static native boolean PlayMovie();

	private static native boolean StartMovie();

	private static native boolean StopMovie();

	private static native int SeekMovie(int nSeekTime);

	private static native void SetSurfaceView(Object java, int type);

	private static native void SurfaceViewReady();

	private static native void SelectPlayerType(int type);

	private static native String getSohuPlayerVersionInfo();

	private static native int SetHttpKeyValue(int number, String key1,
			String key2, String key3);

	private static native int SetHttpUserAgent(String userAgent);

	private static native void onMainThreadCallMethod(int type);

	private static native Object GetMediacodecObject();

	private static native void SurfaceChangeEnd();

	static native void SurfaceCreated();

	static native void SurfaceDestoryed();

	private static native void setAppFilePath(String path);

	private static native void setAppLibPath(String path);

	private static SohuMediaPlayer mInstance = null;

	private int mInitWidth;
	private int mInitHeight;

	private SohuMediaPlayer() {
		myHandler = new Handler(this);
	}

	/**
	 * Creates the single instance under the class lock on the first call. When the player is
	 * supported and a library path is set, it also passes that path to native code at once.
	 */
	public static SohuMediaPlayer getInstance() {
		if (mInstance == null) {
			synchronized (SohuMediaPlayer.class) {
				if (mInstance == null) {
					DLog.v(TAG, "SohuMediaPlayer: new instance");
					mInstance = new SohuMediaPlayer();

					// 创建实例时即设置解码库路径
					if (isSupportSohuPlayer
							&& SDKUpdateLib.getLibPath() != null
							&& SDKUpdateLib.getLibPath().length() > 0) {
						setAppLibPath(SDKUpdateLib.getLibPath());
					}
				}
			}
		}
		return mInstance;
	}

	/**
	 * Works only from UNINITED. It checks the device list, swaps width and height so that width is
	 * not larger, and then creates the native player. For example, init(1920, 1080) stores and
	 * passes 1080 x 1920. The swapped values go into mInitWidth and mInitHeight, so the
	 * hardware-jump path in handleMessage() can init again with them.
	 */
	public boolean init(int width, int height) {
		DLog.v(TAG, "call init(), State:" + State);

		if (State != PlayerState.UNINITED) {
			return false;
		}

		mBackListValue = BACKLIST_VALUE_DEFAULT;

		String deviceInfo = "device info ----> model: " + android.os.Build.MODEL
				+ " cpu abi: " + android.os.Build.CPU_ABI + " board: "
				+ android.os.Build.BOARD + " brand: " + android.os.Build.BRAND
				+ " device: " + android.os.Build.DEVICE + " id: "
				+ android.os.Build.ID + " product: "
				+ android.os.Build.PRODUCT;
		DLog.v(TAG, deviceInfo);

		//判断设备是否在黑名单中
		if (android.os.Build.BRAND.contains("Lenovo")
				&& android.os.Build.MODEL.contains("K910")) {
			DLog.v(TAG, "device : in back list");
			mBackListValue = BACKLIST_VALUE_ON;
		}

		int sdk = android.os.Build.VERSION.SDK_INT;
		String model = android.os.Build.MODEL;
		DLog.v(TAG, "Set SDK version :" + sdk);
		DLog.v(TAG, "Set device model :" + model);
		DLog.v(TAG, "Set width, height is " + width + "," + height);
		int tmp;

		// 解码库中，宽度不能大于高度。如果传入的宽、高不满足条件，则交换一下
		if (width > height) {
			tmp = width;
			width = height;
			height = tmp;
		}
		mInitWidth = width;
		mInitHeight = height;

		boolean created = MoviePlayerCreate(sdk, android.os.Build.MODEL, width, height);
		DLog.v(TAG, "call init(), MODEL:" + android.os.Build.MODEL);
		// On failure State stays UNINITED, so init() can be called again.
		if (created) {
			State = PlayerState.INITED;
			return true;
		}

		return false;
	}

	/**
	 * Refused from OPENED up to PLAY_ERR, so call stop() first. Waits for a pending async open,
	 * clears queued messages and drops the view, listener, item and display callback.
	 */
	public boolean release() {
		DLog.v(TAG, "call release(), State:" + State);
		if (State == PlayerState.UNINITED) {
			DLog.w(TAG, "No Need to call uninit()");
		} else if (State >= PlayerState.OPENED && State < PlayerState.CLOSED) {
			DLog.e(TAG, "Need to call close() first");
			return false;
		} else {
			// Waits for the async open to end before the native player is freed, since that thread
			// calls OpenMovie().
			joinPrepareThread();
			MoviePlayerRelease();

			if (myHandler != null) {
				// Drops every queued native event so none reaches handleMessage() after the reset.
				myHandler.removeCallbacksAndMessages(null);
			}

			mPlayView = null;
			mListener = null;
			playerItem = null;
			mDisplayCallback = null;
			State = PlayerState.UNINITED;
		}
		return true;

	}

	/**
	 * Called only on the hardware-jump path after close(true), which has already joined the open
	 * thread. It frees the native player and returns to UNINITED but keeps the view, listener,
	 * item and queued messages, so init() and prepare() can reopen the same item.
	 */
	private boolean release_inter() {
		DLog.v(TAG, "call release(), State:" + State);
		if (State == PlayerState.UNINITED) {
			DLog.w(TAG, "No Need to call uninit()");
		} else if (State >= PlayerState.OPENED && State < PlayerState.CLOSED) {
			DLog.e(TAG, "Need to call close() first");
			return false;
		} else {
			MoviePlayerRelease();
			State = PlayerState.UNINITED;
		}
		return true;
	}

	/**
	 * Only stores the item; the native open happens in prepare() or prepareAsync(). Decode type 0
	 * selects SOFTWARE_PLAYER, 1 passes UNKNOWN_PLAYER, and any other value selects nothing.
	 */
	public void setDataSource(SohuMediaPlayerItem item) {
		DLog.v(TAG, "call setDataSource(), path:" + item.path + ", startPos:"
				+ item.startPos + ", videoType:" + item.defType);

		mUrl = item.path;
		mStartPos = item.startPos;
		// 保存下来，如果第三方使用异步读取，则延迟到调用prepare()的时候直接调用解码库的open。
		playerItem = item;

		// On a listed device this writes 0 into the caller's item, so the item itself reads as
		// software decoding afterwards.
		if (mBackListValue == BACKLIST_VALUE_ON) {
			item.decodeType = 0;
		}
		if (item.decodeType == 0) // 软解
		{
			SelectPlayerType(PlayerType.SOFTWARE_PLAYER);
		} else if (item.decodeType == 1)
		{
			SelectPlayerType(PlayerType.UNKNOWN_PLAYER);
		}

	}

	/**
	 * Registers the surface callback and hides the view, which sets mIgnoreSurfaceDestory so the
	 * destroy caused by hiding is not forwarded. The view is shown again once native code reports
	 * its player type.
	 */
	public boolean setDisplay(SurfaceView surfaceView) {
		mPlayView = surfaceView;
		mPlayView.getHolder().addCallback(mSurfaceCallback);
		setDisplayViewVisible(false);
		DLog.v(TAG, "surfaceView got");
		return true;
	}

	/**
	 * One-shot flags set by setDisplayViewVisible(), so that the surface create or destroy caused
	 * by its own visibility change is not forwarded to mDisplayCallback; close() resets both.
	 */
	boolean mIgnoreSurfaceDestory = false;
	boolean mIgnoreSurfaceCreated = false;
	/**
	 * Set after a seek or a play-next request; the next TEA_MSG_CURRENT_PLAYER_TYPE then calls
	 * OnSurfaceViewReady() and clears it.
	 */
	private boolean mShouldCallViewReady = false;

	/**
	 * Does nothing until setDisplay() has supplied a view.
	 */
	private void setDisplayViewVisible(boolean isVisible) {
		if (mPlayView != null) {
			DLog.v(TAG, "setDisplayViewVisible, isVisible:" + isVisible);
			if (isVisible) {
				mIgnoreSurfaceCreated = true;
				mPlayView.setVisibility(View.VISIBLE);
			} else {
				mIgnoreSurfaceDestory = true;
				mPlayView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			DLog.v(TAG, "surfaceCreated mIgnoreLocalSurfaceCreated:"
					+ mIgnoreSurfaceCreated);
			if (mEnableGLRender) {
				if (mRenderThread != null) {
					mRenderThread.surfaceCreated();
				}
			}
			
			// Native code hears of every surface creation, before any OnSurfaceViewReady() below.
			SurfaceCreated();
			mPlayViewHasBeenCreated = true;

			// mIgnoreLocalSurfaceCreated在create/destory配对使用。因为在prepare()的时候，提前设置了surfaceView可见，会
			// 调用到surfaceCreated, 到surfaceDestroyed,　引起解码库对surface的重复设置和删除。
			if (mIgnoreSurfaceCreated) {
				// The view was shown by setDisplayViewVisible(true), so the new surface is handed
				// to native code right away and mDisplayCallback is not told.
				OnSurfaceViewReady();
			} else {
				mIgnoreSurfaceCreated = false;
			}

			if (mDisplayCallback != null && !mIgnoreSurfaceCreated) {
				mDisplayCallback.surfaceCreated(holder);
			}

		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			DLog.v(TAG, "surfaceChanged");
			if (mEnableGLRender) {
				if (mRenderThread != null) {
					mRenderThread.surfaceChanged(width, height);
				}
			}
			if (mDisplayCallback != null) {
				mDisplayCallback.surfaceChanged(holder, format, width, height);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			DLog.v(TAG, "surfaceDestroyed");
			if (mEnableGLRender) {
				if (mRenderThread != null) {
					mRenderThread.surfaceDestroyed();
				}
			}
			// Native code is told first. The deferred flag is then cleared, because there is no
			// longer a surface to hand over later.
			SurfaceDestoryed();

			mPlayViewHasBeenDefered = false;

			// A destroy caused by setDisplayViewVisible(false) is swallowed once, and the flag is
			// reset so the next real destroy reaches the callback.
			if (mDisplayCallback != null && !mIgnoreSurfaceDestory) {
				mDisplayCallback.surfaceDestoryed(holder);
			} else {
				mIgnoreSurfaceDestory = false;
			}
		}
	};

	public void setPlayListener(SohuMediaPlayerListener listener) {
		mListener = listener;
	}

	/**
	 * Runs on the caller's thread from prepare() or on the async thread from prepareAsync(), and
	 * acts only in OPENING or CLOSED. With GL rendering on, a new render thread and the shared
	 * renderer are wired up before OpenMovie(). Later outcomes arrive as messages such as
	 * TEA_MSG_OPEN_SUCCESS or TEA_MSG_OPEN_ERR.
	 */
	final boolean open(SohuMediaPlayerItem item) {
		DLog.v(TAG, "call open(), url = " + item.path);
		DLog.v(TAG, "call open(), State = " + State);
		if (State == PlayerState.OPENING || State == PlayerState.CLOSED) {
			DLog.v(TAG, "call OpenMovie() ");

			boolean bRet = false;
			if (mEnableGLRender) {
				mRenderThread = new SohuRenderThread(mPlayView);
				mRender = ValsaRoRender.getInstance();
				mRender.setRenderCallback(mRenderThread);
				mRenderThread.setRenderer(mRender);
				mRenderThread.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				mRender.setEnableRender(true);
			} else {
				mRenderThread = null;
			}
			bRet = OpenMovie(item);// open可能会返回失败

			return bRet;
		}
		return false;
	}

	/**
	 * Synchronous open. State is forced to OPENING whatever it was, so the check in open() passes.
	 * frompos is only logged, and the start position comes from the stored item.
	 */
	public boolean prepare(int frompos) {
		DLog.v(TAG, "call prepare() fromsec = " + frompos);
		State = PlayerState.OPENING;
		return open(playerItem);
	}

	/**
	 * Only one async open can exist. prepareAsyncId stays set until close() or release() joins it,
	 * so a second call before either returns false. State is set to OPENING before start() so
	 * that open() passes its own state check.
	 */
	public boolean prepareAsync(int frompos) {
		boolean bRet = false;
		DLog.v(TAG, "call prepareAsync() fromsec = " + frompos);
		if (prepareAsyncId == null) {
			DLog.v(TAG, "call prepareAsync(), useCacheServer, State = "
					+ State);
			// Allowed only from INITED or CLOSED; from any other state nothing starts and false is
			// returned.
			if (State == PlayerState.INITED || State == PlayerState.CLOSED) {
				prepareAsyncId = new Thread() {
					@Override
					public void run() {
						open(playerItem);
					}
				};
				if (prepareAsyncId != null) {
					State = PlayerState.OPENING;
					prepareAsyncId.setName(PrepareAsyncOpenThreadName);
					prepareAsyncId.start();
					bRet = true;
				} else {
					DLog.v(TAG,
							"call prepareAsync(), useCacheServer, new Thread failed.");
				}
			} else {
				DLog.v(TAG,
						"call prepareAsync(), useCacheServer, State failed.");
			}
		}
		return bRet;
	}

	public boolean stop() {
		DLog.v(TAG, "call stop()");
		return close(false);
	}

	/**
	 * isSurface_change is true only on the hardware-jump path. There the view stays visible and
	 * the surface hand-off is deferred to the reopened player.
	 */
	private boolean close(boolean isSurface_change) {
		DLog.v(TAG, "call close(), State:" + State);

		// These one-shot surface flags are cleared even when the state check below makes close()
		// refuse.
		mIgnoreSurfaceDestory = false;
		mIgnoreSurfaceCreated = false;
		mShouldCallViewReady = false;

		if (State < PlayerState.OPENING || State >= PlayerState.CLOSED) {
			return false;
		}

		// State becomes CLOSED before the join, so a delayed doSeek() that runs after this point
		// returns without seeking.
		State = PlayerState.CLOSED;
		joinPrepareThread();
		StopMovie();
		ReleaseMovie();
		if (mEnableGLRender) {
			if (mRenderThread != null) {
				mRenderThread.requestExitAndWait();
				mRenderThread = null;
			}
		}
		
		// 非surface切换时隐藏surfaceView，否则保持显示并延迟surface就绪调用
		if (!isSurface_change) {
			// isSurface_change is false here, so this hides the view.
			setDisplayViewVisible(isSurface_change);
		} else {
			mPlayViewHasBeenDefered = true;
		}
		mCurrentPlayerType = PlayerType.UNKNOWN_PLAYER;

		mCurrentPos = 0;

		if (myHandler != null) {
			// A queued open error for the closed item is dropped, so it cannot set PLAY_ERR after
			// the close.
			myHandler.removeMessages(TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR);
		}
		return true;
	}

	/**
	 * Blocks until the open thread ends. If the wait is interrupted, prepareAsyncId stays set and
	 * later prepareAsync() calls return false until a join succeeds.
	 */
	private void joinPrepareThread() {
		if (prepareAsyncId != null) {
			try {
				DLog.v(TAG, "prepareAsyncId.join() start");
				prepareAsyncId.join();
				DLog.v(TAG, "prepareAsyncId.join() end");
				prepareAsyncId = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Works only from PAUSED or WILL_PLAY. WILL_PLAY is set when TEA_MSG_WILL_PLAY arrives, so
	 * calling play() before onPrepared() returns false.
	 */
	public boolean play() {
		DLog.v(TAG, "call play(), State:" + State);
		if (State == PlayerState.PAUSED || State == PlayerState.WILL_PLAY) {
			PlayMovie();
			State = PlayerState.PLAYING;
			return true;
		}
		return false;
	}

	/**
	 * Works only from PLAYING, so it returns false during buffering or seeking.
	 */
	public boolean pause() {
		DLog.v(TAG, "call pause(), State:" + State);
		if (State == PlayerState.PLAYING) {
			PauseMovie();
			State = PlayerState.PAUSED;
			return true;
		}
		return false;
	}

	public boolean seekTo(int msec) {
		// Targets outside 0..mDuration are rejected; while the duration is still 0, only 0 passes.
		if (msec < 0 || msec > mDuration) {
			DLog.v(TAG, "call seekTo() failed");
			return false;
		}
		DLog.v(TAG, "call seekTo(), msec = " + msec);

		// A seek within 2 s of the end is treated as completion. For example, duration 60000 and
		// msec 58500 give 1500 < 2000, so onComplete() fires and no native seek is made. Without a
		// listener this shortcut is skipped and a normal seek is scheduled.
		if (mDuration - msec < 2000 && mListener != null) {
			State = PlayerState.PLAY_END;
			mListener.onComplete();
			return true;
		}

		mLastSec = msec;
		State = PlayerState.SEEKING;

		if (mSeekTimer == null) {
			mSeekTimer = new Timer();
		}

		// Each call cancels the pending task and schedules a new one 500 ms later. Calls to 10000
		// and then 20000, 100 ms apart, give one native seek to 20000, made 500 ms after the
		// second call.
		if (mTimerTask != null) {
			mTimerTask.cancel();
		}
		// Set now, so getPlayPostion() reports the target during the delay.
		mCurrentPos = msec;
		mTimerTask = new MyTimerTask();
		mSeekTimer.schedule(mTimerTask, 500);// 延迟500ms执行doSeek操作

		return true;
	}

	/**
	 * 延迟执行的seek操作
	 */
	private boolean doSeek(int msec) {
		// Runs on the timer thread. It switches to PAUSING_FOR_BUFFER, which stops
		// TEA_MSG_CURRENT_POS from overwriting mCurrentPos until State changes again, and asks for
		// the surface to be re-sent on the next player-type report.
		DLog.v(TAG, "doSeek, State:" + State);
		if (State < PlayerState.SEEKING || State >= PlayerState.CLOSED) {
			return false;
		}
		DLog.v(TAG, "in doSeek()");
		State = PlayerState.PAUSING_FOR_BUFFER;
		
		mShouldCallViewReady = true;
		
		SeekMovie(msec);
		return true;
	}

	/**
	 * Called by native code, possibly on a native thread. It only posts, so listener calls happen
	 * on the handler's thread. Messages are dropped while State is UNINITED, that is, before
	 * init() succeeds or after a release.
	 */
	public static void RecvMessage(int mesType, int Param1, Object param2) {

		Message msg = Message.obtain();
		msg.what = mesType;
		msg.arg1 = Param1;
		msg.obj = param2;
		if (myHandler != null && State != PlayerState.UNINITED) {
			myHandler.sendMessage(msg);
		}
	}

	public int getVideoWidth() {
		DLog.v(TAG, "call getVideoWidth() = " + mVideoWidth);
		return mVideoWidth;
	}

	public int getVideoHeight() {
		DLog.v(TAG, "call getVideoHeight() = " + mVideoHeight);
		return mVideoHeight;
	}

	public SurfaceView getDisplayView() {
		DLog.v(TAG, "call getDisplayView()");
		return mPlayView;
	}

	/**
	 * Last position reported by native code, or the seek target while a seek is pending; close()
	 * resets it to 0.
	 */
	public int getPlayPostion() {
		DLog.v(TAG, "call getPlayPostion() = " + mCurrentPos + ", State = " + State);
		return mCurrentPos;		
	}

	public int getDuration() {
		DLog.v(TAG, "call getDuration() = " + mDuration);
		return mDuration;
	}

	public boolean isPlaying() {
		return State == PlayerState.PLAYING;
	}

	public void setDisplayCallback(IDisplayCallback displaycb) {
		mDisplayCallback = displaycb;
	}

	public void setAppFilesPath(String path) {
		DLog.v(TAG, "call setAppFilesPath() = " + path);
		setAppFilePath(path);
	}

	public boolean isSupportSohuPlayer() {
		DLog.v(TAG, "call isSupportSohuPlayer()");

		// SDK 8 and below always report unsupported, whatever the static block found.
		if (android.os.Build.VERSION.SDK_INT <= 8) {
			return false;
		} else {
			return isSupportSohuPlayer;
		}
	}

	public void setSupportSohuPlayer(boolean isSupport) {
		DLog.v(TAG, "call setSupportSohuPlayer() value = " + isSupport);
		// The flag is static, so this changes the answer for every caller.
		isSupportSohuPlayer = isSupport;
	}

	public void setUserDecodeType(int sohuDefVideo) {
		if (sohuDefVideo != 0
				&& sohuDefVideo != 1) {
			mUserDecodeType = UserNotSetDecodeType;
		} else {
			mUserDecodeType = sohuDefVideo;
		}
	}

	public int getDecoderType() {
		return 0;
	}

	public boolean isSupportedByHardware() {
		DLog.v(TAG, "call isSupportedByHardware()");
		return true;// 默认支持硬解
	}

	/**
	 * Reflects the last type reported by native code; it is false after close() until a new report
	 * arrives.
	 */
	public boolean isHardwareDecodePlay() {
		return (mCurrentPlayerType == PlayerType.HARDWARE_MC_PLAYER || mCurrentPlayerType == PlayerType.HARDWARE_PLAYER);
	}

	public String getSohuPlayerVersionCode() {
		String Version = getSohuPlayerVersionInfo();
		DLog.v(TAG, "call getSohuPlayerVersionCode():" + Version);
		return Version;
	}

	/**
	 * Runs on the handler thread and is where native events change State. It returns false, so the
	 * Handler's own handleMessage() also runs; the plain Handler built in the constructor does
	 * nothing there.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		DLog.v(TAG, "myhandler:" + msg.what + ", State:" + State);
		switch (msg.what) {

		// Open failures pass through OPENED first, then become PLAY_ERR only when a listener is
		// set. arg1 picks which of two error codes is reported.
		case TEA_PLAYER_MSG.TEA_MSG_OPEN_LOCAL_FAILED:
			if (State == PlayerState.OPENING) {
				State = PlayerState.OPENED;
			}
			
			if (mListener != null) {
				State = PlayerState.PLAY_ERR;
				DLog.v(TAG, "TEA_PLAYER_MSG.TEA_MSG_OPEN_LOCAL_FAILED, msg.arg1: " + msg.arg1);

				if (msg.arg1 == 0x108) {
					mListener.onErrorReport(10089,0);
				} else {
					mListener.onErrorReport(10087, 0);
				}
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_OPEN_ERR:
			if (State == PlayerState.OPENING) {
				State = PlayerState.OPENED;
			}

			if (mListener != null) {
				State = PlayerState.PLAY_ERR;
				mListener.onErrorReport(10088, 0);
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_OPEN_SUCCESS:
			// Media info is read only after a hardware or software type has been reported. For
			// SYSTEM_PLAYER it is read at TEA_MSG_WILL_PLAY instead, and with UNKNOWN_PLAYER this
			// message is ignored and StartMovie() is not called.
			if (mCurrentPlayerType == PlayerType.HARDWARE_PLAYER
					|| mCurrentPlayerType == PlayerType.HARDWARE_MC_PLAYER
					|| mCurrentPlayerType == PlayerType.SOFTWARE_PLAYER) {
				mDuration = GetMovieDuration();
				mVideoWidth = GetMovieWidth();
				mVideoHeight = GetMovieHeight();
				// Sets the surface buffer to the video's pixel size; the view's layout size is
				// unchanged.
				mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
				State = PlayerState.OPENED;

				if (mListener != null) {
					mListener.onUpdateDuration(mDuration);
				}
				StartMovie();
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY:// 播放器提示可以开始播放
			DLog.v(TAG, "TEA_PLAYER_MSG.TEA_MSG_WILL_PLAY, mListener: "
					+ mListener);
			
			if (mCurrentPlayerType == PlayerType.SYSTEM_PLAYER)// 系统解码器的播放参数要在willPlay()的时候才取得
			{
				mDuration = GetMovieDuration();
				mVideoWidth = GetMovieWidth();
				mVideoHeight = GetMovieHeight();
				mPlayView.getHolder().setFixedSize(mVideoWidth, mVideoHeight);
			}
			State = PlayerState.WILL_PLAY;

			if (mListener != null) {
				mListener.onPrepared();
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT: {
			if (mListener != null) {
				mListener.onBufferingUpdate(msg.arg1);
			}
		}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_CURRENT_POS:
			if (State == PlayerState.SEEKING
					|| State == PlayerState.PAUSING_FOR_BUFFER) {
				// 在seek状态下不返回position
				break;
			}
			DLog.v(TAG, "update pos =" + msg.arg1);
			mCurrentPos = msg.arg1;

			if (mListener != null) {
				mListener.onUpdatePlayPosition(msg.arg1);
			}
			// When the duration was 0 at open, it is filled in from the first position update that
			// finds a non-zero value, and onUpdateDuration() fires once at that point.
			if (mDuration == 0) {
				mDuration = GetMovieDuration();
				if (mDuration != 0 && mListener != null) {

					mListener.onUpdateDuration(mDuration);
				}
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_BUFFRING_START:
			// Buffering can start from OPENING through PLAY_ERR; before init or after close it is
			// only logged.
			if (State < PlayerState.CLOSED && State > PlayerState.INITED) {
				State = PlayerState.PAUSING_FOR_BUFFER;
				if (mListener != null) {
					mListener.onBufferingStart();
				}
			}else{
				DLog.v(TAG, "TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE, State is " + State);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_PLAY_END:
			// An earlier error keeps PLAY_ERR and suppresses onComplete().
			if (State != PlayerState.PLAY_ERR) {
				State = PlayerState.PLAY_END;
				if (mListener != null) {
					mListener.onComplete();
				}
			}
			break;

		case TEA_PLAYER_MSG.TEA_MSG_NETWORK_NOTIFICATION:
			DLog.v(TAG, "TEA_MSG_NETWORK_NOTIFICATION, type is" + msg.arg1);
			// A network notification is reported with the same code as an open failure, once only,
			// because later ones are ignored while State is PLAY_ERR.
			if (mListener != null && State != PlayerState.PLAY_ERR) {
                State = PlayerState.PLAY_ERR;
                mListener.onErrorReport(10088, 0);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_SURFACE_CHANGE:
			// Hides the view, drops queued buffer-percent updates and then lets native code finish
			// with SurfaceChangeEnd(). The view is shown again when the next player type arrives.
			if (State < PlayerState.CLOSED && State > PlayerState.INITED) {
				DLog.v(TAG, "TEA_MSG_SURFACE_CHANGE, new type is" + msg.arg1);
				setDisplayViewVisible(false);
				myHandler.removeMessages(TEA_PLAYER_MSG.TEA_MSG_BUF_PERCENT);
				DLog.v(TAG, "before SurfaceChangeEnd");
				SurfaceChangeEnd();
				DLog.v(TAG, "after SurfaceChangeEnd");
			}else{
				DLog.v(TAG, "TEA_PLAYER_MSG.TEA_MSG_SURFACE_CHANGE, State is " + State);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE:
			// Sets the holder type and reports a decode-type change only when a known type
			// changes: SOFTWARE_PLAYER maps to 0 and any other type to 1. For example, a change
			// from 2 to 8 gives onDecodeTypeChange(0). The first report after close() gives no
			// callback, because the stored type is UNKNOWN_PLAYER.
			if (State < PlayerState.CLOSED && State > PlayerState.INITED) {
				DLog.v(TAG, "TEA_MSG_CURRENT_PLAYER_TYPE, new type is" + msg.arg1);
				OnSetSurfaceType(msg.arg1);
				if ((mCurrentPlayerType == PlayerType.UNKNOWN_PLAYER)
						|| (mCurrentPlayerType == msg.arg1)) {
					// does not change, nothing happened.
				} else {
					// 解码类型变化：0为软解，1为硬解
					int nNewDecodeType = 1;
					if (msg.arg1 == PlayerType.SOFTWARE_PLAYER) {
						nNewDecodeType = 0;
					}
					if (mListener != null) {
						mListener.onDecodeTypeChange(nNewDecodeType);
					}
				}

				// Showing the view sets mIgnoreSurfaceCreated, so the surfaceCreated() that
				// follows hands the surface to native code itself.
				setDisplayViewVisible(true);

				// Stored before the deferred hand-off below, so that OnSurfaceViewReady() sees the
				// new type.
				mCurrentPlayerType = msg.arg1;
				if (mCurrentPlayerType == PlayerType.SYSTEM_PLAYER) {
					SplendidPlayer.Uim_Set_Player_Surface(mPlayView);
				}
				DLog.v(TAG, "mPlayViewHasBeenDefered:" + mPlayViewHasBeenDefered + ", mShouldCallViewReady:" + mShouldCallViewReady);
				if (mPlayViewHasBeenDefered || mShouldCallViewReady) {
					DLog.v(TAG, " defered surface ready call");
					OnSurfaceViewReady();
					mShouldCallViewReady = false;
				}
			}else{
				DLog.v(TAG, "TEA_PLAYER_MSG.TEA_MSG_CURRENT_PLAYER_TYPE, State is " + State);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_QOS_ANALYSIS:
			DLog.v(TAG, "TEA_MSG_QOS_ANALYSIS, msg.obj:" + (String)msg.obj);
			if (mListener != null) {
				mListener.onCatonAnalysis((String)msg.obj);
			}
			break;
		case TEA_PLAYER_MSG.TEA_PLAYER_LIVE_MEDIA_HW_JUMP:
			DLog.v(TAG, "TEA_PLAYER_LIVE_MEDIA_HW_JUMP");

			// Restarts the native player in place. close(true) keeps the view visible and defers
			// the surface hand-off, release_inter() frees the player, init() reuses the saved
			// size, and prepare(0) reopens the stored item synchronously. Messages posted between
			// release_inter() and init() are dropped by RecvMessage().
			close(true);
			release_inter();
			init(mInitWidth, mInitHeight);
			prepare(0);
			break;
		case TEA_PLAYER_MSG.TEA_MSG_REPORT_DECODER_STATUS:
			DLog.v(TAG, "TEA_MSG_REPORT_DECODER_STATUS msg.arg1:" + msg.arg1 + " msg.obj:" + (String)msg.obj);
			if (mListener != null) {
				mListener.onDecoderStatusReport(msg.arg1, (String)msg.obj);
			}
			break;
		case TEA_PLAYER_MSG.TEA_MSG_ON_MAIN_THREAD_CALL_METHOD:
			DLog.v(TAG, "TEA_MSG_ON_MAIN_THREAD_CALL_METHOD. msg.arg1:" + msg.arg1);
			// CALL_PLAY_NEXT also sets mShouldCallViewReady, so the next player-type report
			// re-sends the surface; the type is then passed back to native code on this thread.
			if (msg.arg1 == OnMainThreadCallType.CALL_PLAY_NEXT) {
				mShouldCallViewReady = true;
			}
			onMainThreadCallMethod(msg.arg1);
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * HARDWARE_MC_PLAYER and unknown values leave the holder type unchanged.
	 */
	private void OnSetSurfaceType(int type) {
		DLog.v(TAG, "OnSetSurfaceType is " + type);
		switch (type) {
		case PlayerType.HARDWARE_PLAYER:
			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			break;
		case PlayerType.SYSTEM_PLAYER:
			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			break;
		case PlayerType.SOFTWARE_PLAYER:
			mPlayView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			break;
		default:
			break;
		}
	}

	private void GetMovieInfo() {
		mDuration = GetMovieDuration();
		mVideoWidth = GetMovieWidth();
		mVideoHeight = GetMovieHeight();
	}

	/**
	 * Passes the current Surface to native code every time, typed 2 when the render thread reports
	 * enableGLES20() and 1 otherwise. The ready signal needs a known player type: with one,
	 * pending header strings and the user agent go first, then SurfaceViewReady(). With
	 * UNKNOWN_PLAYER the call is marked deferred and repeated from TEA_MSG_CURRENT_PLAYER_TYPE.
	 */
	final void OnSurfaceViewReady() {
		DLog.v(TAG, "OnSurfaceViewReady, current player type" + mCurrentPlayerType);
		Surface surf = mPlayView.getHolder().getSurface();
		int surfaceType = 1;
		if (mRenderThread !=null &&mRenderThread.enableGLES20()) {
			surfaceType = 2;
		}
		SetSurfaceView(surf, surfaceType );//通知底层窗口视图已经建立好
		switch (mCurrentPlayerType) {
		case PlayerType.HARDWARE_MC_PLAYER:
		case PlayerType.HARDWARE_PLAYER:
		case PlayerType.SOFTWARE_PLAYER:
		case PlayerType.SYSTEM_PLAYER:
			DLog.v(TAG, "Not defered surface ready call");
			// Header strings are sent once and the count is reset, so they must be set again
			// before the next hand-off; the user agent is kept and sent again on every hand-off.
			if (m_set_key_value_num != 0) {
				SetHttpKeyValue(m_set_key_value_num, m_private_key1, m_private_key2, m_private_key3);
				m_set_key_value_num = 0;
			}
			
			if (m_private_user_agent != null && m_private_user_agent.length() != 0) {
				SetHttpUserAgent(m_private_user_agent);
			}
			SurfaceViewReady();
			mPlayViewHasBeenDefered = false;
			break;
		default:
			mPlayViewHasBeenDefered = true;
			break;
		}
	}

	public int GetAudioSessionId() {
		return GetAudiotrackSessionID();
	}

	public int GetCurrentSpeed() {
		return GetDownloadSpeed();
	}

	public Object GetMediacodecObj() {
		return GetMediacodecObject();
	}

	// 私钥
	public int SetHttpPrivKeyValue(String key, String value) {
		// Returns -1 for a null key or value, otherwise fills the next slot in order and returns
		// 0. For example, key "K" with value "V" stores "K: V" in the first free slot.
		int ret = -1;
		if (m_set_key_value_num > 3 || key == null || value == null) {
			ret = -1;
		} else {
			if (m_set_key_value_num == 0) {
				m_private_key1 = key + ": " + value;
			} else if (m_set_key_value_num == 1) {
				m_private_key2 = key + ": " + value;
			} else if (m_set_key_value_num == 2) {
				m_private_key3 = key + ": " + value;
			}
			m_set_key_value_num++;
			ret = 0;
		}
		return ret;
	}

	public void SetHttpPrivUserAgent(String user_agent) {
		// Stored as given and sent on each OnSurfaceViewReady() while it is non-empty.
		m_private_user_agent = user_agent;
	}
	
	/**
	 * 添加预加载视频列表
	 * @param videoInfoArray
	 */
	public boolean addPreloadVideoItems(SohuMediaPlayerItem[] videoInfoArray)
	{
		// Passes the array straight to native code, and returns its result.
		return addPreloadVideoItemsNative(videoInfoArray);
	}
	
	private static native boolean addPreloadVideoItemsNative(Object[] videoInfoArray);

	/**
	 * 获取当前解码库版本号
	 * @return
	 */
	public int getDLLVersion()
	{
		DLog.v(TAG, "call getDLLVersion()");
        return 1;
	}

	/**
	 * Builds three items, one each for the smooth, high and super levels, and queues them in that
	 * order through addPreloadVideoItems().
	 */
	private void testPreloadVideos() {
		ArrayList<SohuMediaPlayerItem> videoInfoReList = new ArrayList<SohuMediaPlayerItem>();
		SohuMediaPlayerItem videoInfoLow = new SohuMediaPlayerItem();
		SohuMediaPlayerItem videoInfoReal = new SohuMediaPlayerItem();
		SohuMediaPlayerItem videoInfoPrim= new SohuMediaPlayerItem();

		//smooth
		videoInfoLow.path = "http://video.example/ipad1866382_4616732946561_4077603.m3u8?plat=3";
		videoInfoLow.vid = "87723018";
		videoInfoLow.defType = FF_SMOOTH_DEF_VIDEO;// 流畅
		videoInfoLow.idOther = "";
		videoInfoLow.site = "2";
		
		//high
		videoInfoReal.path = "http://video.example/ipad1747510_4611701324020_4958831.m3u8?plat=6";
		videoInfoReal.vid = "87723019";
		videoInfoReal.defType = FF_HIGH_DEF_VIDEO;// 高清
		videoInfoReal.idOther = "";
		videoInfoReal.site = "1";
		
		// super
		videoInfoPrim.path = "http://video.example/ipad1713577_4611151860094_4924898.m3u8?plat=3&uid=00000000-0000-0000-0000-000000000000&pt=3&prod=app&pg=1";
		videoInfoPrim.vid = "87723020";
		videoInfoPrim.defType = FF_SUPER_DEF_VIDEO;// 超清
		videoInfoPrim.idOther = "";
		videoInfoPrim.site = "0";
		
		videoInfoReList.add(videoInfoLow);
		videoInfoReList.add(videoInfoReal);
		videoInfoReList.add(videoInfoPrim);	
		addPreloadVideoItems(videoInfoReList.toArray(new SohuMediaPlayerItem[0]));
	}

}
