package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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
import com.jalvebex.video.interfaces.IMsg;

/** A channel's page (Activity_KasChannel), opened from the Classify page's ranking, lists the replacement server's topics. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTopicsTest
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
	public void aChannelsPageListsItsTopics() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Film Talk"));
		Intent intent = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), intent.getComponent().getClassName());
		Activity_KasChannel channel = Robolectric.buildActivity(Activity_KasChannel.class, intent).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICLIST_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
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
	}
}
