package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.TopicPlayersTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.widget.framebar.KasAdapterView;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.playengine.Player_Kas;
import com.jalvebex.video.player.PlayerParser;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.player.VideoPlayer_basic;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.player.FullScreenCommentTest;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.widget.barrage.Barrage;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;

/** The online album page against the replacement server: Play, pick the episode, the player plays its address; an album
 * of one video plays it; a video's other site is picked from the source menu. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPlayTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	/** Opens a screen, closed after the test (its message callbacks go). */
	private <T extends Activity> T open(Class<T> screen, Intent in)
	{
		ActivityController<T> c = Robolectric.buildActivity(screen, in).setup();
		opened.add(0, c);
		return c.get();
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		PlayEngineMgr.destroy();
		Config.setCurrentUser(null);
	}

	private static SurfaceView surfaceIn(View v)
	{
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (surfaceIn(((ViewGroup) v).getChildAt(i)) != null)
				return surfaceIn(((ViewGroup) v).getChildAt(i));
		return v instanceof SurfaceView ? (SurfaceView) v : null;
	}

	private static boolean shows(View view, String text)
	{
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return true;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void playOnTheAlbumPageHandsTheEpisodesAddressToThePlayer() throws Exception
	{
		// album 1001 opened as a home cell opens it; the page shows the server's album
		VideoBoxApp.mbInited = true;
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_OnlineAlbum.class);
		in.putExtra("com.jalvebex.video.itemid", "1001");
		in.putExtra("com.jalvebex.video.itemtype", "1");
		Activity_OnlineAlbum page = open(Activity_OnlineAlbum.class, in);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !shows(page.getWindow().getDecorView(), "Source site: youku tudou \nA ferry captain's last crossing before the harbour closes.");)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		page.findViewById(R.id.btn_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a series (type 1) offers its episodes; the first is tapped
		ListView episodes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
		assertEquals(1, episodes.getAdapter().getCount());
		episodes.performItemClick(episodes.getAdapter().getView(0, null, episodes), 0, 0);
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());

		server.got.clear();
		VideoPlayer player = open(VideoPlayer.class, play);
		IMsg got = server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO);
		assertEquals(0, got.getExtra());
		VideoNode node = ((PlayerParser.ParserNode) got.getData()).videoNode;
		assertEquals("youku", node.mstrSdiOnServer);
		assertEquals("1001", node.mstrRemotePageUri);
		assertTrue(node.mstrWebUri, node.mstrWebUri.endsWith("/videobox/files/sample.txt"));

		// the player asks the server for the video's address and the engine plays it
		String address = "http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(address), new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		server.await(IMsg.TYPE.TYPE_GETVIDEOSOURCE);
		assertTrue(plays(player));
	}

	@Test
	public void aLinkToAnAlbumPlaysItsFirstVideoPastTheEndAndAnUnknownAlbumNone() throws Exception
	{
		// no album page before: the player asks for the album
		KasUtil.playAlbumVideo(RuntimeEnvironment.getApplication(), "1001", null, null, null, 5);
		open(VideoPlayer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		IMsg got = server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO);
		assertEquals(0, got.getExtra());
		assertEquals(10011, ((PlayerParser.ParserNode) got.getData()).videoNode.mVideoID);

		tearDown();
		opened.clear();
		server.got.clear();
		KasUtil.playAlbumVideo(RuntimeEnvironment.getApplication(), "9999", null, null, null, 0);
		open(VideoPlayer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(1, server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getExtra());
	}

	@Test
	public void playOnASingleVideoAlbumPlaysItsVideo() throws Exception
	{
		// album 1002 (type 2, one video): Play, the player fetches the video as an item
		VideoBoxApp.mbInited = true;
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_OnlineAlbum.class);
		in.putExtra("com.jalvebex.video.itemid", "1002");
		in.putExtra("com.jalvebex.video.itemtype", "1");
		Activity_OnlineAlbum page = open(Activity_OnlineAlbum.class, in);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());

		server.got.clear();
		open(VideoPlayer.class, play);
		VideoNode node = ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode;
		assertEquals(10021, node.mVideoID);
		assertTrue(node.mstrWebUri, node.mstrWebUri.endsWith("/videobox/files/sample.txt"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the rows' pictures are drawn
	public void episodesPlayedAreListedInTheHistoryAndARowPlaysItsOwnEpisodeFromWhereItStopped() throws Exception
	{
		// from the launcher's home: Harbour Lights 1 played 3 s, Garden Street 2 (the series' second episode) 5 s
		VideoBox box = open(VideoBox.class, null);
		Activity_History history = playedAndTheHistory(box, "Harbour Lights", "Garden Street");
		// both rows are drawn with their names beside their thumbnails (each its album's picture), the second's delete icon at its right
		assertTrue(OnlineScreensTest.await(history, "Harbour Lights 1").getGlobalVisibleRect(new Rect()));
		OnlineScreensTest.drawsPicture(OnlineScreensTest.await(history, "Harbour Lights 1"), R.id.icon, 0xe67e22);
		// under the title, in its 48dp bar, the list starts with no blank band
		Rect title = new Rect(), list = new Rect();
		int bar = Math.round(48 * history.getResources().getDisplayMetrics().density);
		assertTrue(history.findViewById(R.id.tv_title).getGlobalVisibleRect(title) && title.bottom <= bar);
		assertTrue(history.findViewById(R.id.list).getGlobalVisibleRect(list) && list.top == bar);
		View garden = OnlineScreensTest.await(history, "Garden Street 2");
		assertTrue(garden.getGlobalVisibleRect(new Rect()));
		OnlineScreensTest.drawsPicture(garden, R.id.icon, 0xf1c40f);
		ImageView delete = (ImageView) ((View) garden.getParent().getParent()).findViewById(R.id.iv_delete);
		assertTrue(delete.getGlobalVisibleRect(new Rect()) && delete.getDrawable() != null);
		// its tap plays Garden Street 2 on from where it stopped
		playsOnFromWhereItStopped(history, garden);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void afterTwoSignedInPlaysAHistoryRowPlaysItsEpisodeFromWhereItStopped() throws Exception
	{
		// signed in, each play is also sent to the server (video/addplayhistory.htm), which answers it
		TopicPlayersTest.signInDemo();
		Activity_History history = playedAndTheHistory(open(VideoBox.class, null), "Harbour Lights", "Garden Street");
		View garden = OnlineScreensTest.await(history, "Garden Street 2");
		assertTrue(garden.getGlobalVisibleRect(new Rect()));
		playsOnFromWhereItStopped(history, garden);
	}

	/** Taps the History row (Garden Street 2's): the player asks for its episode and plays it on from 4 s or later. */
	private void playsOnFromWhereItStopped(Activity_History history, View garden) throws Exception
	{
		OnlineScreensTest.tap(garden);
		server.got.clear();
		VideoPlayer player = open(VideoPlayer.class, shadowOf(history).getNextStartedActivity());
		assertEquals("Garden Street 2", ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode.mstrTitle);
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		assertTrue(plays(player));
		int at = PlayEngineMgr.getInstance(player).getPlayer().getCurrentPosition();
		assertTrue(String.valueOf(at), at >= 4000);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theHistorysEditDeletesTheTickedRow() throws Exception
	{
		VideoBox box = open(VideoBox.class, null);
		Activity_History history = playedAndTheHistory(box, "Harbour Lights");
		ListView list = (ListView) history.findViewById(R.id.list);
		View row = (View) OnlineScreensTest.await(history, "Harbour Lights 1").getParent().getParent();
		int rows = list.getAdapter().getCount();
		// Edit, drawn with its word, shows the rows' ticks; the row ticked, Delete asks, and OK takes the row out
		TextView edit = (TextView) history.findViewById(R.id.btn_mutiple);
		assertTrue(edit.getGlobalVisibleRect(new Rect()) && edit.getText().toString().equals("Edit"));
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		row.findViewById(R.id.iv_multiple_choice).performClick();
		history.findViewById(R.id.tv_mul_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		until(() -> list.getAdapter().getCount() == rows - 1 && edit.isShown());
		for (int i = 0; i < list.getChildCount(); i++)
			assertTrue(!"Harbour Lights 1".equals(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString()));
	}

	/** Each home cell's album opened from the launcher and its episode (Garden Street's second) played a few seconds, the
	 * player and the album page left; then Mine -> History opened. */
	private Activity_History playedAndTheHistory(VideoBox box, String... albums) throws Exception
	{
		for (String album : albums)
		{
			OnlineScreensTest.tap(OnlineScreensTest.await(box, album));
			VideoPlayer player = playAlbumEpisode(shadowOf(box).getNextStartedActivity(), album.equals("Garden Street") ? 1 : 0);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(album.equals("Garden Street") ? 5 : 3));
			player.onBackPressed();
			// the player and the album page left (back, back)
			opened.remove(0).pause().stop().destroy();
			opened.remove(0).pause().stop().destroy();
		}
		box.findViewById(R.id.rl_home_mykascend).performClick();
		View entry = OnlineScreensTest.await(box, "History");
		while (!entry.hasOnClickListeners())
			entry = (View) entry.getParent();
		entry.performClick();
		return open(Activity_History.class, shadowOf(box).getNextStartedActivity());
	}

	@Test
	public void aShareFromThePlayersMenuWithTheWeiboAccountReachesTheServer() throws Exception
	{
		UserJobsTest.signInWithWeibo(open(VideoBox.class, null));
		VideoPlayer player = playAlbumEpisode();
		// the menu's share entry, then the Weibo row: the editor's text goes to the server with the video
		player.findViewById(R.id.btn_menu).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).performItemClick(1);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders)).performItemClick(0);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description)).setText("Watch this");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		until(() -> player.getString(R.string.STR_SHARE_SUCCEED).equals(ShadowToast.getTextOfLatestToast()));
		// the QQ row hands the title and the link to QQ, which answers done
		ShadowToast.reset();
		player.findViewById(R.id.btn_menu).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).performItemClick(1);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders)).performItemClick(4);
		assertEquals(player.getString(R.string.STR_SHARE_SUCCEED), ShadowToast.getTextOfLatestToast());
	}

	private static boolean plays(VideoPlayer player) throws Exception
	{
		Player_Base engine = PlayEngineMgr.getInstance(player).getPlayer();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !engine.isPlaying();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return engine.isPlaying();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the menu's words are measured as drawn
	public void theSourceMenuSwitchesToTheVideosOtherSiteAndPlaysIt() throws Exception
	{
		// from the launcher: Harbour Lights, album 1001, whose video has two sites (seed), Play, its episode: the first plays
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		VideoNode node = played;
		assertEquals(2, node.sources.size());

		// the menu's sources entry, drawn on one line, lists the sites; the second is picked: the node takes it, it plays again
		server.got.clear();
		player.findViewById(R.id.btn_menu).performClick();
		ListView entries = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		TextView entry = (TextView) MainPagesTest.await(entries, 0, player.getString(R.string.STR_MENU_SOURCES));
		assertEquals(1, ((TextView) ChannelTopicsTest.whole(entry)).getLineCount());
		MainPagesTest.tapCell(entry);
		ListView sites = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders);
		assertEquals(2, sites.getAdapter().getCount());
		// each named by its site, as the app knows it
		for (int i = 0; i < 2; i++)
		{
			String name = ((TextView) sites.getAdapter().getView(i, null, sites).findViewById(R.id.tv_folder_name)).getText().toString();
			assertTrue(name, name.startsWith(i == 0 ? "Youku " : "Tudou "));
		}
		shadowOf(sites).performItemClick(1);
		assertEquals("tudou", node.mstrSdiOnServer);
		server.await(IMsg.TYPE.TYPE_GETVIDEOSOURCE);
		assertTrue(plays(player));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aStallWhileAnEpisodePlaysHoldsItsCommentsAndBothGoOnWhenBufferingEnds() throws Exception
	{
		// from the launcher: Harbour Lights, Play, its episode, the comments shown over it
		SharedPreference_Manager.getInstance().setShowBarrage(true);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50)); // (a device's battery state)
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		Barrage comments = (Barrage) MainPagesTest.drawn(player.findViewById(R.id.vp_barrage));
		Player_Base engine = PlayEngineMgr.getInstance(player).getPlayer();
		// the media player that Player_Kas listens to
		java.lang.reflect.Field kas = engine.getClass().getDeclaredField("enginePlayer"), media = Player_Kas.class.getDeclaredField("mediaPlayer");
		kas.setAccessible(true);
		media.setAccessible(true);
		ShadowMediaPlayer network = shadowOf((MediaPlayer) media.get(kas.get(engine)));
		for (int stall = 0; stall < 2; stall++)
		{
			// the network stalls: the engine reports buffering, the comments wait
			network.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			long held = comments.o();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertEquals(held, comments.o());
			// buffering ends: the video and its comments go on, drawn
			network.invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			int at = engine.getCurrentPosition();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			assertTrue(engine.isPlaying() && engine.getCurrentPosition() > at && comments.o() > held);
			MainPagesTest.drawn(surfaceIn(player.getWindow().getDecorView()));
			MainPagesTest.drawn(comments);
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void thePlayersBarIsDrawnOnThePhoneAndItsCaptureBarLeavesShotToTap() throws Exception
	{
		// from the launcher: Harbour Lights, Play, its episode; the bar's last buttons, rate (with its word) and Lock, are drawn whole
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		assertEquals("Standard quality", ((TextView) MainPagesTest.drawn(player.findViewById(R.id.btn_rate))).getText().toString());
		MainPagesTest.drawn(player.findViewById(R.id.btn_lock));
		// the capture button: its bar leaves Shot uncovered; Shot lists a shot in it
		player.findViewById(R.id.btn_capture_view).performClick();
		View shot = MainPagesTest.drawn(player.findViewById(R.id.btn_shot));
		Rect captures = new Rect(), at = new Rect();
		player.findViewById(R.id.captureview).getGlobalVisibleRect(captures);
		shot.getGlobalVisibleRect(at);
		assertTrue(captures + " covers Shot " + at, !Rect.intersects(captures, at));
		// (the frame that a device's decoder gives where the video stands)
		long ms = PlayEngineMgr.getInstance(player).getPlayer().getCurrentPosition();
		ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"),
				ms * 1000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		shot.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((KasAdapterView<?>) player.findViewById(R.id.capture_gallery)).getAdapter().getCount());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theCapturePagesClearAllShowsItsWordAndOpensItsDialogAndItsRowsFitTheList() throws Exception
	{
		// from the launcher: Harbour Lights, Play, its episode; the capture button, Shot twice (the frames a device's decoder gives)
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		long ms = PlayEngineMgr.getInstance(player).getPlayer().getCurrentPosition();
		for (long t = ms; t <= ms + 3000; t++)
			ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"),
					t * 1000, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
		player.findViewById(R.id.btn_capture_view).performClick();
		View shot = MainPagesTest.drawn(player.findViewById(R.id.btn_shot));
		KasAdapterView<?> bar = (KasAdapterView<?>) player.findViewById(R.id.capture_gallery);
		int had = ShotManager.getInstance().getShots().size(); // (the shots kept before)
		shot.performClick();
		Thread.sleep(600); // (a shot within 500 ms of the last is refused)
		shot.performClick();
		until(() -> bar.getAdapter().getCount() == had + 2);
		// Share opens the capture page: a shot's row is drawn whole in the list, and Clear all, drawn with its word, asks first
		player.findViewById(R.id.btn_capture_share).performClick();
		Activity_CaptureSelect page = open(Activity_CaptureSelect.class, shadowOf(player).getNextStartedActivity());
		ListView rows = (ListView) page.findViewById(R.id.lv_list);
		until(() -> rows.getChildCount() > 0);
		MainPagesTest.drawn(rows.getChildAt(0));
		TextView clear = (TextView) MainPagesTest.drawn(page.findViewById(R.id.tv_clearall));
		assertEquals("Clear all", clear.getText().toString());
		clear.performClick();
		assertEquals(page.getString(R.string.str_clear_warning),
				((TextView) MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg_dlg))).getText().toString());
	}

	@Test
	public void aCommentTypedWithAnEmojiInTheAlbumPlayerFliesOverTheVideo() throws Exception
	{
		// signed in
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SharedPreference_Manager.getInstance().setShowBarrage(true);
		SNSManager.getInstance().setToken(demo.getToken());
		try
		{
			VideoPlayer player = playAlbumEpisode();
			View barrage = player.findViewById(R.id.vp_barrage);
			player.findViewById(R.id.btn_review).performClick();
			EditText text = (EditText) player.findViewById(R.id.et_review_l);
			text.setText("sea breeze");
			text.setSelection(text.length());
			// the emoji groups the app carries
			player.findViewById(R.id.btn_emoji).performClick();
			until(() -> find(player.findViewById(R.id.emoji_viewPager), GridView.class) != null);
			GridView emojis = find(player.findViewById(R.id.emoji_viewPager), GridView.class);
			// the first emoji shows its picture, read from the group's indented list
			until(() -> emojis.getChildCount() > 0 && ((ImageView) emojis.getChildAt(0).findViewById(android.R.id.icon)).getDrawable() != null);
			shadowOf(emojis).performItemClick(0);
			assertEquals("sea breeze[sun]", text.getText().toString());
			player.findViewById(R.id.btn_submit_l).performClick();
			assertTrue(FullScreenCommentTest.shown(barrage), FullScreenCommentTest.shown(barrage).contains("sea breeze[sun]"));
		}
		finally
		{
			Config.setCurrentUser(null);
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theCommentSizePickedInTheBarrageSettingsIsSentWhenThePlayerIsOpenedAgain() throws Exception
	{
		// signed in; from the launcher: Harbour Lights, Play, its episode; the comment box's emoji button, twice, brings the barrage settings
		TopicPlayersTest.signInDemo();
		SharedPreference_Manager.getInstance().setShowBarrage(true);
		VideoBoxApp.mbInited = true;
		VideoBox box = open(VideoBox.class, null);
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Harbour Lights"));
		Intent album = shadowOf(box).getNextStartedActivity();
		VideoPlayer player = playAlbumEpisode(album);
		player.findViewById(R.id.btn_review).performClick();
		player.findViewById(R.id.btn_emoji).performClick();
		player.findViewById(R.id.btn_emoji).performClick();
		// its size button, tapped until the big size is picked
		View size = MainPagesTest.drawn(player.findViewById(R.id.iv_barrage_text_size));
		for (int i = 0; i < 3 && SharedPreference_Manager.getInstance().getBarrageTextSize() != 2; i++)
			size.performClick();
		// the player left, the episode played again: a comment goes to the server in the big size
		opened.remove(0).pause().stop().destroy();
		opened.remove(0).pause().stop().destroy();
		server.got.clear();
		player = playAlbumEpisode(album);
		player.findViewById(R.id.btn_review).performClick();
		((EditText) player.findViewById(R.id.et_review_l)).setText("Big waves");
		player.findViewById(R.id.btn_submit_l).performClick();
		assertEquals(Barrage.textSizes[2], sentComment("Big waves").font);
	}

	/** The barrage comment of these words as the server sends it back for the episode (asked again until it is in; each request runs on its own thread). */
	private static TextStyle sentComment(String words) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;)
		{
			SNS_GetPlayComments source = new SNS_GetPlayComments("10011", "0");
			source.getPlayComments(0);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			Thread.sleep(300);
			for (int second = 0; second < 60; second++)
			{
				List<TextStyle> at = source.getPlayComments(second);
				for (int j = 0; at != null && j < at.size(); j++)
					if (words.equals(at.get(j).background))
						return at.get(j);
			}
		}
		throw new AssertionError("no comment \"" + words + "\" from the server");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aColourPickedInTheBarrageSettingsIsTheColourASentCommentCarries() throws Exception
	{
		// signed in; from the launcher: Harbour Lights, Play, its episode; the comment box's emoji button, twice, brings the barrage settings
		TopicPlayersTest.signInDemo();
		SharedPreference_Manager.getInstance().setShowBarrage(true);
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		player.findViewById(R.id.btn_review).performClick();
		player.findViewById(R.id.btn_emoji).performClick();
		player.findViewById(R.id.btn_emoji).performClick();
		// the first play's guide over the player takes three taps
		for (int i = 0; i < 3; i++)
			MainPagesTest.finger(find(player.getWindow().getDecorView(), com.jalvebex.video.widget.PlayNotify.class));
		// the colour button opens the row of the 15 colours; a finger dragged along the row brings each into view, whole
		MainPagesTest.finger(player.findViewById(R.id.barrage_setting_color));
		View list = player.findViewById(R.id.horizon_listView);
		ViewGroup colours = (ViewGroup) ((ViewGroup) list).getChildAt(0);
		until(() -> colours.getChildCount() == 15);
		Rect shown = new Rect();
		for (int i = 0; i < 15; i++)
		{
			View cell = colours.getChildAt(i);
			for (int drags = 0; drags < 15 && !(cell.getGlobalVisibleRect(shown) && shown.width() == cell.getWidth()); drags++)
				drag(player, list, -40);
			MainPagesTest.drawn(cell);
		}
		// the 12th, tapped, is picked
		MainPagesTest.finger(colours.getChildAt(11));
		// closed again: the size, speed and position buttons are drawn and each answers a tap
		MainPagesTest.finger(player.findViewById(R.id.barrage_setting_color));
		SharedPreference_Manager settings = SharedPreference_Manager.getInstance();
		int size = settings.getBarrageTextSize(), speed = settings.getBarrageTextSpeed(), gravity = settings.getBarrageTextGravity();
		MainPagesTest.finger(player.findViewById(R.id.iv_barrage_text_size));
		MainPagesTest.finger(player.findViewById(R.id.iv_barrage_text_speed));
		MainPagesTest.finger(player.findViewById(R.id.iv_barrage_text_gravity));
		assertTrue(size != settings.getBarrageTextSize() && speed != settings.getBarrageTextSpeed() && gravity != settings.getBarrageTextGravity());
		// a comment goes to the server in the colour picked
		((EditText) player.findViewById(R.id.et_review_l)).setText("Red sky");
		player.findViewById(R.id.btn_submit_l).performClick();
		assertEquals(Barrage.colors[11], sentComment("Red sky").color);
	}

	/** A finger on the middle of the view, through the activity's window, moved dx sideways and held still before it lifts (no fling). */
	private static void drag(Activity screen, View v, int dx)
	{
		int[] at = new int[2];
		v.getLocationInWindow(at);
		float x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
		long t = android.os.SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 25; i++)
			screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20 * i, android.view.MotionEvent.ACTION_MOVE, x + dx * Math.min(i, 10) / 10, y, 0));
		screen.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, x + dx, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void aVideoLinkInTheWebPlayerPlaysOnceInTheBasicPlayerAndPausesAndStops() throws Exception
	{
		// the album player's web switch opens the source's page; the page links a video
		VideoPlayer player = playAlbumEpisode();
		player.findViewById(R.id.iv_switch_web).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		WebView web = find(player.findViewById(R.id.rl_webView), WebView.class);
		String video = "http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt";
		shadowOf(web).getDownloadListener().onDownloadStart(video, "agent", null, "video/mp4", 1000);
		Intent link = shadowOf(player).getNextStartedActivity();
		assertEquals(VideoPlayer_basic.class.getName(), link.getComponent().getClassName());

		ActivityController<VideoPlayer_basic> c = Robolectric.buildActivity(VideoPlayer_basic.class, link).setup();
		VideoPlayer_basic basic = c.get();
		SurfaceView surface = surfaceIn(basic.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		java.lang.reflect.Field held = VideoPlayer_basic.class.getDeclaredField("player");
		held.setAccessible(true);
		Player_Base engine = (Player_Base) held.get(basic);
		until(() -> engine.isPlaying());
		// prepared once, it plays on
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(engine.isPlaying());
		assertTrue(String.valueOf(engine.getCurrentPosition()), engine.getCurrentPosition() >= 3000);

		// the play button pauses, and again plays on from there
		View button = basic.findViewById(R.id.but_play_pausel);
		tap(button);
		assertTrue(!engine.isPlaying());
		int at = engine.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		assertEquals(at, engine.getCurrentPosition());
		tap(button);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(engine.isPlaying());
		assertTrue(String.valueOf(engine.getCurrentPosition()), engine.getCurrentPosition() > at);

		// leaving stops it
		c.pause().stop().destroy();
		assertTrue(!engine.isPlaying());
	}

	private static void tap(View v)
	{
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The video that the last player of playAlbumEpisode was given. */
	private VideoNode played;

	/** From the launcher: Harbour Lights, Play, its episode: the player that opens, playing. */
	private VideoPlayer playHarbourLightsFromTheLauncher() throws Exception
	{
		VideoBoxApp.mbInited = true;
		VideoBox box = open(VideoBox.class, null);
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Harbour Lights"));
		return playAlbumEpisode(shadowOf(box).getNextStartedActivity());
	}

	/** Album 1001's page, Play, its episode: the player that opens, playing. */
	private VideoPlayer playAlbumEpisode() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_OnlineAlbum.class);
		in.putExtra("com.jalvebex.video.itemid", "1001");
		in.putExtra("com.jalvebex.video.itemtype", "1");
		return playAlbumEpisode(in);
	}

	private VideoPlayer playAlbumEpisode(Intent in) throws Exception
	{
		return playAlbumEpisode(in, 0);
	}

	/** The album page of the intent (a film's or a series'), Play, the episode: the player that opens, playing. */
	@SuppressWarnings("unchecked")
	private VideoPlayer playAlbumEpisode(Intent in, int episode) throws Exception
	{
		Activity page = open((Class<Activity>) Class.forName(in.getComponent().getClassName()), in);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.btn_play).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView episodes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
		episodes.performItemClick(episodes.getAdapter().getView(episode, null, episodes), episode, episode);
		VideoPlayer player = open(VideoPlayer.class, shadowOf(page).getNextStartedActivity());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		played = ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode;
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		assertTrue(plays(player));
		return player;
	}

	private static void until(java.util.function.BooleanSupplier done) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void aCommentTypedInTheAlbumPlayerIsSentWithTheVideo() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SNSManager.getInstance().setToken(demo.getToken());
		KasUtil.playAlbumVideo(RuntimeEnvironment.getApplication(), "1001", null, null, null, 0);
		VideoPlayer player = open(VideoPlayer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		server.await(IMsg.TYPE.TYPE_GETVIDEOSOURCE);
		assertTrue(plays(player));

		player.findViewById(R.id.btn_review).performClick();
		((EditText) player.findViewById(R.id.et_review_l)).setText("Lovely harbour");
		player.findViewById(R.id.btn_submit_l).performClick();
		// the server hands it out with the comments of the video (asked again until the comment is in)
		StringBuilder all = new StringBuilder();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && all.length() == 0;)
		{
			SNS_GetPlayComments source = new SNS_GetPlayComments("10011", "0");
			source.getPlayComments(0);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			Thread.sleep(300); // the request runs on its own thread: give it real time
			for (int second = 1; second < 60; second++)
			{
				List<TextStyle> at = source.getPlayComments(second);
				for (int j = 0; at != null && j < at.size(); j++)
					all.append(at.get(j).background).append('|');
			}
		}
		assertEquals("Lovely harbour|", all.toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the shots are real pictures that the share screen shows
	public void aShotAndABurstInTheAlbumPlayerAreListedAndUploadedAndTheFloatingWindowSharesThem() throws Exception
	{
		// signed in; from the launcher: Harbour Lights on the home page, Play, its episode
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.saveUserManager(demo);
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(demo.getToken());
		VideoPlayer player = playHarbourLightsFromTheLauncher();
		ActivityController<?> playing = opened.get(0);
		// a device's decoder gives the stream's frame at any time (Player_Kas captures from the engine: no hardware mode)
		Bitmap frame = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
		for (long ms = 0; ms <= 60000; ms++)
			ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"), ms * 1000, frame);

		// the capture button, Shot, then Burst (20 more): each is listed in the capture bar
		player.findViewById(R.id.btn_capture_view).performClick();
		player.findViewById(R.id.btn_shot).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		KasAdapterView<?> bar = (KasAdapterView<?>) player.findViewById(R.id.capture_gallery);
		assertEquals(1, bar.getAdapter().getCount());
		player.findViewById(R.id.btn_multi_shot).performClick();
		until(() -> bar.getAdapter().getCount() == 21);

		// Share: two pictures picked, words under one, a title; the upload goes while the user is back in the player
		player.findViewById(R.id.btn_capture_share).performClick();
		Intent select = shadowOf(player).getNextStartedActivity();
		playing.pause();
		Activity_CaptureSelect page = open(Activity_CaptureSelect.class, select);
		ListView rows = (ListView) page.findViewById(R.id.lv_list);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.cb_choice).performClick();
		rows.getAdapter().getView(20, null, rows).findViewById(R.id.cb_choice).performClick();
		assertEquals("2 picked", ((TextView) page.findViewById(R.id.tv_count)).getText().toString()); // the count is of the ticked pictures
		// Clear all asks first: its OK and Cancel drawn whole on the screen, each word on one line; Cancel keeps the pictures
		page.findViewById(R.id.tv_clearall).performClick();
		for (int id : new int[] { R.id.btn_left, R.id.btn_right })
		{
			TextView button = (TextView) MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(id));
			assertEquals(page.getString(id == R.id.btn_left ? R.string.str_ok : R.string.str_cancel) + " 1", button.getText() + " " + button.getLineCount());
		}
		// its "delete the files too" tick is drawn, chosen, and a tap unchooses it
		View tick = MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.iv_choose_icon));
		assertTrue(tick.isSelected() && ((ImageView) tick).getDrawable() != null);
		tick.performClick();
		assertTrue(!tick.isSelected());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// a finger on a row's words opens its description dialog
		MainPagesTest.finger(rows.getChildAt(0).findViewById(R.id.tv_desc));
		assertTrue("no description dialog", ShadowDialog.getLatestDialog().isShowing());
		((EditText) MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.et_desc))).setText("Lights on the water");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
		((EditText) page.findViewById(R.id.et_title)).setText("Last crossing");
		page.findViewById(R.id.btn_mutiple).performClick();
		android.app.Dialog sharing = ShadowDialog.getLatestDialog();
		playing.resume();
		IMsg done = server.await(IMsg.TYPE.TYPE_UPLOAD_COMPLETE);
		assertEquals(0, done.getExtra());
		String shot;
		try (java.io.InputStream in = new java.net.URL(((ShotManager.completeinfo) done.getData()).webUrl).openStream())
		{
			shot = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(shot, shot.contains("\"shottitle\":\"Last crossing\"") && shot.contains("\"pdesc\":\"Lights on the water\"") && shot.contains("\"pcount\":\"2\""));
		String picture = shot.substring(shot.indexOf("\"purl\":\"") + 8, shot.indexOf("\"", shot.indexOf("\"purl\":\"") + 8));
		try (java.io.InputStream in = new java.net.URL(picture).openStream())
		{
			assertTrue(in.readAllBytes().length > 0);
		}

		// the floating window shows over the player; its share entry opens the player's share list and closes it
		ShadowWindowManagerImpl windows = Shadow.extract(player.getSystemService(Context.WINDOW_SERVICE));
		View floating = null;
		for (View v : windows.getViews())
			if (v.findViewById(R.id.floating_share) != null)
				floating = v;
		assertTrue("no floating window", floating != null);
		floating.findViewById(R.id.floating_share).performClick();
		assertTrue(ShadowDialog.getLatestDialog() != sharing && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), player.getString(R.string.str_repost_title)));
		assertTrue(!windows.getViews().contains(floating));

		// back on the launcher's home: Harbour Lights, a finger on its shots: the shared set is listed on the album's strip
		VideoBox box = (VideoBox) opened.get(opened.size() - 1).get();
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Harbour Lights"));
		Activity album = open(Activity_OnlineAlbum.class, shadowOf(box).getNextStartedActivity());
		server.await(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE);
		MainPagesTest.finger(album.findViewById(R.id.rl_shotvideo_item));
		Activity strip = open(Activity_ShotAlbumVideo.class, shadowOf(album).getNextStartedActivity());
		MainPagesTest.drawn(MainPagesTest.await(strip, R.id.tv_shot_content, "Demo:Lights on the water"));
	}
}
