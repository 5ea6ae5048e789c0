package com.norvivia.kx35;

import android.media.MediaPlayer;

/** NorviViaVideoView's size listener: keeps the video's size and fits the surface to it. */
class VideoViewSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
	final NorviViaVideoView videoView;

	VideoViewSizeListener(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		videoView.videoWidth = mp.getVideoWidth();
		videoView.videoHeight = mp.getVideoHeight();
		if (videoView.videoWidth != 0 && videoView.videoHeight != 0) {
			videoView.getHolder().setFixedSize(videoView.videoWidth, videoView.videoHeight);
		}
	}
}
