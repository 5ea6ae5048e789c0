package com.jalvebex.video.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.helpers.DefaultHandler;

/** The reply parsers that name each value after the field it fills (SAXFieldHandler). */
public class SnsParsersTest
{
	private static <T extends DefaultHandler> T parse(T handler, String xml) throws Exception
	{
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	@Test
	public void userProfileFillsUserAndItems() throws Exception
	{
		SAX_GetUserProfile p = parse(new SAX_GetUserProfile(),
				"<response rc=\"0\"><user><userId>42</userId><NickName>Ann</NickName><unknown>x</unknown>"
						+ "<item><itemId>7</itemId><itemTitle>First</itemTitle></item>"
						+ "<item><itemId>8</itemId></item></user></response>");
		assertEquals("0", p.rc);
		assertEquals("0", p.resultCode);
		assertEquals("42", p.userProfile.userId);
		assertEquals("Ann", p.userProfile.nickName);
		assertEquals(2, p.userProfile.itemList.size());
		assertEquals("First", p.userProfile.itemList.get(0).itemTitle);
		assertEquals("8", p.userProfile.itemList.get(1).itemId);
	}

	@Test
	public void errorReplyKeepsCodeAndNoReplyHasNone() throws Exception
	{
		assertEquals("4001", parse(new SAX_GetProfileList(), "<response rc=\"4001\"/>").rc);
		assertNull(parse(new SAX_GetProfileList(), "<other/>").rc);
	}

	@Test
	public void nestedObjectsGoToTheirOwner() throws Exception
	{
		SAX_GetDynamicList d = parse(new SAX_GetDynamicList(),
				"<response rc=\"0\"><totalCount>2</totalCount><user><userId>u</userId></user>"
						+ "<line><lineId>1</lineId><author><userId>a1</userId></author></line>"
						+ "<line><lineId>2</lineId></line></response>");
		assertEquals("2", d.dynamicItem.totalCount);
		assertEquals("u", d.dynamicItem.user.userId);
		assertEquals(2, d.dynamicItem.timeLines.size());
		assertEquals("a1", d.dynamicItem.timeLines.get(0).user.userId);
		assertEquals("", d.dynamicItem.timeLines.get(1).user.userId);

		SAX_ItemInfo i = parse(new SAX_ItemInfo(),
				"<response rc=\"0\"><album><type>1</type><episode><id>e1</id></episode>"
						+ "<episode><id>e2</id></episode><item><id>r1</id></item></album></response>");
		assertEquals("1", i.albumInfo.type);
		assertEquals(2, i.albumInfo.episodes.size());
		assertEquals(1, i.albumInfo.items.size());
		assertEquals("r1", i.albumInfo.items.get(0).id);

		SAX_GetDyDetail c = parse(new SAX_GetDyDetail(),
				"<response rc=\"0\"><head><content>hi</content><author><userId>x</userId></author></head>"
						+ "<comment><content>c1</content></comment></response>");
		assertEquals("hi", c.commentInfo.head.content);
		assertEquals("x", c.commentInfo.head.user.userId);
		assertEquals("c1", c.commentInfo.comments.get(0).content);

		SAX_RoomList r = parse(new SAX_RoomList(),
				"<response rc=\"0\"><profile><id>b1</id><room><name>r1</name></room><item><id>i1</id></item></profile>"
						+ "<room><name>r2</name></room></response>");
		assertEquals(1, r.profiles.size());
		assertEquals("r1", r.profiles.get(0).rooms.get(0).name);
		assertEquals("i1", r.profiles.get(0).items.get(0).id);
		assertEquals("r2", r.rooms.get(0).name);
	}
}
