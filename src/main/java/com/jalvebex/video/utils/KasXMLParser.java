/*
 * Keeps per-day play statistics in memory, persists them as XML at playInfoPath, and turns
 * VideoInfo records into playable addresses. checkPlayInfoXml must run before counting. It parses
 * any existing file through MySAXParser, whose handler writes the file's values straight into this
 * instance's counters. It then decides whether today continues the last seg or starts a new one,
 * and whether a day has passed since the start attribute. If a day has passed, the file goes to
 * SNSManager.getStatics and writing stays blocked until onUploadResult. The add and set methods
 * mark dirty, and updatePlayInfoXml writes only when both dirty and writable hold.
 */
package com.jalvebex.video.utils;

import android.os.Environment;
import android.util.Xml;

import com.jalvebex.NetworkKernel.api.NetworkEngine;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.sns.VideoInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class KasXMLParser {
	private static final String logTag = KasLog.identity("KasXMLParser");
	/**
	 * Created lazily by getInstance and cleared by release, so the next getInstance starts with
	 * zero counters and no parsed items.
	 */
	private static KasXMLParser instance = null;
	/**
	 * Whether this file exists picks the branch in checkPlayInfoXml and updatePlayInfoXml: a fresh
	 * document, or one rebuilt from the parsed items.
	 */
	private static final String playInfoPath = Environment.getDataDirectory().toString() + "/data/com.jalvebex.video/ini/.dat";

	private String startDate = null;  //statistics被添加的时间
	private long startTime = 0;  //statistics被添加的时间
	private String currentDate = null;  //取最后一项的date属性
	private int localFileCount = 0;  //本地媒体文件数
	private int localTimes = 0;   //本地播放次数
	private long localValue = 0;  //本地观看时长
	private int onlineTimes = 0;  //在线播放次数
	private long onlineValue = 0;  //在线观看时长
	private static int maxItemCount = 7; // 时间段item最多7个
	/**
	 * 60 × 60 × 24 × 1000 = 86,400,000 ms; the int product fits before it widens to long.
	 */
	private static long updateInterval = 60 * 60 * 24 * 1000;  //时间间隔，24小时
	private boolean dateChanged = false;  //起始时间和最后一项时间不一致
	private boolean skipFirstItem = false;  //跳过第一个item
	/**
	 * Set by every counter change and by checkPlayInfoXml; updatePlayInfoXml clears it.
	 */
	private boolean dirty = false;
	private boolean writable = false; //是否可写，当上传成功或者不需要上传时可写
	private MySAXParser parser = null;
	/**
	 * Day entries parsed from the file in document order, which this class keeps oldest first;
	 * null before parsing and after a successful upload.
	 */
	private List<myData> items = null;

	public static KasXMLParser getInstance() {
		if (null == instance) {
			instance = new KasXMLParser();
		}
		return instance;
	}
	
	/**
	 * After this, getInstance builds a new object whose writable is false, so save writes nothing
	 * until checkPlayInfoXml runs again.
	 */
	public void release() {
		resetStats();
		writable = false;
		dirty = false;
		if (items != null) {
			items.clear();
			items = null;
		}
		if (parser != null) {
			parser.clear();
			parser = null;
		}
		instance = null;
	}
	
	/**
	 * Overwrites rather than adds; the value goes out as the localfiles element on the next save.
	 */
	public void setLocalFileCount(int count) {
		localFileCount = count;
		dirty = true;
	}

	/**
	 * The local video page counts its two lists apart; the local file count is their sum.
	 */
	private int myVideoCount = 0;
	private int cameraCount = 0;

	public void setMyVideoCount(int count) {
		myVideoCount = count;
		setLocalFileCount(myVideoCount + cameraCount);
	}

	public void setCameraCount(int count) {
		cameraCount = count;
		setLocalFileCount(myVideoCount + cameraCount);
	}

	/** The player's names: counts and play times in milliseconds; save() writes playinfo.xml. */
	public void addLocalPlayCount(int count) {
		addLocalTimes(count);
	}

	public void addLocalPlayTime(long nTime) {
		addLocalValue(nTime);
	}

	public void addOnlinePlayCount(int count) {
		addOnlineTimes(count);
	}

	public void addOnlinePlayTime(long nTime) {
		addOnlineValue(nTime);
	}

	public void save() {
		updatePlayInfoXml();
	}
	
	/**
	 * Converts milliseconds to whole minutes, rounding down, but counts any positive duration as
	 * at least one minute: 150,000 ms adds 2, 30,000 ms adds 1, and zero or negative adds nothing
	 * and leaves dirty untouched.
	 */
	public void addLocalValue(long nTime) {  //单位毫秒
		if (nTime > 0) {
			nTime /= 60*1000;
			if (0 == nTime) {
				nTime = 1;
			}
			localValue += nTime;
			dirty = true;
		}
	}
	
	/**
	 * Any nonzero count is added, negative included; zero leaves dirty unchanged.
	 */
	public void addLocalTimes(int count) {
		if (0 != count) {
			localTimes += count;
			dirty = true;
		}
	}
	
	/**
	 * Same minute rounding as addLocalValue, applied to the online total.
	 */
	public void addOnlineValue(long nTime) {  //单位毫秒
		if (nTime > 0) {
			nTime /= 60*1000;
			if (0 == nTime) {
				nTime = 1;
			}
			onlineValue += nTime;
			dirty = true;
		}
	}
	
	public void addOnlineTimes(int count) {
		if (0 != count) {
			onlineTimes += count;
			dirty = true;
		}
	}
	
	/**
	 * Receives the result of the upload begun in checkPlayInfoXml, and either way reopens writing.
	 * On success the old file is deleted and a new period starts at the last check time, so the
	 * next save writes a one-seg document through buildNewXml. On failure the file and counters
	 * stay; since startDate is unchanged, the next check uploads again.
	 */
	public void onUploadResult(int retCode) {
		KasLog.debug(logTag, "onUploadResult<------------");
    	if (retCode == 0) {
    		//上传成功
    		KasLog.debug(logTag, "upload success.");
    		File f = new File(playInfoPath);
    		// With the file gone, updatePlayInfoXml takes the buildNewXml branch.
    		f.delete();
    		resetStats();
    		dateChanged = true;  //to add a new item in xml
    		dirty = true;
    		// The new period starts at the time passed to the last checkPlayInfoXml, not at the
    		// moment of this callback.
    		this.startDate = String.valueOf(startTime);
    		Date currentTime = new Date(startTime);  
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
            this.currentDate = formatter.format(currentTime); 
            items = null;    
    	}
    	else {
    		//上传失败，下次重试
    		KasLog.error(logTag, "upload faile, error code = " + retCode);
    	}
    	writable = true;
    	KasLog.debug(logTag, "onUploadResult------------>");
	}
	
	/**
	 * nTime is epoch milliseconds, and the day key is nTime formatted as yyyy-MM-dd in the default
	 * time zone. Example: if the file's last seg has today's date, its counters are kept and keep
	 * growing. If the date differs, the counters reset and a new seg is queued.
	 */
	public void checkPlayInfoXml(long nTime, String encodeUrl) {
		KasLog.debug(logTag, "checkPlayInfoXml<------------");
		Date currentTime = new Date(nTime);  
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");  
        String strDate = formatter.format(currentTime); 
        startTime = nTime;
        File xmlFile = new File(playInfoPath);
        // With no file, a new period starts at nTime and writing is allowed at once.
        if (!xmlFile.exists()) {
        	//该xml不存在，表示还未生成统计数据
        	KasLog.debug(logTag, "playinfo not exist, need create.");
        	resetStats();
        	startDate = String.valueOf(nTime);
        	currentDate = strDate;
        	dateChanged = true;
        	dirty = true;
        	writable = true;
        }
        else {
        	//该xml已经存在，统计数据文件已存产生
        	KasLog.debug(logTag, "playinfo already exist.");
        	FileInputStream stream = null;
        	try {
				stream = new FileInputStream(xmlFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			//解析xml
			if (parser != null) {
				parser = null;
			}
			// A fresh parser per call, so its item list holds only this file's segs.
			parser = new MySAXParser();
			try {
				parser.parse(stream);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Parsing has already overwritten startDate, localFileCount, currentDate and the
			// counters, the last two from the last seg. The comparison below therefore checks
			// against the last stored day.
			items = parser.getItems();
			skipFirstItem = false;
			dateChanged = false;
			dirty = true;
			if (strDate.equalsIgnoreCase(currentDate)) {
				//上次统计的时间和本次统计时间一致，不用在xml中新添加一条
		    	KasLog.debug(logTag, "same date. date = " + currentDate);
				dateChanged = false;
			}
			else {
				KasLog.debug(logTag, "different date. old date = " + currentDate + "  new date=" + strDate);
				resetStats();
				currentDate = strDate;
				dateChanged = true;
				//添加新的item后如果超过最久的item应该删除最久的item
				if (items != null && items.size() >= maxItemCount) {
					KasLog.debug(logTag, "item size >= " + maxItemCount);
					skipFirstItem = true;
				}
			}
			//如果当前时间和 startDate 超过 updateInterval 时间上传到接口
			if (Math.abs(nTime - KasUtil.parseLong(startDate)) >= updateInterval) {
				KasLog.debug(logTag, "need update");
				// readFile concatenates the lines with no separator between them.
				String xmlStr = readFile(playInfoPath).toString();
				KasLog.debug(logTag, "upload XML str=" + xmlStr);
				// Blocks saves until onUploadResult arrives; counters added meanwhile stay only in
				// memory.
				writable = false;
				//请求服务器端接口
		    	SNSManager.getInstance().getStatics(xmlStr, encodeUrl);
		    	KasLog.debug(logTag, "checkPlayInfoXml------------>");
				return;
			}
			else {
				KasLog.debug(logTag, "no need to update");
				writable = true;
			}
        }
        KasLog.debug(logTag, "checkPlayInfoXml------------>");
	}
	
	
	/**
	 * Writes only when something changed and no upload is pending. A serializer failure yields
	 * null, which deletes the file instead of writing a partial one.
	 */
	public void updatePlayInfoXml() {
		KasLog.debug(logTag, "updatePlayInfoXml<------------");
		if (dirty && writable) {
			//生成xml
			File xmlFile = new File(playInfoPath);
			String strXml = null;
			if (!xmlFile.exists()) {
				//该xml不存在，表示还未生成统计数据
				KasLog.debug(logTag, "updatePlayInfoXml, playinfo not exist, create new one.");
				strXml = buildNewXml();
			}
			else {
				//该xml已经存在，统计数据文件已存产生
				KasLog.debug(logTag, "updatePlayInfoXml, playinfo already existed, update it.");
				strXml = buildUpdatedXml();
			}
			KasLog.debug(logTag, "updatePlayInfoXml, strXml = " + strXml);
			if (strXml == null) {
				if (xmlFile.exists()) {
					xmlFile.delete();
				}
			}
			else {
				writeFile(playInfoPath, strXml);
			}
		}
		// Cleared whether or not a write happened; a later save writes only after another change
		// sets it again.
		dirty = false;
		KasLog.debug(logTag, "updatePlayInfoXml------------>");
	}
	
	/**
	 * Copies url, duration and size into a new VideoInfo, so buildPlayUrl's edits to sourceUrl and
	 * size land on the copy. A null source gives null.
	 */
	public static String getPlayUrlFromSource(VideoInfo.VideoSource source, ArrayList<String> arrUrl, NetworkEngine.KasTaskNode taskNode) {
		String strUrl = null;
		if (source == null) {
			return strUrl;
		}
		VideoInfo info = new VideoInfo();
		info.sourceUrl = source.url;
		info.duration = source.duration;
		info.size = source.size;
		strUrl = buildPlayUrl(info, arrUrl, taskNode);
		return strUrl;
	}
	
	/**
	 * Returns null for a null vi, a missing address or a failed playlist write. arrUrl, if given,
	 * receives the raw segment addresses. taskNode, if given, routes playback through the local
	 * HTTP server on its configured port. May set vi.sourceUrl from playUrl and fill vi.size with
	 * zeros.
	 */
	public static String buildPlayUrl(VideoInfo vi, ArrayList<String> arrUrl, NetworkEngine.KasTaskNode taskNode) {
		String strUrl = null;
		if (null == vi) {
			return strUrl;
		}
		//sohu
		if (vi.sohuId != null && vi.sohuId.length() > 0) {
			if (vi.sohuType != null && vi.sohuType.equals("download")) {
				strUrl = "sohudownload[=]" + vi.sohuId;
			} else {
				strUrl = "sohu[=]" + vi.sohuType + "[=]" + vi.sohuId;
			}
			return strUrl;
		}
		
		// the player and the parsers hand the address in as playUrl
		if ((vi.sourceUrl == null || vi.sourceUrl.length() == 0) && vi.playUrl != null && vi.playUrl.length() > 0)
			vi.sourceUrl = vi.playUrl;
		if (vi.sourceUrl == null) {
			return strUrl;
		}
		// Segments are joined by the literal [=]: a[=]b[=]c gives three segments, and a plain URL
		// gives one.
		String[] videoSource = vi.sourceUrl.split("\\[\\=\\]");
		String taskPort = null;
		long taskHandle = 0;
		if (taskNode != null) {
			taskPort = taskNode.mTask.getConfig("local-http-server-listen-port");
			taskHandle = taskNode.mTask.getTaskHandle();
		}
		if (videoSource.length == 1) {  //flv 或者 m3u8 文件
			if (arrUrl != null) {
				arrUrl.add(vi.sourceUrl);
			}
			// taskHandle is positive only when taskNode was given. File types 1 and 5 are served
			// as an m3u8 playlist, all others as a task stream.
			if (taskHandle > 0) {
				if (taskNode.mFileType != null && (taskNode.mFileType.equals("1") || taskNode.mFileType.equals("5"))) {
					strUrl = "http://127.0.0.1:" + taskPort + "/m3u8/" + taskHandle + ".m3u8"; 
				} else {
					strUrl = "http://127.0.0.1:" + taskPort + "/task/" + taskHandle;
				}
			} else {
				strUrl = vi.sourceUrl; 
			}
		}
		else {  //拼接的url，需要生成xml
			// The playlist sits at one fixed path and is replaced on every call, so only the
			// latest multi-segment video has a playlist file.
			File tmpFile = new File(KasGlobalDef.tempXmlPath);
			if (tmpFile.exists()) {
				KasLog.debug(logTag, "==========delete xml file=============");
				tmpFile.delete();
			}
		    XmlSerializer serializer = Xml.newSerializer();  
	        StringWriter writer = new StringWriter();  
	        OutputStream outputStream = null;
	        try {  
	        	outputStream = new FileOutputStream(tmpFile);
	            serializer.setOutput(outputStream, "UTF-8");  
	            serializer.startDocument("UTF-8", true); 
	            serializer.startTag("", "segmentvideo"); 
	            //duration
	            serializer.startTag("", "duration");  
	            serializer.text(vi.duration);  
	            serializer.endTag("", "duration"); 
	            //size
	            serializer.startTag("", "size");  
	            int videoCount = videoSource.length;
	            // An empty size becomes one 0 per segment, comma-separated: three segments give
	            // 0,0,0.
	            if (null == vi.size || vi.size.equals("")) {
	            	vi.size = "0";  //视频长度为0,给个默认长度
	            	for (int i = 1; i < videoCount; i++) {
	            		vi.size = vi.size + ",0";  //视频长度为0,给个默认长度
					}
	            }
	            serializer.text(vi.size);  
	            serializer.endTag("", "size");
	            //videoSource
	            serializer.startTag("", "videoSource"); 
	            for (int i = 0; i < videoCount; i++) {
	            	serializer.startTag("", "seg");  
	            	// With a task, each seg points at the local server's segment index instead of
	            	// the remote address; arrUrl still collects the remote ones.
	            	if (taskHandle > 0) {
	            		serializer.text("http://127.0.0.1:" + taskPort + "/taskgroup/" + taskHandle + "/" + i);  
					} else {
						serializer.text(videoSource[i]);  
					}
	                serializer.endTag("", "seg"); 
	                if (arrUrl != null) {
	                	arrUrl.add(videoSource[i]);
					}
				}
	            serializer.endTag("", "videoSource"); 
	            //ServerAPI
	            serializer.startTag("", "ServerAPI"); 
	            serializer.text("");  
	            serializer.endTag("", "ServerAPI"); 
	            
	            serializer.endTag("", "segmentvideo"); 
	            serializer.endDocument();  
	            try {  
	            	outputStream.flush();
	            	outputStream.close();
	            } catch (FileNotFoundException e) {  
	                e.printStackTrace();  
	            } catch (IOException e) {  
	                e.printStackTrace();  
	            }
	        } catch (Exception e) {  
	            e.printStackTrace();  
	            if (null != outputStream) {
	            	try {
	            		outputStream.close();
	            	} catch (IOException e1) {
	            		e1.printStackTrace();
	            	}
	            }
	            // Any failure while writing returns null instead of a playlist address.
	            return null;
	        } 
	        try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			strUrl = "playlist://file://" + KasGlobalDef.tempXmlPath;
		}
		return strUrl;
	}
	
	/**
	 * Address only: no URL collection and no local task.
	 */
	public static String getPlayUrl(VideoInfo vi) {
		return buildPlayUrl(vi, null, null);
	}
	
	/**
	 * Builds a document with one seg from the in-memory counters, used when no file exists; any
	 * serializer exception gives null.
	 */
	private String buildNewXml() {
		String strXml = null;
		XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startTag("", "statistics");
            serializer.attribute("", "start", startDate);
            serializer.startTag("", "localfiles");  
            serializer.text(String.valueOf(localFileCount));  
            serializer.endTag("", "localfiles");  
            serializer.startTag("", "seg");  
            serializer.attribute("", "date", currentDate);  
            
            serializer.startTag("", "local");
            serializer.attribute("", "times", String.valueOf(localTimes)); 
            serializer.startTag("", "value");
            serializer.text(String.valueOf(localValue));
            serializer.endTag("", "value");
            serializer.endTag("", "local");
            
            serializer.startTag("", "online");  
            serializer.attribute("", "times", String.valueOf(onlineTimes));
            serializer.startTag("", "value");  
            serializer.text(String.valueOf(onlineValue));
            serializer.endTag("", "value");
            serializer.endTag("", "online");
            
            serializer.endTag("", "seg");  
            
            serializer.endTag("", "statistics");
            serializer.endDocument(); 
            strXml = writer.toString();
        } catch (Exception e) {  
        	strXml = null;
        }
        return strXml;
	}
	
	/**
	 * Rebuilds the document from the parsed items plus today's counters. For items A, B, C on the
	 * same day, it writes A, B, then today in place of C. On a new day it writes A, B, C, then
	 * today. On a new day with seven or more items, it writes all but the first, then today. With
	 * items null, only a new day writes a seg.
	 */
	private String buildUpdatedXml() {
		String strXml = null;
		XmlSerializer serializer = Xml.newSerializer();  
        StringWriter writer = new StringWriter();  
        try {  
            serializer.setOutput(writer);  
            serializer.startTag("", "statistics");
            serializer.attribute("", "start", startDate);
            serializer.startTag("", "localfiles");  
            serializer.text(String.valueOf(localFileCount));  
            serializer.endTag("", "localfiles");  
            
				if (items != null) {
  	            for (int i = 0; i < items.size(); i++) {
						if (skipFirstItem && i == 0) {
							//删除第一项，不添加到xml中去
						}
						else if (dateChanged) {
							//dateChanged, 需要添加新的item
							writeDayItem(i, serializer);
						}
						else if (i == items.size() - 1) {
							//不需要添加新的day item, 所以最后一项就是当日的item
							//add today item info
							//写当前统计时间段的信息
							writeTodayItem(serializer);
						}
						else {
							//普通item, 只是从类中写到xml中
							//add previous item info
							writeDayItem(i, serializer);
						}
					}
				}
				if (dateChanged) {
					//肯定添加了新的一条item
					//add today ite info
					// 写 当最后一项为当日统计信息是被第一次add到数组时，则写的时候当然也是最后一项
						writeTodayItem(serializer);
				}
			
            serializer.endTag("", "statistics");
            serializer.endDocument();
            strXml = writer.toString();
        } catch (Exception e) {  
        	strXml = null;
        }
        
        return strXml;
	}
	
	/**
	 * A read failure returns whatever was read so far, an empty buffer if nothing was.
	 */
	private StringBuffer readFile(String filePath) {
		StringBuffer sb = new StringBuffer("");
		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {  
            String str = null;  
            while ((str = br.readLine()) != null) {  
            	sb.append(str);
            }
        } catch (Exception e) {  
            e.printStackTrace();  
        }
		return sb;
	}
	
	/**
	 * Replaces any earlier content of the file; returns false on IOException.
	 */
	private boolean writeFile(String filePath, String content) {
		boolean flag = false;  
        try {  
            FileWriter fWriter = new FileWriter(filePath);  
            fWriter.write(content, 0, content.length());  
            fWriter.flush();  
            fWriter.close();
            flag = true;  
        } catch (IOException e) {  
            e.printStackTrace();  
            flag = false;  
        }
 
        return flag;  
	}
	
	/**
	 * Leaves startDate, startTime and localFileCount alone, since those outlive a day change.
	 */
	private void resetStats() {
		currentDate = null;
		localTimes = 0;
		localValue = 0;
		onlineTimes = 0;
		onlineValue = 0;
		dateChanged = false;
		skipFirstItem = false;
	}
	
	/**
	 * Copies a parsed day's strings back unchanged. Exceptions are rethrown unchecked, so
	 * buildUpdatedXml's catch turns them into a null document.
	 */
	private void writeDayItem(int index, XmlSerializer serializer) {
		try {
			serializer.startTag("", "seg");  
			serializer.attribute("", "date", items.get(index).date);  
			
			serializer.startTag("", "local");
			serializer.attribute("", "times", items.get(index).localTimes); 
			serializer.startTag("", "value");
			serializer.text(items.get(index).localValue);
			serializer.endTag("", "value");
			serializer.endTag("", "local");
			
			serializer.startTag("", "online");  
			serializer.attribute("", "times", items.get(index).onlineTimes);
			serializer.startTag("", "value");  
			serializer.text(items.get(index).onlineValue);
			serializer.endTag("", "value");
			serializer.endTag("", "online");
			
			serializer.endTag("", "seg");
		}  catch (Exception e) {  
	       throw new RuntimeException(e);  
		}
	}
	
	/**
	 * Writes the in-memory counters as the seg for currentDate.
	 */
	private void writeTodayItem(XmlSerializer serializer) {
		try {
			serializer.startTag("", "seg");  
			serializer.attribute("", "date", currentDate);  
			
			serializer.startTag("", "local");
			serializer.attribute("", "times", String.valueOf(localTimes)); 
			serializer.startTag("", "value");
			serializer.text(String.valueOf(localValue));
			serializer.endTag("", "value");
			serializer.endTag("", "local");
			
			serializer.startTag("", "online");  
			serializer.attribute("", "times", String.valueOf(onlineTimes));
			serializer.startTag("", "value");  
			serializer.text(String.valueOf(onlineValue));
			serializer.endTag("", "value");
			serializer.endTag("", "online");
			serializer.endTag("", "seg");
		}  catch (Exception e) {  
	       throw new RuntimeException(e);  
		}
	}
	
	/**
	 * One day's seg kept as the strings read from the file, so past days are rewritten exactly as
	 * they were read.
	 */
	public class myData {
		public String date;  //per day seg
		// 本地观看
		public String localTimes;  //次数
		public String localValue;  //时长
		//在线观看
		public String onlineTimes;  // 次数
		public String onlineValue;  //时长
		
		public myData() {
			date = null;
			localTimes = null;
			localValue = null;
			onlineTimes = null;
			onlineValue = null;
		}
	}
	
	/**
	 * An inner class bound to the KasXMLParser that created it; its handler fills both the item
	 * list and that instance's fields.
	 */
	public class MySAXParser {
		private List<myData> items = null;
		private class MySAXHandler extends DefaultHandler {
			
			private String currentTag = null; 
			private myData currentItem = null;
			private boolean bOnline = false;
			private boolean bLocal = false;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
				super.startElement(uri, localName, qName, attributes);
				
				// currentTag is set only here and never cleared at element end, so characters()
				// tests the most recently opened tag.
				currentTag = localName;
				
				if (currentTag.equalsIgnoreCase("seg")) {  //item
					if (attributes != null) {
						if (currentItem == null) {
							currentItem = new myData();
						}
						// Reads the first attribute by position, not by name; the writer puts date
						// as the only attribute. Each seg overwrites currentDate, so the last
						// seg's date remains.
						currentItem.date = attributes.getValue(0);
						currentDate = currentItem.date;
					}
				}
				else if (currentTag.equalsIgnoreCase("statistics")) {
					if (attributes != null) {
						// start is the only attribute the writer puts on statistics.
						startDate = attributes.getValue(0);
					}
				}
				else if (currentTag.equalsIgnoreCase("local")) {
					bLocal = true;
					if (attributes != null) {
						if (currentItem == null) {
							currentItem = new myData();
						}
						// Also overwrites the outer localTimes, so after parsing the counters hold
						// the last seg's values.
						currentItem.localTimes = attributes.getValue(0);
						localTimes = KasUtil.parseInt(currentItem.localTimes);
					}
				}
				else if (currentTag.equalsIgnoreCase("online")) {
					bOnline = true;
					if (attributes != null) {
						if (currentItem == null) {
							currentItem = new myData();
						}
						currentItem.onlineTimes = attributes.getValue(0);
						onlineTimes = KasUtil.parseInt(currentItem.onlineTimes);
					}
				}
			}
			
			/**
			 * 获取该元素的text,即标签中间的内容
			 */
			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				super.characters(ch, start, length);
				String tmpValue = new String(ch, start, length);  //获取得到的节点元素值   
				// localfiles sits outside every seg, so it sets only the outer count.
				if (currentTag.equalsIgnoreCase("localfiles")) {
					localFileCount = KasUtil.parseInt(tmpValue);
				}
				// bLocal and bOnline tell which counter a value element belongs to, since both
				// sections use the same tag name.
				if (bLocal && currentTag.equalsIgnoreCase("value")) {
					if (currentItem == null) {
						currentItem = new myData();
					}
					currentItem.localValue = tmpValue;
					localValue = KasUtil.parseLong(currentItem.localValue);
				}
				else if (bOnline && currentTag.equalsIgnoreCase("value")) {
					if (currentItem == null) {
						currentItem = new myData();
					}
					currentItem.onlineValue = tmpValue;
					onlineValue = KasUtil.parseLong(currentItem.onlineValue);
				}
			}
			
			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				super.endElement(uri, localName, qName);
				// Each closing seg appends the item built so far and starts a fresh one for the
				// next seg.
				if ("seg".equals(localName)) {
					//seg结束，加入列表
					items.add(currentItem);  
					currentItem = null;
				}
				else if ("local".equals(localName)) {
					bLocal = false;  
				}
				else if ("online".equals(localName)) {
					bOnline = false;  
				}
			}
			
		}
		
		public MySAXParser() {
			items = new LinkedList<myData>();
		}
		
		/**
		 * Throws on malformed input; items added before the failure stay in the list.
		 */
		public void parse(InputStream is) throws ParserConfigurationException, SAXException, IOException
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			MySAXHandler handler = new MySAXHandler();
			// 将解析器和自定义解析器连接起来
			reader.setContentHandler(handler); 
			// external entities are not resolved
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource inputSource = new InputSource(is);
			reader.parse(inputSource);
		}
		
		/**
		 * After this, getItems returns null.
		 */
		public void clear()	{
			if (items != null) {
				items.clear();
				items = null;
			}
		}
		
		public List<myData> getItems() {  
            return items;  
        } 
	}
}
