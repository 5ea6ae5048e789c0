// Stand-in for the iFlytek speech SDK's RecognizerDialog: voice input needs iFlytek's recogniser service, which is not
// here, so the dialog shows and reports a SpeechError "no recognizer" to its listener as each session starts.
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog extends Dialog
{
	private RecognizerDialogListener listener;
	private String engine = "";
	private SpeechConfig.RATE rate = SpeechConfig.RATE.rate16k;
	private final TextView messageView;

	/** params is the recogniser's init string ("appid=..."); there is no service to hand it to. */
	public RecognizerDialog(Context context, String params)
	{
		super(context);
		messageView = new TextView(context);
		messageView.setPadding(32, 32, 32, 32);
		setContentView(messageView);
	}

	public void setListener(RecognizerDialogListener listener)
	{
		this.listener = listener;
	}

	public void setEngine(String engine, String params, String grammar)
	{
		this.engine = engine;
	}

	public void setSampleRate(SpeechConfig.RATE rate)
	{
		this.rate = rate;
	}

	@Override
	public void show()
	{
		SpeechError error = new SpeechError("no recognizer (engine " + engine + ", " + rate.hz + " Hz)");
		messageView.setText(error.getMessage());
		super.show();
		if (listener != null)
		{
			listener.onEnd(error);
		}
	}
}
