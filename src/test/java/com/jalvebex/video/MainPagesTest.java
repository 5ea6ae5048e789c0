package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.ui.Activity_OnlineAlbum;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.ui.Activity_Setting;
import com.jalvebex.video.ui.Activity_SubcribeChannel;
import com.jalvebex.video.ui.Activity_TopicDetail;
import com.jalvebex.video.widget.KasGridView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The main screen's pages as a user goes through them, against the replacement server of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@After
	public void stop()
	{
		Config.setCurrentUser(null);
	}

	/** Idles the main looper until a view with the id (0: any) shows the text (or 5 s pass); returns that view. */
	private static View await(Activity activity, int id, String text) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			View found = find(activity.getWindow().getDecorView(), id, text);
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		List<String> texts = new ArrayList<String>();
		texts(activity.getWindow().getDecorView(), texts);
		throw new AssertionError(text + " not shown; shown: " + texts);
	}

	private static View find(View view, int id, String text)
	{
		if ((id == 0 || view.getId() == id) && view instanceof TextView && ((TextView) view).getText().toString().equals(text))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), id, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void texts(View view, List<String> texts)
	{
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Taps the grid or list cell that holds the view, as a finger does. */
	private static void tapCell(View inCell)
	{
		View cell = inCell;
		while (!(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		AdapterView<?> list = (AdapterView<?>) cell.getParent();
		int position = list.getPositionForView(cell);
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anAlbumTappedOnTheHomePageOpensItsPageWithTheServersAlbum() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		tapCell(await(box, R.id.tv_name, "Harbour Lights"));
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
		assertEquals("1", opened.getStringExtra("com.jalvebex.video.itemtype"));

		// the page asks the server for the album (video.iteminfo) and shows its description
		Activity_OnlineAlbum album = Robolectric.buildActivity(Activity_OnlineAlbum.class, opened).setup().get();
		await(album, 0, "Source site: youku tudou \nA ferry captain's last crossing before the harbour closes.");
	}

	@Test
	public void aCategoryTappedOnTheClassifyPageOpensItsList() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tapCell(await(box, 0, "Series"));
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_Online.class.getName(), opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("com.jalvebex.video.cid"));
		assertEquals("Series", opened.getStringExtra("com.jalvebex.video.videotitle"));
	}

	@Test
	public void mineAndTheSideMenuOpenTheirScreens() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		View history = await(box, 0, "History");
		while (!history.hasOnClickListeners())
			history = (View) history.getParent();
		history.performClick();
		assertEquals(Activity_History.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());

		tapCell(await(box, 0, box.getString(R.string.str_menu_play_setting)));
		assertEquals(Activity_Setting.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpdatesPageShowsTheSignedInUsersDynamics() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_dynamic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the second tab: the dynamics of the user and their friends
		((ViewPager) find(box.getWindow().getDecorView(), ViewPager.class)).setCurrentItem(1);
		await(box, 0, "Demo");
		List<String> shown = new ArrayList<String>();
		texts(box.getWindow().getDecorView(), shown);
		assertTrue(shown.toString(), shown.toString().contains("Lovely crossing【Harbour Lights】"));
	}

	/** Lays the screen out at its size, as a frame does. */
	private static void layout(Activity activity)
	{
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
	}

	@Test
	public void theClassifyGridFollowsACategoryTableEmptiedWhileThePageWasAway() throws Exception
	{
		ActivityController<VideoBox> controller = Robolectric.buildActivity(VideoBox.class).setup();
		VideoBox box = controller.get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		View series = await(box, 0, "Series");
		// the table is there but its rows are not yet written (SNS_CategoryList rewrites it) when the page comes back
		DBManager_Home.getInstance().clearTable("cttable");
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		layout(box);
		assertEquals(0, ((KasGridView) box.findViewById(R.id.gridview_classify)).getAdapter().getCount());
	}

	@Test
	public void aHomeBlockTitleOpensItsCategoryAndTheClassifyCellsHoldTheirLabels() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		View title = await(box, R.id.tv_title, "Movies(2)");
		View bar = (View) title.getParent();
		assertEquals(box.getString(R.string.str_more), ((TextView) bar.findViewById(R.id.tv_more)).getText().toString());
		bar.performClick();
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_Online.class.getName(), opened.getComponent().getClassName());
		assertEquals("1", opened.getStringExtra("com.jalvebex.video.cid"));
		assertEquals("Movies", opened.getStringExtra("com.jalvebex.video.videotitle"));

		// the grid has the adapter's three columns, and a cell holds its icon and label
		box.findViewById(R.id.rl_home_videobar).performClick();
		View label = await(box, 0, "Series");
		layout(box);
		KasGridView grid = (KasGridView) box.findViewById(R.id.gridview_classify);
		assertEquals(3, grid.getNumColumns());
		assertTrue(label.getBottom() <= ((View) label.getParent()).getHeight());
	}

	@Test
	public void theUpdatesPageAsksASignedOutUserToSignInAtOnce() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_dynamic).performClick();
		await(box, R.id.btn_update, box.getString(R.string.my_subscribe_update_title));
		await(box, R.id.btn_dynamic, box.getString(R.string.my_friend_dynamic_title));
		await(box, R.id.tv_empty, box.getString(R.string.my_follow_no_login));
	}

	@Test
	public void mineListsTheChannelsTheUserFollows() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		// what a channel page's follow button asks
		SNSManager.getInstance().setChannelSubscribed(true, "501");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		await(box, 0, "History");
		View channels = box.getWindow().getDecorView().findViewWithTag(Integer.valueOf(6));
		channels.performClick();
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_SubcribeChannel.class.getName(), opened.getComponent().getClassName());
		Activity_SubcribeChannel list = Robolectric.buildActivity(Activity_SubcribeChannel.class, opened).setup().get();
		await(list, 0, "Film Talk");
	}

	@Test
	public void aFollowedChannelsRowOnTheUpdatesPageOpensItsLatestTopic() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().setChannelSubscribed(true, "501");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE).getExtra());
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_dynamic).performClick();
		// the subscription tab: the favourite's row, and the channel's row with its latest topic
		await(box, 0, "Harbour Lights");
		tapCell(await(box, 0, "Night journeys"));
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_TopicDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("501", opened.getStringExtra("com.jalvebex.video.channelid"));
		assertEquals("9002", opened.getStringExtra("com.jalvebex.video.topicid"));
	}

	/** The first shown view of the class. */
	private static View find(View v, Class<?> cls)
	{
		if (cls.isInstance(v) && v.isShown())
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), cls) != null)
				return find(((ViewGroup) v).getChildAt(i), cls);
		return null;
	}
}
