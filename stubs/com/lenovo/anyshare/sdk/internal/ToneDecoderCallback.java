// Stand-in for the nearby-sharing SDK's sound-tone decoder callback (the tone pairing is a device,
// see ToneDecoder): handed a status and the decoded message.
package com.lenovo.anyshare.sdk.internal;

public interface ToneDecoderCallback
{
	void onResult(int rc, String message);
}
