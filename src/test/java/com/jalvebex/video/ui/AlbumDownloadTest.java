package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.MainPagesTest;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.TaskManager;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.download.DownloadService;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.providers.downloads.DownloadProvider;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasUtil;

/** An album page's Download: two episodes ticked in the picker become download rows with their titles and addresses, and
 * the download service writes their files. */
@RunWith(RobolectricTestRunner.class)
public class AlbumDownloadTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Config.setCurrentUser(UserManager.fromJson(new JSONObject("{\"rc\":0,\"userid\":5,\"loginstatus\":1}")));
		Robolectric.setupContentProvider(DownloadProvider.class, "videocache");
		SharedPreference_Manager.getInstance().setUserId("me", null);
		SharedPreference_Manager.getInstance().onlyWifi = false;
		KasConfigManager.getInstance().wifiConnected = true;
		KasConfigManager.getInstance().cacheEnabled = true;
		// the download store, its manager and each album's downloaded episodes are kept in statics by an earlier test
		KasConfigManager.getInstance().groupMap = null;
		for (Class<?> c : new Class<?>[] { DBManager_Download.class, InBoxVideoManager.class, TaskManager.class })
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getType().isAssignableFrom(c) && java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					f.set(null, null);
				}
		serviceEnded(); // one that an earlier test left, its folder gone, would fail a row of this one (491, 492)
	}

	@After
	public void tearDown()
	{
		for (ActivityController<?> c : opened)
			c.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
		SharedPreference_Manager.getInstance().setSinaWeiboBond(false); // a new install for the next test
	}

	private static void idle(int ms) throws InterruptedException
	{
		for (int i = 0; i < ms / 50; i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	private static List<String[]> rows(String... columns)
	{
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLite_Download.CONTENT_URI, columns, null, null,
				"_id");
		while (c.moveToNext())
		{
			String[] row = new String[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = c.getString(i);
			rows.add(row);
		}
		c.close();
		return rows;
	}

	/** Download on the open page, the first episodes ticked, Ok and the confirmation's Ok: the download rows. */
	private List<String[]> download(Activity page, int ticked) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && page.findViewById(R.id.btn_download) == null;)
			idle(100); // the page's head, with its buttons, once the album's answer is shown
		page.findViewById(R.id.btn_download).performClick();
		idle(500);
		ListView episodes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_content);
		for (int i = 0; i < ticked; i++)
			shadowOf(episodes).performItemClick(i);
		Button confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm); // the picker's update counts the ticked
		assertEquals(page.getString(R.string.str_download_video) + "(" + ticked + ")", confirm.getText().toString());
		confirm.performClick();
		idle(200);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && rows("_id").size() < ticked;)
			idle(100);
		return rows("title", "page_uri", "sdi_on_server", "weburi");
	}

	private static void assertRow(String title, String[] row)
	{
		assertEquals(title, row[0]);
		assertNotNull(row[1]);
		assertEquals("youku", row[2]);
		assertTrue(row[3], row[3].endsWith("/videobox/files/sample.txt"));
	}

	@Test
	public void episodesTickedOnASeriesPageAreDownloadedToFilesNamedByTheirTitles() throws Exception
	{
		KasUtil.openAlbumPage(RuntimeEnvironment.getApplication(), "2001", "2");
		ActivityController<Activity_NewOnlineSummary> c = Robolectric.buildActivity(Activity_NewOnlineSummary.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		opened.add(c);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		List<String[]> rows = download(c.get(), 2);
		assertEquals(2, rows.size());
		assertRow("Garden Street 1", rows.get(0));
		assertRow("Garden Street 2", rows.get(1));
		// the download service gets their play address from the server and writes their files
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(SharedPreference_Manager.getInstance().getStoragePath(), 1000, 500, 500);
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !rows("status").stream().allMatch(r -> "200".equals(r[0]));)
			idle(100);
		rows = rows("title", "status", "_data");
		for (String[] row : rows)
		{
			assertEquals(row[0], "200", row[1]);
			assertTrue(row[2], new java.io.File(row[2]).length() > 0 && new java.io.File(row[2]).getName().startsWith(row[0]));
		}
	}

	@Test
	public void theEpisodeTickedOnAnAlbumPageIsListedForDownload() throws Exception
	{
		KasUtil.openAlbum(RuntimeEnvironment.getApplication(), "1001", "1");
		ActivityController<Activity_OnlineAlbum> c = Robolectric.buildActivity(Activity_OnlineAlbum.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		opened.add(c);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		List<String[]> rows = download(c.get(), 1);
		assertEquals(1, rows.size());
		assertRow("Harbour Lights 1", rows.get(0));
	}

	@Test
	public void aFailedRowOfTheDownloadListIsResumedPausedAndDeleted() throws Exception
	{
		KasUtil.openAlbumPage(RuntimeEnvironment.getApplication(), "2001", "2");
		ActivityController<Activity_NewOnlineSummary> c = Robolectric.buildActivity(Activity_NewOnlineSummary.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		opened.add(c);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		download(c.get(), 2);
		// rows without a site: the service finds no address for them, they fail
		android.content.ContentValues noSite = new android.content.ContentValues();
		noSite.putNull("sdi_on_server");
		RuntimeEnvironment.getApplication().getContentResolver().update(SQLite_Download.CONTENT_URI, noSite, null, null);
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !rows("status").stream().allMatch(r -> "491".equals(r[0]));)
			idle(100);
		// the service's thread ends on its next poll with nothing downloading: until then it would take a resumed row again
		serviceEnded();
		// Mine → Downloads lists the album, whose row opens its episodes
		Intent in = new Intent(RuntimeEnvironment.getApplication(), Activity_InBox.class);
		in.putExtra("com.jalvebex.video.videotitle", "Downloads");
		ListView list = inBox(in, 1);
		shadowOf(list).performItemClick(0);
		list = inBox(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), 2);
		int row = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_name)).getText().toString()
				.equals("Garden Street 2") ? 1 : 0;
		choose(list, row, 0); // resume
		List<String[]> rows = rows("title", "status");
		assertEquals(2, rows.size());
		assertEquals("491", rows.get(0)[1]);
		assertEquals("190", rows.get(1)[1]);
		// paused, the row offers Delete (after Resume), which removes it
		choose(list, row, 0);
		assertEquals("194", rows("status").get(1)[0]);
		choose(list, row, 1);
		rows = rows("title");
		assertEquals(1, rows.size());
		assertEquals("Garden Street 1", rows.get(0)[0]);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void anEpisodeFailedWithTheServerDownIsResumedFromItsDownloadsRowWhileTheServiceRunsAndTheEpisodesAfterItFollow() throws Exception
	{
		roomy();
		com.jalvebex.video.VideoBox box = launcher();
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(box, R.id.tv_name, "Garden Street")));
		ActivityController<Activity_NewOnlineSummary> c = Robolectric.buildActivity(Activity_NewOnlineSummary.class,
				shadowOf(box).getNextStartedActivity()).setup();
		opened.add(c);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		download(c.get(), 3); // one at a time: the service starts one on each 2-second pass, so it still runs at the Resume
		server.up(false);
		Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !"491".equals(rows("status").get(0)[0]);)
			idle(100);
		server.up(true);
		// Mine → Downloads → Garden Street → its first episode, failed → Resume, while the service still runs the others
		ListView list = downloads(box, 1);
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(list.getChildAt(0), R.id.tv_name, "Garden Street")));
		list = inBox(shadowOf((Activity) list.getContext()).getNextStartedActivity(), 3);
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(list, R.id.tv_name, "Garden Street 1")));
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, box.getString(R.string.popmenu_resume))));
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !("200".equals(rows("status").get(0)[0]) && "200".equals(rows("status").get(2)[0]));)
			idle(100);
		List<String[]> rows = rows("title", "status", "_data");
		assertEquals("200", rows.get(0)[1]);
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File("stubs/server-files/sample.txt").toPath()),
				java.nio.file.Files.readAllBytes(new java.io.File(rows.get(0)[2]).toPath())));
		assertEquals("200", rows.get(2)[1]); // the third, queued after it, is started in its turn
	}

	/** Waits (10 s at most) for the download service's thread to end. */
	private void serviceEnded() throws InterruptedException
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> "Download Service".equals(t.getName()));)
			idle(100);
	}

	/** Opens a download list, its rows once they are there. */
	private ListView inBox(Intent in, int rows) throws InterruptedException
	{
		ActivityController<Activity_InBox> inbox = Robolectric.buildActivity(Activity_InBox.class, in).setup();
		opened.add(0, inbox);
		ListView list = (ListView) inbox.get().findViewById(R.id.list);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && list.getAdapter().getCount() < rows;)
			idle(100);
		assertEquals(rows, list.getAdapter().getCount());
		return list;
	}

	/** Taps a row of the download list and the entry of its menu. */
	private static void choose(ListView list, int row, int entry) throws InterruptedException
	{
		shadowOf(list).performItemClick(row);
		shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_folders)).performItemClick(entry);
		idle(1500);
	}

	/** Storage mounted, with room for downloads. */
	private static void roomy()
	{
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(SharedPreference_Manager.getInstance().getStoragePath(), 100000, 50000, 50000);
	}

	/** The main screen as the launcher opens it, closed after the test. */
	private com.jalvebex.video.VideoBox launcher()
	{
		ActivityController<com.jalvebex.video.VideoBox> box = Robolectric.buildActivity(com.jalvebex.video.VideoBox.class).setup();
		opened.add(box);
		return box.get();
	}

	/** Mine → Downloads from the main screen: the download list, its rows once there are as many. */
	private ListView downloads(com.jalvebex.video.VideoBox box, int rows) throws InterruptedException
	{
		box.findViewById(R.id.rl_home_mykascend).performClick();
		MainPagesTest.await(box, 0, "Downloads");
		box.findViewById(R.id.ll_header_1).performClick();
		return inBox(shadowOf(box).getNextStartedActivity(), rows);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE) // the album's picture is a real one
	public void aOneVideoAlbumDownloadedFromItsPageIsTheDownloadsRowOfItsTitle() throws Exception
	{
		roomy();
		com.jalvebex.video.VideoBox box = launcher();
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(box, R.id.tv_name, "Night Train North")));
		ActivityController<Activity_NewOnlineSummary> c = Robolectric.buildActivity(Activity_NewOnlineSummary.class,
				shadowOf(box).getNextStartedActivity()).setup();
		opened.add(c);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && c.get().findViewById(R.id.btn_download) == null;)
			idle(100);
		MainPagesTest.drawn(c.get().findViewById(R.id.btn_download)).performClick();
		idle(200);
		MainPagesTest.drawn(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && rows("_id").isEmpty();)
			idle(100);
		ListView list = downloads(box, 1);
		MainPagesTest.drawn(MainPagesTest.await(list.getChildAt(0), R.id.tv_name, "Night Train North"));
		OnlineScreensTest.drawsPicture(list.getChildAt(0), R.id.icon, 0x16a085); // the album's picture
		// Menu -> Select: a finger on the row's name ticks its box, and the box's own tap unticks it
		Activity_InBox inbox = (Activity_InBox) list.getContext();
		MainPagesTest.finger(inbox.findViewById(R.id.btn_title_right));
		MainPagesTest.finger(MainPagesTest.await(inbox.popupWindow.getContentView(), 0, "Select"));
		MainPagesTest.finger(list.getChildAt(0).findViewById(R.id.tv_name));
		android.widget.CheckBox tick = (android.widget.CheckBox) MainPagesTest.drawn(list.getChildAt(0).findViewById(R.id.iv_multiple_choice));
		assertTrue(tick.isChecked());
		MainPagesTest.finger(tick);
		assertTrue(!tick.isChecked());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aVideoWithoutAnAlbumDownloadedFromTheSearchIsItsOwnDownloadsRowThatPlaysItsFile() throws Exception
	{
		com.jalvebex.video.VideoBox box = launcher();
		String[] row = downloadHarbourLightsFromTheSearch(box);
		assertEquals("-1001", row[2]); // its own group: the video's, not the one of every video without an album
		playsItsFile(box, row);
	}

	/** Classify → Movies → its Search → "harbour": the search screen, its video tab listing Harbour Lights (a video without an album). */
	private ActivityController<Activity_NewSearch> searchHarbour(com.jalvebex.video.VideoBox box) throws Exception
	{
		roomy();
		box.findViewById(R.id.rl_home_videobar).performClick();
		MainPagesTest.tapCell(MainPagesTest.await(box, 0, "Movies"));
		ActivityController<Activity_Online> online = Robolectric.buildActivity(Activity_Online.class, shadowOf(box).getNextStartedActivity()).setup();
		opened.add(online);
		MainPagesTest.drawn(online.get().findViewById(R.id.btn_title_right)).performClick();
		ActivityController<Activity_NewSearch> search = Robolectric.buildActivity(Activity_NewSearch.class, shadowOf(online.get()).getNextStartedActivity()).setup();
		opened.add(0, search);
		((android.widget.AutoCompleteTextView) search.get().findViewById(R.id.search_edit)).setText("harbour");
		search.get().findViewById(R.id.search_button).performClick();
		return search;
	}

	/** The search's Harbour Lights, long pressed → Download → OK; the download service that the download wakes writes the
	 * server's file: the row (its status, file and group). */
	private String[] downloadHarbourLightsFromTheSearch(com.jalvebex.video.VideoBox box) throws Exception
	{
		View name = MainPagesTest.await(searchHarbour(box).get().findViewById(R.id.list), 0, "Harbour Lights");
		while (!(name.getParent() instanceof ListView))
			name = (View) name.getParent();
		MainPagesTest.drawn(name).performLongClick();
		MainPagesTest.tapCell(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, box.getString(R.string.popmenu_download)));
		return confirmedAndDownloaded(box);
	}

	/** Mine → Downloads: Harbour Lights' row, drawn and tapped, plays the row's file. */
	private void playsItsFile(com.jalvebex.video.VideoBox box, String[] row) throws Exception
	{
		ListView list = downloads(box, 1);
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(list.getChildAt(0), R.id.tv_name, "Harbour Lights")));
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(com.jalvebex.video.player.VideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(row[1], play.getData().getPath());
	}

	/** Mine → Downloads (the pages that it covers take no more messages, as on Android): its first row's long press → Share
	 * → Sina Weibo. The Downloads page. */
	private ActivityController<?> shareTheDownloadsRowToSina(com.jalvebex.video.VideoBox box) throws Exception
	{
		for (ActivityController<?> c : opened)
			c.pause();
		ListView list = downloads(box, 1);
		MainPagesTest.drawn(list.getChildAt(0)).performLongClick();
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, box.getString(R.string.popmenu_liveshare))));
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_name, "Sina Weibo")));
		return opened.get(0);
	}

	/** The share editor, once it shows, its OK tapped: the server's answer to the share. */
	private int sendFromTheEditor() throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
				&& !(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);)
			idle(100);
		assertTrue("no editor", ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.ed_text_brief_description) != null);
		MainPagesTest.drawn(ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
		return server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getCode();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aDownloadedVideoWithoutAnAlbumIsSharedToSinaWeiboFromItsDownloadsRowAfterTheGrant() throws Exception
	{
		UserJobsTest.signInDemo();
		com.jalvebex.video.VideoBox box = launcher();
		downloadHarbourLightsFromTheSearch(box);
		ActivityController<?> page = shareTheDownloadsRowToSina(box);
		// Weibo's grant comes back to the same Downloads page, which binds the account and opens its editor
		UserJobsTest.deliver(page, shadowOf(page.get()).getNextStartedActivity());
		// the server knows the video by the id it is sent (its own, 1001) and keeps the share
		assertEquals(0, sendFromTheEditor());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aDownloadsRowsSinaShareWithAnEndedGrantGoesOnOnThatPageAfterANewGrant() throws Exception
	{
		UserJobsTest.signInDemo();
		// demo bound Sina Weibo with a grant that has since ended
		SharedPreference_Manager.getInstance().setSinaAuth(new String[] { "7", "ended", "1000" }, null);
		SharedPreference_Manager.getInstance().setSinaWeiboBond(true);
		assertEquals("0", new com.jalvebex.usermanager.UserManagerProvider(RuntimeEnvironment.getApplication())
				.bondWeibo(com.jalvebex.video.sns.SNSManager.getInstance().getToken(), 1, "7", "ended", "1000", "key"));
		com.jalvebex.video.VideoBox box = launcher();
		downloadHarbourLightsFromTheSearch(box);
		// its Downloads row's Sina Weibo share: the editor's share is refused, the grant has ended, and Weibo is asked again
		ActivityController<?> page = shareTheDownloadsRowToSina(box);
		assertEquals(6106, sendFromTheEditor());
		// the new grant's answer reaches the same Downloads page, which sends it (updatesnsaccess), then its editor the row's share
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shadowOf(page.get()).peekNextStartedActivity() == null;)
			idle(100);
		UserJobsTest.deliver(page, shadowOf(page.get()).getNextStartedActivity());
		assertEquals(0, sendFromTheEditor());
	}


	/** OK on the download's confirmation, and the download service that it wakes run: the row, written with the server's file
	 * (its status, file and group). */
	private String[] confirmedAndDownloaded(Activity page) throws Exception
	{
		idle(200);
		MainPagesTest.drawn(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
		// the download's own start of the service, sent once its row is written (the app's start sent UploadService's before):
		// a service run before the row stops, and the row's change, come while it stops, starts no other
		Intent started = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (started == null
				|| !DownloadService.class.getName().equals(started.getComponent().getClassName())); started = shadowOf(page.getApplication()).getNextStartedService())
			idle(100);
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !rows("status").stream().allMatch(r -> "200".equals(r[0]));)
			idle(100);
		String[] row = rows("status", "_data", "entity").get(0);
		assertEquals("200", row[0]);
		assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(new java.io.File("stubs/server-files/sample.txt").toPath()),
				java.nio.file.Files.readAllBytes(new java.io.File(row[1]).toPath())));
		return row;
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aVideoDownloadedFromItsVideoPageIsItsOwnDownloadsRowThatPlaysItsFileAndIsSharedToSinaWeibo() throws Exception
	{
		// demo, Classify → Movies → its Search → "harbour": the video tab's Harbour Lights opens its video page, whose Download → OK
		UserJobsTest.signInDemo();
		com.jalvebex.video.VideoBox box = launcher();
		ActivityController<Activity_NewSearch> search = searchHarbour(box);
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(search.get().findViewById(R.id.list), 0, "Harbour Lights")));
		ActivityController<Activity_OnlineVideoSummery> page = Robolectric.buildActivity(Activity_OnlineVideoSummery.class, shadowOf(search.get()).getNextStartedActivity()).setup();
		opened.add(0, page);
		server.await(IMsg.TYPE.TYPE_VIDEOINFO_COMPLETE);
		MainPagesTest.drawn(page.get().findViewById(R.id.btn_download)).performClick();
		String[] row = confirmedAndDownloaded(page.get());
		assertEquals("-1001", row[2]); // its own group: the video's, not the one of every video without an album
		playsItsFile(box, row);
		// its row's Share (the video page's answer gives its web address) → Sina Weibo: the server keeps it as the video's (1001)
		ActivityController<?> inbox = shareTheDownloadsRowToSina(box);
		UserJobsTest.deliver(inbox, shadowOf(inbox.get()).getNextStartedActivity());
		assertEquals(0, sendFromTheEditor());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSeriesDownloadedFromItsSeriesPageIsTheDownloadsRowOfItsTitle() throws Exception
	{
		roomy();
		// demo's favourite Garden Street, on Mine, opens its series page, whose Download → OK
		UserJobsTest.signInDemo();
		com.jalvebex.video.sns.SNSManager.getInstance().addFavorite(2001, "1", null);
		server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE);
		com.jalvebex.video.VideoBox box = launcher();
		box.findViewById(R.id.rl_home_mykascend).performClick();
		MainPagesTest.tapCell(MainPagesTest.drawn(MainPagesTest.await(box.findViewById(R.id.dynamic_list), 0, "Garden Street")));
		ActivityController<Activity_AlbumVideoSummary> page = Robolectric.buildActivity(Activity_AlbumVideoSummary.class, shadowOf(box).getNextStartedActivity()).setup();
		opened.add(0, page);
		server.await(IMsg.TYPE.TYPE_ITEMINFO_COMPLETE);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && page.get().findViewById(R.id.btn_download) == null;)
			idle(100);
		MainPagesTest.drawn(page.get().findViewById(R.id.btn_download)).performClick();
		assertEquals("2001", confirmedAndDownloaded(page.get())[2]);
		MainPagesTest.drawn(MainPagesTest.await(downloads(box, 1).getChildAt(0), R.id.tv_name, "Garden Street"));
	}
}
