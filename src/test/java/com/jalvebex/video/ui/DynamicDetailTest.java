package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.CommentManager;

/** One dynamic opened as a reply row opens it, shown and voted, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void serve() throws Exception
	{
		VideoBoxApp.mbInited = true;
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	/** demo signs in and comments on album 1001: the fresh server's first dynamic, line 1. */
	private String demoComments() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication())
				.login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SharedPreference_Manager.getInstance().setUserId(String.valueOf(demo.getUserId()));
		SNSManager.getInstance().setToken(demo.getToken());
		SNSManager.getInstance().addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		return String.valueOf(demo.getUserId());
	}

	@Test
	public void aDynamicShowsItsAuthorAndTextAndAVoteRaisesItsCount() throws Exception
	{
		demoComments();
		// a reply under it, the row that opens the dynamic
		CommentManager.getInstance().replyComment("1", "1", "Me too", "1");
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE).getArg1());

		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity_DynamicDetail.class.getName())
				.putExtra("com.jalvebex.video.itemid", "1").putExtra("com.jalvebex.video.itemtype", "2");
		Activity_DynamicDetail page = Robolectric.buildActivity(Activity_DynamicDetail.class, intent).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DYDETAIL_DB_READY).getExtra());
		assertEquals(1, server.await(IMsg.TYPE.TYPE_DYDETAIL_COMPLETE).getArg1());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Demo", ((TextView) page.findViewById(R.id.tv_dynamic_name)).getText().toString());
		assertTrue(((TextView) page.findViewById(R.id.tv_dynamic_content)).getText().toString().contains("Lovely crossing"));

		page.findViewById(R.id.tv_up).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE).getArg1());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", ((TextView) page.findViewById(R.id.tv_up)).getText().toString());
	}

	@Test
	public void theUsersDynamicListShowsTheCommentsAuthorTextAndVideo() throws Exception
	{
		String id = demoComments();
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), Activity_NewProfile.class.getName())
				.putExtra("com.jalvebex.video.userid", id).putExtra("com.jalvebex.video.profiletype", "2");
		Activity_NewProfile page = Robolectric.buildActivity(Activity_NewProfile.class, intent).setup().get();
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_COMPLETE).getArg1());
		ListView list = (ListView) page.findViewById(R.id.list);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("Demo", ((TextView) row.findViewById(R.id.tv_dynamic_name)).getText().toString());
		String text = ((TextView) row.findViewById(R.id.tv_dynamic_content)).getText().toString();
		assertTrue(text, text.contains("Lovely crossing") && text.contains("Harbour Lights"));
	}
}
