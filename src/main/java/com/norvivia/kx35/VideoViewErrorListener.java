package com.norvivia.kx35;

import android.media.MediaPlayer;
import android.util.Log;

/** NorviViaVideoView's error listener: hides the controller and hands the error to the view's own listener. */
class VideoViewErrorListener implements MediaPlayer.OnErrorListener {
	final NorviViaVideoView videoView;

	VideoViewErrorListener(NorviViaVideoView videoView) {
		this.videoView = videoView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(videoView.logTag, "Error: " + what + "," + extra);
		if (videoView.mediaController != null) {
			videoView.mediaController.hide();
		}
		if (videoView.userErrorListener != null) {
			videoView.userErrorListener.onError(videoView.mediaPlayer, what, extra);
		}
		return true;
	}
}
