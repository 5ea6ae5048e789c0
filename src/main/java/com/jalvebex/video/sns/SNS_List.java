/*
 * Builds the signed request for a paged video list and stores the parsed reply in the online
 * search database. createListRequest maps the fields of a CacheSearchNode onto request parameters
 * and signs them. parseListResponse feeds the reply to a SAX_List handler, writes the items
 * through updateListTable under KasGlobalDef.searchDbLock, and posts TYPE_VIDEOLIST_NEW_DB_READY.
 * The message is posted only when the operator's request id equals SNSManager's current listPage,
 * so replies to older requests update the database without notifying anyone.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SNS_List {
	
	private static final String logTag = KasLog.identity("SNS_List");
	
	/**
	 * @Description: 创建一个视频列表的请求对象
	 * @param cacheSearchNode 请求参数
	 * @return SNSOperator 请求的操作对象
	 */
	public static SNSOperator createListRequest(SNSManager.CacheSearchNode cacheSearchNode)
	{ 
		KasLog.info(logTag, "createRequest() <-----");
		KasLog.debug(logTag, "mCID = " + cacheSearchNode.keyword);
		SNSOperator aoSNSOpt = new SNSOperator();
		aoSNSOpt.setOptType(SNSConstants.OPT_TYPE.LIST);//操作类型
		aoSNSOpt.setHttpMethod("post");//提交方式
		aoSNSOpt.setUrl(SNSManager.getInstance().uid);//sns连接地址
		aoSNSOpt.setMethod("video.list");//请求方法
		aoSNSOpt.setToken(SNSManager.getInstance().getToken());//token
		// Node field names differ from the parameters: keyword is sent as ctid, region as
		// property, extraParam as itemtype and source as orderby; each is omitted when null.
		if (cacheSearchNode.keyword != null)
		{
			aoSNSOpt.addParam("ctid",cacheSearchNode.keyword);
		}
		if(cacheSearchNode.region != null)
		{
			aoSNSOpt.addParam("property", cacheSearchNode.region);
		}
		if(cacheSearchNode.extraParam != null)
		{
			aoSNSOpt.addParam("itemtype", cacheSearchNode.extraParam);
		}
		if(null != cacheSearchNode.source)	{
			aoSNSOpt.addParam("orderby", cacheSearchNode.source);
		}
		// pageCount becomes pnum and pageSize becomes pcount.
		aoSNSOpt.addParam("pnum", Integer.valueOf(cacheSearchNode.pageCount).toString());//页数
		aoSNSOpt.addParam("pcount",Integer.valueOf(cacheSearchNode.pageSize).toString());//一页的数量
		aoSNSOpt.addParam("appkey", "YOUR_APP_KEY");// appkey
		// The signature is computed over aoSNSOpt.params itself, so every param added above is
		// signed; appsig, added after hashing, is not.
		String param = KasUtil.buildParamString(aoSNSOpt.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + param);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid
				+ param + "&appsig=" + sign);
		aoSNSOpt.addParam("appsig", sign);// APPSIG
		return aoSNSOpt;
	}

	public static boolean parseListResponse(InputStream stream,
			SNSOperator aoSNSOpt) {
		KasLog.info(logTag, "parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// External entities and external DTD loading are turned off before the parser is created;
		// setParserFeature swallows rejections, so parsing still proceeds on factories that lack a
		// feature.
		setParserFeature(factory, "http://xml.org/sax/features/external-general-entities", false);
		setParserFeature(factory, "http://xml.org/sax/features/external-parameter-entities", false);
		setParserFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		SAX_List saxHandler = new SAX_List();
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		XMLReader xmlReader = null;

		try {
			xmlReader = parser.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}

		xmlReader.setContentHandler(saxHandler);
		InputSource is = new InputSource(stream);
		try {
			xmlReader.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
			// Any parse failure clears responseCode, which routes the flow below to the
			// empty-result message even if part of the document was read.
			saxHandler.responseCode = null;
		} catch (SAXException e) {
			e.printStackTrace();
			saxHandler.responseCode = null;
		} catch (Exception e) {
			saxHandler.responseCode = null;
		}
		String rc = saxHandler.responseCode;
		KasLog.debug(logTag, "RC = " + rc);
        SNSManager.CacheSearchNode node = aoSNSOpt.getCacheSearchNode();
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_VIDEOLIST_NEW_DB_READY;
		// Every outcome other than rc "0" with items posts a count of 0 and result 0, so this
		// message does not tell a server error apart from an empty page.
		if (rc != null) {
			if (rc.compareTo("0") == 0) {
                CategoryInfo videoInfo = saxHandler.category;
				if (videoInfo == null ||  videoInfo.items == null || videoInfo.items.size() == 0) {
					int listPage = SNSManager.getInstance().listPage;
					if (aoSNSOpt.getRequestId() == listPage)
						MsgManager.getInstance().sendMessage(
								new Msg(msgType, 0, 0, null));
				} else {
					// The database is written before the message and whether or not this request
					// is still the current page.
					updateListTable(node, videoInfo);
                    int videoCount = videoInfo.items.size();
                    int listPage = SNSManager.getInstance().listPage;
					if (aoSNSOpt.getRequestId() == listPage)
						MsgManager.getInstance().sendMessage(
								new Msg(msgType, videoCount, 0,null));
				}
			} else {
				int listPage = SNSManager.getInstance().listPage;
				if (aoSNSOpt.getRequestId() == listPage)
					MsgManager.getInstance().sendMessage(
							new Msg(msgType, 0, 0, null));
			}
		} else {
			int listPage = SNSManager.getInstance().listPage;
			if (aoSNSOpt.getRequestId() == listPage)
				MsgManager.getInstance().sendMessage(
						new Msg(msgType, 0, 0, null));
		}
		if (saxHandler != null) {
			saxHandler.release();
		}
		KasLog.info(logTag, "parseResponse() ----->");
		// Returns true in every case.
		return true;
	}
	
	/**
	 * Applies one factory feature; a rejection is only logged at debug level.
	 */
	private static void setParserFeature(SAXParserFactory factory, String name, boolean value) {
		try {
			factory.setFeature(name, value);
		} catch (Exception e) {
			KasLog.debug(logTag, "feature not supported: " + name);
		}
	}
	
	private static void updateListTable(SNSManager.CacheSearchNode cacheSearchNode,CategoryInfo videoInfo) 
	{
		KasLog.info(logTag, "updateTable() <-----");
		synchronized (KasGlobalDef.searchDbLock) {
			DBManager_OnlineSearch dbSearch = (DBManager_OnlineSearch)SearchVideoManager.getInstance().getDatabase();
			// selectTable chooses the table for the node's searchKey, and tableExists, createTable
			// and saveItems then act on that selection, so these calls must stay together inside
			// the shared lock.
			dbSearch.selectTable(cacheSearchNode.searchKey);
			if (!dbSearch.tableExists())
				dbSearch.createTable();
			dbSearch.saveItems(videoInfo);
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	
}
