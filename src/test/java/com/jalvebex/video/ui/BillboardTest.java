package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;

/** The Classify page's ranking rows and their "more" page (Activity_Billboard), against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class BillboardTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void init()
	{
		VideoBoxApp.mbInited = true;
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
	}

	@Test
	public void aRankingRowShowsItsChannelsAndMoreListsTheRankingOfACategoryWhoseRowOpensTheChannel() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		View title = await(box, "Busiest channels");
		await(box, "This week");
		await(box, "Series Club");
		((View) title.getParent()).findViewById(R.id.tv_more).performClick();
		Intent more = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_Billboard.class.getName(), more.getComponent().getClassName());
		assertEquals("71", more.getStringExtra("com.jalvebex.video.type"));
		// the ranking page asks for the categories and ranks the channels of the first one (Movies)
		Activity_Billboard board = Robolectric.buildActivity(Activity_Billboard.class, more).setup().get();
		tap(await(board, "Film Talk"));
		Intent channel = shadowOf(board).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), channel.getComponent().getClassName());
		assertEquals("501", channel.getStringExtra("com.jalvebex.video.channelid"));
	}
}
