/*
 * Builds a signed POST request for the "video.getpayplayurl" method and turns its XML reply into
 * one TYPE_GETPAYURL message posted through MsgManager. createRequest5 fills an SNSOperator, signs
 * the parameters and stores the item id in msgToken. parseResponse6 reads the reply with a
 * SAX_PAYURL handler and maps the response code and URLs to a message code and payload.
 * notifyComplete posts the same message type with a caller-supplied code, and each message carries
 * the operator's msgToken.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.VideoBoxApp;
import com.jalvebex.video.interfaces.IMsg;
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

public class SNS_GetPayURL
{
	private final static String logTag = KasLog.identity("SNS_GetPayURL");
	//========================================================================================================================
	// method:create request
	//========================================================================================================================
	public static SNSOperator createRequest5(String itemid)
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator operator 	= new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETPAYURL);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.getpayplayurl");
		operator.setToken(SNSManager.getInstance().getToken());		
		operator.addParam("itemid",itemid);
		operator.addParam("imei",VideoBoxApp.IMEI);
		operator.addParam("model",VideoBoxApp.MODEL);
		operator.addParam("appkey","YOUR_APP_KEY");
		// appsig: MD5 of the app secret followed by the encoded parameters
		String strEncoded = KasUtil.encodeParams(operator.params);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET"+strEncoded);
		operator.addParam("appsig",appsig);
		// The item id is echoed as an int in every message this class sends, so a receiver can
		// match a reply to the item it asked about.
		operator.msgToken = KasUtil.toInt(itemid);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + strEncoded + "&appsig="+appsig);	
		KasLog.info(logTag, "createRequest() ----->");		
		return operator;
	}
	//========================================================================================================================
  // method:parseSNS_GetPayURL
  //========================================================================================================================
	public static boolean parseResponse6(InputStream resoinse, SNSOperator operator)
  {
		KasLog.debug(logTag,"parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		SAX_PAYURL handler = new SAX_PAYURL();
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
        } catch (SAXException e1) {  
            e1.printStackTrace();  
        }  		
        xmlReader.setContentHandler(handler);
        // do not resolve external entities
        try {
            // External general and parameter entities are turned off before parsing, so the reader
            // does not fetch anything the reply document references.
            xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        InputSource is = new InputSource(resoinse);  
        try {  
            xmlReader.parse(is);  
        } catch (IOException e) {  
            e.printStackTrace();  
        } catch (SAXException e) {  
            e.printStackTrace();  
        } catch (Exception e){
        }
        // Parse exceptions are only printed, so the code is read from whatever the handler
        // collected before the failure.
        String strRC = handler.result.responseCode;
        KasLog.debug(logTag, "RC = " + strRC);
        IMsg.TYPE nMsgType = IMsg.TYPE.TYPE_GETPAYURL;
        if (null!=strRC){
        	// Example: rc "0" with a non-empty playUri sends code 0 with handler.result; rc "4328"
        	// with a non-empty payUrl sends 4328 with the result; either code with an empty or
        	// null URL sends 1001 with no payload.
        	if (strRC.compareTo("0")==0){
        		KasLog.info(logTag, "SNSManager [parseSNS_GetPayURL],videouri = " + handler.result.playUri);
        		if (null!=handler.result.playUri&&!handler.result.playUri.equals("")){
        			MsgManager.getInstance().sendMessage(new Msg(nMsgType, KasUtil.toInt("0"), operator.msgToken, handler.result));
        		}else{
        			MsgManager.getInstance().sendMessage(new Msg(nMsgType, 1001, operator.msgToken, null));
        		}
        	}else if(strRC.compareTo("4328")==0){
        		KasLog.info(logTag, "SNSManager [parseSNS_GetPayURL],payuri = " + handler.result.payUrl);
        		if (null!=handler.result.payUrl&&!handler.result.payUrl.equals("")){
        			MsgManager.getInstance().sendMessage(new Msg(nMsgType, KasUtil.toInt("4328"), operator.msgToken, handler.result));
        		}else{
        			MsgManager.getInstance().sendMessage(new Msg(nMsgType, 1001, operator.msgToken, null));
        		}
        	}else{
        		// Any other code is passed on as its int value with no payload.
        		MsgManager.getInstance().sendMessage(new Msg(nMsgType, KasUtil.toInt(strRC), operator.msgToken, null));
        	}
        }else{
       		// A reply with no response code is reported as 1001.
       		MsgManager.getInstance().sendMessage(new Msg(nMsgType, 1001, operator.msgToken, null));
        }		
		if (null != handler){
			handler.clear();
		}
		// The result is true on every path, so callers learn the outcome only from the posted
		// message.
		return true;
  }
	/**
	 * Posts a TYPE_GETPAYURL message with the given code and no payload, tagged with the
	 * operator's item token.
	 */
	public static void notifyComplete(SNSOperator operator,int rc)
	{
		Msg pMsg = new Msg(IMsg.TYPE.TYPE_GETPAYURL, rc, operator.msgToken, null);
		MsgManager.getInstance().sendMessage(pMsg);    
	}
}
