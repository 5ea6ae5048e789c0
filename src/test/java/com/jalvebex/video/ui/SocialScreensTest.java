package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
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
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.utils.RemoteFileStore;
import com.jalvebex.video.widget.KasViewPager;
import com.jalvebex.video.widget.PullToRefreshListView;

/** The screens of messages, users, comments and sending, demo signed in, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private UserManager ann, demo;

	@Before
	public void signIn() throws Exception
	{
		VideoBoxApp.mbInited = true;
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		ann = users.register("ann", "secret99", "Ann", "key", "c", "ch");
		demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.saveUserManager(demo);
		LoginManager.onActivityCallBack(true, 0, 0);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		as(demo);
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	private static void as(UserManager user)
	{
		SNSManager.getInstance().setToken(user.getToken());
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception
	{
		for (long end = System.nanoTime() + 20_000_000_000L; !done.call() && System.nanoTime() < end; Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first list in v of the type that holds more than min rows. */
	private static ListView list(View v, Class<?> type, int min)
	{
		if (type.isInstance(v) && ((ListView) v).getAdapter().getCount() > min)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i), type, min) != null)
				return list(((ViewGroup) v).getChildAt(i), type, min);
		return null;
	}

	/** The message page's list that shows rows (one is the pull-to-refresh header). */
	private static ListView filled(Activity_Message page)
	{
		return list(page.getWindow().getDecorView(), PullToRefreshListView.class, 1);
	}

	/** The message centre, opened from the Mine page's menu. */
	private Activity_Message openMessages() throws InterruptedException
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		box.findViewById(R.id.rl_home_mykascend).performClick();
		server.await(IMsg.TYPE.TYPE_NOTIFY); // Mine's counts (video.notify) are in, as at a user's pace, before Messages reads them
		box.findViewById(box.getResources().getIdentifier("ll_header_4", "id", box.getPackageName())).performClick();
		return Robolectric.buildActivity(Activity_Message.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The view, once checked to be drawn whole on the screen (sized, and its rect not cut by the window or a parent). */
	public static View drawnWhole(View view)
	{
		Rect drawn = new Rect();
		assertTrue(view.getGlobalVisibleRect(drawn) && drawn.width() == view.getWidth() && drawn.height() == view.getHeight());
		return view;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void aMessageFromAnotherUserOpensItsConversationWhereTheAnswerIsSentAndWhichIsDeleted() throws Exception
	{
		// Ann, her profile female with a red picture, sends demo a message
		TopicCommentsTest.givesFemaleAndARedPicture(ann);
		as(ann); // as her friend list's send does
		SNSManager.getInstance().sendMessage(String.valueOf(demo.getUserId()), "Hello Demo");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		as(demo);
		final Activity_Message messages = openMessages();
		messages.findViewById(R.id.rl_atme).performClick();
		waitUntil(() -> filled(messages) != null);
		ListView users = filled(messages);
		assertEquals(2, users.getAdapter().getCount());
		View row = users.getAdapter().getView(1, null, users);
		assertEquals("Ann", text(row, R.id.tv_title));
		assertTrue(text(row, R.id.tv_review).contains("Hello Demo"));
		// her drawn row: her red picture, and the female mark after her name
		OnlineScreensTest.drawsPicture(users.getChildAt(1).findViewById(R.id.tv_title), R.id.iv_avatar, android.graphics.Color.RED);
		OnlineScreensTest.drawsTheFemaleMark(users.getChildAt(1));

		shadowOf(users).performItemClick(1);
		final Activity_PersonalMSG page = Robolectric.buildActivity(Activity_PersonalMSG.class, started()).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.list);
		waitUntil(() -> list.getChildCount() == 1);
		// her drawn text, beside her picture; the drawn field and Send answer her
		Rect head = new Rect(), said = new Rect();
		drawnWhole(list.getChildAt(0).findViewById(R.id.friend_headicon)).getGlobalVisibleRect(head);
		assertEquals("Hello Demo", ((TextView) drawnWhole(list.getChildAt(0).findViewById(R.id.tv_friend_msg))).getText().toString());
		list.getChildAt(0).findViewById(R.id.tv_friend_msg).getGlobalVisibleRect(said);
		assertTrue(head.right <= said.left && head.top < said.bottom);
		OnlineScreensTest.drawsPicture(list.getChildAt(0).findViewById(R.id.tv_friend_msg), R.id.friend_headicon, android.graphics.Color.RED);
		((EditText) drawnWhole(page.findViewById(R.id.et_review))).setText("Hi Ann");
		assertEquals(page.getString(R.string.album_send), ((TextView) drawnWhole(page.findViewById(R.id.btn_submit))).getText().toString());
		// the title bar's Delete (the page sets its picture) is drawn with its word
		assertEquals(page.getString(R.string.popmenu_delete), ((TextView) drawnWhole(page.findViewById(R.id.btn_title_right))).getText().toString());
		page.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> list.getChildCount() == 2);
		View mine = list.getChildAt(1); // the newest at the bottom, on the own side
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_my_msg).getVisibility());
		assertEquals("Hi Ann", ((TextView) drawnWhole(mine.findViewById(R.id.tv_my_msg))).getText().toString());
		// Delete, confirmed by the drawn OK: the page and the server keep no message of the two, and Ann is not blocked
		page.findViewById(R.id.btn_title_right).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		drawnWhole(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE).getExtra());
		waitUntil(() -> list.getChildCount() == 0 && page.findViewById(R.id.rl_empty).isShown());
		assertEquals(0, list.getChildCount());
		String token = "&token=" + java.net.URLEncoder.encode(demo.getToken(), "UTF-8");
		String kept = com.jalvebex.video.FriendsTest.answer("method=auth.getMessagelist&userId=" + ann.getUserId() + token);
		assertTrue(kept, kept.contains("<totalcount>0</totalcount>"));
		kept = com.jalvebex.video.FriendsTest.answer("method=relation.getRelationlist&type=4" + token);
		assertTrue(kept, kept.contains("<totalcount>0</totalcount>"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aFullPageOfConversationsWhoseEndIsReachedOfflineListsTheNextPageWhenTheEndIsReachedAgainOnline() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		for (int i = 1; i <= 55; i++)
		{
			SNSManager.getInstance().sendMessage(String.valueOf(users.register("lantern" + i + "@mail.test", "secret99", "Lantern " + i, "key", "c", "ch").getUserId()), "Hello");
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		}
		// Mine -> Messages -> private messages: a page of 50 and the row that loads the next; that row reached offline only warns
		final Activity_Message messages = openMessages();
		messages.findViewById(R.id.rl_atme).performClick();
		waitUntil(() -> filled(messages) != null && filled(messages).getAdapter().getCount() > 51);
		final ListView list = filled(messages);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) messages.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		list.setSelection(list.getAdapter().getCount() - 1);
		waitUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(messages.getString(R.string.s_no_available_network)));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast(messages.getString(R.string.s_no_available_network)));
		// back online, the end reached again brings the rest, the first conversation last
		shadowOf(cm).setActiveNetworkInfo(network);
		Callable<Boolean> lastDrawn = () -> {
			list.setSelection(list.getAdapter().getCount() - 1);
			View last = com.jalvebex.video.MainPagesTest.find(list, R.id.tv_title, "Lantern 1");
			return last != null && last.getGlobalVisibleRect(new Rect());
		};
		waitUntil(lastDrawn);
		assertTrue(lastDrawn.call());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void minesMessagesCellShowsTheCountOfPrivateMessagesNotYetSeen() throws Exception
	{
		as(ann);
		SNSManager.getInstance().sendMessage(String.valueOf(demo.getUserId()), "Hello Demo");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		as(demo);
		TextView badge = minesBadge(mine(), 4, "3"); // with the seed's two system notices
		Rect drawn = new Rect();
		badge.getGlobalVisibleRect(drawn);
		float dp = badge.getResources().getDisplayMetrics().density;
		assertTrue(drawn.width() > 0 && drawn.height() > 0 && drawn.right <= 360 * dp && drawn.bottom <= 640 * dp);
		// the list of conversations shows it; a later message is then the only one counted
		((View) badge.getParent()).performClick();
		final Activity_Message messages = Robolectric.buildActivity(Activity_Message.class, started()).setup().get();
		messages.findViewById(R.id.rl_atme).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_MSGUSERLIST_COMPLETE).getArg2()); // answered, not read from an earlier test's rows
		as(ann);
		SNSManager.getInstance().sendMessage(String.valueOf(demo.getUserId()), "Still there?");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		as(demo);
		minesBadge(mine(), 4, "3");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void minesCellsCountTheRepliesNoticesFansAndFriendUpdatesNotYetSeen() throws Exception
	{
		UserManager bob = new UserManagerProvider(RuntimeEnvironment.getApplication()).register("bob", "secret99", "Bob", "key", "c", "ch");
		as(demo);
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().addFriend(String.valueOf(bob.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		as(bob);
		SNSManager.getInstance().addComment("1001", "1", "Foggy today", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		as(ann);
		CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().addFriend(String.valueOf(demo.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		as(demo);
		VideoBox box = mine();
		View fans = (View) minesBadge(box, 5, "1").getParent(); // Ann, a new fan
		View inbox = (View) minesBadge(box, 4, "3").getParent(); // her reply, with the seed's two system notices
		View updates = (View) minesBadge(box, 7, "1").getParent(); // Bob's comment, a friend's update
		// the lists of friends' updates, replies, system notices and fans show them; only later ones are then counted
		updates.performClick();
		OnlineScreensTest.await(Robolectric.buildActivity(Activity_FriendDynamic.class, started()).setup().get(), "Bob");
		inbox.performClick();
		Activity_Message messages = Robolectric.buildActivity(Activity_Message.class, started()).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE).getArg2());
		messages.findViewById(R.id.rl_system_msg).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SYSNOTIFYLIST_COMPLETE).getArg2());
		fans.performClick();
		Activity_Friend friends = Robolectric.buildActivity(Activity_Friend.class, started()).setup().get();
		friends.findViewById(R.id.rl_fans).performClick();
		OnlineScreensTest.await(friends, "Ann"); // her row, as the server answered the list of fans
		as(ann);
		CommentManager.getInstance().replyComment("1", "1", "Still lovely", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		as(bob);
		SNSManager.getInstance().addComment("1001", "1", "Clear now", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		SNSManager.getInstance().addFriend(String.valueOf(demo.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		as(demo);
		box = mine();
		minesBadge(box, 4, "1");
		minesBadge(box, 5, "1");
		minesBadge(box, 7, "1");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void minesChannelHeaderCountsTheCommentsOnTheUsersChannelNotYetSeen() throws Exception
	{
		as(ann);
		SNSManager.getInstance().addChannelComment("501", "Great picks"); // demo runs Film Talk (501)
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE).getExtra());
		as(demo);
		VideoBox box = mine();
		minesChannelCount(box, "1");
		box.findViewById(R.id.rl_owner).performClick();
		// the channel's comments show it; a later one is then the only one counted
		Activity_KasChannel channel = Robolectric.buildActivity(Activity_KasChannel.class, started()).setup().get();
		channel.findViewById(R.id.rl_reply).performClick();
		OnlineScreensTest.await(channel, "Great picks");
		as(ann);
		SNSManager.getInstance().addChannelComment("501", "And the next ones?");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE).getExtra());
		as(demo);
		minesChannelCount(mine(), "1");
	}

	/** The count on Mine's header of the channel the user runs, once drawn whole with the count. */
	private static void minesChannelCount(VideoBox box, String count) throws Exception
	{
		waitUntil(() -> box.findViewById(R.id.rl_owner) != null && count.equals(((TextView) box.findViewById(R.id.rl_owner).findViewById(R.id.tv_count)).getText().toString()));
		assertEquals(count, ((TextView) drawnWhole(box.findViewById(R.id.rl_owner).findViewById(R.id.tv_count))).getText().toString());
	}

	/** A new main screen on Mine. */
	private static VideoBox mine()
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		return box;
	}

	/** The badge of Mine's cell ll_header_<cell>, once drawn whole with the count. */
	private static TextView minesBadge(VideoBox box, int cell, String count) throws Exception
	{
		final TextView badge = (TextView) box.findViewById(box.getResources().getIdentifier("ll_header_" + cell, "id", box.getPackageName())).findViewById(android.R.id.icon);
		waitUntil(() -> count.equals(badge.getText().toString()) && badge.getVisibility() == View.VISIBLE);
		assertEquals(count, ((TextView) drawnWhole(badge)).getText().toString());
		return badge;
	}

	/** Demo comments on Harbour Lights, Ann replies "Me too", and demo opens Mine -> Messages, which lists her reply. */
	private Activity_Message annsReplyOpenedByDemo() throws Exception
	{
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		as(ann);
		CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		as(demo);
		Activity_Message messages = openMessages();
		waitUntil(() -> filled(messages) != null);
		return messages;
	}

	@Test
	public void aReplyToTheUsersCommentOpensTheCommentAndIsDeleted() throws Exception
	{
		final Activity_Message messages = annsReplyOpenedByDemo();
		final ListView replies = filled(messages);
		View row = replies.getAdapter().getView(1, null, replies);
		assertEquals("Ann", text(row, R.id.tv_title));
		assertEquals("Me too", text(row, R.id.tv_review));
		assertTrue(text(row, R.id.tv_include).contains("Lovely crossing"));
		// the drawn row shows the replied comment under the replier's picture
		waitUntil(() -> replies.getChildCount() > 1);
		assertTrue(replies.getChildAt(1).findViewById(R.id.tv_include).getGlobalVisibleRect(new Rect()));
		// the row's Reply button shows; its tap opens the editor of a reply to Ann, which the server takes
		TextView reply = (TextView) replies.getChildAt(1).findViewById(R.id.tv_recommend);
		assertTrue(reply.getGlobalVisibleRect(new Rect()));
		assertEquals("Reply", reply.getText().toString().trim());
		reply.performClick();
		EditText answer = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name);
		assertEquals("Reply Ann:", answer.getText().toString());
		answer.append(" it was");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		// the row's menu: view the replied comment, then delete the reply
		for (int entry : new int[] { 0, 2 })
		{
			shadowOf(replies).performItemClick(1);
			shadowOf(list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, 0)).performItemClick(entry);
		}
		Intent detail = started();
		assertEquals(Activity_DynamicDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("com.jalvebex.video.itemid"));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DELUSERNOTIFY_COMPLETE).getArg2());
		final View page = (View) replies.getParent();
		waitUntil(() -> filled(messages) == null && text(page, R.id.tv_empty).equals(messages.getString(R.string.STR_NO_REPLY)));
		assertEquals(messages.getString(R.string.STR_NO_REPLY), text(page, R.id.tv_empty));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void aReplysRowShowsTheRepliersPictureAndGender() throws Exception
	{
		// demo's comment, Ann's reply; then she gives her profile a gender, female, and a red picture
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		as(ann);
		CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		TopicCommentsTest.givesFemaleAndARedPicture(ann);
		as(demo);
		final Activity_Message messages = openMessages();
		waitUntil(() -> filled(messages) != null && filled(messages).getChildCount() > 1);
		final ListView replies = filled(messages);
		// her drawn row: her red picture, and the female mark after her name
		OnlineScreensTest.drawsPicture(replies.getChildAt(1).findViewById(R.id.tv_title), R.id.iv_avatar, android.graphics.Color.RED);
		OnlineScreensTest.drawsTheFemaleMark(replies.getChildAt(1));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aReplyToAnotherUsersReplyIsListedInTheirReplies() throws Exception
	{
		Activity_Message messages = annsReplyOpenedByDemo();
		// her row's menu: Reply, sent from the editor
		shadowOf(filled(messages)).performItemClick(1);
		shadowOf(list(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, 0)).performItemClick(1);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_newfolder_name)).append(" thanks");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		as(ann);
		Activity_Message hers = openMessages();
		waitUntil(() -> filled(hers) != null && filled(hers).getChildCount() > 1);
		assertTrue("her Reply tab lists nothing", filled(hers) != null);
		View row = filled(hers).getChildAt(1);
		assertEquals("Demo", text(drawnWhole(row), R.id.tv_title));
		assertEquals("Reply Ann: thanks", ((TextView) drawnWhole(row.findViewById(R.id.tv_review))).getText().toString());
		assertTrue(text(row, R.id.tv_include).contains("Me too"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theMessageCentresTabsShowTheirWordsAboveItsPagesAndTheirTapsSwitchThem() throws Exception
	{
		Activity_Message messages = openMessages();
		KasViewPager pages = (KasViewPager) messages.findViewById(R.id.ViewFlipper_message);
		int[][] tabs = { { R.id.rl_atme, R.id.btn_atme, R.string.STR_PERSONAL_MSG, 1 }, { R.id.rl_system_msg, R.id.btn_system_msg, R.string.STR_SYSTEM_MESSAGE, 2 },
				{ R.id.rl_reply_msg, R.id.btn_reply_msg, R.string.STR_REPLY, 0 } };
		for (int[] tab : tabs)
		{
			Rect drawn = new Rect(), word = new Rect(), page = new Rect();
			TextView label = (TextView) messages.findViewById(tab[1]);
			assertTrue(messages.findViewById(tab[0]).getGlobalVisibleRect(drawn) && label.getGlobalVisibleRect(word) && pages.getGlobalVisibleRect(page));
			assertEquals(messages.getString(tab[2]), label.getText().toString());
			assertTrue(drawn.contains(word) && drawn.bottom <= page.top && page.height() > drawn.height());
			messages.findViewById(tab[0]).performClick();
			assertEquals(tab[3], pages.getCurrentItem());
			assertTrue(label.isSelected());
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the words take their real widths
	public void theMessageCentresTabCountsAreDrawnReadable() throws Exception
	{
		as(ann);
		for (String message : new String[] { "Hello Demo", "Still there?" })
		{
			SNSManager.getInstance().sendMessage(String.valueOf(demo.getUserId()), message);
			assertEquals(0, server.await(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE).getArg2());
		}
		as(demo);
		((View) minesBadge(mine(), 4, "4").getParent()).performClick(); // Mine -> Messages; with the seed's two system notices
		Activity_Message messages = Robolectric.buildActivity(Activity_Message.class, started()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// each count shows whole, as high as its line and as wide as its digits and its badge's least width
		for (int id : new int[] { R.id.tv_atme, R.id.tv_notify_system })
		{
			TextView count = (TextView) drawnWhole(messages.findViewById(id));
			assertEquals("2", count.getText().toString());
			assertTrue(count.getWidth() + "x" + count.getHeight() + " px", count.getHeight() >= count.getLineHeight() && count.getWidth() >= Math.max(count.getMinWidth(), count.getPaint().measureText("2")));
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp") // at the default size, the head sizes that a main screen run before leaves push the comment row below the list
	public void aTopicTakesACommentThatItsListShowsAndItsMenuVotesDown() throws Exception
	{
		KasUtil.openTopic(Robolectric.buildActivity(Activity.class).setup().get(), "501", "9001", null);
		final Activity_TopicDetail topic = Robolectric.buildActivity(Activity_TopicDetail.class, started()).setup().get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		topic.findViewById(R.id.tv_input).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).setText("Both films smell of salt");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE).getExtra());
		final ListView list = (ListView) topic.findViewById(android.R.id.list);
		final View[] row = new View[1];
		waitUntil(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(R.id.tv_content) != null && text(list.getChildAt(i), R.id.tv_content).length() > 0)
					row[0] = list.getChildAt(i);
			return row[0] != null;
		});
		assertEquals("Both films smell of salt", text(row[0], R.id.tv_content));
		assertEquals("Demo", text(row[0], R.id.tv_name));
		View more = row[0].findViewById(R.id.iv_more);
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		more.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(topic.popupWindow.isShowing());
		ListView menu = (ListView) topic.popupWindow.getContentView().findViewById(R.id.popup_list);
		assertEquals(3, menu.getAdapter().getCount()); // the own comment: no copy entry
		assertEquals(topic.getString(R.string.STR_BAD), ((Activity_CategoryBase.PopupListAdapter) menu.getAdapter()).getNames().get(1));
		shadowOf(menu).performItemClick(1);
		IMsg vote = server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE);
		assertEquals(0, vote.getExtra());
		assertEquals("1", ((String[]) vote.getData())[1]);
	}

	@Test
	public void anotherUsersPageShowsThemAndTheirFavouritesGroupListsTheirFavourite() throws Exception
	{
		as(ann);
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		as(demo);
		String annId = String.valueOf(ann.getUserId());
		// after the main screen has run (it sets the head sizes), as a friend row opens it
		KasUtil.openUserInfo(Robolectric.buildActivity(VideoBox.class).setup().get(), annId, null);
		org.robolectric.android.controller.ActivityController<Activity_UserInfoDynamic> page =
				Robolectric.buildActivity(Activity_UserInfoDynamic.class, started()).setup();
		final TextView name = (TextView) page.get().findViewById(R.id.tv_my_name);
		waitUntil(() -> "Ann".equals(name.getText().toString()));
		assertEquals("Ann", name.getText().toString());
		page.pause().stop().destroy();
		// as the profile's group row opens it: her folders, not stored on this phone, are fetched, and the list shows
		ActivityController<Activity_ProfileList> list = Robolectric.buildActivity(Activity_ProfileList.class, new Intent().putExtra("com.jalvebex.video.profiletype", "1")
				.putExtra("com.jalvebex.video.userid", annId).putExtra("com.jalvebex.video.videotitle", "Favourites")).setup();
		OnlineScreensTest.await(list.get(), "Harbour Lights");
		assertTrue(!list.get().isFinishing());
		list.pause().stop().destroy();
	}

	@Test
	public void aLocalVideoSentFromItsRowReachesTheNearbyPhoneWithItsBytesUnderItsName() throws Exception
	{
		File log = File.createTempFile("phone", ".log");
		log.deleteOnExit();
		Process phone = ReceivingPhone.start(log);
		try
		{
			File folder = new File(KasGlobalDef.storageRoot, "Walks");
			folder.mkdirs();
			File pier = new File(folder, "pier-run.mp4");
			byte[] data = new byte[9100];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) (i * 7);
			Files.write(pier.toPath(), data);
			Files.write(new File(folder, "bay-walk.mp4").toPath(), new byte[6000]);
			KasConfigManager.getInstance().cacheEnabled = true; // the storage is mounted, as EventSdcard reports it
			// Mine, Local videos, the empty list's picture: the folder chooser scans the new folder
			VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			box.findViewById(R.id.rl_home_mykascend).performClick();
			box.findViewById(box.getResources().getIdentifier("ll_header_3", "id", box.getPackageName())).performClick();
			final Activity_LocalVideo local = Robolectric.buildActivity(Activity_LocalVideo.class, started()).setup().get();
			local.findViewById(R.id.iv_empty).performClick();
			Robolectric.buildActivity(Activity_Scan.class, shadowOf(local).getNextStartedActivity()).setup().get().findViewById(R.id.btn_scan).performClick();
			final ExpandableListView list = local.getExpandableListView();
			waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1 && list.getExpandableListAdapter().getChildrenCount(0) == 2);
			int row = 0;
			while (!"pier-run".equals(text(list.getExpandableListAdapter().getChildView(0, row, false, null, list), R.id.tv_name)))
				row++;
			final long child = ExpandableListView.getPackedPositionForChild(0, row);
			ReceivingPhone.await(phone, log, "listening");
			// the row's menu: Send; the send screen lists the phone, which is tapped
			local.onContextItemSelected(new RoboMenuItem(7)
			{
				@Override
				public android.view.ContextMenu.ContextMenuInfo getMenuInfo()
				{
					return new ExpandableListView.ExpandableListContextMenuInfo(null, child, 0);
				}
			});
			ActivityController<Activity_Send> sending = Robolectric.buildActivity(Activity_Send.class, shadowOf(local).getNextStartedActivity()).setup();
			final Activity_Send send = sending.get();
			shadowOf((ListView) send.findViewById(R.id.lv_receive)).performItemClick(0);
			final Dialog connecting = ShadowDialog.getLatestDialog(); // Please wait, Connecting…, till the send starts
			assertEquals(send.getString(R.string.str_connecting), text(connecting.getWindow().getDecorView(), R.id.tv_dialog_progress));
			assertTrue(connecting.isShowing());
			final ListView files = (ListView) send.findViewById(R.id.lv_files);
			waitUntil(() -> files.getCount() == 1 && send.adapter.getShareItem(0).isComplete() && !connecting.isShowing());
			assertTrue(!connecting.isShowing());
			assertEquals(1, files.getCount());
			assertEquals("pier-run.mp4", text(files.getAdapter().getView(0, null, files), R.id.title));
			assertEquals("received pier-run.mp4 as pier-run.mp4 " + ReceivingPhone.sha(pier), ReceivingPhone.await(phone, log, "received"));
			sending.pause().stop().destroy(); // the user leaves the send screen once it is done
		}
		finally
		{
			phone.destroy();
			if (KasConfigManager.getInstance().shareWrapper != null)
				com.lenovo.sharesdk.ShareWrapper.stop();
			KasConfigManager.getInstance().shareWrapper = null;
		}
	}

	/**
	 * The nearby phone: a process of its own (each phone runs its own sharing SDK), signed in as Ann, that opens the receive
	 * page from Activity_Select and says what it got: its row's name, the saved file's name and the file's SHA-256.
	 */
	@RunWith(RobolectricTestRunner.class)
	public static class ReceivingPhone
	{
		static Process start(File log) throws Exception
		{
			List<String> cmd = new ArrayList<String>();
			cmd.add(System.getProperty("java.home") + "/bin/java");
			cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
			cmd.addAll(Arrays.asList("-D" + Global.SERVER_SETTING + "=" + System.getProperty(Global.SERVER_SETTING),
					"-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", ReceivingPhone.class.getName()));
			return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
		}

		/** What the phone says from the word to the end of its line, within two minutes and while it runs. */
		static String await(Process phone, File log, String word) throws Exception
		{
			for (long end = System.nanoTime() + 120_000_000_000L; System.nanoTime() < end; Thread.sleep(100))
			{
				boolean ended = !phone.isAlive();
				for (String line : new String(Files.readAllBytes(log.toPath())).split("\n"))
					if (line.contains(word))
						return line.substring(line.indexOf(word));
				if (ended)
					break;
			}
			throw new AssertionError(new String(Files.readAllBytes(log.toPath())));
		}

		static String sha(File file) throws Exception
		{
			return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()))).toString(16);
		}

		@Test
		public void receivesAFile() throws Exception
		{
			VideoBoxApp.mbInited = true;
			Config.saveUserManager(new UserManagerProvider(RuntimeEnvironment.getApplication()).login("ann", "secret99", "key", "imei", "mac"));
			Activity_Select select = Robolectric.buildActivity(Activity_Select.class).setup().get();
			select.findViewById(R.id.btn_receive).performClick();
			final Activity_Receive page = Robolectric.buildActivity(Activity_Receive.class, shadowOf(select).getNextStartedActivity()).setup().get();
			System.out.println("listening");
			final ListView rows = (ListView) page.findViewById(R.id.lv_sender);
			for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end && !(rows.getCount() == 1 && page.adapter.getShareItem(0).isComplete()); Thread.sleep(20))
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			File got = new File(RemoteFileStore.saveDir).listFiles()[0];
			System.out.println("received " + text(rows.getAdapter().getView(0, null, rows), R.id.title) + " as " + got.getName() + " " + sha(got));
		}
	}
}

