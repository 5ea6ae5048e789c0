/*
 * Builds signed requests for adding, editing and deleting a user's category on the SNS server,
 * parses the XML replies, and reports each outcome through MsgManager. The create methods fill an
 * SNSOperator for another component to send. editBackground2 sends its own multipart upload and
 * hands the reply to parseEditResponse. Each request is signed with an MD5 digest over the app
 * secret and its parameters, so any parameter added after the signature is computed is not covered
 * by it. Each parser posts its message whatever the reply held, passing the rc attribute of the
 * response element through KasUtil.parseInt.
 */
package com.jalvebex.video.sns;


import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_UserCategory {
	private static final String TAG=KasLog.makeTag(SNS_UserCategory.class.getSimpleName());

	/**
	 * Returns a new operator for the add call, built from two parameter sets side by side. The
	 * operator receives raw values. oListParam holds the same pairs with title and description
	 * URL-encoded, and also carries method, token and apksource as plain pairs. Only oListParam
	 * feeds the signature. A null or empty title or description is left out of both sets.
	 */
	public static SNSOperator createAddRequest2(String strTitle,String strDesc){
		KasLog.debug(TAG, "createAddRequest() <-----");
		SNSOperator oSNSOperator=new SNSOperator();
		List<BasicNameValuePair> oListParam=new ArrayList<BasicNameValuePair>();
		oSNSOperator.setOptType(SNSConstants.OPT_TYPE.ADDUSERCATEGORY);
		oSNSOperator.setHttpMethod("post");
		oSNSOperator.setUrl(SNSManager.getInstance().url);
		oSNSOperator.setMethod("video.addusercategory");
		oListParam.add(new BasicNameValuePair("method","video.addusercategory"));
		oSNSOperator.setToken(SNSManager.getInstance().getToken());
		oListParam.add(new BasicNameValuePair("token",SNSManager.getInstance().getToken()));
		oSNSOperator.addParam("appkey","YOUR_APP_KEY");
		oListParam.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
		oSNSOperator.addParam("type","1");
		oListParam.add(new BasicNameValuePair("type","1"));
		if(null!=strTitle && 0!=strTitle.length()){
			oSNSOperator.addParam("cttitle",strTitle);
			String strTemp=null;
			try {
				// UTF-8 is always supported by Java, so this catch is not expected to run.
				strTemp=URLEncoder.encode(strTitle,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oListParam.add(new BasicNameValuePair("cttitle",strTemp));
		}
		if(null!=strDesc && 0!=strDesc.length()){
			oSNSOperator.addParam("ctdesc",strDesc);
			String strTemp=null;
			try {
				strTemp=URLEncoder.encode(strDesc,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oListParam.add(new BasicNameValuePair("ctdesc",strTemp));
		}
		oListParam.add(new BasicNameValuePair("apksource",KasUtil.getApkSource(null)));
		String strURL=KasUtil.buildQuery(oListParam);
		// The signature is the MD5 hash of the secret followed by the query string that
		// KasUtil.buildQuery makes from oListParam. appsig itself is added afterwards and is not
		// part of what it signs.
		String strSign=MD5Digest.hash("YOUR_APP_SECRET"+strURL);
		oSNSOperator.addParam("appsig",strSign);
		KasLog.debug(TAG,"URL = "+SNSManager.getInstance().url);
		KasLog.debug(TAG,"createAddRequest() ----->");
		return oSNSOperator;
	}
	/**  
	 * Description: 解析添加分组的返回内容
	 * @param inputStream
	 */
	public static boolean parseAddResponse(InputStream inputStream){
		// Returns false only for a null stream. Otherwise it always posts
		// TYPE_ADDUSERCATEGORY_COMPLETE and returns true, even when parsing fails, so callers must
		// read the rc in the message rather than the return value.
		if(null==inputStream)
			return false;
		XmlPullParserFactory factory = null;
		XmlPullParser parser=null;
		int eventCode=0;
		String strRc=null;
		// Holds the category being filled. A new one is made at each category start tag, so with
		// several category elements only the last is reported. Fields seen before any category tag
		// are dropped because this is still null.
		Category tempCGInfo=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			eventCode = parser.getEventType();
			String name=null;
			String strTemp=null;
			// Reads pulled events until the document ends. A parse error mid-stream is caught
			// inside the loop and stops it, keeping whatever was already read.
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				try{
					name = parser.getName();
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						if("response".equals(name)){
							// The rc attribute holds the result code. If it is missing, strRc
							// stays null and is passed to KasUtil.parseInt as null.
							strRc=parser.getAttributeValue(null,"rc");
							KasLog.info(TAG, "RC = "+strRc);
						}else if("category".equals(name)){
							tempCGInfo=new Category();
						}else if("userctid".equals(name)){
							// nextText() moves the parser to the matching end tag, so the next()
							// below skips past it. The userctid text is stored in the image and tag id fields.
							strTemp=parser.nextText();
							if(null!=tempCGInfo && null!=strTemp)
								tempCGInfo.image = tempCGInfo.tagId = strTemp;
						}else if("cttitle".equals(name)){
							strTemp=parser.nextText();
							if(null!=tempCGInfo && null!=strTemp)
								tempCGInfo.setTitle(strTemp);
						}else if("ctdesc".equals(name)){
							strTemp=parser.nextText();
							if(null!=tempCGInfo && null!=strTemp)
								tempCGInfo.setDescription(strTemp);
						}else if("msg".equals(name)){
							strTemp=parser.nextText();
							KasLog.error(TAG, "parse error, msg = "+strTemp);
						}else if("cttype".equals(name)){
							// The cttype text is stored in the count and type fields.
							strTemp=parser.nextText();
							if(null!=tempCGInfo && null!=strTemp)
								tempCGInfo.count=tempCGInfo.ctType=strTemp;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventCode = parser.next();
				}catch(XmlPullParserException e){
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// parser setup failed; report what was read so far
		} catch (IOException e) {
			e.printStackTrace();
		}
		IMsg.TYPE type=IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE;
		// A category whose cttype was missing or empty gets count "8" before it is posted. ctType
		// itself is left unchanged.
		if(null!=tempCGInfo && (null==tempCGInfo.count || tempCGInfo.count.equals("")) ){
			tempCGInfo.count="8";
		}
		// The message carries the type, 0, the parsed rc and the category, which is null when no
		// category element was seen.
		MsgManager.getInstance().sendMessage(new Msg(type,0,KasUtil.parseInt(strRc),tempCGInfo));
		return true;
	}

	/**
	 * Like the add request but needs a category id: a null or empty strUserCGID returns null with
	 * no operator built. userctid joins both the operator params and the signed list. Title and
	 * description are again sent raw but signed URL-encoded.
	 */
	public static SNSOperator createEditRequest2(String strUserCGID,String strTitle,String strDesc){
		SNSOperator oSNSOperator=null;
		if(null==strUserCGID || 0==strUserCGID.length())
			return oSNSOperator;
		KasLog.debug(TAG, "createEditRequest() <-----");
		oSNSOperator=new SNSOperator();
		List<BasicNameValuePair> oListParam=new ArrayList<BasicNameValuePair>();
		oSNSOperator.setOptType(SNSConstants.OPT_TYPE.EDITUSERCATEGORY);
		oSNSOperator.setHttpMethod("post");
		oSNSOperator.setUrl(SNSManager.getInstance().url);
		oSNSOperator.setMethod("video.editusercategory");
		oListParam.add(new BasicNameValuePair("method","video.editusercategory"));
		oSNSOperator.addParam("type","1");
		oListParam.add(new BasicNameValuePair("type","1"));
		oSNSOperator.setToken(SNSManager.getInstance().getToken());
		oListParam.add(new BasicNameValuePair("token",SNSManager.getInstance().getToken()));
		oSNSOperator.addParam("appkey","YOUR_APP_KEY");
		oListParam.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
		oSNSOperator.addParam("userctid",strUserCGID);
		oListParam.add(new BasicNameValuePair("userctid",strUserCGID));
		if(null!=strTitle && 0!=strTitle.length()){
			oSNSOperator.addParam("cttitle",strTitle);
			String strTemp=null;
			try {
				strTemp=URLEncoder.encode(strTitle,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oListParam.add(new BasicNameValuePair("cttitle",strTemp));
		}
		if(null!=strDesc && 0!=strDesc.length()){
			oSNSOperator.addParam("ctdesc",strDesc);
			String strTemp=null;
			try {
				strTemp=URLEncoder.encode(strDesc,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			oListParam.add(new BasicNameValuePair("ctdesc",strTemp));
		}
		oListParam.add(new BasicNameValuePair("apksource",KasUtil.getApkSource(null)));
		String strURL=KasUtil.buildQuery(oListParam);
		String strSign=MD5Digest.hash("YOUR_APP_SECRET"+strURL);
		oSNSOperator.addParam("appsig",strSign);
		KasLog.debug(TAG,"URL = "+SNSManager.getInstance().url);
		KasLog.debug(TAG,"createEditRequest() ----->");
		return oSNSOperator;
	}
	/**  
	 * Description: 解析编辑分组的返回内容
	 * @param inputStream
	 */
	public static boolean parseEditResponse(InputStream inputStream,boolean bNeedMsg){
		// Same loop as parseAddResponse, but it keeps only rc and logs msg text. bNeedMsg is
		// passed as the message payload for the receiver to read.
		if(null==inputStream)
			return false;
		XmlPullParserFactory factory = null;
		XmlPullParser parser=null;
		int eventCode=0;
		String strRc=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			eventCode = parser.getEventType();
			String name=null;
			String strTemp=null;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				try{
					name = parser.getName();
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						if("response".equals(name)){
							strRc=parser.getAttributeValue(null,"rc");
							KasLog.info(TAG, "RC = "+strRc);
						}else if("msg".equals(name)){
							strTemp=parser.nextText();
							KasLog.error(TAG, "parse error, msg = "+strTemp);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventCode = parser.next();
				}catch(XmlPullParserException e){
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// parser setup failed; report what was read so far
		} catch (IOException e) {
			e.printStackTrace();
		}
		IMsg.TYPE type=IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE;
		MsgManager.getInstance().sendMessage(new Msg(type,0,KasUtil.parseInt(strRc),bNeedMsg));
		return true;
	}
	/** The favorites folder's background image, as the folder page uploads it (editBackground2). */
	public static void uploadCategoryImage(String strCGID, String strImgPath){
		// Delegates directly; all checks and the upload happen in editBackground2.
		editBackground2(strCGID, strImgPath);
	}

	/**
	 * Uploads an image file for the category as a multipart POST of video.editusercategory and
	 * reports the result as an edit-complete message. A null or empty id or path, a missing file,
	 * or a directory path returns without posting a message. Other failures inside the request
	 * block post code 1001.
	 */
	public static void editBackground2(String strCGID,String strImgPath){
		KasLog.info(TAG,"editBackground() <-----");
		if(null!=strCGID && 0!=strCGID.length() && null!=strImgPath && 0!=strImgPath.length() ){
			File tempFile=new File(strImgPath);
			if(!tempFile.exists() || tempFile.isDirectory()){
				KasLog.error(TAG, "file not exist or file is a directory");
				return ;
			}
			ClientHttpRequest oClientHttpRequest=null;
			try{
				String strPostUrl=SNSManager.getInstance().url;
				if(null==oClientHttpRequest){
					URL oURL=null;
					try {
						oURL = new URL(strPostUrl);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
					try {
						oClientHttpRequest = new ClientHttpRequest(oURL);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				((HttpURLConnection)oClientHttpRequest.getConnection()).setConnectTimeout(20000);
				InputStream io=new FileInputStream(tempFile);
				oClientHttpRequest.addFilePart("inputFile",strImgPath, io);
				String strKey=null;
		    	// TreeMap keeps its keys sorted, so signParams receives appkey, fileName, method,
		    	// token, userctid in that order, whatever the order they are put in. The file part
		    	// is not in the map.
		    	TreeMap<String,Object> mapParam=new TreeMap<String,Object>();
		    	
				strKey="method";
				String strMethod="video.editusercategory";
				oClientHttpRequest.addFormField(strKey,strMethod);
				mapParam.put(strKey,strMethod);
				
		    	strKey="userctid";
		    	oClientHttpRequest.addFormField(strKey,strCGID);
		    	mapParam.put(strKey, strCGID);
		    	
		    	strKey="appkey";
		    	String strAppkey="YOUR_APP_KEY";
		    	oClientHttpRequest.addFormField(strKey,strAppkey);
		    	mapParam.put(strKey, strAppkey);
		    	
		    	strKey="token";
		    	String strToken=SNSManager.getInstance().getToken();
		    	oClientHttpRequest.addFormField(strKey,strToken);
		    	mapParam.put(strKey, strToken);
		    	
		    	strKey="fileName";
		    	int iPos=strImgPath.lastIndexOf(File.separator);
		    	// With no separator, lastIndexOf gives -1 and the whole path is kept. For
		    	// "/sdcard/pic/a.jpg" the name is "a.jpg".
		    	String strFileName=strImgPath.substring(iPos+1);
		    	oClientHttpRequest.addFormField(strKey,strFileName);
		    	mapParam.put(strKey, strFileName);
		    	
		    	// appsig is added to the form after signing, so it is not in the signed map.
		    	String strRawParam=MD5Digest.signParams(mapParam,"YOUR_APP_SECRET");
		    	strKey="appsig";
		    	oClientHttpRequest.addFormField(strKey,strRawParam);
		    	
		    	InputStream oInputStream = oClientHttpRequest.getResponseStream();
				if(null!=oInputStream){
					// Passing true makes the posted edit-complete message carry true as its
					// payload, the same payload the catch below uses.
					parseEditResponse(oInputStream,true);
					try {
						oInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				// Any exception reaching here, including I/O errors while sending, is reported as
				// edit-complete with code 1001 in place of a parsed rc.
				IMsg.TYPE type=IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE;
				MsgManager.getInstance().sendMessage(new Msg(type,0,1001,true));
			}
			KasLog.info(TAG,"editBackground() ----->");
		}
	}
	/**
	 * Builds the delete request; a null or empty strUserCGID returns null. Unlike add and edit,
	 * the signature is taken over oSNSOperator.params as filled so far rather than over a separate
	 * list. strCGType is not checked and is added as given.
	 */
	public static SNSOperator createDelRequest3(String strUserCGID,String strCGType){
		SNSOperator oSNSOperator=null;
		if(null==strUserCGID || 0==strUserCGID.length())
			return oSNSOperator;
		KasLog.debug(TAG, "createDelRequest() <-----");
		oSNSOperator=new SNSOperator();
		oSNSOperator.setOptType(SNSConstants.OPT_TYPE.DELUSERCATEGORY);
		oSNSOperator.setHttpMethod("post");
		oSNSOperator.setUrl(SNSManager.getInstance().url);
		oSNSOperator.setMethod("video.delusercategory");
		oSNSOperator.setToken(SNSManager.getInstance().getToken());
		oSNSOperator.addParam("appkey","YOUR_APP_KEY");
		oSNSOperator.addParam("userctid",strUserCGID);
		oSNSOperator.addParam("cttype",strCGType);
		String strURL=KasUtil.buildQuery(oSNSOperator.params);
		String strSign=MD5Digest.hash("YOUR_APP_SECRET"+strURL);
		oSNSOperator.addParam("appsig",strSign);
		KasLog.debug(TAG,"URL = "+SNSManager.getInstance().url+strURL+"&appsig="+strSign);
		KasLog.debug(TAG,"createDelRequest() ----->");
		return oSNSOperator;
	}
	/**  
	 * Description: 解析删除分组的返回内容
	 * @param inputStream
	 */
	public static boolean parseDelResponse(InputStream inputStream,SNSOperator oSNSOperator){
		// Needs the operator as well as the stream, because its cacheKey becomes the message
		// payload. Returns false if either is null; otherwise it posts
		// TYPE_DELUSERCATEGORY_COMPLETE and returns true.
		if(null==inputStream || null==oSNSOperator)
			return false;
		XmlPullParserFactory factory = null;
		XmlPullParser parser=null;
		int eventCode=0;
		String strRc=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			parser = factory.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			eventCode = parser.getEventType();
			String name=null;
			String strTemp=null;
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				try{
					name = parser.getName();
					switch (eventCode) {
					case XmlPullParser.START_TAG:
						if("response".equals(name)){
							strRc=parser.getAttributeValue(null,"rc");
							KasLog.info(TAG, "RC = "+strRc);
						}else if("msg".equals(name)){
							strTemp=parser.nextText();
							KasLog.error(TAG, "parse error, msg = "+strTemp);
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					eventCode = parser.next();
				}catch(XmlPullParserException e){
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// parser setup failed; report what was read so far
		} catch (IOException e) {
			e.printStackTrace();
		}
		IMsg.TYPE type=IMsg.TYPE.TYPE_DELUSERCATEGORY_COMPLETE;
		MsgManager.getInstance().sendMessage(new Msg(type,0,KasUtil.parseInt(strRc),oSNSOperator.cacheKey));
		return true;
	}
	/**
	 * Posts a category message without a server reply. iType 0 is add, 2 is edit and 3 is delete;
	 * any other value, 1 included, falls back to add. catId goes where the parsers put rc, and the
	 * payload is null.
	 */
	public static void postCategoryMessage(int catId,int iType){
		IMsg.TYPE type=IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE;
		if(0==iType)//add
			type=IMsg.TYPE.TYPE_ADDUSERCATEGORY_COMPLETE;
		else if(2==iType)//edit
			type=IMsg.TYPE.TYPE_EDITUSERCATEGORY_COMPLETE;
		else if(3==iType)//del
			type=IMsg.TYPE.TYPE_DELUSERCATEGORY_COMPLETE;
		MsgManager.getInstance().sendMessage(new Msg(type,0,catId,null));
	}
}
