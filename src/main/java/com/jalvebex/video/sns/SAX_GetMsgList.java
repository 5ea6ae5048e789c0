/*
 * SAX handler that collects a message list response into MsgInfo objects: rc from the response
 * element, and for each msgInfo element its id, content, creation time and type text. Start and
 * end callbacks toggle a flag per element name, and characters appends text to the message being
 * built. Each closing msgInfo stores that message together with the total count gathered so far.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.MsgInfo;
import com.jalvebex.video.utils.KasLog;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取消息列表
 */
public class SAX_GetMsgList extends DefaultHandler
{
	private boolean inResponse = false;
	private boolean inTotalCount = false;
	private boolean inMsgInfo= false;
	private boolean inMsgId= false;
	private boolean inMsgContent = false;
	private boolean inMsgCreated = false;
	private boolean inMsg = false;
	private boolean inMsgType= false;
	
	protected String resultCode = null;
	private MsgInfo currentMsg = null;
	protected ArrayList<MsgInfo> messages = null;
	protected String totalCount = "";

	public SAX_GetMsgList()
	{
		this.currentMsg = new MsgInfo();
		this.messages = new ArrayList<MsgInfo>();
	}
	private void setTagFlag(String elementName, boolean value)
	{
		if(elementName.equalsIgnoreCase("response"))
			inResponse = value;
		else if(elementName.equalsIgnoreCase("totalcount"))
			inTotalCount = value;
		else if(elementName.equalsIgnoreCase("msgInfo"))
			inMsgInfo = value;
		else if(elementName.equalsIgnoreCase("msgId"))
			inMsgId = value;
		else if(elementName.equalsIgnoreCase("msgCreated"))
			inMsgCreated= value;
		else if(elementName.equalsIgnoreCase("msgContent"))
			inMsgContent = value;
		else if(elementName.equalsIgnoreCase("msg"))
			inMsg = value;
		else if(elementName.equalsIgnoreCase("msgType"))
			inMsgType = value;
	}
	/**
	 * Releases the pending message and empties the list; the callbacks dereference both, so the
	 * handler cannot parse again afterwards.
	 */
	public void release()
	{
		if(this.currentMsg != null)
		{
			this.currentMsg.release();
			this.currentMsg = null;
		}
		if(this.messages != null)
		{
			this.messages.clear();
			this.messages = null;
		}
	}
	@Override
	public void startDocument() throws SAXException
	{
	}

	@Override
	public void endDocument() throws SAXException
	{
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException
	{
		super.startElement(namespaceURI, localName, qName, atts);
		setTagFlag(localName, true);

		if(localName.equalsIgnoreCase("response"))
			this.resultCode = atts.getValue("rc");
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		setTagFlag(localName, false);

		if(localName.equalsIgnoreCase("msgInfo")){
			// totalCount is copied as it stands at this point, so messages closed before the
			// totalcount element carry only the text gathered up to then.
			currentMsg.totalCount = totalCount;
			messages.add(currentMsg);
			currentMsg = new MsgInfo();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		try
		{
			super.characters(ch, start, length);
		}
		catch (SAXException e)
		{
			e.printStackTrace();
		}
		if(inResponse)
		{
			String res = new String(ch, start, length);
			// Text inside msgInfo goes to the first matching field, and appending keeps text split
			// across calls together.
			if(inMsgInfo)
			{
				if(inMsgId)
				{
					currentMsg.msgId += res;
				}
				else if(inMsgContent)
				{
					currentMsg.content += res;
				}else if(inMsgCreated){
					currentMsg.createdTime += res;
				}else if(inMsgType){
					currentMsg.type += res;
				}
			}
			else if(inMsg)
			{
				// msg and totalcount are read only outside msgInfo, and msg text is logged, not
				// stored.
				KasLog.error("SAX_GetMsgList", "parse error, msg = "+res);
			}else if(inTotalCount){
				totalCount += res;
			}
		}
	}
}
