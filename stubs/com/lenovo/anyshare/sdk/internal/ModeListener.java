// Stand-in for the nearby-sharing SDK's ModeListener: told when the share engine enters or leaves a role.
package com.lenovo.anyshare.sdk.internal;

public interface ModeListener
{
	void onModeChanged(ModeType type, boolean start);
}
