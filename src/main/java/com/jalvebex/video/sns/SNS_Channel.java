/*
 * Builds signed GET requests for channel features and turns their JSON replies into stored data
 * and app messages. The features are search, categories, subscribe and unsubscribe, up and down
 * votes, the user's channel lists, and billboards. Each builder fills an SNSOperator with the URL,
 * token and query parameters. It then hashes a fixed prefix plus the query built so far and adds
 * the result as appsig, so appsig must always be added last. The matching parse method reads the
 * whole response stream, checks "code", builds data structures, and writes them to
 * DBManager_Channel while holding KasGlobalDef.DB_LOCK. It then posts a Msg through MsgManager;
 * failures reached through the catch blocks post code 1001. The operator's optType, cacheName,
 * cacheKey and cacheGroup carry the context each parser needs. notifyComplete posts the completion
 * message for a finished or failed request of each type.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasConfigManager;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Channel;
import com.jalvebex.video.datastruct.Billboard;
import com.jalvebex.video.datastruct.Category;
import com.jalvebex.video.datastruct.ChannelData;
import com.jalvebex.video.datastruct.ChannelItem;
import com.jalvebex.video.datastruct.MainBillboardFlow;
import com.jalvebex.video.datastruct.SubCategory;
import com.jalvebex.video.datastruct.TopicItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and hold no state between calls; the base URL and token come from the
 * SNSManager singleton at the moment each request is built.
 */
public class SNS_Channel
{
	protected static final String TAG = "SNS_Channel";
	/**
	 * 搜索频道
	 * @param categoryinfo
	 * @param keyword
	 * @param pos
	 * @return
	 */
	public static SNSOperator searchChannel(String categoryinfo,final String keyword ,String subcategoryinfo,int pos)
	{
		// Two parameter lists are kept in step here: oper receives the parameters actually sent,
		// while params is the list that gets hashed into appsig, unlike the other builders, which
		// hash oper.params directly.
		SNSOperator oper = new SNSOperator();
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		oper.setOptType(SNSConstants.OPT_TYPE.CHANNELSEARCH);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/search/search.htm?");
		
		oper.setToken(SNSManager.getInstance().getToken());
		// The token is put into the hashed list as a pair, but it is given to oper only through
		// setToken, not through addParam.
		params.add(new BasicNameValuePair("token", SNSManager.getInstance().getToken()));

		oper.addParam("appkey", "YOUR_APP_KEY");
		params.add(new BasicNameValuePair("appkey", "YOUR_APP_KEY"));

		// Category and sub-category are sent only when non-empty, so a null or "" value drops the
		// filter rather than sending an empty one.
		if (categoryinfo != null && categoryinfo.length() > 0)
		{
			oper.addParam("categoryId", categoryinfo);
			params.add(new BasicNameValuePair("categoryId", categoryinfo));
		}
		if (subcategoryinfo != null && subcategoryinfo.length() > 0)
		{
			oper.addParam("subCategoryId", subcategoryinfo);
			params.add(new BasicNameValuePair("subCategoryId", subcategoryinfo));
		}
		// A keyword made only of spaces is skipped because of the trim test, yet a non-blank
		// keyword is sent with its spaces untouched.
		if(keyword != null && keyword.trim().length() > 0)
		{
			oper.addParam("keyword", keyword);
			String query = null;
			try
			{
				// The hashed list receives the URL-encoded keyword while oper receives the raw
				// keyword, so for "a b" the signature covers "a+b". Java always supports UTF-8, so
				// the catch is not reached in practice; if it were, query would stay null and the
				// pair would carry null.
				query = URLEncoder.encode(keyword,"UTF-8");
			} 
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			params.add(new BasicNameValuePair("keyword", query));
		}
		// pos is sent as the page number unchanged; parseChannelItemList later looks for the exact
		// pair page=1 to decide whether to clear the stored rows.
		oper.addParam("page", String.valueOf(pos));
		params.add(new BasicNameValuePair("page", String.valueOf(pos)));

		oper.addParam("count", "20");
		params.add(new BasicNameValuePair("count", "20"));

		// The string hashed depends on the order in which pairs were added, so reordering the adds
		// above changes the signature.
		String query = KasUtil.buildQuery(params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		// appsig is added after hashing so it is not part of the string it signs.
		oper.addParam("appsig", encodeQuery);

		// the query carries the token, so it is left out of the log
		KasLog.info(TAG, "URL = "+oper.url + "&appsig=" +encodeQuery);
		return oper;
	}
	public static SNSOperator getAllCategories()
	{
		SNSOperator oper = new SNSOperator();
		// Only appkey is added through addParam, so the hashed query covers just that one pair at
		// this point.
		oper.setOptType(SNSConstants.OPT_TYPE.GETALLCHANNELCATEGORY);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "category/getAll.htm?");
		oper.setToken(SNSManager.getInstance().getToken());

		oper.addParam("appkey", "YOUR_APP_KEY");
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		// The logged URL includes the signed query, unlike searchChannel.
		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	/**
	 * 订阅频道
	 * @param chanelid
	 * @return
	 */
	public static SNSOperator subscribeChannel(String chanelid)
	{
		// Returns null when the channel id is null or empty, so callers must check before sending.
		SNSOperator oper = null;
		if (chanelid != null && chanelid.length() != 0)
		{
			oper = new SNSOperator();
			oper.setOptType(SNSConstants.OPT_TYPE.SUBSCRIBE);
			oper.setHttpType("get");
			oper.setUrl(SNSManager.getInstance().baseUrl + "channel/subscriber/subscribe.htm?");
			
			oper.setToken(SNSManager.getInstance().getToken());

			oper.addParam("appkey", "YOUR_APP_KEY");
			oper.addParam("channelId", chanelid);
			String query = KasUtil.buildQuery(oper.params);
			String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
			oper.addParam("appsig", encodeQuery);

			KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		}
		return oper;
	}
	/**
	 * 取消订阅频道
	 * @param chanelid
	 * @return
	 */
	public static SNSOperator unsubscribeChannel(String chanelid)
	{
		// Same contract as subscribeChannel: null for a missing id, otherwise an operator that
		// differs only in optType and path.
		SNSOperator oper = null;
		if (chanelid != null && chanelid.length() != 0)
		{
			oper = new SNSOperator();
			oper.setOptType(SNSConstants.OPT_TYPE.UNSUBSCRIBE);
			oper.setHttpType("get");
			oper.setUrl(SNSManager.getInstance().baseUrl + "channel/subscriber/unsubscribe.htm?");

			oper.setToken(SNSManager.getInstance().getToken());

			oper.addParam("appkey", "YOUR_APP_KEY");
			oper.addParam("channelId", chanelid);
			String query = KasUtil.buildQuery(oper.params);
			String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
			oper.addParam("appsig", encodeQuery);

			KasLog.info(TAG, "URL = "+ oper.url + query + "&appsig=" +encodeQuery);
		}
		return oper;
	}
	/**
	 * 投票
	 * @param channelId
	 * @param topicId
	 * 		topicid, if here no topicid, it is voted for channel,else, for topic
	 * @return
	 */
	public static SNSOperator voteUp(String channelId,String topicId)
	{
		// channelId is always added, even when null or empty; only topicId is conditional.
		// parseUpDown and notifyComplete look at oper.cacheName, not at these parameters, to
		// choose between the topic and channel message.
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.UPWEMEDIA);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/updown/up.htm?");

		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");

		oper.addParam("channelId", channelId);
		if(topicId != null && topicId.length() > 0)
		{
			oper.addParam("topicId", topicId);
		}
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	/**
	 * 逆投票
	 * @param channelId
	 * @param topicId
	 * 		topicid, if here no topicid, it is voted for channel,else, for topic
	 * @return
	 */
	public static SNSOperator voteDown(String channelId,String topicId)
	{
		// Mirror of voteUp, differing only in optType DOWNWEMEDIA and the down.htm path;
		// parseUpDown sets flag 0 for it.
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.DOWNWEMEDIA);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/updown/down.htm?");

		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");

		oper.addParam("channelId", channelId);
		if(topicId != null && topicId.length() > 0)
		{
			oper.addParam("topicId", topicId);
		}
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);
		
		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	/**
	 * 获取MyChannel
	 * @param pos
	 * @param type
	 * @return
	 */
	public static SNSOperator getMyChannels(String pos,String type)
	{
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.MYCHANNEL);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/flow/myChannels.htm?");

		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");
		
		// A position of "0" is replaced by "1_0", the same value parseMyChannel falls back to when
		// the reply has no downBreakpoint; any other value, null included, is passed through
		// unchanged.
		oper.addParam("breakpoint", (pos!=null&&pos.equals("0"))?"1_0":pos);
		oper.addParam("count", "20");
		// Type defaults to "0" when null or empty, so the parameter is always present in the
		// signed query.
		if(type != null && type.length() > 0)
		{
			oper.addParam("type", type);
		}else
		{
			oper.addParam("type", "0");
		}
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	public static SNSOperator getSubscriberChannels(String pos)
	{
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.SUBSCRIBERCHANNEL);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/subscriber/flow/down.htm?");

		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");
		
		// Null or empty becomes "0"; the pos != null test inside the parentheses is always true
		// when reached.
		oper.addParam("breakpoint", (pos == null ||(pos!=null&&pos.length()==0))?"0":pos);
		oper.addParam("count", "20");
	
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	/**
	 * 获取main billboard
	 * @param type
	 * @return
	 */
	public static SNSOperator getMainBillboard(final String type,final String id,final String needBillboard)
	{
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.MAINBILLBOARD);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/billboard/get.htm?");
		
		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");

		// A null type omits the parameter, but an empty type is still sent, unlike id, which needs
		// a non-empty value.
		if(type != null)
		{
			oper.addParam("type", type);
		}
		if(id != null && id.length() > 0)
		{
			oper.addParam("id", id);
		}
		if(needBillboard != null)
		{
			// Only the exact string "1" maps to "true"; any other non-null value, such as "0" or
			// "yes", maps to "false", and null leaves the parameter out.
			oper.addParam("needBillboard", (needBillboard.equals("1"))?"true":"false");
		}
		// Uses the same endpoint as getBillboard. The MAINBILLBOARD optType is what makes
		// parseBillboard build the flow list and save through saveMainBillboards; pageSize here is
		// 10 against 20 there.
		oper.addParam("pageSize", "10");
	
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	/**
	 * 获取billboard
	 * @param type
	 * @param catId
	 * @return
	 */
	public static SNSOperator getBillboard(final String type,final String catId,final String id,final String needCategory,final String needBillboard,final String breakpoint)
	{
		SNSOperator oper = new SNSOperator();
		oper.setOptType(SNSConstants.OPT_TYPE.GETBILLBOARD);
		oper.setHttpType("get");
		oper.setUrl(SNSManager.getInstance().baseUrl + "channel/billboard/get.htm?");
		
		oper.setToken(SNSManager.getInstance().getToken());
		oper.addParam("appkey", "YOUR_APP_KEY");

		if(type != null)
		{
			oper.addParam("type", type);
		}
		if(catId != null && catId.length() > 0)
		{
			oper.addParam("categoryId", catId);
		}
		if(id != null && id.length() > 0)
		{
			oper.addParam("id", id);
		}
		// Flags follow the same mapping as getMainBillboard: "1" gives "true", another non-null
		// value gives "false", null omits the parameter.
		if(needCategory != null)
		{
			oper.addParam("needCategory", (needCategory.equals("1"))?"true":"false");
		}
		if(needBillboard != null)
		{
			oper.addParam("needBillboard", (needBillboard.equals("1"))?"true":"false");
		}
		if(breakpoint != null && breakpoint.length() > 0)
		{
			oper.addParam("breakpoint", breakpoint);
		}
		oper.addParam("pageSize", "20");
	
		String query = KasUtil.buildQuery(oper.params);
		String encodeQuery = MD5Digest.hash("YOUR_APP_SECRET" + query);
		oper.addParam("appsig", encodeQuery);

		KasLog.info(TAG, "URL = "+oper.url + query + "&appsig=" +encodeQuery);
		return oper;
	}
	public static boolean parseChannelItemList(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseChannelItemList");
		boolean bRet = false;
		// Search replies and plain channel-list replies share this parser; only the message type
		// differs, chosen from optType.
		IMsg.TYPE type = IMsg.TYPE.TYPE_CHANNELITEM_DB_READY;
		if (oper.optType == SNSConstants.OPT_TYPE.CHANNELSEARCH)
		{
			type = IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_DB_READY;	
		}
		try
		{
			StringBuilder builder = new StringBuilder();
			// The whole stream is read into memory and lines are joined without separators, which
			// is harmless for JSON because line breaks only sit between tokens.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			// Malformed JSON, or a missing code or message key, throws here and lands in the
			// catch, which posts code 1001.
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			// A reply with code 0 but no data key takes the else branch and is reported with code
			// 0 and the server message, and nothing is saved.
			if(code == 0 && jobject.has("data"))
			{
				JSONObject data = jobject.getJSONObject("data");
				int cnt = 0;
				if(data.has("itemCount"))
				{
					cnt = data.getInt("itemCount");
				}
				ChannelData cd = new ChannelData();
				// category and catalog start from the operator's cache fields; category may be
				// replaced below by the first returned category id, which then changes the table
				// saveChannelData writes to.
				cd.category = oper.cacheName;
				cd.catalog = oper.cacheKey;
				// Every parsed item receives this breakpoint, defaulting to "0" when the reply has
				// none.
				String breakpoint = "0";
				if(data.has("downBreakpoint"))
				{
					breakpoint = data.getString("downBreakpoint");
				}
				if(data.has("items"))
				{
					// cnt, the server's itemCount, is stored on each item as its total; items that
					// fail to parse are left out of cd.items.
					parseChannelItems(data.getJSONArray("items"),breakpoint,null,cd.items,cnt);
				}
				bRet = true;
				// size counts the items actually parsed, which can be smaller than cnt when
				// entries are skipped.
				int size = (cd.items!=null)?cd.items.size():0;
				if(data.has("categories"))
				{
					JSONArray array = data.getJSONArray("categories");
					int nsize = array.length();
					KasLog.info(TAG,"category size = " + nsize);
					for(int i=0;i<nsize;i++)
					{
						JSONObject tmp = (JSONObject) array.opt(i);
						SubCategory item = new SubCategory();
						if(tmp.has("id"))
						{
							item.id = String.valueOf(tmp.getInt("id"));
							// Only the first category's id replaces cd.category; an entry with no
							// id leaves it unchanged.
							if(i==0)
							{
								cd.category = item.id;
							}
						}
						if(tmp.has("title"))
						{
							item.title = tmp.getString("title");
						}
						cd.categories.add(item);
					}
				}
				if(data.has("subCategories"))
				{
					JSONArray array = data.getJSONArray("subCategories");
					int nsize = array.length();
					KasLog.info(TAG,"subcategory size = " + nsize);
					for(int i=0;i<nsize;i++)
					{
						JSONObject tmp = (JSONObject) array.opt(i);
						SubCategory item = new SubCategory();
						if(tmp.has("id"))
						{
							// Sub-category ids are read with getLong while category ids use
							// getInt, so a sub-category id above the int range still converts
							// correctly here.
							item.id = String.valueOf(tmp.getLong("id"));
						}
						if(tmp.has("title"))
						{
							item.title = tmp.getString("title");
						}
						cd.subCategories.add(item);
					}
				}
				// page 1 (a first load or a refresh) replaces the stored rows, later pages add to them
				saveChannelData(cd, oper.params.contains(new BasicNameValuePair("page", "1")));//save data to database
				KasLog.info(TAG,"parser sucess");
				// The message carries the parsed count and, as its last argument, the server's
				// itemCount.
				MsgManager.getInstance().sendMessage(new Msg(type,size,0,cnt));
			}else
			{
				// Server-side errors keep the server's own code and message, so receivers can tell
				// them apart from the local 1001.
				MsgManager.getInstance().sendMessage(new Msg(type,0,code,message));
				bRet = true;
			}
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			// Every exit path sets bRet to true, so the return value never signals failure; the
			// outcome travels only in the message code.
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
			bRet = true;
		}
		return bRet;
	}	
	/**
	 * 解析categories
	 * @param is
	 * @param oper
	 * @return
	 */
	public static boolean parseSubChannel(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseSubChannel");
		boolean bRet = false;
		// This parser has no separate database-ready type; its success message uses the same
		// COMPLETE type that notifyComplete sends for SUBCHANNEL.
		IMsg.TYPE type = IMsg.TYPE.TYPE_SUBCHANNEL_COMPLETE;
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			if(code == 0 && jobject.has("data"))
			{
				ArrayList<SubCategory> cd = new ArrayList<SubCategory>();
				// Here data must be an array; if the server sent an object, getJSONArray throws
				// and the reply is reported as 1001.
				JSONArray array = jobject.getJSONArray("data");
				int nsize = array.length();
				KasLog.info(TAG,"subcategory size = " + nsize);
				for(int i=0;i<nsize;i++)
				{
					JSONObject tmp = (JSONObject) array.opt(i);
					SubCategory item = new SubCategory();
					if(tmp.has("id"))
					{
						item.id = String.valueOf(tmp.getInt("id"));
					}
					if(tmp.has("title"))
					{
						item.title = tmp.getString("title");
					}
					cd.add(item);
				}
				bRet = true;
				// The list goes to the table named by cacheName, and saveSubChannels does not
				// clear that table first.
				saveSubChannels(cd,oper.cacheName);
				KasLog.info(TAG,"parser sucess");
				// The message carries the parsed list itself along with its length.
				MsgManager.getInstance().sendMessage(new Msg(type,nsize,0,cd));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,code,message));
				bRet = true;
			}
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
			bRet = true;
		}
		return bRet;
	}
	public static boolean parseGetAllCategory(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseGetAllCategory");
		boolean bRet = false;
		IMsg.TYPE type = IMsg.TYPE.TYPE_GETALLCATEGORY_COMPLETE;
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			if(code == 0 && jobject.has("data"))
			{
				ArrayList<SubCategory> cd = new ArrayList<SubCategory>();
				// Maps each parent category id to its sub-categories; a parent without an id is
				// stored under a null key, which HashMap accepts, and a later parent without an id
				// replaces it.
				HashMap<String,ArrayList<SubCategory>> hmap = new HashMap<String, ArrayList<SubCategory>>();
				JSONArray array = jobject.getJSONArray("data");
				int size = array.length();
				for(int i=0;i<size;i++)
				{
					JSONObject tmp = (JSONObject) array.opt(i);
					SubCategory item = new SubCategory();
					if(tmp.has("id"))
					{
						item.id = String.valueOf(tmp.getInt("id"));
					}
					if(tmp.has("title"))
					{
						item.title = tmp.getString("title");
					}
					cd.add(item);
					if(tmp.has("subCategories"))
					{
						ArrayList<SubCategory> al = new ArrayList<SubCategory>();
						JSONArray subarray = tmp.getJSONArray("subCategories");
						int nsize = subarray.length();
						for(int j=0;j<nsize;j++)
						{
							JSONObject subtmp = (JSONObject) subarray.opt(j);
							SubCategory subitem = new SubCategory();
							if(subtmp.has("id"))
							{
								subitem.id = String.valueOf(subtmp.getInt("id"));
							}
							if(subtmp.has("title"))
							{
								subitem.title = subtmp.getString("title");
							}
							al.add(subitem);
						}
						// A parent with no subCategories key gets no entry in the map, which is
						// different from an entry holding an empty list.
						hmap.put(item.id,al);
					}
				}
				bRet = true;
				saveAllCategories(cd,hmap);
				KasLog.info(TAG,"parser sucess");
				// Success reports only the number of top-level categories; the data itself is read
				// back from the database by the receiver.
				MsgManager.getInstance().sendMessage(new Msg(type,size,0,null));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,code,message));
				bRet = true;
			}
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
			bRet = true;
		}
		return bRet;
	}
	/**
	 * 解析MyChannel
	 * @param is
	 * @param oper
	 */
	public static void parseMyChannel(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseMyChannel");
		IMsg.TYPE type = IMsg.TYPE.TYPE_MYCHANNEL_DB_READY;
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			if(code == 0 && jobject.has("data"))
			{
				JSONObject data = jobject.getJSONObject("data");
				ArrayList<ChannelItem> absList = new ArrayList<ChannelItem>();
				// "1_0" is the fallback breakpoint, matching the value getMyChannels sends in
				// place of "0".
				String breakpoint = "1_0";
				int totalCount = 0;
				if(data.has("totalCount"))
				{
					totalCount = data.getInt("totalCount");
				}
				if(data.has("downBreakpoint"))
				{
					breakpoint = data.getString("downBreakpoint");
				}
				// The three groups are appended in the order top, subscribed, recommended, tagged
				// "3", "1" and "2" in item.from, so the saved list keeps that order.
				if(data.has("topChannel"))
				{
					parseChannelItems(data.getJSONArray("topChannel"),breakpoint,"3",absList,totalCount);
				}
				if(data.has("subscriberChannel"))
				{
					parseChannelItems(data.getJSONArray("subscriberChannel"),breakpoint,"1",absList,totalCount);
				}
				if(data.has("recommendChannel"))
				{
					parseChannelItems(data.getJSONArray("recommendChannel"),breakpoint,"2",absList,totalCount);
				}
				int size = absList.size();
				
				// saveMyChannels clears the table before inserting, so each reply replaces the
				// whole stored list rather than adding a page to it.
				saveMyChannels(absList,oper.cacheKey);
				KasLog.info(TAG,"parser sucess");
				// A totalCount of 0, whether sent or absent, is posted as a null payload rather
				// than 0.
				MsgManager.getInstance().sendMessage(new Msg(type,size,0,(totalCount!=0)?totalCount:null));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,code,message));
			}
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
		}
	}
	/**
	 * 解析订阅频道列表
	 * @param is
	 * @param oper
	 */
	public static void parseSubscribeChannel(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseSubscribeChannel");
		IMsg.TYPE type = IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_DB_READY;
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			if(code == 0 && jobject.has("data"))
			{
				JSONObject data = jobject.getJSONObject("data");
				ArrayList<ChannelItem> absList = new ArrayList<ChannelItem>();
				String breakpoint = "0";
				if(data.has("downBreakpoint"))
				{
					breakpoint = data.getString("downBreakpoint");
				}
				int totalCount = 0;
				if(data.has("itemCount"))
				{
					totalCount = data.getInt("itemCount");
				}
				if(data.has("items"))
				{
					// Subscribed-channel items are flat channel objects, not wrapped in a
					// "channel" key, so they go through parseChannelArray instead of
					// parseChannelItems.
					parseChannelArray(data.getJSONArray("items"),breakpoint,null,absList,totalCount);
				}
				int size = absList.size();
				
				// The table is cleared and rewritten, so only the latest reply's items are kept,
				// whatever breakpoint was requested.
				saveSubscribeChannels(absList,oper.cacheKey);
				KasLog.info(TAG,"parser sucess");
				MsgManager.getInstance().sendMessage(new Msg(type,size,0,null));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(type,0,code,message));
			}
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,0,1001,null));
		}
	}
	/**
	 * 解析订阅
	 * @param is
	 * @param oper
	 */
	public static void parseSubscribe(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseSubscribe");
		IMsg.TYPE type = IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE;
		// One parser serves both subscribe and unsubscribe; flag is 1 for subscribe and 0 for
		// unsubscribe, matching the values notifyComplete sends.
		int flag = (oper.optType==SNSConstants.OPT_TYPE.SUBSCRIBE)?1:0;
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			// the followed channels changed: the Mine -> Channels list loads them afresh
			if(code == 0)
				KasConfigManager.getInstance().updating = true;
			MsgManager.getInstance().sendMessage(new Msg(type,flag,code,message));
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,flag,1001,null));
		}
	}
	/**
	 * 解析投票
	 * @param is
	 * @param oper
	 */
	public static void parseUpDown(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG,"parseUpDown");
		IMsg.TYPE type = IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE;
		int flag = (oper.optType==SNSConstants.OPT_TYPE.UPWEMEDIA)?1:0;
		try
		{
			// A non-empty cacheName marks a topic vote and switches the message type, the same
			// test notifyComplete uses.
			if(oper.cacheName != null && oper.cacheName.length() > 0)
			{
				type = IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE;
			}
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if(json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG,"json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG,"code = " + code + " message=" + message);
			// data stays null unless code is 0 and data is present; a missing count leaves its
			// slot null, so {"upCount":5} yields [5, null].
			Integer[] data = null;
			if(code == 0 && jobject.has("data"))
			{
				JSONObject obj = jobject.getJSONObject("data");
				data = new Integer[2];
				if(obj.has("upCount"))
				{
					data[0] = obj.getInt("upCount");
				}
				if(obj.has("downCount"))
				{
					data[1] = obj.getInt("downCount");
				}
			}
			// Unlike the other parsers, a server error code and a success both leave this line
			// with the same type and flag; only code and data differ.
			MsgManager.getInstance().sendMessage(new Msg(type,flag,code,data));
		} catch (Exception e)
		{
			KasLog.error(TAG,"error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type,flag,1001,null));
		}
	}
	private static void saveChannelData(ChannelData ad, boolean firstPage)
	{
		KasLog.info(TAG,"updateTable() <-----");
		if(ad != null)
		{
			// All database writes in this class take DB_LOCK, so a table check, create, clear and
			// insert run as one step against other holders of the lock.
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				
				// The table name comes from category and catalog, so changing how
				// parseChannelItemList sets cd.category moves the data to another table.
				String tblItem = DBManager_Channel.channelItemTableName(ad.category,ad.catalog);
				boolean bExist = dbmanager.tableExists(tblItem);
				if(!bExist)
				{
					dbmanager.createTable(tblItem);
				}
				// Only the first page clears the table; page 2 and later append, so a refresh that
				// sends page 1 drops the old rows before new ones are written.
				if (firstPage)
				{
					dbmanager.clearTable(tblItem);
				}
				dbmanager.insertTransaction(ad);
			}
			KasLog.info(TAG,"updateTable() ----->");
		}
	}
	private static void saveSubChannels(ArrayList<SubCategory> cds,String catgroup)
	{
		KasLog.info(TAG,"updateSubChannelDB() <-----");
		if(cds != null)
		{
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				
				// The table is created if needed but never cleared here, unlike saveMyChannels and
				// saveSubscribeChannels.
				String tblItem = DBManager_Channel.subCategoryTableName(catgroup);
				boolean bExist = dbmanager.tableExists(tblItem);
				if(!bExist)
				{
					dbmanager.createTable(tblItem);
				}
				dbmanager.insertSubCategories(cds,tblItem);
			}
			KasLog.info(TAG,"updateSubChannelDB() ----->");
		}
	}
	private static void saveMainBillboards(ArrayList<Billboard> billboards, String catId,String catTitle,ArrayList<MainBillboardFlow> lst)
	{
		KasLog.info(TAG,"updateMainBillboardDB() <-----");
		// There is no null check; the only caller always passes a non-null list, possibly empty.
		synchronized (KasGlobalDef.DB_LOCK)
		{
			DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
			dbmanager.insertMainBillboardTransaction(billboards,catId,catTitle,lst);
		}
		KasLog.info(TAG,"updateMainBillboardDB() ----->");
	}
	private static void saveBillboard(ArrayList<Billboard> billboards,final String type,final String catId,final String region)
	{
		KasLog.info(TAG,"updateBillboardDB() <-----");
		// Only the first board is stored, and an empty or null list writes nothing.
		if(billboards != null && billboards.size() > 0)
		{
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				dbmanager.insertBillboardTransaction(billboards.get(0),type,catId,region);
			}
		}
		KasLog.info(TAG,"updateBillboardDB() ----->");
	}
	private static void saveAllCategories(ArrayList<SubCategory> cds,HashMap<String, ArrayList<SubCategory>> hmap)
	{
		KasLog.info(TAG, "updateAllCategory() <-----");
		if (null != cds)
		{
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				dbmanager.updateAllCategories(cds,hmap);
			}
			KasLog.info(TAG, "updateAllCategory() ----->");
		}
	}
	private static void saveMyChannels(ArrayList<ChannelItem> list, String cataloginfo)
	{
		KasLog.info(TAG,"updateMyChannleDB() <-----");
		if(list != null)
		{
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				
				String tblItem = DBManager_Channel.myChannelTableName(cataloginfo);
				boolean bExist = dbmanager.tableExists(tblItem);
				if(!bExist)
				{
					dbmanager.createTable(tblItem);
				}
				// Clearing and inserting inside one lock means code that also takes DB_LOCK never
				// sees the table empty between the two steps.
				dbmanager.clearTable(tblItem);
				dbmanager.insertMyChannelTransaction(list,cataloginfo);
			}
			KasLog.info(TAG,"updateMyChannleDB() ----->");
		}
	}
	private static void saveSubscribeChannels(ArrayList<ChannelItem> list, String cataloginfo)
	{
		KasLog.info(TAG,"updateSubscribeChannelDB() <-----");
		if(list != null)
		{
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Channel dbmanager = (DBManager_Channel) DBManager_Channel.getInstance();
				
				String tblItem = DBManager_Channel.subscribeChannelTableName(cataloginfo);
				boolean bExist = dbmanager.tableExists(tblItem);
				if(!bExist)
				{
					dbmanager.createTable(tblItem);
				}
				dbmanager.clearTable(tblItem);
				dbmanager.insertSubscribeChannelTransaction(list,cataloginfo);
			}
			KasLog.info(TAG,"updateSubscribeChannelDB() ----->");
		}
	}
	private static boolean parseChannelItems(JSONArray jarray, String breakpoint,String from, ArrayList<ChannelItem> albList,int total)
	{
		boolean bRet = false;
		try
		{
			// A null array or list returns false and adds nothing; callers in this class ignore
			// the return value.
			if (null != jarray && albList != null)
			{
				int nLen = jarray.length();
				KasLog.info(TAG, "size = " + nLen);
				for (int i = 0; i < nLen; i++)
				{
					JSONObject obj = (JSONObject) jarray.opt(i);
					ChannelItem item = parseChannelItem(obj,total,breakpoint,from);
					// parseChannelItem returns null for an entry it could not read, and such
					// entries are skipped rather than ending the loop.
					if(item != null)
					{
						albList.add(item);
					}
				}
				bRet = true;
			}
		} catch (Exception e)
		{
		}
		return bRet;
	}
	public static void parseBillboard(InputStream is,SNSOperator oper)
	{
		KasLog.debug(TAG, "parseBillboard");
		ArrayList<MainBillboardFlow> lists = null;
		IMsg.TYPE type = IMsg.TYPE.TYPE_GETBILLBOARD_DB_READY;
		// Only main billboard requests allocate the flow list; for other types lists stays null,
		// so no MainBillboardFlow objects are built and the message payload is null.
		if (oper.optType == SNSConstants.OPT_TYPE.MAINBILLBOARD)
		{
			type = IMsg.TYPE.TYPE_MAINBILLBOARD_COMPLETE;
			lists = new ArrayList<MainBillboardFlow>();
		}
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = reader.readLine();
			while (line != null)
			{
				builder.append(line);
				line = reader.readLine();
			}
			String json = builder.toString();
			if (json != null)
			{
				json = json.replaceAll("\ufeff", "");//把BOM去除
			}
			KasLog.info(TAG, "json = " + json);
			JSONObject jobject = new JSONObject(json);
			int code = jobject.getInt("code");
			String message = jobject.getString("message");
			KasLog.info(TAG, "code = " + code + " message=" + message);
			// On a non-zero code both counts stay 0 and nothing is saved, but the message below
			// still goes out with the server code.
			int nsize = 0;
			int itemsize = 0;
			if (code == 0 && jobject.has("data"))
			{
				JSONArray array = jobject.getJSONArray("data");
				ArrayList<Billboard> al = new ArrayList<Billboard>();
				nsize = array.length();
				itemsize = 0;
				for (int i = 0; i < nsize; i++)
				{
					Billboard board = new Billboard();
					MainBillboardFlow item = null;
					if(lists != null)
					{
						item = new MainBillboardFlow();
					}
					// optJSONObject returns null for a non-object entry, and the has call below
					// then throws, so the whole reply is reported as 1001.
					JSONObject tmp = array.optJSONObject(i);
					//billboardList
					if (tmp.has("billboardList"))
					{
						JSONArray list = tmp.getJSONArray("billboardList");
						int len = list.length();
						for(int j = 0; j < len; j++)
						{
							JSONObject obj = list.optJSONObject(j);
							Category category = new Category();
							if(obj.has("id"))
							{
								category.setId(obj.getString("id"));
							}
							if(obj.has("name"))
							{
								category.setTitle(obj.getString("name"));
							}
							if(obj.has("type"))
							{
								// category.count holds the entry's type for main billboards; for
								// other billboard requests it is overwritten by categoryId when
								// that key exists.
								category.count = obj.getString("type");
							}
							if(oper.optType != SNSConstants.OPT_TYPE.MAINBILLBOARD)
							{
								if(obj.has("categoryId"))
								{
									category.count = obj.getString("categoryId");
								}
							}
							board.subCategories.add(category);
						}
					}
					//name
					if (tmp.has("name"))
					{
						board.title = tmp.getString("name");
					}
					//type
					if (tmp.has("type"))
					{
						// board.image holds the board's type string, which the categoryList loop
						// below copies into each category's count.
						board.image = tmp.getString("type");
					}
					//breakpoint
					String breakpoint = "";
					if(tmp.has("downBreakpoint"))
					{
						breakpoint = tmp.getString("downBreakpoint");
					}
					//item
					if(tmp.has("billboardMapper"))
					{
						JSONArray bmArray = tmp.getJSONArray("billboardMapper");
						int len = bmArray.length();
						// itemsize is overwritten for each board that has a billboardMapper, so
						// with two boards of 3 and 5 entries it ends as 5, the last board's count.
						itemsize = len;
						for(int j = 0; j < len; j++)
						{
							JSONObject bmObj = bmArray.optJSONObject(j);
							ChannelItem bm = new ChannelItem();
							bm.breakpoint = breakpoint;
							if(bmObj.has("isSubscribed"))//boolean
							{
								bm.isSubscribed = (bmObj.getBoolean("isSubscribed"))?"1":"0";
							}
							if(bmObj.has("desc"))
							{
								bm.desc = bmObj.getString("desc");
							}
							// Mapper entries without a channel object are dropped, so channelItems
							// can be shorter than itemsize.
							if(bmObj.has("channel"))
							{
								JSONObject channel = bmObj.getJSONObject("channel");
								if(channel.has("timelineCount"))
								{
									bm.timelineCount = channel.getString("timelineCount");
								}
								if(channel.has("upCount"))
								{
									bm.upCount = channel.getString("upCount");
								}
								if(channel.has("downCount"))
								{
									bm.downCount = channel.getString("downCount");
								}
								if(channel.has("shareCount"))
								{
									bm.shareCount = channel.getString("shareCount");
								}
								if(channel.has("subscriberCount"))
								{
									bm.subscriberCount = channel.getString("subscriberCount");
								}
								if(channel.has("playCount"))
								{
									bm.playCount = channel.getString("playCount");
								}
								if(channel.has("id"))
								{
									bm.id = channel.getString("id");
								}
								if(channel.has("title"))
								{
									bm.title = channel.getString("title");
								}
								if(channel.has("logo"))
								{
									bm.logo = channel.getString("logo");
								}
								if(channel.has("background"))
								{
									bm.background = channel.getString("background");
								}
								board.channelItems.add(bm);
							}
						}
					}
					//categoryList
					if(tmp.has("categoryList"))
					{
						JSONArray clArray = tmp.getJSONArray("categoryList");
						int len = clArray.length();
						for(int j = 0; j < len; j++)
						{
							JSONObject clObj = clArray.optJSONObject(j);
							Category category = new Category();
							if(clObj.has("id"))
							{
								category.setId(clObj.getString("id"));
							}
							if(clObj.has("title"))
							{
								category.setTitle(clObj.getString("title"));
							}
							if(board.image != null && board.image.length() > 0)
							{
								category.count = board.image;
							}
							board.categories.add(category);
						}
					}
					if(item != null)
					{
						item.title = board.title;
						item.image = board.image;
						// With no cacheName, the flow entry points to the board's first
						// billboardList id, or stays unset if that list is empty; otherwise it
						// reuses cacheName for every board.
						if(oper.cacheName == null)
						{
							if(board.subCategories != null && board.subCategories.size() > 0)
							{
								item.url = board.subCategories.get(0).getId();
							}
						}else
						{
							item.url = oper.cacheName;
						}
						
						lists.add(item);
					}
					//add to db
					al.add(board);		
				}

				if(oper.optType == SNSConstants.OPT_TYPE.MAINBILLBOARD)
				{
					// The flow list is saved only when cacheName is null, the same case in which
					// its url values come from the reply.
					saveMainBillboards(al,oper.cacheKey,oper.cacheName,(oper.cacheName==null)?lists:null);
				}else
				{
					// For other billboard requests the operator fields map as cacheKey to type,
					// cacheName to category id and cacheGroup to region.
					saveBillboard(al,oper.cacheKey,oper.cacheName,oper.cacheGroup);
				}
			}
			int size = nsize;
			// The reported size is the number of boards for main billboard requests and the last
			// board's mapper count for GETBILLBOARD.
			if(oper.optType == SNSConstants.OPT_TYPE.GETBILLBOARD)
			{
				size = itemsize;
			}
			// The third argument here is the server code, so a non-zero code sends an empty lists
			// for main billboards and null otherwise.
			MsgManager.getInstance().sendMessage(new Msg(type, size, code, lists));
		} catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(type, 0, 1001, null));
		}
	
	}
	/**
	 * Reads one entry whose channel fields sit under a "channel" key; total and breakpoint are
	 * copied onto the item so each stored row carries the page context.
	 */
	private static ChannelItem parseChannelItem(JSONObject d,int total,final String breakpoint,final String from)
	{
		ChannelItem item = null;
		try
		{			
			item = new ChannelItem();
			// the list's total is stored in the item's itemcount column
			item.itemCount = item.total = total;
			item.breakpoint = breakpoint;
			// A null from keeps the item's default source, as in search results.
			if(from != null)
			{
				item.from = from;
			}
			// optBoolean gives false when the key is missing or unreadable, so only an explicit
			// true sets the type.
			if (d.optBoolean("isSubscribed"))
				item.type = "1"; // followed: the state the channel store keeps as type
			// The share URL sits on the outer entry, not on the topic, and is attached to the
			// topic only when both exist.
			String topicShareUrl = null;
			if(d.has("topicShareUrl"))
			{
				topicShareUrl = d.getString("topicShareUrl");
			}
			if(d.has("channel"))
			{
				JSONObject channel = d.getJSONObject("channel");
				if(channel.has("logo"))
				{
					item.logo = channel.getString("logo");
				}
				if (channel.has("periods"))
				{
					// periods and timelineCount are read as numbers here, while parseBillboard
					// reads timelineCount as a string; a non-numeric value throws and the whole
					// item is dropped.
					item.periods = String.valueOf(channel.getInt("periods"));
				}
				if (channel.has("id"))
				{
					item.id = channel.getString("id");
				}
				if (channel.has("title"))
				{
					item.title = channel.getString("title");
				}
				if (channel.has("desc"))
				{
					item.desc = channel.getString("desc");
				}
				if (channel.has("timelineCount"))
				{
					item.timelineCount = String.valueOf(channel.getInt("timelineCount"));
				}
				if (channel.has("lastPublishedTopic"))
				{
					TopicItem topic = new TopicItem();
					JSONObject topicjson = channel.getJSONObject("lastPublishedTopic");
					if (topicjson.has("id"))
					{
						topic.id = topicjson.getString("id");
					}
					if (topicjson.has("timelineCount"))
					{
						topic.timelineCount = topicjson.getString("timelineCount");
					}
					if(topicjson.has("upCount"))
					{
						topic.upCount = topicjson.getString("upCount");
					}
					if(topicjson.has("downCount"))
					{
						topic.downCount = topicjson.getString("downCount");
					}
					if(topicjson.has("shareCount"))
					{
						topic.shareCount = topicjson.getString("shareCount");
					}
					if(topicjson.has("playCount"))
					{
						topic.playCount = topicjson.getString("playCount");
					}
					if (topicjson.has("template"))
					{
						JSONObject templatejson = topicjson.getJSONObject("template");
						if (templatejson.has("title"))
						{
							topic.title = templatejson.getString("title");
						}
						if (templatejson.has("desc"))
						{
							topic.desc = templatejson.getString("desc");
						}
						if (templatejson.has("cover"))
						{
							topic.cover = templatejson.getString("cover");
						}
					}
					if (topicjson.has("period"))
					{
						topic.period = String.valueOf(topicjson.getInt("period"));
					}
					if(topicjson.has("publishedTime"))
					{
						topic.publishedTime = topicjson.getLong("publishedTime");
					}
					if(topicShareUrl != null)
					{
						topic.shareUrl = topicShareUrl;
					}
					item.topic = topic;
				}
			}
			
			
		} catch (Exception e)
		{
			// Any failure discards the whole item instead of returning a partly filled one;
			// parseChannelItems then skips it.
			item = null;
		}
		return item;
	}
	
	/**
	 * Handles entries that are channel objects themselves rather than wrappers. Compared with
	 * parseChannelItem it also reads isUpdated, and it does not read the topic's vote, share or
	 * play counts, the subscribed flag or the share URL.
	 */
	private static boolean parseChannelArray(JSONArray jarray, String breakpoint,String from, ArrayList<ChannelItem> albList,int total)
	{
		boolean bRet = false;
		try
		{
			if (null != jarray && albList != null)
			{
				int nLen = jarray.length();
				KasLog.info(TAG, "size = " + nLen);
				for (int i = 0; i < nLen; i++)
				{
					// A non-object entry makes this cast throw ClassCastException, which the
					// JSONException catch below does not handle. The exception then reaches the
					// caller's catch, which reports 1001 without saving.
					JSONObject d = (JSONObject) jarray.opt(i);
					ChannelItem item = new ChannelItem();
					item.total = total;
					item.itemCount = total;
					item.breakpoint = breakpoint;
					if(from != null)
					{
						item.from = from;
					}
					if(d.has("logo"))
					{
						item.logo = d.getString("logo");
					}
					if (d.has("periods"))
					{
						item.periods = String.valueOf(d.getInt("periods"));
					}
					if (d.has("id"))
					{
						item.id = d.getString("id");
					}
					if (d.has("title"))
					{
						item.title = d.getString("title");
					}
					if (d.has("isUpdated"))
					{
						item.isUpdated = d.getString("isUpdated");
					}
					if (d.has("desc"))
					{
						item.desc = d.getString("desc");
					}
					if (d.has("timelineCount"))
					{
						item.timelineCount = String.valueOf(d.getInt("timelineCount"));
					}
					if (d.has("lastPublishedTopic"))
					{
						TopicItem topic = new TopicItem();
						JSONObject topicjsond = d.getJSONObject("lastPublishedTopic");
						if (topicjsond.has("id"))
						{
							topic.id = topicjsond.getString("id");
						}
						if (topicjsond.has("timelineCount"))
						{
							topic.timelineCount = topicjsond.getString("timelineCount");
						}
						if (topicjsond.has("template"))
						{
							JSONObject templatejsond = topicjsond.getJSONObject("template");
							if (templatejsond.has("title"))
							{
								topic.title = templatejsond.getString("title");
							}
							if (templatejsond.has("desc"))
							{
								topic.desc = templatejsond.getString("desc");
							}
							if (templatejsond.has("cover"))
							{
								topic.cover = templatejsond.getString("cover");
							}
						}
						if (topicjsond.has("period"))
						{
							topic.period = String.valueOf(topicjsond.getInt("period"));
						}
						if(topicjsond.has("publishedTime"))
						{
							topic.publishedTime = topicjsond.getLong("publishedTime");
						}
						item.topic = topic;
					}
					
					albList.add(item);
				}
				bRet = true;
			}
		} catch (JSONException e)
		{
		}
		return bRet;
	}	
	
	/**
	 * notify request fail or complete.
	 * 
	 * @param nResult
	 * @param oper
	 */
	public static void notifyComplete(final int nResult, SNSOperator oper)
	{
		// Posts the completion message for a request, with nResult as the code; an optType not
		// listed here sends nothing.
		ArrayList<MainBillboardFlow> lists = null;
		if (oper.optType == SNSConstants.OPT_TYPE.CHANNELITEMLIST)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELITEM_COMPLETE, 0, nResult, null));
		} else if (oper.optType == SNSConstants.OPT_TYPE.MYCHANNEL)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_MYCHANNEL_COMPLETE, 0, nResult, null));
		} else if (oper.optType == SNSConstants.OPT_TYPE.SUBCHANNEL)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBCHANNEL_COMPLETE, 0, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.SUBSCRIBE)
		{
			// The second argument repeats the flag convention of the parsers: 1 for subscribe or
			// up-vote, 0 for the opposite action.
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE, 1, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.UNSUBSCRIBE)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBSCRIBE_COMPLETE, 0, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.UPWEMEDIA)
		{
			// The topic and channel vote messages are told apart by a non-empty cacheName,
			// matching parseUpDown.
			if(oper.cacheName != null && oper.cacheName.length() > 0)
			{
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE, 1, nResult, null));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE, 1, nResult, null));
			}
		}else if (oper.optType == SNSConstants.OPT_TYPE.DOWNWEMEDIA)
		{
			if(oper.cacheName != null && oper.cacheName.length() > 0)
			{
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNTOPIC_COMPLETE, 0, nResult, null));
			}else
			{
				MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_UPDOWNCHANNEL_COMPLETE, 0, nResult, null));
			}
		}else if (oper.optType == SNSConstants.OPT_TYPE.CHANNELSEARCH)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELITEM_SEARCH_COMPLETE, 0, nResult, null));
		} else if (oper.optType == SNSConstants.OPT_TYPE.GETALLCHANNELCATEGORY)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETALLCATEGORY_COMPLETE, 0, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.SUBSCRIBERCHANNEL)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_SUBSCRIBECHANNEL_COMPLETE, 0, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.GETBILLBOARD)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETBILLBOARD_COMPLETE, 0, nResult, null));
		}else if (oper.optType == SNSConstants.OPT_TYPE.MAINBILLBOARD)
		{
			// With a cacheName, the message carries one flow entry holding cacheName as url and
			// cacheKey as image, so the receiver gets that context back even though no data was
			// parsed; otherwise the payload is null.
			if(oper.cacheName != null)
			{
				lists = new ArrayList<MainBillboardFlow>();
					
				MainBillboardFlow item = new MainBillboardFlow();
				item.url = oper.cacheName;
				item.image = oper.cacheKey;
				lists.add(item);
			}
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_MAINBILLBOARD_COMPLETE, 0, nResult, lists));
		}
	}
}
