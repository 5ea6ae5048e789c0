/*
 * Defines a cross-process contract for an XMPP connection service. Through it, clients query
 * connection state, obtain roster, chat and privacy-list managers as further binder objects,
 * register connection listeners, and send messages or notifications. Stub runs in the service
 * process: onTransact decodes each numbered transaction from a Parcel, calls the matching abstract
 * method, and writes the result into the reply. Proxy runs in the client: it writes the interface
 * token and arguments, calls transact with the same number, then unpacks the reply. Both sides
 * must agree on every transaction number and on the order of fields in each Parcel.
 */
package com.jalvebex.video.xmpp.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** connection interface **/
public interface IXmppConnection
  extends IInterface
{
  /**
   * The listener crosses the process boundary as a strong binder, and the service side rebuilds it
   * with IConnectionListener.Stub.asInterface, so a listener from another process arrives there as
   * a proxy.
   */
  public abstract void addConnectionListener(IConnectionListener listener)
    throws RemoteException;

  public abstract void disconnect()
    throws RemoteException;

  /**
   * Across processes the caller receives a binder-backed proxy for the manager, or null when the
   * service returned null.
   */
  public abstract IChatManager getChatManager()
    throws RemoteException;

  public abstract IPrivacyListManager getPrivacyListManager()
    throws RemoteException;

  public abstract IRoster getRoster()
    throws RemoteException;

  public abstract String getUsername()
    throws RemoteException;

  public abstract boolean isAuthenticated()
    throws RemoteException;

  public abstract boolean isConnected()
    throws RemoteException;

  public abstract boolean isSecure()
    throws RemoteException;

  public abstract boolean isSessionActive()
    throws RemoteException;

  public abstract boolean isStarted()
    throws RemoteException;

  public abstract void removeConnectionListener(IConnectionListener listener)
    throws RemoteException;

  public abstract void sendMessage(int code, String text, int extra)
    throws RemoteException;

  public abstract void sendNotification(int code, String text)
    throws RemoteException;

  /**
   * Service-side base class: an implementation subclasses it and supplies the interface methods,
   * and incoming binder calls reach those methods through onTransact.
   */
  public static abstract class Stub extends Binder
    implements IXmppConnection
  {
    public Stub()
    {
      // Registering this object under the descriptor lets queryLocalInterface in the same process
      // return it directly, which is how asInterface avoids wrapping a local object in a Proxy.
      attachInterface(this, "com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
    }

    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returns the local object when the binder lives in this process, otherwise a Proxy that calls
     * through the binder.
     */
    public static IXmppConnection asInterface(IBinder obj)
    {
      if (obj == null)
        return null;
      // A binder hosted in this process returns its registered interface here; a remote binder
      // returns null, which leads to the Proxy below.
      IInterface iin = obj.queryLocalInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
      if (iin != null && iin instanceof IXmppConnection)
        return (IXmppConnection) iin;
      return new Proxy(obj);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // This code asks which interface the binder implements rather than calling a method, so the
      // reply holds only the descriptor and no exception header.
      case 1598968902:
        reply.writeString("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        return true;
      case 1:
      {
        // Checks the token that Proxy writes first in every request; a caller that wrote a
        // different descriptor gets a SecurityException before isConnected runs.
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        boolean connected = isConnected();
        // The exception header must come before the value, because Proxy calls readException
        // before readInt; swapping them would misalign the reply.
        reply.writeNoException();
        // Booleans cross as ints, 1 for true and 0 for false; Proxy treats any nonzero value as
        // true.
        int connectedValue = 0;
        if (connected)
          connectedValue = 1;
        reply.writeInt(connectedValue);
        return true;
      }
      case 2:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        boolean authenticated = isAuthenticated();
        reply.writeNoException();
        int authenticatedValue = 0;
        if (authenticated)
          authenticatedValue = 1;
        reply.writeInt(authenticatedValue);
        return true;
      }
      case 3:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        boolean started = isStarted();
        reply.writeNoException();
        int startedValue = 0;
        if (started)
          startedValue = 1;
        reply.writeInt(startedValue);
        return true;
      }
      case 4:
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        disconnect();
        reply.writeNoException();
        return true;
      case 5:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        boolean sessionActive = isSessionActive();
        reply.writeNoException();
        int sessionActiveValue = 0;
        if (sessionActive)
          sessionActiveValue = 1;
        reply.writeInt(sessionActiveValue);
        return true;
      }
      case 6:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        IRoster roster = getRoster();
        reply.writeNoException();
        // A null roster is sent as a null binder, and the client's IRoster.Stub.asInterface(null)
        // then returns null.
        IBinder rosterBinder = null;
        if (roster != null)
          rosterBinder = roster.asBinder();
        reply.writeStrongBinder(rosterBinder);
        return true;
      }
      case 7:
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        // Reads back the binder written by Proxy.addConnectionListener; a null listener sent by
        // the client arrives here as null.
        addConnectionListener(IConnectionListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 8:
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        removeConnectionListener(IConnectionListener.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case 9:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        boolean secure = isSecure();
        reply.writeNoException();
        int secureValue = 0;
        if (secure)
          secureValue = 1;
        reply.writeInt(secureValue);
        return true;
      }
      case 10:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        IChatManager chatManager = getChatManager();
        reply.writeNoException();
        IBinder chatManagerBinder = null;
        if (chatManager != null)
          chatManagerBinder = chatManager.asBinder();
        reply.writeStrongBinder(chatManagerBinder);
        return true;
      }
      case 11:
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        // Reads must mirror the writes in Proxy.sendMessage. Java evaluates arguments left to
        // right, so the int, String, int are taken in that order; a call of (3, "hi", 7) arrives
        // as code 3, text "hi", extra 7.
        sendMessage(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case 12:
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        // Reads follow the same ordering rule as in case 11, with two fields: the int first, then
        // the String.
        sendNotification(data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case 13:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        IPrivacyListManager privacyListManager = getPrivacyListManager();
        reply.writeNoException();
        IBinder privacyListManagerBinder = null;
        if (privacyListManager != null)
          privacyListManagerBinder = privacyListManager.asBinder();
        reply.writeStrongBinder(privacyListManagerBinder);
        return true;
      }
      case 14:
      {
        data.enforceInterface("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
        String username = getUsername();
        reply.writeNoException();
        // A null username is written as a null string, and Proxy.getUsername reads it back as
        // null.
        reply.writeString(username);
        return true;
      }
      default:
        // Any code not listed above goes to Binder.onTransact, which handles the framework's own
        // codes and returns false for the rest.
        return super.onTransact(code, data, reply, flags);
      }
    }

    /**
     * Client-side implementation: it holds only the remote binder and turns each interface call
     * into one synchronous transaction on it.
     */
    private static class Proxy
      implements IXmppConnection
    {
      private IBinder remote;

      Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      public IBinder asBinder()
      {
        // Returns the wrapped remote binder rather than this Proxy, so passing the interface on to
        // another call sends the service's original object.
        return this.remote;
      }

      public void addConnectionListener(IConnectionListener listener)
        throws RemoteException
      {
        // Both parcels come from a shared pool and are recycled in the finally block, so they go
        // back to the pool even when transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          // Code 7 must match the Stub's case for addConnectionListener. Flags 0 makes a two-way
          // call, which blocks until the service writes its reply.
          this.remote.transact(7, data, reply, 0);
          // If the service side threw, this rethrows the exception it wrote into the reply, so the
          // call does not return normally.
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void disconnect()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          // The request carries only the interface token, because disconnect takes no arguments;
          // code 4 selects it in onTransact.
          this.remote.transact(4, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isAuthenticated()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(2, data, reply, 0);
          reply.readException();
          // The value is the int written in the Stub's case 2: for example, 1 becomes true and 0
          // becomes false.
          int value = reply.readInt();
          boolean result = false;
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isConnected()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(1, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          boolean result = false;
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isSecure()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(9, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          boolean result = false;
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isSessionActive()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(5, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          boolean result = false;
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public boolean isStarted()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(3, data, reply, 0);
          reply.readException();
          int value = reply.readInt();
          boolean result = false;
          if (value != 0)
            result = true;
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void removeConnectionListener(IConnectionListener listener)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          // Same encoding as addConnectionListener, but with code 8, so the Stub routes the
          // listener to removeConnectionListener.
          data.writeStrongBinder(listener != null ? listener.asBinder() : null);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendMessage(int code, String text, int extra)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          // The write order of code, text, extra is the order the Stub's case 11 reads them back;
          // inserting or reordering a field here needs the same change there.
          data.writeInt(code);
          data.writeString(text);
          data.writeInt(extra);
          this.remote.transact(11, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public void sendNotification(int code, String text)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          data.writeInt(code);
          data.writeString(text);
          // Code 12 routes to sendNotification in the Stub, which reads the int before the String,
          // in the order written here.
          this.remote.transact(12, data, reply, 0);
          reply.readException();
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public IChatManager getChatManager()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(10, data, reply, 0);
          reply.readException();
          // The returned binder becomes the local object when the chat manager lives in this
          // process, otherwise a new proxy; a null binder gives null.
          IChatManager chatManager = IChatManager.Stub.asInterface(reply.readStrongBinder());
          return chatManager;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public String getUsername()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(14, data, reply, 0);
          reply.readException();
          // Read only after readException, matching the Stub's case 14, which writes the exception
          // header before the string.
          String username = reply.readString();
          return username;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public IPrivacyListManager getPrivacyListManager()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(13, data, reply, 0);
          reply.readException();
          // Code 13 selects getPrivacyListManager in the Stub; a null manager on the service side
          // reaches the client as null.
          IPrivacyListManager privacyListManager = IPrivacyListManager.Stub.asInterface(reply.readStrongBinder());
          return privacyListManager;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      public IRoster getRoster()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.jalvebex.video.xmpp.service.aidl.IXmppConnection");
          this.remote.transact(6, data, reply, 0);
          reply.readException();
          // Code 6 selects getRoster in the Stub, and the binder is wrapped the same way as the
          // chat and privacy-list managers.
          IRoster roster = IRoster.Stub.asInterface(reply.readStrongBinder());
          return roster;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
}
