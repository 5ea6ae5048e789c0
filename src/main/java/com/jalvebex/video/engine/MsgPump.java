/*
 * A single message bus: managers post messages with send, and dispatch hands each message to every
 * registered callback. Callbacks are stored under ids from Global.createId, which is retried until
 * it gives an unused id, and are removed by that id. Only the platform name "Android" creates an
 * instance, a Handler-backed subclass; any other name on the first call leaves the instance null.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.consts.Global;
import com.jalvebex.video.interfaces.IInstallManagerCallback;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.interfaces.IMsgPump;
import com.jalvebex.video.log.Alog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 消息管道，Activity可以通过Msg来在各线程间进行通信
 */
public abstract class MsgPump implements IMsgPump {
	private static IMsgPump instance;

	protected HashMap<String, IMsgCallback> callbacks = new HashMap<String, IMsgCallback>();
	protected ArrayList<IInstallManagerCallback> installCallbacks = new ArrayList<IInstallManagerCallback>();

	public static IMsgPump getInstance(String platform) {
		if (instance == null) {
			Alog.d("MsgPump", "***********************");
			Alog.d("MsgPump", "new a Instance");
			Alog.d("MsgPump", "***********************");
			if (platform.compareTo("Android") == 0) {
				instance = new MsgPumpAndroidWrapper();
			}
		}
		return instance;
	}

	protected MsgPump() {
	}

	@Override
	public String registerCallback(IMsgCallback callback) {
		String mid = Global.createId();
		while (callbacks.containsKey(mid))
			mid = Global.createId();
		callbacks.put(mid, callback);
		return mid;
	}

	@Override
	public void unregisterCallback(String mid) {
		callbacks.remove(mid);
	}
	
	/**
	 * Every callback gets every message, in HashMap order rather than registration order.
	 */
	public void dispatch(final IMsg msg) {
		if (callbacks.isEmpty()) {
			return;
		}
		 Iterator its = callbacks.entrySet().iterator();
		 while (its.hasNext()){
			 Map.Entry<String, IMsgCallback> entry = ( Map.Entry<String, IMsgCallback>)its.next();
			 IMsgCallback callback = entry.getValue();
			 callback.onMessage(msg);
		 }
	}
}
