package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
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

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;

/** The channel topic page, opened with the intent a topic tap on the channel screen (Activity_KasChannel) sends. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest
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
	public void aChannelTopicTapShowsTheServersTopic() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_OnlineVideoDetail.class);
		intent.putExtra("com.jalvebex.video.channelid", "501");
		intent.putExtra("com.jalvebex.video.topicid", "9001");
		Bundle extras = new Bundle();
		extras.putBoolean("com.jalvebex.video.justfinish", true);
		intent.putExtra("com.jalvebex.video.extradata", extras);
		// the topic row (TopicAdapterTool, source 46) is bound into rl_topic_detail when the server answers
		Activity page = Robolectric.buildActivity(Activity_OnlineVideoDetail.class, intent).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		// the topic's title and text sit in the comment list's header
		ListView list = page.findViewById(android.R.id.list);
		View header = null;
		for (int i = 0; header == null && i < list.getHeaderViewsCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			header = row.findViewById(R.id.tv_video_title) != null ? row : null;
		}
		assertEquals("Harbour films", ((TextView) header.findViewById(R.id.tv_video_title)).getText().toString());
		assertEquals("Two films set by the sea.", ((TextView) header.findViewById(R.id.tv_video_desc)).getText().toString());
	}

	@Test
	public void aCommentSentOnAChannelSignedOutAsksToSignIn() throws Exception
	{
		// as a ranking row opens the channel
		Activity page = Robolectric.buildActivity(Activity_KasChannel.class, new Intent().putExtra("com.jalvebex.video.channelid", "501")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((android.widget.EditText) page.findViewById(R.id.et_review)).setText("Great films this week");
		page.findViewById(R.id.btn_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent login = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_UserLogin.class.getName(), login == null ? null : login.getComponent().getClassName());
	}
}
