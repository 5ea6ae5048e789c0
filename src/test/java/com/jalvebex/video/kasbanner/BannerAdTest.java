package com.jalvebex.video.kasbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.R;
import com.sun.net.httpserver.HttpServer;

import com.jalvebex.video.utils.BgADGetter;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A position's banner ad: the ad server's answer is kept for the position and shown from there. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

	private static final String ANSWER = "<response rc=\"0\"><advertInfo><advertId>9</advertId><format>0</format>"
			+ "<advertImg>http://127.0.0.1:9/a.png</advertImg><linkUrl>http://h/go</linkUrl><advertText>Ad</advertText>"
			+ "</advertInfo></response>";

	private String oldServer;

	@Before
	public void setUp() {
		oldServer = System.getProperty("videobox.server");
		System.setProperty("videobox.server", "http://127.0.0.1");
	}

	@After
	public void tearDown() {
		if (oldServer == null) {
			System.clearProperty("videobox.server");
		} else {
			System.setProperty("videobox.server", oldServer);
		}
	}

	@Test
	public void keptAnswerIsShownAsThePositionsBanner() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		KasAdNode parsed = kasAdParser.parseResponse(new ByteArrayInputStream(ANSWER.getBytes()), "home", kasAdParser.CACHE_FILE);
		assertEquals("9", parsed.advertId);

		KasAdNode cached = new BgADGetter(activity, "home").loadAd();
		assertEquals("http://h/go", cached.linkUrl);
		assertEquals("http://127.0.0.1:9/a.png", cached.advertImg);

		final List<View> shown = new ArrayList<View>();
		kascendadview view = new kascendadview(activity, cached, kascendadview.kbSize.SIZE_460X72, new IAdListener() {
			public void onAdShown(View v) {
				shown.add(v);
			}

			public void onAdClick(View v, KasAdNode node) {
			}
		});
		assertSame(view, shown.get(0));
		assertEquals(View.VISIBLE, view.findViewById(R.id.iv_ad).getVisibility());
	}

	@Test
	public void playerBannerShowsTheAdOfThePlayingVideo() throws Exception {
		final String[] query = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
		server.createContext("/", ex -> {
			if (ex.getRequestURI().getRawQuery().contains("advert.getAdvert"))
				query[0] = ex.getRequestURI().getRawQuery();
			byte[] a = ANSWER.getBytes();
			ex.sendResponseHeaders(200, a.length);
			ex.getResponseBody().write(a);
			ex.close();
		});
		server.start();
		try {
			Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
			KasConfigManager.getInstance().wifiConnected = true;
			kasBannerView banner = (kasBannerView) LayoutInflater.from(activity).inflate(R.layout.fullscreenplayer_banner, null);
			banner.showAd("s7", "55", "66");
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && banner.getChildCount() == 0;) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue(query[0], query[0].contains("param2=55&param3=66"));
			assertTrue(banner.getChildAt(0) instanceof kascendadview);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void refusedOrEmptyAnswersBringNoAd() {
		assertNull(kasAdParser.parseResponse(new ByteArrayInputStream("<response rc=\"1\"/>".getBytes()), "p", kasAdParser.CACHE_MEMORY));
		assertNull(kasAdParser.parseResponse(new ByteArrayInputStream("<response rc=\"0\"><advertInfo/></response>".getBytes()),
				"p", kasAdParser.CACHE_MEMORY));
		assertNull(kasAdParser.parseResponse(new ByteArrayInputStream("not xml".getBytes()), "p", kasAdParser.CACHE_MEMORY));
	}
}
