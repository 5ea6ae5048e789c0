package com.jalvebex.video.webdownload;

/**
 * 
 * WebDownload config
 * 
 */
public class WebDownloadConstants
{
}
