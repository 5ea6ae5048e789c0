package com.lenovo.sharesdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import com.jalvebex.video.utils.RemoteFileStore;
import com.lenovo.anyshare.sdk.internal.Connection;
import com.lenovo.anyshare.sdk.internal.ConnectionFactory;
import com.lenovo.anyshare.sdk.internal.ConnectionParams;
import com.lenovo.anyshare.sdk.internal.SessionManager;
import com.lenovo.anyshare.sdk.internal.TransferManager;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/** A phone in receive mode (ShareWrapper as a server) takes a file that a second endpoint on this machine sends. */
@RunWith(RobolectricTestRunner.class)
public class NearbyShareTest
{
	private final BlockingQueue<Object[]> results = new ArrayBlockingQueue<Object[]>(4);
	private Connection client;

	@After
	public void tearDown()
	{
		if (client != null)
		{
			client.close();
		}
		ShareWrapper.getInstance().setIdleMode();
		ShareWrapper.stop();
	}

	private ShareWrapper receiver(final boolean accept)
	{
		Context app = RuntimeEnvironment.getApplication();
		ShareWrapper.start(app, "_kAs_receiver", 3, true);
		final ShareWrapper wrapper = ShareWrapper.getInstance();
		wrapper.setRemoteFileStore(new RemoteFileStore(app));
		wrapper.addUserListener(new IUserListener()
		{
			public void onLocalUserChanged(UserEventType type, UserInfo user) {}

			public void onRemoteUserChanged(UserEventType type, UserInfo user)
			{
				if (type == UserEventType.ONLINE && user.h)
				{
					wrapper.setUserAccepted(user.a, accept);
				}
			}
		});
		wrapper.addReceiveListener(new IShareReceiveListener()
		{
			public void a(Collection<ShareRecord> records) {}

			public void a(ShareRecord record, boolean success, TransmitException error, boolean meta)
			{
				results.add(new Object[] { record, success });
			}

			public void a(ShareRecord record, long received, long total) {}
		});
		wrapper.enterServerMode(false);
		return wrapper;
	}

	private void send(File file) throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		SessionManager session = new SessionManager(app);
		TransferManager transfer = new TransferManager(app, session, null);
		client = ConnectionFactory.create(Connection.Role.CLIENT, app, new ConnectionParams("127.0.0.1", session.getLocalInfo()));
		transfer.setConnection(client);
		session.setConnection(client);
		session.start();
		long end = System.currentTimeMillis() + 10000;
		while (session.getRemoteUser() == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(50);
		}
		List<Pair<ContentType, String>> items = new ArrayList<Pair<ContentType, String>>();
		items.add(new Pair<ContentType, String>(ContentType.VIDEO, file.getPath()));
		transfer.send(ShareManager.createItemRecords(app, items), session.getRemoteUser().a);
	}

	/** The first transfer result, which reaches the listener on the main thread's queue (within 20 s). */
	private Object[] result() throws Exception
	{
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && results.isEmpty();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		return results.poll();
	}

	private File clip(String name) throws Exception
	{
		File file = new File(Files.createTempDirectory("share").toFile(), name);
		byte[] data = new byte[70000];
		for (int i = 0; i < data.length; i++)
		{
			data[i] = (byte) (i * 7);
		}
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void acceptedPeerFileIsReceived() throws Exception
	{
		receiver(true);
		File file = clip("taken.mp4");
		send(file);
		Object[] r = result();
		assertEquals(true, r[1]);
		File got = new File(((ShareRecord) r[0]).g().getFilePath());
		assertTrue(got.getPath(), got.exists());
		assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(got.toPath()));
	}

	@Test
	public void refusedPeerFileIsNotSaved() throws Exception
	{
		receiver(false);
		send(clip("refused.mp4"));
		Object[] r = result();
		assertEquals(false, r[1]);
		assertTrue(!new File(((ShareRecord) r[0]).g().getFilePath()).exists());
	}
}
