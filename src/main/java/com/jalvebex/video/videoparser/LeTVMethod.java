/*
 * Turns a video id into a VideoInfos in two stages. The DOM parser downloads and parses an XML
 * descriptor, and the JSON text in its mmsJson element is read. Each segment URL listed there is
 * then requested through fetchPage, and the location field is taken from each JSON reply.
 * Locations are joined with [=] and returned with a page URL built from the same id, while title,
 * size and duration stay unset. An error message in the XML, a parse failure or any failed segment
 * request makes the whole call return null.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class LeTVMethod {
	/**
	 * Static nested, so it can be thrown without an instance; code starts at 9000, and toString
	 * prints ClassName[code=9000] followed by the message.
	 */
	public static class NbiException extends RuntimeException {
		private int code = 9000;

		public NbiException() {
			super();
		}

		public NbiException(String s) {
			super(s);
		}

		public NbiException(String s, Throwable t) {
			super(s, t);
		}

		public NbiException(Throwable t) {
			super(t);
		}

		public String toString() {
			StringBuilder result = new StringBuilder();
			String name = getClass().getName();
			String message = getLocalizedMessage();

			result.append(name);
			result.append("[code=").append(code).append("] ");
			result.append((message != null) ? message : "");

			return result.toString();
		}
	}

	;

	private static boolean enabled = true;
	private static final Properties config = loadProperties("nbi.config");
	private int mode;

	public LeTVMethod(int mode) {
		this.mode = mode;
	}

	public VideoInfos getVideoInfos(String vid) {
		VideoInfos videoInfos = new VideoInfos();
		String file = "http://app.letv.com/v.php?id=" + vid;
		String videourl = String.format("http://www.letv.com/ptv/vplay/%s.html",
				vid);
		Document doc;
		JSONObject jsonObject = null;
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder documentBuidler;
			documentBuidler = builderFactory.newDocumentBuilder();
			// parse(String) treats its argument as a URI and downloads it itself, so this first
			// request bypasses fetchPage and httpGet.
			doc = documentBuidler.parse(file);
		} catch (SAXException e1) {
			doc = null;
			e1.printStackTrace();
		} catch (IOException e2) {
			doc = null;
			e2.printStackTrace();
		} catch (ParserConfigurationException e3) {
			doc = null;
			e3.printStackTrace();
		}

		if (doc == null)
			return null;

		NodeList nodeListleTV = doc.getDocumentElement().getChildNodes();
		if (nodeListleTV == null) {
			return null;
		}

		int videoSize = nodeListleTV.getLength();

		for (int i = 0; i < nodeListleTV.getLength(); i++) {
			Node childNode = nodeListleTV.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				// A non-empty error_msg text aborts the lookup; an empty element, or one with no
				// text child, is ignored.
				if (childNode.getNodeName().equals("error_msg")) {
					Node node = childNode.getFirstChild();
					if (node != null) {
						String error_msg = node.getNodeValue();
						if (error_msg != null && !"".equals(error_msg)) {
							return null;
						}
					}
				}
				// 获取flv大小和视频各时间段的FLV地址
				else if (childNode.getNodeName().equals("mmsJson")) {
					// Only the first child is parsed. Invalid JSON is logged and leaves jsonObject
					// as it was, null if no earlier mmsJson succeeded, and a later valid mmsJson
					// overwrites an earlier one.
					Node node1 = childNode.getFirstChild();
					if (node1 != null)
					try {
						jsonObject = new JSONObject(node1.getNodeValue());
					} catch (DOMException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		JSONArray jsonArray;
		StringBuilder videoSources = new StringBuilder();
		try {
			// With no parsed mmsJson, jsonObject is null, and the resulting NullPointerException
			// is caught here along with missing bean or video keys, giving null.
			jsonArray = jsonObject.getJSONObject("bean").getJSONArray("video");
		} catch (Exception e2) {
			return null;
		}

		// e.g. two entries whose replies carry locations A and B give A[=]B; an empty array leaves
		// the URL as an empty string.
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject video = jsonArray.getJSONObject(i);
				String value = fetchPage(video.getString("url"));
				JSONObject subJSONObject = new JSONObject(value);
				if (videoSources.length() > 0) {
					videoSources.append("[=]");
				}

				videoSources.append(subJSONObject.getString("location"));
			} catch (Exception e1) {
				// One failed entry, such as an empty reply from httpGet that cannot parse as JSON,
				// discards every location gathered so far.
				return null;
			}
			if (videoSources == null) {
				break;
			}

		}

		videoInfos.setUrl(videoSources.toString());
		videoInfos.setPageUrl(videourl);
		return videoInfos;
	}

	protected String fetchPage(String url) {
		return httpGet(url);
	}

	/**
	 * Returns the body on status 200 and an empty string on other statuses or caught errors; it
	 * returns null only when execute gives no response object.
	 */
	public String httpGet(String url) {
		String content = "";
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(request);
			if (response == null) {
				return null;
			}
			Log.d("test",
					"request----getStatusCodek--"
							+ response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Log.d("test", "request----ok--");
				content = EntityUtils.toString(response.getEntity());
				Log.d("test", "request----ok---content--" + content);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, freeing the per-call client's connections.
			httpClient.getConnectionManager().shutdown();
		}
		return content;
	}

	/**
	 * IOExceptions from loading or closing are dropped silently, so an unreadable file can leave
	 * the returned Properties empty or partly filled.
	 */
	public static Properties loadProperties(String name) {
		Properties props = new Properties();
		ClassLoader cl = LeTVMethod.class.getClassLoader();
		InputStream is = cl.getResourceAsStream(name);
		if (is != null) {
			try {
				props.load(is);
			} catch (IOException e) {
			} finally {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return props;
	}
}
