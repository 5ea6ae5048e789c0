/*
 * Keeps the local list of captured pictures, backed by DBManager_Shot, and uploads a set of them
 * to the SNS server as one signed shot. A new upload first asks shot/new.htm for a shot id, then
 * sends each file through shot/upload.htm in the order the server names by nextindex, until the
 * server answers -1. A reshare skips the first step and asks shot/query.htm where to resume.
 * Progress is kept in a share table keyed by shot id and announced through MsgManager messages,
 * while the worker threads share the manager's uploading flag and resharedIds list. It also builds
 * 320x240 JPEG thumbnails.
 */
package com.jalvebex.video.shot;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.ClientHttpRequest;
import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ShotManager
{
	/**
	 * getStorageState checks that this folder exists and creates it when it does not.
	 */
	public static final String captureDir = KasGlobalDef.appDir + "capture/";
	/**
	 * createThumbnail writes its scratch output here, named by the current time in milliseconds.
	 */
	public static final String tempDir = KasGlobalDef.appDir + ".giftmp/";
	
	/**
	 * Created lazily by getInstance and dropped by release, after which the next getInstance
	 * builds a fresh one from the database.
	 */
	private static ShotManager instance = null;
	/**
	 * Cached result of getShots(1); the constructor and reloadShots replace a null result with an
	 * empty list.
	 */
	private ArrayList<ShotInfo> shots = null;
	/**
	 * Set by uploadShots and cleared by its watcher thread once the shot id exists or the wait
	 * runs out; getStorageState reads it to report state 4.
	 */
	private volatile boolean uploading = false;
	/**
	 * Ids of shots with a reshare running, so one shot is not reshared twice at once; created on
	 * first use and touched only while holding this object's monitor.
	 */
	private ArrayList<String> resharedIds = null;
	
	public ShotManager()
	{
		// A null from the database becomes an empty list, so addShot and getStorageState can use
		// size() without a null test.
		shots = DBManager_Shot.getInstance().getShots(1);
		if (shots == null)
		{
			shots = new ArrayList<ShotInfo>();
		}
	}
	
	public static ShotManager getInstance()
	{
		if (instance == null)
		{
			instance = new ShotManager();
		}
		return instance;
	}
	
	public static void release()
	{
		if (instance != null)
		{
			// Both lists are emptied and set to null before the instance is dropped.
			instance.clearAll();
			instance = null;
		}
	}
	
	private void clearAll()
	{
		if (shots != null)
		{
			shots.clear();
			shots = null;
		}
		if (resharedIds != null)
		{
			resharedIds.clear();
			resharedIds = null;
		}
	}
	
	public ArrayList<ShotInfo> queryShots(String tableName)
	{
		// Reads straight from the database and bypasses the cached shots list.
		return DBManager_Shot.getInstance().getShotsFromTable(tableName);
	}
	
	public ArrayList<ShotInfo> getShots()
	{
		return shots;
	}
	
	public void reloadShots()
	{
		// Replaces the list rather than refilling it, so a list obtained earlier from getShots
		// keeps its old contents.
		shots = DBManager_Shot.getInstance().getShots(1);
		if (shots == null)
		{
			shots = new ArrayList<ShotInfo>();
		}
	}
	
	/**
	 * Returns 2 when the cached list has reached Integer.MAX_VALUE entries, 3 when the capture
	 * folder cannot be created, 5 when the free-space check fails, 4 while an upload is starting,
	 * and 0 otherwise.
	 */
	public int getStorageState()
	{
		int state = 0;
		if (shots != null && shots.size() >= Integer.MAX_VALUE)
		{
			state = 2;
		}
		else
		{
			File f = new File(captureDir);
			if (!f.exists())
			{
				f.mkdirs();
			}
			if (!f.exists())
			{
				state = 3;
			}
			else if (KasUtil.getFreeSpace(captureDir, 10L * 1000L * 1000L) <= 0)
			{
				state = 5;
			}
			else if (uploading)
			{
				state = 4;
			}
			else
			{
				state = 0;
			}
		}
		return state;
	}
	
	/**
	 * Appends to the cache and saves through DBManager_Shot; a null info, or a cache already
	 * cleared by release, is ignored.
	 */
	public void addShot(ShotInfo info)
	{
		if (info != null)
		{
			KasLog.debug("ShotManager", "addCapture : " + info.filePath);
			if (shots != null)
			{
				if (shots.size() < Integer.MAX_VALUE)
				{
					// Indexes are 1-based: the first shot added to an empty list gets 1, the third
					// gets 3.
					info.shotIndex = shots.size() + 1;
					shots.add(info);
					DBManager_Shot.getInstance().saveShot(info);
				}
				else
				{
					KasLog.error("ShotManager", "path list size over 2147483647");
				}
			}
		}
	}
	
	public ArrayList<String> getAllShotPaths()
	{
		// The database returns share table names, cast here to a list of strings.
		return (ArrayList<String>) DBManager_Shot.getInstance().getShareTableNames();
	}
	
	/**
	 * Deletes only from the database; the cached list keeps the entry until reloadShots rereads
	 * it.
	 */
	public void removeShot(ShotInfo info)
	{
		if (info != null)
		{
			DBManager_Shot.getInstance().deleteShot(info);
		}
	}
	
	/**
	 * A second call while uploading is set only logs and returns; otherwise it sends
	 * TYPE_UPLOAD_START and hands the work to a watcher thread.
	 */
	public synchronized void uploadShots(final String title, final String description, final ArrayList<ShotInfo> shots)
	{
		if (uploading)
		{
			KasLog.error("ShotManager", "waiting previous share!");
		}
		else
		{
			uploading = true;
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPLOAD_START, 0, 0, null));
			
			// The watcher starts UploadThread and waits for the shot id: 500 ms, then up to 49
			// polls of 100 ms each, about 5.4 seconds at most.
			Thread thread = new Thread()
			{
				public void run()
				{
					UploadThread thread = new UploadThread(shots, title, description);
					thread.start();
					if (!thread.isShotCreated())
					{
						// 等待500ms，判断是否已经new成功
						uploading = true;
						try
						{
							Thread.sleep(500);
						}
						catch (InterruptedException e)
						{
							e.printStackTrace();
						}
						// count starts at 1 and the loop stops before 50, so it sleeps at most 49
						// times.
						int count = 1;
						while (!thread.isShotCreated() && count < 50)
						{
							try
							{
								Thread.sleep(100);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							count++;
						}
					}
					// Cleared whether or not the id was created, so the flag covers only the id
					// request and not the per-file uploads that follow.
					uploading = false;
				}
			};
			thread.start();
		}
	}
	
	/**
	 * The first shot's shotId is the key, so the list must already belong to a shot created on the
	 * server; an empty list or a missing id returns at once.
	 */
	public synchronized void reshareShots(ArrayList<ShotInfo> shots)
	{
		if (shots == null || shots.size() == 0)
		{
			return;
		}
		
		ShotInfo info = shots.get(0);
		if (info == null || info.shotId == null)
		{
			return;
		}
		if (resharedIds == null)
		{
			resharedIds = new ArrayList<String>();
		}
		if (resharedIds.contains(info.shotId))
		{
			KasLog.error("ShotManager", "already reshare this id : " + info.shotId);
			return;
		}
		
		// ReUploadThread removes this id when its loop ends, which allows a later reshare of the
		// same shot.
		resharedIds.add(info.shotId);
		ReUploadThread thread = new ReUploadThread(shots);
		thread.start();
	}
	
	/**
	 * Asks the server for a new shot id for count pictures and returns its id and first upload
	 * index, or null on a network failure, a non-200 status, a nonzero rc or an unreadable reply.
	 */
	private newinfo requestShotId(String title, String description, int count)
	{
		newinfo info = null;
		KasLog.info("ShotManager", "getShotID() <-----");
		List<NameValuePair> postNames = new ArrayList<NameValuePair>();
		List<NameValuePair> signList = new ArrayList<NameValuePair>();
		String path = SNSManager.getInstance().keyword + "shot/new.htm?";
		
		if (title != null && title.length() > 0)
		{
			// Strips control characters 0x00-0x08, 0x0B-0x0C and 0x0E-0x1F, keeping tab, line feed
			// and carriage return.
			String strTitle = title.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
			postNames.add(new BasicNameValuePair("shottitle", strTitle));
			String temp = strTitle;
			try
			{
				temp = URLEncoder.encode(strTitle, "UTF-8");
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				temp = null;
			}
			// The request carries the cleaned title, while the signature list carries its
			// URL-encoded form; the description below follows the same rule.
			signList.add(new BasicNameValuePair("shottitle", temp));
		}
		if (description != null && description.length() > 0)
		{
			String strDesc = description.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");	
			postNames.add(new BasicNameValuePair("shotdesc", strDesc));
			String temp = strDesc;
			try
			{
				temp = URLEncoder.encode(strDesc, "UTF-8");
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				temp = null;
			}
			signList.add(new BasicNameValuePair("shotdesc", temp));
		}
		postNames.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		postNames.add(new BasicNameValuePair("pcount", String.valueOf(count)));
		postNames.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		postNames.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		signList.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		signList.add(new BasicNameValuePair("pcount", String.valueOf(count)));
		signList.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		signList.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		
		// The signature is the MD5 of the secret followed by the joined sign list, and appsig is
		// added only after it is computed, so it never signs itself.
		String temp = "YOUR_APP_SECRET" + KasUtil.joinParams(signList);
		String sig = MD5Digest.hash(temp);
		postNames.add(new BasicNameValuePair("appsig", sig));
		
		// Every parameter, appsig included, goes in the GET query string.
		path += URLEncodedUtils.format(postNames, "UTF-8");
		// Only the part up to and including '?' is logged, which keeps the token and signature out
		// of the log.
		KasLog.info("ShotManager", "URL = " + path.substring(0, path.indexOf('?') + 1));
		HttpGet request = new HttpGet(path);
		
		InputStream inStream = null;
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse httpResponse = client.execute(request);
			// Any status other than 200 leaves inStream null, so the method returns null.
			if (HttpURLConnection.HTTP_OK == httpResponse.getStatusLine().getStatusCode())
			{
				inStream = httpResponse.getEntity().getContent();
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			inStream = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			inStream = null;
		}
		
		if (inStream != null)
		{
			info = parseShotIdResponse(inStream);
			try
			{
				inStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Runs on every path, after the response stream has been read and closed.
		client.getConnectionManager().shutdown();
		KasLog.info("ShotManager", "getShotID() ----->");
		return info;
	}
	
	/**
	 * Reads the whole reply into one string, with line breaks dropped, and parses it as JSON; any
	 * exception is logged and gives null.
	 */
	private newinfo parseShotIdResponse(InputStream datain)
	{
		KasLog.debug("ShotManager", "parseNewResponse() <-----");
		newinfo info = null;
		try
		{
			StringBuilder build = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(datain, "UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				build.append(line );
				line = reader.readLine();
			}
			String json = build.toString();
			
			if (json != null)
			{
				// Removes the U+FEFF byte order mark, which would otherwise stop JSONObject from
				// parsing.
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info("ShotManager", "shot json: " + json);
			
			JSONObject entry = new JSONObject(json);
			int rc = entry.getInt("rc");
			KasLog.debug("ShotManager", "rc="+rc);
			if (0 == rc)
			{
				info = new newinfo();
				if (entry.has("shotid"))
				{
					// A missing key leaves the field at 0; the upload loop then raises a nextIndex
					// of 0 to 1.
					info.shotId = entry.getInt("shotid");
				}
				if (entry.has("nextindex"))
				{
					info.nextIndex = entry.getInt("nextindex");
				}
				KasLog.debug("ShotManager", "shotid=" + info.shotId + "  nextindex=" + info.nextIndex);
			}
		}
		catch (Exception e)
		{
			KasLog.error("ShotManager", "error " + e.toString());
		}
		KasLog.debug("ShotManager", "parseNewResponse() ----->");
		return info;
	}
	
	/**
	 * Sends one picture as a multipart request and returns the server's next index; the default
	 * -10 means no usable reply, and -11 means the file could not be opened.
	 */
	private uploadinfo uploadCapture2(ShotInfo info)
	{
		KasLog.debug("ShotManager", "uploadCapture() <-----");
		uploadinfo upinfo = new uploadinfo();
		if (info != null)
		{
			String path = SNSManager.getInstance().keyword + "shot/upload.htm?";
			InputStream datain = null;
			URL profileUrl = null;
			ClientHttpRequest httpRequestGet = null;
			if (httpRequestGet == null)
			{
				try
				{
					profileUrl = new URL(path);
				}
				catch (MalformedURLException e)
				{
					e.printStackTrace();
					profileUrl = null;
				}
				try
				{
					httpRequestGet = new ClientHttpRequest(profileUrl);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					httpRequestGet = null;
				}
			}
			HttpURLConnection connGet = (HttpURLConnection) httpRequestGet.getConnection();
			connGet.setConnectTimeout(20000);
			FileInputStream inputFile = null;
			File file = null;
			boolean isGif = false;
			if (info.filePath != null)
			{
				// Any path containing ".gif" counts as a GIF, which switches album, channel, topic
				// and item fields to their plural names and the suffix to "gif".
				if (info.filePath.contains(".gif"))
				{
					isGif = true;
				}
				file = new File(info.filePath);
				//上传拍摄的图片
				if (file!=null && file.exists())
				{
					try
					{
						inputFile = new FileInputStream(file);
					}
					catch (FileNotFoundException e)
					{
						e.printStackTrace();
						inputFile = null;
					}
				}
				// A missing path or a file that cannot be opened returns -11 before any request is
				// sent.
				if (inputFile == null)
				{
					upinfo.nextIndex = -11;
					return upinfo;
				}
				try
				{
					httpRequestGet.addFileStream("picture", info.filePath, inputFile);
				}catch (IOException e)
				{
					KasLog.error("ShotManager", "InputFile error");
					e.printStackTrace();
				}
			}
			// A TreeMap keeps the keys sorted, which gives signParams a fixed order for the values
			// that also go into the form.
			TreeMap<String, Object> postNames = new TreeMap<String, Object>();
			
			if (info.albumId != null && info.albumId.length() > 0)
			{
				try
				{
					if (isGif)
					{
						httpRequestGet.addField("albumids", info.albumId);
						postNames.put("albumids", info.albumId);
					}
					else
					{
						httpRequestGet.addField("albumid", info.albumId);
						postNames.put("albumid", info.albumId);
					}
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (info.itemType != null && !info.itemType.trim().equals(""))
			{
				try
				{
					httpRequestGet.addField("itemtype", info.itemType);
					postNames.put("itemtype", info.itemType);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (info.mChannelID != null && info.mChannelID.length() > 0)
			{
				try
				{
					if (isGif)
					{
						httpRequestGet.addField("channelids", info.mChannelID);
						postNames.put("channelids", info.mChannelID);
					}
					else
					{
						httpRequestGet.addField("channelid", info.mChannelID);
						postNames.put("channelid", info.mChannelID);
					}
				}	catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (info.topicId != null && info.topicId.length() > 0)
			{
				try
				{
					if (isGif)
					{
						httpRequestGet.addField("topicids", info.topicId);
						postNames.put("topicids", info.topicId);
					}
					else
					{
						httpRequestGet.addField("topicid", info.topicId);
						postNames.put("topicid", info.topicId);
					}
				}	catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			
			try
			{
				httpRequestGet.addField("appkey", "YOUR_APP_KEY");
				postNames.put("appkey", "YOUR_APP_KEY");
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			String filemd5 = null;
			if (file!=null && file.exists())
			{
				try
				{
					filemd5 = MD5Digest.hashFile(file);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				KasLog.debug("ShotManager", "filemd5 = " + filemd5);
				if (filemd5 != null)
				{
					try
					{
						httpRequestGet.addField("filemd5", filemd5);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
					postNames.put("filemd5", filemd5);
				}
				// index is sent only for positions 1 and up, the numbering set by the upload
				// threads.
				if (1 <= info.shotIndex)
				{
					try
					{
						httpRequestGet.addValue("index", info.shotIndex);
						postNames.put("index", info.shotIndex);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				if (info.videoId != null && info.videoId.length() > 0)
				{
					try
					{
						if (isGif)
						{
							httpRequestGet.addField("itemids", info.videoId);
							postNames.put("itemids", info.videoId);
						}
						else
						{
							httpRequestGet.addField("itemid", info.videoId);
							postNames.put("itemid", info.videoId);
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// the share screen keeps the words typed under a picture as its description
				if (info.description != null && info.description.trim().length() > 0)
				{
					String strDesc = info.description.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
					try
					{
						httpRequestGet.addField("picturedesc", strDesc);
						String temp = strDesc;
						try
						{
							temp = URLEncoder.encode(strDesc, "UTF-8");
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
							temp = null;
						}
						// The form field gets the cleaned text, but the signature map gets its
						// URL-encoded form, matching how requestShotId signs text.
						postNames.put("picturedesc", temp);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				// playtime is sent for stills only, and only when playTime is 0 or more.
				if (0 <= info.playTime && !isGif)
				{
					try
					{
						httpRequestGet.addValue("playtime", info.playTime);
						postNames.put("playtime", info.playTime);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				try
				{
					if (isGif)
					{
						httpRequestGet.addField("suffix", "gif");
						postNames.put("suffix", "gif");
					}
					else
					{
						httpRequestGet.addField("suffix", ".jpg");
						postNames.put("suffix", ".jpg");
					}
				}	catch (IOException e)
				{
					e.printStackTrace();
				}
				if (info.shotId != null)
				{
					try
					{
						httpRequestGet.addField("shotid", info.shotId);
						postNames.put("shotid", info.shotId);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				try
				{
					httpRequestGet.addField("token", SNSManager.getInstance().getToken());
					postNames.put("token", SNSManager.getInstance().getToken());
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				
				// Signs every field placed in postNames; appsig itself is added to the form only.
				String sig = MD5Digest.signParams(postNames, "YOUR_APP_SECRET");
				try
				{
					httpRequestGet.addField("appsig", sig);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				try
				{
					// A failed send leaves datain null, so upinfo keeps nextIndex -10 and the
					// caller counts a failed upload.
					datain = httpRequestGet.send();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				if (datain != null)
				{
					upinfo = parseUploadResponse(datain);
					try
					{
						datain.close();
						datain = null;
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				KasLog.debug("ShotManager", "uploadCapture() ----->");
			}
			else
			{
				// Reached only if the file is no longer there at this point; -11 is reported like
				// an unopened file.
				upinfo.nextIndex = -11;
			}
		}
		return upinfo;
	}
	
	/**
	 * Reads the reply like parseShotIdResponse; with rc 0 it takes nextindex and weburl, and in
	 * every other case nextIndex stays -10.
	 */
	private uploadinfo parseUploadResponse(InputStream datain)
	{
		KasLog.debug("ShotManager", "parseNextIndexResponse() <-----");
		uploadinfo upinfo = new uploadinfo();
		try
		{
			StringBuilder build = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(datain, "UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				build.append(line );
				line = reader.readLine();
			}
			String json = build.toString();
			if (json != null)
			{
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info("ShotManager", "shot json: " + json);
			JSONObject entry = new JSONObject(json);
			int rc = entry.getInt("rc");
			KasLog.debug("ShotManager", "rc="+rc);
			if (0 == rc)
			{
				if (entry.has("nextindex"))
				{
					upinfo.nextIndex = entry.getInt("nextindex");
				}
				if (entry.has("weburl"))
				{
					upinfo.webUrl = entry.getString("weburl");
				}
			}
		}catch (Exception e)
		{
			KasLog.error("ShotManager", "error " + e.toString());
		}
		KasLog.debug("ShotManager", "parseNextIndexResponse() -----> nextindex="+upinfo.nextIndex+"  weburl="+upinfo.webUrl);
		return upinfo;
	}
	
	/**
	 * Resumes an upload for a shot that already has a server id, working on copies of the ShotInfo
	 * objects.
	 */
	private class ReUploadThread extends Thread
	{
		private boolean aborted = false;
		private ArrayList<ShotInfo> shots = null;
		private int queryRetries = 0;
		private int uploadRetries = 0;
		private String shotId = null;
		private int nextIndex = 0;
		private boolean queried = false;
		private boolean completed = false;
		
		public ReUploadThread(ArrayList<ShotInfo> shots)
		{
			this.shots = new ArrayList<ShotInfo>();
			if (shots != null)
			{
				for (ShotInfo info : shots)
				{
					this.shots.add(new ShotInfo(info));
				}
			}
			// reshareShots has already made sure the list is not empty and that its first shotId
			// is set.
			shotId= this.shots.get(0).shotId;
		}
		
		@Override
		public void run()
		{
			if (shotId == null || shotId.length() == 0 || shots == null || shots.size() == 0)
			{
				return;
			}
			DBManager_Shot dbShot = DBManager_Shot.getInstance();
			// Stops on completion, on an index outside the list, after 3 failed queries, or after
			// 3 upload failures in a row.
			while (completed == false
					&& !aborted
					&& queryRetries < 3
					&& uploadRetries < 3)
			{
				if (!queried)
				{
					int index = queryNextIndex(shotId);
					// -10 means the query failed; -1 means the server already holds every picture
					// of this shot.
					if (index != -10)
					{
						// query成功
						if (index == -1)
						{
							completed = true;
							KasLog.error("ShotManager", "query, but found already completed");
							break;
						}
						nextIndex = index;
						// A query answer of 0 is raised to 1, since indexes are 1-based.
						nextIndex = Math.max(nextIndex, 1);
						// Every copy is reset to state 0 and renumbered 1..n before the share
						// table is saved.
						for (int i = 0; i < shots.size(); i++)
						{
							ShotInfo info = shots.get(i);
							info.state = 0;
							info.shotIndex = i + 1;
							shots.set(i, info);
						}
						dbShot.saveShareShots(shots);
						queried = true;
					}
					else
					{
						// query失败
						queried = false;
						queryRetries++;
						KasLog.error("ShotManager", "query error, retry : " + queryRetries);
					}
				}
				if (queried)
				{
					ShotInfo info = null;
					// An index past the end aborts the loop; with 3 pictures, an index of 4
					// aborts.
					if (nextIndex > 0 && nextIndex <= shots.size())
					{
						info = shots.get(nextIndex - 1);
					}
					if (info != null)
					{
						// -1 finishes and deletes the share table; -10 or -11 marks state 2 and
						// counts a retry; any other value marks state 3 and becomes the next
						// 1-based index.
						int index = uploadCapture2(info).nextIndex;
						if (index == -1)
						{
							KasLog.debug("ShotManager", "upload finished!");
							completed = true;
							info.state = 3;
							dbShot.deleteShareTable(shotId);
						}
						else if (index == -10 || index == -11)
						{
							// 上传失败
							info.state = 2;
							dbShot.updateShareShot(info);
							uploadRetries++;
							KasLog.error("ShotManager", "index : " + nextIndex + ", upload error, retry : " + uploadRetries);
						}
						else
						{
							// 上传成功
							info.state = 3;
							dbShot.updateShareShot(info);
							nextIndex = index;
							// Reset on success, so only failures in a row end the loop.
							uploadRetries = 0;
						}
					}
					else
					{
						aborted = true;
						break;
					}
				}
			}
			// Locks the same monitor as reshareShots, so the removal cannot interleave with its
			// contains and add.
			synchronized (ShotManager.this)
			{
				if (ShotManager.this.resharedIds != null && ShotManager.this.resharedIds.contains(shotId))
				{
					ShotManager.this.resharedIds.remove(shotId);
				}
			}
		}
	}
	
	/**
	 * Runs a full upload: requests a shot id, stamps it and 1-based indexes on copies of the
	 * shots, and uploads them one by one as the server directs.
	 */
	private class UploadThread extends Thread
	{
		private boolean aborted = false;
		private ArrayList<ShotInfo> shots = null;
		private String title = null;
		private String description = null;
		private int createRetries = 0;
		private int uploadRetries = 0;
		private String shotId = null;
		private int nextIndex = 0;
		private boolean created = false;
		private boolean completed = false;
		
		public UploadThread(ArrayList<ShotInfo> shots, String title, String desc)
		{
			this.shots = new ArrayList<ShotInfo>();
			if (shots != null)
			{
				for (ShotInfo info : shots)
				{
					this.shots.add(new ShotInfo(info));
				}
			}
			this.title = title;
			this.description = desc;
		}
		
		/**
		 * Polled by the watcher thread in uploadShots to decide when to clear uploading.
		 */
		public boolean isShotCreated()
		{
			return created;
		}
		
		@Override
		public void run()
		{
			if (shots == null || shots.size() == 0)
			{
				return;
			}
			DBManager_Shot dbShot = DBManager_Shot.getInstance();
			while (completed == false
					&& !aborted
					&& createRetries < 3
					&& uploadRetries < 3)
			{
				// The id is requested only while none is held, so upload retries reuse the same
				// shot id.
				if (shotId == null)
				{
					newinfo obj = requestShotId(title, description, shots.size());
					if (obj != null)
					{
						// new成功
						shotId = String.valueOf(obj.shotId);
						// Example: three pictures and a reply with nextindex 1 upload picture 1,
						// then picture 2 when the server answers 2, then 3, and finish when it
						// answers -1.
						nextIndex = obj.nextIndex;
						nextIndex = Math.max(nextIndex, 1);
						for (int i = 0; i < shots.size(); i++)
						{
							ShotInfo info = shots.get(i);
							info.state = 0;
							info.shotId = shotId;
							info.shotIndex = i + 1;
							shots.set(i, info);
						}
						dbShot.saveShareShots(shots);
					}
				}
				if (shotId != null)
				{
					// new成功
					created = true;
					ShotInfo info = null;
					if (nextIndex > 0 && nextIndex <= shots.size())
					{
						info = shots.get(nextIndex - 1);
					}
					if (info != null)
					{
						uploadinfo uoobj = uploadCapture2(info);
						int index = uoobj.nextIndex;
						if (index == -1)
						{
							KasLog.debug("ShotManager", "upload finished!");
							completed = true;
							info.state = 3;
							dbShot.deleteShareTable(shotId);
							
							// Final progress reports all pictures done, before
							// TYPE_UPLOAD_COMPLETE carries the copied shots and the weburl of the
							// last reply.
							MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPLOAD_PROGRESS, shots.size(), shots.size(), null));
							
							completeinfo cinfo = new completeinfo();
							cinfo.shots = shots;
							cinfo.webUrl = uoobj.webUrl;
							if(KasConfigManager.getInstance().optionMap==null)
							{
								KasConfigManager.getInstance().optionMap = new HashMap<String, Boolean>();
							}							
							// Sets option "4" in KasConfigManager.optionMap, creating the map if
							// it is null.
							KasConfigManager.getInstance().optionMap.put("4", true);
							MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPLOAD_COMPLETE, 0, 0, cinfo));
						}
						else if (index == -10 || index == -11)
						{
							// 上传失败
							info.state = 2;
							dbShot.updateShareShot(info);
							uploadRetries++;
							KasLog.error("ShotManager", "index : " + nextIndex + ", upload error, retry : " + uploadRetries);
						}
						else
						{
							// 上传成功
							MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPLOAD_PROGRESS, nextIndex, shots.size(), null));
							
							info.state = 3;
							dbShot.updateShareShot(info);
							nextIndex = index;
							uploadRetries = 0;
						}
					}
					else
					{
						aborted = true;
						// With aborted set, the loop condition fails and control goes straight to
						// the failure message.
						continue;
					}
				}
				else
				{
					// new失败
					created = false;
					createRetries++;
					KasLog.error("ShotManager", "new error, retry : " + createRetries);
				}
			}
			// Any exit without completion sends TYPE_UPLOAD_COMPLETE with 1001 as its second value
			// and no payload.
			if (!completed)
			{
				// 上传失败
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPLOAD_COMPLETE, 0, 1001, null));
			}
		}
	}
	
	/**
	 * Asks the server which index of an existing shot to upload next; returns -10 on a network
	 * failure or non-200 status, and otherwise the nextIndex parsed from the reply.
	 */
	private int queryNextIndex(String shotId)
	{
		KasLog.info("ShotManager", "getNextIndex() <-----");
		List<NameValuePair> postNames = new ArrayList<NameValuePair>();
		String path = SNSManager.getInstance().keyword + "shot/query.htm?";
		
		postNames.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		postNames.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		postNames.add(new BasicNameValuePair("shotid", shotId));
		postNames.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		
		// Same signing scheme as requestShotId, over appkey, token, shotid and apksource in that
		// order.
		String temp = "YOUR_APP_SECRET" + KasUtil.joinParams(postNames);
		String sig = MD5Digest.hash(temp);
		postNames.add(new BasicNameValuePair("appsig", sig));
		
		path += URLEncodedUtils.format(postNames, "UTF-8");
		KasLog.info("ShotManager", "URL = " + path.substring(0, path.indexOf('?') + 1));
		HttpGet request = new HttpGet(path);
		
		InputStream inStream = null;
		HttpClient client = new DefaultHttpClient();
		try
		{
			HttpResponse httpResponse = client.execute(request);
			if (HttpURLConnection.HTTP_OK == httpResponse.getStatusLine().getStatusCode())
			{
				inStream = httpResponse.getEntity().getContent();
			}
		}
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
			inStream = null;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			inStream = null;
		}
		
		// -10 is the failure value that ReUploadThread checks for.
		int index = -10;
		if (inStream != null)
		{
			uploadinfo info = parseUploadResponse(inStream);
			index = info.nextIndex;
			try
			{
				inStream.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		client.getConnectionManager().shutdown();
		KasLog.info("ShotManager", "getNextIndex() ----->nextindex=" + index);
		return index;
	}
	
	/**
	 * 创建拍摄图片的缩略图
	 * 缩略图大小为320x240，原图按宽高比缩小后居中绘制
	 * 
	 * @param path
	 *        图片地址
	 * @return 缩略图地址，如果失败，则返回null。
	 */
	public String createThumbnail(String path)
	{
		// 判断参数是否合法
		if (path == null || path.length() == 0)
		{
			return null;
		}
		// 判断图片格式
		if (!path.endsWith(".jpg"))
		{
			// Only paths ending in ".jpg" are accepted; any other file gives null.
			return null;
		}
		// 创建缩略图存放文件夹
		File f = new File(tempDir);
		if (!f.exists())
		{
			f.mkdirs();
		}
		final String photoDir = tempDir + ".nomedia";
		f = new File(photoDir);
		if (!f.exists())
		{
			f.mkdirs();
		}
		// 求图片的缩略比例（2的幂数）
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;// 只加载图片边框
		BitmapFactory.decodeFile(path, opts);
		// With inJustDecodeBounds set, only the size is read and no pixels are loaded.
		int width = opts.outWidth;
		int height = opts.outHeight;
		final int maxHeight = 480;
		final int maxWidth = 640;
		int h = height;
		opts.inSampleSize = 1;
		// Doubles the sample size until the decoded image fits 640x480: a 2592x1944 picture gives
		// 1296, then 648, then 324 wide, so inSampleSize ends at 8.
		while (width / opts.inSampleSize > maxWidth || h / opts.inSampleSize > maxHeight)
		{
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		// 创建图片文件
		String photo = tempDir + System.currentTimeMillis() + ".jpg";
		// A picture already 320x240 is copied as it is, without decoding.
		if (width == 320 && height == 240)
		{// 大小一样
			KasUtil.copyFile(path, photo);
		}
		else
		{
			Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
			if (bitmap == null)
			{
				return null;
			}
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();
			// The longer side is scaled to the box: a 324x243 decode gets scale 320/324 and
			// becomes 320x240, while a 243x324 decode gets 240/324 and becomes 180x240.
			if (srcWidth > 320 || srcHeight > 240)
			{// 计算缩略图的大小
				float scale = 1.0f;
				if (srcWidth > srcHeight)
				{
					scale = 320f / srcWidth;
				}
				else
				{
					scale = 240f / srcHeight;
				}
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				
				Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
				bitmap.recycle();
				bitmap = temp;
				srcWidth = bitmap.getWidth();
				srcHeight = bitmap.getHeight();
			}
			Bitmap bmThumb = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmThumb);
			Paint paint = new Paint();
			// Centers the image on the 320x240 canvas; the 180x240 example is drawn at x =
			// (320-180)/2 = 70, y = 0.
			canvas.drawBitmap(bitmap, (320-srcWidth)/2, (240-srcHeight)/2, paint);
			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
			bitmap.recycle();
			
			// On a failed save the bitmap is still recycled and null is returned; only a saved
			// file's path is returned.
			if (!KasUtil.saveBitmap(bmThumb, photo))
			{// 保存失败
				bmThumb.recycle();
				return null;
			}
			bmThumb.recycle();
		}
		
		return photo;
	}
	
	/**
	 * Result of requestShotId; both fields stay 0 when the reply lacks them.
	 */
	private class newinfo
	{
		public int shotId;
		public int nextIndex;
	}
	
	/**
	 * Result of one upload or query; the constructor sets nextIndex to -10, the failure value the
	 * upload loops check for.
	 */
	private class uploadinfo
	{
		public int nextIndex;
		public String webUrl;
		
		public uploadinfo()
		{
			nextIndex = -10;
			webUrl = null;
		}
	}
	
	/**
	 * Payload of TYPE_UPLOAD_COMPLETE, holding the copied shots and the web address from the last
	 * upload reply.
	 */
	public static class completeinfo
	{
		public ArrayList<ShotInfo> shots;
		public String webUrl;
		
		public completeinfo()
		{
			shots = null;
			webUrl = null;
		}
	}
}
