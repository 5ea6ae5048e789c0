package com.letv.sdk.kaixun.video.play.utils;

import android.os.Bundle;
import android.text.TextUtils;

import com.letv.http.bean.LetvDataHull;
import com.letv.http.impl.LetvHttpBaseParameter;
import com.letv.http.impl.LetvHttpParameter;
import com.letv.http.impl.LetvHttpTool;
import com.letv.http.parse.LetvMainParser;
import com.letv.sdk.kaixun.video.play.bean.DDUrlsResult;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;
import com.letv.sdk.kaixun.video.play.parse.RealPlayUrlInfoParser;

/**
 * From a video's files to the address the player opens: pick a stream, then ask its scheduling
 * addresses for the real one.
 */
public class PlayUtils {

	/** Whether a video's stream list (Video.getPoster(), "21,13") has a high or super stream. */
	public static boolean hasHighStream(String streams) {
		return hasLevel(streams, VideoFile.LEVEL_HIGH) || hasLevel(streams, VideoFile.LEVEL_SUPER);
	}

	/** Whether a video's stream list has the smooth stream. */
	public static boolean hasLowStream(String streams) {
		return hasLevel(streams, VideoFile.LEVEL_LOW);
	}

	private static boolean hasLevel(String streams, String level) {
		if (TextUtils.isEmpty(streams)) {
			return false;
		}
		for (String s : streams.split(",")) {
			if (s.trim().equals(level)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The stream to play: Dolby when asked and there, else high (or super) when asked, else smooth;
	 * the other quality when the wanted one is missing. Null when the file has no stream.
	 */
	public static DDUrlsResult getDDUrls(VideoFile file, boolean wantHigh, boolean wantDolby) {
		if (file == null) {
			return null;
		}
		String[] high = file.getStream(VideoFile.LEVEL_HIGH);
		String highLevel = VideoFile.LEVEL_HIGH;
		if (high == null) {
			high = file.getStream(VideoFile.LEVEL_SUPER);
			highLevel = VideoFile.LEVEL_SUPER;
		}
		String[] low = file.getStream(VideoFile.LEVEL_LOW);
		boolean hasHd = file.getStream(VideoFile.LEVEL_HIGH) != null;
		boolean hasSuperHd = file.getStream(VideoFile.LEVEL_SUPER) != null;
		String[] dolby = file.getStream(VideoFile.LEVEL_DOLBY);
		if (wantDolby && dolby != null) {
			return new DDUrlsResult(dolby, VideoFile.LEVEL_DOLBY, true, true, hasHd, hasSuperHd);
		}
		if ((wantHigh && high != null) || (low == null && high != null)) {
			return new DDUrlsResult(high, highLevel, true, false, hasHd, hasSuperHd);
		}
		if (low != null) {
			return new DDUrlsResult(low, VideoFile.LEVEL_LOW, false, false, hasHd, hasSuperHd);
		}
		return null;
	}

	/** The address a local play service is given: the main scheduling address. */
	public static String buildPlayUrl(String[] urls) {
		return urls == null || urls.length == 0 ? null : urls[0];
	}

	/**
	 * Asks the scheduling addresses in turn (main first, then the backups) for the real play
	 * address; the hull of the first that answers, else of the last.
	 */
	public static LetvDataHull<RealPlayUrlInfo> requestRealPlayUrl(String[] urls) {
		LetvDataHull<RealPlayUrlInfo> hull = new LetvDataHull<RealPlayUrlInfo>();
		hull.setDataType(LetvDataHull.DataType.DATA_IS_NULL);
		if (urls == null) {
			return hull;
		}
		for (final String url : urls) {
			LetvMainParser<RealPlayUrlInfo, String> parser = new LetvMainParser<RealPlayUrlInfo, String>() {
				@Override
				public RealPlayUrlInfo parse(String raw) throws Exception {
					RealPlayUrlInfo info = new RealPlayUrlInfo();
					info.setUrl(url);
					return new RealPlayUrlInfoParser(info).parse(raw);
				}

				@Override
				protected String getData(String raw) {
					return raw;
				}

				@Override
				protected boolean canParse(String raw) {
					return !TextUtils.isEmpty(raw);
				}
			};
			hull = new LetvHttpTool<RealPlayUrlInfo>().request(new LetvHttpParameter<RealPlayUrlInfo, String, Bundle>(url, null,
					LetvHttpBaseParameter.TYPE_GET, parser, 0));
			if (hull.getDataType() == LetvDataHull.DataType.DATA_IS_INTEGRITY) {
				break;
			}
		}
		return hull;
	}
}
