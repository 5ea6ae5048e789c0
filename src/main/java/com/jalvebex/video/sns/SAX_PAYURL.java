/*
 * Parses a payment response with SAX into one PayAuthInfo held in result. startElement and
 * endElement switch one flag per recognised tag through setTagState. startElement also copies the
 * rc attribute of response and the title attribute of notify. characters appends text to the
 * result fields chosen by those flags, only inside response. A text field that is still null takes
 * the first chunk as it is, and later chunks are appended to it.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_PAYURL extends DefaultHandler
{
	private boolean	inResponse = false;

	private boolean inSource = false;
	private boolean inPayUri = false;
	private boolean inUri = false;
	private boolean inMsg = false;
	private boolean inNotify = false;
	private boolean inContent = false;
	
	//返回的实体结构
	protected PayAuthInfo 	result = null;
	
	//构造函数
	public SAX_PAYURL()
	{
		result = new PayAuthInfo();
	}
	
	/**
	 * After clearing, any further parse callback would dereference a null result.
	 */
	public void clear()
	{
		result = null;
	}
	
	/**
	 * 文档开始
	 */
	public void startDocument() throws SAXException 
	{
		
	}
	/**
	 * 文档结束
	 */
	public void endDocument() throws SAXException 
	{

	}
	
	/**
	 * 读xml字段名的参数
	 */
	public void startElement(String uri, String localName,String qName, Attributes attributes)throws SAXException
	{
		super.startElement(uri, localName, qName, attributes);
		setTagState(localName, true);
		if(localName.equalsIgnoreCase("response"))
		{
			result.responseCode = attributes.getValue("rc");
		}
		else if(localName.equalsIgnoreCase("notify"))
		{
			// The presence of a notify element alone marks that confirmation is needed; its text
			// content is not read.
			result.needConfirm = true;
			result.title = attributes.getValue("title");
		}
	}
	
	/**
	 * 读xml字段名
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		super.endElement(uri, localName, qName);
		setTagState(localName, false);
	}
	
	/**
	 * 读字段取值
	 */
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
			String charDate = new String(ch, start, length);			
        	// uri and payuri text counts only inside source; the same tag names elsewhere are
        	// ignored.
        	if(inSource)
        	{
        		if(inUri)
        		{
        			// The null check keeps the first chunk from being concatenated onto null,
        			// which in Java would produce a leading "null" text.
        			if(result.playUri != null)
        				result.playUri += charDate;
        			else
        				result.playUri = charDate;

        			// Logs the whole accumulated value after every chunk, so a value split into
        			// chunks appears several times in the log.
        			KasLog.info("SAX_PAYURL", "parse content, msg = " + result.playUri);
        		}
        		else if(inPayUri)
        		{
        			if(result.payUrl != null)
        				result.payUrl += charDate;
        			else
        				result.payUrl = charDate;
        			KasLog.info("SAX_PAYURL", "parse content, msg = " + result.payUrl);
        		}
        	}
        	else if(inContent)
        	{
        		if(result.message != null)
        			result.message += charDate;
        		else
        			result.message = charDate;

        		KasLog.info("SAX_PAYURL", "parse content, msg = " + result.message);
        	}
        	else if(inMsg)
        	{
        		if(result.msg != null)
        			result.msg += charDate;
        		else
        			result.msg = charDate;
        		KasLog.d("SAX_PAYURL", "parse error, msg = " + charDate);
        	}
		}
	}
	
	private void setTagState(String localName, boolean state)
	{
		if(localName.equalsIgnoreCase("response"))
		{
			inResponse = state;
		}	
		else if(localName.equalsIgnoreCase("source"))
		{
			inSource = state;
		}
		else if(localName.equalsIgnoreCase("uri"))
		{
			inUri = state;
		}
		else if(localName.equalsIgnoreCase("payuri"))
		{
			inPayUri = state;
		}
		else if(localName.equalsIgnoreCase("msg"))
		{
			inMsg = state;
		}
		else if(localName.equalsIgnoreCase("notify"))
		{
			inNotify = state;
		}
		else if(localName.equalsIgnoreCase("content"))
		{
			inContent = state;
		}
	}
}
