package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.server.VideoServer;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.database.DBManager_Download;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.database.DBManager_LocalVideo;
import com.jalvebex.video.database.SQLite_Download;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.download.DownloadService;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.providers.downloads.DownloadProvider;
import com.jalvebex.video.scanner.Scanner_Manager;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.uimanager.InBoxVideoManager;
import com.jalvebex.video.uimanager.MyVideoManager;

/** The "my videos" screens the Mine page opens, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class MyVideosTest
{
	private VideoBox box;

	@Before
	public void start() throws Exception
	{
		// the stores and managers are kept in statics, opened on an earlier test's files
		for (Class<?> c : new Class<?>[] { DBManager_Download.class, InBoxVideoManager.class, DBManager_LocalVideo.class, MyVideoManager.class,
				DBManager_History.class, HistoryVideoManager.class })
		{
			for (java.lang.reflect.Field f : c.getDeclaredFields())
				if (f.getType().isAssignableFrom(c) && java.lang.reflect.Modifier.isStatic(f.getModifiers()))
				{
					f.setAccessible(true);
					f.set(null, null);
				}
		}
		VideoBoxApp.mbInited = true;
		// the storage is mounted, as EventSdcard reports it (Robolectric says "removed")
		KasConfigManager.getInstance().cacheEnabled = true;
		box = Robolectric.buildActivity(VideoBox.class).setup().get();
		idle(100);
		box.findViewById(R.id.rl_home_mykascend).performClick();
		idle(100);
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		// a new start: the next launcher registers for the network's broadcast again, and has been told of no network yet
		KasConfigManager.getInstance().eventManager = new com.jalvebex.video.events.EventManager();
		KasConfigManager.getInstance().wifiConnected = KasConfigManager.getInstance().mobileConnected = false;
	}

	private static void idle(int ms)
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitUntil(Callable<Boolean> done) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !done.call();)
		{
			idle(50);
			Thread.sleep(20);
		}
	}

	private static View find(View v, Class<?> type, int id)
	{
		if (type.isInstance(v) && (id == 0 || v.getId() == id))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), type, id) != null)
				return find(((ViewGroup) v).getChildAt(i), type, id);
		return null;
	}

	/** Taps a cell of the Mine page's menu; the screen it starts. */
	private Intent tapMenu(int cell)
	{
		find(box.getWindow().getDecorView(), View.class,
				box.getResources().getIdentifier("ll_header_" + cell, "id", box.getPackageName())).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aVideoInAFolderChosenFromTheEmptyListIsListedPlayedAndDeleted() throws Exception
	{
		// the app's cache folder holds its users' folders and loose files
		for (int i = 0; i < 8; i++)
		{
			new File(DBManager_LocalVideo.CACHE_DIR, "user" + i).mkdirs();
			Files.write(new File(DBManager_LocalVideo.CACHE_DIR, "part" + i + ".tmp").toPath(), new byte[1]);
		}
		ActivityController<Activity_LocalVideo> page = Robolectric.buildActivity(Activity_LocalVideo.class, tapMenu(3)).setup();
		final Activity_LocalVideo local = page.get();
		final TextView empty = (TextView) local.findViewById(R.id.tv_empty);
		waitUntil(() -> local.getString(R.string.s_add_video).equals(empty.getText().toString()));
		File clip = new File(new File(KasGlobalDef.storageRoot, "Clips"), "sea.mp4");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[512]);
		new File(KasGlobalDef.storageRoot, "Clip").mkdirs(); // a folder beside it whose name begins the same
		// the empty list's picture opens the folder chooser: the new folder is ticked (in the default one); scan
		local.findViewById(R.id.iv_empty).performClick();
		Intent chooser = shadowOf(local).getNextStartedActivity();
		page.pause();
		Activity_Scan scan = Robolectric.buildActivity(Activity_Scan.class, chooser).setup().get();
		ListView folders = scan.getListView();
		int ticked = 0;
		for (int i = 0; i < folders.getAdapter().getCount(); i++)
		{
			View row = folders.getAdapter().getView(i, null, folders);
			if ("Clips".equals(((TextView) row.findViewById(R.id.fileName)).getText().toString()))
				ticked += ((android.widget.CheckBox) row.findViewById(R.id.check)).isChecked() ? 1 : 0;
		}
		assertEquals(1, ticked);
		// both unticked and ticked again by a finger: "Clips" stays chosen
		for (String name : new String[] { "Clips", "Clip", "Clips", "Clip" })
			com.jalvebex.video.MainPagesTest.finger(((View) com.jalvebex.video.MainPagesTest.await(scan, R.id.fileName, name).getParent()).findViewById(R.id.check));
		// a finger on the folder's name opens it: its video is listed
		com.jalvebex.video.MainPagesTest.finger(com.jalvebex.video.MainPagesTest.await(scan, R.id.fileName, "Clips"));
		com.jalvebex.video.MainPagesTest.drawn(com.jalvebex.video.MainPagesTest.await(scan, R.id.fileName, "sea.mp4"));
		assertEquals(scan.getString(R.string.str_ok), ((TextView) SocialScreensTest.drawnWhole(scan.findViewById(R.id.btn_scan))).getText().toString());
		scan.findViewById(R.id.btn_scan).performClick();
		waitUntil(() -> !Scanner_Manager.isScanning());
		page.resume();
		final ExpandableListView list = local.getExpandableListView();
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));

		list.performItemClick(null, 1, 0);
		assertEquals(Uri.fromFile(clip), shadowOf(local).getNextStartedActivity().getData());

		final long child = ExpandableListView.getPackedPositionForChild(0, 0);
		local.onContextItemSelected(new RoboMenuItem(5)
		{
			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new ExpandableListView.ExpandableListContextMenuInfo(null, child, 0);
			}
		});
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 0);
		assertFalse(clip.exists());
	}

	private static ITask download(String file) throws Exception
	{
		Robolectric.setupContentProvider(DownloadProvider.class, "videocache");
		SharedPreference_Manager.getInstance().setUserId("me", null);
		SharedPreference_Manager.getInstance().onlyWifi = false;
		VideoNode node = new VideoNode();
		node.mstrTitle = "Harbour Lights";
		node.mVideoID = 1001;
		node.mstrRemotePlayUri = "http://127.0.0.1:" + VideoServer.VIDEO_PORT + "/videobox/files/sample.txt";
		node.mstrRemotePageUri = "http://127.0.0.1/page/1001";
		node.mstrPath = new File(Files.createTempDirectory("dl").toFile(), file).getPath();
		return InBoxVideoManager.getInstance().download(node);
	}

	private static int status(int id)
	{
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SQLite_Download.CONTENT_URI,
				new String[] { "status" }, "_id = " + id, null, null);
		c.moveToFirst();
		return c.getInt(0);
	}

	private Activity_InBox openInBox(final int rows) throws Exception
	{
		Activity_InBox inbox = Robolectric.buildActivity(Activity_InBox.class, tapMenu(1)).setup().get();
		final ListView list = (ListView) inbox.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == rows);
		return inbox;
	}

	@Test
	public void aFinishedDownloadOfTheServersFileIsListedAndPlaysFromTheDevice() throws Exception
	{
		VideoServer server = new VideoServer(new File("stubs/server-seed.xml"));
		server.start(VideoServer.VIDEO_PORT, VideoServer.USER_PORT);
		try
		{
			final ITask task = download("harbour.mp4");
			Robolectric.buildService(DownloadService.class).create().startCommand(0, 1);
			waitUntil(() -> task.getResult() == ITaskCallback.TASKRESULT.COMPLETE);
			Activity_InBox inbox = openInBox(1);
			// the row is drawn in the list, and a tap plays the file
			OnlineScreensTest.tap(OnlineScreensTest.await(inbox, "Harbour Lights"));
			assertEquals(Uri.fromFile(new File(task.getVideoNode().mstrPath)), shadowOf(inbox).getNextStartedActivity().getData());
		}
		finally
		{
			server.stop();
		}
	}

	private static void choose(ListView rows, int row, int entry)
	{
		shadowOf(rows).performItemClick(row);
		ListView menu = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, 0);
		shadowOf(menu).performItemClick(entry);
		idle(1500);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aWaitingDownloadIsPausedResumedAndDeletedFromItsRow() throws Exception
	{
		int id = download("slow.mp4").getVideoNode().miId;
		final ListView rows = (ListView) openInBox(1).findViewById(R.id.list);
		// at a phone's size its row draws its name and state beside its picture, and its info button
		for (int view : new int[] { R.id.icon, R.id.tv_name, R.id.tv_status, R.id.iv_info })
			com.jalvebex.video.MainPagesTest.drawn(rows.getChildAt(0).findViewById(view));
		choose(rows, 0, 0); // pause
		assertEquals(194, status(id));
		choose(rows, 0, 0); // resume
		assertEquals(190, status(id));
		choose(rows, 0, 1); // delete
		waitUntil(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, rows.getAdapter().getCount());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aPausedDownloadResumedOnAMobileNetworkGoesOnAfterOneOk() throws Exception
	{
		int id = download("slow.mp4").getVideoNode().miId;
		final ListView rows = (ListView) openInBox(1).findViewById(R.id.list);
		choose(rows, 0, 0); // pause
		assertEquals(194, status(id));
		// the system tells the app of a mobile network: resuming asks once, and OK resumes it
		TopicPlayersTest.onNetwork(android.net.ConnectivityManager.TYPE_MOBILE);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		waitUntil(() -> KasConfigManager.getInstance().mobileConnected);
		choose(rows, 0, 0); // resume
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(box.getString(R.string.str_open_3G_connection),
				((TextView) com.jalvebex.video.MainPagesTest.drawn(ask.findViewById(android.R.id.message))).getText().toString());
		com.jalvebex.video.MainPagesTest.finger(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(190, status(id));
		assertEquals(ask, ShadowAlertDialog.getLatestAlertDialog()); // asked once
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aDownloadAddedWhileRowsAreBeingChosenIsListedFirstAndTheLastRowCanBeTicked() throws Exception
	{
		VideoNode next = new VideoNode(download("slow.mp4").getVideoNode());
		Activity_InBox inbox = openInBox(1);
		final ListView rows = (ListView) inbox.findViewById(R.id.list);
		// the title's menu: choose several; the row is ticked, then another download starts and is listed first
		com.jalvebex.video.MainPagesTest.finger(inbox.findViewById(R.id.btn_title_right));
		com.jalvebex.video.MainPagesTest.tapCell(com.jalvebex.video.MainPagesTest.await(
				shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), 0, inbox.getString(R.string.popmenu_mul_choose)));
		shadowOf(rows).performItemClick(0);
		next.mVideoID = next.mAlbumID = 1002; // an album's episode, a row of its own
		next.mstrPath += ".next";
		InBoxVideoManager.getInstance().download(next);
		waitUntil(() -> rows.getAdapter().getCount() == 2);
		shadowOf(rows).performItemClick(1);
		idle(100);
		// no tick moves onto the new first row, and the last row is ticked
		for (int row = 0; row < 2; row++)
			assertEquals(row == 1, ((android.widget.CheckBox) com.jalvebex.video.MainPagesTest.drawn(rows.getChildAt(row).findViewById(R.id.iv_multiple_choice))).isChecked());
	}

	@Test
	public void aWatchedVideoIsListedAndResumesWhereItStopped() throws Exception
	{
		VideoNode node = new VideoNode();
		node.mstrPath = new File(box.getFilesDir(), "sea.mp4").getPath();
		node.mstrTitle = "sea";
		// what the player stores when it closes (VideoPlayer.saveHistory)
		((DBManager_History) HistoryVideoManager.getInstance().getDatabase()).saveResume(node, 21000);
		Activity_History history = Robolectric.buildActivity(Activity_History.class, tapMenu(2)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("sea", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name)).getText().toString());
		shadowOf(list).performItemClick(0);
		assertEquals(21000, ((Number) shadowOf(history).getNextStartedActivity().getExtras().get("com.jalvebex.video.resumepos")).intValue());
	}
}
