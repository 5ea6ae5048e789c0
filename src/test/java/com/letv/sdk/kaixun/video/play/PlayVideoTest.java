package com.letv.sdk.kaixun.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.letv.sdk.kaixun.video.BDVideoPartner;
import com.letv.sdk.kaixun.video.IVideo;
import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.play.impl.BasePlayActivity;
import com.jalvebex.server.ServerRule;
import com.jalvebex.server.VideoServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video id handed to the SDK is played: the player asks the replacement server (stubs/) for the
 * video, its files and its real address, and the partner hears the address being played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	@Rule
	public final ServerRule server = new ServerRule(VideoServer.WEB_PORT);

	@Test
	public void videoIdIsPlayedFromItsRealAddress() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final List<String> played = Collections.synchronizedList(new ArrayList<String>());
		LetvSdk.getInstance().setContext(app);
		LetvSdk.getInstance().setPlayerCallback(new BDVideoPartner.Callback() {
			@Override
			public void onEvent(int event, String desc, IVideo video) {
				if (event == BDVideoPartner.eventCurrentVideoInfo && video.playUrl != null) {
					played.add(video.vid + " " + video.playUrl);
				}
			}
		});
		IVideo video = new IVideo();
		video.vid = 10011;
		video.playType = IVideo.TYPE_VIDEO;
		LetvSdk.getInstance().startPlay(app, video);
		assertEquals(BasePlayActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(BasePlayActivity.class).setup();
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && played.isEmpty();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(played.get(0), played.get(0).startsWith("10011 http://127.0.0.1"));
		assertTrue(video.playUrl, video.playUrl.endsWith("/videobox/files/sample.txt"));
	}
}
