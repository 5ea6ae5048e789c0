// Stand-in for the iFlytek speech SDK's SpeechListener: receives a cloud task's data and its end.
package com.iflytek.speech;

public interface SpeechListener
{
	void onData(byte[] data);

	/** error is null when the task succeeded. */
	void onEnd(SpeechError error);
}
