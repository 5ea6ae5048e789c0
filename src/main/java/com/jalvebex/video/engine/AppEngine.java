/*
 * Holds the app-wide message pump and task engine in static fields, which the constructor fills;
 * the video managers read both through AppEngine.
 */
package com.jalvebex.video.engine;

import com.jalvebex.video.interfaces.IMsgPump;
import com.jalvebex.video.interfaces.ITaskEngine;

/**
 * @brief 管理应用级别的对象
 */
public class AppEngine {
	/** 通信层*/
	public static IMsgPump msgPump;
	/** 任务引擎*/
	public static ITaskEngine taskEngine;
	public AppEngine(){
		msgPump = MsgPump.getInstance("Android");
		taskEngine = TaskEngine.getInstance("");
	}
	
}
