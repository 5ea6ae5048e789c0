/*
 * Holds an Android AudioTrack reference and a byte buffer, both starting as null.
 */
package evmetia.platform;

import android.media.AudioTrack;

public class MPAudioTrack {
    private AudioTrack audioTrack = null;
    private byte[] audioBuffer = null;

    /**
     * Private, so only code inside this class can create instances.
     */
    private MPAudioTrack() {
    }
}
