package com.letv.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.CuePointType;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The player's pre-roll: ads hold the video for their time, no ads (or none allowed) let it play. */
@RunWith(RobolectricTestRunner.class)
public class AdPlayTest {

	private static final String VAST = "<VAST version=\"2.0\" ip=\"r\" area_id=\"7\" code=\"110001;\" stime=\"1400000000\">"
			+ "<Ad id=\"a1\" cuepoint_type=\"1\"><InLine><AdSystem>ark</AdSystem><Creatives><Creative id=\"c1\"><Linear>"
			+ "<Duration>15</Duration><AdParameters>{{\"duration\":\"20\"}}</AdParameters>"
			+ "<MediaFiles><MediaFile type=\"video/mp4\">http://h/ad.mp4</MediaFile></MediaFiles>"
			+ "</Linear></Creative></Creatives></InLine></Ad></VAST>";

	private HttpServer server;
	private String oldServer;
	private int played;
	private final List<ArrayList<CommonAdItem>> shown = new ArrayList<ArrayList<CommonAdItem>>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = (exchange.getRequestURI().getPath().equals("/s") ? VAST : "").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		oldServer = System.getProperty("videobox.server");
		System.setProperty("videobox.server", "http://127.0.0.1:" + server.getAddress().getPort());
		AdsManager.getInstance().init(RuntimeEnvironment.getApplication(), "androidPhone", "android", "devid=d1", "version=5.1", "272");
		AdsManager.getInstance().setAdsEnabled(true);
		AdsManager.getInstance().setVipCallBack(null);
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (oldServer == null) {
			System.clearProperty("videobox.server");
		} else {
			System.setProperty("videobox.server", oldServer);
		}
	}

	private ADPlayFragment fragment() {
		ADPlayFragment f = new ADPlayFragment();
		f.setVipViewCallBack(new ADPlayFragment.VipViewCallBack() {
			public void onVipClick() {
			}

			public void onAdsFinished() {
				played++;
			}

			public int getVideoPosition() {
				return 0;
			}
		});
		f.setPlayAdListener(new ADPlayFragment.PlayAdListener() {
			public void onAdsLoaded(ArrayList<CommonAdItem> ads) {
				shown.add(ads);
			}

			public void onAdClick(boolean flag) {
			}
		});
		return f;
	}

	@Test
	public void preRollHoldsTheVideoForItsTimeAndAPauseStopsTheClock() throws Exception {
		ADPlayFragment f = fragment();
		f.requestPreRollAds(0, 1, 2, "m2", "wifi", "", "600", "", "0", false, false, true);
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && shown.isEmpty();) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertEquals(1, shown.get(0).size());
		assertTrue(f.isPreRollPlaying());
		assertEquals(20000, f.getPlayTime());
		f.setAdPaused(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(0, played);
		f.setAdPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		assertEquals(1, played);
		assertTrue(f.isPreRollFinished());
		assertFalse(f.isPreRollPlaying());
	}

	@Test
	public void noAdsOrNoneAllowedPlayAtOnce() {
		ADPlayFragment local = fragment();
		local.requestPreRollAds(0, 1, 2, "m2", "wifi", "", "600", "", "0", true, false, true);
		assertEquals(1, played);
		assertTrue(local.isPreRollFinished());

		AdsManager.getInstance().setVipCallBack(new AdsManager.VipCallBack() {
			public boolean isVip() {
				return true;
			}
		});
		assertNull(AdsManager.getInstance().fetchAds(CuePointType.PreRoll, 1, 2, "m2"));
		AdsManager.getInstance().setVipCallBack(null);
		AdsManager.getInstance().setAdsEnabled(false);
		assertNull(AdsManager.getInstance().fetchAds(CuePointType.PreRoll, 1, 2, "m2"));
		ADPlayFragment stopped = fragment();
		stopped.requestPreRollAds(0, 1, 2, "m2", "wifi", "", "600", "", "0", false, false, true);
		stopped.stopAds();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, played);
		assertTrue(shown.isEmpty());
	}
}
