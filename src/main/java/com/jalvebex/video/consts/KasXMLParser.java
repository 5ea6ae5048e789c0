/*
 * Keeps daily play statistics in memory and saves them to playinfo.xml in the app's data
 * directory. The statistics are local and online play counts, play minutes and the local file
 * count. The file has a `<statistics start=...>` root, a `<localfiles>` count and up to
 * maxItemCount dated `<seg>` entries. checkPlayInfoXml must run first: it loads the file (SAX into
 * parsedData, or DOM into segNodes), restores the newest day's counters and rolls over to a new
 * day. Once updateIntervalMillis has passed since the start time, it hands the file text to
 * SNSManager and blocks writes until onUploadResult. The add and set methods change counters and
 * set dirty, and updatePlayInfoXml then rewrites the whole file. Two static helpers turn a
 * VideoInfo url made of segments joined by "[=]" into a playlist address.
 */
package com.jalvebex.video.consts;

import android.os.Environment;
import android.util.Xml;

import com.jalvebex.video.log.Alog;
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
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlSerializer;

public class KasXMLParser
{
	private static final String TAG = Alog.makeTag("KasXMLParser");
	//playinfo.xml的路径
	private static final String PLAYINFO_PATH = Environment.getDataDirectory().toString()+"/data/com.jalvebex.video/playinfo.xml";
	//最多统计的item数目
	private static int maxItemCount = 7;
	//更新时间间隔，缺省为一天
	private static long updateIntervalMillis = 24*60*60*1000;
	/*  播放时记录的信息   */
	//当前数据起始时间
	private String startTime = null;
	//当前时间
	private long currentTime = 0;
	//当前统计的日期
	private String date = null;
	//本地视频总个数
	private int localFileCount = 0;
	//本地播放统计播放次数
	private int localTimes = 0;	
	//本地播放时长，单位分钟
	private long localDuration = 0;
	//在线播放次数
	private int onlineTimes = 0;
	//在线播放时长，单位分钟
	private long onlineDuration = 0;
	//解析playinfo.xml后得到的seg节点，用于写入新xml文件时用
	private NodeList segNodes = null;
	//第一次或本次与最后一次播放日期不相同
	private boolean dateChanged = false;
	//是否跳过第一条datasegment
	private boolean skipFirstSegment = false;
	//数据是否需要更新
	private boolean dirty = false;
	//是否可以将数据上传服务器
	private boolean uploadReady = false;
	//上传开始时已包含在上传数据中的统计值
	private int uploadedLocalTimes = 0;
	/**
	 * Together with uploadedLocalTimes, these hold the counters at the moment the file text was
	 * handed off for upload, so onUploadResult can keep only the plays counted after that moment.
	 */
	private long uploadedLocalDuration = 0;
	private int uploadedOnlineTimes = 0;
	private long uploadedOnlineDuration = 0;
	//是否使用内存数据（初始化或每天首次调checkPlayInfoXml时创建），如为false使用DOM
	private boolean useParsedList = true;
	//SAX解析器
	private MySAXParser saxParser = null;
	//SAX解析得到的seg数据
	private List<myData> parsedData = null;
	
	/**
	 * 清理
	 */
	public void clear()
	{
		// startTime, currentTime, localFileCount and useParsedList survive. Because uploadReady
		// becomes false, updatePlayInfoXml writes nothing until checkPlayInfoXml or onUploadResult
		// runs again.
		resetStatistics();
		segNodes = null;
		uploadReady = false;
		dirty = false;
		parsedData = null;
		saxParser = null;
	}
	/*----------------------	供外部调用的方法 ------------------------------*/
	/**
	 * 设置本地视频总个数
	 * @param count - 本地视频总个数
	 */
	public void setLocalFileCount(int count)
	{
		localFileCount = count;
		// Sets dirty even when the count is unchanged, so the next updatePlayInfoXml rewrites the
		// file.
		dirty = true;
	}
	/**
	 * 增加本地视频播放时长
	 * @param duration - 视频时长，单位毫秒
	 */
	public void addLocalDuration(long duration)
	{
		if (duration > 0) {
			// Milliseconds become whole minutes by truncation, and any positive duration under a
			// minute counts as one: 59,999 ms adds 1, and 150,000 ms adds 2. Zero and negative
			// durations are ignored.
			long d = duration/60000L;
			localDuration += ((0 == d) ? 1 : d);
			dirty = true;
		}
	}
	/**
	 * 增加本地视频播放次数
	 * @param times - 增加的播放次数
	 */
	public void addLocalTimes(int times)
	{
		// A negative value is accepted and lowers the count; only zero is skipped without setting
		// dirty.
		if (0 != times) {
			localTimes += times;
			dirty = true;
		}
	}
	/**
	 * 增加在线视频播放时长
	 * @param duration - 视频时长，单位毫秒
	 */
	public void addOnlineDuration(long duration)
	{
		if (duration > 0) {
			// Same minute rounding as addLocalDuration, so 90,000 ms adds 1 minute and 30,000 ms
			// also adds 1.
			long d = duration/60000L;
			onlineDuration += ((0 == d) ? 1 : d);
			dirty = true;
		}
	}
	/**
	 * 增加在线视频播放次数
	 * @param times - 增加的播放次数
	 */
	public void addOnlineTimes(int times)
	{
		if (0 != times) {
			onlineTimes += times;
			dirty = true;
		}
	}
	/**
	 * The names the player and the local video page use: counts and play times (milliseconds) go
	 * to the counters above, commit() and update() write playinfo.xml.
	 */
	public void addLocalPlayCount(int times)
	{
		addLocalTimes(times);
	}

	public void addLocalPlayTime(long duration)
	{
		addLocalDuration(duration);
	}

	public void addOnlinePlayCount(int times)
	{
		addOnlineTimes(times);
	}

	public void addOnlinePlayTime(long duration)
	{
		addOnlineDuration(duration);
	}

	public void setVideoCount(int count)
	{
		setLocalFileCount(count);
	}

	/**
	 * commit and update do the same thing: they write only when dirty and uploadReady are both
	 * set, and they clear dirty either way.
	 */
	public void commit()
	{
		updatePlayInfoXml();
	}

	public void update()
	{
		updatePlayInfoXml();
	}
	/**
	 * 统计数据调用API上传回调
	 * @param nCallbackErr - 0为成功，其他为错误
	 */
	public void onUploadResult(int nCallbackErr)
	{
		Alog.verbose(TAG, "onUploadResult<------------");
		if (0 == nCallbackErr) {//上传服务器成功后重置统计信息
			Alog.verbose(TAG, "upload success.");
			// With the file gone, the next updatePlayInfoXml takes the buildNewXml branch and
			// starts a file with one segment.
			File f = new File(PLAYINFO_PATH);
			f.delete();
			// Plays added while the upload was in flight are carried into the new period. For
			// example, if localTimes is 12 now and 9 were uploaded, the new period starts at 3.
			int pendingLocalTimes = localTimes - uploadedLocalTimes;
			long pendingLocalDuration = localDuration - uploadedLocalDuration;
			int pendingOnlineTimes = onlineTimes - uploadedOnlineTimes;
			long pendingOnlineDuration = onlineDuration - uploadedOnlineDuration;
			// resetStatistics clears date and dateChanged, so both are set again below. The new
			// period starts at currentTime from the last checkPlayInfoXml, not at the moment of
			// this callback.
			resetStatistics();
			localTimes = pendingLocalTimes;
			localDuration = pendingLocalDuration;
			onlineTimes = pendingOnlineTimes;
			onlineDuration = pendingOnlineDuration;
			dateChanged = true;
			dirty = true;
			startTime = String.valueOf(currentTime);
			date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(currentTime));
			// The old segment history was part of the upload and is dropped, so the rebuilt file
			// holds only the new period.
			segNodes = null;
			parsedData = null;
		}
		else {
			Alog.debug(TAG, "upload faile, error code = " + nCallbackErr);
		}
		// Set on failure too, so writes resume into the existing file with its old start time. The
		// next checkPlayInfoXml that still finds the interval exceeded sends the file again.
		uploadReady = true;
		Alog.verbose(TAG, "onUploadResult------------>");
	}
	/**
	 * 查看playinfo.xml是否需要更新
	 * @param current - 当前系统时间
	 * @param strUrl - 上传服务器的redirect url
	 */
	public void checkPlayInfoXml(long current, String strUrl) {
		FileInputStream fis = null;
		Alog.verbose(TAG, "checkPlayInfoXml<------------");
		// The day string is compared with the date of the newest stored segment to decide whether
		// a new day has begun.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(current));
		currentTime = current;
		File f = new File(PLAYINFO_PATH);
		// First run: counters start at zero and uploadReady is set, so the next updatePlayInfoXml
		// creates the file. localFileCount is not reset here.
		if (!f.exists()) {//首次创建文件
			Alog.verbose(TAG, "playinfo not exist, need create.");
			resetStatistics();
			startTime = String.valueOf(current);
			date = day;
			dateChanged = true;
			dirty = true;
			uploadReady = true;
		}
		else {
			Alog.verbose(TAG, "playinfo already exist.");
			// The SAX handler writes straight into this object's fields. After the parse,
			// startTime, localFileCount, date and the counters hold the values of the last `<seg>`
			// in the file, which is the newest day.
			if (useParsedList) {
				try {
					fis = new FileInputStream(f);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (null != saxParser) {
					saxParser = null;
				}
				// A fresh parser is needed because MySAXParser keeps adding to one list across
				// parse calls. Reusing it would repeat the segments already read.
				saxParser = new MySAXParser();
				try {
					saxParser.parse(fis);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				parsedData = saxParser.getData();
			}
			else {
				parsePlayInfo(PLAYINFO_PATH);
			}
			// Both flags are cleared before the date check decides them again; dirty is set so the
			// reloaded state is written back at the next update.
			skipFirstSegment = false;
			dateChanged = false;
			dirty = true;
			if(day.equalsIgnoreCase(date))//与上次记录是同一天
			{
				Alog.debug(TAG, "same date. date = " + date);
				// Same day: the counters keep the values restored from today's segment, so new
				// plays add onto them and buildUpdatedXml rewrites that last segment in place.
				dateChanged = false;
			}
			else
			{
				Alog.debug(TAG, "different date. old date = " + date + "  new date=" + day);
				// New day: the counters restart at zero for today, and the old day's totals stay
				// in parsedData or segNodes to be copied unchanged. date is set after the reset
				// because the reset nulls it.
				resetStatistics();			
				date = day;
				dateChanged = true;
				if (useParsedList) {
					// Caps the history. With maxItemCount 7 and 7 stored segments, the oldest is
					// skipped and today's is appended, so the file keeps 7.
					if (null != parsedData && parsedData.size() >= maxItemCount) {
						Alog.debug(TAG, "item size >= " + maxItemCount);
						skipFirstSegment = true;
					}
				}
				else {
					if (null != segNodes && segNodes.getLength() >= maxItemCount) {
						Alog.debug(TAG, "item size >= " + maxItemCount);
						skipFirstSegment = true;
					}
				}
			}
			// startTime is the epoch milliseconds stored in the start attribute. With the default
			// interval of 86,400,000 ms, a start of 1,000 and a current time of 86,401,000 give
			// exactly one day, so the upload starts. Math.abs means a clock set back by a day also
			// triggers it.
			long duration = current - AndroidUtil.toLong(startTime);
			if (Math.abs(duration) >= updateIntervalMillis) {//需要上传服务器
				Alog.debug(TAG, "need update");
				StringBuffer sb = readFileContent(PLAYINFO_PATH);
				String strData = sb.toString();
				Alog.verbose(TAG, "upload XML str=" + strData);
				// Until onUploadResult runs, updatePlayInfoXml writes nothing; plays still add to
				// the in-memory counters. The snapshot taken here is subtracted later.
				uploadReady = false;
				uploadedLocalTimes = localTimes;
				uploadedLocalDuration = localDuration;
				uploadedOnlineTimes = onlineTimes;
				uploadedOnlineDuration = onlineDuration;
				SNSManager.getInstance().getStatics(strData, strUrl);
				Alog.verbose(TAG, "checkPlayInfoXml------------>");
				return;
			}
			else {
				Alog.debug(TAG, "no need to update");
				uploadReady = true;
			}
		}
		Alog.verbose(TAG, "checkPlayInfoXml------------>");
	}

	/**
	 * 创建或更新playinfo.xml
	 */
	public void updatePlayInfoXml()
	{
		Alog.verbose(TAG, "updatePlayInfoXml<------------");
		// dirty is cleared even when nothing was written. After a successful upload onUploadResult
		// sets it again; after a failed one, the next add or set call does.
		if (dirty && uploadReady) {
			String strXml;
			File f = new File(PLAYINFO_PATH);
			// A missing file gets a single segment from the current counters; an existing one is
			// rebuilt from the parsed history plus the current counters.
			if (!f.exists()) {//新建xml文件
				Alog.verbose(TAG, "updatePlayInfoXml, playinfo not exist, create new one.");
				strXml = buildNewXml();
			}
			else {//更新xml文件
				Alog.verbose(TAG, "updatePlayInfoXml, playinfo already existed, update it.");
				strXml = buildUpdatedXml();
			}
			Alog.verbose(TAG, "updatePlayInfoXml, strXml = " + strXml);
			writeFile(PLAYINFO_PATH, strXml);
		}
		dirty = false;
		Alog.verbose(TAG, "updatePlayInfoXml------------>");
	}
	/**
	 * 生成segmentvideo下的xml文件,xml文件为
	 *  <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
	 *<segmentvideo>
     *  <duration>1226455</duration>
     *  <size>1023,2023</size>
     *  <videoSource>
     *		<seg>/sdcard/video/segmentvideo/131ty1890_0.mp4</seg>
     *		<seg>/sdcard/video/segmentvideo/131ty1890_1.mp4</seg>
     *	</videoSource>
     *	<ServerAPI>...</ServerAPI>
     *</segmentvideo>
	 * @param node - 视频信息
	 * @param url - ServerAPI，播放redirect url
	 * @return 播放列表地址
	 */
	public static String writeSegmentXml(VideoInfo node, String url) {
		String strUrl = node.url;
		// The url holds one or more segment paths joined by the literal "[=]". A url without that
		// separator needs no playlist file and is returned as it is.
		String[] s = strUrl.split("\\[\\=\\]");
		String url_m3u = null;
		if (1 == s.length) {
			url_m3u = node.url;
		}
		else {
			// Any earlier segment file is deleted first, so the file only ever describes the
			// latest multi-segment video.
			File f = new File(Global.segmentXmlPath);
			if(f.exists()) {
				Alog.verbose(TAG, "==========delete xml file=============");
				f.delete();
			}
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			OutputStream os = null;
			try {
				os = new FileOutputStream(f);
				serializer.setOutput(os, "UTF-8");
				serializer.startDocument("UTF-8", true);
				serializer.startTag("", "segmentvideo");
				serializer.startTag("", "duration");
				serializer.text(node.duration);
				serializer.endTag("", "duration");
				serializer.startTag("", "size");
				//没有大小信息时每段填0
				if (node.size.equals("")) {
					node.size += "0";
					for (int i=1; i<s.length; ++i) {
						node.size += ",0";
					}
				}
				serializer.text(node.size);
				serializer.endTag("", "size");
				serializer.startTag("", "videoSource");
				for (int i=0; i<s.length; ++i) {
					serializer.startTag("", "seg");
					serializer.text(s[i]);
					serializer.endTag("", "seg");
				}
				serializer.endTag("", "videoSource");
				serializer.startTag("", "ServerAPI");
				serializer.text(url);
				serializer.endTag("", "ServerAPI");
				serializer.endTag("", "segmentvideo");
				serializer.endDocument();
				try {
					os.flush();
					os.close();
					// The playlist address is only returned after the file was flushed and closed.
					// If serialization fails, the method returns null.
					url_m3u = "playlist://" + "file://" + Global.segmentXmlPath;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (null != os) {
					try {
						os.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			try {
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return url_m3u;
	}
	/**
	 * 获取playlist地址
	 * @param node - 视频信息
	 * @return playlist地址
	 */
	public static String getPlaylistUrl(VideoInfo node) {
		String url = null;
		String strUrl = node.url;
		// For a multi-segment url, looks for a file named ".lst" in the folder of the first
		// segment. For "/sdcard/v/a_0.mp4[=]/sdcard/v/a_1.mp4" it checks "/sdcard/v/.lst". If that
		// file is absent, only the first segment path is returned.
		String[] s = strUrl.split("\\[\\=\\]");
		if (1 == s.length) {
			url = node.url;
		}
		else {
			File f = new File(s[0]);
			String folder = f.getParent();
			File file = new File(folder + File.separator + ".lst");
			if (file.exists()) {
				url = "playlist://" + "file://" + file.getPath();
			}
			else {
				url = f.getPath();
			}
		}
		return url;
	}
/*-----------------------以下为SAX解析类和生成xml的方法-------------------------*/
//SAX解析时临时存放单个seg数据的对象
public class myData{
	/**
	 * Holds one `<seg>`'s values as the raw strings read from the file, so writeSegment can write
	 * old days back unchanged.
	 */
	public String date = null;
	public String localTimes = null;
	public String localDuration = null;
	public String onlineTimes = null;
	public String onlineDuration = null;
}
/**
 * An inner class, so its handler can set the enclosing object's startTime, date and counters while
 * it parses.
 */
public class MySAXParser
{
	/**
	 * Segments are kept in document order, oldest first. This order is what lets buildUpdatedXml
	 * treat index 0 as the oldest and the last index as today's.
	 */
	private List<myData> dataList = new LinkedList<myData>(); 
	/**
	 * 解析xml
	 * @param is - xml的输入流
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 * @throws IOException
	 */
	public void parse(InputStream is) 
		throws ParserConfigurationException, SAXException, IOException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = factory.newSAXParser();
		XMLReader reader = parser.getXMLReader();
		MySAXHandler handler = new MySAXHandler();
		reader.setContentHandler(handler);
		InputSource source = new InputSource(is);
		reader.parse(source);
	}	
	/**
	 * 获取解析到的数据
	 * @return 数据队列
	 */
	public List<myData> getData()
	{
		return dataList;
	}	
	private class MySAXHandler extends DefaultHandler
	{
		/**
		 * Text callbacks are dispatched by the most recent start tag, which this field holds.
		 */
		private String currentTag = null;
		private myData currentData = null;

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			currentTag = localName;
			if (currentTag.equalsIgnoreCase("seg")) {
				if (null != attributes) {
					if (null == currentData) {
						currentData = new myData();
					}
					// The attribute is read by position, not by name; writeSummarySegment and
					// buildNewXml write date as the only attribute of `<seg>`.
					currentData.date = attributes.getValue(0);
					// Each `<seg>` overwrites the outer date, so the last segment's date is left
					// for checkPlayInfoXml to compare with today.
					date = currentData.date;
				}
			}
			else if (currentTag.equalsIgnoreCase("statistics")) {
				if (null != attributes) {
					startTime = attributes.getValue(0);
				}
			}
			else if (currentTag.equalsIgnoreCase("local")) {
				if (null != attributes) {
					if (null == currentData) {
						currentData = new myData();
					}
					currentData.localTimes = attributes.getValue(0);
					// The times attribute goes into the outer counter as well; each later segment
					// overwrites it, so the last one wins.
					localTimes = AndroidUtil.toInt(currentData.localTimes);
				}
			}
			else if (currentTag.equalsIgnoreCase("online")) {
				if (null != attributes) {
					if (null == currentData) {
						currentData = new myData();
					}
					currentData.onlineTimes = attributes.getValue(0);
					onlineTimes = AndroidUtil.toInt(currentData.onlineTimes);
				}
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
			String str = new String(ch,start,length);
			// `<localfiles>` text is the saved local file count.
			if (currentTag.equalsIgnoreCase("localfiles")) {
				localFileCount = AndroidUtil.toInt(str);
			}
			else if (currentTag.equalsIgnoreCase("local")) {
				if (null == currentData) {
					currentData = new myData();
				}
				// The element text of `<local>` and `<online>` is the play minutes, kept both as a
				// raw string for rewriting and as a number in the outer counter.
				currentData.localDuration = str;
				localDuration = AndroidUtil.toLong(currentData.localDuration);
			}
			else if (currentTag.equalsIgnoreCase("online")) {
				if (null == currentData) {
					currentData = new myData();
				}
				currentData.onlineDuration = str;
				onlineDuration = AndroidUtil.toLong(currentData.onlineDuration);
			}
		}
		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// A finished segment is stored and currentData cleared, so the next `<seg>` starts a
			// new record.
			if ("seg".equals(localName)) {
				dataList.add(currentData);
				currentData = null;
			}
		}
	}
}
/**
 * Writes the file body without an XML declaration: a statistics root with the start time, the file
 * count and one segment from the current counters. A serializer error is wrapped in a
 * RuntimeException that leaves updatePlayInfoXml.
 */
private String buildNewXml()
{
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	try {
		serializer.setOutput(writer);
		serializer.startTag("", "statistics");
		serializer.attribute("", "start", startTime);
		
		serializer.startTag("", "localfiles");
		serializer.text(String.valueOf(localFileCount));
		serializer.endTag("", "localfiles");
		
		serializer.startTag("", "seg");
		serializer.attribute("", "date", date);
			serializer.startTag("", "local");
			serializer.attribute("", "times", String.valueOf(localTimes));
			serializer.text(String.valueOf(localDuration));
			serializer.endTag("", "local");
			
			serializer.startTag("", "online");
			serializer.attribute("", "times", String.valueOf(onlineTimes));
			serializer.text(String.valueOf(onlineDuration));
			serializer.endTag("", "online");
		serializer.endTag("", "seg");
		serializer.endTag("", "statistics");
		serializer.endDocument();
		return writer.toString();
		
	} catch (Exception e) {
		throw new RuntimeException(e);
	}
}
/**
 * Rebuilds the whole file from the stored segments plus the current counters. Any serializer error
 * is rethrown unchecked.
 */
private String buildUpdatedXml()
{
	int i = 0;
	XmlSerializer serializer = Xml.newSerializer();
	StringWriter writer = new StringWriter();
	try
	{
		serializer.setOutput(writer);
		serializer.startTag("", "statistics");
		serializer.attribute("", "start", startTime);
		
		serializer.startTag("", "localfiles");
		serializer.text(String.valueOf(localFileCount));
		serializer.endTag("", "localfiles");
		
		if (useParsedList) {
		if (null != parsedData)
		{
			for (i=0; i<parsedData.size(); ++i)
			{//不用处理第一条数据
				// Drops the oldest segment when checkPlayInfoXml found the history full on a new
				// day.
				if (skipFirstSegment && 0 == i) {
					continue;
				}
				// On a new day every kept segment is copied unchanged, and today's segment is
				// appended after the loop.
				if (dateChanged)
				{
					writeSegment(i, serializer);
				}
				else//新数据放在最后
				{
					// On the same day the last stored segment is today's and is replaced by the
					// in-memory counters. With 3 stored segments, 0 and 1 are copied and 2 is
					// rewritten.
					if (i != parsedData.size()-1) 
					{
						writeSegment(i, serializer);				
					}
					else//需要更新最后一条
					{
						writeSummarySegment(serializer);
					}
				}
			}
		}
		}
		else {//使用DOM解析结果
			// The DOM list follows the same skip, copy and replace rules as the SAX list above.
			if (null != segNodes) {
			for (i = 0; i < segNodes.getLength(); i++) {
				//不用处理第一条数据
				if (skipFirstSegment && 0 == i) {
					continue;
				}
				if (dateChanged) {
					writeSegment(i, serializer);
				} else {
					if (i != segNodes.getLength() - 1) {
						writeSegment(i, serializer);
					} else {
						writeSummarySegment(serializer);
					}
				}
			}
			}
		}
		if (dateChanged)
		{//追加新的一条
			writeSummarySegment(serializer);
		}
		serializer.endTag("", "statistics");
		serializer.endDocument();
		return writer.toString();
	} catch (Exception e) {
	  throw new RuntimeException(e);
	}
}
	
	
	
private void parsePlayInfo(String strXmlPath)
{
	if (null == strXmlPath) {
		return;
	}
	File fXml = new File(strXmlPath);			
	try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = null;	
		try {
			doc = builder.parse(fXml);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Element element = doc.getDocumentElement();
		NodeList nodeStatistic = element.getElementsByTagName("statistics");
		if (null != nodeStatistic && 0 != nodeStatistic.getLength()) {
			if (nodeStatistic.item(0).hasAttributes())
			{
				NamedNodeMap dateMap = nodeStatistic.item(0).getAttributes();
				if (null != dateMap && 0 != dateMap.getLength()) {//start
					startTime = dateMap.item(0).getNodeValue();
				}
			}
		}
		// segNodes is kept for writeSegment to copy old days from. Only the last segment's date
		// and counters are loaded into the fields.
		segNodes = element.getElementsByTagName("seg");
		if (null != segNodes && segNodes.getLength()>0)
		{			
			Node segNode = segNodes.item(segNodes.getLength()-1);
			if (segNode.hasAttributes()) 
			{
				NamedNodeMap dateMap = segNode.getAttributes();
				// Only the first attribute is checked, and only by its name.
				if (null != dateMap && dateMap.item(0).getNodeName().equalsIgnoreCase("date")) {
					date = dateMap.item(0).getNodeValue();
				}
			}
			NodeList nodeList = segNode.getChildNodes();	
			for (int j=0; j<nodeList.getLength(); j++)
			{
				Node child = nodeList.item(j);				
				// Child nodes can include non-element nodes; only `<local>` and `<online>` are
				// read, their text being the minutes and their times attribute the count.
				if (child.getNodeName().equalsIgnoreCase("local") )
				{
					localDuration = AndroidUtil.toLong(child.getTextContent());
					
					if (child.hasAttributes()) 
					{
						NamedNodeMap dateMap = child.getAttributes();
						if (null != dateMap && dateMap.item(0).getNodeName().equalsIgnoreCase("times"))
						{
							localTimes = AndroidUtil.toInt(dateMap.item(0).getNodeValue());
						}
					}
				}
				else if (child.getNodeName().equalsIgnoreCase("online"))
				{
					onlineDuration = AndroidUtil.toLong(child.getTextContent());
					
					if(child.hasAttributes()) 
					{
						NamedNodeMap dateMap = child.getAttributes();
						if (null != dateMap && dateMap.item(0).getNodeName().equalsIgnoreCase("times"))
						{
							onlineTimes = AndroidUtil.toInt(dateMap.item(0).getNodeValue());
						}
					}
				}
			}							
		}
		else {//无seg，则原xml解析有误，需全部重建
			// With no segment, date is null after the reset, so checkPlayInfoXml treats the visit
			// as a new day and starts today's segment.
			resetStatistics();
		}
	} 
	catch (ParserConfigurationException e) 
	{
	}
	catch (Throwable e)
	{
		throw e;
	}
}

private StringBuffer readFileContent(String strPathName) 
{
	// Lines are joined without separators. On a read error, whatever was read so far is returned,
	// which may be empty.
	StringBuffer sb = new StringBuffer("");
	BufferedReader br = null;
	try {
		br = new BufferedReader(new FileReader(strPathName));
		String line;
		line = br.readLine();
		while (line != null) {
			sb.append(line);
			line = br.readLine();
		}
	} catch (Exception e) {
		e.printStackTrace();
	} finally {
		if (null != br) {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}	
	return sb;
}
private boolean writeFile(String strPathName, String strWriteMessage)
{
	boolean flag = false;

	try 
	{
		// FileWriter replaces the whole file, using the platform default charset. true is returned
		// only after write, flush and close all succeed.
		FileWriter fw        = new FileWriter(strPathName);
		int        nStrLength = strWriteMessage.length();

		fw.write(strWriteMessage, 0, nStrLength);
		fw.flush();
		fw.close();

		flag = true;
	} 
	catch(IOException e)
	{
		e.printStackTrace();
	}  

	return flag;
}
/**
 * Leaves startTime, localFileCount, the upload flags and the parsed history untouched.
 */
private void resetStatistics()
{
	this.date = null;
	
	this.localTimes = 0;	
	this.localDuration = 0;
	
	this.onlineTimes = 0;
	this.onlineDuration = 0;	
	this.dateChanged = false;
	this.skipFirstSegment = false;
}
/**
 * Copies stored segment pos to the serializer. The DOM branch copies the tag name, every attribute
 * and every child with its attributes and text. The SAX branch writes the fixed seg, local and
 * online layout from the saved strings.
 */
private void writeSegment(int pos, XmlSerializer serializer)
{
	try {
	if (!useParsedList) {
		// pos indexes the same list that buildUpdatedXml looped over; both choose it by
		// useParsedList in the same way.
		Node segment = segNodes.item(pos);
		String segName = segment.getNodeName();
		
		serializer.startTag("", segName);
		
		if (segment.hasAttributes()) 
		{
			NamedNodeMap segMap = segment.getAttributes();
			for (int l=0; l<segMap.getLength(); l++) 
			{							
				serializer.attribute("", segMap.item(l).getNodeName(), segMap.item(l).getNodeValue());
			}
		}
		
		NodeList nodeList = segment.getChildNodes();	
		for (int j=0; j<nodeList.getLength(); j++) 
		{
			Node item = nodeList.item(j);
			serializer.startTag("", item.getNodeName());
			
			if (item.hasAttributes()) 
			{
				NamedNodeMap timesMap = item.getAttributes();
				for (int k=0; k<timesMap.getLength(); k++) 
				{							
					serializer.attribute("", timesMap.item(k).getNodeName(), timesMap.item(k).getNodeValue());
				}
			}
			serializer.text(item.getTextContent());
			serializer.endTag("", item.getNodeName());
		}
		
		serializer.endTag("", segName);
		return;
	}
	else {
		serializer.startTag("", "seg");
		serializer.attribute("", "date", parsedData.get(pos).date);
		serializer.startTag("", "local");
		serializer.attribute("", "times", parsedData.get(pos).localTimes);
		serializer.text(parsedData.get(pos).localDuration);
		serializer.endTag("", "local");
		serializer.startTag("", "online");
		serializer.attribute("", "times", parsedData.get(pos).onlineTimes);
		serializer.text(parsedData.get(pos).onlineDuration);
		serializer.endTag("", "online");
		serializer.endTag("", "seg");
		return;
	}
	}
	catch(Exception ex)
	{
		throw new RuntimeException(ex);
	}
}
/**
 * Writes the in-memory counters as one segment dated date, in the same layout buildNewXml uses.
 */
private void writeSummarySegment(XmlSerializer serializer)
{
	try {
		serializer.startTag("", "seg");
		serializer.attribute("", "date", date);
		serializer.startTag("", "local");
		serializer.attribute("", "times", String.valueOf(localTimes));
		serializer.text(String.valueOf(localDuration));
		serializer.endTag("", "local");
		serializer.startTag("", "online");
		serializer.attribute("", "times", String.valueOf(onlineTimes));
		serializer.text(String.valueOf(onlineDuration));
		serializer.endTag("", "online");
		serializer.endTag("", "seg");
		return;
	}
	catch(Exception ex)
	{
		throw new RuntimeException(ex);
	}
}
}
