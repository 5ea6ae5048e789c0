package com.jalvebex.video.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.jalvebex.video.interfaces.IMsg.TYPE.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;
import android.widget.*;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.*;
import com.jalvebex.video.shot.*;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.usermanager.LoginManager;
import com.jalvebex.video.utils.KasUtil;
import com.lenovo.anyshare.sdk.internal.*;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** Shot, share and receive pages opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ShotPagesTest
{
	@Rule
	public final ServerRule server = new ServerRule();
	private Activity page;

	@Before
	public void signIn() throws Exception
	{
		VideoBoxApp.mbInited = true;
		Config.saveUserManager(new UserManagerProvider(page = Robolectric.setupActivity(Activity.class)).login("demo@example.com", "demo123", "k", "i", "m"));
		LoginManager.onActivityCallBack(true, 0, 0);
		SNSManager.getInstance().setToken(Config.getToken());
	}

	@After
	public void stop()
	{
		VideoBoxApp.mbInited = false;
		Config.setCurrentUser(null);
	}

	private Activity open(Class<? extends Activity> cls, Intent intent)
	{
		return page = Robolectric.buildActivity(cls, intent).setup().get();
	}

	private void await(int list, int row, int id, String text) throws Exception
	{
		ListView l = (ListView) page.findViewById(list);
		String shown = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !text.equals(shown); Thread.sleep(50))
		{
			shadowOf(Looper.getMainLooper()).idle();
			shown = l.getCount() <= row ? null : ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText() + "";
		}
		assertEquals(text, shown);
	}

	@Test
	public void albumShotStripOpensList() throws Exception
	{
		KasUtil.openAlbum(page, "1001", "1");
		open(Activity_OnlineAlbum.class, shadowOf(page).getNextStartedActivity());
		server.await(TYPE_SHOTMAINLIST_COMPLETE);
		assertEquals("2", ((TextView) page.findViewById(R.id.tv_shotvideo_count)).getText() + "");
		page.findViewById(R.id.rl_shotvideo_item).performClick();
		open(Activity_ShotAlbumVideo.class, shadowOf(page).getNextStartedActivity());
		await(R.id.list, 1, R.id.tv_shot_content, "Demo:Gulls over the deck");
	}

	@Test
	public void userShotOpensItsPictures() throws Exception
	{
		// as the user page's shot row opens it
		open(Activity_CaptureVideo.class, new Intent().putExtra("com.jalvebex.video.userid", "10001"));
		server.await(TYPE_CAPTURE_VIDEO_COMPLETE);
		ListView l = (ListView) page.findViewById(R.id.list);
		l.getAdapter().getView(0, null, l).findViewById(R.id.rl_shot).performClick();
		open(Activity_ShotDetail.class, shadowOf(page).getNextStartedActivity());
		await(R.id.list, 1, R.id.tv_desc, "Gulls over the deck");
	}

	@Test
	public void wordsTypedForASharedPictureShowOnItsShotPage() throws Exception
	{
		ShotInfo shot = new ShotInfo();
		shot.filePath = File.createTempFile("shot", ".jpg").getPath();
		Files.write(new File(shot.filePath).toPath(), new byte[64]);
		shot.videoId = "10011";
		// as Activity_CaptureSelect keeps the words typed under a picture
		shot.description = "Sails at noon";
		ShotManager.getInstance().uploadShots("Noon", null, new ArrayList<>(Arrays.asList(shot)));
		server.await(TYPE_UPLOAD_COMPLETE);
		com.jalvebex.video.sharedpreferences.SharedPreference_Manager.getInstance().setUserId("10001");
		open(Activity_CaptureVideo.class, new Intent().putExtra("com.jalvebex.video.userid", "10001"));
		server.await(TYPE_CAPTURE_VIDEO_COMPLETE);
		ListView l = (ListView) page.findViewById(R.id.list);
		l.getAdapter().getView(1, null, l).findViewById(R.id.rl_shot).performClick();
		open(Activity_ShotDetail.class, shadowOf(page).getNextStartedActivity());
		await(R.id.list, 0, R.id.tv_desc, "Sails at noon");
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void sharePageShowsAFailedShareAndSharesItAgain() throws Exception
	{
		List<ShotInfo> shots = Arrays.asList(new ShotInfo(), new ShotInfo());
		for (ShotInfo s : shots)
			s.filePath = File.createTempFile("shot", ".jpg").getPath();
		new File(shots.get(1).filePath).delete();
		shots.get(0).title = shots.get(1).title = "Deck"; // each picture takes the set's title, as Activity_CaptureSelect gives it
		// the time the album player takes picture 2 at, and the words typed under it (as Activity_CaptureSelect keeps them)
		shots.get(1).playTime = 4965;
		shots.get(1).description = "Rope on the rail";
		// as Activity_CaptureSelect shares; picture 2 is gone
		ShotManager.getInstance().uploadShots("Deck", null, new ArrayList<>(shots));
		open(Activity_CaptureVideo.class, new Intent()).findViewById(R.id.rl_shoting).performClick();
		open(Activity_ShareShot.class, shadowOf(page).getNextStartedActivity());
		await(R.id.list, 0, R.id.tv_status, page.getString(R.string.str_shareshot_failed));
		await(R.id.list, 0, R.id.tv_percent, "50%");
		// the row's words are drawn inside the list, not below the window
		for (String words : new String[] { "Deck", "50%", page.getString(R.string.str_shareshot_failed) })
			MainPagesTest.drawn(MainPagesTest.await(page.findViewById(R.id.list), 0, words));
		// picture 2 back, the row, then its menu's Share again: the server's shot takes picture 2 and the row goes
		Files.write(new File(shots.get(1).filePath).toPath(), new byte[64]);
		ListView l = (ListView) page.findViewById(R.id.list);
		MainPagesTest.tapCell(l.getChildAt(0));
		MainPagesTest.finger(MainPagesTest.await(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), 0, page.getString(R.string.str_restart_share)));
		MainPagesTest.drawn(MainPagesTest.await(page, 0, page.getString(R.string.str_no_share_video)));
		// the server's picture 2 has its words and its time
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + com.jalvebex.server.VideoServer.VIDEO_PORT + "/videobox/shot/list.htm?userid=10001").openStream())
		{
			org.json.JSONArray sent = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("shotitem");
			org.json.JSONObject picture2 = sent.getJSONObject(sent.length() - 1).getJSONArray("picture").getJSONObject(1);
			assertEquals("Rope on the rail 4965", picture2.getString("pdesc") + " " + picture2.getLong("playtime"));
		}
		page.finish();
	}

	@Test
	public void receivePageTakesAPhonesFile() throws Exception
	{
		open(Activity_Select.class, null).findViewById(R.id.btn_receive).performClick();
		open(Activity_Receive.class, shadowOf(page).getNextStartedActivity());
		File clip = File.createTempFile("clip", ".mp4");
		Files.write(clip.toPath(), new byte[4000]);
		SessionManager link = new SessionManager(page);
		TransferManager files = new TransferManager(page, link, null);
		Connection phone = ConnectionFactory.create(Connection.Role.CLIENT, page, new ConnectionParams("127.0.0.1", link.getLocalInfo()));
		files.setConnection(phone);
		link.setConnection(phone);
		link.start();
		// the stand-in's phone links, then sends
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (link.getRemoteUser() == null || page.findViewById(R.id.rl_wait).getVisibility() == 0); Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		files.send(ShareManager.createItemRecords(page, Arrays.asList(Pair.create(ContentType.VIDEO, clip.getPath()))),
				link.getRemoteUser().a);
		await(R.id.lv_sender, 0, R.id.progress_info, "4000/4000");
		phone.close();
		ShareWrapper.stop();
		KasConfigManager.getInstance().shareWrapper = null;
	}
}
