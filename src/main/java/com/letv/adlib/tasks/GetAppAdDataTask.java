/*
 * Fetches common app ads for one SimpleAdReqParams through CommonAdDataService on a background
 * thread. onPostExecute then passes the list, or null, to the Handler inside a Message.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.CommonAdDataService;

import java.util.ArrayList;

public class GetAppAdDataTask extends AsyncTask<SimpleAdReqParams, Integer, ArrayList<CommonAdItem>> {

	private Handler handler;

	public GetAppAdDataTask() {
	}

	public GetAppAdDataTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<CommonAdItem> doInBackground(SimpleAdReqParams... params) {
		return loadAds(params);
	}
	@Override
	protected void onPostExecute(ArrayList<CommonAdItem> ads) {
		sendResult(ads);
	}

	/**
	 * Only params[0] is read. There is no catch here, so no checked exception can come out of
	 * fetchCommonAds; unchecked ones still propagate through doInBackground.
	 */
	protected ArrayList<CommonAdItem> loadAds(SimpleAdReqParams... params) {
		SimpleAdReqParams param = params[0];
		ArrayList<CommonAdItem> ads = null;
		CommonAdDataService commonAdDataService = new CommonAdDataService();
		ads = commonAdDataService.fetchCommonAds(param);
		return ads;
	}
	
	protected void sendResult(ArrayList<CommonAdItem> ads) {
		Message msg = new Message();
		// A null result and a list are logged differently, but both are sent unchanged as msg.obj.
		if(ads == null) {
			ARKDebugManager.log("没得到可用的广告数据");
		}else{
			ARKDebugManager.log("Got Ads finished. Ads count: " + ads.size());
		}
		msg.obj = ads;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

}
