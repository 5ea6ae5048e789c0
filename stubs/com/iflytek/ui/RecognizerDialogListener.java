// Stand-in for the iFlytek speech SDK's RecognizerDialogListener: gets the recognised text and the end of a session.
package com.iflytek.ui;

import java.util.ArrayList;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

public interface RecognizerDialogListener
{
	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	/** error is null when the session ended normally. */
	void onEnd(SpeechError error);
}
