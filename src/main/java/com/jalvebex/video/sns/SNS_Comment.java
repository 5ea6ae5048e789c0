/*
 * Builds signed requests to the SNS server for comments, votes, replies and timelines, and turns
 * the server's JSON or XML answers into messages and database rows. Each create method fills an
 * SNSOperator with an opt type, HTTP method, base URL, token and params. It then appends appsig,
 * the MD5 of the app secret string followed by the built param string. Each parse method receives
 * the operator it answers as root and reads fields set at creation (optType, cacheKey, cacheName,
 * payload, topicId) to choose the IMsg.TYPE, the table or the append mode. Every answer ends as a
 * Msg posted through MsgManager, and timeline pages are also written through updateTable under
 * KasGlobalDef.DB_LOCK.
 */
package com.jalvebex.video.sns;


import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSConstants.OPT_TYPE;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 负责与SNS服务器进行通信。
 */

public class SNS_Comment
{
	private static final String LOG_TAG = KasLog.identity(SNS_Comment.class.getSimpleName());

	// 外部实体一律解析为空内容
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver()
	{
		@Override
		public InputSource resolveEntity(String publicId, String systemId)
		{
			// Every public or system id resolves to an empty source, so a DOCTYPE that names an
			// external entity contributes no text and the parsers below read nothing beyond the
			// response stream.
			return new InputSource(new StringReader(""));
		}
	};

	/**
	 * 构造视频时间线请求
	 * 
	 * @param itemid
	 *            必须
	 * @param pageNum
	 *            必须
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createItemTimelineRequest(String itemid, int pageNum)
	{
		// Builds a GET for one page of an item's timeline: pageNum goes out as pnum with a fixed
		// page size of 50, and the URL is the manager's keyword base plus the timeline path.
		KasLog.info(LOG_TAG, "createRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.ITEMTIMELINE);
		operator.setHttpMethod("get");
		String url = SNSManager.getInstance().keyword + "video/timeline.htm?";
		operator.setUrl(url);

		// set token
		String uri = SNSManager.getInstance().getToken();
		operator.setToken(uri);

		operator.addParam("itemid", itemid);
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", "50");

		// The signature covers exactly the params added so far, as buildParamString joins them.
		// appsig is added only afterwards, so it is not part of its own input, and any param added
		// after this line would go out unsigned.
		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);

		KasLog.info(LOG_TAG, "URL = " + operator.url + param_str + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "createRequest() ----->");
		return operator;
	}

	/**
	 * 增加评论
	 */
	public static SNSOperator createAddCommentRequest(String itemid, String itemtype,
			String comment, int playtime, String styleparams)
	{
		// Builds a POST that adds a comment. The URL is the manager's uid field, and the API
		// method name is kept both on the operator and inside the signed pair list.
		KasLog.info(LOG_TAG, "createRequest() <-----");

		SNSOperator operator = new SNSOperator();

		// post_nvps is used here only to compute appsig. It also holds method, token and
		// apksource, which never reach operator.params, so the signature covers those fields and
		// the URL-encoded comment rather than the raw text stored on the operator.
		List<BasicNameValuePair> post_nvps = new ArrayList<BasicNameValuePair>();

		operator.setOptType(OPT_TYPE.ADDCOMMENT);
		operator.setMethod("video.addcomment");
		post_nvps.add(new BasicNameValuePair("method", "video.addcomment"));
		operator.setHttpMethod("post");
		String uid = SNSManager.getInstance().uid;
		operator.setUrl(uid);

		// set token
		String tid = SNSManager.getInstance().getToken();
		operator.setToken(tid);
		post_nvps.add(new BasicNameValuePair("token", tid));

		operator.addParam("appkey", "YOUR_APP_KEY");
		post_nvps.add(new BasicNameValuePair("appkey",
				"YOUR_APP_KEY"));

		operator.addParam("itemtype", itemtype);
		post_nvps.add(new BasicNameValuePair("itemtype", itemtype));

		operator.addParam("itemid", itemid);
		post_nvps.add(new BasicNameValuePair("itemid", itemid));

		if (comment != null)
		{
			comment = comment.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
			operator.addParam("comment", comment);
			String tmp_encode = null;
			try
			{
				// UTF-8 is always supported by the JVM, so tmp_encode holds the form-encoded text;
				// for example "a b" enters the signed list as "a+b".
				tmp_encode = URLEncoder.encode(comment, "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			post_nvps.add(new BasicNameValuePair("comment", tmp_encode));
		}

		operator.addParam("playtime", Integer.valueOf(playtime).toString());
		post_nvps.add(new BasicNameValuePair("playtime", Integer.valueOf(playtime).toString()));

		String apkSource = KasUtil.getApkSource(null);
		post_nvps.add(new BasicNameValuePair("apksource", apkSource));

		// styleparams
		if (styleparams != null && styleparams.length() > 0)
		{
			// A null or empty styleparams is left out of both lists, so it does not change the
			// signature.
			operator.addParam("styleparams", styleparams);
			post_nvps.add(new BasicNameValuePair("styleparams", styleparams));
		}

		String param_str = KasUtil.buildParamString(post_nvps);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);

		// 参数串中含有token，不写入日志
		KasLog.info(LOG_TAG, "URL = " + SNSManager.getInstance().uid + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "createRequest() ----->");
		return operator;
	}

	/**
	 * 删除评论
	 * 
	 * @param commentid 评论ID
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createDelCommentRequest(String commentid)
	{
		// Builds a GET that deletes a comment through the video.delcomment method on the uid URL,
		// signing operator.params directly.
		SNSOperator operator = null;

		KasLog.info(LOG_TAG, "createDelCommentRequest() <-----");

		operator = new SNSOperator();

		operator.setOptType(OPT_TYPE.DELCOMMENT);
		operator.setMethod("video.delcomment");

		operator.setHttpMethod("get");
		String uid = SNSManager.getInstance().uid;
		operator.setUrl(uid);

		// set token
		String tid = SNSManager.getInstance().getToken();
		operator.setToken(tid);

		operator.addParam("appkey", "YOUR_APP_KEY");

		// The id is wrapped in braces before it is added, so "123" is sent and signed as "{123}".
		commentid = "{" + commentid + "}";
		operator.addParam("commentids", commentid);

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);

		KasLog.info(LOG_TAG, "URL = " + SNSManager.getInstance().uid + param_str + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "createDelCommentRequest() ----->");

		return operator;
	}

	/**
	 * 删除播单
	 * 
	 * @param linetype
	 * @param lineid
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createDelWeMediaRequest(String linetype,String lineid)
	{
		// Builds a signed GET on the keyword base that deletes the line identified by lineType and
		// lineId; no token or apksource is added to the params.
		KasLog.info(LOG_TAG, "delWemedia() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.DELWEMEDIA);
		operator.setHttpMethod("get");
		String url = SNSManager.getInstance().keyword + "timeline/delete.htm?";
		operator.setUrl(url);

		// set token
		String token = SNSManager.getInstance().getToken();
		operator.setToken(token);
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("lineType", linetype);
		operator.addParam("lineId", lineid);

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);
		KasLog.info(LOG_TAG, "URL = " + operator.url + param_str + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "delWemedia() ----->");
		return operator;
	}

	/**
	 * 对评论或视频信息等进行顶踩操作
	 * 
	 * @param itemid
	 * @param itemtype
	 * @param replytype
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createVoteItemRequest(String itemid, String itemtype,
			String replytype)
	{
		// Builds a POST on the uid URL for the video.reply method. Unlike createAddCommentRequest
		// it signs operator.params directly, so neither token nor method is in the signed string.
		// createPraiseRequest reuses this method with itemtype "comment".
		KasLog.info(LOG_TAG, "createRequest() <-----");

		SNSOperator operator = new SNSOperator();

		operator.setOptType(OPT_TYPE.VOTEITEM);
		operator.setMethod("video.reply");
		operator.setHttpMethod("post");
		String uid = SNSManager.getInstance().uid;
		operator.setUrl(uid);

		// set token
		String tid = SNSManager.getInstance().getToken();
		operator.setToken(tid);

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("itemtype", itemtype);
		operator.addParam("itemid", itemid);
		operator.addParam("replytype", replytype);

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);

		KasLog.info(LOG_TAG, "URL = " + SNSManager.getInstance().uid + param_str + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "createRequest() ----->");

		return operator;
	}

	/**
	 * 对视频播单评论
	 * @param channelId 播单ID必填
	 * @param topicId 专辑ID选填
	 * @param content 播单评论内容必填
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createAddWeMediaCommentRequest(String channelId,String topicId,String content)
	{
		// Returns null when channelId or content is null, so callers must check before sending.
		// The URL uses the typeTag base, not the keyword base used by the timeline requests.
		SNSOperator operator = null;
		KasLog.info(LOG_TAG, "addWeMediaComment() <-----");
		if (channelId != null && content != null)
		{
			operator = new SNSOperator();

			List<BasicNameValuePair> post_nvps = new ArrayList<BasicNameValuePair>();
			operator.setOptType(OPT_TYPE.ADDWEMEDIACOMMENT);
			operator.setHttpMethod("post");
			String url = SNSManager.getInstance().typeTag+"channel/comment/add.htm?";
			operator.setUrl(url);

			// set token
			String token = SNSManager.getInstance().getToken();
			operator.setToken(token);
			post_nvps.add(new BasicNameValuePair("token", token));

			//appkey
			operator.addParam("appkey", "YOUR_APP_KEY");
			post_nvps.add(new BasicNameValuePair("appkey","YOUR_APP_KEY"));
			//channelId
			operator.addParam("channelId", channelId);
			post_nvps.add(new BasicNameValuePair("channelId", channelId));
			//topicId
			if (topicId != null && topicId.length() > 0)
			{
				// An empty topicId is left out of both the params and the signature.
				operator.addParam("topicId", topicId);
				post_nvps.add(new BasicNameValuePair("topicId", topicId));
			}
			//content
			if (content != null)
			{
				// Uses the same control-character filter as createAddCommentRequest; the raw text
				// goes on the operator and the URL-encoded text into the signed list.
				content = content.replaceAll("[\\x00-\\x08\\x0b-\\x0c\\x0e-\\x1f]", "");
				operator.addParam("content", content);
				String encodeContent = null;
				try
				{
					encodeContent = URLEncoder.encode(content, "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
				post_nvps.add(new BasicNameValuePair("content", encodeContent));
			}
			//apksource
			String apkSource = KasUtil.getApkSource(null);
			// As in createAddCommentRequest, token and apksource go only into the signed list.
			post_nvps.add(new BasicNameValuePair("apksource", apkSource));
			String param_str = KasUtil.buildParamString(post_nvps);
			String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
			operator.addParam("appsig", sig);
			// 参数串中含有token，不写入日志
			KasLog.info(LOG_TAG, "URL = " + operator.url + "&appsig=" + sig);
			KasLog.info(LOG_TAG, "addWeMediaComment() ----->");
		}
		return operator;
	}

	/**
	 * 查询一个视频的最火时间线
	 * 
	 * @param itemid
	 * @param pageNum
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createHotTimelineRequest(String itemid, int pageNum)
	{
		// Same shape as createItemTimelineRequest but with the hot timeline path. The HOTTIMELINE
		// type later makes parseTimelineResponse post TYPE_HOTTIMELINE_DB_READY and makes
		// updateTable write to the hot table.
		KasLog.info(LOG_TAG, "createHotTimeLineRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.HOTTIMELINE);
		operator.setHttpMethod("get");
		String url = SNSManager.getInstance().keyword + "video/hottimeline.htm?";
		operator.setUrl(url);

		// set token
		String uri = SNSManager.getInstance().getToken();
		operator.setToken(uri);

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("itemid", itemid);
		operator.addParam("pcount", "50");
		operator.addParam("pnum", String.valueOf(pageNum));

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);

		KasLog.info(LOG_TAG, "URL = " + operator.url + param_str + "&appsig=" + sig);

		KasLog.info(LOG_TAG, "createHotTimeLineRequest() ----->");
		return operator;
	}

	/**
	 * 得到播单Timeline
	 * @param channelId 播单ID必填
	 * @param topicId 专辑ID选填
	 * @param breakpoint 上次的断点值初始为空
	 * @return 操作对象SNSOperator
	 */
	public static SNSOperator createWeMediaTimelineRequest(String channelId,
			String topicId, String breakpoint)
	{
		SNSOperator operator = null;
		// A null or empty channelId yields null instead of an operator, before anything is logged.
		if (channelId == null || channelId.length() == 0)
		{
			return operator;
		}
		KasLog.info(LOG_TAG, "getWeMeidaTimeline() <-----");
		operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.WEMEDIATIMELINE);
		operator.setHttpMethod("get");
		String url = SNSManager.getInstance().keyword + "timeline/channel.htm?";
		operator.setUrl(url);
	
		// 每次获取的个数
		operator.addParam("count", String.valueOf(20));

		// set token
		String uri = SNSManager.getInstance().getToken();
		operator.setToken(uri);
		
		// appkey
		operator.addParam("appkey", "YOUR_APP_KEY");
		// channelId
		operator.addParam("channelId", channelId);
		// topicId
		if (topicId != null && topicId.length() > 0)
		{
			operator.addParam("topicId", topicId);
		}
		// 断点值初始为空
		if (breakpoint != null && breakpoint.length() > 0)
		{
			// The value comes from the breakpoint field of an earlier answer, which
			// parseTimelineResponse copies into every TimeLineItem; null or empty leaves the param
			// out.
			operator.addParam("breakpoint", breakpoint);
		}
	
		String param_str = KasUtil
				.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET"
				+ param_str);
		operator.addParam("appsig", sig);
	
		KasLog.info(LOG_TAG, "URL = " + operator.url + param_str + "&appsig="
				+ sig);
	
		KasLog.info(LOG_TAG, "getWeMeidaTimeline() ----->");
		return operator;
	}
	/**
	 * Parses a JSON timeline answer for ITEMTIMELINE, HOTTIMELINE or WEMEDIATIMELINE operators,
	 * stores the items and posts a DB_READY message. It returns true on every path, so callers
	 * learn of failure only through the message.
	 */
	public static boolean parseTimelineResponse(InputStream is, SNSOperator root)
	{
		// The type defaults to the item timeline. A WEMEDIATIMELINE operator whose cacheKey is
		// "200" reports as a topic timeline, and any other cacheKey reports as a channel timeline.
		IMsg.TYPE type = IMsg.TYPE.TYPE_ITEMTIMELINE_DB_READY;
		if (root.optType == OPT_TYPE.HOTTIMELINE)
		{
			type = IMsg.TYPE.TYPE_HOTTIMELINE_DB_READY;
		}
		else if (root.optType == OPT_TYPE.WEMEDIATIMELINE)
		{
			type = IMsg.TYPE.TYPE_CHANNELTIMELINE_DB_READY;
			if(root.cacheKey!=null && root.cacheKey.equals("200"))
				type = IMsg.TYPE.TYPE_TOPICTIMELINE_DB_READY;
		}
		try
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			// readLine drops line terminators, so a multi-line answer is joined without
			// separators; JSON needs no line breaks between tokens.
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);

				line = br.readLine();
			}

			String jsonString = sb.toString();
			if (jsonString != null)
			{
				// Removes every U+FEFF character, such as a byte-order mark that would otherwise
				// precede the opening brace.
				jsonString = jsonString.replaceAll("\ufeff", "");
			}
			KasLog.info(LOG_TAG, "json = " + jsonString);

			JSONObject json = new JSONObject(jsonString);
			int rc = json.getInt("rc");
			KasLog.info(LOG_TAG, "rc = " + rc);
			// A nonzero rc, or rc 0 without a timeline array, posts the message with count 0 and
			// the rc in the third slot. A missing rc makes getInt throw and ends in the catch
			// block.
			if (0 == rc && json.has("timeline"))
			{
				String breakpoint = null;
				if (json.has("breakpoint"))
				{
					// The breakpoint is read once per answer and copied into every item of the
					// page.
					breakpoint = json.getString("breakpoint");
				}
				ArrayList<TimeLineItem> items = new ArrayList<TimeLineItem>();
				JSONArray array = json.getJSONArray("timeline");
				int size = array.length();
				KasLog.info(LOG_TAG, "size = " + size);
				for (int i = 0; i < size; i++)
				{
					// An entry that is not a JSON object makes this cast throw, which abandons the
					// whole page and posts 1001 from the catch block.
					JSONObject timeline_item = (JSONObject) array.opt(i);

					TimeLineItem item = new TimeLineItem();

					item.breakpoint = breakpoint;

					// screenthumbnail
					if (timeline_item.has("screenthumbnail"))
					{
						JSONObject screenthumbnail_json = timeline_item
								.getJSONObject("screenthumbnail");

						if (screenthumbnail_json.has("height"))
						{
							// Numbers are kept as decimal strings; for example a height of 240 is
							// stored as "240".
							item.thumbnail.height = String.valueOf(screenthumbnail_json
									.getInt("height"));
						}
						if (screenthumbnail_json.has("width"))
						{
							item.thumbnail.width = String.valueOf(screenthumbnail_json
									.getInt("width"));
						}
						if (screenthumbnail_json.has("url"))
						{
							item.thumbnail.url = screenthumbnail_json.getString("url");
						}
					}
					// picturestatus
					if (timeline_item.has("picturestatus"))
					{
						item.pictureStatus = String.valueOf(timeline_item.getInt("picturestatus"));
					}
					// lineid
					if (timeline_item.has("lineid"))
					{
						item.lineId = timeline_item.getString("lineid");
					}
					// linetype
					if (timeline_item.has("linetype"))
					{
						item.lineType = timeline_item.getString("linetype");
					}
					// user
					if (timeline_item.has("user"))
					{
						JSONObject user_json = timeline_item.getJSONObject("user");

						// userId
						if (user_json.has("userId"))
						{
							// userId is read as a long, so an id beyond the int range, such as
							// 3000000000, is stored intact as "3000000000".
							item.user.userId = String.valueOf(user_json.getLong("userId"));
						}
						// userHeadicon
						if (user_json.has("userHeadicon"))
						{
							item.user.headIcon = user_json.getString("userHeadicon");
						}
						// nickname
						if (user_json.has("nickname"))
						{
							item.user.nickName = user_json.getString("nickname");
						}
						// userClientParameter
						if (user_json.has("userClientParameter"))
						{
							item.user.clientParameter = user_json.getString("userClientParameter");
						}
						// userGender
						if (user_json.has("userGender"))
						{
							item.user.gender = user_json.getString("userGender");
						}
						// rank
						if (user_json.has("rank"))
						{
							JSONObject rank_json = user_json.getJSONObject("rank");

							// levelTitle
							if (rank_json.has("levelTitle"))
							{
								item.user.rank.levelTitle = rank_json.getString("levelTitle");
							}
							// exp
							if (rank_json.has("exp"))
							{
								item.user.rank.exp = rank_json.getString("exp");
							}
							// level
							if (rank_json.has("level"))
							{
								item.user.rank.level = rank_json.getString("level");
							}
							// point
							if (rank_json.has("point"))
							{
								item.user.rank.point = rank_json.getString("point");
							}
							// userMedal
							if (rank_json.has("userMedalList"))
							{
								JSONArray array_json = rank_json.getJSONArray("userMedalList");
								int asize = array_json.length();
								for (int j = 0; j < asize; j++)
								{
									JSONObject medal_json = (JSONObject) array_json.opt(j);
									// Null medal entries are skipped, and the rest are appended to
									// the rank's medal list in array order.
									if (medal_json != null)
									{
										UserMedal m = new UserMedal();
										if (medal_json.has("medalIcon"))
										{
											m.medalName = medal_json.getString("medalIcon");
										}
										if (medal_json.has("medalId"))
										{
											m.iconUrl = medal_json.getString("medalId");
										}
										if (medal_json.has("medalTitle"))
										{
											m.description = medal_json.getString("medalTitle");
										}
										item.user.rank.medals.add(m);
									}
								}
							}
						}
					}
					// goodcount
					if (timeline_item.has("goodcount"))
					{
						item.goodCount = String.valueOf(timeline_item.getInt("goodcount"));
					}
					// badcount
					if (timeline_item.has("badcount"))
					{
						item.badCount = String.valueOf(timeline_item.getInt("badcount"));
					}
					// replycount
					if (timeline_item.has("replycount"))
					{
						item.replyCount = String.valueOf(timeline_item.getInt("replycount"));
					}
					// linecontent
					if (timeline_item.has("linecontent"))
					{
						item.content = timeline_item.getString("linecontent");
					}
					// linetime
					if (timeline_item.has("linetime"))
					{
						item.lineTime = String.valueOf(timeline_item.getLong("linetime"));
					}
					// weburl
					if (timeline_item.has("weburl"))
					{
						item.webUrl = timeline_item.getString("weburl");
					}
					// topicinfo
					if (timeline_item.has("topic"))
					{
						// The topic object is created on demand and always tagged with itemType
						// "200", the same string that cacheKey is compared against above.
						if (item.topic == null)
						{
							item.topic = new ItemInfo();
						}
						JSONObject topic_json = timeline_item.getJSONObject("topic");
						item.topic.itemType = "200";
						// id
						if (topic_json.has("id"))
						{
							item.topic.itemId = topic_json.getString("id");
						}
						// title
						if (topic_json.has("title"))
						{
							item.topic.title = topic_json.getString("title");
						}
					}
					// subcommentlist
					if (timeline_item.has("subcomment"))
					{
						JSONArray array_json = timeline_item.getJSONArray("subcomment");
						int asize = array_json.length();
						for (int k = 0; k < asize; k++)
						{
							CommentItemInfo info = new CommentItemInfo();
							// If this entry is not an object, the cast or the has call throws, and
							// the parse ends in the catch block.
							JSONObject info_json = (JSONObject) array_json.opt(k);
							if (info_json.has("comment"))
							{
								info.comment = info_json.getString("comment");
							}
							if (info_json.has("username"))
							{
								info.userName = info_json.getString("username");
							}
							if (info_json.has("userid"))
							{
								info.userId = String.valueOf(info_json.getLong("userid"));
							}
							if (info_json.has("headicon"))
							{
								info.headIcon = info_json.getString("headicon");
							}
							if (info_json.has("commentid"))
							{
								info.commentId = String.valueOf(info_json.getLong("commentid"));
							}
							if (info_json.has("commenttime"))
							{
								info.commentTime = String.valueOf(info_json.getLong("commenttime"));
							}
							// Each sub-comment is appended even when none of its fields were
							// present, leaving a CommentItemInfo with no fields set.
							item.subComments.add(info);
						}
					}

					items.add(item);
				}

				// totalCount stays 0 when the answer has no totalcount.
				long totalCount = 0;
				if (json.has("totalcount"))
				{
					totalCount = json.getLong("totalcount");
				}
				// The rows are written before the message is posted, so a listener that reads the
				// table when the message arrives sees this page.
				updateTable(root, items, totalCount);// 添加到数据库

				// The second Msg slot carries the number of parsed items, for example 50 for a
				// full page.
				MsgManager.getInstance().sendMessage(
						new Msg(type, items.size(), 0, null));
			}
			else
			{
				MsgManager.getInstance().sendMessage(new Msg(type, 0, rc, null));
			}
		}
		catch (Exception e)
		{
			// Any exception, from reading the stream, JSON access or the database write, posts 0
			// items with 1001 in the third slot.
			KasLog.error(LOG_TAG, "error " + e.toString());

			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, 1001, null));

			return true;
		}

		return true;
	}

	public static boolean parseCommentResponse(InputStream is, SNSOperator root)
	{
		// Handles the XML answers to add-comment and delete-comment requests by reading the rc
		// attribute on the root element.
		KasLog.info(LOG_TAG, "parseResponse() <-----");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try
		{
			builder = factory.newDocumentBuilder();
			// Each DocumentBuilder in this class gets the resolver above before it parses.
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		}
		catch (ParserConfigurationException e)
		{
		}

		try
		{
			org.w3c.dom.Document doc = null;
			Element elementRoot = null;
			InputSource inputSrc = new InputSource(is);
			doc = builder.parse(inputSrc);

			elementRoot = doc.getDocumentElement();

			String rc = elementRoot.getAttribute("rc");
			IMsg.TYPE type = IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE;
			if (root.optType == OPT_TYPE.DELCOMMENT)
			{
				type = IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE;
			}
			else
			{
				// For every operator other than DELCOMMENT, a positive Integer payload means no
				// message is posted at all; sendCommentFailure keeps the same rule on errors.
				Object temp = root.payload;
				if (temp != null && (temp instanceof Integer)
						&& ((Integer) temp).intValue() > 0)
				{
					return true; // payload 为正数时不发送消息
				}
			}
			if (rc != null)
			{
				// An rc of "0" posts success. Any other rc is converted by KasUtil.toInt and
				// placed in the second slot, unlike parseTimelineResponse, which uses the third.
				if (rc.compareTo("0") == 0)
				{
					KasLog.info(LOG_TAG, "SNSManager [parseResponse],succeed!");

					MsgManager.getInstance().sendMessage(
							new Msg(type, 0, 0, null));
				}
				else
				{
					int rcStatus = KasUtil.toInt(rc);
					KasLog.error(LOG_TAG, "parseResponse faile. rc = " + rc);

					MsgManager.getInstance().sendMessage(
							new Msg(type, rcStatus, 0, null));
				}
			}
		}
		catch (SAXException e)
		{
			KasLog.info(LOG_TAG, e.getMessage());
			// SAX and IO errors both post 1001 through sendCommentFailure; other exception types
			// are not caught here.
			sendCommentFailure(root);
		}
		catch (IOException e)
		{
			sendCommentFailure(root);
		}

		KasLog.info(LOG_TAG, "parseResponse() ----->");
		return true;

	}

	private static void updateTable(SNSOperator root,
			ArrayList<TimeLineItem> items, long totalCount)
	{
		// Writes a parsed timeline page into the comment database: cacheName supplies the channel
		// id and cacheKey the item id. Nothing is written when root or items is null.
		KasLog.info(LOG_TAG, "updateTable() <-----");

		String itemId = null;
		boolean bHot = false;
		// For HOTTIMELINE both flags end up true. For every other type both are false, because
		// bHot keeps its default and bHotTable is cleared below.
		boolean bHotTable = true;
		String weMediaId = null;
		if (root != null)
		{
			weMediaId = root.cacheName;
			itemId = root.cacheKey;
		}
		if (root != null && items != null)
		{
			// Holding the shared DB_LOCK makes table choice, creation and insert a single step
			// against the singleton DBManager_Comment.
			synchronized (KasGlobalDef.DB_LOCK)
			{
				DBManager_Comment mComment = (DBManager_Comment) DBManager_Comment.getInstance();
				String table = DBManager_Comment.getLineTableName(weMediaId, itemId);
				if (root.optType == OPT_TYPE.HOTTIMELINE)
				{
					table = DBManager_Comment.getHotLineTableName(weMediaId, itemId, true);
					bHot = true;
				}
				else
				{
					bHotTable = false;
				}
				
				// prepareTable comes first because isTableExist and createTable take no table
				// name, so this order ties them to the table chosen here.
				mComment.prepareTable(table);
				if(!mComment.isTableExist())
					mComment.createTable();
				mComment.insertLine(weMediaId, itemId, bHot, bHotTable, items, totalCount);
			}
			KasLog.info(LOG_TAG, "updateTable() ----->");
		}
	}

	private static void sendCommentFailure(SNSOperator root)
	{
		// Applies the same rule as parseCommentResponse. A delete always reports failure; an add
		// reports only when the payload is not a positive Integer, so payload 2 sends nothing
		// while payload 0 or null sends 1001.
		if (root.optType == OPT_TYPE.DELCOMMENT)
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_DEL_COMMENT_COMPLETE, 1001, 0, null));
		}
		else if (!(root.payload instanceof Integer && ((Integer) root.payload).intValue() > 0))
		{
			MsgManager.getInstance().sendMessage(
					new Msg(IMsg.TYPE.TYPE_ADD_COMMENT_COMPLETE, 1001, 0, null));
		}
	}

	private static void sendReplyFailure(SNSOperator root)
	{
		// VOTETIMELINE and PRAISE map to their own completion types and every other type maps to
		// TYPE_VOTEITEM_COMPLETE; code 1001 goes in the second slot.
		IMsg.TYPE type = IMsg.TYPE.TYPE_VOTEITEM_COMPLETE;
		if (root.optType == OPT_TYPE.VOTETIMELINE)
		{
			type = IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE;
		}
		else if (root.optType == OPT_TYPE.PRAISE)
		{
			type = IMsg.TYPE.TYPE_PRAISE_COMPLETE;
		}
		MsgManager.getInstance().sendMessage(new Msg(type, 1001, 0, null));
	}

	public static boolean parseReplyResponse(InputStream is, SNSOperator root)
	{
		// Parses the XML answer to vote and praise requests and, on success, posts the new counts.
		KasLog.info(LOG_TAG, "parseReplyResponse() <-----");
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try
		{
			builder = factory.newDocumentBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		}
		catch (ParserConfigurationException e)
		{
		}
		try
		{
			org.w3c.dom.Document doc = null;
			Element elementRoot = null;
			InputSource inputSrc = new InputSource(is);
			doc = builder.parse(inputSrc);

			elementRoot = doc.getDocumentElement();
			String rc = elementRoot.getAttribute("rc");
			IMsg.TYPE type = IMsg.TYPE.TYPE_VOTEITEM_COMPLETE;
			if (root.optType == OPT_TYPE.VOTETIMELINE)
			{
				type = IMsg.TYPE.TYPE_VOTETIMELINE_COMPLETE;
			}
			else if (root.optType == OPT_TYPE.PRAISE)
			{
				type = IMsg.TYPE.TYPE_PRAISE_COMPLETE;
			}
			if (rc != null)
			{
				if (rc.compareTo("0") == 0)
				{
					KasLog.debug(LOG_TAG, "parseReplyResponse rc = " + rc);
					// Each count defaults to "0" and keeps it when its element is missing or
					// empty. Only the first matching element anywhere under the root is read, so
					// <goodcount>12</goodcount> gives allCount[0] = "12".
					String allCount[] = { "0", "0" };
					NodeList element_timelineid = elementRoot
							.getElementsByTagName("goodcount");

					if (element_timelineid != null
							&& element_timelineid.getLength() > 0)
					{
						Element item_element = (Element) element_timelineid
								.item(0);

						if (item_element.getFirstChild() != null)
						{
							allCount[0] = item_element.getFirstChild()
									.getNodeValue();
						}
					}
					element_timelineid = elementRoot
							.getElementsByTagName("badcount");
					if (element_timelineid != null
							&& element_timelineid.getLength() > 0)
					{
						Element item_element = (Element) element_timelineid
								.item(0);

						if (item_element.getFirstChild() != null)
						{
							allCount[1] = item_element.getFirstChild()
									.getNodeValue();
						}
					}

					KasLog.info(LOG_TAG, "SNSManager [parseResponse],succeed!");
					// The payload is the two-element array {good, bad}, still as the strings that
					// were sent.
					MsgManager.getInstance().sendMessage(
							new Msg(type, 0, 0, allCount));
				}
				else
				{
					int rcStatus = KasUtil.toInt(rc);
					KasLog.error(LOG_TAG, "parseReplyResponse faile. rc = "
							+ rc);

					MsgManager.getInstance().sendMessage(
							new Msg(type, rcStatus, 0, null));
				}
			}
		}
		catch (SAXException e)
		{
			KasLog.info(LOG_TAG, e.getMessage());
			sendReplyFailure(root);
		}
		catch (IOException e)
		{
			sendReplyFailure(root);
		}
		KasLog.info(LOG_TAG, "parseReplyResponse() ----->");
		return true;
	}

	public static boolean parseReplyCommentResponse(InputStream is)
	{
		// Parses the XML answer to a reply-comment request. The method takes no operator, so the
		// message type is always TYPE_REPLYCOMMENT_COMPLETE.
		KasLog.info(LOG_TAG, "parseReplyCommentResponse() <-----");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try
		{
			builder = factory.newDocumentBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
		}
		catch (ParserConfigurationException e)
		{
		}

		try
		{
			org.w3c.dom.Document doc = null;
			Element elementRoot = null;
			InputSource inputSrc = new InputSource(is);
			doc = builder.parse(inputSrc);
			elementRoot = doc.getDocumentElement();
			String rc = elementRoot.getAttribute("rc");
			IMsg.TYPE type = IMsg.TYPE.TYPE_REPLYCOMMENT_COMPLETE;
			if (rc != null)
			{
				if (rc.compareTo("0") == 0)
				{
					KasLog.info(LOG_TAG, "SNSManager [parseResponse],succeed!");
					MsgManager.getInstance().sendMessage(
							new Msg(type, 0, 0, null));
				}
				else
				{
					int rcStatus = KasUtil.toInt(rc);
					KasLog.error(LOG_TAG, "parseResponse faile. rc = " + rc);
					MsgManager.getInstance().sendMessage(
							new Msg(type, rcStatus, 0, null));
				}
			}
		}
		catch (SAXException e)
		{
			// Parse and IO errors here are only logged, and no completion message is posted for
			// them.
			KasLog.info(LOG_TAG, e.getMessage());
		}
		catch (IOException e)
		{
		}

		KasLog.info(LOG_TAG, "parseReplyCommentResponse() ----->");
		return true;

	}
	
	public static void parseAddWeMediaCommentResponse(InputStream is, SNSOperator root)
	{
		KasLog.debug(LOG_TAG, "parseAddWeMediaComment");
		// Parses the JSON answer to a channel or topic comment; a non-empty topicId on the
		// operator selects the topic completion type.
		IMsg.TYPE type = IMsg.TYPE.TYPE_ADDCHANNELCOMMENT_COMPLETE;
		if(root.topicId != null && root.topicId.length() > 0)
		{
			type = IMsg.TYPE.TYPE_ADDTOPICCOMMENT_COMPLETE;
		}
	
		try
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);
	
				line = br.readLine();
			}
	
			String jsonString = sb.toString();
			if (jsonString != null)
			{
				jsonString = jsonString.replaceAll("\ufeff", "");
			}
			
			KasLog.info(LOG_TAG, "json = " + jsonString);
	
			JSONObject json = new JSONObject(jsonString);
			// code goes in the third slot and the server's message string becomes the payload. A
			// missing code or message throws and posts 1001 instead.
			int code = json.getInt("code");
			String message = json.getString("message");
			KasLog.info(LOG_TAG, "code = " + code + " message="+ message);
			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, code, message));
		}
		catch (Exception e)
		{
			KasLog.error(LOG_TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, 1001, null));
		}
	}

	public static void parseDelWeMediaResponse(InputStream is)
	{
		KasLog.debug(LOG_TAG, "parseDelWemedia");
		// Parses the JSON answer to a delete. The rc field goes in the third slot, and any
		// exception posts 1001.
		IMsg.TYPE type = IMsg.TYPE.TYPE_DELWEMEDIA_COMPLETE;
	
		try
		{
			StringBuilder sb = new StringBuilder();
			BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			String line = br.readLine();
			while (line != null)
			{
				sb.append(line);
	
				line = br.readLine();
			}
	
			String jsonString = sb.toString();
			if (jsonString != null)
			{
				jsonString = jsonString.replaceAll("\ufeff", "");
			}
			
			KasLog.info(LOG_TAG, "json = " + jsonString);
	
			JSONObject json = new JSONObject(jsonString);
			int code = json.getInt("rc");
			KasLog.info(LOG_TAG, "code = " + code);
			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, code, null));
		}
		catch (Exception e)
		{
			KasLog.error(LOG_TAG, "error " + e.toString());
			MsgManager.getInstance().sendMessage(
					new Msg(type, 0, 1001, null));
		}
	}

	/**
	 * 评论的回复列表请求. payload keeps the page, cacheName the comment id.
	 */
	public static SNSOperator createSubCommentListRequest(String commentid, String replytype, int pageNum)
	{
		// Builds a GET for one page of replies under a comment, 50 per page, signed from
		// operator.params.
		KasLog.info(LOG_TAG, "createSubCommentListRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.GETSUBCOMMENTLIST);
		operator.setHttpMethod("get");
		operator.setUrl(SNSManager.getInstance().keyword + "video/subcomments.htm?");
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("commentid", commentid);
		operator.addParam("replytype", replytype);
		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("pnum", String.valueOf(pageNum));
		operator.addParam("pcount", "50");

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);
		// These two fields are set after signing and are not params. For example, pageNum 0 later
		// replaces the shown reply list, while pageNum 1 appends to it.
		operator.payload = Integer.valueOf(pageNum);
		operator.cacheName = commentid;
		KasLog.info(LOG_TAG, "createSubCommentListRequest() ----->");
		return operator;
	}

	/**
	 * 评论点赞: the vote request on a comment, answered as TYPE_PRAISE_COMPLETE.
	 */
	public static SNSOperator createPraiseRequest(String commentid, String replytype)
	{
		// The signature is already computed from the vote params, so changing the opt type leaves
		// it intact. PRAISE is what makes parseReplyResponse and sendReplyFailure choose
		// TYPE_PRAISE_COMPLETE.
		SNSOperator operator = createVoteItemRequest(commentid, "comment", replytype);
		operator.setOptType(OPT_TYPE.PRAISE);
		return operator;
	}

	/**
	 * 回复评论: text answers the comment replyid under the comment commentid.
	 */
	public static SNSOperator createReplyCommentRequest(String commentid, String replyid,
			String comment, String replytype)
	{
		// Builds a POST on the uid URL for video.replycomment. Unlike createAddCommentRequest, the
		// comment text is neither filtered nor URL-encoded before it is signed.
		KasLog.info(LOG_TAG, "createReplyCommentRequest() <-----");
		SNSOperator operator = new SNSOperator();
		operator.setOptType(OPT_TYPE.REPLYCOMMENT);
		operator.setMethod("video.replycomment");
		operator.setHttpMethod("post");
		operator.setUrl(SNSManager.getInstance().uid);
		operator.setToken(SNSManager.getInstance().getToken());

		operator.addParam("appkey", "YOUR_APP_KEY");
		operator.addParam("commentid", commentid);
		operator.addParam("replyid", replyid);
		operator.addParam("replytype", replytype);
		operator.addParam("comment", comment);

		String param_str = KasUtil.buildParamString(operator.params);
		String sig = MD5Digest.hash("YOUR_APP_SECRET" + param_str);
		operator.addParam("appsig", sig);
		KasLog.info(LOG_TAG, "createReplyCommentRequest() ----->");
		return operator;
	}

	/**
	 * Reads a sub-comment list page with SAX_GetSubCommentList and hands it to CommentManager,
	 * which answers TYPE_GETSUBCOMMENTLIST_DB_READY; a failed answer sends it with the rc.
	 */
	public static boolean parseSubCommentListResponse(InputStream is, SNSOperator root)
	{
		SAX_GetSubCommentList handler = new SAX_GetSubCommentList();
		try
		{
			javax.xml.parsers.SAXParserFactory factory = javax.xml.parsers.SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
			// The SAX reader gets the same empty-entity resolver as the DOM parsers above.
			reader.setEntityResolver(NO_EXTERNAL_ENTITIES);
			reader.setContentHandler(handler);
			reader.parse(new InputSource(is));
		}
		catch (Exception e)
		{
			KasLog.d(LOG_TAG, "parseSubCommentListResponse error=" + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY, 0, 1001, null));
			// A parse failure is the only path that returns false, and it does so after posting
			// 1001 in the third slot.
			return false;
		}
		// A missing response code counts as success, so the page is still delivered. Any nonzero
		// code is posted in the third slot and delivers no data.
		int rc = handler.responseCode == null ? 0 : KasUtil.toInt(handler.responseCode);
		if (rc != 0)
		{
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY, 0, rc, null));
			return true;
		}
		// A positive page number in payload appends; page 0 or a missing payload replaces.
		// cacheName tells CommentManager which comment the replies belong to.
		boolean append = root.payload instanceof Integer && ((Integer) root.payload).intValue() > 0;
		com.jalvebex.video.uimanager.CommentManager.getInstance().onSubComments(root.cacheName, handler.commentInfo, append);
		return true;
	}
}
