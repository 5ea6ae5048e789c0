package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.jalvebex.video.config.Inst;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.SearchDBManagerAndroidWrapper;
import com.jalvebex.video.datastruct.PlayItem;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.SearchVideoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Playing from the older lists opens the player the app builds, player.VideoPlayer. */
@RunWith(RobolectricTestRunner.class)
public class PlayFromListsTest
{
	@Test
	public void aVideoTappedInMyVideosOpensThePlayerOnItsFile() throws Exception
	{
		File file = File.createTempFile("clip", ".mp4");
		file.deleteOnExit();
		VideoNode node = new VideoNode();
		node.path = file.getPath();
		node.title = "clip";
		MyVideoManager.getInstance().addNode(node);

		// The sd card is as last seen, so the page lists the store without rescanning it first.
		SettingConfig.getInstance().setSdcardAvailable(Inst.getInstance().env.sdcardAvailable);
		MyVideoPage page = Robolectric.buildActivity(MyVideoPage.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		page.onChildClick(page.getExpandableListView(), null, 0, 0, 0);

		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals("com.jalvebex.video.player.VideoPlayer", started.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.fromFile(file), started.getData());
		assertEquals(file.getPath(), started.getStringExtra("com.jalvebex.video.path"));
		assertEquals(2, started.getIntExtra("com.jalvebex.video.pagenumber", 0));
	}

	@Test
	public void aSearchResultTappedOpensThePlayerOnTheServersVideo() throws Exception
	{
		SearchView page = Robolectric.buildActivity(SearchView.class).setup().get();
		SearchDBManagerAndroidWrapper store = (SearchDBManagerAndroidWrapper) SearchVideoManager.getInstance().getDbManager();
		store.setTableName("results");
		store.createTable();
		VideoNode node = new VideoNode();
		node.title = "harbour";
		node.uri = "http://video.example/harbour.html";
		node.sdi = "9";
		node.videoId = 42;
		store.insertNode(node);
		SearchVideoManager.getInstance().loadSearchResults();
		page.onListItemClick(page.getListView(), null, 0, 0);

		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals("com.jalvebex.video.player.VideoPlayer", started.getComponent().getClassName());
		assertEquals(Uri.parse(node.uri), started.getData());
		PlayItem item = started.getParcelableExtra("com.jalvebex.video.playitem");
		assertEquals("42", item.id);
		assertEquals("0", item.itemType);
		assertEquals("9", item.sdi);
	}
}
