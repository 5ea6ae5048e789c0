/*
 * Keeps the ad slot list, token, refresh flag and image size, all taken from an XML config that is
 * first read from a local cache file and then refreshed from the server. The constructor parses
 * the cache synchronously and then starts a background task that sends a signed GET request and
 * parses the reply with the same parser. Both paths go through parseConfig, which swaps adMaps as
 * a whole, sets token, rFlag, imageSize and the stored sflag as side effects, and rewrites the
 * cache when rc is "0". release clears the list and cancels a pending fetch.
 */
package com.jalvebex.video.kasAd;

import android.os.AsyncTask;

import org.apache.commons.io.output.ByteArrayOutputStream;
import com.jalvebex.utils.Config;
import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.VideoBox;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdControl
{
	/**
	 * Holds the raw XML of the last parsed reply whose rc was "0"; it is parsed again on every
	 * construction.
	 */
	private static final String adFilePath = KasGlobalDef.iniDir + "ad";
    /**
     * Written by parseConfig on the fetch task's background thread and read through getAdList from
     * other threads, so it is volatile and is replaced whole rather than edited; null until a
     * parse with rc "0".
     */
    private volatile ArrayList<Ad_map> adMaps = null;
    private LoadAdControlTask loadTask = null;
    private String token = null;
    /**
     * Starts at 1 and changes only when a reply has an rflag element; unlike token it is not reset
     * when rc is not "0".
     */
    private int rFlag = 1;
    private String imageSize = null;

    /**
     * One ad slot from an ad element; XmlPullParser returns null for an absent attribute, so a
     * missing sdk, pos or dur leaves null here, not the empty default.
     */
    public static class Ad_map
    {
    	public String sdk = null;
    	public String pos = null;
    	public String duration = null;
    	public Ad_map()
    	{
    		sdk = "";
    		pos = "";
    		duration = "";
    	}
    }
    
	/**
	 * The cached config is applied before the constructor returns, so getAdList may already hold
	 * the previous list while the server refresh runs.
	 */
	public AdControl()
	{
		loadCache();
	}
	
	/**
	 * After this getAdList returns null; the task is cancelled with interruption.
	 */
	public void release()
	{
		if (adMaps != null) {
			adMaps.clear();
			adMaps = null;
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	// 加载缓存
	private void loadCache()
	{
		File file = new File(adFilePath);
		if(file.exists())
		{
			FileInputStream fis;
			try
			{
				fis = new FileInputStream(file);
				parseConfig(fis);
				fis.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				// parseConfig catches XML and read errors itself, so only other runtime failures
				// reach here; the cache is then deleted and the next construction goes straight to
				// the fetch, while a missing file is left alone.
				file.delete();
				e.printStackTrace();
			}
		}
		// The fetch starts whether or not a cache existed or parsed.
		startUpdateTask();
	}
	// 开始获取AD配置
	private void startUpdateTask() 
	{
		// An AsyncTask instance runs only once, so each fetch gets a new task and any previous one
		// is cancelled first.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadAdControlTask();
		KasLog.debug("AdControl", "start to get control update");
		loadTask.execute("");
	}

	// 从服务器获取广告配置
	private void fetchConfig()
	{
		// sflag is reset to "0" before the request, so it stays "0" unless a parsed reply carries
		// an sflag element.
		SharedPreference_Manager.getInstance().setSFlag("0");
		List<BasicNameValuePair> parmsList = new ArrayList<BasicNameValuePair>();
		HttpGet httpGet = null;
		String baseUrl = SNSManager.getInstance().apiUrl;
		String strSign = "";
		String para = "";
		// 添加参数
		parmsList.add(new BasicNameValuePair("method", "advert.getConfig"));
		parmsList.add(new BasicNameValuePair("appKey","LMAdvert"));
		parmsList.add(new BasicNameValuePair("channelId", KasUtil.getChannelId(KasConfigManager.application.getApplicationContext())));
		parmsList.add(new BasicNameValuePair("imei", Config.getDeviceId(KasConfigManager.application.getApplicationContext())));
		parmsList.add(new BasicNameValuePair("mac", Config.getMacAddress2(KasConfigManager.application.getApplicationContext())));
		parmsList.add(new BasicNameValuePair("screenH", String.valueOf(VideoBox.getScreenHeight())));
		parmsList.add(new BasicNameValuePair("screenW", String.valueOf(VideoBox.getScreenWidth())));
		parmsList.add(new BasicNameValuePair("ability", String.valueOf(6)));
		parmsList.add(new BasicNameValuePair("device", Config.getDeviceName()));
		parmsList.add(new BasicNameValuePair("apksource", KasUtil.getChannelId(null)));
		
		// 生成签名：secret+参数的MD5值
		para = KasUtil.buildParamString(parmsList);
		// The signature is the MD5 of a fixed secret followed by the unencoded parameter string of
		// every parameter added above; appSig is appended after this and is not part of what is
		// signed.
		strSign = MD5Digest.hash("YOUR_APP_SECRET" + para);
		// 将签名添加到参数列表
		BasicNameValuePair nameSign = new BasicNameValuePair("appSig", strSign);
		parmsList.add(nameSign);
		KasLog.info("AdControl", "URL = " + baseUrl + para + "&appSig=" + strSign);
		// The request URL is apiUrl followed by the URL-encoded form of the same list, now ending
		// with appSig.
		para = URLEncodedUtils.format(parmsList, "UTF-8");
		para = baseUrl + para;
		httpGet = new HttpGet(para);
		httpGet.addHeader("Accept-Encoding", "gzip");
		
		// 设置Socket超时时间
		BasicHttpParams httpParams = new BasicHttpParams();
		// Read timeout 20 s, connect timeout 10 s, socket buffer 16384 bytes; a timeout ends up in
		// the IOException catch and leaves the current config as it was.
		HttpConnectionParams.setSoTimeout(httpParams, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192*2);
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		 
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		InputStream inputStream = null;
		
		
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			 
			// Any other status is ignored, keeping the earlier list, token and flags.
			if (httpResponse.getStatusLine().getStatusCode() == 200)
			{
				inputStream = KasUtil.getResponseStream(httpResponse, httpResponse.getEntity().getContent());
				if(inputStream != null)
				{
					parseConfig(inputStream);
					inputStream.close();
				}
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Returns false only for a null stream; any stream that is read yields true even when the XML
	 * is malformed, so the result does not say whether anything was applied.
	 */
	private boolean parseConfig(InputStream inputStream)
    {
    	boolean bRet = true;
        if(inputStream == null)
        {
        	bRet = false;  
        }
        else
        {	
	    	XmlPullParser pullParser;
			try
			{
				pullParser = XmlPullParserFactory.newInstance().newPullParser();
			
		    	InputStream temInput = inputStream;
				
		    	String ad_result = null;
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// The whole body is copied into memory first because the raw text is needed both
				// for parsing and for the cache; a read error stops the copy and what was read so
				// far is parsed.
				for (;;) 
				{
				    int i;
					try
					{
						i = temInput.read();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
						break;
					}
				    if (i==-1)
				    	break;
				    os.write(i);
				}
				// Decodes with the platform default charset.
				ad_result = os.toString();

		        KasLog.debug("AdControl", "ad config=" + ad_result);
		        
		       //设置输入
		    	pullParser.setInput(new StringReader(ad_result));
		        
		        int event = pullParser.getEventType();
		        String rc = null;
		        String flag = null;
		        Ad_map map = null;
		        ArrayList<Ad_map> newMaps = null;
		        while (event != XmlPullParser.END_DOCUMENT) 
		        {
		                String tagname = pullParser.getName();
		                switch (event) 
		                {
		                case XmlPullParser.START_TAG:
		                	if (tagname.equals("response")) 
		        	        {
		        	        	rc = pullParser.getAttributeValue(null, "rc");
		        	        	KasLog.debug("AdControl", "ad RC = " + rc);
		        	        	// Only rc "0" creates newMaps, and ads are collected only after
		        	        	// it, so ads under any other rc are discarded.
		        	        	if(rc.equals("0"))
		        	        	{
		        	        		newMaps = new ArrayList<Ad_map>();
		        	        	}
		                	} 
		                	else if (tagname.equals("ad")) 
		                	{
		                		map = new Ad_map();
		                		map.sdk = pullParser.getAttributeValue(null, "sdk");
		                		map.pos = pullParser.getAttributeValue(null, "pos");
		                		map.duration = pullParser.getAttributeValue(null, "dur");
		                		KasLog.debug("AdControl", "sdk=" + map.sdk + "  pos=" + map.pos + "  dur=" + map.duration);
		                	} 
		                	else if (tagname.equals("token")) 
		                	{
		                		// token, rFlag, imageSize and sflag are applied as soon as each
		                		// element is met, whatever rc is.
		                		token = pullParser.nextText();
		                		KasLog.debug("AdControl", "get token = " + token);
		                	}
		                	else if (tagname.equals("rflag")) 
		                	{
		                		rFlag = KasUtil.toInt(pullParser.nextText());
		                		KasLog.debug("AdControl", "get rflag = " + rFlag);
		                	}
		                	else if (tagname.equals("adssize")) 
		                	{
		                		imageSize = pullParser.nextText();
		                	}
		                	else if (tagname.equals("sflag")) 
		                	{
		                		flag = pullParser.nextText();
		                		SharedPreference_Manager.getInstance().setSFlag(flag);
		                	}
		                	
		                    break;
		                case XmlPullParser.END_TAG:
		                	// Ads are added on the closing tag: <response rc="0"><ad sdk="a"
		                	// pos="1" dur="5"/></response> leaves newMaps with one entry, sdk "a",
		                	// pos "1", duration "5".
		                	if (tagname.equals("ad")) 
		                	{
		                		if (newMaps != null)
		                			newMaps.add(map);
		                	}
		                    break;
		                }
		                event = pullParser.next();
		        }
		        // rc "0" with no ad elements installs an empty list; any other rc keeps the
		        // previous list.
		        if (newMaps != null)
		        	adMaps = newMaps;
		        // On success the raw text is written back to adFilePath, which also happens when
		        // the cache itself is being parsed; otherwise the token is cleared even if this
		        // reply had set it.
		        if(rc != null && rc.equals("0"))
		        	new saveFileThread(ad_result).run();
		        else
		        	token = null;
			}
			catch (XmlPullParserException e1)
			{
				// 配置格式错误时忽略
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
        return bRet;
    }
	
	//缓存广告配置文件
	private void saveCache(String str)
	{
		KasLog.debug("AdControl", "AD str=" + str);
		// The old file is deleted before writing and bytes use the platform default charset, so a
		// failed write can leave no cache file at all.
		byte[] buffer = str.getBytes();
		BufferedOutputStream bos = null; 
		try
		{
			File file = new File(adFilePath);
			if(file.exists())
				file.delete();
			FileOutputStream fs = new FileOutputStream(file);
			bos = new BufferedOutputStream(fs);
			bos.write(buffer);
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bos != null)
			{
				try
				{
					bos.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}	
	
       // 异步任务
    private class LoadAdControlTask extends AsyncTask<Object, Object, Object>
	{
		public LoadAdControlTask() 
		{
			super();
		}

		@Override
		protected Object doInBackground(Object... params) 
		{
			// fetchConfig stores its results in the outer fields from the background thread, which
			// is why onPostExecute has nothing to do.
			fetchConfig();
			return null;
		}
		@Override
		protected void onPostExecute(Object result) 
		{
		}
	}
	
       /**
        * parseConfig calls run() directly rather than start(), so the write completes on the
        * calling thread before parseConfig returns.
        */
       private class saveFileThread extends Thread
	{
       	private String content = null;
		public saveFileThread(String content) 
		{
			super();
			this.content = content;
		}
		@Override
		public void run() 
		{
			saveCache(content);
		}
	}
       
   	/**
   	 * Returns the live list, not a copy; null before any rc "0" parse and after release.
   	 */
   	public ArrayList<Ad_map> getAdList()
   	{
   		return adMaps;
   	}

	/**
	 * null until a token element is parsed, and set back to null whenever a parsed reply's rc is
	 * not "0".
	 */
	public String getToken()
	{
		KasLog.debug("AdControl", "getToken = " + token);
		return token;
	}
	public String getImageSize()
	{
		KasLog.debug("AdControl", "getImageSize = " + imageSize);
		return imageSize;
	}
}
