package com.jalvebex.video.uimanager;

import static org.junit.Assert.assertEquals;

import com.jalvebex.server.ServerRule;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSConstants;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.SNSOperator;
import com.jalvebex.video.sns.SNS_Channel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The all-channels list of the app's ChannelManager, fetched from the replacement server (stubs/)
 * on 127.0.0.1, stored, and read back; set up as ServerJobsTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelListTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	/** Loads the stored rows as the all-channels screen does on DB_READY; returns the count shown. */
	private int shown(ChannelManager channels) throws InterruptedException
	{
		channels.loadFromDB();
		return server.await(IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE).getArg1();
	}

	@Test
	public void theChannelListShowsTheSeedChannelsAndALaterPageKeepsThem() throws Exception
	{
		ChannelManager channels = ChannelManager.getInstance();
		channels.requestChannels("1", null, false);
		IMsg ready = server.await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY);
		assertEquals(0, ready.getArg2());
		assertEquals(1, ready.getArg1());
		assertEquals(1, shown(channels));
		DBManager_Channel db = (DBManager_Channel) channels.getDBManager();
		assertEquals("Film Talk", db.getItemAt(0).title);

		// all categories: the three seed channels, then page 2 (empty) adds none and drops none
		channels.requestChannels("", null, false);
		assertEquals(3, server.await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY).getArg1());
		assertEquals(3, shown(channels));
		SNSOperator next = SNS_Channel.searchChannel("", null, null, 2);
		next.setOptType(SNSConstants.OPT_TYPE.CHANNELITEMLIST);
		next.cacheName = "";
		SNSManager.getInstance().processRequest(next);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_CHANNELITEM_DB_READY).getArg1());
		assertEquals(3, shown(channels));
	}
}
