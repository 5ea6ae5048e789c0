package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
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
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.widget.PullToRefreshListView;

/** Part ui-2's screens of messages, users, comments and sending, demo signed in, against the replacement server (stubs/). */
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
		for (int i = 0; i < 200 && !done.call(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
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
	private Activity_Message openMessages()
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		box.findViewById(R.id.rl_home_mykascend).performClick();
		box.findViewById(box.getResources().getIdentifier("ll_header_4", "id", box.getPackageName())).performClick();
		return Robolectric.buildActivity(Activity_Message.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	private static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void aMessageFromAnotherUserOpensItsConversationWhereTheAnswerIsSent() throws Exception
	{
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

		shadowOf(users).performItemClick(1);
		final Activity_PersonalMSG page = Robolectric.buildActivity(Activity_PersonalMSG.class, started()).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hello Demo", text(list.getAdapter().getView(0, null, list), R.id.tv_friend_msg));
		((EditText) page.findViewById(R.id.et_review)).setText("Hi Ann");
		page.findViewById(R.id.btn_submit).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		View mine = list.getAdapter().getView(1, null, list); // the newest at the bottom, on the own side
		assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_my_msg).getVisibility());
		assertEquals("Hi Ann", text(mine, R.id.tv_my_msg));
	}

	@Test
	public void aReplyToTheUsersCommentOpensTheCommentAndIsDeleted() throws Exception
	{
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		as(ann);
		CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		as(demo);
		final Activity_Message messages = openMessages();
		waitUntil(() -> filled(messages) != null);
		final ListView replies = filled(messages);
		View row = replies.getAdapter().getView(1, null, replies);
		assertEquals("Ann", text(row, R.id.tv_title));
		assertEquals("Me too", text(row, R.id.tv_review));
		assertTrue(text(row, R.id.tv_include).contains("Lovely crossing"));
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
	public void theSendScreenOfSelectedVideosOpensAfterASignInAndListsTheNearbyPhone() throws Exception
	{
		VideoNode node = new VideoNode();
		node.path = java.nio.file.Files.createTempFile("clip", ".mp4").toString();
		KasConfigManager.getInstance().videoList = new java.util.ArrayList<VideoNode>(java.util.Arrays.asList(node));
		try
		{
			Activity_Send send = Robolectric.buildActivity(Activity_Send.class, new Intent().putExtra("com.jalvebex.video.pagenumber", 2)).setup().get();
			assertTrue(!send.isFinishing());
			// the stand-in's scan finds the phone that listens on this machine: the receivers panel lists it
			assertEquals(View.GONE, send.findViewById(R.id.rl_wait).getVisibility());
			assertEquals(1, ((ListView) send.findViewById(R.id.lv_receive)).getAdapter().getCount());
		}
		finally
		{
			if (KasConfigManager.getInstance().shareWrapper != null)
				com.lenovo.sharesdk.ShareWrapper.stop();
			KasConfigManager.getInstance().shareWrapper = null;
		}
	}
}
