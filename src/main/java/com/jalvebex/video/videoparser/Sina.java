/*
 * Wraps SinaMethod.getVideoInfos in a loop of up to three attempts, stopping early once a result
 * with a non-null URL arrives; videospec and title are not used.
 */
package com.jalvebex.video.videoparser;

public class Sina {
	private int retries = 1;
	private static String name="Sina";
	public static String version="1";//版本号
	public class NbiException extends RuntimeException {
	  private int code;
	  public int getCode() {
		return code;
	}

	@Override
	public String toString()
	{
	  StringBuilder result = new StringBuilder();
	  String name = getClass().getName();
	  String message = getLocalizedMessage();

	  result.append(name);
	  result.append("[code=").append(code).append("] ");
	  result.append((message != null) ? message : "");

	  return result.toString();
	}
	  
	}  
	
	public VideoInfos getVideoInfos(String videospec, String title,String videoid)
	{
		SinaMethod sinaSdk = new SinaMethod();
		int c = 0;
		VideoInfos videoInfos = null;
		do {
			try {
				videoInfos = sinaSdk.getVideoInfos(videoid);
			} catch(NbiException nbie) {
				// Code 1599 is swallowed on the first two attempts and rethrown on the third (c ==
				// 2), while other codes propagate at once; this catches Sina's own NbiException
				// type, not SinaMethod's.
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
		if(videoInfos != null && videoInfos.getUrl()!=null){
			return videoInfos;
		}
		return null;
	}
}
