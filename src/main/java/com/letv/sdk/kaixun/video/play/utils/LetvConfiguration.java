package com.letv.sdk.kaixun.video.play.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The partner's SDK settings, from letv.properties on the class path (as LetvSdk reads its app id):
 * letv.pcode, the partner code sent with each request, letv.channel, letv.utp and letv.hd_play.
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

	/** letv.utp: "no" turns the P2P play service off. */
	public static String getUtpConfig() {
		return get("letv.utp");
	}

	/** letv.hd_play: "off" makes smooth the default stream. */
	public static String getHdPlayConfig() {
		return get("letv.hd_play");
	}
}
