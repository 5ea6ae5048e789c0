/*
 * Fetches TV poster ads on a background thread, using AppAdDataService with TVPosterAdService as
 * the parser. Failures are reported through ExceptionHandler and leave the result null.
 * onPostExecute posts the list, or null, to the Handler when one is set.
 */
package com.letv.adlib.tasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.tv.PosterAdItem;
import com.letv.adlib.model.exceptions.AdParamsException;
import com.letv.adlib.model.exceptions.ExceptionHandler;
import com.letv.adlib.model.exceptions.RequestArkException;
import com.letv.adlib.model.request.SimpleAdReqParams;
import com.letv.adlib.model.services.AppAdDataService;
import com.letv.adlib.model.services.TVPosterAdService;
import com.letv.adlib.model.utils.AdReqUrlUtil;

import java.util.ArrayList;

public class GetTVPosterAdTask extends AsyncTask<SimpleAdReqParams, Integer, ArrayList<PosterAdItem>> {

	private Handler handler;

	public GetTVPosterAdTask() {
	}

	public GetTVPosterAdTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected ArrayList<PosterAdItem> doInBackground(SimpleAdReqParams... params) {
		return loadPosters(params);
	}
	@Override
	protected void onPostExecute(ArrayList<PosterAdItem> ads) {
		sendResult(ads);
	}

	/**
	 * Only params[0] is read. On any exception the method still returns, with ads left null.
	 */
	protected ArrayList<PosterAdItem> loadPosters(SimpleAdReqParams... params) {
		SimpleAdReqParams param = params[0];
		ArrayList<PosterAdItem> ads = null;
		try {
			// Fresh service instances are made for each call, so the connection fields in
			// BaseAdService are not shared between tasks.
			ads = new AppAdDataService<PosterAdItem>().fetchAds(param, new TVPosterAdService());
		} catch (AdParamsException e) {
			ARKDebugManager.logError("Get Ad Error: ", e);
			ExceptionHandler.reportExceptionWithSource(e, param.clientInfo, AdReqUrlUtil.getCuePointType(param).getValue());
		} catch (Exception e) {
			// RequestArkException is reported as is; any other exception gets the derived cue
			// point value attached.
			if (e instanceof RequestArkException) {
				ExceptionHandler.reportException(e, param.clientInfo);
			} else {
				ExceptionHandler.reportExceptionWithSource(e, param.clientInfo, AdReqUrlUtil.getCuePointType(param).getValue());
			}
		}
		return ads;
	}
	
	/**
	 * Unlike the other tasks, this one logs nothing, and a null result is delivered as is.
	 */
	protected void sendResult(ArrayList<PosterAdItem> ads) {
		Message msg = new Message();
		msg.obj = ads;
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

}
