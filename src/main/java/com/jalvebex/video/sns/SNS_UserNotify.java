/*
 * Builds signed SNSOperator requests for the notification, social-count, admin-item and
 * notify-list calls, and parses their responses into Msg events posted through MsgManager. Every
 * create method fills type, HTTP mode, URL, session key and parameters, then signs the parameters
 * collected so far and appends the signature last. The parsers read the raw stream as JSON, pull
 * XML or SAX XML, record counts in KasConfigManager's valueMap or replace a notify table through
 * DBManager_Notify, and post one message that carries the result code. sendCompleteMessage gives
 * callers a way to report an outcome by operator type when no body was parsed.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Notify;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.NotifyItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sharedpreferences.SharedPreference_Manager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_UserNotify
{
	/**
	 * Tag shared by every log line in this class, so all of them can be filtered together.
	 */
	private final static String logTag = KasLog.makeTag("SNS_UserNotify");
	/**
	 * Class-wide monitor held by updateTable8, so that clearing, creating and refilling a notify
	 * table run as one step even when list responses are parsed on different threads.
	 */
	private static Object lock = new Object();
	/**
	 * Requests the overall notify summary with type 2 over POST; its response shape matches what
	 * parseNotifyResponse reads, and sendCompleteMessage reports this operator type as
	 * TYPE_NOTIFY.
	 */
	public static SNSOperator createNotifyRequest()
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.NOTIFY);
		operator.setHttpMode("post");
		operator.setUrl(SNSManager.getInstance().apiUrl);
		operator.setMethod("video.notify");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("type", "2");
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		// The signature covers only the parameters added before this point: the app secret is
		// prefixed to the parameter string and hashed with MD5Digest. Any parameter added after
		// appsig is therefore left out of the signature.
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().apiUrl+strParam+"&appsig="+sig);
		KasLog.info(logTag, "createRequest() ----->");
		return operator;
	}
	/**
	 * 关注通知数
	 * @param uid
	 * @return
	 */
	public static SNSOperator createSocialNotifyCountRequest(String uid)
	{
		KasLog.info(logTag, "socialNotifyCount() <-----");
		SNSOperator operator = new SNSOperator();
		// A GET request with type 1 and the given user id; sendCompleteMessage reports this
		// operator type as TYPE_SOCIALNOTIFYCOUNT.
		operator.setOptType(SNSConstants.OPT_TYPE.SOCIALNOTIFYCOUNT);
		operator.setHttpMode("get");
		operator.setUrl(SNSManager.getInstance().apiUrl);
		operator.setMethod("social.notifycount");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("type", "1");
		operator.addParam("userid", uid);
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + operator.url+strParam+"&appsig="+sig);
		KasLog.info(logTag, "socialNotifyCount() ----->");
		return operator;
	}
	/**
	 * 用户Channel推荐
	 * @param uid
	 * @return
	 */
	public static SNSOperator createAdminItemsRequest(String uid)
	{
		KasLog.info(logTag, "getAdminItems() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.ADMINITEMS);
		operator.setHttpMode("get");
		// The URL is built from siteUrl plus a page path ending in "?", not from apiUrl, and no
		// method name is set, unlike the other requests here.
		operator.setUrl(SNSManager.getInstance().siteUrl+ "user/admin/items.htm?");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("userid", uid);
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + operator.url+strParam+"&appsig="+sig);
		KasLog.info(logTag, "getAdminItems() ----->");
		return operator;
	}
	/**
	 * 解析用户Channel推荐信息
	 * @param inStm
	 * @param opt
	 * @return
	 */
	public static boolean parseAdminItems(InputStream inStm, SNSOperator opt)
	{
		KasLog.debug(logTag, "parseAdminItems");
		// Every outcome of this parse, whether success, server error or exception, is posted under
		// this single message type, and only arg2 and the object differ.
		IMsg.TYPE type = IMsg.TYPE.TYPE_ADMINITEMS_COMPLETE;
		try
		{
			// The whole body is read line by line and joined with no separators, which leaves JSON
			// intact because line breaks are not significant in it.
			StringBuilder builder = new StringBuilder();
			BufferedReader bfReader = new BufferedReader(new InputStreamReader(inStm,"UTF-8")); 
			String line = bfReader.readLine(); 
			while (line != null)
			{
				builder.append(line); 
				line = bfReader.readLine(); 
			}
			String strJson = builder.toString(); 
			if(null != strJson)
			{
				// Strips any U+FEFF byte-order mark, which JSONObject would otherwise reject as
				// the first character.
				strJson = strJson.replaceAll("\ufeff", "");			
			}
			KasLog.info(logTag, "json = " + strJson);
			JSONObject json = new JSONObject(strJson);
			// getInt throws when rc is missing or not numeric, and that exception is reported
			// below as code 1001.
			int rc = json.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(0 == rc)
			{
				if(json.has("useradmin"))
				{
					JSONArray jAdmins = json.getJSONArray("useradmin");
					int nSize = jAdmins.length();
					KasLog.info(logTag, "adminitem size = " + nSize);
					ChannelItem channel = null;
					// Picks the first useradmin entry whose admintype is the string "1" and whose
					// adminitem array is non-empty, and uses only that array's first item. For
					// example, with useradmin [{admintype "2"}, {admintype "1", adminitem [A,
					// B]}], the channel is built from A and the loop stops.
					for(int i=0; i<nSize; ++i)
					{
						// An element that is not a JSON object makes this cast throw, and the
						// exception is reported as 1001.
						JSONObject jObj = (JSONObject)jAdmins.opt(i);
						if (jObj.has("admintype") && jObj.getString("admintype").equals("1") && jObj.has("adminitem"))
						{
							JSONArray jAdminItems = jObj.getJSONArray("adminitem");
							if (null != jAdminItems && jAdminItems.length() > 0)
							{
								jObj = jAdminItems.optJSONObject(0);
								channel = new ChannelItem();
								// Each field is copied only when present, so missing keys leave
								// the ChannelItem defaults in place.
								if(jObj.has("id"))  
									channel.channelId = jObj.getString("id");
								if(jObj.has("title"))  
									channel.title = jObj.getString("title");
								if(jObj.has("desc"))  
									channel.desc = jObj.getString("desc");
								if(jObj.has("downCount"))  
									channel.downCount = jObj.getString("downCount");
								if(jObj.has("upCount"))  
									channel.upCount = jObj.getString("upCount");
								if(jObj.has("logo"))  
									channel.logo = jObj.getString("logo");
								if(jObj.has("subscriberCount"))  
									channel.subscriberCount = jObj.getString("subscriberCount");
								if(jObj.has("playCount"))  
									channel.playCount = jObj.getString("playCount");
								if(jObj.has("background"))  
									channel.background = jObj.getString("background");
								break;
							}
						}
					}
					KasLog.info(logTag, "parser sucess");
					// A success with no matching entry still posts arg2 0, but with a null
					// channel, so receivers must null-check the object.
					MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, channel));
				}
				else
				{
					// rc is 0 here, so a response without useradmin is posted with arg2 0 and no
					// object.
					MsgManager.getInstance().sendMessage(new Msg(type, 0, rc, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(type, 0, rc, null));
			}
			return true;
		}
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			// Any read, JSON or cast failure is reported with code 1001 and a null object.
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));
		}
		
		return true;
	}
	/**
	 * 处理请求返回的结果
	 * @param inStm
	 * @return
	 */
	public static boolean parseNotifyResponse(InputStream inStm)
	{
		// A null stream returns false and posts nothing, so the caller has to report the outcome
		// itself, for example through sendCompleteMessage.
		if(null == inStm)
			return false;
		
		String strRC = null;
		String strTotalCount = null;
		String strNotifyCount = null;
		String strNotifyType = null;
		String strNotifyTime = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inStm, "UTF-8");
			int event = parser.getEventType(); // 产生第一个事件
			String strTagName = null;
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				strTagName = parser.getName();
				switch (event) 
				{
				case XmlPullParser.START_TAG:
					if("response".equals(strTagName))
					{
						//response rc="0"
						strRC = parser.getAttributeValue(null, "rc");
						KasLog.debug(logTag, "notify RC = " + strRC);
						// A response with rc 0 empties valueMap, creating it first if absent, so
						// that counts from an earlier poll do not survive into this one. A
						// non-zero rc leaves the old entries untouched.
						if("0".equals(strRC))
						{
							if(null == KasConfigManager.getInstance().valueMap)
							{
								KasConfigManager.getInstance().valueMap = new HashMap<String, String>();
							}
							KasConfigManager.getInstance().valueMap.clear();
						}
					}
					else if("totalcount".equals(strTagName))
					{
						// nextText consumes the element text and stops on its end tag, so the
						// END_TAG case below never sees totalcount, count, msg or notifytime.
						strTotalCount = parser.nextText();
						KasLog.debug(logTag, "total notify count = " + strTotalCount);
					}
					else if("notify".equals(strTagName))
					{
						// The type is read from the opening notify tag, while count and notifytime
						// arrive as child elements. These holders are not reset between notify
						// elements, so a later notify that lacks one reuses the previous value.
						strNotifyType = parser.getAttributeValue(null, "type");
					}
					//notify中有count和notifytime两个元素
					else if("count".equals(strTagName))
					{
						strNotifyCount = parser.nextText();
					}
					else if("msg".equals(strTagName))
					{
						KasLog.error(logTag, "parse error, msg = " + parser.nextText());
					}
					else if(strTagName.equals("notifytime"))
					{
						strNotifyTime = parser.nextText();
					}
					break;
				case XmlPullParser.END_TAG:
					// Values are stored when the notify element closes, because only then are its
					// type and children all known. Nothing is stored while valueMap is null.
					if("notify".equals(strTagName) && null != KasConfigManager.getInstance().valueMap && null != strNotifyType)
					{
						//类型9按时间戳判断是否有更新
						if(strNotifyType.equals("9"))
						{
							long nowTime = SharedPreference_Manager.getInstance().getLastNotifyTime(KasConfigManager.application);
							long priTime = KasUtil.parseTime(strNotifyTime);
							if(priTime > nowTime)
							{
								KasConfigManager.getInstance().valueMap.put(strNotifyType, "1");
								SharedPreference_Manager.getInstance().setLastNotifyTime(KasConfigManager.application, priTime);
							}
						}
						else if(null != strNotifyCount)
						{
							// Other types map directly to their count text, for example type "3"
							// with count "5" gives the entry "3" to "5".
							KasConfigManager.getInstance().valueMap.put(strNotifyType, strNotifyCount);
						}
					}
					break;
				default:
					break;
				}
				event = parser.next(); // 下一个事件
			}
		} 
		catch (XmlPullParserException e)
		{
			// A malformed document is reported as code 1001 whatever rc was read before the error.
			strRC = "1001";
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
			strRC = "1001";
		}
		
		IMsg.TYPE type = IMsg.TYPE.TYPE_NOTIFY;
		// This runs even after a caught parse or read exception, which is then reported as rc
		// 1001. arg1 is the total count and arg2 is the rc.
		int nVal = KasUtil.toInt(strTotalCount);
		int nRC = KasUtil.toInt(strRC);
		MsgManager.getInstance().sendMessage(new Msg(type, nVal, nRC, null));
		return true;
	}
	/**
	 * 解析关注通知数
	 * @param inStm
	 * @return
	 */
	public static boolean parseSocialNotifyCountResponse(InputStream inStm)
	{
		// A null stream returns false without posting a message.
		if(null == inStm)
			return false;
		
		String strRC = null;
		String strTotalCount = null;
		String strNotifyCount = null;
		String strNotifyType = null;
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inStm, "UTF-8");
			int event = parser.getEventType(); // 产生第一个事件
			String strTagName = null;
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				// Same pull loop as parseNotifyResponse, but here only the response code and the
				// count are reported, and valueMap is not touched.
				strTagName = parser.getName();
				switch (event) 
				{
				case XmlPullParser.START_TAG:
					if("response".equals(strTagName))
					{
						//response rc="0"
						strRC = parser.getAttributeValue(null, "rc");
						KasLog.debug(logTag, "notify RC = " + strRC);
					}
					else if("totalcount".equals(strTagName))
					{
						strTotalCount = parser.nextText();
						KasLog.debug(logTag, "total notify count = " + strTotalCount);
					}
					else if("profile".equals(strTagName))
					{
						strNotifyType = parser.getAttributeValue(null, "type");
					}
					else if("count".equals(strTagName))
					{
						// When several count elements appear, the last one read wins.
						strNotifyCount = parser.nextText();
					}
					else if("msg".equals(strTagName))
					{
						KasLog.error(logTag, "parse error, msg = " + parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					if("profile".equals(strTagName))
					{
					}
					break;
				default:
					break;
				}
				event = parser.next(); // 下一个事件
			}
		} 
		catch (XmlPullParserException e)
		{
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		IMsg.TYPE type = IMsg.TYPE.TYPE_SOCIALNOTIFYCOUNT;
		// arg1 here is the count element, not totalcount as in parseNotifyResponse.
		int nVal = KasUtil.toInt(strNotifyCount);
		int nRC = KasUtil.toInt(strRC);
		MsgManager.getInstance().sendMessage(new Msg(type, nVal, nRC, null));
		return true;
	}
	//getusernotifylist
	public static SNSOperator createUserNotifyListRequest(String strType,int nPageNum, int nPageCount)
	{
		// A null type is sent as "0". The page number and page size go out as decimal strings, for
		// example 2 becomes "2". opt.notifyType, which the list parser and sendCompleteMessage
		// read, is not set here.
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETUSERNOTIFYLIST);
		operator.setHttpMode("post");
		operator.setUrl(SNSManager.getInstance().apiUrl);
		operator.setMethod("video.getusernotifylist");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		if(strType != null)
			operator.addParam("type", strType);
		else
			operator.addParam("type", "0");
		operator.addParam("pnum", Integer.valueOf(nPageNum).toString());
		operator.addParam("pcount", Integer.valueOf(nPageCount).toString());
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().apiUrl+strParam+"&appsig="+sig);
		KasLog.info(logTag, "createRequest() ----->");
		return operator;
	}
	//new notifylist
	public static SNSOperator createNewNotifyListRequest2(int nPageNum, int nPageCount)
	{
		// A GET variant of the list request with no type parameter; sendCompleteMessage reports it
		// as a reply-list completion.
		KasLog.info(logTag, "createNewNotifyListRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.NEWNOTIFYLIST);
		operator.setHttpMode("get");
		operator.setUrl(SNSManager.getInstance().apiUrl);
		operator.setMethod("active.notifylist");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		operator.addParam("pnum", Integer.valueOf(nPageNum).toString());
		operator.addParam("pcount", Integer.valueOf(nPageCount).toString());
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().apiUrl+strParam+"&appsig="+sig);
		KasLog.info(logTag, "createNewNotifyListRequest() ----->");
		return operator;
	}
	/**
	 * 解析远程通知列表
	 * @param inStm
	 * @param opt
	 * @return boolean
	 */
	public static boolean parseUserNotifyListResponse(InputStream inStm, SNSOperator opt)
	{
		KasLog.info(logTag, "parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;
		// The handler collects the responseCode and notifyList that are read after the parse.
		SAX_GetUserNotifytList xmlReader = new SAX_GetUserNotifytList();
		try 
		{
			parser = factory.newSAXParser();
		} 
		catch (ParserConfigurationException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		XMLReader reader = null;
		try 
		{
			reader = parser.getXMLReader();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		reader.setContentHandler(xmlReader);
		// 不加载外部实体
		try 
		{
			// These features are set before parse so that entity references are not resolved from
			// outside the stream.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}
		InputSource is = new InputSource(inStm);
		try 
		{
			// Parse failures are only printed or swallowed, and the result is judged from whatever
			// the handler collected before the failure.
			reader.parse(is);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		} 
		catch (SAXException e) 
		{
			e.printStackTrace();
		}catch (Exception e) 
		{
		}
		
		String strRC = xmlReader.responseCode;//getusernotifylist
		KasLog.debug(logTag, "getusernotifylist RC = " + strRC);
		// A notifyType of "4" selects the system-list message, and any other value, including
		// null, selects the reply list.
		IMsg.TYPE type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_DB_READY;
		if (null != opt.notifyType && opt.notifyType.equals("4"))
			type = IMsg.TYPE.TYPE_SYSNOTIFYLIST_DB_READY;
		if (null != strRC)
		{
			if(strRC.compareTo("0") == 0)		// 0	成功
			{
				ArrayList<NotifyItem> vNotify = xmlReader.notifyList;
				if(null != vNotify)
				{
					// The table is rewritten before the message goes out, so receivers of the
					// DB_READY event read the new rows. arg1 carries the item count.
					updateTable8(vNotify, opt);
					MsgManager.getInstance().sendMessage(new Msg(type, vNotify.size(), 0, vNotify));
				}
				else
				{
					MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, null));
				}
			}
			else
				MsgManager.getInstance().sendMessage(new Msg(type, 0, KasUtil.toInt(strRC), null));
		}
		else
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));
		if (null != xmlReader)
			xmlReader.clear();
		
		KasLog.info(logTag, "parseResponse() ----->");
		return true;
	}
	/**
	 * Replaces the whole content of the table chosen by opt.notifyType with the given items, so
	 * the table holds only the latest parsed list. If either argument is null, the method does
	 * nothing.
	 */
	private static void updateTable8(ArrayList<NotifyItem> vNotifys, SNSOperator opt)
	{
		KasLog.info(logTag, "updateTable() <-----");
		synchronized (lock) 
		{
			DBManager_Notify dbManager = (DBManager_Notify) DBManager_Notify.getInstance();
			if(null != vNotifys && null != opt)
			{
				String table = DBManager_Notify.notifyTableName(opt.notifyType);
				//Clear table
				dbManager.clearTable(table);
				if(!dbManager.isTableExist(table))
				{
					dbManager.createTable(table);
				}
				dbManager.saveNotifies(vNotifys,table);
			}
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	/**
	 * 删除评论通知或系统通知
	 * @param  strNotifyID
	 * @return SNSOperator
	 */
	public static SNSOperator createDelUserNotifyRequest(String strNotifyID, String strType)
	{
		// A POST request that deletes one notification, identified by its id and by the same type
		// code used for listing.
		KasLog.info(logTag, "createRequest() delusernotify <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.DELUSERNOTIFY);
		operator.setHttpMode("post");
		operator.setUrl(SNSManager.getInstance().apiUrl);
		operator.setMethod("video.delusernotify");
		operator.setSessionKey(SNSManager.getInstance().getSessionKey());
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		operator.addParam("notifyid", strNotifyID);
		operator.addParam("type", strType);
		
		String strParam = KasUtil.getParamString(operator.params);
		String sig = "APP_SECRET_PLACEHOLDER"+strParam;
		sig = MD5Digest.hash(sig);
		operator.addParam("appsig", sig);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().apiUrl+strParam+"&appsig="+sig);
		KasLog.info(logTag, "createRequest() delusernotify ----->");
		return operator;
	}
	//delusernotifyid
	public static boolean parseDelUserNotifyResponse(InputStream inStm)
	{
		// A null stream returns false and posts nothing.
		if(null == inStm)
			return false;
		
		String strRC = null;
		
		try 
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(inStm, "UTF-8");
			int event = parser.getEventType(); // 产生第一个事件
			String strTagName = null;
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				strTagName = parser.getName();
				switch (event) 
				{
				case XmlPullParser.START_TAG:
					if("response".equals(strTagName))
					{
						//response rc="0"
						strRC = parser.getAttributeValue(null, "rc");
						KasLog.debug(logTag, "delusernotify RC = " + strRC);
					}
					else if("msg".equals(strTagName))
					{
						KasLog.error(logTag, "parse error, msg = " + parser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					
					break;
				default:
					break;
				}
				event = parser.next(); // 下一个事件
			}
		} 
		catch (XmlPullParserException e)
		{
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		IMsg.TYPE type = IMsg.TYPE.TYPE_DELUSERNOTIFY_COMPLETE;
		// Only the response code is reported, as arg2, and arg1 is always 0.
		int nRC = KasUtil.toInt(strRC);
		MsgManager.getInstance().sendMessage(new Msg(type, 0, nRC, null));
		return true;	
	}
	/**
	 * Maps the operator type to its completion message and posts nRC as arg2 with no payload. An
	 * unlisted type returns without posting. For GETUSERNOTIFYLIST, opt.notifyType must be
	 * non-null, and "4" selects the system-list message.
	 */
	public static void sendCompleteMessage(int nRC, SNSOperator opt)
	{
		IMsg.TYPE type = IMsg.TYPE.TYPE_NOTIFY;
		if(SNSConstants.OPT_TYPE.NOTIFY == opt.optType)
			type = IMsg.TYPE.TYPE_NOTIFY;
		else if(SNSConstants.OPT_TYPE.GETUSERNOTIFYLIST == opt.optType)
		{
			type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE;
			if (opt.notifyType.equals("4"))
				type = IMsg.TYPE.TYPE_SYSNOTIFYLIST_COMPLETE;
		}
		else if(SNSConstants.OPT_TYPE.DELUSERNOTIFY == opt.optType)
			type = IMsg.TYPE.TYPE_DELUSERNOTIFY_COMPLETE;
		else if (SNSConstants.OPT_TYPE.NEWNOTIFYLIST == opt.optType)
		{
			type = IMsg.TYPE.TYPE_REPLYNOTIFYLIST_COMPLETE;
		}
		else if (SNSConstants.OPT_TYPE.SOCIALNOTIFYCOUNT == opt.optType)
		{
			type = IMsg.TYPE.TYPE_SOCIALNOTIFYCOUNT;
		}
		else if (SNSConstants.OPT_TYPE.ADMINITEMS == opt.optType)
		{
			type = IMsg.TYPE.TYPE_ADMINITEMS_COMPLETE;
		}
		else
			return;
		
		MsgManager.getInstance().sendMessage(new Msg(type, 0, nRC, null));
	}
}
