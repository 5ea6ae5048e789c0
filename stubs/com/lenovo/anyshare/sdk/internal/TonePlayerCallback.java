// Stand-in for the nearby-sharing SDK's sound-tone player callback (the tone pairing is a device,
// see TonePlayer): told when a message has been played.
package com.lenovo.anyshare.sdk.internal;

public interface TonePlayerCallback
{
	void onComplete();
}
