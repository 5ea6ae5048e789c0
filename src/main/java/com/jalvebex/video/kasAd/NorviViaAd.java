/*
 * Wraps one full-screen ad view in a small state machine with three states: idle, loading and
 * ready. load starts a request only from idle, the event callback moves the state as download,
 * failure, close and finish events arrive, and show displays the ad only when ready. The
 * play-finish time is a static field, so minShowInterval throttles show across every instance of
 * this class.
 */
package com.jalvebex.video.kasAd;

import android.app.Activity;
import android.content.Context;

import com.norvivia.kx35.AdView;
import com.norvivia.kx35.CloseFullScreenAdListener;
import com.norvivia.kx35.NorviViaAdListener;
import com.norvivia.kx35.NorviViaAdType;
import com.norvivia.kx35.NorviViaAdView;
import com.norvivia.kx35.NorviViaEventCode;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.utils.KasLog;

public class NorviViaAd implements NorviViaAdListener
{
	static public int stateIdle = 0;
	static public int stateLoading = 1;
	static public int stateReady = 2;
	static public final String cacheDir = KasGlobalDef.appDir+".adCache";
	static private long lastShowTime=0;
	static private long lastPlayFinishTime=0;
	/**
	 * Measured in milliseconds against System.currentTimeMillis; with the default 0 the check in
	 * show never blocks, while 30000 with a finish at time t makes show at t+10000 return false.
	 */
	static public long minShowInterval=0;
	private NorviViaAdView adView = null;
	private int state=stateIdle;
	public String adId=null;
	
	/**
	 * The view is configured here before any load, and registering this object as listener is what
	 * lets the state later leave loading.
	 */
	public NorviViaAd(Context activity,String adId,CloseFullScreenAdListener l)
	{
		adView = new NorviViaAdView(activity, NorviViaAdType.FULLSCREEN, adId);
		this.adId=adId;
		adView.a(false);
		adView.a(l);
		adView.a(cacheDir);
		adView.a(1024 * 5);
		adView.a(this);//事件接收代理
	}
	
	public int getState()
	{
		return state;
	}
	
	public void load()
	{
		// Guarding on idle keeps repeated calls from starting a second request while one is
		// loading or ready.
		if(state==stateIdle)
		{
			adView.a();
			state=stateLoading;
		}
	}
	public boolean show(Activity activity)
	{
		// The interval check runs before the null activity check, so a throttled call returns
		// false whatever is passed.
		if((System.currentTimeMillis()-lastPlayFinishTime)<minShowInterval)
		{
			return false;
		}
		if(activity==null)
		{
			return false;
		}
		else if(NorviViaAd.stateReady==state)
		{
			adView.a(activity);
			// Returning to idle right after display lets the next load call fetch a new ad.
			state=stateIdle;
			return true;
		}
		else if(NorviViaAd.stateLoading!=state)
		{
			return false;
		}
		return false;
	}

	// 获取广告结果（结果参照IMochaEventCode）
	@Override
	public void a(AdView view, NorviViaEventCode code)
	{
		KasLog.debug("NorviViaAd", "onEvent code=" + code.a() + "  " + code.toString());
		if (code.equals(NorviViaEventCode.adDownloadFinish))
		{
			// 广告数据下载完毕
			KasLog.debug("NorviViaAd", "download finish");
			state=stateReady;
		}
		else if (code.equals(NorviViaEventCode.startDownloadAd))
		{
			// 开始下载广告数据
			KasLog.debug("NorviViaAd", "start download ad");
			state=stateLoading;
		}
		else if (code.equals(NorviViaEventCode.downloadError)
				|| code.equals(NorviViaEventCode.networkError)
				|| code.equals(NorviViaEventCode.parseError)
				|| code.equals(NorviViaEventCode.adTypeError)
				|| code.equals(NorviViaEventCode.noAd)
				|| code.equals(NorviViaEventCode.saveAdError)
				|| code.equals(NorviViaEventCode.unknown)
				|| code.equals(NorviViaEventCode.fullscreenAdPlayFail))
		{
			//网络异常（广告下载失败、WAP网络无法连接等）
			KasLog.debug("NorviViaAd", "get ad failed");
			state=stateIdle;
		}
		else if(code.equals(NorviViaEventCode.fullscreenAdPlayBeClosed))
		{
			//用户手动关闭了全屏广告
			state=stateIdle;
			KasLog.debug("NorviViaAd", "ad be closed");
		}
		else if(code.equals(NorviViaEventCode.fullscreenAdPlayFinish))
		{
			//全屏广告播放完毕
			lastPlayFinishTime=System.currentTimeMillis();
			// The finish time recorded just above starts the window that show compares with
			// minShowInterval.
			state=stateIdle;
		}
		else if(code.equals(NorviViaEventCode.adWillDisplay))
		{
			//将要开始播放
			lastShowTime=System.currentTimeMillis();
			state=stateIdle;
		}
		else
		{
			KasLog.debug("NorviViaAd", "onhandled ad event: " + code.a() + "  "
					+ code.toString());
		}
	}

}
