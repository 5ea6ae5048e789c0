/*
 * Builds the signed GET request for one page of a subject's detail list, then parses the JSON
 * reply into one AlbumInfo with its ItemInfo and SourceInfo entries and stores it through
 * DBManager_Subject. createSubdetailOperator prepares the SNSOperator, and parseResponse is later
 * given the reply stream together with an operator whose cacheName and cacheKey pick the table and
 * the album's id and type. parseResponse reports each of its outcomes with a
 * TYPE_SUBDETAIL_DB_READY message carrying an item count and a result code. notifyComplete
 * separately posts TYPE_SUBDETAIL_COMPLETE for subdetail operators. Database writes happen under
 * the shared KasGlobalDef.DB_LOCK.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Subject;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

/*******************************************************************************
 * 获取专辑页信息
 *******************************************************************************/
public class SNS_Subject
{
	/**
	 * 获取subdetail接口
	 */
	public static SNSOperator createSubdetailOperator(String subid,String subctid,int pagenum)
	{

		// Parameters are added in a fixed order; pnum carries the caller's page number as text (3
		// becomes "3") while pcount is always "50".
		SNSOperator sso = new SNSOperator();
		sso.setOptType(SNSConstants.OPT_TYPE.SUBDETAIL);
		sso.setHttpMethod("get");
		// The URL is the base string held by SNSManager plus an endpoint path ending in "?", so
		// the logged URL below is a plain concatenation of it and the parameter string.
		sso.setUrl(SNSManager.getInstance().keyword + "video5api/subdetail.htm?");
		sso.setToken(SNSManager.getInstance().getToken());
		sso.addParam("appkey", "LMVideo");
		sso.addParam("itemid", subid);
		sso.addParam("itemtype", subctid);
		sso.addParam("pnum", String.valueOf(pagenum));
		sso.addParam("pcount", "50");
        
        // The signature covers every parameter added above, in the form buildParamString renders
        // them; appsig has to be added after this point, and any parameter added later would not
        // be covered by it.
        String params = KasUtil.buildParamString(sso.params);
        // The hashed key is the fixed numeric prefix followed directly by the parameter string,
        // with no separator between them.
        String key = "1275753600000" + params;
        String sig = MD5Digest.hash(key);
        sso.addParam("appsig", sig);
        
        KasLog.info("SNS_Subject", "URL = " + sso.url + params + "&appsig=" + sig);
		return sso;
	}
	/**
	 * 解析返回结果，并存入数据库
	 * @param isReader
	 * @param sso
	 */
	public static void parseResponse(InputStream isReader, SNSOperator sso)
	{
		KasLog.debug("SNS_Subject", "parserResponse");
		// All outcomes below report with this one message type; the second and third Msg arguments
		// carry the item count and the result code.
		IMsg.TYPE msg = IMsg.TYPE.TYPE_SUBDETAIL_DB_READY;
		try
		{
			/**读取返回结果，并转化为字符串*/
			StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator, so line breaks between JSON tokens are dropped;
            // the parsed result is unchanged because line breaks inside JSON strings must be
            // escaped.
            BufferedReader br = new BufferedReader(new InputStreamReader(isReader, "UTF-8"));
            String temString = br.readLine();
            while (temString != null)
            {
                sb.append(temString);
                temString = br.readLine();
            }
            String jsonString = sb.toString();
            if (jsonString != null)
            	jsonString = jsonString.replaceAll("\uFEFF", "");
            KasLog.info("SNS_Subject", "json = " + jsonString);
			JSONObject jsonObject = new JSONObject(jsonString);
			// getInt throws when "rc" is missing or not numeric, which lands in the catch and
			// reports code 1001.
			int rc = jsonObject.getInt("rc");
            KasLog.info("SNS_Subject", "rc = " + rc);
            int dataSize = 0;
            // Only rc 0 together with an "item" key builds an album; rc 0 without it, or any other
            // rc, skips the database and sends count 0 with that rc.
            if (rc == 0 && jsonObject.has("item"))
            {
                AlbumInfo albumInfo = new AlbumInfo();
                JSONArray jsonArray = jsonObject.getJSONArray("item");
                // dataSize counts every entry in "item", including entries that fill no field, and
                // is the count sent on success.
                dataSize = jsonArray.length();
                for (int i = 0; i < dataSize; i++)
                {
                    // An entry that is not a JSON object makes the cast throw, which aborts the
                    // whole page with code 1001 before anything is stored.
                    JSONObject jsonObj = (JSONObject) jsonArray.opt(i);
                    ItemInfo itemInfo = new ItemInfo();
                    if (jsonObj.has("optionsource"))
                    {//播放源
                    	// Sources keep the order of the optionsource array, and a missing key
                    	// leaves that SourceInfo field at its default.
                    	JSONArray sourceArray = jsonObj.getJSONArray("optionsource");
                    	for (int j = 0 ; j < sourceArray.length() ; j++)
                    	{
                    		SourceInfo sourceInfo = new SourceInfo();
                    		JSONObject sourceObj = (JSONObject) sourceArray.opt(j);
                    		if (sourceObj.has("optionid"))
                    		{
                    			sourceInfo.sdi = sourceObj.getString("optionid");
                    		}
                    		if (sourceObj.has("optionweburi"))
                    		{
                    			sourceInfo.webUri = sourceObj.getString("optionweburi");
                    		}
                    		if (sourceObj.has("playtype"))
                    		{
                    			sourceInfo.playType = sourceObj.getString("playtype");
                    		}
                    		if (sourceObj.has("h5weburl"))
                    		{
                    			sourceInfo.h5WebUrl = sourceObj.getString("h5weburl");
                    		}
                    		if (sourceObj.has("optionuri"))
                    		{
                    			sourceInfo.uri = sourceObj.getString("optionuri");
                    		}
                    		itemInfo.sources.add(sourceInfo);
                    	}
                    }
                    // Each item field is copied only when its key is present, so absent keys keep
                    // ItemInfo's defaults rather than being cleared.
                    if (jsonObj.has("itemid"))
                    {
                        itemInfo.itemId = jsonObj.getString("itemid");
                    }
                    if (jsonObj.has("itemtype"))
                    {
                        itemInfo.itemType = jsonObj.getString("itemtype");
                    }
                    if (jsonObj.has("itemtitle"))
                    {
                        itemInfo.title= jsonObj.getString("itemtitle");
                    }
                    if (jsonObj.has("summary"))
                    {//描述
                        itemInfo.summary= jsonObj.getString("summary");
                    }
                    if (jsonObj.has("itemthumbnail"))
                    {//图片
                        itemInfo.thumbnailUri = jsonObj.getString("itemthumbnail");
                    }
                    if (jsonObj.has("videoCtid"))
                    {
                        itemInfo.videoCtid = jsonObj.getString("videoCtid");
                    }
                    if (jsonObj.has("goodcount"))
                    {//顶
                        itemInfo.goodCount = jsonObj.getString("goodcount");
                    }
                    if (jsonObj.has("badcount"))
                    {//踩
                        itemInfo.badCount = jsonObj.getString("badcount");
                    }
                    if (jsonObj.has("albumtype"))
                    {
                        itemInfo.albumType = jsonObj.getString("albumtype");
                    }
                    if (jsonObj.has("itemdesc"))
                    {
                        itemInfo.description = jsonObj.getString("itemdesc");
                    }
                    if (jsonObj.has("actualnum"))
                    {//期数或集数
                        itemInfo.actualNum = jsonObj.getString("actualnum");
                    }
                    if (jsonObj.has("itemscore"))
                    {
                        itemInfo.itemScore = jsonObj.getString("itemscore");
                    }
                    if (jsonObj.has("viewcount"))
                    {//播放次数
                        itemInfo.viewCount = jsonObj.getString("viewcount");
                    }
                    if (jsonObj.has("play"))
                    {
                    	itemInfo.play = jsonObj.getString("play");
                    }
                    if (jsonObj.has("download"))
                    {
                    	itemInfo.download = jsonObj.getString("download");
                    }
                    if (jsonObj.has("match"))
                    {//赛程相关
                        // Match data is written into the item's existing match object rather than
                        // into a new one.
                        JSONObject jsonSub = jsonObj.getJSONObject("match");
                        if (jsonSub.has("begintime"))
                        {//开始时间
                            itemInfo.match.beginTime = jsonSub.getString("begintime");
                        }
                        if (jsonSub.has("endtime"))
                        {//结束时间
                            itemInfo.match.endTime = jsonSub.getString("endtime");
                        }
                        if (jsonSub.has("matchid"))
                        {//id
                            itemInfo.match.matchId = jsonSub.getString("matchid");
                        }
                        if (jsonSub.has("status"))
                        {//status
                            itemInfo.match.matchStatus = jsonSub.getString("status");
                        }
                        if (jsonSub.has("subscribecount"))
                        {//预约数
                            itemInfo.match.subscribeCount = jsonSub.getString("subscribecount");
                        }
                    }
                    albumInfo.items.add(itemInfo);
                }
                if (jsonObject.has("totalcount"))
                {
                    albumInfo.totalCount = jsonObject.getString("totalcount");
                }
                if (jsonObject.has("subcategory"))
                {//专辑信息
                    JSONObject jsonSub = jsonObject.getJSONObject("subcategory");
                    if (jsonSub.has("subctname"))
                    {//名称
                        albumInfo.name = jsonSub.getString("subctname");
                    }
                    if (jsonSub.has("subcticon"))
                    {//图片
                        albumInfo.icon = jsonSub.getString("subcticon");
                    }
                    if (jsonSub.has("subctdesc"))
                    {//描述
                        albumInfo.desc = jsonSub.getString("subctdesc");
                    }
                    if (jsonSub.has("commentcount"))
                    {//评论数
                        // The comment count is stored in lineCount.
                        albumInfo.lineCount = jsonSub.getString("commentcount");
                    }
                    if (jsonSub.has("subtype"))
                    {//类型
                        albumInfo.subType = jsonSub.getString("subtype");
                    }
                    if (jsonSub.has("weburl"))
                    {
                    	// The album-level web URL becomes a single SourceInfo holding only webUri.
                    	SourceInfo sourceInfo = new SourceInfo();
                    	sourceInfo.webUri = jsonSub.getString("weburl");
                    	albumInfo.sources.add(sourceInfo);
                    }
                }
                // cacheName and cacheKey come from the operator passed in, not from the response,
                // so they must be set before this runs; they also name the table that updateTable7
                // writes.
                albumInfo.cacheName = sso.cacheName;
                albumInfo.cacheKey = sso.cacheKey;
                // they are the subject's id and type, which its head is saved and read under
                albumInfo.itemId = sso.cacheName;
                albumInfo.itemType = sso.cacheKey;
                // An exception inside updateTable7 is caught below and reported as 1001 even
                // though the album itself parsed.
                updateTable7(albumInfo);   
                KasLog.info("SNS_Subject", "parser sucess");
                // Success sends the item count with result code 0.
                MsgManager.getInstance().sendMessage(new Msg(msg, dataSize, 0, null));
                return;
            }
            MsgManager.getInstance().sendMessage(new Msg(msg, 0, rc, null));
		}
		catch (Exception e)
		{
			KasLog.error("SNS_Subject", "error " + e.toString());
			// 1001 is the code for any thrown exception, whether from reading, parsing or storing.
			MsgManager.getInstance().sendMessage(new Msg(msg, 0, 1001, null));
		}
	}
	
	/**
	 * 更新数据库中的专辑表
	 * @param albuminfo
	 */
	private static void updateTable7(AlbumInfo albuminfo)
	{
		KasLog.info("SNS_Subject", "updateTable() <-----");
		// With no items nothing is written and the existing table stays as it was, while
		// parseResponse still reports rc 0 with a count of 0.
		if (albuminfo == null || albuminfo.items == null || albuminfo.items.size() == 0)
		{
			return;
		}
		// The existence check, create, clear and save run under one lock, so no other code holding
		// DB_LOCK can touch the table between the clear and the save.
		synchronized (KasGlobalDef.DB_LOCK)
		{
			DBManager_Subject subjectDb = (DBManager_Subject) DBManager_Subject.getInstance();
			// The table name depends only on cacheName and cacheKey, not on the page number, so
			// storing page 2 clears and replaces what page 1 stored for the same subject.
			String tableName = DBManager_Subject.buildTableName(albuminfo.cacheName, albuminfo.cacheKey);
			if(!subjectDb.isTableExist(tableName))
			{
			  subjectDb.createTable(tableName);
			}
			// Clearing before saving makes the table hold only the latest parsed page rather than
			// accumulating rows across calls.
			subjectDb.clearTable(tableName);
			subjectDb.saveAlbum(albuminfo);
		}
		KasLog.info("SNS_Subject", "updateTable() ----->");
	}
	public static void notifyComplete(int rc,SNSOperator sso)
	{
		// Operators of any other type are ignored; for subdetail operators the given rc is passed
		// through as the message's result code.
		if (sso.optType == SNSConstants.OPT_TYPE.SUBDETAIL)
		{
	        MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBDETAIL_COMPLETE, 0, rc, null));
		}
	}

}
