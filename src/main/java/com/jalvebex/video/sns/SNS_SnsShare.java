/*
 * Builds the POST request that shares an item to a social network, and turns the server's XML
 * reply into completion messages and task results. The request keeps two parameter sets: the
 * operator's params, which are sent, and a local name-value list, which is only signed. Replies
 * are parsed with DOCTYPE declarations refused. The root element's rc attribute decides the
 * outcome, and that outcome is posted through MsgManager and also reported to any ITask held in
 * operator.userData.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.ITask;
import com.jalvebex.video.interfaces.ITaskCallback;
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

import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 分享
 */

public class SNS_SnsShare {

	// 分享
	private final static String shareLogTag = KasLog.identity("SNS_SnsShare");

	/**
	 * 创建分享请求。
	 * itemtype为100时，itemkey作为itemid；
	 * itemtype为200时，itemkey作为channelId，channelid作为itemid；
	 * itemtype为其他值时，itemkey作为albumid，channelid作为itemid。
	 * 
	 * @return SNSOperator
	 */
	public static SNSOperator createShareRequest(String itemkey, String channelid, String itemtype, int snsid, String accesstoken, String openid,
			String content, int userID, String shortUrl) {
		// The request URL is taken from SNSManager's uid field. The method name and token go into
		// the signed list without being added to params.
		KasLog.info(shareLogTag, "createRequest() <-----");
		SNSOperator api = new SNSOperator();
		List<BasicNameValuePair> nv = new ArrayList<BasicNameValuePair>();
		String itemid = null;
		api.setOptType(SNSConstants.OPT_TYPE.SNSSHARE);
		api.setHttpMethod("post");
		api.setUrl(SNSManager.getInstance().uid);// 设置请求的url
		api.setMethod("social.snsshare");
		nv.add(new BasicNameValuePair("method", "social.snsshare"));
		api.setToken(SNSManager.getInstance().getToken());
		nv.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));
		// Only the exact strings 100 and 200 take the special branches; any other itemtype,
		// including null, falls through to the albumid mapping.
		if (itemtype != null && (itemtype.equals("100") || itemtype.equals("200"))) {
			if (itemtype.equals("100")) {
				itemid = itemkey;
				if (itemid != null) {
					api.addParam("itemid", itemid);
					nv.add(new BasicNameValuePair("itemid", itemid));
				}
			} else {
				if (itemkey != null) {
					api.addParam("channelId", itemkey);
					nv.add(new BasicNameValuePair("channelId", itemkey));
				}
				if (channelid != null) {
					api.addParam("itemid", channelid);
					nv.add(new BasicNameValuePair("itemid", channelid));
				}
			}
		} else {
			if (itemkey != null) {
				api.addParam("albumid", itemkey);
				nv.add(new BasicNameValuePair("albumid", itemkey));
			}
			if (channelid != null) {
				api.addParam("itemid", channelid);
				nv.add(new BasicNameValuePair("itemid", channelid));
			}
		}
		// itemtype is sent whenever it is non-null, whichever branch mapped the ids above.
		if (itemtype != null) {
			api.addParam("itemtype", itemtype);
			nv.add(new BasicNameValuePair("itemtype", itemtype));
		}
		// Non-positive snsid and userID are treated as absent, and userID is sent under the name
		// flag.
		if (snsid > 0) {
			api.addParam("sourceId", String.valueOf(snsid));
			nv.add(new BasicNameValuePair("sourceId", String.valueOf(snsid)));
		}
		if (userID > 0){
			api.addParam("flag", String.valueOf(userID));
			nv.add(new BasicNameValuePair("flag", String.valueOf(userID)));
		}
		// Content that is blank after trimming is left out. The sent value is the raw text, but
		// the signed list holds its URL-encoded form; e.g. content a b is sent as a b and signed
		// as a+b.
		if (content != null && content.trim().length() > 0) {
			api.addParam("content", content);
			String s = null;
			try {
				s = URLEncoder.encode(content, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// Every Java platform supports UTF-8, so this branch is not expected; if it were
				// hit, the signed list would get a null content value.
				s = null;
			}
			nv.add(new BasicNameValuePair("content", s));
		}

		if (accesstoken != null) {
			api.addParam("accessToken", accesstoken);
			nv.add(new BasicNameValuePair("accessToken", accesstoken));
		}
		if (openid != null) {
			api.addParam("openid", openid);
			nv.add(new BasicNameValuePair("openid", openid));
		}
		if (shortUrl != null && shortUrl.length() > 0) {
			api.addParam("weburl", shortUrl);
			nv.add(new BasicNameValuePair("weburl", shortUrl));
		}
		api.addParam("appkey", "YOUR_APP_KEY");
		nv.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));
		// apksource is part of the signature but is never added to params.
		nv.add(new BasicNameValuePair("apksource", KasUtil.getApkSource(null)));
		// The signature covers the local list in the order it was built, not the operator's
		// params, and appsig is added only to params.
		String spara = KasUtil.buildParamString(nv);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET" + spara);
		api.addParam("appsig", appsig);
		KasLog.info(shareLogTag, "URL = " + SNSManager.getInstance().uid);
		KasLog.info(shareLogTag, "createRequest() ----->");
		return api;
	}

	/**
	 * Returns true on each handled path. The outcome code goes in the message's second argument,
	 * with requestId as the payload, and the same code goes to taskDone. That code is the numeric
	 * rc attribute when present, and otherwise 1001, which is also used for parse and read
	 * failures.
	 */
	public static boolean parseShareResponse(InputStream ins, SNSOperator operator) {
		KasLog.debug(shareLogTag, "parseResponse() <-----");
		DocumentBuilderFactory dbf = null;
		DocumentBuilder db = null;
		Document doc = null;
		int requestId = operator.requestId;
		try {
			dbf = DocumentBuilderFactory.newInstance();
			// 禁用DTD，避免解析外部实体
			try {
				// Refusing any DOCTYPE stops external entity resolution; parsers without this
				// feature fall back to not expanding entity references.
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				dbf.setExpandEntityReferences(false);
			}
			db = dbf.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}

		IMsg.TYPE cmd = IMsg.TYPE.TYPE_SNSSHARE_COMPLETE;
		// The same parser also handles delete-share replies, which only changes the message type.
		if (operator.optType == SNSConstants.OPT_TYPE.DELSHARE) {
			cmd = IMsg.TYPE.TYPE_DELSHARE_COMPLETE;
		}
		try {
			doc = db.parse(new InputSource(ins));
			Element rootElement = doc.getDocumentElement();
			String rc = rootElement.getAttribute("rc");
			KasLog.info(shareLogTag, "RC = " + rc);
			// getAttribute yields an empty string for a missing attribute, so a reply without rc
			// is reported as 1001.
			if (rc != null && rc.length() > 0) {
				int rt = KasUtil.stringToInt(rc);
				Msg msg = new Msg(cmd, rt, 0, requestId);
				MsgManager.getInstance().sendMessage(msg);
				taskDone(operator, rt);
			} else {
				Msg msg = new Msg(cmd, 1001, 0, requestId);
				MsgManager.getInstance().sendMessage(msg);
				taskDone(operator, 1001);
			}
		} catch (SAXException se) {
			Msg msg = new Msg(cmd, 1001, 0, requestId);
			MsgManager.getInstance().sendMessage(msg);
			taskDone(operator, 1001);
			KasLog.info(shareLogTag, se.getMessage());
			return true;
		} catch (IOException ioe) {
			Msg msg = new Msg(cmd, 1001, 0, requestId);
			MsgManager.getInstance().sendMessage(msg);
			taskDone(operator, 1001);
			return true;
		}
		KasLog.debug(shareLogTag, "parseResponse() ----->");
		return true;
	}

	/** A share task that sent this request (SNSManager.syncVideo) ends with the server's answer. */
	static void taskDone(SNSOperator operator, int rc) {
		// Only an ITask in userData is notified. An rc of 0 completes it with the arguments 100
		// and 0, and any other rc fails it with that rc.
		if (operator.userData instanceof ITask) {
			ITask task = (ITask) operator.userData;
			if (rc == 0)
				task.handleResult(ITaskCallback.TASKRESULT.COMPLETE, 100, 0);
			else
				task.handleResult(ITaskCallback.TASKRESULT.FAIL, 0, rc);
		}
	}

	// 发送完成信息
	public static void postShareComplete(int rc, SNSOperator operator) {
		// An rc of 0 reaches the task as 1001. For example, postShareComplete(0, op) fails the
		// task with 1001 while the message still carries 0; any other rc is passed through
		// unchanged. The message is sent only for SNSSHARE and DELSHARE.
		taskDone(operator, rc == 0 ? 1001 : rc);
		if (operator.optType == SNSConstants.OPT_TYPE.SNSSHARE) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_SNSSHARE_COMPLETE, rc, 0, null);
			MsgManager.getInstance().sendMessage(msg);
		} else if (operator.optType == SNSConstants.OPT_TYPE.DELSHARE) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_DELSHARE_COMPLETE, rc, 0, null);
			MsgManager.getInstance().sendMessage(msg);
		}
	}
}
