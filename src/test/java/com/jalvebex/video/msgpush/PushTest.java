package com.jalvebex.video.msgpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.ui.Activity_NewOnlineSummary;
import com.jalvebex.video.ui.Activity_OnlineAlbum;
import com.jalvebex.video.ui.OnlineScreensTest;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push: the boot starts the message service; a pushed item ends in its notification and screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void theBootStartsTheMessageServiceAndNothingElseDoes()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).clearStartedServices(); // the upload service of the app's start
		new BootCompleteReciever().onReceive(app, new Intent("other"));
		assertNull(shadowOf(app).getNextStartedService());
		new BootCompleteReciever().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(MessageService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aPushedItemShowsANotificationThatOpensItsPage()
	{
		Application app = RuntimeEnvironment.getApplication();
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage(
				"{\"itemid\":\"77\",\"itemtype\":\"1\",\"type\":\"1\",\"itemtitle\":\"Match\",\"activetitle\":\"Tonight\"}",
				1, 5, false));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification("kasmsgnotify", 5);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(VideoBox.class.getName(), open.getComponent().getClassName());
		assertEquals("77", open.getStringExtra("com.jalvebex.video.itemid"));
		assertEquals(8, open.getIntExtra("com.jalvebex.video.pagenumber", 0));

		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"type\":\"3\"}", 1, 6, false));
		Intent launcher = shadowOf(shadowOf(nm).getNotification("kasmsgnotify", 6).contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());

		// a payload that is not JSON shows nothing
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"itemid\":\"78\",", 1, 7, false));
		assertNull(shadowOf(nm).getNotification("kasmsgnotify", 7));
	}

	@Test
	public void eachTappedPushOpensItsOwnItemsPageOverTheMainScreen() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"itemid\":\"1001\",\"itemtype\":\"1\",\"type\":\"1\"}", 1, 11, false));
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"itemid\":\"2001\",\"itemtype\":\"2\",\"type\":\"1\"}", 1, 12, false));
		Object[][] pages = { { "1001", Activity_OnlineAlbum.class, "Source site: youku tudou \nA ferry captain's last crossing before the harbour closes." },
				{ "2001", Activity_NewOnlineSummary.class, "Source site: youku \nNeighbours on one street through four seasons." } };
		for (int i = 0; i < 2; i++)
		{
			shadowOf(nm).getNotification("kasmsgnotify", 11 + i).contentIntent.send();
			VideoBox box = Robolectric.buildActivity(VideoBox.class, shadowOf(app).getNextStartedActivity()).setup().get();
			Intent page = shadowOf(box).getNextStartedActivity();
			assertEquals(((Class<?>) pages[i][1]).getName(), page.getComponent().getClassName());
			assertEquals("com.jalvebex.video.intent.notification", page.getAction());
			assertEquals(pages[i][0], page.getStringExtra("com.jalvebex.video.itemid"));
			// the page shows the server's item
			OnlineScreensTest.await(Robolectric.buildActivity((Class<? extends Activity>) pages[i][1], page).setup().get(), (String) pages[i][2]);
		}
	}

	@Test
	public void aPushAfterTheAppRestartedOpensItsOwnItem() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		java.lang.reflect.Field seed = MyMiMessageReceiver.class.getDeclaredField("requestCodeSeed");
		seed.setAccessible(true);
		int first = seed.getInt(null);
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"itemid\":\"2001\",\"itemtype\":\"1\",\"type\":\"1\"}", 1, 1, false));
		// the push for 2002 wakes a new process: its request codes start again
		seed.setInt(null, first);
		new MyMiMessageReceiver().onReceiveMessage(app, new MiPushMessage("{\"itemid\":\"2002\",\"itemtype\":\"1\",\"type\":\"1\"}", 1, 2, false));
		Intent open = shadowOf(shadowOf(nm).getNotification("kasmsgnotify", 2).contentIntent).getSavedIntent();
		assertEquals("2002", open.getStringExtra("com.jalvebex.video.itemid"));
	}
}
