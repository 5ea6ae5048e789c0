/*
 * PlayerParser works out which video the player should show, and sends the answer as a
 * TYPE_PLAYER_GET_VIDEO message rather than returning it. requestVideoNode stores the item, index
 * and mode in fields. Album items (type "1") are read from paged tables, and other types start a
 * search. When the needed table is not there yet, a fetch starts, and the answer comes later
 * through onMsg2, which resolves the video again from the stored fields. The constructor registers
 * the instance with MsgManager, and release unregisters it and closes any databases it holds.
 */
package com.jalvebex.video.player;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Album;
import com.jalvebex.video.database.DBManager_AlbumVideo;
import com.jalvebex.video.database.DBManager_History;
import com.jalvebex.video.datastruct.SourceInfo;
import com.jalvebex.video.datastruct.VideoNode;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.interfaces.IMsgCallback;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.uimanager.AlbumManager;
import com.jalvebex.video.uimanager.AlbumVideoManager;
import com.jalvebex.video.uimanager.HistoryVideoManager;
import com.jalvebex.video.uimanager.TopicManager;
import com.jalvebex.video.utils.KasLog;
import com.jalvebex.video.utils.KasUtil;

public class PlayerParser implements IMsgCallback
{
	/**
	 * These fields keep the last request so that onMsg2 can resolve the same video when a fetch
	 * finishes later.
	 */
	private String itemId = null;
	private String itemType = null;
	private int videoIndex = 0;
	private String sdi = null;
	/**
	 * The handle from addCallback is needed to unregister. It is set to null in release, so a
	 * second release skips this step.
	 */
	private String msgRegistration = null;
	private DBManager_Album albumDb = null;
	private DBManager_AlbumVideo albumVideoDb = null;
	/**
	 * The mode is 1 or 4 for the current video, 2 for the previous one and 3 for the next one. It
	 * is sent back as the first int of every TYPE_PLAYER_GET_VIDEO message.
	 */
	private int playMode = 0;
	private onGetTopicPlayList topicPlayListener = null;
	/**
	 * mTopicId and mTopicKey are joined together and compared with the data of a topic completion
	 * message.
	 */
	private String mTopicId = null;
	private String mTopicKey = null;
	public interface onGetTopicPlayList
	{
		void onStart();
		void onComplete(boolean bSuc);//获取专辑播放列表结束
	}
	/**
	 * A success message carries this as its payload: the resolved node plus the item type of the
	 * request.
	 */
	public static class ParserNode 
	{
		public VideoNode videoNode = null;
		public String itemType = null;
	}
	
	public PlayerParser()
	{
		// From construction on, MsgManager delivers messages to onMsg2 until release removes the
		// callback.
		msgRegistration = MsgManager.getInstance().addCallback(this);
	}
	
	/**
	 * 清除资源
	 */
	public void release()
	{
		if(msgRegistration != null)
		{
			MsgManager.getInstance().removeCallback(msgRegistration);
			msgRegistration = null;
		}
		if(albumDb != null)
		{
			albumDb.clearAllTables();
			albumDb.close();
			albumDb = null;
		}
		if(albumVideoDb != null)
		{
			albumVideoDb.clearAllTables();
			albumVideoDb.close();
			albumVideoDb = null;
		}
		// With itemId and itemType cleared, later item-info messages return early in onMsg2. With
		// the topic fields cleared, topic messages reach no listener.
		itemId = null;
		itemType = null;
		mTopicId = null;
		mTopicKey = null;
		topicPlayListener = null;
	}
	
	/**
	 * 获取视频节点信息
	 * @param iid, 视频ID
	 * @param itype, 视频类型: 1--专辑
	 * @param sdi, sdi
	 * @param videoindex, 视频索引
	 * @param mode, 1,4---获取当前, 2---获取前一个, 3---获取下一个
	 * @return 是否成功
	 */
	public boolean requestVideoNode(String iid, String itype, String sdi, int videoindex, int mode)
	{
		// It returns false before any state changes when there is no network or a parameter is
		// empty. It returns true even if no node was found yet, because the result always comes as
		// a message.
		if(!KasUtil.isNetworkAvailable())
		{
			KasLog.error("PlayerParser", "no network");
			return false;
		}
		if(iid == null || iid.length() == 0 || itype == null || itype.length() == 0)
		{
			KasLog.error("PlayerParser", "invalide param!");
			return false;
		}
		// The fields are stored before dispatch because getVideoAt and later callbacks read them,
		// not the arguments.
		itemId = iid;
		itemType = itype;
		videoIndex = videoindex;
		this.sdi = sdi;
		playMode = mode;
		
		KasLog.debug("PlayerParser", "getVideoNode mode=" + mode);
		KasLog.debug("PlayerParser", "itemid=" + iid + "  itemtype=" + itype + "  sdi=" + sdi + "  videoindex=" + videoindex);

		// For albums, a node that is found is sent at once. A null node means getVideoAt has
		// started a fetch, or that getPreVideo2 is already at index 0. An unknown mode returns
		// false after the fields have already been overwritten.
		if(itemType.equals("1"))
		{
			VideoNode vNode = null;
			switch(mode)
			{
			case 1:
			case 4:
				vNode = getVideoAt(videoIndex);
				if(vNode != null)
				{
					sendVideoNode(vNode);
				}
				break;
			case 2:
				vNode = getPreVideo2();
				if(vNode != null)
				{
					sendVideoNode(vNode);
				}
				break;
			case 3:
				vNode = getNextVideo2();
				if(vNode != null)
				{
					sendVideoNode(vNode);
				}
				break;
			default:
				KasLog.error("PlayerParser", "not supported mode : " + mode);
				return false;
			}
			
		}
		else
		{
			// Non-album types always go through a search, and the video arrives through onMsg2.
			AlbumVideoManager.getInstance().search(itemId, itemType, this.sdi, false);
		}
		return true;
	}
	
	/**
	 * 获取专辑播放列表, 专辑视频解析时调用
	 * @param albumid, 专辑ID
	 * @param albumSug, 专辑搜索关键字
	 * @param listener, 回调接口
	 * @return 请求是否成功
	 */
	public boolean requestTopicPlayList(String albumid, String albumSug, onGetTopicPlayList listener)
	{
		if(KasUtil.isNetworkAvailable())
		{
			// The listener and key are stored only when the request is actually sent.
			topicPlayListener = listener;
			mTopicId = albumid;
			mTopicKey = albumSug;
			TopicManager.getInstance().getTopic(albumid, albumSug);
			return true;
		}
		return false;
	}
	
	/**
	 * 获取视频的续播信息
	 * @param iid, 视频iid
	 * @param itype, 视频类型
	 * @return ResumeInfo
	 */
	public DBManager_History.ResumeInfo getResumeInfo(String iid, String itype)
	{
		DBManager_History.ResumeInfo info = null;
		// It returns null for empty parameters or when the history has no resume record.
		if(iid == null || iid.length() == 0 || itype == null || itype.length() == 0)
		{
			return info;
		}
		
		DBManager_History historyDb = (DBManager_History)HistoryVideoManager.getInstance().getDatabase();
		info = historyDb.getResume(iid, itype);
		if(info == null)
		{
			KasLog.error("PlayerParser", "ResumeInfo is null!");
		}
		return info;
	}

	@Override
	public void onMsg2(IMsg msg) 
	{
		KasLog.debug("PlayerParser", ">>>>>>>>>>receive onMsg:"+msg.getType());
		switch(msg.getType())
		{
		case TYPE_ITEMINFO_DB_READY:	//可能有错误，根据返回的错误码进行处理
			if(itemId == null || itemType == null)
			{
				return;
			}
			// extra 0 means success, and code is the number of videos. A data value of "1" (or
			// null, which defaults to "1") selects the album table branch; any other value selects
			// the album-video branch.
			if(msg.getExtra() == 0)
			{
				int videoNum = msg.getCode();
				String isVideoTable = (msg.getData() != null)?(String)msg.getData():"1";
				if(isVideoTable.equals("1"))
				{
					if(videoNum > 0)
					{
						// If this instance holds no database, the shared manager is asked to query
						// instead, and no node is sent yet.
						if(albumDb != null)
						{
							resolveVideoFromMsg(msg);
						}
						else
						{
							AlbumManager.getInstance().query();
						}
					}
					else
					{
						notifyNoVideo();
					}
					
				}
				else
				{
					if(albumVideoDb != null)
					{
						resolveVideoFromMsg(msg);
					}
					else
					{
						AlbumVideoManager.getInstance().query();
					}
				}
			}
			else
			{
				notifyNoVideo();
			}
			break;
		case TYPE_ITEMINFO_COMPLETE:
			//需要检测是否存在指定的视频，如果不存在，则返回错误
			if(itemId == null || itemType == null)
			{
				return;
			}
			// The same success rules hold here: a positive count resolves the video, and anything
			// else reports failure.
			if(msg.getExtra() == 0)
			{
				int videoNum = msg.getCode();
				if(videoNum>0)
				{
					resolveVideoFromMsg(msg);
				}
				else
				{
					notifyNoVideo();
				}
			}
			else
			{
				notifyNoVideo();
			}
			
			break;
		case TYPE_TOPIC_GET_START:
			// The start callback is forwarded only while a topic request is pending.
			if (mTopicId != null && mTopicKey != null)
			{
				if(topicPlayListener != null)
				{
					topicPlayListener.onStart();
				}
			}
			
			break;
		case TYPE_TOPIC_GET_COMPLETE:
			if (mTopicId != null && mTopicKey != null)
			{
				String mkey = (String)msg.getData();
				// For example, id "12" with key "abc" matches only data "12abc", so completions
				// for other topics are ignored.
				if(mkey.equals(mTopicId+mTopicKey))
				{
					if(topicPlayListener != null)
					{
						topicPlayListener.onComplete(msg.getExtra()==0);
					}
				}
			}
			break;
		default:
			break;
		}
	
	}
	
	/**
	 * 发送获取视频失败的消息
	 */
	private void notifyNoVideo()
	{
		// The Msg arguments are the request's playMode, then 1 for failure, with no payload.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO, playMode, 1, null));
	}
	
	/**
	 * 发送获取视频成功的消息
	 * @param videoNode
	 */
	private void sendVideoNode(VideoNode videoNode)
	{
		// The node's fields are renamed before it leaves this class.
		toPlayerNames(videoNode);
		ParserNode parserNode = new ParserNode();
		parserNode.videoNode = videoNode;
		parserNode.itemType = itemType;
		// 0 marks success, and the ParserNode is the payload.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_PLAYER_GET_VIDEO, playMode, 0, parserNode));
	}
	
	/**
	 * The album databases build a node under their names (albumId, itemType, and the first source's
	 * sdi, uri and webUri; a source's uri and webUri); the player reads these values under the node's
	 * first names (the type as author) and a source's pageUri and siteName.
	 */
	private static void toPlayerNames(VideoNode node)
	{
		// Each copy fills a player field only when it is unset (null or 0), so values that are
		// already present are kept.
		if (node.author == null)
			node.author = node.itemType;
		if (node.mVideoID == 0)
			node.mVideoID = node.itemId;
		if (node.mAlbumID == 0)
			node.mAlbumID = node.albumId;
		// These six fields are copied as a group, and only when mstrSdiOnServer is null.
		if (node.mstrSdiOnServer == null)
		{
			node.mstrSdiOnServer = node.sdi;
			node.mstrRemotePageUri = node.uri;
			node.mstrWebUri = node.webUri;
			node.mH5Duration = node.h5Duration;
			node.mH5weburl = node.h5WebUrl;
			node.mPlaytype = node.playType;
		}
		// A null sources list is skipped. Empty strings are replaced just like null ones.
		for (int i = 0; node.sources != null && i < node.sources.size(); i++)
		{
			SourceInfo source = node.sources.get(i);
			if (source.pageUri == null || source.pageUri.length() == 0)
				source.pageUri = source.uri;
			if (source.siteName == null || source.siteName.length() == 0)
				source.siteName = source.webUri;
		}
	}

	private void resolveVideoFromMsg(IMsg msg) 
	{
		String isVideoTable = (msg.getData() != null)?(String)msg.getData():"1";
		// The index moves by mode: with videoIndex 5, mode 2 loads 4 and mode 3 loads 6.
		int index = videoIndex;
		if(playMode == 1 || playMode == 4)
		{
			//do nothing
		}
		else if(playMode == 2)
		{
			 index--;
		}
		else if(playMode == 3)
		{
			index++;
		}
		VideoNode videoNode = getVideoAt(index);
		
		if(videoNode == null)
		{
			// An album falls back to row 0 of page 1. A non-album item has no fallback and reports
			// failure.
			if(isVideoTable.equals("1"))
			{
				// fall back to the first node of the album
				videoNode = getAlbumDb().loadNode(DBManager_Album.getAlbumVideoTable(itemId, 1), 0);
				if (videoNode == null)
				{
					notifyNoVideo();
				}
				else
				{
					sendVideoNode(videoNode);
				}
			}
			else
			{
				notifyNoVideo();
			}
		}
		else
		{
			sendVideoNode(videoNode);
		}
	}
	
	private DBManager_Album getAlbumDb()
	{
		// The instance's own database comes first; otherwise the shared singleton is used.
		if(albumDb != null)
		{
			return albumDb;
		}
		return (DBManager_Album)DBManager_Album.getInstance();
	}
	
	private DBManager_AlbumVideo getAlbumVideoDb()
	{
		if(albumVideoDb != null)
		{
			return albumVideoDb;
		}
		return (DBManager_AlbumVideo)DBManager_AlbumVideo.getInstance();
	}
	
	private VideoNode getVideoAt(int videoIndex)
	{
		KasLog.verbose("PlayerParser","getVideo() <-----");
		VideoNode vNode = null;
		if (itemType.equals("1"))
		{
			// album videos are stored in pages of this size
			int size = KasUtil.toInt("50");
			// Example: index 120 gives page 120/50+1 = 3 and row 120%50 = 20. Index 50 gives page
			// 2, row 0.
			int pageIndex = videoIndex/size + 1;
			String tableName = DBManager_Album.getAlbumVideoTable(itemId, pageIndex);
			KasLog.info("PlayerParser","album table name is : "+ tableName);
			
			DBManager_Album db = getAlbumDb();
			if(db.isTableExist(tableName))
			{
				videoIndex = videoIndex %size;	
				vNode = db.loadNode(tableName, videoIndex);
			}
			else
			{
				// A missing page starts a fetch and this call returns null. The page then arrives
				// through an item-info message to onMsg2.
				if(albumDb != null)
				{
					SNSManager.getInstance().intentItemInfo2(albumDb, itemId, itemType, pageIndex);
				}
				else
				{
					AlbumManager.getInstance().search(itemId, itemType, null, pageIndex, false);
				}
			}
		}
		else
		{
			// For types other than "1", the index is ignored and row 0 of the item's table (the one
			// SNSManager.itemInfoForAlbumVideo2 stores the item in) is always loaded.
			DBManager_AlbumVideo db = getAlbumVideoDb();
			// The table is keyed by item id alone.
			String tableName = DBManager_AlbumVideo.albumVideoTableName(itemId);
			if(db.isTableExist(tableName))
			{
				vNode = db.loadNode(tableName, 0);
			}
			else
			{
				if(albumVideoDb != null)
				{
					SNSManager.getInstance().intentItemInfoForAlbumVideo(albumVideoDb, itemId, itemType);
				}
				else
				{
					AlbumVideoManager.getInstance().search(itemId, itemType, sdi, false);
				}
			}
		}
		KasLog.verbose("PlayerParser","getVideo() ----->");
		return vNode;
	}

	
	private VideoNode getPreVideo2()
	{
		VideoNode vNode = null;
		KasLog.verbose("PlayerParser","getPreVideo() <-----");
		// already first
		if(videoIndex == 0)
		{
			KasLog.error("PlayerParser", "it's already the first node!");
		}
		else
		{
			vNode = getVideoAt(videoIndex - 1);
			KasLog.verbose("PlayerParser","getPreVideo() ----->");
		}
		return vNode;
	}
	
	private VideoNode getNextVideo2()
	{
		VideoNode vNode = null;
		KasLog.verbose("PlayerParser","getNextVideo() <-----");
		// No upper bound is checked here. getVideoAt decides the result from whether the page
		// table exists.
		vNode = getVideoAt(videoIndex +1);
		KasLog.verbose("PlayerParser","getNextVideo() ----->");
		return vNode;
	}
}
