package com.jalvebex.video.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.NetworkKernel.api.Task;
import com.jalvebex.NetworkKernel.api.TaskFactory;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.MTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The jobs that go to a server: the inbox, a share, an upload, the version check, a kernel download. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/** What the server got last: the query, then the body. */
	private volatile String query, body;

	@Before
	public void serve() throws Exception
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getRawQuery();
			body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String path = exchange.getRequestURI().getPath();
			byte[] answer;
			if (query != null && query.contains("method=video.getinbox"))
				answer = ("<response rc=\"0\"><video><title>From Ann</title><vid>9</vid><uri>http://v/9</uri>"
						+ "<duration>60</duration></video></response>").getBytes(StandardCharsets.UTF_8);
			else if (body.contains("method=social.snsshare"))
				answer = ("<response rc=\"" + (body.contains("itemid=bad") ? "3" : "0") + "\"/>")
						.getBytes(StandardCharsets.UTF_8);
			else if (path.endsWith(".bin"))
				answer = "0123456789".getBytes(StandardCharsets.UTF_8);
			else if (query != null && query.contains("app_version=1.0"))
				answer = "<response rc=\"0\"><uri>http://host/new.apk</uri></response>".getBytes(StandardCharsets.UTF_8);
			else if (query != null && query.contains("app_version"))
				answer = "<response rc=\"1\"><uri>http://host/old.apk</uri></response>".getBytes(StandardCharsets.UTF_8);
			else
				answer = "<response rc=\"0\"/>".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(answer);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop()
	{
		server.stop(0);
	}

	@Test
	public void anUploadPostsItsFieldsAndFileAndReportsProgress() throws Exception
	{
		File video = dir.newFile("clip.mp4");
		Files.write(video.toPath(), "VIDEO-BYTES".getBytes(StandardCharsets.UTF_8));
		Sharer task = Sharer.create("Android");
		final List<Integer> progress = new ArrayList<Integer>();
		task.addCallback(new ITaskCallback()
		{
			@Override
			public void onTaskStateChanged(ITask t, TASKRESULT result, int percent, int err)
			{
				if (result == TASKRESULT.PROCESSING)
					progress.add(percent);
			}
		});
		ClientHttpRequest request = new ClientHttpRequest(base + "/upload", task, task.getId());
		request.setParameter("title", "My clip");
		try (InputStream in = new FileInputStream(video))
		{
			request.setFile("file", video.getPath(), in);
		}
		InputStream reply = request.post();
		assertEquals("<response rc=\"0\"/>", new String(reply.readAllBytes(), StandardCharsets.UTF_8));
		request.close();
		assertTrue(body.contains("name=\"title\"\r\n\r\nMy clip\r\n"));
		assertTrue(body.contains("filename=\"" + video.getPath() + "\""));
		assertTrue(body.contains("VIDEO-BYTES"));
		assertEquals(Integer.valueOf(99), progress.get(progress.size() - 1));
	}

	@Test
	public void anUploadTheServerRefusesFailsItsTask()
	{
		Sharer task = Sharer.create("Android");
		SNSManager.getInstance().handleUploadResponse("<response rc=\"500\"/>", task, "/x.mp4", "t");
		assertEquals(ITaskCallback.TASKRESULT.FAIL, task.getResult());
		Sharer other = Sharer.create("Android");
		SNSManager.getInstance().handleUploadResponse("not xml", other, "/x.mp4", "t");
		assertEquals(ITaskCallback.TASKRESULT.FAIL, other.getResult());
	}

	@Test
	public void theInboxComesFromTheServerAndTheScreensAreTold() throws Exception
	{
		new AppEngine();
		final List<IMsg> got = new ArrayList<IMsg>();
		AppEngine.msgPump.registerCallback(new IMsgCallback()
		{
			@Override
			public void onMessage(IMsg msg)
			{
				if (msg.getType() == IMsg.TYPE.TYPE_GETINBOX)
					got.add(msg);
			}
		});
		SNSManager sns = SNSManager.getInstance();
		sns.uid = base + "/rest?";
		sns.requestInbox("1", 5);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && got.isEmpty();)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, got.get(0).getCode());
		assertTrue(query.contains("page=1") && query.contains("count=5") && query.contains("appsig="));
		VideoInfoInbox video = sns.getInboxVideos().get(0);
		assertEquals("From Ann", video.title);
		assertEquals("9", video.vid);
	}

	@Test
	public void aShareEndsWithTheServersAnswer() throws Exception
	{
		// the screens' message manager lives on the main thread, as the first screen makes it
		MsgManager.getInstance();
		SNSManager sns = SNSManager.getInstance();
		sns.uid = base + "/rest?";
		for (String vid : new String[] { "9", "bad" })
		{
			Sharer task = Sharer.create("Android");
			VideoNode node = new VideoNode();
			node.vid = vid;
			node.title = "My clip";
			node.pageUrl = "http://v/9";
			sns.syncVideo(node, task, 10, null);
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !MTask.isFinished(task);)
				Thread.sleep(50);
			assertEquals(vid.equals("9") ? ITaskCallback.TASKRESULT.COMPLETE : ITaskCallback.TASKRESULT.FAIL,
					task.getResult());
		}
		assertTrue(body.contains("weburl=http%3A%2F%2Fv%2F9"));
	}

	@Test
	public void theVersionCheckGivesTheNewerPackageOnlyWhenTheServerHasOne()
	{
		String old = UpdateManager.serverUrl;
		UpdateManager.serverUrl = base + "/osm-common/osmcommon?";
		try
		{
			assertEquals("http://host/new.apk", UpdateManager.queryNetVersion("video", "1.0"));
			assertTrue(query.contains("method=common.getUpdateVersionInfo"));
			assertTrue(query.contains("&appsig="));
			assertNull(UpdateManager.queryNetVersion("video", "2.0"));
			assertNull(UpdateManager.queryNetVersion("", "1.0"));
		}
		finally
		{
			UpdateManager.serverUrl = old;
		}
	}

	@Test
	public void aKernelTaskFetchesItsAddressIntoTheSaveFolder() throws Exception
	{
		File folder = dir.newFolder("dl");
		Task task = new TaskFactory().createTask(new String[] { base + "/files/a.bin" }, folder.getPath(),
				new NetworkEngine.ConfigItem[0], false);
		task.start();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !task.getTaskInformation().getIsDownloadCompleted();)
			Thread.sleep(100);
		assertTrue(task.getTaskInformation().getIsDownloadCompleted());
		assertEquals(10, task.getTaskInformation().getDownloadCompletedSize());
		File[] saved = folder.listFiles();
		assertEquals(1, saved.length);
		assertEquals("0123456789", new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
		task.close();
	}
}
