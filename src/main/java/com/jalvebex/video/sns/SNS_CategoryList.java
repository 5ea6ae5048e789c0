/*
 * Builds the signed requests for the channel list and for the home page, parses their replies,
 * stores the results in local tables and announces completion by message. Each create method fills
 * an SNSOperator and builds a parameter string from the params added so far. It hashes the app
 * secret plus that string with MD5 and appends the result as appsig, so appsig has to be the last
 * param added. The channel list reply is XML read with a pull parser, and the home page reply is
 * JSON. Both parse methods write the database under KasGlobalDef.dbLock before they send their
 * message, and sendErrorMessage sends the same message types with an error code instead.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Home;
import com.jalvebex.video.engine.AppEngine;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.Passlist;
import com.jalvebex.video.datastruct.PasslistItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SNS_CategoryList
{
	private static final String LOG_TAG = KasLog.identity("SNS_Category");
	
	/***
	 * 构造获取频道请求
	 * @param lastupdateTime  频道上一次更新时间
	 */
	public static SNSOperator createCategoryListRequest(long lastupdateTime) 
	{
		KasLog.info(LOG_TAG,"createRequest() <-----");
		
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.CATEGORYLIST);
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setMethod("video.categorylist");
		
		operator.setToken(SNSManager.getInstance().getToken());
		
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("hd", KasUtil.getHdParam());
		operator.addParam("ctid", "0");
		operator.addParam("versioncode", String.valueOf(4));
		operator.addParam("iconversion", "9");
		// A negative time leaves out the "updated" param entirely, so -1 asks for the list without
		// an update time, while 0 is sent as "updated=0".
		if (lastupdateTime >= 0)
		{
			operator.addParam("updated", String.valueOf(lastupdateTime));
		}
		// The signature covers only the params added before this line; appsig itself is added
		// afterwards, and any param added after it would be left out of the signature.
		String sig = KasUtil.buildParamString(operator.params);
		String postSig = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", postSig);
		KasLog.info(LOG_TAG,"URL = "+SNSManager.getInstance().uid + sig + "&appsig=" +postSig);
		
		KasLog.info(LOG_TAG,"createRequest() ----->");
		return operator;
	}
	/***
	 * 构造获取首页请求
	 */
	public static SNSOperator createNewCategoryRequest() 
	{
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.NEWCATEGORY);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyword+"video5api/mobilehome.htm" + "?");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("version", "5");
		
		String sig = KasUtil.buildParamString(operator.params);
		String postSig = MD5Digest.hash("YOUR_APP_SECRET" + sig);
		operator.addParam("appsig", postSig);
		KasLog.info(LOG_TAG,"URL = "+operator.url + sig + "&appsig=" +postSig);
		return operator;
	}
	
	/***
	 * 解析获取频道返回结果
	 */
	public static boolean parseCategoryListResponse(InputStream is,SNSOperator oper)
	{
		// Returns true only when the response carried rc "0". A completion message is sent either
		// way, with the category count, or 0 on failure. A parse error partway through counts as a
		// failure and stores nothing.
		if (is == null) {
			// A null stream returns false at once and sends no message, unlike every other failure
			// below.
			return false;
		}
		// Stays null unless a response tag with rc "0" is met, and a null list at the end means
		// failure.
		ArrayList<Category> listCategory = null;
		String rc = "0";
		String strUpdateTime = null;
		// The category currently being built; the child tags that follow fill it in until its end
		// tag adds it to the list.
		Category category = null;
		// Set only from icon tag attributes and never reset between icons, so an icon with no type
		// attribute keeps the type of the one before it.
		String color = null;
		String type = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlpullParser = factory.newPullParser();
			xmlpullParser.setInput(is, "UTF-8");
			int eventType = xmlpullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				String Tagname = xmlpullParser.getName();
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						if ("response".equals(Tagname)) {
							//解析响应码 rc
							rc = xmlpullParser.getAttributeValue(null,"rc");
							KasLog.debug(LOG_TAG,"RC = "+rc);
							if ("0".equals(rc))
							{
								listCategory = new ArrayList<Category>();
							}
						} else if ("updated".equals(Tagname)) {
							// Kept and copied into each category's type field at its end tag, so
							// only categories that close after the updated tag receive it; earlier
							// ones get null.
							strUpdateTime = xmlpullParser.nextText();
						} else if ("category".equals(Tagname)) {
							category = new Category();
							// The newflag attribute is stored as the description, with "0" when it
							// is missing or empty.
							String desc = xmlpullParser.getAttributeValue(null,"newflag");
							if (desc==null||desc.length()==0)
							{
								desc = "0";
							}
							category.setDesc(desc);
							category.setSortOrder(4);

						} else if ("ctid".equals(Tagname)) {
							// The ctid text becomes the category name, which updateCategoryTable2
							// uses as the key to match stored rows.
							String strName = xmlpullParser.nextText();
							if (category != null && strName != null) {
								category.setName(strName);
							}

						} else if ("cttitle".equals(Tagname)) {
							String szTitle = xmlpullParser.nextText();
							if (category != null && szTitle != null) {
								category.setTitle(szTitle);
							}
						}else if ("icon".equals(Tagname)) {
							// Attribute names are compared case-insensitively; the uri value is
							// kept as the colour candidate, applied at the icon's end tag.
							int cntAttr = xmlpullParser.getAttributeCount();
							for (int i = 0; i < cntAttr ; i++) {
								String szTagName = xmlpullParser.getAttributeName(i);
								if ( szTagName.equalsIgnoreCase("type") )
									type = xmlpullParser.getAttributeValue(i);
								else if( szTagName.equalsIgnoreCase("uri") )
									color = xmlpullParser.getAttributeValue(i);
							}
						} else if ("tagflag".equals(Tagname)) {
							// The tagflag text is stored in the thumb field.
							String thumb = xmlpullParser.nextText();
							if (category != null && thumb != null) {
								category.setThumb(thumb);
							}

						}else if ("msg".equals(Tagname)) {
							// A msg tag is only logged and does not change the result.
							String tmp = xmlpullParser.nextText();
							KasLog.error(LOG_TAG,"parse error, msg = "+ tmp);
						}else if (Tagname.equals("interfaceflag")) {
							category.tag = xmlpullParser.nextText();
						}
						break;
					case XmlPullParser.END_TAG:
						if ("category".equals(Tagname)) {//处理category标签
							// Categories are collected only after a response tag with rc "0" has
							// created the list.
							if (listCategory != null)//将item加入到list中
							{
								// A url of "-1" marks a category with no display position yet;
								// updateCategoryTable2 swaps it for a stored position or assigns a
								// new one.
								category.setId("1");
								category.setUrl("-1");
								category.setType(strUpdateTime);
								listCategory.add(category);
							}
						} else if ("response".equals(Tagname)) {

						}else if ("icon".equals(Tagname)) {
							// Colour applies only for icon type "0": type="0" uri="x" sets color
							// to "x", while type="1" leaves the category's colour as it was.
							if (type!=null && type.equals("0"))
								category.color = color;
						}
						break;
					default:
						break;
				}
				eventType = xmlpullParser.next(); //next()指向下一个元素
			}
		} catch (XmlPullParserException e) {
			KasLog.error(LOG_TAG, "parse error " + e.toString());
			// Any partial list is dropped, so nothing is stored and the failure message is sent.
			listCategory = null;
		}catch (IOException e) {
			e.printStackTrace();
			listCategory = null;
		}
		
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_HOME;
		// Status 7 selects the search variant of the completion message, and sendErrorMessage uses
		// the same rule.
		if (oper.status == 7)
			msgType = IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_SEARCH;
		if (listCategory != null)
		{
			// The tables are written before either message is sent, so a receiver that reads them
			// when the message arrives finds the new rows.
			updateCategoryTable2(listCategory);
			KasLog.error(LOG_TAG,"mCategoryList---:"+listCategory.size());
			MsgManager.getInstance().sendMessage(new Msg(msgType, listCategory.size(), 0, Integer.valueOf(0)));
			// The older screens hear the stored list on the engine's pump under their own name.
			AppEngine.msgPump.send(new Msg(IMsg.TYPE.TYPE_SEARCH_CATEGORY_COMPLETED, listCategory.size(), 0, null));
			return true;
		}else
		{
			KasLog.error(LOG_TAG,"mCategoryList  is null");
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, Integer.valueOf(0)));
			return false;
		}
	}
	
	/**
	 * Reads the whole stream, builds one Passlist per homeitem, replaces the newcategory table and
	 * sends TYPE_NEWCATEGORY_COMPLETE. On success the message carries the homeitem count;
	 * otherwise it carries a count of 0 and the rc in the second int. Any exception, including a
	 * null stream, sends error 1001.
	 */
	public static void parseNewCategoryListResponse(InputStream is)
	{
		KasLog.debug(LOG_TAG, "parseCategoryList");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE;
		try {
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			// Lines are joined without separators, so line breaks are dropped before parsing.
			String line = br.readLine();
			while (line != null) {
				sb.append(line);
				line = br.readLine();
			}
			
			String json = sb.toString();
			if (json != null) {
				// Strips every U+FEFF byte-order mark, including one at the start of the text.
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info(LOG_TAG, "json = " + json);
			
			JSONObject jObject = new JSONObject(json);
			int rc = jObject.getInt("rc");
			KasLog.info(LOG_TAG, "rc = " + rc);
			// If rc is nonzero or homeitem is missing, the table is left untouched. For example,
			// rc 0 with no homeitem sends count 0 and code 0.
			if (rc != 0||!jObject.has("homeitem")) {
				MsgManager.getInstance().sendMessage(new Msg(msgType, 0, rc, null));
				return;
			}
			
			ArrayList<Passlist> listPasslist = new ArrayList<Passlist>();
			JSONArray jArrayItem = jObject.getJSONArray("homeitem");
			int count = jArrayItem.length();
			for (int i = 0; i < count; i++) {
				JSONObject jObjectHead = (JSONObject) jArrayItem.opt(i);
				
				Passlist passlist = new Passlist();
				// Fills the Passlist's own header, or a new item if it has none. If a field fails
				// to parse, header becomes null and the iconType read below throws, which ends in
				// error 1001.
				passlist.header = parsePasslistItem(jObjectHead, passlist.header);
				
				if (jObjectHead.has("subitem")) {
					JSONArray jArrayItem2 = jObjectHead.getJSONArray("subitem");
					int itemCount2 = jArrayItem2.length();
					// Caps sub-items by icon type: at most 4 for "1" and "3", 6 for "2", and no
					// cap otherwise. So 9 subitems under icontype 2 keep the first 6.
					if (passlist.header.iconType.equals("1")) {
						itemCount2 = Math.min(itemCount2, 4);
					} else if (passlist.header.iconType.equals("2")) {
						itemCount2 = Math.min(itemCount2, 6);
					} else if (passlist.header.iconType.equals("3")) {
						itemCount2 = Math.min(itemCount2, 4);
					}
					
					for (int j = 0; j < itemCount2; j++) {
						JSONObject jObjectItem2 = (JSONObject) jArrayItem2.opt(j);
						
						// A sub-item that fails to parse is skipped instead of failing the
						// response, and a kept one takes the header's icon type over its own.
						PasslistItem item = parsePasslistItem(jObjectItem2, null);
						
						if (item != null) {
							item.iconType = passlist.header.iconType;
							passlist.items.add(item);
						}
					}
				}
				
				listPasslist.add(passlist);
			}
			
			updateNewCategoryTable(listPasslist);
			KasLog.info(LOG_TAG, "parser sucess");
			MsgManager.getInstance().sendMessage(new Msg(msgType, count,0, null));
			
		} catch (Exception ex) {
			KasLog.error(LOG_TAG, "error " + ex.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 1001, null));
		}
	}
	
	/**
	 * Copies each known key into the item, turning numeric values into strings, so itemscore 8
	 * becomes "8.0". sdkflag overwrites tagFlag when both keys are present. Any JSONException
	 * returns null and discards even a passed-in item, and a null object returns the passed item
	 * unchanged.
	 */
	private static PasslistItem parsePasslistItem(JSONObject jObjectHead,PasslistItem item) {
		if (jObjectHead != null) {
			if (item == null) {
				item = new PasslistItem();
			}
			try {
				if (jObjectHead.has("videoCtid"))	item.videoCtid = String.valueOf(jObjectHead.getInt("videoCtid"));
				if (jObjectHead.has("subctid"))		item.subCtid = String.valueOf(jObjectHead.getInt("subctid"));
				if (jObjectHead.has("tagflag"))		item.tagFlag = String.valueOf(jObjectHead.getInt("tagflag"));
				if (jObjectHead.has("sdkflag"))		item.tagFlag = String.valueOf(jObjectHead.getInt("sdkflag"));
				if (jObjectHead.has("itemid"))		item.itemId = String.valueOf(jObjectHead.getLong("itemid"));
				if (jObjectHead.has("itemtype"))		item.itemType = String.valueOf(jObjectHead.getInt("itemtype"));
				if (jObjectHead.has("itemtitle"))	item.title = jObjectHead.getString("itemtitle");
				if (jObjectHead.has("itemthumbnail"))	item.thumb = jObjectHead.getString("itemthumbnail");
				if (jObjectHead.has("itemdesc"))		item.desc = jObjectHead.getString("itemdesc");
				if (jObjectHead.has("itemscore"))	item.score = String.valueOf(jObjectHead.getDouble("itemscore"));
				if (jObjectHead.has("icontype"))		item.iconType = String.valueOf(jObjectHead.getInt("icontype"));
				if (jObjectHead.has("linkType"))		item.linkType = String.valueOf(jObjectHead.getInt("linkType"));
				if (jObjectHead.has("linkUrl"))		item.linkUrl = jObjectHead.getString("linkUrl");
				if (jObjectHead.has("callbackUrl"))	item.callbackUrl = jObjectHead.getString("callbackUrl");
				if (jObjectHead.has("thcUrl"))		item.thcUrl = jObjectHead.getString("thcUrl");
				if (jObjectHead.has("totalcount"))	item.totalCount = jObjectHead.getString("totalcount");
				if (jObjectHead.has("sourceid"))		item.sourceId = jObjectHead.getString("sourceid");
				if (jObjectHead.has("interfaceflag"))	item.interfaceFlag = jObjectHead.getString("interfaceflag");
				if (jObjectHead.has("channelid"))	item.channelId = jObjectHead.getString("channelid");
				if (jObjectHead.has("cttitle"))		item.ctTitle = jObjectHead.getString("cttitle");
					
			} catch (JSONException ex) {
				item = null;
			}
		}
		
		return item;
	}
	
	/**
	 * 更新频道列表 cttable 与 cttableex
	 */
	private static void updateCategoryTable2(ArrayList<Category> lstCategory)
	{
		// Merges the new list with cttable by name. A stored row with no match is deleted, and a
		// match copies its stored url (its display position) onto the new entry. nOrder ends as
		// the highest non-negative kept position, and entries still without one are numbered after
		// it: stored 0, 1, 2 plus two new entries gives 3 and 4. With no table yet, numbering
		// starts at 0.
		KasLog.info(LOG_TAG,"updateCategoryTable() <-----");
		synchronized (KasGlobalDef.dbLock) {
			DBManager_Home dbManager = (DBManager_Home) DBManager_Home.getInstance();
			if (lstCategory != null) {
				int nOrder = -1;
				if (dbManager.isTableExist("cttable")) {
					ArrayList<Category> lstCtBak = dbManager.queryCategory2("cttable", false);
					int sizeBak = lstCtBak.size();
					for (int i = 0; i < sizeBak; i++) {
						Category oCategory = lstCtBak.get(i);
						int nAdd = 0;
						int sizeCur = lstCategory.size();
						for (int j = 0; j < sizeCur; j++) {
							Category oCategory2 = lstCategory.get(j);
							// nAdd counts the mismatches before a match, so it equals sizeCur only
							// when no new entry has this name.
							if (oCategory.getName().equals(oCategory2.getName())) {
								oCategory2.setUrl(oCategory.getUrl());
								lstCategory.set(j, oCategory2);
								break;
							} else {
								nAdd++;
							}
						}
						if (nAdd == sizeCur) {//从更新包里面找不到该条频道，则删除掉旧的
							dbManager.deleteCategory(oCategory.getName(), "cttable");
						} else {
							int theOrder = KasUtil.parseInt(oCategory.getUrl());
							if (theOrder >= 0)
								nOrder = Math.max(nOrder, theOrder);
						}
					}
				} else {
					dbManager.createTable("cttable");
				}
				// cttableex is dropped and rebuilt on every call, while cttable is kept and
				// updated, and both receive the same list.
				dbManager.dropTable("cttableex");
				for (int i = 0; i < lstCategory.size(); i++) {
					Category oCategory = lstCategory.get(i);
					int theOrder = KasUtil.parseInt(oCategory.getUrl());
					if (theOrder < 0) {
						oCategory.setUrl(String.valueOf(nOrder+1));
						nOrder++;
						lstCategory.set(i, oCategory);
					}
				}
				dbManager.createTable("cttableex");
				dbManager.updateCategory(lstCategory, "cttable");
				dbManager.updateCategory(lstCategory, "cttableex");
			}
		}
		KasLog.info(LOG_TAG,"updateCategoryTable() ----->");
	}
	
	/**
	 * Replaces the whole newcategory content under dbLock. It creates the table if it is missing,
	 * clears it and inserts every Passlist in one insertTransaction call. A null list does
	 * nothing, not even the closing log.
	 */
	private static void updateNewCategoryTable(ArrayList<Passlist> listPasslist) {
		KasLog.info(LOG_TAG,"updateNCTable() <-----");
		
		if (listPasslist != null) {
			synchronized (KasGlobalDef.dbLock) {
				DBManager_Home dbManager = (DBManager_Home) DBManager_Home.getInstance();
				if (!dbManager.isTableExist("newcategory")) {
					dbManager.createTable("newcategory");
				}
				
				dbManager.clearTable("newcategory");
				
				dbManager.insertTransaction(listPasslist);
			}
			
			KasLog.info(LOG_TAG, "updateNCTable() ----->");
		}
	}
	
	/**
	 * 发送请求错误消息
	 */
	public static void sendErrorMessage(SNSOperator oper, int err)
	{
		// Only the two request types handled here send a message, with count 0 and the error in
		// the second int; other types are ignored.
		if (oper.optType == SNSConstants.OPT_TYPE.CATEGORYLIST) {
			IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_HOME;
			if (oper.getStatus() == 7) {
				msgType = IMsg.TYPE.TYPE_GETCATEGORYLIST_COMPLETE_SEARCH;
			}
			
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, err, null));
		} else if (oper.optType == SNSConstants.OPT_TYPE.NEWCATEGORY) {
			IMsg.TYPE msgType = IMsg.TYPE.TYPE_NEWCATEGORY_COMPLETE;
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, err, null));
		}
	}
}
