package com.jalvebex.video.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.usermanager.LoginManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A search, a login and a comment of the app's own request and parse code, against the
 * replacement server (stubs/) on 127.0.0.1, the app pointed at it by the "videobox.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest
{
	@Rule
	public final ServerRule server = new ServerRule();

	@Test
	public void theHomePageShowsTheCataloguesCategoriesAndTheirAlbumsPlay() throws Exception
	{
		SNSManager.getInstance().getNewCategory2(true);
		IMsg home = server.await(IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE);
		assertEquals(0, home.getExtra());
		assertEquals(3, home.getArg1());
		VideoInfo played = SNS_GetVideoPlayURL.requestPlayUrl("3001", "1", "3001", null, null);
		assertEquals("http://127.0.0.1:8888/videobox/files/sample.txt", played.uri);
		assertNull(SNS_GetVideoPlayURL.requestPlayUrl("9", "1", "9", null, null));
	}

	@Test
	public void aSearchComesBackWithTheCatalogueEntriesThatHoldTheWord() throws Exception
	{
		SearchVideoManager.getInstance().search(null, "harbour", null, null, 0, false);
		IMsg msg = server.await(IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY);
		assertEquals(0, ((Integer) msg.getObject()).intValue());
		assertEquals(2, msg.getArg1());
		SearchVideoManager.getInstance().search(null, "ferry", null, null, 0, false);
		assertEquals(1, server.await(IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY).getArg1());
	}

	@Test
	public void aLoginWithTheRightPasswordPassesAndItsCommentComesBackInTheList() throws Exception
	{
		// The login screen names its own account host; the setting still leads to the server.
		LoginManager.setAuthServer("auth.service.example:80");
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		assertEquals(1106, users.login("demo@example.com", "wrong", "key", "imei", "mac").getResultCode());
		assertEquals(1105, users.login("nobody", "demo123", "key", "imei", "mac").getResultCode());
		UserManager demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		assertEquals(0, demo.getResultCode());
		assertEquals("Demo", demo.getNickname());

		SNSManager sns = SNSManager.getInstance();
		sns.addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(1005, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		sns.setToken(demo.getToken());
		sns.addComment("1001", "1", "Lovely crossing", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());

		sns.timeLine2("1001", "1", true, false, 0);
		assertEquals(1, server.await(IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY).getArg1());

		assertEquals(1006, users.register("demo@example.com", "pw", "Other", "key", "c", "ch").getResultCode());
		UserManager ann = users.register("ann", "pw", "Ann", "key", "c", "ch");
		assertEquals(0, ann.getResultCode());
		sns.setToken(ann.getToken());
		sns.addComment("1001", "1", "Me too", 0, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE).getArg1());
		sns.timeLine2("1001", "1", true, false, 0);
		assertEquals(2, server.await(IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY).getArg1());
	}

	@Test
	public void aFavoriteAddedComesBackInTheUsersListUntilRemoved() throws Exception
	{
		UserManagerProvider users = new UserManagerProvider(RuntimeEnvironment.getApplication());
		UserManager demo = users.login("demo@example.com", "demo123", "key", "imei", "mac");
		String id = String.valueOf(demo.getUserId());
		SNSManager sns = SNSManager.getInstance();
		sns.addFavorite(1001, "1", null);
		assertEquals(1005, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		sns.setToken(demo.getToken());
		sns.addFavorite(1001, "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE).getArg1());
		sns.getFavoriteList2(true, false, id, null);
		assertEquals(1, server.await(IMsg.TYPE.TYPE_GETSELFFAVLIST_DB_READY).getArg1());
		String table = DBManager_UserProfile.getFavTimelineTableName(id);
		assertTrue(DBManager_UserProfile.getInstance().hasData(table));
		sns.delFavorite("1001", "1", null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE).getArg1());
		sns.getFavoriteList2(true, false, id, null);
		assertEquals(0, server.await(IMsg.TYPE.TYPE_GETSELFFAVLIST_DB_READY).getArg1());
		assertFalse(DBManager_UserProfile.getInstance().hasData(table));
	}
}
