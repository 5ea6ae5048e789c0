/*
 * Builds a signed GET request for publish info and parses the XML reply into PublishNode entries,
 * each with a type and a count. The result goes to MsgManager as a TYPE_ABPUBLISH_COMPLETE
 * message. createRequest2 reads the app's versionCode and adds the method, token, appkey and
 * version pairs. It then hashes the secret plus the parameter string with MD5 and appends the
 * result as appsig. parseResponse posts the list, or null when the reply lacks rc "0";
 * sendErrorMessage posts the same message type carrying a failure code.
 */
package com.jalvebex.video.sns;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.autoupgrade.UpdateManager;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_ABPublish
{
	private final static String logTag = KasLog.identity("SNS_ABPublish");
	
	public static SNSOperator createRequest2()
	{
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator op = null;
		String appVersion="";
		// appVersion stays "" if getPackageInfo returns null. If the package name is not found, no
		// request is built.
		PackageManager manager = KasConfigManager.application.getPackageManager();  
		try 
		{
			PackageInfo info = manager.getPackageInfo(KasConfigManager.application.getPackageName(), 0);
			if(null != info)
			{
				appVersion = String.valueOf(info.versionCode);
			}
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			// The caller gets null instead of an operator in this case.
			return op;
		} 
		op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.ABPUBLISH);
		
		op.setHttpMethod("get");
		op.setUrl(UpdateManager.serverUrl);
		op.setMethod("common.getpublish");
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("app_version", appVersion);
		
		//签名用的密钥
		String appSecret = "YOUR_APP_SECRET";
		// The signature covers every pair added so far, in order: apksource, method, token, appkey
		// and app_version. appsig itself is appended afterwards, so it is not part of the hash.
		String params = KasUtil.getParamString(op.params);
		// The secret is prefixed to the parameter string before hashing.
		String appsig = MD5Digest.hash(appSecret+params);
		op.addParam("appsig", appsig);
		
		KasLog.info(logTag, "URL = "+op.url);
		KasLog.info(logTag, "createRequest() ----->");
		return op;
	}
		
	public static boolean parseResponse(InputStream is)
	{
		boolean result = false;
		
		if(null == is)
		{
			return result;
		}		
		
		// Stays null unless the response element has rc "0"; a null list is what makes the message
		// report failure.
		ArrayList<PublishNode> pThisList = null;
		try 
		{	
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is, "UTF-8");
			int eventType = parser.getEventType();
			String tagName;
			PublishNode pNode = null;
			String rc = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if ("response".equals(tagName))
						{
							// The rc attribute is read with no namespace; any value other than "0"
							// leaves the list null.
							rc = parser.getAttributeValue(null, "rc");
							KasLog.debug(logTag, "RC = "+rc);
							if ("0".equals(rc))
							{
								pThisList = new ArrayList<PublishNode>();
							}
						}
						else if(tagName.equals("publish"))
							pNode = new PublishNode();
						else if (tagName.equals("publishtype"))
							pNode.publishType = parser.nextText();
						else if (tagName.equals("currentcount"))
							pNode.currentCount = parser.nextText();
						// nextText has already moved the parser to the element's end tag, so the
						// next() below continues after that element.
						break;
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						// Each closing publish tag adds one entry, so entries keep the reply's
						// document order.
						if (tagName.equals("publish"))
							pThisList.add(pNode);
						break;
				}
				eventType = parser.next();
			}
		}
		catch (IOException e)
		{
			// An I/O error ends reading, but whatever list was built so far is still sent below.
			e.printStackTrace();
		}
		catch (XmlPullParserException e)
		{
			//解析失败时按已解析的结果处理
		}
		
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_ABPUBLISH_COMPLETE;
		if(pThisList != null)
		{
			// On success the list travels as the message object, with both int arguments 0.
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, 0, pThisList));
			
			result = true;
		}
		else
		{
			// A null object tells the receiver that the reply had no rc "0" or could not be read.
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, 0, null));
		}
		return result;
	}
	
	public static void sendErrorMessage(SNSOperator op, int rc)
	{
		// Only ABPUBLISH operators produce a message; rc goes in the second int slot.
		if (op.optType == SNSConstants.OPT_TYPE.ABPUBLISH)
		{
			IMsg.TYPE msgtype = IMsg.TYPE.TYPE_ABPUBLISH_COMPLETE;
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, rc, null));
		}
	}
	
	public static class PublishNode
	{
	    public String publishType;		//广播类型
	    /**
	     * Both values stay as raw text; the count is not parsed into a number.
	     */
	    public String currentCount;		//广播个数
	}
}
