/*
 * Builds signed GET requests for the room list, subscribe and unsubscribe, followed rooms and
 * check-in, and parses their JSON replies into the local database and app-wide messages. Each
 * builder fills an SNSOperator with the endpoint, token and parameters, then signs them with an
 * MD5 over a secret string followed by the serialized parameters. Each parser reads the whole
 * UTF-8 body, strips byte-order marks and checks the integer code. It stores parsed rooms or
 * sources by clearing and refilling a table, and posts a Msg through MsgManager, using 1001 when
 * anything throws.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_ShowGirl;
import com.jalvebex.video.datastruct.RoomInfo;
import com.jalvebex.video.datastruct.SGSource;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNS_ShowGirl {

	private static final String TAG = "SNS_ShowGirl";

	/**
	 * Builds the request for one page of rooms, with the page size fixed at 50. The uid argument
	 * is sent under the name sourceId, and only when non-empty. needSourceList is sent as the
	 * literal text true or false. The returned operator already carries appsig.
	 */
	public static SNSOperator createGetListRequest(String uid, int page, boolean needSourceList) {
		SNSOperator operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETSGLIST);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyParam + "anchor/getList.htm?");
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("page", String.valueOf(page));
		operator.addParam("pageSize", "50");
		if (uid != null && uid.length() > 0)
			operator.addParam("sourceId", uid);
		operator.addParam("needSourceList", needSourceList ? "true" : "false");

		// Signing order matters: the signature covers every parameter added so far, and appsig is
		// appended only afterwards, so it is not part of the string it signs. A parameter added
		// after this line would be sent but not signed. The other builders follow the same order.
		String nv = KasUtil.buildParamString(operator.params);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET" + nv);
		operator.addParam("appsig", appsig);
		KasLog.info(TAG, "URL = " + operator.url + nv + "&appsig=" + appsig);
		return operator;
	}

	/**
	 * Returns null without building anything when any of the three ids is null, so callers must
	 * check the result; empty strings are not rejected. One builder serves both directions:
	 * subscribe picks the operation type and the endpoint, while the parameter set is the same.
	 */
	public static SNSOperator createSubscribeRequest(boolean subscribe, String uid, String sourceId, String roomId) {
		SNSOperator operator = null;
		if (uid == null || sourceId == null || roomId == null)
			return operator;
		operator = new SNSOperator();
		operator.setOptType(subscribe ? SNSConstants.OPT_TYPE.SUBSCRIBESG : SNSConstants.OPT_TYPE.UNSUBSCRIBESG);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyParam + (subscribe ? "subscriber/subscribe.htm?" : "subscriber/unsubscribe.htm?"));
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("uid", uid);
		operator.addParam("sourceId", sourceId);
		operator.addParam("roomId", roomId);

		String nv = KasUtil.buildParamString(operator.params);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET" + nv);
		operator.addParam("appsig", appsig);
		KasLog.info(TAG, "URL = " + operator.url + nv + "&appsig=" + appsig);
		return operator;
	}

	/**
	 * Requests up to 50 followed rooms from the given breakpoint; a null uid yields a null
	 * operator.
	 */
	public static SNSOperator createGetFollowListRequest(String uid, String breakpoint) {
		SNSOperator operator = null;
		if (uid == null)
			return operator;

		operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.GETSGFOLLOWLIST);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyParam + "subscriber/flow/down.htm?");
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("uid", uid);
		operator.addParam("count", "50");
		// A null or empty breakpoint is replaced so the parameter is always present; e.g. a null
		// breakpoint is sent as breakpoint=0.
		if (breakpoint == null || breakpoint.length() == 0)
			breakpoint = "0";
		operator.addParam("breakpoint", breakpoint);

		String nv = KasUtil.buildParamString(operator.params);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET" + nv);
		operator.addParam("appsig", appsig);
		KasLog.info(TAG, "URL = " + operator.url + nv + "&appsig=" + appsig);
		return operator;
	}

	/**
	 * Same null rule as createSubscribeRequest: any null id yields a null operator. The operation
	 * type is SGCHECKIN, which postGetCompleteMessage has no branch for.
	 */
	public static SNSOperator createCheckinRequest(String uid, String sourceId, String roomId) {
		SNSOperator operator = null;
		if (uid == null || sourceId == null || roomId == null)
			return operator;
		operator = new SNSOperator();
		operator.setOptType(SNSConstants.OPT_TYPE.SGCHECKIN);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyParam + "checkin/room.htm?");
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("uid", uid);
		operator.addParam("sourceId", sourceId);
		operator.addParam("roomId", roomId);

		String nv = KasUtil.buildParamString(operator.params);
		String appsig = MD5Digest.hash("YOUR_APP_SECRET" + nv);
		operator.addParam("appsig", appsig);
		KasLog.info(TAG, "URL = " + operator.url + nv + "&appsig=" + appsig);
		return operator;
	}

	/**
	 * Sources and rooms are stored independently. With code 0, a sourceList is saved whenever
	 * present, and the rooms under itemPageInfo replace the table named after operator.cacheName.
	 * Every path posts a TYPE_GETSGLIST_DB_READY message carrying the room count and the code, and
	 * returns true, even on failure.
	 */
	public static boolean parseGetListResponse(InputStream ins, SNSOperator operator) {
		KasLog.debug(TAG, "parserGetListResponse");
		int num = 0;
		IMsg.TYPE cmd = IMsg.TYPE.TYPE_GETSGLIST_DB_READY;
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader jin = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			// readLine drops line terminators, so a multi-line body is joined into one string; for
			// JSON these breaks are only whitespace.
			String tmp = jin.readLine();
			while (tmp != null) {
				builder.append(tmp);
				tmp = jin.readLine();
			}
			String json_string = builder.toString();
			if (json_string != null) {
				json_string = json_string.replaceAll("\ufeff", ""); // 去掉bom头
			}
			KasLog.info(TAG, "json = " + json_string);
			JSONObject jsonObject = new JSONObject(json_string);
			// getInt throws when code is missing or not numeric, and the catch below then reports
			// 1001 instead of a server code.
			int rc = jsonObject.getInt("code");
			KasLog.info(TAG, "rc = " + rc);
			if (rc == 0 && jsonObject.has("data") && jsonObject.getJSONObject("data").has("sourceList")) {
				List<SGSource> sources = parseSourceList(jsonObject.getJSONObject("data").getJSONArray("sourceList"));
				saveSourceList(sources);
			}

			if (rc == 0 && jsonObject.has("data") && jsonObject.getJSONObject("data").has("itemPageInfo")) {
				// A null breakpoint is passed because this reply carries none. If itemPageInfo has
				// no items array, rooms is null, nothing is stored, and the message reports 0
				// rooms with the server code.
				ArrayList<RoomInfo> rooms = parseRoomInfos(jsonObject.getJSONObject("data").getJSONObject("itemPageInfo"), null);
				if (rooms != null) {
					saveRoomListToTable(rooms, operator.cacheName);
					KasLog.info(TAG, "parser sucess");
					num = rooms.size();
				}
				Msg msg = new Msg(cmd, num, rc, null);
				MsgManager.getInstance().sendMessage(msg);
				return true;
			} else {
				// Reached for a non-zero code or for a reply without itemPageInfo. A successful
				// reply with only a sourceList still saves the sources and lands here with count
				// 0.
				Msg msg = new Msg(cmd, 0, rc, null);
				MsgManager.getInstance().sendMessage(msg);
				return true;
			}
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			// 1001 marks a local failure: an unreadable stream, malformed JSON, a missing code or
			// any other exception thrown above.
			Msg msg = new Msg(cmd, 0, 1001, null);
			MsgManager.getInstance().sendMessage(msg);
			return true;
		}
	}

	/**
	 * Works like parseGetListResponse but for the followed-rooms feed. With code 0, the data
	 * object itself holds the items array. Its downBreakpoint, when present, is copied onto every
	 * parsed room before the rooms replace the table keyed by operator.cacheKey. Code 0 without
	 * data falls to the else branch and reports 0 rooms.
	 */
	public static boolean parseGetFollowListResponse(InputStream ins, SNSOperator operator) {
		KasLog.debug(TAG, "parserGetFollowList");
		int num = 0;
		IMsg.TYPE cmd = IMsg.TYPE.TYPE_GETSGFOLLOWLIST_DB_READY;
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader jin = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			String tmp = jin.readLine();
			while (tmp != null) {
				builder.append(tmp);
				tmp = jin.readLine();
			}
			String json_string = builder.toString();
			if (json_string != null) {
				json_string = json_string.replaceAll("\ufeff", ""); // 去掉bom头
			}
			KasLog.info(TAG, "json = " + json_string);
			JSONObject jsonObject = new JSONObject(json_string);
			int rc = jsonObject.getInt("code");
			KasLog.info(TAG, "rc = " + rc);
			if (rc == 0 && jsonObject.has("data")) {
				JSONObject jo = jsonObject.getJSONObject("data");
				String breakpoint = null;
				if (jo.has("downBreakpoint"))
					breakpoint = jo.getString("downBreakpoint");
				ArrayList<RoomInfo> rooms = parseRoomInfos(jo, breakpoint);
				if (rooms != null) {
					saveRoomListForOperator(rooms, operator);
					KasLog.info(TAG, "parser sucess");
					num = rooms.size();
				}
				Msg msg = new Msg(cmd, num, rc, null);
				MsgManager.getInstance().sendMessage(msg);
				return true;
			} else {
				Msg msg = new Msg(cmd, 0, rc, null);
				MsgManager.getInstance().sendMessage(msg);
				return true;
			}
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			Msg msg = new Msg(cmd, 0, 1001, null);
			MsgManager.getInstance().sendMessage(msg);
			return true;
		}
	}

	/**
	 * Maps each element's id into type and its name into url; absent keys leave the SGSource
	 * defaults. A null array gives null and an empty array gives an empty list. A JSONException
	 * turns the whole list into null, so saveSourceList then does nothing. A non-object element
	 * instead fails the cast with ClassCastException, which is not caught here and reaches the
	 * caller's catch.
	 */
	private static List<SGSource> parseSourceList(JSONArray array) {
		List<SGSource> sources = null;
		if (array != null) {
			sources = new ArrayList<SGSource>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject subobj = (JSONObject) array.opt(i);
					SGSource source = new SGSource();
					if (subobj.has("id"))
						source.setType(subobj.getInt("id"));
					if (subobj.has("name"))
						source.setUrl(subobj.getString("name"));
					sources.add(source);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				sources = null;
			}
		}
		return sources;
	}

	/**
	 * Returns null when the object has no items array or when any element fails to parse, so one
	 * bad entry discards the whole page rather than giving a partial list. Each field is copied
	 * only if present; audienceCount is read as a string, while level and state are read as ints.
	 */
	private static ArrayList<RoomInfo> parseRoomInfos(JSONObject obj, String breakpoint) {
		try {
			if (obj.has("items")) {
				ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
				RoomInfo info = null;
				JSONArray array = obj.getJSONArray("items");
				int size = array.length();
				for (int i = 0; i < size; i++) {
					info = new RoomInfo();
					JSONObject subobj = (JSONObject) array.opt(i);
					if (subobj.has("sourceId"))
						info.sourceId = subobj.getString("sourceId");
					if (subobj.has("roomId"))
						info.roomId = subobj.getString("roomId");
					if (subobj.has("anchorId"))
						info.anchorId = subobj.getString("anchorId");
					if (subobj.has("level"))
						info.level = subobj.getInt("level");
					if (subobj.has("name"))
						info.name = subobj.getString("name");
					if (subobj.has("avatar"))
						info.avatar = subobj.getString("avatar");
					if (subobj.has("audienceCount"))
						info.audienceCount = subobj.getString("audienceCount");
					if (subobj.has("state"))
						info.state = subobj.getInt("state");
					// Every room from one response carries the same breakpoint, which may be null.
					info.breakpoint = breakpoint;
					rooms.add(info);
				}
				return rooms;
			} else {
				return null;
			}
		} catch (Exception e) {
			KasLog.error(TAG, "parseRoominfo error e=" + e.toString());
			return null;
		}
	}

	/**
	 * Only the code is used from the reply. The message type follows operator.optType: SUBSCRIBESG
	 * gives the subscribe completion, and any other type gives the unsubscribe completion.
	 */
	public static void parseSubscribeResponse(InputStream ins, SNSOperator operator) {
		KasLog.debug(TAG, "parserSubscribe");
		IMsg.TYPE cmd;
		boolean subscribe = operator.optType == SNSConstants.OPT_TYPE.SUBSCRIBESG;
		if (subscribe)
			cmd = IMsg.TYPE.TYPE_SUBSCRIBESG_COMPLETE;
		else
			cmd = IMsg.TYPE.TYPE_UNSUBSCRIBESG_COMPLETE;
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader jin = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			String tmp = jin.readLine();
			while (tmp != null) {
				builder.append(tmp);
				tmp = jin.readLine();
			}
			String json_string = builder.toString();
			if (json_string != null) {
				json_string = json_string.replaceAll("\ufeff", ""); // 去掉bom头
			}
			KasLog.info(TAG, "json = " + json_string);
			JSONObject jsonObject = new JSONObject(json_string);
			int rc = jsonObject.getInt("code");
			KasLog.info(TAG, "rc = " + rc);
			Msg msg = new Msg(cmd, 0, rc, null);
			MsgManager.getInstance().sendMessage(msg);
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			Msg msg = new Msg(cmd, 0, 1001, null);
			MsgManager.getInstance().sendMessage(msg);
		}
	}

	/**
	 * Expects data to be a JSON boolean and passes it as the message payload. A non-zero code, or
	 * code 0 without data, is reported as 1001 with no payload, so the server's own code is not
	 * forwarded on that path.
	 */
	public static void parseIsSubscribedResponse(InputStream ins) {
		KasLog.debug(TAG, "parserIsSubscribed");
		IMsg.TYPE cmd = IMsg.TYPE.TYPE_ISSUBSCRIBED_COMPLETE;
		try {
			StringBuilder builder = new StringBuilder();
			BufferedReader jin = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
			String tmp = jin.readLine();
			while (tmp != null) {
				builder.append(tmp);
				tmp = jin.readLine();
			}
			String json_string = builder.toString();
			if (json_string != null) {
				json_string = json_string.replaceAll("\ufeff", ""); // 去掉bom头
			}
			KasLog.info(TAG, "json = " + json_string);
			JSONObject jsonObject = new JSONObject(json_string);
			int rc = jsonObject.getInt("code");
			KasLog.info(TAG, "rc = " + rc);
			if (rc == 0 && jsonObject.has("data")) {
				boolean subscribed = jsonObject.getBoolean("data");
				Msg msg = new Msg(cmd, 0, rc, Boolean.valueOf(subscribed));
				MsgManager.getInstance().sendMessage(msg);
				return;
			} else {
				Msg msg = new Msg(cmd, 0, 1001, null);
				MsgManager.getInstance().sendMessage(msg);
			}
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			Msg msg = new Msg(cmd, 0, 1001, null);
			MsgManager.getInstance().sendMessage(msg);
		}
	}

	/**
	 * Replaces the cached list wholesale: the table is created if missing, emptied, then filled.
	 * All of this runs under KasGlobalDef.DB_LOCK, so no other holder of that lock sees the table
	 * half rewritten. The name comes from sgListTableName, while insertRooms receives only the
	 * rooms.
	 */
	private static void saveRoomListToTable(ArrayList<RoomInfo> rooms, String tablename) {
		KasLog.info(TAG, "updateTable() <-----");
		if (rooms != null) {
			synchronized (KasGlobalDef.DB_LOCK) {
				DBManager_ShowGirl dbManager = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
				String name = DBManager_ShowGirl.sgListTableName(tablename);
				if (!dbManager.tableExists(name))
					dbManager.createTable(name);
				dbManager.clearTable(name);
				dbManager.insertRooms(rooms);
			}
			KasLog.info(TAG, "updateTable() ----->");
		}
	}

	/**
	 * Uses the same create, clear and insert steps on the fixed sg_source_list table. An empty
	 * list therefore leaves that table empty, while a null list leaves it untouched.
	 */
	private static void saveSourceList(List<SGSource> sources) {
		if (sources != null) {
			DBManager_ShowGirl dbManager = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
			if (!dbManager.tableExists("sg_source_list"))
				dbManager.createTable("sg_source_list");
			dbManager.clearTable("sg_source_list");
			dbManager.insertSources(sources);
		}
	}

	/**
	 * Follow-list counterpart of saveRoomListToTable; the table name comes from operator.cacheKey
	 * through followTableName.
	 */
	private static void saveRoomListForOperator(ArrayList<RoomInfo> rooms, SNSOperator operator) {
		KasLog.info(TAG, "updateTable() <-----");
		if (rooms != null) {
			synchronized (KasGlobalDef.DB_LOCK) {
				DBManager_ShowGirl dbManager = (DBManager_ShowGirl) DBManager_ShowGirl.getInstance();
				String tablename = DBManager_ShowGirl.followTableName(operator.cacheKey);
				if (!dbManager.tableExists(tablename))
					dbManager.createTable(tablename);
				dbManager.clearTable(tablename);
				dbManager.insertRooms(rooms);
			}
			KasLog.info(TAG, "updateTable() ----->");
		}
	}

	/**
	 * Posts the completion message that matches operator.optType, with the given rc and no
	 * payload. Operation types without a branch here, such as SGCHECKIN, post nothing.
	 */
	public static void postGetCompleteMessage(int rc, SNSOperator operator) {
		if (operator.optType == SNSConstants.OPT_TYPE.GETSGLIST) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGLIST_COMPLETE, 0, rc, null);
			MsgManager.getInstance().sendMessage(msg);
		} else if (operator.optType == SNSConstants.OPT_TYPE.SUBSCRIBESG) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_SUBSCRIBESG_COMPLETE, 0, rc, null);
			MsgManager.getInstance().sendMessage(msg);
		} else if (operator.optType == SNSConstants.OPT_TYPE.UNSUBSCRIBESG) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_UNSUBSCRIBESG_COMPLETE, 0, rc, null);
			MsgManager.getInstance().sendMessage(msg);
		} else if (operator.optType == SNSConstants.OPT_TYPE.GETSGFOLLOWLIST) {
			Msg msg = new Msg(IMsg.TYPE.TYPE_GETSGFOLLOWLIST_COMPLETE, 0, rc, null);
			MsgManager.getInstance().sendMessage(msg);
		}
	}
}
