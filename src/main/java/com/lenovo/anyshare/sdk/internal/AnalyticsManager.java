/*
 * Fans analytics calls out to a list of AnalyticsListener objects held by one shared manager
 * instance. init fills the list once and immediately runs a start/end session pair through it.
 * After that, each forwarding method checks the initialized flag before looping over the
 * listeners. reset drops the instance so the next getInstance builds a fresh one. Static helpers
 * expose the component registry and bucket byte sizes into MiB range labels.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 数据采集 管理器 **/
public class AnalyticsManager implements AnalyticsListener {
    private static AnalyticsManager instance = null;
    
    public static boolean enabled = false;
    
    /**
     * Labels are keyed by the upper bound of each range in rangeBounds, which is how getSizeRange
     * looks them up.
     */
    private static Map<Integer, String> rangeLabels = new HashMap<Integer, String>();
    static{
    	rangeLabels.put(0, "0to3M");
    	rangeLabels.put(3, "0to3M");
    	rangeLabels.put(5, "3to5M");
    	rangeLabels.put(10, "5to10M");
    	rangeLabels.put(20, "10to20M");
    	rangeLabels.put(50, "20to50M");
    	rangeLabels.put(100, "50to100M");
    	rangeLabels.put(999999, "100Mabove");
    }
    
    /**
     * Ascending bounds in MiB; each neighbouring pair forms a half-open range [lower, upper) that
     * inRange tests.
     */
    private static int[] rangeBounds = new int[]{
    	0,
    	3 ,  // -3 MiB
        5  ,  // 3 -5 MiB
        10 ,  // 5 -10 MiB
        20 ,  // 10-20 MiB
        50 ,  // 20-50 MiB
        100,  // 50-100 MiB
        999999,  // 100- MiB
    };

    List<AnalyticsListener> listeners = new ArrayList<AnalyticsListener>();
    
    private boolean initialized = false;
    
    /**
     * Creates the instance lazily on the first call, with no locking around the null check.
     */
    public static AnalyticsManager getInstance(){
        if(instance == null){
        	instance = new AnalyticsManager();
        }
        return instance;
    }
    
    public AnalyticsManager(){
    }
    	
    /**
     * Only the first call takes effect; later calls, and the listeners passed to them, are ignored
     * until reset clears the flag.
     */
    public void init(Context context, Collection<? extends AnalyticsListener> listeners) {
    	if (!initialized) {
    		initialized = true;
    		this.listeners.addAll(listeners);
	        startSession(context);
	        endSession(context);
    	}
    }
    
    /**
     * Dereferences instance directly, so an instance must already exist; afterwards getInstance
     * builds a new, uninitialized manager.
     */
    public static void reset() {
    	instance.listeners.clear();
    	instance.listeners = null;
    	instance.initialized = false;
    	instance = null;
    }
    
    /**
     * 开始一次新的会话
     * */
    @Override
    public void startSession(Context context) {
    	Assertions.isTrue(initialized);
        for (AnalyticsListener listener : listeners) {
        	listener.startSession(context);
        }
    }
    
    /**
     * 结束会话
     * */
    @Override
    public void endSession(Context context) {
    	Assertions.isTrue(initialized);
        for (AnalyticsListener listener : listeners) {
        	listener.endSession(context);
        }
    }
    
    /**
     * 记录一个事件
     * */
    @Override
    public void onEvent(Context context, String eventName) {
    	Assertions.isTrue(initialized);
        for (AnalyticsListener listener : listeners) {
        	listener.onEvent(context, eventName);
        }
    }
    
    /**
     * 记录一个事件,同时添加事件的附加描述
     * */
    @Override
    public void onEvent(Context context, String eventName, String value) {
    	Assertions.isTrue(initialized);
        for (AnalyticsListener listener : listeners) {
        	listener.onEvent(context, eventName, value);
        }
    }
    
    /**
     * 记录一个事件,同时添加事件的附加描述
     * 该接口对同一事件只执行一次
     * */
    public void onEventOnce(Context context, String eventName, String value) {
    	Assertions.isTrue(initialized);
    	SharedPrefs sharedPrefs = new SharedPrefs(context);
    	// The flag is keyed only by event name, so a second call with the same name but a
    	// different value is still skipped; eventName "share" uses the key "Analyticsshare".
    	final String key = "Analytics" + eventName;
    	boolean executed = sharedPrefs.getBoolean(key, false);
    	if (!executed) {
    		for (AnalyticsListener listener : listeners) {
            	listener.onEvent(context, eventName, value);
            }
    		// The flag is set only after every listener got the event, so a listener that throws
    		// leaves it unset and the event can fire again.
    		sharedPrefs.setBoolean(key, true);
    	}
    }
    
    /**
     * 记录一个事件,同时添加多个事件的附加描述
     * */
    @Override
    public void onEvent(Context context, String eventName, HashMap<String, String> items){
    	Assertions.isTrue(initialized);
        for (AnalyticsListener listener : listeners) {
        	listener.onEvent(context, eventName, items);
        }
    }
    
    @Override
    public void flush() {
    	Assertions.isTrue(initialized);
    	for (AnalyticsListener listener : listeners) {
        	listener.flush();
        }
    }
    
    public static void initComponents() {
    	ComponentRegistry.init();
    }
    
	public static Object getComponent(String key) {
		return ComponentRegistry.get(key);
	}
	
	public static String getSizeRange(long size) {
		String ret = null;
		try {
			// Integer division truncates to whole MiB: 4,500,000 bytes gives 4, which falls in [3,
			// 5) at i = 2 and maps to label key 5, "3to5M".
			long scaledSize = size / 1024 / 1024;
			int i = 1;
			// Sizes of 999999 MiB or more, or negative sizes, match no range and leave ret null.
			for (; i < rangeBounds.length; ++i) {
				if (inRange(scaledSize, rangeBounds[i - 1], rangeBounds[i])) {
					ret = rangeLabels.get(rangeBounds[i]);
					break;
				}
			}
		} catch (Exception e) {
		}
		
		Logger.debug("Common.AnalyticsManager", "range: " + ret);
		return ret;
	}
	
	private static boolean inRange(long size, long lowerThreshold, long upperThreshold) {
		return size >= lowerThreshold && size < upperThreshold; 
	}

}
