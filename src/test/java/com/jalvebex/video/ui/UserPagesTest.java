package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.server.AndroidSaxParserFactory;
import com.jalvebex.server.VideoServer;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;

/** Another user's page, the profile editor and the match reminder of part ui-2, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest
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
		VideoBoxApp.mbInited = true;
		Config.setCurrentUser(UserManager.fromJson(new JSONObject("{\"rc\":0,\"userid\":5,\"loginstatus\":1}")));
		SharedPreference_Manager.getInstance().setUserId("5");
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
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
			// some answers are posted with a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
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
	public void anotherUsersPageAsksForTheProfileAndShowsBusyWhenItIsRefused() throws Exception
	{
		Intent intent = new Intent().putExtra("com.jalvebex.video.userid", "9");
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, intent).setup().get();
		// the load is marked as not the signed-in user's own profile
		assertEquals(Boolean.FALSE, await(IMsg.TYPE.TYPE_GETUSERPROFILE_START).getData());
		assertNotEquals(0, await(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page.getString(R.string.s_network_busy),
				((TextView) page.findViewById(R.id.tv_emptyex)).getText().toString());
	}

	@Test
	public void aProfileEditTheServiceRefusesKeepsTheEditorOpenAndSaysSo() throws Exception
	{
		Activity_ModifyMyInfo editor = Robolectric.buildActivity(Activity_ModifyMyInfo.class).setup().get();
		((EditText) editor.findViewById(R.id.edit_nickname)).setText("Annie");
		editor.findViewById(R.id.btn_title_right).performClick();
		// the user here has no session the service knows: the edit is refused as not signed in
		assertEquals(1005, await(IMsg.TYPE.TYPE_RECONFIG).getCode());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(editor.getString(R.string.STR_MYINFO_EDITFAIL), ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void aMatchReminderIsSentWithTheAlbumsMatch() throws Exception
	{
		// any screen of the category base sends it; this one closes at once without its search tabs
		VideoBoxApp.mbInited = false;
		Activity_NewSearch screen = Robolectric.buildActivity(Activity_NewSearch.class).create().get();
		AlbumInfo album = new AlbumInfo();
		album.id = "42";
		album.type = "1";
		album.title = "Final";
		album.match.matchId = "77";
		screen.reportAlbumWatching(album);
		// the server takes a reminder by its match id; one without it is never sent
		await(IMsg.TYPE.TYPE_SUBSCRIBEMATCH_START);
	}
}
