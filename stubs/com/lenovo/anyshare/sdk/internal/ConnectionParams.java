// Stand-in for the nearby-sharing SDK's ConnectionParams: the server to reach (null for a server)
// and the local user.
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.base.UserInfo;

public class ConnectionParams
{
	public final String serverAddress;
	public final UserInfo localUser;

	public ConnectionParams(String serverAddress, UserInfo localUser)
	{
		this.serverAddress = serverAddress;
		this.localUser = localUser;
	}
}
