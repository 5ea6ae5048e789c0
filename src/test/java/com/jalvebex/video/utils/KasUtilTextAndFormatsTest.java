package com.jalvebex.video.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The parsing, formatting and url rules of KasUtil that the requests and lists rest on. */
@RunWith(RobolectricTestRunner.class)
public class KasUtilTextAndFormatsTest
{
	@Test
	public void signedParamsAreTheEncodedQueryThatIsSent()
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "video.get"));
		params.add(new BasicNameValuePair("keyword", "a b&c"));
		params.add(new BasicNameValuePair("kw", "中"));
		assertEquals("method=video.get&keyword=a+b%26c&kw=%E4%B8%AD", KasUtil.buildParamString(params));
		assertEquals(KasUtil.buildParamString(params), KasUtil.joinParams(params));
		assertEquals("", KasUtil.buildQuery(null));
		assertEquals("a+b", KasUtil.convertKeyword("  a   b "));
	}

	@Test
	public void countsSizesAndDurations()
	{
		assertEquals("9999", KasUtil.formatCount(9999));
		assertEquals("12.3K", KasUtil.formatCount("12345"));
		assertEquals("100K", KasUtil.formatCount(100000));
		assertEquals("150M", KasUtil.formatCount(150000000L));
		assertEquals("2014-01-01", KasUtil.formatCount("2014-01-01"));
		assertEquals("0", KasUtil.formatCount((String) null));
		assertEquals("512B", KasUtil.formatSize(512));
		assertEquals("1.5KB", KasUtil.formatSize(1536));
		assertEquals("10.0MB", KasUtil.formatSize(10L * 1024 * 1024));
		assertEquals("00:59", KasUtil.formatDuration(59000));
		assertEquals("1:01:01", KasUtil.formatDuration(3661000));
		assertEquals("01:05", KasUtil.formatTime(65000));
		assertEquals("-00:05", KasUtil.formatTime(-5000, true));
		assertEquals("+01:00", KasUtil.formatTime(60000, true));
	}

	@Test
	public void timesAreShownRelativeToNow()
	{
		long now = System.currentTimeMillis();
		assertEquals("Just now", KasUtil.formatTime(now - 30000L));
		assertEquals("5 minutes ago", KasUtil.formatTime(now - 5 * 60000L - 1000));
		// seconds from 1970 are read as such
		assertEquals("2 hours ago", KasUtil.formatTime((now - 2 * 3600000L - 1000) / 1000));
		assertEquals("", KasUtil.formatTime(0L));
		assertEquals(KasUtil.formatTime("HH:mm", now), KasUtil.formatDate(now));
		assertEquals("2013-05-06", KasUtil.formatTime("yyyy-MM-dd", KasUtil.parseLong("1367841600")));
	}

	@Test
	public void mentionsAreHighlightedUpToTheirEnd()
	{
		Spanned text = KasUtil.formatMentions("hi @bob ok @amy", RuntimeEnvironment.getApplication(), "@", " ");
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		assertEquals(2, spans.length);
		assertEquals("@bob ", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
		assertEquals("@amy", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
		assertEquals("hi", KasUtil.formatMentions("hi", null, "@", " ").toString());
	}

	@Test
	public void userTextIsEscapedAndChecked()
	{
		assertEquals("&lt;b&gt;x<br>y", KasUtil.normalizeText("<b>x\ny"));
		assertEquals("a b", KasUtil.filterText(" a\n\n b "));
		assertTrue(KasUtil.isValidDate("1990-01-01"));
		assertFalse(KasUtil.isValidDate("2014-02-30"));
		assertFalse(KasUtil.isValidDate("1990/01/01"));
		assertEquals("abc", KasUtil.formatUserName("abc@mail.example"));
		assertEquals("138****5678", KasUtil.formatUserName("13812345678"));
	}

	@Test
	public void storedPasswordRoundTrips() throws Exception
	{
		String stored = KasUtil.encryptPassword("secret");
		assertNotEquals("secret", stored);
		assertEquals("secret", KasUtil.decryptPassword(stored));
	}
}
