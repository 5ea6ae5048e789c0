package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;

/** A topic's comment rows (Activity_TopicDetail, reached from the launcher, and the topic's page from its channel, Activity_OnlineVideoDetail): ann comments, demo reads her row and acts on it, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class TopicCommentsTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private UserManager ann, demo;

	@Before
	public void annCommentsOnTheTopic() throws Exception
	{
		VideoBoxApp.mbInited = true;
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		ann = users.register("ann", "secret99", "Ann", "key", "c", "ch");
		demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.saveUserManager(demo);
		LoginManager.onActivityCallBack(true, 0, 0);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(ann.getToken());
		Activity_TopicDetail topic = openTopic();
		topic.findViewById(R.id.tv_input).performClick();
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).setText("Both films smell of salt");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE).getExtra());
		SNSManager.getInstance().setToken(demo.getToken());
		topicPage.pause().stop().destroy(); // a test's own page answers its messages
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** The main screen that the last {@link #openTopic} started from. */
	private ActivityController<VideoBox> main;
	/** The topic page that the last {@link #openTopic} opened. */
	private ActivityController<Activity_TopicDetail> topicPage;
	/** The channel page that the last {@link #openTopicFromItsChannel} started from. */
	private ActivityController<Activity_KasChannel> channelPage;

	/** From the launcher (after the tabs given): Classify -> Channels -> "Night journeys" (the channel's latest topic). */
	private Activity_TopicDetail openTopic(int... tabsFirst) throws Exception
	{
		main = Robolectric.buildActivity(VideoBox.class).setup();
		VideoBox box = main.get();
		for (int tab : tabsFirst)
			box.findViewById(tab).performClick();
		box.findViewById(R.id.rl_home_videobar).performClick();
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Channels"));
		Activity_NewOnline flow = Robolectric.buildActivity(Activity_NewOnline.class, shadowOf(box).getNextStartedActivity()).setup().get();
		OnlineScreensTest.tap(OnlineScreensTest.await(flow, "Night journeys"));
		Activity_TopicDetail topic = (topicPage = Robolectric.buildActivity(Activity_TopicDetail.class, shadowOf(flow).getNextStartedActivity()).setup()).get();
		server.await(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE);
		shadowOf(Looper.getMainLooper()).idle();
		return topic;
	}

	/** The list's row that shows ann's comment, once the list shows it. */
	private static View annsRow(Activity topic) throws Exception
	{
		ListView list = (ListView) topic.findViewById(android.R.id.list);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;)
		{
			// the rows below the topic's head
			list.setSelection(list.getCount() - 1);
			for (int i = 0; i < list.getChildCount(); i++)
			{
				TextView content = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
				if (content != null && content.getText().toString().equals("Both films smell of salt"))
					return list.getChildAt(i);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		throw new AssertionError("no row of ann's comment");
	}

	private static void tap(View v)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the row's menu by a tap on its more icon and taps the entry of that label, each drawn. */
	static void menu(Activity_CategoryBase topic, View row, int label) throws Exception
	{
		TopicPlayersTest.until(() -> row.findViewById(R.id.iv_more).getGlobalVisibleRect(new Rect()));
		tap(row.findViewById(R.id.iv_more));
		assertTrue(topic.popupWindow.isShowing());
		ListView menu = (ListView) topic.popupWindow.getContentView().findViewById(R.id.popup_list);
		int entry = ((Activity_CategoryBase.PopupListAdapter) menu.getAdapter()).getNames().indexOf(topic.getString(label));
		TopicPlayersTest.until(() -> entry >= 0 && menu.getChildAt(entry) != null && menu.getChildAt(entry).getGlobalVisibleRect(new Rect()));
		shadowOf(menu).performItemClick(entry);
	}

	/** From the launcher: Classify -> Film Talk -> Night journeys, the topic's page from its channel (Activity_OnlineVideoDetail). */
	private ActivityController<Activity_OnlineVideoDetail> openTopicFromItsChannel() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		box.findViewById(R.id.rl_home_videobar).performClick();
		OnlineScreensTest.tap(OnlineScreensTest.await(box, "Film Talk"));
		channelPage = Robolectric.buildActivity(Activity_KasChannel.class, shadowOf(box).getNextStartedActivity()).setup();
		Activity_KasChannel channel = channelPage.get();
		OnlineScreensTest.tap(OnlineScreensTest.await(channel, "Night journeys"));
		return Robolectric.buildActivity(Activity_OnlineVideoDetail.class, shadowOf(channel).getNextStartedActivity()).setup();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPullWithoutANetworkLeavesTheNextPullToReloadTheComments() throws Exception
	{
		Activity_TopicDetail topic = openTopic();
		ListView list = (ListView) topic.findViewById(android.R.id.list);
		annsRow(topic);
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) topic.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		OnlineScreensTest.pullDown(list);
		shadowOf(cm).setActiveNetworkInfo(network);
		server.got.clear();
		OnlineScreensTest.pullDown(list);
		server.await(IMsg.TYPE.TYPE_TOPICTIMELINE_COMPLETE);
	}

	@Test
	public void eachMenuEntryActsOnAnotherUsersCommentAndAReplyIsPosted() throws Exception
	{
		Activity_TopicDetail topic = openTopic();
		View row = annsRow(topic);
		menu(topic, row, R.string.str_menu_copy);
		ClipboardManager clip = (ClipboardManager) topic.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Both films smell of salt", clip.getPrimaryClip().getItemAt(0).getText().toString());

		menu(topic, row, R.string.STR_REPLY);
		Dialog editor = ShadowDialog.getLatestDialog();
		EditText text = (EditText) editor.findViewById(R.id.ed_text_newfolder_name);
		assertEquals(topic.getString(R.string.STR_REPLY) + "Ann:", text.getText().toString());
		text.append(" salt and diesel");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());

		menu(topic, row, R.string.STR_BAD);
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[1]);

		menu(topic, row, R.string.str_goto_channel);
		Intent channel = shadowOf(topic).getNextStartedActivity();
		assertEquals(Activity_KasChannel.class.getName(), channel.getComponent().getClassName());
		assertEquals("501", channel.getStringExtra("com.jalvebex.video.channelid"));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aTapOnTheRowsPraiseVotesItUpAndTheRowOpensItsDynamicWhosePageShowsTheServersUpCountWhenOpenedAgain() throws Exception
	{
		Activity_TopicDetail topic = openTopic();
		View row = annsRow(topic);
		tap(row.findViewById(R.id.tv_good));
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);

		// the row opens the comment's page, twice (the second from the page's store), each with the server's up count
		ListView list = (ListView) topic.findViewById(android.R.id.list);
		for (int open = 0; open < 2; open++)
		{
			int at = list.getPositionForView(row);
			list.performItemClick(row, at, list.getItemIdAtPosition(at));
			Intent opened = shadowOf(topic).getNextStartedActivity();
			assertEquals(Activity_DynamicDetail.class.getName(), opened.getComponent().getClassName());
			// the comment's own line, which the server's stat.getcommentlist knows
			assertEquals("1", opened.getStringExtra("com.jalvebex.video.itemid"));
			assertEquals("2", opened.getStringExtra("com.jalvebex.video.itemtype"));
			ActivityController<Activity_DynamicDetail> page = Robolectric.buildActivity(Activity_DynamicDetail.class, opened).setup();
			TextView up = (TextView) page.get().findViewById(R.id.tv_up);
			TopicPlayersTest.until(() -> up.getGlobalVisibleRect(new Rect()) && "1".equals(up.getText().toString()));
			page.pause().stop().destroy();
		}
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theTopicsPageFromItsChannelCountsAnUpVoteOnACommentsRow() throws Exception
	{
		// Classify -> Film Talk -> Night journeys: the topic's page lists ann's comment, and its row's up vote is counted
		ActivityController<Activity_OnlineVideoDetail> topicPage = openTopicFromItsChannel();
		ChannelTopicsTest.countsOneComment(OnlineScreensTest.await(channelPage.get(), "Night journeys")); // the channel page's row counts ann's comment
		Activity_OnlineVideoDetail page = topicPage.get();
		View row = annsRow(page);
		TextView up = (TextView) row.findViewById(R.id.tv_good);
		TopicPlayersTest.until(() -> up.getGlobalVisibleRect(new Rect()));
		up.performClick();
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData())[0]);
		TopicPlayersTest.until(() -> "1".equals(up.getText().toString()));
		topicPage.pause().stop().destroy();
		channelPage.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void theTopicsPageFromItsChannelRepliesToACommentFromItsRowsMenu() throws Exception
	{
		ActivityController<Activity_OnlineVideoDetail> topicPage = openTopicFromItsChannel();
		View row = annsRow(topicPage.get());
		menu(topicPage.get(), row, R.string.STR_REPLY);
		Dialog editor = ShadowDialog.getLatestDialog();
		EditText text = (EditText) editor.findViewById(R.id.ed_text_newfolder_name);
		assertEquals(topicPage.get().getString(R.string.STR_REPLY) + "Ann:", text.getText().toString());
		text.append(" and of tar");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		topicPage.pause().stop().destroy();
		channelPage.pause().stop().destroy();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // her picture is a real one
	public void annsRowShowsThePictureSheGaveHerProfile() throws Exception
	{
		givesARedPicture(ann);
		android.widget.ImageView picture = annsRow(openTopic()).findViewById(R.id.iv_avatar);
		TopicPlayersTest.until(() -> picture.getGlobalVisibleRect(new Rect()) && picture.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == android.graphics.Color.RED);
	}

	/** The user's own profile edit (reconfig): a red picture. */
	public static void givesARedPicture(UserManager user) throws Exception
	{
		android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		red.eraseColor(android.graphics.Color.RED);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		UserManager.UserInfo edit = user.new UserInfo();
		edit.headIconStream = new java.io.ByteArrayInputStream(png.toByteArray());
		new UserManagerProvider(RuntimeEnvironment.getApplication()).reConfig(edit, user.getToken(), "key");
	}

	/** The user's own profile edits (reconfig): female, then a red picture. */
	public static void givesFemaleAndARedPicture(UserManager user) throws Exception
	{
		UserManager.UserInfo edit = user.new UserInfo();
		edit.gender = "f";
		new UserManagerProvider(RuntimeEnvironment.getApplication()).reConfig(edit, user.getToken(), "key");
		givesARedPicture(user);
	}

	@Test
	public void theTopicTakesOneVoteAndShowsItsCount() throws Exception
	{
		Activity_TopicDetail topic = openTopic();
		topic.findViewById(R.id.tv_up).performClick();
		IMsg vote = server.await(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE);
		assertEquals(0, vote.getExtra());
		assertEquals(Integer.valueOf(1), ((Integer[]) vote.getData())[0]);
		topic.findViewById(R.id.tv_down).performClick();
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE).getExtra()); // voted already
	}

	@Test
	public void aSecondVoteLeavesTheMainScreenUp() throws Exception
	{
		Activity_TopicDetail topic = openTopic(R.id.rl_home_dynamic);
		View row = annsRow(topic);
		// the main screen's Updates page, seen first, and its Classify page, from which the topic was reached, stay made below it
		VideoBox box = main.pause().get();
		tap(row.findViewById(R.id.tv_good));
		server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE);
		tap(row.findViewById(R.id.tv_good));
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!box.isFinishing());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aCommentsPageShowsItsTextAndListsTheReplyToIt() throws Exception
	{
		Activity_TopicDetail topic = openTopic();
		View row = annsRow(topic);
		menu(topic, row, R.string.STR_REPLY);
		Dialog editor = ShadowDialog.getLatestDialog();
		((EditText) editor.findViewById(R.id.ed_text_newfolder_name)).append(" and of diesel");
		editor.findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());

		ListView list = (ListView) topic.findViewById(android.R.id.list);
		int at = list.getPositionForView(row);
		list.performItemClick(row, at, list.getItemIdAtPosition(at));
		Config.saveUserManager(ann); // ann opens her own comment's page
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(ann.getUserId()));
		Activity_DynamicDetail page = Robolectric.buildActivity(Activity_DynamicDetail.class, shadowOf(topic).getNextStartedActivity()).setup().get();
		TextView text = (TextView) page.findViewById(R.id.tv_dynamic_content);
		View loading = page.findViewById(R.id.tv_empty);
		TopicPlayersTest.until(() -> text.getGlobalVisibleRect(new Rect()) && text.getText().toString().contains("Both films smell of salt") && !loading.isShown());
		// the reply's row under the comment, on the same screen, and the votes in the bar below
		TopicPlayersTest.until(() -> page.findViewById(R.id.tv_review) != null && page.findViewById(R.id.tv_review).getGlobalVisibleRect(new Rect()));
		assertEquals(topic.getString(R.string.STR_REPLY) + "Ann: and of diesel", ((TextView) page.findViewById(R.id.tv_review)).getText().toString());
		assertTrue(page.findViewById(R.id.tv_up).getGlobalVisibleRect(new Rect()));
		// the reply's time is drawn in its row, and, all loaded, no loading spinner is left on the page
		TextView time = (TextView) ((View) page.findViewById(R.id.tv_review).getParent()).findViewById(R.id.tv_time);
		assertTrue(time.getGlobalVisibleRect(new Rect()));
		assertEquals(page.getString(R.string.str_userinfo_just_now), time.getText().toString());
		assertTrue(!((View) page.findViewById(R.id.list).getParent()).findViewById(R.id.pv_loading).getGlobalVisibleRect(new Rect()));
		// her title bar's menu button is drawn with its word, and its tap drops the menu
		TextView menu = (TextView) page.findViewById(R.id.btn_title_right);
		TopicPlayersTest.until(() -> menu.getGlobalVisibleRect(new Rect()));
		assertEquals(page.getString(R.string.str_myvideo_menu), menu.getText().toString());
		menu.performClick();
		assertTrue(page.popupWindow.isShowing());
	}
}
