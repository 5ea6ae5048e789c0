/*
 * Parses a relation-list XML response with SAX into a list of RelationItem objects, one per user
 * element. startElement and endElement toggle per-element flags through setElementState, and
 * characters uses those flags to append text to the current item, its latest message, its rank or
 * the medal being built. Closing a user stores the item in items and starts a new one, and closing
 * a userMedalList attaches its medal to the current item. The rc attribute of response and the
 * totalcount text are kept too, and release discards everything once the caller has read the
 * results.
 */
package com.jalvebex.video.sns;

import com.jalvebex.usermanager.UserMedal;
import com.jalvebex.usermanager.UserRank;
import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.datastruct.RelationItem;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_GetRelationList extends DefaultHandler
{
	
	/**
	 * Each in* flag is true between the start and end tag of the element it tracks;
	 * setElementState sets them and characters reads them to pick the field that receives text.
	 */
	private boolean inResponse	 		= false;
	private boolean inTotalCount		= false;
	private boolean inUser				= false;
	private boolean inJid				= false;
	private boolean inSub				= false;
	private boolean inNickname			= false;
	private boolean inClientAccount		= false;
	private boolean inGender			= false;
	private boolean inHeadIcon			= false;
	private boolean inUserId			= false;
	private boolean inSignName			= false;
	private boolean inMsg				= false;//parse error
	private boolean inMsgInfo			= false;
	private boolean inMsgId				= false;
	private boolean inMsgContent		= false;
	private boolean inMsgCreated		= false;
	private boolean inMsgType			= false;
	private boolean inRank				= false;//等级
	private boolean inExp				= false;
	private boolean inLevel				= false;		
	private boolean inLevelTitle		= false;
	private boolean inPoint				= false;
	private boolean inMedalList 		= false;
	private boolean inMedalId 			= false;
	private boolean inMedalIcon 		= false;
	private boolean inMedalTitle 		= false;
	
	/**
	 * Value of the rc attribute of the response element; stays null if that element or attribute
	 * is absent.
	 */
	protected String responseCode	= null;		
	/**
	 * Item filled by the open user element; it is replaced by a new object each time a user
	 * element closes, so it is never an object already stored in items.
	 */
	private RelationItem currentItem	= null;		
	protected ArrayList<RelationItem> items = null;
	/**
	 * Text of totalcount, accumulated across characters calls; each item gets this value when its
	 * user element closes, so an item closed before totalcount is read gets only the text seen so
	 * far.
	 */
	protected String totalCount = "";
	/**
	 * Medal for the open userMedalList; null outside one.
	 */
	private UserMedal currentMedal = null;
	
	
	public SAX_GetRelationList()
	{
		currentItem = new RelationItem();
		items = new ArrayList<RelationItem>();
	}
	
	/**
	 * Drops all parse state and results; items is cleared in place, so a caller still holding that
	 * list sees it empty. Parsing after this call would reach the nulled fields, so call it only
	 * once the results have been read.
	 */
	public void release()
	{
		if(currentItem != null)
		{
			currentItem.clear();
			currentItem = null;
		}
		if(items != null)
		{
			items.clear();
			items = null;
		}
		if(currentMedal!=null)
		{
			currentMedal.clear();
			currentMedal = null;
		}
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
		
		// Flags are set before the checks below, so response and userMedalList are tracked like
		// any other element.
		setElementState(localName,true);
		if(localName.equals("response"))	//读取rc
		{	
			responseCode = attr.getValue("rc");				
		}
		else if(localName.equals("userMedalList") && currentMedal==null)
		{
			// Only one medal object per list: all medalId, medalIcon and medalTitle text inside
			// the same userMedalList is appended to it.
			currentMedal = new UserMedal();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		setElementState(localName,false);
		if(localName.equalsIgnoreCase("user"))
		{
			currentItem.totalCount = totalCount;
			// The finished item is stored and a fresh one started, so text for the next user never
			// lands in a stored item.
			items.add(currentItem);
			currentItem = new  RelationItem();
		}
		else if(localName.equals("userMedalList"))
		{
			// A medal is kept only if its medalId text, held in iconUrl, is non-empty; a list with
			// only a medalTitle is dropped. It goes to the item of the enclosing user, since that
			// item is replaced only when user closes.
			if(currentMedal != null && currentMedal.iconUrl !=null && currentMedal.iconUrl.length()>0)
			{
				currentItem.rank.medals.add(currentMedal);
			}
			// Reset so the next userMedalList start creates a fresh medal.
			currentMedal = null;	
		}
		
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
		// SAX may deliver one element's text in several calls, so each field appends rather than
		// assigns; for example "ab" then "c" gives "abc".
		if(inResponse)	//收集数据
		{
			String str = new String(ch, start, length);	
			
			// User fields take precedence over msg and totalcount: the chain is checked in order
			// and only the first matching open flag receives the text.
			if(inUser)
			{
				if(inJid)
				{
					currentItem.jid += str;
				}
				else if(inUserId)
				{
					currentItem.userId += str;
				}
				else if(inClientAccount)
				{
					currentItem.clientAccount += str;
				}
				else if(inGender)
				{
					currentItem.gender += str;
				}
				else if(inHeadIcon)
				{
					currentItem.headIcon += str;
				}
				else if(inSignName)
				{
					currentItem.signName += str;
				}
				else if(inSub)
				{
					currentItem.relationType += str;
				}
				else if(inNickname)
				{
					currentItem.nickname += str;
				}
				else if(inMsgInfo)
				{
					if(inMsgId)
					{
						currentItem.latestMsg.msgId += str;
					}
					else if(inMsgContent)
					{
						currentItem.latestMsg.content += str;
					}
					else if(inMsgCreated)
					{
						currentItem.latestMsg.createdTime += str;
					}
					else if(inMsgType)
					{
						currentItem.latestMsg.type += str;
					}
				}
				else if(inRank)
				{
					// Rank flags are set only while inRank, and inRank only while inUser; for
					// example <user><rank><level>3</level></rank></user> appends "3" to
					// rank.level, while a level tag outside a user's rank is ignored.
					if(inLevel)
					{
						currentItem.rank.level+= str;
					}
					else if(inLevelTitle)
					{
						currentItem.rank.levelTitle+= str;
					}
					else if(inPoint)
					{
						currentItem.rank.point+= str;
					}
					else if(inExp)
					{
						currentItem.rank.exp+= str;
					}
					else if(inMedalList)
					{
						if(inMedalId)
						{
							// medalId text goes into iconUrl, which endElement tests to decide
							// whether the medal is kept.
							currentMedal.iconUrl+= str;
						}
						else if(inMedalIcon)
						{
							currentMedal.icon+= str;
						}
						else if(inMedalTitle)
						{
							currentMedal.title+= str;
						}
					}
				}
			}
			else if(inMsg)
			{
				// Text of a msg element outside any user is only logged, not stored.
				KasLog.d("SAX_GetRelationList", "parse error, msg = "+str);
			}
			else if(inTotalCount)
			{
				totalCount += str;
			}
		}
	}	
	
	private void setElementState(String localName,boolean b)
	{
		// Names not listed here leave every flag unchanged. Most names match ignoring case, but
		// the rank and medal names below need exact case.
		if(localName.equalsIgnoreCase("response"))
			inResponse = b;
		else if(localName.equalsIgnoreCase("totalcount"))
			inTotalCount = b;
		else if(localName.equalsIgnoreCase("user"))
			inUser = b;
		else if(localName.equalsIgnoreCase("jid"))
			inJid = b;
		else if(localName.equalsIgnoreCase("nickname"))
			inNickname = b;
		else if(localName.equalsIgnoreCase("sub"))
			inSub = b;
		else if(localName.equalsIgnoreCase("userClientAccount"))
			inClientAccount= b;
		else if(localName.equalsIgnoreCase("userGender"))
			inGender= b;
		else if(localName.equalsIgnoreCase("userHeadicon"))
			inHeadIcon= b;
		else if(localName.equalsIgnoreCase("userGender"))
			inGender= b;
		else if(localName.equalsIgnoreCase("userId"))
			inUserId= b;
		else if(localName.equalsIgnoreCase("userSignname"))
			inSignName= b;	
		else if(localName.equalsIgnoreCase("msg"))
			inMsg= b;
		else if(localName.equalsIgnoreCase("msgInfo"))
			inMsgInfo= b;	
		else if(localName.equalsIgnoreCase("msgId"))
			inMsgId= b;	
		else if(localName.equalsIgnoreCase("msgCreated"))
			inMsgCreated= b;	
		else if(localName.equalsIgnoreCase("msgContent"))
			inMsgContent= b;		
		else if(localName.equalsIgnoreCase("msgType"))
			inMsgType= b;	
		else if(localName.equals("level"))
		{
			// A nested flag is set only while its parent is open, so the same tag name elsewhere
			// is ignored.
			if(inRank)
			inLevel= b;	
		}
		else if(localName.equals("levelTitle"))
		{
			if(inRank)
			inLevelTitle= b;	
		}
		else if(localName.equals("exp"))
		{
			if(inRank)
			inExp= b;	
		}
		else if(localName.equals("point"))
		{
			if(inRank)
			inPoint= b;	
		}
		else if(localName.equals("rank"))
		{
			if(inUser)
			inRank= b;	
		}
		else if(localName.equals("userMedalList"))
		{
			if(inRank)
			inMedalList= b;	
		}
		else if(localName.equals("medalIcon"))
		{
			if(inMedalList)
			inMedalIcon= b;	
		}
		else if(localName.equals("medalId"))
		{
			if(inMedalList)
			inMedalId= b;	
		}
		else if(localName.equals("medalTitle"))
		{
			if(inMedalList)
			inMedalTitle= b;	
		}
	}
}
