/*
 * Builds signed request descriptors for friend, blacklist, user search, private message, report
 * and message-history operations, and turns the server's replies into MsgManager messages. Each
 * create method fills a new SNSOperator with an operation type, POST, the target URL and method
 * name and the session token from the SNSManager singleton, then signs the parameters. The parse
 * methods read the reply with DOM, SAX, XmlPullParser or JSON, check the "rc" result code ("0"
 * means success), and post a result message. The list replies first write their rows into a table
 * of the DBManager_Friend singleton, chosen from the operator's cacheKey and requestId. When the
 * reply cannot be read, the error path sends code 502 (1001 for the JSON reply), through
 * dispatchResultMessage or directly.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Friend;
import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.datastruct.UserProfile;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_Friend
{
	private static final String TAG = KasLog.identity(SNS_Friend.class.getSimpleName());
	
	//application key sent with every request
	private static final String APP_KEY = "YOUR_APP_KEY";
	
	//secret put in front of the parameter string before it is hashed into the request signature
	private static final String APP_SECRET = "YOUR_APP_SECRET";
	
	//resolves every external entity to empty content so a response cannot pull in outside data
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			return new InputSource(new StringReader(""));
		}
	};
	
	/**
	 * Returns null when userId is null; otherwise the signature is the MD5 of APP_SECRET followed
	 * by the joined userId and appkey parameters, in the order they were added.
	 */
	public static SNSOperator createAddFriendRequest2(String userId)
	{
		KasLog.info(TAG, "createAddFriendRequest() <-----");
		
		if (userId == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.ADDFRIEND);
		operator.setHttpMethod("post");
		// The endpoint is the manager's channelId, and the remote method travels separately
		// through setMethod, so every relation.* and auth.* request shares one URL.
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("relation.addFriend");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		operator.addParam("appkey", APP_KEY);
		// The parameters must be joined only after every other parameter is added, and appsig must
		// be added after hashing. Adding a parameter after this point would send a value the
		// signature does not cover.
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        // The logged URL shows the whole query, with the signature appended the way it will be
        // sent.
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
		
		KasLog.info(TAG, "createAddFriendRequest() ----->");
		
		return operator;
	}
	
	/**
	 * Same build as the add-friend request apart from the operation type and method name; a null
	 * userId gives null.
	 */
	public static SNSOperator createDelFriendRequest2(String userId)
	{
		KasLog.info(TAG, "createDelFriendRequest() <-----");
		
		if (userId == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.DELFRIEND);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("relation.delFriend");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		operator.addParam("appkey", APP_KEY);
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
		
		KasLog.info(TAG, "createDelFriendRequest() ----->");
		
		return operator;
	}
	
	/**
	 * No null check here: when userId is null the parameter is left out and the signature covers
	 * only appkey, type, pnum and pcount. The flag value is sent as the "type" parameter.
	 */
	public static SNSOperator createGetRelationListRequest2(String userId, int flag, int pageNum, int pageCount)
	{
        KasLog.info(TAG, "createGetRelationListRequest() <-----");
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.GETRELATIONLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("relation.getRelationlist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", APP_KEY);
		if (userId != null)
		{
			operator.addParam("userId", userId);
		}
		operator.addParam("type", String.valueOf(flag));
		// Integer.valueOf(...).toString() gives the same decimal text as String.valueOf, so pnum
		// and pcount are encoded alike.
		operator.addParam("pnum", Integer.valueOf(pageNum).toString());
		operator.addParam("pcount", Integer.valueOf(pageCount).toString());
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        // appsig is added here, before the log line, but still after the join, so it stays outside
        // the signed string.
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);

        KasLog.info(TAG, "createGetRelationListRequest() ----->");
		
		return operator;
	}
	
	/**
	 * Unlike the other requests, this one targets a fixed path under categoryName and sets no
	 * method name. A null array gives null. An empty array still builds a request, carrying only
	 * appkey and appsig.
	 */
	public static SNSOperator createDelHistoryMsgRequest2(String[] userIdList)
	{
        KasLog.info(TAG, "createDelHistoryMsgRequest() <-----");
		
		if (userIdList == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.DELHISTORYMSG);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().categoryName 
				+ "usermessage/deleteByUid.htm?");
		operator.setToken(SNSManager.getInstance().getToken());
		// Each id is added under the same "userId" key in array order, all before appkey, and the
		// signature is computed over that order.
		for (String userId : userIdList)
		{
			operator.addParam("userId", userId);
		}
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        // operator.url already ends with "?", so the joined parameters follow it directly in the
        // logged URL.
        KasLog.info(TAG, "URL = " + operator.url + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createDelHistoryMsgRequest() ----->");
		
		return operator;
	}
	
	/**
	 * Blacklist add: same signing pattern as the friend requests; a null userId gives null.
	 */
	public static SNSOperator createAddToBlackListRequest2(String userId)
	{
		KasLog.info(TAG, "createAddToBlackListRequest() <-----");
		
		if (userId == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.ADDTOBLACKLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("relation.addToBlacklist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createAddToBlackListRequest() ----->");

		return operator;
	}
	
	/**
	 * Blacklist removal: mirrors the add request apart from the operation type and method name.
	 */
	public static SNSOperator createDelFromBlackListRequest2(String userId)
	{
		KasLog.info(TAG, "createDelFromBlackListRequest() <-----");
		
		if (userId == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.DELFROMBLACKLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("relation.delFromBlacklist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createDelFromBlackListRequest() ----->");
		
		return operator;
	}
	
	/**
	 * Returns null for a null nickname. The page size is fixed at 50 and pageNum is passed through
	 * unchanged, so page 2 asks for the second block of 50 matches.
	 */
	public static SNSOperator createSearchUserListRequest2(String nickname, int pageNum)
	{
		KasLog.info(TAG, "createSearchUserListRequest() <-----");
		
		if (nickname == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.SEARCHUSERLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("auth.searchUserlist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("nickname", nickname);
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", String.valueOf(50));
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createSearchUserListRequest() ----->");
		
		return operator;
	}

	/**
	 * Both the recipient and the text are required; either one being null gives null. The text is
	 * signed as the "content" parameter.
	 */
	public static SNSOperator createSendMsgRequest2(String userId, String msg)
	{
		KasLog.info(TAG, "createSendMsgRequest() <-----");
		
		if (userId == null || msg == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.SENDMESSAGE);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("auth.sendMessage");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		operator.addParam("content", msg);
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createSendMsgRequest() ----->");

		return operator;
	}
	
	/**
	 * Takes no user argument: it lists the users with message threads, 50 per page, and never
	 * returns null.
	 */
	public static SNSOperator createGetMsgUserListRequest2(int pageNum)
	{
		KasLog.info(TAG, "createGetMsgUserListRequest() <-----");
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.GETMSGUSERLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("auth.getMsgUserlist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", String.valueOf(50));
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createGetMsgUserListRequest() ----->");

		return operator;
	}
	
	/**
	 * pcount is added before userId, so it comes first in the signed string.
	 */
	public static SNSOperator createGetMsgListRequest2(String userId, String msgId)
	{
		KasLog.info(TAG, "createGetMsgListRequest() <-----");
		
		if (userId == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.GETMSGLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("auth.getMessagelist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("pcount", String.valueOf(50));
		operator.addParam("userId", userId);
		// An optional msgId is sent only when it has non-blank text. For example, "  " trims to
		// length 0 and is left out, so it is not signed either.
		if (msgId != null && msgId.trim().length() > 0)
		{
			operator.addParam("msgId", msgId);
		}
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createGetMsgListRequest() ----->");

		return operator;
	}
	
	/**
	 * userId and type are required; content is optional and is skipped when null or blank. Note
	 * that content is added before type.
	 */
	public static SNSOperator createReportRequest2(String userId, String type, String content)
	{
		KasLog.info(TAG, "createReportRequest() <-----");
		
		if (userId == null || type == null)
		{
			return null;
		}
		
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.REPORT);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().channelId);
		operator.setMethod("auth.report");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("userId", userId);
		if (content != null && content.trim().length() > 0)
		{
			operator.addParam("content", content);
		}
		operator.addParam("type", type);
		operator.addParam("appkey", APP_KEY);
		
		String sParam = KasUtil.joinParams(operator.params);
        String sig = MD5Digest.hash(APP_SECRET + sParam);
        KasLog.info(TAG, "URL = " + SNSManager.getInstance().channelId + sParam
				+ "&appsig=" + sig);
        operator.addParam("appsig", sig);
        
        KasLog.info(TAG, "createReportRequest() ----->");

		return operator;
	}
	
	//parse Add/Del Friend/Blacklist response
	//parse SendMessage response
	//parse Report response
	public static boolean parseResponse4(InputStream input, int op)
	{
		// Handles the replies that carry only a result code, taken from the rc attribute of the
		// root element. The op value selects which completion message is posted. The method always
		// returns true, so callers learn the outcome only from the posted message.
		KasLog.info(TAG, "parseResponse() <-----");
		
		DocumentBuilder db = null;
		try
		{
			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
		}
	
		InputSource source = new InputSource(input);
        
		try
		{
			db.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = db.parse(source);
			Element root = doc.getDocumentElement();
			
			String result = root.getAttribute("rc");
			KasLog.debug(TAG, "result = " + result);
			
			//判断返回哪个消息
			IMsg.TYPE msgType = IMsg.TYPE.TYPE_DELFRIEND_COMPLETE;
			// Mapping: op 0 is add friend, 4 is blacklist add, 5 is blacklist removal, 7 is send
			// message and 10 is report. Any other op, including 1, keeps the delete-friend
			// default.
			if (op == 0)
			{
				msgType = IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE;
			}
			else if (op == 4)
			{
				msgType = IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE;
			}
			else if(op == 5)
			{
				msgType = IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE;
			}
			else if(op == 7)
			{
				msgType = IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE;
			}
			else if(op == 10)
			{
				msgType = IMsg.TYPE.TYPE_REPORT_COMPLETE;
			}
			
			if (result != null)
	        {
	        	if (result.compareTo("0") == 0)
	        	{
		        	KasLog.info(TAG, "SNSManager [parseResponse],succeed!");
		        	// On success the message carries 0 in both numeric slots and no payload.
		        	MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, null));
	        	}
	        	else
	        	{
	        		//返回错误码
	        		int result1 = KasUtil.stringToInt(result);
	        		KasLog.error(TAG, "parseResponse faile. rc = " + result);
	        		// On failure the numeric code from stringToInt goes in the third constructor
	        		// argument; the second stays 0.
	        		MsgManager.getInstance().sendMessage(new Msg(msgType, 0, result1, null));
	        	}
	        }
		}
		catch (SAXException e)
		{
			KasLog.info(TAG, e.getMessage());
			// If the XML cannot be parsed or read, the completion message for this op is sent with
			// code 502 through dispatchResultMessage. That method has its own op mapping, so an op
			// such as 2 or 8 gets no message there.
			dispatchResultMessage(502, op);
		}
		catch (IOException e)
		{
			KasLog.error(TAG, "error " + e.toString());
			dispatchResultMessage(502, op);
		}

		KasLog.info(TAG, "parseResponse() ----->");
		return true;
	}

	//parse GetRelationList response
	public static boolean parseGetRelationListResponse(InputStream input, SNSOperator operator, int pageFlag)
	{
		// Parses a user list reply with SAX into RelationItem rows. The reply is shared by three
		// requests, and pageFlag picks which one: 6 is user search, 8 is message-thread users, and
		// anything else is the relation list.
		KasLog.info(TAG, "parseResponse() <-----");
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAX_GetRelationList getRelationList = new SAX_GetRelationList();
        SAXParser sp = null;
	    try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		XMLReader xr = null;
		try
		{
			xr = sp.getXMLReader();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
        xr.setContentHandler(getRelationList);
        xr.setEntityResolver(NO_EXTERNAL_ENTITIES);

        InputSource input_source = new InputSource(input);
        
        // Parse exceptions are only printed. The result is then judged from whatever the handler
        // captured, so a reply that broke before its response code was read ends in the 502
        // branch.
        try
        {
        	xr.parse(input_source);
        }
        catch (IOException e) 
        {
			e.printStackTrace();
        } 
        catch (SAXException e) 
        {
			e.printStackTrace();
        }
        catch (Exception e)
        {
        	
        }
        
        String result = getRelationList.responseCode;
        KasLog.debug(TAG, "RC = " + result);
        
		//判断返回哪个消息
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETRELATIONLIST_DB_READY;
		int requestId = operator.requestId;
		// Only the relation-list message carries the boxed requestId as its payload; the search
		// and message-user messages send null, as set below.
		Integer requestID = requestId;
		if (6 == pageFlag)
		{
			msgType = IMsg.TYPE.TYPE_SEARCHUSERLIST_DB_READY;
			requestID = null;
		}
		else if (8 == pageFlag)
		{
			msgType = IMsg.TYPE.TYPE_MSGUSERLIST_DB_READY;
			requestID = null;
		}
		
        if (result != null)
        {
	        if (result.compareTo("0") == 0)
	        {
	        	ArrayList<RelationItem> items = getRelationList.items;
	        	// An empty or missing item list still counts as success: the ready message goes
	        	// out with a count of 0 and no table is touched.
	        	if (items == null || items.size() == 0)
	        	{
   					MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, requestID));
	        	}
	        	else
	        	{
	        		//update table
	                if (6 == pageFlag)
					{
	                	updateSearchTable2(items, operator);
					}
	                else if (8 == pageFlag)
					{
	                	updateMsgUserTable2(items);
					}
	                else if (2 == pageFlag)
					{
	                	updateTable4(items, operator);
					}
	        		
   					// The second argument is the number of rows just stored; for example, 20
   					// parsed items gives 20.
   					MsgManager.getInstance().sendMessage(new Msg(msgType, items.size(), 0, requestID));
	        	}
	        }
	        else
	        {
	        	//返回错误码
	        	int result1 = KasUtil.stringToInt(result);
	       		MsgManager.getInstance().sendMessage(new Msg(msgType, 0, result1, requestID));
   			}
        }
        else
        {
        	MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 502, requestID));
        }

        //release
        if (getRelationList != null)
        {
        	// release is called only after the table update and message send, because both read
        	// getRelationList.items.
        	getRelationList.release();
        }
        
		KasLog.info(TAG, "parseResponse() ----->");
		
		return true;
	}
	
	//parse GetUserInfo response
	public static boolean parseGetUserInfoResponse2(InputStream input, SNSOperator operator)
	{
		// Parses a profile reply with SAX. On success the message carries the operator's requestId
		// in its second slot and the parsed UserProfile as payload. On failure both are 0 and
		// null, and the error code sits in the third slot.
		KasLog.info(TAG, "parseGetUserInfoResponse() <-----");
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAX_GetUserProfile getUserProfile = new SAX_GetUserProfile();
        SAXParser sp = null;
	    try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		XMLReader xr = null;
		try
		{
			xr = sp.getXMLReader();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
        xr.setContentHandler(getUserProfile);
        xr.setEntityResolver(NO_EXTERNAL_ENTITIES);

        InputSource input_source = new InputSource(input);
        
        try
        {
        	xr.parse(input_source);
        }
        catch (IOException e) 
        {
			e.printStackTrace();
        } 
        catch (SAXException e) 
        {
			e.printStackTrace();
        }
        catch (Exception e)
        {
        	
        }
        
        // The profile is read whatever the result code is, but it is forwarded only when rc is
        // "0".
        UserProfile userProfile = getUserProfile.userProfile;
        String result = getUserProfile.resultCode;
        KasLog.debug(TAG, "RC = " + result);
        
        int requestId = operator.requestId;

        if (result != null)
        {
	        if (result.compareTo("0") == 0)
	        {
 				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE, requestId, 0, userProfile));
	        }
	        else
	        {
	        	//返回错误码
	        	int result1 = KasUtil.stringToInt(result);
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE, 0, result1, null));
			}
        }
        else
        {
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE, 0, 502, null));
        }
        
		KasLog.info(TAG, "parseGetUserInfoResponse() ----->");
		
		return true;
	}

	//parse GetMessageList response
	public static boolean parseGetMsgListResponse2(InputStream input, SNSOperator operator)
	{
		// Parses a conversation reply into MsgInfo items, stores them, and posts
		// TYPE_GETMSGLIST_DB_READY. It follows the same success, empty and error branches as the
		// relation list, but its payload is always null.
		KasLog.info(TAG, "parseGetMsgListResponse() <-----");
		
		SAXParserFactory spf = SAXParserFactory.newInstance();
        SAX_GetMsgList getMsgList = new SAX_GetMsgList();
        SAXParser sp = null;
	    try {
			sp = spf.newSAXParser();
		} catch (ParserConfigurationException e)
		{
			e.printStackTrace();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
		XMLReader xr = null;
		try
		{
			xr = sp.getXMLReader();
		} catch (SAXException e)
		{
			e.printStackTrace();
		}
        xr.setContentHandler(getMsgList);
        xr.setEntityResolver(NO_EXTERNAL_ENTITIES);

        InputSource input_source = new InputSource(input);
        
        try
        {
        	xr.parse(input_source);
        }
        catch (IOException e) 
        {
			e.printStackTrace();
        } 
        catch (SAXException e) 
        {
			e.printStackTrace();
        }
        catch (Exception e)
        {
        	
        }
        
        String result = getMsgList.resultCode;
        KasLog.debug(TAG, "RC = " + result);
        
		//判断返回哪个消息
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETMSGLIST_DB_READY;
		Integer requestID = null;
		
        if (result != null)
        {
	        if (result.compareTo("0") == 0)
	        {
	        	ArrayList<MsgInfo> messages = getMsgList.messages;
	        	if (messages == null || messages.size() == 0)
	        	{
   					MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, requestID));
	        	}
	        	else
	        	{
	        		//update table
	        		updateMsgListTable(messages, operator);
	        		
   					MsgManager.getInstance().sendMessage(new Msg(msgType, messages.size(), 0, requestID));
	        	}
	        }
	        else
	        {
	        	//返回错误码
	        	int result1 = KasUtil.stringToInt(result);
	       		MsgManager.getInstance().sendMessage(new Msg(msgType, 0, result1, requestID));
   			}
        }
        else
        {
        	MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 502, requestID));
        }
        
        //release
        if (getMsgList != null)
        {
        	// Runs after the store and the send, which both read getMsgList.messages.
        	getMsgList.release();
        }

		KasLog.info(TAG, "parseGetMsgListResponse() ----->");

		return true;
	}
	
	/**
	 * This reply is JSON rather than XML. The whole stream is read as UTF-8 and the lines are
	 * joined without separators before parsing, so line breaks inside the body are dropped.
	 */
	public static boolean parseDelHistoryMsgResponse2(InputStream input, SNSOperator operator)
	{
		KasLog.info(TAG, "parseDelHistoryMsgResponse() <-----");
		
        try
        {
        	StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            String line = reader.readLine();
            while (line != null)
            {
                builder.append(line);
                line = reader.readLine();
            }
            
            String content = builder.toString();
            if (content != null)
            {
            	//strip the byte order mark
            	String feff = new String("\ufeff");  
        		// replaceAll takes a regex, but U+FEFF has no special meaning there, so every
        		// occurrence is removed, not only a leading one. A leading BOM would otherwise
        		// make JSONObject reject the text.
        		content = content.replaceAll(feff, "");
            }
            
            KasLog.info(TAG, "shot json: " + content);

            JSONObject jsonObject = new JSONObject(content);  
			// getInt throws when rc is missing or not numeric; that lands in the catch below and
			// reports 1001.
			int rc = jsonObject.getInt("rc");
			KasLog.debug(TAG, "rc=" + rc);
			
			if (rc == 0)
			{
				//返回成功
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE, 0, 0, null));
			}
			else
			{
				//返回错误码
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE, 0, rc, null));
			}
            
        }
        catch (Exception e) 
        {
            // Any failure here, whether reading, parsing JSON or a missing field, posts the
            // completion message with code 1001 rather than the 502 used by the XML parsers.
            KasLog.error(TAG, "error "+ e.toString());
            //返回错误码
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE, 0, 1001, null));
        }

        KasLog.info(TAG, "parseDelHistoryMsgResponse() ----->");
        
        return true;
	}
	
	/**
	 * Walks a notify-count reply with a pull parser and copies each notify's count into
	 * KasConfigManager's shared valueMap. A null input returns false and posts nothing. Otherwise
	 * the completion message is always posted with whatever rc was read, even when parsing stopped
	 * early.
	 */
	public static boolean parseNotifyCountResponse(InputStream input)
	{
		String result = null;
		String type = null;
		String type_result = null;
		
		if (input == null)
		{
			return false;
		}
		else
		{
			try
			{
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();  
		        XmlPullParser parser;
				parser = factory.newPullParser();
				parser.setInput(input, "UTF-8");  
		        int current = parser.getEventType();  
		          
		        while (current != XmlPullParser.END_DOCUMENT) 
				{  
		        
				        // getName gives a tag name only for tag events; the switch handles only
				        // START_TAG and END_TAG, so text and other events just advance.
				        String name = parser.getName();  
				          
				        switch (current) 
		        		{  
				        case XmlPullParser.START_TAG:
				        	if ("response".equals(name))
				        	{
								result = parser.getAttributeValue(null, "rc");
								KasLog.debug(TAG, "RC = " + result);
								break;
				        	}
				        	else if ("notify".equals(name))
				        	{
				        		// The map is created lazily here so that the END_TAG branch can
				        		// store into it without a null check.
				        		if (KasConfigManager.getInstance().valueMap == null)
								{
									KasConfigManager.getInstance().valueMap = new HashMap<String, String>();
								}
				        		break;
				        	}
				        	else if ("type".equals(name))
				        	{
				        		// nextText moves the parser to the matching end tag, so the next
				        		// call to parser.next() continues after the type element.
				        		type = parser.nextText();
				        		break;
				        	}
				        	else if ("count".equals(name))
				        	{
				        		type_result = parser.nextText();
				        		break;
				        	}
				        	else if ("msg".equals(name))
				        	{
				        		String msg = parser.nextText();
				        		KasLog.error(TAG, "parse error, msg = " + msg);
				        	}
				        	break;
				        case XmlPullParser.END_TAG:
				        	// The count is stored only when the notify element closes, once its
				        	// type and count children have both been read.
				        	if ("notify".equals(name))
				        	{
				        		//store the count of this notify type in the config map
				        		if (type != null && type_result != null)
								{
					        		// Type "1" is stored under key "7" and type "0" under key "8";
					        		// other type values are not stored.
					        		if (type.equals("1"))
					        		{
					        			KasConfigManager.getInstance().valueMap.put("7", type_result);
					        		}
					        		else if (type.equals("0"))
					        		{
					        			KasConfigManager.getInstance().valueMap.put("8", type_result);
					        		}
								}
				        	}
				            break;  
				        }  
				        current = parser.next();
		        }
		        
			}
			catch (XmlPullParserException e)
			{
				
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETNOTIFYCOUNT_COMPLETE;
	    // result stays null when no response element was read (for example after a parse
	    // exception), and that null is still passed to stringToInt.
	    int result1 = KasUtil.stringToInt(result);
		MsgManager.getInstance().sendMessage(new Msg(msgType, 0, result1, null));

		return true;
	}
	
	/**
	 * Stores relation rows in a table named from the operator's cacheKey and requestId, so each
	 * request writes to its own table.
	 */
	private static void updateTable4(ArrayList<RelationItem> relationArray, SNSOperator operator)
	{
    	KasLog.info(TAG, "updateTable() <-----");
    	
    	DBManager_Friend db = (DBManager_Friend) DBManager_Friend.getInstance();
    	// setTable must come first: isTableExist, createTable and insertRelationItems act on
    	// whichever table was set last on the shared singleton.
    	db.setTable(DBManager_Friend.friendTableName(operator.cacheKey, String.valueOf(operator.requestId)));
   		if (!db.isTableExist())
   		{
   			db.createTable();
   		}
   		db.insertRelationItems(relationArray);
    	
    	KasLog.info(TAG, "updateTable() ----->");
	}
	
    /**
     * Search results go to a table keyed only by cacheKey, so repeated pages of one search land in
     * the same table.
     */
    private static void updateSearchTable2(ArrayList<RelationItem> relationArray, SNSOperator operator)
    {
    	KasLog.info(TAG, "updateSearchTable() <-----");

   		DBManager_Friend db = (DBManager_Friend) DBManager_Friend.getInstance();
   		db.setTable(DBManager_Friend.searchUserTableName(operator.cacheKey));
   		if (!db.isTableExist())
   		{
   			db.createTable();
   		}
   		db.insertRelationItems(relationArray);
    	  		
    	KasLog.info(TAG, "updateSearchTable() ----->");
    }
    
    /**
     * Message-thread users go to one fixed table, whatever the operator.
     */
    private static void updateMsgUserTable2(ArrayList<RelationItem> relationArray)
    {
    	KasLog.info(TAG, "updateMsgUserTable() <-----");
    	
    	DBManager_Friend db = (DBManager_Friend) DBManager_Friend.getInstance();
    	db.setTable(DBManager_Friend.msgUserTableName());
   		if (!db.isTableExist())
   		{
   			db.createTable();
   		}
   		db.insertRelationItems(relationArray);
    	
    	KasLog.info(TAG, "updateMsgUserTable() ----->");
    }
    
    /**
     * Same table setup as the list updates, but rows are applied with updateMsgList into a table
     * keyed by the operator's cacheKey.
     */
    private static void updateMsgListTable(ArrayList<MsgInfo> messages, SNSOperator operator)
    {
    	KasLog.info(TAG, "updateMsListTable() <-----");
    	
    	DBManager_Friend db = (DBManager_Friend) DBManager_Friend.getInstance();
   		db.setTable(DBManager_Friend.msgListTableName(operator.cacheKey));
   		if (!db.isTableExist())
   		{
   			db.createTable();
   		}
   		db.updateMsgList(messages);
    	
    	KasLog.info(TAG, "updateMsListTable() ----->");
    }
    
	/**
	 * Maps an operation code to its completion message, carrying rc in the third slot. Codes 2 and
	 * 8, and any unlisted value, post nothing. Op 6 and op 9 send the COMPLETE types, not the
	 * DB_READY types used by the list parsers.
	 */
	public static void dispatchResultMessage(int rc, int op)
    {
		if (op == 0)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADDFRIEND_COMPLETE, 0, rc, null));
		}
		else if (op == 1)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELFRIEND_COMPLETE, 0, rc, null));
		}
		else if (op == 3)
    	{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETUSERINFO_COMPLETE, 0, rc, null));
    	}
		else if (op == 4)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ADDTOBLACKLIST_COMPLETE, 0, rc, null));
		}
		else if (op == 5)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELFROMBLACKLIST_COMPLETE, 0, rc, null));
		}
		else if (op == 6)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SEARCHUSERLIST_COMPLETE, 0, rc, null));
		}
		else if (op == 7)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SENDMESSAGE_COMPLETE, 0, rc, null));
		}
		else if (op == 9)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETMSGLIST_COMPLETE, 0, rc, null));
		}
		else if (op == 10)
	    {
	    	MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_REPORT_COMPLETE, 0, rc, null));
	    }
		else if (op == 11)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETNOTIFYCOUNT_COMPLETE, 0, rc, null));
		}
		else if (op == 12)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DELHISTORYMSG_COMPLETE, 0, rc, null));
		}
    }
	
	/**
	 * Sends the relation-list completion message with the operator's requestId boxed as payload,
	 * so a receiver can match it to its request. The operator must not be null.
	 */
	public static void postGetRelationListComplete(int rc, SNSOperator operator)
	{
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETRELATIONLIST_COMPLETE, 0, rc, Integer.valueOf(operator.requestId)));
	}

}
