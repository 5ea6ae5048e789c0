/*
 * Bridges the app's playback history to the Letv SDK player. play() passes the SDK a video id and
 * a resume point in seconds, and keeps the VideoNode. The SDK then reports player events to
 * playerCallback. On a stop event for that same id, the stop position is written back to the
 * history database in milliseconds. currentVideo is the state shared by play and the callback, so
 * a stop is saved only after a matching play.
 */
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
 * Single shared wrapper. It holds KasConfigManager.application for its whole life and registers its
 * callbacks once, in the constructor.
 */
public class LetvSdkMgr {
	/**
	 * Created on the first getInstance call and cleared by destroy.
	 */
	private static LetvSdkMgr instance=null;
	private VideoNode currentVideo;
	private  Context context=null;
	private LetvSdkMgr()
	{
		// The application is read only once, here; a later change to KasConfigManager.application
		// is not seen by this instance.
		context = KasConfigManager.application;
		LetvSdk.getInstance().setContextCallback(new LetvSdk.ContextCallback() {
			
			@Override
			public Context getContext() {
				return context;
			}
		});
		LetvSdk.getInstance().setContext(context);
		// playerCallback is a field initializer, which runs before this constructor body, so it is
		// already non-null here.
		LetvSdk.getInstance().setPlayerCallback(playerCallback);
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
		// An id that parses to zero starts nothing and leaves currentVideo unchanged.
		final long lVid = KasUtil.parseLong(vid);
		if(lVid!=0){
			currentVideo = node;
			// node must be non-null. mainId is rewritten in canonical decimal form so the stop
			// check's String.valueOf(vid.vid) can match; for example "0042" becomes "42".
			currentVideo.mainId = String.valueOf(lVid);//保存主id
			IVideo iVideo = new IVideo();
			iVideo.vid = lVid;
			// Integer division: 90,500 becomes 90, and the callback saves vid.currentTime * 1000, which is
			// 90,000.
			iVideo.currentTime = iResumeTime / 1000;
			iVideo.playType = IVideo.TYPE_VIDEO;
			KasLog.info("LetvSdkMgr", "--->>>play video vid: " + iVideo.vid + "  resumetime=" + iResumeTime);
			LetvSdk.getInstance().startPlay(context, iVideo);
		}
	}
	private void cleanup()
	{
		
	}
	/**
	 * After this, the next getInstance builds a new object and registers again with the SDK.
	 * currentVideo starts null there, so a later stop event saves nothing.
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
        public void onEvent(int event, String extra,
                IVideo vid) {

            if (event == BDVideoPartner.eventPlayStart || event == BDVideoPartner.eventDlnaPlay || event == BDVideoPartner.eventPlayPause) {
            }else if (event == BDVideoPartner.eventPlayStop) {
                // A stop for any other id is ignored. Seconds are converted back to milliseconds
                // in long arithmetic.
                if (null != currentVideo && currentVideo.mainId.equals(String.valueOf(vid.vid))) {
                    KasLog.debug("LetvSdkMgr", "stop time="+vid.currentTime);
                    ((DBManager_History)HistoryVideoManager.getInstance().getDatabase()).saveResume(currentVideo, vid.currentTime * 1000L);
                }
            } else if (event == BDVideoPartner.eventCurrentVideoInfo) {
                // These lines only log the SDK's report.
                KasLog.debug("LetvSdkMgr", "get current video title="+vid.title);
                KasLog.debug("LetvSdkMgr", "get current video cur time="+vid.currentTime);
                KasLog.debug("LetvSdkMgr", "get current video total time="+vid.duration);
                KasLog.debug("LetvSdkMgr", "get current video play url="+vid.playUrl);
            } else if (event == BDVideoPartner.eventPlayNext) {
                KasLog.debug("LetvSdkMgr", "EVENT_PLAY_NEXT");
            }else if(event == BDVideoPartner.eventPlayPrev){
            }else if(event == BDVideoPartner.eventFavorite || event == BDVideoPartner.eventFavoriteCancel){
            }
            else if(event == BDVideoPartner.eventStartDownload){
               
            }else if(event == BDVideoPartner.eventActivityDestroy)
            {
            }else if(event == BDVideoPartner.eventEpisodeChange)
            {
               
            }else if(event == BDVideoPartner.eventPrevVideo)
            {
            }else if(event == BDVideoPartner.eventNextVideo)
            {
            }else if(event == BDVideoPartner.eventDownloadRequestFailed)
            {

            }
        }
    };
}
