/*
 * Builds the signed request for the hot-keyword list and handles its XML reply.
 * createHotkeyWordListRequest fills an SNSOperator with the method, token, app key and optional
 * category and keyword, then signs the joined parameter string with an MD5 hash and attaches it as
 * appsig. parseHotkeyWordListResponse walks the reply with a pull parser and collects one Category
 * per hotwords element. It writes them through updateHotkeyWordTable into a table named from the
 * operator's cache key, cache name and request id, then posts a TYPE_HOTKEYWORDLIST_COMPLETE
 * message. notifyHotkeyWordListComplete posts the same message type with a count of 0 and only a
 * result code.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_HotKeywordList;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_HotkeyWordList {

	private static final String logTag = KasLog.identity("SNS_HotkeyWordList");//log 打印的TAG
	/**
	 * Serialises updateHotkeyWordTable so that the create, clear and refill steps on a table do
	 * not interleave between threads.
	 */
	private static final Object updateLock = new Object();// 更新数据库的时候的
															// lock
	
	/**
	 * @Description: 创建一个热门搜索词列表的请求对象
	 * @param cid 分类id，为null时不提交
	 * @param kw 关键字，为空时不提交
	 * @param size 页数
	 * @param secType 一页的数量
	 * @return SNSOperator 请求的操作对象
	 */
	public static SNSOperator createHotkeyWordListRequest(String cid, String kw,int size, int secType)
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator aoSNSOpt = new SNSOperator();
		// nvps is a separate list used only to compute the signature; it mirrors the params added
		// to aoSNSOpt but also carries method, token and apksource, and holds the URL-encoded
		// keyword where aoSNSOpt holds the raw one.
		List<BasicNameValuePair> nvps = new ArrayList<BasicNameValuePair>();
		aoSNSOpt.setOptType(SNSConstants.OPT_TYPE.HOTKEYWORDLIST);//操作类型
		aoSNSOpt.setHttpMethod("post");//提交方式
		aoSNSOpt.setUrl(SNSManager.getInstance().uid);//sns连接地址
		aoSNSOpt.setMethod("video.hotkeywordlist");//请求方法
		nvps.add(new BasicNameValuePair("method", "video.hotkeywordlist"));
		aoSNSOpt.setToken(SNSManager.getInstance().getToken());//token
		nvps.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		aoSNSOpt.addParam("appkey", "YOUR_APP_KEY");// appkey
		nvps.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		// A null cid omits ctid entirely, but an empty string is still sent; kw below is skipped
		// when empty as well as when null.
		if(cid != null)
		{
			aoSNSOpt.addParam("ctid", cid);
			nvps.add(new BasicNameValuePair("ctid", cid));
		}
		if(kw!= null && kw.length() != 0)
		{
			aoSNSOpt.addParam("keyword", kw);
			String keywords = null;
			try {
				// Java requires every platform to support UTF-8, so the catch is not expected to
				// run.
				keywords=URLEncoder.encode(kw, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			nvps.add(new BasicNameValuePair("keyword", keywords));
		}
        // pnum carries size (the page number, per the Javadoc) and pcount carries secType (items
        // per page), so the argument names do not match what they hold.
        aoSNSOpt.addParam("pnum", String.valueOf(size));//页数
        nvps.add(new BasicNameValuePair("pnum",  String.valueOf(size)));
		aoSNSOpt.addParam("pcount", String.valueOf(secType));//一页的数量
		nvps.add(new BasicNameValuePair("pcount",  String.valueOf(secType)));
		nvps.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		String param = KasUtil.buildParamString(nvps);
		// The signature is the MD5 hash of the app secret prepended to the string built from nvps,
		// so nvps must hold exactly the fields the server hashes; appsig is added only after
		// hashing, so it is not part of its own input.
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + param);
		aoSNSOpt.addParam("appsig", sign);// APPSIG
		// 参数中含有token，不写入日志
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid
				+ "&appsig=" + sign);
		KasLog.info(logTag, "createRequest() ----->");
		return aoSNSOpt;
	}
	
	/**
	 * @Description: 解析得到服务器返回的XML数据，将解析到的结果更新到热门搜索词数据表中，并发送完成消息。
	 * @param stream XML结果数据
	 * @param aoSNSOpt 请求的操作对象
	 * @return 解析到列表时返回true
	 */
	public static boolean parseHotkeyWordListResponse(InputStream stream,
			SNSOperator aoSNSOpt) {
		// A null stream returns false without posting any message, unlike the failure paths below.
		if(null == stream )
		{
			return false;
		}
		// hotKeywordsList stays null unless a response element with rc="0" is seen, and that null
		// later selects the failure branch.
		ArrayList<Category> hotKeywordsList = null;
		Category category = null;
		String rc = null;
		try {
			// 获取 pull 解析器实例
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser aoPullParser = factory.newPullParser(); 
			// 将读取的文件数据 添加到 pull 解析器
			aoPullParser.setInput(stream, "UTF-8");
			// 获得解析到的事件类别，这里有开始文档，结束文档，开始标签，结束标签，文本等等事件。
			int aiEventType = aoPullParser.getEventType();
			while (aiEventType != XmlPullParser.END_DOCUMENT) {
				String tagName = aoPullParser.getName();
				switch (aiEventType) {
				case XmlPullParser.START_TAG:
					// 根据标签名解析对应的数据
					if ("response".equals(tagName)) {
						// A missing rc attribute yields null here, which, like any value other
						// than "0", leaves the list uncreated, so hotwords elements are still
						// parsed but never collected.
						rc = aoPullParser.getAttributeValue(null, "rc");
						KasLog.debug(logTag, "RC = " + rc);
						if("0".equals(rc))
						{
							hotKeywordsList = new ArrayList<Category>();
						}
					}
					else if("hotwords".equals(tagName))
					{
						// Each hotwords element starts a fresh Category; its child elements fill
						// it and its end tag adds it to the list.
						category = new Category();
					}
					else if("wordsid".equals(tagName))
					{
                        // nextText() reads the element's text and leaves the parser on its end
                        // tag, so the next() call at the loop end moves past this element.
                        String value = aoPullParser.nextText();
                        if(null != category && null != value)
                        {
                        	// Category fields are reused for other data: wordsid is stored as
                        	// name, wordstitle as title and wordsorder as url.
                        	category.setName(value);
                        }
					}
					else if("wordstitle".equals(tagName))
					{
                        String value = aoPullParser.nextText();
                        if(null != category && null != value)
                        {
                        	category.setTitle(value);
                        }
					}
					else if("wordsorder".equals(tagName))
					{
                        String value = aoPullParser.nextText();
                        if(null != category && null != value)
                        {
                        	category.setUrl(value);
                        }
					}
					else if("msg".equals(tagName))
					{
						// A msg element is only logged as an error; parsing continues.
						String value = aoPullParser.nextText();
						KasLog.error(logTag, "parse error, msg = " + value);
					}
					break;
				case XmlPullParser.END_TAG:
					if ("hotwords".equals(tagName)) {
						if (null != hotKeywordsList) {
							hotKeywordsList.add(category);
						}
					}
					break;
				}
				// 进入下一个元素并触发相应事件
				aiEventType = aoPullParser.next();
			}
		} catch (XmlPullParserException e) {
			// 解析出错时使用已解析到的结果
		} catch (IOException e) {
			// After an I/O error, as after a parse error, whatever was collected so far is still
			// stored and reported below.
			e.printStackTrace();
		}
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_HOTKEYWORDLIST_COMPLETE;
		if(null != hotKeywordsList) 
		{
			// The table is replaced before the message is sent, so receivers that read the table
			// on the message see the new rows; the message carries the item count and rc converted
			// by KasUtil.toInt.
			updateHotkeyWordTable(hotKeywordsList, aoSNSOpt);//更新数据库
			KasLog.error(logTag, "hotkeywordsize: " + hotKeywordsList.size());
			// 发送消息
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, hotKeywordsList.size(), KasUtil.toInt(rc),
							0));
		} else {
			// Reached when rc was non-zero or never read; the message still carries rc, with a
			// count of 0, and the method returns false.
			KasLog.error(logTag, "hotkeywordslist is null");
			// 返回rc不为0时，发送数据为0的消息
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, KasUtil.toInt(rc), 0));
			return false;
		}
		return true;
	}

	/**
	 * @Description: 将获取到的热门搜索词更新到对应的数据表中
	 * @param hotKeywordsList 热门搜索词列表
	 * @param aoSNSOpt 请求的操作对象
	 */
	public static void updateHotkeyWordTable(ArrayList<Category> hotKeywordsList, SNSOperator aoSNSOpt) {
		KasLog.info(logTag, "updateTable() <-----");
		synchronized (updateLock) {
			// A null list or operator makes the call do nothing beyond logging.
			if(null != hotKeywordsList && null != aoSNSOpt)
			{
				DBManager_HotKeywordList ioDBManager_HKWList = (DBManager_HotKeywordList) DBManager_HotKeywordList.getInstance();
				String cacheName = aoSNSOpt.cacheName;
				String cacheKey = aoSNSOpt.cacheKey;
				String tableName = DBManager_HotKeywordList.getTableName(cacheKey,
						cacheName, aoSNSOpt.getRequestId());
				boolean aoBnexists = ioDBManager_HKWList.tableExists(tableName);
				// The table is created when missing and then always cleared, so each successful
				// reply fully replaces the earlier rows instead of appending to them.
				if (!aoBnexists) {
					ioDBManager_HKWList.createTable(tableName);
				}
				ioDBManager_HKWList.clearTable(tableName);
				ioDBManager_HKWList.updateTable(hotKeywordsList, tableName);
			}
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	
	/**
	 * @Function notifyListComplete
	 * @Description 发送热门搜索词列表下载完毕消息
	 * @param aiResult 下载结果
	 */
	public static void notifyHotkeyWordListComplete(int aiResult)
	{
		// Unlike the parser's messages, this one carries a count of 0 and a null last argument.
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_HOTKEYWORDLIST_COMPLETE;
		MsgManager.getInstance().sendMessage(
				new Msg(msgType, 0, aiResult, null));
	}
}
