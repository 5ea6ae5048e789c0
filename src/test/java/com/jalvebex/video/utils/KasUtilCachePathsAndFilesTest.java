package com.jalvebex.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.VideoNode;

import org.apache.http.HttpVersion;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/** The cache path, url kind, file, progress and stream rules of KasUtil that lists, downloads and requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class KasUtilCachePathsAndFilesTest
{
	@Test
	public void oneUrlIsCachedAtOnePathAndHeadIconsAreRound()
	{
		String url = "http://img.example/a.jpg";
		String path = KasUtil.getThumbnailPath(url);
		assertTrue(path.startsWith(Global.onlineThumbnailDir));
		assertEquals(path, KasUtil.getCachePath(url));
		assertEquals(path, KasUtil.getLocalPath(" " + url + " "));
		assertNotEquals(path, KasUtil.getThumbnailPath("http://img.example/b.jpg"));
		assertFalse(path.contains(KasUtil.CIRCLE_MARKER));
		assertTrue(KasUtil.getAvatarPath(url).endsWith("_kas_circle"));
		assertTrue(KasUtil.getHeadIconPath(url).startsWith(path));
		assertNull(KasUtil.getCacheName(""));
		assertNull(KasUtil.getAvatarPath(null));
	}

	@Test
	public void urlKindsTellHttpFromP2pAndRefusedSchemes()
	{
		assertEquals(0, KasUtil.getUrlType("http://v.example/1.mp4"));
		assertEquals(0, KasUtil.getSourceType("HTTPS://v.example/1"));
		assertEquals(0, KasUtil.getUrlType(null));
		assertEquals(1, KasUtil.getDownloadType("kx://abc|123|hash"));
		assertEquals(2, KasUtil.getP2pType("qvod://123|hash|a.rmvb|"));
		assertEquals(3, KasUtil.getUriType("bdhd://123|hash|a.rmvb|"));
		assertEquals(3, KasUtil.getSourceType("3"));
		assertEquals(0, KasUtil.getSiteType("1017"));
	}

	@Test
	public void segmentedPathsSizesAndProgress() throws Exception
	{
		assertEquals(Arrays.asList("/a/1.mp4", "/a/2.mp4"), KasUtil.getFileList("/a/1.mp4[=]/a/2.mp4"));
		assertEquals("/a/1.mp4", KasUtil.getFilePrefix("/a/1.mp4[=]/a/2.mp4"));
		assertEquals("", KasUtil.getFilePrefix(null));
		assertNull(KasUtil.getFileList(null));

		File f = File.createTempFile("kub", ".mp4");
		f.deleteOnExit();
		assertNull(KasUtil.getFileSizeText(f.getPath()));
		java.nio.file.Files.write(f.toPath(), new byte[1536]);
		assertEquals("1.5K", KasUtil.getFileSizeText(f.getPath()));
		assertEquals(0, KasUtil.getFileSize(new File(f.getPath() + ".sig")));
		assertTrue(KasUtil.getFreeSpace(new File(f.getParent(), "no/such/dir").getPath(), 0) > 0);
		assertTrue(KasUtil.getFreeSpace(f.getParent(), Long.MAX_VALUE) <= 0);

		assertEquals(37, KasUtil.getProgress(2, 4, 50, 100));
		assertEquals(100, KasUtil.getProgress(1, 1, 100, 100));
		assertEquals(0, KasUtil.getProgress(0, 0, 0, 0));
		assertEquals(75, KasUtil.getPercent(3, 1));
		assertEquals(0, KasUtil.getVotePercent(0, 0));
	}

	@Test
	public void resumeOnlyFromAStopBeforeTheEnd()
	{
		VideoNode node = new VideoNode();
		node.mlDuration = 60000;
		node.mVideoResumePos = 1500;
		assertEquals(1500, KasUtil.getResumePosition(node));
		node.mVideoResumePos = 60000;
		assertEquals(0, KasUtil.getStopPosition(node));
		assertEquals(0, KasUtil.getSavedPosition(null));
	}

	@Test
	public void gzipResponsesAreUnzipped() throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("<list/>".getBytes("UTF-8"));
		gz.close();
		BasicHttpResponse zipped = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		zipped.addHeader("Content-Encoding", "gzip");
		InputStream in = KasUtil.getResponseStream(zipped, new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals("<list/>", new String(in.readAllBytes(), "UTF-8"));

		InputStream plain = new ByteArrayInputStream(new byte[1]);
		assertSame(plain, KasUtil.getUngzippedStream(new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK"), plain));
	}

	@Test
	public void picturesKeepTheirShape()
	{
		assertArrayEquals(new int[] {640, 360}, KasUtil.getShotSize(1280, 720));
		assertArrayEquals(new int[] {320, 240}, KasUtil.getShotSize(320, 240));
		Point p = KasUtil.getScaledSize(400, 200);
		assertEquals(2.0, (double) p.x / p.y, 0.02);
		assertEquals(KasUtil.getScaledSize(400, 200), KasUtil.getThumbnailSize(200, 400));
	}
}
