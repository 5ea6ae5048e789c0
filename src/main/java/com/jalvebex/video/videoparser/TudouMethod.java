/*
 * Finds a video's iid and turns it into a playable address and a duration. fetchVideoInfos uses a
 * numeric key as the iid directly, otherwise pulls it from a playlist-style URL, otherwise
 * downloads the page and searches it. It then requests an XML description twice: once as text to
 * collect addresses, and once through a DOM parser to read the duration. Every request goes
 * through the one HttpClient field, whose user agent is set on each call.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

public class TudouMethod {
	private static final Properties config = loadProperties("nbi.config");
	private static boolean enabled = true;
	/**
	 * Lives as long as the instance; fetchVideoInfos sets its user agent and fetchPage uses it for
	 * every request.
	 */
	protected HttpClient httpClient = new DefaultHttpClient();
	private int category;

	public TudouMethod(int mode) {
		this.category = mode;
	}

	/**
	 * Returns null for a null key, for a page with no iid, or when any request or parse step
	 * fails, because the broad catch swallows the exception and leaves videoInfo unset.
	 */
	public VideoInfos fetchVideoInfos(String vid, String UA) {
		Log.d("test", "01--videoKey--" + vid);
		this.httpClient.getParams().setParameter("http.useragent", UA);
		StringBuffer urlTmpStrBuff = new StringBuffer();
		StringBuffer resultToClient = new StringBuffer();
		VideoInfos videoInfo=null;
		if (vid == null)
		{
			return videoInfo;
		}
		String iid = vid;
		try
		{
			// a numeric key is used as the iid as it is
			Integer.parseInt(vid);
		}catch (NumberFormatException nbiException) {
			// A non-numeric key is first tried as a playlist URL, and its iid query value is taken
			// directly.
			iid = findFirstGroup("http://www.tudou.com/playlist/\\S*iid=(\\d{1,})\\S*", vid);
			Log.d("test", "01--iid--" + iid);
			if(iid == null)
			{
				// Failing that, the key is fetched as a page address and the HTML is searched with
				// findIid.
				String html = requestPage(vid, "UTF-8");
				Log.d("test", "02--html--" + html);
				if(html == null)
					return null;
				if (html != null)
					iid = findIid(html);
				else
				{
					iid = vid;
				}
				Log.d("test", "03--videoKey--" + iid);
				if(iid == null)
				{
					return null;
				}
			}
		}
		
		
		String contentUri = "http://v2.tudou.com/v?vn=02&st=1%2C2&it="+ iid;
		Log.d("test", "04---indexUrl==" + contentUri);
		DocumentBuilder builder;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity expansion and external general and parameter entities are switched off; a
			// parser without those features still goes on with its defaults.
			factory.setExpandEntityReferences(false);
			try {
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// the parser does not support these features
			}
			builder = factory.newDocumentBuilder();
			String str_temp = requestPage(contentUri, "UTF-8");
			// '&amp;' is unescaped before splitting on '>', so each element's text starts a
			// segment.
			str_temp = str_temp.replaceAll("&amp;", "&");
			String str_array[] = str_temp.split(">");
			Log.d("test", "05---contentUri==" + str_array.length + "------\n");
			for (int i = 0; i < str_array.length; i++) {
				if (str_array[i].startsWith("http://")) {
					urlTmpStrBuff.append(str_array[i]).delete(str_array[i].length()-3, str_array[i].length()).append("[=]");
					resultToClient.append(urlTmpStrBuff.toString());
					urlTmpStrBuff.delete(0, urlTmpStrBuff.length());
				}
			}
			// Removes the trailing '[=]'; if no segment matched, the buffer is too short, the
			// delete throws, and the result is null.
			resultToClient.delete(resultToClient.length() - 3, resultToClient.length());

			Log.d("test","05---resultToClientStr" + resultToClient.toString() + "\n");

			// Only the first address found is used.
			String[] highQuality = resultToClient.toString().split("\\[\\=\\]");
			Log.d("test","05---resultToClientStr" + highQuality[0] + "\n");

			// A second request for the same URI, parsed as XML, supplies the root element's tm
			// attribute as the duration.
			Document doc=builder.parse(contentUri);
			videoInfo = new VideoInfos();
			String duration = doc.getDocumentElement().getAttribute("tm");

			Log.d("test", "05---duration==" + duration);

			videoInfo.setUrl(highQuality[0]);
			videoInfo.setDuration(duration);
			videoInfo.setSize(duration);

		} catch (Exception e) {
			// request or parse failed
		}

		return videoInfo;
	}

	private String findIid(String paramString) {
		// Looks for an eight-digit iid after ',iid = ', then after ',defaultIid = '; returns null
		// when neither matches.
		String str = findFirstGroup(",iid = (\\d{8})", paramString);
		if (str == null)
			str = findFirstGroup(",defaultIid = (\\d{8})", paramString);
		return str;
	}
	
	
	protected String requestPage(String url, String coder) {
		return fetchPage(url, coder);
	}

	/**
	 * Returns the body only on status 200; other statuses, a null response and I/O errors give
	 * null. The body is re-encoded through the given charset before it is returned.
	 */
	public String fetchPage(String url, String coding) {
		HttpGet httpget = new HttpGet(url);
		try {
			HttpResponse resp = this.httpClient.execute(httpget);
			if (resp == null)
				return null;
			StatusLine sl = resp.getStatusLine();
			int status = sl.getStatusCode();
			if (status == 200) {
				String str = EntityUtils.toString(resp.getEntity());
				Log.d("test", "str---22-" + str);
				return new String(str.getBytes(coding), coding);

			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;

	}

	public static String findFirstGroup(String pattern, String source) {
		return findGroup(pattern, source, 1);
	}

	/**
	 * Returns the requested group of the first match, or null when the pattern matches nowhere in
	 * the source.
	 */
	public static String findGroup(String pattern, String source, int index) {
		Matcher matcher = Pattern
				.compile(pattern, 34).matcher(
						source);
		if (matcher.find())
			return matcher.group(index);
		return null;
	}

	/**
	 * Behaves like SohuMethod.loadProperties: an empty Properties when the resource is missing or
	 * unreadable.
	 */
	public static Properties loadProperties(String name) {
		Properties p = new Properties();

		InputStream is = TudouMethod.class.getClassLoader().getResourceAsStream(
				name);
		if (is != null)
			try {
				p.load(is);
			} catch (IOException localIOException) {
			} finally {
				try {
					is.close();
				} catch (IOException closeException) {
				}
			}
		return p;
	}
	/**
	 * Its code is always 9000 and appears in toString as '[code=9000] ' after the class name.
	 */
	public static class NbiException extends RuntimeException {
		private int code = 9000;

		public NbiException() {
		}

		public NbiException(String s) {
			super(s);
		}

		public NbiException(String s, Throwable throwable) {
			super(s, throwable);
		}

		public NbiException(Throwable throwable) {
			super(throwable);
		}

		public String toString() {
			StringBuilder sb = new StringBuilder();
			String clzName = getClass().getName();
			String msg = getLocalizedMessage();

			sb.append(clzName);
			sb.append("[code=").append(this.code).append("] ");
			sb.append(msg != null ? msg : "");

			return sb.toString();
		}
	}
}
