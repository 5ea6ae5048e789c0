package com.letv.sdk.kaixun.video.play.async;

import android.content.Context;

import com.letv.sdk.kaixun.video.BDVideoPartner;
import com.letv.sdk.kaixun.video.IVideo;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;

/**
 * Turns a video id into its real address without the player, for a partner that plays or
 * downloads it itself. The callback hears eventStartDownload (a download) or eventCurrentVideoInfo
 * (playing) with the address in the IVideo, or eventDownloadRequestFailed.
 */
public class LetvParseRef {

	/** What the address is for; its signing key and action code differ (LetvTools). */
	public enum BdAction {
		PLAY, DOWNLOAD
	}

	private static LetvParseRef instance;

	public static synchronized LetvParseRef getInstance() {
		if (instance == null) {
			instance = new LetvParseRef();
		}
		return instance;
	}

	/**
	 * Resolves vid in the background; the callback runs on the main thread. format is the one the
	 * partner wants; GetVideoFile asks for the one the device plays (LetvApplication).
	 */
	public void parse(Context context, final long vid, final BdAction action, final BDVideoPartner.Callback callback, final String format) {
		GetVideoFile task = new GetVideoFile();
		task.vid = String.valueOf(vid);
		task.callback = new GetVideoFile.VideoFileResult() {
			@Override
			public String onVideoFileResolved(RealPlayUrlInfo playUrlInfo) {
				IVideo video = new IVideo();
				video.vid = vid;
				if (playUrlInfo == null || playUrlInfo.getBackupUrl() == null) {
					if (callback != null) {
						callback.onEvent(BDVideoPartner.eventDownloadRequestFailed, "EVENT_DOWNLOAD_REQUEST_FAILED", video);
					}
					return null;
				}
				String url = playUrlInfo.getBackupUrl();
				if (callback != null) {
					if (action == BdAction.DOWNLOAD) {
						video.type = IVideo.TYPE_DOWNLOAD;
						video.downloadUrl = url;
						callback.onEvent(BDVideoPartner.eventStartDownload, "EVENT_START_DOWNLOAD", video);
					} else {
						video.playUrl = url;
						callback.onEvent(BDVideoPartner.eventCurrentVideoInfo, "EVENT_CURRENT_VIDEO_INFO", video);
					}
				}
				return url;
			}
		};
		task.execute();
	}
}
