package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The user's own comment deleted from its page and from the user's comment list, from the launcher, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class OwnCommentsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@After
	public void signOut()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** Demo's comment on Harbour Lights; from the launcher, Demo's page, its Comments group: the list, with the comment's row drawn. */
	private ActivityController<Activity_ProfileList> demosComments() throws Exception
	{
		TopicPlayersTest.signInDemo();
		CommentManager.getInstance().addComment2("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		Activity page = ShotRowsTest.demosPage(server);
		((android.widget.ScrollView) page.findViewById(R.id.mykas_sv)).fullScroll(View.FOCUS_DOWN);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // its scroll ended
		MainPagesTest.finger(MainPagesTest.await(page, R.id.tv_group_title, "Comments (1)"));
		ActivityController<Activity_ProfileList> list = Robolectric.buildActivity(Activity_ProfileList.class, shadowOf(page).getNextStartedActivity()).setup();
		MainPagesTest.drawn(MainPagesTest.await(list.get(), 0, "Harbour Lights"));
		return list;
	}

	/** The list's row of the comment (on Harbour Lights). */
	private static View row(ActivityController<Activity_ProfileList> list) throws Exception
	{
		View row = MainPagesTest.await(list.get(), 0, "Harbour Lights");
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		return row;
	}

	/** The list, fetched again, shows that it has no comment; the screen is left. */
	private static void noComment(ActivityController<Activity_ProfileList> list) throws Exception
	{
		MainPagesTest.drawn(MainPagesTest.await(list.get(), 0, list.get().getString(R.string.s_no_video_found)));
		assertFalse(list.get().findViewById(android.R.id.list).isShown()); // the rows gave way to it
		list.pause().stop().destroy();
	}

	/** The row's tap opens the comment's page (the list paused), which shows it. */
	private static ActivityController<Activity_DynamicDetail> itsPage(ActivityController<Activity_ProfileList> list) throws Exception
	{
		MainPagesTest.finger(row(list).findViewById(R.id.tv_dynamic_content));
		list.pause();
		ActivityController<Activity_DynamicDetail> comment = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(list.get()).getNextStartedActivity()).setup();
		Activity_DynamicDetail page = comment.get();
		TextView text = (TextView) page.findViewById(R.id.tv_dynamic_content);
		TopicPlayersTest.until(() -> text.getText().toString().contains("Lovely crossing"));
		MainPagesTest.drawn(text);
		return comment;
	}

	/** The page's owner's Menu, its Delete, then OK. */
	private static void delete(Activity_DynamicDetail page) throws Exception
	{
		MainPagesTest.finger(page.findViewById(R.id.btn_title_right));
		MainPagesTest.finger(MainPagesTest.await(page.popupWindow.getContentView(), 0, "Delete"));
		MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
	}

	@Test
	public void aCommentDeletedFromItsPagesMenuIsGoneFromTheServerAndTheList() throws Exception
	{
		ActivityController<Activity_ProfileList> list = demosComments();
		ActivityController<Activity_DynamicDetail> comment = itsPage(list);
		Activity_DynamicDetail page = comment.get();
		delete(page);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE).getArg1());
		TopicPlayersTest.until(page::isFinishing);
		comment.pause();
		list.resume();
		comment.stop().destroy();
		// back on the list, its Refresh: the server has no comment of Demo's left
		MainPagesTest.finger(list.get().findViewById(R.id.btn_refresh));
		noComment(list);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the row's album picture is a real one
	public void aCommentDeletedFromTheListsLongPressIsGoneFromTheServerAndTheList() throws Exception
	{
		ActivityController<Activity_ProfileList> list = demosComments();
		OnlineScreensTest.drawsPicture(row(list), R.id.thumbnail, 0xe67e22); // the row draws its album's picture
		MainPagesTest.finger(row(list).findViewById(R.id.tv_good)); // its Like: the comment's count
		MainPagesTest.drawn(MainPagesTest.await(row(list), R.id.tv_good, "1"));
		MainPagesTest.drawn(row(list)).performLongClick();
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, "Delete"));
		MainPagesTest.finger(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE).getArg1());
		noComment(list);
	}

	@Test
	public void aCommentDeletedMeanwhileFromAnotherPhoneIsRefusedAndItsPageStaysOpen() throws Exception
	{
		ActivityController<Activity_ProfileList> list = demosComments();
		ActivityController<Activity_DynamicDetail> comment = itsPage(list);
		// before the Delete on its page, Demo deletes it from another phone (its request there: Demo's token, the comment's id)
		String id = "%7B" + comment.get().getIntent().getStringExtra("com.jalvebex.video.itemid") + "%7D";
		new java.net.URL(SNSManager.getInstance().uid + "method=video.delcomment&token=" + Config.getToken() + "&commentids=" + id).openStream().close();
		delete(comment.get());
		assertEquals(404, server.await(IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE).getArg1());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(comment.get().getString(R.string.str_opt_fail), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertFalse(comment.get().isFinishing());
		comment.pause().stop().destroy();
		list.stop().destroy();
	}
}
