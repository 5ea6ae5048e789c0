package com.jalvebex.video.interfaces;

import com.jalvebex.video.KasGlobalDef;

/**
 * What a play engine reports to its owner (kasPlayer to the screen, an engine to kasPlayer).
 */
public interface IPlayerCallback {
	/** The video's size changed. */
	public void onSurfaceChanged();

	public void onBufferChanged(int percent);

	/** Playback reached its end; the state passed is 1. */
	public void onPlayStateChanged(int state);

	public void onPrepared(boolean statusOK);

	public void onError(KasGlobalDef.VideoPlayerError error);

	/** Buffering started. */
	public void onPlayStart();

	/** Buffering ended. */
	public void onPlayStop();

	public void onResume();

	public void onStop();

	public void onDestroy();
}
