/*
 * Fetches the client status record from DataStatistics on a pool worker and applies it to global
 * settings: server time, the test-environment flag, the ads switch, and the default download and
 * play bitrates. requestData always returns null, so the base class reports the outcome through
 * onError, or through onNoNetwork when there is no network, and every outcome handler calls
 * callback.onComplete with true. onAdsChanged is called from inside requestData, on the worker
 * thread rather than the main thread.
 */
package com.letv.sdk.kaixun.video.play.async;

import android.content.Context;

import com.letv.ads.AdsManager;
import com.letv.datastatistics.DataStatistics;
import com.letv.datastatistics.entity.DataStatusInfo;
import com.letv.datastatistics.entity.Defaultbr;
import com.letv.http.bean.LetvBaseBean;
import com.letv.http.bean.LetvDataHull;
import com.letv.sdk.kaixun.video.LetvSdk;
import com.letv.sdk.kaixun.video.play.bean.TimestampBean;
import com.letv.sdk.kaixun.video.play.dao.LetvApplication;
import com.letv.sdk.kaixun.video.play.dao.PreferencesManager;
import com.letv.sdk.kaixun.video.play.http.api.LetvHttpApi;
import com.letv.sdk.kaixun.video.play.utils.LetvUtil;
import com.letv.sdk.kaixun.video.play.utils.LogInfo;

public class RequestDataStatusInfo extends LetvHttpAsyncTask<LetvBaseBean>
{
	private Context prefsContext;
	/**
	 * May be null; every use is guarded, and the protected constructor leaves it null.
	 */
	private RequestDataCallback callback;
	@Override
	public LetvDataHull<LetvBaseBean> requestData()
	{
		try{
            // Uses the SDK's global context, because the task's own context is null from the
            // protected constructor.
            prefsContext = LetvSdk.getInstance().getContext();
            DataStatusInfo result = DataStatistics.getInstance().getStatusInfo(prefsContext, LetvUtil.getClientCode());
            LogInfo.log("RequestDataStatusInfo", "-------ClientDataStatusInfo--------");
            if(result != null)
            {
            	 LogInfo.log("RequestDataStatusInfo", "-------result != null--------");
                // Only a positive timestamp updates the server time; zero or a negative value
                // keeps the previous one.
                if (result.getTimestamp() > 0)
                {
                    TimestampBean.getInstance().setServerTime(result.getTimestamp());
                }
                // Only the value "2" enables the test environment; any other value, or a missing
                // status, turns it off.
                if (result.getApiStatus() != null && "2".equals(result.getApiStatus().getValue()))
                LetvHttpApi.setTestEnvironment(true);
                else
                LetvHttpApi.setTestEnvironment(false);
                
                // The value "1" enables ads and then notifies; any other value notifies first and
                // then disables; a missing status disables ads without notifying.
                if (result.getAdsStatus()  != null)
                {
                	if ("1".equals(result.getAdsStatus().getValue()))
    				{
    					AdsManager.getInstance().setAdsEnabled(true);
                        if(callback != null)
        					callback.onAdsChanged(true);
    				}
    				else
    				{
                        if(callback != null)
        					callback.onAdsChanged(false);    				
    					AdsManager.getInstance().setAdsEnabled(false);
    				}
                }else
                {
                    AdsManager.getInstance().setAdsEnabled(false);
                }

                /*
                 * default bitrate set  begin
                 */
                if(result.getDownloadDefaultbr() != null)
                {
                    Defaultbr defaultbr = result.getDownloadDefaultbr();

                    // The HD choice is made only once, because setDownloadControl marks it done.
                    // For example, a supported device whose supported-device rate is "350" gets no
                    // HD, while any other rate gives it HD; other devices get HD only when the
                    // default-device rate is "1000".
                    if(!PreferencesManager.getInstance().isDownloadControl(prefsContext)){
                        if(LetvApplication.getInstance().isSupportedDevice()){
                            if("350".equals(defaultbr.getSupportedDeviceBr()))
                                PreferencesManager.getInstance().setDownloadHd(false);
                            else
                                PreferencesManager.getInstance().setDownloadHd(true);
                        }else {
                            if("1000".equals(defaultbr.getDefaultDeviceBr()))
                                PreferencesManager.getInstance().setDownloadHd(true);
                            else
                                PreferencesManager.getInstance().setDownloadHd(false);
                        }
                        PreferencesManager.getInstance().setDownloadControl(prefsContext);
                    }

                    // Refreshed on every fetch that includes a download setting, whether or not
                    // the HD choice was already made.
                    PreferencesManager.getInstance().setLowDownloadZh(defaultbr.getLowZh());
                }

                if(result.getPlayDefaultbr() != null)
                {
                    Defaultbr defaultbr = result.getPlayDefaultbr();

                    // Same one-time rule as the download branch, tracked by its own play flag.
                    if(!PreferencesManager.getInstance().isPlayControl(prefsContext)){
                        if(LetvApplication.getInstance().isSupportedDevice()){
                            if("350".equals(defaultbr.getSupportedDeviceBr()))
                                PreferencesManager.getInstance().setPlayHd(false);
                            else
                                PreferencesManager.getInstance().setPlayHd(true);
                        }else {
                            if("1000".equals(defaultbr.getDefaultDeviceBr()))
                                PreferencesManager.getInstance().setPlayHd(true);
                            else
                                PreferencesManager.getInstance().setPlayHd(false);
                        }
                        PreferencesManager.getInstance().setPlayControl(prefsContext);
                    }

                    PreferencesManager.getInstance().setLowPlayZh(defaultbr.getLowZh());
                }
                /*
                 * default bitrate set  end
                 */
                LogInfo.log("RequestDataStatusInfo", "-------setDataEntity--------");
            }

        }catch(Exception e)
		{
			// Failures are only printed; the null returned below still sends the base class to
			// onError.
			e.printStackTrace();
		}
		return null;
	}
	@Override
	public void onResult(int statusCode, LetvBaseBean result) {
		 // Reached only when requestData yields a hull of the complete-data type, which this
		 // class's requestData never returns.
		 LogInfo.log("RequestDataStatusInfo", "-------onPostExecute--------");
    	if(callback != null)
    		callback.onComplete(true);
	}
	@Override
	public void onNoNetwork() {
		if(callback != null)
    		callback.onComplete(true);
	}
	@Override
	public void onError(int statuscode, String result) {
		if(callback != null)
    		callback.onComplete(true);
	}
	@Override
	public void onWarning(int statuscode, String result) {
		if(callback != null)
    		callback.onComplete(true);
	}

	/**
	 * Leaves both the context and the callback null; the base class passes that null context to
	 * its network check.
	 */
	protected RequestDataStatusInfo() {
		super(null);
	}

	public RequestDataStatusInfo(Context context, RequestDataCallback callback) {
		super(context);
		this.callback = callback;
	}

    /**
     * As called from this class, isError is always true.
     */
    public interface RequestDataCallback
	{
		public void onComplete(boolean isError);
		public void onAdsChanged(boolean result);
	}
}
