package com.letv.sdk.kaixun.video.play.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The partner's SDK settings, from letv.properties on the class path (as LetvSdk reads its app id):
 * letv.pcode, the partner code sent with each request, and letv.channel.
 */
public class LetvConfiguration {

	private static Properties props;

	private static synchronized String get(String key) {
		if (props == null) {
			props = new Properties();
			try {
				InputStream in = LetvConfiguration.class.getClassLoader().getResourceAsStream("letv.properties");
				if (in != null) {
					props.load(in);
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return props.getProperty(key, "").trim();
	}

	public static String getConfigCode() {
		return get("letv.pcode");
	}

	public static String getChannel() {
		return get("letv.channel");
	}
}
