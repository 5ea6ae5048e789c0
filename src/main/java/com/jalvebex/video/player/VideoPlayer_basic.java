/*
 * A full-screen landscape Android activity that plays one video address received through an
 * ACTION_VIEW intent. onCreate sorts the address by scheme into a file type, picks an engine,
 * creates the kasPlayer and builds the landscape controls and video view, then queues playback.
 * The Handler waits for the surface before giving the address to the player and preparing it.
 * Engine callbacks come back through engineCallback, and the Handler then starts playback, ticks
 * the progress bar about once a second, and can move a failing local file to the new engine. A set
 * of boolean flags shared by the lifecycle methods, the control listener and the Handler decides
 * whether a later call resumes, replays or stays paused, and watch time gathered between onResume
 * and onPause is added to play statistics in onDestroy.
 */
package com.jalvebex.video.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.events.EventManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.playengine.kasPlayer;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Ex;
import com.jalvebex.video.player.albumplayer.VideoPlayer_Landscape;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.KasXMLParser;

/**
 * SurfaceHolder.Callback serves the SurfaceView path of createVideoSurface; IMsgCallback receives
 * the app-wide messages this activity registers for in onCreate.
 */
public class VideoPlayer_basic extends Activity implements SurfaceHolder.Callback,
		IMsgCallback {
	private static final String TAG = KasLog.makeTag("VideoPlayer_forEx");
	/**
	 * With exit notification on, a second back press counts as a confirmation only if it comes
	 * within this many milliseconds of the first.
	 */
	private static int backPressIntervalMs = 2000;
	/**
	 * Set in onPause and cleared in onResume; onVideoStarted leaves playback stopped and
	 * switchEngine skips its toast while it is true.
	 */
	private boolean paused;

	private String title = "Title";
	/**
	 * Read from an intent extra. 0 lets the title fall back to the decoded address and starts an
	 * extra event; 0 or 2 makes applyLandscapeSettings turn off forward and backward.
	 */
	private int pageNumber = 0;
	private Uri videoUri = null;
	private long playedTime = 0;  //播放的时长
	private long resumeTimeMillis = 0;  //恢复播放的时间，用于计算播放时长
	/**
	 * Set from the address scheme in onCreate; it selects the engine in checkEngine, the
	 * engine-switch fallbacks and the statistics bucket in onDestroy.
	 */
	public VideoPlayer_Ex.VideoFileType fileType = VideoPlayer_Ex.VideoFileType.HTTP;
	/**
	 * A TextureView or a SurfaceView, replaced whenever createVideoSurface runs, such as after an
	 * engine switch.
	 */
	private View videoView = null;
	private Player_Base player = null;
	private VideoPlayer_Landscape landscapeUI = null;
	/**
	 * Last position in ms pushed to the progress bar, so an unchanged position is not pushed
	 * again; onPause copies it into savedSeekPosition in system-player mode.
	 */
	private long lastPosition = 0;
	/**
	 * While true, the stopped-state branches of the play and replay buttons and onResume skip
	 * requestPlay.
	 */
	public boolean replayBlocked = false;
	protected String msgKey = null;
	/**
	 * Filled from the screen size in initView; the surface callbacks refill both from the root
	 * view only when either is still 0.
	 */
	public int playAreaHeight = 0;
	public int playAreaWidth = 0;
	private View rootView = null;

	/** What the play engine reports, handed to this screen's handlers. */
	private final IPlayerCallback engineCallback = new IPlayerCallback() {
		public void onSurfaceChanged() { updateVideoLayout(); }
		public void onBufferChanged(int percent) { onBufferingUpdate(percent); }
		// the engine reports 1: the video ended
		public void onPlayStateChanged(int state) { onCompletePlayback(state); }
		public void onPrepared(boolean statusOK) { VideoPlayer_basic.this.onPrepared(statusOK); }
		public void onError(KasGlobalDef.VideoPlayerError error) { VideoPlayer_basic.this.onError(error); }
		public void onPlayStart() { VideoPlayer_basic.this.onPlayStart(); }
		public void onPlayStop() { VideoPlayer_basic.this.onPlayStop(); }
		// The engine's resume, stop and destroy events only resync the controls and restart the
		// progress tick.
		public void onResume() { refreshProgress(); }
		public void onStop() { refreshProgress(); }
		public void onDestroy() { refreshProgress(); }
	};

	/**
	 * Must run after player exists, since the controls are built around it. The controls become
	 * the content view and their container becomes rootView, which initView resizes and
	 * createVideoSurface adds the video view to.
	 */
	private void setupLandscapeUI() {
		landscapeUI = new VideoPlayer_Landscape(this, null, player);
		landscapeUI
				.setPlayerListener(new VideoPlayer_Landscape.OnLandscapeUIPlayerListener() {

					public void onProgressChanged(int value) {

					}

					public void onSeekStart() {

					}

					public void onSeekEnd() {

					}

					public void onTouchStart() {

					}

					public void onTouchEnd() {

					}

					public void onFullScreenChanged(boolean b) {

					}

					public void onPlayPauseClicked() {

						// Checked in this order: playing pauses as a user pause; after an error
						// the whole address is loaded again; a stopped player gets a fresh start
						// unless replay is blocked; anything else resumes.
						if (player.isPlaying()) {
							pauseVideo(true);
						} else {
							if (errorShown) {
								errorShown = false;
								// playUri clears startRequested first, so the start it queues is
								// not skipped by requestPlay's guard.
								playUri(videoUri);
							} else {
								if (player.isStopped()) {
									KasLog.error(TAG, "replay this video...");
									if (!replayBlocked) {
										requestPlay();
									}
								} else {
									resumeVideo(true);
								}
							}
						}
					}

					public void onOrientationChanged(int orientation) {
						updateVideoLayout();
					}

					public void onReplayClicked() {
						if (errorShown) {
							errorShown = false;
							playUri(videoUri);
						} else {
							if (player.isStopped()) {
								// Unlike the play/pause path, replay clears stoppedByUser so that
								// onVideoStarted resumes instead of staying paused.
								stoppedByUser = false;
								KasLog.error(TAG, "replay this video...");
								if (!replayBlocked) {
									requestPlay();
								}
							} else {
								resumeVideo(true);
							}
						}
					}

					// Restarts the progress tick at once instead of waiting for the pending delay.
					public void onPlayStateChanged(boolean isPlaying) {
						if (messageHandler != null) {
							messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
							messageHandler
									.sendEmptyMessage(VIDEO_PROGRESS_UPDATE);
						}
						if (isPlaying) {
							stoppedByUser = false;
						}
					}

					// Stops the tick; a stop that removes the videos also clears the user-pause
					// flag.
					public void onPlaybackStopped(boolean isRemoveVideos) {
						if (messageHandler != null) {
							messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
						}
						if (isRemoveVideos) {
							stoppedByUser = false;
						}
					}

					public void onLockChanged() {
					}

					// The base listener's calls, handed to the handlers above; this screen plays
					// one file, so there are no sources, episodes or display ratios to switch.
					public void onPlayPause() { onPlayPauseClicked(); }
					public void onRetry() { onReplayClicked(); }
					// onOrientationChanged ignores its argument and only recomputes the layout.
					public void onSwitchToPortrait() { onOrientationChanged(1); }
					public void onResumeUi(boolean bInitiatively) { onPlayStateChanged(true); }
					public void onPauseUi(boolean bInitiatively) { onPlaybackStopped(false); }
					public void onSourceSelected(int what) { }
					public void onSwitchToOtherSource() { }
					public void onPlayPrevious() { }
					public void onPlayNext() { }
					public void onShowOtherSources(boolean on) { }
					public void onRatioChanged(int type) { updateVideoLayout(); }
					public void onShowQualityDialog() { }
				});
		// The controls fill the window; rootView inside them is sized later in initView.
		landscapeUI.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(landscapeUI);

		rootView = landscapeUI.getContainer();
		landscapeUI.hideAllControls();
	}

	/**
	 * Called once from initView, after the play area is known. It pushes the area size, playing
	 * state and title into the controls, resets them to stopped, and loads the saved screen mode
	 * that updateVideoLayout later reads back through getSelectedIndex. It also hides the menu,
	 * rate and barrage buttons, sets the lock and applies the saved brightness to this window.
	 */
	private void applyPlayerSettings() {
		if (landscapeUI != null) {
			landscapeUI.setVideoSize(playAreaWidth, playAreaHeight);
			landscapeUI.setPlayingState(playbackActive, false);
			landscapeUI.setVideoUrl(title, false);
			landscapeUI.stopPlayer();
			landscapeUI.setSelectedIndex(SharedPreference_Manager.getInstance()
					.getScreenMode());
			landscapeUI.hideMenuButton();
			landscapeUI.hideRateButton();
			landscapeUI.hideBarrageButtons();
			applyLandscapeSettings();
			landscapeUI.toggleLock(true);
			landscapeUI.initBrightness(getWindow(),
							SharedPreference_Manager.getInstance().getBrightness(this.getApplicationContext()));
		}
	}

	/**
	 * Sizes videoView inside the play area in two passes. The first finds a fit size: a video
	 * larger than the area is scaled down keeping its aspect ratio, while a smaller one keeps its
	 * own size. The second picks the final size from the screen mode. Integer division truncates
	 * every scaled side. The engine's viewport gets the fit size, while the view's layout params
	 * get the mode's size.
	 */
	public void updateVideoLayout() {
		KasLog.debug(TAG, ">>>>>>>>>SetVideoViewLayout<<<<<<<<<<<<<<<<");
		if (videoView != null && player != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
					.getLayoutParams();
			int wVideo = player.getVideoWidth();
			int hVideo = player.getVideoHeight();
			View AppImageView = findViewById(R.id.AppImageView);
			// Once the engine reports a width, the logo shown during start-up is hidden.
			if (wVideo > 0 && AppImageView.getVisibility() != View.GONE) {
				AppImageView.setVisibility(View.GONE);
			}

			KasLog.info(TAG, String.format(
					"width = %d,height = %d;mPlayAreaWidth=%d, mPlayAreaHeight=%d",
					wVideo, hVideo, playAreaWidth, playAreaHeight));
			int wScreen = playAreaWidth;
			int hScreen = playAreaHeight;
			// An unknown video size is treated as the area size, so the fit pass yields the area
			// itself.
			if (wVideo <= 0 || hVideo <= 0) {
				wVideo = playAreaWidth;
				hVideo = playAreaHeight;
			}
			int wActual;
			int hActual;
			int wFit;
			int hFit;
			if (wVideo != 0 && hVideo != 0
					&& (wVideo > wScreen || hVideo > hScreen)) {
				// 先调整大小，再校验一次大小
				if (wScreen * hVideo / wVideo > hScreen) {
					// Video taller than the area's ratio. Example: area 1920x1080, video
					// 2000x2000: 1920*2000/2000 = 1920 > 1080, so wActual = 1080*2000/2000 = 1080,
					// which fits, giving 1080x1080.
					wActual = hScreen * wVideo / hVideo;
					if (wActual > wScreen) {
						hActual = wScreen * hVideo / wVideo;
						wActual = wScreen;
					} else {
						hActual = hScreen;
					}
				} else {
					// Video wider than the area's ratio. Example: area 1920x1080, video 4000x1000:
					// hActual = 1920*1000/4000 = 480, which fits, giving 1920x480.
					hActual = wScreen * hVideo / wVideo;
					if (hActual > hScreen) {
						wActual = hScreen * wVideo / hVideo;
						hActual = hScreen;
					} else {
						wActual = wScreen;
					}
				}
				hFit = hActual;
				wFit = wActual;
			} else {
				// The video fits, so it keeps its own size and wFit/hFit stay 0.
				hActual = hVideo;
				wFit = 0;
				wActual = wVideo;
				hFit = 0;
			}

			// 根据当前状态选择实际大小
			int currentScreenMode = 0;
			// The controls' selected mode is the live choice; the stored preference is used only
			// when there are no controls.
			if (landscapeUI != null) {
				currentScreenMode = landscapeUI.getSelectedIndex();
			} else {
				currentScreenMode = SharedPreference_Manager.getInstance()
						.getScreenMode();
			}

			// mode 1: scale to the play area; mode 2: keep the video size unless it does not fit
			if (currentScreenMode == 1) {
				// Example: area 1920x1080 and a fit size of 1280x720: 1920*720/1280 = 1080 is not
				// above 1080, so hScreen becomes 1080 and the view grows to 1920x1080.
				if (wActual != 0 && hActual != 0) {
					if (wScreen * hActual / wActual > hScreen) {
						int wScaled = hScreen * wActual / hActual;
						if (wScaled > wScreen) {
							hScreen = wScreen * hActual / wActual;
						} else {
							wScreen = wScaled;
						}
					} else {
						int hScaled = wScreen * hActual / wActual;
						if (hScaled > hScreen) {
							wScreen = hScreen * wActual / hActual;
						} else {
							hScreen = hScaled;
						}
					}
				} else {
					// Reached only when a fit side is 0, which happens only if the play area
					// itself has a zero side.
					hScreen = hFit;
					wScreen = wFit;
				}
				params.height = hScreen;
				params.width = wScreen;
			} else if (currentScreenMode == 2) {
				// Example: a 1280x720 video in a 1920x1080 area stays 1280x720; only a larger one
				// is scaled to fit.
				if (wActual <= wScreen && hActual <= hScreen) {
					params.height = hActual;
					params.width = wActual;
				} else {
					if (wScreen * hActual / wActual > hScreen) {
						int wScaled = hScreen * wActual / hActual;
						if (wScaled > wScreen) {
							hScreen = wScreen * hActual / wActual;
						} else {
							wScreen = wScaled;
						}
					} else {
						int hScaled = wScreen * hActual / wActual;
						if (hScaled > hScreen) {
							wScreen = hScreen * wActual / hActual;
						} else {
							hScreen = hScaled;
						}
					}
					params.height = hScreen;
					params.width = wScreen;
				}
			} else {
				// Any other mode stretches the view over the whole play area whatever the video's
				// ratio.
				params.height = playAreaHeight;
				params.width = playAreaWidth;
			}

			KasLog.debug(TAG, "SetVideoViewLayout out <<<< w:" + params.width
					+ " h:" + params.height);
			player.setViewport(0, 0, wActual, hActual);
			videoView.setLayoutParams(params);
		}
	}

	/**
	 * Runs on completion. With keepAlive off the activity simply closes; otherwise the player, the
	 * progress tick and the controls are stopped and the controls are locked again.
	 */
	private void stopPlayback() {
		if (!keepAlive) {
			finish();
			return;
		}
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
			if (landscapeUI != null) {
				landscapeUI.toggleLock(true);
			}
		}
		if (player != null) {
			player.stop();
		}
		if (landscapeUI != null) {
			landscapeUI.stopPlayer();
		}
	}

	/**
	 * The engine's start and stop notifications need no action on this screen.
	 */
	public void onPlayStart() {

	}

	public void onPlayStop() {

	}

	public void onPlayPause() {

	}

	/**
	 * completed stops onResume from starting again by itself, lastPosition 0 makes the next tick
	 * redraw from the start, and clearing startRequested lets a later requestPlay go through.
	 */
	public void onCompletePlayback(int msg) {
		KasLog.debug(TAG, "-----OnCompletePlayback");
		playbackActive = false;
		completed = true;
		lastPosition = 0;
		startRequested = false;
		stopPlayback();
	}

	/**
	 * Last buffer percentage sent to the controls, so repeated reports are dropped.
	 */
	private int bufferingPercent = 0;

	/**
	 * Only a changed percentage is logged and forwarded.
	 */
	public void onBufferingUpdate(int percent) {
		if (bufferingPercent != percent) {
			bufferingPercent = percent;
			KasLog.info(TAG, "OnBufferingback:" + percent);
			if (landscapeUI != null) {
				landscapeUI.updateBufferProgress(percent);
			}
		}
	}

	/**
	 * Runs on the Handler after onPrepared. Clearing startRequested here ends the start cycle that
	 * requestPlay began.
	 */
	public void onVideoStarted() {
		startRequested = false;
		playbackActive = true;
		if (landscapeUI != null) {
			landscapeUI.setPlayingState(playbackActive, false);
		}
		// 这里检测一下，如果分辨率还是0，显示logo
		if (player.getVideoWidth() <= 0) {
			View AppImageView = findViewById(R.id.AppImageView);
			AppImageView.setVisibility(View.VISIBLE);
		}
		updateVideoLayout();
		// In the background the video is left stopped and shown as not playing.
		if (!paused) {
			int dur = player.getDuration();
			// Restores the position saved in onPause only when the duration is known and the
			// position lies inside it; otherwise the value is kept for a later start.
			if (savedSeekPosition > 0) {
				if (dur > 0 && savedSeekPosition < dur) {
					player.seekTo((int) savedSeekPosition);
					savedSeekPosition = 0;
				}
			}
			// A pause made by the user survives a restart: the controls are shown paused instead
			// of resuming.
			if (!stoppedByUser) {
				// the engine's start opens the address again; resume is its call that plays
				player.resume();
				// On the old engine, a local file that still has no width after resuming moves to
				// the new engine, and the rest of the start is skipped.
				if (!useNewEngine) {
					if ((VideoPlayer_Ex.VideoFileType.NORMAL == fileType)
							&& (player.getVideoWidth() <= 0)) {
						if (messageHandler != null) {
							messageHandler.removeMessages(SWITCH_ENGINE_MODE);
							messageHandler
									.sendEmptyMessage(SWITCH_ENGINE_MODE);
						}
						return;
					}
				}
				if (landscapeUI != null) {
					landscapeUI.showControls(true, false);
				}
				if (messageHandler != null) {
					messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
					// The first progress tick comes 200 ms after the start.
					messageHandler.sendEmptyMessageDelayed(
							VIDEO_PROGRESS_UPDATE, 200);
				}
			} else {
				if (landscapeUI != null) {
					landscapeUI.showControls(false, true);
				}
			}
			if (landscapeUI != null) {
				landscapeUI.switchOrientation(false);
			}
			applyLandscapeSettings();
		} else {
			if (landscapeUI != null) {
				landscapeUI.setPlayingState(false, false);
			}
			playbackActive = false;
		}
		if (landscapeUI != null) {
			if (player != null) {
				landscapeUI.setPlayTimes(player.getCurrentPosition(),
						player.getCurrentPosition(), player.getDuration());
			}
			landscapeUI.setFileType(fileType);
		}
	}

	/**
	 * Posts VIDEO_STARTED instead of starting directly, so the start runs on the Handler's looper,
	 * and removeMessages keeps at most one pending. On the old engine a local file with no width
	 * yet waits 200 ms, giving the engine time to report its size. The argument is not read.
	 */
	public void onPrepared(boolean isplay) {
		KasLog.info(TAG, "OnPreparedPlayback");
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_STARTED);
			if (!useNewEngine) {
				if (((VideoPlayer_Ex.VideoFileType.NORMAL == fileType) && (player
						.getVideoWidth() <= 0))) {
					messageHandler.sendEmptyMessageDelayed(VIDEO_STARTED, 200);
				} else {
					messageHandler.sendEmptyMessage(VIDEO_STARTED);
				}
			} else {
				messageHandler.sendEmptyMessage(VIDEO_STARTED);
			}
		}
	}

	/**
	 * An exception on the old engine with a local file switches engines instead of showing
	 * anything. Recoverable errors go to showErrorMessage, which pauses and marks errorShown so
	 * the next play or replay loads the address again. Unsupported files and failed source lookups
	 * get a modal dialog that closes the activity, and a reason not listed shows nothing.
	 */
	public void onError(KasGlobalDef.VideoPlayerError reason) {
		KasLog.error(TAG, "OnErrorAppeared");
		if (reason == KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR) {
			if (!useNewEngine) {
				if (VideoPlayer_Ex.VideoFileType.NORMAL == fileType) {
					if (messageHandler != null) {
						messageHandler.removeMessages(SWITCH_ENGINE_MODE);
						messageHandler.sendEmptyMessage(SWITCH_ENGINE_MODE);
					}
					return;
				}
			}
			showErrorMessage(getString(R.string.str_videoplayer_cannot_play_content));
		} else if (reason == KasGlobalDef.VideoPlayerError.STORAGE_UNENOUGH_ERROR) {
			showErrorMessage(getString(R.string.str_storage_unenough_for_buffer));
		} else if (reason == KasGlobalDef.VideoPlayerError.STREAMING_TIMEOUT_ERROR) {
			showErrorMessage(getString(R.string.str_streaming_timeout));
		} else if (reason == KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_unsupport_file));
		} else if (reason == KasGlobalDef.VideoPlayerError.GETVIDEOSOURCE_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_getvideosource_failed));
		} else if (reason == KasGlobalDef.VideoPlayerError.STREAMING_SERVER_ERROR) {
			showErrorMessage(getString(R.string.str_streaming_server_error));
		}
		// The controls show paused exactly when an error message is on screen.
		if (landscapeUI != null) {
			landscapeUI.setPaused(errorShown);
		}
	}

	/**
	 * Message codes for messageHandler; onDestroy removes every one of them.
	 */
	private static final int VIDEO_PROGRESS_UPDATE = 2;
	private static final int PlAY_URI_DELAY = 3;
	private static final int SWITCH_ENGINE_MODE = 7;
	private static final int VIDEO_STARTED = 8;
	private static final int VIDEO_LAYOUT_AFTER_CREATE = 15;
	/**
	 * Created with the activity, so its messages run on the thread that built this activity.
	 * onDestroy sets it to null, and each null check elsewhere then stops further posting.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_PROGRESS_UPDATE:
				// The tick only schedules itself again while playing; pause, stop and the
				// lifecycle methods remove it and resume or refreshProgress start it again.
				if (player.isPlaying()) {
					int curPos = player.getCurrentPosition();
					if (lastPosition != curPos) {
						if (landscapeUI != null) {
							landscapeUI.updateProgress(curPos);
						}
						lastPosition = (long) curPos;
					}
					// refresh near the next whole second, at least 500 ms later
					int next = 1000 - curPos % 1000;
					// Example: at 12300 ms the next tick is in 700 ms; at 12800 ms the 200 ms gap
					// is raised to 500.
					if (next < 500) {
						next = 500;
					}
					sendEmptyMessageDelayed(VIDEO_PROGRESS_UPDATE, next);
				}
				break;
			case PlAY_URI_DELAY:
				// onPause may have hidden the view, and the surface is created only once the view
				// is visible again.
				if (videoView.getVisibility() != View.VISIBLE) {
					videoView.setVisibility(View.VISIBLE);
				}
				// Polls every 200 ms until a surface exists, and only then gives the address to
				// the player and prepares it.
				if (surfaceReady) {
					if (player != null) {
						player.setVideoUri(videoUri);
						player.prepare();
					} else {
						sendEmptyMessageDelayed(PlAY_URI_DELAY, 200);
					}
				} else {
					if (messageHandler != null) {
						sendEmptyMessageDelayed(PlAY_URI_DELAY, 200);
					}
				}
				break;
			case SWITCH_ENGINE_MODE:
				switchEngine();
				break;
			case VIDEO_STARTED:
				removeMessages(VIDEO_STARTED);
				onVideoStarted();
				break;

			// The first layout also waits for the surface, polling every 100 ms.
			case VIDEO_LAYOUT_AFTER_CREATE: {
				messageHandler.removeMessages(VIDEO_LAYOUT_AFTER_CREATE);
				if (surfaceReady) {
					updateVideoLayout();
				} else {
					messageHandler.sendEmptyMessageDelayed(VIDEO_LAYOUT_AFTER_CREATE,
							100);
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void clearPendingTasks() {

	}

	/**
	 * Time of the back press that showed the exit toast, in ms since the epoch.
	 */
	private long lastBackPressTime = 0L;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = true;
		switch (keyCode) {
		// Example with notification on: the first press shows the toast and records the time; a
		// second press within 2000 ms closes the activity, while one after that shows the toast
		// again. With notification off, back closes at once.
		case KeyEvent.KEYCODE_BACK:
			if (SharedPreference_Manager.getInstance().playExitNotify
					&& (System.currentTimeMillis() - lastBackPressTime) > backPressIntervalMs) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.STR_VP_EIXT), Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				KasLog.debug(TAG, "start finish");
				finish();
				KasLog.debug(TAG, "end finsh");
			}
			break;
		default:
			// Other keys keep the default Activity handling.
			isHandled = super.onKeyDown(keyCode, event);
			break;
		}
		return isHandled;
	}

	/**
	 * A null argument keeps the current address. Clearing both flags first makes requestPlay queue
	 * a new start even after an earlier one.
	 */
	private void playUri(Uri uri) {
		if (uri != null) {
			videoUri = uri;
		}
		startRequested = false;
		playbackActive = false;
		requestPlay();
	}

	/**
	 * Cannot be cancelled; its only button closes the activity.
	 */
	private void showErrorDialog(String title, String msg) {
		clearPendingTasks();
		new AlertDialog.Builder(this).setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon).setTitle(title)
				.setMessage(msg)
				.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
						VideoPlayer_basic.this.finish();
					}
				}).create().show();
	}

	private boolean errorShown = false;

	/**
	 * The pause is not marked as a user pause, so stoppedByUser keeps its value. The message, with
	 * a try-again suffix, is shown in the controls, or as a toast when there are no controls.
	 */
	private void showErrorMessage(String msg) {
		pauseVideo(false);
		clearPendingTasks();
		String m = msg + "," + getString(R.string.STR_TRY_AGAIN);
		if (landscapeUI != null) {
			landscapeUI.playUrl(m, true);
		} else {
			Toast.makeText(this, m, Toast.LENGTH_LONG).show();
		}
		errorShown = true;
	}

	@Override
	public void onMessage(IMsg msg) {
		KasLog.debug(TAG, ">>>>>>>>>>receive onMsg:" + msg.getType());
		switch (msg.getType()) {
		// A missing SD card is handled like an engine exception, so on the old engine a local file
		// may switch engines instead of showing an error.
		case EVENT_SDCARD_NOTAVALAIBLE:
			onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
			break;
		// Detaches the display and pauses as a user pause, so onResume does not restart playback
		// by itself.
		case EVENT_SCREEN_OFF:
			if (player != null) {
				player.setDisplay(null);
				pauseVideo(true);
			}
			pauseVideo(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Only the default handling runs, so a new intent does not change the video being played.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Guards requestPlay against queuing a second start. Set there; cleared when the video starts
	 * or completes, when playUri or switchEngine runs, and by onPause in system-player mode.
	 */
	private boolean startRequested = false;
	private boolean playbackActive = false;
	private boolean completed = false;
	/**
	 * True between surface creation and destruction for either view type; the PlAY_URI_DELAY and
	 * layout messages wait on it.
	 */
	private boolean surfaceReady = false;
	/**
	 * Chosen by checkEngine and forced on by switchEngine; it also picks the surface setup in
	 * createVideoSurface.
	 */
	private boolean useNewEngine = false;
	/**
	 * Set when switchEngine finds no surface texture yet; onSurfaceTextureAvailable then completes
	 * the switch.
	 */
	private boolean pendingEngineSwitch = false;
	@Override
	public void onCreate(Bundle icicle) {
		KasLog.debug(TAG, "VideoPlayer onCreate");
		super.onCreate(icicle);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		if (intent == null) {
			KasLog.error(TAG, "intent is null!");
			finish();
		} else if (intent.getAction() == null
				|| intent.getAction().compareTo(Intent.ACTION_VIEW) != 0) {
			KasLog.error(TAG, "Intent.ACTION is not ACTION_VIEW!");
			finish();
		} else {
			videoUri = intent.getData();
			if (videoUri == null) {
				KasLog.error(TAG, "m_uri is null!");
				finish();
			} else {
				String strUri = videoUri.toString();
				pageNumber = intent.getIntExtra("com.jalvebex.video.pagenumber",
						0);
				String str = getIntent().getStringExtra(
						"com.jalvebex.video.videotitle");
				// The title extra wins; otherwise page 0 shows the decoded address and other pages
				// keep the default title.
				if (str != null && str.length() > 0) {
					title = str;
				} else if (pageNumber == 0) {
					title = Uri.decode(strUri);
				}
				String appKey = intent.getStringExtra("com.jalvebex.video.appkey");
				KasLog.debug(TAG, "appkey=" + appKey);
				KasLog.info(TAG, "intent.getData=" + strUri);
				// Matching is case-sensitive: rtsp is RTSP, http is HTTP, file and content are
				// NORMAL, and any other scheme, including https, is treated as HTTP.
				if (strUri.startsWith("rtsp://")) {
					fileType = VideoPlayer_Ex.VideoFileType.RTSP;
				} else if (strUri.startsWith("http://")) {
					fileType = VideoPlayer_Ex.VideoFileType.HTTP;
				} else {
					if (strUri.startsWith("file://")
							|| strUri.startsWith("content://")) {
						fileType = VideoPlayer_Ex.VideoFileType.NORMAL;
					} else {
						fileType = VideoPlayer_Ex.VideoFileType.HTTP;
					}
				}
				KasLog.verbose(TAG, "getIntent pageNum=" + pageNumber + ",title="
						+ title);
				// Order matters: checkEngine needs fileType, the controls need player, and
				// initView must create videoView before the queued start message reads it.
				checkEngine();
				msgKey = MsgManager.getInstance().register(this);
				player = new kasPlayer(this);
				player.setCallback(engineCallback);
				KasLog.verbose(TAG, "file uri = " + videoUri);
				initView();
				requestPlay();
				// events
				if (KasConfigManager.getInstance().eventManager == null) {
					KasConfigManager.getInstance().eventManager = new EventManager();
				}
				if (pageNumber == 0) {
					KasConfigManager.getInstance().eventManager.startEvent(this, 2);
				}
				KasConfigManager.getInstance().eventManager.startEvent(this, 4);
			}
		}
	}

	@Override
	protected void onResume() {
		KasLog.debug(TAG, "onResume");
		paused = false;
		// Restarts the watch-time clock that onPause reads.
		resumeTimeMillis = System.currentTimeMillis();
		if (videoView != null) {
			videoView.setVisibility(View.VISIBLE);
		}
		// true means the custom engine is in use, and also when there is no player.
		boolean isPlayEx = true;
		if (player != null) {
			isPlayEx = !((kasPlayer) player).isSystemPlayer();
		}
		if (isPlayEx) {
			// Custom engine: an active video resumes unless the user paused it; an inactive one
			// starts again unless it completed or replay is blocked.
			if (playbackActive) {
				if (!stoppedByUser) {
					resumeVideo(true);
				}
			} else if (!completed && !replayBlocked) {
				requestPlay();
			}
		} else {
			// System player: onPause stopped it and cleared startRequested, so it is started again
			// unless it completed or replay is blocked.
			if ((fileType == VideoPlayer_Ex.VideoFileType.HTTP) && (!stoppedByUser)) {
				if (landscapeUI != null) {
					landscapeUI.switchOrientation(true);
				}
			}
			if (!completed && !replayBlocked) {
				requestPlay();
			}
		}
		if (landscapeUI != null) {
			landscapeUI.allowToast();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		KasLog.error(TAG, "onDestroy");
		// Pending messages are dropped and the Handler is released first, so no queued start or
		// tick touches the player after it is cleared below.
		if (messageHandler != null) {
			messageHandler.removeMessages(PlAY_URI_DELAY);
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
			messageHandler.removeMessages(SWITCH_ENGINE_MODE);
			messageHandler.removeMessages(VIDEO_STARTED);
			messageHandler.removeMessages(VIDEO_LAYOUT_AFTER_CREATE);
			messageHandler = null;
		}
		// Adds one play and the gathered watch time to the local or online statistics, depending
		// on the file type.
		if (VideoPlayer_Ex.VideoFileType.NORMAL == fileType) {
			KasXMLParser.getInstance().addLocalPlayCount(1);
			KasXMLParser.getInstance().addLocalPlayTime(playedTime);
			KasXMLParser.getInstance().save();
		} else if (fileType == VideoPlayer_Ex.VideoFileType.HTTP
				|| fileType == VideoPlayer_Ex.VideoFileType.RTSP) {
			KasXMLParser.getInstance().addOnlinePlayCount(1);
			KasXMLParser.getInstance().addOnlinePlayTime(playedTime);
			KasXMLParser.getInstance().save();
		}
		doStop2();
		if (player != null) {
			player.setDisplay(null);
			player = null;
		}
		if (KasConfigManager.getInstance().eventManager != null) {
			KasConfigManager.getInstance().eventManager.stopEvent(this, 4);
			if (pageNumber == 0) {
				KasConfigManager.getInstance().eventManager.stopEvent(this, 2);
			}
		}
		if (msgKey != null) {
			MsgManager.getInstance().unregister(msgKey);
			msgKey = null;
		}
		releaseLandscapeUI();
		super.onDestroy();
	}
	/**
	 * When false, completion closes the activity instead of stopping in place.
	 */
	private boolean keepAlive = true;
	/**
	 * Longer and shorter screen side in pixels, found in initView whatever the current
	 * orientation.
	 */
	private int screenLongSide = 0;
	private int screenShortSide = 0;
	/**
	 * Builds the controls, forces landscape (sensor-driven above FROYO) and full screen, and sizes
	 * the root view to long side by short side. Example: a 1080x1920 portrait reading gives a
	 * 1920x1080 play area. Then the video surface is created and the controls set up.
	 */
	private void initView() {
		KasLog.debug(TAG, "initView");
		if (landscapeUI != null) {
			landscapeUI.suppressToast();
		}
		setupLandscapeUI();
		Point size = KasUtil.getScreenSize(this);
		int width = size.x;
		int height = size.y;
		screenLongSide = width;
		screenShortSide = height;
		if (width < height) {
			screenLongSide = height;
			screenShortSide = width;
		}
		WindowManager.LayoutParams params = getWindow().getAttributes();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(params);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		RelativeLayout rootLay = (RelativeLayout) rootView;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLay.getLayoutParams();
		lp.width = screenLongSide;
		lp.height = screenShortSide;
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLay.setLayoutParams(lp);
		playAreaWidth = lp.width;
		playAreaHeight = lp.height;
		// The surface setup follows the engine chosen in checkEngine.
		createVideoSurface(useNewEngine);
		applyPlayerSettings();

		if (landscapeUI != null) {
			landscapeUI.allowToast();
		}
		if (messageHandler != null) {
			// The first layout runs once a surface is ready.
			messageHandler.sendEmptyMessage(VIDEO_LAYOUT_AFTER_CREATE);
		}
	}

	private void releaseLandscapeUI() {
		if (landscapeUI != null) {
			landscapeUI.release();
			landscapeUI = null;
		}
	}

	/**
	 * Removes any earlier view before adding a new one at index 0, beneath the controls. With
	 * Version.enabled it uses a TextureView with its own listener; otherwise a SurfaceView that
	 * reports to this activity, using a normal surface when the argument is true (RGBA_8888 if the
	 * 32-bit preference is on) and push buffers when it is false.
	 */
	@SuppressLint("NewApi")
	private void createVideoSurface(boolean isSystemPlayer) {
		RelativeLayout rootLay;
		if (rootView == null) {
			rootLay = (RelativeLayout) findViewById(R.id.video_root_view);
		} else {
			rootLay = (RelativeLayout) rootView;
		}
		if (videoView != null) {
			videoView.setVisibility(View.GONE);
			rootLay.removeView(videoView);
			videoView = null;
		}
		if (KasGlobalDef.Version.enabled) {
			final TextureView textureView = new TextureView(this);
			textureView
					.setSurfaceTextureListener(new KasSurfaceTextureListener());
			textureView.setKeepScreenOn(true);
			videoView = textureView;
			RelativeLayout.LayoutParams lp;
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(lp);
			rootLay.addView(textureView, 0);
		} else {
			videoView = new SurfaceView(this);
			RelativeLayout.LayoutParams lp;
			lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(lp);
			rootLay.addView(videoView, 0);
			((SurfaceView) videoView).getHolder().addCallback(this);
			if (isSystemPlayer) {
				((SurfaceView) videoView).getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_NORMAL);
				if (SharedPreference_Manager.getInstance().use32bit) {
					((SurfaceView) videoView).getHolder().setFormat(
							PixelFormat.RGBA_8888);
				}
			} else {
				((SurfaceView) videoView).getHolder().setType(
						SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
		}
	}

	/**
	 * Position saved by onPause in system-player mode and applied once by onVideoStarted.
	 */
	private long savedSeekPosition = 0;
	/**
	 * For pages 0 and 2, forward and backward are turned off and the review and capture buttons
	 * follow playbackActive.
	 */
	private void applyLandscapeSettings() {
		if (pageNumber == 0 || pageNumber == 2) {
			if (landscapeUI != null) {
				landscapeUI.updateReviewButton(playbackActive, false, true);
				landscapeUI.setForwardEnabled(false);
				landscapeUI.setBackwardEnabled(false);
				landscapeUI.setCaptureEnabled(playbackActive, false);
			}
		}
	}

	/**
	 * Full stop used by onDestroy: stops the player, the progress tick and the controls.
	 */
	private void doStop2() {
		KasLog.debug(TAG, "doStop() <-----");
		if (player != null) {
			player.stop();
		}
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
		}
		if (landscapeUI != null) {
			landscapeUI.stopPlayback();
		}
		KasLog.debug(TAG, "doStop() ----->");
	}


	/**
	 * Unregisters early so no message reaches a closing activity; clearing msgKey keeps onDestroy
	 * from unregistering twice.
	 */
	@Override
	public void finish() {
		KasLog.info(TAG, "finish");
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
		}
		if (msgKey != null) {
			MsgManager.getInstance().unregister(msgKey);
			msgKey = null;
		}
		super.finish();
	}

	/**
	 * Touches go to the controls whenever they exist.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (landscapeUI != null) {
			return landscapeUI.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onPause() {
		KasLog.debug(TAG, "onPause");
		paused = true;
		// Example: resumed at 10000 ms and paused at 25000 ms adds 15000 ms. Resetting to 0 keeps
		// a second onPause without onResume from adding it again.
		long tmpResumeTime = System.currentTimeMillis();
		if (resumeTimeMillis > 0 && tmpResumeTime > resumeTimeMillis) {
			playedTime += tmpResumeTime - resumeTimeMillis;
			resumeTimeMillis = 0;
		}
		boolean isPlayingEx = false;
		if (player != null) {
			isPlayingEx = ((kasPlayer) player).isSystemPlayer();
		}
		// The custom engine's view is hidden; PlAY_URI_DELAY and onResume show it again.
		if (videoView != null && !isPlayingEx) {
			videoView.setVisibility(View.GONE);
		}
		if (player != null) {
			if (!isPlayingEx) {
				pauseVideo(false);
			} else {
				// System player: stops, remembers the position for the next start, and clears
				// startRequested so onResume can queue that start.
				startRequested = false;
				if (player.isPlaying()) {
					player.stop();
				}
				savedSeekPosition = lastPosition;
			}
		}
		if (landscapeUI != null) {
			landscapeUI.suppressToast();
		}
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
		}
		super.onPause();
	}

	/**
	 * Set by user pauses and cleared by user resumes, replays and the play-state listener; while
	 * set, onResume and onVideoStarted keep playback paused.
	 */
	private boolean stoppedByUser = false;
	/**
	 * Restarts the progress tick at once. Only a user-made resume clears stoppedByUser and resets
	 * the controls' loading state.
	 */
	public void resumeVideo(boolean isUserInvolved) {
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
			messageHandler.sendEmptyMessage(VIDEO_PROGRESS_UPDATE);
		}
		player.resume();
		if (isUserInvolved) {
			stoppedByUser = false;
		}
		if (landscapeUI != null) {
			if (isUserInvolved) {
				landscapeUI.setLoading(false);
			}
			landscapeUI.showControls(true, false);
		}
	}

	/**
	 * Stops the progress tick before pausing; a user-made pause also sets stoppedByUser, which the
	 * next onResume or start honours.
	 */
	public void pauseVideo(boolean isUserInvolved) {
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
		}
		if (player != null) {
			// in the engine, pause() plays and stop() pauses
			player.stop();
		}
		if (isUserInvolved) {
			stoppedByUser = true;
		}
		if (landscapeUI != null) {
			if (isUserInvolved) {
				landscapeUI.setLoading(true);
				landscapeUI.showControls(false, true);
			} else {
				landscapeUI.showControls(false, false);
			}
		}
	}

	/**
	 * Queues at most one start per cycle: a second call before onVideoStarted, completion or
	 * playUri is ignored. The start itself waits in PlAY_URI_DELAY until a surface exists.
	 */
	private void requestPlay() {
		if (!startRequested) {
			if (landscapeUI != null) {
				landscapeUI.onNodeStopped(null);
			}
			startRequested = true;
			completed = false;
			messageHandler.sendEmptyMessage(PlAY_URI_DELAY);
		}
	}

	public void onControlShow() {
		if (landscapeUI != null) {
			landscapeUI.setControlBarVisible(true);
		}
	}

	/**
	 * Syncs the controls' play state with the player, or shows a stopped state when there is none,
	 * and restarts the progress tick.
	 */
	public void refreshProgress() {
		if (landscapeUI != null) {
			if (player != null) {
				landscapeUI.setPlayState(true, player.isPlaying(),
						player.isBuffering());
			} else {
				landscapeUI.setPlayState(false, true, false);
			}
		}
		if (messageHandler != null) {
			messageHandler.removeMessages(VIDEO_PROGRESS_UPDATE);
			messageHandler.sendEmptyMessage(VIDEO_PROGRESS_UPDATE);
		}
	}

	/**
	 * Width of the root view, 0 before layout or when the view is not found; the surface callbacks
	 * use it only while the play area is still zero.
	 */
	private int getPlayAreaWidth() {
		View rootLay = rootView;
		if (rootLay == null) {
			rootLay = (View) findViewById(R.id.video_root_view);
		}
		if (rootLay != null) {
			return rootLay.getWidth();
		}
		return 0;
	}

	private int getPlayAreaHeight() {
		View rootLay = rootView;
		if (rootLay == null) {
			rootLay = (View) findViewById(R.id.video_root_view);
		}
		if (rootLay != null) {
			return rootLay.getHeight();
		}
		return 0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (playAreaHeight == 0 || playAreaWidth == 0) {
			playAreaWidth = getPlayAreaWidth();
			playAreaHeight = getPlayAreaHeight();
		}
	}

	/**
	 * Gives the new surface to the player, then marks it ready for the pending start and layout
	 * messages.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (playAreaHeight == 0 || playAreaWidth == 0) {
			playAreaWidth = getPlayAreaWidth();
			playAreaHeight = getPlayAreaHeight();
		}
		if (player != null) {
			player.setDisplay(holder);
		}
		surfaceReady = true;
	}

	/**
	 * Detaches the display so the player does not draw to a surface that is gone.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
		if (player != null) {
			player.setDisplay(null);
		}
	}


	/**
	 * RTSP always uses the old engine and HTTP the new one; local files use the new one only when
	 * the stored flag is "1".
	 */
	private void checkEngine() {
		KasLog.debug(TAG, "checkEngine");
		if (VideoPlayer_Ex.VideoFileType.RTSP == fileType) {
			useNewEngine = false;
		} else if (VideoPlayer_Ex.VideoFileType.HTTP == fileType) {
			useNewEngine = true;
		} else if ("1".equals(SharedPreference_Manager.getInstance().newEngineFlag)) {
			useNewEngine = true;
		} else {
			useNewEngine = false;
		}
	}

	/**
	 * The TextureView counterpart of the SurfaceHolder callbacks: it wraps each texture in a
	 * Surface for the player and sets surfaceReady the same way.
	 */
	@SuppressLint("NewApi")
	private class KasSurfaceTextureListener implements TextureView.SurfaceTextureListener {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
				int height) {
			if (playAreaHeight == 0 || playAreaWidth == 0) {
				playAreaWidth = getPlayAreaWidth();
				playAreaHeight = getPlayAreaHeight();
			}
			if (player != null) {
				final Surface s = new Surface(surface);
				player.setSurface(s);
				// Completes a switch that switchEngine could not finish because the texture was
				// not ready yet.
				if (pendingEngineSwitch) {
					pendingEngineSwitch = false;
					((kasPlayer) player).switchEngineOnError(s);
				}
			}
			surfaceReady = true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
				int width, int height) {
			if (playAreaHeight == 0 || playAreaWidth == 0) {
				playAreaWidth = getPlayAreaWidth();
				playAreaHeight = getPlayAreaHeight();
			}
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			surfaceReady = false;
			if (player != null) {
				player.setSurface(null);
			}
			// Returning true lets the system release the texture now that the player has let go of
			// it.
			return true;
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		}

	}

	/**
	 * Moves playback to the new engine after a failure or a missing picture. It recreates the
	 * video view for the new engine and hands the player the new surface. A freshly added
	 * TextureView can have no texture yet, in which case the switch is left to
	 * onSurfaceTextureAvailable.
	 */
	@SuppressLint("NewApi")
	private void switchEngine() {
		if (!paused) {
			Toast.makeText(this, R.string.switch_enginemode,
					Toast.LENGTH_SHORT).show();
		}
		useNewEngine = true;
		startRequested = false;
		createVideoSurface(useNewEngine);
		if (KasGlobalDef.Version.enabled) {
			SurfaceTexture st = ((TextureView) videoView).getSurfaceTexture();
			if (st != null) {
				((kasPlayer) player).switchEngineOnError(new Surface(st));
			} else {
				pendingEngineSwitch = true;
			}
		} else {
			((kasPlayer) player).switchEngineOnError(((SurfaceView) videoView)
					.getHolder());
		}
	}
}
