package com.jalvebex.video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import arcsoft.android.libsubtitle.ARCSubtitle;

import com.arcsoft.MediaPlayer.VideoThumbnailUtils;
import com.arcsoft.scenenavigator.BaseIdentifier;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.AndroidUtil;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.consts.KasXMLParser;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.HistoryDBManager;
import com.jalvebex.video.content.HistoryDBManagerAndroidWrapper;
import com.jalvebex.video.engine.AlbumVideoManager;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.engine.BaseVideoManager;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.engine.Msg;
import com.jalvebex.video.engine.MsgPump;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.OnlineVideoManager;
import com.jalvebex.video.engine.SearchVideoManager;
import com.jalvebex.video.events.EventPower;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IPlayerCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.log.Alog;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.videoparser.IGetVideoSource;
import com.jalvebex.video.videoparser.VideoParser;
import com.jalvebex.video.widget.ArcGalleryEx;
import com.jalvebex.video.widget.FrameDecoder;
import com.jalvebex.video.widget.FramebarAdapter;
import com.jalvebex.video.widget.MarqueeTextView;
import com.jalvebex.video.widget.Subtitle;
import com.jalvebex.video.widget.VerticalSeekBar;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;


public class VideoPlayer extends ExtendActivitys.Normal implements View.OnClickListener,
		View.OnTouchListener, SeekBar.OnSeekBarChangeListener, IMsgCallback,
		IPlayerCallback, IGetVideoSource {
	private static final String logTag = Alog.makeTag("VideoBox-VideoPlayer");
	/**
	 * Static, so it is shared by every instance of this activity; it is set to true once
	 * mIntentReceiver has been registered in onCreate, and onDestroy checks it before
	 * unregistering that receiver.
	 */
	private static boolean bRegistered = false;

	private GestureDetector mygesture;
	private final int m_iProgressMax = 1000;
	private String m_strTitle = "Title";
	private View bottomView = null, topView = null;
	/**
	 * Start position in milliseconds taken from the intent; onVideoReady seeks to it before
	 * starting and clears it to 0 only after a start that did not trigger an engine switch, so a
	 * switched engine still resumes at the same point.
	 */
	private long mResumePlayMilSec = 0;
	private int categoryPosition = 0;
	/**
	 * Duration in milliseconds copied from the video node; for inbox videos a value of 0 is filled
	 * in from the player in onVideoReady and written back to the node.
	 */
	private long m_iTotalTime = 0;
	/**
	 * Text put in the current-time label whenever the progress is reset to the start.
	 */
	private String m_strZeroTime = "00:00:00";
	/**
	 * Starts as the intent data; for online pages it is replaced by an empty URI until the source
	 * is resolved, then by the playlist URL built from the resolved source.
	 */
	private Uri m_uri = null;
	private Window mWindow = null;
	/**
	 * Window attributes kept so the brightness listener can change screenBrightness and reapply
	 * them without fetching the attributes again.
	 */
	private WindowManager.LayoutParams mWp = null;
	private AudioManager mAudioManager = null;
	/**
	 * Milliseconds spent in the foreground, summed in onPause from m_PlayStartTime and reported as
	 * local or online play time in onDestroy.
	 */
	private long m_AccumulatedPlayTime = 0;
	/**
	 * Wall-clock time set in onResume; 0 means no running interval, so onPause adds an interval at
	 * most once.
	 */
	private long m_PlayStartTime = 0;

	/**
	 * Defaults to HTTP; onCreate sets it from the URI scheme, and it decides engine choice,
	 * buffering display and which play statistics are recorded.
	 */
	public VideoFileType m_lUriType = VideoFileType.HTTP;
	/**
	 * Either the system player view or the alternative player view, chosen in onCreate from
	 * mbUseSystem and replaced by switchEngineMode; released and nulled in onDestroy.
	 */
	private BasePlayerView mVideoView = null;
	/**
	 * Mirrors whether the top and bottom bars are shown, as last set by setControlBarVisible; the
	 * single-tap handler toggles on it.
	 */
	private boolean mlanCtrlBarShowing = false;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; only then does onProgressChanged
	 * turn the bar position into a new mSeekPos.
	 */
	private boolean mIsSeekBarTouched = false;
	/**
	 * True when the system player view is in use; set by checkEngine and forced to true by
	 * switchEngineMode.
	 */
	private boolean mbUseSystem = false;
	/**
	 * True when the local file's duration could be read, which enables the timeline button and
	 * thumbnail gallery.
	 */
	private boolean mbNeedLoaclDuration = false;
	private ImageButton m_btnPlayPausel = null;
	private ImageButton m_btnTimeline = null;
	private ImageButton m_btnShare = null, m_btnDownload = null;
	private ImageButton m_btnResume = null;
	public boolean isResumed = false;
	private ImageButton m_btnExpand = null;
	/**
	 * One of VP_FULL_SCREEN, VP_PROPER_SCREEN or VP_ORG_SCREEN; onCreate starts it at
	 * VP_PROPER_SCREEN and the expand button cycles it.
	 */
	private int m_iScreenMode = 0;
	private MarqueeTextView m_tvTitle = null;
	private ProgressBar m_ProgressBar = null;
	private TextView m_tvTime = null, m_tvCurTime = null, m_tvSeekTime = null, m_tvSeekRelativeTime = null;
	/**
	 * Last playback position in milliseconds seen by the progress refresh; reset to 0 on
	 * completion and saved to the history database in onDestroy.
	 */
	private long m_iLastProgressIndex = 0;
	/**
	 * True while a stream address is being resolved; onMessage handles source replies only while
	 * it is set, and onResume and the replay buttons do not call preparePlayer while it is set.
	 */
	public boolean m_bGetVideoSource = false;
	/**
	 * Handle returned by the message pump registration, used to unregister this activity in
	 * onDestroy.
	 */
	protected String engineHandle = null;

	/**
	 * Size of the root view in pixels, read once in onSurfaceReady while still zero; used for the
	 * video layout, the touch zones, the buffering indicator and the timeline width.
	 */
	public int m_iScreemHight_L = 0, m_iScreemWidth_L = 0;
	/**
	 * Left fifth of the screen, in screen coordinates, where a vertical drag changes the volume;
	 * built in initTouchRects.
	 */
	private Rect mVolumeRect = null;
	/**
	 * Right fifth of the screen, where a vertical drag changes the brightness.
	 */
	private Rect mBrightnessRect = null;

	/**
	 * Target of a progress-bar seek in milliseconds; set when tracking starts, updated while
	 * dragging and passed to seekTo when tracking stops.
	 */
	private long mSeekPos = 0;
	/**
	 * True while the thumbnail timeline replaces the normal bottom bar; also tells the progress
	 * refresh which of the two to update.
	 */
	private boolean timelineShowing = false;
	/**
	 * Progress value and touch flag of the previous onProgressChanged call, kept so repeated
	 * identical callbacks are ignored.
	 */
	private int mPrevSeekProgress = 0;
	private boolean mPrevFromTouch = false;
	/**
	 * Previous buffering percentage, so OnBuffering redraws the secondary progress only when the
	 * value changes.
	 */
	private int mPrevBufferProgress = 0;
	private Animation topcome = null;
	private Animation topgo = null;
	private Animation bottomcome = null;
	private Animation bottomgo = null;
	/**
	 * Set when the user pauses and cleared when the user starts; while set, seeking, resuming the
	 * activity and onVideoReady do not restart playback by themselves.
	 */
	private boolean m_bUserPause = false;
	/**
	 * True from preparePlayer until onVideoReady or switchEngineMode clears it; stops a second
	 * VP_AUTO_START_PLAY from being posted for the same preparation.
	 */
	private boolean m_bPlayRequested = false;
	/**
	 * True once onVideoReady has run in the foreground; cleared on completion or when onVideoReady
	 * runs while paused, so onResume knows whether to start or prepare again.
	 */
	private boolean m_bPlayerReady = false;
	/**
	 * Whether the buffering indicator is currently shown; setBufferingVisible changes views only
	 * when the requested state differs.
	 */
	private boolean m_bBufferingShow = false;
	/**
	 * Page number from the intent; decides which manager supplies the video node, which buttons
	 * are shown and how sources are resolved.
	 */
	private int m_iPageNum = 0;
	/**
	 * Index of the video in the manager for the current page; negative values are handled on the
	 * album summary path.
	 */
	private int m_iVideoPos = 0;
	private EventPower m_EventPower = null;
	/**
	 * True between onPause and onResume; onVideoReady checks it so a preparation that completes in
	 * the background does not start playback.
	 */
	private boolean m_bPaused = false;
	/**
	 * Set on completion and cleared by preparePlayer; onResume and the screen-off handler use it
	 * to avoid restarting or pausing a finished video.
	 */
	private boolean m_bCompleted = false;
	/**
	 * Last value reported by onSurfaceReady; VP_AUTO_START_PLAY keeps polling until it is true.
	 */
	private boolean m_isSurfaceReady = false;
	/**
	 * Chooses what completion does: reset the controls and stay, or finish the activity.
	 */
	private boolean mbClearOnComplete = true;

	/**
	 * Decoder for timeline thumbnails, opened once on the local file path in setupTimeline and
	 * released in onDestroy.
	 */
	private FrameDecoder mFrameDecoder = null;
	private FramebarAdapter mFramebarAdapter = null;
	/**
	 * True while the thumbnail gallery is being dragged; the progress refresh does not move the
	 * gallery during a drag.
	 */
	private boolean mIsScrubbing = false;
	/**
	 * Whether playback was running when a gallery drag began, so the drag end resumes only in that
	 * case.
	 */
	private boolean mWasPlayingWhenScrubStarted = false;
	/**
	 * Latest position reported by the gallery drag in milliseconds; it is the seek target when the
	 * drag ends.
	 */
	private int mScrubRelativeMilSec = 0;
	/**
	 * Playback position when a drag started, used to show how far the drag has moved from it.
	 */
	private long mScrubStartMilSec = 0;
	/**
	 * Set once onVideoReady runs; only then does finish return the "updatebutton" result and
	 * onDestroy save history.
	 */
	private boolean bHaveShowVideo = false;

	/**
	 * Video id from the album intent extras; when non-zero it selects the album node, otherwise
	 * the first album node is used.
	 */
	private int m_iAlbumId = 0;

	static {
		// Loads the subtitle library once, when the class is initialised, before any Subtitle can
		// be created in onCreate.
		ARCSubtitle.LoadLibrary();
	}
	/**
	 * Created only for file and content URIs when subtitles are enabled; updated from the progress
	 * refresh and released in onDestroy.
	 */
	private Subtitle m_mSubtitle = null;

	public VideoPlayer() {
	}

	/**
	 * Sizes the video surface for the current screen mode: proper mode fits the video inside the
	 * screen keeping its aspect ratio, original mode keeps the native size if it fits and
	 * otherwise fits it, and any other mode fills the screen. Example with a 1280x720 screen and a
	 * 640x480 video: 1280*480/640 = 960 is more than 720, so fit_width = 720*640/480 = 960, giving
	 * a 960x720 surface in proper mode, 640x480 in original mode and 1280x720 in full mode.
	 */
	@Override
	public void SetVideoViewLayout() {
		Alog.debug(logTag, ">>>>>>>>>SetVideoViewLayout<<<<<<<<<<<<<<<<");
		if (null == mVideoView) {
			return;
		}
		if (null == mVideoView.getSurfaceView()){
			return;
		}
		int comp_width = 0;
		int comp_height = 0;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getSurfaceView()
				.getLayoutParams();
		comp_width = mVideoView.getVideoWidth();
		comp_height = mVideoView.getVideoHeight();
		// The placeholder image is shown while the player reports no video width and hidden once a
		// width is known; visibility is changed only when it differs.
		if (comp_width <= 0) {
			if (findViewById(R.id.AppImageView).getVisibility() != View.VISIBLE) {
				findViewById(R.id.AppImageView).setVisibility(View.VISIBLE);
			}
		} else {
			if (findViewById(R.id.AppImageView).getVisibility() != View.GONE) {
				findViewById(R.id.AppImageView).setVisibility(View.GONE);
			}
		}
		Alog.info(logTag, String.format(
				"width = %d,height = %d;m_iScreemWidth_L=%d, m_iScreemHight_L=%d", comp_width, comp_height,
				m_iScreemWidth_L, m_iScreemHight_L));
		int surface_width = m_iScreemWidth_L;
		int surface_height = m_iScreemHight_L;
		// Without a known video size the screen size is used instead, so the ratio arithmetic
		// below divides by non-zero values whenever the screen size is known.
		if (comp_width <= 0 || comp_height <= 0) {
			comp_width = m_iScreemWidth_L;
			comp_height = m_iScreemHight_L;
		}
		if (m_iScreenMode == VP_PROPER_SCREEN) {
			// Both sizes are zero only before the root view has been measured; the surface is then
			// given a 0x0 size rather than dividing by zero.
			if (0 == comp_width || 0 == comp_height) {
				surface_width = 0;
				surface_height = 0;
			} else if (surface_width * comp_height / comp_width > surface_height) {
				int fit_width = surface_height * comp_width / comp_height;
				if (fit_width > surface_width) {
					surface_height = comp_height * surface_width / comp_width;
				} else {
					surface_width = fit_width;
				}
			} else {
				int fit_height = surface_width * comp_height / comp_width;
				if (fit_height > surface_height) {
					surface_width = comp_width * surface_height / comp_height;
				} else {
					surface_height = fit_height;
				}
			}
			layoutParams.height = surface_height;
			layoutParams.width = surface_width;
		} else if (m_iScreenMode == VP_ORG_SCREEN) {
			// A video no larger than the screen keeps its native pixel size in original mode;
			// larger ones are shrunk with the same fit as proper mode.
			if (comp_width <= surface_width && comp_height <= surface_height) {
				layoutParams.height = comp_height;
				layoutParams.width = comp_width;
			} else {
				if (surface_width * comp_height / comp_width > surface_height) {
					int fit_width = surface_height * comp_width / comp_height;
					if (fit_width > surface_width) {
						surface_height = comp_height * surface_width / comp_width;
					} else {
						surface_width = fit_width;
					}
				} else {
					int fit_height = surface_width * comp_height / comp_width;
					if (fit_height > surface_height) {
						surface_width = comp_width * surface_height / comp_height;
					} else {
						surface_height = fit_height;
					}
				}
				layoutParams.height = surface_height;
				layoutParams.width = surface_width;
			}
		} else {
			layoutParams.height = m_iScreemHight_L;
			layoutParams.width = m_iScreemWidth_L;
		}
		// Only the VideoView implementation takes an explicit display rectangle, matched to the
		// new layout size starting at the top-left corner.
		if (mVideoView instanceof VideoView) {
			((VideoView) mVideoView).setDisplayRect(0, 0, layoutParams.width,
					layoutParams.height);
		}

		mVideoView.setLayoutParams(layoutParams);
	}

	@Override
	public void OnBuffering(int iPer) {
		if (mPrevBufferProgress != iPer) {

			mPrevBufferProgress = iPer;
			Alog.info(logTag, "OnBufferingback:" + mPrevBufferProgress);

			setBufferProgress(iPer);
		}

	}

	@Override
	public void OnCompletePlayback() {
		Alog.debug(logTag, "-----OnCompletePlayback");
		m_bPlayerReady = false;
		m_bCompleted = true;
		// Resetting the last position means the history saved in onDestroy records the start of
		// the video after it has finished.
		m_iLastProgressIndex = 0;
        if (Inst.getInstance().config.showSubtitle && null != m_mSubtitle){
            m_mSubtitle.reset();
        }
		if (mbClearOnComplete) {
			setBufferProgress(0);
			if (null != m_ProgressBar) {
				Alog.verbose(logTag, "m_ProgressBar set progress 0 ");
				m_ProgressBar.setProgress(0);
				m_ProgressBar.setSecondaryProgress(0);
				m_ProgressBar.setEnabled(false);
				if (null != mVideoView && null != m_tvCurTime)
					m_tvCurTime.setText(m_strZeroTime);
			}
			if (null != mFramebarAdapter) {
				Alog.verbose(logTag, "m_seekBar set progress 0 ");
				mFramebarAdapter.setCurrentPosition(0);
				ArcGalleryEx gallery = (ArcGalleryEx)findViewById(R.id.Gallery_TimeLine);
				if (null != gallery){
				    gallery.setEnabled(false);
				}
			}
			// The refresh loop and auto-hide are cancelled so the bars stay visible with the play
			// and resume buttons while the video is finished.
			if (null != mHandler) {
				mHandler.removeMessages(REFRESH_PROGRESS_BAR);
				mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
				setControlBarVisible(true);
			}

			if (null != mVideoView)
				mVideoView.stopPlayback();
            updatePlayButton(false,true);
		} else {
			finish();
		}
	}
	
	/**
	 * Clamps a 0..100 percentage and scales it to the music stream's volume steps with integer
	 * division; with 15 steps, 50 gives 15*50/100 = 7.
	 */
	private int percentToVolumeIndex(int percent) {
		if (percent <= 0) {
			percent = 0;
		} else if (percent >= 100) {
			percent = 100;
		}

		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int index = max * percent / 100;

		Alog.debug(logTag, "progress:" + percent + " index:" + index);

		return index;
	}
	/**
	 * Swaps the volume panel icon between muted and normal.
	 */
	private void setMuteIcon(boolean mute) {
		if (mute) {
			findViewById(R.id.flag_volumn).setBackgroundResource(
					R.drawable.mute);
		} else {
			findViewById(R.id.flag_volumn).setBackgroundResource(
					R.drawable.volumn);
		}
	}

	/**
	 * Applies changes of the volume slider, read as a percentage, to the music stream and updates
	 * the mute icon; it is created in onCreate after mAudioManager is set, which its max field
	 * needs at construction.
	 */
	class VloumnOnSeekBarChangeListener implements
			VerticalSeekBar.OnSeekBarChangeListener {

		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress,
				boolean fromUser) {
			Alog.debug(logTag, "V_MAX:" + max + " progress:" + progress);

			// Flag 0 changes the stream volume without showing the system volume panel.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percentToVolumeIndex(progress), 0);

			setMuteIcon(progress <= 0);
		}

		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
		}

	}

	/**
	 * Turns the brightness slider position into a window brightness fraction, saves it, and
	 * applies it to this window only.
	 */
	class BrightnessOnSeekBarChangeListener implements VerticalSeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
            // Forcing the maximum to 100 on every change keeps progress as a percentage.
            seekBar.setMax(100);
            Alog.error(logTag, "progress:" + progress);
            float current = progress / 100.0f;
            Alog.error(logTag, "current"+current);
            // Brightness is floored at 0.2 so the screen stays visible; a progress of 10 gives
            // 0.1, which is raised to 0.2 before saving and applying.
            if (current < 0.2) {
                current = 0.2f;
            }
            AndroidUtil.saveBrightness(getApplicationContext(), current);
            mWp.screenBrightness = current;
            mWindow.setAttributes(mWp);
        }

        @Override
        public void onStartTrackingTouch(VerticalSeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(VerticalSeekBar seekBar) {
        }
	}

	@Override
	public void OnErrorAppeared(Global.VideoPlayerError error) {
		Alog.error(logTag, "OnErrorAppeared");
		if (error == Global.VideoPlayerError.EXCEPTION_ERROR) {

			if (!mbUseSystem && m_lUriType == VideoFileType.NORMAL) {
				if (mHandler != null)
				{
					// Removing any pending switch first means several errors in a row cause one
					// switch; the early return also leaves the buffering indicator as it is while
					// the new engine starts.
					mHandler.removeMessages(VP_SWITCH_ENGINEMODE);
					mHandler.sendEmptyMessage(VP_SWITCH_ENGINEMODE);
				}
				return;
			} else
				showErrorDialog(
						getString(R.string.str_videoplayer_cannot_play_title),
						getString(R.string.str_videoplayer_cannot_play_content));

		} else if (error == Global.VideoPlayerError.NETWORK_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_network_error));
		} else if (error == Global.VideoPlayerError.STORAGE_UNENOUGH_ERROR) {
			showErrorDialog(
					getString(R.string.app_name),
					getString(R.string.str_storage_unenough_for_buffer));

		} else if (error == Global.VideoPlayerError.STREAMING_TIMEOUT_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_streaming_timeout));
		} else if (error == Global.VideoPlayerError.UNSUPPORT_FILE_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_unsupport_file));
		} else if (error == Global.VideoPlayerError.GETVIDEOSOURCE_ERROR) {
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_getvideosource_failed));
		} else if (error == Global.VideoPlayerError.STREAMING_SERVER_ERROR)
			showErrorDialog(getString(R.string.app_name),
					getString(R.string.str_streaming_server_error));
		// Runs for every error that reaches a dialog, so the loading indicator does not stay
		// behind it.
		setBufferingVisible(false);

	}

	/**
	 * Shows a dialog that cannot be cancelled with back; pressing OK dismisses it and closes the
	 * activity.
	 */
	private void showErrorDialog(String title, String message) {
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.str_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();
								VideoPlayer.this.finish();
							}

						}).create().show();
	}


	/**
	 * Milliseconds before the control bars hide after the last interaction.
	 */
	private static int controlbarDelay = 5000;
	/**
	 * Milliseconds between battery and clock refreshes while the bars are shown.
	 */
	private static int refreshIconDelay = 30000;

	/**
	 * Looks up a download task for the current video by its save path and sets the download button
	 * icon: no task is idle, a task whose node has non-empty taskInfo is downloading, any other
	 * task is waiting; returns true in every case.
	 */
	private boolean setDownloadStatusBtn() {
		Alog.debug(logTag, "setDownloadStatusBtn\ufffd\ufffd" + (videoManager == null));
		DownloadStatus status = DownloadStatus.DOWNLOAD_STATUS_IDLE;
		VideoNode node = null;
		if (null != currentVideo) {
			// Needs videoManager whenever currentVideo is set, which onCreate ensures on the paths
			// that set both.
			ITask task = videoManager.getTask(
					AndroidUtil.getVideoSavePath(currentVideo.id),
					ITask.TASK_TYPE.DOWNLOAD);
			if (null != task) {

				node = task.getNode();
				if (node.taskInfo != null
						&& node.taskInfo.length() > 0)
					status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
				else
					status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
			}
		}

		if (null != m_btnDownload) {
			if (status == DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING)
				m_btnDownload
						.setImageResource(R.drawable.btn_vp_cancel_normal);
			else if (status == DownloadStatus.DOWNLOAD_STATUS_WAITING)
				m_btnDownload
						.setImageResource(R.drawable.btn_vp_download_pressed);
			else if (status == DownloadStatus.DOWNLOAD_STATUS_IDLE) {
				m_btnDownload
						.setImageResource(R.drawable.btn_vp_download_normal);
			}
		}

		return true;
	}

	protected enum LoadRelativeStatus {
		RELATIVE_VIDEOS_NOTLOADED, RELATIVE_VIDEOS_LOADING, RELATIVE_VIDEOS_LOADED
	}

	/**
	 * Download state of the current video as derived from its task, used for the download button
	 * icon and action.
	 */
	protected enum DownloadStatus {
		DOWNLOAD_STATUS_IDLE, DOWNLOAD_STATUS_WAITING, DOWNLOAD_STATUS_DOWNLOADING
	}

	/**
	 * Manager chosen by page number in onCreate; it supplies download tasks and starts or cancels
	 * downloads.
	 */
	private BaseVideoManager videoManager = null;
	/**
	 * Node of the video being played; for online pages its page URI and server fields are used to
	 * resolve the stream, and it is saved to history on destroy.
	 */
	private VideoNode currentVideo = null;

	/**
	 * Handles presses on the control buttons: ACTION_DOWN shows the pressed icon and for play and
	 * timeline also toggles state, ACTION_UP performs or settles the action. Returning true for
	 * ACTION_DOWN makes the view deliver the matching ACTION_UP to this listener.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		switch (arg0.getId()) {
		case R.id.but_play_pausel:
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			    int res = -1;
				if (mVideoView.isPlaying()) {
					res = R.drawable.btn_pause_down;
					pausePlayback(true);
				} else {
                    // A finished video is replayed by preparing again, with the loading indicator
                    // for HTTP sources; it is not prepared while a stream address is still being
                    // resolved.
                    if (mVideoView.isCompleted())
                    {
                        Alog.error(logTag, "replay this video...");
                        if (m_lUriType == VideoFileType.HTTP)
                            setBufferingVisible(true);
                        if (!m_bGetVideoSource)
                            preparePlayer();
                    } else
                        startPlayback(true);
                    res = R.drawable.btn_play_down;
				}
				if (-1 != res) {
					m_btnPlayPausel.setImageResource(res);
				}
            } else if (MotionEvent.ACTION_UP == arg1.getAction()) {
                if (mVideoView.isPlaying()) {
                    updatePlayButton(true, false);
                } else if (mVideoView.isCompleted()) {
					updatePlayButton(false, false);
				} else if (!m_bBufferingShow) {
                    updatePlayButton(false, true);
                } else {
                    updatePlayButton(false, false);
                }
			}
			break;
		case R.id.btn_timeline:
		{
			int res = -1;
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				if (!timelineShowing) {
				    res = R.drawable.timeline_push;
					Alog.info(logTag, "R.drawable.timeline");
				} else {
				    res = R.drawable.timeline;
					Alog.info(logTag, "R.drawable.timeline_push");
				}
				// The flag flips on press; the bar swap waits for release so a cancelled press
				// leaves the layout unchanged.
				timelineShowing = !timelineShowing;
			} else if (MotionEvent.ACTION_UP == arg1.getAction()) {
			    setBottomBarMode(timelineShowing);
				Alog.info(logTag, "ShowTimeline");
			}
			// Any timeline press shows the bars and restarts the auto-hide timer.
			setControlBarVisible(true);
			if (null != mHandler)
			{	
				mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
				mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
			}
			if (-1 != res) {
				m_btnTimeline.setImageResource(res);
			}
		}
			break;
		case R.id.btn_share:
			if (MotionEvent.ACTION_DOWN == arg1.getAction())
				m_btnShare.setImageResource(R.drawable.btn_share_pressed);
			else if (MotionEvent.ACTION_UP == arg1.getAction()) {
				m_btnShare.setImageResource(R.drawable.btn_share_normal);
				VideoNode node = null;
				// The node to share comes from the manager of the current page; for my-video pages
				// no node is found, so sharing reports failure.
				switch (m_iPageNum) {
				case CategoryPage:
					node = OnlineVideoManager.getInstance().getNode(
							m_iVideoPos);
					break;
				case FROM_INBOX_VIDEO:
					node = InBoxVideoManager.getInstance()
							.getNode(m_iVideoPos);
					break;
				case VP_SEARCH_VIDEO:
					node = SearchVideoManager.getInstance()
							.getNode(m_iVideoPos);
					break;
				case VP_ALBUM_VIDEO_SUMMARY:
					node = currentVideo;
					break;
				default:
					break;
				}
				String url = null;
				String title = null;
				if (null != node) {
					title = node.title;
					url = node.webUri;
				}
				// Sharing needs both a title and a web URI; if either is missing the user gets a
				// failure toast.
				if (null == url || null == title)
					Toast.makeText(this, R.string.str_share_failed,
							Toast.LENGTH_LONG).show();
				else
					AndroidUtil.shareVideo(this, title, url);
			}
			break;
		case R.id.btn_play_expand:
			ImageButton ib = (ImageButton) arg0;
			// The pressed icon shows the mode the next release switches to; releases cycle full to
			// original, proper to full, and original to proper.
			if (MotionEvent.ACTION_DOWN == arg1.getAction()) {
				if (getScreenMode() == VP_FULL_SCREEN)
					ib.setImageResource(R.drawable.btn_org_l);
				else if (getScreenMode() == VP_PROPER_SCREEN)
					ib.setImageResource(R.drawable.btn_expand_l);
				else if (getScreenMode() == VP_ORG_SCREEN)
					ib.setImageResource(R.drawable.btn_shrink_l);
			} else if (MotionEvent.ACTION_UP == arg1.getAction()) {
				if (getScreenMode() == VP_FULL_SCREEN) {
					m_iScreenMode = VP_ORG_SCREEN;
					SetVideoViewLayout();
					ib.setImageResource(R.drawable.btn_org_n);
				} else if (getScreenMode() == VP_PROPER_SCREEN) {
					m_iScreenMode = VP_FULL_SCREEN;
					SetVideoViewLayout();
					ib.setImageResource(R.drawable.btn_expand_n);
				} else if (getScreenMode() == VP_ORG_SCREEN) {
					m_iScreenMode = VP_PROPER_SCREEN;
					SetVideoViewLayout();
					ib.setImageResource(R.drawable.btn_shrink_n);
				}
			}
			break;
		case R.id.resumebutton:
			if (MotionEvent.ACTION_DOWN == arg1.getAction()) {
				m_btnResume.setBackgroundResource(R.drawable.resume_down);
			} else if (MotionEvent.ACTION_UP == arg1.getAction()) {
                if (mVideoView.isCompleted())
                {
                    Alog.error(logTag, "replay this video...");
                    if (m_lUriType == VideoFileType.HTTP)
                        setBufferingVisible(true);
                    if (!m_bGetVideoSource)
                        preparePlayer();
                } else
                    startPlayback(true);
			}
			break;
		case R.id.btn_download:
			Alog.debug(logTag, "btn_download");
			// The download state is recomputed here in the same way as in setDownloadStatusBtn, so
			// the icon and action follow the current task list.
			DownloadStatus status = DownloadStatus.DOWNLOAD_STATUS_IDLE;
			ITask task = null;
			VideoNode node = null;
			if (null != currentVideo) {
				task = videoManager.getTask(
						AndroidUtil.getVideoSavePath(currentVideo.id),
						ITask.TASK_TYPE.DOWNLOAD);

				if (null != task) {

					node = task.getNode();
					if (node.taskInfo != null && node.taskInfo.length() > 0)
						status = DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING;
					else
						status = DownloadStatus.DOWNLOAD_STATUS_WAITING;
				}
			} else {
				Alog.error(logTag, "node == null");
			}

			ib = (ImageButton) arg0;

			if (MotionEvent.ACTION_DOWN == arg1.getAction()) {
				if (DownloadStatus.DOWNLOAD_STATUS_IDLE == status)
					ib.setImageResource(R.drawable.btn_vp_download_pressed);
				else if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == status)
					ib.setImageResource(R.drawable.btn_vp_cancel_download_pressed);
			} else if (MotionEvent.ACTION_UP == arg1.getAction()) {

				// Releasing while downloading cancels the task; releasing while idle starts the
				// checked download; a waiting task is left alone.
				if (DownloadStatus.DOWNLOAD_STATUS_DOWNLOADING == status) {
					videoManager.cancelTask(task);
					ib.setImageResource(R.drawable.btn_vp_download_normal);
				} else if (DownloadStatus.DOWNLOAD_STATUS_IDLE == status)
					checkAndDownload(m_iVideoPos);
			}

			// While playing, the auto-hide timer restarts so the bars stay up after a download
			// press.
			if (mVideoView.isPlaying())
			{
				if (null != mHandler) {
					mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
					mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR,
							controlbarDelay);
				}
			}
			break;
		default:
			break;
		}
		if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		} else
			return false;
	}

	private int getScreenMode() {
		return m_iScreenMode;
	}

	// layout modes of the video surface
	private static final int VP_FULL_SCREEN = 0;
	private static final int VP_PROPER_SCREEN = 1;
	private static final int VP_ORG_SCREEN = 2;

	/**
	 * Page numbers passed in the intent extra "com.jalvebex.video.pagenumber": 0 for a plain URI, 1
	 * category, 2 my videos, 3 inbox, 7 search, 8 album summary.
	 */
	private static final int CategoryPage = 1;

	private static final int LOGIN_REQUEST_AS_FAV = 103;
	private static final int LOGIN_REQUEST_BY_SHAREVIDEO = 113;

	/**
	 * Starts a download of the current video: a logged-out user is sent to login with
	 * LOGIN_REQUEST_AS_FAV (onMessage calls this again after success) and -1 is returned;
	 * otherwise a copy of the node, with a site name when a page URI exists, is queued, after a
	 * confirmation if the inbox already has a record for the same page URI.
	 */
	private int downloadEx(int iPos) {
		Alog.debug(logTag, "downloadEx->" + iPos);
		LoginManager login = LoginManager.getInstance();
		if (null != login && !login.isLogin()) {
			login.showLogin(false, LOGIN_REQUEST_AS_FAV);
			return -1;
		}

		if (null != currentVideo) {
			// A copy is queued so setting siteName does not change the node being played.
			VideoNode node = new VideoNode(currentVideo);

			node.siteName = "";
			if (currentVideo.pageUri != null) {
				node.siteName = AndroidUtil
						.getWebSiteDisplayName(currentVideo.sdiOnServer);
			}
			int record_id = InBoxVideoManager.getInstance()
					.queryIdByPath(currentVideo.pageUri);
			if (record_id > 0) {
				showDuplicateDownloadDialog(node);
			} else {
				videoManager.download(node);
			}
		}

		return 0;
	}

	/**
	 * Checks storage and network before downloadEx: without a storage card a warning is shown and
	 * -1 returned; on mobile data with the prompt enabled a confirmation is shown and -1 returned,
	 * and its OK disables the prompt, saves the setting and then downloads. Otherwise downloadEx
	 * runs and 0 is returned.
	 */
	private int checkAndDownload(final int iPos) {
		Alog.info(logTag, "download" + iPos);
		if (!Inst.getInstance().config.sdcardAvailable) {
			new AlertDialog.Builder(VideoPlayer.this)
					.setTitle(R.string.str_dialog_warning_title)
					.setMessage(R.string.str_insert_sdcard)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_btnDownload
											.setImageResource(R.drawable.btn_vp_download_normal);
								}
							}).show();
			return -1;
		}
		if (Inst.getInstance().config.promptMobileNetwork
				&& !Inst.getInstance().config.wifiConnected
				&& Inst.getInstance().config.mobileConnected) {
			new AlertDialog.Builder(VideoPlayer.this)
					.setCancelable(false)
					.setIcon(R.drawable.alert_dialog_icon)
					.setTitle(getString(R.string.app_name))
					.setMessage(getString(R.string.str_open_3G_connection))
					.setPositiveButton(R.string.str_ok,

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

							// Accepting once turns the mobile-network prompt off in the saved
							// settings, so later downloads go ahead without asking.
							Inst.getInstance().config.promptMobileNetwork = false;
							SettingConfig.getInstance().save();
							downloadEx(iPos);
						}

					})
					.setNegativeButton(R.string.str_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									m_btnDownload
											.setImageResource(R.drawable.btn_vp_download_normal);
								}

							}).create().show();
			return -1;
		}

		downloadEx(iPos);
		return 0;

	}

	/**
	 * Asks before downloading a video that already has an inbox record; OK queues the given node
	 * copy, cancel only restores the download icon.
	 */
	private void showDuplicateDownloadDialog(final VideoNode node) {
		new AlertDialog.Builder(this)
				.setTitle(getText(R.string.str_dialog_warning_title))
				.setMessage(R.string.str_double_download_check)
				.setPositiveButton(R.string.alert_dialog_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								videoManager.download(node);
							}

						})
				.setNegativeButton(R.string.alert_dialog_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								m_btnDownload
										.setImageResource(R.drawable.btn_vp_download_normal);
							}

						}).show();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		Alog.info(logTag, "onStartTrackingTouch");
		mIsSeekBarTouched = true;
		if (null != mHandler) {
			mScrubStartMilSec = mVideoView.getCurrentPosition();
			mSeekPos = mScrubStartMilSec;
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
			m_tvSeekTime.setVisibility(View.VISIBLE);
			m_tvSeekRelativeTime.setVisibility(View.VISIBLE);
			setControlBarVisible(true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar arg0, int iProgress, boolean fromTouch) {
		if (null == mVideoView)
			return;
		Alog.info(logTag, "onProgressChanged, prePro=" + mPrevSeekProgress + ", nowPro="
				+ iProgress + ", preTouch=" + mPrevFromTouch + ", nowTouch=" + fromTouch);
		// Calls with the same progress and touch flag as the previous one are ignored.
		if (mPrevSeekProgress != iProgress || mPrevFromTouch != fromTouch) {
			Alog.info(logTag, "onProgressChanged,fromtouch:" + fromTouch);
			mPrevSeekProgress = iProgress;
			mPrevFromTouch = fromTouch;
			if (fromTouch) {
				if (mIsSeekBarTouched) {
					mSeekPos = mVideoView.getDuration() / 1000
							* iProgress;
				}
				if (null != m_tvCurTime) {
					m_tvCurTime.setText(AndroidUtil
							.formatTime((int) mSeekPos, false));
					m_tvSeekTime.setText(AndroidUtil
							.formatTime((int) mSeekPos, false));
					m_tvSeekRelativeTime.setText(AndroidUtil
							.formatTime((int) mSeekPos - mScrubStartMilSec, true));
				}
				// Pausing with false leaves m_bUserPause alone, so onStopTrackingTouch knows to
				// restart playback.
				if (!m_bUserPause) {
					pausePlayback(false);
				}
			}
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar arg0) {
		Alog.debug(logTag, "onStopTrackingTouch");
		if (null != mHandler) {
			if (mIsSeekBarTouched) {
				mIsSeekBarTouched = false;
			}
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
			mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR,
					controlbarDelay);
			mVideoView.seekTo((int) mSeekPos);
			m_tvSeekTime.setVisibility(View.GONE);
			m_tvSeekRelativeTime.setVisibility(View.GONE);
			updateProgressBar(false);
			if (!m_bUserPause)
				startPlayback(true);
		}
	}

	/**
	 * Message codes handled by mHandler.
	 */
	final private static int VP_HIDE_CONTROL_BAR = 1;
	private static final int REFRESH_PROGRESS_BAR = 2;
	final private static int VP_AUTO_START_PLAY = 3;
	private final static int MSG_SEEK_COMPLETE = 4;
	final private static int VP_SHOW_VOLUME = 5;
	final private static int VP_SHOW_BRIGHTNESS = 6;
	final private static int VP_SWITCH_ENGINEMODE = 7;
	final private static int VP_ONVIDEOREADY = 8;
	final private static int MSG_BATTERY_REFRESH_DELAY = 9;
	/**
	 * These two are page numbers compared with m_iPageNum, not handler messages, even though they
	 * share values with VP_SWITCH_ENGINEMODE and VP_ONVIDEOREADY.
	 */
	final private static int VP_SEARCH_VIDEO = 7;
	final private static int VP_ALBUM_VIDEO_SUMMARY = 8;



	/**
	 * Returns 0 when the root view is missing or not yet laid out.
	 */
	private int getRootViewWidth() {
		View view = findViewById(R.id.video_root_view);
		return (null != view) ? view.getWidth() : 0;
	}

	private int getRootViewHeight() {
		View view = findViewById(R.id.video_root_view);
		return (null != view) ? view.getHeight() : 0;
	}

	/**
	 * Tests the touch point in raw screen coordinates against the volume zone.
	 */
	private boolean isInVolumeRect(MotionEvent event) {
		Alog.debug(logTag, "isInVolumeRect");
		boolean result = false;
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		if (mVolumeRect.contains(rawX, rawY)) {
			Alog.debug(logTag, "isInVolumeRect true");
			result = true;
		} else {
			Alog.debug(logTag, "isInVolumeRect false");
		}
		return result;
	}

	/**
	 * Splits the screen into a volume zone on the left fifth and a brightness zone on the right
	 * fifth; with a width of 1280 they span x 0..256 and 1024..1280, each the full height.
	 */
	private void initTouchRects() {
		int videoWindowWidth = m_iScreemWidth_L;
		int height = m_iScreemHight_L;
		mVolumeRect = new Rect(0, 0, videoWindowWidth / 5, height);
		mBrightnessRect = new Rect(videoWindowWidth * 4 / 5, 0,videoWindowWidth, height);
	}

	private boolean isInBrightnessRect(MotionEvent event) {
		int rawX = (int) event.getRawX();
		int rawY = (int) event.getRawY();
		return mBrightnessRect.contains(rawX, rawY);
	}

	/**
	 * Shows either the normal bottom bar or the timeline bar, then redraws the one now in use.
	 */
	private void setBottomBarMode(boolean showTimelineBar) {
	    RelativeLayout bottomBar = (RelativeLayout)findViewById(R.id.bottombar);
	    RelativeLayout bottombarTimebar = (RelativeLayout)findViewById(R.id.bottombar_timeline);

	    if (null != bottomBar) {
	        bottomBar.setVisibility(showTimelineBar ? View.GONE : View.VISIBLE);
	    }
	    if (null != bottombarTimebar) {
            bottombarTimebar.setVisibility(showTimelineBar ? View.VISIBLE : View.GONE);
        }

        updateProgressBar(showTimelineBar);
	}

	/**
	 * Reads the duration of a my-video file with the thumbnail helper, stores it in the node's
	 * localDuration and returns whether it is positive; other pages, or a missing node, return
	 * false without opening anything.
	 */
	private boolean readLocalDuration() {
		VideoNode node = null;
		if (m_iPageNum == MyPage) {
			node = MyVideoManager.getInstance().getNode(m_iVideoPos);
		}
		String path = "";
		if (null != node)
			path = node.localPath;
		else {
			return false;
		}
		VideoThumbnailUtils retriever = new VideoThumbnailUtils();
		retriever.setConfigFile(Global.pluginPath + "MV2Plugin.ini");
		// A data source failure is only logged, so metadata extraction and release still run
		// afterwards.
		try {
			retriever.setDataSource(path);
		} catch (IOException ioe) {
			Alog.info(logTag, "create thumbnail setDataSource err");
		} catch (Exception e) {
			Alog.error(logTag, "e" + e.toString());
		} catch (java.lang.Error error) {
			Alog.error(logTag, "error:" + error.toString());
		}

		String durationTime = retriever.extractMetadata(3002);
		node.localDuration = AndroidUtil.parseIntSafe(durationTime);
		boolean hasDuration = node.localDuration > 0;
		retriever.release();
		return hasDuration;
	}

	/**
	 * Chooses the engine and timeline support from the URI type: RTSP uses the alternative engine,
	 * HTTP uses the system player, and local files follow the useSystemPlayer setting and get a
	 * timeline only when supported and their duration can be read. onCreate calls this before
	 * picking the view and before updateControls reads mbNeedLoaclDuration.
	 */
	private void checkEngine() {
		Alog.debug(logTag, "checkEngine");

		if (VideoFileType.RTSP == m_lUriType) {
			mbNeedLoaclDuration = false;
			mbUseSystem = false;
		} else if (VideoFileType.HTTP == m_lUriType)
		{
			mbNeedLoaclDuration = false;
			mbUseSystem = true;
		} else {
			if (Inst.getInstance().config.useSystemPlayer) {
                mbUseSystem = true;
            } else {
                mbUseSystem = false;
            }
			if (Global.isTimelineSupported() && readLocalDuration()) {
				mbNeedLoaclDuration = true;
			} else
			{
				mbNeedLoaclDuration = false;
			}
		}

	}

	/**
	 * Source kind decided from the URI scheme in onCreate; unknown schemes count as HTTP.
	 */
	enum VideoFileType {
		NORMAL, HTTP, RTSP
	}

	/**
	 * Builds the thumbnail timeline once per activity, when the local duration is known: it works
	 * out how many thumbnails fit beside the play and expand buttons, opens the frame decoder and
	 * hands both to a new FramebarAdapter; without a local duration it hides the timeline button.
	 */
	public void setupTimeline() {
        if (mbNeedLoaclDuration){
		    if (null == mFramebarAdapter) {
		        m_btnTimeline.setVisibility(View.VISIBLE);

	            Resources res = getResources();
                BitmapDrawable bd = (BitmapDrawable)res.getDrawable(R.drawable.image_content_frame1);
                BitmapDrawable bmmask = (BitmapDrawable)res.getDrawable(R.drawable.image_content_frame_mask1);

                int thumb_width = bd.getIntrinsicWidth();
                int thumb_height = bd.getIntrinsicHeight();

                // Mask sizes are rounded up to even numbers, so 41 becomes 42 while 40 stays 40.
                int mask_width = (bmmask.getIntrinsicWidth()+1)/2*2;
                int mask_height = (bmmask.getIntrinsicHeight()+1)/2*2;

                int total_width = this.m_iScreemWidth_L;

                int nDisplayNum = 30;
                int nPaddingWidth = 0;

                Drawable playBtn  = this.getResources().getDrawable(R.drawable.btn_play);
                int nPlayWidth    = (null != playBtn) ? playBtn.getIntrinsicWidth() : 0;           
                Drawable expandBtn = this.getResources().getDrawable(R.drawable.btn_expand_l);
                int nExpandWidth  = (null != expandBtn) ? expandBtn.getIntrinsicWidth() : 0;
                           
                ImageButton playView = (ImageButton)findViewById(R.id.but_play_pausel);
                int nPlayViewLeftMargin=0, nPlayViewRightMargin = 0;
                if (null != playView){
                    nPlayViewLeftMargin  = ((RelativeLayout.LayoutParams)playView.getLayoutParams()).leftMargin; 
                    nPlayViewRightMargin = ((RelativeLayout.LayoutParams)playView.getLayoutParams()).rightMargin;
                }

                ImageButton expandView = (ImageButton)findViewById(R.id.btn_play_expand);
                int nExpandViewLeftMargin=0, nExpandViewRightMargin = 0;
                if (null != expandView){
                    nExpandViewLeftMargin  = ((RelativeLayout.LayoutParams)expandView.getLayoutParams()).leftMargin; 
                    nExpandViewRightMargin = ((RelativeLayout.LayoutParams)expandView.getLayoutParams()).rightMargin;
                }

                int nSpacing = 0;
                int nBarLeftMargin = 0, nBarRightMargin = 0;
                ArcGalleryEx gallery = (ArcGalleryEx)findViewById(R.id.Gallery_TimeLine);
                if (null != gallery) {
                    nSpacing = gallery.getSpacing();
                    nBarLeftMargin  = ((RelativeLayout.LayoutParams)gallery.getLayoutParams()).leftMargin;
                    nBarRightMargin = ((RelativeLayout.LayoutParams)gallery.getLayoutParams()).rightMargin;
                    nPaddingWidth = gallery.getPaddingLeft()+gallery.getPaddingRight();
                }
                
                // Width taken by everything except the thumbnails: gallery margins and padding
                // plus both buttons with their margins.
                int nOtherWidth = nBarLeftMargin + nBarRightMargin + nPaddingWidth + nPlayWidth + nPlayViewLeftMargin + nPlayViewRightMargin + nExpandWidth + nExpandViewLeftMargin + nExpandViewRightMargin;
                int nFramesWidth = 0;

                // fewer frames and a smaller spacing when 30 thumbnails do not fit the screen
                if (nSpacing * (nDisplayNum - 1) + thumb_width * nDisplayNum + nOtherWidth > total_width) {
                    // Example: thumbnails 40 wide, spacing 4, other width 300, screen 1280:
                    // 116+1200+300 = 1616 exceeds 1280, so the gallery gets 980, holds 980/40 = 24
                    // thumbnails, spacing (980-960)/23 = 0, frames width 960, and 10 pixels of
                    // padding go on each side.
                    int nGalleryWidth = total_width - nOtherWidth;
                    nDisplayNum = nGalleryWidth / thumb_width;

                    nSpacing = (nGalleryWidth - thumb_width * nDisplayNum) / (nDisplayNum - 1);
                    
                    // When 30 thumbnails fit, this block is skipped and a frames width of 0 is
                    // passed to the adapter.
                    nFramesWidth = nDisplayNum * thumb_width + (nDisplayNum - 1) * nSpacing;

                    if (nFramesWidth < nGalleryWidth) {
                        int m = (nGalleryWidth - nFramesWidth) / 2;
                        gallery.setPadding(gallery.getPaddingLeft()+m, gallery.getPaddingTop(), gallery.getPaddingRight()+m, gallery.getPaddingBottom());
                    }
                    gallery.setSpacing(nSpacing);
                }

                if (null == mFrameDecoder) {
                    mFrameDecoder = new FrameDecoder(this);
                    mFrameDecoder.open(m_uri.getPath(), mask_width,mask_height);
                }
                int nTime = mVideoView.getDuration();
               
                mFramebarAdapter = new FramebarAdapter(this, R.id.Gallery_TimeLine, thumb_width, thumb_height, nTime, nFramesWidth);
                mFramebarAdapter.setFrameDecoder(mFrameDecoder);
                mFramebarAdapter.initThumbnails(nDisplayNum, thumb_width, thumb_width, Bitmap.Config.ARGB_8888);
                
                mFramebarAdapter.setOnFramebarListener(mFramebarListener);

                mFramebarAdapter.setFrameCount(nDisplayNum, true);
                
                mFramebarAdapter.setActive(true);
            }
		} else {

			m_btnTimeline.setVisibility(View.GONE);
		}
	}
	
	
    /**
     * Connects gallery drags to playback: a drag start pauses a playing video and shows the seek
     * labels, moves update the labels, and the end seeks to the last reported position and resumes
     * only if playback was running at the start.
     */
    FramebarAdapter.OnFramebarListener mFramebarListener = new FramebarAdapter.OnFramebarListener() {
        
        @Override
        public void onScrubStarted(ArcGalleryEx view) {
            mIsScrubbing = true;
            mScrubRelativeMilSec = 0;
            mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
            
            m_tvSeekTime.setVisibility(View.VISIBLE);
            m_tvSeekRelativeTime.setVisibility(View.VISIBLE);
            mScrubStartMilSec = mVideoView.getCurrentPosition();
            setControlBarVisible(true);

            if (mVideoView != null) {
                mWasPlayingWhenScrubStarted = mVideoView.isPlaying();
                if (mWasPlayingWhenScrubStarted) {
                    pausePlayback(false);
                }
            }
        }

        @Override
        public void onScrubFinished(final ArcGalleryEx gallery) {
            mIsScrubbing = false;
            if (mVideoView != null) {
                mVideoView.seekTo(mScrubRelativeMilSec);
                mScrubRelativeMilSec = 0;

                mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
                mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
            }
            m_tvSeekTime.setVisibility(View.GONE);
            m_tvSeekRelativeTime.setVisibility(View.GONE);
            if (mWasPlayingWhenScrubStarted) {
                mWasPlayingWhenScrubStarted = false;
                startPlayback(false);
            }
        }
        

        @Override
        public void onScrubMoved(ArcGalleryEx view, int relative_ms) {
            // The reported value is used as the absolute seek target and absolute time label, and
            // its difference from the drag origin fills the relative label.
            mScrubRelativeMilSec = relative_ms;
            m_tvSeekTime.setText(AndroidUtil.formatTime(relative_ms, false));
            m_tvSeekRelativeTime.setText(AndroidUtil.formatTime(relative_ms - mScrubStartMilSec, true));
        }

        @Override
        public void onFramebarReady() {
        }
        
        @Override
        public void onPositionSelected(int iMilSecs) {
        }

        @Override
        public void onFramebarReleased() {
        }

        @Override
        public void onFlingStarted(float xvel, float yvel) {
        }

        @Override
        public void onFlingFinished(float xvel, float yvel) {
        }

        @Override
        public void onSceneEntered(BaseIdentifier id) {
        }

        @Override
        public void onSceneLeft(BaseIdentifier id) {
        }

        @Override
        public void onSceneCleared() {
        }

    };

    /**
     * Runs every timed task of the player on the thread that created the activity, so the handlers
     * below can touch views directly; onDestroy clears pending messages and sets it to null, which
     * the null checks elsewhere rely on.
     */
    private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VP_HIDE_CONTROL_BAR:
				// The player view can ask to keep the bars up, in which case the hide is skipped.
				if (mVideoView != null && mVideoView.mKeepControlBar)
					break;
				setControlBarVisible(false);
				break;
			case REFRESH_PROGRESS_BAR:
			    Alog.verbose(logTag, "REFRESH_PROGRESS_BAR");
				// The refresh reschedules itself only while playing, so pausing or completion ends
				// the loop until startPlayback, onBufferingEnd or onVideoReady post it again.
				if (mVideoView.isPlaying()) {
					int iNowProgress = mVideoView.getCurrentPosition();
					if (m_iLastProgressIndex != iNowProgress) {
					    updateProgressBar(timelineShowing);
						m_iLastProgressIndex = iNowProgress;
					}
                    if (Inst.getInstance().config.showSubtitle && null != m_mSubtitle){
						m_mSubtitle.update(iNowProgress);
					}
					// The next refresh is aimed at the next whole second but never sooner than 500
					// ms: at 12300 ms it waits 700, at 12800 ms the 200 is raised to 500.
					int iWait = 1000 - iNowProgress % 1000;
					sendEmptyMessageDelayed(REFRESH_PROGRESS_BAR, iWait < 500 ? 500 : iWait);
				}
				break;
			case VP_AUTO_START_PLAY:
				// Preparation waits for the surface; until onSurfaceReady reports it, this message
				// repeats every 200 ms.
				if (m_isSurfaceReady) {
					mVideoView.setVideoURI(m_uri);
					mVideoView.prepare();
					break;
				}
				// the surface is not ready yet, check again shortly
				if (mbUseSystem && mVideoView.getSurfaceView().getVisibility() != View.VISIBLE) {
					mVideoView.getSurfaceView().setVisibility(View.VISIBLE);
				}
				if (null != mHandler) {
					sendEmptyMessageDelayed(VP_AUTO_START_PLAY, 200);
				}
				break;
			// Despite the name, setVolumeVisible(true) hides the volume panel, so these two
			// messages hide the panels after a delay.
			case VP_SHOW_VOLUME: {
				setVolumeVisible(true);
			}
				break;
			case VP_SHOW_BRIGHTNESS: {
				setBrightnessVisible(true);
			}
				break;
			case VP_SWITCH_ENGINEMODE: {
				switchEngineMode();
			}
				break;
			case VP_ONVIDEOREADY:
                onVideoReady();
				break;
            // Repeats every 30 seconds; it is removed when the bars hide, so the battery and clock
            // update only while they are visible.
            case MSG_BATTERY_REFRESH_DELAY: {
                updateBatteryInfo();
                sendEmptyMessageDelayed(MSG_BATTERY_REFRESH_DELAY, refreshIconDelay);
            }
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Tears down the alternative engine and restarts preparation on the system player view;
	 * m_bPlayRequested is cleared first, otherwise preparePlayer would ignore the new request.
	 */
	private void switchEngineMode() {
		Toast.makeText(this, R.string.switch_enginemode,
				Toast.LENGTH_SHORT).show();
		
		mVideoView.stopPlayback();
		mVideoView.getSurfaceView().setVisibility(View.GONE);
		mVideoView.release();

		mVideoView = null;
		mbUseSystem = true;
		mVideoView = (BasePlayerView) findViewById(R.id.surfaceVideoView);
		mVideoView.setPlayerCallback((IPlayerCallback) this);
		mVideoView.getSurfaceView().setVisibility(View.VISIBLE);
		m_bPlayRequested = false;
		preparePlayer();
	}

	private static final int FROM_MY_VIDEO = 2;
	private static final int FROM_INBOX_VIDEO = 3;
	private static final int MyPage = FROM_MY_VIDEO;
	
	/**
	 * Shared by all four bar animations: the end of a hide animation hides both bars and stops the
	 * battery refresh, the end of any other shows both bars and starts it.
	 */
	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationEnd(Animation animation) {
			Alog.debug(logTag, "onAnimationEnd");
			if (animation.equals(bottomgo)
					|| animation.equals(topgo)) {
				Alog.info(logTag, "Animation  gone "+mlanCtrlBarShowing+"->false");
				mHandler.removeMessages(MSG_BATTERY_REFRESH_DELAY);
				bottomView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
			} else {
				Alog.info(logTag, "Animation  come "+mlanCtrlBarShowing+"->true");
				mHandler.sendEmptyMessage(MSG_BATTERY_REFRESH_DELAY);
			    bottomView.setVisibility(View.VISIBLE);
                topView.setVisibility(View.VISIBLE);
            }
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Alog.debug(logTag, "onAnimationStart");
		}
	};

	/**
	 * Binds the control views, loads the bar animations and attaches the touch and seek listeners;
	 * it must run after checkEngine, because the timeline button follows mbNeedLoaclDuration.
	 */
	private void updateControls() {
		Alog.debug(logTag, "resetControlBar");
		bottomView = findViewById(R.id.bottomview);
		topView = findViewById(R.id.topview);
		topcome = AnimationUtils.loadAnimation(this, R.anim.topcome);
		topgo = AnimationUtils.loadAnimation(this, R.anim.topgo);
		bottomcome = AnimationUtils.loadAnimation(this, R.anim.bottomcome);
		bottomgo = AnimationUtils.loadAnimation(this, R.anim.bottomgo);
		topcome.setAnimationListener(animationListener);
		topgo.setAnimationListener(animationListener);
		bottomcome.setAnimationListener(animationListener);
		bottomgo.setAnimationListener(animationListener);

		m_btnPlayPausel = (ImageButton) findViewById(R.id.but_play_pausel);
		m_btnTimeline = (ImageButton) findViewById(R.id.btn_timeline);
		if (mbNeedLoaclDuration)
			m_btnTimeline.setVisibility(View.VISIBLE);
		else
			m_btnTimeline.setVisibility(View.GONE);
		m_btnShare = (ImageButton) findViewById(R.id.btn_share);
		m_btnDownload = (ImageButton) findViewById(R.id.btn_download);
		m_ProgressBar = (ProgressBar) findViewById(R.id.progressBarl);
		m_tvTime = (TextView) findViewById(R.id.timel);
		m_tvCurTime = (TextView) findViewById(R.id.time_currentl);
		m_tvSeekTime = (TextView) findViewById(R.id.time_seekbar);
		m_tvSeekRelativeTime = (TextView) findViewById(R.id.time_seekbar_relative);
		m_btnResume = (ImageButton) findViewById(R.id.resumebutton);
		m_btnExpand = (ImageButton) findViewById(R.id.btn_play_expand);
		m_tvTitle = (MarqueeTextView) findViewById(R.id.tv_title);
		m_tvTitle.setText(m_strTitle);
		m_btnPlayPausel.setOnTouchListener(this);
		m_btnTimeline.setOnTouchListener(this);
		m_btnShare.setOnTouchListener(this);
		m_btnDownload.setOnTouchListener(this);
		m_btnResume.setOnTouchListener(this);
		m_btnExpand.setOnTouchListener(this);
		if (m_ProgressBar != null) {
			if (m_ProgressBar instanceof SeekBar) {
				SeekBar seeker = (SeekBar) m_ProgressBar;
				seeker.setOnSeekBarChangeListener(this);
			}
			// The bar runs from 0 to 1000 so positions are per-mille of the duration; it stays
			// disabled until onVideoReady finds a duration.
			m_ProgressBar.setMax(1000);
			m_ProgressBar.setEnabled(false);
		}

	}

	/**
	 * Stops the player and the progress refresh and resets the bar, labels and gallery to the
	 * start; called from onDestroy.
	 */
	private void doStop() {
		Alog.debug(logTag, "doStop");
		m_ProgressBar.setEnabled(false);
		mVideoView.stopPlayback();
		mHandler.removeMessages(REFRESH_PROGRESS_BAR);
		updatePlayButton(false,false);
		if (m_ProgressBar != null) {
			m_ProgressBar.setProgress(0);
			m_ProgressBar.setSecondaryProgress(0);
			if (null != mVideoView && null != m_tvCurTime)
				m_tvCurTime.setText(m_strZeroTime);
		}
		if (null != mFramebarAdapter) {
			mFramebarAdapter.setCurrentPosition(0);
		}

	}

	@Override
	public void finish() {
		Alog.info(logTag, "finish");
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (null != currentVideo && bHaveShowVideo) {
			bundle.putBoolean("updatebutton", true);
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		if (null != mHandler)
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
		super.finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Alog.debug(logTag, "onTouchEvent");

		if (null == mHandler)
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mHandler.sendEmptyMessageDelayed(VP_SHOW_VOLUME, 1000);
			mHandler.sendEmptyMessageDelayed(VP_SHOW_BRIGHTNESS, 1000);
		}
		return mygesture.onTouchEvent(event);
	}

	// true hides the brightness panel, false shows it
	private void setBrightnessVisible(boolean hide) {
		Alog.debug(logTag, "hideBrightnessControl");
		View v = findViewById(R.id.brightness_view);
		if (null != v) {
			if (!hide) {
				if (!v.isShown())
					v.setVisibility(View.VISIBLE);
			} else
				v.setVisibility(View.GONE);
		}
	}

	// true hides the volume panel, false shows it
	private void setVolumeVisible(boolean hide) {
		Alog.debug(logTag, "hideVolumeControl");
		View v = findViewById(R.id.volumn_view);
		if (null != v) {
			if (!hide) {
				if (!v.isShown())
					v.setVisibility(View.VISIBLE);
			} else
				v.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns vertical drags on the screen edges into volume and brightness changes and single taps
	 * into control bar toggling.
	 */
	private class MyOnGestureListener implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * The zone is chosen from the first touch point, so a drag that starts on an edge keeps
		 * controlling it. distanceY is positive when the finger moves up, raising progress, and a
		 * full slider height equals 100 points: with a 400 pixel slider a step of 8 pixels adds 2,
		 * while a step of 3 pixels adds 0.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			Alog.debug(logTag, "[onScroll]");
			
			int nDiffY = (int)distanceY;
			int nDiffAbs = Math.abs(nDiffY);
			if(nDiffAbs > 0) { 
			    
			    VerticalSeekBar seekbar = null;
			    if(isInVolumeRect(e1)) {
			        setVolumeVisible(false);
			        seekbar = (VerticalSeekBar)findViewById(R.id.volumn_seekbar);

			    }else if(isInBrightnessRect(e1)) {
			        setBrightnessVisible(false);
			        seekbar = (VerticalSeekBar)findViewById(R.id.brightness_seekbar);
			    }

			    if(null != seekbar) {
			        int h = seekbar.getHeight();
			        if(h > 0) {
			            int progress = seekbar.getProgress();
			            progress += nDiffY*100/h;
                        seekbar.setProgress(progress);
                        // setProgress calls the slider's change listener, which applies the new
                        // volume or brightness.
                        return false;
			        }
			    }
			    Alog.error(logTag, "seekBarH==0");

			}else {
			    Alog.error(logTag, "dis:" + nDiffY);
			}
			return false;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Alog.debug(logTag, "[onSingleTapUp]");
			if (null == mHandler)
				return false;
			if (mVideoView.isPlaying()) {
				Alog.verbose(logTag, "m_videoView.isPlaying()");
				View bottomview = findViewById(R.id.bottomview);
				View topview = findViewById(R.id.topbar);
				Alog.verbose(logTag, "getRawX=" + e.getRawX());
				Alog.verbose(logTag, "getRawY=" + e.getRawY());
				Alog.verbose(logTag, "bottomview=" + bottomview.getLeft() + ","
						+ bottomview.getTop() + "," + bottomview.getRight()
						+ "," + bottomview.getBottom());
				Alog.verbose(logTag, "topbar=" + topview.getLeft() + ","
						+ topview.getTop() + "," + topview.getRight() + ","
						+ topview.getBottom());
				if ((e.getRawX() >= findViewById(R.id.bottomview).getLeft()
						&& e.getRawX() <= findViewById(R.id.bottomview).getRight()
						&& e.getRawY() <= findViewById(R.id.bottomview)
								.getBottom() && e.getRawY() >= findViewById(
						R.id.bottomview).getTop())
						|| (e.getRawX() >= findViewById(R.id.topbar).getLeft()
								&& e.getRawX() <= findViewById(R.id.topbar)
										.getRight()
								&& e.getRawY() <= findViewById(R.id.topbar)
										.getBottom() && e.getRawY() >= findViewById(
								R.id.topbar).getTop())) {


					mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
					mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
				} else {
					Alog.verbose(logTag, ".................else,m_isLanCtrlBarShowing=" + mlanCtrlBarShowing);
					if (mlanCtrlBarShowing) {
						setControlBarVisible(false);
					} else {
						setControlBarVisible(true);
						mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
					}
				}
			} else {
				mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
				setControlBarVisible(true);
			}
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			return false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Alog.error(logTag, "onKeyDown");
		if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {

			if (event.getAction() == KeyEvent.ACTION_DOWN) {

				setVolumeVisible(false);

				VerticalSeekBar volumnAlSeekbar = (VerticalSeekBar) findViewById(R.id.volumn_seekbar);
				int progress = volumnAlSeekbar.getProgress();
				if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					progress -= 10;
				} else
					progress += 10;
				if (progress <= 0)
					progress = 0;
				if (progress > 100)
					progress = 100;
				Alog.error(logTag, "progress:" + progress);
				((VerticalSeekBar) findViewById(R.id.volumn_seekbar))
						.setProgress(progress);
				// Removing the pending hide first makes repeated presses push the hide back to two
				// seconds after the last one.
				mHandler.removeMessages(VP_SHOW_VOLUME);
				mHandler.sendEmptyMessageDelayed(VP_SHOW_VOLUME, 2000);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}


	@Override
	protected void onPause() {
		Alog.debug(logTag, "onPause");
		m_bPaused = true;
		isResumed = false;

		if (m_PlayStartTime > 0) {
			if (System.currentTimeMillis() > m_PlayStartTime) {
				m_AccumulatedPlayTime += System.currentTimeMillis()
						- m_PlayStartTime;
				m_PlayStartTime = 0;
			}

		}

		if (mbUseSystem) {
			mVideoView.savePosition(mVideoView.getCurrentPosition());
			pausePlayback(false);

		} else {
            m_bPlayRequested = false;
			mVideoView.savePosition(mVideoView.getCurrentPosition());
			mVideoView.stopPlayback();
        }

		if (null != mHandler) {
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
		}
		this.unregisterReceiver(batteryReceiver);
		super.onPause();

	}

	@Override
	public void onMessage(IMsg msg) {
		IMsg.TYPE type = msg.getType();
		Alog.debug(logTag, ">>>>>>>>>>receive onMsg:" + type);
		if (type == IMsg.TYPE.TYPE_GETVIDEOSOURCE) {
			// Replies are taken only while an address request is pending; a reply for a page URI
			// other than the current node's is ignored.
			if (m_bGetVideoSource) {

				VideoNode node = null;
				Alog.verbose(logTag, "cur m_iPageNum=" + m_iPageNum + ",HPare="+ msg.getHPara());
				if (m_iPageNum == FROM_INBOX_VIDEO)
				{
					node = InBoxVideoManager.getInstance()
							.getNode(m_iVideoPos);

				} else if (m_iPageNum == VP_SEARCH_VIDEO) {
					node = SearchVideoManager.getInstance().getNode(m_iVideoPos);
				} else if (m_iPageNum == CategoryPage) {
					Alog.verbose(logTag,"m_iPageNum = CategoryPage || OnlinePage");
					node = currentVideo;
				} else if (m_iPageNum == VP_ALBUM_VIDEO_SUMMARY) {
					node = currentVideo;
				}
				if (null != node && null != node.pageUri) {

					VideoInfo info = (VideoInfo) msg.getData();
					if (null == info)
						return;
					if (node.pageUri.compareTo(info.pageUri) != 0)
						return;

					int hpara = msg.getHPara();
					if (hpara != 0) {
						Alog.error(logTag, "msg.getHPara() != 0");
						Global.VideoPlayerError errorId;
						// A non-zero status picks the error: 501 and 503 show the streaming
						// timeout message, 502 and 504 the network error, anything else the source
						// failure.
						switch(hpara)
						{
    						case 501:
    						case 503:
    							errorId = Global.VideoPlayerError.STREAMING_TIMEOUT_ERROR;
    							break;
    						case 502:
    						case 504:
    							errorId = Global.VideoPlayerError.NETWORK_ERROR;
    							break;
    						default:
    							errorId = Global.VideoPlayerError.GETVIDEOSOURCE_ERROR;
    							break;
    					}
						OnErrorAppeared(errorId);
						return;
					}
					Alog.info(logTag, "page: " + info.pageUri);
					Alog.info(logTag, "play: " + info.videoSource);
					Alog.info(logTag, "stat: " + info.stat);
					Alog.info(logTag, "duration:" + info.duration);
					Alog.info(logTag, "site:" + info.site);
					Alog.info(logTag, "mstrRemotePageUri:" + node.pageUri);
					String url = SettingConfig.getInstance().getServerUrl();
					String strServerApi = url + SNSManager.getVideoSourceApi(currentVideo.pageUri, currentVideo.sdiOnServer, currentVideo.mstrHd);
					// The resolved source is turned into a playlist address; the pending flag is
					// cleared before the null check, so a failed build also ends the wait and
					// shows an error.
					String strM3U8 = KasXMLParser.writeSegmentXml(info,strServerApi);
					node.videoSource = info.videoSource;
					node.durationText = info.duration;
					m_bGetVideoSource = false;
					if (null == strM3U8) {
						OnErrorAppeared(Global.VideoPlayerError.GETVIDEOSOURCE_ERROR);
						return;
					}
					m_uri = Uri.parse(strM3U8);
					preparePlayer();
				} else {
					Alog.error(logTag, "node == null");
				}
			}
		} else if (type == IMsg.TYPE.TYPE_ADDITEM) {
			// A successful add stores the message data as the task's taskInfo, which makes
			// setDownloadStatusBtn report that task as downloading.
			if (msg.getHPara() == 0) {
				int id2 = msg.getLPara();
				if (id2 > 0) {
					ITask task = InBoxVideoManager.getInstance().getTask(
							AndroidUtil.getVideoSavePath(id2),
							ITask.TASK_TYPE.DOWNLOAD);
					if (task != null) {
						VideoNode node = task.getNode();
						if (node != null)
							node.taskInfo = msg.getData().toString();
					}
				}
			}
			setDownloadStatusBtn();
		} else if (type == IMsg.TYPE.TYPE_SHAREVIDEO_INBOX) {
			ITaskCallback.TASKRESULT result = (ITaskCallback.TASKRESULT) msg.getData();
			if (msg.getHPara() != 0)
				Toast.makeText(VideoPlayer.this,
						AndroidUtil.getErrorMessage(msg.getHPara()),
						Toast.LENGTH_SHORT).show();
			else if (result == ITaskCallback.TASKRESULT.COMPLETE)
				Toast.makeText(this, getString(R.string.s_ok_share_video),
						Toast.LENGTH_SHORT).show();
		} else if (type == IMsg.TYPE.TYPE_USERMANAGER_LOGIN) {
			Alog.debug(logTag, ">>>>>>>>>>>>TYPE_USERMANAGER_LOGIN,requestCode=" + msg.getLPara());
			if (msg.getHPara() == 0) {
				int requestCode = msg.getLPara();
				// After a successful login the action that asked for it is repeated according to
				// the request code.
				switch (requestCode) {
				case LOGIN_REQUEST_AS_FAV:
					downloadEx(m_iVideoPos);
					AppEngine.msgPump.postMessage(new Msg(IMsg.TYPE.TYPE_UPDATE_ONLINE, 0, 0, null));
					break;
				case LOGIN_REQUEST_BY_SHAREVIDEO:
					doShare();
					break;
				default:
					break;
				}
			} else {
				Alog.error(logTag, "login failed");
			}
		} else if (type == IMsg.TYPE.TYPE_SDCARD_FULL) {
			setDownloadStatusBtn();
		} else if (type == IMsg.TYPE.EVENT_SCREEN_OFF) {
			// On screen off the system player's surface is hidden and playback is paused as a user
			// pause, so it does not restart by itself.
			if (mbUseSystem) {
				mVideoView.getSurfaceView().setVisibility(View.GONE);
			}
            if (!mVideoView.isCompleted()) {
            	pausePlayback(true);
            }
            if (!mbUseSystem && !m_bCompleted) {
                pausePlayback(true);
            }
        } else if (type == IMsg.TYPE.TYPE_UPDATE_ONLINE_TASK) {
            setDownloadStatusBtn();
        } else if (type == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_START) {
        } else if (type == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_DB_READY) {
            int iResNum = msg.getHPara();
            Alog.debug(logTag, "TYPE_ALBUM_VIDEO_SEARCH_START iSearchCount = " + iResNum);

            // Results found in the database are loaded with a query; the video is picked when the
            // completion message arrives.
            if (iResNum > 0) {
                AlbumVideoManager.getInstance().query();
            }
            
        } else if (type == IMsg.TYPE.TYPE_ALBUM_VIDEO_SEARCH_COMPLETE) {
            int iResNum = msg.getHPara();

            if (iResNum <= 0 ) {
                showErrorDialog(getString(R.string.app_name),getString(R.string.str_network_error));
            } else {
                // A non-zero album id selects that video, otherwise the first album entry is
                // played; its stream address is then resolved like any online video.
                if (m_iAlbumId != 0){
                    currentVideo = AlbumVideoManager.getInstance().findNode(m_iAlbumId);
                } else {
                    currentVideo = AlbumVideoManager.getInstance().getNode(0);
                }
                m_strTitle = currentVideo.title;
                m_tvTitle.setText(m_strTitle);
                
                currentVideo.videoSource = null;

                String videoId = currentVideo.id + "";
                Alog.verbose(logTag, "videoId = " + videoId);
                m_iTotalTime = currentVideo.duration;
                m_uri = Uri.parse("");
                currentVideo.mstrHd = Global.getHdMode();
                parseVideoSource(currentVideo);
            }
        } else if (type == IMsg.TYPE.TYPE_SEARCH) {
            int iResNum = msg.getHPara();
			if (iResNum != 0) {
				showErrorDialog(getString(R.string.app_name),getString(R.string.str_network_error));
			}
        }
	}

	private void doShare() {
		Alog.debug(logTag, "doShare,m_iPageNum=" + m_iPageNum);
	}

	@Override
	public void onBufferingStart() {
		Alog.debug(logTag,"onBufferingStart");
		setControlBarVisible(true);
		setBufferingVisible(true);
		updatePlayButton(false, false);
	}

	@Override
	public void onBufferingEnd() {
		setBufferingVisible(false);
        updatePlayButton(true,false);
		if (null != mHandler) {
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
			mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
			mHandler.sendEmptyMessage(REFRESH_PROGRESS_BAR);
		}
	}

	@Override
	public void onSurfaceReady(boolean isSurfaceReady) {
		m_isSurfaceReady = isSurfaceReady;
		if (m_iScreemHight_L == 0 || m_iScreemWidth_L == 0)
		{
			m_iScreemWidth_L = getRootViewWidth();
			m_iScreemHight_L = getRootViewHeight();
			initTouchRects();
		}
	}

	@Override
	protected void onResume() {
		Alog.debug(logTag, "onResume");
        onBatteryChanged(registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		isResumed = true;
		m_bPaused = false;
		setControlBarVisible(true);
        updatePlayButton(!m_bUserPause && !m_bCompleted, m_bUserPause || m_bCompleted);
		m_PlayStartTime = System.currentTimeMillis();

		if (mbUseSystem) {
		    if (m_bPlayerReady) {
		        if (!m_bUserPause) {
                    startPlayback(true);
                }
            } else if (!m_bCompleted && !m_bGetVideoSource) {
                preparePlayer();
		    }
		} else {
			if((m_lUriType == VideoFileType.HTTP)&&!m_bUserPause)
			{
				setBufferingVisible(true);
			}
            if (!m_bCompleted && !m_bGetVideoSource) {
                preparePlayer();
            }
		}

		if (m_iPageNum == MyPage)
			m_btnShare.setVisibility(View.GONE);
		setDownloadStatusBtn();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		Alog.error(logTag, "onDestroy");
        if (null != m_mSubtitle){
            m_mSubtitle.release();
            m_mSubtitle = null;
        }
		if (null != currentVideo && bHaveShowVideo) {
			((HistoryDBManagerAndroidWrapper)HistoryDBManager.getInstance()).saveVideoHistory(currentVideo,m_iLastProgressIndex);
		}

		if (m_lUriType == VideoFileType.NORMAL) {
			Inst.getInstance().config.xmlParser.addLocalPlayCount(1);
			Inst.getInstance().config.xmlParser.addLocalPlayTime(m_AccumulatedPlayTime);
			Inst.getInstance().config.xmlParser.commit();
		} else if (m_lUriType == VideoFileType.HTTP
				|| m_lUriType == VideoFileType.RTSP) {
			Inst.getInstance().config.xmlParser.addOnlinePlayCount(1);
			Inst.getInstance().config.xmlParser.addOnlinePlayTime(m_AccumulatedPlayTime);
			Inst.getInstance().config.xmlParser.commit();
		}

		if (null != mVideoView && null != m_ProgressBar)
			doStop();

		if (null != mFramebarAdapter) {
            mFramebarAdapter.setActive(false);
            mFramebarAdapter.release();
            mFramebarAdapter = null;
        }

        if (null != mFrameDecoder) {
            mFrameDecoder.release();
            mFrameDecoder = null;
        }
        
		if (mVideoView != null) {
			mVideoView.release();
			mVideoView = null;
		}

		if (engineHandle != null) {
			AppEngine.msgPump.unregisterCallback(engineHandle);
			engineHandle = null;
		}

		if (bRegistered && null != m_EventPower) {
			unregisterReceiver(mIntentReceiver);
			mIntentReceiver = null;
		}

		if (null != m_EventPower)
			unregisterReceiver(m_EventPower);
		m_EventPower = null;
		batteryReceiver = null;

		if (null != mHandler) {
			mHandler.removeMessages(VP_AUTO_START_PLAY);
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
			mHandler.removeMessages(MSG_SEEK_COMPLETE);
			mHandler.removeMessages(VP_SHOW_VOLUME);
			mHandler.removeMessages(VP_SHOW_BRIGHTNESS);
			mHandler.removeMessages(VP_SWITCH_ENGINEMODE);
			mHandler.removeMessages(VP_ONVIDEOREADY);
			mHandler = null;
		}

		m_btnPlayPausel = null;
		m_btnTimeline = null;
		m_btnShare = null;
		m_btnDownload = null;
		m_btnResume = null;
		m_ProgressBar = null;
		m_tvTime = null;
		m_tvCurTime = null;
		m_tvSeekTime = null;
		super.onDestroy();
	}

	/**
	 * With fromSeek true only the timeline gallery follows the player, and not during a drag;
	 * otherwise the 0..1000 bar and the time label are updated. Example: a 600000 ms video gives a
	 * divisor of 600, so 150000 ms becomes 250; durations of 1000 ms or less are skipped so the
	 * divisor stays at least 1.
	 */
	private void updateProgressBar(boolean fromSeek) {

		int iCurPos = mVideoView.getCurrentPosition();
		int iTotalTime = mVideoView.getDuration();

		if (iTotalTime > 1000) {
			int p = iCurPos / (iTotalTime / 1000);
			if (fromSeek) {
                if(null != mFramebarAdapter && !mIsScrubbing)
                    mFramebarAdapter.setCurrentPosition(iCurPos);
			} else {
			    m_ProgressBar.setProgress(p);
				m_tvCurTime.setText(AndroidUtil.formatTime(iCurPos, false));
			}
		}
	}

	/**
	 * Scales a 0..100 buffering percentage to the bar's 0..1000 range, so 30 becomes 300.
	 */
	private void setBufferProgress(int iProgress) {
		m_ProgressBar.setSecondaryProgress((iProgress * 1000) / 100);
	}

	/**
	 * Starts the player and the progress refresh, which must be reposted because it stops whenever
	 * playback stops; a start from the user also clears the user-pause flag, shows the bars and
	 * schedules their hiding.
	 */
	public void startPlayback(boolean isStartFromUser) {

		if (null != mHandler) {
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
			mHandler.sendEmptyMessage(REFRESH_PROGRESS_BAR);
		}
		mVideoView.start();
			if (isStartFromUser) {
			    setControlBarVisible(true);
				m_bUserPause = false;
	            mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
	            mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
	            updatePlayButton(true, true);
			} else {
			    updatePlayButton(true,true);
			}
	}

	/**
	 * Pauses the player and stops the refresh and auto-hide; a pause from the user sets
	 * m_bUserPause and shows the bars with the resume overlay, which blocks automatic restarts
	 * until the user starts again.
	 */
	public void pausePlayback(boolean isPausedFromUser) {

		if (null != mHandler) {
			mHandler.removeMessages(REFRESH_PROGRESS_BAR);
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
		}

		mVideoView.pause();
        if (isPausedFromUser) {
            setControlBarVisible(true);
            m_bUserPause = true;
            updatePlayButton(false,true);
        } else {
            updatePlayButton(false,false);
       }
	}

    /**
     * Sets the play or pause icon; the large resume overlay is shown only when not playing and
     * showResume is true.
     */
    private void updatePlayButton(boolean playing,boolean showResume) {
        Alog.debug(logTag, "updatePlayButtonStatus:"+playing);
        if (playing) {
            m_btnPlayPausel.setImageResource(R.drawable.btn_pause);
            m_btnResume.setVisibility(View.GONE);
        } else {
            m_btnPlayPausel.setImageResource(R.drawable.btn_play);
            if (showResume) {
                m_btnResume.setBackgroundResource(R.drawable.resume);
                m_btnResume.setVisibility(View.VISIBLE);
            } else {
                m_btnResume.setVisibility(View.GONE);
           }
       }
   }

	/**
	 * True until the buffering indicator first changes state.
	 */
	private boolean m_bFirstBufferShown = true;

	/**
	 * The first change shows or hides the spinner with the loading text and logo; later changes
	 * show only the spinner, centred vertically, for example a top margin of 720/2 - 48/2 = 336 on
	 * a 720 pixel screen with a 48 pixel spinner.
	 */
	private void setBufferingVisible(boolean isVisible) {
		Alog.debug(logTag, "bufferingControlVisible:" + isVisible);

		if (m_bBufferingShow != isVisible) {

			if (m_bFirstBufferShown) {
				m_bFirstBufferShown = false;
				if (isVisible) {
					findViewById(R.id.LoadingProgressBar).setVisibility(
							View.VISIBLE);
					findViewById(R.id.loadingmovie).setVisibility(View.VISIBLE);
					findViewById(R.id.playlogo).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.LoadingProgressBar).setVisibility(
							View.GONE);
					findViewById(R.id.loadingmovie).setVisibility(View.GONE);
					findViewById(R.id.playlogo).setVisibility(View.GONE);
				}
			} else {
				if (isVisible) {
					ProgressBar bar = (ProgressBar) findViewById(R.id.LoadingProgressBar);
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp.topMargin = m_iScreemHight_L / 2 - bar.getHeight()
							/ 2;
					bar.setLayoutParams(lp);

					findViewById(R.id.LoadingProgressBar).setVisibility(
							View.VISIBLE);
					findViewById(R.id.loadingmovie).setVisibility(View.GONE);
					findViewById(R.id.playlogo).setVisibility(View.GONE);
				} else {
					findViewById(R.id.LoadingProgressBar).setVisibility(
							View.GONE);
					findViewById(R.id.loadingmovie).setVisibility(View.GONE);
					findViewById(R.id.playlogo).setVisibility(View.GONE);
				}
			}
			m_bBufferingShow = isVisible;
		}
	}

	/**
	 * Shows or hides both bars and does nothing when the state already matches; showing also
	 * starts the battery refresh.
	 */
	private void setControlBarVisible(boolean bVisbile) {
		Alog.debug(logTag, "controlBarVisible:" + bVisbile);
		if (mlanCtrlBarShowing != bVisbile) {
			mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
			if (bVisbile) {
			    // keep the bars hidden while the start-up logo is shown
			    if (findViewById(R.id.playlogo).getVisibility() == View.VISIBLE)
                {
			        mHandler.removeMessages(MSG_BATTERY_REFRESH_DELAY);
                    bottomView.setVisibility(View.GONE);
                    topView.setVisibility(View.GONE);
                    mlanCtrlBarShowing = false;
                    return;
                }
			    mHandler.sendEmptyMessage(MSG_BATTERY_REFRESH_DELAY);
				bottomView.setVisibility(View.VISIBLE);
				topView.setVisibility(View.VISIBLE);
			} else {
				bottomView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
			}
			mlanCtrlBarShowing = bVisbile;
		}
	}

	/**
	 * Shows the loading indicator and asks the parser to resolve the page into a stream address;
	 * the answer arrives later in getVideoSourceCb or onMessage, which is why m_bGetVideoSource is
	 * set here.
	 */
	private void parseVideoSource(VideoNode node) {
		setBufferingVisible(true);
		Alog.error(logTag, "node.mstrRemotePageUri:" + node.pageUri);
		Alog.error(logTag, "node.mstrSdiOnServer:" + node.sdiOnServer);
		Alog.error(logTag, "node.mstrHd:" + node.mstrHd);
		Alog.debug("videoparser", "----------------VideoParser.parseVideoSource----");
		VideoParser.parseVideoSource(this,node);
		m_bGetVideoSource = true;
		Alog.error(logTag, "Need GetVideoSource!!!");
	}

	/**
	 * Posts one VP_AUTO_START_PLAY per preparation and marks the video as not completed; on the
	 * album summary page nothing happens until a current video exists.
	 */
	private void preparePlayer()
	{
	    if (!m_bPlayRequested)
	    {
	        if(m_iPageNum == VP_ALBUM_VIDEO_SUMMARY)
	        {
	            if (null != currentVideo) {
                    m_bPlayRequested = true;
                    m_bCompleted = false;
                    if (null != mHandler)
                        mHandler.sendEmptyMessage(VP_AUTO_START_PLAY);
                }
	        }
	        else {
	            m_bPlayRequested = true;
                m_bCompleted = false;
                mHandler.sendEmptyMessage(VP_AUTO_START_PLAY);
            }

	    }
	}

    /**
     * Treats the storage card being unmounted or removed as a playback exception, which switches
     * engine for local alternative-engine playback and otherwise shows a closing error dialog.
     */
    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	Alog.debug(logTag, "Error Receiver");
            String action = intent.getAction();

			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_REMOVED)) {
				OnErrorAppeared(Global.VideoPlayerError.EXCEPTION_ERROR);
			}
		}
	};

	@Override
	public void OnPreparedPlayback() {
		Alog.info(logTag, "OnPreparedPlayback");

        if (null != mHandler) {
			mHandler.removeMessages(VP_ONVIDEOREADY);
			if (!mbUseSystem && m_lUriType == VideoFileType.NORMAL
					&& mVideoView.getVideoWidth() <= 0) {
				mHandler.sendEmptyMessageDelayed(VP_ONVIDEOREADY, 200);
			} else
				mHandler.sendEmptyMessage(VP_ONVIDEOREADY);
		}
	}

    /**
     * Finishes preparation: shows the duration and position, enables seeking when a duration
     * exists and the source is not RTSP, then starts playback unless the activity is paused or the
     * user paused, and finally starts subtitles and builds the timeline.
     */
    public void onVideoReady() {
		m_bPlayRequested = false;
		m_bPlayerReady = true;
		bHaveShowVideo = true;
		m_tvTime.setText(AndroidUtil.formatTime(mVideoView.getDuration(), false));
		m_tvCurTime.setText(AndroidUtil.formatTime(mVideoView.getCurrentPosition(), false));

        if (mVideoView.getVideoWidth() <= 0)
            findViewById(R.id.AppImageView).setVisibility(View.VISIBLE);

		// remember the duration of an inbox video once it is known
		if (m_iPageNum == FROM_INBOX_VIDEO && 0L == m_iTotalTime) {
			m_iTotalTime = mVideoView.getDuration();
			VideoNode node = InBoxVideoManager.getInstance().getNode(m_iVideoPos);
			if (node != null) {
				node.duration = m_iTotalTime;
				InBoxVideoManager.getInstance().updateNode(m_iVideoPos, node);
			}
		}

		if (m_lUriType != VideoFileType.RTSP && mVideoView.getDuration() > 0) {
			m_ProgressBar.setEnabled(true);
			if(mFramebarAdapter!=null) {
                ArcGalleryEx gallery = (ArcGalleryEx)findViewById(R.id.Gallery_TimeLine);
                if (null != gallery){
                    gallery.setEnabled(true);
                }
			}
		}

		if (m_bPaused) {
			// Prepared in the background: marking the player not ready makes onResume prepare
			// again instead of starting.
			m_bPlayerReady = false;
		} else {
			if (!m_bUserPause) {
                if (mResumePlayMilSec > 0) {
                    mVideoView.seekTo((int) mResumePlayMilSec);
                }
				mVideoView.start();
				// If the alternative engine still reports no video width after starting a local
				// file, playback moves to the system player and the rest of this method is
				// skipped.
				if (!mbUseSystem && (m_lUriType == VideoFileType.NORMAL)
						&& (mVideoView.getVideoWidth() <= 0)) {
					if (null != mHandler) {
						mHandler.removeMessages(VP_SWITCH_ENGINEMODE);
						mHandler.sendEmptyMessage(VP_SWITCH_ENGINEMODE);
					}
					return;
				}
                mResumePlayMilSec = 0;
                setBufferingVisible(false);
                setControlBarVisible(true);
                updatePlayButton(true,false);
                if (null != mHandler) {
					mHandler.removeMessages(REFRESH_PROGRESS_BAR);
					mHandler.sendEmptyMessageDelayed(REFRESH_PROGRESS_BAR, 200);
					mHandler.removeMessages(VP_HIDE_CONTROL_BAR);
					mHandler.sendEmptyMessageDelayed(VP_HIDE_CONTROL_BAR, controlbarDelay);
				}

			}
			else
			{
                setBufferingVisible(false);
                setControlBarVisible(true);
                updatePlayButton(false,true);
			}
		}

		if (Inst.getInstance().config.showSubtitle && null != m_mSubtitle){
		    m_mSubtitle.start();
		}
		
		setupTimeline();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		Alog.debug(logTag, "VideoPlayer onCreate");
		// The title bar request must come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.videoplayer);

		float scale = getResources().getDisplayMetrics().density;
		Alog.error(logTag, "scale=" + scale);
        HttpThumbnailView.initCache();

		m_iScreenMode = VP_PROPER_SCREEN;
		super.onCreate(icicle);

		Intent curIntent = getIntent();
		if (curIntent == null) {
			Alog.info(logTag, "intent is null!");
			finish();
			return;
		}
		if (curIntent.getAction() == null
				|| curIntent.getAction().compareTo(Intent.ACTION_VIEW) != 0) {
			Alog.info(logTag, "Intent.ACTION is not ACTION_VIEW!");
			finish();
			return;
		}
		m_uri = curIntent.getData();

		if (m_uri == null) {
			Alog.info(logTag, "m_uri is null!");
			finish();
			return;
		}

		String data = m_uri.toString();

		m_iPageNum = curIntent.getIntExtra("com.jalvebex.video.pagenumber", 0);
		m_iVideoPos = curIntent.getIntExtra("com.jalvebex.video.position", 0);
		categoryPosition = curIntent.getIntExtra("com.jalvebex.video.categoryposition", 0);
		mResumePlayMilSec = curIntent.getLongExtra("com.jalvebex.video.resumepos", 0);

		// For page 0 the decoded URI is the title; every other page supplies it in the intent.
		if (m_iPageNum == 0) {
			m_strTitle = Uri.decode(data);
		} else
			m_strTitle = curIntent.getStringExtra("com.jalvebex.video.videotitle");

		Alog.info(logTag, "intent.getData=" + data);

		if (data.startsWith("rtsp://")) {
			m_lUriType = VideoFileType.RTSP;

		}
		else if (data.startsWith("http://")) {
			m_lUriType = VideoFileType.HTTP;

		} else if (data.startsWith("file://") || data.startsWith("content://")) {
			m_lUriType = VideoFileType.NORMAL;
			if (Inst.getInstance().config.showSubtitle) {
				m_mSubtitle = new Subtitle();
				m_mSubtitle.load(data, (TextView) findViewById(R.id.subtitle));
			}
		} else
			m_lUriType = VideoFileType.HTTP;
		Alog.verbose(logTag, "getIntent pageNum=" + m_iPageNum + ",CategoryPos="+
		categoryPosition + ",pos=" + m_iVideoPos + ",title=" + m_strTitle);

		if (AppEngine.msgPump == null) {
			Alog.error(logTag, "AppEngine.mMsgPump is null");
			AppEngine.msgPump = MsgPump.getInstance("Android");
		}
		// Registered before any address resolution starts, so pump messages sent in reply reach
		// onMessage.
		engineHandle = AppEngine.msgPump.registerCallback(this);
		checkEngine();
		
		if (mbUseSystem) {
		    mVideoView = (BasePlayerView)findViewById(R.id.surfaceVideoView);
		} else {
			mVideoView = (BasePlayerView) findViewById(R.id.surfaceMediaPlayerView);
		}
		mVideoView.setPlayerCallback((IPlayerCallback) this);
		mVideoView.setVisibility(View.VISIBLE);

		Alog.verbose(logTag, "file uri = " + m_uri);

		if (VideoFileType.HTTP == m_lUriType) {
			Alog.verbose(logTag, "file m_lUriType = VideoFileType.HTTP");
			if (m_iPageNum == CategoryPage) {

				Alog.verbose(logTag, "this is a CategoryPage||OnlinePage video");
				currentVideo = OnlineVideoManager.getInstance().getNode(m_iVideoPos);
				videoManager = OnlineVideoManager.getInstance();
				if (currentVideo != null) {

					currentVideo.videoSource = null;
					String videoId = currentVideo.id + "";
					Alog.verbose(logTag, "videoId = " + videoId);
					m_iTotalTime = currentVideo.duration;

					// The empty URI stands until the resolved playlist address replaces it.
					m_uri = Uri.parse("");
					parseVideoSource(currentVideo);
				} else {
					Alog.error(logTag, "httpvideo node == null");
				}

			} else if (m_iPageNum == VP_SEARCH_VIDEO) {
				Alog.verbose(logTag, "this is a CategoryPage||OnlinePage video");
				currentVideo = SearchVideoManager.getInstance().getNode(m_iVideoPos);
				videoManager = OnlineVideoManager.getInstance();
				if (currentVideo != null) {

					currentVideo.videoSource = null;
					String videoId = currentVideo.id + "";
					Alog.verbose(logTag, "videoId = " + videoId);
					m_iTotalTime = currentVideo.duration;

					m_uri = Uri.parse("");
					parseVideoSource(currentVideo);
				} else {
					Alog.error(logTag, "httpvideo node == null");
				}
			} else if (m_iPageNum == FROM_INBOX_VIDEO) {
				Alog.verbose(logTag, "this is InboxPage");
				videoManager = InBoxVideoManager.getInstance();
				currentVideo = InBoxVideoManager.getInstance().getNode(m_iVideoPos);
				if (null != currentVideo) {
					currentVideo.videoSource = null;
					m_iTotalTime = currentVideo.duration;
					parseVideoSource(currentVideo);
				}
			} else if (m_iPageNum == VP_ALBUM_VIDEO_SUMMARY) {
				Alog.verbose(logTag, "this is album summary page");
				// With the album flag, a non-zero id is looked up in the album manager and, if
				// absent, rebuilt from intent extras; an id of 0 starts an album search from the
				// online node's albumId when a network is active, and the video is chosen when the
				// search completes.
				boolean bIsVuid = curIntent.getBooleanExtra("com.jalvebex.video.isalbum",false);
				m_iAlbumId = curIntent.getIntExtra("com.jalvebex.video.resumevid",0);
				if (bIsVuid) {
					if (m_iAlbumId != 0)
					 currentVideo = AlbumVideoManager.getInstance().findNode(m_iAlbumId);
					if (null == currentVideo) {
					    if (m_iAlbumId != 0){
					        currentVideo = new VideoNode();
					        currentVideo.webUri = curIntent
		                            .getStringExtra("com.jalvebex.video.weburi");
		                    currentVideo.sdiOnServer = curIntent
		                            .getStringExtra("com.jalvebex.video.sdi");
		                    currentVideo.pageUri = curIntent
		                            .getStringExtra("com.jalvebex.video.uri");
		                    currentVideo.mstrHd = curIntent
		                            .getStringExtra("com.jalvebex.video.hd");  
		                    currentVideo.title = curIntent
                                    .getStringExtra("com.jalvebex.video.videotitle");
		                    currentVideo.vid = m_iAlbumId;
		                    currentVideo.id = curIntent
		                            .getIntExtra("com.jalvebex.video.mid", 0);
		                    currentVideo.albumId = curIntent
		                            .getIntExtra("com.jalvebex.video.albumid", 0);
					    } else {
					        VideoNode nodeAlbum = null;

	                        nodeAlbum = OnlineVideoManager.getInstance().getNode(m_iVideoPos);

                            if (null != AndroidUtil.getActiveNetwork()){
                                int albumId = nodeAlbum.albumId;
                                AlbumVideoManager.getInstance().search(String.valueOf(albumId),0,0);
                            } else {
                                showErrorDialog(getString(R.string.app_name),
                                        getString(R.string.str_network_error));
                            }
					    }

					}
				} else {
                    // Without the album flag, a negative position uses intent extras when an id is
                    // given and otherwise the first album entry; a non-negative position indexes
                    // the album manager.
                    if (m_iVideoPos < 0){
                        if (m_iAlbumId != 0){
                            currentVideo = new VideoNode();
                            currentVideo.webUri = curIntent
                                    .getStringExtra("com.jalvebex.video.weburi");
                            currentVideo.sdiOnServer = curIntent
                                    .getStringExtra("com.jalvebex.video.sdi");
                            currentVideo.pageUri = curIntent
                                    .getStringExtra("com.jalvebex.video.uri");
                            currentVideo.mstrHd = curIntent
                                    .getStringExtra("com.jalvebex.video.hd");  
                            currentVideo.title = curIntent
                                    .getStringExtra("com.jalvebex.video.videotitle");
                            currentVideo.vid = m_iAlbumId;
                            currentVideo.id = curIntent
                                    .getIntExtra("com.jalvebex.video.mid", 0);
                            currentVideo.albumId = curIntent
                                    .getIntExtra("com.jalvebex.video.albumid", 0);   
                        } else {
                            currentVideo = AlbumVideoManager.getInstance().getNode(0);
                        }
                    } else {
                        currentVideo = AlbumVideoManager.getInstance().getNode(m_iVideoPos);
                    }
				}

				mResumePlayMilSec = curIntent
                        .getLongExtra("com.jalvebex.video.resumepos", 0);
				videoManager = AlbumVideoManager.getInstance();
				if (currentVideo != null) {
			        m_strTitle = currentVideo.title;
				    
					currentVideo.videoSource = null;
					String videoId = currentVideo.id + "";
					Alog.verbose(logTag, "videoId = " + videoId);
					m_iTotalTime = currentVideo.duration;

					m_uri = Uri.parse("");
					currentVideo.mstrHd = Global.getHdMode();
					parseVideoSource(currentVideo);
				}
			}
		} else {
			Alog.verbose(logTag, "local video");
			if (m_iPageNum == FROM_MY_VIDEO) {

				videoManager = MyVideoManager.getInstance();
				currentVideo = videoManager.getNode(m_iVideoPos);
			} else if (m_iPageNum == FROM_INBOX_VIDEO) {

				videoManager = InBoxVideoManager.getInstance();
				currentVideo = videoManager.getNode(m_iVideoPos);
				if (null != currentVideo) {

					VideoInfo info = new VideoInfo();
					info.videoSource = currentVideo.localPath;
					info.duration = currentVideo.durationText;
					m_uri = Uri.parse(KasXMLParser.getPlaylistUrl(info));
				}
			}
			preparePlayer();
		}

		setBufferingVisible(true);

		updateControls();
		setBottomBarMode(false);


		if (m_iPageNum == 0)
		{
			m_btnShare.setVisibility(View.GONE);
			m_btnDownload.setVisibility(View.GONE);
		} else if (m_iPageNum == CategoryPage
				|| m_iPageNum == VP_SEARCH_VIDEO
				|| m_iPageNum == VP_ALBUM_VIDEO_SUMMARY)
		{
			m_btnDownload.setVisibility(View.VISIBLE);
			m_btnShare.setVisibility(View.VISIBLE);
		} else if (m_iPageNum == MyPage)
		{
			m_btnDownload.setVisibility(View.GONE);
			m_btnShare.setVisibility(View.GONE);
		}
		setDownloadStatusBtn();

		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		iFilter.addDataScheme("file");
		// Storage events for file URIs go to mIntentReceiver, which reacts to unmounted and
		// removed.
		this.registerReceiver(mIntentReceiver, iFilter);
		bRegistered = true;

		m_EventPower = new EventPower();
		this.registerReceiver(m_EventPower, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		this.registerReceiver(m_EventPower, new IntentFilter(
				Intent.ACTION_SCREEN_ON));
		// The audio manager must be set before the volume listener is created, because that
		// listener reads the stream maximum when constructed.
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		VerticalSeekBar volumnSeekBar = (VerticalSeekBar) findViewById(R.id.volumn_seekbar);
		volumnSeekBar.setOnSeekBarChangeListener(new VloumnOnSeekBarChangeListener());
		int nIndex = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		volumnSeekBar.setProgress(volumeToPercent(nIndex));
		setMuteIcon(volumeToPercent(nIndex) <= 0);
		mWindow = getWindow();
		mWp = mWindow.getAttributes();
		// The saved brightness is applied to this window and sets the slider's starting position,
		// so 0.6 gives 60.
		mWp.screenBrightness = AndroidUtil.loadBrightness(getApplicationContext());

		VerticalSeekBar brightnessSeekBar = (VerticalSeekBar) findViewById(R.id.brightness_seekbar);
		brightnessSeekBar.setOnSeekBarChangeListener(new BrightnessOnSeekBarChangeListener());
		brightnessSeekBar.setProgress((int)(100.0f * mWp.screenBrightness));
		mygesture = new GestureDetector(new MyOnGestureListener());
	}
	
	/**
	 * Converts a volume step to a percentage with integer division: step 7 of 15 gives 46.
	 */
	private int volumeToPercent(int index) {
		int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int percent = index * 100 / max;
		
        Alog.debug(logTag, "index:" + index + " progress" + percent);
        return percent;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void getVideoSourceCb(String strVideoSouce) {
		Alog.debug("videoparser", "calback---)" + strVideoSouce);
		if ("error" == strVideoSouce) {
			Alog.debug("videoparser",
					"calback---)-----error------SNSManager.Instance()---");
			SNSManager.getInstance().requestVideoInfo(currentVideo.pageUri,
                    currentVideo.sdiOnServer, currentVideo.mstrHd, 10);
		} else {
			String[] result = strVideoSouce.split("\\[\\+\\]");
			Alog.debug("videoparser", "calback---result1-length)" + result.length);
			Alog.debug("videoparser", "calback---result1-----1----)" + result[0]);
			Alog.debug("videoparser", "calback---result1-----2----)" + result[1]);
			Alog.debug("videoparser", "calback---result1-----3----)" + result[2]);
			int iLength = result.length;
			String ServerUrl = SettingConfig.getInstance().getServerUrl();
			String ServerAPI = ServerUrl + SNSManager.getVideoSourceApi(currentVideo.pageUri, currentVideo.sdiOnServer, currentVideo.mstrHd);

			VideoInfo info = new VideoInfo();
			info.videoSource = result[0];
			info.duration = result[1];
			info.size = result[2];
			Alog.debug("videoparser", "callback----mvideosource" + info.videoSource);
			Alog.debug("videoparser", "callback----info.mduration" + info.duration);
			Alog.debug("videoparser", "callback----mSize" + info.size);
			String strM3U8 = KasXMLParser.writeSegmentXml(info,	ServerAPI);
			Alog.debug("videoparser", "callback----ServerAPI" + ServerAPI);
			Alog.debug("videoparser", "-callback---urll" + strM3U8);
			if (null == strM3U8) {
				OnErrorAppeared(Global.VideoPlayerError.GETVIDEOSOURCE_ERROR);
				return;
			}
			m_uri = Uri.parse(strM3U8);
			m_bGetVideoSource = false;
			preparePlayer();

		}
	}

	private int m_iBatteryHudId = -1;

	/**
	 * Stores the battery level and picks the icon: charging when plugged in, otherwise 90 or more,
	 * 50 to 89, 30 to 49, 15 to 29, and below 15 map to the five level icons; the display is
	 * refreshed at once if the top bar is visible.
	 */
	private void onBatteryChanged(Intent intent) {

		String action = intent.getAction();
		if (action == null || !action.equals(Intent.ACTION_BATTERY_CHANGED)) {
			return;
		}

		mCurrentBatteryLevel = intent.getIntExtra(
				BatteryManager.EXTRA_LEVEL, 0);
		boolean plugged = intent.getIntExtra(
				BatteryManager.EXTRA_PLUGGED, 0) != 0;

		if (plugged) {
			m_iBatteryHudId = R.drawable.battery_charging;
		} else if (mCurrentBatteryLevel > 89) {
			m_iBatteryHudId = R.drawable.battery5;
		} else if (mCurrentBatteryLevel > 49) {
			m_iBatteryHudId = R.drawable.battery4;
		} else if (mCurrentBatteryLevel > 29) {
			m_iBatteryHudId = R.drawable.battery3;
		} else if (mCurrentBatteryLevel > 14) {
			m_iBatteryHudId = R.drawable.battery2;
		} else {
			m_iBatteryHudId = R.drawable.battery1;
		}

        if (null != topView && View.VISIBLE == topView.getVisibility())
            mHandler.sendEmptyMessage(MSG_BATTERY_REFRESH_DELAY);

		Alog.info("BatteryReceiver", "######Current Battery=" + mCurrentBatteryLevel
				+ "% imgid=" + m_iBatteryHudId);
	}

	/**
	 * Registered in onResume and unregistered in onPause, so battery updates arrive only while the
	 * activity is in the foreground.
	 */
	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			onBatteryChanged(i);
		}
	};

	private int mCurrentBatteryLevel = 0;

	/**
	 * Formats the current local time as 24-hour hours and minutes.
	 */
	private String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDate = new Date(System.currentTimeMillis());
		return formatter.format(curDate);
	}

    /**
     * Writes the battery icon and the level with the current time into the top bar.
     */
    private void updateBatteryInfo() {
        ((ImageView) findViewById(R.id.ivbattery))
                .setBackgroundResource(m_iBatteryHudId);

        ((TextView) findViewById(R.id.systime_battery)).setText(mCurrentBatteryLevel
                + "%  " + getCurrentTime());
    }

}
