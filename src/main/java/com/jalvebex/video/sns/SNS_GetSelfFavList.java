/*
 * Builds and handles the request for a user's list of favourite albums. createSelfFavListRequest
 * assembles a signed GET operator and keeps the user id in userTag. parseSelfFavListResponse later
 * reads the response stream into ItemInfo objects, and when the server sends an item array it
 * passes them to updateItemTable, which rewrites that user's favourite timeline table while
 * holding the shared database lock. Each parse outcome is posted as a TYPE_GETSELFFAVLIST_DB_READY
 * message, and notifyComplete posts a separate completion message. The operator passed to the
 * parser must be the one built here, because the table name is derived from its userTag.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_UserProfile;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TopicItem;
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
 * 获取自己收藏的专辑
 */
public class SNS_GetSelfFavList {
	/**
	 * 创建请求自己收藏的专辑列表的Operator
	 * @param userid
	 * @param breakpoint
	 * @param needTotal
	 * @return
	 */
	public static SNSOperator createSelfFavListRequest(String userid, String breakpoint,int needTotal)
	{
		// Stays null when userid is null or empty, so callers must check the result before sending
		// it.
		SNSOperator operator = null;
		if(null != userid && userid.length() != 0)
		{
			operator = new SNSOperator();

			operator.setOptType(SNSConstants.OPT_TYPE.GETSELFFAVLIST);
			operator.setHttpMethod("get");
			operator.setUrl(SNSManager.getInstance().serverUrl + "video/getfavoritetimeline.htm?");
			operator.setSessionId(SNSManager.getInstance().getSessionId());
			// userTag carries the user id through to updateItemTable, which derives the table name
			// from it.
			operator.userTag = userid;

			operator.addParam("appkey", "YOUR_APP_KEY");
			operator.addParam("userid", userid);
			// A null breakpoint is sent as "0", so the server always receives this parameter.
			operator.addParam("breakpoint", breakpoint==null?"0":breakpoint);
			// needTotal is sent as text in pnum, while the page size in pcount is fixed at 20.
			operator.addParam("pnum", String.valueOf(needTotal));
			operator.addParam("pcount", "20");
			
			// The query string covers only the five parameters added so far, so appsig must be
			// added last; any parameter added after it would not be part of the signed string.
			String keyString = KasUtil.buildQueryString(operator.params);// URL 后半部分参数
			String appSig = "YOUR_APP_SECRET" + keyString;
			// The signature is the hex MD5 of the fixed prefix followed by that query string.
			appSig = MD5Digest.md5Hex(appSig);            
			operator.addParam("appsig", appSig);
			KasLog.debug("SNS_GetSlefFavList", "URL = " + operator.url + keyString + "&appsig=" + appSig);
		}
		return operator;
	}
	
	/**
	 * 解析自己收藏的专辑列表
	 * @param instream
	 * @param operator
	 * @return
	 */	
	public static boolean parseSelfFavListResponse(InputStream instream, SNSOperator operator)
	{
		KasLog.info("SNS_GetSlefFavList", "parserResponse");
		String json;
		// Remains null if the response has no breakpoint key, and that null is passed on to the
		// table update.
		String breakpoint = null;
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETSELFFAVLIST_DB_READY;
		ArrayList<ItemInfo> itemList = null;
		try
		{
			StringBuilder stringBuilder = new StringBuilder();  
			BufferedReader reader = new BufferedReader(new InputStreamReader(instream,"UTF-8"));
			// Lines are joined without separators, which does not change the parsed result for
			// JSON because line breaks between tokens are only whitespace.
			String inputStr = reader.readLine();
	        while(inputStr != null) 
	        {  
	            stringBuilder.append(inputStr);  
	            inputStr = reader.readLine();  
	        }  
	        json = stringBuilder.toString();
	        if(json != null)
	        {
	        	// Removes any U+FEFF byte-order mark, which would otherwise make the JSONObject
	        	// constructor fail on the first character.
	        	json = json.replaceAll("\uFEFF", "");
	        }
	        KasLog.debug("SNS_GetSlefFavList", "json = " + json);
			JSONObject jsonObject= new JSONObject(json);
			if(jsonObject.has("breakpoint"))
			{
				breakpoint = jsonObject.getString("breakpoint");
			}
	        // getInt throws if rc is missing, which sends control to the catch block and error
	        // code 1001.
	        int rc = jsonObject.getInt("rc");
			KasLog.debug("SNS_GetSlefFavList", "rc = " + rc);
			// The message's second and third arguments encode the outcome: rc 0 with an item array
			// gives (count, 0), rc 0 without one gives (0, 0), a nonzero rc gives (0, rc), and any
			// exception gives (0, 1001).
			if(rc == 0)
			{
				if(jsonObject.has("item"))
				{
					itemList = new ArrayList<ItemInfo>();
					JSONArray itemArray= jsonObject.getJSONArray("item");
					int itemNum = itemArray.length();
					for(int i=0 ; i< itemNum; i++)
					{
						ItemInfo tempItem = new ItemInfo();
						JSONObject jsonItem = (JSONObject) itemArray.opt(i);
						// A ChannelItem exists only when channelId is present; the channel fields
						// below are copied into it only in that case.
						ChannelItem tempChannel = null;
						if(jsonItem.has("channelId"))
						{
							tempChannel = new ChannelItem();
							tempChannel.channelId = jsonItem.getString("channelId");
						}
						// The topic is parsed whenever lastPublishedTopic is present, but it is
						// kept only if a channel was created for this entry.
						if(jsonItem.has("lastPublishedTopic"))
						{
							TopicItem topic = new TopicItem();
							JSONObject topicInfo = jsonItem.getJSONObject("lastPublishedTopic");
							if(topicInfo.has("id"))
							{
								topic.id = topicInfo.getString("id");
							}
							if(topicInfo.has("desc"))
							{
								topic.desc = topicInfo.getString("desc");
							}
							if(topicInfo.has("cover"))
							{
								topic.cover = topicInfo.getString("cover");
							}
							if(topicInfo.has("title"))
							{
								topic.title = topicInfo.getString("title");
							}
							if(tempChannel != null)
							{
								tempChannel.lastTopic = topic;
							}
						}
						if(jsonItem.has("updatetime"))
						{
							tempItem.updateTime = jsonItem.getString("updatetime");
						}
						if(jsonItem.has("itemid")) 
						{
							tempItem.itemId = jsonItem.getString("itemid");
						}
						if(jsonItem.has("itemtype")) 
						{
							tempItem.itemType = jsonItem.getString("itemtype");
							if(tempChannel != null)
							{
								tempChannel.itemId = jsonItem.getString("itemid");
							}
						}
						if(jsonItem.has("itemtitle")) 
						{
							tempItem.title = jsonItem.getString("itemtitle");
							if(tempChannel != null)
							{
								tempChannel.title = jsonItem.getString("itemtitle");
							}
						}
						if(jsonItem.has("summary")) 
						{
							tempItem.summary = jsonItem.getString("summary");
						}
						if(jsonItem.has("itemthumbnail")) 
						{
							tempItem.thumbnail = jsonItem.getString("itemthumbnail");
							if(tempChannel != null)
							{
								tempChannel.thumbnail = jsonItem.getString("itemthumbnail");
							}
						}
						if(jsonItem.has("videoCtid")) 
						{
							tempItem.videoCtId = jsonItem.getString("videoCtid");
						}
						if(jsonItem.has("goodcount")) 
						{
							tempItem.goodCount = jsonItem.getString("goodcount");
						}
						if(jsonItem.has("badcount")) 
						{
							tempItem.badCount = jsonItem.getString("badcount");
						}
						if(jsonItem.has("albumtype")) 
						{
							tempItem.albumType = jsonItem.getString("albumtype");
						}
						if(jsonItem.has("itemdesc")) 
						{
							tempItem.desc = jsonItem.getString("itemdesc");
							if(tempChannel != null)
							{
								tempChannel.desc = jsonItem.getString("itemdesc");
							}
						}
						if(jsonItem.has("actualnum")) 
						{
							tempItem.actualNum = jsonItem.getString("actualnum");
						}
						if(jsonItem.has("itemscore")) 
						{
							tempItem.score = jsonItem.getString("itemscore");
						}
						if(jsonItem.has("viewcount")) 
						{
							tempItem.viewCount = jsonItem.getString("viewcount");
						}
						if(jsonItem.has("play")) 
						{
							tempItem.play = jsonItem.getString("play");
						}
						if(jsonItem.has("download")) 
						{
							tempItem.download = jsonItem.getString("download");
						}
						if(jsonItem.has("h5weburl")) 
						{
							tempItem.h5WebUrl = jsonItem.getString("h5weburl");
						}
						if(jsonItem.has("sharecount")) 
						{
							tempItem.shareCount = jsonItem.getString("sharecount");
						}
						if(jsonItem.has("rewordscount")) 
						{
							tempItem.rewordsCount = jsonItem.getString("rewordscount");
						}
						if(jsonItem.has("newflag"))
						{
							tempItem.newFlag = jsonItem.getString("newflag");
						}
						// Each optionsource entry becomes one SourceInfo, appended to
						// tempItem.sources in array order; the nested h5weburl object supplies url
						// and duration.
						if(jsonItem.has("optionsource"))
						{
							JSONArray sourceArray = jsonItem.getJSONArray("optionsource");
							for(int j = 0; j < sourceArray.length() ; j++)
							{
								SourceInfo sourceInfo = new SourceInfo();
								JSONObject jsonSource = (JSONObject) sourceArray.opt(j);
								if(jsonSource.has("optionid"))
								{
									sourceInfo.optionId = jsonSource.getString("optionid");
								}
								if(jsonSource.has("optionweburi"))
								{
									sourceInfo.optionWebUri = jsonSource.getString("optionweburi");
								}
								if(jsonSource.has("playtype"))
								{
									sourceInfo.playType = jsonSource.getString("playtype");
								}
								if(jsonSource.has("h5weburl"))
								{
									JSONObject jsonH5 = jsonSource.getJSONObject("h5weburl");
									if(jsonH5.has("url"))
									{
										sourceInfo.h5Url = jsonH5.getString("url");
									}
									if(jsonH5.has("duration"))
									{
										sourceInfo.h5Duration = jsonH5.getString("duration");
									}
								}
								if(jsonSource.has("optionuri"))
								{
									sourceInfo.optionUri = jsonSource.getString("optionuri");
								}
								tempItem.sources.add(sourceInfo);
							}
						}
						if(tempChannel != null)
						{
							tempItem.channel = tempChannel;
						}
						itemList.add(tempItem);
					}
					// Runs whenever the item key exists, even for an empty array, so an empty
					// array still clears the stored table.
					updateItemTable(itemList, operator, breakpoint);
					KasLog.debug("SNS_GetSlefFavList", "parser sucess");
					// itemNum is the array length. For example, three entries produce a message
					// with count 3 and error 0.
					MsgManager.getInstance().sendMessage(new Msg(msgType, itemNum, 0, null));
				}
				else
				{
					MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 0, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(msgType, 0, rc, null));
			}
		}
		catch(Exception e)
		{
			KasLog.warn("SNS_GetSlefFavList", "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgType, 0, 1001, null));
		}
		// Returns true on every path, so callers learn about failures only from the posted
		// message.
		return true;
	}
	
	/**
	 * 更新表
	 * @param itemList 自己的收藏列表
	 * @param operator
	 * @param breakpoint
	 */
	private static void updateItemTable(ArrayList<ItemInfo> itemList,
			SNSOperator operator,String breakpoint)
	{
		KasLog.debug("SNS_GetSlefFavList", "updateTable() <-----");
		if(itemList != null)
		{
			// The existence check, create, clear and update all run under the global dbLock, so no
			// other block synchronized on that lock can run between the clear and the refill.
			synchronized(KasGlobalDef.dbLock)
			{
				DBManager_UserProfile dbm = (DBManager_UserProfile) DBManager_UserProfile.getInstance();
				String tableName = DBManager_UserProfile.getFavTimelineTableName(operator.userTag);
				if(!dbm.isTableExist(tableName))
				{
					dbm.createTimelineTable(tableName);
				}
				// clearTable runs before updateFavTimeline, so rows from an earlier response are
				// not kept alongside the new list.
				dbm.clearTable(tableName);
				dbm.updateFavTimeline(itemList,operator.userTag,breakpoint);
			}
			KasLog.debug("SNS_GetSlefFavList", "updateTable() ----->");
		}
	}
	
	/**
	 * 发送请求完成消息
	 * @param error 错误码
	 * @param operator
	 */
	public static void notifyComplete(int error, SNSOperator operator)
	{
		// Operators of any other type are ignored; error is passed on as the message's third
		// argument.
		if(operator.optType == SNSConstants.OPT_TYPE.GETSELFFAVLIST)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSELFFAVLIST_COMPLETE, 0, error, null));
		}
	}
}
