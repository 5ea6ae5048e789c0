package com.jalvebex.video.playengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.interfaces.IPlayerCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The play engine the screens get from PlayEngineMgr (a kasPlayer): a local file through the system engine. */
@RunWith(RobolectricTestRunner.class)
public class PlayEngineTest
{
	static class Events implements IPlayerCallback
	{
		final List<String> seen = new ArrayList<String>();

		public void onSurfaceChanged() { seen.add("size"); }
		public void onBufferChanged(int percent) { }
		public void onPlayStateChanged(int state) { seen.add("end"); }
		public void onPrepared(boolean statusOK) { seen.add("prepared"); }
		public void onError(KasGlobalDef.VideoPlayerError error) { seen.add("error " + error); }
		public void onPlayStart() { }
		public void onPlayStop() { }
		public void onResume() { seen.add("resume"); }
		public void onStop() { seen.add("stop"); }
		public void onDestroy() { seen.add("destroy"); }
	}

	private kasPlayer player = null;

	@After
	public void tearDown()
	{
		if (player != null) {
			player.release();
		}
	}

	private Player_Base open(String url, Events events)
	{
		player = new kasPlayer(RuntimeEnvironment.getApplication());
		player.setCallback(events);
		player.setVideoUri(Uri.parse(url));
		player.start();
		shadowOf(Looper.getMainLooper()).idle();
		return player;
	}

	@Test
	public void localFilePlaysPausesAndSeeks()
	{
		Context context = RuntimeEnvironment.getApplication();
		String url = "file:///sdcard/movie.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Events events = new Events();
		open(url, events);

		assertEquals(Player_Base.PlayerType.TYPE_SYS, player.getPlayerType());
		assertTrue(events.seen.contains("prepared"));
		// the engine's names are its own: pause() plays, stop() pauses
		player.pause();
		assertTrue(player.isPlaying());
		player.seekTo(30000);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.getCurrentPosition() >= 30000);
		player.stop();
		assertFalse(player.isPlaying());
		assertTrue(events.seen.contains("stop"));
	}

	@Test
	public void unreadableFileAndMissingAddressAreErrors()
	{
		Events events = new Events();
		// no media info given: the system player refuses the source
		open("file:///sdcard/broken.mp4", events);
		assertEquals("error EXCEPTION_ERROR", events.seen.get(0));

		Events none = new Events();
		player.setCallback(none);
		player.setVideoUri(null);
		player.start();
		assertEquals("error EXCEPTION_ERROR", none.seen.get(0));
	}

	@Test
	public void headAndTailSkipShiftPositions()
	{
		TimeWrap wrap = new TimeWrap(5000, 55000);
		assertEquals(50000, wrap.update(60000));
		assertEquals(5000, wrap.getPositionAt(0));
		assertEquals(15000, wrap.getPositionAt(10000));
		// past the end: one second before it
		assertEquals(54000, wrap.getPositionAt(52000));
		assertEquals(0, wrap.toRelative(1000));
		assertEquals(50000, wrap.toRelative(59000));
		assertTrue(wrap.isAtEnd(50000));
		assertFalse(wrap.isAtEnd(49999));
	}
}
