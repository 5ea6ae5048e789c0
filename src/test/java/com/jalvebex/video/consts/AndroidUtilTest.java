package com.jalvebex.video.consts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of AndroidUtil and Global that search, tasks, sharing and the server address rest on. */
@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest
{
	@Test
	public void searchHistoryComesBackAsItWasSaved()
	{
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(AndroidUtil.loadSearchHistory(context).isEmpty());
		List<String> history = Arrays.asList("news", "a b", "x,y:z", "\"quoted\"");
		AndroidUtil.storeSearchHistory(context, history);
		assertEquals(history, AndroidUtil.loadSearchHistory(context));
		AndroidUtil.storeSearchHistory(context, new ArrayList<String>());
		assertTrue(AndroidUtil.loadSearchHistory(context).isEmpty());
	}

	@Test
	public void videoSourcesAndNumbersParse()
	{
		assertEquals(Arrays.asList("/a/1.ts", "/a/2.ts"), AndroidUtil.splitVideoSources("/a/1.ts[=]/a/2.ts[=]"));
		assertTrue(AndroidUtil.splitVideoSources(null).isEmpty());
		assertEquals(12, AndroidUtil.parseIntSafe(" 12 "));
		assertEquals(0, AndroidUtil.parseIntSafe("12x"));
		assertEquals(0, AndroidUtil.parseIntSafe(null));
		assertEquals(0L, AndroidUtil.parseLongSafe(""));
		assertEquals(12L, AndroidUtil.parseNumber("12.7"));
		assertEquals("12,7", AndroidUtil.parseIntList("12, 7,x"));
		assertEquals("", AndroidUtil.parseIntList(null));
	}

	@Test
	public void timesShowHoursOnlyWhenThereAreAny()
	{
		assertEquals("1:02:03", AndroidUtil.formatTime(3723000, false));
		assertEquals("00:59", AndroidUtil.formatTime(59999, false));
		assertEquals("-00:05", AndroidUtil.formatTime(-5000, true));
		assertEquals("+01:00", AndroidUtil.formatTime(60000, true));
		assertEquals("2:05", Global.formatDuration(125000));
		assertEquals("1:00:00", Global.formatDuration(3600000));
	}

	@Test
	public void namesAndAddressesAreCheckedBeforeSharing()
	{
		assertEquals(0, Global.checkNickname("bob_1"));
		assertEquals(1, Global.checkNickname("  "));
		char[] longName = new char[65];
		Arrays.fill(longName, 'a');
		assertEquals(2, Global.checkNickname(new String(longName)));
		assertEquals(3, Global.checkNickname("bo b"));
		assertEquals(3, Global.checkNickname("<b>"));
		assertEquals(0, Global.checkEmailFormat("a.b@mail.example.com"));
		assertEquals(4, Global.checkEmailFormat("a@b"));
		assertTrue(Global.isValidAddress("bob"));
	}

	@Test
	public void everyServerAddressFollowsTheOneSetting()
	{
		String old = System.getProperty(Global.SERVER_SETTING);
		try
		{
			System.clearProperty(Global.SERVER_SETTING);
			assertEquals(Global.DEFAULT_SERVER, Global.getServerPath());
			System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
			assertEquals("http://127.0.0.1", Global.getServerPath());
			assertEquals("http://127.0.0.1", Global.getServerUrl());
		}
		finally
		{
			if (old == null)
				System.clearProperty(Global.SERVER_SETTING);
			else
				System.setProperty(Global.SERVER_SETTING, old);
		}
	}
}
