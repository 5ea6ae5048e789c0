package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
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
import com.jalvebex.video.interfaces.IMsg;

/** The subject page and the video bar of ui-2, opened as the app opens them, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class SubjectBarTest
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
	public void aSubjectRowOpensItsPageWithTheServersEntriesAndAnEntryOpensItsAlbum() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Movies"));
		Activity_Online list = Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup().get();
		tap(await(list, "By the sea"));
		Intent opened = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_SubjectSummary.class.getName(), opened.getComponent().getClassName());
		Activity_SubjectSummary subject = Robolectric.buildActivity(Activity_SubjectSummary.class, opened).setup().get();
		await(subject, "Films and series that happen by the sea.");
		assertEquals(2, server.await(IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE).getCode());
		tap(await(subject, "Harbour Lights"));
		Intent album = shadowOf(subject).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), album.getComponent().getClassName());
		assertEquals("1001", album.getStringExtra("com.jalvebex.video.itemid"));
	}

	@Test
	public void aBarListsTheProgramsRoomsAreAboutAndAProgramShowsItsRooms() throws Exception
	{
		// what the video bar page's group header starts: a bar of programs (type 1) of category 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoBar.class);
		intent.putExtra("com.jalvebex.video.videotitle", "Movies");
		intent.putExtra("com.jalvebex.video.profiletype", "1");
		intent.putExtra("com.jalvebex.video.cid", "1");
		Activity_VideoBar bar = Robolectric.buildActivity(Activity_VideoBar.class, intent).setup().get();
		tap(await(bar, "Harbour Lights"));
		Intent opened = shadowOf(bar).getNextStartedActivity();
		assertEquals(Activity_VideoBarDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
		Activity_VideoBarDetail rooms = Robolectric.buildActivity(Activity_VideoBarDetail.class, opened).setup().get();
		await(rooms, "Harbour Lights watch party");
		// the second group holds the users' own rooms, each with the program it plays
		ExpandableListView list = (ExpandableListView) rooms.findViewById(R.id.list);
		View own = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("Demo's corner", ((TextView) own.findViewById(R.id.tv_vb_name)).getText().toString());
		assertEquals("Harbour Lights", ((TextView) own.findViewById(R.id.tv_vb_dec)).getText().toString());
	}
}
