package com.jalvebex.video.interfaces;

import android.view.SurfaceHolder;

import com.jalvebex.video.KasGlobalDef;

public interface IPlayerCallback {
	public void onPrepared();

	public void onBufferingUpdate(int per);

	/**
	 * Takes the SurfaceHolder surfaceChanged arguments: the holder, the pixel format, then width
	 * and height.
	 */
	public void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h);

	public void onError(KasGlobalDef.VideoPlayerError error);

	public void onPauseChanged(boolean pause);

	public void onCompletion();

	public void onSeek(int targetPlaybackTime);

	public void onStart();

	public void onRelease();
}
