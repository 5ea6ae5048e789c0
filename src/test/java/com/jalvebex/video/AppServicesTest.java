package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;

import android.os.Looper;
import android.widget.TextView;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The about screen, the message bus, the sd card event, the search suggestions and the download task list. */
@RunWith(RobolectricTestRunner.class)
public class AppServicesTest
{
	private static final String AUTHORITY = "com.jalvebex.video.SuggestionProvider";

	/** A task of the given type whose getProgress() is its id. */
	private static ITask task(final ITask.TASK_TYPE type, final int id)
	{
		return (ITask) Proxy.newProxyInstance(ITask.class.getClassLoader(), new Class<?>[] { ITask.class },
				(proxy, method, args) -> {
					switch (method.getName())
					{
						case "getTaskType": return type;
						case "getProgress": return id;
						case "equals": return proxy == args[0];
						case "hashCode": return id;
						default: return method.getReturnType() == int.class ? 0 : null;
					}
				});
	}

	@Test
	public void aSearchedQueryComesBackAsASuggestionUntilTheHistoryIsCleared() throws Exception
	{
		Robolectric.setupContentProvider(SearchSuggestionSampleProvider.class, AUTHORITY);
		Context context = RuntimeEnvironment.getApplication();
		SearchRecentSuggestions suggestions = new SearchRecentSuggestions(context, AUTHORITY,
				SearchSuggestionSampleProvider.DATABASE_MODE_QUERIES);
		suggestions.saveRecentQuery("kung fu panda", null);
		Uri uri = Uri.parse("content://" + AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY);
		String found = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && found == null;)
		{
			try (Cursor c = context.getContentResolver().query(uri, null, null, new String[] { "kung" }, null))
			{
				if (c != null && c.moveToFirst())
					found = c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
			}
			if (found == null)
				Thread.sleep(20);
		}
		assertEquals("kung fu panda", found);

		suggestions.clearHistory();
		int left = -1;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && left != 0;)
		{
			try (Cursor c = context.getContentResolver().query(uri, null, null, new String[] { "kung" }, null))
			{
				left = c.getCount();
			}
			if (left != 0)
				Thread.sleep(20);
		}
		assertEquals(0, left);
	}

	@Test
	public void onlyDownloadsAreKeptOnePerAddressAndRemovedById()
	{
		TaskManager manager = TaskManager.getInstance();
		ITask first = task(ITask.TASK_TYPE.DOWNLOAD, 7);
		ITask second = task(ITask.TASK_TYPE.DOWNLOAD, 8);
		manager.addTask("http://a/1", first, ITask.TASK_TYPE.DOWNLOAD);
		manager.addTask("http://a/1", second, ITask.TASK_TYPE.DOWNLOAD);
		assertSame(second, manager.getTask("http://a/1", ITask.TASK_TYPE.DOWNLOAD));

		ITask share = task(ITask.TASK_TYPE.SHARE, 9);
		manager.addTask("http://a/2", share, ITask.TASK_TYPE.SHARE);
		assertNull(manager.getTask("http://a/2", ITask.TASK_TYPE.SHARE));

		assertNull(manager.removeTask(task(ITask.TASK_TYPE.DOWNLOAD, 99)));
		assertEquals("http://a/1", manager.cancelTask(task(ITask.TASK_TYPE.DOWNLOAD, 8)));
		assertNull(manager.getTask("http://a/1", ITask.TASK_TYPE.DOWNLOAD));
		assertTrue(manager.removeTask(share) == null);
	}

	@Test
	public void aboutShowsTheInstalledVersion()
	{
		About about = Robolectric.buildActivity(About.class).setup().get();
		String text = ((TextView) about.findViewById(R.id.version)).getText().toString();
		assertEquals(about.getString(R.string.s_videobox_version) + "1.0", text);
	}

	@Test
	public void aSentMessageReachesEachRegisteredScreenUntilItUnregisters()
	{
		final List<IMsg> got = new ArrayList<IMsg>();
		IMsgCallback screen = new IMsgCallback()
		{
			@Override
			public void onMessage(IMsg msg)
			{
				got.add(msg);
			}
		};
		MsgManager bus = MsgManager.getInstance();
		String key = bus.register(screen);
		bus.send(new Msg(IMsg.TYPE.TYPE_NOTIFY, 3, 0, "x"));
		assertTrue(got.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(IMsg.TYPE.TYPE_NOTIFY, got.get(0).getType());
		assertEquals(3, got.get(0).getCode());

		bus.unregisterCallback(key);
		bus.send(new Msg(IMsg.TYPE.TYPE_NOTIFY, 4, 0, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
	}

	@Test
	public void theNetworkTypePrefersWifiOverMobile()
	{
		KasConfigManager config = KasConfigManager.getInstance();
		config.wifiConnected = true;
		config.mobileConnected = true;
		assertEquals("w", config.getNetworkType());
		config.wifiConnected = false;
		assertEquals("g", config.getNetworkType());
		config.mobileConnected = false;
		assertEquals("n", config.getNetworkType());
	}

	@Test
	public void theSdCardEventTurnsTheCacheOffAndOnAndTellsTheScreens()
	{
		Context context = RuntimeEnvironment.getApplication();
		final List<IMsg.TYPE> got = new ArrayList<IMsg.TYPE>();
		MsgManager.getInstance().callbacks.clear();
		String key = MsgManager.getInstance().register(new IMsgCallback()
		{
			@Override
			public void onMessage(IMsg msg)
			{
				got.add(msg.getType());
			}
		});
		KasConfigManager config = KasConfigManager.getInstance();
		// Screens of earlier tests may still hold the receiver and listen for messages.
		config.eventManager = new com.jalvebex.video.events.EventManager();
		config.eventManager.startEvent(context, 2);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!config.cacheEnabled && !config.hasSdCard);
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(config.cacheEnabled && config.hasSdCard);
		assertEquals(java.util.Arrays.asList(IMsg.TYPE.EVENT_SDCARD_NOTAVALAIBLE, IMsg.TYPE.EVENT_SDCARD_AVALAIBLE), got);
		config.eventManager.stopEvent(context, 2);
		MsgManager.getInstance().unregister(key);
	}
}
