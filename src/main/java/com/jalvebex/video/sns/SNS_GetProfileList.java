/*
 * Builds signed requests for the "social.getprofilelist" and "social.getfavoritecategory" methods,
 * parses their XML replies, stores the results through DBManager_UserProfile and then posts
 * messages. Profile lists go through createRequest6, then parseResponse7 with a SAX handler, then
 * updateProfileItem and updateAlbumInfo, and end in TYPE_GETPROFILELIST_DB_READY. Favorite
 * categories go through createFavCategoryRequest, then parseCategoryResponse with a pull parser,
 * then updateCategories, and end in a completion message whose type follows the operator type.
 * Every database write holds KasGlobalDef.DB_LOCK, so writes are serialized with any other code
 * that locks that object. Database writes happen before the message is sent, so receivers can read
 * the stored data.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_GetProfileList
{
	private final static String logTag = KasLog.identity("SNS_GetProfileList");
	//========================================================================================================================
	// method:create request
	//========================================================================================================================
	public static SNSOperator createRequest6(String userid, String type, String ctid, int pnum)
	{
		// The method returns null when userid or type is null, and the caller has to handle that.
		// The page size is fixed at 50.
		KasLog.info(logTag, "createRequest() <-----");
		if (null==userid ||null==type){
			return null;
		}
		SNSOperator operator 	= new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETPROFILELIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("social.getprofilelist");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey","YOUR_APP_KEY");
		operator.addParam("userid",userid);
		operator.addParam("type", type);
		operator.addParam("pnum", String.valueOf(pnum));
//		定义每次返回记录数查询最多50
		operator.addParam("pcount", "50");
//		根据userctid获取具体某一数据
		if (null!=ctid&&ctid.length()>0){
			// userctid is sent only for a non-empty ctid, so an empty string is treated the same
			// as null.
			operator.addParam("userctid", ctid);
		}
		// appsig: MD5 of the app secret followed by the encoded parameters
		String strEncoded = KasUtil.encodeParams(operator.params);
		// The signature is computed over the parameters added so far, including userctid when
		// present, and appsig is appended after it.
		String appsig = MD5Digest.hash("YOUR_APP_SECRET"+strEncoded);	
		operator.addParam("appsig",appsig);
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + strEncoded + "&appsig="+appsig);	
		KasLog.info(logTag, "createRequest() ----->");	
		return operator;
	}
	//========================================================================================================================
  // method:parseSNS_GetProfileList
  //========================================================================================================================
  public static boolean parseResponse7(InputStream resoinse, SNSOperator operator)
  {
	KasLog.info(logTag, "parseResponse() <-----");
  	SAXParserFactory factory = SAXParserFactory.newInstance();
	SAX_GetProfileList handler = new SAX_GetProfileList();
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
        // Each parse failure clears rc, so a partly read reply is never treated as success and
        // ends as code 1001 below.
        handler.rc = null;
    } catch (SAXException e) {  
        e.printStackTrace();  
        handler.rc = null;
    } catch (Exception e){
    	handler.rc = null;
    } 
    String strRC = handler.rc;
    KasLog.debug(logTag, "getprofilelist RC = " + strRC);
    // On rc "0" the profile and album are stored and the item count goes in the second slot with 0
    // in the third. For example, 12 items give Msg(DB_READY, 12, 0, null). Any other code sends 0
    // plus that code, and a null rc sends 0 plus 1001.
    if (null!=strRC){
    	if (strRC.compareTo("0")==0){
    		// The profile is stored under the operator's cacheKey and cacheName before the ready
    		// message is posted.
    		updateProfileItem(handler.profileItem,operator.cacheKey,operator.cacheName);
    		updateAlbumInfo(handler.albumInfo,operator);    		
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY, handler.profileItem.items.size(), 0, null));
    	}else{
    		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY, 0, KasUtil.toInt(strRC), null));
    	}
    }else{
    	MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_DB_READY, 0, 1001, null));
    }
		
	if (null != handler){
		handler.clear();
	}
	KasLog.info(logTag, "parseResponse() ----->");	
	// The result is always true, so callers learn the outcome only from the message.
	return true;
  }
  //========================================================================================================================
	// method:create request,get favorite category info ( favoritecategory or update data)
	//========================================================================================================================
	public static SNSOperator createFavCategoryRequest(String userid, String type, boolean bOnlyUpdate)
	{
	    // The method returns null when userid is null. bOnlyUpdate selects type GETFAVUPDATE and
	    // onlyvideo "1"; otherwise it selects GETFAVCATEGORY and "0". A null type is sent as "0".
	    // Unlike the profile request, this one uses GET.
	    KasLog.info(logTag, "getFavCategory() <-----");	
		SNSOperator operator = null;
		if (null == userid){
			
		}else{
			operator 	= new SNSOperator();
			operator.setOptType(bOnlyUpdate?SNSConstants.OPT_TYPE.GETFAVUPDATE:SNSConstants.OPT_TYPE.GETFAVCATEGORY);
			operator.setHttpMethod("get");
			operator.setUrl(SNSManager.getInstance().uid);
			operator.setMethod("social.getfavoritecategory");
			operator.setToken(SNSManager.getInstance().getToken());			
			operator.addParam("appkey","YOUR_APP_KEY");
			operator.addParam("userid",userid);
			if (null!=type){
				operator.addParam("type",type);
			}else{
				operator.addParam("type","0");
			}
			operator.addParam("versioncode","2");
			operator.addParam("onlyvideo",bOnlyUpdate?"1":"0");
			// The signature covers every parameter above, and appsig is added last.
			String strEncoded = KasUtil.encodeParams(operator.params);
			String appsig = MD5Digest.hash("YOUR_APP_SECRET"+strEncoded);	
			operator.addParam("appsig",appsig);
			KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + strEncoded + "&appsig="+appsig);	
			KasLog.info(logTag, "getFavCategory() ----->");	
		}
		return operator;
	}
	//========================================================================================================================
  // method:parseCategoryResponse get favorite category info
  //========================================================================================================================
  public static void parseCategoryResponse(InputStream resoinse, SNSOperator operator)
  {
		// A null stream or operator returns without posting any message.
		if (null==resoinse||null==operator){
			return;
		}
  		// GETFAVCATEGORY maps to TYPE_GETFAVCATEGORY_COMPLETE, and any other operator type maps to
  		// TYPE_GETFAVUPDATED_COMPLETE.
  		IMsg.TYPE msgtype=operator.optType==SNSConstants.OPT_TYPE.GETFAVCATEGORY?IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE:IMsg.TYPE.TYPE_GETFAVUPDATED_COMPLETE;
  		ArrayList<Category> mCategoryList=null;
    	ArrayList<ItemInfo> mUpdateInfoList=null;
		try
		{
			XmlPullParserFactory pullFactory=XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser=pullFactory.newPullParser();
			xmlPullParser.setInput(resoinse, "UTF-8");
			// Elements read with nextText() leave the parser on their own END_TAG, so the END_TAG
			// branch below reacts only to category, updateitem and response.
			int eventType=xmlPullParser.getEventType();
			Category tmpItem=null;
			ItemInfo updateItem = null;
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String strName=xmlPullParser.getName();
				switch (eventType)
				{
					case XmlPullParser.START_TAG:
					{
						if ("response".equals(strName))
						{
					    	String strRC = xmlPullParser.getAttributeValue(null,"rc");
					    	KasLog.debug(logTag, "RC = " + strRC);
					    	// The lists exist only after a response with rc "0". A non-zero rc
					    	// sends count 0 plus the code and stops. If no response tag appears,
					    	// the lists stay null and the end sends zeros.
					    	if ("0".equals(strRC))
					    	{
					    		mCategoryList=new ArrayList<Category>();
					    		mUpdateInfoList=new ArrayList<ItemInfo>();
					    	}
					    	else
					    	{
					    		MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, KasUtil.toInt(strRC), null));
					    		return;
					    	}
						}
						else if ("category".equals(strName))
						{
							// Category fields are reused: newflag goes to desc, userctid to image,
							// totalcount to subtitle, ctthumbnail to link, ctstatus to icon and
							// cttype to count.
							tmpItem=new Category();
							String strNewFlag=xmlPullParser.getAttributeValue(null,"newflag");
							if (null==strNewFlag||strNewFlag.length()==0)
							{
								// A missing or empty newflag attribute becomes "0".
								strNewFlag="0";
							}
							tmpItem.setDesc(strNewFlag);
						}
						else if ("userctid".equals(strName))
						{
							String nTmp=xmlPullParser.nextText();
							if (null!=tmpItem&&null!=nTmp)
							{
								tmpItem.image=nTmp;
							}
						}
						else if ("cttitle".equals(strName))
						{
							String nTmp=xmlPullParser.nextText();
							if (null!=tmpItem&&null!=nTmp)
							{
								tmpItem.setTitle(nTmp);
							}
						}
						else if ("totalcount".equals(strName))
						{
							String nTmp=xmlPullParser.nextText();
							if (null!=tmpItem&&null!=nTmp)
							{
								tmpItem.subtitle=nTmp;
							}
						}
						else if ("ctthumbnail".equals(strName))
						{
							String nTmp=xmlPullParser.nextText();
							if (null!=tmpItem&&null!=nTmp)
							{
								tmpItem.link=nTmp;
							}
						}
						else if ("ctstatus".equals(strName))
						{
							String nTmp=xmlPullParser.nextText();
							tmpItem.icon=nTmp;
						}
						else if ("updateitem".equals(strName))
						{
							updateItem=new ItemInfo();
						}
						else if ("updated".equals(strName))
						{
							updateItem.updated=xmlPullParser.nextText();
						}
						else if ("actualnum".equals(strName))
						{
							// The element text is appended to the field's current value rather
							// than replacing it, so a tag repeated inside one updateitem
							// concatenates both texts.
							updateItem.actualNum=updateItem.actualNum+xmlPullParser.nextText();
						}
						else if ("badcount".equals(strName))
						{
							updateItem.badCount=updateItem.badCount+xmlPullParser.nextText();
						}
						else if ("goodcount".equals(strName))
						{
							updateItem.goodCount=updateItem.goodCount+xmlPullParser.nextText();
						}
						else if ("duration".equals(strName))
						{
							updateItem.duration=updateItem.duration+xmlPullParser.nextText();
						}
						else if ("itemdesc".equals(strName))
						{
							updateItem.itemDesc=updateItem.itemDesc+xmlPullParser.nextText();
						}
						else if ("itemid".equals(strName))
						{
							updateItem.itemId=updateItem.itemId+xmlPullParser.nextText();
						}
						else if ("itemtitle".equals(strName))
						{
							updateItem.itemTitle=updateItem.itemTitle+xmlPullParser.nextText();
						}
						else if ("itemtype".equals(strName))
						{
							updateItem.itemType=updateItem.itemType+xmlPullParser.nextText();
						}
						else if ("itemthumbnail".equals(strName))
						{
							updateItem.itemThumbnail=updateItem.itemThumbnail+xmlPullParser.nextText();
						}
						else if ("itemscore".equals(strName))
						{
							updateItem.itemScore=updateItem.itemScore+xmlPullParser.nextText();
						}
						else if ("play".equals(strName))
						{
							updateItem.play=updateItem.play+xmlPullParser.nextText();
						}
						else if ("download".equals(strName))
						{
							updateItem.download=updateItem.download+xmlPullParser.nextText();
						}
						else if ("summary".equals(strName))
						{
							updateItem.summary=updateItem.summary+xmlPullParser.nextText();
						}
						else if ("albumtype".equals(strName))
						{
							updateItem.albumType=updateItem.albumType+xmlPullParser.nextText();
						}
						else if ("startTime".equals(strName))
						{
							// Tag matching is case-sensitive, so this start-time element must
							// arrive as "startTime", unlike the lowercase names around it.
							updateItem.matchItem.startTime=updateItem.matchItem.startTime+xmlPullParser.nextText();
						}
						else if ("endtime".equals(strName))
						{
							updateItem.matchItem.endTime=updateItem.matchItem.endTime+xmlPullParser.nextText();
						}
						else if ("status".equals(strName))
						{
							updateItem.matchItem.status=updateItem.matchItem.status+xmlPullParser.nextText();
						}
						else if ("subscribecount".equals(strName))
						{
							updateItem.matchItem.subscribeCount=updateItem.matchItem.subscribeCount+xmlPullParser.nextText();
						}
						else if ("matchid".equals(strName))
						{
							updateItem.matchItem.matchId=updateItem.matchItem.matchId+xmlPullParser.nextText();
						}						
						else if ("updateday".equals(strName))
						{
							updateItem.updateDay=updateItem.updateDay+xmlPullParser.nextText();
						}
						else if ("subtype".equals(strName))
						{
							updateItem.subType=updateItem.subType+xmlPullParser.nextText();
						}
						else if ("newflag".equals(strName))
						{
							updateItem.newFlag=updateItem.newFlag+xmlPullParser.nextText();
						}
						else if ("rewordscount".equals(strName))
						{
							updateItem.rewordsCount=updateItem.rewordsCount+xmlPullParser.nextText();
						}
						else if ("msg".equals(strName))
						{
							// The text of a msg element is only logged and does not change the
							// result.
							KasLog.error(logTag, "parse error, msg = " + xmlPullParser.nextText());
						}
						else if ("cttype".equals(strName))
						{
							
							String nTmp=xmlPullParser.nextText();
							if (null!=tmpItem&&null!=nTmp)
							{
								tmpItem.count=nTmp;
							}
						}
						else if (strName.equals("optionsource"))
						{
							// Each optionsource element adds one SourceInfo, read from attributes,
							// to the current update item's sources.
							SourceInfo source=new SourceInfo();
							source.optionId=xmlPullParser.getAttributeValue(null,"optionid");
							source.optionName=xmlPullParser.getAttributeValue(null,"optionname");
							source.optionWebUri=xmlPullParser.getAttributeValue(null,"optionweburi");
							source.optionUri=xmlPullParser.getAttributeValue(null,"optionuri");
							updateItem.sources.add(source);
						}
						break;
					}
					case XmlPullParser.END_TAG:
					{
						if ("category".equals(strName))
						{
							if (null!=mCategoryList){
								// A category is kept only when its closing tag arrives after a
								// successful response element.
								mCategoryList.add(tmpItem);
							}
						}
						else if ("updateitem".equals(strName))
						{
							// At most 100 update items are kept. With 130 updateitem elements, the
							// first 100 are saved and the rest are dropped. Categories have no
							// cap.
							if (null!=mUpdateInfoList&&mUpdateInfoList.size()<100){ //保存个数100以内
								mUpdateInfoList.add(updateItem);
							}
						}
						else if ("response".equals(strName))
						{
						}
						break;
					}
					default:
						break;
				}
				eventType=xmlPullParser.next();
			}
		}
		catch (XmlPullParserException e)
		{
			// On a pull parser error, the parsed data is not saved, and the message reports count
			// 0 with code 1001.
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, 1001, null));
			return;
		}
		catch (IOException e)
		{
			e.printStackTrace();
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, 1001, null));
			return;
		}
		if (null!=mCategoryList)
		{
			// On success, categories and update items are saved under cacheKey before the message
			// is posted. The message carries the category count, code 0, and 0 rather than null as
			// its last argument.
			updateCategories(mCategoryList, mUpdateInfoList, operator);
  			KasLog.error(logTag, "mCategoryList---:"+mCategoryList.size());
			MsgManager.getInstance().sendMessage(new Msg(msgtype, mCategoryList.size(), 0, 0));
		}
		else
		{
			KasLog.error(logTag, "mCategoryList  is null");
			MsgManager.getInstance().sendMessage(new Msg(msgtype, 0, 0, 0));
		}
	}
	/**
	 * Maps the three operator types to their completion messages with rc in the third slot. Any
	 * other type posts nothing.
	 */
	public static void notifyComplete(SNSOperator operator,int rc)
	{
		Msg pMsg = null;
		if (operator.optType == SNSConstants.OPT_TYPE.GETPROFILELIST)
		{
			pMsg = new Msg(IMsg.TYPE.TYPE_GETPROFILELIST_COMPLETE, 0, rc, null);
		}
		else if(operator.optType == SNSConstants.OPT_TYPE.GETFAVCATEGORY)
		{
			pMsg = new Msg(IMsg.TYPE.TYPE_GETFAVCATEGORY_COMPLETE, 0, rc, null);
		}
		else if(operator.optType == SNSConstants.OPT_TYPE.GETFAVUPDATE)
		{
			pMsg = new Msg(IMsg.TYPE.TYPE_GETFAVUPDATED_COMPLETE, 0, rc, null);			
		}
		if (null != pMsg)
		{
			MsgManager.getInstance().sendMessage(pMsg);    
		}
	}
	private static void updateProfileItem(ProfileItem pDetailInfo, String id, String name){
		KasLog.info(logTag,"updateTable() <-----");
    	// The write holds DB_LOCK, and a null profile skips the write.
    	synchronized (KasGlobalDef.DB_LOCK) {
    		DBManager_UserProfile manager = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
    		if (null!=pDetailInfo){
    			manager.updateUserProfile(pDetailInfo, id, name);
    		}
    	}
		KasLog.info(logTag,"updateTable() ----->");
	}
  	private static void updateCategories(ArrayList<Category> mCategoryList,ArrayList<ItemInfo> mUpdateInfoList,SNSOperator opt){
		KasLog.info(logTag,"updateTable() <-----");
		
    	synchronized (KasGlobalDef.DB_LOCK) {
    		DBManager_UserProfile manager = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
    		if (null!=mCategoryList){
    			// Categories and update items are saved together in one call under the operator's
    			// cacheKey.
    			manager.saveMainData(mCategoryList, mUpdateInfoList, opt.cacheKey);
    		}
    	}
		KasLog.info(logTag,"updateTable() ----->");
	}
  	private static void updateAlbumInfo(AlbumInfo pDetailInfo, SNSOperator opt){
		KasLog.info(logTag,"updateTable() <-----");
    	synchronized (KasGlobalDef.DB_LOCK) {
    		DBManager_UserProfile manager = (DBManager_UserProfile)DBManager_UserProfile.getInstance();
			if (null!=pDetailInfo){
				// The parsed AlbumInfo is changed in place, taking the operator's tag before it is
				// saved.
				pDetailInfo.tag = opt.tag;//tag唯一化code
				manager.saveAlbumInfo(pDetailInfo);
			}
    	}
		KasLog.info(logTag,"updateTable() ----->");
	}
}
