package com.jalvebex.video.utils;

import android.content.Context;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.letv.sdk.kaixun.video.BDVideoPartner;
import com.letv.sdk.kaixun.video.IVideo;
import com.letv.sdk.kaixun.video.LetvSdk;

/**
 * Single shared wrapper. It holds KasConfigManager.appContext for its whole life and registers its
 * callbacks once, in the constructor.
 */
public class LetvSdkMgr {
	private static LetvSdkMgr instance=null;
	private VideoNode currentVideo;
	private  Context context=null;
	private LetvSdkMgr()
	{
		context = KasConfigManager.appContext;
		LetvSdk.d().a(new LetvSdk.ContextCallback() {
			
			@Override
			public Context a() {
				return context;
			}
		});
		LetvSdk.d().a(context);
		LetvSdk.d().a(playerCallback);
	}
	public static LetvSdkMgr getInstance()
	{
		if(null == instance)
		{
			instance = new LetvSdkMgr();
		}
		return instance;
	}
	public void play(String vid,long iResumeTime,VideoNode node){
		// A parsed value of 0 skips playback entirely. Otherwise node must be non-null.
		final long lVid = KasUtil.parseLong(vid);
		if(lVid!=0){
			currentVideo = node;
			// Stores the normalized number, so "0123" becomes "123"; the callback matches on this
			// string.
			currentVideo.mainId = String.valueOf(lVid);//保存主id
			IVideo iVideo = new IVideo();
			iVideo.i = lVid;
			// Integer division: 90,500 becomes 90, and the callback saves vid.w * 1000, which is
			// 90,000.
			iVideo.w = iResumeTime / 1000;
			iVideo.l =  IVideo.h;
			KasLog.info("LetvSdkMgr", "--->>>play video vid: " + iVideo.i + "  resumetime=" + iResumeTime);
			LetvSdk.d().a(context, iVideo);
		}
	}
	private void cleanup()
	{
		
	}
	/**
	 * The next getInstance builds a new instance and repeats the constructor calls.
	 */
	public static void destroy()
	{
		if(null != instance)
		{
			instance.cleanup();
			instance = null;
		}
	}
    private  BDVideoPartner.Callback playerCallback = new BDVideoPartner.Callback() {

        @Override
        public void a(int event, String extra,
                IVideo vid) {

            if (event == BDVideoPartner.b || event == BDVideoPartner.h || event == BDVideoPartner.d) {
            }else if (event == BDVideoPartner.c) {
                // The position is saved only for the video started by the last play call.
                if (null != currentVideo && currentVideo.mainId.equals(String.valueOf(vid.i))) {
                    KasLog.debug("LetvSdkMgr", "stop time="+vid.w);
                    ((DBManager_History)HistoryVideoManager.getInstance().getDBManager()).savePlayPosition(currentVideo, vid.w * 1000L);
                }
            } else if (event == BDVideoPartner.e) {
                KasLog.debug("LetvSdkMgr", "get current video title="+vid.n);
                KasLog.debug("LetvSdkMgr", "get current video cur time="+vid.w);
                KasLog.debug("LetvSdkMgr", "get current video total time="+vid.v);
                KasLog.debug("LetvSdkMgr", "get current video play url="+vid.x);
            } else if (event == BDVideoPartner.f) {
                KasLog.debug("LetvSdkMgr", "EVENT_PLAY_NEXT");
            }else if(event == BDVideoPartner.g){
            }else if(event == BDVideoPartner.i || event == BDVideoPartner.j){
            }
            else if(event == BDVideoPartner.n){
               
            }else if(event == BDVideoPartner.s)
            {
            }else if(event == BDVideoPartner.m)
            {
               
            }else if(event == BDVideoPartner.t)
            {
            }else if(event == BDVideoPartner.u)
            {
            }else if(event == BDVideoPartner.v)
            {

            }
        }
    };
}
