/*
 * Builds signed SNSOperator requests for the timeline, profile timeline, comment list, up/down
 * vote, comment reply and forward calls, and turns their XML replies into database writes and
 * MsgManager messages. Each builder adds its parameters to op.params in a fixed order, then signs
 * them: it takes the MD5 of the app secret followed by the query string and appends the result as
 * "appsig", so appsig must always be added last. The SAX-based parsers read a result code where
 * "0" means success, write the parsed item to DBManager_Dynamic under a shared lock, and then post
 * a message carrying either a count or an error code. A missing result code is reported as 1001.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Dynamic;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.DynamicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class SNS_GetDynamicList
{
	private static final String TAG = KasLog.identity("SNS_GetDynamicList");
	/**
	 * Shared monitor for updateDynamicTable and updateCommentTable, so that database writes from
	 * parser threads on different responses run one at a time.
	 */
	private static Object lock = new Object();
	public SNS_GetDynamicList()
	{
	}

	/**
	 * Builds a GET "stat.timeline" request that asks for 20 items. userid and updated are sent
	 * only when non-empty, so passing null or "" for either leaves that key out of both the query
	 * and the signature.
	 */
	public static SNSOperator createRequest4(String userID, String updated)
	{
		KasLog.info(TAG,"createRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETDYNAMICLIST);
		op.setHttpMethod("get");
		SNSManager sns = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().itemId);
		op.setMethod("stat.timeline");
		op.setToken(sns.getToken());
		
		op.addParam("appkey", "YOUR_APP_KEY");
		if(userID != null && userID.length() > 0)
		{
			op.addParam("userid", userID);
		}
		if(updated != null && updated.length() > 0)
		{
			op.addParam("updated", updated);
		}
		op.addParam("pcount", "20");
		// The signature covers only the parameters added so far, in insertion order, so any
		// parameter added after this line goes out unsigned.
		String args = KasUtil.toQueryString((ArrayList) op.params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret + args;
		// The secret and the query string are joined with no separator before hashing; the server
		// must rebuild this exact string for appsig to match.
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().itemId + args+"&appsig="+s);
		KasLog.info(TAG,"createRequest() ----->");
		return op;
	}

	/**
	 * Same signing scheme as createRequest4, but it calls "social.profiletimeline" on the uid URL
	 * and can also send an optional non-empty "type" filter.
	 */
	public static SNSOperator createProfileRequest2(String userID, String dy_type,String updated)
	{
		KasLog.info(TAG,"createProfileRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETPROFILEDYNAMICLIST);
		op.setHttpMethod("get");
		SNSManager sns = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().uid);
		op.setMethod("social.profiletimeline");
		op.setToken(sns.getToken());
		
		op.addParam("appkey", "YOUR_APP_KEY");
		if(userID != null && userID.length() > 0)
		{
			op.addParam("userid", userID);
		}
		if(dy_type != null && dy_type.length() > 0)
		{
			op.addParam("type", dy_type);
		}
		if(updated != null && updated.length() > 0)
		{
			op.addParam("updated", updated);
		}
		op.addParam("pcount", "20");
		String args = KasUtil.toQueryString((ArrayList) op.params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret + args;
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().uid + args+"&appsig="+s);
		KasLog.info(TAG,"createProfileRequest() ----->");
		return op;
	}

	/**
	 * Returns null without building anything when lineid or linetype is null or empty, so callers
	 * must check for null. Pages hold 50 comments, and pnum is sent as given. tag is always sent
	 * as userid, even when it is null.
	 */
	public static SNSOperator createDetailRequest2(String lineid, String linetype, int pnum, boolean bHot, String tag)
	{
		KasLog.info(TAG,"createDetailRequest() <-----");
		SNSOperator op = null;
		if(null == lineid || 0 == lineid.length() || null==linetype ||0==linetype.length())
		{
			return op;
		}
		op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.DYDETAIL);
		op.setHttpMethod("get");
		SNSManager sns = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().itemId);
		op.setMethod("stat.getcommentlist");
		op.setToken(sns.getToken());
		
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("pnum", String.valueOf(pnum));
		op.addParam("pcount", "50");
		op.addParam("lineid", lineid);
		op.addParam("linetype", linetype);
		op.addParam("with_timeline", "1");
		// For example, bHot == true sends is_public=1 and false sends is_public=0.
		op.addParam("is_public",  (bHot ? "1" : "0"));
		op.addParam("userid", tag);
		String args = KasUtil.toQueryString((ArrayList) op.params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret + args;
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().itemId + args+"&appsig="+s);
		KasLog.info(TAG,"createDetailRequest() ----->");
		return op;
	}

	/**
	 * Returns null when lineid or linetype is null or empty. type is passed through unchecked as
	 * "replytype".
	 */
	public static SNSOperator createUpDownRequest2(String lineid, String linetype, String type)
	{
		KasLog.info(TAG,"createUpDownRequest() <-----");
		SNSOperator op = null;
		if(null == lineid || 0 == lineid.length() || null==linetype ||0==linetype.length())
		{
			return op;
		}
		op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.VOTETIMELINE);
		op.setHttpMethod("get");
		SNSManager sns = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().itemId);
		op.setMethod("stat.updown");
		op.setToken(sns.getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("lineid", lineid);
		op.addParam("linetype", linetype);
		op.addParam("replytype", type);
		String args = KasUtil.toQueryString((ArrayList) op.params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret + args;
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().itemId + args+"&appsig="+s);
		KasLog.info(TAG,"createUpDownRequest() ----->");
		return op;
	}

	/**
	 * Unlike the other builders, this one is a POST and signs a separate local list rather than
	 * op.params. That list also carries the method, the token, the URL-encoded comment and
	 * apksource, in the order method, token, appkey, lineid, linetype, comment, reply ids,
	 * apksource. op.params receives only appkey, lineid, linetype, the raw comment, the reply ids
	 * and appsig.
	 */
	public static SNSOperator createReplyCommentRequest2(String lineid, String linetype, String comment, String reply_commentid, String reply_userid)
	{
		KasLog.info(TAG,"createReplyCommentRequest() <-----");
		SNSOperator op = null;
		if(null == lineid || 0 == lineid.length() || null==linetype ||0==linetype.length())
		{
			return op;
		}
		op = new SNSOperator();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		op.setOptType(SNSConstants.OPT_TYPE.DYREPLYCOMMENT);
		op.setMethod("stat.addcomment");
		
		String URLEncoderComment = null;
		params.add(new BasicNameValuePair("method", "stat.addcomment"));
		
		op.setHttpMethod("post");
		SNSManager  sns  = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().itemId);
		op.setToken(sns.getToken());
		
		params.add(new BasicNameValuePair("token",sns.getToken()));
		op.addParam("appkey", "YOUR_APP_KEY");
		params.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
		op.addParam("lineid", lineid);
		params.add(new BasicNameValuePair("lineid",lineid));
		op.addParam("linetype", linetype);
		params.add(new BasicNameValuePair("linetype",linetype));
		if(comment != null)
		{
			// Removes control characters 0x00–0x08, 0x0B, 0x0C and 0x0E–0x1F, keeping tab, LF and
			// CR. It runs before both the sent copy and the signed copy are taken, so the two
			// always match.
			comment = comment.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
			op.addParam("comment", comment);
			try {
				// Only the signed copy is URL-encoded; op.params keeps the raw text. Java
				// guarantees UTF-8 support, so the catch branch does not run in practice.
				URLEncoderComment = URLEncoder.encode(comment, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			params.add(new BasicNameValuePair("comment",URLEncoderComment));
		}
		// The reply ids are added to both lists only when non-empty, so a top-level comment omits
		// them from the request and from the signature alike.
		if(reply_commentid != null && reply_commentid.length() > 0)
		{
			op.addParam("reply_commentid", reply_commentid);
			params.add(new BasicNameValuePair("reply_commentid",reply_commentid));
		}
		if(reply_userid != null && reply_userid.length() > 0)
		{
			op.addParam("reply_userid", reply_userid);
			params.add(new BasicNameValuePair("reply_userid",reply_userid));
		}
		// apksource goes only into the signed list and is never added to op.params.
		String souce = KasUtil.getApkSource(null);
		params.add(new BasicNameValuePair("apksource",souce));
		String args = KasUtil.toQueryString((ArrayList)params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret+args;
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		// the signed arguments carry the session token, so they are not logged
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().itemId);
		KasLog.info(TAG,"createReplyCommentRequest() ----->");
		return op;
	}

	/**
	 * Unlike the detail, vote and reply builders, this one has no empty check on lineid or
	 * linetype and always returns an operator.
	 */
	public static SNSOperator createForwardRequest2(String lineid, String linetype)
	{
		KasLog.info(TAG,"createForwardRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.FORWARD);
		op.setHttpMethod("get");
		SNSManager sns = SNSManager.getInstance();
		op.setUrl(SNSManager.getInstance().itemId);
		op.setMethod("stat.forward");
		op.setToken(sns.getToken());
		
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("lineid", lineid);
		op.addParam("linetype", linetype);
		String args = KasUtil.toQueryString((ArrayList) op.params);
		String secret = "YOUR_APP_SECRET";
		String temp = secret + args;
		String s = MD5Digest.hash(temp);
		op.addParam("appsig", s);
		KasLog.info(TAG,"URL = " + SNSManager.getInstance().itemId + args+"&appsig="+s);
		KasLog.info(TAG,"createForwardRequest() ----->");
		return op;
	}

	/**
	 * Parses a timeline reply with SAX_GetDynamicList. It picks the DB_READY message type from
	 * op.optType, falling back to the plain dynamic-list type. Parse exceptions are only printed,
	 * and control continues to the result-code check, so a reply that never yields a code is
	 * reported as 1001. It always returns true.
	 */
	public static boolean parseResponse5(InputStream is, SNSOperator op)
	{
		KasLog.info(TAG,"parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_GetDynamicList listObj = new SAX_GetDynamicList();
		SAXParser parser = null;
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
		XMLReader xmlreader = null;
		try
		{
			xmlreader = parser.getXMLReader();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		xmlreader.setContentHandler(listObj);
		InputSource source = new InputSource(is);
		try
		{
			xmlreader.parse(source);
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
		// The result code stays null when the handler never reached a result code in the stream.
		String rc = listObj.resultCode;
		KasLog.debug(TAG,"dynamic RC = " + rc);
		IMsg.TYPE type = IMsg.TYPE.TYPE_GETDYNAMICLIST_DB_READY;
		boolean bProfile = false;
		if(null != op.optType)
		{
			if(op.optType == SNSConstants.OPT_TYPE.GETFRIENDDYNAMICLIST)
			{
				type = IMsg.TYPE.TYPE_GETFRIENDDYNAMICLIST_DB_READY;
			}
			else if(op.optType == SNSConstants.OPT_TYPE.GETPUBLICDYNAMICLIST)
			{
				type = IMsg.TYPE.TYPE_GETPUBLICDYNAMICLIST_DB_READY;
			}
			else if(op.optType == SNSConstants.OPT_TYPE.GETPROFILEDYNAMICLIST)
			{
				type = IMsg.TYPE.TYPE_GETPROFILEDYNAMICLIST_DB_READY;
				bProfile = true;
			}
		}
		// Trace: rc "0" saves the item and sends the number of timelines as the second Msg
		// argument with error 0. rc "12" saves nothing and sends KasUtil.parseInt("12") as the
		// third argument. A null rc sends 1001.
		if (rc != null)
		{
			if (rc.compareTo("0") == 0)
			{
				String cacheKey = null;
				String cacheName = null;
				// Empty cacheKey and cacheName values are turned into null before they reach the
				// database layer.
				if(null != op.cacheKey && op.cacheKey.length() > 0)
				{
					cacheKey = op.cacheKey;
				}
				if(null != op.cacheName && op.cacheName.length() > 0)
				{
					cacheName = op.cacheName;
				}
				// The database write finishes before the message is posted, so a receiver that
				// reads the table on the DB_READY message sees the new rows.
				updateDynamicTable(listObj.dynamicItem, cacheKey, cacheName, bProfile);
				MsgManager.getInstance().sendMessage(
						new Msg(type, listObj.dynamicItem.timeLines.size(), 0, null));
			}
			else
			{
				MsgManager.getInstance().sendMessage(
						new Msg(type, 0, KasUtil.parseInt(rc), null));
			}
		}
		else
		{
			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, 1001, null));
		}
		// The handler is released only after its result code and item have been consumed above.
		if(null != listObj)
		{
			listObj.release();
		}
		KasLog.info(TAG,"parseResponse() ----->");
		return true;
	}

	/**
	 * Maps the operation type to its COMPLETE message. Types not listed here, such as the profile,
	 * friend and public lists, post nothing from this method.
	 */
	public static void notifyOperationComplete(int errorCode, SNSOperator op)
	{
		if (op.optType == SNSConstants.OPT_TYPE.GETDYNAMICLIST)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_GETDYNAMICLIST_COMPLETE, 0, errorCode, null));
		}
		else if (op.optType == SNSConstants.OPT_TYPE.DYDETAIL)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_DYDETAIL_COMPLETE, 0, errorCode, null));
		}
		else if (op.optType == SNSConstants.OPT_TYPE.DYREPLYCOMMENT)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE, errorCode, 0, null));
		}
		else if (op.optType == SNSConstants.OPT_TYPE.VOTETIMELINE)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE, 0, errorCode, null));
		}
		else if (op.optType == SNSConstants.OPT_TYPE.FORWARD)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_FORWARD_COMPLETE, 0, errorCode, null));
		}
	}

	/**
	 * Saves the parsed timeline item under the shared lock; a null item is skipped without a
	 * message. bProfile is true only for profile-timeline replies.
	 */
	private static void updateDynamicTable(DynamicItem item, String cacheKey, String cacheName, boolean bProfile)
	{
		KasLog.info(TAG,"updateTable() <-----");
		synchronized (lock)
		{
			DBManager_Dynamic dbm = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
			if (item == null)
			{
			}
			else
			{
				// 动态表
				dbm.saveDynamic(item, cacheKey, cacheName, bProfile);
			}
		}
		KasLog.info(TAG,"updateTable() ----->");
	}

	/**
	 * Comment-list counterpart of updateDynamicTable: it stores a non-null CommentInfo under the
	 * same lock.
	 */
	private static void updateCommentTable(CommentInfo item, String cacheKey, String cacheName)
	{
		KasLog.info(TAG,"updateTable() <-----");
		synchronized (lock)
		{
			DBManager_Dynamic dbm = (DBManager_Dynamic) DBManager_Dynamic.getInstance();
			if (item == null)
			{
			}
			else
			{
				// 动态表
				dbm.saveCommentInfo(item, cacheKey, cacheName);
			}
		}
		KasLog.info(TAG,"updateTable() ----->");
	}
	/**
	 * Same SAX flow as parseResponse5, but for comment-list replies using SAX_GetDyDetail. On
	 * success with a null commentInfo, no message is posted at all; otherwise the comment count is
	 * sent after the database write.
	 */
	public static boolean parseDetailResponse2(InputStream is, SNSOperator op)
	{
		KasLog.info(TAG,"parseDetailResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_GetDyDetail detailObj = new SAX_GetDyDetail();
		SAXParser parser = null;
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
		XMLReader xmlreader = null;
		try
		{
			xmlreader = parser.getXMLReader();
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		xmlreader.setContentHandler(detailObj);
		InputSource source = new InputSource(is);
		try
		{
			xmlreader.parse(source);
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
		String rc = detailObj.resultCode;
		KasLog.debug(TAG,"RC = " + rc);
		if (rc != null)
		{
			if (rc.compareTo("0") == 0)
			{
				CommentInfo detail = detailObj.commentInfo;
				String cacheName = op.cacheName;
				String key = op.cacheKey;
				if(detail != null)
				{
					updateCommentTable(detail, cacheName, key);
					// A null or empty comments list is reported as a count of 0 rather than read
					// for its size.
					if(null == detail.comments || 0 == detail.comments.size())
					{
						MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_DB_READY, 0, 0, null));
					}
					else
					{
						MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_DB_READY, detail.comments.size(), 0, null));
					}
				}
			}
			else
			{
				// A non-zero rc reaches the listener as an error code through KasUtil.parseInt,
				// with a count of 0.
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_DB_READY, 0, KasUtil.parseInt(rc), null));
			}
		}
		else
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_DYDETAIL_DB_READY, 0, 1001, null));
		}
		if(null != detailObj)
		{
			detailObj.release();
		}
		KasLog.info(TAG,"parseDetailResponse() ----->");
		return true;
	}


	/**
	 * Parses a forward reply with DOM and reads the "rc" attribute of the root element. "0" posts
	 * FORWARD_COMPLETE with error 0, and any other value posts its parsed code. SAX or I/O
	 * failures are only logged or ignored, so in those cases no message is posted, yet the method
	 * still returns true.
	 */
	public static boolean parseForwardResponse2(InputStream is)
	{
		KasLog.info(TAG,"parseForwardResponse() <-----");
		DocumentBuilder builder = null;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			builder = factory.newDocumentBuilder();
		}
		catch (ParserConfigurationException e)
		{
		}
		try
		{
			InputSource source = new InputSource(is);
			Document document = builder.parse(source);
			Element forwardObjElement = document.getDocumentElement();
			String rc = forwardObjElement.getAttribute("rc");
			IMsg.TYPE type = IMsg.TYPE.TYPE_FORWARD_COMPLETE;
			if (rc != null)
			{
				if (rc.compareTo("0") == 0)
				{
					KasLog.info(TAG,"SNSManager [parseForwardResponse],succeed!");
					MsgManager.getInstance().sendMessage(
							new Msg(type, 0, 0, null));
				}
				else
				{
					int errorCode = KasUtil.parseInt(rc);
					KasLog.error(TAG,"parseForwardResponse faile. rc = "+ rc);
					MsgManager.getInstance().sendMessage(
							new Msg(type, 0, errorCode, null));
				}
			}
		}
		catch (SAXException e)
		{
			KasLog.info(TAG,e.getMessage());
		}
		catch (IOException e)
		{
		}
		KasLog.info(TAG,"parseForwardResponse() ----->");
		return true;
	}
}
