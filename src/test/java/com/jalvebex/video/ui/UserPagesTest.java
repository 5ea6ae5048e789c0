package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.utils.Config;
import com.jalvebex.video.R;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;

/** Another user's page, the profile editor and the match reminder, against the replacement server (stubs/). */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Before
	public void serve() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Config.setCurrentUser(UserManager.fromJson(new JSONObject("{\"rc\":0,\"userid\":5,\"loginstatus\":1}")));
		SharedPreference_Manager.getInstance().setUserId("5");
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	@Test
	public void anotherUsersPageAsksForTheProfileAndShowsBusyWhenItIsRefused() throws Exception
	{
		Intent intent = new Intent().putExtra("com.jalvebex.video.userid", "9");
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, intent).setup().get();
		// the load is marked as not the signed-in user's own profile
		assertEquals(Boolean.FALSE, server.await(IMsg.TYPE.TYPE_GETUSERPROFILE_START).getData());
		assertNotEquals(0, server.await(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page.getString(R.string.s_network_busy),
				((TextView) page.findViewById(R.id.tv_emptyex)).getText().toString());
	}

	@Test
	public void aUserJustRegisteredIsReportedFromTheirPage() throws Exception
	{
		com.jalvebex.usermanager.UserManagerProvider users = new com.jalvebex.usermanager.UserManagerProvider(org.robolectric.RuntimeEnvironment.getApplication());
		UserManager ann = users.register("ann", "secret99", "Ann", "key", "c", "ch");
		com.jalvebex.video.sns.SNSManager.getInstance().setToken(users.login("demo@example.com", "demo123", "key", "imei", "mac").getToken());
		Intent intent = new Intent().putExtra("com.jalvebex.video.userid", String.valueOf(ann.getUserId()));
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, intent).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		page.findViewById(R.id.btn_titlemenu).performClick();
		android.widget.ListView menu = (android.widget.ListView) shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.popup_list);
		shadowOf(menu).performItemClick(1); // report
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_REPORT_COMPLETE).getExtra());
	}

	@Test
	public void aUserJustRegisteredHasTheirNameAndTheirEmptyFavouritesOnTheirPage() throws Exception
	{
		UserManager bo = new com.jalvebex.usermanager.UserManagerProvider(org.robolectric.RuntimeEnvironment.getApplication())
				.register("bo", "secret99", "Bo", "key", "c", "ch");
		Intent intent = new Intent().putExtra("com.jalvebex.video.userid", String.valueOf(bo.getUserId()));
		Activity_UserInfo page = Robolectric.buildActivity(Activity_UserInfo.class, intent).setup().get();
		assertEquals(0, server.await(IMsg.TYPE.TYPE_GETUSERPROFILE_COMPLETE).getArg2());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bo", ((TextView) page.findViewById(R.id.tv_my_name)).getText().toString());
		android.widget.ListView groups = (android.widget.ListView) page.findViewById(R.id.mykas_list);
		assertEquals(1, groups.getAdapter().getCount());
		assertEquals("Favorites (0)", ((TextView) groups.getAdapter().getView(0, null, groups)
				.findViewById(R.id.tv_group_title)).getText().toString());
	}

	@Test
	public void aProfileEditTheServiceRefusesKeepsTheEditorOpenAndSaysSo() throws Exception
	{
		Activity_ModifyMyInfo editor = Robolectric.buildActivity(Activity_ModifyMyInfo.class).setup().get();
		((EditText) editor.findViewById(R.id.edit_nickname)).setText("Annie");
		editor.findViewById(R.id.btn_title_right).performClick();
		// the user here has no session the service knows: the edit is refused as not signed in
		assertEquals(1005, server.await(IMsg.TYPE.TYPE_RECONFIG).getCode());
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
		album.matchInfo.matchId = "77";
		screen.reportAlbumWatching(album);
		// the server takes a reminder by its match id; one without it is never sent
		server.await(IMsg.TYPE.TYPE_SUBSCRIBEMATCH_START);
	}
}
