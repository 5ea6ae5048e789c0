/*
 * Plays a string as tones through TonePlayer with a fixed 1000 ms tone duration and interval,
 * holding music-stream audio focus from start until stop.
 */
package com.lenovo.tonesdk;

import android.content.Context;
import android.media.AudioManager;

import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.TonePlayer;
import com.lenovo.anyshare.sdk.internal.TonePlayerCallback;

public final class ToneSender implements IToneSender {
    private TonePlayer sender = null;
    private Context context = null;
    private int toneDurationMs = 1000;
    private int toneIntervalMs = 1000;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            //这里我们没有在focus被抢占的时候中断声音，所以仅仅抢占一下不做响应
        }
    };

    /**
     * 构造函数用于构建一个发送器用于发送信息
     *
     * @param ctx 发送器使用的上下文环境
     */
    public ToneSender(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void start(String content) {
        Preconditions.checkNotNull(content);
        // Focus is requested on every start, even when a player already exists, and a null context
        // fails here.
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        am.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (this.sender == null) {
            this.sender = new TonePlayer(this.context, new TonePlayerCallback() {
                @Override
                public void onComplete() {
                }
            });
        }
        // Restarting cuts off any content still playing before the new content begins.
        if (this.sender.isPlaying()) {
            this.sender.stop();
        }
        this.sender.play(content, this.toneDurationMs, this.toneIntervalMs);
    }

    @Override
    public void stop() {
        if (this.sender != null) {
            this.sender.stop();
            this.sender = null;
        }
        // Focus is abandoned even when no player was ever created.
        AudioManager am = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(this.audioFocusListener);
    }

    @Override
    public boolean isRunning() {
        // Stays true after playback ends, since the completion callback does nothing; only stop
        // clears it.
        return this.sender != null;
    }
}
