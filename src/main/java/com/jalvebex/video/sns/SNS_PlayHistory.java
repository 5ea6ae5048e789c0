/*
 * Builds signed GET requests that add, delete and fetch a user's play history, and turns the JSON
 * replies into messages. The three create methods share one pattern: the URL is SNSManager's
 * keyword plus a page path, each non-empty argument becomes a parameter, and the MD5 hash of the
 * app secret plus the built parameter string is appended as appsig. parseGetPlayHistoryResponse
 * converts each playhistory entry into a VideoNode, stores the list in DBManager_History under the
 * operator's cache key and posts TYPE_GETPLAYHISTORY_COMPLETE. parseAddOrDelPlayHistoryResponse
 * only relays rc, and notifyPlayHistoryResult posts the completion message matching the operator's
 * type with a given result code.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNS_PlayHistory {
	
	public static SNSOperator createAddPlayHistoryRequest(String userid,String itemid,
			String albumid,String playtime,String pagePnum,String pageIdx, String playtype,String sourceid)
	{
		SNSOperator aoSNSOpt = new SNSOperator();
		aoSNSOpt.setOptType(SNSConstants.OPT_TYPE.ADDPLAYHISTORY);//操作类型
		aoSNSOpt.setHttpMethod("get");//提交方式
		// The keyword field of SNSManager is used as the URL prefix; the trailing "?" lets the
		// parameters follow directly.
		String tmp_url=SNSManager.getInstance().keyword + "video/addplayhistory.htm?";
		aoSNSOpt.setUrl(tmp_url);//sns连接地址
		aoSNSOpt.setToken(SNSManager.getInstance().getToken());
		aoSNSOpt.addParam("appkey", "YOUR_APP_KEY");// appkey
		// Null or empty arguments are left out, so the server sees only the fields supplied; the
		// same rule holds for every optional field here and in the other create methods.
		if(userid != null && userid.length() > 0)
		{
			aoSNSOpt.addParam("userid", userid);
		}
		if(itemid != null && itemid.length() > 0)
		{
			aoSNSOpt.addParam("itemid", itemid);
		}
		if(albumid != null && albumid.length() > 0)
		{
			aoSNSOpt.addParam("albumid", albumid);
		}
		if(playtime != null && playtime.length() > 0)
		{
			aoSNSOpt.addParam("playtime", playtime);
		}
		// pagePnum and pageIdx are sent as pagepnum and pageindex, the same keys the get-history
		// reply is read with.
		if(pagePnum != null && pagePnum.length() > 0)
		{
			aoSNSOpt.addParam("pagepnum", pagePnum);
		}
		if(pageIdx != null && pageIdx.length() > 0)
		{
			aoSNSOpt.addParam("pageindex", pageIdx);
		}
		if(playtype != null && playtype.length() > 0)
		{
			aoSNSOpt.addParam("playtype", playtype);
		}
		if(sourceid != null && sourceid.length() > 0)
		{
			aoSNSOpt.addParam("sourceid", sourceid);
		}

		// Every param added so far, including appkey, is hashed after the app secret; appsig is
		// added afterwards and so is not signed.
		String param = KasUtil.buildParamString(aoSNSOpt.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + param);
		aoSNSOpt.addParam("appsig", sign);// APPSIG
		KasLog.info("SNS_PlayHistory", "URL = " + aoSNSOpt.url
				+ param + "&appsig=" + sign);
		return aoSNSOpt;
	}
	
	/**
	 * Same URL prefix and signing as the add request, with only userid and itemid sent.
	 */
	public static SNSOperator createDelPlayHistoryRequest(String userid,String itemid)
	{
		SNSOperator aoSNSOpt = new SNSOperator();
		aoSNSOpt.setOptType(SNSConstants.OPT_TYPE.DELPLAYHISTORY);//操作类型
		aoSNSOpt.setHttpMethod("get");//提交方式
		String tmp_url=SNSManager.getInstance().keyword + "video/delplayhistory.htm?";
		aoSNSOpt.setUrl(tmp_url);//sns连接地址
		aoSNSOpt.setToken(SNSManager.getInstance().getToken());
		aoSNSOpt.addParam("appkey", "YOUR_APP_KEY");// appkey
		if(userid != null && userid.length() > 0)
		{
			aoSNSOpt.addParam("userid", userid);
		}
		if(itemid != null && itemid.length() > 0)
		{
			aoSNSOpt.addParam("itemid", itemid);
		}

		String param = KasUtil.buildParamString(aoSNSOpt.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + param);
		aoSNSOpt.addParam("appsig", sign);// APPSIG
		KasLog.info("SNS_PlayHistory", "URL = " + aoSNSOpt.url
				+ param + "&appsig=" + sign);
		return aoSNSOpt;	
	}
	
	/**
	 * Same URL prefix and signing, with userid as the only optional field.
	 */
	public static SNSOperator createGetPlayHistoryRequest(String userid)
	{
		SNSOperator aoSNSOpt = new SNSOperator();
		aoSNSOpt.setOptType(SNSConstants.OPT_TYPE.GETPLAYHISTORY);//操作类型
		aoSNSOpt.setHttpMethod("get");//提交方式
		String tmp_url=SNSManager.getInstance().keyword + "video/getplayhistory.htm?";
		aoSNSOpt.setUrl(tmp_url);//sns连接地址
		aoSNSOpt.setToken(SNSManager.getInstance().getToken());
		aoSNSOpt.addParam("appkey", "YOUR_APP_KEY");// appkey
		if(userid != null && userid.length() > 0)
		{
			aoSNSOpt.addParam("userid", userid);
		}

		String param = KasUtil.buildParamString(aoSNSOpt.params);
		String sign = MD5Digest.hash("YOUR_APP_SECRET" + param);
		aoSNSOpt.addParam("appsig", sign);// APPSIG
		KasLog.info("SNS_PlayHistory", "URL = " + aoSNSOpt.url
				+ param + "&appsig=" + sign);
		return aoSNSOpt;		
	}
	
	public static boolean parseGetPlayHistoryResponse(InputStream stream,
			SNSOperator aoSNSOpt)
	{
		KasLog.debug("SNS_PlayHistory", "parsePlayHistory");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_GETPLAYHISTORY_COMPLETE;
		try
		{
			StringBuilder sb = new StringBuilder();
			// The reply is decoded as UTF-8 and its lines are joined without their line breaks
			// before parsing.
			BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			String bufferStr = br.readLine();//逐行读取
			while (null != bufferStr)
			{   
			    sb.append(bufferStr);
			    bufferStr = br.readLine();
			}
			String jsonStr = sb.toString();
			if(null != jsonStr)
			{
				// U+FEFF (the byte-order mark) is removed wherever it appears, since JSONObject
				// rejects text that does not start with an opening brace.
				jsonStr = jsonStr.replaceAll("\uFEFF", "");
			}
			KasLog.info("SNS_PlayHistory", "json = " + jsonStr);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// getInt throws when rc is missing or not numeric, which lands in the catch and
			// reports 1001.
			int rc = jsonObj.getInt("rc");
			KasLog.info("SNS_PlayHistory", "code = " + rc);
			// rc 0 without a playhistory array takes the else branch and reports rc 0 with no
			// data.
			if(rc == 0 && jsonObj.has("playhistory"))
			{
				ArrayList<VideoNode> videoNodeList = new ArrayList<VideoNode>();
				JSONArray array = jsonObj.getJSONArray("playhistory");
				int size = array.length();	
				KasLog.info("SNS_PlayHistory", "size = " + size);
				for(int i=0; i< size; i++)
				{
					JSONObject json = (JSONObject) array.opt(i);
					VideoNode videonode = new VideoNode();
					// author is always set to "0" for history entries.
					videonode.author = "0";
					if(json.has("playtype"))
					{
						// Reply keys map onto differently named fields: playtype to channelName,
						// playtime to mVideoResumePos, pageindex to mVideoIndex and pagepnum to
						// mNodePageNum; absent keys leave the field as VideoNode sets it.
						videonode.channelName = json.getString("playtype");
					}
					if(json.has("playtime"))
					{
						videonode.mVideoResumePos = json.getLong("playtime");
					}
					if(json.has("pageindex"))
					{
						videonode.mVideoIndex = json.getInt("pageindex");
					}
					if(json.has("pagepnum"))
					{
						videonode.mNodePageNum = json.getInt("pagepnum");
					}
					if(json.has("video")) 
					{
						JSONObject jsonVideo = json.getJSONObject("video");
						if(jsonVideo.has("source"))
						{
							JSONArray sourceNodeArray = jsonVideo.getJSONArray("source");
							// Only the first entry of the source array is read.
							JSONObject jsonSource = (JSONObject) sourceNodeArray.opt(0);
							if(jsonSource.has("weburi"))
							{
								videonode.mstrWebUri = jsonSource.getString("weburi");
							}
							if(jsonSource.has("uri"))
							{
								videonode.mstrRemotePageUri = jsonSource.getString("uri");
							}
							if(jsonSource.has("id"))
							{
								videonode.mstrSdiOnServer = jsonSource.getString("id");
							}
						}
						if(jsonVideo.has("itemid"))
						{
							videonode.mVideoID = jsonVideo.getInt("itemid");
						}				
						if(jsonVideo.has("itemtitle"))
						{
							videonode.mstrTitle = jsonVideo.getString("itemtitle");
						}
						if(jsonVideo.has("itemthumbnail"))
						{
							videonode.mstrThumbUri = jsonVideo.getString("itemthumbnail");
						}
					}
					if(json.has("album")) 
					{
						// Album data fills the same node: actualnum, the album itemid as mAlbumID,
						// and itemdesc as the description.
						JSONObject jsonAlbum = json.getJSONObject("album");
						if(jsonAlbum.has("actualnum"))
						{
							videonode.mActualNum = jsonAlbum.getInt("actualnum");
						}
						if(jsonAlbum.has("itemid"))
						{
							videonode.mAlbumID = jsonAlbum.getInt("itemid");
						}
						if(jsonAlbum.has("itemdesc"))
						{
							videonode.mstrDescription = jsonAlbum.getString("itemdesc");
						}
					}
					videoNodeList.add(videonode);
				}
				// All entries are inserted under the operator's cacheKey before the message is
				// sent; the message carries the count and the list itself.
				DBManager_History historyTable = (DBManager_History) DBManager_History.getInstance();
				historyTable.insertNodes(videoNodeList, aoSNSOpt.cacheKey);
				KasLog.info("SNS_PlayHistory", "parser sucess");
				// 发送消息
				MsgManager.getInstance().sendMessage(
						new Msg(msgType, size, 0, videoNodeList));
			}
			else
			{
				MsgManager.getInstance().sendMessage(
						new Msg(msgType, 0, rc, null));
			}
		}catch(Exception e)
		{
			// Any exception, whether JSON format or I/O, is reported with the fixed code 1001 and
			// no data.
			KasLog.error("SNS_PlayHistory", "error " + e.toString());
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, 1001, null));
		}
		return true;
	}

	public static void parseAddOrDelPlayHistoryResponse(InputStream stream,
			SNSOperator aoSNSOpt)
	{
		KasLog.debug("SNS_PlayHistory", "parseResponse");
		IMsg.TYPE msgType = IMsg.TYPE.TYPE_ADDPLAYHISTORY_COMPLETE;
		// The operator's type picks the message: DELPLAYHISTORY gets the delete completion, any
		// other type the add completion.
		if(aoSNSOpt.optType == SNSConstants.OPT_TYPE.DELPLAYHISTORY)
		{
			msgType = IMsg.TYPE.TYPE_DELPLAYHISTORY_COMPLETE;
		}
		try
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

			String bufferStr = br.readLine();//逐行读取
			while (null != bufferStr)
			{   
			    sb.append(bufferStr);
			    bufferStr = br.readLine();
			}
			String jsonStr = sb.toString();
			if(null != jsonStr)
			{
				jsonStr = jsonStr.replaceAll("\uFEFF", "");
			}
			KasLog.info("SNS_PlayHistory", "json = " + jsonStr);
			JSONObject jsonObj = new JSONObject(jsonStr);
			// The server rc is passed through unchanged as the result; the reply carries no other
			// data.
			int rc = jsonObj.getInt("rc");
			KasLog.info("SNS_PlayHistory", "code = " + rc);
			// 发送消息
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, rc, null));
		}catch(Exception e)
		{
			KasLog.error("SNS_PlayHistory", "error " + e.toString());
			MsgManager.getInstance().sendMessage(
					new Msg(msgType, 0, 1001, null));
		}
	}
	
	public static void notifyPlayHistoryResult(int result, SNSOperator aoSNSOpt)
	{
		// Each history operator type maps to its own completion message; operators of any other
		// type post nothing.
		if(aoSNSOpt.optType == SNSConstants.OPT_TYPE.ADDPLAYHISTORY)
		{
			// 发送消息
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_ADDPLAYHISTORY_COMPLETE, 0, result, null));		
		}else if(aoSNSOpt.optType == SNSConstants.OPT_TYPE.DELPLAYHISTORY)
		{
			// 发送消息
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_DELPLAYHISTORY_COMPLETE, 0, result, null));		
		}else if(aoSNSOpt.optType == SNSConstants.OPT_TYPE.GETPLAYHISTORY)
		{
			// 发送消息
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_GETPLAYHISTORY_COMPLETE, 0, result, null));		
		}
	}
}
