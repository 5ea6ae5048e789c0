package com.jalvebex.video.ui;

import static com.jalvebex.video.ui.OnlineScreensTest.await;
import static com.jalvebex.video.ui.OnlineScreensTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;

/** The subject page and the video bar, opened as the app opens them, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class SubjectBarTest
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
		for (ActivityController<?> page : opened)
			page.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		com.jalvebex.utils.Config.setCurrentUser(null);
	}

	/** The pages a test opened, left at its end so that they take no later test's messages. */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	private <T extends Activity> T open(Class<T> page, Intent in)
	{
		opened.add(0, Robolectric.buildActivity(page, in).setup());
		return page.cast(opened.get(0).get());
	}

	/** VideoBox -> the video bar's Movies -> the subject row By the sea: its page, once it shows the subject. */
	private Activity_SubjectSummary theSubjectPage() throws Exception
	{
		VideoBox box = open(VideoBox.class, null);
		box.findViewById(R.id.rl_home_videobar).performClick();
		tap(await(box, "Movies"));
		Activity_Online list = open(Activity_Online.class, shadowOf(box).getNextStartedActivity());
		tap(await(list, "By the sea"));
		Intent page = shadowOf(list).getNextStartedActivity();
		assertEquals(Activity_SubjectSummary.class.getName(), page.getComponent().getClassName());
		Activity_SubjectSummary subject = open(Activity_SubjectSummary.class, page);
		await(subject, "Films and series that happen by the sea.");
		return subject;
	}

	@Test
	public void aSubjectRowOpensItsPageWithTheServersEntriesAndAnEntryOpensItsAlbum() throws Exception
	{
		Activity_SubjectSummary subject = theSubjectPage();
		assertEquals(2, server.await(IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE).getCode());
		tap(await(subject, "Harbour Lights"));
		Intent album = shadowOf(subject).getNextStartedActivity();
		assertEquals(Activity_OnlineAlbum.class.getName(), album.getComponent().getClassName());
		assertEquals("1001", album.getStringExtra("com.jalvebex.video.itemid"));
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the album's picture is a real one
	public void theCategoryListsAndTheSubjectPagesAlbumRowsDrawTheirAlbumsDescriptionsAndPictures() throws Exception
	{
		// Classify -> Movies: the album's and the subject's rows, each its description drawn under its title and its picture
		Activity_Online list = moviesByFinger();
		OnlineScreensTest.drawsPicture(described(list, "Harbour Lights", "A ferry captain's last crossing before the harbour closes."), R.id.icon, 0xe67e22);
		View bySea = described(list, "By the sea", "Films and series that happen by the sea.");
		OnlineScreensTest.drawsPicture(bySea, R.id.icon, 0x74b9ff); // the subject's icon
		MainPagesTest.finger(bySea);
		// the subject's page: its album's row the same
		Activity_SubjectSummary subject = open(Activity_SubjectSummary.class, shadowOf(list).getNextStartedActivity());
		OnlineScreensTest.drawsPicture(described(subject, "Harbour Lights", "A ferry captain's last crossing before the harbour closes."), R.id.icon, 0xe67e22);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void theSubjectsCommentsPulledDownWhileItsAnswerIsHeldListANewCommentAndARowsDislikeCountsOnThatRowsComment() throws Exception
	{
		// demo and Sam have commented on By the sea
		com.jalvebex.usermanager.UserManagerProvider users = new com.jalvebex.usermanager.UserManagerProvider(RuntimeEnvironment.getApplication());
		String sam = users.register("sam@mail.test", "secret99", "Sam", "key", "c", "ch").getToken();
		String kim = users.register("kim@mail.test", "secret99", "Kim", "key", "c", "ch").getToken();
		TopicPlayersTest.signInDemo();
		comment(SNSManager.getInstance().getToken(), "Calm water");
		comment(sam, "Lovely sea");
		// Classify -> Movies -> By the sea -> Comments, by a finger from the launcher: both listed
		Activity_Online list = moviesByFinger();
		MainPagesTest.finger(MainPagesTest.await(list, R.id.tv_name, "By the sea"));
		Activity_SubjectSummary subject = open(Activity_SubjectSummary.class, shadowOf(list).getNextStartedActivity());
		MainPagesTest.await(subject, R.id.tv_desc, "Films and series that happen by the sea.");
		MainPagesTest.finger(subject.findViewById(R.id.rb_comment));
		ListView comments = (ListView) subject.findViewById(R.id.list);
		OnlineScreensTest.listed(comments, "Calm water");
		OnlineScreensTest.listed(comments, "Lovely sea");
		// Kim comments meanwhile; the list pulled down, the comments' answer comes before the subject's
		comment(kim, "Gulls at noon");
		server.hold("/subdetail.htm");
		server.got.clear();
		OnlineScreensTest.pullDown(comments);
		server.await(IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE);
		server.hold(null);
		MainPagesTest.drawn(MainPagesTest.await(subject, R.id.rb_comment, "Comments (3)"));
		OnlineScreensTest.listed(comments, "Gulls at noon");
		OnlineScreensTest.listed(comments, "Calm water");
		// Dislike from the menu of the row that shows Sam's comment: the server counts it on Sam's comment
		TopicCommentsTest.menu(subject, (View) MainPagesTest.drawn(await(subject, "Lovely sea")).getParent(), R.string.STR_BAD);
		server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE);
		String lines = OnlineScreensTest.commentsOn("1901");
		assertTrue(lines, lines.matches(".*\"linecontent\":\"Lovely sea\",\"linetime\":\\d+,\"goodcount\":0,\"badcount\":1.*"));
	}

	/** The guide seen before, a finger from the launcher on Classify, then on Movies: the category's list. */
	private Activity_Online moviesByFinger() throws Exception
	{
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setAndroidVersionInfo(android.os.Build.VERSION.SDK_INT,
				com.jalvebex.video.utils.KasUtil.getVersionName(RuntimeEnvironment.getApplication())); // the guide seen before
		VideoBox box = open(VideoBox.class, null);
		MainPagesTest.finger(box.findViewById(R.id.rl_home_videobar));
		MainPagesTest.finger(await(box, "Movies"));
		Activity_Online list = open(Activity_Online.class, shadowOf(box).getNextStartedActivity());
		return list;
	}

	/** The user of the token comments on By the sea at the server. */
	private static void comment(String token, String text) throws Exception
	{
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + com.jalvebex.server.VideoServer.VIDEO_PORT + "/videobox/rest?method=video.addcomment&itemid=1901&comment="
				+ java.net.URLEncoder.encode(text, "UTF-8") + "&token=" + java.net.URLEncoder.encode(token, "UTF-8")).openStream())
		{
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("rc=\"0\""));
		}
	}

	/** The drawn row of the title, once its description line, drawn too, reads the description. */
	private static View described(Activity page, String title, String description) throws Exception
	{
		View row = (View) MainPagesTest.drawn(MainPagesTest.await(page, R.id.tv_name, title)).getParent();
		MainPagesTest.drawn(MainPagesTest.await(row, R.id.tv_detail, description));
		return row;
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aSubjectPagesDrawnShareButtonOpensTheShareSheet() throws Exception
	{
		Activity_SubjectSummary subject = theSubjectPage();
		// the Comments tab shows the page's comment bar with its votes and its Share button, drawn whole in the window
		View tab = subject.findViewById(R.id.rb_comment), share = subject.findViewById(R.id.btn_share);
		Rect drawn = new Rect();
		// the tabs stand side by side with their words, and the tap checks Comments in place of Videos
		TextView videos = (TextView) MainPagesTest.drawn(subject.findViewById(R.id.rb_video));
		assertEquals(subject.getString(R.string.search_tab_video), videos.getText().toString());
		MainPagesTest.drawn(tab).performClick();
		assertTrue(((android.widget.Checkable) tab).isChecked() && !((android.widget.Checkable) videos).isChecked());
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& !(share.getGlobalVisibleRect(drawn) && drawn.height() == share.getHeight() && drawn.height() > 0); Thread.sleep(20))
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertTrue(drawn.toShortString(), share.isShown() && drawn.width() == share.getWidth() && drawn.height() > 0
				&& drawn.bottom <= subject.getWindow().getDecorView().getHeight());
		// its tap shows the share sheet
		share.performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		assertTrue(sheet != null && sheet.isShowing());
		assertTrue(MainPagesTest.await(sheet.getWindow().getDecorView(), R.id.tv_name, "Sina Weibo").isShown());
		sheet.dismiss();
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void aSubjectsFavouriteTappedSignedOutIsStoredAfterTheSignInAndItsTapsThenRemoveAndStoreIt() throws Exception
	{
		Activity_SubjectSummary subject = theSubjectPage();
		MainPagesTest.drawn(subject.findViewById(R.id.rb_comment)).performClick();
		MainPagesTest.drawn(subject.findViewById(R.id.btn_collect)).performClick();
		// signed out, the tap opens the sign-in screen; the favourite is stored once it closes signed in
		ActivityController<Activity_UserLogin> login = Robolectric.buildActivity(Activity_UserLogin.class, shadowOf(subject).getNextStartedActivity());
		opened.get(0).pause();
		login.setup();
		((android.widget.EditText) login.get().findViewById(R.id.um_login_username)).setText("demo@example.com");
		((android.widget.EditText) login.get().findViewById(R.id.um_login_password)).setText("demo123");
		login.get().findViewById(R.id.um_login).performClick();
		TopicPlayersTest.until(login.get()::isFinishing);
		login.pause();
		opened.get(0).resume();
		login.stop().destroy();
		assertEquals(Boolean.FALSE, server.await(IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE).getData()); // the sign-in's check: not yet
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		opened.remove(0).pause().stop().destroy();
		// the page opened again from the list asks the server, whose answer shows it favoured; its tap removes it
		Activity list = (Activity) opened.get(0).get();
		tap(await(list, "By the sea"));
		subject = open(Activity_SubjectSummary.class, shadowOf(list).getNextStartedActivity());
		assertEquals(Boolean.TRUE, server.await(IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE).getData());
		MainPagesTest.drawn(subject.findViewById(R.id.rb_comment)).performClick();
		View favourite = MainPagesTest.drawn(subject.findViewById(R.id.btn_collect));
		assertEquals(R.drawable.action_bar_collect_fav, shadowOf(favourite.getBackground()).getCreatedFromResId());
		favourite.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE).getArg1());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ab_collect_selector, shadowOf(favourite.getBackground()).getCreatedFromResId());
		// signed in, the next tap stores it again
		favourite.performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.action_bar_collect_fav, shadowOf(favourite.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aBarListsTheProgramsRoomsAreAboutAndAProgramShowsItsRooms() throws Exception
	{
		// what the video bar page's group header starts: a bar of programs (type 1) of category 1
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_VideoBar.class);
		intent.putExtra("com.jalvebex.video.videotitle", "Movies");
		intent.putExtra("com.jalvebex.video.profiletype", "1");
		intent.putExtra("com.jalvebex.video.cid", "1");
		Activity_VideoBar bar = Robolectric.buildActivity(Activity_VideoBar.class, intent).setup().get();
		tap(await(bar, "Harbour Lights"));
		Intent opened = shadowOf(bar).getNextStartedActivity();
		assertEquals(Activity_VideoBarDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("1001", opened.getStringExtra("com.jalvebex.video.itemid"));
		Activity_VideoBarDetail rooms = Robolectric.buildActivity(Activity_VideoBarDetail.class, opened).setup().get();
		await(rooms, "Harbour Lights watch party");
		// the second group holds the users' own rooms, each with the program it plays
		ExpandableListView list = (ExpandableListView) rooms.findViewById(R.id.list);
		View own = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
		assertEquals("Demo's corner", ((TextView) own.findViewById(R.id.tv_vb_name)).getText().toString());
		assertEquals("Harbour Lights", ((TextView) own.findViewById(R.id.tv_vb_dec)).getText().toString());
	}
}
