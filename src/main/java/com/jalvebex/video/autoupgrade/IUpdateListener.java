package com.jalvebex.video.autoupgrade;

/**
 * Receives the start, the result and the failure of an update check.
 */
public interface IUpdateListener 
{
	//当开始的时候
	public void onStart();
	/**
	 * 当完成的时候，被调用
	 * @param nErrCode 更新的错误码
	 * @param response UpdateResponse是更新的返回信息封装
	 */
	public void onResponse(int nErrCode, UpdateResponse response);
	/**
	 * 当错误的时候调用
	 * @param nErrCode
	 */
	public void onError(int nErrCode);
}
