package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvebex.server.AndroidSaxParserFactory;
import com.jalvebex.server.VideoServer;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.consts.Global;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;

/** A favourite the user adds shows in its folder on the favourites screen, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest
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
	public void anAddedFavouriteShowsInItsFolderWithItsCount() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		String id = String.valueOf(demo.getUserId());
		SharedPreference_Manager.getInstance().setUserId(id);
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addFavorite(1001, "1", null);
		assertEquals(0, await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());

		Activity_Favorite page = Robolectric.buildActivity(Activity_Favorite.class,
				new Intent().putExtra("com.jalvebex.video.userid", id)).setup().get();
		IMsg m = await(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE); assertEquals("1/0", m.getArg1() + "/" + m.getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		// the folder row (after the header) opens the folder's page
		page.onItemClick(null, null, 1, 1);
		Intent folder = shadowOf(page).getNextStartedActivity();
		assertEquals(Activity_FavoriteDetail.class.getName(), folder.getComponent().getClassName());
		Robolectric.buildActivity(Activity_FavoriteDetail.class, folder).setup();
		assertEquals(1, await(IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY).getArg1());
	}
}
