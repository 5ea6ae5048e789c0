/*
 * Parses an XML notification-list response with SAX, setting one boolean flag per element name as
 * tags open and close so that characters() knows which field the text belongs to. Text is appended
 * into a NotifyItem that is being built; each closing notify tag stamps the page totals onto it,
 * adds it to notifyList and starts a fresh item. The response-level rc attribute is kept in
 * responseCode. Text counts only while inside a response element.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.NotifyItem;
import com.jalvebex.video.datastruct.TimeLineItem;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Element names are matched on localName, ignoring case, and any element without a flag is
 * ignored.
 */
public class SAX_GetUserNotifytList extends DefaultHandler
{
	private boolean inResponse;
	private boolean inTotalPage;
	private boolean inTotalCount;
	private boolean inNotify;
	private boolean inNotifyId;
	private boolean inNotifyUserName;
	private boolean inNotifyUserId;
	private boolean inNotifyGender;
	private boolean inNotifyHeadIcon;
	private boolean inNotifyTitle;
	private boolean inNotifyContent;
	private boolean inObjectType;
	private boolean inNotifyTime;
	private boolean inNotifyCommentId;
	private boolean inTimeLine;
	private boolean inLineId;
	private boolean inLineContent;
	private boolean inLineItemId;
	private boolean inLineType;
	private boolean inMsg;
	/**
	 * Holds the rc attribute of the response element, or null if no response element has been
	 * seen.
	 */
	protected String responseCode = null;
	/**
	 * Filled in document order, one item per closed notify element.
	 */
	protected ArrayList<NotifyItem> notifyList = null;
	/**
	 * Always refers to the item being filled; endElement replaces it once it has been added to the
	 * list.
	 */
	private NotifyItem currentNotify = null;
	/**
	 * Collected as text rather than parsed as a number, and copied into every item when its notify
	 * closes.
	 */
	private String totalCount;
	private String totalPage;
	public SAX_GetUserNotifytList()
	{
		this.inResponse = false;
		this.inTotalPage = false;
		this.inTotalCount = false;
		this.inNotify = false;
		this.inNotifyId = false;
		this.inNotifyUserName = false;
		this.inNotifyUserId = false;
		this.inNotifyGender = false;
		this.inNotifyHeadIcon = false;
		this.inNotifyTitle = false;
		this.inNotifyContent = false;
		this.inObjectType = false;
		this.inNotifyTime = false;
		this.inNotifyCommentId = false;
		this.inTimeLine = false;
		this.inLineId = false;
		this.inLineContent = false;
		this.inLineItemId = false;
		this.inLineType = false;
		this.inMsg = false;
		this.responseCode = null;
		this.notifyList = null;
		this.currentNotify = null;
		this.totalCount = "";
		this.totalPage = "";
		this.notifyList = new ArrayList<NotifyItem>();
		this.currentNotify = new NotifyItem();
	}
	/**
	 * Empties the list and then drops it, so read notifyList before calling this.
	 */
	public void clear()
	{
		if(null != this.notifyList)
		{
			this.notifyList.clear();
			this.notifyList = null;
		}
	}
	public void startDocument() throws SAXException
	{
	}
	public void endDocument() throws SAXException
	{
	}
	/**
	 * Sets the element's flag before reading attributes, so text inside this element goes to the
	 * matching field.
	 */
	public void startElement(String uri,String localName,String qName,Attributes attributes) throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		setElementFlag(localName,true);
		if(localName.equalsIgnoreCase("response"))
		{
			this.responseCode = attributes.getValue("rc");
		}
		else if(localName.equalsIgnoreCase("notify"))
		{
			// The type attribute is stored on the current item because its fields fill up before
			// the closing tag adds it to the list.
			this.currentNotify.type = attributes.getValue("type");
		}
	}
	public void endElement(String uri,String localName,String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		setElementFlag(localName,false);
		if(localName.equalsIgnoreCase("notify"))
		{
			// The totals are copied when each notify closes, so an item only gets them if the
			// totalcount and totalpage text came before it in the document.
			this.currentNotify.totalCount = totalCount;
			this.currentNotify.totalPage = totalPage;
			this.notifyList.add(this.currentNotify);
			this.currentNotify = new NotifyItem();
		}
	}
	/**
	 * SAX may split one text node across several calls, so every field is built by appending. For
	 * example, text "12" sent as "1" then "2" turns totalPage from "" into "1" and then "12".
	 */
	public void characters(char ch[],int start,int length)
	{
		try {
			super.characters(ch, start, length);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		if(this.inResponse)
		{
			String sValue = new String(ch,start,length);
			// Inside a notify, the first true flag in this else-if chain wins. Timeline fields are
			// reached only when no direct notify field flag is set.
			if(this.inNotify)
			{
				if(this.inNotifyId)
				{
					this.currentNotify.notifyId = this.currentNotify.notifyId+sValue;
				}
				else if(this.inNotifyUserId)
				{
					this.currentNotify.userId = this.currentNotify.userId+sValue;
				}
				else if(this.inNotifyUserName)
				{
					this.currentNotify.userName = this.currentNotify.userName+sValue;
				}
				else if(this.inNotifyGender)
				{
					this.currentNotify.gender = this.currentNotify.gender+sValue;
				}
				else if(this.inNotifyHeadIcon)
				{
					this.currentNotify.headIcon = this.currentNotify.headIcon+sValue;
				}
				else if(this.inNotifyTitle)
				{
					this.currentNotify.title = this.currentNotify.title+sValue;
				}
				else if(this.inNotifyContent)
				{
					this.currentNotify.content = this.currentNotify.content+sValue;
				}
				else if(this.inNotifyCommentId)
				{
					this.currentNotify.commentId = this.currentNotify.commentId+sValue;
				}
				else if(this.inObjectType)
				{
					this.currentNotify.objectType = this.currentNotify.objectType+sValue;
				}
				else if(this.inNotifyTime)
				{
					this.currentNotify.time = this.currentNotify.time+sValue;
				}
				else if(this.inTimeLine)
				{
					if(this.inLineContent)
					{
						// Timeline text goes into the line object that the current item already
						// holds; no new TimeLineItem is created here.
						TimeLineItem timeLine = this.currentNotify.line;
						timeLine.content = timeLine.content+sValue;
					}
					else if(this.inLineId)
					{
						TimeLineItem timeLine = this.currentNotify.line;
						timeLine.lineId = timeLine.lineId+sValue;
					}
					else if(this.inLineItemId)
					{
						// the line item id text is ignored
					}
					else if(this.inLineType)
					{
						TimeLineItem timeLine = this.currentNotify.line;
						timeLine.lineType = timeLine.lineType+sValue;
					}
				}
			}
			else 
			{
				// Outside a notify, a msg element is only logged. The totals build up in fields
				// that belong to the handler, not to any item.
				if(this.inMsg)
				{
					KasLog.d("SAX_GetUserNotifytList", "parse error, msg = "+sValue);
				}
				else if(this.inTotalPage)
				{
					this.totalPage = this.totalPage+sValue;
				}
				else if(this.inTotalCount)
				{
					this.totalCount = this.totalCount+sValue;
				}
			}
		}
	}
	/**
	 * Maps an element name to its flag. A plain boolean stands for being inside the element, so
	 * nested elements with the same name would clear the flag when the inner one closes.
	 */
	private void setElementFlag(String name,boolean iFlag)
	{
		if(name.equalsIgnoreCase("response"))
		{
			this.inResponse = iFlag;
		}
		else if(name.equalsIgnoreCase("totalpage"))
		{
			this.inTotalPage = iFlag;
		}
		else if(name.equalsIgnoreCase("totalcount"))
		{
			this.inTotalCount = iFlag;
		}
		else if(name.equalsIgnoreCase("notify"))
		{
			this.inNotify = iFlag;
		}
		else if(name.equalsIgnoreCase("notifyid"))
		{
			this.inNotifyId = iFlag;
		}
		else if(name.equalsIgnoreCase("notifyuserid"))
		{
			this.inNotifyUserId = iFlag;
		}
		else if(name.equalsIgnoreCase("notifyusername"))
		{
			this.inNotifyUserName = iFlag;
		}
		else if(name.equalsIgnoreCase("notifygender"))
		{
			this.inNotifyGender = iFlag;
		}
		else if(name.equalsIgnoreCase("notifyheadicon"))
		{
			this.inNotifyHeadIcon = iFlag;
		}
		else if(name.equalsIgnoreCase("notifytitle"))
		{
			this.inNotifyTitle = iFlag;
		}
		else if(name.equalsIgnoreCase("notifytime"))
		{
			this.inNotifyTime = iFlag;
		}
		else if(name.equalsIgnoreCase("notifycontent"))
		{
			this.inNotifyContent = iFlag;
		}
		else if(name.equalsIgnoreCase("objecttype"))
		{
			this.inObjectType = iFlag;
		}
		else if(name.equalsIgnoreCase("msg"))
		{
			this.inMsg = iFlag;
		}
		else if(name.equalsIgnoreCase("notifycommentid"))
		{
			this.inNotifyCommentId = iFlag;
		}
		else if(name.equalsIgnoreCase("linecontent"))
		{
			this.inLineContent = iFlag;
		}
		else if(name.equalsIgnoreCase("lineitemid"))
		{
			this.inLineItemId = iFlag;
		}
		else if(name.equalsIgnoreCase("lineid"))
		{
			this.inLineId = iFlag;
		}
		else if(name.equalsIgnoreCase("linetype"))
		{
			this.inLineType = iFlag;
		}
		else if(name.equalsIgnoreCase("timeline"))
		{
			this.inTimeLine = iFlag;
		}
	}
}
