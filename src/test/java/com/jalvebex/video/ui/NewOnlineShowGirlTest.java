package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.showgirl.Activity_SG_Follow;
import com.jalvebex.video.ui.showgirl.Activity_ShowGirl;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;

/** The Classify page's channel flow (interfaceflag 1) and show room (ctid 23), against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class NewOnlineShowGirlTest
{
	@Rule
	public final ServerRule server = new ServerRule(VideoServer.VIDEO_PORT, VideoServer.USER_PORT, VideoServer.WEB_PORT);

	@Before
	public void init()
	{
		VideoBoxApp.mbInited = true;
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
	}

	private static void login() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.saveUserManager(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(demo.getToken());
	}

	/** Taps the Classify page's entry and opens the screen it starts. */
	private static <T extends Activity> T openFromClassify(String title, Class<T> screen) throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, title));
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void theChannelFlowListsEachChannelsNewestTopicItsTabsFilterAndARowOpensTheTopic() throws Exception
	{
		Activity_NewOnline flow = openFromClassify("Channels", Activity_NewOnline.class);
		await(flow, "Lighthouse week");
		tap(await(flow, "Night journeys"));
		Intent topic = shadowOf(flow).getNextStartedActivity();
		assertEquals(Activity_TopicDetail.class.getName(), topic.getComponent().getClassName());
		assertEquals("501", topic.getStringExtra("com.jalvebex.video.channelid"));
		assertEquals("9002", topic.getStringExtra("com.jalvebex.video.topicid"));
		// the tabs are the server's; "Kids" asks for the channels of its category only
		server.got.clear();
		tap(await(flow, "Kids"));
		assertEquals(1, server.await(IMsg.TYPE.TYPE_NEWCATEGORYITEM_DB_READY).getCode());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aTopicsLikeIsCountedOnItsRowOfTheChannelFlow() throws Exception
	{
		// Movies -> Search -> Channels "kids" -> Kids Corner: its latest topic's page, whose up vote the server counts on the search's and the channel flow's rows
		login();
		Activity_Online online = OnlineScreensTest.openCategory("Movies");
		online.findViewById(R.id.btn_title_right).performClick();
		Activity_NewSearch search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.search_channel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((TextView) tab.findViewById(R.id.search_edit)).setText("kids");
		tab.findViewById(R.id.search_button).performClick();
		tap(await(search, "Kids Corner"));
		ActivityController<Activity_TopicDetail> topic = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(search).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		topic.get().findViewById(R.id.tv_up).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE).getExtra());
		topic.pause().stop().destroy();
		// the channel search, asked again: Kids Corner's row counts the like
		tab.findViewById(R.id.search_button).performClick();
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(search, R.id.tv_comment_count, search.getString(R.string.str_channel_up_count, "1")));
		// Classify -> Channels: Lighthouse week's row counts the like
		View cell = await(openFromClassify("Channels", Activity_NewOnline.class), "Lighthouse week");
		while (!(cell.getParent() instanceof ListView))
			cell = (View) cell.getParent();
		TextView counts = cell.findViewById(R.id.tv_comment_count);
		assertTrue(counts.getGlobalVisibleRect(new Rect()));
		assertEquals(search.getString(R.string.str_channel_up_count, "1"), counts.getText().toString());
	}

	@Test
	public void theShowRoomListsTheRoomsOfItsSourcesAndARoomStartsItsPlayer() throws Exception
	{
		Activity_ShowGirl room = openFromClassify("Live Show", Activity_ShowGirl.class);
		await(room, "Studio");
		await(room, "Piano Corner");
		login();
		// the room plays in the app of its source (1); the launcher is asked once no newer one is offered
		for (int tap = 0; tap < 2; tap++)
		{
			((View) await(room, "Evening Songs").getParent()).performClick();
			Intent player = null;
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && player == null; Thread.sleep(50))
			{
				shadowOf(Looper.getMainLooper()).idle();
				player = shadowOf(room).getNextStartedActivity();
			}
			assertEquals("com.melot.meshow.room.RoomLauncher", player.getComponent().getClassName());
			assertEquals("6001", player.getStringExtra("roomid"));
		}
		// each start checks the user into the room (checkin/room.htm); the requests after them are answered
		await(room, "Studio").performClick();
		await(room, "Night Chat");
	}

	@Test
	public void theFollowListShowsTheFollowedRoomsAndUnfollowsOne() throws Exception
	{
		login();
		// as the side menu (View_Panel) opens it; its watch button opens the follow list
		Activity_ShowGirl room = Robolectric.buildActivity(Activity_ShowGirl.class).setup().get();
		// its rooms shown first (the two lists share one table cursor: the later load draws)
		await(room, "Piano Corner");
		room.findViewById(R.id.ab_align_right).performClick();
		Activity_SG_Follow list = Robolectric.buildActivity(Activity_SG_Follow.class, shadowOf(room).getNextStartedActivity()).setup().get();
		await(list, "Evening Songs");
		View row = (View) await(list, "Night Chat").getParent().getParent();
		assertEquals(list.getString(R.string.show_girl_follow_offline), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		server.got.clear();
		row.findViewById(R.id.btn_cancel).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UNSUBSCRIBESG_COMPLETE).getExtra());
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_DB_READY).getCode());
	}

	@Test
	public void theLiveCategoryOfTheSideMenuListsTheShowRooms() throws Exception
	{
		// as the side menu (View_Right) opens its category 23
		Activity_KKTV page = Robolectric.buildActivity(Activity_KKTV.class, new Intent()
				.putExtra("com.jalvebex.video.videotitle", "Live Show").putExtra("com.jalvebex.video.cid", "23")).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE).getArg());
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = null;
		for (int i = 0; row == null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name1) != null)
				row = list.getAdapter().getView(i, null, list);
		assertEquals("Evening Songs", ((TextView) row.findViewById(R.id.tv_name1)).getText().toString());
		assertEquals("Piano Corner", ((TextView) row.findViewById(R.id.tv_name2)).getText().toString());
	}
}
