package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.utils.KasUtil;

/** The album episode page (Activity_AlbumVideoSummary) opened the way KasUtil.openAlbumSeries starts it. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPageTest
{
	@Before
	public void setUp()
	{
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		VideoBoxApp.mbInited = true;
		// offline: the page does not search the server and works from the stored album
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@After
	public void tearDown()
	{
		VideoBoxApp.mbInited = false;
		System.clearProperty(Global.SERVER_SETTING);
	}

	@Test
	public void albumPageOpensAndShowsStoredAlbumTitle()
	{
		Application app = RuntimeEnvironment.getApplication();
		// as Activity_CategoryBase.showEpisodes opens it
		assertTrue(KasUtil.openAlbumSeries(app, "123", "1"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_AlbumVideoSummary.class.getName(), started.getComponent().getClassName());

		Activity_AlbumVideoSummary page = Robolectric.buildActivity(Activity_AlbumVideoSummary.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isFinishing());
		assertNotNull(page.findViewById(R.id.list));
		// offline without album data yet: the no-network state is shown
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_empty).getVisibility());

		AlbumInfo info = new AlbumInfo();
		info.itemId = "123";
		info.itemType = "1";
		info.title = "Harbour Lights";
		info.description = "A quiet film about boats.";
		// the item-info answer arrives: stored the way SNS_ItemInfo stores it
		DBManager_AlbumVideo db = (DBManager_AlbumVideo) AlbumVideoManager.getInstance().getDatabase();
		db.setTableName(DBManager_AlbumVideo.videoInfoTableName("123"));
		db.createTable(DBManager_AlbumVideo.videoInfoTableName("123"));
		AlbumVideoManager.getInstance().updateAlbum(info);

		// what the search-complete message does: load the album from the db into the page
		assertTrue(page.refreshAlbum());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, page.findViewById(R.id.list).getVisibility());
		TextView filmInfo = (TextView) page.findViewById(R.id.tv_top_filmInfo1);
		assertTrue(filmInfo.getText().toString().contains("A quiet film about boats."));

		filmInfo.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		TextView shown = (TextView) dialog.findViewById(R.id.tv_video_info);
		assertTrue(shown.getText().toString(), shown.getText().toString().contains("Harbour Lights"));
	}

	@Test
	public void onlineAlbumPageOpensWithVideoBar()
	{
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(KasUtil.openAlbum(app, "77", "1"));
		Intent started = shadowOf(app).getNextStartedActivity();
		Activity_OnlineAlbum page = Robolectric.buildActivity(Activity_OnlineAlbum.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(page.isFinishing());
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_videobar_item).getVisibility());
		page.showVideoBarCount(null);
		assertEquals("", ((TextView) page.findViewById(R.id.tv_videobar_item_count)).getText().toString());
	}

	@Test
	public void pageWithoutItemTypeCloses()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_AlbumVideoSummary.class);
		intent.putExtra("com.jalvebex.video.itemid", "123");
		Activity_AlbumVideoSummary page = Robolectric.buildActivity(Activity_AlbumVideoSummary.class, intent).create().get();
		assertTrue(page.isFinishing());
	}
}
