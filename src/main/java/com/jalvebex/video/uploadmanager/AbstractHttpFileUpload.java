package com.jalvebex.video.uploadmanager;

/**
 * 文件上传类
 */
public abstract class AbstractHttpFileUpload {
	
	
	/**
	 * 上传回调
	 *
	 */
	public interface HttpFileUploadListener
	{
		/***
		 * 上传成功，返回结果
		 */
		void onSuccess(Object info,Object stamp);
		/***
		 * 上传失败
		 * @param reason
		 */
		void onFailure(Object info,Object reason);
		/***
		 * 上传进度回调
		 * @param percent 上传进度（万分比）
		 */
		void onProgress(Object info,int percent);
	}
	
	/**
	 * Listener
	 */
	protected HttpFileUploadListener listener = null;
	/***
	 * 回调时传回的对象
	 */
	protected Object target = null;
}
