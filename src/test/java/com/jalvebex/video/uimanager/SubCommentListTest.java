package com.jalvebex.video.uimanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.sns.SNS_Comment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The message detail screen's reply list: a parsed page is held by CommentManager and reported. */
@RunWith(RobolectricTestRunner.class)
public class SubCommentListTest
{
	private final List<IMsg> got = new ArrayList<IMsg>();
	private String callback;

	@Before
	public void listen()
	{
		callback = MsgManager.getInstance().addCallback(new IMsgCallback()
		{
			@Override
			public void onMessage(IMsg msg)
			{
				got.add(msg);
			}
		});
	}

	@After
	public void stop()
	{
		MsgManager.getInstance().removeCallback(callback);
	}

	private IMsg parse(String commentId, int page, String xml)
	{
		SNSOperator op = new SNSOperator();
		op.cacheName = commentId;
		op.payload = Integer.valueOf(page);
		got.clear();
		SNS_Comment.parseSubCommentListResponse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), op);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY, got.get(0).getType());
		return got.get(0);
	}

	private static String page(String... replies)
	{
		StringBuilder b = new StringBuilder("<response rc=\"0\"><totalcount>3</totalcount><comment><commentid>77</commentid>"
				+ "<content>head</content><userid>u1</userid></comment><subcomments>");
		for (String r : replies)
			b.append("<comment><commentid>").append(r).append("</commentid><content>re ").append(r).append("</content></comment>");
		return b.append("</subcomments></response>").toString();
	}

	@Test
	public void pagesAreHeldAndAppended()
	{
		CommentManager m = CommentManager.getInstance();
		IMsg ready = parse("77", 0, page("a", "b"));
		assertEquals(2, ready.getCode());
		assertEquals(0, ready.getExtra());
		CommentInfo info = m.getSubCommentInfo(77);
		assertEquals("head", info.commentItem.content);
		assertEquals("u1", info.commentItem.userId);
		assertEquals("3", info.totalCount);
		assertEquals("re b", m.getSubComment(1).content);

		assertEquals(3, parse("77", 1, page("c")).getCode());
		assertEquals("c", m.getSubComment(2).commentId);
		assertNull(m.getSubComment(3));
		assertNull(m.getSubCommentInfo(78));

		got.clear();
		m.querySubComments();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_COMPLETE, got.get(0).getType());
		assertEquals(3, got.get(0).getCode());

		// A first page of another comment replaces what was held.
		assertEquals(1, parse("90", 0, page("x")).getCode());
		assertNull(m.getSubCommentInfo(77));
	}

	@Test
	public void praiseAnswerCarriesTheGoodCount()
	{
		SNSOperator op = new SNSOperator();
		op.setOptType(com.jalvebex.video.sns.SNSConstants.OPT_TYPE.PRAISE);
		got.clear();
		SNS_Comment.parseReplyResponse(new ByteArrayInputStream(
				"<response rc=\"0\"><goodcount>12</goodcount></response>".getBytes(StandardCharsets.UTF_8)), op);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IMsg.TYPE.TYPE_PRAISE_COMPLETE, got.get(0).getType());
		assertEquals(0, got.get(0).getCode());
		assertEquals("12", ((String[]) got.get(0).getData())[0]);
	}

	@Test
	public void failedAnswerCarriesItsCode()
	{
		IMsg ready = parse("77", 0, "<response rc=\"4001\"><msg>no</msg></response>");
		assertEquals(4001, ready.getExtra());
		assertEquals(0, ready.getCode());
	}
}
