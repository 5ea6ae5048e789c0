/*
 * Extracts a play URL from an XML response with SAX: start and end tags toggle flags in
 * setElementState, and characters appends the text of a uri element inside source, within
 * response, to playUrl. The rc attribute of response goes to responseCode, and text of a msg
 * element is only logged. Callers read the protected fields after parsing.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_GetTVPlayURL extends DefaultHandler
{
	private boolean inResponse	 		= false;
	private boolean inItemId			= false;
	private boolean inSource			= false;
	private boolean	inSourceBody		= false;
	private boolean inUri				= false;
	private boolean inMsg				= false;//parse error
	
	protected String responseCode	= null;		
	
	/**
	 * Starts empty and accumulates uri text; text from several uri elements in one response is
	 * concatenated.
	 */
	protected String playUrl = "";
	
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
		if(localName.equalsIgnoreCase("response"))	//读取rc
		{	
			responseCode = attr.getValue("rc");				
		}
	}

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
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
		if(inResponse)	//收集数据
		{
			String str = new String(ch, start, length);	
			if(inItemId)
			{
				
			}
			else if(inSource)
			{
				if(inSourceBody)
				{
					
				}
				else if(inUri)
				{
					// Appending covers SAX splitting one text node over several calls.
					playUrl += str;
				}
			}
			else if(inMsg)
			{
				KasLog.d("SAX_GetTVPlayURL", "parse error, msg = "+str);
			}
		}
	}	
	
	private void setElementState(String localName,boolean b)
	{
		// Tag names match ignoring case; any other name leaves all flags unchanged.
		if(localName.equalsIgnoreCase("response"))
			inResponse = b;
		else if(localName.equalsIgnoreCase("itemid"))
			inItemId = b;
		else if(localName.equalsIgnoreCase("source"))
			inSource = b;
		else if(localName.equalsIgnoreCase("uri"))
			inUri = b;
		else if(localName.equalsIgnoreCase("msg"))
			inMsg= b;
	}
}
