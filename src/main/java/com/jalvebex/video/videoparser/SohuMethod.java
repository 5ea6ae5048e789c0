/*
 * Turns a video id into a VideoInfos. It fetches a JSON description over HTTP, then makes one more
 * request per clip and builds each playable address from the pipe-separated reply. fetchVideo
 * drives this through sendRequest, which hands off to httpGet. The part field decides whether url,
 * duration and size hold one clip's value or a list for all clips.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SohuMethod {
	/**
	 * Loaded once when the class loads; a missing or unreadable resource gives an empty
	 * Properties, not an error.
	 */
	private static final Properties config = loadProperties("nbi.config");
	private static boolean enabled = true;
	
	// clip to fetch, starting at 1; 0 fetches all clips
	private int part;
	private int source;
	public SohuMethod(int videosource)
	{
		source = videosource;
	}

	
	/**
	 * Throws when the first response is not a JSON object or lacks url, allot or data, since the
	 * org.json get methods fail on absent keys.
	 */
	public VideoInfos fetchVideo(String vid) throws Exception {
		
		Log.d("test","getVideo-----videokey"+vid);
		VideoInfos videoInfo = new VideoInfos();	
		
		Integer sohu_nums = 0;		
		String index = "http://hot.vrs.sohu.com/vrs_flash.action?vid=";
		String tmp = sendRequest(index+vid);
		JSONObject sohu_info = new JSONObject(tmp);
		if( index.equals("http://hot.vrs.sohu.com/vrs_flash.action?vid="))
		{
			Log.d("test","getVideo-----index--02"+index);
			videoInfo.setPageUrl(sohu_info.getString("url"));
			String allot = sohu_info.getString("allot");
			JSONObject data = sohu_info.getJSONObject("data");
			// totalDuration is only a default: a clipsDuration array further down overwrites it.
			if(data.has("totalDuration"))
				videoInfo.setDuration(data.getString("totalDuration"));
			
			//拼接url
			if(data.has("clipsURL"))
			{
				StringBuilder mergeurl =  new StringBuilder();
				JSONArray clipsURL = data.getJSONArray("clipsURL");
				sohu_nums = clipsURL.length();
				if(part == 0)
				{
					if(sohu_nums.intValue() == 1)
					{
						Integer index_url = 1;
					}
					for(int i=0;i<clipsURL.length();i++)
					{
						// Each clip URL has its fixed host replaced by the allot value plus a
						// query prefix, then is requested with the matching su entry and a random
						// t value so repeated requests differ.
						String url = clipsURL.getString(i).replace("data.vod.itc.cn",allot+"/?prot=2&file=");
						JSONArray su_array = data.getJSONArray("su");
						String su = su_array.getString(i);
						
						String sohu_str = sendRequest(url+"&new="+su+"&t="+Math.random());
						// The reply needs at least five '|' fields or indexing throws; field 0 is
						// a prefix and field 3 a key, giving field0 + su without its first
						// character + '?key=' + field3.
						String[] url_str_array = sohu_str.split("\\|");
						url_str_array[4].equals("1");
						// Clips are joined with '[=]', so two clips give 'A[=]B'.
						if(i>0)
							mergeurl.append("[=]");
						mergeurl.append(url_str_array[0]+su.substring(1)+"?key="+url_str_array[3]);					
					}	
				}
				else
				{
					// A part beyond the clip count appends nothing, so url ends up as an empty
					// string rather than null.
					if(part<=sohu_nums)
					{
						Integer url_part = part;
						String url = clipsURL.getString(part-1).replace("data.vod.itc.cn",allot+"/?prot=2&file=");
						JSONArray su_array = data.getJSONArray("su");
						String su = su_array.getString(url_part - 1);
						
						String sohu_str = sendRequest(url+"&new="+su+"&t="+Math.random());
						String[] url_str_array = sohu_str.split("\\|");
						// When field 4 is '1' no address is appended and url stays empty.
						if(url_str_array[4].equals("1"))
							;
						else
						{
							
							mergeurl.append(url_str_array[0]+su.substring(1)+"?key="+url_str_array[3]);					
						}
					}
					else
					{
						Integer part = -1;
					}
				}
				videoInfo.setUrl(mergeurl.toString());
			}
			//时间
			if(data.has("clipsDuration"))
			{
				JSONArray clipsDuration = data.getJSONArray("clipsDuration");
				StringBuilder duration = new StringBuilder();
				// Durations are rounded to whole numbers and comma-joined: [12.4, 7.6] gives
				// '12,8'.
				if(part == 0)
				{
					for(int i=0;i<clipsDuration.length();i++)
					{								
						Double clipsDur = clipsDuration.getDouble(i);
						if(i==0)
							duration.append(Math.round(clipsDur));
						else
							duration.append(","+Math.round(clipsDur));
					}
				}
				else
				{
					// The clip count comes from clipsURL; if that array was absent the count is 0
					// and duration is set to an empty string.
					if(part<=sohu_nums)
					{
					
						Double clipsDur = Double.valueOf(clipsDuration.getDouble(part-1));
						duration.append(Math.round(clipsDur));
					}
				}
				
				videoInfo.setDuration(duration.toString());
			}
			//size 
			if(data.has("clipsBytes"))
			{
				JSONArray clipsBytes = data.getJSONArray("clipsBytes");
				StringBuilder size = new StringBuilder();
				if(part == 0)
				{
					// Sizes are copied as strings and comma-joined in clip order, matching the
					// duration list.
					for(int i=0;i<clipsBytes.length();i++)
					{								
						String clipsSize = clipsBytes.getString(i);
						if(i==0)
							size.append(clipsSize);
						else
							size.append(","+clipsSize);
					}
				}
				else
				{
					if(part <= sohu_nums)
					{						
						size.append(clipsBytes.getString(part-1));
					}
				}	
				videoInfo.setSize(size.toString());
			}
		}
		else
		{
			videoInfo.setPageUrl("http://v.blog.sohu.com/u/vw/"+vid);
			JSONObject data = sohu_info.getJSONObject("data");
			if(data.has("videoLength"))
				videoInfo.setDuration(Long.valueOf(data.getLong("videoLength")).toString());
			if(data.has("flvUrl"))
				videoInfo.setUrl(stripQuery(data.getString("flvUrl")));
		}

		Log.d("test","getVideo-----videoInfo---size"+videoInfo.getSize());
		Log.d("test","getVideo-----videoInfo---duraotion"+videoInfo.getDuration());
		Log.d("test","getVideo-----videoInfo---VideoSourceUR"+videoInfo.getUrl());
		return videoInfo;
	}
	
	
	  public static String stripQuery(String url)
	  {
	    if ((url.contains("?")) && (url.contains("=")))
	    {
	      int idxQuesMark = url.lastIndexOf("?");
	      return url.substring(0, idxQuesMark);
	    }
	    return url;
	  }
	
	/**
	 * fetchVideo makes every network call through this method; being protected, it can be
	 * overridden to supply canned responses.
	 */
	protected String sendRequest(String url) {
		return httpGet(url);
	}
	
	/**
	 * Creates a fresh client for each call and shuts it down afterwards. Returns the body on
	 * status 200, an empty string on any other status or on an I/O or protocol error, and null
	 * only when execute returns no response.
	 */
	public String httpGet(String url) {
		
		String result = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);
		
		try {
			HttpResponse response = httpclient.execute(httpget);
			if(response == null)
			{
				result = null;
			}
			else
			{
				Log.d("test","sohu---request--getStatusCode"+response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == 200)
				{
					result = EntityUtils.toString(response.getEntity());
					Log.d("test","sohu---request--ok----content"+result);
				}
				else
					result = "";
			}
		}catch (ClientProtocolException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * Returns an empty Properties when the resource is missing or fails to load; an opened stream
	 * is always closed, and errors from close are ignored.
	 */
	public static Properties loadProperties(String name) {
		Properties p = new Properties();

		InputStream is = SohuMethod.class.getClassLoader()
				.getResourceAsStream(name);
		if (is != null)
			try {
				p.load(is);
			} catch (IOException localIOException) {
			} finally {
				try {
					is.close();
				} catch (IOException closeException) {
				}
			}
		return p;
	}
	
	
	/**
	 * Its code is always 9000, and toString renders the class name, then '[code=9000] ', then the
	 * message or nothing.
	 */
	public static class NbiException extends RuntimeException {
		private int code = 9000;

		public NbiException() {
		}

		public NbiException(String s) {
			super(s);
		}

		public NbiException(String s, Throwable throwable) {
			super(s, throwable);
		}

		public NbiException(Throwable throwable) {
			super(throwable);
		}

		
		public int getCode() {
		return code;
		}

		public String toString() {
		StringBuilder sb = new StringBuilder();
		String clzName = getClass().getName();
		String msg = getLocalizedMessage();

		sb.append(clzName);
		sb.append("[code=").append(code).append("] ");
		sb.append(msg != null ? msg : "");

		return sb.toString();
		}
	}
	
}
