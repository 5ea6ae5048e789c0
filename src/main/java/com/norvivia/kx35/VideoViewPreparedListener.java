package com.norvivia.kx35;

import android.media.MediaPlayer;

/**
 * NorviViaVideoView's prepared listener: marks the player prepared, tells the view's own
 * listener, applies a seek made before, and starts a play that start() asked for before
 * (isPaused holds that request).
 */
class VideoViewPreparedListener implements MediaPlayer.OnPreparedListener {
	final NorviViaVideoView videoView;

	VideoViewPreparedListener(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		videoView.isPrepared = true;
		if (videoView.userPreparedListener != null) {
			videoView.userPreparedListener.onPrepared(mp);
		}
		if (videoView.mediaController != null) {
			videoView.mediaController.setEnabled(true);
		}
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
		}
		if (videoView.pendingSeekPosition != 0) {
			mp.seekTo(videoView.pendingSeekPosition);
			videoView.pendingSeekPosition = 0;
		}
		if (videoView.isPaused) {
			mp.start();
			videoView.isPaused = false;
		}
	}
}
