// Stand-in for the nearby-sharing SDK's Connection: one link between a server and a client on this
// machine (a TCP socket on the loopback address). Each message is a JSON head, followed by the
// number of raw bytes the head's "size" names.
package com.lenovo.anyshare.sdk.internal;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Connection
{
	public enum Role
	{
		SERVER, CLIENT
	}

	/** Reads one message; the body (head's "size" bytes) must be read before returning true. */
	public interface Handler
	{
		boolean onMessage(JSONObject head, DataInputStream body) throws IOException;

		void onLinkChanged(boolean up);
	}

	private final Role role;
	private final ConnectionParams params;
	private final List<Handler> handlers = new CopyOnWriteArrayList<Handler>();
	private ServerSocket serverSocket;
	private Socket socket;
	private DataOutputStream out;
	private volatile boolean closed = false;

	Connection(Role role, ConnectionParams params)
	{
		this.role = role;
		this.params = params;
	}

	public Role getRole()
	{
		return role;
	}

	public void addHandler(Handler handler)
	{
		handlers.add(handler);
	}

	/** A server listens for one peer, a client connects to the server; both then read on a thread. */
	public synchronized void open() throws IOException
	{
		if (role == Role.SERVER)
		{
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(InetAddress.getByName(ShareConfig.getServerHost()),
					ShareConfig.getServerPort()));
		}
		Thread reader = new Thread("SDK.Connection." + role)
		{
			@Override
			public void run()
			{
				read();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read()
	{
		try
		{
			Socket s;
			if (role == Role.SERVER)
			{
				s = serverSocket.accept();
			}
			else
			{
				String host = params.serverAddress != null ? params.serverAddress : ShareConfig.getServerHost();
				s = new Socket(host, ShareConfig.getServerPort());
			}
			synchronized (this)
			{
				socket = s;
				out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			}
			for (Handler h : handlers)
			{
				h.onLinkChanged(true);
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (!closed)
			{
				JSONObject head = new JSONObject(in.readUTF());
				boolean handled = false;
				for (Handler h : handlers)
				{
					if (h.onMessage(head, in))
					{
						handled = true;
						break;
					}
				}
				if (!handled)
				{
					skip(in, head.optLong("size", 0));
				}
			}
		}
		catch (Exception e)
		{
			SdkLog.debug("SDK.Connection", "link ended: " + e);
		}
		finally
		{
			close();
			for (Handler h : handlers)
			{
				h.onLinkChanged(false);
			}
		}
	}

	static void skip(DataInputStream in, long n) throws IOException
	{
		while (n > 0)
		{
			long k = in.skip(n);
			if (k <= 0)
			{
				in.readByte();
				k = 1;
			}
			n -= k;
		}
	}

	public boolean isConnected()
	{
		return out != null && !closed;
	}

	/** Sends a head alone. */
	public void send(JSONObject head) throws IOException
	{
		send(head, null, null);
	}

	public interface Progress
	{
		/** false stops the sending; the rest of the body is then sent as zeros. */
		boolean onSent(long sent, long total);
	}

	/** Sends a head and, when body is not null, the head's "size" bytes of it. */
	public synchronized void send(JSONObject head, InputStream body, Progress progress) throws IOException
	{
		if (out == null || closed)
		{
			throw new IOException("not connected");
		}
		out.writeUTF(head.toString());
		long total = head.optLong("size", 0);
		if (body != null)
		{
			byte[] buf = new byte[16384];
			long sent = 0;
			boolean go = true;
			while (sent < total)
			{
				int n = (int) Math.min(buf.length, total - sent);
				if (go)
				{
					n = body.read(buf, 0, n);
					if (n < 0)
					{
						throw new IOException("file shorter than announced");
					}
				}
				else
				{
					java.util.Arrays.fill(buf, (byte) 0);
				}
				out.write(buf, 0, n);
				sent += n;
				if (go && progress != null)
				{
					go = progress.onSent(sent, total);
				}
			}
		}
		out.flush();
	}

	public synchronized void close()
	{
		closed = true;
		try
		{
			if (socket != null)
			{
				socket.close();
			}
			if (serverSocket != null)
			{
				serverSocket.close();
			}
		}
		catch (IOException ignored)
		{
		}
	}
}
