/*
 * Callbacks showing a WebView download's progress or failure and cancelling its notification, by
 * download info or id.
 */
package com.jalvebex.video.interfaces;

import com.jalvebex.video.webdownload.WebDownloadInfo;

/**
 * WebView下载相关的回调接口.
 */
public interface IWebViewDownloadListener {
	void showProgress(int progress, WebDownloadInfo info);

	void cancelNotification(WebDownloadInfo info);

	void showFailed(WebDownloadInfo info);

	void cancelNotificationById(int id);
}
