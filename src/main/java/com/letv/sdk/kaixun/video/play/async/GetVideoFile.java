/*
 * Resolves a playable address for one video in three network steps on an AsyncTask thread. First
 * it loads the video's details by vid and categoryId. Next it requests the file info, signed with
 * a key built from server time. Then it takes the candidate URLs and asks for the real play
 * address. A null at any step ends the chain with a null result. On the main thread the result
 * goes to the callback, and the string it returns is kept in resultUrl.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.os.AsyncTask;

import com.letv.sdk.kaixun.video.play.bean.DDUrlsResult;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.kaixun.video.play.bean.TimestampBean;
import com.letv.sdk.kaixun.video.play.bean.Video;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.parse.VideoFileParser;
import com.letv.sdk.kaixun.video.play.parse.VideoParser;
import com.letv.sdk.kaixun.video.play.utils.LetvTools;
import com.letv.sdk.kaixun.video.play.utils.PlayUtils;

/**
 * 获取视频文件信息
 *
 */
public class GetVideoFile extends AsyncTask<RealPlayUrlInfo, Void, RealPlayUrlInfo>{
	
	/**
	 * vid and categoryId have no setters, so code in the same package must set them before
	 * execute; they feed the first request.
	 */
	String categoryId;
	
	String vid;
	
	public String resultUrl;
	
	public VideoFileResult callback;

	@Override
	protected RealPlayUrlInfo doInBackground(RealPlayUrlInfo... params) {
		return resolvePlayUrl(params);
	}
	
	@Override
	protected void onPostExecute(RealPlayUrlInfo result) {
		deliverResult(result);
	}
	
	protected void deliverResult(RealPlayUrlInfo result) {
		if (callback != null) {
			resultUrl = callback.onVideoFileResolved(result);
		}
	}
	
	protected RealPlayUrlInfo resolvePlayUrl(RealPlayUrlInfo... params) {
		VideoParser vParser = new VideoParser();
		Video video = (Video) LetvHttpApi.getAlbumVideo(0, String.valueOf(vid), "video", categoryId, vParser).getData();
		if (video == null) {
			return null;
		}
		// The signature combines the video's thumb value, the server time and the play action's
		// key. The same tm, key and salt values are sent with the file request.
		String salt = LetvTools.getActionKey(LetvParseRef.BdAction.PLAY);
		String tm = String.valueOf(TimestampBean.getInstance().getServerTime());
		String key = LetvTools.getSign(video.getThumb(), tm, salt);
		VideoFileParser vfParser = new VideoFileParser(false, LetvParseRef.BdAction.PLAY);
		VideoFile videoFile = (VideoFile) LetvHttpApi.getVideoFile(0, video.getThumb(), "2", LetvApplication.getInstance().getPreferredFormat(), tm, key, salt, vfParser).getData();
		RealPlayUrlInfo playUrlInfo = null;
		if (videoFile != null) {
			DDUrlsResult ddUrlsResult = PlayUtils.getDDUrls(videoFile, false, false);
			if(ddUrlsResult != null && ddUrlsResult.getUrls() != null && ddUrlsResult.getUrls().length > 0) {
				playUrlInfo = (RealPlayUrlInfo) PlayUtils.requestRealPlayUrl(ddUrlsResult.getUrls()).getData();
			}
		}
		return playUrlInfo;
	}
	
	public interface VideoFileResult {
		String onVideoFileResolved(RealPlayUrlInfo playUrlInfo);
	}
}
