package com.jalvebex.video.ui;

import static com.jalvebex.video.MainPagesTest.finger;
import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.openCategory;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static com.jalvebex.video.ui.TopicPlayersTest.find;
import static com.jalvebex.video.ui.TopicPlayersTest.fullScreenFromTheRow;
import static com.jalvebex.video.ui.TopicPlayersTest.leftByItsBackArrow;
import static com.jalvebex.video.ui.TopicPlayersTest.onNetwork;
import static com.jalvebex.video.ui.TopicPlayersTest.playsIn;
import static com.jalvebex.video.ui.TopicPlayersTest.signInDemo;
import static com.jalvebex.video.ui.TopicPlayersTest.touch;
import static com.jalvebex.video.ui.TopicPlayersTest.turned;
import static com.jalvebex.video.ui.TopicPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.player.EmbededPlayer;
import com.jalvebex.video.player.FullScreenPlayer;

/**
 * A channel's page (Activity_KasChannel), opened from the Classify page's ranking, lists the replacement server's topics; a
 * topic's page shows a shot shared of it, whose strip lists the topic's shots, plays its video and takes one vote; the page follows, unfollows and votes; its head shows the channel's
 * logo, owner and comment count, its Review tab lists a review sent there, whose row takes a vote and a reply, and its
 * share button opens the share sheet; the search screen's channel tab finds a
 * channel and opens its latest topic. At a phone's size.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class ChannelTopicsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void init()
	{
		VideoBoxApp.mbInited = true;
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT,
				com.jalvebex.video.utils.KasUtil.getVersionName(RuntimeEnvironment.getApplication())); // the guide seen before, so that a finger reaches the launcher's pages
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
		PlayEngineMgr.destroy();
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setSinaWeiboBond(false); // a new install for the next test
		// and a new start: the next launcher registers for the network's broadcast again, and has been told of no network yet
		com.jalvebex.video.KasConfigManager.getInstance().eventManager = new com.jalvebex.video.events.EventManager();
		com.jalvebex.video.KasConfigManager.getInstance().wifiConnected = com.jalvebex.video.KasConfigManager.getInstance().mobileConnected = false;
	}

	/** Classify, Film Talk: the channel's page, its topics loaded. */
	private Activity_KasChannel openFilmTalk(VideoBox box) throws Exception
	{
		return openFilmTalkPage(box).get();
	}

	private ActivityController<Activity_KasChannel> openFilmTalkPage(VideoBox box) throws Exception
	{
		return openChannelPage(box, "Film Talk");
	}

	/** Classify, the channel of that title (its place in the busiest channels): the channel's page, its topics loaded. */
	private ActivityController<Activity_KasChannel> openChannelPage(VideoBox box, String title) throws Exception
	{
		box.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		box.findViewById(R.id.rl_home_videobar).performClick();
		finger(await(box, title));
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), intent.getComponent().getClassName());
		ActivityController<Activity_KasChannel> page = Robolectric.buildActivity(Activity_KasChannel.class, intent).setup();
		server.await(IMsg.TYPE.TYPE_TOPICLIST_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** The view, once it is drawn inside the window. */
	private static View drawn(View v) throws Exception
	{
		until(() -> v.getGlobalVisibleRect(new Rect()));
		return v;
	}

	/** The view, once it is drawn whole inside the window. */
	public static View whole(View v) throws Exception
	{
		Rect shown = new Rect();
		until(() -> v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight());
		return v;
	}

	/** The button, drawn whole inside the window with its word. */
	public static View worded(View button, int word) throws Exception
	{
		assertEquals(button.getContext().getString(word), ((TextView) button).getText().toString());
		return whole(button);
	}

	/** The channel's vote panel, shown by a tap on the drawn head picture: its up count. */
	private static String upVotes(Activity_KasChannel channel) throws Exception
	{
		drawn(channel.findViewById(R.id.view_bg)).performClick();
		return ((TextView) drawn(channel.findViewById(R.id.tv_up_count))).getText().toString();
	}

	/** demo (signed in) shares a shot of Night journeys, kept as the topic's full-screen player keeps one (its topic and channel): a picture of 0xe17055. */
	private void shareANightJourneysShot() throws Exception
	{
		com.jalvebex.video.shot.ShotInfo shot = new com.jalvebex.video.shot.ShotInfo();
		shot.filePath = java.io.File.createTempFile("shot", ".png").getPath();
		Bitmap colour = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		colour.eraseColor(0xffe17055);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot.filePath))
		{
			colour.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shot.topicId = "9002";
		shot.mChannelID = "501";
		shot.description = "Lights on the water";
		com.jalvebex.video.shot.ShotManager.getInstance().uploadShots("Night ferry", null, new java.util.ArrayList<>(java.util.Arrays.asList(shot)));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UPLOAD_COMPLETE).getErrorCode());
	}

	/** demo (signed in) comments on Night journeys, as its page's comment input sends one. */
	private void commentOnNightJourneys() throws Exception
	{
		com.jalvebex.video.sns.SNSManager.getInstance().addTopicComment("501", "9002", "Both films smell of salt");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE).getExtra());
	}

	/** The row of that title counts its topic's one comment, drawn. */
	static void countsOneComment(View title) throws Exception
	{
		TextView counts = ((View) title.getParent()).findViewById(R.id.tv_comment_count);
		until(() -> counts.getGlobalVisibleRect(new Rect()) && counts.getText().toString().contains("1 comments"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the topic's cover is a real picture
	public void aChannelsPageListsItsTopicsAndATopicsVideoPlaysInItsPageThenFullScreen() throws Exception
	{
		signInDemo();
		shareANightJourneysShot();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		Activity_KasChannel channel = openFilmTalk(box);
		assertEquals("Film Talk", ((TextView) drawn(channel.findViewById(R.id.tv_topic_title))).getText().toString()); // the title bar's
		OnlineScreensTest.drawsPicture(MainPagesTest.await(channel, R.id.tv_name, "Night journeys"), R.id.icon, 0x6ab04c); // its cover, the seed's colour
		MainPagesTest.drawn(MainPagesTest.await(channel, R.id.tv_period, "Issue 2")); // and its period, from the channel's store
		// the rows after the list's two headers (pull-to-refresh, the channel) are the topics, newest first
		ListView list = channel.findViewById(R.id.channel_list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Night journeys", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Harbour films", ((TextView) list.getAdapter().getView(3, null, list).findViewById(R.id.tv_name)).getText().toString());
		// a topic's row opens its page with the row player
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		Intent opened = shadowOf(channel).getNextStartedActivity();
		assertEquals(Activity_OnlineVideoDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("9002", opened.getStringExtra("com.jalvebex.video.topicid"));
		// the topic's page plays its video in the row, then full screen
		Activity_OnlineVideoDetail page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, opened).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		await(page, "Night journeys"); // the topic's title heads the comment list, drawn below the page's video row
		// its shots: demo's picture drawn in its colour; a finger on them lists the topic's shots
		OnlineScreensTest.drawsPicture(page.findViewById(R.id.rl_shotvideo_item), R.id.pic_icon_1, 0xe17055);
		finger(page.findViewById(R.id.rl_shotvideo_item));
		Activity shots = Robolectric.buildActivity(Activity_ShotAlbumVideo.class, shadowOf(page).getNextStartedActivity()).setup().get();
		MainPagesTest.drawn(MainPagesTest.await(shots, R.id.tv_shot_content, "Demo:Lights on the water"));
		View row = page.findViewById(R.id.rl_topic_detail);
		MainPagesTest.drawn(MainPagesTest.await(row, R.id.tv_period, "Issue 2")); // the row's period too
		row.findViewById(R.id.iv_click_play).performClick();
		playsIn(page, row);
		VideoPagePlayTest.openTheBarrageInput(page); // by the floating barrage button over the row
		page.findViewById(R.id.tv_cancel).performClick();
		touch(row.findViewById(R.id.iv_full_screen));
		playsIn(page, find(row, FullScreenPlayer.class));
	}

	/** The topic page of playHarbourFilmsFullScreen. */
	private ActivityController<Activity_OnlineVideoDetail> topicPage;

	/** Film Talk's Harbour films: the topic page's video row. */
	private View harbourFilmsRow() throws Exception
	{
		Activity_KasChannel channel = openFilmTalk(Robolectric.buildActivity(VideoBox.class).setup().get());
		ListView list = channel.findViewById(R.id.channel_list);
		list.performItemClick(null, 3, list.getAdapter().getItemId(3)); // Harbour films
		topicPage = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		await(topicPage.get(), "Harbour films");
		return topicPage.get().findViewById(R.id.rl_topic_detail);
	}

	/** Film Talk's Harbour films, its video played in the topic page's row, then full screen. */
	private FullScreenPlayer playHarbourFilmsFullScreen() throws Exception
	{
		View row = harbourFilmsRow();
		Activity_OnlineVideoDetail page = topicPage.get();
		row.findViewById(R.id.iv_click_play).performClick();
		playsIn(page, row);
		return fullScreenFromTheRow(page, row);
	}

	@Test
	public void aFingersTapOnTheRowPlayersFullScreenButtonOpensFullScreen() throws Exception
	{
		drawn(playHarbourFilmsFullScreen());
	}

	@Test
	public void aSignedInUsersDownloadOnATopicsPageListsItsVideosAndTheOneTickedIsListedForDownload() throws Exception
	{
		signInDemo();
		Robolectric.setupContentProvider(com.jalvebex.video.providers.downloads.DownloadProvider.class, "videocache");
		com.jalvebex.video.KasConfigManager.getInstance().cacheEnabled = com.jalvebex.video.KasConfigManager.getInstance().wifiConnected = true; // a storage card, on wifi
		Activity_OnlineVideoDetail page = (Activity_OnlineVideoDetail) harbourFilmsRow().getContext();
		finger(page.findViewById(R.id.btn_download));
		// the picker lists the topic's two videos; Harbour Police ticked, Download and the confirmation's Ok
		Dialog episodes = ShadowDialog.getLatestDialog();
		View picker = episodes.getWindow().getDecorView();
		MainPagesTest.await(picker, R.id.tv_name, "Harbour Lights");
		MainPagesTest.tapCell(MainPagesTest.await(picker, R.id.tv_name, "Harbour Police"));
		finger(MainPagesTest.await(picker, R.id.btn_confirm, page.getString(R.string.str_download_video) + "(1)"));
		finger(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// a download row of its title and the server's address
		String[] row = new String[2];
		until(() -> {
			try (android.database.Cursor c = page.getContentResolver().query(com.jalvebex.video.database.SQLite_Download.CONTENT_URI, new String[] { "title", "uri" }, null, null, "_id"))
			{
				return c.moveToFirst() && (row[0] = c.getString(0)) != null && (row[1] = c.getString(1)) != null;
			}
		});
		assertEquals("Harbour Police", row[0]);
		assertTrue(row[1], row[1].endsWith("/videobox/files/sample.txt"));
		// and Download opens the picker again
		until(() -> page.findViewById(R.id.btn_download).isEnabled());
		finger(page.findViewById(R.id.btn_download));
		assertTrue(episodes.isShowing());
	}

	@Test
	public void aTopicsLastVideoEndedFullScreenGoesOnToTheAdjoiningTopicAndPlaysIt() throws Exception
	{
		onNetwork(ConnectivityManager.TYPE_WIFI); // the row's player plays by itself, and waits under full screen
		Activity_KasChannel channel = openFilmTalk(Robolectric.buildActivity(VideoBox.class).setup().get());
		finger(MainPagesTest.await(channel, R.id.tv_name, "Night journeys"));
		Activity_OnlineVideoDetail page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup().get();
		await(page, "Night journeys");
		View row = page.findViewById(R.id.rl_topic_detail);
		playsIn(page, row);
		fullScreenFromTheRow(page, row);
		// its one video played to its end: the page goes on to the older topic, Harbour films, and plays its first video
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		MainPagesTest.drawn(MainPagesTest.await(page, R.id.tv_video_title, "Harbour films"));
		MainPagesTest.drawn(MainPagesTest.await(page, R.id.tv_video_play_count, "(1/2)"));
		MainPagesTest.drawn(MainPagesTest.await(row, R.id.loading_tv_title, "Harbour Lights"));
		playsIn(page, find(row, EmbededPlayer.class));
	}

	@Test
	public void aFingersTapOnTheFullScreenPauseBarsButtonsVotesSharesAndComments() throws Exception
	{
		signInDemo();
		FullScreenPlayer full = playHarbourFilmsFullScreen();
		Activity_OnlineVideoDetail page = (Activity_OnlineVideoDetail) full.getContext();
		finger(full.findViewById(R.id.but_play_pausel)); // the pause shows the bar
		// like is counted by the server; a dislike after it says already voted
		finger(drawn(full.findViewById(R.id.iv_ding)));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE).getExtra());
		shadowOf(Looper.getMainLooper()).idle();
		finger(drawn(full.findViewById(R.id.iv_cai)));
		assertEquals(page.getString(R.string.STR_VOTED), ShadowToast.getTextOfLatestToast());
		// share opens its "Forward to" sheet (closed again), comment its dialog
		finger(drawn(full.findViewById(R.id.iv_share)));
		drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dlg_title, page.getString(R.string.str_repost_title)));
		drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Qzone")); // offered with the topic's cover
		ShadowDialog.getLatestDialog().dismiss();
		finger(drawn(full.findViewById(R.id.iv_comment_now)));
		drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_dlg_title, page.getString(R.string.str_review)));
	}

	@Test
	public void theFullScreenPlayersPauseHoldsThePositionAndItsPlayGoesOnFromThere() throws Exception
	{
		FullScreenPlayer full = playHarbourFilmsFullScreen();
		View button = full.findViewById(R.id.but_play_pausel);
		assertTrue(button.getGlobalVisibleRect(new Rect()));
		Player_Base player = PlayEngineMgr.getInstance(full.getContext()).getPlayer();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		touch(button); // the pause: the position stands while time passes, and a second tap plays on from it
		assertFalse(player.isPlaying());
		int held = player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(held, player.getCurrentPosition());
		touch(button);
		until(() -> player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(held >= 3000 && player.getCurrentPosition() >= held + 2000);
	}

	@Test
	public void theFullScreenPlayersBackArrowBackKeyAndRotateEachReturnToTheTopicPageWhichOpensFullScreenAgain() throws Exception
	{
		// over Wi-Fi the row's player only pauses while full screen shows
		onNetwork(ConnectivityManager.TYPE_WIFI);
		FullScreenPlayer full = playHarbourFilmsFullScreen();
		Activity_OnlineVideoDetail page = topicPage.get();
		View row = page.findViewById(R.id.rl_topic_detail);
		for (int way = 0; way < 3; way++)
		{
			turned(topicPage, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "+land");
			View button = full.findViewById(way == 0 ? R.id.iv_back_landscape : R.id.btn_orientation); // the back arrow, Rotate
			if (way == 1)
			{
				page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			else
			{
				if (!button.isShown())
					finger(full); // a tap on the picture shows its bars
				finger(button);
			}
			turned(topicPage, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
			// the topic page again: its row player, its comment list and its comment field drawn; its button opens full screen again
			until(() -> find(row, FullScreenPlayer.class) == null);
			whole(find(row, EmbededPlayer.class));
			drawn(page.findViewById(android.R.id.list));
			whole(page.findViewById(R.id.et_comment));
			full = fullScreenFromTheRow(page, row);
		}
	}

	@Test
	public void onAMobileNetworkTheRowsPlayPicturePlaysAgainAfterEachFullScreenIsLeft() throws Exception
	{
		// the system tells the app of a mobile network (its sticky broadcast, taken by the launcher): the row asks "Continue?"
		// before it plays, and full screen stops the row's player, so its cover and play picture come back
		onNetwork(ConnectivityManager.TYPE_MOBILE);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		View row = harbourFilmsRow();
		Activity_OnlineVideoDetail page = topicPage.get();
		for (int time = 0; time < 3; time++)
		{
			finger(row.findViewById(R.id.iv_click_play));
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(page.getString(R.string.str_open_3G_connection), ((TextView) drawn(ask.findViewById(android.R.id.message))).getText().toString());
			finger(ask.getButton(AlertDialog.BUTTON_POSITIVE));
			playsIn(page, row);
			whole(find(row, EmbededPlayer.class));
			FullScreenPlayer full = fullScreenFromTheRow(page, row);
			assertEquals("Harbour Lights", ((TextView) full.findViewById(R.id.tv_title)).getText().toString()); // the same film each time
			if (time < 2)
				leftByItsBackArrow(topicPage, full, row);
		}
		topicPage.pause().stop().destroy();
	}

	@Test
	public void theFullScreenPlayersTotalIsTheVideosLengthAndASeekBarDragGoesToThatShareOfIt() throws Exception
	{
		// Harbour films' video is 1:30:00 long (the seed's 5400 s)
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(5400000, 0));
		// the settings' longest drag on the picture: 10 minutes
		RuntimeEnvironment.getApplication().getSharedPreferences("com_jalvebex_videoshow_prefs", 0).edit().putString("touchseek_max", "600").commit();
		FullScreenPlayer full = playHarbourFilmsFullScreen();
		TextView total = (TextView) drawn(full.findViewById(R.id.tv_time_duration));
		until(() -> "1:30:00".equals(total.getText().toString()));
		// a drag on the drawn seek bar to its middle: the video goes on from half its length
		View bar = drawn(full.findViewById(R.id.progressBarl));
		float x = bar.getWidth() / 2f, y = bar.getHeight() / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
		Player_Base player = PlayEngineMgr.getInstance(full.getContext()).getPlayer();
		until(() -> player.getCurrentPosition() >= 2700000 && player.getCurrentPosition() < 2710000);
		// a finger's drag to the right across the picture goes on further ahead
		float from = full.getWidth() / 4f, to = full.getWidth() * 3 / 4f, at = full.getHeight() / 2f;
		full.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, at, 0));
		for (int step = 1; step <= 4; step++)
			full.dispatchTouchEvent(MotionEvent.obtain(0, 20 * step, MotionEvent.ACTION_MOVE, from + (to - from) * step / 4, at, 0));
		full.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, to, at, 0));
		until(() -> player.getCurrentPosition() >= 2800000);
	}

	@Test
	public void theChannelsDescriptionOpensInADialogWhoseCancelClosesIt() throws Exception
	{
		Activity_KasChannel channel = openFilmTalkPage(Robolectric.buildActivity(VideoBox.class).setup().get()).get();
		drawn(channel.findViewById(R.id.tv_channel_desc)).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Reviews of the week's films.", ((TextView) drawn(dialog.findViewById(R.id.tv_video_info))).getText().toString());
		TextView cancel = (TextView) drawn(dialog.findViewById(R.id.btn_right));
		assertEquals(channel.getString(R.string.str_cancel), cancel.getText().toString());
		cancel.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aChannelFollowedOnItsPageIsListedInMineChannelsStaysFollowedOnItsPageAndGoneOnceUnfollowed() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(box);
		drawn(page.get().findViewById(R.id.btn_topic_subscribe)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		page.pause().stop().destroy();
		Activity_SubcribeChannel followed = MainPagesTest.openMineChannels(box);
		// its row: the channel's picture beside its name
		View name = MainPagesTest.await(followed, 0, "Film Talk");
		Rect picture = new Rect(), title = new Rect();
		assertTrue(((View) name.getParent().getParent()).findViewById(R.id.icon).getGlobalVisibleRect(picture) && name.getGlobalVisibleRect(title));
		assertTrue(picture.right <= title.left && picture.top < title.bottom);
		// under its name its latest topic, Night journeys (issue 2), and when that was published
		TextView topic = ((View) name.getParent()).findViewById(R.id.tv_time), published = ((View) name.getParent()).findViewById(R.id.tv_update);
		assertEquals(String.format(followed.getString(R.string.str_channel_updateto), "2") + ":Night journeys", topic.getText().toString());
		assertEquals(com.jalvebex.video.utils.KasUtil.formatTime(1765600000000L), published.getText().toString());
		assertTrue(topic.getGlobalVisibleRect(new Rect()) && published.getGlobalVisibleRect(new Rect()));
		// its title counts the channels followed
		assertEquals(followed.getString(R.string.str_subscribe_already) + "(1)", ((TextView) followed.findViewById(R.id.tv_title)).getText().toString());
		// opened again, the page shows it followed, with its follower counted, and the same button unfollows; the list
		// opened next has no channel
		Activity_KasChannel channel = openFilmTalk(box);
		View button = drawn(channel.findViewById(R.id.btn_topic_subscribe));
		assertEquals(R.drawable.unsubscribe_icon_n, shadowOf(button.getBackground()).getCreatedFromResId());
		String counts = ((TextView) drawn(channel.findViewById(R.id.tv_play_subscribe))).getText().toString();
		assertTrue(counts, counts.endsWith(" 1 " + channel.getString(R.string.str_subscribe)));
		button.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		Activity_SubcribeChannel list = MainPagesTest.openMineChannels(box);
		MainPagesTest.await(list, R.id.tv_empty, list.getString(R.string.STR_NO_DATA));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the channels' logos are real pictures
	public void mineChannelsDrawsEachFollowedChannelsOwnLogoEachTimeItOpens() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		String[] titles = { "Film Talk", "Kids Corner" };
		for (String title : titles)
		{
			ActivityController<Activity_KasChannel> page = openChannelPage(box, title);
			drawn(page.get().findViewById(R.id.btn_topic_subscribe)).performClick();
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
			page.pause().stop().destroy();
		}
		// each row its channel's colour (the seed's), Film Talk's still its own once Kids Corner's has loaded
		int[] colors = { 0xc0392b, 0xa29bfe, 0xc0392b };
		for (int run = 0; run < 3; run++)
		{
			Activity_SubcribeChannel list = MainPagesTest.openMineChannels(box);
			for (int i = 0; i < colors.length; i++)
				OnlineScreensTest.drawsPicture(MainPagesTest.await(list, 0, titles[i % titles.length]), R.id.icon, colors[i]);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the channel's logo is a real picture
	public void aChannelsHeaderShowsItsLogoItsOwnerAndItsCommentCount() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(box);
		Activity_KasChannel channel = page.get();
		// the head icon shows the channel's logo, the server's red picture, not the default one
		ImageView icon = (ImageView) drawn(channel.findViewById(R.id.iv_headicon));
		until(() -> icon.getDrawable() instanceof BitmapDrawable);
		Bitmap logo = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		int centre = logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2);
		assertTrue(Color.red(centre) > 150 && Color.green(centre) < 100 && Color.blue(centre) < 100);
		// the owner line names the channel's owner, and its tap opens the owner's page
		TextView owner = (TextView) drawn(channel.findViewById(R.id.tv_subscribe_des));
		assertEquals(channel.getString(R.string.kaschannel_subscribe_des, "Demo"), owner.getText().toString());
		owner.performClick();
		Intent opened = shadowOf(channel).getNextStartedActivity();
		assertEquals(Activity_UserInfoDynamic.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(Config.getCurrentUser().getUserId()), opened.getStringExtra("com.jalvebex.video.userid"));
		// a review written on the Review tab is counted on the tab of the page opened again
		channel.findViewById(R.id.rl_reply).performClick();
		((TextView) drawn(channel.findViewById(R.id.et_review))).setText("Good films this week");
		drawn(channel.findViewById(R.id.btn_submit)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE).getExtra());
		server.await(IMsg.TYPE.TYPE_CHANNELTIMELINE_COMPLETE);
		// it is listed there: its row's up vote is counted by the server and on the row, and its menu's Reply answers it
		View row = (View) drawn(await(channel, "Good films this week")).getParent();
		TextView up = (TextView) drawn(row.findViewById(R.id.tv_good));
		up.performClick();
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		until(() -> "1".equals(up.getText().toString()));
		touch(row.findViewById(R.id.iv_more));
		ListView menu = channel.popupWindow.getContentView().findViewById(R.id.popup_list);
		shadowOf(menu).performItemClick(((Activity_CategoryBase.PopupListAdapter) menu.getAdapter()).getNames().indexOf(channel.getString(R.string.STR_REPLY)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		page.pause().stop().destroy();
		page = openFilmTalkPage(box);
		TextView reviews = (TextView) drawn(page.get().findViewById(R.id.tv_total_reply));
		assertEquals("1" + channel.getString(R.string.str_review), reviews.getText().toString());
		page.pause().stop().destroy();
	}

	@Test
	public void aChannelsDrawnShareButtonOpensTheShareSheet() throws Exception
	{
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(Robolectric.buildActivity(VideoBox.class).setup().get());
		View share = drawn(page.get().findViewById(R.id.btn_channel_share));
		Rect shown = new Rect();
		assertTrue(share.getGlobalVisibleRect(shown) && shown.width() == share.getWidth() && shown.height() == share.getHeight());
		share.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet != null && sheet.isShowing());
		assertTrue(MainPagesTest.await(sheet.getWindow().getDecorView(), R.id.tv_name, "Sina Weibo").isShown());
		drawn(MainPagesTest.await(sheet.getWindow().getDecorView(), R.id.tv_name, "Qzone")); // offered with the picture of the channel's first topic
		page.pause().stop().destroy();
	}

	@Test
	public void anEmailUsersSinaWeiboShareOfAChannelReachesTheServerWithItsId() throws Exception
	{
		UserJobsTest.signInDemo();
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(Robolectric.buildActivity(VideoBox.class).setup().get());
		drawn(page.get().findViewById(R.id.btn_channel_share)).performClick();
		MainPagesTest.tapCell(drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo")));
		// Weibo's answer reaches the page on top (single-top), which binds the account and shares the channel
		page.newIntent(shadowOf(page.get()).getNextStartedActivity());
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		page.pause().stop().destroy();
	}

	@Test
	public void aChannelForwardedToFriendsUpdatesReachesTheServerWithItsId() throws Exception
	{
		UserJobsTest.signInDemo();
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(Robolectric.buildActivity(VideoBox.class).setup().get());
		drawn(page.get().findViewById(R.id.btn_channel_share)).performClick();
		MainPagesTest.tapCell(drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Friends' updates")));
		// the sheet's first row forwards the channel (itemtype 100, itemid 501): the server takes it
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		page.pause().stop().destroy();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the topic's cover is a real picture
	public void anEmailUsersSinaWeiboShareOfATopicReachesTheServerWithItsChannelsAndItsOwnIdAndItsQzoneShareIsDone() throws Exception
	{
		signInDemo();
		commentOnNightJourneys();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Channels"));
		Activity_NewOnline flow = Robolectric.buildActivity(Activity_NewOnline.class, shadowOf(box).getNextStartedActivity()).setup().get();
		OnlineScreensTest.drawsPicture(await(flow, "Night journeys"), R.id.thumbnail_image, 0x6ab04c); // its row draws its cover, the seed's colour
		countsOneComment(await(flow, "Night journeys")); // and counts demo's comment
		tap(await(flow, "Night journeys"));
		ActivityController<Activity_TopicDetail> page = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(flow).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		OnlineScreensTest.drawsPicture(page.get().findViewById(R.id.icon), R.id.icon, 0x6ab04c); // and so does its page's head
		drawn(page.get().findViewById(R.id.tv_forward)).performClick();
		MainPagesTest.tapCell(drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo")));
		// Weibo's answer reaches the page, which binds the account and shares the topic: the server takes it as Film Talk's (501) topic 9002
		UserJobsTest.deliver(page, shadowOf(page.get()).getNextStartedActivity());
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		// Share, Qzone by finger: QQ takes the topic's link (the server's topicShareUrl) and cover, and answers done
		ShadowToast.reset();
		finger(page.get().findViewById(R.id.tv_forward));
		finger(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Qzone"));
		assertEquals(page.get().getString(R.string.STR_SHARE_SUCCEED), ShadowToast.getTextOfLatestToast());
		page.pause().stop().destroy();
	}

	@Test
	public void aSignedOutUsersTencentWeiboShareOfAChannelsTopicIsKeptAsTencentWeibosAndItsQzoneShareIsDone() throws Exception
	{
		Activity_KasChannel channel = openFilmTalk(Robolectric.buildActivity(VideoBox.class).setup().get());
		tap(await(channel, "Night journeys"));
		ActivityController<Activity_OnlineVideoDetail> page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		whole(page.get().findViewById(R.id.btn_share)).performClick();
		MainPagesTest.tapCell(whole(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Tencent Weibo")));
		// QQ grants at once and signs the user in; the page goes on with the share, which the server keeps as Tencent Weibo's (site 2)
		IMsg shared = server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE);
		assertEquals(0, shared.getCode());
		assertEquals(2, shared.getData());
		// Share, Qzone by finger: QQ takes the topic's link and cover, and answers done
		ShadowToast.reset();
		finger(page.get().findViewById(R.id.btn_share));
		finger(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Qzone"));
		assertEquals(page.get().getString(R.string.STR_SHARE_SUCCEED), ShadowToast.getTextOfLatestToast());
		page.pause().stop().destroy();
	}

	@Test
	public void aVoteOnAChannelsPageIsCountedByTheServerAndShownWhenThePageOpensAgain() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ActivityController<Activity_KasChannel> page = openFilmTalkPage(box);
		assertEquals("0", upVotes(page.get()));
		drawn(page.get().findViewById(R.id.iv_up)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE).getExtra());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) page.get().findViewById(R.id.tv_up_count)).getText().toString());
		page.pause().stop().destroy();
		assertEquals("1", upVotes(openFilmTalk(box)));
	}

	@Test
	public void aSecondVoteOnAChannelsTopicSaysItIsVotedAlreadyAndItsPageOpenedAgainCountsTheVote() throws Exception
	{
		signInDemo();
		Activity_KasChannel channel = openFilmTalk(Robolectric.buildActivity(VideoBox.class).setup().get());
		tap(await(channel, "Night journeys"));
		Activity_OnlineVideoDetail page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		View up = drawn(page.findViewById(R.id.tv_up));
		up.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE).getExtra());
		shadowOf(Looper.getMainLooper()).idle();
		up.performClick();
		assertEquals(page.getString(R.string.STR_VOTED), ShadowToast.getTextOfLatestToast());
		channel = openFilmTalk(Robolectric.buildActivity(VideoBox.class).setup().get());
		tap(await(channel, "Night journeys"));
		page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup().get();
		await(page, "Night journeys");
		assertEquals("1", ((TextView) drawn(page.findViewById(R.id.tv_up))).getText().toString()); // the page opened again counts the vote
	}

	/** Classify -> Channels -> the topic of that title: its page, loaded. */
	private ActivityController<Activity_TopicDetail> openTopic(VideoBox box, String title) throws Exception
	{
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Channels"));
		Activity_NewOnline flow = Robolectric.buildActivity(Activity_NewOnline.class, shadowOf(box).getNextStartedActivity()).setup().get();
		tap(await(flow, title));
		ActivityController<Activity_TopicDetail> page = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(flow).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	@Test
	public void aChannelFollowedOnItsPageShowsFollowedOnItsTopicsPage() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ActivityController<Activity_KasChannel> channel = openFilmTalkPage(box);
		drawn(channel.get().findViewById(R.id.btn_topic_subscribe)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		channel.pause().stop().destroy();
		Activity_TopicDetail topic = openTopic(box, "Night journeys").get();
		TextView followed = (TextView) drawn(topic.findViewById(R.id.tv_subscribe_entrance));
		assertEquals(box.getString(R.string.str_subscribe_already), followed.getText().toString());
		assertFalse(followed.isEnabled());
		// its video plays in the page, the channel's topic list read before it
		View row = topic.getWindow().getDecorView();
		finger(drawn(row.findViewById(R.id.iv_click_play)));
		playsIn(topic, row);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the topic's cover is a real picture
	public void aChannelSubscribedOnItsTopicsPageShowsFollowedThereAndIsListedInMineChannels() throws Exception
	{
		signInDemo();
		shareANightJourneysShot();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ActivityController<Activity_TopicDetail> page = openTopic(box, "Night journeys");
		OnlineScreensTest.drawsPicture(page.get().findViewById(R.id.rl_shotvideo_item), R.id.pic_icon_1, 0xe17055); // its strip: demo's shot of it
		TextView subscribe = (TextView) worded(page.get().findViewById(R.id.tv_subscribe_entrance), R.string.str_subscribe);
		subscribe.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		shadowOf(Looper.getMainLooper()).idle();
		worded(subscribe, R.string.str_subscribe_already);
		assertFalse(subscribe.isEnabled());
		page.pause().stop().destroy();
		MainPagesTest.await(MainPagesTest.openMineChannels(box), 0, "Film Talk"); // the server keeps the follow
		// the topic's page opened again, from what the app keeps of it: its head draws the cover, the seed's colour
		Activity_TopicDetail again = openTopic(box, "Night journeys").get();
		OnlineScreensTest.drawsPicture(again.findViewById(R.id.icon), R.id.icon, 0x6ab04c);
		// its video full screen, whose Share, Qzone by finger gives QQ the topic's link kept with it: QQ answers done
		box.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		View row = again.getWindow().getDecorView();
		finger(drawn(row.findViewById(R.id.iv_click_play)));
		playsIn(again, row);
		FullScreenPlayer full = fullScreenFromTheRow(again, row);
		finger(full.findViewById(R.id.but_play_pausel)); // the pause shows the bar
		ShadowToast.reset();
		finger(drawn(full.findViewById(R.id.iv_share)));
		finger(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Qzone"));
		assertEquals(again.getString(R.string.STR_SHARE_SUCCEED), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the topic's cover is a real picture
	public void theSearchScreensChannelTabFindsAChannelByAWordOfItsTitleAndOpensItsLatestTopic() throws Exception
	{
		Activity_Online online = openCategory("Movies");
		worded(online.findViewById(R.id.btn_title_right), R.string.search_search).performClick();
		ActivityController<Activity_NewSearch> screen = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup();
		Activity_NewSearch search = screen.get();
		worded(search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView().findViewById(R.id.search_button), R.string.search_search);
		search.findViewById(R.id.search_channel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((AutoCompleteTextView) tab.findViewById(R.id.search_edit)).setText("film");
		tab.findViewById(R.id.search_button).performClick();
		TextView count = tab.findViewById(R.id.tv_search_num);
		View row = await(search, "Film Talk");
		until(() -> "(1)".equals(count.getText().toString()));
		// the result's channel line sits above its topic's picture and title, and the search button is still on the screen, searching again
		View cell = row;
		while (!(cell.getParent() instanceof ListView))
			cell = (View) cell.getParent();
		Rect channel = new Rect(), picture = new Rect(), title = new Rect();
		whole(row).getGlobalVisibleRect(channel);
		cell.findViewById(R.id.rl_cover).getGlobalVisibleRect(picture);
		whole(cell.findViewById(R.id.tv_name)).getGlobalVisibleRect(title);
		assertTrue(channel + " " + picture + " " + title, channel.bottom <= picture.top && picture.bottom <= title.top);
		OnlineScreensTest.drawsPicture(row, R.id.icon, 0x6ab04c); // the picture is its latest topic's cover, the seed's colour
		server.got.clear();
		worded(tab.findViewById(R.id.search_button), R.string.search_search).performClick();
		server.await(IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE);
		// the result opens the channel's latest topic, Night journeys, with its text and its film
		tap(drawn(await(search, "Film Talk")));
		Activity_TopicDetail topic = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(search).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		drawn(await(topic, topic.getString(R.string.topic_detail_desc, "Films that happen overnight.")));
		drawn(await(topic, "Night Train North"));
		// the video's play picture, and the bar with the comment input (its hint the word), the votes and Share
		drawn(topic.findViewById(R.id.iv_click_play));
		assertEquals(topic.getString(R.string.str_channelinput_hint), ((TextView) drawn(topic.findViewById(R.id.tv_input))).getHint().toString());
		drawn(topic.findViewById(R.id.tv_forward));
		screen.pause(); // its tab leaves the messages (follows) of the next tests alone
	}

	@Test
	public void theChannelTabsCategoryButtonOffersTheChannelCategoriesAndItsChoiceSearchesOnlyThere() throws Exception
	{
		// Classify -> Movies -> search -> Channels: the drawn category button (All) lists the server's channel categories
		Activity_Online online = openCategory("Movies");
		worded(online.findViewById(R.id.btn_title_right), R.string.search_search).performClick();
		ActivityController<Activity_NewSearch> screen = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup();
		Activity_NewSearch search = screen.get();
		search.findViewById(R.id.search_channel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		TextView category = (TextView) worded(tab.findViewById(R.id.btn_search_class), R.string.str_all);
		category.performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders) != null
				&& ShadowDialog.getLatestDialog().isShowing());
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders);
		until(() -> choices.getChildCount() == 3);
		TextView series = (TextView) whole(choices.getChildAt(1).findViewById(R.id.tv_folder_name));
		assertEquals("Series", series.getText().toString());
		tap(series);
		// the button names the choice, and "talk" (Film Talk's title, Series Club's description) finds only Series Club
		assertEquals("Series", ((TextView) whole(category)).getText().toString());
		((AutoCompleteTextView) tab.findViewById(R.id.search_edit)).setText("talk");
		tab.findViewById(R.id.search_button).performClick();
		TextView count = tab.findViewById(R.id.tv_search_num);
		drawn(await(search, "Series Club"));
		until(() -> "(1)".equals(count.getText().toString()));
		screen.pause();
	}
	@Test
	public void aChannelSubscribedFromItsSearchRowShowsSubscribedThereAndWhenSearchedAgain() throws Exception
	{
		signInDemo();
		commentOnNightJourneys();
		Activity_Online online = openCategory("Movies");
		online.findViewById(R.id.btn_title_right).performClick();
		ActivityController<Activity_NewSearch> screen = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup();
		Activity_NewSearch search = screen.get();
		search.findViewById(R.id.search_channel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((AutoCompleteTextView) tab.findViewById(R.id.search_edit)).setText("film");
		tab.findViewById(R.id.search_button).performClick();
		countsOneComment(await(search, "Night journeys")); // Film Talk's row counts its latest topic's comment, demo's
		worded(((View) await(search, "Film Talk").getParent()).findViewById(R.id.tv_subscribe_entrance), R.string.str_subscribe).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		// Film Talk's row (the only one found) shows the follow, and so does the row of the same search made again
		String subscribed = search.getString(R.string.str_subscribe_already);
		assertEquals(R.id.tv_subscribe_entrance, whole(await(search, subscribed)).getId());
		server.got.clear();
		tab.findViewById(R.id.search_button).performClick();
		server.await(IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE);
		assertEquals(R.id.tv_subscribe_entrance, whole(await(search, subscribed)).getId());
		screen.pause();
	}
}
