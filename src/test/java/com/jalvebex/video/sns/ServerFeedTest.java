package com.jalvebex.video.sns;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.msgpush.MessageService;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.uimanager.DynamicManager;
import com.jalvebex.video.utils.KasUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * A user's dynamics, one dynamic, a comment's replies, a channel's topics, search suggestions and the
 * message push through the app's own requests, from the replacement server (stubs/).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerFeedTest
{
	@Rule
	public final ServerRule server = new ServerRule(VideoServer.VIDEO_PORT, VideoServer.USER_PORT, VideoServer.WEB_PORT);

	/** demo logged in, with one comment on album 1001: the first post of a fresh server, line 1. */
	private String demoWithAComment() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication())
				.login("demo@example.com", "demo123", "key", "imei", "mac");
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		return String.valueOf(demo.getUserId());
	}

	@Test
	public void typedWordsSuggestTheCatalogueTitlesTheyBegin() throws Exception
	{
		SNSManager.getInstance().getSuggester2("har");
		assertEquals(Arrays.asList("Harbour Lights", "Harbour Police"), server.await(IMsg.TYPE.TYPE_SUGGESTER_COMPLETE).getData());
		SNSManager.getInstance().getSuggester2("night tr");
		assertEquals(Arrays.asList("Night Train North"), server.await(IMsg.TYPE.TYPE_SUGGESTER_COMPLETE).getData());
	}

	@Test
	public void theMessagePushHandsOutEachSeedMessageOnce() throws Exception
	{
		MessageService service = Robolectric.buildService(MessageService.class).create().get();
		Method fetch = MessageService.class.getDeclaredMethod("fetchMessage", String.class, String.class);
		fetch.setAccessible(true);
		ItemInfo first = (ItemInfo) fetch.invoke(service, null, null);
		assertEquals("Little Lighthouse", first.itemTitle);
		ItemInfo next = (ItemInfo) fetch.invoke(service, "10001", first.itemId);
		assertEquals("2001", next.itemId);
		assertNull(fetch.invoke(service, "10001", next.itemId));
	}

	@Test
	public void aDynamicOpensTakesOneVoteAUserAndIsForwarded() throws Exception
	{
		String id = demoWithAComment();
		DynamicManager.getInstance().getDynamicDetail("1", "2", true, false, id);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DYDETAIL_DB_READY).getExtra());
		assertEquals("Lovely crossing", ((DBManager_Dynamic) DBManager_Dynamic.getInstance()).loadDetailHead("1", "2").lineContent);
		KasUtil.vote(RuntimeEnvironment.getApplication(), true, "1", "1");
		assertArrayEquals(new String[] { "1", "0" }, (String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData());
		KasUtil.vote(RuntimeEnvironment.getApplication(), false, "1", "1");
		assertEquals(4120, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getArg1());
		// the share list's friend-dynamic row: the line id and type as token and openid
		SNSManager.getInstance().share(null, null, null, 0, "1", "1", null, 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE).getArg1());
		DynamicManager.getInstance().getUserProfileDynamic2(id);
		assertEquals(2, server.await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY).getArg1());
		KasUtil.vote(RuntimeEnvironment.getApplication(), true, "2", "3"); // the forward, a line of type 3, takes its own vote
		assertArrayEquals(new String[] { "1", "0" }, (String[]) server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getData());
	}

	@Test
	public void aReplyComesBackInTheCommentsSubListAndAPraiseCounts() throws Exception
	{
		demoWithAComment();
		CommentManager comments = CommentManager.getInstance();
		comments.replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		comments.replyComment("1", "1", "Me too", "1");
		assertEquals(1363, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());
		comments.praiseComment("1", "1");
		assertEquals("1", ((String[]) server.await(IMsg.TYPE.TYPE_PRAISE_COMPLETE).getData())[0]);
		comments.loadSubComments("1", "1", true);
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY).getArg1());
		assertEquals("Me too", comments.getSubComment(0).content);
		assertEquals("1", comments.getSubCommentInfo(1).commentItem.goodCount);
	}

	@Test
	public void aUsersCommentsAreTheirDynamicsAndAChannelsTopicsComeFromTheSeed() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication())
				.login("demo@example.com", "demo123", "key", "imei", "mac");
		String id = String.valueOf(demo.getUserId());
		DynamicManager.getInstance().getUserProfileDynamic2(id);
		IMsg none = server.await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY);
		assertEquals(0, none.getExtra());
		assertEquals(0, none.getArg1());

		SNSManager sns = SNSManager.getInstance();
		sns.setToken(demo.getToken());
		sns.addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		sns.addComment("3001", "3", "For the kids", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		DynamicManager.getInstance().getUserProfileDynamic2(id);
		assertEquals(2, server.await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY).getArg1());

		com.jalvebex.video.uimanager.TopicManager.getInstance().loadTopicList("501", null, true);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_TOPICLIST_DB_READY).getExtra());
		sns.getTopic2("501", "9001", true);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE).getExtra());
		assertTrue(DBManager_Topic.getInstance().tableExists(DBManager_Topic.getPlayItemTableName("9001")));
		sns.getTopic2("501", "9003", true);
		assertEquals(404, server.await(IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE).getExtra());
	}
}
