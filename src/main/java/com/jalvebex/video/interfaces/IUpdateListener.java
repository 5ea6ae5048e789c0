package com.jalvebex.video.interfaces;

import com.jalvebex.video.autoupgrade.UpdateResponse;

/**
 *接收UI更新的listener接口.
 */
public interface IUpdateListener {
	/**
	 * 开始更新.
	 */
	public void onStart2();

	/**
	 * 更新进度.
	 */
	public void onProgress(int progress);

	/**
	 * 更新结束.
	 * 
	 * @param status
	 *            检查更新返回的状态
	 * @param response
	 *            新版本信息
	 */
	public void onUpdateFinished(int status, UpdateResponse response);
}
