/*
 * Fetches one ad node in the background and hands it to a callback on the UI thread. startLoad
 * stores its arguments and runs a LoadAdTask, which calls kasAdParser.fetchAd and, when fillingSdk
 * is "0", makes sure the ad image is in the local cache before passing the node on. adId starts
 * null, then holds the advertId of the last node that passed those checks, and is sent with the
 * next request.
 */
package com.jalvebex.video.kasbanner;

import android.os.AsyncTask;

import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

public class kasAdNodeGeter {
	private LoadAdTask loadTask = null;
	private String adSource = null;
	private String adId = null;
	private String param1 = null;
	private String param2 = null;
	private String param3 = null;
	private String param4 = null;
	private String param5 = null;
	private String param6 = null;
	private KasAdNode node = null;
	private NodeGetCallback callback = null;

	/**
	 * Does nothing without a callback; ad_url and adslimImg are kept as param5 and param6 and
	 * passed to fetchAd in that order.
	 */
	public void startLoad(String adSrc, String param1, String param2, String param3, String param4, String ad_url, String adslimImg, NodeGetCallback callBack) {
		if (null != callBack) {
			this.callback = callBack;
			this.param1 = param1;
			this.param2 = param2;
			this.param3 = param3;
			this.param4 = param4;
			this.param5 = ad_url;
			this.adSource = adSrc;
			this.param6 = adslimImg;
			executeLoad();
		}

	}

	public void cancel() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void executeLoad() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadAdTask();
		KasLog.info("kasAdNodeGeter", "get AD task start");
		loadTask.execute("");
	}

	private class LoadAdTask extends AsyncTask<Object, Object, Object> {
		public LoadAdTask() {
			super();
		}

		@Override
		protected Object doInBackground(Object... params) {
			KasLog.debug("kasAdNodeGeter", " doInBackground adid=" + adId);
			KasAdNode tmpNode = null;
			if (null == kasBannerMgr.getInstance())
				return tmpNode;
			tmpNode = kasAdParser.fetchAd(adSource, adId, param1, param2, param3, param4, param5, kasBannerMgr.getInstance().getChannelId(), param6);
			if (tmpNode != null) {
				// Only fillingSdk "0" nodes are checked and update adId; others are returned as
				// they are. Formats 2 and 4 skip the download; any other format needs advertImg
				// saved to its cache path or the node is dropped.
				if (tmpNode.fillingSdk.equals("0")) {
					// 格式为2或4时不需要预先下载广告图片
					if (KasUtil.toInt(tmpNode.format) == 2 || KasUtil.toInt(tmpNode.format) == 4) {
						adId = tmpNode.advertId;
					} else if (KasUtil.downloadFile(tmpNode.advertImg, KasUtil.getCacheFilePath(tmpNode.advertImg))) {
						adId = tmpNode.advertId;
					} else 
						tmpNode = null;
				}
			}
			return tmpNode;
		}

		@Override
		protected void onPostExecute(Object result) {
			// The callback gets one result and is then cleared, so a later result with no new
			// startLoad is kept in node; a null result clears both.
			if (null != result) {
				if (null != callback) {
					callback.onNodeReceived((KasAdNode) result);
					callback = null;
				} else
					node = (KasAdNode) result;
			} else {
				callback = null;
				node = null;
			}
		}
	}

	public static interface NodeGetCallback {
		public void onNodeReceived(KasAdNode node);
	}
}
