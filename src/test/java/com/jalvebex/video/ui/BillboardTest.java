package com.jalvebex.video.ui;

import static com.jalvebex.video.MainPagesTest.drawn;
import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.interfaces.IMsg;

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

	/** The buttons shown in the view that carry no word. */
	private static int blankButtons(View v)
	{
		if (v instanceof Button)
			return v.isShown() && ((Button) v).getText().length() == 0 ? 1 : 0;
		int blank = 0;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			blank += blankButtons(((ViewGroup) v).getChildAt(i));
		return blank;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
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
		View channel1 = await(board, "Film Talk");
		// a phone's page: the title bar at the top holds back and the board's title, then the categories and the rows
		int[] back = new int[2], named = new int[2];
		drawn(board.findViewById(R.id.iv_back_icon)).getLocationOnScreen(back);
		drawn(await(board, "Busiest channels")).getLocationOnScreen(named);
		assertEquals(0, back[1]);
		assertEquals(0, named[1]);
		drawn(await(board, "Movies"));
		drawn((View) drawn(channel1).getParent());
		assertEquals(0, blankButtons(board.getWindow().getDecorView()));
		tap(channel1);
		Intent channel = shadowOf(board).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), channel.getComponent().getClassName());
		assertEquals("501", channel.getStringExtra("com.jalvebex.video.channelid"));
	}

	/** VideoBox -> Classify -> the busiest channels' "more": the ranking page, showing its first category (Movies). */
	private static Activity_Billboard openBoard() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		View title = await(box, "Busiest channels");
		await(box, "Series Club");
		((View) title.getParent()).findViewById(R.id.tv_more).performClick();
		Activity_Billboard board = Robolectric.buildActivity(Activity_Billboard.class, shadowOf(box).getNextStartedActivity()).setup().get();
		await(board, "Film Talk");
		return board;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aBoardsEarlierTabRanksTheCategorysChannelsByThatPeriod() throws Exception
	{
		Activity_Billboard board = openBoard();
		server.got.clear();
		tap(drawn(await(board, "Earlier")));
		// the tab asks the server for its own ranking; its rows are that table's
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETBILLBOARD_DB_READY).getCode());
		assertEquals(DBManager_Channel.billboardTableName("71", "1", "2"), DBManager_Channel.getInstance().getTableName());
		drawn(await(board, "Film Talk"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void backOnAnEarlierCategoryItsRowOpensItsOwnChannel() throws Exception
	{
		Activity_Billboard board = openBoard();
		server.got.clear();
		tap(await(board, "Series"));
		server.await(IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE);
		await(board, "Series Club");
		// back on Movies, its rows are read again: its row opens Film Talk, not the Series channel
		tap(await(board, "Movies"));
		server.await(IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE);
		tap(await(board, "Film Talk"));
		assertEquals("501", shadowOf(board).getNextStartedActivity().getStringExtra("com.jalvebex.video.channelid"));
	}
}
