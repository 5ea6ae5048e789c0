/*
 * At the end of playback, notifies states 5 and then 6, sets targetState to 5 and calls the user's
 * completion listener.
 */
package com.media.ffmpeg;

import android.media.MediaPlayer;

class TSVideoViewCompletionListener
  implements MediaPlayer.OnCompletionListener
{
  public void onCompletion(MediaPlayer mp)
  {
    this.videoView.currentState = 5;
    this.videoView.notifyStateChange(this.videoView.currentState);
    this.videoView.targetState = 5;
    this.videoView.currentState = 6;
    this.videoView.notifyStateChange(this.videoView.currentState);
    if (this.videoView.completionListener != null)
      this.videoView.completionListener.onCompletion(this.videoView.mediaPlayer);
    // Then pauses and releases with clearing, so targetState ends at 0 rather than 5.
    this.videoView.pause();
    this.videoView.release(true);
  }

  TSVideoView videoView;
}
