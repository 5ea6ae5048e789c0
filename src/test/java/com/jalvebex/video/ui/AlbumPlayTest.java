package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.player.PlayerParser;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasUtil;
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
		for (int i = 0; i < 100 && !shows(page.getWindow().getDecorView(), "A ferry captain's last crossing before the harbour closes."); i++)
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
		assertEquals("videobox", node.mstrSdiOnServer);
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

	private static boolean plays(VideoPlayer player) throws Exception
	{
		Player_Base engine = PlayEngineMgr.getInstance(player).getPlayer();
		for (int i = 0; i < 40 && !engine.isPlaying(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
		return engine.isPlaying();
	}

	@Test
	public void theSourceMenuSwitchesToTheVideosOtherSiteAndPlaysIt() throws Exception
	{
		// album 1001's video has two sites (seed); the first plays
		KasUtil.playAlbumVideo(RuntimeEnvironment.getApplication(), "1001", null, null, null, 0);
		VideoPlayer player = open(VideoPlayer.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		VideoNode node = ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode;
		assertEquals(2, node.sources.size());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		server.await(IMsg.TYPE.TYPE_GETVIDEOSOURCE);
		assertTrue(plays(player));

		// the menu's second site is picked: the node takes it, it plays again
		server.got.clear();
		player.showSourceMenu();
		ListView sites = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders);
		assertEquals(2, sites.getAdapter().getCount());
		shadowOf(sites).performItemClick(1);
		assertEquals("harbourtv", node.mstrSdiOnServer);
		server.await(IMsg.TYPE.TYPE_GETVIDEOSOURCE);
		assertTrue(plays(player));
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
		for (int i = 0; i < 30 && all.length() == 0; i++)
		{
			SNS_GetPlayComments source = new SNS_GetPlayComments("10011", "0");
			source.getPlayComments(0);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			for (int second = 1; second < 60; second++)
			{
				List<TextStyle> at = source.getPlayComments(second);
				for (int j = 0; at != null && j < at.size(); j++)
					all.append(at.get(j).background).append('|');
			}
		}
		assertEquals("Lovely harbour|", all.toString());
	}
}
