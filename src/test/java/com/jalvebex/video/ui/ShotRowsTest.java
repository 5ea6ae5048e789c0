package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** A user's shot list row and the shot's picture rows, as the user page's shot row opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShotRowsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@After
	public void signOut()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	public void userShotRowShowsAuthorAndPictureAndDetailOffersItsVideo() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Config.saveUserManager(new UserManagerProvider(Robolectric.setupActivity(Activity.class)).login("demo@example.com", "demo123", "k", "i", "m"));
		LoginManager.getInstance(); // as the app's start makes it
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(Config.getToken());
		Activity list = Robolectric.buildActivity(Activity_CaptureVideo.class,
				new Intent().putExtra("com.jalvebex.video.userid", "10001")).setup().get();
		server.await(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE);
		ListView l = (ListView) list.findViewById(R.id.list);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("Demo", ((TextView) row.findViewById(R.id.tv_dynamic_name)).getText() + "");
		assertEquals("The ferry leaves the harbour", ((TextView) row.findViewById(R.id.tv_dec1)).getText() + "");
		row.findViewById(R.id.rl_shot).performClick();
		Activity detail = Robolectric.buildActivity(Activity_ShotDetail.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ListView d = (ListView) detail.findViewById(R.id.list);
		for (int i = 0; i < 200 && d.getCount() == 0; i++, Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		// the seed's picture shows album 1001 (item type 1): the info icon is there
		assertEquals(View.VISIBLE, d.getAdapter().getView(0, null, d).findViewById(R.id.iv_info).getVisibility());
	}
}
