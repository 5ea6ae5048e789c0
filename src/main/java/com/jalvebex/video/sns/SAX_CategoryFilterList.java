/*
 * SAX handler that reads a category filter response into one AlbumInfo. The response element's rc
 * attribute becomes resultCode, and ctid and cttitle text fill the album. Each tag element becomes
 * a TagInfo with its name and type attributes, and each property inside it becomes a PropertyInfo
 * with id and title text. startElement and endElement set and clear one flag per known element
 * name, and characters uses those flags to decide where text goes.
 */
package com.jalvebex.video.sns;

import com.jalvebex.video.datastruct.AlbumInfo;
import com.jalvebex.video.datastruct.PropertyInfo;
import com.jalvebex.video.datastruct.TagInfo;
import com.jalvebex.video.utils.KasLog;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAX_CategoryFilterList extends DefaultHandler
{
	private boolean inResponse = false;
	private boolean inCategory = false;
	private boolean inCtid = false;
	private boolean inCtTitle = false;
	private boolean inTag = false;
	private boolean inProperty= false;
	private boolean inPropertyId= false;
	private boolean inPropertyTitle= false;
	private boolean inMsg = false;
	protected String resultCode = null;
	protected AlbumInfo album = null;
	protected TagInfo tag = null;
	protected PropertyInfo property = null;

	public SAX_CategoryFilterList()
	{
		this.album = new AlbumInfo();
		this.tag = new TagInfo();
		this.property = new PropertyInfo();
	}
	/**
	 * Releases and drops all three objects; the callbacks for tag and property elements
	 * dereference them, so the handler must not parse again afterwards.
	 */
	public void release()
	{
		if(this.property != null)
		{
			this.property.release();
			this.property = null;
		}
		if(this.tag != null)
		{
			this.tag.release();
			this.tag = null;
		}
		if(this.album != null)
		{
			this.album.release();
			this.album = null;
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
		else if(localName.equalsIgnoreCase("tag"))
		{
			tag.name = atts.getValue("name");
			tag.type = atts.getValue("type");
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException
	{
		super.endElement(namespaceURI, localName, qName);
		setTagFlag(localName, false);
		if(localName.equalsIgnoreCase("tag"))
		{
			// A finished tag is attached to the album and replaced, so text for the next tag never
			// lands in one already stored.
			album.tags.add(tag);
			tag = new TagInfo();
		}
		else if(localName.equalsIgnoreCase("property"))
		{
			// A property closes before its enclosing tag, so it is added to the tag still being
			// built.
			tag.properties.add(property);
			property = new PropertyInfo();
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
			if(inCategory)
			{
				// Text is appended because a parser may split one element's text over several
				// characters calls; text under a tag but outside a property is dropped.
				if(inCtid)
				{
					album.categoryId += res;
				}
				else if(inCtTitle)
				{
					album.categoryTitle += res;
				}
				else if(inTag)
				{
					if(inProperty)
					{
						if(inPropertyId)
						{
							property.id += res;
						}
						else if(inPropertyTitle)
						{
							property.title += res;
						}
					}
				}
			}
			else if(inMsg)
			{
				// msg text outside category is only logged as an error, while resultCode keeps the
				// value read from rc.
				KasLog.error("SAX_CategoryFilterList", "parse error, msg = "+res);
			}
		}
	}

	private void setTagFlag(String elementName, boolean value)
	{
		// Names match case-insensitively, and an unlisted element changes no flag, so text inside
		// it goes wherever its enclosing flags point.
		if(elementName.equalsIgnoreCase("response"))
			inResponse = value;
		else if(elementName.equalsIgnoreCase("category"))
			inCategory = value;
		else if(elementName.equalsIgnoreCase("ctid"))
			 inCtid = value;
		else if(elementName.equalsIgnoreCase("cttitle"))
			 inCtTitle = value;
		else if(elementName.equalsIgnoreCase("tag"))
			 inTag = value;
		else if(elementName.equalsIgnoreCase("property"))
			 inProperty = value;
		else if(elementName.equalsIgnoreCase("propertyid"))
			 inPropertyId = value;
		else if(elementName.equalsIgnoreCase("propertytitle"))
			 inPropertyTitle = value;
		else if(elementName.equalsIgnoreCase("msg"))
			 inMsg = value;
	}
}
