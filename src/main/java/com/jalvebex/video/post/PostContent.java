/*
 * Fetches the ad post list: getAdList builds a signed query, sends an HTTP GET, and on status 200
 * passes the body to parseAdList. parseAdList runs SAX_POST over it and returns the handler's
 * items only when the response code is "0" and items exist; every other path returns null.
 * reportPostClick sends click feedback for a PostNode through SNSManager.
 */
package com.jalvebex.video.post;


import com.jalvebex.video.sns.MD5Digest;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class PostContent
{
	/**
	 * Parse errors are only printed or swallowed, so a partly parsed document still reaches the
	 * response-code check below.
	 */
	private static ArrayList<Object> parseAdList(InputStream is){
		ArrayList<Object> items = null;
		// get a SAXParser from the SAXPArserFactory 
		SAXParserFactory spf = SAXParserFactory.newInstance(); 
		SAX_POST handler=new SAX_POST();
		// get the XMLReader of the SAXParser we created 
		try{
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the server's XML
			try{
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}catch (SAXException fe){
				// parser does not support these features
			}
			// set the ContentHandler of the XMLReader
			xr.setContentHandler(handler);	
			// get our data through the content handler
			xr.parse(new InputSource(is)); 
		}catch (ParserConfigurationException e){
			e.printStackTrace();
		}catch (SAXException se){
			se.printStackTrace();
		}catch (Exception ee)  {
		}
		String responseCode = handler.responseCode;
		KasLog.debug("PostContent","RC = " + responseCode);
		// For example, rc "0" with two items returns those two; rc "1", or a document with no
		// response element, returns null.
		if (responseCode != null && responseCode.equals("0"))
		{
			if ((handler.items != null) && (handler.items.size() != 0))
				items = handler.items;
		}
		else
		{
			handler.reset();
		}
		return items;
	}
	public static ArrayList<Object> getAdList(String ctid,String subctid){
		InputStream inputStream = null;
		String uid=SNSManager.getInstance().uid;
		// The uid is also the prefix of the request URL, so without it no request is made.
		if(uid==null){//not parse xml
			return null;
		}
		String params;
		KasLog.debug("PostContent"," getAdList ctid="+ctid);
		List<BasicNameValuePair> valuePairs = new ArrayList<BasicNameValuePair>();
		valuePairs.add(new BasicNameValuePair("method","video.getpost"));
		valuePairs.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
		valuePairs.add(new BasicNameValuePair("token",SNSManager.getInstance().getToken()));
		// A null or empty ctid or subctid is left out of both the query and the signature.
		if (ctid != null && !ctid.equals(""))
			valuePairs.add(new BasicNameValuePair("ctid",ctid));
		if (subctid != null && !subctid.equals(""))
			valuePairs.add(new BasicNameValuePair("subctid",subctid));
		valuePairs.add(new BasicNameValuePair("apksource",KasUtil.getApkSource(null)));
		//产生参数签名
		String paramString = KasUtil.buildParamString(valuePairs);
		// The signature covers every parameter added so far; appsig is added after hashing, so it
		// is not part of its own input.
		String sig = MD5Digest.hash("YOUR_APP_SECRET"+paramString);
		valuePairs.add(new BasicNameValuePair("appsig",sig));
		KasLog.info("PostContent", "URL = " + SNSManager.getInstance().uid);
		
		params = URLEncodedUtils.format(valuePairs,"UTF-8");
		// The URL is the uid followed directly by the URL-encoded query.
		HttpGet httpRequest = new HttpGet(uid+params);
		HttpClient httpClient = new DefaultHttpClient();
		try{
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// 若狀態碼為200 ok
			if (httpResponse.getStatusLine().getStatusCode() == 200){
				inputStream = httpResponse.getEntity().getContent();
			}
		}catch (ClientProtocolException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}				
		try{
			if(inputStream!=null){
				return parseAdList(inputStream);
			}
		}finally{
			if(inputStream!=null){
				try{
					inputStream.close();
				}catch (IOException e){
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	public static void reportPostClick(PostNode itemNode,int iPostClickType){
		// The click type is shifted up by one, e.g. type 0 is sent as 1; the other arguments are
		// fixed.
		SNSManager.getInstance().sendDetailedFeedback(itemNode.postId, (iPostClickType+1), null, "5", "0", null, null, null, null, null);
	}
}
