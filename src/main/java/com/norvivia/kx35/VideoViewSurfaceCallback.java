package com.norvivia.kx35;

import android.view.SurfaceHolder;

/**
 * NorviViaVideoView's surface callback: the video opens once the surface exists, and the player
 * is released with the surface.
 */
class VideoViewSurfaceCallback implements SurfaceHolder.Callback {
	final NorviViaVideoView videoView;

	VideoViewSurfaceCallback(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		videoView.surfaceHolder = holder;
		videoView.openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		videoView.surfaceHolder = null;
		if (videoView.mediaController != null) {
			videoView.mediaController.hide();
		}
		if (videoView.mediaPlayer != null) {
			videoView.mediaPlayer.reset();
			videoView.mediaPlayer.release();
			videoView.mediaPlayer = null;
		}
	}
}
