/*
 * Builds signed GET request operators for four topic endpoints and parses their JSON replies into
 * TopicItem, TopicPlayItem, SubCategory and ChannelItem objects. Each parse method reads the whole
 * stream and checks the server "code". On success it writes the parsed data to DBManager_Topic
 * while holding KasGlobalDef.dbLock, then posts a Msg through MsgManager whose type depends on the
 * request. notifyOperatorComplete posts the same message types directly from an operator's
 * optType, without reading a body. Receivers rely on the error code carried in the Msg: 0 for
 * success, the server code as given, or 1001 for any exception while reading or parsing.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Topic;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.datastruct.TopicPlayItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sns 主题
 */
public class SNS_Topic {
	private static final String TAG = "SNS_Topic";

	/**
	 * 获取主题列表
	 * 
	 * @param channel_id
	 *            频道id
	 * @param category_id
	 *            分类组id, 可为null
	 * @param breakpoint
	 *            向下翻页断点
	 */
	public static SNSOperator buildTopicListRequest(String channel_id, String category_id,String breakpoint) {
		// Each builder follows the same order: set type, method, URL and token; add the plain
		// parameters; sign them; then append appsig.
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.TOPICLIST);
		op.setMethod("get");
		// The endpoint is the SNSManager typeTag prefix plus a fixed path ending in "?". Because
		// String.valueOf is used, a null typeTag gives the prefix "null" rather than throwing.
		String url = new StringBuilder(String.valueOf(SNSManager.getInstance().typeTag)).append("topic/flow/down.htm?").toString();
		op.setUrl(url);
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("channelId", channel_id);// 频道ID
		// When no category is given, the key is left out entirely, so neither the query nor the
		// signature contains categoryId.
		if( category_id != null)
		{
			op.addParam("categoryId", category_id);// 分类组id
		}
		op.addParam("breakpoint", breakpoint);
		// The page size is fixed at 20 items per request, and the breakpoint selects which page is
		// returned.
		op.addParam("count", "20");

		// The query string is built from the parameters added so far. Anything added after this
		// line is left out of what gets signed.
		String data = KasUtil.buildQueryString(op.params);
		// The signature is an MD5 hash of the secret prefix followed directly by the query string.
		String app_sig = MD5Digest.hash("YOUR_APP_SIG_SECRET" + data);
		// appsig is added last so that it is sent with the request but is not part of the data it
		// signs.
		op.addParam("appsig", app_sig);
		// The log line rebuilds the full request URL: base URL, signed query, then appsig.
		KasLog.info(TAG, "URL = " + op.url + data + "&appsig="+ app_sig);
		return op;
	}

	/**
	 * 获取临近主题
	 * 
	 * @param channel_id
	 *            频道id
	 * @param topicId
	 *            当前主题id
	 * @param isDown
	 *            获取上一个或下一个主题
	 */
	public static SNSOperator buildAdjoiningTopicRequest(String channel_id,String topicId, String isDown) {
		SNSOperator op = new SNSOperator();
		// This sets the adjoining-topic type. notifyOperatorComplete maps it to the same
		// completion message as the relative-topic list.
		op.setOptType(SNSConstants.OPT_TYPE.GETADJOININGTOPIC);
		op.setMethod("get");
		String url = new StringBuilder(String.valueOf(SNSManager.getInstance().typeTag)).append("topic/getConsectiveTopics.htm?").toString();
		op.setUrl(url);
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("channelId", channel_id);// 频道ID
		op.addParam("topicId", topicId);// 主题Id
		// isDown is passed through as a string unchanged, and it picks the direction of the
		// neighbouring topic.
		op.addParam("isDown", isDown);// 获取上or下一个Topic

		// The signing order is the same as in buildTopicListRequest: the query is built from
		// channelId, topicId and isDown, and appsig is added afterwards.
		String data = KasUtil.buildQueryString(op.params);
		String app_sig = MD5Digest.hash("YOUR_APP_SIG_SECRET" + data);
		op.addParam("appsig", app_sig);
		KasLog.info(TAG, "URL = " + op.url + data + "&appsig="+ app_sig);
		return op;
	}

	/**
	 * 获取主题
	 * 
	 * @param channel_id
	 *            频道id
	 * @param topic_id
	 *            主题id, 可为null
	 */
	public static SNSOperator buildTopicGetRequest(String channel_id,String topic_id) {
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.TOPICGET);
		op.setMethod("get");
		String url = new StringBuilder(String.valueOf(SNSManager.getInstance().typeTag)).append("topic/get.htm?").toString();
		op.setUrl(url);
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("channelId", channel_id);// 频道ID
		// If topic_id is null, only channelId is sent and signed.
		if( topic_id != null )
		{
			op.addParam("topicId", topic_id);// 主题Id
		}
		String data = KasUtil.buildQueryString(op.params);
		String app_sig = MD5Digest.hash("YOUR_APP_SIG_SECRET" + data);
		op.addParam("appsig", app_sig);
		KasLog.info(TAG, "URL = " + op.url + data + "&appsig="+ app_sig);
		return op;
	}

	/**
	 * 获取带频道信息的主题
	 * 
	 * @param channelId
	 *            频道id
	 * @param topicId
	 *            主题id
	 */
	public static SNSOperator buildTopicWithChannelRequest(String channelId, String topicId) {
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.TOPICWITHCHANNEL);
		op.setMethod("get");
		String url = new StringBuilder(String.valueOf(SNSManager.getInstance().typeTag)).append("topic/getWithChannel.htm?").toString();
		op.setUrl(url);
		op.setToken(SNSManager.getInstance().getToken());
		op.addParam("appkey", "YOUR_APP_KEY");
		op.addParam("channelId", channelId);// 频道ID
		// Unlike buildTopicGetRequest, topicId is always added here, even when it is null.
		op.addParam("topicId", topicId);// 主题Id

		String data = KasUtil.buildQueryString(op.params);
		String app_sig = MD5Digest.hash("YOUR_APP_SIG_SECRET" + data);
		op.addParam("appsig", app_sig);
		KasLog.info(TAG, "URL = " + op.url + data + "&appsig="+ app_sig);
		return op;
	}

	/**
	 * 解析主题列表协议
	 */
	public static void parseTopicList(InputStream in, SNSOperator m) {
		KasLog.debug(TAG, "parseTopicList");
		// Every Msg this method sends has this type. The error code and arg tell success apart
		// from failure.
		IMsg.TYPE type = IMsg.TYPE.TYPE_TOPICLIST_DB_READY;
		int total = 0;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			// readLine drops line terminators, so the lines are joined without newlines. JSON only
			// allows newlines as whitespace between tokens, so the parse result is the same.
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = br.readLine();
			while (null != line) {
				stringBuilder.append(line); line = br.readLine();
			}
			String json = stringBuilder.toString();
			// Any U+FEFF byte-order-mark characters are removed so that the JSONObject constructor
			// does not choke on a leading BOM.
			if (null != json)
				json = json.replaceAll("\ufeff", "");
			KasLog.info(TAG, "json = " + json);
			JSONObject jsonRet = new JSONObject(json);
			// A missing "code" or "message" makes these getters throw, which ends up in the catch
			// block and reports 1001.
			int code = jsonRet.getInt("code");
			String message = jsonRet.getString("message");
			KasLog.info(TAG,"code = "+code+" message="+message);
			if (code == 0)
			{
				if(jsonRet.has("data")){
					JSONObject data = jsonRet.getJSONObject("data");
					// The down-breakpoint is the token for the next page. It is copied onto every
					// topic in this page, or left as "" when absent.
					String breakpoint = "";
					if(data.has("downBreakpoint"))
					{
						breakpoint = data.getString("downBreakpoint");
					}
					// This stays null when "items" is missing, and updateTopicTable then returns
					// without touching the database.
					ArrayList<TopicItem> arrayList = null;
					if (data.has("items")) {
						arrayList = new ArrayList<TopicItem>();
						JSONArray arrs = data.getJSONArray("items");
						// total is the number of raw items received, not the number successfully
						// parsed. It becomes arg1 of the success message.
						total = arrs.length();
						for (int i = 0; i < total; i++) {
							TopicItem topic = null;
							// An element that is not a JSON object fails this cast. The resulting
							// exception is not a JSONException, so the whole parse reports 1001.
							JSONObject obj = (JSONObject) arrs.opt(i);
							if (obj.has("topic")) {
								topic = parseTopicItem(obj.getJSONObject("topic"));
								// Topics that fail to parse come back null and are skipped, so
								// arrayList can be shorter than total.
								if (null != topic)
									topic.breakpoint = breakpoint;
							}
							if (null != topic && obj.has("topicShareUrl")) {
								topic.shareUrl = obj.getString("topicShareUrl");
							}
							if (null != topic)
								arrayList.add(topic);
						}// for

					}
					// The operator's subId is the requested category. null or "0" means no
					// category was chosen, so the server's category list is parsed instead.
					String categoryId = m.subId;
					ArrayList<SubCategory> arrayCategory = null;
					// equalsIgnoreCase is called only after the null check. For example, subId "3"
					// skips category parsing and leaves arrayCategory null, while subId "0" or
					// null parses it.
					if(null != categoryId && !categoryId.equalsIgnoreCase("0")) //指定分组时不解析分组信息
					{
						KasLog.debug(TAG, "parser categoryId = " + categoryId);
					}else 
					{
						if (data.has("categories")) {
							JSONArray arrs = data.getJSONArray("categories");
							int size = arrs.length();
							KasLog.info(TAG,"category size = "+size);
							arrayCategory = new ArrayList<SubCategory>();
							for (int i = 0; i < size; i++) {
								JSONObject obj = (JSONObject) arrs.opt(i);
								SubCategory category = new SubCategory();
								if (obj.has("id")) {
									category.id = String.valueOf(obj.getInt("id"));
								}
								if (obj.has("title")) {
									category.title = obj.getString("title");
								}
								// The first category becomes the table key. For example,
								// categories [{id:5},{id:7}] with no requested category give
								// categoryId "5".
								if (0 == i)  //分类组的第一个为默认选中的分类组
								{
									categoryId = category.id;
								}
								arrayCategory.add(category);
							}
						}
					}
					// The channel id always comes from the operator, even if the response carries
					// another id. Later fields are filled only when present.
					ChannelItem channelItem = new ChannelItem();
					channelItem.id = m.channelId;
					if (data.has("channel")) {
						JSONObject obj = data.getJSONObject("channel");
						// The user list is read only when a "channel" object is present, and only
						// its first user is used.
						parseChannelInfo(obj, m.channelId, channelItem);//解析频道信息
						if (data.has("userList")) {
							JSONArray arrs = data.getJSONArray("userList");
							if( null != arrs && arrs.length() > 0)
							{
								// optJSONObject returns null for a non-object element, which would
								// make the has() call below throw and report 1001.
								JSONObject userObj = arrs.optJSONObject(0);
								if (userObj.has("uid")) {
									channelItem.user.uid = userObj.getString("uid");
								}
								if (userObj.has("nickname")) {
									channelItem.user.nickName = userObj.getString("nickname");
								}
								if (userObj.has("gender")) {
									channelItem.user.gender = userObj.getString("gender");
								}
								if (userObj.has("avatar")) {
									channelItem.user.headIcon = userObj.getString("avatar");
								}
							}
						}
					}
					// The subscription flag is stored as the string "1" or "0". It stays unset
					// when the key is missing.
					if (data.has("isSubscribed")) {
						boolean subscribe = data.getBoolean("isSubscribed");
						if(subscribe)
							channelItem.isSubscribed = "1";
						else 
							channelItem.isSubscribed = "0";
					}
					if(data.has("channelShareUrl"))
					{
						channelItem.shareWebUrl = data.getString("channelShareUrl");
					}
					// The category used for the table name is the requested one or the first
					// server category, and it may still be null if neither exists.
					updateTopicTable(arrayList, arrayCategory,channelItem,categoryId);// 更新数据库
					KasLog.info(TAG, "parser sucess");
					// On success, arg1 carries the raw item count and the error code is 0.
					MsgManager.getInstance().sendMessage(new Msg(type, total, 0, null));
					return;
				}
			}
			MsgManager.getInstance().sendMessage(new Msg(type, 0, code, message));
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			// 1001 is the code for data exceptions, sent for any exception thrown while reading,
			// parsing or writing the database.
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));// 数据异常
		}
	}

	/**
	 * 解析获取主题
	 */
	public static void parseGetTopic(InputStream in, SNSOperator m) {
		KasLog.debug(TAG, "parseGetTopic");
		IMsg.TYPE type = IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE;
		// s_error stays 0 unless the server returns a non-zero code or an exception happens. A
		// single message is sent after the try block in every case.
		int s_error = 0;// 返回码0 正常,1001 数据异常
		try {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = br.readLine();
			while (null != line) {
				stringBuilder.append(line); line = br.readLine();
			}
			String json = stringBuilder.toString();
			if (null != json)
				json = json.replaceAll("\ufeff", "");
			KasLog.info(TAG, "json = " + json);
			JSONObject jsonRet = new JSONObject(json);
			int code = jsonRet.getInt("code");
			String message = jsonRet.getString("message");
			KasLog.info(TAG,"code = "+code+" message="+message);
			if (code == 0)
			{
				if(jsonRet.has("data")){
					JSONObject data = jsonRet.getJSONObject("data");
					TopicItem topic = null;
					// The "data" object itself is the topic here, not wrapped in a "topic" key. A
					// null result from parsing makes saveTopicItem return without writing.
					topic = parseTopicItem(data);
					saveTopicItem(topic);
					KasLog.info(TAG, "parser sucess");
				}
			}else
			{
				s_error = code;
			}
		} catch (Exception e) {
			s_error = 1001;// 数据异常
			KasLog.error(TAG, "error " + e.toString());
		}
		// The arg is the channel id concatenated with the operator's subId. For example, "12" and
		// "345" give "12345", so receivers can match the reply to their request.
		Msg t = new Msg(type, 0, s_error, m.channelId + m.subId);// 频道和主题的id作为msg传回。
		MsgManager.getInstance().sendMessage(t);
	}

	/**
	 * 解析上下期列表
	 */
	public static void parseGetRelativeTopicList(InputStream in,SNSOperator m) {
		KasLog.debug(TAG, "parseGetRelativeTopicList");
		IMsg.TYPE type = IMsg.TYPE.TYPE_GETRELATIVETOPIC_COMPLETE;
		// The flow is the same as parseGetTopic, except that "data" is read as an array of topic
		// objects.
		int s_error = 0;// 返回码0 正常,1001 数据异常
		try {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = br.readLine();
			while (null != line) {
				stringBuilder.append(line); line = br.readLine();
			}
			String json = stringBuilder.toString();
			if (null != json)
				json = json.replaceAll("\ufeff", "");
			KasLog.info(TAG, "json = " + json);
			JSONObject jsonRet = new JSONObject(json);
			int code = jsonRet.getInt("code");
			String message = jsonRet.getString("message");
			KasLog.info(TAG,"code = "+code+" message="+message);
			if (code == 0)
			{
				if(jsonRet.has("data")){
					JSONArray arrs = jsonRet.getJSONArray("data");
					int size = arrs.length();
					ArrayList<TopicItem> arrayList = new ArrayList<TopicItem>();;
					TopicItem topic = null;
					for(int i=0; i <size; i++)
					{
						JSONObject obj = (JSONObject) arrs.opt(i);
						topic = parseTopicItem(obj);
						if (null != topic)
							arrayList.add(topic);
					}
					// m.subId is passed as the topic id the related topics belong to. An empty
					// list is not written.
					updateRelativeTopicDB2(m.channelId,m.subId,arrayList);
					KasLog.info(TAG, "parser sucess");
				}
			}else
			{
				s_error = code;
			}
		} catch (Exception e) {
			s_error = 1001;// 数据异常
			KasLog.error(TAG, "error " + e.toString());
		}
		// This message carries no arg, only the error code.
		Msg t = new Msg(type, 0, s_error, null);
		MsgManager.getInstance().sendMessage(t);
	}

	/**
	 * 解析带频道信息的主题
	 */
	public static void parseTopicWithChannel(InputStream in) {
		KasLog.debug(TAG, "parseTopicWithChannel");
		IMsg.TYPE type = IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE;
		// This stays null on every failure path. It is sent as the message arg only on success.
		ChannelItem channel = null;
		try {
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = br.readLine();
			while (null != line) {
				stringBuilder.append(line); line = br.readLine();
			}
			String json = stringBuilder.toString();
			if (null != json)
				json = json.replaceAll("\ufeff", "");
			KasLog.info(TAG, "json = " + json);
			JSONObject jsonRet = new JSONObject(json);
			int code = jsonRet.getInt("code");
			String message = jsonRet.getString("message");
			KasLog.info(TAG,"code = "+code+" message="+message);
			if (code == 0)
			{
				if(jsonRet.has("data")){
					JSONObject data = jsonRet.getJSONObject("data");
					// A missing "isSubscribed" leaves channel.isSubscribed unset rather than "0".
					boolean subscribe = false;
					String topicShareUrl = null;//主题分享链接
					channel = new ChannelItem();
					if(data.has("isSubscribed"))
					{
						subscribe = data.getBoolean("isSubscribed");
						if( subscribe )
							channel.isSubscribed = "1";
						else 
							channel.isSubscribed = "0";
					}
					if(data.has("topicShareUrl"))
					{
						topicShareUrl = data.getString("topicShareUrl");
					}
					if(data.has("topic")){
						JSONObject obj = data.getJSONObject("topic");
						channel.topic= parseTopicItem(obj);
						// The share URL is applied only when both it and a parsed topic exist. A
						// topic whose parse failed stays null on the channel.
						if(null != topicShareUrl && null != channel.topic)
						{
							channel.topic.shareUrl = channel.topic.shareWebUrl = channel.topic.extraUrl = topicShareUrl; // the names the topic pages' shares read
						}
					}
					// Channel fields are parsed inline here, not through parseChannelInfo. A bad
					// value throws to the outer catch and reports 1001 instead of being skipped.
					if( data.has("channel")){
						JSONObject obj = data.getJSONObject("channel");
						if (obj.has("id")) {
							channel.id = String.valueOf(obj.getInt("id"));
						}
						if (obj.has("title")) {
							channel.title = obj.getString("title");
						}
						if (obj.has("desc")) {
							channel.desc = obj.getString("desc");
						}
						if (obj.has("logo")) {
							channel.logo = obj.getString("logo");
						}
						if (obj.has("periods")) {
							channel.periods = String.valueOf(obj.getInt("periods"));
						}
						if (obj.has("playCount")) {
							channel.playCount = obj.getString("playCount");
						}
						if (obj.has("subscriberCount")) {
							channel.subscriberCount = obj.getString("subscriberCount");
						}
					}
					updateTopicInfoDB2(channel);//更新本地数据库
					KasLog.info(TAG, "parser sucess");
					// On success, the filled ChannelItem is the message arg so that receivers get
					// it without reading the database.
					MsgManager.getInstance().sendMessage(new Msg(type, 0, 0, channel));
					return;
				}
			}
			MsgManager.getInstance().sendMessage(new Msg(type, 0, code, message));
		} catch (Exception e) {
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));// 数据异常
		}
	}

	/*
	 * 更新主题数据库记录
	 */
	private static void updateTopicTable(ArrayList<TopicItem> arrayList, ArrayList<SubCategory>arrayCategory,ChannelItem channelInfo,String categoryIn) {
		KasLog.info(TAG, "updateTable() <-----");
		// A null list means the response had no "items", so the existing table is left unchanged.
		if (null == arrayList)
			return;

		// All database writes in this class run under the shared KasGlobalDef.dbLock, so table
		// creation, clearing and insertion happen as one block relative to other holders of that
		// lock.
		synchronized (KasGlobalDef.dbLock) {
			DBManager_Topic dbManager = (DBManager_Topic) DBManager_Topic.getInstance();
			// The table is keyed by channel id plus category. For example, channel "12" with
			// category "5" and channel "12" with category null map to whatever names
			// getTopicTableName builds for those pairs.
			String tableName = DBManager_Topic.getTopicTableName(channelInfo.id,categoryIn);
			if (!dbManager.isTableExist(tableName)) {
				dbManager.createTable(tableName);
			}
			// clearTable runs before every insert, so each successful list response replaces what
			// was stored for this channel and category.
			dbManager.clearTable(tableName);
			dbManager.insertChannelWithTopics(channelInfo,arrayList,arrayCategory,categoryIn);
		}
		KasLog.info(TAG, "updateTable() ----->");
	}

	/*
	 * 更新主题播放列表数据库记录
	 */
	private static void saveTopicItem(TopicItem topic){
		KasLog.info(TAG, "updateTable() <-----");
		// This returns early when there is no topic or its id is empty, because the table name is
		// derived from the id.
		if (null == topic || (null != topic && topic.id.length() == 0))
			return;
		synchronized (KasGlobalDef.dbLock) {
			DBManager_Topic dbManager = (DBManager_Topic) DBManager_Topic.getInstance();
			// Each topic has its own play-item table, named from the topic id and created on first
			// use.
			String tableName = DBManager_Topic.getPlayItemTableName(topic.id);
			if (!dbManager.isTableExist(tableName)) {
				dbManager.createTable(tableName);
			}
			dbManager.insertTopicTransaction(topic);
		}
		KasLog.info(TAG, "updateTable() ----->");
	}

	/*
	 * 更新上下期推荐内容本地数据库
	 */
	private static void updateRelativeTopicDB2(String channelId,String topicId,ArrayList<TopicItem> arrayList) {
		KasLog.info(TAG, "updateRelativeTopicDB() <-----");
		// Empty and null lists are both skipped, so a successful reply with no related topics does
		// not change stored data.
		if (null == arrayList || arrayList.size() == 0)
			return;
		synchronized (KasGlobalDef.dbLock) {
			DBManager_Topic dbManager = (DBManager_Topic) DBManager_Topic.getInstance();
			dbManager.insertRelativeTopics(channelId,topicId,arrayList);
		}
		KasLog.info(TAG, "updateRelativeTopicDB() ----->");
	}

	/*
	 * 更新主题和频道信息到数据库
	 */
	private static void updateTopicInfoDB2(ChannelItem channel) {
		KasLog.info(TAG, "updateTopicInfoDB() <-----");
		// When the channel is null, nothing is written and neither log line is printed.
		if (channel != null) {
			synchronized (KasGlobalDef.dbLock) {
				DBManager_Topic dbManager = (DBManager_Topic) DBManager_Topic.getInstance();
				String tableName = DBManager_Topic.getTopicInfoTableName();
				if (!dbManager.isTableExist(tableName)) {
					dbManager.createTable(tableName);
				}
				// The channel and its embedded topic are written together. The true flag is passed
				// through to updateTopicAndChannel.
				dbManager.updateTopicAndChannel(channel,true);
			}
			KasLog.info(TAG, "updateTopicInfoDB() ----->");
		}
	}

	/*
	 * 解析主题内容
	 */
	private static TopicItem parseTopicItem(JSONObject obj) {
		// Callers check for null, so a null object or any JSONException drops the whole topic.
		if( obj == null)return null;
		TopicItem topic = new TopicItem();
		try {
			if (obj.has("id")) {
				// getInt accepts numbers and numeric strings. A non-numeric id throws, and the
				// catch at the end returns null.
				topic.id = String.valueOf(obj.getInt("id"));
			}
			if (obj.has("channelId")) {
				topic.channelId = String.valueOf(obj.getInt("channelId"));
			}
			if (obj.has("template")) {
				JSONObject temp = obj.getJSONObject("template");
				if (temp.has("title")) {
					topic.title = temp.getString("title");
				}
				if (temp.has("desc")) {
					topic.desc = temp.getString("desc");
				}
				if (temp.has("cover")) {
					// The single "cover" value is stored in three fields at once: cover, image and
					// imageUrl.
					topic.cover = topic.image = topic.imageUrl = temp.getString("cover");
				}

				if (temp.has("entries")) {
					JSONArray arrs = temp.getJSONArray("entries");
					JSONObject itemObj = null;
					TopicPlayItem playItem = null;
					int s = arrs.length();
					// Entries that fail to parse are skipped one by one, so a single bad entry
					// does not discard the topic.
					for(int i = 0; i < s; i++)
					{
						itemObj = (JSONObject) arrs.opt(i);
						playItem = parseTopicPlayItem(itemObj);
						if(playItem != null)	
							topic.playItems.add(playItem);
					}
				}
			}
			if (obj.has("period")) {
				topic.period = String.valueOf(obj.getInt("period"));
			}
			if (obj.has("publishedTime")) {
				topic.publishedTime = obj.getLong("publishedTime");
			}
			if (obj.has("upCount")) {
				topic.upCount = String.valueOf(obj.getInt("upCount"));
			}
			if (obj.has("downCount")) {
				topic.downCount = String.valueOf(obj.getInt("downCount"));
			}
			if (obj.has("shareCount")) {
				topic.shareCount = String.valueOf(obj.getInt("shareCount"));
			}
			if (obj.has("timelineCount")) {
				topic.timelineCount = String.valueOf(obj.getInt("timelineCount"));
			}
			if (obj.has("playCount")) {
				topic.playCount = obj.getString("playCount");
			}
		} catch (JSONException e) {
			// Fields already set are thrown away along with the object, and the caller sees null.
			topic = null;
		}
		return topic;
	}

	/*
	 * 解析频道item
	 */
	private static void parseChannelInfo(JSONObject obj, String channelID,ChannelItem channel) {
		// All three arguments must be non-null. channelID is only checked here and not used
		// otherwise.
		if (obj == null || channelID == null || channel == null)
			return;
		// A JSONException is swallowed, so fields set before the failing key are kept and later
		// ones stay unset. For example, a non-numeric "subscriberCount" keeps periods,
		// timelineCount and title but leaves upCount onward empty.
		try {
			if (obj.has("periods")) {
				channel.periods = String.valueOf(obj.getInt("periods"));
			}
			if (obj.has("timelineCount")) {
				channel.timelineCount = String.valueOf(obj.getString("timelineCount"));
			}
			if (obj.has("title")) {
				channel.title = obj.getString("title");
			}
			if (obj.has("subscriberCount")) {
				channel.subscriberCount = String.valueOf(obj.getInt("subscriberCount"));
			}
			if (obj.has("upCount")) {
				channel.upCount = String.valueOf(obj.getInt("upCount"));
			}
			if (obj.has("downCount")) {
				channel.downCount = String.valueOf(obj.getInt("downCount"));
			}
			if (obj.has("playCount")) {
				channel.playCount = obj.getString("playCount");
			}
			if (obj.has("logo")) {
				channel.logo = obj.getString("logo");
			}
			if (obj.has("desc")) {
				channel.desc = obj.getString("desc");
			}
			if (obj.has("background")) {
				channel.background = obj.getString("background");
			}
		} catch (JSONException e) {
		}
	}

	/*
	 * 解析主题遍历列表
	 */
	private static TopicPlayItem parseTopicPlayItem(JSONObject obj) {
		// Play items are parsed independently. A failure here returns null, and parseTopicItem
		// skips that entry.
		if( obj == null)return null;
		TopicPlayItem playItem = new TopicPlayItem();
		try {
			if (obj.has("id")) {
				// The id is read as a long and the type as an int, and both are stored as decimal
				// strings.
				playItem.id = String.valueOf(obj.getLong("id"));
			}
			if (obj.has("type")) {
				playItem.type = String.valueOf(obj.getInt("type"));
			}
			if (obj.has("title")) {
				playItem.title = obj.getString("title");
			}
			if (obj.has("cover")) {
				playItem.cover = obj.getString("cover");
			}
			if (obj.has("sourceId")) {
				playItem.sourceId = String.valueOf(obj.getInt("sourceId"));
			}
			if (obj.has("uri")) {
				playItem.uri = obj.getString("uri");
			}
			if (obj.has("webUri")) {
				playItem.webUri = obj.getString("webUri");
			}
			if (obj.has("startTime")) {
				playItem.startTime = String.valueOf(obj.getLong("startTime"));
			}
			if (obj.has("endTime")) {
				playItem.endTime = String.valueOf(obj.getLong("endTime"));
			}
			if (obj.has("play")) {
				// play, download and playType stay as ints, unlike the string-typed fields above.
				playItem.play = obj.getInt("play");
			}
			if (obj.has("download")) {
				playItem.download = obj.getInt("download");
			}
			if (obj.has("playType")) {
				playItem.playType = obj.getInt("playType");
			}
		} catch (JSONException e) {
			// Partly filled fields are discarded together with the item.
			playItem = null;
		}
		return playItem;
	}

	/**
	 * notify result by Msg
	 */
	public static void notifyOperatorComplete(int errorCode, SNSOperator op) {
		// The operator's type selects the completion message, using the same message types the
		// parse methods send. Types not listed here send nothing.
		if (op.optType == SNSConstants.OPT_TYPE.TOPICLIST) {
			Msg t = new Msg(IMsg.TYPE.TYPE_TOPICLIST_COMPLETE, 0, errorCode, null);
			MsgManager.getInstance().sendMessage(t);
		} else if (op.optType == SNSConstants.OPT_TYPE.TOPICGET) {
			// The arg is built as channelId + subId, the same way parseGetTopic builds it, so
			// receivers can match either message the same way.
			Msg t = new Msg(IMsg.TYPE.TYPE_TOPIC_GET_COMPLETE, 0, errorCode, op.channelId+ op.subId);// 频道和主题的id作为msg传回。
			MsgManager.getInstance().sendMessage(t);
		} else if (op.optType == SNSConstants.OPT_TYPE.TOPICWITHCHANNEL) {
			Msg t = new Msg(IMsg.TYPE.TYPE_TOPICWITHCHANNEL_COMPLETE, 0,errorCode, null);
			MsgManager.getInstance().sendMessage(t);
		} else if (op.optType == SNSConstants.OPT_TYPE.GETRELATIVETOPICLIST || op.optType == SNSConstants.OPT_TYPE.GETADJOININGTOPIC) {
			Msg t = new Msg(IMsg.TYPE.TYPE_GETRELATIVETOPIC_COMPLETE, 0,	errorCode, null);
			MsgManager.getInstance().sendMessage(t);
		}
	}
}
