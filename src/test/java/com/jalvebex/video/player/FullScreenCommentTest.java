package com.jalvebex.video.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.datastruct.TextStyle;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.widget.TopicAdapterTool;
import com.jalvebex.video.widget.barrage.SNS_GetPlayComments;
import com.jalvebex.video.widget.barrage.emoji.EmojiManager;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

/**
 * A list row's player (EmbededPlayer, as the video page starts it) and the full-screen player the screen puts over it,
 * against the replacement server: play and pause by taps, comments typed with an emoji, sent, shown, turned off.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenCommentTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private FragmentActivity page;
	private TopicAdapterTool topics;
	private FullScreenPlayer full;

	@After
	public void stop()
	{
		if (full != null)
			full.releaseP2pTask();
		if (topics != null)
			topics.onPause();
		Config.setCurrentUser(null);
		PlayEngineMgr.destroy();
	}

	private static void until(BooleanSupplier done) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static <T extends View> T find(View v, Class<T> type)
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

	/** The comments the barrage view holds (the renderer stand-in keeps them). */
	public static String shown(View barrage)
	{
		try
		{
			Field list = DanmakuSurfaceView.class.getDeclaredField("danmakus");
			list.setAccessible(true);
			Object held = list.get(barrage);
			StringBuilder sb = new StringBuilder();
			if (held == null)
				return "";
			Field items = held.getClass().getDeclaredField("items");
			items.setAccessible(true);
			for (Object o : (List<?>) items.get(held))
				sb.append(((BaseDanmaku) o).b).append('|');
			return sb.toString();
		}
		catch (ReflectiveOperationException e)
		{
			throw new AssertionError(e);
		}
	}

	/**
	 * Signs in and plays video 1001 in its list row, as the video page does (TopicAdapterTool.playTopicAt); waits
	 * until it plays.
	 */
	private EmbededPlayer openPlaying(String earlier) throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SharedPreference_Manager.getInstance().setShowBarrage(true);
		SNSManager.getInstance().setToken(demo.getToken());
		// a comment another viewer left at second 6
		SNSManager.getInstance().addComment("1001", "1", earlier, 6, null);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		page.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		// a list row of video 1001: its play icon carries the row, the row its index
		ViewGroup content = (ViewGroup) page.findViewById(android.R.id.content);
		RelativeLayout row = new RelativeLayout(page);
		row.setTag(0);
		View cover = new View(page);
		cover.setId(R.id.rl_cover);
		row.addView(cover);
		content.addView(row);
		View play = new View(page);
		play.setTag(row);
		topics = new TopicAdapterTool(page, 0, null, null);
		VideoNode video = new VideoNode();
		video.mVideoID = 1001;
		video.mstrTitle = "Harbour Lights";
		topics.playTopicAt(play, new ArrayList<VideoNode>(Collections.singletonList(video)));
		surfaceUp(topics.getController());
		until(() -> PlayEngineMgr.getInstance(page).getPlayer().isPlaying());
		return topics.getController();
	}

	private static void surfaceUp(View in) throws Exception
	{
		until(() -> find(in, SurfaceView.class) != null);
		SurfaceView surface = find(in, SurfaceView.class);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
	}

	/** The phone turns: the screen puts the full-screen player over the row and hands it the list item (Activity_TopicDetail). */
	private void turnToFullScreen() throws Exception
	{
		topics.setVideoVisible(false);
		topics.onPause();
		full = new FullScreenPlayer(page);
		topics.setFullScreenPlayer(full);
		topics.enterFullScreen();
		((ViewGroup) page.findViewById(android.R.id.content)).addView(full);
		surfaceUp(full);
		until(() -> PlayEngineMgr.getInstance(page).getPlayer().isPlaying());
	}

	private static void tap(View v)
	{
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void aTapOnTheRowPlayerPausesAndTheNextResumes() throws Exception
	{
		EmbededPlayer row = openPlaying("waves ahoy");
		tap(row);
		until(() -> !PlayEngineMgr.getInstance(page).getPlayer().isPlaying());
		tap(row);
		until(() -> PlayEngineMgr.getInstance(page).getPlayer().isPlaying());
	}

	@Test
	public void aCommentTypedWithAnEmojiIsSentAndShownAndCommentsTurnOff() throws Exception
	{
		// an emoji group on the device
		File group = new File(EmojiManager.emojiDir, "1");
		group.mkdirs();
		Files.write(new File(group, "emoji.xml").toPath(), "<emojis><emoji><name>sun.png</name><value>[sun]</value></emoji></emojis>".getBytes());
		try (FileOutputStream png = new FileOutputStream(new File(group, "sun.png")))
		{
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		openPlaying("waves ahoy");
		turnToFullScreen();
		View barrage = full.findViewById(R.id.vp_barrage);
		until(() -> shown(barrage).contains("waves ahoy"));

		View review = full.findViewById(R.id.btn_review);
		assertEquals(View.VISIBLE, review.getVisibility());
		review.performClick();
		assertEquals(View.VISIBLE, full.findViewById(R.id.rl_review).getVisibility());
		EditText text = (EditText) full.findViewById(R.id.et_review_l);
		text.setText("sea breeze");
		text.setSelection(text.length());
		// the server grants the signed-in user the emoji panel
		full.findViewById(R.id.btn_emoji).performClick();
		until(() -> find(full.findViewById(R.id.emoji_viewPager), GridView.class) != null);
		GridView emojis = find(full.findViewById(R.id.emoji_viewPager), GridView.class);
		shadowOf(emojis).performItemClick(0);
		assertEquals("sea breeze[sun]", text.getText().toString());
		full.findViewById(R.id.btn_submit_l).performClick();
		assertTrue(shown(barrage), shown(barrage).contains("sea breeze"));
		// the server hands it out with the comments of the video
		SNS_GetPlayComments source = new SNS_GetPlayComments("1001", "1");
		source.getPlayComments(0);
		until(() -> {
			StringBuilder all = new StringBuilder();
			for (int second = 1; second < 60; second++)
			{
				List<TextStyle> at = source.getPlayComments(second);
				for (int i = 0; at != null && i < at.size(); i++)
					all.append(at.get(i).background).append('|');
			}
			return all.indexOf("sea breeze[sun]|") >= 0;
		});

		// comments off: the comment button and the comments shown go
		full.findViewById(R.id.btn_barrage).performClick();
		assertEquals(View.GONE, review.getVisibility());
		assertEquals("", shown(barrage));
	}
}
