package com.letv.sdk.kaixun.video.play.async;

/**
 * 异步任务接口
 *
 */
public interface LetvBaseTask {
	
	/** 执行任务 */
	boolean start();
	
	/** 是否完成 */
	boolean isFinished();
	
}
