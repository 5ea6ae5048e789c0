/*
 * Parses a comment XML response with SAX into a CommentInfo holding one top-level comment, a list
 * of sub-comments and a total count. setElementState toggles flags on each start and end tag,
 * choosing sub-comment flags when a comment tag appears inside subcomments, and characters appends
 * text to whichever field the open flags select. Each sub-comment is built in currentItem and
 * moved into commentInfo.comments when its comment tag closes. The rc attribute of response is
 * kept in responseCode, and msg text is only logged.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.CommentInfo;
import com.jalvebex.video.datastruct.CommentItemInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_GetSubCommentList extends DefaultHandler
{
	/**
	 * Flags without the Sub prefix track fields of the top-level comment; Sub flags track fields
	 * of a comment inside subcomments, and setElementState picks which by whether a sub-comment is
	 * open.
	 */
	private boolean inResponse	 		= false;	
	private boolean inTotalCount		= false;
	private boolean inComment			= false;
	private boolean inContent			= false;
	private boolean inCommentId			= false;
	private boolean inCommentTime		= false;
	private boolean inPlayTime			= false;
	private boolean inHeadIcon			= false;
	private boolean inUserName			= false;
	private boolean inUserId			= false;
	private boolean inGender			= false;
	private boolean inReplyCount		= false;
	private boolean inForwardCount		= false;
	private boolean inItemTitle			= false;
	private boolean inGoodCount			= false;
	private boolean inBadCount			= false;
	
	private boolean inSubComments		= false;
	private boolean inSubComment		= false;
	private boolean inSubContent		= false;
	private boolean inSubCommentId		= false;
	private boolean inSubCommentTime	= false;
	private boolean inSubPlayTime		= false;
	private boolean inSubHeadIcon		= false;
	private boolean inSubUserId			= false;
	private boolean inSubUserName		= false;
	private boolean inSubGender			= false;
	private boolean inSubReplyCount		= false;
	private boolean inSubForwardCount	= false;
	
	private boolean inMsg				= false;//parse error
	
	/**
	 * rc attribute of the response element; null if absent.
	 */
	protected String responseCode	= null;		
	/**
	 * Sub-comment being filled; replaced by a new object after it is added to
	 * commentInfo.comments.
	 */
	protected CommentItemInfo currentItem	= null;		
	/**
	 * Holds the top-level comment in commentItem, the sub-comments in comments and the totalcount
	 * text.
	 */
	protected CommentInfo commentInfo = null;
	
	
	public SAX_GetSubCommentList()
	{
		commentInfo = new CommentInfo();
		currentItem = new CommentItemInfo();
	}
	
	public void startDocument() throws SAXException 
	{
		
	}

	public void endDocument() throws SAXException 
	{
		
	}

	public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException 
	{ 
		super.startElement(namespaceURI, localName, qName, attr);
		
		setElementState(localName,true);
		if(localName.equalsIgnoreCase("response"))
		{	
			responseCode = attr.getValue("rc");				
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		
		// The item is added before setElementState clears inSubComment; in the reverse order the
		// flag would already be false and no sub-comment would be stored.
		if(localName.equalsIgnoreCase("comment"))
		{
			if(inSubComment)
			{
				commentInfo.comments.add(currentItem);
				// A fresh object, so later text does not change a stored sub-comment.
				currentItem = new  CommentItemInfo();
			}
		}
		setElementState(localName,false);		
	}
	
	public void characters (char ch[], int start, int length)
	{
		try
		{
			super.characters(ch, start, length);
		}
		catch (SAXException e1)
		{
			e1.printStackTrace();
		}
		// Text may arrive in several calls for one element, so each field appends.
		if(inResponse)	//收集数据
		{
			String str = new String(ch, start, length);	
			
			// The sub-comment branch below is reached only while inComment is false, that is, when
			// the subcomments block is not inside an open top-level comment element.
			if(inComment)
			{
				if(inContent)
				{
					commentInfo.commentItem.content += str;
				}
				else if(inCommentId)
				{
					commentInfo.commentItem.commentId += str;
				}
				else if(inCommentTime)
				{
					commentInfo.commentItem.commentTime += str;
				}
				else if(inPlayTime)
				{
					commentInfo.commentItem.playTime += str;
				}
				else if(inHeadIcon)
				{
					commentInfo.commentItem.headIcon += str;
				}
				else if(inUserName)
				{
					commentInfo.commentItem.userName += str;
				}
				else if(inUserId)
				{
					commentInfo.commentItem.userId += str;
				}
				else if(inGender)
				{
					commentInfo.commentItem.gender += str;
				}
				else if(inReplyCount)
				{
					commentInfo.commentItem.replyCount += str;
				}
				else if(inForwardCount)
				{
					commentInfo.commentItem.forwardCount += str;
				}
				else if(inItemTitle)
				{
					commentInfo.commentItem.itemTitle += str;
				}
				else if(inGoodCount)
				{
					commentInfo.commentItem.goodCount += str;
				}
				else if(inBadCount)
				{
					commentInfo.commentItem.badCount += str;
				}
				
			}
			else if(inSubComments)
			{
				if(inSubComment)
				{
					if(inSubContent)
					{
						currentItem.content += str;
					}
					else if(inSubCommentId)
					{
						currentItem.commentId += str;
					}
					else if(inSubCommentTime)
					{
						currentItem.commentTime += str;
					}
					else if(inSubPlayTime)
					{
						currentItem.playTime += str;
					}
					else if(inSubHeadIcon)
					{
						currentItem.headIcon += str;
					}
					else if(inSubUserName)
					{
						currentItem.userName += str;
					}
					else if(inSubUserId)
					{
						currentItem.userId += str;
					}
					else if(inSubGender)
					{
						currentItem.gender += str;
					}
					else if(inSubReplyCount)
					{
						currentItem.replyCount += str;
					}
					else if(inSubForwardCount)
					{
						currentItem.forwardCount += str;
					}
				}
			}
			else if(inMsg)
			{
				KasLog.d("SAX_GetSubCommentList", "parse error, msg = "+str);
			}
			else if(inTotalCount)
			{
				// Reached only when no comment, subcomments or msg element is open.
				commentInfo.totalCount += str;
			}
		}
	}	
	
	private void setElementState(String localName,boolean b)
	{
		if(localName.equalsIgnoreCase("response"))
			inResponse = b;

		else if(localName.equalsIgnoreCase("comment"))
		{
			// A comment tag inside subcomments is a sub-comment; for example
			// <subcomments><comment><content>hi</content></comment></subcomments> sets
			// inSubComment, then inSubContent, so "hi" goes to currentItem.content.
			if(inSubComments)
				inSubComment = b;
			else
				inComment= b;
		}
		else if(localName.equalsIgnoreCase("content"))
		{
			// Child tags choose the Sub flag only when a sub-comment is open, otherwise the
			// top-level flag.
			if(inSubComment)
				inSubContent = b;
			else
				inContent = b;
		}
		else if(localName.equalsIgnoreCase("commentid"))
		{
			if(inSubComment)
				inSubCommentId = b;
			else
				inCommentId = b;
		}
		else if(localName.equalsIgnoreCase("commenttime"))
		{
			if(inSubComment)
				inSubCommentTime = b;
			else
				inCommentTime = b;
		}
		else if(localName.equalsIgnoreCase("playtime"))
		{
			if(inSubComment)
				inSubPlayTime = b;
			else
				inPlayTime = b;
		}
		else if(localName.equalsIgnoreCase("headicon"))
		{
			if(inSubComment)
				inSubHeadIcon = b;
			else
				inHeadIcon = b;
		}
		else if(localName.equalsIgnoreCase("username"))
		{
			if(inSubComment)
				inSubUserName = b;
			else
				inUserName = b;
		}
		else if(localName.equalsIgnoreCase("userid"))
		{
			if(inSubComment)
				inSubUserId = b;
			else
				inUserId = b;
		}
		else if(localName.equalsIgnoreCase("totalcount"))
			inTotalCount = b;
		else if(localName.equalsIgnoreCase("msg"))
			inMsg  = b;
		else if(localName.equalsIgnoreCase("gender"))
		{
			if(inSubComment)
				inSubGender = b;
			else
				inGender = b;
		}
		else if(localName.equalsIgnoreCase("replycount"))
		{
			if(inSubComment)
				inSubReplyCount = b;
			else
				inReplyCount = b;
		}
		else if(localName.equalsIgnoreCase("forwardcount"))
		{
			if(inSubComment)
				inSubForwardCount = b;
			else
				inForwardCount = b;
		}
		else if(localName.equalsIgnoreCase("subcomments"))
		{
			// This flag changes how later comment tags are classified, until subcomments closes.
			inSubComments = b;
		}
		else if(localName.equalsIgnoreCase("itemtitle"))
			inItemTitle = b;
		else if(localName.equalsIgnoreCase("commentgoodcount"))
		{
			// Good and bad counts exist only for the top-level comment; inside a sub-comment these
			// tags leave every flag unchanged, so their text is dropped.
			if(!inSubComment)
				inGoodCount = b;
		}
		else if(localName.equalsIgnoreCase("commentbadcount"))
		{
			if(!inSubComment)
				inBadCount = b;
		}

	}
}
