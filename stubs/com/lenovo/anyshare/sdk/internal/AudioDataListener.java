// Stand-in for the nearby-sharing SDK's AudioDataListener: takes the samples an AudioRecorder reads.
package com.lenovo.anyshare.sdk.internal;

public interface AudioDataListener
{
	/** samples holds count samples; the array is reused after the call returns. */
	void onAudioData(short[] samples, int count, long timestampMs);
}
