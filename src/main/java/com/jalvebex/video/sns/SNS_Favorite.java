/*
 * Builds the signed requests that add or delete a favourite and that check whether an item is one,
 * then turns the replies into completion messages. Each request is signed like the others: the
 * secret plus the parameter string is MD5-hashed and added last as appsig. The add and delete
 * reply is XML, and only the rc attribute of its root element is read. The check reply is JSON
 * with an rc and an optional totalcount.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SNS_Favorite
{
	private static final String LOG_TAG = KasLog.identity("SNS_Favorite");
	
	/**
	 * isAdd picks both the operation type and the method name. itemid must not be null, since
	 * startsWith is called on it.
	 */
	public static SNSOperator createFavoriteRequest(String itemid, String itemtype, String userctid, boolean isAdd) {
		KasLog.info(LOG_TAG, "createRequest() <-----");
		SNSOperator operator = new SNSOperator();
		
		if (isAdd) {
			operator.setOptType(SNSConstants.OPT_TYPE.ADDFAVORITE);
			operator.setMethod("video.addfavorite");
		} else {
			operator.setOptType(SNSConstants.OPT_TYPE.DELFAVORITE);
			operator.setMethod("video.delfavorite");
		}
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setToken(SNSManager.getInstance().getToken());
		
		operator.addParam("appkey", "YOUR_APP_KEY");
		if (itemtype != null && itemtype.length() > 0) {
			operator.addParam("itemtype", itemtype);
		}
		
		// An id that starts with "{" is taken as a list and sent as itemidList, and any other
		// value goes as itemid.
		if (itemid.startsWith("{")) {
			operator.addParam("itemidList", itemid);
		} else {
			operator.addParam("itemid", itemid);
		}
		
		if (userctid != null) {
			// Adding wraps the id in braces under userctids, so "12" becomes "{12}", while
			// deleting sends it plain as userctid; a null id sends neither.
			if (isAdd) {
				operator.addParam("userctids", "{" + userctid + "}");
			} else {
				operator.addParam("userctid", userctid);
			}
		}
		
		String sig = KasUtil.buildParamString(operator.params);
		String postSig = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", postSig);
		
		KasLog.info(LOG_TAG, "URL = " + SNSManager.getInstance().uid + sig + "&appsig=" + postSig);
		KasLog.info(LOG_TAG, "createRequest() ----->");
		return operator;
	}
	
	public static SNSOperator createIsFavoriteRequest(String itemid, String userid, String itemType) {
		KasLog.info(LOG_TAG, "isFavorite() <-----");
		SNSOperator operator = new SNSOperator();
		
		operator.setOptType(SNSConstants.OPT_TYPE.ISFAVORITE);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyword+"video5api/isfavorite.htm" + "?");
		operator.setToken(SNSManager.getInstance().getToken());
		
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("itemid", itemid);
		operator.addParam("userid", userid);
		operator.addParam("itemtype", itemType);
		
		String sig = KasUtil.buildParamString(operator.params);
		String postSig = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", postSig);
		
		KasLog.info(LOG_TAG, "URL = " + operator.url + sig + "&appsig=" + postSig);
		KasLog.info(LOG_TAG, "isFavorite() ----->");
		return operator;
	}
	
	/**
	 * Always returns true. A message is sent only when the document parses; rc "0" sends arg1 0,
	 * and any other rc sends its parsed value in arg1. Parse or IO errors send nothing.
	 */
	public static boolean parseFavoriteResponse(InputStream is,boolean isAdd) {
		DocumentBuilder docBuilder = null;
		KasLog.info(LOG_TAG,"parseResponse() <-----");
		
		DocumentBuilderFactory db = DocumentBuilderFactory.newInstance();
		try {
			// no DOCTYPE is needed for the response, so it is refused where the parser supports it
			db.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		db.setExpandEntityReferences(false);
		try {
			docBuilder = db.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
		}
		try {
			// <response rc="0"/>
			String rc = docBuilder.parse(new InputSource(is)).getDocumentElement().getAttribute("rc");
			
			IMsg.TYPE type = IMsg.TYPE.TYPE_DEL_FAVORITE_COMPLETE;
			if (isAdd)
				type = IMsg.TYPE.TYPE_ADD_FAVORITE_COMPLETE;
			
			if (rc != null) {
				if (rc.compareTo("0") == 0) {
					KasLog.info(LOG_TAG, "SNSManager [parseResponse],succeed!");
					MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, null));
				} else {
					int r = KasUtil.parseInt(rc);
					KasLog.error(LOG_TAG, "parseResponse faile. rc = "+rc);
					MsgManager.getInstance().sendMessage(new Msg(type, r, 0, null));
				}
			}
		} catch (SAXException e) {
			KasLog.info(LOG_TAG,e.getMessage());
		} catch (IOException e) {
		}
		KasLog.info(LOG_TAG,"parseResponse() ----->");
		return true;
	}
	
	/**
	 * Always returns true. A nonzero rc goes in the second int, and success carries a Boolean that
	 * is true only when totalcount is above 0, so a missing totalcount means false. Any exception
	 * sends 1001.
	 */
	public static boolean parseIsFavoriteResponse(InputStream is, SNSOperator oper) {
		KasLog.debug(LOG_TAG, "parseIsFavorite");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_ISFAVORITE_COMPLETE;
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			
			String json = sb.toString();
			if (json != null) {
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info(LOG_TAG, "json = " + json);
			
			JSONObject jObject = new JSONObject(json);
			int rc = jObject.getInt("rc");
			KasLog.info(LOG_TAG, "rc = " + rc);
			if (rc != 0) {
				MsgManager.getInstance().sendMessage(new Msg(msgType, 0, rc, null));
				return true;
			}
			
			boolean isFavorite = false;
			if (jObject.has("totalcount")) {
				isFavorite = jObject.getInt("totalcount") > 0 ? true : false;
			}
			KasLog.info(LOG_TAG, "parser sucess");
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, Boolean.valueOf(isFavorite)));
			
		} catch (Exception ex) {
			KasLog.error(LOG_TAG, "error " + ex.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 1001, null));
		}
		
		return true;
	}
	
}
