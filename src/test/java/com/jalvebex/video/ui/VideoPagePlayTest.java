package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.openCategory;
import static com.jalvebex.video.ui.TopicPlayersTest.find;
import static com.jalvebex.video.ui.TopicPlayersTest.playsIn;
import static com.jalvebex.video.ui.TopicPlayersTest.touch;
import static com.jalvebex.video.ui.TopicPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sns.SNS_GetVideoPlayURL;
import com.jalvebex.video.utils.KasUtil;

/** The video page a search result opens (Activity_OnlineVideoSummery): its row and full-screen players, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class VideoPagePlayTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void init()
	{
		VideoBoxApp.mbInited = true;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		PlayEngineMgr.destroy();
	}

	@Test
	public void aSearchResultsVideoPagePlaysItsVideoInTheRowThenFullScreen() throws Exception
	{
		Activity_Online online = openCategory("Movies");
		online.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		online.findViewById(R.id.btn_title_right).performClick();
		Activity_NewSearch search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup().get();
		((AutoCompleteTextView) search.findViewById(R.id.search_edit)).setText("harbour");
		search.findViewById(R.id.search_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() > 0);
		shadowOf(list).performItemClick(0);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity page = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, opened).setup().get();
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		View row = page.findViewById(R.id.rl_topic_detail);
		row.findViewById(R.id.iv_click_play).performClick();
		playsIn(page, row);
		touch(row.findViewById(R.id.iv_full_screen));
		playsIn(page, find(page.findViewById(R.id.rl_topic_detail), FullScreenPlayer.class));
	}

	@Test
	public void aSearchResultsVideoPageShowsItsTitleDescriptionAndChannel() throws Exception
	{
		// another viewer's player asked for the video's play address once
		SNS_GetVideoPlayURL.requestPlayUrl("1001", "1", "1001", null, "1001");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		KasUtil.openVideo(from, "1001", "0");
		Activity page = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, shadowOf(from).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		TextView title = (TextView) page.findViewById(R.id.tv_video_title);
		TextView desc = (TextView) page.findViewById(R.id.tv_video_desc);
		assertEquals("Harbour Lights", title.getText().toString());
		assertTrue(title.isShown());
		assertEquals("A ferry captain's last crossing before the harbour closes.", desc.getText().toString());
		assertTrue(desc.isShown());
		// the channel whose topic holds the video
		TextView channel = (TextView) page.findViewById(R.id.rl_topic_detail).findViewById(R.id.tv_channel);
		assertEquals("Film Talk", channel.getText().toString());
		assertTrue(channel.isShown());
		TextView plays = (TextView) page.findViewById(R.id.rl_topic_detail).findViewById(R.id.tv_count);
		assertEquals(page.getString(R.string.dymanic_subscribe_play_n, "1"), plays.getText().toString());
	}
}
