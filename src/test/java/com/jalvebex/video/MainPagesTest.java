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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.PlayerParser;
import com.jalvebex.video.player.VideoPlayer;
import com.jalvebex.video.ui.Activity_AlbumVideoSummary;
import com.jalvebex.video.ui.Activity_DynamicDetail;
import com.jalvebex.video.ui.Activity_Favorite;
import com.jalvebex.video.ui.Activity_FavoriteDetail;
import com.jalvebex.video.ui.Activity_FriendDynamic;
import com.jalvebex.video.ui.Activity_History;
import com.jalvebex.video.ui.Activity_KasChannel;
import com.jalvebex.video.ui.Activity_NewSearch;
import com.jalvebex.video.ui.Activity_UserLogin;
import com.jalvebex.video.ui.ChannelTopicsTest;
import com.jalvebex.video.ui.Activity_UserRegister;
import com.jalvebex.video.ui.Activity_Online;
import com.jalvebex.video.ui.Activity_OnlineAlbum;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.ui.Activity_Setting;
import com.jalvebex.video.ui.Activity_SubcribeChannel;
import com.jalvebex.video.ui.Activity_TopicDetail;
import com.jalvebex.video.ui.TopicPlayersTest;
import com.jalvebex.video.widget.KasGridView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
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
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** Idles the main looper until a view with the id (0: any) shows the text (or 10 s pass); returns that view. */
	public static View await(Activity activity, int id, String text) throws InterruptedException
	{
		return await(activity.getWindow().getDecorView(), id, text);
	}

	/** The same within the view. */
	public static View await(View in, int id, String text) throws InterruptedException
	{
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end;)
		{
			shadowOf(Looper.getMainLooper()).idle();
			View found = find(in, id, text);
			if (found != null)
				return found;
			Thread.sleep(50);
		}
		List<String> texts = new ArrayList<String>();
		texts(in, texts);
		throw new AssertionError(text + " not shown; shown: " + texts);
	}

	public static View find(View view, int id, String text)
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

	/** Idles the main looper until the view is drawn whole inside the window (5 s at most); returns it. */
	public static View drawn(View v) throws InterruptedException
	{
		android.graphics.Rect shown = new android.graphics.Rect();
		for (long end = System.nanoTime() + 5_000_000_000L; System.nanoTime() < end && !whole(v, shown); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(v + " not drawn whole: " + shown, whole(v, shown));
		return v;
	}

	private static boolean whole(View v, android.graphics.Rect shown)
	{
		return v.getGlobalVisibleRect(shown) && shown.width() == v.getWidth() && shown.height() == v.getHeight();
	}

	/** Taps the grid or list cell that holds the view, as a finger does. */
	public static void tapCell(View inCell)
	{
		View cell = inCell;
		while (!(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		AdapterView<?> list = (AdapterView<?>) cell.getParent();
		int position = list.getPositionForView(cell);
		list.performItemClick(cell, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view drawn whole as a finger does, down and up at its middle through its window (an activity's, a dialog's, a popup's). */
	public static void finger(View v) throws InterruptedException
	{
		finger(v, v.getWidth() / 2f, v.getHeight() / 2f);
	}

	/** The same at x, y within the view. */
	public static void finger(View v, float x, float y) throws InterruptedException
	{
		int[] at = new int[2];
		drawn(v).getLocationInWindow(at);
		assertTrue(v + " hidden", v.isShown());
		long t = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP })
			v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 * action, action, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** The same where the words' character at offset is drawn (found through their Layout). */
	static void finger(TextView words, int offset) throws InterruptedException
	{
		android.text.Layout layout = words.getLayout();
		int row = layout.getLineForOffset(offset);
		finger(words, words.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset), words.getTotalPaddingTop() + (layout.getLineTop(row) + layout.getLineBottom(row)) / 2f);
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
		ActivityController<Activity_OnlineAlbum> page = Robolectric.buildActivity(Activity_OnlineAlbum.class, opened).setup();
		await(page.get(), 0, "Source site: youku tudou \nA ferry captain's last crossing before the harbour closes.");
		page.pause().stop().destroy(); // left, so that it takes no later test's messages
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
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void minesDownloadsAndTheSettingsDrawTheirTitlesButtonsAndRowsOnAPhone() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		await(box, 0, "Downloads");
		box.findViewById(box.getResources().getIdentifier("ll_header_1", "id", box.getPackageName())).performClick();
		Activity inbox = Robolectric.buildActivity(com.jalvebex.video.ui.Activity_InBox.class, shadowOf(box).getNextStartedActivity()).setup().get();
		// the title with its menu, the download folder with its button, and the empty list's word
		for (int id : new int[] { R.id.tv_title, R.id.btn_title_right, R.id.tv_description, R.id.tv_empty })
			drawn(inbox.findViewById(id));
		drawn(inbox.findViewById(R.id.btn_edit_path)).performClick();
		assertEquals(com.jalvebex.video.ui.Activity_Scan.class.getName(), shadowOf(inbox).getNextStartedActivity().getComponent().getClassName());
		// the side menu's settings: the rows that open a choice show their arrow
		tapCell(await(box, 0, box.getString(R.string.str_menu_play_setting)));
		Activity setting = Robolectric.buildActivity(Activity_Setting.class, shadowOf(box).getNextStartedActivity()).setup().get();
		ListView rows = (ListView) setting.findViewById(R.id.setting_list);
		drawn(rows.getChildAt(1).findViewById(R.id.tv_setting));
		drawn(rows.getChildAt(1).findViewById(R.id.arrow_setting));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theSideMenusExitEndsTheApp() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		tapCell(drawn(await(box, 0, box.getString(R.string.str_exit))));
		assertTrue(box.isFinishing());
		assertEquals(null, shadowOf(box).getNextStartedActivity()); // no share chooser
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

	private static final String WORDS = "Lovely crossing at dusk, the gulls low over the quay and the ferry's lights coming on one by one";

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void friendUpdatesListAFriendsCommentAndFavouriteARowOpensItsLineAndItsLinkItsAlbum() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		UserManager rita = users.register("rita@example.com", "secret99", "RitaLive", "key", "c", "ch");
		UserManager demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		SNSManager.getInstance().setToken(rita.getToken());
		SNSManager.getInstance().addComment("1001", "1", WORDS, 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().addFavorite(2002, "2", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addFriend(String.valueOf(rita.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		// Mine's "Friend updates" cell
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		await(box, 0, "History");
		box.getWindow().getDecorView().findViewWithTag(Integer.valueOf(7)).performClick();
		Activity_FriendDynamic page = Robolectric.buildActivity(Activity_FriendDynamic.class, shadowOf(box).getNextStartedActivity()).setup().get();
		List<String> shown = new ArrayList<String>();
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !shown.contains("RitaLive"); Thread.sleep(20))
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			shown.clear();
			texts(page.getWindow().getDecorView(), shown);
		}
		assertTrue(shown.toString(), shown.toString().contains(WORDS + "【Harbour Lights】"));
		assertTrue(shown.toString(), shown.toString().contains(page.getString(R.string.str_dy_favor) + "【Harbour Police】"));
		TextView line = (TextView) find(page.getWindow().getDecorView(), R.id.tv_dynamic_content, "1" + WORDS + "【Harbour Lights】");
		// its video's picture drawn (the album's colour); a finger on it plays the album
		com.jalvebex.video.ui.OnlineScreensTest.drawsPicture(line, R.id.thumbnail, 0xe67e22);
		com.jalvebex.video.ui.ShotRowsTest.dragUp(line);
		finger(((View) line.getParent()).findViewById(R.id.thumbnail));
		Intent played = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), played == null ? "nothing started" : played.getComponent().getClassName());
		assertEquals("kasvideo://itemtype=1&albumid=1001&videoindex=0", played.getDataString());
		// a finger on the middle of the comment's words (its second of three lines; the link ends the third) opens its line
		finger(line);
		Intent opened = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_DynamicDetail.class.getName(), opened == null ? "nothing started" : opened.getComponent().getClassName());
		assertEquals("2", opened.getStringExtra("com.jalvebex.video.itemtype")); // a comment's line
		// the line's page: its video's picture drawn, a finger on it opens its album's page (1001, not the line)
		ActivityController<Activity_DynamicDetail> linePage = Robolectric.buildActivity(Activity_DynamicDetail.class, opened).setup();
		View head = await(linePage.get(), R.id.tv_dynamic_name, "RitaLive");
		com.jalvebex.video.ui.OnlineScreensTest.drawsPicture(head, R.id.thumbnail, 0xe67e22);
		finger(((View) head.getParent()).findViewById(R.id.thumbnail));
		Intent album = shadowOf(linePage.get()).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), album == null ? "nothing started" : album.getComponent().getClassName());
		assertEquals("1001", album.getStringExtra("com.jalvebex.video.itemid"));
		// a finger where the link's "Harbour" is drawn opens the album
		int link = line.getText().toString().indexOf("Harbour Lights") + 3;
		finger(line, link);
		opened = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened == null ? "nothing started" : opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
		assertEquals(null, shadowOf(page).getNextStartedActivity()); // and not the line too
		// on the line's page, a finger where its link's "Harbour" is drawn opens the album too
		Activity_DynamicDetail detail = linePage.get();
		finger((TextView) drawn(await(detail, R.id.tv_dynamic_content, "1" + WORDS + "【Harbour Lights】")), link);
		opened = shadowOf(detail).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened == null ? "nothing started" : opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
	}

	/** Fills the register screen in for a new user (password secret99) and waits until it closes. */
	public static void registerOnTheScreen(String mail, String nickname) throws Exception
	{
		Activity_UserRegister register = Robolectric.buildActivity(Activity_UserRegister.class).setup().get();
		((EditText) register.findViewById(R.id.um_username)).setText(mail);
		((EditText) register.findViewById(R.id.um_nickname)).setText(nickname);
		((EditText) register.findViewById(R.id.um_password)).setText("secret99");
		((EditText) register.findViewById(R.id.um_password_confirm)).setText("secret99");
		((CheckBox) register.findViewById(R.id.um_register_box)).setChecked(true);
		register.findViewById(R.id.um_ok_btn).performClick();
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !register.isFinishing(); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	@Test
	public void aUserJustRegisteredAddsAFriendFoundByTheSearchsFriendsTab() throws Exception
	{
		VideoBoxApp.mbInited = true;
		registerOnTheScreen("rita@example.com", "RitaLive");
		// a category of the Classify page, its search button, then the search's friends tab
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		tapCell(await(box, 0, "Series"));
		Activity_Online online = Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup().get();
		online.findViewById(R.id.btn_title_right).performClick();
		Activity_NewSearch search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup().get();
		search.findViewById(R.id.search_friend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View tab = search.getSupportFragmentManager().findFragmentById(R.id.fr_content).getView();
		((EditText) tab.findViewById(R.id.et_search_friend)).setText("Demo");
		tab.findViewById(R.id.btn_search_friend).performClick();
		server.await(IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) tab.findViewById(R.id.list);
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_item_more).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		menu.performItemClick(null, 0, 0); // "Add friend"
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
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
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theClassifyPagesBusiestChannelsShowTheirNamesWhole() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		// the block's list is as tall as View_Classify counts its head and the two channels under it
		for (String channel : new String[] { "Film Talk", "Kids Corner", "Series Club" })
			drawn(await(box, R.id.tv_channel, channel));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theUpdatesPageAsksASignedOutUserToSignInAtOnce() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_dynamic).performClick();
		await(box, R.id.btn_update, box.getString(R.string.my_subscribe_update_title));
		await(box, R.id.btn_dynamic, box.getString(R.string.my_friend_dynamic_title));
		View prompt = await(box, R.id.tv_empty, box.getString(R.string.my_follow_no_login));
		// the picture drawn over the prompt opens the sign-in screen
		ChannelTopicsTest.whole(((View) prompt.getParent()).findViewById(R.id.iv_empty)).performClick();
		assertEquals(Activity_UserLogin.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSignInFromTheUpdatesPagesPictureListsAFriendsLineThereWhoseMenuLikesAndAnswersIt() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		UserManager rita = users.register("rita@example.com", "secret99", "RitaLive", "key", "c", "ch");
		SNSManager.getInstance().setToken(rita.getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().setToken(users.login("demo@example.com", "demo123", "key", "imei", "mac").getToken());
		SNSManager.getInstance().addFriend(String.valueOf(rita.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		// the guide already seen, as after the first start
		SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT, com.jalvebex.video.utils.KasUtil.getVersionName(RuntimeEnvironment.getApplication()));
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		// Mine first: its page stays made, hidden, under the Updates tab
		box.findViewById(R.id.rl_home_mykascend).performClick();
		box.findViewById(R.id.rl_home_dynamic).performClick();
		box.findViewById(R.id.rl_dynamic).performClick();
		View prompt = await(box, R.id.tv_empty, box.getString(R.string.my_follow_no_login));
		ChannelTopicsTest.whole(((View) prompt.getParent()).findViewById(R.id.iv_empty)).performClick();
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(box).getNextStartedActivity()).setup();
		((EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end && !login.get().isFinishing(); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		login.pause().stop().destroy();
		// the page under it lists the friend's line at once
		View name = drawn(await(box, 0, "RitaLive"));
		View line = (View) name.getParent();
		// a finger on it: its menu's Like is counted by the server and on the row
		finger(name);
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		finger((View) await(menu, R.id.tv_name, box.getString(R.string.STR_GOOD)).getParent());
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		drawn(await(line, R.id.tv_good, "1"));
		// a second Like: the server refuses it, and only that is said
		finger(name);
		finger((View) await(menu, R.id.tv_name, box.getString(R.string.STR_GOOD)).getParent());
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getCode());
		assertTrue(ShadowToast.showedToast(box.getString(R.string.STR_VOTED)));
		assertTrue(!ShadowToast.showedToast(box.getString(R.string.s_network_busy)));
		// its Reply opens the box, starting with her name, and the server stores the reply: her line's page lists it
		finger(name);
		finger((View) await(menu, R.id.tv_name, box.getString(R.string.STR_REPLY)).getParent());
		EditText reply = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name);
		assertEquals(box.getString(R.string.STR_REPLY) + "RitaLive:", reply.getText().toString());
		reply.append(" so it was");
		finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		Intent page = new Intent(box, Activity_DynamicDetail.class).putExtra("com.jalvebex.video.itemid", "1").putExtra("com.jalvebex.video.itemtype", "2");
		drawn(await(Robolectric.buildActivity(Activity_DynamicDetail.class, page).setup().get(), 0, box.getString(R.string.STR_REPLY) + "RitaLive: so it was"));
	}

	/** The Mine page's Channels entry: the list of the channels the user follows. */
	public static Activity_SubcribeChannel openMineChannels(VideoBox box) throws InterruptedException
	{
		box.findViewById(R.id.rl_home_mykascend).performClick();
		await(box, 0, "History");
		View channels = box.getWindow().getDecorView().findViewWithTag(Integer.valueOf(6));
		channels.performClick();
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_SubcribeChannel.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(Activity_SubcribeChannel.class, opened).setup().get();
	}

	@Test
	public void mineChannelsOfAUserWhoFollowsNoneSaysSo() throws Exception
	{
		TopicPlayersTest.signInDemo();
		Activity_SubcribeChannel list = openMineChannels(Robolectric.buildActivity(VideoBox.class).setup().get());
		await(list, R.id.tv_empty, "Nothing here yet");
		assertEquals(list.getString(R.string.str_subscribe_already), ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void mineShowsTheChannelTheUserRunsAndItOpensFromThere() throws Exception
	{
		TopicPlayersTest.signInDemo();
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		View title = await(box, R.id.tv_channeltitle, "Film Talk");
		assertTrue(title.getGlobalVisibleRect(new android.graphics.Rect()));
		((View) title.getParent()).performClick();
		Intent opened = shadowOf(box).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), opened.getComponent().getClassName());
		ActivityController<Activity_KasChannel> channel = Robolectric.buildActivity(Activity_KasChannel.class, opened).setup();
		await(channel.get(), R.id.tv_topic_title, "Film Talk");
		channel.pause().stop().destroy(); // left, so that it takes no later test's messages
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // words measured as drawn
	public void minesMessagesCellWithTheServersCountIsDrawnAtItsRowAndOpensTheMessages() throws Exception
	{
		TopicPlayersTest.signInDemo(); // demo runs Film Talk, and the seed's two notices are new to them
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		View channel = (View) await(box, R.id.tv_channeltitle, "Film Talk").getParent();
		View messages = box.findViewById(R.id.ll_header_4);
		drawn(await(messages, android.R.id.icon, "2"));
		// the cell whole above the tab bar, at the top of its row, and above the channel's row
		int[] cell = new int[2], row = new int[2];
		drawn(messages).getLocationInWindow(cell);
		channel.getLocationInWindow(row);
		assertEquals(0, messages.getTop());
		assertTrue(cell[1] + " + 90 under " + row[1], cell[1] + messages.getHeight() <= row[1]);
		messages.performClick();
		assertEquals(com.jalvebex.video.ui.Activity_Message.class.getName(), shadowOf(box).getNextStartedActivity().getComponent().getClassName());
	}

	/** Signs demo in, favours the albums (the last is the newest), starts the app and opens Mine; returns its list. */
	private View mineWithFavourites(int... albums) throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		// Mine shows its stored list while it has one: an earlier test's goes
		DBManager_UserProfile.getInstance().clearTable(DBManager_UserProfile.getUpdateItemTableName(String.valueOf(demo.getUserId())));
		for (int album : albums)
		{
			SNSManager.getInstance().addFavorite(album, "1", null);
			assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		}
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		return box.findViewById(R.id.dynamic_list);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "h1000dp") // a screen tall enough for both rows under the tiles
	public void mineListsTheUsersFavouritesAndAFilmsRowOpensItsAlbumPage() throws Exception
	{
		View list = mineWithFavourites(2001, 1001);
		await(list, 0, "Garden Street");
		// the film's row is an album's: its description shows
		assertTrue(await(list, R.id.tv_desc, "A ferry captain's last crossing before the harbour closes.").isShown());
		tapCell(await(list, 0, "Harbour Lights"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSignInFromMineShowsTheUsersNameAndList() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		DBManager_UserProfile.getInstance().clearTable(DBManager_UserProfile.getUpdateItemTableName(String.valueOf(demo.getUserId())));
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		box.findViewById(R.id.btn_login).performClick();
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(box).getNextStartedActivity()).setup();
		((EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end && !login.get().isFinishing(); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		login.pause().stop().destroy();
		// Mine, under it again, shows the user's name and their list
		assertTrue(await(box, R.id.tv_name, "Demo").getGlobalVisibleRect(new android.graphics.Rect()));
		assertTrue(await(box.findViewById(R.id.dynamic_list), 0, "Harbour Lights").getGlobalVisibleRect(new android.graphics.Rect()));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void mineHistoryFriendUpdatesAndAFavoritesFolderDrawWhatAUserTaps() throws Exception
	{
		VideoBox box = (VideoBox) mineWithFavourites().getContext(); // no updates yet: Friend updates' empty page
		await(box, 0, "History");
		box.findViewById(R.id.ll_header_2).performClick();
		Activity_History history = Robolectric.buildActivity(Activity_History.class, shadowOf(box).getNextStartedActivity()).setup().get();
		assertEquals("Edit", ((TextView) drawn(history.findViewById(R.id.btn_mutiple))).getText().toString());
		box.findViewById(R.id.ll_header_7).performClick();
		ActivityController<Activity_FriendDynamic> updates = Robolectric.buildActivity(Activity_FriendDynamic.class, shadowOf(box).getNextStartedActivity()).setup();
		drawn(await(updates.get(), R.id.ab_align_right, box.getString(R.string.my_self_dynamic_title)));
		updates.pause().stop().destroy(); // left, so that it takes no later message
		// Favorites, a video in it, from the app started again: the folder's row opens its page, whose tab carries its word
		box = (VideoBox) mineWithFavourites(1001).getContext();
		box.findViewById(R.id.ll_header_0).performClick();
		ActivityController<Activity_Favorite> folders = Robolectric.buildActivity(Activity_Favorite.class, shadowOf(box).getNextStartedActivity()).setup();
		tapCell(await(folders.get(), R.id.tv_count, "Videos: 1"));
		ActivityController<Activity_FavoriteDetail> folder = Robolectric.buildActivity(Activity_FavoriteDetail.class, shadowOf(folders.get()).getNextStartedActivity()).setup();
		drawn(await(folder.get(), R.id.rb_video, "Videos"));
		folder.pause().stop().destroy();
		folders.pause().stop().destroy();
	}

	@Test
	public void aSeriesRowOnMineOpensItsSeriesPageThatShowsTheSeriesAndPlaysItsFirstEpisode() throws Exception
	{
		tapCell(await(mineWithFavourites(2001), 0, "Garden Street"));
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Activity_AlbumVideoSummary.class.getName(), opened.getComponent().getClassName());
		ActivityController<Activity_AlbumVideoSummary> series = Robolectric.buildActivity(Activity_AlbumVideoSummary.class, opened).setup();
		Activity_AlbumVideoSummary page = series.get();
		// the server's series: its description, and its title in the details
		await(page, 0, "Source site: youku \nNeighbours on one street through four seasons.").performClick();
		List<String> details = new ArrayList<String>();
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), details);
		assertTrue(details.toString(), details.toString().contains("Garden Street"));
		ShadowDialog.getLatestDialog().dismiss();

		page.findViewById(R.id.btn_play).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		server.got.clear();
		ActivityController<VideoPlayer> player = Robolectric.buildActivity(VideoPlayer.class, play).setup();
		IMsg got = server.await(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO);
		assertEquals(0, got.getExtra());
		// the first of its 12 episodes, with its address on the server
		assertEquals("Garden Street 1", ((PlayerParser.ParserNode) got.getData()).videoNode.mstrTitle);
		assertTrue(((PlayerParser.ParserNode) got.getData()).videoNode.mstrWebUri.endsWith("/videobox/files/sample.txt"));
		player.pause().stop().destroy();
		PlayEngineMgr.destroy();
		series.pause().stop().destroy(); // left, so that it takes no later test's messages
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
