/*
 * Logs analytics events to FlurryAgent through one static facade. startSession, endSession and
 * restartSession run session calls on KasConfigManager.application and discard any Exception. The
 * static helpers build a HashMap of params, add net and src through addCommonParams, and log
 * through the single instance, whose methods pass straight to FlurryAgent. attach and setEnabled
 * do nothing.
 */
package com.jalvebex.video.log;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.utils.KasUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * Flurry用于各种事件分析
 */
public class kasAnalyse
{
	/**
	 * Created when the class loads; every static helper logs through it.
	 */
	private static kasAnalyse instance = new kasAnalyse();
	private static String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

	public static void startSession()
	{
		// An Exception thrown by any of these calls is caught and dropped, so the caller carries
		// on.
		try
		{
			FlurryAgent.setCaptureUncaughtExceptions(true);
			FlurryAgent.setLogEnabled(false);
			FlurryAgent.setLogLevel(1);
			FlurryAgent.setReportLocation(true);
			FlurryAgent.onStartSession(KasConfigManager.application, FLURRY_KEY);
		}catch(Exception ex)
		{
			
		}
	}

	public static void endSession()
	{	
		try
		{
			FlurryAgent.onEndSession(KasConfigManager.application);
		}catch(Exception ex)
		{
			
		}
	}

	public static void attach(Context context)
	{
	}

	public static void restartSession(Context context)
	{
		try
		{
			// Ends the session and then starts a new one on the application context.
			FlurryAgent.onEndSession(KasConfigManager.application);
			FlurryAgent.onStartSession(KasConfigManager.application, FLURRY_KEY);
		}catch(Exception ex)
		{
		}
	}

	/**
	 * record event
	 * 
	 * @param event
	 *            event name.
	 */
	public void logEvent(String event)
	{
		FlurryAgent.logEvent(event);
	}

	/**
	 * record event with parameter.
	 * 
	 * @param event
	 *            event name
	 * @param map
	 *            event parameter.
	 */
	public void logEventWithParams(String event, Map<String, String> map)
	{
		FlurryAgent.logEvent(event, map);
	}

	/**
	 * record event with timed.
	 * 
	 * @param event
	 * @param map
	 * @param bTimed
	 *            true to time the event.
	 */
	public void logEventTimed(String event, Map<String, String> map, boolean bTimed)
	{
		FlurryAgent.logEvent(event, map, bTimed);
	}

	/**
	 * end event timed.
	 * 
	 * @param event
	 */
	public void endTimedEvent(String event)
	{
		FlurryAgent.endTimedEvent(event);
	}
	
	private static void addCommonParams(Map<String, String> map)
	{
		// A null map gets no common params.
		if(map == null)
			return;
		
		// These overwrite any net or src the caller put in the map.
		map.put("net", KasConfigManager.getInstance().getNetworkType());
		map.put("src", KasUtil.getSource(null));
	}

	public static void startBuffering(String bp2, String subject)
	{
		if(instance != null)
		{
			instance.endTimedEvent("play_bufferring");//结束上一次可能遗留的起始的事件
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("sdi", bp2);
			map.put("content", subject);
			addCommonParams(map);
			// This timed event ends at endBuffering or at the next startBuffering.
			instance.logEventTimed("play_bufferring", map, true);
		}
	}

	public static void endBuffering()
	{
		if(instance != null)
			instance.endTimedEvent("play_bufferring");
	}

	public static void setEnabled(boolean enabled)
	{
	}
	
	public static void reportPlayType(String type)
	{
		if(instance != null)
		{
			Map<String, String> m = new HashMap<String, String>();
			m.put("type", type);
			addCommonParams(m);
			instance.logEventWithParams("play_type", m);
		}
	}
	
	public static void reportPlayLock()
	{
		if(instance != null)
			instance.logEvent("play_lock");
	}
	
	public static void reportPlayError(String err)
	{
		if(instance != null)
		{
			Map<String, String> m = new HashMap<String, String>();
			m.put("err", err);
			addCommonParams(m);
			instance.logEventWithParams("play_error", m);
		}
	}
	
	public static void reportCost(String event, String err, long cost)
	{
		// A null or empty event is skipped, and the rest are logged only while mobileConnected is
		// true.
		if(instance != null && event != null && !event.equals(""))
		{
			if(KasConfigManager.getInstance().mobileConnected)
			{
				Map<String, String> m = new HashMap<String, String>();
				m.put("err", err);
				m.put("cost", Long.toString(cost));
				addCommonParams(m);
				instance.logEventWithParams(event, m);
			}
		}
	}
	
	public static void startTimedEvent(String event)
	{
		// Only null is rejected here; an empty name still gets logged.
		if(instance != null && event != null)
		{
			HashMap<String, String> map = new HashMap<String, String>();
			addCommonParams(map);
			instance.logEventTimed(event, map, true);// Timed On
		}
	}
	
	public static void stopTimedEvent(String event)
	{
		if(instance != null)
			instance.endTimedEvent(event);
	}
	
	public static void reportParserError(String bp2, String err)
	{
		// Nothing is logged without a non-empty bp2.
		if(bp2 != null && !bp2.equals("") && instance != null)
		{
			Map<String, String> m = new HashMap<String, String>();
			m.put("sdi", bp2);
			m.put("err", err);
			addCommonParams(m);
			instance.logEventWithParams("PARSER_ERR", m);
		}
	}
	
	public static void logSimpleEvent(String eventid)
	{
		// Logs the event with only the common params, skipping null or empty ids.
		if(instance != null && eventid != null && !eventid.equals(""))
		{
			HashMap<String, String> m = new HashMap<String, String>();
			addCommonParams(m);
			instance.logEventWithParams(eventid, m);
		}
	}

	/** A screen the user opened, logged as an event under the screen's name. */
	public static void trackPage(String page)
	{
		logSimpleEvent(page);
	}

	public static void onPageShow(String page)
	{
		// Same as trackPage: the page name goes to logSimpleEvent.
		logSimpleEvent(page);
	}

	public static void onPageView(String page)
	{
		// Same as trackPage: the page name goes to logSimpleEvent.
		logSimpleEvent(page);
	}

	public static void logView(String page)
	{
		// Same as trackPage: the page name goes to logSimpleEvent.
		logSimpleEvent(page);
	}

	/** A seek in the player, by touch (true) or by the seek bar (false). */
	public static void reportSeek(boolean byTouch)
	{
		if(instance != null)
		{
			HashMap<String, String> m = new HashMap<String, String>();
			// Sent as "1" for touch and "0" for the seek bar.
			m.put("touch", byTouch ? "1" : "0");
			addCommonParams(m);
			instance.logEventWithParams("PLAY_SEEK", m);
		}
	}
}
