package com.jalvebex.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.VideoNode;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/** KasUtil's number and time parsing, uri splitting, and the intents that open screens and the players. */
@RunWith(RobolectricTestRunner.class)
public class KasUtilParsingAndScreensTest
{
	@After
	public void enableAgain()
	{
		KasUtil.setEnabled(true);
	}

	@Test
	public void numbersFallBackToZeroOrMinusOne()
	{
		assertEquals(12, KasUtil.toInt(" 12 "));
		assertEquals(0, KasUtil.toInt(null));
		assertEquals(0, KasUtil.parseInt("abc"));
		assertEquals(-1, KasUtil.stringToInt("news"));
		assertEquals(12, KasUtil.parseId("myvideo:12"));
		assertEquals(5000000000L, KasUtil.parseLong("5000000000"));
		assertEquals(90, KasUtil.parseSeconds("01:30"));
		assertEquals(0, KasUtil.parseSeconds("1:x"));
		assertEquals("ffffffff", KasUtil.toHashString(-1));
	}

	@Test
	public void timesAreSecondsMillisOrDates() throws Exception
	{
		assertEquals(1400000000000L, KasUtil.parseTime("1400000000"));
		assertEquals(1400000000123L, KasUtil.parseTime("1400000000123"));
		long d = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse("2014-05-06 12:30").getTime();
		assertEquals(d, KasUtil.parseTime("2014-05-06 12:30"));
		assertEquals(0, KasUtil.parseTime("yesterday"));
		assertEquals("2014-05-06", KasUtil.toNiceTimeFormat("2014-05-06 12:30"));
	}

	@Test
	public void urisAndListsAreSplit()
	{
		assertArrayEquals(new String[] { "qvod", "123", "HASH", "a.rmvb" }, KasUtil.parseUri("qvod://123|HASH|a.rmvb|"));
		assertNull(KasUtil.parseUri("no scheme"));
		assertEquals(1, KasUtil.parseSourceType("bdhd://1|h|n|"));
		assertEquals(0, KasUtil.parseSourceType("http://a/b.mp4"));
		assertNull(KasUtil.splitSourceInfo("url-only"));
		assertEquals("1024", KasUtil.splitSourceInfo("qvod://1024|HASH|a.rmvb|")[1]);
		assertEquals(2, KasUtil.splitPaths("/a/1.flv[=]/a/2.flv").size());
		assertNull(KasUtil.splitPaths(""));
		ArrayList<BasicNameValuePair> p = new ArrayList<BasicNameValuePair>();
		p.add(new BasicNameValuePair("b", "2"));
		p.add(new BasicNameValuePair("a", "x y"));
		assertEquals("b=2&a=x y", KasUtil.toQueryString(p));
	}

	@Test
	public void anEpisodeIsDownloadedFromTheChosenSource()
	{
		AlbumInfo album = new AlbumInfo();
		album.albumId = "5";
		ItemInfo ep = new ItemInfo();
		ep.title = "ep1";
		for (String sdi : new String[] { "a", "b" })
		{
			SourceInfo si = new SourceInfo();
			si.sdi = sdi;
			si.uri = "http://v.example/" + sdi; // an album source's key, as SAX_ItemInfo fills it
			ep.sources.add(si);
		}
		album.episodes.add(ep);
		VideoNode node = KasUtil.getVideoNode(album, 0, "b", 0);
		assertEquals("http://v.example/b", node.mstrRemotePageUri);
		assertEquals("ep1", node.mstrTitle);
		assertEquals(5, node.mAlbumID);
		assertEquals("http://v.example/a", KasUtil.getNodeAt(album, 0, "9").mstrRemotePageUri);
		assertNull(KasUtil.getVideoNode(album, 1, null, 0));
		assertNull(KasUtil.getVideoNode(album, 0, null, 2));
	}

	@Test
	public void videoNodeComesBackFromItsText()
	{
		VideoNode n = new VideoNode();
		n.mstrTitle = "a, b";
		n.mVideoID = 5;
		n.mlTotalSeg = 3;
		VideoNode back = KasUtil.parseVideoNode(n.toString());
		assertEquals("a, b", back.mstrTitle);
		assertEquals(5, back.mVideoID);
		assertEquals(3, back.mlTotalSeg);
		assertNull(back.mstrPath);
	}

	@Test
	public void screensGetTheExtrasTheyRead()
	{
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Bundle extra = new Bundle();
		extra.putBoolean("com.jalvebex.video.justfinish", true);
		assertTrue(KasUtil.openChannel(a, "7", extra));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvebex.video.ui.Activity_KasChannel", i.getComponent().getClassName());
		assertEquals("7", i.getStringExtra("com.jalvebex.video.channelid"));
		assertTrue(i.getBundleExtra("com.jalvebex.video.extradata").getBoolean("com.jalvebex.video.justfinish"));

		KasUtil.openTopic(a, "7", "9", null);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvebex.video.ui.Activity_TopicDetail", i.getComponent().getClassName());
		assertEquals("9", i.getStringExtra("com.jalvebex.video.topicid"));

		TimeLineItem line = new TimeLineItem();
		line.lineId = "33";
		line.lineType = "2";
		line.user.userId = "u1";
		KasUtil.openTimeLine(a, line);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvebex.video.ui.Activity_DynamicDetail", i.getComponent().getClassName());
		assertEquals("33", i.getStringExtra("com.jalvebex.video.itemid"));
		assertEquals("2", i.getStringExtra("com.jalvebex.video.itemtype"));
		assertEquals("u1", i.getStringExtra("com.jalvebex.video.userid"));

		assertFalse(KasUtil.openUserInfo(a, " ", null));
		KasUtil.setEnabled(false);
		assertFalse(KasUtil.openVideo(a, "1", "0"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void playersGetAFileOrAKasvideoLink()
	{
		Activity a = Robolectric.buildActivity(Activity.class).get();
		VideoNode local = new VideoNode();
		local.mstrPath = "/sdcard/v.mp4";
		local.mstrTitle = "v";
		assertTrue(KasUtil.playVideo(a, local, 2));
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvebex.video.player.VideoPlayer", i.getComponent().getClassName());
		assertEquals("/sdcard/v.mp4", i.getStringExtra("com.jalvebex.video.path"));
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("file:///sdcard/v.mp4", i.getDataString());
		assertEquals(2, i.getIntExtra("com.jalvebex.video.pagenumber", 0));

		VideoNode online = new VideoNode();
		online.mAlbumID = 12;
		KasUtil.playVideo(a, online, 0);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.jalvebex.video.player.VideoPlayer", i.getComponent().getClassName());
		assertEquals("itemtype=1&albumid=12&videoindex=0", i.getData().getHost());
		assertFalse(KasUtil.playVideo(a, new VideoNode(), 0));
	}
}
