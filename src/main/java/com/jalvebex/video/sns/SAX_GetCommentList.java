/*
 * Parses a comment-list XML response with SAX into a CommentInfo whose replies list gets one
 * CommentItemInfo for each comment element. startElement and endElement set or clear one boolean
 * flag per recognized element name through setElementFlag, and characters uses those flags to pick
 * which field receives the text. Text counts only inside a response element, whose rc attribute
 * becomes resultCode. Read the results before calling release, which drops both objects.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 采用sax方式实现数据的解析工作
 */
public class SAX_GetCommentList extends DefaultHandler
{
	/*逐层确定标记，区分数据是属于哪层的
	 * */
	//相应结果标记
	private boolean inResponse=false;
	//评论信息
	private boolean inComment=false;
	//评论内容
	private boolean inContent=false;
	//评论id
	private boolean inCommentId=false;
	//评论时间
	private boolean inCommentTime=false;
	//播放时间
	private boolean inPlayTime=false;
	//头像地址
	private boolean inHeadIcon=false;
	//用户名
	private boolean inUserName=false;
	//用户id
	private boolean inUserId=false;
	//返回的总页数
	private boolean inTotalPage=false;
	//所有数据的总条数
	private boolean inTotalCount=false;
	private boolean inItem = false;
	private boolean inGoodCount = false;
	private boolean inBadCount = false;
	private boolean inGender = false;
	private boolean inReplyCount=false;
	private boolean inForwardCount=false;
	
	private boolean inMsg=false;

	//操作成功或失败
	protected String resultCode = null;

	//现在解析的评论
	protected CommentItemInfo currentItem=null;
	/**
	 * Holds the list-level result; endElement fills its replies list, so callers read it once
	 * parsing has ended.
	 */
	protected CommentInfo commentInfo = null;
	
	/**
	 * Both objects exist from construction, so characters can append text before the first comment
	 * closes.
	 */
	public SAX_GetCommentList()
	{
		commentInfo = new CommentInfo();
		currentItem=new CommentItemInfo();
	}
	/**
	 * Releases and nulls both result objects, so call it only after the parsed data has been read.
	 */
	public void release()
	{
		if(currentItem!=null)
		{
			currentItem.release();
			currentItem=null;
		}
		if(commentInfo!=null)
		{
			commentInfo.release();
			commentInfo=null;
		}
	}
	@Override
	public void startDocument()throws SAXException{
	}
	@Override
	public void endDocument() throws SAXException{
	}
	@Override
	public void startElement(String uri, String localName, String qName, 
			Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		// Flags are keyed on the local name, compared case-insensitively; a name with no flag
		// changes nothing.
		setElementFlag(localName, true);
        if (localName.equalsIgnoreCase("response"))
        {
            String rc = attributes.getValue("rc");
            this.resultCode = rc;
        }
	}
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException
	{
		super.endElement(uri, localName, qName);
		setElementFlag(localName, false);
        // Closing a comment commits the item built so far and starts a fresh one, so each comment
        // element yields exactly one entry in replies, and later text goes to the new item.
        if ( localName.equalsIgnoreCase("comment"))
        {
        	commentInfo.replies.add(currentItem);
        	currentItem=new CommentItemInfo();
        }
	}
	@Override
	public void characters(char[] ch, int start, int length) 
	{
		try
		{
			// DefaultHandler's own characters does nothing; any exception is only printed, so
			// parsing goes on.
			super.characters(ch, start, length);
		}
		catch(SAXException ex)
		{
			ex.printStackTrace();
		}
		// Text outside a response element is ignored, and inside it whitespace between container
		// tags is dropped unless a leaf flag is still set.
		if(inResponse )
		{
			// One text node can arrive over several calls, so every field is appended to rather
			// than assigned; content delivered as "he" then "llo" gains "hello".
			String tmpStr = new String(ch,start,length);
			// Comment children are checked first, and only the first set flag in the chain
			// receives the text.
			if(inComment)//第二层
			{
				if(inContent)//第三层
				{
					currentItem.content += tmpStr;
				}
				else if(inCommentId)
				{
					currentItem.commentId += tmpStr;
				}
				else if(inCommentTime)
				{
					currentItem.commentTime += tmpStr;
				}
				else if(inPlayTime)
				{	
					currentItem.playTime += tmpStr;
				}
				else if(inHeadIcon)
				{	
					currentItem.headIcon += tmpStr;
				}
				else if (inUserName)
				{	
					currentItem.userName += tmpStr;
				}
				else if (inUserId)
				{	
					currentItem.userId += tmpStr;
				}
				else if (inGender)
				{
					currentItem.gender +=tmpStr;
				}
				else if (inReplyCount)
				{
					currentItem.replyCount +=tmpStr;
				}
				else if (inForwardCount)
				{
					currentItem.forwardCount +=tmpStr;
				}
			}
			else if(inMsg)//第二层
			{
				// A msg element outside a comment is only logged; it fills no result field.
				KasLog.d("SAX_GetCommentList", "parse error, msg = "+tmpStr);
			}
			else if(inTotalPage)//第二层
			{
				commentInfo.author +=tmpStr;
			}
			else if(inTotalCount)//第二层
			{
				commentInfo.time +=tmpStr;
			}
			else if(inItem)
			{
				if (inGoodCount)
				{
					commentInfo.avatar +=tmpStr;
				}
				else if(inBadCount)
				{
					commentInfo.nickname +=tmpStr;
				}
			}
		}
	}
	/**
	 * Names are tested one at a time and each maps to a single flag; the same method serves start
	 * tags with true and end tags with false.
	 */
	private void setElementFlag(String elemntName,boolean flag)
	{
		if(elemntName.equalsIgnoreCase("response"))
		{
			inResponse=flag;
		}
		else if(elemntName.equalsIgnoreCase("comment"))
		{
			inComment=flag;
		}
		else if(elemntName.equalsIgnoreCase("content"))
		{
			inContent=flag;
		}
		else if(elemntName.equalsIgnoreCase("commentid"))
		{
			inCommentId=flag;
		}
		else if(elemntName.equalsIgnoreCase("commenttime"))
		{
			inCommentTime=flag;
		}
		else if(elemntName.equalsIgnoreCase("playtime"))
		{
			inPlayTime=flag;
		}
		else if(elemntName.equalsIgnoreCase("headicon"))
		{
			inHeadIcon=flag;
		}
		else if(elemntName.equalsIgnoreCase("username"))
		{
			inUserName=flag;
		}
		else if(elemntName.equalsIgnoreCase("userid"))
		{
			inUserId=flag;
		}
		else if(elemntName.equalsIgnoreCase("totalpage"))
		{
			inTotalPage=flag;
		}
		else if(elemntName.equalsIgnoreCase("totalcount"))
		{
			inTotalCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("msg"))
		{
			inMsg=flag;
		}
		else if(elemntName.equalsIgnoreCase("item"))
		{
			inItem=flag;
		}
		else if(elemntName.equalsIgnoreCase("goodcount"))
		{
			inGoodCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("badcount"))
		{
			inBadCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("gender"))
		{
			inGender=flag;
		}
		else if(elemntName.equalsIgnoreCase("replycount"))
		{
			inReplyCount=flag;
		}
		else if(elemntName.equalsIgnoreCase("forwardcount"))
		{
			inForwardCount=flag;
		}
	}
}
