/*
 * Loads a video-URL parser from a patch APK with DexClassLoader, calls its getvideourl and
 * setParams methods by reflection, and turns the XML it returns into a VideoInfo. initPatch moves
 * any finished download into place, copies the bundled asset when no patch exists, then builds the
 * singleton on a background thread. The constructor loads the patch, sets default parameters and
 * starts a thread that asks UpdateManager for a newer version. If a URL comes back, the patch is
 * downloaded, renamed into place and reloaded under the instance lock. All of these steps share
 * the patch files on disk.
 */
package com.jalvebex.video.videoparser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.autoupgrade.ULog;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.sns.VideoInfo;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import dalvik.system.DexClassLoader;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 解析管理类
 */

@SuppressLint("NewApi")
public class ParserMgr {

	private static final String TAG = "ParserMgr";
	/**
	 * Download flow: data goes to the .bak path and is renamed to the tmp path once complete.
	 * promoteTmpPatch then renames tmp over patch.apk. patch.dex is deleted whenever patch.apk is
	 * replaced.
	 */
	private static final String patchApkPath = KasGlobalDef.iniDir + "patch.apk";
	private static final String patchDexPath = KasGlobalDef.iniDir + "patch.dex";
	private static final String tmpPatchPath = patchApkPath + "tmp";
	private static final String bakPatchPath = tmpPatchPath + ".bak";
	/**
	 * Version of the loaded patch APK, taken from its package info. It stays 0 when no patch was
	 * read and is sent with the update query.
	 */
	private int versionCode = 0;
	/**
	 * These stay null when no patch is loaded. fetchVideoInfo's invoke then throws and is caught,
	 * returning null, and setParam does nothing.
	 */
	private Object parserObject = null;
	private Method getVideoUrlMethod = null;
	private Method setParamsMethod = null;
	private boolean parserReady = false;
	/**
	 * Kept so that loadPatch can push the log flag into each newly loaded parser.
	 */
	private boolean logEnabled = false;

	private static ParserMgr instance = null;

	/**
	 * Order matters. The old instance is destroyed first, which drops its parser references and
	 * interrupts its update thread before patch files change. A finished download is promoted
	 * before the asset check, so it takes priority over the bundled patch. The asset is copied
	 * only when no patch.apk exists.
	 */
	public static void initPatch(Context context) {
		destroyInstance();
		promoteTmpPatch();
		if (!new File(patchApkPath).exists()) {
			copyAssetPatch(context);
		}
		startAsyncInit();
	}
	
	/**
	 * The constructor does file IO and class loading and starts a network thread. startAsyncInit
	 * makes the first call on a background thread.
	 */
	public static synchronized ParserMgr getInstance() {
		if (instance == null) {
			instance = new ParserMgr();
		}
		return instance;
	}
	
	/**
	 * The next getInstance call builds a fresh instance that loads the patch again.
	 */
	public static synchronized void destroyInstance() {
		if (instance != null) {
			instance.resetParser();
			instance = null;
		}
	}

	
	/**
	 * Copies the "patch" asset to patch.apk, deleting any old patch.apk and patch.dex first. The
	 * whole asset is read in one read of available() bytes. Returns false on a null context, a
	 * missing AssetManager or any exception.
	 */
	public static boolean copyAssetPatch(Context context) {
		if (context == null) {
			return false;
		}
		AssetManager asset = context.getAssets();
		if (asset == null) {
			return false;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String desname = patchApkPath;
			is = asset.open("patch");
			if (is != null) {
				File desapk = new File(desname);
				if (desapk.exists()) {
					desapk.delete();
				}
				
				File f = new File(patchDexPath);
				if (f.exists()) {
					f.delete();
				}
				
				fos = new FileOutputStream(desname, false);
				int len = is.available();
				if (len > 0) {
					byte[] data = new byte[len];
					is.read(data);
					fos.write(data);
					fos.flush();
				}
				fos.close();
				is.close();
			} else {
				KasLog.debug(TAG, "CopyAssetPatch :can not found asset patch file");
				return false;
			}
		} catch(Exception ex) {
			KasLog.error(TAG, "CopyAssetPatch exception:" + ex.getMessage());
			return false;
		} finally {
			closeQuietly(fos);
			closeQuietly(is);
		}
		return true;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
	
	/**
	 * Does nothing unless a finished download sits at the tmp path. In that case it replaces
	 * patch.apk and removes patch.dex.
	 */
	private static void promoteTmpPatch() {
		File tmpFile = new File(tmpPatchPath);
		
		if (tmpFile.exists()) {
			File patchFile = new File(patchApkPath);
			if (patchFile.exists()) {
				patchFile.delete();
			}
			File patchDexFile = new File(patchDexPath);
			if (patchDexFile.exists()) {
				patchDexFile.delete();
			}
			tmpFile.renameTo(patchFile);
		}
	}
	
	private static void startAsyncInit() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				KasLog.debug(TAG, "start init ParserMgr");
				getInstance();
				KasLog.debug(TAG, "end init ParserMgr");
			}
		}).start();
	}
	
	/**
	 * The log flag is read before loadPatch because loadPatch passes it to the parser. Quality is
	 * set after loading because setParam does nothing without a parser. The update check comes
	 * last so that the query uses the versionCode read during loading.
	 */
	ParserMgr() {
		this.logEnabled = KasLog.isEnabled();
		this.parserReady = loadPatch();
		this.setQualityType("middle");
		this.checkForUpdate();
	}

	/**
	 * Synchronized on the instance, the same lock downloadPatch holds while reloading, so a fetch
	 * never sees the parser fields mid-swap. Arguments go in the order uid, user agent, url. Any
	 * reflective failure, including having no parser loaded, is logged and gives null.
	 */
	public synchronized VideoInfo fetchVideoInfo(String url, String user_agent, String tv_uid) {
		String xml = null;
		try {
			xml = (String) getVideoUrlMethod.invoke(parserObject, tv_uid,
					user_agent, url);
		} catch (Exception e) {
			KasLog.error(TAG, e.toString());
			return null;
		}
		KasLog.debug(TAG, "getVideoInfo xml = " + xml);
		return parseVideoInfoXml(xml);
	}
	
	/**
	 * Null values are skipped rather than passed to the parser.
	 */
	public void setDeviceInfo(String device_model, String device_imei) {
		if (device_model != null) {
			setParam("DEVICE_MODEL", device_model);
		}
		if (device_imei != null) {
			setParam("DEVICE_IMEI", device_imei);
		}
	}
	
	public void setUserAgent(String user_agent) {
		if (user_agent != null) {
			setParam("USERAGENT", user_agent);
		}
	}
	
	/**
	 * Anything other than "super" or "high", including null, is sent as "middle".
	 */
	public void setQualityType(String type) {
		if (type == null) {
			setParam("TYPE", "middle");
		} else if (type.equals("super")) {
			setParam("TYPE", "super");
		} else if (type.equals("high")) {
			setParam("TYPE", "high");
		} else {
			setParam("TYPE", "middle");
		}
	}
	
	public void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
		
		if (logEnabled) {
			this.setParam("LOG", "true");
		} else {
			this.setParam("LOG", "false");
		}
		
	}
	
	/**
	 * Only references are dropped. The patch files on disk are left in place.
	 */
	public void resetParser() {
		parserObject = null;
		getVideoUrlMethod = null;
		setParamsMethod = null;
		if (updateThread != null && updateThread.isAlive()) {
			updateThread.interrupt();
		}
		updateThread = null;
	}
	
	/**
	 * Does nothing before a parser is loaded. Reflective errors are logged, not thrown.
	 */
	private void setParam(String param_name, String param_value) {
		if (setParamsMethod != null) {
			try {
				setParamsMethod.invoke(parserObject, param_name, param_value);
			} catch (Exception e) {
				KasLog.error(TAG, "SetParams Exception:" + e.toString());
			}
		}
	}
	
	/**
	 * Reads header elements as key/value pairs, a source element (attribute t, uri, duration), an
	 * optional source_all with several sources, and vid and site. Returns null for null or empty
	 * input, a parser setup failure, or SAX/IO errors. Other runtime errors propagate to the
	 * caller.
	 */
	private VideoInfo parseVideoInfoXml(String xmlData) {
		if (xmlData == null || xmlData.equals("")) {
			return null;
		}

		VideoInfo vInfo = null;
		DocumentBuilderFactory dbf;
		DocumentBuilder db;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			return null;
		}

		try {
			StringReader strreader = new StringReader(xmlData);
			String qualityType = null;
			InputSource myInputSource = new InputSource(strreader);

			Document doc = db.parse(myInputSource);
			Element nodeList = doc.getDocumentElement();
			// 解析信息到视频信息中
			String urls = null;
			String duration = null;

			vInfo = new VideoInfo();
			NodeList node_list = nodeList.getElementsByTagName("header");
			if (node_list != null && node_list.getLength() > 0) {
				for (int i = 0; i < node_list.getLength(); i++) {
					// 检索每一个元素
					Element parent = (Element) node_list.item(i);
					if (parent == null)
						continue;

					// Skips text nodes to reach the first element child. For example,
					// <header><Referer>x</Referer></header> gives key "Referer" and value "x".
					Node tmp = parent.getFirstChild(); // 获取root下的子节点
					while (tmp != null && tmp.getNodeType() != Node.ELEMENT_NODE)
						tmp = tmp.getNextSibling();
					if (tmp == null)
						continue;
					String key = tmp.getNodeName();
					String value = parent.getElementsByTagName(key).item(0).getFirstChild().getNodeValue();
					KasLog.debug(TAG, "header key=" + key + " value=" + value);
					// 解析到相应的键值对里面去
					vInfo.addHeader(key, value);
				}
			}
			// 获取视频源
			NodeList sources = nodeList.getElementsByTagName("source");
			// getElementsByTagName searches at any depth in document order, so item(0) can be a
			// source inside source_all if that comes first.
			if (sources != null && sources.getLength() > 0) {
				Element source = (Element) sources.item(0);
				// getAttribute returns "" for a missing attribute, so a source without t is
				// treated as "middle".
				String strType = source.getAttribute("t");
				if (strType == null || strType.equals("")) {
					strType = "middle";
				}
				qualityType = strType;
				NodeList uris = source.getElementsByTagName("uri");
				if (uris != null && uris.getLength() > 0) {
					Element uri = (Element) uris.item(0);
					NodeList childNodes = uri.getChildNodes();
					if (childNodes != null) {
						for (int i = 0; i < childNodes.getLength(); i++) {
							if (childNodes.item(i) == null)
								continue;
							if (urls == null) {
								urls = childNodes.item(i).getNodeValue();
							} else {
								urls += childNodes.item(i).getNodeValue();
							}
						}
					}
				}
				NodeList durationTmp = source.getElementsByTagName("duration");
				if (durationTmp != null && durationTmp.getLength() > 0) {
					Element eleDuration = (Element) durationTmp.item(0);
					if (eleDuration.getFirstChild() != null)
						duration = eleDuration.getFirstChild().getNodeValue();
				}
			}
			if (urls != null) {
				vInfo.url = urls;
				KasLog.info(TAG, "response vs is:" + urls);
			}
			if (duration != null) {
				vInfo.duration = duration;
				KasLog.info(TAG, "response duration is:" + duration);
			}
			if (qualityType != null && !qualityType.equals("")) {
				vInfo.quality = qualityType;
			}
			
			sources = nodeList.getElementsByTagName("source_all");
			if (sources != null && sources.getLength() > 0) {
				NodeList source = ((Element) sources.item(0)).getElementsByTagName("source");
				if(source != null && source.getLength()>0){
					int size=source.getLength();	
					for(int i=0;i<size;i++){
						Element ele = (Element) source.item(i);
						String type =ele.getAttribute("t");
						String tmpUrl = null;
						String tmpDuration = null;

						// Entries without t are skipped. The url and duration may be null and are
						// passed on as they are.
						if (type == null || type.equals("")) continue;
						NodeList uris = ele.getElementsByTagName("uri");
						if (uris != null && uris.getLength() > 0) {
							Element uri = (Element) uris.item(0);
							NodeList childNodes = uri.getChildNodes();
							if (childNodes != null) {
								for (int c = 0; c < childNodes.getLength(); c++) {
									if (childNodes.item(c) == null) continue;
									if (tmpUrl == null) {
										tmpUrl = childNodes.item(c).getNodeValue();
									} else {
										tmpUrl += childNodes.item(c).getNodeValue();
									}
								}
							}
						}
						NodeList durationTmp = ele.getElementsByTagName("duration");
						if (durationTmp != null && durationTmp.getLength() > 0) {
							Element eleDuration = (Element) durationTmp.item(0);
							if (eleDuration.getFirstChild() != null) {
								tmpDuration = eleDuration.getFirstChild().getNodeValue();
							}
						}
						vInfo.addSource(tmpUrl, tmpDuration, null, type);
					}
				}
			}
			
			// vid and site take the text of the first matching element anywhere under the root.
			node_list = nodeList.getElementsByTagName("vid");
			if (node_list != null && node_list.getLength() > 0) {
				Element src = (Element) node_list.item(0);
				if (src.getFirstChild() != null)
					vInfo.vid = src.getFirstChild().getNodeValue();
			}
			node_list = nodeList.getElementsByTagName("site");
			if (node_list != null && node_list.getLength() > 0) {
				Element src = (Element) node_list.item(0);
				if (src.getFirstChild() != null)
					vInfo.site = src.getFirstChild().getNodeValue();
			}
		} catch (SAXException e) {
			KasLog.info(TAG, "transXMLtoVideoInfo Saxexception:" + e.toString());
			return null;
		} catch (IOException e) {
			KasLog.info(TAG, "transXMLtoVideoInfo IOException:" + e.toString());
			return null;
		}

		return vInfo;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean loadPatch() {
		String strPath = patchApkPath;
		KasLog.debug("videoparser", "file's path = " + strPath);
		File fPatch = new File(strPath);
		
		if (fPatch.exists()) {
			KasLog.debug(TAG, "file is existed!");
			this.readPatchVersion();
			// The second argument is the directory for optimized dex output, here the directory
			// holding patch.apk.
			DexClassLoader dexLoader = new DexClassLoader(fPatch.toString(),
					fPatch.getParent(), null,
					ClassLoader.getSystemClassLoader().getParent());
			try {
				Class parserClass = dexLoader
						.loadClass("com.jalvebex.urlparser.ParserFactory");
				parserObject = parserClass.newInstance();
				Class[] paraString = { String.class, String.class, String.class };
				KasLog.debug(TAG, "ing----0");
				getVideoUrlMethod = parserClass.getMethod("getvideourl",
						paraString);
				setParamsMethod = parserClass.getMethod("setParams",
						String.class, String.class);
				KasLog.debug(TAG, "ing----1");
			} catch (Exception e) {
				parserObject = null;
				getVideoUrlMethod = null;
				setParamsMethod = null;
				KasLog.error(TAG, "invoke error, remove the patch file " + e.toString());
				fPatch.delete();
				return false;
			}

			if (parserObject == null || getVideoUrlMethod == null || setParamsMethod == null) {
				return false;
			}

			this.setDeviceInfo(VideoBoxApp.MODEL, VideoBoxApp.IMEI);
			this.setUserAgent("Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6 (.NET CLR 3.5.30729)");
			this.setLogEnabled(logEnabled);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Reads the version from the archive file without installing it. When no info is returned,
	 * versionCode keeps its previous value.
	 */
	private void readPatchVersion() {
		PackageInfo patchApkinfo = KasConfigManager.application.getPackageManager().getPackageArchiveInfo(patchApkPath,
				PackageManager.GET_ACTIVITIES);
		if (patchApkinfo != null) {
			versionCode = patchApkinfo.versionCode;
		}
	}
	
	/**
	 * Runs on the update thread. The file is rejected when zero bytes arrive, or when the server
	 * reports a Content-Length and the count differs. For example, 51000 bytes received against a
	 * reported 52000 deletes the file and returns false. getContentLength gives -1 when the length
	 * is unknown, and then only the zero check applies. Only a complete file is renamed to the tmp
	 * path.
	 */
	private boolean downloadPatch(String uriAPK) {
		KasLog.debug(TAG, "downloadNewVersion start url:" + uriAPK);
		InputStream input = null;
		FileOutputStream output = null;
		try {
			URL url = new URL(uriAPK);
			URLConnection conn = url.openConnection();
			// 读出所有的数据
			long totalSize = conn.getContentLength();
			KasLog.debug(TAG, "downloadNewVersion get file size:" + totalSize);
			input = conn.getInputStream();
			KasLog.debug(TAG, "downloadNewVersion get file stream:" + input);
			if (null == input) {
				return false;
			}
			
			ULog.log(TAG, "stream is not null");

			File fNew = new File(bakPatchPath);
			if (fNew.exists()) {
				fNew.delete();
			}
			output = new FileOutputStream(fNew);
			// 读取大文件
			long downloadSize = 0;
			byte[] buffer = new byte[1024];

			int size;
			while ((size = input.read(buffer, 0, 1024)) != -1) {
				downloadSize += size;
				output.write(buffer, 0, size);
			}
			if (downloadSize == 0 || (totalSize >= 0 && downloadSize != totalSize)) {
				// 接收文件大小与网络文件不符发生错误
				fNew.delete();
				output.close();
				return false;
			}
			output.close();
			
			File tmp = new File(tmpPatchPath);
			if (tmp.exists()) {
				tmp.delete();
			}
			fNew.renameTo(tmp);

			KasLog.debug(TAG, "downloadNewVersion success:" + input);
		} catch (Exception ex) {
			KasLog.error(TAG, "downloadApkParser exception:" + ex.toString());
			return false;
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		// Promotion and reload happen under the instance lock, so fetchVideoInfo switches to the
		// new parser between calls, never during one.
		synchronized (this) {
			promoteTmpPatch();
			this.parserReady = loadPatch();
			this.setQualityType("middle");
		}
		
		return true;
	}

	/**
	 * Created at most once per instance; resetParser interrupts and clears it.
	 */
	private Thread updateThread = null;
	
	/**
	 * Does nothing without network. The query sends the parser package name and the current
	 * versionCode. A null or empty URL means no update is downloaded.
	 */
	private void checkForUpdate() {
		if (KasUtil.isNetworkAvailable()) {
			if (updateThread == null) {
				updateThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						KasLog.debug(TAG, "get UpdateVersion start name="
								+ "com.jalvebex.urlparser" + "ver="
								+ versionCode);
						String url = UpdateManager
								.queryNetVersion("com.jalvebex.urlparser", Integer
										.toString(versionCode));
						KasLog.debug(TAG, "get UpdateVersion url = " + url);
						if (url != null && !url.equals("")) {
							downloadPatch(url);
						}
					}
				});
			}
			updateThread.start();
		}
	}
}
