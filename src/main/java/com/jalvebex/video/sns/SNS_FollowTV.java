/*
 * Reads the server's JSON reply to a follow-TV request, turns each entry of its "item" array into
 * an ItemInfo, stores those items in the database table derived from the operator's cache key, and
 * reports the outcome as a TYPE_FOLLOWTV_COMPLETE message. parseResponse drives the flow: it reads
 * the stream, checks rc, then calls parseItems and saveItems. On success the message carries the
 * item count, otherwise it carries the server rc or 1001. notifyFollowTvComplete sends the same
 * message type with a code supplied by the caller.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_FollowTV;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNS_FollowTV
{
	private final static String TAG = "SNS_FollowTV";
	/**
	 * parse the follow tv response
	 * @param is response stream
	 * @param op the request operator
	 * @return always true
	 */
	public static boolean parseResponse(InputStream is, SNSOperator op)
	{
		KasLog.debug(TAG, "parserResponse");
		int rc = 0;
		boolean bRet = true;
		int count = 0;
		String json = null;
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_FOLLOWTV_COMPLETE;	

		try
		{

			StringBuilder sBuffer = new StringBuilder();
			// Lines are appended without separators, so line breaks are dropped; JSON does not
			// depend on them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = reader.readLine();
			while (line != null) 
			{ 
				sBuffer.append(line);
				line = reader.readLine();
			}

			json = sBuffer.toString();
			// Removes every U+FEFF byte order mark, which would otherwise stop JSONObject from
			// parsing the text.
			if(json != null)
				json = json.replaceAll("\ufeff", "");			
			KasLog.info(TAG, "json = " +json);

			JSONObject jData = new JSONObject(json);
			rc = jData.getInt("rc");

			KasLog.info(TAG, "rc = " +rc);

			// A zero rc without an "item" key takes the else branch, so listeners get count 0 and
			// rc 0 rather than a success count.
			if(0== rc && jData.has("item"))
			{

				ArrayList<ItemInfo> arrTemp = parseItems(jData);

				if(null != arrTemp)
				{
					count = arrTemp.size();
					saveItems(arrTemp, op);
				}
				else
				{
					// parseItems returns null if any single entry fails, so one bad entry discards
					// the whole batch; throwing here routes the case to the 1001 report and leaves
					// the stored table unchanged.
					throw new Exception("parse items failed");
				}

				KasLog.info(TAG, "parser sucess");
				//notify follow tv complete event
				MsgManager.getInstance().sendMessage(new Msg(msgType,count, 0, null));
			}
			else
			{
				// Failure from the server: the count is 0 and the third argument carries the
				// server's rc, for example 5 for an rc of 5.
				MsgManager.getInstance().sendMessage(new Msg(msgType,0, rc, null));	
			}	

		}

		catch(Exception e)
		{
			KasLog.error(TAG, "error " +e.toString());
			// 1001 is sent for local failures: a stream read error, invalid JSON, a missing or
			// non-integer "rc", a parse failure or a database exception thrown in saveItems.
			MsgManager.getInstance().sendMessage(new Msg(msgType,0, 1001, null));
		}
		// The result is true even on failure; callers learn the outcome only from the message.
		return bRet;
	}
	private static void saveItems( ArrayList<ItemInfo> arrItems, SNSOperator op)
	{
		KasLog.info("SNS_FollowTV", "updateTable() <-----");
		DBManager_FollowTV dbTemp = null;
		String table = null;
		if(arrItems != null)
		{
			//synchronize the DB operation
			synchronized(KasGlobalDef.dbLock)
			{
				// Holding KasGlobalDef.dbLock keeps the existence check, table creation, clearing
				// and insertion from interleaving with other code that locks the same object;
				// clearing first means each response replaces the previous items rather than
				// adding to them.
				dbTemp = (DBManager_FollowTV)DBManager_FollowTV.getInstance();
				table = DBManager_FollowTV.followTableName(op.cacheKey);
				//create table if table does not exist
				if(!dbTemp.tableExists(table))
					dbTemp.createTable(table);
				// clear the table
				dbTemp.clearTable(table);
				// add the new items info into the table
				dbTemp.insertItems(arrItems);
			}
			KasLog.info("SNS_FollowTV", "updateTable() ----->");
		}
	}
	/**
	 * notify follow tv complete event
	 * @param rc result code
	 * @param op the request operator
	 */
	public static void notifyFollowTvComplete(int rc, SNSOperator op)
	{
		// Operators of any other type produce no message.
		if(op.optType == SNSConstants.OPT_TYPE.FOLLOWTV)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_FOLLOWTV_COMPLETE, 0, rc, null));
		}
	}
	private static ArrayList<ItemInfo> parseItems( JSONObject o)
	{
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		JSONArray array = null;
		try
		{

			array = o.getJSONArray("item");
			int len = array.length();

			// Items keep the server's order; an array of three entries gives a list of three
			// ItemInfo objects.
			for(int i = 0; i < len; ++i)
			{
				ItemInfo itemInfo = new ItemInfo();
				ItemInfo info = itemInfo;
				// An entry that is not a JSON object causes a ClassCastException, which the catch
				// below turns into a null result.
				JSONObject obj = (JSONObject)(array.opt(i));
				//resolve optionsource
				if(obj.has("optionsource"))
				{
					JSONArray  arrTemp ;
					arrTemp = obj.getJSONArray("optionsource");
					for(int j = 0; j < arrTemp.length(); ++j)
					{
						SourceInfo infoSrc = new SourceInfo();
						JSONObject tempObj = (JSONObject)(arrTemp.opt(j));
						// Each field is copied only when its key is present; missing keys leave
						// the value that ItemInfo or SourceInfo already holds.
						if(tempObj.has("optionid"))
							infoSrc.optionId = tempObj.getString("optionid");
						if(tempObj.has("optionweburi"))
							infoSrc.optionWebUri = tempObj.getString("optionweburi");
						if(tempObj.has("playtype"))
							infoSrc.playType = tempObj.getString("playtype");
						if(tempObj.has("h5weburl"))
							infoSrc.h5WebUrl = tempObj.getString("h5weburl");
						if(tempObj.has("optionuri"))
							infoSrc.optionUri = tempObj.getString("optionuri");
						info.sources.add(infoSrc);
					}
				}

				// parse itemid
				if(obj.has("itemid"))
					info.itemId = obj.getString("itemid");
				
				// parse itemtype
				if(obj.has("itemtype"))
					info.itemType = obj.getString("itemtype");

				//parse item title
				if(obj.has("itemtitle"))
					info.title = obj.getString("itemtitle");

				//parse intro
				if(obj.has("summary"))
					info.summary = obj.getString("summary");

				// parse poster
				if(obj.has("itemthumbnail"))
					info.thumbnail = obj.getString("itemthumbnail");
				
				// parse channel CTID
				if(obj.has("videoCtid"))
					info.videoCtid = obj.getString("videoCtid");
				
				if(obj.has("goodcount"))
					info.goodCount = obj.getString("goodcount");
				if(obj.has("badcount"))
					info.badCount = obj.getString("badcount");
				if(obj.has("albumtype"))
					info.albumType = obj.getString("albumtype");
				
				if(obj.has("itemdesc"))
					info.desc = obj.getString("itemdesc");
				if(obj.has("actualnum"))
					info.actualNum = obj.getString("actualnum");
				if(obj.has("itemscore"))
					info.score = obj.getString("itemscore");
				if(obj.has("viewcount"))
					info.viewCount = obj.getString("viewcount");
				if(obj.has("play"))
					info.play = obj.getString("play");
				if(obj.has("download"))
					info.download = obj.getString("download");
				
				//parse match
				if(obj.has("match"))
				{
					// A "match" value that is not an object throws and fails the whole parse.
					JSONObject tempObj = obj.getJSONObject("match");
					if(tempObj.has("begintime"))
						info.match.beginTime = tempObj.getString("begintime");
					if(tempObj.has("endtime"))
						info.match.endTime = tempObj.getString("endtime");
					if(tempObj.has("matchid"))
						info.match.matchId = tempObj.getString("matchid");
					if(tempObj.has("status"))
						info.match.status = tempObj.getString("status");
					if(tempObj.has("subscribecount"))
						info.match.subscribeCount = tempObj.getString("subscribecount");
				}
				list.add(info);
			}
		}
		catch(Exception e)
		{
			KasLog.error(TAG, "parseiteminfo e=" + e.toString());
			// Null tells parseResponse that parsing failed, so nothing is saved.
			list = null;
		}
		return list;
	}
}
