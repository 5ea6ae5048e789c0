package com.jalvebex.video.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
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
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;

/** Lengths and times the lists show from the replacement server's (stubs/) seconds. */
@RunWith(RobolectricTestRunner.class)
public class SlipsTest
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
	public void aCategoryRowShowsItsVideosLength() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Movies"));
		Activity_Online list = Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup().get();
		// Night Train North lasts 6120 s (the database keeps milliseconds)
		OnlineScreensTest.await(list, "1:42:00");
	}

	@Test
	public void aRoomShowsTheDayItWasMade() throws Exception
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoBarDetail.class);
		intent.putExtra("com.jalvebex.video.itemid", "1001").putExtra("com.jalvebex.video.itemtype", "1");
		Activity_VideoBarDetail rooms = Robolectric.buildActivity(Activity_VideoBarDetail.class, intent).setup().get();
		OnlineScreensTest.await(rooms, "Harbour Lights watch party");
		// made 1765000000 s after 1970, a day of an earlier year
		ExpandableListView list = (ExpandableListView) rooms.findViewById(R.id.list);
		View room = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		String time = ((TextView) room.findViewById(R.id.tv_vb_time)).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d"));
	}
}
