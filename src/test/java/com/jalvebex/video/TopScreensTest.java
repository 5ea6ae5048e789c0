package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.engine.InBoxVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.shot.ShotManager;
import com.jalvebex.video.ui.Activity_H5;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older top-level screens, each opened as its caller opens it. */
@RunWith(RobolectricTestRunner.class)
public class TopScreensTest
{
	@Rule public final ServerRule server = new ServerRule();

	/** Taps the list's row at the position, as a finger does. */
	private static void tap(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rowOf(ListView list, Object item)
	{
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (item.equals(a.getItem(i)))
				return i;
		throw new AssertionError(item + " not listed");
	}

	/** The screen's box titled "Wi-Fi only", as the user finds it. */
	private static CheckBoxPreference wifiOnlyBox(PreferenceActivity setting)
	{
		for (int i = 0; i < setting.getPreferenceScreen().getPreferenceCount(); i++)
			if (setting.getString(R.string.setting_wifionly).equals(setting.getPreferenceScreen().getPreference(i).getTitle().toString()))
				return (CheckBoxPreference) setting.getPreferenceScreen().getPreference(i);
		throw new AssertionError("no wifi-only box");
	}

	@Test
	public void theWifiOnlyBoxShowsTheSettingTheAppKeepsAndATapChangesIt() throws Exception
	{
		PreferenceActivity setting = Robolectric.buildActivity(Setting.class).setup().get();
		CheckBoxPreference wifiOnly = wifiOnlyBox(setting);
		assertEquals(Inst.getInstance().config.onlyWifi, wifiOnly.isChecked());
		boolean was = wifiOnly.isChecked();
		tap(setting.getListView(), rowOf(setting.getListView(), wifiOnly));
		assertEquals(!was, Inst.getInstance().config.onlyWifi);
		SettingConfig.getInstance().loadSettings();
		assertEquals(!was, Inst.getInstance().config.onlyWifi);
		Setting again = Robolectric.buildActivity(Setting.class).setup().get();
		assertEquals(!was, wifiOnlyBox(again).isChecked());
	}

	@Test
	public void onlyTheFoldersPickedAreScannedForVideos() throws Exception
	{
		File root = Environment.getExternalStorageDirectory();
		File clip = new File(new File(root, "Clips"), "sea.mp4");
		clip.getParentFile().mkdirs();
		Files.write(clip.toPath(), new byte[512]);
		Files.write(new File(root, "top.mp4").toPath(), new byte[512]);
		Inst.getInstance().config.sdcardAvailable = true;
		ScanFolderList page = Robolectric.buildActivity(ScanFolderList.class).setup().get();
		assertEquals(root.getAbsolutePath(), ((TextView) page.findViewById(R.id.root)).getText().toString());
		CheckBox all = (CheckBox) page.findViewById(R.id.all_check);
		all.setChecked(true);
		all.performClick();
		ListView list = page.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			if ("Clips".equals(((TextView) row.findViewById(R.id.fileName)).getText().toString()))
				((CheckBox) row.findViewById(R.id.check)).performClick();
		}
		page.findViewById(R.id.btn_scan).performClick();
		assertTrue(page.isFinishing());
		IMsg done = server.await(IMsg.TYPE.TYPE_SCAN_FINISH);
		assertEquals(1, done.getCode());
		assertEquals(Arrays.asList(clip.getParent()), done.getData());
	}

	@Test
	public void aCategoryIconIsFetchedFromTheServerShownAndKept() throws Exception
	{
		ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
		CategoryIconDownloadTask task = new CategoryIconDownloadTask();
		task.setTarget(icon, 2);
		task.execute();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && icon.getDrawable() == null;)
		{
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(icon.getDrawable() instanceof BitmapDrawable);
		assertTrue(CategoryIconDownloadTask.iconExists(2));
		assertTrue(CategoryIconDownloadTask.decodeFile(CategoryIconDownloadTask.getIconPath(2)) != null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aSearchAmongTheDownloadsListsThoseWhoseTitleHoldsTheQuery() throws Exception
	{
		Inst.getInstance().config.sdcardAvailable = true;
		VideoNode node = new VideoNode();
		node.title = "Harbour Lights";
		node.uri = "http://127.0.0.1:8888/videobox/files/sample.txt";
		node.thumbUri = "http://127.0.0.1:8888/videobox/logo/ic_sort_cid_1.png";
		InBoxVideoManager.getInstance().addNode(node);
		InBoxSearchPage page = Robolectric.buildActivity(InBoxSearchPage.class).setup().get();
		ListView list = page.getListView();
		// the search key comes as the system's search screen hands it on
		page.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "harbour"));
		TextView title = (TextView) page.findViewById(R.id.left_text);
		String found = page.getString(R.string.results_for) + " \"harbour\"";
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !found.equals(title.getText().toString());)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getCount());
		// a finger on the row's name plays it
		MainPagesTest.finger(MainPagesTest.await(page, R.id.tv_name, "Harbour Lights"));
		Intent played = shadowOf(page).getNextStartedActivity();
		assertTrue("the row's tap played nothing", played != null);
		assertEquals("com.jalvebex.video.player.VideoPlayer", played.getComponent().getClassName());
		assertEquals("Harbour Lights", played.getStringExtra("com.jalvebex.video.videotitle"));

		page.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "storm"));
		TextView empty = (TextView) page.findViewById(R.id.tv_empty);
		String none = page.getString(R.string.s_no_video_found1) + "storm" + page.getString(R.string.s_no_video_found2);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !none.equals(empty.getText().toString());)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(0, list.getCount());
		assertEquals(none, empty.getText().toString());

		// the all-videos entry, picked after searches are in the history, lists every download again
		page.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, page.getString(R.string.str_search_allvideo)));
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && list.getCount() != 1;)
		{
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, list.getCount());
	}

	@Test
	public void theFirstSideMenuEntryOpensTheEventsPageThatTheServerFillsWithItsEvents() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		tap((ListView) box.findViewById(R.id.list_menu), 0);
		Activity_H5 events = Robolectric.buildActivity(Activity_H5.class, shadowOf(box).getNextStartedActivity()).setup().get();
		String address = shadowOf((WebView) events.findViewById(R.id.web_view)).getLastLoadedUrl();
		String page;
		try (InputStream in = new URL(address).openStream())
		{
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// the seed's events, each with a link that opens its album
		assertTrue(page, page.contains("Autumn premiere: Garden Street season two"));
		assertTrue(page, page.contains("Harbour Lights night screening"));
		assertTrue(page, page.contains("kasEvent.switchView('video','{&quot;itemId&quot;:&quot;2001&quot;,&quot;itemType&quot;:&quot;2&quot;}')"));
	}

	@Test
	public void eachSideMenuEntryOpensItsScreen() throws Exception
	{
		VideoBox box = Robolectric.buildActivity(VideoBox.class).setup().get();
		ListView menu = (ListView) box.findViewById(R.id.list_menu);
		List<String> opened = new ArrayList<String>();
		// all but the last, Exit, which ends the app (MainPagesTest.theSideMenusExitEndsTheApp)
		for (int i = 0; i < menu.getAdapter().getCount() - 1; i++)
		{
			tap(menu, i);
			Intent started = shadowOf(box).getNextStartedActivity();
			String extra = started.getStringExtra("com.jalvebex.video.userctid");
			extra = extra != null ? extra : started.getStringExtra("picture_folder_path");
			opened.add(started.getComponent().getShortClassName() + " " + extra);
		}
		assertEquals(Arrays.asList(".ui.Activity_H5 null", ".ui.capture.ActivityAlbum " + ShotManager.captureDir,
				".ui.showgirl.Activity_ShowGirl null", ".ui.Activity_Setting 6", ".ui.Activity_Setting 7"), opened);
	}
}
