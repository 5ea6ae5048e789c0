package com.jalvebex.video.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.jalvebex.video.consts.VideoNode;

/** The watch history the player writes and the album pages read to resume a video. */
@RunWith(RobolectricTestRunner.class)
public class WatchHistoryTest
{
	private static VideoNode episode(int videoId, String path)
	{
		VideoNode node = new VideoNode();
		node.albumId = 5;
		node.videoId = videoId;
		node.path = path;
		node.title = "episode " + videoId;
		return node;
	}

	@Test
	public void thePlayedPositionIsSavedAndTheAlbumResumesAtItsLastEpisode()
	{
		HistoryDBManagerAndroidWrapper history = (HistoryDBManagerAndroidWrapper) HistoryDBManager.getInstance();
		VideoNode first = episode(9, null);
		history.saveVideoHistory(first, 1234);
		assertEquals(1234, history.getVideoResumePosition(first));

		VideoNode second = episode(10, null);
		history.saveVideoHistory(second, 500);
		history.saveVideoHistory(second, 800);
		assertEquals(800, history.getVideoResumePosition(second));
		assertEquals(1234, history.getVideoResumePosition(first));

		HistoryDBManagerAndroidWrapper.AlbumResume resume = history.queryAlbumResume(second);
		assertEquals(10, resume.lastViewVid);
		assertEquals(800, resume.lastViewTime);
		assertEquals(5, resume.albumId);

		// a local file is found by its path, and a video outside any album has no album resume
		VideoNode local = episode(0, "/sdcard/a.mp4");
		local.albumId = 0;
		history.saveVideoHistory(local, 42);
		assertEquals(42, history.getVideoResumePosition(local));
		assertNull(history.queryAlbumResume(local));
		assertEquals(0, history.getVideoResumePosition(episode(11, null)));
	}
}
