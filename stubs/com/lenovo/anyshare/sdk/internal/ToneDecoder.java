// Plain stand-in for the nearby-sharing SDK's sound-tone decoder: pairing by sound is a device (a
// microphone and a tone codec) that is not rebuilt here. It keeps whether it is listening and
// hears nothing, so its callback is never called.
package com.lenovo.anyshare.sdk.internal;

public class ToneDecoder
{
	private final ToneDecoderCallback callback;
	private boolean listening = false;

	public ToneDecoder(ToneDecoderCallback callback)
	{
		this.callback = callback;
	}

	public void start()
	{
		listening = true;
	}

	public void stop()
	{
		listening = false;
	}
}
