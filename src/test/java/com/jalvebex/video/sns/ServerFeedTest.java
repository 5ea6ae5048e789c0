package com.jalvebex.video.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.server.AndroidSaxParserFactory;
import com.jalvebex.server.VideoServer;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.uimanager.DynamicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A user's dynamics and a channel's topics through the app's own requests, from the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class ServerFeedTest
{
	private VideoServer server;
	private final List<IMsg> got = new ArrayList<IMsg>();
	private String callback;

	@Before
	public void serve() throws Exception
	{
		server = new VideoServer(new File("stubs/server-seed.xml"));
		server.start(VideoServer.VIDEO_PORT, VideoServer.USER_PORT);
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		SNSManager.release();
		AndroidSaxParserFactory.install();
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
		server.stop();
		System.clearProperty(Global.SERVER_SETTING);
		System.clearProperty("javax.xml.parsers.SAXParserFactory");
		MsgManager.getInstance().removeCallback(callback);
		SNSManager.release();
		Config.setServerHost(Config.DEFAULT_BASE_URL);
	}

	private IMsg await(IMsg.TYPE type) throws InterruptedException
	{
		for (int i = 0; i < 200; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			for (IMsg m : new ArrayList<IMsg>(got))
				if (m.getType() == type)
				{
					got.remove(m);
					return m;
				}
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type);
	}

	@Test
	public void aUsersCommentsAreTheirDynamicsAndAChannelsTopicsComeFromTheSeed() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication())
				.login("demo", "demo123", "key", "imei", "mac");
		String id = String.valueOf(demo.getUserId());
		DynamicManager.getInstance().getUserProfileDynamic2(id);
		IMsg none = await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY);
		assertEquals(0, none.getExtra());
		assertEquals(0, none.getArg1());

		SNSManager sns = SNSManager.getInstance();
		sns.setToken(demo.getToken());
		sns.addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		sns.addComment("3001", "3", "For the kids", 0, null);
		assertEquals(0, await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		DynamicManager.getInstance().getUserProfileDynamic2(id);
		assertEquals(2, await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY).getArg1());

		com.jalvebex.video.uimanager.TopicManager.getInstance().loadTopicList("501", null, true);
		assertEquals(0, await(IMsg.TYPE.TYPE_TOPICLIST_DB_READY).getExtra());
		sns.getTopic2("501", "9001", true);
		assertEquals(0, await(IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE).getExtra());
		assertTrue(DBManager_Topic.getInstance().tableExists(DBManager_Topic.getPlayItemTableName("9001")));
		sns.getTopic2("501", "9003", true);
		assertEquals(404, await(IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE).getExtra());
	}
}
