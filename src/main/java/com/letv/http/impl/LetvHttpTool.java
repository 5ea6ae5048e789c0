package com.letv.http.impl;

import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.http.parse.LetvMainParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request and parses its answer into a LetvDataHull. The SDK's and the ad servers' addresses
 * go to the app's one server setting (the system property "videobox.server", Global.SERVER_SETTING)
 * when it is set: its scheme, host and port take the place of the named server's.
 */
public class LetvHttpTool<T extends LetvBaseBean> {

	private static final int TIMEOUT = 15000;
	private static final String SERVER_SETTING = "videobox.server";

	public <D> LetvDataHull<T> request(LetvHttpBaseParameter<T, D, ?> parameter) {
		LetvDataHull<T> hull = new LetvDataHull<T>();
		String body;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(toServer(parameter.getUrl())).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (!parameter.isGet()) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				String form = parameter.getQuery();
				OutputStream out = conn.getOutputStream();
				out.write((form.startsWith("?") ? form.substring(1) : form).getBytes("UTF-8"));
				out.close();
			}
			hull.setStatusCode(conn.getResponseCode());
			if (hull.getStatusCode() != HttpURLConnection.HTTP_OK) {
				hull.setDataType(LetvDataHull.DataType.CONNECTION_FAIL);
				hull.setErrorMessage(conn.getResponseMessage());
				conn.disconnect();
				return hull;
			}
			body = read(conn.getInputStream());
			conn.disconnect();
		} catch (Exception e) {
			if (conn != null) {
				conn.disconnect();
			}
			hull.setDataType(LetvDataHull.DataType.CONNECTION_FAIL);
			hull.setErrorMessage(e.toString());
			return hull;
		}
		hull.setSourceData(body);
		if (body.length() == 0) {
			hull.setDataType(LetvDataHull.DataType.DATA_IS_NULL);
			return hull;
		}
		LetvMainParser<T, D> parser = parameter.getParser();
		try {
			T data = parser.initialParse(body);
			hull.setErrorState(parser.getErrorState());
			if (data != null) {
				hull.setData(data);
				hull.setDataType(LetvDataHull.DataType.DATA_IS_INTEGRITY);
			} else if (parser.getErrorState() != 0) {
				hull.setDataType(LetvDataHull.DataType.DATA_CAN_NOT_PARSE);
				hull.setMessage(String.valueOf(parser.getErrorState()));
			} else {
				hull.setDataType(LetvDataHull.DataType.DATA_PARSE_EXCEPTION);
			}
		} catch (Exception e) {
			hull.setDataType(LetvDataHull.DataType.DATA_PARSE_EXCEPTION);
			hull.setErrorMessage(e.toString());
		}
		return hull;
	}

	/** The address on the server the setting names; unchanged when it is not set. */
	public static String toServer(String url) {
		String server = System.getProperty(SERVER_SETTING);
		if (server == null || url == null) {
			return url;
		}
		int start = url.indexOf("://");
		if (start < 0) {
			return url;
		}
		int end = url.indexOf('/', start + 3);
		return server + (end < 0 ? "" : url.substring(end));
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
