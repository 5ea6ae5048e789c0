package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.ui.Activity_AddFriend;
import com.jalvebex.video.ui.Activity_FavoriteDetail;
import com.jalvebex.video.ui.Activity_Friend;
import com.jalvebex.video.ui.Activity_DynamicDetail;
import com.jalvebex.video.ui.Activity_FriendDynamic;
import com.jalvebex.video.ui.Activity_NewSearch;
import com.jalvebex.video.ui.Activity_UserInfo;
import com.jalvebex.video.ui.Activity_UserInfoDynamic;
import com.jalvebex.video.ui.OnlineScreensTest;
import com.jalvebex.video.ui.SocialScreensTest;

/** The friends screen lists the signed-in user's friends from the replacement server, adds one by address and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void signIn() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		users.register("ann", "secret99", "Ann", "key", "c", "ch");
		SNSManager.getInstance().setToken(users.login("demo@example.com", "demo123", "key", "imei", "mac").getToken());
	}

	private static void until(BooleanSupplier done) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The screen as Setting opens it, once the server's list is in. */
	private static SettingFriends open() throws InterruptedException
	{
		final SettingFriends screen = Robolectric.buildActivity(SettingFriends.class).setup().get();
		until(() -> screen.findViewById(R.id.id_Waiting).getVisibility() == View.GONE);
		return screen;
	}

	private void add(SettingFriends screen, String address)
	{
		shadowOf(screen).clickMenuItem(1);
		NewFriend dialog = Robolectric.buildActivity(NewFriend.class,
				shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
		((EditText) dialog.findViewById(R.id.et_friend_name)).setText(address);
		dialog.findViewById(R.id.btn_ok).performClick();
	}

	private static String row(ListView list)
	{
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.list_friend)).getText().toString();
	}

	@Test
	public void anAddedAddressIsListedAndGoneOnceDeleted() throws Exception
	{
		SettingFriends screen = open();
		final ListView list = screen.getListView();
		assertEquals(0, list.getCount());
		add(screen, "ann");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		until(() -> list.getCount() == 1);
		assertEquals("ann", row(list));
		SettingFriends second = open();
		ListView again = second.getListView();
		assertEquals(1, again.getCount());
		assertEquals(View.GONE, second.findViewById(R.id.id_nofriend).getVisibility());
		assertEquals("ann", row(again));

		screen.onContextItemSelected(new RoboMenuItem(2)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELFRIEND_COMPLETE).getResult());
		until(() -> list.getCount() == 0);
		assertEquals(0, open().getListView().getCount());
	}

	@Test
	public void anUnknownAddressIsRefusedWithAWarning() throws Exception
	{
		final SettingFriends screen = open();
		add(screen, "nobody");
		assertTrue(server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult() != 0);
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(0, screen.getListView().getCount());
	}

	@Test
	public void aNameTypedOnTheAddFriendScreenFindsThatUserWhoIsThenAdded() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Activity_AddFriend screen = Robolectric.buildActivity(Activity_AddFriend.class).setup().get();
		((EditText) screen.findViewById(R.id.et_search_friend)).setText("ann");
		screen.findViewById(R.id.btn_search_friend).performClick();
		server.await(IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		row.findViewById(R.id.iv_item_more).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		menu.performItemClick(null, 0, 0);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		VideoBoxApp.mbInited = false;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aLinesSinaWeiboShareFromFriendUpdatesGoesOnOnThatPageAfterTheGrant() throws Exception
	{
		com.jalvebex.video.ui.UserJobsTest.signInDemo();
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		MainPagesTest.await(box, 0, "History");
		box.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7)).performClick();
		ActivityController<Activity_FriendDynamic> page = Robolectric.buildActivity(Activity_FriendDynamic.class, shadowOf(box).getNextStartedActivity()).setup();
		// the line's drawn menu button: Forward, then the sheet's Sina Weibo
		MainPagesTest.await(page.get(), 0, "Demo");
		View more = page.get().findViewById(R.id.iv_more);
		assertTrue(more.getGlobalVisibleRect(new android.graphics.Rect()));
		more.performClick();
		MainPagesTest.tapCell(MainPagesTest.await(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0, page.get().getString(R.string.STR_FORWARD)));
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo"));
		// Weibo's answer starts the asking page's class: Android hands it to the page on top when that is single-top
		android.content.Intent back = shadowOf(page.get()).getNextStartedActivity();
		com.jalvebex.video.ui.UserJobsTest.deliver(page, back);
		// the page binds the account and shares the line
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		page.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void aFriendsLineVotedBadFromItsMenuInFriendUpdatesIsCountedOnceAndItsRowItsPageAndHerReplyThereShowTheGenderAndPictureSheGaveHerProfile() throws Exception
	{
		// Ann comments on Harbour Lights and replies to it, female with a red picture; demo follows her and opens Mine -> Friend updates
		annGivesHerGenderAndSign();
		UserManager ann = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac");
		SNSManager.getInstance().setToken(ann.getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
		com.jalvebex.video.uimanager.CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		com.jalvebex.video.ui.TopicCommentsTest.givesARedPicture(ann);
		com.jalvebex.video.ui.UserJobsTest.signInDemo();
		SNSManager.getInstance().addFriend("ann");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		MainPagesTest.await(box, 0, "History");
		box.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7)).performClick();
		ActivityController<Activity_FriendDynamic> page = Robolectric.buildActivity(Activity_FriendDynamic.class, shadowOf(box).getNextStartedActivity()).setup();
		// her line's drawn menu button, then Bad: the server counts it; Bad again is refused, and the page says so
		View name = MainPagesTest.await(page.get(), R.id.tv_dynamic_name, "Ann");
		View row = name;
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		badFromTheMenu(page.get(), row);
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[1]);
		badFromTheMenu(page.get(), row);
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getCode());
		until(() -> org.robolectric.shadows.ShadowToast.showedToast(page.get().getString(R.string.STR_VOTED)));
		// her drawn line, and the line's page it opens, its head and her reply's row: the female mark after her name, and her red picture
		femaleMarkAndRedPicture(name);
		MainPagesTest.tapCell(name);
		ActivityController<Activity_DynamicDetail> line = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(page.get()).getNextStartedActivity()).setup();
		femaleMarkAndRedPicture(MainPagesTest.await(line.get(), R.id.tv_dynamic_name, "Ann"));
		femaleMarkAndRedPicture(MainPagesTest.await(line.get(), R.id.tv_title, "Ann"));
		line.pause().stop().destroy();
		page.pause().stop().destroy();
	}

	/** The name's row (or page head), drawn: the female mark after the name, and ann's red picture. */
	private static void femaleMarkAndRedPicture(View name) throws InterruptedException
	{
		View row = MainPagesTest.drawn(name);
		while (row.findViewById(R.id.iv_avatar) == null)
			row = (View) row.getParent();
		com.jalvebex.video.ui.OnlineScreensTest.drawsTheFemaleMark(row);
		redPicture(row.findViewById(R.id.iv_avatar));
	}

	/** The row's drawn menu button tapped, then its drawn Bad. */
	private static void badFromTheMenu(android.app.Activity page, View row) throws InterruptedException
	{
		MainPagesTest.drawn(row.findViewById(R.id.iv_more)).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(menu, 0, page.getString(R.string.STR_BAD))));
	}

	/** The found row's picture: her page, shown over the search (paused, as Android does), once its friend button reads the word. */
	private static ActivityController<Activity_UserInfo> herPage(ListView found, ActivityController<Activity_NewSearch> search, String word) throws InterruptedException
	{
		found.getChildAt(0).findViewById(R.id.iv_avatar).performClick();
		search.pause();
		android.content.Intent opened = shadowOf(search.get()).getNextStartedActivity();
		assertEquals(Activity_UserInfo.class.getName(), opened.getComponent().getClassName());
		ActivityController<Activity_UserInfo> page = Robolectric.buildActivity(Activity_UserInfo.class, opened).setup();
		final TextView button = (TextView) page.get().findViewById(R.id.btn_addfriend);
		until(() -> button.getText().toString().startsWith(word));
		return page;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void herSearchRowHerPageAndHerDynamicPageShowTheGenderAndSignSheGaveHerProfile() throws Exception
	{
		annGivesHerGenderAndSign();
		searchAnnFromMineFriends();
		// her row: the female picture
		android.widget.ImageView picture = found.getChildAt(0).findViewById(R.id.iv_avatar);
		until(() -> picture.getGlobalVisibleRect(new android.graphics.Rect()) && picture.getDrawable() != null);
		assertEquals(R.drawable.myinfo_default_icon_f, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// her picture opens her page, her row her dynamic page: each draws the female badge and her sign under her name
		ActivityController<Activity_UserInfo> page = herPage(found, search, box.getString(R.string.str_useinfo_addfriend));
		femaleBadge(page.get());
		assertEquals("Night ferries", ((TextView) MainPagesTest.drawn(page.get().findViewById(R.id.tv_my_detail))).getText().toString());
		page.pause().stop().destroy();
		search.resume();
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		ActivityController<Activity_UserInfoDynamic> dynamic = Robolectric.buildActivity(Activity_UserInfoDynamic.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		femaleBadge(dynamic.get());
		TextView sign = (TextView) dynamic.get().findViewById(R.id.tv_my_detail);
		until(() -> sign.getText().toString().equals("Night ferries") && sign.getGlobalVisibleRect(new android.graphics.Rect()));
		dynamic.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void herRowsHerPageAndHerDynamicPageShowThePictureSheGaveHerProfile() throws Exception
	{
		// ann's own profile edit (reconfig): a red picture; demo follows her
		UserManager ann = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac");
		com.jalvebex.video.ui.TopicCommentsTest.givesARedPicture(ann);
		SNSManager.getInstance().addFriend(String.valueOf(ann.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		// Mine -> Friends: her row; its search: her row; her picture: her page; her row: her dynamic page
		openMineFriends();
		redPicture(((View) OnlineScreensTest.await(friends.get(), "Ann").getParent().getParent().getParent()).findViewById(R.id.iv_avatar));
		searchAnn();
		redPicture(found.getChildAt(0).findViewById(R.id.iv_avatar));
		ActivityController<Activity_UserInfo> page = herPage(found, search, box.getString(R.string.str_useinfo_cancelfriend));
		redPicture(page.get().findViewById(R.id.iv_head_icon_user));
		page.pause().stop().destroy();
		search.resume();
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		ActivityController<Activity_UserInfoDynamic> dynamic = Robolectric.buildActivity(Activity_UserInfoDynamic.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		redPicture(dynamic.get().findViewById(R.id.user_head_icon));
		dynamic.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
	}

	/** The picture, once drawn on the screen, shows ann's red one at its middle. */
	private static void redPicture(View picture) throws InterruptedException
	{
		until(() -> {
			if (!picture.getGlobalVisibleRect(new android.graphics.Rect()))
				return false;
			android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
			picture.draw(new android.graphics.Canvas(drawn));
			return drawn.getPixel(picture.getWidth() / 2, picture.getHeight() / 2) == android.graphics.Color.RED;
		});
	}

	/** ann's own profile edit (reconfig): her gender, female, and her sign. */
	private static void annGivesHerGenderAndSign() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		UserManager ann = users.login("ann", "secret99", "key", "imei", "mac");
		UserManager.UserInfo edit = ann.new UserInfo();
		edit.gender = "f";
		edit.signName = "Night ferries";
		users.reConfig(edit, ann.getToken(), "key");
	}

	/** Her page's badge beside her name, once drawn: the female one. */
	private static void femaleBadge(android.app.Activity page) throws InterruptedException
	{
		View gender = page.findViewById(R.id.tv_gender_age);
		until(() -> gender.getGlobalVisibleRect(new android.graphics.Rect()));
		assertEquals(R.drawable.myinfo_gender_f_bg, shadowOf(gender.getBackground()).getCreatedFromResId());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFriendAddedFromTheirPageOpenedFromTheSearchIsOfferedForRemovalOnTheirPageAgain() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann"
		searchAnnFromMineFriends();
		// her page adds her; opened again, it offers to remove her, with her fan
		ActivityController<Activity_UserInfo> page = herPage(found, search, box.getString(R.string.str_useinfo_addfriend));
		page.get().findViewById(R.id.rl_addfriend).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		page.pause().stop().destroy();
		search.resume();
		String removeFriend = box.getString(R.string.str_useinfo_cancelfriend);
		page = herPage(found, search, removeFriend);
		TextView button = (TextView) page.get().findViewById(R.id.btn_addfriend);
		assertEquals(removeFriend + " (1" + box.getString(R.string.STR_FANS) + ")", button.getText().toString());
		assertTrue(button.getGlobalVisibleRect(new android.graphics.Rect()));
		page.pause().stop().destroy();
		search.pause().stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void herDynamicPageDrawsHerPictureNameButtonsAndFavouritesAndSayHelloAsksForTheWords() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her row
		searchAnnFromMineFriends();
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		ActivityController<Activity_UserInfoDynamic> page = Robolectric.buildActivity(Activity_UserInfoDynamic.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final TextView add = (TextView) page.get().findViewById(R.id.btn_addfriend);
		until(() -> add.getText().toString().startsWith(box.getString(R.string.str_useinfo_addfriend)));
		for (int id : new int[] { R.id.user_head_icon, R.id.tv_my_name, R.id.btn_addfriend })
			MainPagesTest.drawn(page.get().findViewById(id));
		// her picture's tap shows it big, and a tap on it closes it
		page.get().findViewById(R.id.rl_titlebg).performClick();
		android.widget.PopupWindow big = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		MainPagesTest.drawn(big.getContentView().findViewById(R.id.iv_capture_big)).performClick();
		assertTrue(!big.isShowing());
		// her favourites' row opens them; Say hello asks for the words
		MainPagesTest.drawn(page.get().findViewById(R.id.tv_favorite_count));
		MainPagesTest.drawn(page.get().findViewById(R.id.ll_favorite_profile)).performClick();
		assertEquals(Activity_FavoriteDetail.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
		MainPagesTest.drawn(page.get().findViewById(R.id.btn_sayhello)).performClick();
		MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, box.getString(R.string.str_useinfo_sayhello));
		page.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFriendAddedFromTheFriendSearchIsListedInMineFriendsAndTheirPageCountsTheFan() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		UserManager ann = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac");
		UserManager.UserInfo signName = ann.new UserInfo();
		signName.signName = "Night ferries";
		new UserManagerProvider(RuntimeEnvironment.getApplication()).reConfig(signName, ann.getToken(), "key");
		VideoBoxApp.mbInited = true;
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		server.await(IMsg.TYPE.TYPE_NOTIFY); // Mine's counts (video.notify) are in, as at a user's pace, before Friends reads them
		View friendsEntry = box.findViewById(box.getResources().getIdentifier("ll_header_5", "id", box.getPackageName()));
		friendsEntry.performClick();
		ActivityController<Activity_Friend> friends = Robolectric.buildActivity(Activity_Friend.class, shadowOf(box).getNextStartedActivity()).setup();
		OnlineScreensTest.await(friends.get(), box.getString(R.string.STR_NO_DATA));
		// the screen's search button opens the friend search, where her row's menu adds her
		friends.get().findViewById(R.id.btn_title_right).performClick();
		friends.pause();
		ActivityController<Activity_NewSearch> search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(friends.get()).getNextStartedActivity()).setup();
		View tab = search.get().getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((EditText) tab.findViewById(R.id.et_search_friend)).setText("Ann");
		tab.findViewById(R.id.btn_search_friend).performClick();
		final ListView found = (ListView) tab.findViewById(R.id.list);
		until(() -> found.getChildCount() == 1);
		// her drawn row shows her name and her sign name beside her picture
		View row = found.getChildAt(0);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("Night ferries", ((TextView) row.findViewById(R.id.tv_video_detail)).getText().toString());
		assertTrue(row.findViewById(R.id.tv_video_detail).getGlobalVisibleRect(new android.graphics.Rect()));
		row.findViewById(R.id.iv_item_more).performClick();
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).performItemClick(0);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		search.pause().stop().destroy();
		friends.stop().destroy();
		// Mine -> Friends again lists her, counted on the tab; her row opens her page, with the friendship and her fan
		friendsEntry.performClick();
		friends = Robolectric.buildActivity(Activity_Friend.class, shadowOf(box).getNextStartedActivity()).setup();
		View herName = OnlineScreensTest.await(friends.get(), "Ann");
		android.graphics.Rect picture = new android.graphics.Rect(), name = new android.graphics.Rect();
		assertTrue(((View) herName.getParent().getParent().getParent()).findViewById(R.id.iv_avatar).getGlobalVisibleRect(picture) && herName.getGlobalVisibleRect(name));
		assertTrue(picture.right <= name.left && picture.top < name.bottom); // her picture beside her name
		TextView sign = (TextView) ((View) herName.getParent().getParent().getParent()).findViewById(R.id.tv_video_detail);
		assertEquals("Night ferries", sign.getText().toString()); // and her sign name under it
		assertTrue(sign.getGlobalVisibleRect(new android.graphics.Rect()));
		OnlineScreensTest.tap(herName);
		assertEquals(box.getString(R.string.STR_FOLLOW) + "(1)", ((TextView) friends.get().findViewById(R.id.btn_follow)).getText().toString());
		friends.pause();
		ActivityController<Activity_UserInfoDynamic> page = Robolectric.buildActivity(Activity_UserInfoDynamic.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final TextView button = (TextView) page.get().findViewById(R.id.btn_addfriend);
		String removeFriend = box.getString(R.string.str_useinfo_cancelfriend);
		until(() -> button.getText().toString().startsWith(removeFriend));
		assertEquals(removeFriend + " (1" + box.getString(R.string.STR_FANS) + ")", button.getText().toString());
		page.pause().stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	private VideoBox box;
	private ActivityController<Activity_Friend> friends;
	private ActivityController<Activity_NewSearch> search;
	private ListView found;

	/** Signed in as demo, from the launcher: Mine -> Friends -> the search button -> "Ann", until her one row is listed. */
	private void searchAnnFromMineFriends() throws Exception
	{
		openMineFriends();
		searchAnn();
	}

	/** From Mine -> Friends: the search button -> "Ann", until her one row is listed. */
	private void searchAnn() throws Exception
	{
		friends.get().findViewById(R.id.btn_title_right).performClick();
		friends.pause();
		search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(friends.get()).getNextStartedActivity()).setup();
		View tab = search.get().getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((EditText) tab.findViewById(R.id.et_search_friend)).setText("Ann");
		tab.findViewById(R.id.btn_search_friend).performClick();
		found = (ListView) tab.findViewById(R.id.list);
		until(() -> found.getChildCount() == 1);
	}

	/** Signed in as demo, from the launcher: Mine -> Friends. */
	private void openMineFriends() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		VideoBoxApp.mbInited = true;
		box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		server.await(IMsg.TYPE.TYPE_NOTIFY); // Mine's counts (video.notify) are in, as at a user's pace, before Friends reads them
		box.findViewById(box.getResources().getIdentifier("ll_header_5", "id", box.getPackageName())).performClick();
		friends = Robolectric.buildActivity(Activity_Friend.class, shadowOf(box).getNextStartedActivity()).setup();
	}

	/** Her row's tap in the search: her dynamic page over it (paused), once its profile is bound; its title menu, opened, offers the entry. */
	private static ActivityController<Activity_UserInfoDynamic> herMenuOffers(ListView found, ActivityController<Activity_NewSearch> search, String entry) throws InterruptedException
	{
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		ActivityController<Activity_UserInfoDynamic> page = Robolectric.buildActivity(Activity_UserInfoDynamic.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		final View menu = page.get().findViewById(R.id.btn_title_right);
		until(() -> menu.hasOnClickListeners());
		SocialScreensTest.drawnWhole(menu).performClick();
		View offered = MainPagesTest.await(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0, entry);
		assertTrue(offered.getGlobalVisibleRect(new android.graphics.Rect()));
		return page;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aUserBlacklistedFromTheirDynamicPageIsOfferedRemovalThereWhenItOpensAgain() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her row: her dynamic page's menu blacklists her
		searchAnnFromMineFriends();
		ActivityController<Activity_UserInfoDynamic> page = herMenuOffers(found, search, box.getString(R.string.STR_ADD2BLACKLIST));
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).performItemClick(0);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE).getExtra());
		page.pause().stop().destroy();
		search.resume();
		// opened again, her page's menu offers to take her off the blacklist
		herMenuOffers(found, search, box.getString(R.string.STR_DELFROMBLACKLIST)).pause().stop().destroy();
		search.pause().stop().destroy();
		// back on Mine -> Friends, its drawn Blocked tab lists her
		friends.resume();
		MainPagesTest.drawn(friends.get().findViewById(R.id.rl_blacklist)).performClick();
		MainPagesTest.drawn(OnlineScreensTest.await(friends.get(), "Ann"));
		friends.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aUserReportedFromTheirDynamicPagesMenuIsReportedToTheServerFromTheDrawnDialog() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her row: her dynamic page's menu -> Report
		searchAnnFromMineFriends();
		ActivityController<Activity_UserInfoDynamic> page = herMenuOffers(found, search, box.getString(R.string.str_report));
		shadowOf((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// the dialog draws its title, reason, text, OK and Cancel; OK sends the report
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		assertEquals(box.getString(R.string.str_report), ((TextView) report.findViewById(R.id.tv_dlg_title)).getText().toString());
		for (int id : new int[] { R.id.tv_dlg_title, R.id.sp_type, R.id.ed_text_brief_description, R.id.btn_right })
			SocialScreensTest.drawnWhole(report.findViewById(id));
		((EditText) report.findViewById(R.id.ed_text_brief_description)).setText("Sells watches");
		SocialScreensTest.drawnWhole(report.findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPORT_COMPLETE).getExtra());
		assertTrue(!report.isShowing());
		page.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aLineLikedOnAUsersDynamicPageReachesTheServerAndShowsItsCount() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		SNSManager.getInstance().setToken(users.login("ann", "secret99", "key", "imei", "mac").getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getExtra());
		// signed in: Mine -> Friends -> search -> "Ann" -> her row: her dynamic page lists her line
		searchAnnFromMineFriends();
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		ActivityController<Activity_UserInfoDynamic> page = Robolectric.buildActivity(Activity_UserInfoDynamic.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// the line's drawn like is sent, and the line then shows its count
		TextView like = (TextView) MainPagesTest.await(page.get().findViewById(R.id.list), R.id.tv_good, box.getString(R.string.STR_NICE));
		assertTrue(like.getGlobalVisibleRect(new android.graphics.Rect()));
		like.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getExtra());
		assertTrue(MainPagesTest.await(page.get().findViewById(R.id.list), R.id.tv_good, "1").getGlobalVisibleRect(new android.graphics.Rect()));
		page.pause().stop().destroy();
		// opened again, her page shows the count the server keeps
		search.resume();
		found.performItemClick(found.getChildAt(0), 0, found.getItemIdAtPosition(0));
		search.pause();
		page = Robolectric.buildActivity(Activity_UserInfoDynamic.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		assertTrue(MainPagesTest.await(page.get().findViewById(R.id.list), R.id.tv_good, "1").getGlobalVisibleRect(new android.graphics.Rect()));
		page.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** Her page's drawn title menu, tapped, shows the entry on the screen; the entry is tapped. */
	private static void herTitleMenuTaps(Activity_UserInfo page, String entry) throws InterruptedException
	{
		View menu = page.findViewById(R.id.btn_titlemenu);
		assertTrue(menu.getGlobalVisibleRect(new android.graphics.Rect()));
		menu.performClick();
		View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		assertTrue(MainPagesTest.await(list, 0, entry).getGlobalVisibleRect(new android.graphics.Rect()));
		shadowOf((ListView) list).performItemClick(0);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aUserBlockedFromTheirPagesTitleMenuIsOfferedUnblockThereWhichUnblocksThem() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her picture: her page's title menu blocks her
		searchAnnFromMineFriends();
		String addFriend = box.getString(R.string.str_useinfo_addfriend);
		ActivityController<Activity_UserInfo> page = herPage(found, search, addFriend);
		herTitleMenuTaps(page.get(), box.getString(R.string.STR_ADD2BLACKLIST));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE).getExtra());
		page.pause().stop().destroy();
		search.resume();
		// opened again, her page's menu offers Unblock, which unblocks her
		page = herPage(found, search, addFriend);
		herTitleMenuTaps(page.get(), box.getString(R.string.STR_DELFROMBLACKLIST));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE).getExtra());
		page.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** The replacement server's answer to the query of its rest address. */
	public static String answer(String query) throws Exception
	{
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + com.jalvebex.server.VideoServer.VIDEO_PORT + "/videobox/rest?" + query).openStream())
		{
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}

	/** Demo follows Ann; from the launcher, Mine -> Friends: her drawn row's menu button tapped, then its drawn entry; her row. */
	private View herRowsMenuTaps(int entry) throws Exception
	{
		SNSManager.getInstance().addFriend("ann");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		openMineFriends();
		return rowsMenuTaps(entry);
	}

	/** On Mine -> Friends, Ann's drawn row's menu button tapped, then its drawn entry; her row. */
	private View rowsMenuTaps(int entry) throws Exception
	{
		View row = (View) OnlineScreensTest.await(friends.get(), "Ann").getParent().getParent().getParent();
		SocialScreensTest.drawnWhole(row.findViewById(R.id.iv_item_more)).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		MainPagesTest.tapCell(SocialScreensTest.drawnWhole(MainPagesTest.await(popup, 0, box.getString(entry))));
		return row;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFriendBlockedFromTheirRowsMenuInMineFriendsIsListedInBlockedWhoseRowsMenuUnblocksThem() throws Exception
	{
		// Mine -> Friends -> Ann's row's menu -> Add to blacklist: the server blocks her
		herRowsMenuTaps(R.string.str_add_into_blacklist);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE).getExtra());
		String blocked = "method=relation.getRelationlist&type=4&token=" + java.net.URLEncoder.encode(SNSManager.getInstance().getToken(), "UTF-8");
		assertTrue(answer(blocked), answer(blocked).contains("<nickname>Ann</nickname>"));
		// the drawn Blocked tab lists her; her row's menu -> Remove from blacklist unblocks her
		MainPagesTest.drawn(friends.get().findViewById(R.id.rl_blacklist)).performClick();
		rowsMenuTaps(R.string.str_remove_from_blacklist);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE).getExtra());
		assertTrue(answer(blocked), answer(blocked).contains("<totalcount>0</totalcount>"));
		friends.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFullPageOfFriendsWhoseEndIsReachedOfflineListsTheNextPageWhenTheEndIsReachedAgainOnline() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 55; i++)
		{
			SNSManager.getInstance().addFriend(String.valueOf(users.register("lantern" + i + "@mail.test", "secret99", "Lantern " + i, "key", "c", "ch").getUserId()));
			assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		}
		// Mine -> Friends lists a page of 50 and the row that loads the next; that row reached offline only warns
		openMineFriends();
		View cell = OnlineScreensTest.await(friends.get(), "Lantern 1");
		while (!(cell instanceof ListView))
			cell = (View) cell.getParent();
		final ListView list = (ListView) cell;
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) box.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		list.setSelection(list.getAdapter().getCount() - 1);
		until(() -> org.robolectric.shadows.ShadowToast.showedToast(box.getString(R.string.s_no_available_network)));
		// back online, the end reached again brings the rest
		shadowOf(cm).setActiveNetworkInfo(network);
		until(() -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			View last = MainPagesTest.find(list, 0, "Lantern 55");
			return last != null && last.getGlobalVisibleRect(new android.graphics.Rect());
		});
		friends.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void sayHelloFromAFriendsRowInMineFriendsIsKeptForThatFriend() throws Exception
	{
		// Mine -> Friends -> Ann's row's menu -> Say hello: the words in the drawn field, OK
		herRowsMenuTaps(R.string.str_useinfo_sayhello);
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) SocialScreensTest.drawnWhole(editor.findViewById(R.id.ed_text_newfolder_name))).setText("Hello Ann");
		SocialScreensTest.drawnWhole(editor.findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		// the server keeps it for her, from Demo
		String annToken = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac").getToken();
		String hers = answer("method=auth.getMsgUserlist&token=" + java.net.URLEncoder.encode(annToken, "UTF-8"));
		assertTrue(hers, hers.contains("<nickname>Demo</nickname>") && hers.contains("<msgContent>Hello Ann</msgContent>"));
		friends.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void sayHelloOnAUsersPageShowsOneFieldWhoseWordsTheServerKeepsForThatUser() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her picture: her page -> Say hello
		searchAnnFromMineFriends();
		ActivityController<Activity_UserInfo> page = herPage(found, search, box.getString(R.string.str_useinfo_addfriend));
		MainPagesTest.drawn(page.get().findViewById(R.id.rl_sayhello)).performClick();
		android.app.Dialog editor = ShadowDialog.getLatestDialog();
		MainPagesTest.await(editor.getWindow().getDecorView(), 0, box.getString(R.string.str_useinfo_sayhello));
		// one field is drawn: the words typed in it, OK
		EditText field = null;
		for (int id : new int[] { R.id.ed_text_newfolder_name, R.id.ed_text_brief_description })
			if (editor.findViewById(id).isShown())
			{
				assertEquals(null, field);
				field = (EditText) SocialScreensTest.drawnWhole(editor.findViewById(id));
			}
		field.setText("Hello Ann");
		SocialScreensTest.drawnWhole(editor.findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		String annToken = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac").getToken();
		String hers = answer("method=auth.getMsgUserlist&token=" + java.net.URLEncoder.encode(annToken, "UTF-8"));
		assertTrue(hers, hers.contains("<nickname>Demo</nickname>") && hers.contains("<msgContent>Hello Ann</msgContent>"));
		page.pause().stop().destroy();
		search.stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void sayHelloFromAFriendSearchRowShowsOneFieldAndTwoHellosReachThatUser() throws Exception
	{
		// signed in: Mine -> Friends -> search -> "Ann" -> her row's menu -> Say hello, twice; OK with no words first
		searchAnnFromMineFriends();
		for (String words : new String[] { "Hello Ann", "Hello again" })
		{
			MainPagesTest.finger(found.getChildAt(0).findViewById(R.id.iv_item_more));
			View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			MainPagesTest.finger(MainPagesTest.await(menu, 0, box.getString(R.string.str_useinfo_sayhello)));
			android.app.Dialog editor = ShadowDialog.getLatestDialog();
			EditText first = editor.findViewById(R.id.ed_text_newfolder_name), second = editor.findViewById(R.id.ed_text_brief_description);
			assertTrue(first.isShown() != second.isShown()); // one field drawn
			EditText field = first.isShown() ? first : second;
			if (words.equals("Hello Ann"))
			{
				field.setText("");
				MainPagesTest.finger(editor.findViewById(R.id.btn_left));
				until(() -> org.robolectric.shadows.ShadowToast.showedToast(box.getString(R.string.review_submit_empty)));
			}
			field.setText(words);
			MainPagesTest.finger(editor.findViewById(R.id.btn_left));
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		}
		// both are kept for her, from demo
		String annToken = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac").getToken();
		String hers = answer("method=auth.getMessagelist&userId=" + Config.getCurrentUser().getUserId() + "&token=" + java.net.URLEncoder.encode(annToken, "UTF-8"));
		assertTrue(hers, hers.contains("<totalcount>2</totalcount>") && hers.contains(">Hello Ann<") && hers.contains(">Hello again<"));
		search.pause().stop().destroy();
		friends.stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFollowedFriendsRowInMineFriendsOffersRemoveWhoseTapUnfollowsThem() throws Exception
	{
		// Ann follows demo too: Mine -> Friends -> her row, with the both-ways picture; its menu's Remove friend, confirmed
		String demoToken = SNSManager.getInstance().getToken();
		SNSManager.getInstance().setToken(new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac").getToken());
		SNSManager.getInstance().addFriend("demo@example.com");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		SNSManager.getInstance().setToken(demoToken);
		View row = herRowsMenuTaps(R.string.str_useinfo_cancelfriend);
		MainPagesTest.drawn(row.findViewById(R.id.iv_state));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		SocialScreensTest.drawnWhole(confirm.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELFRIEND_COMPLETE).getResult());
		// the server no longer lists her among demo's friends
		String his = answer("method=relation.getRelationlist&type=1&token=" + java.net.URLEncoder.encode(SNSManager.getInstance().getToken(), "UTF-8"));
		assertTrue(his, his.contains("<totalcount>0</totalcount>"));
		friends.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}
}
