/*
 * Retries SohuMethod.fetchVideo up to three times for a non-null id until a result with a non-null
 * URL arrives, otherwise returning null; videospec and title are not used.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

public class Sohu
{
	public static String version="1";//版本号
	private int mode = 1;
		
	public VideoInfos getVideoInfos(String videospec, String title,String videoid)
	{
		VideoInfos videoInfos = null;
		Log.d("test", "videoid---" + videoid);
		if(videoid == null){
			return null;
		}
		
		SohuMethod sohuSdk = new SohuMethod(mode);
		int c = 0;
		do {
			try {
				// Any Exception from fetchVideo is logged and the next attempt follows; the outer
				// NbiException handler runs only if that type is not an Exception.
				try {
				videoInfos = sohuSdk.fetchVideo(videoid);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch(SohuMethod.NbiException nbie) {
				if (nbie.getCode() == 1599) {
					if (c == 2) {
						throw nbie;
					}			
				} else {
					throw nbie;
				}
			}
			c++;
		} while((videoInfos == null || (videoInfos != null && videoInfos.getUrl() == null)) && c < 3);
		
		if(videoInfos == null || (videoInfos != null && videoInfos.getUrl() == null))
		{
			return null;
		}
		
		return videoInfos;
	}
}
