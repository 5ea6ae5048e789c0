/*
 * Drives the comment lists a screen shows: item timelines, hot timelines, channel and topic
 * comment lists, and the replies under one comment. Load, next-page and refresh methods post a
 * START message through MsgManager, then ask SNSManager for data. Completion comes back in one of
 * two ways: onPlayStateChanged maps each found node to a list position, or the query methods
 * report the comment database's count. State saved by one call is reused by later ones: refresh2
 * and nextPage2 reuse timeLineOwner and timeLineTag, and the reply methods share subCommentId,
 * subReplyType and subComments. One shared instance is created on the first getInstance call.
 */
package com.jalvebex.video.uimanager;

import com.jalvebex.video.Msg;
import com.jalvebex.video.MsgManager;
import com.jalvebex.video.database.DBManager_Comment;
import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.interfaces.IMsg;
import com.jalvebex.video.sns.SNSManager;
import com.jalvebex.video.utils.KasLog;

public class CommentManager extends BaseVideoManager{
	private static final String logTag = KasLog.identity("CommentManager");
	private static CommentManager instance=null;
	/**
	 * Owner and tag of the last item timeline loaded. refresh2 requests the same timeline with
	 * both, while nextPage2 replaces only the owner, so the tag stays as loadTimeLine set it.
	 */
	private String timeLineOwner = null;
	private String timeLineTag = null;
	/**
	 * Replies per page, used when nextSubCommentPage turns the held reply count into a page
	 * number.
	 */
	private static final int SUBCOMMENT_PAGE = 50;
	/**
	 * Comment id and reply type of the replies held in subComments. loadSubComments reuses the
	 * held list only when both of them match.
	 */
	private String subCommentId = null;
	private String subReplyType = null;
	private CommentInfo subComments = null;
	
	protected CommentManager()
	{
		
	}
	/**
	 * Built on first call with the comment database and its table name, which the methods that
	 * cast database to DBManager_Comment rely on.
	 */
	public static synchronized CommentManager getInstance()
	{
		if(instance==null)
		{
			instance= new CommentManager();
       		instance.database= DBManager_Comment.getInstance();
       		instance.tableName= instance.database.getTableName(instance);
		}
		return instance;
	}
	public void loadTimeLine(String id,String key,boolean bCache)
	{
		KasLog.info(logTag, "timeLine() <-----");
		// Position numbering restarts here, so nodes reported to onPlayStateChanged for the new
		// timeline are keyed from 0.
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ITEMTIMELINE_START,getCount2(),0,null));
		timeLineOwner = id;
		timeLineTag = key;
		// The fourth argument is false here and true only on the next-page path (nextPage2), and
		// page 0 is the first page.
		SNSManager.getInstance().timeLine2(id,key,bCache,false, 0);
		KasLog.info(logTag, "timeLine() ----->");
	}

	public void loadHotTimeLine(String id,String key)
	{
		KasLog.info(logTag, "hotTimeLine() <-----");
		nodeCount = 0;
		indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_HOTTIMELINE_START,getCount2(),0,null));
		SNSManager.getInstance().hotTimeLine2(id, key, false,false, 0);
		
		KasLog.info(logTag, "hotTimeLine() ----->");
	}
	
	public void loadChannelComments(String channel, boolean refresh)
	{
		KasLog.info(logTag, "getChannelCommentList() <-----");
		
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELTIMELINE_START,0,0,null));
		// A null breakpoint asks for the list from its start, whereas nextPageChannel2 passes the
		// breakpoint read from the database.
		SNSManager.getInstance().getChannelCommentList2(channel, null, refresh, false);
		KasLog.info(logTag, "getChannelCommentList() ----->");
	}
	public void loadTopicComments(String topic, String sort, boolean refresh)
	{
		KasLog.info(logTag, "getTopicCommentList() <-----");
		
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICTIMELINE_START,0,0,null));
		SNSManager.getInstance().getTopicCommentList2(topic, sort, null, refresh, false);
		KasLog.info(logTag, "getTopicCommentList() ----->");
	}
	
	public void addComment2(String object,String text,String lat,int cmt_type,String ext)
	{
		KasLog.info(logTag, "addComment() <-----");
		SNSManager.getInstance().addComment(object, text, lat, cmt_type,ext);
		KasLog.info(logTag, "addComment() ----->");
	}
	
	public void deleteComment(String cmtid)
	{
		KasLog.info(logTag, "delComment() <-----");
		SNSManager.getInstance().delComment(cmtid);
		KasLog.info(logTag, "delComment() ----->");
	}
	
	public void replyToComment(String id,String userid,String text)
	{
		KasLog.info(logTag, "reply() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_VOTEITEM_START,0,0,null));
		
		SNSManager.getInstance().queryComments(id, userid, text);
		KasLog.info(logTag, "reply() ----->");
	}

	@Override
	public void query() {
		KasLog.info(logTag, "[query]");
		// Clearing the map before the search lets onPlayStateChanged rebuild positions 0, 1, 2 and
		// so on from the rows the search reports.
		nodeCount = 0;
    	indexMap.clear();
		((DBManager_Comment)instance.database).search(0, null, 0);
	}
	
	public void queryHotTimeLine()
	{
		KasLog.info(logTag, "[queryHotTimeline]");
		// Reports what the comment database already holds without fetching anything; queryChannel
		// and queryTopic follow the same pattern with their own COMPLETE types.
		int count = ((DBManager_Comment)database).getCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_HOTTIMELINE_COMPLETE,count,0,null));
	}
	
	public void queryChannel()
	{
		KasLog.info(logTag, "[queryChannel]");
		int count = ((DBManager_Comment)database).getCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELTIMELINE_COMPLETE,count,0,null));
	}
	
	public void queryTopic()
	{
		KasLog.info(logTag, "[queryTopic]");
		int count = ((DBManager_Comment)database).getCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICTIMELINE_COMPLETE,count,0,null));
	}

	/** The topic screens' reload (Activity_TopicDetail, Activity_OnlineVideoDetail): its comment table read again, then queryTopic. */
	@Override
	public void reloadList()
	{
		database.refreshCount();
		queryTopic();
	}
	
	@Override
	public void onPlayStateChanged(int state, int nodeID, boolean bFree) {
		KasLog.info(logTag, "[onSearched]");
    	// Each call with bFree false is one found node and takes the next position, so three such
    	// calls map positions 0, 1 and 2 to their node ids. The call with bFree true ends the list
    	// and posts ITEMTIMELINE_COMPLETE.
    	if(!bFree)
    	{
    		Integer key = Integer.valueOf(nodeCount++);
	    	indexMap.put(key, nodeID);
    	}
    	else
    	{
    		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ITEMTIMELINE_COMPLETE,getCount2(),0,null));
    	}
	}
	
	public int nextPage2(String id,int page)
	{
		KasLog.info(logTag, "nextPage() <-----");
		timeLineOwner = id;
		// Unlike loadTimeLine, positions are not reset here, so the new page's nodes are numbered
		// after those already mapped.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ITEMTIMELINE_START,getCount2(),0,null));
		SNSManager.getInstance().timeLine2(timeLineOwner, timeLineTag, false, true, page);
		KasLog.info(logTag, "nextPage() ----->");
		// The result is always 0.
		return 0;
	}
	
	public int nextHotTimelinePage2(String id, String key, int page)
	{
		KasLog.info(logTag, "nextHotTimelinePage() <-----");
		// The hot-timeline START carries the database's row count rather than getCount2, and the
		// channel and topic next-page methods do the same.
		int count = ((DBManager_Comment)database).getCount();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_HOTTIMELINE_START,count,0,null));
		SNSManager.getInstance().hotTimeLine2(id, key, false, true, page);
		KasLog.info(logTag, "nextHotTimelinePage() ----->");
		return 0;
	}
	
	public void nextPageChannel2(String channel)
	{
		KasLog.info(logTag, "nextPageChannel() <-----");
		int count = ((DBManager_Comment)database).getCount();
		// The breakpoint read from the comment database is passed as the cursor for the next page.
		String breakpoint = ((DBManager_Comment)database).getBreakpoint();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELTIMELINE_START,count,0,null));
		SNSManager.getInstance().getChannelCommentList2(channel,breakpoint,false,true);
		KasLog.info(logTag, "nextPageChannel() ----->");
	}
	
	public void nextPageTopic2(String topic,String sort)
	{
		KasLog.info(logTag, "nextPageTopic() <-----");
		int count = ((DBManager_Comment)database).getCount();
		String breakpoint = ((DBManager_Comment)database).getBreakpoint();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICTIMELINE_START,count,0,null));
		SNSManager.getInstance().getTopicCommentList2(topic,sort,breakpoint,false,true);
		KasLog.info(logTag, "nextPageTopic() ----->");
	}

	@Override
	public int refresh2(int count)
	{
		KasLog.info(logTag, "refresh() <-----");
		nodeCount = 0;
    	indexMap.clear();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_ITEMTIMELINE_START,0,0,null));
		// The count argument is not used. The refresh reuses the owner and tag saved by
		// loadTimeLine, so without an earlier loadTimeLine both go to SNSManager as null.
		SNSManager.getInstance().timeLine2(timeLineOwner, timeLineTag, true, false, 0);
		KasLog.info(logTag, "refresh() ----->");
		return 0;
	}
	
	public int refreshHotTimeLine(String id,String key)
	{
		KasLog.info(logTag, "refreshHotTimeline() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_HOTTIMELINE_START,0,0,null));
		SNSManager.getInstance().hotTimeLine2(id, key, true,false, 0);
		KasLog.info(logTag, "refreshHotTimeline() ----->");
		return 0;
	}
	
	public void refreshChannel2(String channel)
	{
		KasLog.info(logTag, "refreshChannel() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_CHANNELTIMELINE_START,0,0,null));
		SNSManager.getInstance().getChannelCommentList2(channel,null,true,false);
		KasLog.info(logTag, "refreshChannel() ----->");
	}
	
	public void refreshTopic2(String topic,String sort)
	{
		KasLog.info(logTag, "refreshTopic() <-----");
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_TOPICTIMELINE_START,0,0,null));
		SNSManager.getInstance().getTopicCommentList2(topic,sort,null,true,false);
		KasLog.info(logTag, "refreshTopic() ----->");
	}

	/**
	 * The stored comment summary of an item: its id and, in time, the total comment count saved
	 * with its last loaded comments. Null when none are stored.
	 */
	public CommentInfo getComment(int id)
	{
		// The item id as text names its comment table, and the result is null when that table does
		// not exist.
		String key = String.valueOf(id);
		if (!((DBManager_Comment)database).hasTable(DBManager_Comment.getTableName(key, null)))
			return null;
		CommentInfo info = new CommentInfo();
		info.id = key;
		// The total count is stored as text, so 37 becomes "37".
		info.time = String.valueOf(((DBManager_Comment)database).getTotalCount(key, null));
		return info;
	}

	/** The screens' names for the next timeline page: nextPage2. */
	public int requestComments(String id, int page)
	{
		return nextPage2(id, page);
	}

	public int loadNextPage(String id, int page)
	{
		return nextPage2(id, page);
	}

	public void nextPageChannel(String channel)
	{
		nextPageChannel2(channel);
	}

	public void refreshChannel(String channel)
	{
		refreshChannel2(channel);
	}

	/** Topic comments by channel and topic, under the names the screens call. */
	public void loadTopicTimeline(String channel, String topic, boolean refresh)
	{
		loadTopicComments(channel, topic, refresh);
	}

	public void refreshTopicTimeline(String channel, String topic)
	{
		refreshTopic2(channel, topic);
	}

	public void refreshTopicComments(String channel, String topic)
	{
		refreshTopic2(channel, topic);
	}

	public void loadMoreTopicTimeline(String channel, String topic)
	{
		nextPageTopic2(channel, topic);
	}

	public void loadNextComments(String channel, String topic)
	{
		nextPageTopic2(channel, topic);
	}

	public void addComment(String object, String text, String lat, int cmt_type, String ext)
	{
		addComment2(object, text, lat, cmt_type, ext);
	}

	/**
	 * Replies to one comment (the message detail screen). Without refresh, the replies already held
	 * for the same comment and type are shown again; otherwise page 0 is fetched.
	 */
	public void loadSubComments(String commentId, String replyType, boolean refresh)
	{
		// held is true only when replies are held and both the comment id and the reply type equal
		// the last ones asked for; a null id or type never counts as held.
		boolean held = subComments != null && commentId != null && commentId.equals(subCommentId)
				&& replyType != null && replyType.equals(subReplyType);
		// The id and type are saved before the branch, so refreshSubComments and onSubComments see
		// the comment now shown even when the held list is not reused.
		subCommentId = commentId;
		subReplyType = replyType;
		if (!refresh && held)
		{
			int count = subComments.comments.size();
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_START, count, 0, null));
			// For held replies, START and DB_READY go out back to back with the held count, giving
			// the same two steps as a fetch followed by onSubComments.
			MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY, count, 0, null));
			return;
		}
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_START, 0, 0, null));
		SNSManager.getInstance().getSubCommentList(commentId, replyType, 0);
	}

	public void refreshSubComments()
	{
		// Needs an earlier loadSubComments or nextSubCommentPage; otherwise the null id and type
		// go to SNSManager.
		loadSubComments(subCommentId, subReplyType, true);
	}

	/** The next page; replies added since the first page shift the older ones by newAdded. */
	public void nextSubCommentPage(String commentId, String replyType, int newAdded)
	{
		int count = subComments == null ? 0 : subComments.comments.size();
		subCommentId = commentId;
		subReplyType = replyType;
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_START, count, 0, null));
		// Integer division picks the page. With 50 held and 3 new, 53 / 50 = 1, so page 1 is
		// fetched; with 100 held and none new, page 2 is fetched.
		SNSManager.getInstance().getSubCommentList(commentId, replyType, (count + newAdded) / SUBCOMMENT_PAGE);
	}

	/** A parsed page of replies: kept (appended for later pages), then DB_READY with the count held. */
	public synchronized void onSubComments(String commentId, CommentInfo info, boolean append)
	{
		// A page is appended only when append is set, replies are held and the id matches the one
		// last asked for. Any other page replaces the held list and takes its id, which covers a
		// first page or a switch to another comment.
		if (append && subComments != null && commentId != null && commentId.equals(subCommentId))
		{
			subComments.comments.addAll(info.comments);
			// The reply list grows, but the comment item and total count are taken from the latest
			// page.
			subComments.commentItem = info.commentItem;
			subComments.totalCount = info.totalCount;
		}
		else
		{
			subComments = info;
			subCommentId = commentId;
		}
		// DB_READY carries the held count after the merge, so 50 held plus a page of 20 gives 70.
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_DB_READY, subComments.comments.size(), 0, null));
	}

	/** Reports the replies held as TYPE_GETSUBCOMMENTLIST_COMPLETE. */
	public void querySubComments()
	{
		int count = subComments == null ? 0 : subComments.comments.size();
		MsgManager.getInstance().sendMessage(new Msg(IMsg.TYPE.TYPE_GETSUBCOMMENTLIST_COMPLETE, count, 0, null));
	}

	/** The comment with its replies, when they are held for that comment id. */
	public CommentInfo getSubCommentInfo(int id)
	{
		// The int id is compared as text with the held comment id, so 12 matches only "12".
		return subComments != null && String.valueOf(id).equals(subCommentId) ? subComments : null;
	}

	public synchronized CommentItemInfo getSubComment(int position)
	{
		// A negative or out-of-range position, or no held replies, gives null.
		if (subComments == null || position < 0 || position >= subComments.comments.size())
			return null;
		return subComments.comments.get(position);
	}

	public void praiseComment(String commentId, String replyType)
	{
		SNSManager.getInstance().praiseComment(commentId, replyType);
	}

	public void replyComment(String commentId, String replyId, String text, String replyType)
	{
		SNSManager.getInstance().replyComment(commentId, replyId, text, replyType);
	}

	/** The vote on an item (replyToComment sends it as VOTEITEM) under the name the player calls. */
	public void voteItem(String id, String type, String vote)
	{
		replyToComment(id, type, vote);
	}
}
