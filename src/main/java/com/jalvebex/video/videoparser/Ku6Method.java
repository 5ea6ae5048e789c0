/*
 * Turns a video id into a VideoInfos by requesting a JSON player descriptor over HTTP and
 * reshaping its data object. getVideoInfos builds the request URL and gets the text through
 * fetchPage, which delegates to httpGet. It then reads the title, source list, duration and total
 * size, rejoins the sources with [=] and spreads the size evenly over the segments. Empty replies
 * and JSON errors end in null rather than an exception.
 */
package com.jalvebex.video.videoparser;

import android.util.Log;

import com.jalvebex.video.consts.AndroidUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public  class Ku6Method {
	/**
	 * Inner, not static, so an instance needs an enclosing Ku6Method; toString prints the class
	 * name, [code=N] and the message.
	 */
	public class NbiException extends RuntimeException {
	  private int code;
	  public int getCode() {
		return code;
	}

	public NbiException() {
		super();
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
	};
	private static boolean enabled = true;
	private static final Properties config = loadProperties("nbi.config");
	
	public VideoInfos getVideoInfos(String vid){
		if(vid != null){
			String url = String.format(
		              "http://v.ku6.com/fetch.htm?t=getVideo4Player&vid=%s",vid);
			// httpGet gives an empty string, not null, on a non-200 status or an I/O failure; that
			// text fails JSON parsing below, so the method still returns null.
			String buffer=fetchPage(url);
			if(buffer == null){
				return null;
			}
			
			try{
				VideoInfos videoInfos = null;
				JSONObject jsonObject = new JSONObject(buffer);
				if(jsonObject != null){
					JSONObject jobs = jsonObject.getJSONObject("data");
					String title = toUtf8(jobs.getString("t"));
					String f = toUtf8(jobs.getString("f"));
					// e.g. a,b becomes a[=]b, matching the [=] separator the other parsers use in
					// their URL lists.
					f=f.replaceAll(",", "[=]");
					String vtime = toUtf8(jobs.getString("vtime"));
					// Keeps what follows the first comma, e.g. 12,345 gives 345; with no comma
					// indexOf is -1 and the whole string is kept.
					String duration = vtime.substring(vtime.indexOf(",")+1);
					// Even an empty f splits into one element, so the division below never has a
					// zero divisor.
					String[] sChildSource = f.split("\\[=\\]");

					String size=toUtf8(jobs.getString("videosize"));
					String vlenght = "";
					try {
						// e.g. a size of 9000 over three segments gives each a third; any parse
						// failure falls back to 1000 per segment.
						vlenght = String.valueOf(AndroidUtil.parseNumber(size)/sChildSource.length);
					} catch (Exception e) {
						e.printStackTrace();
						vlenght = "1000";
					}

					String dur="";
					// Repeats the per-segment value once per segment, comma-joined without a
					// trailing comma, e.g. v,v,v for three segments.
					for(int i=0; i<sChildSource.length; i++){
						String d;
						if(i+1 == sChildSource.length){
							d = vlenght;
						}
						else{
							d = vlenght+ ",";
						}
						dur=dur+d;
					}
					
					videoInfos = new VideoInfos();
					videoInfos.setUrl(f);
					videoInfos.setPageUrl(url);
					videoInfos.setDuration(duration);
					videoInfos.setSize(dur);
					videoInfos.setTitle(title);
					
					return videoInfos;
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}

		return null;
	}
	//转换网页分析出来的信息的编码
	public String toUtf8(String s)
	{
		byte[] tmpByte = null;
		String value = null;
		
		try 
		{
			// Encoding then decoding with UTF-8 returns the same characters for well-formed input;
			// a null s throws NullPointerException.
			tmpByte = s.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();	
		}

		try 
		{
			value = new String(tmpByte,"UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}	
		
		return value;
	}
	//从服务器获取视频信息
	  protected  String fetchPage(String url) {
		  return httpGet(url);
	  }
	  /**
	   * Returns the body only on status 200; other statuses and caught protocol or I/O errors give
	   * an empty string, and null comes back only when execute returns no response.
	   */
	  public String httpGet(String url)
	  {
			String content = "";
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			try {
				HttpResponse response = httpClient.execute(request);
				
				if(response == null){
					return null;
				}
				Log.v("test", "request ----getStatusCode-----" + response.getStatusLine().getStatusCode());
				if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
					
					Log.v("test", "request ok------");
					content = EntityUtils.toString(response.getEntity());
					Log.v("test", "request ok----content-----" + content);
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Each call builds its own client, so shutting its connection manager here frees
				// its connections on every path, the early null return included.
				httpClient.getConnectionManager().shutdown();
			}
			return content;
	  }
	/**
	 * Yields an empty Properties when the resource is absent; once the stream is opened it is
	 * closed whatever load does.
	 */
	public static Properties loadProperties(String name) {
	      Properties props = new Properties();
	      ClassLoader cl = Ku6Method.class.getClassLoader();
	      InputStream is = cl.getResourceAsStream(name);
	      if (is != null) {
	          try {
	              props.load(is);
	          } catch(NbiException e) {
	          } catch (IOException e) {
	              e.printStackTrace();
	          } finally {
	              try {
	                  is.close();
	              } catch (IOException e) {
	                  e.printStackTrace();
	              }
	          }
	      }
	      return props;
	  }
}
