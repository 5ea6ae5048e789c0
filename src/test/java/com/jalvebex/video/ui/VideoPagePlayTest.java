package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.TopicPlayersTest.playsIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.utils.KasUtil;

/** The video page a search result opens (Activity_OnlineVideoSummery): its row player, against the replacement server (stubs/). */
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
	public void aSearchResultsVideoPagePlaysItsVideo() throws Exception
	{
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		from.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		// what a search result's row opens (Activity_NewSearch → KasUtil.openVideo)
		KasUtil.openVideo(from, "1001", "0");
		Activity page = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, shadowOf(from).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		View row = page.findViewById(R.id.rl_topic_detail);
		row.findViewById(R.id.iv_click_play).performClick();
		playsIn(page, row);
	}

	@Test
	public void aSearchResultsVideoPageShowsItsTitleAndDescription() throws Exception
	{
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
	}
}
