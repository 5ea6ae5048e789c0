package com.letv.adlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.AdClickShowType;
import com.letv.adlib.model.ad.types.CuePointType;
import com.letv.adlib.model.ad.types.SimpleAdMediaType;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.services.AdDataService;
import com.letv.adlib.model.services.AdDataXmlService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An ad request to a plain local ad server, its VAST (XML or JSON) answer made into ad items. */
@RunWith(RobolectricTestRunner.class)
public class AdRequestTest {

	private static final String LINEAR = "<Ad id=\"%s\" cuepoint_type=\"1\"><InLine><AdSystem>ark</AdSystem>"
			+ "<Impression>http://h/imp</Impression><Creatives><Creative id=\"c1\"><Linear adzone_id=\"z\">"
			+ "<Duration>15</Duration><AdParameters>{{\"vid\":\"11\",\"pid\":\"22\",\"duration\":\"20\"}}</AdParameters>"
			+ "<MediaFiles><MediaFile type=\"video/mp4\" delivery=\"progressive\">http://h/ad.mp4</MediaFile></MediaFiles>"
			+ "<VideoClicks><ClickThrough>http://h/land</ClickThrough><ClickTracking>http://h/ct</ClickTracking></VideoClicks>"
			+ "</Linear></Creative></Creatives></InLine></Ad>";

	private HttpServer server;
	private final List<String> asked = new ArrayList<String>();
	private int status = 200;
	private String answer = "";

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().toString());
			byte[] body = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private AdReqParam preRoll() {
		AdReqParam param = new AdReqParam();
		param.serverUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/s";
		param.cuePointType = CuePointType.PreRoll;
		param.platformId = "272";
		return param;
	}

	@Test
	public void vastXmlAnswerBecomesOnePreRollItem() throws Exception {
		answer = "<VAST version=\"2.0\" ip=\"r1\" area_id=\"7\" code=\"110001;\" stime=\"1400000000\">"
				+ String.format(LINEAR, "a1") + String.format(LINEAR, "a2") + "</VAST>";
		ArrayList<CommonAdItem> ads = new AdDataXmlService().fetchAds(preRoll());

		assertTrue(asked.get(0).startsWith("/s?pid=272&ct=1"));
		assertEquals(1, ads.size());
		CommonAdItem ad = ads.get(0);
		assertEquals(AdClickShowType.EnterVideoPlayer, ad.clickShowType);
		assertEquals("11", ad.specialInfo.vid);
		assertEquals(20, ad.width);
		assertEquals("http://h/land", ad.clickUrlRaw);
		assertEquals(SimpleAdMediaType.VIDEO, ad.mediaType);
		assertEquals(CuePointType.PreRoll, ad.getCuePointType());
		assertEquals("http://h/land", ad.resolveClickUrl());
	}

	@Test
	public void jsonAnswerTakesTheNonLinearClickRule() throws Exception {
		answer = "{\"vast\":{\"ip\":\"r2\",\"area_id\":\"7\",\"code\":\"110001;\",\"version\":\"2\",\"stime\":\"1400000000\",\"ark\":\"1\","
				+ "\"Ad\":[{\"id\":\"a1\",\"order_id\":\"o\",\"order_item_id\":\"i\",\"cuepoint_type\":\"3\",\"lc\":\"l\",\"impression_id\":\"m\","
				+ "\"sub\":\"0\",\"InLine\":{\"AdSystem\":{\"cdata\":\"ark\"},\"Impression\":[{\"cdata\":\"http://h/imp\"}],"
				+ "\"Creatives\":{\"Creative\":[{\"id\":\"c1\",\"NonLinearAds\":{\"NonLinear\":[{\"adzone_id\":\"z\",\"minSuggestedDuration\":\"5\","
				+ "\"AdParameters\":\"{\\\"url\\\":\\\"http://h/b.jpg\\\",\\\"openType\\\":\\\"WebView\\\"}\",\"NonLinearClickThrough\":\"http://h/go\"}]}}]}}}]}}";
		AdReqParam param = preRoll();
		param.cuePointType = CuePointType.Overlay;
		ArrayList<CommonAdItem> ads = new AdDataService().fetchAds(param);

		assertEquals(1, ads.size());
		assertEquals(AdClickShowType.InternalWebView, ads.get(0).clickShowType);
		assertEquals(SimpleAdMediaType.IMAGE, ads.get(0).mediaType);
		assertEquals(CuePointType.Overlay, ads.get(0).getCuePointType());
	}

	@Test
	public void failedAndEmptyAnswers() throws Exception {
		status = 500;
		try {
			new AdDataXmlService().fetchAds(preRoll());
			fail();
		} catch (RequestArkException e) {
			assertEquals("httpError", e.errorCode);
			assertEquals("1", e.source);
		}
		status = 200;
		answer = "<VAST version=\"2.0\"></VAST>";
		assertTrue(new AdDataXmlService().fetchAds(preRoll()).isEmpty());
		answer = "<VAST version=\"2.0\"><Ad id=\"x\"></Ad></VAST>";
		assertTrue(new AdDataXmlService().fetchAds(preRoll()).isEmpty());
		CommonAdItem noType = new CommonAdItem();
		assertEquals(CuePointType.Page, noType.getCuePointType());
		assertNull(noType.resolveClickUrl());
	}
}
