package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.player.PlayerParser;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.framebar.KasAdapterView;

/** The video and online screens, opened as the app opens them, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class OnlineScreensTest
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
		Config.setCurrentUser(null);
	}

	/** Idles the main looper until a shown text view holds the text (10 s at most); returns it. */
	public static View await(Activity activity, String text) throws InterruptedException
	{
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end;)
		{
			shadowOf(Looper.getMainLooper()).idle();
			View found = find(activity.getWindow().getDecorView(), text, null);
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		StringBuilder shown = new StringBuilder();
		find(activity.getWindow().getDecorView(), null, shown);
		throw new AssertionError(text + " not shown; shown: " + shown);
	}

	private static View find(View v, String text, StringBuilder shown)
	{
		if (v instanceof TextView && v.isShown())
		{
			String t = ((TextView) v).getText().toString();
			if (t.equals(text))
				return v;
			if (shown != null && t.length() > 0)
				shown.append(t).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
		{
			View found = find(((ViewGroup) v).getChildAt(i), text, shown);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Taps the list or gallery cell that holds the view. */
	public static void tap(View inCell)
	{
		View cell = inCell;
		while (!(cell.getParent() instanceof AdapterView) && !(cell.getParent() instanceof KasAdapterView))
			cell = (View) cell.getParent();
		if (cell.getParent() instanceof KasAdapterView)
		{
			KasAdapterView<?> gallery = (KasAdapterView<?>) cell.getParent();
			int position = gallery.indexOfChild(cell);
			gallery.performItemClick(cell, position, position);
		}
		else
		{
			AdapterView<?> list = (AdapterView<?>) cell.getParent();
			int position = list.getPositionForView(cell);
			list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Activity_Online openCategory(String title) throws Exception
	{
		return openCategoryPage(title).get();
	}

	static ActivityController<Activity_Online> openCategoryPage(String title) throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, title));
		return Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup();
	}

	@Test
	public void aCategoryListShowsTheServersAlbumsAndARowOpensTheAlbum() throws Exception
	{
		ActivityController<Activity_Online> page = openCategoryPage("Movies");
		Activity_Online list = page.get();
		await(list, "Night Train North");
		tap(await(list, "Harbour Lights"));
		Intent album = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), album.getComponent().getClassName());
		assertEquals("1001", album.getStringExtra("com.jalvebex.video.itemid"));
		page.pause().stop().destroy(); // left, as the album's opening leaves it, so that it takes no later test's messages
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCategoryListShowsAnAlbumsScoreFromTheServer() throws Exception
	{
		ActivityController<Activity_Online> page = openCategoryPage("Movies");
		View row = await(page.get(), "Harbour Lights");
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		// the server's itemscore 8.2: its whole part in the big digit, its tenths in the small one, drawn on the screen
		Rect drawn = new Rect();
		float dp = row.getResources().getDisplayMetrics().density;
		assertTrue(row.findViewById(R.id.lin_score).getGlobalVisibleRect(drawn) && drawn.width() > 0 && drawn.height() > 0 && drawn.right <= 360 * dp && drawn.bottom <= 640 * dp);
		assertEquals(R.drawable.iv_score_big_8, shadowOf(row.findViewById(R.id.iv_score_big).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.iv_score_small_2, shadowOf(row.findViewById(R.id.iv_score_small).getBackground()).getCreatedFromResId());
		page.pause().stop().destroy();
	}

	/** The row's gender mark (the first picture after the user's name, in its ll_icon) is drawn, the female one. */
	public static void drawsTheFemaleMark(View row)
	{
		android.widget.ImageView gender = (android.widget.ImageView) ((ViewGroup) row.findViewById(R.id.ll_icon)).getChildAt(0);
		assertTrue(gender.getGlobalVisibleRect(new Rect()));
		assertEquals(R.drawable.gender_f, shadowOf(gender.getDrawable()).getCreatedFromResId());
	}

	/** Waits until the picture (that id) of the album row (or list head) that holds the view, drawn on the screen, shows the colour (RGB) at its middle. */
	public static void drawsPicture(View inRow, int id, int color) throws Exception
	{
		View row = inRow;
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		View picture = row.findViewById(id);
		TopicPlayersTest.until(() -> {
			if (!picture.getGlobalVisibleRect(new Rect()))
				return false;
			Bitmap drawn = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
			picture.draw(new Canvas(drawn));
			int centre = drawn.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
			for (int shift = 0; shift < 24; shift += 8) // as near as the 16 bits of its bitmap keep it
				if (Math.abs((centre >> shift & 0xff) - (color >> shift & 0xff)) > 8)
					return false;
			return true;
		});
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anAlbumLongPressedInACategoryListIsAddedToTheFavouritesFromItsMenu() throws Exception
	{
		// signed in, Classify -> Movies: the drawn Harbour Lights row, long pressed -> Add to favorites -> the picker's OK
		TopicPlayersTest.signInDemo();
		ActivityController<Activity_Online> page = openCategoryPage("Movies");
		View row = await(page.get(), "Harbour Lights");
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		com.jalvebex.video.MainPagesTest.drawn(row).performLongClick();
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0,
				page.get().getString(R.string.popmenu_addfavorite)));
		server.await(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		com.jalvebex.video.MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1()); // the server knows the album (else 404)
		page.pause().stop().destroy();
	}

	@Test
	public void aSingleVideoTappedInACategoryListPlays() throws Exception
	{
		Activity_Online list = openCategory("Movies");
		tap(await(list, "Night Train North"));
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		server.got.clear();
		ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		// the row's id asked as a video (itemtype 0): the server answers its video, with a page to play
		VideoNode node = ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode;
		assertEquals("1002", node.mstrRemotePageUri);
		assertTrue(node.mstrWebUri, node.mstrWebUri.endsWith("/videobox/files/sample.txt"));
		player.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSubCategoryTabListsOnlyItsVideos() throws Exception
	{
		Activity_Online list = openCategory("Series");
		assertEquals(2, server.await(IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY).getCode());
		await(list, "Harbour Police");
		// the tabs are the filter (Series is filterable) and the server's sub-categories; the last, tapped straight from All, asks for its own videos and its page shows them
		tap(await(list, "Crime"));
		assertEquals(1, server.await(IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY).getCode());
		// the screen draws its frames (the pager scrolls to the tab's page as it is drawn); at rest there, the page shows them
		settle(list, 3, "Harbour Police");
		assertTrue(!drawn(list.getWindow().getDecorView(), "Garden Street"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSwipeToASubCategorysPageShowsItsVideos() throws Exception
	{
		ActivityController<Activity_Online> opened = openCategoryPage("Series");
		Activity_Online list = opened.get();
		settle(list, 1, "Garden Street");
		// a finger drags the pager from right to left, from All to the next tab's page (Drama): at rest there, it shows only Drama's album
		ViewPager pager = (ViewPager) list.findViewById(R.id.ViewFlipper_online);
		long t = android.os.SystemClock.uptimeMillis();
		int y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		for (int x = pager.getWidth() - 30; x >= 10; x -= 20)
			pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t += 10, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
		pager.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_UP, 10, y, 0));
		settle(list, 2, "Garden Street");
		assertTrue(!drawn(list.getWindow().getDecorView(), "Harbour Police"));
		opened.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aValuePickedInAFilterableCategorysFilterListsItsVideosAndOnePlays() throws Exception
	{
		// the server flags Series filterable (it has sub-categories): its first tab is the filter, whose groups are its sub-categories and sites
		ActivityController<Activity_Online> opened = openCategoryPage("Series");
		Activity_Online list = opened.get();
		View filter = openFilter(list);
		View bar = list.findViewById(R.id.rl_classify_bottom);
		assertTrue(drawn(filter, "Crime") && bar.getGlobalVisibleRect(new Rect()));
		tap(find(filter, "Crime", null));
		assertEquals("Crime", ((TextView) bar.findViewById(R.id.tv_bottom_search_center)).getText().toString());
		bar.performClick();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY).getCode());
		// at rest on the filter's page, the first, it shows the one row the filter picked
		settle(list, 0, "Harbour Police");
		assertTrue(!drawn(list.getWindow().getDecorView(), "Garden Street"));
		View page = bar;
		while (page.getParent() != list.findViewById(R.id.ViewFlipper_online))
			page = (View) page.getParent();
		tap(find(page, "Harbour Police", null));
		Intent play = shadowOf(list).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		assertEquals("2002", ((PlayerParser.ParserNode) server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO).getData()).videoNode.mstrRemotePageUri);
		player.pause().stop().destroy();
		opened.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aHomeBlocksListHasTheFilterAndItsTypeAndSiteListOnlyTheMatchingAlbum() throws Exception
	{
		// Home -> the Series block's title: its list has the filter, as from Classify
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		((View) await(box, "Series(2)").getParent()).performClick();
		ActivityController<Activity_Online> opened = Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup();
		Activity_Online list = opened.get();
		View filter = openFilter(list);
		tap(find(filter, "Crime", null));
		tap(find(filter, "tudou", null));
		list.findViewById(R.id.rl_classify_bottom).performClick();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY).getCode());
		settle(list, 0, "Harbour Police");
		// its row draws the album's description
		settle(list, 0, "Cases of the night shift at the harbour station.");
		assertTrue(!drawn(list.getWindow().getDecorView(), "Garden Street"));
		opened.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aValuePickedInTheFilterOfACategorysSearchListsItsVideosAndOneOpens() throws Exception
	{
		// the search of a filterable category's list (Series): a word's results show the filter button, whose value then searches alone
		ActivityController<Activity_Online> category = openCategoryPage("Series");
		category.get().findViewById(R.id.btn_title_right).performClick();
		ActivityController<Activity_NewSearch> search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(category.get()).getNextStartedActivity()).setup();
		Activity_NewSearch screen = search.get();
		EditText edit = (EditText) screen.findViewById(R.id.search_edit);
		edit.setText("harbour");
		screen.findViewById(R.id.search_button).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TopicPlayersTest.until(() -> drawn(list, "Harbour Police"));
		View filterButton = screen.findViewById(R.id.btn_class_ok);
		assertTrue(filterButton.getGlobalVisibleRect(new Rect()));
		filterButton.performClick();
		final View filter = screen.findViewById(R.id.el_search);
		TopicPlayersTest.until(() -> drawn(filter, "Drama"));
		tap(find(filter, "Drama", null));
		edit.setText("");
		filterButton.performClick();
		TopicPlayersTest.until(() -> drawn(list, "Garden Street"));
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(!drawn(list, "Harbour Police"));
		tap(find(list, "Garden Street", null));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened.getComponent().getClassName());
		assertEquals("2001", opened.getStringExtra("com.jalvebex.video.itemid"));
		search.pause().stop().destroy();
		category.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theSearchsCategoryButtonClosedByItsXOpensAgainAndItsChoiceSearchesOnlyThere() throws Exception
	{
		// Classify -> Series -> search: the category button names Series; its dialog, closed by its X, opens again on a tap
		ActivityController<Activity_Online> category = openCategoryPage("Series");
		category.get().findViewById(R.id.btn_title_right).performClick();
		category.pause();
		ActivityController<Activity_NewSearch> search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(category.get()).getNextStartedActivity()).setup();
		Activity_NewSearch screen = search.get();
		TextView button = (TextView) ChannelTopicsTest.whole(screen.findViewById(R.id.btn_search_class));
		assertEquals("Series", button.getText().toString());
		button.performClick();
		ChannelTopicsTest.whole(categoryDialog().findViewById(R.id.iv_close)).performClick();
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		button.performClick();
		Dialog options = categoryDialog();
		// its choice Movies (after All) names the button, and "harbour" finds only Movies' Harbour Lights
		ListView choices = (ListView) options.findViewById(R.id.lv_folders);
		TopicPlayersTest.until(() -> choices.getChildCount() > 1);
		TextView movies = (TextView) ChannelTopicsTest.whole(choices.getChildAt(1).findViewById(R.id.tv_folder_name));
		assertEquals("Movies", movies.getText().toString());
		tap(movies);
		assertEquals("Movies", ((TextView) ChannelTopicsTest.whole(button)).getText().toString());
		((EditText) screen.findViewById(R.id.search_edit)).setText("harbour");
		screen.findViewById(R.id.search_button).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TopicPlayersTest.until(() -> drawn(list, "Harbour Lights"));
		assertEquals("(1)", ((TextView) ChannelTopicsTest.whole(screen.findViewById(R.id.tv_search_num))).getText().toString());
		assertTrue(!drawn(list, "Harbour Police"));
		search.pause().stop().destroy();
		category.stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSearchWithAFullPageOfResultsListsItsNextPageAtTheEndOfTheList() throws Exception
	{
		// Classify -> Series -> search "lantern", held by 55 of its albums: the first 50 come, the end of the list brings the rest
		server.albums("2", "Lantern", 55);
		ActivityController<Activity_Online> category = openCategoryPage("Series");
		category.get().findViewById(R.id.btn_title_right).performClick();
		ActivityController<Activity_NewSearch> search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(category.get()).getNextStartedActivity()).setup();
		Activity_NewSearch screen = search.get();
		((EditText) screen.findViewById(R.id.search_edit)).setText("lantern");
		screen.findViewById(R.id.search_button).performClick();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		TopicPlayersTest.until(() -> drawn(list, "Lantern 1"));
		TopicPlayersTest.until(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			return drawn(list, "Lantern 55");
		});
		search.pause().stop().destroy();
		category.pause().stop().destroy();
	}

	/** The search's category dialog, once it shows. */
	private static Dialog categoryDialog() throws Exception
	{
		TopicPlayersTest.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders) != null);
		return ShadowDialog.getLatestDialog();
	}

	/** The Series list's filter tab, opened by its title once the list is in, with its groups of values. */
	private View openFilter(Activity_Online list) throws InterruptedException
	{
		settle(list, 1, "Garden Street");
		tap(await(list, list.getString(R.string.str_taopian)));
		assertEquals(2, server.await(IMsg.TYPE.TYPE_GET_FILTER_LIST_COMPLETE).getCode());
		settle(list, 0, "Site");
		return list.findViewById(R.id.el_search);
	}

	/** Draws the list's frames until its pager is at rest on the page and the text is drawn (20 s at most). */
	private static void settle(Activity_Online list, int page, String text) throws InterruptedException
	{
		View window = list.getWindow().getDecorView();
		ViewPager pager = (ViewPager) list.findViewById(R.id.ViewFlipper_online);
		Canvas screen = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && !(pager.getScrollX() == page * pager.getWidth() && drawn(window, text));)
		{
			window.draw(screen);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(text + " drawn on page " + page, pager.getScrollX() == page * pager.getWidth() && drawn(window, text));
	}

	/** Whether a text view inside the window, drawn on the screen, holds the text. */
	private static boolean drawn(View v, String text)
	{
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.getGlobalVisibleRect(new Rect()))
			return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (drawn(((ViewGroup) v).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void theVideoPageShowsTheServersVideo() throws Exception
	{
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		// what a video's row opens (a search result, a list row through Activity_CategoryBase.shareToSms)
		KasUtil.openVideo(from, "1001", "0");
		Activity page = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, shadowOf(from).getNextStartedActivity()).setup().get();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE).getCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Harbour Lights", ((TextView) page.findViewById(R.id.rl_topic_detail).findViewById(R.id.tv_name)).getText().toString());
	}

	/** The replacement server's timeline (JSON) of the comments on the item. */
	static String commentsOn(String itemId)
	{
		try (InputStream in = new URL("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/video/timeline.htm?itemid=" + itemId).openStream())
		{
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			return e.toString();
		}
	}

	@Test
	public void aCommentTypedSignedOutOnTheAlbumPageIsSentWithItsTextAfterTheSignIn() throws Exception
	{
		Activity_Online list = openCategory("Movies");
		tap(await(list, "Harbour Lights"));
		ActivityController<Activity_OnlineAlbum> page = Robolectric.buildActivity(Activity_OnlineAlbum.class, shadowOf(list).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		((EditText) page.get().findViewById(R.id.et_review)).setText("Salt on the windows");
		page.get().findViewById(R.id.btn_submit).performClick();
		// signed out, the tap opens the sign-in screen; the comment goes when it closes signed in
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(page.get()).getNextStartedActivity());
		page.pause();
		login.setup();
		((EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		TopicPlayersTest.until(login.get()::isFinishing);
		login.pause();
		page.resume();
		login.stop().destroy();
		// the server's comments on the album, asked until the comment is among them
		TopicPlayersTest.until(() -> commentsOn("1001").contains("\"linecontent\":\"Salt on the windows\""));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theAlbumPageListsItsCommentsUnderItsHotComment() throws Exception
	{
		// demo comments twice on Harbour Lights and votes the first (the server's line 1) up: the album's hot comment
		TopicPlayersTest.signInDemo();
		CommentManager.getInstance().addComment2("1001", "1", "Salt on the windows", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		CommentManager.getInstance().addComment2("1001", "1", "Gulls over the pier", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().dynamicAction("1", "2", "1");
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		ActivityController<Activity_OnlineAlbum> page = harbourLights();
		// swiped down under the album's head: its hot comment, then both comments in the list's rows, the newest first
		ListView comments = (ListView) page.get().findViewById(R.id.list);
		TextView hot = (TextView) comments.findViewWithTag("taghotline0").findViewById(R.id.tv_content);
		assertEquals("Salt on the windows", hot.getText().toString());
		TopicPlayersTest.until(() -> { comments.scrollListBy(comments.getHeight() / 4); return hot.getGlobalVisibleRect(new Rect()); });
		// with its author's name
		TextView author = (TextView) comments.findViewWithTag("taghotline0").findViewById(R.id.tv_name);
		assertTrue(author.getGlobalVisibleRect(new Rect()));
		assertEquals("Demo", author.getText().toString());
		TopicPlayersTest.until(() -> { comments.scrollListBy(comments.getHeight() / 4); return VideoPagePlayTest.rowShows(comments, "Gulls over the pier", hot); });
		TopicPlayersTest.until(() -> { comments.scrollListBy(comments.getHeight() / 4); return VideoPagePlayTest.rowShows(comments, "Salt on the windows", hot); });
		// a comment's row opens the comment's page, which shows its text
		for (int i = 0; i < comments.getChildCount(); i++)
		{
			TextView content = comments.getChildAt(i).findViewById(R.id.tv_content);
			if (content != null && content != hot && content.getText().toString().equals("Salt on the windows"))
				comments.performItemClick(comments.getChildAt(i), comments.getFirstVisiblePosition() + i, 0);
		}
		ActivityController<Activity_DynamicDetail> detail = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(page.get()).getNextStartedActivity()).setup();
		TextView text = (TextView) detail.get().findViewById(R.id.tv_dynamic_content);
		TopicPlayersTest.until(() -> text.getGlobalVisibleRect(new Rect()) && text.getText().toString().contains("Salt on the windows"));
		detail.pause().stop().destroy();
		page.pause().stop().destroy();
	}

	/** Harbour Lights' album page, opened from the launcher's home, with its album loaded. */
	private ActivityController<Activity_OnlineAlbum> harbourLights() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		tap(await(box, "Harbour Lights"));
		ActivityController<Activity_OnlineAlbum> page = Robolectric.buildActivity(Activity_OnlineAlbum.class, shadowOf(box).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** Scrolls the list on until a row draws the text. */
	static void listed(ListView comments, String text) throws Exception
	{
		TopicPlayersTest.until(() -> { comments.scrollListBy(comments.getHeight() / 4); return VideoPagePlayTest.rowShows(comments, text, null); });
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
	public void aCommentSentOnTheAlbumPageIsListedThere() throws Exception
	{
		TopicPlayersTest.signInDemo();
		ActivityController<Activity_OnlineAlbum> page = harbourLights();
		// the head's buttons, Play to Bad, each drawn whole with its word on one line
		for (int id : new int[] { R.id.btn_play, R.id.btn_download, R.id.btn_like, R.id.btn_good, R.id.btn_bad })
			assertEquals(1, ((TextView) com.jalvebex.video.MainPagesTest.drawn(page.get().findViewById(id))).getLineCount());
		// the review field and its Send, drawn on the screen
		EditText review = (EditText) page.get().findViewById(R.id.et_review);
		View send = page.get().findViewById(R.id.btn_submit);
		assertTrue(review.getGlobalVisibleRect(new Rect()) && send.getGlobalVisibleRect(new Rect()));
		review.setText("Salt on the windows");
		send.performClick();
		listed((ListView) page.get().findViewById(R.id.list), "Salt on the windows");
		page.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the album's picture is a real one
	public void aFavouriteSeriesPageFromMineListsItsCommentsAndOneSentThere() throws Exception
	{
		String sam = new com.jalvebex.usermanager.UserManagerProvider(RuntimeEnvironment.getApplication()).register("sam@mail.test", "secret99", "Sam", "key", "c", "ch").getToken();
		TopicPlayersTest.signInDemo();
		SNSManager.getInstance().addFavorite(2001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		// the app started again (its guide seen before, so that its tabs take taps): Mine's row Garden Street opens its
		// series page, whose list tells that it has no comment yet
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT, KasUtil.getVersionName(RuntimeEnvironment.getApplication()));
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		com.jalvebex.video.MainPagesTest.finger(box.findViewById(R.id.rl_home_mykascend));
		ListView mine = (ListView) box.findViewById(R.id.dynamic_list);
		com.jalvebex.video.MainPagesTest.await(mine, R.id.tv_channeltitle, "Film Talk"); // Mine's head with demo's channel, which moves the rows down, comes first
		TopicPlayersTest.until(() -> { mine.scrollListBy(mine.getHeight() / 4); return !mine.canScrollList(1) && com.jalvebex.video.MainPagesTest.find(mine, 0, "Garden Street") != null; }); // its rows below Mine's head, as drawn once the favourites are listed
		View row = com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(mine, 0, "Garden Street"));
		drawsPicture(row, R.id.icon, 0xf1c40f); // the row draws the series' picture
		com.jalvebex.video.MainPagesTest.tapCell(row);
		ActivityController<Activity_AlbumVideoSummary> page = Robolectric.buildActivity(Activity_AlbumVideoSummary.class, shadowOf(box).getNextStartedActivity()).setup();
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(page.get(), 0, "No comments yet"));
		drawsPicture(page.get().findViewById(R.id.online_album_cover_thumbnail), R.id.online_album_cover_thumbnail, 0xf1c40f);
		// Play leaves the page for the player; back on it, the page still takes its answers
		com.jalvebex.video.MainPagesTest.finger(page.get().findViewById(R.id.btn_play));
		assertEquals(VideoPlayer.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		page.pause().stop().restart().start().resume();
		// Sam comments on it meanwhile; the list dragged down from its top by a finger through the window lists it
		try (InputStream in = new URL("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/rest?method=video.addcomment&itemid=2001&comment=Lovely+street&token="
				+ java.net.URLEncoder.encode(sam, "UTF-8")).openStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("rc=\"0\""));
		}
		ListView comments = (ListView) page.get().findViewById(R.id.list);
		pullDown(comments);
		listed(comments, "Lovely street");
		TopicPlayersTest.until(() -> !((com.jalvebex.video.widget.PullToRefreshListView) comments).isRefreshing());
		// demo's comment sent from the page lists both
		((EditText) com.jalvebex.video.MainPagesTest.drawn(page.get().findViewById(R.id.et_review))).setText("Autumn again");
		com.jalvebex.video.MainPagesTest.finger(page.get().findViewById(R.id.btn_submit));
		listed(comments, "Autumn again");
		listed(comments, "Lovely street");
		// Sam's comment voted down from its row's menu: counted by the server; the page still lists it, and its head still
		// draws the series' picture
		TopicCommentsTest.menu(page.get(), (View) await(page.get(), "Lovely street").getParent(), R.string.STR_BAD);
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[1]);
		com.jalvebex.video.MainPagesTest.drawn(await(page.get(), "Lovely street"));
		TopicPlayersTest.until(() -> { comments.scrollListBy(-comments.getHeight() / 4); return !comments.canScrollList(-1); });
		drawsPicture(page.get().findViewById(R.id.online_album_cover_thumbnail), R.id.online_album_cover_thumbnail, 0xf1c40f);
		page.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theAlbumPagesPullDownListsACommentSentMeanwhile() throws Exception
	{
		TopicPlayersTest.signInDemo();
		ActivityController<Activity_OnlineAlbum> page = harbourLights();
		// a comment reaches the server from elsewhere while the page is open
		try (InputStream in = new URL("http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/rest?method=video.addcomment&itemid=1001&comment=Gulls&token="
				+ java.net.URLEncoder.encode(SNSManager.getInstance().getToken(), "UTF-8")).openStream())
		{
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("rc=\"0\""));
		}
		// the list pulled down from its top and let go
		ListView comments = (ListView) page.get().findViewById(R.id.list);
		pullDown(comments);
		listed(comments, "Gulls");
		TopicPlayersTest.until(() -> !((com.jalvebex.video.widget.PullToRefreshListView) comments).isRefreshing());
		page.pause().stop().destroy();
	}

	/** A finger on a list's top drags it down through its window and lets go. */
	static void pullDown(ListView list)
	{
		int[] at = new int[2];
		list.getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		View window = list.getRootView();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 10, 0));
		for (int y = 10; y <= list.getHeight() - 10; y += 40)
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + y, 0));
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 700, android.view.MotionEvent.ACTION_UP, at[0] + 100, at[1] + list.getHeight() - 10, 0));
	}
}
