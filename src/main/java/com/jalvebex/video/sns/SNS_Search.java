/*
 * Builds signed requests for video search and search suggestions, parses their replies, and
 * reports results through MsgManager. The search path runs createRequest8 first, then
 * parseResponse9, which reads XML with a SAX_Search handler. Search items are written to the
 * online-search database through updateTable6, and a message is sent when the operator's request
 * id still matches SNSManager.searchPage. The suggestion path runs createSuggesterRequest first,
 * then parseSuggester, which reads a JSON array of strings.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.consts.Global;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineSearch;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.SearchVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 用于查询搜索接口
 */
public class SNS_Search
{
	private static  final String TAG = KasLog.identity("SNS_Search"); 
	/**
	 * 查询视频接口
	 */
	public static SNSOperator createRequest8(SNSManager.CacheSearchNode node)
	{
		KasLog.info(TAG, "createRequest() <-----");
		KasLog.debug(TAG, "mCID = " + node.keyword);
		KasLog.debug(TAG, "mKeyWord = " + node.filter);
		SNSOperator operator = new SNSOperator();
		List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
		operator.setOptType(SNSConstants.OPT_TYPE.SEARCH);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.search");
		listParams.add(new BasicNameValuePair("method", "video.search"));
		operator.setToken(SNSManager.getInstance().getToken());
		listParams.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		if (node.keyword != null)
		{
			operator.addParam("ctid", node.keyword);
			listParams.add(new BasicNameValuePair("ctid", node.keyword));
		}
		// A keyword made only of whitespace is left out. If encoding fails, tmpFilter stays null
		// and that null is what gets signed.
		if (node.filter != null && node.filter.trim().length() > 0)
		{
			operator.addParam("keyword", node.filter);
			String tmpFilter = null;
			try
			{
				tmpFilter = URLEncoder.encode(node.filter, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			listParams.add(new BasicNameValuePair("keyword", tmpFilter));
		}
		if (node.region != null)
		{
			operator.addParam("property", node.region);
			listParams.add(new BasicNameValuePair("property", node.region));
		}
		if (node.extraParam != null)
		{
			operator.addParam("itemtype", node.extraParam);
			listParams.add(new BasicNameValuePair("itemtype", node.extraParam));
		}
		// A sortType of 0 means no duration parameter is sent. pnum and pcount are always sent.
		if (node.sortType != 0)
		{
			operator.addParam("duration", ((Integer) node.sortType).toString());
			listParams.add(new BasicNameValuePair("duration", ((Integer) node.sortType).toString()));
		}
		if (node.source != null)
		{
			operator.addParam("orderby", node.source);
			listParams.add(new BasicNameValuePair("orderby", node.source));
		}
		operator.addParam("pnum", ((Integer) node.pageCount).toString());
		listParams.add(new BasicNameValuePair("pnum", ((Integer) node.pageCount).toString()));
		operator.addParam("pcount", ((Integer) node.pageSize).toString());
		listParams.add(new BasicNameValuePair("pcount", ((Integer) node.pageSize).toString()));
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		listParams.add(new BasicNameValuePair("appkey", "APP_KEY_PLACEHOLDER"));
		String strAppSource = KasUtil.getApkSource(null);
		listParams.add(new BasicNameValuePair("apksource", strAppSource));
		// 拼凑字符串，用于计算签名的参数列表
		String paramString = KasUtil.buildParamString(listParams);
		String appsig = MD5Digest.hash("APP_SECRET_PLACEHOLDER" + paramString);
		operator.addParam("appsig", appsig);
		// 参数中含有token，不写入日志
		KasLog.info(TAG, "URL = " + SNSManager.getInstance().uid + "&appsig=" + appsig);
		return operator;
	}
	/**
	 * Returns null for a null or blank filter. Unlike the search request, no method parameter is
	 * signed here, and the endpoint comes from Global.onServer.
	 */
	public static SNSOperator createSuggesterRequest(String filter)
	{
		KasLog.info(TAG, "getSuggester() <-----");
		if (filter == null || filter.trim().length() == 0)
		{
			return null;
		}
		SNSOperator operator = new SNSOperator();
		List<BasicNameValuePair> listParams = new ArrayList<BasicNameValuePair>();
		operator.setOptType(SNSConstants.OPT_TYPE.SUGGESTER);
		operator.setHttpMethod("get");
		operator.setUrl(Global.onServer("http://video.provider.example:80/googol/suggester/video.htm?"));
		operator.setToken(SNSManager.getInstance().getToken());
		listParams.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		operator.addParam("keyword", filter);
		String tmpFilter = null;
		try
		{
			tmpFilter = URLEncoder.encode(filter, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		listParams.add(new BasicNameValuePair("keyword", tmpFilter));
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		listParams.add(new BasicNameValuePair("appkey", "APP_KEY_PLACEHOLDER"));
		String strAppSource = KasUtil.getApkSource(null);
		listParams.add(new BasicNameValuePair("apksource", strAppSource));
		// 拼凑字符串，用于计算签名的参数列表
		String paramString = KasUtil.buildParamString(listParams);
		String appsig = MD5Digest.hash("APP_SECRET_PLACEHOLDER" + paramString);
		operator.addParam("appsig", appsig);
		// 参数中含有token，不写入日志
		KasLog.info(TAG, "URL = " + operator.url + "&appsig=" + appsig);
		return operator;
	}

	/**
	 * 处理接口返回的xml文件
	 */
	public static boolean parseResponse9(InputStream is, SNSOperator operator)
	{
		KasLog.info(TAG, "parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_Search sax = new SAX_Search();
		SAXParser parser = null;
		try
		{
			parser = factory.newSAXParser();
		}
		catch (ParserConfigurationException e1)
		{
			e1.printStackTrace();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}
		XMLReader xmlReader = null;
		try
		{
			xmlReader = parser.getXMLReader();
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}
		xmlReader.setContentHandler(sax);
		InputSource is_source = new InputSource(is);
		try
		{
			xmlReader.parse(is_source);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (org.xml.sax.SAXException e)
		{
			e.printStackTrace();
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			sax.responseCode = null;
		}
		String rc = sax.responseCode;
		KasLog.debug(TAG, "RC = " + rc);
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_SEARCHPAGE_SEARCH_DB_READY;
		if (rc != null)
		{
			// Unlike SNS_Recommend, the result code goes in the fourth Msg argument as an Integer,
			// and the third argument stays 0.
			if (rc.compareTo("0") == 0)// 搜索成功
			{
				CategoryInfo category = sax.category;
				if (category != null && category.items!= null && category.items.size() != 0)
				{
					// The database is written before the request id check, so a reply to an older
					// search still replaces the stored results but posts no message.
					updateTable6(operator.getCacheSearchNode(), category);
					int iLen = category.items.size();
					int requestId = SNSManager.getInstance().searchPage;
					// Only a reply whose request id equals the current searchPage notifies
					// listeners, so replies from earlier pages or searches stay silent.
					if (operator.getRequestId() == requestId)
					{
						MsgManager.getInstance().sendMessage(
								new Msg(msgType, iLen, 0, Integer.valueOf(0)));
					}
				}
				else
				{
					// send msg
					int requestId = SNSManager.getInstance().searchPage;
					if (operator.getRequestId() == requestId)
					{
						int iRc = KasUtil.toInt(rc);
						MsgManager.getInstance().sendMessage(
								new Msg(msgType, 0, 0, Integer.valueOf(iRc)));
					}
				}
			}
			else
			{
				// send msg
				int iRc = KasUtil.toInt(rc);
				MsgManager.getInstance().sendMessage(
						new Msg(msgType, 0, 0, Integer.valueOf(iRc)));
			}
		}
		else
		{
			// send msg
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, 0, Integer.valueOf(6666)));
		}
		if (sax != null)
		{
			// The handler is released on every path once its category and code have been read.
			sax.release();
		}
		KasLog.info(TAG, "parseResponse() ----->");
		return true;
	}
	/**
	 * 将搜索结果写入数据库
	 */
	private static void updateTable6(final SNSManager.CacheSearchNode node, final CategoryInfo category)
	{
		KasLog.info(TAG, "updateTable() <-----");
		synchronized (KasGlobalDef.searchLock)
		{
			DBManager_OnlineSearch dbInstance = (DBManager_OnlineSearch) SearchVideoManager.getInstance()
					.getDatabase();
			dbInstance.clearTable(node.searchKey);
			if (!dbInstance.tableExists())
			{
				dbInstance.createTable();
			}
			dbInstance.saveItems(category);
		}
		KasLog.info(TAG, "updateTable() ----->");
	}
	/**
	 * 处理搜索建议返回字符串
	 */
	public static void parseSuggester(InputStream is)
	{
		KasLog.debug(TAG, "parseSuggester");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_SUGGESTER_COMPLETE;
		try
		{
            StringBuilder sb = new StringBuilder();  
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);
				line = br.readLine();
			}
			String json = sb.toString();
			if (json != null)
			{
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info(TAG, "json = " + json);
			JSONArray items = new JSONArray(json);
			int lenItems = items.length();
			ArrayList<String> alItemInfo = new ArrayList<String>();
			for (int i = 0; i < lenItems; ++i)
			{
                String strItem = items.getString(i);
				alItemInfo.add(strItem);
			}
			KasLog.info(TAG, "parser sucess size="+lenItems);
			MsgManager.getInstance().sendMessage(new Msg(msgType,lenItems,0,alItemInfo));
		}
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgType,0,1001,null));
		}
	}
}
