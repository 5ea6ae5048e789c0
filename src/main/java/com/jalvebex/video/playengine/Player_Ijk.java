/*
 * Wraps an IjkMediaPlayer behind the Player_Base interface and forwards its callbacks to a
 * listener held by the base class. openVideo creates the player once and registers this object for
 * all six callbacks. On each call it resets the player, sets options, attaches a surface or
 * display, sets the data source with request headers and starts asynchronous preparation.
 * onPrepared marks the player ready, caches the duration, applies any seek requested earlier and
 * notifies the listener. The inherited fields prepared, paused, stopped, seekPosition, duration
 * and the video size are shared state. play, pause, seekTo and the state queries depend on
 * prepared, so the uri (and optionally setHeaders) must be set before openVideo, and play only
 * works after onPrepared.
 */
package com.jalvebex.video.playengine;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.utils.KasLog;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implementing every listener interface lets one instance receive all events from the player it
 * owns, with the native player passed back as the first callback argument.
 */
public class Player_Ijk extends Player_Base implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnVideoSizeChangedListener {
    /**
     * Created lazily in openVideo and reused when a video is reopened; releasePlayer nulls it
     * before releasing, so the next openVideo builds a new instance.
     */
    private IMediaPlayer mediaPlayer;
    private final String tag = "Player_Ijk";

    public Player_Ijk(Context context) {
        super(context);
    }

    @Override
    public void openVideo() {
        // Cleared so the size getters query the player again or wait for onVideoSizeChanged
        // instead of reporting the previous clip's size.
        videoWidth = 0;
        videoHeight = 0;
        // With no uri the call does nothing, and no error is reported either.
        if (uri != null) {
            // Cleared before prepareAsync so play, pause, seekTo and the state queries treat the
            // player as not ready until onPrepared runs again.
            prepared = false;
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new IjkMediaPlayer();
                    if (mediaPlayer == null) {
                        onError(mediaPlayer, 0, 0);
                        return;
                    }
                    // Listeners are attached only when the player is created; a reused player
                    // keeps them.
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.setOnVideoSizeChangedListener(this);
                    mediaPlayer.setOnCompletionListener(this);
                    mediaPlayer.setOnErrorListener(this);
                    mediaPlayer.setOnBufferingUpdateListener(this);
                    mediaPlayer.setOnInfoListener(this);
                }
                if (mediaPlayer != null) {
                    // reset puts a reused player back into its idle state, so the options and the
                    // new data source below can be applied to it.
                    mediaPlayer.reset();
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
                    //开启丢帧
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                    //最大缓存
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1048576);
                    //play前最少帧
                    ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "min-frames", 30);

                    // A Surface takes precedence over a display holder. If neither is set,
                    // preparation proceeds without output, and one can be attached later through
                    // setSurface or setDisplay, which forward to the live player.
                    if (surface != null) {
                        setSurface(surface);
                    } else if (display != null) {
                        setDisplay(display);
                    }

                    // The error code 0 passed here matches none of the named cases in onError, so
                    // it takes the default branch: EXCEPTION_ERROR goes to the listener and stop
                    // runs.
                    if (!setDataSource(context, mediaPlayer, uri)) {
                        KasLog.d(tag, "toSetDataSource 2 error:" + uri.toString());
                        onError(mediaPlayer, 0, 0);
                    } else {
                        mediaPlayer.setScreenOnWhilePlaying(true);
                        // prepareAsync returns at once; readiness arrives in onPrepared, and play
                        // must be called after that to start playback.
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (IllegalArgumentException ex) {
                // The exception is reported the same way as a data source failure, with code 0,
                // through onError.
                KasLog.d(tag, "Unable to open content: " + uri.toString() + ex.toString());
                onError(mediaPlayer, 0, 0);
            } catch (UnsatisfiedLinkError ex) {
                KasLog.d(tag, "UnsatisfiedLinkError: " + uri.toString() + ex.toString());
                onError(mediaPlayer, 0, 0);
            }
        }
    }

    @Override
    public void play() {
        KasLog.i(tag, "play");
        if (mediaPlayer != null) {
            // A play request made before preparation is dropped, not queued; the caller must call
            // play again once the listener's onPrepared arrives.
            if (!prepared) {
                return;
            }
            try {
                mediaPlayer.start();
            } catch (IllegalStateException e) {
                KasLog.d(tag, "MediaPlayer start Failed!");
                return;
            }
            stopped = false;
            paused = false;
        }
    }

    @Override
    public void pause() {
        KasLog.i(tag, "pause");
        if (mediaPlayer != null) {
            // pause is likewise ignored before preparation.
            if (!prepared) {
                return;
            }
            mediaPlayer.pause();
            paused = true;
        }
    }

    @Override
    public void stop() {
        KasLog.i(tag, "stop");
        if (mediaPlayer != null) {
            // No prepared check here, so onError can call stop while preparation is still running.
            // prepared is not cleared, so after a stop that follows preparation, isStopped reports
            // true.
            mediaPlayer.stop();
            stopped = true;
            paused = false;
        }
    }

    @Override
    public void setVideoLayout(int videoWidth, int videoHeight, int windowWidth, int windowHeight) {

    }

    @Override
    public void setSurface(Surface surface) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
        // The base keeps the surface so openVideo can attach it to a player created later.
        super.setSurface(surface);
    }

    @Override
    public void setDisplay(Object surfaceHolder) {
        if (mediaPlayer != null) {
            try {
                // A holder of any other type throws ClassCastException, which is caught and
                // printed. The base still stores the object, so openVideo retries the cast and
                // hits the same exception.
                mediaPlayer.setDisplay((SurfaceHolder) surfaceHolder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setDisplay(surfaceHolder);
    }

    @Override
    public int getCurrentPosition() {
        // Reports 0 before preparation. The long position is narrowed to int, which holds about
        // 24.8 days of milliseconds.
        if (mediaPlayer != null && prepared) {
            return (int) mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getBufferedPercent() {
        return super.getBufferedPercent();
    }

    @Override
    public String getDataSourceUrl() {
        return null;
    }

    @Override
    public void onCompletion(IMediaPlayer mediaPlayer) {
        KasLog.v(tag, "onCompletion");
        // Cleared so a later reopen does not jump to a stale pending seek.
        seekPosition = 0;
        // A completion with a duration of 0 or less, whether from onPrepared or never set, is
        // reported as an error rather than as the end of a video.
        if (duration <= 0) {
            if (listener != null) {
                listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
            }
        } else {
            if (listener != null) {
                /** 一个视频播放完毕 */
                listener.onCompletion(1);
            }
        }
    }

    @Override
    public boolean onError(IMediaPlayer mediaPlayer, int arg1, int arg2) {
        // Maps the error codes onto two listener categories, UNSUPPORT_FILE_ERROR and
        // EXCEPTION_ERROR. Every code not named below, including the 0 used by openVideo, falls to
        // the default branch.
        switch (arg1) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                KasLog.d(tag, "File not valid for progressive playback, extra is " + arg2);
                if (listener != null) {
                    listener.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                KasLog.d(tag, "Unknown error, extra is " + arg2);
                if (listener != null) {
                    listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
                }
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                if (listener != null) {
                    listener.onError(KasGlobalDef.VideoPlayerError.UNSUPPORT_FILE_ERROR);
                }
                KasLog.d(tag, "Codec unsupport, extra is " + arg2);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                KasLog.d(tag, "Media Server died, extra is " + arg2);
                if (listener != null) {
                    listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
                }
                break;
            default:
                KasLog.d(tag, "TNND, what error is " + arg1 + "? code is " + arg2);
                if (listener != null) {
                    listener.onError(KasGlobalDef.VideoPlayerError.EXCEPTION_ERROR);
                }
        }
        // Every error ends with stop, and true is returned to mark the error as handled.
        stop();
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (listener != null) {
            // The percentage goes straight to the listener without being stored here.
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mediaPlayer, int arg1, int arg2) {
        switch (arg1) {
            // The platform info codes are only logged; only buffering start and end reach the
            // listener.
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                KasLog.e(tag, "It's too complex for the decoder, extra is " + arg2);
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                KasLog.e(tag, "Unknown info, extra is " + arg2);
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                KasLog.d(tag, "Bad interleaving of media file, audio/video are not well-formed, extra is " + arg2);
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                KasLog.d(tag, "The stream cannot be seeked, extra is " + arg2);
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                KasLog.e(tag, "A new set of metadata is available, extra is " + arg2);
                break;

            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                KasLog.i(tag, "Buffering start");
                // Buffering start is forwarded only while the inherited getBufferedPercent is
                // below 100, so a fully buffered stream does not raise a buffering indication.
                if (listener != null && getBufferedPercent() < 100) {
                    listener.onBufferingStart();
                }
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                KasLog.i(tag, "Buffering end, start play");
                if (listener != null) {
                    listener.onBufferingEnd();
                }
                break;
            default:
                KasLog.i(tag, "Unknown info code: " + arg1 + ", extra is " + arg2);
        }
        // Always returns true, whatever the info code.
        return true;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mediaPlayer, int width, int height, int arg3, int arg4) {
        // These cached values are what the size getters return until openVideo sets them back to
        // 0.
        videoWidth = width;
        videoHeight = height;

        if (listener != null) {
            listener.onVideoSizeChanged();
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mediaPlayer2) {
        KasLog.v(tag, "onPrepared ,isPrepared:" + prepared);
        // Set before the pending seek below so seekTo goes to the player instead of storing the
        // position again.
        prepared = true;
        stopped = false;
        // The long duration is narrowed to int; getDuration still returns 0 while isLive is set.
        duration = (int) mediaPlayer2.getDuration();
        // For example, seekTo(5000) before preparation stores 5000; here it is applied, then
        // cleared so it is not applied twice.
        if (seekPosition > 0) {
            seekTo(seekPosition);
            seekPosition = 0;
        }
        if (listener != null) {
            listener.onPrepared(false);
        }
    }

    /**
     * Sets the data source with the request headers; any exception is caught and reported as false.
     */
    private boolean setDataSource(Context context, IMediaPlayer player, Uri uri) {
        KasLog.v(tag, "******SetDataSource:" + uri.toString());

        boolean isSuccess = false;
        try {
            // When headers exist but lack User-Agent, the default is added first and then every
            // entry with a non-empty key and value is copied. If the caller supplies an empty
            // User-Agent, containsKey skips the default and the loop drops the empty value, so no
            // User-Agent is sent.
            Map<String, String> paraHeaders = new HashMap<String, String>();
            if (headers != null) {
                if (!headers.containsKey("User-Agent")) {
                    paraHeaders.put("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
                }
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (key != null && key.length() > 0 && value != null && value.length() > 0) {
                        paraHeaders.put(key, value);
                    }
                }
            } else {
                // With no headers at all, only the default User-Agent is sent.
                paraHeaders.put("User-Agent", "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
            }
            player.setDataSource(context, uri, paraHeaders);
            // Reached only if setDataSource returns without throwing.
            isSuccess = true;
        } catch (Exception ex) {
            KasLog.d(tag, "toSetDataSource " + ex.getMessage());
        }
        return isSuccess;
    }

    @Override
    public void seekTo(int msec) {
        KasLog.i(tag, "seekTo");
        // Before preparation the position is stored for onPrepared, and only the last request is
        // kept.
        if (mediaPlayer != null && prepared) {
            mediaPlayer.seekTo(msec);
        } else {
            this.seekPosition = msec;
        }
    }

    @Override
    protected void releasePlayer() {
        if (mediaPlayer != null) {
            IMediaPlayer oldMediaPlayer = mediaPlayer;
            // The field is cleared first, so every other method sees no player from here on. The
            // old instance is stopped only if it is playing, then released.
            mediaPlayer = null;
            if (oldMediaPlayer.isPlaying()) {
                oldMediaPlayer.stop();
            }
            oldMediaPlayer.release();
        }
    }

    @Override
    public boolean isPlaying() {
        // The state queries report false unless a player exists and is prepared; the paused and
        // stopped flags alone are not enough.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (mediaPlayer != null && prepared) {
            return paused;
        }
        return false;
    }

    @Override
    public boolean isStopped() {
        if (mediaPlayer != null && prepared) {
            return stopped;
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        if (mediaPlayer != null) {
            return prepared;
        } else {
            return false;
        }
    }

    @Override
    public int getVideoWidth() {
        // A width of 0 means unknown, so the player is queried lazily. A non-zero answer is
        // cached, and a 0 answer causes another query on the next call.
        if (videoWidth == 0 && mediaPlayer != null) {
            videoWidth = mediaPlayer.getVideoWidth();
        }
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        if (videoHeight == 0 && mediaPlayer != null) {
            videoHeight = mediaPlayer.getVideoHeight();
        }
        return videoHeight;
    }

    @Override
    public int getDuration() {
        // A live stream, per the inherited isLive flag, always reports a duration of 0.
        if (mediaPlayer != null && prepared && !isLive) {
            return duration;
        }
        return 0;
    }

    @Override
    public PlayerType getPlayerType() {
        return PlayerType.TYPE_KAS;
    }

    /**
     * The caller's map is stored by reference, not copied, and is read only by the next openVideo,
     * so later changes to it affect that request.
     */
    private HashMap<String, String> headers;

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }
}
