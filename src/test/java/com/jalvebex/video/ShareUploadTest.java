package com.jalvebex.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvebex.server.ServerRule;
import com.jalvebex.usermanager.UserManager;
import com.jalvebex.usermanager.UserManagerProvider;
import com.jalvebex.utils.Config;
import com.jalvebex.video.config.SettingConfig;
import com.jalvebex.video.consts.VideoNode;
import com.jalvebex.video.content.OutBoxDBManager;
import com.jalvebex.video.engine.MyVideoManager;
import com.jalvebex.video.engine.OutBoxVideoManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.UploadService;
import com.jalvebex.video.ui.ChannelTopicsTest;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** An own video shared from ShareTo is uploaded to the server, shared, and listed as sent by Status. */
@RunWith(RobolectricTestRunner.class)
public class ShareUploadTest
{
	@Rule public final ServerRule server = new ServerRule();

	@After
	public void logout()
	{
		Config.setCurrentUser(null);
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
	public void aLocalClipSharedFromShareToIsUploadedAndListedAsSent() throws Exception
	{
		UserManager demo = new UserManagerProvider(RuntimeEnvironment.getApplication()).login("demo@example.com", "demo123", "key", "imei", "mac");
		Config.setCurrentUser(demo);
		SNSManager.getInstance().setToken(demo.getToken());
		SettingConfig.getInstance().setUserName("demo@example.com");
		// the app starts the upload service at its start (VideoBoxApp); the system creates it
		Robolectric.buildService(UploadService.class).create().startCommand(0, 0);

		File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sea.mp4");
		Files.write(clip.toPath(), new byte[512]);
		VideoNode row = new VideoNode();
		row.path = clip.getPath();
		MyVideoManager.getInstance().addNode(row);
		MyVideoManager.getInstance().search(null, 0, 0);
		VideoNode video = MyVideoManager.getInstance().getNode(0);
		// the local list page made its thumbnail
		new File(video.thumbnailPath).getParentFile().mkdirs();
		Files.write(new File(video.thumbnailPath).toPath(), new byte[16]);

		ShareTo.setVideoNode(video);
		ShareTo.setVideoManager(MyVideoManager.getInstance());
		ShareTo.setSourceType(2);
		UserManager friend = new UserManagerProvider(RuntimeEnvironment.getApplication()).register("friend@example.com", "secret99", "Friend", "key", "c", "ch");
		SNSManager.getInstance().addFriend(String.valueOf(friend.getUserId()));
		assertEquals(0, server.await(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE).getResult());
		ShareTo share = Robolectric.buildActivity(ShareTo.class).setup().get();
		// a finger on the friend's row (its name, not its box) puts the address in the field
		MainPagesTest.finger(MainPagesTest.await(share, R.id.tv_recipient, "friend@example.com"));
		MainPagesTest.await(share, R.id.mactv_email, "friend@example.com,");
		ChannelTopicsTest.worded(share.findViewById(R.id.revert), R.string.str_share_to_clear);
		ChannelTopicsTest.worded(share.findViewById(R.id.send), R.string.popmenu_send).performClick();

		OutBoxDBManager outbox = (OutBoxDBManager) OutBoxVideoManager.getInstance().getDbManager();
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && outbox.checkFileUploaded(clip.getPath()).remotePath == null;)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		String remote = outbox.checkFileUploaded(clip.getPath()).remotePath;
		try (InputStream in = new URL(remote).openStream())
		{
			assertEquals(512, in.readAllBytes().length);
		}

		Status status = Robolectric.buildActivity(Status.class).setup().get();
		String sent = status.getString(R.string.str_share_succeed);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && (status.getListView().getAdapter().getCount() == 0 || !sent.equals(statusText(status)));)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View line = status.getListView().getAdapter().getView(0, null, status.getListView());
		assertEquals("sea.mp4", ((TextView) line.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("friend@example.com", ((TextView) line.findViewById(R.id.tv_sendto)).getText().toString());
		assertEquals(sent, statusText(status));
	}

	private static String statusText(Status status)
	{
		View line = status.getListView().getAdapter().getView(0, null, status.getListView());
		return ((TextView) line.findViewById(R.id.tv_status)).getText().toString();
	}
}
