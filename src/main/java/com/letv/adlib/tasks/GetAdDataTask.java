/*
 * Loads ads for one request off the UI thread and posts the resulting list to a Handler.
 * doInBackground runs loadAds, which calls AdDataService, reports either a no-error or a no-ad
 * status, and reports any exception. onPostExecute then runs on the UI thread and wraps the result
 * in a Message.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.managers.status.ad.AdStatusManager;
import com.letv.adlib.model.ad.common.CommonAdItem;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.AdReqParam;
import com.letv.adlib.model.services.AdDataService;

import java.util.ArrayList;

public class GetAdDataTask extends AsyncTask<AdReqParam, Integer, ArrayList<CommonAdItem>> {

	private Handler handler;

	public GetAdDataTask() {
	}

	public GetAdDataTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<CommonAdItem> doInBackground(AdReqParam... params) {
		return loadAds(params);
	}
	@Override
	protected void onPostExecute(ArrayList<CommonAdItem> ads) {
		sendResult(ads);
	}

	/**
	 * Only params[0] is used, so the caller must pass at least one parameter.
	 */
	protected ArrayList<CommonAdItem> loadAds(AdReqParam... params) {
		AdReqParam param = params[0];
		ArrayList<CommonAdItem> ads = null;
		try {
			AdDataService dataService = new AdDataService();
			ads = dataService.fetchAds(param);
			// A success status is built from the first ad. A null or empty list instead reports
			// NO_AD, built from the client info and the cue point value.
			if (ads != null && ads.size() > 0) {
				CommonAdItem ad = ads.get(0);
				AdStatusManager adStatusManager = new AdStatusManager(ad);
				adStatusManager.reportStatus(UserLogErrorType.NO_ERROR, null);
			} else {
				AdStatusManager adStatusManager = new AdStatusManager(param.simpleParams.clientInfo, param.cuePointType.getValue());
				adStatusManager.reportStatus(UserLogErrorType.NO_AD, null);
			}
		} catch (Exception e) {
			// RequestArkException is reported without an added source, while other exceptions are
			// reported with the cue point value attached.
			if (e instanceof RequestArkException) {
				ExceptionHandler.reportException(e, param.simpleParams.clientInfo);
			} else {
				ExceptionHandler.reportExceptionWithSource(e, param.simpleParams.clientInfo, param.cuePointType.getValue());
			}
			// Any failure delivers null to the handler rather than a partial list.
			ads = null;
		}
		return ads;
	}
	
	/**
	 * With no handler, the result is only logged and then dropped. A null list is logged as count
	 * 0.
	 */
	protected void sendResult(ArrayList<CommonAdItem> ads) {
		ARKDebugManager.log("Got Ads, count: " + (ads != null ? ads.size() : 0));
		Message msg = new Message();
		msg.obj = ads;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}
}
