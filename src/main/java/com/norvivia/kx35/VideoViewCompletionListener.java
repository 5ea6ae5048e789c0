package com.norvivia.kx35;

import android.media.MediaPlayer;

/** NorviViaVideoView's completion listener: hides the controller and tells the view's own listener. */
class VideoViewCompletionListener implements MediaPlayer.OnCompletionListener {
	final NorviViaVideoView videoView;

	VideoViewCompletionListener(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (videoView.mediaController != null) {
			videoView.mediaController.hide();
		}
		if (videoView.userCompletionListener != null) {
			videoView.userCompletionListener.onCompletion(videoView.mediaPlayer);
		}
	}
}
