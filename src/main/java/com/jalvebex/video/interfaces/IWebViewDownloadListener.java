package com.jalvebex.video.interfaces;

/**
 * WebView下载相关的回调接口.
 */
public interface IWebViewDownloadListener {
}
