package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.utils.KasUtil;

/** A series (album type 2) opened as a list row opens it: the page lists the server's episodes and offers its share. */
@RunWith(RobolectricTestRunner.class)
public class AlbumSummaryTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	private ActivityController<Activity_NewOnlineSummary> page;

	@After
	public void tearDown()
	{
		if (page != null)
			page.pause().stop().destroy();
		VideoBoxApp.mbInited = false;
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
}
