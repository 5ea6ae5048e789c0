package com.jalvebex.video.datastruct;

import com.jalvebex.video.shot.ShotInfo;
import java.util.ArrayList;

/**
 * One line of a timeline or a comment thread: who wrote it, about what, and its counts.
 */
public class TimeLineItem
{
	/**
	 * What a line refers to: the id, title and type of its subject.
	 */
	public static class LineInfo
	{
		public String infoId = "";
		public String infoTitle = "";
		public String infoType = "";
	}

	public String agreeCount = "";
	public UserItem author = new UserItem();
	public String badCount = "";
	public String breakpoint = "";
	public CommentItemInfo comment = new CommentItemInfo();
	public String commentId = "";
	public ArrayList<CommentItemInfo> comments = new ArrayList<>();
	public String content = "";
	public String downCount = "";
	public String dynamicId = "";
	public UserItem forward;
	public String forwardCount = "";
	public TimeLineItem forwardInfo;
	public UserItem forwardUser = new UserItem();
	public String goodCount = "";
	public String hotTag = "";
	public String id = "";
	public String itemId = "";
	public ItemInfo itemInfo = new ItemInfo();
	public String itemType = "";
	public String lineContent = "";
	public String lineId = "";
	public LineInfo lineInfo = new LineInfo();
	public String lineThumbnail = "";
	public String lineTime = "";
	public String lineType = "";
	public String nextKey = "";
	public String objectId = "";
	public String ownerId = "";
	public String pageId = "";
	public String parentId;
	public String picStatus = "";
	public PictureInfo picture = new PictureInfo();
	public String pictureStatus = "";
	public ArrayList<CommentItemInfo> replies = new ArrayList<>();
	public String replyCount = "";
	public PictureInfo screenThumb = new PictureInfo();
	public PictureInfo screenThumbnail = new PictureInfo();
	public String shareContent = "";
	public String shareInfo = "";
	public PictureInfo shot = new PictureInfo();
	public ArrayList<ShotInfo> shots = new ArrayList<>();
	public UserItem sourceAuthor = new UserItem();
	public String sourceId = "";
	public UserItem sourceUser = new UserItem();
	public String status = "";
	public ArrayList<CommentItemInfo> subComments = new ArrayList<>();
	public String targetId = "";
	public String text = "";
	public PictureInfo thumbnail = new PictureInfo();
	public String time = "";
	public String timeLineId = "";
	public String title = "";
	public ItemInfo topic;
	public ItemInfo tvInfo;
	/** The lists also read these: the permission ("-2" hidden), a tag, the comment type and the source. */
	public String permission = "";
	public String tag = "";
	public String commentType = "";
	public SourceInfo sourceInfo = new SourceInfo();
	public String type = "";
	public String uid = "";
	public String uniqueId = "";
	public String upCount = "";
	public String updateId = "";
	public String updated = "";
	public UserItem user = new UserItem();
	public UserItem userDetail = new UserItem();
	public String userId = "";
	public ItemInfo video;
	public String webUri = "";
	public String webUrl = "";

	/**
	 * Drops what the item holds: strings and sub-objects become null, lists are cleared and
	 * become null; numbers keep their values. The item is not used afterwards.
	 */
	public void release()
	{
		agreeCount = null;
		author = null;
		badCount = null;
		breakpoint = null;
		comment = null;
		commentId = null;
		if (comments != null)
		{
			comments.clear();
			comments = null;
		}
		content = null;
		downCount = null;
		dynamicId = null;
		forward = null;
		forwardCount = null;
		forwardInfo = null;
		forwardUser = null;
		goodCount = null;
		hotTag = null;
		id = null;
		itemId = null;
		itemInfo = null;
		itemType = null;
		lineContent = null;
		lineId = null;
		lineInfo = null;
		lineThumbnail = null;
		lineTime = null;
		lineType = null;
		nextKey = null;
		objectId = null;
		ownerId = null;
		pageId = null;
		parentId = null;
		picStatus = null;
		picture = null;
		pictureStatus = null;
		if (replies != null)
		{
			replies.clear();
			replies = null;
		}
		replyCount = null;
		screenThumb = null;
		screenThumbnail = null;
		shareContent = null;
		shareInfo = null;
		shot = null;
		if (shots != null)
		{
			shots.clear();
			shots = null;
		}
		sourceAuthor = null;
		sourceId = null;
		sourceUser = null;
		status = null;
		if (subComments != null)
		{
			subComments.clear();
			subComments = null;
		}
		targetId = null;
		text = null;
		thumbnail = null;
		time = null;
		timeLineId = null;
		title = null;
		topic = null;
		tvInfo = null;
		type = null;
		uid = null;
		uniqueId = null;
		upCount = null;
		updateId = null;
		updated = null;
		user = null;
		userDetail = null;
		userId = null;
		video = null;
		webUri = null;
		webUrl = null;
	}

	public void recycle()
	{
		release();
	}

	public void clear()
	{
		release();
	}
}
