/*
 * Builds signed requests for the item-info, video-info, privilege, match-subscription and
 * team-vote services, and turns their replies into database writes and messages. Each create
 * method fills a new SNSOperator with an operation type, HTTP method, URL, token and parameters.
 * It then signs the parameter string with MD5 and adds the result as appsig. The item-info reply
 * is XML read by a SAX handler; the other replies are JSON read whole into a string. Parsed data
 * is written to album, album-video and comment tables under dbLock or KasGlobalDef.commentDbLock,
 * and each parse method reports its outcome as a Msg sent through MsgManager, carrying the result
 * code as its third argument.
 */
package com.jalvebex.video.sns;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.datastruct.ItemInfo;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.datastruct.WatchingNotify;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.CommentManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Has no instance state: every member is static, so callers use the class only as a set of request
 * builders and reply parsers.
 */
public class SNS_ItemInfo
{
	/**
	 * 日志记录标志
	 */
	private static final String logTag = KasLog.identity(SNS_ItemInfo.class.getSimpleName());
	/**
	 * Serialises the album and album-video table writes made by the update methods below.
	 * Comment-table writes take KasGlobalDef.commentDbLock instead, and each update method
	 * releases dbLock before it takes that lock, so the two locks are never held together here.
	 */
	private static Object    dbLock			= new Object();

	/**
	 * 构造iteminfo请求
	 * @return SNSOperator
	 */
	public static SNSOperator createRequest7(SNSManager.CacheItemInfoNode node)
	{
		// Unlike the other builders, this one uses SNSManager's uid field alone as the URL, with
		// no path appended, and sends a POST.
		KasLog.info(logTag, "createRequest() <-----");
		SNSOperator operRet = new SNSOperator();
		operRet.setOptType(SNSConstants.OPT_TYPE.ITEMINFO);
		operRet.setHttpMethod("post");
		operRet.setUrl(SNSManager.getInstance().uid);
		operRet.setApiMethod("video.iteminfo");
		operRet.setToken(SNSManager.getInstance().getToken());
		operRet.addParam("appkey", "YOUR_APP_KEY");	//	应用程序标识
		operRet.addParam("itemid", node.itemId);		//	点播产品编号
		operRet.addParam("itemtype", node.itemType);	//	点播产品类型
		// The sourceid parameter is added only for a non-empty id, so an empty id leaves it out of
		// both the request and the signed string.
		if(node.sourceId!=null && node.sourceId.length()>0)
			operRet.addParam("sourceid", node.sourceId);	//	产品之 接源的编号
		operRet.addParam("onlyvideo", node.onlyVideo);//	是否只取视频
		// Pages are addressed by the node's pageNum, with a fixed size of 50 entries per page.
		operRet.addParam("pnum", Integer.valueOf(node.pageNum).toString());			//	起始分段页码编号
		operRet.addParam("pcount", "50");		//	本次请求产品 分段的个数
		// The hot-timeline count of -1 is requested only when more than video data is wanted, that
		// is, when onlyVideo is anything other than "1".
		if(!node.onlyVideo.equals("1"))
			operRet.addParam("hotlinecount", "-1");//该字段对应<hottimeline>标签的爆点个数
		// The signature covers only the parameters added up to this point, so appsig must be the
		// last parameter added; any parameter added after it would travel unsigned.
		String unsign = KasUtil.getParamString(operRet.params);
		// The signature is the MD5 of the fixed string prefix followed by the unsigned parameter
		// string.
		String sign = MD5Digest.getMD5("YOUR_APP_SECRET" + unsign);
		operRet.addParam("appsig", sign);	//签名
		// The logged URL repeats the uid base plus the full query string, so the log shows exactly
		// what is signed.
		KasLog.info(logTag, "URL = " + SNSManager.getInstance().uid + unsign + "&appsig=" + sign);
		KasLog.info(logTag, "createRequest() ----->");
		return operRet;
	}
	
	/**
	 * 视频信息查询接口
	 * @param id
	 * @return
	 */
	public static SNSOperator createVideoInfoRequest(String id)
	{
		// Builds a GET request for one video's details. The path ends in "?" so the query string
		// built from params follows it directly. Signing works the same way as in createRequest7.
		KasLog.info(logTag, "getVideoInfo() <-----");
		SNSOperator operRet = new SNSOperator();
		operRet.setOptType(SNSConstants.OPT_TYPE.GETVIDEOINFO);
		operRet.setHttpMethod("get");
		operRet.setUrl(SNSManager.getInstance().keyword + "video5api/item/videoinfo.htm?");
		operRet.setToken(SNSManager.getInstance().getToken());
		operRet.addParam("appkey", "YOUR_APP_KEY");	//	应用程序标识
		// The item id is the only service parameter, so the string to sign is the appkey and
		// itemid pair.
		operRet.addParam("itemid", id);	//	视频专辑编号
		String unsign = KasUtil.getParamString(operRet.params);
		String sign = MD5Digest.getMD5("YOUR_APP_SECRET" + unsign);
		operRet.addParam("appsig", sign);	//签名
		KasLog.info(logTag, "URL = " + operRet.url + unsign + "&appsig=" + sign);
		KasLog.info(logTag, "getVideoInfo() ----->");
		return operRet;
	}
	
	/**
	 * 查询用户权限
	 * @param id
	 * @return
	 */
	public static SNSOperator createPrivaligeRequest(String id)
	{
		// Builds a GET privilege query for one user id, signed in the same way as the other
		// requests.
		KasLog.info(logTag, "getPrivalige() <-----");
		SNSOperator operRet = new SNSOperator();
		operRet.setOptType(SNSConstants.OPT_TYPE.GETPRIVALIGE);
		operRet.setHttpMethod("get");
		operRet.setUrl(SNSManager.getInstance().keyword + "video5api/user/getprivalige.htm?");
		operRet.setToken(SNSManager.getInstance().getToken());
		operRet.addParam("appkey", "YOUR_APP_KEY");	//	应用程序标识
		operRet.addParam("userid", id);	//	用户ID
		String unsign = KasUtil.getParamString(operRet.params);
		String sign = MD5Digest.getMD5("YOUR_APP_SECRET" + unsign);
		operRet.addParam("appsig", sign);	//签名
		KasLog.info(logTag, "URL = " + operRet.url + unsign + "&appsig=" + sign);
		KasLog.info(logTag, "getPrivalige() ----->");
		return operRet;
	}
	
	/**
	 * 订阅赛事
	 * @param mid
	 * @return
	 */
	public static SNSOperator createSubscribeMatchRequest(String mid, String userId)
	{
		// Builds a GET subscription request for a match id on behalf of a user id. The reply is
		// handled by parseSubscribeMatch.
		KasLog.info(logTag, "subscribeMatch() <-----");
		SNSOperator operRet = new SNSOperator();
		operRet.setOptType(SNSConstants.OPT_TYPE.SUBSCRIBEMATCH);
		operRet.setHttpMethod("get");
		operRet.setUrl(SNSManager.getInstance().keyword + "video5api/match/subscribe.htm?");
		operRet.setToken(SNSManager.getInstance().getToken());
		operRet.addParam("appkey", "YOUR_APP_KEY");	//	应用程序标识
		operRet.addParam("matchid", mid);	//	赛事专辑
		operRet.addParam("userid", userId);	//	用户ID
		String unsign = KasUtil.getParamString(operRet.params);
		String sign = MD5Digest.getMD5("YOUR_APP_SECRET" + unsign);
		operRet.addParam("appsig", sign);	//签名
		KasLog.info(logTag, "URL = " + operRet.url + unsign + "&appsig=" + sign);
		KasLog.info(logTag, "subscribeMatch() ----->");
		return operRet;
	}
	
	/**
	 * 球队投票
	 * @param voteId
	 * @param userId
	 * @param optionId
	 * @return
	 */
	public static SNSOperator createVoteTeamRequest(String voteId, String userId, String optionId)
	{
		// Builds a GET vote request. The vote id, user id and option id are all covered by the
		// signature because they are added before it.
		KasLog.info(logTag, "voteTeam() <-----");
		SNSOperator operRet = new SNSOperator();
		operRet.setOptType(SNSConstants.OPT_TYPE.VOTETEAM);
		operRet.setHttpMethod("get");
		operRet.setUrl(SNSManager.getInstance().keyword + "video5api/match/vote.htm?");
		operRet.setToken(SNSManager.getInstance().getToken());
		operRet.addParam("appkey", "YOUR_APP_KEY");	//	应用程序标识
		operRet.addParam("voteid", voteId);	//	投票标识
		operRet.addParam("userid", userId);	//	用户ID
		operRet.addParam("optionid", optionId);	//	投票选项标识
		String unsign = KasUtil.getParamString(operRet.params);
		String sign = MD5Digest.getMD5("YOUR_APP_SECRET" + unsign);
		operRet.addParam("appsig", sign);	//签名
		KasLog.info(logTag, "URL = " + operRet.url + unsign + "&appsig=" + sign);
		KasLog.info(logTag, "voteTeam() ----->");
		return operRet;
	}
	
	/**
	 * 解析返回的数据
	 * @param inStream
	 * @param opt
	 * @return
	 */
	public static boolean parseResponse8(InputStream inStream, SNSOperator opt)
	{
		// Parses the XML item-info reply with SAX_ItemInfo and stores the album and its hot
		// timeline. It then sends TYPE_ITEMINFO_DB_READY with the episode count as the second
		// argument, the result code as the third and the node's item type as the object.
		KasLog.info(logTag, "parseResponse() <-----");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// The handler collects rc and albumInfo while the reader walks the stream, and both are
		// read only after parse returns.
		SAX_ItemInfo sax_info = new SAX_ItemInfo();
		
		// 创建SAXParser实例
		SAXParser parser = null;
		try 
		{
			parser = factory.newSAXParser();
		} 
		catch (ParserConfigurationException e) 			{e.printStackTrace();} 
		catch (SAXException e) 							{e.printStackTrace();}

		// 创建Reader对象
		XMLReader reader = null;
		try {reader = parser.getXMLReader();} 
		catch (SAXException e) {e.printStackTrace();}
		// 设定文档处理器
		reader.setContentHandler(sax_info);

		// 禁止解析外部实体
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e) {e.printStackTrace();}

		// The InputSource wraps the raw byte stream, so the parser works out the character
		// encoding from the XML itself.
		InputSource is = new InputSource(inStream);

		// 解析xml流
		try
		{
			reader.parse(is);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			sax_info.rc = null;
		} 
		catch (SAXException e)
		{
			e.printStackTrace();
			sax_info.rc = null;
		}
		catch (Exception e) {sax_info.rc = null;}
		
		// A parse that threw counts as no rc, so nothing it collected is used; a missing rc is
		// reported as 502.
		String rc = sax_info.rc;
		KasLog.debug(logTag, "RC = " + rc);
		// The same message type is used for every outcome, so a receiver tells success from
		// failure only by the code argument.
		IMsg.TYPE  msgtype = IMsg.TYPE.TYPE_ITEMINFO_DB_READY;
		// The cache node supplies the page number stored with the album and the item type sent
		// back as the message object.
		SNSManager.CacheItemInfoNode node = opt.getCacheNode();
		if(rc != null)
		{
			// The comparison to "0" is plain string equality. Any other code, including a
			// non-numeric one, goes to the else branch.
			if (rc.compareTo("0")==0)
			{
				AlbumInfo ai = sax_info.albumInfo;
				if (null!=ai)
				{
					// The requesting page number is recorded on the album before it is saved, so
					// the stored album carries the page it came from.
					ai.pageNum = Integer.toString(node.pageNum);
					updateAlbumTable(node, ai);
					//分集信息
					int ps = 0;
					// An album of type "0" counts as one episode even if episodes holds more.
					// Other types report episodes.size(), or 0 when the list is null. For example,
					// type "2" with 12 episodes sends 12, and type "0" sends 1.
					if(ai.type.equals("0"))
					{
						ps = 1;
					}
					else if(ai.episodes!= null)
					{
						ps = ai.episodes.size();
					}
					MsgManager.getInstance().sendMessage(new Msg(msgtype,ps,0,node.itemType));
				}
				else
				{
					// A success code with no album parsed is reported as 502, the same code used
					// for a missing rc.
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,502,node.itemType));
				}
			}
			else
			{
				// A non-zero rc is passed on after conversion with KasUtil.toInt, so the receiver
				// sees the server's own code.
				MsgManager.getInstance().sendMessage(new Msg(msgtype,0,KasUtil.toInt(rc),node.itemType));
			}
		}
		else
		{
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,502,node.itemType));
		}
		// The handler is released only after the album has been saved and the message sent,
		// because both of those steps read from ai.
		if(sax_info != null)
			sax_info.release();
		KasLog.info(logTag, "parseResponse() ----->");
		// Returns true whatever happened, so callers must learn the outcome from the message
		// rather than from the return value.
		return true;
	}
	
	/**
	 * 解析取视频源的数据
	 * @param inStream
	 * @param opt
	 * @return
	 */
	public static boolean parseSourceList(InputStream inStream, SNSOperator opt)
	{
		// Reads a JSON source list and stores the sources in the album-video table. On success it
		// sends TYPE_VIDEOSOURCELIST_COMPLETE with the node's item id as the message object.
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_VIDEOSOURCELIST_COMPLETE;
		BufferedReader in;
		try 
		{
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(
					new InputStreamReader(inStream, "UTF-8"));
			// Lines are appended without separators, so the resulting string is the body with its
			// line breaks removed.
			String line = in.readLine();

			while (line != null) 
			{
				sb.append(line);
				line = in.readLine();
			}        
			String json = sb.toString();
			if(json != null)
				json = json.replaceAll("\ufeff","");
			KasLog.info(logTag, "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			// getInt throws when rc is missing or not a number. The catch below then reports that
			// as 1001.
			int rc = jsonObject.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(rc == 0)
			{
				if(jsonObject.has("item"))
				{
					ItemInfo iinfo = new ItemInfo();
					SNSManager.CacheItemInfoNode node = opt.getCacheNode();
					JSONArray infoArray = jsonObject.getJSONArray("item");
					int size = infoArray.length();
					KasLog.info(logTag, "size = " + size);
					// Sources are saved only after the whole array has been read, so an error in
					// any entry leaves the table untouched and the reply is reported as 1001.
					for(int i=0;i<size;i++)
					{
						JSONObject item = (JSONObject)infoArray.opt(i);
						SourceInfo si = new SourceInfo();
						// The item title comes only from the first entry; titles on later entries
						// are ignored.
						if(i==0 && item.has("itemtitle"))
							iinfo.title = item.getString("itemtitle");
						if(item.has("weburi"))
							si.webUri = item.getString("weburi");
						if(item.has("uri"))
							si.uri = item.getString("uri");
						// sdi is read as an int and stored as its decimal string. A non-numeric
						// value throws, and the whole reply fails with 1001.
						if(item.has("sdi"))
							si.id = String.valueOf(item.getInt("sdi"));
						if(item.has("sourcename"))
							si.name = item.getString("sourcename");
						// Each entry adds one SourceInfo, even when it has none of the expected
						// keys, so the stored list keeps the server's order and count.
						iinfo.sources.add(si);
					}
					updateSourceListTable2(iinfo,node);
					KasLog.info(logTag, "parser sucess");
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,0,node.itemId));
					return true;
				}
				else//没有ITEM字段
				{
					// A success code without an "item" array is still sent as code 0, but with a
					// null object, so the receiver gets success with no item id.
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
					return true;
				}
			}	
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
		} 
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			// The code 1001 covers every failure inside the try, from stream reading and JSON
			// parsing through to the database write.
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,1001,null));
		}
		
		return true;
	}
	
	/**
	 * 解析获取视频信息返回的数据
	 * @param inStream
	 * @param opt
	 * @return
	 */
	public static boolean parseVideoInfo(InputStream inStream, SNSOperator opt)
	{
		// Reads the JSON video-info reply and builds a one-element ItemInfo list plus an optional
		// hot timeline. Both are saved under the operator's cacheName, and TYPE_VIDEOINFO_DB_READY
		// is sent with the list size as its second argument.
		KasLog.debug(logTag, "parserVideoInfo");
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_VIDEOINFO_DB_READY;
		BufferedReader in = null;
		try 
		{
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(
					new InputStreamReader(inStream, "UTF-8"));
			String line = in.readLine();

			while (line != null) 
			{
				sb.append(line);
				line = in.readLine();
			}        
			String json = sb.toString();
			if(json != null)
				json = json.replaceAll("\ufeff","");
			KasLog.info(logTag, "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int rc = jsonObject.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(rc == 0)
			{
				if(jsonObject.has("videoitem"))
				{
					ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
					String hotLineCount = "";
					JSONObject item = jsonObject.getJSONObject("videoitem");
					// The item fields are filled by parseItemInfo. Channel data, hot-line count
					// and timeline are then read from the same videoitem object.
					ItemInfo info = parseItemInfo(item);
					if(item.has("channel"))
					{
						JSONArray channel = item.getJSONArray("channel");
						// Only the first channel entry is used; any further channels are ignored.
						if(channel != null && channel.length() > 0)
						{
							JSONObject cnlItem = channel.optJSONObject(0);
							if(cnlItem.has("id"))
								info.channel.channelId = cnlItem.getString("id");
							if(cnlItem.has("logo"))
								info.channel.logo = cnlItem.getString("logo");
							if(cnlItem.has("title"))
								info.channel.title = cnlItem.getString("title");
							if(cnlItem.has("periods"))
								info.channel.periods = cnlItem.getString("periods");
						}
					}
					list.add(info);
					if(item.has("hotlinecount"))
					{
						// hotlinecount is kept as a string here and converted to an int only when
						// the comment rows are inserted.
						hotLineCount = item.getString("hotlinecount");
					}
					// items stays null when the reply has no hottimeline, and
					// updateVideoInfoTable2 then leaves the comment table alone.
					ArrayList<TimeLineItem> items = null;
					if(item.has("hottimeline"))
					{
						items = new ArrayList<TimeLineItem>();
						JSONArray hotlines = item.getJSONArray("hottimeline");
						int size = hotlines.length();
						for(int i=0;i<size;i++)
						{
							TimeLineItem tlitem = new TimeLineItem();
							JSONObject hlItem = (JSONObject)hotlines.opt(i);
							if(hlItem.has("goodcount"))
								tlitem.goodCount = hlItem.getString("goodcount");
							if(hlItem.has("badcount"))
								tlitem.badCount = hlItem.getString("badcount");
							if(hlItem.has("replycount"))
								tlitem.replyCount = hlItem.getString("replycount");
							if(hlItem.has("linecontent"))
								tlitem.content = hlItem.getString("linecontent");
							if(hlItem.has("lineid"))
								tlitem.lineId = hlItem.getString("lineid");
							if(hlItem.has("linetype"))
								tlitem.lineType = hlItem.getString("linetype");
							if(hlItem.has("linetime"))
								tlitem.lineTime = hlItem.getString("linetime");
							if(hlItem.has("weburi"))
								tlitem.webUri = hlItem.getString("weburi");
							if(hlItem.has("screenthumbnail"))
							{
								// getJSONObject throws if screenthumbnail is not an object, which
								// sends the whole reply to the 1001 path.
								JSONObject thumItem = hlItem.getJSONObject("screenthumbnail");
								if(thumItem.has("width"))
									tlitem.thumbnail.width = thumItem.getString("width");
								if(thumItem.has("height"))
									tlitem.thumbnail.height = thumItem.getString("height");
								if(thumItem.has("url"))
									tlitem.thumbnail.url = thumItem.getString("url");
							}
							if(hlItem.has("user"))
							{
								JSONObject userItem = hlItem.getJSONObject("user");
								if(userItem.has("userId"))
								{
									tlitem.user.userId = userItem.getString("userId");
									// The user id is copied to both the nested user record and the
									// timeline item's own userId field.
									tlitem.userId = tlitem.user.userId;
								}
								if(userItem.has("userGender"))
									tlitem.user.gender = userItem.getString("userGender");
								if(userItem.has("userHeadicon"))
									tlitem.user.headIcon = userItem.getString("userHeadicon");
								if(userItem.has("nickname"))
									tlitem.user.nickName = userItem.getString("nickname");
								if(userItem.has("rank"))
								{
									JSONObject rankItem = userItem.getJSONObject("rank");
									if(rankItem.has("level"))
										tlitem.user.rank.level = rankItem.getString("level");
									if(rankItem.has("levelTitle"))
										tlitem.user.rank.levelTitle = rankItem.getString("levelTitle");
									if(rankItem.has("point"))
										tlitem.user.rank.point = rankItem.getString("point");
									if(rankItem.has("exp"))
										tlitem.user.rank.exp = rankItem.getString("exp");
									if(rankItem.has("userMedalList"))
									{
										JSONArray userMedalArray = rankItem.getJSONArray("userMedalList");
										int cSize = userMedalArray.length();
										// Medals are appended in array order to the user's
										// rank.medals list.
										for(int k=0;k<cSize;k++)
										{
											JSONObject cmItem = userMedalArray.optJSONObject(k);
											UserMedal medal = new UserMedal();
											if(cmItem.has("medalId"))
												medal.id = cmItem.getString("medalId");
											if(cmItem.has("medalIcon"))
												medal.icon = cmItem.getString("medalIcon");
											if(cmItem.has("medalTitle"))
												medal.title = cmItem.getString("medalTitle");
											tlitem.user.rank.medals.add(medal);
										}
									}
								}
							}
							if(hlItem.has("subcomment"))
							{
								JSONArray subcomment = hlItem.getJSONArray("subcomment");
								// Each sub-comment becomes one CommentItemInfo attached to its
								// timeline item. Keys that are missing leave the matching fields
								// at their defaults.
								for(int k=0;k<subcomment.length();k++)
								{
									JSONObject scItem = subcomment.optJSONObject(k);
									CommentItemInfo cInfo = new CommentItemInfo();
									if(scItem.has("content"))
										cInfo.content = scItem.getString("content");
									if(scItem.has("headicon"))
										cInfo.headIcon = scItem.getString("headicon");
									if(scItem.has("commentid"))
										cInfo.commentId = scItem.getString("commentid");
									if(scItem.has("commenttime"))
										cInfo.commentTime = scItem.getString("commenttime");
									if(scItem.has("userid"))
										cInfo.userId = scItem.getString("userid");
									if(scItem.has("username"))
										cInfo.userName = scItem.getString("username");
									tlitem.subComments.add(cInfo);
								}
							}
							items.add(tlitem);
						}
					}
					// opt.cacheName, not the reply's itemid, names the tables the data is written
					// to.
					updateVideoInfoTable2(list, opt.cacheName, items, hotLineCount);
					KasLog.info(logTag, "parser sucess");
					// list always holds the single parsed item here, so the message count is 1 on
					// this path.
					int size = list != null ? list.size() : 0;
					MsgManager.getInstance().sendMessage(new Msg(msgtype,size,0,null));
					return true;
				}
				else//没有videoinfo字段
				{
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
					return true;
				}
			}	
			// A non-zero rc is sent unchanged with a null object.
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
		} 
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,1001,null));
		}
		
		return true;
	}
	
	/**
	 * 解析获取GetPrivalige返回的数据来自SNS_ItemInfo
	 * @param inStream
	 * @return
	 */
	public static boolean parsePrivalige(InputStream inStream,SNSOperator opt)
	{
		// Reads the JSON privilege reply. On success it sends the privilege value as a string in
		// the message object; without that key the object is null.
		KasLog.debug(logTag, "parserGetPrivalige");
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_GETPRIVALIGE_COMPLETE;
		BufferedReader in = null;
		try 
		{
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(
					new InputStreamReader(inStream, "UTF-8"));
			String line = in.readLine();

			while (line != null) 
			{
				sb.append(line);
				line = in.readLine();
			}        
			String json = sb.toString();
			if(json != null)
				json = json.replaceAll("\ufeff","");
			KasLog.info(logTag, "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int rc = jsonObject.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(rc == 0)
			{
				if(jsonObject.has("privalige"))
				{
					// getString returns the value as text, so a numeric privilege arrives as its
					// string form.
					String pv = jsonObject.getString("privalige");
					KasLog.debug(logTag,"privalige="+pv);
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,pv));
					return true;
				}
				else//没有privalige字段
				{
					MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
					return true;
				}
			}	
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
		} 
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,1001,null));
		}
		return true;
	}
	
	/**
	 * 把json数据填充到itemInfo结构里面
	 * @param item json数据
	 * @return ItemInfo
	 */
	private static ItemInfo parseItemInfo(JSONObject item)
	{
		// Fields whose keys are missing keep their ItemInfo defaults. Any exception turns the
		// result into null, so the caller gets either a whole object or nothing.
		ItemInfo info = null;
		try
		{
			info = new ItemInfo();
			if(item.has("optionsource"))
			{
				JSONArray source = item.getJSONArray("optionsource");
				for(int i=0;i<source.length();i++)
				{
					SourceInfo srInfo = new SourceInfo();
					// Each optionsource entry becomes one SourceInfo, added in array order.
					JSONObject source_item = (JSONObject)source.opt(i);
					if(source_item.has("optionid"))
						srInfo.id = source_item.getString("optionid");
					if(source_item.has("optionweburi"))
						srInfo.webUri = source_item.getString("optionweburi");
					if(source_item.has("playtype"))
						srInfo.playType = source_item.getString("playtype");
					if(source_item.has("h5weburl"))
						srInfo.h5WebUrl = source_item.getString("h5weburl");
					if(source_item.has("optionuri"))
						srInfo.uri = source_item.getString("optionuri");
					if(source_item.has("sourcedownload"))
						srInfo.sourceDownload = source_item.getString("sourcedownload");
					info.sources.add(srInfo);
				}
			}
			if(item.has("itemid"))
				info.itemId = item.getString("itemid");
			if(item.has("itemtype"))
				info.itemType = item.getString("itemtype");
			if(item.has("itemtitle"))
				info.title = item.getString("itemtitle");
			if(item.has("summary"))
				info.summary = item.getString("summary");
			if(item.has("itemthumbnail"))
				info.thumbnail = item.getString("itemthumbnail");
			if(item.has("videoCtid"))
				info.videoCtid = item.getString("videoCtid");
			if(item.has("goodcount"))
				info.goodCount = item.getString("goodcount");
			if(item.has("badcount"))
				info.badCount = item.getString("badcount");
			if(item.has("albumtype"))
				info.albumType = item.getString("albumtype");
			if(item.has("itemdesc"))
				info.description = item.getString("itemdesc");
			if(item.has("actualnum"))
				info.actualNum = item.getString("actualnum");
			if(item.has("itemscore"))
				info.score = item.getString("itemscore");
			if(item.has("viewcount"))
				info.viewCount = item.getString("viewcount");
			if(item.has("play"))
				info.play = item.getString("play");
			if(item.has("download"))
				info.download = item.getString("download");
			if(item.has("match"))
			{
				// Match timing and status are copied as strings into the item's existing match
				// record.
				JSONObject match = item.getJSONObject("match");
				if(match.has("begintime"))
					info.match.beginTime = match.getString("begintime");
				if(match.has("endtime"))
					info.match.endTime = match.getString("endtime");
				if(match.has("matchid"))
					info.match.matchId = match.getString("matchid");
				if(match.has("status"))
					info.match.status = match.getString("status");
				if(match.has("subscribecount"))
					info.match.subscribeCount = match.getString("subscribecount");
			}
		}
		catch(Exception e)
		{
			KasLog.error(logTag, "parseitem error=" + e.toString());
			info = null;
		}
		return info;
	}
	
	
	/**
	 * 保存VideoInfo的数据到数据库
	 * @param ai 视频信息列表
	 */
	private static void updateVideoInfoTable2(ArrayList<ItemInfo> ai, String itemId, ArrayList<TimeLineItem> tLine, String hotCount)
	{
		// Saves the video-info item list under a table named from itemId, then replaces that
		// item's hot-line comments when a timeline was parsed.
		KasLog.info(logTag, "updateVideoInfoTable() <-----");
		// An empty or null list returns before any database work, so the comment table is skipped
		// as well.
		if(ai == null || ai.size() == 0)
			return;
		synchronized(dbLock)
		{
			//使用videoInfo字段的更新
			DBManager_AlbumVideo dbManager = (DBManager_AlbumVideo)DBManager_AlbumVideo.getInstance();
			// The table name is derived from itemId, and the table is created on first use before
			// items are saved into it.
			String tableName = DBManager_AlbumVideo.videoInfoTableName(itemId);
			dbManager.setTableName(tableName);
			if(!dbManager.isTableExist())
				dbManager.createTable(tableName);
			dbManager.saveItems(ai);
		}
		if(tLine != null && tLine.size()>0)//说明有评论
		{
			synchronized(KasGlobalDef.commentDbLock)
			{
				DBManager_Comment dbManager = (DBManager_Comment)CommentManager.getInstance().getDatabase();
				// Hot-line comments for video info are always filed under type "0" for this item
				// id.
				String tableName = DBManager_Comment.getHotLineTableName(itemId,"0",false);
				// The comment table is dropped first so the saved hot timelines replace earlier
				// ones instead of adding to them; unlike clearTable, this leaves the table that
				// the open page's comment list reads current.
				dbManager.dropTable(tableName);
				// hotCount is converted with KasUtil.toInt, so the text from the reply becomes the
				// numeric hot-line count passed to insertLine.
				dbManager.insertLine(itemId,"0",true,false,tLine,KasUtil.toInt(hotCount));
			}
		}
		KasLog.info(logTag, "updateVideoInfoTable() ----->");
	}
	
	/**
	 * 保存sns数据到数据库
	 * @param ai AlbumInfo
	 */
	private static void updateAlbumTable(SNSManager.CacheItemInfoNode node, AlbumInfo ai)
	{
		// Saves a parsed album into the node's table and, unless only video was requested,
		// replaces the album's hot-line comments. It returns before any write when the node, the
		// album or its episode list is null.
		KasLog.info(logTag, "updateTable() <-----");
		if(node == null || ai == null || ai.episodes == null)
			return;

		synchronized(dbLock)
		{
			//更新数据库信息 分集信息
			if(node.itemType.equals("1") || node.dbManager instanceof DBManager_Album)
			{
				// The album manager is used when itemType is "1" or when the node already carries
				// a DBManager_Album; any other case goes to the album-video branch.
				DBManager_Album dbManager = null;
				// A manager supplied by the node takes precedence over the shared singleton's
				// database.
				if(node.dbManager != null)
				{
					dbManager = (DBManager_Album)node.dbManager;
				}
				else
				{
					dbManager = (DBManager_Album)AlbumManager.getInstance().getDatabase();
				}
				dbManager.setTableName(node.tableName);
				if(!dbManager.isTableExist())
					dbManager.createTable();
				if(ai.id == null || ai.id.length() == 0)
				{
					AlbumInfo storedAlbum = dbManager.getAlbumInfo(KasUtil.toInt(node.itemId));
					ai.id = storedAlbum.id;
					ai.title = storedAlbum.title;
					ai.thumbnail = storedAlbum.thumbnail;
				}
				// The second argument is true when only video was requested, matching the
				// onlyvideo flag sent in the request.
				dbManager.saveAlbumItems(ai, node.onlyVideo.equals("1"));
			}
			else
			{
				DBManager_AlbumVideo dbManager = null;
				if(node.dbManager != null)
				{
					dbManager = (DBManager_AlbumVideo)node.dbManager;
				}
				else
				{
					dbManager = (DBManager_AlbumVideo)AlbumVideoManager.getInstance().getDatabase();
				}
				dbManager.setTableName(node.tableName);
				if(!dbManager.isTableExist())
					dbManager.createTable(node.tableName);
				// This branch saves the album as-is and does not fill in a missing id from stored
				// data.
				dbManager.saveAlbum(ai);
			}
		}
		// The comment table, named from the album id and type, is dropped and then refilled with
		// ai.timeLineItems, so only the latest hot lines remain.
		if(!node.onlyVideo.equals("1"))//只取视频时不保存爆点评论
		{
			synchronized(KasGlobalDef.commentDbLock)
			{
				DBManager_Comment dbManager = (DBManager_Comment)CommentManager.getInstance().getDatabase();
				String tableName = DBManager_Comment.getHotLineTableName(ai.id, ai.type,false);
				dbManager.dropTable(tableName);
				dbManager.insertLine(ai.id, ai.type,true,false,ai.timeLineItems,KasUtil.toInt(ai.hotLineCount));
			}
		}
		KasLog.info(logTag, "updateTable() ----->");
	}
	
	
	/**
	 * 保存获取视频源返回的数据到数据库
	 * @param ii ItemInfo
	 */
	private static void updateSourceListTable2(ItemInfo ii, SNSManager.CacheItemInfoNode node)
	{
		// Source lists always go to an album-video table, chosen from the node's manager or the
		// shared one, and that table is created on first use.
		KasLog.info(logTag, "updateSourceListTable() <-----");
		synchronized(dbLock)
		{
			//更新数据库信息
			DBManager_AlbumVideo dbManager = null;
			if(node.dbManager != null)
			{
				dbManager = (DBManager_AlbumVideo)node.dbManager;
			}
			else
			{
				dbManager = (DBManager_AlbumVideo)AlbumVideoManager.getInstance().getDatabase();
			}
			dbManager.setTableName(node.tableName);
			if(!dbManager.isTableExist())
				dbManager.createTable(node.tableName);
			// saveSources receives the whole item, including the title taken from the first source
			// entry.
			dbManager.saveSources(ii);
		}
		
		KasLog.info(logTag, "updateSourceListTable() ----->");
	}
	
	/**
	 * 解析赛事关注返回值
	 * @param inStream
	 * @param opt
	 */
	public static void parseSubscribeMatch(InputStream inStream,SNSOperator opt)
	{
		// Reads the subscription reply and fills the WatchingNotify carried by the operator, then
		// sends it as the message object on success.
		KasLog.debug(logTag, "parseSubscribeMatch");
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_SUBSCRIBEMATCH_COMPLETE;
		BufferedReader in = null;
		try 
		{
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(
					new InputStreamReader(inStream, "UTF-8"));
			String line = in.readLine();

			while (line != null) 
			{
				sb.append(line);
				line = in.readLine();
			}        
			String json = sb.toString();
			if(json != null)
				json = json.replaceAll("\ufeff","");
			KasLog.info(logTag, "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int rc = jsonObject.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(rc == 0)
			{
				// A missing duration counts as 0, which makes endTime the current time.
				long duration = 0;
				if(jsonObject.has("duration"))
				{
					duration = jsonObject.getLong("duration");
				}
				// opt.payload must be a WatchingNotify (subscribeMatch hands it on); anything else throws
				// here and is reported as 1001.
				WatchingNotify wn = (WatchingNotify)opt.payload;
				wn.duration = String.valueOf(duration);
				// endTime is the duration added to the current millisecond clock. For example, a
				// duration of 5000 read when the clock shows 1000000 stores "5000" and "1005000".
				wn.endTime = String.valueOf(duration + System.currentTimeMillis());
				KasLog.info(logTag, "parser sucess");
				MsgManager.getInstance().sendMessage(new Msg(msgtype,0,0,wn));
				return;
			}	
			// A non-zero rc is reported with a null object, and the payload is left unchanged.
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
		} 
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,1001,null));
		}
	}
	
	/**
	 * 解析球队投票返回值
	 * @param inStream
	 */
	public static void parseVoteTeam(InputStream inStream)
	{
		// Reads the vote reply. Only the result code is used: 0 means success, and any other value
		// is passed on as it is.
		KasLog.debug(logTag, "parseVoteTeam");
		IMsg.TYPE msgtype = IMsg.TYPE.TYPE_VOTETEAM_COMPLETE;
		BufferedReader in = null;
		try 
		{
			StringBuilder sb = new StringBuilder();
			in = new BufferedReader(
					new InputStreamReader(inStream, "UTF-8"));
			String line = in.readLine();

			while (line != null) 
			{
				sb.append(line);
				line = in.readLine();
			}        
			String json = sb.toString();
			if(json != null)
				json = json.replaceAll("\ufeff","");
			KasLog.info(logTag, "json = " + json);
			JSONObject jsonObject = new JSONObject(json);
			int rc = jsonObject.getInt("rc");
			KasLog.info(logTag, "rc = " + rc);
			if(rc == 0)
			{
				
				KasLog.info(logTag, "parser sucess");
				MsgManager.getInstance().sendMessage(new Msg(msgtype,0,0,null));
				return;
			}	
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,rc,null));
		} 
		catch (Exception e)
		{
			KasLog.error(logTag, "error " + e.toString());
			// Reading and JSON errors are reported as 1001, the same code the other JSON parsers
			// use.
			MsgManager.getInstance().sendMessage(new Msg(msgtype,0,1001,null));
		}
	}
}
