/*
 * Builds the signed "same items" recommendation request and turns its JSON reply into ItemInfo
 * rows that replace a cached recommendation table, then reports the outcome through MsgManager.
 * createSameItemsRequest prepares the SNSOperator. parseResponse reads the reply for that operator
 * and calls updateTable5, which uses the operator's cacheName and cacheKey to choose the table.
 * sendCompleteMessage posts the completion message for SAMEITEMS operators only.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Recommend;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于查询推荐信息
 */
public class SNS_Recommend
{
	/**
	 * Returns null when itemID is null or empty. Otherwise the URL is the SNSManager keyword
	 * prefix plus a fixed path, and a page holds a fixed 50 items.
	 */
	public static SNSOperator createSameItemsRequest(String itemID, String itemType, int pageCount)
	{
		if (itemID == null || itemID.length() == 0)
		{
			return null;
		}
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.SAMEITEMS);
		operator.setHttpMethod("get");
		String keyword = SNSManager.getInstance().keyword;
		operator.setUrl(keyword + "video5api/item/sameitems.htm?");
		operator.setToken(SNSManager.getInstance().getToken());
		operator.addParam("appkey", "APP_KEY_PLACEHOLDER");
		operator.addParam("itemid", itemID);
		if (itemType != null)
		{
			operator.addParam("itemtype", itemType);
		}
		operator.addParam("pnum", String.valueOf(pageCount));
		operator.addParam("pcount", "50");
		// The signature is computed over every parameter added so far, and appsig is added after
		// it so it is not part of its own input. A parameter added after this point would be sent
		// without being signed.
		String paramString = KasUtil.buildParamString(operator.params);
		String appsig = MD5Digest.hash("APP_SECRET_PLACEHOLDER" + paramString);
		operator.addParam("appsig", appsig);
		KasLog.info("SNS_Recommend","URL = " + operator.url + paramString +"&appsig=" + appsig);
		return operator;
	}

	/**
	 * Always returns true; success or failure reaches callers only through the
	 * TYPE_SAMEITEMS_DB_READY message. On success the item count goes in the second Msg argument.
	 * On failure 0 goes there and a code goes in the third: the server rc, or 1001 for any
	 * exception.
	 */
	public static boolean parseResponse(InputStream xml, SNSOperator operator)
	{
		KasLog.debug("SNS_Recommend", "parserResponse");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_SAMEITEMS_DB_READY;
		try
		{
            StringBuilder sb = new StringBuilder();  
			// Lines are joined without separators, so line breaks inside the JSON are dropped
			// before parsing.
			BufferedReader br = new BufferedReader(new InputStreamReader(xml, "UTF-8"));
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);
				line = br.readLine();
			}
			String json = sb.toString();
			if (json != null)
			{
				// Removes U+FEFF byte-order marks, which would otherwise make the JSONObject
				// constructor reject the text.
				json = json.replaceAll("\ufeff", "");
			}
			KasLog.info("SNS_Recommend", "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			// getInt throws when "rc" is missing or not numeric, which sends the flow to the catch
			// block and yields code 1001.
			int iRc = jsonObject.getInt("rc");
			KasLog.info("SNS_Recommend", "rc = " + iRc);
			String serverInfo="";
            if(jsonObject.has("serverinfo"))
			{
                serverInfo = jsonObject.getString("serverinfo");
			}
			if (iRc == 0)
			{
				if (jsonObject.has("item"))
				{
					ArrayList<ItemInfo> alItemInfo = new ArrayList<ItemInfo>();
					ItemInfo itemInfo;
					// An empty "item" array still reaches updateTable5, which clears the table,
					// and the message then reports a count of 0.
					JSONArray items = jsonObject.getJSONArray("item");
					int lenItems = items.length();
					for (int j = 0; j < lenItems; j++)
					{
						itemInfo = new ItemInfo();
						// alSource refers to the item's own sources list, so the adds below fill
						// itemInfo directly.
						ArrayList<SourceInfo> alSource = itemInfo.sources; 
						// An element that is not a JSON object throws here, and the whole reply is
						// treated as a failure.
						JSONObject item = (JSONObject) items.opt(j);
						
						
						if (item.has("optionsource"))
						{
							JSONArray optionSources = item.getJSONArray("optionsource");
							SourceInfo sourceInfo;
							int optionSourceLen = optionSources.length();
							for (int k = 0; k < optionSourceLen; k++)
							{
								sourceInfo = new SourceInfo();
								JSONObject source = (JSONObject) optionSources.opt(k);
								
								if (source.has("optionid"))
								{
									sourceInfo.optionId = source.getString("optionid");
								}
								if (source.has("optionweburi"))
								{
									sourceInfo.optionWebUri = source.getString("optionweburi");
								}
								if (source.has("playtype"))
								{
									sourceInfo.playType = source.getString("playtype");
								}
								if (source.has("h5weburl"))
								{
									sourceInfo.h5WebUrl = source.getString("h5weburl");								
								}
								if (source.has("optionuri"))
								{
									sourceInfo.optionUri = source.getString("optionuri");									
								}
								alSource.add(sourceInfo);
							}
						}
											
						// Each key is optional; a missing key leaves that ItemInfo field at
						// whatever the ItemInfo constructor set.
						if (item.has("itemid"))
						{
							itemInfo.itemId = item.getString("itemid");
						}
						if (item.has("itemtype"))
						{
							itemInfo.itemType = item.getString("itemtype");
						}
						if (item.has("itemtitle"))
						{
							itemInfo.title = item.getString("itemtitle");
						}
						if (item.has("summary"))
						{
							itemInfo.summary = item.getString("summary");
						}
						if (item.has("itemthumbnail"))
						{
							itemInfo.thumbnailUri = item.getString("itemthumbnail");
						}
						if (item.has("videoCtid"))
						{
							itemInfo.videoCtid = item.getString("videoCtid");
						}
						if (item.has("goodcount"))
						{
							itemInfo.goodCount = item.getString("goodcount");
						}
						if (item.has("badcount"))
						{
							itemInfo.badCount = item.getString("badcount");
						}
						if (item.has("albumtype"))
						{
							itemInfo.albumType = item.getString("albumtype");
						}
						if (item.has("itemdesc"))
						{
							itemInfo.description = item.getString("itemdesc");
						}
						if (item.has("actualnum"))
						{
							itemInfo.actualNum = item.getString("actualnum");
						}
						if (item.has("itemscore"))
						{
							itemInfo.itemScore = item.getString("itemscore");
						}
						if (item.has("viewcount"))
						{
							itemInfo.viewCount = item.getString("viewcount");
						}
						if (item.has("play"))
						{
							itemInfo.play = item.getString("play");
						}
						if (item.has("download"))
						{
							itemInfo.download = item.getString("download");
						}
						if (item.has("match"))
						{
							JSONObject match = item.getJSONObject("match");
							if (match.has("begintime"))
							{
								itemInfo.matchInfo.beginTime = match.getString("begintime");
							}
							if (match.has("endtime"))
							{
								itemInfo.matchInfo.endTime = match.getString("endtime");
							}
							if (match.has("matchid"))
							{
								itemInfo.matchInfo.matchId = match.getString("matchid");
							}
							if (match.has("status"))
							{
								itemInfo.matchInfo.status = match.getString("status");
							}
							if (match.has("subscribecount"))
							{
								itemInfo.matchInfo.subscribeCount = match.getString("subscribecount");
							}
						}	
						// The same response-level serverinfo string, or "" when absent, is copied
						// into every item.
						itemInfo.serverInfo = serverInfo;
						
						alItemInfo.add(itemInfo);
					}
					updateTable5(alItemInfo, operator);
					KasLog.info("SNS_Recommend", "parser sucess");
					MsgManager.getInstance().sendMessage(new Msg(msgType,lenItems,0,null));
				}
				else
				{
					MsgManager.getInstance().sendMessage(new Msg(msgType,0,iRc,null));
				}
			}
			else
			{
				// send msg
				MsgManager.getInstance().sendMessage(new Msg(msgType,0,iRc,null));
			}
		}
		catch (Exception e)
		{
			KasLog.error("SNS_Recommend", "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgType,0,1001,null));
		}
		return true;
	}
	/**
	 * Runs under KasGlobalDef.recommendLock, so the create, clear and insert steps happen as one
	 * unit with respect to other holders of that lock. The table is created if missing and then
	 * cleared, so the new list replaces the old contents rather than being appended to them.
	 */
	private static void updateTable5(final ArrayList<ItemInfo> alItemInfo, SNSOperator operator)
	{
		KasLog.info("SNS_Recommend", "updateTable() <-----");
		if (alItemInfo == null)
		{
			return;
		}
		synchronized (KasGlobalDef.recommendLock)
		{
			final DBManager_Recommend dbInstance = (DBManager_Recommend) DBManager_Recommend.getInstance();
			final String tableName = DBManager_Recommend.buildTableName(operator.cacheName, operator.cacheKey);
			if (!dbInstance.tableExists(tableName))
			{
				dbInstance.createTable(tableName);
			}
			dbInstance.clearTable(tableName);
			dbInstance.insertItems(alItemInfo);
		}
		KasLog.info("SNS_Recommend", "updateTable() ----->");
	}
	/**
	 * Operators of any other type produce no message. The count travels in the third Msg argument.
	 */
	public static void sendCompleteMessage(int count, SNSOperator operator){
		if (operator.optType == SNSConstants.OPT_TYPE.SAMEITEMS)
		{			
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SAMEITEMS_COMPLETE,0,count,null));
		}
	}
}
