/*
 * Ties the SurfaceHolder lifecycle to the view. Creation opens the video, a size change may start
 * deferred playback, and destruction saves the position and releases the player.
 */
package com.media.ffmpeg;

import android.view.SurfaceHolder;

class TSVideoViewSurfaceCallback
  implements SurfaceHolder.Callback
{
  public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
  {
    this.videoView.surfaceWidth = w;
    this.videoView.surfaceHeight = h;
    boolean isValidState = this.videoView.targetState == 3;
    boolean hasValidSize = (this.videoView.videoWidth == w) && (this.videoView.videoHeight == h);
    // Starts only after a start request and once the surface matches the video size, replaying any
    // pending seek first.
    if ((this.videoView.mediaPlayer != null) && (isValidState) && (hasValidSize)) {
      if (this.videoView.pendingSeekPosition != 0) {
        this.videoView.seekTo(this.videoView.pendingSeekPosition);
      }
      this.videoView.start();
    }
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    // Only the first holder opens the video. Later calls are ignored until surfaceDestroyed clears
    // it.
    if (this.videoView.surfaceHolder == null)
    {
      this.videoView.surfaceHolder = holder;
      this.videoView.openVideo();
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    this.videoView.surfaceHolder = null;
    // Read before release, because getCurrentPosition returns 0 once the player is gone.
    this.videoView.savedPosition = this.videoView.getCurrentPosition();
    this.videoView.release(true);
  }

  TSVideoView videoView;
}
