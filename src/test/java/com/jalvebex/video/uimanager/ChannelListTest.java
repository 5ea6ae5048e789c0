package com.jalvebex.video.uimanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.server.AndroidSaxParserFactory;
import com.jalvebex.server.VideoServer;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.sns.SNS_Channel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The all-channels list of the app's ChannelManager, fetched from the replacement server (stubs/)
 * on 127.0.0.1, stored, and read back; set up as ServerJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest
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

	/** Loads the stored rows as the all-channels screen does on DB_READY; returns the count shown. */
	private int shown(ChannelManager channels) throws InterruptedException
	{
		channels.loadFromDB();
		return await(IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE).getArg1();
	}

	@Test
	public void theChannelListShowsTheSeedChannelsAndALaterPageKeepsThem() throws Exception
	{
		ChannelManager channels = ChannelManager.getInstance();
		channels.requestChannels("1", null, false);
		IMsg ready = await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY);
		assertEquals(0, ready.getArg2());
		assertEquals(1, ready.getArg1());
		assertEquals(1, shown(channels));
		DBManager_Channel db = (DBManager_Channel) channels.getDBManager();
		assertEquals("Film Talk", db.getItemAt(0).title);

		// all categories: the three seed channels, then page 2 (empty) adds none and drops none
		channels.requestChannels("", null, false);
		assertEquals(3, await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY).getArg1());
		assertEquals(3, shown(channels));
		SNSOperator next = SNS_Channel.searchChannel("", null, null, 2);
		next.setOptType(SNSConstants.OPT_TYPE.CHANNELITEMLIST);
		next.cacheName = "";
		SNSManager.getInstance().processRequest(next);
		assertEquals(0, await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY).getArg1());
		assertEquals(3, shown(channels));
	}
}
