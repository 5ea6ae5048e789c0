package com.letv.datastatistics.dao;

import android.content.Context;
import android.net.Uri;

import com.letv.datastatistics.DataStatistics;
import com.letv.datastatistics.entity.DataStatusInfo;
import com.letv.datastatistics.entity.Defaultbr;
import com.letv.http.impl.LetvHttpTool;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the SDK's statistics to the statistics server (the addresses DataStatistics names, on the
 * app's one server setting when it is set), each on its own thread, and reads the SDK's switches.
 */
public class DataManager {

	/** The switches for partner pkid; null when the server can't be read. */
	public DataStatusInfo getStatusInfo(Context context, String pkid) {
		String body = get(DataStatistics.getInstance().getDynamicUrl() + "pcode=" + Uri.encode(pkid == null ? "" : pkid));
		if (body == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(body);
			JSONObject b = json.optJSONObject("body");
			if (b == null) {
				b = json;
			}
			DataStatusInfo info = new DataStatusInfo();
			info.setTimestamp(b.optLong("time"));
			info.setApiStatus(status(b, "apistatus"));
			info.setAdsStatus(status(b, "adstatus"));
			info.setDownloadDefaultbr(defaultbr(b, "downloaddefaultbr"));
			info.setPlayDefaultbr(defaultbr(b, "playdefaultbr"));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	private static DataStatusInfo.Status status(JSONObject b, String name) {
		JSONObject o = b.optJSONObject(name);
		return o == null ? null : new DataStatusInfo.Status(o.optString("value", null));
	}

	private static Defaultbr defaultbr(JSONObject b, String name) {
		JSONObject o = b.optJSONObject(name);
		return o == null ? null : new Defaultbr(o.optString("supported", null), o.optString("default", null), o.optString("lowzh", null));
	}

	/** A play event (start, time played, end) of a video. */
	public void logEvent(Context context, String pc, String srcp, String pu, String ete, String ete1, String ete2,
			String ete3, String tag, String url, String location, String page, String pi, String ptype, String clocation,
			String cp, String specialEvent, String from, String vid, String cid, String p1, String p2, int ab, String t) {
		send(DataStatistics.getInstance().getPlUrl(), new String[] { "pc", pc, "srcp", srcp, "pu", pu, "ete", ete, "ete1", ete1,
				"ete2", ete2, "ete3", ete3, "tag", tag, "url", url, "location", location, "page", page, "pi", pi, "ptype", ptype,
				"clocation", clocation, "cp", cp, "se", specialEvent, "from", from, "vid", vid, "cid", cid, "p1", p1, "p2", p2,
				"ab", String.valueOf(ab), "t", t });
	}

	/** An action or an error of the player. */
	public void logEventCompact(Context context, String pc, String srcp, String pu, String ete, String ete1, String ete2,
			String ete3, String tag, String url, String location, String page, String pi, String ptype, String clocation, int ab) {
		send(DataStatistics.getInstance().getOpUrl(), new String[] { "pc", pc, "srcp", srcp, "pu", pu, "ete", ete, "ete1", ete1,
				"ete2", ete2, "ete3", ete3, "tag", tag, "url", url, "location", location, "page", page, "pi", pi, "ptype", ptype,
				"clocation", clocation, "ab", String.valueOf(ab) });
	}

	/** The client's environment when it starts playing. */
	public void logBasic(Context context, String url, String pu, String pgid, String page) {
		send(DataStatistics.getInstance().getEnvUrl(), new String[] { "url", url, "pu", pu, "pgid", pgid, "page", page });
	}

	/** The address with the named values that are set, and the SDK's common values. */
	static String buildUrl(String base, String[] pairs) {
		StringBuilder sb = new StringBuilder(base);
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				sb.append(sb.charAt(sb.length() - 1) == '?' ? "" : "&").append(pairs[i]).append('=').append(Uri.encode(pairs[i + 1]));
			}
		}
		String common = DataStatistics.getInstance().getCommonParams();
		if (common != null && common.length() > 0) {
			sb.append('&').append(common);
		}
		return sb.toString();
	}

	private void send(String base, String[] pairs) {
		final String url = buildUrl(base, pairs);
		new Thread() {
			@Override
			public void run() {
				get(url);
			}
		}.start();
	}

	private static String get(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(LetvHttpTool.toServer(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
