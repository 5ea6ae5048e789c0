// Stand-in for the nearby-sharing SDK's RemoteFileRegistry: where received files are stored (the
// app's IRemoteFileStore).
package com.lenovo.anyshare.sdk.internal;

import com.lenovo.channel.base.IRemoteFileStore;

public final class RemoteFileRegistry
{
	private static IRemoteFileStore store;

	public static synchronized void setRemoteFileStore(IRemoteFileStore fileStore)
	{
		store = fileStore;
	}

	public static synchronized IRemoteFileStore getRemoteFileStore()
	{
		return store;
	}
}
