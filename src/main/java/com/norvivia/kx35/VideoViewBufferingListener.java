package com.norvivia.kx35;

import android.media.MediaPlayer;

/** NorviViaVideoView's buffering listener: keeps the buffered percentage for the controller. */
class VideoViewBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
	final NorviViaVideoView videoView;

	VideoViewBufferingListener(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		videoView.bufferPercentage = percent;
	}
}
