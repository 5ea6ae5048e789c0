package com.jalvebex.server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.rules.ExternalResource;

import com.jalvebex.utils.Config;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSManager;

/**
 * Test rule: starts the replacement server on the given ports (the app's addresses name them and take only the host from
 * the setting), points the app's server setting at it, installs the SAX factory (Android's parser reads namespaces, as the
 * app's handlers expect), and keeps the messages the app posts on MsgManager for {@link #await}.
 */
public class ServerRule extends ExternalResource
{
	public final List<IMsg> got = new ArrayList<IMsg>();
	private final int[] ports;
	private VideoServer server;
	private String callback;

	public ServerRule(int... ports)
	{
		this.ports = ports.length == 0 ? new int[] { VideoServer.VIDEO_PORT, VideoServer.USER_PORT } : ports;
	}

	@Override
	protected void before() throws Throwable
	{
		server = new VideoServer(new File("stubs/server-seed.xml"));
		server.start(ports);
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		SNSManager.release();
		SNSManager.getInstance();
		tablesCleared();
		AndroidSaxParserFactory.install();
		callback = MsgManager.getInstance().addCallback(new IMsgCallback()
		{
			@Override
			public void onMessage(IMsg msg)
			{
				got.add(msg);
			}
		});
	}

	@Override
	protected void after()
	{
		server.stop();
		System.clearProperty(Global.SERVER_SETTING);
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		MsgManager.getInstance().removeCallback(callback);
		// the screens a test leaves open take no messages of the next tests (the app runs one of each)
		try
		{
			Field callbacks = MsgManager.class.getDeclaredField("callbacks");
			callbacks.setAccessible(true);
			((Map<?, ?>) callbacks.get(MsgManager.getInstance())).values().removeIf(c -> c instanceof Activity || c instanceof Fragment);
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
		// the animations a test leaves running: their next frame went with the looper's reset, and while any is listed the
		// library schedules no frame for a newly started one
		com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
		SNSManager.release();
		try
		{
			tablesCleared();
		}
		catch (InterruptedException e)
		{
			throw new AssertionError(e);
		}
		Config.setServerHost(Config.DEFAULT_BASE_URL);
	}

	/**
	 * Waits (10 s at most) for the threads that SNSManager starts and releases with (clearAllTables) to drop the tables, so that
	 * one dropping late does not drop those that a test's page has just filled.
	 */
	private static void tablesCleared() throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && clearing(); Thread.sleep(10));
	}

	private static boolean clearing()
	{
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement f : stack)
				if (f.getClassName().startsWith(SNSManager.class.getName() + "$") && f.getMethodName().equals("run"))
					try
					{
						java.lang.reflect.Method m = SNSManager.class.getClassLoader().loadClass(f.getClassName()).getEnclosingMethod();
						if (m != null && m.getName().equals("clearAllTables"))
							return true;
					}
					catch (ClassNotFoundException e)
					{
					}
		return false;
	}

	/** Stops the server, whose ports then refuse connections, or (up) starts it again. */
	public void up(boolean up) throws java.io.IOException
	{
		if (up)
			server.start(ports);
		else
			server.stop();
	}

	/** Adds to the category n copies of its first album, titled "title 1" to "title n" (ids from 8001): a catalogue of more albums. */
	@SuppressWarnings("unchecked")
	public void albums(String category, String title, int n) throws ReflectiveOperationException
	{
		Field categories = VideoServer.class.getDeclaredField("categories");
		categories.setAccessible(true);
		for (VideoServer.Category c : (List<VideoServer.Category>) categories.get(server))
			for (int i = 1; c.id.equals(category) && i <= n; i++)
			{
				VideoServer.Album a = new VideoServer.Album();
				for (Field f : VideoServer.Album.class.getDeclaredFields())
					f.set(a, f.get(c.albums.get(0)));
				a.id = String.valueOf(8000 + i);
				a.title = title + " " + i;
				c.albums.add(a);
			}
	}

	private volatile String held;

	/**
	 * Holds the answers to the requests whose path ends so (10 s at most) until hold(null), which sends them; the other
	 * requests are answered meanwhile (each on its own thread: the one thread of a port would otherwise wait with the held one).
	 */
	public void hold(String path) throws ReflectiveOperationException
	{
		held = path;
		Field servers = VideoServer.class.getDeclaredField("servers");
		java.lang.reflect.Method handle = VideoServer.class.getDeclaredMethod("handle", com.sun.net.httpserver.HttpExchange.class);
		servers.setAccessible(true);
		handle.setAccessible(true);
		for (com.sun.net.httpserver.HttpServer port : (List<com.sun.net.httpserver.HttpServer>) servers.get(server))
		{
			port.removeContext("/");
			port.createContext("/", ex -> new Thread(() -> {
				try
				{
					for (long end = System.currentTimeMillis() + 10000; held != null && ex.getRequestURI().getPath().endsWith(held)
							&& System.currentTimeMillis() < end; Thread.sleep(10));
					handle.invoke(server, ex);
				}
				catch (Exception e)
				{
					throw new AssertionError(e);
				}
			}).start());
		}
	}

	/** Runs the main looper (and the answers it posts with a delay) until a message of this type arrives (within 10 s), takes it out of {@link #got}. */
	public IMsg await(IMsg.TYPE type) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
			for (IMsg m : new ArrayList<IMsg>(got))
				if (m.getType() == type)
				{
					got.remove(m);
					return m;
				}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type);
	}
}
