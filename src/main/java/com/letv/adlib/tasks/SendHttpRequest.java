/*
 * Sends one tracking GET on its own thread and, when the request fails or returns an unexpected
 * status, sends an error log through AdUserTrackingService. The constructor binds the ad data and
 * client info, send stores the URL and source and starts the thread, and run does the work.
 * Thread.start may be called only once, so each instance sends at most one URL; a second send with
 * a non-empty URL throws IllegalThreadStateException. run fills a UserLogInfo up front so that
 * each catch only sets the error type before sending it.
 */
package com.letv.adlib.tasks;

import android.text.TextUtils;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.adlib.model.ad.common.UserLogInfo;
import com.letv.adlib.model.ad.types.UserLogErrorType;
import com.letv.adlib.model.ad.types.UserLogType;
import com.letv.adlib.model.ad.vast.AdData;
import com.letv.adlib.model.exceptions.TrackingException;
import com.letv.adlib.model.services.AdUserTrackingService;
import com.letv.adlib.model.utils.HttpClientFactory;
import com.letv.adlib.model.video.BaseClientInfo;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SendHttpRequest extends Thread {
	private AdUserTrackingService trackingService;
	
	private String url;
	private AdData adData;
	private String source;
	
	@Override
	public void run() {
		String url = this.url;
		
		UserLogInfo mLogInfo = new UserLogInfo();
		mLogInfo.url = this.url;
		mLogInfo.source = this.source;
		
		// Without ad data the log carries an empty ad id instead of null.
		if (adData != null) {
			mLogInfo.adId = adData.adId;
		} else {
			mLogInfo.adId = "";
		}
		
		mLogInfo.logType = UserLogType.TrackError;
		DefaultHttpClient httpClient = null;
		
		try {
			// A malformed URL makes URI.create throw IllegalArgumentException, which falls into
			// the final Exception branch and is logged as TRAC_OTHER_ERROR.
			URI uri = URI.create(url);
			ARKDebugManager.logDebug("SendDcUrl:" + uri.toString());

			httpClient = HttpClientFactory.createHttpClient();
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Codes from 200 through 399 count as success. For example, 404 or 199 throws
			// TrackingException and is logged as TRAC_RETURN_ERROR.
			if (responseCode < 400 && responseCode >= 200) {

			} else {
				throw new TrackingException(responseCode, uri);
			}

		} catch (ClientProtocolException e) {
			ARKDebugManager.logError("Tracking", e);
			mLogInfo.errorType = UserLogErrorType.TRAC_PROTOCOL_ERROR;
			
			trackingService.sendTracking(mLogInfo);
		} catch (IOException e) {
			ARKDebugManager.logError("Tracking", e);
			mLogInfo.errorType = UserLogErrorType.TRAC_IO_ERROR;
			
			trackingService.sendTracking(mLogInfo);
		} catch (TrackingException e) {
			ARKDebugManager.logError("Tracking", e);
			mLogInfo.errorType = UserLogErrorType.TRAC_RETURN_ERROR;
			// The error code is "1" with the exception's code appended; if getErrorCode gives 500,
			// the stored value is "1500".
			String responseCode = "1";
			mLogInfo.errorCode = responseCode + e.getErrorCode();
			
			trackingService.sendTracking(mLogInfo);
		} catch (IllegalStateException e) {
			mLogInfo.errorType = UserLogErrorType.TRAC_FORMAT_ERROR;
			
			trackingService.sendTracking(mLogInfo);
			ARKDebugManager.logError("Tracking", e);
		} catch (Exception e) {
			mLogInfo.errorType = UserLogErrorType.TRAC_OTHER_ERROR;
			
			trackingService.sendTracking(mLogInfo);
			ARKDebugManager.logError("Tracking", e);
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
			adData = null;
			trackingService = null;
		}
	}
	
	/**
	 * A null or empty URL returns without starting the thread, so nothing is sent and no error is
	 * logged.
	 */
	public void send(String url, String source) {
		if (TextUtils.isEmpty(url)) {
			return;
		} else {
			this.source = source;
			this.url = url;
			
			this.start();
		}
	}
	
	/**
	 * 构造函数
	 */
	public SendHttpRequest(AdData mAdData, BaseClientInfo videoInfo) {
		// The tracking service is created here, before any URL is known, so it already exists by
		// the time run may need it.
		super();

		adData = mAdData;
		trackingService = new AdUserTrackingService(mAdData, videoInfo);
	}
}
