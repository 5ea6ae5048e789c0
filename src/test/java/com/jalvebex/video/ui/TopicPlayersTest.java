package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.player.EmbededPlayer;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.capture.ActivityAlbum;
import com.jalvebex.video.ui.capture.CaptureFilter;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;

/** The row players of the topic and video pages, reached from the launcher, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class TopicPlayersTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private VideoBox box;

	@Before
	public void init() throws Exception
	{
		VideoBoxApp.mbInited = true;
		signInDemo();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
		PlayEngineMgr.destroy();
	}

	/** Signs the seed's user demo@example.com in: the current user, and the token handed to the requests. */
	public static void signInDemo() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
	}

	static void until(BooleanSupplier done) throws Exception
	{
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	static <T extends View> T find(View v, Class<T> type)
	{
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			T t = find(((ViewGroup) v).getChildAt(i), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The player's surface comes up (Robolectric makes none by itself); waits until the video plays. */
	static void playsIn(Activity page, View in) throws Exception
	{
		until(() -> find(in, SurfaceView.class) != null);
		SurfaceView surface = find(in, SurfaceView.class);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		until(() -> PlayEngineMgr.getInstance(page).getPlayer().isPlaying());
	}

	static void touch(View v)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** From the launcher: Classify -> Channels -> "Night journeys", its video played in the row, then full screen. */
	private FullScreenPlayer playFullScreen() throws Exception
	{
		box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Channels"));
		Activity_NewOnline flow = Robolectric.buildActivity(Activity_NewOnline.class, shadowOf(box).getNextStartedActivity()).setup().get();
		tap(await(flow, "Night journeys"));
		Activity_TopicDetail topic = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(flow).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		topic.findViewById(R.id.iv_click_play).performClick();
		View row = topic.findViewById(R.id.thumbnailLayout);
		playsIn(topic, row);
		touch(row.findViewById(R.id.iv_full_screen));
		FullScreenPlayer full = find(topic.findViewById(R.id.rl_topic_detail), FullScreenPlayer.class);
		playsIn(topic, full);
		return full;
	}

	/** The screen turns to the page's request, as the system turns it; the page takes the change itself (its manifest entry). */
	static void turned(ActivityController<? extends Activity> page, int requested, String orientation)
	{
		assertEquals(requested, page.get().getRequestedOrientation());
		RuntimeEnvironment.setQualifiers(orientation);
		page.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The active network, of this type (ConnectivityManager's). */
	static void onNetwork(int type)
	{
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The row's full-screen button tapped by a finger (a tap on the row's player first shows its controls): the full-screen player, playing. */
	static FullScreenPlayer fullScreenFromTheRow(Activity page, View row) throws Exception
	{
		View button = row.findViewById(R.id.iv_full_screen);
		if (!button.isShown())
			com.jalvebex.video.MainPagesTest.finger(find(row, EmbededPlayer.class));
		com.jalvebex.video.MainPagesTest.finger(button);
		FullScreenPlayer full = find(row, FullScreenPlayer.class);
		playsIn(page, full);
		return full;
	}

	/** Turned to landscape the page keeps its full-screen player, whose back arrow (a finger's tap) turns it back to the row's. */
	static void leftByItsBackArrow(ActivityController<? extends Activity> page, FullScreenPlayer full, View row) throws Exception
	{
		turned(page, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, "+land");
		View back = full.findViewById(R.id.iv_back_landscape);
		if (!back.isShown())
			com.jalvebex.video.MainPagesTest.finger(full); // a tap on the picture shows its bars
		com.jalvebex.video.MainPagesTest.finger(back);
		turned(page, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
		until(() -> find(row, FullScreenPlayer.class) == null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theTopicAndVideoPagesKeepTheirFullScreenPlayerThroughTheLandscapeTurnAndItsBackArrowReturnsToTheRow() throws Exception
	{
		// over Wi-Fi the row's player only pauses while full screen shows
		onNetwork(ConnectivityManager.TYPE_WIFI);
		for (String from : new String[] { "Channels", "Movies" })
		{
			box = Robolectric.buildActivity(VideoBox.class).setup().get();
			box.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
			// Classify -> Channels -> Night journeys (the topic page); Classify -> Movies -> search "harbour" -> Harbour Lights (the video page)
			box.findViewById(R.id.rl_home_videobar).performClick();
			tap(await(box, from));
			boolean topic = from.equals("Channels");
			Activity list = Robolectric.buildActivity((Class<? extends Activity>) (topic ? Activity_NewOnline.class : Activity_Online.class), shadowOf(box).getNextStartedActivity()).setup().get();
			if (topic)
				tap(await(list, "Night journeys"));
			else
			{
				list.findViewById(R.id.btn_title_right).performClick();
				Activity search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(list).getNextStartedActivity()).setup().get();
				((EditText) search.findViewById(R.id.search_edit)).setText("harbour");
				search.findViewById(R.id.search_button).performClick();
				tap(await(search, "Harbour Lights"));
				list = search;
			}
			ActivityController<? extends Activity> page = Robolectric.buildActivity((Class<? extends Activity>) (topic ? Activity_TopicDetail.class : Activity_OnlineVideoSummery.class), shadowOf(list).getNextStartedActivity()).setup();
			View row = page.get().getWindow().getDecorView();
			server.await(topic ? IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE : IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
			shadowOf(Looper.getMainLooper()).idle();
			if (row.findViewById(R.id.iv_click_play).isShown()) // the video page plays its video by itself
				com.jalvebex.video.MainPagesTest.finger(row.findViewById(R.id.iv_click_play));
			playsIn(page.get(), row);
			// turned to landscape the page keeps its full-screen player, whose back arrow turns it back to the row player
			leftByItsBackArrow(page, fullScreenFromTheRow(page.get(), row), row);
			ChannelTopicsTest.whole(find(row, EmbededPlayer.class));
			page.pause().stop().destroy();
		}
	}

	@Test
	public void aTopicsPlayIconPlaysItsVideoInTheRowThenFullScreen() throws Exception
	{
		playFullScreen();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theFullScreenLockHoldsThePlayButtonUntilItsUnlockButtonIsTapped() throws Exception
	{
		FullScreenPlayer full = playFullScreen();
		Player_Base player = PlayEngineMgr.getInstance(box).getPlayer();
		View play = full.findViewById(R.id.but_play_pausel);
		// Lock: its unlock button is drawn on the screen and the play button's tap does nothing
		full.findViewById(R.id.btn_lock).performClick();
		View unlock = com.jalvebex.video.MainPagesTest.drawn(full.findViewById(R.id.btn_lockscreen));
		touch(play);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// unlocked, the play button pauses again
		unlock.performClick();
		touch(play);
		until(() -> !player.isPlaying());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCommentTypedFullScreenReachesTheServer() throws Exception
	{
		// the full-screen bar offers comments: its Comments switch and its Comment button are shown (the landscape bar is
		// laid out 640 wide on this portrait screen, so the Comment button is drawn in part)
		FullScreenPlayer full = playFullScreen();
		com.jalvebex.video.MainPagesTest.drawn(full.findViewById(R.id.btn_barrage));
		View review = full.findViewById(R.id.btn_review);
		assertTrue(review.isShown() && review.getGlobalVisibleRect(new android.graphics.Rect()));
		review.performClick();
		((EditText) full.findViewById(R.id.et_review_l)).setText("Sleepers rattle north");
		full.findViewById(R.id.btn_submit_l).performClick();
		// the server hands it out with the video's comments, at the second it was sent
		SNS_GetPlayComments sent = new SNS_GetPlayComments("1002", "0");
		until(() -> {
			for (int second = 0; second < 60; second++)
			{
				List<TextStyle> at = sent.getPlayComments(second);
				for (int i = 0; at != null && i < at.size(); i++)
					if ("Sleepers rattle north".equals(at.get(i).background))
						return true;
			}
			return false;
		});
	}

	@Test
	public void aShotFullScreenMakesAFileThatTheCaptureAlbumLists() throws Exception
	{
		FullScreenPlayer full = playFullScreen();
		String[] had = new File(ShotManager.captureDir).list(new CaptureFilter());
		int listed = had == null ? 0 : had.length;
		full.findViewById(R.id.btn_capture_view).performClick();
		assertEquals(View.VISIBLE, full.findViewById(R.id.ll_shot).getVisibility());
		// the video stands still (the engine's pause is its stop()) at a frame that a device's decoder would give; Robolectric has none
		Player_Base player = PlayEngineMgr.getInstance(box).getPlayer();
		player.stop();
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		frame.eraseColor(0xFF204060);
		ShadowMediaMetadataRetriever.addFrame(box, Uri.parse("http://127.0.0.1:8888/videobox/files/sample.txt"),
				player.getCurrentPosition() * 1000L, frame);
		full.findViewById(R.id.btn_shot).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the side menu's capture entry opens the capture album
		ListView menu = (ListView) box.findViewById(R.id.list_menu);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, menu.getItemIdAtPosition(1));
		ActivityAlbum album = Robolectric.buildActivity(ActivityAlbum.class, shadowOf(box).getNextStartedActivity()).setup().get();
		until(() -> ((GridView) album.findViewById(R.id.grid_album)).getAdapter().getCount() == listed + 1);
	}
}
