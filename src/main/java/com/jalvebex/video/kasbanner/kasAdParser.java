package com.jalvebex.video.kasbanner;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.utils.BgADGetter;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Asks the ad server for the ad of a position (the "advert.getAdvert" method of the app server's
 * rest address, signed as AdControl signs its config request) and reads its answer with SAX_KasAd.
 * A position's last answer is kept in its cache file (BgADGetter.buildCachePath), from which
 * BgADGetter serves it at the next start.
 */
public class kasAdParser
{
	/** Parse only; the answer is not kept. */
	public static final int CACHE_MEMORY = 0;
	/** Parse, and keep a good answer as the position's cache file. */
	public static final int CACHE_FILE = 1;

	/** The ad of position adSource, or null when the server has none or can't be reached. */
	public static KasAdNode fetchAd(String adSource, String adId, String param1, String param2, String param3, String param4,
			String adUrl, String channelId, String adsImg)
	{
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", "advert.getAdvert"));
		params.add(new BasicNameValuePair("appKey", "LMAdvert"));
		addParam(params, "pos", adSource);
		addParam(params, "advertId", adId);
		addParam(params, "imsi", param1);
		addParam(params, "param2", param2);
		addParam(params, "param3", param3);
		addParam(params, "param4", param4);
		addParam(params, "adUrl", adUrl);
		addParam(params, "channelId", channelId);
		addParam(params, "adsImg", adsImg);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + KasUtil.buildParamString(params));
		params.add(new BasicNameValuePair("appSig", sign));
		StringBuilder url = new StringBuilder(Global.getServerPath()).append(":8888/videobox/rest?");
		try
		{
			for (int i = 0; i < params.size(); i++)
			{
				url.append(i == 0 ? "" : "&").append(params.get(i).getName()).append('=')
						.append(URLEncoder.encode(params.get(i).getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			KasAdNode node = parseResponse(in, adSource, CACHE_FILE);
			in.close();
			conn.disconnect();
			return node;
		}
		catch (Exception e)
		{
			KasLog.error("kasAdParser", "fetch ad failed: " + e);
			return null;
		}
	}

	private static void addParam(ArrayList<NameValuePair> params, String name, String value)
	{
		if (value != null && value.length() > 0)
			params.add(new BasicNameValuePair(name, value));
	}

	/**
	 * The ad of an answer: null unless its response code is "0" and it names an advert. With
	 * CACHE_FILE a good answer becomes posId's cache file.
	 */
	public static KasAdNode parseResponse(InputStream in, String posId, int cacheMode)
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			byte[] data = out.toByteArray();

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAX_KasAd handler = new SAX_KasAd();
			factory.newSAXParser().parse(new ByteArrayInputStream(data), handler);
			if (!"0".equals(handler.responseCode) || handler.node.advertId.length() == 0)
				return null;
			if (cacheMode == CACHE_FILE)
				saveCache(posId, data);
			return handler.node;
		}
		catch (Exception e)
		{
			KasLog.error("kasAdParser", "bad ad answer: " + e);
			return null;
		}
	}

	/** Written to the temporary file first, then moved in place, so a reader never sees half. */
	private static void saveCache(String posId, byte[] data)
	{
		String path = BgADGetter.buildCachePath(posId, false);
		String tmp = BgADGetter.buildCachePath(posId, true);
		if (path == null)
			return;
		try
		{
			File tmpFile = new File(tmp);
			if (tmpFile.getParentFile() != null)
				tmpFile.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(tmpFile);
			fos.write(data);
			fos.close();
			File file = new File(path);
			file.delete();
			tmpFile.renameTo(file);
		}
		catch (Exception e)
		{
			KasLog.error("kasAdParser", "cache ad failed: " + e);
		}
	}
}
