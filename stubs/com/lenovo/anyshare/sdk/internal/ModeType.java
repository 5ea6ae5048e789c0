// Stand-in for the nearby-sharing SDK's ModeType: the role the share engine is in.
package com.lenovo.anyshare.sdk.internal;

public enum ModeType
{
	IDLE, SERVER, CLIENT
}
