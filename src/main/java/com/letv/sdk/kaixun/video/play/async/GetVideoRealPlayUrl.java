/*
 * Turns an already loaded VideoFile into its real play address on an AsyncTask thread. Candidate
 * URLs from PlayUtils.getDDUrls go to requestRealPlayUrl. The result, or null when there are no
 * candidates, goes to the callback on the main thread. videoFile must be set before execute.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.os.AsyncTask;

import com.letv.sdk.kaixun.video.play.bean.DDUrlsResult;
import com.letv.sdk.kaixun.video.play.bean.RealPlayUrlInfo;
import com.letv.sdk.kaixun.video.play.bean.VideoFile;
import com.letv.sdk.kaixun.video.play.utils.PlayUtils;

/**
 * 获取视频的真实播放地址
 *
 */
public class GetVideoRealPlayUrl extends AsyncTask<RealPlayUrlInfo, Void, RealPlayUrlInfo>{

	public VideoFile videoFile;
	
	private DDUrlsResult urlsResult;
	
	public RealPlayUrlInfoResult callback;
	
	/**
	 * Whatever the callback returns for the resolved address; null until onPostExecute runs.
	 */
	public String resultUrl;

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
			resultUrl = callback.onRealPlayUrlResolved(result);
		}
	}
	
	protected RealPlayUrlInfo resolvePlayUrl(RealPlayUrlInfo... params) {
		RealPlayUrlInfo playUrlInfo = null;
		DDUrlsResult result = PlayUtils.getDDUrls(videoFile, false, false);
		if (result != null && result.getUrls() != null && result.getUrls().length > 0) {
			urlsResult = result;
			playUrlInfo = (RealPlayUrlInfo) PlayUtils.requestRealPlayUrl(result.getUrls()).getData();
		}
		return playUrlInfo;
	}
	
	public interface RealPlayUrlInfoResult {
		String onRealPlayUrlResolved(RealPlayUrlInfo playUrlInfo);
	}
}
