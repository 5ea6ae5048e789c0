/*
 * Builds signed HTTP requests for a video category service, turns the XML or JSON replies into
 * database rows, and reports each outcome as a message through MsgManager. Each of the three
 * request builders fills an SNSOperator with parameters, hashes the parameter string prefixed with
 * the app secret, and appends that hash as appsig. The two XML parsers read the reply with a SAX
 * handler, store items through updateCategoryTable, and gate their success message on
 * SNSManager.categoryItemsPage. parseNewCategoryItem reads the JSON reply into a ChannelData
 * through one of two item parsers and stores it through updateChannelTable. All table writes hold
 * KasGlobalDef.dbLock.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_OnlineVideo;
import com.jalvebex.video.datastruct.CategoryInfo;
import com.jalvebex.video.datastruct.ChannelData;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.OnlineVideoManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/** 
 * @Description: 获取分类下的视频
 * 
 */
public class SNS_CategoryItems {
	/**
	 * Tag passed to every KasLog call in this class.
	 */
	private static final String logTag = KasLog.identity("SNS_CategoryItems");
    
	/**
	 * 创建新的频道下视频列表请求http头
	 */
	public static SNSOperator createNewCategoryItemsRequest(String channelId,String navId,String startPos, boolean needNav) {
		// Builds a GET request for the sub-navigation flow and returns it unsent; every parameter,
		// including the signature, is already in operator.params.
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.NEWCATEGORYITEMLIST);
		operator.setHttpMethod("get");
		// The URL ends in "?" so the signed parameter string can follow it as a query, as the log
		// line below shows.
		operator.setUrl(SNSManager.getInstance().typeTag+"home/subnav/flow/down.htm?");
		
		//设置相关参数
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "YOUR_APP_KEY");
		// A null or empty channel id leaves out ctId entirely rather than sending it empty; navId
		// is handled the same way for subCtId.
		if(channelId!=null && channelId.length()>0)
			operator.addParam("ctId",channelId);
		if(navId!=null && navId.length()>0)
			operator.addParam("subCtId",navId);
	    // A missing start position becomes "0", so breakpoint is always sent; for example,
	    // startPos "" gives breakpoint=0.
	    if(null == startPos || startPos.length() == 0)
	    	startPos = "0";
		operator.addParam("breakpoint", startPos);
		// This request asks for 20 items per page.
		operator.addParam("count", "20");
		if(needNav)
			operator.addParam("needNav", "true");
		else
			operator.addParam("needNav", "false");
		
		// The signature covers only the parameters added so far, so any new parameter must be
		// added before this line and appsig must stay the last one added.
		String sig = KasUtil.buildParamString(operator.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", sign);
		KasLog.info(logTag, "URL = " + operator.url + sig + "&appsig=" + sign);
		return operator;

	}
	/**
	 * Builds a POST request for the video.categoryitems method, with the URL taken from
	 * SNSManager's uid field and 50 items per page.
	 */
	public static SNSOperator createCategoryItemsRequest(String ctids,String orderby,int pageNum)
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.CATEGORYITEMS);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.categoryitems");
		
		//设置相关参数
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("hd", KasUtil.getHdFlag());
		// The category ids are wrapped in braces; for example, "12,13" is sent as "{12,13}".
		operator.addParam("ctids", "{"+ctids+"}");
		// Only a null orderby is left out; an empty string is still sent, unlike in
		// createSubCategoryRequest2, which trims it.
		if(orderby!=null)
			operator.addParam("orderby", orderby);
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", "50");
		
		String sig = KasUtil.buildParamString(operator.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", sign);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + sig + "&appsig=" + sign);
		
		KasLog.info(logTag, "createRequest() ----->");
		return operator;
	}
	/**
	 * Builds a POST request for video.subcategoryitems, adding the optional sub-category and child
	 * sub-category ids and two flags.
	 */
	public static SNSOperator createSubCategoryRequest2(String ctid,String subctid, String orderby,
			boolean subctidflag, int pageNum, String sonsubctid, boolean sonsubctidflag)
	{
		KasLog.info(logTag, "createSubCategoryRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.SUBCATEGORYITEMS);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.subcategoryitems");
		
		//设置相关参数
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("hd", KasUtil.getHdFlag());
		operator.addParam("ctid", ctid);
		// A blank id such as "  " is treated as absent because of the trim.
		if(subctid!= null && subctid.trim().length()>0)
		{
			operator.addParam("subctid", String.valueOf(subctid));
		}
		if(sonsubctid!=null && sonsubctid.trim().length()>0)
		{
			operator.addParam("sonsubctid", String.valueOf(sonsubctid));
		}
		if(orderby!=null && orderby.trim().length()>0)
			operator.addParam("orderby", orderby);
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", "50");
		// Booleans are sent as "1" or "0"; for example, subctidflag true gives subctflag=1.
		operator.addParam("subctflag", subctidflag?"1":"0");
		operator.addParam("sonsubctflag", sonsubctidflag?"1":"0");
		operator.addParam("versioncode", "3");
		// Signing happens here, after versioncode, so every parameter above is covered.
		String sig = KasUtil.buildParamString(operator.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", sign);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + sig + "&appsig=" + sign);
		
		KasLog.info(logTag, "createSubCategoryRequest() ----->");
		return operator;
	}
	/**
	 * Parses an XML category reply with SAX_CategoryItems, stores a non-empty item list, and sends
	 * TYPE_SEARCH_ONLINE_DB_READY. It returns true on every path, so callers learn the outcome
	 * only from the message.
	 */
	public static boolean parseResponse3(InputStream is, SNSOperator opt)
	{
		KasLog.info(logTag, "parseResponse() <-----");
		//SAX解析
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_CategoryItems shandler = new SAX_CategoryItems();
		SAXParser parser = null;
		try {
			// Parser setup errors are only printed.
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		XMLReader reader = null;
		try {
			reader = parser.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		reader.setContentHandler(shandler);
		// 不解析外部实体
		try {
			// Switches off external general and parameter entities, so the reader does not pull
			// entity content from outside the stream.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		InputSource sis = new InputSource(is);
		// Any exception thrown by parse, including runtime ones, sets this flag, which forces rc
		// to null so that partial handler state is ignored.
		boolean parseFailed = false;
		try {
			reader.parse(sis);
		} catch (IOException e1) {
			parseFailed = true;
			e1.printStackTrace();
		} catch (SAXException e1) {
			parseFailed = true;
			e1.printStackTrace();
		}catch(Exception e)
		{
			parseFailed = true;
		}
		String rc = parseFailed ? null : shandler.resultCode;
		KasLog.debug(logTag, "RC = " + rc);
		IMsg.TYPE type = IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY;
		if ( rc != null) {
			// compareTo equal to 0 means the result code is exactly the string "0".
			if (rc.compareTo("0") == 0) {
				CategoryInfo cg = shandler.category;
				if (cg != null && cg.items != null && cg.items.size() != 0)
				{
					// Rows are stored before the request id check, so a reply to an older request
					// is still saved even though no message goes out for it.
					updateCategoryTable(opt, cg);
					int count = cg.items.size();
					int iRequestId = SNSManager.getInstance().categoryItemsPage;
					// Only the reply whose request id equals the current categoryItemsPage is
					// announced; for example, with categoryItemsPage 3, a reply for request 2 is
					// stored silently.
					if(opt.getRequestId() == iRequestId)
					{
						KasLog.debug(logTag, "request ID is same, just send DE READY message");
						Msg msg = new Msg(type, count, 0, null);
						MsgManager.getInstance().sendMessage(msg);
					}
				} else 
				{
					// A success with no items still ends the wait with a count of 0, but only for
					// the current request id.
					int iRequestId = SNSManager.getInstance().categoryItemsPage;
					if(opt.getRequestId() == iRequestId)
					{
						//返回成功，但是没有数据，也应该参数发个消息通知结束
						Msg msg = new Msg(type, 0, 0, null);
						MsgManager.getInstance().sendMessage(msg);
						
					}
				}
			} else {
				// Failure codes and parse failures send a count of 0 without any request id check.
				Msg msg = new Msg(type, 0, 0, null);
				MsgManager.getInstance().sendMessage(msg);
			}
		} else
		{
			Msg msg = new Msg(type, 0, 0, null);
			MsgManager.getInstance().sendMessage(msg);
		}
		if (shandler != null) {
			// Releases the data the handler collected once it has been stored.
			shandler.release();
		}
		KasLog.info(logTag, "parseResponse() ----->");
		return true;
	}
	/**
	 * Follows the same steps as parseResponse3 but uses SAX_SubCategoryItems, and it gates on the
	 * same categoryItemsPage field.
	 */
	public static boolean parseSubCategoryResponse2(InputStream is, SNSOperator opt)
	{
		KasLog.info(logTag, "parseSubCategoryResponse() <-----");
		//SAX解析
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_SubCategoryItems shandler = new SAX_SubCategoryItems();
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		XMLReader reader = null;
		try {
			reader = parser.getXMLReader();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		reader.setContentHandler(shandler);
		// 不解析外部实体
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		InputSource sis = new InputSource(is);
		boolean parseFailed = false;
		try {
			reader.parse(sis);
		} catch (IOException e1) {
			parseFailed = true;
			e1.printStackTrace();
		} catch (SAXException e1) {
			parseFailed = true;
			e1.printStackTrace();
		}catch(Exception e)
		{
			parseFailed = true;
		}
		// As above, any parse exception discards the handler's result code.
		String rc = parseFailed ? null : shandler.resultCode;
		KasLog.debug(logTag, "RC = " + rc);
		IMsg.TYPE type = IMsg.TYPE.TYPE_SEARCH_ONLINE_DB_READY;
		if ( rc != null) {
			if (rc.compareTo("0") == 0) {
				CategoryInfo cg = shandler.category;
				if (cg != null && cg.items != null && cg.items.size() != 0)
				{
					// The sub-category items go into the same tables as category items, chosen
					// from opt's cache fields.
					updateCategoryTable(opt, cg);
					int count = cg.items.size();
					int iRequestId = SNSManager.getInstance().categoryItemsPage;
					if(opt.getRequestId() == iRequestId)
					{
						KasLog.debug(logTag, "request ID is same, just send DE READY message");
						Msg msg = new Msg(type, count, 0, null);
						MsgManager.getInstance().sendMessage(msg);
					}
				} else 
				{
					// An empty success reply still sends a count of 0, but only for the current
					// request.
					int iRequestId = SNSManager.getInstance().categoryItemsPage;
					if(opt.getRequestId() == iRequestId)
					{
						//返回成功，但是没有数据，也应该参数发个消息通知结束
						Msg msg = new Msg(type, 0, 0, null);
						MsgManager.getInstance().sendMessage(msg);
						
					}
				}
			} else {
				Msg msg = new Msg(type, 0, 0, null);
				MsgManager.getInstance().sendMessage(msg);
			}
		} else
		{
			Msg msg = new Msg(type, 0, 0, null);
			MsgManager.getInstance().sendMessage(msg);
		}
		if (shandler != null) {
			// Handler data is released after the message has been sent.
			shandler.release();
		}
		KasLog.info(logTag, "parseSubCategoryResponse() ----->");
		return true;
	}
	/**
	 * 解析新的频道下视频
	 */
	public static boolean parseNewCategoryItem(InputStream is, SNSOperator opt) {
		// Reads the JSON flow reply, builds a ChannelData with its items and sub-navigation,
		// stores it, and sends TYPE_NEWCATEGORYITEM_DB_READY with the item count and total, or
		// with an error code.
		KasLog.debug(logTag,"parseNewCategoryItem");
		
		IMsg.TYPE type = IMsg.TYPE.TYPE_NEWCATEGORYITEM_DB_READY;
		try {
			StringBuilder sb=new StringBuilder();
			// Reads the whole stream as UTF-8 and joins the lines with no separator.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while(line!=null){
				sb.append(line);	
				line= reader.readLine();
			} 
			String json = sb.toString();
			if(null != json)
				json = json.replaceAll("\ufeff", "");
			KasLog.info(logTag, "json = " + json);
			JSONObject job = new JSONObject(json);
			//1.code和message
			int code = job.getInt("code");
			String message = job.getString("message");
			KasLog.info(logTag, "code = "+code+" message="+message);
			// Any non-zero code, or a reply without data, is passed back as is, with the server's
			// code and message.
			if(code == 0 && job.has("data")) //success
			{
				//2.下垮位置(前翻)、頻道信息頻道信息
				JSONObject data = job.getJSONObject("data");
				int totalCount = 0;
				if(data.has("itemCount"))
					totalCount = data.getInt("itemCount");
				ChannelData chl = new ChannelData();
				// opt.cacheName and opt.cacheKey become typeId and channelId, which pick the table
				// in updateChannelTable.
				chl.typeId = opt.cacheName;
				chl.channelId = opt.cacheKey;
				// Defaults used when keys are missing: breakpoint "0" and nav type "1".
				String strdownBreakpoint = "0";
				if(data.has("downBreakpoint"))
					strdownBreakpoint = data.getString("downBreakpoint");
				String navType = "1";
				if(data.has("subNavType"))
					navType = data.getString("subNavType");
				// Type "2" means each list entry is its own channel with a nested
				// lastPublishedTopic. Any other value means each entry is a topic under the single
				// channel described in data.channel.
				if(navType.equals("2"))
				{
					//3.频道items列表
					if(data.has("itemList"))
					{
						JSONArray array = data.getJSONArray("itemList");
						parseChannelItems(array, strdownBreakpoint, chl.items,totalCount,navType);
					}
				}else
				{
					//3.频道items列表
					if(data.has("itemList"))
					{
						// The channel header fields default to empty strings when the channel
						// object or any of its keys is missing.
						String channelId = "";
						String logo = "";
						String title = "";
						String playCount = "";
						String subscriberCount = "";
						if(data.has("channel"))
						{
							JSONObject channelItem = data.getJSONObject("channel");
							if(channelItem.has("playCount"))
							{
								playCount = channelItem.getString("playCount");
							}
							if(channelItem.has("logo"))
								logo = channelItem.getString("logo");
							if(channelItem.has("id"))
								channelId = channelItem.getString("id");
							if(channelItem.has("title"))
								title = channelItem.getString("title");
							if(channelItem.has("subscriberCount"))
								subscriberCount = channelItem.getString("subscriberCount");
						}
						JSONArray array = data.getJSONArray("itemList");
						parseNavChannelItems(array, strdownBreakpoint, chl.items,totalCount,channelId,logo,playCount,title,subscriberCount,navType);
					}
				}
				
				//4.子分类列表
				int updateCount = 0;
				// The count reported in the message is the number of items parsed before the
				// sub-category step.
				if(chl.items!=null)
					updateCount = chl.items.size();
				if(data.has("homeNav"))
				{
					JSONArray array = data.getJSONArray("homeNav");
					int size = array.length();
					KasLog.info(logTag, "subcategory size = " + size);
					for(int i=0;i<size;i++)
					{
						// An entry that is not an object makes this cast throw, which the general
						// catch reports as 1001.
						JSONObject object = (JSONObject)array.opt(i);
						SubCategory sub = new SubCategory();
						if(object.has("kasSubCtId"))
							sub.id = object.getString("kasSubCtId");
						if(object.has("name"))
							sub.name = object.getString("name");
						chl.subCategories.add(sub);
					}
				}
				// Stores the channel even when it has no items.
				updateChannelTable(chl);
				KasLog.info(logTag, "parser sucess");
				// arg1 carries the number of parsed items and the object carries the server's
				// itemCount.
				MsgManager.getInstance().sendMessage(new Msg(type, updateCount, 0, totalCount));
			}else
			{
				//解析错误，返回消息
				MsgManager.getInstance().sendMessage(new Msg(type, 0, code, message));
			}
		} 
		catch (Exception e) {
			// Read, JSON, cast and database errors all end here and send error code 1001 with no
			// object.
			KasLog.error(logTag, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));
		}
		return true;
	}
	/**
	 * Appends one ChannelItem per array entry to items and returns false on null arguments or a
	 * JSON error; items added before an error stay in the list.
	 */
	private static boolean parseChannelItems(JSONArray array,String downBreakpoint,ArrayList<ChannelItem> items,int totalcount,String navType)
	{
		if(array == null || items == null)
			return false;
		try {
			int size = array.length();
			KasLog.info(logTag, "size = " + size);
			for (int i = 0; i < size; i++) {
				JSONObject object = (JSONObject) array.opt(i);
				ChannelItem ci = new ChannelItem();
				ci.totalCount = totalcount;
				ci.navType = navType;
				ci.downBreakpoint = downBreakpoint;
				String url = null;
				// The share URL is read from the entry but kept only on its topic, so it is
				// dropped when lastPublishedTopic is absent.
				if(object.has("topicShareUrl"))
					url = object.getString("topicShareUrl");
				if(object.has("logo"))
					ci.logo = object.getString("logo");
				// periods must be numeric; a value that is not a number throws and stops the loop
				// at this entry.
				if(object.has("periods"))
					ci.periods = String.valueOf(object.getInt("periods"));
				if(object.has("id"))
					ci.id = object.getString("id");
				if(object.has("title"))
					ci.title = object.getString("title");
				if(object.has("desc"))
					ci.desc = object.getString("desc");
				if(object.has("timelineCount"))
					ci.timelineCount = String.valueOf(object.getInt("timelineCount"));
				//Topic
				if(object.has("lastPublishedTopic"))
				{
					TopicItem topic = new TopicItem();
					JSONObject classJSON = object.getJSONObject("lastPublishedTopic");
					if(classJSON.has("id"))
						topic.id = classJSON.getString("id");
					if(classJSON.has("timelineCount"))
						topic.timelineCount = classJSON.getString("timelineCount");
					if(classJSON.has("upCount"))
						topic.upCount = classJSON.getString("upCount");
					if(classJSON.has("downCount"))
						topic.downCount = classJSON.getString("downCount");
					if(classJSON.has("shareCount"))
						topic.shareCount = classJSON.getString("shareCount");
					if(classJSON.has("playCount"))
						topic.playCount = classJSON.getString("playCount");
					if(classJSON.has("template"))
					{
						JSONObject classJSON2 = classJSON.getJSONObject("template");
						if(classJSON2.has("title"))
							topic.title = classJSON2.getString("title");
						if(classJSON2.has("desc"))
							topic.desc = classJSON2.getString("desc");
						if(classJSON2.has("cover"))
							topic.cover = classJSON2.getString("cover");
					}
					if(classJSON.has("period"))
						topic.period = String.valueOf(classJSON.getInt("period"));
					// publishedTime is read as a long, while the other topic counters stay
					// strings.
					if(classJSON.has("publishedTime"))
						topic.publishedTime = classJSON.getLong("publishedTime");
					if(url != null)
						topic.shareUrl = url;
					ci.topic = topic;
				}
				items.add(ci);
			}
		}catch (JSONException e) {
			return false;
		}
		return true;
	}
	/**
	 * Builds items in which every entry shares the same channel header fields and each array entry
	 * becomes that item's topic.
	 */
	private static boolean parseNavChannelItems(JSONArray array,
			String downBreakpoint, ArrayList<ChannelItem> items,int totalcount,
			String channelId,String logo,String playCount,
			String title,String subscriberCount,String navType) {
		if(array == null || items == null)
			return false;
		try {
			int size = array.length();
			KasLog.info(logTag, "size = " + size);
			for (int i = 0; i < size; i++) {
				JSONObject object = (JSONObject) array.opt(i);
				ChannelItem ci = new ChannelItem();
				ci.totalCount = totalcount;
				ci.navType = navType;
				ci.downBreakpoint = downBreakpoint;
					
				ci.logo = logo;
				// Every item gets the channel's id; the entry's own id goes to topic.id.
				ci.id = channelId;
				ci.title = title;
				ci.subscriberCount = subscriberCount;

				ci.playCount = playCount;

				//Topic
				TopicItem topic = new TopicItem();
				if(object.has("id"))
					topic.id = object.getString("id");
				if(object.has("timelineCount"))
					topic.timelineCount = object.getString("timelineCount");
				if(object.has("upCount"))
					topic.upCount = object.getString("upCount");
				if(object.has("downCount"))
					topic.downCount = object.getString("downCount");
				if(object.has("shareCount"))
					topic.shareCount = object.getString("shareCount");
				// The entry's playCount goes to the topic, while ci.playCount above holds the
				// channel's count.
				if(object.has("playCount"))
					topic.playCount = object.getString("playCount");
				if(object.has("template"))
				{
					JSONObject classJSON2 = object.getJSONObject("template");
					if(classJSON2.has("title"))
						topic.title = classJSON2.getString("title");
					if(classJSON2.has("desc"))
						topic.desc = classJSON2.getString("desc");
					if(classJSON2.has("cover"))
						topic.cover = classJSON2.getString("cover");
				}
				if(object.has("period"))
					topic.period = String.valueOf(object.getInt("period"));
				if(object.has("publishedTime"))
					topic.publishedTime = object.getLong("publishedTime");
				// A topic is always attached here, even when the entry has none of the keys.
				ci.topic = topic;


				items.add(ci);
			}
		}catch (JSONException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * 更新分类表
	 */
	private static void updateCategoryTable(SNSOperator opt,CategoryInfo cate)
	{
		// Saves a CategoryInfo: it makes sure a sub-category table named after the category
		// exists, then inserts the items into the list table chosen from opt.
		KasLog.info(logTag, "updateTable() <-----");
		if(cate == null || cate.items == null)
		{
			return;
		}
		// Holding the lock keeps the existence check, the create and the insert from interleaving
		// with other database writers that use the same lock.
		synchronized (KasGlobalDef.dbLock) {
			DBManager_OnlineVideo subDB = (DBManager_OnlineVideo)OnlineVideoManager.getInstance().getDatabase();
			// 更新子分类DB
			String subctname = "subcategory_"+KasUtil.toHashString(cate.name.hashCode());
			if(!subDB.tableExists(subctname))
			{
				subDB.createTable(subctname);
			}
			
			String channelId = opt.cacheKey;
			String subCtId = opt.cacheGroup;
			// 更新列表的数据库
			String tablename = DBManager_OnlineVideo.getTableName(opt.cacheName,channelId,subCtId);
			// The no-argument tableExists, createTable and insert calls below act on this current
			// table, so it must be set first.
			subDB.setCurrentTable(tablename);
			if (!subDB.tableExists()) {
				// 创建表
				subDB.createTable();
			}
			subDB.insertCategoryInfo(cate);
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	private static void updateChannelTable(ChannelData item)
	{
		// Saves a ChannelData into the table named by its typeId and channelId, creating that
		// table on first use.
		KasLog.info(logTag, "updateTable() <-----");
		if(item == null)
		{
			return;
		}
		synchronized (KasGlobalDef.dbLock) {
			// Gets the database through DBManager_OnlineVideo.getInstance, not through
			// OnlineVideoManager as updateCategoryTable does.
			DBManager_OnlineVideo subDB = (DBManager_OnlineVideo)DBManager_OnlineVideo.getInstance();
			// 更新频道表的数据库
			String tablename = DBManager_OnlineVideo.getCategoryItemTableName(item.typeId,item.channelId);
			if(!subDB.tableExists(tablename))
			{
				subDB.createTable(tablename);
			}
			// The current table must be set before insertChannelData, which writes into it.
			subDB.setCurrentTable(tablename);
			subDB.insertChannelData(item);
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	
}
