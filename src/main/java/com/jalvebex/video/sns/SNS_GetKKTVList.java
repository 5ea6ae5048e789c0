/*
 * Reads a JSON live-room list from a stream, turns each entry of "roomList" into a RoomInfo inside
 * one ProfileItem, and posts TYPE_GETKKTVLIST_COMPLETE. A TagCode of 0 together with a roomList
 * sends the item with error 0. Any other TagCode, or a missing roomList, sends TagCode as the
 * error with no item. Any exception, such as malformed JSON, a missing TagCode or a field of the
 * wrong type, drops the whole list and sends 1001.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.datastruct.ProfileItem;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class SNS_GetKKTVList {
	private static final String TAG = KasLog.identity("SNS_GetKKTVList");
	
	public static boolean parseKKTVList(InputStream is){
		try {
			StringBuilder sb = new StringBuilder();
	        // Lines are joined with their line breaks dropped, which the JSON parser tolerates
	        // because whitespace between tokens is optional.
	        BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
	        String line = br.readLine();
	        while(null != line){           	
	            sb.append(line);
	            line = br.readLine();
	        }
	        String son = sb.toString();
	        if(son != null)
	        	son = son.replaceAll("\uFEFF", "");
	        KasLog.info(TAG, ">>>>>>" + son);
	        JSONObject jsonobject = new JSONObject(son);
	        int val = jsonobject.getInt("TagCode");
	        // With TagCode 0 but no "roomList", the else branch posts error 0 with a null item, so
	        // listeners must check the item as well as the code.
	        if(val == 0 && jsonobject.has("roomList")){
	        	JSONArray roomlist = jsonobject.getJSONArray("roomList");
	        	ProfileItem item = new ProfileItem();
				// the live category's id, as the screen checks it against its cid
				item.id = item.typeId = "23";
	        	
        		int len = roomlist.length();
        		for(int i=0; i<len; i++){
        			// A roomList entry that is not an object fails this cast and lands in the
        			// catch, giving 1001 for the whole response.
        			JSONObject itemObject = (JSONObject) roomlist.opt(i);
        			RoomInfo ri = new RoomInfo();
        			// Every field is optional. Missing keys leave the RoomInfo defaults, and
        			// numeric ids are stored as decimal strings; the name, poster, audience, level and
        			// rookie mark also under the names the screen reads.
        			if(itemObject.has("nickname"))
        				ri.name = ri.nickname = itemObject.getString("nickname");
        				
        			if(itemObject.has("poster_path_272"))
        				ri.thumbUrl = ri.posterUrl = itemObject.getString("poster_path_272");

        			if(itemObject.has("userId"))
        				ri.userId = String.valueOf(itemObject.getInt("userId"));
        			if(itemObject.has("onlineCount"))//online
        				ri.memberCount = ri.onlineCount = String.valueOf(itemObject.getInt("onlineCount"));
        			if(itemObject.has("max"))//max
        				ri.maxCount = String.valueOf(itemObject.getInt("max"));
        			if(itemObject.has("roomId"))
        				ri.roomId = String.valueOf(itemObject.getInt("roomId"));
        			if(itemObject.has("livestarttime"))
        				ri.liveStartTime = itemObject.getLong("livestarttime");
        			if(itemObject.has("liveendtime"))
        				ri.liveEndTime = itemObject.getLong("liveendtime");
        			if(itemObject.has("nextstarttime"))
        				ri.nextStartTime = itemObject.getLong("nextstarttime");
        			if(itemObject.has("actorLevel"))
        				ri.level = ri.actorLevel = itemObject.getInt("actorLevel");
        			if(itemObject.has("richLevel"))
        				ri.richLevel = itemObject.getInt("richLevel");
        			if(itemObject.has("isRookie"))
        				ri.rookie = ri.isRookie = (itemObject.getInt("isRookie") != 0);
        			if(itemObject.has("isSuper"))
        				ri.isSuper = (itemObject.getInt("isSuper") != 0);
        			if(itemObject.has("isWeekly"))
        				ri.isWeekly = (itemObject.getInt("isWeekly") != 0);
        			if(itemObject.has("signature"))
        				ri.signature = itemObject.getString("signature");

        			item.rooms.add(ri);
        		}
	        	
	        	MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE, 0,0,item));
	        }else{
	        	MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE, 0, val, null));
	        }
		} 
		catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE, 0, 1001, null));
		}
		return true;
	}
	
	/**
	 * Posts a completion message carrying only an error code and no item, for callers that end the
	 * request without parsing a body.
	 */
	public static void notifyKKTVListComplete(int errorCode){
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETKKTVLIST_COMPLETE, 0, errorCode, null));
	}
}
