/*
 * Marks both the current and target state as -1, notifies, and forwards to the user's error
 * listener. It always returns true, so the player treats the error as handled.
 */
package com.media.ffmpeg;

import android.media.MediaPlayer;

class TSVideoViewErrorListener
  implements MediaPlayer.OnErrorListener
{
  public boolean onError(MediaPlayer mp, int framework_err, int impl_err)
  {
    this.videoView.currentState = -1;
    this.videoView.notifyStateChange(this.videoView.currentState);
    this.videoView.targetState = -1;
    if ((this.videoView.errorListener == null) || 
      (!this.videoView.errorListener.onError(this.videoView.mediaPlayer, framework_err, impl_err)))
    {
      this.videoView.getWindowToken();
    }
    return true;
  }

  TSVideoView videoView;
}
