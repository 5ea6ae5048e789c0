/*
 * Builds signed GET requests for a shot service and parses its JSON replies. Each create method
 * fills an SNSOperator with a URL, optional item filters, the manager's common params and an app
 * key. It then signs everything added so far with an MD5 digest sent as appsig. Each parse method
 * reads the whole stream as UTF-8 and checks rc, then maps fields into ShotListItem and ShotInfo
 * objects. List and detail results are stored through DBManager_Shot under SHOT_DB_LOCK before a
 * completion message is posted through MsgManager, and any exception in a parse method becomes
 * that same message with code 1001.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.KasGlobalDef;
import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Shot;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.shot.ShotInfo;
import com.jalvebex.video.shot.ShotListItem;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods; the single field is the log tag, so no state is shared between calls.
 */
public class SNS_GetShotList
{
	private static final String TAG = KasLog.makeTag("SNS_GetShotList");
	
	/**
	 * Builds the paged request for shot/listpictures.htm. page is sent as pnum and count as
	 * pcount, both as decimal text: page 2 and count 20 give pnum=2 and pcount=20. A null or empty
	 * itemType or itemId leaves that filter out entirely, so it is also absent from the signed
	 * string.
	 */
	public static SNSOperator createAlbumVideoRequest2(String itemType, String itemId, int page, int count)
	{
		KasLog.debug(TAG, "createAlbumVideoRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETSHOTAlBUMVIDEOLIST);
		op.setMethod("get");
		String URL = SNSManager.getInstance().serverUrl + "shot/listpictures.htm?";
		op.setUrl(URL);
		if (itemType != null && itemType.length() > 0)
		{
			op.addParam("itemtype", itemType);
		}
		if (itemId != null && itemId.length() > 0)
		{
			op.addParam("itemid", itemId);
		}
		// Common params must be in op.params before the signature is computed, because only params
		// present at signing time are covered by it.
		op.addCommonParams(SNSManager.getInstance().getCommonParams());
		op.addParam("appkey", "APP_KEY_PLACEHOLDER");
		op.addParam("pnum", String.valueOf(page));
		op.addParam("pcount", String.valueOf(count));
		// The signed text is the fixed ts string followed by the serialized params, and its MD5
		// digest becomes appsig.
		String ts = "SNS_SIGN_SECRET_PLACEHOLDER";
		String param = KasUtil.buildParamString(op.params);
		String sig = ts + param;
		String signature = MD5Digest.toMd5(sig);
		// appsig is added last; any param added after this line would be sent but not covered by
		// the signature.
		op.addParam("appsig", signature);
		// The logged URL rebuilds the full query by appending appsig to the exact param string
		// that was signed.
		KasLog.debug(TAG, "URL = " + URL + param + "&appsig=" + signature);
		KasLog.debug(TAG, "createAlbumVideoRequest() ----->");
		return op;
		
	}

	/**
	 * Uses the same signing scheme as the album request, for shot/mainlist.htm. No page number is
	 * sent and pcount is always 3. Params go into op.params as itemtype then itemid, whatever the
	 * argument order.
	 */
	public static SNSOperator createMainAlbumVideoRequest2(String mainItemId, String mainItemType)
	{
		KasLog.debug(TAG, "createMainAlbumVideoRequest() <-----");
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.GETMAINSHOTAlBUMVIDEOLIST);
		op.setMethod("get");
		String URL = SNSManager.getInstance().serverUrl + "shot/mainlist.htm?";
		op.setUrl(URL);
		if (mainItemType != null && mainItemType.length() > 0)
		{
			op.addParam("itemtype", mainItemType);
		}
		if (mainItemId != null && mainItemId.length() > 0)
		{
			op.addParam("itemid", mainItemId);
		}
		op.addCommonParams(SNSManager.getInstance().getCommonParams());
		op.addParam("appkey", "APP_KEY_PLACEHOLDER");
		op.addParam("pcount", "3");
		String ts = "SNS_SIGN_SECRET_PLACEHOLDER";
		String param = KasUtil.buildParamString(op.params);
		String sig = ts + param;
		String signature = MD5Digest.toMd5(sig);
		op.addParam("appsig", signature);
		KasLog.debug(TAG, "URL = " + URL + param + "&appsig=" + signature);
		KasLog.debug(TAG, "createMainAlbumVideoRequest() ----->");
		return op;
	}
	/**
	 * Returns null for a null shotId without building anything, so callers must check the result.
	 * An empty id is not rejected and is sent as is.
	 */
	public static SNSOperator createDelRequest2(String shotId)
	{
		KasLog.debug(TAG, "createDelRequest() <-----");
		if (shotId == null)
		{
			return null;
		}
		SNSOperator op = new SNSOperator();
		op.setOptType(SNSConstants.OPT_TYPE.DELSHOT);
		op.setMethod("get");
		String URL = SNSManager.getInstance().serverUrl + "shot/delete.htm?";
		op.setUrl(URL);
		op.addParam("shotid", shotId);
		op.addCommonParams(SNSManager.getInstance().getCommonParams());
		op.addParam("appkey", "APP_KEY_PLACEHOLDER");
		
		String ts = "SNS_SIGN_SECRET_PLACEHOLDER";
		String param = KasUtil.buildParamString(op.params);
		String sig = ts + param;
		String signature = MD5Digest.toMd5(sig);
		op.addParam("appsig", signature);
		KasLog.debug(TAG, "URL = " + URL + param + "&appsig=" + signature);
		KasLog.debug(TAG, "createDelRequest() ----->");
		return op;
	}
	/**
	 * Posts TYPE_DELSHOT_COMPLETE with arg2 0 on rc 0, the server's rc otherwise, or 1001 if
	 * reading or JSON parsing throws. A reply without an rc field also ends in 1001. Nothing is
	 * stored.
	 */
	public static void parseDelResponse2(InputStream myInputStream)
	{
		KasLog.info(TAG, "parseDelResponse() <-----");
		try
		{
			StringBuilder builder = new StringBuilder();
			// readLine strips line breaks, so the reply is joined into one string; JSON needs no
			// line breaks between tokens.
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInputStream, "UTF-8"));
			String line = reader.readLine();
			while ( line != null )
			{
				builder.append(line);
				line = reader.readLine();
			}
			String data = builder.toString();
			if (data != null)
			{
				// Removes every U+FEFF byte order mark character so the text can begin with the
				// opening brace that JSONObject expects.
				data = data.replaceAll("\uFEFF", "");
			}
			KasLog.debug(TAG, "shot json: " + data);
			JSONObject item = new JSONObject(data);
			// getInt throws when rc is missing or not numeric, which lands in the catch and
			// reports 1001.
			int rc = item.getInt("rc");
			KasLog.info(TAG, "rc=" + rc);
			if (rc == 0)
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_DELSHOT_COMPLETE, 0, 0, null));
			}
			else
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_DELSHOT_COMPLETE, 0, rc, null));
			}
		} 
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_DELSHOT_COMPLETE, 0,
					1001, null));
		}
		KasLog.info(TAG, "parseDelResponse() ----->");
		return;
	}
	
	/**
	 * Parses a list of shots, each with its nested pictures, and saves them under op.userId before
	 * posting TYPE_CAPTURE_VIDEO_DB_READY. The return value is always true; the outcome travels
	 * only in the message.
	 */
	public static boolean parseShotListResponse(InputStream myInputStream, SNSOperator op)
	{
		ArrayList<ShotListItem> shotList = new ArrayList<ShotListItem>();
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInputStream, "UTF-8"));
			String line = reader.readLine();
			while ( line != null )
			{
				builder.append(line);
				line = reader.readLine();
			}
			String data = builder.toString();
			if (data != null)
			{
				data = data.replaceAll("\uFEFF", "");
			}
			KasLog.debug(TAG, "json = " + data);
			int index = 0;
			JSONObject item = new JSONObject(data);
			int rc = item.getInt("rc");
			KasLog.debug(TAG, "rc = " + rc);
			// The list is stored under the requesting user's id rather than an item id.
			String key = op.userId;
			if ( rc == 0)
			{
				// With rc 0 but no shotitem array, nothing is saved and the message carries arg1 0
				// and arg2 rc, which is 0 here.
				if ( item.has("shotitem"))
				{
					JSONArray array = item.getJSONArray("shotitem");
					int size = array.length();
					KasLog.debug(TAG, "size = " + size);
					for (int i = 0; i < size; i ++)
					{
						// opt gives null for a null element and the cast fails for a non-object
						// one. Either way the next call throws, the whole response is reported as
						// 1001, and nothing is saved.
						JSONObject object = (JSONObject) array.opt(i);
						ShotListItem shot = new ShotListItem();
						// Every field is optional; a missing key leaves the ShotListItem default
						// untouched.
						if ( object.has("shotid"))
						{
							shot.shotId = object.getString("shotid");
						}
						if (object.has("shottitle"))
						{
							shot.title = object.getString("shottitle");
						}
						if (object.has("pcount"))
						{
							shot.pictureCount = object.getString("pcount");
						}
						if (object.has("created"))
						{
							// created is read as a long and kept as its decimal text, so 1700
							// becomes "1700". A non-numeric value throws and fails the whole
							// response.
							shot.createTime = String.valueOf(object.getLong("created"));
						}
						if (object.has("goodcount"))
						{
							shot.goodCount = String.valueOf(object.getLong("goodcount"));
						}
						if (object.has("badcount"))
						{
							shot.badCount = String.valueOf(object.getLong("badcount"));
						}
						if (object.has("replycount"))
						{
							shot.replyCount = String.valueOf(object.getLong("replycount"));
						}
						if ( object.has("userinfo"))
						{
							JSONObject userObject = object.getJSONObject("userinfo");
							if (userObject.has("userHeadicon"))
							{
								shot.headIconUrl = userObject.getString("userHeadicon");
							}
							if ( userObject.has("userGender"))
							{
								shot.gender = userObject.getString("userGender");
							}
							if ( userObject.has("userId"))
							{
								shot.userId = userObject.getString("userId");
							}
							if ( userObject.has("userNickname"))
							{
								shot.userName = userObject.getString("userNickname");
							}
						}
						if (object.has("screenthumbnail"))
						{
							// Fields are assigned on shot.thumbnail directly, so it must be
							// non-null here; otherwise the exception is reported as 1001.
							JSONObject thumbObject = object.getJSONObject("screenthumbnail");
							if ( thumbObject.has("height"))
							{
								shot.thumbnail.height = thumbObject.getString("height");
							}
							if (thumbObject.has("width"))
							{
								shot.thumbnail.width = thumbObject.getString("width");
							}
							if ( thumbObject.has("url"))
							{
								shot.thumbnail.url = thumbObject.getString("url");
							}
						}
						// Pictures keep the server's array order in shotInfos. pindex is stored as
						// given and is not used for sorting.
						if ( object.has("picture"))
						{
							JSONArray pictureArray = object.getJSONArray("picture");
							int pictureSize = pictureArray.length();
							for (int j = 0; j < pictureSize; j++)
							{
								JSONObject pictureObject = (JSONObject) pictureArray.opt(j);
								ShotInfo info = new ShotInfo();
								if ( pictureObject.has("pid"))
								{
									info.pid = pictureObject.getString("pid");
								}
								if (pictureObject.has("ptitle"))
								{
									info.title = pictureObject.getString("ptitle");
								}
								if (pictureObject.has("pdesc"))
								{
									info.picDesc = pictureObject.getString("pdesc");
								}
								if ( pictureObject.has("pindex"))
								{
									info.shotIndex = pictureObject.getInt("pindex");
								}
								if ( pictureObject.has("purl"))
								{
									info.pUrl = pictureObject.getString("purl");
								}
								if ( pictureObject.has("videoid"))
								{
									info.videoId = pictureObject.getString("videoid");
								}
								if ( pictureObject.has("albumid"))
								{
									info.albumId = pictureObject.getString("albumid");
								}
								if ( pictureObject.has("playtime"))
								{
									info.playTime = pictureObject.getLong("playtime");
								}
								shot.shotInfos.add(info);
							}
						}
						shotList.add(shot);
					}
					// Saved before the message is posted, so a receiver that reads the database
					// sees the new rows. arg1 is the shot count: three shotitem entries give arg1
					// 3.
					saveShotList(shotList, key);
					index = shotList.size();
					KasLog.debug(TAG, "parser sucess");
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY, index, 0, null));
				}
				else
				{
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY, 0, rc, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY, 0, rc, null));
			}
		} 
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_DB_READY, 0,
					1001, null));
		}
		return true;
	}
	
	/**
	 * Parses a flat picture list in which each element of picture becomes its own ShotListItem
	 * holding exactly one ShotInfo. As a result, arg1 of TYPE_SHOT_ALBUMVIDEO_DB_READY counts
	 * pictures, not shots.
	 */
	public static boolean parsePictureListResponse(InputStream myInputStream, SNSOperator op)
	{
		ArrayList<ShotListItem> shotList = new ArrayList<ShotListItem>();
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInputStream, "UTF-8"));
			String line = reader.readLine();
			while ( line != null )
			{
				builder.append(line);
				line = reader.readLine();
			}
			String data = builder.toString();
			if (data != null)
			{
				data = data.replaceAll("\uFEFF", "");
			}
			KasLog.debug(TAG, "json = " + data);
			int index = 0;
			JSONObject item = new JSONObject(data);
			int rc = item.getInt("rc");
			KasLog.debug(TAG, "rc = " + rc);
			// Rows are stored under the operator's item id (cacheName) and item type (cacheKey).
			String albumId = op.cacheName;
			String key = op.cacheKey;
			if ( rc == 0)
			{
				if ( item.has("picture"))
				{
					JSONArray array = item.getJSONArray("picture");
					int size = array.length();
					KasLog.debug(TAG, "size = " + size);

					for (int i = 0; i < size;i++)
					{
						JSONObject object = (JSONObject) array.opt(i);
						ShotListItem shot = new ShotListItem();
						if ( object.has("shotid"))
						{
							shot.shotId = object.getString("shotid");
						}
						if (object.has("shottitle"))
						{
							shot.title = object.getString("shottitle");
						}
						if (object.has("pcount"))
						{
							shot.pictureCount = object.getString("pcount");
						}
						// The creation time here comes from pcreated, not from created as in the
						// shot list.
						if (object.has("pcreated"))
						{
							shot.createTime = String.valueOf(object.getLong("pcreated"));
						}
						if ( object.has("userinfo"))
						{
							JSONObject userObject = object.getJSONObject("userinfo");
							if (userObject.has("userHeadicon"))
							{
								shot.headIconUrl = userObject.getString("userHeadicon");
							}
							// The gender key read here is lowercase usergender, so a reply using
							// userGender leaves gender unset.
							if ( userObject.has("usergender"))
							{
								shot.gender = userObject.getString("usergender");
							}
							if ( userObject.has("userId"))
							{
								shot.userId = userObject.getString("userId");
							}
							if ( userObject.has("userNickname"))
							{
								shot.userName = userObject.getString("userNickname");
							}
						}
						// In this reply the picture fields sit on the same object as the shot
						// fields, not in a nested array.
						ShotInfo info = new ShotInfo();
						if ( object.has("pid"))
						{
							info.pid = object.getString("pid");
						}
						if (object.has("ptitle"))
						{
							info.title = object.getString("ptitle");
						}
						if (object.has("pdesc"))
						{
							info.picDesc = object.getString("pdesc");
						}
						if ( object.has("pindex"))
						{
							info.shotIndex = object.getInt("pindex");
						}
						if ( object.has("purl"))
						{
							info.pUrl = object.getString("purl");
						}
						if ( object.has("videoid"))
						{
							info.videoId = object.getString("videoid");
						}
						if ( object.has("albumid"))
						{
							info.albumId = object.getString("albumid");
						}
						if ( object.has("playtime"))
						{
							info.playTime = object.getLong("playtime");
						}
						if ( object.has("itemtype"))
						{
							// itemtype is read as an int and stored as text, so 2 becomes "2". A
							// non-numeric value fails the whole response with 1001.
							info.itemType = String.valueOf(object.getInt("itemtype"));
						}
						if ( object.has("psuffix"))
						{
							info.pSuffix = object.getString("psuffix");
						}
						shot.shotInfos.add(info);
						shotList.add(shot);
					}
					// An empty picture array still calls the save with an empty list, and the
					// message then reports arg1 0 and arg2 0.
					saveShotListWithAlbum(shotList, albumId, key);
					index = shotList.size();
					KasLog.debug(TAG, "parser sucess");
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY, index, 0, null));
				}
				else
				{
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY, 0, rc, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY, 0, rc, null));
			}
		} 
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOT_ALBUMVIDEO_DB_READY, 0,
					1001, null));
		}
		return true;
	}
	
	
	
	/**
	 * Collects only picture URLs into one ShotListItem and hands it over as the message object;
	 * nothing is saved. With rc 0 but no picture array, the message has arg2 0 and a null object,
	 * so receivers should test the object and not only arg2.
	 */
	public static boolean parseMainListResponse(InputStream myInputStream)
	{
		ShotListItem shot = new ShotListItem();
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInputStream,"UTF-8"));
			String line = reader.readLine();
			while ( line != null )
			{
				builder.append(line);
				line = reader.readLine();
			}
			String data = builder.toString();
			if (data != null)
			{
				data = data.replaceAll("\uFEFF", "");
			}
			KasLog.debug(TAG, "json = " + data);
			JSONObject item = new JSONObject(data);
			int rc = item.getInt("rc");
			KasLog.debug(TAG, "rc = " + rc);
			if ( rc == 0)
			{
				if ( item.has("picture"))
				{
					JSONArray array = item.getJSONArray("picture");
					// totalcount is read from the top level and kept as text in shot.count,
					// independent of how many pictures the array holds.
					if ( item.has("totalcount"))
					{
						shot.count = item.getString("totalcount");
					}
					int size = array.length();
					KasLog.debug(TAG, "size = " + size);
					for (int i = 0; i < size;i++)
					{
						JSONObject object = (JSONObject) array.opt(i);
						ShotInfo info = new ShotInfo();
						if ( object.has("purl"))
						{
							// The same purl fills both thumbUrl and imageUrl. An element without
							// purl still adds a ShotInfo with both left at their defaults.
							info.thumbUrl = info.imageUrl = object.getString("purl");
						}
						
						// Entries go into shot.shots, not shotInfos as in the other parsers.
						shot.shots.add(info);
					}
					KasLog.debug(TAG, "parser sucess");
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE, 0, 0, shot));
				}
				else
				{
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE, 0, rc, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE, 0, rc, null));
			}
		} 
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTMAINLIST_COMPLETE, 0, 1001, null));
		}
		return true;
	}
	
	/**
	 * Reads a single shot's detail and saves it under op.cacheKey. TYPE_SHOTDETAIL_COMPLETE
	 * carries no object, so receivers must load the result from the database.
	 */
	public static boolean parseShotDetailResponse(InputStream myInputStream, SNSOperator op)
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(myInputStream,"UTF-8"));
			String line = reader.readLine();
			while ( line != null )
			{
				builder.append(line);
				line = reader.readLine();
			}
			String data = builder.toString();
			if (data != null)
			{
				data = data.replaceAll("\uFEFF", "");
			}
			KasLog.debug(TAG, "json = " + data);
			JSONObject item = new JSONObject(data);
			int rc = item.getInt("rc");
			KasLog.debug(TAG, "rc = " + rc);
			String key = op.cacheKey;
			if ( rc == 0)
			{
				if ( item.has("shotitem"))
				{
					JSONArray array = item.getJSONArray("shotitem");
					int size = array.length();
					KasLog.debug(TAG, "size = " + size);
					// Created before the size check, so an empty shotitem array still saves a
					// ShotListItem with no id, title or pictures.
					ShotListItem shot = new ShotListItem();
					// only the first shot item is read
					if (size > 0)
					{
						JSONObject object = (JSONObject) array.opt(0);
						if ( object.has("shotid"))
						{
							shot.shotId = object.getString("shotid");
						}
						if (object.has("shottitle"))
						{
							shot.title = object.getString("shottitle");
						}
						if ( object.has("picture"))
						{
							JSONArray pictureArray = object.getJSONArray("picture");
							int pictureSize = pictureArray.length();
							for (int j = 0; j < pictureSize; j++)
							{
								JSONObject pictureObject = (JSONObject) pictureArray.opt(j);
								ShotInfo info= new ShotInfo();
								if ( pictureObject.has("pid"))
								{
									info.pid = pictureObject.getString("pid");
								}
								if (pictureObject.has("ptitle"))
								{
									info.title = pictureObject.getString("ptitle");
								}
								if (pictureObject.has("pdesc"))
								{
									info.picDesc = pictureObject.getString("pdesc");
								}
								if ( pictureObject.has("pindex"))
								{
									info.shotIndex = pictureObject.getInt("pindex");
								}
								if ( pictureObject.has("purl"))
								{
									info.pUrl = pictureObject.getString("purl");
								}
								if ( pictureObject.has("videoid"))
								{
									info.videoId = pictureObject.getString("videoid");
								}
								if ( pictureObject.has("albumid"))
								{
									info.albumId = pictureObject.getString("albumid");
								}
								if ( pictureObject.has("playtime"))
								{
									info.playTime = pictureObject.getLong("playtime");
								}
								if ( pictureObject.has("itemtype"))
								{
									// Numeric itemtype is converted to text as in the picture
									// list; a non-numeric value fails the response with 1001.
									info.itemType = String.valueOf(pictureObject.getInt("itemtype"));
								}
								shot.shotInfos.add(info);
							}
						}
					}
					// Saved under the operator's shot id (cacheKey) before TYPE_SHOTDETAIL_COMPLETE is sent.
					saveShotItem(shot, key);
					KasLog.debug(TAG, "parser sucess");
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE, 0, 0, null));
					
				}
				else
				{
					MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE, 0, rc, null));
				}
			}
			else
			{
				MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE, 0, rc, null));
			}
		} 
		catch (Exception e)
		{
			KasLog.error(TAG, "error " + e.toString());
			MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_SHOTDETAIL_COMPLETE, 0, 1001, null));
		}
		return true;
	}
	
	/**
	 * Posts TYPE_CAPTURE_VIDEO_COMPLETE with the caller's code in arg2, without any parsing or
	 * storage.
	 */
	public static void sendCaptureVideoComplete(int errorCode)
	{
		MsgManager.getInstance().sendMsg(new Msg(IMsg.TYPE.TYPE_CAPTURE_VIDEO_COMPLETE, 0, errorCode, null));
	}
	/**
	 * Holds SHOT_DB_LOCK for the whole write, so it cannot interleave with other blocks
	 * synchronized on that lock. A null list is skipped silently, but the lock is still taken.
	 */
	private static void saveShotList(ArrayList<ShotListItem> shotList, String key)
	{
		KasLog.debug(TAG, "updateTable() <-----");
		synchronized(KasGlobalDef.SHOT_DB_LOCK)
		{
			DBManager_Shot manager = DBManager_Shot.getInstance();
			if (shotList != null)
			{
				manager.saveShotList(shotList, key);
			}
		}
		KasLog.debug(TAG, "updateTable() ----->");
	}
	/**
	 * Uses the same locking as saveShotList but passes the album id and key through to
	 * saveShotAlbumVideoList.
	 */
	private static void saveShotListWithAlbum(ArrayList<ShotListItem> shotList, String albumid, String key)
	{
		KasLog.debug(TAG, "updateTable() <-----");
		synchronized(KasGlobalDef.SHOT_DB_LOCK)
		{
			DBManager_Shot manager = DBManager_Shot.getInstance();
			if (shotList != null)
			{
				manager.saveShotAlbumVideoList(shotList, albumid, key);
			}
		}
		KasLog.debug(TAG, "updateTable() ----->");
	}
	/**
	 * Writes one shot's detail under the same lock. A null shot is skipped, although the detail
	 * parser always passes an object.
	 */
	private static void saveShotItem(ShotListItem shot, String key)
	{
		KasLog.debug(TAG, "updateTable() <-----");
		synchronized(KasGlobalDef.SHOT_DB_LOCK)
		{
			DBManager_Shot manager = DBManager_Shot.getInstance();
			if (shot != null)
			{
				manager.saveDetails(shot, key);
			}
		}
		KasLog.debug(TAG, "updateTable() ----->");
	}
}
