package com.jalvebex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_LocalVideo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.playengine.Player_Base;
import com.jalvebex.video.scanner.OnScanningNotifyImpl;
import com.jalvebex.video.utils.KasUtil;

/** The player screen's jobs driven through its controls, as a user does them. */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest
{
	private VideoPlayer player;

	/** The shared local store is made again on this test's database. */
	@Before
	@After
	public void reset() throws Exception
	{
		VideoBoxApp.mbInited = false;
		DBManager_LocalVideo.getInstance().release();
		java.lang.reflect.Field made = DBManager_LocalVideo.class.getDeclaredField("instance");
		made.setAccessible(true);
		made.set(null, null);
		PlayEngineMgr.destroy();
	}

	private static SurfaceView surfaceIn(View v)
	{
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (surfaceIn(((ViewGroup) v).getChildAt(i)) != null)
				return surfaceIn(((ViewGroup) v).getChildAt(i));
		return v instanceof SurfaceView ? (SurfaceView) v : null;
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private Player_Base engine()
	{
		return PlayEngineMgr.getInstance(player).getPlayer();
	}

	private static File clip(Activity from, String name) throws Exception
	{
		File clip = new File(from.getFilesDir(), name);
		Files.write(clip.toPath(), new byte[1024]);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(from, Uri.fromFile(clip)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		return clip;
	}

	/** Opens a scanned local file from the local list and waits until the engine plays. */
	private void openPlaying(String... names) throws Exception
	{
		VideoBoxApp.mbInited = true;
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		java.util.List<String> paths = new java.util.ArrayList<String>();
		for (String n : names)
			paths.add(clip(from, n).getPath());
		new OnScanningNotifyImpl(from).onFilesFound(paths);
		from.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		DBManager_LocalVideo videos = (DBManager_LocalVideo) DBManager_LocalVideo.getInstance();
		videos.setTable("table_videos");
		KasUtil.playLocalVideo(from, videos.getNodeByPath(paths.get(0)), 2);
		player = Robolectric.buildActivity(VideoPlayer.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !engine().isPlaying();)
		{
			idle(100);
			Thread.sleep(20);
		}
		assertTrue(engine().isPlaying());
	}

	private View ui()
	{
		return ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
	}

	private void tap(int id)
	{
		View v = player.findViewById(id);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle(100);
	}

	@Test
	public void thePlayPauseButtonPausesAndResumesTheEngine() throws Exception
	{
		openPlaying("a.mp4");
		tap(R.id.but_play_pausel);
		assertFalse(engine().isPlaying());
		tap(R.id.but_play_pausel);
		assertTrue(engine().isPlaying());
	}

	@Test
	public void draggingTheSeekBarSeeksTheEngine() throws Exception
	{
		openPlaying("a.mp4");
		SeekBar bar = (SeekBar) player.findViewById(R.id.progressBarl);
		assertTrue(bar.isEnabled());
		bar.setPressed(true);
		SeekBar.OnSeekBarChangeListener l = (SeekBar.OnSeekBarChangeListener) ui();
		l.onStartTrackingTouch(bar);
		bar.setProgress(500);
		l.onProgressChanged(bar, 500, true);
		l.onStopTrackingTouch(bar);
		idle(100);
		assertEquals(30000, engine().getCurrentPosition(), 1000);
	}

	private void swipe(float x, float y0, float y1)
	{
		long t = SystemClock.uptimeMillis();
		player.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		for (int i = 1; i <= 10; i++)
		{
			player.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
			idle(20);
		}
		player.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x, y1, 0));
		idle(100);
	}

	/** The first play's guide goes after three taps. */
	private void dismissGuide()
	{
		View root = player.getWindow().getDecorView();
		for (int i = 0; i < 3; i++)
			swipe(root.getWidth() / 2, root.getHeight() / 2, root.getHeight() / 2);
	}

	@Test
	public void swipingTheLeftEdgeSetsTheVolumeAndTheRightEdgeTheBrightness() throws Exception
	{
		openPlaying("a.mp4");
		AudioManager audio = (AudioManager) player.getSystemService(android.content.Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		View root = player.getWindow().getDecorView();
		int w = root.getWidth(), h = root.getHeight();
		dismissGuide();
		swipe(w / 10, h / 2, h / 10);
		assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
		float before = player.getWindow().getAttributes().screenBrightness;
		swipe(w * 9 / 10, h / 10, h / 2);
		assertTrue(player.getWindow().getAttributes().screenBrightness < before);
	}

	private void waitPlaying() throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !engine().isPlaying();)
		{
			idle(100);
			Thread.sleep(20);
		}
		assertTrue(engine().isPlaying());
	}

	@Test
	public void nextPlaysTheFollowingFileOfTheLocalList() throws Exception
	{
		openPlaying("a.mp4", "b.mp4");
		player.findViewById(R.id.btn_forward).performClick();
		android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_left).performClick();
		idle(300);
		waitPlaying();
		assertEquals("b", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void closedAndReopenedFromTheLocalListItResumesWhereItWasLeft() throws Exception
	{
		openPlaying("a.mp4");
		String path = new File(player.getFilesDir(), "a.mp4").getPath();
		engine().seekTo(30000);
		idle(1500);
		dismissGuide();
		// back twice: the first press only warns
		for (int i = 0; i < 2; i++)
			player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
		PlayEngineMgr.destroy();
		// reopened from the local list, whose row carries no position: the history gives it
		VideoNode row = ((DBManager_LocalVideo) DBManager_LocalVideo.getInstance()).getNodeByPath(path);
		KasUtil.playLocalVideo(player, row, 2);
		player = Robolectric.buildActivity(VideoPlayer.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		SurfaceView surface = surfaceIn(player.getWindow().getDecorView());
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		waitPlaying();
		assertTrue(engine().getCurrentPosition() >= 30000);
	}
}
