package com.jalvebex.video;

import android.os.Handler;
import android.os.Message;

import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MsgManager
{
	/**
	 * A Handler with no Looper argument binds to the thread that creates it. The first getInstance
	 * call must run on a thread with a Looper, and callbacks then run on that thread.
	 */
	private MyHandler handler = new MyHandler();
	private static MsgManager instance = null;
	protected ConcurrentHashMap<String,IMsgCallback> callbacks = new ConcurrentHashMap<String,IMsgCallback>();
	
	protected MsgManager(){
		super();
	}
	
	public static MsgManager getInstance()
	{
		if(instance == null)
		{
			KasLog.error("MsgPump", "***********************");
			KasLog.error("MsgPump","new a Instance");			
			KasLog.error("MsgPump", "***********************");
			instance = new MsgManager();
		}
		return instance;
	}
	
	/**
	 * Always returns 0. Delivery is asynchronous, through the handler.
	 */
	public int sendMessage(IMsg msg)
	{
		Message m = handler.obtainMessage();
		m.obj = msg;
        handler.sendMessage(m);
        		
		return 0;
	}
	
	/** sendMessage under the other names the screens call it by. */
	public int send(IMsg msg)
	{
		return sendMessage(msg);
	}

	/** addCallback under the names the screens call it by. */
	public String register(IMsgCallback callback)
	{
		return addCallback(callback);
	}

	public String registerCallback(IMsgCallback callback)
	{
		return addCallback(callback);
	}

	/** removeCallback under the names the screens call it by. */
	public void unregister(String key)
	{
		removeCallback(key);
	}

	public void unregisterCallback(String key)
	{
		removeCallback(key);
	}

	/** sendMessage under the name the screens and parsers also call it by. */
	public int sendMsg(IMsg msg)
	{
		return sendMessage(msg);
	}

	/**
	 * 增加observer收集
	 * @param callback
	 * @return
	 */
	public String addCallback(IMsgCallback callback)
	{
		String key;
		do{
		 key = KasUtil.randomId();
		}while(callbacks.containsKey(key));
		
		callbacks.put(key,callback);
		
		return key;
	}
	/**
	 * 删除observer
	 * @param key
	 */
	public void removeCallback(String key)
	{
		callbacks.remove(key);
	}
	
	/**
	 * 遍历所有observer，并通知状态变更
	 * @param msg
	 */
	public void dispatch(IMsg msg) {
		if(!callbacks.isEmpty())
			for(Map.Entry<String, IMsgCallback> entry:callbacks.entrySet()){
					if(entry.getValue()==null){
						continue;
					}
			entry.getValue().onMsg2(msg);
		}
	}
	
    private class MyHandler extends Handler {
    	
        @Override
        public void handleMessage(Message msg) {
        	IMsg info = (IMsg)msg.obj;
      	    	
        	dispatch(info);
            super.handleMessage(msg);
            // Drops the payload reference once every callback has seen it.
            msg.obj = null;
        	}
    }
}
