/*
 * Hosts a VideoView inflated from a layout and forwards play, pause, seek and state queries to it,
 * while also setting the static NativeInfos flags the player reads. The fragment lifecycle drives
 * playback. onCreateView creates the view, and onActivityCreated and configuration changes fit it
 * to the screen. onResume caches the host BasePlayActivity, then seeks and starts. onPause pauses
 * and writes the current position into the activity's mode value, which the next onResume reads
 * back. onDestroyView stops playback and drops the view references. The play methods dereference
 * videoView directly, so they only work between onCreateView and onDestroyView.
 */
package com.letv.sdk.kaixun.video.play.impl;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.iresearch.mvideotracker.IRVideo;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.PlayController;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.utils.LogInfo;
import com.letv.sdk.kaixun.video.play.utils.UIs;
import com.media.NativeInfos;
import com.media.VideoView;

/**
 * 播放Fragment</br>
 * 1. 负责播放器初始化工作</br>
 * 2. 负责关联生命周期</br>
 * 3. 负责初始化播放地址</br>
 */
public class BasePlayFragment extends Fragment implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {

	/**
	 * Root of the inflated layout; it is resized in onActivityCreated and on configuration
	 * changes, and it is emptied and nulled in onDestroyView.
	 */
	private ViewGroup container;

	/**
	 * Null before onCreateView and after onDestroyView; the guarded getters return 0 or false in
	 * that window, and the guarded setters do nothing.
	 */
	private VideoView videoView;

	/**
	 * Parsed from the last URL given to play or playLocal, and cleared in onDestroyView.
	 */
	private Uri videoUri;

	/**
	 * state change listeners for outer view
	 */
	private VideoView.VideoViewStateChangeListener stateChangeListener;

	/**
	 * Assigned in onResume; seekAndStart and onPause read and write its mode value as the saved
	 * playback position.
	 */
	private BasePlayActivity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogInfo.log("jdoe", "--->>>onCreate @ " + BasePlayFragment.class.getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container argument is not used as the parent; the inflated root itself is what the
		// fragment returns.
		this.container = (ViewGroup) UIs.inflate2(inflater, R.layout.fragment_play, null, false);
		videoView = (VideoView) this.container.findViewById(R.id.video_view);
		return this.container;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		UIs.fitToScreen(container);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		UIs.fitToScreen(container);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogInfo.log("jdoe", "--->>>onResume @ " + BasePlayFragment.class.getSimpleName());
		// The cast throws ClassCastException if the hosting activity is not a BasePlayActivity.
		activity = (BasePlayActivity) getActivity();
		seekAndStart();
	}

	/**
	 * Picks the resume point. It first tries the view's last prepared seek, if that is nonzero and
	 * resume is not suppressed. Otherwise it uses the activity's saved mode, if that is nonzero.
	 * For example, pausing at 42000 ms stores 42000 in mode; if the last prepared seek is 0 or
	 * suppressed, the next resume seeks to 42000 and then starts.
	 */
	private void seekAndStart() {
		if (videoView != null) { // seek video player to previous position, start it.
			if (videoView.getLastSeekWhenPrepared() != 0 && !resumeSuppressed) {
				videoView.seekTo(videoView.getLastSeekWhenPrepared());
			} else if (activity.getMode() != 0 && videoView != null) {
				videoView.seekTo(activity.getMode());
			}

			videoView.start();
		}

		// IRVideo is only called above API level FROYO; play, startPlayback, pausePlayback and
		// stopPlayback use the same guard.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			IRVideo.a(getActivity()).a();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogInfo.log("jdoe", "--->>>onPause @ " + BasePlayFragment.class.getSimpleName());
		pausePlayback();
		// The position stored here is what seekAndStart falls back to on the next onResume.
		if (videoView != null)
			activity.setMode(videoView.getCurrentPosition());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogInfo.log("jdoe", "--->>>onDestroyView @ " + BasePlayFragment.class.getSimpleName());
		videoUri = null;
		// stopPlayback dereferences videoView, so it has to run before the field is nulled below.
		stopPlayback();
		container.removeAllViews();
		container = null;
		videoView = null;
	}

	/**
	 * When true, seekAndStart skips the view's last prepared seek and uses the activity's saved
	 * mode instead.
	 */
	private boolean resumeSuppressed = false;

	public void playLocal(String url, int playPosition) {
		LogInfo.log("jdoe", "--->>> play local: " + url);
		// A null URL is ignored. Otherwise the flags are set for offline, non-live playback before
		// the URI reaches the view.
		if (url != null) {
			NativeInfos.mIsLive = false;
			NativeInfos.mOffLinePlay = true;
			NativeInfos.doWithNativePlayUrl(url);
			videoUri = Uri.parse(url);
			videoView.setVideoURI(videoUri);
			videoView.setOnErrorListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			videoView.requestFocus();
			if (playPosition > 0) {
				videoView.seekTo(playPosition);
			}
			videoView.start();
		}
	}

	public void play(String url, boolean isLive, boolean localPlay, int playPosition) {
		if (url != null) {
			// Flags are first reset from the preferred format and then overridden. localPlay is
			// checked last, so it wins: isLive=true with localPlay=true ends with mIsLive true but
			// mOffLinePlay true.
			configureNativeFlags();
			if (isLive) {
				NativeInfos.mOffLinePlay = false;
			}
			NativeInfos.mIsLive = isLive;

			if (localPlay) {
				NativeInfos.mOffLinePlay = true;
				NativeInfos.mIfNative3gpOrMp4 = true;
			}

			videoUri = Uri.parse(url);
			videoView.setVideoURI(videoUri);
			videoView.setOnErrorListener(this);
			videoView.setOnCompletionListener(this);
			videoView.setOnPreparedListener(this);
			videoView.requestFocus();
			// A position of 0 or less starts from the beginning without a seek.
			if (playPosition > 0) {
				videoView.seekTo(playPosition);
			}
			videoView.start();
			LogInfo.log("asmith", "start le" + url);
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
				IRVideo.a(getActivity()).a();
			}

		}
	}

	/**
	 * 开始播放
	 */
	public void startPlayback() {
		// No null check on videoView, so this must run while the view exists; stopPlayback,
		// seekTo, fastForward, rewind and isInPlaybackState share that requirement.
		videoView.start();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			IRVideo.a(getActivity()).a();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pausePlayback() {

		if (videoView != null) {
			videoView.pause();
		}
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			IRVideo.a(getActivity()).b();
		}

	}

	/**
	 * 停止播放
	 */
	public void stopPlayback() {
		videoView.stopPlayback();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			IRVideo.a(getActivity()).c();
		}
	}

	/**
	 * 跳转到播放位置
	 */
	public void seekTo(int msec) {
		videoView.seekTo(msec);
	}

	/**
	 * 快进
	 */
	public void fastForward() {
		videoView.forward();
	}

	/**
	 * 快退
	 */
	public void rewind() {
		videoView.rewind();
	}

	/**
	 * 获取当前播放位置
	 */
	public int getCurrentPosition() {
		return videoView != null ? videoView.getCurrentPosition() : 0;
	}

	/**
	 * 获取缓存百分比
	 */
	public int getBufferPercentage() {
		return videoView != null ? videoView.getBufferPercentage() : 0;
	}

	/**
	 * 获取视频长度
	 */
	public int getDuration() {
		return videoView != null ? videoView.getDuration() : 0;
	}

	/**
	 * 是否处于播放状态
	 */
	public boolean isInPlaybackState() {
		return videoView.isInPlaybackState();
	}

	/** Whether the video is paused (by the viewer, or held by an ad or a confirmation). */
	public boolean isPaused() {
		return videoView != null && videoView.isPaused();
	}

	/** The controller hears the player's state changes. */
	public void setController(PlayController controller) {
		// Only a controller that also implements the view's state change listener is wired in; any
		// other controller is ignored without error.
		if (controller instanceof VideoView.VideoViewStateChangeListener) {
			setStateChangeListener((VideoView.VideoViewStateChangeListener) controller);
		}
	}

	/** Whether the video takes touches (the gesture layer over it handles them while it doesn't). */
	public void setEnabled(boolean enabled) {
		if (videoView != null) {
			videoView.setEnabled(enabled);
		}
	}

	public void setEnforcementWait(boolean state) {
		if (videoView != null) {
			videoView.setEnforcementWait(state);
		}
	}

	public boolean isEnforcementWait() {
		return videoView != null ? videoView.isEnforcementWait() : false;
	}

	public void setEnforcementPause(boolean state) {
		if (videoView != null) {
			videoView.setEnforcementPause(state);
		}
	}

	public boolean isEnforcementPause() {
		return videoView != null ? videoView.isEnforcementPause() : false;
	}

	/**
	 * set native library params.
	 */
	public void configureNativeFlags() {
		// Only the exact string "ios" selects online, non-live playback; any other value, null
		// included, selects offline playback with the 3gp/mp4 flag. The "ios" branch leaves
		// mIfNative3gpOrMp4 at whatever value it already had.
		boolean isIOSEnabled = "ios".equals(LetvApplication.getInstance().getPreferredFormat());
		if (isIOSEnabled) {
			NativeInfos.mOffLinePlay = false;
			NativeInfos.mIsLive = false;
		} else {
			NativeInfos.mOffLinePlay = true;
			NativeInfos.mIfNative3gpOrMp4 = true;
			NativeInfos.mIsLive = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		LogInfo.log("jdoe", "---MediaPlayer "+"onCompletion ");
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		LogInfo.log("jdoe", "---MediaPlayer "+"Error " + what + extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		LogInfo.log("jdoe", "---MediaPlayer "+"onPrepared ");
	}

	/**
	 * plz set this listener. then, activity and outer view shall be notified
	 * when state change
	 */
	public void setStateChangeListener(VideoView.VideoViewStateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
		// The listener is kept in the field and also pushed to the view, so videoView must already
		// exist.
		videoView.setmStateChangeListener(this.stateChangeListener);
	}

	/**
	 * true to skip seeking to the last prepared position when onResume is
	 * called; false otherwise<br>
	 * default is false
	 */
	public void setResumeSuppressed(boolean resumeSuppressed) {
		// Takes effect at the next onResume, through seekAndStart.
		this.resumeSuppressed = resumeSuppressed;
	}

}
