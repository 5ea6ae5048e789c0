/*
 * Keeps one shared instance that starts Countly once on a background thread, then forwards events,
 * click-URL queries and timing records to Countly. Call init before the other methods so that
 * Countly has its context and key.
 */
package com.letv.adlib.model.services;

import android.content.Context;

import com.letv.adlib.managers.debugger.ARKDebugManager;
import com.letv.mma.mobile.tracking.api.Countly;
import com.letv.mma.mobile.tracking.bean.ArkModel;

public class AdMasterService{
    private static AdMasterService instance;
    private Boolean started=false;
    private AdMasterService(){}
    public static synchronized AdMasterService getInstance(){
        if(instance==null){
            instance=new AdMasterService();
        }
        return instance;
    }
    public void init(final Context context,final String key){
        // The flag is set before the thread starts, so a second call to init does nothing.
        if(!started){
            started=true;
            // Both calls run off the caller's thread, so init returns before they finish.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Countly.a().a(context,key);
                    Countly.a().a(ARKDebugManager.isDebug);
                }
            }).start();
        }
    }
	
	
	 /**
     * 发送SDK的埋点信息
     */
    public void sendEvent(String key,ArkModel model){
    	Countly.a().a(key, model);
    }
    
    /**
     * 获取ai后URL
     */
    public String queryEvent(String key,ArkModel model){
    	return Countly.a().b(key, model);
    }
    /***
     * 记录时长
     */
    public void recordTime(String recordTag,Long spendTime){
    	// The tag must be a decimal number string, or parseLong throws NumberFormatException.
    	Countly.a().a(Long.parseLong(recordTag),spendTime);
    	
    }
}
