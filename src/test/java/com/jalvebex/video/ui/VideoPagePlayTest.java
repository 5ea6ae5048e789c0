package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.openCategoryPage;
import static com.jalvebex.video.ui.TopicPlayersTest.find;
import static com.jalvebex.video.ui.TopicPlayersTest.playsIn;
import static com.jalvebex.video.ui.TopicPlayersTest.signInDemo;
import static com.jalvebex.video.ui.TopicPlayersTest.touch;
import static com.jalvebex.video.ui.TopicPlayersTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.player.FullScreenCommentTest;
import com.jalvebex.video.player.FullScreenPlayer;
import com.jalvebex.video.sns.SNS_GetVideoPlayURL;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.barrage.Barrage;

/** The video page a search result opens (Activity_OnlineVideoSummery): its row and full-screen players, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class VideoPagePlayTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private ActivityController<Activity_OnlineVideoSummery> videoPage;

	@Before
	public void init()
	{
		VideoBoxApp.mbInited = true;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:8888/videobox/files/sample.txt"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@After
	public void stop()
	{
		if (videoPage != null && !videoPage.get().isDestroyed())
			videoPage.pause().stop().destroy(); // it takes no more messages (a share's answer) in the next test
		VideoBoxApp.mbInited = false;
		com.jalvebex.utils.Config.setCurrentUser(null);
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setSinaWeiboBond(false); // a new install for the next test
		PlayEngineMgr.destroy();
	}

	/** Movies, search "harbour" from the launcher's main screen: the search screen, its results listed. */
	private ActivityController<Activity_NewSearch> harbourSearch() throws Exception
	{
		ActivityController<Activity_Online> category = openCategoryPage("Movies");
		Activity_Online online = category.get();
		online.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		online.findViewById(R.id.btn_title_right).performClick();
		category.pause(); // as the search screen covers it: it takes no more messages
		ActivityController<Activity_NewSearch> results = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online).getNextStartedActivity()).setup();
		Activity_NewSearch search = results.get();
		((AutoCompleteTextView) search.findViewById(R.id.search_edit)).setText("harbour");
		search.findViewById(R.id.search_button).performClick();
		ListView list = (ListView) search.findViewById(R.id.list);
		until(() -> list.getAdapter().getCount() > 0);
		return results;
	}

	/** Movies, search "harbour" and its first result from the launcher's main screen: the video page of Harbour Lights, loaded. */
	private Activity harbourLightsFromTheSearch() throws Exception
	{
		ActivityController<Activity_NewSearch> results = harbourSearch();
		shadowOf((ListView) results.get().findViewById(R.id.list)).performItemClick(0);
		results.pause(); // as the video page covers it: it takes no more messages
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		videoPage = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, opened).setup();
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		return videoPage.get();
	}

	/** Taps the floating barrage button, the window that the playing row player adds last; waits until the barrage input shows on the page. */
	static EditText openTheBarrageInput(Activity page) throws Exception
	{
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(page.getSystemService(Context.WINDOW_SERVICE))).getViews();
		touch(windows.get(windows.size() - 1));
		until(() -> page.findViewById(R.id.et_barrageinput) != null && page.findViewById(R.id.et_barrageinput).getGlobalVisibleRect(new Rect()));
		return (EditText) page.findViewById(R.id.et_barrageinput);
	}

	@Test
	public void aSearchResultsVideoPagePlaysItsVideoInTheRowThenFullScreen() throws Exception
	{
		signInDemo();
		Activity page = harbourLightsFromTheSearch();
		View row = page.findViewById(R.id.rl_topic_detail);
		row.findViewById(R.id.iv_click_play).performClick();
		playsIn(page, row);
		// a barrage typed in the input that the floating button opens, then sent, flies over the row's video
		openTheBarrageInput(page).setText("Gulls over the pier");
		page.findViewById(R.id.tv_send).performClick();
		until(() -> FullScreenCommentTest.shown(find(row, Barrage.class)).contains("Gulls over the pier"));
		page.findViewById(R.id.tv_cancel).performClick();
		touch(row.findViewById(R.id.iv_full_screen));
		playsIn(page, find(page.findViewById(R.id.rl_topic_detail), FullScreenPlayer.class));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSearchResultsVideoPageDrawsItsTitleBarAndItsCommentBar() throws Exception
	{
		Activity page = harbourLightsFromTheSearch();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SocialScreensTest.drawnWhole(page.findViewById(R.id.iv_back));
		assertEquals("Harbour Lights", ((TextView) SocialScreensTest.drawnWhole(page.findViewById(R.id.tv_video_title))).getText().toString());
		for (int id : new int[] { R.id.et_comment, R.id.btn_collect, R.id.btn_share, R.id.btn_download })
			SocialScreensTest.drawnWhole(page.findViewById(id));
	}

	@Test
	public void aSearchResultsVideoPageShowsItsTitleDescriptionAndChannel() throws Exception
	{
		// another viewer's player asked for the video's play address once
		SNS_GetVideoPlayURL.requestPlayUrl("1001", "1", "1001", null, "1001");
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		KasUtil.openVideo(from, "1001", "0");
		Activity page = (videoPage = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, shadowOf(from).getNextStartedActivity()).setup()).get();
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		TextView title = (TextView) page.findViewById(R.id.tv_video_title);
		TextView desc = (TextView) page.findViewById(R.id.tv_video_desc);
		assertEquals("Harbour Lights", title.getText().toString());
		assertTrue(title.isShown());
		assertEquals("A ferry captain's last crossing before the harbour closes.", desc.getText().toString());
		assertTrue(desc.isShown());
		// the channel whose topic holds the video
		TextView channel = (TextView) page.findViewById(R.id.rl_topic_detail).findViewById(R.id.tv_channel);
		assertEquals("Film Talk", channel.getText().toString());
		assertTrue(channel.isShown());
		TextView plays = (TextView) page.findViewById(R.id.rl_topic_detail).findViewById(R.id.tv_count);
		assertEquals(page.getString(R.string.dymanic_subscribe_play_n, "1"), plays.getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anEmailUsersWeiboShareAuthorizesAndGoesOnFromTheSameVideoPage() throws Exception
	{
		UserJobsTest.signInDemo();
		Activity page = harbourLightsFromTheSearch();
		View share = page.findViewById(R.id.btn_share);
		Rect drawn = new Rect();
		until(() -> share.getGlobalVisibleRect(drawn) && drawn.height() > 0 && drawn.height() == share.getHeight());
		share.performClick();
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo"));
		// Weibo's answer starts the asking page's class: Android hands it to the page on top when that is single-top
		Intent back = shadowOf(page).getNextStartedActivity();
		UserJobsTest.deliver(videoPage, back);
		// the page binds the account to the user, then its editor sends the video's share
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		videoPage.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anEmailUsersSinaShareOfASearchRowGoesOnOnTheSearchScreenAfterTheGrant() throws Exception
	{
		UserJobsTest.signInDemo();
		ActivityController<Activity_NewSearch> results = harbourSearch();
		shareFirstRowToSina(results);
		// Weibo's answer starts the asking screen's class: Android hands it to the screen on top when that is single-top
		Intent back = shadowOf(results.get()).getNextStartedActivity();
		UserJobsTest.deliver(results, back);
		// the screen binds the account to the user, then its editor sends the row's share
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		results.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anEmailUsersSinaShareOfASearchRowWithAnEndedGrantGoesOnOnTheSearchScreenAfterANewGrant() throws Exception
	{
		UserJobsTest.signInDemo();
		// demo bound Sina Weibo with a grant that has since ended
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setSinaAuth(new String[] { "7", "ended", "1000" }, null);
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setSinaWeiboBond(true);
		assertEquals("0", new UserManagerProvider(RuntimeEnvironment.getApplication()).bondWeibo(SNSManager.getInstance().getToken(), 1, "7", "ended", "1000", "key"));
		ActivityController<Activity_NewSearch> results = harbourSearch();
		// the drawn row's Sina Weibo share: its editor's share is refused, the grant has ended, and Weibo is asked again
		shareFirstRowToSina(results);
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(6106, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		// the new grant's answer reaches the same search screen, which sends it (updatesnsaccess), then its editor the row's share
		until(() -> shadowOf(results.get()).peekNextStartedActivity() != null);
		Intent back = shadowOf(results.get()).getNextStartedActivity();
		assertEquals(Activity_NewSearch.class.getName(), back.getComponent().getClassName());
		results.newIntent(back);
		until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
		results.pause().stop().destroy();
	}

	/** The search screen's first row, once drawn: its long press, its menu's Share, then the sheet's Sina Weibo. */
	private static void shareFirstRowToSina(ActivityController<Activity_NewSearch> results) throws Exception
	{
		ListView list = (ListView) results.get().findViewById(R.id.list);
		until(() -> list.getChildCount() > 0 && list.getChildAt(0).getGlobalVisibleRect(new Rect()));
		list.getChildAt(0).performLongClick();
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, results.get().getString(R.string.popmenu_liveshare)));
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo"));
	}

	/** Whether a row of the list other than the hot comment's shows the text as its content on the screen. */
	static boolean rowShows(ListView list, String text, View hot)
	{
		for (int i = 0; i < list.getChildCount(); i++)
		{
			TextView content = list.getChildAt(i).findViewById(R.id.tv_content);
			if (content != null && content != hot && content.getText().toString().equals(text) && content.getGlobalVisibleRect(new Rect()))
				return true;
		}
		return false;
	}

	/** Ann comments on Harbour Lights; a user (demo, or signed out) opens its video page and finds her row, its more icon drawn. */
	private View annsRow(boolean demo) throws Exception
	{
		SNSManager.getInstance().setToken(new UserManagerProvider(RuntimeEnvironment.getApplication()).register("ann", "secret99", "Ann", "key", "c", "ch").getToken());
		CommentManager.getInstance().addComment2("1001", "1", "Salt on the windows", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().setToken(null);
		if (demo)
			signInDemo();
		Activity page = harbourLightsFromTheSearch();
		ListView comments = page.findViewById(android.R.id.list);
		until(() -> { comments.scrollListBy(comments.getHeight() / 4); return rowShows(comments, "Salt on the windows", null); });
		View row = (View) OnlineScreensTest.await(page, "Salt on the windows").getParent();
		until(() -> { comments.scrollListBy(-8); return row.findViewById(R.id.iv_more).getGlobalVisibleRect(new Rect()); }); // its more icon, above the text
		return row;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCommentsMenuOnTheVideoPageRepliesToItAfterTheSignInItAsks() throws Exception
	{
		View row = annsRow(false);
		Activity_OnlineVideoSummery page = videoPage.get();
		// its menu's Reply opens the sign-in screen; signed in there, the reply's editor opens on the page, and its reply is sent
		TopicCommentsTest.menu(page, row, R.string.STR_REPLY);
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(page).getNextStartedActivity());
		videoPage.pause();
		login.setup();
		((EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		until(login.get()::isFinishing);
		login.pause();
		videoPage.resume();
		login.stop().destroy();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name);
		assertEquals(page.getString(R.string.STR_REPLY) + "Ann:", text.getText().toString());
		text.append(" and gulls");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getCode());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theHotCommentsMenuOnTheVideoPageRepliesToTheHotComment() throws Exception
	{
		// Ann's comment (the server's line 1), voted up by demo, is the hot one; demo's, newer, is the list's first row
		annsRow(true);
		CommentManager.getInstance().addComment2("1001", "1", "Gulls over the pier", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().dynamicAction("1", "2", "1");
		server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE);
		Activity_OnlineVideoSummery page = (Activity_OnlineVideoSummery) harbourLightsFromTheSearch();
		ListView comments = page.findViewById(android.R.id.list);
		until(() -> comments.findViewWithTag("taghotline0") != null);
		View hot = comments.findViewWithTag("taghotline0");
		until(() -> { comments.scrollListBy(comments.getHeight() / 8); return hot.findViewById(R.id.iv_more).getGlobalVisibleRect(new Rect()); });
		TopicCommentsTest.menu(page, hot, R.string.STR_REPLY);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		EditText text = ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name);
		assertEquals(page.getString(R.string.STR_REPLY) + "Ann:", text.getText().toString());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentIsReportedFromItsMenuOnTheVideoPage() throws Exception
	{
		View row = annsRow(true);
		// demo's menu on Ann's row offers Report; its dialog, drawn, sends the report
		TopicCommentsTest.menu(videoPage.get(), row, R.string.str_report);
		android.app.Dialog report = ShadowDialog.getLatestDialog();
		until(() -> report.findViewById(R.id.btn_left).getGlobalVisibleRect(new Rect()));
		assertEquals(videoPage.get().getString(R.string.str_report), ((TextView) SocialScreensTest.drawnWhole(report.findViewById(R.id.tv_dlg_title))).getText().toString());
		((EditText) report.findViewById(R.id.ed_text_brief_description)).setText("Sells watches");
		SocialScreensTest.drawnWhole(report.findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPORT_COMPLETE).getExtra());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentVotedBadFromItsMenuOnTheVideoPageIsCountedOnce() throws Exception
	{
		View row = annsRow(true);
		// demo's menu on Ann's row: Bad is counted by the server; Bad again is refused, and the page says so
		TopicCommentsTest.menu(videoPage.get(), row, R.string.STR_BAD);
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[1]);
		TopicCommentsTest.menu(videoPage.get(), row, R.string.STR_BAD);
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getCode());
		until(() -> ShadowToast.showedToast(videoPage.get().getString(R.string.STR_VOTED)));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // a phone: the list comes below the title, the comment bar and the 16:9 video row
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // demo's picture is a real one
	public void aCommentVotedUpIsTheVideoPagesHotCommentAndTheHotListDrawsItWithTheGenderAndPictureItsWriterGaveTheProfileAndTakesOneVoteAndOneSameReplyOfEachUser() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		com.jalvebex.usermanager.UserManager demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		SNSManager.getInstance().setToken(demo.getToken());
		CommentManager.getInstance().addComment2("1001", "1", "Salt on the windows", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		// another user votes the comment (the server's first line) up, and comments too
		SNSManager.getInstance().setToken(users.register("ann", "secret99", "Ann", "key", "c", "ch").getToken());
		SNSManager.getInstance().dynamicAction("1", "2", "1");
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		CommentManager.getInstance().addComment2("1001", "1", "Gulls over the pier", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		// demo makes herself female with a red picture
		TopicCommentsTest.givesFemaleAndARedPicture(demo);

		Activity page = harbourLightsFromTheSearch();
		// the comment list, drawn below the page's video row, heads with the hot comments
		View title = OnlineScreensTest.await(page, page.getString(R.string.str_hotline));
		View hotLine = OnlineScreensTest.await(page, "Salt on the windows");
		assertEquals(hotLine, page.findViewById(R.id.ll_hotline).findViewWithTag("taghotline0").findViewById(R.id.tv_content));
		// swiped down, the hot comments' title shows under the video's votes; swiped on, the hot comment
		ListView comments = page.findViewById(android.R.id.list);
		until(() -> { comments.scrollListBy(comments.getHeight() / 4); return title.getGlobalVisibleRect(new Rect()); });
		until(() -> { comments.scrollListBy(comments.getHeight() / 4); return hotLine.getGlobalVisibleRect(new Rect()); });
		// swiped on, the list's rows under them: both comments, the newest first
		until(() -> { comments.scrollListBy(comments.getHeight() / 4); return rowShows(comments, "Gulls over the pier", hotLine); });
		until(() -> { comments.scrollListBy(comments.getHeight() / 4); return rowShows(comments, "Salt on the windows", hotLine); });
		View tapped = title;
		while (!tapped.hasOnClickListeners())
			tapped = (View) tapped.getParent();
		tapped.performClick();
		Intent hot = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_HotTimeline.class.getName(), hot.getComponent().getClassName());
		videoPage.pause(); // as the hot list covers it
		Activity_HotTimeline list = Robolectric.buildActivity(Activity_HotTimeline.class, hot).setup().get();
		// with the vote it has, as the server counts it
		View row = (View) OnlineScreensTest.await(list, "Salt on the windows").getParent();
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_good)).getText().toString());
		// under its author and the time it was written
		assertEquals("Demo", ((TextView) row.findViewById(R.id.tv_dynamic_name)).getText().toString());
		assertEquals(list.getString(R.string.str_userinfo_just_now), ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
		// drawn with the female mark after the author's name and her red picture
		View name = com.jalvebex.video.MainPagesTest.drawn(row.findViewById(R.id.tv_dynamic_name));
		OnlineScreensTest.drawsTheFemaleMark(row);
		OnlineScreensTest.drawsPicture(name, R.id.iv_avatar, android.graphics.Color.RED);
		// demo, signed in, votes it up there: the server counts the second vote on it, and the row shows the count
		signInDemo();
		TextView good = (TextView) row.findViewById(R.id.tv_good);
		good.performClick();
		assertEquals("2", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		until(() -> good.getText().toString().equals("2"));
		// demo's second vote on it, on its drawn up count, is refused, and the page says so
		assertTrue(good.getGlobalVisibleRect(new Rect()));
		good.performClick();
		// (shown, not the latest toast: the launcher's Updates page, which the test leaves running, may speak after it)
		until(() -> ShadowToast.showedToast(list.getString(R.string.STR_VOTED)));
		// demo's reply to it from its drawn menu is sent; the same reply again is refused, and the page does not say it was sent
		View more = row.findViewById(R.id.iv_more);
		assertTrue(more.getGlobalVisibleRect(new Rect()));
		Runnable reply = () -> {
			touch(more);
			ListView menu = list.popupWindow.getContentView().findViewById(R.id.popup_list);
			shadowOf(menu).performItemClick(((Activity_CategoryBase.PopupListAdapter) menu.getAdapter()).getNames().indexOf(list.getString(R.string.STR_REPLY)));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		};
		reply.run();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getCode());
		ShadowToast.reset();
		reply.run();
		assertTrue(server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getCode() != 0);
		assertFalse(ShadowToast.showedToast(list.getString(R.string.STR_REPLY_MESSAGE_SUCCESS)));
	}
}
