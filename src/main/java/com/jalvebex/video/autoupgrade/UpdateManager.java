/*
 * Checks an update server for a newer build of the running app, downloads it and hands it to the
 * system installer, and also answers static version queries that return a download URI.
 * checkUpdate prepares the download paths and starts a worker thread that reads package info,
 * sends a signed GET request and lets UpdateParse fill the shared resultCode and updateResponse
 * fields; dealWithResponse then reports code 0, 1 or 2 to the listener. updateItem either
 * downloads the apk on another thread, verifies its signature and starts installation, or sends a
 * non-self item to a store app or to MarketDownloadMgr. A static instance, set by createInstance
 * or setInstance, is what the view built by createMarketItemView calls into.
 */
package com.jalvebex.video.autoupgrade;

import com.jalvebex.video.consts.Global;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.R;
import com.jalvebex.video.autoupgrade.UpdateResponse.MarketItem;
import com.jalvebex.video.interfaces.IUpdateListener;
import com.jalvebex.video.utils.KasUtil;
import com.jalvebex.video.webdownload.MarketDownloadMgr;
import com.jalvebex.video.webdownload.WebDownloadUtil;
import com.jalvebex.video.widget.HttpThumbnailView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * Android app auto update manager.
 * This manager will download a xml file from the update server, 
 * which describe the newest version and apk download url.
 * If there is a newest version, download it from the update server and prompt
 * user to begin installation.
 * 
 * The caller should follow the following procedure:
 *    1. Implement IUpdateListener interface
 *    2. Get an instance of this class
 *    3. Call setListener() to config the listener
 *    4. Call isDownloading() to check for duplicate downloads
 *    5. Call checkUpdate() to check newest version
 *    6. Call updateItem() to download and install apk
 */
public class UpdateManager {

	private static UpdateManager instance = null;	//the only instance of this class
	/**
	 * Every request URL begins with this value; setServerHost replaces it and release restores the
	 * default.
	 */
	public static String serverUrl = Global.onServer("http://update.example:8300/osm-common/osmcommon?");	//the server to fetch xml file

	private String packageName = null;    //app package name 
	private String localVersion = null;   //the local app version
	private boolean forceUpdate = false;  //do force update or not
	private String downloadDir = null;	  //the downloaded apk file will be saved here.

	private Activity activity = null;     //the caller's activity object, local apk description information is fetched from it
	private IUpdateListener listener = null;	 //update listener, get call back from this object
	private File apkFile = null;		  //downloaded apk file
	private UpdateResponse updateResponse = null;   //update response described in xml file
	private String resultCode = null;		//server returned code, 0 means succeed, other means fail.
	/**
	 * Set by updateItem just before the download thread starts and again inside downloadFile;
	 * cleared when the download finishes or fails.
	 */
	private boolean downloading = false;		//is downloading apk file
	private Thread checkThread = null;			//thread to fetch netwrok xml file

	/**
	 * Get the only instance of this class.
	 */
	public static UpdateManager getInstance(){
		return instance;
	}

	public static void setInstance(UpdateManager ins){
		instance = ins;
	}

	/**
	 * Only the first call binds an activity; later calls return the existing instance with its
	 * original activity until release clears it.
	 */
	public static UpdateManager createInstance(Activity activity) {
		ULog.debug("UpdateManager","instance()");            
		if (instance==null){
			instance = new UpdateManager();
			instance.activity = activity;
		}else{
			ULog.info("UpdateManager","updateManager!=null");  
		}
		return instance;
	}

	/**
	 * Detaches activity and listener, clears the static instance and restores the default server
	 * address, the last step even when no instance existed.
	 */
	public static void release(){
		ULog.error("UpdateManager","release");  
		if (instance!=null)
		{
			instance.activity = null;
			instance.setListener(null);
			instance = null;
		}else{
			ULog.error("UpdateManager","updateManager==null");  
		}
		serverUrl=Global.onServer("http://update.example:8300/osm-common/osmcommon?");
	}

	/**
	 * set callback listen
	 * @param l
	 */
	public void setListener(IUpdateListener l)
	{

		// Writes to the static instance rather than this object, so after release the call changes
		// nothing.
		if (instance!=null)
		{
			instance.listener = l;
		}
	}

	/*
	 * Fetch package name and local version string through activity definition.
	 */
	private void loadApkInfo() {
		ULog.debug("UpdateManager", "getApkInfo");
		// Assumes activity is non-null; checkUpdate returns early on a null activity before
		// starting the thread that calls this.
		PackageManager pm = activity.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
			packageName = pi.packageName;
			// The integer versionCode, not the version name, becomes app_version; versionCode 42
			// gives the string "42". On NameNotFoundException both fields keep their previous
			// values.
			localVersion =  pi.versionCode +"";
			ULog.debug("UpdateManager", "packageName"+packageName+"localVersion:"+localVersion);
		} catch (NameNotFoundException e) {
			ULog.error("UpdateManager", "NameNotFoundException"+e.toString());
		}
	}

	/**
	 * fetch the xml file from the update server then parse it to UpdateResponse object
	 */
	private void requestNetVersion(String name, String version,String token,boolean isForceupdate) throws RemoteException {
		ULog.debug("UpdateManager", "getNetVersion");
		// On this early return resultCode stays null, so dealWithResponse reports error code 2.
		if(name == "" || name == null || token==null || token == "" || version== "" || version==null){
			ULog.error("UpdateManager", "name"+name+"token"+token+"version"+version);
			return;
		}
		String text = null;

		text="method=common.getUpdateVersionInfo&app_name="+name+"&app_version="+version+
				"&appkey=YOUR_APP_KEY"+"&token="+token+"&sdkVersion="+KasUtil.getSdkVersion(activity)+"&langCode="+KasUtil.getLanguageCode(activity)+"&apkSource="+KasUtil.getApkSource((Context) activity);
		// forceupdate is appended before signing, so it is part of the signed text.
		if(!isForceupdate)
			text += "&forceupdate=0";
		else
			text +="&forceupdate=1";
		// The signature covers only the query parameters, not serverUrl; appsig is appended last
		// and is not itself signed.
		text =serverUrl+text+"&appsig="+UpdateUtil.computeSignature(text);
		ULog.debug("HttpManage",""+text);
		HttpResponse response = UpdateUtil.httpGet(text);

		// A null response leaves resultCode null, which becomes error 2; otherwise parse2 sets
		// resultCode and updateResponse as side effects.
		if(response != null){
			ULog.debug("UpdateManager", "response not null");
			UpdateParse parse = new UpdateParse();
			parse.parse2(response);
			ULog.debug("UpdateManager", "parse responese rc="+resultCode);
		}
	}

	/**
	 * 
	 * @return return null if no latest version found, otherwise, return the newest version APK download URI
	 */
	public static  String queryNetVersion(String name, String version) {
		ULog.debug("UpdateManager", "getNetVersion");
		String downloadUrl = null;
		if(name == "" || name == null ||  version== "" || version==null){
			ULog.error("UpdateManager", "name"+name+"version"+version);
			return null;
		}
		// Unlike requestNetVersion, this request carries no sdkVersion, langCode or forceupdate
		// and passes null to getApkSource, so it needs no activity.
		String requestParam = "method=common.getUpdateVersionInfo&app_name="+name+"&app_version="+version+
				"&appkey=YOUR_APP_KEY"+"&token=YOUR_API_TOKEN"+"&apkSource="+KasUtil.getApkSource(null);
		String fullUrl = serverUrl+requestParam+"&appsig="+UpdateUtil.computeSignature(requestParam);
		ULog.debug("HttpManage",""+fullUrl);
		HttpResponse response = UpdateUtil.httpGet(fullUrl);

		if(response != null){
			ULog.debug("UpdateManager", "response not null");
			HttpEntity entity = response.getEntity();
			try {
				InputStream is = entity.getContent();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "UTF-8");

				int eventType = parser.getEventType();
				String rc = null;
				// Walks the whole document, keeping only the rc attribute of response and the text
				// of uri elements; a later uri overwrites an earlier one.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = parser.getName();	
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (nodeName.equals("response")) {
							// A response tag without rc makes getAttributeValue return null, the
							// toString call then throws, and the catch turns that into a null
							// result.
							rc = parser.getAttributeValue(null, "rc").toString();

						}else if (nodeName.equals("uri")) {
							downloadUrl = parser.nextText();
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}	
				// Any rc other than "0", or none at all, discards the URI, so callers get null
				// both for no update and for a server error.
				if(rc == null || !(rc.equals("0"))){
					downloadUrl = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				// Runs after success and after the catch's return alike, releasing the connection
				// held by the entity.
				consume(entity);
			}
		}
		return downloadUrl;
	}
	
	/**
	 * Same request and parse as queryNetVersion but through getUpdateVersionInfoType for a fixed
	 * app name with osType=1, also reading apk_versionCode.
	 */
	public static  p2pRet queryP2pSoVersion(String version) {
		ULog.debug("UpdateManager", "getP2pSoNetVersion");
		if(version== "" || version==null){
			ULog.error("UpdateManager", "version"+version);
			return null;
		}
		String requestParam = "method=common.getUpdateVersionInfoType&osType=1"+"&app_name=com.jalvebex.p2pso"+"&app_version="+version+
				"&appkey=YOUR_APP_KEY"+"&token=YOUR_API_TOKEN"+"&apkSource="+KasUtil.getApkSource(null);
		String fullUrl = serverUrl+requestParam+"&appsig="+UpdateUtil.computeSignature(requestParam);
		ULog.debug("HttpManage",""+fullUrl);
		HttpResponse response = UpdateUtil.httpGet(fullUrl);
		// Stays null when the GET returns nothing; otherwise filled tag by tag and dropped again
		// if rc is not "0".
		p2pRet ret = null;
		if(response != null){
			ULog.debug("UpdateManager", "response not null");
			HttpEntity entity = response.getEntity();
			ret = new p2pRet();
			try {
				InputStream is = entity.getContent();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "UTF-8");

				int eventType = parser.getEventType();
				String rc = null;
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = parser.getName();	
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (nodeName.equals("response")) {
							rc = parser.getAttributeValue(null, "rc").toString();

						}else if (nodeName.equals("uri")) {
							ret.url = parser.nextText();
						}else if (nodeName.equals("apk_versionCode")) {
							ret.versionCode = parser.nextText();
						}
						
						break;
					default:
						break;
					}
					eventType = parser.next();
				}	
				if(rc == null || !(rc.equals("0"))){
					ret = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			} finally {
				consume(entity);
			}
		}
		
		return ret;
	}
	
	/**
	 * Result of queryP2pSoVersion; a field stays null when its tag is absent from a successful
	 * answer.
	 */
	static public class p2pRet
	{
		public String url;
		public String versionCode;
	}

	/**
	 * download file from uri and save it in the downloadDir
	 * @param uri
	 */
	private boolean downloadFile(String uri) {
		ULog.debug("UpdateManager", "downloadFile");
		downloading = true;
		File tempFile = null;
		InputStream input = null;
		FileOutputStream output = null;
		// Bytes written so far; compared with the Content-Length at the end to decide whether the
		// download is complete.
		int totalSize = 0;
		byte[] buffer = new byte[10*1024];	// length = 10kB
		try
		{
			URL url = new URL(uri);
			URLConnection connection = url.openConnection();
			// getContentLength returns -1 when the server sends no length, and then totalSize can
			// never equal it, so the download ends as failed.
			int length = connection.getContentLength();
			input = connection.getInputStream();
			if(input != null){
				ULog.debug("UpdateManager", "Stream is not null");
			}
			// downloadDir ends with a slash, so this is the directory plus <package>.tmp, the same
			// file checkUpdate deletes before each check.
			tempFile = new File(downloadDir + activity.getPackageName() +".tmp" );
			//Download temp file, will rename the temp file to apk file when download complete.
			output = new FileOutputStream(tempFile);
			int count=0;
			int percent = 0;
			// output is not reassigned inside the loop, so the loop ends through break at end of
			// stream or through an exception.
			while (output!=null) 
			{
				count = input.read(buffer);
				if(count > 0){
					totalSize += count;
					if(activity == null)
					{
						ULog.error("UpdateManager", "activity==null");	
					}
					if (null!=activity&& activity.isFinishing())
					{
						ULog.error("UpdateManager", "activity is finish");	
					}
					// A chunk is written only while the activity exists and is not finishing;
					// otherwise the listener gets onStart2 and the thrown exception leads into the
					// cleanup in the catch.
					if(activity !=null && !(null!=activity && activity.isFinishing()) )
					{
						output.write(buffer, 0, count);
						// Progress fires on the last byte or once the percentage has moved more
						// than 3 points; with length 1000, after 350 bytes percent becomes 35 and
						// the next report needs 39 or more.
						if(listener!=null && length !=0 && (totalSize==length || (totalSize*100)/length - percent > 3)){
							percent = (totalSize*100)/length;
							listener.onProgress(percent);
						}
					}else{
						if(listener!=null){
							listener.onStart2();
						}
						output.close();
						ULog.error("UpdateManager", "download failed: Activity is null or Activity is finished");
						throw new Exception();
					}
				}else {
					break;
				}
			}

			input.close();
			output.close();
			downloading = false;
			ULog.debug("UpdateManager", "-------finish----");
			// download finished. if the actual size is not equal to the content 
			//length in the response, means there is something wrong, do not rename it.
			if(totalSize!=length){
				if(listener!=null){
					listener.onStart2();
				}
				tempFile.delete();
				return false;
			}
		}catch (Exception e)
		{
			// Failure path: closes both streams, signals onStart2 and removes the partial .tmp
			// file so a later attempt starts clean.
			downloading = false;
			try{
				if(input != null) input.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			try{
				if(output != null) output.close();
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
			if(listener!=null){
				listener.onStart2();
				ULog.error("UpdateManager", "listener != null");	
			}
			if(tempFile !=null && tempFile.exists()){
				tempFile.delete();
			}
			e.printStackTrace();
			return false;
		}

		// A complete download still fails if the .tmp file cannot be renamed onto apkFile or
		// apkFile was never set by checkUpdate.
		if (renameDownloadedFile(tempFile))
		{
			return true;
		}else{
			return false;
		}

	}

	/**
	 * File.renameTo reports failure by returning false rather than throwing, so the boolean is
	 * passed straight back.
	 */
	private boolean renameDownloadedFile(File tempFile) {
		if(tempFile!=null && apkFile !=null){
			if(!tempFile.renameTo(apkFile))
				return false;
			else
				return true;
		}else{
			return false;
		}
	}


	/**
	 * install the apk which has been downloaded, this method uses android base intent
	 */
	private boolean installApk() {
		// Nothing to install unless the renamed apk is present on disk.
		if(apkFile == null || (apkFile!=null && !apkFile.exists())){
			return false;
		}
		ULog.debug("UpdateManager", "install....file path:"+apkFile.getPath());
		if(activity != null){
			// The file is deleted and never offered for installation unless hasSameSignature
			// accepts it.
			if(!hasSameSignature(apkFile)){
				ULog.error("UpdateManager", "apk signature does not match installed package");
				apkFile.delete();
				return false;
			}
			// Mode 644 makes the file readable by other processes, such as the installer, and
			// writable only by this app.
			chmodFile("644",apkFile.getPath());
			// A failure to start the installer is only logged; the method still returns true.
			try{
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(apkFile),	"application/vnd.android.package-archive");
				activity.startActivity(intent);
			}catch(Exception e){
				ULog.error("UpdateManager", "file size="+apkFile.length());
			}
			ULog.debug("UpdateManager", "install  over");
			return true;
		}else {
			return false;
		}
	}


	/*
	 * Check that the apk file belongs to this package and is signed with the same certificates.
	 */
	private boolean hasSameSignature(File file) {
		PackageManager pm = activity.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
		// An archive the package manager cannot parse, or one without signatures, is rejected.
		if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			// Both the package name and the whole signature array must match the installed app;
			// Arrays.equals compares element by element, so count and order must agree as well.
			return activity.getPackageName().equals(archive.packageName)
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * @return true if an apk file is being downloaded, otherwise false
	 */
	public boolean isDownloading() {
		return downloading;
	}


	/**
	 * check local package and network version. if update available, notify 
	 * listener with response information
	 */
	public void checkUpdate(boolean isForceUpdate) {
		ULog.debug("UpdateManager", "checkUpdate");
		// Stored in a field because the worker thread reads it later.
		forceUpdate = isForceUpdate;

		// Without a listener there is nobody to report to, so the check is skipped; a missing
		// activity is reported as code 2.
		if(listener == null){
			ULog.error("UpdateManager", "update failed :listener is null");
			return;
		}
		if(activity == null){
			ULog.error("UpdateManager", "update failed :activity is null");
			listener.onUpdateFinished(2, null);
			ULog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
			return;
		}

		downloadDir = KasGlobalDef.storageRoot + "/jalvebex/";
		new File(downloadDir).mkdirs(); // nothing else makes it on a fresh start
		// Leftover .tmp and .apk files from earlier runs are deleted so downloadFile and
		// renameDownloadedFile start from empty paths.
		File tmpFile = new File(downloadDir + activity.getPackageName() +".tmp" );
		if(tmpFile != null && tmpFile.exists()){
			tmpFile.delete();
		}
		apkFile = new File(downloadDir + activity.getPackageName() +".apk" );
		if(apkFile !=null && apkFile.exists()){
			ULog.error("UpdateManager", "file path"+apkFile.getPath());
			apkFile.delete();
		}

		// Clearing the shared result before the thread starts means a skipped or failed request
		// leaves resultCode null and is reported as 2.
		resultCode = null;
		if(updateResponse != null){
			updateResponse.clear();
			updateResponse = null;
		}

		/* check new version from network in another thread */
		checkThread = new Thread(new Runnable() {
			public void run() {
				loadApkInfo();
				if (packageName == null || localVersion == null) 
				{
					ULog.error("UpdateManager", "packageName == null || localVersion == null");
				}else 
				{
					try {
						requestNetVersion(packageName, localVersion,"YOUR_API_TOKEN",forceUpdate);
					} catch (RemoteException e) {
						ULog.error("UpdateManager", "getNetVersion exception");
					}
				}	
				// Runs even when loadApkInfo or the request failed, so such failures also reach
				// the listener, as code 2.
				dealWithResponse();
			}
		});

		// Each call starts a new thread and replaces checkThread, so isChecking and cancelCheck
		// see only the latest one.
		checkThread.start();
	}

	/** Whether a version check is under way. */
	public boolean isChecking(){
		return checkThread != null && checkThread.isAlive();
	}

	/** Downloads and installs the newer version the last check found: updateItem for this app. */
	public void startUpdate(){
		if(updateResponse == null)
			return;
		// A MarketItem named with this app's package makes updateItem take the self-update branch,
		// which uses updateResponse's download URI, so url and the other fields can stay null.
		MarketItem self = updateResponse.new MarketItem();
		self.name = "com.jalvebex.video";
		updateItem(self);
	}

	public void cancelCheck(){
		// With listener cleared, a check still running reaches dealWithResponse with no listener
		// and reports nothing.
		listener = null;
		if(checkThread != null){
			checkThread.interrupt();
			checkThread = null;
		}
	}

	/** Releases the connection that an answer's entity holds. */
	private static void consume(HttpEntity entity){
		if(entity != null){
			try {
				entity.consumeContent();
			} catch (IOException ce) {
				ce.printStackTrace();
			}
		}
	}

	/*
	 * Report the check result to the listener: 0 update available, 1 no update, 2 error.
	 */
	private void dealWithResponse(){
		ULog.debug("UpdateManager", "dealWithResponse");
		// listener is read once into a local so a cancelCheck on another thread between the null
		// check and the call cannot leave it null.
		IUpdateListener l = listener;
		if(l == null){
			ULog.debug("UpdateManager", "listener==null");
			return;
		}
		// parse2 creates updateResponse as soon as it reads rc "0", so a successful answer reports
		// 0 even without a uri; updateItem then stops at the missing download URI.
		if(resultCode != null && "0".equalsIgnoreCase(resultCode)){
			if(updateResponse != null){
				ULog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE, updateResponse);");
				l.onUpdateFinished(0, updateResponse);
			}else{
				l.onUpdateFinished(1, null);
				ULog.debug("UpdateManager", "listener.onResult(ResultType.NO_UPDATE, null);");
			}
		}else{
			l.onUpdateFinished(2, null);
			ULog.debug("UpdateManager", "listener.onResult(ResultType.UPDATE_ERROR, null);");
		}
	}

	private class ResponseTag{}
	/**
	 * Parse the xml file fetched from the update server into updateResponse and resultCode.
	 * The xml file describes the newest version information and the market items.
	 */
	private class UpdateParse{

		/**
		 * Last values read from apk_version, apk_versionCode and apk_updateDesc, stored here even
		 * when updateResponse is null.
		 */
		public String latestVersion = null;
		private String versionCode = null;
		private String description = null;

		public void parse2(HttpResponse response)
		{
			ULog.debug("UpdateManager", "parse()");

			// The market item being built: created on a market start tag and added on its end tag,
			// so description, url and thumbnail tags outside a market element are ignored.
			MarketItem item = null;
			HttpEntity entity = response.getEntity();
			try {
				InputStream is = entity.getContent();
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(is, "UTF-8");

				int eventType = parser.getEventType();
				while (eventType != XmlPullParser.END_DOCUMENT) {
					String nodeName = parser.getName();	
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if (nodeName.equals("response")) {
							// Writes the outer resultCode directly; only rc "0" creates a fresh
							// updateResponse, so for other codes every later setter is skipped.
							resultCode = parser.getAttributeValue(null, "rc").toString();
							if("0".equalsIgnoreCase(resultCode)){
								if(updateResponse != null){
									updateResponse.clear();
									updateResponse = null;
								}
								updateResponse = new UpdateResponse();
							}
						}else if (nodeName.equals("uri")) {
							String downloadURL = parser.nextText();
							if(downloadURL != null && updateResponse !=null){
								updateResponse.setDownloadUri(downloadURL);
								ULog.debug("UpdateManager", "Network downloadURL="+downloadURL);
							}
						}else if (nodeName.equals("apk_version")) {
							latestVersion = parser.nextText();
							if(latestVersion != null && updateResponse !=null){
								updateResponse.setVersion(latestVersion);
							}
						}else if (nodeName.equals("apk_versionCode")) {
							versionCode = parser.nextText();
							if(versionCode != null && updateResponse !=null){
								updateResponse.setVersionCode(versionCode);
							}
						}
						else if (nodeName.equals("apk_updateDesc")) {
							description = parser.nextText();
							if(description != null && updateResponse !=null){
								updateResponse.setChangeLog(description);
							}
						}
						else if (nodeName.equals("notify")) {
							// notify carries its data as attributes rather than text, so nextText
							// is not used here.
							String notifyId = parser.getAttributeValue(null, "notifyid");
							if(notifyId !=null && updateResponse != null){
								updateResponse.setNotifyId(notifyId);
							}
							String level = parser.getAttributeValue(null, "level");
							if(level !=null && updateResponse != null){
								updateResponse.setLevel(level);
							}
						}
						else if (nodeName.equals("message")) {
							String message = parser.nextText();
							if(message !=null && updateResponse != null){
								updateResponse.setMessage(message);
							}
						}
						else if (nodeName.equals("market"))
						{
							if(updateResponse != null){
								item = updateResponse.new MarketItem();
								// A market element without a name attribute throws here, ending
								// the parse with whatever was stored so far.
								String name = parser.getAttributeValue(null, "name").toString();
								item.name = name;
							}
						}
						else if (nodeName.equals("description"))
						{
							if(item != null){
								// This local hides the description field, so the field keeps only
								// the apk_updateDesc text.
								String description = parser.nextText();
								item.description = description;	
							}
						}
						else if (nodeName.equals("url"))
						{
							if(item != null){
								String url = parser.nextText();
								item.url = url;	
							}
						}
						else if (nodeName.equals("thumbnail"))
						{
							if(item != null){
								String thumbnail = parser.nextText();
								item.thumbnail = thumbnail;	
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Items are appended to the response in document order as each market end
						// tag arrives.
						if (nodeName.equals("market") )
						{
							 if( updateResponse != null && item != null)
							{
								 updateResponse.addMarketItem(item);
							} 
						}
						break;
					default:
						break;
					}
					eventType = parser.next();
				}
			}	catch (Exception e) {
				// Errors are only printed; resultCode and updateResponse keep whatever was set
				// before the failure.
				e.printStackTrace();
			} finally {
				consume(entity);
			}
		}

	}

	public static class ResultType
	{
	}

	public static void setDebug(boolean isDebug)
	{
		// Sets the static flag that enables ULog output.
		ULog.enabled = isDebug;
	}

	public class UpdateRequestParameter{}



	/*
	 *chmod file
	 */
	private static void chmodFile(String permission,String path)
	{
		WebDownloadUtil.chmod(permission, path);
	}

	public static void setServerHost(String host)
	{
		String server = null;
		// A null host keeps the current serverUrl; a given host replaces only the host part of the
		// default address.
		if(host != null){
			server =  Global.onServer("http://"+host+"/osm-common/osmcommon?");
			serverUrl = server;
		}
	}
	private boolean isSdcardAvailable() {
		// Media mounted read-only counts as available too.
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}
	
	/**
	 * Try to start downloading or opening an item from market.
	 * If the item is this app, download the update apk from the update server and install it.
	 * Otherwise, if the market application is installed, open the app page in it;
	 * if not, start downloading the market application.
	 */
	public void updateItem(MarketItem item)
	{
		ULog.debug("UpdateManager", "update");            
		// Nothing happens without mounted external storage, not even for items that would only be
		// opened in another app.
		if(!isSdcardAvailable()){
			ULog.error("UpdateManager", "sdcard not available return");
			return;
		}
		if (updateResponse==null || item == null){
			ULog.error("UpdateManager", "mUpdateResponse==null");  
			return;
		}
		String name = item.name;
		String url = item.url;
		// item.name must be non-null; the self-update branch is chosen by this app's package name,
		// the same value startUpdate uses.
		if (name.equals("com.jalvebex.video"))
		{
			ULog.info("UpdateManager", "Try to download update APK from update server");
			if(updateResponse.getDownloadUri() == null){
				ULog.error("UpdateManager", "downloadUri==null");
				return;
			}

			Thread download = new Thread(new Runnable() {
				public void run() {
					boolean isOK = downloadFile(updateResponse.getDownloadUri());
					if(isOK){
						if(apkFile != null && apkFile.exists()){
							installApk();
						}else{
							ULog.error("UpdateManager", "Download file Error");
						}
					}
				}
			});

			// Set before start so isDownloading reports true at once, not only when the thread
			// reaches downloadFile.
			downloading = true;
			download.start();
		}else{

			if (isPackageInstalled(name))
			{
				ULog.info("UpdateManager", name + " is installed");
			}
			else
			{
				ULog.error("UpdateManager", name + " is not installed");
				// Clearing name sends control to the download branch, which fetches the item's url
				// instead of opening the app.
				name= null;
			}
			if (name!=null)//has it installed,open market page
			{	
				if (openInMarket(name))
				{
				}
			}else{//not installed, start download
				ULog.info("UpdateManager", "start download "+ name);
				// Uses the application context for the download manager and the toast, not the
				// activity field.
				Context con = KasConfigManager.application.getApplicationContext();
				MarketDownloadMgr.getInstance(con).downloadApk(url);
				Toast.makeText(con,con.getString(R.string.str_post_download), Toast.LENGTH_SHORT).show();	
			}
		}
	}
	private boolean isPackageInstalled(String packageName)
	{
		boolean isInstalled = false;
		if (packageName!=null)
		{
			try {

				// getPackageInfo throws NameNotFoundException for an unknown package, which is the
				// normal not-installed case here.
				PackageInfo info = activity.getPackageManager().getPackageInfo(packageName, 0);
				if(info != null){
					isInstalled = true;
				}

			} catch (NameNotFoundException e) {
				e.printStackTrace();
			} 
		}
		return isInstalled;
	}

	private boolean openInMarket(String packageName) {
		boolean opened = false;
		if (packageName!=null)
		{
			Intent intent =new Intent(Intent.ACTION_VIEW); 
			// The URI names this app's own package, while setPackage limits the intent to the app
			// named by packageName.
			intent.setData(Uri.parse("market://details?id="+ activity.getPackageName()));  
			intent.setPackage(packageName);
			List<ResolveInfo> infr = activity.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
			// Checking for a matching activity first avoids startActivity throwing
			// ActivityNotFoundException when the target cannot handle the intent.
			if (infr.size() > 0) {
				ULog.debug("UpdateManager", packageName+" support Intent.ACTION_VIEW, try to startActivity");
				activity.startActivity(intent);	
				opened= true;
			}
			else
			{
				ULog.error("UpdateManager", packageName+" not support Intent.ACTION_VIEW!");
			}
		}
		return opened;
	}

	/**
     * Create a market item view
     * @param context Context
     * @param item MarketItem
     * @param dialog Dialog
     */
    public static View createMarketItemView(Context context,MarketItem item,Dialog dialog)
    {
        View view=LayoutInflater.from(context).inflate(R.layout.updatedlg_market_item,null);
        // The item rides on the view's tag so the click handler reads it back from the clicked
        // view.
        view.setTag(item);
        TextView tv=(TextView)view.findViewById(R.id.tv_name);
        tv.setText(item.description);
        HttpThumbnailView ih=(HttpThumbnailView)view.findViewById( R.id.iv_icon);
        String icon=item.thumbnail;
        ih.loadView(icon,null,KasUtil.getCachePath(icon),null,null,R.drawable.default_maket);
        ImageView iv=(ImageView)view.findViewById(R.id.iv_arrow_icon);
        if (item.name.equals("com.jalvebex.video"))
        {
        	iv.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	MarketItem item=(MarketItem)v.getTag();
            	// Needs a live instance; after release getInstance returns null.
            	UpdateManager instance=UpdateManager.getInstance();
            	instance.updateItem(item);
            	// The dialog is dismissed once updateItem returns; a self-update download keeps
            	// running on its own thread.
            	dialog.dismiss();
            }
            
        });
        return view;
    }
}
