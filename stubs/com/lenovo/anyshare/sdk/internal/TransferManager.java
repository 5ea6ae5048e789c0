// Stand-in for the nearby-sharing SDK's TransferManager: sends the chosen files over the link and
// saves the files a peer sends into the app's file store (RemoteFileRegistry), telling the send and
// receive listeners about queueing, progress and the end of each file (the receive listeners on the main thread's
// queue, in order, as a screen's callbacks reach it, while the file is written on the link's thread).
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentItem;
import com.lenovo.content.base.ContentType;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class TransferManager implements Connection.Handler
{
	/** The codes of the TransmitException a failed file ends with. */
	public static final int CANCELED = 1, IO_ERROR = 2, REFUSED = 3;

	private final SessionManager session;
	private final List<IShareSendListener> sendListeners = new CopyOnWriteArrayList<IShareSendListener>();
	private final List<IShareReceiveListener> receiveListeners = new CopyOnWriteArrayList<IShareReceiveListener>();
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Set<String> cancelled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private final Set<String> acceptedPeers = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	private Connection connection;

	public TransferManager(Context context, SessionManager session, Object options)
	{
		this.session = session;
	}

	public synchronized void setConnection(Connection c)
	{
		connection = c;
		c.addHandler(this);
	}

	public synchronized void closeConnection()
	{
		if (connection != null)
		{
			connection.close();
			connection = null;
		}
	}

	public void addSendListener(IShareSendListener l)
	{
		sendListeners.add(l);
	}

	public void removeSendListener(IShareSendListener l)
	{
		sendListeners.remove(l);
	}

	public void addReceiveListener(IShareReceiveListener l)
	{
		receiveListeners.add(l);
	}

	public void removeReceiveListener(IShareReceiveListener l)
	{
		receiveListeners.remove(l);
	}

	/** Sends the files one after the other on a worker thread. */
	public void send(final List<ShareRecord.ItemShareRecord> records, String peerId)
	{
		final List<ShareRecord> queued = new ArrayList<ShareRecord>(records);
		for (IShareSendListener l : sendListeners)
		{
			l.a(queued);
		}
		TaskScheduler.getInstance().execute(new Runnable()
		{
			@Override
			public void run()
			{
				for (ShareRecord.ItemShareRecord r : records)
				{
					sendOne(r);
				}
			}
		});
	}

	private void sendOne(final ShareRecord record)
	{
		ContentItem item = record.g();
		File file = new File(item.getFilePath());
		TransmitException error = null;
		Connection c;
		synchronized (this)
		{
			c = connection;
		}
		try (InputStream in = new FileInputStream(file))
		{
			if (c == null)
			{
				throw new IOException("no peer");
			}
			JSONObject head = new JSONObject();
			head.put("type", "file");
			head.put("share_id", record.c());
			head.put("content_type", item.getContentType().toString());
			head.put("name", item.getName());
			head.put("size", file.length());
			for (IShareSendListener l : sendListeners)
			{
				l.a(record, 0L);
			}
			c.send(head, in, new Connection.Progress()
			{
				@Override
				public boolean onSent(long sent, long total)
				{
					for (IShareSendListener l : sendListeners)
					{
						l.a(record, sent, total);
					}
					return !cancelled.contains(record.c());
				}
			});
			if (cancelled.remove(record.c()))
			{
				error = new TransmitException(CANCELED, "cancelled");
			}
		}
		catch (IOException | JSONException e)
		{
			error = new TransmitException(IO_ERROR, e.getMessage());
		}
		for (IShareSendListener l : sendListeners)
		{
			l.a(record, error == null, error);
		}
	}

	public void cancel(String shareId)
	{
		cancelled.add(shareId);
	}

	/** Tells the peer the share was cancelled, so it drops what it got. */
	public void notifyCancel(String shareId, String channelId)
	{
		Connection c;
		synchronized (this)
		{
			c = connection;
		}
		if (c == null || !c.isConnected())
		{
			return;
		}
		try
		{
			JSONObject head = new JSONObject();
			head.put("type", "cancel");
			head.put("share_id", shareId);
			c.send(head);
		}
		catch (IOException | JSONException e)
		{
			SdkLog.warn("SDK.Transfer", "cancel not sent: " + e);
		}
	}

	/** A receiver takes files only from the peers it has accepted. */
	public void setPeerAccepted(String userId, boolean accepted)
	{
		if (accepted)
		{
			acceptedPeers.add(userId);
		}
		else
		{
			acceptedPeers.remove(userId);
		}
	}

	@Override
	public void onLinkChanged(boolean up)
	{
	}

	@Override
	public boolean onMessage(JSONObject head, DataInputStream body) throws IOException
	{
		String type = head.optString("type");
		if ("cancel".equals(type))
		{
			cancelled.add(head.optString("share_id"));
			return true;
		}
		if (!"file".equals(type))
		{
			return false;
		}
		long size = head.optLong("size", 0);
		String shareId = head.optString("share_id");
		ContentType contentType = ContentType.fromValue(head.optString("content_type", "file"));
		if (contentType == null)
		{
			contentType = ContentType.FILE;
		}
		IRemoteFileStore store = RemoteFileRegistry.getRemoteFileStore();
		String name = new File(head.optString("name", shareId)).getName();
		// The store names the folder a received file of this name goes into.
		File dir = store == null ? null : store.getFile(contentType, name);
		File target = dir == null ? null : new File(dir, name);
		ContentItem item = ContentResolver.createItem(contentType, shareId, name,
				target == null ? "" : target.getPath(), size);
		ShareRecord record = ShareRecord.ItemShareRecord.create(ShareRecord.ShareType.RECEIVE, item);
		List<ShareRecord> announced = new ArrayList<ShareRecord>();
		announced.add(record);
		tellReceivers(l -> l.a(announced));
		UserInfo peer = session.getRemoteUser();
		if (target == null || !session.isShareEnabled(contentType.toString())
				|| peer == null || !acceptedPeers.contains(peer.a))
		{
			Connection.skip(body, size);
			TransmitException e = new TransmitException(REFUSED, "not accepted");
			tellReceivers(l -> l.a(record, false, e, false));
			return true;
		}
		target.getParentFile().mkdirs();
		byte[] buf = new byte[16384];
		long got = 0;
		try (OutputStream out = new FileOutputStream(target))
		{
			while (got < size)
			{
				int n = body.read(buf, 0, (int) Math.min(buf.length, size - got));
				if (n < 0)
				{
					throw new IOException("link closed");
				}
				out.write(buf, 0, n);
				got += n;
				long done = got;
				tellReceivers(l -> l.a(record, done, size));
			}
		}
		catch (IOException e)
		{
			target.delete();
			TransmitException error = new TransmitException(IO_ERROR, e.getMessage());
			tellReceivers(l -> l.a(record, false, error, false));
			throw e;
		}
		boolean ok = !cancelled.remove(shareId);
		if (!ok)
		{
			target.delete();
		}
		TransmitException result = ok ? null : new TransmitException(CANCELED, "cancelled");
		tellReceivers(l -> l.a(record, ok, result, false));
		return true;
	}

	/** Tells each receive listener on the main thread's queue, after what it was told before. */
	private void tellReceivers(final Consumer<IShareReceiveListener> event)
	{
		main.post(new Runnable()
		{
			@Override
			public void run()
			{
				for (IShareReceiveListener l : receiveListeners)
				{
					event.accept(l);
				}
			}
		});
	}
}
