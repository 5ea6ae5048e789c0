package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.utils.KasUtil;

/**
 * A series (album type 2) opened as a list row opens it: the page lists the server's episodes and offers its share; from
 * the launcher at a phone's size, the album pages' Share button opens the share sheet, whose rows share the album (and a
 * share the server refuses is not told as done).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumSummaryTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	private ActivityController<? extends Activity_AlbumBase> page;
	/** The launchers a test opened, left at its end so that they take no later test's messages. */
	private final java.util.List<ActivityController<VideoBox>> homes = new java.util.ArrayList<ActivityController<VideoBox>>();

	@After
	public void tearDown()
	{
		if (page != null)
			page.pause().stop().destroy();
		for (ActivityController<VideoBox> home : homes)
			home.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		com.jalvebex.utils.Config.setCurrentUser(null);
	}

	@Test
	public void aSeriesPageListsItsEpisodesFromTheServer() throws Exception
	{
		VideoBoxApp.mbInited = true;
		KasUtil.openAlbumPage(RuntimeEnvironment.getApplication(), "2001", "2");
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		page = Robolectric.buildActivity(Activity_NewOnlineSummary.class, in).setup();
		assertEquals(12, server.await(IMsg.TYPE.TYPE_ITEMINFO_DB_READY).getArg1());
		assertEquals(12, server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE).getArg1());
		assertEquals(12, AlbumManager.getInstance().getCount2());
		assertEquals("Garden Street 1", AlbumManager.getInstance().getNode(0).mstrTitle);
		// the album's sources give its address, so its Share button shows
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(android.view.View.VISIBLE, page.get().findViewById(com.jalvebex.video.R.id.btn_share).getVisibility());
	}

	private static void until(java.util.function.BooleanSupplier check) throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !check.getAsBoolean();)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private VideoBox home()
	{
		homes.add(Robolectric.buildActivity(VideoBox.class).setup());
		return homes.get(homes.size() - 1).get();
	}

	/**
	 * From the launcher: the album's home tile opens its page; once the page has the album, its Share button is drawn
	 * whole inside the window, and its tap shows the share sheet.
	 */
	private Dialog shareSheetOf(String title) throws Exception
	{
		openAlbum(title);
		final View share = page.get().findViewById(R.id.btn_share);
		final Rect drawn = new Rect();
		until(() -> share.isShown() && share.getGlobalVisibleRect(drawn) && drawn.height() == share.getHeight());
		assertTrue(drawn.toShortString(), share.isShown() && drawn.width() == share.getWidth() && drawn.height() > 0
				&& drawn.bottom <= page.get().getWindow().getDecorView().getHeight());
		share.performClick();
		return ShadowDialog.getLatestDialog();
	}

	/** From the launcher: the album's home tile opens its page. */
	private void openAlbum(String title) throws Exception
	{
		VideoBoxApp.mbInited = true;
		openAlbum(home(), title);
	}

	/** From that launcher: the album's home tile opens its page. */
	@SuppressWarnings("unchecked")
	private void openAlbum(VideoBox box, String title) throws Exception
	{
		MainPagesTest.tapCell(MainPagesTest.await(box, R.id.tv_name, title));
		Intent opened = shadowOf(box).getNextStartedActivity();
		page = Robolectric.buildActivity((Class<? extends Activity_AlbumBase>) Class.forName(opened.getComponent().getClassName()), opened).setup();
	}

	/** The view of that id drawn in the last comment row, once the list is scrolled to it. */
	private View lastDrawn(int id) throws Exception
	{
		ListView list = (ListView) page.get().findViewById(R.id.list);
		View[] drawn = new View[1];
		until(() -> {
			list.setSelection(list.getCount() - 1);
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(id) != null && list.getChildAt(i).findViewById(id).getGlobalVisibleRect(new Rect()))
					drawn[0] = list.getChildAt(i).findViewById(id);
			return drawn[0] != null;
		});
		return drawn[0];
	}

	/** Taps the sheet's row that shows the name. */
	private static void tapRow(Dialog sheet, String name) throws Exception
	{
		MainPagesTest.tapCell(MainPagesTest.await(sheet.getWindow().getDecorView(), R.id.tv_name, name));
	}

	/** The share editor that the row opened, once it shows, OK tapped: the server's answer to the share. */
	private int sendFromTheEditor() throws Exception
	{
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		return server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anAlbumPageShowsItsScoreFromTheServer() throws Exception
	{
		openAlbum("Harbour Lights");
		// the server's itemscore 8.2: its whole part in the big digit, its tenths in the small one, drawn on the screen
		View score = page.get().findViewById(R.id.lin_album_score);
		Rect drawn = new Rect();
		until(() -> score.isShown() && score.getGlobalVisibleRect(drawn) && drawn.width() > 0 && drawn.height() > 0);
		float dp = score.getResources().getDisplayMetrics().density;
		assertTrue(drawn.toShortString(), score.isShown() && drawn.width() > 0 && drawn.height() > 0 && drawn.right <= 360 * dp && drawn.bottom <= 640 * dp);
		assertEquals(R.drawable.iv_score_2_big_8, shadowOf(score.findViewById(R.id.iv_score_big).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.iv_score_2_small_2, shadowOf(score.findViewById(R.id.iv_score_small).getBackground()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aSeriesPagesPlayButtonShowsHowOftenTheServerPlayedIt() throws Exception
	{
		// Garden Street played twice (its play address asked of the server), then its page opened from the launcher
		for (int i = 0; i < 2; i++)
			assertTrue(com.jalvebex.video.sns.SNS_GetVideoPlayURL.requestPlayUrl("2001", "youku", "2001", null, "2001") != null);
		openAlbum("Garden Street");
		android.widget.TextView[] play = new android.widget.TextView[1];
		until(() -> (play[0] = page.get().findViewById(R.id.btn_play)) != null && "2".equals(play[0].getText().toString()));
		assertEquals("2", ((android.widget.TextView) MainPagesTest.drawn(play[0])).getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anAlbumPagesDrawnShareButtonOpensTheShareSheet() throws Exception
	{
		Dialog sheet = shareSheetOf("Harbour Lights");
		assertTrue(sheet != null && sheet.isShowing());
		assertTrue(MainPagesTest.await(sheet.getWindow().getDecorView(), R.id.tv_name, "Sina Weibo").isShown());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anEmailUsersWeiboShareAuthorizesAndGoesOnFromTheSamePageAndTheNextGoesStraightToTheEditor() throws Exception
	{
		UserJobsTest.signInDemo();
		tapRow(shareSheetOf("Garden Street"), "Sina Weibo");
		// Weibo's answer starts the asking page's class: Android hands it to the page on top when that is single-top
		Intent back = shadowOf(page.get()).getNextStartedActivity();
		UserJobsTest.deliver(page, back);
		// the page binds the account to the user, then its editor sends the share
		assertEquals(0, sendFromTheEditor());
		until(() -> page.get().getString(R.string.STR_SHARE_SUCCEED).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(page.get().getString(R.string.STR_SHARE_SUCCEED), ShadowToast.getTextOfLatestToast());
		// the bound account's sign-in is the user's
		String[] weibo = SharedPreference_Manager.getInstance().getSinaAuth();
		assertEquals(com.jalvebex.utils.Config.getCurrentUser().getUserId(),
				new UserManagerProvider(page.get()).loginBySns(1, weibo[0], weibo[1], weibo[2], null, null, null).getUserId());
		// the binding is kept with the settings: the next Sina share asks Weibo nothing and opens its editor at once
		assertTrue(page.get().getSharedPreferences("com_jalvebex_videoshow_prefs", 0).getBoolean("sinaweibobond", false));
		page.get().findViewById(R.id.btn_share).performClick();
		tapRow(ShadowDialog.getLatestDialog(), "Sina Weibo");
		assertEquals(null, shadowOf(page.get()).getNextStartedActivity());
		assertTrue(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "Share to Sina Weibo").isShown());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aSignedOutUsersSinaShareGoesOnToTheEditorAfterTheSignInItAsksFor() throws Exception
	{
		tapRow(shareSheetOf("Harbour Lights"), "Sina Weibo");
		// Weibo's grant comes back to the page, which signs the user in with it; the share goes on to its editor
		UserJobsTest.deliver(page, shadowOf(page.get()).getNextStartedActivity());
		until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		MainPagesTest.drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "Share to Sina Weibo"));
		MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		// the server keeps it with the album's id
		assertEquals(0, sendFromTheEditor());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentForwardedFromTheAlbumPageToFriendsUpdatesReachesTheServer() throws Exception
	{
		// Ann comments on Harbour Lights; demo signs in and opens its page from the launcher
		annCommentsOnHarbourLights();
		UserJobsTest.signInDemo();
		openAlbum("Harbour Lights");
		// her row's drawn menu button (the list scrolled to it): Forward, then the sheet's Friends' updates
		fromAnnsMenu(R.string.STR_FORWARD);
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Friends' updates"));
		// the server takes it as a forward of her line (its id)
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentVotedBadFromItsMenuOnTheAlbumPageIsCountedOnce() throws Exception
	{
		annCommentsOnHarbourLights();
		UserJobsTest.signInDemo();
		openAlbum("Harbour Lights");
		// her row's drawn menu button, then Bad: the server counts it; Bad again is refused, and the page says so
		fromAnnsMenu(R.string.STR_BAD);
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[1]);
		fromAnnsMenu(R.string.STR_BAD);
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getCode());
		until(() -> ShadowToast.showedToast(page.get().getString(R.string.STR_VOTED)));
		assertTrue(ShadowToast.showedToast(page.get().getString(R.string.STR_VOTED)));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anotherUsersCommentIsReportedFromItsMenuOnTheAlbumPage() throws Exception
	{
		annCommentsOnHarbourLights();
		UserJobsTest.signInDemo();
		openAlbum("Harbour Lights");
		// her row's drawn menu button, then Report: its dialog, drawn, sends the report of her
		fromAnnsMenu(R.string.str_report);
		Dialog report = ShadowDialog.getLatestDialog();
		((android.widget.EditText) report.findViewById(R.id.ed_text_brief_description)).setText("Sells watches");
		MainPagesTest.drawn(report.findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPORT_COMPLETE).getExtra());
	}

	/** Her row's drawn menu button (the list scrolled to it), then the menu's entry of that word. */
	private void fromAnnsMenu(int word) throws Exception
	{
		TopicPlayersTest.touch(lastDrawn(R.id.iv_more));
		MainPagesTest.tapCell(MainPagesTest.await(page.get().popupWindow.getContentView(), 0, page.get().getString(word)));
	}

	/** Ann, just registered, comments "Lovely crossing" on Harbour Lights (line 1). */
	private void annCommentsOnHarbourLights() throws Exception
	{
		SNSManager.getInstance().setToken(new UserManagerProvider(RuntimeEnvironment.getApplication()).register("ann", "secret99", "Ann", "key", "c", "ch").getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void aTouchedHotCommentOpensItsLineAndItsMoreIconItsMenu() throws Exception
	{
		// Ann's comment on Harbour Lights, voted up by demo, is its hot line; demo's own comment is the newest; she gives her profile a red picture
		annCommentsOnHarbourLights();
		TopicCommentsTest.givesARedPicture(new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "c", "ch"));
		UserJobsTest.signInDemo();
		SNSManager.getInstance().addComment("1001", "1", "Salt on the windows", 0, null);
		server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE);
		SNSManager.getInstance().dynamicAction("1", "2", "1");
		server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE);
		openAlbum("Harbour Lights");
		ListView list = (ListView) page.get().findViewById(R.id.list);
		until(() -> list.findViewWithTag("taghotline0") != null && list.findViewWithTag("taghotline0").findViewById(R.id.iv_more).getGlobalVisibleRect(new Rect()));
		View hot = list.findViewWithTag("taghotline0");
		assertEquals("Lovely crossing", ((android.widget.TextView) hot.findViewById(R.id.tv_content)).getText().toString());
		OnlineScreensTest.drawsPicture(hot.findViewById(R.id.tv_content), R.id.iv_avatar, android.graphics.Color.RED); // drawn with her picture
		// the row touched opens her line
		TopicPlayersTest.touch(hot);
		until(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
		assertEquals("1", shadowOf(page.get()).getNextStartedActivity().getStringExtra("com.jalvebex.video.itemid"));
		// its more icon touched: the menu of another user's line, with Report
		TopicPlayersTest.touch(hot.findViewById(R.id.iv_more));
		assertTrue(MainPagesTest.await(page.get().popupWindow.getContentView(), 0, page.get().getString(R.string.str_report)).isShown());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void anAlbumCommentsReplyButtonOpensItsLineAndItsMenusReplyAnswersIt() throws Exception
	{
		// Ann's comment on Harbour Lights is line 1; demo opens the album's page from the launcher
		annCommentsOnHarbourLights();
		UserJobsTest.signInDemo();
		openAlbum("Harbour Lights");
		// her row's drawn reply button opens her line
		lastDrawn(R.id.tv_reply).performClick();
		Intent line = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(Activity_DynamicDetail.class.getName(), line.getComponent().getClassName());
		assertEquals("1", line.getStringExtra("com.jalvebex.video.itemid"));
		// her menu's Reply: the editor names her, and the server takes the reply to her line
		fromAnnsMenu(R.string.STR_REPLY);
		Dialog editor = ShadowDialog.getLatestDialog();
		assertEquals(page.get().getString(R.string.STR_REPLY) + "Ann:", ((android.widget.EditText) editor.findViewById(R.id.ed_text_newfolder_name)).getText().toString());
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aCommentSentOnTheAlbumPageIsNotToldAsAReplySentAndAReplyIs() throws Exception
	{
		annCommentsOnHarbourLights();
		UserJobsTest.signInDemo();
		// the launcher's guide seen at an earlier start, so that its tabs take taps
		SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT, KasUtil.getVersionName(RuntimeEnvironment.getApplication()));
		// MsgManager hands a message on in its map's order of the receivers' random keys: the page is opened from a new
		// launcher, whose Mine page (made, then left for the home page) tells a reply's completion, until it comes first
		for (int i = 0; i < 30 && (page == null || !pageBeforeTheLauncher()); i++)
		{
			if (page != null)
			{
				page.pause().stop().destroy();
				homes.remove(homes.size() - 1).pause().stop().destroy();
			}
			VideoBoxApp.mbInited = true;
			VideoBox box = home();
			MainPagesTest.finger(box.findViewById(R.id.rl_home_mykascend));
			assertTrue(box.findViewById(R.id.rl_home_mykascend).isSelected());
			MainPagesTest.finger(box.findViewById(R.id.rl_home_category));
			openAlbum(box, "Harbour Lights");
		}
		assertTrue(pageBeforeTheLauncher());
		// the comment typed in the drawn review field and sent by its drawn button: the page takes it (the field empties),
		// and no "Reply sent" is told
		android.widget.EditText review = (android.widget.EditText) MainPagesTest.drawn(page.get().findViewById(R.id.et_review));
		review.setText("Salt on the windows");
		MainPagesTest.finger(page.get().findViewById(R.id.btn_submit));
		until(() -> review.length() == 0);
		assertEquals("", review.getText().toString());
		assertFalse(ShadowToast.showedToast(page.get().getString(R.string.STR_REPLY_MESSAGE_SUCCESS)));
		// a reply to Ann from her menu is told sent
		fromAnnsMenu(R.string.STR_REPLY);
		MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		until(() -> ShadowToast.showedToast(page.get().getString(R.string.STR_REPLY_MESSAGE_SUCCESS)));
		assertTrue(ShadowToast.showedToast(page.get().getString(R.string.STR_REPLY_MESSAGE_SUCCESS)));
	}

	/** Whether MsgManager hands a message to the album page before the last launcher opened. */
	private boolean pageBeforeTheLauncher() throws Exception
	{
		java.lang.reflect.Field callbacks = com.jalvebex.video.MsgManager.class.getDeclaredField("callbacks");
		callbacks.setAccessible(true);
		java.util.List<Object> order = new java.util.ArrayList<Object>(((java.util.Map<?, ?>) callbacks.get(com.jalvebex.video.MsgManager.getInstance())).values());
		return order.contains(page.get()) && order.indexOf(page.get()) < order.indexOf(homes.get(homes.size() - 1).get());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theAlbumPagesLatestCommentsTitleCountsTheCommentsTheServerKeeps() throws Exception
	{
		UserJobsTest.signInDemo();
		SNSManager.getInstance().addComment("1001", "1", "Salt on the windows", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		openAlbum("Harbour Lights");
		ListView list = (ListView) page.get().findViewById(R.id.list);
		View[] count = new View[1];
		until(() -> {
			View title = list.findViewWithTag("taglinetitle");
			count[0] = title == null ? null : title.findViewById(R.id.tv_count);
			if (count[0] == null || !count[0].getGlobalVisibleRect(new Rect()))
				list.scrollListBy(list.getHeight() / 4);
			return count[0] != null && count[0].getGlobalVisibleRect(new Rect());
		});
		assertEquals(page.get().getString(R.string.str_reply_count, "1"), ((android.widget.TextView) count[0]).getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aShareTheServerRefusesIsNotToastedShared() throws Exception
	{
		UserJobsTest.signInWithWeibo(home());
		tapRow(shareSheetOf("Harbour Lights"), "Sina Weibo");
		// the session ends on the server (signed out elsewhere) while the editor is open
		new UserManagerProvider(page.get()).logout("LMVideo");
		ShadowToast.reset();
		assertEquals(1005, sendFromTheEditor());
		until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(page.get().getString(R.string.str_share_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the album's picture is a real one
	public void anAlbumPagesMoreTabListsTheServersSimilarAlbumsWhoseRowOpensItsAlbumAndLaterPagesStillLoad() throws Exception
	{
		UserJobsTest.signInDemo();
		openAlbum("Garden Street");
		MainPagesTest.drawn(MainPagesTest.await(page.get(), R.id.rb_tab_dynamic, page.get().getString(R.string.str_dynamic)));
		// the page's head draws the album's picture, and still does with the More tab
		OnlineScreensTest.drawsPicture(page.get().findViewById(R.id.online_album_cover_thumbnail), R.id.online_album_cover_thumbnail, 0xf1c40f);
		MainPagesTest.finger(MainPagesTest.await(page.get(), R.id.rb_tab_recommend, page.get().getString(R.string.str_recommend_tab)));
		OnlineScreensTest.drawsPicture(page.get().findViewById(R.id.online_album_cover_thumbnail), R.id.online_album_cover_thumbnail, 0xf1c40f);
		// the server's similar album, its title drawn in its row; the row tapped opens its album's page
		View row = MainPagesTest.drawn(MainPagesTest.await(page.get().findViewById(R.id.list), R.id.tv_name, "Harbour Police"));
		// the row draws the album's picture and description, and no line of it its type
		OnlineScreensTest.drawsPicture(row, R.id.icon, 0x34495e);
		MainPagesTest.drawn(MainPagesTest.await((View) row.getParent(), 0, "Cases of the night shift at the harbour station."));
		for (int line : new int[] { R.id.tv_desc, R.id.tv_site, R.id.tv_detail })
			assertFalse("1".equals(((TextView) ((View) row.getParent()).findViewById(line)).getText().toString()));
		MainPagesTest.finger(row);
		Intent opened = shadowOf(page.get()).getNextStartedActivity();
		assertEquals("2002", opened.getStringExtra("com.jalvebex.video.itemid"));
		page.pause().stop().destroy();
		page = Robolectric.buildActivity(Activity_NewOnlineSummary.class, opened).setup();
		// a series of albumtype "1": its page with its Source tab
		MainPagesTest.drawn(MainPagesTest.await(page.get(), R.id.rb_tab_video_resource, page.get().getString(R.string.physical_tab_source)));
		// another album's page still loads from the server
		page.pause().stop().destroy();
		openAlbum("Harbour Lights");
		MainPagesTest.drawn(MainPagesTest.await(page.get(), 0, "Source site: youku tudou \nA ferry captain's last crossing before the harbour closes."));
		OnlineScreensTest.drawsPicture(page.get().findViewById(R.id.online_album_cover_thumbnail), R.id.online_album_cover_thumbnail, 0xe67e22);
		// a film's page draws neither Updates nor More: its page binds no tab
		assertFalse(page.get().findViewById(R.id.rb_tab_dynamic).isShown() || page.get().findViewById(R.id.rb_tab_recommend).isShown());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theTencentWeiboRowsShareNamesTheAlbum() throws Exception
	{
		UserJobsTest.signInDemo();
		tapRow(shareSheetOf("Harbour Lights"), "Tencent Weibo");
		// QQ grants at once, the page binds it to the user and its editor sends the share with the album's ids
		assertEquals(0, sendFromTheEditor());
	}
}
