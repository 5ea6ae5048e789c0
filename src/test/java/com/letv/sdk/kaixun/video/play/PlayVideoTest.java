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
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A video id handed to the SDK is played: the player asks the (local, plain) servers for the
 * video, its files and its real address, and the partner hears the address being played.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {

	private HttpServer server;
	private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());
	private String oldServer;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			asked.add(path + "?" + query);
			String answer = null;
			if (path.contains("/ctl/getalbumbyid/") && path.contains("/id/77/")) {
				answer = "{\"header\":{\"status\":1},\"body\":{\"type\":3,\"vid\":77,\"mid\":\"m77\",\"name\":\"Episode 1\","
						+ "\"duration\":600,\"brlist\":\"21\"}}";
			} else if (path.endsWith("/dynamic.php") && query.contains("ctl=videofileapi") && query.contains("mmsid=m77")) {
				answer = "{\"header\":{\"status\":1},\"body\":{\"videofile\":{\"21\":{\"urls\":[\"http://dispatch.example/m77\"]}}}}";
			} else if (path.equals("/m77")) {
				answer = "{\"location\":\"http://cdn.example/m77.mp4\",\"geo\":\"CN\"}";
			}
			byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		oldServer = System.getProperty("videobox.server");
		System.setProperty("videobox.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
		if (oldServer == null) {
			System.clearProperty("videobox.server");
		} else {
			System.setProperty("videobox.server", oldServer);
		}
	}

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
		video.vid = 77;
		video.playType = IVideo.TYPE_VIDEO;
		LetvSdk.getInstance().startPlay(app, video);
		assertEquals(BasePlayActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Robolectric.buildActivity(BasePlayActivity.class).setup();
		for (int i = 0; i < 200 && played.isEmpty(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals("77 http://cdn.example/m77.mp4", played.get(0));
		assertEquals("http://cdn.example/m77.mp4", video.playUrl);
		assertTrue(asked.contains("/m77?null"));
	}
}
