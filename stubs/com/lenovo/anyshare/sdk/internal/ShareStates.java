// Stand-in for the nearby-sharing SDK's ShareStates: the states the share engine is set to.
package com.lenovo.anyshare.sdk.internal;

public final class ShareStates
{
	private ShareStates()
	{
	}

	public enum ShareState
	{
		DEFAULT, IDLE, SERVER, CLIENT
	}
}
