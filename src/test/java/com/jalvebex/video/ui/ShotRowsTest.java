package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

/** A user's shot list row and the shot's picture rows, as the user page's shot row opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShotRowsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@After
	public void signOut()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
		SharedPreference_Manager.getInstance().setSinaWeiboBond(false); // a new install for the next test
	}

	@Test
	public void userShotRowShowsAuthorAndPictureAndDetailOffersItsVideo() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Config.saveUserManager(new UserManagerProvider(Robolectric.setupActivity(Activity.class)).login("demo@example.com", "demo123", "k", "i", "m"));
		LoginManager.getInstance(); // as the app's start makes it
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(Config.getToken());
		Activity list = Robolectric.buildActivity(Activity_CaptureVideo.class,
				new Intent().putExtra("com.jalvebex.video.userid", "10001")).setup().get();
		server.await(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE);
		ListView l = (ListView) list.findViewById(R.id.list);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("Demo", ((TextView) row.findViewById(R.id.tv_dynamic_name)).getText() + "");
		assertEquals("The ferry leaves the harbour", ((TextView) row.findViewById(R.id.tv_dec1)).getText() + "");
		row.findViewById(R.id.rl_shot).performClick();
		Activity detail = Robolectric.buildActivity(Activity_ShotDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView d = (ListView) detail.findViewById(R.id.list);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && d.getCount() == 0; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		// the seed's picture shows album 1001 (item type 1): the info icon is there
		assertEquals(View.VISIBLE, d.getAdapter().getView(0, null, d).findViewById(R.id.iv_info).getVisibility());
	}

	/** Signed in as the account; from the launcher: Harbour Lights, its shot strip, Demo's head there, Demo's page, its shots group. */
	private org.robolectric.android.controller.ActivityController<Activity_CaptureVideo> demosShots(String mail, String password) throws Exception
	{
		Activity page = demosPage(server, mail, password);
		ListView groups = (ListView) page.findViewById(R.id.mykas_list);
		View shots = groups.getAdapter().getView(groups.getCount() - 1, null, groups);
		assertEquals("Shots (1)", ((TextView) shots.findViewById(R.id.tv_group_title)).getText() + "");
		shots.findViewById(R.id.rl_group).performClick();
		org.robolectric.android.controller.ActivityController<Activity_CaptureVideo> list = Robolectric.buildActivity(Activity_CaptureVideo.class, shadowOf(page).getNextStartedActivity()).setup();
		server.await(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	/** Signed in as Demo; from the launcher: Harbour Lights, its shot strip, Demo's head there: Demo's page, with its groups. */
	static Activity demosPage(ServerRule server) throws Exception
	{
		return demosPage(server, "demo@example.com", "demo123");
	}

	/** The same signed in as the account. */
	static Activity demosPage(ServerRule server, String mail, String password) throws Exception
	{
		VideoBoxApp.mbInited = true;
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		Config.saveUserManager(new UserManagerProvider(box).login(mail, password, "k", "i", "m"));
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(Config.getCurrentUser().getUserId()));
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(Config.getToken());
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Harbour Lights"));
		Activity album = Robolectric.buildActivity(Activity_OnlineAlbum.class, shadowOf(box).getNextStartedActivity()).setup().get();
		server.await(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		album.findViewById(R.id.rl_shotvideo_item).performClick();
		Activity strip = Robolectric.buildActivity(Activity_ShotAlbumVideo.class, shadowOf(album).getNextStartedActivity()).setup().get();
		ListView heads = (ListView) strip.findViewById(R.id.list);
		TopicPlayersTest.until(() -> heads.getCount() > 0);
		heads.getAdapter().getView(0, null, heads).findViewById(R.id.iv_avatar).performClick();
		Activity page = Robolectric.buildActivity(Activity_UserInfo.class, shadowOf(strip).getNextStartedActivity()).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		return page;
	}

	/** A finger drags the page up from the view (drawn) past its shot's pictures, through its window, and lets go. */
	public static void dragUp(View from) throws InterruptedException
	{
		int[] at = new int[2];
		com.jalvebex.video.MainPagesTest.drawn(from).getLocationInWindow(at);
		long t = android.os.SystemClock.uptimeMillis();
		for (int y = 0; y <= 400; y += 20)
			from.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, y == 0 ? android.view.MotionEvent.ACTION_DOWN
					: y < 400 ? android.view.MotionEvent.ACTION_MOVE : android.view.MotionEvent.ACTION_UP, at[0] + 100, at[1] - y, 0));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void demosPageListsTheirShotsAndTheRowOpensFerryAtDawn() throws Exception
	{
		Activity list = demosShots("demo@example.com", "demo123").get();
		ListView l = (ListView) list.findViewById(R.id.list);
		View row = l.getAdapter().getView(0, null, l);
		assertTrue(((TextView) row.findViewById(R.id.tv_dynamic_content)).getText().toString().endsWith("Ferry at dawn"));
		// a finger on the row's Like: its count, kept by the list's Refresh
		TopicPlayersTest.until(() -> l.getChildCount() > 0);
		com.jalvebex.video.MainPagesTest.finger(l.getChildAt(0).findViewById(R.id.tv_good));
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(l, R.id.tv_good, "1"));
		com.jalvebex.video.MainPagesTest.finger(list.findViewById(R.id.btn_refresh));
		server.await(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE);
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(l, R.id.tv_good, "1"));
		row.findViewById(R.id.rl_shot).performClick();
		Activity detail = Robolectric.buildActivity(Activity_ShotDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		OnlineScreensTest.await(detail, "Ferry at dawn");
		OnlineScreensTest.await(detail, "Gulls over the deck");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentOnAShotIsCountedOnItsRowAndListedOnItsPage() throws Exception
	{
		new UserManagerProvider(RuntimeEnvironment.getApplication()).register("sam@mail.test", "secret99", "Sam", "key", "c", "ch");
		Activity list = demosShots("sam@mail.test", "secret99").get();
		ListView l = (ListView) list.findViewById(R.id.list);
		l.getAdapter().getView(0, null, l).findViewById(R.id.rl_reply).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name)).setText("What a morning");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getExtra());
		list.findViewById(R.id.btn_refresh).performClick();
		server.await(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE);
		TopicPlayersTest.until(() -> "1".equals(((TextView) l.getAdapter().getView(0, null, l).findViewById(R.id.tv_reply)).getText() + ""));
		// Sam sees the row's arrow, whose own tap still opens its menu and closes it again
		View arrow = l.getChildAt(0).findViewById(R.id.btn_arrow);
		com.jalvebex.video.MainPagesTest.finger(arrow);
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(((Activity_CaptureVideo) list).popupWindow.getContentView(), 0, "Profile"));
		com.jalvebex.video.MainPagesTest.finger(arrow);
		// a finger on the row's text opens the shot's page, which lists the comment
		com.jalvebex.video.MainPagesTest.finger(l.getChildAt(0).findViewById(R.id.tv_dynamic_content));
		org.robolectric.android.controller.ActivityController<Activity_DynamicDetail> shown = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(list).getNextStartedActivity()).setup();
		Activity page = shown.get();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_DYDETAIL_COMPLETE).getArg1());
		dragUp(com.jalvebex.video.MainPagesTest.await(page, R.id.tv_desc, "The ferry leaves the harbour"));
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(page, R.id.tv_review, "What a morning"));
		// Sam's finger on the page's up vote: the shot's count
		com.jalvebex.video.MainPagesTest.finger(page.findViewById(R.id.tv_up));
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(page, R.id.tv_up, "1"));
		// its Forward, then the sheet's Friends' updates: the shot goes to Sam's updates
		com.jalvebex.video.MainPagesTest.finger(page.findViewById(R.id.tv_forward));
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, page.getString(R.string.str_friend_dynamic))));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		TopicPlayersTest.until(() -> page.getString(R.string.STR_SHARE_SUCCEED).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		// its Forward, then the sheet's Sina Weibo, not yet bound: Weibo's grant reaches the page, which shares the shot's link
		com.jalvebex.video.MainPagesTest.finger(page.findViewById(R.id.tv_forward));
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo")));
		UserJobsTest.deliver(shown, shadowOf(page).getNextStartedActivity());
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		assertTrue(com.jalvebex.video.FriendsTest.answer("method=social.getprofilelist&type=3&token=" + java.net.URLEncoder.encode(SNSManager.getInstance().getToken(), "UTF-8"))
				.contains("/videobox/shot/detail.htm?shotid=7001</title>"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the shot's pictures and demo's are real ones
	public void aShotRowDrawsTheGenderAndPictureItsUserGaveTheProfileAndTheShotDeletedFromItsPagesMenuLeavesTheServerAndTheUsersShotList() throws Exception
	{
		// demo's own profile edits: female, a red picture
		TopicCommentsTest.givesFemaleAndARedPicture(new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "k", "i", "m"));
		org.robolectric.android.controller.ActivityController<Activity_CaptureVideo> shots = demosShots("demo@example.com", "demo123");
		Activity list = shots.get();
		ListView l = (ListView) list.findViewById(R.id.list);
		TopicPlayersTest.until(() -> l.getChildCount() > 0);
		OnlineScreensTest.drawsPicture(l.getChildAt(0), R.id.capture_icon1, 0xffeaa7); // Ferry at dawn's first picture
		// the drawn row's female mark after demo's name, and the red picture
		TextView name = (TextView) com.jalvebex.video.MainPagesTest.drawn(l.getChildAt(0).findViewById(R.id.tv_dynamic_name));
		assertEquals(R.drawable.gender_f, shadowOf(name.getCompoundDrawables()[2]).getCreatedFromResId());
		OnlineScreensTest.drawsPicture(name, R.id.iv_avatar, android.graphics.Color.RED);
		com.jalvebex.video.MainPagesTest.finger(l.getChildAt(0).findViewById(R.id.tv_dynamic_content));
		shots.pause();
		org.robolectric.android.controller.ActivityController<Activity_DynamicDetail> shot = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(list).getNextStartedActivity()).setup();
		Activity_DynamicDetail page = shot.get();
		// the page lists its two pictures with their words; a finger on the second opens the pictures at the second
		View first = com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(page, R.id.tv_desc, "The ferry leaves the harbour"));
		OnlineScreensTest.drawsPicture(first, R.id.icon, 0xffeaa7);
		View second = com.jalvebex.video.MainPagesTest.await(page, R.id.tv_desc, "Gulls over the deck");
		dragUp(first);
		com.jalvebex.video.MainPagesTest.finger(second);
		Activity pictures = Robolectric.buildActivity(com.jalvebex.video.ui.capture.ActivityCaptureShow.class, shadowOf(page).getNextStartedActivity()).setup().get();
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(pictures, 0, "Gulls over the deck"));
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(pictures, 0, "Ferry at dawn(2/2)"));
		// its owner's Menu, its Delete, then OK
		com.jalvebex.video.MainPagesTest.finger(page.findViewById(R.id.btn_title_right));
		com.jalvebex.video.MainPagesTest.finger(com.jalvebex.video.MainPagesTest.await(page.popupWindow.getContentView(), 0, "Delete"));
		com.jalvebex.video.MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELSHOT_COMPLETE).getExtra());
		TopicPlayersTest.until(page::isFinishing);
		shot.pause();
		shots.resume();
		shot.stop().destroy();
		// back on the list, its Refresh: the server has no shot of Demo's left
		com.jalvebex.video.MainPagesTest.finger(list.findViewById(R.id.btn_refresh));
		com.jalvebex.video.MainPagesTest.drawn(OnlineScreensTest.await(list, list.getString(R.string.str_no_shot)));
		assertEquals(0, l.getChildCount());
		shots.pause().stop().destroy();
	}
}
