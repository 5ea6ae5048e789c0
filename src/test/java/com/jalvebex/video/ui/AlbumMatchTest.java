package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Match;
import com.jalvebex.video.database.SQLite_Match;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.msgpush.MessageService;
import com.jalvebex.video.utils.KasUtil;

/** A series of albumtype "1" (its videos as rows, the Source tab, the comment bar) and a match's Vote tab, from the launcher at a phone's size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AlbumMatchTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private ActivityController<VideoBox> home;
	private ActivityController<? extends Activity_AlbumBase> page;

	@After
	public void tearDown()
	{
		if (page != null)
			page.pause().stop().destroy();
		if (home != null)
			home.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		com.jalvebex.utils.Config.setCurrentUser(null);
		com.jalvebex.video.playengine.PlayEngineMgr.destroy();
		com.jalvebex.video.KasConfigManager.getInstance().votedMatches.clear();
	}

	/** Home: the album's tile opens its page. */
	@SuppressWarnings("unchecked")
	private Activity_AlbumBase open(String title) throws Exception
	{
		VideoBoxApp.mbInited = true;
		// over Wi-Fi a row plays without the mobile network's question
		TopicPlayersTest.onNetwork(android.net.ConnectivityManager.TYPE_WIFI);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		home = Robolectric.buildActivity(VideoBox.class).setup();
		MainPagesTest.tapCell(MainPagesTest.await(home.get(), R.id.tv_name, title));
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		page = Robolectric.buildActivity((Class<? extends Activity_AlbumBase>) Class.forName(opened.getComponent().getClassName()), opened).setup();
		return page.get();
	}

	/**
	 * Home -> Harbour Police (a series of albumtype "1"): its head with worded tabs; Source lists its videos as rows, a
	 * row's tap plays its video in the head; the bar's Send stores a comment on the server, and says so when it is empty.
	 */
	@Test
	public void aSeriesOfAlbumType1ListsItsVideosUnderSourceAndPlaysARowAndItsBarSendsAComment() throws Exception
	{
		TopicPlayersTest.signInDemo();
		Activity_AlbumBase p = open("Harbour Police");
		View dynamic = MainPagesTest.await(p, R.id.rb_tab_dynamic, p.getString(R.string.str_dynamic));
		MainPagesTest.drawn(dynamic);
		MainPagesTest.finger(MainPagesTest.await(p, R.id.rb_tab_video_resource, p.getString(R.string.physical_tab_source)));
		View row = MainPagesTest.await(p, R.id.tv_title, "Harbour Police 3");
		MainPagesTest.finger(row);
		TopicPlayersTest.playsIn(p, p.findViewById(R.id.thumbnailLayout));
		assertEquals(2, p.topicAdapterTool.getCurrentPosition());
		// the comment bar: empty, the code's message; a comment, stored by the server
		EditText review = (EditText) MainPagesTest.drawn(p.findViewById(R.id.et_review));
		MainPagesTest.finger(p.findViewById(R.id.btn_submit));
		assertEquals(p.getString(R.string.STR_LENTH_SHORT), ShadowToast.getTextOfLatestToast());
		review.setText("Night shift stories");
		MainPagesTest.finger(p.findViewById(R.id.btn_submit));
		TopicPlayersTest.until(() -> OnlineScreensTest.commentsOn("2002").contains("\"linecontent\":\"Night shift stories\""));
	}

	/**
	 * Home -> Harbour Police, whose match is live: its live row plays; the Vote tab shows the two teams with their icons and the server's
	 * counts; signed out a vote asks for the sign-in; signed in it is stored by the server and drawn, and a second vote in
	 * the match is not sent but told as done. Then Little Lighthouse: the first vote in its match is stored, a second refused.
	 */
	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the teams' icons are real pictures
	public void aLiveMatchPlaysItsLiveRowAndItsVoteTabTakesOneVoteOfTheSignedInUser() throws Exception
	{
		Activity_AlbumBase p = open("Harbour Police");
		View vote = MainPagesTest.await(p, R.id.rb_tab_vote, p.getString(R.string.physical_tab_vote)); // its head, once the album is read
		TopicPlayersTest.playsIn(p, p.findViewById(R.id.thumbnailLayout));
		assertEquals(1, p.topicAdapterTool.getCurrentPosition());
		MainPagesTest.finger(vote);
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_left_team_name, "Harbour Blues"));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_right_team_name, "Station Reds"));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_left_team_vote, "30"));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_right_team_vote, "10"));
		OnlineScreensTest.drawsPicture(p.findViewById(R.id.hv_team_left_icon), R.id.hv_team_left_icon, 0x273c75); // Harbour Blues' icon
		MainPagesTest.finger(p.findViewById(R.id.ll_team_left));
		assertEquals(Activity_UserLogin.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		TopicPlayersTest.signInDemo();
		MainPagesTest.finger(p.findViewById(R.id.ll_team_left));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_left_team_vote, "31"));
		assertTrue(itemAnswer("2002").contains("<teamId>95011</teamId><name>Harbour Blues</name><iconUrl>http://127.0.0.1:8888/videobox/logo/ic_color_273c75.png</iconUrl><votes>31</votes>"));
		server.await(IMsg.TYPE.TYPE_VOTETEAM_START);
		MainPagesTest.finger(p.findViewById(R.id.ll_team_right));
		assertEquals(p.getString(R.string.STR_VOTED), ShadowToast.getTextOfLatestToast());
		assertTrue(server.got.stream().noneMatch(m -> m.getType() == IMsg.TYPE.TYPE_VOTETEAM_START));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_right_team_vote, "10"));
		// another match (Little Lighthouse's) takes its own first vote, and refuses a second one
		page.pause().stop().destroy();
		home.pause().stop().destroy();
		p = open("Little Lighthouse");
		MainPagesTest.finger(MainPagesTest.await(p, R.id.rb_tab_vote, p.getString(R.string.physical_tab_vote)));
		MainPagesTest.finger(MainPagesTest.await(p, R.id.tv_name, "Gulls"));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_vote_count, "8 votes"));
		assertTrue(itemAnswer("3001").contains("<name>Gulls</name><iconUrl>http://127.0.0.1:8888/videobox/logo/ic_color_dcdde1.png</iconUrl><votes>8</votes>"));
		server.await(IMsg.TYPE.TYPE_VOTETEAM_START);
		ShadowToast.reset();
		MainPagesTest.finger(MainPagesTest.await(p, R.id.tv_name, "Crabs"));
		assertEquals(p.getString(R.string.STR_VOTED), ShadowToast.getTextOfLatestToast());
		assertTrue(server.got.stream().noneMatch(m -> m.getType() == IMsg.TYPE.TYPE_VOTETEAM_START));
	}

	/** Home -> Little Lighthouse, whose match has not begun: its start-time panel in place of the cover; the Vote tab, its three teams with their counts. */
	@Test
	public void aMatchNotBegunShowsItsStartTimeAndItsThreeTeamsInTheVoteTab() throws Exception
	{
		Activity_AlbumBase p = open("Little Lighthouse");
		TopicPlayersTest.until(() -> p.findViewById(R.id.ll_live_alarm) != null && p.findViewById(R.id.ll_live_alarm).isShown());
		TextView clock = (TextView) MainPagesTest.drawn(p.findViewById(R.id.tv_clock));
		assertEquals(p.getString(R.string.physical_live_start_time, KasUtil.formatTime("yyyy-MM-dd HH:mm", 1830300000000L)), clock.getText().toString());
		assertTrue(!p.findViewById(R.id.online_album_cover_thumbnail).isShown());
		MainPagesTest.finger(MainPagesTest.await(p, R.id.rb_tab_vote, p.getString(R.string.physical_tab_vote)));
		for (String team : new String[] { "Gulls", "Crabs", "Seals" })
			MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_name, team));
		MainPagesTest.drawn(MainPagesTest.await(p, R.id.tv_vote_count, "7 votes"));
		// Source, then Vote again: the gallery holds each team once, with its divider
		MainPagesTest.finger(MainPagesTest.await(p, R.id.rb_tab_video_resource, p.getString(R.string.physical_tab_source)));
		MainPagesTest.finger(MainPagesTest.await(p, R.id.rb_tab_vote, p.getString(R.string.physical_tab_vote)));
		assertEquals(6, ((android.view.ViewGroup) p.findViewById(R.id.vote_gallery)).getChildCount());
	}

	/**
	 * Home -> Little Lighthouse, signed in: "Remind me", tapped twice, leaves demo's subscription on the server and one stored
	 * reminder, which the message service keeps while the match is ahead; due, it shows a notification that opens the page.
	 */
	@Test
	public void remindMeOnAMatchNotBegunKeepsOneReminderWhoseNotificationOpensItsPageWhenDue() throws Exception
	{
		TopicPlayersTest.signInDemo();
		Activity_AlbumBase p = open("Little Lighthouse");
		TopicPlayersTest.until(() -> p.findViewById(R.id.ll_live_alarm) != null && p.findViewById(R.id.ll_live_alarm).isShown());
		Application app = p.getApplication();
		shadowOf(app).clearStartedServices();
		for (int tap = 0; tap < 2; tap++)
		{
			MainPagesTest.finger(p.findViewById(R.id.tv_alarm));
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBEMATCH_COMPLETE).getExtra());
		}
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
		assertTrue(itemAnswer("3001").contains("<subscribeCount>1</subscribeCount>"));
		assertEquals(1, ((DBManager_Match) DBManager_Match.getInstance()).getWatchingNotifies().size());
		ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(shadowOf(nm).getNotification("kasmsgnotify", 100000));
		assertEquals(1, ((DBManager_Match) DBManager_Match.getInstance()).getWatchingNotifies().size());
		// due: the stored start is now, and the service checks again
		new SQLite_Match(app).getWritableDatabase().execSQL("UPDATE subscribe SET starttime=?", new Object[] { String.valueOf(System.currentTimeMillis()) });
		service.startCommand(0, 2);
		assertEquals("Little Lighthouse has started", ((TextView) shadowOf(nm).getNotification("kasmsgnotify", 100000).contentView.apply(app, null).findViewById(R.id.tv_title)).getText().toString());
		shadowOf(nm).getNotification("kasmsgnotify", 100000).contentIntent.send();
		ActivityController<VideoBox> box = Robolectric.buildActivity(VideoBox.class, shadowOf(app).getNextStartedActivity()).setup();
		Intent reminded = shadowOf(box.get()).getNextStartedActivity();
		assertEquals(Activity_NewOnlineSummary.class.getName(), reminded.getComponent().getClassName());
		ActivityController<Activity_NewOnlineSummary> again = Robolectric.buildActivity(Activity_NewOnlineSummary.class, reminded).setup();
		MainPagesTest.finger(MainPagesTest.await(again.get(), R.id.rb_tab_video_resource, p.getString(R.string.physical_tab_source)));
		MainPagesTest.drawn(MainPagesTest.await(again.get(), R.id.tv_title, "Little Lighthouse 1"));
		again.pause().stop().destroy();
		box.pause().stop().destroy();
		service.destroy();
	}

	/** The replacement server's answer about the album (video.iteminfo). */
	private static String itemAnswer(String itemId) throws Exception
	{
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/rest?method=video.iteminfo&itemtype=1&itemid=" + itemId).openStream())
		{
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
