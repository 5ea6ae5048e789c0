/*
 * Adapts a ToneDecoder to the receiver interface and passes decoded strings to the listener.
 */
package com.lenovo.tonesdk;

import com.lenovo.anyshare.sdk.internal.Preconditions;
import com.lenovo.anyshare.sdk.internal.ToneDecoder;
import com.lenovo.anyshare.sdk.internal.ToneDecoderCallback;

public final class ToneReceiver implements IToneReceiver {
    private ToneDecoder receiver = null;

    @Override
    public void start(final ToneReceiverListener listener) {
        Preconditions.checkNotNull(listener);
        // The decoder and its captured listener are created only once, so a second start before
        // stop reuses them and ignores the new listener.
        if (this.receiver == null) {
            this.receiver = new ToneDecoder(new ToneDecoderCallback() {
                @Override
                public void onResult(int rc, String s) {
                    // only forward results whose status has one of the bits 1..3 set
                    if ((rc & 14) == 0) {
                        return;
                    }
                    if (s == null) {
                        return;
                    }
                    listener.onToneReceived(s);
                }
            });
        }
        this.receiver.start();
    }

    @Override
    public void stop() {
        if (this.receiver != null) {
            this.receiver.stop();
            // Dropping the decoder makes the next start build a fresh one with its listener, and
            // makes isRunning false.
            this.receiver = null;
        }
    }

    @Override
    public boolean isRunning() {
        return this.receiver != null;
    }
}
