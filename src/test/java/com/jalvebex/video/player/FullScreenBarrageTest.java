package com.jalvebex.video.player;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.playengine.PlayEngineMgr;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.widget.TopicAdapterTool;
import com.jalvebex.video.widget.barrage.Barrage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The full-screen player sends a comment with the barrage colour and size picked in the settings. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenBarrageTest
{
	private ServerSocket server;
	private TopicAdapterTool topics;
	private FullScreenPlayer player;

	@After
	public void tearDown() throws Exception
	{
		// leaving full screen as the screens do, so no message reaches these views later
		if (player != null)
			player.releaseP2pTask();
		if (topics != null)
			topics.onPause();
		System.clearProperty(Global.SERVER_SETTING);
		SNSManager.release();
		PlayEngineMgr.destroy();
		if (server != null)
			server.close();
	}

	/** Answers each request on the app's port; the comment request's text goes to the queue. */
	private BlockingQueue<String> catchComment() throws Exception
	{
		server = new ServerSocket(8888, 5, InetAddress.getByName("127.0.0.1"));
		final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				while (!server.isClosed())
				{
					try (Socket s = server.accept())
					{
						InputStream in = s.getInputStream();
						StringBuilder text = new StringBuilder();
						int c;
						while (text.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0)
							text.append((char) c);
						String head = text.toString().toLowerCase();
						int at = head.indexOf("content-length:");
						int length = at < 0 ? 0 : Integer.parseInt(head.substring(at + 15, head.indexOf('\r', at)).trim());
						for (int i = 0; i < length && (c = in.read()) >= 0; i++)
							text.append((char) c);
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 18\r\nConnection: close\r\n\r\n<response rc=\"0\"/>".getBytes("UTF-8"));
						if (text.indexOf("video.addcomment") >= 0)
							got.offer(URLDecoder.decode(text.toString(), "UTF-8"));
					}
					catch (Exception e) { }
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return got;
	}

	@Test
	public void sentCommentCarriesPickedColourAndSize() throws Exception
	{
		BlockingQueue<String> request = catchComment();
		System.setProperty(Global.SERVER_SETTING, "http://127.0.0.1");
		SNSManager.release();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a device always holds the battery state (a sticky broadcast)
		activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 50));
		SharedPreference_Manager prefs = SharedPreference_Manager.getInstance();
		prefs.setShowBarrage(false);
		prefs.setBarrageTextColor(3);
		prefs.setBarrageTextSize(2);

		topics = new TopicAdapterTool(activity, 0, null, null);
		VideoNode video = new VideoNode();
		video.mVideoID = 7;
		video.mstrTitle = "seven";
		ArrayList<VideoNode> list = new ArrayList<VideoNode>();
		list.add(video);
		topics.setTopicItems(list);
		topics.getTopicItem().players.get(0).status = "1";
		PlayEngineMgr.destroy();
		PlayEngineMgr.getInstance(activity).setTopicAdapter(topics);
		player = new FullScreenPlayer(activity);

		// a login that the comment box asked for (request 126) sends the waiting comment
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_USERMANAGER_LOGIN, 0, 126, 0));
		shadowOf(Looper.getMainLooper()).idle();
		String sent = request.poll(10, TimeUnit.SECONDS);
		assertNotNull(sent);
		assertTrue(sent, sent.contains("\"fontcolor\":\"" + Barrage.colors[3] + "\""));
		assertTrue(sent, sent.contains("\"fontsize\":\"" + Barrage.textSizes[2] + "\""));
	}
}
