package com.jalvebex.video.xmpp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The xmpp service's interface to a listener told of the connection's state, handed across the service boundary as a binder
 * (IXmppConnection passes it on; the calls on it are the service's own).
 */
public interface IConnectionListener extends IInterface
{
	public static abstract class Stub extends Binder implements IConnectionListener
	{
		private static final String DESCRIPTOR = "com.jalvebex.video.xmpp.service.aidl.IConnectionListener";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The object behind a binder: the local one in this process, else a proxy to it; null for null. */
		public static IConnectionListener asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IConnectionListener)
				return (IConnectionListener) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements IConnectionListener
		{
			private final IBinder remote;

			Proxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}
		}
	}
}
