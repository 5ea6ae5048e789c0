package com.letv.sdk.kaixun.video.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.letv.http.bean.LetvDataHull;
import com.letv.http.impl.LetvHttpStaticParameter;
import com.letv.http.impl.LetvHttpTool;
import com.letv.sdk.kaixun.video.play.bean.AlbumVideo;
import com.letv.sdk.kaixun.video.play.bean.DDUrlsResult;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;
import com.letv.sdk.kaixun.video.play.parse.AvParser;
import com.letv.sdk.kaixun.video.play.utils.PlayUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A video id turned into its real play address through the SDK's requests, on a plain local
 * server that the one server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class RealPlayUrlTest {

	private HttpServer server;
	private final Map<String, String> answers = new HashMap<String, String>();
	private final List<String> asked = new ArrayList<String>();
	private String oldServer;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			asked.add(uri);
			String answer = answers.get(exchange.getRequestURI().getPath());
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

	private LetvDataHull<AlbumVideo> askVideo(String id) {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("mod", "mob"));
		nvps.add(new BasicNameValuePair("id", id));
		return new LetvHttpTool<AlbumVideo>().request(new LetvHttpStaticParameter<AlbumVideo, org.json.JSONObject, List<NameValuePair>>(
				"http://static.sdkapi.example/android", ".mindex.html", nvps, new AvParser(), 0));
	}

	@Test
	public void videoIdBecomesItsRealPlayAddress() {
		answers.put("/android/mod/mob/id/5.mindex.html",
				"{\"header\":{\"status\":1},\"body\":{\"type\":3,\"vid\":5,\"mid\":\"m5\",\"name\":\"v\",\"brlist\":\"21,13\"}}");
		LetvDataHull<AlbumVideo> hull = askVideo("5");
		assertEquals(LetvDataHull.DataType.DATA_IS_INTEGRITY, hull.getDataType());
		Video video = (Video) hull.getData();
		assertEquals(AlbumVideo.VIDEO, video.getPosition());
		assertEquals("m5", video.getThumb());
		assertTrue(PlayUtils.hasHighStream(video.getPoster()));

		VideoFile file = new VideoFile();
		file.putStream(VideoFile.LEVEL_HIGH, new String[] { "http://dispatch.example/gone", "http://dispatch.example/m5" });
		answers.put("/m5", "{\"location\":\"http://cdn.example/m5.mp4\",\"geo\":\"CN\"}");
		LetvDataHull<RealPlayUrlInfo> real = PlayUtils.requestRealPlayUrl(PlayUtils.getDDUrls(file, true, false).getUrls());
		assertEquals(LetvDataHull.DataType.DATA_IS_INTEGRITY, real.getDataType());
		assertEquals("http://cdn.example/m5.mp4", real.getData().getBackupUrl());
		assertEquals("http://dispatch.example/m5", real.getData().getUrl());
		assertEquals(200, real.getData().getBitrate());
		assertEquals(Arrays.asList("/android/mod/mob/id/5.mindex.html", "/gone", "/m5"), asked);
	}

	@Test
	public void refusedAndMissingAnswers() {
		answers.put("/android/mod/mob/id/6.mindex.html", "{\"header\":{\"status\":5}}");
		LetvDataHull<AlbumVideo> refused = askVideo("6");
		assertEquals(LetvDataHull.DataType.DATA_CAN_NOT_PARSE, refused.getDataType());
		assertEquals(5, refused.getErrorState());
		assertNull(refused.getData());

		assertEquals(LetvDataHull.DataType.CONNECTION_FAIL, askVideo("7").getDataType());
		answers.put("/android/mod/mob/id/8.mindex.html", "not json");
		assertEquals(LetvDataHull.DataType.DATA_PARSE_EXCEPTION, askVideo("8").getDataType());
	}

	@Test
	public void streamChoiceFallsBackToTheOtherQuality() {
		VideoFile low = new VideoFile();
		low.putStream(VideoFile.LEVEL_LOW, new String[] { "l" });
		DDUrlsResult r = PlayUtils.getDDUrls(low, true, true);
		assertEquals("21", r.getLevelCode());
		assertFalse(r.isHighQuality());
		assertFalse(r.hasHd());

		VideoFile all = new VideoFile();
		all.putStream(VideoFile.LEVEL_LOW, new String[] { "l" });
		all.putStream(VideoFile.LEVEL_SUPER, new String[] { "s" });
		all.putStream(VideoFile.LEVEL_DOLBY, new String[] { "d" });
		assertEquals("22", PlayUtils.getDDUrls(all, true, false).getLevelCode());
		assertEquals("21", PlayUtils.getDDUrls(all, false, false).getLevelCode());
		assertTrue(PlayUtils.getDDUrls(all, false, true).isDolby());
		assertTrue(PlayUtils.getDDUrls(all, false, false).hasSuperHd());
		assertNull(PlayUtils.getDDUrls(new VideoFile(), true, false));
		assertFalse(PlayUtils.hasLowStream("13, 22"));
	}
}
