// Stand-in for the nearby-sharing SDK's ConnectionFactory: makes the loopback link of a role.
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class ConnectionFactory
{
	private ConnectionFactory()
	{
	}

	public static Connection create(Connection.Role role, Context context, ConnectionParams params)
	{
		return new Connection(role, params);
	}
}
