package com.jalvebex.video.videoparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;

/** Site answers read into play addresses, and the command sent to the parser. */
public class VideoParserTest
{
	/** A YoukuMethod that reads the answer the test gives instead of the site's. */
	static class GivenAnswer extends YoukuMethod
	{
		final String answer;
		String asked;

		GivenAnswer(int mode, String answer)
		{
			super(mode);
			this.answer = answer;
		}

		@Override
		protected String requestPage(String url)
		{
			asked = url;
			return answer;
		}
	}

	private static final String LIST = "{\"data\":[{\"title\":\"Clip\",\"seed\":1234,"
			+ "\"streamfileids\":{\"mp4\":\"19*12*19*19*54*62*19*15*19*19*60*13*\"},"
			+ "\"segs\":{\"mp4\":[{\"k\":\"key0\",\"seconds\":\"200\",\"size\":\"1000\"},"
			+ "{\"k\":\"key1\",\"seconds\":\"150\",\"size\":\"800\"}]}}]}";

	@Test
	public void youkuListAnswerGivesOneAddressPerClip()
	{
		GivenAnswer method = new GivenAnswer(1, LIST);
		VideoInfos info = method.getVideoInfos("XMTIz");

		assertEquals("http://v.youku.com/player/getPlayList/VideoIDS/XMTIz", method.asked);
		assertEquals("http://f.youku.com/player/getFlvPath/sid/00_00/st/mp4/fileid/0300AB0100Zq?K=key0"
				+ "[=]http://f.youku.com/player/getFlvPath/sid/00_00/st/mp4/fileid/0300AB0101Zq?K=key1", info.getUrl());
		assertEquals("200,150", info.getDuration());
		assertEquals("1000,800", info.getSize());
	}

	@Test
	public void youkuAnswerWithoutTheFormatOrUnreadableGivesNothing()
	{
		// mode 2 asks for flv, which the answer lacks
		assertNull(new GivenAnswer(2, LIST).getVideoInfos("XMTIz"));
		assertNull(new GivenAnswer(1, "<html>").getVideoInfos("XMTIz"));
		assertNull(new GivenAnswer(1, null).getVideoInfos("XMTIz"));
	}

	@Test
	public void commandCarriesWhatVideoParserSets() throws Exception
	{
		Command cmd = new Command();
		cmd.sdi = "youku";
		cmd.videoKey = "XMTIz";
		cmd.action = "and_play";
		cmd.sdiFlag = "1";
		JSONObject json = new JSONObject(Command.toJson(cmd));

		assertEquals("youku", json.getString("sid"));
		assertEquals("XMTIz", json.getString("key"));
		assertEquals("and_play", json.getString("type"));
		assertEquals("1", json.getString("sdk"));
		assertEquals(false, json.has("weburl"));
	}
}
