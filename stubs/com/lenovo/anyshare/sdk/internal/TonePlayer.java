// Plain stand-in for the nearby-sharing SDK's sound-tone player: pairing by sound is a device (a
// speaker and a tone codec) that is not rebuilt here. It keeps whether a message is being played
// and plays no sound.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class TonePlayer
{
	private final TonePlayerCallback callback;
	private boolean playing = false;

	public TonePlayer(Context context, TonePlayerCallback callback)
	{
		this.callback = callback;
	}

	public void play(String content, int toneDurationMs, int toneIntervalMs)
	{
		playing = true;
	}

	public boolean isPlaying()
	{
		return playing;
	}

	public void stop()
	{
		if (playing)
		{
			playing = false;
			callback.onComplete();
		}
	}
}
