/*
 * Loads emoji definitions on a background thread. For each group's XML file found by EmojiManager,
 * it runs a SAX parse, stores the parsed emoji list in the shared group array and merges the
 * text-to-resource entries into the shared map. When a group's directory holds a different number
 * of files than the group has emojis, it re-extracts that group's zip archive, which exists only
 * for groups 1 and 2. The caller's map and array are filled in place on the worker thread, and the
 * result, 0 or -1, reaches the listener on the main thread through onPostExecute.
 */
package com.jalvebex.video.widget.barrage.emoji;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.jalvebex.video.utils.KasLog;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class ParserTask extends AsyncTask{
	
	private Map<String, String> textMap = null;		// key表情对应的文字；value文字的图片资源id或地址
	private SparseArray<List<Emojicon>> emojiGroups = null;	// 存储不同的表情数据
	private IParserTask listener = null;			// 解析完成监听器
	
	public ParserTask(Map<String, String> textMap, SparseArray<List<Emojicon>> groupMap, IParserTask l){
		emojiGroups = groupMap;
		this.textMap = textMap;
		listener = l;
	}
	
	protected Integer parseEmojiFiles(String... params) {
		int ret = 0;
		SparseArray<String> emojiFiles = EmojiManager.getEmojiFiles(EmojiManager.emojiDir);
		// A result of -1 means no emoji files were found; otherwise 0 is returned, even when some
		// XML files fail to parse.
		if(emojiFiles == null || emojiFiles.size() <= 0) return -1;
		for(int i = 0; i < emojiFiles.size(); i++){
			// SparseArray keys are kept sorted, so groups are processed in ascending order.
			int group = emojiFiles.keyAt(i);
			String path = emojiFiles.get(group);
			EmojiParserHandler handler = parseXmlFile(path);
			if(handler != null){
				if(emojiGroups != null){
					emojiGroups.put(group, handler.getEmojis());
					if(textMap != null){
						textMap.putAll(handler.getEmojiMap());
						// For example, a group with 20 parsed emojis but 18 entries in its
						// directory fails this check, and its zip archive is extracted again into
						// that directory.
						if(emojiGroups != null && emojiGroups.get(group) != null && !isDirectoryComplete(EmojiManager.emojiDir+File.separator+group, emojiGroups.get(group).size())){// 该文件夹的完整性检查失败
							try {
								File zipFile = null;
								if(group == 1){
									zipFile = new File(EmojiManager.emojiDir+File.separator+"1.zip");
								}else if(group == 2){
									zipFile = new File(EmojiManager.emojiDir+File.separator+"2.zip");
								}
								if(zipFile != null && zipFile.exists())
									FileUtils.unzipFile(zipFile, EmojiManager.emojiDir+File.separator+group);
							} catch (ZipException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}else{
						// The current group's list has already been stored when a null map aborts
						// with -1.
						return -1;
					}
				}else{
					return -1;
				}
			}else{
				// xml解析失败
				KasLog.debug("ParserTask", "parse xml file error,path = "+path);
			}
		}
		return ret;
	}
	
	/**
	 * Returns true only when the directory exists and listFiles returns exactly count entries;
	 * subdirectories are counted too.
	 */
	public boolean isDirectoryComplete(String directory, int count){
		boolean flag = false;
		File d = new File(directory);
		if(d != null && d.exists())
			if(d.listFiles().length == count)
				flag = true;
		return flag;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// The untyped params are copied into a String[]; a non-String argument makes Arrays.copyOf
		// throw ArrayStoreException.
		return parseEmojiFiles(Arrays.copyOf(params, params.length, String[].class));
	}
	
	@Override
	protected void onPostExecute(Object result) {
		dispatchResult((Integer)result);
	}
	
	protected void dispatchResult(Integer result){
		super.onPostExecute(result);
		// The listener runs on the main thread and gets the code from parseEmojiFiles.
		if(listener != null) listener.onParseFinished(result.intValue());
	}
	
	/**
	 * 将xml解析为指定的表情对象
	 * @param path
	 * @return
	 */
	private EmojiParserHandler parseXmlFile(String path){
		EmojiParserHandler emojiParserHandler = null;
		File file = new File(path);
		if(file != null && file.exists()){
			// The handler is constructed with the directory that contains the XML file.
			emojiParserHandler = new EmojiParserHandler(file.getParent());
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// The handler matches elements by local name, which only a namespace-aware parser reports.
			factory.setNamespaceAware(true);
			SAXParser saxParser;
			try {
				saxParser = factory.newSAXParser();
				saxParser.parse(file, emojiParserHandler);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Returns null only when the file is missing. After a parser exception, the handler is
		// still returned, so the caller stores whatever it holds.
		return emojiParserHandler;
	}
	
	public interface IParserTask{
		void onParseFinished(int errorCode);
	}
}
