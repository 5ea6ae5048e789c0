package com.jalvebex.video.xmpp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The xmpp service's interface to the privacy (block) lists of the user, handed across the service boundary as a binder
 * (IXmppConnection passes it on; the calls on it are the service's own).
 */
public interface IPrivacyListManager extends IInterface
{
	public static abstract class Stub extends Binder implements IPrivacyListManager
	{
		private static final String DESCRIPTOR = "com.jalvebex.video.xmpp.service.aidl.IPrivacyListManager";

		public Stub()
		{
			attachInterface(this, DESCRIPTOR);
		}

		/** The object behind a binder: the local one in this process, else a proxy to it; null for null. */
		public static IPrivacyListManager asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface local = obj.queryLocalInterface(DESCRIPTOR);
			if (local instanceof IPrivacyListManager)
				return (IPrivacyListManager) local;
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		private static class Proxy implements IPrivacyListManager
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
