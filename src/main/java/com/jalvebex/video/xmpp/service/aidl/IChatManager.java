package com.jalvebex.video.xmpp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The xmpp service's interface to the chat sessions of the connection, handed across the service boundary as a binder
 * (IXmppConnection passes it on; the calls on it are the service's own).
 */
public interface IChatManager extends IInterface
{
	public static abstract class Stub extends Binder implements IChatManager
	{
		private static final String DESCRIPTOR = "com.jalvebex.video.xmpp.service.aidl.IChatManager";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The object behind a binder: the local one in this process, else a proxy to it; null for null. */
		public static IChatManager asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IChatManager)
				return (IChatManager) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements IChatManager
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
