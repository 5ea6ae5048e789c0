/*
 * When preparation finishes, moves the view to state 2, enables pause and seeking, calls the user
 * listener, and copies the URL and version from the player. It then replays any pending seek and
 * records the video size.
 */
package com.media.ffmpeg;

import android.media.MediaPlayer;

class TSVideoViewPreparedListener
  implements MediaPlayer.OnPreparedListener
{
  public void onPrepared(MediaPlayer mp)
  {
    this.videoView.currentState = 2;
    this.videoView.notifyStateChange(this.videoView.currentState);
    this.videoView.forwardSeekable = true;
    this.videoView.backwardSeekable = true;
    this.videoView.pausable = true;
    if (this.videoView.preparedListener != null) {
      this.videoView.preparedListener.onPrepared(this.videoView.mediaPlayer);
    }
    // The casts require the prepared player to be an FFMpegPlayer.
    this.videoView.lastUrl = ((FFMpegPlayer)mp).getLastUrl();
    this.videoView.version = ((FFMpegPlayer)mp).getVersion();
    int seekPos = this.videoView.pendingSeekPosition;
    if (seekPos != 0) {
      this.videoView.seekTo(seekPos);
    }
    this.videoView.videoWidth = mp.getVideoWidth();
    this.videoView.videoHeight = mp.getVideoHeight();
    boolean hasVideoSize = this.videoView.videoWidth != 0 && this.videoView.videoHeight != 0;
    boolean isValidState = this.videoView.targetState == 3;
    // With a known size, playback starts here only if the surface already matches the video.
    // Otherwise the holder is resized, and surfaceChanged starts playback once it reports the
    // matching size. For example, a 1280x720 video on a 1080x1920 surface calls setFixedSize(1280,
    // 720).
    if (hasVideoSize) {
      boolean isCorrectSize = (this.videoView.surfaceWidth == this.videoView.videoWidth) && (this.videoView.surfaceHeight == this.videoView.videoHeight);
      if (isCorrectSize) {
        if (isValidState) {
          this.videoView.start();
        }
      } else {
        this.videoView.getHolder().setFixedSize(this.videoView.videoWidth, this.videoView.videoHeight);
      }
    }
    else if (isValidState) {
      this.videoView.start();
    }
  }

  TSVideoView videoView;
}
