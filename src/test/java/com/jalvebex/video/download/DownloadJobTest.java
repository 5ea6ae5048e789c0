package com.jalvebex.video.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.providers.downloads.DownloadProvider;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A video added to the download list is fetched by DownloadService from a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest
{
	private HttpServer server;
	private final byte[] video = new byte[200000];

	@Before
	public void setUp() throws Exception
	{
		for (int i = 0; i < video.length; i++)
		{
			video[i] = (byte) (i * 31);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/clip.mp4", exchange -> {
			exchange.getResponseHeaders().add("Content-Type", "video/mp4");
			exchange.sendResponseHeaders(200, video.length);
			OutputStream out = exchange.getResponseBody();
			out.write(video);
			out.close();
		});
		server.createContext("/slow.mp4", exchange -> {
			exchange.sendResponseHeaders(200, video.length);
			OutputStream out = exchange.getResponseBody();
			try
			{
				for (int i = 0; i < video.length; i += 4000)
				{
					out.write(video, i, 4000);
					out.flush();
					Thread.sleep(100);
				}
				out.close();
			}
			catch (Exception e)
			{
				// the client stopped reading
			}
		});
		server.start();
		Robolectric.setupContentProvider(DownloadProvider.class, "videocache");
		KasConfigManager.application = RuntimeEnvironment.getApplication();
		SharedPreference_Manager.getInstance().setUserId("me", null);
		SharedPreference_Manager.getInstance().onlyWifi = false;
		VideoBoxApp.mbInited = true;
	}

	@After
	public void tearDown()
	{
		server.stop(0);
	}

	private int status(int id)
	{
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLite_Download.CONTENT_URI,
				new String[] { "status" }, "_id = " + id, null, null);
		c.moveToFirst();
		int s = c.getInt(0);
		c.close();
		return s;
	}

	private ITask add(String name, File target)
	{
		VideoNode node = new VideoNode();
		node.mstrTitle = name;
		node.mVideoID = 7;
		node.mstrRemotePlayUri = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		node.mstrRemotePageUri = "http://127.0.0.1/page/7";
		node.mstrPath = target.getPath();
		return InBoxVideoManager.getInstance().download(node);
	}

	private void waitFor(int id, int wanted) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 20000;
		while (status(id) != wanted && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
	}

	@Test
	public void pausedDownloadStops() throws Exception
	{
		File target = new File(Files.createTempDirectory("dl").toFile(), "slow.mp4");
		ITask task = add("slow.mp4", target);
		int id = task.getVideoNode().miId;
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		waitFor(id, 192);
		Thread.sleep(500);
		task.stop();
		assertTrue(DownloadUtils.isPaused(status(id)));
		Thread.sleep(2500);
		assertTrue(DownloadUtils.isPaused(status(id)));
		assertFalse(target.exists() && target.length() == video.length);
	}

	@Test
	public void aDownloadTheServerRefusesFailsAndLetsTheDeviceSleep() throws Exception
	{
		ITask task = add("gone.mp4", new File(Files.createTempDirectory("dl").toFile(), "gone.mp4"));
		int id = task.getVideoNode().miId;
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		waitFor(id, 495);
		assertEquals(495, status(id));
		assertFalse(org.robolectric.shadows.ShadowPowerManager.getLatestWakeLock().isHeld());
		// the service's thread ends on its next poll with nothing downloading
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "Download Service".equals(t.getName()));)
			Thread.sleep(100);
	}

	@Test
	public void addedVideoIsFetchedToTheDevice() throws Exception
	{
		File target = new File(Files.createTempDirectory("dl").toFile(), "clip.mp4");
		ITask task = add("clip.mp4", target);
		int id = task.getVideoNode().miId;
		assertTrue(id > 0);
		assertEquals(190, status(id));

		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 30000;
		while ((status(id) != 200 || task.getResult() != ITaskCallback.TASKRESULT.COMPLETE)
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(200);
		}
		assertEquals(200, status(id));
		assertArrayEquals(video, Files.readAllBytes(target.toPath()));
		assertFalse(new File(target.getPath() + ".sig").exists());
		assertEquals(ITaskCallback.TASKRESULT.COMPLETE, task.getResult());
	}
}
