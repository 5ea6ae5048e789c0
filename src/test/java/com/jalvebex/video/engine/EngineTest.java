package com.jalvebex.video.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
import com.jalvebex.video.interfaces.MTask;
import com.jalvebex.video.sns.Sharer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The engine: its message pump, its task engine running share tasks, and a manager hearing a task. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest
{
	private static class Inbox implements IMsgCallback
	{
		final List<IMsg> msgs = new ArrayList<IMsg>();

		@Override
		public void onMessage(IMsg msg)
		{
			msgs.add(msg);
		}
	}

	private static class Results implements ITaskCallback
	{
		final List<TASKRESULT> results = new ArrayList<TASKRESULT>();

		@Override
		public void onTaskStateChanged(ITask task, TASKRESULT result, int args0, int args1)
		{
			results.add(result);
		}
	}

	/** Its own messages only: screens left registered by other tests answer an inbox update with theirs. */
	private static List<IMsg> updates(Inbox in)
	{
		List<IMsg> own = new ArrayList<IMsg>();
		for (IMsg m : in.msgs)
			if (m.getType() == IMsg.TYPE.TYPE_UPDATE_INBOX)
				own.add(m);
		return own;
	}

	@Test
	public void aSentMessageReachesEachReceiverOnThePumpThreadUntilItLeaves()
	{
		new AppEngine();
		Inbox a = new Inbox(), b = new Inbox();
		String id = AppEngine.msgPump.registerCallback(a);
		AppEngine.msgPump.registerCallback(b);
		AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 3, 4, "x"));
		assertEquals(0, updates(a).size());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, updates(a).size());
		assertEquals(1, updates(b).size());
		assertEquals(3, updates(a).get(0).getCode());
		assertEquals(4, updates(a).get(0).getExtra());

		AppEngine.msgPump.unregisterCallback(id);
		AppEngine.msgPump.postMsg(new Msg(IMsg.TYPE.TYPE_UPDATE_INBOX, 0, 0, null));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, updates(a).size());
		assertEquals(2, updates(b).size());
	}

	@Test
	public void aShareWithoutItsVideoFails()
	{
		new AppEngine();
		Sharer share = Sharer.create("Android");
		assertEquals(ITask.TASK_TYPE.SHARE, share.getType());
		Results got = new Results();
		share.addCallback(got);
		AppEngine.taskEngine.addTask(share);
		assertEquals(-1, AppEngine.taskEngine.startTask(share));
		assertEquals(ITaskCallback.TASKRESULT.FAIL, got.results.get(0));
		assertTrue(MTask.isFinished(share));
		assertFalse(MTask.isStopped(share));

	}

	@Test
	public void aManagerHearsItsTaskAndTellsTheScreens()
	{
		new AppEngine();
		Inbox screen = new Inbox();
		AppEngine.msgPump.registerCallback(screen);
		AlbumVideoManager manager = AlbumVideoManager.getInstance();
		Sharer share = Sharer.create("Android");
		share.setCallback(manager);
		share.notifyResult(ITaskCallback.TASKRESULT.PROCESSING, 40, 7);
		shadowOf(Looper.getMainLooper()).idle();
		IMsg msg = screen.msgs.get(screen.msgs.size() - 1);
		assertEquals(IMsg.TYPE.TYPE_SHAREVIDEO_ONLINE, msg.getType());
		assertEquals(7, msg.getCode());
		assertEquals(40, msg.getExtra());
		assertSame(ITaskCallback.TASKRESULT.PROCESSING, msg.getData());
	}
}
