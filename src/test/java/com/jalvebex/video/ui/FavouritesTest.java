package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;

/** A favourite the user adds shows in its folder on the favourites screen, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest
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

	/** From the launcher's Mine: Friends -> the search button -> the name, until its rows are listed (both buttons drawn with their word). */
	private Activity_NewSearch friendSearch(VideoBox box, String name, int rows) throws Exception
	{
		box.findViewById(R.id.rl_home_mykascend).performClick();
		server.await(IMsg.TYPE.TYPE_NOTIFY); // Mine's counts (video.notify) are in, as at a user's pace, before Friends reads them
		box.findViewById(box.getResources().getIdentifier("ll_header_5", "id", box.getPackageName())).performClick();
		Activity_Friend friends = Robolectric.buildActivity(Activity_Friend.class, shadowOf(box).getNextStartedActivity()).setup().get();
		ChannelTopicsTest.worded(friends.findViewById(R.id.btn_title_right), R.string.search_search).performClick();
		Activity_NewSearch search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(friends).getNextStartedActivity()).setup().get();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((EditText) tab.findViewById(R.id.et_search_friend)).setText(name);
		ChannelTopicsTest.worded(tab.findViewById(R.id.btn_search_friend), R.string.search_search).performClick();
		ListView found = (ListView) tab.findViewById(R.id.list);
		TopicPlayersTest.until(() -> found.getChildCount() > 0 && found.getAdapter().getCount() == rows);
		return search;
	}

	private static ListView foundIn(Activity_NewSearch search)
	{
		return (ListView) search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView().findViewById(R.id.list);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFriendSearchWithAFullPageOfUsersListsItsNextPageAtTheEndOfTheList() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 55; i++)
			users.register("lantern" + i + "@mail.test", "secret99", "Lantern " + i, "key", "c", "ch");
		signInDemo();
		// Mine -> Friends -> search "Lantern": a page of 50 users and the row that loads the next; the end of the list brings the rest
		ListView found = foundIn(friendSearch(Robolectric.buildActivity(VideoBox.class).setup().get(), "Lantern", 51));
		TopicPlayersTest.until(() -> {
			found.setSelection(found.getAdapter().getCount() - 1);
			View last = MainPagesTest.find(found, R.id.tv_name, "Lantern 55");
			return last != null && last.getGlobalVisibleRect(new Rect());
		});
	}

	@Test
	public void anAddedFavouriteShowsInItsFolderWithItsCount() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		String id = String.valueOf(demo.getUserId());
		SharedPreference_Manager.getInstance().setUserId(id);
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());

		Activity_Favorite page = Robolectric.buildActivity(Activity_Favorite.class,
				new Intent().putExtra("com.jalvebex.video.userid", id)).setup().get();
		IMsg m = server.await(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE); assertEquals("1/0", m.getArg1() + "/" + m.getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) page.findViewById(android.R.id.list);
		assertEquals("Videos: 1", ((TextView) folders.getAdapter().getView(1, null, folders).findViewById(R.id.tv_count)).getText().toString());
		// the folder row (after the header) opens the folder's page, which lists its favourite
		page.onItemClick(null, null, 1, 1);
		Intent folder = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_FavoriteDetail.class.getName(), folder.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<Activity_FavoriteDetail> shown = Robolectric.buildActivity(Activity_FavoriteDetail.class, folder).setup();
		Activity_FavoriteDetail detail = shown.get();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY).getArg1());
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE).getArg1());
		shadowOf(Looper.getMainLooper()).idle();
		ListView videos = (ListView) detail.findViewById(R.id.list);
		View row = videos.getAdapter().getView(videos.getHeaderViewsCount(), null, videos);
		assertEquals("Harbour Lights", ((TextView) row.findViewById(R.id.tv_favor_name)).getText().toString());
		// it is an album (itemtype 1), so its row shows the album's description
		TextView desc = (TextView) row.findViewById(R.id.tv_favor_dec);
		assertEquals("A ferry captain's last crossing before the harbour closes.", desc.getVisibility() == View.VISIBLE ? desc.getText().toString() : "hidden");
		shown.pause().stop().destroy(); // left, so that it takes no later test's messages
	}

	/** The album page that the main screen opened last, once it has its album, with its like tapped: the folder picker shows. */
	private org.robolectric.android.controller.ActivityController<Activity_OnlineAlbum> likeTheAlbumOpened(VideoBox box) throws Exception
	{
		org.robolectric.android.controller.ActivityController<Activity_OnlineAlbum> album = Robolectric.buildActivity(Activity_OnlineAlbum.class, shadowOf(box).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_ITEMINFO_DB_READY);
		shadowOf(Looper.getMainLooper()).idle();
		album.get().findViewById(R.id.btn_like).performClick();
		server.await(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return album;
	}

	@Test
	public void aFavouriteTappedInTheListOnTheUsersPagePlaysByItsId() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		// the demo likes Night Train North from its page
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Night Train North"));
		org.robolectric.android.controller.ActivityController<Activity_OnlineAlbum> album = likeTheAlbumOpened(box);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		album.pause().stop().destroy();
		// Mine -> Friends -> search: the own row's picture opens the own page
		Activity_NewSearch search = friendSearch(box, "Demo", 1);
		ListView found = foundIn(search); // the row is drawn in the list
		found.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, shadowOf(search).getNextStartedActivity()).setup().get();
		// the favourites group's row opens its list; the favourite there (Night Train North) plays
		ListView groups = (ListView) page.findViewById(R.id.mykas_list);
		TopicPlayersTest.until(() -> groups.getChildCount() > 0);
		// the name shows under the picture; the own Messages row, scrolled to, shows and opens the messages
		assertTrue(OnlineScreensTest.await(page, "Demo").getGlobalVisibleRect(new Rect()));
		// the title bar: the title on the line of Back, whose tap (once the page is used, below) leaves the page
		TextView back = (TextView) page.findViewById(R.id.btn_back);
		Rect title = new Rect(), backArea = new Rect();
		assertTrue(page.findViewById(R.id.tv_title).getGlobalVisibleRect(title) && back.getGlobalVisibleRect(backArea));
		assertTrue(title.top < backArea.bottom);
		assertEquals("Back", back.getText().toString());
		View messages = page.findViewById(R.id.rl_msg);
		messages.requestRectangleOnScreen(new Rect(0, 0, messages.getWidth(), messages.getHeight()), true);
		assertTrue(messages.getGlobalVisibleRect(new Rect()));
		messages.performClick();
		assertEquals(Activity_Message.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		((android.widget.ScrollView) page.findViewById(R.id.mykas_sv)).fullScroll(View.FOCUS_DOWN); // the page scrolled down to it
		View group = groups.getChildAt(0).findViewById(R.id.rl_group);
		org.junit.Assert.assertTrue(group.getGlobalVisibleRect(new android.graphics.Rect()));
		group.performClick();
		org.robolectric.android.controller.ActivityController<Activity_ProfileList> shown = Robolectric.buildActivity(Activity_ProfileList.class, shadowOf(page).getNextStartedActivity()).setup();
		back.performClick();
		assertTrue(page.isFinishing());
		Activity_ProfileList list = shown.get();
		View favourite = OnlineScreensTest.await(list, "Night Train North");
		assertTrue(favourite.getGlobalVisibleRect(new Rect())); // the row's title shows beside its thumbnail
		rowMenuOpens(list);
		OnlineScreensTest.tap(favourite);
		Intent play = shadowOf(list).getNextStartedActivity();
		shown.pause().stop().destroy();
		assertEquals("kasvideo://itemtype=2&videoid=1002&videoindex=0", play == null ? "nothing started" : play.getDataString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' album pictures are real ones
	public void anotherUsersTwoFavouritesAreListedFromTheirPageAndOnePlaysAndTheirCommentIsListedWithItsTime() throws Exception
	{
		UserManager sam = new UserManagerProvider(RuntimeEnvironment.getApplication()).register("sam@mail.test", "secret99", "Sam", "key", "c", "ch");
		TopicCommentsTest.givesFemaleAndARedPicture(sam);
		SNSManager.getInstance().setToken(sam.getToken());
		for (int album : new int[] { 1002, 1001 })
		{
			SNSManager.getInstance().addFavorite(album, "1", null);
			assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		}
		CommentManager.getInstance().addComment2("1001", "1", "Fog over the quay", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		signInDemo();
		// Mine -> Friends -> search -> Sam
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		Activity_NewSearch search = friendSearch(box, "Sam", 1);
		ListView found = foundIn(search);
		// her row opens her dynamic page, which counts her favourites
		found.performItemClick(found.getChildAt(0), 0, 0);
		org.robolectric.android.controller.ActivityController<Activity_UserInfoDynamic> dynamic = Robolectric.buildActivity(Activity_UserInfoDynamic.class, shadowOf(search).getNextStartedActivity()).setup();
		assertTrue(OnlineScreensTest.await(dynamic.get(), "2 favorites").getGlobalVisibleRect(new Rect()));
		dynamic.pause().stop().destroy();
		// her row's picture opens her page, whose favourites group lists both; one plays
		found.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, shadowOf(search).getNextStartedActivity()).setup().get();
		ListView groups = (ListView) page.findViewById(R.id.mykas_list);
		TopicPlayersTest.until(() -> groups.getChildCount() > 0);
		OnlineScreensTest.drawsPicture(groups.getChildAt(0).findViewById(R.id.rl_group), R.id.iv_big, 0x16a085); // her Favorites group's first album
		groups.getChildAt(0).findViewById(R.id.rl_group).performClick();
		org.robolectric.android.controller.ActivityController<Activity_ProfileList> shown = Robolectric.buildActivity(Activity_ProfileList.class, shadowOf(page).getNextStartedActivity()).setup();
		Activity_ProfileList list = shown.get();
		View harbour = OnlineScreensTest.await(list, "Harbour Lights");
		assertTrue(harbour.getGlobalVisibleRect(new Rect()));
		// the screen's loading view ("Loading…" and its spinner) is not drawn over the rows that are in
		View loading = MainPagesTest.find(list.getWindow().getDecorView(), 0, list.getString(R.string.str_dialog_loading_content));
		assertTrue(!list.loadingProgress.isShown() && (loading == null || !loading.isShown()));
		OnlineScreensTest.drawsPicture(harbour, R.id.icon, 0xe67e22); // the album's picture
		View night = OnlineScreensTest.await(list, "Night Train North");
		assertTrue(night.getGlobalVisibleRect(new Rect()));
		OnlineScreensTest.tap(night);
		Intent play = shadowOf(list).getNextStartedActivity();
		shown.pause().stop().destroy();
		assertEquals("kasvideo://itemtype=2&videoid=1002&videoindex=0", play == null ? "nothing started" : play.getDataString());
		// swiped up, her Comments group draws its album's picture; it opens her comment list, whose row draws its album's picture, her red picture and when she wrote it
		View said = groups.getChildAt(1);
		View scroll = (View) groups.getParent().getParent(); // the page's scroll view, which holds its head and the groups
		TopicPlayersTest.until(() -> { scroll.scrollBy(0, scroll.getHeight() / 8); return said.findViewById(R.id.iv_big).getGlobalVisibleRect(new Rect()); });
		OnlineScreensTest.drawsPicture(said.findViewById(R.id.rl_group), R.id.iv_big, 0xe67e22);
		said.findViewById(R.id.rl_group).performClick();
		shown = Robolectric.buildActivity(Activity_ProfileList.class, shadowOf(page).getNextStartedActivity()).setup();
		OnlineScreensTest.drawsPicture(OnlineScreensTest.await(shown.get(), "Harbour Lights"), R.id.thumbnail, 0xe67e22);
		OnlineScreensTest.drawsPicture(OnlineScreensTest.await(shown.get(), "Harbour Lights"), R.id.iv_avatar, android.graphics.Color.RED);
		TextView time = (TextView) OnlineScreensTest.await(shown.get(), page.getString(R.string.str_userinfo_just_now));
		assertEquals(R.id.tv_time, time.getId());
		assertTrue(time.getGlobalVisibleRect(new Rect()));
		// the row's button keeps its own tap (it opens no page); a finger on the row's text opens the comment's page, which shows it
		MainPagesTest.finger(((View) time.getParent()).findViewById(R.id.btn_arrow));
		assertEquals(null, shadowOf(shown.get()).getNextStartedActivity());
		MainPagesTest.finger(((View) time.getParent()).findViewById(R.id.tv_dynamic_content));
		shown.pause();
		Intent opened = shadowOf(shown.get()).getNextStartedActivity();
		assertEquals(Activity_DynamicDetail.class.getName(), opened == null ? "nothing started" : opened.getComponent().getClassName());
		org.robolectric.android.controller.ActivityController<Activity_DynamicDetail> comment = Robolectric.buildActivity(Activity_DynamicDetail.class, opened).setup();
		TextView text = (TextView) comment.get().findViewById(R.id.tv_dynamic_content);
		TopicPlayersTest.until(() -> text.getText().toString().contains("Fog over the quay"));
		MainPagesTest.drawn(text);
		comment.pause().stop().destroy();
		shown.stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the rows' album pictures are real ones
	public void twoSharesAreCountedOnTheOwnPageListedInItsSharesOneIsDeletedFromThereAndTheOtherOpensItsPage() throws Exception
	{
		// demo, with a red picture, shares Harbour Lights and Garden Street to Sina Weibo, as the album page's editor sends them
		TopicCommentsTest.givesARedPicture(signInDemo());
		for (String album : new String[] { "1001", "2001" })
		{
			SNSManager.getInstance().share(null, album, "1", 1, null, null, "Worth a look", 0, null);
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		}
		// Mine -> Friends -> search: the own row's picture opens the own page, whose Shares group counts both
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		Activity_NewSearch search = friendSearch(box, "Demo", 1);
		MainPagesTest.finger(foundIn(search).getChildAt(0).findViewById(R.id.iv_avatar));
		org.robolectric.android.controller.ActivityController<Activity_UserInfo> page = Robolectric.buildActivity(Activity_UserInfo.class, shadowOf(search).getNextStartedActivity()).setup();
		View group = MainPagesTest.await(page.get(), R.id.tv_group_title, "Shares (2)");
		group.requestRectangleOnScreen(new Rect(0, 0, group.getWidth(), group.getHeight()), true); // the page scrolled to it
		OnlineScreensTest.drawsPicture(group, R.id.iv_big, 0xf1c40f); // with its newest share's album picture
		View shots = ((View) MainPagesTest.await(page.get(), R.id.tv_group_title, "Shots (1)").getParent().getParent()).findViewById(R.id.iv_big);
		shots.requestRectangleOnScreen(new Rect(0, 0, shots.getWidth(), shots.getHeight()), true); // the page scrolled on to its Shots group
		OnlineScreensTest.drawsPicture(shots, R.id.iv_big, 0xffeaa7); // with its shot Ferry at dawn's first picture
		MainPagesTest.finger(group);
		// its list shows both; the long pressed Harbour Lights row's Delete, confirmed, takes it off the server and the list
		org.robolectric.android.controller.ActivityController<Activity_ProfileList> shown = Robolectric.buildActivity(Activity_ProfileList.class, shadowOf(page.get()).getNextStartedActivity()).setup();
		OnlineScreensTest.drawsPicture(MainPagesTest.drawn(MainPagesTest.await(shown.get(), 0, "Garden Street")), R.id.thumbnail, 0xf1c40f); // with its album's picture
		OnlineScreensTest.drawsPicture(MainPagesTest.await(shown.get(), 0, "Garden Street"), R.id.iv_avatar, android.graphics.Color.RED); // and his
		MainPagesTest.drawn(MainPagesTest.await(shown.get(), R.id.tv_dynamic_content, "3Worth a look")); // its text, the share icon drawn over the type's "3"
		View row = MainPagesTest.drawn(MainPagesTest.await(shown.get(), 0, "Harbour Lights"));
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		row.performLongClick();
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "Delete"));
		MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELSHARE_COMPLETE).getArg1());
		TopicPlayersTest.until(() -> {
			String titles = "";
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.tv_video_name) != null)
					titles += ((TextView) list.getChildAt(i).findViewById(R.id.tv_video_name)).getText() + ";";
			return titles.equals("Garden Street;");
		});
		MainPagesTest.drawn(MainPagesTest.await(shown.get(), R.id.tv_video_name, "Garden Street"));
		// its row's Like: the share's count, kept by the list's Refresh
		MainPagesTest.finger(MainPagesTest.await(list, R.id.tv_good, "Like"));
		MainPagesTest.drawn(MainPagesTest.await(list, R.id.tv_good, "1"));
		MainPagesTest.finger(shown.get().findViewById(R.id.btn_refresh));
		server.await(IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE);
		MainPagesTest.drawn(MainPagesTest.await(list, R.id.tv_good, "1"));
		// the tap on its row's text opens the share's page, which draws its text and album
		MainPagesTest.finger(MainPagesTest.await(shown.get(), R.id.tv_dynamic_content, "3Worth a look"));
		shown.pause();
		org.robolectric.android.controller.ActivityController<Activity_DynamicDetail> detail = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(shown.get()).getNextStartedActivity()).setup();
		TextView text = (TextView) detail.get().findViewById(R.id.tv_dynamic_content);
		TopicPlayersTest.until(() -> text.getText().toString().endsWith("Worth a look【Garden Street】"));
		MainPagesTest.drawn(text);
		MainPagesTest.finger(detail.get().findViewById(R.id.tv_input)); // its Reply, sent: listed under it
		((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name)).setText("Seen it twice");
		MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		MainPagesTest.drawn(MainPagesTest.await(detail.get(), R.id.tv_review, "Seen it twice"));
		detail.pause().stop().destroy();
		shown.stop().destroy();
		page.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the folder's picture is a real one
	public void anAlbumLikedIntoAFolderIsCountedInItsRowOnMineFavoritesSeenBefore() throws Exception
	{
		signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		View home = OnlineScreensTest.await(box, "Harbour Lights");
		box.findViewById(R.id.rl_home_mykascend).performClick();
		View favorites = box.findViewById(box.getResources().getIdentifier("ll_header_0", "id", box.getPackageName()));
		favorites.performClick();
		org.robolectric.android.controller.ActivityController<Activity_Favorite> before = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
		// the folder's row: its name on the screen, beside its picture
		View count = OnlineScreensTest.await(before.get(), "Videos: 0");
		assertTrue(((View) count.getParent()).findViewById(R.id.tv_name).getGlobalVisibleRect(new Rect()));
		before.pause().stop().destroy();
		box.findViewById(R.id.rl_home_category).performClick();
		OnlineScreensTest.tap(home);
		org.robolectric.android.controller.ActivityController<Activity_OnlineAlbum> album = likeTheAlbumOpened(box);
		// the picker opens on the folder, selected; OK adds the album there
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("Favorites", folder(picker, 0));
		picker.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		album.pause().stop().destroy();
		// Mine -> Favorites again: the folder's row counts it; a tap opens the folder's page, whose drawn row opens the album
		box.findViewById(R.id.rl_home_mykascend).performClick();
		favorites.performClick();
		Activity_Favorite after = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup().get();
		OnlineScreensTest.drawsPicture(OnlineScreensTest.await(after, "Videos: 1"), R.id.icon, 0xe67e22); // the folder's picture: its album's
		OnlineScreensTest.tap(OnlineScreensTest.await(after, "Videos: 1"));
		org.robolectric.android.controller.ActivityController<Activity_FavoriteDetail> shown = Robolectric.buildActivity(Activity_FavoriteDetail.class, shadowOf(after).getNextStartedActivity()).setup();
		Activity_FavoriteDetail detail = shown.get();
		View harbour = OnlineScreensTest.await(detail, "Harbour Lights");
		rowMenuOpens(detail);
		OnlineScreensTest.tap(harbour);
		assertEquals("1001", shadowOf(detail).getNextStartedActivity().getStringExtra("com.jalvebex.video.itemid"));
		// the owner's Edit, drawn with its word, shows the rows' ticks and the bar with Delete; Cancel leaves it
		TextView edit = (TextView) detail.findViewById(R.id.btn_mutiple);
		assertTrue(edit.getGlobalVisibleRect(new Rect()) && edit.getText().toString().equals("Edit"));
		edit.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(detail.findViewById(R.id.tv_mul_delete).getGlobalVisibleRect(new Rect()));
		detail.findViewById(R.id.btn_mul_back).performClick();
		assertTrue(edit.isShown());
		shown.pause().stop().destroy(); // left, so that it takes no later test's messages
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
	public void aUserJustRegisteredOnTheScreenFavoursAnAlbumFromItsPageIntoAFolderMadeThere() throws Exception
	{
		com.jalvebex.video.MainPagesTest.registerOnTheScreen("ann@mail.test", "Ann");
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Harbour Lights"));
		org.robolectric.android.controller.ActivityController<Activity_OnlineAlbum> album = likeTheAlbumOpened(box);
		// a user who made no folder picks the default one, or makes one
		Dialog picker = ShadowDialog.getLatestDialog();
		assertEquals("Favorites", folder(picker, 0));
		picker.findViewById(R.id.btn_create_folder).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		// the editor as wide as the report dialog: its Cancel drawn whole, on one line
		TextView cancel = (TextView) com.jalvebex.video.MainPagesTest.drawn(editor.findViewById(R.id.btn_right));
		assertEquals("Cancel", cancel.getText().toString());
		assertEquals(1, cancel.getLineCount());
		// its input row is labelled
		MainPagesTest.drawn(MainPagesTest.await(editor.getWindow().getDecorView(), 0, "Folder name"));
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).setText("Sea films");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE).getResult());
		shadowOf(Looper.getMainLooper()).idle();
		// a finger on its name ticks it, and OK files the album there: Mine -> Favorites counts it in that folder's row
		MainPagesTest.finger(MainPagesTest.await(picker.getWindow().getDecorView(), R.id.tv_folder_name, "Sea films"));
		MainPagesTest.finger(picker.findViewById(R.id.btn_left));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		album.pause().stop().destroy();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		box.findViewById(R.id.ll_header_0).performClick();
		org.robolectric.android.controller.ActivityController<Activity_Favorite> mine = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
		View row = OnlineScreensTest.await(mine.get(), "Sea films");
		assertEquals("Videos: 1", ((TextView) MainPagesTest.drawn(((View) row.getParent()).findViewById(R.id.tv_count))).getText().toString());
		mine.pause().stop().destroy();
	}

	@Test
	public void aFolderRenamedFromItsRowMenuShowsItsNewName() throws Exception
	{
		UserManager bo = new UserManagerProvider(RuntimeEnvironment.getApplication()).register("bo@mail.test", "secret99", "Bo", "key", "c", "ch");
		Config.setCurrentUser(bo);
		String id = String.valueOf(bo.getUserId());
		SharedPreference_Manager.getInstance().setUserId(id);
		SNSManager.getInstance().setToken(bo.getToken());
		SNSManager.getInstance().addUserCategory(id, "Lake films");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE).getResult());
		SNSManager.getInstance().addUserCategory(id, "Sea films");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE).getResult());
		Activity_Favorite page = Robolectric.buildActivity(Activity_Favorite.class,
				new Intent().putExtra("com.jalvebex.video.userid", id)).setup().get();
		server.await(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) page.findViewById(android.R.id.list);
		View row = folders.getAdapter().getView(folders.getAdapter().getCount() - 1, null, folders);
		assertEquals("Sea films", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		// the row's menu: edit (rename), then a new name
		row.findViewById(R.id.iv_favor_more).performClick();
		ListView menu = (ListView) page.popupWindow.getContentView().findViewById(R.id.popup_list);
		menu.performItemClick(null, 0, 0);
		Dialog editor = ShadowDialog.getLatestDialog();
		// a name another folder has is refused: the row keeps its name
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).setText("Lake films");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(4332, server.await(IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE).getResult());
		shadowOf(Looper.getMainLooper()).idle();
		row = folders.getAdapter().getView(folders.getAdapter().getCount() - 1, null, folders);
		assertEquals("Sea films", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).setText("River films");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE).getResult());
		shadowOf(Looper.getMainLooper()).idle();
		row = folders.getAdapter().getView(folders.getAdapter().getCount() - 1, null, folders);
		assertEquals("River films", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
	public void aFavouriteMovedToAnotherFolderFromItsRowsMenuIsListedThereAndItsDeleteRemovesIt() throws Exception
	{
		String id = String.valueOf(signInDemo().getUserId());
		SNSManager.getInstance().addUserCategory(id, "Sea films");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE).getResult());
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT, com.jalvebex.video.utils.KasUtil.getVersionName(RuntimeEnvironment.getApplication())); // the guide seen: the tabs take fingers
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		com.jalvebex.video.MainPagesTest.finger(box.findViewById(R.id.rl_home_mykascend));
		View favorites = box.findViewById(R.id.ll_header_0);
		com.jalvebex.video.MainPagesTest.finger(favorites);
		org.robolectric.android.controller.ActivityController<Activity_Favorite> folders = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
		com.jalvebex.video.MainPagesTest.finger(OnlineScreensTest.await(folders.get(), "Videos: 1"));
		org.robolectric.android.controller.ActivityController<Activity_FavoriteDetail> shown = Robolectric.buildActivity(Activity_FavoriteDetail.class, shadowOf(folders.get()).getNextStartedActivity()).setup();
		// the row draws its album's picture; its menu: Favorite folder, then Sea films in the picker, OK
		OnlineScreensTest.drawsPicture(OnlineScreensTest.await(shown.get(), "Harbour Lights"), R.id.icon, 0xe67e22);
		shown.get().findViewById(R.id.iv_favor_more).performClick();
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.await(shown.get().popupWindow.getContentView(), 0, "Favorite folder"));
		Dialog picker = ShadowDialog.getLatestDialog();
		View sea = com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(picker.getWindow().getDecorView(), R.id.tv_folder_name, "Sea films"));
		android.widget.CheckBox chosen = (android.widget.CheckBox) ((View) sea.getParent().getParent()).findViewById(R.id.iv_choice);
		if (!chosen.isChecked()) // the picker opens on the folder picked last, in any screen
			com.jalvebex.video.MainPagesTest.tapCell(sea);
		assertTrue(chosen.isChecked());
		picker.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		shown.pause().stop().destroy();
		folders.pause().stop().destroy();
		// Favorites again: Sea films counts it, and its page lists it; the row menu's Delete removes it
		favorites.performClick();
		folders = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
		View row = OnlineScreensTest.await(folders.get(), "Sea films");
		assertEquals("Videos: 1", ((TextView) com.jalvebex.video.MainPagesTest.drawn(((View) row.getParent()).findViewById(R.id.tv_count))).getText().toString());
		OnlineScreensTest.tap(row);
		shown = Robolectric.buildActivity(Activity_FavoriteDetail.class, shadowOf(folders.get()).getNextStartedActivity()).setup();
		com.jalvebex.video.MainPagesTest.drawn(OnlineScreensTest.await(shown.get(), "Harbour Lights"));
		shown.get().findViewById(R.id.iv_favor_more).performClick();
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.await(shown.get().popupWindow.getContentView(), 0, "Delete"));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE).getArg1());
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(shown.get(), R.id.tv_empty, shown.get().getString(R.string.s_no_video)));
		shown.pause().stop().destroy(); // left, so that they take no later test's messages
		folders.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFoldersDescriptionGivenOnItsPageIsShownThereWhenItIsOpenedAgain() throws Exception
	{
		String id = String.valueOf(signInDemo().getUserId());
		SNSManager.getInstance().addUserCategory(id, "Sea films");
		IMsg made = server.await(IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE);
		SNSManager.getInstance().addFavorite(1001, "1", ((com.jalvebex.video.datastruct.Category) made.getData()).image);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT, com.jalvebex.video.utils.KasUtil.getVersionName(RuntimeEnvironment.getApplication())); // the guide seen: the tabs take fingers
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		com.jalvebex.video.MainPagesTest.finger(box.findViewById(R.id.rl_home_mykascend));
		View favorites = box.findViewById(R.id.ll_header_0);
		for (String given : new String[] { null, "Films by the sea" })
		{
			// Mine -> Favorites -> Sea films: its page's description, given there by a finger on it and OK, then drawn when opened again
			com.jalvebex.video.MainPagesTest.finger(favorites);
			org.robolectric.android.controller.ActivityController<Activity_Favorite> folders = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
			com.jalvebex.video.MainPagesTest.finger(OnlineScreensTest.await(folders.get(), "Sea films"));
			org.robolectric.android.controller.ActivityController<Activity_FavoriteDetail> shown = Robolectric.buildActivity(Activity_FavoriteDetail.class, shadowOf(folders.get()).getNextStartedActivity()).setup();
			OnlineScreensTest.await(shown.get(), "Harbour Lights"); // Sea films' favourite, under the page's head
			if (given == null)
			{
				com.jalvebex.video.MainPagesTest.finger(shown.get().findViewById(R.id.tv_desc));
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description)).setText("Films by the sea");
				ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
				assertEquals(0, server.await(IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE).getArg2());
			}
			else
				com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(shown.get(), R.id.tv_desc, given));
			shown.pause().stop().destroy();
			folders.pause().stop().destroy();
		}
	}

	/** The favourite row's menu button shows on the page, and its tap opens the row's menu. */
	private static void rowMenuOpens(Activity_CategoryBase page)
	{
		View more = page.findViewById(R.id.iv_favor_more);
		assertTrue(more.getGlobalVisibleRect(new Rect()));
		more.performClick();
		assertTrue(page.popupWindow.isShowing());
		ListView menu = (ListView) page.popupWindow.getContentView().findViewById(R.id.popup_list);
		assertEquals(Arrays.asList("Play", "Favorite folder", "Delete"), ((Activity_CategoryBase.PopupListAdapter) menu.getAdapter()).getNames());
		page.popupWindow.dismiss();
	}

	private static UserManager signInDemo() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		return demo;
	}

	private static String folder(Dialog picker, int row)
	{
		ListView folders = (ListView) picker.findViewById(R.id.lv_folders);
		TextView title = (TextView) folders.getAdapter().getView(row, null, folders).findViewById(R.id.tv_folder_name);
		return title.getText().toString();
	}
}
