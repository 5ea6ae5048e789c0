package com.jalvebex.video.webdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** A file the web view hands to MarketDownloadMgr is fetched by WebDownloadService. */
@RunWith(RobolectricTestRunner.class)
public class WebDownloadJobTest
{
	@Test
	public void fileFromTheWebViewIsDownloaded() throws Exception
	{
		final byte[] apk = new byte[50000];
		for (int i = 0; i < apk.length; i++)
		{
			apk[i] = (byte) i;
		}
		assertDownloaded(apk, apk.length);
	}

	@Test
	public void fileSentWithoutItsLengthIsDownloaded() throws Exception
	{
		assertDownloaded(new byte[30000], 0); // no Content-Length: the body is sent in chunks
	}

	/** Serves apk with the given response length, hands its address to MarketDownloadMgr and waits for the whole file. */
	private static void assertDownloaded(byte[] apk, long sentLength) throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, sentLength);
			OutputStream out = exchange.getResponseBody();
			out.write(apk);
			out.close();
		});
		server.start();
		try
		{
			KasConfigManager.application = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			SharedPreference_Manager.getInstance().onlyWifi = false;
			new File(KasGlobalDef.thumbCacheDir).mkdirs();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";

			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started its upload service
			new MarketDownloadMgr(RuntimeEnvironment.getApplication()).downloadApk(url);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(started);
			Robolectric.buildService(WebDownloadService.class, started).create().startCommand(0, 1);

			File done = new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk");
			long end = System.currentTimeMillis() + 20000;
			while (SharedPreference_Manager.getInstance().getDownloadStatus(url) != 130
					&& System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			assertEquals(130, SharedPreference_Manager.getInstance().getDownloadStatus(url));
			assertArrayEquals(apk, Files.readAllBytes(done.toPath()));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void cancelFromTheNotificationStopsTheDownload() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/big.apk", exchange -> {
			exchange.sendResponseHeaders(200, 100000);
			try (OutputStream out = exchange.getResponseBody())
			{
				for (int i = 0; i < 50; i++)
				{
					out.write(new byte[2000]);
					out.flush();
					Thread.sleep(100);
				}
			}
			catch (Exception e)
			{
				// the client stopped reading
			}
		});
		server.start();
		try
		{
			KasConfigManager.application = RuntimeEnvironment.getApplication();
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			SharedPreference_Manager.getInstance().onlyWifi = false;
			new File(KasGlobalDef.thumbCacheDir).mkdirs();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/big.apk";
			shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices(); // the app's start started its upload service
			new MarketDownloadMgr(RuntimeEnvironment.getApplication()).downloadApk(url);
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildService(WebDownloadService.class, started).create().startCommand(0, 1);
			long end = System.currentTimeMillis() + 10000;
			while (SharedPreference_Manager.getInstance().getDownloadStatus(url) != 123
					&& System.currentTimeMillis() < end)
			{
				Thread.sleep(100);
			}
			Intent cancel = new Intent("com.jalvebex.video.intent.action.cancelthread");
			cancel.putExtra("webDownload.url", url);
			cancel.putExtra("webDownload.id", url.hashCode());
			new WebDownloadReciever().onReceive(RuntimeEnvironment.getApplication(), cancel);
			Thread.sleep(6000);
			assertEquals(125, SharedPreference_Manager.getInstance().getDownloadStatus(url));
			assertFalse(new File(KasGlobalDef.thumbCacheDir + url.hashCode() + ".apk").exists());
		}
		finally
		{
			server.stop(0);
		}
	}
}
